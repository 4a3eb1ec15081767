/*
 * Application-wide Handler that splits messages by what. Values below GLOBAL_HANDLER_END get
 * app-level handling: manifest reading, shutdown and page jumps. Values at or above it go to
 * whichever BaseActivity last set itself as current. The static name-to-class map is filled from
 * the manifest on SYS_READ_MANIFEST. dealIntent and ZJApplication.back2Activity both look pages up
 * in it.
 */
package com.meldarix.zjcore;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Message;

import com.meldarix.zjcore.util.CommHelper;
import com.meldarix.zjcore.util.IntentHelper;
import com.meldarix.zjcore.util.ZJLogger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 系统handler，所有的handler都从此继承
 */
public abstract class SystemHandler extends Handler {
	/**
	 * 读取manifest文件，填充mActivityList
	 */
	public static final int SYS_READ_MANIFEST = 1;
	/**
	 * 关闭整个应用程序
	 */
	public static final int SYS_SHUT_DOWN = 2;
	public static final int SYS_INTENT = 3;
	/**
	 * session超时
	 */
    public static final int	SYS_SESSION_TIME_OUT = 4;
    /**
     * 其他用户登录
     */
    public static final int SYS_OTHER_LOGIN = 5;
	
	/**
	 * The split point between global and page ids; a page's own message ids must be at least this
	 * value.
	 */
	public static final int GLOBAL_HANDLER_END = 15794175;

	protected ZJApplication mAppliation;
	private BaseActivity mCurrentActivity;
	/**
	 * Static, so every handler instance shares it; a later activity with the same label replaces
	 * the earlier entry.
	 */
	private final static Map<String, Class<?>> mActivityList = new HashMap<String, Class<?>>();

	public Map<String, Class<?>> getActivityList() {
		return mActivityList;
	}

	public SystemHandler(ZJApplication appliaction) {
		this.mAppliation = appliaction;
	}

	public void setBaseActivity(BaseActivity activity) {
		this.mCurrentActivity = activity;
	}
	
	public BaseActivity getCurrentBaseActivity() {
		return this.mCurrentActivity;
	}

	@Override
	public void handleMessage(Message msg) {
		// Example: what 3 goes to doGlobalHandler and dealIntent, while what 15794175 goes to the
		// current page.
		if (msg.what < GLOBAL_HANDLER_END) {
			doGlobalHandler(msg);
		} else {
			doActivityHandeler(msg);
		}

	}

	public void doGlobalHandler(Message msg) {
		switch (msg.what) {
		case SYS_READ_MANIFEST:
			readManifest(msg);
			break;
		case SYS_SHUT_DOWN:
			mAppliation.shutdown();
			break;
		case SYS_INTENT:
			dealIntent(msg);
			break;
		}
	}
	
	/**
	 * 处理页面跳转消息
	 * 
	 * @param msg
	 */
	private void dealIntent(Message msg) {
		try {
			ActivityIntentInfo intentInfo = (ActivityIntentInfo) msg.obj;
			// A class found by name in the manifest map wins over the info's own class. A null or
			// wrong-typed obj throws here, and the catch only logs it.
			Class<?> toClass = mActivityList.get(intentInfo.getToName());
			if (toClass == null) {
				toClass = intentInfo.getToClass();
			}

			if (intentInfo.getToBundle() != null) {
				IntentHelper.startIntent(intentInfo.getFromContext(), toClass,
						intentInfo.getToBundle());
			} else {
				IntentHelper.startIntent(intentInfo.getFromContext(), toClass);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ZJLogger.getInstance().error("页面跳转异常,"+e.getMessage());
		}
	}

	/**
	 * 读取manifest文件
	 */
	private void readManifest(Message msg) {
		// The filter is used as an intent category, so only activities declaring ACTION_MAIN with
		// that category are found; by default it is the package name, and a non-null obj replaces
		// it.
		String v_activityFilter = mAppliation.getPackageName();
		if(msg.obj!=null){
			v_activityFilter=msg.obj.toString();
		}
		
		PackageManager pm = mAppliation.getPackageManager();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(v_activityFilter);
		List<ResolveInfo> list = pm.queryIntentActivities(mainIntent, 0);
		
		ZJLogger.getInstance().info("读取manifest文件，"+list.size()+",v_activityFilter="+v_activityFilter);
		
		for (ResolveInfo info : list) {
			// loadLabel falls back to the application's label, so only an activity's own label is
			// read.
			String v_name = info.activityInfo.labelRes == 0 && info.activityInfo.nonLocalizedLabel == null ? null
					: info.loadLabel(pm).toString();
			// Without a label of its own, the activity is keyed by its class name.
			if (CommHelper.checkNull(v_name)) {
				v_name = info.activityInfo.name;
			}
			try {
				// Class.forName loads each listed activity; a name that doesn't load is logged and
				// skipped.
				mActivityList.put(v_name,
						Class.forName(info.activityInfo.name));
			} catch (ClassNotFoundException e) {
				ZJLogger.getInstance().error("Activity="+info.activityInfo.name+"未找到!");
				e.printStackTrace();
			}			
		}
	}
	
	public void doActivityHandeler(Message msg) {
		// With no current page yet, page messages are dropped.
		if (mCurrentActivity != null) {
			mCurrentActivity.dealHandler(msg);
		}
	}

}
