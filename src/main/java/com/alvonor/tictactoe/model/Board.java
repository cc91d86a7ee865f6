/*
 * Tracks a two-player game's state in one int that is either whose turn it is or how the game
 * ended, plus a running round tally for each player. Turn checks compare a player index (0 or 1)
 * directly with status, which works only because MOVES_PLAYER_1 and MOVES_PLAYER_2 are 0 and 1.
 * After each finished game, increasePlayersPoints adds to the tallies, maxRoundsReached says when
 * the match is over and getGameOverStatus picks its result.
 */
package com.alvonor.tictactoe.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.io.Serializable;

public abstract class Board implements Parcelable, Serializable {

	public static final int OK = 0;
	public static final int MOVE_ERROR_NOT_YOUR_TURN = -1;
	public static final int MOVE_ERROR_INVALID_POSITION = -2;
	/**
	 * Kept equal to the player indexes 0 and 1 so that isPlayerTurn and performMove can compare a
	 * player number with status.
	 */
	public static final int MOVES_PLAYER_1 = 0;
	public static final int MOVES_PLAYER_2 = 1;
	/**
	 * Finished-game codes start at 2 so that they never match a player index.
	 */
	public static final int WON_PLAYER_1 = 2;
	public static final int WON_PLAYER_2 = 3;
	public static final int DRAW = 4;
	public static final int CANCELED = 5;
	
	/**
	 * A match ends once either tally reaches this many round points.
	 */
	public static final int MAX_ROUNDS = 3;


	String playerName1;
	String playerName2;
	int status;
	public int player1result = 0;
	public int player2result = 0;

	public Board() {
		super();
		init();
	}

	public void init() {
		this.status = MOVES_PLAYER_1;
	}


	public void evaluate() {
		// Any status other than MOVES_PLAYER_1, including a finished one, becomes MOVES_PLAYER_1.
		this.status = (this.status==MOVES_PLAYER_1)?MOVES_PLAYER_2:MOVES_PLAYER_1;
	}

	public int getStatus() {
		return this.status;
	}
	
	public boolean isGameFinished() {

		return (this.status== WON_PLAYER_1
				|| this.status==WON_PLAYER_2 
				|| this.status==DRAW
				|| this.status==CANCELED);
		
	}

	public String getStatusString() {
		String[] STATUS_STRINGS = {
			"MOVES_PLAYER_1",
			"MOVES_PLAYER_2",
			"WON_PLAYER_1",
			"WON_PLAYER_2",
			"DRAW"
		};
		// CANCELED (5) lies past the array, so it is shown as "UNKNOWN 5".
		return (this.status >= 0 && this.status < STATUS_STRINGS.length)?STATUS_STRINGS[this.status]:("UNKNOWN "+status);
	}

	public void setStatus(int status) {
		this.status = status;;
	}
	
	
	
	/**
	 * Perform a move.
	 * @param player Player making the move
	 * @param movement Optional movement parameters.
	 * @return Operation status. OK if the move is accepted, MOVE_ERROR_NOT_YOUR_TURN otherwise.
	 */
	public int performMove(int player, Movement movement) {
		// Only the turn is checked here, so this base version never returns
		// MOVE_ERROR_INVALID_POSITION.
		return (player==this.status)? OK: MOVE_ERROR_NOT_YOUR_TURN;
	}


	public boolean isPlayerTurn(int player) {
		return (player==this.status);
	}

	public boolean playerWon(int player) {
		return ((this.status == Board.WON_PLAYER_1 && player == 0)
				|| (this.status == Board.WON_PLAYER_2 && player == 1));
	}


	/**
	 * Change the turn without making a move.
	 */
	public void skipTurn() {
		Log.d("Board", "skipTurn from "+this.status);
		// Unlike evaluate, a finished status is left unchanged.
		if(this.status == Board.MOVES_PLAYER_1) {
			this.status = Board.MOVES_PLAYER_2;
		} else if(this.status == Board.MOVES_PLAYER_2) {
			this.status = Board.MOVES_PLAYER_1;
		}
	}
	

	public boolean  performAutomaticMove() {
		return true;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only status goes into the parcel; names and tallies do not.
		dest.writeInt(this.status);
	}


	public void fromString(String string) {
	}
	
	public void clearPlayerResults() {
		player1result = 0;
		player2result = 0;
	}

	public boolean maxRoundsReached() {
		// For example, 3-2 returns true and 2-2 returns false.
		return (player1result >= MAX_ROUNDS || player2result >= MAX_ROUNDS);
	}

	/**
	 * A draw gives each player a point, so 1-1 followed by a draw becomes 2-2.
	 */
	public void increasePlayersPoints() {
		// DRAW? - they'll add both
		if(status == DRAW) player1result++;
		// PLAYER 1 wins
		if(status == WON_PLAYER_1) player1result++;
		// PLAYER 2 wins
		if(status == DRAW || status == WON_PLAYER_2 ) player2result++;
	}
	
	public int getGameOverStatus() {
		// For example, 3-1 gives WON_PLAYER_1, 1-3 gives WON_PLAYER_2 and 2-2 gives DRAW.
		return (player1result > player2result)
				? WON_PLAYER_1
				:(player1result < player2result ? WON_PLAYER_2 : DRAW);
	}

	public String getPlayerResultString() {
		return player1result + "-" + player2result;
	}

}
