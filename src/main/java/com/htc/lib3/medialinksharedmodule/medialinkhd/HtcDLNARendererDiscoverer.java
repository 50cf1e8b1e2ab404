/*
 * Waits, with a timeout, for one specific renderer, named by ID or IP address, to show up after a
 * renderer list refresh. startDiscover stores the listener and asks the manager to refresh. Each
 * renderer then passed to checkIfMatchRenderer is compared with the stored ID and IP. The timer
 * thread and checkIfMatchRenderer both lock mTimerObj and clear the listener before returning.
 * This way the listener gets either onDiscovered or onTimeout, and at most once.
 */
package com.htc.lib3.medialinksharedmodule.medialinkhd;

import com.htc.lib3.medialinksharedmodule.htcdlnainterface.DLNARendererData;
import com.htc.lib3.medialinksharedmodule.htcdlnainterface.DLNAStatusBarData;

import java.util.Timer;
import java.util.TimerTask;

/**
 * This helper class is used to discover renderers before connecting
 */
class HtcDLNARendererDiscoverer {
    private final static String LOG_TAG = "HtcDLNADiscoverRendererHelper";
    private String mRendererID = null;
    private long mRendererIP = -1;
    private DLNAStatusBarData mStatusBarData = null;
    HtcDLNARendererDiscoverListener mRendererDiscoverListener = null;
    private Timer mDiscoverTimer = null;
    /**
     * Set by the timer task while holding mTimerObj. Once true, checkIfMatchRenderer reports no
     * match until setTimeout or cancelTimer resets it.
     */
    boolean mTimeoutFlag = false;
    Object mTimerObj = new Object();

    private HtcDLNAServiceManager mManager = null;

    public HtcDLNARendererDiscoverer(HtcDLNAServiceManager manager) {
        mManager = manager;
    }

    class ConnectTimerTask extends TimerTask {
        final HtcDLNARendererDiscoverer discoverer;

        ConnectTimerTask(HtcDLNARendererDiscoverer discoverer) {
            this.discoverer = discoverer;
        }

        @Override
        public void run() {
            Log.d(LOG_TAG, "Renderer discoverer timeout!!!");
            // Holding the same lock as checkIfMatchRenderer means a match in progress finishes
            // before the timeout is flagged, and the reverse.
            synchronized (discoverer.mTimerObj) {
                discoverer.mTimeoutFlag = true;
                if (discoverer.mRendererDiscoverListener != null) {
                    discoverer.mRendererDiscoverListener.onTimeout();
                    discoverer.mRendererDiscoverListener = null;//Set it null preventing calling onTimeout again.
                }
            }
        }
    }


    /**
     * A cancelled Timer cannot take new tasks, so any earlier timer is cancelled and a new daemon
     * Timer is created. Per Timer.schedule, the timeout is in milliseconds.
     */
    public void setTimeout(long timeout) {
        if (mDiscoverTimer != null) {
            mDiscoverTimer.cancel();
        }

        mTimeoutFlag = false;
        mDiscoverTimer = new Timer(true);
        mDiscoverTimer.schedule(new ConnectTimerTask(this), timeout);
    }

    /**
     * Drops any pending timeout without calling the listener, which stays set so later matches can
     * still report.
     */
    public void cancelTimer() {
        if (mDiscoverTimer != null) {
            mDiscoverTimer.cancel();//discard all tasks in queue
            mDiscoverTimer.purge();
            mDiscoverTimer = null;
        }
        mTimeoutFlag = false;
    }

    public void setRendererID(String rendererID) {
        mRendererID = rendererID;
    }

    public void setRendererIP(String ip) {
        // stored offset by one so it can be compared with DLNARendererData.getIpAddress()
        mRendererIP = WirelessDisplayHelper.getIPLong(ip) + 1;
        Log.d(LOG_TAG, "[setRendererIP] ip = " + ip + ", long = " + mRendererIP);
    }

    /**
     * Compares against the value stored by setRendererIP, which already includes its +1 offset.
     */
    public boolean isRendererFound(long ip) {
        Log.d(LOG_TAG, "[isRendererFound] ip = " + ip + ", mRendererIP = " + mRendererIP);
        return mRendererIP == ip;
    }

    public boolean isRendererFound(String id) {
        Log.d(LOG_TAG, "[isRendererFound] id = " + id + ", mRendererID = " + mRendererID);
        return id.equals(mRendererID);
    }

    public boolean checkIfMatchRenderer(DLNARendererData renderer) {
        boolean ret = false;
        Log.d(LOG_TAG, "[checkIfMatchRenderer] ip = " + renderer.getIpAddress() + ", renderer = " + renderer.getRendererId());

        synchronized (mTimerObj) {
            if (mRendererDiscoverListener == null || mTimeoutFlag) {//Avoid calling onDiscovered in scanning method more than once.
                return false;//Prevent timer had timeout.
            }

            // The IP check runs first, and the ID check runs only when the IP does not match.
            if (isRendererFound(renderer.getIpAddress()) || isRendererFound(renderer.getRendererId())) {
                if (mDiscoverTimer != null) {
                    // The timer is cancelled but kept; a later setTimeout or cancelTimer replaces
                    // or clears it.
                    mDiscoverTimer.cancel();
                }

                HtcDLNARendererDiscoverListener listener = mRendererDiscoverListener;
                mRendererDiscoverListener = null;//Removed listener in order to Avoid calling onDiscovered in scanning method more than once.
                listener.onDiscovered(renderer.getRendererId(), renderer.getRendererName());
                ret = true;
            }
        }
        return ret;
    }

    /**
     * The listener is stored before the refresh so renderers reported afterwards can be matched.
     * Set the ID or IP and the timeout first, because matching uses them.
     */
    public void startDiscover(HtcDLNARendererDiscoverListener rendererDiscoverListener) {
        mRendererDiscoverListener = rendererDiscoverListener;
        mManager.refreshRendererList();
    }

    /**
     * Only holds the status bar data for the caller; nothing in this class reads it.
     */
    public void setStatusBarData(DLNAStatusBarData statusbardata) {
        mStatusBarData = statusbardata;
    }

    public DLNAStatusBarData getStatusBarData() {
        return mStatusBarData;
    }
}
