/*
 * Runs one Bluetooth LE request on a worker thread, while every GATT call and every result is
 * posted to a Handler's thread. A caller builds a subclass, calls attach, then runs it. run
 * chooses executeEncrypted when a cipher is set and executePlain otherwise. Each read or write
 * posts its GATT call, then blocks on a semaphore until onResponse stores the callback's
 * characteristic and status and releases it. Encrypted commands carry a counter, are encrypted,
 * sealed and written to a command characteristic; replies are decrypted after one read or after
 * offset-addressed chunked reads.
 */
package com.lanmetia.main.bluetooth.command;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Build;
import android.os.Handler;

import com.lanmetia.main.bluetooth.BleCallback;
import com.lanmetia.main.bluetooth.GattUuids;
import com.lanmetia.main.bluetooth.JsonCommand;
import com.lanmetia.main.bluetooth.crypto.AesHmacCipher;
import com.lanmetia.main.bluetooth.crypto.CipherMessage;
import com.lanmetia.main.bluetooth.crypto.HmacException;
import com.lanmetia.main.bluetooth.crypto.SecurePacket;
import com.lanmetia.main.bluetooth.crypto.SequencedData;
import com.lanmetia.main.bluetooth.exception.BleStatusException;
import timber.log.Timber;

import java.io.ByteArrayOutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;
import java.util.concurrent.Semaphore;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public abstract class GattTask implements Runnable {
	/**
	 * Set by attach. When null the task takes its plain path; otherwise the cipher's counter
	 * supplies the sequence number of each encrypted command.
	 */
	protected AesHmacCipher cipher;

	private BleCallback listener;

	private Handler handler;

	private BluetoothGatt gatt;

	/**
	 * This field and status hold the latest GATT callback result. onResponse writes them and the
	 * worker reads them after awaitResponse. All operations share this one slot, so only one GATT
	 * operation may be outstanding at a time.
	 */
	private BluetoothGattCharacteristic characteristic;

	private int status;

	/**
	 * Starts with zero permits and is fair. Each release from onResponse lets exactly one
	 * awaitResponse through, so a callback that arrives before the wait begins is not lost.
	 */
	private Semaphore responseSemaphore;

	/**
	 * Checked before each GATT operation and again on the handler thread before delivering a
	 * result. Setting it does not release a thread already blocked in awaitResponse.
	 */
	private boolean cancelled;

	/**
	 * Opaque owner marker, set by setOwner and returned by getTag; the task itself never reads it.
	 */
	private Object tag;

	public GattTask(BleCallback listener) {
		this.listener = listener;
		this.responseSemaphore = new Semaphore(0, true);
	}

	/**
	 * Must be called before run, because every GATT call and every listener notification is posted
	 * to this handler.
	 */
	public void attach(Handler handler, BluetoothGatt gatt, AesHmacCipher cipher) {
		this.handler = handler;
		this.gatt = gatt;
		this.cipher = cipher;
	}

	/**
	 * Called from the GATT callback for each read or write. It stores both values before releasing
	 * the semaphore, so the waiting worker sees what this call wrote.
	 */
	public void onResponse(BluetoothGattCharacteristic characteristic, int status) {
		this.characteristic = characteristic;
		this.status = status;
		releaseResponse();
	}

	@Override
	public void run() {
		try {
			// The path is chosen by whether a cipher is attached, not by the task type. A
			// BleStatusException from either path becomes an error status; any other exception
			// propagates out of run.
			if (cipher != null) {
				Object value = executeEncrypted();
				notifySuccess(value);
			} else {
				Object value = executePlain();
				notifySuccess(value);
			}
		} catch (BleStatusException e) {
			Timber.e(e, "Execution of %s failed", getClass());
			notifyError(e.getStatus());
		}
	}

	public void notifySuccess(final Object result) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Checked on the handler thread, so a task cancelled after the post but before
				// delivery still stays silent.
				if (listener != null && !cancelled) {
					listener.onValue(result);
				}
			}
		});
	}

	public void notifyError(final int status) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null && !cancelled) {
					listener.onStatus(status);
				}
			}
		});
	}

	/**
	 * Single-read exchange: writes the encrypted command, then reads the whole reply in one GATT
	 * read of the reply characteristic.
	 */
	protected SequencedData sendCommand(JsonCommand command) throws BleStatusException {
		sendEncryptedCommand(command);
		return readEncryptedResponse();
	}

	/**
	 * Long-reply exchange: after writing the command, the reply length comes from a header and the
	 * body is fetched in chunks.
	 */
	protected SequencedData sendCommandForResponse(JsonCommand command) throws BleStatusException {
		sendEncryptedCommand(command);
		return readLongResponse();
	}

	protected void sendEncryptedCommand(JsonCommand command) throws BleStatusException {
		// A counter of -1 means none is known yet. The first encrypted command therefore seeds it
		// from the header characteristic, and later commands use and advance the cipher's own
		// counter.
		if (cipher.getCounter() == -1) {
			cipher.setCounter(readSequenceNumber());
		}
		int sequenceNumber = cipher.getCounter();

		SecurePacket packet;
		try {
			// The sequence number goes inside the plaintext before encryption, and the ciphertext
			// is then sealed into a packet. Any crypto failure becomes status 0.
			CipherMessage ciphertext = cipher.encrypt(new SequencedData(sequenceNumber, command.toJsonString()));
			packet = cipher.seal(ciphertext);
		} catch (BadPaddingException | InvalidKeyException | NoSuchAlgorithmException
				| IllegalBlockSizeException | InvalidAlgorithmParameterException | NoSuchPaddingException e) {
			Timber.e(e, "Failed to encrypt/authenticate message");
			throw new BleStatusException(0);
		}

		int status = writeBytes(packet.toBytes(), GattUuids.narrativeFourthServiceUuid,
				GattUuids.narrativeFourthOneUuid);
		// A failed write is logged and ends the exchange, and the counter does not advance.
		if (status != BluetoothGatt.GATT_SUCCESS) {
			Timber.d("GATT failed when writing encrypted command, Gatt return code %d", status);
			throw new BleStatusException(0);
		}

		// Advancing only after a successful write keeps the counter in step with commands the
		// device received. For example, seeded with 7, the first command carries 7 and the next
		// carries 8.
		cipher.incrementCounter();
	}

	protected SequencedData readEncryptedResponse() throws BleStatusException {
		byte[] response = readBytes(GattUuids.narrativeFourthServiceUuid,
				GattUuids.narrativeFourthTwoUuid);
		return decryptResponse(response);
	}

	protected SequencedData readLongResponse() throws BleStatusException {
		// The header holds three unsigned 32-bit fields, read with the platform's little-endian
		// getIntValue: status at offset 0, sequence number at offset 4 and reply length at offset
		// 8.
		BluetoothGattCharacteristic header = readCharacteristic(GattUuids.narrativeFourthServiceUuid,
				GattUuids.narrativeFourthOneUuid);
		int status = header.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 0);
		int sequenceNumber = header.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 4);
		int commandResponseLength = header.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 8);

		if (status != BluetoothGatt.GATT_SUCCESS) {
			Timber.d("Encrypted read long response failed with status=%s, sequenceNumber=%d, commandResponseLength=%d",
					statusName(status),
					sequenceNumber,
					commandResponseLength);
		}

		// A length of 2^31 or more reads back negative and is rejected with status 0. A
		// non-success header status, by contrast, is only logged and the read continues.
		if (commandResponseLength < 0) {
			throw new BleStatusException(0);
		}

		ByteArrayOutputStream longResponseBuffer = new ByteArrayOutputStream();

		// Each chunk is requested by writing its offset, then read back.
		int valuesRead = 0;
		// Example: if a 300-byte reply is served in 128-byte chunks, offsets 0, 128 and 256 are
		// written, and the last read returns 44 bytes. An empty chunk, or one longer than the
		// bytes still owed, ends the loop with status 0 rather than spinning forever.
		while (valuesRead < commandResponseLength) {
			writeFormattedValue(BluetoothGattCharacteristic.FORMAT_UINT32, valuesRead,
					GattUuids.narrativeFourthServiceUuid, GattUuids.narrativeFourthTwoUuid);
			byte[] nextValue = readBytes(GattUuids.narrativeFourthServiceUuid,
					GattUuids.narrativeFourthTwoUuid);
			if (nextValue == null || nextValue.length == 0
					|| nextValue.length > commandResponseLength - valuesRead) {
				throw new BleStatusException(0);
			}
			longResponseBuffer.write(nextValue, 0, nextValue.length);
			valuesRead += nextValue.length;
		}

		byte[] response = longResponseBuffer.toByteArray();
		return decryptResponse(response);
	}

	/**
	 * Parses the bytes into a packet, checks its authentication with open, then decrypts it. Every
	 * crypto failure, including a failed check, becomes status 2 rather than the 0 used for
	 * transport failures.
	 */
	private SequencedData decryptResponse(byte[] bytes) throws BleStatusException {
		SecurePacket packet = SecurePacket.parse(bytes);
		try {
			CipherMessage cipherMessage = cipher.open(packet);
			return cipher.decrypt(cipherMessage);
		} catch (InvalidKeyException | NoSuchAlgorithmException | HmacException | BadPaddingException
				| IllegalBlockSizeException | NoSuchPaddingException | InvalidAlgorithmParameterException e) {
			Timber.d(e, "Failed to verify HMAC of message");
			throw new BleStatusException(2);
		}
	}
	
	/**
	 * Reads the same three-field header as readLongResponse and returns only the sequence number
	 * at offset 4.
	 */
	protected int readSequenceNumber() throws BleStatusException {
		BluetoothGattCharacteristic characteristic = readCharacteristic(GattUuids.narrativeFourthServiceUuid,
				GattUuids.narrativeFourthOneUuid);
		int status = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 0);
		int sequenceNumber = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 4);
		int commandResponseLength = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 8);
		return sequenceNumber;
	}

	/**
	 * Shared pattern of all the read helpers: look up the characteristic, post the read to the
	 * handler thread, block until onResponse, then take the value from the characteristic the
	 * callback delivered. A missing service or characteristic shows up as a NullPointerException
	 * and, like an interrupt, becomes status 0.
	 */
	protected byte[] readBytes(final UUID serviceUuid, final UUID characteristicUuid)
			throws BleStatusException {
		if (cancelled) {
			throw new BleStatusException(0);
		}
		try {
			final BluetoothGattCharacteristic target = gatt.getService(serviceUuid)
					.getCharacteristic(characteristicUuid);
			handler.post(new Runnable() {
				@Override
				public void run() {
					gatt.readCharacteristic(target);
				}
			});

			awaitResponse();
			int status = this.status;

			if (status != BluetoothGatt.GATT_SUCCESS) {
				reportGattError(characteristic);
			}

			return characteristic.getValue();
		} catch (InterruptedException | NullPointerException e) {
			e.printStackTrace();
			throw new BleStatusException(0);
		}
	}

	protected BluetoothGattCharacteristic readCharacteristic(final UUID serviceUuid,
			final UUID characteristicUuid) throws BleStatusException {
		if (cancelled) {
			throw new BleStatusException(0);
		}
		try {
			final BluetoothGattCharacteristic target = gatt.getService(serviceUuid)
					.getCharacteristic(characteristicUuid);
			handler.post(new Runnable() {
				@Override
				public void run() {
					gatt.readCharacteristic(target);
				}
			});

			awaitResponse();
			int status = this.status;

			if (status != BluetoothGatt.GATT_SUCCESS) {
				reportGattError(characteristic);
			} else {
				Timber.d("GATT_SUCCESS");
			}

			return characteristic;
		} catch (InterruptedException | NullPointerException e) {
			e.printStackTrace();
			throw new BleStatusException(0);
		}
	}

	protected int readIntValue(final int formatType, final UUID serviceUuid,
			final UUID characteristicUuid) throws BleStatusException {
		if (cancelled) {
			throw new BleStatusException(0);
		}
		try {
			final BluetoothGattCharacteristic target = gatt.getService(serviceUuid)
					.getCharacteristic(characteristicUuid);
			handler.post(new Runnable() {
				@Override
				public void run() {
					gatt.readCharacteristic(target);
				}
			});

			awaitResponse();
			int status = this.status;

			if (status != BluetoothGatt.GATT_SUCCESS) {
				reportGattError(characteristic);
			}

			return characteristic.getIntValue(formatType, 0);
		} catch (InterruptedException | NullPointerException e) {
			e.printStackTrace();
			throw new BleStatusException(0);
		}
	}

	protected String readString(UUID serviceUuid, UUID characteristicUuid)
			throws BleStatusException {
		if (cancelled) {
			throw new BleStatusException(0);
		}
		try {
			final BluetoothGattCharacteristic target = gatt.getService(serviceUuid)
					.getCharacteristic(characteristicUuid);
			handler.post(new Runnable() {
				@Override
				public void run() {
					gatt.readCharacteristic(target);
				}
			});

			awaitResponse();
			int status = this.status;

			if (status != BluetoothGatt.GATT_SUCCESS) {
				reportGattError(characteristic);
			}
			
			return characteristic.getStringValue(0);
		} catch (InterruptedException | NullPointerException e) {
			e.printStackTrace();
			throw new BleStatusException(0);
		}
	}

	/**
	 * Throws status 0 only when no cipher is attached. With a cipher it logs the characteristic's
	 * first unsigned 32-bit field as a status name and returns, so the caller goes on to use the
	 * value.
	 */
	protected void reportGattError(BluetoothGattCharacteristic characteristic)
			throws BleStatusException {
		Timber.e("Bluetooth Gatt failed");
		if (cipher == null) {
			throw new BleStatusException(0);
		}

		int errorCode = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 0);
		Timber.w("Failed with error code: %s", statusName(errorCode));
	}

	/**
	 * Returns the STATUS_NAMES entry when the status is a valid index, e.g. 1 gives entry 1.
	 * Otherwise it returns the number itself, e.g. -5 gives "-5".
	 */
	private static String statusName(int status) {
		if (status >= 0 && status < GattUuids.STATUS_NAMES.length) {
			return String.valueOf(GattUuids.STATUS_NAMES[status]);
		}
		return String.valueOf(status);
	}

	/**
	 * Returns the GATT status from the write callback without checking it. Callers such as
	 * sendEncryptedCommand decide whether a failure ends the exchange.
	 */
	protected int writeBytes(final byte[] value, final UUID serviceUuid,
			final UUID characteristicUuid) throws BleStatusException {
		if (cancelled) {
			throw new BleStatusException(0);
		}
		try {
			final BluetoothGattCharacteristic target = gatt.getService(serviceUuid)
					.getCharacteristic(characteristicUuid);
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Clear the previous value before setting the new one.
					target.setValue((byte[]) null);

					target.setValue(value);
					gatt.writeCharacteristic(target);
				}
			});

			awaitResponse();
			return status;
		} catch (InterruptedException | NullPointerException e) {
			e.printStackTrace();
			throw new BleStatusException(0);
		}
	}

	protected int writeString(final String value, final UUID serviceUuid,
			final UUID characteristicUuid) throws BleStatusException {
		if (cancelled) {
			throw new BleStatusException(0);
		}
		try {
			final BluetoothGattCharacteristic target = gatt.getService(serviceUuid)
					.getCharacteristic(characteristicUuid);
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Clear the previous value before setting the new one.
					target.setValue((byte[]) null);

					target.setValue(value);
					gatt.writeCharacteristic(target);
				}
			});

			awaitResponse();
			return status;
		} catch (InterruptedException | NullPointerException e) {
			e.printStackTrace();
			throw new BleStatusException(0);
		}
	}

	protected int writeFormattedValue(final int format, final int value, final UUID serviceUuid,
			final UUID characteristicUuid) throws BleStatusException {
		if (cancelled) {
			throw new BleStatusException(0);
		}
		try {
			final BluetoothGattCharacteristic target = gatt.getService(serviceUuid)
					.getCharacteristic(characteristicUuid);
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Clear the previous value before setting the new one.
					target.setValue((byte[]) null);

					// Packs the integer in the given format at offset 0. readLongResponse uses
					// this to send each chunk offset as an unsigned 32-bit number.
					target.setValue(value, format, 0);
					gatt.writeCharacteristic(target);
				}
			});

			awaitResponse();
			return status;
		} catch (InterruptedException | NullPointerException e) {
			e.printStackTrace();
			throw new BleStatusException(0);
		}
	}

	/**
	 * Refuses to start when cancelled and turns an interrupt during the sleep into status 0.
	 */
	protected void sleepMillis(int millis) throws BleStatusException {
		if (cancelled) {
			throw new BleStatusException(0);
		}
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new BleStatusException(0);
		}
	}

	protected void awaitResponse() throws InterruptedException {
		responseSemaphore.acquire();
	}

	private void releaseResponse() {
		responseSemaphore.release();
	}

	/**
	 * Stops only later GATT operations and deliveries. An operation already waiting stays blocked
	 * until its callback arrives.
	 */
	public void cancel() {
		this.cancelled = true;
	}

	protected abstract Object executePlain() throws BleStatusException;

	protected abstract Object executeEncrypted() throws BleStatusException;

	public Object getTag() {
		return this.tag;
	}

	/**
	 * Returns this so the owner can be set in the same expression that builds the task.
	 */
	public GattTask setOwner(Object tag) {
		this.tag = tag;
		return this;
	}
}
