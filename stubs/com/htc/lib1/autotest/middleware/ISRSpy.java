// Stand-in for com.htc.lib1.autotest.middleware.ISRSpy of the maker's lib1 autotest middleware (not
// in the tree): names the query methods a test may call.
package com.htc.lib1.autotest.middleware;

public interface ISRSpy {
    String[] getMethodList();
}
