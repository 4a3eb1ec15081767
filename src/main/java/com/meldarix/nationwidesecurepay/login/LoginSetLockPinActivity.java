/*
 * Records a new lock pattern in two passes. The first drawing turns each cell into an index from 0
 * to 8, joins the indexes into mPass and lights the matching dots. The second drawing is built the
 * same way and compared with mPass. On a match the encoded pattern is saved to the database,
 * global flags are updated and the screen returns to a saved activity or finishes. On a mismatch
 * everything resets to the first pass, and patterns shorter than four cells are rejected in both
 * passes.
 */
package com.meldarix.nationwidesecurepay.login;

import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldarix.nationwidesecurepay.NationwideBaseActivity;
import com.meldarix.nationwidesecurepay.entity.KVEntity;
import com.meldarix.nationwidesecurepay.util.DialogHelper;
import com.meldarix.nationwidesecurepay.util.NationwidesecurepayHelper;
import com.meldarix.nationwidesecurepay.view.lock.LockPatternView;
import com.meldarix.nationwidesecurepay.view.lock.LockPatternView.Cell;
import com.meldarix.nationwidesecurepay.view.lock.LockPatternView.DisplayMode;
import com.meldarix.nationwidesecurepay.view.lock.LockPatternView.OnPatternListener;
import com.meldarix.zjcore.db.DBMoudle;
import com.meldarix.zjcore.util.CommHelper;
import com.meldarix.zjcore.util.GlobalDataHelper;
import com.meldarix.zjcore.util.ZJLogger;
import com.torterio.easyrecharge.pe.R;

import java.util.List;

/**
 * 设置手势密码界面。
 */
