/*
 * Shows a picture from a URL by taking a bitmap from the app's image cache, or else showing a
 * default resource while a DownloadTask fetches the file. The download is decoded and stored in
 * the cache. When the task finishes on the UI thread, the image is read back from the cache and
 * shown. setUrl holds the most recently requested URL, currentUrl the one a finished download
 * displayed, and count limits downloads per URL. Rounded corners, when mCornerR is positive, are
 * applied on each display.
 */
package com.meldarix.zjcore.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.meldarix.zjcore.ZJApplication;
import com.meldarix.zjcore.cache.CacheMoudle;
import com.meldarix.zjcore.util.PictureHelper;
import com.meldarix.zjcore.util.ZJLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/***
 * 高效加载图片，先加载缓存，没有则访问服务器
 * 
 */
public class ZJImageView extends ImageView {
	/**
	 * Set only after a download is shown. setImageUrl(String) returns at once while the URL
	 * matches, so a shown URL is not loaded again. Setting it to "" forces a reload.
	 */
	private String currentUrl;
	private int m_defaultImageID;
	private int mCornerR;

	private int count;
	private static int MAX_FAILURES = 2;
	private String setUrl;

	public ZJImageView(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
	}

	public ZJImageView(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public ZJImageView(Context context) {
		super(context);
	}

	/**
	 * 
	 * @param url
	 *            图片url
	 * @param defaultResImageID
	 *            默认显示图片的resourID
	 */
	public void setImageUrl(String url, int defaultResImageID) {
		m_defaultImageID = defaultResImageID;
		// A new url gets its own download attempts.
		if (!url.equals(setUrl)) {
			count = 0;
		}
		setUrl = url;
		setImageUrl(url);
	}

	public void setRoundCorner(int r) {
		mCornerR = r;
	}

	public String getUrl() {
		// Until a download has been shown, this returns the requested URL.
		return currentUrl == null ? setUrl : currentUrl;
	}

	private void setDefaultImage() {
		if (mCornerR <= 0) {
			setImageResource(m_defaultImageID);
		} else {
			Bitmap bitmap = PictureHelper.getBitMapFromResource(m_defaultImageID);
			setImageBitmap(PictureHelper.toRoundCorner(bitmap, mCornerR));
		}
	}

	private void setImageUrl(String url) {
		if (url.equals(currentUrl)) {
			return;
		} else {
			Bitmap bitmap = null;
			//把Url转变成Cache的Url
			String cacheUrl = getUrl2Cache(url);
			try {
				bitmap = ZJApplication.getInstance()
						.getMoudle(CacheMoudle.class).getImageCache(). //获取图片缓存
						get(cacheUrl);
			} catch (Exception e) {
				e.printStackTrace();
				ZJLogger.getInstance().error("\u83b7\u53d6\u56fe\u7247\u5f02\u5e38\uff1a" + e.getMessage());
			}
			if (bitmap != null) {
				if (mCornerR <= 0) {
					setImageBitmap(bitmap);
				} else {
					setImageBitmap(PictureHelper.toRoundCorner(bitmap, mCornerR));
				}
			} else {
				setDefaultImage();
				// count is reset when the view is given another url and counts every started
				// download, not only failures. With MAX_FAILURES 2 this view starts at most three
				// downloads per url, and after that it shows only cached or default images.
				if (count <= MAX_FAILURES) {
					DownloadTask task = new DownloadTask();
					task.execute(url);
					count++;
				}
			}
		}
	}

	/***
	 * 把Url转变成Cache的Url
	 * 
	 * @param url
	 * @return
	 */
	private String getUrl2Cache(String url) {
		String cacheUrl;
		String[] urlArray = url.split("/");
		if (urlArray.length < 2) {
			cacheUrl = urlArray[urlArray.length - 1];
		} else {
			cacheUrl = urlArray[urlArray.length - 2] + "_"
					+ urlArray[urlArray.length - 1];
		}
		return cacheUrl;
	}

	class DownloadTask extends AsyncTask<String, Void, String> {

		private String mTaskUrl;

		@Override
		protected String doInBackground(String... params) {
			mTaskUrl = params[0];
			ZJLogger.getInstance().info("\u5f00\u59cb\u4e0b\u8f7d\u56fe\u7247" + mTaskUrl);
			HttpURLConnection urlConnection = null;
			InputStream input = null;
			Bitmap bitmap = null;
			try {
				URL imageUrl = new URL(mTaskUrl);
				urlConnection = (HttpURLConnection) imageUrl.openConnection();
				urlConnection.setDoInput(true);
				// This static setter changes the default for every connection later opened in the
				// process, not just this one.
				HttpURLConnection.setDefaultAllowUserInteraction(true);
				urlConnection.setAllowUserInteraction(true);
				urlConnection.setConnectTimeout(10 * 1000);

				input = urlConnection.getInputStream();
				int len;
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buffer = new byte[10 * 1024];
				while ((len = input.read(buffer)) > 0) {
					bos.write(buffer, 0, len);
				}
				byte[] data = bos.toByteArray();
				BitmapFactory.Options option = new BitmapFactory.Options();
				// RGB_565 stores 2 bytes per pixel with no alpha, half of ARGB_8888.
				option.inPreferredConfig = Bitmap.Config.RGB_565;
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length,
						option);

				// Only a bitmap that decoded is cached. Otherwise onPostExecute finds nothing and
				// calls setImageUrl again, which starts another download while count allows.
				if (bitmap != null) {
					ZJApplication
							.getInstance()
							.getMoudle(CacheMoudle.class)
							.getImageCache()
							.put(getUrl2Cache(mTaskUrl),
									bitmap);
				}
			} catch (Exception e) {
				e.printStackTrace();
				ZJLogger.getInstance().error(
						"\u4e0b\u8f7d\u56fe\u7247\u5931\u8d25,url=" + mTaskUrl + ",\u5f02\u5e38\uff1a" + e.getMessage());
			} finally {
				try {
					if (urlConnection != null) {
						urlConnection.disconnect();
					}
					if (input != null) {
						input.close();
					}
					if (bitmap != null && !bitmap.isRecycled()) {
						bitmap.recycle();
					}
				} catch (IOException e) {
					e.printStackTrace();
					ZJLogger.getInstance().error(
							"\u4e0b\u8f7d\u56fe\u7247\u5173\u95ed\u6d41\u5f02\u5e38\uff1a" + e.getMessage());
				}
			}
			// The URL is returned even on failure, so onPostExecute always runs its cache check.
			return mTaskUrl;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			setDefaultImage();
		}

		@Override
		protected void onPostExecute(String url) {
			// A download for a url the view has since been taken off is not shown.
			if (mTaskUrl.equals(setUrl)) {
				Bitmap bitmap = ZJApplication
						.getInstance()
						.getMoudle(CacheMoudle.class)
						.getImageCache()
						.get(getUrl2Cache(mTaskUrl));
				if (bitmap != null) {
					if (mCornerR <= 0) {
						setImageBitmap(bitmap);
					} else {
						setImageBitmap(PictureHelper
								.toRoundCorner(bitmap, mCornerR));
					}
					postInvalidate();
					currentUrl = url;
				} else {
					// Clearing currentUrl gets past the early return in setImageUrl, so the retry
					// goes to the cache and then to a new download, bounded by count.
					currentUrl = "";
					setImageUrl(url);
				}
				super.onPostExecute(url);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before the download, so the default image shows while it
			// loads.
			setDefaultImage();
		}
	}
}
