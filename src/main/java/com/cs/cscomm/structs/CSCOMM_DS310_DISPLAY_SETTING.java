/*
 * Maps one display page setting to and from a 5-byte record of five single bytes in field order,
 * so byte order plays no part here.
 */
package com.cs.cscomm.structs;

/** Setting of one display page. */
public class CSCOMM_DS310_DISPLAY_SETTING extends CSCommStruct {
	public byte PageNo;
	public byte PageType;
	public byte StartChannel;
	public byte ChannelCount;
	public byte Enable;

	public CSCOMM_DS310_DISPLAY_SETTING() {
		super(5);
	}

	@Override
	protected void fields() {
		PageNo = b(PageNo);
		PageType = b(PageType);
		StartChannel = b(StartChannel);
		ChannelCount = b(ChannelCount);
		Enable = b(Enable);
	}

	public boolean parseByteArray(byte[] data) {
		return parse(data);
	}

	public byte[] toByteArray() {
		return bytes();
	}
}
