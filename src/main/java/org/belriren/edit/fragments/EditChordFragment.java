/*
 * Runs a small dialog for editing a chord diagram, positioned near the bottom of the screen, with
 * a name field, a fret diagram view and a row of buttons. All edits go straight into one static
 * EditChordModel supplied through setSettings, and every change is pushed back to the ChordBuilder
 * view with setSettings so it redraws. Touches on the diagram toggle a finger mark on a string,
 * while the fret buttons move the visible fret window and drop marks that fall outside it. Results
 * go to the target fragment, which must implement OnChordChangedListener, as a key ("guess",
 * "cancel", "save" or "keyboard") plus the model or a Boolean.
 */
package org.belriren.edit.fragments;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import org.belriren.custom.CompatibilityUtil;
import org.belriren.custom.EditTextBackEvent;
import org.belriren.edit.R;
import org.belriren.edit.custom.ChordBuilder;
import org.belriren.edit.custom.EditChordModel;

public class EditChordFragment extends DialogFragment implements View.OnClickListener, View.OnLongClickListener,
		View.OnTouchListener, EditTextBackEvent.EditTextImeBackListener {
	private final boolean mIsCancel = false;
	private EditTextBackEvent mChordName;
	private LinearLayout mDummy;
	private ImageButton mFretUpButton;
	private ImageButton mFretDownButton;
	private ImageButton mFingerButton;
	/**
	 * Static, so every instance of this dialog shares it; setSettings stores the caller's object
	 * itself, so the caller sees each edit made here.
	 */
	private static EditChordModel sInfo;
	private ChordBuilder chordView;
	private OnChordChangedListener listener;

	public interface OnChordChangedListener {
		void onChordChanged(String key, Object value);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// A target that does not implement the interface makes this cast throw; it is rethrown
			// with a message naming the required interface.
			listener = (OnChordChangedListener) getTargetFragment();
		} catch (ClassCastException e) {
			throw new ClassCastException("Calling Fragment must implement OnChordChangedListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.edit_chord_fragment, container, false);

		getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		// requestFeature must come before the dialog's content view is set, which DialogFragment
		// does only after onCreateView returns.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().setCanceledOnTouchOutside(false);
		getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		int orientation = getResources().getConfiguration().orientation;
		WindowManager.LayoutParams wmlp = getDialog().getWindow().getAttributes();
		wmlp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

		// Phones sit 108 dp above the bottom, or 118 dp at density 2 or more; at density 3 that is
		// 354 px. Tablets sit 214 dp up in portrait and 168 dp up in landscape.
		if (!CompatibilityUtil.isTablet(getActivity())) {
			// we do this only for smartphones version
			int position = (CompatibilityUtil.density < 2) ? 108 : 118;
			wmlp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			wmlp.y = (int) (position * CompatibilityUtil.density);
		} else {
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				wmlp.y = (int) (214 * CompatibilityUtil.density);
			} else {
				wmlp.y = (int) (168 * CompatibilityUtil.density);
			}
		}

		getDialog().getWindow().setAttributes(wmlp);

		// the root takes the focus from the name when the soft keyboard is closed
		mDummy = (LinearLayout) v;
		mChordName = (EditTextBackEvent) v.findViewById(R.id.edit_chord_name);
		mChordName.setOnEditTextImeBackListener(this);
		mChordName.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			// smaller font while empty, larger once a name is typed
			public void onTextChanged(CharSequence text, int start, int before, int count) {
				if (0 == text.length()) {
					mChordName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				} else {
					mChordName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
				}
			}
		});

		chordView = (ChordBuilder) v.findViewById(R.id.edit_chord_view);
		chordView.setOnTouchListener(this);
		mFretUpButton = createImageButton(v, R.id.edit_chord_up);
		mFretDownButton = createImageButton(v, R.id.edit_chord_down);
		mFingerButton = createImageButton(v, R.id.edit_chord_finger);
		// Guess, delete and close need only the click wiring, so their returned buttons are not
		// kept.
		createImageButton(v, R.id.edit_chord_guess);
		createImageButton(v, R.id.edit_chord_delete);
		createImageButton(v, R.id.edit_chord_close);

		if (sInfo != null) {
			// Fret 14 still allows one step up, to 15, where the up button is disabled.
			mFretUpButton.setEnabled(sInfo.fret <= 14);
			mFretDownButton.setEnabled(sInfo.fret != 0);
			mChordName.setText(sInfo.chordName);
			chordView.setSettings(sInfo);
		}
		return v;
	}

	/**
	 * The resource id is stored as the tag because onClick dispatches on the tag, not on the view
	 * id.
	 */
	private ImageButton createImageButton(View v, int resId) {
		ImageButton button = (ImageButton) v.findViewById(resId);
		button.setOnClickListener(this);
		button.setOnLongClickListener(this);
		button.setTag(resId);
		return button;
	}

	@Override
	public void onStart() {
		super.onStart();
		// safety check
		if (CompatibilityUtil.isTablet(getActivity()) && getDialog() != null)
			getDialog().getWindow().setLayout((int) (315 * CompatibilityUtil.density),
					(int) (410 * CompatibilityUtil.density));
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}

	/**
	 * Each string has two mark slots holding a fret number or -1 for none: slot 0 is written while
	 * filled is true, slot 1 while it is false. A mark is cleared when it equals the current fret
	 * (unless it is 0) or lies beyond fret + 5. For example, at fret 3 marks 3 and 9 are cleared,
	 * while 0 and 8 are kept.
	 */
	private void adjustFingers() {
		for (int i = 0; i < sInfo.fingers.length; i++) {
			if (((sInfo.fingers[i][0] == sInfo.fret) && (sInfo.fingers[i][0] != 0))
					|| (sInfo.fingers[i][0] > sInfo.fret + 5)) {
				sInfo.fingers[i][0] = -1;
			}
			if (((sInfo.fingers[i][1] == sInfo.fret) && (sInfo.fingers[i][1] != 0))
					|| (sInfo.fingers[i][1] > sInfo.fret + 5)) {
				sInfo.fingers[i][1] = -1;
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = (Integer) v.getTag();
		if (id == R.id.edit_chord_up) {
			sInfo.fret++;
			// Marks are pruned before the buttons are re-enabled and the view redraws, so the
			// diagram never shows a mark outside the new window.
			adjustFingers();
			mFretDownButton.setEnabled(sInfo.fret > 0);
			mFretUpButton.setEnabled(sInfo.fret < 15);
			chordView.setSettings(sInfo);
		} else if (id == R.id.edit_chord_down) {
			sInfo.fret--;
			adjustFingers();
			mFretDownButton.setEnabled(sInfo.fret > 0);
			mFretUpButton.setEnabled(sInfo.fret < 15);
			chordView.setSettings(sInfo);
		} else if (id == R.id.edit_chord_finger) {
			// Flipping filled picks which slot later touches write, and the button icon shows the
			// mode.
			sInfo.filled = !sInfo.filled;
			mFingerButton.setImageResource(sInfo.filled ? R.drawable.fing8 : R.drawable.fing9);
			chordView.setSettings(sInfo);
		} else if (id == R.id.edit_chord_guess) {
			Log.i("TEFPAD", "R.id.edit_chord_guess");
			listener.onChordChanged("guess", sInfo);
			// The name field is reloaded from the model after the listener returns, so a name the
			// listener wrote into sInfo is shown.
			mChordName.setText(sInfo.chordName);
		} else if (id == R.id.edit_chord_delete) {
			listener.onChordChanged("cancel", sInfo);
			getDialog().dismiss();
		} else if (id == R.id.edit_chord_close) {
			// The typed name is copied into the model before saving, because the text field is the
			// only place it is kept until now.
			sInfo.chordName = mChordName.getText().toString();
			listener.onChordChanged("save", sInfo);
			getDialog().dismiss();
		}
	}

	public boolean onTouch(View v, MotionEvent event) {
		// Touch pixels are divided by density so they can be compared with chY, chX and frXY. The
		// row gives j: with chY 40 and frXY 20, y 25 gives i = (25 - 10) / 20 - 1 = -1, so j is 0;
		// at fret 2, y 65 gives i = 2 + 25 / 20 = 3, so j is 4. Rows outside -1..fret+4, that is j
		// outside 0..fret+5, are ignored.
		int x = (int) (event.getX() / CompatibilityUtil.density);
		int y = (int) (event.getY() / CompatibilityUtil.density);
		int i = -1;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (y < chordView.chY) {
				i = (y - (chordView.chY - chordView.frXY - 10)) / chordView.frXY - 1;
			} else {
				i = sInfo.fret + (y - chordView.chY) / chordView.frXY;
			}
			if (i < -1 || i > sInfo.fret + 4)
				return false;

			int j = i + 1;
			// The column is the string index: with chX 30 and frXY 20, x 45 gives (45 - 20) / 20 =
			// 1.
			i = (x - (chordView.chX - chordView.frXY / 2)) / chordView.frXY;
			if (i < 0 || i >= sInfo.strings)
				return false;

			// For instrument value 4 on string 0 with fret below 4, a touch on row 5 is stored as
			// 0.
			if (sInfo.inst == 4 && i == 0 && sInfo.fret < 4) {
				if (j == 5)
					j = 0;
				if (j < -1)
					return false;
			}

			// In hollow mode row 0 becomes -1, so touching it only clears that string's slot 1.
			if (!(sInfo.filled) && j == 0)
				j -= 1;
			if (sInfo.filled) {
				// Touching the value already stored toggles it off to -1.
				sInfo.fingers[i][0] = (sInfo.fingers[i][0] != j) ? j : -1;
			} else {
				sInfo.fingers[i][1] = (sInfo.fingers[i][1] != j) ? j : -1;
			}
			chordView.setSettings(sInfo);
			return true;
		}
		return false;
	}

	@Override
	public boolean onLongClick(View v) {
		String contentDescription = (String) v.getContentDescription();
		Toast toast = Toast.makeText(getActivity(), contentDescription, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 0);
		toast.show();
		return true;
	}

	/**
	 * Before the view exists only the reference is stored, and onCreateView applies it later;
	 * afterwards the name and diagram refresh at once.
	 */
	public void setSettings(EditChordModel info) {
		sInfo = info;
		if (chordView != null) {
			mChordName.setText(info.chordName);
			chordView.setSettings(sInfo);
		}
	}

	/**
	 * The soft keyboard's back key reports "keyboard" with true to the listener and moves focus to
	 * the root layout, so the name field loses it.
	 */
	public void onImeBack(EditTextBackEvent ctrl, KeyEvent e) {
		showEditKeyboard(true);
		mDummy.requestFocus();
	}

	private void showEditKeyboard(boolean show) {
		listener.onChordChanged("keyboard", show);
	}
}
