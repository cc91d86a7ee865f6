package com.alvonor.tictactoe.model;

/**
 * An Abstract class for movement abstraction. All games boards should implement a 
 * movement extending from this class if any is needed.
 */
public abstract class Movement {
	
}
