/*
 * Replacement for the maker's utility library (com.cr), which is not served anywhere:
 * written from this app's callers. Where temporary files (compressed photos) go.
 */
package com.cr.util;

import java.io.File;

public class SDUtil {

	/** A "temp" directory under the app's external files dir (or its cache dir), created if missing. */
	public static String getTempDir() {
		File base = AppUtil.getContext().getExternalFilesDir(null);
		if (base == null) {
			base = AppUtil.getContext().getCacheDir();
		}
		File dir = new File(base, "temp");
		dir.mkdirs();
		return dir.getAbsolutePath();
	}
}
