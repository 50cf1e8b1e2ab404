/*
 * Configures the camera and the media recorder for the chosen video scene: normal, HD or Full HD
 * at 60 fps, HDR, or slow motion. setScene runs on the dependency thread, and calls from other
 * threads are re-posted as a message. It stores the scene, updates the published scene properties
 * and swaps the video resolution provider on the resolution manager. Camera-thread events then
 * read the stored scene: before preview the class writes camera parameters, and before recording
 * it adjusts frame rate and size. For slow motion the class builds the whole recorder setup
 * itself, using a size read from the camera parameters each time the camera opens.
 */
package com.htc.camera.effect;

import android.media.MediaRecorder;
import android.os.Message;

import com.htc.camera.CameraController;
import com.htc.camera.CameraMode;
import com.htc.camera.CameraParamsSetupEventArgs;
import com.htc.camera.CameraSettings;
import com.htc.camera.CameraThread;
import com.htc.camera.CameraType;
import com.htc.camera.DisplayDevice;
import com.htc.camera.Duration;
import com.htc.camera.FeatureConfig;
import com.htc.camera.FixedVideoResolutionProvider;
import com.htc.camera.Handle;
import com.htc.camera.ICaptureResolutionManager;
import com.htc.camera.LOG;
import com.htc.camera.LimitedDurationProvider;
import com.htc.camera.MediaRecorderParameters;
import com.htc.camera.MediaRecorderParamsSetupEventArgs;
import com.htc.camera.MediaRecorderSetup;
import com.htc.camera.R;
import com.htc.camera.Resolution;
import com.htc.camera.event.Event;
import com.htc.camera.event.EventArgs;
import com.htc.camera.event.EventHandler;
import com.htc.camera.imaging.Size;
import com.htc.camera.io.Path;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;
import com.htc.lib3.media.HtcMediaRecorderUtils;

import java.lang.reflect.Field;

final class VideoSceneController extends IVideoSceneController implements MediaRecorderSetup
{
	
	// Private fields
	private static final LimitedDurationProvider HDR_VIDEO_RESOLUTION_PROVIDER = new FixedVideoResolutionProvider(Resolution.Video_1080p);
	private static final LimitedDurationProvider HD_60FPS_VIDEO_RESOLUTION_PROVIDER = new FixedVideoResolutionProvider(Resolution.Video_720p);
	private static final LimitedDurationProvider FullHD_60FPS_VIDEO_RESOLUTION_PROVIDER = new FixedVideoResolutionProvider(Resolution.Video_1080p);
	/**
	 * Neither static nor final: updateSlowMotionInfomation rebuilds it on each camera open from
	 * the reported slow-motion size. It stays null until that first succeeds, and then choosing
	 * slow motion resets the provider just as an unknown scene would.
	 */
	private LimitedDurationProvider SLOW_MOTION_VIDEO_RESOLUTION_PROVIDER;
	private ICaptureResolutionManager m_ResolutionManager;
	/**
	 * Provider applied last, compared by identity so that repeated calls for the same scene don't
	 * register it again.
	 */
	private LimitedDurationProvider m_CurrentResolutionProvider;
	/**
	 * Handle from setVideoResolutionProvider, kept so the earlier provider can be restored when a
	 * scene without its own provider is chosen; null while none is applied.
	 */
	private Handle m_ResolutionProviderHandle;
	
	/**
	 * Scene name read by the event handlers; it starts as normal-video and setScene never stores
	 * null.
	 */
	String m_Scene;
	
	
	// Constructor
	protected VideoSceneController(CameraThread cameraThread)
	{
		super("Video Scene Controller", true, cameraThread.getCameraActivity(), cameraThread, false);
		
		// Initialize
		m_Scene = "normal-video";
	}
	
