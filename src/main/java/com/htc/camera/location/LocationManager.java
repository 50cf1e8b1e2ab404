/*
 * Tracks the device location on the UI side of the camera so photos can be geotagged. When the
 * camera is in Photo mode, geotagging is on, the activity is running and location permission is
 * held, startLocationUpdate seeds a recent last known fix and registers one listener each for the
 * GPS and network providers with the system location service. Every accepted fix flows through
 * updateLocation into the location property and, as message 10001, to the LocationManagerProxy on
 * the camera thread. Callbacks registered in initializeOverride react to mode changes, pause and
 * resume, preview start, reset to default and the geotagging setting. When geotagging is on but
 * both providers are off, the setting is switched off and the "geotag_check_dialog" flag is raised
 * so a dialog can send the user to system location settings.
 */
package com.htc.camera.location;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.SystemClock;

import com.htc.camera.CameraApplication;
import com.htc.camera.CameraMode;
import com.htc.camera.CameraSettings;
import com.htc.camera.HTCCamera;
import com.htc.camera.Handle;
import com.htc.camera.IRotateDialogManager;
import com.htc.camera.LOG;
import com.htc.camera.R;
import com.htc.camera.Reference;
import com.htc.camera.ToastComponent;
import com.htc.camera.base.DynamicPropertyChangedListener;
import com.htc.camera.base.PropertyChangeEventArgs;
import com.htc.camera.base.PropertyChangedListener;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.component.IComponent;
import com.htc.camera.permission.PermissionUtil;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.trigger.Trigger;
import com.htc.lib1.cc.widget.HtcAlertDialog;

/**
 * UI-thread implementation of ILocationManager; a non-null m_SysLocationManager marks location
 * updates as running, and null m_LocationListeners means no location permission.
 */
final class LocationManager extends ILocationManager {
	/**
	 * Set after showGpsDialog when the dialog manager reports a dialog showing; while true
	 * onGeoTaggingEnabled shows no GPS dialog, and entering reset-to-default clears it.
	 */
	boolean isBlockedBySDCardDialog = false;
  /**
   * Kept together with the handle below so that turning geotagging off can cancel the reminder
   * toast shown by onGeoTaggingEnabled.
   */
  ToastComponent toastManager;
  Handle m_LocationManagerToastHandle;
    
    /** The camera activity. */
    private HTCCamera mCameraActivity = null;
  /** The location listeners. */
  private LocationListener m_LocationListeners[];
  /** The location manager proxy on the camera thread. */
  private LocationManagerProxy m_Proxy;
  /** The location manager of system framework. */
  private android.location.LocationManager m_SysLocationManager;
    
    // Permission
    
    /** If you have not location permission , this value is false, otherwise true. */
    private boolean mHasPermission = false;
    
    /** Check permission on first onResume and if permission status update, close this value. */
    boolean mNeedCheckPermission = true;

  // ============================================================================================
  // Constructors
  // ============================================================================================

  /**
   * Initializes a new instance of {@link LocationManager}.
   *
   * @param cameraActivity the camera activity to associate to
   */
  LocationManager(HTCCamera cameraActivity) {
    super("Location Manager", false, cameraActivity, false);
    this.mCameraActivity = cameraActivity;
    // Permission is read once here; later grants are picked up by manageLocationListenerResource,
    // which re-reads it when mNeedCheckPermission is armed.
    mHasPermission = checkPermission();
    if (mHasPermission) {
      m_LocationListeners = new LocationListener[] {
              new LocationListener(android.location.LocationManager.GPS_PROVIDER),
              new LocationListener(android.location.LocationManager.NETWORK_PROVIDER)
      };
    } else {
      // Without permission no listeners exist, and startLocationUpdate returns early on this null.
      m_LocationListeners = null;
    }
  }
  
  // ============================================================================================
  // Public Methods
  // ============================================================================================

