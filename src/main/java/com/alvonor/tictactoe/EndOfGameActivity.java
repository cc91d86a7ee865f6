/*
 * Shows the end-of-game score from Settings with the saved droid image, and lets the player replay
 * or submit. Submitting records the score locally as a max and builds a saveRecord URL from the
 * saved player. Players whose country passes InsidersUtils.isInsidersCountry first have their
 * email and country posted, and the URL is queued only after a successful reply. On success, or
 * for other countries, the URL goes to UserDataSender's queue, points are cleared and the
 * leaderboard opens; a failed post opens a dialog leading to a login screen that carries the URL.
 */
package com.alvonor.tictactoe;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvonor.hiddenobject.Droid;
import com.alvonor.hiddenobject.MainActivity;
import com.alvonor.hiddenobject.R;
import com.alvonor.hiddenobject.Settings;
import com.alvonor.insiders.InsidersActionListener;
import com.alvonor.insiders.InsidersActionResult;
import com.alvonor.insiders.InsidersUtils;
import com.alvonor.tictactoe.business.UserDataSender;
import com.alvonor.tictactoe.model.DBHelper;
import com.alvonor.tictactoe.model.DBPlayerResult;
import com.alvonor.tictactoe.model.Players;

public class EndOfGameActivity extends Activity {
	private static final String TAG = "EndOfGameActivity";
	int totalPoints;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_end_of_game);

		totalPoints = Settings.getTotalPoints(this);

		findViewById(R.id.buttonSubmit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doSubmit();
			}
		});

		findViewById(R.id.buttonTryAgain).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doReplay();
			}
		});

		TextView tv = (TextView) findViewById(R.id.score);
		tv.setText(totalPoints + "");

		initializeDroid();
	}

	/**
	 * Leaves the layout's default image when no droid JSON is saved or it does not parse.
	 */
	private void initializeDroid() {
		String droidJson = Settings.getDroidJson(this);
		if (droidJson != null) {
			Droid droid = Droid.fromJson(droidJson);
			if (droid != null) {
				ImageView droidImageView = (ImageView) findViewById(R.id.imageHintBody);
				droidImageView.setImageBitmap(droid.getDroidBitmap(this));
			}
		}
	}

	private void updatePoints() {
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				return null;
			}

		};

	}

	@Override
	public void onBackPressed() {
		doReplay();
	}

	private void doReplay() {
		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		startActivity(intent);
		Settings.clearPoints(this);
		finish();
	}

	private void doSubmit() {
		sendResultToLeadeboardServer();
	}

	protected void sendResultToLeadeboardServer() {
		// Reloads Players.player1 from storage so the result and the country check use the saved
		// profile.
		Players.loadSavedPlayers(this);
		DBPlayerResult result = new DBPlayerResult(1, 0, 0, totalPoints, Players.player1);
		if (result != null) {
			// The URL is the API base, then "saveRecord/?", then the query parameters built by
			// toMotogoalURLParams.
			String url = InsidersUtils.getM5API() + "saveRecord/?";
			String resultsUrl = url + result.toMotogoalURLParams();
			Log.d(TAG, "sendResultToLeadeboardServer ");
			// The local max-points record is updated before any network step, so it is kept even
			// when the post fails or is cancelled.
			DBHelper.getInstance(EndOfGameActivity.this).updateDBPlayerResulMaxPoints(result);

			if (InsidersUtils.isInsidersCountry(Players.player1.country_name)) {
				try {
				InsidersUtils.postParams(Players.player1.email, Players.player1.country_name, new InsidersActionListener() {
					@Override
					public void onResult(final String json) {
						// A reply that does not parse gives null and nothing happens: no alert, no
						// navigation, and the points stay.
						InsidersActionResult result = InsidersActionResult.fromJsonString(json);
						if (result != null) {
							if (!result.isSuccess()) {
								insidersShowLoginErrorAlert(resultsUrl);
							} else {
								UserDataSender.getInstance(EndOfGameActivity.this).addToQueue(resultsUrl, EndOfGameActivity.this);
								// Points are cleared only after the URL is queued, so a failed
								// attempt keeps them for resubmission.
								Settings.clearPoints(EndOfGameActivity.this);
								goToLeaderboard();
								finish();
							}
						}
					}

					@Override
					public void onError() {
						insidersShowLoginErrorAlert(resultsUrl);
					}
				});
				} catch (NumberFormatException e) {

				}
			} else {
				// Other countries skip the post and are queued at once for UserDataSender to send.
				UserDataSender.getInstance(this).addToQueue(resultsUrl, this);
				goToLeaderboard();
				Settings.clearPoints(this);
				finish();
			}
		}
	}

	private void goToLeaderboard() {
		Intent intent = new Intent(this, LeaderBoardActivity.class);
		startActivity(intent);
	}


	protected void insidersShowLoginErrorAlert(final String resultsUrl) {
		// Cancels a dialog still showing so repeated failures don't stack alerts.
		cancelAlertDialog();
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setMessage(R.string.error_insiders_connection);
		bld.setTitle("Motorola Insiders");
		bld.setCancelable(false);
		bld.setPositiveButton(R.string.resubmit, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(EndOfGameActivity.this, LoginActivityAfterGame.class);
				// The prepared results URL travels to LoginActivityAfterGame under
				// "EXTRA_URL_RESULTS", and this screen is finished.
				intent.putExtra("EXTRA_URL_RESULTS", resultsUrl);
				startActivity(intent);
				finish();
			}
		});
		bld.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel only closes the dialog; the player stays here with points intact and can
				// submit again.
				dialog.dismiss();
			}
		});

		alertDialog = bld.create();

		alertDialog.show();
		// The message view is looked up only after show(), once the dialog's content has been
		// built.
		TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
		textView.setGravity(Gravity.CENTER);
	}

	protected void cancelAlertDialog() {

		if (alertDialog != null) {
			alertDialog.cancel();
		}
	}

	/**
	 * Last dialog built by insidersShowLoginErrorAlert, kept so the next call can cancel it; null
	 * until the first failure.
	 */
	AlertDialog alertDialog;
}
