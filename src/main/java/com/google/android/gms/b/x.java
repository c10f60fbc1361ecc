/*
 * Defines a set of nested message classes that each read themselves from an ac stream, write
 * themselves to an ad stream, report a size sum and define value equality and hashing. Parsing
 * runs a tag loop whose case labels follow the protobuf rule tag = field number * 8 + wire type,
 * and writing emits the same field numbers in ascending order. The types nest: d_2 holds repeated
 * e_2; e_2 holds repeated b_2, g and a_2 plus many scalars; b_2 holds repeated c_2; a_2 holds two
 * f values. Each class with a static a() keeps one lazily created zero-length array shared by
 * every reset instance. Constructors run the reset first, and a(ad) and c() must always cover the
 * same fields under the same numbers.
 */
package com.google.android.gms.b;

import java.io.UnsupportedEncodingException;

/**
 * The interface only groups the nested classes; it declares no methods of its own, so every
 * behaviour lives in the classes below.
 */
public interface x {
    /**
     * Holds two repeated long lists: a under field 1 and b under field 2, each accepted from input
     * in both the one-value-per-tag form and the packed form.
     */
    final class f extends ak {
        public long[] a;
        public long[] b;

        /**
         * Running the reset here means a new instance starts with both arrays set to an.b rather
         * than null.
         */
        public f() {
            a();
        }

        /**
         * Returns this so a caller can reset and reuse the same instance in one expression.
         */
        public f a() {
            this.a = an.b;
            this.b = an.b;
            this.B = -1;
            return this;
        }

        /**
         * Loops over tags until the switch breaks, then returns this; every handled case uses
         * continue to fetch the next tag. The loop ends only on tag 0 or when an.a returns false
         * for a tag no case matches.
         */
        public f a(ac input) throws aj {
            while (true) {
                int tag = input.a();
                switch (tag) {
                    // A zero tag breaks out of the switch, which falls through to the return below
                    // and ends parsing.
                    case 0:
                        break;
                    // Tag 8 is field 1 with wire type 0 (1 * 8 + 0), one value per tag; new values
                    // are appended after whatever a already holds, so repeated occurrences
                    // concatenate.
                    case 8: {
                        // The count from an.b sizes this batch; the loop below reads exactly that
                        // many values.
                        int arrayLength = an.b(input, 8);
                        int index;
                        if (this.a == null) {
                            index = 0;
                        } else {
                            index = this.a.length;
                        }
                        // The array grows by the batch size and old values are copied to the
                        // front: with 2 existing values and arrayLength 3 the new array has length
                        // 5 and slots 2 to 4 are filled.
                        long[] values = new long[arrayLength + index];
                        if (index != 0) {
                            System.arraycopy(this.a, 0, values, 0, index);
                        }
                        // Each slot except the last is followed by an input.a() call whose result
                        // is dropped, so every further value is read only after that call.
                        for (; index < values.length - 1; index++) {
                            values[index] = input.d();
                            input.a();
                        }
                        // The last slot is read without a trailing input.a(), leaving that call to
                        // the top of the outer loop, where its result becomes the next tag.
                        values[index] = input.d();
                        this.a = values;
                        continue;
                    }
                    // Tag 10 is field 1 with wire type 2 (1 * 8 + 2), the same field as tag 8, so
                    // both forms append into the one array a.
                    case 10: {
                        // packed encoding: count the values first, then rewind and read them
                        int limit = input.c(input.k());
                        int position = input.q();
                        int count = 0;
                        // The count is the number of input.d() calls made while input.o() stays
                        // above zero; it gives the exact number of new slots so only one array is
                        // allocated.
                        while (input.o() > 0) {
                            input.d();
                            count++;
                        }
                        // Going back to the saved position lets the second loop read the same
                        // values the counting loop already stepped over.
                        input.e(position);
                        int index;
                        if (this.a == null) {
                            index = 0;
                        } else {
                            index = this.a.length;
                        }
                        // Old values keep their places at the front: with 2 existing and count 3,
                        // values has length 5 and the loop fills indexes 2, 3 and 4.
                        long[] values = new long[count + index];
                        if (index != 0) {
                            System.arraycopy(this.a, 0, values, 0, index);
                        }
                        for (; index < values.length; index++) {
                            values[index] = input.d();
                        }
                        this.a = values;
                        // The limit saved when the packed run started is handed back to input.d
                        // here, after all counted values are read.
                        input.d(limit);
                        continue;
                    }
                    // Tag 16 is field 2 with wire type 0 (2 * 8 + 0); it follows the same append
                    // steps as tag 8 but fills b.
                    case 16: {
                        int arrayLength = an.b(input, 16);
                        int index;
                        if (this.b == null) {
                            index = 0;
                        } else {
                            index = this.b.length;
                        }
                        long[] values = new long[arrayLength + index];
                        if (index != 0) {
                            System.arraycopy(this.b, 0, values, 0, index);
                        }
                        for (; index < values.length - 1; index++) {
                            values[index] = input.d();
                            input.a();
                        }
                        values[index] = input.d();
                        this.b = values;
                        continue;
                    }
                    // Tag 18 is field 2 with wire type 2 (2 * 8 + 2), the packed twin of tag 16,
                    // also appending into b.
                    case 18: {
                        // packed encoding: count the values first, then rewind and read them
                        int limit = input.c(input.k());
                        int position = input.q();
                        int count = 0;
                        while (input.o() > 0) {
                            input.d();
                            count++;
                        }
                        input.e(position);
                        int index;
                        if (this.b == null) {
                            index = 0;
                        } else {
                            index = this.b.length;
                        }
                        long[] values = new long[count + index];
                        if (index != 0) {
                            System.arraycopy(this.b, 0, values, 0, index);
                        }
                        for (; index < values.length; index++) {
                            values[index] = input.d();
                        }
                        this.b = values;
                        input.d(limit);
                        continue;
                    }
                    // For a tag no case lists, an.a(input, tag) decides: true continues with the
                    // next tag, false breaks and ends the parse at the return below.
                    default:
                        if (!an.a(input, tag)) {
                            break;
                        }
                        continue;
                }
                return this;
            }
        }

