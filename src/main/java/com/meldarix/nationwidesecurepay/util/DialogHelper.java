/*
 * Static helpers that build and show the app's dialogs and toasts. Methods taking a BaseActivity
 * first dismiss that page's mNetDialog, so a hint or toast replaces any loading dialog.
 * showHintDialog then stores its own shown dialog back into mNetDialog, so the page's next
 * dismissal closes it in turn. The two loading-dialog builders show their dialog, then swap in a
 * custom layout, and return it for the caller to dismiss. The network-setting and shut-down
 * dialogs both end in ZJApplication.shutdown(), which finishes the live pages and kills the
 * process.
 */
package com.meldarix.nationwidesecurepay.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.provider.Settings;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.meldarix.zjcore.BaseActivity;
import com.meldarix.zjcore.ZJApplication;
import com.meldarix.zjcore.util.CommHelper;
import com.torterio.easyrecharge.pe.R;

public class DialogHelper {

	/**
	 * 显示消息提示框
	 * 
	 * @param msg
	 */

	public static void showMsg(BaseActivity act, Object msg) {
		// The page's current dialog is closed even when nothing is shown afterwards; a null or
		// non-String msg stops here.
		act.dismissNetDialog();
		if (msg != null && msg instanceof String) {
			DialogHelper.showHintDialog(act, "提示", msg + "", null);
		}
	}

