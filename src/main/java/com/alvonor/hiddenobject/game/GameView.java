/*
 * Draws a large tiled background that the user can pan and zoom, with background animations, ten
 * hidden-object bitmaps and a golden droid drawn on top. The state is a zoom factor (screen pixels
 * per background pixel) and a top-left offset in background pixels; fixMPos clamps the offset and
 * recomputes the visible rectangle that the tile grid loads from. initialize must run first: it
 * loads the bitmaps, builds the tile grid, places the objects at random and picks the animations
 * for the level. onDraw invalidates itself at the end, so frames are drawn one after another.
 * Drags pan the view, pinches zoom around the pinch point, and single taps are turned into
 * background coordinates and reported through OnHiddenObjectFoundListener; setTouchEnabled(false)
 * turns all of this off.
 */
package com.alvonor.hiddenobject.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.alvonor.hiddenobject.Util;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This view takes care of rendering the background and hidden objects and
 * allows to pan and zoom the map
 * 
 */
public class GameView extends SurfaceView {
	/**
	 * Also bounds every loop over hiddenObjects and hiddenObjectBitmaps.
	 */
	private static final int HIDDEN_OBJECTS_NUM = 10;
	private static final float TILE_SIZE = 256;
	

	/**
	 * Converts a screen-pixel delta into background pixels; at scale 0.5, dx 100 moves mPosX back
	 * by 200. Calls are ignored while touch is disabled.
	 */
	public void movePosition(float dx, float dy) {
		if (touchEnabled) {
			mPosX -= dx / mScaleFactor;
			mPosY -= dy / mScaleFactor;
			fixMPos();
		}
	}

	Context context;
	OnHiddenObjectFoundListener foundListener;

	TileGrid tileGrid1;

	private float mLastTouchX;
	private float mLastTouchY;
	/**
	 * Top-left corner of the visible area, in background pixels.
	 */
	private float mPosX;
	private float mPosY;

	private int mActivePointerId = INVALID_POINTER_ID;

	/**
	 * 0 means the view has not been measured yet; onDraw computes the value on the first frame.
	 */
	private float mScaleFactor = 0.f;

	// The ‘active pointer’ is the one currently moving our object.
	private static final int INVALID_POINTER_ID = -1;

	/**
	 * Set in surfaceChanged; fixMPos uses these to size the visible area.
	 */
	private float screenWidth;
	private float screenHeight;
	Paint paint;
	Paint glowPaint;
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector tapGestureDetector;
	private SurfaceHolder holder;
	private float minScale = 1.0f / 16.0f;
	private float maxScale = 2;

	/**
	 * Reused for every bitmap drawn; each use starts with reset().
	 */
	Matrix matrix = new Matrix();
	private Bitmap goldenDroidBmp;
	private Bitmap hiddenObjectBitmaps[];

	/**
	 * The part of the background currently on screen, in background pixels; the tile grid uses it
	 * to pick which tiles to load and draw.
	 */
	Rect visibleRectangle = new Rect();

	Timer glowTimer;

	int glowValue;

	/**
	 * List of hidden objects.
	 */
	HiddenObject[] hiddenObjects;
	Random random = new Random();
	HiddenObject goldenDroid;
	private int bgWidth;
	private int bgHeight;

	boolean isGoldenDroidVisible = true;
	private boolean touchEnabled = true;

	boolean attachHiddenToAnimation = false;
	/**
	 * Index of the hidden object that follows the second animation's attach point; initialize
	 * picks it at random.
	 */
	int attachedIndex = 3;

	/**
	 * 0 means no frame has been timed yet.
	 */
	long time =0;
	public GameView(Context context) {
		super(context);

	}

