/*
 * A floating dialog for editing a set of format items held in the static EditFormatModel sInfo.
 * The caller must first call setSettings, which unpacks two packed ints into sInfo, and then show
 * the dialog with a target fragment that implements OnEditFormatChangedListener. onCreateView
 * builds and positions the window and attaches the spinner and button listeners. onStart then
 * calls updateInterface, which reveals only the items whose bit is set in bFlag. Every edit writes
 * into sInfo and clears that item's bit in bNotFlag; on OK, resetFlags drops unedited items from
 * bFlag and compressSettings packs sInfo into two ints for the listener, while Cancel only
 * dismisses.
 */
package org.belriren.edit.fragments;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.belriren.custom.CompatibilityUtil;
import org.belriren.custom.util.Macros;
import org.belriren.edit.R;
import org.belriren.edit.custom.EditFormatModel;

import yuku.ambilwarna.AmbilWarnaDialog;

public class EditFormatFragment extends DialogFragment implements View.OnClickListener, View.OnLongClickListener {
	// format item bits
	private static final int I_YPOS			= 0x01;
	private static final int I_XPOS			= 0x02;
	private static final int I_FONT			= 0x04;
	private static final int I_STABILO		= 0x08;
	private static final int I_NAYL			= 0x10;
	private static final int I_CENTERED		= 0x20;
	/**
	 * This is the highest item bit, and updateInterface's loop stops below 0x80, so an item bit
	 * above this one would never be shown.
	 */
	private static final int I_NOBORDER		= 0x40;

	/**
	 * Static, so it is shared by every instance and outlives a single dialog. setSettings replaces
	 * it, and each item bit is used twice inside it: in bFlag (the item is offered and applied)
	 * and in bNotFlag (the item is still unedited).
	 */
	private static EditFormatModel sInfo;

	// interface for passing information to calling fragment
	public interface OnEditFormatChangedListener {
		/**
		 * Receives formatData[0] and formatData[1] from compressSettings, which hold the same
		 * fields that setSettings reads from its bFlags and wFormat arguments.
		 */
		public void onEditFormatChanged(int bFlags, int wFormat);
	}

    // UI elements
    private TextView mTitle;

	/**
	 * Each row becomes visible in updateInterface only when its item bit is set in sInfo.bFlag.
	 */
	private LinearLayout layout_Ypos;
	private LinearLayout layout_Xpos;
	private LinearLayout layout_Centered;
	private LinearLayout layout_Stabilo;
	private LinearLayout layout_Fonts;
	private LinearLayout layout_Anchors;
	private LinearLayout layout_Borders;

	private TextView mYposValue;
	private TextView mXposValue;

	/**
	 * Both checkboxes read and write the same bit, 0x01 of sInfo.wAlign.
	 */
	private CheckBox mCentered;
	private CheckBox mStabiloOnOff;

	/**
	 * In each spinner, position 0 stands for "unedited" and is ignored by the selection listeners.
	 */
	private Spinner mFont;
	private ArrayAdapter<String> mFontAdapter;
	private Spinner mAnchor;
	private ArrayAdapter<String> mAnchorAdapter;
	private Spinner mBorder;
	private ArrayAdapter<String> mBorderAdapter;

	private Button mStabilo;

    // Cancel, Ok buttons
	private ImageButton mCancelButton;
	private Button mOkButton;

	// the color which will be set
	private int stabiloColor = Color.WHITE;

    // reference to calling fragment
    private OnEditFormatChangedListener listener;
    // true unless the dialog was closed with the ok button
	private boolean bCancel = true;

	// standard fonts
	private final String[] fontList = { new String(" "),
		new String ("TABLATURE: Helvetica-Bold 13"),
        new String("TITLE: Helvetica-Bold 22"),
        new String("SMALL: Helvetica 9"),
        new String("TEXT 1: Helvetica 12"),
        new String("TEXT 2: Times New Roman 12"),
        new String("SUB TITLE: Helvetica-Bold 16"),
        new String("GRAPHICS: Times New Roman 20"),
        new String("DIAGRAM: Helvetica 9"),
        new String("TINY_FONT: Helvetica 9"),
        new String("CUSTOM 1: Helvetica 11"),
        new String("CUSTOM 2: Helvetica 12"),
        new String("CUSTOM 3: Helvetica 13")

	};

