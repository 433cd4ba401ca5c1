/*
 * One GIF frame: its bitmap, its delay, and a link to the next.
 */
package com.fentator.czh;

import android.graphics.Bitmap;

public class GifFrame {

	public GifFrame(Bitmap im, int del) {
		image = im;
		delay = del;
	}

	public Bitmap image;
	public int delay;
	public GifFrame nextFrame = null;
}
