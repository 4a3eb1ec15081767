/*
 * Bitmap helpers that decode a drawable resource through the application instance and draw a copy
 * of a bitmap with rounded corners.
 */
package com.meldarix.zjcore.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.meldarix.zjcore.ZJApplication;

/**
 * 图片处理帮助类
 */
public class PictureHelper {
	public static Bitmap getBitMapFromResource(int resId) {
		// Uses the application's resources, so no activity is needed; BitmapFactory returns null
		// when the resource cannot be decoded.
		return BitmapFactory.decodeResource(ZJApplication.getInstance().getResources(), resId);
	}

	/**
	 * 生成圆角图片，pixels为圆角半径
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		// ARGB_8888 gives the output an alpha channel, so the clipped corners can be transparent.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		// Clears the new canvas to fully transparent before the mask is drawn.
		canvas.drawARGB(0, 0, 0, 0);
		// The rounded rectangle is the mask, and pixels is used as both the x and the y corner
		// radius.
		canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
		// SRC_IN keeps source pixels only where the mask has already drawn, so the corners outside
		// the rounded rectangle stay transparent; the source bitmap itself is not changed.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}
