/*
 * Wraps a native panorama stitching engine behind a Java state machine: Initializing, then Ready
 * after prepare(), AimingAtFirstFrame after start(), Capturing once isFirstFrameAimed() reports
 * true, Stopped after stop(), and back to Initializing when the final JPEG is delivered. Each
 * engine is registered in a static map under its native handle. The static callback methods look
 * the engine up by that handle and re-post the work through the engine's Handler. Sensor values
 * and preview frames are forwarded only in the states that accept them. close() or finalize()
 * frees the native side and unregisters the handle.
 */
package com.htc.camera.panorama;

import android.graphics.ImageFormat;
import android.os.Handler;

import com.htc.camera.CameraNativeLibrary;
import com.htc.camera.LOG;
import com.htc.camera.debug.Debugger;

import java.lang.ref.WeakReference;
import java.util.Hashtable;

final class PanoramaPlusEngine
{
  static final int METADATA_MAKE              = 1;
  static final int METADATA_MODEL             = 2;
  static final int METADATA_DATETIME          = 3;
  static final int METADATA_APERTURE          = 4;
  static final int METADATA_FOCAL_LENGTH      = 5;
  static final int METADATA_ISO               = 6;
  static final int METADATA_WHITE_BALANCE     = 7;
  static final int METADATA_EXPOSURE_TIME     = 8;
  static final int METADATA_EXPOSURE_VALUE    = 9;
  static final int METADATA_CONTRAST_VALUE    = 10;
  static final int METADATA_STATURATION_VALUE = 11;
  static final int METADATA_SHARPNESS_VALUE   = 12;

  static final int METADATA_GPS_ALTITUDE         = 13;
  static final int METADATA_GPS_ALTITUDE_REF     = 14;
  static final int METADATA_GPS_LATITUDE         = 15;
  static final int METADATA_GPS_LATITUDE_REF     = 16;
  static final int METADATA_GPS_LONGITUDE        = 17;
  static final int METADATA_GPS_LONGITUDE_REF    = 18;
  static final int METADATA_GPS_TIMESTAMP        = 19;
  static final int METADATA_GPS_PROCESSING_METHOD = 20;

  
  static final int ORIENTATION_LANDSCAPE          = 0;
  static final int ORIENTATION_REVERSE_LANDSCAPE  = 1;
  static final int ORIENTATION_PORTRAIT           = 2;
  static final int ORIENTATION_REVERSE_PORTRAIT   = 3;
  
  
	/**
	 * Listener for the stitched JPEG, set by stop(). finalPictureCallback(byte[]) clears it after
	 * delivering or rejecting a result, so each stop() yields at most one delivery.
	 */
	private PictureCallback m_FinalJpegCallback;
  private FrameLevelInfo[] m_FrameLevelInfos;
  /**
   * Made by the no-argument Handler constructor, so it posts to the looper of the thread that
   * built the engine. Every listener call from the static dispatch methods runs on that thread.
   */
  private final Handler m_Handler;
  /**
   * Native engine handle. 0 means closed, and checkEngineState() then rejects calls. While
   * non-zero it is also this engine's key in m_NativeEngineMap.
   */
  private long m_NativeEngine;
  private PictureCallback m_PreviewPictureCallback;
  private ProgressCallback m_StitchingProgressCallback;
  private State m_State;
	

	/**
	 * The engine's own code for NV21. setPreviewFormat() passes it in place of the platform
	 * ImageFormat constant.
	 */
	private static final int PREVIEW_FORMAT_NV21 = 0x01;
	
	
  /**
   * One entry of the capture layout that prepare() builds: how many frames to take at a given
   * elevation angle.
   */
  public static final class FrameLevelInfo
  {
		public final int elevationAngle;
		public final int frameCount;

    public FrameLevelInfo(int frameCount, int elevationAngle)
    {
      this.frameCount = frameCount;
      this.elevationAngle = elevationAngle;
    }
  }

  public interface PictureCallback
  {
    public void onPictureReceived(PanoramaPlusEngine engine, byte[] jpeg);
	}

