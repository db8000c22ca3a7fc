/*
 * Reads one 20-byte flow meter log record: a 4-byte time, then flow and total as 8-byte doubles.
 */
package com.cs.cscomm.structs;

/** One S461 flow meter log record. */
public class CSCOMM_S461_LOG_VALUE_FLOW_METER extends CSCommStruct {
	public int Time;
	public double Flow;
	public double Total;

	public CSCOMM_S461_LOG_VALUE_FLOW_METER() {
		super(20);
	}

	@Override
	protected void fields() {
		Time = i(Time);
		Flow = d(Flow);
		Total = d(Total);
	}

	public boolean parseByteArray(byte[] data) {
		return parse(data);
	}
}
