package com.evvevik.quote.manager;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;

import com.evvevik.app.config.UrlConfig;
import com.evvevik.app.network.parsers.KeyValueLines;
import com.evvevik.app.network.requests.HttpGet;
import com.evvevik.centaline.main.config.AppConfig;
import com.evvevik.core.session.LogManager;
import com.evvevik.market.manager.IndexCatalogManager;
import com.evvevik.market.quotes.IndexCatalog;
import com.evvevik.market.quotes.QuoteSnapshot;
import com.evvevik.quote.connection.QuoteDispatcher;
import com.evvevik.streaming.task.StreamerWriteTask;
import com.evvevik.trading.cache.StatusCache;
import com.evvevik.trading.error.StatusException;
import com.evvevik.trading.manager.ConnectionManager;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Quote requests to the streamer. A subscription is frame kind 2 and its cancel kind 3, both with
 * the subscriber's key byte, a topic byte (TOPIC_PAGE: price pages until cancelled,
 * TOPIC_SUMMARY: the previous close, TOPIC_BID and TOPIC_ASK: the queue prices until cancelled,
 * TOPIC_NAMES: the name, followed by the language byte, TOPIC_INFO: lot size and spread type) and
 * the instrument id int; a stock's id is its code. Index requests go on the standard
 * session, futures requests on the futures session. Snapshot requests are HTTP GETs under the
 * snapshot service's path (AppConfig.mobileUrl + "/Quote/..."), whose plain-text answers are
 * "key=value" lines; each reply reaches the callbacks registered in QuoteDispatcher on the main
 * thread.
 */
public final class QuoteRequester {
	private static final byte TOPIC_PAGE = 1;
	private static final byte TOPIC_SUMMARY = 2;
	private static final byte TOPIC_BID = 3;
	private static final byte TOPIC_ASK = 4;
	private static final byte TOPIC_NAMES = 5;
	private static final byte TOPIC_INFO = 6;

	private static QuoteRequester instance = null;
	/**
	 * One writer thread, so the frames reach the streamer in the order they were asked for and
	 * the caller's (main) thread does no network writes.
	 */
	private static ExecutorService writer = Executors.newSingleThreadExecutor();
	/**
	 * The snapshot requests' thread, so the replies come in the order asked for.
	 */
	private static ExecutorService snapshots = Executors.newSingleThreadExecutor();
	private static boolean catalogRequested = false;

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

	public static void unsubscribeFuturesInfo(byte key, int id) throws StatusException {
		send((byte) 2, subscription(3, key, TOPIC_SUMMARY, id));
	}

	/**
	 * The indices page's subscriptions: previous close and price pages of an index on the
	 * standard session, and of an extended id (2000000 on) on the futures session.
	 */
	public static void subscribeIndex(byte key, int id) throws StatusException {
		subscribeIndexDetail(key, id);
	}

	public static void subscribeIndexPage(byte key, int id) throws StatusException {
		subscribeQuote(key, id);
	}

	public static void subscribeExtended(byte key, int id) throws StatusException {
		subscribeFuturesInfo(key, id);
	}

	public static void subscribeExtendedPage(byte key, int id) throws StatusException {
		subscribeFutures(key, id);
	}

	public static void unsubscribeIndex(byte key, int id) throws StatusException {
		send((byte) 1, subscription(3, key, TOPIC_SUMMARY, id));
	}

	public static void unsubscribeIndexPage(byte key, int id) throws StatusException {
		unsubscribeQuote(key, id);
	}

	/**
	 * The names of stocks, as a ReplyMessage; a stock the streamer does not know has no name in it.
	 */
	public static void subscribeStockNames(byte key, ArrayList<Integer> ids, byte language) throws StatusException {
		for (Integer id : ids) {
			byte[] frame = subscription(2, key, TOPIC_NAMES, id.intValue());
			byte[] named = java.util.Arrays.copyOf(frame, frame.length + 1);
			named[frame.length] = language;
			send((byte) 1, named);
		}
	}

	public static void unsubscribeStockNames(byte key, ArrayList<Integer> ids, byte language) throws StatusException {
		for (Integer id : ids) {
			send((byte) 1, subscription(3, key, TOPIC_NAMES, id.intValue()));
		}
	}

	/**
	 * Lot size and spread type of stocks, as NoticeMessages.
	 */
	public static void subscribeStockInfo(byte key, ArrayList<Integer> ids, boolean extended, boolean refresh) throws StatusException {
		for (Integer id : ids) {
			send((byte) 1, subscription(2, key, TOPIC_INFO, id.intValue()));
		}
	}

	public static void unsubscribeStockInfo(byte key, ArrayList<Integer> ids) throws StatusException {
		for (Integer id : ids) {
			send((byte) 1, subscription(3, key, TOPIC_INFO, id.intValue()));
		}
	}