	/**
	 * Expects the target fragment to implement the listener interface, so a wrong type fails here
	 * when the dialog is created rather than later at OK.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// check, whether calling fragment implements interface
		try {
			listener = (OnEditFormatChangedListener) getTargetFragment();
		} catch (ClassCastException e) {
			throw new ClassCastException("Calling Fragment must implement OnEditFormatChangedListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without settings from setSettings there is nothing to edit, so the dialog closes before
		// any view is built.
		if (sInfo == null) { setShowsDialog(false); dismiss(); return null; }
		View v = inflater.inflate(R.layout.edit_format_fragment, container, false);

		// do not dim the background of the dialog
		getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

   	    // remove title
   	    getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

   	    // do not close the dialog if clicked outside of it
   	    getDialog().setCanceledOnTouchOutside(false);
	   	// Requesting FEATURE_NO_TITLE here works because DialogFragment sets the dialog's content
	   	// only after onCreateView returns.
	   	getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);

    	// dynamically position dialog window according to orientation
	    int ori = getResources().getConfiguration().orientation;
		// With BOTTOM gravity, y is the distance from the bottom edge; the values are dp scaled by
		// CompatibilityUtil.density.
		WindowManager.LayoutParams wmLayoutParams = getDialog().getWindow().getAttributes();
		wmLayoutParams.gravity = Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;
		if (!CompatibilityUtil.isTablet(getActivity())) {
			// A phone at density 1.5 gets 108 × 1.5 = 162 px; at density 3.0 it gets 118 × 3 = 354
			// px.
			wmLayoutParams.y = (int)(((CompatibilityUtil.density < 2.0) ? 108:118) * CompatibilityUtil.density);
		} else {
			if (ori == Configuration.ORIENTATION_PORTRAIT) {
				wmLayoutParams.y = (int)(144 * CompatibilityUtil.density);
			} else {
				wmLayoutParams.y = (int)(128 * CompatibilityUtil.density);
			}
			// Only tablets get a horizontal shift away from the centre, for example 25 dp at
			// density 2.0 gives 50 px.
			wmLayoutParams.x = (int)(25 * CompatibilityUtil.density);
		}

	   	// The edited attributes take effect only once they are written back to the window.
	   	getDialog().getWindow().setAttributes(wmLayoutParams);

		// initialise linear layouts
        layout_Ypos = (LinearLayout) v.findViewById(R.id.edit_format_yposition);
        layout_Xpos = (LinearLayout) v.findViewById(R.id.edit_format_xposition);
        layout_Centered = (LinearLayout) v.findViewById(R.id.edit_format_centered_layout);
        layout_Stabilo = (LinearLayout) v.findViewById(R.id.edit_format_stabilo_layout);
        layout_Fonts = (LinearLayout) v.findViewById(R.id.edit_format_fonts_layout);
        layout_Anchors = (LinearLayout) v.findViewById(R.id.edit_format_anchors_layout);
		layout_Borders = (LinearLayout) v.findViewById(R.id.edit_format_borders_layout);

	    // initialise buttons
        mCancelButton = (ImageButton) v.findViewById(R.id.edit_format_cancel);
		mCancelButton.setOnClickListener(this);

        mOkButton = (Button) v.findViewById(R.id.edit_format_ok);
		mOkButton.setOnClickListener(this);

		// initialise title
		mTitle = (TextView) v.findViewById(R.id.edit_format_title);
		// This placeholder is replaced by sInfo.title when updateInterface runs in onStart.
		mTitle.setText(R.string.edit_format_title);

		// initialise y direction
		mYposValue = (TextView) v.findViewById (R.id.edit_format_ypos_value);
		// Registers onClick, which tells the minus and plus buttons apart by view id.
		createImageButton(v, 0, R.id.edit_format_ypos_minus);
		createImageButton(v, 1, R.id.edit_format_ypos_plus);
                // Shows the starting offset even before updateInterface decides whether the row is
                // visible.
                setTextAndValue (mYposValue, sInfo.y);

		// initialise x direction
		mXposValue = (TextView) v.findViewById (R.id.edit_format_xpos_value);
		createImageButton(v, 0, R.id.edit_format_xpos_minus);
		createImageButton(v, 1, R.id.edit_format_xpos_plus);
                setTextAndValue (mXposValue, sInfo.x);

		// initialise centered checkbox
		mCentered = (CheckBox) v.findViewById(R.id.edit_format_centered_onoff);
		mCentered.setOnClickListener(this);

		// initialise color of stabilo button
		mStabilo = (Button) v.findViewById(R.id.edit_format_stabilo_color);
		mStabilo.setTextColor(Color.WHITE);
		// Hidden from the start; when visible, it opens the colour picker.
		mStabilo.setVisibility(View.GONE);
		mStabilo.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				LaunchColorPicker();
			}

		});

		// initialise stabilo button
		mStabiloOnOff = (CheckBox) v.findViewById(R.id.edit_format_stabilo_onoff);
		mStabiloOnOff.setOnClickListener(this);

		// initialise fonts
		mFont = (Spinner) v.findViewById(R.id.edit_format_fonts_spinner);
		// The blank first entry of fontList is the "unedited" position 0.
		mFontAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_row_small, R.id.stringlist_tv, fontList);
		mFont.setAdapter(mFontAdapter);

		// map the stored font number to a list position
		int tempValue = sInfo.wFont;
		if (tempValue > 8) {
			tempValue++;
		} else {
			tempValue--;
		}

		// When the font item is offered, updateInterface sets this selection again in onStart
		// using its own mapping.
		mFont.setSelection(tempValue);

		mFont.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener () {

			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				// Position 0 is the placeholder, so a programmatic selection of it does not mark
				// the font as edited.
				if (position == 0) {
					return;
				}

				int temp = position;

				// List position to font number, for example position 4 gives font 3 and position
				// 10 gives font 11.
				if (temp > 8) {
					temp++;
				} else {
					temp--;
				}

				// Only the low nibble holds the font, so the upper bits of wFont are kept.
				sInfo.wFont &= 0xFFF0;
				sInfo.wFont |= temp;
				// Clearing this bit marks the font item as edited, so resetFlags keeps it.
				sInfo.bNotFlag &= ~I_FONT;
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}

		});

		String allEntries[] = getActivity().getResources().getStringArray(R.array.edit_format_anchors);
		// Four anchor choices are offered, plus a fifth when sInfo.cur is 10, so the resource
		// array needs at least five entries in that case.
		int anchorArraySize = 4;

		if (sInfo.cur == 10) {
			anchorArraySize++;
		}

		String entries[] = new String[anchorArraySize];

		for (int index = 0; index < anchorArraySize; index++) {
			entries[index] = allEntries[index];
		}

		// initialise anchors
		mAnchor = (Spinner) v.findViewById(R.id.edit_format_anchor_spinner);
		mAnchorAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_row_small, R.id.stringlist_tv, entries);
		mAnchor.setAdapter(mAnchorAdapter);
		// Also set again with a +1 offset by updateInterface when the anchor item is offered.
		mAnchor.setSelection(sInfo.wAnchor);

		mAnchor.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener () {

			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				if (position <= 0) {
					return;
				}

				// Shifts past the placeholder at position 0, so position 1 gives anchor 0 and
				// position 4 (present only when cur is 10) gives anchor 3.
				int temp = --position;

				if (temp != sInfo.wAnchor) {
					// Masking keeps the anchor in 0–3, the range the nibble in compressSettings is
					// given.
					sInfo.wAnchor = temp&3;
				}
				sInfo.bNotFlag &= ~I_NAYL;
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}

		});

		// initialise borders
		allEntries = getActivity().getResources().getStringArray(R.array.edit_format_borders);
		// Unlike anchors, the borders spinner uses the whole resource array.
		mBorder = (Spinner) v.findViewById(R.id.edit_format_border_spinner);
		mBorderAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_row_small, R.id.stringlist_tv, allEntries);
		mBorder.setAdapter(mBorderAdapter);
		mBorder.setSelection(sInfo.wBorder);

		mBorder.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener () {

			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				if (position <= 0) {
					return;
				}

				// Position 1 gives border 0; the & 3 mask below also keeps larger positions in
				// 0–3, so position 6 gives 5 & 3 = 1.
				int temp = --position;

				if (temp != sInfo.wBorder) {
					sInfo.wBorder = temp&3;
				}
				sInfo.bNotFlag &= ~I_NOBORDER;
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}

		});

		return v;
	}

	// set up an image button of the layout
	private ImageButton createImageButton(View view, int index, int id) {
		// Both listeners go on the button, and its id is also stored as its tag.
		ImageButton ib = (ImageButton) view.findViewById(id);
		ib.setOnClickListener(this);
		ib.setOnLongClickListener(this);
		ib.setTag(id);

        return ib;
	}

	// put numeric value into the text view
	private void setTextAndValue(TextView labelView, int info) {
		labelView.setText(Integer.toString(info));
	}

	// launch color picker
	private void LaunchColorPicker() {
		// Opens with the current stabiloColor; OK stores the chosen colour and paints the button
		// with it, and Cancel changes nothing.
		new AmbilWarnaDialog(getActivity(), stabiloColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {

			public void onOk(AmbilWarnaDialog dialog, int color) {

				// set the color
				stabiloColor = color;
				mStabilo.setBackgroundColor(stabiloColor);
			}

			public void onCancel(AmbilWarnaDialog dialog) {
			}

		}).show();
	}

	// this populates the user interface
	private void updateInterface() {

		// now we have to populate the user interface
		mTitle.setText(sInfo.title);

		// Walks bits 0x01 through 0x40, one per item. Items whose bit is clear in bFlag are
		// skipped and keep the layout's default visibility.
		for (int bTestBit = 1; bTestBit < 0x80; bTestBit *= 2) {
		
			int bSetting = (sInfo.bFlag & bTestBit);
			
			switch (bTestBit) {

			case I_STABILO:
				if (bSetting != 0) {
					// Checked only when stabilo was edited and bit 0 of wAlign is set, the same
					// bit the centered checkbox uses.
					boolean bEnabled = ((sInfo.bNotFlag & I_STABILO) == 0) && ((sInfo.wAlign & 0x01) != 0);
					mStabiloOnOff.setChecked(bEnabled);
					layout_Stabilo.setVisibility(View.VISIBLE);
				}
				break;

			case I_FONT:
				if (bSetting != 0) {
					int value;
					// An unedited font shows the blank placeholder.
					if ((sInfo.bNotFlag & I_FONT) != 0) {
                                            value = 0;
					} else {
                                            // Stored font to position, for example font 3 shows
                                            // position 4 and font 10 shows position 9.
                                            int temp = (sInfo.wFont & 0x0F);
                                            if (temp > 8) {
                                                value = temp-1;
                                            } else {
                                                value = temp+1;
                                            }
					}
					mFont.setSelection(value);
					layout_Fonts.setVisibility(View.VISIBLE);
				}
				break;

			case I_NAYL:
				if (bSetting != 0) {
					// Position 0 for an unedited anchor; otherwise the +1 skips the placeholder,
					// so anchor 2 shows position 3.
					int value = ((sInfo.bNotFlag & I_NAYL) != 0) ? 0 : sInfo.wAnchor+1;
					mAnchor.setSelection(value);
					layout_Anchors.setVisibility(View.VISIBLE);
				}
				break;

			case I_XPOS:
				if (bSetting != 0) {
					setTextAndValue(mXposValue, sInfo.x);
					layout_Xpos.setVisibility(View.VISIBLE);
				}
				break;

			case I_YPOS:
				if (bSetting != 0) {
					setTextAndValue(mYposValue, sInfo.y);
					layout_Ypos.setVisibility(View.VISIBLE);
				}
				break;

			case I_CENTERED:
				if (bSetting != 0) {
					// Shares wAlign bit 0 with stabilo, so ticking either checkbox affects how
					// both are shown later.
					boolean bEnabled = ((sInfo.bNotFlag & I_CENTERED) == 0) && ((sInfo.wAlign & 0x01) != 0);
					mCentered.setChecked(bEnabled);
					layout_Centered.setVisibility(View.VISIBLE);
				}
				break;

			case I_NOBORDER:
				if (bSetting != 0) {
					// Same offset as anchors, so border 0 shows position 1.
					int value = ((sInfo.bNotFlag & I_NOBORDER) != 0) ? 0 : sInfo.wBorder+1;
					mBorder.setSelection(value);
					layout_Borders.setVisibility(View.VISIBLE);
				}
				break;

			}
		}

	}

	/**
	 * Runs after onCreateView, so the values from sInfo overwrite the initial selections and the
	 * window is sized once it exists.
	 */
	@Override
	public void onStart() {
		super.onStart();
		updateInterface ();

		int tempPixels;

		// Widths are in dp: 450 on tablets, 360 when CompatibilityUtil.getOrientation returns 0,
		// and 400 otherwise. For example, 360 at density 2.0 gives 720 px.
		if (CompatibilityUtil.isTablet(getActivity())) {
			tempPixels = 450;
		} else if (CompatibilityUtil.getOrientation(getActivity()) == 0) {
			tempPixels = 360;
		} else {
			tempPixels = 400;
		}

		getDialog().getWindow().setLayout ((int)(tempPixels * CompatibilityUtil.density), LinearLayout.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}

	// buttonActions
	public void onClick(View v) {

		// One handler serves OK, Cancel, the four offset buttons and both checkboxes, telling them
		// apart by view id.
		int id = v.getId();
		final int[] formatData;

		if (id == R.id.edit_format_cancel || id == R.id.edit_format_ok) {
				bCancel = !(id == R.id.edit_format_cancel);
				if (id == R.id.edit_format_ok) {
                                    // resetFlags must run before packing, so the packed bFlag
                                    // keeps only the items the user actually edited.
                                    resetFlags();
                                    formatData = compressSettings();
                                    listener.onEditFormatChanged(formatData[0],formatData[1]);
				}
				// Both buttons dismiss the dialog, but only OK reports back; after Cancel, sInfo
				// keeps any edits until the next setSettings.
				getDialog().dismiss();

		} else if (id == R.id.edit_format_ypos_minus || id == R.id.edit_format_ypos_plus) {
				int step = (id == R.id.edit_format_ypos_minus) ? -1 : 1;
				// Wraps around, so stepping down from -127 gives 127 and stepping up from 127
				// gives -127.
				sInfo.y = (short)adjustNumericValue(sInfo.y, -127, 127, step);
				setTextAndValue(mYposValue, sInfo.y);
				// Clearing the bit marks the item as edited, so resetFlags keeps it in bFlag.
				sInfo.bNotFlag &= ~I_YPOS;

		} else if (id == R.id.edit_format_xpos_minus || id == R.id.edit_format_xpos_plus) {
				int step = (id == R.id.edit_format_xpos_minus) ? -1 : 1;
				sInfo.x = (short)adjustNumericValue(sInfo.x, -127, 127, step);
				setTextAndValue(mXposValue, sInfo.x);
				sInfo.bNotFlag &= ~I_XPOS;

		} else if (id == R.id.edit_format_stabilo_onoff) {
				if (mStabiloOnOff.isChecked()) {
					// Sets the same wAlign bit that the centered checkbox sets.
					sInfo.wAlign |= 0x01;
				} else {
					sInfo.wAlign &= ~0x01;
				}
				sInfo.bNotFlag &= ~I_STABILO;

		} else if (id == R.id.edit_format_centered_onoff) {
				if (mCentered.isChecked()) {
					sInfo.wAlign |= 0x01;
				} else {
					sInfo.wAlign &= ~0x01;
				}
				sInfo.bNotFlag &= ~I_CENTERED;
		}
	}

	/**
	 * Drops from bFlag every offered item whose bNotFlag bit is still set, meaning the user never
	 * changed it. For example, bFlag 0x05 (YPOS and FONT) with only the font edited becomes 0x04.
	 */
	private void resetFlags() {

		if (((sInfo.bFlag & I_YPOS) != 0) && ((sInfo.bNotFlag & I_YPOS) != 0)) {
			// XOR clears the bit here because the condition has already shown that it is set.
			sInfo.bFlag ^= I_YPOS;
		}

		if (((sInfo.bFlag & I_XPOS) != 0) && ((sInfo.bNotFlag & I_XPOS) != 0)) {
			sInfo.bFlag ^= I_XPOS;
		}

		if (((sInfo.bFlag & I_FONT) != 0) && ((sInfo.bNotFlag & I_FONT) != 0)) {
			sInfo.bFlag ^= I_FONT;
		}

		if (((sInfo.bFlag & I_STABILO) != 0) && ((sInfo.bNotFlag & I_STABILO) != 0)) {
			sInfo.bFlag ^= I_STABILO;
		}

		if (((sInfo.bFlag & I_CENTERED) != 0) && ((sInfo.bNotFlag & I_CENTERED) != 0)) {
			sInfo.bFlag ^= I_CENTERED;
		}

		if (((sInfo.bFlag & I_NAYL) != 0) && ((sInfo.bNotFlag & I_NAYL) != 0)) {
			sInfo.bFlag ^= I_NAYL;
		}

		if (((sInfo.bFlag & I_NOBORDER) != 0) && ((sInfo.bNotFlag & I_NOBORDER) != 0)) {
			sInfo.bFlag ^= I_NOBORDER;
		}
	}

	// pack the settings into two values
	private int[] compressSettings() {

            // formatData[0] combines cur, bNotFlag and bFlag; formatData[1] combines the x and y
            // offsets with four nibble settings.
            int[] formatData = new int[2];

            // item, not-flags and flags
            int formatWord = Macros.makeWORD(sInfo.cur, sInfo.bNotFlag);
            // Because resetFlags has already run, bFlag here lists only the edited items.
            int wFormat = Macros.makeDWORD(formatWord, sInfo.bFlag);
            // store in first location
            formatData[0] = wFormat;

            // x, y offset are signed -127 - + 127
            int zposWord = Macros.makeWORD(sInfo.x, sInfo.y);

            // anchor, border, alignment and font, one nibble each
            int xwSettings = ((sInfo.wAnchor&0x0F) << 12) + ((sInfo.wBorder&0x0F) << 8) + 
                                              ((sInfo.wAlign&0x0F) << 4) + (sInfo.wFont&0x0F); 
            // second part of format data
            int wGraphic = Macros.makeDWORD(xwSettings, zposWord);
            // store in second location
            formatData[1] = wGraphic;

            return(formatData);
	}

	/**
	 * Must be called before the dialog builds its view, or onCreateView finds sInfo null and
	 * dismisses. It replaces sInfo with a new model every time.
	 */
	public void setSettings (String title, int bFlags, int wFormat) {
            // create a new settings object
            sInfo = new EditFormatModel();

            sInfo.title = title;
            // The high word of bFlags becomes the item flags, and the low word is split into
            // bNotFlag (high byte) and cur (low byte).
            sInfo.bFlag = Macros.getHiWord(bFlags);
            int format = Macros.getLoWord(bFlags);
            sInfo.bNotFlag = Macros.getHiByte(format);
            sInfo.cur = Macros.getLoByte(format);

            int zOffsets = Macros.getHiWord(wFormat);
            sInfo.y = (short)Macros.getHiByte(zOffsets);
            sInfo.x = (short)Macros.getLoByte(zOffsets);

            int xwSettings = Macros.getLoWord(wFormat);
            int value = Macros.getHiByte(xwSettings);
            // Two nibbles per byte, for example a high byte of 0x21 gives anchor 2 and border 1,
            // and a low byte of 0x13 gives align 1 and font 3.
            sInfo.wAnchor = (value&0xF0)>>4;
            sInfo.wBorder = value&0xF;
            value = Macros.getLoByte(xwSettings);
            sInfo.wAlign = (value&0xF0)>>4;
            sInfo.wFont = value&0x0F;
	}

	// wraps around at both ends of the range
	private int adjustNumericValue (int initial, int first, int last, int step) {
		// One step past either end jumps to the opposite end, for example 126 + 1 = 127 stays,
		// while 127 + 1 becomes first.
		int result = initial + step;

		if (result < first) {
			result = last;
		} else if (result > last) {
			result = first;
		}

		return result;
	}

	// handle longclicks
	public boolean onLongClick (View v) {
		// Returning false leaves the long press unconsumed, so the view's normal click handling
		// still runs when the press ends.
		return false;
	}

}
