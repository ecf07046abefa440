/*
 * Shows an undimmed dialog of bar-line, repeat, ending and check buttons, reports each tap to the
 * target fragment through OnRepeatsChangedListener, and highlights buttons from an
 * EditRepeatsModel. The model sits in a static field shared by every instance, and setSettings
 * must store it before the view is created; without it, onCreateView abandons the dialog. Input
 * works as in the quantize popup: onTouch shows a tooltip on press, replays short taps as onClick
 * and turns a 1000 ms hold into onLongClick. A click here leaves the dialog open.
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
import org.belriren.edit.custom.EditRepeatsModel;

/**
 * This fragment controls the repeat options for the Edit screen.
 * 
 */
public class EditRepeatsFragment extends DialogFragment implements
		View.OnClickListener, View.OnTouchListener, View.OnLongClickListener {
	// Used to communicate messages back to the target fragment
	private OnRepeatsChangedListener listener;
	
	// pointer to model containing information about current settings
	private static EditRepeatsModel sInfo;

	/**
	 * Tooltip drawables by button id; the three ending buttons have no entry because onTouch gives
	 * them text tooltips instead.
	 */
	private final static Hashtable<Integer, Integer> keyMap = new Hashtable<Integer, Integer>() {
		{
			put(R.id.edit_repeats_bar, R.drawable.bar);
			put(R.id.edit_repeats_leftrepeat, R.drawable.lrepeat);
			put(R.id.edit_repeats_rightrepeat, R.drawable.rrepeat);
			put(R.id.edit_repeats_double, R.drawable.ldouble);
			put(R.id.edit_repeats_end, R.drawable.rend);
			put(R.id.edit_repeats_check, R.drawable.tbcheck);
		}
	};

	// remember position of touch
	private float mPrevX = 0f, mPrevY = 0f;
	
	// reference to displayed tooltip
	private EditTooltipFragment mTooltip;
	
	// list of buttons that change appearance based on status of selected measures
	private final ImageButton mButton[] = new ImageButton[8];

	public interface OnRepeatsChangedListener {
		/**
		 * select is the tapped button's tag, 0 to 8, in the order of the createImageButton calls
		 * in onCreateView.
		 */
		public void onRepeatsChanged(int select);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Verify that the target fragment implements the callback interface
		try {
			listener = (OnRepeatsChangedListener) getTargetFragment();
		} catch (ClassCastException e) {
			// The calling Fragment does not implement the listener interface,
			// throw exception
			throw new ClassCastException(
					"Calling Fragment must implement OnRepeatsChangedListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Without a model there is nothing to highlight, so the fragment turns off dialog display,
		// dismisses itself and returns no view.
		if (sInfo == null) { setShowsDialog(false); dismiss(); return null; }
		View toReturn = inflater.inflate(R.layout.edit_repeats_fragment,
				container, false);

		getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().setCanceledOnTouchOutside(true);
		getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		
		int orientation = getResources().getConfiguration().orientation;
		getDialog().setCanceledOnTouchOutside(true);
		
		WindowManager.LayoutParams wmlp = getDialog().getWindow().getAttributes();
		if (!CompatibilityUtil.isTablet(getActivity())) {
			// values used for phone layout
			wmlp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
			wmlp.y = (int) (43 * CompatibilityUtil.density);
		} else {
			// values used for tablet layout
			wmlp.gravity = Gravity.BOTTOM | Gravity.LEFT;
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				wmlp.y = (int) (214 * CompatibilityUtil.density);
				wmlp.x = (int) (42 * CompatibilityUtil.density);
			} else {
				// Offsets are dp values scaled by CompatibilityUtil.density; in tablet landscape
				// at density 2.0 the window sits 612 px from the left and 336 px from the bottom.
				wmlp.y = (int) (168 * CompatibilityUtil.density);
				wmlp.x = (int) (306 * CompatibilityUtil.density);
			}
		}
		getDialog().getWindow().setAttributes(wmlp);
	
		// Index i holds the button tagged i, so setButtonHighlight can pair it with
		// sInfo.buttonState[i].
		mButton[0] = createImageButton(toReturn, 0, R.id.edit_repeats_bar);
		mButton[1] = createImageButton(toReturn, 1, R.id.edit_repeats_leftrepeat);
		mButton[2] = createImageButton(toReturn, 2, R.id.edit_repeats_rightrepeat);
		mButton[3] = createImageButton(toReturn, 3, R.id.edit_repeats_1); // 1st ending
		mButton[4] = createImageButton(toReturn, 4, R.id.edit_repeats_2); // 2nd ending	
		mButton[5] = createImageButton(toReturn, 5, R.id.edit_repeats_3); // 3rd ending
		mButton[6] = createImageButton(toReturn, 6, R.id.edit_repeats_double);
		mButton[7] = createImageButton(toReturn, 7, R.id.edit_repeats_end);
		// Tag 8 reaches the listener like the others, but this button is not kept in mButton, so
		// its background is never changed.
		createImageButton(toReturn, 8, R.id.edit_repeats_check);
		
		if (sInfo != null)
			setButtonHighlight();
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
	
	@Override
	public void onStart() {
		super.onStart();
		// Reapplies the highlights once the buttons exist, covering a setSettings call made before
		// onCreateView filled mButton.
		setButtonHighlight();
	}
	
	/**
	 * Stores the model for all instances and refreshes any buttons already created; slots not yet
	 * filled are skipped and get their state in onStart.
	 */
	public void setSettings(EditRepeatsModel info) {
		sInfo = info;
		setButtonHighlight();
	}
	
	public EditRepeatsModel getModel() {
		return sInfo;
	}
	
	private void setButtonHighlight() {
		for (int i = 0; i < mButton.length; i++) {
			ImageButton b = mButton[i];
			if (b != null) {
				int resource;
				// A state of 0 gives the normal keyboard background and any other value the
				// outlined one; buttonState {1, 0, 0, ...} outlines only the bar button.
				if (sInfo.buttonState[i] == 0)
					resource = R.drawable.btn_keyboard_selector;
				else
					resource = R.drawable.btn_keyboard_outline_selector;
				b.setBackgroundResource(resource);
			}
		}
	}
	
	@Override
	public void onClick(View view) {
		int select;
		
		select = (Integer) view.getTag();
		// The dialog stays open after a tap, and onClick does not refresh the highlights itself.
		listener.onRepeatsChanged(select);
	}
	
	private void closeTooltip() {
		if (mTooltip != null)
			mTooltip.dismiss();
		mTooltip = null;
	}

	@Override
	public boolean onLongClick(View view) {
		closeTooltip();
		String description = (String) view.getContentDescription();
		if (getActivity() != null && description != null) {
			Toast toast = Toast.makeText(getActivity(), description,
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
			toast.show();
		}
		return true;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {		      
			bLongClickFlag = false;
			mLongClickView = view;
			// A long press fires after 1000 ms unless ACTION_UP or ACTION_CANCEL removes this
			// callback first. It is posted even for views that are not ImageButtons.
			handler.postDelayed(mLongPressed, 1000);
			mPrevX = event.getX();
			mPrevY = event.getY();
			
			int viewId = view.getId();
			
			int[] location = {0,0};
			view.getLocationOnScreen(location);
			
			// Only ImageButtons get a tooltip and consume ACTION_DOWN; for any other view the
			// method falls through and returns false.
			if (view instanceof ImageButton) {
				boolean bText = false;
				String s = "";
				int imageId = 0;
				// The three ending buttons show their number as text, for example "2." for
				// edit_repeats_2; every other button looks up its drawable in keyMap.
				if (viewId == R.id.edit_repeats_1) {
					s = "1.";
					bText = true;
				} else if (viewId == R.id.edit_repeats_2) {
					s = "2.";
					bText = true;
				} else if (viewId == R.id.edit_repeats_3) {
					s = "3.";
					bText = true;
				} else {
					imageId = keyMap.get(viewId);
				}
					
				mTooltip = new EditTooltipFragment();
				if (bText)
					mTooltip.setTextContent(s, location[0], location[1], 
							view.getWidth(), view.getHeight());
				else
					mTooltip.setImageContent(imageId, location[0], location[1], 
						view.getWidth(), view.getHeight());
				mTooltip.setTargetFragment(this, 0);
				mTooltip.show(getFragmentManager(), "Edit Tooltip");
				return true;
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			handler.removeCallbacks(mLongPressed);
			closeTooltip();
			// A release within 10 pixels on both axes counts as a tap unless the long press fired;
			// a press at (5, 5) released at (15, 12) still clicks.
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
	/**
	 * Set by mLongPressed and cleared on each ACTION_DOWN, so a press held past 1000 ms does not
	 * also click when it ends in ACTION_UP.
	 */
	private boolean bLongClickFlag = false;
	/**
	 * The view of the current press, used both by the Runnable and by the tap replay on ACTION_UP.
	 */
	private View mLongClickView = null;
	Runnable mLongPressed = new Runnable() { 
	    public void run() { 
	    	bLongClickFlag = true;
	    	onLongClick(mLongClickView);
	    }   
	};	
}
