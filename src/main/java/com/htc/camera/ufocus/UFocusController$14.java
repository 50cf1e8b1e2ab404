/*
 * Acts as an invocation handler for a reflectively built listener. An onWarning call unboxes its
 * first argument as an Integer and passes it to onMTKStereoWarningCallbackReceived.
 */
package com.htc.camera.ufocus;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

class UFocusController$14 implements InvocationHandler {
    final /*synthetic*/ UFocusController uFocusController;

    UFocusController$14(UFocusController ufocuscontroller) {
        this.uFocusController = ufocuscontroller;
    }

    public Object invoke(Object obj, Method m, Object[] args) {
        if (m.getName().equals("onWarning")) {
            // A null or non-Integer first argument throws at this cast or unboxing, and any other
            // method name returns -1.
            this.uFocusController.onMTKStereoWarningCallbackReceived(((Integer) args[0]).intValue());
            return Integer.valueOf(1);
        }
        return Integer.valueOf(-1);
    }
}
