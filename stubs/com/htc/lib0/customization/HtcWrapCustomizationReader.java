// Stand-in for com.htc.lib0.customization.HtcWrapCustomizationReader of the maker's lib0 platform
// library (not in the tree): the customization of the stand-in phone. It holds the values the
// device's customization gives the keys the program reads (group "Camera": the project, that is the
// feature table; group "System": SKU and region); any other key answers the caller's default.
// The phone is project 8710 (ProjectTableBuilder16: RAW and the default modes); the system
// property start.device=china (the start's --device china) makes it the China phone of project
// 13200, region 3 (China) and SKU type B, the only one with the shopping camera (and zoe);
// start.device=humanjoint makes it project 13500 (HumanJointTableBuilder: human joint on), where
// split capture is not granted, so human joint's dual capture is not released at its first preview.
package com.htc.lib0.customization;

import java.util.HashMap;
import java.util.Map;

public class HtcWrapCustomizationReader {
    private static final Map<String, String> PHONE = new HashMap<String, String>();
    private static final Map<String, String> CHINA_PHONE = new HashMap<String, String>();
    private static final Map<String, String> HUMAN_JOINT_PHONE = new HashMap<String, String>();

    static {
        PHONE.put("Camera/feature_version", "8710");
        PHONE.put("System/sku_id", "1");
        PHONE.put("System/region", "1");
        CHINA_PHONE.put("Camera/feature_version", "13200");
        CHINA_PHONE.put("System/sku_id", "25");
        CHINA_PHONE.put("System/region", "3");
        CHINA_PHONE.put("System/support_china_sense_feature", "true");
        CHINA_PHONE.put("System/support_china_sense_typeb_feature", "true");
        HUMAN_JOINT_PHONE.put("Camera/feature_version", "13500");
        HUMAN_JOINT_PHONE.put("Camera/grant_split_capture_enabled", "false");
        HUMAN_JOINT_PHONE.put("System/sku_id", "1");
        HUMAN_JOINT_PHONE.put("System/region", "1");
    }

    private final String m_GroupName;

    HtcWrapCustomizationReader(String groupName) {
        m_GroupName = groupName;
    }

    private String read(String key) {
        String name = System.getProperty("start.device");
        Map<String, String> device = ("china".equals(name) ? CHINA_PHONE : "humanjoint".equals(name) ? HUMAN_JOINT_PHONE : PHONE);
        return device.get(m_GroupName + "/" + key);
    }

    public boolean readBoolean(String key, boolean defaultValue) {
        String value = read(key);
        return (value != null ? Boolean.parseBoolean(value) : defaultValue);
    }

    public int readInteger(String key, int defaultValue) {
        String value = read(key);
        return (value != null ? Integer.parseInt(value) : defaultValue);
    }

    public String readString(String key, String defaultValue) {
        String value = read(key);
        return (value != null ? value : defaultValue);
    }

    @Override
    public String toString() {
        return "HtcWrapCustomizationReader(" + m_GroupName + ")";
    }
}
