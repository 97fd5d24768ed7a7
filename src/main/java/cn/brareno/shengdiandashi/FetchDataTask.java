package cn.brareno.shengdiandashi;

public class FetchDataTask implements Runnable {
	private final ScreenSaverStyleFourActivity activity;

	public FetchDataTask(ScreenSaverStyleFourActivity activity) {
		this.activity = activity;
	}

	/**
	 * Calls fetchData on whichever thread runs this task.
	 */
	@Override
	public void run() {
		activity.fetchData();
	}
}
