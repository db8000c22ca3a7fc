/*
 * Tests the channel setting, display page, location, curve axis and alarm calls of CSCOMMExtend by
 * writing values and reading them back, mostly on the device at address 1. s331() builds and
 * identifies a Device for address 2, which holds the S331 alarm list that address 1 refuses.
 * text() turns a string into a fixed-length byte field, zero padded or cut by Arrays.copyOf, using
 * the platform charset.
 */
package com.cs.cscomm310;

import static org.junit.jupiter.api.Assertions.*;

import com.cs.cscomm.structs.*;
import com.cs.device.Device;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;

class DisplayAlarmTest extends DeviceTestBase {

	static byte[] text(String s, int n) {
		return Arrays.copyOf(s.getBytes(), n);
	}

	static Device s331() {
		Device dev = new Device();
		dev.setAddress("2");
		comm.getDeviceInformation(dev);
		return dev;
	}

	// channels

	@Test
	void channelSettingsReadBackThroughEveryGetter() {
		Device dev = device();
		for (int ch = 3; ch <= 4; ch++) {
			CSCOMM_DS310_CHANNEL_SETTING set = new CSCOMM_DS310_CHANNEL_SETTING();
			set.LogicalChannelNo = (byte) ch;
			set.SensorID = 40000 + ch;
			set.ChannelDescription = text("Flow " + ch, 48);
			comm.setStructChannel(dev, ch, set);
		}
		// Three different readers each ask for 2 settings starting at channel 3. Each must return
		// channel 4 second and channel 3's description first.
		List<List<CSCOMM_DS310_CHANNEL_SETTING>> reads = List.of(comm.getStructChannel(dev, 3, 2),
				comm.getStructChannelTransf(dev, 3, 2), comm.getMeasureChannelSetting(dev, 3, 2));
		for (List<CSCOMM_DS310_CHANNEL_SETTING> got : reads) {
			assertEquals(2, got.size());
			assertEquals(4, got.get(1).LogicalChannelNo);
			assertEquals(40004, got.get(1).SensorID);
			assertArrayEquals(text("Flow 3", 48), got.get(0).ChannelDescription);
		}
	}

	// display, locations, curve

	@Test
	void displayPagesReadBackUpToTheSetCount() {
		Device dev = device();
		ArrayList<CSCOMM_DS310_DISPLAY_SETTING> sets = new ArrayList<>();
		for (int p = 0; p < 2; p++) {
			CSCOMM_DS310_DISPLAY_SETTING s = new CSCOMM_DS310_DISPLAY_SETTING();
			s.PageNo = (byte) p;
			s.StartChannel = (byte) (10 + p);
			s.Enable = 1;
			sets.add(s);
		}
		// Two pages are written and the count set to 2. Asking for 4 pages then gives only those
		// 2.
		comm.setDisplaySetting(dev, 0, 2, sets);
		comm.setDisplayPagesCount(dev, 2);
		ArrayList<CSCOMM_DS310_DISPLAY_SETTING> got = comm.getDisplaySetting(dev, 0, 4);
		assertEquals(2, got.size());
		assertEquals(11, got.get(1).StartChannel);
		assertEquals(1, got.get(1).PageNo);
	}

	@Test
	void locationsAreReplacedAndCleared() {
		Device dev = device();
		CSCOMM_LOCATION_CHANNEL loc = new CSCOMM_LOCATION_CHANNEL();
		loc.LocationNo = 7;
		loc.ChannelNo = 2;
		loc.Name = text("Hall B", 64);
		// setLocations returns 0. After clearLocationChannels, the first location read back has
		// number 0.
		assertEquals(0, comm.setLocations(dev, List.of(loc)));
		CSCOMM_LOCATION_CHANNEL got = comm.getLocations(dev, 1).get(0);
		assertEquals(7, got.LocationNo);
		assertArrayEquals(loc.Name, got.Name);
		assertEquals(0, comm.clearLocationChannels(dev));
		assertEquals(0, comm.getLocations(dev, 1).get(0).LocationNo);
	}

	@Test
	void curveYAxisIsKeptPerIndex() {
		Device dev = device();
		CSCOMM_CURVE_GRAPHIC_YAXIS y = new CSCOMM_CURVE_GRAPHIC_YAXIS();
		// indexes past 127 are kept unsigned
		y.Index = (byte) 130;
		y.Min = -5.5;
		y.Max = 120;
		y.Name = text("bar", 33);
		assertEquals(0, comm.setCurveGraphicYAxis(dev, y));
		// Read back with the int 130 rather than the signed byte value -126.
		CSCOMM_CURVE_GRAPHIC_YAXIS got = comm.getCurveGraphicYAxis(dev, 130);
		assertEquals(-5.5, got.Min);
		assertEquals(120, got.Max);
		assertArrayEquals(y.Name, got.Name);
	}

