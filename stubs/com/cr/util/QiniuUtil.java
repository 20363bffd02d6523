/*
 * Replacement for the maker's utility library (com.cr), which is not served anywhere:
 * written from this app's callers. The image URL of a stored photo name.
 */
package com.cr.util;

public class QiniuUtil {

	private static final String IMAGE_HOST = "http://images.example/";

	/** A full URL is kept as it is; a stored name gets the image host. The storage serves one size only. */
	public static String getImageUrl(String name, int size) {
		return getCompressImageUrl(name, size, size);
	}

	public static String getCompressImageUrl(String name, int width, int height) {
		if (name == null) {
			return null;
		}
		return name.startsWith("http://") || name.startsWith("https://") ? name : IMAGE_HOST + name;
	}
}
