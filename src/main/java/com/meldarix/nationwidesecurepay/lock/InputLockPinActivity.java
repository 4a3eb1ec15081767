/*
 * Gesture lock screen that checks a drawn pattern against the stored lock code. init decrypts the
 * saved code, reads the optional "backActivity" extra and sets "g_isLockScreen" to "1", and
 * onPatternDetected turns the drawn cells into a digit string and compares the two. A match sends
 * the hide-login and lock-check messages, sets the flag back to "0" and closes the screen, while
 * four wrong patterns open the "inputlock_fail" screen. The reset button deletes the saved code
 * and sends the user to phone login.
 */
package com.meldarix.nationwidesecurepay.lock;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.meldarix.nationwidesecurepay.NationwideSecurePaySysHandler;
import com.meldarix.nationwidesecurepay.entity.KVEntity;
import com.meldarix.nationwidesecurepay.listeners.ZJOnClickListener;
import com.meldarix.nationwidesecurepay.util.DialogHelper;
import com.meldarix.nationwidesecurepay.util.NationwidesecurepayHelper;
import com.meldarix.nationwidesecurepay.view.lock.LockPatternView;
import com.meldarix.zjcore.ActivityIntentInfo;
import com.meldarix.zjcore.BaseActivity;
import com.meldarix.zjcore.SystemHandler;
import com.meldarix.zjcore.db.DBMoudle;
import com.meldarix.zjcore.util.GlobalDataHelper;
import com.meldarix.zjcore.util.ZJLogger;
import com.torterio.easyrecharge.pe.R;

import java.util.List;

public class InputLockPinActivity extends BaseActivity implements LockPatternView.OnPatternListener {

	private LockPatternView mLockView;
	/**
	 * Attempts left; set to 4 in init and lowered once for each wrong pattern that is long enough.
	 */
	private int mNum = 4;
	private View mRemainLine;
	private TextView mRemainNum;
	private View mRestLock;
	
	/**
	 * Taken from the "backActivity" extra and null when absent; it is passed on to the login or
	 * fail screen.
	 */
	private String mBackActivityName;
	/**
	 * Decrypted stored pattern string, or null when reading or decoding fails; a null value
	 * matches no pattern, so every attempt then counts as wrong.
	 */
	private String mPassRes;

	@Override
	public void loadView() {
		setContentView(R.layout.activity_inputlock);
	}

	@Override
	public void findViewsById() {
		mLockView = (LockPatternView) findViewById(R.id.inputlock_lock);
		mRemainLine = findViewById(R.id.inputlock_num_line);
		mRemainNum = (TextView) findViewById(R.id.inputlock_num);
		mRestLock = findViewById(R.id.inputlock_rest);
	}

