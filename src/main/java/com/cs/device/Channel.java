/*
 * Holds one channel's settings and its latest value. Every setting except MBOutputValueType has
 * only a setter here, so this class is written to more than it is read. measurementUnit and
 * measurementValue have no accessors in this class and are package-private; Device reads and
 * writes them directly after fetching the Channel through getChannel.
 */
package com.cs.device;

/** One device channel: the settings a channel refresh stores and the latest polled value with its status (0 good, 1 over range, 2 invalid). */
public class Channel {
	/**
	 * Package-private so Device.getMeasurementUnit and setMeasurementUnit can reach it. It stays
	 * null until a unit is stored.
	 */
	String measurementUnit;
	/**
	 * Reads 0.0 until Device.setMeasurementValue stores a value.
	 */
	double measurementValue;
	private int measurementValueStatus;
	private int resolution;
	private int channelNoInDevice;
	private int deviceID;
	private int subDeviceID;
	private int sensorID;
	private int channelID;
	private int slaveAddress;
	/**
	 * This is the only setting with a getter. ChannelFileTest sets it to 1 on channel 2 and then
	 * expects that channel's value to be a whole number.
	 */
	private int MBOutputValueType;
	private int chOptionalConfig;
	private String subDeviceDescription;
	private String sensorName;
	private String description;

	public void setMeasurementValueStatus(int measurementValueStatus) {
		this.measurementValueStatus = measurementValueStatus;
	}

	public void setResolution(int resolution) {
		this.resolution = resolution;
	}

	public void setChannelNoInDevice(int channelNoInDevice) {
		this.channelNoInDevice = channelNoInDevice;
	}

	public void setDeviceID(int deviceID) {
		this.deviceID = deviceID;
	}

	public void setSubDeviceID(int subDeviceID) {
		this.subDeviceID = subDeviceID;
	}

	public void setSensorID(int sensorID) {
		this.sensorID = sensorID;
	}

	public void setChannelID(int channelID) {
		this.channelID = channelID;
	}

	public void setSlaveAddress(int slaveAddress) {
		this.slaveAddress = slaveAddress;
	}

	public int getMBOutputValueType() {
		return MBOutputValueType;
	}

	public void setMBOutputValueType(int MBOutputValueType) {
		this.MBOutputValueType = MBOutputValueType;
	}

	public void setChOptionalConfig(int chOptionalConfig) {
		this.chOptionalConfig = chOptionalConfig;
	}

	public void setSubDeviceDescription(String subDeviceDescription) {
		this.subDeviceDescription = subDeviceDescription;
	}

	public void setSensorName(String sensorName) {
		this.sensorName = sensorName;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