	public GameView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The minimum zoom depends on the view size, so each measure recomputes it and resets the
		// zoom to that minimum.
		initScaleFactor();
	}

	BgAnimation bgAnimation;

	BgAnimation bgAnimation2;

	public void initialize(Context context, String level, int bgWidth,
			int bgHeight) {

		this.context = context;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);
		paint.setColor(0xFFFFFFFF);

		// A separate paint, so the blinking from startGlowing changes only the hidden objects and
		// not the tiles or the golden droid.
		glowPaint = new Paint(paint);

		isGoldenDroidVisible = true;

		holder = getHolder();
		holder.addCallback(new SurfaceHolder.Callback() {

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				// SurfaceView does not call onDraw by default; this turns onDraw on.
				GameView.this.setWillNotDraw(false);
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
				screenWidth = width;
				screenHeight = height;

				Canvas canvas = holder.lockCanvas(null);
				GameView.this.draw(canvas);
				holder.unlockCanvasAndPost(canvas);

			}
		});
		// Create our ScaleGestureDetector
		mScaleDetector = new ScaleGestureDetector(context,
				new ScaleListener());
		tapGestureDetector = new GestureDetector(context,new TapGestureDetector());

		goldenDroidBmp = Util.getBitmapFromAsset(context, "golden_droid.png");

		// Bitmaps must load before positions are generated, because each position uses its
		// bitmap's size to keep the object inside the background.
		loadHiddenObjectsBitmaps(level);

		// Both sizes must be set before the tile grid and random positions; Random.nextInt throws
		// if an object is at least as wide or tall as the background.
		this.bgWidth = bgWidth;
		this.bgHeight = bgHeight;

		tileGrid1 = new TileGrid(context, bgWidth, bgHeight, 1.0f, level);

		generateHiddenObjectPositions();
		attachedIndex = random.nextInt(hiddenObjects.length);
		generateGoldenDroidPosition();
		// The "space/" level gets only a spaceman animation with no object attached; every other
		// level gets an airship and a monkey, and one hidden object follows the monkey.
		if("space/".equals(level) )
		{
			bgAnimation  = new BgAnimationSpaceman();
			bgAnimation.loadBitmap(context);
			
			bgAnimation2 = null;
			attachHiddenToAnimation = false;
		}
		else
		{
			bgAnimation = new BgAnimationAirship();
			bgAnimation.loadBitmap(context);
			
			bgAnimation2 = new BgAnimationMonkey();
			bgAnimation2.loadBitmap(context);
			
			attachHiddenToAnimation= true;
		}
		synchronized (holder) {
			postInvalidate();
		}
	}

	private void initScaleFactor() {
		// Compares aspect ratios by cross-multiplying so the background always covers the whole
		// view. For a 4000x2000 background in a 1000x1000 view, 4000000 < 2000000 is false, so
		// minScale = 1000/2000 = 0.5 and the height just fits.
		if (bgWidth * getHeight() < bgHeight * getWidth()) {
			minScale = ((float) getWidth()) / bgWidth;
		} else {
			minScale = ((float) getHeight()) / bgHeight;
		}
		mScaleFactor = minScale;
	}
	
	//size = 256
	//scale = 1 means original size
	//scale = 2 means half size

	@Override
	protected void onDraw(Canvas canvas) {
		if (mScaleFactor == 0.f) {
			initScaleFactor();
			invalidate();
		}

		// Clamps first so visibleRectangle is up to date before the tiles are drawn.
		fixMPos();

		if (tileGrid1 != null) {
			updateTileGrid();
			tileGrid1.drawFrame(canvas, mScaleFactor, visibleRectangle, paint);

		}
		// Milliseconds since the last frame; 0 on the first frame.
		long delta = getDeltaTime();
        if(bgAnimation != null)
        {
        	bgAnimation.drawFrame(delta, canvas, mPosX, mPosY, mScaleFactor);
        }
        		
        if(bgAnimation2 != null)
        {
        	bgAnimation2.drawFrame(delta, canvas, mPosX, mPosY, mScaleFactor);
			if(attachHiddenToAnimation)
			{
				// Moves the attached object to the animation's point every frame, so taps are
				// tested against where it is actually drawn.
				hiddenObjects[attachedIndex].setPosition(bgAnimation2.getAttachX(),bgAnimation2.getAttachY());
			}
        }
		drawHidden(canvas);
		// Asks for the next frame at once, which keeps the animations running.
		invalidate();
	}	

	private long getDeltaTime() {
		long delta = 0;
		if(time == 0)
		{
			time = System.currentTimeMillis();
		}
		else
		{
			long now = System.currentTimeMillis();
			delta = now - time;
			time = now;
		}
		return delta;
	}

	// Reinitializes the tile grid with a matching tile scale when the zoom leaves the current range
	private void updateTileGrid() {
		float revScale = 1.0f / mScaleFactor;

		if (revScale <= tileGrid1.scale && revScale > tileGrid1.scale / 2) {
			tileGrid1.updateBitmaps(visibleRectangle);
		} else {
			// Halves the tile scale from 16 until revScale is at least half of it. For
			// mScaleFactor 0.3, revScale is 3.33, tScale goes 16, 8, 4 and stops because 3.33 is
			// not below 2, which gives the range (2, 4]. Zooming past 1:1 ends at 1.
			float tScale = 16;
			float halfTScale = tScale / 2.0f;
			while (revScale < halfTScale && tScale > 1) {
				tScale /= 2;
				halfTScale /= 2.f;
			}
			tileGrid1.initialize(tScale);
			tileGrid1.updateBitmaps(visibleRectangle);
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Let the ScaleGestureDetector inspect all events.
		boolean intercepted = false;
		if (touchEnabled){

			// Both detectors see every event before the pan handling below, so pinches and taps
			// are seen even during a drag.
			mScaleDetector.onTouchEvent(ev);
			tapGestureDetector.onTouchEvent(ev);
			fixMPos();

			final int action = ev.getAction();
			switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN: {
				final float x = ev.getX();
				final float y = ev.getY();
				mLastTouchX = x;
				mLastTouchY = y;
				mActivePointerId = ev.getPointerId(0);
				break;
			}

			case MotionEvent.ACTION_MOVE: {

				// Tracks the pointer that started the drag, so a second finger does not cause a
				// jump.
				final int pointerIndex = ev.findPointerIndex(mActivePointerId);
				final float x = ev.getX(pointerIndex);
				final float y = ev.getY(pointerIndex);

				// Only move if the ScaleGestureDetector isn't processing a
				// gesture.
				if (!mScaleDetector.isInProgress()) {
					final float dx = x - mLastTouchX;
					final float dy = y - mLastTouchY;

					mPosX -= dx / mScaleFactor;
					mPosY -= dy / mScaleFactor;
					fixMPos();
					invalidate();
				}

				// Updated even during a pinch, so panning goes on from the current finger position
				// and does not jump once the pinch ends.
				mLastTouchX = x;
				mLastTouchY = y;

				break;
			}

			case MotionEvent.ACTION_UP: {
				mActivePointerId = INVALID_POINTER_ID;
				break;
			}

			case MotionEvent.ACTION_CANCEL: {
				mActivePointerId = INVALID_POINTER_ID;
				break;
			}

			case MotionEvent.ACTION_POINTER_UP: {
				// Takes the index of the lifted pointer from the action bits; if it was the
				// tracked one, the other pointer of a two-finger gesture takes over.
				final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				final int pointerId = ev.getPointerId(pointerIndex);
				if (pointerId == mActivePointerId) {
					// This was our active pointer going up. Choose a
					// new active pointer and adjust accordingly.
					final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
					mLastTouchX = ev.getX(newPointerIndex);
					mLastTouchY = ev.getY(newPointerIndex);
					mActivePointerId = ev.getPointerId(newPointerIndex);
				}
				invalidate();
				break;
			}
			}
			// Events are used up only while touch is enabled; otherwise false lets them pass on.
			intercepted = true;
		}
		return intercepted;
	}

	private void fixMPos() {

		// fix invalid values
		if (Float.isNaN(mPosX)) {
			mPosX = 0;
		}
		if (Float.isNaN(mPosY)) {
			mPosY = 0;
		}

		// The visible area measured in background pixels. With screen 1000 and scale 0.5 it is
		// 2000, so mPosX is held between 0 and bgWidth - 2000.
		int scaledWidth = (int) ((screenWidth / mScaleFactor));
		int scaledHeight = (int) ((screenHeight / mScaleFactor));

		if (mPosX < 0) {
			mPosX = 0;
		} else if (mPosX > bgWidth - scaledWidth) {
			mPosX = bgWidth - scaledWidth;
		}

		if (mPosY < 0) {
			mPosY = 0;
		} else if (mPosY > bgHeight - scaledHeight) {
			mPosY = bgHeight - scaledHeight;
		}

		// fix invalid values again
		if (Float.isNaN(mPosX)) {
			mPosX = 0;
		}
		if (Float.isNaN(mPosY)) {
			mPosY = 0;
		}
		
		
		visibleRectangle.set((int) mPosX, (int) mPosY, (int) (mPosX
				+ scaledWidth), (int) (mPosY + scaledHeight));

	}

	private void drawHidden(Canvas canvas) {
		if (hiddenObjects != null) {
			float scale = mScaleFactor;
			// Bitmap i and object i share an index, as set up by loadHiddenObjectsBitmaps and
			// generateHiddenObjectPositions.
			for (int i = 0; i < HIDDEN_OBJECTS_NUM; i++) {
				HiddenObject ho = hiddenObjects[i];
				if (!ho.isFound()) {
					matrix.reset();
					matrix.setScale(scale, scale);

					// Screen position is (object - offset) * scale, with the offset cut to an int
					// to match visibleRectangle; x 1200, mPosX 1000.7 and scale 0.5 give 100.
					matrix.postTranslate((ho.x - (int) mPosX) * scale,
							(ho.y - (int) mPosY) * scale);
					canvas.drawBitmap(hiddenObjectBitmaps[i], matrix, glowPaint);
				}
			}

			if (isGoldenDroidVisible && goldenDroid != null) {
				matrix.reset();
				matrix.setScale(scale, scale);

				matrix.postTranslate((goldenDroid.x - (int) mPosX) * scale,
						(goldenDroid.y - (int) mPosY) * scale);
				canvas.drawBitmap(goldenDroidBmp, matrix, paint);
			}
		}
	}

	private void loadHiddenObjectsBitmaps(String level) {
		hiddenObjectBitmaps = new Bitmap[HIDDEN_OBJECTS_NUM];
		// Loads obj1.png to obj10.png from the level's asset prefix into slots 0 to 9.
		for (int i = 1; i <= HIDDEN_OBJECTS_NUM; i++) {
			hiddenObjectBitmaps[i - 1] = Util.getBitmapFromAsset(context, level
					+ "obj" + i + ".png");
		}
	}

	private void generateHiddenObjectPositions() {
		hiddenObjects = new HiddenObject[HIDDEN_OBJECTS_NUM];
		for (int i = 0; i < HIDDEN_OBJECTS_NUM; i++) {
			Bitmap bmp = hiddenObjectBitmaps[i];
			int w = bmp.getWidth();
			int h = bmp.getHeight();
			// The random top-left lies in [0, bgWidth - w) and [0, bgHeight - h), so each bitmap
			// fits fully inside the background; objects are not checked against each other and may
			// overlap.
			hiddenObjects[i] = new HiddenObject(random.nextInt(bgWidth
					- w), random.nextInt(bgHeight - h), w, h);
			hiddenObjects[i].setFound(false);
		}
	}
	
	/**
	 * Moves one object to a new random spot and keeps its size and found flag.
	 */
	public void generateHiddenObjectPosition(int i){
		Bitmap bmp = hiddenObjectBitmaps[i];
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		if(hiddenObjects[i]!=null){
			hiddenObjects[i].setPosition(random.nextInt(bgWidth
				- w), random.nextInt(bgHeight - h));
		}
	}

	public void setOnHiddenObjectFoundListener(
			OnHiddenObjectFoundListener listener) {
		foundListener = listener;
	}

	/**
	 * The first hit on an object not yet found wins, in index order. The golden droid is checked
	 * only when no hidden object was hit.
	 */
	private void checkHiddenObjectFound(float x, float y) {
		for (int i = 0; i < HIDDEN_OBJECTS_NUM; i++) {
			HiddenObject ho = hiddenObjects[i];
			// Only objects not yet found can be hit, and the first match stops the search.
			if (!ho.isFound() && ho.contains(x, y, mScaleFactor) && foundListener != null) {
				foundListener.onFound(i);
				return;
			}
		}

		if (isGoldenDroidVisible && goldenDroid.contains(x, y, mScaleFactor)) {
			foundListener.onGoldenDroidFound();
		} else {
			foundListener.onMissedHit();
		}
	}

	public boolean isGoldenDroidVisible() {
		return isGoldenDroidVisible;
	}

	public void setGoldenDroidVisible(boolean isGoldenDroidVisible) {
		this.isGoldenDroidVisible = isGoldenDroidVisible;
	}

	public Bitmap getHiddenObjectBitmap(int index) {
		// Returns null for an index past the end.
		return index < hiddenObjectBitmaps.length ? hiddenObjectBitmaps[index]
				: null;
	}

	public void setHiddenObjectFound(int index, boolean found) {
		// An index past the end is ignored.
		if (index < hiddenObjects.length) {
			hiddenObjects[index].setFound(found);
		}

	}

	public int getHiddenObjectNum() {
		return HIDDEN_OBJECTS_NUM;
	}

	public void setTouchEnabled(boolean enabled) {
		touchEnabled = enabled;
	}

	/**
	 * Counts objects still not found; null slots are skipped.
	 */
	public int getVisibleHiddenObjCount() {
		int count = 0;
		for (int i = 0; i < HIDDEN_OBJECTS_NUM; i++) {
			if (hiddenObjects[i] != null && !hiddenObjects[i].isFound()) {
				count++;
			}
		}

		return count;
	}

	/**
	 * Returns the view's own array, so changes to its objects show up in the next frame.
	 */
	public HiddenObject[] getHiddenObjects() {
		return hiddenObjects;
	}

	private void generateGoldenDroidPosition() {
		int w = goldenDroidBmp.getWidth();
		int h = goldenDroidBmp.getHeight();
		goldenDroid = new HiddenObject(random.nextInt(bgWidth - w),
				random.nextInt(bgHeight - h), w, h);
		goldenDroid.setFound(false);
	}
	
	
	public void changeGoldenDroidPosition(){
		if(goldenDroid != null){
			goldenDroid.setPosition(random.nextInt(bgWidth
					- goldenDroidBmp.getWidth()), random.nextInt(bgHeight
							- goldenDroidBmp.getHeight()));
		}
		Log.d("GameView", "changeGoldenDroidPosition: "+goldenDroid.x+","+goldenDroid.y);
	}

	public void startGlowing() {
		if (glowTimer == null) {
			glowTimer = new Timer();
		}
		// Runs at once and then every 300 ms on the Timer's own thread, so the repaint is
		// requested with postInvalidate.
		glowTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				glowValue++;
				if (glowPaint != null)
					glowPaint.setColor(glowValue % 2 == 0 ? 0xFFFFFFFF
							: 0x88FF3333);
				GameView.this.postInvalidate();
			}
		}, 0, 300);
	}

	public void stopGlowing() {
		// Puts the steady colour back so objects do not stay in the tinted state.
		glowPaint.setColor(0xFFFFFFFF);
		if (glowTimer != null) {
			glowTimer.cancel();
			// a cancelled Timer cannot schedule again
			glowTimer = null;
		}
		postInvalidate();
	}

	private class ScaleListener extends
			ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			float mx = detector.getFocusX();
			float my = detector.getFocusY();

			final float nScale = mScaleFactor * detector.getScaleFactor();

			// Don't let the object get too small or too large.
			if (bgWidth * getHeight() < bgHeight * getWidth()) {
				minScale = ((float) getWidth()) / bgWidth;
			} else {
				minScale = ((float) getHeight()) / bgHeight;
			}
			// A step outside the allowed range is dropped, not clamped. Inside it, the offset
			// shifts so the background point under the focus stays put: going from scale 1 to 2
			// with focus x 400 adds (1 - 0.5) * 400 = 200 to mPosX.
			if (nScale >= minScale && nScale <= maxScale) {
				mPosX += ((1.0f / mScaleFactor) - (1.0f / nScale)) * mx;
				mPosY += ((1.0f / mScaleFactor) - (1.0f / nScale)) * my;

				mScaleFactor = nScale;
			}

			fixMPos();

			GameView.this.postInvalidate();

			return true;
		}
	}
	
	class TapGestureDetector extends GestureDetector.SimpleOnGestureListener{

		@Override
		public boolean onSingleTapUp(MotionEvent ev) {
			
			final float x = ev.getX();
			final float y = ev.getY();
			// The reverse of the drawing transform: mPosX 1000, scale 0.5 and tap x 100 give
			// background x 1200.
			checkHiddenObjectFound(mPosX + (1.0f/mScaleFactor)*x, mPosY + (1.0f/mScaleFactor)*y);
			return true;
		}
	}
}
