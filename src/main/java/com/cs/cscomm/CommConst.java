/*
 * Static converters between Java values and the device's byte layout. Every multi-byte value on
 * the wire is little endian, the order CSCOMMExtend also gives its ByteBuffers.
 */
package com.cs.cscomm;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public class CommConst {

	private static ByteBuffer wrap(byte[] data, int size) {
		byte[] b = new byte[size];
		System.arraycopy(data, 0, b, 0, Math.min(size, data.length));
		return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
	}

	private static ByteBuffer allocate(int size) {
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
	}

	/** The unsigned value 0..255 of one byte. */
	public static int byteToInt(byte b) {
		return b & 0xFF;
	}

	public static byte[] shortToByteArray(int value) {
		return allocate(2).putShort((short) value).array();
	}

	public static byte[] intToByteArray(int value) {
		return allocate(4).putInt(value).array();
	}

	public static short bytesToShort(byte low, byte high) {
		return (short) ((low & 0xFF) | ((high & 0xFF) << 8));
	}

	/** Reads the first two bytes; a shorter array is padded with zeros. */
	public static short byteArrayToShort(byte[] data) {
		return wrap(data, 2).getShort();
	}

	public static int byteArrayToInt(byte[] data) {
		return wrap(data, 4).getInt();
	}

	public static float byteArrayToFloat(byte[] data) {
		return wrap(data, 4).getFloat();
	}

	/** The text before the first zero byte. */
	public static String byteArrayToString(byte[] data) {
		int end = 0;
		while (end < data.length && data[end] != 0) {
			end++;
		}
		return new String(data, 0, end, StandardCharsets.ISO_8859_1);
	}

	/** The text in exactly length bytes, cut or padded with zeros. */
	public static byte[] stringToByteArray(String text, int length) {
		byte[] result = new byte[length];
		byte[] b = text.getBytes(StandardCharsets.ISO_8859_1);
		System.arraycopy(b, 0, result, 0, Math.min(length, b.length));
		return result;
	}

	/** The text without control characters, trimmed; null gives "". */
	public static String ValidateString(String text) {
		if (text == null) {
			return "";
		}
		return text.replaceAll("\\p{Cntrl}", "").trim();
	}
}
