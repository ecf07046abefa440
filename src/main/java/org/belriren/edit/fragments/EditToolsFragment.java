/*
 * Shows a small popup of four image buttons placed near the lower left, with a transparent
 * background and no dimming. A click reports the button's integer tag (0 to 3) to the target
 * fragment and closes the popup, and a long press shows the content description as a toast. The
 * fingering button is greyed and disabled unless setCanEditFingering(true) was called. That flag
 * is static, so it must be set before onCreateView and it carries over to later instances.
 */
package org.belriren.edit.fragments;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import org.belriren.custom.CompatibilityUtil;
import org.belriren.edit.R;

public class EditToolsFragment extends DialogFragment implements View.OnClickListener, View.OnLongClickListener {
    public interface OnToolsChangedListener {
        void onToolsChanged(int id);
    }

    private static boolean mCanEditFingering;

    private OnToolsChangedListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            listener = (EditToolsFragment.OnToolsChangedListener) getTargetFragment();
        } 
        catch (java.lang.ClassCastException ex) {
            throw new ClassCastException("Calling Fragment must implement OnToolsChangedListener");
        }
    }
 
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.edit_tools_fragment, container, false);
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // The no-title request has to come before the dialog's content is set, which
        // DialogFragment does after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        getDialog().setCanceledOnTouchOutside(true);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        
        params.gravity = Gravity.LEFT | Gravity.BOTTOM;
        // The offsets are scaled from dp. At density 2, x is 768 px and y is 368 px, measured from
        // the bottom-left gravity corner.
        params.y = (int) (CompatibilityUtil.density * 184);
        params.x = (int) (CompatibilityUtil.density * 384);

        getDialog().getWindow().setAttributes(params);
        
        createImageButton(v, 0, R.id.edit_tools_chord);
        createImageButton(v, 1, R.id.edit_tools_text);
        createImageButton(v, 2, R.id.edit_tools_tempo);

        ImageButton fingerButton = createImageButton(v, 3, R.id.edit_tools_hand);
        setEnabledState(mCanEditFingering, R.drawable.handth, fingerButton);
        
        return v;
    }

    public void setEnabledState(boolean enabled, int resId, ImageButton imageButton) {
        // mutate() gives this drawable its own state, so the grey filter does not spread to other
        // uses of the same resource. A disabled button receives no clicks.
        Drawable image = getResources().getDrawable(resId);
        if (!enabled) {
            image = image.mutate();
            image.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
        }
        imageButton.setImageDrawable(image);
        imageButton.setEnabled(enabled);
    }
    
    private ImageButton createImageButton(View v, int tag, int buttonId) {
        ImageButton imageButton = (ImageButton) v.findViewById(buttonId);
        imageButton.setOnClickListener(this);
        imageButton.setOnLongClickListener(this);
        // Unlike the score dialog, the tag is the numeric argument, and onClick sends it to the
        // listener unchanged.
        imageButton.setTag(tag);
        return imageButton;
    }
    
    @Override
    public boolean onLongClick(View view) {
        String text = (String)view.getContentDescription();
        Toast toast = Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.show();
        return true;
    }
    
    @Override
    public void onClick(View view) {
        // The tags are 0 to 3 as set in onCreateView, and every click closes the popup.
        int tag = (Integer) view.getTag();
        listener.onToolsChanged(tag);
        getDialog().dismiss();
    }
    
    public void setCanEditFingering(boolean canEdit) {
        mCanEditFingering = canEdit;
    }
}
