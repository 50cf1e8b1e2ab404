/*
 * Runs face and object detection for the camera UI on the camera thread. It decides when detection
 * should run from the preview, auto-focus setting, recording, capture and zoom state and from
 * outstanding disable handles, and starts or stops a separately looked-up controller component by
 * message. Each detection batch arrives as message 10001 and is handled by onFaceUpdated, which
 * picks a focus face by size-weighted position and asks for face auto-focus when that face moved.
 * The results are published through the detectedObjects, focusedObject and numberOfDetectedFaces
 * properties. Two lists are swapped on every publish so the detectedObjects property always
 * receives a different instance from the one it held.
 */
package com.htc.camera.component;

import android.graphics.RectF;
import android.os.Message;
import android.view.MotionEvent;

import com.htc.camera.AutoFocusMode;
import com.htc.camera.CameraMode;
import com.htc.camera.CameraSettings;
import com.htc.camera.DisplayDevice;
import com.htc.camera.HTCCamera;
import com.htc.camera.Handle;
import com.htc.camera.IObjectTracker;
import com.htc.camera.IStableFace;
import com.htc.camera.LOG;
import com.htc.camera.ObjectTrackingInfo;
import com.htc.camera.ObjectTrackingInfoType;
import com.htc.camera.ObjectTrackingMode;
import com.htc.camera.RecordingState;
import com.htc.camera.SessionHandle;
import com.htc.camera.TakingPictureState;
import com.htc.camera.UIState;
import com.htc.camera.base.DynamicPropertyChangedListener;
import com.htc.camera.base.PropertyChangeEventArgs;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.effect.HdrScene;
import com.htc.camera.event.Event;
import com.htc.camera.event.EventHandler;
import com.htc.camera.input.MotionEventArgs;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

import java.util.ArrayList;
import java.util.List;

/*
 * @addtogroup Component
 * @{
 */

/**
 * The object tracking UI component class.
 */
public final class ObjectTrackingUI extends IObjectTracker
{
	/**
	 * Looked up by name on first use in linkToController and cached; stays null until that lookup
	 * succeeds.
	 */
	private ObjectTrackingController m_Controller;
	/**
	 * True only while the last batch, in Face tracking mode, yielded a face with positive width;
	 * the zoom-change refocus requires it.
	 */
	boolean m_HasFaces;
	/**
	 * Bounds passed to the last focus request, possibly expanded; checkFaceMoving compares new
	 * faces against it so small jitter does not refocus.
	 */
	RectF m_LastfocusFaceRect = new RectF(0,0,0,0);
	/**
	 * Object last focused on, reused to refocus after a zoom change and by focusOnObject(null).
	 */
	ObjectTrackingInfo m_FocusObject;
	/**
	 * Whether the controller has been told to start; start and stop do nothing when already in the
	 * requested state, and face batches are ignored while false.
	 */
	boolean m_IsStarted;
	/**
	 * Index into the latest batch of the face to focus on, or -1 when no face qualified.
	 */
	private int m_FocusedObjIndex;
	private IStableFace m_StableFace;
	
	
	/**
	 * Initialize object tracking UI component.
	 * @param camera The parent object.
	 */
	ObjectTrackingUI(HTCCamera camera)
	{
		super("Object Tracking UI", true, camera, camera.getCameraThread(), false);
		disableMessageLogs();
		// Starts the property with an empty list so later getValue().size() and clear() calls have
		// a list to act on.
		this.detectedObjects.setValue(this.propertyOwnerKey, new ArrayList<ObjectTrackingInfo>());
		// Second buffer of the swap; it must never be the same instance as the property value.
		this.m_BackObjectList = new ArrayList<ObjectTrackingInfo>();
		
		this.disableFakeUIRotation();
	}
	
	@Override
	protected void deinitializeOverride()
	{
		this.m_StableFace = null;
		super.deinitializeOverride();
	}
	
