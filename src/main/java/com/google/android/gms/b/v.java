/*
 * A family of nested message types, each extending ak: a_2 holds arrays of e_2 and b_2, e_2 and
 * b_2 hold c_2, and c_2 and b_2 hold f or d_2. Every type clears its fields in a reset method
 * called from its constructor. It writes each non-null field in ascending field number to ad, and
 * reports a matching size from c(). It parses from ac by switching on tags until tag 0, or until
 * an.a returns false for a tag it does not list. Equality and hashing go field by field, with null
 * matching only null.
 */
package com.google.android.gms.b;

import java.io.UnsupportedEncodingException;

/**
 * The interface serves only as a namespace. Classes nested in an interface are implicitly public
 * and static, so writing static on some of them and not others changes nothing.
 */
public interface v {
    /**
     * Holds an optional integer (field 1), an optional string (field 2) and an optional nested c_2
     * (field 3). A null field counts as absent and is neither written nor counted.
     */
    static final class e_2 extends ak {
        public Integer a;
        public String b;
        public c_2 c;

        /**
         * Shared zero-length array, created lazily. It is volatile so that a thread which skips
         * the lock in a() still sees the fully constructed array.
         */
        private static volatile e_2[] d;
        /**
         * Uses double-checked locking on ai.a. The outer null test avoids locking after the first
         * call, and the inner test stops two threads that both saw null from creating two arrays.
         * The array has no elements to change, so one instance is shared by every caller,
         * including a_2.e_() as the default for b.
         */
        public static e_2[] a() {
            if (d == null) {
                synchronized (ai.a) {
                    if (d == null) {
                        d = new e_2[0];
                    }
                }
            }
            return d;
        }

        public e_2() {
            h_();
        }

        /**
         * Clears every field to absent and returns this. The constructor relies on it for the
         * initial state, and calling it on a reused instance discards previously parsed values.
         */
        public e_2 h_() {
            a = null;
            b = null;
            c = null;
            B = -1;
            return this;
        }

        @Override
        public void a(ad output) throws ad.a_2 {
            // Fields are written in ascending field number. c() below must count exactly the same
            // fields with the same numbers, or the size it reports will not match what this method
            // writes.
            if (a != null) {
                output.a(1, a.intValue());
            }
            if (b != null) {
                output.a(2, b);
            }
            if (c != null) {
                output.a(3, c);
            }
            super.a(output);
        }

        /**
         * Each tag is the field number shifted left three bits plus the wire type. So 8 is field 1
         * as a varint, while 18 and 26 are fields 2 and 3, length-delimited.
         */
        public e_2 a(ac input) throws aj, UnsupportedEncodingException {
            while (true) {
                int tag = input.a();
                switch (tag) {
                case 0:
                    return this;
                default:
                    // Any tag not listed, for example 16, goes to an.a. A false result stops
                    // parsing there, and the fields read so far stay set.
                    if (!an.a(input, tag)) {
                        return this;
                    }
                    break;
                case 8:
                    // A later tag 8 overwrites the earlier value, so the last one read wins.
                    a = Integer.valueOf(input.f());
                    break;
                case 18:
                    b = input.h();
                    break;
                case 26:
                    // The existing c is reused rather than replaced, so when tag 26 appears twice,
                    // the second occurrence is read into the same object as the first.
                    if (c == null) {
                        c = new c_2();
                    }
                    input.a(c);
                    break;
                }
            }
        }

        @Override
        protected int c() {
            // Starts from super.c() and adds the fields that a(ad) writes. It uses ad.c for the
            // nested message and ad.b for the scalars, matching the calls used when writing.
            int computedSize = super.c();
            if (a != null) {
                computedSize += ad.b(1, a.intValue());
            }
            if (b != null) {
                computedSize += ad.b(2, b);
            }
            if (c != null) {
                computedSize += ad.c(3, c);
            }
            return computedSize;
        }

