package com.cs.cscomm.structs;

/** One online measurement value: a float value (an int when the output value type is 1); Status 1 invalid, 2 over range. */
public class CSCOMM_MEASUREMENT_VALUE extends CSCommStruct {
	public byte UnitIndex;
	public byte Resolution;
	public double Value;
	public byte Status;
	private int valueType;

	public CSCOMM_MEASUREMENT_VALUE() {
		super(7);
	}

	@Override
	protected void fields() {
		UnitIndex = b(UnitIndex);
		Resolution = b(Resolution);
		Value = valueType == 1 ? i((int) Value) : f((float) Value);
		Status = b(Status);
	}

	public boolean parseByteArray(byte[] data) {
		return parseByteArray(data, 0);
	}

	public boolean parseByteArray(byte[] data, int valueType) {
		this.valueType = valueType;
		return parse(data);
	}

	public boolean isInvalid() {
		return Status == 1;
	}

	public boolean isOverRange() {
		return Status == 2;
	}
}
