/*
 * Holds one module's settings: its index and the module total, its name, a drum-tab switch, flags,
 * capo values, clef, middle C and twelve string slots. bEdited is never set by either constructor
 * and keeps its false default.
 */
package org.belriren.edit.custom;

public class EditTuningModel {
	public int moduleNumber = 0;
	public int totalModules = 1;
	public String moduleNameText = "";
	public boolean drumTab = false;
	public int moduleFlag = 0;
	public int bImpact = 0;
	public int capoValue = 0;
	public int capo5Value = 0;
	public int clef = 0;
	public int middleC = 0;
	public int[] strings = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	public boolean bEdited = false;

	public EditTuningModel() {
	}

	/**
	 * The parameters arrive in the order capoValue, capo5Value, bImpact, which differs from the
	 * order the fields are declared in, so callers must follow the parameter list.
	 */
	public EditTuningModel(int moduleNumber, int totalModules, String moduleNameText, boolean drumTab, int moduleFlag,
			int capoValue, int capo5Value, int bImpact, int clef, int middleC, int[] strings) {
		this.moduleNumber = moduleNumber;
		this.totalModules = totalModules;
		this.moduleNameText = moduleNameText;
		this.drumTab = drumTab;
		this.bImpact = bImpact;
		this.moduleFlag = moduleFlag;
		this.capoValue = capoValue;
		this.capo5Value = capo5Value;
		this.clef = clef;
		this.middleC = middleC;
		// The caller's array replaces the default twelve-slot array by reference, so its length is
		// whatever the caller passes, and later writes through either reference are seen by both.
		this.strings = strings;
	}

}
