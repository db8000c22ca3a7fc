/*
 * Round-trips device settings through CSCOMMExtend against the device from DeviceTestBase: most
 * tests write a value, expect a positive reply and read it back, often comparing whole structures
 * by toByteArray. The RS485 address tests move the device to another address and then back to 1,
 * where dev and the other tests expect to find it. The time test allows two seconds for the device
 * clock to run on between setting and reading.
 */
package com.cs.cscomm310;

import static org.junit.jupiter.api.Assertions.*;

import com.cs.cscomm.structs.*;
import com.cs.device.Device;
import java.util.Calendar;
import org.junit.jupiter.api.Test;

class SettingsTest extends DeviceTestBase {

	/**
	 * A device at another bus address, for reaching one whose address was just moved.
	 */
	static Device at(int address) {
		Device d = new Device();
		d.setAddress(String.valueOf(address));
		return d;
	}

	/**
	 * An enabled driver at the given address and baud rate, with PollInterval 500.
	 */
	static CSCOMM_MB_DRIVER_SETTING driver(int address, int baud) {
		CSCOMM_MB_DRIVER_SETTING s = new CSCOMM_MB_DRIVER_SETTING();
		s.Enable = 1;
		s.Address = (byte) address;
		s.BaudRate = baud;
		s.PollInterval = 500;
		return s;
	}

	// communication

	@Test
	void ethernetSettingRoundTrip() {
		Device dev = device();
		CSCOMM_ETHERNET_SETTING_DS310 s = new CSCOMM_ETHERNET_SETTING_DS310();
		s.IPAddress = new byte[] { (byte) 192, (byte) 168, 1, 20 };
		s.MACAddress = new byte[] { 0, 0x1A, 2, 3, 4, 5 };
		s.Port = 502;
		s.Timeout = 30;
		assertTrue(comm.setEthernetSetting(dev, s) > 0);
		CSCOMM_ETHERNET_SETTING_DS310 got = comm.getEthernetSetting(dev);
		// Comparing the byte forms checks every field, not only those asserted one by one.
		assertArrayEquals(s.toByteArray(), got.toByteArray());
		assertEquals(502, got.Port);
	}

	@Test
	void setRS485AddressMovesDevice() {
		Device dev = device();
		assertTrue(comm.setRS485Address(dev, 9) > 0);
		// setRS485Address also updates dev's address, so the read that follows reaches the device
		// at 9.
		assertEquals("9", dev.getAddress());
		assertEquals(9, comm.getRS485Address(dev));
		assertTrue(comm.setRS485Address(dev, 1) > 0);
		// Address 0 is refused with -3; the device was moved back to 1 first so it stays
		// reachable.
		assertEquals(-3, comm.setRS485Address(dev, 0));
	}

	@Test
	void setRS485AddressNoChangeKeepsDevAddress() {
		Device dev = device();
		assertTrue(comm.setRS485AddressNoChanngeDeviceAddress(dev, 8) > 0);
		// dev keeps address 1 although the device now answers at 8, so the read and the move back
		// go through at(8).
		assertEquals("1", dev.getAddress());
		assertEquals(8, comm.getRS485Address(at(8)));
		assertTrue(comm.setRS485Address(at(8), 1) > 0);
		// Once moved back, dev at address 1 reaches it again.
		assertEquals(1, comm.getRS485Address(dev));
	}

	@Test
	void rs485ProtocolRoundTrip() {
		Device dev = device();
		assertTrue(comm.setRS485Protocol(dev, 2) > 0);
		assertEquals(2, comm.getRS485Protocol(dev));
	}

	@Test
	void ethernetProtocolAndMBAddressRoundTrip() {
		Device dev = device();
		// 0x10001 has a bit above the low 16, so the read-back shows the protocol is kept as a
		// full int.
		assertTrue(comm.setEthernetProtocol(dev, 0x10001) > 0);
		assertTrue(comm.setEthernetMBAddress(dev, (short) 300) > 0);
		assertEquals(0x10001, comm.getEthernetProtocol(dev));
		assertEquals(300, comm.getEthernetMBAddress(dev));
	}