	@Override
    protected void handleMessage(Message msg)
    {
        // Message 10001 carries an ObjectTrackingInfo[] in obj; other codes fall through to the
        // base class.
        switch (msg.what)
        {
            case 10001: // faces updated
            	this.onFaceUpdated((ObjectTrackingInfo[])msg.obj);
                break;
            case 10002: // object tracking mode exited
            	this.onOTModeExited();
                break;
            case 10003: // set sensor focus
            	setSensorFocus();
                break;
            default:
            	super.handleMessage(msg);
            	break;
        }
    }
	
	private void setSensorFocus()
	{
	}
	
	private void onOTModeExited()
	{
		this.setSensorFocus();
	}
	
	@Override
    protected void initializeOverride()
    {
		super.initializeOverride();
		// Reset per initialization so stale face state from an earlier run is not reused.
		this.m_HasFaces = false;
		this.m_FocusObject = null;
		this.m_StableFace = this.getUIComponent(IStableFace.class);    		
		
    	final HTCCamera cameraActivity = this.getCameraActivity();
    	// When the preview stops during a capture in the Starting state, only the started flag is
    	// cleared without messaging the controller, so the next checkFaceDetection sends a fresh
    	// start; any other preview stop is a full stop.
    	cameraActivity.isPreviewStarted.addChangedCallback(new PropertyChangedListener<Boolean>() {
			@Override
			public void onPropertyChanged(
					Property<Boolean> sender,
					PropertyChangedEventArgs<Boolean> e) 
			{
				if (!e.newValue)
				{
					if (ObjectTrackingUI.this.getCameraActivity().takingPictureState.getValue() == TakingPictureState.Starting)
					{
						m_IsStarted = false;
					}
					else
						ObjectTrackingUI.this.stopFaceDetection();
				}
				else
				{
					ObjectTrackingUI.this.checkFaceDetection();    		
				}
			}
		});
    	
    	// Re-evaluates detection whenever the auto-focus setting changes, since checkFaceDetection
    	// requires it to be enabled.
    	this.dynamicPropertyChangedListeners.add(new DynamicPropertyChangedListener<Boolean>(cameraActivity, 
    			"Settings.IsAutoFocusEnabled")
    	{
			@Override
			protected void onPropertyChanged(
					PropertyKey<Boolean> key,
					PropertyChangeEventArgs<Boolean> args)
			{
				ObjectTrackingUI.this.checkFaceDetection();
			}
    	});
    	
    	cameraActivity.recordingState.addChangedCallback(new PropertyChangedListener<RecordingState>() {
			@Override
			public void onPropertyChanged(Property<RecordingState> sender,
	                PropertyChangedEventArgs<RecordingState> e)
			{
				if (e.newValue.equals(RecordingState.Starting))
				{
					ObjectTrackingUI.this.stopFaceDetection();
				}
			}
		});
    	
    	// Zeroing the last focus rect makes the next face count as moved; e.g. a face centered at
    	// (0.5, 0.5) is 0.5 from the zeroed center, above the 0.032 threshold.
    	cameraActivity.focusMode.addChangedCallback(new PropertyChangedListener<AutoFocusMode>() {
			@Override
			public void onPropertyChanged(Property<AutoFocusMode> sender,
					PropertyChangedEventArgs<AutoFocusMode> e) 
			{
				if (e.newValue.equals(AutoFocusMode.Sensor))
				{
					if (m_LastfocusFaceRect != null)
					{
						LOG.V(TAG, "focusMode changed to Sensor, reset m_LastfocusFaceRect");
						m_LastfocusFaceRect.set(0,0,0,0);
					}
				}
			}
		});
    	
    	// Decides whether detection stops when a capture starts. Outside Photo mode the interval
    	// stays 0, so detection always stops; in Photo mode with a positive self-timer it keeps
    	// running through the countdown unless focusing state is 2.
    	cameraActivity.takingPictureState.addChangedCallback(new PropertyChangedListener<TakingPictureState>() {
			@Override
			public void onPropertyChanged(
					Property<TakingPictureState> sender,
					PropertyChangedEventArgs<TakingPictureState> e)
			{
				if (e.newValue.equals(TakingPictureState.Starting))
				{
					HTCCamera camera = getCameraActivity();
					
					long selfTimerInterval = 0;
					if (ObjectTrackingUI.this.getCameraMode().equals(CameraMode.Photo))
					{
						selfTimerInterval = ObjectTrackingUI.this.getCameraActivity()
								.getProperty(HTCCamera.PROPERTY_SELF_TIMER_INTERVAL).getSeconds();
					}
					
					if(camera.getFocusingState() == 2 || selfTimerInterval <= 0)
					{
						// On MTK devices properties and flags are cleared locally without sending
						// the stop message to the controller.
						if (DisplayDevice.isMTKPlatform()) 
						{
							ObjectTrackingUI.this.resetFaceProperties();

							m_IsStarted = false;
							ObjectTrackingUI.this.isObjectDetectionEnabled.setValue(
									ObjectTrackingUI.this.propertyOwnerKey, false);
						}
						else
						{
							ObjectTrackingUI.this.stopFaceDetection();
						}
					}
		        }
			}
		});
    	
    	cameraActivity.effectPanelState.addChangedCallback(new PropertyChangedListener<UIState>() {
			@Override
			public void onPropertyChanged(Property<UIState> sender,
					PropertyChangedEventArgs<UIState> e) {
				switch(e.newValue)
				{				
					default:
						break;
				}				
			}
		});
    	
    	// Zoom is sampled at touch down and compared at touch up; if a pinch changed it while
    	// faces were present, the last focused face is refocused.
    	cameraActivity.touchPreviewEvent.addHandler(new EventHandler<MotionEventArgs>(){
			@Override
			public void onEventReceived(Event<MotionEventArgs> event,
					Object sender,
					MotionEventArgs args)
			{
				if (args.action == MotionEvent.ACTION_DOWN)
            	{
					m_TouchDownZoomValue = (ObjectTrackingUI.this.getCameraActivity().zoomValue.getValue());
            	}
            	else if (args.action == MotionEvent.ACTION_UP)
            	{
            		int currentValue = ObjectTrackingUI.this.getCameraActivity().zoomValue.getValue();
            		if ((m_TouchDownZoomValue != currentValue) && (m_HasFaces == true))
            		{
            			LOG.V(TAG, "restartFaceFocus after zoom change");
            			if(m_FocusObject != null)
            			{
        					ObjectTrackingUI.this.triggerFaceFocus(m_FocusObject.bounds, false, false, m_FocusObject.faceID);
            			}
            		}
            	} 
			}
		});
    }
	
