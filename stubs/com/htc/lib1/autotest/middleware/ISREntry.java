// Stand-in for com.htc.lib1.autotest.middleware.ISREntry of the maker's lib1 autotest middleware
// (not in the tree): the view a test harness asks for the app's controller.
package com.htc.lib1.autotest.middleware;

public interface ISREntry {
    CSRController getSRController();
}
