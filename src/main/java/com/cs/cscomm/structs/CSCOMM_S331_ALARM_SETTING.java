/*
 * Maps one S331 alarm setting to and from a 19-byte record: three single bytes followed directly
 * by the high and low limits as 8-byte doubles, with no padding between.
 */
package com.cs.cscomm.structs;

/** One alarm setting of the S331. */
public class CSCOMM_S331_ALARM_SETTING extends CSCommStruct {
	public byte AlarmIndex;
	public byte ChannelNo;
	public byte AlarmType;
	public double HighLimit;
	public double LowLimit;

	public CSCOMM_S331_ALARM_SETTING() {
		super(19);
	}

	@Override
	protected void fields() {
		AlarmIndex = b(AlarmIndex);
		ChannelNo = b(ChannelNo);
		AlarmType = b(AlarmType);
		HighLimit = d(HighLimit);
		LowLimit = d(LowLimit);
	}

	public boolean parseByteArray(byte[] data) {
		return parse(data);
	}

	public byte[] toByteArray() {
		return bytes();
	}
}
