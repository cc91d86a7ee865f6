/*
 * Base for looping background sprites: loadBitmap fills the shared bitmap from the asset that
 * getBitmapName names, then subclass drawFrame calls advance time and x, y, which getAttachX/Y
 * report.
 */
package com.alvonor.hiddenobject.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.alvonor.hiddenobject.Util;

public abstract class BgAnimation {
	
	Bitmap bitmap = null;

	long time = 0;
	
	Matrix matrix = new Matrix();
	
	// Current object position
	float x = 100, y = 100;

	/**
	 * Must run before any drawFrame, because every drawFrame hands bitmap to the canvas and it
	 * starts null.
	 */
	public void loadBitmap(Context context) {
		bitmap = Util.getBitmapFromAsset(context, getBitmapName());
	}
	
	public void drawFrame(long deltaMilis, Canvas canvas, float mPosX, float mPosY, float scale) {
		canvas.drawBitmap(bitmap, matrix, null);
	}
	
	public String getBitmapName() {
		return "beach/spaceman.png";
	}
	
	public float getAttachX() {
		return x;
	}

	public float getAttachY() {
		return y;
	}
}
