/*
 * Drives the score, measures, tuning and quick access dialogs under Robolectric by touching the
 * engine view and by clicking and typing into the dialogs' views. Each test then checks what
 * landed in the engine's integer and string slots and in the recorder's sent messages. Every test
 * calls start() first, because every helper reads the fields it fills. touchScore and drag put an
 * answer for key 995 into the recorder before the touch, and that answer decides which dialog, if
 * any, opens. The other helpers look dialogs up by fragment tag and idle the main looper after
 * each action, so posted work has run before the assertions.
 */
package com.belriren.TEFpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;

import org.belriren.custom.TuningUpDown;
import org.belriren.edit.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Jobs 16-19: the measures, tuning, score and quick access dialogs, opened as the user opens them.
 */
@RunWith(RobolectricTestRunner.class)
public class ScoreJobsTest
{
	/**
	 * Tuning dialog rows in order, index 0 being the first row; stringRow and the visibility
	 * checks index into it, so only the first six rows can be checked.
	 */
	private static final int[] TUNING_ROWS = { R.id.edit_tuning_1, R.id.edit_tuning_2, R.id.edit_tuning_3,
			R.id.edit_tuning_4, R.id.edit_tuning_5, R.id.edit_tuning_6 };

	/**
	 * Filled by start(); the helpers dereference these without checks, so a test that skips
	 * start() fails with a NullPointerException.
	 */
	private Activity activity;
	private CBelriRenView engine;
	/**
	 * Tests put replies into recorder.answers before a touch and read recorder.sent as "key:value"
	 * strings, e.g. 4 + 5 * 65536 gives "4499:327684".
	 */
	private Start.Recorder recorder;

	/** Starts the app and puts a recorder between the main fragment and the engine. */
	private void start() throws Exception
	{
		// The engine and recorder are both taken from the activity, so main() must run first.
		activity = Start.main().get();
		engine = Start.engine(activity);
		recorder = Start.record(activity);
	}

	private boolean touch(int action, float x, float y)
	{
		// Down time and event time are equal, and the meta state passed to obtain is 0.
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		// The view returns true when it keeps the gesture, which lets callers tell a tap that
		// opens a dialog (false) from a drag (true).
		boolean handled = engine.dispatchTouchEvent(event);
		// The event goes back to the pool after dispatch, so the view must not hold on to it.
		event.recycle();
		// Runs messages the touch handler posted, such as showing a dialog fragment, before the
		// caller looks the dialog up.
		ShadowLooper.idleMainLooper();
		return handled;
	}

