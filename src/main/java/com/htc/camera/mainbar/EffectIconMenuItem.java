/*
 * Wraps an effect as a popup menu entry, using the effect's popup-menu icon and title, and keeps
 * the effect so a click can apply it.
 */
package com.htc.camera.mainbar;

import android.graphics.drawable.Drawable;

import com.htc.camera.HTCCamera;
import com.htc.camera.effect.EffectBase;
import com.htc.camera.imaging.ImageUtility;
import com.htc.camera.menu.IconMenuItem;

class EffectIconMenuItem extends IconMenuItem
{
    /**
     * Stays null when the entry is built through the icon-and-title constructor, so readers must
     * check it.
     */
    EffectBase effect;

    public EffectIconMenuItem(HTCCamera cameraActivity, EffectBase effect)
    {
        this(cameraActivity, new EffectMenuIconDrawable(cameraActivity, effect.getMenuIcon(ImageUtility.ImageUsage.POPUP_MENU)), effect.getTitleRes());
        this.effect = effect;
    }

    public EffectIconMenuItem(HTCCamera cameraActivity, Drawable icon, int title)
    {
        super(cameraActivity, icon, title);
    }
}
