package org.belriren.edit.custom;

public class EditChordModel {
	/**
	 * One row per string (up to 12). Column 0 is the filled finger mark, column 1 the hollow one;
	 * each holds a fret number or -1 for none.
	 */
	public int[][] fingers = new int[12][2];
	/**
	 * Pitch of each string, as read from the engine.
	 */
	public int[] tuning = new int[12];
	public int strings = 0;
	public String chordName = "";
	/**
	 * Instrument type; 4 is a banjo with its short fifth string.
	 */
	public int inst = 0;
	/**
	 * First fret shown by the diagram, 0 for the nut.
	 */
	public int fret = 0;
	/**
	 * True while taps place filled marks (column 0), false for hollow marks (column 1).
	 */
	public boolean filled = true;

	public EditChordModel() {
	}
}