	/** A touch on the score the engine answers with hit; the view gives up the touch when a dialog opens. */
	private void touchScore(int hit)
	{
		// Hit 501 opens "Edit Score" and 130 opens "Edit Tuning" in the tests below.
		recorder.answers.put(995, hit);
		assertFalse(touch(MotionEvent.ACTION_DOWN, 100, 300));
		// the user sees the dialog drawn before touching it
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private DialogFragment dialog(String tag)
	{
		// Null when no fragment with that tag is attached; tests rely on this with assertNull to
		// prove a dialog closed.
		return (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
	}

	private View view(String tag, int id)
	{
		// Throws NullPointerException when the dialog is not open, so a missing dialog fails here
		// rather than at an assertion.
		return dialog(tag).getView().findViewById(id);
	}

	private void click(String tag, int id)
	{
		view(tag, id).performClick();
		// Lets work posted by the click handler, such as dismissing a dialog, finish before the
		// next step.
		ShadowLooper.idleMainLooper();
	}

	/** Selects the field's text and types over it, key by key. */
	private void type(EditText field, String text)
	{
		field.requestFocus();
		// With the text selected, the first key replaces the old value instead of appending to it:
		// "3" typed over with "12" reads "12".
		field.selectAll();
		for (char c : text.toCharArray())
		{
			// Maps a digit to its key code, so '1' gives KEYCODE_0 + 1; the tests type digits
			// only.
			int code = KeyEvent.KEYCODE_0 + c - '0';
			field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
			field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		}
		// Some range checks run as the text changes, so an alert can appear after type alone,
		// without done.
		ShadowLooper.idleMainLooper();
	}

	private void done(EditText field)
	{
		// Acts as the keyboard's Done key, which is where some fields commit; the to field, for
		// example, sends its 4499 range only after this.
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		ShadowLooper.idleMainLooper();
	}

	private String alertMessage()
	{
		// Range alerts are shown under the tag "RangeAlert"; the assertion fails if the typed
		// value was accepted.
		DialogFragment alert = dialog("RangeAlert");
		assertNotNull(alert);
		String message = ((TextView) alert.getDialog().findViewById(android.R.id.message)).getText().toString();
		// Dismissing the alert means a later lookup cannot find this stale one.
		alert.dismiss();
		ShadowLooper.idleMainLooper();
		return message;
	}

	private void setStrings(int... notes)
	{
		// Writes all twelve slots from 2000 to 2011 and zeroes those past the given notes, so no
		// value left from an earlier setup shows up as an extra string.
		for (int i = 0; i < 12; i++)
			engine.SetInteger(2000 + i, i < notes.length ? notes[i] : 0);
	}

	private String text(String tag, int id)
	{
		return ((TextView) view(tag, id)).getText().toString();
	}

	private String stringRow(int row)
	{
		// Each row is a TuningUpDown, and its label is found inside it by the custom library's id.
		return ((TextView) view("Edit Tuning", TUNING_ROWS[row]).findViewById(org.belriren.custom.R.id.updown_tuning)).getText().toString();
	}

	private void confirm()
	{
		((AlertDialog) dialog("tag").getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Opens the measures dialog from the score dialog's measures button. */
	private void openMeasures()
	{
		// 4 * 256 + 4 = 1028; the score dialog shows the high byte as the count and the low byte
		// as the type.
		engine.SetInteger(501, 4 * 256 + 4);
		touchScore(501);
		// The measures button closes the score dialog and opens "Edit Measures".
		click("Edit Score", R.id.edit_score_measures);
	}

	// job 18
	@Test
	public void scoreDialogWritesTheScoreAndApplies() throws Exception
	{
		start();
		// 6 * 256 + 8 = 1544 appears in the spinners as count "6" and type "8".
		engine.SetInteger(501, 6 * 256 + 8);
		engine.SetInteger(503, 9);
		engine.SetInteger(1004, 100);
		// The low 16 bits (3) and the high 16 bits (7) give the label "Apply to measures 3-7".
		engine.SetInteger(2030, 3 + 7 * 65536);
		touchScore(501);

		String tag = "Edit Score";
		assertEquals("6", ((Spinner) view(tag, R.id.edit_score_count)).getSelectedItem());
		assertEquals("8", ((Spinner) view(tag, R.id.edit_score_type)).getSelectedItem());
		assertEquals("D", ((Spinner) view(tag, R.id.edit_score_keysig)).getSelectedItem());
		CheckBox apply = (CheckBox) view(tag, R.id.edit_score_apply_onoff);
		assertTrue(apply.isChecked());
		assertEquals("Apply to measures 3-7", apply.getText().toString());
		assertEquals("Tempo: 100", text(tag, R.id.edit_score_tempo_label));

		((Spinner) view(tag, R.id.edit_score_count)).setSelection(2);
		((Spinner) view(tag, R.id.edit_score_type)).setSelection(2);
		((Spinner) view(tag, R.id.edit_score_keysig)).setSelection(8);
		click(tag, R.id.edit_score_semitone_plus);
		click(tag, R.id.edit_score_semitone_plus);
		click(tag, R.id.edit_score_reorganize_onoff);
		click(tag, R.id.edit_score_optimize_onoff);
		click(tag, R.id.edit_score_syncopation_onoff);
		// Toggling apply off switches the label to every measure (1-26); the second click restores
		// the 3-7 range.
		click(tag, R.id.edit_score_apply_onoff);
		assertEquals("Apply to all measures (1-26)", apply.getText().toString());
		click(tag, R.id.edit_score_apply_onoff);
		click(tag, R.id.edit_score_tempo_plus);
		assertEquals("Tempo: 101", text(tag, R.id.edit_score_tempo_label));
		SeekBar tempo = (SeekBar) view(tag, R.id.edit_score_tempo_seekbar);
		// Tempo 101 sits at progress 81, so progress is tempo minus 20, and progress 110 then
		// gives tempo 130.
		assertEquals(81, tempo.getProgress());
		tempo.setProgress(110);
		((SeekBar.OnSeekBarChangeListener) dialog(tag)).onStopTrackingTouch(tempo);
		assertEquals("Tempo: 130", text(tag, R.id.edit_score_tempo_label));
		click(tag, R.id.edit_score_ok);

		assertNull(dialog(tag));
		// On OK: 501 becomes 772, 503 becomes 8, 716 becomes 2 after two semitone steps up, 2031
		// becomes 2, 1004 becomes 130, and "4228:0" is sent.
		assertEquals(3 * 256 + 4, engine.GetInteger(501));
		assertEquals(8, engine.GetInteger(503));
		assertEquals(2, engine.GetInteger(716));
		assertEquals(2, engine.GetInteger(2031));
		assertEquals(130, engine.GetInteger(1004));
		assertTrue(recorder.sent.contains("4228:0"));
		// Reopening the dialog shows the stored count, proving the write reached the engine.
		touchScore(501);
		assertEquals("3", ((Spinner) view(tag, R.id.edit_score_count)).getSelectedItem());
	}

	// job 18: OK keeps the dialog open on a time signature out of range; cancel writes nothing
	@Test
	public void scoreDialogRefusesAnOverlongMeasure() throws Exception
	{
		start();
		engine.SetInteger(501, 4 * 256 + 4);
		engine.SetInteger(1004, 120);
		touchScore(501);
		String tag = "Edit Score";
		((Spinner) view(tag, R.id.edit_score_count)).setSelection(4);
		((Spinner) view(tag, R.id.edit_score_type)).setSelection(0);
		// Count position 4 with type position 0 is refused, and the dialog stays open.
		click(tag, R.id.edit_score_ok);
		assertNotNull(dialog(tag));
		click(tag, R.id.edit_score_semitone_minus);
		// Cancel discards the semitone step: 501 and 716 keep their values and "4228:0" is not
		// sent.
		click(tag, R.id.edit_score_cancel);
		assertNull(dialog(tag));
		assertEquals(4 * 256 + 4, engine.GetInteger(501));
		assertEquals(0, engine.GetInteger(716));
		assertFalse(recorder.sent.contains("4228:0"));
	}

	// job 16
	@Test
	public void measuresDialogFromTheScoreDialog() throws Exception
	{
		start();
		// Range 3 to 5, packed as start + end * 65536.
		engine.SetInteger(2030, 3 + 5 * 65536);
		openMeasures();
		// Leaving through the measures button closes the score dialog without applying it, so
		// "4228:0" is not sent.
		assertNull(dialog("Edit Score"));
		assertFalse(recorder.sent.contains("4228:0"));

		String tag = "Edit Measures";
		assertEquals("Measures  [ 26 ]", text(tag, R.id.edit_measures_title));
		EditText go = (EditText) view(tag, R.id.edit_measures_goto_value);
		EditText from = (EditText) view(tag, R.id.edit_measures_from_value);
		EditText to = (EditText) view(tag, R.id.edit_measures_to_value);
		EditText dest = (EditText) view(tag, R.id.edit_measures_dest_value);
		// Goto and from take the range start, to takes the end, and dest takes one past the end
		// (6).
		assertEquals("3", go.getText().toString());
		assertEquals("3", from.getText().toString());
		assertEquals("5", to.getText().toString());
		assertEquals("6", dest.getText().toString());

		type(go, "12");
		assertEquals("12", go.getText().toString());
		done(go);
		// The typed 12 is stored as 11 in both 1000 and 993, one less than shown.
		assertEquals(11, engine.GetInteger(1000));
		assertEquals(11, engine.GetInteger(993));
		// Plus steps the shown and stored values together, to 13 and 12.
		click(tag, R.id.edit_measures_goto_plus);
		assertEquals("13", go.getText().toString());
		assertEquals(12, engine.GetInteger(1000));

		click(tag, R.id.edit_measures_from_plus);
		// From plus moves the start to 4 and sends the whole range packed, 4 + 5 * 65536.
		assertEquals("4499:" + (4 + 5 * 65536), recorder.sent.get(recorder.sent.size() - 1));
		type(to, "8");
		done(to);
		assertEquals("4499:" + (4 + 8 * 65536), recorder.sent.get(recorder.sent.size() - 1));
		type(dest, "20");
		done(dest);
		assertEquals(19, engine.GetInteger(1000));

		// Copy closes the dialog, stores the destination 19 in 225 and sends "4502" with the 4-8
		// range.
		engine.SetInteger(999, 31);
		click(tag, R.id.edit_measures_dest_copy);
		assertNull(dialog(tag));
		assertEquals(19, engine.GetInteger(225));
		assertTrue(recorder.sent.contains("4502:" + (4 + 8 * 65536)));
	}

	// job 16: the range alert for typed values
	@Test
	public void measureValuesOutOfRangeRaiseTheAlert() throws Exception
	{
		start();
		engine.SetInteger(2030, 3 + 5 * 65536);
		openMeasures();
		String tag = "Edit Measures";
		EditText go = (EditText) view(tag, R.id.edit_measures_goto_value);
		EditText to = (EditText) view(tag, R.id.edit_measures_to_value);

		// 30 is above the 26 measures, so the alert appears while typing and the field goes back
		// to "3".
		type(go, "30");
		assertEquals("The value must be between 1 and 26.", alertMessage());
		assertEquals("3", go.getText().toString());

		type(to, "2");
		done(to);
		// To may not fall below from (3); the field goes back to "3" and the range 3-3 is sent.
		assertEquals("Please enter a number from 3 to 1024.", alertMessage());
		assertEquals("3", to.getText().toString());
		assertEquals("4499:" + (3 + 3 * 65536), recorder.sent.get(recorder.sent.size() - 1));

		// delete stays off while the range reaches past the last measure
		click(tag, R.id.edit_measures_from_plus);
		// Delete is on after from plus; typing 27, past the last measure, turns delete and from
		// plus off.
		assertTrue(view(tag, R.id.edit_measures_fromto_delete).isEnabled());
		type((EditText) view(tag, R.id.edit_measures_from_value), "27");
		done((EditText) view(tag, R.id.edit_measures_from_value));
		assertFalse(view(tag, R.id.edit_measures_fromto_delete).isEnabled());
		assertFalse(view(tag, R.id.edit_measures_from_plus).isEnabled());
	}

	// job 16: pickup, and a dialog closed without an operation
	@Test
	public void pickupIsWrittenWhenTheDialogCloses() throws Exception
	{
		start();
		engine.SetInteger(2030, 1 + 65536);
		// Only bit 0x10 is set here; the pickup click adds 0x08, giving 0x18, which is written
		// when the dialog closes.
		engine.SetInteger(2033, 0x10);
		openMeasures();
		click("Edit Measures", R.id.edit_measures_pickup);
		dialog("Edit Measures").getDialog().cancel();
		ShadowLooper.idleMainLooper();
		assertNull(dialog("Edit Measures"));
		assertEquals(0x18, engine.GetInteger(2033));
		// Cancelling runs no measure operation, so nothing that begins with "450", such as 4499 or
		// 4502, is sent.
		for (String message : recorder.sent)
			assertFalse(message, message.startsWith("450"));
	}

	// job 17
	@Test
	public void tuningDialogWritesTheModule() throws Exception
	{
		start();
		// Two modules, with the first module's name in 1010, give the title "Guitar [1/2]".
		engine.SetInteger(1008, 2);
		engine.SetTEString(1010, "Guitar");
		setStrings(32, 37, 41, 46, 51, 56);
		engine.SetInteger(2016, 2);
		engine.SetInteger(2020, 2);
		touchScore(130);

		String tag = "Edit Tuning";
		assertEquals("Guitar [1/2]", text(tag, R.id.edit_instruments_title));
		Spinner presets = (Spinner) view(tag, R.id.edit_tuning_spinner);
		assertEquals(0, presets.getSelectedItemPosition());
		assertEquals("6", text(tag, R.id.edit_tuning_string_number));
		assertEquals("1 - E [ 4 ]", stringRow(0));
		assertEquals("6 - E [ 2 ]", stringRow(5));
		assertEquals(View.VISIBLE, view(tag, R.id.edit_tuning_capo_seekbar).getVisibility());
		assertEquals("2", text(tag, R.id.edit_tuning_capo_value));
		// Prev is off at the first module, and next is on because a second module exists.
		assertFalse(view(tag, R.id.edit_tuning_prev).isEnabled());
		assertTrue(view(tag, R.id.edit_tuning_next).isEnabled());

		// Preset 24 sets the name and a count of 4, and hides the capo bar and the fifth row.
		presets.setSelection(24);
		ShadowLooper.idleMainLooper();
		assertEquals("Violin / Mandolin (GDAE)", text(tag, R.id.edit_tuning_name));
		assertEquals("4", text(tag, R.id.edit_tuning_string_number));
		assertEquals(View.GONE, view(tag, R.id.edit_tuning_capo_seekbar).getVisibility());
		assertEquals(View.GONE, view(tag, TUNING_ROWS[4]).getVisibility());

		type((EditText) view(tag, R.id.edit_tuning_string_number), "5");
		assertEquals(View.VISIBLE, view(tag, TUNING_ROWS[4]).getVisibility());
		assertEquals("5 - G [ 3 ]", stringRow(4));
		TuningUpDown first = (TuningUpDown) view(tag, R.id.edit_tuning_1);
		// Down then up twice leaves the first row one step up, so the tuning no longer matches a
		// preset and the spinner moves to 33.
		first.getDownButton().performClick();
		first.getUpButton().performClick();
		first.getUpButton().performClick();
		assertEquals("1 - F [ 5 ]", stringRow(0));
		assertEquals(33, presets.getSelectedItemPosition());
		((EditText) view(tag, R.id.edit_tuning_name)).setText("Lead");
		// Editing the name updates the title at once.
		assertEquals("Lead [1/2]", text(tag, R.id.edit_instruments_title));
		click(tag, R.id.edit_tuning_clef);
		click(tag, R.id.edit_tuning_middlec);
		click(tag, R.id.edit_tuning_convert_button);
		click(tag, R.id.edit_tuning_drumtab_checkbox);
		// The drum tab box hides the string rows.
		assertEquals(View.GONE, view(tag, TUNING_ROWS[0]).getVisibility());
		// OK writes "Lead" and five strings into 2000-2004 with zeros after them, sets 2019, 2021
		// and 2032 to 1 and 2020 to 0, and sends "4226:0".
		click(tag, R.id.edit_tuning_ok);

		assertNull(dialog(tag));
		assertEquals("Lead", engine.GetTEString(1010));
		int[] strings = { 19, 27, 34, 41, 41, 0, 0, 0, 0, 0, 0, 0 };
		for (int i = 0; i < 12; i++)
			assertEquals(strings[i], engine.GetInteger(2000 + i));
		assertEquals(1, engine.GetInteger(2019));
		assertEquals(0, engine.GetInteger(2020));
		assertEquals(1, engine.GetInteger(2021));
		assertEquals(1, engine.GetInteger(2032));
		assertTrue(recorder.sent.contains("4226:0"));
	}

	// job 17: the string count takes 3 to 12 only
	@Test
	public void stringCountOutOfRangeRaisesTheAlert() throws Exception
	{
		start();
		setStrings(32, 37, 41, 46, 51, 56);
		touchScore(130);
		// 2 is below the minimum of 3, so the alert appears and the third row stays visible.
		type((EditText) view("Edit Tuning", R.id.edit_tuning_string_number), "2");
		assertEquals("Please enter a number from 3 to 12.", alertMessage());
		assertEquals(View.VISIBLE, view("Edit Tuning", TUNING_ROWS[2]).getVisibility());
		click("Edit Tuning", R.id.edit_tuning_ok);
		// OK leaves 2005 at 56 and sends no "4226:0".
		assertEquals(56, engine.GetInteger(2005));
		assertFalse(recorder.sent.contains("4226:0"));
	}

	// job 17: the count goes to twelve strings and back, and a string tuned up to the lowest pitch stays one
	@Test
	public void stringCountTakesTwelveAndAStringStaysAboveZero() throws Exception
	{
		start();
		setStrings(32, 37, 41, 46, 51, 56);
		touchScore(130);
		EditText count = (EditText) view("Edit Tuning", R.id.edit_tuning_string_number);
		type(count, "12");
		assertEquals("12", count.getText().toString());
		type(count, "6");
		// Thirty-two steps up on the first row; after OK slot 2000 holds 1, not the 0 that unused
		// slots get, and cutting the count to 5 zeroes 2005 while 2004 keeps 51.
		for (int i = 0; i < 32; i++)
			((TuningUpDown) view("Edit Tuning", R.id.edit_tuning_1)).getUpButton().performClick();
		type(count, "5");
		click("Edit Tuning", R.id.edit_tuning_ok);
		assertEquals(1, engine.GetInteger(2000));
		assertEquals(51, engine.GetInteger(2004));
		assertEquals(0, engine.GetInteger(2005));
	}

	// job 17: previous/next, and adding and removing a module after confirmation
	@Test
	public void tuningDialogWalksAddsAndRemovesModules() throws Exception
	{
		start();
		engine.SetInteger(1008, 2);
		engine.SetTEString(1011, "Bass");
		setStrings(32, 37, 41, 46, 51, 56);
		touchScore(130);
		String tag = "Edit Tuning";

		click(tag, R.id.edit_tuning_clef);
		click(tag, R.id.edit_tuning_next);
		// Changing the clef and then moving to the next module writes the current one first: 2019
		// becomes 1, "4226:0" is sent and 1009 becomes 1.
		assertEquals(1, engine.GetInteger(2019));
		assertTrue(recorder.sent.contains("4226:0"));
		assertEquals(1, engine.GetInteger(1009));
		assertEquals("Bass [2/2]", text(tag, R.id.edit_instruments_title));
		assertFalse(view(tag, R.id.edit_tuning_next).isEnabled());
		assertTrue(view(tag, R.id.edit_tuning_prev).isEnabled());

		click(tag, R.id.edit_tuning_plus);
		assertEquals("Add a new instrument after Bass?",
				((TextView) dialog("tag").getDialog().findViewById(android.R.id.message)).getText().toString());
		// Accepting adds a module after the current one: 1008 becomes 3, 1009 becomes 2 and the
		// title ends with "[3/3]".
		confirm();
		assertEquals(3, engine.GetInteger(1008));
		assertEquals(2, engine.GetInteger(1009));
		assertTrue(text(tag, R.id.edit_instruments_title).endsWith("[3/3]"));

		click(tag, R.id.edit_tuning_minus);
		confirm();
		assertEquals(2, engine.GetInteger(1008));
		assertEquals(1, engine.GetInteger(1009));
		click(tag, R.id.edit_tuning_prev);
		assertEquals(0, engine.GetInteger(1009));
		// Removing a module and moving back write nothing more, because nothing was edited after
		// the clef.
		assertEquals(1, recorder.sent.stream().filter(m -> m.equals("4226:0")).count());

		click(tag, R.id.edit_tuning_minus);
		confirm();
		assertEquals(1, engine.GetInteger(1008));
		// With a single module left, minus and next are off, and cancel sends no further "4226:0".
		assertFalse(view(tag, R.id.edit_tuning_minus).isEnabled());
		assertFalse(view(tag, R.id.edit_tuning_next).isEnabled());
		click(tag, R.id.edit_tuning_cancel);
		assertNull(dialog(tag));
		assertEquals(1, recorder.sent.stream().filter(m -> m.equals("4226:0")).count());
	}

	// job 17: a five-string banjo keeps its module flag through a custom tuning
	@Test
	public void customBanjoTuningKeepsItsModuleFlag() throws Exception
	{
		start();
		// Five strings with 2018 at 4 and 2017 at 1 open on preset 33 with the fifth-string capo
		// shown as "6".
		setStrings(34, 37, 41, 46, 30);
		engine.SetInteger(2018, 4);
		engine.SetInteger(2017, 1);
		touchScore(130);
		String tag = "Edit Tuning";
		assertEquals(33, ((Spinner) view(tag, R.id.edit_tuning_spinner)).getSelectedItemPosition());
		assertEquals(View.VISIBLE, view(tag, R.id.edit_tuning_capo5_seekbar).getVisibility());
		assertEquals("6", text(tag, R.id.edit_tuning_capo5_value));

		SeekBar capo5 = (SeekBar) view(tag, R.id.edit_tuning_capo5_seekbar);
		capo5.setProgress(2);
		((SeekBar.OnSeekBarChangeListener) dialog(tag)).onStopTrackingTouch(capo5);
		// Progress 2 shows "7", so the fifth-string capo label is progress plus 5.
		assertEquals("7", text(tag, R.id.edit_tuning_capo5_value));
		((TuningUpDown) view(tag, R.id.edit_tuning_5)).getDownButton().performClick();
		ShadowLooper.idleMainLooper();
		click(tag, R.id.edit_tuning_ok);

		// Stepping the fifth row down turns 2004 from 30 into 31; 2018 stays 4 and 2017 becomes 2.
		assertEquals(4, engine.GetInteger(2018));
		assertEquals(2, engine.GetInteger(2017));
		assertEquals(31, engine.GetInteger(2004));
	}

	private void drag(int flags) throws InterruptedException
	{
		// The fragment reads these flags: flag 4 halves the wait, and 0x1000 hides cut, copy and
		// paste.
		engine.SetInteger(493, flags);
		recorder.answers.put(995, 2);
		// True here because the view keeps the gesture as a drag instead of opening a dialog.
		assertTrue(touch(MotionEvent.ACTION_DOWN, 100, 300));
		touch(MotionEvent.ACTION_MOVE, 200, 320);
		// the fragment reads the wall clock: the menu waits for a second of stillness (half with flag 4)
		Thread.sleep((flags & 4) != 0 ? 600 : 1100);
		// Lifting the finger after the wait opens "Edit Quick Access"; the real sleep makes each
		// drag take wall time.
		touch(MotionEvent.ACTION_UP, 200, 320);
	}

	// job 19
	@Test
	public void quickAccessAfterASelectionDrag() throws Exception
	{
		start();
		String tag = "Edit Quick Access";
		recorder.answers.put(995, 2);
		touch(MotionEvent.ACTION_DOWN, 100, 300);
		touch(MotionEvent.ACTION_MOVE, 200, 320);
		touch(MotionEvent.ACTION_UP, 200, 320);
		assertNull(dialog(tag));
		// Without a wait no dialog opens, and the release point goes out packed as y * 65536 + x =
		// 20971720.
		assertTrue(recorder.sent.contains("996:" + (320 * 65536 + 200)));

		drag(4);
		assertEquals(View.VISIBLE, view(tag, R.id.edit_quick_paste).getVisibility());
		click(tag, R.id.edit_quick_selectall);
		// Select all sends "4416:0" and hides its own button while the dialog stays open.
		assertTrue(recorder.sent.contains("4416:0"));
		assertEquals(View.GONE, view(tag, R.id.edit_quick_selectall).getVisibility());
		click(tag, R.id.edit_quick_cut);
		assertTrue(recorder.sent.contains("4398:0"));
		// Cut sends "4398:0" and closes the dialog.
		assertNull(dialog(tag));

		drag(4);
		click(tag, R.id.edit_quick_paste);
		assertTrue(recorder.sent.contains("4399:0"));

		drag(0x1000);
		assertEquals(View.GONE, view(tag, R.id.edit_quick_cut).getVisibility());
		assertEquals(View.GONE, view(tag, R.id.edit_quick_copy).getVisibility());
		assertEquals(View.GONE, view(tag, R.id.edit_quick_paste).getVisibility());
		// Under flag 0x1000 the measures button replaces the quick access dialog with "Edit
		// Measures".
		click(tag, R.id.edit_quick_measures);
		assertNull(dialog(tag));
		assertNotNull(dialog("Edit Measures"));

		dialog("Edit Measures").dismiss();
		// The measures dialog is closed first, so the next drag starts with no dialog open.
		ShadowLooper.idleMainLooper();
		drag(4);
		click(tag, R.id.edit_quick_copy);
		// Copy sends "4397:0".
		assertTrue(recorder.sent.contains("4397:0"));
	}
}
