package cn.brareno.shengdiandashi.overlay;

import android.content.Context;
import android.widget.TextView;

import cn.brareno.shengdiandashi.data.BatteryDataSource;
import cn.brareno.shengdiandashi.data.BatteryDataSource.BatteryStatus;
import cn.brareno.shengdiandashi.data.BatteryMonitor;
import cn.brareno.shengdiandashi.util.BatteryLevelConverter;

import com.apkol.utils.observer.DataListener;

/**
 * 桌面快捷方式的浮层: 显示电量百分比, 并跟随电量变化
 */
public class ShortcutOverlayView extends TextView implements DataListener {

	public ShortcutOverlayView(Context context) {
		super(context);
		setTextSize(48);
		// A null status or any data that is not a status leaves the text unchanged.
		showStatus(BatteryDataSource.getInstance(context).getBatteryStatus());
		// The monitor holds this view until release() is called, so call it when the view is
		// removed.
		BatteryMonitor.getInstance().addListener(this);
	}

	@Override
	public void onDataChanged(Object data) {
		showStatus(data);
	}

	private void showStatus(Object data) {
		if (data instanceof BatteryStatus) {
			setText(BatteryLevelConverter.toPercent(((BatteryStatus) data).info) + "%");
		}
	}

	/** 不再跟随电量变化 */
	public void release() {
		BatteryMonitor.getInstance().removeListener(this);
	}
}
