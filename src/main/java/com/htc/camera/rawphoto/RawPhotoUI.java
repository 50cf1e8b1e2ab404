/*
 * Drives the UI side of raw photo mode. It publishes the enabled property, shows an expand menu
 * with a settings button, tracks one capture at a time, and offers an introduction dialog that
 * lets the user pick phone or SD card storage when more than one storage exists. It talks to a
 * RawPhotoController on the camera thread through numbered messages. The controller may not exist
 * yet on enter; if so, the UI saves the flags and enters again once code 10001 brings the
 * controller in. The listener classes in this package read and write its package-private fields
 * and call its final methods.
 */
package com.htc.camera.rawphoto;

import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;

import com.htc.camera.CaptureHandle;
import com.htc.camera.DisplayDevice;
import com.htc.camera.FeatureConfig;
import com.htc.camera.HTCCamera;
import com.htc.camera.Handle;
import com.htc.camera.ICameraMenuUI;
import com.htc.camera.IRotateDialogManager;
import com.htc.camera.IUIRotationManager;
import com.htc.camera.LOG;
import com.htc.camera.ProcessingDialogComponent;
import com.htc.camera.R;
import com.htc.camera.UIState;
import com.htc.camera.Util;
import com.htc.camera.component.CameraComponent;
import com.htc.camera.io.IStorage;
import com.htc.camera.io.IStorageManager;
import com.htc.camera.io.StorageType;
import com.htc.camera.io.StorageUtils;
import com.htc.camera.menu.MenuItem;
import com.htc.camera.menu.MenuListView;
import com.htc.camera.menu.RadioButtonMenuItem;
import com.htc.camera.menu.SeparatorMenuItem;
import com.htc.camera.menu.TextMenuItem;
import com.htc.camera.rotate.UIRotation;
import com.htc.camera.ui.ISwitchCameraCarouselUI;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.cc.widget.HtcIconButton;

import java.util.ArrayList;
import java.util.List;

class RawPhotoUI extends CameraComponent implements IRawPhotoController {

    private final String TAG = "RawPhotoUI";
    private final String PREF_RAW_PHOTO_INTRO_SUCCESS = "pref_raw_photo_intro_success";
    /**
     * Camera-thread controller; null until linkToController finds it or onControllerReady supplies
     * it.
     */
    private RawPhotoController m_Controller;
    /**
     * True while an enter is put off for lack of a controller; exit clears it, so a controller
     * that arrives later does not re-enter.
     */
    private boolean m_IsWaitForController;
    /**
     * Flags of the put-off enter, replayed by onControllerReady and then reset to 0.
     */
    private int m_EnterFlags;
    /**
     * Capture in progress, set by code 10002 and cleared by resetStates; completeCapture and
     * onPostviewReceived reject handles that are not this exact object.
     */
    CaptureHandle m_CaptureHandle;
    /**
     * Null until setupUI runs; while null, rotation changes are ignored.
     */
    private LinearLayout m_ExpandMenu;
    private HtcIconButton m_SettingsMenuButton;
    private IUIRotationManager m_RotationManager;
    private IRotateDialogManager m_RotateDialogManager;
    /**
     * Reset on exit, on activity pause and on storage change; package-private so the listeners can
     * reset it.
     */
    boolean m_StorageLowShown;
    private ICameraMenuUI m_CameraMenuUI;
    /**
     * Non-null while the introduction dialog is up; cleared by hideIntroductionDialog and by
     * DismissListener.
     */
    Handle m_IntroDialogHandle;
    private ISwitchCameraCarouselUI m_CarouselUI;
    private ProcessingDialogComponent m_ProcessingDialogManager;
    private Handle m_ProcessingDialogHandle;
    private Handle m_StorageLowDialogHandle;
    /**
     * Cached copy of the introduction-done preference, loaded in setupUI and kept in step by
     * setIntroSuccessPref.
     */
    private boolean m_IntroSuccess;
    /**
     * Token from disableFastShotToShot, kept so exit restores that same disable; null when nothing
     * needs restoring.
     */
    private Handle m_DisableShotToShotHandle;
    IStorageManager m_StorageManager;

