/*
 * Drives the app's home screen: a home page stacked above a more-apps grid inside one scroll view,
 * a timed advert pager, a balance wave gauge, a menu popup whose rows depend on login state, and a
 * version-update check. Network replies arrive through the ZJHttpListner callbacks, which post
 * coded messages that dealHandler switches on to update views; dealHandler also starts the balance
 * query on the shared thread pool. loadView must run before findViewsById, because the inflated
 * page roots and popup view are searched there. State shared across screens lives in
 * GlobalDataHelper, and saveData syncs selected keys between it and the DBMoudle key-value table
 * once per activity instance.
 */
package com.meldarix.nationwidesecurepay.main;

import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.meldarix.json.JSONArray;
import com.meldarix.json.JSONObject;
import com.meldarix.nationwidesecurepay.NationwideBaseActivity;
import com.meldarix.nationwidesecurepay.NationwideSecurePaySysHandler;
import com.meldarix.nationwidesecurepay.comm.CommViewPagerAdapter;
import com.meldarix.nationwidesecurepay.comm.CommWaveView;
import com.meldarix.nationwidesecurepay.comm.VerticalScrollView;
import com.meldarix.nationwidesecurepay.entity.KVEntity;
import com.meldarix.nationwidesecurepay.listeners.ZJOnClickListener;
import com.meldarix.nationwidesecurepay.listeners.ZJOnItemClickListener;
import com.meldarix.nationwidesecurepay.listeners.ZJOnPageChangeListener;
import com.meldarix.nationwidesecurepay.util.DialogHelper;
import com.meldarix.zjcore.ActivityIntentInfo;
import com.meldarix.zjcore.SystemHandler;
import com.meldarix.zjcore.db.DBMoudle;
import com.meldarix.zjcore.net.HttpNetMoudle;
import com.meldarix.zjcore.net.ZJHttpListner;
import com.meldarix.zjcore.net.ZJImageView;
import com.meldarix.zjcore.thread.ZJThreadPool;
import com.meldarix.zjcore.util.CommHelper;
import com.meldarix.zjcore.util.GlobalDataHelper;
import com.meldarix.zjcore.util.ZJLogger;
import com.torterio.easyrecharge.pe.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

/**
 * 主界面交互
 */
