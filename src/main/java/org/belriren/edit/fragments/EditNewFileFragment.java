package org.belriren.edit.fragments;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;

import org.belriren.custom.CompatibilityUtil;
import org.belriren.custom.util.Constants;
import org.belriren.edit.R;
import org.belriren.edit.custom.EditNewFileModel;

/**
 * Edit new file fragment
 */
public class EditNewFileFragment extends DialogFragment implements
		View.OnClickListener, View.OnLongClickListener {

	private static EditNewFileModel sInfo;
	private Spinner mTypeWheel;
	private Spinner mCountWheel;
	private Spinner mKeyWheel;
	private Button mCancelButton;
	private Button mApplyButton;
	private ArrayAdapter<String> mTypeAdapter;
	private ArrayAdapter<String> mCountAdapter;
	private ArrayAdapter<String> mKeyAdapter;
	private ArrayList<String> tuningList;
	private ArrayAdapter<String> mTuningAdapter;
	private Spinner mTuningWheel;
	private int iTuning, iNum, iDen, iKey;
	private OnNewFileChangedListener listener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			listener = (OnNewFileChangedListener) getTargetFragment();
		} catch (ClassCastException e) {
			throw new ClassCastException(
					"Calling Fragment must implement OnNewChangedListener");
		}
	}

	/**
	 * inflate the new file dialog view
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (sInfo == null) { setShowsDialog(false); dismiss(); return null; }
		return inflater.inflate(R.layout.edit_new_fragment, container,
				false);
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.app.Fragment#onViewCreated(android.view.View,
	 *      android.os.Bundle)
	 */
	@Override
	public void onViewCreated(View view, Bundle bundle) {
		super.onViewCreated(view, bundle);
		CompatibilityUtil.configureDialogFeatures(getDialog(), true);
		// Entry i reads i + 1, so the stored count is the zero-based spinner position.
		String[] theStrings = new String[64];
		for (int i = 0; i < 64; i++)
			theStrings[i] = "" + (i + 1);
		mCountWheel = (Spinner) view.findViewById(R.id.edit_new_count);
		mCountAdapter = new ArrayAdapter<String>(getActivity(),
				R.layout.stringlist_row, R.id.stringlist_tv, theStrings);
		mCountWheel.setAdapter(mCountAdapter);
		mCountWheel.setSelection(sInfo.count);

		mTypeWheel = (Spinner) view.findViewById(R.id.edit_new_type);
		mTypeAdapter = new ArrayAdapter<String>(getActivity(),
				R.layout.stringlist_row, R.id.stringlist_tv, Constants.types);
		mTypeWheel.setAdapter(mTypeAdapter);
		mTypeWheel.setSelection(sInfo.type);

		String[] theKeys = Constants.iLanguage == 12 ? Constants.keys_f
				: Constants.iLanguage == 24 ? Constants.keys_d
						: Constants.keys_e;
		mKeyWheel = (Spinner) view.findViewById(R.id.edit_new_keysig);
		mKeyAdapter = new ArrayAdapter<String>(getActivity(),
				R.layout.stringlist_row, R.id.stringlist_tv, theKeys);
		mKeyWheel.setAdapter(mKeyAdapter);
		mKeyWheel.setSelection(sInfo.key);

		mCancelButton = createTextButton(view, 3,
				R.id.edit_new_cancel);
		mApplyButton = createTextButton(view, 4,
				R.id.edit_new_ok);
		tuningList = new ArrayList<String>();
		tuningList.add(" ");
		// The list stops at the first tuning name shorter than two characters. Entries after that
		// never appear.
		for (int i = 0; i < Constants.tuning.length; i++) {
			if (Constants.tuning[i].length() < 2)
				break;
			tuningList.add(Constants.tuning[i]);
		}
		mTuningAdapter = new ArrayAdapter<String>(getActivity(),
				R.layout.stringlist_row, R.id.stringlist_tv, tuningList);
		mTuningWheel = (Spinner) view
				.findViewById(R.id.edit_new_tuning_spinner);
		mTuningWheel.setAdapter(mTuningAdapter);
		// The spinner position is sInfo.tuning + 1 because spinner entry 0 is a blank placeholder.
		// iTuning holds this shifted value, and the OK branch subtracts the 1 again.
		mTuningWheel.setSelection(sInfo.tuning + 1);

		// The working copies are set before enableApplyButton and before listeners are attached,
		// so the initial selections compare equal and apply starts disabled.
		iTuning = sInfo.tuning + 1;
		iNum = sInfo.count;
		iDen = sInfo.type;
		iKey = sInfo.key;
		enableApplyButton();

		setWheelListener(mTuningWheel);
		setWheelListener(mCountWheel);
		setWheelListener(mTypeWheel);
		setWheelListener(mKeyWheel);
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.app.DialogFragment#onStart()
	 */
	@Override
	public void onStart() {
		super.onStart();
		CompatibilityUtil.configureDialog(getDialog(), null, 450,
				Gravity.CENTER);
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.app.DialogFragment#onDismiss(android.content.DialogInterface)
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		// "cancel" is sent on every dismissal, so after OK or Cancel the listener gets a second
		// message carrying null.
		super.onDismiss(dialog);
		if (listener != null)
			listener.onNewFileChanged("cancel", null);
	}

	/**
	 * Store the selected position of the wheel and update the apply button
	 * 
	 * @param theWheel
	 *            the spinner to listen to
	 */
	private void setWheelListener(final Spinner theWheel) {
		theWheel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				if (theWheel == mKeyWheel)
					iKey = pos;
				else if (theWheel == mCountWheel)
					iNum = pos;
				else if (theWheel == mTypeWheel)
					iDen = pos;
				else if (theWheel == mTuningWheel)
					iTuning = pos;
				enableApplyButton();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});
	}

	/**
	 * Enable the apply button
	 */
	private void enableApplyButton() {
		// This measure count must lie in 4..256 and some choice must differ from the model. It
		// uses integer division: type 2 and count 3 give 64 / 4 * 4 = 64. When 1 << type exceeds
		// 64 it yields 0 and apply stays off.
		int theMeasures = 64 / (1 << iDen) * (iNum + 1);
		mApplyButton.setEnabled(!(iTuning == sInfo.tuning + 1 && iNum == sInfo.count
				&& iDen == sInfo.type && iKey == sInfo.key)
				&& theMeasures <= 256
				&& theMeasures >= 4);
	}

	/**
	 * @param parent
	 *            the view that contains the button
	 * @param tag
	 *            unused; the view id is used as the tag
	 * @param viewid
	 *            the id of the button view
	 * @return the button
	 */
	private Button createTextButton(View parent, int tag, int viewid) {
		Button theButton = (Button) parent.findViewById(viewid);
		theButton.setOnClickListener(this);
		theButton.setOnLongClickListener(this);
		// The tag argument is ignored. onClick compares the tag against these view ids.
		theButton.setTag(viewid);
		return theButton;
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
	 * Return click listener
	 * 
	 * @param v
	 *            clicked view
	 */
	@Override
	public void onClick(View v) {
		int tag = (Integer) v.getTag();
		if (tag == R.id.edit_new_cancel) {
			// Cancel sends 0 here, then dismiss sends "cancel" again from onDismiss.
			listener.onNewFileChanged("cancel", 0);
			getDialog().dismiss();
		} else if (tag == R.id.edit_new_ok) {
			sInfo.count = iNum;
			sInfo.type = iDen;
			sInfo.key = iKey;
			sInfo.tuning = iTuning - 1;
			listener.onNewFileChanged("ok", sInfo);
			getDialog().dismiss();
		}

	}

	/**
	 * Set the settings
	 * 
	 * @param theInfo
	 *            the new file model
	 */
	public void setSettings(EditNewFileModel theInfo) {
		sInfo = theInfo;
	}

	/**
	 * Target fragment must implement this interface.
	 */
	public interface OnNewFileChangedListener {
		public void onNewFileChanged(String message, Object info);
	}
}
