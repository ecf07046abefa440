/*
 * Pops up a borderless, undimmed grid of note-effect buttons next to the editor, marks the default
 * and current effect, and reports the chosen button's index to the target fragment through
 * OnEffectChangedListener before closing. The caller passes four ints through setSettings before
 * showing it, and onSaveInstanceState and onCreate carry the same four across recreation and
 * rebuild the derived note and accordion flags. onCreateView reads that state to pick icons and
 * highlights. onTouch handles every press: it shows an enlarged EditTooltipFragment preview on
 * press, fires a delayed long-press description, and turns a short, still touch into performClick.
 */
package org.belriren.edit.fragments;

import android.app.DialogFragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.Hashtable;

import org.belriren.custom.CheckableImageButton;
import org.belriren.custom.CompatibilityUtil;
import org.belriren.edit.R;
import org.belriren.edit.custom.EditEffectModel;

public class EditEffectFragment extends DialogFragment implements View.OnClickListener, View.OnTouchListener, View.OnLongClickListener {	
    private OnEffectChangedListener listener;
	
	/**
	 * Holds the four settings plus isNote and isAccordion, which are recomputed from flags and
	 * instrument wherever those are set, so they stay in step with them.
	 */
	private final EditEffectModel sInfo = new EditEffectModel();
    /**
     * Preview dialog that is open while a button is held; it is null when none is shown, and
     * closeTooltip relies on that.
     */
    private EditTooltipFragment mTooltip;
    /**
     * Press position recorded on ACTION_DOWN and compared on ACTION_UP to tell a tap from a drag.
     */
    private float mPrevX = 0;
    private float mPrevY = 0;
    
    /**
     * Maps each button id to the enlarged icon shown in the press preview for the standard set;
     * every id in mEffectButtons has an entry.
     */
    private final static Hashtable<Integer, Integer> keyMap = new Hashtable<Integer, Integer>() {{
       put(R.id.edit_effect_noeffect, R.drawable.eff1);
       put(R.id.edit_effect_hammer, R.drawable.eff2);
       put(R.id.edit_effect_pull, R.drawable.eff3);
       put(R.id.edit_effect_slide, R.drawable.eff4);
       put(R.id.edit_effect_choke, R.drawable.eff5);
       put(R.id.edit_effect_brush, R.drawable.eff6);
       put(R.id.edit_effect_natharm, R.drawable.eff7);
       put(R.id.edit_effect_artharm, R.drawable.eff8);
       put(R.id.edit_effect_mutenote, R.drawable.eff9);
       put(R.id.edit_effect_tap, R.drawable.eff10);
       put(R.id.edit_effect_vibrato, R.drawable.eff11);
       put(R.id.edit_effect_tremolo, R.drawable.eff12);
       put(R.id.edit_effect_bend, R.drawable.eff13);
       put(R.id.edit_effect_bendrelease, R.drawable.eff14);
       put(R.id.edit_effect_roll, R.drawable.eff15);
       put(R.id.edit_effect_deadnote, R.drawable.eff16);
       put(R.id.edit_effect_ringnote, R.drawable.eff17);
       put(R.id.edit_effect_slap, R.drawable.eff18);
       put(R.id.edit_effect_rasquedo, R.drawable.eff19);
       put(R.id.edit_effect_ghostnote, R.drawable.eff20);
    }};
    
    /**
     * Accordion preview icons; only the first ten buttons have entries, matching the ten buttons
     * left visible in accordion mode.
     */
    private final static Hashtable<Integer, Integer> keyMapAccord = new Hashtable<Integer, Integer>() {{
       put(R.id.edit_effect_noeffect, R.drawable.diato1);
       put(R.id.edit_effect_hammer, R.drawable.diato2);
       put(R.id.edit_effect_pull, R.drawable.diato3);
       put(R.id.edit_effect_slide, R.drawable.diato4);
       put(R.id.edit_effect_choke, R.drawable.diato5);
       put(R.id.edit_effect_brush, R.drawable.diato6);
       put(R.id.edit_effect_natharm, R.drawable.diato7);
       put(R.id.edit_effect_artharm, R.drawable.diato8);
       put(R.id.edit_effect_mutenote, R.drawable.diato9);
       put(R.id.edit_effect_tap, R.drawable.diato10);
    }};
    
