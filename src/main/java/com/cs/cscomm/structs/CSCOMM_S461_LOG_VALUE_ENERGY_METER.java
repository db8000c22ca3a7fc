/*
 * Reads one 28-byte energy meter log record: a 4-byte time, then power, energy and volume as
 * 8-byte doubles.
 */
package com.cs.cscomm.structs;

/** One S461 energy meter log record. */
public class CSCOMM_S461_LOG_VALUE_ENERGY_METER extends CSCommStruct {
	public int Time;
	public double Power;
	public double Energy;
	public double Volume;

	public CSCOMM_S461_LOG_VALUE_ENERGY_METER() {
		super(28);
	}

	/**
	 * Lets a subclass that appends fields after these declare its larger record width.
	 */
	protected CSCOMM_S461_LOG_VALUE_ENERGY_METER(int size) {
		super(size);
	}

	@Override
	protected void fields() {
		Time = i(Time);
		Power = d(Power);
		Energy = d(Energy);
		Volume = d(Volume);
	}

	public boolean parseByteArray(byte[] data) {
		return parse(data);
	}
}
