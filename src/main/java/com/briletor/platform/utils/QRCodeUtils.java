/*
 * Builds a QR code drawable from a string. createQRCode encodes the text as UTF-8 with ZXing and
 * passes the matrix to matrixToBitmap. matrixToBitmap halves the blank margin around the symbol
 * and turns the modules into black and white pixels. The returned drawable paints the launcher
 * icon over the middle of the code each time it is drawn.
 */
package com.briletor.platform.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.briletor.platform.HanXinApplication;
import com.briletor.platform.R;
import com.briletor.platform.log.Log;

import java.util.Hashtable;

public class QRCodeUtils {

	private static final String TAG = "QRCode";

	public static final Drawable createQRCode(String content, int size) {
		long start = System.currentTimeMillis();
		// Stays null, and is returned as null, when content is empty or when encoding throws
		// WriterException.
		Drawable d = null;
		if (!TextUtils.isEmpty(content)) {
			int width = size;
			int height = size;
			Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			try {
				BitMatrix bt;
				bt = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
				Bitmap bitmap = matrixToBitmap(bt);
				d = new BitmapDrawable(HanXinApplication.getInstance().getResources(), bitmap) {
					Rect tempRect = new Rect();

					@Override
					public void draw(Canvas canvas) {
						super.draw(canvas);
						int width = getBounds().width();
						int height = getBounds().height();
						// Draw the app logo over the centre of the code
						tempRect.set(getBounds().left + width * 7 / 16, getBounds().top + height * 7 / 16, getBounds().left + width * 9 / 16, getBounds().top + height * 9 / 16);
						canvas.save();
						canvas.clipRect(tempRect);
						Drawable drawable = HanXinApplication.getInstance().getResources().getDrawable(R.drawable.ic_launcher);
						drawable.setBounds(tempRect);
						drawable.draw(canvas);
						canvas.restore();
					}
				};
			} catch (WriterException e) {
			}
			Log.d(TAG, "create sharecontent drawable usage: " + (System.currentTimeMillis() - start));
		}
		return d;
	}

	private static Bitmap matrixToBitmap(BitMatrix matrix) {
		int[] rawResult = matrix.getEnclosingRectangle();
		// getEnclosingRectangle gives the left, top, width and height of the set modules, so
		// rawResult[0] and rawResult[1] are the left and top margins.
		int xst = rawResult[0] / 2;
		int yst = rawResult[1] / 2;

		if (rawResult != null) { // null when the matrix has no set bits
			// With a left margin of 10 and a symbol width of 100, the new width is 110 and xst
			// becomes 5. The copy starts 5 columns before the symbol and ends 5 after it, which
			// halves the margin on both sides.
			int width = rawResult[2] + rawResult[0];
			int height = rawResult[3] + rawResult[1];

			// Shrink the quiet zone to half of its original size
			xst = rawResult[0] - xst;
			yst = rawResult[1] - yst;

			BitMatrix bitMatrix = new BitMatrix(width, height);
			bitMatrix.clear();

			for (int y = 0; y < width; y++) {
				for (int x = 0; x < height; x++) {
					if (matrix.get(y + xst, x + yst)) {
						bitMatrix.set(y, x);
					}
				}
			}
			matrix = bitMatrix;
		}

		int w = matrix.getWidth();
		int h = matrix.getHeight();
		// Pixels are stored row by row at index y*w+x, with opaque black for set modules and
		// opaque white otherwise, as setPixels expects for ARGB_8888.
		int[] pixels = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				if (matrix.get(x, y)) {
					pixels[y * w + x] = 0xff000000;
				} else {
					pixels[y * w + x] = 0xffffffff;
				}
			}
		}

		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}
}
