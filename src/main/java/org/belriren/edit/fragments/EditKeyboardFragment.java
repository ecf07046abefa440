/*
 * Shows a bottom-docked, non-modal dialog of editing buttons and turns each press into a call on
 * the target fragment's OnEditKeyboardChangedListener, most often the property "key" with an int
 * code. The static EditCurrentModel passed to setCurrentInfo drives updateKeyboardInterface, which
 * picks icons, enabled states and outline backgrounds from its flag bits and current-note fields.
 * Several buttons open child dialog fragments, tagged by name with this fragment as their target;
 * their change callbacks update the shared model and forward codes to the listener. onTouch
 * handles every press: it shows an icon tooltip, times a long press and performs the click itself
 * on release. The target fragment has to be set before onCreate, since the listener is read from
 * it there.
 */
package org.belriren.edit.fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.Hashtable;

import org.belriren.custom.CompatibilityUtil;
import org.belriren.edit.R;
import org.belriren.edit.custom.EditChordModel;
import org.belriren.edit.custom.EditCurrentModel;
import org.belriren.edit.custom.EditDurationModel;
import org.belriren.edit.custom.EditEnterInfoModel;
import org.belriren.edit.custom.EditGraceNoteModel;
import org.belriren.edit.custom.EditHandModel;
import org.belriren.edit.custom.EditRepeatsModel;
import org.belriren.edit.custom.EditVelocityModel;

/**
 * Implements the change listener of each child dialog so those dialogs can report back through
 * their target fragment; each callback turns a dialog result into one or more listener calls.
 */
