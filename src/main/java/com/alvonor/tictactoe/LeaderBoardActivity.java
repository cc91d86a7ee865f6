/*
 * Shows two ranked score lists, one for all players and one for a chosen country, switched by two
 * buttons and backed by the arrays resultsGlobal and resultsCountry that the two adapters read. On
 * start, when a network is active, a background task flushes UserDataSender's queue and fetches
 * the country board, then chains into the global fetch. Without a network, a dialog offers results
 * from the local DBHelper database instead. The country spinner lists names sorted by the default
 * locale's Collator, plus a trailing hint entry, and three methods rebuild that same sorted list
 * so spinner positions map back to codes. A toast reports when submissions pending at start have
 * all gone out.
 */
package com.alvonor.tictactoe;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.alvonor.hiddenobject.InstructionsActivity;
import com.alvonor.hiddenobject.MainActivity;
import com.alvonor.hiddenobject.NavigationDrawerFragment;
import com.alvonor.hiddenobject.R;
import com.alvonor.insiders.InsidersUtils;
import com.alvonor.tictactoe.business.UserDataSender;
import com.alvonor.tictactoe.business.Utils;
import com.alvonor.tictactoe.model.DBHelper;
import com.alvonor.tictactoe.model.DBPlayerResult;
import com.alvonor.tictactoe.model.Player;
import com.alvonor.tictactoe.model.Players;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

public class LeaderBoardActivity extends ActionBarActivity implements DrawerLayout.DrawerListener, NavigationDrawerFragment.NavigationDrawerCallbacks {
	private NavigationDrawerFragment mNavigationDrawerFragment;

	/**
	 * Filled from the server's JSON or the local database; null until then, which the adapters
	 * treat as an empty list.
	 */
	DBPlayerResult[] resultsGlobal;
	DBPlayerResult[] resultsCountry;
	/**
	 * Country sent with the country leaderboard request; it starts from getPlayerCountryCode and
	 * is replaced by each spinner selection.
	 */
	String countrycode;
	Context context;
	DBHelper db;

