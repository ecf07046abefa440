/*
 * Robolectric tests for playback, the track and options dialogs, hardware keys and score gestures,
 * each driven by menu items, broadcasts, key events and touch events on an activity from
 * Start.main(). The playback tests install a media provider under which every source lasts 10 s,
 * and keep each ShadowMediaPlayer that is created, so the newest player reflects the current play.
 * Advancing the main looper's clock moves playback on. Helpers read the options menu's items and
 * icons and the action bar subtitle; the other tests check results by reading engine integers back
 * after each change.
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
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.belriren.core.util.FileUtils;
import org.belriren.custom.CheckableImageButton;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayJobsTest
{
	/**
	 * The host's side of playback: every data source plays for 10 s; the players made are kept.
	 */
	private static List<ShadowMediaPlayer> tenSecondMedia()
	{
		// The create listener adds to this list, so it grows with every player made afterwards,
		// including those made when playback restarts.
		final List<ShadowMediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
		// Both settings are static on ShadowMediaPlayer, so they hold for each player this test
		// makes.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		return players;
	}

	private static void menu(Activity activity, int id)
	{
		MenuItem item = shadowOf(activity).getOptionsMenu().findItem(id);
		// Taking the item from the activity's real options menu makes a missing item fail the test
		// instead of being skipped.
		assertNotNull(item);
		// onMenuItemSelected with the options-panel feature is the call that a menu tap reaches.
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
		ShadowLooper.idleMainLooper();
	}

	private static int icon(Activity activity, int id)
	{
		// Gives the resource the item's icon was loaded from, so icon changes are compared as
		// drawable ids.
		return shadowOf(shadowOf(activity).getOptionsMenu().findItem(id).getIcon()).getCreatedFromResId();
	}

	private static String subtitle(Activity activity)
	{
		return ((TextView) activity.getActionBar().getCustomView().findViewById(R.id.subTitle_ab)).getText().toString();
	}

	/** The seek bar follows the player from a thread of its own, so its updates are awaited. */
	private static void awaitSubtitle(Activity activity, String text) throws InterruptedException
	{
		// Polls up to 50 times, 100 ms apart, so five seconds at most, idling the looper each time
		// so posted updates land; on failure the assert message shows the last subtitle.
		for (int i = 0; i < 50 && !subtitle(activity).contains(text); i++)
		{
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(subtitle(activity), subtitle(activity).contains(text));
	}

	private static void keyUp(Activity activity, int code, int meta)
	{
		// The arguments are down time, event time, action, code, repeat, meta state, device id and
		// scan code; only the code and meta state vary.
		activity.onKeyUp(code, new KeyEvent(0, 0, KeyEvent.ACTION_UP, code, 0, meta, 1, 0));
		ShadowLooper.idleMainLooper();
	}

	private static DialogFragment dialog(Activity activity, String tag)
	{
		DialogFragment fragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
		// Unlike the keyboard tests' lookup, this fails at once when no fragment has the tag.
		assertNotNull(tag, fragment);
		return fragment;
	}

	@Test
	public void playShowsTheDemoAlertPlaysTheEnginesMidiAndStops() throws Exception
	{
		List<ShadowMediaPlayer> players = tenSecondMedia();
		Activity activity = Start.main().get();

		// The first play shows the demo alert, and the MIDI is written as file.mid in the cache
		// directory for the player.
		menu(activity, R.id.play);
		AlertDialog demo = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.tefpad_demo), shadowOf(demo).getTitle());
		assertTrue(new File(FileUtils.myGetCacheDir(activity), "file.mid").exists());
		ShadowMediaPlayer player = players.get(players.size() - 1);
		assertEquals(State.STARTED, player.getState());
		assertNotNull(shadowOf(activity).getOptionsMenu().findItem(R.id.repeat));
		assertEquals(R.drawable.stop32, icon(activity, R.id.play));
		// The subtitle starts at 00:00 and shows the 00:10 length that the 10 s media gives.
		assertTrue(subtitle(activity), subtitle(activity).matches(" *00:00-00:10 - 100% - M: *1"));

		// Moving the looper's clock 3 s on advances the player; the subtitle is updated from
		// another thread, so it is awaited.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		awaitSubtitle(activity, "00:03-00:10");

		View pause = activity.findViewById(R.id.pauseButton);
		// A tap on the score shows the pause button.
		touch(Start.engine(activity), MotionEvent.ACTION_DOWN, 160, 200);
		touch(Start.engine(activity), MotionEvent.ACTION_UP, 160, 200);
		assertEquals(View.VISIBLE, pause.getVisibility());
		pause.performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(State.PAUSED, player.getState());
		assertEquals(R.drawable.resume, icon(activity, R.id.play));

		// While paused, the play item resumes the same player rather than making a new one.
		menu(activity, R.id.play);
		assertEquals(State.STARTED, player.getState());

		// Space stops playback: the player is released to END, the play icon returns and the tempo
		// percentage leaves the subtitle.
		keyUp(activity, KeyEvent.KEYCODE_SPACE, 0);
		assertEquals(State.END, player.getState());
		assertNotNull(shadowOf(activity).getOptionsMenu().findItem(R.id.open));
		assertEquals(R.drawable.play32, icon(activity, R.id.play));
		assertFalse(subtitle(activity).contains("%"));

		keyUp(activity, KeyEvent.KEYCODE_SPACE, 0);
		// A second space makes a new player, so the newest one in the list is checked.
		assertEquals(State.STARTED, players.get(players.size() - 1).getState());
	}

	@Test
	public void repeatRestartsAtTheEndAndToBeginSeeksToZero()
	{
		List<ShadowMediaPlayer> players = tenSecondMedia();
		Activity activity = Start.main().get();
		menu(activity, R.id.play);
		ShadowMediaPlayer player = players.get(players.size() - 1);

		menu(activity, R.id.repeat);
		assertEquals(R.drawable.repeaton, icon(activity, R.id.repeat));
		// With repeat on, running 11 s past the 10 s end leaves the player started.
		ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
		assertEquals(State.STARTED, player.getState());
		assertNotNull(shadowOf(activity).getOptionsMenu().findItem(R.id.repeat));

		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		// At least 3 s have passed since the restart, so the position is at least 3000 ms.
		assertTrue(player.getCurrentPositionRaw() >= 3000);
		menu(activity, R.id.tobegin);
		// To begin seeks to 0 and keeps playing.
		assertEquals(0, player.getCurrentPositionRaw());
		assertEquals(State.STARTED, player.getState());

		menu(activity, R.id.repeat);
		assertEquals(R.drawable.repeatoff, icon(activity, R.id.repeat));
		// With repeat off, reaching the end releases the player and the menu shows open again.
		ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
		assertEquals(State.END, player.getState());
		assertNotNull(shadowOf(activity).getOptionsMenu().findItem(R.id.open));
	}

	@Test
	public void headsetUnplugAndAPassingFocusLossOnlyPause()
	{
		List<ShadowMediaPlayer> players = tenSecondMedia();
		Activity activity = Start.main().get();
		menu(activity, R.id.play);
		ShadowMediaPlayer player = players.get(players.size() - 1);

		// An audio-becoming-noisy broadcast, as sent when a headset is unplugged, pauses the
		// player and shows the pause toast.
		activity.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
		ShadowLooper.idleMainLooper();
		assertEquals(State.PAUSED, player.getState());
		assertEquals(activity.getString(R.string.pause_string), ShadowToast.getTextOfLatestToast());

		// A second broadcast while paused leaves the player paused and does not resume it.
		activity.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
		ShadowLooper.idleMainLooper();
		assertEquals(State.PAUSED, player.getState());

		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// A transient focus loss pauses the player without stopping it.
		shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		assertEquals(State.PAUSED, player.getState());
	}

	@Test
	public void aTrackChangeWhilePausedPlaysOnFromThePause()
	{
		List<ShadowMediaPlayer> players = tenSecondMedia();
		Activity activity = Start.main().get();
		menu(activity, R.id.play);
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		activity.findViewById(R.id.pauseButton).performClick();
		ShadowLooper.idleMainLooper();

		menu(activity, R.id.tracks);
		ListView list = (ListView) dialog(activity, "instruments").getDialog().findViewById(R.id.track_listview);
		// Muting a track while paused rebuilds playback: the first player ends and a new one
		// starts from the paused 3000 ms.
		list.getChildAt(0).findViewById(R.id.track_mute).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(State.END, players.get(0).getState());
		ShadowMediaPlayer player = players.get(players.size() - 1);
		assertEquals(State.STARTED, player.getState());
		assertEquals(3000, player.getCurrentPositionRaw());
		assertEquals(R.drawable.stop32, icon(activity, R.id.play));

		// a call holds the audio focus: the next change cannot play on
		shadowOf((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
		list.getChildAt(0).findViewById(R.id.track_mute).performClick();
		ShadowLooper.idleMainLooper();
		// The change still ends the player that was playing.
		assertEquals(State.END, player.getState());
	}

	@Test
	public void tracksShowTheEnginesModulesAndSendEachChange()
	{
		Activity activity = Start.main().get();
		CBelriRenView engine = Start.engine(activity);
		// The second track's volume and instrument are read from 1027 and 1075, as the bass row
		// below shows.
		engine.SetInteger(1008, 2);
		engine.SetTEString(1010, "Guitar");
		engine.SetTEString(1011, "Bass");
		engine.SetInteger(1027, 80);
		engine.SetInteger(1075, 33);

		menu(activity, R.id.tracks);
		Dialog tracks = dialog(activity, "instruments").getDialog();
		ListView list = (ListView) tracks.findViewById(R.id.track_listview);
		assertEquals(2, list.getChildCount());
		View bass = list.getChildAt(1);
		assertEquals("Bass", ((TextView) bass.findViewById(R.id.track_name)).getText().toString());
		String[] midi = activity.getResources().getStringArray(R.array.GMIDI_array);
		assertEquals(midi[33], ((TextView) bass.findViewById(R.id.track_instrument)).getText().toString());
		assertEquals("80", ((TextView) bass.findViewById(R.id.track_volume_value)).getText().toString());

		SeekBar volume = (SeekBar) bass.findViewById(R.id.track_volume);
		volume.setProgress(50);
		// The engine is written on stop-tracking, which is called by hand here, as a finger
		// release would call it.
		shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
		assertEquals(50, engine.GetInteger(1027));

		bass.findViewById(R.id.track_mute).performClick();
		// Each mute click toggles bit 0 of 1043, on and then off.
		assertEquals(1, engine.GetInteger(1043) & 1);
		bass.findViewById(R.id.track_mute).performClick();
		assertEquals(0, engine.GetInteger(1043) & 1);

		bass.findViewById(R.id.track_midi).performClick();
		ShadowLooper.idleMainLooper();
		ListView instruments = (ListView) dialog(activity, activity.getString(R.string.midi_title)).getDialog().findViewById(R.id.tuning_listview);
		assertEquals(midi.length, instruments.getCount());
		// Position 34 picks midi[34]; the track row shows the new name as soon as the looper is
		// idled.
		instruments.performItemClick(null, 34, 34);
		ShadowLooper.idleMainLooper();
		assertEquals(34, engine.GetInteger(1075));
		assertEquals(midi[34], ((TextView) list.getChildAt(1).findViewById(R.id.track_instrument)).getText().toString());

		tracks.findViewById(R.id.transpose_minus_imgv).performClick();
		// Transpose minus from 0 gives -1 in both 702 and the label.
		assertEquals(-1, engine.GetInteger(702));
		assertEquals("-1", ((TextView) tracks.findViewById(R.id.transpose_textView)).getText().toString());

		list.performItemClick(bass, 1, 1);
		// Clicking a row writes its index, 1, to 1009.
		assertEquals(1, engine.GetInteger(1009));
	}

	@Test
	public void optionsShowTheEnginesValuesAndSendEachChange()
	{
		Activity activity = Start.main().get();
		CBelriRenView engine = Start.engine(activity);
		engine.SetInteger(1001, 2);
		engine.SetInteger(440, 120);

		menu(activity, R.id.settings);
		Dialog options = dialog(activity, "options").getDialog();
		// 1001 at 2 checks measuresButton3, so measuresButton4 writes 3.
		assertTrue(((CheckableImageButton) options.findViewById(R.id.measuresButton3)).isChecked());
		assertEquals("120%", ((TextView) options.findViewById(R.id.options_tempo_value)).getText().toString());

		options.findViewById(R.id.screenmode_rows).performClick();
		options.findViewById(R.id.measuresButton4).performClick();
		options.findViewById(R.id.notationButton1).performClick();
		options.findViewById(R.id.stemsButton2).performClick();
		assertEquals(2, engine.GetInteger(200));
		assertEquals(3, engine.GetInteger(1001));
		assertEquals(0, engine.GetInteger(1003));
		assertEquals(1, engine.GetInteger(1002));
		assertFalse(((CheckableImageButton) options.findViewById(R.id.measuresButton3)).isChecked());

		SeekBar tempo = (SeekBar) options.findViewById(R.id.options_seekbar_tempo);
		tempo.setProgress(12);
		shadowOf(tempo).getOnSeekBarChangeListener().onStopTrackingTouch(tempo);
		// Progress 12 reaches the engine as 140.
		assertEquals(140, engine.GetInteger(440));
		SeekBar metronome = (SeekBar) options.findViewById(R.id.options_seekbar_metronome);
		metronome.setProgress(40);
		shadowOf(metronome).getOnSeekBarChangeListener().onStopTrackingTouch(metronome);
		assertEquals(40, engine.GetInteger(1005));
		options.findViewById(R.id.options_countdown_onoff).performClick();
		assertEquals(1, engine.GetInteger(1006));
		options.findViewById(R.id.language_radio_german).performClick();
		assertEquals(2, engine.GetInteger(1097));
		options.findViewById(R.id.options_showprogress_onoff).performClick();
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.main_progress).getVisibility());

		options.findViewById(R.id.foreground_btn).performClick();
		ShadowLooper.idleMainLooper();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		View hue = picker.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewHue);
		View square = picker.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewSatBri);
		// Touching the middle of the hue strip and the top-right corner of the saturation and
		// brightness square gives a bright colour; the check only needs it not black and with a
		// blue byte above 0xf0.
		touch(hue, MotionEvent.ACTION_DOWN, 1, hue.getHeight() / 2);
		touch(hue, MotionEvent.ACTION_UP, 1, hue.getHeight() / 2);
		touch(square, MotionEvent.ACTION_DOWN, square.getWidth() - 1, 1);
		touch(square, MotionEvent.ACTION_UP, square.getWidth() - 1, 1);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		int colour = engine.GetInteger(1103);
		assertTrue(Integer.toHexString(colour), colour != android.graphics.Color.BLACK && (colour & 0xff) > 0xf0);
		assertEquals(colour, ((TextView) options.findViewById(R.id.preview_btn)).getCurrentTextColor());
		// Only the foreground is changed, so the background at 1102 stays white.
		assertEquals(android.graphics.Color.WHITE, engine.GetInteger(1102));

		options.findViewById(R.id.default_button).performClick();
		ShadowLooper.idleMainLooper();
		AlertDialog ask = (AlertDialog) dialog(activity, "tag").getDialog();
		// Declining the default prompt keeps 1390 at 0 and leaves the options dialog open.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(0, engine.GetInteger(1390));
		assertNotNull(activity.getFragmentManager().findFragmentByTag("options"));

		engine.SetInteger(1380, 5);
		options.findViewById(R.id.default_button).performClick();
		ShadowLooper.idleMainLooper();
		((AlertDialog) dialog(activity, "tag").getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Confirming resets the settings: 1390 becomes 100, 1380 goes from 5 to 0 and the options
		// dialog closes.
		assertEquals(100, engine.GetInteger(1390));
		assertEquals(0, engine.GetInteger(1380));
		assertNull(activity.getFragmentManager().findFragmentByTag("options"));
	}

	@Test
	public void hardwareKeysReachTheEngineThroughInjectCharacter() throws Exception
	{
		Activity activity = Start.main().get();
		TEFpadFragment fragment = Start.fragment(activity);

		keyUp(activity, KeyEvent.KEYCODE_I, KeyEvent.META_CTRL_ON);
		assertNotNull(dialog(activity, "Edit Information"));
		keyUp(activity, KeyEvent.KEYCODE_N, KeyEvent.META_CTRL_ON);
		assertNotNull(dialog(activity, "New File"));

		Start.Recorder messages = Start.record(activity);
		// Each row is key code, meta state, expected code and expected value; the value folds the
		// meta keys as shift 1, ctrl 2 and alt 4, so all three together give 7.
		int[][] arrows = {
			{ KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.META_SHIFT_ON, 4096 + 1, 1 },
			{ KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.META_CTRL_ON, 4096 + 2, 2 },
			{ KeyEvent.KEYCODE_DPAD_UP, KeyEvent.META_ALT_ON, 4096 + 3, 4 },
			{ KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.META_SHIFT_ON | KeyEvent.META_CTRL_ON | KeyEvent.META_ALT_ON, 4096 + 4, 7 },
			{ KeyEvent.KEYCODE_DPAD_RIGHT, 0, 4096 + 2, 0 } };
		for (int[] arrow : arrows)
		{
			// onKeyDown must report the key as handled, and the last message must match.
			assertTrue(activity.onKeyDown(arrow[0], new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, arrow[0], 0, arrow[1], 1, 0)));
			assertEquals(arrow[2] + ":" + arrow[3], messages.sent.get(messages.sent.size() - 1));
		}
		keyUp(activity, KeyEvent.KEYCODE_A, 0);
		// Only the code part of the 'a' message is checked.
		assertTrue(messages.sent.get(messages.sent.size() - 1).startsWith((4096 + 'a') + ":"));

		messages.SetInteger(999, 26);
		messages.SetInteger(1000, 5);
		// With 999 set to 26 and 1000 to 5 on the recorder, the next arrow moves the progress bar
		// to 1000's value, 5.
		activity.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT, 0, 0, 1, 0));
		assertEquals(5, ((SeekBar) activity.findViewById(R.id.main_progress)).getProgress());
	}

	private static void touch(View view, int action, float x, float y)
	{
		// Uses the real uptime so that separate calls give the gesture detectors consistent times.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	private static void pinch(View view, float fromSpan, float toSpan)
	{
		MotionEvent.PointerProperties[] fingers = new MotionEvent.PointerProperties[2];
		for (int i = 0; i < 2; i++)
		{
			fingers[i] = new MotionEvent.PointerProperties();
			fingers[i].id = i;
			fingers[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
		}
		long start = SystemClock.uptimeMillis();
		// The order is down, pointer 1 down, four moves, pointer 1 up, then up.
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), MotionEvent.ACTION_UP };
		for (int step = 0; step < actions.length; step++)
		{
			// The span holds fromSpan for steps 0 and 1, grows a quarter per move and holds toSpan
			// for the last two steps: from 100 to 300, steps 2 to 5 give 150, 200, 250 and 300.
			float span = fromSpan + (toSpan - fromSpan) * Math.max(0, Math.min(step - 1, 4)) / 4;
			MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[2];
			for (int i = 0; i < 2; i++)
			{
				at[i] = new MotionEvent.PointerCoords();
				// The fingers sit either side of x = 160, span apart, so 110 and 210 for a span of
				// 100.
				at[i].x = 160 + (i == 0 ? -span : span) / 2;
				at[i].y = 200;
				at[i].pressure = 1;
				at[i].size = 1;
			}
			// The first down and the last up carry one pointer; every other event carries two.
			int count = (step == 0 || step == actions.length - 1) ? 1 : 2;
			// Each event comes 20 ms after the one before, and all share the same down time.
			view.dispatchTouchEvent(MotionEvent.obtain(start, start + 20 * step, actions[step], count, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
		}
	}

	@Test
	public void swipeMovesByMeasuresAndPinchScalesTheScore()
	{
		Activity activity = Start.main().get();
		CBelriRenView engine = Start.engine(activity);
		SeekBar progress = (SeekBar) activity.findViewById(R.id.main_progress);

		touch(engine, MotionEvent.ACTION_DOWN, 200, 200);
		touch(engine, MotionEvent.ACTION_MOVE, 150, 205);
		touch(engine, MotionEvent.ACTION_UP, 150, 205);
		// A 50-pixel swipe to the left moves to measure 1, and the progress bar follows.
		assertEquals(1, engine.GetInteger(1000));
		assertEquals(1, progress.getProgress());

		touch(engine, MotionEvent.ACTION_DOWN, 100, 200);
		touch(engine, MotionEvent.ACTION_MOVE, 150, 200);
		touch(engine, MotionEvent.ACTION_MOVE, 200, 200);
		touch(engine, MotionEvent.ACTION_UP, 200, 200);
		// A 100-pixel swipe to the right, made in two moves, goes back to 0.
		assertEquals(0, engine.GetInteger(1000));
		assertEquals(0, progress.getProgress());

		pinch(engine, 100, 300);
		int wider = engine.GetInteger(1390);
		// Pinching out from 100 to 300 raises 1390 above 100 but not past 300.
		assertTrue("" + wider, wider > 100 && wider <= 300);
		for (int i = 0; i < 5; i++)
			pinch(engine, 300, 180);
		// Five pinches in from 300 to 180 bring the scale down to exactly 50, where it stops.
		assertEquals(50, engine.GetInteger(1390));
	}
}
