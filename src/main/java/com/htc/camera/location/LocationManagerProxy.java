package com.htc.camera.location;

import android.location.Location;
import android.os.Message;

import com.htc.camera.CameraThread;

/**
 * The location manager proxy running on the camera thread.
 */
final class LocationManagerProxy extends ILocationManager {

  // ============================================================================================
  // Constructors
  // ============================================================================================

  /**
   * Initializes a new instance of {@link LocationManagerProxy}.
   *
   * @param cameraThread the camera thread to associate to
   */
  LocationManagerProxy(CameraThread cameraThread) {
    // The camera-thread copy of the location state. It holds no listeners and only mirrors the
    // location sent from the UI-thread LocationManager.
    super("Location Manager Proxy (Camera Thread)", true, cameraThread, false);
  }

  // ============================================================================================
  // Protected Methods
  // ============================================================================================

  /*
   * (Overridden method)
   */
  @Override
  protected void handleMessage(Message msg) {
    switch (msg.what) {
      // Message 10001 carries the new location in obj, and the value may be null when the location
      // is cleared.
      case 10001: {
          this.location.setValue(this.propertyOwnerKey, (Location) msg.obj);
        break;
      }
      default:
        super.handleMessage(msg);
        break;
    }
  }

  /*
   * (Overridden method)
   */
  @Override
  protected void initializeOverride() {
    super.initializeOverride();
      // Copies the current UI-thread value once, so readers on the camera thread have a location
      // before the first message arrives.
      LocationManager manager = this.getUIComponent(LocationManager.class);
    if (manager != null) {
      this.location.setValue(this.propertyOwnerKey,manager.location.getValue());
    }
  }

  /*
   * (Overridden method)
   */
  @Override
  public boolean checkLocationSettings() {
    // Update from main thread because component running on camera thread
    throw new RuntimeException("called from CameraThread component, get UI Component instead");
  }

  @Override
  public void startLocationSettings() {
    // Update from main thread because component running on camera thread
    throw new RuntimeException("called from CameraThread component, get UI Component instead");
  }

  @Override
  public void setLocationSettings(boolean isChecking) {
    // Update from main thread because component running on camera thread
    throw new RuntimeException("called from CameraThread component, get UI Component instead");
  }

  @Override
  public boolean hasPermission() {
    // Update from main thread because component running on camera thread
    throw new RuntimeException("called from CameraThread component, get UI Component instead");
  }


}
