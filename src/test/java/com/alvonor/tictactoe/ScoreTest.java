/*
 * Drives the end-of-game, leaderboard and post-game login screens under Robolectric and checks
 * what each one leaves behind: total points in Settings, queued saveRecord URLs in
 * UserDataSender.RETRANSMISSIONS, best results in DBHelper, and the activity started next. Tests
 * build their state through the AppTestBase helpers savePlayer, start, fillLogin and waitUntil.
 * The online leaderboard case runs against a GameServerStub that the app reaches as its HTTP
 * proxy. The stub stores each saveRecord and lists records by points, highest first, optionally
 * filtered by country.
 */
package com.alvonor.tictactoe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alvonor.AppTestBase;
import com.alvonor.hiddenobject.InstructionsActivity;
import com.alvonor.hiddenobject.MainActivity;
import com.alvonor.hiddenobject.R;
import com.alvonor.hiddenobject.Settings;
import com.alvonor.insiders.InsidersAction;
import com.alvonor.insiders.InsidersUtils;
import com.alvonor.tictactoe.business.UserDataSender;
import com.alvonor.tictactoe.fragments.LoginFragmentAfterGame;
import com.alvonor.tictactoe.model.DBHelper;
import com.alvonor.tictactoe.model.DBPlayerResult;
import com.alvonor.tictactoe.model.Player;
import com.alvonor.tictactoe.model.Players;

import java.nio.file.Paths;

