// Stand-in for com.htc.lib1.autotest.middleware.CoworkInterfaceListener of the maker's lib1 autotest
// middleware (not in the tree): no test harness talks to the app here, so listening only keeps
// its state and black list.
package com.htc.lib1.autotest.middleware;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class CoworkInterfaceListener {
    private final List<String> m_BlackList = new ArrayList<String>();
    private boolean m_IsStarted;

    public CoworkInterfaceListener(Context context) {
    }

    public void start() {
        m_IsStarted = true;
    }

    public void stop() {
        m_IsStarted = false;
    }

    public void addToBlackList(String name) {
        m_BlackList.add(name);
    }
}
