/*
 * Reads one 24-byte S418 log record: 4-byte time and status ints, then value and total as 8-byte
 * doubles.
 */
package com.cs.cscomm.structs;

/** One S418 log record. */
public class CSCOMM_S418_LOG_VALUE extends CSCommStruct {
	public int Time;
	public int Status;
	public double Value;
	public double Total;

	public CSCOMM_S418_LOG_VALUE() {
		super(24);
	}

	@Override
	protected void fields() {
		Time = i(Time);
		Status = i(Status);
		Value = d(Value);
		Total = d(Total);
	}

	public boolean parseByteArray(byte[] data) {
		return parse(data);
	}
}
