/*
 * Blocks the task's worker thread for a fixed number of milliseconds so it can sit between other
 * tasks in a queue. It touches no characteristic and always yields null.
 */
package com.lanmetia.main.bluetooth.command;

import android.annotation.TargetApi;
import android.os.Build;

import com.lanmetia.main.bluetooth.BleCallback;
import com.lanmetia.main.bluetooth.exception.BleStatusException;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class DelayTask extends GattTask implements Runnable {
	private int delayMillis;

	public DelayTask(int delayMillis, BleCallback listener) {
		super(listener);
		this.delayMillis = delayMillis;
	}

	@Override
	protected Object executePlain() throws BleStatusException {
		return sleepPlain();
	}

	@Override
	protected Object executeEncrypted() throws BleStatusException {
		return sleepEncrypted();
	}

	protected Void sleepPlain() throws BleStatusException {
		try {
			Thread.sleep(delayMillis);
		} catch (InterruptedException e) {
			e.printStackTrace();
			// An interrupt becomes a status-0 BleStatusException, which GattTask.run reports
			// through notifyError instead of notifySuccess.
			throw new BleStatusException(0);
		}
		return null;
	}

	/**
	 * Encrypted mode sleeps the same way and leaves the cipher counter untouched.
	 */
	protected Void sleepEncrypted() throws BleStatusException {
		return sleepPlain();
	}
}
