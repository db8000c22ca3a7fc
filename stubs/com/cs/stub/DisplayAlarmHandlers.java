/*
 * STAND-IN DEVICE, not a real device: answers the struct channel, display, location, curve, alarm (classic, S331, S307) and measure channel setting commands.
 * Setters answer 4 bytes whose first is the status 0. The S307 password and reset commands answer
 * 1 when done and 0 when refused (a wrong password). S331 alarm commands are refused with error 1
 * by devices that are not an S331.
 */
package com.cs.stub;

import static com.cs.cscomm310.command.Commands.*;
import static com.cs.stub.StandInDevice.fit;

import com.cs.cscomm.CommConst;
import com.cs.cscomm.structs.CSCOMM_DS310_CHANNEL_SETTING;
import com.cs.cscomm310.CommConstDS310;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;

class DisplayAlarmHandlers {

	static final int CHANNEL = 204;
	static final int PAGE = 5;
	static final int LOCATION = 68;
	static final int YAXIS = 51;
	static final int ALARM = 28;
	static final int S331_ALARM = 19;
	static final int S307_ALARM = 48;
	static final String S307_DEFAULT_PASSWORD = "0000";

	/** What this group's commands write and read back, per device. */
	static class State {
		final Map<Integer, byte[]> channels = new HashMap<>();
		final TreeMap<Integer, byte[]> pages = new TreeMap<>();
		final List<byte[]> locations = new ArrayList<>();
		final Map<Integer, byte[]> yAxes = new HashMap<>();
		int alarmDelay;
		final Map<Integer, byte[]> alarms = new HashMap<>();
		final List<byte[]> s331Alarms = new ArrayList<>();
		final Map<Integer, byte[]> s307Alarms = new HashMap<>();
		final Map<Integer, Integer> s307Special = new HashMap<>();
		String s307Password = S307_DEFAULT_PASSWORD;
	}

	static State state(EmulatedDevice dev) {
		return dev.state(State.class, State::new);
	}

	/** A list as Commands sends it: a 2-byte count, then that many records of size bytes. */
	static List<byte[]> records(StandInDevice.Args in, int size) throws StandInDevice.DeviceError {
		int n = in.s();
		if (n < 0 || in.remaining() != n * size) {
			throw new StandInDevice.DeviceError(3);
		}
		List<byte[]> out = new ArrayList<>();
		for (int k = 0; k < n; k++) {
			out.add(in.bytes(size));
		}
		return out;
	}

	/** count records of size bytes from first on, read by get, zeros where none is held. */
	static byte[] slice(int first, int count, int size, java.util.function.IntFunction<byte[]> get)
			throws StandInDevice.DeviceError {
		if (first < 0 || count < 0) {
			throw new StandInDevice.DeviceError(3);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int k = first; k < first + count; k++) {
			out.writeBytes(fit(get.apply(k), size));
		}
		return out.toByteArray();
	}

	/** A set of size-byte records kept under their first byte, unsigned, and the get by that index. */
	static void keyed(byte setOp, byte getOp, int size, Function<State, Map<Integer, byte[]>> records) {
		StandInDevice.register(setOp, (dev, in) -> {
			byte[] set = in.bytes(size);
			records.apply(state(dev)).put(set[0] & 0xFF, set);
			return CommConst.intToByteArray(0);
		});
		StandInDevice.register(getOp, (dev, in) -> fit(records.apply(state(dev)).get(in.i()), size));
	}

	static byte[] at(List<byte[]> list, int k) {
		return k < list.size() ? list.get(k) : null;
	}

	static void requireS331(EmulatedDevice dev) throws StandInDevice.DeviceError {
		if (dev.identification != CommConstDS310.S331_DEVICE_ID) {
			throw new StandInDevice.DeviceError(1);
		}
	}

	/**
	 * The stored setting of a channel; one never set has its factory setting: a bus sensor in
	 * °C (odd channels) or %rH (even ones) at resolution 2 up to the channel count, and
	 * measure type NA beyond it.
	 */
	static byte[] channelSetting(EmulatedDevice dev, int channel) {
		byte[] setting = state(dev).channels.get(channel);
		if (setting != null) {
			return setting;
		}
		CSCOMM_DS310_CHANNEL_SETTING factory = new CSCOMM_DS310_CHANNEL_SETTING();
		factory.LogicalChannelNo = (byte) channel;
		factory.MeasureType = CSCOMM_DS310_CHANNEL_SETTING.MEASURE_TYPE_NA;
		if (channel >= 1 && channel <= ChannelFileHandlers.st(dev).channelCount) {
			factory.SlaverType = CSCOMM_DS310_CHANNEL_SETTING.MEA_SLAVE_TYPE_BUS_SENSOR;
			factory.SlaverAddr = (byte) channel;
			factory.MeasureType = 1;
			factory.SensorID = channel;
			factory.ChannelID = channel;
			factory.Resolution = 2;
			factory.UnitIndex = (byte) (channel % 2 == 1 ? 1 : 4);
		}
		return factory.toByteArray();
	}

