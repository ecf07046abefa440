/*
 * Shows a small undimmed dialog of seven image buttons, reports the pressed button's tag (0 to 6)
 * to the target fragment through OnAttributesChangedListener, and then closes. onCreate casts the
 * target fragment to the listener, so setTargetFragment has to be called before the dialog is
 * shown. Touches are handled by hand. A press records its start point, schedules a one-second
 * long-press runnable on the shared handler and pops up an EditTooltipFragment showing the
 * button's image. A release or cancel removes the runnable and the tooltip, and a release that
 * moved at most 10 pixels without a long press triggers the click.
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
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import java.util.Hashtable;

import org.belriren.custom.CompatibilityUtil;
import org.belriren.edit.R;

public class EditAttributesFragment extends DialogFragment implements OnClickListener, OnTouchListener,
	OnLongClickListener {
	/**
	 * Cast from the target fragment in onCreate; a null target casts to null without error, so
	 * this stays null when no target was set.
	 */
	private OnAttributesChangedListener listener;
	/**
	 * Maps each button id to the drawable shown in its tooltip; a button whose id is absent from
	 * this map gets no tooltip.
	 */
	private static final Hashtable<Integer, Integer> keyMap = new Hashtable<Integer, Integer>() {
		{
			put(R.id.edit_attr_sharp, R.drawable.tool1);
			put(R.id.edit_attr_flat, R.drawable.tool2);
			put(R.id.edit_attr_natural, R.drawable.tool3);
			put(R.id.edit_attr_stemup, R.drawable.tool5);
			put(R.id.edit_attr_stemdefault, R.drawable.tool4);
			put(R.id.edit_attr_stemdown, R.drawable.tool6);
			put(R.id.edit_attr_format, R.drawable.format);
		}
	};
	/**
	 * The tooltip now showing, or null; closeTooltip dismisses it and clears this reference.
	 */
	private EditTooltipFragment mTooltip;
	/**
	 * Touch-down coordinates, relative to the touched view, compared with the release point to
	 * tell a tap from a drag.
	 */
	private float mPrevX = 0;
	private float mPrevY = 0;
	/**
	 * Set by mLongPressed when the one-second delay runs out, so the release that follows does not
	 * also click.
	 */
	private boolean bLongClickFlag = false;
	/**
	 * The view under the latest touch-down; both the long-press runnable and the release click act
	 * on it.
	 */
	private View mLongClickView = null;
	/**
	 * A no-argument Handler binds to the looper of the thread that creates the fragment, so
	 * mLongPressed runs on that thread.
	 */
	final Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			// A null target does not throw here; only a target of the wrong type reaches the
			// catch.
			listener = (OnAttributesChangedListener) getTargetFragment();
		} catch (final ClassCastException e) {
			throw new ClassCastException("Calling Fragment must implement OnAttributesChangedListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.edit_attributes_fragment, container, false);
		// Removing the dimming, the title and the background leaves only the buttons over the
		// screen. requestFeature has to run before the dialog's content is set, which happens
		// after onCreateView returns.
		getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().setCanceledOnTouchOutside(true);
		getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		int orientation = getResources().getConfiguration().orientation;
		WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
		// Phones anchor the dialog top-centre, 43 units down; tablets anchor it bottom-left, 42
		// units in and 214 units (portrait) or 168 units (landscape) up. Each offset is scaled by
		// CompatibilityUtil.density, so 43 at density 2.0 becomes 86 pixels.
		if (!CompatibilityUtil.isTablet(getActivity())) {
			lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
			lp.y = (int) (43 * CompatibilityUtil.density);
		} else {
			lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
			if (orientation == Configuration.ORIENTATION_PORTRAIT)
				lp.y = (int) (214 * CompatibilityUtil.density);
			else
				lp.y = (int) (168 * CompatibilityUtil.density);
			lp.x = (int) (42 * CompatibilityUtil.density);
		}
		getDialog().getWindow().setAttributes(lp);

		// The second argument becomes the button's tag, which is the code passed to
		// onAttributesChanged, so each button reports the number given in its call here.
		createImageButton(v, 0, R.id.edit_attr_sharp);
		createImageButton(v, 1, R.id.edit_attr_flat);
		createImageButton(v, 2, R.id.edit_attr_natural);
		createImageButton(v, 3, R.id.edit_attr_stemup);
		createImageButton(v, 4, R.id.edit_attr_stemdefault);
		createImageButton(v, 5, R.id.edit_attr_stemdown);
		createImageButton(v, 6, R.id.edit_attr_format);

		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Creates a button whose tag is set to the supplied int value
	 */
	private Button createTextButton(View v, int value, int resId) {
		Button button = (Button) v.findViewById(resId);
		button.setOnTouchListener(this);
		button.setOnClickListener(this);
		button.setOnLongClickListener(this);
		button.setTag(value);
		return button;
	}

	/**
	 * Routes the ImageButton's click, touch and long-click events to this fragment and tags it
	 * with its code.
	 */
	private ImageButton createImageButton(View v, int value, int resId) {
		ImageButton button = (ImageButton) v.findViewById(resId);
		button.setOnClickListener(this);
		button.setOnTouchListener(this);
		button.setOnLongClickListener(this);
		button.setTag(value);
		return button;
	}

	/**
	 * Can be called when no tooltip is showing; the reference is cleared either way.
	 */
	private void closeTooltip() {
		if (mTooltip != null) {
			mTooltip.dismiss();
		}

		mTooltip = null;
	}

	/**
	 * onTouch consumes every press, so the platform never fires this itself; it is reached only
	 * through mLongPressed. It shows the view's content description as a short toast at the top of
	 * the screen.
	 */
	@Override
	public boolean onLongClick(View v) {
		closeTooltip();
		String str = (String) v.getContentDescription();
		// getActivity is null once the fragment is detached, and a view without a content
		// description shows nothing.
		if (getActivity() != null && str != null) {
			Toast toast = Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
			toast.show();
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		// The tag set in createImageButton is an Integer, and it is unboxed to get the listener
		// code.
		int value = ((Integer) v.getTag()).intValue();
		listener.onAttributesChanged(value);
		// The listener is told first, then the tooltip and the dialog are closed.
		closeTooltip();
		getDialog().dismiss();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Set the long click flag to false
			bLongClickFlag = false;
			// Each press resets the long-press state and remembers its view, because only one
			// gesture is tracked at a time.
			mLongClickView = v;
			// Schedule the long press callback
			handler.postDelayed(mLongPressed, 1000);
			// Read the previous X and previous Y
			mPrevX = event.getX();
			mPrevY = event.getY();

			// Show the tooltip image for the touched button
			int viewId;
			viewId = v.getId();
			// The button's screen position and size are passed to the tooltip along with its
			// image.
			int[] location = { 0, 0 };
			v.getLocationOnScreen(location);
			if (v instanceof ImageButton) {
				Integer resourceId = keyMap.get(viewId);
				if (resourceId != null) {
					mTooltip = new EditTooltipFragment();
					mTooltip.setImageContent(resourceId, location[0], location[1], v.getWidth(), v.getHeight());
					mTooltip.setTargetFragment(this, 0);
					mTooltip.show(getFragmentManager(), "Edit Tooltip");
				}
			}
			// Returning true claims the whole gesture, so UP and CANCEL are delivered here and the
			// view's own click and long-click handling never runs.
			return true;
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// The pending long press is cancelled first, so a release just under one second cannot
			// trigger it afterwards.
			handler.removeCallbacks(mLongPressed);
			closeTooltip();
			// A move of more than 10 pixels on either axis counts as a drag and suppresses the
			// click; for example, down at (5,5) and up at (20,8) gives changeX 15.
			float changeX = Math.abs(mPrevX - event.getX());
			float changeY = Math.abs(mPrevY - event.getY());

			if (changeX > 10 || changeY > 10)
				return true;
			// After a long press the flag is true, so the release only closes the tooltip and does
			// not click.
			if (!bLongClickFlag)
				mLongClickView.performClick();

			return true;
		} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			// A cancelled gesture never clicks; it only clears the pending long press and the
			// tooltip.
			handler.removeCallbacks(mLongPressed);
			closeTooltip();
			return true;
		}
		// Other actions, such as MOVE, are neither handled nor consumed.
		return false;
	}

	/**
	 * Runs one second after a press unless UP or CANCEL removes it first. It sets the flag before
	 * calling onLongClick so that the later release skips the click.
	 */
	Runnable mLongPressed = new Runnable() {
		public void run() {
			bLongClickFlag = true;
			onLongClick(mLongClickView);
		}
	};

	/**
	 * Implemented by the target fragment; code is the 0 to 6 tag of the button that was pressed.
	 */
	public interface OnAttributesChangedListener {
		public abstract void onAttributesChanged(int code);
	}
}
