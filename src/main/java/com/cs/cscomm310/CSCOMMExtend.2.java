/*
 * Wraps device commands as request/response exchanges over the inherited CSComm transport. Each
 * method builds a command through getCommandsUtil() and has calculateTotalNeedReceiveBytes fill a
 * CSCommDataAnalysisObj from the expected payload length. It then sizes a receive buffer from that
 * object and calls sendCommand. Setters mostly hand back the reply code, and getters decode the
 * first response bytes or parse the whole buffer into a struct. The logger methods first call
 * requestAccessCode and embed the returned code in each command, and startLogger also brackets its
 * command with saveAccessRight and releaseAccessRight.
 */
package com.cs.cscomm310;

import com.cs.cscomm.CSComm;
import com.cs.cscomm.CommConst;
import com.cs.cscomm.structs.CSCOMM_EXT_ANA_ADDITIONAL_TYPE;
import com.cs.cscomm.structs.CSCOMM_LOGGER_SETTING_CLASSIC;
import com.cs.cscomm.structs.CSCOMM_LOGGER_SETTING_DS310;
import com.cs.cscomm.structs.CSCOMM_MB_DRIVER_SETTING;
import com.cs.cscomm.structs.CSCOMM_STRUCT_VERSION;
import com.cs.device.Device;

/**
 * Abstract, so the transport and helpers it calls (sendCommand, requestAccessCode,
 * saveAccessRight, releaseAccessRight, getCommandsUtil) are supplied by CSComm or a concrete
 * subclass.
 */
public abstract class CSCOMMExtend extends CSComm
{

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
	public int setDeviceAccessRigth(Device dev,int languageIndex) 
	{
		int reply = -255;

		try
		{	
			byte[] comm = getCommandsUtil().commandSetDeviceAccessRigth(languageIndex);
			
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
	public int setEXTANAADDITIONAL_TYPE_CRC(Device dev,short angleCRC)
	{
		int reply = -255;
		try
		{
			byte[] comm = getCommandsUtil().commandSetEXTANAADDITIONAL_TYPE_CRC(angleCRC);
			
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
			byte[] value = new byte[2];
			System.arraycopy(response, 0, value, 0, 2);
			
			return CommConst.byteArrayToShort(value);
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
				byte[] v = new byte[4];
				// Copies bytes 0 to 3 into their own array because byteArrayToFloat is given
				// exactly the value bytes, not the whole buffer.
				System.arraycopy(response, 0, v, 0, 4);

				return CommConst.byteArrayToFloat(v);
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
			
			// A new access code is requested before each write, so no two steps share one.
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
		int reponseSaveAccessCode = -1;

		try {
			// The returned code is discarded; the command reads dev.getLoggerAccessCode() instead.
			// saveAccessRight must succeed, or -255 is returned with nothing released.
			requestAccessCode(dev);
			reponseSaveAccessCode = saveAccessRight(dev);
			if (reponseSaveAccessCode < 0) {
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
			if (reply < 0) {

			} else {
				return reply;
			}

			releaseAccessRight(dev);
			return reply;
		} catch (Exception e) {
			// reponseSaveAccessCode starts at -1, so a throw before or inside saveAccessRight
			// skips the release. A throw after a successful save releases the right.
			if (reponseSaveAccessCode >= 0) {
				releaseAccessRight(dev);
			}
			e.printStackTrace();
			return -255;
		}
	}
	
	/**
	 * Sends the start command with a freshly requested code and never calls saveAccessRight or
	 * releaseAccessRight. The reply is returned in both branches.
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
			
			if(reply <= 0)
			{
				return reply;
			}
			
			return reply;
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
			
			return -255;
		}
	}
}