	// classic alarms

	@Test
	void alarmDelayReadsBack() {
		Device dev = device();
		assertEquals(0, comm.setAlarmDelayTime(dev, 45));
		assertEquals(45, comm.getAlarmDelayTime(dev));
	}

	@Test
	void alarmSettingIsKeptPerIndex() {
		Device dev = device();
		CSCOMM_ALARM_SETTINGS a = new CSCOMM_ALARM_SETTINGS();
		// (byte) 200 is stored as -56. The getter takes the int 200, and the index comes back as
		// (byte) 200.
		a.AlarmIndex = (byte) 200;
		a.Enable = 1;
		a.HighLimit = 8.25;
		a.Delay = 30;
		// This setter signals success with a positive result, unlike most setters here, which
		// return 0.
		assertTrue(comm.setAlarmSetting(dev, a) > 0);
		CSCOMM_ALARM_SETTINGS got = comm.getAlarmSetting(dev, 200);
		assertEquals((byte) 200, got.AlarmIndex);
		assertEquals(8.25, got.HighLimit);
		assertEquals(30, got.Delay);
	}

	// S331 alarms

	@Test
	void s331AlarmListIsCountedReadAndCleared() {
		Device dev = s331();
		List<CSCOMM_S331_ALARM_SETTING> list = new ArrayList<>();
		for (int k = 0; k < 3; k++) {
			CSCOMM_S331_ALARM_SETTING a = new CSCOMM_S331_ALARM_SETTING();
			a.AlarmIndex = (byte) k;
			a.LowLimit = k * 1.5;
			list.add(a);
		}
		assertEquals(0, comm.setS331AlarmSettings(dev, list));
		assertEquals(3, comm.getS331AlarmCount(dev));
		// Reading 2 alarms from index 1 gives alarms 1 and 2. Alarm 2's LowLimit is 2 * 1.5 = 3.0.
		List<CSCOMM_S331_ALARM_SETTING> got = comm.getS331AlarmSettings(dev, 1, 2);
		assertEquals(1, got.get(0).AlarmIndex);
		assertEquals(3.0, got.get(1).LowLimit);
		assertEquals(0, comm.clearS331Alarm(dev));
		assertEquals(0, comm.getS331AlarmCount(dev));
	}

	@Test
	void s331AlarmsAreRefusedByOtherDevices() {
		// The device at address 1 answers the S331 alarm count with a negative result.
		assertTrue(comm.getS331AlarmCount(device()) < 0);
	}

	// S307

	@Test
	void s307AlarmSettingReadsBack() {
		Device dev = device();
		CSCOMM_S307_ALARM_SETTINGS a = new CSCOMM_S307_ALARM_SETTINGS();
		a.AlarmIndex = (byte) 130;
		a.LowLimit = -1.25;
		a.DelayOff = 12;
		assertTrue(comm.setS307AlarmSetting(dev, a) > 0);
		CSCOMM_S307_ALARM_SETTINGS got = comm.getS307AlarmSetting(dev, 130);
		assertEquals(-1.25, got.LowLimit);
		assertEquals(12, got.DelayOff);
	}

	@Test
	void s307PasswordUpdateAndResetRestoreFactoryState() {
		Device dev = device();
		// Special setting 2 is written as 900 and read back.
		assertTrue(comm.setS307SpecialSetting(dev, 2, 900) > 0);
		assertEquals(900, comm.getS307SpecialSetting(dev, 2));
		// The check and update calls return 1 for a correct password and 0 for a wrong one. The
		// second password is not valid at first, so updating from it fails. Updating from the
		// first password works and makes the second one valid.
		assertEquals(0, comm.checkS307Password(dev, "4711"));
		assertEquals(0, comm.updateS307Password(dev, "4711", "1234"));
		assertEquals(1, comm.updateS307Password(dev, "0000", "4711"));
		assertEquals(1, comm.checkS307Password(dev, "4711"));
		// A reset returns 1, clears special setting 2 back to 0 and makes the first password valid
		// again.
		assertEquals(1, comm.resetS307(dev));
		assertEquals(0, comm.getS307SpecialSetting(dev, 2));
		assertEquals(1, comm.checkS307Password(dev, "0000"));
	}
}
