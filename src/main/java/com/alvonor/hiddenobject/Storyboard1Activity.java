/*
 * Shows a single storyboard screen for a level, with the player's saved droid drawn into the hint
 * image. Pressing the button finishes the screen with the level number as its result code.
 * Subclasses change the layout and the level through getContentViewId and getLevelNr, which
 * onCreate and the click handler call.
 */
package com.alvonor.hiddenobject;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

public class Storyboard1Activity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // This overridable call picks the subclass layout, which must contain button1 and
    // imageHintDroid.
    setContentView(getContentViewId());
    
    initializeDroid();

    findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        setResult(getLevelNr());
        finish();
        // Zero animation ids make the screen close without a transition.
        overridePendingTransition(0, 0);
      }
    });
  }  
  
  private void initializeDroid() {
    String droidJson = Settings.getDroidJson(this);
    // With no saved droid, or when fromJson returns null, the layout's own image stays in place.
    if (droidJson != null) {
      Droid droid = Droid.fromJson(droidJson);
      if (droid != null) {
        ((ImageView) findViewById(R.id.imageHintDroid)).setImageBitmap(droid.getDroidBitmap(this));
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
  }

}
