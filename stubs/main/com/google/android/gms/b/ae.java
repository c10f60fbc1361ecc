// Stand-in for the protobuf-nano runtime's ExtendableMessageNano (ProGuard name ae): a message that keeps the
// fields it does not know (in a) and writes them back after its own.
package com.google.android.gms.b;

public abstract class ae extends ak {
    /** unknownFieldData. */
    protected ag a;

    /** storeUnknownField: skips the field of this tag and keeps its bytes; false for an end-group tag. */
    protected final boolean a(ac input, int tag) throws aj {
        int start = input.q();
        if (!an.a(input, tag)) {
            return false;
        }
        int end = input.q();
        if (a == null) {
            a = new ag();
        }
        a.add(tag, input.nano.getData(start, end - start));
        return true;
    }

    @Override
    protected int c() {
        return a == null ? 0 : a.size();
    }

    @Override
    public void a(ad output) throws ad.a_2 {
        if (a != null) {
            a.writeTo(output);
        }
    }
}
