/*
 * Holds left-hand, right-hand, position and stroke finger values; with the no-argument constructor
 * each one starts at -1.
 */
package org.belriren.edit.custom;

public class EditHandModel {
	public int fingerLH = -1;
	public int fingerRH = -1;
	public int fingerPos = -1;
	public int fingerStroke = -1;

	public EditHandModel() {
	}

	public EditHandModel(int fingerLH, int fingerRH, int fingerPos, int fingerStroke) {
		this.fingerLH = fingerLH;
		this.fingerRH = fingerRH;
		this.fingerPos = fingerPos;
		this.fingerStroke = fingerStroke;
	}

}
