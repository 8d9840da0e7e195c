package com.evvevik.quote.manager;

import com.evvevik.streaming.task.StreamerWriteTask;
import com.evvevik.trading.cache.StatusCache;
import com.evvevik.trading.error.StatusException;
import com.evvevik.trading.manager.ConnectionManager;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Quote requests to the streamer. A subscription is frame kind 2 and its cancel kind 3, both with
 * the subscriber's key byte, a topic byte (TOPIC_PAGE: price pages until cancelled,
 * TOPIC_SUMMARY: the previous close) and the instrument id int. Index requests go on the standard
 * session, futures requests on the futures session.
 */
public final class QuoteRequester {
	private static final byte TOPIC_PAGE = 1;
	private static final byte TOPIC_SUMMARY = 2;

	private static QuoteRequester instance = null;
	/**
	 * One writer thread, so the frames reach the streamer in the order they were asked for and
	 * the caller's (main) thread does no network writes.
	 */
	private static ExecutorService writer = Executors.newSingleThreadExecutor();

	public static synchronized QuoteRequester getInstance() {
		if (instance == null) {
			instance = new QuoteRequester();
		}
		return instance;
	}

	/**
	 * Price pages of an index, until unsubscribeQuote.
	 */
	public static void subscribeQuote(byte key, int id) throws StatusException {
		send((byte) 1, subscription(2, key, TOPIC_PAGE, id));
	}

	public static void unsubscribeQuote(byte key, int id) throws StatusException {
		send((byte) 1, subscription(3, key, TOPIC_PAGE, id));
	}

	/**
	 * The previous close of an index, as a SummaryMessage.
	 */
	public static void subscribeIndexDetail(byte key, int id) throws StatusException {
		send((byte) 1, subscription(2, key, TOPIC_SUMMARY, id));
	}

	/**
	 * Price pages of a futures contract, until unsubscribeFutures.
	 */
	public static void subscribeFutures(byte key, int id) throws StatusException {
		send((byte) 2, subscription(2, key, TOPIC_PAGE, id));
	}

	/**
	 * The previous close of a futures contract, as a SummaryMessage.
	 */
	public static void subscribeFuturesInfo(byte key, int id) throws StatusException {
		send((byte) 2, subscription(2, key, TOPIC_SUMMARY, id));
	}

	public static void unsubscribeFutures(byte key, int id) throws StatusException {
		send((byte) 2, subscription(3, key, TOPIC_PAGE, id));
	}

	/**
	 * Queues a frame body for the session's socket; throws StatusException (2, sessionType), as
	 * the login tasks do, when that session is not connected.
	 */
	static void send(byte sessionType, byte[] body) throws StatusException {
		OutputStream output = sessionType == 1 ? ConnectionManager.getInstance().getStandardOutput()
				: ConnectionManager.getInstance().getFuturesOutput();
		if (output == null) {
			// The constructor creates the cache getError reads.
			StatusCache.getInstance();
			throw StatusCache.getError((byte) 2, sessionType);
		}
		writer.execute(new StreamerWriteTask(sessionType, output, body));
	}

	private static byte[] subscription(int kind, byte key, byte topic, int id) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			out.writeByte(kind);
			out.writeByte(key);
			out.writeByte(topic);
			out.writeInt(id);
		} catch (IOException e) {
			// A ByteArrayOutputStream does not throw.
			throw new IllegalStateException(e);
		}
		return bytes.toByteArray();
	}
}
