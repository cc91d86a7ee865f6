/*
 * Lets the user build a droid from three stacked pagers of head, body and legs images and give it
 * a name. Each pager's adapter reports Integer.MAX_VALUE pages and wraps images by modulo,
 * starting near the middle so it can scroll both ways, with the saved Droid choosing the starting
 * image. Saving turns each current page back into an image index with modulo, stores the droid as
 * JSON through Settings, turns on game auto-start and opens CountryActivity. The lucky-dip button
 * moves each pager forward by a random number of pages.
 */
package com.alvonor.hiddenobject;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvonor.tictactoe.model.Players;

import java.util.Random;

public class CustomizationFragment extends Fragment {
	protected static final String TAG = "LevelSelectorFragment";
	LayoutInflater inflater;
	ViewPager viewPagerHeads, viewPagerBodies, viewPagerLegs;
	/**
	 * Page margin in dp; initViewPager applies it negated, so neighbouring pages overlap the
	 * current one.
	 */
	int margin = 300;
	Random random = new Random();
	/**
	 * Each array lists five drawables; the pagers and the save step both index them by position
	 * modulo length.
	 */
	int[] heads = Droid.getResHead(), bodies = Droid.getResBody(), legs = Droid.getResLegs();

	/**
	 * Pagers start near PAGES_MAX / 2, and setRandomPage stops moving a pager once it nears
	 * PAGES_MAX.
	 */
	private static final int PAGES_MAX = 5000;
	private View view;
	DroidPagerAdapter adapter;
	Droid droid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		view = inflater.inflate(R.layout.fragment_customization, null);
		viewPagerHeads = (ViewPager) view.findViewById(R.id.viewPagerHead);
		viewPagerBodies = (ViewPager) view.findViewById(R.id.viewPagerBody);
		viewPagerLegs = (ViewPager) view.findViewById(R.id.viewPagerLegs);

		String droidJson = Settings.getDroidJson(getActivity());
		droid = Droid.fromJson(droidJson);
		// With no stored droid JSON, the first image of each part and an empty name are used.
		if (droid == null)
			droid = new Droid(0, 0, 0, ""); //start position

		initViewPager(heads, viewPagerHeads, droid.head);
		initViewPager(bodies, viewPagerBodies, droid.body);
		initViewPager(legs, viewPagerLegs, droid.legs);
		setHasOptionsMenu(true);

		updateActionBar();

		view.findViewById(R.id.buttonLuckDip).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setRandomPage(viewPagerHeads, heads.length);
				setRandomPage(viewPagerBodies, bodies.length);
				setRandomPage(viewPagerLegs, legs.length);

			}
		});
		view.findViewById(R.id.buttonFinish).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSaveButtonPressed();
			}
		});
		editName = (EditText) view.findViewById(R.id.editName);
		populateEditName();
		setHasOptionsMenu(true);
		return view;
	}

	EditText editName;

	private void populateEditName() {
		Players.loadSavedPlayers(getActivity());
		// The name field is filled from player 1's nickname, replacing any name held in the stored
		// droid JSON.
		droid.setName(Players.player1.nickName);
		editName.setText(droid.getName());

	}

	private void onSaveButtonPressed() {
		// Example: a head pager on item 2503 with five heads saves head index 2503 % 5 = 3.
		Settings.setDroidJson(getActivity(),
				new Droid(viewPagerHeads.getCurrentItem() % heads.length, viewPagerBodies.getCurrentItem() % bodies.length, viewPagerLegs
						.getCurrentItem() % legs.length, editName.getText().toString()).toJson());
		goToNextActivity();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Builds the same custom action bar as updateActionBar, including a save button wired to
		// onSaveButtonPressed.
		ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.action_bar_customization);
		((TextView) actionBar.getCustomView().findViewById(R.id.textView1)).setText(R.string.customization_title);
		View saveButton = actionBar.getCustomView().findViewById(R.id.saveButton);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSaveButtonPressed();
			}
		});
	}
	
	protected void goToNextActivity() {
		// enable game auto-start and open the country screen
		Settings.setAutoStartGame(getActivity(), true);
		Intent intent = new Intent(getActivity(), CountryActivity.class);
		getActivity().startActivity(intent);
		getActivity().finish();

	}
	

	private void setRandomPage(ViewPager viewPager, int pageCount) {
		// Moves 0 to pageCount - 1 pages forward, and only while the current item plus pageCount
		// stays below PAGES_MAX; with five images, a pager on item 4995 or later is no longer
		// moved.
		if (viewPager.getCurrentItem() + pageCount < PAGES_MAX)
			viewPager.setCurrentItem(viewPager.getCurrentItem() + random.nextInt(pageCount));
	}

	class DroidPagerAdapter extends PagerAdapter {
		int[] resIds;

		public DroidPagerAdapter(int[] resIds) {
			this.resIds = resIds;
		}

		@Override
		public float getPageWidth(int position) {
			return 1f;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			// The count is effectively unbounded; instantiateItem wraps each position onto the
			// images, so swiping never reaches an end in practice.
			return Integer.MAX_VALUE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			// Inflates with attachToRoot false and then adds the view itself; the returned view is
			// the key that isViewFromObject and destroyItem compare against.
			View v = inflater.inflate(R.layout.item_customization, container, false);
			ImageView im = (ImageView) v.findViewById(R.id.imageView1);
			im.setImageResource(resIds[position % resIds.length]);
			container.addView(v);
			return v;
		}
	}

	private void initViewPager(int[] resIds, ViewPager viewPager, int droidPart) {
		// The adapter field is replaced on each call, so after onCreateView it refers to the legs
		// adapter.
		adapter = new DroidPagerAdapter(resIds);
		viewPager.setAdapter(adapter);
		viewPager.setPageMargin(-Util.dpToPx(getActivity(), margin));
		// Keeps two pages alive on each side so the overlapping neighbours stay drawn.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				Log.d(TAG, "onPageSelected " + position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
			@Override
			public void transformPage(View page, float position) {
				// Scale depends on distance from the centre: position 0 gives |0 - 1| / 2 + 0.5 =
				// 1.0, position ±1 gives 0.5, ±0.5 gives 0.75, and ±2 gives 1.0 again.
				page.setScaleX((Math.abs(Math.abs(position) - 1) / 2) + 0.5f);
			}
		});
		// The start item is the multiple of the image count at or below PAGES_MAX / 2, plus the
		// saved index: with five images 2500 - 2500 % 5 = 2500, so a saved head 3 starts on item
		// 2503, which wraps back to image 3.
		viewPager.setCurrentItem((PAGES_MAX / 2 - (PAGES_MAX / 2 % resIds.length)) + droidPart);
	}

	private void updateActionBar() {
		ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.action_bar_customization);
		((TextView) actionBar.getCustomView().findViewById(R.id.textView1)).setText(R.string.customization_title);
		View saveButton = actionBar.getCustomView().findViewById(R.id.saveButton);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSaveButtonPressed();
			}
		});
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Reapplies the custom action bar whenever a context menu is created.
		updateActionBar();
	}

}