        @Override
        public ak b(ac input) throws aj, UnsupportedEncodingException {
            // Lets code holding only an ak run the typed parse; the same instance is returned.
            return a(input);
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof e_2)) {
                return false;
            }
            e_2 other = (e_2) o;
            // Each field matches only if both sides are null, or both are non-null and equal; the
            // first mismatch returns false.
            if (a == null) {
                if (other.a != null) {
                    return false;
                }
            } else if (!a.equals(other.a)) {
                return false;
            }
            if (b == null) {
                if (other.b != null) {
                    return false;
                }
            } else if (!b.equals(other.b)) {
                return false;
            }
            if (c == null) {
                if (other.c != null) {
                    return false;
                }
            } else if (!c.equals(other.c)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Starts from the class-name hash plus 527 (17 times 31), then folds in each field
            // with multiplier 31, using 0 for null. With all fields null this is (N + 527) * 31 *
            // 31 * 31, where N is the name hash; int overflow simply wraps.
            int hash = (getClass().getName().hashCode() + 527) * 31;
            int hash2 = ((a == null ? 0 : a.hashCode()) + hash) * 31;
            return ((b == null ? 0 : b.hashCode()) + hash2) * 31 + (c != null ? c.hashCode() : 0);
        }
    }

    /**
     * Holds an optional nested f (field 1), an optional nested d_2 (field 2), an optional boolean
     * (field 3) and an optional string (field 4).
     */
    static final class c_2 extends ak {
        public f a;
        public d_2 b;
        public Boolean c;
        public String d;

        private static volatile c_2[] e;
        /**
         * Same lazily created shared zero-length array as e_2.a(); b_2.f_() uses it as the default
         * for its c array.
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

        public c_2() {
            g_();
        }

        /**
         * Resets all four fields to null, so a fresh instance writes nothing of its own and its
         * c() returns just super.c().
         */
        public c_2 g_() {
            a = null;
            b = null;
            c = null;
            d = null;
            B = -1;
            return this;
        }

        @Override
        public void a(ad output) throws ad.a_2 {
            if (a != null) {
                output.a(1, a);
            }
            if (b != null) {
                output.a(2, b);
            }
            // The Boolean is unboxed only after its null test, so an absent value is skipped
            // instead of being unboxed.
            if (c != null) {
                output.a(3, c.booleanValue());
            }
            if (d != null) {
                output.a(4, d);
            }
            super.a(output);
        }

        /**
         * Tags 10 and 18 are length-delimited fields 1 and 2, read into nested objects. Tag 24 is
         * field 3 as a varint, read through input.g(), and 34 is field 4, read through input.h().
         */
        public c_2 a(ac input) throws aj, UnsupportedEncodingException {
            while (true) {
                int tag = input.a();
                switch (tag) {
                case 0:
                    return this;
                default:
                    if (!an.a(input, tag)) {
                        return this;
                    }
                    break;
                case 10:
                    // As in e_2, an existing nested object is reused, so repeated tag 10 or 18
                    // entries go into the same instance.
                    if (a == null) {
                        a = new f();
                    }
                    input.a(a);
                    break;
                case 18:
                    if (b == null) {
                        b = new d_2();
                    }
                    input.a(b);
                    break;
                case 24:
                    c = Boolean.valueOf(input.g());
                    break;
                case 34:
                    d = input.h();
                    break;
                }
            }
        }

        @Override
        protected int c() {
            // Must stay in step with a(ad): the nested fields use ad.c, and the boolean and string
            // use ad.b, each under the same field number.
            int computedSize = super.c();
            if (a != null) {
                computedSize += ad.c(1, a);
            }
            if (b != null) {
                computedSize += ad.c(2, b);
            }
            if (c != null) {
                computedSize += ad.b(3, c.booleanValue());
            }
            if (d != null) {
                computedSize += ad.b(4, d);
            }
            return computedSize;
        }

        @Override
        public ak b(ac input) throws aj, UnsupportedEncodingException {
            return a(input);
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof c_2)) {
                return false;
            }
            c_2 other = (c_2) o;
            // Fields are compared in the order a, b, c, d, and null matches only null.
            if (a == null) {
                if (other.a != null) {
                    return false;
                }
            } else if (!a.equals(other.a)) {
                return false;
            }
            if (b == null) {
                if (other.b != null) {
                    return false;
                }
            } else if (!b.equals(other.b)) {
                return false;
            }
            if (c == null) {
                if (other.c != null) {
                    return false;
                }
            } else if (!c.equals(other.c)) {
                return false;
            }
            if (d == null) {
                if (other.d != null) {
                    return false;
                }
            } else if (!d.equals(other.d)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // If only d is set, to a string with hash H, the result is (N + 527) * 31^4 + H, since
            // each null field adds 0 before its multiply.
            int hash = (getClass().getName().hashCode() + 527) * 31;
            int hash2 = ((a == null ? 0 : a.hashCode()) + hash) * 31;
            int hash3 = ((b == null ? 0 : b.hashCode()) + hash2) * 31;
            return ((c == null ? 0 : c.hashCode()) + hash3) * 31 + (d != null ? d.hashCode() : 0);
        }
    }

    /**
     * Holds an optional integer limited on parse to 0 through 6 (field 1), an optional string
     * (field 2), an optional boolean (field 3) and repeated strings (field 4).
     */
    final class f extends ak {
        public Integer a;
        public String b;
        public Boolean c;
        public String[] d;

        public f() {
            a();
        }

        /**
         * d starts as an.f rather than null. Writing and sizing skip d whenever it is null or has
         * length 0.
         */
        public f a() {
            a = null;
            b = null;
            c = null;
            d = an.f;
            B = -1;
            return this;
        }

        @Override
        public void a(ad output) throws ad.a_2 {
            if (a != null) {
                output.a(1, a.intValue());
            }
            if (b != null) {
                output.a(2, b);
            }
            if (c != null) {
                output.a(3, c.booleanValue());
            }
            // Each non-null element is written as its own field-4 entry and null elements are
            // skipped, so an array of three with one null writes two entries.
            if (d != null && d.length > 0) {
                for (String element : d) {
                    if (element != null) {
                        output.a(4, element);
                    }
                }
            }
            super.a(output);
        }

        public f a(ac input) throws aj, UnsupportedEncodingException {
            while (true) {
                int tag = input.a();
                switch (tag) {
                case 0:
                    return this;
                default:
                    if (!an.a(input, tag)) {
                        return this;
                    }
                    break;
                case 8:
                    int value = input.f();
                    // values outside the known enum range are ignored
                    switch (value) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        // A value such as 9 leaves a as it was, either null or the value from an
                        // earlier tag 8.
                        a = Integer.valueOf(value);
                        break;
                    default:
                        break;
                    }
                    break;
                case 18:
                    b = input.h();
                    break;
                case 24:
                    c = Boolean.valueOf(input.g());
                    break;
                case 34:
                    // append all consecutive entries with this tag to the existing array
                    int arrayLength = an.b(input, 34);
                    // i starts at the current length, so new entries follow earlier ones. With two
                    // existing strings and arrayLength 3, the new array has length 5: indices 0
                    // and 1 are copied, and 2, 3 and 4 are read.
                    int i = d == null ? 0 : d.length;
                    String[] newArray = new String[(arrayLength + i)];
                    if (i != 0) {
                        System.arraycopy(d, 0, newArray, 0, i);
                    }
                    // Every entry except the last is followed by input.a(), which reads the next
                    // tag, one of the consecutive tag-34 entries counted above. After the last
                    // entry no tag is read here, so the outer loop's input.a() picks up whatever
                    // follows.
                    while (i < newArray.length - 1) {
                        newArray[i] = input.h();
                        input.a();
                        i++;
                    }
                    newArray[i] = input.h();
                    // d is replaced only after all entries are read, so an exception midway leaves
                    // the earlier array in place.
                    d = newArray;
                    break;
                }
            }
        }

        @Override
        protected int c() {
            int computedSize = super.c();
            if (a != null) {
                computedSize += ad.b(1, a.intValue());
            }
            if (b != null) {
                computedSize += ad.b(2, b);
            }
            if (c != null) {
                computedSize += ad.b(3, c.booleanValue());
            }
            if (d != null && d.length > 0) {
                // i accumulates ad.b of each non-null element and dataCount counts them. Each
                // element adds one more for its tag, since 34 fits in a single varint byte. For
                // example, two elements with ad.b values 4 and 6 add 4 + 6 + 2 = 12.
                int i = 0;
                int dataCount = 0;
                for (String element : d) {
                    if (element != null) {
                        dataCount++;
                        i += ad.b(element);
                    }
                }
                computedSize = (computedSize + i) + (dataCount * 1);
            }
            return computedSize;
        }

        @Override
        public ak b(ac input) throws aj, UnsupportedEncodingException {
            return a(input);
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (o instanceof f) {
                f other = (f) o;
                boolean nullCheck;
                if (a == null) {
                    if (other.a != null) {
                        return false;
                    }
                } else if (!a.equals(other.a)) {
                    return false;
                }
                if (b == null) {
                    if (other.b != null) {
                        return false;
                    }
                } else if (!b.equals(other.b)) {
                    return false;
                }
                if (c == null) {
                    if (other.c != null) {
                        return false;
                    }
                } else if (!c.equals(other.c)) {
                    return false;
                }
                // The repeated strings are compared through ai.a. The scalar fields before it
                // already returned false at any mismatch, so this result decides the outcome.
                nullCheck = ai.a(d, other.d);
                if (nullCheck) {
                    return true;
                }
                return false;
            }
            return false;
        }

        @Override
        public int hashCode() {
            int hash = (getClass().getName().hashCode() + 527) * 31;
            // Uses a.intValue() where the other types call hashCode(); for an Integer both give
            // the same number. The array contributes through ai.a(d) as the last term.
            int hash2 = ((a == null ? 0 : a.intValue()) + hash) * 31;
            return (((b == null ? 0 : b.hashCode()) + hash2) * 31 + (c != null ? c.hashCode() : 0)) * 31 + ai.a(d);
        }
    }

    /**
     * Holds an optional integer (field 1) plus repeated e_2 entries (field 2) and repeated b_2
     * entries (field 3).
     */
    final class a_2 extends ak {
        public Integer a;
        public e_2[] b;
        public b_2[] c;

        private static volatile a_2[] d;
        public static a_2[] a() {
            if (d == null) {
                synchronized (ai.a) {
                    if (d == null) {
                        d = new a_2[0];
                    }
                }
            }
            return d;
        }

        public a_2() {
            e_();
        }

        /**
         * Both arrays start as the shared zero-length arrays from e_2.a() and b_2.a(), so an
         * unparsed instance has empty, non-null arrays. Parsing builds new arrays rather than
         * writing into the shared ones.
         */
        public a_2 e_() {
            a = null;
            b = e_2.a();
            c = b_2.a();
            B = -1;
            return this;
        }

        @Override
        public void a(ad output) throws ad.a_2 {
            if (a != null) {
                output.a(1, a.intValue());
            }
            // Each non-null element becomes a separate field-2 entry. All b entries precede all c
            // entries in the output, whatever order they were read in.
            if (b != null && b.length > 0) {
                for (e_2 element : b) {
                    if (element != null) {
                        output.a(2, element);
                    }
                }
            }
            if (c != null && c.length > 0) {
                for (b_2 element2 : c) {
                    if (element2 != null) {
                        output.a(3, element2);
                    }
                }
            }
            super.a(output);
        }

        public a_2 a(ac input) throws aj, UnsupportedEncodingException {
            while (true) {
                int tag = input.a();
                // Here the default branch is listed last; its position in the switch does not
                // change which case matches.
                switch (tag) {
                case 0:
                    return this;
                case 8:
                    a = Integer.valueOf(input.f());
                    break;
                case 18:
                    // Uses the same append scheme as f's field 4, except that each slot gets a
                    // fresh e_2, which input.a fills before the next tag is read. The last slot is
                    // read without consuming a following tag.
                    int arrayLength = an.b(input, 18);
                    int i = b == null ? 0 : b.length;
                    e_2[] newArray = new e_2[(arrayLength + i)];
                    if (i != 0) {
                        System.arraycopy(b, 0, newArray, 0, i);
                    }
                    while (i < newArray.length - 1) {
                        newArray[i] = new e_2();
                        input.a(newArray[i]);
                        input.a();
                        i++;
                    }
                    newArray[i] = new e_2();
                    input.a(newArray[i]);
                    // b is replaced only after every element has been read.
                    b = newArray;
                    break;
                case 26:
                    // Field 3 follows the identical pattern with b_2 elements. When c is still the
                    // shared empty array, i2 starts at 0 and nothing is copied.
                    int arrayLength2 = an.b(input, 26);
                    int i2 = c == null ? 0 : c.length;
                    b_2[] newArray2 = new b_2[(arrayLength2 + i2)];
                    if (i2 != 0) {
                        System.arraycopy(c, 0, newArray2, 0, i2);
                    }
                    while (i2 < newArray2.length - 1) {
                        newArray2[i2] = new b_2();
                        input.a(newArray2[i2]);
                        input.a();
                        i2++;
                    }
                    newArray2[i2] = new b_2();
                    input.a(newArray2[i2]);
                    c = newArray2;
                    break;
                default:
                    if (!an.a(input, tag)) {
                        return this;
                    }
                    break;
                }
            }
        }

        @Override
        protected int c() {
            // Each non-null array element adds its own ad.c term, matching one write per element
            // in a(ad); null elements add nothing.
            int computedSize = super.c();
            if (a != null) {
                computedSize += ad.b(1, a.intValue());
            }
            if (b != null && b.length > 0) {
                for (e_2 element : b) {
                    if (element != null) {
                        computedSize += ad.c(2, element);
                    }
                }
            }
            if (c != null && c.length > 0) {
                for (b_2 element2 : c) {
                    if (element2 != null) {
                        computedSize += ad.c(3, element2);
                    }
                }
            }
            return computedSize;
        }

        @Override
        public ak b(ac input) throws aj, UnsupportedEncodingException {
            return a(input);
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof a_2)) {
                return false;
            }
            a_2 other = (a_2) o;
            if (a == null) {
                if (other.a != null) {
                    return false;
                }
            } else if (!a.equals(other.a)) {
                return false;
            }
            // The integer is checked first, and a mismatch there returns false without looking at
            // the arrays. Both arrays are then compared through ai.a.
            boolean nullCheck = ai.a(b, other.b);
            if (!nullCheck) {
                return false;
            }
            nullCheck = ai.a(c, other.c);
            if (nullCheck) {
                return true;
            }
            return false;
        }

        @Override
        public int hashCode() {
            int hash = (getClass().getName().hashCode() + 527) * 31;
            // With a null, this is ((N + 527) * 31 * 31 + ai.a(b)) * 31 + ai.a(c), where N is the
            // class-name hash.
            return (((a == null ? 0 : a.hashCode()) + hash) * 31 + ai.a(b)) * 31 + ai.a(c);
        }
    }

    /**
     * Holds an optional integer (field 1), an optional string (field 2), repeated c_2 entries
     * (field 3), an optional boolean (field 4) and an optional nested d_2 (field 5).
     */
    static final class b_2 extends ak {
        public Integer a;
        public String b;
        public c_2[] c;
        public Boolean d;
        public d_2 e;

        private static volatile b_2[] f;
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

        public b_2() {
            f_();
        }

        public b_2 f_() {
            a = null;
            b = null;
            // c starts as the shared zero-length array from c_2.a(), while d and e start absent.
            c = c_2.a();
            d = null;
            e = null;
            B = -1;
            return this;
        }

        @Override
        public void a(ad output) throws ad.a_2 {
            if (a != null) {
                output.a(1, a.intValue());
            }
            if (b != null) {
                output.a(2, b);
            }
            // Writing keeps the field order 1 to 5, so all c entries come between the string and
            // the boolean.
            if (c != null && c.length > 0) {
                for (c_2 element : c) {
                    if (element != null) {
                        output.a(3, element);
                    }
                }
            }
            if (d != null) {
                output.a(4, d.booleanValue());
            }
            if (e != null) {
                output.a(5, e);
            }
            super.a(output);
        }

        public b_2 a(ac input) throws aj, UnsupportedEncodingException {
            while (true) {
                int tag = input.a();
                switch (tag) {
                case 0:
                    return this;
                default:
                    if (!an.a(input, tag)) {
                        return this;
                    }
                    break;
                case 8:
                    a = Integer.valueOf(input.f());
                    break;
                case 18:
                    b = input.h();
                    break;
                case 26:
                    // Appends consecutive field-3 entries as fresh c_2 objects, in the same way
                    // a_2 fills its arrays, and replaces c only at the end.
                    int arrayLength = an.b(input, 26);
                    int i = c == null ? 0 : c.length;
                    c_2[] newArray = new c_2[(arrayLength + i)];
                    if (i != 0) {
                        System.arraycopy(c, 0, newArray, 0, i);
                    }
                    while (i < newArray.length - 1) {
                        newArray[i] = new c_2();
                        input.a(newArray[i]);
                        input.a();
                        i++;
                    }
                    newArray[i] = new c_2();
                    input.a(newArray[i]);
                    c = newArray;
                    break;
                // Tag 32 is field 4 as a varint; tag 42 below is field 5, length-delimited.
                case 32:
                    d = Boolean.valueOf(input.g());
                    break;
                case 42:
                    // The existing d_2 is reused, so a repeated tag 42 is read into the same
                    // object.
                    if (e == null) {
                        e = new d_2();
                    }
                    input.a(e);
                    break;
                }
            }
        }

        @Override
        protected int c() {
            // Mirrors a(ad): one ad.c term per non-null c element, and ad.c for the nested e.
            int computedSize = super.c();
            if (a != null) {
                computedSize += ad.b(1, a.intValue());
            }
            if (b != null) {
                computedSize += ad.b(2, b);
            }
            if (c != null && c.length > 0) {
                for (c_2 element : c) {
                    if (element != null) {
                        computedSize += ad.c(3, element);
                    }
                }
            }
            if (d != null) {
                computedSize += ad.b(4, d.booleanValue());
            }
            if (e != null) {
                computedSize += ad.c(5, e);
            }
            return computedSize;
        }

        @Override
        public ak b(ac input) throws aj, UnsupportedEncodingException {
            return a(input);
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof b_2)) {
                return false;
            }
            b_2 other = (b_2) o;
            if (a == null) {
                if (other.a != null) {
                    return false;
                }
            } else if (!a.equals(other.a)) {
                return false;
            }
            if (b == null) {
                if (other.b != null) {
                    return false;
                }
            } else if (!b.equals(other.b)) {
                return false;
            }
            // The array is compared via ai.a between the string check and the boolean check; any
            // false result ends the comparison.
            boolean nullCheck = ai.a(c, other.c);
            if (!nullCheck) {
                return false;
            }
            if (d == null) {
                if (other.d != null) {
                    return false;
                }
            } else if (!d.equals(other.d)) {
                return false;
            }
            if (e == null) {
                if (other.e != null) {
                    return false;
                }
            } else if (!e.equals(other.e)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            int hash = (getClass().getName().hashCode() + 527) * 31;
            int hash2 = ((a == null ? 0 : a.hashCode()) + hash) * 31;
            // ai.a(c) is folded in between b and d, matching the field order used by equals.
            int hash3 = (((b == null ? 0 : b.hashCode()) + hash2) * 31 + ai.a(c)) * 31;
            return ((d == null ? 0 : d.hashCode()) + hash3) * 31 + (e != null ? e.hashCode() : 0);
        }
    }

    /**
     * Holds an optional integer limited on parse to 0 through 4 (field 1), an optional boolean
     * (field 2) and three optional strings (fields 3 to 5).
     */
    static final class d_2 extends ak {
        public Integer a;
        public Boolean b;
        public String c;
        public String d;
        public String e;

        public d_2() {
            a();
        }

        public d_2 a() {
            a = null;
            b = null;
            c = null;
            d = null;
            e = null;
            B = -1;
            return this;
        }

        @Override
        public void a(ad output) throws ad.a_2 {
            if (a != null) {
                output.a(1, a.intValue());
            }
            if (b != null) {
                output.a(2, b.booleanValue());
            }
            if (c != null) {
                output.a(3, c);
            }
            if (d != null) {
                output.a(4, d);
            }
            if (e != null) {
                output.a(5, e);
            }
            super.a(output);
        }

        /**
         * Tag 16 is field 2 as a varint, while 26, 34 and 42 are fields 3 to 5, each read through
         * input.h().
         */
        public d_2 a(ac input) throws aj, UnsupportedEncodingException {
            while (true) {
                int tag = input.a();
                switch (tag) {
                case 0:
                    return this;
                default:
                    if (!an.a(input, tag)) {
                        return this;
                    }
                    break;
                case 8:
                    int value = input.f();
                    // values outside the known enum range are ignored
                    switch (value) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        // Only values 0 to 4 are stored. A value of 5 or more, or a negative one,
                        // leaves a unchanged.
                        a = Integer.valueOf(value);
                        break;
                    default:
                        break;
                    }
                    break;
                case 16:
                    b = Boolean.valueOf(input.g());
                    break;
                case 26:
                    c = input.h();
                    break;
                case 34:
                    d = input.h();
                    break;
                case 42:
                    e = input.h();
                    break;
                }
            }
        }

        @Override
        protected int c() {
            // Counts the same five fields as a(ad) with the same numbers; all of them are scalars,
            // so only ad.b is used.
            int computedSize = super.c();
            if (a != null) {
                computedSize += ad.b(1, a.intValue());
            }
            if (b != null) {
                computedSize += ad.b(2, b.booleanValue());
            }
            if (c != null) {
                computedSize += ad.b(3, c);
            }
            if (d != null) {
                computedSize += ad.b(4, d);
            }
            if (e != null) {
                computedSize += ad.b(5, e);
            }
            return computedSize;
        }

        @Override
        public ak b(ac input) throws aj, UnsupportedEncodingException {
            return a(input);
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof d_2)) {
                return false;
            }
            d_2 other = (d_2) o;
            // Compares the five fields in order a to e, returning false at the first mismatch;
            // null matches only null.
            if (a == null) {
                if (other.a != null) {
                    return false;
                }
            } else if (!a.equals(other.a)) {
                return false;
            }
            if (b == null) {
                if (other.b != null) {
                    return false;
                }
            } else if (!b.equals(other.b)) {
                return false;
            }
            if (c == null) {
                if (other.c != null) {
                    return false;
                }
            } else if (!c.equals(other.c)) {
                return false;
            }
            if (d == null) {
                if (other.d != null) {
                    return false;
                }
            } else if (!d.equals(other.d)) {
                return false;
            }
            if (e == null) {
                if (other.e != null) {
                    return false;
                }
            } else if (!e.equals(other.e)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            int hash = (getClass().getName().hashCode() + 527) * 31;
            // As in f, the integer contributes its intValue(), which for an Integer equals its
            // hashCode(), so the result is the same either way.
            int hash2 = ((a == null ? 0 : a.intValue()) + hash) * 31;
            int hash3 = ((b == null ? 0 : b.hashCode()) + hash2) * 31;
            int hash4 = ((c == null ? 0 : c.hashCode()) + hash3) * 31;
            return ((d == null ? 0 : d.hashCode()) + hash4) * 31 + (e != null ? e.hashCode() : 0);
        }
    }
}