@SuppressLint("InflateParams")
@SuppressWarnings("JavadocBlankLines")
public class EditKeyboardFragment extends DialogFragment
        implements View.OnLongClickListener, View.OnClickListener, View.OnTouchListener, EditAttributesFragment.OnAttributesChangedListener,
        EditChordFragment.OnChordChangedListener, EditDurationFragment.OnDurationChangedListener, EditEffectFragment.OnEffectChangedListener,
        EditGraceNoteFragment.OnGraceNoteChangedListener, EditEnterInfoFragment.OnEnterInfoChangedListener, EditHandFragment.OnHandChangedListener,
        EditQuantizeFragment.OnQuantizeChangedListener, EditRepeatsFragment.OnRepeatsChangedListener, EditVelocityFragment.OnVelocityChangedListener {

    /**
     * Index 0 holds note_auto and indexes 1 to 7 the other note icons; looked up by sInfo.duration
     * for the default and by currDuration for a current note.
     */
    private final int[] durationID = {
            R.drawable.note_auto, R.drawable.not01, R.drawable.not02, R.drawable.not04, R.drawable.not08, R.drawable.not16, R.drawable.not32, R.drawable.not64
    };
    /**
     * Parallel to durationID with the same index meaning, used only when the current item is a
     * rest.
     */
    private final int[] durationRestID = {
            R.drawable.note_auto, R.drawable.rest01, R.drawable.rest02, R.drawable.rest04, R.drawable.rest08, R.drawable.rest16, R.drawable.rest32, R.drawable.rest64
    };
    /**
     * Indexed directly by effect or currEffect whenever currInstrument is not 64.
     */
    private final int[] effectID = {
            R.drawable.eff1, R.drawable.eff2, R.drawable.eff3, R.drawable.eff4, R.drawable.eff5, R.drawable.eff6, R.drawable.eff7, R.drawable.eff8,
            R.drawable.eff9, R.drawable.eff10, R.drawable.eff11, R.drawable.eff12, R.drawable.eff13, R.drawable.eff14, R.drawable.eff15, R.drawable.eff16,
            R.drawable.eff17, R.drawable.eff18, R.drawable.eff19, R.drawable.eff20
    };
    /**
     * Used when currInstrument is 64; lookups use currEffect & 7 or fall back to index 0 when
     * effect is above 3, so the shown code reaches at most index 7.
     */
    private final int[] accordEffectID = {
            R.drawable.diato1, R.drawable.diato2, R.drawable.diato3, R.drawable.diato4, R.drawable.diato5, R.drawable.diato6, R.drawable.diato7,
            R.drawable.diato8, R.drawable.diato9, R.drawable.diato10
    };
    /**
     * Indexed by velocity or currVelocity; onVelocityChanged sends 7 minus the index, so index 0
     * goes out as 7 and index 7 as 0.
     */
    private final int[] velocityID = {
            R.drawable.vel1, R.drawable.vel2, R.drawable.vel3, R.drawable.vel4, R.drawable.vel5, R.drawable.vel6, R.drawable.vel7, R.drawable.vel8
    };
    /**
     * Maps an ImageButton id to the drawable its press tooltip shows. The map is static, so it
     * outlives any one fragment, and the entries for enter, play, duration, effect and velocity
     * are overwritten whenever those icons change, keeping the tooltip in step with the button.
     */
    private static final Hashtable<Integer, Integer> keyMap = new Hashtable<Integer, Integer>() {
        {
            // edit keyboard main screen
            put(R.id.edit_minus, R.drawable.sub);
            put(R.id.edit_plus, R.drawable.add);
            put(R.id.edit_tab, R.drawable.tab);
            put(R.id.edit_duration, R.drawable.not04);
            put(R.id.edit_effect, R.drawable.eff1);
            put(R.id.edit_velocity, R.drawable.vel6);

            // edit keyboard more
            put(R.id.edit_tie, R.drawable.note_tied);
            put(R.id.edit_rest, R.drawable.insert_rest);
            put(R.id.edit_repeats, R.drawable.repeats);
            put(R.id.edit_quantize, R.drawable.quantize);
            put(R.id.edit_adjust_down, R.drawable.doigtes2);
            put(R.id.edit_adjust_up, R.drawable.doigtes1);

            // edit keyboard more2
            put(R.id.edit_delete, R.drawable.delete);
            put(R.id.edit_cut, R.drawable.cut);
            put(R.id.edit_copy, R.drawable.copy);
            put(R.id.edit_paste, R.drawable.paste);
            put(R.id.edit_undo, R.drawable.undo);
            put(R.id.edit_redo, R.drawable.redo);

            // edit keyboard more3
            put(R.id.edit_chord, R.drawable.setdiagram);
            put(R.id.edit_text, R.drawable.settext);
            put(R.id.edit_tempo, R.drawable.settempo);
            put(R.id.edit_hand, R.drawable.handth);
            put(R.id.edit_play, R.drawable.resume);
            put(R.id.edit_settings, R.drawable.settings32);

            // edit keyboard more4
            put(R.id.edit_enter, R.drawable.enter);
            put(R.id.edit_up, R.drawable.aup);
            put(R.id.edit_left, R.drawable.aleft);
            put(R.id.edit_down, R.drawable.adown);
            put(R.id.edit_right, R.drawable.aright);
            put(R.id.edit_keyboard, R.drawable.keyboard);

            // grace notes, popup dialog
            put(R.id.edit_gracenote, R.drawable.note_grace);

        }
    };
    private static int buttonHeight = 252;
    /**
     * Shared by every instance and set only through setCurrentInfo. While it is null,
     * updateKeyboardInterface and populateDurationModel return early, but doEffectPopup,
     * doHandPopup, doVelocityPopup and the change callbacks read it directly, so it must be set
     * before those run.
     */
    private static EditCurrentModel sInfo;
    // --- Orientation ======================================================================================
    private static int sOrientation = -1;
    /**
     * Stays true until onCreateView has found all the buttons; setCurrentInfo touches views and
     * open dialogs only once it is false, since the button fields are null before then.
     */
    private boolean isInitializing = true;
    private HorizontalScrollView mScrollView;
    private Button mAbcButton;
    private TextView mAutoView;
    private TextView mDottedView;
    private TextView mTripletView;
    private ImageButton mDurationButton;
    private ImageButton mEffectButton;
    private ImageButton mGraceNoteButton;
    private ImageButton mEnterButton;
    private Button mMidiInfoButton;
    private ImageButton mPasteButton;
    private ImageButton mRedoButton;
    private ImageButton mUndoButton;
    private ImageButton mVelocityButton;
    private ImageButton mPlayButton;
    private ImageButton mTiedButton;
    /**
     * Tooltip shown while a button is held; closeTooltip dismisses it and clears the field.
     */
    private EditTooltipFragment mTooltip = null;
    /**
     * Down position of the current press, compared on release against a 10 px limit.
     */
    private float mPrevX = 0;
    private float mPrevY = 0;
    /**
     * Set by mLongPressed once a press has lasted 1000 ms, so the following ACTION_UP does not
     * also fire a click.
     */
    private boolean bLongClickFlag = false;
    private View mLongClickView = null;
    /**
     * elapsedRealtime of the previous ACTION_DOWN; a press less than 500 ms after it gets no
     * tooltip.
     */
    private long lastDownTime = 0;
    @SuppressWarnings("unused")
    private final long lastUpTime = 0;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment; it
     * runs the delayed mLongPressed.
     */
    final Handler handler = new Handler();
    private OnEditKeyboardChangedListener listener;
    /**
     * Sets the flag before calling onLongClick so the later release skips performClick, then acts
     * on the view saved at ACTION_DOWN.
     */
    Runnable mLongPressed = new Runnable() {
        public void run() {
            bLongClickFlag = true;
            onLongClick(mLongClickView);
        }
    };

    /**
     * The framework recreates fragments through a public no-argument constructor, so this one has
     * to stay.
     */
    public EditKeyboardFragment() {
        // Add an empty constructor to avoid any instantiation problems
    }

    /**
     * Reads the listener from the target fragment; a target of another type is rethrown with a
     * clearer message. With no target, the cast of null succeeds and listener stays null, and only
     * some later calls check for that.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            listener = (OnEditKeyboardChangedListener) getTargetFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException("Calling Fragment must implement OnEditKeyboardChangedListener");
        }
    }

    /**
     * Inflates the layout, sets up the dialog window, wires every button to the shared listeners,
     * then paints icons from sInfo before marking initialisation done.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.edit_keyboard_fragment, container, false);

        sOrientation = -1;

        Window window = null;
        // getDialog returns null when the fragment is shown embedded rather than as a dialog; the
        // window setup is then skipped.
        if (getDialog() != null) {
            window = getDialog().getWindow();
            if (window != null) {
                if (Build.VERSION.SDK_INT > 34) { //Build.VERSION_CODES.UPSIDE_DOWN_CAKE
                    // Pads the root view by the system bar insets so buttons are not drawn under
                    // the bars, and returns the insets unconsumed so child views still receive
                    // them.
                    ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
                        Insets sysBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                        v.setPadding(sysBars.left, sysBars.top, sysBars.right, sysBars.bottom);
                        return insets;
                    });
                }
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                // requestFeature has to come before the dialog's content view is set, which
                // DialogFragment does after onCreateView returns, so this call cannot move to a
                // later callback.
                window.requestFeature(Window.FEATURE_NO_TITLE);
                window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL); // this allows input outside of the dialog window
                window.setBackgroundDrawableResource(android.R.color.transparent);
                // Together with FLAG_NOT_TOUCH_MODAL, touches outside the dialog reach the
                // activity below and never close the keyboard.
                getDialog().setCanceledOnTouchOutside(false);
            }
        }

        // Kept so onTouch can stop this scroll view from taking over a press as a scroll.
        mScrollView = view.findViewById(R.id.horizontalScrollView1);

        mAbcButton = view.findViewById(R.id.edit_abc);
        mAutoView = view.findViewById(R.id.edit_keyboard_autotext);
        mDottedView = view.findViewById(R.id.edit_keyboard_dottedtext);
        mTripletView = view.findViewById(R.id.edit_keyboard_triplettext);

        // Edit Keyboard - main buttons
        createTextButton(view, R.id.edit_1);
        createTextButton(view, R.id.edit_2);
        createTextButton(view, R.id.edit_3);
        createTextButton(view, R.id.edit_4);
        createTextButton(view, R.id.edit_5);
        createTextButton(view, R.id.edit_6);
        createTextButton(view, R.id.edit_7);
        createTextButton(view, R.id.edit_8);
        createTextButton(view, R.id.edit_9);
        createTextButton(view, R.id.edit_0);
        createImageButton(view, R.id.edit_plus);
        createImageButton(view, R.id.edit_minus);
        mPlayButton = createImageButton(view, R.id.edit_play);
        createImageButton(view, R.id.edit_settings);

        createImageButton(view, R.id.edit_tab);
        mMidiInfoButton = createTextButton(view, R.id.edit_midi);
        mDurationButton = createImageButton(view, R.id.edit_duration);
        mEffectButton = createImageButton(view, R.id.edit_effect);
        mVelocityButton = createImageButton(view, R.id.edit_velocity);
        mTiedButton = createImageButton(view, R.id.edit_tie);
        createImageButton(view, R.id.edit_rest);
        createImageButton(view, R.id.edit_repeats);
        createImageButton(view, R.id.edit_adjust_up);
        createImageButton(view, R.id.edit_adjust_down);

        mEnterButton = createImageButton(view, R.id.edit_enter);
        createImageButton(view, R.id.edit_up);
        mAbcButton = createTextButton(view, R.id.edit_abc);

        mGraceNoteButton = createImageButton(view, R.id.edit_gracenote);
        createImageButton(view, R.id.edit_delete);
        createImageButton(view, R.id.edit_cut);
        createImageButton(view, R.id.edit_copy);
        mPasteButton = createImageButton(view, R.id.edit_paste);
        mUndoButton = createImageButton(view, R.id.edit_undo);
        mRedoButton = createImageButton(view, R.id.edit_redo);
        createImageButton(view, R.id.edit_quantize);
        createImageButton(view, R.id.edit_chord);
        createImageButton(view, R.id.edit_text);
        createImageButton(view, R.id.edit_tempo);
        createImageButton(view, R.id.edit_hand);
        createImageButton(view, R.id.edit_left);
        createImageButton(view, R.id.edit_down);
        createImageButton(view, R.id.edit_right);
        createImageButton(view, R.id.edit_keyboard);
        // Paints the state while isInitializing is still true, so no child dialogs are touched;
        // does nothing if no model has been set yet.
        updateKeyboardInterface();

        isInitializing = false;

        return view;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Runs after super.onStart, where DialogFragment shows the dialog, so the window exists; it is
     * made full width, content height and anchored to the bottom centre.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                window.setAttributes(lp);
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onResume() {
        super.onResume();
        // Hides the activity's action bar while the keyboard is up; both the Back path and the
        // keyboard button show it again.
        getActivity().getActionBar().hide();

        // get and set the input focus to our view and override the onKeyListener method
        // in order to trigger a back action
        getView().setFocusableInTouchMode(true);
        // setFocusableInTouchMode lets the view take focus even after touch input, which the key
        // listener needs to receive hardware keys.
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back, on release, closes popups, sends "key" 16, restores the action bar hidden
                // above and dismisses the dialog. Other key releases go to the activity's onKeyUp
                // and return its result. Every other key press goes to the activity's onKeyDown and
                // is consumed; a Back press is consumed alone, as the activity closes on it.
                if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_BACK)) {
                    // Close the open edit dialogs before dismissing the keyboard
                    closeOpenDialogs();
                    if (listener != null) {
                        // Same property and code as the keyboard button in onClick, so the
                        // listener sees both ways of closing the keyboard alike.
                        listener.onEditKeyboardChanged("key", 16);
                    }
                    getActivity().getActionBar().show();
                    getDialog().dismiss();
                    return true;
                } else if (event.getAction() == KeyEvent.ACTION_UP) {
                    // Returning the activity's result leaves unhandled key releases free to
                    // propagate.
                    return getActivity().onKeyUp(keyCode, event);
                } else if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode != KeyEvent.KEYCODE_BACK)
                        getActivity().onKeyDown(keyCode, event);
                    return true;
                }
                return false;
            }
        });

        // Repaints on each resume because the shared model may have changed while the fragment was
        // paused.
        updateKeyboardInterface();
    }

    /**
     * A current note exists when currDuration is above -1; its buttons get the outline background
     * and show the curr* values, otherwise the defaults are shown. Flag bits in editFlags set
     * enabled states: 0x200 effect, velocity and (with a current note) tie, 0x400 duration, 0x2000
     * grace note, 4 paste, 2 redo, 1 undo. For example editFlags 0x205 with currDuration 3 enables
     * effect, velocity, tie, paste and undo, and greys duration, grace note and redo.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @SuppressWarnings("deprecation")
    private void updateKeyboardInterface() {
        if (sInfo == null) {
            return;
        }

        // currDuration 0 still counts as a current note here, unlike doVelocityPopup, which needs
        // a value above 0.
        boolean currentNote = sInfo.currDuration > -1;
        mMidiInfoButton.setBackgroundResource(currentNote ? R.drawable.btn_keyboard_outline_selector : R.drawable.btn_keyboard_selector);
        mMidiInfoButton.setText(sInfo.midiInfo);
        mDurationButton.setBackgroundResource(currentNote ? R.drawable.btn_keyboard_outline_selector : R.drawable.btn_keyboard_selector);
        if (currentNote) {
            mAutoView.setVisibility(View.INVISIBLE);
            mDottedView.setVisibility(sInfo.currIsDotted ? View.VISIBLE : View.INVISIBLE);
            mTripletView.setVisibility(sInfo.currIsTriplet ? View.VISIBLE : View.INVISIBLE);
            // The & 7 mask keeps the index inside the first eight entries of accordEffectID.
            if (sInfo.currInstrument == 64) {
                mEffectButton.setImageDrawable(getResources().getDrawable(accordEffectID[sInfo.currEffect & 7]));
            }
        } else {
            // Bit 0x40 shows the auto label; the same bit makes populateDurationModel leave the
            // default duration fields alone.
            if ((sInfo.editFlags & 0x40) > 0)
                mAutoView.setVisibility(View.VISIBLE);
            else
                mAutoView.setVisibility(View.INVISIBLE);

            mDottedView.setVisibility(sInfo.isDotted ? View.VISIBLE : View.INVISIBLE);
            mTripletView.setVisibility(sInfo.isTriplet ? View.VISIBLE : View.INVISIBLE);
            if (sInfo.currInstrument == 64) {
                mEffectButton.setImageDrawable(getResources()
                        .getDrawable(accordEffectID[sInfo.effect > 3 ? 0 : sInfo.effect]));
            }
        }
        // Bit 8 picks the second enter icon, and keyMap is updated with it so the tooltip matches.
        mEnterButton.setImageResource((sInfo.editFlags & 8) > 0 ? R.drawable.enter2 : R.drawable.enter);
        keyMap.put(R.id.edit_enter, (sInfo.editFlags & 8) > 0 ? R.drawable.enter2 : R.drawable.enter);

        mMidiInfoButton.setText(sInfo.midiInfo);
        mEffectButton.setBackgroundResource(currentNote ? R.drawable.btn_keyboard_outline_selector : R.drawable.btn_keyboard_selector);
        mVelocityButton.setBackgroundResource(currentNote ? R.drawable.btn_keyboard_outline_selector : R.drawable.btn_keyboard_selector);

        // Both ids are computed before the choice is made, so the effectID lookup runs even for
        // the one not shown.
        int currentID = sInfo.currInstrument == 64 ? accordEffectID[sInfo.currEffect & 7]
                : effectID[sInfo.currEffect];
        int defaultID = sInfo.currInstrument == 64
                ? accordEffectID[sInfo.effect > 3 ? 0 : sInfo.effect] : effectID[sInfo.effect];
        setEnabledState((sInfo.editFlags & 0x200) > 0, currentNote ? currentID : defaultID, mEffectButton);
        setEnabledState((sInfo.editFlags & 0x200) > 0, currentNote ? velocityID[sInfo.currVelocity] : velocityID[sInfo.velocity],
                mVelocityButton);

        // A current rest takes its icon from durationRestID, a current note from durationID, both
        // at currDuration.
        int currentIDR = sInfo.currIsRest ? durationRestID[sInfo.currDuration] : sInfo.currDuration > 0 ? durationID[sInfo.currDuration] : 0;
        setEnabledState((sInfo.editFlags & 0x400) > 0, currentNote ? currentIDR : durationID[sInfo.duration], mDurationButton);
        // The grace-note icon is fixed; only the enabled state follows bit 0x2000.
        setEnabledState((sInfo.editFlags & 0x2000) > 0, R.drawable.note_grace, mGraceNoteButton);
        setEnabledState(((sInfo.editFlags & 0x200) > 0) && currentNote, R.drawable.note_tied, mTiedButton);
        setEnabledState((sInfo.editFlags & 4) > 0, R.drawable.paste, mPasteButton);
        setEnabledState((sInfo.editFlags & 2) > 0, R.drawable.redo, mRedoButton);
        setEnabledState((sInfo.editFlags & 1) > 0, R.drawable.undo, mUndoButton);
        // The ABC button is hidden whenever CompatibilityUtil.getQwertyKeyboard returns true.
        mAbcButton.setVisibility(CompatibilityUtil.getQwertyKeyboard(getActivity()) ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Hiding rather than dismissing keeps the fragment and its state, so a later call with true
     * brings the same keyboard back; used by the ABC button and by child dialogs sending
     * "keyboard".
     */
    public void setKeyboardVisible(boolean visible) {
        if (getDialog() == null) {  // wait for keyboard to fully load before passing commands to it
            return;
        }

        if (visible) {
            getDialog().show();
        } else {
            getDialog().hide();
        }
    }

    /**
     * Loads the drawable and, when disabled, tints it grey with SRC_IN. mutate gives the drawable
     * its own state so the tint does not reach other uses of the same resource. The ungreyed
     * resource id is stored in keyMap for the duration, effect and velocity buttons, so their
     * tooltip shows the plain icon.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void setEnabledState(boolean state, int id, ImageButton button) {
        @SuppressWarnings("deprecation") Drawable img = getResources().getDrawable(id);
        if (!state) {
            img = img.mutate();
            img.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
        }
        button.setImageDrawable(img);
        button.setEnabled(state);
        if (button.getId() == R.id.edit_duration) {
            keyMap.put(R.id.edit_duration, id);
        }
        if (button.getId() == R.id.edit_effect) {
            keyMap.put(R.id.edit_effect, id);
        }
        if (button.getId() == R.id.edit_velocity) {
            keyMap.put(R.id.edit_velocity, id);
        }
    }

    /**
     * Stores the model, then, once the view exists, pushes it into any open child dialog found by
     * tag: the hand dialog gets the four finger values, the repeats model is refilled by the
     * listener through "getrepeats", and the duration model through populateDurationModel. Before
     * the view exists the model is only stored and painted later by onCreateView.
     */
    public void setCurrentInfo(EditCurrentModel info) {
        sInfo = info;

        if (!isInitializing) {
            // set any open fragments that utilize on-screen information
            EditHandFragment fl = (EditHandFragment) getFragmentManager().findFragmentByTag("Edit Hand");
            if (fl != null) {
                fl.setFingerVariables(sInfo.currFingerLH, sInfo.currFingerRH, sInfo.currFingerPos, sInfo.currFingerStroke);
            }
            EditRepeatsFragment fp = (EditRepeatsFragment) getFragmentManager().findFragmentByTag("Edit Repeats");
            if (fp != null) {
                EditRepeatsModel model = fp.getModel();
                listener.onEditKeyboardChanged("getrepeats", model);
                fp.setSettings(model);
            }
            EditDurationFragment fd = (EditDurationFragment) getFragmentManager().findFragmentByTag("Edit Duration");
            if (fd != null) {
                EditDurationModel model = fd.getModel();
                populateDurationModel(model);
                fd.setSettings(model);
            }

            updateKeyboardInterface();
        }
    }

    /**
     * Returns the shared object itself, so a caller's changes alter the keyboard's state.
     */
    public EditCurrentModel getModel() {
        return sInfo;
    }

    /**
     * Needs the view to exist, since mPlayButton is set in onCreateView; keyMap is updated so the
     * tooltip shows the same icon.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public void setPlayPauseStatus(boolean state) {
        mPlayButton.setImageResource(state ? R.drawable.pause32 : R.drawable.resume);
        keyMap.put(R.id.edit_play, state ? R.drawable.pause32 : R.drawable.resume);
    }

    /**
     * Opened from the MIDI info button when a note is current; the chosen value comes back in
     * onAttributesChanged.
     */
    public void doAttributesPopup() {
        EditAttributesFragment fl = new EditAttributesFragment();
        fl.setTargetFragment(this, 0);
        fl.show(getFragmentManager(), "Edit Attributes");
    }

    /**
     * The listener fills the model in place through "getdiagram" before it is checked. More than 7
     * strings shows an alert and opens no editor; otherwise the chord dialog starts from that
     * model and reports through onChordChanged.
     */
    public void doChordPopup() {
        EditChordModel model = new EditChordModel();
        listener.onEditKeyboardChanged("getdiagram", model);
        if (model.strings > 7) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.edit_chordbuilder));
            builder.setMessage(getString(R.string.edit_chordbuilder_maxstrings_msg));
            builder.setNeutralButton("OK", null);
            AlertDialog dialog = builder.create();
            dialog.show();
            return;
        } else {
            EditChordFragment dialog = new EditChordFragment();
            dialog.setTargetFragment(this, 0);
            dialog.setSettings(model);
            dialog.show(getFragmentManager(), "Edit Chord");
        }
    }

    public void doDurationPopup() {
        EditDurationModel model = new EditDurationModel();
        populateDurationModel(model);

        EditDurationFragment fl = new EditDurationFragment();
        fl.setTargetFragment(this, 0);
        fl.setSettings(model);
        fl.show(getFragmentManager(), "Edit Duration");
    }

    /**
     * Current-note fields are always copied. The default duration, dotted and triplet fields are
     * copied only when bit 0x40 is clear; with it set they keep whatever the model already holds,
     * which for a model reused by setCurrentInfo means its previous values.
     */
    private void populateDurationModel(EditDurationModel model) {
        if (sInfo == null) {
            return;
        }

        if ((sInfo.editFlags & 0x40) <= 0) {
            model.duration = sInfo.duration;
            model.isDotted = sInfo.isDotted;
            model.isTriplet = sInfo.isTriplet;
        }
        model.currentDuration = sInfo.currDuration;
        model.currentIsDotted = sInfo.currIsDotted;
        model.currentIsTriplet = sInfo.currIsTriplet;
        model.currentIsStaccato = sInfo.currIsStaccato;
        model.currentIsRest = sInfo.currIsRest;
    }

    /**
     * tmpFlags keeps bits 0xc000 of editFlags and puts 1 in bit 0 when a note is current:
     * editFlags 0x4205 with currDuration 2 gives 0x4001. For instrument 64 an effect above 3 is
     * reset to 0 in the shared model before the dialog sees it.
     */
    public void doEffectPopup() {
        EditEffectFragment fl = new EditEffectFragment();
        boolean isNoteActive = sInfo.currDuration > -1;
        int tmpFlags = (sInfo.editFlags & 0xc000) | (isNoteActive ? 1 : 0);

        if ((sInfo.currInstrument == 64) && (sInfo.effect > 3)) {
            sInfo.effect = 0;
        }
        fl.setSettings(sInfo.effect, sInfo.currEffect, tmpFlags, sInfo.currInstrument);
        fl.setTargetFragment(this, 0);
        fl.show(getFragmentManager(), "Edit Effects");
    }

    /**
     * The title is matched exactly: "Tempo Change" asks the listener for "gettempo" and any other
     * title for "gettext"; the listener fills the model before the dialog opens with it.
     */
    public void doEnterInfoPopup(String title) {
        EditEnterInfoModel model = new EditEnterInfoModel();
        model.title = title;
        listener.onEditKeyboardChanged(title.equals("Tempo Change") ? "gettempo" : "gettext", model);

        EditEnterInfoFragment dialog = new EditEnterInfoFragment();
        dialog.setTargetFragment(this, 0);
        dialog.setSettings(model);
        dialog.show(getFragmentManager(), "Edit Enter Info");
    }

    /**
     * The listener fills the grace-note model through "getgrace"; only an "ok" result is passed
     * on, in onGraceNoteChanged.
     */
    public void doGraceNotePopup() {
        EditGraceNoteModel model = new EditGraceNoteModel();
        listener.onEditKeyboardChanged("getgrace", model);
        EditGraceNoteFragment dialog = new EditGraceNoteFragment();
        dialog.setInfo(model);
        dialog.setTargetFragment(this, 0);
        dialog.show(getFragmentManager(), "Edit Grace Note");
    }

    /**
     * Starts from the current note's four finger values; each change in the dialog comes back
     * through onHandChanged.
     */
    public void doHandPopup() {
        EditHandFragment dialog = new EditHandFragment();
        EditHandModel model = new EditHandModel();
        model.fingerLH = sInfo.currFingerLH;
        model.fingerRH = sInfo.currFingerRH;
        model.fingerPos = sInfo.currFingerPos;
        model.fingerStroke = sInfo.currFingerStroke;
        dialog.setTargetFragment(this, 0);
        dialog.setSettings(model);
        dialog.show(getFragmentManager(), "Edit Hand");
    }

    /**
     * Acts as a toggle: a second press while the dialog is open dismisses it instead of opening
     * another.
     */
    public void doQuantizePopup() {
        EditQuantizeFragment fl = (EditQuantizeFragment)
                getFragmentManager().findFragmentByTag("Edit Quantize");
        if (fl != null) {
            fl.dismiss();
        } else {
            fl = new EditQuantizeFragment();
            fl.setTargetFragment(this, 0);
            fl.show(getFragmentManager(), "Edit Quantize");
        }
    }

    /**
     * Toggles like doQuantizePopup; a new dialog starts from a model the listener fills through
     * "getrepeats".
     */
    public void doRepeatsPopup() {
        EditRepeatsFragment fl = (EditRepeatsFragment)
                getFragmentManager().findFragmentByTag("Edit Repeats");
        if (fl != null) {
            fl.dismiss();
        } else {
            EditRepeatsModel model = new EditRepeatsModel();
            listener.onEditKeyboardChanged("getrepeats", model);
            fl = new EditRepeatsFragment();
            fl.setSettings(model);
            fl.setTargetFragment(this, 0);
            fl.show(getFragmentManager(), "Edit Repeats");
        }
    }

    /**
     * isNote is true only when currDuration is above 0, a stricter test than the -1 used for
     * currentNote.
     */
    public void doVelocityPopup() {
        EditVelocityFragment dialog = EditVelocityFragment.newInstance();
        EditVelocityModel model = new EditVelocityModel();
        model.velocity = sInfo.velocity;
        model.currentVelocity = sInfo.currVelocity;
        model.isNote = sInfo.currDuration > 0;
        dialog.setTargetFragment(this, 0);
        dialog.setSettings(model);
        dialog.show(getFragmentManager(), "Edit Velocity");
    }

    /**
     * Registers the three listeners and stores the id as the view's tag; createImageButton does
     * the same for image buttons.
     */
    private Button createTextButton(View view, int id) {
        Button button = view.findViewById(id);
        button.setOnTouchListener(this);
        button.setOnClickListener(this);
        button.setOnLongClickListener(this);
        button.setTag(id);

        return button;
    }

    private ImageButton createImageButton(View view, int id) {
        ImageButton button = view.findViewById(id);
        button.setOnClickListener(this);
        button.setOnTouchListener(this);
        button.setOnLongClickListener(this);
        button.setTag(id);

        return button;
    }

    /**
     * Closes the tooltip and the dialogs tagged Edit Hand, Edit Repeats, Edit Chord, Edit Grace
     * Note and Edit Format; dialogs under other tags stay open. getFragmentManager returns null
     * once the fragment is detached, in which case only the tooltip is closed.
     */
    private void closeOpenDialogs() {
        closeTooltip();
        if (getFragmentManager() != null) {
            EditHandFragment handDialog = (EditHandFragment)
                    getFragmentManager().findFragmentByTag("Edit Hand");
            if (handDialog != null) {
                handDialog.dismiss();
            }
            EditRepeatsFragment repeatsDialog = (EditRepeatsFragment)
                    getFragmentManager().findFragmentByTag("Edit Repeats");
            if (repeatsDialog != null) {
                repeatsDialog.dismiss();
            }
            EditChordFragment chordDialog = (EditChordFragment)
                    getFragmentManager().findFragmentByTag("Edit Chord");
            if (chordDialog != null) {
                chordDialog.dismiss();
            }
            EditGraceNoteFragment graceNoteDialog = (EditGraceNoteFragment)
                    getFragmentManager().findFragmentByTag("Edit Grace Note");
            if (graceNoteDialog != null) {
                graceNoteDialog.dismiss();
            }
            EditFormatFragment formatDialog = (EditFormatFragment)
                    getFragmentManager().findFragmentByTag("Edit Format");
            if (formatDialog != null) {
                formatDialog.dismiss();
            }
        }
    }

    /**
     * Clearing the field makes a second call harmless.
     */
    private void closeTooltip() {
        if (mTooltip != null) {
            mTooltip.dismiss();
        }
        mTooltip = null;
    }

    /**
     * Maps the pressed button to a key code; buttons that open a popup or send another property
     * leave key at 0, and only a positive key is sent as "key". For example edit_7 sends '7',
     * which is 55.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    public void onClick(View view) {
        int key = 0;

        // Follows the same steps as Back in onResume: close dialogs, send "key" 16, show the
        // action bar, dismiss.
        if (view.getId() == R.id.edit_keyboard) {
            closeOpenDialogs();
            if (listener != null) {
                listener.onEditKeyboardChanged("key", 16);
            }
            ActionBar actionBar = getActivity().getActionBar();
            if (actionBar != null) {
                actionBar.show();
            }
            getDialog().dismiss();
        } else if (view.getId() == R.id.edit_midi) {
            if (sInfo == null) {
                return;
            }

            if ((sInfo.editFlags & 0x1000) > 0) {  // send the Enter key instead of opening a popup
                key = '\n';
            } else if (sInfo.currDuration < 0) {
                if (listener != null) {
                    listener.onEditKeyboardChanged("format", 0);
                }
            } else {
                doAttributesPopup();
            }
        } else if (view.getId() == R.id.edit_1) {
            key = '1';
        } else if (view.getId() == R.id.edit_2) {
            key = '2';
        } else if (view.getId() == R.id.edit_3) {
            key = '3';
        } else if (view.getId() == R.id.edit_4) {
            key = '4';
        } else if (view.getId() == R.id.edit_5) {
            closeOpenDialogs();
            key = '5';
        } else if (view.getId() == R.id.edit_6) {
            key = '6';
        } else if (view.getId() == R.id.edit_7) {
            key = '7';
        } else if (view.getId() == R.id.edit_8) {
            key = '8';
        } else if (view.getId() == R.id.edit_9) {
            key = '9';
        } else if (view.getId() == R.id.edit_0) {
            key = '0';
        } else if (view.getId() == R.id.edit_rest) {
            key = '.';
        } else if (view.getId() == R.id.edit_plus) {
            key = '+';
        } else if (view.getId() == R.id.edit_minus) {
            key = '-';
        } else if (view.getId() == R.id.edit_tab) {
            key = '\t';
        } else if (view.getId() == R.id.edit_abc) {
            // Hides rather than dismisses the keyboard so it can be shown again.
            closeOpenDialogs();
            listener.onEditKeyboardChanged("abc", 0);
            setKeyboardVisible(false);
        } else if (view.getId() == R.id.edit_enter) {
            key = '\n';
        } else if (view.getId() == R.id.edit_delete) {
            // Delete and the arrows send small codes; long presses on the arrows send 17 to 20
            // instead, in onLongClick.
            key = 31;
        } else if (view.getId() == R.id.edit_left) {
            key = 1;
        } else if (view.getId() == R.id.edit_right) {
            key = 2;
        } else if (view.getId() == R.id.edit_up) {
            key = 3;
        } else if (view.getId() == R.id.edit_down) {
            key = 4;
        } else if (view.getId() == R.id.edit_duration) {
            closeOpenDialogs();
            doDurationPopup();
        } else if (view.getId() == R.id.edit_effect) {
            closeOpenDialogs();
            doEffectPopup();
        } else if (view.getId() == R.id.edit_quantize) {
            closeOpenDialogs();
            doQuantizePopup();
        } else if (view.getId() == R.id.edit_repeats) {
            closeOpenDialogs();
            doRepeatsPopup();
        } else if (view.getId() == R.id.edit_text) {
            doEnterInfoPopup("Insert Text");
        } else if (view.getId() == R.id.edit_tempo) {
            doEnterInfoPopup("Tempo Change");
        } else if (view.getId() == R.id.edit_chord) {
            doChordPopup();
        } else if (view.getId() == R.id.edit_gracenote) {
            doGraceNotePopup();
        } else if (view.getId() == R.id.edit_settings) {
            listener.onEditKeyboardChanged("settings", 0);
        } else if (view.getId() == R.id.edit_hand) {
            // Toggles: a press while the hand dialog is open closes it and sends nothing.
            EditHandFragment handDialog = (EditHandFragment)
                    getFragmentManager().findFragmentByTag("Edit Hand");
            if (handDialog != null) {
                handDialog.dismiss();
                return;
            }
            doHandPopup();
        } else if (view.getId() == R.id.edit_velocity) {
            closeOpenDialogs();
            doVelocityPopup();
        } else if (view.getId() == R.id.edit_play) {
            listener.onEditKeyboardChanged("play", 0);  // toggles playback
            if (sInfo != null) {
                // Flips bit 0x100 in the shared model so it matches the new play state without
                // waiting for a new model.
                sInfo.editFlags ^= 0x100;  // toggle play status
            }
        } else if (view.getId() == R.id.edit_copy) {
            key = 301;
        } else if (view.getId() == R.id.edit_cut) {
            key = 302;
        } else if (view.getId() == R.id.edit_paste) {
            key = 303;
        } else if (view.getId() == R.id.edit_undo) {
            key = 305;
        } else if (view.getId() == R.id.edit_redo) {
            key = 306;
        } else if (view.getId() == R.id.edit_tie) {
            key = 614;
        } else if (view.getId() == R.id.edit_adjust_up) {
            key = 715;
        } else if (view.getId() == R.id.edit_adjust_down) {
            key = 716;
        }

        // Zero means the branch above already acted, or the id was not matched.
        if (key > 0) {
            listener.onEditKeyboardChanged("key", key);
        }
    }

    /**
     * Reached from mLongPressed after 1000 ms rather than from the platform, since onTouch
     * consumes every press. Arrow buttons send repeat codes (left 17, right 18, up 19, down 20);
     * any other button shows its content description as a short toast at the top. The tooltip is
     * closed first so it does not stay under the toast.
     */
    @Override
    public boolean onLongClick(View view) {
        closeTooltip();

        int key = 0;

        if (view.getId() == R.id.edit_left) {
            key = 17;
        } else if (view.getId() == R.id.edit_right) {
            key = 18;
        } else if (view.getId() == R.id.edit_down) {
            key = 20;
        } else if (view.getId() == R.id.edit_up) {
            key = 19;
        }

        if (key > 0) {
            listener.onEditKeyboardChanged("key", key);
        } else {
            String tooltip = (String) view.getContentDescription();
            if ((getActivity() != null) && (tooltip != null)) {
                Toast toast = Toast.makeText(getActivity(), tooltip, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                toast.show();
            }
        }
        return true;
    }

    /**
     * Values 0 to 2 send 625 to 627, 3 to 5 send 'a', 'e' and 'z', and 6 asks for "format" then
     * sends "attr" with 0; values outside 0 to 6 are ignored. For example 4 sends "attr" with 'e',
     * which is 101.
     */
    @Override
    public void onAttributesChanged(int value) {
        int key = 0;

        if ((value >= 0) && (value <= 6)) {
            if (value == 0) {
                key = 625;
            } else if (value == 1) {
                key = 626;
            } else if (value == 2) {
                key = 627;
            } else if (value == 3) {
                key = 'a';
            } else if (value == 4) {
                key = 'e';
            } else if (value == 5) {
                key = 'z';
            } else if (listener != null) {
                listener.onEditKeyboardChanged("format", 0);
            }

            listener.onEditKeyboardChanged("attr", key);
        }
    }

    /**
     * "save" and "guess" forward the data under new property names; "keyboard" expects a Boolean
     * for setKeyboardVisible; any other mode is ignored.
     */
    @Override
    public void onChordChanged(String mode, Object data) {
        switch (mode) {
            case "save":
                listener.onEditKeyboardChanged("setdiagram", data);
                break;
            case "guess":
                listener.onEditKeyboardChanged("guessname", data);
                break;
            case "keyboard":
                setKeyboardVisible((Boolean) data);
                break;
        }
    }

    /**
     * The keys are tested one after another, not as else-if, and unknown keys are ignored. A
     * duration index is sent as index plus 599, so index 3 goes out as 602; dotted and triplet
     * send 611 and 612 after storing the flag, and staccato sends 640 without changing the model.
     */
    @Override
    public void onDurationChanged(String key, Object info) {
        if (key.equals("duration")) {
            sInfo.duration = (Integer) info;
            mDurationButton.setImageResource(durationID[sInfo.duration]);
            keyMap.put(R.id.edit_duration, durationID[sInfo.duration]);
            listener.onEditKeyboardChanged("duration", sInfo.duration + 599);
        }
        if (key.equals("dotted")) {
            sInfo.isDotted = (Boolean) info;
            mDottedView.setVisibility(sInfo.isDotted ? View.VISIBLE : View.INVISIBLE);
            listener.onEditKeyboardChanged("duration", 611);
        }
        if (key.equals("triplet")) {
            sInfo.isTriplet = (Boolean) info;
            mTripletView.setVisibility(sInfo.isTriplet ? View.VISIBLE : View.INVISIBLE);
            listener.onEditKeyboardChanged("duration", 612);
        }
        if (key.equals("staccato")) {
            listener.onEditKeyboardChanged("duration", 640);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @SuppressWarnings("deprecation")
    @Override
    public void onEffectChanged(Object info) {
        // Sets both the default and the current effect, so the icon and later lookups agree.
        sInfo.effect = (Integer) info;
        sInfo.currEffect = sInfo.effect;
        int resID = sInfo.currInstrument == 64 ? accordEffectID[sInfo.effect > 3 ? 0 : sInfo.effect] : effectID[sInfo.effect];
        mEffectButton.setImageResource(resID);
        keyMap.put(R.id.edit_effect, resID);
        listener.onEditKeyboardChanged("effect", sInfo.effect);
        // Runs after the listener call, so the listener still receives 4 or 5; for example effect
        // 5 on instrument 64 shows icon index 0, sends 5, then resets both fields to 0.
        if ((sInfo.currInstrument == 64) && (sInfo.effect > 3) && (sInfo.effect < 6)) {
            sInfo.currEffect = 0;
            sInfo.effect = 0;
        }
    }

    /**
     * "keyboard" and "cancel" carry a Boolean visibility; any other title carries the filled
     * model, sent as "tempo" when it is a number and as "text" otherwise.
     */
    @Override
    public void onEnterInfoChanged(String title, Object info) {
        if (title.equals("keyboard") || title.equals("cancel")) {
            setKeyboardVisible((Boolean) info);
        } else {
            EditEnterInfoModel model = (EditEnterInfoModel) info;

            if (model.isNumber) {
                listener.onEditKeyboardChanged("tempo", model);
            } else {
                listener.onEditKeyboardChanged("text", model);
            }
        }
    }

    /**
     * Each finger value is stored and encoded into one int: left hand f gives f + 1, right hand (f
     * + 1) * 6, stroke (f + 1) * 32, position (f + 1) * 256, and -1 gives 0. For example right
     * hand 2 sends 18. "next" sends -2, "prev" sends -3, and "clear" resets all four fields and
     * sends 0, as does any unknown key.
     */
    @Override
    public void onHandChanged(String key, Object info) {
        int finger = 0;

        if (key.equals("fingerLH")) {
            sInfo.currFingerLH = (Integer) info;
            finger = (sInfo.currFingerLH > -1) ? (sInfo.currFingerLH + 1) : 0;
        } else if (key.equals("fingerRH")) {
            sInfo.currFingerRH = (Integer) info;
            finger = (sInfo.currFingerRH > -1) ? ((sInfo.currFingerRH + 1) * 6) : 0;
        } else if (key.equals("fingerpos")) {
            sInfo.currFingerPos = (Integer) info;
            finger = (sInfo.currFingerPos > -1) ? ((sInfo.currFingerPos + 1) * 256) : 0;
        } else if (key.equals("next") || key.equals("prev")) {
            finger = key.equals("prev") ? -3 : -2;
        } else if (key.equals("fingerstroke")) {
            sInfo.currFingerStroke = (Integer) info;
            finger = (sInfo.currFingerStroke > -1) ? ((sInfo.currFingerStroke + 1) * 32) : 0;
        } else if (key.equals("clear")) {
            sInfo.currFingerLH = -1;
            sInfo.currFingerRH = -1;
            sInfo.currFingerPos = -1;
            sInfo.currFingerStroke = -1;
        }

        listener.onEditKeyboardChanged("fingering", finger);
    }

    /**
     * Passes the value on unchanged; onRepeatsChanged does the same for repeats.
     */
    @Override
    public void onQuantizeChanged(int quantize) {
        listener.onEditKeyboardChanged("quantize", quantize);
    }

    @Override
    public void onRepeatsChanged(int repeats) {
        listener.onEditKeyboardChanged("repeats", repeats);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @SuppressWarnings("deprecation")
    @Override
    public void onVelocityChanged(String key, Object info) {
        // Only "velocity" is acted on; the icon index is stored and 7 minus it is sent, so
        // velocity 2 goes out as 5.
        if (key.equals("velocity")) {
            sInfo.velocity = (Integer) info;
            mVelocityButton.setImageResource(velocityID[sInfo.velocity]);
            keyMap.put(R.id.edit_velocity, velocityID[sInfo.velocity]);
            listener.onEditKeyboardChanged(key, 7 - sInfo.velocity);
        }
    }

    @Override
    public void onGraceNoteChanged(String key, Object info) {
        if (key.equals("ok")) {
            listener.onEditKeyboardChanged("gracenote", info);
        }
    }

    /**
     * Returning true consumes the event, so the view's own onTouchEvent never runs; clicks come
     * only from performClick below and long clicks only from the mLongPressed timer.
     */
    @SuppressLint("DefaultLocale")
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @SuppressWarnings("deprecation")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (mScrollView != null) {
                // Keeps the horizontal scroll view from taking over the press while a finger is
                // down; released on ACTION_UP.
                mScrollView.requestDisallowInterceptTouchEvent(true);
            }
            bLongClickFlag = false;
            mLongClickView = view;
            // A press held for 1000 ms fires mLongPressed. ACTION_UP or ACTION_CANCEL removes the
            // callback, so a shorter press never reaches onLongClick.
            handler.postDelayed(mLongPressed, 1000);

            // Remember the start position to suppress the click when the pointer moves
            mPrevX = event.getX();
            mPrevY = event.getY();

            int id = view.getId();
            // lastDownTime is updated before the test, so presses at 0 ms and 300 ms give no
            // tooltip on the second, though its long-press timer is still posted.
            long initTime = SystemClock.elapsedRealtime() - lastDownTime;
            lastDownTime = SystemClock.elapsedRealtime();

            if (initTime < 500) {  // no tooltip for presses in quick succession
                return true;
            }

            // The tooltip is placed 75 px above the button's screen position, with the button's
            // own size.
            int[] viewXY = {
                    0, 0
            };
            view.getLocationOnScreen(viewXY);
            mTooltip = new EditTooltipFragment();

            // ImageButton is not a Button subclass, so this branch takes only the text buttons,
            // whose tooltip repeats their label.
            if (view instanceof Button) {
                String text = ((TextView) view).getText().toString();
                mTooltip.setTextContent(text, viewXY[0], viewXY[1] - 75, view.getWidth(), view.getHeight());
            } else if (view instanceof ImageButton) {
                // Icons come from keyMap, which the icon-changing methods keep current.
                Integer result = keyMap.get(id);
                if (result != null) {
                    mTooltip.setImageContent(result, viewXY[0], viewXY[1] - 75, view.getWidth(), view.getHeight());
                    // The duration tooltip copies the auto, triplet and dotted labels as they
                    // appear on the keyboard.
                    if (id == R.id.edit_duration) {
                        mTooltip.setNoteAttributes(mAutoView.getVisibility(), mTripletView.getVisibility(), mDottedView.getVisibility());
                    } else {
                        mTooltip.setNoteAttributes(View.INVISIBLE, View.INVISIBLE, View.INVISIBLE);
                    }
                }
            }
            mTooltip.setTargetFragment(this, 0);
            mTooltip.show(getFragmentManager(), "Edit Tooltip");

            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Cancels the pending long press and closes the tooltip before deciding on a click.
            handler.removeCallbacks(mLongPressed);
            closeTooltip();

            if (mScrollView != null) {
                mScrollView.requestDisallowInterceptTouchEvent(false);
            }

            // Only perform the click if the pointer stayed in place and no long click was triggered.
            float moveX = Math.abs(mPrevX - event.getX());
            float moveY = Math.abs(mPrevY - event.getY());
            // A press that drifts more than 10 px on either axis is dropped: moving 12 px sideways
            // sends nothing.
            if ((moveX <= 10) && (moveY <= 10) && !bLongClickFlag) {
                view.performClick();
            }
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            handler.removeCallbacks(mLongPressed);
            closeTooltip();
            return true;
        }
        return false;
    }

    /**
     * result is an int code for commands such as "key", "attr", "duration", "effect" and
     * "fingering", a model for "tempo", "text" and "gracenote", or an empty model for the "get…"
     * properties, which the implementation must fill in place before returning because the caller
     * reads it right after.
     */
    public interface OnEditKeyboardChangedListener {
        void onEditKeyboardChanged(String property, Object result);
    }
}
