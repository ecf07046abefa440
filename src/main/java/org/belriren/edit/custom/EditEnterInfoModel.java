/*
 * Carries a title, a text, an integer value and an isNumber switch as public fields; the
 * no-argument constructor keeps the default title.
 */
package org.belriren.edit.custom;

public class EditEnterInfoModel {
	public String title = "Insert Text";
	public String text = "";
	public int value = 0;
	public boolean isNumber = false;

	public EditEnterInfoModel() {
	}

	public EditEnterInfoModel(String title, String text, int value, boolean isNumber) {
		this.title = title;
		this.text = text;
		this.value = value;
		this.isNumber = isNumber;
	}
}
