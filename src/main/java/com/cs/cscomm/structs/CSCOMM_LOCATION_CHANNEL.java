/*
 * Maps one channel's location name to and from a 68-byte record: two 16-bit numbers followed by a
 * 64-byte name area.
 */
package com.cs.cscomm.structs;

/** Location name of one channel. */
public class CSCOMM_LOCATION_CHANNEL extends CSCommStruct {
	public short LocationNo;
	public short ChannelNo;
	public byte[] Name = new byte[64];

	public CSCOMM_LOCATION_CHANNEL() {
		super(68);
	}

	@Override
	protected void fields() {
		LocationNo = s(LocationNo);
		ChannelNo = s(ChannelNo);
		Name = a(Name, 64);
	}

	public boolean parseByteArray(byte[] data) {
		return parse(data);
	}

	public byte[] toByteArray() {
		return bytes();
	}
}
