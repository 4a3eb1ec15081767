/*
 * Static file helpers that report free space on a partition, write a Bitmap to a path and copy one
 * file to another. Each stream they open is closed in a finally block, even when writing fails.
 */
package com.meldarix.zjcore.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件操作帮助类
 */
public class FileHelper {
	/**
	 * 目录所在分区的可用字节数
	 */
	public static long getUsableSpace(File path) {
		return path.getUsableSpace();
	}

	/**
	 * 按指定格式和质量把图片写入文件，返回压缩是否成功
	 */
	public static boolean writeBitmapToFile(Bitmap bitmap, String filePath, Bitmap.CompressFormat format, int quality)
			throws IOException {
		// Creates or truncates the file before compression starts, so the file can exist even when
		// false is returned.
		OutputStream out = new FileOutputStream(filePath);
		try {
			return bitmap.compress(format, quality, out);
		} finally {
			out.close();
		}
	}

	/**
	 * 复制文件，preserveFileDate为true时保留源文件的修改时间
	 */
	public static void doCopyFile(File srcFile, File destFile, boolean preserveFileDate) throws IOException {
		// The streams are nested so the input is still closed when opening the output fails.
		InputStream in = new FileInputStream(srcFile);
		try {
			OutputStream out = new FileOutputStream(destFile);
			try {
				byte[] buffer = new byte[8192];
				int len;
				// Copies in 8 KB chunks until read reports end of stream.
				while ((len = in.read(buffer)) > 0) {
					out.write(buffer, 0, len);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
		// The timestamp is set only after the output is closed, because writing to the file would
		// change its modification time again.
		if (preserveFileDate) {
			destFile.setLastModified(srcFile.lastModified());
		}
	}
}
