/*
 * Dialog that edits a grace note model in place, with a position stepper and two radio groups that
 * act together as one choice of effect. Each control writes straight into sInfo as the user
 * clicks. The host sets the model with setInfo before the view is built. The target fragment, cast
 * in onCreate, receives that same model on every dismissal, along with "ok" or "cancel". Effects 5
 * and 6 have no radio button, so the view leaves both groups empty and onResume shows an alert;
 * the two group listeners clear each other so only one button across both groups is ever checked.
 */
package org.belriren.edit.fragments;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.belriren.custom.CompatibilityUtil;
import org.belriren.edit.R;
import org.belriren.edit.custom.EditGraceNoteModel;

/******************************************************************************
*	Edit grace note fragment													
*******************************************************************************/
public class EditGraceNoteFragment extends DialogFragment implements View.OnClickListener, View.OnLongClickListener {

	/*interface OnGracenoteChangedListener*/
	public interface OnGraceNoteChangedListener {
		/**
		 * Called from onDismiss with "ok" or "cancel" as action and the edited model as info.
		 */
		public void onGraceNoteChanged(String action, Object info);
	}
	/**
	 * Cast from the target fragment in onCreate; a missing target casts to null without error, and
	 * onDismiss then notifies nobody.
	 */
	private OnGraceNoteChangedListener listener;
	
	// Grace note information 
	private EditGraceNoteModel sInfo = new EditGraceNoteModel();

	// dialog buttons
	private String dismissAction = "cancel";

	// controls
	private ImageButton mPositionMinus, mPositionPlus, mCancelButton;
	/**
	 * mRg1 holds none, hammer and slide (effects 0 to 2); mRg2 holds bend, mordent and trill
	 * (effects 3, 4 and 7).
	 */
	private RadioGroup mRg1, mRg2;
	/**
	 * Shows the text for the current position and is refreshed by setMinusMajus after every step.
	 */
	private TextView mPositionValue;

	// current values
	int mPosition = 0, mSelected = 0;

	// radio button for each effect value, 0 where the effect has none
	private final int radioID[] = {
		R.id.edit_gracenote_none,
		R.id.edit_gracenote_hammer,
		R.id.edit_gracenote_slide,
		R.id.edit_gracenote_bend,
		R.id.edit_gracenote_mordent,
		0,
		0,
		R.id.edit_gracenote_trill,
		};

	/******************************************************************************
	*	Lifecycle and view handling													
	*******************************************************************************/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// make sure target implements the grace note changed callback listener
		try {
			// A null target casts without throwing, so only a target of another type reaches the
			// catch.
			listener = (OnGraceNoteChangedListener) getTargetFragment();
		}
		catch (ClassCastException e) {
			throw new ClassCastException("Calling Fragment must implement OnGraceNotesChangedListener");
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.edit_gracenote_fragment, container, false);

		// configure dialog
		CompatibilityUtil.configureDialogFeatures(getDialog(), true);

		// position control
		mPositionValue = (TextView)v.findViewById(R.id.edit_gracenote_position_value);
		mPositionMinus = createImageButton(v, 0, R.id.edit_gracenote_position_minus);
		mPositionPlus = createImageButton(v, 1, R.id.edit_gracenote_position_plus);
		// Must run after both stepper buttons and the value view are found, since it updates all
		// three.
		setMinusMajus();

		// radio buttons
		mRg1 = (RadioGroup)v.findViewById(R.id.edit_gradnote_radgroup1);
		// Cleared before its listener is attached, so this clear triggers no callback.
		mRg1.clearCheck();
		mRg1.setOnCheckedChangeListener(listener1);

		mRg2 = (RadioGroup)v.findViewById(R.id.edit_gradnote_radgroup2);
		mRg2.clearCheck();
		mRg2.setOnCheckedChangeListener(listener2);
		// Effects 0 to 2 check a button in the first group, and 5 or 6 leave both groups empty.
		// Any other value indexes radioID in the second group; for example, effect 7 checks trill.
		// Checking fires listener1 or listener2, which stores the same effect again and clears the
		// other group.
		if (sInfo.effect < 3)
			mRg1.check(radioID[sInfo.effect]);
		else if (sInfo.effect == 5 || sInfo.effect == 6) {
			// The second group is cleared with its listener detached, so no callback runs.
			mRg2.setOnCheckedChangeListener(null);
			mRg2.clearCheck();
			mRg2.setOnCheckedChangeListener(listener2);
			}
		else
			mRg2.check(radioID[sInfo.effect]);

		// cancel button
		mCancelButton = (ImageButton)v.findViewById(R.id.edit_gracenote_cancel);
		// Cancel only sets dismissAction; the OK button below shares the same onClick.
		mCancelButton.setOnClickListener(this);

		// OK button
		createButton(v, 1, R.id.edit_gracenote_ok);

