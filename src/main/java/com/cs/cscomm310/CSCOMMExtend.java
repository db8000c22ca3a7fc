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
import com.cs.cscomm.structs.CSCOMM_ETHERNET_SETTING_DS310;
import com.cs.cscomm.structs.CSCOMM_LOGGER_HEADER_SETTING;
import com.cs.cscomm.structs.CSCOMM_LOGGER_SETTING_DS310;
import com.cs.cscomm.structs.CSCOMM_LOGGER_STATUS;
import com.cs.cscomm310.command.Commands;
import com.cs.device.Device;
import java.nio.ByteBuffer;
import java.util.Arrays;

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
					length = (int) (0xFF & (packet[1]));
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
					length = (int) (0xFF & (packet[readLengthStartIndex + 1]));
				}

				singleFramePacket = new byte[length];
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
			count = (netData.length+4) / 188;
			// The stream being split is the 4-byte total length plus netData, in 188-byte chunks.
			// For example, 300 data bytes give 304 = 188 + 116, so two frames with a 116-byte last
			// chunk.
			int lastPacketLength = (netData.length+4) % 188;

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
				System.arraycopy(netData, indexInNetData, loopPacket, 2, 188);
				indexInNetData += 188;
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
			int byteTotal = 0;
			packet = new byte[netData.length + 4];
			byte checksum = 0;
			try {
				// Only the low 8 bits of the parsed address are kept; an address that does not
				// parse is sent as 0.
				addr = Integer.parseInt(d.getAddress());
				packet[0] = (byte)addr;
			} catch (Exception e) {
				packet[0] = 0;
			}
			byteTotal = netData.length + 2 + 2;
			// The length byte counts the whole frame, so 10 data bytes give 14.
			packet[1] = (byte) byteTotal;
			for (int i = 0; i < netData.length; i++) {
				packet[i + 2] = netData[i];
			}
			// The checksum is computed from the address, length and data bytes, netData.length+2
			// in all, and a zero byte closes the frame.
			checksum = calculateChecksum(packet,netData.length+2);
			packet[netData.length + 2] = checksum;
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
					// The division reads dataBytesOfOneFullFrame, but this remainder test uses 188
					// directly; both must stay equal for the rounding up to hold.
					if ((needReceiveDataBytes+1) % 188 >0) {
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
				if ((statusInt & 0x400) == 0x400) { //curValue 0x400 = 1024
					if ((statusInt & 0x4000) == 0x4000) { //curValue 0x4000 = 16384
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

				if ((statusInt & 1) == 1) { //curValue 0x1 = 1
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
			int address = CommConst.byteToInt(response[0]);
			return address;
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
			byte[] status = new byte[4];
			System.arraycopy(response, 0, status, 0, 4);
			// Only the first of the four bytes is used, returned as a signed byte, so the result
			// lies in -128..127. A failed send returns its reply; an exception returns -1.
			return status[0];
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
			byte[] status = new byte[4];
			System.arraycopy(response, 0, status, 0, 4);
			// All four data bytes form the protocol value through CommConst.byteArrayToInt.
			return CommConst.byteArrayToInt(status);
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
			byte[] status = new byte[2];
			System.arraycopy(response, 0, status, 0, 2);
			// The first two data bytes form the address through CommConst.byteArrayToShort.
			return CommConst.byteArrayToShort(status);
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
	
}