  public interface ProgressCallback
  {
    public void onProgressChanged(PanoramaPlusEngine engine, int percentage);
  }

  /**
   * Order of transitions driven by the methods below: prepare() moves Initializing or Stopped to
   * Ready, start() moves Ready to AimingAtFirstFrame, and isFirstFrameAimed() moves that to
   * Capturing. stop() moves Ready, AimingAtFirstFrame or Capturing to Stopped, a delivered final
   * JPEG resets to Initializing, and close() moves any state to Closed.
   */
  public enum State
  {
    Initializing,
    Ready,
    AimingAtFirstFrame,
    Capturing,
    Stopped,
    Closed;
  }

  private static final String TAG = "PanoramaPlusEngine";
  private static final int SENSOR_GYROSCOPE = 0x1;
  private static final int SENSOR_ACCELEROMETER = 0x2;
  /**
   * Maps a native handle to its engine for the static callback methods. Values are weak references
   * so the map does not keep an engine alive. A cleared entry is removed the next time a callback
   * hits it, and close() and finalize() remove entries explicitly. All access is synchronized on
   * the map itself.
   */
  private static final Hashtable<Long, WeakReference<PanoramaPlusEngine>> m_NativeEngineMap = new Hashtable<Long, WeakReference<PanoramaPlusEngine>>();

  /**
   * Runs once when the class loads. The camera native library is initialized before this class's
   * own native initialize(), so no native method here runs before that setup.
   */
  static
  {
    CameraNativeLibrary.initialize();
    initialize();
  }

  /**
   * Throws if the native side returns a 0 handle, and registers the engine in the map only on
   * success. The Handler is bound to the calling thread.
   */
  public PanoramaPlusEngine(long camera, int selectedTextureImageIndex)
  {
    m_State = State.Initializing;
    m_NativeEngine = createNativeEngine(camera, selectedTextureImageIndex);
    if (m_NativeEngine == 0)
      throw new RuntimeException("Fail to create panorama+ engine");
    synchronized (m_NativeEngineMap)
    {
      m_NativeEngineMap.put(Long.valueOf(m_NativeEngine), new WeakReference<PanoramaPlusEngine>(this));
    }
    m_Handler = new Handler();
    // These four-argument and three-argument calls resolve to the instance setters below, which
    // forward the new handle. The defaults are an all-zero line color and a mid-gray mask, 128 per
    // channel.
    setLongLatLineColor(0, 0, 0, 0);
    setMaskColor(128, 128, 128);
  }

  private static native void closeNativeEngine(long nativeEngine);

  private static native long createNativeEngine(long holder, int selectedTextureImageIndex);

  private static native void getCurrentRotation(long nativeEngine, DeviceRotation lastRotation);

  private static native int[] getFrameLevelCounts(long nativeEngine);

  private static native int[] getFrameLevelElevationAngles(long nativeEngine, int frameLevelCount);

  private static native void initialize();

  private static native boolean isFirstFrameAimed(long nativeEngine);

  private static native void prepare(long nativeEngine);

  private static native void setCacheDirectory(long nativeEngine, String value);

  private static native void setFrameIndicatorColor(long nativeEngine, int r, int g, int b, int a);
  private static native void setFrameIndicatorSize(long nativeEngine, int length, int width);
  private static native void setGyroParameters(long nativeEngine, float x, float y);
  private static native void setImageNamePrefix(long nativeEngine, String value);
  private static native void setLongLatLineColor(long nativeEngine, int r, int g, int b, int a);
  private static native void setMaskColor(long nativeEngine, int r, int g, int b);
  private static native void setMetadata(long nativeEngine, byte[] value);
  private static native void setOrientation(long nativeEngine, int value);
  private static native void setPreviewFormat(long nativeEngine, int format, int previewWidth, int previewHeight, float prviewHFov, float priviewVFov);
  private static native void start(long nativeEngine);

  private static native void stop(long nativeEngine, boolean revert);

  private static native boolean updatePreviewFrame(long nativeEngine, byte[] frame);

