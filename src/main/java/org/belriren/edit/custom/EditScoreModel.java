/*
 * Holds count, type, key, a semitone shift, a from/to measure range with a total, tempo, and four
 * boolean options. The no-argument constructor sets count and type to 4 and the range to measure
 * 1. The full constructor assigns each field as given and does not check that measureFrom is no
 * greater than measureTo.
 */
package org.belriren.edit.custom;

public class EditScoreModel {
	public int count = 4;
	public int type = 4;
	public int key = 0;
	public int semiTones = 0;
	public int measureFrom = 1;
	public int measureTo = 1;
	public int measureTotal = 1;
	public int tempo = 0;
	public boolean optimize = false;
	public boolean reorganize = false;
	public boolean apply = false;
	public boolean syncopate = false;

	public EditScoreModel() {
	}

	public EditScoreModel(int count, int type, int key, int semiTones, int measureFrom, int measureTo, int measureTotal,
			int tempo, boolean optimize, boolean reorganize, boolean apply, boolean syncopate) {
		this.count = count;
		this.type = type;
		this.key = key;
		this.semiTones = semiTones;
		this.measureFrom = measureFrom;
		this.measureTo = measureTo;
		this.measureTotal = measureTotal;
		this.tempo = tempo;
		this.optimize = optimize;
		this.reorganize = reorganize;
		this.apply = apply;
		this.syncopate = syncopate;
	}

}
