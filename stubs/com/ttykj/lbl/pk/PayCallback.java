/*
 * Stand-in for the billing service's SDK (not the real service): the answers to a payment request.
 */
package com.ttykj.lbl.pk;

public interface PayCallback {
	void onSuccess();

	void onFailure();

	void onCancel();
}
