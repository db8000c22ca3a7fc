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
package com.cs.cscomm310;

import com.cs.cscomm.CSComm;
import com.cs.cscomm.CommConst;
import com.cs.cscomm.structs.CSCOMM_DS310_CHANNEL_SETTING;
import com.cs.cscomm.structs.CSCOMM_DS310_DISPLAY_SETTING;
import com.cs.cscomm.structs.CSCOMM_LOCATION_CHANNEL;
import com.cs.cscomm.structs.CSCOMM_LOGGER_FILE_INFO_DS310;
import com.cs.cscomm.structs.CSCOMM_LOGGER_RUNNING_INFO_DS310;
import com.cs.cscomm.structs.CSCOMM_LOGGER_STATUS;
import com.cs.database.NMeasurementRecordLine;
import com.cs.device.Device;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class CSCOMMExtend extends CSComm {

	private static final Logger logger = LogManager.getLogger();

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

			int reValue = -1;

			/* 6. 釋放read 點 同步 Access Code */
			// 6-1. Request Access Code
			requestAccessCode(dev);
			reValue = readLoggerFinish(dev);

			/* 7. Read Logger sample */
			// 7-1. Open File
			reValue = readLoggerOpenFile(dev, CommConst.byteArrayToString(fileName), 0);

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
				// On the last pass the chunk shrinks to the samples still owed, which is 160 in
				// the example above.
				if ((k * oneTimeRecSample) > totalNumOfSample) {
					oneTimeRecSample = totalNumOfSample - ((k - 1) * oneTimeRecSample);
					oneTimeRecSize = oneTimeRecSample * oneSampleSize;
				}

				if (readLoggerSampleReply >= 0) {
					ByteBuffer reBuf = ByteBuffer.allocate(oneTimeRecSize);
					readLoggerSample(dev, reBuf, oneTimeRecSize);

					// 8-1. 將讀取資料轉成NMeasurementRecordLine 存於result 中
					if (reBuf != null) {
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
		int reMsg = -1;

		try {
			// Request Access Code
			requestAccessCode(dev);
			// Set time
			byte[] byteArray = new byte[8]; // long 型態為8byte
			ByteBuffer byteBuf = ByteBuffer.wrap(byteArray); // long to byte[]
			/* detect byte order */
			byteBuf.order(ByteOrder.LITTLE_ENDIAN); // little endian
			byteBuf.putLong(timeLong);
			byte[] byteTime = byteArray;

			byte[] comm = getCommandsUtil().commandLoggerSetReadingTime(byteTime,
					CommConst.shortToByteArray(dev.getLoggerAccessCode()));

			int needReceivedDataSizeInt = 4;
			CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
			if (!calculateTotalNeedReceiveBytes(needReceivedDataSizeInt, obj)) {
				return -255;
			}
			byte[] response = new byte[obj.getTotalNeedReceiveBytes()];
			reMsg = sendCommand(dev, comm, response, obj);

			if (reMsg < 0) {
				System.out.println("Set logger reading time fail!");
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -255;
		}

		return reMsg;
	}

	/**
	 * Stops any read in progress, then asks the logger to delete fileName. While the reply equals
	 * the busy code, the whole method is called again with 100 ms waits, up to 200 times. Each of
	 * those calls can retry on its own, so the number of attempts compounds. Returns the last
	 * reply or -255.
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
					reply = deleteLoggerCSDFile(dev, fileName);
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
		int reply = replyValue;
		int loggerIsBusy = -100663321;
		if (reply == loggerIsBusy) {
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
			byte[] comm = null;
			comm = getCommandsUtil().commandSetMeasurementChannelSetting(channelNumber, set);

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
						int copyLen = 0;

						int needReceivedDataSizeInt = obj.getNeedReceivedDataSizeInt();

						// The response is cut into 204-byte blocks over the payload size the
						// analysis object reports. A block that fails to parse is left out and not
						// counted.
						for (int i = 0; i < needReceivedDataSizeInt; i += oneChannelLen) {
							copyLen = i + oneChannelLen;
							byte[] singleChannelPacket = Arrays.copyOfRange(response, i, copyLen);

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
						int copyLen = 0;

						int needReceivedDataSizeInt = obj.getNeedReceivedDataSizeInt();

						for (int i = 0; i < needReceivedDataSizeInt; i += oneChannelLen) {
							copyLen = i + oneChannelLen;
							byte[] singleChannelPacket = Arrays.copyOfRange(response, i, copyLen);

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
			byte[] comm = null;

			comm = getCommandsUtil().commandSetDisplaySetting(startPage, pageCount, sets);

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
			byte[] comm = null;

			comm = getCommandsUtil().commandSetLocationChannels(sets);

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
}