  private static native void updateSensorValues(long nativeEngine, int type, float[] value);

  /**
   * A second call finds the handle already 0, logs a warning and returns. Otherwise the native
   * engine is freed whatever the current state.
   */
  public void close()
  {
    if (m_NativeEngine == 0)
    {
      LOG.W("PanoramaPlusEngine", "close() - Engine is already closed");
      return;
    }
    switch (m_State)
    {
      case Closed:
        return;
      case Initializing:
      case Ready:
      case AimingAtFirstFrame:
      case Capturing:
      case Stopped:
        LOG.V("PanoramaPlusEngine", "close()");
        closeNativeEngine(m_NativeEngine);
        synchronized (m_NativeEngineMap)
        {
          m_NativeEngineMap.remove(Long.valueOf(m_NativeEngine));
        }
        // Zeroing the handle makes later checked calls throw and lets finalize() skip the native
        // close.
        m_NativeEngine = 0;
        m_State = State.Closed;
        return;
      default:
        LOG.E("PanoramaPlusEngine", new StringBuilder().append("close() - Fail to close engine, current state is ").append(m_State).toString());
        throw new RuntimeException(new StringBuilder().append("Fail to close engine, current state is ").append(m_State).toString());
    }
  }

  /**
   * Guard used by most public methods. It throws a RuntimeException once the handle is 0.
   */
  private void checkEngineState()
  {
    if (m_NativeEngine == 0)
      throw new RuntimeException("Panorama+ engine is closed");
  }

  /**
   * Frees the native engine and drops the map entry if close() was never called. A handle of 0
   * means the cleanup was already done.
   */
  protected void finalize()
    throws Throwable
  {
    if (m_NativeEngine != 0)
    {
      closeNativeEngine(m_NativeEngine);
      synchronized (m_NativeEngineMap)
      {
        m_NativeEngineMap.remove(Long.valueOf(m_NativeEngine));
      }
      m_NativeEngine = 0;
    }
    super.finalize();
  }

  /**
   * Static entry point keyed only by a native handle. Unknown handles are ignored, and collected
   * engines are unregistered. The map lock is held while posting, so close() cannot remove the
   * entry midway. A failed post is only logged, and the JPEG is dropped.
   */
  private static void finalPictureCallback(long nativeEngine, final byte[] jpeg)
  {
    synchronized (m_NativeEngineMap)
    {
      WeakReference<PanoramaPlusEngine> engineRef = m_NativeEngineMap.get(Long.valueOf(nativeEngine));
      if (engineRef == null)
        return;
      final PanoramaPlusEngine engine = engineRef.get();
      if (engine == null)
      {
        m_NativeEngineMap.remove(Long.valueOf(nativeEngine));
        return;
      }
      LOG.V("PanoramaPlusEngine", "finalPictureCallback() - Final JPEG call-back received, schedule call-back to original thread");
      if (!engine.m_Handler.post(new Runnable() {

			public void run() {
				engine.finalPictureCallback(jpeg);
			} // run
		} // Runnable
		// Handler.post
      )) {
			LOG.E("PanoramaPlusEngine", "finalPictureCallback() - Fail to dispatch call-back to original thread");
		} // if
    }
	}

  /**
   * Runs on the Handler's thread. The JPEG reaches the listener only while the state is Stopped.
   * In any other state the listener is discarded without being called.
   */
  final void finalPictureCallback(byte[] jpeg)
  {
    if (m_FinalJpegCallback == null)
      LOG.W("PanoramaPlusEngine", "finalPictureCallback() - No call-back");
    else if (m_State != State.Stopped)
    {
      LOG.E("PanoramaPlusEngine", new StringBuilder().append("finalPictureCallback() - Current state is ").append(m_State).toString());
      m_FinalJpegCallback = null;
    }
    else
    {
      // The state is reset before the listener runs, so the listener may call prepare() again
      // right away. The progress listener is cleared too, which ends progress delivery for this
      // stop().
      m_State = State.Initializing;
      m_FinalJpegCallback.onPictureReceived(this, jpeg);
      m_FinalJpegCallback = null;
      m_StitchingProgressCallback = null;
    }
  }

