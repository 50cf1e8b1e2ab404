package com.htc.camera;

import com.htc.lib1.cc.util.HtcCommonUtil;

/**
 * An implementation of {@link HtcCommonUtil.b}. It marks the theme as changed.
 */
class ThemeChangeListener implements HtcCommonUtil.b {

    /**
     * Constructor for class ThemeChangeListener
     *
     * @param camera the instance of HTCCamera.
     */
    ThemeChangeListener(HTCCamera camera) {
        this.camera = camera;
    }

    @Override
    public void onThemeChange(int type) {
        // Only theme change types 0 and 1 set the flag; any other type is ignored.
        if (0 == type || 1 == type) {
            // The flag is static, so it is shared by all camera instances.
            HTCCamera.mIsThemeChanged = true;
        }
    }

    private final HTCCamera camera;
}
