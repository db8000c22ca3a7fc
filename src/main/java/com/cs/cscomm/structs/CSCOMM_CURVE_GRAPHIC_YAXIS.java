/*
 * Maps one y-axis setting to and from a 51-byte record: index and auto-scale bytes, 8-byte Min and
 * Max doubles, then a 33-byte name area.
 */
package com.cs.cscomm.structs;

/** Y-axis setting of one curve graphic. */
public class CSCOMM_CURVE_GRAPHIC_YAXIS extends CSCommStruct {
	public byte Index;
	public byte AutoScale;
	public double Min;
	public double Max;
	public byte[] Name = new byte[33];

	public CSCOMM_CURVE_GRAPHIC_YAXIS() {
		super(51);
	}

	@Override
	protected void fields() {
		Index = b(Index);
		AutoScale = b(AutoScale);
		Min = d(Min);
		Max = d(Max);
		Name = a(Name, 33);
	}

	public void parseByteArray(byte[] data) {
		parse(data);
	}

	public byte[] toByteArray() {
		return bytes();
	}
}
