/*
 * Splits outgoing command bytes into checksummed frames, works out how many response bytes to
 * expect, and joins multi-frame responses back into their data bytes. Each command method follows
 * the same order: build the command bytes through getCommandsUtil(), size a CSCommDataAnalysisObj
 * with calculateTotalNeedReceiveBytes, allocate a response buffer of the total size, call
 * sendCommand, and read fields from the response on a positive reply. Every outgoing frame carries
 * the device address in its first byte, parsed from Device.getAddress(). For that reason
 * setRS485Address stores the new address in the Device after a successful change. The command
 * methods catch every exception and report failure as a negative int or null.
 */
package com.cs.cscomm310;

import com.cs.cscomm.CSComm;
import com.cs.cscomm.CommConst;
import com.cs.cscomm.structs.CSCOMM_605REPORT_FILE_INFO;
import com.cs.cscomm.structs.CSCOMM_ALARM_SETTINGS;
import com.cs.cscomm.structs.CSCOMM_CURVE_GRAPHIC_YAXIS;
import com.cs.cscomm.structs.CSCOMM_DEVICE_ID;
import com.cs.cscomm.structs.CSCOMM_DS310_CHANNEL_SETTING;
import com.cs.cscomm.structs.CSCOMM_DS310_DISPLAY_SETTING;
import com.cs.cscomm.structs.CSCOMM_ETHERNET_SETTING_DS310;
import com.cs.cscomm.structs.CSCOMM_EXT_ANA_ADDITIONAL_TYPE;
import com.cs.cscomm.structs.CSCOMM_IMG_FILE_INFO;
import com.cs.cscomm.structs.CSCOMM_LOCATION_CHANNEL;
import com.cs.cscomm.structs.CSCOMM_LOGGER_FILE_INFO_DS310;
import com.cs.cscomm.structs.CSCOMM_LOGGER_HEADER_SETTING;
import com.cs.cscomm.structs.CSCOMM_LOGGER_RUNNING_INFO_DS310;
import com.cs.cscomm.structs.CSCOMM_LOGGER_SETTING_CLASSIC;
import com.cs.cscomm.structs.CSCOMM_LOGGER_SETTING_DS310;
import com.cs.cscomm.structs.CSCOMM_LOGGER_STATUS;
import com.cs.cscomm.structs.CSCOMM_MB_DRIVER_SETTING;
import com.cs.cscomm.structs.CSCOMM_MEASUREMENT_VALUE;
import com.cs.cscomm.structs.CSCOMM_S307_ALARM_SETTINGS;
import com.cs.cscomm.structs.CSCOMM_S331_ALARM_SETTING;
import com.cs.cscomm.structs.CSCOMM_S418_LOG_POSITION;
import com.cs.cscomm.structs.CSCOMM_S418_LOG_VALUE;
import com.cs.cscomm.structs.CSCOMM_S461_LOG_VALUE_ENERGY_METER;
import com.cs.cscomm.structs.CSCOMM_S461_LOG_VALUE_ENERGY_METER_ADD_CONSUMPTION;
import com.cs.cscomm.structs.CSCOMM_S461_LOG_VALUE_FLOW_METER;
import com.cs.cscomm.structs.CSCOMM_SERVICE_COMPANY_INFO;
import com.cs.cscomm.structs.CSCOMM_STRUCT_VERSION;
import com.cs.cscomm310.command.Commands;
import com.cs.database.CSMDF;
import com.cs.database.NChannelHeader;
import com.cs.database.NMeasurementRecordLine;
import com.cs.database.NProtocolHeader;
import com.cs.device.Channel;
import com.cs.device.Device;
import com.cs.utils.PercentageUtil;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class CSCOMMExtend extends CSComm {
	private static final Logger logger = LogManager.getLogger();

	
	/**
	 * Upper bound of one received frame, since a frame's length byte is unsigned and at most 255;
	 * parsePacket sizes its joining buffer as this times the frame count.
	 */
	protected static final int splitFrameDataLength = 255;
	
	public boolean autoDiscover = false;
	
	private static final int DP_START_CHANNEL_NUMBER = 33;
	private static final int MAX_CHANNEL_COUNT = 254;
	
	/**
	 * Payload bytes in a full 192-byte frame once its 4 overhead bytes are removed: two leading
	 * bytes, the checksum and a trailing zero.
	 */
	private int dataBytesOfOneFullFrame = 188;
	
	protected static final int MAX_DEVICE_CONNETED_IN_SYSTEM = 255;
	
	
	
	protected final int BROADCAST_ONE_DEVICE_DATA_LEN = 8;
	
	protected final int RS485_BAUD_RATE = 115200;
	protected final int RS485_SPEED = 11520;
	protected final int RS485_RESPOND_MAX_DELAY = 1272;
	

	
	
	/**
	 * The builder every method reaches through getCommandsUtil(), never the field directly, so
	 * replacing it with setCommandsUtil or overriding the getter changes the command bytes for all
	 * methods.
	 */
	private Commands commandsUtil = new Commands();
	
	
	
	
	/**
	 * Indexed by a nibble value 0..15 to give its uppercase hex digit.
	 */
	protected static final char[] hexArray = "0123456789ABCDEF".toCharArray();
	/**
	 * Turns each byte into two uppercase hex digits, high nibble first, so {0x3E, (byte)0xFF}
	 * gives "3EFF"; used to log a bad packet. A null array throws.
	 */
	public static String bytesToHex(byte[] bytes) {
	    char[] hexChars = new char[bytes.length * 2];
	    for ( int j = 0; j < bytes.length; j++ ) {
	        // Masking with 0xFF stops sign extension, so byte -1 becomes 255 and v >>> 4 gives 15
	        // rather than a negative index.
	        int v = bytes[j] & 0xFF;
	        hexChars[j * 2] = hexArray[v >>> 4];
	        hexChars[j * 2 + 1] = hexArray[v & 0x0F];
	    }
	    return new String(hexChars);
	}
	

	/**
	 * Walks the numOfFrameInt frames in packet, checks each checksum and concatenates their data
	 * bytes, then overwrites the start of packet with the first getNeedReceivedDataSizeInt of
	 * them. Returns 0 on success, -16, -22, -255 or a negated device error code for an error
	 * reply, and -19 for a checksum mismatch or any exception, such as a frame running past the
	 * array.
	 */
	protected int parsePacket(byte[] packet, CSCommDataAnalysisObj obj) {
		try {
			int numOfFrameInt = obj.getNumOfFrameInt();
			int length = 0;
			// Each frame declares its own length in one unsigned byte, so 255 bytes per frame is
			// always enough room for its data.
			int size = splitFrameDataLength * numOfFrameInt;
			byte[] byteArray = new byte[size];
			byte checksum = 0;
			ByteBuffer dataBytesBuf = ByteBuffer.wrap(byteArray);
			byte[] singleFramePacket;
			int readLengthStartIndex = 0;
			for (int i = 0; i < numOfFrameInt; i++) {
				if (i == 0) {
					// Byte 1 of every frame is that frame's total length, counting its leading
					// bytes, checksum and final byte.
					length = 0xFF & packet[1];
					// 62 marks a successful response; anything else is an error reply
					if (packet[2] != 62) {
						// Status 1 yields -16, and any status other than 1, 62 or 63 yields -255.
						if (packet[2] == 1) {
							return -16;
						}
						else if (packet[2] == 63) {
							// A coded error frame is 9 bytes: two leading bytes, status 63, a
							// 4-byte error code, the checksum and a final byte. The code is
							// returned negated, so code 5 gives -5.
							if (length == 1 + 4 + 1 + 2 + 1) {
								byte[] errorCode = new byte[4];
								System.arraycopy(packet, 3, errorCode, 0, 4);
								return -CommConst.byteArrayToInt(errorCode);
							}
							else {
								logger.error("unpackage error: " + bytesToHex(packet));
								return -22;
							}
						}
						else {
							return -255;
						}
					}
				}
				else {
					// Later frames have no status byte; readLengthStartIndex points at the start
					// of the current frame.
					length = 0xFF & packet[readLengthStartIndex + 1];
				}

				singleFramePacket = Arrays.copyOfRange(packet, readLengthStartIndex, readLengthStartIndex + length);

				readLengthStartIndex += length;
				// Frames of length 2 or less carry no data and are skipped without a checksum
				// check.
				if (length - 2 > 0) // has data
				{
					// The checksum sits at index length-2 and is computed from the length-2 bytes
					// before it.
					checksum = calculateChecksum(singleFramePacket, length - 2);
					if (checksum != singleFramePacket[length - 2]) {
						return -19;
					}
					// First-frame data starts after the status byte at offset 3 and holds length-5
					// bytes, so a 15-byte frame yields 10 data bytes; later frames start at offset
					// 2 and hold length-4.
					if (i == 0) {
						dataBytesBuf.put(singleFramePacket, 3, length - 2 - 2 - 1);
					} else {
						dataBytesBuf.put(singleFramePacket, 2, length - 2 - 2);
					}
				}
			}

			// The data lands at index 0 of packet, so callers read response fields from offset 0,
			// not after a header; bytes past the requested size keep their old values.
			dataBytesBuf.rewind();
			dataBytesBuf.get(packet, 0, obj.getNeedReceivedDataSizeInt());
			return 0;

		} catch (Exception e) {
			e.printStackTrace();
			return -19;
		}

	}

	@Override
	protected byte[] packPacket(Device d, byte[] netData) {
		byte[] packet = null;
		// Up to 251 data bytes fit one frame whose length byte (data+4) stays within 255; anything
		// larger is split over 192-byte frames.
		if (netData.length > 251) {
			int addr = 0;
			byte checksum = 0;
			int count = 0;
			int length = 0;
			try {
				// An address that does not parse leaves addr at 0, matching the single-frame
				// branch.
				addr = Integer.parseInt(d.getAddress());
			} catch (Exception e) {
			}
			
			//header is 4 bytes, plus data
			count = (netData.length+4) / dataBytesOfOneFullFrame;
			// The stream being split is the 4-byte total length plus netData, in 188-byte chunks.
			// For example, 300 data bytes give 304 = 188 + 116, so two frames with a 116-byte last
			// chunk.
			int lastPacketLength = (netData.length+4) % dataBytesOfOneFullFrame;

			if (lastPacketLength > 0) {
				count = count + 1;
			}
   
			//number of frame, multiply 4, each frame has 4 bytes header
			length = count * 4 + netData.length + 4;
			// For 300 data bytes this is 2*4 + 304 = 312, which is a 192-byte first frame plus a
			// 120-byte last frame.
			packet = new byte[length];
			
			byte[] firstPacket = new byte[192];
			// The first frame's second byte is 0 and continuation frames use 1. The first frame
			// also carries the whole packet length at bytes 2..5, leaving room for 184 data bytes.
			firstPacket[0] = (byte)addr;
			firstPacket[1] = 0;
			int indexInNetData = 0;
			int indexInPacket = 0;
			//data length in first frame is 4 bytes
			System.arraycopy(CommConst.intToByteArray(length), 0, firstPacket, 2, 4);
			//copy first 184 bytes
			System.arraycopy(netData, indexInNetData, firstPacket, 6, 184);
			indexInNetData += 184;
			// The checksum is computed from the 190 bytes before it, and every full frame ends
			// with a zero byte.
			checksum = calculateChecksum(firstPacket,190);
			firstPacket[190] = checksum;
			firstPacket[191] = 0;
			System.arraycopy(firstPacket, 0, packet, indexInPacket, 192);
			indexInPacket += 192;
			
			// The first frame and any partial last frame are written outside the loop, so only
			// full middle frames remain. For 372 data bytes (376 = 2*188), count goes from 2 to 1
			// and one 188-byte frame follows the first.
			if (lastPacketLength >0) {
				count = count-2;
			} else {
				count = count-1;
			}
			
			for (int i=0 ; i < count;i++) {
				byte[] loopPacket = new byte[192];
				loopPacket[0] = (byte)addr;
				loopPacket[1] = 1;
				System.arraycopy(netData, indexInNetData, loopPacket, 2, dataBytesOfOneFullFrame);
				indexInNetData += dataBytesOfOneFullFrame;
				checksum = calculateChecksum(loopPacket,190);
				loopPacket[190] = checksum;
				loopPacket[191] = 0;
				System.arraycopy(loopPacket, 0, packet, indexInPacket, 192);
				indexInPacket += 192;
			}
			if (lastPacketLength > 0) {
				// The last frame holds only the leftover bytes and is 2 + lastPacketLength + 2
				// long; its checksum comes from its first lastPacketLength+2 bytes.
				byte[] lastPacket = new byte[2+lastPacketLength+2];
				lastPacket[0] = (byte)addr;
				lastPacket[1] = 1;
				System.arraycopy(netData, indexInNetData, lastPacket, 2, lastPacketLength);
				checksum = calculateChecksum(lastPacket,lastPacketLength+2);
				lastPacket[2+lastPacketLength] = checksum;
				lastPacket[2+lastPacketLength+1] = 0;
				System.arraycopy(lastPacket, 0, packet, indexInPacket, lastPacketLength+4);
			}
			
		}else
		{
			int addr = 0;
			packet = new byte[netData.length + 4];
			try {
				// Only the low 8 bits of the parsed address are kept; an address that does not
				// parse is sent as 0.
				addr = Integer.parseInt(d.getAddress());
				packet[0] = (byte)addr;
			} catch (Exception e) {
				packet[0] = 0;
			}
			// The length byte counts the whole frame, so 10 data bytes give 14.
			packet[1] = (byte) (netData.length + 2 + 2);
			for (int i = 0; i < netData.length; i++) {
				packet[i + 2] = netData[i];
			}
			// The checksum is computed from the address, length and data bytes, netData.length+2
			// in all, and a zero byte closes the frame.
			packet[netData.length + 2] = calculateChecksum(packet,netData.length+2);
			packet[netData.length + 3] = 0;
		}
		
		return packet;
	}
	
	
	/**
	 * Sizes a response. A non-positive request leaves the frame count and total at 0. Up to 250
	 * data bytes fit one frame of n+5 bytes, so 10 gives 15. Above that, the data plus the one
	 * status byte is split into 188-byte frames, each adding 4 bytes: 500 gives 501 = 2*188 + 125,
	 * so 3 frames and 500+12+1 = 513. Returns false only if a step throws, for example on a null
	 * obj.
	 */
	@Override
	public boolean calculateTotalNeedReceiveBytes(int needReceiveDataBytes, CSCommDataAnalysisObj obj)
	{
		try {
			int numOfFrameInt = 0;
			int totalNeedReceiveBytes = 0;
			if (needReceiveDataBytes > 0)
			{
				if (needReceiveDataBytes > 250)
				{
					numOfFrameInt = (needReceiveDataBytes+1) / dataBytesOfOneFullFrame;
					if ((needReceiveDataBytes+1) % dataBytesOfOneFullFrame >0) {
						numOfFrameInt = numOfFrameInt + 1;
					}
					totalNeedReceiveBytes = needReceiveDataBytes + numOfFrameInt * 4 + 1;
				}
				else
				{
					numOfFrameInt = 1;
					totalNeedReceiveBytes = needReceiveDataBytes + 4 + 1;
				}
			}
			// The requested data size is stored even when it is not positive.
			obj.setNeedReceivedDataSizeInt(needReceiveDataBytes);
			obj.setNumOfFrameInt(numOfFrameInt);
			obj.setTotalNeedReceiveBytes(totalNeedReceiveBytes);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Reads the DataLogger status into loggerStatus
	 * 
	 * @param loggerStatus
	 * @return
	 */
	@Override
	public int getLoggerStatus(Device dev, CSCOMM_LOGGER_STATUS loggerStatus) {
		// Returns the sendCommand reply and treats a positive value as success, setting
		// GET_LOGGER_STATUS_SUC to match. Any exception gives -255 and leaves the flag untouched.
		int reply = -255;
		try {
			// send command to MCU
			byte[] comm = this.getCommandsUtil().commandLoggerGetStatus();
			// Ten data bytes fit one frame, so the response buffer is 15 bytes.
			int needReceivedDataSizeInt = 10;
			
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			boolean result = this.calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj);
			if (!result)
				return -255;
			
			// command will return MCU response soon after receiving the command
			byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
			reply = this.sendCommand(dev, comm, response, obj);
			if (reply > 0) {
				loggerStatus.parseByteArray(response);
				loggerStatus.GET_LOGGER_STATUS_SUC = true;
			} else {
				loggerStatus.GET_LOGGER_STATUS_SUC = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -255;
		}

		return reply;
	}
	
	
	/**
	 * AC power on --> true, otherwise false; null when the status cannot be read
	 */
	public Boolean isAcPowerON(Device dev) {
		// Sends the same status query as getLoggerStatus but decodes only one part of it. Null
		// covers a sizing failure, a non-positive reply or any exception.
		int reply = -255;
		try {
			// send command to MCU
			byte[] comm = this.getCommandsUtil().commandLoggerGetStatus();
			int needReceivedDataSizeInt = 10;
			
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			boolean result = this.calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj);
			if (!result)
				return null;
			
			// command will return MCU response soon after receiving the command
			byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
			reply = this.sendCommand(dev, comm, response, obj);
			if (reply > 0) {
				byte[] status = new byte[4];
				// Bytes 4..7 of the ten status bytes form an int. The result is true only when
				// both 0x400 and 0x4000 are set, so 0x4400 gives true and 0x4000 alone gives
				// false.
				System.arraycopy(response, 4, status, 0, 4);
				int statusInt = CommConst.byteArrayToInt(status);
				if ((statusInt & 0x400) == 0x400) { // AC power state known
					if ((statusInt & 0x4000) == 0x4000) { // AC power on
						return true;
					}
					else
						return false;
				}else
					return false;
			} else {
				return null;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	
	/**
	 * SD IN --> true, SD out ->false
	 */
	public Boolean isSDCardIN(Device dev) {
		// Same query and null cases as isAcPowerON.
		int reply = -255;
		try {
			// send command to MCU
			byte[] comm = this.getCommandsUtil().commandLoggerGetStatus();
			int needReceivedDataSizeInt = 10;
			
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			boolean result = this.calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj);
			if (!result)
				return null;
			
			// command will return MCU response soon after receiving the command
			byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
			reply = this.sendCommand(dev, comm, response, obj);
			if (reply > 0) {
				byte[] status = new byte[2];
				// Bytes 8..9, the last two of the ten, form a short; only bit 0 is tested, so sign
				// extension into the int does not affect the result.
				System.arraycopy(response, 8, status, 0, 2);
				int statusInt = CommConst.byteArrayToShort(status);

				if ((statusInt & 1) == 1) { // SD card in
					return true;
				}else
					return false;
			} else {
				return null;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	
	@Override
	public int setLoggerProtocolHeaderSetting(Device dev, CSCOMM_LOGGER_HEADER_SETTING settings) {
		// The settings argument is not read; the values held in CommConstDS310.loggerSettings are
		// sent instead through setLoggerSetting.
		return this.setLoggerSetting(dev, CommConstDS310.loggerSettings);
	}
	
	
	/**
	 * Writes five parts of the logger setting as separate commands in a fixed order, all with one
	 * access code fetched first. The first non-positive reply is returned at once, so earlier
	 * steps stay applied on the device and later ones are not sent. Full success returns 0; an
	 * exception returns -255.
	 */
	public int setLoggerSetting(Device dev, CSCOMM_LOGGER_SETTING_DS310 loggerSetting) {
		int reply = -255;
		try {
			byte[] accessCode = CommConst.shortToByteArray(this.requestAccessCode(dev));
			byte[] comm;
			int needReceivedDataSizeInt = 4;
			// send command to MCU
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			// One sizing object and one response buffer serve all five commands, since each reply
			// expects 4 data bytes.
			boolean result = this.calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj);
			if (!result)
				return -255;
			byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
			
			//set number of enabled channels
			comm = this.getCommandsUtil().commandLoggerSetLoggerSetting(CommConstDS310.LOG_CONTROL_LOG_SETTINGS_NUM_CH,loggerSetting,accessCode);
			reply = this.sendCommand(dev, comm, response, obj);
			if (reply <= 0)
				return reply;
			//set sampling rate	
			comm = this.getCommandsUtil().commandLoggerSetLoggerSetting(CommConstDS310.LOG_CONTROL_LOG_SETTINGS_RATE,loggerSetting,accessCode);
			reply = this.sendCommand(dev, comm, response, obj);
			if (reply <= 0)
				return reply;
			//set recordering mode	
			comm = this.getCommandsUtil().commandLoggerSetLoggerSetting(CommConstDS310.LOG_CONTROL_LOG_SETTINGS_MODE,loggerSetting,accessCode);
			reply = this.sendCommand(dev, comm, response, obj);
			if (reply <= 0)
				return reply;
			//set alarm time
			comm = this.getCommandsUtil().commandLoggerSetLoggerSetting(CommConstDS310.LOG_CONTROL_LOG_SETTINGS_ALARM_TIME,loggerSetting,accessCode);
			reply = this.sendCommand(dev, comm, response, obj);
			if (reply <= 0)
				return reply;
			
			//set enabled chArray
			comm = this.getCommandsUtil().commandLoggerSetLoggerSetting(CommConstDS310.LOG_CONTROL_LOG_SETTINGS_CH_ARRAY,loggerSetting,accessCode);
			reply = this.sendCommand(dev, comm, response, obj);
			System.out.println("setLoggerSetting reply="+reply);
			if (reply <= 0)
				return reply;
			
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			return -255;
		}
	}
	
	/**
	 * Returns the raw sendCommand reply; a sizing failure or an exception gives -255, whereas the
	 * RS485 setters return -1 on exception.
	 */
	public int setEthernetSetting(Device dev, CSCOMM_ETHERNET_SETTING_DS310 ethernetSetting) {
		int reply = -255;
		try {
			byte[] comm = this.getCommandsUtil().commandCommSetEthernetSetting(ethernetSetting);
			
			int needReceivedDataSizeInt = 4;
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			boolean result = this.calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj);
			if (!result)
				return -255;
			byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
			reply = this.sendCommand(dev, comm, response, obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return reply;
	}
	
	/**
	 * Returns a new setting parsed from the response, or null for a sizing failure, a non-positive
	 * reply or an exception.
	 */
	public CSCOMM_ETHERNET_SETTING_DS310 getEthernetSetting(Device dev) {
		CSCOMM_ETHERNET_SETTING_DS310 setting = null;
		int reply = -255;
		try {
			byte[] comm = this.getCommandsUtil().commandCommGetEthernetSetting();
			
			// The Ethernet setting reply has 27 data bytes, so it arrives as one 32-byte frame.
			int needReceivedDataSizeInt = 27;
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			boolean result = this.calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj);
			if (!result)
				return null;
			byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
			reply = this.sendCommand(dev, comm, response, obj);
			if (reply <= 0) {
				return null;
			}
			setting = new CSCOMM_ETHERNET_SETTING_DS310();
			setting.parseByteArray(response);
			return setting;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	public int getRS485Address(Device dev) {
		int reply = -255;
		try {
			// send command to MCU
			byte[] comm = this.getCommandsUtil().commandGetRS485Address();
			int needReceivedDataSizeInt = 4;
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			boolean result = this.calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj);
			if (!result)
				return -255;
			byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
			reply = this.sendCommand(dev, comm, response, obj);
			if (reply <= 0) {
				return -1;
			}
			// The address is the first data byte, converted with CommConst.byteToInt; a failed
			// send or an exception gives -1 rather than the reply code.
			return CommConst.byteToInt(response[0]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	@Override
	public int setRS485Address(Device dev, int address) {
		int reply = -255;
		try {
			byte[] comm = this.getCommandsUtil().commandSetRS485Address(address);
			int needReceivedDataSizeInt = 4;
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			boolean result = this.calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj);
			if (!result)
				return -255;
			byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
			reply = this.sendCommand(dev, comm, response, obj);
			
			// The new address is stored in dev only after a positive reply, because packPacket
			// takes each frame's address byte from dev.getAddress(), so later commands reach the
			// device at its new address.
			if (reply>0) {
				dev.setAddress(String.valueOf(address));
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		return reply;
	}
	
	/**
	 * Sets the RS485 address on the device without updating the address stored in dev.
	 * 
	 * @param dev
	 * @param address
	 * @return
	 */
	public int setRS485AddressNoChanngeDeviceAddress(Device dev, int address) {
		// Because dev keeps its old address, frames built by packPacket afterwards still carry the
		// old address byte.
		int reply = -255;
		try {
			byte[] comm = this.getCommandsUtil().commandSetRS485Address(address);
			int needReceivedDataSizeInt = 4;
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			boolean result = this.calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj);
			if (!result)
				return -255;
			byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
			reply = this.sendCommand(dev, comm, response, obj);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		return reply;
	}
	
	
	/**
	 * Returns the raw sendCommand reply, or -1 on exception.
	 */
	public int setRS485Protocol(Device dev, int protocol) {
		int reply = -255;
		try {
			byte[] comm = this.getCommandsUtil().commandSetRS485Protocol(protocol);
			int needReceivedDataSizeInt = 4;
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			boolean result = this.calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj);
			if (!result)
				return -255;
			byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
			reply = this.sendCommand(dev, comm, response, obj);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		return reply;
	}
	
	public int getRS485Protocol(Device dev) {
		int reply = -255;
		try {
			// send command to MCU
			byte[] comm = this.getCommandsUtil().commandGetRS485Protocol();
			int needReceivedDataSizeInt = 4;
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			boolean result = this.calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj);
			if (!result)
				return -255;
			byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
			reply = this.sendCommand(dev, comm, response, obj);
			if (reply <= 0) {
				return reply;
			}
			// Only the first of the four bytes is used, returned as a signed byte, so the result
			// lies in -128..127. A failed send returns its reply; an exception returns -1.
			return response[0];
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	
	public int getEthernetProtocol(Device dev) {
		int reply = -255;
		try {
			// send command to MCU
			byte[] comm = this.getCommandsUtil().commandGetEthernetProtocol();
			int needReceivedDataSizeInt = 4;
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			boolean result = this.calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj);
			if (!result)
				return -255;
			byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
			reply = this.sendCommand(dev, comm, response, obj);
			if (reply <= 0) {
				return reply;
			}
			// All four data bytes form the protocol value through CommConst.byteArrayToInt.
			return CommConst.byteArrayToInt(response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	public int getEthernetMBAddress(Device dev) {
		int reply = -255;
		try {
			// send command to MCU
			byte[] comm = this.getCommandsUtil().commandGetEthernetMBAddress();
			int needReceivedDataSizeInt = 4;
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			boolean result = this.calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj);
			if (!result)
				return -255;
			byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
			reply = this.sendCommand(dev, comm, response, obj);
			if (reply <= 0) {
				return reply;
			}
			// The first two data bytes form the address through CommConst.byteArrayToShort.
			return CommConst.byteArrayToShort(response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	/**
	 * Same pattern as setRS485Protocol: the raw reply, or -1 on exception.
	 */
	public int setEthernetProtocol(Device dev, int protocol) {
		int reply = -255;
		try {
			byte[] comm = this.getCommandsUtil().commandSetEthernetProtocol(protocol);
			int needReceivedDataSizeInt = 4;
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			boolean result = this.calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj);
			if (!result)
				return -255;
			byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
			reply = this.sendCommand(dev, comm, response, obj);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		return reply;
	}
	
	
	
	/**
	 * The short address goes to the command builder as given; returns the raw reply, or -1 on
	 * exception.
	 */
	public int setEthernetMBAddress(Device dev, short address) {
		int reply = -255;
		try {
			byte[] comm = this.getCommandsUtil().commandSetEthernetMBAddress(address);
			int needReceivedDataSizeInt = 4;
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			boolean result = this.calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj);
			if (!result)
				return -255;
			byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
			reply = this.sendCommand(dev, comm, response, obj);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		return reply;
	}
	
	/**
	 * Both values are passed to the command builder and the reply expects 4 data bytes; the result
	 * is the raw reply, or -1 on exception.
	 */
	public int setStructVersion(Device dev, int struct_version, int eep_status) {
		int reply = -255;
		try {
			byte[] comm = this.getCommandsUtil().commandSetStructVersion(struct_version, eep_status);
			int needReceivedDataSizeInt = 4;
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			boolean result = this.calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj);
			if (!result)
				return -255;
			byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
			reply = this.sendCommand(dev, comm, response, obj);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		return reply;
	}


	/*
	 * Wraps device commands as request/response exchanges over the inherited CSComm transport. Each
	 * method builds a command through getCommandsUtil() and has calculateTotalNeedReceiveBytes fill a
	 * CSCommDataAnalysisObj from the expected payload length. It then sizes a receive buffer from that
	 * object and calls sendCommand. Setters mostly hand back the reply code, and getters decode the
	 * first response bytes or parse the whole buffer into a struct. The logger methods first call
	 * requestAccessCode and embed the returned code in each command, and startLogger also brackets its
	 * command with saveAccessRight and releaseAccessRight.
	 */


	/**
	 * Returns null in three cases: buffer sizing fails, the reply is zero or negative, or anything
	 * throws. Otherwise it returns a struct parsed from the raw response buffer.
	 */
	public CSCOMM_STRUCT_VERSION getStructVersion(Device dev)
	{
		int reply = -255;
		
		try
		{
			byte[] comm = getCommandsUtil().commandGetStructVersion();
			
			// This is the payload length only; the buffer is sized from the total that
			// calculateTotalNeedReceiveBytes stores in obj, which sendCommand also receives.
			int needReceivedDataSizeInt = 4;
			
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			if(!calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj))
			{
				return null;
			}
			
			byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
			reply = sendCommand(dev, comm, response, obj);
			
			// A reply of zero counts as failure here, the same as a negative one.
			if(reply <= 0)
			{
				return null;
			}

			CSCOMM_STRUCT_VERSION version = new CSCOMM_STRUCT_VERSION();
			version.parseByteArray(response);
			
			return version;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Returns sendCommand's reply unchanged and never inspects the response bytes. It gives -255
	 * when sizing fails and -1 on an exception.
	 */
	public int setDeviceLanguage(Device dev,int languageIndex) 
	{
		int reply = -255;

		try
		{	
			byte[] comm = getCommandsUtil().commandSetLANGUAGE(languageIndex);
			
			int needReceivedDataSizeInt = 4;
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			
			if(!calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj))
			{
				return -255;
			}
			
			byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
			reply = sendCommand(dev, comm, response, obj);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return -1;
		}	
		
		return reply;
	}
	
	/**
	 * On success the result is the first response byte converted by CommConst.byteToInt. A zero or
	 * negative reply is passed back as it is.
	 */
	public int getDeviceLanguage(Device dev) 
	{
		int reply = -255;

		try
		{
			byte[] comm = getCommandsUtil().commandGetLANGUAGE();
			
			int needReceivedDataSizeInt = 4;
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			if(!calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj))
			{
				return -255;
			}
			
			byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
			reply = sendCommand(dev, comm, response, obj);
		
			if(reply <= 0)
			{
				return reply;
			}

			return CommConst.byteToInt(response[0]);	
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return -1;
		}
	}
	
	
	/**
	 * The command carries the device identification together with the passcode. The result is the
	 * first response byte as an int, and a non-positive reply is returned unchanged.
	 */
	public int serviceAuthentication(Device dev,int passcode)
	{
		int reply = -255;

		try
		{
			byte[] comm = getCommandsUtil().commandServiceLinkAuthtication(dev.getIdentification(),passcode);
			
			int needReceivedDataSizeInt = 4;
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			
			if(!calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj))
			{
				return -255;
			}
			
			byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
			reply = sendCommand(dev, comm, response, obj);
			
			if(reply <= 0)
			{
				return reply;
			}

			return CommConst.byteToInt(response[0]);
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return -1;
		}
	}
	
	/**
	 * Same flow as setDeviceLanguage: the argument goes to commandSetDeviceAccessRigth and the
	 * reply code is returned without reading the response.
	 */
	public int setDeviceAccessRigth(Device dev,int accessRight) 
	{
		int reply = -255;

		try
		{	
			byte[] comm = getCommandsUtil().commandSetDeviceAccessRigth(accessRight);
			
			int needReceivedDataSizeInt = 4;
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			
			if(!calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj))
			{
				return -255;
			}
			
			byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
			reply = sendCommand(dev, comm, response, obj);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return -1;
		}	
		
		return reply;
	}
	
	/**
	 * Reads one byte of access-right state from the first response byte; a non-positive reply is
	 * returned as it is.
	 */
	public int getDeviceAccessRigth(Device dev) 
	{
		int reply = -255;

		try
		{
			byte[] comm = getCommandsUtil().commandGetDeviceAccessRight();
			
			int needReceivedDataSizeInt = 4;
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			if(!calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj))
			{
				return -255;
			}
			
			byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
			reply = sendCommand(dev, comm, response, obj);
		
			if(reply <= 0)
			{
				return reply;
			}

			return CommConst.byteToInt(response[0]);	
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return -1;
		}
	}
	
	/**
	 * Unlike most setters here, an exception does not return -1. The method returns whatever reply
	 * holds at that point, which stays -255 if the throw came before sendCommand assigned it.
	 */
	public int setMB485MDriverSetting(Device dev, CSCOMM_MB_DRIVER_SETTING settings)
	{
		int reply = -255;
		
		try
		{
			byte[] comm = getCommandsUtil().commandSetMB485MDriverSetting(settings);
			int needReceivedDataSizeInt = 4;
			
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			if(!calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj))
			{
				return -255;
			}
			
			byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
			reply = sendCommand(dev, comm, response, obj);

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return reply;
	}
	
	/**
	 * Passes the float to commandSetMeasureErrorValue and returns the reply code, or -1 on an
	 * exception.
	 */
	public int setMeasureErrorValue(Device dev, float value)
	{
		int reply = -255;
		try
		{
			byte[] comm = getCommandsUtil().commandSetMeasureErrorValue(value);
			
			int needReceivedDataSizeInt = 4;
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			if(!calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj))
			{
				return -255;
			}
			
			byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
			reply = sendCommand(dev, comm, response, obj);

		}
		catch (Exception e)
		{
			e.printStackTrace();
			return -1;
		}
		
		return reply;
	}
	
	/**
	 * The index and struct are both encoded into one command, and only the reply code comes back.
	 */
	public int setEXTANAADDITIONAL_TYPE(Device dev,int index,CSCOMM_EXT_ANA_ADDITIONAL_TYPE type)
	{
		int reply = -255;
		
		try
		{
			byte[] comm = getCommandsUtil().commandSetEXTANAADDITIONAL_TYPE(index, type);
			
			int needReceivedDataSizeInt = 4;
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			if(!calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj))
			{
				return -255;
			}
			
			byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
			reply = sendCommand(dev, comm, response, obj);
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
			
			return -1;
		}
		
		return reply;
	}
	
	/**
	 * Expects a 47-byte payload. It returns null on sizing failure, a non-positive reply or an
	 * exception, and otherwise returns the struct parsed from the buffer.
	 */
	public CSCOMM_EXT_ANA_ADDITIONAL_TYPE getEXTANAADDITIONAL_TYPE(Device dev,int index)
	{
		
		int reply = -255;
		CSCOMM_EXT_ANA_ADDITIONAL_TYPE additionalType = null;
		
		try
		{
			byte[] comm = getCommandsUtil().commandGetEXTANAADDITIONAL_TYPE(index);
			
			int needReceivedDataSizeInt = 47;
			
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			if(!calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj))
			{
				return null;
			}
			
			byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
			reply = sendCommand(dev, comm, response, obj);
			
			if(reply <= 0)
			{
				return null;
			}
			
			additionalType = new CSCOMM_EXT_ANA_ADDITIONAL_TYPE();
			additionalType.parseByteArray(response);
		}
		catch (Exception e)
		{
			e.printStackTrace();

			return null;
		}
		
		return additionalType;
		
	}
	
	/**
	 * Sends the short value through commandSetEXTANAADDITIONAL_TYPE_CRC; the return codes follow
	 * the other setters.
	 */
	public int setEXTANAADDITIONAL_TYPE_CRC(Device dev,short crc)
	{
		int reply = -255;
		try
		{
			byte[] comm = getCommandsUtil().commandSetEXTANAADDITIONAL_TYPE_CRC(crc);
			
			int needReceivedDataSizeInt = 4;
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			if(!calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj))
			{
				return -255;
			}
			
			byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
			reply = sendCommand(dev, comm, response, obj);
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
			
			return -1;
		}
		
		return reply;
	}
	
	/**
	 * Returns -255 (narrowed to short) when sizing fails or the reply is not positive, and -1 on
	 * an exception.
	 */
	public short getEXTANAADDITIONAL_TYPE_CRC(Device dev)
	{
		
		int reply = -255;
		
		try
		{
			byte[] comm = getCommandsUtil().commandGetEXTANAADDITIONAL_TYPE_CRC();
			
			int needReceivedDataSizeInt = 4;
			
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			if(!calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj))
			{
				return -255;
			}
			
			byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
			reply = sendCommand(dev, comm, response, obj);
			
			if(reply <= 0)
			{
				return -255;
			}
			
			// Only the first two of the four payload bytes form the value; the byte order is
			// whatever CommConst.byteArrayToShort applies.
			return CommConst.byteArrayToShort(response);
		}
		catch (Exception e)
		{
			e.printStackTrace();

			return -1;
		}
	}
	
	/**
	 * Decodes four payload bytes as a float. A non-positive reply falls through and is widened, so
	 * a reply of -3 comes back as -3.0F.
	 */
	public float getMeasureErrorValue(Device dev)
	{
		
		int reply = -255;
		
		try
		{
			byte[] comm = getCommandsUtil().commandGetMeasureErrorValue();
			
			int needReceivedDataSizeInt = 4;
			
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			if(!calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj))
			{
				return -255.0F;
			}
			
			byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
			reply = sendCommand(dev, comm, response, obj);
			
			if(reply > 0)
			{
				return CommConst.byteArrayToFloat(response);
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();

			return -1;
		}
		
		// a failed request returns its reply code
		return reply;
	}
	
	/**
	 * Expects a 22-byte payload for the driver struct. It returns null on any failure, including a
	 * reply of zero.
	 */
	public CSCOMM_MB_DRIVER_SETTING getMB485MDriverSetting(Device dev)
	{
		CSCOMM_MB_DRIVER_SETTING MBDriverSettings = null;
		int reply = -255;
		
		try
		{
			byte[] comm = getCommandsUtil().commandGetMB485MDriverSetting();
			
			int needReceivedDataSizeInt = 22;
			
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			if(!calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj))
			{
				return null;
			}
			
			byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
			reply = sendCommand(dev, comm, response, obj);
			
			if(reply <= 0)
			{
				return null;
			}
			
			MBDriverSettings = new CSCOMM_MB_DRIVER_SETTING();
			MBDriverSettings.parseByteArray(response);
		}
		catch (Exception e)
		{
			e.printStackTrace();

			return null;
		}
		
		return MBDriverSettings;
	}
	
	/**
	 * Mirrors setMB485MDriverSetting, including returning the current reply rather than -1 when an
	 * exception occurs.
	 */
	public int setMB485SDriverSetting(Device dev,CSCOMM_MB_DRIVER_SETTING setting)
	{
		int reply = -255;
		
		try
		{
			byte[] comm = getCommandsUtil().commandSetMB485SDriverSetting(setting);
			
			int needReceivedDataSizeInt = 4;
			
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			if(!calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj))
			{
				return -255;
			}
			
			byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
			reply = sendCommand(dev, comm, response, obj);

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return reply;
	}
	
	/**
	 * Same 22-byte layout and parsing as getMB485MDriverSetting, fetched through the S-variant
	 * command.
	 */
	public CSCOMM_MB_DRIVER_SETTING getMB485SDriverSetting(Device dev)
	{
		CSCOMM_MB_DRIVER_SETTING MBDriverSettings = null;
		int reply = -255;
		
		try
		{
			byte[] comm = getCommandsUtil().commandGetMB485SDriverSetting();
			
			int needReceivedDataSizeInt = 22;
			
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			if(!calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj))
			{
				return null;
			}
			
			byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
			reply = sendCommand(dev, comm, response, obj);
			
			if(reply <= 0)
			{
				return null;
			}
			
			MBDriverSettings = new CSCOMM_MB_DRIVER_SETTING();
			MBDriverSettings.parseByteArray(response);
		}
		catch (Exception e)
		{
			e.printStackTrace();

			return null;
		}
		
		return MBDriverSettings;
	}
	
	// 設定自動時Sart time
	public int setLoggerStartTimeAuto(Device dev) {
		int reply = -255;
		try {
			// A fresh access code is requested and converted to bytes before the command is built,
			// because the command embeds it.
			short requestCode = requestAccessCode(dev);
			byte[] reqCode = CommConst.shortToByteArray(requestCode);
			byte[] comm = getCommandsUtil().commandLoggerStartTimeAuto(reqCode);
			int needReceivedDataSizeInt = 4;

			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			if (!calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)) {
				return -255;
			}

			byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
			reply = sendCommand(dev, comm, response, obj);

			// Both branches return the reply, so a non-positive reply only differs by the message
			// printed to standard error.
			if (reply > 0) {
				return reply;
			} else {
				System.err.println("set log error 7 err = " + reply);
				return reply;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return reply;
		}
	}
	
	/**
	 * Writes a logger setting as a chain of commands: description, channel count, rate and mode,
	 * then optionally alarm time, then the channel array. Each of these steps sends a freshly
	 * requested access code. The chain stops at the first zero or negative reply and returns it.
	 * Full success returns 0, not the positive reply; an exception returns -255.
	 */
	public int setLoggerSettingByConfigSW(Device dev, CSCOMM_LOGGER_SETTING_DS310 setting,boolean needSetConfigTime)
	{
		int reply = -255;
		
		try
		{
			short requestCode = requestAccessCode(dev);
			byte[] reqCode = CommConst.shortToByteArray(requestCode);

			
			int needReceivedDataSizeInt = 4;
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			if(!calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj))
			{
				return -255;
			}
			
			// One buffer and one obj, sized for a 4-byte payload, are reused for every command in
			// this method, including the max-channel query.
			byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
			byte[] comm = getCommandsUtil().commandLoggerSetLoggerSetting(CommConstDS310.LOG_CONTROL_LOG_SETTINGS_DESP, setting,reqCode);
			
			reply = sendCommand(dev, comm, response, obj);
			if(reply <= 0)
			{
				System.err.println("set log error 1");
				return reply;
			}
			
			// The channel-count step is skipped when numberOfChannel is 0, and so is the array
			// step further down.
			if(setting.numberOfChannel != 0)
			{
				requestCode = requestAccessCode(dev);
				reqCode = CommConst.shortToByteArray(requestCode);
				comm = getCommandsUtil().commandLoggerSetLoggerSetting(CommConstDS310.LOG_CONTROL_LOG_SETTINGS_NUM_CH, setting,reqCode);
				
				reply = sendCommand(dev, comm, response, obj);
				if(reply <= 0)
				{
					System.err.println("set log error 2");
					return reply;
				}
			}
			
			// A new access code is requested before each settings write.
			requestCode = requestAccessCode(dev);
			reqCode = CommConst.shortToByteArray(requestCode);	
			comm = getCommandsUtil().commandLoggerSetLoggerSetting(CommConstDS310.LOG_CONTROL_LOG_SETTINGS_RATE, setting,reqCode);
			
			reply = sendCommand(dev, comm, response, obj);
			
			if(reply <= 0)
			{
				System.err.println("set log error 3+ reply = "+reply);
				return reply;
			}

			requestCode = requestAccessCode(dev);
			reqCode = CommConst.shortToByteArray(requestCode);	
			comm = getCommandsUtil().commandLoggerSetLoggerSetting(CommConstDS310.LOG_CONTROL_LOG_SETTINGS_MODE, setting,reqCode);
			
			reply = sendCommand(dev, comm, response, obj);
			
			if(reply <= 0)
			{
				System.err.println("set log error 4");
				return reply;
			}
			
			if(needSetConfigTime){
				
				requestCode = requestAccessCode(dev);
				reqCode = CommConst.shortToByteArray(requestCode);
				comm = getCommandsUtil().commandLoggerSetLoggerSetting(CommConstDS310.LOG_CONTROL_LOG_SETTINGS_ALARM_TIME, setting,reqCode);
				
				reply = sendCommand(dev, comm, response, obj);
				
				if(reply <= 0)
				{
					System.err.println("set log error 5");
					return reply;
				}
				
				// S331 devices also need the start time sent separately
				if (dev.getIdentification() == CommConstDS310.S331_DEVICE_ID) {
					// This start-time command reuses the alarm-time step's code without requesting
					// a new one. Its reply is only logged when negative. When numberOfChannel is 0
					// nothing overwrites it, so the final check returns it; for example, a reply
					// of -4 becomes the method's result.
					comm = getCommandsUtil().commandLoggerStartTimeAuto(reqCode);
					reply = sendCommand(dev, comm, response, obj);

					if (reply < 0) {
						System.err.println("set log error 7 error = " + reply);
					}
				}
			}

			if(setting.numberOfChannel != 0)
			{
				// The max-channel query carries no access code, and its reply replaces the earlier
				// one before the array step.
				comm = getCommandsUtil().commandGetMaxChannelCount();
				reply = sendCommand(dev, comm, response, obj);
				
				// Falls back to 100 when the query's reply is zero or negative; otherwise it uses
				// the first response byte, so the count ranges from 0 to 255.
				int maxCount = 100;
				if(reply > 0)
				{
					maxCount = CommConst.byteToInt(response[0]);
				}
				requestCode = requestAccessCode(dev);
				reqCode = CommConst.shortToByteArray(requestCode);
				comm = getCommandsUtil().commandLoggerSetLoggerArray(maxCount, setting,reqCode);
				reply = sendCommand(dev, comm, response, obj);
			}
			
			// Checks the array step's reply, or the last step actually sent when the array step
			// was skipped.
			if(reply <= 0)
			{
				return reply;
			}
			
			return 0;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			
			return -255;
		}
	}
	
	/**
	 * Uses the caller's access code instead of requesting one. It expects a 307-byte payload and
	 * returns null when parseByteArray reports false.
	 */
	@Override
	public CSCOMM_LOGGER_SETTING_CLASSIC getLoggerSetting(Device dev,byte[] accessCode)
	{
		CSCOMM_LOGGER_SETTING_CLASSIC loggerSetting = null;
		
		int reply = -255;
		
		try
		{
			byte[] comm = getCommandsUtil().commandLoggerGetLoggerSetting(CommConstDS310.LOG_CONTROL_LOG_SETTINGS_ALL,accessCode);
			
			int needReceivedDataSizeInt = 307;
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			if(!calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj))
			{
				return null;
			}
			
			byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
			reply = sendCommand(dev, comm, response, obj);
			
			if(reply <= 0)
			{
				return null;
			}
			
			loggerSetting = new CSCOMM_LOGGER_SETTING_CLASSIC();
			if(!loggerSetting.parseByteArray(response))
			{
				return null;
			}
			
			return loggerSetting;
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
			
			return null;
		}
		
	}
	
	/**
	 * Same flow as getLoggerSetting but with the newer command, a 408-byte payload and the DS310
	 * struct.
	 */
	public CSCOMM_LOGGER_SETTING_DS310 getLoggerSettingNew(Device dev,byte[] accessCode)
	{
		CSCOMM_LOGGER_SETTING_DS310 loggerSetting = null;
		
		int reply = -255;
		
		try
		{
			byte[] comm = getCommandsUtil().commandLoggerGetLoggerSettingNew(CommConstDS310.LOG_CONTROL_LOG_SETTINGS_ALL,accessCode);
			
			int needReceivedDataSizeInt = 408;
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			if(!calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj))
			{
				return null;
			}
			
			byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
			reply = sendCommand(dev, comm, response, obj);
			
			if(reply <= 0)
			{
				return null;
			}
			
			loggerSetting = new CSCOMM_LOGGER_SETTING_DS310();
			if(!loggerSetting.parseByteArray(response))
			{
				return null;
			}
			
			return loggerSetting;
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
		
	}
	
	@Override
	public int startLogger(Device dev) {
		int reply = -255;
		int saveAccessRightReply = -1;

		try {
			// The returned code is discarded; the command reads dev.getLoggerAccessCode() instead.
			// saveAccessRight must succeed, or -255 is returned with nothing released.
			requestAccessCode(dev);
			saveAccessRightReply = saveAccessRight(dev);
			if (saveAccessRightReply < 0) {
				return -255;
			}

			byte[] comm = getCommandsUtil()
					.commandLoggerStartLogger(
							CommConstDS310.LOG_CONTROL_LOG_START_ALARM_TIME,
							CommConst.shortToByteArray(dev.getLoggerAccessCode()));
			int needReceivedDataSizeInt = 4;

			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			if (!calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)) {
				return -255;
			}

			byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
			reply = sendCommand(dev, comm, response, obj);

			// Any reply of 0 or more returns at once, without releasing the access right. Only a
			// negative reply reaches releaseAccessRight.
			if (reply >= 0) {
				return reply;
			}

			releaseAccessRight(dev);
			return reply;
		} catch (Exception e) {
			// saveAccessRightReply starts at -1, so a throw before or inside saveAccessRight
			// skips the release. A throw after a successful save releases the right.
			if (saveAccessRightReply >= 0) {
				releaseAccessRight(dev);
			}
			e.printStackTrace();
			return -255;
		}
	}
	
	/**
	 * Sends the start command with a freshly requested code and never calls saveAccessRight or
	 * releaseAccessRight. The reply is returned as it is.
	 */
	public int startLoggerByCSNoNeedSaveAccessRight(Device dev)
	{
		int reply = -255;

		try
		{
			short requestCode = requestAccessCode(dev);
			
			byte[] reqCode = CommConst.shortToByteArray(requestCode);
			
			byte[] comm = getCommandsUtil().commandLoggerStartLogger(CommConstDS310.LOG_CONTROL_LOG_START_ALARM_TIME,reqCode);
			int needReceivedDataSizeInt = 4;
			
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			if(!calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj))
			{
				return -255;
			}
			
			byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
			reply = sendCommand(dev, comm, response, obj);
			
			return reply;
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
			
			return -255;
		}
	}


	/*
	 * Runs DS310 logger commands over the inherited CSComm transport. Each operation builds a command
	 * with getCommandsUtil(), sizes a response buffer by passing the expected payload length to
	 * calculateTotalNeedReceiveBytes on a CSCommDataAnalysisObj, calls sendCommand, then decodes the
	 * payload. Operations that change logger state first call requestAccessCode and put the device's
	 * access code into the command. Downloading a logged file runs readLoggerFinish, then
	 * readLoggerOpenFile, then chunked read commands appended to a local file, an optional Pref
	 * rewrite, and a closing readLoggerFinish. The static flag CommConstDS310.isDeleteLoggerFile is
	 * polled between steps and aborts a download with -256; other failures mostly yield -255 or null.
	 */



    @Override
	public int stopLogger(Device dev){
		int reply = -255; 
		try{
			// LogStop Cmd
			requestAccessCode(dev);

			byte[] comm = getCommandsUtil().commandLoggerStopLogger(CommConstDS310.LOG_STOP_TASK_ID, CommConstDS310.LOG_STOP_REASON_LOG_STOP_CMD, CommConst.shortToByteArray(dev.getLoggerAccessCode()));
			int needReceivedDataSizeInt = 4;
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			if (!calculateTotalNeedReceiveBytes(needReceivedDataSizeInt,obj))
				return -255;
			byte[] response = new byte[obj.getTotalNeedReceiveBytes()];			
			reply = sendCommand(dev, comm, response, obj);
			if (reply >= 0){

				reply = releaseAccessRight(dev);

				if (reply>=0)
					System.out.println("stop logger succ!");

				// Only this busy result is retried; any other negative release result ends the
				// method at once.
				int loggerIsBusy = -100663321;
				// retry releasing the access right while the logger reports busy
				if (reply == loggerIsBusy)
				{
					// The worst case is 1 initial wait plus 200 retries, each followed by a 100 ms
					// sleep, about 20.1 s in all.
					Thread.sleep(100);
					for(int j =0;j<200 ;j++)
					{
						reply = releaseAccessRight(dev);

						if (reply != loggerIsBusy)
							break;

						Thread.sleep(100);
					}
				}


				// If the logger is still busy after the last retry, the busy code is mapped to
				// ERROR_RELEASE_ACCESS_CODE like any other failed release.
				if (reply >=0) 
					return reply;
				else
					return ErrorCode.ERROR_RELEASE_ACCESS_CODE;
			}
			else{
				System.out.println("stop logger fail!");
				return reply;
			}
		}
		catch(Exception e){
			System.out.println("stop logger err!");
			e.printStackTrace();
			return -255;
		}
	}

    @Override
	public int setDeviceTime(Device dev,Calendar timeC){
		int reply = -255;
		try{
			//SetDeviceTime;
			long timeLong = CommConstDS310.RTCTimeToLong(CommConstDS310.CalendarToRTCTime(timeC));

			byte[] byteArray = new byte[8];
			ByteBuffer byteBuf = ByteBuffer.wrap(byteArray);
			// The order must be set before putLong, otherwise ByteBuffer writes big-endian. The 8
			// bytes go out low byte first.
			byteBuf.order(ByteOrder.LITTLE_ENDIAN);
			byteBuf.putLong(timeLong);

			byte[] comm = getCommandsUtil().commandSetDeviceTime(byteArray);
			int needReceivedDataSizeInt = 4;
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			if (!calculateTotalNeedReceiveBytes(needReceivedDataSizeInt,obj))
				return -255;
			byte[] response = new byte[obj.getTotalNeedReceiveBytes()];			
			reply = sendCommand(dev, comm, response, obj);
			if (reply > 0){
				System.out.println("Set device time succ!");
				return reply;
			}
			else{
				System.out.println("Set device time fail!");
				return reply;
			}
		}
		catch(Exception e){
			System.out.println("Set device time err!");
			e.printStackTrace();
			return -255;
		}
	}

    /**
     * Serializes the whole info struct through commandSetServiceINFO and expects a 4-byte
     * acknowledgement. The reply is returned as is, and an exception gives -255.
     */
    public int setServiceInfo(Device dev,CSCOMM_SERVICE_COMPANY_INFO info){
		int reply = -255;
		try
		{
			byte[] comm = getCommandsUtil().commandSetServiceINFO(info);
			int needReceivedDataSizeInt = 4;
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			if (!calculateTotalNeedReceiveBytes(needReceivedDataSizeInt,obj))
				return -255;
			byte[] response = new byte[obj.getTotalNeedReceiveBytes()];			
			reply = sendCommand(dev, comm, response, obj);
			if (reply > 0){
				System.out.println("Set service info succ!");
				return reply;
			}
			else{
				System.out.println("Set service info fail!");
				return reply;
			}
		}catch(Exception e)
		{
			System.out.println("\"Set service info err!");
			e.printStackTrace();
			return -255;
		}


	}


    /**
     * Expects a 116-byte payload and returns it parsed into a new struct. Any failed send or
     * exception returns null.
     */
    public CSCOMM_SERVICE_COMPANY_INFO getServiceInfo(Device dev){
		int reply = -255;
		try
		{
			byte[] comm = getCommandsUtil().commandGetServiceINFO();
			int needReceivedDataSizeInt = 116;
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			if (!calculateTotalNeedReceiveBytes(needReceivedDataSizeInt,obj))
				return null;
			byte[] response = new byte[obj.getTotalNeedReceiveBytes()];			
			reply = sendCommand(dev, comm, response, obj);
			if (reply > 0){
				CSCOMM_SERVICE_COMPANY_INFO info = new CSCOMM_SERVICE_COMPANY_INFO();
				info.parseByteArray(response);
				
				return info;
			}
			else{
				System.out.println("Get service info fail!");
				return null;
			}
		}catch(Exception e)
		{
			System.out.println("\"Get service info err!");
			e.printStackTrace();
			return null;
		}		
	}


    @Override
	public int getDeviceTime(Device dev, Calendar time) {
		int reply = -255;
		try{
			byte[] comm = getCommandsUtil().commandGetDeviceTime();
			int needReceivedDataSizeInt = 8;
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			if (!calculateTotalNeedReceiveBytes(needReceivedDataSizeInt,obj))
				return -255;
			byte[] response = new byte[obj.getTotalNeedReceiveBytes()];			
			reply = sendCommand(dev, comm, response, obj);
			if (reply > 0){
				byte[] byteArray = new byte[8];
				// The first 8 payload bytes are read as a little-endian long, the same layout
				// setDeviceTime writes.
				System.arraycopy(response, 0, byteArray, 0, 8);

				ByteBuffer byteBuf = ByteBuffer.wrap(byteArray);
				byteBuf.order(ByteOrder.LITTLE_ENDIAN);
				long timeLong = byteBuf.getLong();

				CommConstDS310.RTCLongToTime(time, timeLong);
				System.out.println("Get device time succ!");
				return reply;
			}
			else{
				System.out.println("Get device time fail!");
				return reply;
			}
		}
		catch(Exception e){
			System.out.println("Get device time err!");
			e.printStackTrace();
			return -255;
		}
	}

    
    @Override
	public int getLoggerNumberOfProtocolHeader(Device dev){
		// The logger reports one protocol header per stored file, so the file count doubles as the
		// header count.
		return getLoggerNumOfFiles(dev);
	}

    @Override
	public NProtocolHeader convertFileInformationToProtocolHeader(
			CSCOMM_LOGGER_FILE_INFO_DS310 pSetting, Device dev, short pheaderIndex) {
		NProtocolHeader pheader = new NProtocolHeader();
		try {
			Calendar time = Calendar.getInstance();
			CommConstDS310.RTCLongToTime(time,pSetting.timeFirstSample);
	
			// Drops the milliseconds, for example 1700000123456 becomes 1700000123000, so
			// StartTime is always on a whole second.
			pheader.StartTime= (time.getTimeInMillis()/1000) * 1000;
			pheader.SampleRate= pSetting.sampleRate;
			pheader.NumOfChannels = CommConst.byteToInt(pSetting.numOfChannel);
			pheader.NumOfSamples= pSetting.numOfSample;
			pheader.NumOfDevices = 1;
	
			pheader.setDescription(CommConst.ValidateString(byteArrayToUTFStringStopAt0(pSetting.decription)));
			pheader.FileName =CommConst.ValidateString(byteArrayToUTFStringStopAt0(pSetting.fileName));
		} 
		catch (Exception e) {	
			return null;
		}
		return pheader;
	}

	/**
	 * Returns the count taken from the first 4 payload bytes. If the reply is 0 or negative it
	 * returns that reply, so negative results are error codes, not counts.
	 */
	private int getLoggerNumOfFiles(Device dev){
		int reply = -255;
		try {
			byte[] comm = getCommandsUtil().commandLoggerGetFileNumber();
			int needReceivedDataSizeInt = 4;
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			if (!calculateTotalNeedReceiveBytes(needReceivedDataSizeInt,obj))
				return -255;
			byte[] response = new byte[obj.getTotalNeedReceiveBytes()];			
			reply = sendCommand(dev, comm, response, obj);
			if (reply>0)
			{
				return CommConst.byteArrayToInt(response);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -255;
		}
		return reply;
	}

    @Override
	public ArrayList<CSCOMM_LOGGER_FILE_INFO_DS310> getLoggerFileList(Device dev,int numOfFile,int control) {
		int reply = -255;
		try{

			requestAccessCode(dev);

			// each file info entry is 161 bytes, preceded by a one-byte file count
			int length = 161 * numOfFile + 1;
			int needReceivedDataSizeInt = length;
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			if (!calculateTotalNeedReceiveBytes(needReceivedDataSizeInt,obj))
				return null;
			byte[] response = new byte[obj.getTotalNeedReceiveBytes()];			
			
			byte[] comm=getCommandsUtil().commandLoggerGetFileList(CommConst.shortToByteArray(length), (byte)control, CommConst.shortToByteArray(dev.getLoggerAccessCode()));
			reply = sendCommand(dev, comm, response, obj);
			
			
			ArrayList<CSCOMM_LOGGER_FILE_INFO_DS310> ds310List = null;
			if (reply>0)
			{
				ds310List = new ArrayList<CSCOMM_LOGGER_FILE_INFO_DS310>();
				int oneLen = 161;
				int endIndex = 0;

				// The real count comes from the first response byte, read unsigned.
				// It replaces the requested numOfFile for the walk below.
				int responseNumOfFile = response[0] & 0xFF;

				length = oneLen * responseNumOfFile + 1;
				
				// For example, a count of 2 gives length 323 and slices [1,162) and [162,323).
				for(int i=1;i<length;i=i+oneLen){
					
					endIndex=i+oneLen;
					// copyOfRange pads with zeros if a slice runs past the end of the response.
					// Entries whose parseByteArray returns false are dropped silently.
					byte[] singlePacket = Arrays.copyOfRange(response,i,endIndex); 
					CSCOMM_LOGGER_FILE_INFO_DS310 structValue = new  CSCOMM_LOGGER_FILE_INFO_DS310 ();
					if (structValue.parseByteArray(singlePacket))
					 ds310List.add(structValue);
				}
			}

			return ds310List;
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
    @Override
	public int readLoggerFinish(Device dev) {
		byte[] comm = getCommandsUtil().commandLoggerReadingFinished(CommConst.shortToByteArray(dev.getLoggerAccessCode()));
		int needReceivedDataSizeInt = 4;
		CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
		if (!calculateTotalNeedReceiveBytes(needReceivedDataSizeInt,obj))
			return -255;
		byte[] response = new byte[obj.getTotalNeedReceiveBytes()];			

		int reply = sendCommand(dev, comm, response, obj);
		logger.info("Read logger Finish. reply = " + reply);
		return reply;
	}

    @Override
	public int readLoggerOpenFile(Device dev, String fileName, int interval) {
		if (fileName==null)
			return -255;
		if ("".equals(fileName.trim()))
			return -255;
		byte[] comm = getCommandsUtil().commandLoggerOpenFile(CommConst.stringToByteArray(fileName,12), (byte)interval, CommConst.shortToByteArray(dev.getLoggerAccessCode()));
		int needReceivedDataSizeInt = 4;
		CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
		if (!calculateTotalNeedReceiveBytes(needReceivedDataSizeInt,obj))
			return -255;
		byte[] response = new byte[obj.getTotalNeedReceiveBytes()];			
		int reply = sendCommand(dev, comm, response, obj);
		logger.info("Read Logger Open file. reply = " + reply);
		return reply;
	}

    @Override
	public int readLoggerCSDFileHeader(Device dev, String fileName, String databaseDirectory, int interval, int length,
			String writeFileName, CSMDF myDB) {
		logger.info("Read logger CSD file header.");
		int reply=-255;
		// The parts are joined by plain concatenation, so databaseDirectory must end with a
		// separator.
		File csdFile = new File(databaseDirectory + writeFileName);
		FileOutputStream fileOut=null;
		
		int sendTimes=0;
		int oneTimeRecLen=0;
		byte[] comm;
		byte[] chunk;
		try {
			if (CommConstDS310.isDeleteLoggerFile){
				if (fileOut != null)
					fileOut.close();
				return -256;
			}

			requestAccessCode(dev);
			reply = readLoggerFinish(dev);
			if (reply <=0)
				return -255;

			reply=readLoggerOpenFile(dev,fileName, interval);		

			if (reply>0){

				if (CommConstDS310.isDeleteLoggerFile){
					if (fileOut != null)
						fileOut.close();
					return -256;
				}

				// Opened in append mode, so any bytes already in the file are kept and the new
				// chunks follow them.
				fileOut = new FileOutputStream(csdFile, true);

				// This writes shared static state that other code may read: 1024 for DS300
				// devices, 2048 for the Ethernet stop-task id, and 32768 otherwise.
				if (CommConstDS310.DS300_DEVICE_ID == dev.getIdentification())
					CommConstDS310.LOGGER_READ_ONETIME_SIZE = 1024;
				else if (CommConstDS310.LOG_STOP_TASK_ID == CommConstDS310.LOG_STOP_TASK_ID_ETHERNET)
					CommConstDS310.LOGGER_READ_ONETIME_SIZE = 2048;
				else
					CommConstDS310.LOGGER_READ_ONETIME_SIZE = 32768;

				oneTimeRecLen = CommConstDS310.LOGGER_READ_ONETIME_SIZE;
				// For example, length 70000 with chunks of 32768 gives 2 full chunks plus a
				// remainder, so sendTimes is 3.
				sendTimes = length / oneTimeRecLen;
				if (length % oneTimeRecLen > 0)
					sendTimes = sendTimes + 1;

				CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();		

				// The result of this call is only logged and does not stop the download.
				reply=setLoggerReadingTime(dev,0);
				logger.info("Set logger reading time. reply = " + reply);
				for (int i = 1; i <= sendTimes; i++) {
					if (CommConstDS310.isDeleteLoggerFile){
						if (fileOut != null)
							fileOut.close();
						logger.error("COMM STOP AND DELETE FILE");
						return -256;
					}

					// the last chunk only holds the remaining bytes
					if (i * oneTimeRecLen > length)
						oneTimeRecLen = length - (i - 1) * oneTimeRecLen;

					// A fresh access code is requested before every chunk, and the same obj is
					// resized for each chunk.
					requestAccessCode(dev);


					int needReceivedDataSizeInt = oneTimeRecLen;
					if (!calculateTotalNeedReceiveBytes(needReceivedDataSizeInt,obj)) {
						fileOut.close();
						return -255;
					}

					byte[] response = new byte[obj.getTotalNeedReceiveBytes()];			
					comm = getCommandsUtil().commandLoggerReadFile(CommConst.intToByteArray(oneTimeRecLen), CommConst.shortToByteArray(dev.getLoggerAccessCode()));
					reply = sendCommand(dev, comm, response, obj);
					if (reply>0){
						chunk=new byte[oneTimeRecLen];
						System.arraycopy(response, 0, chunk, 0, oneTimeRecLen);

						fileOut.write(chunk); 
					}else {
						logger.error("Logger Read File. reply = " + reply);
						break;
					}
				}

				if (fileOut != null)
					fileOut.close();
				
				// a renamed copy gets a new Pref in its protocol and channel headers
				if (!fileName.equals(writeFileName)){
					RandomAccessFile ranFile = null;
					try {
						NProtocolHeader myPHeader = myDB.readProtocolHeader(csdFile);	
						// The new Pref is the current milliseconds times 100 plus a random 0 to
						// 99.
						myPHeader.Pref=System.currentTimeMillis()*100+(int)(Math.random()*100);
						ranFile = new RandomAccessFile(csdFile, "rwd");
						myPHeader.writePrefAndCRCIntoFile(ranFile, CSMDF.POSITION_PROTOCOL_HEADER,myPHeader.Pref,writeFileName);

						ArrayList<NChannelHeader> CHeaders = CSMDF.findChannelHeaders(myPHeader.Pref);
						int chSize=CHeaders.size();
						NChannelHeader chheader;
						long position=0;
						
						for (int i=0;i<chSize;i++){
							
							chheader=CHeaders.get(i);

							chheader.Pref=myPHeader.Pref;
							// Each channel header sits at a fixed 918-byte stride, so channel 2
							// starts 1836 bytes after POSITION_1ST_CHANNEL_HEADER.
							position=CSMDF.POSITION_1ST_CHANNEL_HEADER+chheader.ChannelNumber*918L;
							
							chheader.writePrefIntoFile(ranFile,position,chheader.Pref);
						}

						ranFile.close();
						
						if (CommConstDS310.isDeleteLoggerFile){
							if (fileOut != null)
								fileOut.close();

							if (ranFile != null)
								ranFile.close();
						
							return -256;
						}
						
					} catch (Exception e) {
						if (ranFile != null)
							ranFile.close();
						if (CommConstDS310.isDeleteLoggerFile){						
							return -256;
						}
						return -255;
					}
				}	

				// Ends the read session. Its result is ignored, and the method returns the last
				// read reply.
				readLoggerFinish(dev);
			}

		}
		catch (Exception e) {
			// On an exception the output stream is closed, with close errors only logged, and -255
			// is returned.
			if (fileOut != null)
				try {
					fileOut.close();
				} catch (IOException e1) {
					logger.error(e1.getMessage());
				}
			e.printStackTrace();
			return -255;
		}
		return reply;
	}


	/*
	 * Copies a data logger's stored samples from a device into a local CSD file and then updates that
	 * file's headers. Both public read methods follow the same sequence: request access, call
	 * readLoggerFinish, open the logger file on the device, and seek to a start time with
	 * setLoggerReadingTime, which is retried once after requesting access again. They then pull
	 * samples in blocks sized by the shared static CommConstDS310.LOGGER_READ_ONETIME_SIZE, stamp a
	 * running record ID into the first four bytes of each sample and append each block to the file.
	 * The full-file read fixes headers only for a running logger not stopped by power loss, taking
	 * per-channel min/max from the device through getRunningChannelMinMax, while the time-period read
	 * computes min/max itself as it copies. The static flag CommConstDS310.isDeleteLoggerFile is
	 * polled between steps and ends either read with -256.
	 */


	/**
	 * Read a Single Logger Sample
	 *
	 * @param myDB	 DataBase
	 * @param dev	   Device
	 * @param fileName  CSD fileName
	 * @param databaseDirectory  	  Database directory
	 * @param interval  read interval
	 * @param loggerFileInfo Logger File Info
	 * @param precentUtil precentUtil
	 * @return 最后一次设备读取的返回值；出错返回 -255，删除记录仪文件时返回 -256
	 */
	@Override
	public int readSingleLoggerCSDSample(CSMDF myDB, Device dev, String fileName, String databaseDirectory, int interval,
									 CSCOMM_LOGGER_FILE_INFO_DS310 loggerFileInfo, PercentageUtil precentUtil) {
		// Stays -255 if the CSD file is missing; on a successful run it ends as the reply of
		// readLoggerOpenFile or of the last readLoggerSample call.
		int reply = -255;
		FileOutputStream fileOut = null;
		try {
			// 打开csd文件
			File csdFile = new File(databaseDirectory + fileName);
			// The path joins databaseDirectory and fileName with no separator, so the directory
			// string must end with one; the file must already exist because samples are only
			// appended to it.
			if (!csdFile.exists()) {
				return reply;
			}
			// Each delete-flag check returns -256 and abandons the download, leaving any bytes
			// already appended in the file.
			if (CommConstDS310.isDeleteLoggerFile){
				if (fileOut != null) {
					fileOut.close();
				}
				return -256;
			}

			// Request Access
			requestAccessCode(dev); // 请求访问

			// Read Logger Finish
			readLoggerFinish(dev); // 读记录仪结束

			// Open Logger File
			reply = readLoggerOpenFile(dev, CommConst.byteArrayToString(loggerFileInfo.fileName), interval); // 打开记录仪
			// Only a positive reply from opening the device's logger file starts the download;
			// otherwise nothing is written and that reply is returned.
			if(reply > 0) {

				// Append mode places the sample records after the file's existing content.
				fileOut = new FileOutputStream(csdFile, true);
				if (CommConstDS310.isDeleteLoggerFile){
					if (fileOut != null) {
						fileOut.close();
					}
					return -256;
				}
				int recordID = 0;
				// Each sample record is a 4-byte record ID followed by one 8-byte double per
				// channel, so 4 channels give 4*8+4 = 36 bytes.
				int oneSampleLength = CommConst.byteToInt(loggerFileInfo.numOfChannel) * 8 + 4;
				if(oneSampleLength <= 0){
					return -255;
				}

				int numOfSample = loggerFileInfo.numOfSample;
				precentUtil.setAllProcess(numOfSample);
				precentUtil.setDesc(true);

				// The block size goes into a static field shared by all callers: 1024 bytes for
				// the DS300 device ID, 2048 when the stop-task ID equals the Ethernet ID, else 32
				// KiB.
				if(CommConstDS310.DS300_DEVICE_ID == dev.getIdentification()){
					CommConstDS310.LOGGER_READ_ONETIME_SIZE = 1024;
				}else if (CommConstDS310.LOG_STOP_TASK_ID == CommConstDS310.LOG_STOP_TASK_ID_ETHERNET){
					CommConstDS310.LOGGER_READ_ONETIME_SIZE = 2048;
				} else {
					CommConstDS310.LOGGER_READ_ONETIME_SIZE = 32 * 1024;
				}
				// Blocks hold whole samples only; with 1024 bytes and 36-byte samples, 1024/36 =
				// 28 samples, so 28*36 = 1008 bytes are requested per block.
				int oneTimeRecSample = CommConstDS310.LOGGER_READ_ONETIME_SIZE / oneSampleLength;
				int oneTimeRecLen = oneTimeRecSample * oneSampleLength;
				// Seeks the device to the first stored sample; on a negative result it waits 500
				// ms, requests access again and retries once, returning a second negative result
				// as is.
				int result = setLoggerReadingTime(dev, loggerFileInfo.timeFirstSample);
				logger.info("Set logger reading time. with arg = " + loggerFileInfo.timeFirstSample + " reply = " + result);
				if(result < 0){
					Thread.sleep(500);
					if (CommConstDS310.isDeleteLoggerFile){
						if (fileOut != null) {
							fileOut.close();
						}
						return -256;
					}
					//再次请求访问
					requestAccessCode(dev); // 请求访问
					result = setLoggerReadingTime(dev, loggerFileInfo.timeFirstSample);
					if (result < 0) {
						logger.error("readSingleLoggerCSDSample setLoggerReadingTime result=" + result);
						fileOut.close();
						return result;
					}
				}

				// Strictly greater, so a remainder equal to one block is left for the tail read;
				// 100 samples at 28 per block are read as 28, 28, 28 here and 16 below.
				while (numOfSample > oneTimeRecSample) {
					if (CommConstDS310.isDeleteLoggerFile){
						if (fileOut != null) {
							fileOut.close();
						}
						return -256;
					}
					ByteBuffer reBuf = ByteBuffer.allocate(oneTimeRecLen);
					reply = readLoggerSample(dev, reBuf, oneTimeRecLen);
					// A failed block read leaves numOfSample above the block size, which the check
					// after the loop turns into -255.
					if(reply <= 0){
						logger.error("readSingleLoggerCSDSample result="+result);
						break;
					}
					if (reBuf != null) {
						//写recordID
						for (int i = 1; i <= oneTimeRecSample; i++) {
							reBuf.putInt(recordID);
							reBuf.position(oneSampleLength * i);
							recordID++;
						}
					}
					// Rewinds so the whole block, stamped IDs included, is copied out and
					// appended.
					reBuf.rewind();
					byte[] values = new byte[oneTimeRecLen];
					reBuf.get(values, 0, oneTimeRecLen);
					fileOut.write(values);

					numOfSample -= oneTimeRecSample;
					// The progress tracker is given the count of samples still to read.
					precentUtil.updateCurrentProcess(numOfSample);
				}

				// 出错退出
				if(numOfSample > oneTimeRecSample){
					if (fileOut != null) {
						fileOut.close();
					}
					logger.error("readSingleLoggerCSDSample result= Number of Sample > One time rec sample");
					precentUtil.stop();
					return -255;
				}

				// Reads the remainder, sized to exactly the samples left; a failure here is only
				// logged, and the header step still runs with the IDs counted so far.
				if(numOfSample > 0){
					if (CommConstDS310.isDeleteLoggerFile){
						if (fileOut != null) {
							fileOut.close();
						}
						precentUtil.stop();
						return -256;
					}
					oneTimeRecLen = numOfSample * oneSampleLength;
					ByteBuffer reBuf = ByteBuffer.allocate(oneTimeRecLen);
					reply = readLoggerSample(dev, reBuf, oneTimeRecLen);
					if(reply > 0){
						if (reBuf != null) {
							//写recordID
							for (int i = 1; i <= numOfSample; i++) {
								reBuf.putInt(recordID);
								reBuf.position(oneSampleLength * i);
								recordID++;
							}
						}
						reBuf.rewind();
						byte[] values = new byte[oneTimeRecLen];
						reBuf.get(values, 0, oneTimeRecLen);
						fileOut.write(values);
					} else {
						logger.error("readSingleLoggerCSDSample result="+result);
					}
				}

				if (fileOut != null) {
					fileOut.close();
				}

				// Headers are rewritten only when the status has the run bit and lacks the
				// power-loss stop bit; otherwise the file keeps its existing headers.
				if((loggerFileInfo.status & CommConstDS310.LOG_STATUS_RUN) == CommConstDS310.LOG_STATUS_RUN){

					if((loggerFileInfo.status & CommConstDS310.LOG_STATUS_STOP_POWERLOSS) == CommConstDS310.LOG_STATUS_STOP_POWERLOSS){
						logger.info("loggerFileInfo.status=" + loggerFileInfo.status);
					}else{
						if (CommConstDS310.isDeleteLoggerFile){
							if (fileOut != null) {
								fileOut.close();
							}
							precentUtil.stop();
							return -256;
						}
						NProtocolHeader myPHeader = myDB.readProtocolHeader(csdFile);
						ArrayList<NChannelHeader> CHeaders = CSMDF.findChannelHeaders(myPHeader.Pref);
						Calendar time = Calendar.getInstance();
						CommConstDS310.RTCLongToTime(time, loggerFileInfo.timeFirstSample);
						// recordID equals the samples actually written, so the header counts what
						// was copied rather than loggerFileInfo.numOfSample; StopTime is the last
						// sample's time, e.g. 360 samples at SampleRate 10 give start +
						// 359*1000*10 ms.
						myPHeader.NumOfSamples = recordID;                  // data sample数量
						myPHeader.StartTime = time.getTimeInMillis();       // 时间戳
						myPHeader.StopTime = myPHeader.StartTime + (myPHeader.NumOfSamples - 1) * 1000L * myPHeader.SampleRate;
						myPHeader.Status = 2;
						if (CommConstDS310.isDeleteLoggerFile){
							if (fileOut != null) {
								fileOut.close();
							}
							precentUtil.stop();
							return -256;
						}
						myDB.updateProtocolHeader(myPHeader, csdFile);

						// 查询通道录制时的最大最小值
						getRunningChannelMinMax(dev, CHeaders);

						if (CommConstDS310.isDeleteLoggerFile){
							if (fileOut != null) {
								fileOut.close();
							}
							precentUtil.stop();
							return -256;
						}

						// 写入通道最大最小值
						RandomAccessFile ranFile = new RandomAccessFile(csdFile, "rwd");
						long position = 0;

						for (NChannelHeader chheader : CHeaders) {
							position = CSMDF.POSITION_1ST_CHANNEL_HEADER + (chheader.ChannelNumber) * 918L + 426 * 2;
							chheader.writeMaxMinValueIntoFile(ranFile, position, chheader.Max, chheader.Min);
						}
						ranFile.close();

						if (CommConstDS310.isDeleteLoggerFile){
							if (fileOut != null) {
								fileOut.close();
							}
							if (ranFile != null) {
								ranFile.close();
							}
							precentUtil.stop();
							return -256;
						}
					}
				}

				// Ends the logger read session on the device, reached only when no early return
				// occurred.
				readLoggerFinish(dev);
			}
			precentUtil.stop();
		} catch (Exception e) {
			if (fileOut != null) {
				try {
					fileOut.close();
				} catch (IOException e1) {
				}
			}
			precentUtil.stop();
			return -255;    // 读数据段错误
		}
		return reply;
	}

	/**
	 * 运行过程中获取通道最大最小值
	 *
	 * @param dev       设备
	 * @param chHeaders 通道集合
	 * @return 操作结果
	 */
	private int getRunningChannelMinMax(Device dev, ArrayList<NChannelHeader> chHeaders) {
		// Returns -255 for a null or empty list, a failed size calculation or an exception;
		// otherwise the sendCommand reply.
		int reply = -255;
		try {
			if (chHeaders == null) {
				return reply;
			}
			int size = chHeaders.size();
			if (size <= 0) {
				return reply;
			}
			byte[] comm = getCommandsUtil().commandLoggerGetRunningChannelMinMax();
			// The device answers with two 8-byte doubles per channel, Min then Max, so 3 channels
			// need 3*16 = 48 data bytes.
			int recSize = size * 16;  // 读取的返回总长度
			int needReceivedDataSizeInt = recSize;  // 实际需要接收的数据字节数
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			// calculateTotalNeedReceiveBytes sizes the raw response buffer from the payload
			// length; a false result aborts before anything is sent.
			if (!calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)) {
				return -255;
			}
			byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
			reply = sendCommand(dev, comm, response, obj);
			if (reply > 0) {
				// Only the first recSize bytes of the response are parsed, big-endian as
				// ByteBuffer defaults to, and assigned by index, so the list order must match the
				// device's channel order.
				ByteBuffer reBuf = ByteBuffer.allocate(recSize);
				reBuf.put(response, 0, recSize);
				reBuf.rewind();
				for (int i = 0; i < size; i++) {
					chHeaders.get(i).Min = reBuf.getDouble();
					chHeaders.get(i).Max = reBuf.getDouble();
				}
			}else {    // 出错
				System.out.println("getRunningChannelMinMax fail.");
			}

			return reply;
		} catch (Exception e) {
			e.printStackTrace();
			return -255;
		}
	}
	/**
	 * Read a Single Logger Sample by Time Period
	 *
	 * @param myDB DataBase
	 * @param _startTime start Calendar
	 * @param _endTime end Calendar
	 * @param dev 	设备
	 * @param file  CSD fileName
	 * @param interval read interval
	 * @param loggerFileInfo Logger File Info
	 * @param precentUtil Process Step Util
	 * @return 最后一次设备读取的返回值；出错返回 -255，删除记录仪文件时返回 -256
	 */
	@Override
	public int readSingleLoggerCSDSampleByTimePeriod(CSMDF myDB, Calendar _startTime, Calendar _endTime, Device dev,
											  String file, int interval, CSCOMM_LOGGER_FILE_INFO_DS310 loggerFileInfo, PercentageUtil precentUtil){
		int reply = -255;
		// The period in seconds divided by sampleRate, truncated: one hour at sampleRate 10 gives
		// 3600000/1000/10 = 360; a period shorter than one sample gives 0 and returns -255 before
		// progress is set up.
		int numOfSample = (int)((_endTime.getTimeInMillis() - _startTime.getTimeInMillis()) / 1000 / loggerFileInfo.sampleRate);
		logger.info("Read logger by time period. number of sample = " + numOfSample);
		if(numOfSample <= 0){
			return reply;
		}

		precentUtil.setAllProcess(numOfSample);
		precentUtil.setDesc(true);

		FileOutputStream fileOut = null;
		try {
			if (CommConstDS310.isDeleteLoggerFile) {
				if (fileOut != null) {
					fileOut.close();
				}
				return -256;
			}
			// Unlike the full-file read, file is used as the complete path.
			File csdFile = new File(file);
			if(!csdFile.exists()){
				return reply;
			}

			NProtocolHeader myPHeader = myDB.readProtocolHeader(csdFile);
			ArrayList<NChannelHeader> CHeaders = CSMDF.findChannelHeaders(myPHeader.Pref);
			int devLoggerChannelCount = CommConst.byteToInt(loggerFileInfo.numOfChannel);
			// Values are attributed to CHeaders by channel index, so the file's channel headers
			// must match the device logger's channel count.
			if(CHeaders.size() != devLoggerChannelCount){
				return reply;
			}

			if (CommConstDS310.isDeleteLoggerFile) {
				if (fileOut != null) {
					fileOut.close();
				}
				return -256;
			}

			// Request Access
			requestAccessCode(dev); // 请求访问

			if (CommConstDS310.isDeleteLoggerFile) {
				if (fileOut != null) {
					fileOut.close();
				}
				return -256;
			}

			// Read Logger Finish
			readLoggerFinish(dev); // 读记录仪结束

			if (CommConstDS310.isDeleteLoggerFile){
				if (fileOut != null) {
					fileOut.close();
				}
				return -256;
			}

			// Open Logger File
			reply = readLoggerOpenFile(dev, CommConst.byteArrayToString(loggerFileInfo.fileName), interval); // 打开记录仪
			if(reply > 0){
				fileOut = new FileOutputStream(csdFile, true);
				if (CommConstDS310.isDeleteLoggerFile){
					if (fileOut != null) {
						fileOut.close();
					}
					return -256;
				}
				int recordID = 0;
				int oneSampleLength = devLoggerChannelCount * 8 + 4;
				if(oneSampleLength <= 0){
					return -255;
				}
				// The device is seeked to _startTime converted to its RTC form, and the header
				// later takes _startTime itself as StartTime.
				long startTimeLong = CommConstDS310.RTCTimeToLong(CommConstDS310.CalendarToRTCTime(_startTime));

				if(CommConstDS310.DS300_DEVICE_ID == dev.getIdentification()){
					CommConstDS310.LOGGER_READ_ONETIME_SIZE = 1024;
				}else if (CommConstDS310.LOG_STOP_TASK_ID == CommConstDS310.LOG_STOP_TASK_ID_ETHERNET){
					CommConstDS310.LOGGER_READ_ONETIME_SIZE = 2048;
				} else {
					CommConstDS310.LOGGER_READ_ONETIME_SIZE = 32 * 1024;
				}
				int oneTimeRecSample = CommConstDS310.LOGGER_READ_ONETIME_SIZE / oneSampleLength;
				int oneTimeRecLen = oneTimeRecSample * oneSampleLength;
				double value = 0.0;
				// Seeds Max and Min with -9999.0, which the comparisons below treat as unset so
				// the first accepted value replaces it.
				for (int k = 0; k < devLoggerChannelCount; k++)
				{
					CHeaders.get(k).Max = -9999.0;
					CHeaders.get(k).Min = -9999.0;
				}
				int result = setLoggerReadingTime(dev, startTimeLong);
				if(result < 0){
					Thread.sleep(500);
					if (CommConstDS310.isDeleteLoggerFile){
						if (fileOut != null) {
							fileOut.close();
						}
						return -256;
					}
					//再次请求访问
					requestAccessCode(dev); // 请求访问

					result = setLoggerReadingTime(dev, startTimeLong);
					if (result < 0) {
						logger.error("readSingleLoggerCSDSampleByTimePeriod setLoggerReadingTime result=" + result);
						fileOut.close();
						return result;
					}
				}

				while (numOfSample > oneTimeRecSample) {
					if (CommConstDS310.isDeleteLoggerFile){
						if (fileOut != null) {
							fileOut.close();
						}
						return -256;
					}
					ByteBuffer reBuf = ByteBuffer.allocate(oneTimeRecLen);
					reply = readLoggerSample(dev, reBuf, oneTimeRecLen);
					if(reply <= 0){
						logger.error("readSingleLoggerCSDSampleByTimePeriod has error.");
						break;
					}
					if (reBuf != null) {
						//写recordID
						for (int i = 1; i <= oneTimeRecSample; i++) {
							// Each getDouble advances 8 bytes, so after the channel loop the
							// position already sits at the next sample's start with no explicit
							// position call.
							reBuf.putInt(recordID);
							//循环取通道原始数据
							for(int chno = 0; chno < devLoggerChannelCount; chno ++){
								value = reBuf.getDouble();
								// The values -9999.0, -8888.0, -8887.0 and -8886.0 never enter
								// min/max, and a Max or Min still holding one is replaced by the
								// next accepted value; a channel reading -9999.0, 5.0, 3.0 ends
								// with Max 5.0 and Min 3.0.
								if (value != -9999.0 && value != -8888.0 && value != -8887.0 && value != -8886.0){
									if (recordID == 0) {
										CHeaders.get(chno).Max = value;
										CHeaders.get(chno).Min = value;
									}else{
										if ((CHeaders.get(chno).Max < value || CHeaders.get(chno).Max == -9999.0
												|| CHeaders.get(chno).Max == -8888.0 || CHeaders.get(chno).Max == -8887.0
												|| CHeaders.get(chno).Max == -8886.0))
										{
											CHeaders.get(chno).Max = value;
										}
										if ((CHeaders.get(chno).Min > value || CHeaders.get(chno).Min == -9999.0
												|| CHeaders.get(chno).Min == -8888.0|| CHeaders.get(chno).Min == -8887.0
												|| CHeaders.get(chno).Min == -8886.0))
										{
											CHeaders.get(chno).Min = value;
										}
									}
								}
							}
							recordID++;
						}
					}
					reBuf.rewind();
					byte[] values = new byte[oneTimeRecLen];
					reBuf.get(values, 0, oneTimeRecLen);
					fileOut.write(values);

					numOfSample -= oneTimeRecSample;
					precentUtil.updateCurrentProcess(numOfSample);
				}

				// 出错退出
				if(numOfSample > oneTimeRecSample){
					if (fileOut != null) {
						fileOut.close();
					}
					precentUtil.stop();
					return -255;
				}

				// A failure in this remainder read is only logged, and the headers are still
				// updated with the samples counted so far.
				if(numOfSample > 0){
					if (CommConstDS310.isDeleteLoggerFile){
						if (fileOut != null) {
							fileOut.close();
						}
						return -256;
					}
					oneTimeRecLen = numOfSample * oneSampleLength;
					ByteBuffer reBuf = ByteBuffer.allocate(oneTimeRecLen);
					reply = readLoggerSample(dev, reBuf, oneTimeRecLen);
					if(reply > 0){
						if (reBuf != null) {
							//写recordID
							for (int i = 1; i <= numOfSample; i++) {
								reBuf.putInt(recordID);
								//循环取通道原始数据
								for(int chno = 0; chno < devLoggerChannelCount; chno ++){
									value = reBuf.getDouble();
									if (value != -9999.0 && value != -8888.0 && value != -8887.0 && value != -8886.0){
										if (recordID == 0) {
											CHeaders.get(chno).Max = value;
											CHeaders.get(chno).Min = value;
										}else{
											if ((CHeaders.get(chno).Max < value || CHeaders.get(chno).Max == -9999.0
													|| CHeaders.get(chno).Max == -8888.0 || CHeaders.get(chno).Max == -8887.0
													|| CHeaders.get(chno).Max == -8886.0))
											{
												CHeaders.get(chno).Max = value;
											}
											if ((CHeaders.get(chno).Min > value || CHeaders.get(chno).Min == -9999.0
													|| CHeaders.get(chno).Min == -8888.0 || CHeaders.get(chno).Min == -8887.0
													|| CHeaders.get(chno).Min == -8886.0))
											{
												CHeaders.get(chno).Min = value;
											}
										}
									}
								}
								recordID++;
							}
						}
						reBuf.rewind();
						byte[] values = new byte[oneTimeRecLen];
						reBuf.get(values, 0, oneTimeRecLen);
						fileOut.write(values);
					} else {
						logger.error("222readSingleLoggerCSDSampleByTimePeriod has error.");
					}
				}
				if(fileOut != null){
					fileOut.close();
				}

				// Both the protocol header and all channel headers, including the computed
				// Max/Min, are rewritten whatever the logger's status bits are.
				myPHeader.NumOfSamples = recordID;                  // data sample数量
				myPHeader.StartTime = _startTime.getTimeInMillis(); // start时间戳
				myPHeader.StopTime = myPHeader.StartTime + (myPHeader.NumOfSamples - 1) * 1000L * myPHeader.SampleRate;
				myPHeader.Status = 2;
				myDB.updateProtocolHeader(myPHeader, csdFile);
				myDB.updateChannelHeaders(CHeaders, csdFile);

				readLoggerFinish(dev);

			}
			precentUtil.stop();
		} catch (Exception e) {
			if(fileOut != null){
				try {
					fileOut.close();
				} catch (IOException e1) {
					logger.error(e1.getMessage());
				}
			}
			e.printStackTrace();
			precentUtil.stop();
			return -255;    // 读数据段错误
		}
		return reply;
	}


	/*
	 * Extends the base communication class with logger operations for a family of data-logging
	 * devices: reading recorded samples over a time window, setting the read position, deleting a
	 * recorded file, fetching running-file info, and reading or writing channel, display and location
	 * settings. Each exchange builds a command through getCommandsUtil, sizes a response buffer with
	 * calculateTotalNeedReceiveBytes, and sends it with sendCommand. Sample reading follows a fixed
	 * order: request an access code, finish any earlier read, open the file, set the reading time,
	 * read samples in chunks, then finish the read again. The chunk size lives in a static field of
	 * CommConstDS310 that the sample reader rewrites on each call.
	 */



    /**
     * Returns one record per sample period starting at startTime, with IDs counting up from
     * startId. It returns null when the logger status can't be read, no SD disk is reported, the
     * rate is not positive, the window ends before any sample, the reading time can't be set, or
     * an exception occurs. oneTimeIds is the number of records wanted. It shrinks when the
     * requested end lies past the last recorded sample, and periods before the first recorded
     * sample are filled with -9999 in every channel.
     */
    @Override
    public ArrayList<NMeasurementRecordLine> readLoggerSampleByTimePeriod(Device dev, Calendar startTime,
			Calendar endTime, int devLoggerChannelCount, int startId, int oneTimeIds) {

		try {
			boolean hasData = false;
			/* 0. Get logger status */
			CSCOMM_LOGGER_STATUS loggerStatus = new CSCOMM_LOGGER_STATUS();
			int status = getLoggerStatus(dev, loggerStatus);
			if (!loggerStatus.GET_LOGGER_STATUS_SUC) {
				return null;
			}
			if (!loggerStatus.LOG_DISK_SD_IN) {
				return null;
			}
			// status is replaced by a run-state code taken from the status struct, so the raw
			// reply of getLoggerStatus is not used afterwards.
			status = CommConstDS310.checkLoggerStatus(loggerStatus);

			// Both bounds are converted through the logger's RTC representation, so they compare
			// directly with the logger's own sample times.
			long startTimeLong = CommConstDS310.RTCTimeToLong(CommConstDS310
					.CalendarToRTCTime(startTime)); // 取得start time的long 值
			long endTimeLong = CommConstDS310.RTCTimeToLong(CommConstDS310
					.CalendarToRTCTime(endTime)); // 取得end time的long 值

			long loggerFirstSampleTime = startTimeLong;
			int numOfSample = 0;
			byte[] fileName = null;
			int rate = 0;
			// A running logger is described by its live running info and needs a fresh access code
			// and protocol sync. Otherwise the first entry of the file list is used, and if that
			// list is empty rate stays 0 and the method returns null below.
			if (status == CommConstDS310.LOG_STATUS_RUN_CYCLE || status == CommConstDS310.LOG_STATUS_RUN) {
				/* 1. Get the first sample time */
				CSCOMM_LOGGER_RUNNING_INFO_DS310 loggerInfo = getLoggerRunningInfo(dev);
				loggerFirstSampleTime = loggerInfo.timeOfFirstSample;
				fileName = loggerInfo.fileName;
				numOfSample = loggerInfo.numOfSample;
				rate = loggerInfo.rate;

				/* 2. 如果是運行中，再同步Access Code和Logger Protocol Data */
				requestAccessCode(dev);
				synchronizeRunningProtocolData(dev, dev.getLoggerAccessCode());
			} else {
				ArrayList<CSCOMM_LOGGER_FILE_INFO_DS310> fileList = getLoggerFileList(dev, 1, 0);
				if (fileList != null && fileList.size() > 0) {
					loggerFirstSampleTime = fileList.get(0).timeFirstSample;
					fileName = fileList.get(0).fileName;
					numOfSample = fileList.get(0).numOfSample;
					rate = fileList.get(0).sampleRate;
				}
			}

			if (rate <= 0) {
				return null;
			}

			/* 3. Get End Time */
			long currentEndTime = (loggerFirstSampleTime + ((long) numOfSample * rate * 1000));
			if (endTimeLong > currentEndTime) {
				oneTimeIds = (int) ((currentEndTime - startTimeLong) / 1000 / rate);
				if (oneTimeIds <= 0) {
					return null;
				}
			}

			ArrayList<NMeasurementRecordLine> resultMRecordLine = new ArrayList<NMeasurementRecordLine>(); // 存結果
			NMeasurementRecordLine mRecordLine = null;
			int recordID = startId;
			int readLoggerSampleReply = -1; // 回覆值
			int numOfLoss = 0;

			/* 4. Get loss ID Number */
			if (startTimeLong < loggerFirstSampleTime) {
				numOfLoss = (int) ((loggerFirstSampleTime - startTimeLong) / 1000 / rate);
				if (numOfLoss <= 0) {
					numOfLoss = 0;
				}
				startTimeLong = loggerFirstSampleTime;

				if (numOfLoss >= oneTimeIds) {
					for (int i = 0; i < oneTimeIds; i++) {
						mRecordLine = new NMeasurementRecordLine();
						mRecordLine.Values = new double[devLoggerChannelCount];
						mRecordLine.ID = recordID;
						for (int chno = 0; chno < devLoggerChannelCount; chno++) {
							mRecordLine.Values[chno] = -9999;
						}
						resultMRecordLine.add(mRecordLine);
						recordID++;
					}
					return resultMRecordLine;
				} else {
					for (int i = 0; i < numOfLoss; i++) {
						mRecordLine = new NMeasurementRecordLine();
						mRecordLine.Values = new double[devLoggerChannelCount];
						mRecordLine.ID = recordID;
						for (int chno = 0; chno < devLoggerChannelCount; chno++) {
							mRecordLine.Values[chno] = -9999;
						}
						resultMRecordLine.add(mRecordLine);
						recordID++;
					}
				}
				oneTimeIds = oneTimeIds - numOfLoss;
			}

			/* 5. Create buffer */
			/* 5-1. 由通道數取得每筆資料長度 */
			int oneSampleSize = ((devLoggerChannelCount * 8) + 4); // 每通道8個byte的double, 再加上4個byte的前置欄位
			if (oneSampleSize <= 0) {
				return null;
			}

			/* 5-2. 計算要存取總數 */
			int totalNumOfSample = oneTimeIds;

			/* 依裝置改設一次讀取大小 */
			if (CommConstDS310.DS300_DEVICE_ID == dev.getIdentification()) {
				CommConstDS310.LOGGER_READ_ONETIME_SIZE = 1024;
			} else if (CommConstDS310.LOG_STOP_TASK_ID == CommConstDS310.LOG_STOP_TASK_ID_ETHERNET) {
				CommConstDS310.LOGGER_READ_ONETIME_SIZE = 2048;
			} else {
				CommConstDS310.LOGGER_READ_ONETIME_SIZE = 32768;
			}
			// 5-3. 設定預設一次讀取大小
			int oneTimeRecSize = CommConstDS310.LOGGER_READ_ONETIME_SIZE;

			// 5-4. 由已知一次讀取大小與每筆資料長度，換算一次讀取的筆數
			int oneTimeRecSample = oneTimeRecSize / oneSampleSize;
			if (oneTimeRecSample <= 0) {
				return null;
			}
			if (oneTimeRecSample > totalNumOfSample) {
				oneTimeRecSample = totalNumOfSample;
			}

			// 5-5. 由已計算之一次讀取筆數，與所要讀取的總數得到要讀取的總次數，再由總數% 一次讀取的筆數得到剩餘筆數
			int leftIds = 0; // 剩餘筆數
			int reTimes = totalNumOfSample / oneTimeRecSample;
			if ((totalNumOfSample % oneTimeRecSample) > 0) {
				reTimes = reTimes + 1;
			}

			/* 6. 釋放read 點 同步 Access Code */
			// 6-1. Request Access Code
			requestAccessCode(dev);
			readLoggerFinish(dev);

			/* 7. Read Logger sample */
			// 7-1. Open File
			readLoggerOpenFile(dev, CommConst.byteArrayToString(fileName), 0);

			// 7-2. Set reading time
			readLoggerSampleReply = setLoggerReadingTime(dev, startTimeLong);
			// Setting the reading time is tried twice, 500 ms apart, and a second negative reply
			// abandons the request.
			if (readLoggerSampleReply < 0) {
				Thread.sleep(500);
				readLoggerSampleReply = setLoggerReadingTime(dev, startTimeLong);
				if (readLoggerSampleReply < 0) {
					System.out.println("readLoggerSampleByTimePeriod setLoggerReadingTime reply=" + readLoggerSampleReply);
					return null;
				}
			}

			// From here oneTimeRecSize is the byte size of a full chunk of whole samples rather
			// than the configured maximum.
			oneTimeRecSize = oneTimeRecSample * oneSampleSize;

			/* 8. 依reTimes 回圈讀取Log 資料 */
			for (int k = 1; k <= reTimes; k++) {
				// On the last pass the chunk shrinks to the samples still owed.
				if ((k * oneTimeRecSample) > totalNumOfSample) {
					oneTimeRecSample = totalNumOfSample - ((k - 1) * oneTimeRecSample);
					oneTimeRecSize = oneTimeRecSample * oneSampleSize;
				}

				if (readLoggerSampleReply >= 0) {
					ByteBuffer reBuf = ByteBuffer.allocate(oneTimeRecSize);
					readLoggerSampleReply = readLoggerSample(dev, reBuf, oneTimeRecSize);

					// 8-1. 將讀取資料轉成NMeasurementRecordLine 存於result 中
					if (readLoggerSampleReply > 0) {
						for (int i = 0; i < oneTimeRecSample; i++) {
							mRecordLine = new NMeasurementRecordLine();
							mRecordLine.Values = new double[devLoggerChannelCount];
							mRecordLine.ID = recordID;
							int chno = 0;

							// Each sample is parsed as a 4-byte prefix followed by one double per
							// channel, read in the ByteBuffer default big-endian order.
							reBuf.getInt(); // 略過每筆前置的4個byte
							for (chno = 0; chno < devLoggerChannelCount; chno++) {
								mRecordLine.Values[chno] = reBuf.getDouble();
							}
							resultMRecordLine.add(mRecordLine);
							recordID++;
						}
						hasData = true;
					}
				}

				if (!hasData) {
					// 8-2. 無資料時補上缺少的筆數
					leftIds = oneTimeRecSample - numOfLoss;
					for (int i = 0; i < leftIds; i++) {
						mRecordLine = new NMeasurementRecordLine();
						mRecordLine.Values = new double[devLoggerChannelCount];
						mRecordLine.ID = recordID;
						for (int chno = 0; chno < devLoggerChannelCount; chno++) {
							mRecordLine.Values[chno] = -9999;
						}
						resultMRecordLine.add(mRecordLine);
						recordID++;
					}
				}
				// The loss count only concerns the first pass, so it is cleared once that pass is
				// done.
				numOfLoss = 0;
			}

			/* 9. Read Stop */
			readLoggerFinish(dev);

			return resultMRecordLine;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Read Logger sample 回傳的大小, 須要加header 的大小
	 */
	private int readLoggerSample(Device dev, ByteBuffer reBuf, int recSize) {

		// Every chunk command carries a freshly requested access code. The send is attempted at
		// most twice. On the first positive reply, the first recSize bytes of the response are
		// copied into reBuf, which is rewound so the caller parses from its start. A non-positive
		// reply from both attempts is returned as is, and -255 covers a sizing failure or an
		// exception.
		try {
			// Request Access Code
			requestAccessCode(dev);
			byte[] comm = getCommandsUtil().commandLoggerReadFile(CommConst.intToByteArray(recSize),
					CommConst.shortToByteArray(dev.getLoggerAccessCode()));

			int needReceivedDataSizeInt = recSize;
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			if (!calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)) {
				return -255;
			}
			byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
			int reply = -255;
			for (int i = 0; i < 2; i++) {
				reply = sendCommand(dev, comm, response, obj);
				if (reply > 0) {
					reBuf.rewind();
					reBuf.put(response, 0, recSize);
					reBuf.rewind();
					return reply;
				}
				logger.error("ReadLoggerSample fail ! reply[" + i + "]=" + reply);
			}
			return reply;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return -255;
	}

	/**
	 * Moves the logger's read position to timeLong, sent as an 8-byte little-endian long, and
	 * expects a 4-byte reply. Returns the sendCommand result, which is negative on failure, or
	 * -255 if sizing fails or an exception is thrown.
	 */
	@Override
	public int setLoggerReadingTime(Device dev, long timeLong) {
		int reply = -1;

		try {
			// Request Access Code
			requestAccessCode(dev);
			// Set time
			byte[] byteArray = new byte[8]; // long 型態為8byte
			ByteBuffer byteBuf = ByteBuffer.wrap(byteArray); // long to byte[]
			byteBuf.order(ByteOrder.LITTLE_ENDIAN); // little endian
			byteBuf.putLong(timeLong);

			byte[] comm = getCommandsUtil().commandLoggerSetReadingTime(byteArray,
					CommConst.shortToByteArray(dev.getLoggerAccessCode()));

			int needReceivedDataSizeInt = 4;
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			if (!calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)) {
				return -255;
			}
			byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
			reply = sendCommand(dev, comm, response, obj);

			if (reply < 0) {
				System.out.println("Set logger reading time fail!");
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -255;
		}

		return reply;
	}

	/**
	 * Stops any read in progress, then asks the logger to delete fileName. While the reply equals
	 * the busy code, the delete command is sent again with 100 ms waits, up to 200 times. Returns
	 * the last reply or -255.
	 */
	@Override
    public int deleteLoggerCSDFile(Device dev, byte[] fileName) {
		int reply = -255;
		try {
			// Requesting the access code also prints it. The delete command then takes the code
			// stored on the device.
			System.out.println("deleteLoggerCSDFile loggerAccessCode=" + requestAccessCode(dev));

			// 0. Read stop
			readLoggerFinish(dev);
			byte[] comm = getCommandsUtil().commandLoggerDeleteFile(fileName,
					CommConst.shortToByteArray(dev.getLoggerAccessCode()));
			int needReceivedDataSizeInt=4;
			CSCommDataAnalysisObj obj=new CSCommDataAnalysisObj();
			if(!calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)){
				return -255;
			}
			byte[] response=new byte[obj.getTotalNeedReceiveBytes()];
			reply = sendCommand(dev, comm,response,obj);
			if (checkIfBusy(reply)) {
				Thread.sleep(100);
				for (int j = 0; j < 200; j++) {
					reply = sendCommand(dev, comm, response, obj);
					if (!checkIfBusy(reply))
						break;
					Thread.sleep(100);
				}
			}
			System.out.println("deleteLoggerCSDFile reply=" + reply);
		} catch (Exception e) {
			e.printStackTrace();
			return -255;
		}
		return reply;
	}
	
	/**
	 * Check if Logger is busy
	 */
	private boolean checkIfBusy(int replyValue) {
		// Busy is recognised only by one exact reply value. Every other reply, including other
		// negative ones, counts as not busy.
		int busyReply = -100663321;
		if (replyValue == busyReply) {
			return true;
		}
		return false;
	}

	/**
	 * Get Logger recording file information
	 */
	@Override
	public CSCOMM_LOGGER_RUNNING_INFO_DS310 getLoggerRunningInfo(Device dev) {

		// Expects a 40-byte payload. Returns null on a non-positive reply, on a response the
		// struct cannot parse, or on an exception.
		int reply = -255;

		try {
			byte[] comm = getCommandsUtil().commandLoggerGetRunningInfo();
			int needReceivedDataSizeInt=40;
			CSCommDataAnalysisObj obj=new CSCommDataAnalysisObj();
			if(!calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)){
				return null;
			}
			byte[] response=new byte[obj.getTotalNeedReceiveBytes()];
			reply = sendCommand(dev, comm,response,obj);
			if (reply <= 0) {
				return null;
			}

			CSCOMM_LOGGER_RUNNING_INFO_DS310 structValue = new CSCOMM_LOGGER_RUNNING_INFO_DS310();
			if(!structValue.parseByteArray(response)){
				return null;
			}
			return structValue;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 這是設置通道的地方,每個device設定不同
	 * @param dev
	 * @param channelNumber
	 * @param set
	 */
	public void setStructChannel(Device dev, int channelNumber, CSCOMM_DS310_CHANNEL_SETTING set) {
		// Writes the setting of one channel. The 4-byte reply is not inspected, so only sizing
		// failures and exceptions stop the method early, and neither is reported to the caller.
		try {
			byte[] comm = getCommandsUtil().commandSetMeasurementChannelSetting(channelNumber, set);

			/* Check receive data packet size */
			int needReceivedDataSizeInt = 4; // 回傳長度

			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			if (!calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)) {
				return;
			}
			byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
			// 2. Send command
			sendCommand(dev, comm, response, obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ArrayList<CSCOMM_DS310_CHANNEL_SETTING> getStructChannel(Device dev, int startChannelNumber,
			int totalChannelNum) {
		// Reads channel settings in batches of 10, or 5 when the task id is the Ethernet one, and
		// each setting is a 204-byte block. For 23 channels at 10 per batch, sendTimes is 3 with
		// batches of 10, 10 and 3. DP500 and DP520 devices always start at channel 33, whatever
		// startChannelNumber is passed. A totalChannelNum of 0 makes oneTimeCount 0, the division
		// throws, and null is returned.
		try {
			ArrayList<CSCOMM_DS310_CHANNEL_SETTING> ds310List = new ArrayList<CSCOMM_DS310_CHANNEL_SETTING>();
			byte[] comm = null;

			// The list never grows past 254 settings, and reaching that count ends both loops.
			int channelCount = 254;
			if (channelCount < 0) {
				return null;
			} else if (channelCount == 0) {
				return ds310List;
			} else if (channelCount > 254) {
				channelCount = 254;
			}
			if (CommConstDS310.DP500_DEVICE_ID == dev.getIdentification()
					|| CommConstDS310.DP520_DEVICE_ID == dev.getIdentification()) {
				startChannelNumber = 33;
			}

			int oneTimeCount = 10;
			if (CommConstDS310.LOG_STOP_TASK_ID == CommConstDS310.LOG_STOP_TASK_ID_ETHERNET) {
				oneTimeCount = 5;
			}
			if (totalChannelNum < oneTimeCount) {
				oneTimeCount = totalChannelNum;
			}

			int sendTimes = totalChannelNum / oneTimeCount;
			if ((totalChannelNum % oneTimeCount) > 0) {
				sendTimes = sendTimes + 1;
			}

			int receivedChannelCount = 0;
			CSCommDataAnalysisObj obj = null;

			for (int k = 1; k <= sendTimes; k++) {
				boolean isFull = false;
				if ((k * oneTimeCount) > totalChannelNum) {
					oneTimeCount = totalChannelNum - ((k - 1) * oneTimeCount);
				}

				comm = getCommandsUtil().commandGetMeasurementChannelSetting(startChannelNumber, oneTimeCount);
				// The start channel advances even when the batch then fails, so a failed batch is
				// skipped rather than retried.
				startChannelNumber += oneTimeCount;

				/* Check receive data packet size: 每個通道設定為204 byte */
				obj = new CSCommDataAnalysisObj();
				if (calculateTotalNeedReceiveBytes((oneTimeCount * 204), obj)) {
					byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
					// 2. Send command
					int reply = sendCommand(dev, comm, response, obj);

					if (reply > 0) {
						int oneChannelLen = 204;
						int endIndex = 0;

						int needReceivedDataSizeInt = obj.getNeedReceivedDataSizeInt();

						// The response is cut into 204-byte blocks over the payload size the
						// analysis object reports. A block that fails to parse is left out and not
						// counted.
						for (int i = 0; i < needReceivedDataSizeInt; i += oneChannelLen) {
							endIndex = i + oneChannelLen;
							byte[] singleChannelPacket = Arrays.copyOfRange(response, i, endIndex);

							CSCOMM_DS310_CHANNEL_SETTING structValue = new CSCOMM_DS310_CHANNEL_SETTING();
							if (structValue.parseByteArray(singleChannelPacket)) {
								ds310List.add(structValue);
								receivedChannelCount++;
								if (channelCount == receivedChannelCount) {
									isFull = true;
									break;
								}
							}
						}
					}
					if (isFull) {
						break;
					}
				}
			}
			return ds310List;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
	
	public ArrayList<CSCOMM_DS310_CHANNEL_SETTING> getStructChannelTransf(Device dev, int startChannelNumber,
			int totalChannelNum) {
		// Uses the same batching, 204-byte slicing, 254-setting cap and DP500/DP520 start channel
		// as getStructChannel. It differs only in building each batch's command with
		// commandGetMeasurementChannelSettingTransf.
		try {
			ArrayList<CSCOMM_DS310_CHANNEL_SETTING> ds310List = new ArrayList<CSCOMM_DS310_CHANNEL_SETTING>();
			byte[] comm = null;

			int channelCount = 254;
			if (channelCount < 0) {
				return null;
			} else if (channelCount == 0) {
				return ds310List;
			} else if (channelCount > 254) {
				channelCount = 254;
			}
			if (CommConstDS310.DP500_DEVICE_ID == dev.getIdentification()
					|| CommConstDS310.DP520_DEVICE_ID == dev.getIdentification()) {
				startChannelNumber = 33;
			}

			int oneTimeCount = 10;
			if (CommConstDS310.LOG_STOP_TASK_ID == CommConstDS310.LOG_STOP_TASK_ID_ETHERNET) {
				oneTimeCount = 5;
			}
			if (totalChannelNum < oneTimeCount) {
				oneTimeCount = totalChannelNum;
			}

			int sendTimes = totalChannelNum / oneTimeCount;
			if ((totalChannelNum % oneTimeCount) > 0) {
				sendTimes = sendTimes + 1;
			}

			int receivedChannelCount = 0;
			CSCommDataAnalysisObj obj = null;

			for (int k = 1; k <= sendTimes; k++) {
				boolean isFull = false;
				if ((k * oneTimeCount) > totalChannelNum) {
					oneTimeCount = totalChannelNum - ((k - 1) * oneTimeCount);
				}

				comm = getCommandsUtil().commandGetMeasurementChannelSettingTransf(startChannelNumber, oneTimeCount);
				startChannelNumber += oneTimeCount;

				/* Check receive data packet size: 每個通道設定為204 byte */
				obj = new CSCommDataAnalysisObj();
				if (calculateTotalNeedReceiveBytes((oneTimeCount * 204), obj)) {
					byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
					// 2. Send command
					int reply = sendCommand(dev, comm, response, obj);

					if (reply > 0) {
						int oneChannelLen = 204;
						int endIndex = 0;

						int needReceivedDataSizeInt = obj.getNeedReceivedDataSizeInt();

						for (int i = 0; i < needReceivedDataSizeInt; i += oneChannelLen) {
							endIndex = i + oneChannelLen;
							byte[] singleChannelPacket = Arrays.copyOfRange(response, i, endIndex);

							CSCOMM_DS310_CHANNEL_SETTING structValue = new CSCOMM_DS310_CHANNEL_SETTING();
							if (structValue.parseByteArray(singleChannelPacket)) {
								ds310List.add(structValue);
								receivedChannelCount++;
								if (channelCount == receivedChannelCount) {
									isFull = true;
									break;
								}
							}
						}
					}
					if (isFull) {
						break;
					}
				}
			}
			return ds310List;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public void setDisplaySetting(Device dev, int startPage, int pageCount, ArrayList<CSCOMM_DS310_DISPLAY_SETTING> sets) {
		// Passes startPage, pageCount and sets to a single command and discards the 4-byte reply,
		// so only exceptions are printed.
		try {
			byte[] comm = getCommandsUtil().commandSetDisplaySetting(startPage, pageCount, sets);

			/* Check receive data packet size */
			int needReceivedDataSizeInt = 4; // 回傳長度

			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			if (!calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)) {
				return;
			}
			byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
			// 2. Send command
			sendCommand(dev, comm, response, obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int setLocations(Device dev, List<CSCOMM_LOCATION_CHANNEL> sets) {

		// Sends all location channels in one command. A non-positive reply is returned unchanged.
		// Otherwise the result is the first response byte converted with CommConst.byteToInt, and
		// -255 means sizing failed or an exception was thrown.
		try {
			byte[] comm = getCommandsUtil().commandSetLocationChannels(sets);

			/* Check receive data packet size */
			int needReceivedDataSizeInt = 4;
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			if (!calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)) {
				return -255;
			}
			byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
			// 2. Send command
			int reply = sendCommand(dev, comm, response, obj);
			if (reply <= 0) {
				return reply;
			}
			return CommConst.byteToInt(response[0]);
		} catch (Exception e) {
			e.printStackTrace();
			return -255;
		}
	}


	/*
	 * Wraps individual device commands in request/response exchanges. Each public method gets a
	 * request from the inherited command builder and asks calculateTotalNeedReceiveBytes how large the
	 * reply buffer must be. It then allocates that buffer and hands request and buffer to sendCommand.
	 * A reply of zero or less is treated as failure: int methods pass it back, and others turn it into
	 * null or an empty list. A positive reply means the buffer is read as a status byte, a four-byte
	 * integer, one parsed struct or a run of fixed-size records; every call builds its own
	 * CSCommDataAnalysisObj and buffer, and exceptions thrown inside each try block are printed and
	 * mapped to -255 or null.
	 */

    /******************************  S331 **********************************************/
    public int setS331AlarmSettings(Device dev, List<CSCOMM_S331_ALARM_SETTING> alarms) {
        // Sends the whole S331 alarm list in one command and expects a 4-byte payload; on a
        // positive reply the first byte goes through CommConst.byteToInt and is returned as the
        // device status, a non-positive reply is passed through unchanged, and sizing failure or
        // an exception gives -255.
        try {
            byte[] comm = getCommandsUtil().commandSetS331AlarmSettings(alarms);
            int needReceivedDataSizeInt = 4;

            //计算最终需要读取的数据长度
            CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
            // calculateTotalNeedReceiveBytes fills obj with the buffer size; when it returns false
            // no exchange is attempted at all.
            if (calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj) == false) {
                return -255;
            }
            //装载数据
            byte[] response = new byte[obj.getTotalNeedReceiveBytes()];


            // sendCommand fills response, and its return value is the only success signal checked
            // before the buffer is read.
            int reply = sendCommand(dev, comm, response, obj);
            if (reply <= 0)
                return reply;
            else
                return CommConst.byteToInt(response[0]);

        } catch (Exception e) {
            // The exception does not reach the caller; it is printed and reported as -255, the
            // same code used when sizing fails.
            e.printStackTrace();
            return -255;
        }
    }


    /**
     * Same exchange shape as setS331AlarmSettings but with a parameterless clear command;
     * non-positive results come either from sendCommand or, as -255, from sizing failure or an
     * exception, and positive replies yield the status byte.
     */
    public int clearS331Alarm(Device dev){
        try {
            byte[] comm = getCommandsUtil().commandClearS331AlarmSettings();

            int needReceivedDataSizeInt = 4;

            //计算最终需要读取的数据长度
            CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
            if (calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj) == false) {
                return -255;
            }
            //装载数据
            byte[] response = new byte[obj.getTotalNeedReceiveBytes()];


            int reply = sendCommand(dev, comm, response, obj);
            if (reply <= 0)
                return reply;
            else
                return CommConst.byteToInt(response[0]);

        } catch (Exception e) {
            e.printStackTrace();
            return -255;
        }
    }


    /**
     * delayTime is encoded by the command builder; the reply is reduced to its first byte as a
     * status, so the stored delay itself can only be read back through getAlarmDelayTime.
     */
    public int setAlarmDelayTime(Device dev, int delayTime){
        try {
            byte[] comm = getCommandsUtil().commandSetAlarmDelayTime(delayTime);

            int needReceivedDataSizeInt = 4;

            //计算最终需要读取的数据长度
            CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
            if (calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj) == false) {
                return -255;
            }
            //装载数据
            byte[] response = new byte[obj.getTotalNeedReceiveBytes()];


            int reply = sendCommand(dev, comm, response, obj);
            if (reply <= 0)
                return reply;
            else
                return CommConst.byteToInt(response[0]);

        } catch (Exception e) {
            e.printStackTrace();
            return -255;
        }
    }



    public int getAlarmDelayTime(Device dev) {
        try {
            byte[] comm = getCommandsUtil().commandGetAlarmDelayTime();

            int needReceivedDataSizeInt = 4;

            //计算最终需要读取的数据长度
            CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
            if (calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj) == false) {
                return -255;
            }
            //装载数据
            byte[] response = new byte[obj.getTotalNeedReceiveBytes()];


            int reply = sendCommand(dev, comm, response, obj);
            if (reply <= 0)
                return reply;
            else {
                // Unlike the setters, a positive reply is read as the four-byte integer in
                // response[0..3], with CommConst.byteArrayToInt deciding the byte order; a delay
                // that decodes to zero or below falls in the same range as the error codes
                // returned above.
                return CommConst.byteArrayToInt(response);
            }

        } catch (Exception e) {
            e.printStackTrace();
            return -255;
        }
    }





    /**
     * Pushes one Y-axis configuration and returns the first reply byte as status, following the
     * other single-byte setters.
     */
    public int setCurveGraphicYAxis(Device dev, CSCOMM_CURVE_GRAPHIC_YAXIS set){
        try {
            byte[] comm = getCommandsUtil().commandSetCurveGraphicYAxis(set);

            int needReceivedDataSizeInt = 4;

            //计算最终需要读取的数据长度
            CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
            if (calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj) == false) {
                return -255;
            }
            //装载数据
            byte[] response = new byte[obj.getTotalNeedReceiveBytes()];


            int reply = sendCommand(dev, comm, response, obj);
            if (reply <= 0)
                return reply;
            else
                return CommConst.byteToInt(response[0]);

        } catch (Exception e) {
            e.printStackTrace();
            return -255;
        }
    }


    public CSCOMM_CURVE_GRAPHIC_YAXIS getCurveGraphicYAxis(Device dev, int index) {
        CSCOMM_CURVE_GRAPHIC_YAXIS bean = null;
        try {

            byte[] comm = getCommandsUtil().commandGetCurveGraphicYAxis(index);

            // 51 bytes is the length of one Y-axis record; the whole buffer, not a 51-byte slice,
            // is later handed to parseByteArray.
            int needReceivedDataSizeInt = 51;

            //计算最终需要读取的数据长度
            CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
            if (calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj) == false) {
                return null;
            }
            //装载数据
            byte[] response = new byte[obj.getTotalNeedReceiveBytes()];


            int reply = sendCommand(dev, comm, response, obj);
            if (reply <= 0)
                return null;
            else {
                bean = new CSCOMM_CURVE_GRAPHIC_YAXIS();
                // parseByteArray returns nothing, so any positive reply yields a bean.
                bean.parseByteArray(response);
                return bean;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }



    /**
     * Reads count location-channel records of 68 bytes each in one exchange; sizing failure or an
     * exception returns null, but a non-positive reply returns an empty list, so callers need to
     * handle both.
     */
    public ArrayList<CSCOMM_LOCATION_CHANNEL> getLocations(Device dev, int count) {
        try {
            byte[] comm = getCommandsUtil().commandGetLocationChannels(count);

            // For example count 3 asks for 204 bytes.
            int needReceivedDataSizeInt = (68 * count);

            //计算最终需要读取的数据长度
            CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
            if (calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj) == false) {
                return null;
            }
            ArrayList<CSCOMM_LOCATION_CHANNEL> locationList = new ArrayList<>();


            //装载数据
            byte[] response = new byte[obj.getTotalNeedReceiveBytes()];


            int reply = sendCommand(dev, comm, response, obj);
            if (reply <= 0)
                return locationList;
            else {
                //单通道数据的长度
                int oneLen = 68;
                byte[] singleLocationPacket = null;
                int endIndex = 0;
                // Walks the payload in 68-byte steps: with count 3 the slices are [0,68), [68,136)
                // and [136,204), each parsed into its own CSCOMM_LOCATION_CHANNEL; with count 0
                // the loop body never runs and a positive reply gives an empty list.
                for (int i = 0;i < needReceivedDataSizeInt;) {
                    endIndex = i + oneLen;
                    singleLocationPacket = Arrays.copyOfRange(response, i, endIndex);
                    CSCOMM_LOCATION_CHANNEL structValue = new CSCOMM_LOCATION_CHANNEL();
                    if (structValue.parseByteArray(singleLocationPacket) == true) {
                        locationList.add(structValue);
                    }
                    i = i + oneLen;
                }
                return locationList;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }








    /**
     * index selects the first alarm to read and count how many, and each S331 alarm setting is 19
     * bytes; as with getLocations, null and an empty list signal different failures.
     */
    public List<CSCOMM_S331_ALARM_SETTING> getS331AlarmSettings(Device dev, int index, int count) {
        try {
            byte[] comm = getCommandsUtil().commandGetS331AlarmSettings(index,count);

            int needReceivedDataSizeInt = (19 * count);

            //计算最终需要读取的数据长度
            CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
            if (calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj) == false) {
                return null;
            }
            List<CSCOMM_S331_ALARM_SETTING> alarmList = new ArrayList<>();

            //装载数据
            byte[] response = new byte[obj.getTotalNeedReceiveBytes()];


            int reply = sendCommand(dev, comm, response, obj);
            if (reply <= 0)
                return alarmList;
            else {
                //单条报警设置的长度
                int oneLen = 19;
                byte[] singleAlarmPacket = null;
                int endIndex = 0;
                // With count 4 the payload is 76 bytes and is cut at offsets 0, 19, 38 and 57, one
                // CSCOMM_S331_ALARM_SETTING per slice.
                for (int i = 0;i < needReceivedDataSizeInt;) {
                    endIndex = i + oneLen;
                    singleAlarmPacket = Arrays.copyOfRange(response, i, endIndex);
                    CSCOMM_S331_ALARM_SETTING structValue = new CSCOMM_S331_ALARM_SETTING();
                    if (structValue.parseByteArray(singleAlarmPacket) == true) {
                        alarmList.add(structValue);
                    }
                    i = i + oneLen;
                }
                return alarmList;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }



    /**
     * Needs two exchanges: getDisplayPagesCount runs first and must report a positive page count,
     * otherwise null is returned before the display command is even built.
     */
    public ArrayList<CSCOMM_DS310_DISPLAY_SETTING> getDisplaySetting(Device dev, int startPageNO, int noOfPages) {
        try {

            ArrayList<CSCOMM_DS310_DISPLAY_SETTING> ds310List = new ArrayList<>();

            byte[] comm = null;
            // displayCount is the device's total number of display pages and is used below to stop
            // parsing early.
            int displayCount = getDisplayPagesCount(dev);
            if (displayCount <= 0) {
                //出错
                return null;
            }
            int receivedPageCount = 0;


            comm = getCommandsUtil().commandGetDisplaySetting(startPageNO,noOfPages);

            //每一页大小是5，noOfPages 页的大小是 5 * noOfPages
            int needReceivedDataSizeInt = (noOfPages * 5);

            //计算最终需要读取的数据长度
            CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
            if (calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj) == false) {
                return null;
            }
            //装载数据
            byte[] response = new byte[obj.getTotalNeedReceiveBytes()];


            int reply = sendCommand(dev, comm, response, obj);
            if (reply <= 0)
                return ds310List;
            else {
                //单页面数据的长度
                int onePageLen = 5;
                byte[] singlePagePacket = null;
                int endIndex = 0;
                // Five bytes per page: noOfPages 4 asks for 20 bytes and is cut at offsets 0, 5,
                // 10 and 15.
                for (int i = 0;i < needReceivedDataSizeInt;) {
                    endIndex = i + onePageLen;
                    singlePagePacket = Arrays.copyOfRange(response, i, endIndex);
                    CSCOMM_DS310_DISPLAY_SETTING structValue = new CSCOMM_DS310_DISPLAY_SETTING();
                    if (structValue.parseByteArray(singlePagePacket) == true) {
                        ds310List.add(structValue);
                        receivedPageCount++;
                        // The stop test compares against the device's total page count, not
                        // noOfPages or startPageNO: with 3 pages on the device and noOfPages 5,
                        // records at 0, 5 and 10 are parsed and the loop then breaks, leaving
                        // bytes 15 to 24 unread; when noOfPages is the smaller number the loop
                        // simply ends after noOfPages records.
                        if (displayCount == receivedPageCount) {
                            //已读取到全部显示页，不再读取尾部数据
                            break;
                        }
                    }
                    i = i + onePageLen;
                }
                return ds310List;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Unlike most methods here, the request is built after the buffer is sized; the order has no
     * effect because neither step uses the other's result, and a positive reply returns the first
     * byte as status.
     */
    public int clearLocationChannels(Device dev){
            try {

                byte[] comm = null;

                int needReceivedDataSizeInt = 4;


                //计算最终需要读取的数据长度
                CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
                if (calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj) == false) {
                    return -255;
                }
                //装载数据
                byte[] response = new byte[obj.getTotalNeedReceiveBytes()];

                comm = getCommandsUtil().commandClearLocationChannels();
                int reply = sendCommand(dev, comm, response, obj);
                if (reply <= 0)
                    return reply;
                else {

                    return CommConst.byteToInt(response[0]);
                }

            } catch (Exception e) {
                e.printStackTrace();
                return -255;
            }
    }



    /**
     * Returns the number of stored S331 alarms as the four-byte integer at the start of the reply,
     * decoded by CommConst.byteArrayToInt; non-positive replies and -255 share the int range with
     * a count of zero.
     */
    public int getS331AlarmCount(Device dev) {
        try{

            byte[] comm = null;

            int needReceivedDataSizeInt = 4;


            //计算最终需要读取的数据长度
            CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
            if (calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj) == false) {
                return -255;
            }
            //装载数据
            byte[] response = new byte[obj.getTotalNeedReceiveBytes()];

            comm = getCommandsUtil().commandGetS331AlarmCount();
            int reply = sendCommand(dev, comm, response, obj);
            if (reply <= 0)
                return reply;
            else {
                return CommConst.byteArrayToInt(response);
            }

        } catch (Exception e) {
            e.printStackTrace();
            return -255;
        }
    }



    /**
     * Fetches one 28-byte alarm setting chosen by alarmIndex and parses the whole buffer into a
     * new CSCOMM_ALARM_SETTINGS; sizing failure, a non-positive reply and an exception all return
     * null.
     */
    public CSCOMM_ALARM_SETTINGS getAlarmSetting(Device dev, int alarmIndex) {
        CSCOMM_ALARM_SETTINGS setting = null;
        try{

            byte[] comm = getCommandsUtil().commandGetAlarmSetting(alarmIndex);

            int needReceivedDataSizeInt = 28;

            //计算最终需要读取的数据长度
            CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
            if (calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj) == false) {
                return null;
            }
            //装载数据
            byte[] response = new byte[obj.getTotalNeedReceiveBytes()];


            int reply = sendCommand(dev, comm, response, obj);
            if (reply <= 0)
                return null;
            else {
                setting = new CSCOMM_ALARM_SETTINGS();
                setting.parseByteArray(response);
                return setting;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }




    /**
     * Overrides the CSComm version and returns sendCommand's result itself rather than a byte from
     * the response, so a positive value here is what sendCommand reports for success, not a device
     * status code.
     */
    @Override
    public int setAlarmSetting(Device dev, CSCOMM_ALARM_SETTINGS sets) {
        try{

            byte[] comm = getCommandsUtil().commandSetAlarmSetting(sets);

            int needReceivedDataSizeInt = 4;

            //计算最终需要读取的数据长度
            CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
            if (calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj) == false) {
                return -255;
            }
            //装载数据
            byte[] response = new byte[obj.getTotalNeedReceiveBytes()];


            return sendCommand(dev, comm, response, obj);

        } catch (Exception e) {
            e.printStackTrace();
            return -255;
        }
    }


    /**
     * Same shape as setAlarmSetting: the S307 settings go out in one command and sendCommand's
     * return value is returned, while the 4 data bytes of the response are not read.
     */
    @Override
    public int setS307AlarmSetting(Device dev, CSCOMM_S307_ALARM_SETTINGS sets) {
        try{

            byte[] comm = getCommandsUtil().commandSetS307AlarmSetting(sets);

            int needReceivedDataSizeInt = 4;

            //计算最终需要读取的数据长度
            CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
            if (calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj) == false) {
                return -255;
            }
            //装载数据
            byte[] response = new byte[obj.getTotalNeedReceiveBytes()];


            return sendCommand(dev, comm, response, obj);

        } catch (Exception e) {
            e.printStackTrace();
            return -255;
        }
    }

    @Override
    public CSCOMM_S307_ALARM_SETTINGS getS307AlarmSetting(Device dev, int index) {

        CSCOMM_S307_ALARM_SETTINGS setting = null;
        try{

            byte[] comm = getCommandsUtil().commandGetS307AlarmSetting(index);

            // 48 bytes is the payload length of one S307 alarm setting.
            int needReceivedDataSizeInt = 48;

            //计算最终需要读取的数据长度
            CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
            if (calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj) == false) {
                return null;
            }
            //装载数据
            byte[] response = new byte[obj.getTotalNeedReceiveBytes()];


            int reply = sendCommand(dev, comm, response, obj);
            if (reply <= 0)
                return null;
            else {
                setting = new CSCOMM_S307_ALARM_SETTINGS();
                setting.parseByteArray(response);
                // The parsed struct's AlarmIndex is overwritten with the requested index, so the
                // result carries the index that was asked for; the cast keeps only the low eight
                // bits, e.g. 300 becomes 44.
                setting.AlarmIndex = (byte)index;
                return setting;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes value to the special setting identified by index; like the other S307 setters it
     * returns sendCommand's own result.
     */
    @Override
    public int setS307SpecialSetting(Device dev, int index, int value){
            try {
                byte[] comm = getCommandsUtil().commandSetS307SpecialSetting(index, value);

                int needReceivedDataSizeInt = 4;

                //计算最终需要读取的数据长度
                CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
                if (calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj) == false) {
                    return -255;
                }
                //装载数据
                byte[] response = new byte[obj.getTotalNeedReceiveBytes()];


                return sendCommand(dev, comm, response, obj);

            } catch (Exception e) {
                e.printStackTrace();
                return -255;
            }
    }

    @Override
    public int getS307SpecialSetting(Device dev, int index){
        try {
            byte[] comm = getCommandsUtil().commandGetS307SpecialSetting(index);

            int needReceivedDataSizeInt = 4;

            //计算最终需要读取的数据长度
            CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
            if (calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj) == false) {
                return -255;
            }
            //装载数据
            byte[] response = new byte[obj.getTotalNeedReceiveBytes()];


            int reply = sendCommand(dev, comm, response, obj);
            if (reply <= 0)
                return reply;
            else {

                // The setting's value is the four-byte integer at the start of the reply; a stored
                // value of zero or below is returned as-is and overlaps the range used for errors.
                return CommConst.byteArrayToInt(response);
            }

        } catch (Exception e) {
            e.printStackTrace();
            return -255;
        }
    }



    @Override
    public int checkS307Password(Device dev, String password){
        try {
            byte[] comm = getCommandsUtil().commandCheckS307Password(password);

            int needReceivedDataSizeInt = 4;

            //计算最终需要读取的数据长度
            CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
            if (calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj) == false) {
                return -255;
            }
            //装载数据
            byte[] response = new byte[obj.getTotalNeedReceiveBytes()];


            int reply = sendCommand(dev, comm, response, obj);
            if (reply <= 0)
                return reply;
            else {
                // response[0] is a signed byte widened to int, so a reply byte of 0x80 or above
                // comes back negative, e.g. 0xFF gives -1.
                return response[0];
            }

        } catch (Exception e) {
            e.printStackTrace();
            return -255;
        }
    }

    /**
     * Sends the old and new passwords in one command; the first reply byte is returned raw, with
     * the same sign extension as in checkS307Password.
     */
    @Override
    public int updateS307Password(Device dev, String oldpwd, String newpwd){
        try {
            byte[] comm = getCommandsUtil().commandUpdateS307Password(oldpwd, newpwd);

            int needReceivedDataSizeInt = 4;

            //计算最终需要读取的数据长度
            CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
            if (calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj) == false) {
                return -255;
            }
            //装载数据
            byte[] response = new byte[obj.getTotalNeedReceiveBytes()];


            int reply = sendCommand(dev, comm, response, obj);
            if (reply <= 0)
                return reply;
            else {
                return response[0];
            }

        } catch (Exception e) {
            e.printStackTrace();
            return -255;
        }
    }

    /**
     * Same reply handling as the password methods: non-positive replies pass through, otherwise
     * the raw first byte is returned.
     */
    @Override
    public int resetS307(Device dev){
        try {
            byte[] comm = getCommandsUtil().commandResetS307();

            int needReceivedDataSizeInt = 4;

            //计算最终需要读取的数据长度
            CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
            if (calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj) == false) {
                return -255;
            }
            //装载数据
            byte[] response = new byte[obj.getTotalNeedReceiveBytes()];


            int reply = sendCommand(dev, comm, response, obj);
            if (reply <= 0)
                return reply;
            else {
                return response[0];
            }

        } catch (Exception e) {
            e.printStackTrace();
            return -255;
        }
    }



    //region 获取测量通道通用设置
    public ArrayList<CSCOMM_DS310_CHANNEL_SETTING> getMeasureChannelSetting(Device dev, int startChannelNumber, int totalChannelNum) {
            // Reads totalChannelNum measurement-channel settings starting at startChannelNumber,
            // 204 bytes each; null means sizing failed or an exception was thrown, while an empty
            // list means sendCommand returned zero or less.
            try {

                ArrayList<CSCOMM_DS310_CHANNEL_SETTING> ds310List = new ArrayList<>();

                byte[] comm = getCommandsUtil().commandGetMeasurementChannelSetting(startChannelNumber,totalChannelNum);

                //每通道204字节
                int needReceivedDataSizeInt = totalChannelNum * 204;


                //计算最终需要读取的数据长度
                CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
                if (calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj) == false) {
                    return null;
                }
                //装载数据
                byte[] response = new byte[obj.getTotalNeedReceiveBytes()];


                int reply = sendCommand(dev, comm, response, obj);
                if (reply <= 0)
                    return ds310List;
                else {
                    //单通道数据的长度
                    int oneChannelLen = 204;
                    byte[] singleChannelPacket = null;
                    int endIndex = 0;
                    // Example: totalChannelNum 2 asks for 408 bytes and yields the slices [0,204)
                    // and [204,408), one CSCOMM_DS310_CHANNEL_SETTING each.
                    for (int i = 0;i < needReceivedDataSizeInt;) {
                        endIndex = i + oneChannelLen;
                        singleChannelPacket = Arrays.copyOfRange(response, i, endIndex);
                        CSCOMM_DS310_CHANNEL_SETTING structValue = new CSCOMM_DS310_CHANNEL_SETTING();
                        if (structValue.parseByteArray(singleChannelPacket) == true) {
                            ds310List.add(structValue);
                        }
                        i = i + oneChannelLen;
                    }
                    return ds310List;
                }

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
    }

    //endregion

    @Override
    public int getDeviceInformation(Device dev) {
        //计算最终需要读取的数据长度
        CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
        // Sizing runs before the try block and a failure returns -255; 8 is the expected
        // identification payload length.
        if (calculateTotalNeedReceiveBytes(8, obj) == false) {
            return -255;
        }
        //装载数据
        byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
        try {
            // The request is just the bytes of "A" in the platform default charset; no command
            // builder is involved.
            int reply = sendCommand(dev, "A".getBytes(), response, obj);
            if (reply <= 0)
                return reply;
            else {
                CSCOMM_DEVICE_ID deviceID = new CSCOMM_DEVICE_ID();
                if (deviceID.parseByteArray(response) == false) {
                    // -37 is returned when the identification bytes cannot be parsed, and dev is
                    // left untouched in that case.
                    return -37;
                }

                //获取设备标识
                dev.setIdentification(deviceID.DeviceIdentification);

                //获取设备软件版本信息
                int num = deviceID.SoftwareVersion;
                // Maps a negative software-version value into 0..255 by adding 256, e.g. -106
                // becomes 150.
                if (num < 0) {
                    num += 256;
                }

                // 150 gives 1.5F, which setScale rounds half-up to two places and toString renders
                // as "1.50", and 123 gives "1.23".
                BigDecimal bd = new BigDecimal(num / 100.0F);
                bd = bd.setScale(2, RoundingMode.HALF_UP);
                String softwareVersion = bd.toString();
                if (softwareVersion != null) {
                    dev.setSoftwareVersion(softwareVersion.trim());
                } else {
                    dev.setSoftwareVersion("0");
                }

                //获取总线版本
                dev.setBusVersion(deviceID.BusVersion);

                //获取设备序列号(UUID)
                String uuid = String.valueOf(deviceID.DeviceSerialNumber);
                //如果字符串长度没有达到8位，则在开头用0补齐
                int length = uuid.length();
                // Left-pads the serial number with zeros to eight characters, so 12345 becomes
                // "00012345"; when the string already has eight or more characters the loop does
                // not run.
                for (int i=0; i < 8 - length; i++) {
                    uuid = "0" + uuid;
                }
                dev.setUUID(uuid);
            }


            // Success is reported as 0 rather than the positive reply from sendCommand; by this
            // point identification, software version, bus version and UUID have all been written
            // to dev.
            return 0;

        } catch (Exception e) {
            e.printStackTrace();
            return -255;
        }
    }


	/*
	 * Discovers devices by sending a broadcast command and splitting the reply into fixed 13-byte
	 * identity packets, then reads each device's channel settings and live measurement values into
	 * Device and Channel objects. Each operation builds a CSCommDataAnalysisObj that tells the
	 * inherited sendCommand how many bytes to expect, passes a response buffer sized from it, and then
	 * parses that buffer. The discovery methods read the inherited numBytesReceived counter as the
	 * reply length and reset it to zero after each answered round and when an exception is caught.
	 * Measurement polling relies on the max channel count and per-channel output value types that the
	 * channel refresh stores on the Device.
	 */


	// Send broadcast command to discover
	public ArrayList<Device> getDeviceInformationList(int totalReceivedDataSizeInt) {
		ArrayList<Device> resultDevices = new ArrayList<Device>();
		int repeat = 0;
		// devices maps the padded serial string to its Device, so a serial seen twice in one reply
		// is added only once, while resultDevices keeps the order in which devices were first
		// parsed.
		Hashtable<String, Device> devices = new Hashtable<String, Device>();

		CSCOMM_DEVICE_ID deviceID = new CSCOMM_DEVICE_ID();
		Device broadcastDev = new Device();
		// Each responder's own address is taken later from byte 0 of its packet, not from this
		// target.
		broadcastDev.setAddress("0");// broadcast to discover devices

		try {
			// The counter limits discovery to a single round, so the continue after a failed send
			// ends the method with an empty list.
			while (repeat < 1) {
				repeat++;

				// Send command
				CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
				// The caller's size is both the expected byte count and the buffer length; the
				// reply is later read in 13-byte steps, so it should be large enough for every
				// expected device.
				obj.setTotalNeedReceiveBytes(totalReceivedDataSizeInt);
				
				byte[] response = new byte[totalReceivedDataSizeInt];
				
				int reply = sendCommand(broadcastDev, "A".getBytes(),response, obj);
				if (reply < 0) {
					continue;
				}

				int i;
				// copyOfRange pads with zeros when a slice reaches past the buffer end, so a short
				// final packet reaches parsePacket zero-filled.
				for (i = 0; i < this.numBytesReceived; i += 13) {
					byte[] singleDeviceIDPacket = Arrays.copyOfRange(response, i, i+13);
					byte addressByte = singleDeviceIDPacket[0];

					// Expect one frame per device packet
					obj.setNeedReceivedDataSizeInt(8);
					obj.setNumOfFrameInt(1);
					
					// Cut the packet from the raw data
					int statusInt = this.parsePacket(singleDeviceIDPacket,obj);
					// A nonzero status means slice i failed. The inner loop then starts at slot
					// numBytesReceived - 13 and steps back toward i, exclusive, keeping devices
					// until the first failing slice; with 65 bytes and slice 13 bad, slots 52, 39
					// and 26 are tried. The outer loop then stops, so nothing after a bad packet
					// is read forward.
					if(statusInt != 0){
						// If the packet is invalid, scan the remaining packets backwards from the end, then stop
						for (int k = this.numBytesReceived - 13; k > i; k = k - 13) {
							singleDeviceIDPacket = Arrays.copyOfRange(response, k, k+13);
							addressByte = singleDeviceIDPacket[0];

							statusInt = this.parsePacket(singleDeviceIDPacket,obj);
							if(statusInt != 0){
								break;
							}

							if (deviceID.parseByteArray(singleDeviceIDPacket)) {
								Device device = new Device();
								device.setIdentification(deviceID.DeviceIdentification);
								int num = deviceID.SoftwareVersion;
								// SoftwareVersion is a signed byte; adding 256 gives 0..255. The
								// result is num / 100 at two places: byte -102 gives 154, then
								// 1.54f, and HALF_UP on the float's exact binary value yields "1.54".
								num = num < 0 ? 256 + num : num;
								BigDecimal bd = new BigDecimal(num / 100.0f);
								bd = bd.setScale(2, RoundingMode.HALF_UP);
								String softwareVersion = bd.toString();
								if(softwareVersion != null){
									device.setSoftwareVersion(softwareVersion.trim());
								}else{
									device.setSoftwareVersion("0");
								}
								device.setBusVersion(deviceID.BusVersion);
								device.setAddress(String.valueOf(addressByte));
								// The decimal serial number, left-padded with zeros, serves as
								// both the deduplication key and the Device UUID.
								String uuid = String.valueOf(deviceID.DeviceSerialNumber);
								while (uuid.length() < 8) {
									uuid = "0" + uuid;
								}
								device.setUUID(uuid);

								Device existingDevice = devices.get(uuid);
								// Make sure the device is added into list only when
								// it's the first time to cut out of received data
								if (existingDevice == null) {
									devices.put(uuid, device);
									resultDevices.add(device);
								}
							}
						}

						break;
					}


					if (deviceID.parseByteArray(singleDeviceIDPacket)) {
						Device device = new Device();
						device.setIdentification(deviceID.DeviceIdentification);
						int num = deviceID.SoftwareVersion;
						num = num < 0 ? 256 + num : num;
						BigDecimal bd = new BigDecimal(num / 100.0f);
						bd = bd.setScale(2, RoundingMode.HALF_UP);
						String softwareVersion = bd.toString();
						if(softwareVersion != null){
							device.setSoftwareVersion(softwareVersion.trim());
						}else{
							device.setSoftwareVersion("0");
						}
						device.setBusVersion(deviceID.BusVersion);
						device.setAddress(String.valueOf(addressByte));
						String uuid = String.valueOf(deviceID.DeviceSerialNumber);
						while (uuid.length() < 8) {
							uuid = "0" + uuid;
						}
						device.setUUID(uuid);

						Device existingDevice = devices.get(uuid);
						// Make sure the device is added into list only when
						// it's the first time to cut out of received data
						if (existingDevice == null) {
							devices.put(uuid, device);
							resultDevices.add(device);
						}
					}
				}

				// Always set received bytes to 0 when a round of discovery ends
				this.numBytesReceived = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();

			// Always set received bytes to 0 when a round of discovery ends
			this.numBytesReceived = 0;

			System.out.println("autoDiscoverDevice: " + e.getMessage());
		}

		return resultDevices;
	}

	// Discover the devices behind the given broadcast device by broadcast command
	public ArrayList<Device> getDeviceInformationListViaEthernetToRS485(Device broadCastDevice, int totalReceivedDataSizeInt) {
		// Returns null, not an empty list, when no device is given; otherwise runs the same
		// single-round, 13-byte-packet discovery as getDeviceInformationList, but sends the
		// command to the given device rather than to address 0.
		if(broadCastDevice == null) {
			return null;
		}
		
		int repeat = 0;
		Hashtable<String, Device> devices = new Hashtable<String, Device>();
		ArrayList<Device> resultDevices = new ArrayList<Device>();

		CSCOMM_DEVICE_ID deviceID = new CSCOMM_DEVICE_ID();

		try {
			while (repeat < 1) {
				repeat++;

				// Send command 
				CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
				obj.setTotalNeedReceiveBytes(totalReceivedDataSizeInt);
				
				byte[] response = new byte[totalReceivedDataSizeInt];
				
				int reply = sendCommand(broadCastDevice, "A".getBytes(),response, obj);
				if (reply < 0) {
					continue;
				}
				

				int i;
				for (i = 0; i < numBytesReceived; i += 13) {
					byte[] singleDeviceIDPacket = Arrays.copyOfRange(response, i, i+13);
					byte addressByte = singleDeviceIDPacket[0];

					// Expect one frame per device packet
					obj.setNeedReceivedDataSizeInt(8);
					obj.setNumOfFrameInt(1);
					
					// Cut the packet from the raw data
					int statusInt = this.parsePacket(singleDeviceIDPacket,obj);
					if(statusInt != 0){
						// If the packet is invalid, scan the remaining packets backwards from the end, then stop
						// Same backward scan as in getDeviceInformationList: from the last 13-byte
						// slot down to, but not including, the failed slot i.
						for (int k = this.numBytesReceived - 13; k > i; k = k - 13) {
							singleDeviceIDPacket = Arrays.copyOfRange(response, k, k+13);
							addressByte = singleDeviceIDPacket[0];

							statusInt = parsePacket(singleDeviceIDPacket,obj);
							if(statusInt != 0){
								break;
							}

							if (deviceID.parseByteArray(singleDeviceIDPacket)) {
								Device device = new Device();
								device.setIdentification(deviceID.DeviceIdentification);
								int num = deviceID.SoftwareVersion;
								num = num < 0 ? 256 + num : num;
								BigDecimal bd = new BigDecimal(num / 100.0f);
								bd = bd.setScale(2, RoundingMode.HALF_UP);
								String softwareVersion = bd.toString();
								if(softwareVersion != null){
									device.setSoftwareVersion(softwareVersion.trim());
								}else{
									device.setSoftwareVersion("0");
								}
								device.setBusVersion(deviceID.BusVersion);
								device.setAddress(String.valueOf(addressByte));
								// Each discovered device takes the IP and MAC of the device the
								// command went through, while its own address comes from byte 0 of
								// its packet.
								device.setIpAddress(broadCastDevice.getIpAddress());
								device.setMacAddress(broadCastDevice.getMacAddress());
								// Mark the discovered device as valid
								device.setDetectStatus("Valid");
								String uuid = String
										.valueOf(deviceID.DeviceSerialNumber);

								while (uuid.length() < 8) {
									uuid = "0" + uuid;
								}
								device.setUUID(uuid);

								Device existingDevice = devices.get(uuid);
								// Make sure the device is added into list only when
								// it's the first time to cut out of received data
								if (existingDevice == null) {
									devices.put(uuid, device);
									resultDevices.add(device);
								}
							}
						}

						break;
					}

					if (deviceID.parseByteArray(singleDeviceIDPacket)) {
						Device device = new Device();
						device.setIdentification(deviceID.DeviceIdentification);
						int num = deviceID.SoftwareVersion;
						num = num < 0 ? 256 + num : num;
						BigDecimal bd = new BigDecimal(num / 100.0f);
						bd = bd.setScale(2,RoundingMode.HALF_UP);
						String softwareVersion = bd.toString();
						if(softwareVersion != null){
							device.setSoftwareVersion(softwareVersion.trim());
						}else{
							device.setSoftwareVersion("0");
						}
						device.setBusVersion(deviceID.BusVersion);
						device.setAddress(String.valueOf(addressByte));
						device.setIpAddress(broadCastDevice.getIpAddress());
						device.setMacAddress(broadCastDevice.getMacAddress());
						// Mark the discovered device as valid
						device.setDetectStatus("Valid");

						String uuid = String.valueOf(deviceID.DeviceSerialNumber);
						while (uuid.length() < 8) {
							uuid = "0" + uuid;
						}
						device.setUUID(uuid);

						Device existingDevice = devices.get(uuid);
						// Make sure the device is added into list only when
						// it's the first time to cut out of received data
						if (existingDevice == null) {
							devices.put(uuid, device);
							resultDevices.add(device);
						}
					}
				}

				// Always set received bytes to 0 when a round of discovery ends
				this.numBytesReceived = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();

			// Always set received bytes to 0 when a round of discovery ends
			this.numBytesReceived = 0;

			System.out.println("autoDiscoverDevice: " + e.getMessage());
		}

		return resultDevices;
	}

	/**
	 * Rebuilds dev's channel list from the settings the device reports for channels 1 through
	 * totalChNum. Returns 0 on success, and -255 when no settings come back or any exception is
	 * thrown.
	 */
	@Override
	public int refreshChannelInformation(Device dev) {
		int startChNum = 1;
		int totalChNum = 100;

		// A nonpositive count from the device leaves the default of 100 channels.
		int maxCount = this.getMaxChannelCount(dev);
		if (maxCount > 0) {
			totalChNum = maxCount;
		}

		ArrayList<CSCOMM_DS310_CHANNEL_SETTING> values = null;
		try {
			// Identifications 4196 and 4197 at software version "1.54" or later use
			// getStructChannelTransf; every other case uses getStructChannel. The version test
			// compares Strings, which orders two-decimal strings like those discovery builds, e.g.
			// "1.60" is at least "1.54" but "1.09" is not.
			if (dev.getIdentification() == 4196
					|| dev.getIdentification() == 4197) {
				if (dev.getSoftwareVersion().compareTo("1.54") >= 0) {
					values = this.getStructChannelTransf(dev, startChNum,
							totalChNum);
				}else{
					values = this.getStructChannel(dev, startChNum, totalChNum);
				}
			}else {
				values = this.getStructChannel(dev, startChNum, totalChNum);
			}
			
			// Settings pass through filterNAMeasureType before use; a null list makes it throw,
			// and the catch returns -255 with the existing channel list untouched.
			values = filterNAMeasureType(values);

			if (values != null) {

				int len = values.size();

				// Clear the current channels
				dev.removeAllChannelsDS310();
				// Old channels are cleared only once new settings are in hand, and the max channel
				// count recorded here is what retrieveAllMeasurementValues later reads.
				dev.setMaxChannelCount(totalChNum);

				CSCOMM_DS310_CHANNEL_SETTING oneDS310Channel = null;
				Channel tmpChannel = null;
				for (int i = 0; i < len; i++) {
					oneDS310Channel = values.get(i);
					// Each setting is placed by its LogicalChannelNo, read as unsigned, not by its
					// position in the list.
					tmpChannel = dev.getChannel(CommConst
							.byteToInt(oneDS310Channel.LogicalChannelNo));
					if (oneDS310Channel == null) {
						return -49;
					}

					tmpChannel.setResolution(CommConst
							.byteToInt(oneDS310Channel.Resolution));

					// UnitIndex 0 means the unit text is carried in UnitInASCII, decoded as UTF-8
					// up to the first zero byte; any other index is looked up with
					// getPreDefinedUnit.
					if (CommConst.byteToInt(oneDS310Channel.UnitIndex) == 0) {
						dev.setMeasurementUnit(CommConst
								.byteToInt(oneDS310Channel.LogicalChannelNo),
								byteArrayToUTFStringStopAt0(oneDS310Channel.UnitInASCII));
					} else {
						dev.setMeasurementUnit(CommConst
								.byteToInt(oneDS310Channel.LogicalChannelNo),
								this.getPreDefinedUnit(CommConst.byteToInt(oneDS310Channel.UnitIndex)));
					}
					 
					// Replace an empty unit with a single space
					if(dev.getMeasurementUnit(CommConst
							.byteToInt(oneDS310Channel.LogicalChannelNo)) != null&& 
							"".equals(dev.getMeasurementUnit(CommConst
							.byteToInt(oneDS310Channel.LogicalChannelNo)))){
						dev.setMeasurementUnit(CommConst
								.byteToInt(oneDS310Channel.LogicalChannelNo),
								" ");
					}

					tmpChannel.setChannelNoInDevice(CommConst
							.byteToInt(oneDS310Channel.LogicalChannelNo));
					tmpChannel.setDeviceID(oneDS310Channel.DeviceID);
					tmpChannel.setSubDeviceID(oneDS310Channel.SubDeviceID);
					tmpChannel.setSensorID(oneDS310Channel.SensorID);
					tmpChannel.setChannelID(oneDS310Channel.ChannelID);

					String description = byteArrayToUTFStringStopAt0(oneDS310Channel.SubDevDescription);
					if (description != null) {
						tmpChannel.setSubDeviceDescription(description.trim());
					}

					description = byteArrayToUTFStringStopAt0(oneDS310Channel.SensorDescription);
					if (description != null) {
						tmpChannel.setSensorName(description.trim());
					}

					tmpChannel.setMBOutputValueType(CommConst
							.byteToInt(oneDS310Channel.MBOutputValueType));
					tmpChannel.setChOptionalConfig(CommConst
							.byteToInt(oneDS310Channel.ChOptionalConfig));

					// The channel description is built as
					// SlaverType&SlaverAddr&SubDeviceID&SensorID:text, so type 2, address 5,
					// sub-device 1, sensor 3 and text Flow give "2&5&1&3:Flow"; the first two
					// fields are read as unsigned bytes.
					description = CommConst
							.byteToInt(oneDS310Channel.SlaverType)
							+ "&"
							+ CommConst.byteToInt(oneDS310Channel.SlaverAddr)
							+ "&"
							+ oneDS310Channel.SubDeviceID
							+ "&"
							+ oneDS310Channel.SensorID
							+ ":"
							+ byteArrayToUTFStringStopAt0(oneDS310Channel.ChannelDescription);
					if (description != null) {
						tmpChannel.setDescription(description.trim());
					}
					tmpChannel
							.setSlaveAddress(CommConst
									.byteToInt(oneDS310Channel.SlaverAddr));

				}
			} else {
				return -255;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -255;
		}
		return 0;
	}
	
	/**
	 * Same rebuild as refreshChannelInformation, but uses getStructChannel whatever the
	 * identification or version, and decodes sub-device, sensor and channel descriptions with
	 * byteArrayToString, one byte per character, instead of UTF-8. Unit text is still decoded as
	 * UTF-8, and the return codes are the same: 0 or -255.
	 */
	public int refreshChannelInformationCSC(Device dev) {
		int startChNum = 1;
		int totalChNum = 100;
		int maxCount = this.getMaxChannelCount(dev);
		if (maxCount > 0) {
			totalChNum = maxCount;
		}

		ArrayList<CSCOMM_DS310_CHANNEL_SETTING> values = null;
		try {
			values = this.getStructChannel(dev, startChNum, totalChNum);
			values = filterNAMeasureType(values);

			if (values != null) {

				int len = values.size();

				// Clear the current channels
				dev.removeAllChannelsDS310();
				dev.setMaxChannelCount(totalChNum);

				CSCOMM_DS310_CHANNEL_SETTING oneDS310Channel = null;
				Channel tmpChannel = null;
				for (int i = 0; i < len; i++) {
					oneDS310Channel = values.get(i);
					tmpChannel = dev.getChannel(CommConst
							.byteToInt(oneDS310Channel.LogicalChannelNo));
					if (oneDS310Channel == null) {
						return -49;
					}

					tmpChannel.setResolution(CommConst
							.byteToInt(oneDS310Channel.Resolution));

					if (CommConst.byteToInt(oneDS310Channel.UnitIndex) == 0) {
						dev.setMeasurementUnit(CommConst
								.byteToInt(oneDS310Channel.LogicalChannelNo),
								byteArrayToUTFStringStopAt0(oneDS310Channel.UnitInASCII));
					} else {
						dev.setMeasurementUnit(CommConst
								.byteToInt(oneDS310Channel.LogicalChannelNo),
								this.getPreDefinedUnit(CommConst.byteToInt(oneDS310Channel.UnitIndex)));
					}
					
					// Replace an empty unit with a single space
					if(dev.getMeasurementUnit(CommConst
							.byteToInt(oneDS310Channel.LogicalChannelNo)) != null&& 
							"".equals(dev.getMeasurementUnit(CommConst
							.byteToInt(oneDS310Channel.LogicalChannelNo)))){
						dev.setMeasurementUnit(CommConst
								.byteToInt(oneDS310Channel.LogicalChannelNo),
								" ");
					}

					tmpChannel.setChannelNoInDevice(CommConst
							.byteToInt(oneDS310Channel.LogicalChannelNo));
					tmpChannel.setDeviceID(oneDS310Channel.DeviceID);
					tmpChannel.setSubDeviceID(oneDS310Channel.SubDeviceID);
					tmpChannel.setSensorID(oneDS310Channel.SensorID);
					tmpChannel.setChannelID(oneDS310Channel.ChannelID);

					String description = byteArrayToString(oneDS310Channel.SubDevDescription);
					if (description != null) {
						tmpChannel.setSubDeviceDescription(description.trim());
					}

					description = byteArrayToString(oneDS310Channel.SensorDescription);
					if (description != null) {
						tmpChannel.setSensorName(description.trim());
					}

					tmpChannel.setMBOutputValueType(CommConst
							.byteToInt(oneDS310Channel.MBOutputValueType));
					tmpChannel.setChOptionalConfig(CommConst
							.byteToInt(oneDS310Channel.ChOptionalConfig));

					description = CommConst
							.byteToInt(oneDS310Channel.SlaverType)
							+ "&"
							+ CommConst.byteToInt(oneDS310Channel.SlaverAddr)
							+ "&"
							+ oneDS310Channel.SubDeviceID
							+ "&"
							+ oneDS310Channel.SensorID
							+ ":"
							+ byteArrayToString(oneDS310Channel.ChannelDescription);
					if (description != null) {
						tmpChannel.setDescription(description.trim());
					}
					tmpChannel
							.setSlaveAddress(CommConst
									.byteToInt(oneDS310Channel.SlaverAddr));

				}
			} else {
				return -255;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -255;
		}
		return 0;
	}
	
	/**
	 * Reads bytes up to the first zero, or the whole array if there is none, mapping each byte to
	 * the char with the same unsigned value, as ISO-8859-1 does; byte -80 becomes U+00B0. An empty
	 * array or a leading zero gives "", and multi-byte UTF-8 text comes out as several characters.
	 */
	private static String byteArrayToString(byte[] byteArray) {
		String sValue = "";
		char c;
		for (int i = 0; i < byteArray.length; i++) {
			if (byteArray[i] == 0) {
				break;
			}
			// The 0xFF mask keeps negative bytes from sign-extending, which would turn -80 into
			// U+FFB0 instead of U+00B0.
			c = (char) (0x000000FF & (byteArray[i]));
			sValue += c;
		}
		return sValue;
	}
	
	/**
	 * Copies the bytes before the first zero into a new array and decodes them as UTF-8; with no
	 * zero byte the whole array is used. For bytes x, y, 0, z only x and y are decoded, and
	 * invalid sequences become replacement characters through the String constructor.
	 */
	public static String byteArrayToUTFStringStopAt0(byte[] byteArray) {
		String sValue = "";

		int count = byteArray.length;// not include '\0'
		for (int i = 0; i < byteArray.length; i++) {
			if (byteArray[i] == 0) {
				count = i;
				break;
			}
		}

		byte[] tmp = new byte[count];
		for (int i = 0; i < count; i++) {
			tmp[i] = byteArray[i];
		}

		try {
			sValue = new String(tmp, "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			ex.printStackTrace();
		}
		return sValue;
	}
	
	/**
	 * Requests online values for channels 1 through dev's max channel count in one command and
	 * writes each into the matching channel. Returns 0 once the reply is parsed, the nonpositive
	 * send result when nothing came back, -255 when the byte budget cannot be computed, and on an
	 * exception whatever reply held at that point.
	 */
	@Override
	public int retrieveAllMeasurementValues(Device dev) {
		int reply = -255;

		int startChannelNumber = 1;

		// Uses the count stored by a channel refresh; the parse below also reads each channel's
		// MBOutputValueType, which the refresh sets.
		int totalChannelNum = dev.getMaxChannelCount();

		try {
			byte[] comm = this.getCommandsUtil().commandGetOnlineMeasurementValue(startChannelNumber, totalChannelNum);

			// Each value takes 7 bytes, so 10 channels ask for 70 payload bytes;
			// calculateTotalNeedReceiveBytes turns that into the total byte count stored in obj,
			// which also sizes the response buffer.
			int needReceivedDataSizeInt = totalChannelNum * 7;
			
			// Send command
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			if(!this.calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)){
				return -255;
			}
			
			byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
			reply = this.sendCommand(dev, comm, response,obj);
			if (reply > 0) {
				// Parse the byte array into data objects
				int oneMeasurementValueLen = 7;
				int endIndex = 0;

				byte[] singleMeasurementPacket;
				CSCOMM_MEASUREMENT_VALUE structValue;
				// Channel Number start from 1
				int channelNo = 1;
				// Slices the payload at offsets 0, 7, 14 and so on up to needReceivedDataSizeInt,
				// while channelNo counts channels from 1.
				for (int i = 0; i < needReceivedDataSizeInt; i += oneMeasurementValueLen) {
					endIndex = i + oneMeasurementValueLen;
					singleMeasurementPacket = Arrays.copyOfRange(response, i, endIndex);
					structValue = new CSCOMM_MEASUREMENT_VALUE();
					if (!structValue.parseByteArray(singleMeasurementPacket,
							dev.getChannel(channelNo).getMBOutputValueType())) {
						channelNo += 1;
						continue;
					}

					if (structValue == null) {
						return -255;
					}

					// Invalid readings are stored as -9999.0 with status 2, over-range readings as
					// -8888.0 with status 1, and good readings as the parsed value with status 0.
					if (structValue.isInvalid()) {
						dev.setMeasurementValue(channelNo, -9999.0);
						dev.getChannel(channelNo)
								.setMeasurementValueStatus(2);
					} else if (structValue.isOverRange()) {
						dev.getChannel(channelNo)
								.setMeasurementValueStatus(1);
						dev.setMeasurementValue(channelNo, -8888.0);
					} else {
						dev.getChannel(channelNo)
								.setMeasurementValueStatus(0);
						dev.setMeasurementValue(channelNo, structValue.Value);

						// These device types report unit and resolution with each value
						if ((dev.getIdentification() == 4622)
								|| (dev.getIdentification() == 4623)
								|| (dev.getIdentification() == 4624)
								|| (dev.getIdentification() == 4625)) {
							// Unit and resolution change only when the value carries a nonzero
							// UnitIndex; otherwise the ones set during channel refresh stay.
							if (structValue.UnitIndex != 0) {
								dev.setMeasurementUnit(channelNo, this.getPreDefinedUnit(
										structValue.UnitIndex));
								dev.getChannel(channelNo)
										.setResolution(
												CommConst.byteToInt(structValue.Resolution));
							}
						}
					}
					
					channelNo += 1;
				}
				return 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return reply;
	}
	
	/**
	 * Asks the device for its channel count with a 4-byte expected payload. Only response[0] is
	 * used, read as unsigned, so a result ranges from 0 to 255; a nonpositive send result is
	 * passed through, and -255 covers a failed size calculation or any exception.
	 */
	@Override
	public int getChannelCount(Device dev) {
		try {
			// The received result- the total channels
			int needReceivedDataSizeInt = 4;
			
			// Send command
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			if(!this.calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)){
				return -255;
			}
			
			byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
			int reply = this.sendCommand(dev, this.getCommandsUtil().commandGetChannelCount(),response, obj);

			if (reply > 0) {
				return CommConst.byteToInt(response[0]);
			} else {
				return reply;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -255;
		}
	}


	/*
	 * Wraps one device command per public method in a shared request and reply routine. Each method
	 * works out a reply buffer size with calculateTotalNeedReceiveBytes, sends the command built by
	 * getCommandsUtil() through sendCommand, and decodes the returned bytes into an int, a byte array
	 * or a list of parsed records. A send result of zero or less counts as failure: int getters pass
	 * it through or map it to -255 or -1, and array and list getters return null. Config file
	 * transfers are split into slices of at most 0xe1 bytes, each sent as its own command addressed by
	 * offset.
	 */

	
	
	/**
	 * 获取最大通道数
	 * 
	 * @param dev
	 * 
	 * @return
	 */
	public int getMaxChannelCount(Device dev) {
		// Pattern shared by most int getters here: ask for a 4-byte payload, let
		// calculateTotalNeedReceiveBytes put the full receive length into obj, allocate exactly
		// that many bytes, send, then decode.
		try {
			int needReceivedDataSizeInt = 4;
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			// A false result means no buffer size could be worked out, so nothing is sent and the
			// call reports -255.
			if(!this.calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)) {
				return -255;
			}
			//初始化一个字节数组
	        byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
			
			// sendCommand fills response in place and returns an int. Only a positive value is
			// taken as a reply that holds data.
			int reply = this.sendCommand(dev, this.getCommandsUtil().commandGetMaxChannelCount(), response, obj);
	        // Zero or a negative code from sendCommand is returned unchanged, so callers can tell
	        // send results apart from the -255 this method produces itself.
	        if(reply<=0) {
                return reply;
            }else {
                // Only the first payload byte carries the answer, converted with
                // CommConst.byteToInt. The other three bytes of the 4-byte payload are ignored.
                return CommConst.byteToInt(response[0]);
            }
		}catch(Exception e) {
			// Any exception is printed to standard error and turned into -255, the same code used
			// when sizing fails.
			e.printStackTrace();
			return -255;
		}		
	}
		
	/**
	 * Same send-and-read-first-byte sequence as getMaxChannelCount, using the application ID
	 * command. It returns -255 on a sizing failure or exception and passes through a send result
	 * of zero or less.
	 */
	public int getDeviceAppID(Device dev) {

		try {
			int needReceivedDataSizeInt = 4;
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			if(!this.calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)) {
				return -255;
			}
			//初始化一个字节数组
	        byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
			
			int reply = this.sendCommand(dev, this.getCommandsUtil().commandGetDeviceAppID(), response, obj);
	        if(reply<=0) {
                return reply;
            }else {
                return CommConst.byteToInt(response[0]);
            }
		}catch(Exception e) {			
			e.printStackTrace();
			return -255;
		}
	}
	
	/**
	 * 获取启动PIC ID
	 * 
	 * @param dev
	 * 
	 * @return
	 */
	public int getStartPICID(Device dev) {
		try {
			int needReceivedDataSizeInt = 4;
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			if(!this.calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)) {
				return -255;
			}
			//初始化一个字节数组
		    byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
				
			// The start PIC ID is decoded from one byte only, so values above one byte cannot come
			// back through this method.
			int reply = this.sendCommand(dev, this.getCommandsUtil().commandGetStartPICID(), response, obj);
		    if(reply<=0) {
	            return reply;
	        }else {
	            return CommConst.byteToInt(response[0]);
	        }			
		}catch(Exception e) {
			e.printStackTrace();
			return -255;
		}
	}
	
	/**
	 * 获取传感器版本
	 * 
	 * @param dev
	 * 
	 * @return
	 */
	public int getSensorVersion(Device dev) {
		try {
			int needReceivedDataSizeInt = 4;
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			if(!this.calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)) {
				return -255;
			}
			//初始化一个字节数组
		    byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
				
			int reply = this.sendCommand(dev, this.getCommandsUtil().commandGetSersorVersion(), response, obj);
		    if(reply<=0) {
	            return reply;
	        }else {
	            return CommConst.byteToInt(response[0]);
	        }	
		}catch(Exception e) {
			e.printStackTrace();
			return -255;
		}
	}
	
	/**
	 * 获取设备控制
	 * 
	 * @param dev
	 * 
	 * @return
	 */
	public int getDeviceControl(Device dev) {
		try {
            int needReceivedDataSizeInt = 4;
            CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
            if(!this.calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)) {
                return -255;
            }
            //初始化一个字节数组
            byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
            
            // Read counterpart of setDeviceControl: the current control value comes back as the
            // first reply byte.
            int reply = this.sendCommand(dev, this.getCommandsUtil().commandGetDeviceControl(), response, obj);
            if(reply<=0) {
                return reply;
            }else {
                return CommConst.byteToInt(response[0]);
            }   
        }catch(Exception e) {
            e.printStackTrace();
            return -255;
        }
	}
	
	/**
	 * 设置设备控制
	 * 
	 * @param dev
	 * @param control
	 * 
	 * @return
	 */
	public int setDeviceControl(Device dev, byte control) {
		try {
			int needReceivedDataSizeInt = 4;
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			if(!this.calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)) {
				return -255;
			}
			//初始化一个字节数组
		    byte[] response = new byte[obj.getTotalNeedReceiveBytes()];			
		    // The control byte goes unchanged into the command builder. The value returned is the
		    // device's reply byte, not the value written.
		    int reply = this.sendCommand(dev, this.getCommandsUtil().commandSetDeviceControl(control), response, obj);
	        if(reply<=0) {
                return reply;
            }else {
                return CommConst.byteToInt(response[0]);
            }	
		}catch(Exception e) {
			e.printStackTrace();
			return -255;
		}		
	}
	/**
	 * 获取设备的IO扩展板ID
	 * 
	 * @param dev
	 * @param terminalID
	 * 
	 * @return int
	 */
	public int getDeviceOptionBoardId(Device dev, int terminalID) {
		try {
			int needReceivedDataSizeInt = 4;
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			if(!this.calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)) {
				return -255;
			}
			//初始化一个字节数组
		    byte[] response = new byte[obj.getTotalNeedReceiveBytes()];			
		    // terminalID selects which terminal's option board is queried. It is handed to the
		    // command builder without any range check here.
		    int reply = this.sendCommand(dev, this.getCommandsUtil().commandGetOptionBoardId(terminalID), response, obj);		    
		        if(reply<=0) {
	                return reply;
	            }
		        // Only the first two payload bytes form the board ID.
		        // CommConst.byteArrayToShort decides the byte order. The short is widened to int
		        // with its sign kept, so an ID with the top bit set is returned as a negative
		        // number.
		        return CommConst.byteArrayToShort(response);
		}catch(Exception e) {
			e.printStackTrace();
			return -255;
		}		
	}

	/**
	 * 设置通道数
	 * 
	 * @param dev
	 * @param num
	 * 
	 * @return
	 */
	public int setChannelCount(Device dev, int num) {
		try {
			int needReceivedDataSizeInt = 4;
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			if(!this.calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)) {
				return -255;
			}
			//初始化一个字节数组
		    byte[] response = new byte[obj.getTotalNeedReceiveBytes()];		
		    // num goes to the command builder as an int with no range check here. The first reply
		    // byte is the result.
		    int reply = this.sendCommand(dev, this.getCommandsUtil().commandSetChannelCount(num), response, obj);
	        if(reply<=0) {
                return reply;
            }else {
                return CommConst.byteToInt(response[0]);
            }	
		}catch(Exception e) {
			e.printStackTrace();
			return -255;
		}
	}
	
	/**
	 * 获取显示页数量
	 * 
	 * @param dev
	 * 
	 * @return 显示页数量
	 */
	public int getDisplayPagesCount(Device dev) {
		try {
			int needReceivedDataSizeInt = 4;
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			if(!this.calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)) {
				return -255;
			}
			//初始化一个字节数组
		    byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
				
			// The page count is read from a single reply byte, like the other one-byte getters.
			int reply = this.sendCommand(dev, this.getCommandsUtil().commandGetDisplayPagesCount(), response, obj);
		    if(reply<=0) {
	            return reply;
	        }else {
	            return CommConst.byteToInt(response[0]);
	        }
		}catch(Exception e) {
			e.printStackTrace();
			return -255;
		}
	}

	/**
	 * 获取实时采集的通道数量
	 * @param dev
	 * 
	 * @return 实时采集的通道数量
	 */
	public int getLocationChannelCount(Device dev) {
		try {
            int needReceivedDataSizeInt = 4;
            CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
            if(!this.calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)) {
                return -255;
            }
            //初始化一个字节数组
            byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
            
            // Counts only the channels being captured in real time; the decoding is the same
            // one-byte read as the getters above.
            int reply = this.sendCommand(dev, this.getCommandsUtil().commandGetLocationChannelCount(), response, obj);
            if(reply<=0) {
                return reply;
            }else {
                return CommConst.byteToInt(response[0]);
            }
        }catch(Exception e) {
            e.printStackTrace();
            return -255;
        }
	}
	
	/**
	 * 设置显示页数
	 * 
	 * @param dev
	 * @param num
	 * 
	 * @return
	 */
	public int setDisplayPagesCount(Device dev, int num) {
		try {
            int needReceivedDataSizeInt = 4;
            CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
            if(!this.calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)) {
                return -255;
            }
            //初始化一个字节数组
            byte[] response = new byte[obj.getTotalNeedReceiveBytes()];			
            // Mirrors setChannelCount but uses the display page command. A send result of zero or
            // less is passed back unchanged.
            int reply = this.sendCommand(dev, this.getCommandsUtil().commandSetDisplayPagesCount(num), response, obj);
            if(reply<=0) {
                return reply;
            }else {
                return CommConst.byteToInt(response[0]);
            }
        }catch(Exception e) {
            e.printStackTrace();
            return -255;
        }
	}
	
	/**
	 * 分段写入配置文件
     *
     * @param dev
	 * 
	 * @param data
	 * 
	 * @return
	 */
	public int setConfigFile(Device dev, byte[] data) {
		// 0xe1 (225) bytes is the largest slice sent in one write command; the chunked read below
		// uses the same limit.
		int MaxSizeOnce = 0xe1;
		int offset = 0;
		int size = data.length;
		byte[] tmp = null;
		// Sends full 225-byte slices while more than 225 bytes remain. For 500 bytes, offsets 0
		// and 225 are sent here and the last 50 bytes at offset 450 go through the tail branch.
		// For exactly 450 bytes, the loop sends one slice and the tail sends the second 225.
		while(size > MaxSizeOnce ) {
			tmp = new byte[MaxSizeOnce];
			System.arraycopy(data, offset, tmp, 0, MaxSizeOnce);
			
			System.out.println("offset = " + offset + "  size = " + MaxSizeOnce);
			int reply = this.setConfigFile(dev, MaxSizeOnce, offset, tmp);
			System.out.println(reply);
			// Stops at the first slice whose reply is negative, so slices already written stay on
			// the device. A reply of zero does not stop the loop.
			if(reply<0) {
			    return -255;
			}
			size -= MaxSizeOnce;
			offset += MaxSizeOnce;			
		}
		// After the loop, size is between 0 and 225. It is 0 only when data was empty, in which
		// case nothing is sent at all.
		if(size != 0) {
			tmp = new byte[size];
			System.arraycopy(data, offset, tmp, 0, size);
			
			System.out.println("offset = " + offset + "  size = " + size);
			int reply = this.setConfigFile(dev, size, offset, tmp);
			if(reply<0) {
                return -255;
            }
		}
		// 0 means no slice got a negative reply.
		return 0;
	}
	
	/**
	 * 写入配置文件(一次性写入)
	 * 
	 * @param size
	 * 
	 * @param offset
	 * 
	 * @param data
	 * 
	 * @return
	 */
	public int setConfigFile(Device dev, int size, int offset, byte[] data) {
		try {
			int needReceivedDataSizeInt = 4;
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			if(!this.calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)) {
				return -255;
			}
			//初始化一个字节数组
		    byte[] response = new byte[obj.getTotalNeedReceiveBytes()];			
			// size, offset and data travel together in one write command. The chunked overload
			// always passes size equal to data.length.
			int reply = this.sendCommand(dev, this.getCommandsUtil().commandSetConfigFile(size, offset, data), response, obj);
			if(reply<=0) {
                return reply;
            }else {
                return CommConst.byteToInt(response[0]);
            }
		}catch(Exception e) {
			e.printStackTrace();
			return -255;
		}
	}
	
	/**
	 * 获取配置文件大小
	 * 
	 * @param dev
	 * 
	 * @return
	 */
	public int getConfigFileSize(Device dev) {
		try {
			int needReceivedDataSizeInt = 4;
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			if(!this.calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)) {
				return -255;
			}
			//初始化一个字节数组
		    byte[] response = new byte[obj.getTotalNeedReceiveBytes()];	
		    
			int reply = this.sendCommand(dev, this.getCommandsUtil().commandGetConfigFileSize(), response, obj);
			// Unlike most getters here, any send result of zero or less is replaced by -255 rather
			// than passed through.
			if(reply<=0) {
                return -255;
            }else {
                // The whole response array, not a 4-byte copy, is handed to
                // CommConst.byteArrayToInt to form the size.
                return CommConst.byteArrayToInt(response);
            }
		}catch(Exception e) {
			e.printStackTrace();
			return -255;
		}		
	}
	
	/**
	 * 获取配置文件内容
	 * 
	 * @param dev
	 * 
	 * @param size
	 * 			字节数组长度
	 * @return
	 */
	public byte[] getConfigFile(Device dev, int size) {
		// size is the total file length, typically the value from getConfigFileSize. The array is
		// filled slice by slice at matching offsets. A negative size makes this allocation throw,
		// and this method has no catch.
		byte[] array = new byte[size];
		int offset = 0;
		
		final int MaxSizeOnce = 0xe1;
		
		// Reads 225-byte slices while more than 225 bytes are still missing. For size 500, slices
		// are read at offsets 0 and 225, and the tail reads 50 bytes at 450. For size 0, nothing
		// is requested and an empty array is returned.
		while(size - offset > MaxSizeOnce) {
			
			byte[] tmp = this.getConfigFile(dev, MaxSizeOnce, offset);
			
			System.out.println("offset = " + offset + "  size = " + MaxSizeOnce);
			
			// One failed slice throws away the whole read and returns null; partial data is never
			// returned.
			if(tmp == null) {
				return null;
			}
			
			// Copies only 225 bytes of the slice, so any extra bytes in the single read's buffer
			// are dropped.
			System.arraycopy(tmp, 0, array, offset, MaxSizeOnce);
			
			offset += MaxSizeOnce;
		}
		
		// Reads whatever is left, between 1 and 225 bytes, in one last request.
		if(offset != size) {
			byte[] tmp = this.getConfigFile(dev, (size - offset), offset);
			if(tmp == null) {
				return null;
			}			
			System.arraycopy(tmp, 0, array, offset, (size - offset));
			
			offset += (size - offset);
			
			System.out.println("offset = " + offset + "  size = " + (size - offset));
		}
		
		return array;
	}
	
	/**
	 * 获取配置文件内容(一次性读取)
	 * 
	 * @param dev
	 * 
	 * @param size
	 * 			读取字节数组长度
	 * 
	 * @param offset
	 *           偏移量
	 * 
	 * @return
	 */
	public byte[] getConfigFile(Device dev, int size, int offset) {
		try {
            // The requested payload length equals the slice size, so the reply buffer grows with
            // size instead of the fixed 4 bytes used elsewhere.
            int needReceivedDataSizeInt = size;
            CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
            if(!this.calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)) {
                return null;
            }
            //初始化一个字节数组
            byte[] response = new byte[obj.getTotalNeedReceiveBytes()];	
            
            int reply = this.sendCommand(dev, this.getCommandsUtil().commandGetConfigFile(size, offset), response, obj);
            if(reply<=0) {
                System.out.println(reply);
                return null;
            }else {
                // The whole receive buffer is returned and may be longer than size. The chunked
                // caller copies only the bytes it asked for.
                return response;
            }
		}catch(Exception e) {
			e.printStackTrace();
			return null;
		}
		
	}
	
	/**
	 * 设备重启
	 * 
	 * @param dev
	 * 
	 * @return
	 */
	public int actRestart(Device dev) {
		try {
			int needReceivedDataSizeInt = 4;
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			if(!this.calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)) {
				return -255;
			}
			//初始化一个字节数组
		    byte[] response = new byte[obj.getTotalNeedReceiveBytes()];	
		    
			// Sends the restart command and reports the first reply byte. Nothing here waits for
			// the device to come back afterwards.
			int reply = this.sendCommand(dev, this.getCommandsUtil().commandRestartDevice(), response, obj);
			if(reply <= 0) {
				return reply;
			}else {
				return CommConst.byteToInt(response[0]);	
			}
		}catch(Exception e) {
			e.printStackTrace();
			return -255;
		}
		
	}
	
	/**
	 * 保存设备参数
	 * 
	 * @param dev
	 * 
	 * @return
	 */
	public int actSaveConfigure(Device dev) {
		try {
			int needReceivedDataSizeInt = 4;
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			if(!this.calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)) {
				return -255;
			}
			//初始化一个字节数组
		    byte[] response = new byte[obj.getTotalNeedReceiveBytes()];	
		    
			// Sends the save command; the first reply byte is the result, decoded like the other
			// one-byte getters.
			int reply = this.sendCommand(dev, this.getCommandsUtil().commandACTSaveConfigure(), response, obj);
			if(reply<=0) {
                return reply;
            }else {
                return CommConst.byteToInt(response[0]);
            }
		}catch(Exception e) {
			e.printStackTrace();
			return -255;
		}
	}

	
	/**获取图片文件数量
	 * @param dev
	 * @return 图片文件数量
	 */
	@Override
	public int getIMGFileCount(Device dev) {
		try {
			int needReceivedDataSizeInt = 4;
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			if(!this.calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)) {
				return -255;
			}
			//初始化一个字节数组
		    byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
			int reply = this.sendCommand(dev, this.getCommandsUtil().commandGetIMGFileCount(), response, obj);
			if(reply <= 0) {
				return reply;
			}else {
				// The count is built from the first four payload bytes by
				// CommConst.byteArrayToInt, unlike the one-byte getters above.
				return CommConst.byteArrayToInt(response);
			}			
		}catch(Exception e) {
			e.printStackTrace();
			return -255;
		}
		
	}	
	
	/**获取605报告文件数量
	 * @param dev
	 * @return 605报告文件数量
	 */
	@Override
	public int get605ReportFileCount(Device dev) {
		try {
			int needReceivedDataSizeInt = 4;
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			if(!this.calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)) {
				return -255;
			}
			//初始化一个字节数组
		    byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
			// Same four-byte count decoding as getIMGFileCount, using the 605 report count
			// command.
			int reply = this.sendCommand(dev, this.getCommandsUtil().commandGet605ReportCount(), response, obj);
			if(reply <= 0) {
				return reply;
			}else {
				return CommConst.byteArrayToInt(response);
			}			
			
		}catch(Exception e) {
			e.printStackTrace();
			return -255;
		}
		
	}
	
	/**获取报警文件大小
	 * @param dev
	 * @return 报警文件大小
	 */
	@Override
	public int getAlarmFileSize(Device dev) {
		try {
			int needReceivedDataSizeInt = 4;
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			if(!this.calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)) {
				// The file size getters report every failure as -1, not -255, so callers test
				// these results for -1.
				return -1;
			}
			//初始化一个字节数组
		    byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
			int reply = this.sendCommand(dev, this.getCommandsUtil().commandGetAlarmFileSize(), response, obj);
			if(reply <= 0) {
				return -1;
			}else {
				return CommConst.byteArrayToInt(response);
			}			
		}catch(Exception e) {
			e.printStackTrace();
			return -1;
		}
		
	}
	
	/**获取报警文件
	 * @param dev
	 * @param fileSize
	 * 	文件大小
	 * @return 字节数组
	 */
	@Override
	public byte[] getAlarmFile(Device dev, int fileSize) {
		try {
			// The expected payload length is the caller's fileSize, typically taken from
			// getAlarmFileSize. The buffer is sized to the total receive length computed from it.
			int needReceivedDataSizeInt = fileSize;
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			if(!this.calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)) {
				return null;
			}
			//初始化一个字节数组
		    byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
			int reply = this.sendCommand(dev, this.getCommandsUtil().commandGetAlarmFile(), response, obj);
			if(reply <= 0) {
				return null;
			}
			logger.debug("get alarm file response size ="+reply);
			// Arrays.copyOfRange trims the buffer to fileSize bytes. If fileSize were larger than
			// the buffer, the extra positions would be filled with zeros.
			return Arrays.copyOfRange(response, 0, fileSize);
		}catch(Exception e) {
			e.printStackTrace();
			return null;
		}
		
	}
	
	/**获取校准文件大小
	 * @param dev
	 * @return 校准文件大小
	 */
	@Override
	public int getCalibrationFileSize(Device dev) {
		try {
			int needReceivedDataSizeInt = 4;
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			if(!this.calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)) {
				return -1;
			}
			//初始化一个字节数组
		    byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
			int reply = this.sendCommand(dev, this.getCommandsUtil().commandGetCalibrationFileSize(), response, obj);
			if(reply <= 0) {
				return -1;
			}else {
				return CommConst.byteArrayToInt(response);
			}			
		}catch(Exception e) {
			e.printStackTrace();
			return -1;
		}		
	}
	
	/**获取校准文件
	 * @param dev
	 * @param fileSize
	 * 	文件大小
	 * @return 字节数组
	 */
	@Override
	public byte[] getCalibrationFile(Device dev, int fileSize) {
		try {
			// Same shape as getAlarmFile: sized by the fileSize from getCalibrationFileSize and
			// trimmed to it at the end.
			int needReceivedDataSizeInt = fileSize;
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			if(!this.calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)) {
				return null;
			}
			//初始化一个字节数组
		    byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
			int reply = this.sendCommand(dev, this.getCommandsUtil().commandGetCalibrationFile(), response, obj);
			if(reply <= 0) {
				return null;
			}
			logger.debug("get alarm file response size ="+reply);
			return Arrays.copyOfRange(response, 0, fileSize);
		}catch(Exception e) {
			e.printStackTrace();
			return null;
		}		
	}
	
	/**根据605文件信息获取605历史报告
	 * @param dev
	 * @param fileInfo
	 * 	文件信息
	 * @return 字节数组
	 */
	@Override
	public byte[] get605ReportFile(Device dev, CSCOMM_605REPORT_FILE_INFO fileInfo) {
		try {
			// The payload length comes from the fileInfo record. A null fileInfo throws here, and
			// the catch turns that into a null return.
			int needReceivedDataSizeInt = fileInfo.File_Size;
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			if(!this.calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)) {
				return null;
			}
			//初始化一个字节数组
		    byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
			int reply = this.sendCommand(dev, this.getCommandsUtil().commandGet605Report(fileInfo), response, obj);
			if(reply <= 0) {
				return null;
			}
			logger.debug("get 605 file report response file ="+reply);
			// Unlike the alarm and calibration reads, the full receive buffer is returned without
			// trimming to File_Size.
			return response;
		}catch(Exception e) {
			e.printStackTrace();
			return null;
		}		
	}
		
	/**获取图片文件信息列表
	 * @param dev
	 * @param file_indx
	 * 	文件索引号
	 * @param file_no
	 * 	文件个数
	 * @return 图片信息列表
	 */
	@Override
	public List<CSCOMM_IMG_FILE_INFO> getIMGFileINFO(Device dev, int file_indx, int file_no) {
		List<CSCOMM_IMG_FILE_INFO> imgFileInfoList = null;
		try {
			// 每条图片文件信息占59字节
			int needReceivedDataSizeInt = 59 * file_no;
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			if(!this.calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)) {
				return null;
			}
			//初始化一个字节数组
		    byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
			int reply = this.sendCommand(dev, this.getCommandsUtil().commandGetIMGFileInfo(file_indx, file_no), response, obj);
			if(reply <= 0) {
				return null;
			}
			
			imgFileInfoList = new ArrayList<CSCOMM_IMG_FILE_INFO>();
	        int oneLen = 59;
	        int endIndex = 0;
		    // Steps through the payload in 59-byte records, at offsets 0, 59 and 118 for three
		    // records. The loop is bounded by the payload length, not the buffer length, so extra
		    // trailing buffer bytes are never parsed.
		    for (int i = 0; i < needReceivedDataSizeInt; i += oneLen) {
		        endIndex = i+oneLen;
		        byte[] singlePacket = Arrays.copyOfRange(response, i, endIndex);
		        CSCOMM_IMG_FILE_INFO structValue = new CSCOMM_IMG_FILE_INFO();
		        // A record that fails parseByteArray is skipped, so the list can be shorter than
		        // file_no. If no record parses, the list is empty but not null.
		        if(structValue.parseByteArray(singlePacket)) {
		            imgFileInfoList.add(structValue);
		        }		        
		    }
			return imgFileInfoList;
		}catch(Exception e) {
			e.printStackTrace();
			return null;
		}
		
	}

	/**获取605文件信息列表
	 * @param dev
     * @param start
     * 	起始文件索引
     * @param num
     * 	文件总数
     * @return 605信息列表
     */
	@Override
	public List<CSCOMM_605REPORT_FILE_INFO> get605ReportFileINFO(Device dev, int start, int num) {
		List<CSCOMM_605REPORT_FILE_INFO> reportFileInfoList = null;
		try {
			// 每条605文件信息占28字节
			int needReceivedDataSizeInt = 28 * num;
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			if(!this.calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)) {
				return null;
			}
			//初始化一个字节数组
		    byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
			int reply = this.sendCommand(dev, this.getCommandsUtil().commandGet605ReportFileInfo(start, num), response, obj);
			// Prints the raw send result to standard output before it is checked.
			System.out.println("get605ReportFileINFO = " + reply);
			if(reply <= 0) {
				return null;
			}
			
			reportFileInfoList = new ArrayList<CSCOMM_605REPORT_FILE_INFO>();
            int oneLen = 28;
            int endIndex = 0;
            // Same record slicing as getIMGFileINFO but with 28-byte records. Records that fail to
            // parse are left out, so the list may hold fewer than num entries.
            for (int i = 0; i < needReceivedDataSizeInt; i += oneLen) {
                endIndex = i+oneLen;
                byte[] singlePacket = Arrays.copyOfRange(response, i, endIndex);
                CSCOMM_605REPORT_FILE_INFO structValue = new CSCOMM_605REPORT_FILE_INFO();
                if(structValue.parseByteArray(singlePacket)) {
                    reportFileInfoList.add(structValue);
                }               
            }
            return reportFileInfoList;
		}catch(Exception e) {
			e.printStackTrace();
			return null;
		}
		
	}


	/*
	 * Wraps one device command per method on top of CSComm: access-code handling, unit text for one
	 * channel, device identity and version, upgrade-file transfer, and log records. Nearly every
	 * method follows the same steps. It asks calculateTotalNeedReceiveBytes to size a
	 * CSCommDataAnalysisObj for the expected payload, allocates a response buffer of that total, and
	 * builds the command through getCommandsUtil (two methods build their command bytes inline
	 * instead). It then passes everything to sendCommand and either decodes the buffer or hands back
	 * the reply code. Access rights share state through the Device: requestAccessCode stores the code
	 * on it, saveAccessRight and releaseAccessRight send that stored code, and releaseAccessRight
	 * zeroes it. Sizing failures and caught exceptions yield -255 (or null for object results).
	 */





    /**
     * Read IMG file
     *
     * @param offset
     * @param fileSize
     * @param fileName
     */
    @Override
    public byte[] readIMGFile(Device dev, int offset, int fileSize, byte[] fileName) {
        try {
            // The expected payload is the full requested fileSize; calculateTotalNeedReceiveBytes
            // turns it into the total byte count that sendCommand must receive.
            int needReceivedDataSizeInt = fileSize;
            CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
            if (!calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)) {
                return null;
            }
            // The returned array has the length stored in obj, which is derived from fileSize and
            // is not necessarily equal to it.
            byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
            int reply = this.sendCommand(dev, getCommandsUtil().commandReadIMGFile(offset, fileSize, fileName), response, obj);
            // A reply of 0 counts as failure here, unlike the many methods below that accept any
            // reply >= 0.
            if (reply <= 0) {
                return null;
            }

            return response;
        } catch (Exception e) {
            // Exceptions are printed and then fall through to the null return below.
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public Commands getCommandsUtil() {
        return commandsUtil;
    }

    public void setCommandsUtil(Commands commandsUtil) {
        this.commandsUtil = commandsUtil;
    }

    /**
     * Retrieve access code
     *
     * @param dev device info
     * @return Access code is set to parameter dev passed in; return
     * access code if successful, return negative number if failed; return
     * the value of dev's logger access code
     */
    @Override
    public short requestAccessCode(Device dev) {
        try {


            // check if current access code is valid
            if (checkAccessCode(dev) >= 0) {
                // current access code is valid
                return dev.getLoggerAccessCode();
            }

            // A 4-byte payload is expected; only its first two bytes are read, as the short access
            // code.
            int needReceivedDataSizeInt = 4;
            CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
            if (!calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)) {
                return -255;
            }

            byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
            int reply = this.sendCommand(dev, getCommandsUtil().commandLoggerRequestAccessCode(), response, obj);
            // On a negative reply the Device keeps its previous code, and the reply is returned.
            if (reply < 0) {
                return (short) reply;
            }
            dev.setLoggerAccessCode(CommConst.bytesToShort(response[0], response[1]));
            logger.info("Access code " + CommConst.bytesToShort(response[0], response[1]));

            return dev.getLoggerAccessCode();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when an exception was caught.
        return -255;

    }

    /**
     * Returns -1 without contacting the device when the code cannot be checked, which makes
     * requestAccessCode ask for a new one; otherwise returns the device's reply, where >= 0 means
     * the stored code is accepted.
     */
    private int checkAccessCode(Device dev) {
        int reply = -1;
        try {

            // No software version means getDeviceInfoByDeviceAddress has not filled in this
            // Device, so the check is skipped.
            if (dev.getSoftwareVersion() == null) {
                return reply;
            }

            // Only these three device identifications bypass the firmware threshold below and are
            // always checked on the device.
            if (!(dev.getIdentification() == CommConstDS310.S331_DEVICE_ID
                    || dev.getIdentification() == CommConstDS310.S551_DEVICE_ID
                    || dev.getIdentification() == CommConstDS310.S551_P6_DEVICE_ID)) {
                // String.compareTo is a character-by-character comparison, not a numeric one:
                // "1.51" against "1.50" gives > 0 and against "1.51" gives 0, so both return -1,
                // while "1.52" gives < 0 and the check proceeds. Only the device's version is
                // trimmed.
                String firmwareVersion = "1.51";
                if(firmwareVersion.compareTo(dev.getSoftwareVersion().trim()) >= 0) {
                    return reply;
                }
            }

            int needReceivedDataSizeInt = 4;
            CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
            if (!calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)) {
                return -255;
            }

            byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
            // The stored code goes out as the two bytes from shortToByteArray, the reverse of the
            // bytesToShort decoding in requestAccessCode.
            byte[] accessCodeByte = CommConst.shortToByteArray(dev.getLoggerAccessCode());
            reply = this.sendCommand(dev, getCommandsUtil().commandLoggerCheckAccessCode(accessCodeByte), response, obj);

            return reply;


        } catch (Exception e) {
            e.printStackTrace();
        }
        return -255;
    }

    /**
     * Write current access code to device
     *
     * @param dev device info
     * @return 0 for success, negative values for failures.
     */
    @Override
    public int saveAccessRight(Device dev) {
        // Sends the code already stored on dev, so requestAccessCode must have set it first.
        try {
            int needReceivedDataSizeInt = 4;
            CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
            if (!calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)) {
                return -255;
            }

            byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
            System.out.println("saveAccessRight dev.getLoggerAccessCode()=" + dev.getLoggerAccessCode());
            int reply = this.sendCommand(dev,
                    getCommandsUtil().commandLoggerSaveAccessRight(CommConst.shortToByteArray(dev.getLoggerAccessCode())), response, obj);
            System.out.println("saveAccessRight reply=" + reply);
            if (reply >= 0) {
                System.out.println("saveAccessRight suc access code is " + dev.getLoggerAccessCode());
                return reply;
            } else if (this.checkIfBusy(reply)) {
                {
                    // Busy handling: wait 100 ms, then make up to 200 attempts 100 ms apart,
                    // stopping at the first reply that checkIfBusy rejects.
                    Thread.sleep(100);
                    for (int j = 0; j < 200; ++j) {
                        // A fresh code is requested before each retry, so the retry sends
                        // whatever code the device accepts or hands out now.
                        this.requestAccessCode(dev);
                        reply = this.sendCommand(dev,
                                getCommandsUtil().commandLoggerSaveAccessRight(CommConst.shortToByteArray(dev.getLoggerAccessCode())), response, obj);
                        if (!this.checkIfBusy(reply)) {
                            break;
                        }
                        Thread.sleep(100);
                    }
                }
            }
            // Reached after the busy retries, or directly for any other negative reply; the last
            // reply is returned.
            System.out.println("saveAccessRight fail access code is " + dev.getLoggerAccessCode());
            return reply;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return -255;
    }

    /**
     * Release updated access right
     *
     * @param dev device info
     * @return 0 for success, negative values for failures.
     */
    @Override
    public int releaseAccessRight(Device dev) {
        try {

            int needReceivedDataSizeInt = 4;
            CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
            if (!calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)) {
                return -255;
            }

            byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
            // Like saveAccessRight, this sends the code stored on dev.
            int reply = this.sendCommand(dev,
                    getCommandsUtil().commandLoggerReleaseAccessRight(CommConst.shortToByteArray(dev.getLoggerAccessCode())), response, obj);
            if (reply >= 0) {
                /**
                 * The device can be accessed by anyone now. So access code
                 * needs to be reset.
                 */
                // After a successful release the stored code becomes zero. A later
                // requestAccessCode therefore checks code zero first and requests a new code if
                // the device rejects it.
                dev.setLoggerAccessCode((short) 0x0000);

                return reply;
            }
            else if (this.checkIfBusy(reply)) {
                /**
                 * check if device is busy , and then wait some time
                 */
                {
                    // Same 100 ms / 200-attempt busy loop as saveAccessRight. No new code is
                    // requested here, because the release must send the code that was granted.
                    Thread.sleep(100);
                    for (int j = 0; j < 200; ++j) {

                        reply = this.sendCommand(dev,
                                getCommandsUtil().commandLoggerReleaseAccessRight(CommConst.shortToByteArray(dev.getLoggerAccessCode())), response, obj);
                        if (!this.checkIfBusy(reply)) {
                            break;
                        }
                        Thread.sleep(100);
                    }
                    if (reply >= 0) {
                        dev.setLoggerAccessCode((short) 0x0000);
                    }

                }
            }
            return reply;

        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return -255;
    }


    /**
     * Unlock the device
     *
     * @param dev device info
     * @return reply of the device, negative values for failures
     */
    public int unlockDevice(Device dev) {
        try {

            int needReceivedDataSizeInt = 4;
            CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
            if (!calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)) {
                return -255;
            }

            byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
            // Only the reply is used; the 4-byte response payload is not decoded, and the reply is
            // returned whether negative or not.
            return this.sendCommand(dev,
                    getCommandsUtil().commandLoggerUnlockDevice(), response, obj);

        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return -255;
    }


    @Override
    public String getSingleChannelUnitText(Device dev, int channelNumber) {

        try {
            int oneTimeCount = 1;
            // Requests a single channel's setting block, starting at channelNumber with a count of
            // one.
            byte[] comm = getCommandsUtil().commandGetMeasurementChannelSetting(channelNumber, oneTimeCount);
            CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
            // each channel setting block is 204 bytes long
            if (!calculateTotalNeedReceiveBytes(oneTimeCount * 204, obj)) {

                return null;
            }

            byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
            int reply = this.sendCommand(dev, comm, response, obj);
            // A zero-length reply is treated as failure, as in readIMGFile.
            if (reply <= 0) {

                return null;
            }
            // Only the first 204 bytes are parsed; the rest of the buffer sized by obj is ignored.
            byte[] singleChannelPacket = Arrays.copyOfRange(response, 0, 204);
            CSCOMM_DS310_CHANNEL_SETTING structValue = new CSCOMM_DS310_CHANNEL_SETTING();
            if (!structValue.parseByteArray(singleChannelPacket)) {
                return null;
            }
            // Index 0 selects the text held in UnitInASCII, decoded up to its first zero byte; any
            // other index is resolved by getPreDefinedUnit. The byte goes through byteToInt first,
            // so a raw byte above 127 is not read as negative.
            if (CommConst.byteToInt(structValue.UnitIndex) == 0) {
                return this.byteArrayToUTFStringStopAt0(structValue.UnitInASCII);
            } else {
                return this.getPreDefinedUnit(CommConst.byteToInt(structValue.UnitIndex));
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Synchronize running protocol data
     */
    @Override
    public int synchronizeRunningProtocolData(Device dev, short accessCode) {
        // Sends the accessCode argument rather than dev's stored code, so the caller chooses which
        // code authorises the call.
        try {
            int needReceivedDataSizeInt = 4;
            CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
            if (!calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)) {
                return -255;
            }

            byte[] response = new byte[obj.getTotalNeedReceiveBytes()];

            System.out.println("synchronizeRunningProtocolData/accessCode=" + accessCode);
            // The reply is returned unchanged on both paths; only the printed message differs.
            int reply = this.sendCommand(dev,
                    getCommandsUtil().commandLoggerSynchronizeRunningFile(CommConst.shortToByteArray(accessCode)), response, obj);
            if (reply >= 0) {
                System.out.println(" synchronizeRunningProtocolData suc  ");
                return reply;
            } else {
                System.out.println("synchronizeRunningProtocolData fail ");
                return reply;
            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return -255;
    }

    /**
     * Filter Extern Analogue Sensor That Measure NA
     *
     * @param values not Null
     * @return ArrayList without those devices
     */
    private ArrayList<CSCOMM_DS310_CHANNEL_SETTING> filterNAMeasureType(
            ArrayList<CSCOMM_DS310_CHANNEL_SETTING> values) {
        // Builds a new list and leaves values untouched; a null values makes the for-each throw
        // NullPointerException.
        ArrayList<CSCOMM_DS310_CHANNEL_SETTING> list = new ArrayList<CSCOMM_DS310_CHANNEL_SETTING>();

        for (CSCOMM_DS310_CHANNEL_SETTING value : values) {

            // An entry is dropped when its measure type is NA and either it is an external
            // analogue slave, or it is a bus sensor whose SubDeviceID minus 32768 minus SlaverAddr
            // equals DEVICE_TYPE_EXT_ANALOGUE. For example, with SlaverAddr 5 and SubDeviceID
            // equal to 32773 plus that constant, the difference matches and the entry is skipped.
            if ((value.SlaverType == CSCOMM_DS310_CHANNEL_SETTING.MEA_SLAVE_TYPE_EXTERANL_ANA
                    && value.MeasureType == CSCOMM_DS310_CHANNEL_SETTING.MEASURE_TYPE_NA)
                    || (value.SlaverType == CSCOMM_DS310_CHANNEL_SETTING.MEA_SLAVE_TYPE_BUS_SENSOR
                    && value.MeasureType == CSCOMM_DS310_CHANNEL_SETTING.MEASURE_TYPE_NA
                    && (value.SubDeviceID - 32768
                    - value.SlaverAddr) == CSCOMM_DS310_CHANNEL_SETTING.DEVICE_TYPE_EXT_ANALOGUE)) {
                //filter NA slave device that with specific address
                continue;
            }

            list.add(value);

        }
        return list;
    }

    /**
     * Get Single Slave Device Information
     */
    public Device getDeviceInfoByDeviceAddress(String address) {
        // Returns a new Device describing whatever answers at address, or null when sizing,
        // sending, parsing or any step throws.
        Device mySingleDevice = null;

        byte[] comm = getCommandsUtil().commandGetDeviceInfo();
        CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
        // A sizing failure returns null before the try block, so no Device is created.
        if (!calculateTotalNeedReceiveBytes(8, obj)) {

            return mySingleDevice;
        }

        byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
        try {
            mySingleDevice = new Device();
            // The temporary Device carries only the address and an empty UUID, which is all
            // sendCommand gets to reach the unit before its identity is known.
            mySingleDevice.setAddress(address);
            mySingleDevice.setUUID("");
            int reply = this
                    .sendCommand(mySingleDevice, comm, response, obj);
            // The 8-byte payload is parsed as a CSCOMM_DEVICE_ID; a zero or negative reply, or a
            // failed parse, yields null.
            if (reply > 0) {
                CSCOMM_DEVICE_ID deviceID = new CSCOMM_DEVICE_ID();
                if (deviceID.parseByteArray(response)) {
                    mySingleDevice.setIdentification(deviceID.DeviceIdentification);
                    int num = deviceID.SoftwareVersion;
                    // SoftwareVersion arrives as a signed byte; adding 256 to negatives maps it
                    // back to 0..255.
                    num = num < 0 ? num + 256 : num;
                    // The version is num / 100. For example, 151 gives 1.51f, whose double form
                    // 1.5099999904… rounds HALF_UP at scale 2 to "1.51". This is the format
                    // checkAccessCode compares against.
                    BigDecimal bd = new BigDecimal(num / 100.0f);
                    bd = bd.setScale(2, RoundingMode.HALF_UP);
                    String softwareVersion = bd.toString();
                    if (softwareVersion != null)
                    {
                        mySingleDevice.setSoftwareVersion(softwareVersion.trim());
                    }
                    else
                    {
                        mySingleDevice.setSoftwareVersion("0");
                    }
                    mySingleDevice.setBusVersion(deviceID.BusVersion);
                    // Left-pads the serial number with zeros to eight characters: 12345 becomes
                    // "00012345". Longer values are kept as they are.
                    String uuid = String.valueOf(deviceID.DeviceSerialNumber);
                    int length = uuid.length();
                    for (int i = 0; i < 8 - length; i++) {
                        uuid = "0" + uuid;
                    }
                    mySingleDevice.setUUID(uuid);
                } else {

                    mySingleDevice = null;
                }

            } else {

                mySingleDevice = null;
            }
        }
        catch (Exception e) {
            // Any exception, including one from parsing, discards the partly filled Device without
            // printing a trace.
            mySingleDevice = null;
        }
        return mySingleDevice;
    }

    public int startTransferUpgradeFile(Device dev, int size) {
        try {
            int needReceivedDataSizeInt = 4;
            CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
            if (!calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)) {
                return -255;
            }

            byte[] response = new byte[obj.getTotalNeedReceiveBytes()];

            // Announces an upgrade of size bytes; the reply is returned unchanged on both paths.
            int reply = this.sendCommand(dev, getCommandsUtil().commandStartTransferUpgradeFile(size), response, obj);
            if (reply >= 0) {
                System.out.println(" startTransferUpgradeFile suc  ");
                return reply;
            } else {
                System.out.println("startTransferUpgradeFile fail ");
                return reply;
            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return -255;
    }

    public int transferUpgradeFile(Device dev, int offset, int length, byte[] data) {
        try {
            int needReceivedDataSizeInt = 4;
            CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
            if (!calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)) {
                return -255;
            }

            byte[] response = new byte[obj.getTotalNeedReceiveBytes()];

            // Timestamp taken just before the send, so the logged time covers one chunk's full
            // round trip through sendCommand.
            long currentTS = System.currentTimeMillis();

            // Sends length bytes of data for the file position offset; the 4-byte response is not
            // decoded.
            int reply = this.sendCommand(dev, getCommandsUtil().commandTransferUpgradeFile(offset, length, data), response, obj);

            logger.info("trans offset = " + offset + " length=" + length + " timespent = " + (System.currentTimeMillis() - currentTS));


            if (reply >= 0) {
                System.out.println(" transferUpgradeFile suc  ");
                return reply;
            } else {
                System.out.println("transferUpgradeFile fail ");
                return reply;
            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return -255;
    }


    public int transferUpgradeFileFinished(Device dev, int sys_type) {
        try {
            int needReceivedDataSizeInt = 4;
            CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
            if (!calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)) {
                return -255;
            }

            byte[] response = new byte[obj.getTotalNeedReceiveBytes()];

            // sys_type is passed straight to the command builder, and the reply is returned on
            // both paths.
            int reply = this.sendCommand(dev, getCommandsUtil().commandTransferUpgradeFinished(sys_type), response, obj);
            if (reply >= 0) {
                System.out.println(" transferUpgradeFileFinished suc  ");
                return reply;
            } else {
                System.out.println("transferUpgradeFileFinished fail ");
                return reply;
            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return -255;
    }


    public int getColorDisplaySystemType(Device dev) {
        try {
            // Five payload bytes are expected, but only the first is returned.
            int needReceivedDataSizeInt = 5;
            CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
            if (!calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)) {
                return -255;
            }

            byte[] response = new byte[obj.getTotalNeedReceiveBytes()];

            int reply = this.sendCommand(dev, getCommandsUtil().commandGetColorDisplaySystemType(), response, obj);
            if (reply >= 0) {
                System.out.println("getColorDisplaySystemType suc  ");
                // response[0] is a signed byte widened to int, so raw values above 127 come back
                // negative.
                return response[0];
            } else {
                System.out.println("getColorDisplaySystemType fail ");
                return reply;
            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return -255;
    }

    public int readUpgradeProgress(Device dev) {
        try {
            int needReceivedDataSizeInt = 4;
            CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
            if (!calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)) {
                return -255;
            }

            byte[] response = new byte[obj.getTotalNeedReceiveBytes()];

            int reply = this.sendCommand(dev, getCommandsUtil().commandReadUpgradeProgress(), response, obj);
            if (reply >= 0) {
                System.out.println("readUpgradeProgress suc  ");
                // As in getColorDisplaySystemType, the progress is the first payload byte,
                // sign-extended to int.
                return response[0];
            } else {
                System.out.println("readUpgradeProgress fail ");
                return reply;
            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return -255;
    }

    @Override
    public int getS418LOGRecordNum(Device dev) {
        try {
            int needReceivedDataSizeInt = 4;
            CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
            if (!calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)) {
                return -255;
            }

            byte[] response = new byte[obj.getTotalNeedReceiveBytes()];

            int reply = this.sendCommand(dev, getCommandsUtil().commandGetS418LOGRecordNum(), response, obj);
            // Success needs a positive reply; the first four bytes become the count using
            // byteArrayToInt's byte order.
            if (reply > 0) {
                return CommConst.byteArrayToInt(response);
            } else {
                return reply;
            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return -255;
    }

    @Override
    public float testS461_2(Device dev) {
        try {
            int needReceivedDataSizeInt = 4;
            CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
            if (!calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)) {
                return -255;
            }

            byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
            // The command bytes are built inline instead of through the Commands builder.
            byte[] commandPack = new byte[4];
            commandPack[0] = 0x0f;
            commandPack[1] = 0x01;
            commandPack[2] = 0x1c;
            commandPack[3] = 0x00;

            if (this.sendCommand(dev, commandPack, response, obj) <= 0) {
                return -255;
            }
            {
                // The first four response bytes are decoded as a float with
                // CommConst.byteArrayToFloat. Sizing failures, a failed exchange and exceptions
                // return -255 converted to a float.
                return CommConst.byteArrayToFloat(response);
            }


        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return -255;
    }


    @Override
    public int testS461(Device dev) {
        try {
            // The first query expects a one-byte payload, so obj and the buffer are sized for it.
            int needReceivedDataSizeInt = 1;
            CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
            if (!calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)) {
                return -255;
            }

            byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
            byte[] commandPack;
            int reply = 0;


            //time zone or option
            {
                commandPack = new byte[4];
                commandPack[0] = 0x0f;
                commandPack[1] = 0x04;
                commandPack[2] = 0x0c;
                commandPack[3] = 0x00;


                reply = this.sendCommand(dev, commandPack, response, obj);
                // A zero or negative reply on the first query returns at once, and the second
                // query is never sent.
                if (reply <= 0) {
                    return reply;
                }
                // The option byte is only printed, not returned.
                System.out.println("option type = " + response[0]);
            }

            //cold energy
            {
                commandPack = new byte[4];
                commandPack[0] = 0x0f;
                commandPack[1] = 0x00;
                commandPack[2] = 0x07;
                commandPack[3] = 0x00;


                // The second query expects four bytes, so a new obj and a larger buffer replace
                // the one-byte ones. Reusing the first buffer would be too small.
                needReceivedDataSizeInt = 4;
                obj = new CSCommDataAnalysisObj();
                if (!calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)) {
                    return -255;
                }

                response = new byte[obj.getTotalNeedReceiveBytes()];
                reply = this.sendCommand(dev, commandPack, response, obj);

                // The float is printed only on a positive reply; nothing from it is returned.
                if (reply > 0) {
                    float valueF = CommConst.byteArrayToFloat(response);

                    System.out.println("cold energy = " + valueF);
                }

            }

            // Returns the first byte of the second query's buffer, whatever that send's reply was.
            return response[0];

        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return -255;
    }


    @Override
    public int getS418LOGRecordStartTime(Device dev, Calendar startTime, Calendar stopTime) {
        try {
            // Eight payload bytes: a 4-byte start value followed by a 4-byte end value, each in
            // seconds.
            int needReceivedDataSizeInt = 8;
            CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
            if (!calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)) {
                return -255;
            }

            byte[] response = new byte[obj.getTotalNeedReceiveBytes()];

            int reply = this.sendCommand(dev, getCommandsUtil().commandGetS418LOGRecordStartEndTime(), response, obj);
            if (reply > 0) {
                int startTimeT = CommConst.byteArrayToInt(response);

                logger.info("start time = "+startTimeT);
                // The value is multiplied by 1000L so the product is a long: 1,000,000,000 seconds
                // times 1000 is 10^12, which would overflow an int multiplication. The caller's
                // Calendar is changed in place, so it must be non-null.
                startTime.setTimeInMillis(startTimeT * 1000L);


                int endTime = CommConst.byteArrayToInt(Arrays.copyOfRange(response, 4, 8));


                logger.info("endTime time = "+endTime);
                // The end value fills stopTime in the same way, from bytes 4 to 7.
                stopTime.setTimeInMillis(endTime * 1000L);


                // Success returns 1 rather than the reply; a zero or negative reply is passed back
                // and neither Calendar is touched.
                return 1;
            } else {
                return reply;
            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return -255;
    }

    @Override
    public int setS418LogContinuallyStartLine(Device dev, int startLine) {
        try {
            int needReceivedDataSizeInt = 4;
            CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
            if (!calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)) {
                return -255;
            }

            byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
            // startLine goes to the command builder, and the device's reply is returned without
            // decoding the 4-byte payload.
            return this.sendCommand(dev, getCommandsUtil().commandSetS418LOGRecordStartLine(startLine), response, obj);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return -255;
    }


	/*
	 * Implements the CSComm device queries for S418 and S461 meters by sending one command per call
	 * and decoding the bytes that come back. Every method follows the same sequence. It states how
	 * many data bytes the reply should hold and lets calculateTotalNeedReceiveBytes fill a
	 * CSCommDataAnalysisObj from that count. It then allocates a response buffer of the total that
	 * object reports, builds the command through getCommandsUtil(), and hands both to sendCommand.
	 * Payloads are read from offset 0 of the buffer as a single byte, a 4-byte int or float through
	 * CommConst, or a run of fixed-size log records parsed by struct classes. Exceptions are caught
	 * inside each method, which then returns a sentinel value or null instead.
	 */

	
	/* (non-Javadoc)
	 * @see com.cs.cscomm.CSComm#setS418LogTimeStampCompesation(com.cs.device.Device, int)
	 */
	@Override
	public float setS418LogTimeStampCompesation(Device dev, int timestamp) {
		// The device answers with one 4-byte float. Any exception, including a buffer shorter than
		// four bytes, falls through to the -255.0F result below.
		try{
			int needReceivedDataSizeInt = 4;
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			if(!calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)){
				return -255.0F;
			}
			// The buffer takes its size from the total that calculateTotalNeedReceiveBytes stored
			// in obj. Only its first four bytes are read.
			byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
			// A failed exchange, with no data bytes back, gives -255.0F.
			if (sendCommand(dev, getCommandsUtil().commandSetS418LogTimeStampCompesation(timestamp), response, obj) <= 0) {
				return -255.0F;
			}
			// Byte order and bit layout of the conversion are defined by
			// CommConst.byteArrayToFloat.
			return CommConst.byteArrayToFloat(response);
		}catch(Exception e){
			e.printStackTrace();
		}
		return -255.0F;
	}
	
	

	/* (non-Javadoc)
	 * @see com.cs.cscomm.CSComm#getS418LogContinually(com.cs.device.Device, int)
	 */
	@Override
	public List<CSCOMM_S418_LOG_VALUE> getS418LogContinually(Device dev, int length) {
		// Built before the exchange so that a successful reply can return it. An empty list comes
		// back when the reply length is not a whole number of records.
		List<CSCOMM_S418_LOG_VALUE> list = new ArrayList<CSCOMM_S418_LOG_VALUE>();
		try{
			int reply = 0;
			// Each S418 log record is 24 bytes. For length = 3 the request is 72 bytes, and
			// records are cut at offsets 0, 24 and 48.
			int needReceivedDataSizeInt = 24 * length;
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			if(!calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)){
				// null marks failure in this method: sizing refused, no positive reply, or an
				// exception.
				return null;
			}
			 byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
			 reply = sendCommand(dev, getCommandsUtil().commandGetS418LOGContinually(length),response,obj);
			 if(reply > 0){
				 // The reply count must divide evenly into 24-byte records. Otherwise the loop is
				 // skipped and the empty list is returned, not null.
				 if(reply % 24 == 0){
					 // The loop walks the reply, so the list holds the records the device sent,
					 // at most length of them.
					 for(int offset = 0; offset < reply; offset += 24){
						 byte[] singlePacket = Arrays.copyOfRange(response, offset, 24+offset);
						 CSCOMM_S418_LOG_VALUE structValue = new CSCOMM_S418_LOG_VALUE();
						 // A record that fails to parse is logged but still added, so list index i
						 // always matches the i-th record slot in the reply.
						 if(!structValue.parseByteArray(singlePacket)){
							 logger.error("getS418LogContinually parseByteArray error.");
						 }
						 list.add(structValue);
					 }
				 }
				 return list;
			 }
			 // Reached only when sendCommand returned zero or a negative count.
			 logger.error("getS418LogContinually length = " + length +" reply=" + reply);
		}catch(Exception e){
			logger.error(e.getMessage());
			e.printStackTrace();
		}
		return null;
	}
	
	
	/* (non-Javadoc)
	 * @see com.cs.cscomm.CSComm#getS461LogContinually(com.cs.device.Device, int)
	 */
	@Override
	public List<CSCOMM_S461_LOG_VALUE_FLOW_METER> getS461LogContinually(Device dev, int length) {
		List<CSCOMM_S461_LOG_VALUE_FLOW_METER> list = new ArrayList<CSCOMM_S461_LOG_VALUE_FLOW_METER>();
		try{
			int reply = 0;
			// Flow-meter records are 20 bytes. For length = 2 the request is 40 bytes, cut at
			// offsets 0 and 20.
			int needReceivedDataSizeInt = 20 * length;
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			if(!calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)){
				return null;
			}
			 byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
			 // The request comes from the same continual-log command builder as the S418 reader.
			 // Only the record size and the struct type differ.
			 reply = sendCommand(dev, getCommandsUtil().commandGetS418LOGContinually(length),response,obj);
			 if(reply > 0){
				 // As in the S418 reader, a reply that is not a multiple of 20 yields an empty
				 // list rather than null.
				 if(reply % 20 == 0){
					 for(int offset = 0; offset < reply; offset += 20){
						 byte[] singlePacket = Arrays.copyOfRange(response, offset, 20+offset);
						 CSCOMM_S461_LOG_VALUE_FLOW_METER structValue = new CSCOMM_S461_LOG_VALUE_FLOW_METER();
						 // A parse failure is logged and the record is kept, preserving positional
						 // alignment with the reply.
						 if(!structValue.parseByteArray(singlePacket)){
							 logger.error("getS461LogContinually parseByteArray error.");
						 }
						 list.add(structValue);
					 }
				 }
				 return list;
			 }
			 logger.error("getS461LogContinually length = " + length +" reply=" + reply);
		}catch(Exception e){
			logger.error(e.getMessage());
			e.printStackTrace();
		}
		return null;
	}
	
	/* (non-Javadoc)
	 * @see com.cs.cscomm.CSComm#getS461LogEnergyMeterContinually(com.cs.device.Device, int)
	 */
	@Override
	public List<CSCOMM_S461_LOG_VALUE_ENERGY_METER> getS461LogEnergyMeterContinually(Device dev, int length) {
		List<CSCOMM_S461_LOG_VALUE_ENERGY_METER> list = new ArrayList<CSCOMM_S461_LOG_VALUE_ENERGY_METER>();
		try{
			int reply = 0;
			// Energy-meter records are 28 bytes. For length = 4 the request is 112 bytes, with
			// records at offsets 0, 28, 56 and 84.
			int needReceivedDataSizeInt = 28 * length;
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			if(!calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)){
				return null;
			}
			 byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
			 reply = sendCommand(dev, getCommandsUtil().commandGetS418LOGContinually(length),response,obj);
			 if(reply > 0){
				 // Only a reply that splits evenly into 28-byte records is decoded. Anything else
				 // returns the empty list.
				 if(reply % 28 == 0){
					 for(int offset = 0; offset < reply; offset += 28){
						 byte[] singlePacket = Arrays.copyOfRange(response, offset, 28+offset);
						 CSCOMM_S461_LOG_VALUE_ENERGY_METER structValue = new CSCOMM_S461_LOG_VALUE_ENERGY_METER();
						 // Unparseable records are still appended so positions line up with the
						 // device log.
						 if(!structValue.parseByteArray(singlePacket)){
							 logger.error("getS461LogEnergyMeterContinually parseByteArray error.");
						 }
						 list.add(structValue);
					 }
				 }
				 return list;
			 }
			 logger.error("getS461LogEnergyMeterContinually length = " + length +" reply=" + reply);
		}catch(Exception e){
			logger.error(e.getMessage());
			e.printStackTrace();
		}
		return null;
	}
	
	/* (non-Javadoc)
	 * @see com.cs.cscomm.CSComm#getS461LogEnergyMeterAddConsumptionContinually(com.cs.device.Device, int)
	 */
	@Override
	public List<CSCOMM_S461_LOG_VALUE_ENERGY_METER_ADD_CONSUMPTION> getS461LogEnergyMeterAddConsumptionContinually(Device dev,
			int length) {
		List<CSCOMM_S461_LOG_VALUE_ENERGY_METER_ADD_CONSUMPTION> list = new ArrayList<CSCOMM_S461_LOG_VALUE_ENERGY_METER_ADD_CONSUMPTION>();
		try{
			int reply = 0;
			// Energy-meter records with added consumption are 44 bytes. For length = 2 the request
			// is 88 bytes, cut at offsets 0 and 44.
			int needReceivedDataSizeInt = 44 * length;
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			if(!calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)){
				return null;
			}
			 byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
			 reply = sendCommand(dev, getCommandsUtil().commandGetS418LOGContinually(length),response,obj);
			 if(reply > 0){
				 // The divisibility check uses 44. A reply of 60 bytes, for example, fails it and
				 // returns an empty list.
				 if(reply % 44 == 0){
					 for(int offset = 0; offset < reply; offset += 44){
						 byte[] singlePacket = Arrays.copyOfRange(response, offset, 44+offset);
						 CSCOMM_S461_LOG_VALUE_ENERGY_METER_ADD_CONSUMPTION structValue = new CSCOMM_S461_LOG_VALUE_ENERGY_METER_ADD_CONSUMPTION();
						 // Parse failures are logged under the energy-meter label, and the record
						 // is still added.
						 if(!structValue.parseByteArray(singlePacket)){
							 logger.error("getS461LogEnergyMeterContinually parseByteArray error.");
						 }
						 list.add(structValue);
					 }
				 }
				 return list;
			 }
			 logger.error("getS461LogEnergyMeterContinually length = " + length +" reply=" + reply);
		}catch(Exception e){
			logger.error(e.getMessage());
			e.printStackTrace();
		}
		return null;
	}
	
	/* (non-Javadoc)
	 * @see com.cs.cscomm.CSComm#getS418LogTimePosition(com.cs.device.Device, int, int)
	 */
	@Override
	public CSCOMM_S418_LOG_POSITION getS418LogTimePosition(Device dev, int startTime, int stopTime) {
		// This object is returned even when the device reply fails, carrying whatever defaults
		// CSCOMM_S418_LOG_POSITION starts with. null results only from an exception.
		CSCOMM_S418_LOG_POSITION positions = new CSCOMM_S418_LOG_POSITION();
		try{
			int reply = 0;
			// The reply carries two 4-byte integers: the begin position in bytes 0–3 and the end
			// position in bytes 4–7.
			int needReceivedDataSizeInt = 4 * 2;
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			// A false result is not acted on here. Execution continues and the buffer is still
			// sized from obj.
			if(!calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)){
			}
			byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
			reply = sendCommand(dev, getCommandsUtil().commandGetS418TimePosition(startTime, stopTime), response, obj);
			if(reply > 0){
				// Conversion and byte order are left to CommConst.byteArrayToInt. The same call
				// decodes both positions.
				positions.setBeginPosition(CommConst.byteArrayToInt(response));
				positions.setEndPosition(CommConst.byteArrayToInt(Arrays.copyOfRange(response, 4, 8)));
			}else{
				logger.error("getS418LogTimePosition reply = " + reply);
			}
			// Returned on both the success and the failed-reply paths.
			return positions;
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
	/* (non-Javadoc)
	 * @see com.cs.cscomm.CSComm#getS461LoggerStatus(com.cs.device.Device)
	 */
	@Override
	public int getS461LoggerStatus(Device dev) {
		// Returns the first reply byte as a signed value, so a byte of 0xFE yields -2. Failed
		// sizing gives -1. A non-positive reply or an exception gives 0.
		try{
			int reply = 0;
			int needReceivedDataSizeInt = 1;
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			if(!calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)){
				return -1;
			}
			byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
			reply = sendCommand(dev, getCommandsUtil().commandGetS461LoggerStatus(), response, obj);
			System.out.println("logger status = " + reply);
			if(reply > 0){
				// The byte widens with its sign, unlike the unit getters below, which mask with
				// 0xff.
				return response[0];
			}else{
				logger.error("resetS461Logger reply = " + reply);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return 0;
	}
	
	/* (non-Javadoc)
	 * @see com.cs.cscomm.CSComm#resetS461Logger(com.cs.device.Device)
	 */
	@Override
	public int resetS461Logger(Device dev) {
		// Sends the logger command with argument byte 0x01 and returns the one-byte answer
		// sign-extended. The sentinels are the same as the status query: -1 when sizing fails, 0
		// on a failed reply or exception.
		try{
			int reply = 0;
			int needReceivedDataSizeInt = 1;
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			if(!calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)){
				return -1;
			}
			byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
			reply = sendCommand(dev, getCommandsUtil().commandStopS461Logger((byte)0x01), response, obj);
			System.out.println("start logger = " + reply);
			if(reply > 0){
				return response[0];
			}else{
				logger.error("resetS461Logger reply = " + reply);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return 0;
	}
	
	/* (non-Javadoc)
	 * @see com.cs.cscomm.CSComm#getS461FlowUnit(com.cs.device.Device)
	 */
	@Override
	public int getS461FlowUnit(Device dev) {
		// Reads a one-byte unit code. Failed sizing returns -1. A failed reply or an exception
		// returns 0, the same value a 0xFF byte maps to, so 0 also stands for a failed reply, an
		// exception and a 0xFF byte.
		try{
			int reply = 0;
			int needReceivedDataSizeInt = 1;
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			if(!calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)){
				return -1;
			}
			byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
			reply = sendCommand(dev, getCommandsUtil().commandGetS461FlowUnit(), response, obj);
			if(reply > 0){
				// A byte of 0xFF is -1 as a Java byte and becomes 0. Every other byte is widened
				// unsigned, so 0x82 (signed -126) becomes 130.
				return response[0] == -1 ? 0 : response[0] & 0xff;
			}else{
				logger.error("getS461FlowUnit reply = " + reply);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return 0;
	}
	
	/* (non-Javadoc)
	 * @see com.cs.cscomm.CSComm#getS461VelocityUnit(com.cs.device.Device)
	 */
	@Override
	public int getS461VelocityUnit(Device dev) {
		// Same decoding and sentinels as getS461FlowUnit, for the velocity-unit command.
		try{
			int reply = 0;
			int needReceivedDataSizeInt = 1;
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			if(!calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)){
				return -1;
			}
			byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
			reply = sendCommand(dev, getCommandsUtil().commandGetS461VelocityUnit(), response, obj);
			if(reply > 0){
				return response[0] == -1 ? 0 : response[0] & 0xff;
			}else{
				logger.error("getS461VelocityUnit reply = " + reply);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return 0;
	}
	
	/* (non-Javadoc)
	 * @see com.cs.cscomm.CSComm#getS461ConsumptionUnit(com.cs.device.Device)
	 */
	@Override
	public int getS461ConsumptionUnit(Device dev) {
		// Same one-byte unsigned decoding with 0xFF mapped to 0. The sentinels are -1 on sizing
		// failure and 0 otherwise.
		try{
			int reply = 0;
			int needReceivedDataSizeInt = 1;
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			if(!calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)){
				return -1;
			}
			byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
			reply = sendCommand(dev, getCommandsUtil().commandGetS461ConsumptionUnit(), response, obj);
			if(reply > 0){
				return response[0] == -1 ? 0 : response[0] & 0xff;
			}else{
				logger.error("commandGetS461ConsumptionUnit reply = " + reply);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return 0;
	}
	
	
	/* (non-Javadoc)
	 * @see com.cs.cscomm.CSComm#getS461EnergyUnit(com.cs.device.Device)
	 */
	@Override
	public int getS461EnergyUnit(Device dev) {
		// Energy-unit query with the same one-byte decoding and the same 0 and -1 sentinels as the
		// other S461 unit getters.
		try{
			int reply = 0;
			int needReceivedDataSizeInt = 1;
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			if(!calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)){
				return -1;
			}
			byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
			reply = sendCommand(dev, getCommandsUtil().commandGetS461EnergyUnit(), response, obj);
			if(reply > 0){
				return response[0] == -1 ? 0 : response[0] & 0xff;
			}else{
				logger.error("commandGetS461EnergyUnit reply = " + reply);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return 0;
	}
	
	
	/* (non-Javadoc)
	 * @see com.cs.cscomm.CSComm#getS461EnergyFlowUnit(com.cs.device.Device)
	 */
	@Override
	public int getS461EnergyFlowUnit(Device dev) {
		// Energy-flow unit query. The reply byte is decoded unsigned with 0xFF folded to 0.
		try{
			int reply = 0;
			int needReceivedDataSizeInt = 1;
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			if(!calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)){
				return -1;
			}
			byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
			reply = sendCommand(dev, getCommandsUtil().commandGetS461EnergyFlowUnit(), response, obj);
			if(reply > 0){
				return response[0] == -1 ? 0 : response[0] & 0xff;
			}else{
				logger.error("commandGetS461EnergyFlowUnit reply = " + reply);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return 0;
	}
	
	
	/* (non-Javadoc)
	 * @see com.cs.cscomm.CSComm#getS461EnergyVelocityUnit(com.cs.device.Device)
	 */
	@Override
	public int getS461EnergyVelocityUnit(Device dev) {
		// Energy-velocity unit query, decoded like the other S461 unit getters.
		try{
			int reply = 0;
			int needReceivedDataSizeInt = 1;
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			if(!calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)){
				return -1;
			}
			byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
			reply = sendCommand(dev, getCommandsUtil().commandGetS461EnergyVelocityUnit(), response, obj);
			if(reply > 0){
				return response[0] == -1 ? 0 : response[0] & 0xff;
			}else{
				logger.error("commandGetS461EnergyVelocityUnit reply = " + reply);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return 0;
	}
	
	/* (non-Javadoc)
	 * @see com.cs.cscomm.CSComm#getS461EnergyMeterAddConsumptionStatus(com.cs.device.Device)
	 */
	@Override
	public int getS461EnergyMeterAddConsumptionStatus(Device dev) {
		// Reads a one-byte status rather than a unit but applies the same mapping: 0xFF gives 0,
		// other bytes 0–255. A failed reply also gives 0.
		try{
			int reply = 0;
			int needReceivedDataSizeInt = 1;
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			if(!calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)){
				return -1;
			}
			byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
			reply = sendCommand(dev, getCommandsUtil().commandGetS461EnergyMeterAddConsumptionStatus(), response, obj);
			if(reply > 0){
				return response[0] == -1 ? 0 : response[0] & 0xff;
			}else{
				logger.error("commandGetS461TEMPUnit reply = " + reply);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return 0;
	}

	/* (non-Javadoc)
	 * @see com.cs.cscomm.CSComm#getS461TempUnit(com.cs.device.Device)
	 */
	@Override
	public int getS461TempUnit(Device dev) {
		// Temperature-unit query with the same one-byte mapping and sentinels.
		try{
			int reply = 0;
			int needReceivedDataSizeInt = 1;
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			if(!calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)){
				return -1;
			}
			byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
			reply = sendCommand(dev, getCommandsUtil().commandGetS461TEMPUnit(), response, obj);
			if(reply > 0){
				return response[0] == -1 ? 0 : response[0] & 0xff;
			}else{
				logger.error("commandGetS461TEMPUnit reply = " + reply);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return 0;
	}
	
	/* (non-Javadoc)
	 * @see com.cs.cscomm.CSComm#getS461MeterType(com.cs.device.Device)
	 */
	@Override
	public int getS461MeterType(Device dev) {
		// Four data bytes are requested, but only the first is returned, sign-extended, so
		// 0x80–0xFF come back as -128 to -1. -1 is also the failure value, which a 0xFF byte
		// reproduces.
		try{
			int reply = 0;
			int needReceivedDataSizeInt = 4;
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			if(!calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)){
				return -1;
			}
			byte response[] = new byte[obj.getTotalNeedReceiveBytes()];
			reply = sendCommand(dev, getCommandsUtil().commandGetMeterType(), response, obj);
			if(reply > 0){
				return response[0];
			}else{
				logger.error("getS461MeterType reply = " + reply);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return -1;
	}
	
	/* (non-Javadoc)
	 * @see com.cs.cscomm.CSComm#getS418FlowUnit(com.cs.device.Device)
	 */
	@Override
	public int getS418FlowUnit(Device dev) {
		// S418 unit getters request four bytes and use only the first. Unlike the S461 getters,
		// every failure path returns -1, while a 0xFF byte still maps to 0.
		try{
			int reply = 0;
			int needReceivedDataSizeInt = 4;
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			if(!calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)){
				return -1;
			}
			byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
			reply = sendCommand(dev, getCommandsUtil().commandGetS418FlowUnit(), response, obj);
			if(reply > 0){
				// A 0xFF byte gives 0. For example, a first byte of 0x03 gives 3, and 0xC8 gives
				// 200.
				return response[0] == -1 ? 0 : response[0] & 0xff;
			}else{
				logger.error("getS418FlowUnit reply = " + reply);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return -1;
	}
	
	
	/* (non-Javadoc)
	 * @see com.cs.cscomm.CSComm#getS418ConsumptionUnit(com.cs.device.Device)
	 */
	@Override
	public int getS418ConsumptionUnit(Device dev) {
		// Consumption unit with the S418 conventions: four bytes requested, first byte decoded
		// unsigned, -1 on any failure.
		try{
			int reply = 0;
			int needReceivedDataSizeInt = 4;
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			if(!calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)){
				return -1;
			}
			byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
			reply = sendCommand(dev, getCommandsUtil().commandGetS418ConsumptionUnit(), response, obj);
			if(reply > 0){
				return response[0] == -1 ? 0 : response[0] & 0xff;
			}else{
				logger.error("getS418ConsumptionUnit reply = " + reply);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return -1;
	}


	/* (non-Javadoc)
	 * @see com.cs.cscomm.CSComm#getS418TemperatureUnit(com.cs.device.Device)
	 */
	@Override
	public int getS418TemperatureUnit(Device dev) {
		// Temperature unit, decoded and defaulted exactly like getS418FlowUnit.
		try{
			int reply = 0;
			int needReceivedDataSizeInt = 4;
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			if(!calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)){
				return -1;
			}
			byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
			reply = sendCommand(dev, getCommandsUtil().commandGetS418TemperatureUnit(), response, obj);
			if(reply > 0){
				return response[0] == -1 ? 0 : response[0] & 0xff;
			}else{
				logger.error("getS418TemperatureUnit reply = " + reply);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return -1;
	}


	/* (non-Javadoc)
	 * @see com.cs.cscomm.CSComm#getS418PressureUnit(com.cs.device.Device)
	 */
	@Override
	public int getS418PressureUnit(Device dev) {
		// Pressure unit, decoded and defaulted exactly like getS418FlowUnit.
		try{
			int reply = 0;
			int needReceivedDataSizeInt = 4;
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			if(!calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)){
				return -1;
			}
			byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
			reply = sendCommand(dev, getCommandsUtil().commandGetS418PressureUnit(), response, obj);
			if(reply > 0){
				return response[0] == -1 ? 0 : response[0] & 0xff;
			}else{
				logger.error("getS418PressureUnit reply = " + reply);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return -1;
	}

	/* (non-Javadoc)
	 * @see com.cs.cscomm.CSComm#getS418GasDensity(com.cs.device.Device)
	 */
	@Override
	public float getS418GasDensity(Device dev) {
		// Reads a 4-byte float from the start of the reply. Every failure path returns -1.0F,
		// which a device could also legitimately send.
		try{
			int reply = 0;
			int needReceivedDataSizeInt = 4;
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			if(!calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)){
				return -1.0F;
			}
			byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
			reply = sendCommand(dev, getCommandsUtil().commandGetS418GasDensity(), response, obj);
			if(reply > 0){
				return CommConst.byteArrayToFloat(response);
			}else{
				logger.error("getS418GasDensity reply = " + reply);
			}
		}catch(Exception e){
			logger.error(e.getMessage());
			e.printStackTrace();
		}
		return -1.0F;
	}


	/**
	* retrieve channel resolution
	* @param dev device relative obj
	* @param lcn channel number
	* @return return channel resolution
	*/
	@Override
	public int retrieveChannelResolution(Device dev,int lcn){
		// Starts at -255 so that an exception thrown before sendCommand yields -255; sizing and
		// parse failures return -255 directly. After the exchange, a non-positive reply is
		// returned as-is.
		int reply = -255;
		try{
			// Asks for the online measurement value of channel lcn with a count of 1. The
			// resolution is taken from that single value.
			byte[] comm = getCommandsUtil().commandGetOnlineMeasurementValue(lcn, 1);
			// 2 + 5 = 7 data bytes are expected for one measurement value. The whole buffer, not a
			// slice, is passed to the parser.
			int needReceivedDataSizeInt = 2 + 5;
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			if(!calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)){
				return -255;
			}
			byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
			reply = sendCommand(dev, comm, response, obj);
			if(reply > 0){
				CSCOMM_MEASUREMENT_VALUE structValue = new CSCOMM_MEASUREMENT_VALUE();
				// If parsing fails, -255 is returned, even though sendCommand reported success.
				if(!structValue.parseByteArray(response)){
					return -255;
				}else{
					return structValue.Resolution;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		// Reached only when sendCommand returned zero or less, or when an exception occurred. In
		// both cases this returns the last reply value.
		return reply;
	}
}
