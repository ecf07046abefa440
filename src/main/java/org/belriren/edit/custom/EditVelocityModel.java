/*
 * Holds a chosen velocity, the current velocity and an isNote switch; by default velocity is 5 and
 * currentVelocity is -1.
 */
package org.belriren.edit.custom;

public class EditVelocityModel {
	public int velocity = 5;
	public int currentVelocity = -1;
	public boolean isNote = false;

	public EditVelocityModel() {
	}

	public EditVelocityModel(int velocity, int currentVelocity, boolean isNote) {
		this.velocity = velocity;
		this.currentVelocity = currentVelocity;
		this.isNote = isNote;
	}
}
