/*
 * A login form in which a failed Insiders check does not block the player: it shows a short toast
 * and continues through the base goToNextActivity, which saves the player and opens
 * CustomizationActivity.
 */
package com.alvonor.tictactoe.fragments;

import android.annotation.SuppressLint;
import android.widget.Toast;

import com.alvonor.hiddenobject.R;

@SuppressLint("ValidFragment")
public class LoginFragmentOnStart extends LoginFragment {
	
	@Override
	protected void insidersShowLoginErrorAlert() {
		cancelAlertDialog();
		Toast.makeText(getActivity(), R.string.error_insiders_not_logged_in, Toast.LENGTH_SHORT).show();
		super.goToNextActivity();

	}
	
	@Override
	protected void goToNextActivity() {
		super.goToNextActivity();
	}
	
	
}
