/*
 * STAND-IN DEVICE, not a real device: the state of one device behind the stand-in gateway. Each
 * handler group keeps its own state object here (state(...)); settings that a set command writes
 * and the matching get returns are kept as bytes under a name (put/get).
 */
package com.cs.stub;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.Supplier;

public class EmulatedDevice {

	public int address;
	public final int identification;
	public final int serial;
	public final byte softwareVersion;
	public final byte busVersion;
	/** The access code handed out by the last request, 0 when none is held. */
	public short accessCode;
	/** Device time minus this machine's wall-clock time, in milliseconds; set by the set-time command. */
	public long timeOffsetMillis;

	private final Map<Class<?>, Object> states = new HashMap<>();
	private final Map<String, byte[]> store = new HashMap<>();

	public EmulatedDevice(int address, int identification, int serial, byte softwareVersion, int busVersion) {
		this.address = address;
		this.identification = identification;
		this.serial = serial;
		this.softwareVersion = softwareVersion;
		this.busVersion = (byte) busVersion;
	}

	/** The 8 identity bytes: identification (2), software version, bus version, serial (4). */
	public byte[] identity() {
		return ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putShort((short) identification)
				.put(softwareVersion).put(busVersion).putInt(serial).array();
	}

	/**
	 * The device time: milliseconds since 1970 in the device's wall-clock time (see CommConstDS310),
	 * starting at this machine's wall-clock time; the clock counts whole seconds.
	 */
	public synchronized long now() {
		long t = System.currentTimeMillis();
		return (t + TimeZone.getDefault().getOffset(t)) / 1000 * 1000 + timeOffsetMillis;
	}

	/** The state object of one handler group, made on first use. */
	@SuppressWarnings("unchecked")
	public synchronized <T> T state(Class<T> type, Supplier<T> make) {
		return (T) states.computeIfAbsent(type, k -> make.get());
	}

	public synchronized void put(String name, byte[] value) {
		store.put(name, value);
	}

	/** The bytes stored under name, cut or zero-padded to size; zeros when never set. */
	public synchronized byte[] get(String name, int size) {
		return StandInDevice.fit(store.get(name), size);
	}
}
