package com.evvevik.streaming.task;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes one frame to a streamer socket: the 4-byte length of the body, then the body.
 */
public final class StreamerWriteTask implements Runnable {
    private OutputStream output = null;
    private byte[] body = null;

    /**
     * @param channel the session the body is for (1 standard, 2 futures); the body names it
     *            itself, and each session has its own stream
     */
    public StreamerWriteTask(byte channel, OutputStream output, byte[] body) {
        this.output = output;
        this.body = body;
    }

    @Override
    public void run() {
        // Frames of concurrent tasks on one stream must not interleave.
        synchronized (output) {
            try {
                DataOutputStream out = new DataOutputStream(output);
                out.writeInt(body.length);
                out.write(body);
                out.flush();
            } catch (IOException e) {
                // The socket is broken; closing it lets the session's reader report the drop.
                try {
                    output.close();
                } catch (IOException closeError) {
                }
            }
        }
    }
}