	/**
	 * Returns true when the controller is cached or was just found; on first link it sends message
	 * 10001 with this component as obj, so the controller learns of this UI before any start or
	 * stop message.
	 */
	private boolean linkToController(){
		if(this.m_Controller == null){
			this.m_Controller = (ObjectTrackingController)this.getCameraThread().getComponentManager().getComponent("Object Tracking Controller");
			if(this.m_Controller != null){
				// notify the controller that this UI component is linked
				this.m_Controller.sendMessage(m_Controller, 10001, 0, 0, this);
				return true;
			} else return false;
		}else return true;
	}
	
	/**
	 * Batches are dropped unless detection is started. The focus face is chosen, refocus is
	 * triggered only on movement, then all objects are published with a count of Face-typed
	 * entries; a null batch clears everything.
	 */
	private void onFaceUpdated(ObjectTrackingInfo[] data)
	{
		if(this.m_IsStarted)
    	{
			ObjectTrackingInfo lastFocusFace=null;
			int numberOfFaces = 0;
			if (data != null) {
				// Outside Face mode the first object is used as the focus target, but m_HasFaces
				// stays false so zoom changes do not refocus it.
				if (m_Controller.getObjectTrackingMode() == ObjectTrackingMode.Face )
				{
					this.m_FocusedObjIndex = this.calculateFocusFace(data, data.length);
					if (this.m_FocusedObjIndex < 0) { 
						LOG.V(TAG, "All callbackTargets out of screen");
						this.m_HasFaces = false;
					} else {
						this.m_HasFaces = true;
					}
				} else
				{
					this.m_FocusedObjIndex = 0;
					this.m_HasFaces = false;
				}
				
				RectF focusFaceRect = null;
				if (this.m_FocusedObjIndex >=0 ) {
					focusFaceRect = data[this.m_FocusedObjIndex].bounds;		        
				}
				// Refocus needs a non-empty rect that moved past the threshold; a face holding
				// still keeps its current focus.
				if (this.m_FocusedObjIndex >=0 &&
					0 != data[this.m_FocusedObjIndex].bounds.width() &&
					0 != data[this.m_FocusedObjIndex].bounds.height() &&
					checkFaceMoving(m_LastfocusFaceRect , focusFaceRect ))
				{
					// A running Face or Sensor auto-focus is cancelled before the new face request
					// is issued.
					switch(this.getCameraActivity().focusMode.getValue())
					{
						case Face:
						case Sensor:
							this.getCameraActivity().cancelAutoFocus();
							break;
						default:
							break;
						
					}
					if(this.getCameraActivity().canFaceFocus())
					{
						this.triggerFaceFocus(focusFaceRect, false, false, data[this.m_FocusedObjIndex].faceID);
					}
					else
					{
						LOG.W(TAG, "onFaceUpdated() - Cannot trigger face focus");
					}
				}		
				
				if(this.m_FocusedObjIndex >= 0)
				{
					lastFocusFace = data[this.m_FocusedObjIndex];
				}
				// Set even when no face qualified, so m_FocusObject becomes null in that case.
				this.m_FocusObject = lastFocusFace;	
						
				// Objects are appended to the back list, which resetFaceProperties or the previous
				// swap left empty.
				List<ObjectTrackingInfo> objList = this.detectedObjects.getValue();
				List<ObjectTrackingInfo> tempDectectedObjList = this.m_BackObjectList;
				for (int index = 0; index < data.length; index++)
				{
					tempDectectedObjList.add(data[index]);
					if (data[index].type == ObjectTrackingInfoType.Face){
						numberOfFaces++;
					}
				}
				this.detectedObjects.setValue(this.propertyOwnerKey, tempDectectedObjList);
				// Swap lists so the property always receives another list instance,
				// then clear the list it held before and keep it as the back buffer.
				objList.clear();
				this.m_BackObjectList = objList;
				this.focusedObject.setValue(this.propertyOwnerKey, lastFocusFace);
				this.numberOfDetectedFaces.setValue(this.propertyOwnerKey, numberOfFaces);    		
			}	
			else {
				LOG.V(TAG, "No callbackTargets");
				this.resetFaceProperties();
			}
    	}
	}
	
