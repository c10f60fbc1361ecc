/*
 * Turns byte arrays into uppercase hex text and into little-endian integers of 1, 2, 4 or 8 bytes.
 */
package com.lanmetia.main.session;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import timber.log.Timber;

public class ByteConverter {

    protected final static char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();


    public static String toHex(byte[] b) {
        char[] c = new char[b.length * 2];
        for (int i = 0; i < b.length; i++) {
            // Masking with 0xFF stops a negative byte from sign-extending: byte -1 gives x = 255,
            // written "FF", and 0x0A gives "0A".
            int x = b[i] & 0xFF;
            c[2 * i] = HEX_CHARS[x >>> 4];
            c[2 * i + 1] = HEX_CHARS[x & 0x0F];
        }
        return new String(c);
    }

    /**
     * endianness of the bytes doesn't matter for only one byte
     */
    public static int toInt(byte[] bytes) {
        int result = 0;
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        switch (bytes.length) {
            case 1:
                // A single byte is read as signed, so 0xFF gives -1.
                result = new Integer(bytes[0]);
                break;
            case 2:
                // Bytes {0x34, 0x12} read as 0x1234 = 4660; the short is sign-extended, so {0xFF,
                // 0xFF} gives -1.
                result = buffer.getShort();
                break;
            case 4:
                result = buffer.getInt();
                break;
            default:
                // Any other length, including 0, 3 or 8, logs a warning and leaves 0.
                Timber.w("can't convert %d bytes to int. Returning 0", bytes.length);
        }
        return result;
    }

    public static long toLong(byte[] bytes) {
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        // Reads the first eight bytes; fewer than eight makes getLong throw
        // BufferUnderflowException.
        return buffer.getLong();
    }


}
