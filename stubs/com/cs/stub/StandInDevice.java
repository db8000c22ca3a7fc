/*
 * STAND-IN DEVICE, not a real device: a small TCP server on this machine that plays an RS485
 * gateway with several data-logging devices behind it, so that the library's commands can run end
 * to end without hardware. It reads the frames packPacket makes (single and multi-frame, checksum
 * checked), decodes the opcode with the OP_ table of Commands, and answers from the state the
 * emulated device holds: status 62 with the data split over 188-byte frames, or status 63 with a
 * 4-byte error code. The discovery request "A" to address 0 is answered by every device.
 * Start: java com.cs.stub.StandInDevice [port]  (port 0 or none picks a free one).
 */
package com.cs.stub;

import com.cs.cscomm.CommConst;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StandInDevice {

	/** Answers one command for one emulated device; returns the reply data. */
	public interface Handler {
		byte[] handle(EmulatedDevice dev, Args in) throws DeviceError;
	}

	/** A refused command: answered with status 63 and this code. */
	public static class DeviceError extends Exception {
		final int code;

		public DeviceError(int code) {
			super("device error " + code);
			this.code = code;
		}
	}

	/** Reads a command's parameters in the order and byte order of Commands. */
	public static class Args {
		private final byte[] data;
		private int pos;

		Args(byte[] data, int pos) {
			this.data = data;
			this.pos = pos;
		}

		public int i() {
			return CommConst.byteArrayToInt(bytes(4));
		}

		public short s() {
			return (short) CommConst.byteArrayToShort(bytes(2));
		}

		public byte b() {
			return data[pos++];
		}

		public float f() {
			return Float.intBitsToFloat(i());
		}

		public byte[] bytes(int n) {
			byte[] out = java.util.Arrays.copyOfRange(data, pos, pos + n);
			pos += n;
			return out;
		}

		/** A 2-byte length, then that many ISO-8859-1 characters. */
		public String str() {
			int n = s();
			return new String(bytes(n), java.nio.charset.StandardCharsets.ISO_8859_1);
		}

		public int remaining() {
			return data.length - pos;
		}

		public byte[] rest() {
			return bytes(remaining());
		}
	}

	private static final Map<Byte, Handler> HANDLERS = new HashMap<>();

	/** Handler groups register their opcodes here. */
	public static void register(byte op, Handler handler) {
		HANDLERS.put(op, handler);
	}

	static {
		DeviceHandlers.register();
	}

	private final ServerSocket server;
	private final List<EmulatedDevice> devices = new ArrayList<>();

	public StandInDevice(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		devices.add(new EmulatedDevice(1, 0x0300, 12345, (byte) 150, 2));
		devices.add(new EmulatedDevice(2, 0x0331, 20240601, (byte) 123, 2));
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public List<EmulatedDevice> getDevices() {
		return devices;
	}

	/** Serves connections on a background thread until close. */
	public StandInDevice start() {
		Thread t = new Thread(() -> {
			while (!server.isClosed()) {
				try {
					Socket s = server.accept();
					Thread c = new Thread(() -> serve(s));
					c.setDaemon(true);
					c.start();
				} catch (IOException e) {
					return;
				}
			}
		});
		t.setDaemon(true);
		t.start();
		return this;
	}

	public void close() throws IOException {
		server.close();
	}

	private void serve(Socket s) {
		try (Socket sock = s) {
			DataInputStream in = new DataInputStream(sock.getInputStream());
			OutputStream out = sock.getOutputStream();
			while (true) {
				byte[] head = new byte[2];
				in.readFully(head);
				int addr = head[0] & 0xFF;
				byte[] payload = readPayload(in, head);
				if (payload == null) {
					continue;
				}
				byte[] reply;
				synchronized (this) {
					reply = answer(addr, payload);
				}
				if (reply.length > 0) {
					out.write(reply);
					out.flush();
				}
			}
		} catch (IOException e) {
			// the client closed the link
		}
	}

	/** The data bytes of one packet, or null when a checksum does not match. */
	private static byte[] readPayload(DataInputStream in, byte[] head) throws IOException {
		int len = head[1] & 0xFF;
		if (len != 0) {
			byte[] frame = new byte[len];
			System.arraycopy(head, 0, frame, 0, 2);
			in.readFully(frame, 2, len - 2);
			if (checksum(frame, len - 2) != frame[len - 2]) {
				return null;
			}
			return java.util.Arrays.copyOfRange(frame, 2, len - 2);
		}
		byte[] first = new byte[192];
		System.arraycopy(head, 0, first, 0, 2);
		in.readFully(first, 2, 190);
		boolean ok = checksum(first, 190) == first[190];
		int total = CommConst.byteArrayToInt(java.util.Arrays.copyOfRange(first, 2, 6));
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		data.write(first, 6, 184);
		int left = total - 192;
		while (left > 0) {
			int n = Math.min(192, left);
			byte[] frame = new byte[n];
			in.readFully(frame);
			ok &= checksum(frame, n - 2) == frame[n - 2];
			data.write(frame, 2, n - 4);
			left -= n;
		}
		return ok ? data.toByteArray() : null;
	}

	/** A little-endian buffer of size bytes, the byte order of the commands and replies. */
	public static ByteBuffer le(int size) {
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
	}

	/** size bytes: value, zeros when null, cut or zero-padded. */
	public static byte[] fit(byte[] value, int size) {
		byte[] out = new byte[size];
		if (value != null) {
			System.arraycopy(value, 0, out, 0, Math.min(size, value.length));
		}
		return out;
	}

	static byte checksum(byte[] data, int length) {
		int sum = 0;
		for (int i = 0; i < length; i++) {
			sum += data[i] & 0xFF;
		}
		return (byte) sum;
	}

	/** All reply bytes for a packet to addr: nothing when no device there answers. */
	private byte[] answer(int addr, byte[] payload) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (EmulatedDevice dev : devices) {
			if (addr != 0 && dev.address != addr) {
				continue;
			}
			if (payload.length == 1 && payload[0] == 'A') {
				out.writeBytes(frames(dev.address, 62, dev.identity()));
				continue;
			}
			if (addr == 0) {
				continue;
			}
			Handler h = HANDLERS.get(payload[0]);
			if (h == null) {
				out.writeBytes(frames(dev.address, 63, CommConst.intToByteArray(1)));
				continue;
			}
			try {
				out.writeBytes(frames(dev.address, 62, h.handle(dev, new Args(payload, 1))));
			} catch (DeviceError e) {
				out.writeBytes(frames(dev.address, 63, CommConst.intToByteArray(e.code)));
			} catch (RuntimeException e) {
				e.printStackTrace();
				out.writeBytes(frames(dev.address, 63, CommConst.intToByteArray(2)));
			}
		}
		return out.toByteArray();
	}

	/**
	 * The reply layout parsePacket reads: up to 250 data bytes in one frame of address, length,
	 * status, data, checksum and 0; longer data, with the status byte before it, in 188-byte
	 * chunks, each framed by address, length, checksum and 0.
	 */
	public static byte[] frames(int addr, int status, byte[] data) {
		byte[] stream = new byte[data.length + 1];
		stream[0] = (byte) status;
		System.arraycopy(data, 0, stream, 1, data.length);
		int chunk = data.length > 250 ? 188 : stream.length;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int at = 0; at < stream.length; at += chunk) {
			int n = Math.min(chunk, stream.length - at);
			byte[] frame = new byte[n + 4];
			frame[0] = (byte) addr;
			frame[1] = (byte) (n + 4);
			System.arraycopy(stream, at, frame, 2, n);
			frame[n + 2] = checksum(frame, n + 2);
			out.writeBytes(frame);
		}
		return out.toByteArray();
	}

	public static void main(String[] args) throws Exception {
		StandInDevice d = new StandInDevice(args.length > 0 ? Integer.parseInt(args[0]) : 0).start();
		System.out.println("stand-in device listening on 127.0.0.1:" + d.getPort());
		Thread.currentThread().join();
	}
}
