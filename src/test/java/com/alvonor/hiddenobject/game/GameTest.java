/*
 * Plays rounds of the quiz game inside Robolectric. Setup registers an accelerometer, gives every
 * sound empty media info, saves a player and a droid, seeds the quiz and starts MainActivity. play
 * walks the storyboard results to a level's game and then creates the game view's surface by hand,
 * which draws the first frame, where the map gets its scale. Taps are sent at screen points
 * computed from map points with that scale and the view's horizontal scroll, and the tests read
 * the game's counters, fields and views directly. Setting isPaused stops the clock, so time
 * changes come only from misses.
 */
package com.alvonor.hiddenobject.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.TextView;

import com.alvonor.AppTestBase;
import com.alvonor.hiddenobject.BeforeGameInstructionActivity;
import com.alvonor.hiddenobject.LevelSelectorFragment;
import com.alvonor.hiddenobject.MainActivity;
import com.alvonor.hiddenobject.R;
import com.alvonor.hiddenobject.Settings;
import com.alvonor.hiddenobject.Storyboard2Activity;
import com.alvonor.hiddenobject.StoryboardPagerActivity;
import com.alvonor.tictactoe.EndOfGameActivity;
import com.alvonor.tictactoe.TimeOutActivity;
import com.alvonor.tictactoe.quiz.Answer;
import com.alvonor.tictactoe.quiz.Quiz;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

public class GameTest extends AppTestBase {
	private MainActivity main;

	@Before
	public void loggedInWithADroid() {
		SensorManager sensors = (SensorManager) context.getSystemService(android.content.Context.SENSOR_SERVICE);
		// Registers an accelerometer so the game has one to listen to; panningAndTiltingMoveTheMap
		// sends events to it.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		// Every sound source gets an empty MediaInfo, so the shadow media player accepts the
		// game's music.
		ShadowMediaPlayer.setMediaInfoProvider(sound -> new ShadowMediaPlayer.MediaInfo());
		savePlayer("CO");
		saveDroid();
		seedQuiz();
		main = start(MainActivity.class);
	}

	private GameFragmentQuiz play(int level) {
		main.showStoryboard(level);
		// Level 0 needs only storyboard result 1. Level 1 needs result 2, then the instruction
		// screen started meanwhile (its intent is dropped here), then that screen's
		// RESULT_FIRST_USER.
		if (level == 0) {
			answer(main, StoryboardPagerActivity.class, 1);
		} else {
			answer(main, Storyboard2Activity.class, 2);
			shadowOf(main).getNextStartedActivity();
			answer(main, BeforeGameInstructionActivity.class, Activity.RESULT_FIRST_USER);
		}
		// Drains the storyboard's intent, so a later next(main, ...) sees only screens that the
		// game starts.
		shadowOf(main).getNextStartedActivity();
		GameFragmentQuiz game = (GameFragmentQuiz) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		showSurface(game.gameView);
		return game;
	}

