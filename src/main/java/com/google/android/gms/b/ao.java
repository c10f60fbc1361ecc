/*
 * Defines five message classes, each of which resets itself to defaults, parses tagged fields from
 * a `codedInput` in a loop, computes its encoded size, writes its non-default fields, and compares
 * and hashes by value. The tag values in each parser follow the protocol-buffer wire format, where
 * tag = field number × 8 + wire type, so tag 10 is field 1 with length-delimited type 2 and tag 8
 * is field 1 as a varint. d_2 is the largest class: it holds an array of e_2 and nested b_2, a_2
 * and c_2 instances, which it creates when their tags first appear and passes to
 * `codedInput.a(...)` to fill. In every class, c() and a(ad) apply the same default checks field
 * by field, so the computed size and the written output skip the same fields.
 */
package com.google.android.gms.b;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * Holds no members of its own and only groups the nested classes, which as interface members are
 * reachable as ao.e_2, ao.d_2 and so on.
 */
public interface ao {

  /**
   * Message with two string fields, numbered 1 and 2; d_2 holds instances of it as its repeated
   * field 3.
   */
  static final class e_2 extends ae {

    /**
     * A single empty array, built on the first call to f() and returned to every caller
     * afterwards, so d_2 instances share it as the default for field 3 until parsing replaces it
     * with a new array.
     */
    private static volatile e_2[] d;

    /**
     * Double-checked locking: the unsynchronized read covers the common case, and the second null
     * check inside the lock on ai.a stops two threads from each building an array; because d is
     * volatile, threads that skip the lock still see the assignment.
     */
    public static e_2[] f() {
      if (d == null) {
        synchronized (ai.a) {
          if (d == null) {
            d = new e_2[0];
          }
        }
      }
      return d;
    }

    public java.lang.String b;

    public java.lang.String c;

    public e_2() {

      // The constructor and the reset method both use g(), so a new instance starts from the same
      // defaults that a reused one returns to.
      g();
    }

    public e_2 g() {

      // Empty strings are the defaults, and c() and a(ad) treat an empty value as unset and write
      // nothing for it.
      b = "";

      c = "";

      a = null;

      // B is reset to -1 along with the inherited a; every class here resets both in its own reset
      // method.
      B = -1;

      return this;
    }

    public e_2 a(ac codedInput)
        throws aj, UnsupportedEncodingException {

      while (true) {
        // Reads tags until it gets tag 0 or until the inherited a(codedInput, tag) returns false;
        // when a string field repeats, only its last value is kept.
        int tag = codedInput.a();
        switch (tag) {
          case 0:
            // Done.
            return this;
          default:
            // Tags this class does not handle go to the inherited a(codedInput, tag); a false
            // result ends parsing and returns what has been read so far.
            if (!a(codedInput, tag)) {
              return this;
            }
            break;
          // Tag 10 is field 1 with wire type 2 (1 × 8 + 2), and tag 18 below is field 2 in the
          // same way; these match the field numbers used when writing.
          case 10:
            {
              b = codedInput.h();
              break;
            }
          case 18:
            {
              c = codedInput.h();
              break;
            }
        }
      }
    }

    @Override
    protected int c() {
      // Counts the inherited share first, then adds each non-empty string, using the same checks
      // as a(ad) so that the size matches what is written. b and c must be non-null here, although
      // hashCode and equals accept null.
      int size = super.c();

      if (!b.equals("")) {
        size += ad.b(1, b);
      }

      if (!c.equals("")) {
        size += ad.b(2, c);
      }

      return size;
    }

    @Override
    public void a(ad output) throws ad.a_2 {

      if (!b.equals("")) {
        output.a(1, b);
      }

      if (!c.equals("")) {
        output.a(2, c);
      }

      // The inherited part is written after the known fields.
      super.a(output);
    }

    @Override
    public ak b(ac input)
        throws aj, UnsupportedEncodingException {
      // Overrides the inherited parse entry point by forwarding to the typed a(ac), which returns
      // this same instance.
      return a(input);
    }

    @Override
    public int hashCode() {
      final int prime = 31;
      int result = 17;
      // Mixing in the class name keeps instances of different classes with equal field values from
      // hashing alike. a counts as 0 when it is null or when a.b() is true, which are the same
      // cases that equals treats as empty.
      result = prime * result + getClass().getName().hashCode();
      result = prime * result + ((b == null) ? 0 : b.hashCode());
      result = prime * result + ((c == null) ? 0 : c.hashCode());
      result = prime * result + ((a == null || a.b()) ? 0 : a.hashCode());
      return result;
    }

