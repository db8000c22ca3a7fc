/*
 * STAND-IN DEVICE, not a real device: answers the logger status, settings, start/stop and running
 * info commands. The logger holds its setting; started, it samples from its start time at the set
 * rate, and its status and running info follow from that.
 */
package com.cs.stub;

import static com.cs.cscomm310.command.Commands.*;

import com.cs.cscomm.structs.CSCOMM_LOGGER_SETTING_DS310;
import com.cs.cscomm310.CommConstDS310;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

class LoggerHandlers {

	static class State {
		final CSCOMM_LOGGER_SETTING_DS310 setting = new CSCOMM_LOGGER_SETTING_DS310();
		boolean running;
		long startTime;
		int files;

		State() {
			setting.numberOfChannel = 2;
			setting.sampleRate = 1;
			setting.channelArray[0] = 1;
			setting.channelArray[1] = 2;
		}

		int samples(long now) {
			return running ? (int) ((now - startTime) / Math.max(1, setting.sampleRate)) + 1 : 0;
		}

		String fileName() {
			return String.format("LOG%05d.CSD", files);
		}
	}

	static State st(EmulatedDevice dev) {
		return dev.state(State.class, State::new);
	}

	static ByteBuffer le(int size) {
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
	}

	static byte[] ok() {
		return new byte[4];
	}

	/** Copies the parts of the sent setting that the control selector names into the held one. */
	static void apply(CSCOMM_LOGGER_SETTING_DS310 held, int control, CSCOMM_LOGGER_SETTING_DS310 sent) {
		if ((control & CommConstDS310.LOG_CONTROL_LOG_SETTINGS_NUM_CH) != 0) {
			held.numberOfChannel = sent.numberOfChannel;
		}
		if ((control & CommConstDS310.LOG_CONTROL_LOG_SETTINGS_RATE) != 0) {
			held.sampleRate = sent.sampleRate;
		}
		if ((control & CommConstDS310.LOG_CONTROL_LOG_SETTINGS_MODE) != 0) {
			held.mode = sent.mode;
		}
		if ((control & CommConstDS310.LOG_CONTROL_LOG_SETTINGS_ALARM_TIME) != 0) {
			held.alarmStartTime = sent.alarmStartTime;
			held.alarmStopTime = sent.alarmStopTime;
		}
		if ((control & CommConstDS310.LOG_CONTROL_LOG_SETTINGS_CH_ARRAY) != 0) {
			held.channelArray = sent.channelArray.clone();
		}
		if ((control & CommConstDS310.LOG_CONTROL_LOG_SETTINGS_DESP) != 0) {
			held.description = sent.description.clone();
		}
	}

	static CSCOMM_LOGGER_SETTING_DS310 sent(StandInDevice.Args in) {
		CSCOMM_LOGGER_SETTING_DS310 s = new CSCOMM_LOGGER_SETTING_DS310();
		s.parseByteArray(in.bytes(s.toByteArray().length));
		return s;
	}

	static void register() {
		StandInDevice.register(OP_LOGGER_GET_STATUS, (dev, in) -> {
			State s = st(dev);
			// logger state, system status (AC power bits), disk status (bit 0: SD card in)
			return le(10).putInt(s.running ? CommConstDS310.LOG_STATUS_RUN : 0).putInt(0x4400).putShort((short) 1).array();
		});
		StandInDevice.register(OP_LOGGER_SET_LOGGER_SETTING, (dev, in) -> {
			int control = in.i();
			State s = st(dev);
			if (s.running) {
				throw new StandInDevice.DeviceError(4);
			}
			apply(s.setting, control, sent(in));
			return ok();
		});
		StandInDevice.register(OP_LOGGER_SET_LOGGER_ARRAY, (dev, in) -> {
			int max = in.i();
			CSCOMM_LOGGER_SETTING_DS310 sent = sent(in);
			st(dev).setting.channelArray = Arrays.copyOf(Arrays.copyOf(sent.channelArray, Math.min(max, 254)), 254);
			return ok();
		});
		// the older layout: the same fields with a 100-channel array, 307 bytes
		StandInDevice.register(OP_LOGGER_GET_LOGGER_SETTING, (dev, in) -> Arrays.copyOf(Arrays.copyOf(st(dev).setting.toByteArray(), 250), 307));
		StandInDevice.register(OP_LOGGER_GET_LOGGER_SETTING_NEW, (dev, in) -> st(dev).setting.toByteArray());
		StandInDevice.register(OP_LOGGER_START_TIME_AUTO, (dev, in) -> {
			st(dev).setting.alarmStartTime = dev.now();
			return ok();
		});
		StandInDevice.register(OP_LOGGER_START_LOGGER, (dev, in) -> {
			State s = st(dev);
			if (!s.running) {
				s.running = true;
				s.startTime = dev.now();
				s.files++;
			}
			return ok();
		});
		StandInDevice.register(OP_LOGGER_STOP_LOGGER, (dev, in) -> {
			st(dev).running = false;
			return ok();
		});
		StandInDevice.register(OP_LOGGER_GET_RUNNING_INFO, (dev, in) -> {
			State s = st(dev);
			return le(40).put(Arrays.copyOf(s.fileName().getBytes(), 12)).putLong(s.startTime).putInt(s.setting.sampleRate)
					.putInt(s.samples(dev.now())).array();
		});
	}
}
