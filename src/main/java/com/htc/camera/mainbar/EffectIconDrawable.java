/*
 * Gives the effect main bar item its shadowed icon, decoded from the effect button bitmap.
 */
package com.htc.camera.mainbar;

import android.content.res.Resources;
import android.graphics.BitmapFactory;

import com.htc.camera.R;

final class EffectIconDrawable extends MainBarItem.ShadowIconDrawable
{

    public EffectIconDrawable(EffectMainBarItem item, Resources res)
    {
        // The superclass is an inner class of MainBarItem, so the owning item is passed as its
        // enclosing instance.
        item.super(res);

        m_Icon = BitmapFactory.decodeResource(m_Res, R.drawable.btn_effect);
    }

}
