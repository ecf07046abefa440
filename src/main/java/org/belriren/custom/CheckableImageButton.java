package org.belriren.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.belriren.TEFpad.R;

/**
 * An ImageButton with a checked state, set in layouts through button_group, is_checked,
 * is_current and personality (check or radio). A click toggles a check button and checks a radio
 * button; the buttons of a group do not uncheck each other, their owner does that. The checked
 * state shows as the checked and selected drawable states.
 */
public class CheckableImageButton extends ImageButton {

	public static final int PERSONALITY_CHECK = 0;
	public static final int PERSONALITY_RADIO = 1;

	private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };

	public interface OnImageCheckedChangeListener {
		public void onImageCheckedChanged(CheckableImageButton ctrl, boolean newState);
	}

	public interface OnImageCurrentChangeListener {
		public void onImageCurrentChanged(CheckableImageButton ctrl, boolean newState);
	}

	private String mGroup = "";
	private boolean mChecked = false;
	private boolean mCurrent = false;
	private int mPersonality = PERSONALITY_CHECK;
	private boolean mBroadcasting = false;

	private OnImageCheckedChangeListener mOnCheckedChangeListener;
	private OnImageCurrentChangeListener mOnCurrentChangeListener;

	public CheckableImageButton(Context context) {
		super(context);
	}

	public CheckableImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	public CheckableImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	private void init(Context context, AttributeSet attrs, int defStyle) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CheckableImageButton, defStyle, 0);
		String group = a.getString(R.styleable.CheckableImageButton_button_group);
		if (group != null)
			mGroup = group;
		mChecked = a.getBoolean(R.styleable.CheckableImageButton_is_checked, false);
		mCurrent = a.getBoolean(R.styleable.CheckableImageButton_is_current, false);
		mPersonality = a.getInt(R.styleable.CheckableImageButton_personality, PERSONALITY_CHECK);
		a.recycle();
		setSelected(mChecked);
		setActivated(mCurrent);
		refreshDrawableState();
	}

	/**
	 * The listener hears only real changes, so setting the state a button already has is silent;
	 * as with CompoundButton, changes made while the listener of this button runs are not reported
	 * again, which would recurse.
	 */
	public void setChecked(boolean checked) {
		if (mChecked == checked)
			return;
		mChecked = checked;
		setSelected(checked);
		refreshDrawableState();
		if (mOnCheckedChangeListener == null || mBroadcasting)
			return;
		mBroadcasting = true;
		mOnCheckedChangeListener.onImageCheckedChanged(this, checked);
		mBroadcasting = false;
	}

	public boolean isChecked() {
		return mChecked;
	}

	/**
	 * The button_group of the layout, "" when it has none.
	 */
	public String getGroup() {
		return mGroup;
	}

	public void setOnImageCheckedChangeListener(OnImageCheckedChangeListener listener) {
		mOnCheckedChangeListener = listener;
	}

	public void setOnImageCurrentChangeListener(OnImageCurrentChangeListener listener) {
		mOnCurrentChangeListener = listener;
	}

	@Override
	public boolean performClick() {
		// The state changes before the click listener runs, so it reads the new state.
		if (mPersonality == PERSONALITY_RADIO)
			setChecked(true);
		else
			setChecked(!mChecked);
		return super.performClick();
	}

	@Override
	public int[] onCreateDrawableState(int extraSpace) {
		int[] state = super.onCreateDrawableState(extraSpace + 1);
		if (mChecked)
			mergeDrawableStates(state, CHECKED_STATE_SET);
		return state;
	}
}
