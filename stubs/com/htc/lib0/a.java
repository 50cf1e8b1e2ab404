// Stand-in for com.htc.lib0.a, the exception of the maker's lib0 platform library (not in the tree):
// thrown when a vendor-only feature is missing or its reflective call fails.
package com.htc.lib0;

public class a extends Exception {
    public a() {
        super();
    }

    public a(String message) {
        super(message);
    }
}