    @Override
    public boolean equals(final Object o) {
      if (o == this) {
        return true;
      }
      if (!(o instanceof e_2)) {
        return false;
      }
      final e_2 other = (e_2) o;
      if (b == null ? other.b != null : !b.equals(other.b)) {
        return false;
      }

      if (c == null ? other.c != null : !c.equals(other.c)) {
        return false;
      }

      // A null a and one for which a.b() is true are treated as equal, which is why hashCode gives
      // both of them 0.
      return (a == null || a.b())
          ? (other.a == null || other.a.b())
          : a.equals(other.a);
    }
  }

  /**
   * Message with scalar, string and byte-array fields, the repeated e_2 field 3, a repeated int
   * field 20, and nested fields 9, 7 and 16 that stay null until their tags are read.
   */
  static final class d_2 extends ae {

    /**
     * Field 1, parsed from tag 8 as a varint.
     */
    public long b;

    /**
     * Field 17, parsed from tag 136 (17 × 8).
     */
    public long c;

    /**
     * Field 21, parsed from tag 168.
     */
    public long d;

    public java.lang.String e;

    /**
     * Fields 11 and 12 are f and g; h is field 10.
     */
    public int f;

    public int g;

    public boolean h;

    /**
     * Repeated field 3 (tag 26); each parsed run is appended to the elements already present.
     */
    public e_2[] i;

    public b_2 j;

    /**
     * Fields 6, 8 and 13 are k, l and m, each parsed as one length-delimited value that replaces
     * the previous one.
     */
    public byte[] k;

    public byte[] l;

    public byte[] m;

    public a_2 n;

    public java.lang.String o;

    /**
     * Field 15; its default is 180000 rather than 0, and it is written only when it differs from
     * that value.
     */
    public long p;

    public c_2 q;

    public byte[] r;

    /**
     * Field 19; parsing stores only the values 0, 1 and 2.
     */
    public int s;

    /**
     * Field 20; parsing accepts the unpacked tag 160 and the packed tag 162, and both append to t.
     */
    public int[] t;

    public long u;

    public d_2() {

      f();
    }

    public d_2 f() {

      b = 0L;

      c = 0L;

      d = 0L;

      e = "";

      f = 0;

      g = 0;

      h = false;

      // The default is the shared array from e_2.f(), not a fresh one; parsing field 3 builds a
      // new array rather than writing into it.
      i = e_2.f();

      j = null;

      // All byte-array fields default to an.h, and c() and a(ad) skip any array whose contents
      // equal an.h.
      k = an.h;

      l = an.h;

      m = an.h;

      n = null;

      o = "";

      // Because c() and a(ad) compare p with 180000, the default is never written, and a reader
      // that resets through f() gets the value back.
      p = 180000L;

      q = null;

      r = an.h;

      s = 0;

      t = an.a;

      u = 0L;

      a = null;

      B = -1;

      return this;
    }

