/*
 * Holds at most one camera token per process. getToken hands out a new object only while none is
 * held and returns null otherwise. releaseToken frees the token only when given that same object.
 */
package com.htc.camera;

import com.htc.camera.debug.Debugger;

public final class CameraToken {
    private static volatile Object m_CurrentToken;

    static {
        m_CurrentToken = null;
    }

    public static synchronized Object getToken() {
        Object obj = null;
        synchronized (CameraToken.class) {
            if (m_CurrentToken == null) {
                m_CurrentToken = new Object();
                obj = m_CurrentToken;
            }
        }
        return obj;
    }

    public static synchronized void releaseToken(Object token) {
        synchronized (CameraToken.class) {
            if (token == null) {
                Debugger.printArgumentNullLog("token");
            } else if (token == m_CurrentToken) {
                m_CurrentToken = null;
            }
        }
    }
}
