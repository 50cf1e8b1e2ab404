/*
 * Stands in for the Taobao TAE SDK's failure callback.
 */
package com.taobao.tae.sdk.callback;

public interface FailureCallback {
	void onFailure(int code, String msg);
}
