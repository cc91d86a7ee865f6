/*
 * Checks that the customization screen fills its name field and three endless part pagers from the
 * saved player and droid. Both the toolbar save button and the finish button store a Droid whose
 * head, body and legs are each pager's current item modulo 5. Each button also sets the auto-start
 * flag and opens the splash while the screen finishes.
 */
package com.alvonor.hiddenobject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.alvonor.AppTestBase;

import org.junit.Test;

public class CustomizationTest extends AppTestBase {

	@Test
	public void savingStoresTheDroidOfThePagersAndOpensTheSplash() {
		savePlayer("CO");
		CustomizationActivity screen = start(CustomizationActivity.class);
		EditText name = (EditText) screen.findViewById(R.id.editName);
		assertEquals("Ann", name.getText().toString());
		ViewPager heads = (ViewPager) screen.findViewById(R.id.viewPagerHead);
		// endless pagers start near their middle, on the saved part (none saved: the first)
		assertEquals(0, heads.getCurrentItem() % 5);
		assertTrue(heads.getCurrentItem() > 2000);

		// The luck dip's choice is not checked: the head pager is then moved 3 further, and each
		// stored part is compared with whatever item its pager ends on.
		screen.findViewById(R.id.buttonLuckDip).performClick();
		heads.setCurrentItem(heads.getCurrentItem() + 3);
		name.setText("Robo");
		screen.getSupportActionBar().getCustomView().findViewById(R.id.saveButton).performClick();

		Droid droid = Droid.fromJson(Settings.getDroidJson(context));
		assertEquals(heads.getCurrentItem() % 5, droid.head);
		assertEquals(((ViewPager) screen.findViewById(R.id.viewPagerBody)).getCurrentItem() % 5, droid.body);
		assertEquals(((ViewPager) screen.findViewById(R.id.viewPagerLegs)).getCurrentItem() % 5, droid.legs);
		assertEquals("Robo", droid.getName());
		assertTrue(Settings.getAutoStartGame(context));
		next(screen, CountryActivity.class);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void theFinishButtonSavesTooAndTheSavedDroidIsShownAgain() {
		savePlayer("CO");
		saveDroid();
		CustomizationActivity screen = start(CustomizationActivity.class);
		// saveDroid stores head 1, body 2 and legs 3, so the pagers must open on those parts, and
		// finishing without changes keeps body 2 and the saved name.
		assertEquals(1, ((ViewPager) screen.findViewById(R.id.viewPagerHead)).getCurrentItem() % 5);
		assertEquals(3, ((ViewPager) screen.findViewById(R.id.viewPagerLegs)).getCurrentItem() % 5);
		screen.findViewById(R.id.buttonFinish).performClick();
		Droid droid = Droid.fromJson(Settings.getDroidJson(context));
		assertEquals(2, droid.body);
		assertEquals("Ann", droid.getName());
		next(screen, CountryActivity.class);
	}
}
