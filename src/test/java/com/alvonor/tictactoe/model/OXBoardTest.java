/*
 * Exercises the tic-tac-toe board model: turn order, move validation, win and draw detection, the
 * automatic move, and the string and Parcel round trips. Cells are numbered 0 to 8 row by row. The
 * string form is a two-character status followed by the nine cells, with a dot marking an empty
 * cell. The play helper replays moves for alternating players and evaluates the board before
 * passing the turn after each one.
 */
package com.alvonor.tictactoe.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OXBoardTest {

	/**
	 * Returns the board's result code, Board.OK or a MOVE_ERROR value, without evaluating the
	 * board or passing the turn.
	 */
	private static int move(OXBoard board, int player, int x, int y) {
		return board.performMove(player, new OXMovement(x, y, player == 0 ? OXMovement.TYPE_O : OXMovement.TYPE_X));
	}

	/** Player 0 plays O, player 1 plays X, taking turns. */
	private static OXBoard play(int... cells) {
		OXBoard board = new OXBoard();
		for (int i = 0; i < cells.length; i++) {
			// Cell index c becomes column c % 3 and row c / 3; for example, 5 gives x 2, y 1.
			// Every scripted move must be accepted.
			assertEquals(Board.OK, move(board, i % 2, cells[i] % 3, cells[i] / 3));
			board.evaluate();
			board.skipTurn();
		}
		return board;
	}

	@Test
	public void movesTakeTurnsAndAColumnWins() {
		OXBoard board = new OXBoard();
		// Player 0 moves first, so an opening move by player 1 is rejected and leaves the board
		// empty with status 1m.
		assertEquals(Board.MOVE_ERROR_NOT_YOUR_TURN, move(board, 1, 0, 0));
		assertEquals("1m.........", board.toString());
		assertEquals(Board.OK, move(board, 0, 2, 1));
		// Cell (2,1) is stored at index y * 3 + x = 5.
		assertEquals(OXBoard.O, board.boardData[5]);
		board.skipTurn();
		assertTrue(board.isPlayerTurn(1));
		// An occupied cell is rejected even on the right turn.
		assertEquals(Board.MOVE_ERROR_INVALID_POSITION, move(board, 1, 2, 1));

		// O takes 0, 3 and 6, the left column, while X plays 1 and 4.
		board = play(0, 1, 3, 4, 6);
		assertEquals(Board.WON_PLAYER_1, board.getStatus());
		assertTrue(board.isGameFinished());
		assertTrue(board.playerWon(0));
	}

	@Test
	public void aFullBoardWithoutALineIsADrawAndRowsAndDiagonalsWin() {
		// Nine moves with no line of three end in DRAW, written as the dd prefix.
		OXBoard board = play(0, 1, 2, 4, 3, 5, 7, 6, 8);
		assertEquals(Board.DRAW, board.getStatus());
		assertEquals("ddoxooxxxoo", board.toString());
		// X completes the middle row 3, 4, 5, and O completes the diagonal 2, 4, 6.
		assertEquals(Board.WON_PLAYER_2, play(0, 3, 1, 4, 8, 5).getStatus());
		assertEquals(Board.WON_PLAYER_1, play(2, 0, 4, 1, 6).getStatus());
	}

	@Test
	public void theAutomaticMoveTakesAWinningCellAndKeepsTheStatus() {
		Players.player1 = new Player(0);
		OXBoard board = new OXBoard();
		// X is to move under status 2m, and the automatic move fills cell 2 to complete the top
		// row. The status stays 2m because the move itself does not evaluate the board.
		board.fromString("2mxx.oo....");
		assertTrue(board.performAutomaticMove());
		assertEquals("2mxxxoo....", board.toString());
		assertEquals(Board.MOVES_PLAYER_2, board.getStatus());

		// Only cell 7 is empty, so the move goes there; once the board is full, a further call
		// returns false.
		board.fromString("1moxoxxoo.x");
		assertTrue(board.performAutomaticMove());
		assertEquals("1moxoxxooxx", board.toString());
		assertFalse(board.performAutomaticMove());
	}

	@Test
	public void stringAndParcelFormsKeepStatusAndCells() {
		// O at 4 and 8 and X at 0 give status 2m with cells x...o...o.
		OXBoard board = play(4, 0, 8);
		assertEquals("2mx...o...o", board.toString());
		OXBoard copy = new OXBoard();
		copy.fromString(board.toString());
		assertEquals(board.toString(), copy.toString());

		Parcel parcel = Parcel.obtain();
		board.writeToParcel(parcel, 0);
		// The parcel is rewound before reading; without this, CREATOR would start reading after
		// the written data.
		parcel.setDataPosition(0);
		assertEquals(board.toString(), OXBoard.CREATOR.createFromParcel(parcel).toString());
	}
}
