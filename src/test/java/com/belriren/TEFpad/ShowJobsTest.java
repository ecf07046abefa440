/*
 * Drives whole user jobs on the main screen under Robolectric. Each test starts the app through
 * Start.main, acts through menus, dialog buttons and views, then checks what lands in the engine,
 * in the started intents or in the shown views. The private helpers all idle the main looper after
 * a click or menu selection, so posted work such as fragment transactions and dialog creation has
 * finished before the next lookup. Dialogs are found by the fragment tag they were shown under, so
 * a test must open a dialog before asking for it by tag.
 */
package com.belriren.TEFpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.belriren.core.fragments.HelpFragment;
import org.belriren.core.fragments.MessageBoxFragment;
import org.belriren.core.fragments.PrintOptionsFragment;
import org.belriren.core.util.FileUtils;
import org.belriren.edit.fragments.EditInformationFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShowJobsTest
{
	/**
	 * Looks up the fragment shown under tag and returns its dialog; an unknown tag gives null from
	 * findFragmentByTag and then a NullPointerException, so tests assert the fragment first where
	 * its type matters.
	 */
	private static Dialog dialog(Activity activity, String tag)
	{
		return ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog();
	}

	private static void click(Dialog dialog, int id)
	{
		dialog.findViewById(id).performClick();
		// Runs what the click posted, such as a dismiss or a new fragment, so the caller sees its
		// result.
		ShadowLooper.idleMainLooper();
	}

	private static void menu(Activity activity, int id)
	{
		// Uses the real item when the inflated options menu holds one; an id the menu lacks, such
		// as android.R.id.home in the print test, gets a RoboMenuItem carrying that id.
		MenuItem item = shadowOf(activity).getOptionsMenu().findItem(id);
		// Goes through onMenuItemSelected with the options panel feature, as the framework does
		// for a menu tap, so the activity's own handling runs.
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item != null ? item : new RoboMenuItem(id));
		ShadowLooper.idleMainLooper();
	}

	/**
	 * On the SDK this run uses, startup makes no permission request yet still creates the main
	 * fragment; the second half delivers a result to an activity that was built but never created.
	 */
	@Test
	public void startAsksNoStoragePermissionOnSdk35AndADenialLeavesTheLayoutUnset()
	{
		Activity activity = Start.main().get();
		assertNull(shadowOf(activity).getLastRequestedPermission());
		assertNotNull(Start.fragment(activity));

		// the system's answer to the request made on an older Android
		TEViewActivity asking = Robolectric.buildActivity(TEViewActivity.class).get();
		// One denied entry, here the write permission, is enough: the needPermission toast shows
		// and no view with id ctableditview exists afterwards.
		asking.onRequestPermissionsResult(1111, new String[] { Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE },
				new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED });
		assertEquals(asking.getString(R.string.needPermission), ShadowToast.getTextOfLatestToast());
		assertNull(asking.findViewById(R.id.ctableditview));
	}

	/**
	 * Covers the preview job: entering preview, saving print options into the engine, then
	 * opening, sharing and leaving the PDF.
	 */
	@Test
	public void printPreviewSendsItsOptionsAndOpensAndSharesThePdf()
	{
		Activity activity = Start.main().get();
		CBelriRenView engine = Start.engine(activity);
		engine.SetInteger(1008, 2);

		menu(activity, R.id.preview);
		// Preview changes the action bar: the subtitle shows the page count after two spaces,
		// openpdf replaces open in the menu, and home-as-up is turned on.
		assertEquals("  Page 1 / 1", ((TextView) activity.findViewById(R.id.subTitle_ab)).getText().toString());
		Menu menu = shadowOf(activity).getOptionsMenu();
		assertNotNull(menu.findItem(R.id.openpdf));
		assertNull(menu.findItem(R.id.open));
		assertTrue((activity.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

		menu(activity, R.id.settings);
		assertTrue(activity.getFragmentManager().findFragmentByTag("printOptions") instanceof PrintOptionsFragment);
		Dialog options = dialog(activity, "printOptions");
		// The option clicks are checked only after btn_print_save, so the GetInteger asserts below
		// test what the save step leaves in the engine.
		click(options, R.id.print_notationButton1);
		click(options, R.id.print_margin_top_up);
		click(options, R.id.print_margin_right_up);
		click(options, R.id.print_radio_letter);
		click(options, R.id.print_radio_landscape);
		ListView modules = (ListView) options.findViewById(R.id.module_listview);
		assertEquals(2, modules.getChildCount());
		// The first row is fetched afresh from the adapter and its checkbox clicked directly,
		// which skips the helper's looper idle; the save click that follows idles instead.
		View row = modules.getAdapter().getView(0, null, modules);
		row.findViewById(R.id.module_notation_checkbox).performClick();
		click(options, R.id.btn_print_save);
		assertEquals(0, engine.GetInteger(1003));
		assertEquals(1, engine.GetInteger(962));
		assertEquals(1, engine.GetInteger(964));
		assertEquals(0, engine.GetInteger(989));
		assertEquals(1, engine.GetInteger(979));
		assertEquals(32, engine.GetInteger(1042));

		// Opening builds a VIEW intent whose content URI joins the provider authority to the name
		// engine string 123 returns; the read grant lets the viewer open it, and the cached file
		// must not be empty.
		menu(activity, R.id.openpdf);
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("content://com.belriren.TEFpad.provider/" + engine.GetTEString(123)), view.getData());
		assertEquals("application/pdf", view.getType());
		assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		assertTrue(new File(FileUtils.myGetCacheDir(activity), view.getData().getLastPathSegment()).length() > 0);

		menu(activity, R.id.share);
		// Share wraps its SEND intent in a chooser, so the real intent is read from EXTRA_INTENT
		// and must carry the same URI in EXTRA_STREAM.
		Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(view.getData(), share.getParcelableExtra(Intent.EXTRA_STREAM));

		// Home leaves preview: open returns to the menu and home-as-up is cleared.
		menu(activity, android.R.id.home);
		assertNotNull(shadowOf(activity).getOptionsMenu().findItem(R.id.open));
		assertTrue((activity.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) == 0);
	}

	@Test
	public void helpShowsAboutThenHelpAndRatingOpensTheMarket()
	{
		Activity activity = Start.main().get();

		activity.findViewById(R.id.helpbutton).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(activity.getFragmentManager().findFragmentByTag("help") instanceof HelpFragment);
		Dialog help = dialog(activity, "help");
		WebView page = (WebView) help.findViewById(R.id.webkit_id);
		Button switchPage = (Button) help.findViewById(R.id.btn_help);
		// The page starts on the about text while the button offers help; each click swaps both
		// page and label, and the second click restores about before rating.
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("free version"));
		assertEquals(activity.getString(R.string.help), switchPage.getText().toString());
		click(help, R.id.btn_help);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Help"));
		assertEquals(activity.getString(R.string.about), switchPage.getText().toString());
		click(help, R.id.btn_help);

		click(help, R.id.btn_rating);
		// Rating shows a MessageBoxFragment under the literal tag "tag"; its positive button
		// starts a VIEW intent for this package's market details page.
		assertTrue(activity.getFragmentManager().findFragmentByTag("tag") instanceof MessageBoxFragment);
		Button rateNow = ((AlertDialog) dialog(activity, "tag")).getButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals(activity.getString(R.string.rate_it_now), rateNow.getText().toString());
		rateNow.performClick();
		ShadowLooper.idleMainLooper();
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=" + activity.getPackageName(), market.getDataString());
	}

	@Test
	public void titleTapEditsTheSongInformation()
	{
		Activity activity = Start.main().get();
		CBelriRenView engine = Start.engine(activity);
		TextView title = (TextView) activity.getActionBar().getCustomView().findViewById(R.id.title_ab);

		title.performClick();
		ShadowLooper.idleMainLooper();
		Dialog info = dialog(activity, "Edit Information");
		((EditText) info.findViewById(R.id.edit_tefInfo_name)).setText("Kept out");
		click(info, R.id.edit_teinfo_cancel);
		// Cancel must drop the typed name, so the engine string stays empty.
		assertEquals("", engine.GetTEString(1090));

		title.performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(activity.getFragmentManager().findFragmentByTag("Edit Information") instanceof EditInformationFragment);
		info = dialog(activity, "Edit Information");
		((EditText) info.findViewById(R.id.edit_tefInfo_name)).setText("Reel");
		((EditText) info.findViewById(R.id.edit_tefInfo_subtitle)).setText("trad.");
		((EditText) info.findViewById(R.id.edit_tefInfo_comments)).setText("in G");
		((EditText) info.findViewById(R.id.edit_tefInfo_notes)).setText("twice");
		click(info, R.id.edit_teinfo_ok);
		assertEquals("Reel", engine.GetTEString(1090));
		assertEquals("trad.", engine.GetTEString(1091));
		assertEquals("in G", engine.GetTEString(1092));
		assertEquals("twice", engine.GetTEString(1093));
		// The action bar title shows the saved name after one leading space.
		assertEquals(" Reel", title.getText().toString());
	}

	@Test
	public void anUnpaidUserWhoBuysStaysUnpaidWhenBillingIsUnavailable()
	{
		Activity activity = Start.main().get();
		String tag = activity.getString(R.string.register_button_title);

		// The purchase offer is already shown at startup under the register button title, so the
		// test can click it without opening it.
		click(dialog(activity, tag), R.id.inapp_purchase_buy);
		// A second idle lets work posted by the buy handler itself finish before the dialog's
		// removal is checked.
		ShadowLooper.idleMainLooper();
		assertNull(activity.getFragmentManager().findFragmentByTag(tag));
		assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.upgrade).isVisible());
	}

	@Test
	public void aPaidUserMailsADiscountCouponRequest()
	{
		// the state a purchase leaves behind, as SaveState restores it
		RuntimeEnvironment.getApplication().getSharedPreferences("TEFpadState", Context.MODE_PRIVATE).edit()
				.putBoolean("isPremium", true).putString("orderID", "GPA.1234").putString("purchaseDate", "2025-03-01").commit();
		// Startup restores these preferences, so they must be written before Start.main; the
		// purchase offer then stays hidden and the upgrade item turns into the discount entry.
		Activity activity = Start.main().get();
		assertNull(activity.getFragmentManager().findFragmentByTag(activity.getString(R.string.register_button_title)));

		assertEquals(activity.getString(R.string.discount_title),
				shadowOf(activity).getOptionsMenu().findItem(R.id.upgrade).getTitle().toString());
		menu(activity, R.id.upgrade);
		Dialog coupon = dialog(activity, "Discount");
		((EditText) coupon.findViewById(R.id.discount_name)).setText("Ann Lee");
		((EditText) coupon.findViewById(R.id.discount_postalcode)).setText("75001");
		click(coupon, R.id.discount_submit);

		// The mail also goes through a chooser; its text must hold each typed field and both
		// stored purchase values, with no unfilled %s left.
		Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		String text = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains("Ann Lee") && text.contains("75001") && text.contains("GPA.1234") && text.contains("2025-03-01"));
		assertFalse(text, text.contains("%s"));

		// A paid user's about page carries thanks instead of the free version text.
		activity.findViewById(R.id.helpbutton).performClick();
		ShadowLooper.idleMainLooper();
		WebView page = (WebView) dialog(activity, "help").findViewById(R.id.webkit_id);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Thank you"));
	}
}
