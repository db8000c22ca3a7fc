/*
 * Tests CSCOMMExtend against the devices served by the StandInDevice that DeviceTestBase starts
 * once per class. It covers access codes, identity by address, channel unit and resolution,
 * firmware upgrade progress, and the S418 and S461 meter log readers. meter() gets the live Meter
 * of the address-1 device from AccessMeterHandlers, sets its type and turns add-consumption off.
 * Because that server state is shared across the tests, tests that switch the meter type set it
 * back to S418 before they end, and tests that take an access code release it.
 */
package com.cs.cscomm310;

import static org.junit.jupiter.api.Assertions.*;

import com.cs.cscomm.CommConst;
import com.cs.cscomm.structs.CSCOMM_DS310_CHANNEL_SETTING;
import com.cs.cscomm.structs.CSCOMM_S418_LOG_VALUE;
import com.cs.device.Device;
import com.cs.stub.AccessMeterHandlers;
import com.cs.stub.AccessMeterHandlers.Meter;
import java.util.Calendar;
import java.util.List;
import org.junit.jupiter.api.Test;

class AccessMeterTest extends DeviceTestBase {

	/** The meter of the device at address 1, set to the given type. */
	static Meter meter(int type) {
		// The tests change fields of this object and expect the device's next answers to follow,
		// so it is the object the device answers from.
		Meter m = AccessMeterHandlers.meter(stand.getDevices().get(0));
		m.meterType = type;
		m.addConsumption = false;
		return m;
	}

	// access rights

	@Test
	void requestSaveAndReleaseAccessCode() {
		Device d = device();
		short code = comm.requestAccessCode(d);
		// A granted code is nonzero and the device records the same code. Releasing it sets both
		// the Device's code and the device's code back to 0.
		assertNotEquals(0, code);
		assertEquals(code, stand.getDevices().get(0).accessCode);
		assertTrue(comm.saveAccessRight(d) >= 0);
		assertTrue(comm.releaseAccessRight(d) >= 0);
		assertEquals(0, d.getLoggerAccessCode());
		assertEquals(0, stand.getDevices().get(0).accessCode);
	}

	@Test
	void secondRequestIsRefusedWhileACodeIsHeld() {
		Device holder = device();
		short code = comm.requestAccessCode(holder);
		Device other = device();
		// While a code is held, a second request and a save from a Device without that code both
		// give negative results, and the held code stays in place.
		assertTrue(comm.requestAccessCode(other) < 0);
		assertTrue(comm.saveAccessRight(other) < 0);
		assertEquals(code, stand.getDevices().get(0).accessCode);
		// Released so that later tests can request a code again.
		assertTrue(comm.releaseAccessRight(holder) >= 0);
	}

	@Test
	void unlockDropsTheHeldCode() {
		comm.requestAccessCode(device());
		// unlockDevice is called with a fresh Device that holds no code. The test expects it to
		// free the device anyway, so that a new request is granted.
		assertTrue(comm.unlockDevice(device()) >= 0);
		Device next = device();
		assertNotEquals(0, comm.requestAccessCode(next));
		assertTrue(comm.releaseAccessRight(next) >= 0);
	}

	// device info and channels

	@Test
	void deviceInfoByAddressReadsIdentity() {
		Device d = comm.getDeviceInfoByDeviceAddress("2");
		// Address 2 answers as an S331 running software 1.23.
		assertEquals(CommConstDS310.S331_DEVICE_ID, d.getIdentification());
		assertEquals("1.23", d.getSoftwareVersion());
	}

	@Test
	void unitTextAndResolutionComeFromTheChannelSetting() {
		Device d = device();
		CSCOMM_DS310_CHANNEL_SETTING set = new CSCOMM_DS310_CHANNEL_SETTING();
		// The unit travels as a 16-byte ASCII field; the getter is expected to give back exactly
		// "m3/h".
		set.UnitInASCII = CommConst.stringToByteArray("m3/h", 16);
		set.Resolution = 3;
		comm.setStructChannel(d, 4, set);
		assertEquals("m3/h", comm.getSingleChannelUnitText(d, 4));
		assertEquals(3, comm.retrieveChannelResolution(d, 4));
	}

	// firmware upgrade

