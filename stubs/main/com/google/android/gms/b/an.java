// Stand-in for the protobuf-nano runtime's WireFormatNano (ProGuard name an): the shared empty arrays, skipping
// an unknown field and counting a run of one repeated tag, handed to the served com.google.protobuf.nano.WireFormatNano.
package com.google.android.gms.b;

import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class an {
    public static final int[] a = WireFormatNano.EMPTY_INT_ARRAY;
    public static final long[] b = WireFormatNano.EMPTY_LONG_ARRAY;
    public static final String[] f = WireFormatNano.EMPTY_STRING_ARRAY;
    public static final byte[][] g = WireFormatNano.EMPTY_BYTES_ARRAY;
    public static final byte[] h = WireFormatNano.EMPTY_BYTES;

    private an() {
    }

    /** parseUnknownField: skips the field of this tag; false for an end-group tag. */
    public static boolean a(ac input, int tag) throws aj {
        try {
            return WireFormatNano.parseUnknownField(input.nano, tag);
        } catch (IOException e) {
            throw aj.of(e);
        }
    }

    /** getRepeatedFieldArrayLength: how many fields of this tag follow one another from here (the first already read). */
    public static int b(ac input, int tag) throws aj {
        try {
            return WireFormatNano.getRepeatedFieldArrayLength(input.nano, tag);
        } catch (IOException e) {
            throw aj.of(e);
        }
    }
}
