/*
 * Downloads an update package from the address passed in the launch extras, shows percent
 * progress, then hands the saved file to the system installer and shuts the application down. init
 * posts a start message to the shared handler, and dealHandler starts a DownAppTask that copies
 * the stream to a file under external storage and posts progress messages back through the same
 * handler. On success the task posts 100% and, a second later, an install message carrying the
 * file path. On failure it resets progress to zero and offers retry or exit.
 */
package com.meldarix.nationwidesecurepay.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meldarix.nationwidesecurepay.util.DialogHelper;
import com.meldarix.zjcore.BaseActivity;
import com.meldarix.zjcore.ZJApplication;
import com.meldarix.zjcore.util.ZJLogger;
import com.torterio.easyrecharge.pe.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateAPKActivity extends BaseActivity {

	private ProgressBar mProgressbar;
	private TextView mProgress;
	private Bundle mBundle;

	/**
	 * Message codes that dealHandler compares against msg.what; they only need to differ from each
	 * other.
	 */
	private final int mHandler_getApk = 15801326;
	private final int mHandler_update = 15801327;
	private final int mHandler_install = 15801328;

	@Override
	public void loadView() {
		setContentView(R.layout.activity_update_app);
	}

	@Override
	public void findViewsById() {
		mProgress = (TextView) findViewById(R.id.updateapp_progress);
		mProgressbar = (ProgressBar) findViewById(R.id.updateapp_progressbar);
	}

	@Override
	public void setListeners() {
	}

	@Override
	public void init() {
		setTheme(android.R.style.Theme_Translucent);// 设置界面背景为透明
		mProgressbar.setProgress(0);// 进度初始化0
		// The extras must carry the download address under "appurl"; dealHandler reads it from
		// this bundle on every start and every retry.
		mBundle = getIntent().getExtras();
		mSysHandler.sendEmptyMessage(mHandler_getApk);
	}

	@Override
	public void dealHandler(Message msg) {
		if (msg.what == mHandler_getApk) {
			// A new task is built for each start message, which lets a retry from the failure
			// dialog work, since an AsyncTask instance can execute only once.
			String url = mBundle.getString("appurl");
			DownAppTask task = new DownAppTask(this);
			task.execute(url);
		} else if (msg.what == mHandler_update) {
			mProgressbar.setProgress(msg.arg1);
			mProgress.setText(msg.arg1 + "%");
		} else if (msg.what == mHandler_install) {
			// msg.obj is the path recorded in mApkPath; the file is opened with the package MIME
			// type so the system installer handles it.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(msg.obj.toString())),
				"application/vnd.android.package-archive");
			startActivity(intent);
			mAppliaciton.shutdown();
		}
	}
	
	@Override
	public void onBackPressed() {
		DialogHelper.createHintDialog(this, "提示", "您确定要退出系统吗？", "确定", "取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				mAppliaciton.shutdown();
			}
		}, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}

	private class DownAppTask extends AsyncTask<String, ProgressBar, Integer> implements DialogInterface.OnClickListener {
		private Context mContext;
		/**
		 * Written by doInBackground on the worker thread and read by onPostExecute to build the
		 * install message.
		 */
		private String mApkPath;
		public DownAppTask(Context context) {
			mContext =  context;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Message msg = new Message();
			msg.arg1 = 0;
			msg.what = mHandler_update;
			mSysHandler.sendMessage(msg);
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// result is 1 when the whole stream was copied and the file closed, and 0 after any
			// exception.
			if (result > 0) {// 下载成功
				Message msg = new Message();
				msg.what = mHandler_update;
				msg.arg1 = 100;
				mSysHandler.sendMessage(msg);
				
				Message install = new Message();
				install.what = mHandler_install;
				install.obj = mApkPath;
				// The install message arrives one second after the 100% update has been posted.
				mSysHandler.sendMessageDelayed(install, 1000);
			}else{// 下载失败
				Message msg = new Message();
				msg.what = mHandler_update;
				msg.arg1 = 0;
				mSysHandler.sendMessage(msg);
				// The task itself is passed as both button listeners, so either choice ends in
				// onClick below.
				DialogHelper.createHintDialog(mContext, "提示", "更新失败！", "重试", "退出", this, this).show();
			}
		}
		
		@Override
		protected void onProgressUpdate(ProgressBar... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected Integer doInBackground(String... params) {

			Integer pvalue = 0;
			int downloaded = 0;
			int length;
			HttpURLConnection conn = null;
			InputStream in = null;
			FileOutputStream outfile = null;
			try {
				URL url = new URL(params[0]);
				conn = (HttpURLConnection) url.openConnection();
				// getContentLength gives -1 when the server sends no length; progress then reads 0
				// for every chunk until the final 100.
				length = conn.getContentLength();
				in = conn.getInputStream();
				mApkPath = getWriteFilePath(params[0]);
				outfile = new FileOutputStream(mApkPath);
				// Reads in chunks of 25,600 bytes.
				byte[] readByte = new byte[100 * 256];
				int readCount = 0;
				while (true) {
					readCount = in.read(readByte); 
					// read returns -1 at end of stream; a zero count also ends the loop.
					if (readCount <= 0) {
						break;
					}
					outfile.write(readByte, 0, readCount);
					downloaded += readCount;
					Message msg = new Message();
					msg.what = mHandler_update;
					// The count is widened to long before multiplying so big files cannot overflow
					// int: 30,000,000 of 40,000,000 bytes gives 3,000,000,000 / 40,000,000 = 75.
					msg.arg1 = length > 0 ? (int) (downloaded * 100L / length) : 0;
					mSysHandler.sendMessage(msg);
				}
				outfile.flush();
				outfile.close();
				pvalue = 1;
			} catch (Exception e) {
				e.printStackTrace();
				ZJLogger.getInstance().error("下载更新包异常:" + e.getMessage());
				pvalue = 0;
			} finally {
				{//close
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (outfile != null) {
						try {
							outfile.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
			return pvalue;
		}
		
		/**
		 * 获取存储路径
		 */
		private String getWriteFilePath(String url){
			// The directory is the external storage root plus the application's cache path,
			// created with any missing parents.
			String path = Environment.getExternalStorageDirectory()+File.separator+ZJApplication.getInstance().getCachePath()+File.separator;
			File file = new File(path);
			if(!file.exists()){
				file.mkdirs();
			}
			// The file name is the last '/'-separated segment of the address, so an address ending
			// in /dl/app.apk saves as app.apk; with a trailing slash, split drops the empty tail
			// and the segment before it is used.
			String[] temp = url.split("/");
			int len = temp.length;
			return path+temp[len-1];
		}
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Retry posts the start message again and a new task downloads from scratch; exit
			// shuts the application down.
			if (which == DialogInterface.BUTTON_POSITIVE) {// 重试
				mSysHandler.sendEmptyMessage(mHandler_getApk);
			}else if (which == DialogInterface.BUTTON_NEGATIVE) {// 退出
				mAppliaciton.shutdown();
			}
			dialog.dismiss();
		}
	}

}