    protected RawPhotoUI(final HTCCamera activity) {
        super("Raw Photo UI", true, activity);
        enablePropertyLogs(PROPERTY_IS_RAW_PHOTO_ENABLED, 1);
    }

    /**
     * Checks run in order and only the first failing reason is logged: no dialog manager, activity
     * paused, another dialog showing, camera menu not Closed, carousel not Closed. A missing
     * camera menu or carousel component does not block the dialog.
     */
    private boolean checkCanShowDialog() {
        boolean result = true;
        final HTCCamera activity = getCameraActivity();
        if (m_RotateDialogManager == null) {
            LOG.V(TAG, "checkCanShowDialog() - No IRotateDialogManager");
            result = false;
        } else if (activity.isActivityPaused.getValue()) {
            LOG.V(TAG, "checkCanShowDialog() - Already paused");
            result = false;
        } else if (activity.hasDialog.getValue()) {
            LOG.V(TAG, "checkCanShowDialog() - Has dialog");
            result = false;
        } else if (m_CameraMenuUI != null && m_CameraMenuUI.cameraMenuState.getValue() != UIState.Closed) {
            LOG.W(TAG, "checkCanShowDialog() - Camera menu UI opened");
            result = false;
        } else if (m_CarouselUI != null && m_CarouselUI.getProperty(ISwitchCameraCarouselUI.PROPERTY_CAROUSEL_UI_STATE) != UIState.Closed) {
            LOG.W(TAG, "checkCanShowDialog() - Carousel UI opened");
            result = false;
        }
        return result;
    }

    /**
     * Acts only when handle is the same object as m_CaptureHandle; a null or stale handle is just
     * logged. On a match it tells the activity the picture is done, forwards code 10005 with the
     * handle to the controller, and closes the processing dialog.
     */
    final void completeCapture(CaptureHandle handle) {
        if (handle != null && handle == m_CaptureHandle) {
            LOG.V(TAG, "completeCapture() - Handle: ", handle);
            final HTCCamera activity = getCameraActivity();
            activity.completeTakingPicture(handle);
            sendMessage(m_Controller, 10005, 0, 0, handle);
            // Clearing the handle makes a second completion of the same capture fail the identity
            // check; codes 10005, 10006 and the pause listener can all reach this method.
            resetStates();
            hideProcessingDialog();
        } else {
            LOG.E(TAG, "completeCapture() - Invalid handle: " + handle + ", current handle: " + m_CaptureHandle);
        }
    }

    /**
     * Sets the enabled property and builds the UI first, so the visibility update inside setupUI
     * already sees raw photo as on. Always returns true, even when the real work waits for the
     * controller.
     */
    @Override
    public boolean enter(final int flags) {
        LOG.V(TAG, "enter() - Flags: ", flags);
        setReadOnlyProperty(PROPERTY_IS_RAW_PHOTO_ENABLED, true);
        setupUI();
        if (linkToController()) {
            sendMessage(m_Controller, 10002, flags, 0, null);
            m_DisableShotToShotHandle = getCameraActivity().disableFastShotToShot("Raw Photo UI");
        } else {
            // Example: enter(5) with no controller saves 5; when code 10001 later delivers the
            // controller, onControllerReady calls enter(5) again, which then sends 10002 with
            // flags 5.
            LOG.V(TAG, "enter() - Wait to controller");
            m_EnterFlags = flags;
            m_IsWaitForController = true;
        }
        return true;
    }

    /**
     * Clears the enabled property first, so the visibility update near the end hides the expand
     * menu. Also drops any put-off enter so a late controller cannot turn raw photo back on.
     * Always returns true.
     */
    @Override
    public boolean exit(final int flags) {
        LOG.V(TAG, "exit() - Flags: ", flags);
        setReadOnlyProperty(PROPERTY_IS_RAW_PHOTO_ENABLED, false);
        m_IsWaitForController = false;
        m_EnterFlags = 0;
        // linkToController may itself find the controller here and send it 10001 before the exit
        // code 10003 goes out.
        if (linkToController()) {
            sendMessage(m_Controller, 10003, flags, 0, null);
        }
        final HTCCamera activity = getCameraActivity();
        if (m_DisableShotToShotHandle != null) {
            activity.restoreFastShotToShot(m_DisableShotToShotHandle);
            m_DisableShotToShotHandle = null;
        }
        hideIntroductionDialog();
        updateExpandMenuVisibility();
        m_StorageLowShown = false;
        return true;
    }

