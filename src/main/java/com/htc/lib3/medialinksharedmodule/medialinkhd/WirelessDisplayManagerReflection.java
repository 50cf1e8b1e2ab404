/*
 * Wraps a wireless-display manager class that is reached only through reflection, so the library
 * can query and drive screen mirroring by class and member names alone. init loads that class into
 * a shared ReflectionUtil, reads the system-service name from a static field of a second class,
 * and fetches the service object from the Context; all three results live in static fields. Each
 * query or command checks isInited first and, if init has not succeeded, logs and returns a fixed
 * default instead of calling through. The get_ methods read named constants from the loaded class
 * the same way, so callers must run init before relying on any of them.
 */
package com.htc.lib3.medialinksharedmodule.medialinkhd;

import android.util.Log;
import android.content.Context;

/**
 * All state and behaviour are static; the instance from getInstance carries no fields of its own.
 */
public class WirelessDisplayManagerReflection {
    private static final String LOG_TAG = "WirelessDisplayManagerReflection";
    /**
     * Holds the loaded manager class and is used both to invoke methods on the service object and
     * to read its constants; it is released and dropped whenever init fails.
     */
    private static ReflectionUtil mWirelessDisplayManagerReflectionUtil = null;
    /**
     * Cached after the first lookup; init resets it to null on failure so the next attempt reads
     * the constant again.
     */
    private static String        mWirelessDisplayServiceName = null;
    /**
     * The service object every invokeMethod call targets; it is non-null whenever mInited is true.
     */
    private static Object        mWirelessDisplayManager = null;
    /**
     * Set only by init, after both the class and the service object are obtained; nothing in this
     * class sets it back to false.
     */
    private static boolean       mInited = false;
    private static final String  CLASS_HTCSERVICE = "com.htc.service.HtcService";
    private static final String  CLASS_WIRELESSDISPLAYMANAGER = "com.htc.service.WirelessDisplayManager";
    private static final String  CLASS_DONGLEINFO = "com.htc.service.DongleInfo";
    private static WirelessDisplayManagerReflection mWirelessDisplayManagerReflectionThis = null;

    /**
     * Creates the single instance on first call; synchronized so two first callers cannot each
     * construct one.
     */
    public static synchronized WirelessDisplayManagerReflection getInstance()
    {
    	if( mWirelessDisplayManagerReflectionThis == null )
    	{
    		mWirelessDisplayManagerReflectionThis = new WirelessDisplayManagerReflection();
    	}
    	return mWirelessDisplayManagerReflectionThis;
    }
    private WirelessDisplayManagerReflection(){
    }
    /**
     * Returns true if already initialised or if this call succeeds. On failure it releases the
     * helper and clears the cached name and service, so a later call starts from nothing.
     * Synchronized so concurrent callers do not both build the helper.
     */
    public static synchronized boolean init(Context context) {
        boolean ret = true;
        if(!mInited){
            if(mWirelessDisplayManagerReflectionUtil == null){
                mWirelessDisplayManagerReflectionUtil = new ReflectionUtil();
            }
            // A helper whose class load failed earlier is asked to load again; one that already
            // holds the class is reused.
            if (mWirelessDisplayManagerReflectionUtil.getClassObject() == null) {
                mWirelessDisplayManagerReflectionUtil.loadClass(CLASS_WIRELESSDISPLAYMANAGER);
            }
            // The service is looked up only once the manager class is present; if the class is
            // missing, init fails without touching the context.
            if (mWirelessDisplayManagerReflectionUtil.getClassObject() != null) {
                mWirelessDisplayManager = getWirelessDisplayManager(context);
                if(mWirelessDisplayManager !=null)
                   mInited = true;
            }
            // Covers both failure paths: the class did not load, or the context returned no
            // service for the name.
            if(!mInited){
            	if (mWirelessDisplayManagerReflectionUtil != null){
            		mWirelessDisplayManagerReflectionUtil.release();
            		mWirelessDisplayManagerReflectionUtil = null;
            	}
                mWirelessDisplayServiceName = null;
                mWirelessDisplayManager = null;
                Log.e(LOG_TAG, "[init] init WirelessDisplayManagerReflection failed.");
                ret = false;
            }
        } else{
            Log.d(LOG_TAG, "[init] already inited, dont need to init again.");
        }
        return ret;
    }

    public static boolean isInited() {
        return mInited;
    }

    /**
     * <p>Retrieve the <code>com.htc.service.WirelessDisplayManager</code> system service, whose
     * service name is read from <code>HtcService.WIRELESS_DISPLAY_SERVICE</code>.
     * @param context the context used to look up the system service
     */

