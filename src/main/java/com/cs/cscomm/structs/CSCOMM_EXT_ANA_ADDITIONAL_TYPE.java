/*
 * Maps an external analogue input's additional type to and from a 47-byte record: a type byte,
 * 8-byte Offset and Factor doubles, then 10 unit and 20 description bytes.
 */
package com.cs.cscomm.structs;

/** Additional type of an external analogue input. */
public class CSCOMM_EXT_ANA_ADDITIONAL_TYPE extends CSCommStruct {
	public byte Type;
	public double Offset;
	public double Factor;
	public byte[] Unit = new byte[10];
	public byte[] Description = new byte[20];

	public CSCOMM_EXT_ANA_ADDITIONAL_TYPE() {
		super(47);
	}

	@Override
	protected void fields() {
		Type = b(Type);
		Offset = d(Offset);
		Factor = d(Factor);
		Unit = a(Unit, 10);
		Description = a(Description, 20);
	}

	public void parseByteArray(byte[] data) {
		parse(data);
	}

	public byte[] toByteArray() {
		return bytes();
	}
}