    private boolean getIntroSuccessPref() {
        // Defaults to false, so the introduction is offered until it is marked done.
        return getSettings().getBoolean(PREF_RAW_PHOTO_INTRO_SUCCESS, false);
    }

    /**
     * Codes here are the ones posted to this component: 10002 carries a capture handle and 10003 a
     * postview, unlike the same numbers sent to the controller with flags. Unknown codes go to the
     * base class.
     */
    @Override
    protected void handleMessage(Message message) {
        switch (message.what) {
            case 10001:
                onControllerReady((RawPhotoController) message.obj);
                break;
            case 10002:
                setCaptureHandle((CaptureHandle) message.obj);
                break;
            case 10005:
                completeCapture((CaptureHandle) message.obj);
                break;
            // Handled exactly like 10005.
            case 10006:
                completeCapture((CaptureHandle) message.obj);
                break;
            // Retry that CheckShowIntroductionDialog posts to itself.
            case 10012:
                CheckShowIntroductionDialog();
                break;
            case 10003:
                onPostviewReceived((CaptureHandle) message.obj);
                break;
            case 10010:
                showStorageLowDialog();
                break;
            default:
                super.handleMessage(message);
                break;
        }
    }

    /**
     * Repeat calls do nothing because the handle is cleared; the handle is only ever set from
     * m_RotateDialogManager, so that manager is present here.
     */
    final void hideIntroductionDialog() {
        if (m_IntroDialogHandle != null) {
            m_RotateDialogManager.hideDialog(m_IntroDialogHandle);
            m_IntroDialogHandle = null;
        }
    }

    /**
     * Does nothing when no processing dialog is open.
     */
    private void hideProcessingDialog() {
        if (m_ProcessingDialogHandle != null) {
            m_ProcessingDialogManager.closeProcessingDialog(m_ProcessingDialogHandle);
            m_ProcessingDialogHandle = null;
        }
    }

    /**
     * Same pattern as hideIntroductionDialog, for the storage-low dialog handle.
     */
    final void hideStorageLowDialog() {
        if (m_StorageLowDialogHandle != null) {
            m_RotateDialogManager.hideDialog(m_StorageLowDialogHandle);
            m_StorageLowDialogHandle = null;
        }
    }

    /**
     * Resolves the collaborating components once and registers the listeners. A missing UI
     * component is logged, and later code null-checks it. The camera menu, carousel and storage
     * listeners are added only when those components exist, so otherwise their events never
     * arrive.
     */
    @Override
    protected void initializeOverride() {
        super.initializeOverride();
        final HTCCamera activity = getCameraActivity();
        m_RotationManager = getUIComponent(IUIRotationManager.class);
        if (m_RotationManager == null) {
            LOG.E(TAG, "initializeOverride() - Cannot find IUIRotationManager");
        }
        m_RotateDialogManager = getUIComponent(IRotateDialogManager.class);
        if (m_RotateDialogManager == null) {
            LOG.E(TAG, "initializeOverride() - Cannot find IRotateDialogManager");
        }
        m_CameraMenuUI = getUIComponent(ICameraMenuUI.class);
        if (m_CameraMenuUI == null) {
            LOG.E(TAG, "initializeOverride() - Cannot find ICameraMenuUI");
        }
        m_CarouselUI = getUIComponent(ISwitchCameraCarouselUI.class);
        if (m_CarouselUI == null) {
            LOG.E(TAG, "initializeOverride() - Cannot find ISwitchCameraCarouselUI");
        }
        // Not logged when absent; CheckShowIntroductionDialog keeps retrying while this is null.
        m_StorageManager = getComponent(IStorageManager.class);

        // Every listener keeps a back reference to this component, and all except
        // ResettingToDefaultListener check the enabled property themselves.
        activity.isActivityPaused.addChangedCallback(new ActivityPausedListener(this));
        activity.settingsMenuState.addChangedCallback(new SettingsMenuStateListener(this));
        activity.isCaptureUIOpen.addChangedCallback(new CaptureUiOpenListener(this));
        activity.addPropertyChangedCallback(HTCCamera.PROPERTY_CAMERA_PREVIEW_STATE, new CameraPreviewStateListener(this));
        activity.isResettingToDefault.addChangedCallback(new ResettingToDefaultListener(this));
        activity.queryConfirmDeletingMediaMessageEvent.addHandler(new ConfirmDeletingMediaListener(this, activity));
        if (m_CameraMenuUI != null) {
            m_CameraMenuUI.cameraMenuState.addChangedCallback(new CameraMenuStateListener(this));
        }
        if (m_CarouselUI != null) {
            m_CarouselUI.addPropertyChangedCallback(ISwitchCameraCarouselUI.PROPERTY_CAROUSEL_UI_STATE, new CarouselStateListener(this));
        }
        if (m_StorageManager != null) {
            m_StorageManager.addPropertyChangedCallback(IStorageManager.PROPERTY_STORAGE, new StorageChangedListener(this));
        }
    }

