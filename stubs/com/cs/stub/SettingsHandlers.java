/*
 * STAND-IN DEVICE, not a real device: answers the communication, protocol, language, access-right, MB driver, EXT ANA, device time and service info commands.
 * A set command stores the bytes it was sent under a name on the device; the matching get serves
 * them back, cut or zero-padded to the reply size the library asks for. A set is answered with 4
 * zero bytes.
 */
package com.cs.stub;

import static com.cs.cscomm310.command.Commands.*;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class SettingsHandlers {

	/** Error code for a parameter the device refuses. */
	static final int BAD_PARAMETER = 3;

	static void register() {
		pair(OP_COMM_SET_ETHERNET_SETTING, OP_COMM_GET_ETHERNET_SETTING, "ethernet", 27, 27);
		StandInDevice.register(OP_SET_RS485_ADDRESS, (dev, in) -> {
			int address = in.i();
			if (address < 1 || address > 247) {
				throw new StandInDevice.DeviceError(BAD_PARAMETER);
			}
			// From now on the device answers frames to the new address only.
			dev.address = address;
			return new byte[4];
		});
		StandInDevice.register(OP_GET_RS485_ADDRESS, (dev, in) -> new byte[] { (byte) dev.address, 0, 0, 0 });
		pair(OP_SET_RS485_PROTOCOL, OP_GET_RS485_PROTOCOL, "rs485Protocol", 4, 4);
		pair(OP_SET_ETHERNET_PROTOCOL, OP_GET_ETHERNET_PROTOCOL, "ethernetProtocol", 4, 4);
		pair(OP_SET_ETHERNET_MB_ADDRESS, OP_GET_ETHERNET_MB_ADDRESS, "ethernetMBAddress", 2, 4);
		// The set carries the struct version and the EEPROM status; the get answers the version.
		pair(OP_SET_STRUCT_VERSION, OP_GET_STRUCT_VERSION, "structVersion", 8, 4);
		pair(OP_SET_LANGUAGE, OP_GET_LANGUAGE, "language", 4, 4);
		pair(OP_SET_DEVICE_ACCESS_RIGTH, OP_GET_DEVICE_ACCESS_RIGHT, "accessRight", 4, 4);
		StandInDevice.register(OP_SERVICE_LINK_AUTHTICATION, (dev, in) -> {
			if (in.i() != dev.identification) {
				throw new StandInDevice.DeviceError(BAD_PARAMETER);
			}
			// The stand-in's service passcode is the device's serial number: 1 granted, 0 refused.
			return new byte[] { (byte) (in.i() == dev.serial ? 1 : 0), 0, 0, 0 };
		});
		pair(OP_SET_MB485_M_DRIVER_SETTING, OP_GET_MB485_M_DRIVER_SETTING, "mb485M", 22, 22);
		pair(OP_SET_MB485_S_DRIVER_SETTING, OP_GET_MB485_S_DRIVER_SETTING, "mb485S", 22, 22);
		pair(OP_SET_MEASURE_ERROR_VALUE, OP_GET_MEASURE_ERROR_VALUE, "measureErrorValue", 4, 4);
		StandInDevice.register(OP_SET_EXTANAADDITIONAL_TYPE, (dev, in) -> {
			String name = extAnaName(in);
			dev.put(name, sized(in, 47));
			return new byte[4];
		});
		StandInDevice.register(OP_GET_EXTANAADDITIONAL_TYPE, (dev, in) -> dev.get(extAnaName(in), 47));
		pair(OP_SET_EXTANAADDITIONAL_TYPE_CRC, OP_GET_EXTANAADDITIONAL_TYPE_CRC, "extAnaCrc", 2, 4);
		StandInDevice.register(OP_SET_DEVICE_TIME, (dev, in) -> {
			long time = ByteBuffer.wrap(sized(in, 8)).order(ByteOrder.LITTLE_ENDIAN).getLong();
			synchronized (dev) {
				dev.timeOffsetMillis += time - dev.now();
			}
			return new byte[4];
		});
		StandInDevice.register(OP_GET_DEVICE_TIME,
				(dev, in) -> StandInDevice.le(8).putLong(dev.now()).array());
		pair(OP_SET_SERVICE_INFO, OP_GET_SERVICE_INFO, "serviceInfo", 116, 116);
	}

	/** A set that stores its setSize parameter bytes under name and the get that serves them. */
	private static void pair(byte setOp, byte getOp, String name, int setSize, int getSize) {
		StandInDevice.register(setOp, (dev, in) -> {
			dev.put("settings." + name, sized(in, setSize));
			return new byte[4];
		});
		StandInDevice.register(getOp, (dev, in) -> dev.get("settings." + name, getSize));
	}

	/** All remaining parameter bytes, refused unless there are exactly size of them. */
	private static byte[] sized(StandInDevice.Args in, int size) throws StandInDevice.DeviceError {
		if (in.remaining() != size) {
			throw new StandInDevice.DeviceError(BAD_PARAMETER);
		}
		return in.rest();
	}

	/** The store name of the EXT ANA additional type at the index the command carries. */
	private static String extAnaName(StandInDevice.Args in) throws StandInDevice.DeviceError {
		int index = in.i();
		if (index < 0) {
			throw new StandInDevice.DeviceError(BAD_PARAMETER);
		}
		return "settings.extAna." + index;
	}
}
