package com.evvevik.core.packet;

import java.nio.charset.StandardCharsets;

/**
 * Base of the requests sent to the middleware. A packet is UTF-8 text: a tag naming the request
 * followed by its fields, each after one SEPARATOR; null fields are sent empty. Messages from the
 * middleware use the same text form.
 */
public abstract class Packet {
	/** ASCII unit separator between the tag and the fields. */
	public static final char SEPARATOR = '\u001F';
	private final String text;

	protected Packet(String tag, Object... fields) {
		StringBuilder builder = new StringBuilder(tag);
		for (Object field : fields) {
			builder.append(SEPARATOR).append(field == null ? "" : field);
		}
		text = builder.toString();
	}

	public byte[] getBytes() {
		return text.getBytes(StandardCharsets.UTF_8);
	}
}
