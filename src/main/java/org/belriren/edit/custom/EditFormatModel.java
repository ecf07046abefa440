/*
 * Holds formatting settings in public fields: a title, a current index, two flag words, a short
 * x/y position, and font, anchor, border and align values. The full constructor fills everything
 * at once, while the setters change one field each and assign directly without range checks.
 */
package org.belriren.edit.custom;

public class EditFormatModel {
	public String title = "";
	public int cur = 0;
	public int bFlag = 0;
	public int bNotFlag = 0;
	public short x = 0;
	public short y = 0;
	public int wFont = 0;
	public int wAnchor = 0;
	public int wBorder = 0;
	public int wAlign = 0;

	public EditFormatModel() {
	}

	public EditFormatModel(String title, int cur, int bFlag, int bNotFlag, short x, short y, int wFont, int wAnchor,
			int wBorder, int wAlign) {
		this.title = title;
		this.cur = cur;
		this.bFlag = bFlag;
		this.bNotFlag = bNotFlag;
		this.x = x;
		this.y = y;
		this.wFont = wFont;
		this.wAnchor = wAnchor;
		this.wBorder = wBorder;
		this.wAlign = wAlign;
	}

	public void setCur(int cur) {
		this.cur = cur;
	}

	public void setBflag(int flag) {
		this.bFlag = flag;
	}

	/**
	 * This setter assigns only bNotFlag and leaves cur untouched.
	 */
	public void setBNotFlagCur(int notFlag) {
		this.bNotFlag = notFlag;
	}

	public void setX(short x) {
		this.x = x;
	}

	public void setY(short y) {
		this.y = y;
	}

	/**
	 * The font, anchor, border and align setters write to the w-prefixed fields.
	 */
	public void setFont(int font) {
		this.wFont = font;
	}

	public void setAnchor(int anchor) {
		this.wAnchor = anchor;
	}

	public void setBorder(int border) {
		this.wBorder = border;
	}

	public void setAlign(int align) {
		this.wAlign = align;
	}
}
