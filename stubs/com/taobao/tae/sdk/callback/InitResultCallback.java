/*
 * Stands in for the Taobao TAE SDK's initialisation callback.
 */
package com.taobao.tae.sdk.callback;

public interface InitResultCallback extends FailureCallback {
	void onSuccess();
}
