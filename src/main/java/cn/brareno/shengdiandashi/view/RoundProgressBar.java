package cn.brareno.shengdiandashi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 显示电量百分比的圆环: 0空闲, 1被拖动, 2拖到锁上
 */
public class RoundProgressBar extends View {
	private static final int[] RING_COLORS = { 0x66ffffff, 0x99ffffff, 0xffffffff };
	private static final int[] PROGRESS_COLORS = { 0xff4cd964, 0xff4cd964, 0xffff9500 };

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int progress = 0;
	/**
	 * Indexes RING_COLORS and PROGRESS_COLORS, so it must stay between 0 and 2.
	 */
	private int drawType = 0;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	public void setDrawType(int drawType) {
		this.drawType = drawType;
		invalidate();
	}

	public int getDrawType() {
		return drawType;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float stroke = getWidth() / 15f;
		// Inset by the stroke so the ring stays inside the view: width 300 gives stroke 20 and
		// radius 130.
		float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(RING_COLORS[drawType]);
		canvas.drawCircle(cx, cy, radius, paint);

		paint.setColor(PROGRESS_COLORS[drawType]);
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		// The arc starts at the top. Progress is a percent, so 25 sweeps 90 degrees.
		canvas.drawArc(oval, -90, 360 * progress / 100f, false, paint);

		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(radius / 2);
		paint.setTextAlign(Paint.Align.CENTER);
		// Moved down by radius / 6 so the text sits near the centre.
		canvas.drawText(progress + "%", cx, cy + radius / 6, paint);
	}
}
