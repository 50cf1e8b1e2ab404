/*
 * Wraps a reflection-backed wireless display manager so callers can query, start, pause, resume
 * and stop screen mirroring to a dongle, and be told when the mirroring state changes. Static
 * methods take a Context and go through getWirelessDisplayManagerReflection, which initializes one
 * manager shared by all instances and hands back null when init fails. Public paths check that
 * manager with isWirelessDisplayManagerNull first and fall back to a default result. Constructing
 * a helper caches the manager, then registers a broadcast receiver for the mirror state action
 * that forwards each broadcast to the listener. Call release when done so the receiver is
 * unregistered and the context and listener are dropped.
 */
package com.htc.lib3.medialinksharedmodule.medialinkhd;

import android.util.Log;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class WirelessDisplayHelper {
	static final String LOG_TAG = "WirelessDisplayHelper ";
    private Context mContext = null;
    private WirelessDisplayBroadcastReceiver mReceiver = null;
    /**
     * Package-visible so the inner receiver can read it; release sets it to null, after which
     * broadcasts reach no listener.
     */
    WirelessDisplayListener mListener = null;
    /**
     * Shared by every helper and by the static methods; it stays null while init fails, so the
     * next lookup retries init.
     */
    static WirelessDisplayManagerReflection mWirelessDisplayManagerReflection = null;

    /**
     * Callbacks run from the receiver on each mirror state broadcast; the int overload gets every
     * state, and the other two get only the enabled or disabled states.
     */
    public interface WirelessDisplayListener {
        public void onMirrorStatusChange(boolean isMirrorModeOn, long rendererIp);
        /** Completely mirror mode state notification. **/
        public void onMirrorStatusChange( int state );
        public void onMirrorStateChange( int state );
    }

    private class WirelessDisplayBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
	        // Broadcasts are ignored once the shared manager is missing or not inited, since the
	        // extra keys and state constants are read through it.
	        if( !WirelessDisplayHelper.isWirelessDisplayManagerNull( WirelessDisplayHelper.mWirelessDisplayManagerReflection ) ) {
		        boolean bIsInMirrorMode = intent.getBooleanExtra( WirelessDisplayManagerReflection.get_EXTRA_MIRROR_DISPLAY_STATUS(), false); // Can get in mirror mode or not.
		        // A missing state extra is read as disabled, which then also triggers the boolean
		        // callback below.
		        int state = intent.getIntExtra( WirelessDisplayManagerReflection.get_EXTRA_MIRROR_DISPLAY_STATE(), WirelessDisplayManagerReflection.get_MIRROR_MODE_DISPLAY_DISABLED()); // Can get full mirror mode state.
		        // A true isResume extra only suppresses onMirrorStateChange; the other two
		        // callbacks still fire.
		        boolean isResume = intent.getBooleanExtra("isResume", false);
		        Log.d(WirelessDisplayHelper.LOG_TAG, "[WirelessDisplayBroadcastReceiver] [onReceive] in mirror mode = " + bIsInMirrorMode + ", state = " + state );
		        
		        // Read once into a local so every callback in this call goes to the same listener
		        // even if mListener changes meanwhile.
		        WirelessDisplayListener listener = mListener; 
		        if(listener != null){
		            listener.onMirrorStatusChange( state );  // Completely mirror mode state notification.
		            // Only the disabled and enabled states look up the dongle address; any other
		            // state ends after the int callback and a log line.
		            if( WirelessDisplayManagerReflection.get_MIRROR_MODE_DISPLAY_DISABLED() == state || 
		                    WirelessDisplayManagerReflection.get_MIRROR_MODE_DISPLAY_ENABLED() == state ) {
		                String strDongleIP = WirelessDisplayManagerReflection.getConnectedDongleIP();
		                // Packed with getIPLong, so -1 reaches the listener when no address is
		                // available, and the value has the same form isMirrorRenderer compares
		                // against.
		                long dongleIp = WirelessDisplayHelper.getIPLong(strDongleIP);
		                Log.d(WirelessDisplayHelper.LOG_TAG, "[WirelessDisplayBroadcastReceiver] in mirror mode = " + bIsInMirrorMode + ", state = " + state + ", IP = " + strDongleIP + ", isResume = " + isResume);
		                listener.onMirrorStatusChange( bIsInMirrorMode, dongleIp );
		                // onMirrorStateChange fires only when mirroring is reported on, the state
		                // is enabled and the broadcast is not a resume.
		                if( bIsInMirrorMode && WirelessDisplayManagerReflection.get_MIRROR_MODE_DISPLAY_ENABLED() == state ) {
		                	if( !isResume ) {
		                		listener.onMirrorStateChange( state );
		                	}
		                }
		                return;
		            }
		            Log.d(WirelessDisplayHelper.LOG_TAG, "[WirelessDisplayBroadcastReceiver] in mirror mode = " + bIsInMirrorMode + ", state = " + state );
		        }
	        }
		}
    }
    
	/**
	 * Fetches the shared manager only if no earlier call has cached it, then registers the
	 * receiver; registration is skipped when the manager is unavailable, and such a helper
	 * delivers no callbacks.
	 */
	public WirelessDisplayHelper(Context context, WirelessDisplayListener listener) {
		mContext = context;
        mListener = listener;
        if( mWirelessDisplayManagerReflection == null ) {
        	mWirelessDisplayManagerReflection = getWirelessDisplayManagerReflection( mContext );
        }
        registerReceiver();        
        Log.i(LOG_TAG, "WirelessDisplayManager = " + mWirelessDisplayManagerReflection );
	}	
        
    /**
     * Static variant that may trigger manager init with the given context; it reports false when
     * the manager cannot be set up.
     */
    public final static boolean isInMirrorMode(Context context) {      
        if( isWirelessDisplayManagerNull( getWirelessDisplayManagerReflection(context) ) ) {
        	return false;
        }
        return WirelessDisplayManagerReflection.getMirrorDisplayStatus();
    }

    /**
     * Uses only the cached manager and never retries init, unlike the static overload.
     */
    public final boolean isInMirrorMode() {      
        if( isWirelessDisplayManagerNull( mWirelessDisplayManagerReflection ) ) {
        	return false;
        }
        return WirelessDisplayManagerReflection.getMirrorDisplayStatus();
    }

    /**
     * Reports the disabled state when no manager is available, so callers get a state value rather
     * than an error.
     */
    public int getMirrorModeState() {      
        if( isWirelessDisplayManagerNull( mWirelessDisplayManagerReflection ) ) {
            return WirelessDisplayManagerReflection.get_MIRROR_MODE_DISPLAY_DISABLED();
        }
        return WirelessDisplayManagerReflection.getMirrorModeState();
    }
	
	/**
	 * isMirrorRenderer
	 * Compare given IP with dongle's IP
	 */
    public boolean isMirrorRenderer(long rendererIp){ 
    	// Stays false unless mirroring is on and the dongle address, packed by getIPLong, equals
    	// rendererIp; callers must pack their address with getIPLong too for a match. A lookup
    	// result of -1 is logged as a failed lookup and never matches, even if rendererIp is -1.
    	boolean ret = false;
        if( !isWirelessDisplayManagerNull( mWirelessDisplayManagerReflection ) ) {
            if (WirelessDisplayManagerReflection.getMirrorDisplayStatus()) {
                try {
                    long ip = getIPLong(WirelessDisplayManagerReflection.getConnectedDongleIP());
                    if( ip == -1 ) {
                        Log.w(LOG_TAG, "[isMirrorRenderer] Couldn't get dongle IP from wds.");
                    } else if (rendererIp == ip) {
                        Log.e(LOG_TAG, "[isMirrorRenderer] Dongle found with matching IP, " + ip);
                        ret = true;
                    } else {
                        Log.e(LOG_TAG, "[isMirrorRenderer] In mirror mode, not mataching with dongle IP = " + ip + ", renderer IP = " + rendererIp);
                    }
                } catch (NullPointerException npe) {
                    Log.e(LOG_TAG, "[isMirrorRenderer] NullPointerException caught!");
                    npe.printStackTrace();
                }
            }
        }
        return ret;    	
    }

    public static long getIPLong(String strIP) {
        long ret = -1;
        int bitOffset = 32;
        
        if( strIP == null || strIP.length() <= 0) {
        	return ret;
        }
        
        // split drops trailing empty strings, so "1.2.3." has three parts; an empty middle part
        // fails parseLong and gives -1.
        String[] addrArray = strIP.split("\\.");
        
        for( int i = (addrArray.length - 1); i >= 0; --i ) {
			Log.d(LOG_TAG, " addrArray(" + i + ")=" + addrArray[i]);
			try {
				// The offset drops before parsing, so the first part read, the last one in the
				// string, lands in bits 24 to 31.
				bitOffset -= 8;
				long k = Long.parseLong(addrArray[i]);
				if( k < 0 || k >= 0x100 ) {
					// IP address isn't right.  Just break it out.
					ret = -1;
					break;
				}
				ret += (k << bitOffset);
			} catch (NumberFormatException e) {
				Log.e(LOG_TAG, " addrArray(" + i + ")=" + addrArray[i] + ", error IP: " + strIP );
				e.printStackTrace();
				ret = -1;
				break;
			}
        }
        Log.d( LOG_TAG, "long value=" + ret );
        return ret;
    }
    
    /**
     * Does nothing when the manager is unavailable, leaving mReceiver null so unregisterReceiver
     * and release skip unregistering.
     */
    private void registerReceiver(){
    	if( isWirelessDisplayManagerNull(mWirelessDisplayManagerReflection) ) {
    		return;
    	}

    	String action = WirelessDisplayManagerReflection.get_MIRROR_DISPLAY_STATE_CHANGED_ACTION();
        if( action != null ) {
        	try {
	            mReceiver = new WirelessDisplayBroadcastReceiver();
	            IntentFilter intentFilter = new IntentFilter();
	            intentFilter.addAction(action);
	            // Only broadcasters holding that permission can reach the receiver; with a null
	            // scheduler, onReceive runs on the main thread.
	            mContext.registerReceiver(mReceiver, intentFilter, "com.htc.permission.APP_MEDIA", null);
	            Log.d(LOG_TAG, "[WirelessDisplayHelper] RegisterReceiver");
        	} catch (NullPointerException npe) {
        		// Cleared so a failed registration is not later unregistered.
        		mReceiver = null;
        		Log.e(LOG_TAG, "[registerReceiver] NullPointerException caught!");
        		npe.printStackTrace();
        	}
        } else {            
        	try {
    	        Log.e(LOG_TAG, "Cant not get MIRROR_DISPLAY_STATE_CHANGED_ACTION intent define.");
        	} catch (NullPointerException npe) {
        		mReceiver = null;
        		Log.e(LOG_TAG, "[registerReceiver] NullPointerException caught!");
        		npe.printStackTrace();
        	}
        }
    }
    
    private void unregisterReceiver(){
        if(mReceiver!=null) {
        	mContext.unregisterReceiver(mReceiver); 
        	Log.d(LOG_TAG, "[WirelessDisplayHelper] UnregisterReceiver");
        } else {
            Log.d(LOG_TAG, "[WirelessDisplayHelper] Dont need to unregisterReceiver");
        }
    }    
	
    /**
     * Unregisters before mContext is cleared because unregisterReceiver needs it; a second call
     * finds mReceiver null and only logs. After release, the instance setDLNAPreloadFlag returns
     * false.
     */
    public void release(){
    	unregisterReceiver();
    	mListener = null;
    	mReceiver = null;
    	mContext = null;
    }
    
    /**
     * Lazily creates and inits the shared manager on the first call; an init failure discards the
     * instance so a later call tries again with whatever context it gets. Once the manager is set,
     * the context argument is not used.
     */
    public static WirelessDisplayManagerReflection getWirelessDisplayManagerReflection( Context context ) {
    	if( mWirelessDisplayManagerReflection == null ) {
    		mWirelessDisplayManagerReflection = WirelessDisplayManagerReflection.getInstance();
        	if (!WirelessDisplayManagerReflection.init( context ) ) {
        		Log.d(LOG_TAG, "[getWirelessDisplayManagerReflection] init fail");
        		mWirelessDisplayManagerReflection = null;
        	}
    	}	
    	Log.d(LOG_TAG, "[getWirelessDisplayManagerReflection] return " + mWirelessDisplayManagerReflection);
    	return mWirelessDisplayManagerReflection;
    }
    
    public static boolean getReadyDongle(Context context){
    	return getReadyDongle( context, true );
    }
    /**
     * @return if there is used dongle.
     */
    public static boolean getReadyDongle( Context context, boolean boSendDongleFound ){
    	// True only when the manager is available and reports a previously used dongle; a
    	// NullPointerException from that query is logged and yields false.
    	boolean bReturn = false;
        if( isWirelessDisplayManagerNull( getWirelessDisplayManagerReflection( context ) ) ) {
        	return bReturn;
        } else {
        	try {
	            if(WirelessDisplayManagerReflection.usedDongleFound()) {
	                Log.d(LOG_TAG, "[getReadyDongle]usedDongleFound() return true");
	                bReturn = true;
	            }else {
	                Log.d(LOG_TAG, "[getReadyDongle]usedDongleFound() return false");
	            }
        	} catch (NullPointerException npe) {
        		Log.e(LOG_TAG, "[registerReceiver] NullPointerException caught!");
        		npe.printStackTrace();
        	}
        }
        return bReturn;
    }
    
    /**
     * Get the using dongle IP
     * @return the IP of dongle being used
     */
    public static String getReadyDongleIP( Context context ){
    	// Null when the manager is unavailable or the lookup throws a NullPointerException;
    	// otherwise the address string the manager reports, without conversion.
    	String ip = null;
    	try {
	        if( !isWirelessDisplayManagerNull( getWirelessDisplayManagerReflection( context ) ) ) {
	        	ip = WirelessDisplayManagerReflection.getConnectedDongleIP();
	        }
    	} catch (NullPointerException npe) {
    		Log.e(LOG_TAG, "[registerReceiver] NullPointerException caught!");
    		npe.printStackTrace();
    	}
    	return ip;
    }

    public static boolean setDefaultDongleMirrorEnabled(Context context, boolean enabled ) {
    	// Acts only when a used dongle is known; the result is then whatever mirrorModeStartStop
    	// reports, and false otherwise.
    	boolean ret = false;
        if( !isWirelessDisplayManagerNull( getWirelessDisplayManagerReflection( context ) ) ) {
        	if(WirelessDisplayManagerReflection.usedDongleFound()) {
                Log.d(LOG_TAG, "[setDefaultDongleMirrorEnabled]usedDongleFound() return true");
                ret = WirelessDisplayManagerReflection.mirrorModeStartStop(enabled);
            } else {
                Log.d(LOG_TAG, "[setDefaultDongleMirrorEnabled]usedDongleFound() return false");
            }
        }
        return ret;
    }

    /**
     * Returns true once mirrorNow has been called, whether or not mirroring actually starts; false
     * only when the manager is unavailable.
     */
    public final static boolean startMirror(Context context) {
    	Log.d(LOG_TAG, "[startMirror]");
        if( isWirelessDisplayManagerNull( getWirelessDisplayManagerReflection(context) ) ) {
        	return false;
        } else {
        	Log.d(LOG_TAG, "[startMirror][mirrorNow]");
        	WirelessDisplayManagerReflection.mirrorNow();
        	return true;
        }
    }

    public final static void resumeMirror(Context context) {
    	Log.d(LOG_TAG, "[resumeMirror]");
        if( !isWirelessDisplayManagerNull( getWirelessDisplayManagerReflection(context) ) ) {
            // The on/off result is only logged; callers get no indication of success.
            int nRet = WirelessDisplayManagerReflection.setMirrorDisplayOnOff(true);
            Log.e(LOG_TAG, "[resumeMirror] nRet = " + nRet);
        }
    }

    /**
     * True whenever the manager is available, since the result of switching the display off is
     * only logged.
     */
    public final static boolean pauseMirror(Context context) {
    	Log.d(LOG_TAG, "[pauseMirror]");
    	
        if( !isWirelessDisplayManagerNull( getWirelessDisplayManagerReflection(context) ) ) {
            int nRet = WirelessDisplayManagerReflection.setMirrorDisplayOnOff(false);
            Log.e(LOG_TAG, "[pauseMirror] nRet = " + nRet);
        } else {
        	return false;
        }
        return true;
    }

    public final static void stopMirror(Context context) {
    	Log.d(LOG_TAG, "[stopMirror]");
    	
        if( !isWirelessDisplayManagerNull( getWirelessDisplayManagerReflection(context) ) ) {
            // Ends mirroring through the same call setDefaultDongleMirrorEnabled uses, but without
            // checking for a used dongle first.
            boolean bRet = WirelessDisplayManagerReflection.mirrorModeStartStop(false);
            Log.e(LOG_TAG, "[stopMirror] bRet = " + bRet);
        }
    }

    /**
     * Asks the manager to show its dialog only when a used dongle exists, and returns that call's
     * result; getReadyDongle repeats the manager check done just above.
     */
    public final static boolean shouldPlayOnTV(Context context) {
    	Log.e(LOG_TAG, "[shouldPlayOnTV]");
        boolean bRet = false;
        
        if( !isWirelessDisplayManagerNull( getWirelessDisplayManagerReflection( context ) ) ){
        	if(getReadyDongle(context)){
        		bRet = WirelessDisplayManagerReflection.popDialog();
        	}
        }
        return bRet;
    }
    
    /**
     * A manager counts as usable only if it is non-null and the reflection layer reports init
     * done; each unusable result is logged as an error.
     */
    static boolean isWirelessDisplayManagerNull( WirelessDisplayManagerReflection mgr ) {
        boolean bRet = true;
        if( mgr != null && WirelessDisplayManagerReflection.isInited() ) {
        	bRet = false;
        } else {
        	Log.e(LOG_TAG, "[isWirelessDisplayManagerNull][mgr is null or not inited]");
        }
        return bRet;
    }
    
    /**
     * Instance form returns false after release, since mContext is then null; it may init the
     * shared manager with the helper's context.
     */
    public boolean setDLNAPreloadFlag(boolean isEnable) {
        boolean bRet = false;
        if( mContext != null ) {
	        if( !isWirelessDisplayManagerNull( getWirelessDisplayManagerReflection( mContext ) ) ) {
	    		WirelessDisplayManagerReflection.setDLNAPreloadEnable( isEnable );
	    		bRet = true;
	        }
        }
        return bRet;
    }
    
    /**
     * Static form for callers without a helper; a null context returns false before any manager
     * lookup.
     */
    public final static boolean setDLNAPreloadFlag(Context context, boolean isEnable) {
        boolean bRet = false;
        if( context != null ) {
	        if( !isWirelessDisplayManagerNull( getWirelessDisplayManagerReflection( context ) ) ) {
	    		WirelessDisplayManagerReflection.setDLNAPreloadEnable( isEnable );
	    		bRet = true;
	        }
        }
        return bRet;
    }
}
