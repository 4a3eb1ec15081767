/*
 * Screen shown after too many wrong gestures. init sets "g_isLockScreen" to "1" and reads the
 * optional "backActivity" extra. The reset button deletes the stored lock code, records the return
 * screen for login, opens phone login with "canback" set to false and closes this screen. Back
 * presses are ignored, so reset is the only way out.
 */
package com.meldarix.nationwidesecurepay.lock;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.meldarix.nationwidesecurepay.entity.KVEntity;
import com.meldarix.nationwidesecurepay.listeners.ZJOnClickListener;
import com.meldarix.nationwidesecurepay.util.NationwidesecurepayHelper;
import com.meldarix.zjcore.ActivityIntentInfo;
import com.meldarix.zjcore.BaseActivity;
import com.meldarix.zjcore.SystemHandler;
import com.meldarix.zjcore.db.DBMoudle;
import com.meldarix.zjcore.util.GlobalDataHelper;
import com.meldarix.zjcore.util.ZJLogger;
import com.torterio.easyrecharge.pe.R;

public class InputLockPinFailActivity extends BaseActivity {

	private View mReset;
	private String mBackActivityName;
	@Override
	public void loadView() {
		setContentView(R.layout.activity_inputlock_fail);
	}

	@Override
	public void findViewsById() {
		mReset=findViewById(R.id.intputlock_fail_reset);
	}

	@Override
	public void setListeners() {
		mReset.setOnClickListener(new ZJOnClickListener() {
			
			@Override
			public void onZJClick(View v) {
				// 删掉原来的锁码
						try {
							// A failed delete is only logged; the user is still sent to login.
							mAppliaciton.getMoudle(DBMoudle.class).deleteById(
									KVEntity.class,
									NationwidesecurepayHelper.getLockPinKey());
						} catch (Exception e) {
							ZJLogger.getInstance().error(
									"删除锁码异常:" + e.getMessage());
							e.printStackTrace();
						}
						 
						Bundle v_bundle = new Bundle();
						v_bundle.putBoolean("canback", false);

						// Written to global data only when the extra was present; otherwise the
						// earlier value is left untouched.
						if(mBackActivityName != null){
							GlobalDataHelper.getInstance().put(
									"g_beforLogin_activity",
									mBackActivityName);
						}
						
						sendMessage(
								SystemHandler.SYS_INTENT,
								new ActivityIntentInfo(InputLockPinFailActivity.this,
										"login_input_phone", null,
										v_bundle, ""));
						finish();
			}
		});
	}

	@Override
	public void init() {
		
		GlobalDataHelper.getInstance()
		.put("g_isLockScreen",
				"1");
		
		try {
			// getExtras() is null when the intent carries no extras; the exception is caught and
			// the name stays null.
			mBackActivityName=getIntent().getExtras().getString("backActivity");  
		} catch (Exception e) {
			e.printStackTrace();
			mBackActivityName=null;
		}
	}

	@Override
	public void dealHandler(Message message) {

	}

	@Override
	public void onBackPressed() {
		return;

	}

}