    /**
     * Returns true once a controller is known. The first successful lookup stores it and sends it
     * code 10001 carrying this component; later calls return at once, so that message goes out
     * only once.
     */
    private boolean linkToController() {
        boolean result = false;
        if (m_Controller != null) {
            result = true;
        } else {
            m_Controller = getCameraThreadComponent(RawPhotoController.class);
            if (m_Controller != null) {
                sendMessage(m_Controller, 10001, 0, 0, this);
                result = true;
            }
        }
        return result;
    }

    /**
     * Ignored unless an enter was put off. The controller is stored before calling enter, so
     * linkToController succeeds inside it and the saved flags reach the controller; the waiting
     * state is cleared after the call.
     */
    private void onControllerReady(RawPhotoController source) {
        if (m_IsWaitForController) {
            LOG.V(TAG, "onControllerReady() - Re-enter raw photo UI");
            m_Controller = source;
            enter(m_EnterFlags);
            m_EnterFlags = 0;
            m_IsWaitForController = false;
        }
    }

    /**
     * Shows the processing dialog only for the tracked capture; it stays until completeCapture
     * closes it.
     */
    private void onPostviewReceived(CaptureHandle handle) {
        if (handle != null && handle == m_CaptureHandle) {
            LOG.V(TAG, "onPostviewReceived() - Handle: ", handle);
            showProcessingDialog();
        } else {
            LOG.E(TAG, "onPostviewReceived() - Invalid handle: " + handle + ", current handle: " + m_CaptureHandle);
        }
    }

    /**
     * Rotates only the settings button, and only after setupUI has run; setupUI applies the
     * current rotation itself, so an earlier rotation is not lost.
     */
    @Override
    protected void onUIRotationChanged(UIRotation oldValue, UIRotation newValue) {
        if (getProperty(PROPERTY_IS_RAW_PHOTO_ENABLED) && m_ExpandMenu != null) {
            rotateView(m_SettingsMenuButton, newValue);
        }
    }

    private void resetStates() {
        m_CaptureHandle = null;
    }

    /**
     * A null handle is logged and any earlier handle kept; a non-null handle replaces the current
     * one without completing it.
     */
    private void setCaptureHandle(CaptureHandle handle) {
        if (handle == null) {
            LOG.E(TAG, "setCaptureHandle() - Handle is null");
        } else {
            LOG.V(TAG, "setCaptureHandle() - Handle: ", handle);
            m_CaptureHandle = handle;
        }
    }

    /**
     * Updates the cached flag and the stored setting together, so CheckShowIntroductionDialog and
     * later sessions agree.
     */
    final void setIntroSuccessPref(boolean successed) {
        m_IntroSuccess = successed;
        getSettings().set(PREF_RAW_PHOTO_INTRO_SUCCESS, successed);
    }

