/*
 * Keeps the current color effect and the GPU effect with its parameters, sends each change to the
 * camera controller, and replays the stored state into the camera parameters after preview starts.
 * Each public setter first checks whether it runs on the dependency thread and, if not, re-posts
 * itself there as a Runnable or as a message that handleMessage decodes. A change is then dropped
 * unless the component is running, and GPU changes also need DisplayDevice.supportGpuEffect().
 * Choosing a GPU effect other than bypass caps the photo resolution through the
 * ICaptureResolutionManager fetched in initializeOverride, and choosing bypass closes that cap.
 */
package com.htc.camera.effect;

import android.os.Message;

import com.htc.camera.CameraController;
import com.htc.camera.CameraMode;
import com.htc.camera.CameraParamsSetupEventArgs;
import com.htc.camera.CameraThread;
import com.htc.camera.CloseableHandle;
import com.htc.camera.DisplayDevice;
import com.htc.camera.ICaptureResolutionManager;
import com.htc.camera.LOG;
import com.htc.camera.Resolution;
import com.htc.camera.event.Event;
import com.htc.camera.event.EventHandler;

import java.util.Hashtable;

class EffectController extends EffectServiceComponent
{
	/**
	 * Stays "none" until changed, and the preview-start handler sends it only when it differs from
	 * "none".
	 */
	String m_ColorEffect = "none";
	/**
	 * GPU effect parameters
	 */
	final Hashtable<String, GpuEffectParameters> m_GpuEffectParams = new Hashtable<String, GpuEffectParameters>();
	/**
	 * Name of the selected GPU effect, null until setGpuEffect stores one. The preview-start
	 * handler treats a name starting with '0', like the bypass effect's, as no effect.
	 */
	String m_GpuEffect;

	/**
	 * Handle returned by setMaxPhotoResolution while a GPU effect is active, and null means no cap
	 * is registered.
	 */
	private CloseableHandle m_GpuEffectPhotoResProviderHandle;
	private ICaptureResolutionManager m_ResolutionManager;

	EffectController(CameraThread cameraThread)
	{
		super("Effect Controller", true, cameraThread, false);
	}
	
	private void clearGpuEffectPhotoResProvider()
	{
		// Closes the handle and drops it so the next setupGpuEffectPhotoResProvider registers a
		// fresh cap. With a null handle this does nothing.
		CloseableHandle handle = m_GpuEffectPhotoResProviderHandle;
		if (handle != null)
		{
			handle.close(HANDLEFLAG_0);
			m_GpuEffectPhotoResProviderHandle = null;
		}
	}
	
	@Override
	protected void handleMessage(Message msg)
	{
		switch (msg.what)
		{
			case PLACEHOLDER_setGpuEffectParameters:
				// setGpuEffectParameters packs this Object[] as {parameters, Boolean
				// updateParameters}.
				Object[] args = (Object[])msg.obj;
				setGpuEffectParameters((GpuEffectParameters)args[0], (Boolean)args[1]);
				break;
			
			default:
				super.handleMessage(msg);
				break;
		}
	}
	
	@Override
	protected void initializeOverride()
	{
		super.initializeOverride();
		m_ResolutionManager = getCameraThreadComponent(ICaptureResolutionManager.class);
		// The handler applies the stored effects to the parameters prepared after preview start,
		// so a choice made earlier is carried into them. It marks the parameters changed only when
		// it set something.
		getCameraThread().preparingParamsAfterPreviewStartEvent.addHandler(new EventHandler<CameraParamsSetupEventArgs>()
		{
			@Override
			public void onEventReceived(Event<CameraParamsSetupEventArgs> event, Object sender, CameraParamsSetupEventArgs args)
			{
				// Set current color effect.
				if (!m_ColorEffect.equals("none"))
				{
					args.cameraController.setColorEffect(m_ColorEffect);
					args.notifyParameterChanged();
				}
				
				// Set current GPU effect.
				String gpuEffect = m_GpuEffect;
				if (gpuEffect != null && gpuEffect.charAt(0) != '0')
				{
					args.cameraController.setGpuEffectType(m_GpuEffect);
					// Sends each stored parameter, including ones added later by
					// setGpuEffectParameters.
					for (GpuEffectParameters ep : m_GpuEffectParams.values())
						args.cameraController.setGEParam(ep.key, ep.n0, ep.n1, ep.n2, ep.n3, ep.enabled);
					args.notifyParameterChanged();
				}
			}
		});
	}
	