	static void register() {
		StandInDevice.register(OP_SET_MEASUREMENT_CHANNEL_SETTING, (dev, in) -> {
			int channel = in.i();
			if (channel < 0 || channel > 254 || in.remaining() != CHANNEL) {
				throw new StandInDevice.DeviceError(3);
			}
			state(dev).channels.put(channel, in.bytes(CHANNEL));
			return CommConst.intToByteArray(0);
		});
		StandInDevice.Handler channels = (dev, in) -> slice(in.i(), in.i(), CHANNEL, c -> channelSetting(dev, c));
		StandInDevice.register(OP_GET_MEASUREMENT_CHANNEL_SETTING, channels);
		StandInDevice.register(OP_GET_MEASUREMENT_CHANNEL_SETTING_TRANSF, channels);

		StandInDevice.register(OP_SET_DISPLAY_SETTING, (dev, in) -> {
			int start = in.i();
			int count = in.i();
			List<byte[]> sets = records(in, PAGE);
			if (start < 0 || sets.size() != count) {
				throw new StandInDevice.DeviceError(3);
			}
			for (int k = 0; k < count; k++) {
				state(dev).pages.put(start + k, sets.get(k));
			}
			return CommConst.intToByteArray(0);
		});
		StandInDevice.register(OP_GET_DISPLAY_SETTING, (dev, in) -> slice(in.i(), in.i(), PAGE, state(dev).pages::get));

		StandInDevice.register(OP_SET_LOCATION_CHANNELS, (dev, in) -> {
			List<byte[]> sets = records(in, LOCATION);
			state(dev).locations.clear();
			state(dev).locations.addAll(sets);
			return CommConst.intToByteArray(0);
		});
		StandInDevice.register(OP_GET_LOCATION_CHANNELS,
				(dev, in) -> slice(0, in.i(), LOCATION, k -> at(state(dev).locations, k)));
		StandInDevice.register(OP_CLEAR_LOCATION_CHANNELS, (dev, in) -> {
			state(dev).locations.clear();
			return CommConst.intToByteArray(0);
		});

		// A Y-axis setting is kept under its Index, its first byte.
		keyed(OP_SET_CURVE_GRAPHIC_Y_AXIS, OP_GET_CURVE_GRAPHIC_Y_AXIS, YAXIS, s -> s.yAxes);

		StandInDevice.register(OP_SET_ALARM_DELAY_TIME, (dev, in) -> {
			int delay = in.i();
			if (delay < 0) {
				throw new StandInDevice.DeviceError(3);
			}
			state(dev).alarmDelay = delay;
			return CommConst.intToByteArray(0);
		});
		StandInDevice.register(OP_GET_ALARM_DELAY_TIME, (dev, in) -> CommConst.intToByteArray(state(dev).alarmDelay));

		// An alarm setting is kept under its AlarmIndex, its first byte.
		keyed(OP_SET_ALARM_SETTING, OP_GET_ALARM_SETTING, ALARM, s -> s.alarms);

		// The S331 alarm list is replaced as a whole and read by position.
		StandInDevice.register(OP_SET_S331_ALARM_SETTINGS, (dev, in) -> {
			requireS331(dev);
			List<byte[]> sets = records(in, S331_ALARM);
			state(dev).s331Alarms.clear();
			state(dev).s331Alarms.addAll(sets);
			return CommConst.intToByteArray(0);
		});
		StandInDevice.register(OP_GET_S331_ALARM_SETTINGS, (dev, in) -> {
			requireS331(dev);
			return slice(in.i(), in.i(), S331_ALARM, k -> at(state(dev).s331Alarms, k));
		});
		StandInDevice.register(OP_CLEAR_S331_ALARM_SETTINGS, (dev, in) -> {
			requireS331(dev);
			state(dev).s331Alarms.clear();
			return CommConst.intToByteArray(0);
		});
		StandInDevice.register(OP_GET_S331_ALARM_COUNT, (dev, in) -> {
			requireS331(dev);
			return CommConst.intToByteArray(state(dev).s331Alarms.size());
		});

		keyed(OP_SET_S307_ALARM_SETTING, OP_GET_S307_ALARM_SETTING, S307_ALARM, s -> s.s307Alarms);
		StandInDevice.register(OP_SET_S307_SPECIAL_SETTING, (dev, in) -> {
			state(dev).s307Special.put(in.i(), in.i());
			return CommConst.intToByteArray(0);
		});
		StandInDevice.register(OP_GET_S307_SPECIAL_SETTING,
				(dev, in) -> CommConst.intToByteArray(state(dev).s307Special.getOrDefault(in.i(), 0)));
		StandInDevice.register(OP_CHECK_S307_PASSWORD,
				(dev, in) -> CommConst.intToByteArray(in.str().equals(state(dev).s307Password) ? 1 : 0));
		StandInDevice.register(OP_UPDATE_S307_PASSWORD, (dev, in) -> {
			String old = in.str();
			String next = in.str();
			if (!old.equals(state(dev).s307Password)) {
				return CommConst.intToByteArray(0);
			}
			state(dev).s307Password = next;
			return CommConst.intToByteArray(1);
		});
		// Back to factory state: no alarms, no special settings, the default password.
		StandInDevice.register(OP_RESET_S307, (dev, in) -> {
			state(dev).s307Alarms.clear();
			state(dev).s307Special.clear();
			state(dev).s307Password = S307_DEFAULT_PASSWORD;
			return CommConst.intToByteArray(1);
		});
	}
}
