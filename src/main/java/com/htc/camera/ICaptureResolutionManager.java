package com.htc.camera;

import com.htc.camera.component.ServiceCameraComponent;
import com.htc.camera.imaging.Size;
import com.htc.camera.property.Property;

import java.util.List;

/**
 * Resolution service. It owns the default photo and video providers and publishes resolutions,
 * sizes and limits as properties.
 */
public abstract class ICaptureResolutionManager extends ServiceCameraComponent
{
	// MEMBER CONSTRUCTOR
	
	protected ICaptureResolutionManager(String componentName, boolean isRequired, HTCCamera camera, CameraThread cameraThread, boolean isThreadContentProvider)
	{
		// This constructor takes a CameraThread, so the component is bound to that thread.
		super(componentName, isRequired, camera, cameraThread, isThreadContentProvider);
		
		// resolution provider
	    this.m_DefaultPhotoResolutionProvider = new DefaultPhotoResolutionProvider(camera);
	    // The defaults are created once per manager and are final. The getters always return these
	    // same instances, whatever value the provider properties hold.
	    this.m_DefaultVideoResolutionProvider = new DefaultVideoResolutionProvider(camera);
	}

	// PRIVATE FIELD
	
	private final ContactPhotoResolutionProvider m_DefaultPhotoResolutionProvider;
	/**
	 * Provider properties start as null, and these fields hold the built-in fallbacks in that
	 * case.
	 */
	private final LimitedDurationProvider        m_DefaultVideoResolutionProvider;

	// PUBLIC PROPERTIES
	
	/**
	 * The property used to get max allowed photo resolution for contact photo.
	 * It is resolution in landscape orientation. In portrait orientation, it is rotated resolution of this resolution
	 */
	public final Property<Resolution> contactPhotoResolution = new Property<Resolution>("ICaptureResolutionManager.ContactPhotoResolution", 1, this.propertyOwnerKey, null);
	
	/**
	 * The property to get max video duration, without limitation of file size.
	 * This property can be set by developer to limit video duration.
	 */
	public final Property<Duration> maxVideoDuration = new Property<Duration>("ICaptureResolutionManager.MaxVideoDuration", 3, this.propertyOwnerKey, Duration.INFINITE);
	
	/**
	 * The property to get max video size in bytes allowed
	 */
	public final Property<Long> maxVideoFileSize = new Property<Long>("ICaptureResolutionManager.MaxVideoFileSize", 3, this.propertyOwnerKey, (long)(4 * 1024 - 8) * 1024 * 1024);
	
	/**
	 * The photo preview size.
	 */
	public final Property<Size> photoPreviewSize = new Property<Size>("ICaptureResolutionManager.PhotoPreviewSize", 9, this.propertyOwnerKey, null);
	
	/**
	 * The property to get current photo resolution for normal photography.
	 * It is resolution in landscape orientation. In portrait orientation, it is rotated resolution of this resolution
	 */
	public final Property<Resolution> photoResolution = new Property<Resolution>("ICaptureResolutionManager.PhotoResolution", 1, this.propertyOwnerKey, null);
	
	/**
	 * The property toRetrive all available photo resolution list for normal photography. 
	 * The resolution is in landscape orientation. In portrait orientation, it is rotated resolution of this resolution
	 */
	public final Property<List<Resolution>> photoResolutionList = new Property<List<Resolution>>("ICaptureResolutionManager.PhotoResolutionList", 1, this.propertyOwnerKey, null);
	
	/**
	 * The property to get current deveoper's defined photo resolution provider. 
	 * By default the value is null.
	 */
	public final Property<ContactPhotoResolutionProvider> photoResolutionProvider = new Property<ContactPhotoResolutionProvider>("ICaptureResolutionManager.PhotoResolutionProvider", 1, this.propertyOwnerKey, null);
	
	/**
	 * The property to get photo size modes
	 */
	public final Property<List<PhotoSizeMode>> photoSizeModes = new Property<List<PhotoSizeMode>>("ICaptureResolutionManager.PhotoSizeModes", 1, this.propertyOwnerKey, null);

	/**
	 * The property to get current video bit rate for video service.
	 */
	public final Property<Integer> videoBitRate = new Property<Integer>("ICaptureResolutionManager.VideoBitRate", 1, this.propertyOwnerKey, 0);
	
