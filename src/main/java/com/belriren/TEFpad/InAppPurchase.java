package com.belriren.TEFpad;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

/******************************************************************************
*	Upgrade offer: Buy asks the target fragment to start the purchase
*******************************************************************************/
public class InAppPurchase extends DialogFragment implements View.OnClickListener {

	/*interface OnInAppPurchaseChangedListener*/
	public interface OnInAppPurchaseChangedListener {
		/**
		 * Action is "name" when the user asks to buy the upgrade; object is null.
		 */
		public void onInAppPurchaseChanged(String what, Object object);
	}
	private OnInAppPurchaseChangedListener listener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// make sure target implements the purchase callback listener
		try {
			listener = (OnInAppPurchaseChangedListener) getTargetFragment();
		}
		catch (ClassCastException e) {
			throw new ClassCastException("Calling Fragment must implement OnInAppPurchaseChangedListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.inapp_purchase, container, false);

		Button button = (Button) v.findViewById(R.id.inapp_purchase_buy);
		button.setOnClickListener(this);

		button = (Button) v.findViewById(R.id.inapp_purchase_cancel);
		button.setOnClickListener(this);

		return v;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.inapp_purchase_buy && listener != null)
			listener.onInAppPurchaseChanged("name", null);

		dismiss();
	}
}