	@Test
	void mb485DriversKeptApart() {
		Device dev = device();
		assertTrue(comm.setMB485MDriverSetting(dev, driver(3, 9600)) > 0);
		assertTrue(comm.setMB485SDriverSetting(dev, driver(4, 19200)) > 0);
		CSCOMM_MB_DRIVER_SETTING m = comm.getMB485MDriverSetting(dev);
		CSCOMM_MB_DRIVER_SETTING s = comm.getMB485SDriverSetting(dev);
		// Master and slave settings are written one after the other; reading back different
		// addresses and baud rates shows the slave write left the master alone.
		assertEquals(3, m.Address);
		assertEquals(9600, m.BaudRate);
		assertEquals(19200, s.BaudRate);
		assertArrayEquals(driver(4, 19200).toByteArray(), s.toByteArray());
	}

	// device settings

	@Test
	void structVersionRoundTrip() {
		Device dev = device();
		assertTrue(comm.setStructVersion(dev, 7, 1) > 0);
		assertEquals(7, comm.getStructVersion(dev).Version);
	}

	@Test
	void languageRoundTrip() {
		Device dev = device();
		assertTrue(comm.setDeviceLanguage(dev, 3) > 0);
		assertEquals(3, comm.getDeviceLanguage(dev));
	}

	@Test
	void accessRightRoundTrip() {
		Device dev = device();
		assertTrue(comm.setDeviceAccessRigth(dev, 2) > 0);
		assertEquals(2, comm.getDeviceAccessRigth(dev));
	}

	@Test
	void serviceAuthenticationChecksPasscode() {
		Device dev = device();
		// The right passcode gives 1; a wrong one gives 0, not a negative error.
		assertEquals(1, comm.serviceAuthentication(dev, 12345));
		assertEquals(0, comm.serviceAuthentication(dev, 54321));
	}

	@Test
	void measureErrorValueRoundTrip() {
		Device dev = device();
		assertTrue(comm.setMeasureErrorValue(dev, -9999.5f) > 0);
		// -9999.5 is exact in float, so the read-back is compared with no tolerance.
		assertEquals(-9999.5f, comm.getMeasureErrorValue(dev));
	}

	@Test
	void extAnaTypeStoredPerIndex() {
		Device dev = device();
		CSCOMM_EXT_ANA_ADDITIONAL_TYPE t = new CSCOMM_EXT_ANA_ADDITIONAL_TYPE();
		t.Type = 2;
		t.Offset = 4.0;
		t.Factor = 0.25;
		t.Unit[0] = 'm';
		assertTrue(comm.setEXTANAADDITIONAL_TYPE(dev, 1, t) > 0);
		CSCOMM_EXT_ANA_ADDITIONAL_TYPE got = comm.getEXTANAADDITIONAL_TYPE(dev, 1);
		assertEquals(0.25, got.Factor);
		assertArrayEquals(t.toByteArray(), got.toByteArray());
		// Index 2 was not written here, so its type still reads 0.
		assertEquals(0, comm.getEXTANAADDITIONAL_TYPE(dev, 2).Type);
	}

	@Test
	void extAnaCrcRoundTrip() {
		Device dev = device();
		assertTrue(comm.setEXTANAADDITIONAL_TYPE_CRC(dev, (short) 0x1234) > 0);
		assertEquals(0x1234, comm.getEXTANAADDITIONAL_TYPE_CRC(dev));
	}

	// time and service info

	@Test
	void deviceTimeRunsFromSetTime() {
		Device dev = device();
		Calendar set = Calendar.getInstance();
		// clear() also zeroes the milliseconds, so the set time is a whole second.
		set.clear();
		set.set(2030, Calendar.MARCH, 4, 5, 6, 7);
		assertTrue(comm.setDeviceTime(dev, set) > 0);
		Calendar got = Calendar.getInstance();
		assertTrue(comm.getDeviceTime(dev, got) > 0);
		long diff = got.getTimeInMillis() - set.getTimeInMillis();
		// The device clock runs on from the set time, so the reading may be up to 2 s later but
		// never earlier.
		assertTrue(diff >= 0 && diff <= 2000, "diff " + diff);
	}

	@Test
	void serviceInfoRoundTrip() {
		Device dev = device();
		CSCOMM_SERVICE_COMPANY_INFO info = new CSCOMM_SERVICE_COMPANY_INFO();
		// Only the copied bytes are set; the rest of each array stays 0, and the whole struct is
		// compared.
		System.arraycopy("ACME Service".getBytes(), 0, info.CompanyName, 0, 12);
		System.arraycopy("+49 123".getBytes(), 0, info.Telephone, 0, 7);
		assertTrue(comm.setServiceInfo(dev, info) > 0);
		assertArrayEquals(info.toByteArray(), comm.getServiceInfo(dev).toByteArray());
	}
}
