/*
 * Provides a base for camera components that are tied to one thread, fixed at construction as the
 * UI thread, the camera thread or another thread. Constructors check the activity and camera
 * thread and record that dependency, and thread-checked accessors then read camera mode, type,
 * settings and components from the activity or from the camera thread. For UI-thread components,
 * initialization links to an IUIRotationManager: it subscribes listeners to its real and fake
 * rotation properties according to two flag bits and turns their changes into onUIRotationChanged
 * calls. It also lazily resolves a base layout and an optional content layout added into it, and
 * offers helpers that rotate, move and fade views.
 */
package com.htc.camera.component;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.htc.camera.CameraController;
import com.htc.camera.CameraMode;
import com.htc.camera.CameraSettings;
import com.htc.camera.CameraThread;
import com.htc.camera.CameraType;
import com.htc.camera.HTCCamera;
import com.htc.camera.ISettingsManager;
import com.htc.camera.IUIRotationManager;
import com.htc.camera.LOG;
import com.htc.camera.ViewAnimations;
import com.htc.camera.debug.Debugger;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;
import com.htc.camera.rotate.RotateRelativeLayout;
import com.htc.camera.rotate.UIRotation;

/**
 * Base class of components which works with camera. 
 */
public abstract class CameraComponent extends Component
{
	
	//############################################################
	// Simple definitions
	//############################################################

	public static enum DependencyThreadType
	{
		/**
		 * Set once by the constructor from the thread that runs it: UIThread for the activity's
		 * main looper thread, CameraThread for the given camera thread, Other for any other
		 * thread.
		 */
		UIThread,
		CameraThread,
		Other,
	}
	
	
	
	//############################################################
	// Public constant definitions
	//############################################################

	/**
	 * Duration of UI fade-in animation, in milliseconds.
	 */
	public static final int UI_FADE_IN_DURATION = 400;
	/**
	 * Duration of UI fade-out animation, in milliseconds.
	 */
	public static final int UI_FADE_OUT_DURATION = 400;
	/**UI Rotate Duration */
	public static final int UI_ROTATE_DURATION = 400;
	/**UI Fake Rotate Duration */
	public static final int UI_FAKE_ROTATION_TIMEOUT = 1000;

	
	
	//############################################################
	// Private constant definitions
	//############################################################
	
	private static final int ROTATION_FLAG_ENABLE_ROTATION_CHANGE =	0x01;
	/**
	 * Bits of m_RotationFlags: 0x01 controls the listener on the manager's real rotation; 0x02
	 * controls the listener on its fake rotation and whether getUIRotation prefers an active fake
	 * rotation.
	 */
	private static final int ROTATION_FLAG_ENABLE_FAKE_ROTATION =	0x02;
	
	
	//############################################################
	// Callback definitions - Interfaces
	//############################################################
	
	/**
	 * The interface for the callback which rotates a {@link View}. 
	 */
	public interface RotateCallback
	{
		/**
		 * Rotates the specified {@link View}. 
		 * @param view The View to be rotated.
		 * @param targetRotation Target rotation of the View
		 */
		void rotate(View view, UIRotation targetRotation);
	}
	
	
	
	//############################################################
	// Private members
	//############################################################

	/**
	 * Context for this component. 
	 */
	private final HTCCamera m_CameraActivity;
	/**
	 * Camera thread.
	 */
	private final CameraThread m_CameraThread;

	/**
	 * Cached base layout, resolved lazily from m_BaseLayoutID by getBaseLayout, which replaces a
	 * ViewStub by its inflated view; an ID of 0 keeps this null.
	 */
	private View m_BaseLayout;
	private int m_BaseLayoutID;
	/**
	 * Content view, inflated once; collapseContentLayout detaches it but keeps the reference, so
	 * prepareContentLayout can add it back without inflating again.
	 */
	private View m_ContentLayout;
	private int m_ContentLayoutID;
	/**
	 * True while the content view is attached to the base layout, which makes prepareContentLayout
	 * return early.
	 */
	private boolean m_IsContentLayoutPrepared;
	/**
	 * When true, UI-thread initialization resolves the base layout at once instead of on first
	 * use.
	 */
	private boolean m_InflateViewAutomatically = true;
	/**
	 * This and m_SettingsManager are lazy caches, cleared in deinitializeOverride so that a later
	 * initialization looks them up again.
	 */
	private Resources m_Resources;
	private ISettingsManager m_SettingsManager;

