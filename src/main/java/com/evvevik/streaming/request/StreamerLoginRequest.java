package com.evvevik.streaming.request;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Streamer login: frame kind 1 with the channel, broker id, user id and the ticket issued by the
 * entitlement server.
 */
public final class StreamerLoginRequest {
    private byte channel = 0;
    private int brokerId = 0;
    private String userId = null;
    private String ticket = null;

    public StreamerLoginRequest(byte channel, int brokerId, String userId, String ticket) {
        this.channel = channel;
        this.brokerId = brokerId;
        this.userId = userId;
        this.ticket = ticket;
    }

    /**
     * The frame body: kind 1, channel byte, broker id int, user id UTF, ticket UTF.
     * StreamerWriteTask adds the length.
     */
    public byte[] toBytes() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeByte(1);
            out.writeByte(channel);
            out.writeInt(brokerId);
            out.writeUTF(userId);
            out.writeUTF(ticket);
        } catch (IOException e) {
            // A ByteArrayOutputStream does not throw.
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }
}
