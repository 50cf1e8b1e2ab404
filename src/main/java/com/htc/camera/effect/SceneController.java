/*
 * Camera-thread component that stores the current photo scene name and applies it to the camera
 * controller. When setScene is called from another thread, it moves onto the dependency thread
 * through message 10001. It then refuses changes while Zoe is active, records the scene and, in
 * photo mode, sets it on the controller. A handler on preparingParamsAfterPreviewStartEvent
 * re-applies the recorded scene after each preview start and forces "auto" outside photo mode. As
 * a result, a scene chosen in video mode takes effect once a photo preview starts.
 */
package com.htc.camera.effect;

import android.os.Message;

import com.htc.camera.CameraController;
import com.htc.camera.CameraMode;
import com.htc.camera.CameraParamsSetupEventArgs;
import com.htc.camera.CameraThread;
import com.htc.camera.LOG;
import com.htc.camera.event.Event;
import com.htc.camera.event.EventHandler;
import com.htc.camera.zoe.IZoeController;

final class SceneController extends SceneControllerBase
{
	//============================================================================================================================
	// Construction - SceneController
	//============================================================================================================================

	public SceneController(CameraThread cameraThread)
	{
		super("Scene Controller", true, cameraThread, false);
	}
	
	//============================================================================================================================
	// Data - Private - SceneController
	//============================================================================================================================

    String m_Scene = "auto";

    /**
     * May stay null if no Zoe component is registered, in which case setScene skips the Zoe check.
     */
    private IZoeController m_ZoeController;

	//============================================================================================================================
	// Events Handling - SceneController
	//============================================================================================================================

	@Override
	protected void handleMessage(Message msg)
	{
		switch (msg.what)
		{
		case 10001:
			{
				// Unpacks the array posted by setScene, scene name first and then the apply flag
				// boxed as Boolean, and calls setScene again, now on the dependency thread.
				Object[] args = (Object[])msg.obj;
				this.setScene((String)args[0], (Boolean)args[1]);
			}
			break;
			
		default:
			super.handleMessage(msg);
			break;
		}
	}
	
	//============================================================================================================================
	// Initialization - SceneController
	//============================================================================================================================
	
	@Override
	protected void initializeOverride()
	{
		super.initializeOverride();
		
		final CameraThread cameraThread = this.getCameraThread();
		
		// Retrieve components
		m_ZoeController = cameraThread.getComponentManager().getComponent(IZoeController.class);
		
		// Set events
        cameraThread.preparingParamsAfterPreviewStartEvent.addHandler(new EventHandler<CameraParamsSetupEventArgs>()
        {
            @Override
            public void onEventReceived(Event<CameraParamsSetupEventArgs> event, Object sender, CameraParamsSetupEventArgs args)
            {
				// With the default "auto" scene the parameters are not touched after preview
				// start.
				if (m_Scene == null || m_Scene.equals("auto"))
					return;

				// Photo mode sends the stored scene again; any other mode forces "auto". Both
				// branches call notifyParameterChanged so the change is reported to the parameter
				// setup.
				if (cameraThread.mode.equals(CameraMode.Photo) == true)
            	{
                    args.cameraController.setSceneMode(m_Scene);
					args.notifyParameterChanged();
            	} 
            	else
            	{
                    args.cameraController.setSceneMode("auto");
					args.notifyParameterChanged();
            	}
            }
        });
	}
	
	//============================================================================================================================
	// Properties - SceneController
	//============================================================================================================================

	@Override
	public void setScene(String scene, boolean apply)
	{
		// Switch to dependency thread
		if (this.isDependencyThread() == false)
		{
			LOG.V(TAG, "setScene() - Called from another thread");
			// Posts the arguments and returns at once, so a call from another thread is
			// asynchronous and its checks run later on the dependency thread.
			this.sendMessage(this, 10001, 0, 0, new Object[] { scene, apply }, true);
			return;
		}
		
		// Check condition
		if (this.isRunning() == false)
		{
			LOG.E(TAG, "setScene() - Component is not running");
			return;
		}
		
		// While Zoe is active, any request other than "zoe" is rejected before m_Scene is touched.
		if (m_ZoeController != null && m_ZoeController.isZoeActive.getValue().booleanValue() == true && scene != "zoe")
		{
            LOG.E(TAG, "setScene() - Do not change scene when Zoe is active");
			return;
		}
		
        if (scene == null)
            scene = "auto"; 
        m_Scene = scene;
        // The scene is recorded before this check. In video mode it is therefore not sent now, but
        // the preview-start handler applies it later in photo mode.
        if (this.getCameraThread().mode.equals(CameraMode.Video) == true)
    	{
            LOG.V(TAG, "setScene() - Do not set photo scene in video mode");
    		return;
    	}

		CameraController cameraController = this.getCameraThread().getCameraController();
    	if (cameraController != null)
    	{
            LOG.V(TAG, "setScene(", scene, ", ", apply, ")");
    		cameraController.setSceneMode(scene);
    		// With apply false only setSceneMode runs. With apply true, doSetCameraParameters is
    		// also called right away.
    		if (apply == true)
    			cameraController.doSetCameraParameters();
    	}
	}
}
