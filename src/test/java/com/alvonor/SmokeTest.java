package com.alvonor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import com.alvonor.hiddenobject.*;
import com.alvonor.tictactoe.*;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	static <T extends Activity> T next(Activity a, Class<T> c) {
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(c.getName(), next.getComponent().getClassName());
		T t = Robolectric.buildActivity(c, next).setup().get();
		ShadowLooper.idleMainLooper();
		return t;
	}
	@Test
	public void starts() throws Exception {
		UpdateActivity a = Robolectric.buildActivity(UpdateActivity.class).setup().get();
		LoginActivity l = next(a, LoginActivity.class);
		((EditText) l.findViewById(R.id.editTextName)).setText("Ann");
		((EditText) l.findViewById(R.id.editTextEmail)).setText("ann@mail.example");
		((CheckBox) l.findViewById(R.id.checkBox1)).setChecked(true);
		l.findViewById(R.id.button1).performClick();
		CustomizationActivity c = next(l, CustomizationActivity.class);
		c.findViewById(R.id.buttonLuckDip).performClick();
		c.findViewById(R.id.buttonFinish).performClick();
		CountryActivity co = next(c, CountryActivity.class);
		System.out.println("country text: " + ((TextView) co.findViewById(R.id.textView1)).getText());
		for (int i = 0; i < 80 && co.findViewById(R.id.button1).getVisibility() != View.VISIBLE; i++) { Thread.sleep(100); ShadowLooper.idleMainLooper(); }
		co.findViewById(R.id.button1).performClick();
		MainActivity m = next(co, MainActivity.class);
		StoryboardPagerActivity sp = next(m, StoryboardPagerActivity.class);
		shadowOf(m).receiveResult(new Intent(m, StoryboardPagerActivity.class), 1, null);
		ShadowLooper.idleMainLooper();
		System.out.println("fragments: " + m.getSupportFragmentManager().getFragments());
	}
}