	/**
	 * 创建网络连接dailog
	 * 
	 * @param cancel
	 *            dialog可取消标志
	 */
	public static ProgressDialog createNetConectingDialog(Context context, boolean cancel) {
		ProgressDialog v_dialog = null;
		// The dialog uses the Theme_dialog style and is left unshown until its view is ready.
		v_dialog = new ProgressDialog(context, R.style.Theme_dialog);
		View dilog_view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_netconnect, null);
		ImageView v_progress = (ImageView) dilog_view.findViewById(R.id.diloag_progess);
		v_progress.startAnimation(AnimationUtils.loadAnimation(context, R.anim.progressnet_rotae));
		// show() must come before setContentView, because a ProgressDialog builds its own layout
		// on first show and would replace a view set earlier.
		v_dialog.show();
		v_dialog.setContentView(dilog_view);
		v_dialog.setCancelable(cancel);
		return v_dialog;
	}

	public static ProgressDialog createNetHintDialog(BaseActivity context, boolean cancel, String tp) {
		// Turns a full-width ellipsis into six dots, e.g. "加载中。。。" becomes "加载中......".
		if (tp.indexOf("。。。") > 0)
			tp = tp.replaceAll("。。。", "......");
		String s = tp;
		// Only the first 稍后 is rewritten to 稍候; with no match, s keeps tp as it is.
		if (tp.indexOf("稍后") > 0) {
			s = tp.replaceFirst("稍后", "稍候");
		}
		ProgressDialog v_dialog = null;
		v_dialog = new ProgressDialog(context, R.style.CustomProgressDialog);
		v_dialog.show();
		v_dialog.setContentView(R.layout.dialog_net_hint);
		// Gravity is set on the live attributes object; the width change below is applied to the
		// window by setAttributes.
		v_dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		ImageView v_progress = (ImageView) v_dialog.findViewById(R.id.dialog_net_hint_img);
		TextView v_tp = (TextView) v_dialog.findViewById(R.id.dialog_net_hint_text);

		// The image's background in dialog_net_hint must be an AnimationDrawable, or this cast
		// throws ClassCastException.
		AnimationDrawable _animaition = (AnimationDrawable) v_progress.getBackground();
		_animaition.start(); // 帧动画需要手动开启
		v_tp.setText(s);
		v_dialog.setCancelable(cancel);
		WindowManager windowManager = context.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = v_dialog.getWindow().getAttributes();
		// Sets the dialog to the default display's full pixel width, so the hint spans the screen.
		lp.width = display.getWidth(); //设置宽度
		v_dialog.getWindow().setAttributes(lp);
		return v_dialog;
	}
	
	/**
	 * Unlike showHintDialog, this neither closes the page's dialog nor records the new one; the
	 * caller's listener alone handles 确定, and cancle decides whether back or outside taps close
	 * it.
	 */
	public static void showHintDialogWithListener(Context context, String title, String mes, DialogInterface.OnClickListener listener, boolean cancle) {
		AlertDialog.Builder v_builder = new AlertDialog.Builder(context);
		v_builder.create();
		// A title that CommHelper.checkNull rejects falls back to 提示; a rejected message leaves
		// the dialog without body text.
		if (!CommHelper.checkNull(title)) {
			v_builder.setTitle(title);
		} else {
			v_builder.setTitle("提示");
		}

		if (!CommHelper.checkNull(mes)) {
			v_builder.setMessage(mes);
		}
		v_builder.setCancelable(cancle);
		v_builder.setPositiveButton("确定", listener);
		v_builder.show();
	}
	
	/**
	 * 显示消息提示框，点击确认后让指定组件获得焦点
	 */
	public static Dialog showHintDialog(final BaseActivity context, String title, String mes, final View view) {
		// Closing the page's loading dialog first keeps two dialogs from stacking.
		context.dismissNetDialog();
		AlertDialog.Builder v_builder = new AlertDialog.Builder(context);
		final AlertDialog v_dialog = v_builder.create();
		if (!CommHelper.checkNull(title)) {
			v_builder.setTitle(title);
		} else {
			v_builder.setTitle("提示");
		}

		if (!CommHelper.checkNull(mes)) {
			v_builder.setMessage(mes);
		}	
		v_builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialoginterface, int i) {
				v_dialog.dismiss();
				// After 确认, focus moves to the given view when one was passed, e.g. the input
				// field the message is about.
				if (view != null) {
					view.requestFocus();
				}
			}
		});
		AlertDialog v_shown = v_builder.show();
		// Recording the shown dialog as mNetDialog lets the page's dismissNetDialog, and finish,
		// close it later.
		context.mNetDialog = v_shown;
		return v_shown;
	}

	
	/**
	 * 显示用户提示dialog例如 【请您选择充值金额】
	 */
	public static AlertDialog createHintDialog(final Context context, String title, String mes, String postionButton, String negativeButton,
			DialogInterface.OnClickListener positivelistener, DialogInterface.OnClickListener negativeListener) {
		// Returns the dialog without showing it, so the caller must call show(). It cannot be
		// cancelled by back or outside taps, so one of the two buttons must close it; the title
		// falls back to 消息提示.
		AlertDialog.Builder v_builder = new AlertDialog.Builder(context);
		if (!CommHelper.checkNull(title)) {
			v_builder.setTitle(title);
		} else {
			v_builder.setTitle("消息提示");
		}

		if (!CommHelper.checkNull(mes)) {
			v_builder.setMessage(mes);
		}
		v_builder.setCancelable(false);
		v_builder.setPositiveButton(postionButton, positivelistener);
		v_builder.setNegativeButton(negativeButton, negativeListener);
		return v_builder.create();
	}

	public static void showNetSettingDialog(final Activity context) {

		AlertDialog.Builder b = new AlertDialog.Builder(context).setTitle("提示").setMessage("网络不可用，是否进行设置?");
		b.setPositiveButton("设置", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Above GINGERBREAD_MR1 the general settings screen opens, otherwise the wireless
				// settings; request code 0 lets the calling activity see the return in
				// onActivityResult.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
					context.startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
				} else
					context.startActivityForResult(new Intent(Settings.ACTION_WIRELESS_SETTINGS), 0);
			}
		}).setNegativeButton("退出", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				// 退出 ends the whole app through shutdown(), not just this page.
				ZJApplication.getInstance().shutdown();
			}
		}).show();
	}

	public static void showShutDownDialog(final Activity context, String title, String msg) {
		// The only button is 退出, so pressing it always ends the app.
		AlertDialog.Builder v_dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setNegativeButton("退出", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				ZJApplication.getInstance().shutdown();
			}
		});
		v_dialog.show();
	}

	public static void showToast(BaseActivity context, Object msg, int Rimg) {
		context.dismissNetDialog();
		// 1 正确 2错误 3other
		int v_tp = 0;
		View v_view = context.getLayoutInflater().inflate(R.layout.hint_text, null);
		ImageView mHintImg = (ImageView) v_view.findViewById(R.id.hint_text_img);
		TextView mHintText = (TextView) v_view.findViewById(R.id.hint_text_hint);
		// Rimg picks the icon: 1 ok, 2 fail, 3 hint; any other value leaves v_tp at 0, and
		// setImageResource(0) shows no image.
		if (Rimg == 1) {
			v_tp = R.drawable.hint_ok;
		} else if (Rimg == 2) {
			v_tp = R.drawable.hint_fail;
		} else if (Rimg == 3) {
			v_tp = R.drawable.hint_hint;
		}
		mHintImg.setImageResource(v_tp);
		// Appending "" turns any object into text, so a null msg shows as the word null.
		mHintText.setText(msg + "");
		// The toast uses the inflated hint_text view instead of a plain text, centred on screen
		// for the short duration.
		Toast v_toast = new Toast(context);
		v_toast.setGravity(Gravity.CENTER, 0, 0);
		v_toast.setDuration(Toast.LENGTH_SHORT);
		v_toast.setView(v_view);
		v_toast.show();
	}
}
