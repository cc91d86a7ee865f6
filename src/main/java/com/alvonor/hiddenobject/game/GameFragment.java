/*
 * Runs one timed round of a hidden-object game on a GameView, with a custom action bar that shows
 * the clock, the points and an icon strip of the objects still to find. Setup in onCreateView must
 * run in order: the map is loaded first, the bar it counts objects for is built next, and the
 * clock that writes into the bar's timer text starts after that. A once-a-second java.util.Timer
 * task counts the clock down, drives the golden droid, the glow and the hint droid, and posts all
 * text updates back to the UI thread. GameView callbacks, quiz buttons and hint buttons change
 * points and pause state. Sensor and music resources follow the fragment lifecycle.
 */
package com.alvonor.hiddenobject.game;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvonor.hiddenobject.Droid;
import com.alvonor.hiddenobject.R;
import com.alvonor.hiddenobject.Settings;
import com.alvonor.hiddenobject.Util;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class GameFragment extends Fragment implements SensorEventListener,DrawerLayout.DrawerListener{

	protected View view;
	private static final String TAG = "GameFragment";

	/**
	 * Most object icons that updateCustomBar and createIndicator leave visible in the bar at one
	 * time.
	 */
	private static final int MAX_TOP_ICONS = 5;

	GameView gameView;
	View customBar;
	FrameLayout wrapper;
	LayoutInflater inflater;
	TextView timerTextView;
	TextView pointsTextView;
	LinearLayout indicatorWrapper;
	ImageView[] hiddenObjectIndicators;

	boolean isPaused = false;
	/**
	 * Clock value in seconds below which the golden droid starts counting down; it is picked in
	 * initTimer.
	 */
	int goldenDroidAppearance;
	/**
	 * Remaining seconds of golden droid presence; 0 stops the golden droid logic in the timer
	 * task.
	 */
	int goldenDroidTimer;
	int glowTimer;
	Timer timer;
	/**
	 * Seconds left on the clock; it is written by the timer thread and by onMissedHit, so both
	 * decrement under a lock on the fragment.
	 */
	int timeCounter;
	int points;
	int foundObjectNr = 0;

	String[] hiddenObjectNames;
	String[] hintTexts;	

	View quizView;
	
	Handler hideDroidHandler;
	long lastUpdate;
	long hintDroidShowTime;
	long hintDroidCounter;

	Animation animHintDroidShow;
	Animation animHintBubbleShow;
	Animation animHintBubbleHeyShow;
	Animation animHintDroidHide;
	Runnable delayedHintDroidHideRunnable;
	
	MediaPlayer mPlayer;

	/**
	 * Either the plus or minus drawable ID, or 0, which leaves the bar's icon and the points
	 * colour unchanged.
	 */
	int answerIcon = ANSWER_WRONG_NEUTRAL_ICON;
	
	public static final String ATR_MAP_FOLDER = "map_folder";
	public static final String ATR_MAP_WIDTH = "map_width";
	public static final String ATR_MAP_HEIGHT = "map_height";
	public static final String ATR_LEVEL = "level";

	private static final int GOLDEN_DROID_DURATION = 30;
	private static final int GLOW_DURATION = 3;
	private static final int GOLDEN_DROID_CHANGE_POSITION_FREQ = 8;
	private static final int HINT_DROID_FREQUENCY = 30;
	private static final int GAME_DURATION = 120;


	private static final int ANSWER_CORRECT_ICON = R.drawable.plus_icon;
	private static final int ANSWER_WRONG_ICON = R.drawable.minus_icon;
	private static final int ANSWER_WRONG_NEUTRAL_ICON = 0;

	SensorManager mSensorManager;    
	Sensor mAccelerometer;
	float mLastX, mLastY, mLastZ;    
	/**
	 * Accelerometer readings whose absolute x and y are both at or below this value do not move
	 * the map.
	 */
	private final float NOISE = (float) 1.0;

	boolean mInitialized = false;
	/**
	 * True when the device's natural orientation is portrait, so the sensor's y axis becomes the
	 * horizontal one.
	 */
	boolean swapAccelerometerAxis = false;

	public GameFragment(){
		super();
		// Falls back to the asset root when no arguments are given.
		folderName = "";
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		view  = inflater.inflate(R.layout.fragment_game, null);

		gameView = (GameView)view.findViewById(R.id.gameView);
		
		Bundle args = getArguments();
		if(args != null){
			// The map must be initialized before createIndicator, which asks gameView how many
			// hidden objects there are.
			gameView.initialize( getActivity(),args.getString(ATR_MAP_FOLDER ), args.getInt(ATR_MAP_WIDTH), args.getInt(ATR_MAP_HEIGHT));
			folderName = args.getString(ATR_MAP_FOLDER);
			level = args.getInt(ATR_LEVEL, 0);
		}
		else{
			// Without arguments a 4096 by 4096 map is loaded from the asset root, and level stays
			// 0.
			gameView.initialize( getActivity(),"",   4096, 4096);

			folderName = "";
		}
		
		quizView = view.findViewById(R.id.quizQuestion);
		quizView.setVisibility(View.GONE);
		
		// Must run before initialize, because initTimer writes into timerTextView, and this call
		// creates that view.
		createIndicator();
		
		setHasOptionsMenu(true);
		initialize();

		updateActionBar();
		updateCustomBar();
		initAccelerometer();
		initializeHint();
		
		// Level 0 uses the space name and hint arrays, and any other level uses the beach arrays.
		if(level == 0){
			hiddenObjectNames = getResources().getStringArray(R.array.hidden_objects_names_space);
			hintTexts = getResources().getStringArray(R.array.hints_space);
		}
		else{
			hiddenObjectNames = getResources().getStringArray(R.array.hidden_objects_names_beach);
			hintTexts = getResources().getStringArray(R.array.hints_beach);
		}
		
		return view;
	}


	int foundNr = 0;
	String folderName;
	int level;

	private void initialize(){
		// Seeded here so the random number generator exists before initTimer picks the golden
		// droid time.
		random = new Random(System.currentTimeMillis());
		
		gameView.setOnHiddenObjectFoundListener(new OnHiddenObjectFoundListener() {
			
			@Override
			public void onFound(int index) {
				onObjectFound(index);
				hideHintDroid();
			}
			
			@Override
			public void onMissedHit() {
				synchronized(GameFragment.this){
					// A miss costs five seconds, never going below zero.
					timeCounter = Math.max(0, timeCounter - 5);
				}
				timerTextView.setText(getFormatedTime(timeCounter));
			}

			@Override
			public void onGoldenDroidFound() {
				points += 1000;
				// Setting the timer to 0 makes the tick's guard false, so the droid stays hidden
				// for the rest of the round.
				goldenDroidTimer = 0;
				gameView.setGoldenDroidVisible(false);
				updateCustomBar();
				gameView.postInvalidate();
				gameView.startGlowing();
				// The timer task counts this down, then stops the glow after three ticks.
				glowTimer = GLOW_DURATION;
				
				hideHintDroid();
			}
		});
		
		initializeQuiz();
		initializeDroid();
		
		gameView.setTouchEnabled(true);

		initTimer();

		points = 0;
		answerIcon = ANSWER_WRONG_NEUTRAL_ICON;
		gameView.postInvalidate();

		view.findViewById(R.id.alertWrapper).setVisibility(View.GONE);
		
		musicStart();
	}
	
	
	private void initializeDroid(){
		String droidJson = Settings.getDroidJson(getActivity());
		if(droidJson != null){
			Droid droid = Droid.fromJson(droidJson);
			if(droid != null){
				((ImageView)view.findViewById(R.id.imageBody)).setImageBitmap(droid.getDroidBitmap(getActivity()));
				((ImageView)view.findViewById(R.id.imageHintBody)).setImageBitmap(droid.getDroidBitmap(getActivity()));
			}
		}
	}
	
	private void initializeQuiz(){
		quizView.findViewById(R.id.buttonCorrect).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onQuizAnswerCorrect();
			}
		});
		
		quizView.findViewById(R.id.buttonWrong).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onQuizAnswerWrong();
			}
		});
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		updateActionBar();
	}




	private void updateActionBar(){
		// Requires the host activity to be an ActionBarActivity. The custom view ends up as
		// customBar, so this needs createIndicator to have run first.
		ActionBar ab = ((ActionBarActivity) getActivity()).getSupportActionBar();

		if(ab!=null){
			ab.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
			ab.setCustomView(R.layout.action_bar_centered_title);
			ab.setDisplayOptions(ActionBar.DISPLAY_USE_LOGO
					|ActionBar.DISPLAY_SHOW_HOME
					|ActionBar.DISPLAY_HOME_AS_UP
					|ActionBar.DISPLAY_SHOW_CUSTOM);

			ab.setLogo(R.drawable.logo_separator);

			ab.setCustomView(customBar);
		}
	}


	private void updateCustomBar(){
		if(customBar!=null){
			// The counter shows the number of objects that gameView still reports as visible,
			// meaning not yet found.
			int counter = gameView.getVisibleHiddenObjCount();
			TextView tv = (TextView) customBar.findViewById(R.id.textViewCounter);
			tv.setText(""+counter);

			pointsTextView.setText(""+points);
			
			ImageView answerIconImage = (ImageView) customBar.findViewById(R.id.pointsIcon);
			if(answerIcon == ANSWER_CORRECT_ICON){
				answerIconImage.setImageResource(answerIcon); 
				pointsTextView.setTextColor(Color.GREEN); 
			}
			else if(answerIcon == ANSWER_WRONG_ICON){
				answerIconImage.setImageResource(answerIcon);
				pointsTextView.setTextColor(Color.RED); 
			}
			
			// The font is loaded from assets again on every refresh.
			Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "DS-DIGII.TTF");
			((TextView)customBar.findViewById(R.id.textViewTimer)).setTypeface(tf);
			
			HiddenObject[] hiddenObjects = gameView.getHiddenObjects();
			int vis = 0;
			for(int i=0; i<hiddenObjects.length; i++){
				HiddenObject ho = hiddenObjects[i];
				if(ho != null && ho.isFound()){
					hiddenObjectIndicators[i].setAlpha(0.2f);
				}
				else{
					hiddenObjectIndicators[i].setAlpha(1.0f);
				}
				
				// Unfound icons are shown in index order until five are visible. A found icon is
				// shown only if its index is greater than length minus 5. With 10 objects and
				// objects 0 and 1 found, 0 and 1 are hidden, 2 to 6 are shown, and 7 to 9 are
				// hidden.
				if(vis < MAX_TOP_ICONS){
					if(ho.isFound()){
						if(i > hiddenObjects.length - MAX_TOP_ICONS){
							hiddenObjectIndicators[i].setVisibility(View.VISIBLE);
							vis++;
						}
						else{
							hiddenObjectIndicators[i].setVisibility(View.GONE);
						}
					}
					else{
						hiddenObjectIndicators[i].setVisibility(View.VISIBLE);
						vis++;
					}
				}
				else{
					hiddenObjectIndicators[i].setVisibility(View.GONE);
				}
			}
		}
	}

	private void createIndicator(){
		if(gameView != null){
			int n = gameView.getHiddenObjectNum();

			hiddenObjectIndicators = new ImageView[n];

			customBar = inflater.inflate(R.layout.action_bar_game, null, false);
			timerTextView = (TextView)customBar.findViewById(R.id.textViewTimer);
			pointsTextView = (TextView)customBar.findViewById(R.id.textViewPoints);
			indicatorWrapper = (LinearLayout)customBar.findViewById(R.id.wrapper);


			for(int i=0; i<n; i++){
				// Icon assets are numbered from 1, so index 0 loads "obj1.png" from the map
				// folder.
				Bitmap bmp = Util.getBitmapFromAsset(getActivity(), folderName + "obj"+(i+1)+".png");
				ImageView im = (ImageView)inflater.inflate(R.layout.item_action_bar_hidden_object, indicatorWrapper, false);
				im.setImageBitmap(bmp);
				if(i>=MAX_TOP_ICONS){
					im.setVisibility(View.GONE);
				}
				hiddenObjectIndicators[i] = im;
				indicatorWrapper.addView(im);
			}	
			customBar.invalidate();
		}
	}

	private void onObjectFound(int index){
		if(hiddenObjectNames != null && index < hiddenObjectNames.length){
			Toast.makeText(getActivity(), "" + hiddenObjectNames[index], Toast.LENGTH_SHORT).show();
		}
		
		// Remembers which object the quiz or the automatic credit applies to.
		foundObjectNr = index;
		foundNr++;

		// every second find asks a quiz question
		if(foundNr % 2 == 0){			
			showQuestion();
		}
		else{
			onQuizAnswerCorrect();
		}
	}
	
	protected void showQuestion(){
		quizView.setVisibility(View.VISIBLE);
		gameView.setTouchEnabled(false);	
	}
	
	private void hideQuestion(){
		// Set to INVISIBLE rather than GONE; isHintEnabled only checks for "not VISIBLE", so
		// either state allows hints.
		quizView.setVisibility(View.INVISIBLE);
		gameView.setTouchEnabled(true);
	}
	
	protected void onQuizAnswerCorrect(){
		answerIcon = ANSWER_CORRECT_ICON;
		gameView.setHiddenObjectFound(foundObjectNr, true);
		points += 100;
		hideQuestion();
		updateCustomBar();
		gameView.postInvalidate();
		view.postInvalidate();
		
		// Once no hidden object is still visible, the round ends with onFoundAll.
		if(gameView.getVisibleHiddenObjCount() == 0){
			onFoundAll();
		}
	}
	
	protected void onQuizAnswerWrong(){
		answerIcon = ANSWER_WRONG_ICON;
		// A wrong answer leaves the object unfound and moves it to a newly generated position.
		gameView.generateHiddenObjectPosition(foundObjectNr);
		points -= 100;
		if(points < 0){
			points = 0;
		}
		hideQuestion();
		updateCustomBar();
		gameView.postInvalidate();
		view.postInvalidate();
		
	}

	Random random;

	private void initTimer(){

		hintDroidCounter = 0;
		timeCounter = GAME_DURATION;
		// The appearance time falls in 30 to 119, so the droid's 30-second window starts while the
		// clock is below that value.
		goldenDroidAppearance = random.nextInt(timeCounter - GOLDEN_DROID_DURATION) + GOLDEN_DROID_DURATION;
		goldenDroidTimer = GOLDEN_DROID_DURATION;
		glowTimer = 0;
		gameView.setGoldenDroidVisible(false);


		timerTextView.setText(getFormatedTime(timeCounter));

		if(timer == null){
			timer = new Timer();
		}

		// Runs on the Timer's own thread at once, then every 1000 ms. Views are touched only
		// through view.post, while gameView is called directly.
		timer.schedule(new TimerTask() {			
			@Override
			public void run() {
				// While paused, the whole tick is skipped, so the clock, the golden droid and the
				// hint scheduling all freeze.
				if(!isPaused){
					synchronized(GameFragment.this){
						if(timeCounter > 0){
							timeCounter --;
						}
					}

					if(timeCounter < goldenDroidAppearance && goldenDroidTimer > 0){
						goldenDroidTimer--;
						gameView.setGoldenDroidVisible(goldenDroidTimer > 0);
						// Starting from 30, the droid jumps to a new place when its timer reaches
						// 24, 16, 8 and 0; at 0 it is also hidden.
						if(goldenDroidTimer % GOLDEN_DROID_CHANGE_POSITION_FREQ == 0){
							gameView.changeGoldenDroidPosition();
							gameView.postInvalidate();
						}
					}
					
					if(glowTimer > 0){
						glowTimer--;
						if(glowTimer == 0){
							gameView.stopGlowing();
						}
					}
					
					showDroidRandomly();

					view.post(new Runnable() {

						@Override
						public void run() {
							if(timerTextView != null)
								timerTextView.setText(getFormatedTime(timeCounter));
							// Checked on the UI thread after the text update, so the display shows
							// 0:00 before the timer is cancelled and touches are disabled.
							if(timeCounter <=0){
								timer.cancel();
								onTimeOut();
							}
						}
					});
				}
			}
		}, 0,1000);
	}

	private  String getFormatedTime(int time){
		// Minutes and zero-padded seconds; for example, 125 becomes "2:05".
		String s= String.format("%d:%02d", time/60, time%60);			
		return s;
	}
	

	protected void onTimeOut(){
		gameView.setTouchEnabled(false);
		musicStop();
	}

	protected void onFoundAll(){
		timer.cancel();
		gameView.setTouchEnabled(false);
		
		musicStop();
	}
	
	private void initAccelerometer(){
		mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
		mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		mSensorManager.registerListener(this, mAccelerometer , SensorManager.SENSOR_DELAY_GAME);		
		// Decides which sensor axis counts as horizontal for the current device.
		swapAccelerometerAxis = Util.getDeviceDefaultOrientation(getActivity()) == Configuration.ORIENTATION_PORTRAIT;
		mInitialized = false;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		// The map moves by minus twice the chosen component; the second argument is always zero,
		// so the tilt pans along one axis only.
		if (Math.abs(x) > NOISE || Math.abs(y) > NOISE) {
			if(swapAccelerometerAxis){
				gameView.movePosition(-y*2, -x*2*0);
			}
			else{
				gameView.movePosition(-x*2, -y*2*0);
			}
			gameView.invalidate();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}


	@Override
	public void onResume() {
		super.onResume();
		// Registers again after onPause, which unregistered this listener.
		mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
		if(mPlayer != null){
			mPlayer.start();
		}
	}

	@Override
	public void onPause() {
		mSensorManager.unregisterListener(this);
		super.onPause();
		// The player is paused, not released, so onResume can restart it unless musicStop has
		// already nulled it.
		if(mPlayer != null && mPlayer.isPlaying()){
			mPlayer.pause();
		}
	}

	@Override
	public void onDestroyView() {
		// A round left while it runs ends here, with its clock, its glow and its music.
		timer.cancel();
		gameView.stopGlowing();
		musicStop();
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		mSensorManager.unregisterListener(this);
		super.onDetach();
	}
	
	
	private void showHintDroid(){
		view.findViewById(R.id.hintLayout).setVisibility(View.VISIBLE);
		view.findViewById(R.id.textViewHintHey).setVisibility(View.VISIBLE);
		view.findViewById(R.id.hintBubble).setVisibility(View.INVISIBLE);
		view.findViewById(R.id.hintLayout).setAnimation(animHintDroidShow);
		view.findViewById(R.id.textViewHintHey).setAnimation(animHintBubbleHeyShow);
		view.findViewById(R.id.hintDroid).setVisibility(View.VISIBLE);
		view.findViewById(R.id.imageHintBody).setVisibility(View.VISIBLE);
		
		view.findViewById(R.id.hintDroid).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clicks only count while the clock runs and the bubble is not showing yet.
				// Opening the hint pauses the round, gives 50 points and cancels the 3-second
				// automatic hide.
				if(timeCounter > 0 && view.findViewById(R.id.hintBubble).getVisibility() != View.VISIBLE){
					pauseGame();
					points += 50;
					updateCustomBar();
					showHintBubble();
					hideDroidHandler.removeCallbacks(delayedHintDroidHideRunnable);
				}
				
			}
		});
		
		animHintDroidShow.start();
		animHintBubbleHeyShow.start();
		// If the droid is not clicked, it is hidden again 3000 ms after it appears.
		hideDroidHandler.postDelayed(delayedHintDroidHideRunnable, 3000);
	}
	
	private void hideHintDroid(){
		// Only acts while the droid is shown. Its click listener is removed right away, and the
		// views become INVISIBLE only when the hide animation ends.
		if(view.findViewById(R.id.hintLayout).getVisibility() == View.VISIBLE){
			view.findViewById(R.id.hintDroid).setOnClickListener(null);
			view.findViewById(R.id.hintLayout).startAnimation(animHintDroidHide);
			animHintDroidHide.setFillEnabled(true);
			animHintDroidHide.setFillAfter(true);
		}
	}
	
	private void showHintBubble(){
		if(hintTexts != null){
			((TextView)view.findViewById(R.id.textViewHintText)).setText(hintTexts[random.nextInt(hintTexts.length)]);
		}
		view.findViewById(R.id.textViewHintHey).setVisibility(View.INVISIBLE);
		view.findViewById(R.id.hintBubble).setVisibility(View.VISIBLE);
		view.findViewById(R.id.buttonHintOK).setVisibility(View.VISIBLE);
		view.findViewById(R.id.hintBubble).setAnimation(animHintBubbleShow);
		animHintBubbleShow.start();
		view.findViewById(R.id.hintLayout).invalidate();
	}
	
	private void showDroidRandomly(){
		hintDroidCounter++;
		if(hintDroidShowTime == 0){
			// The first call only picks a start tick between 15 and 29; for example, 20 shows the
			// droid at tick 21, then again after tick 50.
			hintDroidShowTime = random.nextInt(HINT_DROID_FREQUENCY / 2) + HINT_DROID_FREQUENCY / 2 ;
		}
		else if(hintDroidCounter > hintDroidShowTime){
			// If the droid cannot appear now, the target is left unchanged, so each later tick
			// retries. Hints stop once 10 seconds or fewer remain.
			if(timeCounter > 10 && isHintEnabled()){
				view.post(new Runnable() {
					
					@Override
					public void run() {
						showHintDroid();
						
					}
				});
				hintDroidShowTime += HINT_DROID_FREQUENCY;
			}
		}
	}
	
	protected boolean isHintEnabled(){
		// True only while the hint layout is INVISIBLE (set at the end of the hide animation) and
		// no quiz is showing.
		return view.findViewById(R.id.hintLayout).getVisibility() == View.INVISIBLE && quizView.getVisibility() != View.VISIBLE;
	}
	
	private void initializeHint(){
		view.findViewById(R.id.buttonHintOK).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Resumes the clock and hides the droid, then hides the OK button itself;
				// showHintBubble makes it visible again.
				continueGame();
				v.setVisibility(View.INVISIBLE);
				
			}
		});
		
		view.findViewById(R.id.hintLayout).setVisibility(View.INVISIBLE);
		animHintDroidShow = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.hint_droid_show);
		animHintBubbleHeyShow = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.hint_bubble_hey_show);
		animHintBubbleShow = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.hint_bubble_show);
		animHintDroidHide = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.hint_droid_hide);
		animHintDroidHide.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Setting hintLayout INVISIBLE here is what lets isHintEnabled allow the next
				// appearance.
				view.findViewById(R.id.hintLayout).setVisibility(View.INVISIBLE);
				view.findViewById(R.id.hintDroid).setVisibility(View.INVISIBLE);
			}
		});
		
		hideDroidHandler = new Handler();
		
		delayedHintDroidHideRunnable = new Runnable() {
			
			@Override
			public void run() {
				hideHintDroid();				
			}
		};
	}
	
	/**
	 * Stops the timer task's work and blocks map touches. Quiz state is not changed.
	 */
	public void pauseGame(){
		isPaused = true;
		gameView.setTouchEnabled(false);
	}
	
	public void continueGame(){
		isPaused = false;
		gameView.setTouchEnabled(true);
		hideHintDroid();
	}


	@Override
	public void onDrawerClosed(View drawerView) {
		// Closing the drawer also hides any hint droid through continueGame.
		continueGame();
		
	}


	@Override
	public void onDrawerOpened(View drawerView) {
		pauseGame();
	}


	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {
		
	}


	@Override
	public void onDrawerStateChanged(int newState) {
		
	}
	
	/**
	 * Wires the three result buttons, then shows the alert with the points put into the
	 * endgame_congrats string.
	 */
	protected void onEndOfGame(){

		view.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doSubmit();
			}
		});


		view.findViewById(R.id.replay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doReplay();
			}
		});

		view.findViewById(R.id.quit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doQuit();
			}
		});

		final TextView tv = (TextView) view.findViewById(R.id.textView1);
		tv.post(new Runnable() {
			@Override
			public void run() {
				String s = String.format(getActivity().getResources().getString(R.string.endgame_congrats), points);
				tv.setText(s);
			}
		});
		view.findViewById(R.id.alertWrapper).setVisibility(View.VISIBLE);
	}


	/**
	 * The replay, submit and quit handlers are empty in this class; they are protected, so a
	 * subclass can supply their actions.
	 */
	protected void doReplay(){
	}

	protected void doSubmit(){
	}

	protected void doQuit(){
	}
	
	public void musicStart(){
		// Level 0 plays the space track and any other level the beach track, looping. If create
		// returns null, the round runs without music.
		mPlayer = MediaPlayer.create(getActivity(), level == 0 ? R.raw.space: R.raw.beach);
		if(mPlayer != null){
			mPlayer.setLooping(true);
			mPlayer.start();
		}
	}
    public void musicStop(){
    	
        if(mPlayer != null){ 
        	mPlayer.release();
        	// Nulling the player keeps onResume from restarting music after the round ends, also
        	// when it was paused.
        	mPlayer = null;
        }
    }
}
