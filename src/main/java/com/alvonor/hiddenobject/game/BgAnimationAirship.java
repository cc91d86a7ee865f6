/*
 * Moves the airship along a parabola across the scene, restarting every 3560 time units.
 */
package com.alvonor.hiddenobject.game;

import android.graphics.Canvas;

public class BgAnimationAirship extends BgAnimation {

	@Override
	public void drawFrame(long deltaMilis, Canvas canvas, float mPosX, float mPosY, float scale) {
		// Time runs at a quarter of elapsed milliseconds, so x sweeps 0 to 7118 before wrapping.
		time += deltaMilis / 4;
		x = (time % 3560) * 2;
		x -= bitmap.getWidth();
		// At x = 1000 this is the apex, y = 100; at x = 0 or 2000, y = -800.
		y = 100 - (float)(900 * Math.pow((x - 1000) / 1000.0f, 2));
		
		matrix.reset();
		matrix.postScale(scale, scale);
		matrix.postTranslate((x - (int)mPosX) * scale, (y - (int)mPosY) * scale);
		canvas.drawBitmap(bitmap, matrix, null);
	}

	@Override
	public String getBitmapName() {
		return "beach/airship_beach.png";
	}
}
