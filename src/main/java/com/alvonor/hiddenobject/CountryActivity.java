/*
 * Splash screen that runs before MainActivity: it loads saved players, shows the instructions text
 * when player 1's country code maps to a name, then decides whether to download a fresh quiz. The
 * quiz JSON, its version, its language and the time of the last download are kept in the
 * tictactoe.preferences SharedPreferences, seeded from a bundled asset on first run. A download
 * runs on a background AsyncTask when the language from Utils.getQuestionLangValue differs from
 * the stored one or the last successful download is more than fifteen minutes old. Afterwards the
 * user gets a continue button, goes straight to MainActivity, or sees a retry dialog.
 */
package com.alvonor.hiddenobject;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.google.gson.Gson;
import com.alvonor.tictactoe.business.Utils;
import com.alvonor.tictactoe.model.Player;
import com.alvonor.tictactoe.model.Players;
import com.alvonor.tictactoe.quiz.QuizGroup;
import com.alvonor.tictactoe.quiz.QuizVersion;

import java.util.HashMap;

public class CountryActivity extends Activity {

	/**
	 * Stays true unless initializeSplashText finds a non-empty instructions string; after a
	 * background check it decides whether to skip straight to MainActivity because there is
	 * nothing to read.
	 */
	boolean emptySplash = true;

	private static final String LOCAL_QUIZ_FILE_LANGUAGE = "en";
	/**
	 * Fifteen minutes in milliseconds: 15 * 60 * 1000 = 900000.
	 */
	private static final long UPDATE_FREQUENCY = 15 * 60 * 1000;
	private static final String PREF_QUIZ_LANGUAGE = "PREF_QUIZLANGUAGE";
	private static final String PREF_VERSION = "version";
	public static final String PREF_UPDATE_TIMESTAMP = "check_timestamp";
	public static final String PREF_QUIZ_JSON = "guizjson";
	public static final String APP_PREF = "tictactoe.preferences";
	SharedPreferences sharedPreferences;
	
