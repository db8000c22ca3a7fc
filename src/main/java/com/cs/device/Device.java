/*
 * Keeps a bus device's identity, network data, logger access code and channels. Channels are held
 * in a Hashtable keyed by channel number. getChannel creates an empty Channel the first time a
 * number is asked for, so the per-channel unit and value getters and setters never meet a missing
 * entry. As a result, reading an unseen channel adds it, with a null unit and 0.0.
 */
package com.cs.device;

import java.util.Hashtable;

/** A device on the bus: its identity, logger access code and channels keyed by channel number, each made on first use. */
public class Device {
	private String address;
	private int identification;
	private String softwareVersion;
	private int busVersion;
	private String UUID;
	private String ipAddress;
	private String macAddress;
	/**
	 * Zero while no access code is held. AccessMeterTest expects releaseAccessRight to set it back
	 * to 0.
	 */
	private short loggerAccessCode;
	private String detectStatus;
	private int maxChannelCount;
	/**
	 * Hashtable's computeIfAbsent is synchronized, so two threads asking for the same new number
	 * get the same Channel object.
	 */
	private final Hashtable<Integer, Channel> channels = new Hashtable<Integer, Channel>();

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getIdentification() {
		return identification;
	}

	public void setIdentification(int identification) {
		this.identification = identification;
	}

	public String getSoftwareVersion() {
		return softwareVersion;
	}

	public void setSoftwareVersion(String softwareVersion) {
		this.softwareVersion = softwareVersion;
	}

	public void setBusVersion(int busVersion) {
		this.busVersion = busVersion;
	}

	public void setUUID(String UUID) {
		this.UUID = UUID;
	}

	public String getUUID() {
		return UUID;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public short getLoggerAccessCode() {
		return loggerAccessCode;
	}

	public void setLoggerAccessCode(short loggerAccessCode) {
		this.loggerAccessCode = loggerAccessCode;
	}

	public void setDetectStatus(String detectStatus) {
		this.detectStatus = detectStatus;
	}

	public int getMaxChannelCount() {
		return maxChannelCount;
	}

	public void setMaxChannelCount(int maxChannelCount) {
		this.maxChannelCount = maxChannelCount;
	}

	public Channel getChannel(int channelNumber) {
		// The channel number is not range-checked, so 0, negative numbers or numbers past
		// maxChannelCount also create and keep entries.
		return channels.computeIfAbsent(channelNumber, k -> new Channel());
	}

	public void removeAllChannelsDS310() {
		// After clearing, the next getChannel for any number makes a fresh Channel, so all stored
		// units, values and settings are lost.
		channels.clear();
	}

	public String getMeasurementUnit(int channelNumber) {
		// Example reads channels 1 to the channel count this way; a channel the refresh never
		// filled returns null here.
		return getChannel(channelNumber).measurementUnit;
	}

	public void setMeasurementUnit(int channelNumber, String unit) {
		getChannel(channelNumber).measurementUnit = unit;
	}

	public double getMeasurementValue(int channelNumber) {
		return getChannel(channelNumber).measurementValue;
	}

	public void setMeasurementValue(int channelNumber, double value) {
		getChannel(channelNumber).measurementValue = value;
	}
}
