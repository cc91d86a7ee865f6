/*
 * Flies the spaceman right to left along a sine wave, tilting it with the wave's slope.
 */
package com.alvonor.hiddenobject.game;

import android.graphics.Canvas;

public class BgAnimationSpaceman extends BgAnimation {

	@Override
	public void drawFrame(long deltaMilis, Canvas canvas, float mPosX, float mPosY, float scale) {
		time += deltaMilis / 3;
		x = (time % 3560) * 2;
		// One full wave spans 3000 units of x.
		double alfa = 2 * Math.PI * x / 3000;
		
		// Mirrors x so the sprite moves leftward.
		x = 3560 - x - bitmap.getWidth();
		y = (float)(400 + 300 * Math.sin(alfa));
		
		// Tilt swings between -45 and +45 degrees, following the wave's slope.
		float rot = (float)(45 * Math.cos(alfa));
		
		matrix.reset();
		// Rotating first keeps the pivot at the bitmap centre, in unscaled bitmap pixels.
		matrix.postRotate(270 - rot, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
		matrix.postScale(scale, scale);
		matrix.postTranslate((x - (int)mPosX) * scale, (y - (int)mPosY) * scale);
		canvas.drawBitmap(bitmap, matrix, null);
	}

	@Override
	public String getBitmapName() {
		return "space/spaceman.png";
	}
}
