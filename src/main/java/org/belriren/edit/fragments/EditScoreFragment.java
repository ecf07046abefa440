/*
 * Shows a dialog that edits score settings held in a static EditScoreModel, which setSettings must
 * supply before the view is built. The spinners, checkboxes and tempo seek bar start from the
 * model. The semitone and tempo step buttons and the end of a seek-bar drag write to the model at
 * once. OK copies the remaining widgets into the model and sets saveChanges to 1; cancel sets it
 * to 2. onDismiss then reports "ok" with the model or "cancel" to the target fragment. Because the
 * model object is shared, step-button changes stay in it even after a cancel. The measures button
 * reports "measures" directly and closes without either result.
 */
package org.belriren.edit.fragments;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import org.belriren.custom.CompatibilityUtil;
import org.belriren.custom.util.Constants;
import org.belriren.edit.R;
import org.belriren.edit.custom.EditScoreModel;

public class EditScoreFragment extends DialogFragment implements View.OnClickListener, 
        View.OnLongClickListener, SeekBar.OnSeekBarChangeListener {
    public interface OnScoreChangedListener {
        /**
         * The action is "ok" with the edited model, "cancel" with null, or "measures" with 0.
         */
        void onScoreChanged(String action, Object obj);
    }

    private Spinner mCountWheel;
    private Spinner mTypeWheel;
    private Spinner mKeyWheel;
    private CheckBox mReorganizeOnOff;
    private CheckBox mOptimizeOnOff;
    private CheckBox mApplyOnOff;
    private CheckBox mSyncopationOnOff;
    private TextView mTempoLabel;
    private TextView mSemiTonesLabel;
    private SeekBar mTempoSeekBar;
    /**
     * The values are 0 when the dialog closes any other way (no callback), 1 for OK and 2 for
     * cancel; onDismiss reads it.
     */
    private int saveChanges = 0;
    private ImageButton mCancelButton;
    /**
     * Because this is static, the model set on one instance applies to every later instance until
     * it is replaced.
     */
    private static EditScoreModel sInfo;
    /**
     * These are the labels for the apply checkbox: applytoMsg when it is checked, applytoAllMsg
     * when it is not.
     */
    private String applytoMsg = "";
    private String applytoAllMsg = "";

    private ArrayAdapter<String> mCountAdapter;
    private ArrayAdapter<String> mTypeAdapter;
    private ArrayAdapter<String> mKeyAdapter;

    private OnScoreChangedListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            listener = (EditScoreFragment.OnScoreChangedListener) getTargetFragment();
        } 
        catch (java.lang.ClassCastException ex) {
            throw new ClassCastException("Calling Fragment must implement OnScoreChangedListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a model the fragment closes itself and returns no view.
        if (sInfo == null) { setShowsDialog(false); dismiss(); return null; }
        View v = inflater.inflate(R.layout.edit_score_fragment, container, false);
        
        CompatibilityUtil.configureDialogFeatures(getDialog(), true);
        
        // The entries are "1" to "64", so positions are zero-based. A count of 3 selects "4".
        String rhythmItem[] = new String[64];
        for (int i = 0; i < 64; i++) {
            rhythmItem[i] = ("" + (i + 1));
        }    
        mCountWheel = (Spinner)v.findViewById(R.id.edit_score_count);
        mCountAdapter = new ArrayAdapter<String>(getActivity(),
                R.layout.stringlist_row, R.id.stringlist_tv, rhythmItem);
        mCountWheel.setAdapter(mCountAdapter);
        mCountWheel.setSelection(sInfo.count);
        
        mTypeWheel = (Spinner)v.findViewById(R.id.edit_score_type);
        mTypeAdapter = new ArrayAdapter<String>(getActivity(),
                R.layout.stringlist_row, R.id.stringlist_tv, Constants.types);
        mTypeWheel.setAdapter(mTypeAdapter);
        mTypeWheel.setSelection(sInfo.type);
        
        // Constants.iLanguage values 12 and 24 select other key-name arrays; any other value uses
        // keys_e.
        String key[] = Constants.keys_e;
        if (Constants.iLanguage == 12) {
            key = Constants.keys_f;
        }
        else
        if (Constants.iLanguage == 24) {
            key = Constants.keys_d;
        }
        mKeyWheel = (Spinner)v.findViewById(R.id.edit_score_keysig);
        mKeyAdapter = new ArrayAdapter<String>(getActivity(),
                R.layout.stringlist_row, R.id.stringlist_tv, key);
        mKeyWheel.setAdapter(mKeyAdapter);
        mKeyWheel.setSelection(sInfo.key);
 
        mReorganizeOnOff = (CheckBox)v.findViewById(R.id.edit_score_reorganize_onoff);
        mReorganizeOnOff.setChecked(sInfo.reorganize);

        mOptimizeOnOff = (CheckBox)v.findViewById(R.id.edit_score_optimize_onoff);
        mOptimizeOnOff.setChecked(sInfo.optimize);

        mApplyOnOff = (CheckBox)v.findViewById(R.id.edit_score_apply_onoff);
        mApplyOnOff.setOnClickListener(this);
        mApplyOnOff.setChecked(sInfo.apply);
		// The tag is the view id, so onClick can route this checkbox like the buttons.
		mApplyOnOff.setTag(R.id.edit_score_apply_onoff);

        mSyncopationOnOff = (CheckBox)v.findViewById(R.id.edit_score_syncopation_onoff);
        mSyncopationOnOff.setChecked(sInfo.syncopate);
        
        mTempoLabel = (TextView) v.findViewById(R.id.edit_score_tempo_label);
        setTextAndValue(mTempoLabel, sInfo.tempo);

        mTempoSeekBar = (SeekBar) v.findViewById(R.id.edit_score_tempo_seekbar);
        // Progress equals tempo minus 20, so tempo 120 puts the bar at 100.
        mTempoSeekBar.setProgress(sInfo.tempo - 20);
        mTempoSeekBar.setOnSeekBarChangeListener(this);

        applytoMsg = getString(R.string.edit_score_applymsg);
        // With measureFrom 3 and measureTo 8, "%t" becomes "3-8". The all-measures text uses "1-"
        // plus measureTotal.
        String measures = sInfo.measureFrom + "-" + sInfo.measureTo;
        applytoMsg = applytoMsg.replace("%t", measures);
        applytoAllMsg = getString(R.string.edit_score_applyallmsg);
        measures = "1-" + sInfo.measureTotal;
        applytoAllMsg = applytoAllMsg.replace("%t", measures);
        mApplyOnOff.setText(mApplyOnOff.isChecked() ? applytoMsg : applytoAllMsg);
        
        createImageButton(v, 0, R.id.edit_score_semitone_minus);
        createImageButton(v, 1, R.id.edit_score_semitone_plus);
        mSemiTonesLabel = (TextView) v.findViewById(R.id.edit_score_semitone_label);
        setTextAndValue(mSemiTonesLabel, sInfo.semiTones);
        
        createImageButton(v, 5, R.id.edit_score_tempo_minus);
        createImageButton(v, 6, R.id.edit_score_tempo_plus);
        // createTextButton tags by view id in the same way as createImageButton, so onClick's
        // Integer unboxing works for both kinds.
        createTextButton(v, 2, R.id.edit_score_measures);
        mCancelButton = createImageButton(v, 3, R.id.edit_score_cancel);
        createTextButton(v, 4, R.id.edit_score_ok);

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        CompatibilityUtil.configureDialog(getDialog(), mCancelButton, 400, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // A callback is sent only after an explicit OK or cancel. For example, closing by the back
        // key leaves saveChanges at 0 and sends nothing.
        if (listener != null) {
            if (saveChanges == 1) {
                listener.onScoreChanged("ok", sInfo);
            }
            else if (saveChanges == 2) {
                listener.onScoreChanged("cancel", null);
            }
        }
    }
        
    /**
     * The tag is the view id, which onClick unboxes; the tag argument is not stored.
     */
    private ImageButton createImageButton(View v, int tag, int buttonId) {
        ImageButton imageButton = (ImageButton) v.findViewById(buttonId);
        imageButton.setOnClickListener(this);
        imageButton.setOnLongClickListener(this);
        imageButton.setTag(buttonId);
        return imageButton;
    }
    
    /**
     * This sets the same click and long-click listeners as createImageButton, and the tag is again
     * the view id rather than the tag argument.
     */
    private Button createTextButton(View v, int tag, int buttonId) {
        Button textButton = (Button) v.findViewById(buttonId);
        textButton.setOnClickListener(this);
        textButton.setOnLongClickListener(this);
        textButton.setTag(buttonId);
        return textButton;
    }
    
    @Override
    public boolean onLongClick(View view) {
        // The content description is shown as a toast. Returning true consumes the long press, so
        // no click follows.
        String text = (String)view.getContentDescription();
        Toast toast = Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.show();
        return true;
    }

    @Override
    public void onClick(View view) {
        // Every view routed here must carry an Integer tag, and the tag is unboxed without a
        // check.
        int viewId = ((Integer)view.getTag());
        if (viewId == R.id.edit_score_semitone_minus) {
            sInfo.semiTones--;
            // Semitones wrap within -20 to 20. Going down from -20 reaches -21, which becomes 20.
            if (sInfo.semiTones ==  -21) {
                sInfo.semiTones = 20;
            }
            setTextAndValue(mSemiTonesLabel, sInfo.semiTones);
            return;
        }
        else if (viewId == R.id.edit_score_semitone_plus) {
            sInfo.semiTones++;
            // Going up from 20 reaches 21, which becomes -20.
            if (sInfo.semiTones == 21) {
                sInfo.semiTones = -20;
            }
            setTextAndValue(mSemiTonesLabel, sInfo.semiTones);
            return;
        }
        else if (viewId == R.id.edit_score_tempo_plus) {
            // Tempo stays between 20 and 440. At a limit the method returns without touching the
            // label or the bar.
            if (sInfo.tempo < 440) {
                sInfo.tempo++;
            }
            else {
                return;
            }
            setTextAndValue(mTempoLabel, sInfo.tempo);
            // Moving the bar keeps it in step with the model, because OK reads the tempo back from
            // the bar.
            mTempoSeekBar.setProgress(sInfo.tempo - 20);
            return;
        }
        else if (viewId == R.id.edit_score_tempo_minus) {
            if (sInfo.tempo > 20) {
                sInfo.tempo--;
            }
            else {
                return;
            }
            setTextAndValue(mTempoLabel, sInfo.tempo);
            mTempoSeekBar.setProgress(sInfo.tempo - 20);
            return;
        }
		else if (viewId == R.id.edit_score_apply_onoff) {
	            // The checkbox has already toggled by the time its click arrives, so the label
	            // matches the new state.
	            mApplyOnOff.setText(mApplyOnOff.isChecked() ? applytoMsg : applytoAllMsg);
	            return;
        }
        else if (viewId == R.id.edit_score_measures) {
            // saveChanges stays 0 here, so onDismiss adds no "ok" or "cancel" after this report.
            listener.onScoreChanged("measures", 0);
            getDialog().dismiss();
            return;
        }
        else if (viewId == R.id.edit_score_measures) {
            listener.onScoreChanged("measures", 0);
            getDialog().dismiss();
            return;
        }
        else if (viewId == R.id.edit_score_cancel) {
            saveChanges = 2;
            getDialog().dismiss();
            return;
        }
        else if (viewId == R.id.edit_score_ok) {
            // Count and type are written to the model before the check below, so a rejected pair
            // still stays in the model.
            sInfo.count = mCountWheel.getSelectedItemPosition();
            sInfo.type = mTypeWheel.getSelectedItemPosition();
        	// This evaluates as (64 / 2^type) * (count + 1). Type 2 with count 3 gives 16 * 4 =
        	// 64, which is accepted. Type 0 with count 4 gives 320, which is rejected. A rejection
        	// leaves the dialog open with no message.
        	int nowRythm = 64 / (1<<sInfo.type)*(sInfo.count + 1);
            if ((nowRythm > 256) || (nowRythm < 4)){
                return;
            }	
        	sInfo.key = mKeyWheel.getSelectedItemPosition();
            sInfo.reorganize = mReorganizeOnOff.isChecked();
            sInfo.optimize = mOptimizeOnOff.isChecked();
            // The seek bar is the final source of the tempo, since the step buttons and drags keep
            // it in step.
            sInfo.tempo = mTempoSeekBar.getProgress() + 20;
            sInfo.apply = mApplyOnOff.isChecked();
            sInfo.syncopate = mSyncopationOnOff.isChecked();
            saveChanges = 1;
			getDialog().dismiss();
		    return;
		}
    }

    private void setTextAndValue(TextView label, int value) {
        // The prefix is chosen by comparing label identity: the semitone label gets the semitone
        // text and any other label the tempo text. Tempo 120 shows the tempo text followed by "
        // 120".
        String text = label == mSemiTonesLabel ? getString(R.string.edit_score_semitones)
                : getString(R.string.edit_score_tempo);
        text += " " + value;
        label.setText(text);
    }

    public void setSettings(EditScoreModel settings) {
        // This must be called before the view is created; otherwise onCreateView closes the
        // dialog.
        sInfo = settings;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // This only updates the label, and it also runs on programmatic setProgress calls. The
        // model changes when a drag ends.
        if (seekBar == mTempoSeekBar) {
            setTextAndValue(mTempoLabel, progress + 20);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int value = seekBar.getProgress();
        if (seekBar == mTempoSeekBar) {
            // The result is the same offset of 20 used everywhere, so progress 100 stores tempo
            // 120.
            sInfo.tempo = 20 + value;
            setTextAndValue(mTempoLabel, sInfo.tempo);
        }
    }
}