	/**
	 * The video preview size.
	 */
	public final Property<Size> videoPreviewSize = new Property<Size>("ICaptureResolutionManager.VideoPreviewSize", 9, this.propertyOwnerKey, null);

	/**
	 * The property to get current video resolution for video service.
	 */
	public final Property<Resolution> videoResolution = new Property<Resolution>("ICaptureResolutionManager.VideoResolution", 1, this.propertyOwnerKey, null);
	
	/**
	 * The property to get all available video resolution for video service.
	 */
	public final Property<List<Resolution>> videoResolutionList = new Property<List<Resolution>>("ICaptureResolutionManager.VideoResolutionList", 1, this.propertyOwnerKey, null);
	
	/**
	 * The property to get current developer's defined video resolution provider. 
	 * By default, this property is null.
	 */
	public final Property<LimitedDurationProvider> videoResolutionProvider = new Property<LimitedDurationProvider>("ICaptureResolutionManager.VideoResolutionProvider", 1, this.propertyOwnerKey, null);
	
	// PUBLIC ABSTRACT METHODS
	
	/**
	 * Set maximum photo resolution.
	 * @param resolution - The max resolution in landscape orientation. In portrait orientation, it is rotated resolution of this resolution.
	 * @param priority - The priority of this request.
	 * @return The closeable handle to release the resource.
	 */
	public abstract CloseableHandle setMaxPhotoResolution(final Resolution resolution, int priority);
	
	/**
	 * Set photo resolution in normal photography.
	 * @param resolution that is in landscape orientation. In portrait orientation, it will be rotated resolution of this resolution.
	 */
	public abstract void setPhotoResolution(Resolution resolution);
	
	/**
	 * Set photo resolution provider.
	 * @param resolutionProvider - The resolution provider.
	 * @param priority - The priority of resolution provider.
	 * @return Handle used by restorePhotoResolutionProvider later.
	 */
	public abstract Handle setPhotoResolutionProvider(ContactPhotoResolutionProvider resolutionProvider, int priority);
	
	/**
	 * Restore previous photo resolution provider.
	 * @param handle - The resolution provider handle returned by setPhotoResolutionProvider.
	 * @param priority - The priority of resolution provider.
	 */
	public abstract void restorePhotoResolutionProvider(Handle handle, int priority);
	
	/**
	 * Set video resolution in normal photography.
	 * @param resolution - The resolution that is in landscape orientation. In portrait orientation, it will be rotated resolution of this resolution.
	 */
	public abstract void setVideoResolution(Resolution resolution);
	
	/**
	 * Set video resolution provider.
	 * @param resolutionProvider - The resolution provider.
	 * @param priority - The priority of resolution provider.
	 * @return Resolution provider handle
	 */
	public abstract Handle setVideoResolutionProvider(LimitedDurationProvider resolutionProvider, int priority);
	
	/**
	 * Restore previous video resolution provider.
	 * @param handle - The resolution provider handle returned by setVideoResolutionProvider ().
	 * @param priority - The priority of this request.
	 */
	public abstract void restoreVideoResolutionProvider(Handle handle, int priority);
	
	// PROTECTED METHODS
	
	@Override
	protected void deinitializeOverride()
	{
		// destroy properties
		Property.destroyAllProperties(this.propertyOwnerKey);
		
		// call super
		super.deinitializeOverride();
	}
	
	// PUBLIC METHODS
	
	/**
	 * Get default photo resolution provider.
	 * @return Default photo resolution provider.
	 */
	public ContactPhotoResolutionProvider getDefaultPhotoResolutionProvider()
	{
		// This always returns the instance made in the constructor and never null, regardless of
		// the photoResolutionProvider property.
		return this.m_DefaultPhotoResolutionProvider;
	}
	
	/**
	 * Get default video resolution provider.
	 * @return Default video resolution provider.
	 */
	public LimitedDurationProvider getDefaultVideoResolutionProvider()
	{
		// This always returns the instance made in the constructor and never null, regardless of
		// the videoResolutionProvider property.
		return this.m_DefaultVideoResolutionProvider;
	}
}