	// Initialize the component
	@Override
	protected void initializeOverride()
	{
		super.initializeOverride();
		
		// Get component
		m_ResolutionManager = this.getCameraThreadComponent(ICaptureResolutionManager.class);
		
		// Get camera thread
		final CameraThread cameraThread = getCameraThread();
		
		// Update slow motion information
		if(this.getCameraController() != null)
			this.updateSlowMotionInfomation();
		
		// Add event handler
		cameraThread.cameraOpenEvent.addHandler(new EventHandler<EventArgs>()
		{
			@Override
			public void onEventReceived(Event<EventArgs> event, Object sender, EventArgs e)
			{
				updateSlowMotionInfomation();
			}
		});
		cameraThread.cameraClosedEvent.addHandler(new EventHandler<EventArgs>()
		{
			@Override
			public void onEventReceived(Event<EventArgs> event, Object sender, EventArgs e)
			{
			}
		});
		cameraThread.preparingParamsBeforePreviewStartEvent.addHandler(new EventHandler<CameraParamsSetupEventArgs>()
		{
			@Override
			public void onEventReceived(Event<CameraParamsSetupEventArgs> event, Object sender, CameraParamsSetupEventArgs args)
			{
				// Outside video mode, or with no scene, HDR and video-mode are reset so that a
				// previous scene's settings don't carry into the next preview.
				if(m_Scene != null && getCameraMode() == CameraMode.Video)
					setupParamsBeforeStartingPreview(args.cameraController);
				else
				{
					args.cameraController.setCameraParameter("video-hdr","false");	
					args.cameraController.setCameraParameter("video-mode","0");
					LOG.V(TAG,"preparingParamsBeforePreviewStartEvent in " + getCameraMode() + " mode, m_Scene:" + m_Scene);
				}
				// Called in both branches so the caller applies the parameters written above.
				args.notifyParameterChanged();
			}
		});
		cameraThread.preparingParamsBeforeRecording.addHandler(new EventHandler<MediaRecorderParamsSetupEventArgs>(){

			@Override
			public void onEventReceived(Event<MediaRecorderParamsSetupEventArgs> event,
					Object sender, MediaRecorderParamsSetupEventArgs args) {
				// Normal and slow-motion scenes leave the recorder parameters as they are here;
				// slow motion sets its own values in setupMediaRecorder.
				if(m_Scene.equals("normal-video"))
				{
					LOG.V(TAG, "preparingParamsBeforeMediaRecordPrepare, m_Scene:" + m_Scene);
				}
				else if(m_Scene.equals("hd_60fps_video"))
				{
					LOG.V(TAG, "HD 60fps vide, setVideoFrameRate 60");
					args.mediaRecorderParameters.setVideoFrameRate(60);
					args.mediaRecorderParameters.setVideoSize(new Size(1280, 720));
				}
				else if(m_Scene.equals("fullhd_60fps_video"))
				{
					LOG.V(TAG, "FullHD 60fps vide, setVideoFrameRate 60");
					args.mediaRecorderParameters.setVideoFrameRate(60);
					args.mediaRecorderParameters.setVideoSize(new Size(1920,1080));
				}
				else if(m_Scene.equals("hdr_video"))
				{
					LOG.V(TAG, "HDR video");
					args.mediaRecorderParameters.setVideoSize(new Size(1920, 1080));
				} 
				
			}});
		
		// Listen to camera type changed event
		cameraThread.cameraType.addChangedCallback(new PropertyChangedListener<CameraType>()
		{
			@Override
			public void onPropertyChanged(Property<CameraType> property, PropertyChangedEventArgs<CameraType> e)
			{
				// A camera type change re-runs provider selection with the auto-change flag set;
				// the call returns at once when the scene's provider is unchanged.
				setupResolutionProvider(1);
			}
		});
	}
	
	// Handle message
	@Override
	protected void handleMessage(Message msg)
	{
		// This is the message that setScene posts when it is called off the dependency thread; the
		// scene travels in a one-element Object array and the flags travel in arg1.
		if(msg.what == 10001)
			this.setScene((String)((Object[])msg.obj)[0], msg.arg1);
		else
			super.handleMessage(msg);
	}
	
