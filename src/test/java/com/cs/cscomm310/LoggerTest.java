package com.cs.cscomm310;

import static org.junit.jupiter.api.Assertions.*;

import com.cs.cscomm.CommConst;
import com.cs.cscomm.structs.CSCOMM_LOGGER_RUNNING_INFO_DS310;
import com.cs.cscomm.structs.CSCOMM_LOGGER_SETTING_DS310;
import com.cs.cscomm.structs.CSCOMM_LOGGER_STATUS;
import com.cs.device.Device;
import org.junit.jupiter.api.Test;

class LoggerTest extends DeviceTestBase {

	@Test
	void loggerSettingIsReadBack() {
		Device dev = device();
		CSCOMM_LOGGER_SETTING_DS310 set = new CSCOMM_LOGGER_SETTING_DS310();
		set.numberOfChannel = 3;
		set.sampleRate = 5;
		set.mode = 1;
		set.channelArray[2] = 3;
		set.description = CommConst.stringToByteArray("cellar", 128);
		byte[] code = CommConst.shortToByteArray(comm.requestAccessCode(dev));
		assertEquals(0, comm.setLoggerSettingByConfigSW(dev, set, false));
		CSCOMM_LOGGER_SETTING_DS310 got = comm.getLoggerSettingNew(dev, code);
		assertEquals(3, got.numberOfChannel);
		assertEquals(5, got.sampleRate);
		assertEquals(3, got.channelArray[2]);
		assertEquals("cellar", CommConst.byteArrayToString(got.description));
		assertEquals(3, comm.getLoggerSetting(dev, code).numberOfChannel);
		comm.releaseAccessRight(dev);
	}

	@Test
	void startAndStopShowInStatusAndRunningInfo() {
		Device dev = device();
		CSCOMM_LOGGER_STATUS status = new CSCOMM_LOGGER_STATUS();
		assertTrue(comm.startLogger(dev) > 0);
		assertTrue(comm.getLoggerStatus(dev, status) > 0);
		assertEquals(CommConstDS310.LOG_STATUS_RUN, CommConstDS310.checkLoggerStatus(status));
		assertTrue(status.LOG_DISK_SD_IN);
		CSCOMM_LOGGER_RUNNING_INFO_DS310 info = comm.getLoggerRunningInfo(dev);
		assertTrue(info.numOfSample >= 1);
		assertTrue(comm.stopLogger(dev) >= 0);
		comm.getLoggerStatus(dev, status);
		assertEquals(0, CommConstDS310.checkLoggerStatus(status));
	}
}