public class LoginSetLockPinActivity extends NationwideBaseActivity implements
		OnPatternListener {
	private TextView mNote;
	/**
	 * Nine indicator dots, one for each grid index from 0 to 8 in row-major order.
	 */
	private ImageView mdot0, mdot1, mdot2, mdot3, mdot4, mdot5, mdot6, mdot7,
			mdot8;
	private LockPatternView mLockView;
	/**
	 * A null or empty value means the next drawing is the first entry; otherwise the next drawing
	 * is the confirmation.
	 */
	private String mPass;// 第一次设置的手势密码

	@Override
	public void loadView() {
		setContentView(R.layout.activity_login_setlock);
	}

	@Override
	public void findViewsById() {
		mNote = (TextView) findViewById(R.id.login_setlock_note);
		mdot0 = (ImageView) findViewById(R.id.login_setlock_dot0);
		mdot1 = (ImageView) findViewById(R.id.login_setlock_dot1);
		mdot2 = (ImageView) findViewById(R.id.login_setlock_dot2);
		mdot3 = (ImageView) findViewById(R.id.login_setlock_dot3);
		mdot4 = (ImageView) findViewById(R.id.login_setlock_dot4);
		mdot5 = (ImageView) findViewById(R.id.login_setlock_dot5);
		mdot6 = (ImageView) findViewById(R.id.login_setlock_dot6);
		mdot7 = (ImageView) findViewById(R.id.login_setlock_dot7);
		mdot8 = (ImageView) findViewById(R.id.login_setlock_dot8);
		mLockView = (LockPatternView) findViewById(R.id.login_setlock_lock);
	}

	/**
	 * Maps a cell in the 3x3 grid to a single digit; for example, row 2, column 1 gives 2*3+1 = 7.
	 * Because every index is one digit, the joined string can be read back without ambiguity.
	 */
	private int cell2String(Cell pattern) {
		return pattern.getRow() * 3 + pattern.getColumn();
	}

	/**
	 * Only switches dots on, and values outside 0 to 8 are ignored. Dots are turned off only by
	 * clearDots.
	 */
	private void updateDots(int idt) {
		switch (idt) {
		case 0:
			mdot0.setImageResource(R.drawable.dot1);
			break;
		case 1:
			mdot1.setImageResource(R.drawable.dot1);
			break;
		case 2:
			mdot2.setImageResource(R.drawable.dot1);
			break;
		case 3:
			mdot3.setImageResource(R.drawable.dot1);
			break;
		case 4:
			mdot4.setImageResource(R.drawable.dot1);
			break;
		case 5:
			mdot5.setImageResource(R.drawable.dot1);
			break;
		case 6:
			mdot6.setImageResource(R.drawable.dot1);
			break;
		case 7:
			mdot7.setImageResource(R.drawable.dot1);
			break;
		case 8:
			mdot8.setImageResource(R.drawable.dot1);
			break;
		}
	}

	/**
	 * Resets every dot to unlit; used when the confirmation does not match.
	 */
	private void clearDots() {
		mdot0.setImageResource(R.drawable.dot0);
		mdot1.setImageResource(R.drawable.dot0);
		mdot2.setImageResource(R.drawable.dot0);
		mdot3.setImageResource(R.drawable.dot0);
		mdot4.setImageResource(R.drawable.dot0);
		mdot5.setImageResource(R.drawable.dot0);
		mdot6.setImageResource(R.drawable.dot0);
		mdot7.setImageResource(R.drawable.dot0);
		mdot8.setImageResource(R.drawable.dot0);
	}

	@Override
	public void setListeners() {
		mLockView.setOnPatternListener(this);
	}

	@Override
	public void init() {
		// 当显示图案时，可以是勾画两种模式：答案或做错
		mLockView.setDisplayMode(DisplayMode.Correct);
		// 设置一个启用或禁用的触觉反馈
		mLockView.setTactileFeedbackEnabled(true);
		// Starts with no first entry recorded.
		mPass = null;
		mNote.setText("请绘制手势密码：");
	}

	@Override
	public void dealHandler(Message msg) {

	}

	@Override
	public void onPatternStart() {
	}

	@Override
	public void onPatternCleared() {
	}

	@Override
	public void onPatternCellAdded(List<Cell> pattern) {

	}

	@Override
	public void onPatternDetected(List<Cell> pattern) {
		// 记录用户操作时间
		GlobalDataHelper.getInstance().put(
				"g_user_input_time",
				System.currentTimeMillis());
		// A too-short drawing leaves mPass unchanged, so the user stays in the current pass.
		if (pattern == null || pattern.size() < 4) {
			DialogHelper.showToast(this, "手势密码长度不能小于4！", 2);
			mLockView.clearPattern();
			return;
		}
		if (CommHelper.checkNull(mPass)) {
			// For example, cells (0,0), (1,0), (2,0), (2,1) produce "0367".
			mPass = "";
			for (Cell c : pattern) {
				mPass += cell2String(c);
				updateDots(cell2String(c));
			}
			mNote.setText("请再次绘制手势密码：");
			// Only the grid is cleared; the lit dots stay as a reminder of the first pattern.
			mLockView.clearPattern();
		} else {
			String v_pass = "";
			for (Cell c : pattern) {
				v_pass += cell2String(c);
			}
			// The comparison is on the joined string, so the same cells must be drawn in the same
			// order.
			if (v_pass.equals(mPass)) {
				DialogHelper.showToast(this, "手势密码设置成功！", 1);
				try {
					// The pattern is stored encoded with use3desEncode under the lock-pin key. A
					// failed save is only logged, and the success path below still runs.
					mAppliaciton.getMoudle(DBMoudle.class).insertOrUpdateById(
							new KVEntity(NationwidesecurepayHelper
									.getLockPinKey(), NationwidesecurepayHelper
									.use3desEncode(mPass)),
							NationwidesecurepayHelper.getLockPinKey());
				} catch (Exception e) {
					e.printStackTrace();
					ZJLogger.getInstance().error("保存手势密码异常："+e.getMessage());
				}
				GlobalDataHelper.getInstance().put(
						"g_isLockScreen", "0");
				GlobalDataHelper.getInstance().put(
						"g_user_input_time",
						System.currentTimeMillis());
				// getAndRemove consumes the stored activity name, so it is used for only one
				// return; with no name stored, the screen simply finishes.
				if (!CommHelper.checkNull(GlobalDataHelper.getInstance()
						.getString(
								"g_beforLogin_activity"))) {
					mAppliaciton.back2Activity(GlobalDataHelper.getInstance()
							.getAndRemove(
									"g_beforLogin_activity")
							.toString());
				} else {
					finish();
				}
			} else {
				// A mismatch discards the first entry and the lit dots, returning to the first
				// pass.
				DialogHelper.showToast(this, "两次手势密码不一致！", 2);
				mNote.setText("请绘制手势密码：");
				mPass = null;
				clearDots();
				mLockView.clearPattern();
			}
		}
	}

	/**
	 * The empty override keeps the back key from leaving this screen.
	 */
	@Override
	public void onBackPressed() {
	}
}
