// Stand-in for the protobuf-nano runtime's CodedInputByteBufferNano (ProGuard name ac): reads the protocol
// buffer wire format from a byte array. The byte decoding is handed to the served
// com.google.protobuf.nano.CodedInputByteBufferNano; this class adds the message reading and turns its
// IOExceptions into aj.
package com.google.android.gms.b;

import com.google.protobuf.nano.CodedInputByteBufferNano;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public final class ac {
    final CodedInputByteBufferNano nano;

    public ac(byte[] data) {
        this(data, 0, data.length);
    }

    public ac(byte[] data, int offset, int length) {
        nano = CodedInputByteBufferNano.newInstance(data, offset, length);
    }

    /** readTag: the next tag, 0 at the end of the input or of the current limit. */
    public int a() throws aj {
        try {
            return nano.readTag();
        } catch (IOException e) {
            throw aj.of(e);
        }
    }

    /** readMessage: a length-delimited message merged into msg. */
    public void a(ak msg) throws aj, UnsupportedEncodingException {
        // Unlike protobuf-nano's readMessage, this keeps no count of nesting depth, so deeply
        // nested messages are never stopped by a recursion limit.
        int length = k();
        int oldLimit = c(length);
        msg.b(this);
        try {
            nano.checkLastTagWas(0);
        } catch (IOException e) {
            throw aj.of(e);
        }
        d(oldLimit);
    }

    /** readFloat (fixed32). */
    public float c() throws aj {
        try {
            return nano.readFloat();
        } catch (IOException e) {
            throw aj.of(e);
        }
    }

    /** readUInt64 (varint). */
    public long d() throws aj {
        try {
            return nano.readUInt64();
        } catch (IOException e) {
            throw aj.of(e);
        }
    }

    /** readInt64 (varint). */
    public long e() throws aj {
        try {
            return nano.readInt64();
        } catch (IOException e) {
            throw aj.of(e);
        }
    }

    /** readInt32 / readEnum (varint). */
    public int f() throws aj {
        try {
            return nano.readInt32();
        } catch (IOException e) {
            throw aj.of(e);
        }
    }

    /** readBool. */
    public boolean g() throws aj {
        try {
            return nano.readBool();
        } catch (IOException e) {
            throw aj.of(e);
        }
    }

    /** readString (UTF-8). */
    public String h() throws aj {
        try {
            return nano.readString();
        } catch (IOException e) {
            throw aj.of(e);
        }
    }

    /** readBytes. */
    public byte[] i() throws aj {
        try {
            return nano.readBytes();
        } catch (IOException e) {
            throw aj.of(e);
        }
    }

    /** readSInt64 (zigzag varint). */
    public long j() throws aj {
        try {
            return nano.readSInt64();
        } catch (IOException e) {
            throw aj.of(e);
        }
    }

    /** readRawVarint32. */
    public int k() throws aj {
        try {
            return nano.readRawVarint32();
        } catch (IOException e) {
            throw aj.of(e);
        }
    }

    /** pushLimit: returns the old limit, to be handed to d(int). */
    public int c(int byteLimit) throws aj {
        try {
            return nano.pushLimit(byteLimit);
        } catch (IOException e) {
            throw aj.of(e);
        }
    }

    /** popLimit. */
    public void d(int oldLimit) {
        nano.popLimit(oldLimit);
    }

    /** rewindToPosition. */
    public void e(int position) {
        nano.rewindToPosition(position);
    }

    /** getBytesUntilLimit (-1 when no limit is set). */
    public int o() {
        return nano.getBytesUntilLimit();
    }

    /** getPosition. */
    public int q() {
        return nano.getPosition();
    }
}
