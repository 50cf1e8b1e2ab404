/*
 * Acts as an invocation handler for a reflectively built listener. An onCapture call hands its
 * first argument, cast to a byte array, to onMTKStereoMaskCallbackReceived.
 */
package com.htc.camera.ufocus;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

class UFocusController$13 implements InvocationHandler {
    final /*synthetic*/ UFocusController uFocusController;

    UFocusController$13(UFocusController ufocuscontroller) {
        this.uFocusController = ufocuscontroller;
    }

    public Object invoke(Object obj, Method m, Object[] args) {
        // Matching is by method name only, so every overload named onCapture lands here, and any
        // other method returns -1.
        if (m.getName().equals("onCapture")) {
            this.uFocusController.onMTKStereoMaskCallbackReceived((byte[]) args[0]);
            return Integer.valueOf(1);
        }
        return Integer.valueOf(-1);
    }
}
