/*
 * Encodes text as a QR code with zxing and copies the bit matrix into an ARGB bitmap, one pixel
 * per matrix cell.
 */
package com.zxing.encoding;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

/**
 * @ClassName: EncodingHandler.java
 * @Description: 生成二维码图片, made with zxing core.
 */
public class EncodingHandler {
	private static final int BLACK = 0xff000000;
	private static final int WHITE = 0xffffffff;

	/**
	 * 把文本编成二维码, 黑色模块白色底, size×size 像素
	 */
	public static Bitmap createQRCode(String content, int size) throws WriterException {
		Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
		// Without this hint zxing encodes in ISO-8859-1, which cannot hold Chinese text.
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
		// The writer may return a matrix larger than size, so the dimensions are read from the
		// matrix.
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Row-major order: in a 300-wide matrix, cell (5, 2) lands at 2 * 300 + 5 = 605.
				pixels[y * width + x] = matrix.get(x, y) ? BLACK : WHITE;
			}
		}
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}
}
