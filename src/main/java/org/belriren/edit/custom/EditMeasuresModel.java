/*
 * Holds a from/to measure range, two target measures, the song's measure total, an operation code
 * and flags. The six-argument constructor sets every field except operation, which keeps its
 * default of 4.
 */
package org.belriren.edit.custom;

public class EditMeasuresModel {
	public int fromMeasure = 1;
	public int toMeasure = 1;
	public int gotoMeasure = 2;
	public int destMeasure = 2;
	public int totalMeasures = 10; /* total measures in the song */
	public int operation = 4;
	public int measureFlags = 0;

	public EditMeasuresModel() {
	}

	public EditMeasuresModel(int fromMeasure, int toMeasure, int gotoMeasure, int destMeasure, int totalMeasures,
			int measureFlags) {
		this.fromMeasure = fromMeasure;
		this.toMeasure = toMeasure;
		this.gotoMeasure = gotoMeasure;
		this.destMeasure = destMeasure;
		this.totalMeasures = totalMeasures;
		this.measureFlags = measureFlags;
	}

}
