/*
 * Dialog anchored to the bottom right of the screen that shows a tablature note's fingering on a
 * hand image. It turns taps on that image into commands for the target fragment. Taps are resolved
 * by zone in density-independent units and sent as actions such as "prev", "clear", "fingerLH" or
 * "fingerpos", each with an index. Apart from the left and right hand toggle, the dialog does not
 * change the fingering on a tap; new state arrives through setFingerVariables, which swaps the
 * visible finger, position and stroke markers and writes the values into the shared static model.
 * setSettings must supply that model before the view is built.
 */
package org.belriren.edit.fragments;

import android.app.DialogFragment;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import org.belriren.custom.CheckableImageButton;
import org.belriren.custom.CompatibilityUtil;
import org.belriren.edit.R;
import org.belriren.edit.custom.EditHandModel;

/******************************************************************************
*	Edit tablature hand information fragment													
*******************************************************************************/
public class EditHandFragment extends DialogFragment {

	/*interface OnHandChangedListener*/
	public interface OnHandChangedListener {
		/**
		 * action names the tapped zone; info is the zone's index, or -1 where none applies.
		 */
		public void onHandChanged(String action, Object info);
		}
	/**
	 * Cast from the target fragment in onCreate and called directly from the touch handler.
	 */
	private OnHandChangedListener listener;
	
	// Hand information
	private static EditHandModel sInfo;
	/**
	 * 0 sends finger taps as "fingerLH" and paints the type button with bg5; 1 sends them as
	 * "fingerRH" with bg6.
	 */
	private int mFingerType = 0;
	/**
	 * While set, the next setFingerVariables call only repaints the type button. A type toggle
	 * leaves it clear, as no update follows a toggle.
	 */
	private boolean mTypeChange = false;

	// controls
	private CheckableImageButton mFingerTypeButton;
	/**
	 * Indexed from 0 (thumb) to 4 (little); the model's finger indexes pick the button to show.
	 */
	private final CheckableImageButton[] mFingerButton = new CheckableImageButton[5];
	/**
	 * Indexed by stroke value 0 to 3, matching the 48 dp columns of the stroke row.
	 */
	private final CheckableImageButton[] mFingerStrokeButton = new CheckableImageButton[4];
	/**
	 * Indexed by position value 0 to 4, matching the 40 dp columns of the position row.
	 */
	private final CheckableImageButton[] mFingerPosButton = new CheckableImageButton[5];

	/******************************************************************************
	*	Lifecycle and view handling													
	*******************************************************************************/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// make sure target implements the hand changed callback listener
		try {
			listener = (OnHandChangedListener) getTargetFragment();
		}
		catch (ClassCastException e) {
			throw new ClassCastException("Calling Fragment must implement OnHandChangedListener");
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.edit_hand_fragment, container, false);

		// configure dialog
		CompatibilityUtil.configureDialogFeatures(getDialog(), false);
		
		// set the position of the dialog
		int orientation = getResources().getConfiguration().orientation;
		// Offsets are in dp scaled by the static density. Phones use 108 dp below density 2 and
		// 118 dp from 2 up; for example, 108 × 1.5 gives 162 px. Tablets use 214 dp in portrait
		// and 168 dp in landscape, and x is 25 dp from the right edge in every case.
		WindowManager.LayoutParams wmlp = getDialog().getWindow().getAttributes();
		wmlp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		if (!CompatibilityUtil.isTablet(getActivity())) {
			int offset = CompatibilityUtil.density < 2 ? 108 : 118;
			wmlp.y = (int)(offset*CompatibilityUtil.density);
			}
		else if (orientation == Configuration.ORIENTATION_PORTRAIT)
			wmlp.y = (int)(214*CompatibilityUtil.density);
		else
			wmlp.y = (int)(168*CompatibilityUtil.density);
		wmlp.x = (int)(25*CompatibilityUtil.density);
		getDialog().getWindow().setAttributes(wmlp);

		// handle touches on the hand image by zone
		ImageView iv = (ImageView)v.findViewById(R.id.edit_hand_image);
		iv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only the release is handled. Pixels are converted to dp, and a tap outside the
				// 192 × 272 dp image returns false so it is not consumed.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					int x = (int)(event.getX()/CompatibilityUtil.density);
					int y = (int)(event.getY()/CompatibilityUtil.density);
					Log.i("TEFpad", "setOnTouchListener x: " + x + " y: " + y);
					// Zones are tested in order, so earlier ones win: top corners, then the type
					// toggle, the clear box (x 87 to 147, y 121 to 175), the position row below
					// 241, the stroke row below 201, and finally the fingers.
					if (x < 0 || y < 0 || x > 191 || y > 271)
						return false;