	/**
	 * Both listeners are enabled by default; the enable and disable methods flip bits here and add
	 * or remove the matching listener.
	 */
	int m_RotationFlags = (ROTATION_FLAG_ENABLE_ROTATION_CHANGE | ROTATION_FLAG_ENABLE_FAKE_ROTATION);
	/**
	 * Rotation manager the listeners are attached to; null until it is linked or looked up, and
	 * reset to null on deinitialization.
	 */
	IUIRotationManager m_RotationManager;
	private final PropertyChangedListener<UIRotation> m_FakeRotationChangedCallback = new PropertyChangedListener<UIRotation>()
	{
		@Override
		public void onPropertyChanged(Property<UIRotation> property, PropertyChangedEventArgs<UIRotation> e)
		{
			// A null new value means the fake rotation has ended, so onExitingFakeUIRotation gets
			// the old fake value and the current real rotation, reporting a move from fake to
			// real.
			if(e.newValue == null)
			{
				UIRotation fakeRotation = e.oldValue;
				UIRotation rotation = m_RotationManager.rotation.getValue();
				onExitingFakeUIRotation(fakeRotation, rotation);
			}
			else if((m_RotationFlags & ROTATION_FLAG_ENABLE_FAKE_ROTATION) != 0)
			{
				UIRotation fakeRotation = e.newValue;
				UIRotation rotation = m_RotationManager.rotation.getValue();
				onEnteringFakeUIRotation(fakeRotation, rotation);
			}
		}

		@Override
		public String toString()
		{
			// The trailing asterisk tells these listeners apart from the component itself in
			// toString output.
			return (CameraComponent.this.toString() + "*");
		}
	};
	private final PropertyChangedListener<UIRotation> m_RotationChangedCallback = new PropertyChangedListener<UIRotation>()
	{
		@Override
		public void onPropertyChanged(Property<UIRotation> property, PropertyChangedEventArgs<UIRotation> e)
		{
			// Real rotation changes are forwarded only when fake rotation is disabled or none is
			// active. While a fake rotation is shown they are suppressed, and when it ends the
			// exit path reports the move to the real rotation instead.
			if(((m_RotationFlags & ROTATION_FLAG_ENABLE_FAKE_ROTATION) == 0) || m_RotationManager.fakeRotation.isValueEquals(null))
				onUIRotationChanged(e.oldValue, e.newValue);
		}

		@Override
		public String toString()
		{
			return (CameraComponent.this.toString() + "*");
		}
	};
	/**
	 * Fixed at construction; every thread check and thread-dependent lookup here uses it rather
	 * than the calling thread.
	 */
	private final DependencyThreadType m_DependencyThreadType;

	
	//############################################################
	// Constructor
	//############################################################
	
	/**
	 * Create a CameraComponent with specified name and layout ID. 
	 * @param name Name of the component. 
	 * @param cameraActivity Camera activity for this component.
	 * @param cameraThread Camera thread that use by this component.
	 * @param baseLayoutID Base-Layout's resource ID of the component, or 0 to indicate the component does not have any UI.
	 */
	protected CameraComponent(String name, boolean isService, HTCCamera cameraActivity, CameraThread cameraThread, int baseLayoutID, int contentLayoutID)
	{
		super(name, isService);

		// check parameter
		if(cameraActivity == null)
		{
			Debugger.printArgumentNullLog("cameraActivity");
			throw new IllegalArgumentException("'cameraActivity' is null");
		}
		if(cameraThread == null)
		{
			Debugger.printArgumentNullLog("cameraThread");
			throw new IllegalArgumentException("'cameraThread' is null");
		}
		
		// initialize members
		m_CameraActivity = cameraActivity;
		m_CameraThread = cameraThread;
		m_BaseLayoutID = baseLayoutID;
		m_ContentLayoutID = contentLayoutID;
		
		// determine dependency thread
		Thread thread = Thread.currentThread();
		// The dependency is decided by the constructing thread, so a component must be created on
		// the thread it will be used from. For example, one created on the camera thread reads
		// mode and type from the camera thread and fails verifyUIThreadAccess.
		if(thread == cameraActivity.getMainLooper().getThread())
			m_DependencyThreadType = DependencyThreadType.UIThread;
		else if(thread == cameraThread)
			m_DependencyThreadType = DependencyThreadType.CameraThread;
		else
			m_DependencyThreadType = DependencyThreadType.Other;
	}
	/**
	 * Create a CameraComponent with specified name. 
	 * @param name Name of the component. 
	 * @param cameraThread Camera thread that use by this component.
	 */
	protected CameraComponent(String name, boolean isService, CameraThread cameraThread)
	{
		// Takes the activity from the camera thread and declares no base or content layout.
		this(name, isService, cameraThread.getCameraActivity(), cameraThread, 0, 0);
	}

	/**
	 * Create a CameraComponent with specified name and layout ID. 
	 * @param name Name of the component. 
	 * @param cameraActivity Camera activity for this component.
	 * @param baseLayoutID Layout's resource ID of the component, or 0 to indicate the component does not have any UI.
	 */
	protected CameraComponent(String name, boolean isService, HTCCamera cameraActivity, int baseLayoutID, int contentLayoutID)
	{
		// Uses the activity's own camera thread.
		this(name, isService, cameraActivity, cameraActivity.getCameraThread(), baseLayoutID, contentLayoutID);
	}
	/**
	 * Create a CameraComponent with specified name. 
	 * @param name Name of the component. 
	 * @param cameraActivity Camera activity for this component.
	 */
	protected CameraComponent(String name, boolean isService, HTCCamera cameraActivity)
	{
		this(name, isService, cameraActivity, cameraActivity.getCameraThread(), 0, 0);
	}
	protected CameraComponent(String name, boolean isService, HTCCamera cameraActivity, CameraThread cameraThread)
	{
		this(name, isService, cameraActivity, cameraThread, 0, 0);
	}
	protected CameraComponent(String name, boolean isService, HTCCamera cameraActivity, CameraThread cameraThread, int baseLayoutID)
	{
		this(name, isService, cameraActivity, cameraThread, baseLayoutID, 0);
	}
	