    public d_2 a(ac codedInput)
        throws aj, UnsupportedEncodingException {

      while (true) {
        int tag = codedInput.a();
        switch (tag) {
          case 0:
            // Done.
            return this;
          default:
            if (!a(codedInput, tag)) {
              return this;
            }
            break;
          case 8:
            {
              b = codedInput.e();
              break;
            }
          case 18:
            {
              e = codedInput.h();
              break;
            }
          case 26:
            {
              // arrayLength from an.b gives the number of new elements, and the existing entries
              // are copied first, so runs append. With 2 existing and 3 new entries the array
              // grows to 5. The loop fills indices 2 and 3, calling codedInput.a() after each to
              // take the next tag. Index 4 is filled after the loop with no further tag read, so
              // the outer loop reads the tag that follows.
              final int arrayLength = an.b(codedInput, 26);
              int i = this.i == null ? 0 : this.i.length;
              final e_2[] newArray = new e_2[i + arrayLength];
              if (i != 0) {
                System.arraycopy(this.i, 0, newArray, 0, i);
              }
              for (; i < newArray.length - 1; ++i) {
                newArray[i] = new e_2();
                // Each element gets its own new e_2, which codedInput.a fills in place.
                codedInput.a(newArray[i]);
                codedInput.a();
              }
              newArray[i] = new e_2();
              codedInput.a(newArray[i]);
              this.i = newArray;
              break;
            }
          case 50:
            {
              k = codedInput.i();
              break;
            }
          case 58:
            {
              // The instance is created only when absent, so a second tag 58 fills the existing
              // a_2 again rather than replacing it; j and q below follow the same rule.
              if (n == null) {
                n = new a_2();
              }
              codedInput.a(n);
              break;
            }
          case 66:
            {
              l = codedInput.i();
              break;
            }
          case 74:
            {
              if (j == null) {
                j = new b_2();
              }
              codedInput.a(j);
              break;
            }
          case 80:
            {
              h = codedInput.g();
              break;
            }
          case 88:
            {
              f = codedInput.f();
              break;
            }
          case 96:
            {
              g = codedInput.f();
              break;
            }
          case 106:
            {
              m = codedInput.i();
              break;
            }
          case 114:
            {
              o = codedInput.h();
              break;
            }
          case 120:
            {
              p = codedInput.j();
              break;
            }
          case 130:
            {
              if (q == null) {
                q = new c_2();
              }
              codedInput.a(q);
              break;
            }
          case 136:
            {
              c = codedInput.e();
              break;
            }
          case 146:
            {
              r = codedInput.i();
              break;
            }
          case 152:
            {
              // Values other than 0, 1 and 2 are dropped and s keeps its previous value; for
              // example, a read of 5 leaves s unchanged.
              int value = codedInput.f();
              switch (value) {
                case 0:
                case 1:
                case 2:
                  s = value;
                  break;
              }
              break;
            }
          case 160:
            {
              // Unpacked form of field 20, handled like the e_2 case: arrayLength new ints are
              // appended after the existing t values, with a tag read between elements but none
              // after the last.
              final int arrayLength = an.b(codedInput, 160);
              int i = t == null ? 0 : t.length;
              final int[] newArray = new int[i + arrayLength];
              if (i != 0) {
                System.arraycopy(t, 0, newArray, 0, i);
              }
              for (; i < newArray.length - 1; ++i) {
                newArray[i] = codedInput.f();
                codedInput.a();
              }
              newArray[i] = codedInput.f();
              t = newArray;
              break;
            }
          case 162:
            {
              // Packed encoding: count the elements first, then rewind and read them.
              final int length = codedInput.k();
              // The value returned by c(length) is held until the d(limit) call at the end of this
              // case, after both passes over the bytes.
              final int limit = codedInput.c(length);
              int arrayLength = 0;
              final int startPos = codedInput.q();
              // The values read in this pass are discarded; only the count is used, to size
              // newArray.
              while (codedInput.o() > 0) {
                codedInput.f();
                ++arrayLength;
              }
              codedInput.e(startPos);
              // Packed values are appended after any already in t, so packed and unpacked runs of
              // field 20 combine into one array.
              int i = t == null ? 0 : t.length;
              final int[] newArray = new int[i + arrayLength];
              if (i != 0) {
                System.arraycopy(t, 0, newArray, 0, i);
              }
              while (i < newArray.length) {
                newArray[i++] = codedInput.f();
              }
              t = newArray;
              codedInput.d(limit);
              break;
            }
          case 168:
            {
              d = codedInput.e();
              break;
            }
          case 176:
            {
              u = codedInput.e();
              break;
            }
        }
      }
    }