    /**
     * Button ids in grid order; a button's position here becomes its tag and the index reported to
     * the listener, and it is compared against the default and current effect values.
     */
    private final int mEffectButtons[] = {
		R.id.edit_effect_noeffect, R.id.edit_effect_hammer, R.id.edit_effect_pull, R.id.edit_effect_slide, R.id.edit_effect_choke,
		R.id.edit_effect_brush, R.id.edit_effect_natharm, R.id.edit_effect_artharm, R.id.edit_effect_mutenote, R.id.edit_effect_tap, 
		R.id.edit_effect_vibrato, R.id.edit_effect_tremolo, R.id.edit_effect_bend, R.id.edit_effect_bendrelease, R.id.edit_effect_roll, 
		R.id.edit_effect_deadnote, R.id.edit_effect_ringnote, R.id.edit_effect_slap, R.id.edit_effect_rasquedo, R.id.edit_effect_ghostnote};
    
    /**
     * Accordion icons, and below them their content descriptions, both indexed by button position
     * 0 to 9.
     */
    private final int accordEffectID [] = {
        R.drawable.diato1, R.drawable.diato2, R.drawable.diato3, R.drawable.diato4, R.drawable.diato5,
 		R.drawable.diato6, R.drawable.diato7, R.drawable.diato8, R.drawable.diato9, R.drawable.diato10
 	};
    
    private final static int accordDesc[] = {
    	R.string.accordion_button1,
    	R.string.accordion_button2,
    	R.string.accordion_button3,
    	R.string.accordion_button4,
    	R.string.accordion_button5,
    	R.string.accordion_button6,
    	R.string.accordion_button7,
    	R.string.accordion_button8,
    	R.string.accordion_button9,
    	R.string.accordion_button10
    };
        
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
	    try {
	        // Casting here means a target of the wrong type fails at creation rather than on the
	        // first click.
	        listener = (OnEffectChangedListener) getTargetFragment();
	    } catch (ClassCastException e) {
	        throw new ClassCastException("Calling Fragment must implement OnEffectChangedListener");
	    }
	    