	//############################################################
	// Public methods
	//############################################################

	protected final void collapseContentLayout()
	{
		// Detaches only from a ViewGroup base layout. The content view is kept, and clearing the
		// prepared flag lets the next prepareContentLayout add the same view back at index 0.
		verifyUIThreadAccess();
		
		if(m_ContentLayout != null)
		{
			if(m_BaseLayout instanceof ViewGroup)
			{
				((ViewGroup)m_BaseLayout).removeView(m_ContentLayout);
				m_IsContentLayoutPrepared = false;
			}
		}
	}
	@Override
	protected void deinitializeOverride()
	{
		// Listeners are removed only for bits still set, because the disable methods have already
		// removed the others. The manager reference is dropped so that a later initialization
		// links again.
		if(m_RotationManager != null)
		{
			if((m_RotationFlags & ROTATION_FLAG_ENABLE_FAKE_ROTATION) != 0)
				m_RotationManager.fakeRotation.removeChangedCallback(m_FakeRotationChangedCallback);
			if((m_RotationFlags & ROTATION_FLAG_ENABLE_ROTATION_CHANGE) != 0)
				m_RotationManager.rotation.removeChangedCallback(m_RotationChangedCallback);
			m_RotationManager = null;
		}
		m_Resources = null;
		m_SettingsManager = null;
		
		super.deinitializeOverride();
	}
	protected final void disableAutoInflateView()
	{
		verifyUIThreadAccess();
		// Affects only a later initializeOverride; a base layout that is already resolved stays as
		// it is.
		m_InflateViewAutomatically = false;
	}
	protected final void disableFakeUIRotation()
	{
		verifyUIThreadAccess();
		
		// Clearing the bit also makes getUIRotation ignore an active fake rotation, and it stops
		// the real-rotation listener from suppressing changes.
		if((m_RotationFlags & ROTATION_FLAG_ENABLE_FAKE_ROTATION) != 0)
		{
			m_RotationFlags &= ~ROTATION_FLAG_ENABLE_FAKE_ROTATION;
			if(m_RotationManager != null)
				m_RotationManager.fakeRotation.removeChangedCallback(m_FakeRotationChangedCallback);
		}
	}
	protected final void disableUIRotationChangeNotification()
	{
		verifyUIThreadAccess();
		
		// Afterwards onUIRotationChanged still receives the start and end of fake rotations
		// through the fake listener, but no real rotation changes.
		if((m_RotationFlags & ROTATION_FLAG_ENABLE_ROTATION_CHANGE) != 0)
		{
			m_RotationFlags &= ~ROTATION_FLAG_ENABLE_ROTATION_CHANGE;
			if(m_RotationManager != null)
				m_RotationManager.rotation.removeChangedCallback(m_RotationChangedCallback);
		}
	}
	protected final void enableAutoInflateView()
	{
		verifyUIThreadAccess();
		m_InflateViewAutomatically = true;
	}
	protected final void enableFakeUIRotation()
	{
		verifyUIThreadAccess();
		
		if((m_RotationFlags & ROTATION_FLAG_ENABLE_FAKE_ROTATION) == 0)
		{
			m_RotationFlags |= ROTATION_FLAG_ENABLE_FAKE_ROTATION;
			// When the component is not running, only the bit is set; the listener is attached
			// when the component later links to a rotation manager.
			if(isRunning())
			{
				// Looks up the manager synchronously from the activity's component manager. If
				// there is none, the bit stays set but no listener is attached.
				if(m_RotationManager == null)
				{
					m_RotationManager = getUIComponent(IUIRotationManager.class);
					if(m_RotationManager == null)
					{
						LOG.E(TAG, "enableFakeUIRotation() - No IUIRotationManager interface");
						return;
					}
				}
				
				m_RotationManager.fakeRotation.addChangedCallback(m_FakeRotationChangedCallback);
			}
		}
	}
	protected final void enableUIRotationChangeNotification()
	{
		verifyUIThreadAccess();
		
		if((m_RotationFlags & ROTATION_FLAG_ENABLE_ROTATION_CHANGE) == 0)
		{
			m_RotationFlags |= ROTATION_FLAG_ENABLE_ROTATION_CHANGE;
			if(isRunning())
			{
				// Same synchronous lookup as for fake rotation: with no manager, the bit stays set
				// and nothing is attached.
				if(m_RotationManager == null)
				{
					m_RotationManager = getUIComponent(IUIRotationManager.class);
					if(m_RotationManager == null)
					{
						LOG.E(TAG, "enableUIRotationChangeNotification() - No IUIRotationManager interface");
						return;
					}
				}
				
				m_RotationManager.rotation.addChangedCallback(m_RotationChangedCallback);
			}
		}
	}
	
