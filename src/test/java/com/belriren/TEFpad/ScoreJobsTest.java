package com.belriren.TEFpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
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

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.belriren.custom.CompatibilityUtil;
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
	/** Hands every message on to the engine and keeps a note of it, as "id:param". */
	static class RecordingEngine extends CBelriRenView
	{
		final List<String> sent = new ArrayList<String>();

		RecordingEngine(Context context)
		{
			super(context);
		}

		@Override
		public int SendMessage(int id, int param)
		{
			sent.add(id + ":" + param);
			return super.SendMessage(id, param);
		}
	}

	private Activity activity;
	private CBelriRenView engine;
	private RecordingEngine recorder;

	/** Starts the app and puts a recorder between the main fragment and the engine. */
	private void start() throws Exception
	{
		CompatibilityUtil.bHasKeyboard = false;
		activity = Start.main().get();
		engine = Start.engine(activity);
		recorder = new RecordingEngine(activity);
		Field field = TEFpadFragment.class.getDeclaredField("mGLView");
		field.setAccessible(true);
		field.set(Start.fragment(activity), recorder);
	}

	private boolean touch(int action, float x, float y)
	{
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		boolean handled = engine.dispatchTouchEvent(event);
		event.recycle();
		ShadowLooper.idleMainLooper();
		return handled;
	}

	/** A touch on the score the engine answers with hit; the view gives up the touch when a dialog opens. */
	private void touchScore(int hit)
	{
		engine.SetInteger(995, hit);
		assertFalse(touch(MotionEvent.ACTION_DOWN, 100, 300));
	}

	private DialogFragment dialog(String tag)
	{
		return (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
	}

	private View view(String tag, int id)
	{
		return dialog(tag).getView().findViewById(id);
	}

	private void click(String tag, int id)
	{
		view(tag, id).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Selects the field's text and types over it, key by key. */
	private void type(EditText field, String text)
	{
		field.requestFocus();
		field.selectAll();
		for (char c : text.toCharArray())
		{
			int code = KeyEvent.KEYCODE_0 + c - '0';
			field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
			field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		}
		ShadowLooper.idleMainLooper();
	}

	private void done(EditText field)
	{
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		ShadowLooper.idleMainLooper();
	}

	private String alertMessage()
	{
		DialogFragment alert = dialog("RangeAlert");
		assertNotNull(alert);
		String message = ((TextView) alert.getDialog().findViewById(android.R.id.message)).getText().toString();
		alert.dismiss();
		ShadowLooper.idleMainLooper();
		return message;
	}

	private void setStrings(int... notes)
	{
		for (int i = 0; i < 12; i++)
			engine.SetInteger(2000 + i, i < notes.length ? notes[i] : 0);
	}

	// job 18
	@Test
	public void scoreDialogWritesTheScoreAndApplies() throws Exception
	{
		start();
		engine.SetInteger(501, 6 * 256 + 8);
		engine.SetInteger(503, 9);
		engine.SetInteger(1004, 100);
		engine.SetInteger(2030, 3 + 7 * 65536);
		touchScore(501);

		String tag = "Edit Score";
		assertEquals("6", ((Spinner) view(tag, R.id.edit_score_count)).getSelectedItem());
		assertEquals("8", ((Spinner) view(tag, R.id.edit_score_type)).getSelectedItem());
		assertEquals("D", ((Spinner) view(tag, R.id.edit_score_keysig)).getSelectedItem());
		CheckBox apply = (CheckBox) view(tag, R.id.edit_score_apply_onoff);
		assertTrue(apply.isChecked());
		assertEquals("Apply to measures 3-7", apply.getText().toString());
		assertEquals("Tempo: 100", ((TextView) view(tag, R.id.edit_score_tempo_label)).getText().toString());

		((Spinner) view(tag, R.id.edit_score_count)).setSelection(2);
		((Spinner) view(tag, R.id.edit_score_type)).setSelection(2);
		((Spinner) view(tag, R.id.edit_score_keysig)).setSelection(8);
		click(tag, R.id.edit_score_semitone_plus);
		click(tag, R.id.edit_score_semitone_plus);
		click(tag, R.id.edit_score_reorganize_onoff);
		click(tag, R.id.edit_score_optimize_onoff);
		click(tag, R.id.edit_score_syncopation_onoff);
		click(tag, R.id.edit_score_apply_onoff);
		assertEquals("Apply to all measures (1-26)", apply.getText().toString());
		click(tag, R.id.edit_score_apply_onoff);
		click(tag, R.id.edit_score_tempo_plus);
		assertEquals("Tempo: 101", ((TextView) view(tag, R.id.edit_score_tempo_label)).getText().toString());
		SeekBar tempo = (SeekBar) view(tag, R.id.edit_score_tempo_seekbar);
		assertEquals(81, tempo.getProgress());
		tempo.setProgress(110);
		((SeekBar.OnSeekBarChangeListener) dialog(tag)).onStopTrackingTouch(tempo);
		assertEquals("Tempo: 130", ((TextView) view(tag, R.id.edit_score_tempo_label)).getText().toString());
		click(tag, R.id.edit_score_ok);

		assertNull(dialog(tag));
		assertEquals(3 * 256 + 4 + 65536 + 131072 + 262144, engine.GetInteger(501));
		assertEquals(8, engine.GetInteger(503));
		assertEquals(2, engine.GetInteger(716));
		assertEquals(2, engine.GetInteger(2031));
		assertEquals(130, engine.GetInteger(1004));
		assertTrue(recorder.sent.contains("4228:0"));
	}

	// job 16
	@Test
	public void measuresDialogFromTheScoreDialog() throws Exception
	{
		start();
		engine.SetInteger(501, 4 * 256 + 4);
		engine.SetInteger(2030, 3 + 5 * 65536);
		touchScore(501);
		click("Edit Score", R.id.edit_score_measures);
		assertNull(dialog("Edit Score"));
		assertFalse(recorder.sent.contains("4228:0"));

		String tag = "Edit Measures";
		assertEquals("Measures  [ 26 ]", ((TextView) view(tag, R.id.edit_measures_title)).getText().toString());
		EditText go = (EditText) view(tag, R.id.edit_measures_goto_value);
		EditText from = (EditText) view(tag, R.id.edit_measures_from_value);
		EditText to = (EditText) view(tag, R.id.edit_measures_to_value);
		EditText dest = (EditText) view(tag, R.id.edit_measures_dest_value);
		assertEquals("3", go.getText().toString());
		assertEquals("3", from.getText().toString());
		assertEquals("5", to.getText().toString());
		assertEquals("6", dest.getText().toString());

		type(go, "12");
		assertEquals("12", go.getText().toString());
		done(go);
		assertEquals(11, engine.GetInteger(1000));
		assertEquals(11, engine.GetInteger(993));
		click(tag, R.id.edit_measures_goto_plus);
		assertEquals("13", go.getText().toString());
		assertEquals(12, engine.GetInteger(1000));

		click(tag, R.id.edit_measures_from_plus);
		assertEquals("4499:" + (4 + 5 * 65536), recorder.sent.get(recorder.sent.size() - 1));
		type(to, "8");
		done(to);
		assertEquals("4499:" + (4 + 8 * 65536), recorder.sent.get(recorder.sent.size() - 1));
		type(dest, "20");
		done(dest);
		assertEquals(19, engine.GetInteger(1000));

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
		Start.fragment(activity).doMeasuresPopup();
		ShadowLooper.idleMainLooper();
		String tag = "Edit Measures";
		EditText go = (EditText) view(tag, R.id.edit_measures_goto_value);
		EditText to = (EditText) view(tag, R.id.edit_measures_to_value);

		type(go, "30");
		assertEquals("The value must be between 1 and 26.", alertMessage());
		assertEquals("3", go.getText().toString());

		type(to, "2");
		done(to);
		assertEquals("Please enter a number from 3 to 1024.", alertMessage());
		assertEquals("3", to.getText().toString());
		assertEquals("4499:" + (3 + 3 * 65536), recorder.sent.get(recorder.sent.size() - 1));

		// delete stays off while the range reaches past the last measure
		click(tag, R.id.edit_measures_from_plus);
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
		engine.SetInteger(2033, 0x10);
		Start.fragment(activity).doMeasuresPopup();
		ShadowLooper.idleMainLooper();
		click("Edit Measures", R.id.edit_measures_pickup);
		dialog("Edit Measures").getDialog().cancel();
		ShadowLooper.idleMainLooper();
		assertNull(dialog("Edit Measures"));
		assertEquals(0x18, engine.GetInteger(2033));
		for (String message : recorder.sent)
			assertFalse(message, message.startsWith("450"));
	}
}
