/*
 * Builds the command bytes that CSCOMMExtend sends to a device. Each command is one opcode byte
 * followed by its parameters in call order, little endian as in CommConst: int as 4 bytes, short
 * as 2, byte as 1, float as the 4 bytes of its IEEE bits, byte[] and struct bytes copied as they
 * are, and a String or a List as a 2-byte count followed by its characters or elements. Opcodes
 * skip 0x41 ('A'), the raw discovery request, and 0x0F, which testS461_2 sends inline; the
 * stand-in device in stubs/ decodes commands with the same OP_ table.
 */
package com.cs.cscomm310.command;

import com.cs.cscomm.CommConst;
import com.cs.cscomm.structs.CSCOMM_605REPORT_FILE_INFO;
import com.cs.cscomm.structs.CSCOMM_ALARM_SETTINGS;
import com.cs.cscomm.structs.CSCOMM_CURVE_GRAPHIC_YAXIS;
import com.cs.cscomm.structs.CSCOMM_DS310_CHANNEL_SETTING;
import com.cs.cscomm.structs.CSCOMM_DS310_DISPLAY_SETTING;
import com.cs.cscomm.structs.CSCOMM_ETHERNET_SETTING_DS310;
import com.cs.cscomm.structs.CSCOMM_EXT_ANA_ADDITIONAL_TYPE;
import com.cs.cscomm.structs.CSCOMM_LOCATION_CHANNEL;
import com.cs.cscomm.structs.CSCOMM_LOGGER_SETTING_DS310;
import com.cs.cscomm.structs.CSCOMM_MB_DRIVER_SETTING;
import com.cs.cscomm.structs.CSCOMM_S307_ALARM_SETTINGS;
import com.cs.cscomm.structs.CSCOMM_S331_ALARM_SETTING;
import com.cs.cscomm.structs.CSCOMM_SERVICE_COMPANY_INFO;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.function.Function;

/**
 * Holds no fields, so every command method depends only on its arguments and the static opcode
 * constants; one instance can be shared, and each call returns a new array that belongs to the
 * caller.
 */
public class Commands {