	/**
	 * True when either center coordinate, the width or the height changed by more than 0.032; e.g.
	 * centers 0.50 and 0.52 do not count, 0.50 and 0.54 do. Returns false if either rect is null.
	 */
	private boolean checkFaceMoving(RectF last, RectF current )
	{
		if(last != null && current != null)
		{
			float diffx = Math.abs(last.centerX() - current.centerX());
			float diffy = Math.abs(last.centerY() - current.centerY());
			float diffw = Math.abs(last.width() - current.width() );
			float diffh = Math.abs(last.height() - current.height() );
			
			if(diffx > 0.032f || diffy > 0.032f || diffw > 0.032f || diffh > 0.032f)
			{				
				return true;
			}			
		}
		return false;
	}	
	
	/**
	 * Weights each Face entry by width squared and takes the weighted centroid, then returns the
	 * index of the Face nearest to it. Example: widths 0.2 at x=0.2 and 0.1 at x=0.8 give weights
	 * 0.04 and 0.01 and centroid x=0.016/0.05=0.32, so the first face wins. Returns -1 when no
	 * Face has positive weight.
	 */
	private int calculateFocusFace(ObjectTrackingInfo[] signatures, int size)
    {
		RectF rect;
		float sumWeight = 0.0f;
		float weightPositionX = 0.0f;
		float weightPositionY = 0.0f;
		float weight;
    	for (int idx = 0; idx < size; idx++)
    	{
    		if (signatures[idx].type == ObjectTrackingInfoType.Face)
    		{
    			rect = signatures[idx].bounds;
    			
	    		//weight calculation can be replace with area
	    		weight = rect.width() * rect.width();
	    		sumWeight += weight;
	    
	    		//weight center calculation
	    		weightPositionX += rect.centerX() * weight;
	    		weightPositionY += rect.centerY() * weight;
    		}
		}

		if (sumWeight <= 0)
		{
			return -1;
		}

		weightPositionX /= sumWeight;
		weightPositionY /= sumWeight;

		//watch for the face location that is nearest to the center
		short idx = 0;
		short focusFaceId = -1;
		double distance = 0;
    	for (; idx < size; idx++)
    	{
			if (signatures[idx].type == ObjectTrackingInfoType.Face)
    		{
	    		rect = signatures[idx].bounds; 
	    		double shift = Math.pow(rect.centerX() - weightPositionX, 2) + Math.pow(rect.centerY() - weightPositionY, 2);
	    		// The strict comparison keeps the earliest index when two faces are equally
	    		// distant.
	    		if (focusFaceId < 0)
	    		{         
	    			distance = shift;
	    			focusFaceId = idx;
	    		}
	    		else if (shift < distance)
	    		{
	    			distance = shift;
	    			focusFaceId = idx;
	    		}
    		}
		}
		return focusFaceId;
    }
	
