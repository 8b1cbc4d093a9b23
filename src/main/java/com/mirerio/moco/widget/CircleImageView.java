/*
 * Draws its drawable centre-cropped inside a circle. onDraw gets a bitmap for the current
 * drawable, scales and shifts it with a matrix to cover the padded content box, and fills a circle
 * with a BitmapShader. Drawables that aren't BitmapDrawables are rendered once into an offscreen
 * bitmap, which is reused until another drawable object is set.
 */
package com.mirerio.moco.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * @ClassName: CircleImageView.java
 * @Description: 圆形头像. 图片按中心裁剪后画在一个圆里 (群成员列表的头像)
 */
public class CircleImageView extends ImageView {

	private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix shaderMatrix = new Matrix();
	/** 非位图的drawable画成位图后缓存, 换图时重画 */
	private Drawable cachedDrawable;
	private Bitmap cachedBitmap;

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		Bitmap bitmap = getBitmap(getDrawable());
		if (bitmap == null || width <= 0 || height <= 0) {
			return;
		}
		// centre-crop the image into the view, then fill a circle with it
		float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		// The larger ratio covers both sides. Example: content 100x100 and bitmap 200x100 give
		// max(0.5, 1) = 1, and the shift (100 - 200) / 2 = -50 crops 50 pixels from each side.
		shaderMatrix.setScale(scale, scale);
		shaderMatrix.postTranslate(getPaddingLeft() + (width - bitmap.getWidth() * scale) / 2f,
				getPaddingTop() + (height - bitmap.getHeight() * scale) / 2f);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(shaderMatrix);
		bitmapPaint.setShader(shader);
		// The radius is half the shorter side, so a non-square view still gets a whole circle
		// centred inside its padding.
		canvas.drawCircle(getPaddingLeft() + width / 2f, getPaddingTop() + height / 2f,
				Math.min(width, height) / 2f, bitmapPaint);
	}

	private Bitmap getBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		if (drawable != cachedDrawable || cachedBitmap == null) {
			// Without an intrinsic size, as with colour drawables, the view size is used instead;
			// before layout that size is 0, null is returned and nothing is drawn.
			int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth();
			int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight();
			if (w <= 0 || h <= 0) {
				return null;
			}
			cachedBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(cachedBitmap);
			// the ImageView keeps its own bounds on the drawable, so they are put back after
			Rect bounds = drawable.copyBounds();
			drawable.setBounds(0, 0, w, h);
			drawable.draw(canvas);
			drawable.setBounds(bounds);
			cachedDrawable = drawable;
		}
		return cachedBitmap;
	}
}
