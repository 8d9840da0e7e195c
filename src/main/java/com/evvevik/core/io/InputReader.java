/*
 * Runs a reader loop on the middleware stream: run calls readFields for each length-prefixed
 * encrypted frame and passes its split text to dispatch. dispatch builds the response object named
 * by the tag and calls the matching MessageDispatcher broadcast. The loop ends at the first
 * IOException; stop only sets a flag, which is checked before each read.
 */
package com.evvevik.core.io;

import com.evvevik.connection.MessageDispatcher;
import com.evvevik.connection.ServerConnection;
import com.evvevik.core.config.ServerConfig;
import com.evvevik.core.model.AccountRecord;
import com.evvevik.core.packet.Packet;
import com.evvevik.core.packet.response.AccountEvent;
import com.evvevik.core.packet.response.AlertMessage;
import com.evvevik.core.packet.response.ChannelEvent;
import com.evvevik.core.packet.response.ClientDataMessage;
import com.evvevik.core.packet.response.ConnectEvent;
import com.evvevik.core.packet.response.DataEvent;
import com.evvevik.core.packet.response.DisconnectEvent;
import com.evvevik.core.packet.response.ErrorUpdate;
import com.evvevik.core.packet.response.HeartbeatMessage;
import com.evvevik.core.packet.response.LogoutEvent;
import com.evvevik.core.packet.response.MarketStatusMessage;
import com.evvevik.core.packet.response.NoticeMessage;
import com.evvevik.core.packet.response.PushMessage;
import com.evvevik.core.packet.response.QuoteEvent;
import com.evvevik.core.packet.response.QuotePriceMessage;
import com.evvevik.core.packet.response.QuoteUpdate;
import com.evvevik.core.packet.response.ReportUpdate;
import com.evvevik.core.packet.response.ResultEvent;
import com.evvevik.core.packet.result.RequestResult;
import com.evvevik.util.app.GlobalStore;
import com.evvevik.util.crypto.cipher.AppInitializer;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Reads the middleware's frames (as PacketSender writes them), decrypts each into its text and
 * hands the message it names to MessageDispatcher. The tag is the message's class name; the
 * fields follow in the order of its constructor. A read error while not stopped is a lost
 * connection; a read that times out (ServerConfig.idleTimeout) is also a session timeout.
 */
public class InputReader implements Runnable {
	private final InputStream in;
	/**
	 * Volatile because stop is called from a thread other than the one running the loop.
	 */
	private volatile boolean stopped = false;

	public InputReader(InputStream in) {
		this.in = in;
	}

	public void stop() {
		stopped = true;
	}

	/**
	 * Reads one frame and returns its tag followed by its fields.
	 */
	public static String[] readFields(InputStream in) throws IOException {
		// DataInputStream does not buffer, so a fresh wrapper for each frame leaves no bytes
		// behind.
		DataInputStream data = new DataInputStream(in);
		// readInt takes the 4-byte big-endian length that PacketSender writes; readFully then
		// blocks until that many bytes arrive, or throws EOFException if the stream ends first.
		byte[] frame = new byte[data.readInt()];
		data.readFully(frame);
		String text = new String(AppInitializer.decrypt(frame, ServerConfig.cipherKey), StandardCharsets.UTF_8);
		// The limit -1 keeps trailing empty fields in place: "AccountEvent", "Y" and an empty
		// message split into three strings, so f[2] exists.
		return text.split(String.valueOf(Packet.SEPARATOR), -1);
	}

	@Override
	public void run() {
		try {
			while (!stopped) {
				dispatch(readFields(in));
			}
		} catch (IOException e) {
			// Once stop has been called, the failed read is not reported as a lost connection.
			if (!stopped) {
				if (e instanceof SocketTimeoutException) {
					// silent for ServerConfig.idleTimeout seconds: the login page shows the timeout
					GlobalStore.getInstance().put("IS_TIMEOUT", Byte.valueOf((byte) 1));
				}
				// Any other read failure, a timeout included, is broadcast as a disconnect; the
				// timeout flag is set first, so it is already stored when the listeners react.
				ServerConnection.getInstance().broadcastDisconnect();
			}
		}
	}

	private static void dispatch(String[] f) {
		MessageDispatcher dispatcher = MessageDispatcher.getInstance();
		// rest holds the fields after the tag; the row types (heartbeat record, order row,
		// holding) index into it from 0.
		String[] rest = Arrays.copyOfRange(f, 1, f.length);
		// Each tag picks one response type and one broadcast; a tag not listed matches no case,
		// and the frame is dropped.
		switch (f[0]) {
			case "ChannelEvent":
				dispatcher.broadcastLoginReply(new ChannelEvent(f[1], f[2], f[3], f[4]));
				break;
			case "ResultEvent":
				dispatcher.broadcastRelogin(new ResultEvent(f[1]));
				break;
			case "RequestResult":
				dispatcher.broadcastRequestResult(new RequestResult(f[1]));
				break;
			case "ReportUpdate":
				dispatcher.broadcastUserId(new ReportUpdate(Integer.parseInt(f[1])));
				break;
			case "HeartbeatMessage":
				dispatcher.broadcastHeartbeat(new HeartbeatMessage(rest));
				break;
			case "ConnectEvent":
				dispatcher.broadcastServiceLost(new ConnectEvent());
				break;
			case "QuoteUpdate":
				dispatcher.broadcastOrderListStart(new QuoteUpdate());
				break;
			case "QuoteEvent":
				dispatcher.broadcastStatus(new QuoteEvent(rest));
				break;
			case "DisconnectEvent":
				dispatcher.broadcastOrderListEnd(new DisconnectEvent());
				break;
			case "AlertMessage":
				dispatcher.broadcastHoldingsStart(new AlertMessage());
				break;
			case "PushMessage":
				dispatcher.broadcastPush(new PushMessage(rest));
				break;
			case "LogoutEvent":
				dispatcher.broadcastHoldingsEnd(new LogoutEvent());
				break;
			case "ErrorUpdate":
				dispatcher.broadcastErrorUpdate(new ErrorUpdate());
				break;
			case "AccountEvent":
				dispatcher.broadcastTrade(new AccountEvent(f[1], f[2]));
				break;
			case "DataEvent":
				dispatcher.broadcastQuote(new DataEvent());
				break;
			case "NoticeMessage":
				// title, then 7 fields per record
				ArrayList<AccountRecord> records = new ArrayList<AccountRecord>();
				// Records start after the title at index 2 and take 7 fields each, and a short
				// tail is left out: 16 fields give records at 2 and 9, while 15 give only the one
				// at 2.
				for (int i = 2; i + 7 <= f.length; i += 7) {
					records.add(new AccountRecord(Arrays.copyOfRange(f, i, i + 7)));
				}
				dispatcher.broadcastNotice(new NoticeMessage(f[1], records));
				break;
			case "QuotePriceMessage":
				dispatcher.broadcastQuotePrice(new QuotePriceMessage());
				break;
			case "MarketStatusMessage":
				dispatcher.broadcastMarketStatus(new MarketStatusMessage());
				break;
			case "ClientDataMessage":
				dispatcher.broadcastClientData(new ClientDataMessage());
				break;
		}
	}
}
