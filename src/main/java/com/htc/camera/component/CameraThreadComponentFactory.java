/*
 * Supplies the ordered builder list for components that run on the camera thread, and creates the
 * components of a requested category. The base ComponentFactory does the creation by walking the
 * builders returned from getComponentBuilders. This class passes it two argument arrays, one
 * holding the camera activity and one holding the owning thread. When the thread has no activity,
 * nothing is created.
 */
package com.htc.camera.component;

import com.htc.camera.CameraThread;
import com.htc.camera.HTCCamera;
import com.htc.camera.burst.BurstCameraFactory;
import com.htc.camera.dualcamera.DualCameraControllerComponent;
import com.htc.camera.duallens.DualLensServiceManagerFactory;
import com.htc.camera.effect.EffectControllerFactory;
import com.htc.camera.effect.SceneControllerComponent;
import com.htc.camera.effect.VideoSceneControllerComponent;
import com.htc.camera.io.MediaFileWriterComponent;
import com.htc.camera.io.StorageManagerComponent;
import com.htc.camera.location.LocationManagerProxyFactory;
import com.htc.camera.manualcapture.ManualCaptureControllerComponent;
import com.htc.camera.manualcapture.ManualModeInterfaceComponent;
import com.htc.camera.media.ThumbnailImagePoolFactory;
import com.htc.camera.panorama.PanoramaPlusControllerFactory;
import com.htc.camera.photopattern.PhotoBoothControllerFactory;
import com.htc.camera.rawphoto.RawPhotoControllerFactory;
import com.htc.camera.shoppingcamera.ShoppingCameraControllerComponent;
import com.htc.camera.sina.GifModeControllerComponent;
import com.htc.camera.splitcapture.SplitPhotoControllerFactory;
import com.htc.camera.splitcapture.SplitVideoControllerFactory;
import com.htc.camera.ufocus.UFocusControllerFactory;
import com.htc.camera.zoe.ZoeControllerComponent;

public final class CameraThreadComponentFactory extends ComponentFactory
{
	
	//==================================================================================================
	// Fields
	//==================================================================================================
	
	// Builders are listed in creation order
	private static final ComponentFactory2<?>[] m_Builders =
	{
		new com.htc.camera.debug.TimerControllerFactory(),
		new CameraDeviceManagerFactory(),
		new HtcCallbackControllerComponent(),
		new StorageManagerComponent(),
		new SettingsManagerProxyComponent(),
		new CaptureResolutionManagerFactory(),
		new CpuControllerProxyComponent(),
		new MediaFileWriterComponent(),
		new SharedBackgroundWorkerFactory(),
		new BurstCameraFactory(),
		new AudioManagerFactory(),
		new AutoFocusControllerFactory(),
		new FaceDetectionControllerComponent(),
		new MtkSmileCallbackControllerComponent(),
		new ThumbnailControllerFactory(),
		new ObjectTrackingControllerComponent(),
	    new PanoramaPlusControllerFactory(),     
        new PhotoBoothControllerFactory(),
        new PanoramaController2Component(),
        new UFocusControllerFactory(),		
		new ContinuousBurstControllerFactory(),
		new GifModeControllerComponent(),
		new EffectControllerFactory(),
		new SceneControllerComponent(),
		new HdrControllerComponent(),
		new RecordingLimitControllerComponent(),
		new MakeUpControllerComponent(),
		new SmileCaptureControllerFactory(),
		new AutoSceneControllerFactory(),
		new LocationManagerProxyFactory(),
		new ZoeControllerComponent(),
		new VideoSceneControllerComponent(),
		new DualCameraControllerComponent(),
		new SplitPhotoControllerFactory(),
		new DualLensServiceManagerFactory(),
		new ManualModeInterfaceComponent(),
		new ManualCaptureControllerComponent(),
		new ImageSettingsControllerComponent(),
		new DualLensCalibrateControllerComponent(),
		new SplitVideoControllerFactory(),
		new AutoFaceCaptureControllerFactory(),
		new ThumbnailImagePoolFactory(),
		new RawPhotoControllerFactory(),
		new ShoppingCameraControllerComponent()
	};
	
	
	//==================================================================================================
	// Methods
	//==================================================================================================
	
	public CameraThreadComponentFactory(CameraThread thread)
	{
		super(thread);
	}
	
	
	public final int createComponents(ComponentCategory category)
	{
		// componentOwner is the thread given to the constructor, so this cast holds for any
		// factory built through the public constructor.
		CameraThread cameraThread = (CameraThread)this.componentOwner;
		HTCCamera camera = cameraThread.getCameraActivity();
		// With no activity the method returns 0 without calling the base creation. Otherwise the
		// activity and the thread are passed as two separate single-element arrays.
		return (camera == null ? 0 : this.createComponents(
			category, 
			new Object[]{ camera }, 
			new Object[]{ cameraThread }));
	}
	
	
	@Override
	protected ComponentFactory2<?>[] getComponentBuilders()
	{
		// The shared static array itself is returned, not a copy, so a caller that writes into it
		// changes the list for every factory.
		return m_Builders;
	}
}
