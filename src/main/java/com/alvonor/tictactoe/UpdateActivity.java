/*
 * Launch screen that makes sure a quiz is available and then routes the player onward. onCreate
 * loads saved players and seeds the private preferences with the bundled quiz as version 1 in "en"
 * if no quiz JSON is stored yet. It then picks the next screen from whether player 1 is saved and
 * whether droid settings exist. The remote path, checkAsync, checks a version endpoint on a
 * background thread and downloads the quiz when the version is newer or the language changed. It
 * then waits at least three seconds and either routes onward or shows a retry dialog when no quiz
 * is stored.
 */
package com.alvonor.tictactoe;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.google.gson.Gson;
import com.alvonor.hiddenobject.CountryActivity;
import com.alvonor.hiddenobject.CustomizationActivity;
import com.alvonor.hiddenobject.MainActivity;
import com.alvonor.hiddenobject.R;
import com.alvonor.hiddenobject.Settings;
import com.alvonor.tictactoe.business.Utils;
import com.alvonor.tictactoe.model.Player;
import com.alvonor.tictactoe.model.Players;
import com.alvonor.tictactoe.quiz.QuizGroup;
import com.alvonor.tictactoe.quiz.QuizVersion;

import java.util.HashMap;
import java.util.Locale;

public class UpdateActivity extends Activity {
	public static final String APP_PREF = "tictactoe.preferences";

	private static final String TAG = "UpdateActivity";
	private static final String PREF_VERSION = "version";
	private static final String PREF_QUIZ_LANGUAGE = "PREF_QUIZLANGUAGE";
	public static final String PREF_QUIZ_JSON = "guizjson";
	public static final String PREF_UPDATE_TIMESTAMP = "check_timestamp";
	/**
	 * 15 * 60 * 1000 = 900,000 ms.
	 */
	private static final long UPDATE_FREQUENCY =  15* 60 * 1000; // updateFrequency in ms

	/**
	 * Language recorded for the bundled quiz asset, and the fallback when no language was saved.
	 */
	private static final String LOCAL_QUIZ_FILE_LANGUAGE = "en";
	AlertDialog alertDialog;

	SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		Players.loadSavedPlayers(UpdateActivity.this);
		
