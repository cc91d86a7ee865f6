package com.alvonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.CheckBox;
import android.widget.EditText;

import com.alvonor.hiddenobject.Droid;
import com.alvonor.hiddenobject.R;
import com.alvonor.hiddenobject.Settings;
import com.alvonor.hiddenobject.game.GameFragment;
import com.alvonor.tictactoe.UpdateActivity;
import com.alvonor.tictactoe.business.UserDataSender;
import com.alvonor.tictactoe.model.DBHelper;
import com.alvonor.tictactoe.model.Player;
import com.alvonor.tictactoe.model.Players;
import com.alvonor.tictactoe.quiz.Quiz;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * Each test starts as a fresh install: the app's singletons, which outlive a test in Robolectric's
 * sandbox, are cleared, and the game timers a test started are stopped after it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected Context context;
	private final List<Activity> screens = new ArrayList<>();

	@Before
	public void freshInstall() {
		context = RuntimeEnvironment.getApplication();
		ReflectionHelpers.setStaticField(DBHelper.class, "instance", null);
		ReflectionHelpers.setStaticField(UserDataSender.class, "instance", null);
		Quiz.instance = null;
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	@After
	public void stopGames() {
		for (Activity screen : screens) {
			if (screen instanceof FragmentActivity) {
				for (Fragment f : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
					if (f instanceof GameFragment) {
						ReflectionHelpers.<Timer>getField(f, "timer").cancel();
					}
				}
			}
		}
	}

	protected <T extends Activity> T start(Class<T> type, Intent intent) {
		T screen = Robolectric.buildActivity(type, intent).setup().get();
		screens.add(screen);
		ShadowLooper.idleMainLooper();
		return screen;
	}

	protected <T extends Activity> T start(Class<T> type) {
		return start(type, new Intent(context, type));
	}

	/** Asserts that from started type next, and starts it with the intent it was given. */
	protected <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started from " + from.getClass().getSimpleName(), intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return start(type, intent);
	}

	/** Hands to the screen the result that the screen of type from finished with. */
	protected static void answer(Activity screen, Class<? extends Activity> from, int resultCode) {
		shadowOf(screen).receiveResult(new Intent(screen, from), resultCode, null);
		ShadowLooper.idleMainLooper();
	}

	/** Runs the main looper until condition holds; background tasks of the app take seconds. */
	protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		ShadowLooper.idleMainLooper();
	}

	protected Player savePlayer(String country) {
		Players.loadSavedPlayers(context);
		Player player = Players.player1;
		player.nickName = "Ann";
		player.name = "Ann Lee";
		player.email = "ann@mail.example";
		player.carrier = "Other";
		player.terms_agreed = true;
		player.setCountryName(country);
		Players.savePlayer1(context);
		return player;
	}

	/** The start-up screen stores the bundled quiz, which the game reads. */
	protected void seedQuiz() {
		shadowOf(start(UpdateActivity.class)).getNextStartedActivity();
	}

	/** Fills the login form of a login screen and presses its next button. */
	protected static void fillLogin(Activity login, String nickName, String email, boolean terms) {
		((EditText) login.findViewById(R.id.editTextName)).setText(nickName);
		((EditText) login.findViewById(R.id.editTextEmail)).setText(email);
		((EditText) login.findViewById(R.id.editTextFullName)).setText("Ann Lee");
		((CheckBox) login.findViewById(R.id.checkBox1)).setChecked(terms);
		login.findViewById(R.id.button1).performClick();
	}

	protected void saveDroid() {
		Settings.setDroidJson(context, new Droid(1, 2, 3, "Ann").toJson());
	}
}
