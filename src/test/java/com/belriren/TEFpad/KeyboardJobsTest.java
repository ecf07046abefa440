/*
 * Robolectric tests that drive the edit keyboard dialog and each dialog it opens through taps,
 * clicks and key events, then check what the engine receives. Most tests call start() first, which
 * fills the shared activity, fragment, engine and recorder fields. The helpers find dialogs by
 * their fragment tag and idle the main looper after each event, so posted work and fragment
 * transactions finish before any assertion. Messages reach the recorder as "code:value" strings,
 * so most checks compare the slice of recorder.sent taken from a remembered index. Other checks
 * read engine integers and strings back after a dialog's OK or close button.
 */
package com.belriren.TEFpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;

import org.belriren.core.fragments.OptionsFragment;
import org.belriren.custom.CompatibilityUtil;
import org.belriren.custom.EditTextBackEvent;
import org.belriren.custom.NumericRangeAlert;
import org.belriren.edit.R;
import org.belriren.edit.custom.ChordBuilder;
import org.belriren.edit.fragments.EditKeyboardFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 15: the edit keyboard and the dialogs it opens, opened as the user opens them.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyboardJobsTest
{
	/**
	 * Filled by start(), or set by hand in the restore test, which leaves engine and recorder
	 * unset; the helpers below read these fields, so they must be set first.
	 */
	private Activity activity;
	private TEFpadFragment main;
	private CBelriRenView engine;
	/**
	 * Holds each message sent to the engine as a "code:value" string in sent, and in answers the
	 * reply given for a code, as the double-tap check sets 987 to 16.
	 */
	private Start.Recorder recorder;

	private void start() throws Exception
	{
		// The fragment, engine and recorder are all looked up from the activity just built, so
		// this line must run first.
		activity = Start.main().get();
		main = Start.fragment(activity);
		engine = Start.engine(activity);
		recorder = Start.record(activity);
	}

	private DialogFragment dialog(String tag)
	{
		// Returns null when no fragment has the tag, which the tests use to show a dialog has
		// closed; the cast assumes every fragment under these tags is a DialogFragment.
		return (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
	}

	private EditKeyboardFragment openKeyboard()
	{
		// Goes through the same handler as the options menu, with a Robolectric menu item carrying
		// the edit id.
		main.onOptionsItemSelected(new RoboMenuItem(R.id.edit));
		// The dialog's fragment transaction runs on the main looper, so the looper is idled before
		// the tag lookup.
		ShadowLooper.idleMainLooper();
		return (EditKeyboardFragment) dialog("Edit Keyboard");
	}

	/** A tap as the user gives it: down and up on the same spot. */
	private void tap(View view)
	{
		// The up comes 10 ms after the down, far short of the hold of over a second that the
		// tooltip test uses for a long press.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// Idling between the two lets anything the down posts, such as a tooltip, run before the
		// up arrives.
		ShadowLooper.idleMainLooper();
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
		ShadowLooper.idleMainLooper();
	}

	private void click(DialogFragment dialog, int id)
	{
		// Fires the click listener directly, with no touch events, so no press handling runs.
		dialog.getView().findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** The keyboard's key as the user taps it. */
	private void key(EditKeyboardFragment keyboard, int id)
	{
		tap(keyboard.getView().findViewById(id));
	}

	private String sentSince(int from)
	{
		// Takes the messages from index from to the end in List form, such as "[4145:0]"; an empty
		// range prints "[]", as the long-press check relies on.
		return recorder.sent.subList(from, recorder.sent.size()).toString();
	}

	@Test
	public void editKeyboardKeysReachTheEngine() throws Exception
	{
		start();
		// a current quarter note, with undo, redo, paste, tie, effect and velocity enabled
		engine.SetInteger(490, 0x0303);
		engine.SetInteger(493, 0x2607);
		EditKeyboardFragment keyboard = openKeyboard();
		assertTrue(keyboard.getDialog().isShowing());
		// Opening sends 4112:0, which is 4096 + 16, the same message that the back key and the
		// keyboard key send when they close it below.
		assertTrue(recorder.sent.contains("4112:0"));

		int[] keys = { R.id.edit_1, R.id.edit_0, R.id.edit_plus, R.id.edit_minus, R.id.edit_tab, R.id.edit_delete,
				R.id.edit_enter, R.id.edit_left, R.id.edit_right, R.id.edit_up, R.id.edit_down, R.id.edit_cut,
				R.id.edit_copy, R.id.edit_paste, R.id.edit_undo, R.id.edit_redo, R.id.edit_tie, R.id.edit_rest,
				R.id.edit_adjust_up, R.id.edit_adjust_down };
		// Lines up with keys by index; chars count as their code, so '1' is 49 and '\n' is 10.
		int[] codes = { '1', '0', '+', '-', '\t', 31, '\n', 1, 2, 3, 4, 302, 301, 303, 305, 306, 614, '.', 715, 716 };
		for (int i = 0; i < keys.length; i++)
		{
			// Taking the size before each tap keeps earlier messages out of the comparison.
			int from = recorder.sent.size();
			key(keyboard, keys[i]);
			// Each tap must send exactly one message, the code plus 4096 with value 0: '1' gives
			// "[4145:0]" and cut, 302, gives "[4398:0]".
			assertEquals("key " + i, "[" + (codes[i] + 4096) + ":0]", sentSince(from));
		}

		// Back closes it and tells the engine (16)
		keyboard.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The dialog acts on back at the up, after tracking it from the down, so both events are
		// sent.
		keyboard.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		ShadowLooper.idleMainLooper();
		assertNull(dialog("Edit Keyboard"));
		assertTrue(recorder.sent.contains((4096 + 16) + ":0"));
		// Back closed only the dialog: the action bar shows again and the activity stays open.
		assertTrue(activity.getActionBar().isShowing());
		assertFalse(activity.isFinishing());

		// Ctrl+E opens it again, its keyboard key closes it
		activity.onKeyUp(KeyEvent.KEYCODE_E, new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_E, 0, KeyEvent.META_CTRL_ON, 1, 0));
		ShadowLooper.idleMainLooper();
		keyboard = (EditKeyboardFragment) dialog("Edit Keyboard");
		assertTrue(keyboard.getDialog().isShowing());
		// Cleared so the next check sees only what the keyboard key sends.
		recorder.sent.clear();
		key(keyboard, R.id.edit_keyboard);
		assertNull(dialog("Edit Keyboard"));
		assertEquals("[4112:0]", recorder.sent.toString());

		// a double tap on the score that the engine answers 16 opens it
		recorder.answers.put(987, 16);
		// Two taps at (200, 300), each lasting 50 ms and starting 150 ms apart, make the double
		// tap.
		long t = 1000;
		View score = engine;
		score.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 300, 0));
		score.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 200, 300, 0));
		score.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, 200, 300, 0));
		score.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 200, MotionEvent.ACTION_UP, 200, 300, 0));
		ShadowLooper.idleMainLooper();
		// The touch point goes out packed as y * 65536 + x, so 300 * 65536 + 200 = 19661000.
		assertTrue(recorder.sent.contains("987:" + (300 * 65536 + 200)));
		assertNotNull(dialog("Edit Keyboard"));
	}

	@Test
	public void durationDialogSendsDurationsAndFlags() throws Exception
	{
		start();
		// default duration a quarter, the current note a half
		engine.SetInteger(490, 0x0203);
		engine.SetInteger(493, 0x2607);
		EditKeyboardFragment keyboard = openKeyboard();
		// The duration key opens its dialog, tagged "Edit Duration", over the keyboard.
		key(keyboard, R.id.edit_duration);
		DialogFragment duration = dialog("Edit Duration");
		assertTrue(duration.getDialog().isShowing());

		// The index in this list is added to the code: auto sends 4096 + 599 = 4695 and the 64th
		// sends 4096 + 599 + 7 = 4702.
		int[] buttons = { R.id.edit_duration_auto, R.id.edit_duration_1, R.id.edit_duration_2, R.id.edit_duration_4,
				R.id.edit_duration_8, R.id.edit_duration_16, R.id.edit_duration_32, R.id.edit_duration_64 };
		for (int i = 0; i < buttons.length; i++)
		{
			int from = recorder.sent.size();
			tap(duration.getView().findViewById(buttons[i]));
			// Only the first message after the tap, get(from), is checked, so any later ones are
			// ignored.
			assertEquals("duration " + i, (4096 + 599 + i) + ":0", recorder.sent.get(from));
			// the engine takes it as the new default
			engine.SetInteger(490, 0x0200 | i);
		}
		int from = recorder.sent.size();
		tap(duration.getView().findViewById(R.id.edit_duration_dotted));
		tap(duration.getView().findViewById(R.id.edit_duration_triplet));
		tap(duration.getView().findViewById(R.id.edit_staccato));
		// These are 4096 plus 611, 612 and 640.
		assertEquals("[4707:0, 4708:0, 4736:0]", sentSince(from));
		// These toggles leave the dialog open, unlike the velocity and effect dialogs, which close
		// after one pick.
		assertTrue(duration.getDialog().isShowing());

		// moving past the notes and back onto the half note outlines it again
		engine.SetInteger(490, 0x0003);
		// Each SetInteger must come before its arrow tap, because the keyboard reads 490 again
		// after the move.
		key(keyboard, R.id.edit_right);
		engine.SetInteger(490, 0x0203);
		key(keyboard, R.id.edit_left);
		View half = duration.getView().findViewById(R.id.edit_duration_2);
		// getCreatedFromResId gives the resource the background was loaded from; the repeats test
		// checks its outlines the same way.
		assertEquals(R.drawable.btn_keyboard_outline_selector, shadowOf(half.getBackground()).getCreatedFromResId());
	}

	@Test
	public void effectDialogOffersTwentyEffectsOrTenAccordionButtons() throws Exception
	{
		start();
		engine.SetInteger(493, 0x2607);
		EditKeyboardFragment keyboard = openKeyboard();
		key(keyboard, R.id.edit_effect);
		DialogFragment effects = dialog("Edit Effects");
		// isShown needs the view and all its ancestors visible, so the ghost note button is on
		// screen for this instrument.
		assertTrue(effects.getView().findViewById(R.id.edit_effect_ghostnote).isShown());
		tap(effects.getView().findViewById(R.id.edit_effect_bend));
		assertNull(dialog("Edit Effects"));
		// Every effect shares code 4806, and the choice goes in the value part, 12 for bend.
		assertEquals("4806:12", recorder.sent.get(recorder.sent.size() - 1));
		ImageView effectKey = (ImageView) keyboard.getView().findViewById(R.id.edit_effect);
		assertEquals(R.drawable.eff13, shadowOf(effectKey.getDrawable()).getCreatedFromResId());

		// moving on to an accordion (instrument 64), which has ten buttons
		engine.SetInteger(495, 64);
		// The down arrow makes the keyboard read 495 again, so the next effect dialog is built for
		// the accordion.
		key(keyboard, R.id.edit_down);
		key(keyboard, R.id.edit_effect);
		effects = dialog("Edit Effects");
		// findViewById gives null because the accordion layout has no ghost note button.
		assertNull(effects.getView().findViewById(R.id.edit_effect_ghostnote));
		// The tap button is labelled as the tenth accordion button and sends 9.
		assertEquals(activity.getString(R.string.accordion_button10), effects.getView().findViewById(R.id.edit_effect_tap).getContentDescription());
		tap(effects.getView().findViewById(R.id.edit_effect_tap));
		assertEquals("4806:9", recorder.sent.get(recorder.sent.size() - 1));
	}

	@Test
	public void velocityQuantizeAndHandSendTheirValues() throws Exception
	{
		start();
		engine.SetInteger(493, 0x2607);
		EditKeyboardFragment keyboard = openKeyboard();

		key(keyboard, R.id.edit_velocity);
		tap(dialog("Edit Velocity").getView().findViewById(R.id.edit_velocity_p));
		assertNull(dialog("Edit Velocity"));
		// Velocity and quantize each close after one pick and send a single message: p gives
		// 4816:5, the sixteenth gives 4411:2.
		assertEquals("4816:5", recorder.sent.get(recorder.sent.size() - 1));

		key(keyboard, R.id.edit_quantize);
		tap(dialog("Edit Quantize").getView().findViewById(R.id.edit_quantize_16));
		assertNull(dialog("Edit Quantize"));
		assertEquals("4411:2", recorder.sent.get(recorder.sent.size() - 1));

		key(keyboard, R.id.edit_hand);
		View hand = dialog("Edit Hand").getView().findViewById(R.id.edit_hand_image);
		int from = recorder.sent.size();
		// Each pair is an x, y point on the hand image; {130, 90} appears twice so the same finger
		// is tapped before and after the type toggle.
		float[][] zones = { { 130, 90 }, { 20, 60 }, { 130, 90 }, { 100, 210 }, { 90, 250 }, { 10, 10 }, { 180, 10 }, { 110, 150 } };
		for (float[] zone : zones)
		{
			// Only ACTION_UP is sent, with no down, and the hand image acts on the up alone.
			hand.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, zone[0], zone[1], 0));
			ShadowLooper.idleMainLooper();
		}
		// finger 3 of the left hand, type toggled, the same finger of the right hand, stroke, position, previous, next, clear
		assertEquals("[4318:4, 4318:24, 4318:96, 4318:768, 4318:-3, 4318:-2, 4318:0]", sentSince(from));
		// the finger tapped after a type toggle shows: the engine answers the right hand's ring finger
		hand.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 20, 60, 0));
		// The engine's answer sits in the upper 16 bits of 490, so 24 << 16 = 1572864.
		engine.SetInteger(490, 24 << 16);
		hand.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 130, 90, 0));
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, dialog("Edit Hand").getView().findViewById(R.id.edit_hand_ring).getVisibility());
		// The hand key closes the hand dialog as well as opening it.
		key(keyboard, R.id.edit_hand);
		assertNull(dialog("Edit Hand"));
	}

	@Test
	public void repeatsButtonsShowTheEngineState() throws Exception
	{
		start();
		// a left repeat and the second ending
		engine.SetInteger(223, 0x08 | 2);
		EditKeyboardFragment keyboard = openKeyboard();
		key(keyboard, R.id.edit_repeats);
		DialogFragment repeats = dialog("Edit Repeats");
		int[] buttons = { R.id.edit_repeats_bar, R.id.edit_repeats_leftrepeat, R.id.edit_repeats_rightrepeat, R.id.edit_repeats_1,
				R.id.edit_repeats_2, R.id.edit_repeats_3, R.id.edit_repeats_double, R.id.edit_repeats_end };
		// Collects the indices of the outlined buttons, so "14" means the left repeat and the
		// second ending, the two states set in 223.
		String outlined = "";
		for (int i = 0; i < buttons.length; i++)
			if (shadowOf(repeats.getView().findViewById(buttons[i]).getBackground()).getCreatedFromResId() == R.drawable.btn_keyboard_outline_selector)
				outlined += i;
		assertEquals("14", outlined);

		tap(repeats.getView().findViewById(R.id.edit_repeats_rightrepeat));
		// The right repeat sends 16 and the third ending sends 3, and the dialog stays open
		// between taps.
		assertEquals("4319:16", recorder.sent.get(recorder.sent.size() - 1));
		tap(repeats.getView().findViewById(R.id.edit_repeats_3));
		assertEquals("4319:3", recorder.sent.get(recorder.sent.size() - 1));
		assertNotNull(dialog("Edit Repeats"));
		key(keyboard, R.id.edit_repeats);
		assertNull(dialog("Edit Repeats"));
	}

	@Test
	public void chordBuilderWritesTheDiagram() throws Exception
	{
		start();
		// six strings at the nut; string 0 open with a hollow mark on fret 1
		engine.SetInteger(227, 6);
		for (int string = 0; string < 6; string++)
			engine.SetInteger(228 + string, string == 0 ? 0x0100 : 0xFFFF);
		// 235 holds the window's first fret; the up button moves it from 1 to 2, as the final
		// check of 235 shows.
		engine.SetInteger(235, 1);
		// The guess button fills in the name read here, while the name written on close goes to
		// 236.
		engine.SetTEString(237, "Am");
		EditKeyboardFragment keyboard = openKeyboard();
		key(keyboard, R.id.edit_chord);
		DialogFragment chord = dialog("Edit Chord");
		ChordBuilder diagram = (ChordBuilder) chord.getView().findViewById(R.id.edit_chord_view);
		EditText name = (EditText) chord.getView().findViewById(R.id.edit_chord_name);
		// At fret 1 the window cannot move any lower, so the down button starts disabled.
		assertFalse(chord.getView().findViewById(R.id.edit_chord_down).isEnabled());

		// the window moves up a fret: the hollow mark on fret 1 is no longer in it
		click(chord, R.id.edit_chord_up);
		assertTrue(chord.getView().findViewById(R.id.edit_chord_down).isEnabled());
		// a filled mark on string 1 in the window's first row (fret 2), a hollow one on string 2 in its second (fret 3)
		touchDiagram(diagram, 1, 0);
		// The finger button switches what the next touch places from a filled mark to a hollow
		// one, giving 0x03FF for string 2.
		click(chord, R.id.edit_chord_finger);
		touchDiagram(diagram, 2, 1);

		click(chord, R.id.edit_chord_guess);
		assertEquals("Am", name.getText().toString());
		name.setText("Am/G");
		click(chord, R.id.edit_chord_close);
		assertNull(dialog("Edit Chord"));
		// Closing writes all the strings: string 0 stays open but loses its hollow mark on fret 1,
		// which has left the window, giving 0xFF00.
		assertEquals(0xFF00, engine.GetInteger(228));
		assertEquals(0xFF02, engine.GetInteger(229));
		assertEquals(0x03FF, engine.GetInteger(230));
		// A string that was never touched keeps 0xFFFF.
		assertEquals(0xFFFF, engine.GetInteger(231));
		assertEquals(2, engine.GetInteger(235));
		assertEquals("Am/G", engine.GetTEString(236));
	}

	private void touchDiagram(ChordBuilder diagram, int string, int row)
	{
		// Diagram positions are in dp and are scaled by density to pixels: string 1, row 0 is at
		// ((chX + frXY) * density, (chY + 5) * density), and the +5 moves the point inside the
		// row.
		float density = CompatibilityUtil.density;
		float x = (diagram.chX + string * diagram.frXY) * density;
		float y = (diagram.chY + row * diagram.frXY + 5) * density;
		// Only a down is sent; the diagram places its mark on it.
		diagram.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void closingTheSoftKeyboardOverTheChordNameBringsTheEditKeyboardBack() throws Exception
	{
		start();
		engine.SetInteger(227, 6);
		EditKeyboardFragment keyboard = openKeyboard();
		key(keyboard, R.id.edit_chord);
		DialogFragment chord = dialog("Edit Chord");
		EditText name = (EditText) chord.getView().findViewById(R.id.edit_chord_name);
		// The name field takes focus so that the back check below can show the focus is cleared.
		name.requestFocus();
		// The keyboard is hidden by hand, so the test can see the back key bring it back.
		keyboard.getDialog().hide();
		// A back key given to onKeyPreIme is the event a field gets when the soft keyboard is
		// closed.
		name.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		ShadowLooper.idleMainLooper();
		assertTrue(keyboard.getDialog().isShowing());
		assertFalse(name.hasFocus());
	}

	@Test
	public void aCurrentRestShowsItsOwnDuration() throws Exception
	{
		start();
		// default duration a quarter; the current note is a sixteenth rest
		engine.SetInteger(490, ((64 | 5) << 8) | 3);
		engine.SetInteger(493, 0x400);
		EditKeyboardFragment keyboard = openKeyboard();
		ImageView durationKey = (ImageView) keyboard.getView().findViewById(R.id.edit_duration);
		assertEquals(R.drawable.rest16, shadowOf(durationKey.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void attributesAndFormatReachTheEngine() throws Exception
	{
		start();
		engine.SetInteger(490, 0x0303);
		// format items offered: y position, font, anchor and border, none edited yet; y is 5, anchor 1, font 2
		engine.SetInteger(760, (0x55 << 16) | (0x7F << 8) | 3);
		engine.SetInteger(761, (0x0500 << 16) | 0x1002);
		EditKeyboardFragment keyboard = openKeyboard();

		int from = recorder.sent.size();
		key(keyboard, R.id.edit_midi);
		tap(dialog("Edit Attributes").getView().findViewById(R.id.edit_attr_sharp));
		assertNull(dialog("Edit Attributes"));
		key(keyboard, R.id.edit_midi);
		tap(dialog("Edit Attributes").getView().findViewById(R.id.edit_attr_stemup));
		key(keyboard, R.id.edit_midi);
		tap(dialog("Edit Attributes").getView().findViewById(R.id.edit_attr_format));
		// Sharp sends 4721, stem up sends 4193 and format sends 4096 before the format dialog
		// opens; each pick closes the attributes dialog, which is why midi is tapped again before
		// each one.
		assertEquals("[4721:0, 4193:0, 4096:0]", sentSince(from));

		DialogFragment format = dialog("Edit Format");
		View view = format.getView();
		int[] items = { R.id.edit_format_yposition, R.id.edit_format_xposition, R.id.edit_format_centered_layout,
				R.id.edit_format_stabilo_layout, R.id.edit_format_fonts_layout, R.id.edit_format_anchors_layout,
				R.id.edit_format_borders_layout };
		String shown = "";
		// Collects the indices of the visible items: "0456" is y position, fonts, anchors and
		// borders.
		for (int i = 0; i < items.length; i++)
			if (view.findViewById(items[i]).getVisibility() == View.VISIBLE)
				shown += i;
		assertEquals("0456", shown);
		assertEquals("5", ((TextView) view.findViewById(R.id.edit_format_ypos_value)).getText().toString());
		Spinner font = (Spinner) view.findViewById(R.id.edit_format_fonts_spinner);
		assertEquals(0, font.getSelectedItemPosition());

		// the font, and the anchor and border picked as they were, are edited: the engine gets these items alone
		font.setSelection(4);
		((Spinner) view.findViewById(R.id.edit_format_anchor_spinner)).setSelection(2);
		((Spinner) view.findViewById(R.id.edit_format_border_spinner)).setSelection(1);
		// Idled so that any posted selection callbacks run before OK reads the spinners.
		ShadowLooper.idleMainLooper();
		click(format, R.id.edit_format_ok);
		assertNull(dialog("Edit Format"));
		// The dialog writes to 762 and 763, the pair after the 760 and 761 it read; 0x55 became
		// 0x54, 0x7F became 0x2B and 0x1002 became 0x1003.
		assertEquals((0x54 << 16) | (0x2B << 8) | 3, engine.GetInteger(762));
		assertEquals((0x0500 << 16) | 0x1003, engine.GetInteger(763));
	}

	@Test
	public void tempoAndTextEntries() throws Exception
	{
		start();
		// tempo 120 with accelerando 2
		engine.SetInteger(220, 2 * 65536 + 120);
		EditKeyboardFragment keyboard = openKeyboard();
		key(keyboard, R.id.edit_tempo);
		DialogFragment tempo = dialog("Edit Enter Info");
		EditText text = (EditText) tempo.getView().findViewById(R.id.edit_enterinfo_text);
		assertEquals("120", text.getText().toString());
		assertEquals("2", ((TextView) tempo.getView().findViewById(R.id.edit_enterInfo_accel_value)).getText().toString());
		// The edit keyboard stays hidden while the entry dialog is up, and comes back after OK.
		assertFalse(keyboard.getDialog().isShowing());

		// 300 is past the range: the alert shows and the last digit is refused
		text.getText().clear();
		// Appending one digit at a time checks the text at each step: "3" and "30" pass and "300"
		// is cut back.
		text.append("3");
		text.append("0");
		text.append("0");
		ShadowLooper.idleMainLooper();
		assertTrue(dialog("RangeAlert") instanceof NumericRangeAlert);
		assertEquals("30", text.getText().toString());
		dialog("RangeAlert").dismiss();
		click(tempo, R.id.edit_enterInfo_accel_plus);
		click(tempo, R.id.edit_enterinfo_ok);
		assertNull(dialog("Edit Enter Info"));
		// The accelerando of 2, plus one, gives 3, so the engine gets 3 * 65536 + 30 = 196638.
		assertEquals(3 * 65536 + 30, engine.GetInteger(220));
		assertTrue(keyboard.getDialog().isShowing());

		// below 20 on OK: the alert, and 20 goes to the engine
		key(keyboard, R.id.edit_tempo);
		tempo = dialog("Edit Enter Info");
		((EditText) tempo.getView().findViewById(R.id.edit_enterinfo_text)).setText("5");
		ShadowLooper.idleMainLooper();
		// A low value is not refused while typing; it is checked only on OK.
		assertNull(dialog("RangeAlert"));
		click(tempo, R.id.edit_enterinfo_ok);
		assertNotNull(dialog("RangeAlert"));
		// On OK the value below the floor raises the alert and still sends the floor, 3 * 65536 +
		// 20 = 196628, keeping the accelerando of 3.
		assertEquals(3 * 65536 + 20, engine.GetInteger(220));

		// a text
		engine.SetInteger(221, 32);
		key(keyboard, R.id.edit_text);
		DialogFragment info = dialog("Edit Enter Info");
		// The != VISIBLE check passes for both GONE and INVISIBLE.
		assertTrue(info.getView().findViewById(R.id.edit_enterInfo_accel).getVisibility() != View.VISIBLE);
		((EditText) info.getView().findViewById(R.id.edit_enterinfo_text)).setText("Coda");
		click(info, R.id.edit_enterinfo_ok);
		assertEquals("Coda", engine.GetTEString(221));
		// The text goes back through 221 as a string while the integer 32 stays as it was.
		assertEquals(32, engine.GetInteger(221));
	}

	@Test
	public void graceNoteTakesPositionAndType() throws Exception
	{
		start();
		// a bend at position 5; the engine names the positions
		engine.SetInteger(742, 3 * 256 + 5);
		// A position's name is the string at 0x7f2 plus the position, so position 5 reads 0x7f7.
		engine.SetTEString(0x7f2 + 5, "5th");
		engine.SetTEString(0x7f2 + 6, "6th");
		engine.SetInteger(493, 0x2000);
		EditKeyboardFragment keyboard = openKeyboard();
		key(keyboard, R.id.edit_gracenote);
		DialogFragment grace = dialog("Edit Grace Note");
		TextView position = (TextView) grace.getView().findViewById(R.id.edit_gracenote_position_value);
		assertEquals("5th", position.getText().toString());
		assertTrue(((RadioButton) grace.getView().findViewById(R.id.edit_gracenote_bend)).isChecked());

		click(grace, R.id.edit_gracenote_position_plus);
		assertEquals("6th", position.getText().toString());
		((RadioButton) grace.getView().findViewById(R.id.edit_gracenote_hammer)).performClick();
		assertFalse(((RadioButton) grace.getView().findViewById(R.id.edit_gracenote_bend)).isChecked());
		click(grace, R.id.edit_gracenote_ok);
		assertNull(dialog("Edit Grace Note"));
		assertEquals(256 + 6, engine.GetInteger(742));

		// cancel leaves the engine as it was
		key(keyboard, R.id.edit_gracenote);
		grace = dialog("Edit Grace Note");
		click(grace, R.id.edit_gracenote_position_plus);
		click(grace, R.id.edit_gracenote_cancel);
		// Cancel drops the position change, so 742 keeps what the first OK wrote.
		assertEquals(256 + 6, engine.GetInteger(742));
	}

	@Test
	public void pressingAKeyShowsItsTooltipAndALongPressItsName() throws Exception
	{
		start();
		// default duration a dotted quarter, no current note
		engine.SetInteger(490, 16 | 3);
		engine.SetInteger(493, 0x400);
		EditKeyboardFragment keyboard = openKeyboard();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View durationKey = keyboard.getView().findViewById(R.id.edit_duration);
		// A down alone opens the tooltip, which for the duration key shows the default duration's
		// note image with its dotted text.
		durationKey.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		ShadowLooper.idleMainLooper();
		View tooltip = dialog("Edit Tooltip").getView();
		assertEquals(R.drawable.not04, shadowOf(((ImageView) tooltip.findViewById(R.id.tooltip_image)).getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, tooltip.findViewById(R.id.tooltip_dottedtext).getVisibility());
		// The triplet text is INVISIBLE, not GONE, so it still takes its space.
		assertEquals(View.INVISIBLE, tooltip.findViewById(R.id.tooltip_triplettext).getVisibility());
		// A short press ends the tooltip and still counts as a tap, which opens the duration
		// dialog.
		durationKey.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
		ShadowLooper.idleMainLooper();
		assertNull(dialog("Edit Tooltip"));
		assertNotNull(dialog("Edit Duration"));
		dialog("Edit Duration").dismiss();

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View seven = keyboard.getView().findViewById(R.id.edit_7);
		seven.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		ShadowLooper.idleMainLooper();
		assertEquals("7", ((TextView) dialog("Edit Tooltip").getView().findViewById(R.id.tooltip_text)).getText().toString());
		// held for a second: its name, and no 7 typed
		int from = recorder.sent.size();
		// idleFor moves the looper's clock on, so the key's long-press timer fires before the up
		// arrives.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		seven.dispatchTouchEvent(MotionEvent.obtain(0, 1100, MotionEvent.ACTION_UP, 1, 1, 0));
		ShadowLooper.idleMainLooper();
		assertEquals(seven.getContentDescription(), ShadowToast.getTextOfLatestToast());
		assertEquals("[]", sentSince(from));

		// a long press on an arrow moves further (17)
		View left = keyboard.getView().findViewById(R.id.edit_left);
		left.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		left.dispatchTouchEvent(MotionEvent.obtain(0, 1100, MotionEvent.ACTION_UP, 1, 1, 0));
		ShadowLooper.idleMainLooper();
		// from was taken before the 7 was pressed, so this also shows the 7 sent nothing; the long
		// press on left sends 4096 + 17 = 4113.
		assertEquals("[4113:0]", sentSince(from));
	}

	@Test
	public void abcEntrySettingsAndPlay() throws Exception
	{
		start();
		EditKeyboardFragment keyboard = openKeyboard();
		View abc = keyboard.getView().findViewById(R.id.edit_abc);
		assertEquals(View.VISIBLE, abc.getVisibility());
		tap(abc);
		// The edit keyboard hides while the text field is used for typing.
		assertFalse(keyboard.getDialog().isShowing());
		EditTextBackEvent field = (EditTextBackEvent) activity.findViewById(R.id.editText1);
		assertEquals(View.VISIBLE, field.getVisibility());
		assertTrue(field.hasFocus());
		int from = recorder.sent.size();
		// Each character is sent as soon as it is typed, as 4096 plus its code, and then removed:
		// 'g' gives 4199 and '#' gives 4131.
		field.append("g");
		field.append("#");
		assertEquals("", field.getText().toString());
		assertEquals("[" + (4096 + 'g') + ":0, " + (4096 + '#') + ":0]", sentSince(from));
		// Back from the soft keyboard hides the field, leaving it INVISIBLE, and shows the edit
		// keyboard again.
		field.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		ShadowLooper.idleMainLooper();
		assertTrue(keyboard.getDialog().isShowing());
		assertEquals(View.INVISIBLE, field.getVisibility());

		key(keyboard, R.id.edit_settings);
		assertTrue(dialog("options") instanceof OptionsFragment);
		dialog("options").dismiss();

		// Every media source reports 10 s, so the player has something to start.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
		from = recorder.sent.size();
		key(keyboard, R.id.edit_play);
		// get(from) checks only the first message after the tap.
		assertEquals("400:0", recorder.sent.get(from));
		ImageView play = (ImageView) keyboard.getView().findViewById(R.id.edit_play);
		assertEquals(R.drawable.pause32, shadowOf(play.getDrawable()).getCreatedFromResId());
		assertEquals(activity.getString(R.string.tefpadpro_purchase), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void dialogsRestoredInANewProcessCloseThemselves() throws Exception
	{
		// The controller is kept so the activity's state can be saved further down.
		ActivityController<TEViewActivity> controller = Start.main();
		activity = controller.get();
		main = Start.fragment(activity);
		Start.engine(activity).SetInteger(493, 0x2607);
		EditKeyboardFragment keyboard = openKeyboard();
		key(keyboard, R.id.edit_tempo);
		key(keyboard, R.id.edit_velocity);
		key(keyboard, R.id.edit_duration);
		key(keyboard, R.id.edit_repeats);
		main.doEditFormatPopup();
		main.doScorePopup();
		main.doTuningPopup();
		main.doMeasuresPopup();
		main.doNewFilePopup();
		main.onOptionsItemSelected(new RoboMenuItem(R.id.settings));
		main.onOptionsItemSelected(new RoboMenuItem(R.id.preview));
		main.onOptionsItemSelected(new RoboMenuItem(R.id.settings));
		ShadowLooper.idleMainLooper();
		String[] tags = { "Edit Enter Info", "Edit Velocity", "Edit Duration", "Edit Repeats", "Edit Format", "Edit Score",
				"Edit Tuning", "Edit Measures", "New File", "options", "printOptions" };
		Bundle saved = new Bundle();
		// The saved bundle records the open dialog fragments, so the new activity recreates them.
		controller.saveInstanceState(saved);

		// a new process: the system restores the dialogs, their static models are null
		for (String tag : tags)
		{
			// Each dialog keeps its model in a static field, "options" for the tags ending in
			// "ptions" and "sInfo" for the rest; setting it to null by reflection, with a null
			// target because the field is static, leaves it empty as a new process would.
			Field model = dialog(tag).getClass().getDeclaredField(tag.endsWith("ptions") ? "options" : "sInfo");
			model.setAccessible(true);
			model.set(null, null);
		}
		// setup(saved) builds a fresh activity from the bundle, which recreates the dialogs; each
		// finds its model null and must remove itself, so no tag is left.
		activity = Robolectric.buildActivity(TEViewActivity.class).setup(saved).get();
		ShadowLooper.idleMainLooper();
		for (String tag : tags)
			assertNull(tag, dialog(tag));
	}
}
