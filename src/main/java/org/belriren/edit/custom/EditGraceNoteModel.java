/*
 * Bundles a position and an effect value with a TEStringProvider; the no-argument constructor
 * leaves the provider null.
 */
package org.belriren.edit.custom;

import org.belriren.core.util.TEStringProvider;

public class EditGraceNoteModel {
	public int position = 0;
	public int effect = 0;
	public TEStringProvider stringProvider;

	public EditGraceNoteModel() {
	}

	/**
	 * The string provider reference is kept, not copied.
	 */
	public EditGraceNoteModel(int position, int effect, TEStringProvider stringProvider) {
		this.position = position;
		this.effect = effect;
		this.stringProvider = stringProvider;
	}
}
