package com.cs.database;

/** One measurement record: its record ID and one value per channel. */
public class NMeasurementRecordLine {
	public int ID;
	public double[] Values;
}
