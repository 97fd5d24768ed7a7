package cn.brareno.shengdiandashi;

/**
 * 没有已存在的下载时, 通知handler开始下载
 */
public class StartDownloadTask implements Runnable {
	private final ScreenSaverStyleFourActivity activity;

	public StartDownloadTask(ScreenSaverStyleFourActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Marked busy even when an existing download means no message is sent.
		activity.downloadBusy = true;
		if (!activity.hasExistingDownload()) {
			activity.handler.sendEmptyMessage(0);
		}
	}
}