    public static Object getWirelessDisplayManager(Context context) {
        // The HtcService helper is local and only the resulting name is kept. String.valueOf turns
        // a null field value into the text "null", which would then be cached as the name.
        if(mWirelessDisplayServiceName == null){
            ReflectionUtil clsHtcService = new ReflectionUtil();
            clsHtcService.loadClass(CLASS_HTCSERVICE);
            mWirelessDisplayServiceName = String.valueOf(clsHtcService.getFieldObject("WIRELESS_DISPLAY_SERVICE", null));            
            Log.d(LOG_TAG, "[getWirelessDisplayManager] got WirelessDisplayServiceName: " + mWirelessDisplayServiceName);
        }
        // Returned as Object, since the manager type is known only by name at run time; a null
        // result makes init fail.
        return context.getSystemService(mWirelessDisplayServiceName);
    }

    /**
     * Returns false when not initialised; otherwise the reflective result is unboxed from Boolean.
     */
    public static boolean getMirrorDisplayStatus() {
        boolean ret = false;
        if(!isInited()){
            Log.e(LOG_TAG, "[getMirrorDisplayStatus] WirelessDisplayManagerReflection is not inited.");
            ret = false;
        } else {
            // The cast unboxes the result, so a null result from invokeMethod reaches the caller
            // as a NullPointerException.
            ret = (Boolean) mWirelessDisplayManagerReflectionUtil.invokeMethod(mWirelessDisplayManager, "getMirrorDisplayStatus", null, null);
        }
        return ret;
    }

    /**
     * Returns -1 when not initialised; otherwise the Integer result of the remote
     * getMirrorModeState is unboxed.
     */
    public static int getMirrorModeState() {
        int ret = -1;
        if(!isInited()){
            Log.e(LOG_TAG, "[getMirrorModeState] WirelessDisplayManagerReflection is not inited.");
            ret = -1;
        } else {
            ret = (Integer) mWirelessDisplayManagerReflectionUtil.invokeMethod(mWirelessDisplayManager, "getMirrorModeState", null, null);
        }
        return ret;
    }

    /**
     * Returns null when not initialized, when the reflective call yields null, or when it throws
     * NullPointerException or IndexOutOfBoundsException. Other exceptions propagate.
     */
    public static String getConnectedDongleIP() {
        String ret = null;
        if(!isInited()){
            Log.e(LOG_TAG, "[getConnectedDongleIP] WirelessDisplayManagerReflection is not inited.");
            ret = null;
        } else {
            try {
                Object ipObject = mWirelessDisplayManagerReflectionUtil.invokeMethod(mWirelessDisplayManager, "getConnectedDongleIP", null, null);
                // Checking for null before String.valueOf keeps a missing IP as null rather than
                // the text "null".
                ret = (ipObject != null) ? String.valueOf(ipObject) : null;
            } catch (NullPointerException e) {
                Log.e(LOG_TAG, "[getConnectedDongleIP] NullPointerException caught!");
                e.printStackTrace();
                ret = null;
            } catch (IndexOutOfBoundsException e) {
                Log.e(LOG_TAG, "[getConnectedDongleIP] IndexOutOfBoundsException caught!");
                e.printStackTrace();
                ret = null;
            }
        }

        return ret;
    }

    /**
     * Returns false when not initialised; otherwise the Boolean result of the remote call of the
     * same name.
     */
    public static boolean usedDongleFound() {
        boolean ret = false;
        if(!isInited()){
            Log.e(LOG_TAG, "[usedDongleFound] WirelessDisplayManagerReflection is not inited.");
            ret = false;
        } else {
            ret = (Boolean) mWirelessDisplayManagerReflectionUtil.invokeMethod(mWirelessDisplayManager, "usedDongleFound", null, null);
        }
        return ret;
    }

    /**
     * Passes dontShowDlg as the single argument; returns false without calling when not
     * initialised.
     */
    public static boolean mirrorModeStartStop(boolean dontShowDlg) {
        boolean ret = false;
        if(!isInited()){
            Log.e(LOG_TAG, "[mirrorModeStartStop] WirelessDisplayManagerReflection is not inited.");
            
        } else {        
	        // Declaring boolean.class rather than Boolean.class matches a method whose parameter
	        // is the primitive type; the value is autoboxed into the Object array.
	        Class[] argsClass = { boolean.class};
	        Object[] argsObject = { dontShowDlg};
	        ret = (Boolean) mWirelessDisplayManagerReflectionUtil.invokeMethod(mWirelessDisplayManager, "mirrorModeStartStop", argsClass, argsObject);
        }
        return ret;
    }


    /**
     * Any return value of the remote mirrorNow is discarded, and an uninitialised call only logs.
     */
    public static void mirrorNow() {
        if(!isInited()){
            Log.e(LOG_TAG, "[mirrorNow] WirelessDisplayManagerReflection is not inited.");
        } else {        
	        mWirelessDisplayManagerReflectionUtil.invokeMethod(mWirelessDisplayManager, "mirrorNow", null, null);
        }
    }

