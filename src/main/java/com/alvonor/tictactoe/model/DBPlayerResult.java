/*
 * Holds one player result row and defines the "player" table schema. It converts that row to and
 * from ContentValues, a database Cursor, a Parcel and URL query strings. The constructors fill
 * player identity through setPlayersData. The four ContentValues builders each write a different
 * subset of columns, and DBHelper chooses which one each write uses. The Parcel form carries only
 * id, name, email, carrier, bestTime, the three counts and points, written and read in the same
 * order.
 */
package com.alvonor.tictactoe.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class DBPlayerResult implements Parcelable {

	public static final String TABLE_NAME			= "player";
	public static final String COLUMN_ID			= "_id";
	public static final String COLUMN_NAME			= "name";
	public static final String COLUMN_EMAIL			= "email";
	public static final String COLUMN_CARRIER		= "carrier";
	public static final String COLUMN_BEST_TIME		= "best_time";
	public static final String COLUMN_WON			= "won";
	public static final String COLUMN_LOOSE			= "loose";
	public static final String COLUMN_DRAW			= "draw";
	public static final String COLUMN_POINTS		= "points";
	public static final String COLUMN_NICKNAME		= "nickname";
	public static final String COLUMN_COUNTRY		= "country";
	

	/**
	 * Name, email, carrier and nickname must be non-null on insert. The numeric columns and
	 * country may be NULL.
	 */
	public static final String DATABASE_CREATE 		=	"create table "
														+ TABLE_NAME 
														+ "("
														+ COLUMN_ID 			+ " integer primary key autoincrement, " 
														+ COLUMN_NAME 			+ " text not null, " 
														+ COLUMN_EMAIL 			+ " text not null, " 
														+ COLUMN_CARRIER 		+ " text not null, " 

														+ COLUMN_BEST_TIME 		+ " integer, " 
														+ COLUMN_WON 			+ " integer, " 
														+ COLUMN_LOOSE 			+ " integer, " 
														+ COLUMN_DRAW 			+ " integer, " 
														+ COLUMN_POINTS			+ " integer, " 
														+ COLUMN_NICKNAME 		+ " text not null, " 
														+ COLUMN_COUNTRY 		+ " text " 
														+ ");";

	public long id;
	public String name;
	public String email;
	public String carrier;
	public String countryName;
	public long bestTime;
	public int wonCount;
	public int looseCount;
	public int draftCount;
	public int points;

	/**
	 * Filled only from Player and sent in the URL strings. These fields are neither stored in the
	 * table nor parceled.
	 */
	public String group_id;
	public String nickName;
	public int termsAgreed;
	public int offersAgreed;

	public DBPlayerResult(String points, Player player) {
		try {
			// For example, "12" gives 12. "abc" or null makes parseInt throw
			// NumberFormatException, so points falls back to 0.
			this.points = Integer.parseInt(points);
		} catch (NumberFormatException e) {
			this.points = 0;
		}
		setPlayersData(player);
	}

	public DBPlayerResult(String name, String email, String carrier, long time) {
		super();
		this.name = name;
		this.email = email;
		this.carrier = carrier;
		this.bestTime = time;
	}

	public DBPlayerResult(long time, Player player) {
		super();
		this.bestTime = time;
		setPlayersData(player);
	}

	public DBPlayerResult(int won, int loose, int draf, int points, Player player) {
		super();
		setPlayersData(player);
		this.wonCount 	= won;
		this.looseCount = loose;
		this.draftCount = draf;
		this.points 	= points;
	}

	public DBPlayerResult() {
		super();
	}

	/**
	 * Doubles single quotes so the value can be placed inside a quoted SQL literal.
	 */
	static String escapeSql(String value) {
		// For example, O'Neil becomes O''Neil. A null value stays null.
		return value == null ? null : value.replace("'", "''");
	}

	public static String getSingleModeLEaderBoardQuery(String carrier) {
		String q;
		if(carrier==null) {
			// Without a carrier the query applies no filter. Rows come out in ascending best_time
			// order.
			q = "SELECT * FROM " + TABLE_NAME + " ORDER BY " + COLUMN_BEST_TIME;
		} else {
			q =	"SELECT * FROM " + TABLE_NAME + " WHERE "
					+ COLUMN_CARRIER + "='" + escapeSql(carrier) +"' ORDER BY " + COLUMN_BEST_TIME;
		}
		return q;
	}

	/**
	 * Identity fields only, with no scores or time. Updates that use it leave those columns as
	 * they are.
	 */
	public static ContentValues voToContentValues(DBPlayerResult obj) {
		ContentValues cv = new ContentValues();
		cv.put(DBPlayerResult.COLUMN_NAME, obj.name);
		cv.put(DBPlayerResult.COLUMN_EMAIL, obj.email);
		cv.put(DBPlayerResult.COLUMN_CARRIER, obj.carrier);
		cv.put(DBPlayerResult.COLUMN_NICKNAME, obj.nickName);
		cv.put(DBPlayerResult.COLUMN_COUNTRY, obj.countryName);
		return cv;
	}

	/**
	 * Identity fields plus points, used by the max-points update and insert.
	 */
	public static ContentValues voToContentValuesMotogoal(DBPlayerResult obj) {
		ContentValues cv = new ContentValues();
		cv.put(DBPlayerResult.COLUMN_NAME, obj.name);
		cv.put(DBPlayerResult.COLUMN_EMAIL, obj.email);
		cv.put(DBPlayerResult.COLUMN_CARRIER, obj.carrier);
		cv.put(DBPlayerResult.COLUMN_NICKNAME, obj.nickName);
		cv.put(DBPlayerResult.COLUMN_COUNTRY, obj.countryName);
		cv.put(DBPlayerResult.COLUMN_POINTS, obj.points);
		return cv;
	}

	/**
	 * Scores, counts and best time without nickname or country.
	 */
	public static ContentValues voToContentValuesMulti(DBPlayerResult obj) {
		ContentValues cv = new ContentValues();
		cv.put(DBPlayerResult.COLUMN_NAME, obj.name);
		cv.put(DBPlayerResult.COLUMN_EMAIL, obj.email);
		cv.put(DBPlayerResult.COLUMN_CARRIER, obj.carrier);
		cv.put(DBPlayerResult.COLUMN_BEST_TIME, obj.bestTime);
		cv.put(DBPlayerResult.COLUMN_POINTS, obj.points);
		cv.put(DBPlayerResult.COLUMN_WON, obj.wonCount);
		cv.put(DBPlayerResult.COLUMN_DRAW, obj.draftCount);
		cv.put(DBPlayerResult.COLUMN_LOOSE, obj.looseCount);
		return cv;
	}

	public static ContentValues voToContentValuesSingle(DBPlayerResult obj) {
		ContentValues cv = new ContentValues();
		cv.put(DBPlayerResult.COLUMN_CARRIER, obj.carrier);
		cv.put(DBPlayerResult.COLUMN_BEST_TIME, obj.bestTime);
		return cv;
	}

	public static DBPlayerResult fromDBCursor(Cursor cursor) {

		DBPlayerResult obj = new DBPlayerResult();
		// Every column is looked up by name, so the cursor must come from a SELECT * query like
		// those in DBHelper.
		obj.id = cursor.getInt(cursor.getColumnIndex(DBPlayerResult.COLUMN_ID));
		obj.name 		= cursor.getString(cursor.getColumnIndex(DBPlayerResult.COLUMN_NAME));
		obj.email 		= cursor.getString(cursor.getColumnIndex(DBPlayerResult.COLUMN_EMAIL));
		obj.carrier		= cursor.getString(cursor.getColumnIndex(DBPlayerResult.COLUMN_CARRIER));
		obj.bestTime 	= cursor.getLong(cursor.getColumnIndex(DBPlayerResult.COLUMN_BEST_TIME));
		obj.wonCount 	= cursor.getInt(cursor.getColumnIndex(DBPlayerResult.COLUMN_WON));
		obj.looseCount 	= cursor.getInt(cursor.getColumnIndex(DBPlayerResult.COLUMN_LOOSE));
		obj.draftCount 	= cursor.getInt(cursor.getColumnIndex(DBPlayerResult.COLUMN_DRAW));
		obj.points 		= cursor.getInt(cursor.getColumnIndex(DBPlayerResult.COLUMN_POINTS));
		obj.countryName = cursor.getString(cursor.getColumnIndex(DBPlayerResult.COLUMN_COUNTRY));
		obj.nickName 	= cursor.getString(cursor.getColumnIndex(DBPlayerResult.COLUMN_NICKNAME));

		return obj;

	}

	public String toString() {
		return "DBPlayerResult:"+id+ "," + name + "," + email  + "," + bestTime;
	}


	/**
	 * A null name, email or carrier gives an empty value after its key. The keys use snake_case
	 * here, unlike toMotogoalURLParams, so each string must keep its own spelling.
	 */
	public String toURLParams(boolean isMultiplayerMode) {
		StringBuilder s = new StringBuilder();
		s.append("name=");
		if(this.name != null) {
			s.append(toUrlParam(name));
		}
		s.append("&email=");
		if(this.email != null) {
			s.append(toUrlParam(email));
		}
		s.append("&carrier=");
		if(this.carrier != null) {
			s.append(toUrlParam(carrier));
		}
		s.append("&bestTime=").append(this.bestTime);
		s.append("&wonCount=").append(this.wonCount);
		s.append("&looseCount=").append(this.looseCount);
		s.append("&draft_count=").append(this.draftCount);
		s.append("&points=").append(this.points);
		// MP marks multiplayer and SP marks single player.
		s.append("&mode=").append(isMultiplayerMode?"MP":"SP");

		s.append("&group_id=").append(toUrlParam(this.group_id));
		s.append("&nickname=").append(toUrlParam(this.nickName));
		s.append("&terms_agreed=").append(this.termsAgreed);
		s.append("&offers_agreed=").append(this.offersAgreed);
		s.append("&country_name=").append(toUrlParam(this.countryName));

		return s.toString();
	}

	public String toMotogoalURLParams() {
		StringBuilder s = new StringBuilder();
		s.append("name=");
		if(this.name != null) {
			s.append(toUrlParam(name));
		}
		s.append("&email=");
		if(this.email != null) {
			s.append(toUrlParam(email));
		}
		s.append("&carrier=");
		if(this.carrier != null) {
			s.append(toUrlParam(carrier));
		}
		s.append("&points=").append(this.points);
		s.append("&groupId=").append(toUrlParam(this.group_id));
		s.append("&nickName=").append(toUrlParam(this.nickName));
		s.append("&termsAgreed=").append(this.termsAgreed);
		s.append("&offersAgreed=").append(this.offersAgreed);
		s.append("&countryName=").append(toUrlParam(this.countryName));
		return s.toString();
	}


	public static String toUrlParam(String s) {
		// A null input, or an encoding failure, yields an empty string.
		String rv = "";
		if(s!=null) {
			try {
				// Spaces become '+' and reserved characters are percent-encoded, so "Ann Lee"
				// becomes "Ann+Lee".
				rv = URLEncoder.encode(s, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return rv;
	}



	@Override
	public int describeContents() {
		return 0;
	}


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This write order must match the reads in DBPlayerResult(Parcel). Nickname, country,
		// group and consent flags are not carried.
		dest.writeLong(this.id);
		dest.writeString(this.name);
		dest.writeString(this.email);
		dest.writeString(this.carrier);
		dest.writeLong(this.bestTime);
		dest.writeInt(this.wonCount);
		dest.writeInt(this.looseCount);
		dest.writeInt(this.draftCount);
		dest.writeInt(this.points);
	}

	public static final Parcelable.Creator<DBPlayerResult> CREATOR
	= new Parcelable.Creator<DBPlayerResult>() {

		@Override
		public DBPlayerResult[] newArray(int size) {
			return new DBPlayerResult[size];
		}

		@Override
		public DBPlayerResult createFromParcel(Parcel source) {
			return new DBPlayerResult(source);
		}
	};;
	
	
	/**
	 * Reads fields in exactly the order writeToParcel wrote them.
	 */
	DBPlayerResult(Parcel p) {
		this.id 		= p.readLong();
		this.name 		= p.readString();
		this.email 		= p.readString();
		this.carrier 	= p.readString();
		this.bestTime 	= p.readLong();
		this.wonCount	= p.readInt();
		this.looseCount	= p.readInt();
		this.draftCount = p.readInt();
		this.points 	= p.readInt();;
	}


	public void invertCounts() {
		// Turns one player's result into the opponent's view. Won and loose swap, draftCount
		// stays, and points 2 and 0 swap while any other value such as 1 is kept. For example, won
		// 1, loose 0 and 2 points become won 0, loose 1 and 0 points.
		int tmp = this.wonCount;
		this.wonCount = this.looseCount;
		this.looseCount = tmp;
		if(points == 2) {
			points = 0;
		} else if(points == 0) {
			points = 2;
		}
		
	}
	
	public void setPlayersData(Player player) {
		name = player.name;
		email = player.email;
		carrier = player.carrier;
		countryName = player.country_name;
		group_id = player.groupId;
		nickName = player.nickName;
		// Booleans are stored as 1 or 0 for the URL parameters.
		termsAgreed = player.terms_agreed?1:0;
		offersAgreed = player.offers_agreed?1:0;
		countryName = player.country_name;
	}
}
