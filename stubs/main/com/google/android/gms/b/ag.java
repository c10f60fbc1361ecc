// Stand-in for the protobuf-nano runtime's FieldArray (the type of ae.a, a name the code never spells): the
// unknown fields of a message, each as its tag and the bytes read after it, in the order read.
package com.google.android.gms.b;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ag {
    private final List<Integer> tags = new ArrayList<Integer>();
    private final List<byte[]> data = new ArrayList<byte[]>();

    void add(int tag, byte[] bytes) {
        tags.add(tag);
        data.add(bytes);
    }

    /** isEmpty. */
    public boolean b() {
        return tags.isEmpty();
    }

    int size() {
        int size = 0;
        for (int i = 0; i < tags.size(); i++) {
            size += ad.rawSize(tags.get(i), data.get(i));
        }
        return size;
    }

    /**
     * Writes the fields in the order they were read, while protobuf-nano's FieldArray groups
     * unknown fields by field number and writes them in ascending number.
     */
    void writeTo(ad output) throws ad.a_2 {
        for (int i = 0; i < tags.size(); i++) {
            output.raw(tags.get(i), data.get(i));
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof ag)) {
            return false;
        }
        ag other = (ag) o;
        if (!tags.equals(other.tags)) {
            return false;
        }
        for (int i = 0; i < data.size(); i++) {
            if (!Arrays.equals(data.get(i), other.data.get(i))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = tags.hashCode();
        for (byte[] bytes : data) {
            result = 31 * result + Arrays.hashCode(bytes);
        }
        return result;
    }
}
