/*
 * Plays tic-tac-toe on a 3×3 board stored as a row-major byte array, on top of Board's turn and
 * status handling. performMove writes a player's mark and then hands off to super. evaluate turns
 * the cells into a win or draw status. The automatic move first looks for a cell that wins at once
 * and otherwise takes a time-based random empty cell. Status plus boardData is carried through a
 * Parcel and through a text form made of a two-character status code followed by one character per
 * cell.
 */
package com.alvonor.tictactoe.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class OXBoard extends Board
{

	/**
	 * Holds HEIGHT*WIDTH cells indexed y*WIDTH+x. It stays null until init, copy, fromString or
	 * the Parcel constructor creates it, and toString checks for that null.
	 */
	public byte[] boardData; // 0 - empty, 1 - o, 2 - x

	/**
	 * Two characters per status value, read at status*2, so toString and fromString only handle
	 * status values 0 to 5.
	 */
	final String statusChar = "1m" + "2m" + "1w" + "2w" + "dd" + "cc";
	/**
	 * Indexed by a cell's byte value, so EMPTY, O and X print as the characters at positions 0, 1
	 * and 2.
	 */
	final String cellChar = ".ox";

	public final static byte EMPTY = 0;
	public final static byte O = 1;
	public final static byte X = 2;

	public final static int HEIGHT = 3;
	public final static int WIDTH = 3;

	public final static char PLAYER_O = 'o';
	public final static char PLAYER_X = 'x';

	public final static char STATUS_MOVES = 'm';
	public final static char STATUS_WIN = 'w';
	public final static char STATUS_DRAW = 'd';

	@Override
	public void init()
	{
		super.init();

		boardData = new byte[HEIGHT * WIDTH];

		for (int i = 0; i < boardData.length; i++)
		{
			boardData[i] = EMPTY;
		}

	}
	
	/**
	 * Copies only the cells into a new array, so later moves on either board don't touch the
	 * other. Status is not copied.
	 */
	public void copy(OXBoard b)
	{
		boardData = new byte[b.boardData.length];
		System.arraycopy(b.boardData, 0, boardData, 0, b.boardData.length);
	}

	/**
	 * Cells are row-major, so x=2, y=1 is index 5. An occupied cell returns
	 * MOVE_ERROR_INVALID_POSITION without reaching super. In every other case super decides the
	 * result, even when nothing was written.
	 */
	public int performMove(int playerNr, Movement m)
	{
		if (isPlayerTurn(playerNr))
		{
			if (m instanceof OXMovement)
			{
				OXMovement movement = (OXMovement) m;

				int pos = movement.y * WIDTH + movement.x;

				if (pos < boardData.length)
				{
					// cell already taken
					if (boardData[pos] != EMPTY)
						return MOVE_ERROR_INVALID_POSITION;

					boardData[pos] = (movement.type == OXMovement.TYPE_O ? O : X);
				}
			}
		}

		return super.performMove(playerNr, m);
	}

	public boolean performAutomaticMove()
	{
		// Player 1 with number 0 gets X for the automatic move, otherwise O.
		byte type = (Players.player1.number == 0? X: O);
		
		return performAutomaticCleverMove(type);
	}

	private boolean performAutomaticCleverMove(byte type)
	{
		// Matches evaluate(): WON_PLAYER_1 when O completes a line, WON_PLAYER_2 when X does.
		int statusWhenWon = (type == O ? WON_PLAYER_1 : WON_PLAYER_2); // status when the given type wins
		// Saved because evaluate overwrites status while each cell is tested.
		int lastStatus = status;
		
        // Each empty cell is tried in turn: the mark is placed and evaluate runs, and the cell is
        // emptied again unless that mark wins. If the game is already finished, no cell is tried
        // and the random move runs.
        for(int i=0;(!isGameFinished()) && (i<boardData.length);i++) {
            if(boardData[i] == EMPTY) {
            	boardData[i]=type;

            	// keep the move if it wins the game
                evaluate();
                if(status == statusWhenWon) {
                	// Status is put back even for the kept winning mark, so status still shows the
                	// position before the move.
                	status = lastStatus;
                	return true;
                }else{
                	boardData[i]=EMPTY;
                	status = lastStatus;
                }
            }
        }
        status = lastStatus;
		return performAutomaticRandomMove(type);

	}

	private boolean performAutomaticRandomMove(byte type)
	{
		Log.d("auto", "performAutomaticMove");
		int count = getEmptyCellsCount();

		boolean moved = false;

		if (count > 0)
		{
			// Picks the n-th empty cell, counting from 0, with n = millis % count. crt drops at
			// each empty cell and goes negative at cell n+1, where the mark is written and the
			// loop's crt >= 0 test ends it. For example, count 4 and millis 1007 give n = 3, so
			// the fourth empty cell is taken.
			long crt = System.currentTimeMillis() % count;

			for (int i = 0; i < boardData.length && crt >= 0; i++)
			{
				if (boardData[i] == EMPTY)
					crt--;

				if (crt < 0)
				{
					boardData[i]=type;
				}
			}
			moved = true;
			Log.d("auto", "true");
		}
		else
		{
			Log.d("auto", "false");
		}

		return moved;
	}	
	
	/**
	 * Sets WON_PLAYER_1 for an O line, WON_PLAYER_2 for an X line, DRAW for a full board with no
	 * line. Otherwise status is left untouched. Columns are checked first, then rows, then the
	 * diagonals.
	 */
	@Override
	public void evaluate()
	{
		boolean finished = false;

		for (int i = 0; i < WIDTH && !finished; i++)
		{
			// Three equal empty cells also satisfy threeInColumn, so a line only counts when its
			// first cell holds a mark.
			finished = threeInColumn(i) ? (cellAt(i, 0) != EMPTY) : false;
			if (finished)
				status = cellAt(i, 0) == O ? WON_PLAYER_1 : WON_PLAYER_2;
		}

		for (int i = 0; i < HEIGHT && !finished; i++)
		{
			finished = threeInRow(i) ? (cellAt(0, i) != EMPTY) : false;
			if (finished)
				status = cellAt(0, i) == O ? WON_PLAYER_1 : WON_PLAYER_2;
		}

		if (!finished)
		{
			// Both diagonals pass through the centre, so a non-empty centre is required first and
			// its value names the winner.
			finished = (cellAt(1, 1) != EMPTY) ? (cellAt(0, 0) == cellAt(1, 1) && cellAt(1, 1) == cellAt(2, 2)) : false;
			if (finished)
				status = cellAt(1, 1) == O ? WON_PLAYER_1 : WON_PLAYER_2;
		}

		if (!finished)
		{
			finished = (cellAt(1, 1) != EMPTY) ? (cellAt(2, 0) == cellAt(1, 1) && cellAt(1, 1) == cellAt(0, 2)) : false;
			if (finished)
				status = cellAt(1, 1) == O ? WON_PLAYER_1 : WON_PLAYER_2;
		}

		if (!finished)
		{
			// A full board is a draw only after no line was found, so a last move that completes a
			// line still wins.
			if (getEmptyCellsCount() == 0)
				status = DRAW;
		}
	}

	private int getEmptyCellsCount()
	{
		int count = 0;

		for (byte c : boardData)
		{
			if (c == EMPTY)
				count++;
		}
		return count;
	}

	private boolean threeInColumn(int x)
	{
		return (cellAt(x, 0) == cellAt(x, 1) && cellAt(x, 1) == cellAt(x, 2));
	}

	private boolean threeInRow(int y)
	{
		return (cellAt(0, y) == cellAt(1, y) && cellAt(1, y) == cellAt(2, y));
	}

	private byte cellAt(int x, int y)
	{
		return boardData[y * WIDTH + x];
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// Order must match the Parcel constructor: status, then the cell array.
		dest.writeInt(status);
		dest.writeByteArray(boardData);

	}

	public static final Parcelable.Creator<OXBoard> CREATOR = new Parcelable.Creator<OXBoard>()
	{

		@Override
		public OXBoard createFromParcel(Parcel source)
		{
			return new OXBoard(source);
		}

		@Override
		public OXBoard[] newArray(int size)
		{
			return new OXBoard[size];
		}
	};

	private OXBoard(Parcel in)
	{
		status = in.readInt();

		// readByteArray fills a preallocated array, so it is sized to the nine cells that
		// writeToParcel writes.
		boardData = new byte[WIDTH * HEIGHT];

		in.readByteArray(boardData);

	}

	public OXBoard()
	{

	}

	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();

		sb.append(statusChar.subSequence(status * 2, status * 2 + 2));

		if (boardData != null)
			for (int i = 0; i < boardData.length; i++)
			{
				sb.append(cellChar.charAt(boardData[i]));
			}

		return sb.toString();
	}

	@Override
	public void fromString(String string)
	{
		// Reverses toString. The status is the two-character code's index in statusChar, halved:
		// "2w" sits at index 6 and gives 3. Each later character becomes its index in cellChar, so
		// the array length is the string length minus 2, and an unknown character gives -1.
		status = statusChar.indexOf(string.substring(0, 2)) / 2;

		boardData = new byte[string.length() - 2];
		for (int i = 0; i < boardData.length; i++)
		{
			boardData[i] = (byte) cellChar.indexOf(string.charAt(i + 2));
		}
	}
}
