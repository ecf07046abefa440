/*
 * Runs a dialog palette for picking a note duration (auto plus seven note values) and toggling
 * dotted, triplet and staccato, all backed by one static EditDurationModel. updateUI paints the
 * buttons from the model: a checked button marks the selected duration, and an outline background
 * marks the values of the current note. Touches are handled by hand: a press shows an image
 * tooltip, one second of holding shows a toast, and a release that barely moved performs the
 * click. Checked-state callbacks then write the model and report to the target fragment's
 * OnDurationChangedListener under "duration", "staccato", "dotted" or "triplet". setSettings must
 * supply a model before the view is created.
 */
package org.belriren.edit.fragments;

import android.app.DialogFragment;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import java.util.Hashtable;

import org.belriren.custom.CheckableImageButton;
import org.belriren.custom.CompatibilityUtil;
import org.belriren.edit.R;
import org.belriren.edit.custom.EditDurationModel;

public class EditDurationFragment extends DialogFragment implements View.OnLongClickListener, View.OnTouchListener,
		CheckableImageButton.OnImageCheckedChangeListener, CheckableImageButton.OnImageCurrentChangeListener {
	private OnDurationChangedListener listener;

	public interface OnDurationChangedListener {
		void onDurationChanged(String key, Object value);
	}

	/**
	 * Suppresses checked-state callbacks until the first updateUI has run; setSettings repaints
	 * only after that point.
	 */
	private boolean isInitializing = true;
	/**
	 * Press position, compared on release so that only a nearly still touch counts as a click.
	 */
	private float mPrevX = 0;
	private float mPrevY = 0;
	private CheckableImageButton mDottedButton;
	private CheckableImageButton mTripletButton;
	private CheckableImageButton mStaccatoButton;
	private EditTooltipFragment mTooltip;
	private CheckableImageButton mDurationButton;
	private CheckableImageButton mCurrentDurationButton = null;
	// keep it in correct order
	private final CheckableImageButton mCheckButton[] = new CheckableImageButton[8];
	// keep it in correct order
	private final int restEffectID[] = { R.drawable.note_auto, R.drawable.rest01, R.drawable.rest02, R.drawable.rest04,
			R.drawable.rest08, R.drawable.rest16, R.drawable.rest32, R.drawable.rest64 };
	private static EditDurationModel sInfo;
	/**
	 * Cleared while the code sets checks itself, so the dotted and triplet handlers do not report
	 * those changes.
	 */
	private boolean bNotify = true;
	private boolean bLongClickFlag = false;
	private View mLongClickView = null;

	/**
	 * Maps each button id to the image its press tooltip shows. Every CheckableImageButton using
	 * this touch listener needs an entry, since the lookup result is unboxed to int.
	 */
	private static final Hashtable<Integer, Integer> keyMap = new Hashtable<Integer, Integer>() {
		{
			put(R.id.edit_duration_auto, R.drawable.note_auto);
			put(R.id.edit_duration_1, R.drawable.not01);
			put(R.id.edit_duration_2, R.drawable.not02);
			put(R.id.edit_duration_4, R.drawable.not04);
			put(R.id.edit_duration_8, R.drawable.not08);
			put(R.id.edit_duration_16, R.drawable.not16);
			put(R.id.edit_duration_32, R.drawable.not32);
			put(R.id.edit_duration_64, R.drawable.not64);
			put(R.id.edit_duration_dotted, R.drawable.note_dotted);
			put(R.id.edit_duration_triplet, R.drawable.note_triplet);
			put(R.id.edit_staccato, R.drawable.note_staccato);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			listener = (OnDurationChangedListener) getTargetFragment();
		} catch (ClassCastException e) {
			throw new ClassCastException("Calling Fragment must implement OnDurationChangedListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without a model the fragment stops showing as a dialog and dismisses itself, creating no
		// view.
		if (sInfo == null) { setShowsDialog(false); dismiss(); return null; }
		View v = inflater.inflate(R.layout.edit_duration_fragment, container, false);

		getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().setCanceledOnTouchOutside(true);
		getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		int orientation = getResources().getConfiguration().orientation;
		WindowManager.LayoutParams wmlp = getDialog().getWindow().getAttributes();
		// Phones anchor the dialog 43 dp below the top. Tablets anchor it at the bottom left, 134
		// dp in from the left, and 214 dp up in portrait or 168 dp up in landscape.
		if (!CompatibilityUtil.isTablet(getActivity())) {
			wmlp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
			wmlp.y = (int) (43 * CompatibilityUtil.density);
		} else {
			wmlp.gravity = Gravity.BOTTOM | Gravity.LEFT;
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				wmlp.y = (int) (214 * CompatibilityUtil.density);
			} else {
				wmlp.y = (int) (168 * CompatibilityUtil.density);
			}
			wmlp.x = (int) (134 * CompatibilityUtil.density);
		}

		getDialog().getWindow().setAttributes(wmlp);

		// Passing sInfo.duration lets the matching button become mDurationButton. The three
		// toggles pass 99, which matches no index, so none of them can be taken as the duration
		// button.
		mCheckButton[0] = createCheckableImageButton(v, 0, R.id.edit_duration_auto, sInfo.duration);
		mCheckButton[1] = createCheckableImageButton(v, 1, R.id.edit_duration_1, sInfo.duration);
		mCheckButton[2] = createCheckableImageButton(v, 2, R.id.edit_duration_2, sInfo.duration);
		mCheckButton[3] = createCheckableImageButton(v, 3, R.id.edit_duration_4, sInfo.duration);
		mCheckButton[4] = createCheckableImageButton(v, 4, R.id.edit_duration_8, sInfo.duration);
		mCheckButton[5] = createCheckableImageButton(v, 5, R.id.edit_duration_16, sInfo.duration);
		mCheckButton[6] = createCheckableImageButton(v, 6, R.id.edit_duration_32, sInfo.duration);
		mCheckButton[7] = createCheckableImageButton(v, 7, R.id.edit_duration_64, sInfo.duration);
		mDottedButton = createCheckableImageButton(v, 0, R.id.edit_duration_dotted, 99);
		mTripletButton = createCheckableImageButton(v, 0, R.id.edit_duration_triplet, 99);
		mStaccatoButton = createCheckableImageButton(v, 0, R.id.edit_staccato, 99);

		if (sInfo != null) {
			updateUI();
			isInitializing = false;
		}
		return v;
	}

	/**
	 * A plain checked button means selected but not current. An outline means the value of the
	 * current note. For example, with duration 3 and currentDuration 4, button 3 is checked on a
	 * plain background and button 4 is unchecked with an outline. With both at 3, the single
	 * button is checked with an outline.
	 */
	private void updateUI() {
		bNotify = false;

		// The previous duration button is unchecked and reset before the reference moves, or two
		// buttons would stay checked.
		if (mDurationButton != mCheckButton[sInfo.duration]) {
			mDurationButton.setChecked(false);
			mDurationButton.setBackgroundResource(R.drawable.btn_keyboard_selector);
			mDurationButton = mCheckButton[sInfo.duration];
		}
		if (mCurrentDurationButton != null) {
			mCurrentDurationButton.setChecked(false);
			mCurrentDurationButton.setBackgroundResource(R.drawable.btn_keyboard_selector);
		}
		// A currentDuration of 0 or below leaves no current button, so auto is never outlined.
		mCurrentDurationButton = sInfo.currentDuration > 0 ? mCheckButton[sInfo.currentDuration] : null;

		mDurationButton.setChecked(true);
		if (mDurationButton != mCurrentDurationButton) {
			mDurationButton
					.setBackgroundResource(sInfo.duration == sInfo.currentDuration ? R.drawable.btn_keyboard_outline_selector
							: R.drawable.btn_keyboard_selector);
		}

		if (null != mCurrentDurationButton) {
			mCurrentDurationButton.setChecked(sInfo.duration == sInfo.currentDuration);
			mCurrentDurationButton
					.setBackgroundResource(sInfo.currentDuration > 0 ? R.drawable.btn_keyboard_outline_selector
							: R.drawable.btn_keyboard_selector);
		}

		mDottedButton.setChecked(sInfo.isDotted);
		mDottedButton
				.setBackgroundResource(sInfo.currentIsDotted ? R.drawable.btn_keyboard_outline_selector
						: R.drawable.btn_keyboard_selector);
		mTripletButton.setChecked(sInfo.isTriplet);
		mTripletButton.setBackgroundResource(sInfo.currentIsTriplet ? R.drawable.btn_keyboard_outline_selector
				: R.drawable.btn_keyboard_selector);
		mStaccatoButton.setChecked(sInfo.currentIsStaccato);
		// Staccato is greyed out and disabled unless the current note has a duration above 0.
		setEnabledState((sInfo.currentDuration > 0) ? true : false, R.drawable.note_staccato, mStaccatoButton);
		mStaccatoButton.setBackgroundResource(sInfo.currentIsStaccato ? R.drawable.btn_keyboard_outline_selector
				: R.drawable.btn_keyboard_selector);

		bNotify = true;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * The tag set here is the index that onImageCheckedChanged stores as the new duration.
	 */
	private CheckableImageButton createCheckableImageButton(View v, int index, int resId, int duration) {
		CheckableImageButton button = (CheckableImageButton) v.findViewById(resId);
		button.setOnImageCheckedChangeListener(this);
		button.setOnImageCurrentChangeListener(this);
		button.setOnTouchListener(this);
		// Only indices 1 to 7 get rest images when the current note is a rest.
		if (sInfo.currentIsRest && (index > 0) && (index < 8)) {
			button.setImageDrawable(getResources().getDrawable(restEffectID[index]));
		}
		button.setOnLongClickListener(this);
		button.setTag(index);
		if (index == duration) {
			mDurationButton = button;
		}
		if (index == sInfo.currentDuration) {
			mCurrentDurationButton = button;
		}
		return button;
	}

	private void setEnabledState(boolean enabled, int resId, ImageButton b) {
		Drawable d = getResources().getDrawable(resId);
		if (!enabled) {
			// mutate gives this drawable its own state, so the grey filter does not tint other
			// users of the same resource.
			d = d.mutate();
			d.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
		}
		b.setImageDrawable(d);
		b.setEnabled(enabled);
	}

	public void onImageCheckedChanged(CheckableImageButton ctrl, boolean newState) {
		if (isInitializing)
			return;
		// For the duration group only a button becoming checked acts. Choosing auto (0) also
		// clears dotted and triplet with notifications off, so only "duration" is reported.
		if (ctrl.getGroup().equals("editduration")) {
			if (newState) {
				sInfo.duration = (Integer) ctrl.getTag();
				if (sInfo.duration == 0) {
					bNotify = false;
					mDottedButton.setChecked(sInfo.isDotted = false);
					mTripletButton.setChecked(sInfo.isTriplet = false);
					bNotify = true;
				}
				listener.onDurationChanged("duration", sInfo.duration);
			}
		} else {
			if (mStaccatoButton == ctrl) {
				sInfo.currentIsStaccato = newState;
				listener.onDurationChanged("staccato", sInfo.currentIsStaccato);
			} else if (mDottedButton == ctrl) {
				// Dotted and triplet exclude each other: checking one unchecks the other and
				// clears its model flag.
				if (newState && sInfo.isTriplet) {
					mTripletButton.setChecked(sInfo.isTriplet = false);
				}
				sInfo.isDotted = newState;
				// The current note's flag follows only when currentDuration is above -1.
				if (sInfo.currentDuration > -1) {
					sInfo.currentIsDotted = sInfo.isDotted;
				}
				if (bNotify) {
					listener.onDurationChanged("dotted", sInfo.isDotted);
				}
			} else if (mTripletButton == ctrl) {
				if (newState && sInfo.isDotted) {
					mDottedButton.setChecked(sInfo.isDotted = false);
				}
				sInfo.isTriplet = newState;
				if (sInfo.currentDuration > -1) {
					sInfo.currentIsTriplet = sInfo.isTriplet;
				}
				if (bNotify) {
					listener.onDurationChanged("triplet", sInfo.isTriplet);
				}
			}
		}
	}

	public void onImageCurrentChanged(CheckableImageButton ctrl, boolean newState) {

	}

	/**
	 * Safe to call twice: the reference is nulled after dismissal.
	 */
	private void closeTooltip() {
		if (mTooltip != null)
			mTooltip.dismiss();
		mTooltip = null;
	}

	public boolean onLongClick(View v) {
		closeTooltip();
		String contentDescription = (String) v.getContentDescription();
		if ((getActivity() != null) && (contentDescription != null)) {
			Toast toast = Toast.makeText(getActivity(), contentDescription, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 0);
			toast.show();
		}
		return true;
	}

	public EditDurationModel getModel() {
		return sInfo;
	}

	public void setSettings(EditDurationModel info) {
		sInfo = info;
		if (!isInitializing)
			updateUI();
	}

	/**
	 * Runs the long-press runnable after a delay.
	 */
	final Handler handler = new Handler();

	Runnable mLongPressed = new Runnable() {
		public void run() {
			// Setting the flag first stops the later release from also counting as a click.
			bLongClickFlag = true;
			onLongClick(mLongClickView);
		}
	};

	/**
	 * Returning true consumes the whole gesture, so the click is triggered here with performClick.
	 * For example, a press at (100, 50) released at (108, 55) within a second moves 8 and 5, both
	 * within 10, and clicks; a release after 1.2 s does not click.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			bLongClickFlag = false;
			mLongClickView = v;
			// Holding for 1000 ms fires the long press unless a release or cancel removes it
			// first.
			handler.postDelayed(mLongPressed, 1000);
			mPrevX = event.getX();
			mPrevY = event.getY();
			int id = v.getId();
			int[] location = { 0, 0 };
			v.getLocationOnScreen(location);
			if (v instanceof CheckableImageButton) {
				int resId = keyMap.get(id);
				mTooltip = new EditTooltipFragment();
				mTooltip.setImageContent(resId, location[0], location[1], v.getWidth(), v.getHeight());
				// The tooltip is its own dialog fragment, shown over this one and aimed back at
				// it.
				mTooltip.setTargetFragment(this, 0);
				mTooltip.show(getFragmentManager(), "Edit Tooltip");
			}
			return true;
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			handler.removeCallbacks(mLongPressed);
			closeTooltip();
			// treat as a click only if the pointer barely moved and no long press fired
			float deltaX = Math.abs(mPrevX - event.getX());
			float deltaY = Math.abs(mPrevY - event.getY());
			if (deltaX <= 10 && deltaY <= 10 && !bLongClickFlag) {
				v.playSoundEffect(SoundEffectConstants.CLICK);
				v.performClick();
			}
			return true;
		} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			handler.removeCallbacks(mLongPressed);
			closeTooltip();
			return true;
		}
		return false;
	}
}