	/**
	 * Get base-layout of this component.
	 * @return base-layout of this component.
	 */
	protected final View getBaseLayout()
	{
		verifyUIThreadAccess();
		
		// Resolved only once. If the found view is a ViewStub it is inflated, and the inflated
		// view replaces the stub in the cache, so later calls return the real layout.
		if(m_BaseLayout == null && m_BaseLayoutID != 0)
		{
			m_BaseLayout = getCameraActivity().findViewById(m_BaseLayoutID);
			if(m_BaseLayout instanceof ViewStub)
				m_BaseLayout = ((ViewStub)m_BaseLayout).inflate();
		}
		return m_BaseLayout;
	}
	/**
	 * Get the context of this component. 
	 * @return The context of this component. 
	 */
	public final HTCCamera getCameraActivity()
	{
		return m_CameraActivity;
	}
	public final CameraController getCameraController()
	{
		// Only components built on the camera thread may reach the controller.
		verifyCameraThreadAccess();
		
		return m_CameraThread.getCameraController();
	}
	public CameraMode getCameraMode()
	{
		// Mode is read from the source owned by the dependency thread: the camera thread's
		// property or the activity's property. Components of type Other get IllegalStateException.
		switch (this.m_DependencyThreadType) 
		{
			case CameraThread:
				return m_CameraThread.mode.getValue();
				
			case UIThread:
				return m_CameraActivity.cameraMode.getValue();
	
			default:
				throw new IllegalStateException();
		}
	}
	/**
	 * Get the camera thread.
	 * @return camera thread.
	 */
	public final CameraThread getCameraThread()
	{
		return m_CameraThread;
	}
	public final <T> T getCameraThreadComponent(Class<T> klass)
	{
		ComponentManager componentManager = m_CameraThread.getComponentManager();
		// Returns null when the camera thread has no component manager.
		return (componentManager != null ? componentManager.getComponent(klass) : null);
	}
	public CameraType getCameraType()
	{
		// Same thread-based choice of source as getCameraMode, including IllegalStateException for
		// Other.
		switch (this.m_DependencyThreadType) 
		{
			case CameraThread:
				return m_CameraThread.cameraType.getValue();
				
			case UIThread:
				return m_CameraActivity.cameraType.getValue();
	
			default:
				throw new IllegalStateException();
		}
	}
	protected final int getColor(int id)
	{
		return getResources().getColor(id);
	}
	protected int getContentLayoutID()
	{
		return m_ContentLayoutID;
	}
	/**
	 * Get dependency thread type of this component.
	 * @return dependency thread type of this component.
	 */
	public final DependencyThreadType getDependencyThreadType()
	{
		return m_DependencyThreadType;
	}
	protected final int getDimension(int id)
	{
		// Returns the dimension converted to whole pixels, as Resources.getDimensionPixelSize
		// does.
		return getResources().getDimensionPixelSize(id);
	}
	public final Drawable getDrawable(int id)
	{
		return getResources().getDrawable(id);
	}
	/**
	 * Get current fake rotation of UI.
	 * @return fake rotation of UI, or null if current device orientation is same as real one.
	 */
	public final UIRotation getFakeUIRotation()
	{
		// Returns the fake rotation only on the activity's main thread while the component is
		// running or initializing. On any other thread, or with no rotation manager, it returns
		// null. The lookup caches the manager in m_RotationManager.
		if(Thread.currentThread() == m_CameraActivity.getMainThread() && isRunningOrInitializing())
		{
			if(m_RotationManager == null)
				m_RotationManager = getUIComponent(IUIRotationManager.class);
			if(m_RotationManager != null)
				return m_RotationManager.fakeRotation.getValue();
		}
		return null;
	}
	protected final Resources getResources()
	{
		if(m_Resources == null)
			m_Resources = m_CameraActivity.getResources();
		return m_Resources;
	}
	public final CameraSettings getSettings()
	{
		if(m_SettingsManager == null)
		{
			// The settings manager comes from the component manager of the dependency thread: the
			// camera thread for CameraThread components, the activity for UIThread and Other. It
			// is cached once found, and its absence throws RuntimeException.
			if(m_DependencyThreadType == DependencyThreadType.CameraThread)
				m_SettingsManager = getCameraThreadComponent(ISettingsManager.class);
			else
				m_SettingsManager = getUIComponent(ISettingsManager.class);
			if(m_SettingsManager == null)
			{
				LOG.E(TAG, "getSettings() - No ISettingsManager interface");
				throw new RuntimeException("No ISettingsManager interface");
			}
		}
		return m_SettingsManager.getProperty(ISettingsManager.PROPERTY_SETTINGS);
	}
	/**
	 * Get UI component in HTCCamera's component manager.
	 * @param klass Class of UI component interface.
	 * @return UI component.
	 */
	@SuppressWarnings("unchecked")
	public final <T> T getUIComponent(Class<T> klass)
	{
		ComponentManager componentManager = m_CameraActivity.getComponentManager();
		// Returns null when the activity has no component manager.
		return (componentManager != null ? componentManager.getComponent(klass) : null);
	}
	/**
	 * Get rotation of UI.
	 * @return rotation of UI.
	 */
	public final UIRotation getUIRotation()
	{
		// Preference order: an active fake rotation if the fake flag is set, then the manager's
		// real rotation. Off the main thread, outside running or initializing, or with no manager,
		// the activity's own rotation property is returned.
		if(Thread.currentThread() == m_CameraActivity.getMainThread() && isRunningOrInitializing())
		{
			if(m_RotationManager == null)
				m_RotationManager = getUIComponent(IUIRotationManager.class);
			if(m_RotationManager != null)
			{
				if((m_RotationFlags & ROTATION_FLAG_ENABLE_FAKE_ROTATION) != 0)
				{
					UIRotation fakeRotateion = m_RotationManager.fakeRotation.getValue();
					if(fakeRotateion != null)
						return fakeRotateion;
				}
				return m_RotationManager.rotation.getValue();
			}
		}
		return getCameraActivity().rotation.getValue();
	}

