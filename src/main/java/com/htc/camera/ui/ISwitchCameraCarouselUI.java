/*
 * Declares the abstract switch-camera carousel component. It publishes the carousel's UIState,
 * starting Closed, says whether the carousel is running, and accepts touch events forwarded to it.
 */
package com.htc.camera.ui;

import android.view.MotionEvent;

import com.htc.camera.HTCCamera;
import com.htc.camera.UIState;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.component.CameraActivityComponent;

public abstract class ISwitchCameraCarouselUI extends CameraActivityComponent
{
    // Properties
    
    /**
     * UIState of the switch camera carousel.
     */
    public static final PropertyKey<UIState> PROPERTY_CAROUSEL_UI_STATE = new PropertyKey<UIState>("CarouselUIState", UIState.class, ISwitchCameraCarouselUI.class, UIState.Closed);

    // Methods

    protected ISwitchCameraCarouselUI(String name, boolean isInitiallyEnabled, HTCCamera camera, int propertyThreadMask)
    {
        // The single mask is passed for both of the base constructor's final two arguments.
        super(name, isInitiallyEnabled, camera, propertyThreadMask, propertyThreadMask);
    }
    
	public abstract boolean isCarouselRunning();
    
	/**
	 * Implementations receive the raw MotionEvent, not a copy made here.
	 */
	public abstract void notifyTouchEvent(MotionEvent e);
}
