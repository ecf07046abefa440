/*
 * Dialog for editing one instrument module of a shared EditTuningModel: string pitches and string
 * count, clef, middle-C octave, drum-tab flag and two capo values. setSettings must supply the
 * model before the view is built, or the dialog dismisses itself. User actions write into the
 * model and set bEdited, while updateInterface and setPreDefinedTuning copy the model back into
 * the views and the preset spinner. Prev, next, add and remove go straight to the target fragment
 * through OnTuningChangedListener; "ok" is sent from onDismiss only after the OK button was
 * pressed.
 */
package org.belriren.edit.fragments;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;

import org.belriren.core.fragments.MessageBoxFragment;
import org.belriren.custom.CompatibilityUtil;
import org.belriren.custom.NumericRangeAlert;
import org.belriren.custom.TuningUpDown;
import org.belriren.custom.util.Constants;
import org.belriren.edit.R;
import org.belriren.edit.custom.EditTuningModel;

public class EditTuningFragment extends DialogFragment implements View.OnClickListener, View.OnLongClickListener, 
		SeekBar.OnSeekBarChangeListener, MessageBoxFragment.YesNoListener {
    private ImageButton addButton, deleteButton, prevButton, nextButton, mClef, mMiddleC, mCancelButton;
    private Spinner mListview;
    private TextView mCapoValueText, mCapoLabel, mCapo5ValueText, mCapo5Label, mTitle;
    private EditText mName, mStringNumber;
    private SeekBar mCapo, mCapo5;
    private CheckBox mDrumTabOnOff;
    private Button mConvertButton;
    //
    private static EditTuningModel sInfo;
    private ArrayList<String> list;
    /**
     * Spinner row matching the current strings; the last row is the custom entry.
     */
    private int mSelected;
    private ArrayAdapter<String> mListAdapter;
    //
    private OnTuningChangedListener listener;
    //
    private int saveChanges = 0;
    //
    private final int[] mClefID = { R.drawable.clef0, R.drawable.clef1, R.drawable.clef2, R.drawable.clef3, 
                                    R.drawable.clef4, R.drawable.clef5, R.drawable.clef6, R.drawable.clef7 };
    private final int[] mMiddleCID = { R.drawable.a15vb, R.drawable.a8va, R.drawable.a8std };
    /**
     * One row per string, index i showing string i.
     */
    private final TuningUpDown[] mStringLayout = new TuningUpDown[12];
    /**
     * mNumber is the current string count; while it is 0 the string-count watcher ignores text
     * changes.
     */
    private int mString = 0, mNumber = 0;
    //
    public interface OnTuningChangedListener {
        public void onTuningChanged(String what, Object sInfo);
    }
    //
	@Override
  	public void onCreate(final Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
        try {
            // The calling fragment must be set as target; with no target, listener stays null,
            // which onDismiss checks for.
            listener = (OnTuningChangedListener) getTargetFragment();
        } catch (final ClassCastException e) {
            throw new ClassCastException("Calling Fragment must implement OnTuningChangedListener");
        }
   	}

    @Override
    public void onStartTrackingTouch(SeekBar seek) {
    } 
    
    public void updateInterface() {
        boolean isTabCapo = false, is5Capo = false;
        mDrumTabOnOff.setChecked(sInfo.drumTab);
        mName.setText(sInfo.moduleNameText);
        mCapo.setProgress(sInfo.capoValue);
        mCapoValueText.setText(""+sInfo.capoValue);
        // number starts at 12 and becomes the index of the first zero string; for example strings
        // {40,35,31,26,21,0,...} give 5.
        int number = mStringLayout.length;
        for (int i=0; i<mStringLayout.length; i++) {
            setTuningText(i, sInfo.strings);
            if (number == mStringLayout.length && sInfo.strings[i] == 0) {
                number = i;
            }
        }
        // The string-count watcher does nothing while mNumber is 0. Zeroing it first keeps this
        // programmatic setText from resizing the strings. If every one of the 12 strings is in
        // use, number is 12.
        mNumber = 0;
        mStringNumber.setText(""+number);
        mNumber = number;
        // The regular capo shows when string 2 is at least 24 or there are 7 or more strings,
        // unless spinner rows 24 to 32 are selected or drum tab is on.
        if ((sInfo.strings[1] >= 24 || number >= 7) && !(mSelected >= 24 && mSelected < 33) &&
            !sInfo.drumTab) {
            isTabCapo = true;
        }
        setCapoVisible(isTabCapo);
        //
        mCapo5.setProgress(sInfo.capo5Value);
        // The capo-5 readout is progress plus 5, so progress 0 reads "5".
        mCapo5ValueText.setText(""+(5+sInfo.capo5Value));
        // The capo-5 control shows only for exactly 5 strings with string 5 below string 1 and
        // string 3 below string 4.
        if (number == 5 && sInfo.strings[4] < sInfo.strings[0] && sInfo.strings[2] < sInfo.strings[3]) {
            is5Capo = true;
        }
        setCapo5Visible(is5Capo);
    }
    
    public void setEnabledState(boolean _state, int _id, ImageButton _button) {
        // mutate gives this button its own drawable state, so the gray filter does not tint other
        // users of the same resource.
        Drawable d = getResources().getDrawable(_id);
        if (!_state) {
            d = d.mutate();
            d.setColorFilter(Color.GRAY, android.graphics.PorterDuff.Mode.SRC_IN);
        }
        _button.setImageDrawable(d);
        _button.setEnabled(_state);
    }
    
    public void validateButtons() {
        // Add is allowed below 16 modules, delete while more than one remains, and prev/next only
        // inside 0..totalModules-1.
        setEnabledState(sInfo.totalModules<16,                    R.drawable.add, addButton);
        setEnabledState(sInfo.totalModules>1,                     R.drawable.sub, deleteButton);
        setEnabledState(sInfo.moduleNumber>0,                     R.drawable.aleft, prevButton);
        setEnabledState(sInfo.moduleNumber<sInfo.totalModules-1,  R.drawable.aright, nextButton);
        //
        mClef.setImageResource(mClefID[sInfo.clef]);
        mMiddleC.setImageResource(mMiddleCID[sInfo.middleC]);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
		// Without a model there is nothing to edit, so the dialog closes and no view is built.
		if (sInfo == null) { setShowsDialog(false); dismiss(); return null; }
		View view = inflater.inflate(R.layout.edit_tuning_fragment, container, false);
		CompatibilityUtil.configureDialogFeatures(getDialog(), true);
		//
        mTitle = (TextView)view.findViewById(R.id.edit_instruments_title);  
		mName = (EditText)view.findViewById(R.id.edit_tuning_name);
		mName.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(final Editable s) {
				// bEdited is set only when the text differs, so updateInterface writing back the
				// same name does not count as an edit; the title becomes "name [n/total]".
				String value = mName.getText().toString();
				if (!value.equals(sInfo.moduleNameText)) {
					sInfo.bEdited = true;
				    sInfo.moduleNameText = value;
				}
				mTitle.setText(sInfo.moduleNameText+" ["+(sInfo.moduleNumber+1)+"/"+sInfo.totalModules+"]");  
			}
			@Override
			public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
			}
			@Override
	        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
			}
		});
		mStringNumber = (EditText)view.findViewById(R.id.edit_tuning_string_number);
		mStringNumber.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(final Editable s) {
				if (mNumber > 0) {
    				String value = mStringNumber.getText().toString();
    				if (!value.isEmpty()) {
        				int number = Integer.parseInt(value);
    		            // Counts outside 3..12 only raise the alert and leave the model untouched;
    		            // empty text is ignored.
    		            if (number<3 || number>12) {
    		                showAlert();
    		            } else if (number!=mNumber) {
        					// Strings at or past the new count are zeroed, and newly added strings
        					// copy the pitch of the one before; going from 6 to 8 sets strings[6]
        					// from strings[5], then strings[7] from strings[6].
        					for (int i=0; i<12; i++) {
        		            	if (i>=number) {
        		                	sInfo.strings[i] = 0;
        		                } else if (sInfo.strings[i]==0) {
        		                    sInfo.strings[i] = sInfo.strings[i-1];
        		                }
                            }
        					sInfo.bEdited = true;
        				    updateInterface();
        				    // The resized strings may now match a preset, or no longer match one,
        				    // so the spinner row is found again.
        				    mSelected = setPreDefinedTuning();
        				}
    				}
				}
			}
			@Override
			public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
			}
			@Override
	        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
			}
		});
        mDrumTabOnOff = (CheckBox)view.findViewById(R.id.edit_tuning_drumtab_checkbox);
		mDrumTabOnOff.setOnClickListener(this);
        mConvertButton = createButton(view, R.id.edit_tuning_convert_button);
        // The convert button's colour shows bit 0 of bImpact: blue when set, gray otherwise.
        setImpactButtonApparence();
        mCapo = (SeekBar)view.findViewById(R.id.edit_tuning_capo_seekbar);
        mCapo.setOnSeekBarChangeListener(this);
        mCapoValueText = (TextView)view.findViewById(R.id.edit_tuning_capo_value);  
        mCapoLabel = (TextView)view.findViewById(R.id.edit_tuning_capo);  
        mCapo5 = (SeekBar)view.findViewById(R.id.edit_tuning_capo5_seekbar);
        mCapo5.setOnSeekBarChangeListener(this);
        mCapo5ValueText = (TextView)view.findViewById(R.id.edit_tuning_capo5_value);  
        mCapo5Label = (TextView)view.findViewById(R.id.edit_tuning_capo5);  
        //
        TuningUpDown ud;
        ud = (TuningUpDown)view.findViewById(R.id.edit_tuning_1); 
        initStringTuning(0, ud); 
        ud = (TuningUpDown)view.findViewById(R.id.edit_tuning_2); 
        initStringTuning(1, ud); 
        ud = (TuningUpDown)view.findViewById(R.id.edit_tuning_3); 
        initStringTuning(2, ud); 
        ud = (TuningUpDown)view.findViewById(R.id.edit_tuning_4); 
        initStringTuning(3, ud); 
        ud = (TuningUpDown)view.findViewById(R.id.edit_tuning_5); 
        initStringTuning(4, ud); 
        ud = (TuningUpDown)view.findViewById(R.id.edit_tuning_6); 
        initStringTuning(5, ud); 
        ud = (TuningUpDown)view.findViewById(R.id.edit_tuning_7); 
        initStringTuning(6, ud);
        ud = (TuningUpDown)view.findViewById(R.id.edit_tuning_8); 
        initStringTuning(7, ud); 
        ud = (TuningUpDown)view.findViewById(R.id.edit_tuning_9); 
        initStringTuning(8, ud); 
        ud = (TuningUpDown)view.findViewById(R.id.edit_tuning_10);
        initStringTuning(9, ud); 
        ud = (TuningUpDown)view.findViewById(R.id.edit_tuning_11);
        initStringTuning(10, ud); 
        ud = (TuningUpDown)view.findViewById(R.id.edit_tuning_12);
        initStringTuning(11, ud); 
        //
        addButton = createImageButton(view, R.id.edit_tuning_plus);
        deleteButton = createImageButton(view, R.id.edit_tuning_minus);
        prevButton = createImageButton(view, R.id.edit_tuning_prev);
        nextButton = createImageButton(view, R.id.edit_tuning_next);
        mClef = createImageButton(view, R.id.edit_tuning_clef);
        mMiddleC = createImageButton(view, R.id.edit_tuning_middlec);
        // Run after all six image buttons are found, because it sets their images and enabled
        // state.
        validateButtons();
        //
        mCancelButton = createImageButton(view, R.id.edit_tuning_cancel);
                createButton(view, R.id.edit_tuning_ok);
        //
        list = new ArrayList<String>();
        // Presets are taken up to the first name shorter than 2 characters. Row i loads
        // Constants.tuningNotes[i], so the two arrays must stay in the same order, and the custom
        // row is always appended last.
        for(int i=0; i<Constants.tuning.length && Constants.tuning[i].length()>=2; i++) {
            list.add(Constants.tuning[i]);
        }
        list.add(getString(R.string.edit_tuning_custom));
        mListAdapter = new ArrayAdapter<String>(getActivity(), R.layout.stringlist_row, R.id.stringlist_tv, list);                            
        mListview = (Spinner)view.findViewById(R.id.edit_tuning_spinner);
        mListview.setAdapter(mListAdapter);
        mListview.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> av, final View v, final int selected, final long id) {
                // Rows equal to mSelected are ignored, so when setPreDefinedTuning moves the
                // spinner after setting mSelected, the strings are not overwritten.
                if (selected != mSelected) {
                    mSelected = selected;
                    sInfo.bEdited = true;
                    sInfo.moduleFlag = 0;
                    // Rows 10 and 11 set moduleFlag to 4; every other row clears it to 0.
                    if (mSelected == 10 || mSelected == 11) {
                        sInfo.moduleFlag = 4;
                    }
                    // The custom row keeps the current strings and name; only presets replace
                    // them.
                    if (mSelected < list.size()-1) {
                        for (int i=0; i<12; i++) {
                            sInfo.strings[i] = Constants.tuningNotes[mSelected][i];
                        }
                        sInfo.moduleNameText = Constants.tuning[mSelected];
                    }
                    updateInterface();
                }
            }
            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
            }
        });
        // configure interface
        mSelected = setPreDefinedTuning();
        // The watchers and listeners can set bEdited while the views are being filled, so it is
        // cleared right after; only later user actions count as edits.
        updateInterface();
        //
        sInfo.bEdited = false;
        //
   		return view;
   	}

	@Override
	public void onStart() {
		super.onStart();
	      	
		// The dialog is configured here, once its window exists, and mCancelButton is passed along
		// with it.
		CompatibilityUtil.configureDialog(getDialog(), mCancelButton, 450, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
	}

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        // Cancel, back or any other dismissal reaches here with saveChanges 0 and reports nothing.
        if (listener != null && saveChanges==1) {
        	listener.onTuningChanged("ok", sInfo);
        }
    }
    
    /**
     * Rebuilds the spinner row, views and buttons from sInfo, for when the model's content is
     * changed from outside this dialog.
     */
    public void setNewTuning() {
	    mSelected = setPreDefinedTuning();
	    updateInterface();
	    validateButtons();
    }
      
    private void initStringTuning(final int i, final TuningUpDown ud) {
        mStringLayout[i] = ud;
        if(sInfo != null) {
            setTuningText(i, sInfo.strings); 
        }
        ImageButton down = ud.getDownButton();
        down.setOnClickListener(this);
        down.setOnLongClickListener(this);
        // Tag {string index, 0} for down and {string index, 1} for up; onClick reads it to know
        // which string and direction.
        int[] tags = { i, 0 };
        down.setTag(tags);
        // set ImageButton up
        ImageButton up = ud.getUpButton();
        up.setOnClickListener(this);
        up.setOnLongClickListener(this);
        int[] tag = { i, 1 };
        up.setTag(tag);
    }

    private void setImpactButtonApparence() {
        if (sInfo!=null && (sInfo.bImpact&1)>0) {
            mConvertButton.setTextColor(Color.BLUE);
        } else {
            mConvertButton.setTextColor(Color.GRAY);
        }
    }

    private void setCapoVisible(final boolean _isCapoVisible) {
        mCapoLabel.setVisibility(_isCapoVisible ? View.VISIBLE : View.GONE);
        mCapo.setVisibility(_isCapoVisible ? View.VISIBLE : View.GONE);
        mCapoValueText.setVisibility(_isCapoVisible ? View.VISIBLE : View.GONE);
    }
    
    private void setCapo5Visible(final boolean _isCapo5Visible) {
        mCapo5Label.setVisibility(_isCapo5Visible ? View.VISIBLE : View.GONE);
        mCapo5.setVisibility(_isCapo5Visible ? View.VISIBLE : View.GONE);
        mCapo5ValueText.setVisibility(_isCapo5Visible ? View.VISIBLE : View.GONE);
    }
    
    private void setTuningText(final int i, final int[]tuning) {
        // GONE for drum tab or unused strings. A row is visible only if string 2 is at least 24 or
        // the row is string 1 or 3; other used strings stay INVISIBLE and keep their space.
        if (sInfo.drumTab || sInfo.strings[i]<=0) {
            mStringLayout[i].setVisibility(View.GONE);
            return;
        }
        if (tuning[1]>=24 || (i!=1 && i<=2)) {
            if (tuning[i]>0) {
                showNoteName(tuning[i], i);
                mStringLayout[i].setVisibility(View.VISIBLE);
                return;
            }
        }
        mStringLayout[i].setVisibility(View.INVISIBLE);
    }
    
    private ImageButton createImageButton(final View view, final int _id) {
        ImageButton button = (ImageButton)view.findViewById(_id);
        button.setOnClickListener(this);
        button.setOnLongClickListener(this);
        return button;
    }    
    
    private Button createButton(final View view, final int _id) {
        Button button = (Button)view.findViewById(_id);
        button.setOnClickListener(this);
        button.setOnLongClickListener(this);
        return button;
    }    

    private void alert(final String text) {
    }

    private void showNoteName(final int note, final int i) {
        // For note 40, n = 44/12 = 3 and m = 4, giving "1 - <name> [ 3 ]" for string 1; the name
        // index is offset by Constants.iLanguage.
        int n = (84-note)/12;
        int m = note % 12;
        String text = (i+1+" - %s [ %d ]").replace("%s", Constants.sNoteNames[m+Constants.iLanguage]);
        text = text.replace("%d", ""+n);
        mString = i;
        mStringLayout[i].setText(text);
    }

    /**
     * Returns the index of the first preset equal to the current strings, or else the last row,
     * the custom entry. mSelected takes it before the spinner moves to that row, so the spinner's
     * callback sees no new choice.
     */
    private int setPreDefinedTuning() {
        int selected = -1;
        for (int i=0; i<Constants.tuningNotes.length; i++) {
            // The match needs all 12 values equal, including the zeros of unused strings.
            if(Arrays.equals(sInfo.strings, Constants.tuningNotes[i])) {
                selected = i;
                break;
            }
        }
        if (selected == -1) {
            mSelected = selected = list.size() - 1;
            mListview.setSelection(selected);
            mListAdapter.notifyDataSetChanged();
        } else {
            mSelected = selected;
            mListview.setSelection(selected);
        }
        return selected;
    }
    
	@Override
	public void onClick(final View view) {
        int id = view.getId();
        // add or delete modules
        if (id == R.id.edit_tuning_plus) {
        	// Add and delete first ask for confirmation; onYes then notifies the listener.
        	MessageBoxFragment.newInstance(this, R.string.edit_tuning_msg_add_instrument, R.string.edit_tuning_addinst,
        			sInfo.moduleNameText).show(getFragmentManager(), "tag");
            return;
        } else if (id == R.id.edit_tuning_minus) {
        	MessageBoxFragment.newInstance(this, R.string.edit_tuning_msg_delete_instrument, R.string.edit_tuning_deleteinst,
        			sInfo.moduleNameText).show(getFragmentManager(), "tag");
            return;
        } else if (id == R.id.edit_tuning_cancel) {
            getDialog().dismiss();
    		return;
        } else if (id == R.id.edit_tuning_ok) {
   			saveChanges = 1;
            getDialog().dismiss();
    		return;
        } else if (id == R.id.edit_tuning_convert_button) {
            // Toggles bit 0 of bImpact; unlike the other actions this does not set bEdited.
            sInfo.bImpact ^= 1;
            setImpactButtonApparence();
            return;
        } else if (id == R.id.edit_tuning_prev) {
            notifyChanges("prev");
            return;
        } else if (id == R.id.edit_tuning_next) {
            notifyChanges("next");
            return;
        } else if (id == R.id.edit_tuning_clef) {
            // clef cycles through 0..7 and wraps back to 0.
            sInfo.clef++;
            sInfo.bEdited = true;
            if (sInfo.clef==mClefID.length) {
                sInfo.clef = 0;
            }
            mClef.setImageResource(mClefID[sInfo.clef]);
            return;
        } else if (id == R.id.edit_tuning_middlec) {
            sInfo.middleC++;
            sInfo.bEdited = true;
            if (sInfo.middleC==mMiddleCID.length) {
                sInfo.middleC = 0;
            }
            mMiddleC.setImageResource(mMiddleCID[sInfo.middleC]);
            return;
        } else if (id == R.id.edit_tuning_drumtab_checkbox) {
            sInfo.bEdited = true;
            sInfo.drumTab = ((CheckBox)view).isChecked();
            // Turning drum tab off moves the spinner to the first preset; the spinner listener
            // loads those strings if that row differs from mSelected.
            if (!sInfo.drumTab) {
                mListview.setSelection(0);
            }
            updateInterface();
            return;
        }
        // changing tuning
        boolean recalculate = false;
        // The tag is {string index, 0 for the down button, 1 for the up button}. Down increments
        // the stored value and up decrements it, never below 1, as 0 marks an unused string.
        int[] tag = (int[])view.getTag();
        mString = tag[0];
        if (tag[1]==0) {
            recalculate = true;
            // Each press marks the module edited, shows the new note name, and looks for a
            // matching preset again.
            sInfo.strings[tag[0]]++;
        } else if (tag[1]==1) {
            recalculate = true;
            if (sInfo.strings[tag[0]]>1) {
                sInfo.strings[tag[0]]--;
            }
        }
        if (recalculate) {
            sInfo.bEdited = true;
            showNoteName(sInfo.strings[tag[0]], tag[0]);
            mSelected = setPreDefinedTuning();
        }
	} 
 
    private void notifyChanges(final String _what) {
    	// The listener gets "prev", "next", "add" or "remove" together with the model, right away,
    	// without closing the dialog.
    	listener.onTuningChanged(_what, sInfo);
    }
    
    @Override
    public void onProgressChanged(final SeekBar seek, final int progress, final boolean fromUser) {
        if(seek == mCapo) {
            // Only the text changes while dragging; the model takes the value in
            // onStopTrackingTouch.
            mCapoValueText.setText(""+progress);
        } else if(seek == mCapo5) {
            mCapo5ValueText.setText(""+(5+progress));
        }
    } 
 
    @Override
    public void onStopTrackingTouch(final SeekBar seek) {
        int value = seek.getProgress();
        if (seek == mCapo) {
            sInfo.bEdited = true;
            // Each capo change marks the module edited; capo5Value stores the raw progress,
            // without the 5 added for display.
            sInfo.capoValue = value;
        }
 		else if (seek == mCapo5) {
 		    sInfo.bEdited = true;
 		    sInfo.capo5Value = value;
 		}
    } 

    private void showAlert() {
    	// Same 3..12 range that the string-count watcher checks.
    	NumericRangeAlert alert = NumericRangeAlert.newInstance(this, 3, 12, R.string.invalid_number_message);
        alert.show(getFragmentManager(), "RangeAlert");
    }

	@Override
	public boolean onLongClick(final View view) {
        // Show the content description as a hint
        String label = (String)view.getContentDescription();
        Toast toast = Toast.makeText(getActivity(), label, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.show();
        return true;
	}

	@Override
	public void onYes(int messageId) {
    	// messageId tells which confirmation box answered yes.
    	if (messageId == R.string.edit_tuning_msg_add_instrument) {
    		notifyChanges("add");
    	}
    	else if (messageId == R.string.edit_tuning_msg_delete_instrument) {
    		notifyChanges("remove");
    	}
	}

	@Override
	public void onNo(int messageId) {
    	
	}

	public void setSettings(EditTuningModel _sInfo) {
		sInfo = _sInfo;
	}

	
}
