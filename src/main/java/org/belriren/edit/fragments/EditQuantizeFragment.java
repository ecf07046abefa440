/*
 * Shows a small, undimmed dialog with no title and four note-value buttons, and reports the chosen
 * one to the target fragment through OnQuantizeChangedListener. onCreate binds the listener, and
 * onCreateView places the window and wires each button to this fragment. From then on onTouch
 * drives the input: a press shows an EditTooltipFragment preview, a short tap is replayed as
 * onClick, and a 1000 ms hold runs mLongPressed, which calls onLongClick. The touch fields, the
 * tooltip and the handler carry one gesture from ACTION_DOWN to ACTION_UP or ACTION_CANCEL.
 */
package org.belriren.edit.fragments;

import android.app.DialogFragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import java.util.Hashtable;

import org.belriren.custom.CompatibilityUtil;
import org.belriren.edit.R;

/**
 * This fragment controls the quantize options for the Edit screen.
 * 
 */
public class EditQuantizeFragment extends DialogFragment implements
		View.OnLongClickListener, View.OnClickListener, View.OnTouchListener {
	// Used to communicate messages back to the target fragment
	private OnQuantizeChangedListener listener;

	/**
	 * Maps each button id to the drawable shown in its press tooltip; onTouch unboxes the lookup
	 * result, so every ImageButton handled there needs an entry here.
	 */
	private final static Hashtable<Integer, Integer> keyMap = new Hashtable<Integer, Integer>() {
		{
			put(R.id.edit_quantize_4, R.drawable.not04);
			put(R.id.edit_quantize_8, R.drawable.not08);
			put(R.id.edit_quantize_16, R.drawable.not16);
			put(R.id.edit_quantize_32, R.drawable.not32);
		}
	};

	/**
	 * Implemented by the target fragment; duration is the tapped button's tag index, 0 for
	 * edit_quantize_4 up to 3 for edit_quantize_32, not a note length.
	 */
	public interface OnQuantizeChangedListener {
		void onQuantizeChanged(int duration);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Verify that the target fragment implements the callback interface
		try {
			listener = (OnQuantizeChangedListener) getTargetFragment();
		} catch (ClassCastException e) {
			// The calling Fragment does not implement the listener interface,
			// throw exception
			throw new ClassCastException(
					"Calling Fragment must implement OnQuantizeChangedListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final int DUR4 = 0;
		final int DUR8 = 1;
		final int DUR16 = 2;
		final int DUR32 = 3;

		View toReturn = inflater.inflate(R.layout.edit_quantize_fragment,
				container, false);

		getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		// Window.requestFeature must run before the dialog's content is added, which is why it is
		// called here, before the inflated view is returned.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().setCanceledOnTouchOutside(true);
		getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		
		int orientation = getResources().getConfiguration().orientation;
		WindowManager.LayoutParams wmlp = getDialog().getWindow().getAttributes();
		if (!CompatibilityUtil.isTablet(getActivity())) {
			// values used for phone layout
			wmlp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
			// Offsets are dp values scaled by CompatibilityUtil.density and truncated; at a
			// density of 1.5, 43 becomes 64 pixels below the top edge.
			wmlp.y = (int) (43 * CompatibilityUtil.density);
		} else {
			// values used for tablet layout
			wmlp.gravity = Gravity.BOTTOM | Gravity.LEFT;
			// On tablets the window is anchored at the bottom-left corner with separate offsets
			// per orientation; in portrait at density 2.0 it sits 176 px from the left and 428 px
			// from the bottom.
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				wmlp.y = (int) (214 * CompatibilityUtil.density);
				wmlp.x = (int) (88 * CompatibilityUtil.density);
			} else {
				wmlp.y = (int) (168 * CompatibilityUtil.density);
				wmlp.x = (int) (352 * CompatibilityUtil.density);
			}
		}
		getDialog().getWindow().setAttributes(wmlp);
		
		createImageButton(toReturn, DUR4, R.id.edit_quantize_4);
		createImageButton(toReturn, DUR8, R.id.edit_quantize_8);
		createImageButton(toReturn, DUR16, R.id.edit_quantize_16);
		createImageButton(toReturn, DUR32, R.id.edit_quantize_32);

		return toReturn;
	}
	
	private ImageButton createImageButton(View toReturn, int tag, int id) {
		ImageButton button = (ImageButton) toReturn.findViewById(id);
		
		button.setOnClickListener(this);
		button.setOnTouchListener(this);
		button.setOnLongClickListener(this);
		button.setTag(tag);
		return button;
	}

	private void closeTooltip() {
		if (mTooltip != null)
			mTooltip.dismiss();
		mTooltip = null;
	}
	
	@Override
	public boolean onLongClick(View v) {
		closeTooltip();
		String description = (String) v.getContentDescription();
		if (getActivity() != null && description != null) {
			Toast toast = Toast.makeText(getActivity(), description,
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
			toast.show();
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		int duration;

		duration = (Integer) v.getTag();
		
		// send message to the listener to do the action
		listener.onQuantizeChanged(duration);
		closeTooltip();
		getDialog().dismiss();
	}

	private float mPrevX = 0, mPrevY = 0;
	private EditTooltipFragment mTooltip;
	private boolean bLongClickFlag = false;
	private View mLongClickView = null;
	
	/**
	 * Because ACTION_DOWN and ACTION_UP return true, the view's own click and long-click detection
	 * never runs, so this method rebuilds both: the delayed Runnable stands in for a long press
	 * and performClick stands in for a tap.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {		      
			bLongClickFlag = false;
			mLongClickView = v;
			// A long press fires after 1000 ms unless ACTION_UP or ACTION_CANCEL removes this callback
			// first.
			handler.postDelayed(mLongPressed, 1000);
			mPrevX = event.getX();
			mPrevY = event.getY();
			
			int viewId = v.getId();
			
			int[] location = {0,0};
			v.getLocationOnScreen(location);
			
			if (v instanceof ImageButton) {
				int imageId = keyMap.get(viewId);
				mTooltip = new EditTooltipFragment();
				mTooltip.setImageContent(imageId, location[0], location[1], 
						v.getWidth(), v.getHeight());
				mTooltip.setTargetFragment(this, 0);
				mTooltip.show(getFragmentManager(), "Edit Tooltip");
			}
			return true;
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			handler.removeCallbacks(mLongPressed);
			closeTooltip();
			// A release within 10 pixels of the press point on both axes counts as a tap if the
			// long press has not fired; a press at (20, 30) released at (28, 39) clicks, one
			// released at (20, 41) does not.
			float xd = Math.abs(mPrevX - event.getX());
			float yd = Math.abs(mPrevY - event.getY());

			if (xd <= 10 && yd <= 10 && !bLongClickFlag)
				mLongClickView.performClick();
			
			return true;
		} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			handler.removeCallbacks(mLongPressed);
			closeTooltip();
			return true;
		}
		return false;
	}
	
	final Handler handler = new Handler();
	Runnable mLongPressed = new Runnable() { 
	    public void run() { 
	    	// Setting the flag before the toast stops the following ACTION_UP from also turning
	    	// this press into a click.
	    	bLongClickFlag = true;
	    	onLongClick(mLongClickView);
	    }   
	};	
}