	@Override
	public void setListeners() {
		mLockView.setOnPatternListener(this);
		// Reset path: forgetting the gesture drops the stored code and requires phone login again.
		mRestLock.setOnClickListener(new ZJOnClickListener() {

			@Override
			public void onZJClick(View v) {
				// 删掉原来的锁码
				try {
					// A failed delete is only logged, so the move to login still happens.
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

				// Stored under "g_beforLogin_activity" only when the extra was present; otherwise
				// any earlier global value stays as it is.
				if (mBackActivityName != null) {
					GlobalDataHelper.getInstance().put(
							"g_beforLogin_activity",
							mBackActivityName);
				}
				
				sendMessage(
						SystemHandler.SYS_INTENT,
						new ActivityIntentInfo(InputLockPinActivity.this,
								"login_input_phone", null,
								v_bundle, ""));
				// Finishing after the intent is sent takes the lock screen off the back stack.
				finish();
			}
		});

	}

	@Override
	public void init() {

		mLockView.setDisplayMode(LockPatternView.DisplayMode.Correct);
		mLockView.setTactileFeedbackEnabled(true);
	
		// Attempts start again at 4 each time init runs.
		mNum = 4;
		// 读取之前保存过的锁码
		try {
			// If no code is stored, get(0) or the decode throws, and the catch leaves mPassRes
			// null.
			KVEntity l_kventity = mAppliaciton
					.getMoudle(DBMoudle.class)
					.query(KVEntity.class,
							NationwidesecurepayHelper.getLockPinKey()).get(
							0);
			mPassRes = NationwidesecurepayHelper.use3desDecode(l_kventity
					.getValue());
		} catch (Exception e) {
			e.printStackTrace();
			mPassRes=null;
		}
		
		try {
			 // getExtras() returns null when the intent has no extras; the exception is caught and
			 // the name stays null.
			 mBackActivityName=getIntent().getExtras().getString("backActivity");  
		} catch (Exception e) {
			e.printStackTrace();
			mBackActivityName=null;
		}
		
		// The remaining-attempts line stays hidden until the first wrong pattern.
		mRemainLine.setVisibility(View.INVISIBLE);
		
		// Marks the lock as active in global data; only a correct pattern sets it back to "0".
		GlobalDataHelper.getInstance().put("g_isLockScreen", "1");
	}

	@Override
	public void dealHandler(Message message) {

	}

	/**
	 * Maps a cell to its index in a three-column grid: row 1, column 2 gives 1*3+2 = 5, so the
	 * indexes run from 0 to 8.
	 */
	private int cell2String(LockPatternView.Cell cell) {
		return cell.getRow() * 3 + cell.getColumn();
	}

	@Override
	public void onPatternStart() {

	}

	@Override
	public void onPatternCleared() {

	}

	@Override
	public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

	}

	@Override
	public void onPatternDetected(List<LockPatternView.Cell> pattern) {

		// Every finished pattern counts as input, even one that is then rejected.
		GlobalDataHelper.getInstance().put("g_user_input_time",
				System.currentTimeMillis());
		
		// 先判断长度
		if (pattern != null && pattern.size() >= 4) {

			// Joins one digit per cell in drawing order; for example, cells
			// (0,0),(0,1),(1,1),(2,2) give "0148".
			String v_pass = "";
			for (LockPatternView.Cell paCell : pattern) {
				v_pass += cell2String(paCell);
			}
			// 密码正确
			if (v_pass.equals(mPassRes)) {
				
				// On success the order is: hide login, refresh the input time, request the lock
				// check, then clear the flag and close.
				sendMessage(NationwideSecurePaySysHandler.doHideLogin, null);
				
				GlobalDataHelper.getInstance().put(
						"g_user_input_time",
						System.currentTimeMillis());
				
				sendMessage(NationwideSecurePaySysHandler.CHECK_LOCK_SCREEN, null);
				
				GlobalDataHelper.getInstance().put("g_isLockScreen", "0");
				finish();
				
			}
			// 密码错误
			else {

				mRemainLine.setVisibility(View.VISIBLE);
				// Starting from 4, wrong patterns show 3, 2 and 1, and the fourth wrong one
				// reaches 0 and leaves for the fail screen.
				mNum--;
				if (mNum > 0) {
					mRemainNum.setText(""+mNum);
					mLockView.clearPattern();
				} else {
				
					// Passes the return screen name on, so the fail screen can still hand it to
					// login after a reset.
					Bundle v_bundle = new Bundle();
					if (mBackActivityName != null) {
						v_bundle.putString("backActivity", mBackActivityName);
					}
					
					sendMessage(
							SystemHandler.SYS_INTENT,
							new ActivityIntentInfo(this,
									"inputlock_fail", null, v_bundle,
									""));
					
					
					finish();
				}
			}

		} else {
			// Patterns shorter than four cells only show a toast and clear the view; they do not
			// use up an attempt.
			DialogHelper.showToast(this, "手势密码长度不能小于4！",
					3);
			mLockView.clearPattern();
		}

	}

	@Override
	public void onBackPressed() {
		return;
	}

}
