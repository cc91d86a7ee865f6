/*
 * Reads and writes the single "player" table whose schema DBPlayerResult defines. getInstance
 * keeps one helper per process, built on the application context. Each read method runs a query,
 * maps every row through DBPlayerResult.fromDBCursor and returns an array. Each write method first
 * looks up an existing row by name and email (and by carrier in most of them), then updates that
 * row or inserts a new one. Every method opens and closes the database itself, and text placed
 * inside SQL literals goes through DBPlayerResult.escapeSql.
 */
package com.alvonor.tictactoe.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class DBHelper extends SQLiteOpenHelper {

	private final static int  DB_VERSION	= 1;
	private final static String DB_NAME = "tictactoe";

	/**
	 * Created lazily on the first getInstance call and then shared by every caller.
	 */
	static private DBHelper instance;

	
	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	static public DBHelper getInstance(Context context) {
		// The application context lets the shared helper outlive the caller's context without
		// holding on to it.
		Context appContext = context.getApplicationContext();
		if(instance == null) {
			instance = new DBHelper(appContext);
		}
		return instance;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DBPlayerResult.DATABASE_CREATE);
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every stored result is dropped on a version change before the table is rebuilt.
		db.execSQL("DROP TABLE IF EXISTS " + DBPlayerResult.TABLE_NAME);
		onCreate(db);
	}
	

	public DBPlayerResult[] getDBPlayerResults() {
		SQLiteDatabase db = getReadableDatabase();
		ArrayList<DBPlayerResult> array = new ArrayList<DBPlayerResult>();
		// Filters by the first player's carrier and sorts by best_time. A null carrier returns
		// every row.
		Cursor cursor = db.rawQuery(DBPlayerResult.getSingleModeLEaderBoardQuery(Players.player1.carrier), null);
		// An empty result skips the loop and yields a zero-length array.
		if(cursor != null && cursor.moveToFirst()) {
			do {
				DBPlayerResult vo = DBPlayerResult.fromDBCursor(cursor);
				array.add(vo);
			} while(cursor.moveToNext());
		}
		cursor.close();
		DBPlayerResult[] arr = new DBPlayerResult[array.size()];
		arr = array.toArray(arr);
		db.close();	
		return arr;
	}

	
	public DBPlayerResult[] getDBPlayerResultsSingle() {
		SQLiteDatabase db = getReadableDatabase();
		ArrayList<DBPlayerResult> array = new ArrayList<DBPlayerResult>();
		// A best_time of 0 marks a row with no recorded time; those rows are left out. The
		// shortest time comes first.
		Cursor cursor = db.rawQuery("SELECT * FROM " + DBPlayerResult.TABLE_NAME + " WHERE " + DBPlayerResult.COLUMN_BEST_TIME + "!=0 ORDER BY " + DBPlayerResult.COLUMN_BEST_TIME + " ASC", null);
		if(cursor != null && cursor.moveToFirst()) {
			do {
				DBPlayerResult vo = DBPlayerResult.fromDBCursor(cursor);
				array.add(vo);
			} while(cursor.moveToNext());
		}
		cursor.close();
		DBPlayerResult[] arr = new DBPlayerResult[array.size()];
		arr = array.toArray(arr);
		db.close();	
		return arr;
	}

	public DBPlayerResult[] getDBPlayerResultsMotogoal(String country) {
		SQLiteDatabase db = getReadableDatabase();
		ArrayList<DBPlayerResult> array = new ArrayList<DBPlayerResult>();
		String q;
		// A null country lists every row, and otherwise only rows for that country. Either way the
		// highest points come first.
		if(country==null) {
			q = "SELECT * FROM " + DBPlayerResult.TABLE_NAME
					+ " ORDER BY " + DBPlayerResult.COLUMN_POINTS + " DESC";
		} else {
			q = "SELECT * FROM " + DBPlayerResult.TABLE_NAME
					+ " WHERE " + DBPlayerResult.COLUMN_COUNTRY + "='" + DBPlayerResult.escapeSql(country) + "' ORDER BY " + DBPlayerResult.COLUMN_POINTS + " DESC";
		}
		Cursor cursor = db.rawQuery(q, null);
		if(cursor!=null) {
			// The finally block closes the cursor even if mapping a row throws.
			try {
				if(cursor.moveToFirst()) {
					do {
						DBPlayerResult vo = DBPlayerResult.fromDBCursor(cursor);
						array.add(vo);
						Log.d("DB", "getDBPlayerResultsMotogoal " + country + " " + vo.carrier + " name:" + vo.name + " pts:" + vo.points);
					} while (cursor.moveToNext());
				}
			} finally {
				cursor.close();
			}
		}

		DBPlayerResult[] arr = new DBPlayerResult[array.size()];
		arr = array.toArray(arr);
		db.close();	
		return arr;
	}

	public DBPlayerResult[] getDBPlayerResultsMulti() {
		SQLiteDatabase db = getReadableDatabase();
		ArrayList<DBPlayerResult> array = new ArrayList<DBPlayerResult>();
		// A row is kept if any of its won, draw or loose counts is nonzero. In SQL, NULL != 0 is
		// not true, so a row whose three counts are all NULL is left out.
		Cursor cursor = db.rawQuery("SELECT * FROM " + DBPlayerResult.TABLE_NAME 
				+ " WHERE " + DBPlayerResult.COLUMN_WON + "!=0 OR " 
				+ DBPlayerResult.COLUMN_DRAW + "!=0 OR " 
				+ DBPlayerResult.COLUMN_LOOSE + "!=0 "
				+ " ORDER BY " + DBPlayerResult.COLUMN_POINTS + " DESC", null);
		if(cursor != null && cursor.moveToFirst()) {
			do {
				DBPlayerResult vo = DBPlayerResult.fromDBCursor(cursor);
				array.add(vo);
			} while(cursor.moveToNext());
		}
		cursor.close();
		DBPlayerResult[] arr = new DBPlayerResult[array.size()];
		arr = array.toArray(arr);
		db.close();	

		return arr;
	}

	public void insertDBPlayerResult(DBPlayerResult obj) {
		SQLiteDatabase db = getWritableDatabase();
		db.insert(DBPlayerResult.TABLE_NAME, null, DBPlayerResult.voToContentValues(obj));
		db.close();
	}

	public boolean updateDBPlayerResult(DBPlayerResult obj) {
		SQLiteDatabase db = getWritableDatabase();
		// The match is on name and email only, so rows that differ only in carrier count as the
		// same player here.
		Cursor cursor = db.rawQuery("SELECT " + DBPlayerResult.COLUMN_ID 
				+ " FROM " + DBPlayerResult.TABLE_NAME 
				+ " WHERE " + DBPlayerResult.COLUMN_NAME + "='" + DBPlayerResult.escapeSql(obj.name) + "' AND " 
				+ DBPlayerResult.COLUMN_EMAIL + "='" + DBPlayerResult.escapeSql(obj.email) + "';", null);
		if(cursor != null && cursor.moveToFirst()) {
			// voToContentValues writes only name, email, carrier, nickname and country, so score
			// columns of an existing row keep their values.
			db.update(DBPlayerResult.TABLE_NAME, DBPlayerResult.voToContentValues(obj), DBPlayerResult.COLUMN_NAME + "=? AND " + DBPlayerResult.COLUMN_EMAIL + " =? ", new String[]{obj.name, obj.email});
		} else {
			db.insert(DBPlayerResult.TABLE_NAME, null, DBPlayerResult.voToContentValues(obj));
		}
		cursor.close();
		db.close();
		return true;
	}

	public boolean updateDBPlayerResulTime(DBPlayerResult obj) {
		SQLiteDatabase db = getWritableDatabase();
		// The lookup matches name, email and carrier together.
		Cursor cursor = db.rawQuery("SELECT " + DBPlayerResult.COLUMN_ID 
				+ " FROM " + DBPlayerResult.TABLE_NAME 
				+ " WHERE " + DBPlayerResult.COLUMN_NAME + "='" + DBPlayerResult.escapeSql(obj.name) + "' AND " 
				+ DBPlayerResult.COLUMN_EMAIL + "='" + DBPlayerResult.escapeSql(obj.email) + "' AND "
				+ DBPlayerResult.COLUMN_CARRIER + "='" + DBPlayerResult.escapeSql(obj.carrier) + "'", null);
		if(cursor != null && cursor.moveToFirst()) {
			// The update applies only when the stored best_time is at least obj.bestTime or is 0.
			// For example, a stored 40 with a new 35 matches, while a stored 30 with a new 35
			// changes nothing.
			db.update(DBPlayerResult.TABLE_NAME, DBPlayerResult.voToContentValues(obj), DBPlayerResult.COLUMN_NAME + "=? AND " + DBPlayerResult.COLUMN_EMAIL + " =? AND " + 
					DBPlayerResult.COLUMN_CARRIER + "=? AND ("+DBPlayerResult.COLUMN_BEST_TIME+">=? OR "+DBPlayerResult.COLUMN_BEST_TIME+"=0)", new String[]{obj.name, obj.email, obj.carrier, ""+obj.bestTime});
		} else {
			db.insert(DBPlayerResult.TABLE_NAME, null, DBPlayerResult.voToContentValues(obj));
		}
		cursor.close();
		db.close();
		return true;
	}

	public boolean updateDBPlayerResulMaxPoints(DBPlayerResult obj) {
		Log.d("DB", "updateDBPlayerResulMaxPoints name: "+obj.name + "points: "+obj.points );
		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT " + DBPlayerResult.COLUMN_ID 
				+ " FROM " + DBPlayerResult.TABLE_NAME 
				+ " WHERE " + DBPlayerResult.COLUMN_NAME + "='" + DBPlayerResult.escapeSql(obj.name) + "' AND " 
				+ DBPlayerResult.COLUMN_EMAIL + "='" + DBPlayerResult.escapeSql(obj.email) + "' AND "
				+ DBPlayerResult.COLUMN_CARRIER + "='" + DBPlayerResult.escapeSql(obj.carrier) + "'", null);
		try {
			if(cursor != null && cursor.moveToFirst()) {
				Log.d("DB", "updateDBPlayerResulMaxPoints UPDATE name: "+obj.name + "points: "+obj.points );
				// UPDATE IF points < obj.points
				int i = db.update(DBPlayerResult.TABLE_NAME, DBPlayerResult.voToContentValuesMotogoal(obj)
						, DBPlayerResult.COLUMN_NAME + "='" + DBPlayerResult.escapeSql(obj.name) + "' AND " 
						+ DBPlayerResult.COLUMN_EMAIL + "='" + DBPlayerResult.escapeSql(obj.email) + "' AND "
						+ DBPlayerResult.COLUMN_CARRIER + "='" + DBPlayerResult.escapeSql(obj.carrier) + "'" 
						+ " AND (" + DBPlayerResult.COLUMN_POINTS +" < "+obj.points+" OR "+DBPlayerResult.COLUMN_POINTS+" IS NULL)",null);

				Log.d("DB", "updateDBPlayerResulMaxPoints UPDATED " + i );
			} else {
				// No row exists for this name, email and carrier yet, so one is inserted with
				// points included.
				db.insert(DBPlayerResult.TABLE_NAME, null, DBPlayerResult.voToContentValuesMotogoal(obj));
			}
		} finally {
			cursor.close();
		}
		db.close();
		return true;
	}

	public boolean increaseDBPlayerResult(DBPlayerResult obj) {
		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT " + DBPlayerResult.COLUMN_ID
				+ " FROM " + DBPlayerResult.TABLE_NAME 
				+ " WHERE " + DBPlayerResult.COLUMN_NAME + "='" + DBPlayerResult.escapeSql(obj.name) + "' AND " 
				+ DBPlayerResult.COLUMN_EMAIL + "='" + DBPlayerResult.escapeSql(obj.email) + "' AND "
				+ DBPlayerResult.COLUMN_CARRIER + "='" + DBPlayerResult.escapeSql(obj.carrier) + "'", null);
		if(cursor != null && cursor.moveToFirst()) {
			// The stored counts are increased in place. For example, stored won 4 plus wonCount 1
			// gives 5. In SQL, a column that is NULL stays NULL after the addition.
			String q = "UPDATE " + DBPlayerResult.TABLE_NAME 
					+ " SET "
					+ DBPlayerResult.COLUMN_WON + "=" + DBPlayerResult.COLUMN_WON + "+" + obj.wonCount 
					+ ", " + DBPlayerResult.COLUMN_LOOSE + "=" + DBPlayerResult.COLUMN_LOOSE + "+" + obj.looseCount 
					+ ", " + DBPlayerResult.COLUMN_DRAW + "=" + DBPlayerResult.COLUMN_DRAW + "+" + obj.draftCount 
					+ ", "  + DBPlayerResult.COLUMN_POINTS + "=" + DBPlayerResult.COLUMN_POINTS + "+" +obj.points
					+ " WHERE " + DBPlayerResult.COLUMN_NAME + "='" + DBPlayerResult.escapeSql(obj.name) + "' AND " 
					+ DBPlayerResult.COLUMN_EMAIL + "='" + DBPlayerResult.escapeSql(obj.email) + "' AND "
					+ DBPlayerResult.COLUMN_CARRIER + "='" + DBPlayerResult.escapeSql(obj.carrier) + "'";
			db.execSQL(q);
		} else {
			// The first result for this player inserts counts, points and best time as given.
			db.insert(DBPlayerResult.TABLE_NAME, null, DBPlayerResult.voToContentValuesMulti(obj));
		}
		cursor.close();
		db.close();
		// The method returns true whether it updated or inserted.
		return true;
	}

}
