/*
 * Shows the levels as a horizontally paged row of icons and keeps a ViewFlipper on the same index
 * as the selected page. onCreateView builds the pager and its adapter, links page changes to the
 * flipper and sets up the action bar. The adapter reads the fragment's inflater and viewPager
 * fields. A tap on a side icon only scrolls it to the centre, and a tap on the centred icon opens
 * that level's storyboard. Icons other than the first stay dimmed and closed until level 0 has
 * points stored in Settings.
 */
package com.alvonor.hiddenobject;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

public class LevelSelectorFragment extends Fragment {

  final static protected String TAG = "LevelSelectorFragment";

  /**
   * Value in dp. It is converted with Util.dpToPx and negated into the page margin, so the
   * neighbouring pages are pulled in beside the current one.
   */
  int margin = 250;
  LayoutInflater inflater;
  LevelPagerAdapter adapter;
  ViewFlipper flipper;
  ViewPager viewPager;
  private View view;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    this.inflater = inflater;
    // With a null parent, the layout params on the layout's root element are not applied.
    view = inflater.inflate(R.layout.fragment_level_selector, null);

    viewPager = (ViewPager) view.findViewById(R.id.viewPager);
    adapter = new LevelPagerAdapter();
    viewPager.setAdapter(adapter);
    viewPager.setPageMargin(-Util.dpToPx(getActivity(), margin));
    // Both icons stay within two pages of the current one, so each page stays built and its
    // dimming is computed only once.
    viewPager.setOffscreenPageLimit(2);
    viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrollStateChanged(int state) {
      }

      @Override
      public void onPageScrolled(int position, float positionOffset,
          int positionOffsetPixels) {
      }

      @Override
      public void onPageSelected(int position) {
        Log.d(TAG, "onPageSelected " + position);
        // The child index equals the page position, so the flipper needs one child per icon, in
        // the same order as iconIds.
        flipper.setDisplayedChild(position);
      }
    });

    flipper = (ViewFlipper) view.findViewById(R.id.viewFlipper1);
    flipper.setInAnimation(getActivity(), android.R.anim.fade_in);
    flipper.setOutAnimation(getActivity(), android.R.anim.fade_out);

    setHasOptionsMenu(true);

    // getActivity() is cast to ActionBarActivity in updateActionBar, so this fragment must be
    // hosted by one.
    updateActionBar();

    return view;
  }

  private void updateActionBar() {
    ActionBar ab = ((ActionBarActivity) getActivity()).getSupportActionBar();
    if (ab != null) {
      ab.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
      // The custom layout must contain textView1, which is looked up a few lines below for the
      // title.
      ab.setCustomView(R.layout.action_bar_centered_title);
      ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM
          | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_USE_LOGO
          | ActionBar.DISPLAY_SHOW_HOME);

      ab.setLogo(R.drawable.logo_separator);
      TextView title = (TextView) ab.getCustomView().findViewById(
          R.id.textView1);
      title.setText(R.string.level_selector);
    }
  }

  /**
   * Creating a context menu re-applies the same action bar setup.
   */
  @Override
  public void onCreateContextMenu(ContextMenu menu, View v,
      ContextMenu.ContextMenuInfo menuInfo) {
    updateActionBar();
  }

  class LevelPagerAdapter extends PagerAdapter {
    /**
     * The order of the array sets the page count, and each index doubles as the level number
     * passed to showStoryboard.
     */
    int iconIds[] = { R.drawable.level_selector_icon_0_space,
        R.drawable.level_selector_icon_1_beach};

    /**
     * Returns true for the first and the last page, so with two icons it is true for every
     * position.
     */
    private boolean isBorderPosition(int position) {
      return position == 0 || position == getCount() - 1;
    }

    @Override
    public float getPageWidth(int position) {
      // Each page fills the full width; only the negative margin brings the neighbouring pages
      // into view.
      return 1.0f;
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
      return iconIds.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      View itemView = inflater.inflate(R.layout.item_level_selector,
          container, false);
      View imageView = itemView.findViewById(R.id.imageView1);
      ((ImageView) imageView).setImageResource(iconIds[position]);

      // Levels after the first are unlocked once the first level has points
      boolean unlocked = position == 0 || Settings.getPoints(getActivity(), 0) > 0;
      // Locked icons are drawn at half opacity.
      imageView.setAlpha(unlocked ? 1.0f : 0.5f);
      imageView.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          // The position comes from the tag set below, which is in place before any click can
          // happen.
          int pos = ((Integer) v.getTag()).intValue();
          Log.d(TAG, "OnClickListener " + pos);
          // Example: while page 0 is shown, tapping icon 1 only scrolls to page 1. Tapping it
          // again opens storyboard 1, but only if level 0 has points.
          if (pos != viewPager.getCurrentItem()) {
            viewPager.setCurrentItem(pos);
          } else {
            // Checks the unlock rule again at click time, using the same test that set the alpha.
            if (pos == 0 || Settings.getPoints(getActivity(), 0) > 0) {
              ((MainActivity) getActivity()).showStoryboard(pos);
            }
          }
        }
      });
      imageView.setTag(new Integer(position));

      // The adapter adds the view itself and returns it as the page key, which matches the
      // identity test in isViewFromObject and the removal in destroyItem.
      container.addView(itemView);

      return itemView;
    }
  }
}