public class MainActivity extends NationwideBaseActivity implements
		AdapterView.OnItemClickListener, VerticalScrollView.ScrollViewListener,
		ZJHttpListner, DialogInterface.OnClickListener {

	/**
	 * Both pages are inflated detached in loadView and appended to mParentView in init, the home
	 * page first so it sits above the more-apps grid.
	 */
	private View mHomePage;
	private View mMoreAppsPage;

	private Button mChongZhi;
	private View mMy;
	private Button mDaiJiao;
	private View mMoreApps;
	private LinearLayout mParentView;
	private View mShare;
	private ImageView mMore_Icon;
	private TextView mMore_Text;

	private VerticalScrollView mMainScrollView;
	private ViewPager mAdPager;
	private View mAdparentView;
	private LinearLayout mAdDot;
	/**
	 * Points at either mNOLoginList or mLoginList; onItemClick indexes it with the popup row
	 * position, so it has to match the adapter currently set on mPopupList.
	 */
	private List<String> mList;
	private List<String> mNOLoginList;
	private List<String> mLoginList;

	private CommWaveView mWave;

	private ViewFlipper mViewFlipper;
	private TextView mBlance;

	private GridView mMoreGridView;
	private PopupWindow popup;
	private View mMore;
	/**
	 * Loop flag for the advert timer started in initAds; cleared on pause, finish and destroy so
	 * the loop exits at its next check.
	 */
	private boolean isRunAD;
	/**
	 * Handle to the advert timer task; onPause cancels it with interruption so the sleeping loop
	 * returns at once instead of waiting out its 8000 ms.
	 */
	private Future<?> mAdLoop;
	/**
	 * Number of advert dots, written by refreshADSelectDot; dealHandler wraps the pager back to
	 * item 0 when the next index reaches it.
	 */
	private int mAdNums;
	/**
	 * Set by dealUpdate and read by the dialog onClick, which uses it together with mIsMustRenew
	 * to decide which button opens the update screen.
	 */
	private String mVersionUrl;
	private boolean mIsMustRenew;

	private View popupView;
	private View mMoreIcon;
	private ListView mPopupList;

	private OnClick mOnClickListener;

	/**
	 * Private message codes handled in dealHandler; each is sent only from this class and they are
	 * distinct from each other.
	 */
	private final int mHandler_ad_next = 15794796;
	private final int mHandler_query_hfye = 15794797;
	private final int mHandler_deal_data = 15794798;
	private final int mHandler_show_msg = 15794799;
	private final int mHandler_dealUpdate = 15794800;

	@Override
	public void dealHandler(final Message msg) {

		switch (msg.what) {
		// Advances the pager by one and wraps: with 3 adverts the items cycle 0, 1, 2, 0; with one
		// advert mAdNums is 1, so every tick lands back on item 0.
		case mHandler_ad_next:
			int v_id = mAdPager.getCurrentItem();
			v_id++;
			if (v_id >= mAdNums) {
				v_id = 0;
			}
			mAdPager.setCurrentItem(v_id);
			refreshADSelectDot(v_id);
			break;
		case mHandler_query_hfye:
			// The balance request is issued off the UI thread on the pool; its reply comes back
			// through onZJSuccess or onZJFailure.
			ZJThreadPool.getInstance().addRunnable(new Runnable() {
				@Override
				public void run() {
					MainActivity.this.queryHFYE();
				}
			});
			break;
		case mHandler_deal_data:
			// Carries the balance reply array forwarded from onZJSuccess.
			setData((JSONArray) msg.obj);
			break;
		case mHandler_show_msg:
			DialogHelper.showMsg(MainActivity.this, msg.obj);
			break;
		case mHandler_dealUpdate:
			dealUpdate((JSONArray) msg.obj);
			break;
		}

	}

	/**
	 * 获取用户话费余额信息
	 */
	private void queryHFYE() {
		// Sends the login phone stored in GlobalDataHelper as the only request field; if building
		// or sending fails, the net dialog is dismissed and a retry hint shown here, since no
		// reply callback will arrive to do it.
		HttpNetMoudle v_net = mAppliaciton.getMoudle(HttpNetMoudle.class);
		try {
			JSONObject v_json = new JSONObject();

			v_json.put("phone", GlobalDataHelper.getInstance().get(
					"g_login_phone"));

			v_net.asynPostTrans("easyRecharge/queryPhoneBalance", v_json.toString(), null,
					this);
		} catch (Exception e) {
			e.printStackTrace();
			this.mLogger.error("获取用户话费余额异常：" + e.getMessage());
			dismissNetDialog();
			DialogHelper.showHintDialog(this, "提示",
					"查询失败，请稍后重试！", null);
		}

	}

	/**
	 * Renders the balance text and wave gauge from the first element of the reply. v_blanceInt is
	 * parsed from the string CommHelper.formatMeoney2F returns, and v_h = v_blanceInt / 100 capped
	 * at 100 sets both height and color. Example: 5000 gives v_h 50, tint 0xCFD538 and a wave 50 *
	 * 0.8 + 10 = 50 dp high; 15000 clamps to 100, tint 0x4AD538 and 90 dp; 0 shows the plain
	 * label, tint 0xff0000 and 10 dp.
	 */
	private void setData(final JSONArray data) {
		// Dismissed before the empty check so an empty reply still clears the waiting dialog.
		dismissNetDialog();

		if (null == data || data.length() == 0) {
			return;
		}
		final String v_blanceStr = data.optJSONObject(0).optString(
				"balance");
		// If the formatted string is not a plain integer, Integer.parseInt throws
		// NumberFormatException.
		int v_blanceInt = Integer.parseInt(CommHelper
				.formatMeoney2F(v_blanceStr));
		int v_h;
		if (v_blanceInt <= 0) {
			mBlance.setText("易充值");
		} else {
			mBlance.setText("我的余额" + "\n￥" + v_blanceStr);

		}
		// The animation is stopped before bitmap, size and color are swapped, and restarted only
		// after all three are set.
		mWave.stopAnimation();
		mWave.setResBitmap(BitmapFactory.decodeResource(this.getResources(),
				R.drawable.main1_wave));
		v_h = v_blanceInt / 100;
		if (v_h > 100) {
			v_h = 100;
		}

		int v_color = 0xff0000;
		if (v_h >= 100) {
			v_color = 0x4AD538;
		} else if (v_h >= 50) {
			v_color = 0xCFD538;
		}
		mWave.setLayoutParams(CommHelper.dip2px(this, 87),
				CommHelper.dip2px(this, (int) (v_h * 0.8f) + 10));
		// OR-ing 0xff000000 adds a fully opaque alpha byte to the 24-bit RGB value, so text and
		// wave share the same visible tint.
		mWave.setResBitmapColor(0xff000000 | v_color);
		mBlance.setTextColor(0xff000000 | v_color);
		mWave.startAnimation();
	}

	@Override
	public void findViewsById() {

		// Most views are looked up inside the inflated page roots and popupView rather than
		// through the activity, so those roots must already exist from loadView.
		this.mParentView = (LinearLayout) this
				.findViewById(R.id.main_parentview);

		this.mMore = this.findViewById(R.id.main_more);
		this.mAdPager = (ViewPager) this.mHomePage
				.findViewById(R.id.main1_adpager);
		this.mAdDot = (LinearLayout) this.mHomePage
				.findViewById(R.id.main1_pagecontainer);
		this.mChongZhi = (Button) this.mHomePage.findViewById(R.id.main1_chongzhi);
		this.mDaiJiao = (Button) this.mHomePage.findViewById(R.id.main_daijiao);
		this.mMy = this.mHomePage.findViewById(R.id.main1_my);
		this.mShare = this.mHomePage.findViewById(R.id.main1_share);
		this.mMoreGridView = (GridView) this.mMoreAppsPage
				.findViewById(R.id.main2_grideview);

		this.mWave = (CommWaveView) this.mHomePage.findViewById(R.id.main1_wave);
		this.mViewFlipper = (ViewFlipper) this.mHomePage
				.findViewById(R.id.main1_viewflipper);
		this.mBlance = (TextView) this.mHomePage.findViewById(R.id.main1_blance);

		this.mMoreApps = this.mHomePage.findViewById(R.id.main1_more);
		this.mMore_Icon = (ImageView) this.mHomePage
				.findViewById(R.id.main1_more_icon);
		this.mMore_Text = (TextView) this.mHomePage
				.findViewById(R.id.main1_more_txt);

		this.mMoreIcon = this.popupView.findViewById(R.id.popupwindow_more);
		this.mPopupList = (ListView) this.popupView
				.findViewById(R.id.popupwindow_list);

		mMainScrollView = (VerticalScrollView) this
				.findViewById(R.id.main_scrollview);

		mAdparentView = mHomePage.findViewById(R.id.main1_adview);
	}

	@Override
	public void init() {

		this.mMainScrollView.setCanScroll(false);// 设置第一个view不滚动

		// initMoreAppsPage uses mMoreGridView, so findViewsById has to have run before init.
		this.initMoreAppsPage();

		this.mParentView.addView(this.mHomePage);
		this.mParentView.addView(this.mMoreAppsPage);

		// g_user_input_time is the last-input timestamp that onResume later backdates before
		// calling checkLockScreen; popup rows and dialog buttons refresh the same key.
		GlobalDataHelper.getInstance().put(
				"g_user_input_time",
				System.currentTimeMillis());

		this.sendMessage(NationwideSecurePaySysHandler.CHECK_LOCK_SCREEN, null);

		// Recharge starts disabled, with a background resource swapped in to match that state.
		mChongZhi.setEnabled(false);
		mChongZhi.setBackgroundResource(R.drawable.main1_chongzhi0_1);
	}

	@Override
	public void loadView() {
		this.setContentView(R.layout.activity_main);
		this.mHomePage = LayoutInflater.from(this).inflate(R.layout.activity_main1,
				null);
		this.mMoreAppsPage = LayoutInflater.from(this).inflate(R.layout.activity_main2,
				null);
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		int screenH = dm.heightPixels;

		// The home page takes the screen height minus 24 dp, the more-apps page half the height;
		// on a 1920 px tall screen where dip2px(24) is 72 px, that is 1848 px and 960 px.
		this.mHomePage.setLayoutParams(new LinearLayout.LayoutParams(screenW,
				screenH - CommHelper.dip2px(this, 24)));
		this.mMoreAppsPage.setLayoutParams(new LinearLayout.LayoutParams(screenW,
				screenH >> 1));

		this.popupView = this.getLayoutInflater().inflate(
				R.layout.popupwindow_mian, null);
	}

	@Override
	public void setListeners() {
		this.mMoreGridView.setOnItemClickListener(new ZJOnItemClickListener() {

			@Override
			public void onZJItemClick(final AdapterView<?> parent,
					final View view, final int position, final long id) {
				// The grid's adapter items are the JSONObjects built in initMoreAppsPage, whose
				// toActivity value names the target screen for SYS_INTENT.
				JSONObject v_data = (JSONObject) parent.getAdapter()
						.getItem(position);

				DialogHelper.showToast(MainActivity.this, "业务开发中。。。",
						3);
				MainActivity.this.sendMessage(SystemHandler.SYS_INTENT,
						new ActivityIntentInfo(MainActivity.this, v_data
								.optString("toActivity"), null,
								null, null));
			}
		});

		this.mOnClickListener = new OnClick();

		// All buttons share one OnClick instance, which dispatches on the clicked view's id.
		this.mChongZhi.setOnClickListener(this.mOnClickListener);
		this.mMy.setOnClickListener(this.mOnClickListener);
		this.mDaiJiao.setOnClickListener(this.mOnClickListener);
		this.mMore.setOnClickListener(this.mOnClickListener);
		this.mMoreApps.setOnClickListener(this.mOnClickListener);
		this.mMoreIcon.setOnClickListener(this.mOnClickListener);
		this.mShare.setOnClickListener(this.mOnClickListener);

		// The activity itself handles popup-menu rows in onItemClick.
		this.mPopupList.setOnItemClickListener(this);

		this.mViewFlipper.setOnClickListener(this.mOnClickListener);

		this.mMore.setOnClickListener(this.mOnClickListener);

		this.mMainScrollView.setScrollViewListener(this);
	}

	/**
	 * Makes saveData run only on the first onResume of this activity instance, not on every return
	 * to the screen.
	 */
	private int mCount = 0;

	@Override
	protected void onResume() {
		super.onResume();

		if (mCount == 0) {
			mCount++;
			saveData();
		}

		// Rebuilds the advert pager and starts a new timer on every resume, pairing with the
		// cancel in onPause.
		this.initAds();

		this.popupView.findViewById(R.id.popupwindow_more_parentview)
				.setOnTouchListener(new View.OnTouchListener() {
					// These fields are evaluated when the listener is created on each resume, so
					// mx and my use the popup list size at that moment. A touch left of the list
					// or below it dismisses the popup; example: screen width 1080 and list width
					// 400 give mx 680, so a touch at x 500 closes it.
					Display mDisplay = MainActivity.this.getWindowManager()
							.getDefaultDisplay();
					int w = this.mDisplay.getWidth();
					int h = this.mDisplay.getHeight();
					int mx = w - MainActivity.this.mPopupList.getWidth();
					int my = h - MainActivity.this.mPopupList.getHeight();

					@Override
					public boolean onTouch(final View view,
							final MotionEvent motionevent) {
						float x = motionevent.getX();
						float y = motionevent.getY();

						if ((x < this.mx || y > this.my)
								&& MainActivity.this.popup.isShowing()) {
							MainActivity.this.popup.dismiss();
						}
						// Returning false leaves the event to normal touch handling.
						return false;
					}
				});

		// Menu labels double as action keys in onItemClick, so a label changed here has to be
		// changed there as well.
		this.mNOLoginList = new ArrayList<String>();
		this.mNOLoginList.add("注册/登录");
		this.mNOLoginList.add("系统消息");
		this.mNOLoginList.add("检查升级");
		this.mNOLoginList.add("关于");

		this.mLoginList = new ArrayList<String>();
		this.mLoginList.add("修改登录密码");
		this.mLoginList.add("重置手势密码");
		this.mLoginList.add("注销");
		this.mLoginList.add("系统消息");
		this.mLoginList.add("检查升级");
		this.mLoginList.add("关于");

		this.setPopupWindow();

		// Logged-in state is inferred only from the presence of g_customerId; the balance is
		// queried only while the wave is not animating.
		if (GlobalDataHelper.getInstance().containKey(
				"g_customerId")) {// 已登录
			this.mList = this.mLoginList;
			if (!mWave.isAnimationRunning()) {
				this.sendMessage(mHandler_query_hfye, null);
			}
		} else {
			this.mList = this.mNOLoginList;
		}

		this.mPopupList.setAdapter(new PopupAdapter(this, this.mList));

		// getAndRemove makes the login_ok flag one-shot, so the backdated lock check runs once per
		// successful login rather than on every resume.
		Object v_login_ok = GlobalDataHelper.getInstance()
				.getAndRemove("login_ok");
		if ("1".equals(v_login_ok)) {
			GlobalDataHelper.getInstance().put(
					"g_user_input_time",
					System.currentTimeMillis() - 1000000L);
			// 将用户输入时间前移后检查锁屏
			((NationwideSecurePaySysHandler) this.mSysHandler)
					.checkLockScreen();
		}

		if (GlobalDataHelper.getInstance().containKey(
				"g_customerId")) {
			// Child 0 is the logged-out face whose click starts login; child 1 is shown when
			// logged in, and the wave is restarted here regardless of the query above.
			this.mViewFlipper.setDisplayedChild(1);
			this.mViewFlipper.setEnabled(true);
			mWave.stopAnimation();
			mWave.startAnimation();
		} else {
			this.mViewFlipper.setDisplayedChild(0);
			this.mViewFlipper.setEnabled(true);
		}
	}

	@Override
	protected void onPause() {
		// The flag stops the loop at its next check, while cancel(true) interrupts the current
		// sleep so it stops now instead of posting one more tick.
		this.isRunAD = false;
		this.mAdLoop.cancel(true);
		mWave.stopAnimation();
		super.onPause();
	}

	@Override
	public void finish() {
		// finish, finishAcitivity and onDestroy each clear the loop flag and stop the wave, so
		// these exit paths leave neither ticks nor wave animation running.
		this.isRunAD = false;
		mWave.stopAnimation();
		super.finish();
	}

	@Override
	protected void finishAcitivity() {
		this.isRunAD = false;
		mWave.stopAnimation();
		super.finishAcitivity();
	}

	@Override
	protected void onDestroy() {
		this.isRunAD = false;
		mWave.stopAnimation();
		super.onDestroy();
	}

	private void setPopupWindow() {

		// Rebuilt on every resume around the same popupView; fill-parent in both directions, so
		// taps beside the list land on the parent view whose touch listener dismisses the popup.
		this.popup = new PopupWindow(this);
		this.popup.setContentView(this.popupView);
		this.popup.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		this.popup.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		this.popup.setBackgroundDrawable(new BitmapDrawable());
		this.popup.setFocusable(true);
	}

	private void initAds() {
		// Refreshes g_activities on a background thread with a blocking post, only for logged-in
		// users and only when the reply code is 0. The pager below is built from whatever
		// g_activities holds now, without waiting for this thread, so a newly fetched list appears
		// on a later call.
		new Thread() {
			public void run() {

				if (GlobalDataHelper.getInstance().containKey(
						"g_customerId")) {
					// 初始化活动
					HttpNetMoudle v_net = MainActivity.this.mAppliaciton
							.getMoudle(HttpNetMoudle.class);
					try {
						JSONObject v_json = new JSONObject();
						v_json.put(
								"merchantId",
								GlobalDataHelper.getInstance().getString(
										"g_merchant_id"));
						v_json.put(
								"userId",
								GlobalDataHelper.getInstance().getString(
										"g_customerId"));

						String v_result = v_net.synPostTrans(
								"easyRecharge/queryActivities",
								v_json.toString(), null);

						JSONObject v_temp = new JSONObject(v_result);
						if (v_temp.optInt("code", -1) == 0) {
							GlobalDataHelper.getInstance().put(
									"g_activities",
									v_temp.optJSONArray("data"));
						}
					} catch (Exception e) {
						e.printStackTrace();
						ZJLogger.getInstance().error(
								"获取活动异常：" + e.getMessage());
					}
				}
			}
		}.start();

		final JSONArray v_data = (JSONArray) GlobalDataHelper.getInstance()
				.get("g_activities");

		List<View> v_adsList = new ArrayList<View>();

		this.mAdDot.removeAllViews();

		// Each advert gets an image view whose id is its array index, plus one indicator dot added
		// at the same position.
		for (int i = 0; i < v_data.length(); i++) {
			ZJImageView v_ad = new ZJImageView(this);
			v_ad.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			v_ad.setImageUrl(
					v_data.optJSONObject(i).optString("picture"),
					R.drawable.comm_zhanwei_1);

			v_ad.setScaleType(ImageView.ScaleType.FIT_XY);

			// The index id lets the click listener find its JSON entry through v.getId().
			v_ad.setId(i);
			v_ad.setOnClickListener(new ZJOnClickListener() {

				@Override
				public void onZJClick(final View v) {
					MainActivity.this.dealActive(v_data.optJSONObject(v
							.getId()));
				}

			});

			v_adsList.add(i, v_ad);

			// 添加指示点
			ImageView v_dot = new ImageView(this);
			LinearLayout.LayoutParams v_layout = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			v_layout.setMargins(CommHelper.dip2px(this, 4), 0,
					CommHelper.dip2px(this, 4), 0);
			v_dot.setImageResource(R.drawable.dot4);
			v_dot.setLayoutParams(v_layout);
			this.mAdDot.addView(v_dot, i);
		}

		this.mAdPager.setAdapter(new CommViewPagerAdapter(v_adsList));

		Display mDisplay = this.getWindowManager().getDefaultDisplay();
		final int H = mDisplay.getHeight();
		final int w = mDisplay.getWidth();
		// Advert area height steps with raw screen height: up to 480 px gives 160 dp, up to 960 px
		// 200 dp, taller screens 240 dp; a 1920 px screen falls in the last band.
		if (H <= 480) {
			this.mAdparentView.setLayoutParams(new LinearLayout.LayoutParams(w,
					CommHelper.dip2px(this, 160)));
		} else if (H <= 960) {
			this.mAdparentView.setLayoutParams(new LinearLayout.LayoutParams(w,
					CommHelper.dip2px(this, 200)));
		} else {
			this.mAdparentView.setLayoutParams(new LinearLayout.LayoutParams(w,
					CommHelper.dip2px(this, 240)));
		}

		this.mAdPager.setOnPageChangeListener(new ZJOnPageChangeListener() {
			@Override
			public void onZJPageSelected(final int position) {
				// The highlighted dot is taken from the pager's current item.
				MainActivity.this.refreshADSelectDot(MainActivity.this.mAdPager
						.getCurrentItem());
			}

			@Override
			public void onZJPageScrolled(final int position,
					final float positionOffset, final int positionOffsetPixels) {
			}

			@Override
			public void onZJPageScrollStateChanged(final int state) {
			}
		});

		// refreshADSelectDot runs before any dot removal, so mAdNums is set to the advert count;
		// with fewer than two adverts the dots are then hidden.
		this.refreshADSelectDot(0);
		if (v_data.length() < 2) {
			this.mAdDot.removeAllViews();
		}

		this.isRunAD = true;
		// Posts an advance tick every 8000 ms until isRunAD is cleared or the task is interrupted.
		this.mAdLoop = ZJThreadPool.getInstance().addRunnable(new Runnable() {
			@Override
			public void run() {
				while (MainActivity.this.isRunAD) {
					try {
						Thread.sleep(8000);
						MainActivity.this.sendMessage(MainActivity.this.mHandler_ad_next, null);
					} catch (InterruptedException e) {
						return; // onPause 打断，不与下一次的轮播并存
					}
				}
			}
		});
	}

	/**
	 * Highlights the dot at index and resets the others, and also stores the current dot count in
	 * mAdNums, which dealHandler uses for wrapping. With no dots the loop does nothing and mAdNums
	 * becomes 0.
	 */
	private void refreshADSelectDot(final int index) {
		int v_count = this.mAdDot.getChildCount();
		this.mAdNums = v_count;
		if (index >= 0 && index <= v_count) {
			for (int i = 0; i < v_count; i++) {
				if (i == index) {
					((ImageView) this.mAdDot.getChildAt(i))
							.setImageResource(R.drawable.dot5);
				} else {
					((ImageView) this.mAdDot.getChildAt(i))
							.setImageResource(R.drawable.dot4);
				}
			}
		}
	}

	/**
	 * Lays out a two-column grid scaled from a 720 px wide reference where an icon is 148 px.
	 * Example: width 1080 gives iconw 222 and pading (1080 - 444) / 3 = 212, used as both side
	 * margins, half of it (106) as row spacing, and 212 minus 8 dp as column spacing.
	 */
	private void initMoreAppsPage() {

		Display mDisplay = this.getWindowManager().getDefaultDisplay();
		int W = mDisplay.getWidth();

		int iconw = (int) ((W / 720.0f) * 148);
		int pading = (W - iconw * 2) / 3;

		LinearLayout.LayoutParams v_layout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		v_layout.setMargins(pading, 0, pading, 0);
		this.mMoreGridView.setLayoutParams(v_layout);
		this.mMoreGridView.setNumColumns(2);
		this.mMoreGridView.setVerticalSpacing(pading >> 1);
		this.mMoreGridView.setHorizontalSpacing(pading
				- CommHelper.dip2px(this, 8));

		// Item order here is grid order; toActivity names the target screen and name is also
		// compared below to gate features.
		JSONArray v_data = new JSONArray();

		final JSONObject hfyeItem = new JSONObject();
		final JSONObject phoneTcItem = new JSONObject();
		final JSONObject bankYuEItem = new JSONObject();
		final JSONObject xykhkItem = new JSONObject();

		bankYuEItem.put("icon", R.drawable.main2_yuechaxun);
		bankYuEItem.put("name", "银行卡余额查询");
		bankYuEItem.put("toActivity", "more_bankyue");
		v_data.put(bankYuEItem);

		xykhkItem.put("icon", R.drawable.main2_xinyongkahuankuan);
		xykhkItem.put("name", "信用卡还款");
		xykhkItem.put("toActivity", "main_xykhk");
		v_data.put(xykhkItem);

		hfyeItem.put("icon", R.drawable.main2_huafeiyue);
		hfyeItem.put("name", "话费余额查询");
		hfyeItem.put("toActivity", "main_hfye");
		v_data.put(hfyeItem);

		phoneTcItem.put("icon", R.drawable.main2_shoutaocan);
		phoneTcItem.put("name", "手机套餐查询");
		phoneTcItem.put("toActivity", "main_phone_tc");
		v_data.put(phoneTcItem);

		MoreItemAdapter v_adapter = new MoreItemAdapter(this, v_data, iconw);
		this.mMoreGridView.setAdapter(v_adapter);
		this.mMoreGridView.setOnItemClickListener(new ZJOnItemClickListener() {
			@Override
			public void onZJItemClick(final AdapterView<?> parent,
					final View view, final int position, final long id) {
				String v_to = ((JSONObject) parent.getAdapter()
						.getItem(position)).optString("toActivity");

				String v_name = ((JSONObject) parent.getAdapter()
						.getItem(position)).optString("name");

				// Checks run in order: a blank target gives a developing toast, the three named
				// features a not-yet-open toast, and the rest need login. Only the bank-balance
				// item gets past the first two, and it opens its screen only with g_customerId
				// set, otherwise SHOW_NEDD_LOGIN is sent with load_main as the return screen.
				if (CommHelper.checkNull(v_to)) {
					DialogHelper.showToast(MainActivity.this, "此功能正在开发中!",
							3);
				} else if ("话费余额查询".equals(v_name)
						|| "手机套餐查询".equals(v_name)
						|| "信用卡还款".equals(v_name)) {
					DialogHelper.showToast(MainActivity.this, "此功能暂未开放!",
							3);
				} else {
					if (!GlobalDataHelper.getInstance().containKey(
							"g_customerId")) {
						MainActivity.this.sendMessage(
								NationwideSecurePaySysHandler.SHOW_NEDD_LOGIN,
								"load_main");
					} else {
						MainActivity.this.sendMessage(
								SystemHandler.SYS_INTENT,
								new ActivityIntentInfo(MainActivity.this,
										v_to, null, null, ""));
					}
				}
			}
		});
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view,
			final int position, final long id) {

		// Every popup row tap counts as user input and refreshes g_user_input_time before any
		// action.
		int v_id = parent.getId();

		GlobalDataHelper.getInstance().put(
				"g_user_input_time",
				System.currentTimeMillis());
		// Only popup rows are handled; the label taken from mList at the tapped position selects
		// the action.
		if (R.id.popupwindow_list == v_id) {
			String v_item = this.mList.get(position);
			if ("注册/登录".equals(v_item)) {
				// g_beforLogin_activity records load_main as the screen to return to after login.
				GlobalDataHelper.getInstance().put(
						"g_beforLogin_activity",
						"load_main");
				this.sendMessage(SystemHandler.SYS_INTENT,
						new ActivityIntentInfo(this, "login_input_phone", null,
								null, ""));
			} else if ("系统消息".equals(v_item)) {
				this.sendMessage(SystemHandler.SYS_INTENT,
						new ActivityIntentInfo(this,
								"setting_sys_news", null, null, ""));
			} else if ("检查升级".equals(v_item)) {

				this.doCheckUpdate();

			} else if ("帮助".equals(v_item)) {
				this.sendMessage(SystemHandler.SYS_INTENT,
						new ActivityIntentInfo(this,
								"setting_help", null, null, ""));
			} else if ("关于".equals(v_item)) {
				this.sendMessage(SystemHandler.SYS_INTENT,
						new ActivityIntentInfo(this,
								"setting_about", null, null,
								""));
			} else if ("修改登录密码".equals(v_item)) {
				// Both password entries open the same screen and differ only in the setting value
				// in the bundle.
				Bundle v_bundle = new Bundle();
				v_bundle.putString("setting", "setting_pwd");
				this.sendMessage(SystemHandler.SYS_INTENT,
						new ActivityIntentInfo(this,
								"setting_change_pwd1", null, v_bundle, ""));
			} else if ("重置手势密码".equals(v_item)) {
				Bundle v_bundle = new Bundle();
				v_bundle.putString("setting", "setting_hand");
				this.sendMessage(SystemHandler.SYS_INTENT,
						new ActivityIntentInfo(this,
								"setting_change_pwd1", null, v_bundle, ""));
			} else if ("注销".equals(v_item)) {
				// Logout clears the login keys from memory, switches the flipper and popup menu
				// back to the logged-out state, and deletes the stored d_loginPass row. The
				// success toast is shown even if the reset inside the try throws, since the catch
				// only logs.
				GlobalDataHelper.getInstance().clear(
						"g_login_account");
				GlobalDataHelper.getInstance().clear(
						"g_login_phone");

				GlobalDataHelper.getInstance().clear(
						"g_login_pass");

				GlobalDataHelper.getInstance().clear(
						"g_customerId");

				GlobalDataHelper.getInstance().clear(
						"g_userQrCode");

				try {
					this.mViewFlipper.setDisplayedChild(0);
					this.mViewFlipper.setEnabled(true);
					this.mList = this.mNOLoginList;
					this.mPopupList.setAdapter(new PopupAdapter(this,
							this.mNOLoginList));

					DBMoudle v_db = this.mAppliaciton.getMoudle(DBMoudle.class);
					v_db.deleteById(KVEntity.class,
							"d_loginPass");
				} catch (Exception e) {
					e.printStackTrace();
					ZJLogger.getInstance().error(
							"注销用户失败：" + e.getMessage());
				}

				DialogHelper.showToast(this, "注销用户成功！",
						1);

			} else if ("更换用户登录".equals(v_item)) {

				DialogHelper.createHintDialog(this, "提示",
						"您确定要注销此用户吗？",
						"确定",
						"取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog,
									final int which) {
								dialog.dismiss();
								GlobalDataHelper.getInstance().clear(
										"g_login_account");
								GlobalDataHelper.getInstance().clear(
										"g_login_phone");
								GlobalDataHelper.getInstance().clear(
										"g_login_pass");
								GlobalDataHelper.getInstance().clear(
										"g_customerId");

								GlobalDataHelper.getInstance().clear(
										"g_userQrCode");

								MainActivity.this.sendMessage(
										SystemHandler.SYS_INTENT,
										new ActivityIntentInfo(MainActivity.this,
												"load_main", null,
												null, ""));
							}
						}, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog,
									final int which) {
								dialog.dismiss();
							}
						}).show();
			}

			// Dismissed after every popup row, whatever it triggered.
			this.popup.dismiss();
		}
	}

	/**
	 * Single click handler for the home page buttons and the popup, switching on the clicked
	 * view's id.
	 */
	private class OnClick extends ZJOnClickListener {
		@Override
		public void onZJClick(final View v) {
			int v_id = v.getId();
			switch (v_id) {
			case R.id.main_more:
				// Opens the menu popup anchored to the right edge of the window.
				MainActivity.this.popup.showAtLocation(
						MainActivity.this.popupView, Gravity.RIGHT, 0, 0);
				break;
			case R.id.main1_chongzhi:
				MainActivity.this.sendMessage(SystemHandler.SYS_INTENT,
						new ActivityIntentInfo(MainActivity.this,
								"main_hfcz", null, null, ""));
				break;
			case R.id.main1_viewflipper:
				// Child 0 is the logged-out face, so tapping it starts login with load_main as the
				// return screen; child 1 does nothing.
				if (MainActivity.this.mViewFlipper.getDisplayedChild() == 0) {
					GlobalDataHelper.getInstance().put(
							"g_beforLogin_activity",
							"load_main");
					MainActivity.this.sendMessage(
							SystemHandler.SYS_INTENT,
							new ActivityIntentInfo(MainActivity.this,
									"login_input_phone", null, null, ""));
				} else if (MainActivity.this.mViewFlipper.getDisplayedChild() == 1) {
				}
				break;
			case R.id.main_daijiao:
				MainActivity.this.sendMessage(SystemHandler.SYS_INTENT,
						new ActivityIntentInfo(MainActivity.this,
								"hfdj_hfdj", null, null, ""));
				break;
			case R.id.main1_my:
				// The personal screen needs login; without g_customerId the shared login prompt is
				// requested instead.
				if (!GlobalDataHelper.getInstance().containKey(
						"g_customerId")) {
					MainActivity.this.sendMessage(
							NationwideSecurePaySysHandler.SHOW_NEDD_LOGIN,
							"load_main");
				} else {
					MainActivity.this.sendMessage(
							SystemHandler.SYS_INTENT,
							new ActivityIntentInfo(MainActivity.this,
									"main_my_msg", null, null, ""));
				}
				break;
			case R.id.main1_share:

				MainActivity.this.sendMessage(SystemHandler.SYS_INTENT,
						new ActivityIntentInfo(MainActivity.this,
								"main_share", null, null, ""));
				break;
			case R.id.main1_more:
				// Toggles between two snap points, the top and the more-apps page height; label
				// and arrow are set before scrolling so they match the target.
				if (MainActivity.this.mMainScrollView.getScrollY() == 0) {
					MainActivity.this.mMore_Text.setText("收起");
					MainActivity.this.mMore_Icon
							.setImageResource(R.drawable.arrow_down);
					MainActivity.this.mMainScrollView.smoothScrollTo(0,
							MainActivity.this.mMoreAppsPage.getHeight());
				} else {
					MainActivity.this.mMore_Text.setText("更多应用");
					MainActivity.this.mMore_Icon
							.setImageResource(R.drawable.arrow_up);
					MainActivity.this.mMainScrollView.smoothScrollTo(0, 0);
				}
				break;
			case R.id.popupwindow_more_parentview:
			case R.id.popupwindow_more:
				MainActivity.this.popup.dismiss();
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Routes a tapped advert by its type field: 1 opens a text page with title, time, image and
	 * description, 2 a prize page keyed by activitiesId with subtype passed as activeType, 3 a web
	 * page from linkUrl. Each passes addition1 as shareMsg; any other type, including a missing
	 * one that optInt reads as 0, does nothing.
	 */
	private void dealActive(final JSONObject data) {
		int v_type = data.optInt("type");
		if (v_type == 1) {
			Bundle v_bundle = new Bundle();
			v_bundle.putString("title",
					data.optString("activitiesName"));
			v_bundle.putString("time",
					data.optString("createTime"));
			v_bundle.putString("url",
					data.optString("picture"));
			v_bundle.putString("desc",
					data.optString("description"));
			v_bundle.putString("shareMsg",
					data.optString("addition1"));
			this.sendMessage(SystemHandler.SYS_INTENT,
					new ActivityIntentInfo(this, "active_text",
							null, v_bundle, ""));
		} else if (v_type == 2) {

			int v_subtype = data.optInt("subtype");

			String v_activitiesId = data
					.optString("activitiesId");

			Bundle v_bundle = new Bundle();
			v_bundle.putString("activeId", v_activitiesId);
			v_bundle.putString("activeName",
					data.optString("activitiesName"));
			v_bundle.putString("activeTime",
					data.optString("publishTime"));
			v_bundle.putString("activeDesc",
					data.optString("description"));
			v_bundle.putInt("activeType", v_subtype);

			v_bundle.putString("shareMsg",
					data.optString("addition1"));

			this.sendMessage(SystemHandler.SYS_INTENT,
					new ActivityIntentInfo(this,
							"active_showprize", null, v_bundle,
							""));
		} else if (v_type == 3) {
			Bundle v_bundle = new Bundle();
			v_bundle.putString("url",
					data.optString("linkUrl"));
			v_bundle.putString("shareMsg",
					data.optString("addition1"));
			this.sendMessage(SystemHandler.SYS_INTENT,
					new ActivityIntentInfo(this, "active_html",
							null, v_bundle, ""));
		}

	}

	@Override
	public void onScrollChanged(final ScrollView scrollView, final int x,
			final int y, final int oldx, final int oldy) {
		// Snaps the scroll view to one of two positions after any scroll: 0 at the top, otherwise
		// the more-apps page height, with label and arrow updated to match. The non-zero branch
		// acts only while the more text is visible.
		if (y == 0) {
			this.mMore_Text.setText("更多应用");
			this.mMore_Icon.setImageResource(R.drawable.arrow_up);
			this.mMainScrollView.scrollTo(0, 0);
		} else {
			if (this.mMore_Text.getVisibility() == View.VISIBLE) {
				this.mMore_Text.setText("收起");
				this.mMore_Icon.setImageResource(R.drawable.arrow_down);
				this.mMainScrollView.scrollTo(0, this.mMoreAppsPage.getHeight());
			}
		}
	}

	@Override
	public void onZJFailure(final String url, final Throwable throwable,
			final String response) {
		// Transport failures on the balance query show nothing; only the version check reports a
		// network error. The balance URL is matched by suffix, the version check exactly.
		if (url.endsWith("easyRecharge/queryPhoneBalance")) {
		} else if (url.equals("client/khdxbbjc")) {
			this.sendMessage(mHandler_show_msg, "网络连接异常，请稍后重试！");
		}

	}

	@Override
	public void onZJFailure(final String url, final String code,
			final String response) {
		// Business failures from either request show the server's response text.
		if (url.endsWith("easyRecharge/queryPhoneBalance") || url.equals("client/khdxbbjc")) {
			this.sendMessage(mHandler_show_msg, response);
		}
	}

	@Override
	public void onZJSuccess(final String url, final String code,
			final JSONArray data,
			final Map<String, List<String>> headers, final int total) {
		// Replies are forwarded under handler codes so that dealHandler updates the views.
		if (url.endsWith("easyRecharge/queryPhoneBalance")) {
			this.sendMessage(mHandler_deal_data, data);
		} else if (url.equals("client/khdxbbjc")) {
			this.sendMessage(mHandler_dealUpdate, data);
		}
	}

	private void doCheckUpdate() {
		HttpNetMoudle v_net = this.mAppliaciton.getMoudle(HttpNetMoudle.class);
		try {
			JSONObject v_json = new JSONObject();

			// Fixed client identity and version fields make up the version-check request.
			v_json.put("clientId", "1086");
			v_json.put("version", "2.0");
			v_json.put("recommendType", "1");
			v_json.put("recommender", "1");

			v_net.asynPostTrans("client/khdxbbjc", v_json.toString(), null, this);
		} catch (Exception e) {
			e.printStackTrace();
			ZJLogger.getInstance().error(
					"发送版本检测报文异常：" + e.getMessage());
		}

		// The waiting dialog is created after the request is handed off; dealUpdate dismisses it
		// when the reply is processed.
		dismissNetDialog();
		this.mNetDialog = DialogHelper.createNetHintDialog(this, false,
				"正在检测，请稍后。。。");
	}

	private void dealUpdate(final JSONArray data) {
		dismissNetDialog();
		// An empty or missing reply array means no newer version; otherwise only the first entry
		// is used.
		if (null != data && data.length() != 0) {
			this.dealUpdate(data.optJSONObject(0));
		} else {
			DialogHelper.showHintDialog(this, "提示",
					"当前版本已是最新版本！", null);
		}
	}

	private void dealUpdate(final JSONObject obj) {
		String vserion = obj.optString("version");

		int isMustRenew = obj.optInt("isMustRenew");

		this.mVersionUrl = obj.optString("versionUrl");

		String description = obj.optString("description");

		// Only isMustRenew 0, which is also what optInt gives for a missing field, makes the
		// update optional; any other value forces it. The button labels are passed in swapped
		// order between the two cases, and onClick mirrors that swap.
		if (isMustRenew == 0) {
			this.mIsMustRenew = false;
			DialogHelper.createHintDialog(this, "版本更新",
					"检测到新版：v" + vserion + "\n"
							+ "版本说明：" + "\n"
							+ description, "下次更新",
					"更新", this, this).show();
		} else {
			this.mIsMustRenew = true;
			DialogHelper.createHintDialog(this, "版本更新",
					"检测到新版：v" + vserion + "\n"
							+ "版本说明：" + "\n"
							+ description, "更新",
					"退出", this, this).show();
		}
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		// Handles only the update dialog. When forced, the positive button opens setting_updateAPP
		// with the download URL and the negative one shuts the app down. When optional, the
		// positive button does nothing and the negative one opens the update screen, matching the
		// label order set in dealUpdate.
		dialog.dismiss();

		GlobalDataHelper.getInstance().put(
				"g_user_input_time",
				System.currentTimeMillis());
		if (this.mIsMustRenew) {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				Bundle v_buBundle = new Bundle();
				v_buBundle.putString("appurl", this.mVersionUrl);

				this.sendMessage(SystemHandler.SYS_INTENT,
						new ActivityIntentInfo(this,
								"setting_updateAPP", null, v_buBundle,
								""));
			} else if (which == DialogInterface.BUTTON_NEGATIVE) {
				this.mAppliaciton.shutdown();
			}
		} else {
			if (which == DialogInterface.BUTTON_POSITIVE) {

			} else if (which == DialogInterface.BUTTON_NEGATIVE) {
				Bundle v_buBundle = new Bundle();
				v_buBundle.putString("appurl", this.mVersionUrl);

				this.sendMessage(SystemHandler.SYS_INTENT,
						new ActivityIntentInfo(this,
								"setting_updateAPP", null, v_buBundle,
								""));
			}
		}
	}

	/**
	 * Syncs a fixed set of keys between GlobalDataHelper and the DB: keys present in memory are
	 * written out, absent ones are restored from the DB. It runs once per instance through the
	 * mCount guard in onResume.
	 */
	private void saveData() {
		DBMoudle v_db = this.mAppliaciton.getMoudle(DBMoudle.class);

		this.saveString(v_db, "g_refresh",
				GlobalDataHelper.getInstance().getString("g_refresh"));

		this.saveString(v_db, "g_merchant_id",
				GlobalDataHelper.getInstance().getString(
						"g_merchant_id"));
		this.saveString(v_db, "g_charge_type",
				GlobalDataHelper.getInstance().getString(
						"g_charge_type"));

		this.saveString(v_db, "g_thresholdList",
				GlobalDataHelper.getInstance().getString(
						"g_thresholdList"));

		this.saveString(v_db, "g_amountList",
				GlobalDataHelper.getInstance().getString(
						"g_amountList"));

		this.saveString(v_db, "g_activeAmountList",
				GlobalDataHelper.getInstance().getString(
						"g_activeAmountList"));

		this.saveString(v_db, "g_help_phone",
				GlobalDataHelper.getInstance().getString(
						"g_help_phone"));

		this.saveString(v_db, "g_login_phone",
				GlobalDataHelper.getInstance().getString(
						"g_login_phone"));
		this.saveString(v_db, "g_login_pass",
				GlobalDataHelper.getInstance().getString(
						"g_login_pass"));
		this.saveString(v_db, "g_login_account",
				GlobalDataHelper.getInstance().getString(
						"g_login_account"));

		this.saveString(v_db, "g_shareClientInfo",
				GlobalDataHelper.getInstance().getString(
						"g_shareClientInfo"));

		this.saveString(v_db, "g_shareClientInfo2",
				GlobalDataHelper.getInstance().getString(
						"g_shareClientInfo2"));

		this.saveJSONArray(v_db, "g_activities",
				(JSONArray) GlobalDataHelper.getInstance().get(
						"g_activities"));

		this.saveJSONArray(v_db, "g_bindBankCards",
				(JSONArray) GlobalDataHelper.getInstance().get(
						"g_bindBankCards"));

		this.saveJSONArray(v_db, "g_supportBankList",
				(JSONArray) GlobalDataHelper.getInstance().get(
						"g_supportBankList"));

	}

	private void saveJSONArray(final DBMoudle db, final String key,
			final JSONArray array) {
		// Present in memory: the array is written as its JSON text, but a null array is skipped.
		// Absent: the first stored row for the key is parsed back into a JSONArray; DB or parse
		// errors are only printed.
		if (GlobalDataHelper.getInstance().containKey(key)) {
			if (null != array) {
				try {
					db.insertOrUpdateById(new KVEntity(key, array.toString()),
							key);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			try {
				List<KVEntity> v_list = db.query(KVEntity.class, key);
				if (v_list != null && v_list.size() >= 1) {
					GlobalDataHelper.getInstance().put(
							key,
							new JSONArray(v_list.get(0)
									.getValue()));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void saveString(final DBMoudle db, final String key,
			final String value) {
		// Present in memory: the value is written through insertOrUpdateById keyed on the name.
		// Absent: the first stored row's value is put back into memory; DB errors are only
		// printed.
		if (GlobalDataHelper.getInstance().containKey(key)) {
			try {
				db.insertOrUpdateById(new KVEntity(key, value), key);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				List<KVEntity> v_list = db.query(KVEntity.class, key);
				if (v_list != null && v_list.size() >= 1) {
					GlobalDataHelper.getInstance().put(
							key,
							v_list.get(0).getValue());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
