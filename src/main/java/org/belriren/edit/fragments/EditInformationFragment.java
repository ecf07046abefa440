/*
 * Dialog that shows a tablature's title, subtitle, comments and notes beside its read-only file
 * name, file details and link. It lets the user edit the four texts only when the model's enable
 * flag is set. setSettings stores the model in a static field, and it must be present before the
 * view is built. When the dialog closes through OK with editing enabled, the edited texts are
 * copied into that model and passed to the target fragment as "information"; any other dismissal
 * reports nothing.
 */
package org.belriren.edit.fragments;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import org.belriren.core.custom.InformationModel;
import org.belriren.custom.CompatibilityUtil;
import org.belriren.custom.LimitedEditText;
import org.belriren.edit.R;

/******************************************************************************
*	Edit information fragment													
*******************************************************************************/
public class EditInformationFragment extends DialogFragment implements View.OnClickListener {

	/*interface OnEditInformationChangedListener*/
	public interface OnEditInformationChangedListener {
		/**
		 * Called only after OK with editing enabled, passing the updated model as info.
		 */
		public void onEditInformationChanged(String action, Object info);
	}
	private OnEditInformationChangedListener listener;
	
	// Information settings
	static private InformationModel sInfo;

	// dialog buttons
	private boolean bCancel = true;

	// controls
	private ImageButton mCancelButton;
	private LimitedEditText mTitle;
	private LimitedEditText mSubTitle;
	private LimitedEditText mComments;
	private LimitedEditText mNotes;
	/**
	 * Hidden in onStart when editing is disabled.
	 */
	private Button mOkButton;

	/******************************************************************************
	*	Lifecycle and view handling													
	*******************************************************************************/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// make sure target implements the information changed callback listener
		try {
			listener = (OnEditInformationChangedListener) getTargetFragment();
		}
		catch (ClassCastException e) {
			throw new ClassCastException("Calling Fragment must implement OnEditInformationChangedListener");
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.edit_tefinfo_fragment, container, false);

		// configure dialog
		CompatibilityUtil.configureDialogFeatures(getDialog(), true);
		
		// cancel button
		mCancelButton = (ImageButton)v.findViewById(R.id.edit_teinfo_cancel);
		mCancelButton.setOnClickListener(this);

		// OK button
		mOkButton = (Button)v.findViewById(R.id.edit_teinfo_ok);
		mOkButton.setOnClickListener(this);
		
		// limited text edit
		mTitle = (LimitedEditText)v.findViewById(R.id.edit_tefInfo_name);
		// Line limits are 1 for the title, 2 for the subtitle, 5 for comments and 25 for notes.
		mTitle.setMaxLines(1);
		// A field that is not focusable cannot be edited, which makes all four read-only when
		// enable is false.
		mTitle.setFocusable(sInfo.enable);
		
		mSubTitle = (LimitedEditText)v.findViewById(R.id.edit_tefInfo_subtitle);
		mSubTitle.setMaxLines(2);
		mSubTitle.setFocusable(sInfo.enable);
		
		// limited edit text
		mComments = (LimitedEditText)v.findViewById(R.id.edit_tefInfo_comments);
		mComments.setFocusable(sInfo.enable);
		mComments.setMaxLines(5);
		
		mNotes = (LimitedEditText)v.findViewById(R.id.edit_tefInfo_notes);
		mNotes.setFocusable(sInfo.enable);
		mNotes.setMaxLines(25);
		
		// readonly
		TextView tv = (TextView)v.findViewById(R.id.filename_tv);
		tv.setText(sInfo.fileName);
		
		tv = (TextView)v.findViewById(R.id.fileInfo);
		tv.setText(sInfo.fileInfo);
		
		tv = (TextView)v.findViewById(R.id.url_tv);
		// With no link, or one of six characters or fewer, the row is hidden rather than showing
		// the short text.
		if (sInfo.url == null || sInfo.url.length() <= 6)
			tv.setVisibility(View.GONE);
		else
			tv.setText(sInfo.url);

		if (sInfo != null) {
			mTitle.setText(sInfo.title);
			mSubTitle.setText(sInfo.subTitle);
			// show a blank when read-only and empty
			mComments.setText(!sInfo.enable && sInfo.comments.isEmpty() ? " " : sInfo.comments);
			mNotes.setText(!sInfo.enable && sInfo.notes.isEmpty() ? " " : sInfo.notes);
			}
		
		// done
		return v;
		}
	

	@Override
	public void onStart() {
		// Runs on every start and hides OK when read-only, so the dialog then has no way to report
		// changes.
		super.onStart();

		// make sure we have correct size
		CompatibilityUtil.configureDialog(getDialog(), mCancelButton, 400, Gravity.CENTER);
		// set visibility
		mOkButton.setVisibility(sInfo.enable ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void onResume() {
		// just default
		super.onResume();
		}

	/**
	 * bCancel starts true, so back or an outside touch counts as cancel. On OK the texts are
	 * written into the shared model in place before the listener is told.
	 */
	@Override
	public void onDismiss(DialogInterface payload) {
		// only updates this information if OK was selected
		if (listener != null && !bCancel && sInfo.enable) {
			// read the edited texts
			sInfo.title = mTitle.getText().toString();
			sInfo.subTitle = mSubTitle.getText().toString();
			sInfo.comments = mComments.getText().toString();
			sInfo.notes = mNotes.getText().toString();
			
			// advise listener
			listener.onEditInformationChanged("information", sInfo);
			}

		// and let super do this
		super.onDismiss(payload);
		}

	/******************************************************************************
	*	onClick																		
	*******************************************************************************/
	@Override
	public void onClick(View v) {
		// Cancel and OK both dismiss; only OK clears bCancel, which onDismiss checks.
		int id = v.getId();
		if (id == R.id.edit_teinfo_ok)
			bCancel = false;
		getDialog().dismiss();
		}
	

	/******************************************************************************
	*	Settings																	
	*******************************************************************************/
	public void setSettings(InformationModel info) {
		// Static field: all instances share this model, and onCreateView reads it throughout, so
		// it must be set first.
		sInfo = info;
		}
	}
