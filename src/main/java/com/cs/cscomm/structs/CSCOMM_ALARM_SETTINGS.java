/*
 * Maps one alarm setting to and from a 28-byte record: four single bytes, two 8-byte double
 * limits, a 4-byte float hysteresis and a 4-byte delay.
 */
package com.cs.cscomm.structs;

/** One alarm setting. */
public class CSCOMM_ALARM_SETTINGS extends CSCommStruct {
	public byte AlarmIndex;
	public byte Enable;
	public byte ChannelNo;
	public byte Relay;
	public double HighLimit;
	public double LowLimit;
	public float Hysteresis;
	public int Delay;

	public CSCOMM_ALARM_SETTINGS() {
		super(28);
	}

	@Override
	protected void fields() {
		AlarmIndex = b(AlarmIndex);
		Enable = b(Enable);
		ChannelNo = b(ChannelNo);
		Relay = b(Relay);
		HighLimit = d(HighLimit);
		LowLimit = d(LowLimit);
		Hysteresis = f(Hysteresis);
		Delay = i(Delay);
	}

	/**
	 * A null array leaves every field as it was.
	 */
	public void parseByteArray(byte[] data) {
		parse(data);
	}

	public byte[] toByteArray() {
		return bytes();
	}
}
