package com.htc.camera;

import android.os.Handler;
import android.os.Message;

/**
 * MessageUtil
 */
public class MessageUtil
{
	// =========================================================================
	// Public Static Methods
	// =========================================================================
	
	/**
	 * Checks if message has been sent for the handler.
	 * @param handler Handler to send to.
	 * @param messageType Message type to check.
	 * @return True if message with the message type has been queued for the handler.
	 */
	public static boolean hasMessage(Handler handler, int messageType)
	{
		// A null handler is logged and ignored, so it reads as no queued message.
		if (null == handler) {
			LOG.E(TAG, "handler = null");
			return false;
		}
		
		return handler.hasMessages(messageType);
	}
	
	/**
	 * Removes messages of the given type from the queue.
	 * @param handler Handler to send to.
	 * @param messageType The message type to remove.
	 */
	public static void removeMessage(Handler handler, int messageType)
	{
		if (null == handler) {
			LOG.E(TAG, "handler = null");
			return;
		}
		
		handler.removeMessages(messageType);
		return;
	}
	
	/**
	 * Removes a Runnable callback from the message queue.
	 * @param handler Handler to send to.
	 * @param callback Runnable to remove.
	 */
	public static void removeCallback(Handler handler, Runnable callback)
	{
		if (null == handler) {
			LOG.E(TAG, "handler = null");
			return;
		}
		
		if (null == callback) {
			LOG.E(TAG, "callback = null");
			return;
		}
		
		handler.removeCallbacks(callback);
		return;
	}
	
	/**
	 * Sends a Message containing only the type of message to the Handler's message queue immediately.
	 * @param handler Handler to send to.
	 * @param messageType The type of message to be sent.
	 */
	public static void sendMessage(Handler handler, int messageType)
	{
		if (null == handler) {
			LOG.E(TAG, "handler = null");
			return;
		}
		
		handler.sendEmptyMessage(messageType);
		return;
	}
	
	/**
	 * Sends a Message containing only the type of message to the Handler's message queue after the specified amount of time elapses.
	 * @param handler Handler to send to.
	 * @param messageType The type of message to be sent.
	 * @param delayMilliSeconds The delay (in milliseconds) until the message will be delivered.
	 */
	public static void sendMessageDelayed(Handler handler, int messageType, long delayMilliSeconds)
	{
		if (null == handler) {
			LOG.E(TAG, "handler = null");
			return;
		}
		
		handler.sendEmptyMessageDelayed(messageType, delayMilliSeconds);
		return;
	}
	
	/**
	 * Removes the messages with the same type as specified one, and sends the new one containing only the type of message to the Handler's message queue immediately.
	 * @param handler Handler to send to.
	 * @param messageType The type of message to be sent.
	 */
	public static void resendMessage(Handler handler, int messageType)
	{
		if (null == handler) {
			LOG.E(TAG, "handler = null");
			return;
		}
		
		// Removing before sending leaves only the new message of this type in the queue.
		handler.removeMessages(messageType);
		handler.sendEmptyMessage(messageType);
		return;
	}
	
	/**
	 * Removes the messages with the same type as specified one, and sends the new one containing only the type of message to the Handler's message queue after the specified amount of time elapses.
	 * @param handler Handler to send to.
	 * @param messageType The type of message to be sent.
	 * @param delayMilliSeconds The delay (in milliseconds) until the message will be delivered.
	 */
	public static void resendMessageDelayed(Handler handler, int messageType, long delayMilliSeconds)
	{
		if (null == handler) {
			LOG.E(TAG, "handler = null");
			return;
		}
		
		handler.removeMessages(messageType);
		handler.sendEmptyMessageDelayed(messageType, delayMilliSeconds);
		return;
	}
	
	/**
	 * Obtains a new Message from the global message pool with the given
	 * type of message, arg1, arg2 and object, and sends it to the handler.
	 * @param handler Handler to send to.
	 * @param messageType The type of message to be sent.
	 * @param arg1 The first argument for the new message.
	 * @param arg2 The second argument for the new message.
	 * @param message An object for the new message.
	 */
	public static void sendMessageObject(Handler handler, int messageType, int arg1, int arg2, Object message)
	{
		if (null == handler) {
			LOG.E(TAG, "handler = null");
			return;
		}
		
		// sendToTarget posts to the handler passed to obtain.
		Message.obtain(handler, messageType, arg1, arg2, message).sendToTarget();
		return;
	}
	
	/**
	 * Obtains a new Message from the global message pool with the given
	 * type of message, arg1, arg2 and object,
	 * and sends it to the Handler's message queue after the specified amount of time elapses.
	 * @param handler Handler to send to.
	 * @param messageType The type of message to be sent.
	 * @param arg1 The first argument for the new message.
	 * @param arg2 The second argument for the new message.
	 * @param message An object for the new message.
	 * @param delayMilliSeconds The delay (in milliseconds) until the message will be delivered.
	 */
	public static void sendMessageObjectDelayed(Handler handler, int messageType, int arg1, int arg2, Object message, long delayMilliSeconds)
	{
		if (null == handler) {
			LOG.E(TAG, "handler = null");
			return;
		}
		
		handler.sendMessageDelayed(Message.obtain(handler, messageType, arg1, arg2, message), delayMilliSeconds);
		return;
	}
	
	/**
	 * Obtains a new Message from the global message pool with the given
	 * type of message, arg1, arg2 and object, removes the duplicates first and sends it.
	 * @param handler Handler to send to.
	 * @param messageType The type of message to be sent.
	 * @param arg1 The first argument for the new message.
	 * @param arg2 The second argument for the new message.
	 * @param message An object for the new message.
	 */
	public static void resendMessageObject(Handler handler, int messageType, int arg1, int arg2, Object message)
	{
		if (null == handler) {
			LOG.E(TAG, "handler = null");
			return;
		}
		
		// The message is obtained before removeMessages, so it is not among the messages removed.
		Message msg = Message.obtain(handler, messageType, arg1, arg2, message);
		handler.removeMessages(messageType);
		msg.sendToTarget();
		return;
	}
	
	/**
	 * Obtains a new Message from the global message pool with the given
	 * type of message, arg1, arg2 and object, removes the duplicates first,
	 * and sends it to the Handler's message queue after the specified amount of time elapses.
	 * @param handler Handler to send to.
	 * @param messageType The type of message to be sent.
	 * @param arg1 The first argument for the new message.
	 * @param arg2 The second argument for the new message.
	 * @param message An object for the new message.
	 * @param delayMilliSeconds The delay (in milliseconds) until the message will be delivered.
	 */
	public static void resendMessageObjectDelayed(Handler handler, int messageType, int arg1, int arg2, Object message, long delayMilliSeconds)
	{
		if (null == handler) {
			LOG.E(TAG, "handler = null");
			return;
		}
		
		Message msg = Message.obtain(handler, messageType, arg1, arg2, message);
		// Earlier messages of this type are dropped, and only this one is delivered after the
		// delay.
		handler.removeMessages(messageType);
		handler.sendMessageDelayed(msg, delayMilliSeconds);
		return;
	}
	
	// =========================================================================
	// Protected Constants
	// =========================================================================
	
	/** Tag for logging. */
	protected static final String TAG = "MessageHandler";
}
