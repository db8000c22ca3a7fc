/*
 * Maps the Modbus driver setting to and from a 22-byte record: two bytes, a 4-byte baud rate, four
 * single bytes, 4-byte timeout and poll interval, and 4 reserved bytes (2+4+4+8+4 = 22).
 */
package com.cs.cscomm.structs;

/** Modbus RS485 driver setting. */
public class CSCOMM_MB_DRIVER_SETTING extends CSCommStruct {
	public byte Enable;
	public byte Address;
	public int BaudRate;
	public byte DataBits;
	public byte Parity;
	public byte StopBits;
	public byte WordOrder;
	public int Timeout;
	public int PollInterval;
	public byte[] reserved = new byte[4];

	public CSCOMM_MB_DRIVER_SETTING() {
		super(22);
	}

	@Override
	protected void fields() {
		Enable = b(Enable);
		Address = b(Address);
		BaudRate = i(BaudRate);
		DataBits = b(DataBits);
		Parity = b(Parity);
		StopBits = b(StopBits);
		WordOrder = b(WordOrder);
		Timeout = i(Timeout);
		PollInterval = i(PollInterval);
		reserved = a(reserved, 4);
	}

	public void parseByteArray(byte[] data) {
		parse(data);
	}

	public byte[] toByteArray() {
		return bytes();
	}
}