	/**
	 * Each command needs its own value in this table, which runs from 0x01 to 0x89. Renumbering or
	 * duplicating a value changes the first byte sent, so a device that decodes by opcode would
	 * run a different command.
	 */
	public static final byte OP_LOGGER_GET_STATUS = 0x01;
	public static final byte OP_LOGGER_SET_LOGGER_SETTING = 0x02;
	public static final byte OP_LOGGER_GET_LOGGER_SETTING = 0x03;
	public static final byte OP_LOGGER_GET_LOGGER_SETTING_NEW = 0x04;
	public static final byte OP_LOGGER_SET_LOGGER_ARRAY = 0x05;
	public static final byte OP_LOGGER_START_TIME_AUTO = 0x06;
	public static final byte OP_LOGGER_START_LOGGER = 0x07;
	public static final byte OP_LOGGER_STOP_LOGGER = 0x08;
	public static final byte OP_LOGGER_GET_RUNNING_INFO = 0x09;
	public static final byte OP_LOGGER_GET_RUNNING_CHANNEL_MIN_MAX = 0x0A;
	public static final byte OP_LOGGER_GET_FILE_NUMBER = 0x0B;
	public static final byte OP_LOGGER_GET_FILE_LIST = 0x0C;
	public static final byte OP_LOGGER_OPEN_FILE = 0x0D;
	public static final byte OP_LOGGER_READ_FILE = 0x0E;
	public static final byte OP_LOGGER_READING_FINISHED = 0x10;
	public static final byte OP_LOGGER_SET_READING_TIME = 0x11;
	public static final byte OP_LOGGER_DELETE_FILE = 0x12;
	public static final byte OP_LOGGER_SYNCHRONIZE_RUNNING_FILE = 0x13;
	public static final byte OP_LOGGER_REQUEST_ACCESS_CODE = 0x14;
	public static final byte OP_LOGGER_CHECK_ACCESS_CODE = 0x15;
	public static final byte OP_LOGGER_SAVE_ACCESS_RIGHT = 0x16;
	public static final byte OP_LOGGER_RELEASE_ACCESS_RIGHT = 0x17;
	public static final byte OP_LOGGER_UNLOCK_DEVICE = 0x18;
	public static final byte OP_COMM_SET_ETHERNET_SETTING = 0x19;
	public static final byte OP_COMM_GET_ETHERNET_SETTING = 0x1A;
	public static final byte OP_SET_RS485_ADDRESS = 0x1B;
	public static final byte OP_GET_RS485_ADDRESS = 0x1C;
	public static final byte OP_SET_RS485_PROTOCOL = 0x1D;
	public static final byte OP_GET_RS485_PROTOCOL = 0x1E;
	public static final byte OP_SET_ETHERNET_PROTOCOL = 0x1F;
	public static final byte OP_GET_ETHERNET_PROTOCOL = 0x20;
	public static final byte OP_SET_ETHERNET_MB_ADDRESS = 0x21;
	public static final byte OP_GET_ETHERNET_MB_ADDRESS = 0x22;
	public static final byte OP_SET_STRUCT_VERSION = 0x23;
	public static final byte OP_GET_STRUCT_VERSION = 0x24;
	public static final byte OP_SET_LANGUAGE = 0x25;
	public static final byte OP_GET_LANGUAGE = 0x26;
	public static final byte OP_SET_DEVICE_ACCESS_RIGTH = 0x27;
	public static final byte OP_GET_DEVICE_ACCESS_RIGHT = 0x28;
	public static final byte OP_SERVICE_LINK_AUTHTICATION = 0x29;
	public static final byte OP_SET_MB485_M_DRIVER_SETTING = 0x2A;
	public static final byte OP_GET_MB485_M_DRIVER_SETTING = 0x2B;
	public static final byte OP_SET_MB485_S_DRIVER_SETTING = 0x2C;
	public static final byte OP_GET_MB485_S_DRIVER_SETTING = 0x2D;
	public static final byte OP_SET_MEASURE_ERROR_VALUE = 0x2E;
	public static final byte OP_GET_MEASURE_ERROR_VALUE = 0x2F;
	public static final byte OP_SET_EXTANAADDITIONAL_TYPE = 0x30;
	public static final byte OP_GET_EXTANAADDITIONAL_TYPE = 0x31;
	public static final byte OP_SET_EXTANAADDITIONAL_TYPE_CRC = 0x32;
	public static final byte OP_GET_EXTANAADDITIONAL_TYPE_CRC = 0x33;
	public static final byte OP_SET_DEVICE_TIME = 0x34;
	public static final byte OP_GET_DEVICE_TIME = 0x35;
	public static final byte OP_SET_SERVICE_INFO = 0x36;
	public static final byte OP_GET_SERVICE_INFO = 0x37;
	public static final byte OP_GET_DEVICE_INFO = 0x38;
	public static final byte OP_GET_DEVICE_APP_ID = 0x39;
	public static final byte OP_GET_START_PICID = 0x3A;
	public static final byte OP_GET_SERSOR_VERSION = 0x3B;
	public static final byte OP_SET_DEVICE_CONTROL = 0x3C;
	public static final byte OP_GET_DEVICE_CONTROL = 0x3D;
	public static final byte OP_GET_OPTION_BOARD_ID = 0x3E;
	public static final byte OP_RESTART_DEVICE = 0x3F;
	public static final byte OP_ACT_SAVE_CONFIGURE = 0x40;
	public static final byte OP_SET_CHANNEL_COUNT = 0x42;
	public static final byte OP_GET_CHANNEL_COUNT = 0x43;
	public static final byte OP_GET_MAX_CHANNEL_COUNT = 0x44;
	public static final byte OP_SET_MEASUREMENT_CHANNEL_SETTING = 0x45;
	public static final byte OP_GET_MEASUREMENT_CHANNEL_SETTING = 0x46;
	public static final byte OP_GET_MEASUREMENT_CHANNEL_SETTING_TRANSF = 0x47;
	public static final byte OP_GET_ONLINE_MEASUREMENT_VALUE = 0x48;
	public static final byte OP_SET_DISPLAY_PAGES_COUNT = 0x49;
	public static final byte OP_GET_DISPLAY_PAGES_COUNT = 0x4A;
	public static final byte OP_SET_DISPLAY_SETTING = 0x4B;
	public static final byte OP_GET_DISPLAY_SETTING = 0x4C;
	public static final byte OP_SET_LOCATION_CHANNELS = 0x4D;
	public static final byte OP_GET_LOCATION_CHANNELS = 0x4E;
	public static final byte OP_CLEAR_LOCATION_CHANNELS = 0x4F;
	public static final byte OP_GET_LOCATION_CHANNEL_COUNT = 0x50;
	public static final byte OP_SET_CURVE_GRAPHIC_Y_AXIS = 0x51;
	public static final byte OP_GET_CURVE_GRAPHIC_Y_AXIS = 0x52;
	public static final byte OP_SET_ALARM_DELAY_TIME = 0x53;
	public static final byte OP_GET_ALARM_DELAY_TIME = 0x54;
	public static final byte OP_SET_ALARM_SETTING = 0x55;
	public static final byte OP_GET_ALARM_SETTING = 0x56;
	public static final byte OP_SET_S331_ALARM_SETTINGS = 0x57;
	public static final byte OP_GET_S331_ALARM_SETTINGS = 0x58;
	public static final byte OP_CLEAR_S331_ALARM_SETTINGS = 0x59;
	public static final byte OP_GET_S331_ALARM_COUNT = 0x5A;
	public static final byte OP_SET_S307_ALARM_SETTING = 0x5B;
	public static final byte OP_GET_S307_ALARM_SETTING = 0x5C;
	public static final byte OP_SET_S307_SPECIAL_SETTING = 0x5D;
	public static final byte OP_GET_S307_SPECIAL_SETTING = 0x5E;
	public static final byte OP_CHECK_S307_PASSWORD = 0x5F;
	public static final byte OP_UPDATE_S307_PASSWORD = 0x60;
	public static final byte OP_RESET_S307 = 0x61;
	public static final byte OP_SET_CONFIG_FILE = 0x62;
	public static final byte OP_GET_CONFIG_FILE = 0x63;
	public static final byte OP_GET_CONFIG_FILE_SIZE = 0x64;
	public static final byte OP_GET_IMG_FILE_COUNT = 0x65;
	public static final byte OP_GET_IMG_FILE_INFO = 0x66;
	public static final byte OP_READ_IMG_FILE = 0x67;
	public static final byte OP_GET_605_REPORT_COUNT = 0x68;
	public static final byte OP_GET_605_REPORT_FILE_INFO = 0x69;
	public static final byte OP_GET_605_REPORT = 0x6A;
	public static final byte OP_GET_ALARM_FILE_SIZE = 0x6B;
	public static final byte OP_GET_ALARM_FILE = 0x6C;
	public static final byte OP_GET_CALIBRATION_FILE_SIZE = 0x6D;
	public static final byte OP_GET_CALIBRATION_FILE = 0x6E;
	public static final byte OP_START_TRANSFER_UPGRADE_FILE = 0x6F;
	public static final byte OP_TRANSFER_UPGRADE_FILE = 0x70;
	public static final byte OP_TRANSFER_UPGRADE_FINISHED = 0x71;
	public static final byte OP_READ_UPGRADE_PROGRESS = 0x72;
	public static final byte OP_GET_COLOR_DISPLAY_SYSTEM_TYPE = 0x73;
	public static final byte OP_GET_S418_LOG_RECORD_NUM = 0x74;
	public static final byte OP_GET_S418_LOG_RECORD_START_END_TIME = 0x75;
	public static final byte OP_SET_S418_LOG_RECORD_START_LINE = 0x76;
	public static final byte OP_SET_S418_LOG_TIME_STAMP_COMPESATION = 0x77;
	public static final byte OP_GET_S418_LOG_CONTINUALLY = 0x78;
	public static final byte OP_GET_S418_TIME_POSITION = 0x79;
	public static final byte OP_GET_S418_FLOW_UNIT = 0x7A;
	public static final byte OP_GET_S418_CONSUMPTION_UNIT = 0x7B;
	public static final byte OP_GET_S418_TEMPERATURE_UNIT = 0x7C;
	public static final byte OP_GET_S418_PRESSURE_UNIT = 0x7D;
	public static final byte OP_GET_S418_GAS_DENSITY = 0x7E;
	public static final byte OP_GET_S461_LOGGER_STATUS = 0x7F;
	/**
	 * From here the values are above 0x7F, so they need the (byte) cast and are negative as Java
	 * bytes: 0x80 is -128. Code that reads an opcode back as an int must mask it with 0xFF before
	 * comparing it with these constants.
	 */
	public static final byte OP_STOP_S461_LOGGER = (byte) 0x80;
	public static final byte OP_GET_S461_FLOW_UNIT = (byte) 0x81;
	public static final byte OP_GET_S461_VELOCITY_UNIT = (byte) 0x82;
	public static final byte OP_GET_S461_CONSUMPTION_UNIT = (byte) 0x83;
	public static final byte OP_GET_S461_ENERGY_UNIT = (byte) 0x84;
	public static final byte OP_GET_S461_ENERGY_FLOW_UNIT = (byte) 0x85;
	public static final byte OP_GET_S461_ENERGY_VELOCITY_UNIT = (byte) 0x86;
	public static final byte OP_GET_S461_ENERGY_METER_ADD_CONSUMPTION_STATUS = (byte) 0x87;
	public static final byte OP_GET_S461_TEMP_UNIT = (byte) 0x88;
	public static final byte OP_GET_METER_TYPE = (byte) 0x89;

