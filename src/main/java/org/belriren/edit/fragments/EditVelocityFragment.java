/*
 * Shows a small undimmed, untitled dialog with eight checkable image buttons, indexed 0 to 7, for
 * choosing a velocity held in a model shared through a static field. setSettings must be called
 * before the dialog is created, because onCreateView dismisses the fragment when no model is set.
 * Pressing a button shows an image tooltip for it, holding it for a second shows its description
 * as a toast, and a short release plays a click sound and performs the click. When a button's
 * checked state changes, the chosen index is stored in the model, reported to the target fragment,
 * and the dialog closes.
 */
package org.belriren.edit.fragments;

import android.app.DialogFragment;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.Hashtable;

import org.belriren.custom.CheckableImageButton;
import org.belriren.custom.CompatibilityUtil;
import org.belriren.edit.R;
import org.belriren.edit.custom.EditVelocityModel;

/**
 * EditVelocityFragment contains all dialog controls for Velocity editing
 * 
 */
public class EditVelocityFragment extends DialogFragment implements
  View.OnLongClickListener, View.OnTouchListener, CheckableImageButton.OnImageCheckedChangeListener {
  /**
   * Listener notified when the velocity changes
   */
  public interface OnVelocityChangedListener {
    /**
     * Receives the key "velocity" and the new button index, boxed as an Integer.
     */
    void onVelocityChanged(String key, Object value);
  }

  /**
   * Static, so a model set through setSettings on one instance is seen by every instance; its
   * velocity field is edited in place when the user picks a button.
   */
  private static EditVelocityModel sInfo;
  /**
   * Button whose index equals the model's velocity, the one kept checked.
   */
  private CheckableImageButton mVelocityButton;
  /**
   * Keeps onImageCheckedChanged from acting while onCreateView checks the initial button, so
   * building the view neither reports a change nor dismisses the dialog.
   */
  private boolean isInitializing = true;
  /**
   * Press position from ACTION_DOWN, compared on ACTION_UP to tell a tap from a drag.
   */
  private float mPrevX = 0;
  private float mPrevY = 0;
  private EditTooltipFragment mTooltip;
  private OnVelocityChangedListener listener;

  public static EditVelocityFragment newInstance() {
    return new EditVelocityFragment();
  }

  /**
   * Maps each button id to the image shown in its press tooltip; an id missing from the table gets
   * no tooltip.
   */
  private static final Hashtable<Integer, Integer> keyMap = new Hashtable<Integer, Integer>() {
    {
      put(R.id.edit_velocity_ppp, R.drawable.vel1);
      put(R.id.edit_velocity_pp, R.drawable.vel2);
      put(R.id.edit_velocity_p, R.drawable.vel3);
      put(R.id.edit_velocity_mp, R.drawable.vel4);
      put(R.id.edit_velocity_mf, R.drawable.vel5);
      put(R.id.edit_velocity_f, R.drawable.vel6);
      put(R.id.edit_velocity_ff, R.drawable.vel7);
      put(R.id.edit_velocity_fff, R.drawable.vel8);
    }
  };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    try {
      // The target fragment set by the caller must implement OnVelocityChangedListener; a failed
      // cast is rethrown with a clearer message.
      listener = (OnVelocityChangedListener) getTargetFragment();
    } catch (ClassCastException e) {
      throw new ClassCastException("Calling Fragment must implement OnVelocityChangedListener");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
    Bundle savedInstanceState) {
    // Without a model the fragment stops acting as a dialog and removes itself instead of building
    // the view.
    if (sInfo == null) { setShowsDialog(false); dismiss(); return null; }
    // Inflate the layout for this fragment
    View v = inflater.inflate(R.layout.edit_velocity_fragment, container, false);
    getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    // Window features must be requested before the dialog's content is set, which happens after
    // onCreateView returns.
    getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    getDialog().setCanceledOnTouchOutside(true);
    getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);

    int iOrientation = this.getResources().getConfiguration().orientation;

    // Now set the initial position of the dialog.
    WindowManager.LayoutParams p = getDialog().getWindow().getAttributes();

    // Phones place the dialog 43 dp below the top and centred; tablets anchor it bottom-left with
    // offsets that depend on orientation. Multiplying by density turns dp into pixels, e.g. 43 dp
    // at density 2.0 gives 86 px.
    if (!CompatibilityUtil.isTablet(getActivity())) {
      p.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
      p.y = (int) (43 * CompatibilityUtil.density);
    } else {
      p.gravity = Gravity.LEFT | Gravity.BOTTOM;
      if (iOrientation == Configuration.ORIENTATION_PORTRAIT) {
        p.y = (int) (214 * CompatibilityUtil.density);
      } else {
        p.y = (int) (168 * CompatibilityUtil.density);
      }
      p.x = (int) (218 * CompatibilityUtil.density);
    }
    getDialog().getWindow().setAttributes(p);

    // Each call tags a button with its index, so the order of ids here must match the velocity
    // values 0 to 7.
    createCheckableImageButton(v, 0, R.id.edit_velocity_ppp, sInfo.velocity);
    createCheckableImageButton(v, 1, R.id.edit_velocity_pp, sInfo.velocity);
    createCheckableImageButton(v, 2, R.id.edit_velocity_p, sInfo.velocity);
    createCheckableImageButton(v, 3, R.id.edit_velocity_mp, sInfo.velocity);
    createCheckableImageButton(v, 4, R.id.edit_velocity_mf, sInfo.velocity);
    createCheckableImageButton(v, 5, R.id.edit_velocity_f, sInfo.velocity);
    createCheckableImageButton(v, 6, R.id.edit_velocity_ff, sInfo.velocity);
    createCheckableImageButton(v, 7, R.id.edit_velocity_fff, sInfo.velocity);

    if (sInfo != null) {
      // Checked while isInitializing is still true, so no change is reported; when editing a note,
      // the button for currentVelocity also gets an outline background.
      mVelocityButton.setChecked(true);
      if (mCurrentVelocityButton != null && sInfo.isNote) {
        mCurrentVelocityButton.setBackgroundResource(R.drawable.btn_keyboard_outline_selector);
      }
    }

    isInitializing = false;

    return v;
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  private void closeTooltip() {
    // When no tooltip is open, only the field is cleared.
    if (mTooltip != null) { // Close previous tooltip
      mTooltip.dismiss();
    }
    mTooltip = null;
  }

  @Override
  public boolean onLongClick(View v) {
    // Returns true so the long press counts as consumed; the toast shows the button's content
    // description at the top of the screen.
    closeTooltip();
    String s = (String) v.getContentDescription();
    if (getActivity() != null && s != null) {
      Toast t = Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT);
      t.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
      t.show();
    }
    return true;
  }

  private CheckableImageButton mCurrentVelocityButton = null;

  private CheckableImageButton createCheckableImageButton(View v, int index, int buttonId,
    int velocity) {
    // Makes this fragment the button's checked, long-click and touch listener, stores the index as
    // the tag read back in onImageCheckedChanged, and records the buttons matching velocity and
    // currentVelocity.
    final CheckableImageButton button = (CheckableImageButton) v.findViewById(buttonId);
    button.setOnImageCheckedChangeListener(this);
    button.setOnLongClickListener(this);
    button.setOnTouchListener(this);
    button.setTag(index);

    if (index == velocity) {
      mVelocityButton = button;
    }
    if (index == sInfo.currentVelocity) {
      mCurrentVelocityButton = button;
    }
    return button;
  }

  @Override
  public void onImageCheckedChanged(CheckableImageButton view, boolean isChecked) {
    if (isInitializing) return;
    // Any change in the "editvelocity" group closes the dialog, including one that leaves the
    // selection unchanged.
    if (view.getGroup().equals("editvelocity")) {
      if (isChecked && mVelocityButton != view) {
        // Example: currentVelocity 3, velocity 3, user picks 5: button 3 gets the outline and is
        // unchecked, velocity becomes 5, button 5 gets no outline since 3 differs from 5, and the
        // listener receives 5.
        if (sInfo.currentVelocity == sInfo.velocity)
          mVelocityButton.setBackgroundResource(R.drawable.btn_keyboard_outline_selector);
        mVelocityButton.setChecked(false);

        mVelocityButton = view;
        sInfo.velocity = (Integer) view.getTag();

        if (sInfo.currentVelocity == sInfo.velocity)
          mVelocityButton.setBackgroundResource(R.drawable.btn_keyboard_outline_selector);
        listener.onVelocityChanged("velocity", sInfo.velocity);
      }

      getDialog().dismiss();
    }
  }

  public void setSettings(EditVelocityModel eInfo) {
    // The model is kept statically and changed in place, so the caller sees the new velocity
    // without reading it back.
    sInfo = eInfo;
  }

  private boolean bLongClickFlag = false;
  private View mLongClickView = null;
  final Handler handler = new Handler();
  /**
   * Runs 1000 ms after ACTION_DOWN unless removed on ACTION_UP or ACTION_CANCEL; setting the flag
   * makes the later release skip the click.
   */
  Runnable mLongPressed = new Runnable() {
    @Override
    public void run() {
      bLongClickFlag = true;
      onLongClick(mLongClickView);
    }
  };

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      bLongClickFlag = false;
      mLongClickView = v;
      // After 1000 ms without ACTION_UP or ACTION_CANCEL, the content description is shown as a
      // toast and the release no longer counts as a click.
      handler.postDelayed(mLongPressed, 1000);
      mPrevX = event.getX();
      mPrevY = event.getY();

      final int buttonId = v.getId();

      int[] loc = new int[] {
          0, 0
      };

      // Screen position and button size let the tooltip be drawn over the pressed button.
      v.getLocationOnScreen(loc);

      if (v instanceof CheckableImageButton) {
        Integer imageId = keyMap.get(buttonId);
        if (imageId != null) {
          mTooltip = new EditTooltipFragment();
          mTooltip.setImageContent(imageId, loc[0], loc[1], v.getWidth(), v.getHeight());
          mTooltip.setTargetFragment(this, 0);
          mTooltip.show(getFragmentManager(), "Edit Tooltip");
        }
      }
      // Returning true on ACTION_DOWN is what makes the view receive the following ACTION_UP and
      // ACTION_CANCEL events.
      return true;
    } else if (event.getAction() == MotionEvent.ACTION_UP) {
      handler.removeCallbacks(mLongPressed);
      closeTooltip();

      // A release more than 10 pixels away on either axis counts as a drag: down at x 20 and up at
      // x 35 gives dx 15, so no click.
      float dx = Math.abs(mPrevX - event.getX());
      float dy = Math.abs(mPrevY - event.getY());
      if (dx > 10 || dy > 10) return true; // false alarm

      if (bLongClickFlag) return true;

      // Because this listener consumes every touch event, the view never clicks itself, so the
      // sound and the click are triggered here.
      v.playSoundEffect(AudioManager.FX_KEY_CLICK);
      v.performClick();
      return true;
    } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
      handler.removeCallbacks(mLongPressed);
      closeTooltip();
      return true;
    }
    return false;
  }
}
