/*
 * Reuses the storyboard screen with the second layout and returns 2 as its result.
 */
package com.alvonor.hiddenobject;

public class Storyboard2Activity extends Storyboard1Activity {

  @Override
  protected int getContentViewId() {
    return R.layout.activity_storyboard2;
  }

  @Override
  protected int getLevelNr() {
    return 2;
  }


}
