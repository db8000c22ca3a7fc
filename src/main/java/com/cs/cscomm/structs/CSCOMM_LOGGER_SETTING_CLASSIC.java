/*
 * Reads the older logger setting from a 307-byte record laid out like the DS310 setting up to the
 * channel array, which here is 100 bytes, followed by 57 reserved bytes (128+1+4+1+8+8+100+57 =
 * 307); it has no writer.
 */
package com.cs.cscomm.structs;

/** Logger setting of the older devices. */
public class CSCOMM_LOGGER_SETTING_CLASSIC extends CSCommStruct {
	public byte[] description = new byte[128];
	public byte numberOfChannel;
	public int sampleRate;
	public byte mode;
	public long alarmStartTime;
	public long alarmStopTime;
	public byte[] channelArray = new byte[100];
	public byte[] reserved = new byte[57];

	public CSCOMM_LOGGER_SETTING_CLASSIC() {
		super(307);
	}

	@Override
	protected void fields() {
		description = a(description, 128);
		numberOfChannel = b(numberOfChannel);
		sampleRate = i(sampleRate);
		mode = b(mode);
		alarmStartTime = l(alarmStartTime);
		alarmStopTime = l(alarmStopTime);
		channelArray = a(channelArray, 100);
		reserved = a(reserved, 57);
	}

	public boolean parseByteArray(byte[] data) {
		return parse(data);
	}
}
