package cn.brareno.shengdiandashi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.apkol.utils.SharedPrefsHelper;
import com.apkol.utils.app.AppItem;

import cn.brareno.shengdiandashi.helper.PermissionGuide;
import cn.brareno.shengdiandashi.helper.ProtectStateHelper;
import cn.brareno.shengdiandashi.service.FrozenService;
import cn.brareno.shengdiandashi.util.InstalledAppsLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the apps stored in the frozen provider's purebgpackagename table and a switch saved under
 * "PureBgServerOpen" that starts or stops FrozenService.
 */
public class PureBackgroundActivity extends Activity implements View.OnClickListener {

	private static final int MSG_APPS_LOADED = 1;
	private static final int MSG_REFRESH = 2;
	private static final int MSG_DONE = 3;

	private final String logTag = PureBackgroundActivity.class.getSimpleName();

	/**
	 * Built while the activity is constructed, so messages from the loader thread are handled on
	 * the main thread.
	 */
	Handler handler = new PureBackgroundHandler(this);

	Context context;
	RelativeLayout loadingLayout;
	ImageView loadImage;
	ListView listView;
	AppListAdapter adapter;
	List<AppInfo> appList;

	private RelativeLayout openLayout;
	private RelativeLayout closeLayout;
	TextView titleText;
	private Button addButton;
	private View footerView;
	private TextView directionsTitle;
	private TextView directionsBody;

	private SharedPrefsHelper prefs = null;
	private List<AppItem> installedApps = null;
	private List<AppItem> protectedApps = null;
	private boolean protectEnabled = false;

