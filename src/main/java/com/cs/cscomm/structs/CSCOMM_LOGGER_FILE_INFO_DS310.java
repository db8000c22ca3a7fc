/*
 * Reads one logger file list entry from a 161-byte record; the single channel-count byte sits
 * between the 4-byte rate and sample count, so the ints after it start at odd offsets
 * (12+128+8+4+1+4+4 = 161).
 */
package com.cs.cscomm.structs;

/** One entry of the logger file list. */
public class CSCOMM_LOGGER_FILE_INFO_DS310 extends CSCommStruct {
	public byte[] fileName = new byte[12];
	public byte[] decription = new byte[128];
	public long timeFirstSample;
	public int sampleRate;
	public byte numOfChannel;
	public int numOfSample;
	public int status;

	public CSCOMM_LOGGER_FILE_INFO_DS310() {
		super(161);
	}

	@Override
	protected void fields() {
		fileName = a(fileName, 12);
		decription = a(decription, 128);
		timeFirstSample = l(timeFirstSample);
		sampleRate = i(sampleRate);
		numOfChannel = b(numOfChannel);
		numOfSample = i(numOfSample);
		status = i(status);
	}

	public boolean parseByteArray(byte[] data) {
		return parse(data);
	}
}