		String lang = Locale.getDefault().getLanguage();
		Log.d("LANG", "lang:" + lang);
		
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_update);
		
		// The single editor is shared by setDefaultQuiz and loadQuizData; each commits its own
		// batch.
		sharedPreferences = getSharedPreferences(APP_PREF,
				Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		
		Log.d ("model", "" + Build.MODEL);
		
		// Must run after sharedPreferences and editor are assigned above, since setDefaultQuiz
		// uses both.
		setDefaultQuiz ();
		goToNextActivity();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(R.layout.action_bar);
		TextView titleTextView = (TextView) getActionBar().getCustomView()
				.findViewById(R.id.textView1);
		titleTextView.setText(R.string.app_name);

		return true;
	}
	
	
	
	private boolean checkForUpdates() {
		// Default 1 matches the version written when the bundled quiz is seeded.
		int currentVersion = sharedPreferences.getInt(PREF_VERSION, 1);

		String langCode = Utils.getQuestionLangValue(this);
		
		String url = getResources().getString(R.string.urlVersion)
				+ "?lang="+langCode;

		String sVersion = Utils.readUrlString(url);
		Log.d (TAG, "remote version json="+sVersion);
		
		// A failed fetch (null) skips the update and returns false.
		if(sVersion!=null){
			Gson gson = new Gson();
			QuizVersion newVersion = gson.fromJson(sVersion, QuizVersion.class);
			String lastSavedLangCode = sharedPreferences.getString(PREF_QUIZ_LANGUAGE,
					LOCAL_QUIZ_FILE_LANGUAGE);
			
			// Loads when the remote version is higher or the language changed. For example, stored
			// 1 and remote 2 loads. Stored 3 and remote 3 also loads if the saved "en" differs
			// from a current "de".
			if((newVersion != null) && ((newVersion.version > currentVersion) ||(!lastSavedLangCode.equals(langCode)))){
				return loadQuizData(langCode, newVersion.version);

		}
		else{
			return false;
		}
		}
		return false;
		
	}

	private boolean loadQuizData(String langCode, int updatedVersion){
		String url = getResources().getString(R.string.urlQuiz)
				+ "?lang="+langCode;
		boolean success = false; 
		String quizJson = Utils.readUrlString(url);
		// A null or empty download leaves every stored value untouched and reports failure.
		if(quizJson!=null && quizJson.length()>0){
			
			editor.putString(PREF_QUIZ_JSON,
					quizJson);
			editor.putString(PREF_QUIZ_LANGUAGE, langCode);
			editor.putInt(PREF_VERSION, updatedVersion);
			editor.putLong(PREF_UPDATE_TIMESTAMP, System.currentTimeMillis());
			// commit writes synchronously, so onPostExecute on the UI thread reads the new quiz.
			editor.commit();
			success = true;
			Gson gson = new Gson ();
			// Parsed only to log the re-serialized form.
			QuizGroup group = gson.fromJson(quizJson, QuizGroup.class);
			Log.d (TAG, ""+ gson.toJson(group));
		}	
		return success;
	}
	
	private void checkAsync ( ){
		new AsyncTask<Void, Void, Void> (){

			@Override
			protected Void doInBackground(Void... params) {
				long start = System.currentTimeMillis();
				checkForUpdates();
				
				
				try {
					long current = System.currentTimeMillis();
					// Pads the check to three seconds. If it took 1,200 ms, the thread sleeps 3000
					// - 1200 = 1,800 ms.
					if(current - start < 3000){
						Thread.sleep (3000 - current + start);
					}
				} catch (InterruptedException e) {

					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
			
				// The error appears only when no quiz was ever stored. A failed update with an
				// existing quiz still moves on.
				if (sharedPreferences.getString(PREF_QUIZ_JSON, null) == null) {
					showAlert();

				} else {
					goToNextActivity();
				}
									

			}
			
		}.execute(new Void[] {});
	}
	
	private void goToNextActivity() {
		// No saved player 1 leads to login. A player without droid settings leads to
		// customization. Otherwise the country screen opens. Each branch finishes this screen.
		if(!Players.isPlayerSaved(UpdateActivity.this, "PREFS_PLAYER1")){
			Intent intent = new Intent(getApplicationContext(),
					LoginActivity.class);

			startActivity(intent);
			finish();
		}
		else{
			if(Settings.getDroidJson(this)==null){
				Intent intent = new Intent(getApplicationContext(),
						CustomizationActivity.class);
				startActivity(intent);
				finish();
			}
			else{
				Intent intent = new Intent(getApplicationContext(),
						CountryActivity.class);
				startActivity(intent);
				finish();
			}
		}
	}

	private void waitForConfirmation() {

		// Reveals button1, which opens MainActivity and closes this screen.
		View button = findViewById(R.id.button1);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						MainActivity.class);
				startActivity(intent);
				finish();

			}

		});
		button.setVisibility(View.VISIBLE);
	}

	private void showAlert() {

		// No dialog is shown for an activity already finishing. Any earlier dialog is cancelled so
		// only one is visible.
		if (!isFinishing()) {
			if (alertDialog != null) {
				alertDialog.cancel();
			}

			AlertDialog.Builder bld = new AlertDialog.Builder(this);
			bld.setMessage(R.string.firstUpdateError);
			bld.setTitle("Error");
			// Not cancelable, so the user must choose retry, which reruns checkAsync, or cancel,
			// which closes the activity.
			bld.setCancelable(false);

			bld.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.cancel();
							checkAsync();
						}
					});
			bld.setNegativeButton(android.R.string.cancel,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							finish();
						}
					});

			alertDialog = bld.create();
			alertDialog.show();
		}
	}

	private void showCountry() {
		// Maps player 1's stored country code to a name. textView1 is shown only when a non-empty
		// name is found.
		HashMap<String, String> countryCodeToNames = Utils
				.getCountryCodeToNamesMap(null);

		Player player = Players.player1;

		if (player != null) {

			String country = countryCodeToNames.get(player.country_name);
			if (country != null && country.length() > 0) {
				TextView text = (TextView) findViewById(R.id.textView1);
				text.setText(country);
				text.setVisibility(View.VISIBLE);
			}
		}
	}

	private void setDefaultQuiz(){
		
		
		// Seeds only when the key is absent, so a downloaded quiz is never replaced by the asset.
		if(!sharedPreferences.contains(PREF_QUIZ_JSON)){
			String jsonQuiz = Utils.readAssetString(this, getString(R.string.quiz_local_file));
			editor.putString(PREF_QUIZ_JSON, jsonQuiz);
			editor.putInt (PREF_VERSION, 1);
			editor.putString(PREF_QUIZ_LANGUAGE, LOCAL_QUIZ_FILE_LANGUAGE);
			editor.commit();
		}
	}
}
