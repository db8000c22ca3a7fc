/*
 * Tests CSCOMMExtend against the device at address 1 that DeviceTestBase connects to. It covers
 * channel refresh and value reading, channel and display page counts, device control, save and
 * restart, identity getters, config file transfer, and the alarm, calibration, IMG and report file
 * readers. Most tests write a value, read it back and compare. The device is started once per
 * class, so settings written by one test are still there for the next.
 */
package com.cs.cscomm310;

import static org.junit.jupiter.api.Assertions.*;

import com.cs.cscomm.structs.CSCOMM_605REPORT_FILE_INFO;
import com.cs.cscomm.structs.CSCOMM_DS310_CHANNEL_SETTING;
import com.cs.cscomm.structs.CSCOMM_IMG_FILE_INFO;
import com.cs.device.Device;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;

class ChannelFileTest extends DeviceTestBase {

	// channel information and values

	@Test
	void refreshRecordsMaxChannelCountThenValuesAreRead() {
		Device dev = device();
		int max = comm.getMaxChannelCount(dev);
		assertTrue(max > 0);
		// Refresh returns 0, stores the device's maximum channel count in the Device, and fills
		// channel units: °C on channel 1 and %rH on channel 2.
		assertEquals(0, comm.refreshChannelInformation(dev));
		assertEquals(max, dev.getMaxChannelCount());
		assertEquals("°C", dev.getMeasurementUnit(1));
		assertEquals("%rH", dev.getMeasurementUnit(2));
		// The CSC variant of refresh must keep the same maximum channel count.
		assertEquals(0, comm.refreshChannelInformationCSC(dev));
		assertEquals(max, dev.getMaxChannelCount());
		assertEquals(0, comm.retrieveAllMeasurementValues(dev));
	}

	@Test
	void valueOfAnIntOutputChannelIsReadAsInt() {
		Device dev = device();
		CSCOMM_DS310_CHANNEL_SETTING set = comm.getMeasureChannelSetting(dev, 2, 1).get(0);
		// With output type 1 on channel 2, the value read after a refresh must lie between 22 and
		// 28 and have no fractional part.
		set.MBOutputValueType = 1;
		comm.setStructChannel(dev, 2, set);
		assertEquals(0, comm.refreshChannelInformation(dev));
		assertEquals(0, comm.retrieveAllMeasurementValues(dev));
		double v = dev.getMeasurementValue(2);
		assertTrue(v >= 22 && v < 28 && v == Math.floor(v), "value " + v);
	}

	@Test
	void replyToACommandExpectingNoDataIsNotTakenByTheNext() {
		Device dev = device();
		int max = comm.getMaxChannelCount(dev);
		// Each of the five passes asks for zero channel settings. getMaxChannelCount must still
		// return the right count afterwards, which shows the earlier reply was not taken as the
		// answer to the next command.
		for (int k = 0; k < 5; k++) {
			comm.getMeasureChannelSetting(dev, 1, 0);
			assertEquals(max, comm.getMaxChannelCount(dev));
		}
	}

	// channel count, display pages, device control

	@Test
	void setChannelCountIsReadBackAsChannelAndLocationCount() {
		Device dev = device();
		assertEquals(0, comm.setChannelCount(dev, 3));
		assertEquals(3, comm.getChannelCount(dev));
		assertEquals(3, comm.getLocationChannelCount(dev));
		// A count one above the maximum is refused, and the count stays at 3.
		assertTrue(comm.setChannelCount(dev, comm.getMaxChannelCount(dev) + 1) < 0);
		assertEquals(3, comm.getChannelCount(dev));
	}

	@Test
	void setDisplayPagesCountIsReadBack() {
		Device dev = device();
		assertEquals(0, comm.setDisplayPagesCount(dev, 5));
		assertEquals(5, comm.getDisplayPagesCount(dev));
	}

	@Test
	void setDeviceControlIsReadBack() {
		Device dev = device();
		// (byte) 0x81 is -127 in Java, but the getter is expected to return 129, so the value is
		// read back unsigned.
		assertEquals(0, comm.setDeviceControl(dev, (byte) 0x81));
		assertEquals(0x81, comm.getDeviceControl(dev));
	}

