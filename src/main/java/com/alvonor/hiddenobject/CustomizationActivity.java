/*
 * Hosts CustomizationFragment in a container layout and adds it under the tag "login" only on a
 * fresh start with no fragment already under that tag, so a recreated activity keeps the restored
 * fragment instead of adding a second copy.
 */
package com.alvonor.hiddenobject;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;

public class CustomizationActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		 setContentView(R.layout.activity_containter);
		 if (savedInstanceState == null){
				FragmentManager fm = getSupportFragmentManager();
				if (fm.findFragmentByTag("login") == null) {
			        FragmentTransaction fragmentTransaction = fm.beginTransaction();
			        fragmentTransaction.add(R.id.fragment_container, new CustomizationFragment(), "login");
			        fragmentTransaction.commit();
			    }
		 }
		 getSupportActionBar().setTitle(R.string.customization_title);
	}
}