	// Set scene
	@Override
	public void setScene(String scene, int flags)
	{
		// Check thread
		if(!this.isDependencyThread())
		{
			LOG.V(TAG, "setScene() - Called from another thread");
			// Re-posts the call to the component's own thread and returns at once, so the scene
			// has not been applied yet when this call returns.
			this.sendMessage(this, 10001, flags, 0, new Object[]{scene}, true);
			return;
		}
		
		// Check component state
		if(!this.isRunning())
		{
			LOG.E(TAG, "setScene() - Component is not running");
			return;
		}


		
		// Normal
		if(scene == null)
			scene = "normal-video";
		
		
		// A null scene was turned into normal-video above, so m_Scene never becomes null from
		// here.
		LOG.V(TAG, "setScene() - Scene : ", scene, ", flags : ", flags);
		
		// Save scene
		m_Scene = scene;
		
		// Update properties
		if(scene.equals("slow-motion"))
			isSlowMotionEnable.setValue(propertyOwnerKey, true);
		else
			isSlowMotionEnable.setValue(propertyOwnerKey, false);
		// Must be set before setupResolutionProvider, which picks the provider from this property
		// rather than from m_Scene.
		currentVideoScene.setValue(propertyOwnerKey, scene);
		
		// Setup resolution provider if need
		setupResolutionProvider(flags);
	}
	
	// Setup parameters before starting preview
	final void setupParamsBeforeStartingPreview(CameraController cameraController)
	{
		LOG.V(TAG, "setupParamsBeforeStartingPreview()");
		
		// Check current mode
		if(this.getCameraMode() == CameraMode.Photo)
		{
			LOG.E(TAG, "setupParamsBeforeStartingPreview() - Current camera mode is " + this.getCameraMode());
			return;
		}
		
		// A scene name not matched below leaves every camera parameter untouched.
		if(m_Scene.equals("normal-video"))
		{
			cameraController.setCameraParameter("video-mode", "0");
			cameraController.setCameraParameter("video-hdr", "false");
			cameraController.setCameraParameter("video-hfr", "off");
		}
		else if((m_Scene.equals("hd_60fps_video") || m_Scene.equals("fullhd_60fps_video"))
			 )
		{
			cameraController.setCameraParameter("video-hdr", "false");
			LOG.V(TAG, "HD 60fps video or FullHD 60fps, setCameraParameter, video-mode, 2");
			// video-mode is 2 for the 60 fps scenes, 0 for normal and HDR, and 1 for slow motion.
			cameraController.setCameraParameter("video-mode", "2");
			cameraController.setCameraParameter("video-hfr", "off");
			// Disable EIS
			cameraController.setVideoStabilization(false);
		}
		else if(m_Scene.equals("hdr_video"))
		{
			LOG.V(TAG, "setCameraParameter, video-hdr, true");
			cameraController.setCameraParameter("video-mode", "0");
			cameraController.setCameraParameter("video-hdr", "true");
			cameraController.setCameraParameter("video-hfr", "off");
			cameraController.setVideoStabilization(false);
		}
		else if(m_Scene.equals("slow-motion"))
		{
			LOG.V(TAG, "SLOW_MOTION_VIDEO");
			cameraController.setCameraParameter("video-hdr", "false");
			// Slow motion turns on high-frame-rate capture at 120 and sets the picture size to the
			// current video resolution, which comes from the slow-motion provider once setScene
			// has applied it.
			cameraController.setCameraParameter("video-hfr", 120);
			cameraController.setCameraParameter("slow-motion-version", 2);
			// Set camera mode
			cameraController.setCameraParameter("cam-mode", 2);
			// Disable EIS
			cameraController.setVideoStabilization(false);
			Resolution videoResolution = m_ResolutionManager.videoResolution.getValue();
			cameraController.setPictureSizeParameter(videoResolution.getWidth(), videoResolution.getHeight());
			LOG.W(TAG, "setupParamsBeforeStartingPreview() - Enable slow motion mode");
			cameraController.setCameraParameter("video-mode", "1");
		}
	}
	
