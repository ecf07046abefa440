/*
 * Holds eight button states. The constructor stores the array it is given rather than a copy, and
 * does not check its length.
 */
package org.belriren.edit.custom;

public class EditRepeatsModel {
	public int[] buttonState = new int[] { 0, 0, 0, 0, 0, 0, 0, 0 };

	public EditRepeatsModel() {
	}

	public EditRepeatsModel(int[] button) {
		buttonState = button;
	}

}
