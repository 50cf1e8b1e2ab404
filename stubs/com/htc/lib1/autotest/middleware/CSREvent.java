// Stand-in for com.htc.lib1.autotest.middleware.CSREvent of the maker's lib1 autotest middleware
// (not in the tree): an injected test action, written "<action> <arguments>".
package com.htc.lib1.autotest.middleware;

public class CSREvent {
    private final String m_Action;

    public CSREvent(String action) {
        m_Action = action;
    }

    @Override
    public String toString() {
        return m_Action;
    }
}
