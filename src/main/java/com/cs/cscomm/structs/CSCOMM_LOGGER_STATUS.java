package com.cs.cscomm.structs;

/** Logger status: state, system status bits (0x400 AC power known, 0x4000 AC on) and disk status (bit 0 SD in). */
public class CSCOMM_LOGGER_STATUS extends CSCommStruct {
	public boolean GET_LOGGER_STATUS_SUC;
	public boolean LOG_DISK_SD_IN;
	public int loggerState;
	public int systemStatus;
	public short diskStatus;

	public CSCOMM_LOGGER_STATUS() {
		super(10);
	}

	@Override
	protected void fields() {
		loggerState = i(loggerState);
		systemStatus = i(systemStatus);
		diskStatus = s(diskStatus);
		LOG_DISK_SD_IN = (diskStatus & 1) == 1;
	}

	public void parseByteArray(byte[] data) {
		parse(data);
	}
}
