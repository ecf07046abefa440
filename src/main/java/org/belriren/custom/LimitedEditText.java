package org.belriren.custom;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText whose text holds no more lines than its maxLines: a line break that would make one
 * line too many is dropped, whether typed, pasted or set. Without maxLines there is no limit.
 */
public class LimitedEditText extends EditText {

	public LimitedEditText(Context context) {
		super(context);
		init();
	}

	public LimitedEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LimitedEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Added to the filters of the layout (e.g. maxLength) rather than replacing them.
		InputFilter[] filters = getFilters();
		InputFilter[] all = new InputFilter[filters.length + 1];
		System.arraycopy(filters, 0, all, 0, filters.length);
		all[filters.length] = new LineFilter();
		setFilters(all);
	}

	private class LineFilter implements InputFilter {
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			int max = getMaxLines();
			if (max < 1)
				return null;
			// line breaks left in the text outside the replaced range
			int breaks = 0;
			for (int i = 0; i < dest.length(); i++) {
				if ((i < dstart || i >= dend) && dest.charAt(i) == '\n')
					breaks++;
			}
			boolean dropped = false;
			StringBuilder kept = new StringBuilder(end - start);
			for (int i = start; i < end; i++) {
				char c = source.charAt(i);
				if (c == '\n') {
					if (breaks >= max - 1) {
						dropped = true;
						continue;
					}
					breaks++;
				}
				kept.append(c);
			}
			return dropped ? kept : null;
		}
	}
}
