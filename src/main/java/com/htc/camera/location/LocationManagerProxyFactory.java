package com.htc.camera.location;

import com.htc.camera.CameraThread;
import com.htc.camera.component.Component;
import com.htc.camera.component.CameraThreadComponentBuilder;

/**
 * The factory of creating {@link LocationManagerProxy}.
 */
public final class LocationManagerProxyFactory extends CameraThreadComponentBuilder {

  /*
   * (Overridden method)
   */
  @Override
  public Component createComponent(CameraThread cameraThread) {
    // Builds the camera-thread proxy that LocationManager looks up through
    // getCameraThreadComponent.
    return this.createLocationManagerProxy(cameraThread);
  }

  // ============================================================================================
  // Constructor
  // ============================================================================================

  /**
   * Initializes a new instance of {@link LocationManagerProxyFactory}.
   */
  public LocationManagerProxyFactory() {
    // This name matches the component name given in the LocationManagerProxy constructor.
    super("Location Manager Proxy (Camera Thread)");
  }

  // ============================================================================================
  // Public Methods
  // ============================================================================================

  /**
   * Create the LocationManager proxy.
   *
   * @param cameraThread CameraThread
   * @return LocationManager proxy object
   */
  public LocationManagerProxy createLocationManagerProxy(CameraThread cameraThread) {
    // The proxy takes its initial location from the UI component during initialization, not here.
    LocationManagerProxy locationmanagerproxy = new LocationManagerProxy(cameraThread);
    return locationmanagerproxy;
  }

}
