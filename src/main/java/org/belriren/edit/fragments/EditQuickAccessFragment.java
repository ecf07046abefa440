/*
 * Shows a popup of edit commands with no title and no dimming, at a position the caller supplies,
 * and reports the chosen command to the target fragment through OnQuickAccessChangedListener.
 * setPosition and setEditFlags only take effect when called before the view is created, because
 * onCreateView reads the position and createButton reads the flags there. A click sends a group
 * key and a code; select all keeps the popup open, and every other button closes it.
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
import android.widget.Button;
import android.widget.Toast;

import org.belriren.edit.R;

/**
 * This fragment controls the quick access for the Edit screen.
 * 
 */
public class EditQuickAccessFragment extends DialogFragment implements
		View.OnClickListener, View.OnLongClickListener {

	// Used to communicate messages back to the target fragment
	private OnQuickAccessChangedListener listener;

	public interface OnQuickAccessChangedListener {
		public void onQuickAccessChanged (String groupKey, int select);
	}

	/**
	 * Screen point supplied by setPosition; with the defaults of 100 and 100 the window lands at
	 * (-50, 170).
	 */
	private int x = 100;
	private int y = 100;
	/**
	 * Bit flags from setEditFlags that decide which buttons createButton shows.
	 */
	private int editFlags = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Verify that the target fragment implements the callback interface
		try {
			listener = (OnQuickAccessChangedListener) getTargetFragment();
		} catch (ClassCastException e) {
			// The calling Fragment does not implement the listener interface,
			// throw exception
			throw new ClassCastException(
					"Calling Fragment must implement OnQuickAccessChangedListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final int CUT = 0;
		final int COPY = 1;
		final int PASTE = 2;
		final int MEASURES = 3;
		final int SELECTALL = 4;
		View toReturn = inflater.inflate(R.layout.edit_quickaccess_fragment,
				container, false);

		getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().setCanceledOnTouchOutside(true);
		getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		
		WindowManager.LayoutParams wmlp = getDialog().getWindow().getAttributes();
		wmlp.gravity = Gravity.TOP | Gravity.LEFT;
		// The window's top-left corner is placed 150 px left of and 70 px below the given point,
		// so setPosition(400, 300) gives (250, 370).
		wmlp.x = x - 150;
		wmlp.y = y + 70;
		getDialog().getWindow().setAttributes(wmlp);

		createButton(toReturn, CUT, R.id.edit_quick_cut);
		createButton(toReturn, COPY, R.id.edit_quick_copy);
		createButton(toReturn, PASTE, R.id.edit_quick_paste);
		createButton(toReturn, MEASURES, R.id.edit_quick_measures);
		createButton(toReturn, SELECTALL, R.id.edit_quick_selectall);

		return toReturn;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Sizes the window to its content, so buttons hidden by the edit flags also shrink it.
		getDialog().getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void setEditFlags(int flags) {
		editFlags = flags;
	}

	private void createButton(View toReturn, int tag, int id) {
		Button button = (Button) toReturn.findViewById(id);
		// Cut and copy are hidden whenever bit 0x1000 is set; paste is shown only when bit 4 is
		// set and bit 0x800 is clear, so flags 0x804 hide it and 0x004 show it.
		if (id == R.id.edit_quick_cut || id == R.id.edit_quick_copy)
			button.setVisibility((editFlags & 0x1000) > 0 ? View.GONE: View.VISIBLE);
		if (id == R.id.edit_quick_paste)
			button.setVisibility((editFlags & 4) > 0
				&& (editFlags & 0x800) == 0 ? View.VISIBLE: View.GONE);
		button.setOnClickListener(this);	
		button.setOnLongClickListener(this);
		button.setTag(tag);
	}
	
	@Override
	public boolean onLongClick(View v) {
		String description = (String) v.getContentDescription();
		Toast toast = Toast.makeText(getActivity(), description,
				Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
		toast.show();
		return true;
	}

	@Override
	public void onClick(View v) {
		final int CUT = 0;
		final int COPY = 1;
		final int PASTE = 2;
		final int MEASURES = 3;
		final int SELECTALL = 4;

		// The tags 0 to 4 set in createButton choose what reaches the listener: measures sends the
		// "measures" key with 0, and the other buttons send "key" with a numeric code.
		int select = (Integer) v.getTag();

		// send message to the listener to do the action
		if (select == CUT)
			listener.onQuickAccessChanged("key", 302);
		else if (select == COPY)
			listener.onQuickAccessChanged("key", 301);
		else if (select == PASTE)
			listener.onQuickAccessChanged("key", 303);
		else if (select == MEASURES)
			listener.onQuickAccessChanged("measures", 0);
		else if (select == SELECTALL) {
			listener.onQuickAccessChanged("key", 320);
			// keep the QuickAccess dialog open, only hide the button
			v.setVisibility(View.GONE);
			return;
		}
		
		// close the QuickAccess dialog fragment
		getDialog().dismiss();
	}
}
