/*
 * A login form used after a game. When the player reaches the next step it saves the player, shows
 * a short toast, queues the results URL from the fragment arguments with UserDataSender, clears
 * stored points, opens LeaderBoardActivity and finishes the hosting activity. A failed Insiders
 * check shows its error text from a string resource.
 */
package com.alvonor.tictactoe.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.alvonor.hiddenobject.R;
import com.alvonor.hiddenobject.Settings;
import com.alvonor.tictactoe.LeaderBoardActivity;
import com.alvonor.tictactoe.business.UserDataSender;
import com.alvonor.tictactoe.model.Players;

@SuppressLint("ValidFragment")
public class LoginFragmentAfterGame extends LoginFragment {

	/**
	 * Argument key under which the results URL that sendResuls queues is stored.
	 */
	public static final String EXTRA_URL_RESULTS = "EXTRA_URL_RESULTS";
		
	@Override
	protected void goToNextActivity() {
		Players.savePlayer1(getActivity());
		Toast.makeText(getActivity(), "Logged in", Toast.LENGTH_SHORT).show();
		
		sendResuls();
		goToLeaderboard();
		getActivity().finish();
	}

	@Override
	protected void insidersShowLoginErrorAlert() {
		cancelAlertDialog();
		
        AlertDialog.Builder bld = new AlertDialog.Builder(getActivity());
        bld.setMessage(R.string.error_insiders_authentication);
        bld.setTitle("Motorola Insiders");
        bld.setCancelable(false);
        bld.setPositiveButton(android.R.string.ok, new OnClickListener() {			
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
        
        alertDialog = bld.create();
        alertDialog.show();
        TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
        textView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
	}
	
	/**
	 * Does nothing when there are no arguments. When arguments exist, points are cleared even if
	 * no URL is stored under EXTRA_URL_RESULTS.
	 */
	protected void sendResuls() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			String resultUrl = bundle.getString(EXTRA_URL_RESULTS);
			if (resultUrl != null) {
				UserDataSender.getInstance(getActivity()).addToQueue(resultUrl, getActivity());
			}
			Settings.clearPoints(getActivity());
		}
	}
	
	private void goToLeaderboard() {
		Intent intent = new Intent(getActivity(), LeaderBoardActivity.class);
		startActivity(intent);
	}

}