import gameserver.GameServerStub;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ScoreTest extends AppTestBase {
	/**
	 * Set only by the test that needs an HTTP server and null otherwise, which is why stopServer
	 * checks it before stopping.
	 */
	private GameServerStub server;

	@After
	public void stopServer() {
		// Runs after every test; stop calls HttpServer.stop(0), which closes the listener without
		// waiting.
		if (server != null) {
			server.stop();
		}
	}

	/**
	 * Builds the exact URL the app queues for a record, so queued entries can be compared by
	 * string equality. The first three DBPlayerResult arguments are fixed at 1, 0, 0, so the
	 * equality assertions hold only while the app builds its record with the same values.
	 */
	private static String saveRecordUrl(Player player, int points) {
		return InsidersUtils.getM5API() + "saveRecord/?" + new DBPlayerResult(1, 0, 0, points, player).toMotogoalURLParams();
	}

	private static Player otherPlayer(String nickName, String country) {
		Player player = new Player(0);
		player.nickName = nickName;
		player.email = nickName.toLowerCase() + "@mail.example";
		player.carrier = "Other";
		player.setCountryName(country);
		return player;
	}

	/**
	 * Renders one adapter row and joins its name and points texts with a space. The rank prefix is
	 * part of the name text, so a row reads "1.  Bia 900".
	 */
	private static String row(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.name)).getText() + " " + ((TextView) row.findViewById(R.id.points)).getText();
	}

	private static void assertRows(ListView list, String... rows) {
		// Checks the count first, so an extra trailing row fails even when every listed row
		// matches.
		assertEquals(rows.length, list.getAdapter().getCount());
		for (int i = 0; i < rows.length; i++) {
			assertEquals(rows[i], row(list, i));
		}
	}

	@Test
	public void submitKeepsTheBestScoreQueuesTheRecordAndOpensTheLeaderboard() {
		Player player = savePlayer("CO");
		Settings.setPoints(context, 0, 300);
		Settings.setPoints(context, 1, 200);
		EndOfGameActivity end = start(EndOfGameActivity.class);
		// The shown score is the sum of both slots: 300 + 200 = 500.
		assertEquals("500", ((TextView) end.findViewById(R.id.score)).getText().toString());
		end.findViewById(R.id.buttonSubmit).performClick();
		assertEquals(LeaderBoardActivity.class.getName(), shadowOf(end).getNextStartedActivity().getComponent().getClassName());
		assertTrue(end.isFinishing());
		// Submitting resets the total to zero and queues the record with the full 500 points.
		assertEquals(0, Settings.getTotalPoints(context));
		assertEquals(saveRecordUrl(player, 500), UserDataSender.RETRANSMISSIONS.get(0));

		// A later, lower game of 100 is still queued, making two retransmissions, but the stored
		// best stays at 500, so the database keeps only the maximum per player.
		Settings.setPoints(context, 0, 100);
		start(EndOfGameActivity.class).findViewById(R.id.buttonSubmit).performClick();
		DBPlayerResult[] best = DBHelper.getInstance(context).getDBPlayerResultsMotogoal(null);
		assertEquals(1, best.length);
		assertEquals(500, best[0].points);
		assertEquals("CO", best[0].countryName);
		assertEquals(2, UserDataSender.RETRANSMISSIONS.size());
	}

	@Test
	public void aResultActionCarriesItsResult() {
		assertTrue(InsidersAction.getInsidersActionResult("ann@mail.example", "won").toJsonString().contains("\"result\":\"won\""));
	}

	@Test
	public void tryAgainAndBackClearThePointsAndOpenTheMainMenu() {
		savePlayer("CO");
		Settings.setPoints(context, 0, 300);
		EndOfGameActivity end = start(EndOfGameActivity.class);
		end.findViewById(R.id.buttonTryAgain).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(end).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, Settings.getTotalPoints(context));
		assertTrue(end.isFinishing());

		// Points in slot 1 alone also count toward the total, so the back path is checked to clear
		// them too.
		Settings.setPoints(context, 1, 300);
		end = start(EndOfGameActivity.class);
		end.onBackPressed();
		assertEquals(MainActivity.class.getName(), shadowOf(end).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, Settings.getTotalPoints(context));
	}

	@Test
	public void queuedRecordsReachTheServerAndComeBackInTheGlobalAndCountryLists() throws Exception {
		server = new GameServerStub(Paths.get("stubs/quiz"));
		// Sets the JVM http.proxyHost and http.proxyPort properties, so the app's requests reach
		// the local server while the hosts in its URLs stay unchanged.
		server.useAsProxy();
		Player ann = savePlayer("CO");
		Player bia = otherPlayer("Bia", "BR");
		// Records are only queued here. Opening the leaderboard sends them, as the emptied queue
		// and the retransmissions toast below confirm.
		UserDataSender.getInstance(context).addToQueue(saveRecordUrl(ann, 700), context);
		UserDataSender.getInstance(context).addToQueue(saveRecordUrl(bia, 900), context);

		LeaderBoardActivity board = start(LeaderBoardActivity.class);
		ListView global = (ListView) board.findViewById(R.id.listView1);
		ListView country = (ListView) board.findViewById(R.id.listView2);
		// Loading is asynchronous; a GONE progress bar marks that both lists have been filled.
		waitUntil(() -> board.findViewById(R.id.progressBar1).getVisibility() == View.GONE);
		// The server sorts by points descending, so Bia's 900 ranks above Ann's 700. The country
		// list holds only Ann, the one CO record.
		assertRows(global, "1.  Bia 900", "2.  Ann 700");
		assertRows(country, "1.  Ann 700");
		assertEquals(0, UserDataSender.RETRANSMISSIONS.size());
		assertEquals(board.getString(R.string.retransissions_sent), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, board.findViewById(R.id.leaderboard).getVisibility());

		board.findViewById(R.id.buttonMultiplayerView).performClick();
		assertEquals(View.VISIBLE, board.findViewById(R.id.leaderboardMulti).getVisibility());
		// The multiplayer view hides the single-player board with INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, board.findViewById(R.id.leaderboard).getVisibility());
		Spinner countries = (Spinner) board.findViewById(R.id.spinnerCountry);
		// The spinner starts on the saved player's country, with CO shown as Colombia.
		assertEquals("Colombia", countries.getSelectedItem());
		countries.setSelection(0);
		// After position 0 is selected, the country list reloads to Bia's record alone.
		waitUntil(() -> country.getAdapter().getCount() == 1 && row(country, 0).contains("Bia"));
		assertRows(country, "1.  Bia 900");
	}

	@Test
	public void offlineTheDialogFillsBothListsFromTheLocalDatabase() {
		Player ann = savePlayer("CO");
		Player bob = otherPlayer("Bob", "US");
		// Writes both best scores straight into the local database, so the lists can be filled
		// without any server.
		DBHelper.getInstance(context).updateDBPlayerResulMaxPoints(new DBPlayerResult(1, 0, 0, 800, ann));
		DBHelper.getInstance(context).updateDBPlayerResulMaxPoints(new DBPlayerResult(1, 0, 0, 600, bob));
		// With no active network, the leaderboard shows a dialog instead of loading from the
		// server.
		shadowOf((ConnectivityManager) context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

		LeaderBoardActivity board = start(LeaderBoardActivity.class);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Confirming the dialog fills both lists from DBHelper, with points descending.
		dialog.findViewById(R.id.button1).performClick();
		assertRows((ListView) board.findViewById(R.id.listView1), "1.  Ann 800", "2.  Bob 600");
		// the device's country, United States here
		assertRows((ListView) board.findViewById(R.id.listView2), "1.  Bob 600");
		assertEquals(View.GONE, board.findViewById(R.id.progressBar1).getVisibility());

		// The navigation drawer fragment's view is itself a ListView. Item 2 opens the
		// instructions and item 0 opens the main menu.
		ListView drawer = (ListView) board.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
		drawer.performItemClick(null, 2, 2);
		assertEquals(InstructionsActivity.class.getName(), shadowOf(board).getNextStartedActivity().getComponent().getClassName());
		drawer.performItemClick(null, 0, 0);
		assertEquals(MainActivity.class.getName(), shadowOf(board).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loginAfterTheGameQueuesTheResultsAndOpensTheLeaderboard() {
		Player player = savePlayer("CO");
		Settings.setPoints(context, 0, 300);
		String url = saveRecordUrl(player, 300);
		// The results URL travels as an intent extra, and a successful login queues it unchanged.
		LoginActivityAfterGame login = start(LoginActivityAfterGame.class,
				new Intent(context, LoginActivityAfterGame.class).putExtra(LoginFragmentAfterGame.EXTRA_URL_RESULTS, url));
		fillLogin(login, "Ann", "ann@mail.example", true);
		assertEquals("Logged in", ShadowToast.getTextOfLatestToast());
		assertEquals(url, UserDataSender.RETRANSMISSIONS.get(0));
		assertEquals(0, Settings.getTotalPoints(context));
		assertTrue(Players.isPlayerSaved(context, Players.PREFS_PLAYER1));
		assertEquals(LeaderBoardActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(login.isFinishing());

		// Started without the extra; back still leads to the main menu.
		login = start(LoginActivityAfterGame.class);
		login.onBackPressed();
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}
}
