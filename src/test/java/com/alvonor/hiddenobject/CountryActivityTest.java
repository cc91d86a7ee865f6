/*
 * Tests the splash screen's quiz download against a GameServerStub that serves the files of a
 * temporary folder and is used as HTTP proxy. Each test puts es.json in that folder, changes it or
 * leaves it out, starts CountryActivity, and waits for the next button, a dialog or a started
 * screen. It then checks the quiz JSON, language and version that land in the app's shared
 * preferences. A player saved with country CO ends with language "es", and one with an empty
 * country ends with "en".
 */
package com.alvonor.hiddenobject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.alvonor.AppTestBase;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import gameserver.GameServerStub;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowAlertDialog;

public class CountryActivityTest extends AppTestBase {
	private static final Path SPANISH_QUIZ = Paths.get("stubs/quiz/es.json");

	@Rule
	public TemporaryFolder serverQuizzes = new TemporaryFolder();
	private GameServerStub server;

	private SharedPreferences prefs() {
		return context.getSharedPreferences(CountryActivity.APP_PREF, 0);
	}

	private void startServer() throws IOException {
		// The stub serves this folder, so a test controls what the server offers by writing files
		// there, even while a screen is running.
		server = new GameServerStub(serverQuizzes.getRoot().toPath());
		server.useAsProxy();
	}

	@After
	public void stopServer() {
		// Every test calls startServer, so server is set when this runs.
		server.stop();
	}

	private static boolean shown(CountryActivity splash, int id) {
		return splash.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void aNewerQuizOnTheServerIsStoredWithItsLanguageAndVersion() throws Exception {
		// The assertions below expect this file's Spanish question and a stored version of 2.
		Files.copy(SPANISH_QUIZ, serverQuizzes.getRoot().toPath().resolve("es.json"));
		startServer();
		savePlayer("CO");
		CountryActivity splash = start(CountryActivity.class);
		// While the download runs, the splash shows the instructions text and a progress bar; the
		// next button only appears after it ends.
		assertEquals(splash.getString(R.string.instructions_body), ((TextView) splash.findViewById(R.id.textView1)).getText().toString());
		assertTrue(shown(splash, R.id.progressBar1));
		waitUntil(() -> shown(splash, R.id.button1));

		assertTrue(prefs().getString(CountryActivity.PREF_QUIZ_JSON, "").contains("¿Qué animal tiene ocho brazos?"));
		assertEquals("es", prefs().getString("PREF_QUIZLANGUAGE", null));
		assertEquals(2, prefs().getInt("version", 0));
		splash.findViewById(R.id.button1).performClick();
		next(splash, MainActivity.class);

		// the same version again is not downloaded, once the 15 minutes since the last check are over
		Files.writeString(serverQuizzes.getRoot().toPath().resolve("es.json"), Files.readString(SPANISH_QUIZ).replace("pulpo", "calamar"));
		// Zeroing the last-check time makes the next start check the server again, so only the
		// version comparison can stop the download; the quiz still holding "pulpo" shows it was
		// skipped.
		prefs().edit().putLong(CountryActivity.PREF_UPDATE_TIMESTAMP, 0).commit();
		CountryActivity again = start(CountryActivity.class);
		waitUntil(() -> shown(again, R.id.button1));
		assertTrue(prefs().getString(CountryActivity.PREF_QUIZ_JSON, "").contains("pulpo"));
	}

	@Test
	public void withNoQuizStoredTheErrorDialogRetries() throws Exception {
		startServer();
		savePlayer("CO");
		CountryActivity splash = start(CountryActivity.class);
		// The stored quiz is removed after the start, so nothing is left to fall back on; with an
		// empty server folder the update fails and the first-update error dialog appears.
		prefs().edit().remove(CountryActivity.PREF_QUIZ_JSON).commit();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(splash.getString(R.string.firstUpdateError), shadowOf(alert).getMessage().toString());

		// The file is put on the server before the positive button is pressed, so the retry that
		// the button starts finds a quiz.
		Files.copy(SPANISH_QUIZ, serverQuizzes.getRoot().toPath().resolve("es.json"));
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> shown(splash, R.id.button1));
		assertTrue(prefs().getString(CountryActivity.PREF_QUIZ_JSON, "").contains("pulpo"));
	}

	@Test
	public void withoutASplashTextTheMenuOpensAtOnce() throws Exception {
		startServer();
		savePlayer("");
		CountryActivity splash = start(CountryActivity.class);
		// With an empty country the splash shows no button and starts MainActivity by itself.
		waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
		next(splash, MainActivity.class);
		assertEquals("en", prefs().getString("PREF_QUIZLANGUAGE", null));
	}
}
