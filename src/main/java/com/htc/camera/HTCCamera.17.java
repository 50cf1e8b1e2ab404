package com.htc.camera;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.ScaleGestureDetector;
import android.view.WindowManager;
import com.htc.camera.base.IBaseObject;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.component.UIComponentManager;
import com.htc.camera.component.ComponentOwner;
import com.htc.camera.permission.PermissionUtil;
import com.htc.camera.property.Property;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.mediamanager.MediaManager;
import java.util.ArrayList;

/**
 * This class is the main activity.
 * Besides, most of the basic logic would be defined here.
 */
public abstract class HTCCamera extends Activity
	implements IBaseObject, com.htc.camera.base.PropertyChangedListener, ComponentOwner, CameraActivityHost,
		com.htc.camera.property.PropertyChangedListener {
	
	// settings
	public static final PropertyKey<CameraSettings> PROPERTY_SETTINGS =
		new PropertyKey<>("Settings", CameraSettings.class, HTCCamera.class,
			2, null);

	private int mBaseZoom;
	private BasicPermissionAction mBasicPermissionAction;
	CaptureUIBlockManager mCaptureUIBlockManager;
	UIComponentManager mComponentManager;
	private float mInitSpan;
	private Intent mIntentBackup;
	private LocationPermissionAction mLocationPermissionAction;
	private MediaProviderPermissionAction mMediaProviderPermissionAction;
	private Handle mPermissionBlockUIHandle;
	private int mTouchFocusDisabledCounter;
	private boolean mHTCCameraHasAllPermission = false;
	private boolean mCheckingPermission = false;
	private boolean mCheckingMMPermission = false;
	private Object mMMPPermissionCheckLock = new Object();
	private ArrayList<PermissionAction> mPermissionActionList= new ArrayList<PermissionAction>();
	final Object mPropertyOwnerKey = new Object();
	private boolean mIsPinchZoomed;
	private boolean mEnableSensorFocus;
	MainHandler mUIHandler;
    private boolean m_bSupportSetNavRotation;
    private boolean m_bEnableNavBarRotate;
	public final Property<Integer> zoomValue;
	public final Property<Boolean> MediaProviderPermisionGranted;
	
	public static abstract class PermissionAction {
		protected String[] mLostPermissions;
		protected boolean mAsyncAction = false;
		protected HTCCamera mActivity;
		public boolean isMandatoryPermission() {
			return true;
		}
		protected abstract String[] checkPermissions();
		protected abstract boolean shouldShowRequestPermissionRationale(String[] lostPermissions);
		protected abstract void requestPermissionImp(String[] lostPermissions);
		public abstract void onPermissionGranted();
		public abstract void onPermissionDenied();
		public PermissionAction(HTCCamera activity) {
			mActivity = activity;
		}

		public final String[] requestPermission() {
			// permissions still being requested, or null when nothing is pending here
			String[] pendingPermissions = null;
			// Synchronous path: a null result from checkPermissions() means nothing is missing and
			// onPermissionGranted() runs at once. Otherwise pendingPermissions is returned
			// non-null only when a request was actually issued.
			if (!mAsyncAction) {
				mLostPermissions = checkPermissions();
				if (mLostPermissions != null) {
					if (shouldShowRequestPermissionRationale(mLostPermissions)) {
						requestPermissionImp(mLostPermissions);
						pendingPermissions = mLostPermissions;
					} else {
						onPermissionDenied();
					}
				} else {
					onPermissionGranted();
				}
			} else {
				// asynchronous actions report their result through the UI handler
				Thread permissionThread = new Thread() {
					public void run() {
						mLostPermissions = checkPermissions();
						if (mLostPermissions != null) {
							if (shouldShowRequestPermissionRationale(mLostPermissions)) {
								// When a request is issued here, no message is sent from this
								// thread; the result has to arrive through the request's own path.
								requestPermissionImp(mLostPermissions);
							} else {
			                    LOG.V("HTCCamera", "Request permissions : request permission done");
				            	HandlerUtils.sendMessageObject(mActivity.mUIHandler, MainHandler.MSG_MEDIAMANAGER_NO_PERMISSION, 0, 0,  null);
							}
						} else {
		                    LOG.V("HTCCamera", "Request permissions : request permission done");
			            	HandlerUtils.sendMessageObject(mActivity.mUIHandler, MainHandler.MSG_MEDIAMANAGER_HAVE_PERMISSION, 0, 0, null);
						}
					}
				};
				permissionThread.start();
				
			}
			
			return pendingPermissions;
		}
	}
	
	private final class BasicPermissionAction extends PermissionAction {
		
		private boolean mShouldShowRequestPermissionRationale = true;
		
		BasicPermissionAction(HTCCamera activity) {
			super(activity);
		}
		
		@Override
		protected String[] checkPermissions() {
            LOG.V("HTCCamera", "Request permissions : check basic permission");
			String[] lostPermissions = PermissionUtil.getLostPermissions(mActivity, PermissionUtil.BASIC_PERMISSIONS_LIST);
            LOG.V("HTCCamera", "Request permissions : check basic permission done");
			return lostPermissions;
		}

		@Override
		protected boolean shouldShowRequestPermissionRationale(String[] lostPermissions) {
			// Records the rationale state before the request is made, and onPermissionDenied()
			// compares it with the state afterwards. It always returns true, so missing basic
			// permissions are always requested and never denied outright at this step.
			mShouldShowRequestPermissionRationale = PermissionUtil.shouldShowRequestPermissionRationale(mActivity, lostPermissions);
			return true;
		}

		@Override
		protected void requestPermissionImp(String[] lostPermissions) {
            LOG.V("HTCCamera", "Request permissions : request basic permission");
			requestPermissions(lostPermissions, 1);
            LOG.V("HTCCamera", "Request permissions : request basic permission done");			
		}
		
		@Override
		public void onPermissionGranted() {
            LOG.V("HTCCamera", "Request permissions : Basic permissions granted");			
		}

		@Override
		public void onPermissionDenied() {
            LOG.V("HTCCamera", "Request permissions : Basic permissions denied");			
			// If the rationale state is true now, or was true before the request, the activity
			// finishes. Only when it was false both before and after does the dialog that sends
			// the user to app settings appear.
			if (PermissionUtil.shouldShowRequestPermissionRationale(mActivity, mLostPermissions)) {
				mActivity.finish();
			} else {
				if (mShouldShowRequestPermissionRationale) {
					mActivity.finish();
				} else {
					mActivity.buildPermissionDialog();
				}
			}
		}
	}
	
	private final class LocationPermissionAction extends PermissionAction {
		LocationPermissionAction(HTCCamera activity) {
			super(activity);
		}

		@Override
		public boolean isMandatoryPermission() {
			return false;
		}
		
		@Override
		protected String[] checkPermissions() {
			LOG.V("HTCCamera", "Request permissions : check location permission");
			String[] lostPermissions = PermissionUtil.getLostPermissions(mActivity, PermissionUtil.LOCATION_PERMISSIONS_LIST);
            LOG.V("HTCCamera", "Request permissions : check location permission done");
			return lostPermissions;
		}

		@Override
		protected boolean shouldShowRequestPermissionRationale(String[] lostPermissions) {
			return true;
		}

		@Override
		protected void requestPermissionImp(String[] lostPermissions) {
            LOG.V("HTCCamera", "Request permissions : request location permission");
			requestPermissions(lostPermissions, 2);
            LOG.V("HTCCamera", "Request permissions : request location permission done");			
		}

		@Override
		public void onPermissionGranted() {
            LOG.V("HTCCamera", "Request permissions : Location permission granted");        
            mActivity.getProperty(HTCCamera.PROPERTY_SETTINGS).setProperty(CameraSettings.PROPERTY_IS_GEO_TAGGING_ENABLED, true);          
		}

		@Override
		public void onPermissionDenied() {
            LOG.V("HTCCamera", "Request permissions : Location permission denied");         
            mActivity.getProperty(HTCCamera.PROPERTY_SETTINGS).setProperty(CameraSettings.PROPERTY_IS_GEO_TAGGING_ENABLED, false);            
		}
		
	}
	
	private final class MediaProviderPermissionAction extends PermissionAction {
		
		MediaProviderPermissionAction(HTCCamera activity) {
			super(activity);
			// Marks this action asynchronous so requestPermission() runs the MediaManager check on
			// a worker thread.
			mAsyncAction = true;
		}

		@Override
		protected String[] checkPermissions() {
			// Returns null if the check throws, which requestPermission() treats as "nothing
			// missing", so it leads to the granted path.
			String[] ret = null;
			try {
	            LOG.V("HTCCamera", "Request permissions : check MediaProvider permission");
				ret = MediaManager.getLostPermissions(HTCCamera.this.getApplicationContext());
	            LOG.V("HTCCamera", "Request permissions : check MediaProvider permission done");
			} catch (Exception e) {
				LOG.E("HTCCamera", "checkMediaManagerPermission got Exception = " + e);
			}
			return ret;
		}

		@Override
		protected boolean shouldShowRequestPermissionRationale(String[] lostPermissions) {
			return true;
		}

		@Override
		protected void requestPermissionImp(String[] lostPermissions) {
			try {
	            LOG.V("HTCCamera", "Request permissions : request MediaProvider permission");
				MediaManager.grantPermissions(HTCCamera.this.getApplicationContext(), lostPermissions, new MediaManager.IPermissionInteractListener() {
					public void onDigestPermissionGranted() {
			            LOG.V("HTCCamera", "Digest/Undigest permission request done!");
					}		
				});
			} catch (Exception e) {
				LOG.E("HTCCamera", "checkMediaManagerPermission got Exception = " + e);
				// If the grant call fails, the flow reports the permission as granted so the
				// capture UI is unblocked instead of staying blocked.
				HandlerUtils.sendMessageObject(mActivity.mUIHandler, MainHandler.MSG_MEDIAMANAGER_HAVE_PERMISSION, 0, 0, null);
			}

            LOG.V("HTCCamera", "Request permissions : request MediaProvider permission done");			
		}

		@Override
		public void onPermissionGranted() {
            LOG.V("HTCCamera", "Request permissions : MediaProvider permission granted");			
			// Takes the same lock as checkPermissions() and isMediaProviderPermisionGranted(), so
			// the checking flag, the UI block handle and the granted property change together.
			synchronized(mActivity.mMMPPermissionCheckLock) {
				mActivity.mCheckingMMPermission = false;
				// Remove keep out capture UI 
				if (null != mActivity.mPermissionBlockUIHandle) {
					mActivity.mCaptureUIBlockManager.unblockCaptureUI(mActivity.mPermissionBlockUIHandle);
					mActivity.mPermissionBlockUIHandle = null;
				}
				
				mActivity.MediaProviderPermisionGranted.setValue(mActivity.mPropertyOwnerKey, true);
			}
		}

		@Override
		public void onPermissionDenied() {
            LOG.V("HTCCamera", "Request permissions : MediaProvider permission denied");
			mActivity.finish();
		}
		
	}
	
	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
	    @Override
		public boolean onScale(ScaleGestureDetector scaleGesture){
            mIsPinchZoomed = true;

			// A zero span marks the start of a new pinch gesture. The span and zoom level are
			// captured once so the zoom is relative to where the gesture began. Resetting
			// mInitSpan to 0 starts a new baseline.
			if(mInitSpan == 0.0f) {
				LOG.V("HTCCamera", "onScale() - initialize value of span & zoom");
				mInitSpan = scaleGesture.getCurrentSpan();
				mBaseZoom = zoomValue.getValue();
			}
			// The zoom moves one step for every 10 pixels of span change, with integer division.
			// For example, a base zoom of 20 and a span grown by 57 give round(57)=57, 57/10=5, so
			// the zoom becomes 25; a span shrunk by 9 gives no change.
			float offsetSpan = scaleGesture.getCurrentSpan()-mInitSpan;
			changeZoom(mBaseZoom+(Math.round(offsetSpan)/10));
						
			return true;
		}
	}

    private void buildPermissionDialog() {

        DialogInterface.OnClickListener positiveClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                Intent intentGotoSettings = new Intent();
                intentGotoSettings.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intentGotoSettings.setData(Uri.parse("package:" + getPackageName()));
                intentGotoSettings.addCategory(Intent.CATEGORY_DEFAULT);
                // Together with FLAG_ACTIVITY_NO_HISTORY, this keeps the settings screen from
                // staying on the back stack. The camera finishes right after, so it restarts and
                // checks permissions again when the user returns.
                intentGotoSettings.putExtra("exit_on_back_pressed", true);
                intentGotoSettings.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intentGotoSettings);
                finish();
            }
        };

        DialogInterface.OnClickListener negativeClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                finish();
            }
        };

        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                finish();
            }
        };

        HtcAlertDialog.Builder alertDlg = new HtcAlertDialog.Builder(this);
        alertDlg.setTitle(R.string.Permission_dlg_app_title)
                .setMessage(R.string.Permission_dlg_app_message)
                .setPositiveButton(R.string.Permission_dlg_settings, positiveClickListener)
                .setNegativeButton(R.string.Permission_dlg_close, negativeClickListener)
                .setOnCancelListener(cancelListener)
                .create().show();
    }

    private void checkPermissions() {
        LOG.V("HTCCamera", "checkPermissions");
        // Resets the media-provider state under the lock before any action runs; readers see "not
        // granted" until the asynchronous check reports back.
        synchronized(mMMPPermissionCheckLock) {
        	mCheckingMMPermission = true;
        	MediaProviderPermisionGranted.setValue(mPropertyOwnerKey, false);
        }
        
    	CameraSettings settings = getProperty(PROPERTY_SETTINGS);
    	boolean geoTagging = settings.getProperty(CameraSettings.PROPERTY_IS_GEO_TAGGING_ENABLED);

    	// add the permission actions that run before the media provider permission
    	mPermissionActionList.add(mBasicPermissionAction);    	
    	if(geoTagging) {
        	mPermissionActionList.add(mLocationPermissionAction);
    	}

    	boolean ret = excuteAllPermissionActions();
    	if(ret) {			
			// The media provider check is started whether or not the other actions finished.
			// Because it runs asynchronously, its result does not gate the onCreate_l() call
			// below.
			mMediaProviderPermissionAction.requestPermission();
    		
    		//trigger create stuff including onCreate_l
			if(!mHTCCameraHasAllPermission) {
				LOG.V("HTCCamera", "Launch: all permissions granted");
				mHTCCameraHasAllPermission = true;
		        onCreate_l();				
			} else {
				if (mCheckingPermission) {
					LOG.W("HTCCamera", "Resume: all permissions granted");
					mCheckingPermission = false;
		        	onNewIntent_l(mIntentBackup);
		        	mIntentBackup = null;     		
				}
			}
		} else {
			mMediaProviderPermissionAction.requestPermission();
		}
    }

    private boolean excuteAllPermissionActions() {
    	boolean ret = true;
    	int sz = mPermissionActionList.size();
    	// An empty list counts as all granted.
    	if(sz == 0)
    		return ret;
    	
    	for(int idx=0; idx<sz; idx++){
    		// Items are always taken from index 0 because each one that needs nothing further is
    		// removed; the first action still waiting on the user stays at the head of the list
    		// for the next pass.
    		PermissionAction pa = mPermissionActionList.get(0);
    		String[] permissions = pa.requestPermission();
    		// A non-null result means a permission request is pending, so later actions are held
    		// back until that request is answered; the method returns false in that case.
    		if(permissions != null){
    			ret = false;
    			break;
    		} else {
    			mPermissionActionList.remove(0);
    		}
    	}
    	
    	return ret;
    }

    /**
     * Queues the action but always runs the head of the list. If an earlier action is still
     * pending, the new one waits its turn.
     */
    public void triggerPermissionsCheck(PermissionAction pa) {
    	mPermissionActionList.add(pa);
    	pa = mPermissionActionList.get(0);
		pa.requestPermission();    	
    }

    public boolean isMediaProviderPermisionGranted() {
        synchronized(mMMPPermissionCheckLock) {
            return MediaProviderPermisionGranted.getValue();
        }
    }


    private static class MainHandler extends Handler {

        // ========== Setup/Cleanup ==========
        private static final int MSG_CAMERA_THREAD_RUNNING = 10102;
        private static final int MSG_QUICK_LAUNCH_END = 10107;
        // ========== Capture ==========
        private static final int MSG_CAPTURE_DONE = 10106;
        // ========== AF ==========
        private static final int MSG_LOCK_2A = 10108;
        private static final int MSG_KILLED_OCCUPIED_AUDIO_PROCESS_RESOURCE = 10110;
        // ========== Touch ==========
        private static final int MSG_TOUCH_FOCUS = 10300;
        // ========== UI and orientation ==========
        private static final int MSG_UPDATE_WINDOW_FLAG = 10401;
        private static final int MSG_CLEAR_DISMISS_KEYGUARD_FLAG = 10402;
        private static final int MSG_UPDATE_NAVIGATION_BAR = 10500;
        private static final int MSG_RECREATE_ACTIVITY = 10600;
        // ========== General Message ==========
        private static final int MSG_ON_UI_THREAD = 10200;
        // ========== Media Manager Permission ===========
        private static final int MSG_MEDIAMANAGER_HAVE_PERMISSION = 10800;
        private static final int MSG_MEDIAMANAGER_NO_PERMISSION = 10801;

        // ========== Others ==========
        private static final int MSG_ENABLE_GARBAGE_COLLECTION = 56;
        private static final int MSG_SCREEN_SAVE = 36;
        private static final int MSG_ENABLE_SENSOR_FOCUS = 30;

        HTCCamera mCameraActivity;
        public MainHandler(HTCCamera activity) {
            mCameraActivity = activity;
        }
        public final void release() {
            mCameraActivity = null;
        }

        @Override
        public void handleMessage (Message msg) {
            // After release() the handler drops late messages instead of touching an activity that
            // has been torn down.
            if (mCameraActivity == null) {
                LOG.W("HTCCamera", "Main handler is released, drop message " + msg.what);
                return;
            }

            switch (msg.what) {
        	   // general message
        	case MSG_ON_UI_THREAD:
        		{
        			Runnable r = (Runnable) msg.obj;
        			r.run();
        		}
        		break;
        	// thread running
        	case MSG_CAMERA_THREAD_RUNNING:
              {
            	  mCameraActivity.onCameraThreadRunning();
    	          break;
              }
              // -------------- Orientation and UI -----------------
              case MSG_RECREATE_ACTIVITY:
              {
                LOG.V("HTCCamera", "MSG_RECREATE_ACTIVITY - recreate activity");
                // The restart is posted to the next animation frame instead of running inside
                // message handling.
                mCameraActivity.getWindow().getDecorView().postOnAnimation(new Runnable() {
                    @Override
                    public void run() {
                    	// recreate() is used only below API 21; from 21 on, the activity restarts
                    	// with its current intent and then finishes.
                    	if(Build.VERSION.SDK_INT < 21) {
                            mCameraActivity.recreate();
                        } else {
                            mCameraActivity.startActivity(mCameraActivity.getIntent());
                            mCameraActivity.finish();
                        }  
                    }
                });
                break;
              }
              case MSG_UPDATE_NAVIGATION_BAR:
              {
                mCameraActivity.updateNavigationBarState();
                break;
              }
            case MSG_KILLED_OCCUPIED_AUDIO_PROCESS_RESOURCE: {
                LOG.V("HTCCamera", "MSG_KILLED_OCCUPIED_AUDIO_PROCESS - killed occupied audio proces");
                ToastComponent component = mCameraActivity.mComponentManager.getComponent(ToastComponent.class);
                if(component != null) {
                    component.showToast(R.string.kill_occupied_audio_resource_process);
                } else {
                    LOG.W("HTCCamera", "MSG_KILLED_OCCUPIED_AUDIO_PROCESS() - No IToastManager interface");
                }
                break;
            }
            case MSG_UPDATE_WINDOW_FLAG:
                mCameraActivity.updateWindowFlag();
                break;
            case MSG_CLEAR_DISMISS_KEYGUARD_FLAG: {
                mCameraActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
                LOG.V("HTCCamera", "clear FLAG_DISMISS_KEYGUARD");
                break;
            }
              // ------------------ Initialization and CleanUp --------------------------
              case MSG_QUICK_LAUNCH_END: {
                  mCameraActivity.leaveQuickLaunchState();
                  break;
              }
              //---------------------Capture------------------------------
              case MSG_CAPTURE_DONE: {
                  Object[] objs = (Object[]) msg.obj;
                  mCameraActivity.completeCapture((CaptureHandle)objs[0], (long)objs[1]);
                  break;
              }
              // ---------------------3A---------------------
              case MSG_LOCK_2A: {
            	  mCameraActivity.lock2A();
                  break;
              }
              // ---------------------Touch--------------------
              case MSG_TOUCH_FOCUS: {
            	  LOG.V("HTCCamera", "MSG_TOUCH_FOCUS - trigger focus");
                  Object[] obj = (Object[]) msg.obj;

                  // Any positive disable counter suppresses touch focus. This path returns instead
                  // of breaking, which has the same effect because nothing follows the switch.
                  if (obj == null || mCameraActivity.mTouchFocusDisabledCounter > 0) {
                      LOG.W("HTCCamera","MSG_TOUCH_FOCUS - Will not take focus due to Touch Focus is disabled.");
                      return;
                  }
                  mCameraActivity.takeFocus((int)obj[0], (int)obj[1]);
                  break;
              }
              // -----------------other-----------------
              case MSG_ENABLE_SENSOR_FOCUS: {
              	LOG.V("HTCCamera", "UIHandler Message - ENABLE_SENSOR_FOCUS start");
                  mCameraActivity.mEnableSensorFocus = true;
              	LOG.V("HTCCamera", "UIHandler Message - ENABLE_SENSOR_FOCUS end");
                break;
              }
              case MSG_ENABLE_GARBAGE_COLLECTION: {
              	LOG.V("HTCCamera", "UIHandler Message - ENABLE_GARBAGE_COLLECTION start");
              	LOG.V("HTCCamera", "UIHandler Message - ENABLE_GARBAGE_COLLECTION end");
                break;
              }
              // -----------------Screen Save-----------------
              case MSG_SCREEN_SAVE: {
              	LOG.V("HTCCamera", "UIHandler Message - SCREEN_SAVE start");
                  mCameraActivity.deactivate();
              	LOG.V("HTCCamera", "UIHandler Message - SCREEN_SAVE end");
                break;
              }
              case MSG_MEDIAMANAGER_HAVE_PERMISSION: {
            	  mCameraActivity.mMediaProviderPermissionAction.onPermissionGranted();
            	  break;
              }
              case MSG_MEDIAMANAGER_NO_PERMISSION: {
            	  mCameraActivity.mMediaProviderPermissionAction.onPermissionDenied();
            	  break;
              }
            }
        }
              
    }


    // -----------------------Support - infrastructure -----------------------

    public void setNavBarAutoRotate(boolean bEnable, int iRotateDegree) {
        try {
            LOG.V("HTCCamera", "setNavBarAutoRotate: ", bEnable, "Rotation: ", iRotateDegree);
            // Once a reflective call has thrown, support is turned off and later calls return here
            // without trying again.
            if(!m_bSupportSetNavRotation) {
                LOG.V("HTCCamera", "setNavBarAutoRotate is not support");
                return;
            }
            Object obj = getSystemService("statusbar");
            if(obj == null) {
                LOG.V("HTCCamera", "setNavBarAutoRotate service is null");
                return;
            }

            // StatusBarManager and its nav-rotate methods are reached by reflection; any missing
            // class or method falls into the catch below.
            Class<?> mStatusBarManager = Class.forName("android.app.StatusBarManager");

            if(bEnable) {
                // The first enable call only switches rotation on. Later calls while it is enabled
                // pass the orientation.
                if(!m_bEnableNavBarRotate) {
                    LOG.V("HTCCamera", "setNavBarAutoRotate enable");
                    mStatusBarManager.getDeclaredMethod("setNavRotateEnabled", boolean.class)
                            .invoke(obj, true);
                } else {
                    LOG.V("HTCCamera", "setNavBarAutoRotate set orientation");
                    int iDegree = 0;
                    // Maps degrees to quarter-turn indices: 90 to 1, 180 to 2, 270 to 3. Any other
                    // value, 0 included, gives 0.
                    switch(iRotateDegree) {
                        case 90:
                            iDegree = 1;
                            break;
                        case 270:
                            iDegree = 3;
                            break;
                        case 180:
                            iDegree = 2;
                            break;
                    }
                    mStatusBarManager.getDeclaredMethod("setNavRotate", int.class).
                            invoke(obj, iDegree);
                }
            } else {
                LOG.V("HTCCamera", "setNavBarAutoRotate disable");
                mStatusBarManager.getDeclaredMethod( "setNavRotateEnabled", boolean.class )
                        .invoke(obj, false);
            }
            m_bEnableNavBarRotate = bEnable;
        } catch (Exception e) {
            m_bSupportSetNavRotation = false;
            LOG.V("HTCCamera", "setNavBarAutoRotate Exception: ", e);
        }
    }

    private final class FocusBoundsHandle extends CloseableHandle {
        public Rect bounds;

        @Override
        protected void onClose(int flags) {
            // Closing the handle restores the focus bounds it covers, so each handle that is
            // handed out must be closed exactly once.
            restoreAvailableFocusBounds(this);
        }

        protected FocusBoundsHandle() {
            super(null);
        }
    }
}