	@Override
	protected void initializeOverride()
	{
		super.initializeOverride();
		
		// Only UI-thread components link to rotation or inflate. Linking needs an owner; if the
		// owner arrives later, onBoundToOwner does the linking.
		if(m_DependencyThreadType == DependencyThreadType.UIThread)
		{
			// link to rotation manager
			if(this.getOwner() != null)
				this.linkToRotationManager();
			
			// inflate base-layout
			if(m_InflateViewAutomatically)
				this.getBaseLayout();
		}
	}
	
	private void linkToRotationManager()
	{
		if(m_DependencyThreadType == DependencyThreadType.UIThread)
		{
			// Nothing is requested if both flags are cleared or a manager is already linked.
			// Otherwise the manager is requested through getComponent and linked when the callback
			// delivers it.
			if((m_RotationFlags & (ROTATION_FLAG_ENABLE_ROTATION_CHANGE | ROTATION_FLAG_ENABLE_FAKE_ROTATION)) != 0)
			{
				if(m_RotationManager == null)
				{
					this.getComponent(IUIRotationManager.class, new ComponentGetCallback<IUIRotationManager>() 
						{
							@Override
							public void onComponentGot(IUIRotationManager rotationManager, Object param)
							{
								linkToRotationManager(rotationManager);
							}
						});
				}
			}
		}
	}
	final void linkToRotationManager(IUIRotationManager rotationManager)
	{
		// detach to current rotation manager
		if(m_RotationManager != null)
		{
			if((m_RotationFlags & ROTATION_FLAG_ENABLE_FAKE_ROTATION) != 0)
				m_RotationManager.fakeRotation.removeChangedCallback(m_FakeRotationChangedCallback);
			if((m_RotationFlags & ROTATION_FLAG_ENABLE_ROTATION_CHANGE) != 0)
				m_RotationManager.rotation.removeChangedCallback(m_RotationChangedCallback);
		}
		
		// attach to new rotation manager
		m_RotationManager = rotationManager;
		if(m_RotationManager != null)
		{
			if((m_RotationFlags & ROTATION_FLAG_ENABLE_FAKE_ROTATION) != 0)
				m_RotationManager.fakeRotation.addChangedCallback(m_FakeRotationChangedCallback);
			if((m_RotationFlags & ROTATION_FLAG_ENABLE_ROTATION_CHANGE) != 0)
				m_RotationManager.rotation.addChangedCallback(m_RotationChangedCallback);
		}
	}

