/*
 * Builds and runs an options dialog that edits a shared OptionsModel in place and reports each
 * edit to its target fragment through onOptionsChanged, passing a group name such as "tempo" or
 * "measures". setOptions must supply the model and the caller must set a target fragment before
 * the dialog is shown, since onCreateView needs the model and onCreate takes the listener from the
 * target. onCreateView wires every control to a model field. The image button groups, color
 * picker, tuning list, reset prompt, seek bars, radio group and check boxes all write straight
 * into the model, so changes made before the dialog is cancelled stay in it. Each image button
 * group remembers its selected button in a field, and onStart marks that button checked.
 */
package org.belriren.core.fragments;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import org.belriren.core.R;
import org.belriren.core.custom.OptionsModel;
import org.belriren.custom.CheckableImageButton;
import org.belriren.custom.CheckableImageButton.OnImageCheckedChangeListener;
import org.belriren.custom.CompatibilityUtil;
import org.belriren.custom.util.Constants;

import yuku.ambilwarna.AmbilWarnaDialog;
import yuku.ambilwarna.AmbilWarnaDialog.OnAmbilWarnaListener;

/**
 * The fragment is itself the handler for list picks, check box clicks, long presses, yes/no
 * answers, radio changes and image group changes, and each handler branches on the view or group
 * that called it.
 */
