/*
 * Pairs a method name and parameter types with the Method resolved from a class, so callers can
 * invoke optional platform methods and get NoSuchMethodException when they are absent.
 */
package com.htc.lib3.media;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class HtcMethod {

    String methodName;

    Class<?> params[];

    Method method;

    public HtcMethod(String methodName, Class<?>... params) {
        this.methodName = methodName;
        this.params = params;
        this.method = null;
    }

    public static void initMethods(HtcMethod[] methods, Class<?> klass) {
        for (HtcMethod htcMethod : methods) {
            try {
                if (htcMethod.methodName == null || htcMethod.methodName.length() == 0) {
                    continue;
                }
                // Only public methods, including inherited ones, whose parameter types match
                // exactly are found; a failure leaves method null.
                htcMethod.method = klass.getMethod(htcMethod.methodName, htcMethod.params);
                Log.d("HtcMethod", klass.getName() + "Found method : " + htcMethod.methodName);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Returns the method's result, boxed for primitives and null for void.
     */
    public static Object invokeHtcMethod(Object obj, HtcMethod htcMethod, Object... parameters)
            throws NoSuchMethodException {

        Object result = null;

        if (htcMethod == null || htcMethod.method == null) {
            throw new NoSuchMethodException();
        }

        try {
            // A null or empty argument array means a no-argument call.
            if (parameters == null || parameters.length == 0) {
                result = htcMethod.method.invoke(obj);
            } else {
                result = htcMethod.method.invoke(obj, parameters);
            }

        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        } catch (InvocationTargetException e) {
            throw new IllegalArgumentException(e);
        } catch (NullPointerException e) {
            throw new IllegalArgumentException(e);

        }

        return result;
    }

}