	AlertDialog alertDialog;
	private static final String TAG = "CountryActivity";
	private SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_country);

		// Players must be loaded first, because showCountry reads Players.player1.
		Players.loadSavedPlayers(this);
		showCountry();
		updateQuestions();
	}

	private void showCountry() {
		HashMap<String, String> countryCodeNames = Utils.getCountryCodeToNamesMap(null);
		Player p1 = Players.player1;
		if (p1 != null) {
			String title1 = countryCodeNames.get(p1.country_name); // get name from code
			if (title1 != null && title1.length() > 0) {
				TextView tv = (TextView) findViewById(R.id.textView1);
				// The country code is only logged; the text shown is always the fixed instructions
				// string.
				initializeSplashText(p1.country_name);
				tv.setVisibility(View.VISIBLE);
			}
		}
		View button = findViewById(R.id.button1);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToNextActivity();
			}
		});
		// The continue button stays hidden behind the progress bar until showButton or the
		// background check settles what happens next.
		button.setVisibility(View.INVISIBLE);
		findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
	}

	private void showButton() {
		findViewById(R.id.button1).setVisibility(View.VISIBLE);
		findViewById(R.id.progressBar1).setVisibility(View.INVISIBLE);
	}

	protected void goToNextActivity() {
		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		startActivity(intent);
		finish();
	}

	private void initializeSplashText(String countryCode) {
		String htmlText = getResources().getString(R.string.instructions_body);
		emptySplash = (htmlText == null || htmlText.length() <= 0);
		Log.d("country", "text: cc=" + countryCode + " html:" + htmlText);
		final TextView chb = (TextView) findViewById(R.id.textView1);
		if (htmlText != null && htmlText.length() > 0) {
			chb.setText(Html.fromHtml(htmlText));
			chb.setMovementMethod(LinkMovementMethod.getInstance());
			chb.postInvalidate();
			chb.setVisibility(View.VISIBLE);
		} else {
			chb.setVisibility(View.INVISIBLE);
		}
	}

	private void updateSplashText(final String htmlText) {
		final TextView chb = (TextView) findViewById(R.id.textView1);
		// Posting runs the view change on the UI thread, so this method can be called from a
		// background thread.
		chb.post(new Runnable() {

			@Override
			public void run() {
				if (htmlText != null && htmlText.length() > 0) {
					chb.setText(Html.fromHtml(htmlText));
					chb.setMovementMethod(LinkMovementMethod.getInstance());
					chb.postInvalidate();
					chb.setVisibility(View.VISIBLE);
				} else {
					chb.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	private void updateQuestions() {
		// The preferences and editor fields are set here for the first time, so every later update
		// method depends on updateQuestions having run.
		sharedPreferences = getSharedPreferences(APP_PREF, Activity.MODE_PRIVATE);
		editor = sharedPreferences.edit();

		Log.d("model", "" + Build.MODEL);
		// Seeding runs before the stored language is read, so on first run langInUse comes back as
		// the bundled file's language.
		setDefaultQuiz();

		String langInUse = sharedPreferences.getString(PREF_QUIZ_LANGUAGE, LOCAL_QUIZ_FILE_LANGUAGE);
		String langSystem = Utils.getQuestionLangValue(this);
		
		
		
		// Example: on first run the stored timestamp defaults to 0, so 0 + 900000 is already past
		// and a check always runs; after a download at time T, no check runs before T + 900000 ms
		// unless the language changed.
		if (!langSystem.equals(langInUse) || (System.currentTimeMillis() > (sharedPreferences.getLong(PREF_UPDATE_TIMESTAMP, 0) + UPDATE_FREQUENCY))) {
			Log.d(TAG, "check for updates update");
			checkAsync();
		} else {
			Log.d(TAG, "skip update");
			showButton();
		}
	}

	private void setDefaultQuiz() {
		// Only the first run writes the bundled quiz, marked as version 1 in the local-file
		// language; stored data, downloaded or not, is never overwritten here.
		if (!sharedPreferences.contains(PREF_QUIZ_JSON)) {
			String json = Utils.readAssetString(this, getString(R.string.quiz_local_file));
			editor.putString(PREF_QUIZ_JSON, json);
			editor.putInt(PREF_VERSION, 1);
			editor.putString(PREF_QUIZ_LANGUAGE, LOCAL_QUIZ_FILE_LANGUAGE);
			editor.commit();
		}
	}

	// check for updates in background, show ui
	private void checkAsync() {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				long t = System.currentTimeMillis();
				checkForUpdates();
				try {
					long t2 = System.currentTimeMillis();
					// Makes the background work last at least three seconds: if checkForUpdates
					// took 1200 ms, the thread sleeps 1800 ms more; a check of 3000 ms or longer
					// adds no delay.
					if (t2 - t < 3000)
						Thread.sleep(3000 - t2 + t);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return null;
			}

			// Runs on the UI thread after the background work; the boolean from checkForUpdates is
			// ignored, and only what ended up in preferences matters.
			protected void onPostExecute(Void result) {
				{
					// The alert appears only when no quiz JSON is stored at all; otherwise the
					// bundled or last downloaded quiz is used.
					if (sharedPreferences.getString(PREF_QUIZ_JSON, null) == null)
						showAlert();
					else {
						if (emptySplash) {
							goToNextActivity();
						} else
							showButton();
					}
				}
			};
		}.execute();
	}

	// ////// update functions ///////////////////////////////

	private boolean checkForUpdates() {
		// A missing version defaults to 1, the number given to the bundled quiz.
		int localVersion = sharedPreferences.getInt(PREF_VERSION, 1);
		String countryCode = Utils.getQuestionLangValue(this);
		String versionUrl = getResources().getString(R.string.urlVersion) + "?lang=" + countryCode;
		String jsonVersion = Utils.readUrlString(versionUrl);
		Log.d(TAG, "remote version json=" + jsonVersion);
		// A null response leaves the stored data untouched and returns false.
		if (jsonVersion != null) {
			Gson gson = new Gson();

			QuizVersion quizVersion = gson.fromJson(jsonVersion, QuizVersion.class);
			String langInUse = sharedPreferences.getString(PREF_QUIZ_LANGUAGE, LOCAL_QUIZ_FILE_LANGUAGE);
			if (quizVersion != null) {
				// The download is skipped only when the remote version is not newer and the
				// language matches; a language change downloads even an older or equal version,
				// for example remote 3 against local 5 when switching from en to de.
				if (quizVersion.version <= localVersion && langInUse.equals(countryCode))
					return false;
				else {
					return loadQuizData(countryCode, quizVersion.version);
				}
			}
		}
		return false;
	}

	private boolean loadQuizData(String countryCode, int version) {
		String urlJson = getResources().getString(R.string.urlQuiz) + "?lang=" + countryCode;
		String jsonData = Utils.readUrlString(urlJson);
		// Null or empty data changes nothing and leaves the timestamp as it was, so the next
		// launch checks again.
		if (jsonData != null && jsonData.length() > 0) {
			editor.putString(PREF_QUIZ_JSON, jsonData);
			editor.putString(PREF_QUIZ_LANGUAGE, countryCode);
			editor.putInt(PREF_VERSION, version);
			// The timestamp is written only after a successful download, and this commit saves all
			// four values together.
			editor.putLong(PREF_UPDATE_TIMESTAMP, System.currentTimeMillis()).commit();
			Gson gson = new Gson();
			// The parse into QuizGroup only feeds the debug log; the raw JSON string is what gets
			// stored.
			QuizGroup group = gson.fromJson(jsonData, QuizGroup.class);
			Log.d(TAG, "" + gson.toJson(group));
			return true;
		}
		return false;
	}

	private void showAlert() {
		if (!isFinishing()) {
			// Any earlier dialog is cancelled so that repeated failures never stack dialogs.
			if (alertDialog != null)
				alertDialog.cancel();
			AlertDialog.Builder bld = new AlertDialog.Builder(CountryActivity.this);
			bld.setMessage(R.string.firstUpdateError);
			bld.setTitle("Error");
			bld.setCancelable(false);
			bld.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					// OK starts a new background check, which shows this dialog again if quiz data
					// is still missing.
					checkAsync();
				}
			});
			bld.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			alertDialog = bld.create();
			alertDialog.show();
		}
	}

}