	/**
	 * Both device capabilities must be present or nothing changes. Detection then starts only in
	 * Photo mode with auto-focus on, face detection enabled (always for the front camera) and no
	 * disable handles; otherwise it is stopped.
	 */
	final void checkFaceDetection()
	{
		if (!DisplayDevice.supportSensorFocus() || !DisplayDevice.supportFaceDetection()) {
			//if sensor focus or face detection is not supported, do nothing
			return;
		}
		
		CameraSettings settings = this.getSettings();
		boolean isStillMode = (this.getCameraMode() == CameraMode.Photo);
		boolean isAutoFocusSupported = settings.getProperty(CameraSettings.PROPERTY_IS_AUTO_FOCUS_ENABLED);
		boolean isFaceDetectionEnabled = (this.getCameraType().isFrontCamera() || settings.getProperty(CameraSettings.PROPERTY_IS_FACE_DETECTION_ENABLED));

		if (isStillMode && isAutoFocusSupported && isFaceDetectionEnabled && this.m_OTDisableHandles.size() == 0) {
			this.startFaceDetection();
		} else {
			this.stopFaceDetection();
		}
	}
	
	/**
	 * Outstanding tokens from disableObjectDetection; detection stays off while any remain.
	 */
	private final ArrayList<Handle> m_OTDisableHandles = new ArrayList<Handle>();
	
	/*
	 * Disable object detection temporarily.
	 * @return Token used to re-enable object detection.
	 */
	@Override
	public Handle disableObjectDetection()
	{
		this.threadAccessCheck();
		
		Handle handle = null;
		
		// Returns null without recording anything when the component is not running.
		if (!this.isRunning())
		{
			LOG.E(TAG, "disableObjectDetection() - Component is not running");
		}
		else
		{
			handle = new SessionHandle("DisableObjectDetection");
			LOG.V(TAG, "disableObjectDetection() - Handle : ", handle);
			
			this.m_OTDisableHandles.add(handle);
			int size = this.m_OTDisableHandles.size();
			LOG.V(TAG, "disableObjectDetection() - Handle count : ", size);
			// Only the first handle raises the flag and re-evaluates; later handles just add to
			// the count.
			if (size == 1)
			{
				this.isObjectDetectionDisabledTemporarily.setValue(this.propertyOwnerKey, true);
				this.checkFaceDetection();
			}
		}
		
		return handle;
	}
	
	/*
	 * Enable object detection.
	 * @param handle Token returned by 'disableObjectDetection()'.
	 */
	@Override
	public void enableObjectDetection(Handle handle)
	{
		if (handle == null)
		{
			LOG.W(TAG, "enableObjectDetection() - Null handle");
		}
		else
		{
			this.threadAccessCheck();
			
			if (!this.isRunning())
			{
				LOG.W(TAG, "enableObjectDetection() - Component is not running");
			}
			else
			{
				LOG.V(TAG, "enableObjectDetection() - Handle : ", handle);
				// Removal uses equality, so a handle already returned or never issued is rejected
				// with a warning and changes nothing.
				if (this.m_OTDisableHandles.remove(handle) == false)
				{
					LOG.W(TAG, "enableObjectDetection() - Invalid handle");
				}
				else
				{
					int size = this.m_OTDisableHandles.size();
					LOG.V(TAG, "enableObjectDetection() - Handle count : ", size);
					// The last returned handle re-evaluates detection before the
					// disabled-temporarily flag is cleared.
					if (size == 0)
					{
						this.checkFaceDetection();
						this.isObjectDetectionDisabledTemporarily.setValue(this.propertyOwnerKey, false);
					}
				}
			}
		}
	}
	
