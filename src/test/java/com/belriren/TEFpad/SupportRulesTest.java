/*
 * Exercises three support classes outside any screen: SaveState's round trip through preferences,
 * CheckableImageButton's change notifications in its check and radio personalities, and
 * LimitedEditText refusing line breaks beyond its line limit.
 */
package com.belriren.TEFpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.belriren.core.util.SaveState;
import org.belriren.custom.CheckableImageButton;
import org.belriren.custom.LimitedEditText;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SupportRulesTest
{
	@Test
	public void saveStateKeepsRecentFilesAndOptions()
	{
		Context context = RuntimeEnvironment.getApplication();
		SaveState state = new SaveState();
		// Four paths go in, then path 1 again; it moves to the front instead of appearing twice,
		// so the restored order is 1, 3, 2, 0.
		for (int i = 0; i < 4; i++)
			state.setTefPath("/songs/" + i + ".tef");
		state.setTefPath("/songs/1.tef");
		state.options.speed = 55;
		state.options.backgroundColor = 0xFF112233;
		state.options.foregroundColor = 0xFF445566;
		state.options.tablaNoteOnOff = true;
		state.options.marginRight = 17;
		state.savePreferences(context);

		SaveState restored = new SaveState();
		// A fresh SaveState reads only from the stored preferences, so the asserts show what
		// savePreferences persisted.
		restored.restorePreferences(context);
		assertEquals(Arrays.asList("/songs/1.tef", "/songs/3.tef", "/songs/2.tef", "/songs/0.tef"), restored.recentFiles);
		assertEquals("/songs/1.tef", restored.tefPath);
		assertEquals(55, restored.options.speed);
		assertEquals(0xFF112233, restored.options.backgroundColor);
		assertEquals(0xFF445566, restored.options.foregroundColor);
		assertTrue(restored.options.tablaNoteOnOff);
		assertEquals(17, restored.options.marginRight);
	}

	@Test
	public void checkableImageButtonNotifiesOncePerChange()
	{
		Context context = RuntimeEnvironment.getApplication();
		final List<Boolean> heard = new ArrayList<Boolean>();
		CheckableImageButton check = new CheckableImageButton(context, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.personality, "check").build());
		check.setOnImageCheckedChangeListener((button, checked) -> heard.add(checked));
		check.setChecked(true);
		// Setting the same state again adds nothing to heard, since nothing changed.
		check.setChecked(true);
		assertEquals(Arrays.asList(true), heard);
		// Clicking a checked check button unchecks it and notifies false, the second entry
		// expected below.
		check.performClick();
		assertFalse(check.isChecked());

		CheckableImageButton radio = new CheckableImageButton(context, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.personality, "radio").build());
		radio.setOnImageCheckedChangeListener((button, checked) -> heard.add(checked));
		radio.performClick();
		// A second click on a radio button leaves it checked and notifies nothing, so only one
		// more true is heard.
		radio.performClick();
		assertTrue(radio.isChecked());
		assertEquals(Arrays.asList(true, false, true), heard);
	}

	@Test
	public void limitedEditTextRefusesALinePastItsLimit()
	{
		EditText text = new LimitedEditText(RuntimeEnvironment.getApplication());
		text.setMaxLines(2);
		// With two lines allowed, the second newline is dropped and three joins the second line.
		text.setText("one\ntwo\nthree");
		assertEquals("one\ntwothree", text.getText().toString());
		// A newline at the start would make a third line, so the text stays the same.
		text.getText().insert(0, "\n");
		assertEquals("one\ntwothree", text.getText().toString());
		// Swapping the single newline at index 3 for another newline keeps the same text and still
		// two lines.
		text.getText().replace(3, 4, "\n");
		assertEquals("one\ntwothree", text.getText().toString());
	}
}
