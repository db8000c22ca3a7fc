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
package com.cs.cscomm310;

import com.cs.cscomm.CSComm;
import com.cs.cscomm.CommConst;
import com.cs.cscomm.structs.CSCOMM_MEASUREMENT_VALUE;
import com.cs.cscomm.structs.CSCOMM_S418_LOG_POSITION;
import com.cs.cscomm.structs.CSCOMM_S418_LOG_VALUE;
import com.cs.cscomm.structs.CSCOMM_S461_LOG_VALUE_ENERGY_METER;
import com.cs.cscomm.structs.CSCOMM_S461_LOG_VALUE_ENERGY_METER_ADD_CONSUMPTION;
import com.cs.cscomm.structs.CSCOMM_S461_LOG_VALUE_FLOW_METER;
import com.cs.device.Device;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Abstract, so a concrete subclass supplies whatever CSComm members this class leaves
 * unimplemented.
 */
public abstract class CSCOMMExtend extends CSComm {
	private final static Logger logger = LogManager.getLogger();
	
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
			// The count returned by sendCommand is not inspected here, so the float is decoded
			// from the buffer whatever the exchange reported.
			sendCommand(dev, getCommandsUtil().commandSetS418LogTimeStampCompesation(timestamp), response, obj);
			byte[] countArray = new byte[4];
			countArray[0] = response[0];
			countArray[1] = response[1];
			countArray[2] = response[2];
			countArray[3] = response[3];
			// Byte order and bit layout of the conversion are defined by
			// CommConst.byteArrayToFloat.
			float valueF =CommConst.byteArrayToFloat(countArray);
			return valueF;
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
					 // The loop walks the requested size rather than reply, so the list holds
					 // exactly length entries once the divisibility check passes.
					 for(int size = 0; size < needReceivedDataSizeInt; size += 24){
						 byte[] singlePacket = Arrays.copyOfRange(response, size, 24+size);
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
					 for(int size = 0; size < needReceivedDataSizeInt; size += 20){
						 byte[] singlePacket = Arrays.copyOfRange(response, size, 20+size);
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
					 for(int size = 0; size < needReceivedDataSizeInt; size += 28){
						 byte[] singlePacket = Arrays.copyOfRange(response, size, 28+size);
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
					 for(int size = 0; size < needReceivedDataSizeInt; size += 44){
						 byte[] singlePacket = Arrays.copyOfRange(response, size, 44+size);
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
			int p1 = 0;
			int p2 = 0;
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
				byte[] countArray = new byte[4];
				countArray[0] = response[0];
				countArray[1] = response[1];
				countArray[2] = response[2];
				countArray[3] = response[3];
				// Conversion and byte order are left to CommConst.byteArrayToInt. The same call
				// decodes both positions.
				p1 = CommConst.byteArrayToInt(countArray);
				positions.setBeginPosition(p1);
				countArray = new byte[4];
				countArray[0] = response[4];
				countArray[1] = response[5];
				countArray[2] = response[6];
				countArray[3] = response[7];
				p2 = CommConst.byteArrayToInt(countArray);
				positions.setEndPosition(p2);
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
				// The cast keeps Java's signed byte value, unlike the unit getters below, which
				// mask with 0xff.
				return (int)response[0];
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
				return (int)response[0];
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
		// returns 0, the same value a 0xFF byte maps to, so 0 covers three cases.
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
				byte value[] = new byte[4];
				// Copies the first four payload bytes into their own array because
				// CommConst.byteArrayToFloat is given a 4-element array.
				System.arraycopy(response, 0, value, 0, 4);
				return CommConst.byteArrayToFloat(value);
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
		// Starts at -255 so that sizing failure, parse failure or an exception thrown before
		// sendCommand all yield -255. After the exchange, a non-positive reply is returned as-is.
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
