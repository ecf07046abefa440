package org.belriren.edit.fragments;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import org.belriren.custom.CompatibilityUtil;
import org.belriren.custom.NumericRangeAlert;
import org.belriren.custom.util.CustomTextWatcher;
import org.belriren.custom.util.InputFilterMinMax;
import org.belriren.edit.R;
import org.belriren.edit.custom.EditMeasuresModel;

/**
 * Edit measures fragment
 */
public class EditMeasuresFragment extends DialogFragment implements
		View.OnClickListener, View.OnLongClickListener {

	private static EditMeasuresModel sInfo;
	private EditText[] mValueText = new EditText[4];
	private ImageButton[] mButtonMinus = new ImageButton[4];
	private ImageButton[] mButtonPlus = new ImageButton[4];
	private Button mDeleteButton;
	private Button mCopyButton;
	private Button mMoveButton;
	private CheckBox mPickup;
	private InputFilterMinMax[] mFilter = new InputFilterMinMax[4];
	private int[] mValue = new int[4];
	private OnMeasuresChangedListener listener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			// A target that does not implement the listener fails here with a clear message. A
			// null target leaves listener null.
			listener = (OnMeasuresChangedListener) getTargetFragment();
		} catch (ClassCastException e) {
			throw new ClassCastException(
					"Calling Fragment must implement OnMeasuresChangedListener");
		}
	}

	/**
	 * create, inflate and populate the measures dialog view
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (sInfo == null) { setShowsDialog(false); dismiss(); return null; }
		View view = inflater.inflate(R.layout.edit_measures_fragment,
				container, false);
		CompatibilityUtil.configureDialogFeatures(getDialog(), true);
		TextView theText = (TextView) view.findViewById(R.id.edit_measures_title);
		// sInfo is static and shared by every instance, so setSettings must be called before the
		// dialog is shown.
		theText.setText(getString(R.string.edit_measures) + "  [ " + sInfo.totalMeasures + " ]");
		createEditText(view, 0, R.id.edit_measures_goto_value, 1,
				sInfo.totalMeasures);
		createEditText(view, 1, R.id.edit_measures_from_value, 1,
				sInfo.totalMeasures + 1);
		createEditText(view, 2, R.id.edit_measures_to_value, sInfo.fromMeasure,
				1024);
		createEditText(view, 3, R.id.edit_measures_dest_value, 1,
				sInfo.totalMeasures + 1);
		mPickup = (CheckBox) view.findViewById(R.id.edit_measures_pickup);
		mPickup.setChecked((sInfo.measureFlags & 8) > 0);
		// button tags: tens digit selects the value (1-4), units digit 0 = minus, 1 = plus
		mButtonMinus[0] = createImageButton(view, 10,
				R.id.edit_measures_goto_minus);
		mButtonPlus[0] = createImageButton(view, 11,
				R.id.edit_measures_goto_plus);
		mButtonMinus[1] = createImageButton(view, 20,
				R.id.edit_measures_from_minus);
		mButtonPlus[1] = createImageButton(view, 21,
				R.id.edit_measures_from_plus);
		mButtonMinus[2] = createImageButton(view, 30,
				R.id.edit_measures_to_minus);
		mButtonPlus[2] = createImageButton(view, 31,
				R.id.edit_measures_to_plus);
		mButtonMinus[3] = createImageButton(view, 40,
				R.id.edit_measures_dest_minus);
		mButtonPlus[3] = createImageButton(view, 41,
				R.id.edit_measures_dest_plus);
		createButton(view, 0, R.id.edit_measures_fromto_insert);
		mDeleteButton = createButton(view, 1,
				R.id.edit_measures_fromto_delete);
		mCopyButton = createButton(view, 2,
				R.id.edit_measures_dest_copy);
		mMoveButton = createButton(view, 3,
				R.id.edit_measures_dest_move);
		if (sInfo != null) {
			mValue[0] = sInfo.gotoMeasure = sInfo.fromMeasure;
			mFilter[0].setMinMax(1, sInfo.totalMeasures);
			mValue[1] = sInfo.fromMeasure;
			// From and destination allow totalMeasures + 1, one past the last measure. Delete,
			// copy and move stay disabled while any value involved points there.
			mFilter[1].setMinMax(1, sInfo.totalMeasures + 1);
			// The destination defaults to the measure after the range, or stays on toMeasure when
			// that is the last measure or beyond. With 10 measures and toMeasure 4 it becomes 5;
			// with toMeasure 10 it stays 10.
			mValue[3] = sInfo.destMeasure = sInfo.toMeasure;
			mFilter[3].setMinMax(1, sInfo.totalMeasures + 1);
			if (sInfo.toMeasure < sInfo.totalMeasures) {
				sInfo.destMeasure++;
				mValue[3]++;
			}
			mValueText[0].setText("" + mValue[0]);
			mValueText[1].setText("" + mValue[1]);
			mValueText[3].setText("" + mValue[3]);
			mValue[2] = sInfo.toMeasure;
			// The range end can never be set below the range start. Its upper bound is fixed at
			// 1024, not tied to totalMeasures.
			mFilter[2].setMinMax(sInfo.fromMeasure, 1024);
			mValueText[2].setText("" + mValue[2]);
			setButtonEnabledState();
		}
		return view;
	}

	/**
	 * Create an edit text item for a measure value
	 * 
	 * @param parent
	 *            the view that contains the edit text
	 * @param index
	 *            the index of the value
	 * @param id
	 *            the view id of the edit text
	 * @param min
	 *            the minimum allowed value
	 * @param max
	 *            the maximum allowed value
	 */
	private void createEditText(View parent, final int index, final int id,
			int min, int max) {
		mValueText[index] = (EditText) parent.findViewById(id);
		mValueText[index].setTag(index);
		mFilter[index] = new InputFilterMinMax(min, max);
		mFilter[index].setDialogFragment(EditMeasuresFragment.this);
		mValueText[index].setFilters(new InputFilter[] { mFilter[index] });
		mValueText[index]
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {

						int theView = (Integer) v.getTag();
						String theTextString = mValueText[theView].getText()
								.toString();
						// parseInt stores into mValue before the comparison, so a valid entry is
						// already saved when the test passes. Empty or below-minimum text falls
						// back to the minimum and raises the range alert.
						if (theTextString.isEmpty()
								|| (mValue[theView] = Integer
										.parseInt(theTextString)) < mFilter[theView]
										.getMin()) {
							mValue[theView] = mFilter[theView].getMin();
							showAlert(theView, mValue[theView],
									mFilter[theView].getMax());
						}
						updateInterface(theView);
						// Returning false lets the default editor action run as well.
						return false;
					}
				});
		mValueText[index].addTextChangedListener(new CustomTextWatcher(
				mValueText[index]) {
			@Override
			public void afterTextChanged(Editable text) {
				int theView = (Integer) getView().getTag();
				String theTextString = mValueText[theView].getText().toString();
				if (!theTextString.isEmpty()) {
					mValue[theView] = Integer.parseInt(theTextString);
					if (mValue[theView] < mFilter[theView].getMin())
						mValue[theView] = mFilter[theView].getMin();
				}
			};

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// do nothing
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// do nothing
			}
		});
	}

	/**
	 * @param parent
	 *            the view that contains the button
	 * @param tag
	 *            the tag of the button
	 * @param viewid
	 *            the id of the button view
	 * @return the minus or plus image button
	 */
	private ImageButton createImageButton(View parent, int tag, int viewid) {
		ImageButton theButton = (ImageButton) parent.findViewById(viewid);
		theButton.setOnClickListener(this);
		theButton.setOnLongClickListener(this);
		theButton.setTag(tag);
		return theButton;
	}

	/**
	 * @param parent
	 *            the view that contains the button
	 * @param tag
	 *            the tag of the button
	 * @param viewid
	 *            the id of the button view
	 * @return the operation button
	 */
	private Button createButton(View parent, int tag, int viewid) {
		Button theButton = (Button) parent.findViewById(viewid);
		theButton.setOnClickListener(this);
		theButton.setOnLongClickListener(this);
		theButton.setTag(tag);
		return theButton;
	}

	/**
	 * Show the alert to enter the measure
	 * 
	 * @param theView
	 *            the edit control intended for viewing
	 * @param theMeasure
	 *            the measure value
	 * @param theMaxMeasure
	 *            the maximum measure value
	 */
	private void showAlert(int theView, int theMeasure, int theMaxMeasure) {
		NumericRangeAlert.newInstance(EditMeasuresFragment.this, theMeasure,
				theMaxMeasure, R.string.invalid_number_message).show(
				getFragmentManager(), "RangeAlert");
		// Setting the text runs afterTextChanged again, which stores the same clamped value.
		mValueText[theView].setText("" + theMeasure);
	}

	/**
	 * Set the enabled state of the buttons
	 */
	private void setButtonEnabledState() {
		for (int i = 0; i < mButtonMinus.length; i++) {
			mButtonMinus[i].setEnabled(mValue[i] != mFilter[i].getMin());
			mButtonPlus[i].setEnabled(mValue[i] != mFilter[i].getMax());
		}
		mDeleteButton.setEnabled(sInfo.fromMeasure <= sInfo.totalMeasures
				&& sInfo.toMeasure <= sInfo.totalMeasures);
		mCopyButton.setEnabled(sInfo.fromMeasure <= sInfo.totalMeasures
				&& sInfo.toMeasure <= sInfo.totalMeasures);
		mMoveButton.setEnabled(sInfo.destMeasure <= sInfo.totalMeasures
				&& sInfo.fromMeasure <= sInfo.totalMeasures
				&& sInfo.toMeasure <= sInfo.totalMeasures);
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.app.DialogFragment#onStart()
	 */
	@Override
	public void onStart() {
		super.onStart();
		CompatibilityUtil
				.configureDialog(getDialog(), null, 450, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.app.DialogFragment#onDismiss(android.content.DialogInterface)
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		// All four values and the pickup flag are written back on every dismissal and sent as
		// "measures", after any operation chosen in onClick.
		if (listener != null) {
			sInfo.gotoMeasure = mValue[0];
			if (mPickup.isChecked())
				sInfo.measureFlags |= 8;
			else
				sInfo.measureFlags &= 0x17;
			sInfo.fromMeasure = mValue[1];
			sInfo.toMeasure = mValue[2];
			sInfo.destMeasure = mValue[3];
			listener.onMeasuresChanged("measures", sInfo);
		}
		super.onDismiss(dialog);
	}

	/**
	 * Return click listener
	 * 
	 * @param v
	 *            clicked view
	 */
	@Override
	public void onClick(View v) {
		int tag = (Integer) v.getTag();
		// Tags below 10 come from the operation buttons (0 insert, 1 delete, 2 copy, 3 move).
		// Dismissing the dialog makes onDismiss report them.
		if (tag < 10) {
			sInfo.operation = tag == 4 ? -1
					: tag;
			getDialog().dismiss();
		} else if (tag >= 10
				&& tag <= 41) {
			// The tens digit picks the value and the units digit picks the direction. For example,
			// tag 31 gives index 2 and +1. No range check is done here: values stay in range only
			// because setButtonEnabledState disables a button at its limit.
			int theIndex = tag / 10 - 1;
			int theValue = tag % 10 != 0 ? 1 : -1;
			mValue[theIndex] += theValue;
			updateInterface(theIndex);
		}
	}

	/**
	 * Update the interface controls
	 * 
	 * @param theIndex
	 *            the index of the control that generated the message
	 */
	private void updateInterface(int theIndex) {
		if (theIndex == 0) {
			sInfo.gotoMeasure = mValue[0];
			if (mPickup.isChecked())
				sInfo.measureFlags |= 8;
			else
				sInfo.measureFlags &= 0x17;
			listener.onMeasuresChanged("goto", sInfo);
		} else if (theIndex == 1 || theIndex == 2) {
			sInfo.fromMeasure = mValue[1];
			sInfo.toMeasure = mValue[2];
			// Moving the range start raises the end's minimum and pulls the end up with it, so
			// toMeasure is never below fromMeasure.
			mFilter[2].setMin(sInfo.fromMeasure);
			if (sInfo.toMeasure < sInfo.fromMeasure) {
				sInfo.toMeasure = sInfo.fromMeasure;
				mValue[2] = sInfo.toMeasure;
				// For index 2 the shared setText at the end of this method already shows the new
				// end value.
				if(theIndex != 2)
					mValueText[2].setText("" + mValue[2]);
			}
			listener.onMeasuresChanged("fromto", sInfo);
		} else if (theIndex == 3) {
			sInfo.destMeasure = mValue[3];
			listener.onMeasuresChanged("dest", sInfo);
		}
		mValueText[theIndex].setText("" + mValue[theIndex]);
		setButtonEnabledState();
	}

	/**
	 * Set the settings
	 * 
	 * @param theInfo
	 *            the measures model
	 */
	public void setSettings(EditMeasuresModel theInfo) {
		sInfo = theInfo;
	}

	/**
	 * Long press listener to show tool tips
	 * 
	 * @param view
	 *            the view that was long pressed
	 * @return a flag indicating the event was consumed
	 */
	@Override
	public boolean onLongClick(View view) {
		String contentDesc = (String) view.getContentDescription();
		Toast theToast = Toast.makeText(getActivity(), contentDesc,
				Toast.LENGTH_SHORT);
		theToast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
		theToast.show();
		return true;
	}

	/**
	 * Target fragment must implement this interface.
	 */
	public interface OnMeasuresChangedListener {
		public void onMeasuresChanged(String message, Object info);
	}
}
