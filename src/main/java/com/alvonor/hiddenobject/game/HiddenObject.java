/*
 * Holds one item's top-left position and size in background pixels and whether it has been found;
 * GameView moves these objects and tests taps against them.
 */
package com.alvonor.hiddenobject.game;

public class HiddenObject {
	float x;
	float y;
	float width;
	float height;
	boolean found = false;
	
	public HiddenObject(){
		
	}

	public HiddenObject(float x, float y, float width, float height) {
		super();
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
	
	public boolean contains(float x, float y){
		// A half-open box: the left and top edges count as inside, the right and bottom edges do
		// not.
		return  this.x <= x && this.y <= y && this.x + width > x && this.y + height > y; 
	}
	
	public boolean contains(float x, float y, float scale){
		float touchMargin;
		touchMargin = 0;
		// With the margin at 0, this gives the same result as the two-argument contains.
		return  this.x - touchMargin <= x && this.y - touchMargin <= y && this.x + width + touchMargin > x && this.y + height + touchMargin > y; 
	}

	public boolean isFound() {
		return found;
	}

	public void setFound(boolean found) {
		this.found = found;
	}
	
	public void setPosition(float x, float y){
		this.x = x;
		this.y = y;
	}

	
}
