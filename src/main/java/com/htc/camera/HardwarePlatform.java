/*
 * Enumerates chipset vendors, each with a numeric code, and resolves the current one once, at
 * class load, from the chipset integer in the System customization.
 */
package com.htc.camera;

public enum HardwarePlatform {
     Qualcomm      (1),
     Nvidia        (2),
     STEricsson    (3),
     VIA           (4),
     Spreadtrum    (5),
     Broadcom      (6),
     MTK           (7);
    
    public static final HardwarePlatform CURRENT;
    
    
    
    static {
        final int c = DisplayDevice.getCustomizationReader("System").readInteger("chipset", HardwarePlatform.Qualcomm.m_AccValue);
        HardwarePlatform p = HardwarePlatform.Qualcomm;
        
        final HardwarePlatform[] ps = values(); 
        // Scans from the last constant down and keeps Qualcomm when no code matches; for example,
        // a configured 9 yields Qualcomm, and a missing setting reads as Qualcomm's own code, 1.
        for (int i = ps.length - 1; i >= 0; i--) {
            if (ps[i].m_AccValue == c) {
                p = ps[i];
                break;
            }
        }
        
        CURRENT = p;
        LOG.V("HardwarePlatform", "Current platform is " + CURRENT);
    }
    
    
    
    private final int m_AccValue;
    
    private HardwarePlatform(final int accValue) {
        this.m_AccValue = accValue;
    }
}
