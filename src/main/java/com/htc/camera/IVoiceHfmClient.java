package com.htc.camera;

import com.htc.camera.base.EventArgs;
import com.htc.camera.base.EventKey;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.component.IComponent;

/**
 * Interface to control voice trigger(Hands-Free Mode) in CameraApp.
 */
public interface IVoiceHfmClient extends IComponent
{
	// PROPERTY
	
	/**
	 * The flag to know whether voice capture is supported.
	 */
	public static final PropertyKey<Boolean> PROPERTY_IS_VOICE_CAPTURE_SUPPORTED = new PropertyKey<Boolean>("IsVoiceCaptureSupported", Boolean.class, IVoiceHfmClient.class, false);
	
	/**
	 * The property to get state of HFM client.
	 */
	public static final PropertyKey<VoiceClientState> PROPERTY_VOICE_CLIENT_STATUS = new PropertyKey<VoiceClientState>("VoiceClientStatus", VoiceClientState.class, IVoiceHfmClient.class, VoiceClientState.NotSupport);
	
	// EVENT
	
	/**
	 * The event for voice hfm to trigger recording video.
	 */
	public static final EventKey<EventArgs> EVENT_TRIGGER_VOICE_RECORD = new EventKey<EventArgs>("TriggerVoiceRecord", EventArgs.class, IVoiceHfmClient.class);
	
	/**
	 * The event for voice hfm to take picture.
	 */
	public static final EventKey<EventArgs> EVENT_TRIGGER_VOICE_TAKE_PICTURE = new EventKey<EventArgs>("TriggerVoiceTakePicture", EventArgs.class, IVoiceHfmClient.class);
		
	// PUBLIC ENUM
	
	/**
	 * The state of Hands-Free client
	 */
	public enum VoiceClientState
	{
		/**
		 * The state when support Hands-Free mode
		 */
		Support,
		/**
		 * The state when Hands-Free client isn't installed in the system
		 */
		NotInstall,
		/** 
		 * The state when gets the new version of Hands-Free client
		 */
		GotNewVersion,
		/**
		 * The state  when downloading Hands-Free client
		 */
		Downloading,
		/**
		 * The state when not support Hands-Free mode
		 */
		NotSupport,
		/**
		 * The state when download Hands-Free client cancel
		 */
		RejectDownload,
		/**
		 * The state when supports Hands-Free mode but no permission
		 */
		SupportWithoutPermission,
		
	}

	/** True while the voice command service is reserved. */
	boolean isVoiceCommandStarted();

	/** Releases the voice command service, as the camera does when it leaves. */
	void stopCamera();
}
