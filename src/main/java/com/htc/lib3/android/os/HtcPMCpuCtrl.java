/*
 * Wraps a platform CPU-control object obtained from the power system service, entirely through
 * reflection so that the code loads and fails softly where the platform lacks it. A static
 * initializer resolves eight int constants on android.os.PowerManager and caches the five
 * frequency levels, and static accessors read those constants, turning any gap into HDKException.
 * The constructor checks the requested type and profile against those constants, then asks the
 * power service for a control object, which acquire and release drive afterwards. Reflected Method
 * handles are cached in static fields on first use and shared by every instance.
 */
package com.htc.lib3.android.os;

import android.content.Context;

import com.htc.lib0.HDKLib0Util;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

@SuppressWarnings({ "rawtypes" })
public class HtcPMCpuCtrl{
    // The PowerManager class; it is also the receiver argument of every getInt call below, which
    // Java ignores when the field being read is static.
    private static Class sHtcPM = null;
    private static Field sCPU_MIN_FREQ = null;
    private static Field sCPU_MIN_NUM = null;
    private static Field sCPU_FREQ_LOWEST = null;
    private static Field sCPU_FREQ_LOW = null;
    private static Field sCPU_FREQ_MEDIUM = null;
    private static Field sCPU_FREQ_HIGH = null;
    private static Field sCPU_FREQ_HIGHEST = null;
    private static Field sCPU_NUM_DUAL = null;

    // Each handle is looked up on first use from the runtime class of the object it is called on,
    // then reused by all later instances.
    private static Method sMethod_newHtcCpuCtrl = null;
    private static Method sMethod_acquire_long = null;
    private static Method sMethod_release = null;
    private static Method sMethod_isHeld = null;
    
    // The five frequency levels, lowest to highest, against which isValidFlags checks a frequency
    // profile; shared by all instances and written only by init.
    private static int[] flagsArray = new int [5];

    // Platform control object returned by newHtcCpuCtrl; the constructor either leaves it non-null
    // or throws.
    private Object mHtcCpuCtrl;
    
