/*
 * STAND-IN DEVICE, not a real device: answers the access code, unit text, upgrade transfer, S418
 * and S461 meter commands.
 *
 * Access: one code at a time in dev.accessCode; a request while a code is held is refused, save and
 * release need the held code, unlock drops it. Upgrade: the announced file is filled at the sent
 * offsets and the progress is the share received. Meter: a record log per device, one record per
 * interval of device time (time and counter), read continually from a start line; which record
 * layout it serves follows the meter type in Meter, the meter plugged into the emulated device.
 */
package com.cs.stub;

import static com.cs.cscomm310.command.Commands.*;
import static com.cs.cscomm.CommConst.intToByteArray;
import static com.cs.stub.StandInDevice.le;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class AccessMeterHandlers {

	static final int ERR_ACCESS_HELD = 27;
	static final int ERR_WRONG_CODE = 30;
	static final int ERR_NO_UPGRADE = 40;
	static final int ERR_LOG_EMPTY = 41;
	static final int ERR_UNKNOWN_REGISTER = 42;

	/**
	 * Meter types: S418 gas meter (24-byte records), S461 flow meter (20), S461 energy meter (28,
	 * 44 with added consumption). The type is not set by a command; tests pick it in Meter.
	 */
	public static final int METER_S418 = 0;
	public static final int METER_S461_FLOW = 1;
	public static final int METER_S461_ENERGY = 2;

	/** The meter behind one emulated device and its record log. */
	public static class Meter {
		public int meterType = METER_S418;
		public boolean addConsumption;
		public byte flowUnit = 3;
		public byte consumptionUnit = 5;
		public byte temperatureUnit = 1;
		public byte pressureUnit = 2;
		public byte velocityUnit = 4;
		public byte energyUnit = 6;
		public byte energyFlowUnit = 7;
		public byte energyVelocityUnit = 8;
		public float gasDensity = 0.7175f;
		final int interval = 60;
		final List<double[]> records = new ArrayList<>();
		long nextTime;
		int counter;
		int startLine;
		int compensation;
		boolean running = true;

		/** Appends the records due up to the device time: time, counter, value, running total. */
		void sync(EmulatedDevice dev) {
			if (nextTime == 0) {
				nextTime = dev.now() / 1000 - 20L * interval;
			}
			while (running && nextTime <= dev.now() / 1000) {
				double value = 10 + (counter % 7) * 0.5;
				double total = (records.isEmpty() ? 0 : records.get(records.size() - 1)[3]) + value;
				records.add(new double[] { nextTime, counter++, value, total });
				nextTime += interval;
			}
		}

		int recordSize() {
			return meterType == METER_S418 ? 24 : meterType == METER_S461_FLOW ? 20 : addConsumption ? 44 : 28;
		}

		/** One record of the log in the layout of the meter type. */
		byte[] record(int line) {
			ByteBuffer out = le(recordSize());
			double[] r = records.get(line);
			out.putInt((int) r[0] + compensation);
			if (meterType == METER_S418) {
				out.putInt(0).putDouble(r[2]).putDouble(r[3]);
			} else if (meterType == METER_S461_FLOW) {
				out.putDouble(r[2]).putDouble(r[3]);
			} else {
				out.putDouble(r[2]).putDouble(r[3]).putDouble(r[3] / 10);
				if (addConsumption) {
					out.putDouble(r[2] * 2).putDouble(r[3] * 2 / 10);
				}
			}
			return out.array();
		}

		double[] last() throws StandInDevice.DeviceError {
			if (records.isEmpty()) {
				throw new StandInDevice.DeviceError(ERR_LOG_EMPTY);
			}
			return records.get(records.size() - 1);
		}
	}

	/** The firmware upgrade being received. */
	static class Upgrade {
		byte[] file;
		int received;
		int systemType;
	}

	/** The meter of dev, its log brought up to the device time. */
	public static Meter meter(EmulatedDevice dev) {
		Meter m = dev.state(Meter.class, Meter::new);
		m.sync(dev);
		return m;
	}

	static byte[] byte1(int value) {
		return new byte[] { (byte) value };
	}

	static byte[] float4(double value) {
		return le(4).putFloat((float) value).array();
	}

	/** Refuses a command that does not carry the held access code. */
	static void checkCode(EmulatedDevice dev, short code) throws StandInDevice.DeviceError {
		if (dev.accessCode == 0 || code != dev.accessCode) {
			throw new StandInDevice.DeviceError(ERR_WRONG_CODE);
		}
	}

	static void register() {
		registerAccess();
		registerUpgrade();
		registerMeter();
	}

	static void registerAccess() {
		StandInDevice.register(OP_LOGGER_REQUEST_ACCESS_CODE, (dev, in) -> {
			if (dev.accessCode != 0) {
				throw new StandInDevice.DeviceError(ERR_ACCESS_HELD);
			}
			short last = le(2).put(dev.get("access.last", 2)).getShort(0);
			short code;
			do {
				code = (short) (1 + Math.floorMod(System.nanoTime() ^ dev.serial, 0x7FFE));
			} while (code == last);
			dev.accessCode = code;
			dev.put("access.last", le(2).putShort(code).array());
			return le(4).putShort(code).array();
		});
		StandInDevice.register(OP_LOGGER_CHECK_ACCESS_CODE, (dev, in) -> {
			checkCode(dev, in.s());
			return intToByteArray(dev.accessCode);
		});
		StandInDevice.register(OP_LOGGER_SAVE_ACCESS_RIGHT, (dev, in) -> {
			short code = in.s();
			checkCode(dev, code);
			dev.put("access.saved", intToByteArray(code));
			return intToByteArray(code);
		});
		StandInDevice.register(OP_LOGGER_RELEASE_ACCESS_RIGHT, (dev, in) -> {
			checkCode(dev, in.s());
			dev.accessCode = 0;
			dev.put("access.saved", intToByteArray(0));
			return intToByteArray(0);
		});
		StandInDevice.register(OP_LOGGER_UNLOCK_DEVICE, (dev, in) -> {
			int held = dev.accessCode;
			dev.accessCode = 0;
			dev.put("access.saved", intToByteArray(0));
			return intToByteArray(held);
		});
		StandInDevice.register(OP_GET_DEVICE_INFO, (dev, in) -> dev.identity());
	}

	static void registerUpgrade() {
		StandInDevice.register(OP_START_TRANSFER_UPGRADE_FILE, (dev, in) -> {
			Upgrade u = dev.state(Upgrade.class, Upgrade::new);
			u.file = new byte[Math.max(0, in.i())];
			u.received = 0;
			return intToByteArray(u.file.length);
		});
		StandInDevice.register(OP_TRANSFER_UPGRADE_FILE, (dev, in) -> {
			Upgrade u = dev.state(Upgrade.class, Upgrade::new);
			int offset = in.i();
			int length = in.i();
			if (u.file == null || offset < 0 || length > in.remaining() || offset + length > u.file.length) {
				throw new StandInDevice.DeviceError(ERR_NO_UPGRADE);
			}
			System.arraycopy(in.bytes(length), 0, u.file, offset, length);
			u.received = Math.max(u.received, offset + length);
			return intToByteArray(u.received);
		});
		StandInDevice.register(OP_TRANSFER_UPGRADE_FINISHED, (dev, in) -> {
			Upgrade u = dev.state(Upgrade.class, Upgrade::new);
			int systemType = in.i();
			if (u.file == null || u.received < u.file.length) {
				throw new StandInDevice.DeviceError(ERR_NO_UPGRADE);
			}
			u.systemType = systemType;
			dev.put("upgrade.file", u.file);
			return intToByteArray(u.file.length);
		});
		StandInDevice.register(OP_READ_UPGRADE_PROGRESS, (dev, in) -> {
			Upgrade u = dev.state(Upgrade.class, Upgrade::new);
			if (u.file == null) {
				throw new StandInDevice.DeviceError(ERR_NO_UPGRADE);
			}
			return intToByteArray(u.file.length == 0 ? 100 : (int) (u.received * 100L / u.file.length));
		});
		StandInDevice.register(OP_GET_COLOR_DISPLAY_SYSTEM_TYPE, (dev, in) ->
				le(5).put((byte) dev.state(Upgrade.class, Upgrade::new).systemType).array());
	}

	static void registerMeter() {
		StandInDevice.register(OP_GET_S418_LOG_RECORD_NUM, (dev, in) -> intToByteArray(meter(dev).records.size()));
		StandInDevice.register(OP_GET_S418_LOG_RECORD_START_END_TIME, (dev, in) -> {
			Meter m = meter(dev);
			int last = (int) m.last()[0];
			return le(8).putInt((int) m.records.get(0)[0] + m.compensation).putInt(last + m.compensation).array();
		});
		StandInDevice.register(OP_SET_S418_LOG_RECORD_START_LINE, (dev, in) -> {
			Meter m = meter(dev);
			int line = in.i();
			if (line < 0 || line > m.records.size()) {
				throw new StandInDevice.DeviceError(ERR_LOG_EMPTY);
			}
			m.startLine = line;
			return intToByteArray(line);
		});
		StandInDevice.register(OP_SET_S418_LOG_TIME_STAMP_COMPESATION, (dev, in) -> {
			Meter m = meter(dev);
			m.compensation = in.i();
			return float4(m.compensation);
		});
		// the next count records from the start line, which moves on past them; fewer when fewer are left
		StandInDevice.register(OP_GET_S418_LOG_CONTINUALLY, (dev, in) -> {
			Meter m = meter(dev);
			int count = Math.min(in.i(), m.records.size() - m.startLine);
			ByteBuffer out = le(count * m.recordSize());
			for (int k = 0; k < count; k++) {
				out.put(m.record(m.startLine + k));
			}
			m.startLine = Math.min(m.records.size(), m.startLine + count);
			return out.array();
		});
		// first line at or after startTime, last line at or before stopTime
		StandInDevice.register(OP_GET_S418_TIME_POSITION, (dev, in) -> {
			Meter m = meter(dev);
			int start = in.i() - m.compensation;
			int stop = in.i() - m.compensation;
			int begin = 0;
			while (begin < m.records.size() && m.records.get(begin)[0] < start) {
				begin++;
			}
			int end = m.records.size() - 1;
			while (end >= 0 && m.records.get(end)[0] > stop) {
				end--;
			}
			return le(8).putInt(begin).putInt(end).array();
		});
		StandInDevice.register(OP_GET_S418_FLOW_UNIT, (dev, in) -> intToByteArray(meter(dev).flowUnit));
		StandInDevice.register(OP_GET_S418_CONSUMPTION_UNIT, (dev, in) -> intToByteArray(meter(dev).consumptionUnit));
		StandInDevice.register(OP_GET_S418_TEMPERATURE_UNIT, (dev, in) -> intToByteArray(meter(dev).temperatureUnit));
		StandInDevice.register(OP_GET_S418_PRESSURE_UNIT, (dev, in) -> intToByteArray(meter(dev).pressureUnit));
		StandInDevice.register(OP_GET_S418_GAS_DENSITY, (dev, in) -> float4(meter(dev).gasDensity));
		StandInDevice.register(OP_GET_S461_LOGGER_STATUS, (dev, in) -> byte1(meter(dev).running ? 1 : 0));
		// control 1 clears the log and logs anew from now, 0 stops logging; answers the status
		StandInDevice.register(OP_STOP_S461_LOGGER, (dev, in) -> {
			Meter m = meter(dev);
			byte control = in.b();
			if (control == 1) {
				m.records.clear();
				m.startLine = 0;
				m.nextTime = dev.now() / 1000 + m.interval;
			}
			m.running = control == 1;
			return byte1(m.running ? 1 : 0);
		});
		StandInDevice.register(OP_GET_S461_FLOW_UNIT, (dev, in) -> byte1(meter(dev).flowUnit));
		StandInDevice.register(OP_GET_S461_VELOCITY_UNIT, (dev, in) -> byte1(meter(dev).velocityUnit));
		StandInDevice.register(OP_GET_S461_CONSUMPTION_UNIT, (dev, in) -> byte1(meter(dev).consumptionUnit));
		StandInDevice.register(OP_GET_S461_ENERGY_UNIT, (dev, in) -> byte1(meter(dev).energyUnit));
		StandInDevice.register(OP_GET_S461_ENERGY_FLOW_UNIT, (dev, in) -> byte1(meter(dev).energyFlowUnit));
		StandInDevice.register(OP_GET_S461_ENERGY_VELOCITY_UNIT, (dev, in) -> byte1(meter(dev).energyVelocityUnit));
		StandInDevice.register(OP_GET_S461_ENERGY_METER_ADD_CONSUMPTION_STATUS, (dev, in) -> byte1(meter(dev).addConsumption ? 1 : 0));
		StandInDevice.register(OP_GET_S461_TEMP_UNIT, (dev, in) -> byte1(meter(dev).temperatureUnit));
		StandInDevice.register(OP_GET_METER_TYPE, (dev, in) -> intToByteArray(meter(dev).meterType));
		// raw register read (testS461): 2-byte register number high byte first, then 0;
		// 0x040C the meter type option (1 byte), 0x0007 the last energy total, 0x011C the last value
		StandInDevice.register((byte) 0x0F, (dev, in) -> {
			Meter m = meter(dev);
			int register = (in.b() & 0xFF) << 8 | in.b() & 0xFF;
			if (register == 0x040C) {
				return byte1(m.meterType);
			} else if (register == 0x0007) {
				return float4(m.last()[3]);
			} else if (register == 0x011C) {
				return float4(m.last()[2]);
			}
			throw new StandInDevice.DeviceError(ERR_UNKNOWN_REGISTER);
		});
	}
}