	@Override
	protected void onBoundToOwner(ComponentHost newOwner)
	{
		super.onBoundToOwner(newOwner);
		
		// link to rotate manager
		if(this.isRunningOrInitializing())
			this.linkToRotationManager();
	}
	protected void onEnteringFakeUIRotation(UIRotation newFakeRotation, UIRotation realRotation)
	{
		// Compares by reference. Entering a fake rotation identical to the real one sends no
		// notification; otherwise the change is reported as real to fake.
		if(newFakeRotation != realRotation)
			onUIRotationChanged(realRotation, newFakeRotation);
	}
	protected void onExitingFakeUIRotation(UIRotation oldFakeRotation, UIRotation newFakeRotation)
	{
		// The fake listener passes the current real rotation as the second argument, so this
		// reports fake to real and is skipped when both are identical.
		if(oldFakeRotation != newFakeRotation)
			onUIRotationChanged(oldFakeRotation, newFakeRotation);
	}
	@Override
	protected void onInitialized()
	{
		super.onInitialized();
		
		// If a fake rotation was already active before this component linked, no change event
		// would fire, so entering it is reported here once initialization completes.
		if(m_RotationManager != null && (m_RotationFlags & ROTATION_FLAG_ENABLE_FAKE_ROTATION) != 0)
		{
			UIRotation fakeRotation = m_RotationManager.fakeRotation.getValue();
			if(fakeRotation != null)
				onEnteringFakeUIRotation(fakeRotation, m_RotationManager.rotation.getValue());
		}
	}
	/**
	 * Hook for subclasses, called on real rotation changes and when a fake rotation starts or
	 * ends, with the rotation being left and the one now shown.
	 */
	protected void onUIRotationChanged(UIRotation oldRotation, UIRotation newRotation)
	{}
	protected final void rotateView(final View view, final UIRotation rotation)
	{
		// Overloads without a duration use UI_ROTATE_DURATION (400 ms), and those without a
		// callback pass null.
		this.rotateView(view, rotation, UI_ROTATE_DURATION, (Runnable)null);
	}
	protected final void rotateView(final View view, final UIRotation fromRotation, final UIRotation toRotation)
	{
		this.rotateView(view, fromRotation, toRotation, UI_ROTATE_DURATION, (Runnable)null);
	}
	protected final void rotateView(final View view, final UIRotation rotation, final int duration)
	{
		this.rotateView(view, rotation, duration, (Runnable)null);
	}
	protected final void rotateView(final View view, final UIRotation fromRotation, final UIRotation toRotation, final int duration)
	{
		this.rotateView(view, fromRotation, toRotation, duration, (Runnable)null);
	}
	protected final void rotateView(final View view, final float fromDegrees, final float toDegrees)
	{
		this.rotateView(view, fromDegrees, toDegrees, (Runnable)null);
	}
	protected final void rotateView(final View view, final float degrees)
	{
		this.rotateView(view, degrees, (Runnable)null);
	}
	protected final void rotateView(final View view, final float degrees, final int duration)
	{
		this.rotateView(view, degrees, duration, (Runnable)null);
	}
	protected final void rotateView(final View view, final float fromDegrees, final float toDegrees, final int duration)
	{
		this.rotateView(view, fromDegrees, toDegrees, duration, (Runnable)null);
	}
	protected final void rotateView(final View view, UIRotation rotation, Runnable rotateCompletedCallback)
	{
		this.rotateView(view, rotation, UI_ROTATE_DURATION, rotateCompletedCallback);
	}
	protected final void rotateView(final View view, UIRotation rotation, int x, int y)
	{
		this.rotateView(view, rotation, UI_ROTATE_DURATION, x, y);
	}
	protected final void rotateView(final View view, UIRotation fromRotation, UIRotation toRotation, Runnable rotateCompletedCallback)
	{
		this.rotateView(view, fromRotation, toRotation, UI_ROTATE_DURATION, rotateCompletedCallback);
	}
	protected final void rotateView(final View view, UIRotation fromRotation, UIRotation toRotation, int x, int y)
	{
		this.rotateView(view, fromRotation, toRotation, UI_ROTATE_DURATION, x, y);
	}
	protected final void rotateView(final View view, UIRotation rotation, int duration, Runnable rotateCompletedCallback)
	{
		if(view == null)
			return;
		
		// get rotation degrees
		float rotationDegrees = rotation.getSurfaceDegrees();
		float rotateDegrees = view.getRotation();
		// Takes the shorter way round: if the target and current angles differ by more than 180,
		// the larger one is lowered by 360. For example, target 270 from current 0 becomes 0 to
		// -90, and target 0 from current 270 becomes -90 to 0.
		if(Math.abs(rotationDegrees - rotateDegrees) > 180)
		{
			if(rotationDegrees > rotateDegrees)
				rotationDegrees -= 360;
			else
				rotateDegrees -= 360;
		}
		
		// rotate view
		this.rotateView(view, rotateDegrees, rotationDegrees, duration, rotateCompletedCallback);
	}
	protected final void rotateView(final View view, UIRotation rotation, int duration, int x, int y)
	{
		if(view == null)
			return;
		
		// get rotation degrees
		float rotationDegrees = rotation.getSurfaceDegrees();
		float rotateDegrees = view.getRotation();
		// Same shortest-path adjustment as the callback overload before the move to x and y.
		if(Math.abs(rotationDegrees - rotateDegrees) > 180)
		{
			if(rotationDegrees > rotateDegrees)
				rotationDegrees -= 360;
			else
				rotateDegrees -= 360;
		}
		
		// rotate view
		this.rotateView(view, rotateDegrees, rotationDegrees, duration, x, y);
	}
	protected final void rotateView(final View view, UIRotation fromRotation, UIRotation toRotation, int duration, Runnable rotateCompletedCallback)
	{
		// get rotate degrees
		float toRotationDegrees = toRotation.getSurfaceDegrees();
		float fromRotationDegrees = fromRotation.getSurfaceDegrees();
		// Same shortest-path adjustment between the two given rotations, so 0 to 270 animates from
		// 0 to -90.
		if(Math.abs(toRotationDegrees - fromRotationDegrees) > 180)
		{
			if(toRotationDegrees > fromRotationDegrees)
				toRotationDegrees -= 360;
			else
				fromRotationDegrees -= 360;
		}
		
		// rotate view
		this.rotateView(view, fromRotationDegrees, toRotationDegrees, duration, rotateCompletedCallback);
	}
	protected final void rotateView(final View view, UIRotation fromRotation, UIRotation toRotation, int duration, int x, int y)
	{
		// get rotate degrees
		float toRotationDegrees = toRotation.getSurfaceDegrees();
		float fromRotationDegrees = fromRotation.getSurfaceDegrees();
		if(Math.abs(toRotationDegrees - fromRotationDegrees) > 180)
		{
			if(toRotationDegrees > fromRotationDegrees)
				toRotationDegrees -= 360;
			else
				fromRotationDegrees -= 360;
		}
		
		// rotate view
		this.rotateView(view, fromRotationDegrees, toRotationDegrees, duration, x, y);
	}
	protected final void rotateView(final View view, float fromDegrees, float toDegrees, Runnable rotateCompletedCallback)
	{
		this.rotateView(view, fromDegrees, toDegrees, UI_ROTATE_DURATION, rotateCompletedCallback);
	}
	protected final void rotateView(final View view, final float degrees, Runnable rotateCompletedCallback)
	{
		this.rotateView(view, degrees, UI_ROTATE_DURATION, rotateCompletedCallback);
	}
	protected final void rotateView(final View view, final float degrees, final int duration, Runnable rotateCompletedCallback)
	{
		// Starts from the view's current rotation value.
		if(view != null)
			this.rotateView(view, view.getRotation(), degrees, duration, rotateCompletedCallback);
	}
	protected final void rotateView(final View view, float fromDegrees, float toDegrees, final int duration, final Runnable rotateCompletedCallback)
	{
		if(view == null)
			return;
		
		ViewPropertyAnimator animator = view.animate();
		// The view is set to fromDegrees before rotation() is queued, so the animation starts
		// there and the view ends at toDegrees.
		view.setRotation(fromDegrees);
		animator.rotation(toDegrees);
		animator.setDuration(duration);
		
		if(rotateCompletedCallback != null)
		{
			// With a zero duration no end listener is attached; the target rotation is applied and
			// the completion callback is run directly.
			if(duration > 0)
			{
				// The end listener is set on the view's animator from view.animate(), so it
				// replaces any listener a previous call set there.
				animator.setListener(new AnimatorListenerAdapter()
				{
					@Override
					public void onAnimationEnd(Animator animation)
					{
						rotateCompletedCallback.run();
					}
				});
			}
			else
			{
				view.clearAnimation();
				view.setRotation(toDegrees);
				rotateCompletedCallback.run();
			}
		}
		
		animator.start();
	}
	protected final void rotateView(final View view, float fromDegrees, float toDegrees, final int duration, int x, int y)
	{
		if(view == null)
			return;
		
		ViewPropertyAnimator animator = view.animate();
		// Moves the view to absolute x and y while it rotates, over the same duration.
		animator.x(x).y(y);
		animator.rotationBy(fromDegrees);
		animator.rotation(toDegrees);
		animator.setDuration(duration);
		
		animator.start();
	}
	protected final void transferView(final View view, int duration, int x, int y)
	{
		if(view == null)
			return;
		
		ViewPropertyAnimator animator = view.animate();
		// Moves the view to absolute x and y without changing its rotation.
		animator.x(x).y(y);
		animator.setDuration(duration);
		animator.start();
	}