public class OptionsFragment extends DialogFragment implements  GenericListFragment.OnListChangedListener, OnClickListener, OnLongClickListener, MessageBoxFragment.YesNoListener, OnCheckedChangeListener, OnImageCheckedChangeListener
 {
	
	// This interface defines the type of messages I want to communicate to my owner
	public interface OnOptionsChangedListener {
		// These methods are the different events and need to be implemented
		public void onOptionsChanged(String group);
	}

	// Member variables
	private static OptionsModel options;		// Reference to the options data to be manipulated
	/**
	 * Every handler calls this right after writing the model, so the owner sees each change as it
	 * happens.
	 */
	private OnOptionsChangedListener listener;		// Object we call back when an option changes.

	private Button mTuningButton;
    private ImageView imgView;
	private LinearLayout mTablanoteLayout;
	private RadioGroup mLanguageGroup;
	/**
	 * Holds either mForegroundButton or mBackgroundButton, set just before the picker opens; the
	 * picker compares against it to choose which color to read and write.
	 */
	private Button mColorButton;
	private Button mForegroundButton;
	private Button mBackgroundButton;
	private Button mPreviewButton;
	private ImageView mTextColorView;
	private Button mDefaultButton;
	private ImageButton mCancelButton;
    /**
     * Its progress is options.speed / 10, so the speed moves in steps of 10.
     */
    private SeekBar mRelativeSpeedSeekBar;
    private TextView tempoValue;
    
	/**
	 * Each of these four fields holds the selected button of its group; onImageCheckedChanged
	 * swaps it when another button is checked, and onStart checks it.
	 */
	private CheckableImageButton mMeasuresButton;
	private CheckableImageButton mNotationButton;
	private CheckableImageButton mStemsButton;
	private CheckableImageButton mModeButton;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Verify that my calling fragment implements the callback interface
		try {
			// A target fragment that does not implement the interface makes this cast fail, and
			// the rethrown exception names the missing interface.
			listener = (OnOptionsChangedListener) getTargetFragment();
		} catch (ClassCastException e) {
			throw new ClassCastException("Calling Fragment must implement OnOptionsChangedListener");
		}

	}

	public void doTuningPopup() {
    	GenericListFragment listFragment = new GenericListFragment();
		Bundle b = new Bundle();
		b.putString("title", getString(R.string.tuning_title));
        b.putStringArray("list", Constants.tuning);
        // The list opens on the current tuning index and, because this fragment is its target,
        // returns the pick through onListChanged.
        b.putInt("selected", options.tuning);
        listFragment.setArguments(b);
        // Deliver the selection back to this fragment
        listFragment.setTargetFragment(this,0);
		listFragment.show(getFragmentManager(), getString(R.string.tuning_title));
    }

 	public void doResetMessageBox() {
        // The answer comes back to onYes or onNo; this fragment does no reset itself and only
        // sends the "default" group to the owner.
        MessageBoxFragment answerFragment = MessageBoxFragment.newInstance(this, R.string.restore_default_settings, R.string.confirm_alert, "");
        answerFragment.show(getFragmentManager(), "tag");
  	}

	private void LaunchColorPicker() {

		// The button that opened the picker decides the starting color; after a tap on the
		// background button, for example, the picker opens on options.backgroundColor.
		int color = mColorButton == mForegroundButton ? options.foregroundColor : options.backgroundColor;
		// Create the Ambil Warna dialog with the current color.
		AmbilWarnaDialog dialog = new AmbilWarnaDialog(getActivity(), color, new OnAmbilWarnaListener() {
			public void onOk(AmbilWarnaDialog dialog, int color) {
				// color is the color selected by the user.
				if (mColorButton == mForegroundButton) {
					// The foreground color is shown as the text color of its own button and of the
					// preview, while the background color fills the preview and the text color
					// image.
					options.foregroundColor = color;
					mForegroundButton.setTextColor(options.foregroundColor);
					mPreviewButton.setTextColor(options.foregroundColor);
					listener.onOptionsChanged("foregroundcolor");
				}
				else
				if (mColorButton == mBackgroundButton) {
					options.backgroundColor = color;
					mPreviewButton.setBackgroundColor(options.backgroundColor);
					mTextColorView.setBackgroundColor(options.backgroundColor);
					listener.onOptionsChanged("backgroundcolor");
				}
			}

			public void onCancel(AmbilWarnaDialog dialog) {
				//nothing to do 
			}
		});

		// Launch the color picker.
		dialog.show();
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The model lives in the static field set by setOptions; without it there is nothing to
		// edit, so the fragment closes and returns no view.
		if (options == null) { setShowsDialog(false); dismiss(); return null; }
		// Inflate the layout for this Fragment
		View v = inflater.inflate(R.layout.options_fragment, container, false);
		CheckableImageButton b;
        
        CompatibilityUtil.configureDialogFeatures(getDialog(), true);
        
        // Options ////////////////////////////////////////////
        b = createCheckableImageButton (v, 0, R.id.screenmode_auto, options.screenmode);
        // Each button is tagged with its position, and the one whose position equals the stored
        // value becomes the group's selected button; screenmode 2, for example, selects the rows
        // button. screenmode must be 0 to 2 and measureWidth and tabStems 0 to 3 so that each
        // field is set before onStart checks it.
        if(options.screenmode == 0)
        	mModeButton = b;
        b = createCheckableImageButton (v, 1, R.id.screenmode_page, options.screenmode);
        if(options.screenmode == 1)
        	mModeButton = b;
        b = createCheckableImageButton (v, 2, R.id.screenmode_rows, options.screenmode);
        if(options.screenmode == 2)
        	mModeButton = b;

       // Options ////////////////////////////////////////////
        b = createCheckableImageButton (v, 0, R.id.measuresButton1, options.measureWidth);
        if(options.measureWidth == 0)
        	mMeasuresButton = b;
        b = createCheckableImageButton (v, 1, R.id.measuresButton2, options.measureWidth);
        if(options.measureWidth == 1)
        	mMeasuresButton = b;
        b = createCheckableImageButton (v, 2, R.id.measuresButton3,options.measureWidth);
        if(options.measureWidth == 2)
        	mMeasuresButton = b;
        b = createCheckableImageButton (v, 3, R.id.measuresButton4, options.measureWidth);
        if(options.measureWidth == 3)
        	mMeasuresButton = b;

        b = createCheckableImageButton (v, 0, R.id.notationButton1, options.display);
        if(options.display == 0)
        	mNotationButton = b;
        b = createCheckableImageButton (v, 1, R.id.notationButton2, options.display);
        if(options.display == 1)
        	mNotationButton = b;
        b = createCheckableImageButton (v, 2, R.id.notationButton3, options.display);
        // notation is the one group with a fallback: a display value other than 0, 1 or 2 selects
        // the third button.
        if((options.display == 2) || (mNotationButton == null))
        	mNotationButton = b;

        b = createCheckableImageButton (v, 0, R.id.stemsButton1, options.tabStems);
        if(options.tabStems == 0)
        	mStemsButton = b;
        b = createCheckableImageButton (v, 1, R.id.stemsButton2, options.tabStems);
        if(options.tabStems == 1)
        	mStemsButton = b;
        b = createCheckableImageButton (v, 2, R.id.stemsButton3, options.tabStems);
        if(options.tabStems == 2)
        	mStemsButton = b;
        b = createCheckableImageButton (v, 3, R.id.stemsButton4, options.tabStems);
        if(options.tabStems == 3)
        	mStemsButton = b;

        // Both color buttons record themselves in mColorButton before opening the picker, and all
        // previews start from the colors stored in the model.
        mForegroundButton  = (Button) v.findViewById(R.id.foreground_btn);
        mForegroundButton.setTextColor(options.foregroundColor);
        mForegroundButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mColorButton = mForegroundButton;
				LaunchColorPicker();
			}
		});
        mPreviewButton = (Button) v.findViewById(R.id.preview_btn);
        mPreviewButton.setTextColor(options.foregroundColor);
        mPreviewButton.setBackgroundColor(options.backgroundColor);
        mBackgroundButton  = (Button) v.findViewById(R.id.background_btn);
        mTextColorView = (ImageView) v.findViewById(R.id.text_preview_color_image);
        mTextColorView.setBackgroundColor(options.backgroundColor);
        mBackgroundButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mColorButton = mBackgroundButton;
				LaunchColorPicker();
			}
		});
        
        // The listener is attached before check(), so if the stored language differs from the
        // radio already checked, onCheckedChanged runs here and sends "notenames" while the view
        // is built. A language outside 0 to 2 checks nothing.
        mLanguageGroup = (RadioGroup)v.findViewById(R.id.language_group);
        mLanguageGroup.setOnCheckedChangeListener(this);
        switch(options.language) {
        case 0:
        	mLanguageGroup.check(R.id.language_radio_english);
        	break;
        case 1:
        	mLanguageGroup.check(R.id.language_radio_french);
        	break;
        case 2:
        	mLanguageGroup.check(R.id.language_radio_german);
        	break;
        }
        
        mTuningButton  = (Button) v.findViewById(R.id.tuning_button);
        // When bTEFpad is set, the tuning button and the tablature note section are both hidden.
        // Otherwise the label joins the title with the name at index options.tuning of
        // Constants.tuning.
        if(CompatibilityUtil.bTEFpad)
            mTuningButton.setVisibility(View.GONE);
        else {
        	mTuningButton.setText(getString(R.string.tuning_but_title) + ":\n" + Constants.tuning[options.tuning]);
            mTuningButton.setOnClickListener(new OnClickListener() {
        		@Override
        		public void onClick(View v) {
        			doTuningPopup();
                }
			});
		}

		    mTablanoteLayout = (LinearLayout) v.findViewById(R.id.options_tablanote_layout);
			CheckBox tbn = (CheckBox)v.findViewById(R.id.options_tablanote_onoff);
			tbn.setOnClickListener(this);
			tbn.setChecked(options.tablaNoteOnOff);
            if(CompatibilityUtil.bTEFpad)
				mTablanoteLayout.setVisibility(View.GONE);

        mDefaultButton = (Button) v.findViewById(R.id.default_button);
        mDefaultButton.setOnClickListener(new OnClickListener() {
    		@Override
            public void onClick(View v) {
    			doResetMessageBox();
            }
		});

        imgView = (ImageView) v.findViewById(R.id.options_tempo_imgv);
    	imgView.setOnLongClickListener(this);
        // A tap resets speed to 80, which moves the bar to 8 and shows 100%. A long press goes to
        // onLongClick, and its true result keeps that press from also counting as a tap.
        // mRelativeSpeedSeekBar is assigned below but is read only when the user taps.
        imgView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				options.speed = 80;
                mRelativeSpeedSeekBar.setProgress(
                        options.speed / 10);
				listener.onOptionsChanged("tempo");
			}
		});
        
        mRelativeSpeedSeekBar = (SeekBar) v.findViewById(R.id.options_seekbar_tempo);
        // Integer division drops any speed that isn't a multiple of 10; a stored 85 puts the bar
        // at 8.
        mRelativeSpeedSeekBar.setProgress(options.speed / 10);
        tempoValue = (TextView) v.findViewById(R.id.options_tempo_value);
        // The label shows speed plus 20 percent; progress 3 gives speed 30 and the label "50%".
        tempoValue.setText(((options.speed) + 20) + "%");
        mRelativeSpeedSeekBar
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar,
                                                  int progress, boolean fromUser) {
                        // While the bar is dragged, speed and label follow it without telling the
                        // owner. setProgress also lands here, so the reset tap updates the label.
                        options.speed = (progress) * 10;
                        tempoValue
                                .setText(((options.speed) + 20) + "%");
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // The owner hears "tempo" once per drag, when the finger lifts.
                        options.speed = (seekBar.getProgress()) * 10;
                        listener.onOptionsChanged("tempo");
                    }
                });

        // imgView is reused for the tempo, countdown and metronome images; after this method it
        // refers only to the metronome image.
        imgView = (ImageView) v.findViewById(R.id.options_countdown_imgv);
        imgView.setOnLongClickListener(this);
        CheckBox c = (CheckBox)v.findViewById(R.id.options_countdown_onoff);
		c.setOnClickListener(this);
		c.setChecked(options.countdown);
		
        imgView = (ImageView) v.findViewById(R.id.options_metronome_imgv);
        imgView.setOnLongClickListener(this);
        SeekBar s = (SeekBar)v.findViewById(R.id.options_seekbar_metronome);
        s.setProgress(options.metronome);
		// The metronome follows the same pattern as tempo, but stores the raw progress with no
		// scaling and reports "metronome" only when the drag ends.
		s.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar bar) {
				options.metronome = bar.getProgress();
				listener.onOptionsChanged("metronome");
			}
			@Override
			public void onStartTrackingTouch(SeekBar bar) {
				//nothing to do here
			}
			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				options.metronome = progress;
			}
		});

		// Cancel only closes the dialog. Every change made so far is already in the model and has
		// already been reported.
		mCancelButton = (ImageButton) v.findViewById(R.id.options_cancel);
		mCancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                getDialog().dismiss();
			}
		});

		// This check box, like countdown and tablature notes, is handled by the shared onClick
		// below.
		c = (CheckBox)v.findViewById(R.id.options_showprogress_onoff);
		c.setOnClickListener(this);
		c.setChecked(options.showProgressBar);

		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
        CompatibilityUtil.configureDialog(getDialog(), mCancelButton, 400, Gravity.BOTTOM | Gravity.RIGHT);

        // Each of these is already its group's selected field, so the guard in
        // onImageCheckedChanged ignores the event and no change is reported.
        mMeasuresButton.setChecked(true);
        mNotationButton.setChecked(true);
        mStemsButton.setChecked(true);
        mModeButton.setChecked(true);
	}

	@Override
	public boolean onLongClick(View v) {
    	Toast toast;
    	// Only the tempo, countdown and metronome ImageViews register this handler. Their content
    	// description is the toast text.
    	String text = (String) v.getContentDescription();
		toast = Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.show();
        return true;
	}

	/**
	 * Looks up the button, routes its check changes to onImageCheckedChanged and stores its
	 * position as the tag that becomes the option value.
	 */
	private CheckableImageButton createCheckableImageButton(View v, int pos, int resid, int value) {
		CheckableImageButton button;
		button = (CheckableImageButton) v.findViewById(resid);
        button.setOnImageCheckedChangeListener(this);
        button.setTag(pos);
        return button;
	}

	@Override
	public void onImageCheckedChanged(CheckableImageButton v, boolean isChecked) {
		// The button's group string decides which field changes. Only a newly checked button that
		// differs from the selected one counts, so unchecking the old button does nothing, and
		// neither does onStart rechecking the current one. For example, checking measuresButton3
		// unchecks the old button, stores tag 2 as measureWidth and reports "measures".
		if(v.getGroup().equals("measures")) {
			if(isChecked && (mMeasuresButton != v)) {
				mMeasuresButton.setChecked(false);
				mMeasuresButton = v;
				options.measureWidth = (Integer)v.getTag();
				listener.onOptionsChanged("measures");
			}
		}
		else
		if(v.getGroup().equals("notation")) {
			if(isChecked && (mNotationButton != v)) {
				mNotationButton.setChecked(false);
				mNotationButton = v;
				options.display = (Integer)v.getTag();
				listener.onOptionsChanged("notation");
			}
		}
		else
		if(v.getGroup().equals("stems")) {
			if(isChecked && (mStemsButton != v)) {
				mStemsButton.setChecked(false);
				mStemsButton = v;
				options.tabStems = (Integer)v.getTag();
				listener.onOptionsChanged("stems");
			}
		}
		else
		if(v.getGroup().equals("screenmode")) {
			if(isChecked && (mModeButton != v)) {
				mModeButton.setChecked(false);
				mModeButton = v;
				options.screenmode = (Integer)v.getTag();
				listener.onOptionsChanged("screenmode");
			}
		}
	}

	public void setOptions(OptionsModel options) {
		// This writes the static field, so one model is shared by every instance of this fragment
		// and stays set after this one is gone.
		this.options = options;
	}

	@Override
	public void onListChanged(int selected) {
		// selected is an index into Constants.tuning, the same array that filled the list in
		// doTuningPopup.
		options.tuning = selected;
		listener.onOptionsChanged("tuning");
		mTuningButton.setText(getString(R.string.tuning_but_title) + ": " +  Constants.tuning[selected]);
	}

	@Override
	public void onYes(int which) {
        // Defaults are restored by the owner when it receives "default"; this dialog then closes.
        listener.onOptionsChanged("default");
        dismiss();
	}

	@Override
	public void onNo(int which) {
		//nothing to do here
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
        // An id other than the three radios leaves the language unchanged, but "notenames" is
        // still sent.
        if(checkedId == R.id.language_radio_english)
        	options.language = 0;
        else
        if(checkedId == R.id.language_radio_french)
        	options.language = 1;
        else
        if(checkedId == R.id.language_radio_german)
        	options.language = 2;

        listener.onOptionsChanged("notenames");
	}

	@Override
	public void onClick(View v) {
		// Three check boxes share this handler. By the time a click arrives the box has already
		// toggled, so isChecked gives the new state.
		int id = v.getId();


		if(id == R.id.options_countdown_onoff) {
			options.countdown = ((CheckBox)v).isChecked();
			listener.onOptionsChanged("countdown");
		}
		else
		if(id == R.id.options_showprogress_onoff) {
			options.showProgressBar = ((CheckBox)v).isChecked();
			listener.onOptionsChanged("showprogress");
		}
		else
		if(id == R.id.options_tablanote_onoff) {
			options.tablaNoteOnOff = ((CheckBox)v).isChecked();
			listener.onOptionsChanged("tablanoteon");
		}
	}
}
