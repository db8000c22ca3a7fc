package com.cs.database;

import java.io.IOException;
import java.io.RandomAccessFile;

/** A 918-byte CSD channel header, big endian: Pref (long) at 0, Min then Max (doubles) at 852; ChannelNumber is its 0-based index in the file. */
public class NChannelHeader {
	static final int SIZE = 918;
	static final int POSITION_MIN_MAX = 426 * 2;
	public long Pref;
	public int ChannelNumber;
	public double Min;
	public double Max;

	public void writePrefIntoFile(RandomAccessFile file, long position, long pref) throws IOException {
		file.seek(position);
		file.writeLong(pref);
	}

	public void writeMaxMinValueIntoFile(RandomAccessFile file, long position, double max, double min) throws IOException {
		file.seek(position);
		file.writeDouble(min);
		file.writeDouble(max);
	}
}
