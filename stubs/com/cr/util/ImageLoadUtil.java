/*
 * Replacement for the maker's utility library (com.cr), which is not served anywhere:
 * written from this app's callers. Loads an image into an ImageView, drawn as a circle (universal-image-loader).
 */
package com.cr.util;

import android.widget.ImageView;

import com.cr.http.HttpRequestUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

public class ImageLoadUtil {

	/** defaultImage: a drawable shown while loading and on failure, 0 for none. */
	public static void loadCirImage(String url, ImageView imageView, int defaultImage) {
		ImageLoader loader = ImageLoader.getInstance();
		if (!loader.isInited()) {
			loader.init(ImageLoaderConfiguration.createDefault(AppUtil.getContext()));
		}
		DisplayImageOptions.Builder options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).displayer(new CircleBitmapDisplayer());
		if (defaultImage != 0) {
			options.showImageOnLoading(defaultImage).showImageForEmptyUri(defaultImage).showImageOnFail(defaultImage);
		}
		loader.displayImage(HttpRequestUtil.resolveUrl(url), imageView, options.build());
	}
}
