/*
 * Reacts to the close-system-dialogs broadcast when its reason is homekey or recentapps, meaning
 * the app went to the background. It reads the lock-PIN entry from the database, and sends the app
 * back to the load_main page when a customer id is stored, a PIN entry exists and the screen isn't
 * already locked. It then flags the home press and backdates the input time in GlobalDataHelper,
 * and posts CHECK_LOCK_SCREEN to the app's system handler.
 */
package com.meldarix.nationwidesecurepay.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meldarix.nationwidesecurepay.NationwideSecurePayAppliaction;
import com.meldarix.nationwidesecurepay.NationwideSecurePaySysHandler;
import com.meldarix.nationwidesecurepay.entity.KVEntity;
import com.meldarix.zjcore.db.DBMoudle;
import com.meldarix.zjcore.util.GlobalDataHelper;
import com.meldarix.zjcore.util.ZJLogger;

import java.util.ArrayList;
import java.util.List;

public class HomeKeyBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
			String reason = intent.getStringExtra("reason");
			ZJLogger.getInstance().info("homekey="+reason);
			if ("homekey".equalsIgnoreCase(reason)||"recentapps".equalsIgnoreCase(reason)) {
				// 表示按了home键,程序到了后台
				List<KVEntity> v_list=new ArrayList<KVEntity>();
				try {
					v_list = NationwideSecurePayAppliaction.getInstance().getMoudle(DBMoudle.class)
					.query(KVEntity.class, 
							NationwidesecurepayHelper.getLockPinKey());
				    // get(0) throws on an empty result; the catch then leaves an empty list, so
				    // the size check below fails.
				    com.meldarix.nationwidesecurepay.entity.KVEntity v_kv=v_list.get(0);
				} catch (Exception e) {
					v_list = new ArrayList<KVEntity>();
				}
				if (GlobalDataHelper.getInstance().containKey(
						"g_customerId")&&v_list.size()>0&&!"1".equals(GlobalDataHelper.getInstance().getString("g_isLockScreen"))) {
					NationwideSecurePayAppliaction.getInstance().back2Activity(
							"load_main");
				}
				GlobalDataHelper.getInstance().put("g_homekeydown","1");
				GlobalDataHelper.getInstance().put(
						"g_user_input_time", System.currentTimeMillis()-100000000L);
				// The message is posted after both globals are written, so the handler sees the
				// new values.
				NationwideSecurePayAppliaction.getInstance()
						.getSysHandler()
						.sendEmptyMessage(
								NationwideSecurePaySysHandler.CHECK_LOCK_SCREEN);

			}
		}
	}
}
