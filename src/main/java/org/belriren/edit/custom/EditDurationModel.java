/*
 * Mutable holder of a note duration with dotted and triplet flags, plus current-prefixed duration,
 * dotted, triplet, staccato and rest values, all read and written directly.
 */
package org.belriren.edit.custom;

public class EditDurationModel {
	
	public int duration;
	public boolean isDotted;
	public boolean isTriplet;
	public int currentDuration;
	public boolean currentIsDotted;
	public boolean currentIsTriplet;
	public boolean currentIsStaccato;
	public boolean currentIsRest;
	
	
	/**
	 * Defaults are duration 0 and currentDuration -1, with every flag false.
	 */
	public EditDurationModel() {
		this.duration = 0;
		this.isDotted = false;
		this.isTriplet = false;
		this.currentDuration = -1;
		this.currentIsDotted = false;
		this.currentIsTriplet = false;
		this.currentIsStaccato = false;
		this.currentIsRest = false;
		
	}

	/**
	 * Copies each argument into the field of the same name.
	 */
	public EditDurationModel(int duration, boolean isDotted,
			boolean isTriplet, int currentDuration, boolean currentIsDotted,
			boolean currentIsTriplet, boolean currentIsStaccato,
			boolean currentIsRest) {
	
		this.duration = duration;
		this.isDotted = isDotted;
		this.isTriplet = isTriplet;
		this.currentDuration = currentDuration;
		this.currentIsDotted = currentIsDotted;
		this.currentIsTriplet = currentIsTriplet;
		this.currentIsStaccato = currentIsStaccato;
		this.currentIsRest = currentIsRest;
	}

	
}
