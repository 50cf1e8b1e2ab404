/*
 * Stands in for the Taobao TAE SDK's web view settings; the shopping pages are not shown here.
 */
package com.taobao.tae.sdk.webview;

public class TaeWebViewUiSettings {
}
