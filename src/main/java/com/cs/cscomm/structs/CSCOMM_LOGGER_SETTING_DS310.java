/*
 * Maps the logger setting to and from a 408-byte record: 128 description bytes, a channel count, a
 * 4-byte sample rate, a mode, two 8-byte alarm times, a 254-byte channel array and 4 reserved
 * bytes.
 */
package com.cs.cscomm.structs;

/** Logger setting. */
public class CSCOMM_LOGGER_SETTING_DS310 extends CSCommStruct {
	public byte[] description = new byte[128];
	public byte numberOfChannel;
	public int sampleRate;
	public byte mode;
	public long alarmStartTime;
	public long alarmStopTime;
	/**
	 * Always written as exactly 254 bytes, whatever the length of the array.
	 */
	public byte[] channelArray = new byte[254];
	public byte[] reserved = new byte[4];

	public CSCOMM_LOGGER_SETTING_DS310() {
		super(408);
	}

	@Override
	protected void fields() {
		description = a(description, 128);
		numberOfChannel = b(numberOfChannel);
		sampleRate = i(sampleRate);
		mode = b(mode);
		alarmStartTime = l(alarmStartTime);
		alarmStopTime = l(alarmStopTime);
		channelArray = a(channelArray, 254);
		reserved = a(reserved, 4);
	}

	public boolean parseByteArray(byte[] data) {
		return parse(data);
	}

	public byte[] toByteArray() {
		return bytes();
	}
}