    /**
     * Returns 0 when not initialised; otherwise the remote int result, unboxed from Integer.
     */
    public static int setMirrorDisplayOnOff(boolean onOff) {
        int ret = 0;
        if(!isInited()){
            Log.e(LOG_TAG, "[setMirrorDisplayOnOff] WirelessDisplayManagerReflection is not inited.");
        } else {            
	        Class[] argsClass = { boolean.class };
	        Object[] argsObject = { onOff };
	        ret = (Integer) mWirelessDisplayManagerReflectionUtil.invokeMethod(mWirelessDisplayManager, "setMirrorDisplayOnOff", argsClass, argsObject);
        }
        return ret;
    }

    /**
     * Returns false when not initialised; otherwise the unboxed Boolean from the remote popDialog.
     */
    public static boolean popDialog() {
        boolean ret = false;
        if(!isInited()){
            Log.e(LOG_TAG, "[popDialog] WirelessDisplayManagerReflection is not inited.");
            ret = false;
        } else {            
	        ret = (Boolean) mWirelessDisplayManagerReflectionUtil.invokeMethod(mWirelessDisplayManager, "popDialog", null, null);
        }
        return ret;
    }

    /**
     * Unlike the other commands, this one tolerates a null reflective result and returns false for
     * it instead of unboxing.
     */
    public static boolean setDLNAPreloadEnable(boolean enable){    	
    	boolean ret=false;
        // Checks the helper and service directly as well as the flag, so any of the three being
        // unset returns false.
        if(!isInited() || mWirelessDisplayManagerReflectionUtil == null || mWirelessDisplayManager == null){
            Log.e(LOG_TAG, "[setDLNAPreloadEnable] WirelessDisplayManagerReflection is not inited.");
            ret = false;
        } else if(mWirelessDisplayManagerReflectionUtil == null){
            Log.e(LOG_TAG, "[setDLNAPreloadEnable] mWirelessDisplayManagerReflectionUtil is null.");
            ret = false;
        } else if(mWirelessDisplayManager == null){
            Log.e(LOG_TAG, "[setDLNAPreloadEnable] mWirelessDisplayManager is null.");
            ret = false;
        } else {
            Class[] argsClass = { boolean.class };
	        Object[] argsObject = { enable };            
            Object retObject=mWirelessDisplayManagerReflectionUtil.invokeMethod(mWirelessDisplayManager, "setDLNAPreloadEnable", argsClass, argsObject);
            if(retObject!=null){
            	ret=((Boolean)retObject).booleanValue();
            }
        }
		return ret;
    }

    /**
     * Getting MIRROR_MODE_DISPLAY_DISABLED in WirelessDisplayManager.java.
     *
     * @return int
     */
    public static int get_MIRROR_MODE_DISPLAY_DISABLED() {
        // Returns 1 when not initialised; once initialised, the constant is read from the loaded
        // class with null passed as the target object.
        int ret = 1;
        if(!isInited()){
            Log.w(LOG_TAG, "[get_MIRROR_MODE_DISPLAY_DISABLED] WirelessDisplayManagerReflection is not inited.");
        } else {
            ret = mWirelessDisplayManagerReflectionUtil.getFieldInt("MIRROR_MODE_DISPLAY_DISABLED", null);
        }
        return ret;
    }

    /**
     * Getting MIRROR_MODE_DISPLAY_ENABLED in WirelessDisplayManager.java.
     *
     * @return int
     */
    public static int get_MIRROR_MODE_DISPLAY_ENABLED() {
        // Returns 3 when not initialised; otherwise the constant read from the loaded class.
        int ret = 3;
        if(!isInited()){
            Log.w(LOG_TAG, "[get_MIRROR_MODE_DISPLAY_ENABLED] WirelessDisplayManagerReflection is not inited.");
        } else {
            ret = mWirelessDisplayManagerReflectionUtil.getFieldInt("MIRROR_MODE_DISPLAY_ENABLED", null);
        }
        return ret;
    }

    /**
     * Getting MIRROR_MODE_APP_PAUSE in WirelessDisplayManager.java.
     *
     * @return int
     */
    public static int get_MIRROR_MODE_APP_PAUSE() {
        // Returns 7 when not initialised; otherwise the constant read from the loaded class.
        int ret = 7;
        if(!isInited()){
            Log.w(LOG_TAG, "[get_MIRROR_MODE_APP_PAUSE] WirelessDisplayManagerReflection is not inited.");
        } else {
            ret = mWirelessDisplayManagerReflectionUtil.getFieldInt("MIRROR_MODE_APP_PAUSE", null);
        }
        return ret;
    }

