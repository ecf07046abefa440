/*
 * Shows a small untitled dialog that does not dim the screen behind it, placed at a computed
 * screen position, and holding either an image or a text plus three note-attribute labels.
 * setImageContent or setTextContent, and optionally setNoteAttributes, must be called before the
 * dialog is shown, because onCreateView and onStart only read the fields those setters fill.
 * setDimensions turns the caller's anchor rectangle into the window's offset and size.
 */
package org.belriren.edit.fragments;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.belriren.custom.CompatibilityUtil;
import org.belriren.edit.R;

public class EditTooltipFragment extends DialogFragment {
    private RelativeLayout mImageLayout;
    private ImageView mImage;
    private TextView mAutoView, mTripletView, mDottedView;
    private LinearLayout mTextLayout;
    private TextView mText;
    //
    private int imageID;
    private String text;
    private int x, y, w, h;
    //
    private int isAuto = View.INVISIBLE,
                isTriplet = View.INVISIBLE,
                isDotted = View.INVISIBLE;
    private boolean isText = false;
    
   	@Override
    public void onCreate(final Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
   	}

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, 
                              final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.edit_tooltip_fragment, container, false);
		//
		getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		// requestFeature only works before the window content is set, and onCreateView runs before
		// the dialog gets its content view.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		//
		WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
		// With TOP|LEFT gravity, x and y count from the top-left corner of the screen rather than
		// from its centre.
		params.gravity = Gravity.TOP | Gravity.LEFT;
        params.y = y;
        params.x = x;
     	getDialog().getWindow().setAttributes(params);
 		//
     	mImageLayout = (RelativeLayout)view.findViewById(R.id.tooltip_image_layout);
        mImage = (ImageView)view.findViewById(R.id.tooltip_image);
        //
        mAutoView = (TextView)view.findViewById(R.id.tooltip_autotext);
        mAutoView.setVisibility(isAuto);
        mTripletView = (TextView)view.findViewById(R.id.tooltip_triplettext);
        mTripletView.setVisibility(isTriplet);
        mDottedView = (TextView)view.findViewById(R.id.tooltip_dottedtext);
        mDottedView.setVisibility(isDotted);
        mTextLayout = (LinearLayout)view.findViewById(R.id.tooltip_text_layout);
        mText = (TextView)view.findViewById(R.id.tooltip_text);
        //
        if (isText) {
        	mText.setText(text);
        } else {
        	mImage.setImageResource(imageID);
        }
        // INVISIBLE rather than GONE keeps the hidden layout's space, so the dialog keeps the same
        // shape in both modes.
        mImageLayout.setVisibility(isText ? View.INVISIBLE : View.VISIBLE);
        mTextLayout.setVisibility(isText ? View.VISIBLE : View.INVISIBLE);
        //
    	return view;
   	}
    
    @Override
    public void onStart() {
        super.onStart();
        // The window is sized here because its size is applied once the dialog is started; w and h
        // come from setDimensions.
        getDialog().getWindow().setLayout(w, h);
    }
    
    private void setDimensions(int _x, int _y, int _w, int _h) {
    	    
    	float scale = 1;
    	if (CompatibilityUtil.density > 1.0) {
    		scale = 1.15f;
    	}
    	// The box is widened by _h and moved left by _h/2, so it reaches half the height beyond
    	// the anchor on each side; the density step is cast to int before scaling.
    	x = _x - _h/2;
    	// Worked example at density 2 (scale 1.15) with _x 100, _y 500, _w 40, _h 20: x = 90, y =
    	// (int)(500 - (40 + 30*1.15)) = 425, w = 60, h = (int)(1.15*30) = 34.
    	y = (int) (_y - (2*_h + (int)(15*CompatibilityUtil.density)*scale));
        w = _w + _h;
        h = (int) (scale*(_h + _h/2));
    }
    
    public void setImageContent(int _imageID, int _x, int _y, int _w, int _h) {
    	imageID = _imageID;
        setDimensions(_x, _y, _w, _h);
    	// The mode flag is set last; onCreateView uses it to choose which content to fill and
    	// which layout to show.
    	isText = false;
    } 

    public void setTextContent(String _text, int _x, int _y, int _w, int _h) {
    	text = _text;
        setDimensions(_x, _y, _w, _h);
    	isText = true;
    }
    
    public void setNoteAttributes(int _auto, int _triplet, int _dotted) {
     	isAuto = _auto;
     	isTriplet = _triplet;
     	isDotted = _dotted;
    } 
}
