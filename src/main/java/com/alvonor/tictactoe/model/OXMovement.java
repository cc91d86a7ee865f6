package com.alvonor.tictactoe.model;

/**
 * A mark of type TYPE_O or TYPE_X at column x and row y of an OXBoard.
 */
public class OXMovement extends Movement {

	public static final int TYPE_O = 1;
	public static final int TYPE_X = 2;

	public int x;
	public int y;
	public int type;

	public OXMovement(int x, int y, int type) {
		this.x = x;
		this.y = y;
		this.type = type;
	}
}
