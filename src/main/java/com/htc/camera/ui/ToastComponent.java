/*
 * Declares a component that shows a toast from a string resource id and returns a handle for it.
 */
package com.htc.camera.ui;

import com.htc.camera.CloseableHandle;
import com.htc.camera.component.IComponent;

public interface ToastComponent extends IComponent
{
    public CloseableHandle showToast(int msgResId, int duration, int flags);
}