	@Test
	void restartBringsBackTheSavedSettings() {
		Device dev = device();
		comm.setChannelCount(dev, 4);
		// The count of 4 is saved and 2 is set without saving. After the restart the count is 4
		// again.
		assertEquals(0, comm.actSaveConfigure(dev));
		comm.setChannelCount(dev, 2);
		assertEquals(0, comm.actRestart(dev));
		assertEquals(4, comm.getChannelCount(dev));
	}

	@Test
	void identityGettersAnswer() {
		Device dev = device();
		assertTrue(comm.getDeviceAppID(dev) > 0);
		assertTrue(comm.getStartPICID(dev) > 0);
		assertTrue(comm.getSensorVersion(dev) > 0);
		assertTrue(comm.getDeviceOptionBoardId(dev, 1) > 0);
		// Option board 99 gives a negative result, while board 1 gives a positive id.
		assertTrue(comm.getDeviceOptionBoardId(dev, 99) < 0);
	}

	// config file

	@Test
	void configFileWrittenInSlicesIsReadBack() {
		Device dev = device();
		byte[] file = new byte[500];
		for (int k = 0; k < file.length; k++) {
			// k * 7 + 1 wraps in the byte cast, so for k = 40, 281 becomes 25. Each byte depends
			// on its position, so slices put at the wrong offset fail the array comparison.
			file[k] = (byte) (k * 7 + 1);
		}
		assertEquals(0, comm.setConfigFile(dev, file));
		assertEquals(500, comm.getConfigFileSize(dev));
		assertArrayEquals(file, comm.getConfigFile(dev, 500));
	}

	// device files

	@Test
	void alarmAndCalibrationFilesAreServed() {
		Device dev = device();
		int alarmSize = comm.getAlarmFileSize(dev);
		int calSize = comm.getCalibrationFileSize(dev);
		assertTrue(alarmSize > 250 && calSize > 0);
		byte[] alarm = comm.getAlarmFile(dev, alarmSize);
		byte[] cal = comm.getCalibrationFile(dev, calSize);
		assertEquals(alarmSize, alarm.length);
		assertEquals(calSize, cal.length);
		// The alarm file must be longer than 250 bytes, and its first calSize bytes must differ
		// from the calibration file.
		assertFalse(Arrays.equals(Arrays.copyOf(alarm, calSize), cal));
	}

	@Test
	void imgFilesAreListedAndReadInSlices() {
		Device dev = device();
		int count = comm.getIMGFileCount(dev);
		assertTrue(count > 0);
		List<CSCOMM_IMG_FILE_INFO> infos = comm.getIMGFileINFO(dev, 0, count);
		assertEquals(count, infos.size());
		CSCOMM_IMG_FILE_INFO last = infos.get(count - 1);
		assertEquals(count - 1, last.File_Index);
		byte[] whole = comm.readIMGFile(dev, 0, last.File_Size, last.File_Name);
		byte[] part = comm.readIMGFile(dev, 100, 50, last.File_Name);
		// A read of 50 bytes at offset 100 must match bytes 100 to 149 of the whole file. Only the
		// first 50 bytes of the reply are compared.
		assertArrayEquals(Arrays.copyOfRange(whole, 100, 150), Arrays.copyOf(part, 50));
		// A read running past the end of the file (10 bytes left, 20 asked for) gives null.
		assertNull(comm.readIMGFile(dev, last.File_Size - 10, 20, last.File_Name));
	}

	@Test
	void reportFilesAreListedAndServed() {
		Device dev = device();
		int count = comm.get605ReportFileCount(dev);
		assertTrue(count > 1);
		List<CSCOMM_605REPORT_FILE_INFO> infos = comm.get605ReportFileINFO(dev, 0, count);
		assertEquals(count, infos.size());
		CSCOMM_605REPORT_FILE_INFO a = infos.get(0);
		CSCOMM_605REPORT_FILE_INFO b = infos.get(1);
		// Replies are cut to File_Size before comparing, and the first two reports must differ.
		byte[] first = Arrays.copyOf(comm.get605ReportFile(dev, a), a.File_Size);
		byte[] second = Arrays.copyOf(comm.get605ReportFile(dev, b), b.File_Size);
		assertFalse(Arrays.equals(first, Arrays.copyOf(second, a.File_Size)));
		// Shrinking File_Size to 10 asks for only the first 10 bytes of the same report.
		a.File_Size = 10;
		assertArrayEquals(Arrays.copyOf(first, 10), Arrays.copyOf(comm.get605ReportFile(dev, a), 10));
	}
}
