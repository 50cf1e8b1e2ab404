// Stand-in for com.htc.lib1.cc.widget.HtcShareViaMultipleAdapter of the maker's lib1
// common-control library (not in the tree): lists, by label, the activities that handle the given
// share intents; each item is the Intent aimed at that activity.
package com.htc.lib1.cc.widget;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class HtcShareViaMultipleAdapter extends BaseAdapter {
    private final Context m_Context;
    private final List<Intent> m_Targets = new ArrayList<Intent>();
    private final List<CharSequence> m_Labels = new ArrayList<CharSequence>();

    public HtcShareViaMultipleAdapter(List<Intent> intents, Context context) {
        m_Context = context;
        PackageManager packageManager = context.getPackageManager();
        for (Intent intent : intents) {
            for (ResolveInfo info : packageManager.queryIntentActivities(intent, 0)) {
                Intent target = new Intent(intent);
                target.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
                m_Targets.add(target);
                m_Labels.add(info.loadLabel(packageManager));
            }
        }
    }

    @Override
    public int getCount() {
        return m_Targets.size();
    }

    @Override
    public Intent getItem(int position) {
        return m_Targets.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(m_Context);
        view.setText(m_Labels.get(position));
        return view;
    }
}
