package com.cs.cscomm310;

import com.cs.device.Device;
import com.cs.stub.StandInDevice;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

/** Starts the stand-in device on a free port and connects a concrete CSCOMMExtend to it. */
abstract class DeviceTestBase {

	static StandInDevice stand;
	static CSCOMMExtend comm;

	@BeforeAll
	static void startStandIn() throws Exception {
		stand = new StandInDevice(0).start();
		comm = new CSCOMMExtend() {
		};
		comm.setConnection("127.0.0.1", stand.getPort());
	}

	@AfterAll
	static void stopStandIn() throws Exception {
		comm.close();
		stand.close();
	}

	/** The device at address 1, its identity read. */
	static Device device() {
		Device dev = new Device();
		dev.setAddress("1");
		comm.getDeviceInformation(dev);
		return dev;
	}
}
