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
package com.cs.cscomm310;

import com.cs.cscomm.CSComm;
import com.cs.cscomm.CommConst;
import com.cs.cscomm.structs.CSCOMM_LOGGER_FILE_INFO_DS310;
import com.cs.database.CSMDF;
import com.cs.database.NChannelHeader;
import com.cs.database.NProtocolHeader;
import com.cs.device.Device;
import com.cs.utils.PercentageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Abstract CSComm subclass that implements the logger-download overrides on top of the device
 * commands it inherits.
 */
public abstract class CSCOMMExtend extends CSComm {

	private static final Logger logger = LogManager.getLogger();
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
			// Min/Max;8*2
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
				reBuf.rewind();
				reBuf.put(response, 0, recSize);
				reBuf.rewind();
				for (int i = 0; i < size; i++) {
					chHeaders.get(i).Min = CommConst.byteArrayToDouble(CommConst.doubleToByteArray(reBuf.getDouble()));
					chHeaders.get(i).Max = CommConst.byteArrayToDouble(CommConst.doubleToByteArray(reBuf.getDouble()));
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

}
