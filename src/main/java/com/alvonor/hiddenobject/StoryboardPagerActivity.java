/*
 * Plays an intro story as swipeable pages while a looping siren sounds, then shows an instruction
 * image. The instruction image's button finishes the activity with result 1. onCreate loads the
 * droid bitmap before it builds the adapter, so pages get the bitmap when they are inflated. The
 * siren starts at the end of onCreate. It is released by whichever comes first: leaving the first
 * page or onPause. A button inside a page hides the pager, shows the activity's own image and
 * button, and rebinds that button to goToGame.
 */
package com.alvonor.hiddenobject;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class StoryboardPagerActivity extends Activity {

  /**
   * Stays null when no droid is saved or the JSON does not parse.
   */
  Bitmap droidBitmap;
  LayoutInflater inflater;
  StoryboardPagerAdapter adapter;
  Context context;
  ViewPager viewPager;
  View button;
  View image;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_storyboard_pager);
    
    image = findViewById(R.id.imageView1);
    
    button = findViewById(R.id.button1);
    
    context = this;
    
    // Must run before the adapter is set, so droidBitmap is ready when the pages are inflated.
    initializeDroid();
    
    // The adapter's instantiateItem uses this inflater, so it must be assigned before pages are
    // built.
    inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    viewPager = (ViewPager) findViewById(R.id.viewPager);
    adapter = new StoryboardPagerAdapter();
    viewPager.setAdapter(adapter);
    viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrollStateChanged(int state) {        
      }
      
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }
      
      @Override
      public void onPageSelected(int position) {
        // Leaving the first page ends the siren; returning to it does not restart it, as the
        // player is released.
        if (position > 0) {
          stopPlayingSound();
        }
      }
    });

    
    // MediaPlayer.create returns null when it fails; the null checks here and in stopPlayingSound
    // cover that case.
    mPlayer = MediaPlayer.create(this.getApplicationContext(), R.raw.siren);
    if (mPlayer != null) {
      mPlayer.setLooping(true);
      mPlayer.start();
    }
  }  
  
  private void initializeDroid() {
    String droidJson = Settings.getDroidJson(this);
    if (droidJson != null) {
      Droid droid = Droid.fromJson(droidJson);
      if (droid != null) {
        droidBitmap = droid.getDroidBitmap(this);
      }
    }    
  }
  
  protected int getContentViewId() {
    return R.layout.activity_storyboard1;
  }

  protected int getLevelNr() {
    return 1;
  }

  MediaPlayer mPlayer;
  
  @Override
  protected void onPause() {
    super.onPause();
    // Because the player is released and only onCreate starts it, the siren does not come back
    // after the activity resumes.
    stopPlayingSound();    
  }

  private void stopPlayingSound() {
    // Releases the player once, e.g. on a page change, so the pause after it finds none.
    if (mPlayer != null) {
      mPlayer.release();
      mPlayer = null;
    }    
  }
  
  class StoryboardPagerAdapter extends PagerAdapter {
    /**
     * With two layouts only page 0 gets the advance tap, and the last page is reached by tap or
     * swipe.
     */
    int layoutIds[] = { R.layout.activity_storyboard1a,
        R.layout.activity_storyboard1b};

    private boolean isBorderPosition(int position) {
      return position == 0 || position == getCount() - 1;
    }

    @Override
    public float getPageWidth(int position) {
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
      return layoutIds.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      // The container is passed for layout params only, with attach set to false, because the view
      // is added explicitly below.
      View itemView = inflater.inflate(layoutIds[position],
          container, false);
      
      // Tapping any page but the last one advances to the next page
      if (position < getCount() - 1) { 
        itemView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            int pos = ((Integer) v.getTag()).intValue();
            // Example: tapping page 0 sets item 1, which fires onPageSelected(1) and stops the
            // siren.
            viewPager.setCurrentItem(pos + 1);
          }
        });
      }
      
      // Only layouts that contain button1 get the start handler; this local variable hides the
      // activity's button field.
      View button = itemView.findViewById(R.id.button1);
      if (button != null) {
        button.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            onPagerStartClicked();            
          }
        });
      }
      
      ImageView hintDroid = (ImageView) itemView.findViewById(R.id.imageHintDroid); 
      if (hintDroid != null) {
        hintDroid.setImageBitmap(droidBitmap);
      }
      
      itemView.setTag(new Integer(position));

      container.addView(itemView);

      return itemView;
    }
  }

  private void onPagerStartClicked() {
    showInstruction();    
  }

  private void showInstruction() {
    // The activity's own button1 sits outside the pager and gets a new listener here that leads to
    // the game.
    viewPager.setVisibility(View.GONE);
        
    image.setVisibility(View.VISIBLE);
    button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        goToGame();
      }
    });
    button.setVisibility(View.VISIBLE);
    
    // Requests a redraw of the image that was just made visible.
    image.postInvalidate();
  }

  private void goToGame() {
    // The result is always 1 here; getLevelNr is not consulted.
    setResult(1);
    finish();
    overridePendingTransition(0, 0);
  }

}
