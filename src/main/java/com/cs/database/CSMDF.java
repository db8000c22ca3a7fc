/*
 * A CSD measurement file, big endian throughout: the protocol header at POSITION_PROTOCOL_HEADER,
 * then one 918-byte channel header per channel from POSITION_1ST_CHANNEL_HEADER, then the records,
 * each a 4-byte record ID followed by one 8-byte double per channel. Reading a protocol header
 * also reads the file's channel headers, kept under the header's Pref for findChannelHeaders.
 */
package com.cs.database;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Hashtable;

public class CSMDF {
	public static final long POSITION_PROTOCOL_HEADER = 0;
	public static final long POSITION_1ST_CHANNEL_HEADER = POSITION_PROTOCOL_HEADER + NProtocolHeader.SIZE;
	private static final Hashtable<Long, ArrayList<NChannelHeader>> channelHeaders = new Hashtable<Long, ArrayList<NChannelHeader>>();

	/** The channel headers of the file whose protocol header was last read or written with this Pref, or null. */
	public static ArrayList<NChannelHeader> findChannelHeaders(long pref) {
		return channelHeaders.get(pref);
	}

	static void readChannelHeaders(RandomAccessFile file, long pref, int count) throws IOException {
		ArrayList<NChannelHeader> headers = new ArrayList<NChannelHeader>();
		for (int i = 0; i < count; i++) {
			long position = POSITION_1ST_CHANNEL_HEADER + i * (long) NChannelHeader.SIZE;
			NChannelHeader header = new NChannelHeader();
			header.ChannelNumber = i;
			file.seek(position);
			header.Pref = file.readLong();
			file.seek(position + NChannelHeader.POSITION_MIN_MAX);
			header.Min = file.readDouble();
			header.Max = file.readDouble();
			headers.add(header);
		}
		channelHeaders.put(pref, headers);
	}

	public NProtocolHeader readProtocolHeader(File file) {
		try (RandomAccessFile ranFile = new RandomAccessFile(file, "r")) {
			NProtocolHeader header = NProtocolHeader.readFromFile(ranFile, POSITION_PROTOCOL_HEADER);
			readChannelHeaders(ranFile, header.Pref, header.NumOfChannels);
			return header;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public int updateProtocolHeader(NProtocolHeader header, File file) {
		try (RandomAccessFile ranFile = new RandomAccessFile(file, "rwd")) {
			header.writeIntoFile(ranFile, POSITION_PROTOCOL_HEADER);
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			return -255;
		}
	}

	/** Writes each header's Pref, Min and Max at its ChannelNumber, growing the file to cover the whole header. */
	public int updateChannelHeaders(ArrayList<NChannelHeader> headers, File file) {
		try (RandomAccessFile ranFile = new RandomAccessFile(file, "rwd")) {
			for (NChannelHeader header : headers) {
				long position = POSITION_1ST_CHANNEL_HEADER + header.ChannelNumber * (long) NChannelHeader.SIZE;
				header.writePrefIntoFile(ranFile, position, header.Pref);
				header.writeMaxMinValueIntoFile(ranFile, position + NChannelHeader.POSITION_MIN_MAX, header.Max, header.Min);
				if (ranFile.length() < position + NChannelHeader.SIZE) {
					ranFile.setLength(position + NChannelHeader.SIZE);
				}
			}
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			return -255;
		}
	}
}
