/*
 * Shows a dialog for editing either plain text or a tempo, working on a model held in a static
 * field that setSettings fills before the dialog is shown. In tempo mode the field is numeric and
 * filtered by InputFilterMinMax to 20–240, and a small counter steps the model's value from 0 to
 * 15. onStart tells the target listener the keyboard is in use and assumes a cancel, which only
 * the OK button clears. onDismiss copies the field's text into the model and reports either a
 * cancel or the edited model followed by a keyboard event.
 */
package org.belriren.edit.fragments;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.belriren.custom.CompatibilityUtil;
import org.belriren.custom.NumericRangeAlert;
import org.belriren.custom.util.CustomTextWatcher;
import org.belriren.custom.util.InputFilterMinMax;
import org.belriren.edit.R;
import org.belriren.edit.custom.EditEnterInfoModel;

public class EditEnterInfoFragment extends DialogFragment implements View.OnClickListener, View.OnLongClickListener {
	private OnEnterInfoChangedListener listener;
	
	private TextView mTitle;
	private EditText mEditText;
	private ImageButton mCancelButton;
	private RelativeLayout mAccelerando;
	private TextView mAccelValue;
	private InputFilterMinMax mFilter;
	private int mValue;
	private boolean mIsCancel;
	
	/**
	 * Static, so it is shared by every instance and outlives any one of them; onCreateView
	 * dismisses without a view while it is null.
	 */
	private static EditEnterInfoModel sInfo;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

