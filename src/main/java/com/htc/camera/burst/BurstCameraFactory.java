/*
 * Picks which burst camera implementation to build for a camera thread. The choice depends on two
 * things: the controller's conti-burst support mode and the platform checks on DisplayDevice. The
 * framework reaches this choice through createComponent, and callers can also reach it directly
 * through createBurstCamera.
 */
package com.htc.camera.burst;

import com.htc.camera.CameraController;
import com.htc.camera.CameraThread;
import com.htc.camera.DisplayDevice;
import com.htc.camera.component.Component;
import com.htc.camera.component.CameraThreadComponentBuilder;

public final class BurstCameraFactory extends CameraThreadComponentBuilder
{
    // Constructor
    public BurstCameraFactory() {
        super("Burst Camera");
    }

    /**
     * Delegates to createBurstCamera, so the framework and direct callers get the same platform
     * choice.
     */
    @Override
    public Component createComponent(CameraThread cameraThread){
        return this.createBurstCamera(cameraThread);
    }

    // Public methods
    public IBurstCamera createBurstCamera(CameraThread cameraThread)
    {
        CameraController cameraController = cameraThread.getCameraController();
        // With no controller the mode falls back to Auto. For example, a thread without a
        // controller on an MTK device ends up with MtkAutoBurstCamera.
        CameraController.ContiBurstSupportMode supportMode = (cameraController != null) ? cameraController.getContiBurstSupportMode() : CameraController.ContiBurstSupportMode.Auto;
        // In Take mode, only the Nvidia check applies. Any other platform, MTK included, gets
        // QctClassicBurstCamera here.
        if (supportMode == CameraController.ContiBurstSupportMode.Take)
        {
            if (DisplayDevice.isNvidiaPlatform())
            {
                return new NvClassicBurstCamera(cameraThread);
            }
            else
            {
                return new QctClassicBurstCamera(cameraThread);
            }
        }

        else
        {
            // The MTK test comes before the Nvidia test, so a device that passes both checks gets
            // the MTK auto variant.
            if (DisplayDevice.isMTKPlatform())
            {
                return new MtkAutoBurstCamera(cameraThread);
            }
            else if (DisplayDevice.isNvidiaPlatform())
            {
                return new NvClassicBurstCamera(cameraThread);
            }
            else
            {
                return new QctAutoBurstCamera(cameraThread);
            }
        }
    }
}
