/*
 * Shows the time-out screen with the player's customized droid image and offers try-again or quit.
 * Both choices clear the stored points, finish without an exit animation and return a result code
 * to the caller: RESULT_OK for replay, -2 for quit. Back acts as quit.
 */
package com.alvonor.tictactoe;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.alvonor.hiddenobject.Droid;
import com.alvonor.hiddenobject.R;
import com.alvonor.hiddenobject.Settings;

public class TimeOutActivity extends Activity {
	private static final String TAG = "EndOfGameActivity";

	int totalPoints;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_time_out);

		findViewById(R.id.buttonQuit).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						doQuit();
					}
				});

		
		findViewById(R.id.buttonTryAgain).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						doReplay();
					}
				});
	

		
		initializeDroid();
	}
	
	

	//get droid customization data from settings
	private void initializeDroid(){
		// If no droid JSON is stored or it fails to parse, the layout's default image stays.
		String droidJson = Settings.getDroidJson(TimeOutActivity.this);
		if(droidJson!=null){
			Droid droid = Droid.fromJson(droidJson);
			if(droid!=null){
				((ImageView) findViewById(R.id.imageHintBody))
				.setImageResource(droid.getBodyResource());
			}
		}
		
	}


	
	@Override
	public void onBackPressed() {
		doQuit();
	}

	private void doReplay() {
		Settings.clearPoints(this);
		// RESULT_OK (-1) tells the caller to start another round.
		setResult(RESULT_OK);
		finish();
		// Called after finish so the closing animation is suppressed.
		overridePendingTransition(0, 0);
	}

	private void doQuit() {
		Settings.clearPoints(this);
		// -2 differs from both RESULT_OK (-1) and RESULT_CANCELED (0), so the caller can tell quit
		// apart from replay and from a plain cancel.
		setResult(-2);
		finish();
		overridePendingTransition(0, 0);
	}
}
