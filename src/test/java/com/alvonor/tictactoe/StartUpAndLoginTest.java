/*
 * Checks the start-up routing and the login form's validation under Robolectric. UpdateActivity
 * copies the bundled quiz.json into shared preferences. It then routes to login, customization or
 * country selection, depending on whether a player and a droid are saved. The login test tries
 * each invalid field and confirms that every alert blocks both navigation and saving, then submits
 * a valid form and checks the stored player.
 */
package com.alvonor.tictactoe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.alvonor.AppTestBase;
import com.alvonor.hiddenobject.CountryActivity;
import com.alvonor.hiddenobject.CustomizationActivity;
import com.alvonor.hiddenobject.R;
import com.alvonor.tictactoe.business.Utils;
import com.alvonor.tictactoe.model.Players;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

public class StartUpAndLoginTest extends AppTestBase {

	@Test
	public void startUpSeedsTheQuizAndRoutesByWhatIsSaved() {
		// With nothing saved, start-up goes to login, and the string stored under PREF_QUIZ_JSON
		// must equal the asset file's contents exactly.
		next(start(UpdateActivity.class), LoginActivity.class);
		String quiz = context.getSharedPreferences(UpdateActivity.APP_PREF, 0).getString(UpdateActivity.PREF_QUIZ_JSON, null);
		assertEquals(Utils.readAssetString(context, "quiz.json"), quiz);

		// A saved player alone skips login; once a droid is saved as well, start-up moves on to
		// country selection.
		savePlayer("CO");
		next(start(UpdateActivity.class), CustomizationActivity.class);

		saveDroid();
		next(start(UpdateActivity.class), CountryActivity.class);
	}

	@Test
	public void loginAlertsOnEachBadFieldAndSavesAGoodForm() {
		LoginActivity login = start(LoginActivity.class);
		// Each call breaks one field of an otherwise valid form: an empty nick name, an email
		// without @, a nick name the app rejects as a bad word, and unticked terms.
		assertLoginAlert(login, "", "ann@mail.example", true, R.string.complete_all_fields);
		assertLoginAlert(login, "Ann", "ann.mail.example", true, R.string.invalid_email);
		assertLoginAlert(login, "Moron", "ann@mail.example", true, R.string.login_bad_word);
		assertLoginAlert(login, "Ann", "ann@mail.example", false, R.string.login_check_terms);
		assertFalse(Players.isPlayerSaved(context, Players.PREFS_PLAYER1));

		fillLogin(login, "Ann", "ann@mail.example", true);
		next(login, CustomizationActivity.class);
		assertTrue(login.isFinishing());
		Players.loadSavedPlayers(context);
		assertEquals("Ann", Players.player1.nickName);
		assertEquals("ann@mail.example", Players.player1.email);
		// Country and carrier are not typed into the form, yet the saved player gets CO and Other.
		assertEquals("CO", Players.player1.country_name);
		assertEquals("Other", Players.player1.carrier);
	}

	/**
	 * Dismissing the alert must close it and start no activity. Idling the main looper lets the
	 * dismissal run before isShowing is read.
	 */
	private void assertLoginAlert(LoginActivity login, String nickName, String email, boolean terms, int message) {
		fillLogin(login, nickName, email, terms);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals(login.getString(message), shadowOf(alert).getMessage().toString());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(alert.isShowing());
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}
}
