/*
 * Stands in for the Taobao TAE SDK's environment list, in the order of the per-index tables of
 * ConfigManager.init (daily test, online, pre-release, sandbox).
 */
package com.taobao.tae.sdk;

public enum TaeSdkEnvironment {
	TEST, ONLINE, PRE, SANDBOX
}
