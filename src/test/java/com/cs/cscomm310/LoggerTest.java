/*
 * Drives the logger commands of CSCOMMExtend against the device from DeviceTestBase through its
 * shared static comm: settings read back under an access code, start and stop as seen in status
 * and running info, file download into a CSD file, file listing and deletion, and samples read by
 * time period. loggedFile makes a long file quickly by moving the device clock 600 seconds ahead
 * while the logger runs. The channel 0 values asserted cycle from 20.0 to 24.5 in steps of 0.5
 * over each 10 samples, so sample 5 reads 22.5. Most tests end by releasing the access right.
 */
package com.cs.cscomm310;

import static org.junit.jupiter.api.Assertions.*;

import com.cs.cscomm.CommConst;
import com.cs.cscomm.structs.CSCOMM_LOGGER_FILE_INFO_DS310;
import com.cs.cscomm.structs.CSCOMM_LOGGER_RUNNING_INFO_DS310;
import com.cs.cscomm.structs.CSCOMM_LOGGER_SETTING_DS310;
import com.cs.cscomm.structs.CSCOMM_LOGGER_STATUS;
import com.cs.database.CSMDF;
import com.cs.database.NMeasurementRecordLine;
import com.cs.database.NProtocolHeader;
import com.cs.device.Device;
import com.cs.utils.PercentageUtil;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Path;
import java.util.Calendar;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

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
		// The code is kept as bytes because getLoggerSettingNew and getLoggerSetting take it in
		// that form.
		byte[] code = CommConst.shortToByteArray(comm.requestAccessCode(dev));
		// A 0 result means the setting was written.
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
		// checkLoggerStatus turns the status flags into LOG_STATUS_RUN while logging and 0 once
		// stopped.
		assertEquals(CommConstDS310.LOG_STATUS_RUN, CommConstDS310.checkLoggerStatus(status));
		assertTrue(status.LOG_DISK_SD_IN);
		CSCOMM_LOGGER_RUNNING_INFO_DS310 info = comm.getLoggerRunningInfo(dev);
		assertTrue(info.numOfSample >= 1);
		assertTrue(comm.stopLogger(dev) >= 0);
		comm.getLoggerStatus(dev, status);
		assertEquals(0, CommConstDS310.checkLoggerStatus(status));
	}

	/** Runs the logger of a device for 600 device seconds and returns the file it wrote. */
	private static CSCOMM_LOGGER_FILE_INFO_DS310 loggedFile(Device dev) {
		assertTrue(comm.startLogger(dev) > 0);
		// Setting the device clock 600 s past its own reading lets the running logger cover that
		// span at once, so the file holds many samples without the test waiting.
		Calendar later = Calendar.getInstance();
		assertTrue(comm.getDeviceTime(dev, later) > 0);
		later.add(Calendar.SECOND, 600);
		assertTrue(comm.setDeviceTime(dev, later) > 0);
		assertTrue(comm.stopLogger(dev) >= 0);
		List<CSCOMM_LOGGER_FILE_INFO_DS310> files = comm.getLoggerFileList(dev, 8, 0);
		// The newest file is taken as the last entry of the list.
		return files.get(files.size() - 1);
	}

	@Test
	void loggerFileDownloadsIntoACsdFile(@TempDir Path dir) throws Exception {
		Device dev = device();
		CSCOMM_LOGGER_FILE_INFO_DS310 info = loggedFile(dev);
		assertTrue(info.numOfSample > 100);
		String name = CommConst.byteArrayToString(info.fileName);
		String directory = dir.toString() + File.separator;
		CSMDF db = new CSMDF();
		// The header grows 918 bytes per channel on a 688-byte base; with 3 channels it is 3442
		// bytes.
		int headerLength = 688 + info.numOfChannel * 918;
		assertTrue(comm.readLoggerCSDFileHeader(dev, name, directory, 0, headerLength, "copy.csd", db) > 0);
		assertTrue(comm.readSingleLoggerCSDSample(db, dev, "copy.csd", directory, 0, info, new PercentageUtil()) > 0);
		File csd = new File(directory + "copy.csd");
		NProtocolHeader header = db.readProtocolHeader(csd);
		assertEquals(info.numOfSample, header.NumOfSamples);
		assertEquals(info.numOfChannel, header.NumOfChannels);
		Calendar first = Calendar.getInstance();
		CommConstDS310.RTCLongToTime(first, info.timeFirstSample);
		assertEquals(first.getTimeInMillis(), header.StartTime);
		// Each sample stores a 4-byte index and an 8-byte double per channel: 3 channels and 120
		// samples add 120 × 28 = 3360 bytes after the header.
		assertEquals(headerLength + info.numOfSample * (4 + 8L * info.numOfChannel), csd.length());
		try (RandomAccessFile f = new RandomAccessFile(csd, "r")) {
			// Skips the header and five sample records to reach sample 5, whose index is 5 and
			// whose first value is 20 + 5 × 0.5.
			f.seek(headerLength + 5 * (4 + 8L * info.numOfChannel));
			assertEquals(5, f.readInt());
			assertEquals(22.5, f.readDouble());
		}
		// The first channel's maximum is the top of the value cycle.
		assertEquals(24.5, CSMDF.findChannelHeaders(header.Pref).get(0).Max);
		comm.releaseAccessRight(dev);
	}

	@Test
	void periodPastTheFileEndDownloadsIntoACsdFile(@TempDir Path dir) throws Exception {
		Device dev = device();
		CSCOMM_LOGGER_FILE_INFO_DS310 info = loggedFile(dev);
		String directory = dir.toString() + File.separator;
		CSMDF db = new CSMDF();
		String name = CommConst.byteArrayToString(info.fileName);
		assertTrue(comm.readLoggerCSDFileHeader(dev, name, directory, 0, 688 + info.numOfChannel * 918, "period.csd", db) > 0);
		Calendar start = Calendar.getInstance();
		// Starts 10 samples before the file's end; the offset is added in milliseconds, sampleRate
		// seconds per sample.
		CommConstDS310.RTCLongToTime(start, info.timeFirstSample + (info.numOfSample - 10) * info.sampleRate * 1000L);
		Calendar end = (Calendar) start.clone();
		end.add(Calendar.SECOND, 200 * info.sampleRate);
		comm.readSingleLoggerCSDSampleByTimePeriod(db, start, end, dev, directory + "period.csd", 0, info, new PercentageUtil());
		NProtocolHeader header = db.readProtocolHeader(new File(directory + "period.csd"));
		// The window spans 200 sample periods though only 10 lie in the file, and the written
		// header still counts all 200, starting at the window's start.
		assertEquals(200, header.NumOfSamples);
		assertEquals(start.getTimeInMillis(), header.StartTime);
		comm.releaseAccessRight(dev);
	}

	@Test
	void deletedLoggerFileLeavesTheList() {
		Device dev = device();
		CSCOMM_LOGGER_FILE_INFO_DS310 info = loggedFile(dev);
		int before = comm.getLoggerFileList(dev, 8, 0).size();
		assertTrue(comm.deleteLoggerCSDFile(dev, info.fileName) > 0);
		assertEquals(before - 1, comm.getLoggerFileList(dev, 8, 0).size());
		// A second delete of the same name finds no file and answers negative.
		assertTrue(comm.deleteLoggerCSDFile(dev, info.fileName) < 0);
		comm.releaseAccessRight(dev);
	}

	@Test
	void aListOfMoreThan127FilesIsReadWhole() {
		Device dev = device();
		int before = comm.getLoggerFileList(dev, 130, 0).size();
		// Each start and stop adds one file, until 130 are on the device.
		for (int i = before; i < 130; i++) {
			comm.startLogger(dev);
			comm.stopLogger(dev);
		}
		List<CSCOMM_LOGGER_FILE_INFO_DS310> files = comm.getLoggerFileList(dev, 130, 0);
		assertEquals(130, files.size());
		// Deletes the entries past the earlier count so the device keeps its old file list.
		for (CSCOMM_LOGGER_FILE_INFO_DS310 f : files.subList(before, 130)) {
			comm.deleteLoggerCSDFile(dev, f.fileName);
		}
		comm.releaseAccessRight(dev);
	}

	/** The records of the window from sample `from` to sample `to` of the file, `ids` asked. */
	private static List<NMeasurementRecordLine> window(Device dev, CSCOMM_LOGGER_FILE_INFO_DS310 file, int from, int to, int ids) {
		Calendar start = Calendar.getInstance();
		// from and to count sample periods after the first sample: from 13 to 18 at a 5-second
		// rate gives a window starting 65 s after the first sample and lasting 25 s.
		CommConstDS310.RTCLongToTime(start, file.timeFirstSample + from * file.sampleRate * 1000L);
		Calendar end = (Calendar) start.clone();
		end.add(Calendar.SECOND, (to - from) * file.sampleRate);
		return comm.readLoggerSampleByTimePeriod(dev, start, end, file.numOfChannel, 0, ids);
	}

	@Test
	void samplesAreReadByTimePeriod() {
		// the device at address 2, whose first logger file is the one this test writes
		Device dev = new Device();
		dev.setAddress("2");
		comm.getDeviceInformation(dev);
		loggedFile(dev);
		CSCOMM_LOGGER_FILE_INFO_DS310 file = comm.getLoggerFileList(dev, 1, 0).get(0);
		List<NMeasurementRecordLine> lines = window(dev, file, 13, 18, 5);
		assertEquals(5, lines.size());
		// Sample 13 reads 20 + 3 × 0.5 = 21.5 on channel 0.
		assertEquals(21.5, lines.get(0).Values[0]);
		assertEquals(23.0, lines.get(1).Values[1]);
		// periods before the first sample are -9999 records
		lines = window(dev, file, -10, 10, 20);
		assertEquals(20, lines.size());
		// Index 9 is sample -1, before the file; index 10 is sample 0, the first value 20.0, and
		// index 19 is sample 9, 24.5.
		assertEquals(-9999, lines.get(9).Values[0]);
		assertEquals(20.0, lines.get(10).Values[0]);
		assertEquals(24.5, lines.get(19).Values[0]);
		// A window wholly before the file still returns 20 records.
		lines = window(dev, file, -30, -10, 20);
		assertEquals(20, lines.size());
		assertEquals(-9999, lines.get(19).Values[1]);
		// the ids end at the file's last sample
		int n = file.numOfSample;
		// 55 ids are asked but only the 5 samples up to the last one exist; with 123 samples the
		// last is sample 122, reading 20 + 2 × 0.5 = 21.0.
		lines = window(dev, file, n - 5, n + 50, 55);
		assertEquals(5, lines.size());
		assertEquals(20 + (n - 1) % 10 * 0.5, lines.get(4).Values[0]);
		comm.releaseAccessRight(dev);
	}
}
