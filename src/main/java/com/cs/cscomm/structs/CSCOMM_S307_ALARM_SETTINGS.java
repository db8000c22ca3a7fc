/*
 * Maps one S307 alarm setting to and from a 48-byte record: four bytes, high and low limits and
 * hysteresis as 8-byte doubles, separate 4-byte on and off delays, and 12 reserved bytes
 * (4+24+8+12 = 48).
 */
package com.cs.cscomm.structs;

/** One alarm setting of the S307. */
public class CSCOMM_S307_ALARM_SETTINGS extends CSCommStruct {
	public byte AlarmIndex;
	public byte Enable;
	public byte ChannelNo;
	public byte Relay;
	public double HighLimit;
	public double LowLimit;
	public double Hysteresis;
	public int DelayOn;
	public int DelayOff;
	public byte[] reserved = new byte[12];

	public CSCOMM_S307_ALARM_SETTINGS() {
		super(48);
	}

	@Override
	protected void fields() {
		AlarmIndex = b(AlarmIndex);
		Enable = b(Enable);
		ChannelNo = b(ChannelNo);
		Relay = b(Relay);
		HighLimit = d(HighLimit);
		LowLimit = d(LowLimit);
		Hysteresis = d(Hysteresis);
		DelayOn = i(DelayOn);
		DelayOff = i(DelayOff);
		reserved = a(reserved, 12);
	}

	public void parseByteArray(byte[] data) {
		parse(data);
	}

	public byte[] toByteArray() {
		return bytes();
	}
}
