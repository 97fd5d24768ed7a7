package cn.brareno.shengdiandashi;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.apkol.utils.LogUtils;
import com.apkol.utils.app.AppItem;
import com.apkol.utils.ui.BaseListView;
import cn.brareno.shengdiandashi.util.InstalledAppsLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 保护配置列表的Activity
 * 
 *
 */
public class PureBgWhiteListActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Lists launchable apps that are not yet protected; tapping "sure" inserts the checked ones
	 * into the provider.
	 */
	RelativeLayout tipsLayout;
	BaseListView listView;
	Button sureButton;

	private Resources r;
	RelativeLayout loadingLayout;
	ArrayList<Object> items;

	// selected apps keyed by package name
	HashMap<String, AppItem> selectedApps = null;

	private final int MSG_LIST_LOADED = 1;
	private final int MSG_CHECK_CHANGED = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_add_protect);
		initResources();
		initViews();
	}

	private void initResources() {
		r = context.getResources();
		items = new ArrayList<Object>();
		selectedApps = new HashMap<String, AppItem>();
		// The loader's message cannot be handled until onCreate returns on the main thread, so
		// initViews has set listView by then.
		new Thread(new LoadWhiteListTask()).start();
	}

	private void initViews() {
		RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.backlayout);
		backLayout.setOnClickListener(this);
		TextView titleTxt = (TextView) findViewById(R.id.toptext);
		titleTxt.setText(R.string.add_application);

		TextView directionsTitle = (TextView) findViewById(R.id.item_title_txt);
		directionsTitle.setText(R.string.add_app_directions);

		sureButton = (Button) findViewById(R.id.sure);
		sureButton.setText(R.string.sure);
		sureButton.setOnClickListener(this);
		sureButton.setEnabled(false);
		sureButton.setBackgroundResource(R.drawable.onekey_btn_p);

		tipsLayout = (RelativeLayout) findViewById(R.id.protect_tips_layout);
		listView = (BaseListView) findViewById(R.id.addprotect_listview);

		loadingLayout = (RelativeLayout) findViewById(R.id.protect_loading);
		ImageView loadImage = (ImageView) findViewById(R.id.loadImg);
		Animation loadAnim = AnimationUtils.loadAnimation(context,
				R.anim.load_data_rotate);
		loadImage.setAnimation(loadAnim);
		loadAnim.startNow();
	}

	/**
	 * Check state comes from selectedApps, so a recycled row shows the right state for its current
	 * app.
	 */
	final void bindListItem(List<Object> list, int position, View v) {
		AppItem ai = (AppItem) list.get(position);
		if (ai != null) {
			bindAppInfo(v, ai);

			RelativeLayout checkLayout = (RelativeLayout) v
					.findViewById(R.id.frozenchecklayout);
			ImageView frozenCheck = (ImageView) v.findViewById(R.id.frozencheck);
			if (selectedApps.containsKey(ai.getPackageName())) {
				// already checked
				frozenCheck.setBackgroundDrawable(r
						.getDrawable(R.drawable.btn_check_on_holo_light));
			} else {
				frozenCheck.setBackgroundDrawable(r
						.getDrawable(R.drawable.btn_check_off_holo_light));
			}
			// The tag gives onClick the app this row now shows.
			checkLayout.setTag(ai);
			checkLayout.setOnClickListener(this);
		}
		// Sent on every bind so the sure button and tips always match selectedApps.
		handler.sendEmptyMessage(MSG_CHECK_CHANGED); // incase selection changed
	}

	/**
	 * 显示应用的图标和名称
	 */
	public void bindAppInfo(View v, AppItem info) {
		ImageView iv = (ImageView) v.findViewById(R.id.icon);
		iv.setBackgroundDrawable(info.getIcon());
		TextView tv = (TextView) v.findViewById(R.id.pname);
		tv.setText(info.getLabel());
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.sure:
			// Each checked package is inserted once; HashMap gives no order.
			for (Map.Entry<String, AppItem> entry : selectedApps.entrySet()) {
				addProtectedPackage(entry.getKey());
			}
			selectedApps.clear();
			returnToMain();
			break;
		case R.id.backlayout:
			// quit
			returnToMain();
			break;
		case R.id.frozenchecklayout:
			AppItem ai = (AppItem) view.getTag();
			final String packageName = ai.getPackageName();
			if (ai != null) {
				ImageView frozenCheck = (ImageView) view
						.findViewById(R.id.frozencheck);
				if (selectedApps.containsKey(packageName)) {
					frozenCheck.setBackgroundDrawable(r
							.getDrawable(R.drawable.btn_check_off_holo_light));
					selectedApps.remove(packageName);
				} else {
					frozenCheck.setBackgroundDrawable(r
							.getDrawable(R.drawable.btn_check_on_holo_light));
					Animation aa = AnimationUtils.loadAnimation(context,
							R.anim.btn_check_scale);
					frozenCheck.startAnimation(aa);
					selectedApps.put(packageName, ai);
				}

				// sure button changed
				handler.sendEmptyMessage(MSG_CHECK_CHANGED);
			}
			break;
		}
	}

	/**
	 * 向数据库添加数据,保护列表的数据
	 */
	private boolean addProtectedPackage(String packageName) {
		ContentResolver resolver = context.getContentResolver();
		Uri uri = Uri.parse("content://cn.brareno.shengdiandashi.provider.frozenprovider/purebgpackagename");
		ContentValues values = new ContentValues();
		values.put("PackageName", packageName);
		Uri ret = resolver.insert(uri, values);
		// parseId gives -1 when the returned uri has no numeric id, so only a real row id counts
		// as success.
		return ContentUris.parseId(ret) > 0;
	}

	/**
	 * 查询受保护的列表
	 */
	private List<String> queryProtectedPackages() {
		// Never returns null; with no cursor the list is empty, so the loader's contains check
		// always has a list.
		List<String> ret = new ArrayList<String>();
		Uri uri = Uri.parse("content://cn.brareno.shengdiandashi.provider.frozenprovider/purebgpackagename");
		Cursor cursor = getContentResolver().query(uri, null, null, null, "_id");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String packageName = cursor.getString(cursor
						.getColumnIndex("PackageName"));
				ret.add(packageName);
			}
			cursor.close();
		}
		return ret;
	}

	public class LoadWhiteListTask implements Runnable {

		@Override
		public void run() {
			// query installed apps
			ArrayList<AppItem> installedPackages = InstalledAppsLoader
					.loadLaunchableApps(context);

			// query protected packages
			List<String> protectedPackages = queryProtectedPackages();
			// 从所有的应用中,去掉已保护的应用(数据库中已存在),并且去掉自己
			for (AppItem ai : installedPackages) {
				// Excludes this app and three fixed package names from the choices.
				if (!ai.getPackageName().equals(context.getPackageName())
						&& !ai.getPackageName().equals("com.apkol.lockwechat")
						&& !ai.getPackageName().equals("com.apkol.mmlock")
						&& !ai.getPackageName().equals("com.apkol.linelock")) {
					LogUtils.log("packageName",
							ai.getLabel() + ":" + ai.getPackageName());
					// Apps already stored in the provider are not offered again.
					if (!protectedPackages.contains(ai.getPackageName())) {
						items.add(ai);
					}
				}
			}
			// send refresh msg
			handler.sendEmptyMessage(MSG_LIST_LOADED);
		}

	}

	/** handler */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_LIST_LOADED: {
				// show the list
				listView.setAdapter(items, new BaseListView.Helper() {

					@Override
					public int getTotalPageCount() {
						return 0;
					}

					@Override
					public View getView(int position, View convertView,
							List<Object> data) {
						if (convertView == null) {
							LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							convertView = inflater.inflate(
									R.layout.frozen_white_list_item, null);
						}
						// bind data
						bindListItem(data, position, convertView);
						return convertView;
					}
				});
				// hide loading
				loadingLayout.setVisibility(View.GONE);
				break;
			}
			case MSG_CHECK_CHANGED: {
				// Sure is enabled only with at least one app checked; the label shows the count,
				// for example 3 gives "确定（3）".
				if (selectedApps.size() > 0) {
					tipsLayout.setVisibility(View.VISIBLE);
					sureButton.setText("确定（" + String.valueOf(selectedApps.size())
							+ "）");
					sureButton
							.setBackgroundResource(R.drawable.onekey_btn_normal);
					sureButton.setEnabled(true);
				} else {
					tipsLayout.setVisibility(View.GONE);
					sureButton.setText("确定");
					sureButton.setBackgroundResource(R.drawable.onekey_btn_p);
					sureButton.setEnabled(false);
				}
				break;
			}
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// the back key returns to the protected app list
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			returnToMain();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void returnToMain() {
		Intent intent = new Intent(context, PureBackgroundActivity.class);
		startActivity(intent);
		activity.finish();
	}
}
