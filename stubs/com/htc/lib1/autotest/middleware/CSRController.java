// Stand-in for com.htc.lib1.autotest.middleware.CSRController of the maker's lib1 autotest
// middleware (not in the tree): the app-side controller that test actions are injected into.
package com.htc.lib1.autotest.middleware;

import android.content.Context;
import android.os.Handler;

public abstract class CSRController {
    public CSRController(Context context, Handler handler) {
    }

    public abstract Handler getHandler();

    public abstract String[] genActionString(CSREvent event);

    public abstract ISRSpy getSpy();

    public abstract void injectEvent(CSREvent event);
}
