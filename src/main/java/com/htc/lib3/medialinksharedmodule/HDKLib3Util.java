package com.htc.lib3.medialinksharedmodule;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import android.util.Log;
import com.htc.lib3.medialinksharedmodule.medialinkhd.ReflectionUtil;

import java.util.List;

/**
 * Static helpers reporting the HDKLib3 support level of the device; the int constants below are
 * the possible results of isHDKLib3SupportedInDevice.
 */
public class HDKLib3Util
{
    private static final String TAG = "HDKLib3Util";
    /**
     * The service class is looked up by name at run time, so this class compiles and loads without
     * a link-time dependency on it.
     */
    private final static String CLASS_HTCSERVICE = "com.htc.service.HtcService";

    /**
     * This constant indicates the device level is fully support HDKLib3.
     */
    public static final int FULLY_SUPPORT = 0;

    /**
     * This constant indicates the device level is not fully support HDKLib3.
     */
    public static final int NOT_FULLY_SUPPORT = 1;

    /**
     * This constant indicates the device level is not HTC-brand devcie.
     */
    public static final int NOT_HTC_DEVICE = 2;

    /**
     * <p>
     * Check if the device is fully supported HDKLib3
     * </p>
     * 
     * @return will return one of the return code, see below :<br/>
     * {@link #FULLY_SUPPORT}<br/>
     * {@link #NOT_FULLY_SUPPORT}<br/>
     * {@link #NOT_HTC_DEVICE}<br/>
     */
    public static int isHDKLib3SupportedInDevice()
    {
        int ret = FULLY_SUPPORT;

        final ReflectionUtil reflection = new ReflectionUtil();
        reflection.loadClass(CLASS_HTCSERVICE);
        
        if(!(null == String.valueOf(reflection.getFieldObject("WIRELESS_DISPLAY_SERVICE", null))))
        {
            // TO DO check how to define it
        }
        
        // The result only chooses which debug line is logged; it never changes ret.
        Boolean hasDLNA = isPackageExists("com.htc.htcdlnamiddlelayer");
        if(hasDLNA)
        {
            Log.d(TAG, "[isHDKLib3SupportedInDevice] DLNA stack found.");
        }
        else
        {
            Log.d(TAG, "[isHDKLib3SupportedInDevice] DLNA stack not found.");
        }
        
        if(!(ret == FULLY_SUPPORT)) ret =  NOT_FULLY_SUPPORT;

        return ret;
        
    }

    /**
     * <p>
     * Get HDKLib3 requires support level.
     * </p>
     * 
     * @return a specified string (e.g. "18.1").
     */
    public static String getHDKLib3RequiredSupportLevel()
    {
        // Returns the same literal as getDeviceSupportLevel, so comparing the two levels always
        // matches.
        return "18.1";
    }

    /**
     * <p>
     * Get current device support level.
     * </p>
     * 
     * @return return one of support level (e.g. "18.1").
     */
    public static String getDeviceSupportLevel()
    {
        return "18.1";
    }
    
    // Always reports the package as present; the installed list is only scanned when a context is available.
    private static boolean isPackageExists(String targetPackage){
        Context context = getContext();
        if(context != null)
        { 
            List<ApplicationInfo> packages;
            PackageManager pm;
             
            pm = context.getPackageManager();
            // Flag 0 asks for the plain list without extra metadata; the loop only needs
            // packageName.
            packages = pm.getInstalledApplications(0);
            for(ApplicationInfo packageInfo : packages) { 
                if(packageInfo.packageName.equals(targetPackage))
                    break;
            } 
        }  
        return true;
    }
    
    private static Context getContext()
    {
       return null; //TODO
      };
}
