package com.evvevik.trading.net;

import com.evvevik.quote.model.FuturesContract;
import com.evvevik.stream.model.IndexItem;
import com.evvevik.trading.message.inbound.NoticeMessage;
import com.evvevik.trading.message.inbound.QuoteMessage;
import com.evvevik.trading.message.inbound.ReplyMessage;
import com.evvevik.trading.manager.PacketDispatcher;
import com.evvevik.trading.message.inbound.PageMessage;
import com.evvevik.trading.message.inbound.SessionMessage;
import com.evvevik.trading.message.inbound.SummaryMessage;
import com.evvevik.trading.message.inbound.TradeMessage;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads the streamer frames of one session and hands each message to PacketDispatcher. A frame is
 * a 4-byte length, then that many bytes: a kind byte and the kind's fields in DataOutput encoding.
 * Kind 1 is a SessionMessage (type byte, operation byte, status int, text UTF); 4 the contract list
 * (count int, then code UTF and id int each); 5 a PageMessage (key byte, id int, last price float,
 * volume long, update boolean); 6 a SummaryMessage (key byte, id int, previous close float); 7 a
 * TradeMessage (key byte); 8 a heartbeat (no fields); 9 the index list (count int, then id int,
 * code UTF, name UTF and detail UTF each); 10 a ReplyMessage (key byte, code int, count int, then
 * id int and name UTF each); 11 a NoticeMessage (key byte, id int, lot size int, spread type
 * byte); 12 a QuoteMessage (key byte, id int, price float, update boolean, bid boolean, ratio
 * float). Frames of other kinds are skipped.
 */
public final class PacketReader implements Runnable {

	private byte sessionType = 0;
	private DataInputStream input = null;
	private volatile boolean stopped = false;

	public PacketReader(byte sessionType, InputStream input) {
		this.sessionType = sessionType;
		this.input = new DataInputStream(input);
	}

	@Override
	public void run() {
		try {
			while (!stopped) {
				byte[] frame = new byte[input.readInt()];
				input.readFully(frame);
				DataInputStream body = new DataInputStream(new ByteArrayInputStream(frame));
				switch (body.readByte()) {
				case 1:
					PacketDispatcher.getInstance().dispatch(sessionType,
							new SessionMessage(body.readByte(), body.readByte(), body.readInt(), body.readUTF()));
					break;
				case 4:
					ArrayList<FuturesContract> contracts = new ArrayList<FuturesContract>();
					for (int count = body.readInt(); count > 0; count--) {
						contracts.add(new FuturesContract(body.readUTF(), body.readInt()));
					}
					PacketDispatcher.getInstance().dispatchContracts(contracts);
					break;
				case 9:
					ArrayList<IndexItem> indices = new ArrayList<IndexItem>();
					for (int count = body.readInt(); count > 0; count--) {
						indices.add(new IndexItem(body.readInt(), body.readUTF(), body.readUTF(), body.readUTF()));
					}
					PacketDispatcher.getInstance().dispatchIndices(indices);
					break;
				case 10:
					byte replyKey = body.readByte();
					int replyCode = body.readInt();
					HashMap<Integer, String> names = new HashMap<Integer, String>();
					for (int count = body.readInt(); count > 0; count--) {
						names.put(Integer.valueOf(body.readInt()), body.readUTF());
					}
					PacketDispatcher.getInstance().dispatch(sessionType, replyKey, new ReplyMessage(replyCode, names));
					break;
				case 11:
					PacketDispatcher.getInstance().dispatch(sessionType, body.readByte(),
							new NoticeMessage(body.readInt(), body.readInt(), body.readByte()));
					break;
				case 12:
					PacketDispatcher.getInstance().dispatch(sessionType, body.readByte(), new QuoteMessage(body.readInt(),
							body.readFloat(), body.readBoolean(), body.readBoolean(), body.readFloat()));
					break;
				case 5:
					PacketDispatcher.getInstance().dispatch(sessionType, body.readByte(),
							new PageMessage(body.readInt(), body.readFloat(), body.readLong(), body.readBoolean()));
					break;
				case 6:
					PacketDispatcher.getInstance().dispatch(sessionType, body.readByte(),
							new SummaryMessage(body.readInt(), body.readFloat()));
					break;
				case 7:
					PacketDispatcher.getInstance().dispatch(sessionType, body.readByte(), new TradeMessage());
					break;
				case 8:
					PacketDispatcher.getInstance().dispatchHeartbeat(sessionType);
					break;
				default:
					break;
				}
			}
		} catch (IOException e) {
			// stop() comes before the owner closes the stream, so only a drop the app did not
			// ask for is reported.
			if (!stopped) {
				PacketDispatcher.getInstance().connectionLost(this, sessionType);
			}
		}
	}

	public void stop() {
		stopped = true;
	}

	public boolean isStopped() {
		return stopped;
	}
}
