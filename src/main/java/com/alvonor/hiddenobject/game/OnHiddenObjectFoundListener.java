/*
 * Reports a tap's result: a hidden object's index, the golden droid, or a miss.
 */
package com.alvonor.hiddenobject.game;

public interface OnHiddenObjectFoundListener {
	public void onFound(int index);
	public void onMissedHit();
	public void onGoldenDroidFound();
}
