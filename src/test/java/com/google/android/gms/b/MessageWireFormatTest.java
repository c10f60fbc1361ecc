/*
 * Checks the message classes against protobuf wire bytes written by CodedOutputByteBufferNano. One
 * test writes packed and unpacked forms of a repeated field and compares the parsed results. The
 * other round-trips a nested message, then prepends field numbers no message knows to check that
 * parsing skips them. The helpers build the byte arrays: one from a message, one joining two
 * arrays, and one holding the unknown fields.
 */
package com.google.android.gms.b;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

import org.junit.Test;

public class MessageWireFormatTest {

    /**
     * The array gets exactly serializedSize() bytes before being handed to the message, so no
     * spare bytes trail it in the byte-for-byte comparisons.
     */
    private static byte[] bytes(ak message) throws Exception {
        byte[] buffer = new byte[message.serializedSize()];
        message.a(new ad(buffer));
        return buffer;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        // The result holds a's bytes and then b's, so prepending unknown fields this way puts them
        // ahead of every known field.
        byte[] out = new byte[a.length + b.length];
        System.arraycopy(a, 0, out, 0, a.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    /** Field 99 as a varint and field 98 as a string: numbers no message here knows. */
    private static byte[] unknownFields() throws Exception {
        // The fields take 10 of the 16 bytes allocated. The tag of field 99 is 2 bytes, 123456789
        // is a 4-byte varint (it is below 2^28), the tag of field 98 is 2 bytes, then 1 length
        // byte and 1 byte for "x".
        byte[] buffer = new byte[16];
        CodedOutputByteBufferNano out = CodedOutputByteBufferNano.newInstance(buffer);
        out.writeInt64(99, 123456789L);
        out.writeString(98, "x");
        // position() counts the bytes written, so only those 10 are copied and the unused zeros
        // are dropped.
        byte[] fields = new byte[out.position()];
        System.arraycopy(buffer, 0, fields, 0, fields.length);
        return fields;
    }

    @Test
    public void packedRepeatedFieldsAreRead() throws Exception {
        byte[] buffer = new byte[64];
        CodedOutputByteBufferNano out = CodedOutputByteBufferNano.newInstance(buffer);
        int[] ints = {1, -2, 300};
        // The packed length must be known before the values are written. 1 takes 1 byte, -2 takes
        // 10 because a negative int32 is sign-extended to 64 bits, and 300 takes 2, so size is 13.
        int size = 0;
        for (int value : ints) {
            size += CodedOutputByteBufferNano.computeInt32SizeNoTag(value);
        }
        // Wire type 2 marks field 20 as length-delimited, which is the packed form.
        out.writeTag(20, 2);
        out.writeRawVarint32(size);
        for (int value : ints) {
            out.writeInt32NoTag(value);
        }
        // The same field follows once more unpacked, so the parser must accept both encodings in
        // one stream and append the values in order.
        out.writeInt32(20, 4);
        // Only out.position() bytes are given to ac, so the zeros left in the 64-byte buffer are
        // not read as fields.
        ao.d_2 parsed = new ao.d_2().a(new ac(buffer, 0, out.position()));
        assertArrayEquals(new int[] {1, -2, 300, 4}, parsed.t);

        // A new writer on the same buffer starts again at position 0. Leftover bytes from the
        // first case lie past the new position and are not read.
        out = CodedOutputByteBufferNano.newInstance(buffer);
        out.writeTag(1, 2);
        // 5 fits in 1 varint byte, and 1 << 50 needs 51 bits, so 8 bytes of 7 bits each; the
        // length written is 9.
        out.writeRawVarint32(CodedOutputByteBufferNano.computeUInt64SizeNoTag(5L)
                + CodedOutputByteBufferNano.computeUInt64SizeNoTag(1L << 50));
        out.writeUInt64NoTag(5L);
        out.writeUInt64NoTag(1L << 50);
        x.f packed = new x.f().a(new ac(buffer, 0, out.position()));
        x.f plain = new x.f();
        plain.a = new long[] {5L, 1L << 50};
        // A message parsed from packed bytes must equal one whose values were set directly, and
        // that object must also survive its own round trip.
        assertEquals(plain, packed);
        assertEquals(plain, new x.f().a(new ac(bytes(plain))));
    }

    @Test
    public void plainMessageRoundTripsAndSkipsUnknownFields() throws Exception {
        v.e_2 message = new v.e_2();
        message.a = -7;
        message.b = "name";
        message.c = new v.c_2();
        message.c.c = Boolean.TRUE;
        message.c.d = "nested";

        // These are the reference bytes that every later comparison in this test uses.
        byte[] written = bytes(message);
        assertEquals(message, new v.e_2().a(new ac(written)));
        // With unknown fields in front of the known ones, parsing must still yield an equal
        // message.
        v.e_2 parsed = new v.e_2().a(new ac(concat(unknownFields(), written)));
        assertEquals(message, parsed);
        // Writing the parsed message again must give the original bytes, so the unknown fields are
        // not carried along.
        assertArrayEquals(written, bytes(parsed));
    }
}