	/** The opcode followed by every part in order. */
	protected static byte[] build(byte op, byte[]... parts) {
		// cat(parts) with no parts returns an empty array, so a command without parameters, such
		// as commandLoggerGetStatus, is just its single opcode byte.
		return cat(new byte[] { op }, cat(parts));
	}

	private static byte[] cat(byte[]... parts) {
		// The stream grows as needed, so parts of any length fit, including empty ones. A null
		// part makes writeBytes throw NullPointerException, so a null access code fails the whole
		// build instead of being skipped.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] part : parts) {
			// Parts are appended in argument order with no separator or padding, so the result
			// length is the sum of the part lengths. For example, an opcode with two ints gives 1
			// + 4 + 4 = 9 bytes.
			out.writeBytes(part);
		}
		return out.toByteArray();
	}

	private static byte[] i(int value) {
		// Gives the 4-byte little-endian form, so i(5) is 05 00 00 00. Floats also pass through
		// here, after Float.floatToIntBits turns them into an int.
		return CommConst.intToByteArray(value);
	}

	private static byte[] s(short value) {
		// Used for the 2-byte parameters and for the counts that str and list put in front of
		// their contents.
		return CommConst.shortToByteArray(value);
	}

	private static byte[] b(byte value) {
		// Wraps a byte parameter so it takes exactly one byte in the command, with no widening to
		// 4.
		return new byte[] { value };
	}

	/** The length as 2 bytes, then the ISO-8859-1 characters. */
	private static byte[] str(String text) {
		// text.length() counts UTF-16 chars, and the short cast keeps only the low 16 bits of that
		// count. A null text throws at text.length() before anything is built. Example: "ab"
		// becomes 02 00 61 62.
		return cat(s((short) text.length()), CommConst.stringToByteArray(text, text.length()));
	}

	/** The element count as 2 bytes, then the bytes of each element. */
	private static <T> byte[] list(List<T> items, Function<T, byte[]> bytes) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The count comes from items.size() and also keeps only its low 16 bits. An empty list
		// produces just 00 00.
		out.writeBytes(s((short) items.size()));
		for (T item : items) {
			// Element bytes are written back to back with no length for each one, so nothing in
			// the output marks where one element ends and the next begins.
			out.writeBytes(bytes.apply(item));
		}
		return out.toByteArray();
	}

	public byte[] commandLoggerGetStatus() {
		// The whole command is the single byte 01.
		return build(OP_LOGGER_GET_STATUS);
	}

	public byte[] commandLoggerSetLoggerSetting(int control, CSCOMM_LOGGER_SETTING_DS310 setting, byte[] accessCode) {
		// The layout is opcode, control as 4 bytes, the setting's bytes, then the access code
		// last. With LOG_CONTROL_LOG_SETTINGS_ALL (0x3F) the command starts 02 3F 00 00 00.
		return build(OP_LOGGER_SET_LOGGER_SETTING, i(control), setting.toByteArray(), accessCode);
	}

	public byte[] commandLoggerGetLoggerSetting(int control, byte[] accessCode) {
		return build(OP_LOGGER_GET_LOGGER_SETTING, i(control), accessCode);
	}

	public byte[] commandLoggerGetLoggerSettingNew(int control, byte[] accessCode) {
		// Same layout as commandLoggerGetLoggerSetting; only the opcode differs, 04 instead of 03.
		return build(OP_LOGGER_GET_LOGGER_SETTING_NEW, i(control), accessCode);
	}

	public byte[] commandLoggerSetLoggerArray(int maxCount, CSCOMM_LOGGER_SETTING_DS310 setting, byte[] accessCode) {
		// maxCount goes before the setting bytes as 4 bytes, then the access code follows.
		return build(OP_LOGGER_SET_LOGGER_ARRAY, i(maxCount), setting.toByteArray(), accessCode);
	}

	public byte[] commandLoggerStartTimeAuto(byte[] accessCode) {
		// Only the access code follows the opcode, and its length is whatever the caller passes.
		return build(OP_LOGGER_START_TIME_AUTO, accessCode);
	}

	public byte[] commandLoggerStartLogger(int control, byte[] accessCode) {
		// With LOG_CONTROL_LOG_START_ALARM_TIME (0x01) the command is 07 01 00 00 00 followed by
		// the access code.
		return build(OP_LOGGER_START_LOGGER, i(control), accessCode);
	}

	public byte[] commandLoggerStopLogger(int taskId, int reason, byte[] accessCode) {
		// taskId comes before reason. With LOG_STOP_TASK_ID 1 and LOG_STOP_REASON_LOG_STOP_CMD 1
		// the command starts 08 01 00 00 00 01 00 00 00. Both parameters are ints, so swapping the
		// arguments still compiles but changes which field the device reads.
		return build(OP_LOGGER_STOP_LOGGER, i(taskId), i(reason), accessCode);
	}

	public byte[] commandLoggerGetRunningInfo() {
		return build(OP_LOGGER_GET_RUNNING_INFO);
	}

	public byte[] commandLoggerGetRunningChannelMinMax() {
		return build(OP_LOGGER_GET_RUNNING_CHANNEL_MIN_MAX);
	}

	public byte[] commandLoggerGetFileNumber() {
		return build(OP_LOGGER_GET_FILE_NUMBER);
	}

	public byte[] commandLoggerGetFileList(byte[] length, byte control, byte[] accessCode) {
		// length is already encoded and is copied as it is, so the caller chooses its width and
		// byte order. control then takes one byte.
		return build(OP_LOGGER_GET_FILE_LIST, length, b(control), accessCode);
	}

	public byte[] commandLoggerOpenFile(byte[] fileName, byte interval, byte[] accessCode) {
		// fileName is copied raw with no count in front, so its length is set entirely by the
		// caller. The one-byte interval follows directly after it.
		return build(OP_LOGGER_OPEN_FILE, fileName, b(interval), accessCode);
	}

	public byte[] commandLoggerReadFile(byte[] length, byte[] accessCode) {
		// The requested length arrives as raw bytes; nothing here converts it or checks its range.
		return build(OP_LOGGER_READ_FILE, length, accessCode);
	}

	public byte[] commandLoggerReadingFinished(byte[] accessCode) {
		return build(OP_LOGGER_READING_FINISHED, accessCode);
	}

	public byte[] commandLoggerSetReadingTime(byte[] time, byte[] accessCode) {
		// time is pre-encoded by the caller and copied without a count, the same way
		// commandSetDeviceTime handles it.
		return build(OP_LOGGER_SET_READING_TIME, time, accessCode);
	}

	public byte[] commandLoggerDeleteFile(byte[] fileName, byte[] accessCode) {
		// The raw file name and then the access code; neither has a length prefix.
		return build(OP_LOGGER_DELETE_FILE, fileName, accessCode);
	}

	public byte[] commandLoggerSynchronizeRunningFile(byte[] accessCode) {
		return build(OP_LOGGER_SYNCHRONIZE_RUNNING_FILE, accessCode);
	}

	public byte[] commandLoggerRequestAccessCode() {
		// Like commandLoggerUnlockDevice, this command sends no access code, only its opcode.
		return build(OP_LOGGER_REQUEST_ACCESS_CODE);
	}

	public byte[] commandLoggerCheckAccessCode(byte[] accessCode) {
		// The access code is the only parameter. The save and release commands below use the same
		// one-part layout and differ only by opcode.
		return build(OP_LOGGER_CHECK_ACCESS_CODE, accessCode);
	}

	public byte[] commandLoggerSaveAccessRight(byte[] accessCode) {
		return build(OP_LOGGER_SAVE_ACCESS_RIGHT, accessCode);
	}

	public byte[] commandLoggerReleaseAccessRight(byte[] accessCode) {
		return build(OP_LOGGER_RELEASE_ACCESS_RIGHT, accessCode);
	}

	public byte[] commandLoggerUnlockDevice() {
		return build(OP_LOGGER_UNLOCK_DEVICE);
	}

	public byte[] commandCommSetEthernetSetting(CSCOMM_ETHERNET_SETTING_DS310 setting) {
		// The Ethernet setting struct bytes follow the opcode with no access code, unlike several
		// of the logger commands above.
		return build(OP_COMM_SET_ETHERNET_SETTING, setting.toByteArray());
	}

	public byte[] commandCommGetEthernetSetting() {
		return build(OP_COMM_GET_ETHERNET_SETTING);
	}

	public byte[] commandSetRS485Address(int address) {
		// The address takes 4 bytes, so address 5 gives 1B 05 00 00 00.
		return build(OP_SET_RS485_ADDRESS, i(address));
	}

	public byte[] commandGetRS485Address() {
		return build(OP_GET_RS485_ADDRESS);
	}

	public byte[] commandSetRS485Protocol(int protocol) {
		return build(OP_SET_RS485_PROTOCOL, i(protocol));
	}

	public byte[] commandGetRS485Protocol() {
		return build(OP_GET_RS485_PROTOCOL);
	}

	public byte[] commandSetEthernetProtocol(int protocol) {
		return build(OP_SET_ETHERNET_PROTOCOL, i(protocol));
	}

	public byte[] commandGetEthernetProtocol() {
		return build(OP_GET_ETHERNET_PROTOCOL);
	}

	public byte[] commandSetEthernetMBAddress(short address) {
		// This address takes 2 bytes, while the RS485 address takes 4. Address 1 gives 21 01 00.
		return build(OP_SET_ETHERNET_MB_ADDRESS, s(address));
	}

	public byte[] commandGetEthernetMBAddress() {
		return build(OP_GET_ETHERNET_MB_ADDRESS);
	}

	public byte[] commandSetStructVersion(int structVersion, int eepStatus) {
		// structVersion comes before eepStatus, each as 4 bytes.
		return build(OP_SET_STRUCT_VERSION, i(structVersion), i(eepStatus));
	}

	public byte[] commandGetStructVersion() {
		return build(OP_GET_STRUCT_VERSION);
	}

	public byte[] commandSetLANGUAGE(int languageIndex) {
		return build(OP_SET_LANGUAGE, i(languageIndex));
	}

	public byte[] commandGetLANGUAGE() {
		return build(OP_GET_LANGUAGE);
	}

	public byte[] commandSetDeviceAccessRigth(int accessRight) {
		return build(OP_SET_DEVICE_ACCESS_RIGTH, i(accessRight));
	}

	public byte[] commandGetDeviceAccessRight() {
		return build(OP_GET_DEVICE_ACCESS_RIGHT);
	}

	public byte[] commandServiceLinkAuthtication(int identification, int passcode) {
		// identification comes before passcode, each as 4 bytes, so the command is 9 bytes long.
		return build(OP_SERVICE_LINK_AUTHTICATION, i(identification), i(passcode));
	}

	public byte[] commandSetMB485MDriverSetting(CSCOMM_MB_DRIVER_SETTING setting) {
		return build(OP_SET_MB485_M_DRIVER_SETTING, setting.toByteArray());
	}

	public byte[] commandGetMB485MDriverSetting() {
		return build(OP_GET_MB485_M_DRIVER_SETTING);
	}

	public byte[] commandSetMB485SDriverSetting(CSCOMM_MB_DRIVER_SETTING setting) {
		return build(OP_SET_MB485_S_DRIVER_SETTING, setting.toByteArray());
	}

	public byte[] commandGetMB485SDriverSetting() {
		return build(OP_GET_MB485_S_DRIVER_SETTING);
	}

	public byte[] commandSetMeasureErrorValue(float value) {
		// floatToIntBits gives the IEEE 754 bit pattern, so 1.0f is 0x3F800000 and the command is
		// 2E 00 00 80 3F. Every NaN input collapses to the one canonical pattern 0x7fc00000.
		return build(OP_SET_MEASURE_ERROR_VALUE, i(Float.floatToIntBits(value)));
	}

	public byte[] commandGetMeasureErrorValue() {
		return build(OP_GET_MEASURE_ERROR_VALUE);
	}

	public byte[] commandSetEXTANAADDITIONAL_TYPE(int index, CSCOMM_EXT_ANA_ADDITIONAL_TYPE type) {
		// The 4-byte index comes before the struct bytes.
		return build(OP_SET_EXTANAADDITIONAL_TYPE, i(index), type.toByteArray());
	}

	public byte[] commandGetEXTANAADDITIONAL_TYPE(int index) {
		return build(OP_GET_EXTANAADDITIONAL_TYPE, i(index));
	}

	public byte[] commandSetEXTANAADDITIONAL_TYPE_CRC(short crc) {
		// The CRC takes 2 bytes, e.g. 32 34 12 for 0x1234.
		return build(OP_SET_EXTANAADDITIONAL_TYPE_CRC, s(crc));
	}

	public byte[] commandGetEXTANAADDITIONAL_TYPE_CRC() {
		return build(OP_GET_EXTANAADDITIONAL_TYPE_CRC);
	}

	public byte[] commandSetDeviceTime(byte[] time) {
		// time is copied raw with no count, so the caller's encoding is exactly what the device
		// receives.
		return build(OP_SET_DEVICE_TIME, time);
	}

	public byte[] commandGetDeviceTime() {
		return build(OP_GET_DEVICE_TIME);
	}

	public byte[] commandSetServiceINFO(CSCOMM_SERVICE_COMPANY_INFO info) {
		return build(OP_SET_SERVICE_INFO, info.toByteArray());
	}

	public byte[] commandGetServiceINFO() {
		return build(OP_GET_SERVICE_INFO);
	}

	public byte[] commandGetDeviceInfo() {
		return build(OP_GET_DEVICE_INFO);
	}

	public byte[] commandGetDeviceAppID() {
		return build(OP_GET_DEVICE_APP_ID);
	}

	public byte[] commandGetStartPICID() {
		return build(OP_GET_START_PICID);
	}

	public byte[] commandGetSersorVersion() {
		return build(OP_GET_SERSOR_VERSION);
	}

	public byte[] commandSetDeviceControl(byte control) {
		// control takes one byte, so the command is always 2 bytes long.
		return build(OP_SET_DEVICE_CONTROL, b(control));
	}

	public byte[] commandGetDeviceControl() {
		return build(OP_GET_DEVICE_CONTROL);
	}

	public byte[] commandGetOptionBoardId(int terminalId) {
		// terminalId takes 4 bytes.
		return build(OP_GET_OPTION_BOARD_ID, i(terminalId));
	}

	public byte[] commandRestartDevice() {
		return build(OP_RESTART_DEVICE);
	}

	public byte[] commandACTSaveConfigure() {
		return build(OP_ACT_SAVE_CONFIGURE);
	}

	public byte[] commandSetChannelCount(int count) {
		// count takes 4 bytes.
		return build(OP_SET_CHANNEL_COUNT, i(count));
	}

	public byte[] commandGetChannelCount() {
		return build(OP_GET_CHANNEL_COUNT);
	}

	public byte[] commandGetMaxChannelCount() {
		return build(OP_GET_MAX_CHANNEL_COUNT);
	}

	public byte[] commandSetMeasurementChannelSetting(int channelNumber, CSCOMM_DS310_CHANNEL_SETTING setting) {
		// The 4-byte channelNumber comes before the struct bytes.
		return build(OP_SET_MEASUREMENT_CHANNEL_SETTING, i(channelNumber), setting.toByteArray());
	}

	public byte[] commandGetMeasurementChannelSetting(int startChannel, int count) {
		// The start channel comes before the count. The Transf and online-value commands below use
		// the same pair and differ only by opcode.
		return build(OP_GET_MEASUREMENT_CHANNEL_SETTING, i(startChannel), i(count));
	}

	public byte[] commandGetMeasurementChannelSettingTransf(int startChannel, int count) {
		return build(OP_GET_MEASUREMENT_CHANNEL_SETTING_TRANSF, i(startChannel), i(count));
	}

	public byte[] commandGetOnlineMeasurementValue(int startChannel, int count) {
		return build(OP_GET_ONLINE_MEASUREMENT_VALUE, i(startChannel), i(count));
	}

	public byte[] commandSetDisplayPagesCount(int count) {
		return build(OP_SET_DISPLAY_PAGES_COUNT, i(count));
	}

	public byte[] commandGetDisplayPagesCount() {
		return build(OP_GET_DISPLAY_PAGES_COUNT);
	}

	public byte[] commandSetDisplaySetting(int startPage, int pageCount, List<CSCOMM_DS310_DISPLAY_SETTING> sets) {
		// pageCount is sent as given, and the list carries its own 2-byte count; the two are not
		// compared here. For startPage 0, pageCount 2 and two settings, the command is 4B, 00 00
		// 00 00, 02 00 00 00, 02 00, then the two structs.
		return build(OP_SET_DISPLAY_SETTING, i(startPage), i(pageCount), list(sets, CSCOMM_DS310_DISPLAY_SETTING::toByteArray));
	}

	public byte[] commandGetDisplaySetting(int startPage, int pageCount) {
		return build(OP_GET_DISPLAY_SETTING, i(startPage), i(pageCount));
	}

	public byte[] commandSetLocationChannels(List<CSCOMM_LOCATION_CHANNEL> sets) {
		// Only the counted list follows the opcode, so an empty list gives 4D 00 00.
		return build(OP_SET_LOCATION_CHANNELS, list(sets, CSCOMM_LOCATION_CHANNEL::toByteArray));
	}

	public byte[] commandGetLocationChannels(int count) {
		// count takes 4 bytes.
		return build(OP_GET_LOCATION_CHANNELS, i(count));
	}

	public byte[] commandClearLocationChannels() {
		return build(OP_CLEAR_LOCATION_CHANNELS);
	}

	public byte[] commandGetLocationChannelCount() {
		return build(OP_GET_LOCATION_CHANNEL_COUNT);
	}

	public byte[] commandSetCurveGraphicYAxis(CSCOMM_CURVE_GRAPHIC_YAXIS setting) {
		return build(OP_SET_CURVE_GRAPHIC_Y_AXIS, setting.toByteArray());
	}

	public byte[] commandGetCurveGraphicYAxis(int index) {
		return build(OP_GET_CURVE_GRAPHIC_Y_AXIS, i(index));
	}

	public byte[] commandSetAlarmDelayTime(int delayTime) {
		return build(OP_SET_ALARM_DELAY_TIME, i(delayTime));
	}

	public byte[] commandGetAlarmDelayTime() {
		return build(OP_GET_ALARM_DELAY_TIME);
	}

	public byte[] commandSetAlarmSetting(CSCOMM_ALARM_SETTINGS setting) {
		return build(OP_SET_ALARM_SETTING, setting.toByteArray());
	}

	public byte[] commandGetAlarmSetting(int index) {
		return build(OP_GET_ALARM_SETTING, i(index));
	}

	public byte[] commandSetS331AlarmSettings(List<CSCOMM_S331_ALARM_SETTING> alarms) {
		// The list count takes 2 bytes here, while the count in commandGetS331AlarmSettings takes
		// 4.
		return build(OP_SET_S331_ALARM_SETTINGS, list(alarms, CSCOMM_S331_ALARM_SETTING::toByteArray));
	}

	public byte[] commandGetS331AlarmSettings(int index, int count) {
		return build(OP_GET_S331_ALARM_SETTINGS, i(index), i(count));
	}

	public byte[] commandClearS331AlarmSettings() {
		return build(OP_CLEAR_S331_ALARM_SETTINGS);
	}

	public byte[] commandGetS331AlarmCount() {
		return build(OP_GET_S331_ALARM_COUNT);
	}

	public byte[] commandSetS307AlarmSetting(CSCOMM_S307_ALARM_SETTINGS setting) {
		return build(OP_SET_S307_ALARM_SETTING, setting.toByteArray());
	}

	public byte[] commandGetS307AlarmSetting(int index) {
		return build(OP_GET_S307_ALARM_SETTING, i(index));
	}

	public byte[] commandSetS307SpecialSetting(int index, int value) {
		// index comes before value, each as 4 bytes.
		return build(OP_SET_S307_SPECIAL_SETTING, i(index), i(value));
	}

	public byte[] commandGetS307SpecialSetting(int index) {
		return build(OP_GET_S307_SPECIAL_SETTING, i(index));
	}

	public byte[] commandCheckS307Password(String password) {
		// The password goes out with its 2-byte length in front, so "ab" gives 5F 02 00 61 62.
		return build(OP_CHECK_S307_PASSWORD, str(password));
	}

	public byte[] commandUpdateS307Password(String oldPassword, String newPassword) {
		// The old password comes before the new one, and each has its own count, so the two stay
		// separable. "ab" and "cd" give 60 02 00 61 62 02 00 63 64.
		return build(OP_UPDATE_S307_PASSWORD, str(oldPassword), str(newPassword));
	}

	public byte[] commandResetS307() {
		return build(OP_RESET_S307);
	}

	public byte[] commandSetConfigFile(int size, int offset, byte[] data) {
		// data follows with no count of its own. size and offset are sent as given and are not
		// compared with data.length.
		return build(OP_SET_CONFIG_FILE, i(size), i(offset), data);
	}

	public byte[] commandGetConfigFile(int size, int offset) {
		// size comes before offset; this is the reverse of what the names alone might suggest.
		return build(OP_GET_CONFIG_FILE, i(size), i(offset));
	}

	public byte[] commandGetConfigFileSize() {
		return build(OP_GET_CONFIG_FILE_SIZE);
	}

	public byte[] commandGetIMGFileCount() {
		return build(OP_GET_IMG_FILE_COUNT);
	}

	public byte[] commandGetIMGFileInfo(int fileIndex, int fileCount) {
		return build(OP_GET_IMG_FILE_INFO, i(fileIndex), i(fileCount));
	}

	public byte[] commandReadIMGFile(int offset, int fileSize, byte[] fileName) {
		// offset and fileSize come first; the raw fileName comes last, unlike
		// commandLoggerOpenFile, where the name comes first.
		return build(OP_READ_IMG_FILE, i(offset), i(fileSize), fileName);
	}

	public byte[] commandGet605ReportCount() {
		return build(OP_GET_605_REPORT_COUNT);
	}

	public byte[] commandGet605ReportFileInfo(int start, int count) {
		// start comes before count, each as 4 bytes.
		return build(OP_GET_605_REPORT_FILE_INFO, i(start), i(count));
	}

	public byte[] commandGet605Report(CSCOMM_605REPORT_FILE_INFO fileInfo) {
		// Only the struct bytes of the file info follow the opcode.
		return build(OP_GET_605_REPORT, fileInfo.toByteArray());
	}

	public byte[] commandGetAlarmFileSize() {
		return build(OP_GET_ALARM_FILE_SIZE);
	}

	public byte[] commandGetAlarmFile() {
		return build(OP_GET_ALARM_FILE);
	}

	public byte[] commandGetCalibrationFileSize() {
		return build(OP_GET_CALIBRATION_FILE_SIZE);
	}

	public byte[] commandGetCalibrationFile() {
		return build(OP_GET_CALIBRATION_FILE);
	}

	public byte[] commandStartTransferUpgradeFile(int size) {
		// The total size takes 4 bytes.
		return build(OP_START_TRANSFER_UPGRADE_FILE, i(size));
	}

	public byte[] commandTransferUpgradeFile(int offset, int length, byte[] data) {
		// length is sent as given rather than taken from data.length, and the two are not checked
		// against each other. The raw data comes last.
		return build(OP_TRANSFER_UPGRADE_FILE, i(offset), i(length), data);
	}

	public byte[] commandTransferUpgradeFinished(int sysType) {
		// sysType takes 4 bytes.
		return build(OP_TRANSFER_UPGRADE_FINISHED, i(sysType));
	}

	public byte[] commandReadUpgradeProgress() {
		return build(OP_READ_UPGRADE_PROGRESS);
	}

	public byte[] commandGetColorDisplaySystemType() {
		return build(OP_GET_COLOR_DISPLAY_SYSTEM_TYPE);
	}

	public byte[] commandGetS418LOGRecordNum() {
		return build(OP_GET_S418_LOG_RECORD_NUM);
	}

	public byte[] commandGetS418LOGRecordStartEndTime() {
		return build(OP_GET_S418_LOG_RECORD_START_END_TIME);
	}

	public byte[] commandSetS418LOGRecordStartLine(int startLine) {
		return build(OP_SET_S418_LOG_RECORD_START_LINE, i(startLine));
	}

	public byte[] commandSetS418LogTimeStampCompesation(int timestamp) {
		// The timestamp takes 4 bytes.
		return build(OP_SET_S418_LOG_TIME_STAMP_COMPESATION, i(timestamp));
	}

	public byte[] commandGetS418LOGContinually(int count) {
		return build(OP_GET_S418_LOG_CONTINUALLY, i(count));
	}

	public byte[] commandGetS418TimePosition(int startTime, int stopTime) {
		// startTime comes before stopTime, each as a 4-byte int.
		return build(OP_GET_S418_TIME_POSITION, i(startTime), i(stopTime));
	}

	public byte[] commandGetS418FlowUnit() {
		return build(OP_GET_S418_FLOW_UNIT);
	}

	public byte[] commandGetS418ConsumptionUnit() {
		return build(OP_GET_S418_CONSUMPTION_UNIT);
	}

	public byte[] commandGetS418TemperatureUnit() {
		return build(OP_GET_S418_TEMPERATURE_UNIT);
	}

	public byte[] commandGetS418PressureUnit() {
		return build(OP_GET_S418_PRESSURE_UNIT);
	}

	public byte[] commandGetS418GasDensity() {
		return build(OP_GET_S418_GAS_DENSITY);
	}

	public byte[] commandGetS461LoggerStatus() {
		return build(OP_GET_S461_LOGGER_STATUS);
	}

	public byte[] commandStopS461Logger(byte control) {
		// The command is two bytes, 80 and control; the opcode is the negative Java byte -128.
		return build(OP_STOP_S461_LOGGER, b(control));
	}

	public byte[] commandGetS461FlowUnit() {
		return build(OP_GET_S461_FLOW_UNIT);
	}

	public byte[] commandGetS461VelocityUnit() {
		return build(OP_GET_S461_VELOCITY_UNIT);
	}

	public byte[] commandGetS461ConsumptionUnit() {
		return build(OP_GET_S461_CONSUMPTION_UNIT);
	}

	public byte[] commandGetS461EnergyUnit() {
		return build(OP_GET_S461_ENERGY_UNIT);
	}

	public byte[] commandGetS461EnergyFlowUnit() {
		return build(OP_GET_S461_ENERGY_FLOW_UNIT);
	}

	public byte[] commandGetS461EnergyVelocityUnit() {
		return build(OP_GET_S461_ENERGY_VELOCITY_UNIT);
	}

	public byte[] commandGetS461EnergyMeterAddConsumptionStatus() {
		return build(OP_GET_S461_ENERGY_METER_ADD_CONSUMPTION_STATUS);
	}

	public byte[] commandGetS461TEMPUnit() {
		return build(OP_GET_S461_TEMP_UNIT);
	}

	public byte[] commandGetMeterType() {
		// 0x89 is the highest opcode in the table, so a new one must not reuse any taken value or
		// the skipped 0x0F and 0x41.
		return build(OP_GET_METER_TYPE);
	}
}