					// upper zone
					if (y < 32 && (x < 32 || x > 161)) {
						// previous or next
						x = x < 32 ? -1 : 1;
						// The corners under 32 dp high, left of 32 or right of 161 dp, page to the
						// previous or next note.
						listener.onHandChanged(x < 0 ? "prev" : "next", -1);
						}
					else if (x < 40 && y < 75) {
						// fingers type
						mFingerType = (mFingerType == 0) ? 1 : 0;
						// The toggle repaints the type button and sends nothing; the next finger
						// tap is routed to the other hand.
						mFingerTypeButton.setBackgroundResource(mFingerType == 0 ? R.drawable.bg5 : R.drawable.bg6);
						}
					else if (y < 176 && y > 120 && x > 86 && x < 148) {
						// remove all fingers
						listener.onHandChanged("clear", -1);
						}
					else if (y > 241) {
						// finger pos
						x /= 40;
						// 40 dp columns over at most 191 dp give 0 to 4, one per position button;
						// x = 130 sends 3.
						listener.onHandChanged("fingerpos", x);
						}
					else if (y > 201) {
						// finger stroke
						x /= 48;
						// 48 dp columns give 0 to 3; x = 100 sends 2.
						listener.onHandChanged("fingerstroke", x);
						}
					else {
						// The type zone already took x under 40 with y under 75, so this only
						// catches x of exactly 40 up to y 50, consumed with no action.
						if (x <= 40 && y <= 50)
							return true;
						// Between y 101 and 201 only the thumb column under 50 dp counts and sends
						// index 0; the rest of that band is not consumed.
						if (y > 100) {
							if (x < 50)
								x = 0;
							else
								return false;
							}
						// Above that band, 40 dp columns pick the finger: x = 95 gives 2, the
						// middle finger, sent for the hand chosen by mFingerType.
						x /= 40;
						listener.onHandChanged(mFingerType == 0 ? "fingerLH" : "fingerRH", x);
						}
					}
				// Every other event, including the down that starts the gesture, is consumed so
				// that the up is delivered here.
				return true;
				}
			});
	
		// finger type
		mFingerTypeButton = createCheckableImageButton(v, 0, R.id.edit_hand_type, mFingerType);

		// setup controls
		if (sInfo != null) {
			// fingers buttons
			mFingerButton[0] = createCheckableImageButton(v, 0, R.id.edit_hand_thumb);
			mFingerButton[1] = createCheckableImageButton(v, 1, R.id.edit_hand_index);
			mFingerButton[2] = createCheckableImageButton(v, 2, R.id.edit_hand_middle);
			mFingerButton[3] = createCheckableImageButton(v, 3, R.id.edit_hand_ring);
			mFingerButton[4] = createCheckableImageButton(v, 4, R.id.edit_hand_little);

			// finger stroke
			mFingerStrokeButton[0] = createFingerPosImageButton(v, 0, R.id.edit_hand_pickthumb, sInfo.fingerStroke);
			// Stroke and position buttons are made visible only for the value stored in the model;
			// the others keep their layout visibility.
			mFingerStrokeButton[1] = createFingerPosImageButton(v, 1, R.id.edit_hand_pickfinger, sInfo.fingerStroke);
			mFingerStrokeButton[2] = createFingerPosImageButton(v, 2, R.id.edit_hand_strokeup, sInfo.fingerStroke);
			mFingerStrokeButton[3] = createFingerPosImageButton(v, 3, R.id.edit_hand_strokedown, sInfo.fingerStroke);

			// finger position
			mFingerPosButton[0] = createFingerPosImageButton(v, 0, R.id.edit_hand_default, sInfo.fingerPos);
			mFingerPosButton[1] = createFingerPosImageButton(v, 1, R.id.edit_hand_right, sInfo.fingerPos);
			mFingerPosButton[2] = createFingerPosImageButton(v, 2, R.id.edit_hand_below, sInfo.fingerPos);
			mFingerPosButton[3] = createFingerPosImageButton(v, 3, R.id.edit_hand_left, sInfo.fingerPos);
			mFingerPosButton[4] = createFingerPosImageButton(v, 4, R.id.edit_hand_above, sInfo.fingerPos);
			}
		
		return v;
		}
	

	@Override
	public void onStart() {
		super.onStart();
		}

	@Override
	public void onResume() {
		// just default layout
		super.onResume();
		}
	

	/******************************************************************************
	*	Get pixel color at specified location														
	*******************************************************************************/
	public int getColor(View v, int id, int x, int y) {
		// view and cache state
		ImageView iv = (ImageView)v.findViewById(id);
		// Reads one pixel by copying the view's drawing cache into a bitmap; the copy is taken
		// before the cache is disabled, since disabling it releases the cached bitmap. Coordinates
		// outside the bitmap fall back to its bottom-left pixel.
		iv.setDrawingCacheEnabled(true);
		
		// get color from pixel of view bitmap
		Bitmap b = Bitmap.createBitmap(iv.getDrawingCache());
		iv.setDrawingCacheEnabled(false);
		if (x < 0 || x >= b.getWidth() || y < 0 || y >= b.getHeight())
			return b.getPixel(0, b.getHeight()-1);
		return b.getPixel(x, y);
		}

	/******************************************************************************
	*	Create checkable buttons													
	*******************************************************************************/
	private CheckableImageButton createFingerPosImageButton(View v, int i, int r, int sel) {
		// Tags the button with its value and shows it only when that value equals sel.
		CheckableImageButton b = (CheckableImageButton)v.findViewById(r);
		b.setTag(i);
		if (i == sel)
			b.setVisibility(View.VISIBLE);
		return b;
		}
		

	private CheckableImageButton createCheckableImageButton(View v, int i, int r) {
		// Shows a finger button when it is either hand's finger, painting fing7 when both hands
		// share it, fing5 for the left and fing6 for the right; LH 1 with RH 1 paints the index
		// button fing7. Reads sInfo, so the model must already be set.
		CheckableImageButton b = (CheckableImageButton)v.findViewById(r);
		b.setTag(i);
		int imageRes = R.drawable.fing5;
		if (i == sInfo.fingerRH || i == sInfo.fingerLH) {
			if (sInfo.fingerLH > -1 && sInfo.fingerLH == sInfo.fingerRH)
				imageRes = R.drawable.fing7;
			else if (sInfo.fingerLH > -1 && sInfo.fingerLH == i)
				imageRes = R.drawable.fing5;
			else if (sInfo.fingerRH > -1 && sInfo.fingerRH == i)
				imageRes = R.drawable.fing6;
			b.setImageResource(imageRes);
			b.setVisibility(View.VISIBLE);
			}
		return b;
		}
		

	private CheckableImageButton createCheckableImageButton(View v, int i, int r, int fingerType) {
		// Used for the type button only: it paints the background from the finger type and does
		// not read the model.
		CheckableImageButton b = (CheckableImageButton)v.findViewById(r);
		b.setTag(i);
		b.setBackgroundResource(fingerType == 0 ? R.drawable.bg5 : R.drawable.bg6);
		return b;
		}
	

	/******************************************************************************
	*	Set finger value															
	*******************************************************************************/
	public void setFingerVariables(int LH, int RH, int Pos, int stroke) {
		// fingers type
		mFingerTypeButton.setBackgroundResource(mFingerType == 0 ? R.drawable.bg5 : R.drawable.bg6);
		// While mTypeChange is set, one update is swallowed without touching the fingers.
		if (mTypeChange) {
			mTypeChange = false;
			return;
			}
		
		// set final color
		int imageLH = LH == RH ? R.drawable.fing7 : R.drawable.fing5;
		// Both hands on one finger share one button, so both images become fing7.
		int imageRH = LH == RH ? R.drawable.fing7 : R.drawable.fing6;
		
		// left hand
		if (sInfo.fingerLH > -1)
			mFingerButton[sInfo.fingerLH].setVisibility(View.INVISIBLE);
		// The old left-hand button was hidden first, so a moved finger leaves no stale marker; -1
		// means no finger and shows nothing.
		sInfo.fingerLH = LH;
		if (sInfo.fingerLH > -1) {
			mFingerButton[sInfo.fingerLH].setImageResource(imageLH);
			mFingerButton[sInfo.fingerLH].setVisibility(View.VISIBLE);
			}
		
		// right hand
		if (sInfo.fingerRH > -1 && sInfo.fingerLH != sInfo.fingerRH)
			mFingerButton[sInfo.fingerRH].setVisibility(View.INVISIBLE);
		// The old right-hand button was hidden only when it differs from the new left-hand finger,
		// so a button just shown for the left hand stays visible. Example: old LH 0 and RH 2 with
		// new LH 2 and RH 3 hides 0, shows 2 with fing5, keeps 2 visible and shows 3 with fing6.
		sInfo.fingerRH = RH;
		if (sInfo.fingerRH > -1) {
			mFingerButton[sInfo.fingerRH].setImageResource(imageRH);
			mFingerButton[sInfo.fingerRH].setVisibility(View.VISIBLE);
			}
			
		// finger position
		if (sInfo.fingerPos != Pos) {
			// Position and stroke are redrawn only when they change; -1 hides the old marker
			// without showing another.
			if (sInfo.fingerPos > -1)
				mFingerPosButton[sInfo.fingerPos].setVisibility(View.INVISIBLE);
			sInfo.fingerPos = Pos;
			if (sInfo.fingerPos > -1)
				mFingerPosButton[sInfo.fingerPos].setVisibility(View.VISIBLE);
			}

		// finger stroke
		if (sInfo.fingerStroke != stroke) {
			if (sInfo.fingerStroke > -1)
				mFingerStrokeButton[sInfo.fingerStroke].setVisibility(View.INVISIBLE);
			sInfo.fingerStroke = stroke;
			if (sInfo.fingerStroke > -1)
				mFingerStrokeButton[sInfo.fingerStroke].setVisibility(View.VISIBLE);
			}
		}
	

	/******************************************************************************
	*	Settings																	
	*******************************************************************************/
	public void setSettings(EditHandModel info) {
		// Stores into a static field, so every instance shares the model until it is replaced;
		// setFingerVariables writes new values back into it.
		sInfo = info;
		}
	}