    /**
     * Getting MIRROR_DISPLAY_STATE_CHANGED_ACTION in WirelessDisplayManager.java.
     *
     * @return String
     */
    public static String get_MIRROR_DISPLAY_STATE_CHANGED_ACTION() {
        // Returns null when not initialised or when the lookup throws NullPointerException or
        // IndexOutOfBoundsException; other exceptions propagate.
        String ret = null;
        if(!isInited()){
            Log.w(LOG_TAG, "[get_MIRROR_DISPLAY_STATE_CHANGED_ACTION] WirelessDisplayManagerReflection is not inited.");
        } else {
            try {
                // String.valueOf turns a null field value into the text "null", so once this line
                // completes the result is never null.
                ret = String.valueOf(mWirelessDisplayManagerReflectionUtil.getFieldObject("MIRROR_DISPLAY_STATE_CHANGED_ACTION", null));                
            } catch (NullPointerException e) {
                Log.e(LOG_TAG, "[get_MIRROR_DISPLAY_STATE_CHANGED_ACTION] NullPointerException caught!");
                e.printStackTrace();
            } catch (IndexOutOfBoundsException e) {
                Log.e(LOG_TAG, "[get_MIRROR_DISPLAY_STATE_CHANGED_ACTION] IndexOutOfBoundsException caught!");
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Same pattern as get_MIRROR_DISPLAY_STATE_CHANGED_ACTION for the dongle-list action name:
     * null only when not initialised or when the lookup throws one of the two caught exceptions.
     */
    public static String get_MIRROR_DONGLE_LIST_CHANGED_ACTION() {
        String ret = null;
        if(!isInited()){
            Log.w(LOG_TAG, "[get_MIRROR_DONGLE_LIST_CHANGED_ACTION] WirelessDisplayManagerReflection is not inited.");
        } else {
            try {
                ret = String.valueOf(mWirelessDisplayManagerReflectionUtil.getFieldObject("MIRROR_DONGLE_LIST_CHANGED_ACTION", null));                
            } catch (NullPointerException e) {
                Log.e(LOG_TAG, "[get_MIRROR_DONGLE_LIST_CHANGED_ACTION] NullPointerException caught!");
                e.printStackTrace();
            } catch (IndexOutOfBoundsException e) {
                Log.e(LOG_TAG, "[get_MIRROR_DONGLE_LIST_CHANGED_ACTION] IndexOutOfBoundsException caught!");
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Getting EXTRA_MIRROR_DISPLAY_STATUS in WirelessDisplayManager.java.
     *
     * @return String
     */
    public static String get_EXTRA_MIRROR_DISPLAY_STATUS() {
        // Null only when not initialised or when the lookup throws NullPointerException or
        // IndexOutOfBoundsException; otherwise the field value as a string.
        String ret = null;
        if(!isInited()){
            Log.w(LOG_TAG, "[get_EXTRA_MIRROR_DISPLAY_STATUS] WirelessDisplayManagerReflection is not inited.");
        } else {
            try {
                ret = String.valueOf(mWirelessDisplayManagerReflectionUtil.getFieldObject("EXTRA_MIRROR_DISPLAY_STATUS", null));                
            } catch (NullPointerException e) {
                Log.e(LOG_TAG, "[get_EXTRA_MIRROR_DISPLAY_STATUS] NullPointerException caught!");
                e.printStackTrace();
            } catch (IndexOutOfBoundsException e) {
                Log.e(LOG_TAG, "[get_EXTRA_MIRROR_DISPLAY_STATUS] IndexOutOfBoundsException caught!");
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Getting EXTRA_MIRROR_DISPLAY_STATE in WirelessDisplayManager.java.
     *
     * @return String
     */
    public static String get_EXTRA_MIRROR_DISPLAY_STATE() {
        // Null only when not initialised or when the lookup throws one of the two caught
        // exceptions; other exceptions propagate to the caller.
        String ret = null;
        if(!isInited()){
            Log.w(LOG_TAG, "[get_EXTRA_MIRROR_DISPLAY_STATE] WirelessDisplayManagerReflection is not inited.");
        } else {
            try {
                ret = String.valueOf(mWirelessDisplayManagerReflectionUtil.getFieldObject("EXTRA_MIRROR_DISPLAY_STATE", null));                
            } catch (NullPointerException e) {
                Log.e(LOG_TAG, "[get_EXTRA_MIRROR_DISPLAY_STATE] NullPointerException caught!");
                e.printStackTrace();
            } catch (IndexOutOfBoundsException e) {
                Log.e(LOG_TAG, "[get_EXTRA_MIRROR_DISPLAY_STATE] IndexOutOfBoundsException caught!");
                e.printStackTrace();
            }
        }
        return ret;
    }
}
