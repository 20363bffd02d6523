/*
 * Replacement for the maker's utility library (com.cr), which is not served anywhere:
 * written from this app's callers. Downscales photos before they are shown or uploaded.
 */
package com.cr.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

public class ImageUtil {

	/** Decodes a file with the largest power-of-two sample size that keeps it at least maxWidth x maxHeight. */
	private static Bitmap decode(String path, int maxWidth, int maxHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		while (options.outWidth / (sample * 2) >= maxWidth && options.outHeight / (sample * 2) >= maxHeight) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Writes srcPath, scaled down to fit maxWidth x maxHeight, as a JPEG to destPath.
	 * Returns destPath, or null when the source can't be read or the file can't be written.
	 */
	public static String getCompressImage(String srcPath, int maxWidth, int maxHeight, String destPath) {
		Bitmap bitmap = decode(srcPath, maxWidth, maxHeight);
		if (bitmap == null) {
			return null;
		}
		float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
		if (scale < 1f) {
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
					Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
		}
		try (FileOutputStream out = new FileOutputStream(destPath)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			return destPath;
		} catch (Exception e) {
			return null;
		}
	}

	/** The image of file scaled to the given width (height in proportion), or null when it can't be read. */
	public static Bitmap scaleImageFile(File file, int width) {
		Bitmap bitmap = decode(file.getAbsolutePath(), width, 1);
		if (bitmap == null || width <= 0) {
			return bitmap;
		}
		int height = Math.max(1, Math.round((float) bitmap.getHeight() * width / bitmap.getWidth()));
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
