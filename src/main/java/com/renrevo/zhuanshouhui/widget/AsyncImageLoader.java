/*
 * Downloads a picture on a new thread for each call and hands it to the caller's callback on the
 * main thread. Every decoded picture is kept in one URL-keyed map that all loaders share. A URL
 * already in the map returns its drawable at once and no callback follows; otherwise the call
 * returns null and the callback comes later, and only if the download decodes.
 */
package com.renrevo.zhuanshouhui.widget;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 异步加载网络图片：后台线程下载，在主线程回调
 */
public class AsyncImageLoader {
	// 已加载的图片，所有加载器共用（界面每次点击都新建一个加载器）
	private static final Map<String, Drawable> imageCache = new ConcurrentHashMap<String, Drawable>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	/** 已加载过的图片立即返回，否则开始下载并返回null */
	public Drawable loadDrawable(final String imageUrl, final ImageView imageView,
			final ImageCallback imageCallback) {
		Drawable cached = imageCache.get(imageUrl);
		if (cached != null) {
			return cached;
		}
		new Thread() {
			public void run() {
				final Drawable drawable = loadImageFromUrl(imageUrl);
				// A failed fetch or decode leaves no map entry, so the next call for that URL
				// downloads again.
				if (drawable == null) {
					return;
				}
				imageCache.put(imageUrl, drawable);
				handler.post(new Runnable() {
					public void run() {
						imageCallback.imageLoaded(drawable, imageView, imageUrl);
					}
				});
			}
		}.start();
		return null;
	}

	private static Drawable loadImageFromUrl(String url) {
		try {
			InputStream is = new URL(url).openStream();
			try {
				return Drawable.createFromStream(is, "src");
			} finally {
				is.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl);
	}
}
