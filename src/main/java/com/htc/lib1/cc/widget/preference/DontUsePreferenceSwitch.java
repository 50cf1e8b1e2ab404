/*
 * Subclasses the switch widget and gives the platform's "switchWidget" id to the inner view found
 * by this library's R.id.switchWidget. Both constructors pass their arguments to the superclass,
 * make the two CommonUtil context calls and relabel last, so the lookup sees whatever the
 * superclass constructor created.
 */
package com.htc.lib1.cc.widget.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.htc.lib1.cc.R;
import com.htc.lib1.cc.util.CommonUtil;
import com.htc.lib1.cc.widget.HtcSwitch;

@Deprecated
public class DontUsePreferenceSwitch extends HtcSwitch {

    private void relabelSwitchChild() {
        View switchWidget = findViewById(R.id.switchWidget);
        // A result of 0 means the android package defines no id by that name, and the view keeps
        // the library id.
        int switchWidgetId = getResources().getIdentifier("switchWidget", "id", "android");
        if (switchWidgetId != 0) {
            switchWidget.setId(switchWidgetId);
        }
    }

    public DontUsePreferenceSwitch(Context context) {
        super(context);
        CommonUtil.setupContext(context);
        CommonUtil.applyContextSettings(context);
        relabelSwitchChild();
    }

    public DontUsePreferenceSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        CommonUtil.setupContext(context);
        CommonUtil.applyContextSettings(context);
        relabelSwitchChild();
    }
}