    @Override
    protected int c() {
      // Each field is counted under the same condition that a(ad) uses to write it; changing a
      // default check in one without the other makes the size disagree with the output.
      int size = super.c();

      if (b != 0L) {
        size += ad.d(1, b);
      }

      if (!e.equals("")) {
        size += ad.b(2, e);
      }

      // Null elements of i are skipped here and in a(ad), so they add nothing to the size.
      if (this.i != null && this.i.length > 0) {
        for (int i = 0; i < this.i.length; i++) {
          e_2 element = this.i[i];
          if (element != null) {
            size += ad.c(3, element);
          }
        }
      }

      if (!Arrays.equals(k, an.h)) {
        size += ad.b(6, k);
      }

      if (n != null) {
        size += ad.c(7, n);
      }

      if (!Arrays.equals(l, an.h)) {
        size += ad.b(8, l);
      }

      if (j != null) {
        size += ad.c(9, j);
      }

      if (h != false) {
        size += ad.b(10, h);
      }

      if (f != 0) {
        size += ad.b(11, f);
      }

      if (g != 0) {
        size += ad.b(12, g);
      }

      if (!Arrays.equals(m, an.h)) {
        size += ad.b(13, m);
      }

      if (!o.equals("")) {
        size += ad.b(14, o);
      }

      if (p != 180000L) {
        size += ad.e(15, p);
      }

      if (q != null) {
        size += ad.c(16, q);
      }

      if (c != 0L) {
        size += ad.d(17, c);
      }

      if (!Arrays.equals(r, an.h)) {
        size += ad.b(18, r);
      }

      if (s != 0) {
        size += ad.b(19, s);
      }

      if (t != null && t.length > 0) {
        int dataSize = 0;
        for (int i = 0; i < t.length; i++) {
          int element = t[i];
          dataSize += ad.b(element);
        }
        size += dataSize;
        // Each element of t is written separately under field 20. Its tag, 160, needs two varint
        // bytes because it is 128 or more, so each element adds 2 on top of its value size.
        size += 2 * t.length;
      }

      if (d != 0L) {
        size += ad.d(21, d);
      }

      if (u != 0L) {
        size += ad.d(22, u);
      }

      return size;
    }

    @Override
    public void a(ad output) throws ad.a_2 {

      if (b != 0L) {
        output.b(1, b);
      }

      if (!e.equals("")) {
        output.a(2, e);
      }

      if (this.i != null && this.i.length > 0) {
        for (int i = 0; i < this.i.length; i++) {
          e_2 element = this.i[i];
          if (element != null) {
            output.a(3, element);
          }
        }
      }

      if (!Arrays.equals(k, an.h)) {
        output.a(6, k);
      }

      if (n != null) {
        output.a(7, n);
      }

      if (!Arrays.equals(l, an.h)) {
        output.a(8, l);
      }

      if (j != null) {
        output.a(9, j);
      }

      if (h != false) {
        output.a(10, h);
      }

      if (f != 0) {
        output.a(11, f);
      }

      if (g != 0) {
        output.a(12, g);
      }

      if (!Arrays.equals(m, an.h)) {
        output.a(13, m);
      }

      if (!o.equals("")) {
        output.a(14, o);
      }

      if (p != 180000L) {
        output.c(15, p);
      }

      if (q != null) {
        output.a(16, q);
      }

      if (c != 0L) {
        output.b(17, c);
      }

      if (!Arrays.equals(r, an.h)) {
        output.a(18, r);
      }

      if (s != 0) {
        output.a(19, s);
      }

      // Each element is written with its own call under field 20, and c() counts a separate tag
      // for each one, even though parsing also accepts the packed tag 162.
      if (t != null && t.length > 0) {
        for (int i = 0; i < t.length; i++) {
          output.a(20, t[i]);
        }
      }

      if (d != 0L) {
        output.b(21, d);
      }

      if (u != 0L) {
        output.b(22, u);
      }

      // The inherited part is written last, after field 22.
      super.a(output);
    }

    @Override
    public ak b(ac input)
        throws aj, UnsupportedEncodingException {
      // Forwards to the typed a(ac) so that the inherited entry point fills this instance.
      return a(input);
    }

    @Override
    public int hashCode() {
      final int prime = 31;
      int result = 17;
      result = prime * result + getClass().getName().hashCode();
      // Long fields fold their two halves with x ^ (x >>> 32), and boolean fields map to 1231 or
      // 1237, the same values Long.hashCode and Boolean.hashCode use. Byte arrays use
      // Arrays.hashCode, while i and t go through ai.a.
      result = prime * result + ((int) (b ^ (b >>> 32)));
      result = prime * result + ((int) (c ^ (c >>> 32)));
      result = prime * result + ((int) (d ^ (d >>> 32)));
      result = prime * result + ((e == null) ? 0 : e.hashCode());
      result = prime * result + f;
      result = prime * result + g;
      result = prime * result + (h ? 1231 : 1237);
      result = prime * result + ai.a(i);
      result = prime * result + ((j == null) ? 0 : j.hashCode());
      result = prime * result + (Arrays.hashCode(k));
      result = prime * result + (Arrays.hashCode(l));
      result = prime * result + (Arrays.hashCode(m));
      result = prime * result + ((n == null) ? 0 : n.hashCode());
      result = prime * result + ((o == null) ? 0 : o.hashCode());
      result = prime * result + ((int) (p ^ (p >>> 32)));
      result = prime * result + ((q == null) ? 0 : q.hashCode());
      result = prime * result + (Arrays.hashCode(r));
      result = prime * result + s;
      result = prime * result + ai.a(t);
      result = prime * result + ((int) (u ^ (u >>> 32)));
      result = prime * result + ((a == null || a.b()) ? 0 : a.hashCode());
      return result;
    }

