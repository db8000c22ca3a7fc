/*
 * Subclasses describe their record once: parse and bytes point a buffer at a size-long array and
 * set the direction, then fields() calls the typed helpers, which in write mode put the given
 * value and hand it back, so each field assignment leaves the field as it was.
 */
package com.cs.cscomm.structs;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** Base of the device structs: fields() reads or writes the little-endian layout in declaration order. */
public abstract class CSCommStruct {
	/**
	 * fields() must not move more bytes than this, or the buffer throws an underflow or overflow
	 * exception.
	 */
	private final int size;
	private ByteBuffer buf;
	private boolean write;

	protected CSCommStruct(int size) {
		this.size = size;
	}

	protected abstract void fields();

	protected boolean parse(byte[] data) {
		if (data == null) {
			return false;
		}
		byte[] b = new byte[size];
		// A short input reads as zeros at its end; bytes past size are ignored.
		System.arraycopy(data, 0, b, 0, Math.min(size, data.length));
		run(b, false);
		return true;
	}

	protected byte[] bytes() {
		byte[] b = new byte[size];
		run(b, true);
		return b;
	}

	private void run(byte[] b, boolean w) {
		buf = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
		write = w;
		fields();
	}

	protected byte b(byte v) {
		if (write) {
			buf.put(v);
			return v;
		}
		return buf.get();
	}

	protected short s(short v) {
		if (write) {
			buf.putShort(v);
			return v;
		}
		return buf.getShort();
	}

	protected int u(int v) {
		if (write) {
			buf.putShort((short) v);
			return v;
		}
		// Masking gives 0..65535, so 0xFFFF reads as 65535 instead of -1.
		return buf.getShort() & 0xFFFF;
	}

	protected int i(int v) {
		if (write) {
			buf.putInt(v);
			return v;
		}
		return buf.getInt();
	}

	protected long l(long v) {
		if (write) {
			buf.putLong(v);
			return v;
		}
		return buf.getLong();
	}

	protected float f(float v) {
		if (write) {
			buf.putFloat(v);
			return v;
		}
		return buf.getFloat();
	}

	protected double d(double v) {
		if (write) {
			buf.putDouble(v);
			return v;
		}
		return buf.getDouble();
	}

	protected byte[] a(byte[] v, int n) {
		byte[] r = new byte[n];
		if (write) {
			if (v != null) {
				System.arraycopy(v, 0, r, 0, Math.min(n, v.length));
			}
			buf.put(r);
			// Hands back the field's own array, so a field of another length keeps it even though
			// exactly n bytes went out.
			return v;
		}
		buf.get(r);
		return r;
	}
}
