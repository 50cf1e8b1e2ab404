/*
 * Measures elapsed time between named points. startTimer stamps a handle with System.nanoTime, and
 * checkInterval later subtracts that stamp from another handle's stamp or from the current time
 * and logs the result. Only handles created here are accepted; any other handle is logged and
 * ignored.
 */
package com.htc.camera.debug;

import android.util.Log;

import com.htc.camera.Handle;
import com.htc.lib1.cc.htcjavaflag.HtcBuildFlag;

import java.util.Locale;

public final class Profiler
{
    // [[ CONSTANTS
    public static final boolean IS_ENABLED = HtcBuildFlag.Htc_DEBUG_flag;

    private static final String TAG = "CameraProfiler";

    private static final double INTERVAL_UNIT_MSEC_PER_SEC = 1000.0;

    /**
     * Nanoseconds per second: 1000 × 1,000,000 = 1e9.
     */
    private static final double INTERVAL_UNIT_SEC = INTERVAL_UNIT_MSEC_PER_SEC * 1000000.0;
    /**
     * Nanoseconds per millisecond: 1e9 / 1000 = 1e6.
     */
    private static final double INTERVAL_UNIT_SEC_PER_MSEC = INTERVAL_UNIT_SEC / INTERVAL_UNIT_MSEC_PER_SEC;
    // ]]

    // [[ PUBLIC METHODS
    public static void checkInterval(Handle startTimer, Handle endTimer)
    {
        // Handles timer handle which can be safely check by Profiler only
        if (!(startTimer instanceof Profiler.TimerHandle))
        {
            Log.w(TAG, "checkInterval() - Invalid start timer handle");
            return; // Do nothing
        }
        if (!(endTimer instanceof Profiler.TimerHandle))
        {
            Log.w(TAG, "checkInterval() - Invalid end timer handle");
            return; // Do nothing
        }
        final TimerHandle internalStartTimer = (TimerHandle)startTimer;
        final TimerHandle internalEndTimer = (TimerHandle)endTimer;
        // The interval comes out negative if the end handle was created before the start handle.
        final long interval = internalEndTimer.startTimeNano - internalStartTimer.startTimeNano;
        Profiler.printIntervalLog(internalStartTimer.name + " -> " + internalEndTimer.name, interval);
    }

    public static void checkInterval(Handle startTimer, String name)
    {
        // Handles timer handle which can be safely check by Profiler only
        if (!(startTimer instanceof Profiler.TimerHandle))
        {
            Log.w(TAG, "checkInterval() - Invalid start timer handle");
            return; // Do nothing
        }
        final TimerHandle internalStartTimer = (TimerHandle)startTimer;
        // Measures from the start stamp up to this call.
        final long interval = System.nanoTime() - internalStartTimer.startTimeNano;
        Profiler.printIntervalLog(internalStartTimer.name + " -> " + name, interval);
    }

    public static Handle startTimer(String name)
    {
        Log.v(TAG, "[PROFILE] Start timer '" + name + "'");
        return new TimerHandle(name);
    }
    // ]] PUBLIC METHODS

    // [[ PRIVATE METHODS
    private static void printIntervalLog(String name, long interval)
    {
        // 2,500,000 ns gives 0.0025 s, so the short form "2.500 ms (2500000 ns)" is logged.
        // 1,500,000,000 ns reaches one second and logs "1.500 sec (1500.000 ms, 1500000000 ns)".
        // Locale.US keeps the decimal point a dot.
        final double intervalSec = interval / INTERVAL_UNIT_SEC;
        final double intervalMSec = interval / INTERVAL_UNIT_SEC_PER_MSEC;

        if (intervalSec < 1.f)
            Log.v(TAG, "[PROFILE][INTERVAL][" + name + "] " + String.format(Locale.US, "%.3f", intervalMSec) + " ms (" + interval + " ns)");
            else
                Log.v(TAG, "[PROFILE][INTERVAL][" + name + "] " + String.format(Locale.US, "%.3f", intervalSec) + " sec (" + String.format(Locale.US, "%.3f", intervalMSec) + " ms, " + interval + " ns)");
    }
    // ]]

    // [[ TYPES
    private static final class TimerHandle extends Handle
    {
        // [[ FIELDS
        public final String name;
        public final long startTimeNano;
        // ]] FIELDS

        public TimerHandle(String name)
        {
            // The base handle name carries a prefix, while the bare name is kept separately for
            // the interval labels.
            super("Profiler-Timer-" + name);
            this.name = name;
            this.startTimeNano = System.nanoTime();
        }
    }
    // ]] TYPES
}
