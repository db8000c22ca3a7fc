/*
 * Reads a single 4-byte version number; a null array leaves it unchanged.
 */
package com.cs.cscomm.structs;

/** Version of the device struct layouts. */
public class CSCOMM_STRUCT_VERSION extends CSCommStruct {
	public int Version;

	public CSCOMM_STRUCT_VERSION() {
		super(4);
	}

	@Override
	protected void fields() {
		Version = i(Version);
	}

	public void parseByteArray(byte[] data) {
		parse(data);
	}
}