	private List<ObjectTrackingInfo> m_BackObjectList;
	
	/**
	 * Clears the face count, detected list and focused object; the list swap happens only when the
	 * current list is non-empty, so an empty list stays in place.
	 */
	final void resetFaceProperties()
	{
		this.numberOfDetectedFaces.setValue(this.propertyOwnerKey, 0);
		List<ObjectTrackingInfo> objList = this.detectedObjects.getValue();
		List<ObjectTrackingInfo> tempDectectedObjList = this.m_BackObjectList;
		if (objList.size() > 0) {
			this.detectedObjects.setValue(this.propertyOwnerKey, tempDectectedObjList);
			// Swap lists so the property always receives another list instance,
			// then clear the list it held before and keep it as the back buffer.
			objList.clear();
			this.m_BackObjectList = objList;
		}
		this.focusedObject.setValue(this.propertyOwnerKey, null);
		if (this.m_HasFaces) {
			this.m_HasFaces = false;
			this.m_FocusObject = null;
		}
	}
	
	/**
	 * Properties are cleared before the started flag is set, so old results do not show once
	 * detection is marked enabled.
	 */
	private void startFaceDetection()
	{
		if (!m_IsStarted)
		{
			if(!linkToController()){
				LOG.E(TAG, "startFaceDetection() - Cannot link with controller");
			} else {
				LOG.V(TAG, "Send Start face detection msg");
				this.sendMessage(m_Controller, 10002);
		
				this.resetFaceProperties();
				
				this.m_IsStarted = true;
        		this.isObjectDetectionEnabled.setValue(this.propertyOwnerKey, true);
			}
		}
	}
	
	/**
	 * Properties are cleared even when the controller cannot be linked, but the started flag then
	 * stays true, so a later stop retries.
	 */
	final void stopFaceDetection()
	{
		if (this.m_IsStarted)
		{
			this.resetFaceProperties();
			if(!linkToController()){
				LOG.E(TAG, "stopFaceDetection() - Cannot link with controller");
			} else {
				this.sendMessage(m_Controller, 10003);
				this.m_IsStarted = false;
				this.isObjectDetectionEnabled.setValue(this.propertyOwnerKey, false);
			}			
		}
	}
	
	/**
	 * Zoom value captured at ACTION_DOWN of a preview touch.
	 */
	int m_TouchDownZoomValue = 0;
	
	/*
	 * Focus on object.
	 * @param object Object to be focused on. If it is <code>null</code>, focus on the last detected object.
	 * @return <code>true</code> if focusing on the object successfully; <code>false</code> otherwise.
	 */
	@Override
	public boolean focusOnObject(ObjectTrackingInfo object)
	{
		// A null object refocuses the last focused one and skips the running, recording and
		// membership checks. Otherwise the object must be in the currently published list, matched
		// by equals.
		this.threadAccessCheck();
		
		boolean ret = false;
		if (object == null)
		{
			LOG.V(TAG, "focusOnObject() - No object specified, focus on last object.");
 			if (this.m_FocusObject != null)
 			{
 				this.triggerFaceFocus(this.m_FocusObject.bounds, false, false, this.m_FocusObject.faceID);
 				ret = true;
 			}
 			
		}
		else if (!this.isRunning())
		{
			LOG.E(TAG, "focusOnObject() - Component is not running");
		}
		else if (!this.getCameraActivity().recordingState.checkValueEquality(RecordingState.Ready))
		{
			LOG.W(TAG, "focusOnObject() - Recording state is " + this.getCameraActivity().recordingState);
		}
		else if (!this.detectedObjects.isNull() && 
				this.detectedObjects.getValue().contains(object))
		{
			ret = true;
			// Tapping the face whose bounds equal the last focus rect expands the rect by 0.0005
			// per side, so the repeated request differs from the previous one.
			boolean expandRect = m_LastfocusFaceRect.equals(object.bounds);
			this.triggerFaceFocus(object.bounds, expandRect, true, object.faceID);

			this.m_FocusObject = object;
			this.focusedObject.setValue(this.propertyOwnerKey, object);
		}
		else
		{
			LOG.W(TAG, "focusOnObject() - Unknown object");
		}
		return ret;
		
	}
	
