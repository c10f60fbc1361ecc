// Stand-in for the protobuf-nano runtime's InternalNano (ProGuard name ai): the lazy-init lock and the array
// equals/hashCode helpers (null and empty count alike), handed to the served com.google.protobuf.nano.InternalNano.
package com.google.android.gms.b;

import com.google.protobuf.nano.InternalNano;

public final class ai {
    /** LAZY_INIT_LOCK. */
    public static final Object a = InternalNano.LAZY_INIT_LOCK;

    private ai() {
    }

    public static int a(int[] field) {
        return InternalNano.hashCode(field);
    }

    public static int a(long[] field) {
        return InternalNano.hashCode(field);
    }

    public static int a(Object[] field) {
        return InternalNano.hashCode(field);
    }

    public static int a(byte[][] field) {
        return InternalNano.hashCode(field);
    }

    public static boolean a(int[] field1, int[] field2) {
        return InternalNano.equals(field1, field2);
    }

    public static boolean a(long[] field1, long[] field2) {
        return InternalNano.equals(field1, field2);
    }

    public static boolean a(Object[] field1, Object[] field2) {
        return InternalNano.equals(field1, field2);
    }

    public static boolean a(byte[][] field1, byte[][] field2) {
        return InternalNano.equals(field1, field2);
    }
}
