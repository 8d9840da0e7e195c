package com.evvevik.gui.config;

/**
 * Maps the broker id of the preferences (default 0) to the broker codes of the streaming and
 * snapshot quote services. No broker table is held: the code is the id narrowed to a byte.
 */
public final class BrokerCodeMapper {

    public static Byte toStreamingCode(short brokerId) {
        return Byte.valueOf((byte) brokerId);
    }

    public static byte toSnapshotCode(short brokerId) {
        return (byte) brokerId;
    }
}
