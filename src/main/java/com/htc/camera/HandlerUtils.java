/*
 * Static pass-throughs to android.os.Handler keyed by message what: check, remove, post now, post
 * delayed, or post with two ints and an object. Every send returns the Handler's own boolean
 * result.
 */
package com.htc.camera;

import android.os.Handler;

/**
 * Message helpers for {@link Handler}; the "resend" forms drop pending messages of the same
 * what first.
 */
public final class HandlerUtils
{
	/**
	 * Private constructor, so the class is never instantiated.
	 */
	private HandlerUtils()
	{
	}

	public static boolean hasMessage(Handler handler, int what)
	{
		return handler.hasMessages(what);
	}

	public static void removeMessage(Handler handler, int what)
	{
		handler.removeMessages(what);
	}

	public static void removeCallback(Handler handler, Runnable r)
	{
		handler.removeCallbacks(r);
	}

	public static boolean sendMessage(Handler handler, int what)
	{
		return handler.sendEmptyMessage(what);
	}

	public static boolean sendMessageDelayed(Handler handler, int what, long delayMillis)
	{
		return handler.sendEmptyMessageDelayed(what, delayMillis);
	}

	public static boolean sendMessageObject(Handler handler, int what, int arg1, int arg2, Object obj)
	{
		return handler.sendMessage(handler.obtainMessage(what, arg1, arg2, obj));
	}

	public static boolean resendMessage(Handler handler, int what)
	{
		// Removing first means two quick resendMessage(h, 5) calls on one thread leave one what-5
		// message queued, not two.
		handler.removeMessages(what);
		return handler.sendEmptyMessage(what);
	}

	public static boolean resendMessageObject(Handler handler, int what, int arg1, int arg2, Object obj)
	{
		handler.removeMessages(what);
		return sendMessageObject(handler, what, arg1, arg2, obj);
	}

	public static boolean resendMessageObjectDelayed(Handler handler, int what, int arg1, int arg2, Object obj, long delayMillis)
	{
		// Pending messages with this what are dropped even if they were due sooner than the new
		// delay.
		handler.removeMessages(what);
		return handler.sendMessageDelayed(handler.obtainMessage(what, arg1, arg2, obj), delayMillis);
	}
}
