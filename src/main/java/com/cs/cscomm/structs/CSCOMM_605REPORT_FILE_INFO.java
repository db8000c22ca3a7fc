package com.cs.cscomm.structs;

/** One entry of the report file list, also the request for one report file. */
public class CSCOMM_605REPORT_FILE_INFO extends CSCommStruct {
	public int File_Index;
	public int File_Size;
	public long File_Time;
	public byte[] File_Name = new byte[12];

	public CSCOMM_605REPORT_FILE_INFO() {
		super(28);
	}

	@Override
	protected void fields() {
		File_Index = i(File_Index);
		File_Size = i(File_Size);
		File_Time = l(File_Time);
		File_Name = a(File_Name, 12);
	}

	public boolean parseByteArray(byte[] data) {
		return parse(data);
	}

	public byte[] toByteArray() {
		return bytes();
	}
}
