/*
 * Pairs a 4-byte little-endian sequence number with a payload and flattens them into
 * sequence-then-data bytes for encryption. The payload can be read back as bytes, as a string, or
 * as a number through ByteConverter. A null payload is stored as an empty array.
 */
package com.lanmetia.main.bluetooth.crypto;

import android.support.annotation.NonNull;

import com.lanmetia.main.session.ByteConverter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SequencedData {
  private final byte[] sequence;
  private final byte[] data;

  @NonNull
  public static SequencedData fromData(byte[] data) {
    // Uses a zero sequence, so toString reports sequenceNumber=0.
    return new SequencedData(new byte[4], data);
  }

  public SequencedData(byte[] sequence, byte[] data) {
    this.sequence = sequence;
    if(data == null){
      timber.log.Timber.w("byte[] data is null, creating new 0 lenght byte array");
      this.data = new byte[0];
    } else {
      this.data = data;
    }
  }

  public SequencedData(int sequenceNumber, String data) {
    // String.getBytes uses the platform default charset, and getDataString decodes with the same
    // default.
    this(encodeInt(sequenceNumber), data.getBytes());
  }

  private static byte[] encodeInt(int n) {
    // Little-endian, so 258 encodes as 02 01 00 00.
    return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(n).array();
  }

  private static int decodeInt(byte[] b) {
    return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).getInt();
  }

  @NonNull
  public byte[] toBytes() {
    // Sequence bytes come first, then data, so a 4-byte sequence with 3 data bytes gives 7 bytes.
    return ByteBuffer.allocate(sequence.length + data.length).put(sequence).put(data).array();
  }

  @NonNull
  public byte[] getData() {
    return data;
  }

  @NonNull
  public String getDataString() {
    if (data == null) {
      return "";
    }
    return new String(data);
  }

  public int getIntValue(){
    timber.log.Timber.d("byte lenght: %d",data.length);
    timber.log.Timber.d(ByteConverter.toHex(data));
    int value = ByteConverter.toInt(data);
    timber.log.Timber.d("int value is: %d",value);
    return value;
  }

  public long getLongValue(){
    return ByteConverter.toLong(data);
  }
  @Override
  public String toString() {
    return this.getClass().getName() + "{sequenceNumber=" + decodeInt(sequence) + ",data=" + getDataString() + "}";
  }
}