	// Setup media recorder
	@Override
	public boolean setupMediaRecorder(MediaRecorderParameters parameters, Path outputFilePath)
	{
		boolean isStereoRecording;
		// Only slow motion is configured here; for any other scene the method returns false
		// without touching the parameters.
		if(m_Scene.equals("slow-motion"))
		{
			// Check capture resolution manager
			if(m_ResolutionManager == null)
			{
				LOG.E(TAG, "setupMediaRecorder() - No ICaptureResolutionManager interface");
				return false;
			}
			
			// Get camera thread
			final CameraThread cameraThread = this.getCameraThread();
			
			// Calculate rotation
			int orientation = cameraThread.captureRotation.getValue().deviceOrientation;
            int degrees = cameraThread.cameraType.getValue().orientation;
            int rotation = 0;
            // The mounting angle and device orientation are combined here, for example a back
            // camera mounted at 90 with device orientation 270 gives (90 + 270) % 360 = 0.
            if (cameraThread.cameraType.getValue().isMainCamera()) 
            {  // back-facing
                // Java's % keeps the sign of the dividend, so the front-facing case adds 360
                // before taking the remainder to keep the result non-negative.
                rotation = (degrees + orientation) % 360;
            } 
            else 
            {  // front-facing
                // Example: a front camera mounted at 270 with device orientation 90 gives (270 -
                // 90 + 360) % 360 = 180.
                rotation = (degrees - orientation + 360) % 360;
            }
            
            LOG.W(TAG, "setupMediaRecorder() - set rotation, mCaptureRotation = " + rotation);
			if(DisplayDevice.supportCamcorderRotate())
			{
				// Set orientation hint
				parameters.setOrientationHint(rotation);
			}
			
			// Check if recording stereo audio
            isStereoRecording = DisplayDevice.supportStereoRecord() &&
            (!FeatureConfig.canSelectStereoAudioRecording() || this.getSettings().isStereoRecordingEnabled.getValue());
            // Stereo needs device support and, where the user may choose, the stereo setting;
            // where no choice is offered, supporting devices always record stereo. Audio is on
            // unless the user may turn it off and the setting says so.
            boolean recordWithAudio = true;
            if(FeatureConfig.canSelectRecordWithAudio())
            {
                recordWithAudio = this.getSettings().getProperty(CameraSettings.PROPERTY_RECORD_WITH_AUDIO);
            }
            
            // Set output format and encoding.
            // Don't set audio source if record w/o audio
            if (recordWithAudio)
            {
                // Each branch sets the sound effect's stereo state from the decision above and
                // then enables it; stereo is passed only when it is both supported and chosen.
                if(DisplayDevice.supportStereoRecord())
                {
                    if(isStereoRecording)
                    {
                        cameraThread.setSoundEffect(true, cameraThread.captureRotation.getValue());
                        cameraThread.enableSoundEffect();
                        LOG.V(TAG, "startVideoRecording() - Enable stereo recording");
                    }
                    else
                    {
                        cameraThread.setSoundEffect(false, cameraThread.captureRotation.getValue());
                        cameraThread.enableSoundEffect();
                        LOG.V(TAG, "startVideoRecording() - Disable stereo recording");
                    }
                }
                else
                {
                    cameraThread.setSoundEffect(false, cameraThread.captureRotation.getValue());
                    cameraThread.enableSoundEffect();
                    LOG.V(TAG, "startVideoRecording() - Disable stereo recording");
                }
                
                parameters.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            }
            
            // Sources are set before the output format, as MediaRecorder requires.
            parameters.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            // Use pauseable MPEG-4 format if available
            if(HtcMediaRecorderUtils.OutputFormat.MPEG_4_PAUSEABLE != Integer.MIN_VALUE)
            {
                // Integer.MIN_VALUE marks the pauseable format as unavailable, and the flag on the
                // camera thread records whether recording can be paused.
                parameters.setOutputFormat(HtcMediaRecorderUtils.OutputFormat.MPEG_4_PAUSEABLE);
                cameraThread.setIsVideoPauseSupported(true);
            }
            else
            {
                parameters.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                cameraThread.setIsVideoPauseSupported(false);
            }
            LOG.V(TAG, "setOutputFile :" + outputFilePath.getFullPath());
            parameters.setOutputFile(outputFilePath.getFullPath());
            // Set video bit rate
            try
            {
	            // Each limit has its own try, so a value that can't be read is logged and only
	            // that setting is skipped.
	            int videoBitRate = m_ResolutionManager.videoBitRate.getValue();
	            LOG.W(TAG, "setupMediaRecorder() - Video bit rate : " + videoBitRate);
	            parameters.setVideoEncodingBitRate(videoBitRate);
            }
            catch(Throwable exception)
            {
            	LOG.E(TAG, "setupMediaRecorder() - Cannot set video bit rate", exception);
            }
            
            // Set max duration
            try
	        {
                final Duration duration = m_ResolutionManager.maxVideoDuration.getValue();
                LOG.W(TAG, "setupMediaRecorder() - Maximum video duration : " + duration);
                // An infinite duration sets no limit; a finite one is cast to int milliseconds.
                if(!duration.isInfinite())
                	parameters.setMaxDuration((int)duration.getMilliseconds());
	        }
            catch(Throwable exception)
            {
            	LOG.E(TAG, "setupMediaRecorder() - Cannot set maximum video file size", exception);
            }
            // Set max file size.
            try
	        {
                final long maxVideoFileSize = m_ResolutionManager.maxVideoFileSize.getValue();
                LOG.W(TAG, "setupMediaRecorder() - Maximum video file size : " + maxVideoFileSize);
                parameters.setMaxFileSize(maxVideoFileSize);
	        }
            catch(Throwable exception)
            {
            	LOG.E(TAG, "setupMediaRecorder() - Cannot set maximum video file size", exception);
            }
            
            // Set frame rate
            int slowMotionBaseFrameRate;
            try
            {
            	// Falls back to 30 when the parameter can't be read or parsed.
            	slowMotionBaseFrameRate = this.getCameraController().getIntCameraParameter("slow-motion-video-base-frame-rate");
            }
            catch(Throwable exception)
            {
            	LOG.E(TAG, "setupMediaRecorder() - Cannot get slow motion video base frame rate", exception);
            	slowMotionBaseFrameRate = 30;
            }
            // The recorder gets this base rate, not the 120 high-frame-rate value set on the
            // camera before preview.
            parameters.setVideoFrameRate(slowMotionBaseFrameRate);
            LOG.V(TAG, "setupMediaRecorder() - setVideoFrameRate:" + slowMotionBaseFrameRate);
            
            // Set resolution
            final Resolution videoResolution = m_ResolutionManager.videoResolution.getValue();
            if(videoResolution == null)
            {
            	LOG.E(TAG, "setupMediaRecorder() - No video resolution");
            	// Unlike the limits above, a missing resolution throws instead of being skipped.
            	throw new RuntimeException("setupMediaRecorder, get slowmotion resolution fail");
            }
            parameters.setVideoSize(new Size(videoResolution.getWidth(), videoResolution.getHeight()));
            LOG.V(TAG, "setupMediaRecorder() - setVideoSize: width = " + videoResolution.getWidth() + ", height = " + videoResolution.getHeight());
            
            // Set video encoder
            final int videoEncoder = MediaRecorder.VideoEncoder.H264;
            LOG.V(TAG, "setupMediaRecorder() - Video encoder : ", videoEncoder);
            
            parameters.setVideoEncoder(videoEncoder);
            
            // Set audio
            if (recordWithAudio)
            {
            	// Audio bit rate is 192000 at 720p and above, 96000 for QHD or WVGA and 64000
            	// otherwise; the sample rate is 48000 only where the device requires it, otherwise
            	// 44100.
            	if(cameraThread.IsEqualOrAbove720p())
				{
	            	// Higher audio encoding bit rate for 720p and above
	                parameters.setAudioEncodingBitRate(192000);
	                if (DisplayDevice.needForce48KAudioSamplingRate()) { 
                        parameters.setAudioSamplingRate(48000); 
	                } else {
	                    parameters.setAudioSamplingRate(44100);
	                }
					// Disable background data
	                cameraThread.getCameraActivity().setBackgroundDataSetting(false);
				}
            	else
            	{
            		if (videoResolution.equals(Resolution.Video_QHD) || videoResolution.equals(Resolution.Video_WVGA))
                        parameters.setAudioEncodingBitRate(96000);
            		else
            			parameters.setAudioEncodingBitRate(64000);
                    if (DisplayDevice.needForce48KAudioSamplingRate()) { 
                        parameters.setAudioSamplingRate(48000); 
                    } else {
                        parameters.setAudioSamplingRate(44100);
                    }
            	}
            	LOG.I(TAG,"AAC");
            	// The channel count follows the stereo decision made earlier, so sound effect and
            	// encoder agree.
            	if(isStereoRecording)
                    parameters.setAudioChannels(2);
                else
                    parameters.setAudioChannels(1);
                parameters.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            }
            // true means this method fully configured the recorder for slow motion.
            return true;
		}
		else
		{
			return false;
		}
	}
	
