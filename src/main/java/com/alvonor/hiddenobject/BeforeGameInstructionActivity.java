/*
 * Shows an instruction screen whose only button closes it with RESULT_FIRST_USER and no exit
 * animation, so the activity that launched it can tell that the button was pressed.
 */
package com.alvonor.hiddenobject;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class BeforeGameInstructionActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_before_game_instruction);
		findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(Activity.RESULT_FIRST_USER);
				finish();
				overridePendingTransition(0, 0);
			}
		});
		
	}
	
	

}
