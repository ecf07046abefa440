/*
 * Checks that a fresh start builds the main fragment, the engine view and the purchase offer, and
 * that ids declared in the core and custom library packages resolve to the resource entries of the
 * same names in the app's resources.
 */
package com.belriren.TEFpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	@Test
	public void mainScreenStartsWithTheUpgradeOffer()
	{
		Activity activity = Start.main().get();
		assertNotNull(Start.fragment(activity));
		assertNotNull(Start.engine(activity));
		// The offer is found by the register button title, the tag it is shown under.
		assertTrue(activity.getFragmentManager().findFragmentByTag(activity.getString(R.string.register_button_title)) instanceof InAppPurchase);
	}

	@Test
	public void givenIdsResolveToTheirResources()
	{
		// A bare Activity is enough, since only its resources are read.
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		assertEquals("file_chooser", activity.getResources().getResourceEntryName(org.belriren.core.R.layout.file_chooser));
		assertEquals("file_listview", activity.getResources().getResourceEntryName(org.belriren.core.R.id.file_listview));
		assertEquals("tuning_updown", activity.getResources().getResourceEntryName(org.belriren.custom.R.layout.tuning_updown));
		assertEquals("updown_tuning", activity.getResources().getResourceEntryName(org.belriren.custom.R.id.updown_tuning));
	}
}
