package com.evvevik.core.packet.request;

import com.evvevik.core.packet.Packet;

/**
 * Query of the given type, sent after the first ResultEvent; the reply is a ReportUpdate.
 */
public final class QueryRequest extends Packet {
	public QueryRequest(String type) {
		super("QueryRequest", type);
	}

	public QueryRequest(String type, int limit) {
		super("QueryRequest", type, limit);
	}
}