	// Setup resolution provider
	final void setupResolutionProvider(int flags)
	{
		// Check manager
		if(m_ResolutionManager == null)
		{
			LOG.E(TAG, "seupResolutionProvider() - No ICaptureResolutionManager interface");
			return;
		}
		
		// Auto change flag
		if((flags & 1) != 0)
			flags = 2;
		else
			flags = 0;
		
		// Get current provider
		final String videoScene = currentVideoScene.getValue();
		// Above, flag bit 1 is turned into the value 2 and every other bit is dropped, so only
		// that bit reaches the resolution manager. Below, scenes without a listed provider,
		// including normal-video, map to null.
		LimitedDurationProvider provider;
		if("hdr_video".equals(videoScene))
			provider = HDR_VIDEO_RESOLUTION_PROVIDER;
		else if("hd_60fps_video".equals(videoScene))
			provider = HD_60FPS_VIDEO_RESOLUTION_PROVIDER;
		else if("fullhd_60fps_video".equals(videoScene))
			provider = FullHD_60FPS_VIDEO_RESOLUTION_PROVIDER;
		else if("slow-motion".equals(videoScene))
			provider = SLOW_MOTION_VIDEO_RESOLUTION_PROVIDER;
		else
			provider = null;
		
		// Check current provider
		if(m_CurrentResolutionProvider == provider)
			return;
		
		// Update provider
		if(provider != null)
		{
			// A handle from an earlier provider is overwritten rather than restored, so only the
			// latest handle is kept for a later reset.
			LOG.V(TAG, "setupResolutionProvider() - Change resolution provider to " + provider);
			m_ResolutionProviderHandle = m_ResolutionManager.setVideoResolutionProvider(provider, flags);
		}
		else if(m_ResolutionProviderHandle != null)
		{
			LOG.V(TAG, "setupResolutionProvider() - Reset resolution provider");
			// Restoring clears the handle so that a second switch to a provider-less scene does
			// nothing.
			m_ResolutionManager.restoreVideoResolutionProvider(m_ResolutionProviderHandle, flags);
			m_ResolutionProviderHandle = null;
		}
		
		// Update current provider
		m_CurrentResolutionProvider = provider;
	}
	
