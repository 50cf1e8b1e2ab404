/*
 * Sets up a camera smile-detection callback on MTK devices, reaching the camera API through
 * reflection. On initialization, the camera methods are looked up only when the platform is MTK.
 * If every lookup succeeds, a handler is added to the camera-open event, and each time a camera
 * opens it installs a dynamic proxy as the callback. The proxy turns an onSmile call into
 * mtkSmileCallbackEvent on the camera thread. Messages 10002 and 10012 carry a Boolean that starts
 * or stops detection through the camera controller.
 */
package com.htc.camera.component;

import android.hardware.Camera;
import android.os.Message;

import com.htc.camera.CameraController;
import com.htc.camera.CameraThread;
import com.htc.camera.DisplayDevice;
import com.htc.camera.LOG;
import com.htc.camera.event.Event;
import com.htc.camera.event.EventArgs;
import com.htc.camera.event.EventHandler;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

final class MtkSmileCallbackController extends CameraThreadComponent
{
	/**
	 * Reflection handles filled by getSmileCallbackMethods; while SmileCallback or
	 * m_setSmileCallback is null, setMtkSmileCallback does nothing.
	 */
	private Class<?> m_camera;
	private Class<?> SmileCallback;
	private Method m_setSmileCallback;
	private Method m_startSmileDetection;
	private Method m_stopSmileDetection;

	MtkSmileCallbackController(CameraThread cameraThread)
	{
		super("Mtk SmileCallback Controller", true, cameraThread);
	}

	@Override
	protected void deinitializeOverride()
	{
		super.deinitializeOverride();
	}

	@Override
	protected void handleMessage(Message msg)
	{

		// For both handled codes, obj must be a non-null Boolean, because it is unboxed to a
		// boolean.
		switch (msg.what)
		{

		case 10002:
		case 10012:
			updateSmileDetectionStatus((Boolean) msg.obj);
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

		// The && short-circuits, so reflection runs only on MTK, and the open handler is
		// registered only when every lookup succeeded; the callback is then reinstalled on each
		// newly opened Camera.
		if (DisplayDevice.isMTKPlatform() && getSmileCallbackMethods())
		{
			getCameraThread().cameraOpenEvent.addHandler(new EventHandler<EventArgs>()
			{
				@Override
				public void onEventReceived(Event<EventArgs> event, Object sender, EventArgs eventArgs)
				{
					LOG.V(TAG, "Setup Mtk Smile call-back");
					setMtkSmileCallback();
				}
			});
		}
	}

	final void setMtkSmileCallback()
	{
		if (SmileCallback != null)
		{
			// The proxy implements the callback interface; a call named onSmile raises the event
			// and returns 1, and any other method returns -1.
			Object smile_callBack = Proxy.newProxyInstance(SmileCallback.getClassLoader(), new Class[] { SmileCallback },

			new InvocationHandler()
			{
				@Override
				public Object invoke(Object proxy, Method method, Object[] args)
				{
					if (method.getName().equals("onSmile"))
					{
						MtkSmileCallbackController.this.onSmile();
						return 1;
					}
					return -1;
				}
			});
			CameraController cameraController = getCameraThread().getCameraController();
			if (cameraController != null)
			{
				Camera camera = cameraController.getCamera();
				// The camera can be null when none is open, so the reflected call is skipped
				// rather than invoked on null.
				if ((m_setSmileCallback != null) && (camera != null))
				{
					try
					{
						m_setSmileCallback.invoke(camera, smile_callBack);
					}
					catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e)
					{
						LOG.E(TAG, "setMtkSmileCallback() failed", e);
					}
				}
			}
		}
	}

	final void onSmile()
	{
		LOG.V(TAG, "onSmile()");
		getCameraThread().mtkSmileCallbackEvent.raise(this, EventArgs.empty);
	}

	private boolean getSmileCallbackMethods()
	{
		LOG.V(TAG, "Reflect MTK smile capture start");
		try
		{
			// The first missing class or method ends the lookup and returns false; fields assigned
			// before the failure keep their values.
			m_camera = Class.forName("android.hardware.Camera");
			SmileCallback = Class.forName("android.hardware.Camera$SmileCallback");
			m_setSmileCallback = m_camera.getMethod("setSmileCallback", new Class[] { SmileCallback });
			m_startSmileDetection = m_camera.getMethod("startSmileDetection", new Class[0]);
			m_stopSmileDetection = m_camera.getMethod("stopSmileDetection", new Class[0]);
		}
		catch (ClassNotFoundException | NoSuchMethodException e)
		{
			LOG.E(TAG, "getSmileCallbackMethods() failed", e);
			return false;
		}
		LOG.V(TAG, "Reflect MTK smile capture end");
		return true;
	}

	private void updateSmileDetectionStatus(boolean enable)
	{

		// The platform is checked again here because these messages are handled whether or not
		// reflection succeeded; detection runs through the controller, not the reflected start and
		// stop methods.
		if (DisplayDevice.isMTKPlatform())
		{
			if (enable)
				startSmileDetection();
			else
				stopSmileDetection();
		}
	}

	private void startSmileDetection()
	{
		LOG.V(TAG, "startMTKSmileDetection()");

		CameraController cameraController = getCameraThread().getCameraController();
		// When no controller exists, the request is dropped without logging an error.
		if (cameraController != null)
			cameraController.startMTKSmileDetection();
	}

	private void stopSmileDetection()
	{
		LOG.V(TAG, "stopMTKSmileDetection()");

		CameraController cameraController = getCameraThread().getCameraController();
		if (cameraController != null)
			cameraController.stopMTKSmileDetection();
	}

}
