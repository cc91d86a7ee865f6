/*
 * Hosts the level selector and each level's game in one fragment container beside the navigation
 * drawer, and routes between the storyboard, instruction and time-out screens by request code.
 * Storyboards and the time-out screen are started with startActivityForResult, and
 * onActivityResult turns their answers into startGame for a level or, for any other answer, back
 * to the level selector. startGame records the level in a field so that a time-out's "try again"
 * restarts that same level. While a game shows, the drawer listener is the game fragment, and
 * showMainMenu removes it again.
 */
package com.alvonor.hiddenobject;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;

import com.alvonor.hiddenobject.game.GameFragment;
import com.alvonor.hiddenobject.game.GameFragmentQuiz;
import com.alvonor.tictactoe.EndOfGameActivity;
import com.alvonor.tictactoe.LeaderBoardActivity;
import com.alvonor.tictactoe.TimeOutActivity;
import com.alvonor.tictactoe.business.Utils;

/**
 * Main menu (the level selector) and the game of each level, with the sidebar. Storyboards, the
 * instruction before level 2 and the time out screen answer through onActivityResult.
 */
public class MainActivity extends ActionBarActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {

	/**
	 * Request codes that let onActivityResult tell which launched screen is answering.
	 */
	private static final int REQUEST_STORYBOARD = 1;
	private static final int REQUEST_INSTRUCTION = 2;
	private static final int REQUEST_TIME_OUT = 3;

	/**
	 * Map size in pixels that the tile assets of both levels cover.
	 */
	private static final int MAP_WIDTH = 2048;
	private static final int MAP_HEIGHT = 1024;

	private NavigationDrawerFragment mNavigationDrawerFragment;
	DrawerLayout drawerLayout;
	/**
	 * Set by startGame and read again when the time-out screen answers RESULT_OK, so the level
	 * just lost is restarted; before any game it is 0.
	 */
	int level;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// The drawer must be looked up before setUp and before showMainMenu, which clears its
		// listener.
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
		mNavigationDrawerFragment.setUp(R.id.navigation_drawer, drawerLayout);

		// After a recreation the fragment manager restores the fragment that was shown, so the
		// menu is added only on a fresh start.
		if (savedInstanceState == null) {
			showMainMenu();
		}
		// The first visit after customization goes straight to level 1's storyboard.
		if (Settings.getAutoStartGame(this)) {
			// The flag is cleared before the storyboard opens, so the auto-start happens once; 0
			// picks the first level's paged storyboard.
			Settings.setAutoStartGame(this, false);
			showStoryboard(0);
		}
	}

	private void showFragment(Fragment fragment) {
		// replace removes whatever the container held, so the level selector and a game never show
		// together.
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
	}

	private void showMainMenu() {
		// Without this, the game that is about to be replaced would still get the drawer's open
		// and close events.
		drawerLayout.setDrawerListener(null);
		showFragment(new LevelSelectorFragment());
	}

	/**
	 * Queues showMainMenu on the drawer view's message queue, so the fragment swap runs on the
	 * main thread after the caller's current work has ended.
	 */
	public void postShowMainMenu() {
		drawerLayout.post(new Runnable() {
			@Override
			public void run() {
				showMainMenu();
			}
		});
	}

	public void showStoryboard(int level) {
		// Level 0 opens the paged storyboard and any other value opens the second one; both answer
		// under REQUEST_STORYBOARD and are told apart by result code 1 or 2.
		Intent intent = new Intent(this, level == 0 ? StoryboardPagerActivity.class : Storyboard2Activity.class);
		startActivityForResult(intent, REQUEST_STORYBOARD);
	}

	private void startGame(int level) {
		this.level = level;
		Bundle args = new Bundle();
		// Level 0 reads its tiles from "space/" and every other level from "beach/"; the same map
		// size goes to both.
		args.putString(GameFragment.ATR_MAP_FOLDER, level == 0 ? "space/" : "beach/");
		args.putInt(GameFragment.ATR_MAP_WIDTH, MAP_WIDTH);
		args.putInt(GameFragment.ATR_MAP_HEIGHT, MAP_HEIGHT);
		args.putInt(GameFragment.ATR_LEVEL, level);
		GameFragmentQuiz game = new GameFragmentQuiz();
		game.setArguments(args);
		// Opening the drawer pauses the game and closing it continues.
		drawerLayout.setDrawerListener(game);
		showFragment(game);
	}

	public void showTimeOut() {
		// The answer comes back as REQUEST_TIME_OUT: RESULT_OK restarts this.level, and anything
		// else shows the menu.
		startActivityForResult(new Intent(this, TimeOutActivity.class), REQUEST_TIME_OUT);
	}

	public void showEndOfGame() {
		// finish closes this activity, so the menu and the game no longer stand behind the end
		// screen.
		startActivity(new Intent(this, EndOfGameActivity.class));
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Trace: storyboard result 1 starts level 0; result 2 opens the instruction screen, whose
		// RESULT_FIRST_USER (1) starts level 1; a time-out's RESULT_OK restarts this.level. Every
		// other pair, including RESULT_CANCELED from Back, falls through to the main menu.
		if (requestCode == REQUEST_STORYBOARD && resultCode == 1) {
			startGame(0);
		} else if (requestCode == REQUEST_STORYBOARD && resultCode == 2) {
			startActivityForResult(new Intent(this, BeforeGameInstructionActivity.class), REQUEST_INSTRUCTION);
		} else if (requestCode == REQUEST_INSTRUCTION && resultCode == RESULT_FIRST_USER) {
			startGame(1);
		} else if (requestCode == REQUEST_TIME_OUT && resultCode == RESULT_OK) {
			startGame(level);
		} else {
			showMainMenu();
		}
	}

	@Override
	public void onNavigationDrawerItemSelected(int position) {
		// Positions follow the drawer list's order: 0 menu, 1 leaderboard, 2 instructions, 3 terms
		// page; any other position does nothing.
		if (position == 0) {
			showMainMenu();
		} else if (position == 1) {
			startActivity(new Intent(this, LeaderBoardActivity.class));
		} else if (position == 2) {
			startActivity(new Intent(this, InstructionsActivity.class));
		} else if (position == 3) {
			Utils.showTermsWebPage(this);
		}
	}
}
