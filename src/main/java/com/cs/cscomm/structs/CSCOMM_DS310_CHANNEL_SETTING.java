/*
 * Maps one channel setting to and from a 204-byte record: four bytes, four 16-bit IDs, four more
 * bytes, then text areas of 16, 48, 48 and 48 bytes and 28 reserved bytes (4+8+4+16+144+28 = 204).
 */
package com.cs.cscomm.structs;

/** Setting of one measurement channel. */
public class CSCOMM_DS310_CHANNEL_SETTING extends CSCommStruct {
	public static final byte MEA_SLAVE_TYPE_BUS_SENSOR = 1;
	public static final byte MEA_SLAVE_TYPE_EXTERANL_ANA = 2;
	public static final byte MEASURE_TYPE_NA = (byte) 0xFF;
	public static final int DEVICE_TYPE_EXT_ANALOGUE = 1;
	public byte LogicalChannelNo;
	public byte SlaverType;
	public byte SlaverAddr;
	public byte MeasureType;
	public int DeviceID;
	public int SubDeviceID;
	public int SensorID;
	public int ChannelID;
	public byte Resolution;
	public byte UnitIndex;
	public byte MBOutputValueType;
	public byte ChOptionalConfig;
	public byte[] UnitInASCII = new byte[16];
	public byte[] SubDevDescription = new byte[48];
	public byte[] SensorDescription = new byte[48];
	public byte[] ChannelDescription = new byte[48];
	public byte[] reserved = new byte[28];

	public CSCOMM_DS310_CHANNEL_SETTING() {
		super(204);
	}

	@Override
	protected void fields() {
		LogicalChannelNo = b(LogicalChannelNo);
		SlaverType = b(SlaverType);
		SlaverAddr = b(SlaverAddr);
		MeasureType = b(MeasureType);
		// u reads each ID without sign, so a wire value of 0xFFFF gives 65535, and writing keeps
		// only the low 16 bits of the int.
		DeviceID = u(DeviceID);
		SubDeviceID = u(SubDeviceID);
		SensorID = u(SensorID);
		ChannelID = u(ChannelID);
		Resolution = b(Resolution);
		UnitIndex = b(UnitIndex);
		MBOutputValueType = b(MBOutputValueType);
		ChOptionalConfig = b(ChOptionalConfig);
		// Each text area is written at its full width, padded with zeros or cut to fit.
		UnitInASCII = a(UnitInASCII, 16);
		SubDevDescription = a(SubDevDescription, 48);
		SensorDescription = a(SensorDescription, 48);
		ChannelDescription = a(ChannelDescription, 48);
		reserved = a(reserved, 28);
	}

	public boolean parseByteArray(byte[] data) {
		return parse(data);
	}

	public byte[] toByteArray() {
		return bytes();
	}
}
