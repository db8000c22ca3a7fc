/*
 * Maps the service company contact to and from a 116-byte record of four text areas of 40, 20, 40
 * and 16 bytes, each padded with zeros or cut when written.
 */
package com.cs.cscomm.structs;

/** Contact of the service company. */
public class CSCOMM_SERVICE_COMPANY_INFO extends CSCommStruct {
	public byte[] CompanyName = new byte[40];
	public byte[] Telephone = new byte[20];
	public byte[] Email = new byte[40];
	public byte[] Website = new byte[16];

	public CSCOMM_SERVICE_COMPANY_INFO() {
		super(116);
	}

	@Override
	protected void fields() {
		CompanyName = a(CompanyName, 40);
		Telephone = a(Telephone, 20);
		Email = a(Email, 40);
		Website = a(Website, 16);
	}

	public void parseByteArray(byte[] data) {
		parse(data);
	}

	public byte[] toByteArray() {
		return bytes();
	}
}
