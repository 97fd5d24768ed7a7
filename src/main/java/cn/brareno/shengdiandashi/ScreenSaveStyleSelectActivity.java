package cn.brareno.shengdiandashi;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.apkol.utils.SharedPrefsHelper;

/**
 * 三种样式的选择页面
 */
public class ScreenSaveStyleSelectActivity extends Activity implements View.OnClickListener{
	/** 属性定义区 */
	private Context context;
	private RelativeLayout styleLayout1;
	private ImageView check1;
	private RelativeLayout styleLayout2;
	private ImageView check2;
	private RelativeLayout styleLayout3;
	private ImageView check3;
	private SharedPrefsHelper prefs = null;
	
	/** 生命周期区域 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_select_screen_save_style);
		initPrefs();
		initViews();
	}

	/** 初始化结构和数据 */
	private void initPrefs() {
		context = this;
		prefs = SharedPrefsHelper.getInstance(context);
		
	}

	/** 初始化布局 */
	private void initViews() {
		RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.backlayout);
		backLayout.setOnClickListener(this);

		styleLayout1 = (RelativeLayout) findViewById(R.id.stylelayout1);
		check1 = (ImageView) findViewById(R.id.check1);
		styleLayout1.setOnClickListener(this);
		styleLayout2 = (RelativeLayout) findViewById(R.id.stylelayout2);
		check2 = (ImageView) findViewById(R.id.check2);
		styleLayout2.setOnClickListener(this);
		styleLayout3 = (RelativeLayout) findViewById(R.id.stylelayout3);
		check3 = (ImageView) findViewById(R.id.check3);
		styleLayout3.setOnClickListener(this);
		// With nothing stored, style 1 is shown as checked. Any other stored value leaves the
		// check icons as the layout sets them.
		switch (prefs.getInt("ScreenSaveStyle", 1)) {
		case 1:
			check1.setVisibility(View.VISIBLE);
			check2.setVisibility(View.INVISIBLE);
			check3.setVisibility(View.INVISIBLE);
			break;
		case 2:
			check2.setVisibility(View.VISIBLE);
			check1.setVisibility(View.INVISIBLE);
			check3.setVisibility(View.INVISIBLE);
			break;
		case 3:
			check3.setVisibility(View.VISIBLE);
			check2.setVisibility(View.INVISIBLE);
			check1.setVisibility(View.INVISIBLE);
			break;
		default:
			break;
		}
	}

	/** click事件 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backlayout:
			finish();
			break;
		case R.id.stylelayout1:
			// The choice is saved right away; there is no confirm step, and exactly one check
			// stays visible.
			prefs.putInt("ScreenSaveStyle", 1);
			check1.setVisibility(View.VISIBLE);
			check2.setVisibility(View.INVISIBLE);
			check3.setVisibility(View.INVISIBLE);
			break;
		case R.id.stylelayout2:
			prefs.putInt("ScreenSaveStyle", 2);
			check2.setVisibility(View.VISIBLE);
			check1.setVisibility(View.INVISIBLE);
			check3.setVisibility(View.INVISIBLE);

			break;
		case R.id.stylelayout3:
			prefs.putInt("ScreenSaveStyle", 3);
			check3.setVisibility(View.VISIBLE);
			check2.setVisibility(View.INVISIBLE);
			check1.setVisibility(View.INVISIBLE);
			break;

		default:
			break;
		}
		
	}
}