	@Test
	void upgradeTransferIsCountedIntoProgress() {
		Device d = device();
		byte[] file = new byte[300];
		// 300 bytes are sent as 200 then 100. After the first part, progress is 200 * 100 / 300 =
		// 66 in integer division, and finishing is refused. After the last 100 bytes, progress is
		// 100 and finishing succeeds; the 5 passed to finish is then read back as the color
		// display system type.
		assertTrue(comm.startTransferUpgradeFile(d, file.length) >= 0);
		assertTrue(comm.transferUpgradeFile(d, 0, 200, new byte[200]) >= 0);
		assertEquals(66, comm.readUpgradeProgress(d));
		assertTrue(comm.transferUpgradeFileFinished(d, 5) < 0);
		assertTrue(comm.transferUpgradeFile(d, 200, 100, new byte[100]) >= 0);
		assertEquals(100, comm.readUpgradeProgress(d));
		assertTrue(comm.transferUpgradeFileFinished(d, 5) >= 0);
		assertEquals(5, comm.getColorDisplaySystemType(d));
	}

	// meter records

	@Test
	void startAndEndTimeSpanTheRecords() {
		meter(AccessMeterHandlers.METER_S418);
		Device d = device();
		int n = comm.getS418LOGRecordNum(d);
		assertTrue(n > 1);
		Calendar start = Calendar.getInstance();
		Calendar stop = Calendar.getInstance();
		assertEquals(1, comm.getS418LOGRecordStartTime(d, start, stop));
		// Records are one minute apart, so n records span (n - 1) minutes. For example, 10 records
		// give 9 * 60000 = 540000 ms between start and stop.
		assertEquals((n - 1) * 60_000L, stop.getTimeInMillis() - start.getTimeInMillis());
	}

	@Test
	void s418RecordsAreReadOnFromTheStartLine() {
		meter(AccessMeterHandlers.METER_S418);
		Device d = device();
		// After the start line is set, each getS418LogContinually call carries on where the last
		// one stopped. Times step by 60 s and each Total is the previous Total plus the record's
		// Value.
		assertTrue(comm.setS418LogContinuallyStartLine(d, 2) >= 0);
		List<CSCOMM_S418_LOG_VALUE> first = comm.getS418LogContinually(d, 3);
		assertEquals(3, first.size());
		assertEquals(first.get(0).Time + 60, first.get(1).Time);
		assertEquals(first.get(0).Total + first.get(1).Value, first.get(1).Total, 1e-9);
		assertEquals(first.get(2).Time + 60, comm.getS418LogContinually(d, 1).get(0).Time);
		// near the end of the log the device sends only the records left
		comm.setS418LogContinuallyStartLine(d, comm.getS418LOGRecordNum(d) - 2);
		assertEquals(2, comm.getS418LogContinually(d, 3).size());
	}

	@Test
	void timeStampCompensationShiftsRecordTimes() {
		meter(AccessMeterHandlers.METER_S418);
		Device d = device();
		comm.setS418LogContinuallyStartLine(d, 0);
		int t0 = comm.getS418LogContinually(d, 1).get(0).Time;
		assertEquals(3600f, comm.setS418LogTimeStampCompesation(d, 3600));
		comm.setS418LogContinuallyStartLine(d, 0);
		assertEquals(t0 + 3600, comm.getS418LogContinually(d, 1).get(0).Time);
		comm.setS418LogTimeStampCompesation(d, 0);
		// no device answers at address 9
		Device absent = new Device();
		absent.setAddress("9");
		// Any call to an address with no device gives -255 here.
		assertEquals(-255f, comm.setS418LogTimeStampCompesation(absent, 3600));
	}

	@Test
	void timePositionFindsTheLinesOfATimeSpan() {
		meter(AccessMeterHandlers.METER_S418);
		Device d = device();
		comm.setS418LogContinuallyStartLine(d, 0);
		List<CSCOMM_S418_LOG_VALUE> r = comm.getS418LogContinually(d, 5);
		var pos = comm.getS418LogTimePosition(d, r.get(2).Time - 1, r.get(4).Time);
		assertEquals(2, pos.beginPosition);
		assertEquals(4, pos.endPosition);
	}

