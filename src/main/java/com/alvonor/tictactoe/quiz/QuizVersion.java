/*
 * Carries a version number and a competition string as plain public fields.
 */
package com.alvonor.tictactoe.quiz;

public class QuizVersion {
	
	public int version;
	public String competition;
	
}
