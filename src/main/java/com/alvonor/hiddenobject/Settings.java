/*
 * Stores the game's state in one private SharedPreferences file: a droid JSON string, an
 * auto-start flag and a score for each of two levels. Every accessor is static and opens the
 * preferences through getPrefs on each call. Writes use commit, which saves synchronously. Level 0
 * maps to the "level1" key, and any other level number maps to "level2".
 */
package com.alvonor.hiddenobject;

import android.content.Context;
import android.content.SharedPreferences;

public class Settings {
  
  private static final String PREFS_NAME = "hidden_object_prefs";
  
  public static final String PREF_DROID_JSON = "droid_json";
  public static final String PREF_AUTO_START_GAME = "auto_start_game";
  public static final String PREF_LEVEL1 = "level1";
  public static final String PREF_LEVEL2 = "level2";
  
  SharedPreferences sharedPreferences;

  private static SharedPreferences getPrefs(Context context) {
    return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
  }
  
  public static void setDroidJson(Context context, String droidJson) {
    SharedPreferences.Editor editor = getPrefs(context).edit();
    editor.putString(PREF_DROID_JSON, droidJson);
    editor.commit();
  }
  
  public static void cleanDroidJson(Context context) {
    SharedPreferences.Editor editor = getPrefs(context).edit();
    editor.remove(PREF_DROID_JSON);
    editor.commit();
  }
    
  public static String getDroidJson(Context context) {
    // Returns null when the value was never set or after cleanDroidJson; callers check for null.
    return getPrefs(context).getString(PREF_DROID_JSON, null);
  }
  
  public static void setPoints(Context context, int level, int points) {
    SharedPreferences.Editor editor = getPrefs(context).edit();
    // Any level other than 0, for example 1, 5 or -1, writes to the level2 key.
    editor.putInt(level == 0 ? PREF_LEVEL1 : PREF_LEVEL2, points);
    editor.commit();
  }
  
  public static void clearPoints(Context context) {
    SharedPreferences.Editor editor = getPrefs(context).edit();
    // Writes zeros rather than removing the keys; getPoints returns 0 in both cases.
    editor.putInt(PREF_LEVEL1, 0);
    editor.putInt(PREF_LEVEL2, 0);
    editor.commit();
  }
  
  public static int getPoints(Context context, int level) {
    return getPrefs(context).getInt(level == 0 ? PREF_LEVEL1 : PREF_LEVEL2, 0);
  }
  
  public static int getTotalPoints(Context context) {
    SharedPreferences prefs = getPrefs(context);
    // A key that was never written counts as 0, so a fresh install totals 0.
    return prefs.getInt(PREF_LEVEL1, 0) + prefs.getInt(PREF_LEVEL2, 0);
  }
  
  public static void setAutoStartGame(Context context, boolean startAutomatically) {
    SharedPreferences.Editor editor = getPrefs(context).edit();
    editor.putBoolean(PREF_AUTO_START_GAME, startAutomatically);
    editor.commit();
  }
  
  public static boolean getAutoStartGame(Context context) {
    // Defaults to false when the flag was never written.
    return getPrefs(context).getBoolean(PREF_AUTO_START_GAME, false);
  }
}
