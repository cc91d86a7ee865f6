/*
 * Holds process-wide game mode and difficulty in mutable static fields, which start as single
 * player and moderate.
 */
package com.alvonor.tictactoe.model;

public class GameParams {
	
	public static final int MODE_SINGLE = 0;
	public static final int MODE_MULTIPLAYER = 1;
	public static final int MODE_DUAL_PLAYER = 2;
	
	public static int mode = MODE_SINGLE;
	


	public static final int DIFFICULTY_EASY = 2;
	public static final int DIFFICULTY_MODERATE = 4;
	public static final int DIFFICULTY_HARD = 6;
	public static int difficulty = DIFFICULTY_MODERATE;

}
