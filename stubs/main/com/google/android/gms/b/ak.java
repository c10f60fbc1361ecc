// Stand-in for the protobuf-nano runtime's MessageNano (ProGuard name ak): the base of the generated messages.
// The messages' own method names (a(), f(), g(), e_() ...) are not used here.
package com.google.android.gms.b;

import java.io.UnsupportedEncodingException;

public abstract class ak {
    /** cachedSize: the size last computed by serializedSize(), -1 before. */
    protected volatile int B = -1;

    /** The size of the message, computed again and cached in B. */
    public int serializedSize() {
        int size = c();
        B = size;
        return size;
    }

    /** The size cached in B, computed if there is none yet. */
    public int cachedSize() {
        if (B < 0) {
            serializedSize();
        }
        return B;
    }

    /** computeSerializedSize: the messages add their fields to this. */
    protected int c() {
        return 0;
    }

    /** writeTo: the messages write their fields and then call this. */
    public void a(ad output) throws ad.a_2 {
    }

    /** mergeFrom. */
    public abstract ak b(ac input) throws aj, UnsupportedEncodingException;
}
