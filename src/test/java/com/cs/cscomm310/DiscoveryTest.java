package com.cs.cscomm310;

import static org.junit.jupiter.api.Assertions.*;

import com.cs.device.Device;
import java.util.List;
import org.junit.jupiter.api.Test;

class DiscoveryTest extends DeviceTestBase {

	@Test
	void getDeviceInformationReadsIdentity() {
		Device dev = new Device();
		dev.setAddress("2");
		assertEquals(0, comm.getDeviceInformation(dev));
		assertEquals(CommConstDS310.S331_DEVICE_ID, dev.getIdentification());
		assertEquals("1.23", dev.getSoftwareVersion());
	}
}
