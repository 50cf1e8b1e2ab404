package com.htc.camera.location;

import com.htc.camera.HTCCamera;
import com.htc.camera.component.Component;
import com.htc.camera.component.HTCCameraComponentBuilder;

/**
 * The factory of creating {@link LocationManager}.
 */
public final class LocationManagerFactory extends HTCCameraComponentBuilder {

  /*
   * (Overridden method)
   */
  @Override
  public Component createComponent(HTCCamera camera) {
    // Builds the UI-thread location manager for the given camera activity.
    return this.createLocationManager(camera);
  }

  // ============================================================================================
  // Constructor
  // ============================================================================================

  /**
   * Initializes a new instance of {@link LocationManagerFactory}.
   */
  public LocationManagerFactory() {
    // This name matches the component name given in the LocationManager constructor.
    super("Location Manager");
  }

  // ============================================================================================
  // Public Methods
  // ============================================================================================

  /**
   * Create the LocationManager.
   *
   * @param camera
   *            HTCCamera
   * @return LocationManager object
   */
  public LocationManager createLocationManager(HTCCamera camera) {
    // The permission check and listener creation happen inside this constructor.
    LocationManager manager = new LocationManager(camera);
    return manager;
  }

}
