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
package com.cs.cscomm310;

import com.cs.cscomm.CSComm;
import com.cs.cscomm.CommConst;
import com.cs.cscomm.structs.CSCOMM_LOGGER_FILE_INFO_DS310;
import com.cs.cscomm.structs.CSCOMM_SERVICE_COMPANY_INFO;
import com.cs.database.CSMDF;
import com.cs.database.NChannelHeader;
import com.cs.database.NProtocolHeader;
import com.cs.device.Device;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Declared abstract, so it is only used through a subclass that supplies the rest of CSComm.
 */
abstract public class CSCOMMExtend extends CSComm {

    private static final Logger logger = LogManager.getLogger();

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
			byte[] byteTime = byteArray;

			byte[] comm = getCommandsUtil().commandSetDeviceTime(byteTime);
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
				byte[] status = new byte[4];
				System.arraycopy(response, 0, status, 0, 4);
				return CommConst.byteArrayToInt(status);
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
			short length = (short) ( 161 * numOfFile + 1);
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
				int copyLen = 0;

				// The real count comes from the first response byte, read as a signed Java byte.
				// It replaces the requested numOfFile for the walk below.
				int responseNumOfFile = ((int)response[0]);

				length = (short) ( 161 * responseNumOfFile + 1);
				
				// For example, a count of 2 gives length 323 and slices [1,162) and [162,323).
				for(int i=1;i<length;i=i+oneLen){
					
					copyLen=i+oneLen;
					// copyOfRange pads with zeros if a slice runs past the end of the response.
					// Entries whose parseByteArray returns false are dropped silently.
					byte[] singlePacket = Arrays.copyOfRange(response,i,copyLen); 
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
		byte[] valuesA;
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
					if (!calculateTotalNeedReceiveBytes(needReceivedDataSizeInt,obj))
						return -255;

					byte[] response = new byte[obj.getTotalNeedReceiveBytes()];			
					comm = getCommandsUtil().commandLoggerReadFile(CommConst.intToByteArray(oneTimeRecLen), CommConst.shortToByteArray(dev.getLoggerAccessCode()));
					reply = sendCommand(dev, comm, response, obj);
					if (reply>0){
						valuesA=new byte[oneTimeRecLen];
						System.arraycopy(response, 0, valuesA, 0, oneTimeRecLen);

						fileOut.write(valuesA); 
					}else {
						logger.error("Logger Read File. reply = " + reply);
						break;
					}
				}

				if (fileOut != null)
					fileOut.close();
				
				// a renamed copy gets a new Pref in its protocol and channel headers
				if (!fileName.equals(writeFileName)){
					try {
						NProtocolHeader myPHeader = myDB.readProtocolHeader(csdFile);	
						// The new Pref is the current milliseconds times 100 plus a random 0 to
						// 99.
						myPHeader.Pref=System.currentTimeMillis()*100+(int)(Math.random()*100);
						RandomAccessFile ranFile = new RandomAccessFile(csdFile, "rwd");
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

    }