    static {
        init();
    }
    private static void init() {
        try {
        	// When this version check fails nothing is resolved, so every accessor and the
        	// constructor throw HDKException.
        	if (HDKLib0Util.getHDKBaseVersion() > 0){
				sHtcPM = Class.forName("android.os.PowerManager");
		        sCPU_MIN_FREQ = sHtcPM.getDeclaredField("CPU_MIN_FREQ");
		        sCPU_MIN_NUM = sHtcPM.getDeclaredField("CPU_MIN_NUM");
		        sCPU_FREQ_LOWEST = sHtcPM.getDeclaredField("CPU_FREQ_LOWEST");
		        sCPU_FREQ_LOW = sHtcPM.getDeclaredField("CPU_FREQ_LOW");
		        sCPU_FREQ_MEDIUM = sHtcPM.getDeclaredField("CPU_FREQ_MEDIUM");
		        sCPU_FREQ_HIGH = sHtcPM.getDeclaredField("CPU_FREQ_HIGH");
		        sCPU_FREQ_HIGHEST = sHtcPM.getDeclaredField("CPU_FREQ_HIGHEST");
		        sCPU_NUM_DUAL = sHtcPM.getDeclaredField("CPU_NUM_DUAL");

				// Filled only after all eight lookups succeed; an exception in any lookup skips
				// the rest, leaving the later fields null.
				flagsArray[0] = sCPU_FREQ_LOWEST.getInt(sHtcPM);
				flagsArray[1] = sCPU_FREQ_LOW.getInt(sHtcPM);
				flagsArray[2] = sCPU_FREQ_MEDIUM.getInt(sHtcPM);
				flagsArray[3] = sCPU_FREQ_HIGH.getInt(sHtcPM);
				flagsArray[4] = sCPU_FREQ_HIGHEST.getInt(sHtcPM);
        	}
		} catch (NoSuchFieldException e) {
			// These failures are printed and swallowed so they do not abort class loading; the
			// null fields report the problem later, through the accessors.
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			// class isn't found
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
    }

    // Each accessor follows the same pattern: throw HDKException if init did not resolve the
    // field, otherwise read its int value and convert reflection failures into HDKException.
    public static int FLAG_CPU_MIN_FREQ() throws HDKLib0Util.HDKException {
		if(sCPU_MIN_FREQ == null || sHtcPM == null){
            throw new HDKLib0Util.HDKException();
        }
		try {
			return sCPU_MIN_FREQ.getInt(sHtcPM);
		} catch (IllegalAccessException e) {
            throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalAccessException");
        } catch (IllegalArgumentException e) {
            throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalArgumentException");
        }
    }

    public static int FLAG_CPU_MIN_NUM() throws HDKLib0Util.HDKException {
    	if(sCPU_MIN_NUM == null || sHtcPM == null){
            throw new HDKLib0Util.HDKException();
        }
    	try {
			return sCPU_MIN_NUM.getInt(sHtcPM);
		} catch (IllegalAccessException e) {
            throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalAccessException");
        } catch (IllegalArgumentException e) {
            throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalArgumentException");
        }
    }

    public static int CPU_FREQ_LOWEST() throws HDKLib0Util.HDKException {
		if(sCPU_FREQ_LOWEST == null || sHtcPM == null){
            throw new HDKLib0Util.HDKException();
        }
		try {
			return sCPU_FREQ_LOWEST.getInt(sHtcPM);
		} catch (IllegalAccessException e) {
            throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalAccessException");
        } catch (IllegalArgumentException e) {
            throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalArgumentException");
        }
    }

    public static int CPU_FREQ_MEDIUM() throws HDKLib0Util.HDKException {
		if(sCPU_FREQ_MEDIUM == null || sHtcPM == null){
            throw new HDKLib0Util.HDKException();
        }
		try {
			return sCPU_FREQ_MEDIUM.getInt(sHtcPM);
		} catch (IllegalAccessException e) {
            throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalAccessException");
        } catch (IllegalArgumentException e) {
            throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalArgumentException");
        }
    }

    public static int CPU_FREQ_HIGH() throws HDKLib0Util.HDKException {
		if(sCPU_FREQ_HIGH == null || sHtcPM == null){
            throw new HDKLib0Util.HDKException();
        }
		try {
			return sCPU_FREQ_HIGH.getInt(sHtcPM);
		} catch (IllegalAccessException e) {
            throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalAccessException");
        } catch (IllegalArgumentException e) {
            throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalArgumentException");
        }
    }

    public static int CPU_FREQ_HIGHEST() throws HDKLib0Util.HDKException {
		if(sCPU_FREQ_HIGHEST == null || sHtcPM == null){
            throw new HDKLib0Util.HDKException();
        }
		try {
			return sCPU_FREQ_HIGHEST.getInt(sHtcPM);
		} catch (IllegalAccessException e) {
            throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalAccessException");
        } catch (IllegalArgumentException e) {
            throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalArgumentException");
        }
    }

    public static int CPU_NUM_DUAL() throws HDKLib0Util.HDKException {
		if(sCPU_NUM_DUAL == null || sHtcPM == null){
            throw new HDKLib0Util.HDKException();
        }
		try {
			return sCPU_NUM_DUAL.getInt(sHtcPM);
		} catch (IllegalAccessException e) {
            throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalAccessException");
        } catch (IllegalArgumentException e) {
            throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalArgumentException");
        }
    }

    public HtcPMCpuCtrl(Context context, int type, int profile, String tag) throws HDKLib0Util.HDKException {
        Object mPowerManager = context.getSystemService("power");
    	// A type selects a branch when it contains every bit of the flag: for a flag value of 1,
    	// type 3 gives 1 & 3 == 1 and takes the frequency branch, while type 2 gives 0 and falls
    	// through. The frequency branch is tested first, so a type holding both flags is checked
    	// as a frequency request.
    	if ((FLAG_CPU_MIN_FREQ() & type) == FLAG_CPU_MIN_FREQ()){
    		// Frequency requests must name one of the five cached levels.
    		if (isValidFlags(profile) != true) {
                throw new IllegalArgumentException();
    		}
    	}else if ((FLAG_CPU_MIN_NUM() & type) == FLAG_CPU_MIN_NUM()){
    		// Core-count requests accept only the dual-core constant.
    		if (profile != CPU_NUM_DUAL()) {
                throw new IllegalArgumentException();
    		}
    	}else {
            // neither a frequency nor a core-count request
            throw new IllegalArgumentException();
    	}
    	
        Class<?>[] argsClass = new Class[] {int.class, int.class, String.class};
        Object[] argsObj = new Object[] {type, profile, tag};
        
        try {
            if (sMethod_newHtcCpuCtrl == null) {
                // Looked up with the exact signature (int, int, String) on the service's runtime
                // class, and cached for all later instances.
                sMethod_newHtcCpuCtrl = mPowerManager.getClass().getMethod(
                        "newHtcCpuCtrl", argsClass);
            }
            mHtcCpuCtrl = sMethod_newHtcCpuCtrl.invoke(mPowerManager, argsObj);
        } catch (IllegalAccessException e) {
            throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalAccessException");
        } catch (IllegalArgumentException e) {
            throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalArgumentException");
        } catch (InvocationTargetException e) {
            throw new HDKLib0Util.HDKException("Method Invoke failed with InvocationTargetException");
        } catch(NoSuchMethodException e){
            throw new HDKLib0Util.HDKException();
        }
        // A null return counts as failure, which is what gives acquire and release a non-null
        // target.
        if (mHtcCpuCtrl == null) {
            throw new HDKLib0Util.HDKException();
        }
    }
    
    private boolean isValidFlags(int profile) {
    	// Linear scan that stops at the first match; CPU_FREQ_LOW has no accessor of its own but
    	// is accepted here through the array.
    	int[] infate_array = flagsArray;
    	boolean isLegal = false;
    	for(int icon : infate_array){
    	    if (profile == icon) {
    	    	isLegal = true;
    	    	break;
    	    }
    	}
    	return isLegal;
    }

    public void acquire(long timeout) throws HDKLib0Util.HDKException {
    	if (mHtcCpuCtrl == null) {
    		throw new HDKLib0Util.HDKException();
        }
        // Timeouts above 600000 are rejected before any platform call; zero and negative values
        // are passed through unchecked.
        if (timeout > 600000) {
            throw new IllegalArgumentException("timout should be smaller than 60 seconds.");
        }
        Class<?>[] argsClass = new Class[] {long.class};
        Object[] argsObj = new Object[] {timeout};
        try {
            if (sMethod_acquire_long == null) {
                // The handle is resolved from the first control object's class and reused for
                // every other instance.
                sMethod_acquire_long = mHtcCpuCtrl.getClass().getMethod("acquire", argsClass);
            }
            sMethod_acquire_long.invoke(mHtcCpuCtrl, argsObj);
        } catch (IllegalAccessException e) {
            throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalAccessException");
        } catch (IllegalArgumentException e) {
            throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalArgumentException");
        } catch (InvocationTargetException e) {
            throw new HDKLib0Util.HDKException("Method Invoke failed with InvocationTargetException");
        } catch(NoSuchMethodException e){
            throw new HDKLib0Util.HDKException();
        }
    }

    public void release() throws HDKLib0Util.HDKException {
    	if (mHtcCpuCtrl == null) {
            throw new HDKLib0Util.HDKException();
        }
        // Empty type and argument arrays select and call the no-argument release.
        Class<?>[] argsClass = new Class[] {};
        Object[] argsObj = new Object[] {};
        try {
            if (sMethod_release == null) {
                sMethod_release = mHtcCpuCtrl.getClass().getMethod("release", argsClass);
            }
            sMethod_release.invoke(mHtcCpuCtrl, argsObj);
        } catch (IllegalAccessException e) {
            throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalAccessException");
        } catch (IllegalArgumentException e) {
            throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalArgumentException");
        } catch (InvocationTargetException e) {
            throw new HDKLib0Util.HDKException("Method Invoke failed with InvocationTargetException");
        } catch(NoSuchMethodException e){
            throw new HDKLib0Util.HDKException();
        }
    }
}
