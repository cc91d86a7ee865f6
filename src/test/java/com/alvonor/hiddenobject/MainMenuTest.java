/*
 * Drives MainActivity with a saved player, a saved droid and the bundled quiz seeded before each
 * test. The tests check the level selector's lock on the second level, the chain from each
 * storyboard's result code to its level's game fragment, and the drawer's four entries. A started
 * screen's result is handed back with answer, which reaches MainActivity.onActivityResult without
 * running that screen.
 */
package com.alvonor.hiddenobject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alvonor.AppTestBase;
import com.alvonor.hiddenobject.game.GameFragment;
import com.alvonor.hiddenobject.game.GameFragmentQuiz;
import com.alvonor.tictactoe.LeaderBoardActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

public class MainMenuTest extends AppTestBase {

	@Before
	public void loggedInWithADroid() {
		savePlayer("CO");
		saveDroid();
		seedQuiz();
	}

	private static Fragment shown(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	/**
	 * A game shown for a level must be a GameFragmentQuiz whose arguments carry that level and its
	 * tile folder.
	 */
	private static void assertGameOfLevel(MainActivity main, int level, String folder) {
		Fragment game = shown(main);
		assertTrue(game instanceof GameFragmentQuiz);
		assertEquals(level, game.getArguments().getInt(GameFragment.ATR_LEVEL));
		assertEquals(folder, game.getArguments().getString(GameFragment.ATR_MAP_FOLDER));
	}

	@Test
	public void theSecondLevelIsDimmedAndLockedUntilTheFirstHasPoints() {
		MainActivity main = start(MainActivity.class);
		assertTrue(shown(main) instanceof LevelSelectorFragment);
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
		// Pages are found by tags 0 and 1; with no points stored, the second page is drawn at half
		// alpha.
		View space = pager.findViewWithTag(0);
		View beach = pager.findViewWithTag(1);
		assertEquals(1f, space.getAlpha(), 0);
		assertEquals(0.5f, beach.getAlpha(), 0);

		// A first tap only scrolls the pager and flipper to that page; on the locked beach page
		// even a second tap starts nothing.
		beach.performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(1, ((ViewFlipper) main.findViewById(R.id.viewFlipper1)).getDisplayedChild());
		assertNull(shadowOf(main).getNextStartedActivity());
		beach.performClick();
		assertNull(shadowOf(main).getNextStartedActivity());
		// On the open space page, a second tap once it is current opens the first level's
		// storyboard.
		space.performClick();
		assertEquals(0, pager.getCurrentItem());
		space.performClick();
		assertEquals(StoryboardPagerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// Storing 300 points for level 0 unlocks the second page, so a fresh MainActivity draws it
		// opaque and two taps open Storyboard2Activity.
		Settings.setPoints(context, 0, 300);
		main = start(MainActivity.class);
		pager = (ViewPager) main.findViewById(R.id.viewPager);
		beach = pager.findViewWithTag(1);
		assertEquals(1f, beach.getAlpha(), 0);
		beach.performClick();
		beach.performClick();
		next(main, Storyboard2Activity.class);
	}

	@Test
	public void eachStoryboardLeadsToTheGameOfItsLevel() {
		// With the flag set, onCreate clears it and opens the first storyboard at once.
		Settings.setAutoStartGame(context, true);
		MainActivity main = start(MainActivity.class);
		assertFalse(Settings.getAutoStartGame(context));
		StoryboardPagerActivity story = next(main, StoryboardPagerActivity.class);
		ViewPager pages = (ViewPager) story.findViewById(R.id.viewPager);
		// Tapping page 0 moves the pager to page 1, and that page's button1 makes imageView1
		// visible.
		pages.findViewWithTag(0).performClick();
		assertEquals(1, pages.getCurrentItem());
		pages.findViewWithTag(1).findViewById(R.id.button1).performClick();
		assertEquals(View.VISIBLE, story.findViewById(R.id.imageView1).getVisibility());
		// the screen's own start button, beside the pager whose page holds another button1
		ViewGroup screen = (ViewGroup) pages.getParent();
		screen.getChildAt(screen.getChildCount() - 1).performClick();
		assertTrue(story.isFinishing());
		assertEquals(1, shadowOf(story).getResultCode());
		// Simulates the storyboard finishing with result 1, which MainActivity turns into level
		// 0's game in "space/".
		answer(main, StoryboardPagerActivity.class, 1);
		assertGameOfLevel(main, 0, "space/");

		main.showStoryboard(1);
		Storyboard2Activity story2 = next(main, Storyboard2Activity.class);
		story2.findViewById(R.id.button1).performClick();
		assertEquals(2, shadowOf(story2).getResultCode());
		// The second level takes two answers: result 2 from its storyboard opens the instruction
		// screen, and that screen's RESULT_FIRST_USER starts level 1 in "beach/".
		answer(main, Storyboard2Activity.class, 2);
		BeforeGameInstructionActivity instruction = next(main, BeforeGameInstructionActivity.class);
		instruction.findViewById(R.id.button1).performClick();
		assertEquals(Activity.RESULT_FIRST_USER, shadowOf(instruction).getResultCode());
		answer(main, BeforeGameInstructionActivity.class, Activity.RESULT_FIRST_USER);
		assertGameOfLevel(main, 1, "beach/");

		// back from a storyboard leaves the main menu showing
		main.showStoryboard(0);
		answer(main, StoryboardPagerActivity.class, Activity.RESULT_CANCELED);
		assertTrue(shown(main) instanceof LevelSelectorFragment);
	}

	@Test
	public void theDrawerOpensTheLeaderboardTheInstructionsAndTheTermsPage() {
		MainActivity main = start(MainActivity.class);
		// The drawer fragment's view is the ListView itself, because its onCreateView returns the
		// list directly.
		ListView drawer = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
		assertEquals(4, drawer.getCount());

		// Positions 1, 2 and 3 open the leaderboard, the instructions, and an ACTION_VIEW intent
		// for the terms page.
		drawer.performItemClick(null, 1, 1);
		assertEquals(LeaderBoardActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		drawer.performItemClick(null, 2, 2);
		InstructionsActivity instructions = next(main, InstructionsActivity.class);
		// InstructionsActivity's content is a ScrollView holding a single TextView with the same
		// body text as the splash.
		ViewGroup scroll = (ViewGroup) ((ViewGroup) instructions.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(main.getString(R.string.instructions_body), ((TextView) scroll.getChildAt(0)).getText().toString());

		drawer.performItemClick(null, 3, 3);
		Intent terms = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, terms.getAction());
		// The expected address carries the language of the saved player's country as a query
		// parameter.
		assertEquals("http://www.studio.example/client/hiddenobjects/terms/?lang=es", terms.getDataString());

		main.showStoryboard(0);
		// Entry 0 while a game shows swaps it for the level selector; the idle lets the
		// asynchronous fragment commit run before the check.
		answer(main, StoryboardPagerActivity.class, 1);
		drawer.performItemClick(null, 0, 0);
		ShadowLooper.idleMainLooper();
		assertTrue(shown(main) instanceof LevelSelectorFragment);
	}
}
