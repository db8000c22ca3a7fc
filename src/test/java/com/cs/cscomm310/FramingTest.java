/*
 * Checks the byte framing of CSCOMMExtend without a device: packPacket for requests,
 * calculateTotalNeedReceiveBytes for the expected reply size, and parsePacket for checksums,
 * joined multi-frame replies and error statuses. Replies are built by hand with reply and sum, or
 * by StandInDevice.frames when they span several frames. Two tests open a local socket, one for
 * device discovery past a bad checksum and one for a port where nothing listens.
 */
package com.cs.cscomm310;

import static org.junit.jupiter.api.Assertions.*;

import com.cs.cscomm.CommConst;
import com.cs.device.Device;
import com.cs.stub.StandInDevice;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.jupiter.api.Test;

/** The frame rules every command rests on: packing, sizing, parsing and the error replies. */
class FramingTest {

	/**
	 * An empty anonymous subclass; the framing methods are called on it directly, and only the
	 * socket tests give it a connection.
	 */
	private final CSCOMMExtend comm = new CSCOMMExtend() {
	};

	private static Device at(int address) {
		Device dev = new Device();
		dev.setAddress(String.valueOf(address));
		return dev;
	}

	/** A reply frame as a device sends it: address, length, status, data, checksum, 0. */
	private byte[] reply(int status, byte[] data) {
		// Five bytes frame the data: with 3 data bytes the frame is 8 long, the checksum at index
		// 6 covers indices 0 to 5, and index 7 stays 0.
		byte[] f = new byte[data.length + 5];
		f[0] = 1;
		f[1] = (byte) f.length;
		f[2] = (byte) status;
		System.arraycopy(data, 0, f, 3, data.length);
		f[f.length - 2] = sum(f, f.length - 2);
		return f;
	}

	private static byte sum(byte[] data, int length) {
		int sum = 0;
		for (int i = 0; i < length; i++) {
			// Signed bytes are added and only the low 8 bits are kept, so overflow wraps: 0xC8 and
			// 0x64 give 44, the same as 300 modulo 256.
			sum += data[i];
		}
		return (byte) sum;
	}

	private CSCommDataAnalysisObj sized(int n) {
		CSCommDataAnalysisObj obj = new CSCommDataAnalysisObj();
		// Fails the test when no size can be worked out for n data bytes.
		assertTrue(comm.calculateTotalNeedReceiveBytes(n, obj));
		return obj;
	}

	@Test
	void packPacketSplitsAbove251DataBytes() {
		// 251 data bytes plus 4 framing bytes fill the largest single frame of 255; its length
		// byte reads as (byte) 255 and its checksum covers the 253 bytes before it.
		byte[] one = comm.packPacket(at(7), new byte[251]);
		assertEquals(255, one.length);
		assertEquals(7, one[0]);
		assertEquals((byte) 255, one[1]);
		assertEquals(sum(one, 253), one[253]);

		byte[] data = new byte[300];
		Arrays.fill(data, (byte) 9);
		byte[] multi = comm.packPacket(at(7), data);
		// 300 data bytes take 12 framing bytes; a 0 length byte marks the multi-frame form, with
		// the whole packet length in bytes 2 to 5.
		assertEquals(312, multi.length);
		assertEquals(0, multi[1]);
		assertEquals(312, CommConst.byteArrayToInt(Arrays.copyOfRange(multi, 2, 6)));
		assertEquals(1, multi[193]);
		assertEquals(120, multi.length - 192);
	}

	@Test
	void totalNeedReceiveBytesAtTheOneFrameBoundary() {
		// A reply adds a status byte, so 250 data bytes is the most one 255-byte frame holds; 251
		// needs two frames and 9 more bytes, 260 in all.
		CSCommDataAnalysisObj obj = sized(250);
		assertEquals(1, obj.getNumOfFrameInt());
		assertEquals(255, obj.getTotalNeedReceiveBytes());
		obj = sized(251);
		assertEquals(2, obj.getNumOfFrameInt());
		assertEquals(251 + 8 + 1, obj.getTotalNeedReceiveBytes());
	}

	@Test
	void parsePacketJoinsMultiFrameReplies() {
		byte[] data = new byte[400];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) i;
		}
		CSCommDataAnalysisObj obj = sized(400);
		// copyOf at the computed size neither cuts nor pads, as the next line checks; parsePacket
		// then leaves the joined data at the start of the array.
		byte[] packet = Arrays.copyOf(StandInDevice.frames(1, 62, data), obj.getTotalNeedReceiveBytes());
		assertEquals(obj.getTotalNeedReceiveBytes(), StandInDevice.frames(1, 62, data).length);
		assertEquals(0, comm.parsePacket(packet, obj));
		assertArrayEquals(data, Arrays.copyOf(packet, 400));
	}

	@Test
	void parsePacketErrorReplies() {
		byte[] bad = reply(62, new byte[] { 1, 2, 3 });
		// Raising the checksum byte breaks the sum.
		bad[bad.length - 2]++;
		assertEquals(-19, comm.parsePacket(bad, sized(3)));
		// A status 63 reply carrying 5 comes back as -5, and an empty status 1 reply where 4 data
		// bytes were expected as -16.
		assertEquals(-5, comm.parsePacket(reply(63, CommConst.intToByteArray(5)), sized(4)));
		assertEquals(-16, comm.parsePacket(reply(1, new byte[0]), sized(4)));
	}

	@Test
	void discoverySkipsACorruptIdentityPacket() throws Exception {
		byte[] good = reply(62, new byte[] { 0x00, 0x03, (byte) 150, 2, 1, 0, 0, 0 });
		byte[] corrupt = reply(62, new byte[] { 0x31, 0x03, 123, 2, 2, 0, 0, 0 });
		// Index 11 of the 13-byte frame is its checksum, so the second identity packet fails its
		// check and stays out of the list.
		corrupt[11]++;
		try (ServerSocket server = new ServerSocket(0)) {
			Thread t = new Thread(() -> {
				try (Socket s = server.accept()) {
					// Reads the discovery request, then sends both replies; the sleep keeps the
					// socket open while the client reads.
					s.getInputStream().read(new byte[16]);
					OutputStream out = s.getOutputStream();
					out.write(good);
					out.write(corrupt);
					out.flush();
					Thread.sleep(1000);
				} catch (Exception e) {
				}
			});
			t.start();
			comm.setConnection("127.0.0.1", server.getLocalPort());
			ArrayList<Device> found = comm.getDeviceInformationList(26 * 4);
			t.join();
			assertEquals(1, found.size());
			// Data bytes 0x00, 0x03 come back as identification 0x0300, low byte first.
			assertEquals(0x0300, found.get(0).getIdentification());
		}
	}

	@Test
	void noDeviceOnThePortGivesANegativeReply() throws Exception {
		int port;
		// The port is free once its socket closes, so nothing answers the connection.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		comm.setConnection("127.0.0.1", port);
		assertTrue(comm.getLoggerStatus(at(1), new com.cs.cscomm.structs.CSCOMM_LOGGER_STATUS()) < 0);
	}
}
