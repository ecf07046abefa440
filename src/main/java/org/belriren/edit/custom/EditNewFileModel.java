package org.belriren.edit.custom;

public class EditNewFileModel {
	public int count = 3;
	public int type = 2;
	public int key = 7;
	public int tuning = 0;

	public EditNewFileModel() {
	}

	/**
	 * tuning is not a parameter, so it is always 0 after this constructor.
	 */
	public EditNewFileModel(int count, int type, int key) {
		this.count = count;
		this.type = type;
		this.key = key;
		this.tuning = 0;
	}

}
