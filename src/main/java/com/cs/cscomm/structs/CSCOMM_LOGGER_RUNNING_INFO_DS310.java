/*
 * Reads the 40-byte running-file record: a 12-byte name, an 8-byte first-sample time, 4-byte rate
 * and sample count, and 12 reserved bytes; it has no writer.
 */
package com.cs.cscomm.structs;

/** Information on the file the logger is recording. */
public class CSCOMM_LOGGER_RUNNING_INFO_DS310 extends CSCommStruct {
	public byte[] fileName = new byte[12];
	public long timeOfFirstSample;
	public int rate;
	public int numOfSample;
	public byte[] reserved = new byte[12];

	public CSCOMM_LOGGER_RUNNING_INFO_DS310() {
		super(40);
	}

	@Override
	protected void fields() {
		fileName = a(fileName, 12);
		timeOfFirstSample = l(timeOfFirstSample);
		rate = i(rate);
		numOfSample = i(numOfSample);
		reserved = a(reserved, 12);
	}

	public boolean parseByteArray(byte[] data) {
		return parse(data);
	}
}
