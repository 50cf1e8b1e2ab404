/*
 * Abstract base for a ZOE controller component. It creates five observable properties owned by
 * this component's propertyOwnerKey and leaves entering and leaving a ZOE session, by id, to
 * subclasses. Both constructors build the same properties with the same names and defaults. They
 * differ only in whether the parent gets an HTCCamera or a CameraThread. deinitializeOverride
 * destroys every property under the owner key before running the parent's teardown.
 */
package com.htc.camera.zoe;

import com.htc.camera.CameraThread;
import com.htc.camera.HTCCamera;
import com.htc.camera.RecordingState;
import com.htc.camera.TakingPictureState;
import com.htc.camera.component.ServiceCameraComponent;
import com.htc.camera.property.BooleanProperty;
import com.htc.camera.property.Property;

/**
 * The controller interface to control Zoe.
 */
public abstract class IZoeController extends ServiceCameraComponent {

	//============================================================
	// [Attribute] Public
	//============================================================
	/**
	 * Current recording state of video.
	 */
	public final Property<RecordingState> recordingState;
	/**
	 * ZOE single shot mode.
	 */
	public final BooleanProperty isSingleShotMode;
	/**
	 * Whether current mode is recording.
	 */
	public final BooleanProperty isRecordingMode;
	/**
	 * Whether ZOE is active.
	 */
	public final BooleanProperty isZoeActive;
	/**
	 * Current state of video snapshot.
	 */
	public final Property<TakingPictureState> videoSnapshotState;

	//============================================================
	// [Constructor / Property / Event] Public
	//============================================================
	/**
	 * Create a ZOE controller.
	 */
	protected IZoeController(final String name, final boolean enableLogs, final HTCCamera camera, final boolean isAlwaysRequestWorkerThread) {
		// The properties read this.propertyOwnerKey, so they are created only after the parent
		// constructor has run.
		super(name, enableLogs, camera, isAlwaysRequestWorkerThread);
		// Properties.
		this.isRecordingMode = new BooleanProperty("IZoeController.IsRecordingMode", 3, this.propertyOwnerKey, false);
		// isSingleShotMode gets null as its initial value, unlike the two flags that start false.
		this.isSingleShotMode = new BooleanProperty("IZoeController.IsSingleShotMode", 1, this.propertyOwnerKey, null);
		this.isZoeActive = new BooleanProperty("IZoeController.IsZoeActive", 3, this.propertyOwnerKey, false);
		this.recordingState = new Property<>("IZoeController.RecordingState", 3, this.propertyOwnerKey, RecordingState.Preparing);
		// enableLogs(4) is applied only to the two state properties.
		this.recordingState.enableLogs(4);
		this.videoSnapshotState = new Property<>("IZoeController.VideoSnapshotState", 3, this.propertyOwnerKey, TakingPictureState.Preparing);
		this.videoSnapshotState.enableLogs(4);
	}
	/**
	 * Create a ZOE controller.
	 */
	protected IZoeController(final String name, final boolean enableLogs, final CameraThread cameraThread, final boolean isAlwaysRequestWorkerThread) {
		// Keep this block identical to the HTCCamera constructor. Every constructor must assign
		// all five final fields, so a property added in one must be added in the other.
		super(name, enableLogs, cameraThread, isAlwaysRequestWorkerThread);
		// Properties.
		this.isRecordingMode = new BooleanProperty("IZoeController.IsRecordingMode", 3, this.propertyOwnerKey, false);
		this.isSingleShotMode = new BooleanProperty("IZoeController.IsSingleShotMode", 1, this.propertyOwnerKey, null);
		this.isZoeActive = new BooleanProperty("IZoeController.IsZoeActive", 3, this.propertyOwnerKey, false);
		this.recordingState = new Property<>("IZoeController.RecordingState", 3, this.propertyOwnerKey, RecordingState.Preparing);
		this.recordingState.enableLogs(4);
		this.videoSnapshotState = new Property<>("IZoeController.VideoSnapshotState", 3, this.propertyOwnerKey, TakingPictureState.Preparing);
		this.videoSnapshotState.enableLogs(4);
	}
	
	/**
	 * Destroy all {@link Property}.
	 */
	@Override
	protected void deinitializeOverride() {
		// De-initialize all properties.
		Property.destroyAllProperties(this.propertyOwnerKey);
		
		// Properties are destroyed before the parent's teardown runs.
		super.deinitializeOverride();
	}

	//============================================================
	// [Method] Public
	//============================================================
	public abstract boolean enter(int zoeId);

	/**
	 * Paired with enter. Both are abstract and take a ZOE id chosen by the caller.
	 */
	public abstract void exit(int zoeId);
}
