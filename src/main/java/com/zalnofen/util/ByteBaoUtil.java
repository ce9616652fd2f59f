package com.zalnofen.util;

import java.nio.ByteBuffer;

/**
 * Frames a chat socket message: a 4-byte big-endian header holding the body's length, then the
 * body. The reader in BaseApplication strips the same 4 bytes.
 */
public class ByteBaoUtil {

    public static byte[] getbyte(byte[] body) {
        return ByteBuffer.allocate(4 + body.length).putInt(body.length).put(body).array();
    }
}
