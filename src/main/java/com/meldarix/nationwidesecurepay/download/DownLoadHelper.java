package com.meldarix.nationwidesecurepay.download;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.meldarix.zjcore.ZJApplication;

import java.io.File;

public class DownLoadHelper {

	public void download(String url) {
		Context context = ZJApplication.getInstance();
		DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		String fileName = getFileName(url);
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
		long id = dm.enqueue(request);

		// 保存下载id和文件路径，下载完成后DownLoadService据此安装
		String path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName).getPath();
		context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putLong("id", id)
				.putString("path", path).commit();
	}

	private static String getFileName(String url) {
		String[] temps = url.split("/");
		if (temps.length == 1)
			return url;

		return temps[temps.length - 1];
	}

}
