/*
 * Reads one image file list entry from a 59-byte record: 4-byte index and size, an 8-byte time,
 * then a 43-byte name area; it has no writer.
 */
package com.cs.cscomm.structs;

/** One entry of the image file list. */
public class CSCOMM_IMG_FILE_INFO extends CSCommStruct {
	public int File_Index;
	public int File_Size;
	public long File_Time;
	public byte[] File_Name = new byte[43];

	public CSCOMM_IMG_FILE_INFO() {
		super(59);
	}

	@Override
	protected void fields() {
		File_Index = i(File_Index);
		File_Size = i(File_Size);
		File_Time = l(File_Time);
		File_Name = a(File_Name, 43);
	}

	public boolean parseByteArray(byte[] data) {
		return parse(data);
	}
}