  final void checkGeoTaggingStatus() {
    // Runs when the preview first starts. If a dialog is pending, none has been shown in this
    // process and location is still off, geotagging is switched back on; otherwise, if location is
    // now on while geotagging is off, the pending-dialog flag is dropped.
    CameraApplication app = CameraApplication.current();
    if (this.getSettings().getBoolean("geotag_check_dialog", false) && !app.isGeoTagDialogShown()
            && !this.checkLocationSettings()) {
        this.getSettings().setProperty(CameraSettings.PROPERTY_IS_GEO_TAGGING_ENABLED, true);
    } else if (this.checkLocationSettings()
            && !this.getSettings().getProperty(CameraSettings.PROPERTY_IS_GEO_TAGGING_ENABLED)) {
          // clear dialog flag if location service status from disable to enable;
          this.getSettings().set("geotag_check_dialog", false);
    }
  }
  
  /*
   * (Overridden method)
   */
  @Override
  public boolean checkLocationSettings() {
    // Every path below overwrites this value; the result is true when either provider is enabled.
    boolean isEnabled = true;
    try {
      android.location.LocationManager locationManager = (android.location.LocationManager) this.getCameraActivity().getSystemService(Context.LOCATION_SERVICE);

      // getting network status
        isEnabled = locationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER);
        // The network provider is asked first and GPS only when the network provider is off, so
        // one enabled provider is enough.
        if (!isEnabled) {
            // no network provider is enabled
            isEnabled = locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
        }
    } catch (Exception exception) {
      // Any failure, including a null system service, counts as location being off.
      LOG.E(TAG, "checkLocationSetting() - Error", exception);
        isEnabled = false;
    }
    return isEnabled;
  }

  // ============================================================================================
  // Protected Methods
  // ============================================================================================

  /*
   * (Overridden method)
   */
  @Override
  protected void deinitializeOverride() {
    // Updates are stopped before the proxy reference is dropped, so the final updateLocation
    // inside stopLocationUpdate can still post the cleared location to the camera thread.
    this.stopLocationUpdate();
      m_Proxy = null;
    super.deinitializeOverride();
  }

  /*
   * (Overridden method)
   */
  @Override
  protected void initializeOverride() {
    super.initializeOverride();
    
      HTCCamera cameraActivity = this.getCameraActivity();

    // Start/Stop GPS update by camera mode changes
      cameraActivity.cameraMode.addChangedCallback(new com.htc.camera.property.PropertyChangedListener<CameraMode>() {
      /*
       * (Overridden method)
       */
      @Override
      public void onPropertyChanged(Property<CameraMode> sender, PropertyChangedEventArgs<CameraMode> args) {
        // Entering Photo starts updates and entering Video stops them; other modes leave the
        // current state alone.
        switch (args.newValue) {
          case Photo:
              LocationManager.this.startLocationUpdate();
            break;

          case Video:
              LocationManager.this.stopLocationUpdate();
            break;

          default:
            break;
        }
      }
    });

      // When the whole settings object is replaced, geotagging carried in by the new settings is
      // turned off again if no provider is enabled, and the dialog flag is raised.
      cameraActivity.addPropertyChangedCallback(HTCCamera.PROPERTY_SETTINGS,
            new PropertyChangedListener<CameraSettings>() {
      @Override
      public void onPropertyChanged(Object sender, PropertyKey<CameraSettings> key,
        PropertyChangeEventArgs<CameraSettings> args) {

        // if unable to enable geo-tagging, need to show dialog to enable
        if (args.newValue != null) {
          if (args.newValue.getProperty(CameraSettings.PROPERTY_IS_GEO_TAGGING_ENABLED)) {
              if (!LocationManager.this.checkLocationSettings()) {
              args.newValue.setProperty(CameraSettings.PROPERTY_IS_GEO_TAGGING_ENABLED, false);
                  LocationManager.this.getSettings().set("geotag_check_dialog", true);
            }
          }
        }
      }
    });
    
    // Stop GPS update while activity paused
    this.legacyTriggers.add(new Trigger(cameraActivity.isActivityPaused, true) {
      /*
       * (Overridden method)
       */
      @Override
      protected void onEnter() {
              // Pausing re-arms the permission check, so a permission granted outside the app
              // while paused is seen on the next start.
              mNeedCheckPermission = true;
              LocationManager.this.stopLocationUpdate();
      }

      /*
       * (Overridden method)
       */
      @Override
      protected void onExit() {
          // On resume, if location was switched off while away, geotagging is turned off and the
          // dialog flag is raised for the next check.
          if (LocationManager.this.getSettings().getProperty(CameraSettings.PROPERTY_IS_GEO_TAGGING_ENABLED) &&
                  !LocationManager.this.checkLocationSettings()) {
              LocationManager.this.getSettings()
                    .setProperty(CameraSettings.PROPERTY_IS_GEO_TAGGING_ENABLED, false);
              LocationManager.this.getSettings().set("geotag_check_dialog", true);
          }
      }
    });
      
    // Check GPS enabled on user enable GPS
      this.dynamicPropertyChangedListeners.add(new DynamicPropertyChangedListener<Boolean>(
        cameraActivity, "Settings.IsGeoTaggingEnabled") {
      /*
       * (Overridden method)
       */
      @Override
      protected void onPropertyChanged(PropertyKey<Boolean> key,
        PropertyChangeEventArgs<Boolean> args) {
          // Changes made while the activity is paused are ignored here.
          if (!LocationManager.this.getCameraActivity().isActivityPaused.getValue()) {
            if (args.newValue) {
              LocationManager.this.onGeoTaggingEnabled();
            } else {
              // Turning geotagging off cancels the reminder toast if one was shown, drops any
              // pending dialog and stops updates.
              if(LocationManager.this.toastManager != null && LocationManager.this.m_LocationManagerToastHandle != null){
                LocationManager.this.toastManager.cancelToast(LocationManager.this.m_LocationManagerToastHandle);
              }
                LocationManager.this.getSettings().set("geotag_check_dialog", false);
                LocationManager.this.stopLocationUpdate();
            }
          }
      }
    });

    // Check GPS enabled on first preview stared
    this.legacyTriggers.add(new Trigger(cameraActivity.isPreviewStarted, true) {
      /*
       * (Overridden method)
       */
      @Override
      protected void onEnter() {
          // The status check runs first because it may switch geotagging on or off, and
          // startLocationUpdate then reads the resulting setting.
          LocationManager.this.checkGeoTaggingStatus();
          LocationManager.this.startLocationUpdate();
      }
    });
      
      this.legacyTriggers.add(new Trigger(cameraActivity.isResettingToDefault, true) {
        /**
         * (Overridden method)
         */
        @Override
        protected void onEnter() {
            // A reset to default clears the block, so the GPS dialog can be shown again
            // afterwards.
            LocationManager.this.isBlockedBySDCardDialog = false;
        }
      });
      
      // if unable to enable geo-tagging, need to show dialog to enable
      if (getSettings().getProperty(CameraSettings.PROPERTY_IS_GEO_TAGGING_ENABLED) &&
              !this.checkLocationSettings()) {
          // Same rule as on resume, applied once when the component initializes.
          getSettings().setProperty(CameraSettings.PROPERTY_IS_GEO_TAGGING_ENABLED, false);
          getSettings().set("geotag_check_dialog", true);
      }
    
  }
    
    /**
     * Looks up the camera-thread proxy lazily and caches it; it never links once the component is
     * deinitialized, and returns false when no proxy is found so callers skip sending.
     */
    private boolean linkToProxy() {
        // Avoid using null (crash)
        //
        boolean linked = false;
        if (this.getProperty(PROPERTY_STATE)
                != IComponent.State.DEINITIALIZED) {
            if (m_Proxy != null) {
                linked = true;
            } else {
                m_Proxy = this.getCameraThreadComponent(LocationManagerProxy.class);
                linked = (m_Proxy != null);
            }
        }
        return linked;
    }

  // ============================================================================================
  // Private Methods
  // ============================================================================================

  /**
   * Do something when geo-tagging enabled.
   */
  final void onGeoTaggingEnabled() {

      // With location off, no updates start: during a reset geotagging is simply switched off;
      // otherwise the GPS dialog appears only if the flag is set, no dialog was shown in this
      // process and nothing is blocking it.
      if (!this.checkLocationSettings()) {
          if(! getCameraActivity().isResettingToDefault.getValue()){
              CameraApplication app = CameraApplication.current();
              if (this.getSettings().getBoolean("geotag_check_dialog", false)) {
                  if (!app.isGeoTagDialogShown()&&  !isBlockedBySDCardDialog) {
                      this.showGpsDialog();
                  }
              }
          } else {
              this.getSettings().setProperty(CameraSettings.PROPERTY_IS_GEO_TAGGING_ENABLED, false);
          }
        return;
      }

      // With location on, updates start and, outside a reset, a reminder toast is shown and its
      // handle kept for cancelling.
      this.startLocationUpdate();
      if(!getCameraActivity().isResettingToDefault.getValue() ) {
        this.toastManager = getUIComponent(ToastComponent.class);
        if(toastManager != null){
            this.m_LocationManagerToastHandle = toastManager.showToast(R.string.geo_tagging_remind);
        } else {
            LOG.W(TAG, "onGeoTaggingEnabled() - No IToastManager interface");
        }
      }
    
  }
    
    private void showGpsDialog() {
        // Mutable holders let the click listener and the dismiss listener share which button was
        // pressed, since captured locals must be effectively final.
        final Reference<Boolean> isOKClicked = new Reference<>(false);
        final Reference<Boolean> isCANCELClicked = new Reference<>(false);
    DialogInterface.OnClickListener onButtonClick = new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int which) {
          // OK opens system location settings; Cancel switches geotagging off. Both close the
          // dialog, which leads to the dismiss listener.
          if (which == DialogInterface.BUTTON_POSITIVE) {
        	  isOKClicked.target = true;
              LocationManager.this.startLocationSettings();
            dialog.cancel();
          } else if (which == DialogInterface.BUTTON_NEGATIVE) {
              isCANCELClicked.target = true;
            // set to false to stop geo-tagging
            LocationManager.this.getSettings().setProperty(CameraSettings.PROPERTY_IS_GEO_TAGGING_ENABLED, false);
            dialog.cancel();
          }
      }
    };

      HtcAlertDialog dialog = new HtcAlertDialog.Builder(this.getCameraActivity())
              .setTitle(R.string.text_title_location_disable)
              .setMessage(R.string.text_message_location_disable)
              .setPositiveButton(R.string.menu_settings, onButtonClick)
              .setNegativeButton(android.R.string.cancel, onButtonClick)
              .create();
      // The dialog is only shown when the rotating dialog manager exists and reports no other
      // dialog.
      IRotateDialogManager manager = getUIComponent(IRotateDialogManager.class);
      // check no dialog shown currently
      if (manager != null && !manager.hasDialog.getValue()) {
          manager.showDialog(dialog, new DialogInterface.OnDismissListener() {
          @Override
          public void onDismiss(DialogInterface dialog) {
        	  // Any dismissal not caused by OK turns geotagging off, and any not caused by Cancel
        	  // keeps the flag raised. For example, OK leaves geotagging on with the flag set; the
        	  // back key turns geotagging off and sets the flag; Cancel turns it off and leaves
        	  // the flag unchanged.
        	  if (!isOKClicked.target) {
                  LocationManager.this.getSettings()
                        .setProperty(CameraSettings.PROPERTY_IS_GEO_TAGGING_ENABLED, false);
        	  }
        	  if(!isCANCELClicked.target){
                  LocationManager.this.getSettings().set("geotag_check_dialog", true);
        	  }
          }
        }, true);
        // set flag to show dialog once
          CameraApplication.current().setIsGeoTagDialogShown(true);
      }
	  // If the manager reports a dialog showing after the attempt above, further GPS dialogs are
	  // blocked until a reset.
	  if (manager != null && manager.hasDialog.getValue()) {
        isBlockedBySDCardDialog = true;
    	} else {
        LOG.E(TAG, "resetToDefault() - Cannot find IRotateDialogManager interface");
    	}
  }
  
  /**
   * get GPS manager last known location and use it firstly
   */
  private void setLastKnownLocation() {
    // check the last known Location is available or not firstly
      Location location = m_SysLocationManager.getLastKnownLocation(android.location.LocationManager.GPS_PROVIDER);
    // Stays 0 when there is no last known fix, and the window test below rejects 0.
    long timeDiff = 0;
    if (location != null) {
      // Elapsed-realtime nanoseconds divided by 1000000 give milliseconds; for example, now 500000
      // ms and a fix stamped 400000000000 ns give 100000 ms.
      timeDiff = SystemClock.elapsedRealtime() - location.getElapsedRealtimeNanos() / 1000000;
    }

    // use the latest gps fix location
    if ((timeDiff > 0L) && (timeDiff < (3 * 60 * 1000))) {
      // Only fixes younger than 3 * 60 * 1000 = 180000 ms are used, so the 100000 ms example is
      // taken while 200000 ms is skipped.
      this.location.setValue(this.propertyOwnerKey, location);
        if (linkToProxy()) {
            // Message 10001 is the code the proxy handles by copying the location into its own
            // property.
            this.sendMessage(m_Proxy, 10001, 0, 0, location);
        }
      LOG.V(TAG, "use GPS lastKnownLocation elapse:" + timeDiff + "(ms)," + location);
    } else {
      LOG.V(TAG, "skip GPS lastKnownLocation, elapse(ms):", timeDiff);
      // check the last known Location is available or not firstly
        location = m_SysLocationManager.getLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER);
      // The network fix is consulted only when the GPS fix was missing or too old, with the same
      // three-minute window.
      timeDiff = 0;
      if (location != null) {
        timeDiff = SystemClock.elapsedRealtime()
          - location.getElapsedRealtimeNanos()
          / 1000000;
      }

      // use the latest network location
      if ((timeDiff > 0L) && (timeDiff < (3 * 60 * 1000))) {
        this.location.setValue(this.propertyOwnerKey, location);
        if (linkToProxy()) {
            this.sendMessage(m_Proxy, 10001, 0, 0, location);
        }
        LOG.V(TAG, "use NETWORK lastKnownLocation elapse:" + timeDiff + "(ms)," + location);
      } else {
        LOG.V(TAG, "skip NETWORK lastKnownLocation, elapse(ms):", timeDiff);
      }
    }
  }
  
  @Override
  public void setLocationSettings(boolean isChecking) {
    // checkGeoTaggingStatus() reads this flag when the activity comes back.
    this.getSettings().set("geotag_check_dialog", isChecking);
  }

  /**
   * Opens the system location source settings; if no activity can be started, geotagging is
   * switched off instead.
   */
  @Override
  public void startLocationSettings() {
    // get GPS status
      Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    try {
        getCameraActivity().startActivity(intent);
    } catch (Throwable tr) {
      LOG.E(TAG, "showGpsDialog() - Cannot start location settings", tr);
        this.getSettings().setProperty(CameraSettings.PROPERTY_IS_GEO_TAGGING_ENABLED, false);
    }
  }

  /**
   * Start location update.
   */
  final void startLocationUpdate() {
    // Guards run in order: permission refresh, Photo mode, geotagging setting, already running,
    // paused; only then are listeners registered.
    LOG.V(TAG, "startLocationUpdate()");

      // Must run first because it may create or drop the listener array checked next.
      manageLocationListenerResource();
    if (m_LocationListeners == null) {
        LOG.V(TAG, "startLocationUpdate() - No permission to update location");
        return;
    }

    // Outside Photo mode, any running updates are stopped rather than just skipped.
    if (this.getCameraMode() != CameraMode.Photo) {
      LOG.W(TAG, "startLocationUpdate() - Camera mode is not Photo");
      this.stopLocationUpdate();
      return;
    }

    if (!this.getSettings().getProperty(CameraSettings.PROPERTY_IS_GEO_TAGGING_ENABLED)) {
      LOG.W(TAG, "startLocationUpdate() - Geo-tagging is disabled");
      this.stopLocationUpdate();
      return;
    }

    // Non-null means updates are already registered, so repeated calls do nothing.
    if (m_SysLocationManager != null) {
      LOG.V(TAG, "startLocationUpdate() - Location update is already started");
      return;
    }

    if (this.getCameraActivity().isActivityPaused.getValue()) {
      LOG.V(TAG, "startLocationUpdate() - Activity is paused, return");
      return;
    }

    try {
        // Assigned before setLastKnownLocation, which reads it.
        m_SysLocationManager =
            (android.location.LocationManager) this.getCameraActivity().getSystemService(Context.LOCATION_SERVICE);
        if (m_SysLocationManager == null) {
            LOG.E(TAG, "startLocationUpdate() - Cannot get system location manager");
            return;
        }

        setLastKnownLocation();
    } catch (Throwable ex) {
      LOG.E(TAG, "startLocationUpdate() - Cannot get system location manager", ex);
      return;
    }

    // request update
      LocationListener listener;
    // One pass per listener, GPS then network; a disabled provider is skipped and not registered.
    int count = m_LocationListeners.length;
    for (int i = 0; i < count; ++i) {
        listener = m_LocationListeners[i];
      String providerName = listener.getProviderName();
      LOG.V(TAG, "startLocationUpdate() - Setup location listener for provider '", providerName, "'");
      try {
        if (m_SysLocationManager.isProviderEnabled(providerName)) {
            // Asks for updates at most every 30000 ms, with no minimum distance.
            m_SysLocationManager.requestLocationUpdates(providerName, 30 * 1000, 0.0f, listener);
        } else {
            LOG.W(TAG, "startLocationUpdate() - Provider '" + providerName + "' is disabled");
        }
      } catch (Throwable ex) {
        // A failure for one provider is logged and the loop continues with the next.
        LOG.E(TAG, "startLocationUpdate() - Cannot setup listener for provider '" + providerName + "'", ex);
      }
    }
  }

  /**
   * Stop location update.
   */
  final void stopLocationUpdate() {
    // Unregisters and resets every listener, clears the running marker and publishes the resulting
    // location.
    LOG.V(TAG, "stopLocationUpdate()");

    if (m_SysLocationManager == null) {
      LOG.V(TAG, "stopLocationUpdate() - Location update is already stopped");
      return;
    }

      LocationListener listener;
    // Each removal has its own try block, so one failure does not keep the other listener
    // registered.
    for (int i = m_LocationListeners.length - 1; i >= 0; --i) {
      try {
          listener = m_LocationListeners[i];
          m_SysLocationManager.removeUpdates(listener);
        // Resetting makes getLatestLocation return null, so the updateLocation below publishes
        // null and clears the location on both threads.
        listener.reset();
      } catch (Throwable ex) {
        LOG.E(TAG, "stopLocationUpdate() - Error occurs", ex);
      }
    }

      m_SysLocationManager = null;
    updateLocation();
  }
  
  /**
   * Update current location.
   */
  private void updateLocation() {
      /*
       * Select latest location value from array of location listeners. Here we don't care the provider of location because it
       * should be good enough for purpose of record geo-location information.
       */
    Location location = null;
      // Takes the first valid fix in array order, so GPS wins over network; with GPS invalid and a
      // network fix present, the network fix is used.
      LocationListener[] locationListeners = m_LocationListeners;
    int count = locationListeners.length;
    for (int i = 0; i < count; ++i) {
      location = locationListeners[i].getLatestLocation();
      if (location != null) {
        break;
      }
    }

    // update property value
    LOG.V(TAG, "updateLocation() - New location : ", location);
    // A null location is published too, clearing the property when no listener has a valid fix.
    this.location.setValue(this.propertyOwnerKey, location);
    if(linkToProxy()) {
        this.sendMessage(m_Proxy, 10001, 0, 0, location);
    }
  }

  @Override
  public boolean hasPermission() {
      // Returns the cached value from the constructor or the last permission recheck.
      return mHasPermission;
  }
    
    private boolean checkPermission() {
        // Permission counts as granted when no location permission is reported lost.
        return (this.mCameraActivity != null) && (PermissionUtil.getLostPermissions(this.mCameraActivity, PermissionUtil.LOCATION_PERMISSIONS_LIST) == null);
    }
    
    /**
     * Rechecks permission only while it is not held and the check is armed; a permission once held
     * is not rechecked here.
     */
    private void manageLocationListenerResource() {
        // To get real outside permission status on runtime permission.
        if (!this.mHasPermission && this.mNeedCheckPermission) {
            this.mHasPermission = this.checkPermission();
            mNeedCheckPermission = false;
        }
        
        if (!this.mHasPermission) {
        
            // Before release listeners, stop update location.
            if (this.m_LocationListeners != null) {
                // Updates are stopped before the array is dropped because stopLocationUpdate walks
                // the array.
                this.stopLocationUpdate();
                this.m_LocationListeners = null;
            }
            
        } else if (this.m_LocationListeners == null) {
        
            // Recreated in the same order as the constructor, GPS first, which updateLocation
            // relies on for priority.
            this.m_LocationListeners = new LocationListener[] {
                    new LocationListener(android.location.LocationManager.GPS_PROVIDER),
                    new LocationListener(android.location.LocationManager.NETWORK_PROVIDER)
            };
        }
    }
  // ============================================================================================
  // Nested Types
  // ============================================================================================

  /**
   * The location listener class.
   */
    private class LocationListener implements android.location.LocationListener {

        // ============================================================================================
        // Public Methods
        // ============================================================================================

        /**
         * Constructor.
         *
         * @param provider The location provider name.
         */
        public LocationListener(String provider) {
            // The provider name is fixed per listener and used to register it with the system
            // service.
            m_ProviderName = provider;
        }

        /**
         * Get latest location.
         *
         * @return the latest location
         */
        public final Location getLatestLocation() {
            // The last fix is kept while invalid, but hidden as null until the provider becomes
            // valid again.
            return (m_IsValid ? m_LatestLocation : null);
        }

        /*
         * (Overridden method)
         */
        @Override
        public void onLocationChanged(Location location) {
            // avoid update the geo-data if latitude and longitude are both 0
            if (location == null || location.getLatitude() != 0.0 || location.getLongitude() != 0.0) {
                // A fix at latitude and longitude both 0 is dropped; (0, 12.5) is accepted, and a
                // null location also passes the test.
                m_LatestLocation = location;
                m_IsValid = true;
                LocationManager.this.updateLocation();
            }
        }

        /**
         * Get provider name.
         *
         * @return the provider name
         */
        public final String getProviderName() {
            return m_ProviderName;
        }

        /*
         * (Overridden method)
         */
        @Override
        public void onProviderDisabled(String provider) {
            LOG.V(TAG, "onProviderDisabled() - Provider '", m_ProviderName, "' is disabled");
            // Invalidates without clearing the stored fix and without calling updateLocation, so
            // the published location changes only on the next fix or stop.
            m_IsValid = false;
        }

        /*
         * (Overridden method)
         */
        @Override
        public void onProviderEnabled(String provider) {
            LOG.V(TAG, "onProviderEnabled() - Provider '", m_ProviderName, "' is enabled");
            // Revalidates the stored fix, which becomes visible again at the next updateLocation.
            m_IsValid = true;
        }

        /*
         * (Overridden method)
         */
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            switch (status) {
                case LocationProvider.OUT_OF_SERVICE:
                    LOG.V(TAG, "onStatusChanged() - Provider '", m_ProviderName, "' is out of service");
                    // Out of service hides the fix like a disabled provider; temporarily
                    // unavailable falls to default and changes nothing.
                    m_IsValid = false;
                    break;

                case LocationProvider.AVAILABLE:
                    LOG.V(TAG, "onStatusChanged() - Provider '", m_ProviderName, "' is available");
                    m_IsValid = true;
                    break;

                default:
                    break;
            }
        }

        /**
         * Reset for re-use.
         */
        public final void reset() {
            // Called by stopLocationUpdate so a later start does not reuse an old fix.
            m_LatestLocation = null;
            m_IsValid = false;
        }

        // ============================================================================================
        // Private Members
        // ============================================================================================
        /** The latest location. */
        private Location m_LatestLocation;
        /** The flag indicates the latest location data is valid. */
        private boolean m_IsValid;
        /** The name of provider. */
        private final String m_ProviderName;
    }
    
}