  /**
   * Fills the caller's DeviceRotation object in place. A null argument is logged and rejected.
   */
  public void getCurrentRotation(DeviceRotation lastRotation)
  {
    checkEngineState();
    if (lastRotation == null)
    {
      Debugger.printArgumentNullLog("rotation");
      throw new IllegalArgumentException();
    }
    getCurrentRotation(m_NativeEngine, lastRotation);
  }

  /**
   * Null until the first prepare(). Returns the stored array itself.
   */
  public FrameLevelInfo[] getFrameLevelInfos()
  {
    return m_FrameLevelInfos;
  }

  public State getState()
  {
    return m_State;
  }

  /**
   * Advances to Capturing only from AimingAtFirstFrame and only when the native side confirms aim.
   * In every other state, Capturing included, it returns false and changes nothing.
   */
  public boolean isFirstFrameAimed()
  {
    checkEngineState();
    if (m_State != State.AimingAtFirstFrame)
      return false;
    if (isFirstFrameAimed(m_NativeEngine))
    {
      m_State = State.Capturing;
      return true;
    }
    return false;
  }

  public long getNativeEngine()
  {
    return m_NativeEngine;
  }

  /**
   * Allowed from Initializing or Stopped, so a finished or stopped capture can be prepared again.
   * The native prepare runs before the frame layout is read back.
   */
  public void prepare()
  {
    checkEngineState();
    if ((m_State != State.Initializing) && (m_State != State.Stopped))
      throw new RuntimeException(new StringBuilder().append("Current state is ").append(m_State).toString());
    LOG.V("PanoramaPlusEngine", "prepare()");
    prepare(m_NativeEngine);
    m_State = State.Ready;

    // The two native arrays are parallel. The angle query is given the level count so both have
    // the same length. For example, counts {8, 12} with angles {a, b} give entries (8, a) and (12,
    // b) at indices 0 and 1.
    int[] frameLevelCounts = getFrameLevelCounts(m_NativeEngine);
    int[] frameLevelElevationAngles = getFrameLevelElevationAngles(m_NativeEngine, frameLevelCounts.length);
    m_FrameLevelInfos = new FrameLevelInfo[frameLevelCounts.length];
    for (int i = m_FrameLevelInfos.length - 1; i >= 0; i--)
      m_FrameLevelInfos[i] = new FrameLevelInfo(frameLevelCounts[i], frameLevelElevationAngles[i]);
  }

  /**
   * Same lookup and re-post pattern as the final JPEG path, this time for the preview image.
   */
  private static void previewPictureCallback(long nativeEngine, final byte[] jpeg)
  {
    synchronized (m_NativeEngineMap)
    {
      WeakReference<PanoramaPlusEngine> engineRef = m_NativeEngineMap.get(Long.valueOf(nativeEngine));
      if (engineRef == null)
        return;
      final PanoramaPlusEngine engine = engineRef.get();
      if (engine == null)
      {
        m_NativeEngineMap.remove(Long.valueOf(nativeEngine));
        return;
      }
      LOG.V("PanoramaPlusEngine", "previewPictureCallback() - Preview call-back received, schedule call-back to original thread");
      if (!engine.m_Handler.post(new Runnable() {

			public void run() {
				engine.previewPictureCallback(jpeg);
			} // run
		} // Runnable
		)) {
			LOG.E("PanoramaPlusEngine", "previewPictureCallback() - Fail to dispatch call-back to original thread");
		} // if
    }
	}

  /**
   * Like the final JPEG path, it delivers only while Stopped and clears the listener afterwards.
   * It does not change the state, so the final JPEG can still be delivered later.
   */
  final void previewPictureCallback(byte[] jpeg)
  {
    if (m_PreviewPictureCallback == null)
      LOG.W("PanoramaPlusEngine", "previewPictureCallback() - No call-back");
    else if (m_State != State.Stopped) {
			LOG.E("PanoramaPlusEngine", "previewPictureCallback() - Current state is " + m_State);
			m_PreviewPictureCallback = null;
		}
    else {
			m_PreviewPictureCallback.onPictureReceived(this, jpeg);
			m_PreviewPictureCallback = null;
		}
  }