	// Update slow motion information
	final void updateSlowMotionInfomation()
	{
		try
	    {
			String parameter;
			CameraController cameraController = this.getCameraController();
			
			// Update slow motion speed
			parameter = cameraController.getStringCameraParameter("slow-motion-x");
			float speed;
			try
			{
				speed = Float.parseFloat(parameter);
			}
			catch(Exception e)
			{
				LOG.W(TAG, "updateSlowMotionInfomation() - Failed to parse speed, use default speed");
				speed = 4f;
			}
			slowMotionSpeed.setValue(this.propertyOwnerKey, speed);
	    	LOG.V(TAG, "updateSlowMotionInfomation() - slow motion speed:" + parameter);
	    	
	    	// Update slow motion capture resolution
	    	parameter = cameraController.getStringCameraParameter("slow-motion-res");
	    	LOG.V(TAG, "updateSlowMotionInfomation() - slow motion resolution:" + parameter);
	    	
	    	// With no reported size, slow motion falls back to the fixed 768 by 432 resolution.
	    	if(parameter == null || parameter.isEmpty())
	    	{
	    		LOG.E(TAG, "updateSlowMotionInfomation() - slow motion resolution is null or empty");
	    		// Use default record size
	    		SLOW_MOTION_VIDEO_RESOLUTION_PROVIDER = new FixedVideoResolutionProvider(Resolution.Video_SlowMotion_768_432);
	    	}
	    	else
	    	{
                // Finds the separator between width and height; if it is absent the method returns
                // and keeps whatever provider was built before.
                int sp = parameter.indexOf(120,0);
                
                if (sp < 0) 
                {
                	LOG.E(TAG, "updateSlowMotionInfomation() - slow motion resolution is invalid");
                	return;
                }
                
                int width,height;
                // A non-numeric width or height throws NumberFormatException, which the outer
                // catch turns into the default provider.
                width = Integer.parseInt(parameter.substring(0,sp));
                height = Integer.parseInt(parameter.substring(sp + 1,parameter.length()));
                
              	// Look up description string resource by name
              	StringBuffer descriptionString = new StringBuffer();
              	// For 768 by 432 this builds resolution_slow_motion_768x432_description, looked up
              	// as a field of the string resource class.
              	descriptionString.append("resolution_slow_motion" + "_");
              	descriptionString.append(width).append('x').append(height);
              	descriptionString.append("_description");
              	LOG.V(TAG, "updateSlowMotionInfomation() - slow motion resolution description name is "+ descriptionString);
              	int descriptionId = 0;
              	try
          	    {
              		Field descriptionField = R.string.class.getField(descriptionString.toString());
              		// The field is static, so it is read with a null instance; when no such name
              		// exists the id stays 0.
              		descriptionId = descriptionField.getInt(null);
          	    }
		      	catch (Throwable e)
		      	{
		      		LOG.W(TAG, "updateSlowMotionInfomation() - The description name cannot be found. Reset descriptionId.");
		      	}
              	
                // The resolution is named SlowMotion_ followed by width, x and height, and is tied
                // to video mode.
                Resolution reso = new Resolution(width,height, 0, descriptionId,"SlowMotion_" + width + "x" +height,CameraMode.Video);
                SLOW_MOTION_VIDEO_RESOLUTION_PROVIDER = new FixedVideoResolutionProvider(reso);
	    	}
	    }
        catch(Exception exception)
         {
	    	// Any failure, including a missing camera controller, ends with the default 768 by 432
	    	// provider.
	    	LOG.E(TAG, "updateSlowMotionInfomation() - failed to update slow motion information");
	    	SLOW_MOTION_VIDEO_RESOLUTION_PROVIDER = new FixedVideoResolutionProvider(Resolution.Video_SlowMotion_768_432);
	    }
	}
}
