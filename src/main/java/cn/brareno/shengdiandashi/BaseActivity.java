package cn.brareno.shengdiandashi;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * 各页面的基类
 */
public class BaseActivity extends Activity {
	Context context;
	Activity activity;

	/**
	 * context and activity both point at this page and stay null until onCreate runs.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		activity = this;
	}
}
