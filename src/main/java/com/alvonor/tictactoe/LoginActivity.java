/*
 * Hosts the start-of-app login screen by putting a LoginFragmentOnStart into the shared fragment
 * container under the tag "login", and reloads saved players each time the screen resumes. The
 * action bar shows a custom layout whose title is set to the login string. Two private helpers log
 * the bundled quiz JSON and sample database results for inspection.
 */
package com.alvonor.tictactoe;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Menu;
import android.widget.TextView;

import com.google.gson.Gson;
import com.alvonor.hiddenobject.R;
import com.alvonor.tictactoe.business.Utils;
import com.alvonor.tictactoe.fragments.LoginFragment;
import com.alvonor.tictactoe.fragments.LoginFragmentOnStart;
import com.alvonor.tictactoe.model.DBHelper;
import com.alvonor.tictactoe.model.DBPlayerResult;
import com.alvonor.tictactoe.model.Players;
import com.alvonor.tictactoe.quiz.QuizGroup;

public class LoginActivity extends FragmentActivity {

	AlertDialog alertDialog;
	/**
	 * Created with the activity instance, but only added to the container on a fresh start.
	 */
	LoginFragment loginFragment = new LoginFragmentOnStart();
	TextView titleTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_containter);
		// After recreation the fragment manager restores the tagged fragment itself, so adding it
		// again here would stack a second copy.
		if (savedInstanceState == null) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			if (fragmentManager.findFragmentByTag("login") == null) {

				FragmentTransaction fragmentTransaction = fragmentManager
						.beginTransaction();
				fragmentTransaction.add(R.id.fragment_container, loginFragment,
						"login");
				fragmentTransaction.commit();
			}
		}
	}
	
	/**
	 * Parses the questions asset into a QuizGroup and logs it re-serialized, so the log shows only
	 * the fields Gson actually mapped.
	 */
	private void test2(){
		String questions = Utils.readAssetString(this,"questions.json");
		Gson gson = new Gson ();
		QuizGroup group = gson.fromJson(questions, QuizGroup.class);
		Log.d("results", ""+ gson.toJson(group));
	}

	
	/**
	 * Stores one sample result, logs every stored result, then logs the raw text of the moderate
	 * quiz asset.
	 */
	private void test(){
		DBHelper db = DBHelper.getInstance(this);
		DBPlayerResult result = new DBPlayerResult("Tester", "player@mail.example", "Verizon", 125L);
		db.updateDBPlayerResult(result);
		
		DBPlayerResult [] results = db.getDBPlayerResults();
		for(DBPlayerResult res: results){
			Log.d("results", "result = "+res.toString());
		}
		
		String test = Utils.readAssetString(this,"quizModerate.json");
		Log.d ("readtext", test);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// A custom view replaces the standard title, so the title text is set on its own TextView.
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(R.layout.action_bar);
		titleTextView = (TextView) getActionBar().getCustomView().findViewById(R.id.textView1); 
		titleTextView.setText(R.string.login);
		
		return true;
	}

	@Override
	protected void onResume() {
		// Players are reloaded on every resume, before the superclass call, so the login fragment
		// sees players saved elsewhere.
		Players.loadSavedPlayers(this);
		if (loginFragment != null && loginFragment.isAdded()) {
		}

		super.onResume();
	}

}