    /**
     * Builds the expand menu only on the first call; later calls only refresh visibility.
     */
    private void setupUI() {
        if (m_ExpandMenu == null) {
            final HTCCamera activity = getCameraActivity();
            final View v = activity.findViewById(2131689691);
            // Inflating a ViewStub replaces it in the hierarchy, so this lookup works only once;
            // the m_ExpandMenu guard keeps it from running again. Without the stub, the capture UI
            // container is searched instead.
            final View expandMenu = v != null ? ((ViewStub) v).inflate() : activity.getCaptureUiContainer();

            // Init expand menu
            m_ExpandMenu = (LinearLayout) expandMenu.findViewById(2131689902);
            m_SettingsMenuButton = (HtcIconButton) m_ExpandMenu.findViewById(2131689903);
            boolean setChinaSenseIconSize = false;
            Drawable drawable = null;

            // China Sense builds use a language-specific icon for Traditional or Simplified
            // Chinese and the default icon for other languages.
            if (FeatureConfig.isSupportChinaSenseFeature()) {
                final Util.ChinaSenseLanguage language = Util.getChinaSenseLanguage();

                switch (language) {
                    case TraditionalChinese:
                        drawable = activity.getResources().getDrawable(2130837884);
                        setChinaSenseIconSize = true;
                        break;
                    case SimplifiedChinese:
                        drawable = activity.getResources().getDrawable(2130837826);
                        setChinaSenseIconSize = true;
                        break;
                    default:
                        drawable = activity.getResources().getDrawable(2130837644);
                        break;
                }
            } else {
                drawable = activity.getResources().getDrawable(2130837644);
            }
            // Only the language-specific icons resize the button to the drawable's intrinsic
            // height; the default icon keeps the layout height.
            if (setChinaSenseIconSize) {
                final ViewGroup.LayoutParams layoutParams = m_SettingsMenuButton.getLayoutParams();
                layoutParams.height = drawable.getIntrinsicHeight();
            }
            m_SettingsMenuButton.setIconDrawable(drawable);
            m_SettingsMenuButton.setOnClickListener(m_SettingsButtonClickListener);
            if (m_RotationManager != null) {
                // A fake rotation, when set, takes precedence over the real rotation.
                final UIRotation rotation = m_RotationManager.fakeRotation.getValue() != null ? m_RotationManager.fakeRotation.getValue() : m_RotationManager.rotation.getValue();
                rotateView(m_SettingsMenuButton, rotation);
            }
            m_IntroSuccess = getIntroSuccessPref();
        }
        updateExpandMenuVisibility();
    }

    /**
     * Shows nothing unless checkCanShowDialog passes and a storage manager exists. Without
     * external storage, the dialog has just the text and an OK button. With it, a separator and
     * two radio rows follow, the current storage is pre-checked, and picking a row closes the
     * dialog instead.
     */
    private void showIntroductionDialog() {
        if (checkCanShowDialog() && m_StorageManager != null) {
            LOG.V(TAG, "showIntroductionDialog()");
            final HTCCamera activity = getCameraActivity();
            final List<MenuItem> menuItems = new ArrayList<MenuItem>();
            boolean hasExternalStorage = false;

            menuItems.add(new TextMenuItem(activity, R.string.raw_photo_intro_dialog_content2_external_storage));
            if (StorageUtils.findStorageByType(m_StorageManager, StorageType.EXTERNAL) != null) {
                hasExternalStorage = true;
            }
            if (hasExternalStorage) {
                final RadioButtonMenuItem phoneStorage = new RadioButtonMenuItem(activity, R.string.raw_photo_intro_dialog_item_phone_storage);

                phoneStorage.setSummary(R.string.raw_photo_intro_dialog_item_phone_storage_desc);
                phoneStorage.setId(1001);
                final RadioButtonMenuItem sdCard = new RadioButtonMenuItem(activity, R.string.raw_photo_intro_dialog_item_external_storage);

                sdCard.setSummary(R.string.raw_photo_intro_dialog_item_sd_card_desc);
                sdCard.setId(1002);

                final IStorage storage = m_StorageManager.getProperty(IStorageManager.PROPERTY_STORAGE);
                final StorageType type = StorageUtils.getStorageType(storage);

                // Any type other than INTERNAL, including an unrecognised one, pre-checks the SD
                // card row.
                if (type == StorageType.INTERNAL) {
                    phoneStorage.setChecked(true);
                } else {
                    sdCard.setChecked(true);
                }
                menuItems.add(new SeparatorMenuItem(activity, R.string.raw_photo_intro_dialog_divider_storage));
                menuItems.add(phoneStorage);
                menuItems.add(sdCard);
            }

            final MenuListView view = new MenuListView(activity, null);

            view.setOverScrollMode(View.OVER_SCROLL_NEVER);
            view.setItems(menuItems);
            // Positions are text 0, then separator 1 and radio rows 2 and 3 when present;
            // DividerController gives type 0 to positions 0 and 1.
            view.setDividerController(new DividerController(this));
            if (hasExternalStorage) {
                view.setOnMenuItemClickedListener(new StorageSelectionListener(this));
            }

            final HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(activity)
                    .setTitle(R.string.raw_photo_intro_dialog_title).setView(view);

            if (!hasExternalStorage) {
                builder.setPositiveButton(android.R.string.ok, new PositiveButtonListener(this));
            }
            final HtcAlertDialog dialog = builder.create();

            // The handle is kept so the hide calls and DismissListener can clear it; the last
            // argument is the screen height minus a margin.
            m_IntroDialogHandle = m_RotateDialogManager.showDialog(dialog, new DismissListener(this), true, DisplayDevice.SCREEN_HEIGHT
                    - (int) activity.getResources().getDimension(com.htc.lib1.useragree.R.dimen.margin_m_2));
        }
    }

