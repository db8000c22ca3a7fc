/*
 * Base of the device command classes: the transport that frames a command, sends it over a TCP
 * link to an RS485-over-Ethernet gateway or an Ethernet device, and reads the reply, plus the
 * frame checksum and the predefined unit texts. The host and port are set with setConnection.
 */
package com.cs.cscomm;

import com.cs.cscomm.structs.*;
import com.cs.cscomm310.CSCommDataAnalysisObj;
import com.cs.cscomm310.command.Commands;
import com.cs.database.CSMDF;
import com.cs.database.NMeasurementRecordLine;
import com.cs.database.NProtocolHeader;
import com.cs.device.Device;
import com.cs.utils.PercentageUtil;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public abstract class CSComm {

	/** Unit texts indexed by the device's predefined unit index. */
	private static final String[] PREDEFINED_UNITS = { "", "°C", "°F", "%", "%rH", "g/m³", "°Ctd", "°Ftd", "m/s", "m³/h",
			"l/min", "m³", "l", "bar", "mbar", "hPa", "kPa", "MPa", "psi", "ppm", "mA", "V", "kW", "kWh", "Nm³/h", "Nm³",
			"kg/m³", "g/kg", "J/g", "Pa", "cfm", "ft³" };

	/** Raw bytes read by the last sendCommand. */
	protected int numBytesReceived = 0;

	private String host;
	private int port;
	private Socket socket;
	private int replyTimeoutMs = 2000;
	private int byteGapTimeoutMs = 300;

	/** Points the link at the gateway or device; the next command connects to it. */
	public synchronized void setConnection(String host, int port) {
		this.host = host;
		this.port = port;
		close();
	}

	public synchronized void close() {
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
		}
		socket = null;
	}

	/** The one-byte sum of the first length bytes of data. */
	protected byte calculateChecksum(byte[] data, int length) {
		int sum = 0;
		for (int i = 0; i < length; i++) {
			sum += data[i] & 0xFF;
		}
		return (byte) sum;
	}

	/** The unit text of a predefined unit index, "" when unknown. */
	public String getPreDefinedUnit(int unitIndex) {
		if (unitIndex < 0 || unitIndex >= PREDEFINED_UNITS.length) {
			return "";
		}
		return PREDEFINED_UNITS[unitIndex];
	}

	/**
	 * Frames comm for dev, writes it to the link and reads up to obj.getTotalNeedReceiveBytes()
	 * bytes into response, stopping early at a read timeout or after a complete error frame. Returns
	 * the data bytes read (framing not counted) when parsePacket accepts them, parsePacket's
	 * negative status when it does not, -1 when nothing came back and -2 when the link cannot be
	 * used. A reply with no data bytes expected is read to the end of its frame and gives 0.
	 */
	protected synchronized int sendCommand(Device dev, byte[] comm, byte[] response, CSCommDataAnalysisObj obj) {
		numBytesReceived = 0;
		try {
			if (socket == null || socket.isClosed()) {
				socket = new Socket();
				socket.connect(new InetSocketAddress(host, port), replyTimeoutMs);
			}
			InputStream in = socket.getInputStream();
			in.skip(in.available());
			OutputStream out = socket.getOutputStream();
			out.write(packPacket(dev, comm));
			out.flush();
			int total = Math.min(obj.getTotalNeedReceiveBytes(), response.length);
			// with no data bytes expected the device still answers one frame, which is read whole
			// so that the next command does not take it for its reply
			byte[] buf = total > 0 ? response : new byte[255];
			int limit = total > 0 ? total : buf.length;
			int got = 0;
			socket.setSoTimeout(replyTimeoutMs);
			while (got < limit) {
				int n;
				try {
					n = in.read(buf, got, limit - got);
				} catch (SocketTimeoutException e) {
					break;
				}
				if (n < 0) {
					close();
					break;
				}
				got += n;
				socket.setSoTimeout(byteGapTimeoutMs);
				if (got >= 3 && (total == 0 || buf[2] != 62) && got >= (buf[1] & 0xFF)) {
					break;
				}
			}
			numBytesReceived = got;
			if (got == 0) {
				return -1;
			}
			if (total == 0) {
				return 0;
			}
		} catch (Exception e) {
			close();
			return -2;
		}
		int status = parsePacket(response, obj);
		// the data bytes that came back, without the framing, so callers can count records
		return status < 0 ? status : Math.max(0, numBytesReceived - (obj.getTotalNeedReceiveBytes() - obj.getNeedReceivedDataSizeInt()));
	}

	protected abstract int parsePacket(byte[] packet, CSCommDataAnalysisObj obj);

	protected abstract byte[] packPacket(Device d, byte[] netData);
	public abstract boolean calculateTotalNeedReceiveBytes(int needReceiveDataBytes, CSCommDataAnalysisObj obj);
	public abstract int getLoggerStatus(Device dev, CSCOMM_LOGGER_STATUS loggerStatus);
	public abstract int setLoggerProtocolHeaderSetting(Device dev, CSCOMM_LOGGER_HEADER_SETTING settings);
	public abstract int setRS485Address(Device dev, int address);
	public abstract CSCOMM_LOGGER_SETTING_CLASSIC getLoggerSetting(Device dev, byte[] accessCode);
	public abstract int startLogger(Device dev);
	public abstract int stopLogger(Device dev);
	public abstract int setDeviceTime(Device dev, Calendar timeC);
	public abstract int getDeviceTime(Device dev, Calendar time);
	public abstract int getLoggerNumberOfProtocolHeader(Device dev);
	public abstract NProtocolHeader convertFileInformationToProtocolHeader(CSCOMM_LOGGER_FILE_INFO_DS310 pSetting, Device dev, short pheaderIndex);
	public abstract ArrayList<CSCOMM_LOGGER_FILE_INFO_DS310> getLoggerFileList(Device dev, int numOfFile, int control);
	public abstract int readLoggerFinish(Device dev);
	public abstract int readLoggerOpenFile(Device dev, String fileName, int interval);
	public abstract int readLoggerCSDFileHeader(Device dev, String fileName, String databaseDirectory, int interval, int length, String writeFileName, CSMDF myDB);
	public abstract int readSingleLoggerCSDSample(CSMDF myDB, Device dev, String fileName, String databaseDirectory, int interval, CSCOMM_LOGGER_FILE_INFO_DS310 loggerFileInfo, PercentageUtil precentUtil);
	public abstract int readSingleLoggerCSDSampleByTimePeriod(CSMDF myDB, Calendar _startTime, Calendar _endTime, Device dev, String file, int interval, CSCOMM_LOGGER_FILE_INFO_DS310 loggerFileInfo, PercentageUtil precentUtil);
	public abstract ArrayList<NMeasurementRecordLine> readLoggerSampleByTimePeriod(Device dev, Calendar startTime, Calendar endTime, int devLoggerChannelCount, int startId, int oneTimeIds);
	public abstract int setLoggerReadingTime(Device dev, long timeLong);
	public abstract int deleteLoggerCSDFile(Device dev, byte[] fileName);
	public abstract CSCOMM_LOGGER_RUNNING_INFO_DS310 getLoggerRunningInfo(Device dev);
	public abstract int setAlarmSetting(Device dev, CSCOMM_ALARM_SETTINGS sets);
	public abstract int setS307AlarmSetting(Device dev, CSCOMM_S307_ALARM_SETTINGS sets);
	public abstract CSCOMM_S307_ALARM_SETTINGS getS307AlarmSetting(Device dev, int index);
	public abstract int setS307SpecialSetting(Device dev, int index, int value);
	public abstract int getS307SpecialSetting(Device dev, int index);
	public abstract int checkS307Password(Device dev, String password);
	public abstract int updateS307Password(Device dev, String oldpwd, String newpwd);
	public abstract int resetS307(Device dev);
	public abstract int getDeviceInformation(Device dev);
	public abstract int refreshChannelInformation(Device dev);
	public abstract int retrieveAllMeasurementValues(Device dev);
	public abstract int getChannelCount(Device dev);
	public abstract int getIMGFileCount(Device dev);
	public abstract int get605ReportFileCount(Device dev);
	public abstract int getAlarmFileSize(Device dev);
	public abstract byte[] getAlarmFile(Device dev, int fileSize);
	public abstract int getCalibrationFileSize(Device dev);
	public abstract byte[] getCalibrationFile(Device dev, int fileSize);
	public abstract byte[] get605ReportFile(Device dev, CSCOMM_605REPORT_FILE_INFO fileInfo);
	public abstract List<CSCOMM_IMG_FILE_INFO> getIMGFileINFO(Device dev, int file_indx, int file_no);
	public abstract List<CSCOMM_605REPORT_FILE_INFO> get605ReportFileINFO(Device dev, int start, int num);
	public abstract byte[] readIMGFile(Device dev, int offset, int fileSize, byte[] fileName);
	public abstract Commands getCommandsUtil();
	public abstract short requestAccessCode(Device dev);
	public abstract int saveAccessRight(Device dev);
	public abstract int releaseAccessRight(Device dev);
	public abstract String getSingleChannelUnitText(Device dev, int channelNumber);
	public abstract int synchronizeRunningProtocolData(Device dev, short accessCode);
	public abstract int getS418LOGRecordNum(Device dev);
	public abstract float testS461_2(Device dev);
	public abstract int testS461(Device dev);
	public abstract int getS418LOGRecordStartTime(Device dev, Calendar startTime, Calendar stopTime);
	public abstract int setS418LogContinuallyStartLine(Device dev, int startLine);
	public abstract float setS418LogTimeStampCompesation(Device dev, int timestamp);
	public abstract List<CSCOMM_S418_LOG_VALUE> getS418LogContinually(Device dev, int length);
	public abstract List<CSCOMM_S461_LOG_VALUE_FLOW_METER> getS461LogContinually(Device dev, int length);
	public abstract List<CSCOMM_S461_LOG_VALUE_ENERGY_METER> getS461LogEnergyMeterContinually(Device dev, int length);
	public abstract List<CSCOMM_S461_LOG_VALUE_ENERGY_METER_ADD_CONSUMPTION> getS461LogEnergyMeterAddConsumptionContinually(Device dev, int length);
	public abstract CSCOMM_S418_LOG_POSITION getS418LogTimePosition(Device dev, int startTime, int stopTime);
	public abstract int getS461LoggerStatus(Device dev);
	public abstract int resetS461Logger(Device dev);
	public abstract int getS461FlowUnit(Device dev);
	public abstract int getS461VelocityUnit(Device dev);
	public abstract int getS461ConsumptionUnit(Device dev);
	public abstract int getS461EnergyUnit(Device dev);
	public abstract int getS461EnergyFlowUnit(Device dev);
	public abstract int getS461EnergyVelocityUnit(Device dev);
	public abstract int getS461EnergyMeterAddConsumptionStatus(Device dev);
	public abstract int getS461TempUnit(Device dev);
	public abstract int getS461MeterType(Device dev);
	public abstract int getS418FlowUnit(Device dev);
	public abstract int getS418ConsumptionUnit(Device dev);
	public abstract int getS418TemperatureUnit(Device dev);
	public abstract int getS418PressureUnit(Device dev);
	public abstract float getS418GasDensity(Device dev);
	public abstract int retrieveChannelResolution(Device dev, int lcn);
}