	private static final Resolution MAX_GPU_PHOTO_RESOLUTION_16_9 = new Resolution(4096, 2304, 0, 0, "PHOTO_16_9_4096_2304", CameraMode.Photo);
	private static final Resolution MAX_GPU_PHOTO_RESOLUTION_5_3 = new Resolution(4096, 2457, 0, 0, "PHOTO_5_3_4096_2457", CameraMode.Photo);
	private static final Resolution MAX_GPU_PHOTO_RESOLUTION_4_3 = new Resolution(4096, 3072, 0, 0, "PHOTO_4_3_4096_3072", CameraMode.Photo);
	private static final Resolution MAX_GPU_PHOTO_RESOLUTION_1_1 = new Resolution(4096, 4096, 0, 0, "PHOTO_1_1_4096_4096", CameraMode.Photo);

	@Override
	public void setColorEffect(String colorEffect, boolean updateParameters)
	{
		LOG.V(TAG, "setColorEffect(", colorEffect, ", ", updateParameters, ")");
		
		// Check if called in dependency thread.
		if (!isDependencyThread())
		{
			LOG.V(TAG, "setColorEffect() - Called from another thread");
			final String asyncEffect = colorEffect;
			// Re-enters this method on the dependency thread with the same arguments, where the
			// checks below then run.
			invokeAsync(new Runnable()
			{
				@Override
				public void run()
				{
					setColorEffect(asyncEffect, updateParameters);
				}
			});
			return;
		}
		
		// Check state
		if (!isRunning())
		{
			LOG.E(TAG, "setColorEffect() - Component is not running");
			return;
		}
		
		// Change effect
		if (colorEffect == null)
			colorEffect = "none";
		// A null effect was turned into "none" above. Asking for the value already stored returns
		// early without touching the camera controller.
		if (m_ColorEffect.equals(colorEffect))
		{
			LOG.W(TAG, "setColorEffect() - Change to same effect");
			return;
		}
		m_ColorEffect = colorEffect;
		
		// Set parameters.
		CameraController cameraController = getCameraThread().getCameraController();
		// The field is updated even when there is no camera controller, so the preview-start
		// handler can apply it later.
		if (cameraController != null)
		{
			cameraController.setColorEffect(colorEffect);
			if (updateParameters)
				cameraController.doSetCameraParameters();
		}
	}
	
	@Override
	public void setGpuEffect(GpuEffectInfo gpuEffectInfo, boolean updateParameters)
	{
		// Check if called in dependency thread.
		if (!isDependencyThread())
		{
			LOG.V(TAG, "setGpuEffect() - Called from another thread");
			final GpuEffectInfo asyncEffect = gpuEffectInfo;
			invokeAsync(new Runnable()
			{
				@Override
				public void run()
				{
					setGpuEffect(asyncEffect, updateParameters);
				}
			});
			return;
		}
		
		// Check state
		if (!isRunning())
		{
			LOG.E(TAG, "setGpuEffect() - Component is not running");
			return;
		}
		if (!DisplayDevice.supportGpuEffect())
		{
			LOG.W(TAG, "setGpuEffect() - GPU effect is not supported");
			return;
		}
		// A null info selects the bypass effect, which also releases the resolution cap below.
		if (gpuEffectInfo == null)
			gpuEffectInfo = m_NoneEffectInfo;
		LOG.V(TAG, "setGpuEffect() - Effect name : ", gpuEffectInfo.name);
		
		// Setup resolution
		if (m_NoneEffectInfo.name.equals(gpuEffectInfo.name))
		{
			clearGpuEffectPhotoResProvider();
		}
		else
		{
			// Only the first non-bypass effect registers a cap, and switching between GPU effects
			// while the handle is held reuses it.
			setupGpuEffectPhotoResProvider();
		}
		
		// Change effect
		m_GpuEffect = gpuEffectInfo.name;
		
		// Set parameters
		m_GpuEffectParams.clear();
		// The stored parameters are replaced, not merged. For a duplicate key the last entry wins
		// in the map, while the controller receives each entry in order.
		GpuEffectParameters[] geps = gpuEffectInfo.parameters;
		if (geps != null)
		{
			for (GpuEffectParameters ep : geps)
			{
				m_GpuEffectParams.put(ep.key, ep);
			}
		}
		CameraController cameraController = getCameraThread().getCameraController();
		if (cameraController != null)
		{
			cameraController.setGpuEffectType(gpuEffectInfo.name);
			if (geps != null)
			{
				for (GpuEffectParameters ep : geps)
				{
					cameraController.setGEParam(ep.key, ep.n0, ep.n1, ep.n2, ep.n3, ep.enabled);
				}
			}
			if (updateParameters)
				cameraController.doSetCameraParameters();
		}
	}
	
