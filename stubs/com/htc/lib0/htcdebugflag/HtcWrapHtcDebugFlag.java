// Stand-in for the maker's platform library class com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag (device debug flag), not in the tree.
package com.htc.lib0.htcdebugflag;

public class HtcWrapHtcDebugFlag
{
	/**
	 * Whether the device is a debug build; off on this host.
	 */
	public static final boolean Htc_DEBUG_flag = false;
}
