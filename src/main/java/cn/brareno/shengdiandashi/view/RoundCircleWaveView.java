package cn.brareno.shengdiandashi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆内的水波, 水位为 progress / 1000
 */
public class RoundCircleWaveView extends View {
	public static final int MAX = 1000;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path wave = new Path();
	private int progress = 0;

	public RoundCircleWaveView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float w = getWidth();
		float h = getHeight();
		float radius = Math.min(w, h) / 2f;

		paint.setColor(0x334cd964);
		canvas.drawCircle(w / 2, h / 2, radius, paint);

		// Example: with h 400, progress 250 puts the water line at y 300. Progress is not clamped
		// to 0..MAX.
		float level = h - h * progress / MAX;
		float amplitude = h / 40f;
		wave.reset();
		wave.moveTo(0, h);
		for (int x = 0; x <= w; x += 4) {
			// One full sine period spans the width. The amplitude is h / 40, which is 10 px at h
			// 400.
			wave.lineTo(x, level + amplitude * (float) Math.sin(2 * Math.PI * x / w));
		}
		wave.lineTo(w, h);
		wave.close();

		Path circle = new Path();
		circle.addCircle(w / 2, h / 2, radius, Path.Direction.CW);
		canvas.save();
		// Clipping keeps the wave inside the circle drawn above.
		canvas.clipPath(circle);
		paint.setColor(0xff1b5e20);
		canvas.drawPath(wave, paint);
		canvas.restore();
	}
}
