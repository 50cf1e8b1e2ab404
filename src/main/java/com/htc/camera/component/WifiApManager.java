package com.htc.camera.component;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.htc.camera.LOG;

import java.lang.reflect.Method;

public class WifiApManager {
    /**
     * State of wifi AP
     */
    private enum STATE {
        /**
         * Wifi AP state is disabling
         */
        DISABLING,
        /**
         * Wifi AP state is disabled
         */
        DISABLED,
        /**
         * Wifi AP state is enabling
         */
        ENABLING,
        /**
         * Wifi AP state is enabled
         */
        ENABLED,
        /**
         * Wifi AP state is failed to get state
         */
        FAILED
    }
    private Context m_Context = null;
    private final WifiManager m_WifiManager;

    /**
     * Constructor of WifiApManager
     * 
     * @param context
     *            Global information about an application environment.
     */
    public WifiApManager(Context context) {
        m_Context = context;
        // initialize wifi manager
        m_WifiManager = (WifiManager) m_Context.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Enable or disable the Wifi AP on device by Wifi manager
     * 
     * @param wifiConfig
     *            Use to describe an available Wifi network, or settings for access point.
     * @param enabled
     *            Flag indicates turn on Wifi AP or off
     * @return {@code true} if the AP operation succeeded, {@code false} otherwise
     */
    public boolean setWifiApEnabled(WifiConfiguration wifiConfig, boolean enabled) {
        boolean result = false;
        try {
            // Wi-Fi is switched off before the access point is turned on; turning the access point
            // off leaves Wi-Fi unchanged.
            if (enabled) { // disables WIFI before turning on AP
                m_WifiManager.setWifiEnabled(false);
            }
            // The method is looked up by reflection; when it is absent or throws, the failure is
            // logged and false is returned.
            Method method = m_WifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class,
                    boolean.class);
            result = (Boolean) method.invoke(m_WifiManager, wifiConfig, enabled);
        } catch (Exception e) {
            LOG.E("WifiApManager", "setWifiApEnabled() - ", e);
        }
        return result;
    }

    /**
     * Get the Wifi AP state
     * 
     * @return STATE Current state of Wifi AP
     */
    public STATE getWifiApState() {
        // FAILED is returned whenever reflection or the state mapping fails.
        STATE state = STATE.FAILED; // use FAILED as default
        try {
            Method method = m_WifiManager.getClass().getMethod("getWifiApState");
            int tmp = (Integer) method.invoke(m_WifiManager);
            // Map states reported with an offset of 10
            if (tmp >= 10) {
                tmp = tmp - 10;
            }
            STATE[] enums = STATE.class.getEnumConstants(); // Invoke to get enums from STATE object
            // The enum order must match the reported state numbers; an index outside the array is
            // caught below and gives FAILED.
            state = enums[tmp];
        } catch (Exception e) {
            LOG.E("WifiApManager", "getWifiApState() - ", e);
        }
        return state;
    }

    /**
     * Check's if wifi AP is Enabled
     * <p>
     * 
     * @return Flag to indicate Wifi AP state
     * @see #getWifiApState()
     */
    public boolean isWifiApEnabled() {
        // Any failure to read the state counts as not enabled.
        return getWifiApState() == STATE.ENABLED;
    }
}
