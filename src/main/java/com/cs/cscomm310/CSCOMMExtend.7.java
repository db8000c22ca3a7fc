/*
 * Discovers devices by sending a broadcast command and splitting the reply into fixed 13-byte
 * identity packets, then reads each device's channel settings and live measurement values into
 * Device and Channel objects. Each operation builds a CSCommDataAnalysisObj that tells the
 * inherited sendCommand how many bytes to expect, passes a response buffer sized from it, and then
 * parses that buffer. The discovery methods read the inherited numBytesReceived counter as the
 * reply length and reset it to zero after each round, including when an exception is caught.
 * Measurement polling relies on the max channel count and per-channel output value types that the
 * channel refresh stores on the Device.
 */
package com.cs.cscomm310;

import com.cs.cscomm.CSComm;
import com.cs.cscomm.CommConst;
import com.cs.cscomm.structs.CSCOMM_DEVICE_ID;
import com.cs.cscomm.structs.CSCOMM_DS310_CHANNEL_SETTING;
import com.cs.cscomm.structs.CSCOMM_MEASUREMENT_VALUE;
import com.cs.device.Channel;
import com.cs.device.Device;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

/**
 * Kept abstract; the methods here build on inherited helpers such as sendCommand, parsePacket,
 * getCommandsUtil, getPreDefinedUnit and calculateTotalNeedReceiveBytes.
 */
public abstract class CSCOMMExtend extends CSComm {

	// Send broadcast command to discover
	public ArrayList<Device> getDeviceInformationList(int totalReceivedDataSizeInt) {
		long begin = System.currentTimeMillis();
		ArrayList<Device> resultDevices = null;
		int repeat = 0;
		// devices maps the padded serial string to its Device, so a serial seen twice in one reply
		// is added only once, while resultDevices keeps the order in which devices were first
		// parsed.
		Hashtable<String, Device> devices = new Hashtable<String, Device>();
		resultDevices = new ArrayList<Device>();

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
						int startindex = i;
						for (int k = this.numBytesReceived - 13; k > startindex; k = k - 13) {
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
								// tens-and-units expression equals num, so the result is num / 100
								// at two places: byte -102 gives 154, then 1.54f, and HALF_UP on
								// the float's exact binary value yields "1.54".
								num = num < 0 ? 256 + num : num;
								BigDecimal bd = new BigDecimal(((num / 10) * 10 + num % 10) / 100.0f);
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
								for (int j = 0; j < 8 - uuid.length(); j++) {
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
						BigDecimal bd = new BigDecimal(((num / 10) * 10 + num % 10) / 100.0f);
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
						for (int j = 0; j < 8 - uuid.length(); j++) {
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
		
		long begin = System.currentTimeMillis();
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
						int startindex = i;
						// Same backward scan as in getDeviceInformationList: from the last 13-byte
						// slot down to, but not including, the failed slot i.
						for (int k = this.numBytesReceived - 13; k > startindex; k = k - 13) {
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
								BigDecimal bd = new BigDecimal(((num / 10) * 10 + num % 10) / 100.0f);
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

								for (int j = 0; j < 8 - uuid.length(); j++) {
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
						BigDecimal bd = new BigDecimal(((num / 10) * 10 + num % 10) / 100.0f);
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
						for (int j = 0; j < 8 - uuid.length(); j++) {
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
	 * totalChNum. Returns 0 on success, -255 when no settings come back or any exception is
	 * thrown, and -49 for a null entry in the list.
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
			
			// Settings pass through filterNAMeasureType before use; a null result afterwards
			// returns -255 with the existing channel list untouched.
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
	 * UTF-8, and the return codes are the same: 0, -255 or -49.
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
				int copyLen = 0;

				byte[] singleMeasurementPacket;
				CSCOMM_MEASUREMENT_VALUE structValue;
				// Channel Number start from 1
				int j = 1;
				// Slices the payload at offsets 0, 7, 14 and so on up to needReceivedDataSizeInt,
				// while j counts channels from 1.
				for (int i = 0; i < needReceivedDataSizeInt; i += oneMeasurementValueLen) {
					copyLen = i + oneMeasurementValueLen;
					singleMeasurementPacket = Arrays.copyOfRange(response, i, copyLen);
					structValue = new CSCOMM_MEASUREMENT_VALUE();
					if (!structValue.parseByteArray(singleMeasurementPacket,
							dev.getChannel(j).getMBOutputValueType())) {
						continue;
					}

					if (structValue == null) {
						return -255;
					}

					// Invalid readings are stored as -9999.0 with status 2, over-range readings as
					// -8888.0 with status 1, and good readings as the parsed value with status 0.
					if (structValue.isInvalid()) {
						dev.setMeasurementValue(j, -9999.0);
						dev.getChannel(j)
								.setMeasurementValueStatus(2);
					} else if (structValue.isOverRange()) {
						dev.getChannel(j)
								.setMeasurementValueStatus(1);
						dev.setMeasurementValue(j, -8888.0);
					} else {
						dev.getChannel(j)
								.setMeasurementValueStatus(0);
						dev.setMeasurementValue(j, structValue.Value);

						// These device types report unit and resolution with each value
						if ((dev.getIdentification() == 4622)
								|| (dev.getIdentification() == 4623)
								|| (dev.getIdentification() == 4624)
								|| (dev.getIdentification() == 4625)) {
							// Unit and resolution change only when the value carries a nonzero
							// UnitIndex; otherwise the ones set during channel refresh stay.
							if (structValue.UnitIndex != 0) {
								dev.setMeasurementUnit(j, this.getPreDefinedUnit(
										structValue.UnitIndex));
								dev.getChannel(j)
										.setResolution(
												CommConst.byteToInt(structValue.Resolution));
							}
						}
					}
					
					j += 1;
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
	
}
