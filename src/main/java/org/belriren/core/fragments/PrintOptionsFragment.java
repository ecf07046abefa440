/*
 * Shows a dialog for editing print layout settings held in one static PrintOptionsModel, which
 * setOptions must supply before the view is built. onCreateView loads every control from the
 * model's current values. Each listener callback then writes its change straight into that same
 * model, so the model is edited in place while the dialog is open. Steppers change integers
 * through adjustNumericValue, which wraps around at the ends of each range, and two checkboxes
 * switch which value a shared row shows and steps. On close, onDismiss tells the target fragment
 * whether to keep the model or cancel.
 */
package org.belriren.core.fragments;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.Locale;

import org.belriren.core.R;
import org.belriren.core.custom.ModuleListAdapter;
import org.belriren.core.custom.PrintModuleModel;
import org.belriren.core.custom.PrintOptionsModel;
import org.belriren.custom.CheckableImageButton;
import org.belriren.custom.CompatibilityUtil;

/**
 * One instance is the listener for every stepper button, checkbox, radio group and image button in
 * the layout, so the callbacks below tell controls apart by view id, group or identity.
 */
public class PrintOptionsFragment extends DialogFragment implements View.OnLongClickListener, View.OnClickListener,
		RadioGroup.OnCheckedChangeListener, CheckableImageButton.OnImageCheckedChangeListener
{
	private static final String		TAG	= PrintOptionsFragment.class.getSimpleName();
	/**
	 * This is static, so all instances share one model. setOptions must run before onCreateView,
	 * which reads options.modules. The model is not put in the saved-state bundle; a recreated
	 * dialog reads whatever this field still holds, and closes itself when it holds none.
	 */
	private static PrintOptionsModel options;
	/**
	 * Taken from the target fragment in onCreate; it stays null when no target is set, and
	 * onDismiss then reports nothing.
	 */
	private OnPrintOptionsChangedListener listener;
	private CheckBox								mAllMeasuresOnOff;
	private ImageButton					mCancelButton;
	private CheckBox								mConnectingLinesInner;
	private CheckBox								mConnectingLinesLeft;
	private CheckBox								mConnectingLinesRight;
	private TextView								mMarginBottomValue;
	private TextView								mMarginLeftValue;
	private TextView								mMarginRightValue;
	private TextView								mMarginTopValue;
	private CheckBox								mMeasureNumbersOnOff;
	private TextView								mMeasuresPerLineText;
	private TextView								mMeasuresPerLineValue;
	/**
	 * The button currently selected in the notation group; onImageCheckedChanged unchecks it when
	 * another button of the group is checked.
	 */
	private CheckableImageButton		mNotationButton;
	private TextView								mNotationTabSpacingValue;
	private RadioGroup							mOrientationGroup;
	private RadioGroup							mPageGroup;
	private TextView								mPrintScaleText;
	private TextView								mPrintScaleValue;
	/**
	 * The button currently selected in the stems group, handled the same way as mNotationButton.
	 */
	private CheckableImageButton		mStemsButton;
	private TextView								mSystemSpacingValue;
	private TextView								mTabLineSpacingValue;
	private CheckBox								mProportionalSpacingOnOff	= null;
	private CheckBox								mPageNumberOnOff					= null;
	private ListView								listView									= null;
	private ModuleListAdapter				moduleListAdapter					= null;
	// 1 = save options, 2 = cancel
	int															saveChanges								= 0;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try
		{
			// Casting a null target succeeds and leaves listener null, while a target that lacks
			// the interface fails here with a clearer message.
			listener = (OnPrintOptionsChangedListener) getTargetFragment();
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException("Calling Fragment must implement OnPrintOptionsChangedListener");
		}
		
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
	  super.onSaveInstanceState(outState);   
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Every later step reads options, so this check has to come before any view is bound.
		if (options == null) { setShowsDialog(false); dismiss(); return null; }
		View view = inflater.inflate(R.layout.print_options_fragment, container, false);
		CompatibilityUtil.configureDialogFeatures(getDialog(), true);
		
		listView = (ListView) view.findViewById(R.id.module_listview);
		// The adapter gets this fragment and the model's module list; onModuleCheckboxChanged
		// takes a position into that same list.
		moduleListAdapter = new ModuleListAdapter(this.getDialog().getContext(), this, listView, 
				R.layout.notation_row, options.modules);
	
		listView.setAdapter(moduleListAdapter);
				
		mCancelButton = (ImageButton) view.findViewById(R.id.btn_print_cancel);
		mCancelButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The choice is recorded before dismissing because the dismissal leads to
				// onDismiss, which reads saveChanges.
				saveChanges = 2;
				getDialog().dismiss();
			}
		});

		Button btn = (Button) view.findViewById(R.id.btn_print_save);
		btn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				saveChanges = 1;
				getDialog().dismiss();
			}
		});

		// Each button's tag is its index, and that index becomes printDisplay when the button is
		// chosen; the button whose index equals the current printDisplay is kept as selected, so
		// printDisplay 2 selects the third button.
		CheckableImageButton mb = createCheckableImageButton(view, 0, R.id.print_notationButton1, options.printDisplay);
		if (options.printDisplay == 0)mNotationButton = mb;
		mb = createCheckableImageButton(view, 1, R.id.print_notationButton2, options.printDisplay);
		if (options.printDisplay == 1)mNotationButton = mb;
		mb = createCheckableImageButton(view, 2, R.id.print_notationButton3, options.printDisplay);
		if (options.printDisplay == 2)	mNotationButton = mb;

		// Same scheme for stems, with four buttons tagged 0 to 3 for printTabStems.
		mb = createCheckableImageButton(view, 0, R.id.print_stemsButton1, options.printTabStems);
		if (options.printTabStems == 0)	mStemsButton = mb;
		mb = createCheckableImageButton(view, 1, R.id.print_stemsButton2, options.printTabStems);
		if (options.printTabStems == 1)	mStemsButton = mb;
		mb = createCheckableImageButton(view, 2, R.id.print_stemsButton3, options.printTabStems);
		if (options.printTabStems == 2)	mStemsButton = mb;		
		mb = createCheckableImageButton(view, 3, R.id.print_stemsButton4, options.printTabStems);
		if (options.printTabStems == 3)	mStemsButton = mb;
		
		mTabLineSpacingValue = (TextView) view.findViewById(R.id.print_tab_lines_value);
		// Tab line spacing is shown as a plain integer, while the spacings and margins below are
		// shown in millimetres and inches by setMarginValue.
		mTabLineSpacingValue.setText("" + options.tabLineSpacing);
		ImageButton ib = (ImageButton) view.findViewById(R.id.print_tab_lines_down);
		ib.setOnClickListener(this);
		ib = (ImageButton) view.findViewById(R.id.print_tab_lines_up);
		ib.setOnClickListener(this);

		mNotationTabSpacingValue = (TextView) view.findViewById(R.id.print_notation_value);
		setMarginValue(mNotationTabSpacingValue,options.notationTabSpacing);
		ib = (ImageButton) view.findViewById(R.id.print_notation_down);
		ib.setOnClickListener(this);
		ib = (ImageButton) view.findViewById(R.id.print_notation_up);
		ib.setOnClickListener(this);

		mSystemSpacingValue = (TextView) view.findViewById(R.id.print_systems_value);
		setMarginValue(mSystemSpacingValue,options.systemSpacing);
		ib = (ImageButton) view.findViewById(R.id.print_systems_down);
		ib.setOnClickListener(this);
		ib = (ImageButton) view.findViewById(R.id.print_systems_up);
		ib.setOnClickListener(this);

		mProportionalSpacingOnOff = (CheckBox) view.findViewById(R.id.print_prop_spacing_onoff);
		mProportionalSpacingOnOff.setOnClickListener(this);
		mProportionalSpacingOnOff.setChecked(options.proportionalOnOff);
		mMeasuresPerLineText = (TextView) view.findViewById(R.id.print_measures);
		mMeasuresPerLineValue = (TextView) view.findViewById(R.id.print_measures_value);
		// The label and value views must be looked up before this call, because it picks which of
		// the two settings the row shows.
		setTextAndValue(mProportionalSpacingOnOff);
		ib = (ImageButton) view.findViewById(R.id.print_measures_down);
		ib.setOnClickListener(this);
		ib = (ImageButton) view.findViewById(R.id.print_measures_up);
		ib.setOnClickListener(this);
		
		mPageNumberOnOff = (CheckBox) view.findViewById(R.id.print_page_number_onoff);
		mPageNumberOnOff.setOnClickListener(this);
		mPageNumberOnOff.setChecked(options.pageNumberOnOff);
		mPrintScaleText = (TextView) view.findViewById(R.id.print_scale);
		mPrintScaleValue = (TextView) view.findViewById(R.id.print_scale_value);
		// Same for the scale row, which shows either the page count or the print scale depending
		// on pageNumberOnOff.
		setTextAndValue(mPageNumberOnOff);
		ib = (ImageButton) view.findViewById(R.id.print_scale_down);
		ib.setOnClickListener(this);
		ib = (ImageButton) view.findViewById(R.id.print_scale_up);
		ib.setOnClickListener(this);

		
		mMeasureNumbersOnOff = (CheckBox) view.findViewById(R.id.print_measure_number_onoff);
		mMeasureNumbersOnOff.setOnClickListener(this);
		mMeasureNumbersOnOff.setChecked(options.measureNumbersOnOff);
		mAllMeasuresOnOff = (CheckBox) view.findViewById(R.id.print_all_measures_onoff);
		mAllMeasuresOnOff.setOnClickListener(this);
		mAllMeasuresOnOff.setChecked(options.allMeasuresOnOff);
		// The all-measures box can only be edited while measure numbers are on, and onClick keeps
		// the two in step.
		mAllMeasuresOnOff.setEnabled(options.measureNumbersOnOff);

		mConnectingLinesLeft = (CheckBox) view.findViewById(R.id.print_connect_lines_left);
		mConnectingLinesLeft.setOnClickListener(this);
		// connectingLines is a bit set: 1 is left, 8 is inner and 16 is right.
		mConnectingLinesLeft.setChecked((options.connectingLines & 1) > 0);

		mConnectingLinesInner = (CheckBox) view.findViewById(R.id.print_connect_lines_inner);
		mConnectingLinesInner.setOnClickListener(this);
		mConnectingLinesInner.setChecked((options.connectingLines & 8) > 0);

		mConnectingLinesRight = (CheckBox) view.findViewById(R.id.print_connect_lines_right);
		mConnectingLinesRight.setOnClickListener(this);
		mConnectingLinesRight.setChecked((options.connectingLines & 16) > 0);

		mPageGroup = (RadioGroup) view.findViewById(R.id.print_paper_size_group);
		// The listener is attached before check(), so if check() changes the selection,
		// onCheckedChanged writes back a normalized value; for example a pageSize of 2 selects A4
		// and is stored as 1.
		mPageGroup.setOnCheckedChangeListener(this);
		mPageGroup.check((options.pageSize == 0 ? R.id.print_radio_letter : R.id.print_radio_a4));

		mOrientationGroup = (RadioGroup) view.findViewById(R.id.print_orientation_group);
		mOrientationGroup.setOnCheckedChangeListener(this);
		// Likewise, any nonzero orientation is shown as landscape and stored back as 1.
		mOrientationGroup.check((options.orientation == 0 ? R.id.print_radio_portrait : R.id.print_radio_landscape));

		mMarginTopValue = (TextView) view.findViewById(R.id.print_margin_top_value);
		setMarginValue(mMarginTopValue,options.marginTop);
		ib = (ImageButton) view.findViewById(R.id.print_margin_top_down);
		ib.setOnClickListener(this);
		ib = (ImageButton) view.findViewById(R.id.print_margin_top_up);
		ib.setOnClickListener(this);

		mMarginBottomValue = (TextView) view.findViewById(R.id.print_margin_bottom_value);
		setMarginValue(mMarginBottomValue,options.marginBottom);
		ib = (ImageButton) view.findViewById(R.id.print_margin_bottom_down);
		ib.setOnClickListener(this);
		ib = (ImageButton) view.findViewById(R.id.print_margin_bottom_up);
		ib.setOnClickListener(this);

		mMarginLeftValue = (TextView) view.findViewById(R.id.print_margin_left_value);
		setMarginValue(mMarginLeftValue,options.marginLeft);
		ib = (ImageButton) view.findViewById(R.id.print_margin_left_down);
		ib.setOnClickListener(this);
		ib = (ImageButton) view.findViewById(R.id.print_margin_left_up);
		ib.setOnClickListener(this);

		mMarginRightValue = (TextView) view.findViewById(R.id.print_margin_right_value);
		setMarginValue(mMarginRightValue,options.marginRight);
		ib = (ImageButton) view.findViewById(R.id.print_margin_right_down);
		ib.setOnClickListener(this);
		ib = (ImageButton) view.findViewById(R.id.print_margin_right_up);
		ib.setOnClickListener(this);

		return view;
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// If checking the remembered buttons raises onImageCheckedChanged, the same-button test
		// there leaves the model unchanged.
		CompatibilityUtil.configureDialog(getDialog(), mCancelButton, 500, Gravity.CENTER);
		mNotationButton.setChecked(true);
		mStemsButton.setChecked(true);
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		super.onDismiss(dialog);	
		if (listener != null)
		{

			// saveChanges is still 0 when the dialog is closed without either button, and then no
			// callback is made; the model has already been edited either way.
			if(saveChanges == 1)
				listener.onPrintOptionsChanged("options", options);
			else if(saveChanges == 2)
				listener.onPrintOptionsChanged("cancel", null);		
		}
	}

	public boolean onLongClick(View v)
	{
		// The view's content description is shown as a short toast near the top of the screen.
		String s = (String) v.getContentDescription();

		Toast toast = Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
		toast.show();

		return true;
	}

	/**
	 * Registers this fragment as the button's listener and stores its index as the tag that
	 * onImageCheckedChanged reads back.
	 */
	private CheckableImageButton createCheckableImageButton(View view, int tag, int id, int value)
	{
		CheckableImageButton b = (CheckableImageButton) view.findViewById(id);
		b.setOnImageCheckedChangeListener(this);
		b.setTag(tag);
		return b;
	}

	/**
	 * Makes each named group behave as a single choice: uncheck events are ignored, and checking a
	 * different button unchecks the previous one and copies the new button's tag into the model;
	 * for example checking the stems button tagged 3 sets printTabStems to 3.
	 */
	public void onImageCheckedChanged(CheckableImageButton b, boolean isChecked)
	{
		if (b.getGroup().equals("printNotation"))
		{
			if (isChecked)
			{
				if (mNotationButton != b)
				{
					mNotationButton.setChecked(false);
					mNotationButton = b;
					options.printDisplay = (Integer) b.getTag();
				}
			}
		}
		else if (b.getGroup().equals("printStems"))
		{
			if (isChecked)
			{
				if (mStemsButton != b)
				{
					mStemsButton.setChecked(false);
					mStemsButton = b;
					options.printTabStems = (Integer) b.getTag();
				}
			}
		}
	}

	/**
	 * Maps the checked radio id to 0 or 1; any id other than A4 counts as Letter, and any id other
	 * than portrait counts as landscape.
	 */
	public void onCheckedChanged(RadioGroup radioGroup, int checkedId)
	{
		if (radioGroup == mPageGroup)
		{
			if (checkedId == R.id.print_radio_a4)
				options.pageSize = 1;
			else
				// Radio Letter
				options.pageSize = 0;
		}
		else if (radioGroup == mOrientationGroup)
		{
			if (checkedId == R.id.print_radio_portrait)
				options.orientation = 0;
			else
				options.orientation = 1; 
		}
	}

	/**
	 * Down buttons step by -1 and up buttons by +1, each within its own range, and the matching
	 * text is refreshed after every change.
	 */
	public void onClick(View v)
	{
		int id = v.getId();

		if (id == R.id.print_tab_lines_down || id == R.id.print_tab_lines_up)
		{
			int value = id == R.id.print_tab_lines_down ? -1 : 1;
			// Range is -4 to 4, so stepping up from 4 wraps to -4.
			options.tabLineSpacing = adjustNumericValue(options.tabLineSpacing, -4, 4, value);
			mTabLineSpacingValue.setText("" + options.tabLineSpacing);		
		}
		else if (id == R.id.print_notation_down || id == R.id.print_notation_up)
		{
			int value = id == R.id.print_notation_down ? -1 : 1;
			options.notationTabSpacing = adjustNumericValue(options.notationTabSpacing, -15, 60, value);
			setMarginValue(mNotationTabSpacingValue, options.notationTabSpacing);
		}
		else if (id == R.id.print_systems_down || id == R.id.print_systems_up)
		{
			int value = id == R.id.print_systems_down ? -1 : 1;
			options.systemSpacing = adjustNumericValue(options.systemSpacing, -15, 60, value);
			setMarginValue(mSystemSpacingValue, options.systemSpacing);
		}
		else if (id == R.id.print_measures_down || id == R.id.print_measures_up)
		{
			int value = id == R.id.print_measures_down ? -1 : 1;
			// The shared row steps note spacing (-8 to 4) while proportional spacing is on, and
			// measures per line (1 to 32) otherwise; only the active value changes.
			if (options.proportionalOnOff)
			{
				options.noteSpacing = adjustNumericValue(options.noteSpacing, -8, 4, value);
			}
			else
				options.measuresPerLine = adjustNumericValue(options.measuresPerLine, 1, 32, value);
			setTextAndValue(mProportionalSpacingOnOff);
		}
		else if (id == R.id.print_scale_down || id == R.id.print_scale_up)
		{		
			int value = id == R.id.print_scale_down ? -1 : 1;
			// With page numbering on, this row steps the page count (1 to 16); otherwise it steps
			// the scale percent (33 to 150), so up from 150 wraps to 33.
			if (options.pageNumberOnOff)
			{
				options.numberPages = adjustNumericValue(options.numberPages, 1, 16, value);			
			}
			else
				options.printScale = adjustNumericValue(options.printScale, 33, 150, value);
			setTextAndValue(mPageNumberOnOff);
		}
		else if (id == R.id.print_margin_top_down || id == R.id.print_margin_top_up)
		{
			int value = id == R.id.print_margin_top_down ? -1 : 1;
			options.marginTop = adjustNumericValue(options.marginTop, 0, 100, value);
			setMarginValue(mMarginTopValue,options.marginTop);
		}
		else if (id == R.id.print_margin_bottom_down || id == R.id.print_margin_bottom_up)
		{
			int value = id == R.id.print_margin_bottom_down ? -1 : 1;
			options.marginBottom = adjustNumericValue(options.marginBottom, 0, 100, value);
			setMarginValue(mMarginBottomValue,options.marginBottom);
		}
		else if (id == R.id.print_margin_left_down || id == R.id.print_margin_left_up)
		{
			int value = id == R.id.print_margin_left_down ? -1 : 1;
			options.marginLeft = adjustNumericValue(options.marginLeft, 0, 100, value);
			setMarginValue(mMarginLeftValue,options.marginLeft);
		}
		else if (id == R.id.print_margin_right_down || id == R.id.print_margin_right_up)
		{
			int value = id == R.id.print_margin_right_down ? -1 : 1;
			options.marginRight = adjustNumericValue(options.marginRight, 0, 100, value);
			setMarginValue(mMarginRightValue,options.marginRight);

		}
		else if (id == R.id.print_prop_spacing_onoff)
		{
			// The checkbox has already toggled when its click listener runs, so isChecked gives
			// the new state.
			options.proportionalOnOff = mProportionalSpacingOnOff.isChecked();
			setTextAndValue(mProportionalSpacingOnOff);

		}
		else if (id == R.id.print_page_number_onoff)
		{
			options.pageNumberOnOff = mPageNumberOnOff.isChecked();
			setTextAndValue(mPageNumberOnOff);
		}
		else if (id == R.id.print_measure_number_onoff)
		{
			options.measureNumbersOnOff = mMeasureNumbersOnOff.isChecked();
			mAllMeasuresOnOff.setEnabled(options.measureNumbersOnOff);
		}
		else if (id == R.id.print_all_measures_onoff)
		{
			options.allMeasuresOnOff = mAllMeasuresOnOff.isChecked();
		}
		else if (id == R.id.print_connect_lines_inner)
		{
			// Turning inner on sets all three bits (1 + 8 + 16 = 25) and checks both side boxes;
			// turning it off keeps only the side bits (mask 17 = 1 + 16). setChecked does not
			// raise onClick, so these updates do not re-enter this method.
			if (mConnectingLinesInner.isChecked())
			{
				options.connectingLines = 25;
				mConnectingLinesLeft.setChecked(true);
				mConnectingLinesRight.setChecked(true);
			}
			else
			{
				options.connectingLines = options.connectingLines & 17;
			}
		}
		else if (id == R.id.print_connect_lines_left)
		{
			// Unchecking left keeps only the right bit (mask 16), which clears inner as well, so
			// inner is on only while both sides are on; checking left adds bit 1 alone.
			if (!mConnectingLinesLeft.isChecked())
			{
				options.connectingLines = options.connectingLines & 16;
				mConnectingLinesInner.setChecked(false);
			}
			else
			{
				options.connectingLines = options.connectingLines | 1;
			}
		}
		else if (id == R.id.print_connect_lines_right)
		{
			// Mirror of the left case: mask 1 keeps only the left bit, dropping right and inner.
			if (!mConnectingLinesRight.isChecked())
			{
				options.connectingLines = options.connectingLines & 1;
				mConnectingLinesInner.setChecked(false);
			}
			else
			{
				options.connectingLines = options.connectingLines | 16;
			}
		}
	}
	
	/**
	 * Writes the static field that every instance shares, so it must be called before the dialog
	 * builds its view.
	 */
	public void setOptions(PrintOptionsModel model)
	{
		options = model;
	}

	/**
	 * Refreshes one of the two shared rows; the proportional-spacing box selects the measures row,
	 * and any other box is treated as the page-number box.
	 */
	private void setTextAndValue(CheckBox cb)
	{
		if (cb == mProportionalSpacingOnOff)
		{
			if(options.proportionalOnOff)
			{
				mMeasuresPerLineText.setText(getActivity().getString(R.string.print_note_spacing));
				mMeasuresPerLineValue.setText("" + options.noteSpacing);
			}
			else
			{
				mMeasuresPerLineText.setText(getActivity().getString(R.string.print_measures_per_line));
				mMeasuresPerLineValue.setText("" + options.measuresPerLine);
			}
		}
		else
		{
			if (options.pageNumberOnOff)
			{
				// The page count goes into the label through the %n placeholder and the value text
				// is cleared; otherwise the label is fixed and the value reads like "100%".
				mPrintScaleText.setText(getString(R.string.print_number_pages).replace("%n", "" + options.numberPages));
				mPrintScaleValue.setText("");
			}
			else
			{
				mPrintScaleText.setText(R.string.print_scale);
				mPrintScaleValue.setText(options.printScale + "%");
			}
		}
	}

	private void setMarginValue(TextView view, int value)
	{
		// The resource string holds %m and %i placeholders, which are replaced as literal text
		// rather than through String.format.
		final String format = getString(R.string.print_mm_inches);
		// Locale.US keeps '.' as the decimal separator on any device; for example 25 becomes
		// "0.98" and -15 becomes "-0.59".
		DecimalFormat inches = (DecimalFormat) DecimalFormat.getInstance(Locale.US);
		inches.applyLocalizedPattern("0.00");
		// millimeters to inches
		String s = format.replace("%m", "" + value).replace("%i", inches.format(value * 0.0393701));

		// The inch mark is added after the whole formatted string.
		view.setText(s + "\"");
	}

	/**
	 * Copies both flags into the module at that position in options.modules.
	 */
	public void onModuleCheckboxChanged(int position, boolean notationChecked, boolean tablatureChecked)
	{
		PrintModuleModel pm= options.modules.get(position);
		pm.notationChecked = notationChecked;
		pm.tablatureChecked = tablatureChecked;
	}

	/**
	 * Adds delta, then wraps to the opposite end when the result leaves [min, max]; for example,
	 * with min 0 and max 100, a value of 0 with delta -1 gives -1, which wraps to 100.
	 */
	private int adjustNumericValue(int value, int min, int max, int delta)
	{
		value += delta;

		if (value < min)
			value = max;
		else if (value > max)
			value = min;

		return value;
	}
	/**
	 * Implemented by the target fragment, which receives the action "options" with the model, or
	 * "cancel" with null.
	 */
	public interface OnPrintOptionsChangedListener
	{
		public void onPrintOptionsChanged(String action, Object value );

	}

}
