/*
 * STAND-IN DEVICE, not a real device: answers the logger status, settings, start/stop, running
 * info, file list, file reading and delete commands. The logger holds its setting; started, it
 * samples its channels from its start time at the set rate into a logger file, which stopping
 * closes. A logger file is served in the CSD layout of com.cs.database: protocol header, channel
 * headers with min and max, then one record a sample (4-byte id, one double a channel).
 */
package com.cs.stub;

import static com.cs.cscomm310.command.Commands.*;
import static com.cs.stub.StandInDevice.le;

import com.cs.cscomm.CommConst;
import com.cs.cscomm.structs.CSCOMM_LOGGER_SETTING_DS310;
import com.cs.cscomm310.CommConstDS310;
import com.cs.database.CSMDF;
import com.cs.database.NChannelHeader;
import com.cs.database.NProtocolHeader;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

class LoggerHandlers {

	/** One logger file: a run of the logger, open while it runs. */
	static class LogFile {
		String name;
		byte[] description;
		long first;
		int rate;
		int channels;
		int stoppedSamples = -1;

		/** The sample period in milliseconds of device time. */
		long period() {
			return rate * 1000L;
		}

		int samples(long now) {
			return stoppedSamples >= 0 ? stoppedSamples : (int) ((now - first) / period()) + 1;
		}

		/** The value of channel k (0-based) at sample i. */
		static double value(int k, int i) {
			return 20 + k + (i % 10) * 0.5;
		}

		int headerLength() {
			return (int) CSMDF.POSITION_1ST_CHANNEL_HEADER + channels * 918;
		}

		/** The file in the CSD layout, made with the CSD classes. */
		byte[] content(int n) throws IOException {
			File f = File.createTempFile("logger", ".csd");
			try {
				NProtocolHeader h = new NProtocolHeader();
				// the header holds this machine's times of the samples, as the library writes them
				Calendar start = Calendar.getInstance();
				CommConstDS310.RTCLongToTime(start, first);
				h.Pref = start.getTimeInMillis() + channels;
				h.StartTime = start.getTimeInMillis();
				h.StopTime = h.StartTime + Math.max(0, n - 1) * period();
				h.SampleRate = rate;
				h.NumOfChannels = channels;
				h.NumOfSamples = n;
				h.NumOfDevices = 1;
				h.Status = stoppedSamples >= 0 ? 0 : CommConstDS310.LOG_STATUS_RUN;
				h.FileName = name;
				h.setDescription(CommConst.byteArrayToString(description));
				CSMDF db = new CSMDF();
				db.updateProtocolHeader(h, f);
				ArrayList<NChannelHeader> headers = new ArrayList<>();
				for (int k = 0; k < channels; k++) {
					NChannelHeader c = new NChannelHeader();
					c.ChannelNumber = k;
					c.Pref = h.Pref;
					c.Min = value(k, 0);
					c.Max = value(k, Math.min(n - 1, 9));
					headers.add(c);
				}
				db.updateChannelHeaders(headers, f);
				ByteBuffer records = ByteBuffer.allocate(n * (4 + 8 * channels));
				for (int i = 0; i < n; i++) {
					records.putInt(i);
					for (int k = 0; k < channels; k++) {
						records.putDouble(value(k, i));
					}
				}
				byte[] head = Files.readAllBytes(f.toPath());
				byte[] all = Arrays.copyOf(head, head.length + records.capacity());
				System.arraycopy(records.array(), 0, all, head.length, records.capacity());
				return all;
			} finally {
				f.delete();
			}
		}

		/** The 161-byte file information of the file list. */
		byte[] info(long now) {
			return le(161).put(CommConst.stringToByteArray(name, 12)).put(description).putLong(first).putInt(rate)
					.put((byte) channels).putInt(samples(now)).putInt(stoppedSamples >= 0 ? 0 : CommConstDS310.LOG_STATUS_RUN)
					.array();
		}
	}

	static class State {
		final CSCOMM_LOGGER_SETTING_DS310 setting = new CSCOMM_LOGGER_SETTING_DS310();
		boolean running;
		long startTime;
		int files;
		final List<LogFile> logFiles = new ArrayList<>();
		LogFile open;
		byte[] openContent;
		int readPos;

		State() {
			setting.numberOfChannel = 2;
			setting.sampleRate = 1;
			setting.channelArray[0] = 1;
			setting.channelArray[1] = 2;
		}

		/** The samples of the running file, 0 when stopped. */
		int samples(long now) {
			return running ? logFiles.get(logFiles.size() - 1).samples(now) : 0;
		}

		String fileName() {
			return String.format("LOG%05d.CSD", files);
		}
	}

	static State st(EmulatedDevice dev) {
		return dev.state(State.class, State::new);
	}

