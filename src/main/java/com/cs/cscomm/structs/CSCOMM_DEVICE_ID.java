/*
 * Reads the 8-byte identity record: a 2-byte identification, software and bus version bytes, then
 * a 4-byte serial number.
 */
package com.cs.cscomm.structs;

/** Identity a device answers with. */
public class CSCOMM_DEVICE_ID extends CSCommStruct {
	public short DeviceIdentification;
	public byte SoftwareVersion;
	public byte BusVersion;
	public int DeviceSerialNumber;

	public CSCOMM_DEVICE_ID() {
		super(8);
	}

	@Override
	protected void fields() {
		DeviceIdentification = s(DeviceIdentification);
		SoftwareVersion = b(SoftwareVersion);
		BusVersion = b(BusVersion);
		DeviceSerialNumber = i(DeviceSerialNumber);
	}

	/**
	 * False only for a null array; a shorter array reads as if padded with zeros.
	 */
	public boolean parseByteArray(byte[] data) {
		return parse(data);
	}
}
