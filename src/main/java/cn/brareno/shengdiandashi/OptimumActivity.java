package cn.brareno.shengdiandashi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.brareno.shengdiandashi.service.CoreService;

/**
 * 启动页: 屏保样式, 纯净后台, 网页
 */
public class OptimumActivity extends BaseActivity implements View.OnClickListener {
	public static boolean returnedFromWeb = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_optimum);
		findViewById(R.id.entry_style).setOnClickListener(this);
		findViewById(R.id.entry_purebg).setOnClickListener(this);
		findViewById(R.id.entry_web).setOnClickListener(this);
		// Called on every create; a service that is already running is not created again and only
		// gets another start call.
		startService(new Intent(context, CoreService.class));
	}

	@Override
	public void onClick(View v) {
		// Any other id is ignored.
		switch (v.getId()) {
		case R.id.entry_style:
			startActivity(new Intent(context, ScreenSaveStyleSelectActivity.class));
			break;
		case R.id.entry_purebg:
			startActivity(new Intent(context, PureBackgroundActivity.class));
			break;
		case R.id.entry_web:
			startActivity(new Intent(context, WebActivity.class));
			break;
		default:
			break;
		}
	}
}
