/*
 * Base for the app's pages. onCreate hides the title bar, locks portrait, registers the page in
 * the application's live-page map, then runs the four abstract setup steps in the order loadView,
 * findViewsById, setListeners, init. On resume or restart the page makes itself the system
 * handler's current activity, so handler messages at or above GLOBAL_HANDLER_END reach its
 * dealHandler. mNetDialog holds the page's current loading or hint dialog, which dismissNetDialog
 * and finish close.
 */
package com.meldarix.zjcore;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.view.Window;

import com.meldarix.zjcore.util.ZJLogger;

public abstract class BaseActivity extends Activity{
	
	protected ZJApplication mAppliaciton;
	protected SystemHandler mSysHandler;
	protected ZJLogger mLogger=null;
	public Dialog mNetDialog;
	/** This page's key in the application's activity list. */
	private String mKey;

	public Dialog getNetDialog() {
		return mNetDialog;
	}
	/**
	 * 加载布局文件.
	 */
	public abstract void loadView();
	
	/**
	 * 通过ID获取页面组件.
	 */
	public abstract void findViewsById();
	
	/**
	 * 设置组件事件监听.
	 */
	public abstract void setListeners();
	
	/**
	 * 初始化数据.
	 */
	public abstract void init();
	
	/**
	 * 处理页面消息
	 * @param msg
	 */
	public abstract void dealHandler(Message msg);
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before any content is set, which is why it precedes
		// loadView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		mAppliaciton=(ZJApplication)getApplication();
		// Registered by simple class name. While a live page of the same class holds that key, a
		// second instance gets a key of its own, so each open page keeps its entry.
		mKey = this.getClass().getSimpleName();
		// A key that is taken but whose page is already destroyed is reused, so the old entry is
		// overwritten; isDestroyed needs API 17.
		BaseActivity v_same = mAppliaciton.getBaseActivity(mKey);
		if (v_same != null && !v_same.isDestroyed()) {
			// Example: a second open LoginActivity registers as "LoginActivity@" plus its identity
			// hash.
			mKey += "@" + System.identityHashCode(this);
		}
		mAppliaciton.addBaseActivity(mKey,this);
		mLogger=ZJLogger.getInstance();
		mSysHandler=mAppliaciton.getSysHandler();
		loadView();
		findViewsById();
		setListeners();
		init();
	}
	
	protected void onRestart() {
		super.onRestart();
		mSysHandler.setBaseActivity(this);	
	}
	protected void onResume() {
		super.onResume();
		mSysHandler.setBaseActivity(this);
	}
	
	protected void onStart() {
		super.onStart();
	}
	@Override
	public void onBackPressed() {
		// When this is the only registered page, back asks for confirmation and 确定 shuts down the
		// app; otherwise the page unregisters and the default back handling finishes it.
		if(mAppliaciton.getBaseActivitySize()==1){
			AlertDialog.Builder v_builder=new AlertDialog.Builder(this);
				v_builder.setTitle("退出系统");
				v_builder.setMessage("您确定要退出系统吗？");
				v_builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						mAppliaciton.shutdown();
					}
				});
				v_builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				v_builder.create().show();
		}else{
			mAppliaciton.removeBaseActivity(mKey);
			super.onBackPressed();
		}
		
	}
	
	@Override
	public void finish() {
		mAppliaciton.removeBaseActivity(mKey);
		dismissNetDialog();
		super.finish();
	}
	
	/**
	 * 通过消息ID发送消息到当前的activity
	 * @param wat
	 */
	public void sendMessage(int wat,Object obj){
		// Ids below GLOBAL_HANDLER_END get app-level handling; higher ids go to the current page's
		// dealHandler, not necessarily this one.
		Message v_message=new Message();
		v_message.what=wat;
		v_message.obj=obj;
		mSysHandler.sendMessage(v_message);
	}
	
	protected void finishAcitivity(){
		// Skips removal from the live-page map, because shutdown calls this while iterating that
		// map's keys, where a removal would break the iteration.
		dismissNetDialog();
		super.finish();
	}
	
	public void dismissNetDialog() {
		if(mNetDialog!=null){
			mNetDialog.dismiss();
		}
	}
}
