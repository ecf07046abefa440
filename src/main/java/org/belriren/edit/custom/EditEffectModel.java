/*
 * Holds the values for an effect edit. The four-argument constructor also derives isNote from bit
 * 0 of flags and sets isAccordion when instrument equals 64.
 */
package org.belriren.edit.custom;

public class EditEffectModel {
	public int effect = 0;
	public int currentEffect = 0;
	public int instrument = 0;
	public int flags = 0;
	public boolean isNote = false;
	public boolean isAccordion = false;

	public EditEffectModel() {
	}

	public EditEffectModel(int effect, int currentEffect, int flags, int instrument) {
		this.effect = effect;
		this.currentEffect = currentEffect;
		this.flags = flags;
		this.instrument = instrument;
		// Masking with 0x01 yields 0 or 1, so any odd flags value sets isNote; for example 3 gives
		// true and 2 gives false.
		isNote = (flags & 0x01) == 1;
		isAccordion = instrument == 64;
	}
}
