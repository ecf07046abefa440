/*
 * Mutable holder of note-editing values: a duration with dotted and triplet flags, an effect and a
 * velocity, plus a parallel set of curr-prefixed fields (duration, flags, marker, instrument,
 * effect, velocity, left- and right-hand finger, position, stroke) and editFlags. Callers read and
 * write the fields directly.
 */
package org.belriren.edit.custom;

public class EditCurrentModel {
	
	public String midiInfo;
	public int duration;
	public boolean isDotted;
	public boolean isTriplet;
	public int effect;
	public int velocity;
	public int currDuration;
	public boolean currIsDotted;
	public boolean currIsTriplet;
	public boolean currIsStaccato;
	public boolean currIsRest;
	public int currMarker;
	public int currInstrument;
	public int currEffect;
	public int currVelocity; 
	public int currFingerLH;
	public int currFingerRH;
	public int currFingerPos;
	public int currFingerStroke;
	public int editFlags;
	
	
	/**
	 * Defaults are an empty midiInfo, velocity 5, currMarker and currInstrument 0, the other curr
	 * numeric fields -1, and 0 or false elsewhere.
	 */
	public EditCurrentModel() {
		midiInfo = "";
		duration = 0;
		isDotted = false;
		isTriplet = false;
		effect = 0;
		velocity = 5;
		currDuration = -1;
		currIsDotted = false;
		currIsTriplet = false;
		currIsStaccato = false;
		currIsRest = false;
		currMarker = 0;
		currInstrument = 0;
		currEffect = -1;
		currVelocity = -1;
		currFingerLH = -1;
		currFingerRH = -1;
		currFingerPos = -1;
		currFingerStroke = -1;
		editFlags = 0;
		
	}

	/**
	 * Callers must pass arguments in parameter order, where currFingerStroke comes before
	 * currFingerPos, the reverse of the field order; each value is stored in the field of the same
	 * name.
	 */
	public EditCurrentModel(String midiInfo, int duration, boolean isDotted,
			            boolean isTriplet, int effect, int velocity,
						int currDuration, boolean currIsDotted,	boolean currIsTriplet,
						boolean currIsStaccato, boolean currIsRest,	int currMarker, 
						int currInstrument, int currEffect,	int currVelocity,
						int currFingerLH, int currFingerRH, int currFingerStroke,
						int currFingerPos, int editFlags) {

		this.midiInfo = midiInfo;
		this.duration = duration;
		this.isDotted = isDotted;
		this.isTriplet = isTriplet;
		this.effect = effect;
		this.velocity = velocity;
		this.currDuration = currDuration;
		this.currIsDotted = currIsDotted;
		this.currIsTriplet = currIsTriplet;
		this.currIsStaccato = currIsStaccato;
		this.currIsRest = currIsRest;
		this.currMarker = currMarker;
		this.currInstrument = currInstrument;
		this.currEffect = currEffect; 
		this.currVelocity = currVelocity;
		this.currFingerLH = currFingerLH;
		this.currFingerRH = currFingerRH;
		this.currFingerPos = currFingerPos;
		this.currFingerStroke = currFingerStroke;
		this.editFlags = editFlags;
		
	}
	
}