	protected final void setBaseLayoutId(int id)
	{
		verifyUIThreadAccess();
		
		// Changing the ID does not drop a base layout already resolved, because getBaseLayout
		// looks it up only while the cached view is null.
		m_BaseLayoutID = id;
	}
	protected final void setContentLayoutId(int id)
	{
		verifyUIThreadAccess();
		
		m_ContentLayoutID = id;
	}
	protected void showAlphaRotateAnimation(final View view, final UIRotation newUIRotation, final RotateCallback rotateCallback)
	{
		if (view == null || newUIRotation == null)
			return;
		view.clearAnimation();
		// Fades the view out over UI_ROTATE_DURATION, applies the rotation through the callback
		// once the view is fully transparent, then fades it back in over the same time, 800 ms in
		// all. fillAfter false leaves no alpha applied after either stage.
		Animation animation = new AlphaAnimation(1, 0);
		animation.setDuration(UI_ROTATE_DURATION);
		animation.setFillAfter(false);
		animation.setAnimationListener(new Animation.AnimationListener()
		{
			public void onAnimationStart(Animation animation)
			{}

			public void onAnimationRepeat(Animation animation)
			{}

			public void onAnimationEnd(Animation animation)
			{
				if(rotateCallback != null)
					rotateCallback.rotate(view, newUIRotation);
				Animation showUI = new AlphaAnimation(0, 1);
				showUI.setDuration(UI_ROTATE_DURATION);
				showUI.setFillAfter(false);
				view.startAnimation(showUI);
			}
		});
		view.startAnimation(animation);
	}
	protected void showAlphaRotateAnimation(final RotateRelativeLayout view, final UIRotation newUIRotation)
	{	
		showAlphaRotateAnimation(view, newUIRotation, new RotateCallback()
		{
			@Override
			public void rotate(View view, UIRotation targetRotation) 
			{
				// Turns the target into a relative angle for applyRotation. For example, a target
				// of 270 gives -(180 - 90) = -90, and 360 gives -180. A target of 90 on a view at
				// 0 gives -(0 - 90) = 90, and a target of 0 on a view at 270 gives -270, which the
				// 180 check turns into 90.
				float degrees = targetRotation.getSurfaceDegrees();
				if (degrees > 180 && degrees <= 360)
					degrees = -(180 - degrees % 180);
				else
				{
					float currentDegrees = view.getRotation();
					if (degrees + currentDegrees >= 360)
						currentDegrees -= 360;
					degrees = -(currentDegrees % 360 - degrees);
					if (Math.abs(degrees) >= 180)
						degrees = 360 + degrees;
				}
					
				((RotateRelativeLayout)view).applyRotation(degrees, false);
			}
		});
	}
	protected final View prepareContentLayout()
	{
		verifyUIThreadAccess();
		
		// Repeated calls return the attached view without adding it again. A content ID of 0
		// returns null without touching the base layout.
		if(m_IsContentLayoutPrepared)
			return m_ContentLayout;
		else
		{
			int contentLayoutID = getContentLayoutID();
			if(contentLayoutID != 0)
			{
				// Resolves the base layout first, since m_BaseLayout may still be null here.
				getBaseLayout();
				if(m_BaseLayout instanceof ViewGroup)
				{
					if(m_ContentLayout == null)
					{
						// Inflated without a parent, so its layout params are copied from the base
						// layout's. It is then inserted at index 0, which draws it before the base
						// layout's other children.
						m_ContentLayout = getCameraActivity().getLayoutInflater().inflate(contentLayoutID, null);
						ViewGroup.LayoutParams layoutParams = m_BaseLayout.getLayoutParams();
						ViewGroup.LayoutParams contentLayoutParams = new ViewGroup.LayoutParams(layoutParams);
						m_ContentLayout.setLayoutParams(contentLayoutParams);
					}
					((ViewGroup)m_BaseLayout).addView(m_ContentLayout, 0);
					m_IsContentLayoutPrepared = true;
					return m_ContentLayout;
				}
				else
				{
					LOG.E(TAG, "Base layout must be a ViewGroup");
					throw new IllegalStateException();
				}
			}
			else
				return null;
		}
	}
	/**
	 * Show the specified view with animation.
	 * @param view The view to be shown. 
	 * @param animated Create fade-in animation effect to show the view, otherwise only set the view's visibility to visible.
	 */
	public void showUI(View view, boolean show, boolean animated)
	{
		this.showUI(view, show, animated, (Runnable)null);
	}
	/**
	 * Show the specified view with animation.
	 * @param view The view to be shown. 
	 * @param animated Create fade-in animation effect to show the view, otherwise only set the view's visibility to visible.
	 * @param showUICompletedCallback Callback that invoked when showing UI completed.
	 */
	protected void showUI(View view, boolean show, boolean animated, Runnable showUICompletedCallback)
	{
		// When animated, both showing and hiding use UI_FADE_IN_DURATION.
		this.showUI(view, show, animated ? UI_FADE_IN_DURATION : 0, showUICompletedCallback);
	}
	protected void showUI(View view, boolean show, int duration)
	{
		this.showUI(view, show, duration, null);
	}
	protected void showUI(final View view, boolean show, int duration, final Runnable showUICompletedCallback)
	{
		// check thread access
		threadAccessCheck();
		
		// check view
		if(view == null)
			return;
		
		// Nothing happens, and the callback never runs, when the view is already in the requested
		// state; for example, showing a VISIBLE view does nothing.
		if(show)
		{
			if(view.getVisibility() != View.VISIBLE)
			{
				// set visibility to VISIBLE
				view.setVisibility(View.VISIBLE);
				
				// show UI
				if(duration > 0)
				{
					// Visibility is set before the fade starts, so the view is VISIBLE at once and
					// fades in from alpha 0; the callback runs when the animation ends.
					Animation fadeInAnimation = ViewAnimations.startAlphaAnimation(view, 0, 1, 0, duration);
					if(showUICompletedCallback != null)
					{
						fadeInAnimation.setAnimationListener(new AnimationListenerAdapter() 
							{
								@Override
								public void onAnimationEnd(Animation animation)
								{
									showUICompletedCallback.run();
								}
							});
					}
				}
				else
				{
					// Without a duration, any running view animation is cleared and the callback
					// runs synchronously.
					view.clearAnimation();
					if(showUICompletedCallback != null)
						showUICompletedCallback.run();
				}
			}
		}
		else
		{
			if(view.getVisibility() == View.VISIBLE)
			{
				// set visibility to INVISIBLE
				view.setVisibility(View.INVISIBLE);
				
				// hide UI
				if(duration > 0)
				{
					// The view is marked INVISIBLE first and then given a view animation from
					// alpha 1 to 0, whose end runs the callback.
					Animation fadeOutAnimation = ViewAnimations.startAlphaAnimation(view, 1, 0, 0, duration);
					if(showUICompletedCallback != null)
					{
						fadeOutAnimation.setAnimationListener(new AnimationListenerAdapter()
							{
								@Override
								public void onAnimationEnd(Animation animation)
								{
									showUICompletedCallback.run();
								}
							});
					}
				}
				else
				{
					view.clearAnimation();
					if(showUICompletedCallback != null)
						showUICompletedCallback.run();
				}
			}
		}
	}
	
	/**
	 * Throw an exception if the caller do not access from camera thread.
	 */
	protected final void verifyCameraThreadAccess()
	{
		threadAccessCheck();
		// Checks the type fixed at construction after threadAccessCheck, and throws
		// IllegalAccessError for a component not built on the camera thread.
		if(m_DependencyThreadType != DependencyThreadType.CameraThread)
			throw new IllegalAccessError("The method can only be accessed by camera thread");
	}
	/**
	 * Throw an exception if the caller do not access from UI thread.
	 */
	protected final void verifyUIThreadAccess()
	{
		threadAccessCheck();
		// Same check for the UI thread; components built on the camera thread or another thread
		// always fail it.
		if(m_DependencyThreadType != DependencyThreadType.UIThread)
			throw new IllegalAccessError("The method can only be accessed by UI thread");
	}
	
}
