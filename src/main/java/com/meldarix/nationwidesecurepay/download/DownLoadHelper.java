package com.meldarix.nationwidesecurepay.download;

public class DownLoadHelper {

	public void download(String url) {
	}

	private static String getFileName(String url) {
		String[] temps = url.split("/");
		if (temps.length == 1)
			return url;

		return temps[temps.length - 1];
	}

}
