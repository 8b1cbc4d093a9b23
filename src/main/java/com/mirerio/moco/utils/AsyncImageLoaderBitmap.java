package com.mirerio.moco.utils;

import android.graphics.Bitmap;

/**
 * @ClassName: AsyncImageLoaderBitmap.java
 * @Description: 异步加载网络图片(列表用), 与 AsyncImageLoader 共用缓存
 */
public class AsyncImageLoaderBitmap {
	private final AsyncImageLoader loader = new AsyncImageLoader();

	/**
	 * 有缓存时直接返回图片; 否则返回null, 在后台加载, 完成后在UI线程回调(失败时图片为null)
	 * @param isCache 加载到的图片是否放入缓存
	 */
	public Bitmap loadDrawable(String imageUrl, final ImageCallback imageCallback, boolean isCache) {
		return loader.loadDrawable(imageUrl, new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
				imageCallback.imageLoaded(imageDrawable, imageUrl);
			}
		}, isCache);
	}

	public static interface ImageCallback {
		public void imageLoaded(Bitmap imageDrawable, String imageUrl);
	}
}