    /**
     * Looks up the processing dialog component lazily and tries again on each call while it is
     * missing. Any open processing dialog is closed first, so only one handle is ever tracked.
     */
    private void showProcessingDialog() {
        if (m_ProcessingDialogManager == null) {
            m_ProcessingDialogManager = getUIComponent(ProcessingDialogComponent.class);
        }
        if (m_ProcessingDialogManager != null) {
            hideProcessingDialog();
            m_ProcessingDialogHandle = m_ProcessingDialogManager.showProcessingDialog(R.string.processing_image);
        }
    }

    private void showStorageLowDialog() {
        if (checkCanShowDialog()) {

        }
    }

    /**
     * One instance per component, attached to the settings button in setupUI.
     */
    private View.OnClickListener m_SettingsButtonClickListener = new SettingsButtonClickListener(this);

    /**
     * Hides the menu when raw photo is off. Otherwise it shows the menu only if the capture UI is
     * open and the settings menu is Closed. Example: capture UI open with settings Opening gives
     * isVisible false.
     */
    final void updateExpandMenuVisibility() {
        final boolean enabled = getProperty(PROPERTY_IS_RAW_PHOTO_ENABLED);

        if (!enabled) {
            showUI(m_ExpandMenu, false, false);
            LOG.V(TAG, "updateExpandMenuVisibility() - Not enabled");
        } else {
            final HTCCamera activity = getCameraActivity();
            boolean isVisible = activity.isCaptureUIOpen.getValue();

            if (isVisible) {
                isVisible = activity.settingsMenuState.getValue() == UIState.Closed;
            }
            showUI(m_ExpandMenu, isVisible, isVisible);
            LOG.V(TAG, "updateExpandMenuVisibility() - isVisible = " + isVisible);
        }
    }

    /**
     * Needs both the storage manager and its storage list. While either is missing, it re-posts
     * code 10012 to itself with delay 200L. With a list, it shows the dialog only when the list
     * has more than one storage and the introduction is not yet done. Example: two storages and no
     * saved success show it; one storage never does.
     */
    final void CheckShowIntroductionDialog() {
        boolean hasDialog = false;

        if (m_StorageManager == null) {
            LOG.V(TAG, "CheckShowIntroductionDialog() m_StorageManager is null");
            sendMessage(this, 10012, 200L);
        } else {
            final List<IStorage> storageList = m_StorageManager.getProperty(IStorageManager.PROPERTY_STORAGE_LIST);

            if (storageList == null) {
                LOG.V(TAG, "CheckShowIntroductionDialog() storageList is null");
                sendMessage(this, 10012, 200L);
            } else {
                hasDialog = storageList.size() > 1;
                if (!m_IntroSuccess && hasDialog) {
                    showIntroductionDialog();
                }
            }
        }
    }
}