	    // The values from setSettings are lost with the old instance on recreation, so the keys
	    // written by onSaveInstanceState are read back and the derived flags are recomputed just
	    // as setSettings does.
	    if (savedInstanceState != null) {
	    	sInfo.currentEffect = savedInstanceState.getInt("current");
	    	sInfo.effect = savedInstanceState.getInt("default");
		    sInfo.instrument = savedInstanceState.getInt("instrument");
		    sInfo.flags = savedInstanceState.getInt("flags");
		    sInfo.isNote = (sInfo.flags & 0x01) == 1;
		    sInfo.isAccordion = sInfo.instrument == 64;
	    }
	}
	
	
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
	       View view = inflater.inflate(R.layout.edit_effects_fragment, container, false);	

	       //Set dialog background to transparent
	       getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	       // requestFeature must run before the window content is set, which is why it is called
	       // here while the view is still being built.
	       getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);		   
	       getDialog().setCanceledOnTouchOutside(true);			       
           getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
           
           int currentOrientation = getResources().getConfiguration().orientation;
           
	       WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
	       // Phones anchor the popup at top centre, 43 dp down; tablets anchor it bottom-left, 174
	       // dp right and 214 dp up in portrait or 168 dp up in landscape, with dp turned into
	       // pixels through CompatibilityUtil.density.
	       if (!CompatibilityUtil.isTablet(getActivity())) {    
	           params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;    
	           params.y = (int) (43 * CompatibilityUtil.density);
	       } else {
	           params.gravity = Gravity.BOTTOM | Gravity.LEFT;
	           
	           if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
	               params.y = (int) (214 * CompatibilityUtil.density);
	           } else {
	               params.y = (int) (168 * CompatibilityUtil.density);
	           }
	           
               params.x = (int) (174 * CompatibilityUtil.density);
	       }
	       getDialog().getWindow().setAttributes(params);
		   Log.i("TEFpad", "Effect: " + sInfo.effect + " :: Current: " + sInfo.currentEffect + " :: IsNote: " + sInfo.isNote);
		   int currentEffect = sInfo.currentEffect;
		   int defaultEffect = sInfo.effect;
		   // Accordion mode remaps stored effect numbers to button positions; 0xff matches no
		   // index from 0 to 19, so it marks nothing. Example: current 0x13 has bit 0x10 set and
		   // maps to button 9, current 3 stays 3, and current 5 or 0x0A becomes 0xff. A default of
		   // 0 likewise becomes 0xff, so the default check lands on no button.
		   if (sInfo.isAccordion) {
			   if ((sInfo.currentEffect & 0x10) == 0x10) {
				   	currentEffect = 0x09;
			   } else {
					currentEffect = (currentEffect == 4 || currentEffect == 5 ||
			                currentEffect == 0 || currentEffect > 0x07) ? 0xff : currentEffect;       	   
			   }
			   
			   defaultEffect = (defaultEffect == 0) ? 0xff : defaultEffect;
		   }
		   
	       for (int i = 0; i < mEffectButtons.length; i++) {
	    	   CheckableImageButton effectButton = createImageButton(view, i, mEffectButtons[i]);   
	    	   if (sInfo.isAccordion) {
	    		   // Buttons past the tenth are hidden and skip all check and outline handling.
	    		   if (i >= 0x0a) {
	    			   effectButton.setImageDrawable(null);
	    			   effectButton.setVisibility(View.INVISIBLE);
	    			   continue;
	    		   }
	    		
	    		   effectButton.setImageDrawable(getResources().getDrawable(accordEffectID[i]));
	    		   effectButton.setContentDescription(getResources().getString(accordDesc[i]));
	    	   }
		   
			   if (sInfo != null) {
	    		   int backgroundResource = R.drawable.btn_keyboard_selector;
			   
			   // The checked state marks the default effect, while the outline background marks
			   // the current effect, and only for notes.
			   if (i == defaultEffect)
				   effectButton.setChecked(true);
	    		           			 
			   if (sInfo.isNote) {
				   if (i == currentEffect) {
					   backgroundResource = R.drawable.btn_keyboard_outline_selector;
				   }
			   }
			   
			   if (sInfo.isAccordion) {
				   // In accordion mode, flag bits 0x8000 and 0x4000 check buttons 4 and 5
				   // independently of the default, so several buttons can show as checked at once.
				   if ((i == 4 && (sInfo.flags & 0x8000) > 0) ||
					   (i == 5 && (sInfo.flags & 0x4000) > 0)) {
					   effectButton.setChecked(true);
				   }
				   // This tests the raw current effect, not the remapped one, so current 0x0A maps
				   // to 0xff above yet still outlines button 8 here through bit 0x08.
				   if (sInfo.isNote && (i == 8) && 
					   (sInfo.currentEffect & 0x08) > 0) {
					   backgroundResource = R.drawable.btn_keyboard_outline_selector;
				   }
			   }
			   
			   if (backgroundResource > 0)
				   effectButton.setBackgroundResource(backgroundResource);
			   
	    	   }    	   
	       }
		
		// This runs after the loop because the loop looks up and wires all twenty button ids in
		// the inflated view before the second row is taken out.
		if (sInfo.isAccordion) {
			LinearLayout layoutParent = (LinearLayout) view.findViewById(R.id.edit_effects_layout);
			LinearLayout layoutChild =  (LinearLayout) view.findViewById(R.id.edit_effect_row2);
			layoutParent.removeView(layoutChild);
		}
		
		return view;
	}


    @Override 
    public void onStart() {
    	super.onStart();
    	if(getDialog() == null)
    		return;
    			
    	// The window is sized to its content in onStart, after the dialog window exists and the
    	// view is attached.
    	getDialog().getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);	
    }

    @Override
    public void onSaveInstanceState (Bundle outState) {
    	// Saves only the raw inputs; onCreate rebuilds isNote and isAccordion from them.
    	outState.putInt("current", sInfo.currentEffect);
    	outState.putInt("default", sInfo.effect);
    	outState.putInt("flags", sInfo.flags);
    	outState.putInt("instrument", sInfo.instrument);
    	super.onSaveInstanceState(outState);
    }
    
    /**
     * Tags each button with its grid position, which onClick passes on unchanged as the chosen
     * effect.
     */
    private CheckableImageButton createImageButton(View parentView, int tag, int resource) {
    	CheckableImageButton imgButton = (CheckableImageButton) parentView.findViewById(resource);
    	imgButton.setOnClickListener(this);
    	imgButton.setOnTouchListener(this);
    	imgButton.setOnLongClickListener(this);
    	imgButton.setTag(tag);
    	
    	return imgButton;
    }

    private void closeTooltip(){
   	 	if (mTooltip != null) {
	   	 	mTooltip.dismiss();
	    }	    
	    mTooltip = null;
   }

   public boolean onLongClick(View view) {
    	closeTooltip();
    
    	// Shows the content description as a short toast at the top of the screen; accordion
    	// buttons get theirs from accordDesc, and if there is none, nothing is shown.
    	String description = (String) view.getContentDescription();
    	if (getActivity() == null || description == null)
    		return true;
    	
	    Toast title = Toast.makeText(getActivity(),  description, Toast.LENGTH_SHORT);
        title.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 0);
        title.show();
        
        return true;
    }
    
    @Override
    public void onClick(View view) {

    	// The tag is the button's index in mEffectButtons, and the listener receives it boxed as
    	// an Integer.
    	Integer option = (Integer) view.getTag();
    	
    	listener.onEffectChanged (option);
    	
    	// The tooltip is shown as a separate dialog, so it has to be dismissed on its own before
    	// this one closes.
    	closeTooltip();
    	getDialog().dismiss();
    }
       
    
    /**
     * Call this before the dialog is shown, because onCreateView reads these values to build the
     * buttons.
     */
    public void setSettings (int effect, int currentEffect, int flags, int instrument) {
    	sInfo.currentEffect = currentEffect;
    	sInfo.effect = effect;
    	sInfo.flags = flags;
    	sInfo.instrument = instrument;
    	sInfo.isNote = (flags & 0x01) == 1;
        sInfo.isAccordion = instrument == 64;
    }
    
    /**
     * Set by the delayed runnable; once it is true, the ACTION_UP that follows no longer counts as
     * a click.
     */
    private boolean bLongClickFlag = false;
    private View mLongClickView = null;    
    final Handler handler = new Handler();
    /**
     * Runs one second after ACTION_DOWN unless ACTION_UP or ACTION_CANCEL removes it first.
     */
    Runnable mLongPressed = new Runnable() {
    	public void run() { 
    		bLongClickFlag = true;
    		EditEffectFragment.this.onLongClick(mLongClickView); 
    	}
    };
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
		// Returning true consumes the touch, so the button's own click and long-click detection
		// never runs; clicks and long presses come only from this handler.
		if (event.getAction() == MotionEvent.ACTION_DOWN) { // When first touched	
			bLongClickFlag = false;
	    	mLongClickView = v;
			handler.postDelayed(mLongPressed, 1000);
			mPrevX = event.getX();
			mPrevY = event.getY();
	
			int viewId = v.getId();     	
	    	int [] coordinates = new int[] {0 , 0};
		 	v.getLocationOnScreen(coordinates);
		 	
		 	if (v instanceof ImageButton) {	
		 		// The preview image is chosen by view id from the map for the current mode, then
		 		// placed using the button's screen location and size.
		 		int resource = sInfo.isAccordion ? keyMapAccord.get(viewId) : keyMap.get(viewId);
				mTooltip = new EditTooltipFragment();
				mTooltip.setImageContent(resource, coordinates[0], coordinates[1], v.getWidth(), v.getHeight());
				mTooltip.setTargetFragment(this, 0);
				mTooltip.show(getFragmentManager(), "Edit Tooltip");				
			}
		 	
		 	return true;
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			handler.removeCallbacks(mLongPressed);
			closeTooltip();			
			// Moving more than 10 px on either axis, or a long press having fired, suppresses the
			// click. Example: down at (5,5) and up at (12,14) give deltas of 7 and 9, so
			// performClick reaches onClick.
			float deltaX = Math.abs (mPrevX - event.getX());
			float deltaY = Math.abs (mPrevY - event.getY());
			
			if (deltaX <= 10.f && deltaY <= 10.f && !bLongClickFlag)
				   mLongClickView.performClick();

			return true;
		} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			handler.removeCallbacks(mLongPressed);
			closeTooltip();
			return true;
		}	
		// Other actions, such as moves, are not consumed.
		return false;
    }
    
    public interface OnEffectChangedListener {
        public void onEffectChanged(Object attribute);
    }    
}
