/*
 * Runs a two-part split-capture video mode as a state machine held in captureState. The states go
 * READY, CAPTURING_1ST, CAPTURED_1ST, CAPTURING_2ND and CAPTURED_2ND, with READY_RETAKE_1ST,
 * RE_CAPTURING_1ST and RE_CAPTURED_1ST for retakes. Numbered messages posted to this controller,
 * recording-state callbacks and recorder events move it from state to state. Before each part it
 * picks the recorder's output file, maximum duration and video source: the 1st part comes from the
 * camera and later parts from a recorder surface that the viewfinder renders into. Meanwhile a
 * MediaPlayer plays an earlier clip onto a brush surface. When a later part stops, MediaExtractor
 * and MediaMuxer merge the clips' audio and video into the final DCF path, which is then handed to
 * the save task. Reference counts on SplitVideo objects decide when clip files are deleted or
 * renamed, and all MediaPlayer creation and release is queued onto the viewfinder's rendering
 * thread.
 */
package com.htc.camera.splitcapture;

import android.annotation.SuppressLint;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Message;
import android.view.Surface;

import com.htc.camera.CameraSettings;
import com.htc.camera.CameraThread;
import com.htc.camera.CameraType;
import com.htc.camera.CaptureHandle;
import com.htc.camera.CloseableHandleReference;
import com.htc.camera.DefaultVideoResolutionProvider;
import com.htc.camera.Duration;
import com.htc.camera.HTCCamera;
import com.htc.camera.Handle;
import com.htc.camera.ICaptureResolutionManager;
import com.htc.camera.MediaRecorderInfoEventArgs;
import com.htc.camera.LOG;
import com.htc.camera.MediaRecorderParamsSetupEventArgs;
import com.htc.camera.RecordingState;
import com.htc.camera.Reference;
import com.htc.camera.RemainingEstimator;
import com.htc.camera.Resolution;
import com.htc.camera.ResolutionOptions;
import com.htc.camera.io.MediaSaveEventArgs;
import com.htc.camera.ThumbnailMediaManager;
import com.htc.camera.VideoRecorderControl;
import com.htc.camera.component.Component;
import com.htc.camera.config.FeatureTable;
import com.htc.camera.event.Event;
import com.htc.camera.event.EventHandler;
import com.htc.camera.event.SingleHandlerEventArgs;
import com.htc.camera.imaging.ThumbnailEventArgs;
import com.htc.camera.io.DCFInfo;
import com.htc.camera.io.DCFPath;
import com.htc.camera.io.DCFUtility;
import com.htc.camera.io.FileCounter;
import com.htc.camera.io.FileFormat;
import com.htc.camera.io.IStorage;
import com.htc.camera.io.IStorageManager;
import com.htc.camera.io.Path;
import com.htc.camera.io.SaveVideoTask;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.rotate.UIRotation;
import com.htc.camera.ui.IOpenGLViewfinder;
import com.htc.lib3.media.HtcMediaRecorderUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class SplitVideoController
	extends ISplitVideoController
	implements RemainingEstimator, VideoRecorderControl
{
	/**
	 * Narrows the video resolutions offered while it is installed as the main provider: MMS and
	 * 4K2K sizes are removed, Full HD can be removed too, and a 720-line size can become the
	 * default. setMainVideoResolutionProvider installs it through m_CaptureResolutionManager, and
	 * the restore methods remove it.
	 */
	private static class SplitVideoMainResolutionProvider extends DefaultVideoResolutionProvider
	{
		// ##### Private Constant Declarations

		private static final boolean DEFAULT_720P =
			FeatureTable.current().getBoolean(FeatureTable.DEFAULT_720P_SPLIT_CAPTURE_RECORDING, false);

		/**
		 * When true, getResolutionList also drops every resolution that reports isFullHDVideo.
		 */
		private static final boolean DISABLE_FULLHDVIDEO =
			FeatureTable.current().getBoolean(FeatureTable.DISABLE_FULLHDVIDEO_IN_SPLITCAPTUREMODE, false);


		// ##### Private Data Members

		private final Hashtable<CameraType, List<Resolution>> m_SplitCaptureResolutions = new Hashtable<>();


		// ##### Constructors

		public SplitVideoMainResolutionProvider(HTCCamera camera)
		{
			super(camera);
		}


		// ###### Overriding Methods Of DefaultVideoResolutionProvider

		@Override
		public Resolution getResolution(CameraType cameraType, List<Resolution> supportedResolutions, Resolution defaultResolution, ResolutionOptions options)
		{
			// It looks further only when the caller passes no default: first the saved setting for
			// this camera type, then, with DEFAULT_720P, the first 720-high entry of
			// supportedResolutions in list order. For example, [1920x1080, 1280x720, 640x480] with
			// nothing saved returns 1280x720 at once and bypasses the base logic and the options.
			// If nothing matches, the base class decides, still with a null default.
			if (defaultResolution == null)
			{
				defaultResolution = super.getResolutionFromSettings(getResolutionSettingsKey(cameraType));
				if (defaultResolution == null)
				{
					if (DEFAULT_720P)
					{
						if ((supportedResolutions != null) && ! supportedResolutions.isEmpty())
						{
							for (Resolution resolution : supportedResolutions)
							{
								if (resolution.getHeight() == 720)
									return resolution;
							}
						}
					}
				}
			}
			return super.getResolution(cameraType, supportedResolutions, defaultResolution, options);
		}

		@Override
		public List<Resolution> getResolutionList(CameraType cameraType, ResolutionOptions options)
		{
			// The filtered list is built once per camera type and cached, so later calls ignore a
			// different options argument. An empty result is not cached: this call then returns
			// null and the next call builds the list again.
			if (!m_SplitCaptureResolutions.containsKey(cameraType))
			{
				List<Resolution> list = new ArrayList<>();
				List<Resolution> videoResolutions = super.getResolutionList(cameraType, options);

				for (Resolution resolution : videoResolutions)
				{
					// Trace: with DISABLE_FULLHDVIDEO false, [4K2K, 1080p, 720p, MMS] becomes
					// [1080p, 720p]; with it true, it becomes [720p]. Order follows the base list.
					if (!resolution.isMmsVideo() && !resolution.is4K2KVideo())
					{
						if (!DISABLE_FULLHDVIDEO || !resolution.isFullHDVideo())
							list.add(resolution);
					}
				}

				if (!list.isEmpty())
					m_SplitCaptureResolutions.put(cameraType, list);
			}

			return m_SplitCaptureResolutions.get(cameraType);
		}
	}

	/**
	 * Is the 2nd video's end time received or not
	 */
	private boolean m_Is2ndVideoEndTimeReceived = false;
	
	/**
	 * End time of the 2nd video
	 */
	private long m_2ndVideoEndTime;
	
	/**
	 * The current duration
	 */
	private Duration m_CurrentDuration;
	
	/**
	 * Maximum duration handed to the media recorder for the part about to record.
	 * onPreparingParamsBeforeRecording sets it only in the three recording states, and in any
	 * other state it keeps its last value. Message 10014 only logs it.
	 */
	Duration m_CurrentRecordingLimitDuration;

	/**
	 * Capture resolution manager
	 */
	private ICaptureResolutionManager m_CaptureResolutionManager;
	
	/**
	 * Custom video resolution provider for the main video
	 */
	private SplitVideoMainResolutionProvider m_MainVideoResolutionProvider;
	
	/**
	 * Custom video resolution provider for the second video
	 */
	private SplitCaptureFrontVideoResolutionProvider m_SecondVideoResolutionProvider;

	/**
	 * Handle of the custom video resolution provider for the main video
	 */
	private Handle m_SetMainVideoResolutionHandle;
	
	/**
	 * Handle of the custom video resolution provider for the second video
	 */
	private Handle m_SetSecondVideoResolutionHandle;
	
	/**
	 * Storage manager
	 */
	private IStorageManager m_StorageManager;
	
	/**
	 * Split video UI
	 */
	SplitVideoUI m_UI;
	
	/**
	 * Viewfinder
	 */
	IOpenGLViewfinder m_Viewfinder;
	
	/**
	 * The 1st video
	 */
	SplitVideo m_FirstVideo;
	
	/**
	 * The 2nd video
	 */
	SplitVideo m_SecondVideo;
	
	/**
	 * The final video
	 */
	SplitVideo m_FinalVideo;
	
	/**
	 * Reference of the latest media player's info.
	 */
	MediaPlayerInfo m_LatestMediaPlayerInfo;
	
	/**
	 * The current actual duration just before the video encoding is terminated
	 */
	private Duration m_CurrentActualDuration;
	
	/**
	 * A reference of the image manager
	 */
	private ThumbnailMediaManager m_ThumbnailImageManager;
	
	/**
	 * Surface that the media player renders to
	 */
	Surface m_BufferBrushSurface;
	
	/**
	 * A reference of the latest capture handle
	 */
	CaptureHandle m_LastCaptureHandle;
	
	/**
	 * The current video file path
	 */
	private Path m_CurrentVideoPath;
	
	/**
	 * Final video path
	 */
	Path m_FinalVideoPath;
	
	/**
	 * DCF info used for the temp video files
	 */
	private DCFInfo m_VideoDCFInfo;
	
	/**
	 * The next temp video path
	 */
	Path m_NextTempVideoPath;
	
	/**
	 * Last reported free space
	 */
	private long m_currentFreeSpace;
	
	/**
	 * Camera type of the 1st video
	 */
	private CameraType m_FirstVideoCameraType;
	
	/**
	 * Is the user attempting to delete the final video
	 */
	boolean m_IsDeleteFinal;
	
	/**
	 * Does there exist new surface being received
	 */
	boolean m_IsNewSurfaceReceived;
	
	/**
	 * Does media player prepared completed or not.
	 */
	boolean m_IsMediaPlayerPrepared;
	
	/**
	 * Set when the latest merge into an output file failed
	 */
	private boolean m_IsMergeFailed;
	
	/**
	 * Handle of the record surface attached to the viewfinder
	 */
	private CloseableHandleReference m_RenderingSurfaceHandleRef = CloseableHandleReference.EMPTY;
	
	/**
	 * Media player
	 */
	MediaPlayer m_MediaPlayer;
	
	/**
	 * The UI is told once async preparation finishes; it decides when playback starts.
	 */
	MediaPlayer.OnPreparedListener onMediaPlayerPreparedListener = new MediaPlayerPreparedListener(this);
    
    /**
     * Used for the previews and the review: rewinds to the start instead of releasing so the same
     * player can be replayed, and tells the UI playback completed.
     */
    MediaPlayer.OnCompletionListener onMediaPlayerCompleteThenSeekBackListener = new MediaPlayer.OnCompletionListener() 
	{
        // Unlike onMediaPlayerCompleteListener, this handler itself leaves m_MediaPlayer and
        // m_IsMediaPlayerPrepared as they are. The viewfinder learns that rendering ended before
        // the SeekBackCompletionListener runs.
        public void onCompletion(MediaPlayer mp) 
        {
       		if (m_Viewfinder != null)
       			m_Viewfinder.notifyRenderingEnd();
       		new SeekBackCompletionListener(SplitVideoController.this).onCompletion(mp);
        }
    };
    
    /**
     * Used for the guide played while a part records: the player is released once it reaches the
     * end, and the UI is told (it stops the recording).
     */
    MediaPlayer.OnCompletionListener onMediaPlayerCompleteListener = new MediaPlayer.OnCompletionListener() 
	{
        // The player is released and the fields are cleared before CompletionListener runs, so by
        // the time the UI reacts m_MediaPlayer is null and m_IsMediaPlayerPrepared is false.
        // Another preview needs prepareMediaPlayer again. stopMediaPlayerDirectly is given the
        // field m_MediaPlayer rather than mp.
        public void onCompletion(MediaPlayer mp) 
        {
       		stopMediaPlayerDirectly(m_MediaPlayer);
       		m_MediaPlayer = null;
       		m_IsMediaPlayerPrepared = false;
       		if (m_Viewfinder != null)
       			m_Viewfinder.notifyRenderingEnd();
       		new CompletionListener(SplitVideoController.this).onCompletion(mp);
        }
    };
   
   	
	/**
	 * Only the base is set up here. Listeners and resolution providers are created in
	 * initializeOverride, and components are looked up in enter.
	 */
	SplitVideoController(CameraThread cameraThread)
	{
		super("Split Video Controller", true, cameraThread, false);
		
	}
	
	/**
	 * Returns false on every call, whatever the capture or recording state.
	 */
	@Override
	public Boolean canPause() 
	{
		return false;
	}

	/**
	 * Components are resolved first. Message 10003 is then posted, so isSplitCaptureActive and the
	 * READY state are set on the handler thread, not inside enter. The result is true even when a
	 * component lookup failed; that failure is only logged.
	 */
	@Override
	public boolean enter(int flags) 
	{
		LOG.V(TAG, "enter() - entering SplitVideoController");
	
		linkToComponents();
		
		sendMessage(this, 10003);
		return true;
	}

	/**
	 * Photo counts are not estimated in this mode; every storage gets -1.
	 */
	@Override
	public long estimateRemainingPhotoCount(IStorage storage, long freeBytes) 
	{
		return -1;
	}

	/**
	 * Returns -1 outside split capture, and also in a state the switch does not list, such as
	 * CAPTURED_2ND or RE_CAPTURED_1ST. Otherwise it stores freeBytes in m_currentFreeSpace. Both
	 * branches use the same integer formula: bytes per second is (20000 + videoBitRate) / 8, free
	 * bytes are divided by that, and the result is divided by 4. Example: bit rate 12,000,000 and
	 * 6,010,000,000 free bytes give 12,020,000 / 8 = 1,502,500, then 6,010,000,000 / 1,502,500 =
	 * 4000, then 4000 / 4 = 1000 seconds.
	 */
	@Override
	public long estimateRemainingRecordingSeconds(IStorage storage, long freeBytes) 
	{
		if (!isSplitCaptureActive.getValue())
			return -1;
		
		m_currentFreeSpace = freeBytes;
		
		// Calculate the remaining split capture time
		long remainingSeconds = 0;
		int videoBitRate = m_CaptureResolutionManager.videoBitRate.getValue();

		switch (captureState.getValue())
		{
			case READY:
			case CAPTURING_1ST:
			case READY_RETAKE_1ST:
			case RE_CAPTURING_1ST:
				remainingSeconds = (m_currentFreeSpace / ((20000 + videoBitRate) / 8)) / 4L;
				break;
			case CAPTURED_1ST:
			case CAPTURING_2ND:
				remainingSeconds = (m_currentFreeSpace / ((20000 + videoBitRate) / 8)) / 4L;
				break;
			default:
				LOG.W(TAG, 
					"estimateRemainingRecordingSeconds() - in unrecognizable state (" + 
					captureState.getValue() + 
					"), skip process");
				return -1;
		}
		LOG.V(TAG, "estimateRemainingRecordingSeconds() - remaining time = ", remainingSeconds, " seconds");
		
        return remainingSeconds;
		
	}

	/**
	 * Posts message 10015 with the flags in arg1, so the teardown in exitCaptureMode runs later on
	 * the handler thread rather than in the caller's thread.
	 */
	@Override
	public void exit(int flags) {
		
		sendMessage(this, 10015, flags, 0, null);
	
	}

	/**
	 * Exit the split capture mode and release its videos
	 */
	private void exitCaptureMode(int flags)
	{
		// Both resolution providers are restored with argument 0, while the message-driven
		// restores use 2. finishCapture(false) then drops the clip references without touching a
		// final video that is still shared. Afterwards every video reference and the brush surface
		// are cleared, so the next enter begins from an empty controller.
		LOG.V(TAG, "exitCaptureMode() - start");
		
		if (m_CaptureResolutionManager != null)
        {
			if (m_SetMainVideoResolutionHandle != null)
			{
				m_CaptureResolutionManager.restoreVideoResolutionProvider(m_SetMainVideoResolutionHandle, 0);
				m_SetMainVideoResolutionHandle = null;
			}
			if(m_SetSecondVideoResolutionHandle != null)
			{
				m_CaptureResolutionManager.restoreVideoResolutionProvider(m_SetSecondVideoResolutionHandle, 0);
				m_SetSecondVideoResolutionHandle = null;
			}
        }
        else
        	LOG.E(TAG, "exitCaptureMode() - unable to restore video resolution provider, because cannot find ICaptureResolutionManager");
		
		// With false, a clip is deleted only when its count reaches zero and it is not the final
		// video object; the final video file is kept.
		finishCapture(false);
		
		m_FinalVideo = null;
		m_SecondVideo = null;
		m_FirstVideo = null;
		m_BufferBrushSurface = null;
		m_IsNewSurfaceReceived = false;
		
		isSplitCaptureActive.setValue(propertyOwnerKey, false);
		
		LOG.V(TAG, "exitCaptureMode() - end");
	} // exitCaptureMode(int flags) 
	
	
	/**
	 * Releases this controller's references to the 1st, 2nd and final videos and deletes each file
	 * whose count reaches zero. A clip that is also the final video is handled only when
	 * isDeleteFinal is true; then both its own reference and the final's are removed from the same
	 * object. The delete callback sends 10008 to the UI when the deleted path equals the final
	 * video's path. If no final video existed, every deletion that passes the callback sends it.
	 */
	private void finishCapture(boolean isDeleteFinal)
	{
		boolean didDeleteFinal = false;
		
		LOG.V(TAG, "finishCapture() - start");
		
		// This only queues the player release on the viewfinder's rendering thread; the deletions
		// below do not wait for it.
		stopMediaPlayer();
		
		// The path is captured before any reference is removed, because m_FinalVideo may be set to
		// null below while the callback still has to compare against it.
		final Path finalVideoPath = (m_FinalVideo != null)? m_FinalVideo.getVideoPath() : null;
		
		m_IsNewSurfaceReceived = false;
		
		m_Is2ndVideoEndTimeReceived = false;
		
		SplitVideo.DeleteCallback deleteCallback = new SplitVideo.DeleteCallback()
		{
			@Override
			public void onDeleted(Path path) 
			{
				if (finalVideoPath == null)
					sendMessage(m_UI, 10008);
				else if ((path != null) && finalVideoPath.equals(path))
					sendMessage(m_UI, 10008);
			}
		};

		// -1 only marks, for the logs, that no count has been read yet.
		int nReferences = -1;
		if (m_FirstVideo != null)
		{
			if (m_FirstVideo != m_FinalVideo)
			{
				nReferences = m_FirstVideo.removeReference();
				LOG.V(TAG, "finishCapture() - m_FirstVideo references = ", nReferences);
				if (nReferences == 0)
				{
					LOG.V(TAG, "finishCapture() - delete m_FirstVideo");
					// The callback is passed only in CAPTURING_1ST or CAPTURED_1ST, so only then
					// does deleting the 1st clip report to the UI; in other states its deletion is
					// silent.
					m_FirstVideo.delete(
						((captureState.getValue() == SplitVideoCaptureState.CAPTURING_1ST)
							|| (captureState.getValue() == SplitVideoCaptureState.CAPTURED_1ST))? deleteCallback : null, 
						m_StorageManager);
					m_FirstVideo = null;
				}
			}
			else if (isDeleteFinal)
			{
				// m_FirstVideo and m_FinalVideo are the same object here, so two counts are
				// removed. A count of 2, one for each role, drops to 0 and the file is deleted
				// with the callback.
				m_FirstVideo.removeReference();
				nReferences = m_FinalVideo.removeReference();
				LOG.V(TAG, "finishCapture() - m_FirstVideo == m_FinalVideo, references = ", nReferences, ", isDeleteFinal = ", isDeleteFinal);
				if (nReferences == 0)
				{
					LOG.V(TAG, "finishCapture() - delete first(=final) video");
					didDeleteFinal = true;
					m_FirstVideo.delete(deleteCallback, m_StorageManager);
					m_FirstVideo = null;
					m_FinalVideo = null;
				}
			}
		}
		if (m_SecondVideo != null)
		{
			if (m_SecondVideo != m_FinalVideo)
			{
				nReferences = m_SecondVideo.removeReference();
				LOG.V(TAG, "finishCapture() - m_SecondVideo references = ", nReferences);
				if (nReferences == 0)
				{
					LOG.V(TAG, "finishCapture() - delete m_SecondVideo");
					// The 2nd clip's deletion reports to the UI only in READY_RETAKE_1ST, the
					// state in which message 10004 plays that clip on the brush surface.
					m_SecondVideo.delete((captureState.getValue() == SplitVideoCaptureState.READY_RETAKE_1ST)? deleteCallback : null, m_StorageManager);
					m_SecondVideo = null;
				}
			}
			else if (isDeleteFinal)
			{
				m_SecondVideo.removeReference();
				nReferences = m_FinalVideo.removeReference();
				LOG.V(TAG, "finishCapture() - m_SecondVideo == m_FinalVideo, references = ", nReferences, ", isDeleteFinal = ", isDeleteFinal);
				if (nReferences == 0)
				{
					LOG.V(TAG, "finishCapture() - delete right(=final) video");
					didDeleteFinal = true;
					m_SecondVideo.delete(deleteCallback, m_StorageManager);
					m_SecondVideo = null;
					m_FinalVideo = null;
				}
			}
		}
		
		// Runs whenever m_FinalVideo is still set. That includes a final aliased to a clip above
		// that kept references, in which case one more count comes off the same object.
		if ((m_FinalVideo != null) && isDeleteFinal)
		{
			nReferences = m_FinalVideo.removeReference();
			LOG.V(TAG, "finishCapture() - final video references = ", nReferences, ", isDeleteFinal = ", isDeleteFinal);
			if (nReferences == 0)
			{
				LOG.V(TAG, "finishCapture() - delete final video");
				didDeleteFinal = true;
				m_FinalVideo.delete(deleteCallback, m_StorageManager);
				m_FinalVideo = null;
			}
		}
		
		LOG.V(TAG, "finishCapture() - end");
	} // finishCapture()
	
	
	/**
     * Get working path for next MP4 video, or null if none is available.
     */
    private Path getNextVideoPath()
    {
    	// Uses the camera thread's standard video DCF naming; initializeRecordingFilePaths takes
    	// the final video path from here.
    	return getNextVideoPath(CameraThread.VIDEO_DCF_INFO);
    } // getNextVideoPath()

    /**
     * Get working path for next MP4 video, or null if none is available.
     */
    private Path getNextVideoPath(DCFInfo dcfInfo)
    {
    	// Fills in the current settings and the storage property and always asks for MPEG-4. The
    	// result is null when the settings or storage are missing, when the storage is
    	// IStorage.INVALID, or when no counters are found.
    	return getNextVideoPath(getSettings(), 
    			dcfInfo, 
    			getCameraThread().getProperty(CameraThread.PROPERTY_STORAGE), 
    			FileFormat.Mpeg4);
    }
    
    /**
     * Asks DCFUtility for the next directory and file counters under the storage's DCIM folder. It
     * then builds a DCFPath from the directory name and file name those counters produce under the
     * given DCF info.
     */
    private static Path getNextVideoPath(CameraSettings settings, DCFInfo dcfInfo, IStorage storage, FileFormat fileFormat)
    {
    	if ((settings != null) 
    			&& (dcfInfo != null) 
    			&& (storage != null) 
    			&& (storage != IStorage.INVALID) 
    			&& (fileFormat != null))
    	{
	    	String dcimPath = DCFUtility.getDcimPath(storage);
	        Reference<Integer> dirCnt = new Reference<Integer>();
	        Reference<Integer> fileCnt = new Reference<Integer>();
	        
	        if (DCFUtility.findNextDirAndFileCounters(settings, dcimPath, dcfInfo, fileFormat, dirCnt, fileCnt)) 
	        {
	            FileCounter dirCounter = new FileCounter(dirCnt.target.intValue());
	            FileCounter fileCounter = new FileCounter(fileCnt.target.intValue());
	            String dirPath = Path.combine(dcimPath, DCFUtility.getDirectoryName(dcfInfo, dirCounter));
	            String fileName = DCFUtility.getFileName(dcfInfo, fileCounter, fileFormat);
	            return new DCFPath(dirPath, fileName , dirCounter, fileCounter);
	        }
    	}
        return null;
    } // getNextVideoPath()
    

	/**
	 * Dispatches the numeric message codes posted to this controller; any unknown code goes to the
	 * base class handler.
	 */
	@Override
	protected void handleMessage(Message msg)
	{
		switch (msg.what)
		{
			case 10001: // set UI
				// The UI must be set before recording: startVideoRecording, stopVideoRecording,
				// pauseVideoRecording and resumeVideoRecording all return false while m_UI is
				// null.
				m_UI = (SplitVideoUI)msg.obj;
				break;
			case 10002: // new brush surface
				// m_IsNewSurfaceReceived lets the next 10004 prepare a player even when the
				// surface is not flagged dirty, as long as no MediaPlayerInfo exists yet.
				m_BufferBrushSurface = (Surface)msg.obj;
				m_IsNewSurfaceReceived = true;
				break;
			case 10003: // entered mode
			{
				// The active flag is set before READY, so anything reacting to captureState
				// already sees split capture active.
				isSplitCaptureActive.setValue(propertyOwnerKey, true);
				captureState.setValue(propertyOwnerKey, SplitVideoCaptureState.READY);
				break;
			}
			case 10015: // exit mode
			{
				exitCaptureMode(msg.arg1);
				break;
			}
			case 10016: // prepare to retake the 1st video
			{
				onPreparingToRetake1ST();
				break;
			}
			case 10009: // prepare to retake the 2nd video
			{
				onPreparingToRetake2ND();
				break;
			}
			case 10004: // brush surface set, prepare the media player
			{
				// msg.obj is an optional Boolean, and null counts as not dirty.
				boolean isSurfaceDirty = (msg.obj != null)? (boolean)(Boolean)msg.obj : false;

				// Picks the clip for the brush surface by state. In the retake-1st states it plays
				// the kept 2nd clip, and after the 1st part it plays the 1st clip, both muted.
				// Once a final video exists, it plays that unmuted. The mute flag also decides the
				// completion handler in prepareMediaPlayer.
				switch (captureState.getValue())
				{
					case READY_RETAKE_1ST:
					case RE_CAPTURING_1ST:
					{
						// In these states the player is rebuilt only for a dirty surface, or for a
						// new surface when no player info exists yet. Example: 10002 delivers a
						// surface and a 10004 with null obj prepares a player; a second such 10004
						// finds m_LatestMediaPlayerInfo set and does nothing.
						if (isSurfaceDirty || (m_IsNewSurfaceReceived && (m_LatestMediaPlayerInfo == null)))
						{
							if (m_SecondVideo != null)
							{
								m_LatestMediaPlayerInfo = new MediaPlayerInfo(true, m_SecondVideo.getVideoPath(), m_BufferBrushSurface);
								prepareMediaPlayer(m_LatestMediaPlayerInfo);
							}
							else
								LOG.W(TAG, "MSG_SET_BRUSH_COMPLETE - m_SecondVideo is null, skip the prepare process");
						}
						break;
					}
					case CAPTURED_1ST:
					case CAPTURING_2ND:
					{
						if (isSurfaceDirty || (m_IsNewSurfaceReceived && (m_LatestMediaPlayerInfo == null)))
						{
							if (m_FirstVideo != null)
							{
								m_LatestMediaPlayerInfo = new MediaPlayerInfo(true, m_FirstVideo.getVideoPath(), m_BufferBrushSurface);
								prepareMediaPlayer(m_LatestMediaPlayerInfo);
							}
							else
								LOG.W(TAG, "MSG_SET_BRUSH_COMPLETE - m_FirstVideo is null, skip the prepare process");
						}
						
						break;
					}
					case CAPTURED_2ND:
					case RE_CAPTURED_1ST:
					{
						// In the result states the player is rebuilt on every 10004, whatever the
						// dirty flag says.
						if (m_FinalVideo != null)
						{
							m_LatestMediaPlayerInfo = new MediaPlayerInfo(false, m_FinalVideo.getVideoPath(), m_BufferBrushSurface);
							prepareMediaPlayer(m_LatestMediaPlayerInfo);
						}
						else
							LOG.W(TAG, "MSG_SET_BRUSH_COMPLETE - m_FinalVideo is null, skip the prepare process");						
						break;
					}
				}
				break;
			}
			// Accepted and ignored, so this code never reaches the base handler.
			case 10005:
			    break;
			case 10006: // retake from the start
			{
				// Only drops the three references; unlike finishCapture it removes no counts and
				// deletes no files, then sets the state back to READY.
				stopMediaPlayer();
				
				m_FinalVideo = null;
				m_SecondVideo = null;
				m_FirstVideo = null;
				
				captureState.setValue(propertyOwnerKey, SplitVideoCaptureState.READY);
				break;
			}
			case 10007: // finish capture
			{
				// Kept in m_IsDeleteFinal as well as passed on; a null obj keeps the final video.
				m_IsDeleteFinal = (msg.obj != null)? (boolean)(Boolean)msg.obj : false;
				finishCapture(m_IsDeleteFinal);
				break;
			}
			case 10008: // start the media player
			{
				// msg.obj must be a Boolean here, because unboxing null throws. false plays with
				// restart off, the state ignored and a seek back on completion; true restarts,
				// checks the state and does not seek back.
				boolean is2ndVideoPaused = (Boolean)msg.obj;
				if (!is2ndVideoPaused)
					startMediaPlayer(false, true, true);
				else
					startMediaPlayer(true, false, false);
				break;
			}
			case 10010: // stop the media player
				stopMediaPlayer();
				break;
			case 10019: // set the main video resolution provider
			{
				setMainVideoResolutionProvider();
				break;
			}
			case 10020: // restore the main video resolution provider
			{
				restoreMainVideoResolutionProvider();
				break;
			}
			case 10011: // set the second video resolution provider
			{
				setSecondVideoResolutionProvider();
				break;
			}
			case 10012: // restore the second video resolution provider
			{
				restoreSecondVideoResolutionProvider();
				break;
			}
			case 10013: // duration changed
			{
				m_CurrentDuration = (Duration)(msg.obj);
				break;
			}
			case 10014: // recording duration times up
			{
				// The stop is skipped when the recording state is Stopping, Reviewing or Ready;
				// any other state, Preparing included, is stopped. The two booleans passed to
				// stopVideoRecording are defined by CameraThread.
				CameraThread thread = getCameraThread();
				if ((thread.recordingState.getValue() != RecordingState.Stopping) 
						&& (thread.recordingState.getValue() != RecordingState.Reviewing) 
						&& (thread.recordingState.getValue() != RecordingState.Ready))
				{
					LOG.V(TAG, "Recording times up. Current duration limit has been set to ", m_CurrentRecordingLimitDuration);
					thread.stopVideoRecording(m_LastCaptureHandle, true, false);
				}
				break;
			}
			case 10017: // actual duration after encoding
			{
				m_CurrentActualDuration = (Duration)(msg.obj);
				break;
			}
			case 10018: // camera type of the 1st video
			{
				m_FirstVideoCameraType = (CameraType)(msg.obj);
				break;
			}
			case 10021: // 2nd video end time received
			{
				// The flag is set even when nothing is playing; m_2ndVideoEndTime then keeps its
				// earlier value, which starts at 0. The value is the player's position in
				// milliseconds. stopVideoRecording in CAPTURING_2ND reads both fields, and the
				// later merge converts the time to microseconds.
				m_Is2ndVideoEndTimeReceived = true;
				if ((m_MediaPlayer != null) && m_MediaPlayer.isPlaying())
				{
					m_2ndVideoEndTime = m_MediaPlayer.getCurrentPosition();
					LOG.V(TAG, "Received 2nd video end time = ", m_2ndVideoEndTime);
				}
				break;
			}
			default:
			{
				super.handleMessage(msg);
				break;
			}
		} // switch(msg.what)
	} // handleMessage(Message msg)
	

	@Override
	protected void initializeOverride() 
	{
		// Registers the listeners that drive this controller: recorder parameter setup,
		// recording-state changes, recorder info and delete-latest requests. The two resolution
		// providers are created once here and installed only later, by messages 10019 and 10011.
		super.initializeOverride();
		
		isSplitCaptureActive.enableLogs(4);
		captureState.enableLogs(4);
		
		CameraThread thread = getCameraThread();
		
		// Only logs the saved path; the save itself is requested in stopVideoRecording.
		thread.addEventHandler(CameraThread.EVENT_MEDIA_SAVED, new com.htc.camera.base.EventHandler<MediaSaveEventArgs>(){
			@Override
			public void onEventReceived(Object sender, com.htc.camera.base.EventKey<MediaSaveEventArgs> key, MediaSaveEventArgs args) {
				LOG.V(TAG, "EVENT_MEDIA_SAVED - SavedPath = ", args.mediaInfo.filePath.getFullPath());
			}
		});
		
		// Runs before each recording, so the output file, maximum duration and video source match
		// the capture state at that moment.
		thread.preparingParamsBeforeRecording.addHandler(new EventHandler<MediaRecorderParamsSetupEventArgs>() {
			@Override
			public void onEventReceived(Event<MediaRecorderParamsSetupEventArgs> event, Object sender, MediaRecorderParamsSetupEventArgs args) 
			{
				onPreparingParamsBeforeRecording(event, sender, args);
			}
		});
		
		// Recording-state changes reach onRecordingStateChanged through
		// RecordingStateChangedListener.
		thread.recordingState.addChangedCallback(new RecordingStateChangedListener(this));
		
		thread.videoThumbnailCreatedEvent.addHandler(new EventHandler<ThumbnailEventArgs>() {
			@Override
			public void onEventReceived(Event<ThumbnailEventArgs> event, Object sender, ThumbnailEventArgs args) 
			{
				onVideoThumbnailCreated(event, sender, args);
			}
		});
		
		thread.mediaRecorderInfoCallbackEvent.addHandler(new EventHandler<MediaRecorderInfoEventArgs>()
		{
			@Override
			public void onEventReceived(Event<MediaRecorderInfoEventArgs> event, Object sender, MediaRecorderInfoEventArgs args) {
				// The maximum-duration limit set in onPreparingParamsBeforeRecording was reached.
				if (args.what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
					LOG.V(TAG, "EVENT_MEDIA_INFO_MAX_DURATION_REACHED");
					
					// Main camera: the recording stops when it is Starting or Started, or whenever
					// the state is RE_CAPTURING_1ST, whatever the recording state. Front camera:
					// it stops only when Starting or Started. Any other camera type is ignored.
					CameraType cType = getCameraThread().cameraType.getValue();
					CameraType main = CameraType.Main;
					CameraType front = CameraType.Front;

					if (cType == main) {
						CameraThread thread = getCameraThread();
						if (thread.recordingState.getValue() == RecordingState.Starting ||
								captureState.getValue() == SplitVideoCaptureState.RE_CAPTURING_1ST) {
							// This is this class's own stopVideoRecording, so the recorder stop,
							// the state change and any merge all run directly inside this event
							// handler.
							stopVideoRecording(m_LastCaptureHandle, thread.getMediaRecorder());
						} else if (thread.recordingState.getValue() == RecordingState.Started) {
							stopVideoRecording(m_LastCaptureHandle, thread.getMediaRecorder());
						}
					}
					
					if (cType == front) {
						finishCaptureCamera2nd();
					}
				}
			}
			
			private void finishCaptureCamera2nd() {
				
				CameraThread thread = getCameraThread();
				if (thread.recordingState.getValue() == RecordingState.Starting) {
					stopVideoRecording(m_LastCaptureHandle, thread.getMediaRecorder());
				} else if (thread.recordingState.getValue() == RecordingState.Started) {
					stopVideoRecording(m_LastCaptureHandle, thread.getMediaRecorder());
				}
			}
		});
		
		// Deletes the final video as well, through finishCapture(true), but only while split
		// capture is active.
		thread.requestDeleteLatestMediaEvent.addHandler(new EventHandler<SingleHandlerEventArgs>() {
			@Override
			public void onEventReceived(Event<SingleHandlerEventArgs> event, Object sender, SingleHandlerEventArgs args)
			{
				if (isSplitCaptureActive.getValue())
					finishCapture(true);
			}
		});
		
		
		m_MainVideoResolutionProvider = new SplitVideoMainResolutionProvider(getCameraActivity());
		m_SecondVideoResolutionProvider = new SplitCaptureFrontVideoResolutionProvider();
		
		// The thumbnail manager may appear later; onMonitoredComponentAdded stores it and stops
		// monitoring.
		startMonitoringComponent(ThumbnailMediaManager.class);
	} // initializeOverride()


	/**
	 * Allocates the final video path from the standard DCF sequence. It then builds a temp DCF
	 * info whose file prefix is the final file's base name followed by "-", and draws the first
	 * temp path from it. If the final base name is X, temp clips carry the prefix "X-". With no
	 * final path the prefix is null and the temp info is still built.
	 */
	private void initializeRecordingFilePaths()
	{
		String filePrefix;
		
		m_FinalVideoPath = getNextVideoPath();
		if (m_FinalVideoPath != null)
		{
	        LOG.V(TAG, "initializeRecordingFilePaths() - m_RecordingVideoFilePath = ", 
	            m_FinalVideoPath.getFullPath(), ", File name = ", Path.getFileNameWithoutExtension(m_FinalVideoPath.getFullPath()));
	        
	        filePrefix = Path.getFileNameWithoutExtension(m_FinalVideoPath.getFullPath()) + "-";
	        LOG.V(TAG, "initializeRecordingFilePaths() - filePrefix = ", filePrefix);
		}
		else
		{
			LOG.E(TAG, "initializeRecordingFilePaths() - m_RecordingVideoFilePath is null");
			filePrefix = null;
		}
         
        // The info is rebuilt on every call, replacing the one that earlier temp paths were drawn
        // from.
        m_VideoDCFInfo = new DCFInfo("MEDIA", filePrefix, null, null, 100, Integer.MAX_VALUE);
        
        // Get the next temp video path with m_VideoDCFInfo
        m_NextTempVideoPath = getNextVideoPath(m_VideoDCFInfo);
        
        if (m_NextTempVideoPath != null)
        {
        	LOG.V(TAG, "initializeRecordingFilePaths() - nextTempVideoFilePath = ", 
        	         m_NextTempVideoPath.getFullPath(), ", File name = ", Path.getFileNameWithoutExtension(m_NextTempVideoPath.getFullPath()));
        	                
        }
        else
        	LOG.E(TAG, "initializeRecordingFilePaths() - m_NextTempVideoFilePath is null");
	} // initializeRecordingFilePaths()

	/**
	 * Each component is looked up only while its field is null, so repeated enter calls keep
	 * earlier references. A failed lookup is logged and leaves the field null.
	 */
	private void linkToComponents()
	{
		if (m_CaptureResolutionManager == null)
		{
			m_CaptureResolutionManager = getCameraThreadComponent(ICaptureResolutionManager.class);
			if (m_CaptureResolutionManager == null)
			{
				LOG.E(TAG, "linkToComponents() - Cannot find ICaptureResolutionManager interface");
			}
		}
		
		if (m_Viewfinder == null)
		{
			m_Viewfinder = getUIComponent(IOpenGLViewfinder.class);
			if (m_Viewfinder == null)
			{
				LOG.E(TAG, "linkToComponents() - Cannot find IOpenGLViewfinder interface");
			}
		}
		
		if (m_StorageManager == null)
		{
			m_StorageManager = getComponent(IStorageManager.class);
			if (m_StorageManager == null)
			{
				LOG.E(TAG, "linkToComponents() - Cannot find IStorageManager interface");
			}
		}
	} // linkToComponents()
	
	/**
	 * Merge the audio tracks of one file with the video tracks of another file 
	 * into the output file
	 */
	@SuppressLint("UseSparseArrays")
	private void mergeAudioAndVideo(String audioVideoPathSource, String videoAudioPathSource, String outputFilePath)
	{
		// Writes a new MP4 whose audio tracks come from the first path and whose video tracks come
		// from the second; both paths may be the same file. Every audio/ or video/ track found is
		// selected and added to the muxer, with maps from source to muxer index. Buffers are sized
		// from the largest KEY_MAX_INPUT_SIZE, or 1,048,576 bytes when none is given. Video is
		// copied first, then audio up to the last video timestamp. Any exception sets
		// m_IsMergeFailed, which callers clear beforehand and check afterwards.
		LOG.V(TAG, "mergeAudioAndVideo() - start");
		
		MediaExtractor audioExtractor = new MediaExtractor();
	    MediaExtractor vidExtractor = new MediaExtractor();
	    MediaMuxer metger = null;
	    
	    try    
	    {
	    	metger = new MediaMuxer(outputFilePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);   
			
	    	audioExtractor.setDataSource(audioVideoPathSource);

	        int nAudioTracks = audioExtractor.getTrackCount();
	        HashMap<Integer, Integer> indexMap = new HashMap<Integer, Integer>(nAudioTracks);
	        
	        int maxInputSize = -1;
	        for (int idx = 0; idx < nAudioTracks; ++idx) 
	    	{
	    		MediaFormat format = audioExtractor.getTrackFormat(idx);
	    		String mime = format.getString(MediaFormat.KEY_MIME);
	    		
	    		LOG.V(TAG, "mergeAudioAndVideo() - track[", idx, "] format is ", mime);
	    		
	    		if (mime.startsWith("audio/"))
	    		{
	    			// audio track
	    			audioExtractor.selectTrack(idx);
	    			int dstIndex = metger.addTrack(format);
	    			indexMap.put(idx, dstIndex);
	    			
	    			if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE))
	    			{
	    				int newSize = format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
	    				maxInputSize = (newSize > maxInputSize)? newSize : maxInputSize;
	    			}
	    		}
	    	}
	        if (maxInputSize < 0)
	        	maxInputSize = 1048576; // 1MB
	        LOG.V(TAG, "mergeAudioAndVideo() - audioBufferSize = ", maxInputSize);
	         
	        
	        vidExtractor.setDataSource(videoAudioPathSource);

	        int nVideoTracks = vidExtractor.getTrackCount();
	        HashMap<Integer, Integer> videoIndexMap = new HashMap<Integer, Integer>(nVideoTracks);
	        
	        int videoMaxInputSize = -1;
	        for (int idx = 0; idx < nVideoTracks; ++idx) 
	    	{
	    		MediaFormat format = vidExtractor.getTrackFormat(idx);
	    		String mime = format.getString(MediaFormat.KEY_MIME);
	    		
	    		LOG.V(TAG, "mergeAudioAndVideo() - track[", idx, "] format is ", mime);
	    		
	    		if (mime.startsWith("video/"))
	    		{
	    			// video track
	    			vidExtractor.selectTrack(idx);
	    			int dstIndex = metger.addTrack(format);
	    			videoIndexMap.put(idx, dstIndex);
	    			
	    			if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE))
	    			{
	    				int newSize = format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
	    				videoMaxInputSize = (newSize > videoMaxInputSize)? newSize : videoMaxInputSize;
	    			}
	    		}
	    	}
	        if (videoMaxInputSize < 0)
	        	videoMaxInputSize = 1048576; // 1MB
	        LOG.V(TAG, "mergeAudioAndVideo() - videoBufferSize = ", videoMaxInputSize);
	         
	        
	        // The second source's rotation tag is copied so the output keeps the same orientation.
	        // setOrientationHint has to come before muxer start().
	        MediaMetadataRetriever extractor = new MediaMetadataRetriever();
	        extractor.setDataSource(videoAudioPathSource);
	        String metaValue = extractor.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
	        if (metaValue != null)
	        {
	        	int deg = Integer.parseInt(metaValue);
	        	if (deg >= 0)
		        {
		        	metger.setOrientationHint(deg);
		        }
	        }
	        
	        ByteBuffer audioByteBuffer = ByteBuffer.allocate(maxInputSize);
	        MediaCodec.BufferInfo audioBufferInfo = new MediaCodec.BufferInfo();

	        ByteBuffer bufferByteBuffer = ByteBuffer.allocate(videoMaxInputSize);
	        MediaCodec.BufferInfo bufferBufferInfo = new MediaCodec.BufferInfo();
	        
	        // After start() the muxer accepts no more tracks, which is why every track is added in
	        // the loops above.
	        metger.start();

	        while (true) 
	        {
	            bufferBufferInfo.offset = 0;
	            bufferBufferInfo.size = vidExtractor.readSampleData(bufferByteBuffer, 0);
	            
	            if (bufferBufferInfo.size < 0)
	            {
	                // no more samples
	                break;
	            }
	            
	            // The cut-off compares the presentationTimeUs left from the previous sample (0 on
	            // the first pass), in milliseconds, with m_CurrentDuration, which message 10013
	            // must have set. Example with a 15000 ms limit: once a sample at 15,000,000 µs has
	            // been written, the next read ends the loop unwritten.
	            if (((float)bufferBufferInfo.presentationTimeUs / 1000.0f) >= m_CurrentDuration.getMilliseconds())
	            	break;
	            
	            bufferBufferInfo.presentationTimeUs = vidExtractor.getSampleTime();
	            bufferBufferInfo.flags = vidExtractor.getSampleFlags();
	            int dstIndex = videoIndexMap.get(vidExtractor.getSampleTrackIndex());
	            
	            metger.writeSampleData(dstIndex, bufferByteBuffer, bufferBufferInfo);
	            vidExtractor.advance();
	        }
	        // Despite its name, endMs holds microseconds: the timestamp of the last video sample
	        // written, or 0 if none was written.
	        long endMs = bufferBufferInfo.presentationTimeUs; // video end time
	        LOG.V(TAG, "mergeAudioAndVideo() - video EOS. endMs = ", endMs);
	        	
	        bufferBufferInfo.size = 0;
	        
	        while (true)
	        {
	            audioBufferInfo.offset = 0;
	            audioBufferInfo.size = audioExtractor.readSampleData(audioByteBuffer, 0);

	            if (audioBufferInfo.size < 0)
	            {
	                // no more samples
	            	LOG.V(TAG, "mergeAudioAndVideo() - audio EOS.");
	                audioBufferInfo.size = 0;
	                break;
	            }
	            else
	            {
	            	audioBufferInfo.presentationTimeUs = audioExtractor.getSampleTime();
	            	// Audio samples after the last video frame are dropped so the audio does not
	            	// run past the video; a sample exactly at endMs is still written.
	            	if (audioBufferInfo.presentationTimeUs > endMs)
	            	{
	            		LOG.V(TAG, "mergeAudioAndVideo() - reach video end time, stop merging audio");
	            		break;
	            	}
	            	
	            	audioBufferInfo.flags = audioExtractor.getSampleFlags();
	            	int dstIndex = indexMap.get(audioExtractor.getSampleTrackIndex());
	            	
	            	metger.writeSampleData(dstIndex, audioByteBuffer, audioBufferInfo);
	            	audioExtractor.advance();
	            }
	        }
	
	        // stop() finalizes the MP4; if an exception skips it, the output file is left
	        // incomplete and the failure is recorded in m_IsMergeFailed.
	        metger.stop();
	    }
	    catch (Exception e)    
	    {
	           LOG.E(TAG, "mergeAudioAndVideo() - Error occured", e);
	           m_IsMergeFailed = true;
	    }
	    finally 
	    {
		    // Releasing in finally frees the extractors and the muxer both on success and after an
		    // exception.
		    if (audioExtractor != null)
		    {
		        audioExtractor.release();
		    }
		    if (vidExtractor != null)
		    {
		        vidExtractor.release();
		    }
		    if (metger != null)
		    {
		    	metger.release();
		    }
	    }
	    LOG.V(TAG, "mergeAudioAndVideo() - end");
	} // mergeAudioAndVideo(...)
	
	/**
	 * Merge the video of the second source with its audio up to the given end time, 
	 * followed by the audio of the first source (shifted by 200ms) from that time on
	 */
	@SuppressLint("UseSparseArrays")
	private void mergeAudioAndVideoAndAudioFeasiblity(String audioVideoPathSource1st, String videoAudioPathSource2nd, String outputFilePath, long videoEndTime2nd)
	{
		// Builds the output from three readers: the video of the second path, that path's audio up
		// to videoEndTime2nd, and from then on the first path's audio shifted 200,000 µs later, up
		// to the last video timestamp. The first path's audio gets no track of its own; it is
		// written under the muxer index of the second path's last audio track, so both feed one
		// output track whose format came from the second source. Exceptions set m_IsMergeFailed.
		LOG.V(TAG, "mergeAudioAndVideoAndAudioFeasiblity() - start");
		
		MediaExtractor audio1stExtractor = new MediaExtractor();
	    MediaExtractor audio2ndExtractor = new MediaExtractor();
	    MediaExtractor video2ndExtractor = new MediaExtractor();
	    MediaMuxer metger = null;
	    
	    try    
	    {
	    	metger = new MediaMuxer(outputFilePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);   
			
	    	audio2ndExtractor.setDataSource(videoAudioPathSource2nd);
	                
	        int nAudioTracks = audio2ndExtractor.getTrackCount();
	        
	        HashMap<Integer, Integer> indexMap = new HashMap<Integer, Integer>(nAudioTracks);
	        
	        int maxInputSize = -1;
	        // dstIndex ends as the muxer index of the last audio/ track added, and stays 0 if the
	        // second source has no audio track.
	        int dstIndex = 0;
	        for (int idx = 0; idx < nAudioTracks; ++idx) 
	    	{
	    		MediaFormat format = audio2ndExtractor.getTrackFormat(idx);
	    		String mime = format.getString(MediaFormat.KEY_MIME);
	    		
	    		LOG.V(TAG, "mergeAudioAndVideoAndAudioFeasiblity() - track[", idx, "] format is ", mime);
	    		
	    		if (mime.startsWith("audio/"))
	    		{
	    			// audio track
	    			audio2ndExtractor.selectTrack(idx);
	    			dstIndex = metger.addTrack(format);
	    			indexMap.put(idx, dstIndex);
	    			
	    			if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE))
	    			{
	    				int newSize = format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
	    				maxInputSize = (newSize > maxInputSize)? newSize : maxInputSize;
	    			}
	    		}
	    	}
	        if (maxInputSize < 0)
	        	maxInputSize = 1048576; // 1MB
	        LOG.V(TAG, "mergeAudioAndVideoAndAudioFeasiblity() - audioBufferSize = ", maxInputSize);
	         
	        
	        audio1stExtractor.setDataSource(audioVideoPathSource1st);
	        nAudioTracks = audio1stExtractor.getTrackCount();
	        
	        int new1stAudioMaxInputSize = -1;
	        // the 1st audio is written to the same muxer track as the 2nd audio
	        HashMap<Integer, Integer> audio1stIndexMap = new HashMap<Integer, Integer>(nAudioTracks);
	        
	        for (int idx = 0; idx < nAudioTracks; ++idx) 
	    	{
	    		MediaFormat format = audio1stExtractor.getTrackFormat(idx);
	    		String mime = format.getString(MediaFormat.KEY_MIME);
	    		
	    		LOG.V(TAG, "mergeAudioAndVideoAndAudioFeasiblity() - track[", idx, "] format is ", mime);
	    		
	    		if (mime.startsWith("audio/"))
	    		{
	    			// audio track
	    			audio1stExtractor.selectTrack(idx);
	    			// There is no addTrack here: every audio/ track of the first source maps to
	    			// that shared dstIndex.
	    			audio1stIndexMap.put(idx, dstIndex);
	    			
	    			if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE))
	    			{
	    				int newSize = format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
	    				new1stAudioMaxInputSize = (newSize > new1stAudioMaxInputSize)? newSize : new1stAudioMaxInputSize;
	    			}
	    		}
	    	}
	        if (new1stAudioMaxInputSize < 0)
	        	new1stAudioMaxInputSize = 1048576; // 1MB
	        LOG.V(TAG, "mergeAudioAndVideoAndAudioFeasiblity() - audio2BufferSize = ", new1stAudioMaxInputSize);
	         
	        
	        // A separate extractor reads the same second file for video, so audio and video of
	        // that file advance independently.
	        video2ndExtractor.setDataSource(videoAudioPathSource2nd);

	        int nVideoTracks = video2ndExtractor.getTrackCount();
	        
	        HashMap<Integer, Integer> videoIndexMap = new HashMap<Integer, Integer>(nVideoTracks);
	        
	        int new2ndVideoMaxInputSize = -1;
	        for (int idx = 0; idx < nVideoTracks; ++idx) 
	    	{
	    		MediaFormat format = video2ndExtractor.getTrackFormat(idx);
	    		String mime = format.getString(MediaFormat.KEY_MIME);
	    		
	    		LOG.V(TAG, "mergeAudioAndVideoAndAudioFeasiblity() - track[", idx, "] format is ", mime);
	    		
	    		if (mime.startsWith("video/"))
	    		{
	    			// video track
	    			video2ndExtractor.selectTrack(idx);
	    			int videoDstIndex = metger.addTrack(format);
	    			videoIndexMap.put(idx, videoDstIndex);
	    			
	    			if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE))
	    			{
	    				int newSize = format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
	    				new2ndVideoMaxInputSize = (newSize > new2ndVideoMaxInputSize)? newSize : new2ndVideoMaxInputSize;
	    			}
	    		}
	    	}
	        if (new2ndVideoMaxInputSize < 0)
	        	new2ndVideoMaxInputSize = 1048576; // 1MB
	        LOG.V(TAG, "mergeAudioAndVideoAndAudioFeasiblity() - videoBufferSize = ", new2ndVideoMaxInputSize);
	         
	        
	        MediaMetadataRetriever extractor = new MediaMetadataRetriever();
	        extractor.setDataSource(videoAudioPathSource2nd);
	        String metaValue = extractor.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
	        if (metaValue != null)
	        {
	        	int deg = Integer.parseInt(metaValue);
	        	if (deg >= 0)
		        {
		        	metger.setOrientationHint(deg);
		        }
	        }
	        
	        ByteBuffer audio2ndByteBuffer = ByteBuffer.allocate(maxInputSize);
	        MediaCodec.BufferInfo audio2ndBufferInfo = new MediaCodec.BufferInfo();
	        
	        ByteBuffer audio1stByteBuffer = ByteBuffer.allocate(new1stAudioMaxInputSize);
	        MediaCodec.BufferInfo audio1stBufferInfo = new MediaCodec.BufferInfo();

	        ByteBuffer vidByteBuffer = ByteBuffer.allocate(new2ndVideoMaxInputSize);
	        MediaCodec.BufferInfo vidBufferInfo = new MediaCodec.BufferInfo();
	        
	        metger.start();
	        
	        //
	        // video of 2nd video
	        //
	        while (true) 
	        {
	            vidBufferInfo.offset = 0;
	            vidBufferInfo.size = video2ndExtractor.readSampleData(vidByteBuffer, 0);
	            
	            if (vidBufferInfo.size < 0)
	            {
	                // no more samples
	                break;
	            }
	            
	            // Same cut-off as in mergeAudioAndVideo: the previous sample's time, in
	            // milliseconds, is compared with m_CurrentDuration.
	            if (((float)vidBufferInfo.presentationTimeUs / 1000.0f) >= m_CurrentDuration.getMilliseconds())
	            	break;
	            
	            vidBufferInfo.presentationTimeUs = video2ndExtractor.getSampleTime();
	            vidBufferInfo.flags = video2ndExtractor.getSampleFlags();
	            int dstIndex1 = videoIndexMap.get(video2ndExtractor.getSampleTrackIndex());
	            
	            metger.writeSampleData(dstIndex1, vidByteBuffer, vidBufferInfo);
	            video2ndExtractor.advance();
	        }
	        long endMs = vidBufferInfo.presentationTimeUs; // video end time
	        LOG.V(TAG, "mergeAudioAndVideoAndAudioFeasiblity() - video EOS. endMs = ", endMs);
	        	
	        vidBufferInfo.size = 0;
	        
	        //
	        // audio of the 2nd source, up to the given end time
	        //
	        long preAudioSampleTime = -1;
	        long sumAudioSampleOffset = 0;
	        long numOfAudioSamples = 0;
	        
	        long videoEndTime1stMs = -1;
	        
	        
	        // videoEndTime2nd arrives in milliseconds and becomes microseconds here: 6,500 ms
	        // becomes 6,500,000 µs. It marks the switch from the second source's audio to the
	        // first's.
	        videoEndTime1stMs = videoEndTime2nd * 1000L;
	        
	        while (true)
	        {
	            audio2ndBufferInfo.offset = 0;
	            audio2ndBufferInfo.size = audio2ndExtractor.readSampleData(audio2ndByteBuffer, 0);

	            if (audio2ndBufferInfo.size < 0)
	            {
	                // no more samples
	            	LOG.V(TAG, "mergeAudioAndVideoAndAudioFeasiblity() - audio EOS.");
	                audio2ndBufferInfo.size = 0;
	                break;
	            }
	            else
	            {
	            	audio2ndBufferInfo.presentationTimeUs = audio2ndExtractor.getSampleTime();
	            	
	            	// The gaps between audio timestamps are summed only to log an average; they do
	            	// not affect what is written.
	            	if (preAudioSampleTime == -1)
	            	{
	            		preAudioSampleTime = audio2ndBufferInfo.presentationTimeUs;
	            	}
	            	else
	            	{
	            		sumAudioSampleOffset += (audio2ndBufferInfo.presentationTimeUs - preAudioSampleTime);
	            		preAudioSampleTime = audio2ndBufferInfo.presentationTimeUs;
	            		numOfAudioSamples++;
	            	}
	            	
	            	// The second source's audio covers the span from its start up to the switch
	            	// time; its first sample at or after that time is not written.
	            	if (audio2ndBufferInfo.presentationTimeUs >= videoEndTime1stMs)
	            	{
	            		LOG.V(TAG, "mergeAudioAndVideoAndAudioFeasiblity() - reach half of video end time, stop merging audio");
	            		break;
	            	}
	            	
	            	audio2ndBufferInfo.flags = audio2ndExtractor.getSampleFlags();
	            	int dstIndex2 = indexMap.get(audio2ndExtractor.getSampleTrackIndex());
	            	
	            	metger.writeSampleData(dstIndex2, audio2ndByteBuffer, audio2ndBufferInfo);
	            	audio2ndExtractor.advance();
	            }
	            
	        }
	       
	        // With fewer than two samples the count is 0 and the sum is 0, so the logged average
	        // is NaN; only the log is affected.
	        double averageAudioSampleOffset = (double)sumAudioSampleOffset / (double)numOfAudioSamples;
	        LOG.V(TAG, "mergeAudioAndVideoAndAudioFeasiblity() - averageAudioSampleTimeOffset = ", averageAudioSampleOffset, ", audioSampleOffsetSum = ", sumAudioSampleOffset, ", audioSampleNum = ", numOfAudioSamples);
	        
	        //
	        // audio of the 1st source, shifted by 200ms, from the given end time on
	        //
	        preAudioSampleTime = -1;
	        sumAudioSampleOffset = 0;
	        numOfAudioSamples = 0;
	        
	        while (true)
	        {
	        	audio1stBufferInfo.offset = 0;
	        	audio1stBufferInfo.size = audio1stExtractor.readSampleData(audio1stByteBuffer, 0);

	            if (audio1stBufferInfo.size < 0)
	            {
	                // no more samples
	            	LOG.V(TAG, "mergeAudioAndVideoAndAudioFeasiblity() - audio2 EOS.");
	                audio1stBufferInfo.size = 0;
	                break;
	            }
	            else
	            {
	            	// Every sample of the first source moves 200,000 µs later. With a switch at
	            	// 6,500,000 µs, a sample at 6,400,000 µs becomes 6,600,000 and is written; one
	            	// at 6,250,000 becomes 6,450,000 and is skipped.
	            	audio1stBufferInfo.presentationTimeUs = audio1stExtractor.getSampleTime() + 200000;
	            	
	            	if (preAudioSampleTime == -1)
	            	{
	            		preAudioSampleTime = audio1stBufferInfo.presentationTimeUs;
	            	}
	            	else
	            	{
	            		sumAudioSampleOffset += (audio1stBufferInfo.presentationTimeUs - preAudioSampleTime);
	            		preAudioSampleTime = audio1stBufferInfo.presentationTimeUs;
	            		numOfAudioSamples++;
	            	}
	            	
	            	// Three cases: a sample past the last video timestamp ends the loop, one at or
	            	// after the switch time is written, and an earlier one is skipped with
	            	// advance() only.
	            	if (audio1stBufferInfo.presentationTimeUs > endMs)
	            	{
	            		LOG.V(TAG, "mergeAudioAndVideoAndAudioFeasiblity() - reach video end time, stop merging audio");
	            		break;
	            	}
	            	else if (audio1stBufferInfo.presentationTimeUs >= videoEndTime1stMs)
	            	{
	            		audio1stBufferInfo.flags = audio1stExtractor.getSampleFlags();
		            	int dstIndex2 = audio1stIndexMap.get(audio1stExtractor.getSampleTrackIndex());
		            	
		            	metger.writeSampleData(dstIndex2, audio1stByteBuffer, audio1stBufferInfo);
		            	audio1stExtractor.advance();

	            	}
	            	else   
	            	{
	            		audio1stExtractor.advance();
	            	}
	            }
	            
	        }
	        
	        metger.stop();

	        averageAudioSampleOffset = (double)sumAudioSampleOffset / (double)numOfAudioSamples;
	        LOG.V(TAG, "mergeAudioAndVideoAndAudioFeasiblity() - averageAudioSampleTimeOffset = ", averageAudioSampleOffset, ", audioSampleOffsetSum = ", sumAudioSampleOffset, ", audioSampleNum = ", numOfAudioSamples);
	    }
	    catch (Exception e)    
	    {
	           LOG.E(TAG, "mergeAudioAndVideoAndAudioFeasiblity() - Error occured", e);
	           m_IsMergeFailed = true;
	    }
	    finally 
	    {
		    if (audio2ndExtractor != null)
		    {
		        audio2ndExtractor.release();
		    }
		    if (audio1stExtractor != null)
		    {
		        audio1stExtractor.release();
		    }
		    if (video2ndExtractor != null)
		    {
		        video2ndExtractor.release();
		    }
		    if (metger != null)
		    {
		    	metger.release();
		    }
	    }
	    LOG.V(TAG, "mergeAudioAndVideoAndAudioFeasiblity() - end");
	} //  mergeAudioAndVideoAndAudioFeasiblity(...)
	

	@Override
	protected void onMonitoredComponentAdded(Component component)
	{
		// The first ThumbnailMediaManager seen is kept and monitoring stops. stopVideoRecording
		// uses it to have captures that produced no saved video ignored.
		super.onMonitoredComponentAdded(component);
		
		if (component instanceof ThumbnailMediaManager)
		{
			m_ThumbnailImageManager = (ThumbnailMediaManager)component;
			stopMonitoringComponent(ThumbnailMediaManager.class);
		}
	} // onMonitoredComponentAdded(Component component)
	
	
	
	/**
	 * Restore the custom video resolution provider
	 */
	private void restoreMainVideoResolutionProvider()
	{
    	// Removes the main provider with argument 2 and clears the handle, so a second restore
    	// only logs. The install passes the same 2.
    	if (m_CaptureResolutionManager != null)
        {
        	if (m_SetMainVideoResolutionHandle != null)
        	{
                m_CaptureResolutionManager.restoreVideoResolutionProvider(m_SetMainVideoResolutionHandle, 2);
                m_SetMainVideoResolutionHandle = null;
        	}
        	else
        		LOG.V(TAG, "restoreMainVideoResolutionProvider() - m_SetMainVideoResolutionHandle is null");
        }
        else
        	LOG.E(TAG, "restoreMainVideoResolutionProvider() - unable to restore video resolution provider, because cannot find ICaptureResolutionManager");
	} // restoreMainVideoResolutionProvider()
	
    
	/**
	 * The handle field holds only the latest installation, so calls should alternate with
	 * restoreMainVideoResolutionProvider.
	 */
	private void setMainVideoResolutionProvider()
	{
		if (m_CaptureResolutionManager != null)
		{
			m_SetMainVideoResolutionHandle = m_CaptureResolutionManager.setVideoResolutionProvider(
					m_MainVideoResolutionProvider, 
					2);
		}
		else
			LOG.E(TAG, "setMainVideoResolutionProvider() - unable to set custom video resolution provider, because cannot find ICaptureResolutionManager");
	} // setMainVideoResolutionProvider()

	
	/**
	 * Restore the custom video resolution provider
	 */
	private void restoreSecondVideoResolutionProvider()
	{
    	// Removes the second provider with argument 2 and clears its handle, so calling this twice
    	// only logs the second time.
    	if (m_CaptureResolutionManager != null)
        {
        	if (m_SetSecondVideoResolutionHandle != null)
        	{
                m_CaptureResolutionManager.restoreVideoResolutionProvider(m_SetSecondVideoResolutionHandle, 2);
                m_SetSecondVideoResolutionHandle = null;
        	}
        	else
        		LOG.V(TAG, "restoreSecondVideoResolutionProvider() - m_SetSecondVideoResolutionHandle is null");
        }
        else
        	LOG.E(TAG, "restoreSecondVideoResolutionProvider() - unable to restore video resolution provider, because cannot find ICaptureResolutionManager");
	} // restoreSecondVideoResolutionProvider()
	

	/**
	 * The resolution currently in effect is copied into the second provider before it is
	 * installed, so that provider offers the size in use when message 10011 is handled.
	 */
	private void setSecondVideoResolutionProvider()
	{
		if (m_CaptureResolutionManager != null)
		{
			Resolution currentResolution = m_CaptureResolutionManager.videoResolution.getValue();
			m_SecondVideoResolutionProvider.setVideoResolution(currentResolution);
			m_SetSecondVideoResolutionHandle = m_CaptureResolutionManager.setVideoResolutionProvider(
					m_SecondVideoResolutionProvider, 
						2);
		}
		else
			LOG.E(TAG, "setSecondVideoResolutionProvider() - unable to set custom video resolution provider, because cannot find ICaptureResolutionManager");
	} // setSecondVideoResolutionProvider()
	
	/**
	 * The duration passed through this interface is ignored; limits come from messages 10013 and
	 * 10017 instead.
	 */
	@Override
	public void setDuration(Duration duration) 
	{
	}

	
	/**
	 * Without a viewfinder nothing happens. Otherwise StartPlaybackRunnable runs with the three
	 * flags on the rendering thread, the same thread that prepares and releases the player.
	 */
	private void startMediaPlayer(final boolean restart, final boolean ignoreState, final boolean seekBackWhenComplete)
	{
		if (m_Viewfinder != null)
		{
			m_Viewfinder.queueRenderingEvent(new StartPlaybackRunnable(this, restart, ignoreState, seekBackWhenComplete));
		}

	} // startMediaPlayer()
	
	
	
	/**
	 * Start playing the MediaPlayer.
	 */
	final void startMediaPlayerInternal(MediaPlayer mediaPlayer)
	{
		// A failure in start() is only logged, and the UI still receives 10017.
		if (mediaPlayer != null)
		{
			LOG.V(TAG, "startMediaPlayerInternal() - start");
			try 
			{
				mediaPlayer.start();
			}
			catch (Exception e)
			{
				LOG.E(TAG, "startMediaPlayer() - Error occured", e);
			}
			sendMessage(m_UI, 10017);
			LOG.V(TAG, "startMediaPlayerInternal() - end");
		}
	}


	/**
	 * Refuses before the UI is set or outside split capture. Otherwise it keeps the handle that
	 * stop, the max-duration handler and message 10014 later use, and starts the recorder as
	 * configured.
	 */
	@Override
	public boolean startVideoRecording(CaptureHandle captureHandle, MediaRecorder mediaRecorder)
	{
		if (m_UI == null)
			return false;
		
		if (!isSplitCaptureActive.getValue())
			return false;
		
		m_LastCaptureHandle = captureHandle;
        mediaRecorder.start();
		
		return true;
	}

	
	
	/**
	 * Release runs on the rendering thread like preparation. It also clears
	 * m_IsNewSurfaceReceived, so the next 10004 needs a dirty surface or a new 10002 before a
	 * guide player is built again.
	 */
	private void stopMediaPlayer()
	{
		Runnable stopPlayer = new Runnable()
		{
			@Override
			public void run()
			{
				stopMediaPlayerDirectly(m_MediaPlayer);
				m_MediaPlayer = null;
				m_IsNewSurfaceReceived = false;
			}
		};
		
		m_Viewfinder.queueRenderingEvent(stopPlayer);
	} // stopMediaPlayer()
	
	
	
	/**
	 * Stop and release the MediaPlayer.
	 * @param mediaPlayer
	 */
	final void stopMediaPlayerDirectly(MediaPlayer mediaPlayer)
	{
		// stop() is called only while playing, so an idle or only prepared player goes straight to
		// release(). release() runs in finally even if stop() throws; the caller must drop its own
		// reference afterwards.
		LOG.V(TAG, "stopMediaPlayerDirectly() - start");
		try
		{
			if (mediaPlayer != null)
        	{
				if (mediaPlayer.isPlaying())
				{
					mediaPlayer.stop();
				}
        	}
		}
		catch (Exception e)
		{
			LOG.E(TAG, "stopMediaPlayerDirectly() - Error occured", e);
		}
		finally 
		{
			if (mediaPlayer != null)
        	{
            	mediaPlayer.release();
        	}
		}
		LOG.V(TAG, "stopMediaPlayerDirectly() - end");
	} // stopMediaPlayerDirectly()
	
	
	

	/**
	 * Stops the recorder, then advances the capture state and handles the files. After the 1st
	 * part, the temp file becomes m_FirstVideo and the UI gets its path. After a 1st-part retake
	 * or the 2nd part, the clips are merged into m_FinalVideoPath and, on success, the final file
	 * goes to the save task. In every other outcome the thumbnail manager ignores the capture.
	 * endCaptureVideo runs whenever the two guards pass.
	 */
	@Override
	public boolean stopVideoRecording(CaptureHandle captureHandle, MediaRecorder mediaRecorder)
	{
		if (m_UI == null)
			return false;
		
		if (!isSplitCaptureActive.getValue())
			return false;

		LOG.V(TAG, "stopVideoRecording() - before mediaRecorder.stop()");
		mediaRecorder.stop();
		LOG.V(TAG, "stopVideoRecording() - after mediaRecorder.stop()");
		
		boolean needSaveVideo = false;
		
		switch (captureState.getValue())
		{
			case CAPTURING_1ST:
			{
				// The state moves before any file work, so listeners see CAPTURED_1ST even if a
				// later step throws.
				captureState.setValue(propertyOwnerKey, SplitVideoCaptureState.CAPTURED_1ST);
				m_FirstVideo = new SplitVideo(m_CurrentVideoPath, getCameraActivity());
				LOG.V(TAG, "stopVideoRecording() - m_FirstVideo has ", m_FirstVideo.addReference(), " references");
                sendMessage(m_UI, 10002, 0, 0, m_FirstVideo.getVideoPath());
                
				break;
			}
			case RE_CAPTURING_1ST:
			{
				captureState.setValue(propertyOwnerKey, SplitVideoCaptureState.RE_CAPTURED_1ST);
				m_FirstVideo = new SplitVideo(m_CurrentVideoPath, getCameraActivity());
				LOG.V(TAG, "stopVideoRecording() - m_FirstVideo has ", m_FirstVideo.addReference(), " references");
				sendMessage(m_UI, 10002, 0, 0, m_FirstVideo.getVideoPath());
                
                m_IsMergeFailed = false;
                // If the 1st clip was shot on the main camera, audio comes from the kept 2nd clip
                // and video from the retaken 1st. Otherwise both come from the retaken clip.
                if (m_FirstVideoCameraType == CameraType.Main)
				    mergeAudioAndVideo(m_SecondVideo.getVideoPath().getFullPath(), m_FirstVideo.getVideoPath().getFullPath(), m_FinalVideoPath.getFullPath());
                else
                    mergeAudioAndVideo(m_FirstVideo.getVideoPath().getFullPath(), m_FirstVideo.getVideoPath().getFullPath(), m_FinalVideoPath.getFullPath());
                if (m_IsMergeFailed)
                    break;
                
                m_FinalVideo = new SplitVideo(m_FinalVideoPath, getCameraActivity());
                m_FinalVideo.addReference();
                
                // Notify the UI that the final video is ready
                sendMessage(m_UI, 10004, 0, 0, null);

				needSaveVideo = true;
				break;
			}
			case CAPTURING_2ND:
			{
				captureState.setValue(propertyOwnerKey, SplitVideoCaptureState.CAPTURED_2ND);
				m_SecondVideo = new SplitVideo(m_CurrentVideoPath, getCameraActivity());
				m_SecondVideo.addReference();

				Path videoA, videoB;
				
				// With a guide end time, the 2nd clip is first merged into a temp path, taken from
				// m_NextTempVideoPath or newly allocated. A second merge then writes the final
				// from the 1st clip's audio and that temp file. Without an end time, a single
				// merge writes the final directly.
				boolean hasReceivedVideoEndTime = m_Is2ndVideoEndTimeReceived;
				
				Path linkVideoPath = hasReceivedVideoEndTime? m_NextTempVideoPath : m_FinalVideoPath;
				
				if (hasReceivedVideoEndTime)
				{
					if (linkVideoPath == null)
					{
						linkVideoPath = getNextVideoPath(m_VideoDCFInfo);
					}
					else
						m_NextTempVideoPath = null; // the temp path is taken by the linked video
				}
				
                // With the main camera first, the merge uses the 2nd clip alone. Otherwise the
                // audio comes from the 1st clip and the video from the 2nd.
                if (m_FirstVideoCameraType == CameraType.Main)
                {
                	videoA = m_SecondVideo.getVideoPath(); 
				    videoB = m_SecondVideo.getVideoPath();
				    
                }
                else
                {
                	videoA = m_FirstVideo.getVideoPath();
				    videoB = m_SecondVideo.getVideoPath();
                }
				
				m_IsMergeFailed = false;
				mergeAudioAndVideo(videoA.getFullPath(), videoB.getFullPath(), linkVideoPath.getFullPath());
				
				if (hasReceivedVideoEndTime)
				{
					mergeAudioAndVideoAndAudioFeasiblity(m_FirstVideo.getVideoPath().getFullPath(), linkVideoPath.getFullPath(), m_FinalVideoPath.getFullPath(), m_2ndVideoEndTime);
				}
				// On failure the temp file is deleted, the state stays CAPTURED_2ND and no final
				// video object is created, so nothing is saved.
				if (m_IsMergeFailed)
				{
					if (hasReceivedVideoEndTime)
						new SplitVideo(linkVideoPath, getCameraActivity()).delete(null, m_StorageManager);
					break;
				}
				
	            m_FinalVideo = new SplitVideo(m_FinalVideoPath, getCameraActivity());
	            m_FinalVideo.addReference();
                sendMessage(m_UI, 10002, 0, 0, m_FinalVideo.getVideoPath());
                
                if (hasReceivedVideoEndTime) // only the temp video generated from the appending 2nd video should be deleted
                {
                	SplitVideo secondTempVideo = new SplitVideo(linkVideoPath, getCameraActivity());
                	secondTempVideo.delete(null, m_StorageManager);
                }
				sendMessage(m_UI, 10004, 0, 0, null);

				needSaveVideo = true;
				break;
			}
			default:
				break;
		}
		
		// Only a merged final video is saved, and the task carries the capture handle of this
		// recording.
		if (needSaveVideo)
		{
			// Commit save video to media save service
			SaveVideoTask task = new SaveVideoTask(getCameraThread());
			task.filePath = m_FinalVideo.getVideoPath();
			task.captureHandle = m_LastCaptureHandle;
			getCameraThread().saveVideo(task);
		}
		else
		{
			if (m_ThumbnailImageManager != null)
				m_ThumbnailImageManager.ignoreCapture(m_LastCaptureHandle);
			else
				LOG.E(TAG, "stopVideoRecording() - m_ThumbnailImageManager is null");
		}
		
		// Mark that we are done using the CaptureHandle
		getCameraThread().endCaptureVideo(m_LastCaptureHandle);

		return true;
	} // stopVideoRecording(...)

	
	
	/**
	 * Sets up the media recorder parameters before recording starts.
	 * 
	 * @param event
	 * @param eventSource
	 * @param args
	 */
	final void onPreparingParamsBeforeRecording(Event<MediaRecorderParamsSetupEventArgs> event, Object eventSource, MediaRecorderParamsSetupEventArgs args)
	{
		// Sets each part's maximum duration and output file. Paths are initialised again when
		// there is no final path or the state is CAPTURING_1ST or READY. A temp path is then made
		// sure of. In the three recording states it moves into m_CurrentVideoPath, leaving
		// m_NextTempVideoPath null for the next call to refill.
		LOG.V(TAG, "onPreparingParamsBeforeRecording() - start");
		
		if (!isSplitCaptureActive.getValue())
			return;
		
		if ((m_FinalVideoPath == null)
				|| (captureState.getValue() == SplitVideoCaptureState.CAPTURING_1ST)
				|| (captureState.getValue() == SplitVideoCaptureState.READY))
		{
			initializeRecordingFilePaths();
		}
		
		if (m_NextTempVideoPath == null)
		{
			m_NextTempVideoPath = getNextVideoPath(m_VideoDCFInfo);
			if (m_NextTempVideoPath != null)
	        	LOG.V(TAG, "onPreparingParamsBeforeRecording() - get new temp view path, m_NextTempVideoFilePath = ",
        				m_NextTempVideoPath.getFullPath());
			else
				LOG.E(TAG, "onPreparingParamsBeforeRecording() - cannot get next temp video path");
		}
		
		// Flip the next temp video path as the current video path (if need to)
		switch (captureState.getValue())
		{
			case CAPTURING_1ST:
			{
				m_CurrentVideoPath = m_NextTempVideoPath;
				m_NextTempVideoPath = null;

				// The 1st part is limited by the duration from message 10013, and INFINITE stays
				// unlimited. Retakes and the 2nd part are limited to the actual duration from
				// message 10017: an actual 12,340 ms gives setMaxDuration(12340).
				// m_CurrentActualDuration must have arrived before those states record.
				m_CurrentRecordingLimitDuration = m_CurrentDuration.isInfinite()? 
					Duration.INFINITE : 
					Duration.fromMilliseconds(m_CurrentDuration.getMilliseconds() + 0);
				break;
			}
			case RE_CAPTURING_1ST:
			{
				m_CurrentVideoPath = m_NextTempVideoPath;
				m_NextTempVideoPath = null;
                m_CurrentRecordingLimitDuration = Duration.fromMilliseconds(m_CurrentActualDuration.getMilliseconds() + 0);

				break;
			}
			case CAPTURING_2ND:
			{
                m_CurrentRecordingLimitDuration = Duration.fromMilliseconds(m_CurrentActualDuration.getMilliseconds() + 0);
				m_CurrentVideoPath = m_NextTempVideoPath;
				m_NextTempVideoPath = null;
				break;
			}
			default:
				break;
		}
		
		// m_CurrentRecordingLimitDuration must already be set. Only the three recording states
		// above set it, so in other states the limit from the previous call is used again.
		args.mediaRecorderParameters.setMaxDuration((int)m_CurrentRecordingLimitDuration.getMilliseconds());
		
		// Without a path the recorder keeps whatever output file its parameters already had, as
		// the log says.
		if(m_CurrentVideoPath != null)
		{
			args.mediaRecorderParameters.setOutputFile(m_CurrentVideoPath.getFullPath());
		}
		else
		{
	        	LOG.E(TAG, "onPreparingParamsBeforeRecording() - m_CurrentVideoPath is null, use default video path");
		}
		
		// Capture rotation relative to landscape, wrapped into 0 to 359 degrees: a difference of
		// -90 becomes 270, while 180 stays 180.
		int rotation = getCameraThread().captureRotation.getValue().deviceOrientation
				- UIRotation.Landscape.deviceOrientation;
		rotation = (rotation >= 0)? rotation : rotation + 360;
		
		LOG.V(TAG, "onPreparingParamsBeforeRecording() - Set video source: 2, set orientation: ", rotation);
		
		// The 1st video records from the camera, the others from a surface
        int videoSource;
        boolean isCapturing1st = (captureState.getValue() == SplitVideoCaptureState.CAPTURING_1ST);
        if (isCapturing1st)
        {
            videoSource = MediaRecorder.VideoSource.CAMERA;
        }
        else
        {
            videoSource = MediaRecorder.VideoSource.SURFACE;
        }
        
        // The camera goes to the recorder only for the 1st part. Other parts get null and a
        // SURFACE source; their frames come through the recorder surface that the Started state
        // attaches to the viewfinder.
        args.mediaRecorderParameters.setCamera(isCapturing1st ? getCameraController().getCamera() : null);
        args.mediaRecorderParameters.setOrientationHint(rotation);
        args.mediaRecorderParameters.setVideoSource(videoSource);
        
		LOG.V(TAG, "onPreparingParamsBeforeRecording() - end");
	} // onPreparingParamsBeforeRecording(...)
	
	
	
	/**
	 * Prepare to retake the first video
	 */
	private void onPreparingToRetake1ST()
	{
		// Moves to READY_RETAKE_1ST and releases the player directly, not on the rendering thread.
		// Every reference of the 1st clip is drained and the clip is deleted. A final video that
		// remains is renamed to a temp path when it is the 2nd clip, or else deleted once its
		// count reaches zero. The delete callback, passed to those file operations, runs
		// RetakeFirstRunnable to prepare the kept clip.
		LOG.V(TAG, "onPreparingToRetake1ST() - start");
		
		captureState.setValue(propertyOwnerKey, SplitVideoCaptureState.READY_RETAKE_1ST);
		
		if (m_MediaPlayer != null)
			m_MediaPlayer.release();
		m_MediaPlayer = null;
		
		boolean secondIsFinal = (m_SecondVideo == m_FinalVideo)? true : false;
		
		// Once the result is gone, the kept clip is prepared as the guide and the UI is told.
		final SplitVideo.DeleteCallback deleteCallback = path -> new RetakeFirstRunnable(this, secondIsFinal).run();
		int nReferences;
		if (m_FirstVideo != null)
		{
			// Loops until removeReference returns 0, so the clip is deleted however many holders
			// it had.
			while ((nReferences = m_FirstVideo.removeReference()) != 0) {}
			if (m_FirstVideo != m_FinalVideo)
			{
				LOG.V(TAG, "onPreparingToRetake1ST() - delete FirstVideo");
				m_FirstVideo.delete(null, m_StorageManager);
				m_FirstVideo = null;
			}
			else
			{
				LOG.V(TAG, "onPreparingToRetake1ST() - delete FirstVideo(=FinalVideo)");
				m_FirstVideo.delete(deleteCallback, m_StorageManager);
				m_FirstVideo = null;
				m_FinalVideo = null;
			}
		}
		
		if (m_FinalVideo != null)
		{
			if (secondIsFinal)
			{
				// Rename m_SecondVideo to a temp path
				if (m_NextTempVideoPath == null)
					m_NextTempVideoPath = getNextVideoPath(m_VideoDCFInfo);
				LOG.V(TAG, "onPreparingToRetake1ST() - rename final video");
                // Here the 2nd clip object is the final video. Renaming it to the temp path keeps
                // its content as the kept clip and frees m_FinalVideoPath for the merge after the
                // retake.
                m_SecondVideo.rename(m_NextTempVideoPath, true, deleteCallback, m_StorageManager);
                m_FinalVideo.removeReference();
                m_FinalVideo = null;
			}
			else
			{
				nReferences = m_FinalVideo.removeReference();
				if (nReferences == 0)
				{
					LOG.V(TAG, "onPreparingToRetake1ST() - delete final video");
					m_FinalVideo.delete(deleteCallback, m_StorageManager);
					m_FinalVideo = null;
				}
				else
					LOG.W(TAG, "onPreparingToRetake1ST() - cannot delete final video since still have " + nReferences + " references");
			}
		}
		
		LOG.V(TAG, "onPreparingToRetake1ST() - end");
	} // onPreparingToRetake1ST()
	
	
	
	/**
	 * Prepare to retake the second video
	 */
	private void onPreparingToRetake2ND()
	{
		// Mirrors onPreparingToRetake1ST. The state returns to CAPTURED_1ST, so the next Starting
		// becomes CAPTURING_2ND, and the guide end time is cleared, so the next 2nd part merges in
		// one step unless 10021 arrives again. The 2nd clip and the final video are dropped while
		// the 1st clip is kept.
		LOG.V(TAG, "onPreparingToRetake2ND() - start");
		
		captureState.setValue(propertyOwnerKey, SplitVideoCaptureState.CAPTURED_1ST);
		
		if (m_MediaPlayer != null)
			m_MediaPlayer.release();
		m_MediaPlayer = null;
		
		m_Is2ndVideoEndTimeReceived = false;
		
		boolean firstIsFinal = (m_FirstVideo == m_FinalVideo)? true : false;
		
		// Once the result is gone, the kept clip is prepared as the guide and the UI is told.
		final SplitVideo.DeleteCallback deleteCallback = path -> new RetakeSecondRunnable(this, firstIsFinal).run();
		int nReferences;
		if (m_SecondVideo != null)
		{
			while ((nReferences = m_SecondVideo.removeReference()) != 0) {}
			if (m_SecondVideo != m_FinalVideo)
			{
				LOG.V(TAG, "onPreparingToRetake2ND() - delete SecondVideo");
				m_SecondVideo.delete(null, m_StorageManager);
				m_SecondVideo = null;
			}
			else
			{
				LOG.V(TAG, "onPreparingToRetake2ND() - delete SecondVideo(=FinalVideo)");
				m_SecondVideo.delete(deleteCallback, m_StorageManager);
				m_SecondVideo = null;
				m_FinalVideo = null;
			}
		}
		
		if (m_FinalVideo != null)
		{
			if (firstIsFinal)
			{
				// Rename m_FirstVideo to a temp path
				LOG.V(TAG, "onPreparingToRetake2ND() - rename final video");
				if (m_NextTempVideoPath == null)
					m_NextTempVideoPath = getNextVideoPath(m_VideoDCFInfo);
				// Here the 1st clip is the final video. Renaming it keeps its content and frees
				// m_FinalVideoPath, and a temp path is allocated first if none is pending.
				m_FirstVideo.rename(m_NextTempVideoPath, true, deleteCallback, m_StorageManager);
				m_FinalVideo.removeReference();
				m_FinalVideo = null;
			}
			else
			{
				nReferences = m_FinalVideo.removeReference();
				if (nReferences == 0)
				{
					LOG.V(TAG, "onPreparingToRetake2ND() - delete final video");
					m_FinalVideo.delete(deleteCallback, m_StorageManager);
					m_FinalVideo = null;
				}
				else
					LOG.W(TAG, "onPreparingToRetake2ND() - cannot delete final video since still have " + nReferences + " references");
			}
		}
		
		LOG.V(TAG, "onPreparingToRetake2ND() - end");
	} // onPreparingToRetake2ND()
	
	
	
	/**
	 * Starting moves READY, READY_RETAKE_1ST and CAPTURED_1ST into their recording states. Started
	 * attaches the recorder's input surface to the viewfinder for every part but CAPTURING_1ST.
	 * Stopping tells the UI, rewinds the guide and detaches the surface. A return from Stopping
	 * sends 10011.
	 */
	final void onRecordingStateChanged(Property<RecordingState> property, PropertyChangedEventArgs<RecordingState> args)
	{
		// Update the capture state and attach/detach the record surface as the recording state changes
		switch (args.newValue)
		{
		case Starting:
			if (m_Viewfinder != null)
				m_Viewfinder.queueRenderingEvent(new Runnable(){ public void run() { m_Viewfinder.notifyRenderingStart(); } });
			switch (captureState.getValue())
			{
				case READY:
				{
					captureState.setValue(propertyOwnerKey, SplitVideoCaptureState.CAPTURING_1ST);
					break;
				}
				case READY_RETAKE_1ST:
				{
					captureState.setValue(propertyOwnerKey, SplitVideoCaptureState.RE_CAPTURING_1ST);
					break;
				}
				case CAPTURED_1ST:
				{
					captureState.setValue(propertyOwnerKey, SplitVideoCaptureState.CAPTURING_2ND);
					break;
				}
				default:
					break;
			}
			break;
		case Preparing:
		case Ready:
		case Reviewing:
		{
			// Sent only after a stop: Stopping to Ready sends 10011, while Preparing to Ready
			// sends nothing.
			if (args.oldValue == RecordingState.Stopping)
			{
				sendMessage(m_UI, 10011);
			}
			break;
		}
		case Started:
		{
			if (captureState.getValue() != SplitVideoCaptureState.CAPTURING_1ST) 
			{
				try 
				{
					LOG.V(TAG, "onRecordingStateChanged() - Attach record surface");
					Surface surface = getCameraThread().getMediaRecorder().getSurface();
					// Both a viewfinder and a current video resolution are needed. Without either,
					// the break leaves the switch and no surface is attached; the surface is added
					// at that resolution's size.
					Resolution currentRes = (m_CaptureResolutionManager != null)? 
							m_CaptureResolutionManager.videoResolution.getValue() : null;
					if (m_Viewfinder == null)
			        {
			        	LOG.E(TAG, "onRecordingStateChanged() - No IViewFinder3D interface");
			        	break;
			        }
					else if (currentRes == null)
					{
						LOG.E(TAG, "onRecordingStateChanged() - No video resolution");
						break;
					}
					m_RenderingSurfaceHandleRef = new CloseableHandleReference(
						m_Viewfinder.addPreviewSurface(
							surface, 
							currentRes.getWidth(), 
							currentRes.getHeight(), 
							0));
				} 
				catch (Throwable t) 
				{
					LOG.E(TAG, "onRecordingStateChanged() - getHtcRecordSurface", t);
				}
			}
			break;
		} // case Started
		case Stopping:
		{
			// The UI hears of the stop before the player is paused and the surface detached.
			sendMessage(m_UI, 10010);
			
			if (m_MediaPlayer != null)
	        {
	        	// The player is paused and rewound rather than released, so the same instance
	        	// stays available at position 0.
	        	m_MediaPlayer.pause();
	        	m_MediaPlayer.seekTo(0);
	        }
			
			// The result of closeHandle replaces the field, and the next Stopping checks
			// isValidHandle on that result before closing anything.
			if (m_RenderingSurfaceHandleRef.isValidHandle())
			{
				LOG.V(TAG, "onRecordingStateChanged() - Detach record surface");
				m_RenderingSurfaceHandleRef = m_RenderingSurfaceHandleRef.closeHandle(4);
			}
			break;
		}
		default:
			break;
		} // switch (args.newValue)
	} // onRecordingStateChanged(...)
	
	
	/**
	 * Only logs entry and exit.
	 */
	final void onVideoThumbnailCreated(Event<ThumbnailEventArgs> event, Object eventSource, ThumbnailEventArgs args)
	{
		LOG.V(TAG, "onVideoThumbnailCreated() - start");
		LOG.V(TAG, "onVideoThumbnailCreated() - end");
	} // onVideoThumbnailCreated(...)
	

	/**
	 * Same guards as start and stop; the pause itself goes through the pauseEx helper.
	 */
	@Override
	public boolean pauseVideoRecording(CaptureHandle captureHandle, MediaRecorder mediaRecorder) throws NoSuchMethodException
	{
		if (m_UI == null)
			return false;
		
		if (!isSplitCaptureActive.getValue())
			return false;
		
		HtcMediaRecorderUtils.pauseEx(mediaRecorder);
		return true;
	}

	/**
	 * Create a media player for the given info and prepare it on the rendering thread
	 * 
	 * @param mediaPlayerInfo
	 */
	final void prepareMediaPlayer(final MediaPlayerInfo mediaPlayerInfo)
	{
		// Each preparation replaces the previous player on the rendering thread: the old one is
		// stopped and released, then a new one is configured and prepared asynchronously. Muted
		// info gets volume 0 and the seek-back completion handler; unmuted info gets full volume
		// and the releasing handler. Playback starts only later, through startMediaPlayer. On any
		// error the new player is released and the field set to null.
		Runnable prepareRunnable = new Runnable()
		{
			@Override
			public void run()
			{
        		try
	            {
        			stopMediaPlayerDirectly(m_MediaPlayer);
        			m_MediaPlayer = new MediaPlayer();
        			m_MediaPlayer.setVolume(mediaPlayerInfo.isMute? 0 : 1, mediaPlayerInfo.isMute? 0 : 1);
	            	m_MediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
	            	m_MediaPlayer.setLooping(false);
	            	m_MediaPlayer.setOnPreparedListener(onMediaPlayerPreparedListener);
	            	m_MediaPlayer.setOnCompletionListener(mediaPlayerInfo.isMute? onMediaPlayerCompleteThenSeekBackListener : 
	            		onMediaPlayerCompleteListener);
	            	
	            	m_MediaPlayer.setDataSource(mediaPlayerInfo.videoPath.getFullPath());
	            	m_MediaPlayer.setSurface(mediaPlayerInfo.surface);
	            	// The data source and surface must be set before prepareAsync;
	            	// onMediaPlayerPreparedListener runs once preparation completes.
	            	m_MediaPlayer.prepareAsync();
            	}
	            catch (Exception e)
	            {
	            	LOG.E(TAG, "startMediaPlayerAndPlay() - Error occured", e);
	            	
	            	if (m_MediaPlayer != null)
	            	{
	            		m_MediaPlayer.release();
	            		m_MediaPlayer = null;
	            	}
	            }
			}
		};
		
		m_Viewfinder.queueRenderingEvent(prepareRunnable);
	} // prepareMediaPlayer()
	
	
	/**
	 * Counterpart of pauseVideoRecording, with the same UI and active-mode guards, using the
	 * resumeEx helper.
	 */
	@Override
	public boolean resumeVideoRecording(CaptureHandle captureHandle, MediaRecorder mediaRecorder) throws NoSuchMethodException
	{
		if (m_UI == null)
			return false;
		
		if (!isSplitCaptureActive.getValue())
			return false;
		
		HtcMediaRecorderUtils.resumeEx(mediaRecorder);
		return true;
	}
	
	
	/**
	 * Fixed description of one playback: the file, the target surface and the mute flag, which
	 * also picks the completion handler in prepareMediaPlayer. It is kept in
	 * m_LatestMediaPlayerInfo, so message 10004 can tell whether a player was already set up.
	 */
	class MediaPlayerInfo
	{
		final boolean isMute;
		final Path videoPath;
		final Surface surface;
		
		public MediaPlayerInfo(boolean isMute, Path videoPath, Surface surface)
		{
			this.isMute = isMute;
			this.videoPath = videoPath;
			this.surface = surface;
		}
	}
	
	
} // SplitVideoController
