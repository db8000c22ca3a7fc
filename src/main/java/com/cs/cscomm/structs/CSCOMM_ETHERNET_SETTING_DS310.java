/*
 * Maps the Ethernet setting to and from a 27-byte record: a DHCP byte, four 4-byte address areas,
 * a 6-byte MAC, then port and timeout as 16-bit values (1+16+6+2+2 = 27).
 */
package com.cs.cscomm.structs;

/** Ethernet setting of the logger. */
public class CSCOMM_ETHERNET_SETTING_DS310 extends CSCommStruct {
	public byte DHCP;
	/**
	 * Addresses stay as raw bytes in wire order and are not turned into numbers.
	 */
	public byte[] IPAddress = new byte[4];
	public byte[] SubnetMask = new byte[4];
	public byte[] Gateway = new byte[4];
	public byte[] DNS = new byte[4];
	public byte[] MACAddress = new byte[6];
	public short Port;
	public short Timeout;

	public CSCOMM_ETHERNET_SETTING_DS310() {
		super(27);
	}

	@Override
	protected void fields() {
		DHCP = b(DHCP);
		IPAddress = a(IPAddress, 4);
		SubnetMask = a(SubnetMask, 4);
		Gateway = a(Gateway, 4);
		DNS = a(DNS, 4);
		MACAddress = a(MACAddress, 6);
		Port = s(Port);
		Timeout = s(Timeout);
	}

	public void parseByteArray(byte[] data) {
		parse(data);
	}

	public byte[] toByteArray() {
		return bytes();
	}
}