	private PermissionGuide permissionGuide;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_pure_background);

		initData();
		initViews();

		// Reading installed apps and the provider runs off the main thread; the result comes back
		// as MSG_APPS_LOADED.
		new Thread(new LoadAppsTask()).start();
	}

	private void initData() {
		context = this;
		appList = new ArrayList<AppInfo>();
		prefs = SharedPrefsHelper.getInstance(context);
		installedApps = new ArrayList<AppItem>();
		protectedApps = new ArrayList<AppItem>();
		// With nothing stored yet, protection counts as off.
		protectEnabled = prefs.getBoolean("PureBgServerOpen", false);
		permissionGuide = new PermissionGuide(context);
	}

	private void initViews() {
		RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.backlayout);
		backLayout.setOnClickListener(this);
		LinearLayout parentlayout = (LinearLayout) findViewById(R.id.purebg_btn_layout);
		parentlayout.setOnClickListener(this);
		openLayout = (RelativeLayout) findViewById(R.id.purebg_btn_open);
		closeLayout = (RelativeLayout) findViewById(R.id.purebg_btn_close);
		titleText = (TextView) findViewById(R.id.item_title_txt);
		addButton = (Button) findViewById(R.id.add_btn);
		addButton.setOnClickListener(this);
		// These two branches must stay in step with the matching branches in onClick, which switch
		// the same views when the user toggles.
		if (protectEnabled) {
			openLayout.setVisibility(View.VISIBLE);
			closeLayout.setVisibility(View.GONE);
			addButton.setEnabled(protectEnabled);
			addButton.setBackgroundResource(R.drawable.onekey_btn_normal);
		} else {
			closeLayout.setVisibility(View.VISIBLE);
			openLayout.setVisibility(View.GONE);
			addButton.setEnabled(protectEnabled);
			addButton.setBackgroundResource(R.drawable.onekey_btn_p);
		}
		listView = (ListView) findViewById(R.id.protectapp_listview);

		footerView = LayoutInflater.from(context).inflate(
				R.layout.pure_bg_foot, null);
		directionsTitle = (TextView) footerView
				.findViewById(R.id.directions_txt);
		directionsBody = (TextView) footerView
				.findViewById(R.id.directions_main_body_txt);
		if (protectEnabled) {
			directionsTitle.setTextColor(context.getResources().getColor(
					R.color.purebg_directions_title_txt_enable));
			directionsBody.setText(R.string.directions_main_body_txt);
			directionsBody.setTextColor(context.getResources().getColor(
					R.color.purebg_directions_txt_enable));
		} else {
			directionsTitle.setTextColor(context.getResources().getColor(
					R.color.purebg_directions_title_txt_unenable));
			directionsBody.setText(R.string.directions_main_body_txt_two);
			directionsBody.setTextColor(context.getResources().getColor(
					R.color.purebg_directions_txt_unenable));
		}
		// The footer is added before any adapter is set, because setAdapter only happens later in
		// the handler; older platform versions require that order.
		listView.addFooterView(footerView);
		loadingLayout = (RelativeLayout) findViewById(R.id.protect_loading);
		loadImage = (ImageView) findViewById(R.id.loadImg);
		Animation loadAnim = AnimationUtils.loadAnimation(context,
				R.anim.load_data_rotate);
		loadImage.setAnimation(loadAnim);
		// The rotation runs until the loading layout is hidden once the apps are loaded.
		loadAnim.startNow();

	}

	/**
	 * 利用Adapter渲染要显示的数据
	 */
	public class AppListAdapter extends ArrayAdapter<AppInfo> {

		private LayoutInflater inflater;
		private int itemLayoutRes;

		public AppListAdapter(Context context, int itemLayoutRes,
				List<AppInfo> items) {
			super(context, itemLayoutRes, items);
			this.itemLayoutRes = itemLayoutRes;
			inflater = LayoutInflater.from(PureBackgroundActivity.this.context);
		}

		/**
		 * A row that was collapsed to height 0 has needsRebuild set, so it is inflated again
		 * instead of reused; otherwise it would keep showing at zero height.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			final AppInfo ai = getItem(position);
			View holderView;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.listview_item_pure_background, null, false);
				initHolder(convertView);
			} else {
				ViewHolder holder = (ViewHolder) convertView.getTag();
				if (holder.needsRebuild) {
					convertView = inflater
							.inflate(R.layout.listview_item_pure_background,
									null, false);
					initHolder(convertView);
				}
			}
			holderView = convertView;
			ViewHolder holder = (ViewHolder) holderView.getTag();

			holder.nameView.setText(ai.label);
			Drawable icon = ai.icon;
			holder.iconView.setBackgroundDrawable(icon);

			// A new listener on each bind captures this row's current item, view and position.
			holder.statusView.setOnClickListener(new DeleteClickListener(this,
					ai, holderView, position));
			// While protection is off, the status icon is disabled, so clicks on it do nothing and
			// no app can be removed.
			if (protectEnabled) {
				holder.nameView.setTextColor(getResources().getColor(
						R.color.purebg_directions_txt_enable));
				holder.statusView.setEnabled(true);
				holder.statusView.setSelected(true);
			} else {
				holder.nameView.setTextColor(getResources().getColor(
						R.color.purebg_directions_txt_unenable));
				holder.statusView.setEnabled(false);
				holder.statusView.setSelected(false);
			}
			return holderView;
		}

		private void initHolder(View convertView) {
			ViewHolder holder = new ViewHolder();
			holder.iconView = (ImageView) convertView.findViewById(R.id.app_icon);
			holder.nameView = (TextView) convertView.findViewById(R.id.app_name);
			holder.statusView = (ImageView) convertView
					.findViewById(R.id.app_protect_status);
			holder.needsRebuild = false;
			convertView.setTag(holder);
		}

	}

	class ViewHolder {
		public boolean needsRebuild;
		public ImageView iconView;
		public TextView nameView;
		public ImageView statusView;

		private ViewHolder() {
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backlayout:
			finish();
			break;
		case R.id.purebg_btn_layout:
			if (protectEnabled) {
            //说明是打开状态
				protectEnabled = false;
				prefs.putBoolean("PureBgServerOpen", false);
				closeLayout.setVisibility(View.VISIBLE);
				openLayout.setVisibility(View.GONE);
				addButton.setEnabled(protectEnabled);
				addButton.setBackgroundResource(R.drawable.onekey_btn_p);
				directionsTitle.setTextColor(context.getResources().getColor(
						R.color.purebg_directions_title_txt_unenable));
				directionsBody.setText(R.string.directions_main_body_txt_two);
				directionsBody.setTextColor(context.getResources().getColor(
						R.color.purebg_directions_txt_unenable));
				stopFrozenService();
			} else {
            //说明是关闭状态
				int state = ProtectStateHelper.getInstance(context).getState();
				if (state == ProtectStateHelper.getInstance(context).MIUI_GUARD_ON) {
					permissionGuide.showFirstGuide();
				} else if (state == ProtectStateHelper.getInstance(context).MIUI_SECURITY_ON) {
					permissionGuide.showSecondGuide();
				} else {
					protectEnabled = true;
					prefs.putBoolean("PureBgServerOpen", true);
					openLayout.setVisibility(View.VISIBLE);
					closeLayout.setVisibility(View.GONE);
					addButton.setEnabled(protectEnabled);
					addButton.setBackgroundResource(R.drawable.onekey_btn_normal);
					directionsTitle.setTextColor(context.getResources()
							.getColor(R.color.purebg_directions_title_txt_enable));
					directionsBody.setText(R.string.directions_main_body_txt);
					directionsBody.setTextColor(context.getResources().getColor(
							R.color.purebg_directions_txt_enable));
					startFrozenService();
				}
			}
			// The adapter is null until loading finishes; otherwise rows are redrawn so their
			// colours and enabled state follow the switch.
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			break;
		case R.id.add_btn:
			Intent intent = new Intent(context, PureBgWhiteListActivity.class);
			startActivity(intent);
			// PureBgWhiteListActivity starts a fresh instance of this activity when it returns, so
			// the list is loaded again with the new entries.
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 自定义Handler类
	 */
	public class PureBackgroundHandler extends Handler {

		private final WeakReference<PureBackgroundActivity> act;

		public PureBackgroundHandler(PureBackgroundActivity activity) {
			act = new WeakReference<PureBackgroundActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// The activity is held weakly; once it has been collected, the message is dropped.
			PureBackgroundActivity activity = act.get();
			if (activity == null) {
				return;
			}
			switch (msg.what) {
			case MSG_APPS_LOADED: {
				// These are names that are stored in the provider but are not installed; they are
				// deleted from the provider here, on the main thread.
				List<String> invalid = (List<String>) msg.obj;
				if (invalid != null && !invalid.isEmpty()) {
					for (String packageName : invalid) {
						removeProtectedPackage(packageName);
					}
				}
				fitListViewHeight(listView);
				loadingLayout.setVisibility(View.GONE);
				adapter = new AppListAdapter(context,
						R.layout.listview_item_pure_background, appList);
				listView.setAdapter(adapter);
				// Row heights can only be measured once the adapter is set. The footer makes the
				// count include the footer row.
				fitListViewHeight(listView);
				adapter.notifyDataSetChanged();
				break;
			}
			}

		}
	}

    /**
     * 加载受保护的app列表
     */
	public class LoadAppsTask implements Runnable {

		@Override
		public void run() {
			// load installed apps synchronously
			installedApps = InstalledAppsLoader
					.loadInstalledApps(PureBackgroundActivity.this.context);
			// load protect apps from db
			List<String> invalid = refreshAppList();
			Message msg = handler.obtainMessage();
			msg.what = MSG_APPS_LOADED;
			msg.obj = invalid;
			handler.sendMessage(msg);
		}

	}

	class AppInfo {
		public String label;
		public String packageName;
		public Drawable icon;

		private AppInfo() {
		}
	}

	private void removeItemWithAnimation(View convertView, int position) {
		startCollapseAnimation(convertView, new RemoveItemListener(this,
				position, convertView));
	}

	/**
	 * Start collapse animation
	 * 
	 * @param view
	 *            The view to apply animation.
	 * @param listener
	 *            The listener to add to animation, can be null.
	 */
	private void startCollapseAnimation(View view,
			Animation.AnimationListener listener) {
		// The collapse starts from the height measured at the last layout pass.
		final int initialHeight = view.getMeasuredHeight();
		Animation anim = new CollapseAnimation(this, view, initialHeight);
		if (listener != null) {
			anim.setAnimationListener(listener);
		}
		anim.setDuration(300);
		view.startAnimation(anim);
	}
	/**
	 * Sizes the list to show every row without scrolling. Each row is measured with no size limit,
	 * and a divider is added between each pair of rows. Example: 3 rows of 60px with a 2px divider
	 * give 180 + 2*2 = 184px.
	 */
	public void fitListViewHeight(ListView lv) {
		ListAdapter listAdapter = lv.getAdapter();
		if (listAdapter != null) {
			int totalHeight = 0;
			for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
				// A new view is built for each row, so no recycled row is changed by this
				// measuring.
				View listItem = listAdapter.getView(i, null, lv);
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}
			ViewGroup.LayoutParams params = lv.getLayoutParams();
			params.height = totalHeight
					+ (lv.getDividerHeight() * (listAdapter.getCount() - 1));
			lv.setLayoutParams(params);
		}
	}

	/**
	 * Returns null when the provider gives no cursor; otherwise it returns the names in _id order.
	 */
	private List<String> queryProtectedPackages() {
		Uri uri = Uri.parse("content://cn.brareno.shengdiandashi.provider.frozenprovider/purebgpackagename");
		Cursor cursor = getContentResolver().query(uri, null, null, null, "_id");
		if (cursor != null) {
			List<String> protectedPackages = new ArrayList<String>();
			while (cursor.moveToNext()) {
				protectedPackages.add(cursor.getString(cursor
						.getColumnIndex("PackageName")));
			}
			cursor.close();
			return protectedPackages;
		}
		return null;
	}

	/**
	 * Returns how many rows were deleted; 0 if the name was not stored.
	 */
	private int removeProtectedPackage(String packageName) {
		Uri uri = Uri.parse("content://cn.brareno.shengdiandashi.provider.frozenprovider/purebgpackagename");
		int rows = context.getContentResolver().delete(
				uri,
				"PackageName=?",
				new String[] { packageName });
		return rows;
	}

	/**
	 * 集合中删除不存在的数据
	 * 
	 * @return 数据库中有但未安装的包名
	 */
	private List<String> refreshAppList() {
		// appList is also the adapter's backing list, so it is cleared before it is rebuilt.
		protectedApps.clear();
		appList.clear();
		List<String> invalidApps = queryProtectedPackages();
		if (invalidApps != null) {
			for (AppItem ai : installedApps) {
				String packageName = ai.getPackageName();
				if (invalidApps.contains(packageName)) {
					AppInfo info = new AppInfo();
					info.packageName = packageName;
					info.label = ai.getLabel();
					info.icon = ai.getIcon();
					appList.add(info);
					protectedApps.add(ai);
					invalidApps.remove(packageName);
				}
			}
		}
		return invalidApps;
	}

	private void startFrozenService() {
		// The "frozenservice" flag records the requested service state next to the actual start or
		// stop.
		prefs.putBoolean("frozenservice", true);
		Intent frozenAlarm = new Intent(context, FrozenService.class);
		frozenAlarm.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startService(frozenAlarm);
	}

	/**
	 * 关闭保护配置
	 * 
	 */
	private void stopFrozenService() {
		prefs.putBoolean("frozenservice", false);
		Intent frozenAlarm = new Intent(context, FrozenService.class);
		frozenAlarm.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		stopService(frozenAlarm);
	}

	/**
	 * 点击状态图标: 从白名单中删除, 并收起这一行
	 */
	class DeleteClickListener implements View.OnClickListener {
		private final AppInfo appInfo;
		private final View view;
		private final int position;

		DeleteClickListener(AppListAdapter adapter, AppInfo appInfo, View view,
				int position) {
			this.appInfo = appInfo;
			this.view = view;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			removeProtectedPackage(appInfo.packageName);
			removeItemWithAnimation(view, position);
		}
	}

	/**
	 * 收起结束后从列表中去掉这一项
	 */
	class RemoveItemListener implements Animation.AnimationListener {
		private final PureBackgroundActivity activity;
		private final AppInfo appInfo;
		private final View view;

		RemoveItemListener(PureBackgroundActivity activity, int position, View view) {
			this.activity = activity;
			// The item is taken now and later removed by reference, so removal stays correct even
			// if positions shift during the animation.
			this.appInfo = activity.appList.get(position);
			this.view = view;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			activity.appList.remove(appInfo);
			((ViewHolder) view.getTag()).needsRebuild = true;
			activity.adapter.notifyDataSetChanged();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}

	/**
	 * 把一行的高度收到0
	 */
	class CollapseAnimation extends Animation {
		private final View view;
		private final int initialHeight;

		CollapseAnimation(PureBackgroundActivity activity, View view, int initialHeight) {
			this.view = view;
			this.initialHeight = initialHeight;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			// Height shrinks linearly: initial 120px at interpolatedTime 0.5 gives 120 - 60 =
			// 60px, and 0 at the end.
			view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
			view.requestLayout();
		}

		@Override
		public boolean willChangeBounds() {
			return true;
		}
	}

}
