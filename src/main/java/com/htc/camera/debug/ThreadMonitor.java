/*
 * Watches registered threads for stalls by pinging each one's message queue from a background
 * thread. A thread joins by calling startMonitorCurrentThread on itself, which builds a
 * MonitorTarget whose Handler is bound to that thread. Every three seconds the monitor thread
 * posts MSG_CHECK_RESPOND there and counts unanswered pings in pendingAcks. Handling the ping
 * calls ack, which records the response time and clears the count. Once the count reaches
 * checkInterval, the stall is logged with a stack trace, and the interval grows the longer the
 * thread stays silent.
 */
package com.htc.camera.debug;

import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public final class ThreadMonitor
{
    // [[ CONSTANTS
    private static final boolean ENABLED = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;

    /**
     * Message code for the ping; only MonitorTarget's handler acts on it.
     */
    private static final int MSG_CHECK_RESPOND = Integer.MAX_VALUE;

    /**
     * Formats the last response as month/day and time of day in the default locale.
     */
    private static final DateFormat m_DateTimeFormat = new SimpleDateFormat("MM/dd HH:mm:ss.SSS");
    // ]] CONSTANTS

    // [[ TYPES
    static final class MonitorTarget
    {
        // [[ FIELDS
        public final Handler handler;
        public volatile int checkInterval;
        public volatile long lastResponseNanos;
        /**
         * Pings sent since the last ack. The monitor thread increments it, and it is reset by ack
         * or by a stall report.
         */
        public volatile int pendingAcks;
        public final WeakReference<Thread> thread;
        public final int tid;
        // ]] FIELDS

        public MonitorTarget(Thread thread)
        {
            // Created on the thread being registered, so the no-argument Handler binds to that
            // thread's Looper and ack later runs on it; a thread without a Looper cannot be
            // registered.
            this.handler = new Handler()
            {
                /* (non-Javadoc)
                 * @see android.os.Handler#handleMessage(android.os.Message)
                 */
                @Override
                public void handleMessage(Message msg)
                {
                    switch (msg.what)
                    {
                        case MSG_CHECK_RESPOND:
                        {
                            final ThreadMonitor monitor = (ThreadMonitor)msg.obj;
                            // Runs on the monitored thread, which is how ack identifies the sender
                            // through Thread.currentThread.
                            monitor.ack();
                            break;
                        }
                    }
                }
            };
            this.checkInterval = 1;
            this.lastResponseNanos = System.nanoTime();
            this.pendingAcks = 0;
            this.thread = new WeakReference<Thread>(thread);
            this.tid = Process.myTid();
        }
    }

    private static final class EntryRunnable implements Runnable
    {
        private final WeakReference<ThreadMonitor> m_Monitor;

        public EntryRunnable(ThreadMonitor monitor)
        {
            // The monitor is held weakly and run resolves it once. If it has already been
            // collected, the thread logs and ends without monitoring.
            m_Monitor = new WeakReference<ThreadMonitor>(monitor);
        }

        /* (non-Javadoc)
         * @see java.lang.Runnable#run()
         */
        @Override
        public void run()
        {
            final ThreadMonitor monitor = m_Monitor.get();
            if (monitor != null)
                monitor.monitorThreadEntry();
            else
                Log.e("ThreadMonitor", "Cannot access ThreadMonitor");
        }
    }
    // ]] TYPES

    // [[ FIELDS
    private volatile boolean m_Abort;
    private final Thread m_MonitorThread;
    private final ArrayList<MonitorTarget> m_Targets;
    // ]] FIELDS

    // [[ CONSTRUCTOR/FINALIZER
    public ThreadMonitor()
    {
        m_Targets = new ArrayList<>();

        // Start monitor thread
        if (ENABLED)
        {
            // The monitor thread starts only when the debug flag is on. Otherwise m_MonitorThread
            // stays null and startMonitorCurrentThread registers nothing.
            m_MonitorThread = new Thread(new EntryRunnable(this));
            m_MonitorThread.start();
        }
        else
            m_MonitorThread = null;
    }
    // ]] CONSTRUCTOR/FINALIZER

    // [[ PUBLIC METHODS
    public void abort()
    {
        // The interrupt wakes the monitor from its sleep so it sees the flag, exits the loop and
        // clears all targets.
        m_Abort = true;
        if (m_MonitorThread != null)
            m_MonitorThread.interrupt();
    }

    // [[ PRIVATE METHODS
    final void ack()
    {
        // Find the target thread
        final Thread thread = Thread.currentThread();
        // Only a thread in the list is acked. Any other thread, such as one whose ping was queued
        // before it called stopMonitorCurrentThread, falls out of the loop and is logged as
        // invalid.
        synchronized (m_Targets)
        {
            for (MonitorTarget target : m_Targets)
            {
                if (thread == target.thread.get())
                {
                    target.lastResponseNanos = System.nanoTime();
                    // The reset happens only when pings were outstanding. Recomputing the interval
                    // right after setting lastResponseNanos to now brings it back to 1.
                    if (target.pendingAcks > 0)
                    {
                        target.pendingAcks = 0;
                        this.updateThreadCheckInterval(target);
                    }
                    return;
                }
            }
        }

        // Target thread not found
        Log.e("ThreadMonitor", "Invalid ACK from thread '" + thread.getName() + "'");
    }

    private void monitorThreadEntry()
    {
        Log.w("ThreadMonitor", "***** START *****");
        while (!m_Abort)
        {
            try
            {
                Thread.sleep(3000);
            }
            catch (InterruptedException e)
            {
                // An interrupt without abort just starts a fresh three-second sleep and skips this
                // round of checks.
                if (m_Abort)
                    break; // Abort monitoring
                else
                {
                    Log.w("ThreadMonitor", "***** INTERRUPTED *****");
                    // Restart monitoring
                    continue;
                }
            }

            // The whole sweep, including stack trace logging, holds this lock, so ack, start and
            // stop on other threads wait until it finishes.
            synchronized (m_Targets)
            {
                // For a thread that stops answering: the first tick sends a ping and pendingAcks
                // becomes 1. Three seconds later 1 ≥ checkInterval 1, so a report is logged, the
                // count resets, and the still-queued ping counts again. Under 30 s of silence this
                // repeats every tick; with checkInterval 2, reports come every second tick.
                for (MonitorTarget target : m_Targets)
                {
                    final Thread thread = target.thread.get();
                    final Handler handler = target.handler;

                    // Skip died thread
                    if (thread == null)
                        continue;

                    // Check pending ACK
                    if (target.pendingAcks > 0 && target.pendingAcks >= target.checkInterval)
                    {
                        final long lastResponseNanos = target.lastResponseNanos;
                        // Convert the monotonic response time to wall-clock time
                        final String lastResponse = m_DateTimeFormat.format(new Date(System.currentTimeMillis() - (System.nanoTime() - lastResponseNanos) / 1000000L));
                        String timeString;
                        final long durationNanos = System.nanoTime() - lastResponseNanos;
                        // A gap of 3,723 seconds gives hours 1, minutes 2 and seconds 3, so the
                        // form with hours is chosen.
                        final long durationHours = durationNanos / (60 * 60 * 1000000000L);
                        final long durationMinutes = (durationNanos % (60 * 60 * 1000000000L)) / (60 * 1000000000L);
                        final long durationSeconds = (durationNanos % (60 * 1000000000L)) / (1000000000L);
                        final long durationDeciSeconds = (durationNanos % (1000000000L)) / (100000L);
                        if (durationHours > 0)
                            timeString = durationHours + ":" + durationMinutes + ":" + durationSeconds + "." + durationDeciSeconds;
                        else if (durationMinutes > 0)
                            timeString = durationMinutes + ":" + durationSeconds + "." + durationDeciSeconds;
                        else
                            timeString = durationSeconds + "." + durationDeciSeconds + " sec";
                        target.pendingAcks = 0;
                        Log.w("ThreadMonitor", "Thread '" + thread.getName() + "' (tid = " + target.tid + ") is not responding, last response time = " + lastResponse + " (" +
                              timeString + " ago)");
                        ThreadMonitor.printStackTrace(target);
                        this.updateThreadCheckInterval(target);
                    }

                    // Send check message
                    if (!handler.hasMessages(MSG_CHECK_RESPOND))
                    {
                        final Message checkMsg = handler.obtainMessage(MSG_CHECK_RESPOND, this);
                        if (checkMsg == null)
                        {
                            Log.e("ThreadMonitor", "Cannot create message for thread '" + thread.getName() + "'");
                            // A failed create or send skips the increment, so no count is added
                            // for a ping that was never queued.
                            continue;
                        }
                        if (!handler.sendMessage(checkMsg))
                        {
                            Log.e("ThreadMonitor", "Cannot send message to thread '" + thread.getName() + "'");
                            continue;
                        }
                    }
                    // At most one ping stays queued per thread, yet this count grows every tick,
                    // so a blocked thread keeps adding counts against the same queued message.
                    ++target.pendingAcks;
                }
            }
        }

        synchronized (m_Targets)
        {
            m_Targets.clear();
        }

        Log.w("ThreadMonitor", "***** END *****");
    }

    private static void printStackTrace(MonitorTarget target)
    {
        final Thread thread = target.thread.get();
        if (thread != null)
        {
            final StackTraceElement[] stackTrace = thread.getStackTrace();
            Log.w("ThreadMonitor", "Stack trace for thread '" + thread.getName() + "' (tid = " + target.tid + ")");
            for (int i = 0; i < stackTrace.length; ++i)
                Log.w("ThreadMonitor", "    -> " + Debugger.getStackTraceElementString(stackTrace[i], true, true));
        }
        else
            Log.e("ThreadMonitor", "Thread (tid = " + target.tid + ") is died");
    }

    /**
     * Maps the length of silence to the pings needed before the next report. With the three-second
     * tick, 1, 2, 10, 20 and 100 pings mean reports about every 3 s, 6 s, 30 s, 1 min and 5 min.
     */
    private void updateThreadCheckInterval(MonitorTarget target)
    {
        final long durationNanos = System.nanoTime() - target.lastResponseNanos;
        if (durationNanos <= 30000000000L) // 30 seconds
            target.checkInterval = 1;
        else if (durationNanos <= 60000000000L) // 60 seconds (1 minute)
            target.checkInterval = 2;
        else if (durationNanos <= 120000000000L) // 2 minutes
            target.checkInterval = 10;
        else if (durationNanos <= 300000000000L) // 5 minutes
            target.checkInterval = 20;
        else
            target.checkInterval = 100;
    }

    public void startMonitorCurrentThread()
    {
    	if (m_Abort || !ENABLED)
    		return;

        // Check existence
        final Thread thread = Thread.currentThread();
        synchronized (m_Targets)
        {
            for (MonitorTarget t : m_Targets)
            {
                // A thread that is already registered is left as it is, so repeated calls add no
                // duplicates.
                if (thread == t.thread.get())
                    return;
            }

            // Start monitoring
            final MonitorTarget target = new MonitorTarget(thread);
            m_Targets.add(target);
            Log.v("ThreadMonitor", "Start monitoring thread '" + thread.getName() + "' (tid = " + target.tid + ")");
        }
    }

    public void stopMonitorCurrentThread()
    {
        // Must be called from the monitored thread itself, since matching uses the current thread;
        // a thread not in the list is ignored.
        final Thread thread = Thread.currentThread();
        synchronized (m_Targets)
        {
            for (int i = m_Targets.size() - 1; i >= 0; --i)
            {
                final MonitorTarget target = m_Targets.get(i);
                if (thread == target.thread.get())
                {
                    m_Targets.remove(i);
                    Log.v("ThreadMonitor", "Stop monitoring thread '" + thread.getName() + "' (tid = " + target.tid + ")");
                    return;
                }
            }
        }
    }
    // ]] PRIVATE METHODS
}