	static LogFile find(State s, String name) throws StandInDevice.DeviceError {
		for (LogFile f : s.logFiles) {
			if (f.name.equals(name.trim())) {
				return f;
			}
		}
		throw new StandInDevice.DeviceError(5);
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
				LogFile f = new LogFile();
				f.name = s.fileName();
				f.description = s.setting.description.clone();
				f.first = s.startTime;
				f.rate = Math.max(1, s.setting.sampleRate);
				f.channels = Math.max(1, s.setting.numberOfChannel);
				s.logFiles.add(f);
			}
			return ok();
		});
		StandInDevice.register(OP_LOGGER_STOP_LOGGER, (dev, in) -> {
			State s = st(dev);
			if (s.running) {
				LogFile f = s.logFiles.get(s.logFiles.size() - 1);
				f.stoppedSamples = f.samples(dev.now());
				s.running = false;
			}
			return ok();
		});
		StandInDevice.register(OP_LOGGER_GET_FILE_NUMBER, (dev, in) -> le(4).putInt(st(dev).logFiles.size()).array());
		StandInDevice.register(OP_LOGGER_GET_FILE_LIST, (dev, in) -> {
			int length = in.s() & 0xFFFF;
			List<LogFile> files = st(dev).logFiles;
			int count = Math.min(files.size(), (length - 1) / 161);
			ByteBuffer out = le(length).put((byte) count);
			for (int i = 0; i < count; i++) {
				out.put(files.get(i).info(dev.now()));
			}
			return out.array();
		});
		StandInDevice.register(OP_LOGGER_OPEN_FILE, (dev, in) -> {
			State s = st(dev);
			s.open = find(s, CommConst.byteArrayToString(in.bytes(12)));
			try {
				s.openContent = s.open.content(s.open.samples(dev.now()));
			} catch (IOException e) {
				throw new java.io.UncheckedIOException(e);
			}
			s.readPos = 0;
			return ok();
		});
		StandInDevice.register(OP_LOGGER_SET_READING_TIME, (dev, in) -> {
			State s = st(dev);
			if (s.open == null) {
				throw new StandInDevice.DeviceError(6);
			}
			// 0 reads from the start of the file, a time from the first sample at or after it
			long time = ByteBuffer.wrap(in.bytes(8)).order(ByteOrder.LITTLE_ENDIAN).getLong();
			long index = time == 0 ? 0 : Math.max(0, (time - s.open.first + s.open.period() - 1) / s.open.period());
			s.readPos = time == 0 ? 0 : s.open.headerLength() + (int) index * (4 + 8 * s.open.channels);
			return ok();
		});
		StandInDevice.register(OP_LOGGER_READ_FILE, (dev, in) -> {
			State s = st(dev);
			if (s.open == null) {
				throw new StandInDevice.DeviceError(6);
			}
			int length = in.i();
			// the bytes asked for, zeros past the end of the file
			int from = Math.min(s.readPos, s.openContent.length);
			byte[] out = Arrays.copyOfRange(s.openContent, from, from + length);
			s.readPos += length;
			return out;
		});
		StandInDevice.register(OP_LOGGER_READING_FINISHED, (dev, in) -> {
			st(dev).open = null;
			return ok();
		});
		StandInDevice.register(OP_LOGGER_DELETE_FILE, (dev, in) -> {
			State s = st(dev);
			LogFile f = find(s, CommConst.byteArrayToString(in.bytes(in.remaining() - 2)));
			if (s.running && f == s.logFiles.get(s.logFiles.size() - 1)) {
				throw new StandInDevice.DeviceError(4);
			}
			s.logFiles.remove(f);
			return ok();
		});
		StandInDevice.register(OP_LOGGER_SYNCHRONIZE_RUNNING_FILE, (dev, in) -> ok());
		// min then max of each channel of the running file, big endian
		StandInDevice.register(OP_LOGGER_GET_RUNNING_CHANNEL_MIN_MAX, (dev, in) -> {
			State s = st(dev);
			LogFile f = s.logFiles.get(s.logFiles.size() - 1);
			int n = f.samples(dev.now());
			ByteBuffer out = ByteBuffer.allocate(f.channels * 16);
			for (int k = 0; k < f.channels; k++) {
				out.putDouble(LogFile.value(k, 0)).putDouble(LogFile.value(k, Math.min(n - 1, 9)));
			}
			return out.array();
		});
		StandInDevice.register(OP_LOGGER_GET_RUNNING_INFO, (dev, in) -> {
			State s = st(dev);
			return le(40).put(CommConst.stringToByteArray(s.fileName(), 12)).putLong(s.startTime).putInt(s.setting.sampleRate)
					.putInt(s.samples(dev.now())).array();
		});
	}
}
