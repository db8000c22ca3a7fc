/*
 * STAND-IN DEVICE, not a real device: answers the channel information, measurement value, channel count, device control, config file, IMG, 605 report, alarm and calibration file commands.
 */
package com.cs.stub;

import static com.cs.cscomm310.command.Commands.*;
import static com.cs.cscomm.CommConst.intToByteArray;
import static com.cs.stub.StandInDevice.le;

import com.cs.cscomm.CommConst;
import com.cs.stub.StandInDevice.DeviceError;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class ChannelFileHandlers {

	/** Error codes of this group: a value out of range, a file or slice that does not exist. */
	static final int BAD_VALUE = 3;
	static final int NO_SUCH_FILE = 4;

	/** One file the device holds: its index, time (seconds), name and content. */
	static class DeviceFile {
		final int index;
		final long time;
		final String name;
		final byte[] content;

		DeviceFile(int index, long time, String name, byte[] content) {
			this.index = index;
			this.time = time;
			this.name = name;
			this.content = content;
		}
	}

	/** The channel and file state of one device; the settings actSaveConfigure keeps and actRestart brings back. */
	static class State {
		final int maxChannels;
		final int appId;
		final int startPicId;
		final int sensorVersion;
		final short[] optionBoards;
		int channelCount;
		int displayPages = 1;
		byte control;
		int[] saved;
		byte[] config = new byte[0];
		final byte[] alarmFile;
		final byte[] calibrationFile;
		final List<DeviceFile> images = new ArrayList<>();
		final List<DeviceFile> reports = new ArrayList<>();

		State(EmulatedDevice dev) {
			int serial = dev.serial;
			maxChannels = dev.identification == 0x0331 ? 4 : 8;
			channelCount = maxChannels;
			appId = (dev.identification >> 4) & 0xFF;
			startPicId = 1 + serial % 7;
			sensorVersion = 10 + serial % 90;
			optionBoards = new short[] { 0, (short) (0x1100 + serial % 0x100), (short) (0x2200 + serial % 0x100) };
			saved = settings();
			alarmFile = content(serial, 1, 300 + serial % 97);
			calibrationFile = content(serial, 2, 180 + serial % 53);
			long base = 1_767_225_600L + serial % 3600;
			for (int k = 0; k < 3; k++) {
				images.add(new DeviceFile(k, base + k * 3600L, "IMG_" + (serial % 1000) + "_" + k + ".BMP", content(serial, 10 + k, 400 + 150 * k)));
			}
			for (int k = 0; k < 2; k++) {
				reports.add(new DeviceFile(k, base + k * 86400L, String.format("R%07d.605", (serial + k) % 10_000_000), content(serial, 20 + k, 260 + 40 * k)));
			}
		}

		int[] settings() {
			return new int[] { channelCount, displayPages, control };
		}

		void restore(int[] s) {
			channelCount = s[0];
			displayPages = s[1];
			control = (byte) s[2];
		}
	}

	static State st(EmulatedDevice dev) {
		return dev.state(State.class, () -> new State(dev));
	}

	/** Deterministic file content made from the device serial and a file number. */
	static byte[] content(int serial, int file, int size) {
		byte[] out = new byte[size];
		int x = serial * 31 + file;
		for (int k = 0; k < size; k++) {
			x = x * 1103515245 + 12345;
			out[k] = (byte) (x >>> 16);
		}
		return out;
	}

	/** size bytes at offset of data, refused when the slice leaves data. */
	static byte[] slice(byte[] data, int offset, int size) throws DeviceError {
		if (offset < 0 || size < 0 || offset + size > data.length) {
			throw new DeviceError(NO_SUCH_FILE);
		}
		return Arrays.copyOfRange(data, offset, offset + size);
	}

	static int range(int value, int min, int max) throws DeviceError {
		if (value < min || value > max) {
			throw new DeviceError(BAD_VALUE);
		}
		return value;
	}

	/** The records of files start .. start + count - 1, each recordSize bytes with a nameSize name. */
	static byte[] infos(List<DeviceFile> files, int start, int count, int recordSize, int nameSize) throws DeviceError {
		range(start, 0, files.size());
		range(count, 0, files.size() - start);
		ByteBuffer out = le(recordSize * count);
		for (DeviceFile f : files.subList(start, start + count)) {
			out.putInt(f.index).putInt(f.content.length).putLong(f.time).put(CommConst.stringToByteArray(f.name, nameSize));
		}
		return out.array();
	}

	static DeviceFile find(List<DeviceFile> files, String name) throws DeviceError {
		for (DeviceFile f : files) {
			if (f.name.equals(name)) {
				return f;
			}
		}
		throw new DeviceError(NO_SUCH_FILE);
	}

	/**
	 * One online value: the unit index and resolution of the channel's stored setting (bytes 13
	 * and 12), a value that follows the channel number and the device time, an int when the
	 * setting's output value type (byte 14) is 1 and else a float; channels past the count are
	 * invalid.
	 */
	static byte[] value(EmulatedDevice dev, int channel) {
		boolean active = channel >= 1 && channel <= st(dev).channelCount;
		float v = active ? 20 + channel + (dev.now() / 1000 % 600) / 100f : 0;
		byte[] setting = DisplayAlarmHandlers.channelSetting(dev, channel);
		ByteBuffer out = le(7).put(setting[13]).put(setting[12]);
		(setting[14] == 1 ? out.putInt((int) v) : out.putFloat(v)).put((byte) (active ? 0 : 1));
		return out.array();
	}

	static void register() {
		StandInDevice.register(OP_GET_MAX_CHANNEL_COUNT, (dev, in) -> intToByteArray(st(dev).maxChannels));
		StandInDevice.register(OP_GET_CHANNEL_COUNT, (dev, in) -> intToByteArray(st(dev).channelCount));
		StandInDevice.register(OP_SET_CHANNEL_COUNT, (dev, in) -> {
			State s = st(dev);
			s.channelCount = range(in.i(), 1, s.maxChannels);
			return intToByteArray(0);
		});
		// every active channel is captured in real time
		StandInDevice.register(OP_GET_LOCATION_CHANNEL_COUNT, (dev, in) -> intToByteArray(st(dev).channelCount));
		StandInDevice.register(OP_GET_ONLINE_MEASUREMENT_VALUE, (dev, in) -> {
			int start = in.i();
			int count = range(in.i(), 0, 254);
			ByteBuffer out = le(7 * count);
			for (int c = start; c < start + count; c++) {
				out.put(value(dev, c));
			}
			return out.array();
		});
		StandInDevice.register(OP_GET_DEVICE_APP_ID, (dev, in) -> intToByteArray(st(dev).appId));
		StandInDevice.register(OP_GET_START_PICID, (dev, in) -> intToByteArray(st(dev).startPicId));
		StandInDevice.register(OP_GET_SERSOR_VERSION, (dev, in) -> intToByteArray(st(dev).sensorVersion));
		StandInDevice.register(OP_SET_DEVICE_CONTROL, (dev, in) -> {
			st(dev).control = in.b();
			return intToByteArray(0);
		});
		StandInDevice.register(OP_GET_DEVICE_CONTROL, (dev, in) -> intToByteArray(st(dev).control & 0xFF));
		StandInDevice.register(OP_GET_OPTION_BOARD_ID, (dev, in) -> {
			short[] boards = st(dev).optionBoards;
			return le(4).putShort(boards[range(in.i(), 0, boards.length - 1)]).array();
		});
		StandInDevice.register(OP_SET_DISPLAY_PAGES_COUNT, (dev, in) -> {
			st(dev).displayPages = range(in.i(), 1, 16);
			return intToByteArray(0);
		});
		StandInDevice.register(OP_GET_DISPLAY_PAGES_COUNT, (dev, in) -> intToByteArray(st(dev).displayPages));
		StandInDevice.register(OP_ACT_SAVE_CONFIGURE, (dev, in) -> {
			State s = st(dev);
			s.saved = s.settings();
			return intToByteArray(0);
		});
		StandInDevice.register(OP_RESTART_DEVICE, (dev, in) -> {
			State s = st(dev);
			s.restore(s.saved);
			return intToByteArray(0);
		});
		// a write at offset 0 starts a new config file; later writes may not leave a gap
		StandInDevice.register(OP_SET_CONFIG_FILE, (dev, in) -> {
			State s = st(dev);
			int size = in.i();
			int offset = in.i();
			byte[] data = in.rest();
			if (size != data.length || offset < 0 || offset > s.config.length) {
				throw new DeviceError(BAD_VALUE);
			}
			byte[] file = offset == 0 ? new byte[0] : s.config;
			file = Arrays.copyOf(file, Math.max(file.length, offset + size));
			System.arraycopy(data, 0, file, offset, size);
			s.config = file;
			return intToByteArray(0);
		});
		StandInDevice.register(OP_GET_CONFIG_FILE, (dev, in) -> {
			int size = in.i();
			return slice(st(dev).config, in.i(), size);
		});
		StandInDevice.register(OP_GET_CONFIG_FILE_SIZE, (dev, in) -> intToByteArray(st(dev).config.length));
		StandInDevice.register(OP_GET_IMG_FILE_COUNT, (dev, in) -> intToByteArray(st(dev).images.size()));
		StandInDevice.register(OP_GET_IMG_FILE_INFO, (dev, in) -> infos(st(dev).images, in.i(), in.i(), 59, 43));
		StandInDevice.register(OP_READ_IMG_FILE, (dev, in) -> {
			int offset = in.i();
			int size = in.i();
			return slice(find(st(dev).images, CommConst.byteArrayToString(in.rest())).content, offset, size);
		});
		StandInDevice.register(OP_GET_605_REPORT_COUNT, (dev, in) -> intToByteArray(st(dev).reports.size()));
		StandInDevice.register(OP_GET_605_REPORT_FILE_INFO, (dev, in) -> infos(st(dev).reports, in.i(), in.i(), 28, 12));
		// the request is the file's list record: its name picks the file, its size the bytes sent
		StandInDevice.register(OP_GET_605_REPORT, (dev, in) -> {
			ByteBuffer info = ByteBuffer.wrap(in.bytes(28)).order(ByteOrder.LITTLE_ENDIAN);
			info.getInt();
			int size = info.getInt();
			info.getLong();
			byte[] name = new byte[12];
			info.get(name);
			return slice(find(st(dev).reports, CommConst.byteArrayToString(name)).content, 0, size);
		});
		StandInDevice.register(OP_GET_ALARM_FILE_SIZE, (dev, in) -> intToByteArray(st(dev).alarmFile.length));
		StandInDevice.register(OP_GET_ALARM_FILE, (dev, in) -> st(dev).alarmFile);
		StandInDevice.register(OP_GET_CALIBRATION_FILE_SIZE, (dev, in) -> intToByteArray(st(dev).calibrationFile.length));
		StandInDevice.register(OP_GET_CALIBRATION_FILE, (dev, in) -> st(dev).calibrationFile);
	}
}
