package org.belriren.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The row of one string in the tuning dialog: a down button, the note text and an up button,
 * inflated from tuning_updown. The dialog sets the buttons' listeners and tags itself.
 */
public class TuningUpDown extends LinearLayout {

	private ImageButton mDown;
	private ImageButton mUp;
	private TextView mText;

	public TuningUpDown(Context context) {
		super(context);
		init(context);
	}

	public TuningUpDown(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TuningUpDown(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.tuning_updown, this, true);
		LinearLayout layout = (LinearLayout) findViewById(R.id.updown_tuning_layout);
		mDown = (ImageButton) layout.findViewById(R.id.updowm_down);
		mUp = (ImageButton) layout.findViewById(R.id.updowm_up);
		mText = (TextView) layout.findViewById(R.id.updown_tuning);
	}

	public ImageButton getDownButton() {
		return mDown;
	}

	public ImageButton getUpButton() {
		return mUp;
	}

	public void setText(String text) {
		mText.setText(text);
	}
}
