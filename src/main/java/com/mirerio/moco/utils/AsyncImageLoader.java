package com.mirerio.moco.utils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

/**
 * @ClassName: AsyncImageLoader.java
 * @Description: 异步加载网络图片, 已加载的图片缓存在内存中(所有实例共用)
 */
public class AsyncImageLoader {
	// 图片缓存: 地址 -> 图片
	private static final Map<String, Bitmap> imageCache = new ConcurrentHashMap<String, Bitmap>();
	// 回调在UI线程执行
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * 有缓存时直接返回图片; 否则返回null, 在后台加载, 完成后在UI线程回调(失败时图片为null)
	 */
	public Bitmap loadDrawable(final String imageUrl, final ImageCallback imageCallback) {
		return loadDrawable(imageUrl, imageCallback, true);
	}

	/**
	 * @param isCache 加载到的图片是否放入缓存
	 */
	Bitmap loadDrawable(final String imageUrl, final ImageCallback imageCallback, final boolean isCache) {
		if (imageUrl == null || imageUrl.length() == 0) {
			return null;
		}
		Bitmap cached = imageCache.get(imageUrl);
		if (cached != null) {
			return cached;
		}
		new Thread() {
			@Override
			public void run() {
				final Bitmap bitmap = loadImageFromUrl(imageUrl);
				if (bitmap != null && isCache) {
					imageCache.put(imageUrl, bitmap);
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						imageCallback.imageLoaded(bitmap, imageUrl);
					}
				});
			}
		}.start();
		return null;
	}

	/**
	 * 下载图片, 失败返回null
	 */
	private static Bitmap loadImageFromUrl(String imageUrl) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(imageUrl).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			conn.disconnect();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static interface ImageCallback {
		public void imageLoaded(Bitmap imageDrawable, String imageUrl);
	}
}