		// done
		return v;
		}
	
	/**
	 * Looks up the position text from the model's string provider, keyed by the position plus a
	 * fixed offset. Minus is enabled only above 0 and plus only below 50, which keeps the stepper
	 * within 0 to 50.
	 */
	private void setMinusMajus() {
		String s = sInfo.stringProvider.GetTEString(sInfo.position+0x7f2);
		mPositionValue.setText(s);
		mPositionMinus.setEnabled(sInfo.position > 0);
		mPositionPlus.setEnabled(sInfo.position < 50);
		}
	
	/**
	 * Maps the first group's buttons to effects 0, 1 and 2. The other group's listener is detached
	 * while that group is cleared, so it does not run. A cleared group reports -1, which both
	 * listeners ignore.
	 */
	private final RadioGroup.OnCheckedChangeListener listener1 = new RadioGroup.OnCheckedChangeListener() {
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// make sure checked is valid
			if (checkedId == -1)
				return;

			// uncheck other group
			mRg2.setOnCheckedChangeListener(null);
			mRg2.clearCheck();
			mRg2.setOnCheckedChangeListener(listener2);

			// check effect
			if (checkedId == R.id.edit_gracenote_none)
				sInfo.effect = 0;
			else if (checkedId == R.id.edit_gracenote_hammer)
				sInfo.effect = 1;
			else if (checkedId == R.id.edit_gracenote_slide)
				sInfo.effect = 2;
			}
		};
	
	/**
	 * Mirrors listener1 for the second group, mapping bend, mordent and trill to 3, 4 and 7; no
	 * button here produces 5 or 6.
	 */
	private final RadioGroup.OnCheckedChangeListener listener2 = new RadioGroup.OnCheckedChangeListener() {
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// make sure checked is valid
			if (checkedId == -1)
				return;

			// uncheck other group
			mRg1.setOnCheckedChangeListener(null);
			mRg1.clearCheck();
			mRg1.setOnCheckedChangeListener(listener1);

			// check effect
			if (checkedId == R.id.edit_gracenote_bend)
				sInfo.effect = 3;
			else if (checkedId == R.id.edit_gracenote_mordent)
				sInfo.effect = 4;
			else if (checkedId == R.id.edit_gracenote_trill)
				sInfo.effect = 7;
			}
		};
	
	@Override
	public void onStart() {
		// Sizing goes through the shared helper with width 400, centred, once the dialog window
		// exists.
		super.onStart();
		// configure dialog
		CompatibilityUtil.configureDialog(getDialog(), mCancelButton, 400, Gravity.CENTER);
		}

	/**
	 * Runs on every resume, so the alert returns each time while the effect is still 5 or 6;
	 * picking any radio button changes the effect and ends it.
	 */
	@Override
	public void onResume() {
		super.onResume();

		// alert user when the effect has no radio button
		if (sInfo.effect == 5 || sInfo.effect == 6) {
			// build dialog
			new AlertDialog.Builder(getActivity())
				.setTitle(getString(R.string.edit_gracenote_title))
				.setMessage(getString(R.string.edit_gracenote_alert_msg))
				.setNeutralButton("OK", null)
				.create()
				.show();
			}
		}

	/**
	 * Reports on every dismissal, including back or an outside touch, where dismissAction keeps
	 * its default "cancel". The controls have already changed the model in place, so on cancel the
	 * listener still receives the edited values.
	 */
	@Override
	public void onDismiss(DialogInterface payload) {
		// advise listener
		if (listener != null)
			listener.onGraceNoteChanged(dismissAction, sInfo);
		
		// and let super do this
		super.onDismiss(payload);
		}

	/******************************************************************************
	*	GUI Helper functions														
	*******************************************************************************/
	private ImageButton createImageButton(View v, int i, int r) {
		// Wires click and long click to this fragment and tags the view with i. onClick dispatches
		// by view id, not by this tag.
		ImageButton b = (ImageButton)v.findViewById(r);
		b.setOnClickListener(this);
		b.setOnLongClickListener(this);
		b.setTag(i);
		return b;
		}
	

	private Button createButton(View v, int i, int r) {
		Button b = (Button)v.findViewById(r);
		b.setOnClickListener(this);
		b.setOnLongClickListener(this);
		b.setTag(i);
		return b;
		}
	

	/******************************************************************************
	*	onLongClick																	
	*******************************************************************************/
	@Override
	public boolean onLongClick(View v) {
		// Shows the button's content description as a short toast near the top. Returning true
		// consumes the long press, so no click follows it.
		String msg = (String)v.getContentDescription();
		Toast toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.TOP|Gravity.CENTER, 0, 0);
		toast.show();
		return true;
		}
	

	/******************************************************************************
	*	onClick																		
	*******************************************************************************/
	@Override
	public void onClick(View v) {
		// Cancel and OK set the action read by onDismiss before dismissing. The stepper buttons
		// move the position by one and redraw; they rely on setMinusMajus having disabled a button
		// at 0 or 50.
		int id = v.getId();
		if (id == R.id.edit_gracenote_cancel) {
			dismissAction = "cancel";
			getDialog().dismiss();
			}
		else if (id == R.id.edit_gracenote_ok) {
			dismissAction = "ok";
			getDialog().dismiss();
			}
		else if (id == R.id.edit_gracenote_position_minus) {
			--sInfo.position;
			setMinusMajus();
			}
		else if (id == R.id.edit_gracenote_position_plus) {
			++sInfo.position;
			setMinusMajus();
			}
		}
	

	/******************************************************************************
	*	Settings																	
	*******************************************************************************/
	public void setInfo(EditGraceNoteModel info) {
		// Replaces the model; must be called before onCreateView, which reads it for the initial
		// radio selection and position text.
		sInfo = info;
		}
	}