        @Override
        public void a(ad output) throws ad.a_2 {
            int i = 0;
            if (this.a != null && this.a.length > 0) {
                for (int j = 0; j < this.a.length; j++) {
                    output.a(1, this.a[j]);
                }
            }
            if (this.b != null && this.b.length > 0) {
                for (; i < this.b.length; i++) {
                    output.a(2, this.b[i]);
                }
            }
            super.a(output);
        }

        @Override
        public ak b(ac input) throws aj {
            return a(input);
        }

        @Override
        protected int c() {
            int i = 0;
            int size = super.c();
            if (this.a != null && this.a.length > 0) {
                int dataSize = 0;
                for (int j = 0; j < this.a.length; j++) {
                    dataSize += ad.d(this.a[j]);
                }
                size = size + dataSize + this.a.length * 1;
            }
            if (this.b != null && this.b.length > 0) {
                int dataSize = 0;
                for (; i < this.b.length; i++) {
                    dataSize += ad.d(this.b[i]);
                }
                size = size + dataSize + this.b.length * 1;
            }
            return size;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof f)) {
                return false;
            }
            f other = (f) obj;
            if (!ai.a(this.a, other.a)) {
                return false;
            }
            if (ai.a(this.b, other.b)) {
                return true;
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Seeds with (class name hash + 527) * 31, adds ai.a(a), multiplies by 31 and adds
            // ai.a(b); it uses the same two fields as equals, which keeps equal objects at equal
            // hashes.
            return ((getClass().getName().hashCode() + 527) * 31 + ai.a(this.a)) * 31 + ai.a(this.b);
        }
    }

    /**
     * Holds an optional Integer a (field 1), two nested f messages b and c (fields 2 and 3) and an
     * optional Boolean d (field 4); a null field is treated as not set and is neither written nor
     * counted.
     */
    final class a_2 extends ak {
        /**
         * One zero-length array shared by all callers of a(); it is created once and never
         * replaced.
         */
        private static volatile a_2[] e;
        public Integer a;
        public f b;
        public f c;
        public Boolean d;

        public a_2() {
            k_();
        }

        /**
         * The check before the lock skips synchronizing once the array exists; the second check
         * inside the lock on ai.a keeps two racing threads from each creating one, and volatile
         * makes the stored array visible to other threads.
         */
        public static a_2[] a() {
            if (e == null) {
                synchronized (ai.a) {
                    if (e == null) {
                        e = new a_2[0];
                    }
                }
            }
            return e;
        }

        /**
         * Same tag loop as in f: each known tag sets one field and continues, and tag 0 or an an.a
         * result of false ends it.
         */
        public a_2 a(ac input) throws aj, UnsupportedEncodingException {
            while (true) {
                int tag = input.a();
                switch (tag) {
                    case 0:
                        break;
                    // Tag 8 is field 1 with wire type 0; a later occurrence overwrites the earlier
                    // value.
                    case 8:
                        this.a = input.f();
                        continue;
                    // Tag 18 is field 2 with wire type 2. b is created only when null, so a second
                    // occurrence passes the same f instance to input.a instead of a fresh one.
                    case 18:
                        if (this.b == null) {
                            this.b = new f();
                        }
                        input.a(this.b);
                        continue;
                    // Tag 26 is field 3 with wire type 2 and follows the same reuse rule as tag
                    // 18, but for c.
                    case 26:
                        if (this.c == null) {
                            this.c = new f();
                        }
                        input.a(this.c);
                        continue;
                    // Tag 32 is field 4 with wire type 0 and carries d.
                    case 32:
                        this.d = input.g();
                        continue;
                    default:
                        if (!an.a(input, tag)) {
                            break;
                        }
                        continue;
                }
                return this;
            }
        }

        @Override
        public void a(ad output) throws ad.a_2 {
            if (this.a != null) {
                output.a(1, this.a.intValue());
            }
            if (this.b != null) {
                output.a(2, this.b);
            }
            if (this.c != null) {
                output.a(3, this.c);
            }
            if (this.d != null) {
                output.a(4, this.d.booleanValue());
            }
            super.a(output);
        }

        @Override
        public ak b(ac input) throws aj, UnsupportedEncodingException {
            return a(input);
        }

        @Override
        protected int c() {
            int size = super.c();
            if (this.a != null) {
                size += ad.b(1, this.a.intValue());
            }
            if (this.b != null) {
                size += ad.c(2, this.b);
            }
            if (this.c != null) {
                size += ad.c(3, this.c);
            }
            if (this.d != null) {
                return size + ad.b(4, this.d.booleanValue());
            }
            return size;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof a_2)) {
                return false;
            }
            a_2 other = (a_2) obj;
            if (this.a == null) {
                if (other.a != null) {
                    return false;
                }
            } else if (!this.a.equals(other.a)) {
                return false;
            }
            if (this.b == null) {
                if (other.b != null) {
                    return false;
                }
            } else if (!this.b.equals(other.b)) {
                return false;
            }
            if (this.c == null) {
                if (other.c != null) {
                    return false;
                }
            } else if (!this.c.equals(other.c)) {
                return false;
            }
            if (this.d == null) {
                if (other.d != null) {
                    return false;
                }
            } else if (!this.d.equals(other.d)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Each step adds the field's hash, with 0 for null, and multiplies by 31, in the same
            // a, b, c, d order equals checks, so equal instances hash alike.
            int hashCode = (getClass().getName().hashCode() + 527) * 31;
            hashCode = ((this.a == null ? 0 : this.a.hashCode()) + hashCode) * 31;
            hashCode = ((this.b == null ? 0 : this.b.hashCode()) + hashCode) * 31;
            return ((this.c == null ? 0 : this.c.hashCode()) + hashCode) * 31 + (this.d != null ? this.d.hashCode() : 0);
        }

        /**
         * Clears every field to null and returns this; the constructor calls it, and callers can
         * use it to reuse an instance.
         */
        public a_2 k_() {
            this.a = null;
            this.b = null;
            this.c = null;
            this.d = null;
            this.B = -1;
            return this;
        }
    }

    /**
     * Holds optional Strings a and b (fields 1 and 2), an optional Long c (field 3) and an
     * optional Float d (field 4); null means not set.
     */
    final class c_2 extends ak {
        private static volatile c_2[] e;
        public String a;
        public String b;
        public Long c;
        public Float d;

        public c_2() {
            m_();
        }

        /**
         * Lazily creates the shared zero-length c_2 array with the same double-checked locking as
         * a_2.a(); b_2's reset uses it.
         */
        public static c_2[] a() {
            if (e == null) {
                synchronized (ai.a) {
                    if (e == null) {
                        e = new c_2[0];
                    }
                }
            }
            return e;
        }

        /**
         * Tag loop as in the classes above; the switch returns this once it breaks on tag 0 or on
         * an unknown tag that an.a rejects.
         */
        public c_2 a(ac input) throws aj, UnsupportedEncodingException {
            while (true) {
                int tag = input.a();
                switch (tag) {
                    case 0:
                        break;
                    // Tag 10 is field 1 with wire type 2 (1 * 8 + 2).
                    case 10:
                        this.a = input.h();
                        continue;
                    case 18:
                        this.b = input.h();
                        continue;
                    // Tag 24 is field 3 with wire type 0 (3 * 8 + 0).
                    case 24:
                        this.c = input.e();
                        continue;
                    // Tag 37 is field 4 with wire type 5 (4 * 8 + 5), the protobuf 32-bit fixed
                    // type, which is the type that carries a float.
                    case 37:
                        this.d = input.c();
                        continue;
                    default:
                        if (!an.a(input, tag)) {
                            break;
                        }
                        continue;
                }
                return this;
            }
        }

        @Override
        public void a(ad output) throws ad.a_2 {
            if (this.a != null) {
                output.a(1, this.a);
            }
            if (this.b != null) {
                output.a(2, this.b);
            }
            if (this.c != null) {
                output.b(3, this.c.longValue());
            }
            if (this.d != null) {
                output.a(4, this.d.floatValue());
            }
            super.a(output);
        }

        @Override
        public ak b(ac input) throws aj, UnsupportedEncodingException {
            return a(input);
        }

        @Override
        protected int c() {
            int size = super.c();
            if (this.a != null) {
                size += ad.b(1, this.a);
            }
            if (this.b != null) {
                size += ad.b(2, this.b);
            }
            if (this.c != null) {
                size += ad.d(3, this.c.longValue());
            }
            if (this.d != null) {
                return size + ad.b(4, this.d.floatValue());
            }
            return size;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof c_2)) {
                return false;
            }
            c_2 other = (c_2) obj;
            if (this.a == null) {
                if (other.a != null) {
                    return false;
                }
            } else if (!this.a.equals(other.a)) {
                return false;
            }
            if (this.b == null) {
                if (other.b != null) {
                    return false;
                }
            } else if (!this.b.equals(other.b)) {
                return false;
            }
            if (this.c == null) {
                if (other.c != null) {
                    return false;
                }
            } else if (!this.c.equals(other.c)) {
                return false;
            }
            if (this.d == null) {
                if (other.d != null) {
                    return false;
                }
            } else if (!this.d.equals(other.d)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Same 527 seed and multiply-by-31 steps as the other classes, over a, b, c, d, with 0
            // for each null field.
            int hashCode = (getClass().getName().hashCode() + 527) * 31;
            hashCode = ((this.a == null ? 0 : this.a.hashCode()) + hashCode) * 31;
            hashCode = ((this.b == null ? 0 : this.b.hashCode()) + hashCode) * 31;
            return ((this.c == null ? 0 : this.c.hashCode()) + hashCode) * 31 + (this.d != null ? this.d.hashCode() : 0);
        }

        /**
         * Sets all four fields to null and returns this; called from the constructor.
         */
        public c_2 m_() {
            this.a = null;
            this.b = null;
            this.c = null;
            this.d = null;
            this.B = -1;
            return this;
        }
    }

    /**
     * Holds a repeated c_2 list a (field 1), an optional String b (field 2), optional Longs c and
     * d (fields 3 and 4) and an optional Integer e (field 5).
     */
    final class b_2 extends ak {
        /**
         * Shared zero-length b_2 array, created on the first call to a(); e_2's reset uses it.
         */
        private static volatile b_2[] f;
        public c_2[] a;
        public String b;
        public Long c;
        public Long d;
        public Integer e;

        public b_2() {
            l_();
        }

        public static b_2[] a() {
            if (f == null) {
                synchronized (ai.a) {
                    if (f == null) {
                        f = new b_2[0];
                    }
                }
            }
            return f;
        }

        public b_2 a(ac input) throws aj, UnsupportedEncodingException {
            while (true) {
                int tag = input.a();
                switch (tag) {
                    case 0:
                        break;
                    // Tag 10 is field 1 with wire type 2; each occurrence appends new c_2 entries
                    // after the existing ones, so entries already in a are kept.
                    case 10: {
                        int arrayLength = an.b(input, 10);
                        int index;
                        if (this.a == null) {
                            index = 0;
                        } else {
                            index = this.a.length;
                        }
                        // Old entries are copied to the front: with 1 existing entry and
                        // arrayLength 2 the array becomes length 3 and slots 1 and 2 receive new
                        // c_2 objects.
                        c_2[] items = new c_2[arrayLength + index];
                        if (index != 0) {
                            System.arraycopy(this.a, 0, items, 0, index);
                        }
                        // Each slot gets its own new c_2, which is passed to input.a before the
                        // following input.a() call; no slot ever shares an instance.
                        for (; index < items.length - 1; index++) {
                            items[index] = new c_2();
                            input.a(items[index]);
                            input.a();
                        }
                        // The final element is read without the extra input.a(), so the outer
                        // loop's next call yields the tag after this batch.
                        items[index] = new c_2();
                        input.a(items[index]);
                        this.a = items;
                        continue;
                    }
                    case 18:
                        // Tags 18, 24, 32 and 40 are fields 2 to 5, the first with wire type 2 and
                        // the rest with wire type 0.
                        this.b = input.h();
                        continue;
                    case 24:
                        this.c = input.e();
                        continue;
                    case 32:
                        this.d = input.e();
                        continue;
                    case 40:
                        this.e = input.f();
                        continue;
                    default:
                        if (!an.a(input, tag)) {
                            break;
                        }
                        continue;
                }
                return this;
            }
        }

        @Override
        public void a(ad output) throws ad.a_2 {
            if (this.a != null && this.a.length > 0) {
                for (int i = 0; i < this.a.length; i++) {
                    c_2 item = this.a[i];
                    if (item != null) {
                        output.a(1, item);
                    }
                }
            }
            if (this.b != null) {
                output.a(2, this.b);
            }
            if (this.c != null) {
                output.b(3, this.c.longValue());
            }
            if (this.d != null) {
                output.b(4, this.d.longValue());
            }
            if (this.e != null) {
                output.a(5, this.e.intValue());
            }
            super.a(output);
        }

        @Override
        public ak b(ac input) throws aj, UnsupportedEncodingException {
            return a(input);
        }

        @Override
        protected int c() {
            int size = super.c();
            if (this.a != null && this.a.length > 0) {
                for (int i = 0; i < this.a.length; i++) {
                    c_2 item = this.a[i];
                    if (item != null) {
                        size += ad.c(1, item);
                    }
                }
            }
            if (this.b != null) {
                size += ad.b(2, this.b);
            }
            if (this.c != null) {
                size += ad.d(3, this.c.longValue());
            }
            if (this.d != null) {
                size += ad.d(4, this.d.longValue());
            }
            if (this.e != null) {
                return size + ad.b(5, this.e.intValue());
            }
            return size;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof b_2)) {
                return false;
            }
            b_2 other = (b_2) obj;
            if (!ai.a(this.a, other.a)) {
                return false;
            }
            if (this.b == null) {
                if (other.b != null) {
                    return false;
                }
            } else if (!this.b.equals(other.b)) {
                return false;
            }
            if (this.c == null) {
                if (other.c != null) {
                    return false;
                }
            } else if (!this.c.equals(other.c)) {
                return false;
            }
            if (this.d == null) {
                if (other.d != null) {
                    return false;
                }
            } else if (!this.d.equals(other.d)) {
                return false;
            }
            if (this.e == null) {
                if (other.e != null) {
                    return false;
                }
            } else if (!this.e.equals(other.e)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // The seed already folds in ai.a(a); b, c, d and e follow in the order equals uses.
            int hashCode = ((getClass().getName().hashCode() + 527) * 31 + ai.a(this.a)) * 31;
            hashCode = ((this.b == null ? 0 : this.b.hashCode()) + hashCode) * 31;
            hashCode = ((this.c == null ? 0 : this.c.hashCode()) + hashCode) * 31;
            return ((this.d == null ? 0 : this.d.hashCode()) + hashCode) * 31 + (this.e != null ? this.e.hashCode() : 0);
        }

        /**
         * a is set to the shared empty c_2 array rather than null, so a fresh instance has a
         * zero-length list and the parser appends starting at index 0.
         */
        public b_2 l_() {
            this.a = c_2.a();
            this.b = null;
            this.c = null;
            this.d = null;
            this.e = null;
            this.B = -1;
            return this;
        }
    }

    /**
     * Holds an optional Long a (field 1), optional Strings b and c (fields 2 and 3), an optional
     * Long d (field 4) and an optional Float e (field 5).
     */
    final class g extends ak {
        private static volatile g[] f;
        public Long a;
        public String b;
        public String c;
        public Long d;
        public Float e;

        public g() {
            o_();
        }

        /**
         * Shared zero-length g array, made once under the lock on ai.a; e_2's reset uses it for
         * its c field.
         */
        public static g[] a() {
            if (f == null) {
                synchronized (ai.a) {
                    if (f == null) {
                        f = new g[0];
                    }
                }
            }
            return f;
        }

        /**
         * Tag loop ending on tag 0 or on an unknown tag that an.a rejects; every known tag
         * overwrites its field.
         */
        public g a(ac input) throws aj, UnsupportedEncodingException {
            while (true) {
                int tag = input.a();
                switch (tag) {
                    case 0:
                        break;
                    // Tag 8 is field 1 with wire type 0; tags 18 and 26 below are fields 2 and 3
                    // with wire type 2, and tag 32 is field 4 with wire type 0.
                    case 8:
                        this.a = input.e();
                        continue;
                    case 18:
                        this.b = input.h();
                        continue;
                    case 26:
                        this.c = input.h();
                        continue;
                    case 32:
                        this.d = input.e();
                        continue;
                    // Tag 45 is field 5 with wire type 5 (5 * 8 + 5), the 32-bit fixed type used
                    // for the Float e.
                    case 45:
                        this.e = input.c();
                        continue;
                    default:
                        if (!an.a(input, tag)) {
                            break;
                        }
                        continue;
                }
                return this;
            }
        }

        @Override
        public void a(ad output) throws ad.a_2 {
            if (this.a != null) {
                output.b(1, this.a.longValue());
            }
            if (this.b != null) {
                output.a(2, this.b);
            }
            if (this.c != null) {
                output.a(3, this.c);
            }
            if (this.d != null) {
                output.b(4, this.d.longValue());
            }
            if (this.e != null) {
                output.a(5, this.e.floatValue());
            }
            super.a(output);
        }

        @Override
        public ak b(ac input) throws aj, UnsupportedEncodingException {
            return a(input);
        }

        @Override
        protected int c() {
            int size = super.c();
            if (this.a != null) {
                size += ad.d(1, this.a.longValue());
            }
            if (this.b != null) {
                size += ad.b(2, this.b);
            }
            if (this.c != null) {
                size += ad.b(3, this.c);
            }
            if (this.d != null) {
                size += ad.d(4, this.d.longValue());
            }
            if (this.e != null) {
                return size + ad.b(5, this.e.floatValue());
            }
            return size;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof g)) {
                return false;
            }
            g other = (g) obj;
            if (this.a == null) {
                if (other.a != null) {
                    return false;
                }
            } else if (!this.a.equals(other.a)) {
                return false;
            }
            if (this.b == null) {
                if (other.b != null) {
                    return false;
                }
            } else if (!this.b.equals(other.b)) {
                return false;
            }
            if (this.c == null) {
                if (other.c != null) {
                    return false;
                }
            } else if (!this.c.equals(other.c)) {
                return false;
            }
            if (this.d == null) {
                if (other.d != null) {
                    return false;
                }
            } else if (!this.d.equals(other.d)) {
                return false;
            }
            if (this.e == null) {
                if (other.e != null) {
                    return false;
                }
            } else if (!this.e.equals(other.e)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Adds each field's hash, or 0 for null, then multiplies by 31, in the same field
            // order as equals.
            int hashCode = (getClass().getName().hashCode() + 527) * 31;
            hashCode = ((this.a == null ? 0 : this.a.hashCode()) + hashCode) * 31;
            hashCode = ((this.b == null ? 0 : this.b.hashCode()) + hashCode) * 31;
            hashCode = ((this.c == null ? 0 : this.c.hashCode()) + hashCode) * 31;
            return ((this.d == null ? 0 : this.d.hashCode()) + hashCode) * 31 + (this.e != null ? this.e.hashCode() : 0);
        }

        /**
         * Nulls all fields and returns this; the constructor depends on it for its initial state.
         */
        public g o_() {
            this.a = null;
            this.b = null;
            this.c = null;
            this.d = null;
            this.e = null;
            this.B = -1;
            return this;
        }
    }

    /**
     * The widest message: a repeated b_2 list b (field 2), a repeated g list c (field 3), a
     * repeated a_2 list A (field 29) and scalars under fields 1, 4 to 14, 16 to 26 and 28. g_3
     * carries field 26 and h carries field 7.
     */
    final class e_2 extends ak {
        /**
         * Shared zero-length e_2 array, created on first use; d_2's reset uses it.
         */
        private static volatile e_2[] C;
        public a_2[] A;
        public Integer a;
        public b_2[] b;
        public g[] c;
        public Long d;
        public Long e;
        public Long f;
        public Long g_3;
        public Long h;
        public String i;
        public String j;
        public String k;
        public String l;
        public Integer m;
        public String n;
        public String o;
        public String p;
        public Long q;
        public Long r;
        public String s;
        public Boolean t;
        public String u;
        public Long v;
        public Integer w;
        public String x_2;
        public String y;
        public Boolean z;

        public e_2() {
            n_();
        }

        public static e_2[] a() {
            if (C == null) {
                synchronized (ai.a) {
                    if (C == null) {
                        C = new e_2[0];
                    }
                }
            }
            return C;
        }

        /**
         * Tag loop like the others; the repeated cases append to existing arrays, and scalar cases
         * overwrite.
         */
        public e_2 a(ac input) throws aj, UnsupportedEncodingException {
            while (true) {
                int tag = input.a();
                switch (tag) {
                    case 0:
                        break;
                    case 8:
                        this.a = input.f();
                        continue;
                    // Tag 18 is field 2 with wire type 2: append new b_2 entries, each filled by
                    // its own input.a call.
                    case 18: {
                        int arrayLength = an.b(input, 18);
                        int index;
                        if (this.b == null) {
                            index = 0;
                        } else {
                            index = this.b.length;
                        }
                        // Existing b_2 entries keep their slots: 2 existing plus arrayLength 1
                        // gives length 3, with only slot 2 newly filled after the loop.
                        b_2[] items = new b_2[arrayLength + index];
                        if (index != 0) {
                            System.arraycopy(this.b, 0, items, 0, index);
                        }
                        for (; index < items.length - 1; index++) {
                            items[index] = new b_2();
                            input.a(items[index]);
                            input.a();
                        }
                        items[index] = new b_2();
                        input.a(items[index]);
                        this.b = items;
                        continue;
                    }
                    // Tag 26 is field 3 with wire type 2: the same append steps for g entries.
                    case 26: {
                        int arrayLength = an.b(input, 26);
                        int index;
                        if (this.c == null) {
                            index = 0;
                        } else {
                            index = this.c.length;
                        }
                        g[] items = new g[arrayLength + index];
                        if (index != 0) {
                            System.arraycopy(this.c, 0, items, 0, index);
                        }
                        for (; index < items.length - 1; index++) {
                            items[index] = new g();
                            input.a(items[index]);
                            input.a();
                        }
                        items[index] = new g();
                        input.a(items[index]);
                        this.c = items;
                        continue;
                    }
                    case 32:
                        this.d = input.e();
                        continue;
                    case 40:
                        this.e = input.e();
                        continue;
                    case 48:
                        this.f = input.e();
                        continue;
                    // Tag 56 is field 7 (7 * 8 + 0) and fills h, not g_3; g_3 is read under tag
                    // 208.
                    case 56:
                        this.h = input.e();
                        continue;
                    case 66:
                        this.i = input.h();
                        continue;
                    case 74:
                        this.j = input.h();
                        continue;
                    case 82:
                        this.k = input.h();
                        continue;
                    case 90:
                        this.l = input.h();
                        continue;
                    case 96:
                        this.m = input.f();
                        continue;
                    case 106:
                        this.n = input.h();
                        continue;
                    case 114:
                        this.o = input.h();
                        continue;
                    // Tag 130 is field 16 with wire type 2 (16 * 8 + 2); from here on tags exceed
                    // 127, so they take two bytes as varints even though the switch sees one int.
                    case 130:
                        this.p = input.h();
                        continue;
                    case 136:
                        this.q = input.e();
                        continue;
                    case 144:
                        this.r = input.e();
                        continue;
                    case 154:
                        this.s = input.h();
                        continue;
                    // Tag 160 is field 20 with wire type 0 and carries the Boolean t.
                    case 160:
                        this.t = input.g();
                        continue;
                    case 170:
                        this.u = input.h();
                        continue;
                    case 176:
                        this.v = input.e();
                        continue;
                    case 184:
                        this.w = input.f();
                        continue;
                    case 194:
                        this.x_2 = input.h();
                        continue;
                    case 202:
                        this.y = input.h();
                        continue;
                    // Tag 208 is field 26 with wire type 0 (26 * 8 + 0) and fills g_3.
                    case 208:
                        this.g_3 = input.e();
                        continue;
                    // Tag 224 is field 28 with wire type 0 and carries the Boolean z.
                    case 224:
                        this.z = input.g();
                        continue;
                    // Tag 234 is field 29 with wire type 2 (29 * 8 + 2): append new a_2 entries to
                    // A.
                    case 234: {
                        int arrayLength = an.b(input, 234);
                        int index;
                        if (this.A == null) {
                            index = 0;
                        } else {
                            index = this.A.length;
                        }
                        // A grows by the batch size with old entries kept at the front; each new
                        // slot gets a fresh a_2 before input.a fills it.
                        a_2[] items = new a_2[arrayLength + index];
                        if (index != 0) {
                            System.arraycopy(this.A, 0, items, 0, index);
                        }
                        for (; index < items.length - 1; index++) {
                            items[index] = new a_2();
                            input.a(items[index]);
                            input.a();
                        }
                        items[index] = new a_2();
                        input.a(items[index]);
                        this.A = items;
                        continue;
                    }
                    default:
                        if (!an.a(input, tag)) {
                            break;
                        }
                        continue;
                }
                return this;
            }
        }

        @Override
        public void a(ad output) throws ad.a_2 {
            // This counter is used only by the loop over A further down.
            int index = 0;
            if (this.a != null) {
                output.a(1, this.a.intValue());
            }
            // Null slots in b and c are skipped, and c() skips the same slots.
            if (this.b != null && this.b.length > 0) {
                for (int item = 0; item < this.b.length; item++) {
                    b_2 entry = this.b[item];
                    if (entry != null) {
                        output.a(2, entry);
                    }
                }
            }
            if (this.c != null && this.c.length > 0) {
                for (int item = 0; item < this.c.length; item++) {
                    g metric = this.c[item];
                    if (metric != null) {
                        output.a(3, metric);
                    }
                }
            }
            if (this.d != null) {
                output.b(4, this.d.longValue());
            }
            if (this.e != null) {
                output.b(5, this.e.longValue());
            }
            if (this.f != null) {
                output.b(6, this.f.longValue());
            }
            if (this.h != null) {
                output.b(7, this.h.longValue());
            }
            if (this.i != null) {
                output.a(8, this.i);
            }
            if (this.j != null) {
                output.a(9, this.j);
            }
            if (this.k != null) {
                output.a(10, this.k);
            }
            if (this.l != null) {
                output.a(11, this.l);
            }
            if (this.m != null) {
                output.a(12, this.m.intValue());
            }
            if (this.n != null) {
                output.a(13, this.n);
            }
            if (this.o != null) {
                output.a(14, this.o);
            }
            if (this.p != null) {
                output.a(16, this.p);
            }
            if (this.q != null) {
                output.b(17, this.q.longValue());
            }
            if (this.r != null) {
                output.b(18, this.r.longValue());
            }
            if (this.s != null) {
                output.a(19, this.s);
            }
            if (this.t != null) {
                output.a(20, this.t.booleanValue());
            }
            if (this.u != null) {
                output.a(21, this.u);
            }
            if (this.v != null) {
                output.b(22, this.v.longValue());
            }
            if (this.w != null) {
                output.a(23, this.w.intValue());
            }
            if (this.x_2 != null) {
                output.a(24, this.x_2);
            }
            if (this.y != null) {
                output.a(25, this.y);
            }
            if (this.g_3 != null) {
                output.b(26, this.g_3.longValue());
            }
            if (this.z != null) {
                output.a(28, this.z.booleanValue());
            }
            // Each non-null a_2 in A is written under field 29; a null or empty A writes nothing.
            if (this.A != null && this.A.length > 0) {
                for (; index < this.A.length; index++) {
                    a_2 sample = this.A[index];
                    if (sample != null) {
                        output.a(29, sample);
                    }
                }
            }
            super.a(output);
        }

        @Override
        public ak b(ac input) throws aj, UnsupportedEncodingException {
            return a(input);
        }

        @Override
        protected int c() {
            int index = 0;
            int size = super.c();
            if (this.a != null) {
                size += ad.b(1, this.a.intValue());
            }
            if (this.b != null && this.b.length > 0) {
                for (int item = 0; item < this.b.length; item++) {
                    b_2 entry = this.b[item];
                    if (entry != null) {
                        size += ad.c(2, entry);
                    }
                }
            }
            if (this.c != null && this.c.length > 0) {
                for (int item = 0; item < this.c.length; item++) {
                    g metric = this.c[item];
                    if (metric != null) {
                        size += ad.c(3, metric);
                    }
                }
            }
            if (this.d != null) {
                size += ad.d(4, this.d.longValue());
            }
            if (this.e != null) {
                size += ad.d(5, this.e.longValue());
            }
            if (this.f != null) {
                size += ad.d(6, this.f.longValue());
            }
            if (this.h != null) {
                size += ad.d(7, this.h.longValue());
            }
            if (this.i != null) {
                size += ad.b(8, this.i);
            }
            if (this.j != null) {
                size += ad.b(9, this.j);
            }
            if (this.k != null) {
                size += ad.b(10, this.k);
            }
            if (this.l != null) {
                size += ad.b(11, this.l);
            }
            if (this.m != null) {
                size += ad.b(12, this.m.intValue());
            }
            if (this.n != null) {
                size += ad.b(13, this.n);
            }
            if (this.o != null) {
                size += ad.b(14, this.o);
            }
            if (this.p != null) {
                size += ad.b(16, this.p);
            }
            if (this.q != null) {
                size += ad.d(17, this.q.longValue());
            }
            if (this.r != null) {
                size += ad.d(18, this.r.longValue());
            }
            if (this.s != null) {
                size += ad.b(19, this.s);
            }
            if (this.t != null) {
                size += ad.b(20, this.t.booleanValue());
            }
            if (this.u != null) {
                size += ad.b(21, this.u);
            }
            if (this.v != null) {
                size += ad.d(22, this.v.longValue());
            }
            if (this.w != null) {
                size += ad.b(23, this.w.intValue());
            }
            if (this.x_2 != null) {
                size += ad.b(24, this.x_2);
            }
            if (this.y != null) {
                size += ad.b(25, this.y);
            }
            if (this.g_3 != null) {
                size += ad.d(26, this.g_3.longValue());
            }
            if (this.z != null) {
                size += ad.b(28, this.z.booleanValue());
            }
            if (this.A != null && this.A.length > 0) {
                for (; index < this.A.length; index++) {
                    a_2 sample = this.A[index];
                    if (sample != null) {
                        size += ad.c(29, sample);
                    }
                }
            }
            return size;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof e_2)) {
                return false;
            }
            e_2 other = (e_2) obj;
            if (this.a == null) {
                if (other.a != null) {
                    return false;
                }
            } else if (!this.a.equals(other.a)) {
                return false;
            }
            if (!ai.a(this.b, other.b)) {
                return false;
            }
            if (!ai.a(this.c, other.c)) {
                return false;
            }
            if (this.d == null) {
                if (other.d != null) {
                    return false;
                }
            } else if (!this.d.equals(other.d)) {
                return false;
            }
            if (this.e == null) {
                if (other.e != null) {
                    return false;
                }
            } else if (!this.e.equals(other.e)) {
                return false;
            }
            if (this.f == null) {
                if (other.f != null) {
                    return false;
                }
            } else if (!this.f.equals(other.f)) {
                return false;
            }
            if (this.g_3 == null) {
                if (other.g_3 != null) {
                    return false;
                }
            } else if (!this.g_3.equals(other.g_3)) {
                return false;
            }
            if (this.h == null) {
                if (other.h != null) {
                    return false;
                }
            } else if (!this.h.equals(other.h)) {
                return false;
            }
            if (this.i == null) {
                if (other.i != null) {
                    return false;
                }
            } else if (!this.i.equals(other.i)) {
                return false;
            }
            if (this.j == null) {
                if (other.j != null) {
                    return false;
                }
            } else if (!this.j.equals(other.j)) {
                return false;
            }
            if (this.k == null) {
                if (other.k != null) {
                    return false;
                }
            } else if (!this.k.equals(other.k)) {
                return false;
            }
            if (this.l == null) {
                if (other.l != null) {
                    return false;
                }
            } else if (!this.l.equals(other.l)) {
                return false;
            }
            if (this.m == null) {
                if (other.m != null) {
                    return false;
                }
            } else if (!this.m.equals(other.m)) {
                return false;
            }
            if (this.n == null) {
                if (other.n != null) {
                    return false;
                }
            } else if (!this.n.equals(other.n)) {
                return false;
            }
            if (this.o == null) {
                if (other.o != null) {
                    return false;
                }
            } else if (!this.o.equals(other.o)) {
                return false;
            }
            if (this.p == null) {
                if (other.p != null) {
                    return false;
                }
            } else if (!this.p.equals(other.p)) {
                return false;
            }
            if (this.q == null) {
                if (other.q != null) {
                    return false;
                }
            } else if (!this.q.equals(other.q)) {
                return false;
            }
            if (this.r == null) {
                if (other.r != null) {
                    return false;
                }
            } else if (!this.r.equals(other.r)) {
                return false;
            }
            if (this.s == null) {
                if (other.s != null) {
                    return false;
                }
            } else if (!this.s.equals(other.s)) {
                return false;
            }
            if (this.t == null) {
                if (other.t != null) {
                    return false;
                }
            } else if (!this.t.equals(other.t)) {
                return false;
            }
            if (this.u == null) {
                if (other.u != null) {
                    return false;
                }
            } else if (!this.u.equals(other.u)) {
                return false;
            }
            if (this.v == null) {
                if (other.v != null) {
                    return false;
                }
            } else if (!this.v.equals(other.v)) {
                return false;
            }
            if (this.w == null) {
                if (other.w != null) {
                    return false;
                }
            } else if (!this.w.equals(other.w)) {
                return false;
            }
            if (this.x_2 == null) {
                if (other.x_2 != null) {
                    return false;
                }
            } else if (!this.x_2.equals(other.x_2)) {
                return false;
            }
            if (this.y == null) {
                if (other.y != null) {
                    return false;
                }
            } else if (!this.y.equals(other.y)) {
                return false;
            }
            if (this.z == null) {
                if (other.z != null) {
                    return false;
                }
            } else if (!this.z.equals(other.z)) {
                return false;
            }
            // The final check on A decides the result once every other field has matched.
            if (ai.a(this.A, other.A)) {
                return true;
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Seeds with (class name hash + 527) * 31, then folds in a, ai.a(b) and ai.a(c) in one
            // step, multiplying by 31 after each.
            int hashCode = (getClass().getName().hashCode() + 527) * 31;
            hashCode = ((((this.a == null ? 0 : this.a.hashCode()) + hashCode) * 31 + ai.a(this.b)) * 31 + ai.a(this.c)) * 31;
            // Each following line adds one field's hash, or 0 for null, then multiplies by 31, in
            // the order equals compares them.
            hashCode = ((this.d == null ? 0 : this.d.hashCode()) + hashCode) * 31;
            hashCode = ((this.e == null ? 0 : this.e.hashCode()) + hashCode) * 31;
            hashCode = ((this.f == null ? 0 : this.f.hashCode()) + hashCode) * 31;
            hashCode = ((this.g_3 == null ? 0 : this.g_3.hashCode()) + hashCode) * 31;
            hashCode = ((this.h == null ? 0 : this.h.hashCode()) + hashCode) * 31;
            hashCode = ((this.i == null ? 0 : this.i.hashCode()) + hashCode) * 31;
            hashCode = ((this.j == null ? 0 : this.j.hashCode()) + hashCode) * 31;
            hashCode = ((this.k == null ? 0 : this.k.hashCode()) + hashCode) * 31;
            hashCode = ((this.l == null ? 0 : this.l.hashCode()) + hashCode) * 31;
            hashCode = ((this.m == null ? 0 : this.m.hashCode()) + hashCode) * 31;
            hashCode = ((this.n == null ? 0 : this.n.hashCode()) + hashCode) * 31;
            hashCode = ((this.o == null ? 0 : this.o.hashCode()) + hashCode) * 31;
            hashCode = ((this.p == null ? 0 : this.p.hashCode()) + hashCode) * 31;
            hashCode = ((this.q == null ? 0 : this.q.hashCode()) + hashCode) * 31;
            hashCode = ((this.r == null ? 0 : this.r.hashCode()) + hashCode) * 31;
            hashCode = ((this.s == null ? 0 : this.s.hashCode()) + hashCode) * 31;
            hashCode = ((this.t == null ? 0 : this.t.hashCode()) + hashCode) * 31;
            hashCode = ((this.u == null ? 0 : this.u.hashCode()) + hashCode) * 31;
            hashCode = ((this.v == null ? 0 : this.v.hashCode()) + hashCode) * 31;
            hashCode = ((this.w == null ? 0 : this.w.hashCode()) + hashCode) * 31;
            hashCode = ((this.x_2 == null ? 0 : this.x_2.hashCode()) + hashCode) * 31;
            // y and z are folded in, and ai.a(A) is added last without a further multiply,
            // matching A being the last field equals checks.
            return (((this.y == null ? 0 : this.y.hashCode()) + hashCode) * 31 + (this.z != null ? this.z.hashCode() : 0)) * 31 + ai.a(this.A);
        }

        /**
         * Repeated fields get the shared empty arrays from b_2.a(), g.a() and a_2.a(); every
         * scalar becomes null. Returns this.
         */
        public e_2 n_() {
            this.a = null;
            this.b = b_2.a();
            this.c = g.a();
            this.d = null;
            this.e = null;
            this.f = null;
            this.g_3 = null;
            this.h = null;
            this.i = null;
            this.j = null;
            this.k = null;
            this.l = null;
            this.m = null;
            this.n = null;
            this.o = null;
            this.p = null;
            this.q = null;
            this.r = null;
            this.s = null;
            this.t = null;
            this.u = null;
            this.v = null;
            this.w = null;
            this.x_2 = null;
            this.y = null;
            this.z = null;
            this.A = a_2.a();
            this.B = -1;
            return this;
        }
    }

    /**
     * Top-level container holding only a repeated list of e_2 entries under field 1.
     */
    final class d_2 extends ak {
        public e_2[] a;

        public d_2() {
            a();
        }

        /**
         * Replaces a with the shared empty e_2 array and returns this; the constructor calls it.
         */
        public d_2 a() {
            this.a = e_2.a();
            this.B = -1;
            return this;
        }

        /**
         * Only tag 10 (field 1, wire type 2) is handled; any other non-zero tag goes to an.a,
         * which decides whether parsing continues.
         */
        public d_2 a(ac input) throws aj, UnsupportedEncodingException {
            while (true) {
                int tag = input.a();
                switch (tag) {
                    case 0:
                        break;
                    case 10: {
                        int arrayLength = an.b(input, 10);
                        int index;
                        if (this.a == null) {
                            index = 0;
                        } else {
                            index = this.a.length;
                        }
                        // New e_2 entries are appended after the existing ones: 3 existing and
                        // arrayLength 2 give length 5, with slots 3 and 4 newly created.
                        e_2[] items = new e_2[arrayLength + index];
                        if (index != 0) {
                            System.arraycopy(this.a, 0, items, 0, index);
                        }
                        for (; index < items.length - 1; index++) {
                            items[index] = new e_2();
                            input.a(items[index]);
                            input.a();
                        }
                        items[index] = new e_2();
                        input.a(items[index]);
                        this.a = items;
                        continue;
                    }
                    default:
                        if (!an.a(input, tag)) {
                            break;
                        }
                        continue;
                }
                return this;
            }
        }

        @Override
        public void a(ad output) throws ad.a_2 {
            if (this.a != null && this.a.length > 0) {
                for (int i = 0; i < this.a.length; i++) {
                    e_2 item = this.a[i];
                    if (item != null) {
                        output.a(1, item);
                    }
                }
            }
            super.a(output);
        }

        @Override
        public ak b(ac input) throws aj, UnsupportedEncodingException {
            return a(input);
        }

        @Override
        protected int c() {
            int size = super.c();
            if (this.a != null && this.a.length > 0) {
                for (int i = 0; i < this.a.length; i++) {
                    e_2 item = this.a[i];
                    if (item != null) {
                        size += ad.c(1, item);
                    }
                }
            }
            return size;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (obj instanceof d_2) {
                return ai.a(this.a, ((d_2) obj).a);
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Hash of the class name seed combined with ai.a(a), the one field equals compares.
            return (getClass().getName().hashCode() + 527) * 31 + ai.a(this.a);
        }
    }
}