	/**
	 * Built from the country_filter string array; the keys of the name-to-code map are the
	 * spinner's entries.
	 */
	HashMap<String, String> mapCountryCodeToName;
	HashMap<String, String> mapCountryNameToCode;
	Spinner spinnerCountry;
	ListView listViewGlobal;
	ListView listViewCountry;
	Button buttonGlobalView;
	Button buttonCountryView;
	/**
	 * Kept so that when a load finishes, setModeVisibility restores whichever view the user chose
	 * in the meantime.
	 */
	boolean showGlobalLeaderboard = true;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_leader_board);

		this.context = this;

		mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);

		mNavigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));

		UserDataSender.getInstance(getApplicationContext());
		// The queue size is taken before any send, so the global load can later tell whether
		// submissions waiting at start have been flushed.
		retransmissionsSize = UserDataSender.RETRANSMISSIONS.size();

		findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
		// The list stays hidden behind the progress bar until a load finishes and
		// setModeVisibility shows the chosen view.
		findViewById(R.id.leaderboard).setVisibility(View.GONE);

		listViewGlobal = (ListView) findViewById(R.id.listView1);
		listViewCountry = (ListView) findViewById(R.id.listView2);
		listViewGlobal.setDividerHeight(0);
		listViewCountry.setDividerHeight(0);

		buttonGlobalView = (Button) findViewById(R.id.buttonSingleView);
		buttonGlobalView.setSelected(true);
		buttonGlobalView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setModeVisibility(true);
			}

		});

		buttonCountryView = (Button) findViewById(R.id.buttonMultiplayerView);
		buttonCountryView.setSelected(false);
		buttonCountryView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setModeVisibility(false);
			}

		});

		// Adapters are attached before any data exists; they report zero rows until the arrays are
		// set.
		prepareSingleModeView();

		listViewCountry.setAdapter(new CountryModeAdapter());

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		// The code must be set before prepareCountrySpinner preselects it and before the first
		// country fetch sends it.
		countrycode = getPlayerCountryCode();
		prepareCountrySpinner();

		if (isInternetConnected()) {
			// Passing true makes the country fetch chain into the global fetch, so one progress
			// bar covers both.
			loadLeaderboardCountry(null, true);
		} else {
			showConnectionErrorDialog();
		}

		Bundle b = getIntent().getExtras();
		if (b != null) {
			boolean isMulti = b.getBoolean(EXTRA_IS_MULTIPLAYER_MODE);
			if (isMulti) {
				// performClick runs the country button's listener, switching to the country view
				// as if the user had tapped it.
				buttonCountryView.performClick();
			}
		}

	}

	private void setModeVisibility(boolean isGlobalMode) {
		showGlobalLeaderboard = isGlobalMode;
		buttonGlobalView.setSelected(isGlobalMode);
		buttonCountryView.setSelected(!isGlobalMode);

		// INVISIBLE rather than GONE keeps the space of both containers in the layout while hiding
		// one.
		findViewById(R.id.leaderboardMulti).setVisibility(isGlobalMode ? View.INVISIBLE : View.VISIBLE);
		findViewById(R.id.leaderboard).setVisibility(isGlobalMode ? View.VISIBLE : View.INVISIBLE);

		listViewCountry.postInvalidate();
		listViewGlobal.postInvalidate();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private void prepareSingleModeView() {
		ListView listView = (ListView) findViewById(R.id.listView1);
		listView.setAdapter(new GlobalModeAdapter());
	}

	/**
	 * The dbPlayerResult argument is passed to execute but not read by the task.
	 */
	protected void loadLeaderboardCountry(final DBPlayerResult dbPlayerResult, final boolean loadMulti) {
		AsyncTask<DBPlayerResult, Void, String> task = new AsyncTask<DBPlayerResult, Void, String>() {
			protected String doInBackground(DBPlayerResult... params) {

				// Queued submissions are sent synchronously first, so a score just submitted
				// reaches the server before the board is fetched.
				UserDataSender.getInstance(context).sendDataSync(context);

				String motogoalLeaderBoardUrl = InsidersUtils.getM5API() + "getLeaderboard/?country=" + countrycode;
				String resultsString = Utils.readUrlString(motogoalLeaderBoardUrl);
				return resultsString;
			}

			protected void onPostExecute(String result) {
				if (result != null) {
					Gson gson = new Gson();
					// A null result (failed fetch) or one that is not JSON leaves the previous array
					// and list contents in place.
					try {
						resultsCountry = gson.fromJson(result, DBPlayerResult[].class);
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					}

					if (listViewCountry != null) {
						((BaseAdapter) listViewCountry.getAdapter()).notifyDataSetChanged();
						listViewCountry.setVisibility(View.VISIBLE);
					}
				}

				// With loadMulti the progress bar stays up until the global fetch finishes;
				// otherwise it is hidden here.
				if (loadMulti) {
					loadLeaderboardGlobal(null);
				} else {
					if (listViewCountry != null) {
						listViewCountry.setVisibility(View.VISIBLE);
					}
					findViewById(R.id.progressBar1).setVisibility(View.GONE);
				}
			}

		};

		// A reload triggered from the spinner hides the country list during the fetch; the initial
		// load leaves visibility to setModeVisibility.
		if (listViewCountry != null && !loadMulti) {
			listViewCountry.setVisibility(View.INVISIBLE);
		}

		findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
		task.execute(dbPlayerResult);
	}

	protected void loadLeaderboardGlobal(final DBPlayerResult dbPlayerResult) {

		AsyncTask<DBPlayerResult, Void, String> task = new AsyncTask<DBPlayerResult, Void, String>() {
			protected String doInBackground(DBPlayerResult... params) {

				try {
					// Waits three seconds before the global fetch; an interrupt is only logged and
					// the fetch goes ahead.
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				String motogoalLeaderBoardUrl = InsidersUtils.getM5API() + "getLeaderboard/";
				String resultsString = Utils.readUrlString(motogoalLeaderBoardUrl);
				return resultsString;
			}

			protected void onPostExecute(String result) {
				if (result != null) {
					Gson gson = new Gson();
					try {
						resultsGlobal = gson.fromJson(result, DBPlayerResult[].class);
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					}

					if (listViewGlobal != null) {
						((BaseAdapter) listViewGlobal.getAdapter()).notifyDataSetChanged();
					}
				}

				findViewById(R.id.progressBar1).setVisibility(View.GONE);
				
				// Example: two URLs queued at start give retransmissionsSize 2; if the queue is
				// empty by now, the toast confirms they were sent.
				if(retransmissionsSize > 0) {
					UserDataSender.getInstance(context);
					if(UserDataSender.RETRANSMISSIONS.size() == 0)
						Toast.makeText(context, R.string.retransissions_sent, Toast.LENGTH_SHORT).show();
				}
				
				// Also makes the leaderboard container visible for the first time since onCreate
				// hid it.
				setModeVisibility(showGlobalLeaderboard);
			}

		};

		task.execute(dbPlayerResult);
	}

	protected void showConnectionErrorDialog() {
		final Dialog dialog = new Dialog(this);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Not cancelable, so the only way out is its button, which falls back to local results.
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.dialog_error);
		dialog.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadLocalResults();
				dialog.dismiss();
			}
		});
		dialog.show();
		// The transparent window background leaves only what the dialog_error layout draws.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
	}

	private boolean isInternetConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// False both when no network is active and when one exists but is not connected.
		boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
		return isConnected;
	}

	private void loadLocalResults() {
		// The local country list uses the device locale's country, not the spinner's selection;
		// passing null asks DBHelper for the global list.
		resultsCountry = DBHelper.getInstance(LeaderBoardActivity.this).getDBPlayerResultsMotogoal(Locale.getDefault().getCountry());
		resultsGlobal = DBHelper.getInstance(LeaderBoardActivity.this).getDBPlayerResultsMotogoal(null);

		if (listViewGlobal != null) {
			((BaseAdapter) listViewGlobal.getAdapter()).notifyDataSetChanged();
		}
		if (listViewCountry != null) {
			((BaseAdapter) listViewCountry.getAdapter()).notifyDataSetChanged();
		}
		findViewById(R.id.progressBar1).setVisibility(View.GONE);
		setModeVisibility(showGlobalLeaderboard);
	}

	/**
	 * Returns Players.player1.country_name as saved, or Utils.getDefaultCountry when it is empty;
	 * selectSpinnerByCountryCode then looks this value up in mapCountryCodeToName.
	 */
	private String getPlayerCountryCode() {

		Players.loadSavedPlayers(LeaderBoardActivity.this);

		Player player = Players.player1;
		String cname = player.country_name;

		if (player.country_name.length() == 0) {
			cname = Utils.getDefaultCountry(LeaderBoardActivity.this);
		}

 		return cname;
	}

	private void prepareCountrySpinner() {
		spinnerCountry = (Spinner) findViewById(R.id.spinnerCountry);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.row_carrier) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				// The hint sits at index super.getCount() - 1, which equals getCount(); when the
				// hint is the selected item it is drawn grey, and other entries are drawn dark.
				if (position == getCount()) {
					((TextView) v.findViewById(R.id.textView1)).setTextColor(0xffaaaaaa);
				} else {
					((TextView) v.findViewById(R.id.textView1)).setTextColor(0xff333333);
				}

				return v;
			}

			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				// Drop-down rows are built with super.getView, so they use row_carrier rather than
				// the layout given to setDropDownViewResource.
				View v = super.getView(position, convertView, parent);
				return v;
			}

			@Override
			public int getCount() {
				// don't display last item. It is used as hint.
				int count = super.getCount();
				// Example: 3 countries plus the hint give a super count of 4; getCount returns 3,
				// so the list shows indexes 0 to 2, while index 3 can still be selected from code.
				return count - 1;
			}
		};
		mapCountryCodeToName = Utils.getCountryCodeToNamesMap(getResources().getStringArray(R.array.country_filter));
		mapCountryNameToCode = Utils.getCoutryNameToCodeMap(mapCountryCodeToName);

		Set<String> keys = mapCountryNameToCode.keySet();

		ArrayList<String> arrayList = new ArrayList<String>();
		arrayList.addAll(keys);
		// This sort must match the ones in getSelectedCountryCode and selectSpinnerByCountryCode,
		// since spinner positions are turned back into names by index.
		Collections.sort(arrayList, Collator.getInstance(Locale.getDefault()));

		for (String country : arrayList) {

			String iso = mapCountryNameToCode.get(country);
			adapter.add(country);

			Log.d("TEST", "iso country: " + country + " " + iso);
		}

		final String countryTitle = getResources().getString(R.string.login_country);
		// Added last so the hint lands on the index that getCount hides.
		adapter.add(countryTitle);
		adapter.setDropDownViewResource(R.layout.row_carrier_drop);

		spinnerCountry.setAdapter(adapter);
		spinnerCountry.post(new Runnable() {

			@Override
			public void run() {
			}
		});

		// The selection is made before the listener is attached.
		selectSpinnerByCountryCode(countrycode);

		spinnerCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				spinnerCountry.postInvalidate();
				countrycode = getSelectedCountryCode();
				// Until the global list has loaded, a selection only updates countrycode, so the
				// fetch chained from onCreate is not duplicated.
				if (resultsGlobal != null) {
					loadLeaderboardCountry(null, false);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				spinnerCountry.postInvalidate();
			}
		});
	}

	private String getSelectedCountryCode() {

		int pos = spinnerCountry.getSelectedItemPosition();
		Set<String> keys = mapCountryNameToCode.keySet();

		ArrayList<String> arrayList = new ArrayList<String>();
		arrayList.addAll(keys);
		Collections.sort(arrayList, Collator.getInstance(Locale.getDefault()));

		// The hint's position equals the list size, so selecting it yields a null code.
		String coutnryCodeName = pos < arrayList.size() ? arrayList.get(pos) : null;

		String countryCode = coutnryCodeName == null ? null : mapCountryNameToCode.get(coutnryCodeName);

		return countryCode;
	}

	private void selectSpinnerByCountryCode(String iso) {

		// A null or empty code selects the hidden hint entry at index getCount().
		if (iso == null || iso.length() <= 0) {
			if (spinnerCountry != null) {
				spinnerCountry.setSelection(spinnerCountry.getAdapter().getCount());
			}
			return;
		}

		String name = mapCountryCodeToName.get(iso);
		// A code absent from the country_filter map leaves the current selection unchanged.
		if (name == null) {
			return;
		}

		Set<String> keys = mapCountryNameToCode.keySet();

		ArrayList<String> arrayList = new ArrayList<String>();
		arrayList.addAll(keys);
		Collections.sort(arrayList, Collator.getInstance(Locale.getDefault()));

		for (int i = 0; i < arrayList.size(); i++) {
			String country = arrayList.get(i);
			if (name.equals(country)) {
				if (spinnerCountry != null) {
					spinnerCountry.setSelection(i);
				}
				break;
			}
		}
	}

	@Override
	public void onDrawerClosed(View drawerView) {
	}

	@Override
	public void onDrawerOpened(View drawerView) {

	}

	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {

	}

	@Override
	public void onDrawerStateChanged(int newState) {

	}

	public void restoreActionBar() {
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ab.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
			ab.setCustomView(R.layout.action_bar_centered_title);
			ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_USE_LOGO);
			ab.setLogo(R.drawable.logo_separator);
			((TextView) ab.getCustomView().findViewById(R.id.textView1)).setText(R.string.leaderboard);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// With the drawer closed, the centered-title action bar is restored and true is returned.
		if (!mNavigationDrawerFragment.isDrawerOpen()) {
			restoreActionBar();
			return true;
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	int retransmissionsSize = 0;
	public static final String EXTRA_IS_MULTIPLAYER_MODE = "mode";
	public static final String EXTRA_PLAYER_RESULT = "playerResult";

	@Override
	public void onNavigationDrawerItemSelected(int position) {
		// Position 0 returns to MainActivity and 2 opens the instructions, each finishing this
		// screen; other positions do nothing.
		if (position == 0) {
			Intent intent = new Intent(LeaderBoardActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
		}
		else if (position == 2) {
			Intent intent = new Intent(this, InstructionsActivity.class);
			startActivity(intent);
			finish();
		}
	}

	private class GlobalModeAdapter extends BaseAdapter {
		LayoutInflater inflater;

		public GlobalModeAdapter() {
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return resultsGlobal == null ? 0 : resultsGlobal.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are disabled, so taps on entries do nothing.
		 */
		public boolean isEnabled(int position) {
			return false;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = new TextView(context);

				convertView = inflater.inflate(R.layout.row_leaderboard_global, null);
			}
			DBPlayerResult p = resultsGlobal[position];

			TextView tv = (TextView) convertView.findViewById(R.id.name);
			// Rank is position + 1, so the first row reads "1.  " followed by the nickname.
			tv.setText((position + 1) + ".  " + p.nickName);
			((TextView) convertView.findViewById(R.id.points)).setText(p.points + "");

			// A missing country shows empty text, which also clears text left over in a reused
			// row.
			if (p.countryName != null) {
				((TextView) convertView.findViewById(R.id.country)).setText(p.countryName + "");
			} else {
				((TextView) convertView.findViewById(R.id.country)).setText("");
			}
			return convertView;
		}

	}

	private class CountryModeAdapter extends BaseAdapter {
		LayoutInflater inflater;

		public CountryModeAdapter() {
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return resultsCountry == null ? 0 : resultsCountry.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public boolean isEnabled(int position) {
			return false;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = new TextView(context);

				convertView = inflater.inflate(R.layout.row_leaderboard_global, null);
			}

			DBPlayerResult p = resultsCountry[position];

			TextView tv = (TextView) convertView.findViewById(R.id.name);
			tv.setText((position + 1) + ".  " + p.nickName);
			((TextView) convertView.findViewById(R.id.points)).setText(p.points + "");
			((TextView) convertView.findViewById(R.id.country)).setVisibility(View.GONE);
			return convertView;
		}

	}

}
