package org.belriren.custom;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Bundle;

/**
 * Tells the user that a number lies outside the range allowed. The message resource is formatted
 * with min and max as its first and second arguments (%1$d and %2$d).
 */
public class NumericRangeAlert extends DialogFragment {

	public static NumericRangeAlert newInstance(Fragment target, int min, int max, int msgResId) {
		NumericRangeAlert frag = new NumericRangeAlert();
		Bundle args = new Bundle();
		args.putInt("min", min);
		args.putInt("max", max);
		args.putInt("message", msgResId);
		frag.setArguments(args);
		frag.setTargetFragment(target, 0);
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		String message = getString(args.getInt("message"), args.getInt("min"), args.getInt("max"));
		return new AlertDialog.Builder(getActivity()).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).create();
	}
}
