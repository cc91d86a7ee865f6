/*
 * Keeps the two players as shared static state and stores each one as Gson JSON under its own key
 * in the private "tictactoe.preferences" SharedPreferences file. loadSavedPlayers replaces both
 * statics from storage, and the save methods write them back. logout clears the in-memory objects
 * and deletes the stored entries.
 */
package com.alvonor.tictactoe.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.alvonor.hiddenobject.Settings;

public class Players {

	public final static String PREFS_PLAYER1="PREFS_PLAYER1";
	public final static String PREFS_PLAYER2="PREFS_PLAYER2";

	/**
	 * Defaults used until loadSavedPlayers runs: player1 has number 0 and player2 has number 1.
	 */
	public static Player player1 = new Player(0);
	public static Player player2 = new Player(1);

	public static void loadSavedPlayers(Context context) {
		player1 = Players.loadPlayer(context, PREFS_PLAYER1,0);
		player2 = Players.loadPlayer(context, PREFS_PLAYER2,1);
	}
	
	private static void populateTest(Player player1, Player player2) {
		player1.name="aaa";
		player1.email="aaa@example.com";
		player1.carrier="Best Buy";
		player1.groupId="store1234";
		
		player2.name="bbb";
		player2.email="bbb@example.com";
		player2.carrier="Verizon";
		player1.groupId="store1234";
		
	}

	/**
	 * Clears the existing objects in place, so any holder of player1 or player2 sees the emptied
	 * fields.
	 */
	public static void logout(Context context) {

		player1.clear();
		player2.clear();
		removePlayer(context,PREFS_PLAYER1);
		removePlayer(context,PREFS_PLAYER2);
		Settings.cleanDroidJson(context);

	}

	public static void savePlayer1(Context context) {
		savePlayer(context, player1, PREFS_PLAYER1);
	}
	public static void savePlayer2(Context context) {
		savePlayer(context, player2, PREFS_PLAYER2);
	}
	
	/**
	 * A null player writes nothing. commit writes synchronously before returning.
	 */
	public static void savePlayer(Context context, Player player, String key) {
		if (player!= null) {
			final String prefName="tictactoe.preferences";
			SharedPreferences sharedPref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
			SharedPreferences.Editor edit=sharedPref.edit();
			edit.putString(key, player.getJSON());
			edit.commit();	
		}
	}
	
	/**
	 * A missing key yields a fresh Player with defaultNumber. Stored JSON keeps the number it was
	 * saved with.
	 */
	public static Player loadPlayer(Context context, String key, int defaultNumber) {
		String prefJson = null;
		final String prefName="tictactoe.preferences";
		SharedPreferences sharedPref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		prefJson = sharedPref.getString(key, null);
		Player p = null;
		if (prefJson != null) {
			Gson gson = new Gson();
			p = gson.fromJson(prefJson, Player.class);
		} else {
			p = new Player(defaultNumber);
		}
		return p;
	}
	
	public static void removePlayer(Context context, String key) {
		final String prefName="tictactoe.preferences";
		SharedPreferences sharedPref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit=sharedPref.edit();
		edit.remove(key);
		edit.commit();	
	}
	
	public static boolean isPlayerSaved(Context context, String key) {
		final String prefName="tictactoe.preferences";
		SharedPreferences sharedPref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		return (sharedPref.contains(key));
	}
}