	@Test
	void s461RecordLayoutFollowsTheMeterType() {
		Device d = device();
		// The type is switched after device(), and getS461MeterType is expected to report the
		// switched type.
		meter(AccessMeterHandlers.METER_S461_FLOW);
		assertEquals(AccessMeterHandlers.METER_S461_FLOW, comm.getS461MeterType(d));
		comm.setS418LogContinuallyStartLine(d, 0);
		var flow = comm.getS461LogContinually(d, 2);
		// In the flow layout, each Total adds the next record's Flow.
		assertEquals(flow.get(0).Total + flow.get(1).Flow, flow.get(1).Total, 1e-9);
		meter(AccessMeterHandlers.METER_S461_ENERGY);
		comm.setS418LogContinuallyStartLine(d, 0);
		// The first Energy read under the energy type is expected to equal the first Total read
		// under the flow type.
		assertEquals(flow.get(0).Total, comm.getS461LogEnergyMeterContinually(d, 1).get(0).Energy, 1e-9);
		// meter() turns add-consumption off, and it is then turned on for this Meter only.
		meter(AccessMeterHandlers.METER_S461_ENERGY).addConsumption = true;
		assertEquals(1, comm.getS461EnergyMeterAddConsumptionStatus(d));
		comm.setS418LogContinuallyStartLine(d, 0);
		var added = comm.getS461LogEnergyMeterAddConsumptionContinually(d, 2);
		// With add-consumption on, the second record's Consumption is expected to be twice its
		// Power.
		assertEquals(2 * added.get(1).Power, added.get(1).Consumption, 1e-9);
		// Sets the meter back to S418 for later tests.
		meter(AccessMeterHandlers.METER_S418);
	}

	@Test
	void rawRegisterReadsGiveTheLastRecord() {
		meter(AccessMeterHandlers.METER_S418);
		Device d = device();
		comm.setS418LogContinuallyStartLine(d, comm.getS418LOGRecordNum(d) - 1);
		CSCOMM_S418_LOG_VALUE last = comm.getS418LogContinually(d, 1).get(0);
		// testS461_2 is expected to give the last record's Value as a float. testS461 is expected
		// to give the first byte that intToByteArray produces from the float bits of the last
		// Total.
		assertEquals((float) last.Value, comm.testS461_2(d));
		byte[] total = CommConst.intToByteArray(Float.floatToIntBits((float) last.Total));
		assertEquals(total[0], comm.testS461(d));
	}

	@Test
	void unitsAndDensityAreTheMetersOwn() {
		Meter m = meter(AccessMeterHandlers.METER_S418);
		// Only flowUnit is changed; both the S418 and S461 flow getters must return 9, and the
		// other getters must match the Meter's own fields.
		m.flowUnit = 9;
		Device d = device();
		assertEquals(9, comm.getS418FlowUnit(d));
		assertEquals(9, comm.getS461FlowUnit(d));
		assertEquals(m.consumptionUnit, comm.getS418ConsumptionUnit(d));
		assertEquals(m.consumptionUnit, comm.getS461ConsumptionUnit(d));
		assertEquals(m.temperatureUnit, comm.getS418TemperatureUnit(d));
		assertEquals(m.temperatureUnit, comm.getS461TempUnit(d));
		assertEquals(m.pressureUnit, comm.getS418PressureUnit(d));
		assertEquals(m.velocityUnit, comm.getS461VelocityUnit(d));
		assertEquals(m.energyUnit, comm.getS461EnergyUnit(d));
		assertEquals(m.energyFlowUnit, comm.getS461EnergyFlowUnit(d));
		assertEquals(m.energyVelocityUnit, comm.getS461EnergyVelocityUnit(d));
		assertEquals(m.gasDensity, comm.getS418GasDensity(d));
	}

	@Test
	void resetClearsTheLog() {
		Device d = new Device();
		d.setAddress("2");
		assertEquals(1, comm.getS461LoggerStatus(d));
		assertTrue(comm.getS418LOGRecordNum(d) > 0);
		// Status and reset both answer 1 here. After the reset the record count is 0, and asking
		// for the start time of an empty log gives a negative result.
		assertEquals(1, comm.resetS461Logger(d));
		assertEquals(0, comm.getS418LOGRecordNum(d));
		assertTrue(comm.getS418LOGRecordStartTime(d, Calendar.getInstance(), Calendar.getInstance()) < 0);
	}
}
