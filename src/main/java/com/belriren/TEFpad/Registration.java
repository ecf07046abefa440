/*
 * A dialog that shows a user name and code taken from its arguments and reports the user's choice
 * to its target fragment. onCreate binds the target as the listener, onCreateView fills the two
 * fields, and onClick sends "reginfo" with both fields or "cancel", then dismisses.
 */
package com.belriren.TEFpad;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

/******************************************************************************
*	Registration: user name and registration code
*******************************************************************************/
public class Registration extends DialogFragment implements View.OnClickListener {

	/*interface OnRegisterChangedListener*/
	public interface OnRegisterChangedListener {
		/**
		 * Action is "reginfo" with a String[] of user name and code, or "cancel" with null.
		 */
		public void onRegisterChanged(String what, Object object);
	}
	private OnRegisterChangedListener listener;

	// controls
	private EditText mUserName;
	private EditText mPassword;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// make sure target implements the registration callback listener
		try {
			// A null target fragment casts without error and leaves listener null, so the buttons
			// then only dismiss the dialog.
			listener = (OnRegisterChangedListener) getTargetFragment();
		}
		catch (ClassCastException e) {
			throw new ClassCastException("Calling Fragment must implement OnRegisterChangedListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.registration, container, false);

		mUserName = (EditText) v.findViewById(R.id.registration_username);
		mPassword = (EditText) v.findViewById(R.id.registration_password);

		// The arguments must be set before the dialog is shown, otherwise getArguments returns
		// null here.
		mUserName.setText(getArguments().getString("username"));
		mPassword.setText(getArguments().getString("password"));

		Button button = (Button) v.findViewById(R.id.registration_ok);
		button.setOnClickListener(this);

		button = (Button) v.findViewById(R.id.registration_cancel);
		button.setOnClickListener(this);

		return v;
	}

	@Override
	public void onClick(View v) {
		if (listener != null) {
			// Any click other than OK, which in this layout is only cancel, reports "cancel".
			if (v.getId() == R.id.registration_ok) {
				String[] userInfo = new String[] {
						mUserName.getText().toString(),
						mPassword.getText().toString()
				};
				listener.onRegisterChanged("reginfo", userInfo);
			}
			else
				listener.onRegisterChanged("cancel", null);
		}

		// Reached for both buttons, with or without a listener.
		dismiss();
	}
}