	    try {
	        listener = (OnEnterInfoChangedListener) getTargetFragment();
	    } catch (ClassCastException e) {
	        throw new ClassCastException("Calling Fragment must implement OnEnterInfoChangedListener");
	    }	
	}
	
	    @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
            if (sInfo == null) { setShowsDialog(false); dismiss(); return null; }
            View view = inflater.inflate(R.layout.edit_enterinfo_fragment, container, false);
            CompatibilityUtil.configureDialogFeatures(getDialog(), true);

            mTitle = (TextView) view.findViewById(R.id.Edit_enterinfo_title);
            mEditText = (EditText) view.findViewById(R.id.edit_enterinfo_text);
            mCancelButton = createImageButton(view, R.id.edit_enterinfo_cancel);
            // The cancel button's tag is overwritten to 0 after createImageButton set it to its
            // id, so onClick can tell it apart from OK, which is tagged 1.
            mCancelButton.setTag(0);
            createButton(view, 1, R.id.edit_enterinfo_ok);
            mAccelerando = (RelativeLayout) view.findViewById(R.id.edit_enterInfo_accel);
            mAccelerando.setVisibility((sInfo.isNumber)? View.VISIBLE: View.GONE);
            mAccelValue = (TextView) view.findViewById(R.id.edit_enterInfo_accel_value);
            createImageButton(view, R.id.edit_enterInfo_accel_minus);
            createImageButton(view, R.id.edit_enterInfo_accel_plus);

            if (sInfo != null) {
	            if (sInfo.isNumber) {
	            	mAccelValue.setText("" + sInfo.value);
	            	mTitle.setText(getResources().getString(R.string.edit_enterinfo_tempo_title));
			        mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
			        mEditText.setGravity(Gravity.CENTER_HORIZONTAL);
                    // The lower bound of 20 is also checked by the editor action handler and by
                    // onClick, which reset the text to 20 through showAlert when the field is
                    // empty or lower.
                    mFilter = new InputFilterMinMax("20", "240");	           	
                    mFilter.setDialogFragment(this);
			        mEditText.setFilters(new InputFilter[]{mFilter});
			        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			        	@Override
			        	public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
			        		String tempoLabel = mEditText.getText().toString();
			        		if (tempoLabel.isEmpty() || Integer.parseInt(tempoLabel) < 20) 
			        			showAlert();
			        		
			        		// Returning false leaves the keyboard's default handling of the action
			        		// in place.
			        		return false;
			        	}
			        });
			        mEditText.addTextChangedListener(new CustomTextWatcher(mEditText) {
			        	@Override
			        	public void afterTextChanged(Editable s) {
			        		String tempoLabel = mEditText.getText().toString();
			        		if (!tempoLabel.isEmpty()) {
			        			// Tracks the typed tempo and raises it to the filter's minimum
			        			// when it is lower.
			        			mValue = Integer.parseInt(tempoLabel);
			        			
			        			if (mValue < mFilter.getMin()) 
			        				mValue = mFilter.getMin();
			        		}
			        	}

			        	@Override
			        	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			        	@Override
			        	public void onTextChanged(CharSequence s, int start, int before, int count) {}
			        });
	            } else {
	            	mTitle.setText(getResources().getString(R.string.edit_enterinfo_text_title));
	            }
	            mEditText.setText(sInfo.text);
            }

		return view;
	}	
	    
    @Override 
    public void onStart() {
        super.onStart();
        // Starts out as a cancel, so a dismissal by back press or outside touch reports cancel;
        // onClick sets it to false only for OK.
        mIsCancel = true;  
        CompatibilityUtil.configureDialog(getDialog(), mCancelButton, 320, Gravity.CENTER);
        // Sends keyboard with false every time the dialog starts; onDismiss sends keyboard with
        // true only after OK.
        listener.onEnterInfoChanged ("keyboard", false);
    }

    @Override
    public void onDismiss (DialogInterface dialog) {
    	if (listener != null) {
    		// The text is copied into the shared model even on cancel, so the model always holds
    		// the last text in the field.
    		sInfo.text = mEditText.getText().toString();
    		String message = (sInfo.isNumber)? "tempo": "text";
    		if (mIsCancel)
    			listener.onEnterInfoChanged ("cancel", true);  
    		else {
	    		listener.onEnterInfoChanged (message, sInfo);
	    		listener.onEnterInfoChanged ("keyboard", true);
    		}
    	}
    	super.onDismiss(dialog);
    }
    
    private void showAlert() {
		// Shows the range alert and resets the field to 20, so a dismissal right after stores 20
		// in the model.
		NumericRangeAlert errorAlert = NumericRangeAlert.newInstance(this, 20, 240, R.string.invalid_number_message);
		errorAlert.show(getFragmentManager(), "RangeAlert");
		mEditText.setText("20");
    }
    
    private Button createButton(View parentView, int tag, int resourceId) {
    	Button button = (Button) parentView.findViewById(resourceId);
    	button.setOnClickListener(this);
    	button.setOnLongClickListener(this);
    	button.setTag(tag);
    	return button;
    }
    
    private ImageButton createImageButton(View parentView, int resourceId) {
    	ImageButton button = (ImageButton) parentView.findViewById(resourceId);
    	button.setOnClickListener(this);
    	button.setOnLongClickListener(this);
    	button.setTag(resourceId);
    	return button;
    }
    
	@Override
	public boolean onLongClick(View view) {
		String description = (String) view.getContentDescription();
		if (description == null || description.isEmpty())
    		return true;
    	
	    Toast title = Toast.makeText(getActivity(),  description, Toast.LENGTH_SHORT);
        title.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 0);
        title.show();
        
		return true;
	}    
    
    @Override
	public void onClick(View view) {
		int resourceID = view.getId();
		// Both OK and cancel run the tempo check before closing, so an empty or too-low tempo is
		// replaced with 20 even when cancelling.
		if (resourceID == R.id.edit_enterinfo_cancel || resourceID == R.id.edit_enterinfo_ok) {
			if (sInfo.isNumber) {
				String tempoLabel = mEditText.getText().toString();
				if (tempoLabel.isEmpty() || Integer.parseInt(tempoLabel) < 20)
					showAlert();
			}
		    mIsCancel = (Integer)view.getTag() == 0;		
		} else if (resourceID == R.id.edit_enterInfo_accel_minus || resourceID == R.id.edit_enterInfo_accel_plus) {
			// Minus and plus step the counter and return early, so the dialog stays open.
			int step = (resourceID == R.id.edit_enterInfo_accel_minus)? -1: 1;
			sInfo.value = adjustNumericValue(sInfo.value, 0, 15, step);
			mAccelValue.setText("" + sInfo.value);
			return;
		} else {
			return;
		}
					
	    getDialog().dismiss();
	}
    
	/**
	 * Stores the caller's object itself, so the text and value edited here are visible to the
	 * caller through it.
	 */
	public void setSettings (EditEnterInfoModel settings) {
		sInfo = settings;
	}
	
	/**
	 * Steps value by step (±1) within [min, max]. Going past one end lands on the other end.
	 */
	private int adjustNumericValue(int value, int min, int max, int step) {
		// Example with min 0 and max 15: 15 plus 1 gives 0, 0 minus 1 gives 15, and 7 plus 1 gives
		// 8.
		return ((value + step) < min)? max: ((value + step) > max)? min: value + step;
	}
	
	public interface OnEnterInfoChangedListener {
	    public void onEnterInfoChanged(String key, Object property);
	}
}