  /**
   * Only ImageFormat.NV21 is accepted. Any other format is logged and raises a RuntimeException
   * before the native side sees it.
   */
  public void setPreviewFormat(int format, int previewWidth, int previewHeight, float previewHFov, float priviewVFov)
  {
    checkEngineState();
    switch (format)
    {
      case ImageFormat.NV21:
        setPreviewFormat(m_NativeEngine, PREVIEW_FORMAT_NV21, previewWidth, previewHeight, previewHFov, priviewVFov);
        break;
      default:
        LOG.E("PanoramaPlusEngine", new StringBuilder().append("setPreviewFormat() - Unknown format : ").append(format).toString());
        throw new RuntimeException(new StringBuilder().append("Unknown format : ").append(format).toString());
    }
  }

  public void setCacheDirectory(String cacheDirectory)
  {
    checkEngineState();
    setCacheDirectory(m_NativeEngine, cacheDirectory);
  }
  
  
  public void setImageNamePrefix(String value)
  {
    checkEngineState();
    setImageNamePrefix(m_NativeEngine, value);
  }

  /**
   * Only valid from Ready. Capturing does not begin until isFirstFrameAimed() returns true.
   */
  public void start()
  {
    checkEngineState();
    if (m_State != State.Ready)
      throw new RuntimeException(new StringBuilder().append("Current state is ").append(m_State).toString());
    LOG.V("PanoramaPlusEngine", "start()");
    start(m_NativeEngine);
    m_State = State.AimingAtFirstFrame;
  }

  /**
   * Same lookup and re-post pattern, carrying a percentage instead of a JPEG.
   */
  private static void stitchingProgressCallback(long nativeEngine, final int percentage)
  {
    synchronized (m_NativeEngineMap)
    {
      WeakReference<PanoramaPlusEngine> engineRef = m_NativeEngineMap.get(Long.valueOf(nativeEngine));
      if (engineRef == null)
        return;
      final PanoramaPlusEngine engine = engineRef.get();
      if (engine == null)
      {
        m_NativeEngineMap.remove(Long.valueOf(nativeEngine));
        return;
      }
      LOG.V("PanoramaPlusEngine", "stitchingProgressCallback() - Progress call-back received, schedule call-back to original thread");
		if (!engine.m_Handler.post(new Runnable() {
			public void run() {
				engine.stitchingProgressCallback(percentage);
			} // run
		} // Runnable
   )) {
			LOG.E("PanoramaPlusEngine", "stitchingProgressCallback() - Fail to dispatch call-back to original thread");
	  } // if
    }
	}

  /**
   * Delivered only while Stopped. Unlike the picture listeners, the progress listener stays set
   * after each call, so a stop() can produce many progress events.
   */
  final void stitchingProgressCallback(int percentage)
  {
    if (m_StitchingProgressCallback == null)
      LOG.W("PanoramaPlusEngine", "stitchingProgressCallback() - No call-back");
    else if (m_State != State.Stopped)
    {
      LOG.E("PanoramaPlusEngine", new StringBuilder().append("stitchingProgressCallback() - Current state is ").append(m_State).toString());
      m_StitchingProgressCallback = null;
    }
    else
    {
      // The progress listener is cleared when the final JPEG arrives, in
      // finalPictureCallback(byte[]).
      m_StitchingProgressCallback.onProgressChanged(this, percentage);
    }
  }