	public static void subscribePage(byte key, int id) throws StatusException {
		subscribeQuote(key, id);
	}

	public static void unsubscribePage(byte key, int id) throws StatusException {
		unsubscribeQuote(key, id);
	}

	public static void subscribeSummary(byte key, int id) throws StatusException {
		subscribeIndexDetail(key, id);
	}

	public static void unsubscribeSummary(byte key, int id) throws StatusException {
		unsubscribeIndex(key, id);
	}

	/**
	 * The bid (or ask) queue price of a stock until cancelled, as QuoteMessages; the last byte is
	 * the queue depth, 0 the best price.
	 */
	public static void subscribeQueue(byte key, boolean bid, int id, byte depth) throws StatusException {
		send((byte) 1, subscription(2, key, bid ? TOPIC_BID : TOPIC_ASK, id));
	}

	public static void unsubscribeQueue(byte key, boolean bid, int id) throws StatusException {
		send((byte) 1, subscription(3, key, bid ? TOPIC_BID : TOPIC_ASK, id));
	}

	public static void subscribeQueue(byte key, boolean bid, int id) throws StatusException {
		subscribeQueue(key, bid, id, (byte) 0);
	}

	public static void unsubscribeQueue(byte key, boolean bid, int id, byte depth) throws StatusException {
		unsubscribeQueue(key, bid, id);
	}

	/**
	 * Lot size and spread type of stocks, as NoticeMessages.
	 */
	public static void subscribeStocks(byte key, ArrayList<Integer> ids) throws StatusException {
		subscribeStockInfo(key, ids, false, false);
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

	/**
	 * Loads the index catalog into IndexCatalogManager once; later calls do nothing.
	 */
	public static synchronized void init() {
		if (catalogRequested) {
			return;
		}
		catalogRequested = true;
		final String query = "IndexCatalog?b=" + LogManager.getInstance().getBrokerId() + "&u="
				+ LogManager.getInstance().getUserId() + "&tgt=" + LogManager.getInstance().getTarget();
		snapshots.execute(new Runnable() {
			@Override
			public void run() {
				try {
					IndexCatalogManager.getInstance().setIndexCatalog(new IndexCatalog(fetch(query)));
				} catch (IOException e) {
					e.printStackTrace();
					catalogRequested = false;
				}
			}
		});
	}

	public static void requestQuotes(int brokerId, String userId, String target, byte language, boolean refresh,
			ArrayList<String> codes, ArrayList<String> fields) {
		requestQuotes(String.valueOf(brokerId), userId, target, language, refresh, codes, fields);
	}

	/**
	 * Quotes of the codes: the reply's quotes go to every TradeCallback and its market status to
	 * every QuoteCallback. A failed request is dropped.
	 */
	public static void requestQuotes(String id1, String id2, String id3, byte language, boolean refresh,
			ArrayList<String> codes, ArrayList<String> fields) {
		final String query = "Snapshot?b=" + id1 + "&u=" + id2 + "&tgt=" + id3 + "&lang=" + language + "&r="
				+ (refresh ? 1 : 0) + "&codes=" + String.join(",", codes) + "&fields=" + String.join(",", fields);
		snapshots.execute(new Runnable() {
			@Override
			public void run() {
				try {
					final QuoteSnapshot snapshot = new QuoteSnapshot(fetch(query));
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							QuoteDispatcher.getInstance().deliverSnapshot(snapshot, snapshot.getStatusInfo());
						}
					});
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * The chart image of a code, kept in QuoteDispatcher for the lists that show it.
	 */
	public static void requestChart(final String code, String type, int width, int height) {
		final String query = "Chart?code=" + code + "&type=" + type + "&w=" + width + "&h=" + height;
		snapshots.execute(new Runnable() {
			@Override
			public void run() {
				try {
					final BitmapDrawable chart = new BitmapDrawable(Resources.getSystem(),
							HttpGet.fetch(url(query), UrlConfig.CONNECTION_SETTING, (HttpGet.BodyParser<Bitmap>) BitmapFactory::decodeStream));
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							QuoteDispatcher.getInstance().deliverChart(code, chart);
						}
					});
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * One GET under the snapshot service's path, read as "key=value" lines.
	 */
	public static ArrayList<String[]> fetch(String query) throws IOException {
		return HttpGet.fetch(url(query), UrlConfig.CONNECTION_SETTING, KeyValueLines::read);
	}

	private static URL url(String query) throws IOException {
		return new URL(AppConfig.mobileUrl + UrlConfig.VERSION_SUFFIX + "/" + UrlConfig.CLIENT_PATH + "/Quote/" + query);
	}
}