	/**
	 * A metering rect is derived from the face rect. At width 0.25 or more it is shrunk to 0.25
	 * square about its center: width 0.4 at left 0.1 becomes 0.175 to 0.425. At width 0.125 or
	 * less it is grown to 0.125 square: width 0.1 at left 0.45 becomes 0.4375 to 0.5625. Both axes
	 * follow the width test, then one side is stretched to 0.375 depending on rotation.
	 */
	final void triggerFaceFocus(RectF faceRect, boolean expandRect, boolean isTouchMode, int faceID) {
		if(expandRect) {
			//add buffer to rect
			faceRect = new RectF(faceRect.left -0.0005f, faceRect.top -0.0005f, 
					faceRect.right +0.0005f, faceRect.bottom +0.0005f);
		}

		RectF meteringRect = new RectF(faceRect);
		RectF focusRect = new RectF(faceRect);

		// 1000 * 100/400 = 250, total range 125~375, use 125 as a unit and place the metering area at center
		double meteringDiff = (double)100 / 400;

		// keep metering rect within desired range
		if (meteringRect.width() >= meteringDiff)
		{
			float deltaWidth = (float)(meteringRect.width() - meteringDiff);
			float deltaHeight = (float)(meteringRect.height() - meteringDiff);
			if (deltaWidth != 0)
			{
				meteringRect.left += deltaWidth / 2; // move to center
				meteringRect.right = (float)(meteringRect.left + meteringDiff);
			}
			if (deltaHeight != 0)
			{
				meteringRect.top += deltaHeight / 2; // move to center
				meteringRect.bottom = (float)(meteringRect.top + meteringDiff);				
			}
		}
		else if (meteringRect.width() <= meteringDiff / 2)
		{
			float deltaWidth = (float)(meteringDiff / 2 - meteringRect.width());
			float deltaHeight = (float)(meteringDiff / 2 - meteringRect.height());
			if (deltaWidth != 0)
			{
				meteringRect.left -= deltaWidth / 2;
				meteringRect.right = (float)(meteringRect.left + meteringDiff / 2);
			}
			if (deltaHeight != 0)
			{
				meteringRect.top -= deltaHeight / 2;
				meteringRect.bottom = (float)(meteringRect.top + meteringDiff / 2);				
			}
		}
		
		// Make Focus Area as Metering Area
		if(this.getUIRotation().isPortrait())
			meteringRect.right = meteringRect.left + 0.375f;
		else
			meteringRect.bottom = meteringRect.top + 0.375f;
		
		// Only HDR scenes use the derived rect, as the focus area, with the face rect for
		// metering; otherwise both areas are the face rect and the derived rect is discarded.
		if (getCameraActivity().currentScene.getValue() instanceof HdrScene) {
			//hdr set "hdr metering" to faceRect and set "focus area" to meteringRect.
			focusRect.set(meteringRect);
			meteringRect.set(faceRect);
		} else {//non-hdr set "metering area" to faceRect
			focusRect.set(faceRect);
			meteringRect.set(faceRect);
		}
		if (isTouchMode) {
			this.getCameraActivity().autoFocus(AutoFocusMode.Facetouch, 
	    		new RectF[]{meteringRect}, new RectF[]{focusRect});	
		} else {
			this.getCameraActivity().autoFocus(AutoFocusMode.Face, 
	    		new RectF[]{meteringRect}, new RectF[]{focusRect});	
		}
		// Recorded after the request so the next batch measures movement from the rect actually
		// used, including any expansion.
		m_LastfocusFaceRect.set(faceRect);
	}
	
}


/*
 * @}
 */
