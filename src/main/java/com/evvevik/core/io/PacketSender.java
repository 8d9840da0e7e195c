package com.evvevik.core.io;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes one encrypted packet to the middleware as a frame: its length as 4 bytes big-endian,
 * then the bytes. Writers lock the stream, so frames never interleave.
 */
public class PacketSender implements Runnable {
	private final OutputStream out;
	private final byte[] data;

	public PacketSender(OutputStream out, byte[] data) {
		this.out = out;
		this.data = data;
	}

	@Override
	public void run() {
		synchronized (out) {
			try {
				int length = data.length;
				out.write(new byte[] {(byte) (length >>> 24), (byte) (length >>> 16), (byte) (length >>> 8), (byte) length});
				out.write(data);
				out.flush();
			} catch (IOException e) {
				// A broken socket is reported by InputReader.
				e.printStackTrace();
			}
		}
	}
}
