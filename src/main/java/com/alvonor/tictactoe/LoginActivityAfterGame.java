/*
 * Hosts the login screen shown after a game by placing a LoginFragmentAfterGame in the shared
 * container under the tag "login". The starting intent's extras become the fragment's arguments.
 * Saved players are reloaded on each resume. Back always leads to MainActivity instead of the
 * previous screen.
 */
package com.alvonor.tictactoe;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.widget.TextView;

import com.alvonor.hiddenobject.MainActivity;
import com.alvonor.hiddenobject.R;
import com.alvonor.tictactoe.fragments.LoginFragment;
import com.alvonor.tictactoe.fragments.LoginFragmentAfterGame;
import com.alvonor.tictactoe.model.Players;

public class LoginActivityAfterGame extends FragmentActivity {

	AlertDialog alertDialog;
	/**
	 * Created with the activity, but added only on a fresh start without an existing "login"
	 * fragment.
	 */
	LoginFragment loginFragment = new LoginFragmentAfterGame();
	TextView titleTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_containter);
		if (savedInstanceState == null) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			if (fragmentManager.findFragmentByTag("login") == null) {

				FragmentTransaction fragmentTransaction = fragmentManager
						.beginTransaction();
				// Arguments are attached before the transaction commits; the fragment reads the
				// game data from them rather than from the activity intent.
				loginFragment.setArguments(getIntent().getExtras());
				fragmentTransaction.add(R.id.fragment_container, loginFragment,
						"login");
				fragmentTransaction.commit();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(R.layout.action_bar);
		titleTextView = (TextView) getActionBar().getCustomView()
				.findViewById(R.id.textView1);
		titleTextView.setText(R.string.login);

		return true;
	}

	@Override
	protected void onResume() {
		Players.loadSavedPlayers(this);
		if (loginFragment != null && loginFragment.isAdded()) {
		}

		super.onResume();
	}

	@Override
	public void onBackPressed() {
		// This screen is finished after MainActivity starts, so back from MainActivity does not
		// return here.
		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		startActivity(intent);
		finish();
	}
}
