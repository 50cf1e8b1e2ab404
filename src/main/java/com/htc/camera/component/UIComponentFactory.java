/*
 * Supplies the ordered table of builders for the camera UI components and a shortcut that creates
 * one category of them, with the camera activity owner as construction arguments. The creation
 * itself is done by the three-argument createComponents inherited from ComponentFactory. This
 * subclass contributes only the builder table, through getComponentBuilders, and the argument
 * arrays built in createComponents. Because the table is processed in order, some builders sit
 * where a component built earlier must already exist for one built later. Examples are
 * MainBarFactory ahead of ZoomBarFactory, RotateDialogManagerComponent ahead of SDCardUIComponent
 * and ThumbnailImagePoolProxyFactory, and SplitPhotoUIFactory ahead of SplitVideoUIFactory.
 */
package com.htc.camera.component;

import com.htc.camera.HTCCamera;

/**
 * Declared final, so no subclass can replace the builder table returned by getComponentBuilders.
 */
public final class UIComponentFactory extends ComponentFactory 
{
	/**
	 * The camera activity is passed unchanged to ComponentFactory.
	 */
	public UIComponentFactory(HTCCamera cameraActivity)
	{
		super(cameraActivity);
	}
	
	
	/**
	 * Create components by given category.
	 * @param category The category of this set of components.
	 * @return Count of components created.
	 */
	public final int createComponents(ComponentCategory category)
	{
		// Wraps the same single owner object in two separate one-element arrays, one for each
		// argument list of the inherited overload, and returns the count that overload reports.
		return createComponents(category, new Object[]{ componentOwner }, new Object[]{ componentOwner });
	}
	
	
	/**
	 * Returns the private static array itself, not a copy. Every UIComponentFactory instance
	 * therefore shares the same builder objects, which are created once when the class is loaded.
	 */
	@Override
	protected ComponentFactory2<?>[] getComponentBuilders() 
	{
		// Callers see the same element order as the declaration. Any moved entry changes when its
		// component is built relative to the components it depends on.
		return m_Builders;
	}
	
	
	/**
	 * The builders run in array order. Several entries are placed relative to others, as the
	 * inline notes say. Reordering entries changes creation order.
	 */
	private static final ComponentFactory2<?>[] m_Builders = 
	{
		new com.htc.camera.gl.OpenGLContextComponent(),
		new com.htc.camera.viewfinder.ViewfinderFactory(),
		new SettingsManagerComponent(),
		new CameraTelephonyManagerFactory(),
		new com.htc.camera.io.StorageManagerUIComponent(),
		new CpuControllerFactory(),
		new com.htc.camera.effect.EffectManagerFactory(),
		new com.htc.camera.capturemode.CaptureModeManagerComponent(),
		new CaptureUIBlockManagerFactory(),
		new SharedBackgroundWorkerFactory(),
		new AudioManagerFactory(),
		new com.htc.camera.effect.EffectControllerProxyFactory(),
		new com.htc.camera.effect.SceneControllerProxyComponent(),
		new ImageSettingsControllerProxyUIComponent(),
		new AutoFocusControllerProxyFactory(),
		new UIRotationManagerFactory(),
		new ToastManagerFactory(),
		new BubbleToastManagerFactory(),
		new com.htc.camera.actionscreen.ActionScreenSelectorFactory(),
		
		// Before CaptureBarFactory
		new CameraModeScreenFactory(),
		
		new CaptureBarFactory(),
		
		new AutoSceneUIFactory(),
		new HdrUIComponent(),
		new PortraitSceneUIComponent(),
		new FaceDetectionUIComponent(),
		new ThumbnailUIFactory(),
		new SavingRecordingUIComponent(),
		new com.htc.camera.panorama.PanoramaPlusUIFactory(),
		
		// Before ZoomBarFactory
		new com.htc.camera.photopattern.PhotoBoothUIFactory(),
		
		new PanoramaUI2Component(),
		new ContinuousBurstUIFactory(),
		new com.htc.camera.sina.GifModeUIComponent(),
		new com.htc.camera.manualcapture.ManualCaptureUIComponent(),
		new FocusIndicatorComponent(),
		new com.htc.camera.mainbar.MainBarFactory(), // before ZoomBarFactory: ZoomBar reads IExpandableMenuUI
		new ZoomBarFactory(),
		new IndicatorsUIComponent(),
		new com.htc.camera.power.BatteryWatcherFactory(),
		new com.htc.camera.effect.EffectPanelUIFactory(),
		new com.htc.camera.effect.EffectControlUIFactory(),
		new SensorFocusControllerComponent(),
		new CountDownTimerFactory(),
		new FlashControllerComponent(),
		new FlashRestrictionControllerComponent(),
		new ScreenSaveUIComponent(),
		
		new BIControllerFactory(),
		new com.htc.camera.bi.PhotoModeSnapStatisticComponent(),
		new com.htc.camera.bi.VideoModeRecordStatisticComponent(),
		new com.htc.camera.bi.ContinuousBurstStatisticComponent(),
		new com.htc.camera.bi.SplitPhotoStatisticComponent(),
		new com.htc.camera.bi.SplitVideoStatisticComponent(),
		new com.htc.camera.bi.SwipeCameraStatisticComponent(),
		new com.htc.camera.bi.InVideoCaptureStatisticComponent(),
		new com.htc.camera.bi.ZoeFileEnabledStatisticComponent(),
		new com.htc.camera.bi.LaunchGalleryStatisticComponent(),
		new com.htc.camera.bi.LaunchModeFromGridViewStatisticComponent(),
		new com.htc.camera.bi.CustomizedCameraModeStatisticComponent(),
		new com.htc.camera.bi.VideoDurationStatisticComponent(),
		new com.htc.camera.bi.ShoppingCameraStatisticComponent(),
		new ExternalCommandServerComponent(),
		new HeadsetButtonControllerComponent(),
		new NewMediaBroadcasterComponent(),
		new MediaScannerWatcherComponent(),
		new AudioResourceRestricControllerComponent(),
		new AutoBacklightIntentSenderFactory(),
		new PowerSavingManagerComponent(),
		new SmileCaptureUIFactory(),
		new ObjectTrackingUIComponent(),
		new ObjectTrackingRendererComponent(),
		new ObjectTrackingRendererGLComponent(),
		new com.htc.camera.location.LocationManagerFactory(),
		new com.htc.camera.zoe.ZoeUIComponent(),
		new SwitchCameraCarouselUIFactory(),
		new com.htc.camera.effect.VideoSceneControllerProxyComponent(),
		new TipsHelpControllerFactory(),
		new ShutterAnimatorFactory(),
		new com.htc.camera.dualcamera.DualCameraUIComponent(),
		new com.htc.camera.splitcapture.SplitPhotoUIFactory(),
		new CameraMenuUIFactory(),
		new FloatingMenuHintComponent(),
		
		// Before com.htc.camera.duallens.DualLensUIFactory
		new AutoFaceCaptureUIFactory(),
		
		new RotateDialogManagerComponent(),
		new com.htc.camera.duallens.DualLensUIFactory(),
		new VCMDebugModeUIFactory(),
		new DualLensCalibrateUIComponent(),
		
		new VolumeKeyDialogHintUIFactory(),
		new SystemNotificationWatcherFactory(),
		new ProcessingDialogManagerComponent(),
		new ProcessingDialogUIComponent(),
		new SettingsDialogComponent(),
		
		new QuickTipsUIComponent(),
		new WatchCompanionBroadcasterFactory(),
		new com.htc.camera.io.SDCardUIComponent(), // After RotateDialogManagerComponent
		new com.htc.camera.splitcapture.SplitVideoUIFactory(), // after SplitPhotoUIFactory
		new CameraHwKeyDialogHintUIFactory(),
		new com.htc.camera.media.ThumbnailImagePoolProxyFactory(), // after RotateDialogManagerComponent
		
		new GridViewUIComponent(),
		new com.htc.camera.ufocus.UFocusUIFactory(),
		new com.htc.camera.autotest.AutoTestUIFactory(),
		new BatteryTemperatureManagerFactory(),
		new com.htc.camera.rawphoto.RawPhotoComponent(),
		new com.htc.camera.shoppingcamera.ShoppingCameraUIComponent(),
	};
}
