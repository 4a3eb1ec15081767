package com.meldarix.nationwidesecurepay.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

/**
 * 接收下载状态变化的广播，下载完成后启动安装
 * 
 */

public class DownLoadService extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		// 获取下载器
		DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Query query = new DownloadManager.Query();

		// 从sp中取出之前保存下载的id
		SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		long id = sp.getLong("id", 0);
		query.setFilterById(id);

		// 获取要下载的文件的路径，用于安装
		String mFilePath = sp.getString("path", "");

		Cursor c = dm.query(query);

		// 下载状态
		int status = -1;
		if (c.moveToFirst()) {

			// 判断下载状态，如果下载完成，跳转到安装界面进行安装
			status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
			switch (status) {
			case DownloadManager.STATUS_PAUSED:
				System.out.println("down==STATUS_PAUSED");
			case DownloadManager.STATUS_PENDING:
				System.out.println("down==STATUS_PENDING");
			case DownloadManager.STATUS_RUNNING:
				System.out.println("down==STATUS_RUNNING");
				break;
			case DownloadManager.STATUS_SUCCESSFUL:
				System.out.println("down==下载完成");
				// 通过ACTION_VIEW Action进行界面跳转，跳转会打开Android的安装服务
				Intent in = new Intent(Intent.ACTION_VIEW);
				// 设置安装的文件的路径和类型
				// "file://"所使用的MIME类型，+路径就可以了
				// "application/vnd.android.package-archive"
				in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				in.setDataAndType(Uri.parse("file://" + mFilePath), "application/vnd.android.package-archive");
				context.startActivity(in);
				break;
			case DownloadManager.STATUS_FAILED:
				System.out.println("down==STATUS_FAILED");
				dm.remove(id);
				sp.edit().clear().commit();
				break;
			}
		}
		c.close();
	}

}
