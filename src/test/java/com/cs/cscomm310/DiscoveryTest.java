/*
 * Tests identity reading and discovery in CSCOMMExtend. It reads address 2 directly, then runs a
 * broadcast that must find exactly the devices at addresses 1 and 2, in address order. Finally it
 * runs the same search through a gateway Device at address 0. A null gateway gives null instead of
 * a list.
 */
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

	@Test
	void broadcastFindsEveryDevice() {
		// 13 * 4 = 52 is passed as the discovery argument; Example passes 13 * 16.
		List<Device> found = comm.getDeviceInformationList(13 * 4);
		assertEquals(2, found.size());
		assertEquals("1", found.get(0).getAddress());
		assertEquals("2", found.get(1).getAddress());
		assertEquals(CommConstDS310.DS300_DEVICE_ID, found.get(0).getIdentification());
		// The first device's UUID is its serial, kept as the 8-character text "00012345".
		assertEquals("00012345", found.get(0).getUUID());
	}

	@Test
	void discoveryThroughAnEthernetGateway() {
		Device gateway = new Device();
		gateway.setAddress("0");
		List<Device> found = comm.getDeviceInformationListViaEthernetToRS485(gateway, 13 * 4);
		assertEquals(2, found.size());
		assertNull(comm.getDeviceInformationListViaEthernetToRS485(null, 13));
	}
}
