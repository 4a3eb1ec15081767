/*
 * Configures the application for the core framework: cache and database names, schema version and
 * entity list, backend base URL, and the log and SQLite encryption switches. The init method sets
 * the HTTP client parameters and creates the system handler. It queues first-run key generation
 * only while the soft_init preference is false, and it always queues config reading. It then
 * listens for the close-system-dialogs broadcast, and shutdown unregisters that receiver before
 * delegating to the framework.
 */
package com.meldarix.nationwidesecurepay;

import android.content.Intent;
import android.content.IntentFilter;

import com.meldarix.nationwidesecurepay.entity.KVEntity;
import com.meldarix.nationwidesecurepay.util.HomeKeyBroadcastReceiver;
import com.meldarix.zjcore.SystemHandler;
import com.meldarix.zjcore.ZJApplication;
import com.meldarix.zjcore.db.DBMoudle;
import com.meldarix.zjcore.net.HttpNetMoudle;

import java.util.ArrayList;
import java.util.List;

public class NationwideSecurePayAppliaction extends ZJApplication {
	private NationwideSecurePaySysHandler mHandler;
	private HomeKeyBroadcastReceiver mHomeBroad;
	@Override
	public String getCachePath() {
		return "nationwidesecurepaysys1086";
	}

	@Override
	public String getDBName() {
		return "nationwidesecurepaysys1086";
	}

	@Override
	public int getDBVersion() {
		return 2;
	}

	@Override
	public List<Class<?>> getDbEntity() {
		List<Class<?>> v_list=new ArrayList<Class<?>>();
		v_list.add(KVEntity.class);
		return v_list;
	}

	@Override
	public String getRequestHeaderUrl() {
		// The backend.url system property overrides the base URL; without it, the built-in default
		// is returned.
		return System.getProperty("backend.url", "https://api.paygate.example/sesServer/");
	}

	@Override
	public SystemHandler getSysHandler() {
		return mHandler;
	}

	@Override
	public int getHttpsP12ResourceId() {
		return 0;
	}

	@Override
	public String getHttpsP12Key() {
		return null;
	}

	@Override
	public boolean isOpenLog() {
		return false;
	}

	@Override
	public void init() {
		getMoudle(HttpNetMoudle.class).setParams("android", "2.0","1086","1");
		// The handler must exist before the messages below are queued, and getSysHandler returns
		// null until this line runs.
		mHandler=new NationwideSecurePaySysHandler(this);
		boolean v_init=getMoudle(DBMoudle.class).getBooleanBySharedPreferences("soft_init", false);
		if(!v_init){
			mHandler.sendEmptyMessage(NationwideSecurePaySysHandler.INIT_DATA);
		}
		mHandler.sendEmptyMessage(NationwideSecurePaySysHandler.READ_CONFIG);
		mHomeBroad = new HomeKeyBroadcastReceiver();
		// Android sends ACTION_CLOSE_SYSTEM_DIALOGS when system dialogs are dismissed, for example
		// by the Home key, so the receiver hears those events for as long as the app runs.
		registerReceiver(mHomeBroad, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}

	@Override
	public boolean getSQLiteEncription() {
		return false;
	}

	@Override
	public String getSQLitePassWord() {
		return null;
	}
	public void shutdown(){
		// The code assigns mHandler before it registers the receiver in init, so a shutdown that
		// runs before init skips the unregister call.
		if(mHandler!=null){
			unregisterReceiver(mHomeBroad); 
		}
		super.shutdown();
	}
}
