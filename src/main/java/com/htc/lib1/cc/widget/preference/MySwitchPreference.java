/*
 * Undeprecated counterpart of DontUsePreferenceSwitch with the same two constructors. After the
 * superclass and CommonUtil context calls, the child with this library's R.id.switchWidget is
 * given the platform's "switchWidget" id.
 */
package com.htc.lib1.cc.widget.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.htc.lib1.cc.R;
import com.htc.lib1.cc.util.CommonUtil;
import com.htc.lib1.cc.widget.HtcSwitch;

public class MySwitchPreference extends HtcSwitch {

	private void relabelSwitchChild(){
		View switchWidget =  findViewById(R.id.switchWidget); 
		// The id is looked up by name in the android package. A result of 0 means it is not
		// defined there, and the child keeps the library id.
		int switchWidgetId = getResources().getIdentifier("switchWidget", "id", "android");
		if (switchWidgetId != 0) {
			switchWidget.setId(switchWidgetId);
		}		
	}
	
	public MySwitchPreference(Context context) {
		super(context);
		CommonUtil.setupContext(context);
		CommonUtil.applyContextSettings(context);
		relabelSwitchChild();
	}

	public MySwitchPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		CommonUtil.setupContext(context);
		CommonUtil.applyContextSettings(context);
		relabelSwitchChild();
	}
}
