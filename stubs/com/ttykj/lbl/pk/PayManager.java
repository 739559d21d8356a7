/*
 * Stand-in for the billing service's SDK (not the real service): it takes no payment and answers every
 * request unpaid, on the main thread. Only a test's own call to setPaid(true) makes it answer paid.
 */
package com.ttykj.lbl.pk;

import android.os.Handler;
import android.os.Looper;

public final class PayManager {
	private static final PayManager instance = new PayManager();

	private volatile boolean paid;

	public static PayManager getInstance() {
		return instance;
	}

	/** For a test's own call only. */
	public void setPaid(boolean paid) {
		this.paid = paid;
	}

	public void pay(boolean repeat, String code, int price, String name, final PayCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (paid)
					callback.onSuccess();
				else
					callback.onFailure();
			}
		});
	}
}