    @Override
    public boolean equals(final Object o) {
      if (o == this) {
        return true;
      }
      if (!(o instanceof d_2)) {
        return false;
      }
      final d_2 other = (d_2) o;
      if (!(b == other.b)) {
        return false;
      }

      if (!(c == other.c)) {
        return false;
      }

      if (!(d == other.d)) {
        return false;
      }

      if (e == null ? other.e != null : !e.equals(other.e)) {
        return false;
      }

      if (!(f == other.f)) {
        return false;
      }

      if (!(g == other.g)) {
        return false;
      }

      if (!(h == other.h)) {
        return false;
      }

      // i and t are compared through ai.a, the same helper that hashCode uses for them, while the
      // byte arrays are compared by content.
      if (!ai.a(i, other.i)) {
        return false;
      }

      if (j == null ? other.j != null : !j.equals(other.j)) {
        return false;
      }

      if (!Arrays.equals(k, other.k)) {
        return false;
      }

      if (!Arrays.equals(l, other.l)) {
        return false;
      }

      if (!Arrays.equals(m, other.m)) {
        return false;
      }

      if (n == null ? other.n != null : !n.equals(other.n)) {
        return false;
      }

      // this.o is needed because the parameter o shadows the field o.
      if (this.o == null ? other.o != null : !this.o.equals(other.o)) {
        return false;
      }

      if (!(p == other.p)) {
        return false;
      }

      if (q == null ? other.q != null : !q.equals(other.q)) {
        return false;
      }

      if (!Arrays.equals(r, other.r)) {
        return false;
      }

      if (!(s == other.s)) {
        return false;
      }

      if (!ai.a(t, other.t)) {
        return false;
      }

      if (!(u == other.u)) {
        return false;
      }

      return (a == null || a.b())
          ? (other.a == null || other.a.b())
          : a.equals(other.a);
    }
  }

  /**
   * Message with four repeated fields: strings in fields 1 and 2, ints in field 3 and longs in
   * field 4. The numeric fields are parsed in unpacked or packed form; writing makes one call per
   * element, and c() counts one tag byte per element.
   */
  static final class a_2 extends ae {

    public java.lang.String[] b;

    public java.lang.String[] c;

    public int[] d;

    public long[] e;

    public a_2() {

      f();
    }

    public a_2 f() {

      // The array defaults come from an; parsing never writes into them but builds a new array
      // whenever a field appears.
      b = an.f;

      c = an.f;

      d = an.a;

      e = an.b;

      a = null;

      B = -1;

      return this;
    }

