/*
 * Example start: connects to a gateway or device at the host and port given as arguments,
 * discovers the devices, and for the first one reads its identity, channels and measurement
 * values, its logger status, and downloads its logger file into a CSD file.
 */
package com.cs.example;

import com.cs.cscomm.CommConst;
import com.cs.cscomm.structs.CSCOMM_LOGGER_FILE_INFO_DS310;
import com.cs.cscomm.structs.CSCOMM_LOGGER_STATUS;
import com.cs.cscomm310.CSCOMMExtend;
import com.cs.database.CSMDF;
import com.cs.database.NProtocolHeader;
import com.cs.device.Device;
import com.cs.utils.PercentageUtil;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

public class Example {

	public static void main(String[] args) throws Exception {
		// An empty anonymous subclass is used to create CSCOMMExtend, the same way DeviceTestBase
		// does.
		CSCOMMExtend comm = new CSCOMMExtend() {
		};
		// args[0] is the host and args[1] the port. A missing argument throws
		// ArrayIndexOutOfBoundsException, and a non-numeric port throws NumberFormatException.
		comm.setConnection(args[0], Integer.parseInt(args[1]));
		// 13 * 16 = 208 is passed as the discovery argument; DiscoveryTest passes 13 * 4 = 52.
		List<Device> devices = comm.getDeviceInformationList(13 * 16);
		for (Device d : devices) {
			System.out.println("found device at address " + d.getAddress() + ": id 0x" + Integer.toHexString(d.getIdentification())
					+ ", serial " + d.getUUID() + ", software " + d.getSoftwareVersion());
		}
		if (devices.isEmpty()) {
			System.out.println("no device answered");
			return;
		}
		// Only the first device in the list is used for the rest of the run.
		Device dev = devices.get(0);
		System.out.println("device information: " + comm.getDeviceInformation(dev));
		System.out.println("channel refresh: " + comm.refreshChannelInformation(dev));
		int channels = comm.getChannelCount(dev);
		System.out.println("channels: " + channels);
		System.out.println("measurement values: " + comm.retrieveAllMeasurementValues(dev));
		// Channel numbers run from 1 up to the count, matching the numbering Device keys its
		// channels by.
		for (int ch = 1; ch <= channels; ch++) {
			System.out.println("  channel " + ch + ": " + dev.getMeasurementValue(ch) + " " + dev.getMeasurementUnit(ch));
		}
		CSCOMM_LOGGER_STATUS status = new CSCOMM_LOGGER_STATUS();
		System.out.println("logger status: " + comm.getLoggerStatus(dev, status) + ", state " + status.loggerState
				+ ", SD card in " + status.LOG_DISK_SD_IN);
		System.out.println("logger start: " + comm.startLogger(dev));
		// The logger is left running for about three seconds between start and stop.
		Thread.sleep(3000);
		System.out.println("logger stop: " + comm.stopLogger(dev));
		List<CSCOMM_LOGGER_FILE_INFO_DS310> files = comm.getLoggerFileList(dev, 8, 0);
		if (files == null || files.isEmpty()) {
			System.out.println("no logger file");
			return;
		}
		// The last entry of the file list is the one downloaded.
		CSCOMM_LOGGER_FILE_INFO_DS310 file = files.get(files.size() - 1);
		String name = CommConst.byteArrayToString(file.fileName);
		String directory = Files.createTempDirectory("csd").toString() + File.separator;
		CSMDF db = new CSMDF();
		// The length asked for is the protocol header plus one channel header per channel, 688 + n
		// * 918. For 4 channels that is 688 + 3672 = 4360 bytes. The logger file name is also used
		// as the local file name.
		comm.readLoggerCSDFileHeader(dev, name, directory, 0, 688 + file.numOfChannel * 918, name, db);
		comm.readSingleLoggerCSDSample(db, dev, name, directory, 0, file, new PercentageUtil());
		// Reading the header back also caches the file's channel headers under its Pref. A failed
		// read returns null, and the print below would then throw.
		NProtocolHeader header = db.readProtocolHeader(new File(directory + name));
		System.out.println("logger file " + name + " downloaded to " + directory + name + ": " + header.NumOfSamples
				+ " samples of " + header.NumOfChannels + " channels every " + header.SampleRate + " s");
		// The access right is released before the connection is closed.
		comm.releaseAccessRight(dev);
		comm.close();
	}
}