	@Override
	public void setGpuEffectParameters(GpuEffectParameters gpuEffectParameters, boolean updateParameters)
	{
		// Check parameters
		if (gpuEffectParameters == null)
		{
			// Null is rejected before the thread check, so it is never posted as a message.
			LOG.E(TAG, "setGpuEffectParameters() - No parameters specified");
			return;
		}
		
		// Check if called in dependency thread.
		if (!isDependencyThread())
		{
			LOG.V(TAG, "setGpuEffectParameters() - Called from another thread");
			// Unlike the other setters, this one re-posts through a message with code 10001,
			// carrying both arguments in an Object[] that handleMessage unpacks.
			sendMessage(this, PLACEHOLDER_setGpuEffectParameters, HANDLEFLAG_0, 0, new Object[] { gpuEffectParameters, updateParameters }, true);
			return;
		}
		
		// Check state
		if (!isRunning())
		{
			LOG.E(TAG, "setGpuEffectParameters() - Component is not running");
			return;
		}
		if (!DisplayDevice.supportGpuEffect())
		{
			LOG.W(TAG, "setGpuEffectParameters() - GPU effect is not supported");
			return;
		}
		
		// Set parameters
		m_GpuEffectParams.put(gpuEffectParameters.key, gpuEffectParameters);
		// The parameter was stored by key above, replacing any earlier one with that key, so it is
		// replayed after preview start even if no controller exists now.
		CameraController cameraController = getCameraThread().getCameraController();
		if (cameraController != null)
		{
			cameraController.setGEParam(gpuEffectParameters.key,  
					gpuEffectParameters.n0, 
					gpuEffectParameters.n1, 
					gpuEffectParameters.n2, 
					gpuEffectParameters.n3, 
					gpuEffectParameters.enabled);
			if (updateParameters)
				cameraController.doSetCameraParameters();
		}
	}
	
	
	private static final int HANDLEFLAG_0 = 0;
	private static final int PLACEHOLDER_setGpuEffectParameters = 10001;
	/**
	 * Bypass effect used for null input. Its name starts with '0', which the preview-start handler
	 * treats as no GPU effect, and its two parameters are disabled zeros.
	 */
	private static final GpuEffectInfo m_NoneEffectInfo = new GpuEffectInfo("0_bypass",new GpuEffectParameters[] { new GpuEffectParameters("GE-param0",0, 0, 0, 0, false),new GpuEffectParameters("GE-param1", 0, 0, 0, 0, false)});
	
	private void setupGpuEffectPhotoResProvider()
	{
		// The null check keeps at most one cap. Without a resolution manager no cap is set and the
		// handle stays null, so the next call tries again.
		if (m_GpuEffectPhotoResProviderHandle == null)
		{
			if (m_ResolutionManager != null)
				m_GpuEffectPhotoResProviderHandle = m_ResolutionManager.setMaxPhotoResolution(MAX_GPU_PHOTO_RESOLUTION_1_1, 5);
			else
				LOG.E(TAG, "setupGpuEffectPhotoResProvider() - No ICaptureResolutionManager interface");
		}
	}
}