    public a_2 a(ac codedInput)
        throws aj, UnsupportedEncodingException {

      while (true) {
        int tag = codedInput.a();
        switch (tag) {
          case 0:
            // Done.
            return this;
          default:
            if (!a(codedInput, tag)) {
              return this;
            }
            break;
          case 10:
            {
              // Appends arrayLength strings after the existing ones; as in the other repeated
              // cases, the loop reads the tag between elements but none after the last.
              final int arrayLength = an.b(codedInput, 10);
              int i = b == null ? 0 : b.length;
              final String[] newArray = new String[i + arrayLength];
              if (i != 0) {
                System.arraycopy(b, 0, newArray, 0, i);
              }
              for (; i < newArray.length - 1; ++i) {
                newArray[i] = codedInput.h();
                codedInput.a();
              }
              newArray[i] = codedInput.h();
              b = newArray;
              break;
            }
          case 18:
            {
              final int arrayLength = an.b(codedInput, 18);
              int i = c == null ? 0 : c.length;
              final String[] newArray = new String[i + arrayLength];
              if (i != 0) {
                System.arraycopy(c, 0, newArray, 0, i);
              }
              for (; i < newArray.length - 1; ++i) {
                newArray[i] = codedInput.h();
                codedInput.a();
              }
              newArray[i] = codedInput.h();
              c = newArray;
              break;
            }
          case 24:
            {
              // Tag 24 is field 3 unpacked and tag 26 below is the same field packed; both append
              // to d.
              final int arrayLength = an.b(codedInput, 24);
              int i = d == null ? 0 : d.length;
              final int[] newArray = new int[i + arrayLength];
              if (i != 0) {
                System.arraycopy(d, 0, newArray, 0, i);
              }
              for (; i < newArray.length - 1; ++i) {
                newArray[i] = codedInput.f();
                codedInput.a();
              }
              newArray[i] = codedInput.f();
              d = newArray;
              break;
            }
          case 26:
            {
              // Packed encoding: count the elements first, then rewind and read them.
              final int length = codedInput.k();
              final int limit = codedInput.c(length);
              int arrayLength = 0;
              final int startPos = codedInput.q();
              while (codedInput.o() > 0) {
                codedInput.f();
                ++arrayLength;
              }
              codedInput.e(startPos);
              int i = d == null ? 0 : d.length;
              final int[] newArray = new int[i + arrayLength];
              if (i != 0) {
                System.arraycopy(d, 0, newArray, 0, i);
              }
              while (i < newArray.length) {
                newArray[i++] = codedInput.f();
              }
              d = newArray;
              codedInput.d(limit);
              break;
            }
          case 32:
            {
              // Tag 32 is field 4 unpacked and tag 34 is its packed form; both append to e.
              final int arrayLength = an.b(codedInput, 32);
              int i = e == null ? 0 : e.length;
              final long[] newArray = new long[i + arrayLength];
              if (i != 0) {
                System.arraycopy(e, 0, newArray, 0, i);
              }
              for (; i < newArray.length - 1; ++i) {
                newArray[i] = codedInput.e();
                codedInput.a();
              }
              newArray[i] = codedInput.e();
              e = newArray;
              break;
            }
          case 34:
            {
              // Packed encoding: count the elements first, then rewind and read them.
              final int length = codedInput.k();
              // Uses the same count-then-read scheme as field 3, but reads the values with e()
              // instead of f().
              final int limit = codedInput.c(length);
              int arrayLength = 0;
              final int startPos = codedInput.q();
              while (codedInput.o() > 0) {
                codedInput.e();
                ++arrayLength;
              }
              codedInput.e(startPos);
              int i = e == null ? 0 : e.length;
              final long[] newArray = new long[i + arrayLength];
              if (i != 0) {
                System.arraycopy(e, 0, newArray, 0, i);
              }
              while (i < newArray.length) {
                newArray[i++] = codedInput.e();
              }
              e = newArray;
              codedInput.d(limit);
              break;
            }
        }
      }
    }

    @Override
    protected int c() {
      int size = super.c();

      if (b != null && b.length > 0) {
        int dataSize = 0;
        // Null strings are left out of both dataCount and the output, so the tag bytes counted
        // match the strings actually written.
        int dataCount = 0;
        for (int i = 0; i < b.length; i++) {
          String element = b[i];
          if (element != null) {
            dataCount++;
            dataSize += ad.b(element);
          }
        }
        size += dataSize;
        // Each element adds one tag byte, since the tags 10, 18, 24 and 32 are all below 128 and
        // fit in a single varint byte. For example, b = {"x", null} adds one tag byte plus
        // ad.b("x").
        size += 1 * dataCount;
      }

      if (c != null && c.length > 0) {
        int dataSize = 0;
        int dataCount = 0;
        for (int i = 0; i < c.length; i++) {
          String element = c[i];
          if (element != null) {
            dataCount++;
            dataSize += ad.b(element);
          }
        }
        size += dataSize;
        size += 1 * dataCount;
      }

      if (d != null && d.length > 0) {
        int dataSize = 0;
        for (int i = 0; i < d.length; i++) {
          int element = d[i];
          dataSize += ad.b(element);
        }
        size += dataSize;
        // Every int is counted, because an int element cannot be null.
        size += 1 * d.length;
      }

      if (e != null && e.length > 0) {
        int dataSize = 0;
        for (int i = 0; i < e.length; i++) {
          long element = e[i];
          dataSize += ad.e(element);
        }
        size += dataSize;
        size += 1 * e.length;
      }

      return size;
    }

