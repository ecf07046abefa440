package com.belriren.TEFpad;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

/******************************************************************************
*	Discount coupon request: name, postal code, order id and purchase date
*******************************************************************************/
public class DiscountCoupon extends DialogFragment implements View.OnClickListener {

	/*interface OnDiscountChangedListener*/
	public interface OnDiscountChangedListener {
		/**
		 * Action is "submit"; object is a String[] of name, postal code, order id and purchase date.
		 */
		public void onDiscountChanged(String what, Object object);
	}
	private OnDiscountChangedListener listener;

	// controls
	private EditText mName;
	private EditText mPostalCode;
	private EditText mOrderId;
	private EditText mDate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// make sure target implements the discount callback listener
		try {
			listener = (OnDiscountChangedListener) getTargetFragment();
		}
		catch (ClassCastException e) {
			throw new ClassCastException("Calling Fragment must implement OnDiscountChangedListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.discount_coupon, container, false);

		mName = (EditText) v.findViewById(R.id.discount_name);
		mPostalCode = (EditText) v.findViewById(R.id.discount_postalcode);
		mOrderId = (EditText) v.findViewById(R.id.discount_orderid);
		mDate = (EditText) v.findViewById(R.id.discount_date);

		// the purchase is known from the saved state
		mOrderId.setText(getArguments().getString("orderid"));
		mDate.setText(getArguments().getString("date"));

		Button button = (Button) v.findViewById(R.id.discount_submit);
		button.setOnClickListener(this);

		button = (Button) v.findViewById(R.id.discount_cancel);
		button.setOnClickListener(this);

		return v;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.discount_submit && listener != null) {
			String[] info = new String[] {
					mName.getText().toString(),
					mPostalCode.getText().toString(),
					mOrderId.getText().toString(),
					mDate.getText().toString()
			};
			listener.onDiscountChanged("submit", info);
		}

		dismiss();
	}
}
