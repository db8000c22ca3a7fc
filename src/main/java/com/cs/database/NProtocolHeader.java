/*
 * Reads and writes the protocol header as one fixed 688-byte big-endian block. writeIntoFile packs
 * the numeric fields, then FileName and description as fixed-width UTF-16 fields, then a CRC32
 * over all the bytes before it. readFromFile unpacks the same fields in the same order and does
 * not check the CRC. writePrefAndCRCIntoFile sets Pref and FileName, rewrites the block, then has
 * CSMDF re-read the channel headers and keep them under the new Pref. That last step needs the
 * file open for reading and NumOfChannels already holding the file's channel count.
 */
package com.cs.database;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.zip.CRC32;

/** The 688-byte big-endian CSD protocol header; its last 4 bytes hold the CRC32 of the 684 before them. */
public class NProtocolHeader {
	static final int SIZE = 688;
	private static final int FILE_NAME_CHARS = 64;
	private static final int DESCRIPTION_CHARS = 256;
	public long Pref;
	public long StartTime;
	public long StopTime;
	public int SampleRate;
	public int NumOfChannels;
	public int NumOfSamples;
	public int NumOfDevices;
	public int Status;
	public String FileName = "";
	private String description = "";

	public void setDescription(String description) {
		this.description = description == null ? "" : description;
	}

	/** Sets Pref and FileName, rewrites the header with a new CRC and files the channel headers under the new Pref. */
	public void writePrefAndCRCIntoFile(RandomAccessFile file, long position, long pref, String fileName) throws IOException {
		// The fields are changed before writing, so an IOException part way through still leaves
		// the new Pref and FileName in this object.
		Pref = pref;
		FileName = fileName == null ? "" : fileName;
		writeIntoFile(file, position);
		// This replaces whatever CSMDF kept under this Pref with NumOfChannels headers read back
		// from the file.
		CSMDF.readChannelHeaders(file, Pref, NumOfChannels);
	}

	void writeIntoFile(RandomAccessFile file, long position) throws IOException {
		ByteBuffer buf = ByteBuffer.allocate(SIZE);
		// Offsets: Pref 0, StartTime 8, StopTime 16, the five ints 24 to 43, FileName from 44 (128
		// bytes), description from 172 (512 bytes), CRC at 684. That gives 24 + 20 + 128 + 512 =
		// 684 bytes before the CRC.
		buf.putLong(Pref).putLong(StartTime).putLong(StopTime);
		buf.putInt(SampleRate).putInt(NumOfChannels).putInt(NumOfSamples).putInt(NumOfDevices).putInt(Status);
		putString(buf, FileName, FILE_NAME_CHARS);
		putString(buf, description, DESCRIPTION_CHARS);
		CRC32 crc = new CRC32();
		// The buffer position is exactly 684 here, so the CRC covers bytes 0 to 683 and leaves out
		// its own 4-byte slot.
		crc.update(buf.array(), 0, SIZE - 4);
		// getValue gives the unsigned 32-bit CRC in a long; the int cast keeps its low 32 bits,
		// which putInt writes big endian.
		buf.putInt((int) crc.getValue());
		file.seek(position);
		file.write(buf.array());
	}

	static NProtocolHeader readFromFile(RandomAccessFile file, long position) throws IOException {
		byte[] bytes = new byte[SIZE];
		file.seek(position);
		// readFully throws EOFException when fewer than 688 bytes follow position, so a truncated
		// file fails instead of giving a partial header.
		file.readFully(bytes);
		ByteBuffer buf = ByteBuffer.wrap(bytes);
		NProtocolHeader header = new NProtocolHeader();
		header.Pref = buf.getLong();
		header.StartTime = buf.getLong();
		header.StopTime = buf.getLong();
		header.SampleRate = buf.getInt();
		header.NumOfChannels = buf.getInt();
		header.NumOfSamples = buf.getInt();
		header.NumOfDevices = buf.getInt();
		header.Status = buf.getInt();
		header.FileName = getString(buf, FILE_NAME_CHARS);
		// The trailing 4 CRC bytes are left in the buffer unread.
		header.description = getString(buf, DESCRIPTION_CHARS);
		return header;
	}

	// Text is stored as UTF-16 chars, zero padded to its field size and cut to it.
	private static void putString(ByteBuffer buf, String text, int chars) {
		// Each field always takes 2 * chars bytes. For example, "abc" in the 64-char FileName
		// field is 3 chars followed by 61 zero chars, 128 bytes in all.
		for (int i = 0; i < chars; i++) {
			buf.putChar(i < text.length() ? text.charAt(i) : 0);
		}
	}

	private static String getString(ByteBuffer buf, int chars) {
		StringBuilder sb = new StringBuilder();
		boolean end = false;
		// The loop consumes every char even after the first zero, so the buffer ends at the start
		// of the next field. Text with no zero char fills the whole field.
		for (int i = 0; i < chars; i++) {
			char c = buf.getChar();
			end = end || c == 0;
			if (!end) {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