    @Override
    public void a(ad output) throws ad.a_2 {

      if (b != null && b.length > 0) {
        for (int i = 0; i < b.length; i++) {
          String element = b[i];
          if (element != null) {
            output.a(1, element);
          }
        }
      }

      if (c != null && c.length > 0) {
        for (int i = 0; i < c.length; i++) {
          String element = c[i];
          if (element != null) {
            output.a(2, element);
          }
        }
      }

      if (d != null && d.length > 0) {
        for (int i = 0; i < d.length; i++) {
          output.a(3, d[i]);
        }
      }

      if (e != null && e.length > 0) {
        for (int i = 0; i < e.length; i++) {
          output.b(4, e[i]);
        }
      }

      super.a(output);
    }

    @Override
    public ak b(ac input)
        throws aj, UnsupportedEncodingException {
      return a(input);
    }

    @Override
    public int hashCode() {
      final int prime = 31;
      int result = 17;
      result = prime * result + getClass().getName().hashCode();
      // Each array field goes through ai.a, both for hashing here and for comparing in equals.
      result = prime * result + ai.a(b);
      result = prime * result + ai.a(c);
      result = prime * result + ai.a(d);
      result = prime * result + ai.a(e);
      result = prime * result + ((a == null || a.b()) ? 0 : a.hashCode());
      return result;
    }

    @Override
    public boolean equals(final Object o) {
      if (o == this) {
        return true;
      }
      if (!(o instanceof a_2)) {
        return false;
      }
      final a_2 other = (a_2) o;
      if (!ai.a(b, other.b)) {
        return false;
      }

      if (!ai.a(c, other.c)) {
        return false;
      }

      if (!ai.a(d, other.d)) {
        return false;
      }

      if (!ai.a(e, other.e)) {
        return false;
      }

      return (a == null || a.b())
          ? (other.a == null || other.a.b())
          : a.equals(other.a);
    }
  }

  /**
   * Message with a byte-array field 1, a repeated byte-array field 2 and a boolean field 3; d_2
   * holds it as field 16.
   */
  static final class c_2 extends ae {

    public byte[] b;

    public byte[][] c;

    public boolean d;

    public c_2() {

      f();
    }

    public c_2 f() {

      b = an.h;

      // The repeated field defaults to an.g; parsing tag 18 builds a new, larger array, and an.g
      // itself is left unchanged.
      c = an.g;

      d = false;

      a = null;

      B = -1;

      return this;
    }

    /**
     * Unlike the other parsers here, this one declares only aj; the class has no string fields.
     */
    public c_2 a(ac codedInput)
        throws aj {

      while (true) {
        int tag = codedInput.a();
        switch (tag) {
          case 0:
            // Done.
            return this;
          default:
            if (!a(codedInput, tag)) {
              return this;
            }
            break;
          case 10:
            {
              b = codedInput.i();
              break;
            }
          case 18:
            {
              // Appends byte arrays for repeated field 2 after any existing ones, reading the next
              // tag between elements and none after the last.
              final int arrayLength = an.b(codedInput, 18);
              int i = c == null ? 0 : c.length;
              final byte[][] newArray = new byte[i + arrayLength][];
              if (i != 0) {
                System.arraycopy(c, 0, newArray, 0, i);
              }
              for (; i < newArray.length - 1; ++i) {
                newArray[i] = codedInput.i();
                codedInput.a();
              }
              newArray[i] = codedInput.i();
              c = newArray;
              break;
            }
          case 24:
            {
              d = codedInput.g();
              break;
            }
        }
      }
    }

    @Override
    protected int c() {
      int size = super.c();

      if (!Arrays.equals(b, an.h)) {
        size += ad.b(1, b);
      }

      if (c != null && c.length > 0) {
        int dataSize = 0;
        int dataCount = 0;
        for (int i = 0; i < c.length; i++) {
          byte[] element = c[i];
          if (element != null) {
            dataCount++;
            // Null entries are skipped in both dataCount and the write loop; each non-null entry
            // adds ad.c(element) plus one tag byte, since tag 18 is below 128.
            dataSize += ad.c(element);
          }
        }
        size += dataSize;
        size += 1 * dataCount;
      }

      // d is counted and written only when it is true.
      if (d != false) {
        size += ad.b(3, d);
      }

      return size;
    }

