/*
 * Lowers a monkey at fixed x = 500 into view, holds it, then pulls it back up, repeating every
 * 3560 units.
 */
package com.alvonor.hiddenobject.game;

import android.graphics.Canvas;

public class BgAnimationMonkey extends BgAnimation {

	@Override
	public void drawFrame(long deltaMilis, Canvas canvas, float mPosX, float mPosY, float scale) {
		time += deltaMilis / 2;
		x = 500;
		y = time % 3560;
		// For time 300 to 700 the clamp holds y at 0; at time 0, y = -300.
		y = 200 - Math.abs(y - 500);
		if (y > 0) {
			y = 0;
		}
		
		matrix.reset();
		matrix.postScale(scale, scale);
		matrix.postTranslate((x - (int)mPosX) * scale, (y - (int)mPosY) * scale  );
		canvas.drawBitmap(bitmap, matrix, null);
	}

	@Override
	public String getBitmapName() {
		return "beach/monkey_beach.png";
	}
	
	@Override
	public float getAttachX() {
		return x - 48;
	}

	@Override
	public float getAttachY() {
		return y + 140;
	}
	
}
