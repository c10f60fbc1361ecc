// Stand-in for the protobuf-nano runtime's CodedOutputByteBufferNano (ProGuard name ad): writes the protocol
// buffer wire format into a byte array and computes the sizes. The byte encoding is handed to the served
// com.google.protobuf.nano.CodedOutputByteBufferNano; this class adds the message fields and turns its
// IOExceptions (out of space) into ad.a_2.
package com.google.android.gms.b;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

import java.io.IOException;

public final class ad {
    private static final int WIRETYPE_LENGTH_DELIMITED = 2;
    final CodedOutputByteBufferNano nano;

    public ad(byte[] buffer) {
        this(buffer, 0, buffer.length);
    }

    public ad(byte[] buffer, int offset, int length) {
        nano = CodedOutputByteBufferNano.newInstance(buffer, offset, length);
    }

    /** OutOfSpaceException: the buffer is too small for what is written. */
    public static class a_2 extends IOException {
        a_2(IOException cause) {
            // Any IOException from a write becomes this type, with the wrapped exception's message
            // copied and its cause kept. In the protobuf-nano library, the writer throws
            // OutOfSpaceException itself, with a message of its own giving the write position and
            // the limit.
            super(cause.getMessage());
            initCause(cause);
        }
    }

    /** writeString. */
    public void a(int fieldNumber, String value) throws a_2 {
        try {
            nano.writeString(fieldNumber, value);
        } catch (IOException e) {
            throw new a_2(e);
        }
    }

    /** writeMessage: tag, length, then the message. */
    public void a(int fieldNumber, ak value) throws a_2 {
        try {
            nano.writeTag(fieldNumber, WIRETYPE_LENGTH_DELIMITED);
            nano.writeRawVarint32(value.cachedSize());
        } catch (IOException e) {
            throw new a_2(e);
        }
        value.a(this);
    }

    /** writeBool. */
    public void a(int fieldNumber, boolean value) throws a_2 {
        try {
            nano.writeBool(fieldNumber, value);
        } catch (IOException e) {
            throw new a_2(e);
        }
    }

    /** writeBytes. */
    public void a(int fieldNumber, byte[] value) throws a_2 {
        try {
            nano.writeBytes(fieldNumber, value);
        } catch (IOException e) {
            throw new a_2(e);
        }
    }

    /** writeFloat. */
    public void a(int fieldNumber, float value) throws a_2 {
        try {
            nano.writeFloat(fieldNumber, value);
        } catch (IOException e) {
            throw new a_2(e);
        }
    }

    /** writeInt32. */
    public void a(int fieldNumber, int value) throws a_2 {
        try {
            nano.writeInt32(fieldNumber, value);
        } catch (IOException e) {
            throw new a_2(e);
        }
    }

    /** writeUInt64. */
    public void a(int fieldNumber, long value) throws a_2 {
        try {
            nano.writeUInt64(fieldNumber, value);
        } catch (IOException e) {
            throw new a_2(e);
        }
    }

    /** writeInt64. */
    public void b(int fieldNumber, long value) throws a_2 {
        try {
            nano.writeInt64(fieldNumber, value);
        } catch (IOException e) {
            throw new a_2(e);
        }
    }

    /** writeSInt64. */
    public void c(int fieldNumber, long value) throws a_2 {
        try {
            nano.writeSInt64(fieldNumber, value);
        } catch (IOException e) {
            throw new a_2(e);
        }
    }

    /** Writes a tag and the bytes after it as they were read (unknown fields). */
    void raw(int tag, byte[] bytes) throws a_2 {
        try {
            nano.writeRawVarint32(tag);
            nano.writeRawBytes(bytes);
        } catch (IOException e) {
            throw new a_2(e);
        }
    }

    /** computeStringSize. */
    public static int b(int fieldNumber, String value) {
        return CodedOutputByteBufferNano.computeStringSize(fieldNumber, value);
    }

    /** computeBoolSize. */
    public static int b(int fieldNumber, boolean value) {
        return CodedOutputByteBufferNano.computeBoolSize(fieldNumber, value);
    }

    /** computeBytesSize. */
    public static int b(int fieldNumber, byte[] value) {
        return CodedOutputByteBufferNano.computeBytesSize(fieldNumber, value);
    }

    /** computeFloatSize. */
    public static int b(int fieldNumber, float value) {
        return CodedOutputByteBufferNano.computeFloatSize(fieldNumber, value);
    }

    /** computeInt32Size. */
    public static int b(int fieldNumber, int value) {
        return CodedOutputByteBufferNano.computeInt32Size(fieldNumber, value);
    }

    /** computeMessageSize: tag, length and the message. */
    public static int c(int fieldNumber, ak value) {
        int size = value.serializedSize();
        return CodedOutputByteBufferNano.computeTagSize(fieldNumber)
                + CodedOutputByteBufferNano.computeRawVarint32Size(size) + size;
    }

    /** computeInt64Size. */
    public static int d(int fieldNumber, long value) {
        return CodedOutputByteBufferNano.computeInt64Size(fieldNumber, value);
    }

    /** computeSInt64Size. */
    public static int e(int fieldNumber, long value) {
        return CodedOutputByteBufferNano.computeSInt64Size(fieldNumber, value);
    }

    /** computeStringSizeNoTag. */
    public static int b(String value) {
        return CodedOutputByteBufferNano.computeStringSizeNoTag(value);
    }

    /** computeInt32SizeNoTag. */
    public static int b(int value) {
        return CodedOutputByteBufferNano.computeInt32SizeNoTag(value);
    }

    /** computeBytesSizeNoTag. */
    public static int c(byte[] value) {
        return CodedOutputByteBufferNano.computeBytesSizeNoTag(value);
    }

    /** computeUInt64SizeNoTag. */
    public static int d(long value) {
        return CodedOutputByteBufferNano.computeUInt64SizeNoTag(value);
    }

    /** computeInt64SizeNoTag. */
    public static int e(long value) {
        return CodedOutputByteBufferNano.computeInt64SizeNoTag(value);
    }

    static int rawSize(int tag, byte[] bytes) {
        return CodedOutputByteBufferNano.computeRawVarint32Size(tag) + bytes.length;
    }
}
