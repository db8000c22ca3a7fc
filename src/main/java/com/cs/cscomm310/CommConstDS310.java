/*
 * Constants and shared logger settings of the data-logger device family: device ids, logger
 * control selectors, logger status bits, stop task ids, and the device's RTC time helpers. Device
 * time is a count of milliseconds since 1970-01-01 00:00:00 in the device's wall-clock time.
 */
package com.cs.cscomm310;

import com.cs.cscomm.structs.CSCOMM_LOGGER_SETTING_DS310;
import com.cs.cscomm.structs.CSCOMM_LOGGER_STATUS;
import java.util.Calendar;
import java.util.TimeZone;

public class CommConstDS310 {

	public static final int DS300_DEVICE_ID = 0x0300;
	public static final int DP500_DEVICE_ID = 0x0500;
	public static final int DP520_DEVICE_ID = 0x0520;
	public static final int S331_DEVICE_ID = 0x0331;
	public static final int S551_DEVICE_ID = 0x0551;
	public static final int S551_P6_DEVICE_ID = 0x0556;

	/** Selectors of the logger setting get/set commands: which part of the setting is meant. */
	public static final int LOG_CONTROL_LOG_SETTINGS_NUM_CH = 0x01;
	public static final int LOG_CONTROL_LOG_SETTINGS_RATE = 0x02;
	public static final int LOG_CONTROL_LOG_SETTINGS_MODE = 0x04;
	public static final int LOG_CONTROL_LOG_SETTINGS_ALARM_TIME = 0x08;
	public static final int LOG_CONTROL_LOG_SETTINGS_CH_ARRAY = 0x10;
	public static final int LOG_CONTROL_LOG_SETTINGS_DESP = 0x20;
	public static final int LOG_CONTROL_LOG_SETTINGS_ALL = 0x3F;
	/** Start control: start at the alarm start time of the settings. */
	public static final int LOG_CONTROL_LOG_START_ALARM_TIME = 0x01;

	/** Logger state bits, in the logger status and in a logger file's status. */
	public static final int LOG_STATUS_RUN = 0x01;
	public static final int LOG_STATUS_RUN_CYCLE = 0x03;
	public static final int LOG_STATUS_STOP_POWERLOSS = 0x04;

	public static final int LOG_STOP_REASON_LOG_STOP_CMD = 0x01;
	public static final int LOG_STOP_TASK_ID_ETHERNET = 0x02;
	/** The link the logger is stopped from and read over (1 for RS485); the start sets it. */
	public static int LOG_STOP_TASK_ID = 0x01;

	/** Whether the logger file is deleted once it is read. */
	public static boolean isDeleteLoggerFile = false;
	/** Bytes asked for by one logger file read; the download jobs set it per link. */
	public static int LOGGER_READ_ONETIME_SIZE = 1024;
	/** The settings that setLoggerSetting(dev, settings) sends. */
	public static CSCOMM_LOGGER_SETTING_DS310 loggerSettings = new CSCOMM_LOGGER_SETTING_DS310();

	private static final TimeZone RTC_ZONE = TimeZone.getTimeZone("UTC");

	/** The run state of the logger: LOG_STATUS_RUN, LOG_STATUS_RUN_CYCLE or 0 when stopped. */
	public static int checkLoggerStatus(CSCOMM_LOGGER_STATUS loggerStatus) {
		return loggerStatus.loggerState & LOG_STATUS_RUN_CYCLE;
	}

	/** The wall-clock fields of time: year, month 1-12, day, hour, minute, second. */
	public static int[] CalendarToRTCTime(Calendar time) {
		return new int[] { time.get(Calendar.YEAR), time.get(Calendar.MONTH) + 1, time.get(Calendar.DAY_OF_MONTH),
				time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), time.get(Calendar.SECOND) };
	}

	/** The device time in milliseconds of the RTC fields. */
	public static long RTCTimeToLong(int[] rtc) {
		Calendar c = Calendar.getInstance(RTC_ZONE);
		c.clear();
		c.set(rtc[0], rtc[1] - 1, rtc[2], rtc[3], rtc[4], rtc[5]);
		return c.getTimeInMillis();
	}

	/** Sets time, in its own zone, to the wall-clock time of the device time in milliseconds. */
	public static void RTCLongToTime(Calendar time, long millis) {
		Calendar c = Calendar.getInstance(RTC_ZONE);
		c.setTimeInMillis(millis);
		time.clear();
		time.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY),
				c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
	}
}