    @Override
    public void a(ad output) throws ad.a_2 {

      if (!Arrays.equals(b, an.h)) {
        output.a(1, b);
      }

      if (c != null && c.length > 0) {
        for (int i = 0; i < c.length; i++) {
          byte[] element = c[i];
          if (element != null) {
            output.a(2, element);
          }
        }
      }

      if (d != false) {
        output.a(3, d);
      }

      super.a(output);
    }

    @Override
    public ak b(ac input)
        throws aj {
      return a(input);
    }

    @Override
    public int hashCode() {
      final int prime = 31;
      int result = 17;
      result = prime * result + getClass().getName().hashCode();
      result = prime * result + (Arrays.hashCode(b));
      result = prime * result + ai.a(c);
      // 1231 and 1237 are the values Boolean.hashCode gives for true and false.
      result = prime * result + (d ? 1231 : 1237);
      result = prime * result + ((a == null || a.b()) ? 0 : a.hashCode());
      return result;
    }

    @Override
    public boolean equals(final Object o) {
      if (o == this) {
        return true;
      }
      if (!(o instanceof c_2)) {
        return false;
      }
      final c_2 other = (c_2) o;
      if (!Arrays.equals(b, other.b)) {
        return false;
      }

      if (!ai.a(c, other.c)) {
        return false;
      }

      if (!(d == other.d)) {
        return false;
      }

      return (a == null || a.b())
          ? (other.a == null || other.a.b())
          : a.equals(other.a);
    }
  }

  /**
   * Message with an int field 1, limited to 0 through 26 when parsed, and two string fields, 2 and
   * 3; d_2 holds it as field 9.
   */
  static final class b_2 extends ae {

    public int b;

    public java.lang.String c;

    public java.lang.String d;

    public b_2() {

      f();
    }

    public b_2 f() {

      b = 0;

      c = "";

      d = "";

      a = null;

      B = -1;

      return this;
    }

    public b_2 a(ac codedInput)
        throws aj, UnsupportedEncodingException {

      while (true) {
        int tag = codedInput.a();
        switch (tag) {
          case 0:
            // Done.
            return this;
          default:
            if (!a(codedInput, tag)) {
              return this;
            }
            break;
          case 8:
            {
              // Values from 0 to 26 are stored. Any other value, such as 27 or -1, is dropped and
              // b keeps what it had, which after f() is 0.
              int value = codedInput.f();
              switch (value) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                case 20:
                case 21:
                case 22:
                case 23:
                case 24:
                case 25:
                case 26:
                  b = value;
                  break;
              }
              break;
            }
          case 18:
            {
              c = codedInput.h();
              break;
            }
          case 26:
            {
              d = codedInput.h();
              break;
            }
        }
      }
    }

    @Override
    protected int c() {
      int size = super.c();

      // Since 0 is the default and is not written, a parsed 0 and an absent field end up the same.
      if (b != 0) {
        size += ad.b(1, b);
      }

      if (!c.equals("")) {
        size += ad.b(2, c);
      }

      // c and d must be non-null here, although hashCode and equals accept null.
      if (!d.equals("")) {
        size += ad.b(3, d);
      }

      return size;
    }

    @Override
    public void a(ad output) throws ad.a_2 {

      if (b != 0) {
        output.a(1, b);
      }

      if (!c.equals("")) {
        output.a(2, c);
      }

      if (!d.equals("")) {
        output.a(3, d);
      }

      super.a(output);
    }

    @Override
    public ak b(ac input)
        throws aj, UnsupportedEncodingException {
      return a(input);
    }

    @Override
    public int hashCode() {
      final int prime = 31;
      int result = 17;
      result = prime * result + getClass().getName().hashCode();
      // The int field enters the hash directly.
      result = prime * result + b;
      result = prime * result + ((c == null) ? 0 : c.hashCode());
      result = prime * result + ((d == null) ? 0 : d.hashCode());
      result = prime * result + ((a == null || a.b()) ? 0 : a.hashCode());
      return result;
    }

    @Override
    public boolean equals(final Object o) {
      if (o == this) {
        return true;
      }
      if (!(o instanceof b_2)) {
        return false;
      }
      final b_2 other = (b_2) o;
      if (!(b == other.b)) {
        return false;
      }

      if (c == null ? other.c != null : !c.equals(other.c)) {
        return false;
      }

      if (d == null ? other.d != null : !d.equals(other.d)) {
        return false;
      }

      return (a == null || a.b())
          ? (other.a == null || other.a.b())
          : a.equals(other.a);
    }
  }
}