	/**
	 * Does what the phone does for a SurfaceView: creates its surface at the view's size, which
	 * draws the first frame, where the map gets its scale.
	 */
	private static void showSurface(GameView view) {
		Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
		// The proxy hands out the bitmap's canvas for lockCanvas and returns null for every other
		// call, so posting a frame does nothing.
		SurfaceHolder surface = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
				new Class<?>[] { SurfaceHolder.class }, (proxy, method, args) -> method.getName().equals("lockCanvas") ? canvas : null);
		// Every callback on the view's fake holder gets surfaceCreated and then surfaceChanged
		// with the view's size, in that order.
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surface);
			callback.surfaceChanged(surface, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
		}
	}

	/** The screen scale: the map fills the view, as GameView.initScaleFactor fits it. */
	private static float scale(GameFragment game) {
		// Example: a 480 by 320 view gives max(480/2048, 320/1024) = max(0.234, 0.3125) = 0.3125,
		// so the map's height fills the screen and its width runs past it.
		return Math.max(game.gameView.getWidth() / 2048f, game.gameView.getHeight() / 1024f);
	}

	private static float mapX(GameFragment game) {
		// The map's horizontal scroll in map units; tapMap subtracts it from x only.
		return ReflectionHelpers.<Float>getField(game.gameView, "mPosX");
	}

	private static void touch(GameFragment game, int action, long downTime, float x, float y) {
		game.gameView.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0));
	}

	/** A tap on the screen where the map point lies, with the map scrolled by mapX. */
	private static void tapMap(GameFragment game, float x, float y) {
		float scale = scale(game);
		long down = SystemClock.uptimeMillis();
		// Example: map point (300, 200) with mPosX 100 and scale 0.5 goes to screen point (100,
		// 100). Down and up share one down time and one point, so the view sees a tap rather than
		// a drag.
		touch(game, MotionEvent.ACTION_DOWN, down, (x - mapX(game)) * scale, y * scale);
		touch(game, MotionEvent.ACTION_UP, down, (x - mapX(game)) * scale, y * scale);
		ShadowLooper.idleMainLooper();
	}

	private static HiddenObject firstHidden(GameFragment game) {
		return Arrays.stream(game.gameView.getHiddenObjects()).filter(o -> !o.isFound()).findFirst().get();
	}

	private static void tapCentre(GameFragment game, HiddenObject object) {
		tapMap(game, object.x + object.width / 2, object.y + object.height / 2);
	}

	private static boolean questionShown(GameFragment game) {
		return game.view.findViewById(R.id.quizButtons).getVisibility() == View.VISIBLE;
	}

	/** Clicks the right or a wrong answer of the question shown, then waits out its feedback. */
	private static void answerQuestion(GameFragment game, boolean right) {
		int answer = 0;
		// Walks answer indexes from 0 until one's correctness matches the wanted value, so the
		// question must hold an answer of that kind.
		while (Quiz.getInstance().getCurrentQuestion().isAnswerCorrect(answer) != right) {
			answer++;
		}
		int[] buttons = { R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5, R.id.button6 };
		game.view.findViewById(buttons[answer]).performClick();
		// Advances the main looper's clock by one second, so the delayed hiding of the answer
		// feedback runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(questionShown(game));
	}

	private static void clearLevel(GameFragment game) {
		// Every question asked is answered right, so each tap should remove an object; the cap of
		// 30 taps ends the loop if a round gets stuck, and the callers' point checks then fail.
		for (int taps = 0; taps < 30 && game.gameView.getVisibleHiddenObjCount() > 0; taps++) {
			tapCentre(game, firstHidden(game));
			if (questionShown(game)) {
				answerQuestion(game, true);
			}
		}
	}

	/** A map point that neither a hidden object nor the golden droid covers. */
	private static float[] emptyPoint(GameFragment game) {
		// Scans the map in 16-pixel steps and returns the first point that lies outside every
		// hidden object and outside the golden droid.
		for (int x = 0; x < 2048; x += 16) {
			for (int y = 0; y < 1024; y += 16) {
				final int px = x, py = y;
				if (Arrays.stream(game.gameView.getHiddenObjects()).noneMatch(o -> o.contains(px, py))
						&& !game.gameView.goldenDroid.contains(px, py)) {
					return new float[] { x, y };
				}
			}
		}
		throw new AssertionError("no empty point");
	}

	@Test
	public void tapsFindObjectsAndEverySecondFindAsksAQuestion() {
		GameFragmentQuiz game = play(0);
		game.isPaused = true; // the clock stands still, so only a miss changes it
		assertEquals(10, game.gameView.getVisibleHiddenObjCount());

		// The first find gives 100 points, leaves 9 objects and asks no question.
		tapCentre(game, firstHidden(game));
		assertEquals(100, game.points);
		assertEquals(9, game.gameView.getVisibleHiddenObjCount());
		assertFalse(questionShown(game));

		// The second find asks a question; a wrong answer brings the points to 0, keeps the object
		// unfound and moves it, which is why its position is read before the tap.
		HiddenObject second = firstHidden(game);
		float x = second.x, y = second.y;
		tapCentre(game, second);
		assertTrue(questionShown(game));
		answerQuestion(game, false);
		assertEquals(0, game.points);
		assertEquals(9, game.gameView.getVisibleHiddenObjCount());
		assertFalse(second.isFound());
		assertTrue(x != second.x || y != second.y);

		// The next find gives 100 again without a question; the one after asks, and a right answer
		// brings the points to 200, leaves 7 objects and shows 200 in the action bar.
		tapCentre(game, firstHidden(game));
		assertEquals(100, game.points);
		tapCentre(game, firstHidden(game));
		assertTrue(questionShown(game));
		answerQuestion(game, true);
		assertEquals(200, game.points);
		assertEquals(7, game.gameView.getVisibleHiddenObjCount());
		assertEquals("200", ((TextView) game.customBar.findViewById(R.id.textViewPoints)).getText().toString());

		float[] empty = emptyPoint(game);
		int time = game.timeCounter;
		// A miss takes 5 from the clock and changes no points.
		tapMap(game, empty[0], empty[1]);
		assertEquals(time - 5, game.timeCounter);
		assertEquals(200, game.points);
	}

	@Test
	public void theRightAnswerMayStandOnTheSixthButton() {
		GameFragmentQuiz game = play(0);
		game.isPaused = true;
		// Six answers with only the last one right, so answerQuestion must reach index 5 and
		// button6 must be shown.
		Answer[] answers = new Answer[6];
		for (int i = 0; i < answers.length; i++) {
			answers[i] = new Answer("answer " + i, i == 5);
		}
		Quiz.getInstance().getCurrentQuestion().answerList = answers;
		tapCentre(game, firstHidden(game));
		tapCentre(game, firstHidden(game));
		assertEquals(View.VISIBLE, game.view.findViewById(R.id.button6).getVisibility());
		answerQuestion(game, true);
		assertEquals(200, game.points);
	}

	@Test
	public void withNoQuizForTheLevelThereIsNoQuestion() {
		// A quiz initialised with null data has no current question.
		Quiz.getInstance().init(null, 0);
		assertNull(Quiz.getInstance().getCurrentQuestion());
	}

	@Test
	public void aTapWhereAFoundObjectWasIsAMiss() {
		GameFragmentQuiz game = play(0);
		game.isPaused = true;
		// Picks an object whose centre lies in no other object, so the second tap there can only
		// land on the found one. That tap counts as a miss: points stay at 100, 5 seconds are lost
		// and no question is asked.
		HiddenObject alone = Arrays.stream(game.gameView.getHiddenObjects())
				.filter(o -> Arrays.stream(game.gameView.getHiddenObjects())
						.filter(other -> other.contains(o.x + o.width / 2, o.y + o.height / 2)).count() == 1)
				.findFirst().get();
		tapCentre(game, alone);
		int time = game.timeCounter;
		tapCentre(game, alone);
		assertEquals(100, game.points);
		assertEquals(time - 5, game.timeCounter);
		assertFalse(questionShown(game));
	}

	@Test
	public void clearingLevelOneLeadsToLevelTwoAndClearingLevelTwoEndsTheGame() {
		GameFragmentQuiz game = play(0);
		// The player is kept before clearing, because the check is that this player has ended once
		// the round is over.
		MediaPlayer music = game.mPlayer;
		clearLevel(game);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
		// Clearing level 0 stores its points and opens the second storyboard; clearing level 1
		// stores its points, opens the end screen and finishes MainActivity.
		assertTrue(Settings.getPoints(context, 0) >= 1000);
		next(main, Storyboard2Activity.class);

		game = play(1);
		assertEquals("beach/", game.folderName);
		clearLevel(game);
		assertTrue(Settings.getPoints(context, 1) >= 1000);
		next(main, EndOfGameActivity.class);
		assertTrue(main.isFinishing());
	}

	@Test
	public void theGoldenDroidAndTheHintDroidGivePoints() throws Exception {
		GameFragmentQuiz game = play(0);
		// A small goldenDroidAppearance lets the golden droid appear while waitUntil is still
		// polling.
		game.goldenDroidAppearance = 1000;
		waitUntil(() -> game.gameView.isGoldenDroidVisible());
		game.isPaused = true;
		// Moves the droid until the point one pixel inside its corner lies in no hidden object, so
		// the tap there can only hit the droid.
		while (Arrays.stream(game.gameView.getHiddenObjects()).anyMatch(o -> o.contains(game.gameView.goldenDroid.x + 1, game.gameView.goldenDroid.y + 1))) {
			game.gameView.changeGoldenDroidPosition();
		}
		tapMap(game, game.gameView.goldenDroid.x + 1, game.gameView.goldenDroid.y + 1);
		// The golden droid is worth 1000 points and disappears when it is hit.
		assertEquals(1000, game.points);
		assertFalse(game.gameView.isGoldenDroidVisible());

		game.isPaused = false;
		// A hintDroidShowTime of 1 brings the hint droid up soon. Clicking it adds 50 points,
		// pauses the game and shows a hint from hints_space, and OK resumes the game.
		game.hintDroidShowTime = 1;
		waitUntil(() -> game.view.findViewById(R.id.hintLayout).getVisibility() == View.VISIBLE);
		game.view.findViewById(R.id.hintDroid).performClick();
		assertEquals(1050, game.points);
		assertTrue(game.isPaused);
		assertEquals(View.VISIBLE, game.view.findViewById(R.id.hintBubble).getVisibility());
		String hint = ((TextView) game.view.findViewById(R.id.textViewHintText)).getText().toString();
		assertTrue(Arrays.asList(main.getResources().getStringArray(R.array.hints_space)).contains(hint));
		game.view.findViewById(R.id.buttonHintOK).performClick();
		assertFalse(game.isPaused);
	}

	@Test
	public void panningAndTiltingMoveTheMap() {
		GameFragmentQuiz game = play(0);
		float scale = scale(game);
		long down = SystemClock.uptimeMillis();
		// Dragging from screen x 200 to 100 scrolls the map by 100 screen pixels, which is
		// 100/scale in map units.
		touch(game, MotionEvent.ACTION_DOWN, down, 200, 100);
		touch(game, MotionEvent.ACTION_MOVE, down, 150, 100);
		touch(game, MotionEvent.ACTION_MOVE, down, 100, 100);
		touch(game, MotionEvent.ACTION_UP, down, 100, 100);
		assertEquals(100 / scale, mapX(game), 0.01);

		// A tilt reading with x and y of 5 moves the map 10 more screen pixels, giving 110/scale.
		shadowOf(game.mSensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(game.mAccelerometer).setTimestamp(1).setValues(new float[] { 5, 5, 9.8f }).build());
		assertEquals(110 / scale, mapX(game), 0.01);

		// The tap still finds the object after scrolling, because tapMap offsets by the current
		// mPosX.
		HiddenObject object = firstHidden(game);
		tapCentre(game, object);
		assertEquals(9, game.gameView.getVisibleHiddenObjCount());
	}

	@Test
	public void timeOutOffersTryAgainAndQuitAndBothClearPoints() throws Exception {
		GameFragmentQuiz game = play(0);
		// Points stored for level 0 must be cleared by either choice on the time-out screen.
		Settings.setPoints(context, 0, 400);
		MediaPlayer music = game.mPlayer;
		music.pause(); // the app went to the background
		// With one second left, the clock runs out while waitUntil polls: MainActivity shows the
		// time-out screen, the paused music player ends and the menu replaces the game.
		game.timeCounter = 1;
		waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		TimeOutActivity timeOut = next(main, TimeOutActivity.class);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof LevelSelectorFragment);

		// Try again returns RESULT_OK and clears all points; answering with it restarts level 0
		// from MainActivity.level with a clock of about 120.
		timeOut.findViewById(R.id.buttonTryAgain).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(timeOut).getResultCode());
		assertEquals(0, Settings.getTotalPoints(context));
		answer(main, TimeOutActivity.class, Activity.RESULT_OK);
		GameFragmentQuiz again = (GameFragmentQuiz) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		assertEquals(0, again.getArguments().getInt(GameFragment.ATR_LEVEL));
		assertEquals(120, again.timeCounter, 2);

		Settings.setPoints(context, 1, 200);
		// The time-out screen is started on its own here: Quit returns -2 and clears the points
		// too, and since that is not RESULT_OK the menu is shown.
		timeOut = start(TimeOutActivity.class);
		timeOut.findViewById(R.id.buttonQuit).performClick();
		assertEquals(-2, shadowOf(timeOut).getResultCode());
		assertEquals(0, Settings.getTotalPoints(context));
		answer(main, TimeOutActivity.class, -2);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof LevelSelectorFragment);
	}

	@Test
	public void leavingARunningRoundStopsItsClockAndItsMusic() throws Exception {
		GameFragmentQuiz game = play(0);
		MediaPlayer music = game.mPlayer;
		// Drawer entry 0 replaces the running game with the menu; after that its clock must stay
		// still for 1.5 seconds, and its music player must have ended.
		main.onNavigationDrawerItemSelected(0);
		ShadowLooper.idleMainLooper();
		int time = game.timeCounter;
		Thread.sleep(1500);
		assertEquals(time, game.timeCounter);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
	}
}
