package org.belriren.custom.util;

import android.text.TextWatcher;
import android.widget.EditText;

/**
 * A TextWatcher that knows the EditText it watches, so one anonymous class can serve several
 * fields.
 */
public abstract class CustomTextWatcher implements TextWatcher {

	private final EditText mView;

	public CustomTextWatcher(EditText view) {
		mView = view;
	}

	public EditText getView() {
		return mView;
	}
}
