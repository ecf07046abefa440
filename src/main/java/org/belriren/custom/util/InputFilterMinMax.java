/*
 * Restricts a numeric text field to the range between min and max. filter checks the text an edit
 * would produce and accepts it when it is empty, in range or still below min; otherwise it rejects
 * the edit and shows a NumericRangeAlert. The range test takes the bounds in either order.
 * setDialogFragment must be called before any edit is rejected, because the alert is shown through
 * that fragment.
 */
package org.belriren.custom.util;

import android.app.DialogFragment;
import android.text.InputFilter;
import android.text.Spanned;

import org.belriren.custom.NumericRangeAlert;
import org.belriren.custom.R;

public class InputFilterMinMax implements InputFilter {

	 private int min;
	 private int max;
	 
	 DialogFragment fragment;
	 
	 public void setDialogFragment(DialogFragment fragment) {
		this.fragment = fragment;
	 }
	 
	 public InputFilterMinMax(int min, int max) {
         this.min = min;
         this.max = max;
	 }

	 /**
	  * Throws NumberFormatException if either string is not an integer.
	  */
	 public InputFilterMinMax(String min, String max) {
		 this.min = Integer.parseInt(min);
		 this.max = Integer.parseInt(max);
	 }

	 public void setMin(int min) {
		 this.min = min;
	 }
	 
	 public void setMax(int max) {
		 this.max = max;
	 }


	 public void setMinMax(int min, int max) {
		 this.min = min;
		 this.max = max;
	 }

	 public int getMin() {
		 return min;
	 }

	 public int getMax() {
		 return max;
	 }
	 

	 @Override
	 public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		 int input;
		 try {
			 // The candidate is the text the edit leaves: dest with dstart..dend replaced by the new
			 // characters, e.g. dest "1" plus source "5" at its end gives 15. An empty field is allowed.
			 String text = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
			 if (text.isEmpty())
				 return null;
			 input = Integer.parseInt(text);
			 // A value under min is let through because more digits may still raise it, e.g.
			 // typing 1 on the way to 15 with min 10; a value over max, or text that does not
			 // parse such as a lone minus sign, falls through to the alert and to the empty return
			 // that discards the edit.
			 if (isInRange(min, max, input))
				 return null;
			 else if (input < min)
				 return source;
		 } catch (NumberFormatException nfe) {  }
		 showAlert(min, max);
		 return "";
	 }

	 private void showAlert(int min, int max) {
		 NumericRangeAlert alert = NumericRangeAlert.newInstance(fragment, min, max, R.string.invalid_max_number);
		 alert.show(fragment.getFragmentManager(), "RangeAlert");
	 }
	 
     /**
      * Orders the bounds first, so (10, 20) and (20, 10) both accept 10 through 20 inclusive.
      */
     private boolean isInRange(int bound1, int bound2, int value) {
    	 
    	 if (bound2 > bound1) {
    		 return (value >= bound1 && value <= bound2);    		 
    	 }
    	 else
    		 return (value >= bound2 && value <= bound1);
    	 
     }
}