  /**
   * Valid from Ready, AimingAtFirstFrame or Capturing. Any other state falls through the switch to
   * the throw. The listeners are stored before the native stop, and the state becomes Stopped,
   * which is the only state in which the dispatch methods deliver to them. The abort flag goes to
   * the native side as its revert argument.
   */
  public void stop(boolean abort, ProgressCallback stitchingProgressCallback, PictureCallback previewPictureCallback, PictureCallback finalJpegCallback)
  {
    checkEngineState();
    switch (m_State)
    {
      case Ready:
      case AimingAtFirstFrame:
      case Capturing:
        LOG.W("PanoramaPlusEngine", "stop()");
        m_PreviewPictureCallback = previewPictureCallback;
        m_FinalJpegCallback = finalJpegCallback;
        m_StitchingProgressCallback = stitchingProgressCallback;
        stop(m_NativeEngine, abort);
        m_State = State.Stopped;
        return;
    }
    throw new RuntimeException(new StringBuilder().append("Current state is ").append(m_State).toString());
  }

  /**
   * Frames are accepted only in Capturing. A null frame is logged and rejected. Returns the native
   * engine's result for this frame.
   */
  public boolean updatePreviewFrame(byte[] frame)
  {
    checkEngineState();
    if (m_State != State.Capturing)
      throw new RuntimeException(new StringBuilder().append("Current state is ").append(m_State).toString());
    if (frame == null)
    {
      Debugger.printArgumentNullLog("frame");
      throw new IllegalArgumentException();
    }
    return updatePreviewFrame(m_NativeEngine, frame);
  }

  /**
   * Outside Ready, AimingAtFirstFrame and Capturing the values are logged and ignored rather than
   * rejected. Inside those states they must be non-null with exactly four elements.
   */
  public void updateAccelerometerValues(float[] values, long timestamp)
  {
    checkEngineState();
    switch (m_State)
    {
    	default:
    	  LOG.W("PanoramaPlusEngine", new StringBuilder().append("updateAccelerometerValues() - Current state is ").append(m_State).toString());
      	break;
      case Ready:
      case AimingAtFirstFrame:
      case Capturing:
        if (values == null)
        {
          Debugger.printArgumentNullLog("values");
          throw new IllegalArgumentException();
        }
        if (values.length != 4)
          throw new IllegalArgumentException();
        updateSensorValues(m_NativeEngine, SENSOR_ACCELEROMETER, values);
      	break;
    }
    
  }

  /**
   * Same state and length rules as updateAccelerometerValues(), forwarded under the gyroscope
   * sensor code.
   */
  public void updateGyroscopeValues(float[] values, long timestamp)
  {
    checkEngineState();
    switch (m_State)
    {
      default:
        LOG.W("PanoramaPlusEngine", new StringBuilder().append("updateGyroscopeValues() - Current state is ").append(m_State).toString());
        break;
    	case Ready:
      case AimingAtFirstFrame:
      case Capturing:
        if (values == null)
        {
          Debugger.printArgumentNullLog("values");
          throw new IllegalArgumentException();
        }
        if (values.length != 4)
          throw new IllegalArgumentException();
        double timeInMilliSecond = (System.nanoTime() - timestamp) / 1e6;
        updateSensorValues(m_NativeEngine, SENSOR_GYROSCOPE, values);
    }
  }

  /**
   * This setter and those that follow forward straight to the native engine using the current
   * handle. They do not call checkEngineState() and do not look at the state.
   */
  public void setMetadata(byte[] metadata)
  {
    setMetadata(m_NativeEngine, metadata);
  }

  public void setFrameIndicatorColor(int r, int g, int b, int a)
  {
    setFrameIndicatorColor(m_NativeEngine, r, g, b, a);
  }

  public void setFrameIndicatorSize(int length, int width)
  {
    setFrameIndicatorSize(m_NativeEngine, length, width);
  }

  public void setMaskColor(int r, int g, int b)
  {
    setMaskColor(m_NativeEngine, r, g, b);
  }

  public void setLongLatLineColor(int r, int g, int b, int a)
  {
    setLongLatLineColor(m_NativeEngine, r, g, b, a);
  }

  public void setOrientation(int orientation)
  {
    setOrientation(m_NativeEngine, orientation);
  }

  public void setGyroParameters(float degreeBase, float degreePerTiltAngle)
  {
    setGyroParameters(m_NativeEngine, degreeBase, degreePerTiltAngle);
  }

}
