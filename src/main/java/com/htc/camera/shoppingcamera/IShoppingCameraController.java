/*
 * Abstract contract for the shopping camera component. It exposes properties for whether the mode
 * is active, whether the scanning SDK is ready, and the current recognition type, plus an event
 * key for the shopping page being shown. Subclasses implement the two-argument enter and exit. The
 * three-argument enter first records the capture mode to return to, then delegates. All properties
 * are owned by the inherited propertyOwnerKey, so any setValue call must pass that key.
 */
package com.htc.camera.shoppingcamera;

import com.htc.camera.CameraThread;
import com.htc.camera.HTCCamera;
import com.htc.camera.base.EventArgs;
import com.htc.camera.base.EventKey;
import com.htc.camera.capturemode.CaptureMode;
import com.htc.camera.component.ServiceCameraComponent;
import com.htc.camera.property.BooleanProperty;
import com.htc.camera.property.Property;

public abstract class IShoppingCameraController extends ServiceCameraComponent {
	public enum ShoppingType {
		Barcode,
		Photo
	}

	public static final ShoppingType defaultType = ShoppingType.Barcode;
	
	/**
	 * Only Barcode is listed as supported here, although the enum also defines Photo.
	 */
	private static ShoppingType[] supportedType = {ShoppingType.Barcode};

	public static final EventKey<EventArgs> EVENT_SHOPPING_PAGE_SHOWN = 
			new EventKey<EventArgs>("ShoppingPageShown", EventArgs.class, IShoppingCameraController.class);

	/**
	 * The mode the user came from.
	 */
	protected CaptureMode mPrevMode; 
	
	/**
	 * The property that represent whether the Shopping Camera is active.
	 */
	public final BooleanProperty isShoppingCameraActive = 
			new BooleanProperty("IShoppingCameraController.isShoppingCameraActive", 3, propertyOwnerKey, false);
	
	/**
	 * The property to get if SDK init done or not
	 */
	public final BooleanProperty isShoppingSDKinitReady = 
			new BooleanProperty("IShoppingCameraController.isShoppingSDKinitReady", 3, propertyOwnerKey, false);

	/**
	 * Keep track of the current recognition type
	 */
	public final Property<ShoppingType>  currentShoppingType = 
			new Property<ShoppingType>("IShoppingCameraController.currentShoppingType", 3, propertyOwnerKey, defaultType);

	/**
	 * Republishes the inherited owner key so subclasses and callers can pass it to setValue on the
	 * properties above.
	 */
	public final Object mPropertyOwnerKey = propertyOwnerKey;

	protected IShoppingCameraController(String name, boolean autoQuitWhenAppExit, CameraThread cameraThread, boolean retryInit) {
		super(name, autoQuitWhenAppExit, cameraThread, retryInit);
	}

	protected IShoppingCameraController(String name, boolean autoQuitWhenAppExit, HTCCamera htcCamera, boolean retryInit) {
		super(name, autoQuitWhenAppExit, htcCamera, retryInit);
	}

	public void enter(int delayMillis, ShoppingType type, CaptureMode prevMode) {
		// The previous mode is stored before delegating so the subclass's enter can already read
		// it.
		mPrevMode = prevMode;
		enter(delayMillis, type);
	}
	
	public abstract void enter(int delayMillis, ShoppingType type);

	public abstract void exit(int delayMillis);

}
