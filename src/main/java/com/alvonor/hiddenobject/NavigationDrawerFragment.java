/*
 * Supplies the drawer's content as a plain list and passes taps on it to the hosting activity. The
 * activity is cast to NavigationDrawerCallbacks when the fragment attaches. The activity must then
 * call setUp with the drawer and this fragment's container id, because closing, toggling and
 * isDrawerOpen act only once mDrawerLayout is set. The action bar's home item toggles the drawer,
 * through the options menu turned on in onCreate.
 */
package com.alvonor.hiddenobject;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The sidebar: a list of the entries of R.array.navigation_drawer_items. A tap closes the drawer
 * and hands the entry's position to the activity.
 */
public class NavigationDrawerFragment extends Fragment {

	public interface NavigationDrawerCallbacks {
		void onNavigationDrawerItemSelected(int position);
	}

	private NavigationDrawerCallbacks mCallbacks;
	private DrawerLayout mDrawerLayout;
	private View mFragmentContainerView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host that does not implement NavigationDrawerCallbacks fails here with a
		// ClassCastException.
		mCallbacks = (NavigationDrawerCallbacks) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this the fragment's onOptionsItemSelected is not called, and the home button
		// would not toggle the drawer.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView listView = new ListView(getActivity());
		// Opaque white fill, so the screen behind the sliding list does not show through.
		listView.setBackgroundColor(0xFFFFFFFF);
		listView.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.row_carrier, getResources().getStringArray(
				R.array.navigation_drawer_items)));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectItem(position);
			}
		});
		return listView;
	}

	public void setUp(int fragmentId, DrawerLayout drawerLayout) {
		// The view found by this id is what closeDrawer and isDrawerOpen target; the home toggle
		// uses the START gravity instead.
		mFragmentContainerView = getActivity().findViewById(fragmentId);
		mDrawerLayout = drawerLayout;
	}

	public boolean isDrawerOpen() {
		return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
	}

	private void selectItem(int position) {
		// The drawer closes before the activity reacts to the tap; each step is skipped if setUp
		// or onAttach has not supplied its object.
		if (mDrawerLayout != null) {
			mDrawerLayout.closeDrawer(mFragmentContainerView);
		}
		if (mCallbacks != null) {
			mCallbacks.onNavigationDrawerItemSelected(position);
		}
	}

	/**
	 * The action bar's home button opens and closes the drawer.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home && mDrawerLayout != null) {
			if (isDrawerOpen()) {
				mDrawerLayout.closeDrawer(GravityCompat.START);
			} else {
				mDrawerLayout.openDrawer(GravityCompat.START);
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
