/*
 * Shows a paged grid of capture modes over the camera preview. Tapping a cell switches mode,
 * dragging reorders or deletes, and the chosen order is saved as a setting. initializeOverride
 * wires the menu button and the camera and capture-mode callbacks. openCameraMenuUI lazily
 * inflates the pager through setupUI, stops the preview and slides the grid in; closeCameraMenuUI
 * restarts the preview and slides it out. initMenuList builds m_MenuTable and the ordered
 * m_MenuList, which CameraMenuPageAdaper shares and lays out six cells per page. Drag feedback
 * runs through handleMessage: list edits and animations share mDragPosition, mDropPosition,
 * m_IsAnimating and mMenuState, which the package-visible helper objects registered here can also
 * reach.
 */
package com.htc.camera.component;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Message;
import android.view.DragEvent;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.ViewStub;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.htc.camera.CameraPreviewState;
import com.htc.camera.CaptureModeObj;
import com.htc.camera.CaptureUIBlocker;
import com.htc.camera.DisplayDevice;
import com.htc.camera.FeatureConfig;
import com.htc.camera.HTCCamera;
import com.htc.camera.Handle;
import com.htc.camera.HiddenCaptureModeListActivity;
import com.htc.camera.IAudioManager;
import com.htc.camera.ICameraMenuUI;
import com.htc.camera.IRotateDialogManager;
import com.htc.camera.LOG;
import com.htc.camera.R;
import com.htc.camera.RecordingState;
import com.htc.camera.ScreenResolution;
import com.htc.camera.TakingPictureState;
import com.htc.camera.UIState;
import com.htc.camera.Util;
import com.htc.camera.capturemode.CaptureMode;
import com.htc.camera.capturemode.ICaptureModeManager;
import com.htc.camera.effect.EffectBase;
import com.htc.camera.effect.EisScene;
import com.htc.camera.effect.HdrScene;
import com.htc.camera.event.EventArgs;
import com.htc.camera.event.EventHandler;
import com.htc.camera.manualcapture.ManualCaptureScene;
import com.htc.camera.menu.SettingsMenu;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.rotate.UIRotation;
import com.htc.camera.ui.ISwitchCameraCarouselUI;
import com.htc.camera.ui.IViewfinder;
import com.htc.camera.widget.ColorMultiplyRenderer;
import com.htc.camera.zoe.IZoeController;
import com.htc.lib1.cc.view.viewpager.HtcPagerAdapter;
import com.htc.lib1.cc.view.viewpager.HtcViewPager;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.cc.widget.HtcIconButton;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Grid menu component; all of its UI is created on first open, so members that touch views assume
 * setupUI has already run.
 */
public class CameraMenuUI extends ICameraMenuUI {

    /**
     * Cells per page. With ROW_MAX_COUNT columns this gives two rows of three. List position p
     * sits on page p / 6 in slot p % 6, at column slot % 3 and row slot / 3. For example, position
     * 8 is page 1, slot 2, column 2, row 0.
     */
    private static final int PAGE_SIZE = 6;
    /**
     * Columns per row. It is also the number of page indicator dots, and the threshold below which
     * the grid collapses to a single row: with three or fewer menu entries, heights, paddings and
     * top margins are forced to one row.
     */
    private static final int ROW_MAX_COUNT = 3;
    /**
     * Private message codes handled in handleMessage; most are posted with a delay so the work
     * runs after an animation finishes.
     */
    private static final int MSG_VIEW_ANIMATION = 10002;
    private static final int MSG_SCALE_ANIMATION = 10001;
    private static final int MSG_END_DRAG_EVENT = 10003;
    private static final int MSG_SCROLL_UP = 10004;
    private static final int MSG_SCROLL_DOWN = 10005;
    private static final int MSG_SET_CAPTUREMODE = 10006;
    private static final int MSG_CLOSE_MENU = 10007;
    /**
     * Sentinel position returned by pointToViewPosition when the point hits the last cell while
     * the add entry is shown. setCaptureMode treats it as the add entry and opens the hidden-mode
     * list instead of switching mode.
     */
    private static final int ADD_CAPTUREMODE_INDEX = 99;

    /**
     * OPEN is set by openCameraMenuUI. CLOSING is set while a close waits for the preview to
     * restart, or during a close started by setCaptureMode. CLOSED is set at the end of
     * closeCameraMenuUI. The menu button only reacts in OPEN and CLOSED.
     */
    enum MenuState {
        OPEN, DRAGGING, CLOSED, CLOSING
    }

    /**
     * DROP_TO_DELETE makes MSG_END_DRAG_EVENT re-rotate the whole UI and keeps the dragged cell
     * visible when pages are rebuilt. DRAG_TO_REORDER makes scaleAnimation skip the floating
     * clone.
     */
    enum DragState {
        DROP_TO_REORDER, DROP_TO_DELETE, DRAG_TO_REORDER
    }

    /**
     * Used two ways: entries in m_MenuTable and m_MenuList carry the mode name, icon and display
     * name, while the per-cell instances made in instantiateItem hold only views and the name. No
     * equals is defined, so contains and remove on the lists match by object identity.
     */
    static class MenuItem {
        public ImageView mImageView;
        public TextView mTextView;
        public String mItemName;
        public int mIconResourceId;
        public String mDisplayName;

        public MenuItem(String itemName, int iconID, String displayName) {
            this.mItemName = itemName;
            this.mIconResourceId = iconID;
            this.mDisplayName = displayName;
        }

        public MenuItem() {
        }
    }

    /**
     * Settings key holding the mItemName values in menu order joined by ';'. updateCaptureModes
     * writes it and getCaptureModes reads it back.
     */
    static private final String PREF_CAPTURE_MODE_ORDER_LIST = "user_capture_mode_order_list";

    // ----------------------------------------------------------------------------------------------
    // Menu members
    // ----------------------------------------------------------------------------------------------
    IAudioManager mAudioManager;
    /**
     * Played on open only when openCameraMenuUI gets playSound true and this handle is non-null.
     */
    Handle mManageCam_EnterexitSoundHandle;
    private Handle mManageCam_PaginationSoundHandle;
    /**
     * Tap sound played by setCaptureMode when a mode is chosen or the add entry is tapped.
     */
    private Handle mManagecam_TapHandle;
    /**
     * Base paddings captured once in setupUI from the inflated layout. expendMenuViewPager adds
     * centring padding on top of them and shinkMenuViewPager restores them.
     */
    private int mMenuViewPagerPaddingBottom;
    private int mMenuViewPagerPaddingRight;
    private int mMenuViewPagerPaddingTop;
    /**
     * Keeps expendMenuViewPager and shinkMenuViewPager from reapplying the same layout;
     * forceExpend bypasses it.
     */
    private boolean mMenuViewPagerisExpended;
    /**
     * Looked up lazily in closeCameraMenuUI before any closing block handle is released.
     */
    private CaptureUIBlocker m_BlockManager;
    ViewGroup m_CameraMenuContainer;
    HtcViewPager m_CameraMenuViewPager;
    CameraMenuPageAdaper m_CameraMenuViewPagerAdapter;
    private ImageView m_CameraMenubtn;
    /**
     * Capture UI block held while closing. Both closeCameraMenuUI and setCaptureMode release it
     * and null it so it is never released twice.
     */
    private Handle m_ClosingBlockHandle;
    View m_CurrentLongPressedView;
    LinearLayout m_DeleteIconContainer;
    IRotateDialogManager m_DialogManager;
    DragState m_DragState;
    GestureDetector m_GestureDetector;
    HtcIconButton m_GlobalSettingsBtn;
    HtcAlertDialog m_GlobalSettingsDialog;
    Handle m_GlobalSettingsDialogHandle;
    SettingsMenu m_GlobalSettingsMenu;
    /**
     * Mirrors whether m_plusMenuItem is in the list. pointToViewPosition uses it to map the last
     * cell to ADD_CAPTUREMODE_INDEX.
     */
    boolean m_IsAddButtonVisible;
    /**
     * True while the grid slides in or a reorder animation runs. It stops the menu button from
     * reopening the menu and is cleared when the scale message or slide-in ends.
     */
    boolean m_IsAnimating;
    boolean m_IsAnimationFilter;
    boolean m_IsCaptureModeChanged;
    boolean m_IsHandleDropEvent;
    /**
     * Set on open when the preview was started or starting and had to be stopped. Close uses it to
     * know the preview must be restarted, and clears it before restarting so the restart happens
     * once.
     */
    boolean m_IsPreviewStoppedByCameraMenu;
    /**
     * Consumed by the next open, which then forces the adapter to rebuild its pages.
     */
    boolean m_IsRelayoutNeeded;
    /**
     * Mode name to item definition. Cells and drag clones look up icon and display name here by
     * mItemName, and its insertion order is the fallback list order in service mode.
     */
    LinkedHashMap<String, MenuItem> m_MenuTable;
    /**
     * Three dots, one per page, indexed in step with ROW_MAX_COUNT in updatePageIndicatorState.
     */
    private ImageView[] m_PageIndicator;
    private LinearLayout m_PageIndicatorContainer;
    private View m_ScrollDownView;
    private View m_ScrollUpView;
    /**
     * Navigation bar handle held while the menu is open; taken once on open and released on close.
     */
    private Handle m_ShowSystemBarHandle;
    ISwitchCameraCarouselUI m_SwitchCameraCarouselUI;
    IViewfinder m_Viewfinder;
    private IZoeController m_ZoeController;
    ICaptureModeManager m_captureModeManager;
    private final Drawable m_SolidShape = getCameraActivity().getResources().getDrawable(2130837683);
    /**
     * m_Shape is the normal cell background and m_HighlightShape the current mode's, whose stroke
     * is set in initializeOverride. These initializers run right after the superclass constructor,
     * so they rely on the activity already handed to it.
     */
    private final Drawable m_Shape = getCameraActivity().getResources().getDrawable(2130837681);
    private final Drawable m_HighlightShape = getCameraActivity().getResources().getDrawable(2130837682);
    /**
     * The add entry. Its name matches no capture mode, so setCaptureMode opens the hidden-mode
     * list for it, and updateAddButtonState keeps it last in the list.
     */
    private final MenuItem m_plusMenuItem = new MenuItem("addModeToMenu", 2130837569,
            getCameraActivity().getString(R.string.camera_menu_add_camera_string));
    /**
     * Ordered menu entries. The adapter is built with this same list object, so its deleteItem and
     * addItem calls reorder this list directly.
     */
    ArrayList<MenuItem> m_MenuList = new ArrayList<MenuItem>();
    /**
     * Index whose cell currently has the highlight background; -1 until the first highlight.
     */
    private int mHighlightPosition = -1;
    /**
     * List indexes of the dragged item and the drop target; -1 when no drag is in progress.
     * rotateUI and instantiateItem change behaviour while mDragPosition is set.
     */
    int mDragPosition = -1;
    int mDropPosition = -1;
    /**
     * Tapped list index read when MSG_SET_CAPTUREMODE arrives; -1 means nothing to select.
     */
    int mTapPosition = -1;
    final Point mTapPoint = new Point();
    /**
     * Set on open for HDR, EIS and manual scenes. While set, deferred close messages (arg1 1) are
     * ignored and only forced closes go through.
     */
    private boolean m_NeedWaitFirstFrameReady = false;
    /**
     * Rotation applied to cells and clones while a drag is in progress, in place of the live UI
     * rotation.
     */
    UIRotation m_LockRotation = UIRotation.SCREEN_ROTATION;
    MenuState mMenuState = MenuState.CLOSED;
    /**
     * When set, open skips the slide-in, setCaptureMode works even if the menu is not OPEN, and
     * highlight sync may jump the pager to the highlighted page.
     */
    boolean mNeedToShowNewCreateMode = false;
    /**
     * Guards against starting the hidden-mode list activity twice from repeated add taps.
     */
    boolean mHiddenCaptureModeActivityStarted = false;

    private GestureDetector.SimpleOnGestureListener mGestureDetectorListener = new CameraMenuGestureListener(this);

    private View.OnDragListener mDragListener = new CameraMenuDragListener(this);

    public CameraMenuUI(HTCCamera camera) {
        super("CameraMenuUI", true, camera, false);
    }

    /**
     * Runs the delayed steps of drag and drop: applying a reorder, finishing the drop animation,
     * restoring rotation after a drag, page scrolling, tap selection and deferred closing. Unknown
     * codes go to the superclass.
     */
    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_SCALE_ANIMATION:
                LOG.V(TAG, "MSG_SCALE_ANIMATION_FINISHED");
                // Payload is {dragged index, floating clone view, drop index}. A dragged index of
                // -1 means no clone was made and only the refresh below runs.
                Object[] obj = (Object[]) msg.obj;
                final int draggedPos = (Integer) obj[0];
                if (draggedPos != -1) {
                    // Finds which loaded page holds draggedPos, defaulting to page 0. For example,
                    // draggedPos 7 lies in 6..11, so it is page 1.
                    int currentPage = 0;
                    for (int i = 0; i < m_CameraMenuViewPager.getChildCount(); i++) {
                        if (isBelongToCurrentPage(draggedPos, i))
                            currentPage = i;
                    }
                    // Shows the real cell again and removes the clone that covered it during the
                    // drop animation.
                    View originalView = getViewPage(currentPage).getChildAt(draggedPos % PAGE_SIZE);
                    originalView.setVisibility(View.VISIBLE);
                    View view = (View) obj[1];
                    view.setVisibility(View.GONE);
                    m_CameraMenuContainer.removeView(view);
                }
                // After the animation, rebuild pages from the reordered list, reapply the
                // highlight to the current mode and save the new order.
                m_IsAnimating = false;
                m_CameraMenuViewPagerAdapter.notifyDataSetChanged();
                updateHighlightItem();
                updateCaptureModes();
                break;
            case MSG_VIEW_ANIMATION:
                // Payload is {source index, target index}. The item is removed and reinserted, so
                // dragging from 1 to 4 makes the old items 2..4 move up one slot.
                // reorderGridView(4) then animates cells 4..1 one step back before mDragPosition
                // becomes 4.
                obj = (Object[]) msg.obj;
                LOG.V(TAG, "MSG_VIEW_ANIMATION start: " + (Integer) obj[1] + " end: "
                        + (Integer) obj[0]);
                m_IsAnimationFilter = false;
                if ((Integer) obj[0] >= 0 && (Integer) obj[0] < m_CameraMenuViewPagerAdapter.size()) {
                    MenuItem item = (MenuItem) m_CameraMenuViewPagerAdapter.getItem((Integer) obj[0]);
                    m_CameraMenuViewPagerAdapter.deleteItem(item);
                    m_CameraMenuViewPagerAdapter.addItem((Integer) obj[1], item);
                    reorderGridView((Integer) obj[1]);
                    mDragPosition = (Integer) obj[1];
                }
                break;
            case MSG_END_DRAG_EVENT:
                // Cleared before rotating because rotateUI only rotates the grid and settings
                // button when mDragPosition is -1.
                mDropPosition = -1;
                mDragPosition = -1;
                if (m_DragState == DragState.DROP_TO_DELETE) {
                    rotateUI(getUIRotation(), false);
                } else {
                    rotateView(m_GlobalSettingsBtn, getUIRotation(), 0);
                }
                break;
            case MSG_SCROLL_UP:
                scrollUp();
                break;
            case MSG_SCROLL_DOWN:
                scrollDown();
                break;
            case MSG_SET_CAPTUREMODE:
                // Selects the tapped mode with sound but without closing the menu.
                if (mTapPosition >= 0)
                    setCaptureMode(mTapPosition, true, false);
                break;
            case MSG_CLOSE_MENU:
                // arg1 0 is a forced close from sendCloseMenuMessage(true); a deferred close (arg1
                // 1) is dropped while waiting for the first frame.
                if (!m_NeedWaitFirstFrameReady || msg.arg1 == 0) {
                    closeCameraMenuUI();
                } else {
                    LOG.V(TAG, "wait for first preview callback to close menu");
                }
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }

    /**
     * Posts MSG_CLOSE_MENU with arg1 0 when bForceNow is true, else 1, so handleMessage can tell
     * forced closes from deferred ones.
     */
    final void sendCloseMenuMessage(final boolean bForceNow) {
        sendMessage(this, MSG_CLOSE_MENU, bForceNow ? 0 : 1, 0, null);
    }

    @Override
    public void openCameraMenuUI() {
        openCameraMenuUI(true);
    }

    /**
     * Order matters: views are inflated and sized first, the preview is stopped before the grid
     * shows, and the capture UI is closed before the state is published as Opened.
     */
    final void openCameraMenuUI(boolean playSound) {
        final HTCCamera camera = getCameraActivity();

        setupUI();
        // Forced so a grid left shrunk is stretched back to full screen height each time it opens.
        expendMenuViewPager(true);
        if (m_IsRelayoutNeeded) {
            m_IsRelayoutNeeded = false;
            LOG.W(TAG, "onEventReceived() - Force updating layout");
            if (m_CameraMenuViewPagerAdapter != null)
                m_CameraMenuViewPagerAdapter.notifyDataSetChanged();
        }
        if (m_ShowSystemBarHandle == null)
            m_ShowSystemBarHandle = getCameraActivity().showNavigationBar();
        // The preview is stopped only when it is started or starting. The flag tells close to
        // restart it.
        m_IsPreviewStoppedByCameraMenu = getCameraActivity().getProperty(HTCCamera.PROPERTY_CAMERA_PREVIEW_STATE) == CameraPreviewState.STARTED ||
                getCameraActivity().getProperty(HTCCamera.PROPERTY_CAMERA_PREVIEW_STATE) == CameraPreviewState.STARTING;
        if (m_IsPreviewStoppedByCameraMenu) {
            LOG.W(TAG, "openCameraMenuUI() - Stop preview for capture mode change first");
            getCameraActivity().stopPreview();
        }
        if (m_CameraMenuContainer.getVisibility() != View.VISIBLE)
            m_CameraMenuContainer.setVisibility(View.VISIBLE);
        updateHighlightItem();
        updatePageIndicatorState();
        mMenuState = MenuState.OPEN;
        m_IsCaptureModeChanged = false;
        if (mAudioManager != null && playSound && mManageCam_EnterexitSoundHandle != null)
            mAudioManager.playInMemorySound(mManageCam_EnterexitSoundHandle, 0, false);
        LOG.E(TAG, "openCameraMenuUI --- mNeedToShowNewCreateMode?" + mNeedToShowNewCreateMode);
        // A newly created mode opens without the slide-in.
        if (!mNeedToShowNewCreateMode)
            showGridUIAnimation();

        showUI(m_GlobalSettingsBtn, true, false);
        rotateView(m_GlobalSettingsBtn, getUIRotation(), 0);

        // HDR, EIS and manual scenes make deferred closes wait; every other scene clears the flag.
        EffectBase scene = camera.currentScene.getValue();
        if (scene instanceof HdrScene || scene instanceof EisScene || scene instanceof ManualCaptureScene) {
            m_NeedWaitFirstFrameReady = true;
        } else {
            m_NeedWaitFirstFrameReady = false;
        }
        camera.closeCaptureUI();

        cameraMenuState.setValue(propertyOwnerKey, UIState.Opened);
    }

    final void closeCameraMenuUI() {
        closeCameraMenuUI(false);
    }

    /**
     * forceClose makes the teardown continue even after a successful preview restart.
     */
    final void closeCameraMenuUI(final boolean forceClose) {
        final HTCCamera camera = getCameraActivity();
        // If the menu stopped the preview and it is not running, the camera is not idle, paused or
        // resetting: restart the preview first. On success and without forceClose, it returns with
        // state CLOSING and the flag cleared, so a later call goes straight to teardown. A failed
        // restart falls through and closes anyway.
        if (m_IsPreviewStoppedByCameraMenu
                && camera.getProperty(HTCCamera.PROPERTY_CAMERA_PREVIEW_STATE) != CameraPreviewState.STARTED
                && !camera.isIdle()
                && !camera.isActivityPaused.getValue()
                && !this.getCameraActivity().isResettingToDefault.getValue()) {
            LOG.W(TAG, "closeCameraMenuUI() - Preview is stopped by menu, restart preview and close later");
            m_IsPreviewStoppedByCameraMenu = false;
            mMenuState = MenuState.CLOSING;
            if (getCameraActivity().startPreview(null)) {
                if (!forceClose)
                    return;
            } else {
                LOG.E(TAG, "closeCameraMenuUI() - Fail to restart preview");
            }
        }
        if (m_BlockManager == null)
            m_BlockManager = this.getUIComponent(CaptureUIBlocker.class);
        if (m_ClosingBlockHandle != null) {
            m_BlockManager.unblockCaptureUI(m_ClosingBlockHandle);
            m_ClosingBlockHandle = null;
        }
        if (m_ShowSystemBarHandle != null) {
            getCameraActivity().hideNavigationBar(m_ShowSystemBarHandle);
            m_ShowSystemBarHandle = null;
        }

        // Reached with the flag still set when the first branch was skipped, for example when idle
        // or paused; the preview is restarted here once.
        if (m_IsPreviewStoppedByCameraMenu) {
            m_IsPreviewStoppedByCameraMenu = false;
            LOG.W(TAG, "onEventReceived() - Resume preview");
            getCameraActivity().startPreview(null);
        }
        // Hidden at once only when idle or paused; otherwise hideGridUIAnimation below slides it
        // off screen.
        if (getCameraActivity().isIdle() || getCameraActivity().isActivityPaused.getValue())
            showUI(m_CameraMenuContainer, false, false);
        mMenuState = MenuState.CLOSED;
        m_IsCaptureModeChanged = false;
        mDragPosition = -1;
        m_DragState = null;
        hideGridUIAnimation();
        mNeedToShowNewCreateMode = false;
        // Also dismisses the global settings dialog if it is showing.
        if (m_GlobalSettingsDialogHandle != null) {
            m_DialogManager.hideDialog(m_GlobalSettingsDialogHandle);
            m_GlobalSettingsDialogHandle = null;
        }
        camera.openCaptureUI();
        cameraMenuState.setValue(propertyOwnerKey, UIState.Closed);
    }

    /**
     * Looks up sibling components, loads sounds, wires the menu button and registers every camera
     * and capture-mode listener. It runs before any menu view exists, since the grid is inflated
     * later in setupUI.
     */
    @Override
    protected void initializeOverride() {
        super.initializeOverride();
        final HTCCamera camera = getCameraActivity();
        m_captureModeManager = this.getComponent(ICaptureModeManager.class);
        mAudioManager = this.getComponent(IAudioManager.class);
        if (mAudioManager == null)
            LOG.W(TAG, "linkToOptionalServiceComponents() - Cannot find IAudioManager interface");
        m_Viewfinder = this.getComponent(IViewfinder.class);
        m_ZoeController = this.getComponent(IZoeController.class);

        // The pagination sound is loaded only while the enter/exit handle is still null.
        if (mAudioManager != null && mManageCam_EnterexitSoundHandle == null)
            mManageCam_PaginationSoundHandle = mAudioManager.loadSoundToMemory(R.raw.manage_cam_pagination);

        m_CameraMenubtn = (ImageView) camera.findViewById(R.id.Camera_function_btn);

        // For Chinese display languages, the bottom bar height is set to the picker bar image
        // height. Only its bounds are decoded, so no pixels are allocated.
        if (FeatureConfig.isSupportChinaSenseFeature()) {
            switch (Util.getChinaSenseLanguage()) {
                case TraditionalChinese:
                case SimplifiedChinese:
                    View bottomView = camera.findViewById(R.id.capture_function_layout);
                    ViewGroup.LayoutParams lp = bottomView.getLayoutParams();
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inJustDecodeBounds = true;
                    BitmapFactory.decodeResource(getResources(), R.drawable.picker_bar, opts);
                    lp.height = opts.outHeight;
                    break;
                default:
                    break;
            }
        }
        m_CameraMenubtn.setClickable(true);
        m_CameraMenubtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps are ignored while there are no capture modes to show.
                if (m_captureModeManager.captureModeList.getValue().size() == 0)
                    return;
                // OPEN closes and CLOSED opens unless an animation is running; CLOSING and
                // DRAGGING ignore the tap.
                switch (mMenuState) {
                    case OPEN:
                        closeCameraMenuUI();
                        break;
                    case CLOSED:
                        if (m_IsAnimating)
                            return;
                        openCameraMenuUI();
                        break;
                    default:
                        break;
                }
            }
        });
        m_CameraMenubtn.setOnTouchListener(new CameraMenuUI$4(this));
        ((GradientDrawable) m_HighlightShape).setStroke(getDimension(R.dimen.camera_menu_stroke_width),
                ColorMultiplyRenderer.getCategoryColor(camera));

        camera.isFirstPreviewFrameReceived.addChangedCallback(new CameraMenuUI$5(this));
        camera.addPropertyChangedCallback(HTCCamera.PROPERTY_CAMERA_PREVIEW_STATE, new CameraMenuUI$6(this));
        camera.addEventHandler(HTCCamera.EVENT_RESUMING, new CameraMenuUI$7(this));
        camera.addEventHandler(HTCCamera.EVENT_DEACTIVATED, new CameraMenuUI$8(this));
        camera.isCaptureUIOpen.addChangedCallback(new CameraMenuUI$9(this));
        // Each legacy trigger pairs an activity property with the value Boolean.TRUE.
        legacyTriggers.add(new CameraMenuCloseTrigger(this, getCameraActivity().isCoverClosed, Boolean.TRUE));
        legacyTriggers.add(new CameraMenuNewModeTrigger(this, getCameraActivity().isActivityPaused, Boolean.TRUE));
        legacyTriggers.add(new CameraMenuRefreshTrigger(this, getCameraActivity().isResettingToDefault, Boolean.TRUE));
        camera.keyDownEvent.addHandler(new CameraMenuBackKeyHandler(this));
        camera.takingPictureState.addChangedCallback(new CameraMenuTakingPictureListener(this));
        camera.recordingState.addChangedCallback(new CameraMenuRecordingStateListener(this));
        camera.hasDialog.addChangedCallback(new CameraMenuGlobalSettingsListener(this));
        m_captureModeManager.addEventHandler(ICaptureModeManager.EVENT_CAPTURE_MODE_CREATED, new CameraMenuCaptureModeCreatedHandler(this));
        m_captureModeManager.addEventHandler(ICaptureModeManager.EVENT_CAPTURE_MODE_CHANGED, new CameraMenuCaptureModeChangeHandler(this));
        m_captureModeManager.addEventHandler(ICaptureModeManager.EVENT_CAPTURE_MODE_DELETED, new CameraMenuCaptureModeDeletedHandler(this));
        // The single-shot listener is registered only when the optional controller component
        // exists.
        if (m_ZoeController != null)
            m_ZoeController.isSingleShotMode.addChangedCallback(new CameraMenuButtonVisibilityListener(this));
    }

    /**
     * Inflates and wires the menu only on the first call, guarded by the pager being null; later
     * calls do nothing.
     */
    private void setupUI() {
        if (m_CameraMenuViewPager == null) {
            // The list must exist before the adapter is created, because the adapter wraps the
            // same list object.
            if (m_MenuList.isEmpty())
                initMenuList(false);
            final HTCCamera camera = getCameraActivity();

            ViewStub viewStub = (ViewStub) camera.findViewById(R.id.camera_menu_stub);
            m_CameraMenuContainer = (ViewGroup) viewStub.inflate();
            m_CameraMenuViewPager = (HtcViewPager) m_CameraMenuContainer.findViewById(R.id.camera_menu_viewpager);

            // Base paddings are read before expendMenuViewPager changes them, so later expand and
            // shrink calls start from the layout's own values.
            mMenuViewPagerPaddingTop = m_CameraMenuViewPager.getPaddingTop();
            mMenuViewPagerPaddingBottom = m_CameraMenuViewPager.getPaddingBottom();
            mMenuViewPagerPaddingRight = m_CameraMenuViewPager.getPaddingRight();
            expendMenuViewPager();

            // The adapter shares m_MenuList, so list edits take effect after notifyDataSetChanged.
            m_CameraMenuViewPagerAdapter = new CameraMenuPageAdaper(camera, m_MenuList);
            m_GestureDetector = new GestureDetector(camera, mGestureDetectorListener);
            m_CameraMenuViewPager.setAdapter(m_CameraMenuViewPagerAdapter);
            // vertical paging
            m_CameraMenuViewPager.setOrientation(1);
            m_CameraMenuViewPager.setOnDragListener(mDragListener);

            // Keeps pages within two of the current one attached. With at most three pages, all of
            // them stay children of the pager, which getViewPage and the page-search loops depend
            // on.
            m_CameraMenuViewPager.setOffscreenPageLimit(2);
            m_DeleteIconContainer = (LinearLayout) camera.findViewById(R.id.delete_container);
            m_DeleteIconContainer.setOnDragListener(mDragListener);
            showUI(m_DeleteIconContainer, false, false);

            m_PageIndicatorContainer = (LinearLayout) camera.findViewById(R.id.camera_menu_indicator);
            m_PageIndicator = new ImageView[3];
            m_PageIndicator[0] = (ImageView) m_PageIndicatorContainer.findViewById(R.id.page_indication_1);
            m_PageIndicator[1] = (ImageView) m_PageIndicatorContainer.findViewById(R.id.page_indication_2);
            m_PageIndicator[2] = (ImageView) m_PageIndicatorContainer.findViewById(R.id.page_indication_3);

            m_ScrollUpView = camera.findViewById(R.id.scroll_up_container);
            m_ScrollUpView.setOnDragListener(mDragListener);

            m_ScrollDownView = getCameraActivity().findViewById(R.id.scroll_down_container);
            m_ScrollDownView.setOnDragListener(mDragListener);

            m_GlobalSettingsBtn = (HtcIconButton) camera.findViewById(R.id.camera_menu_setting_button);
            m_GlobalSettingsBtn.setIconResource(R.drawable.ic_setting);

            // On devices with a navigation bar, the pager, indicator and delete area are pushed in
            // by its height so they are not drawn under it.
            if (ScreenResolution.CURRENT.hasNavigationBar) {
                int navigationBarHeight = ScreenResolution.CURRENT.navigationBarHeight;
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)m_CameraMenuViewPager.getLayoutParams();
                layoutParams.rightMargin += navigationBarHeight;
                m_CameraMenuViewPager.requestLayout();

                layoutParams = (ViewGroup.MarginLayoutParams)m_PageIndicatorContainer.getLayoutParams();
                layoutParams.rightMargin += navigationBarHeight;
                m_PageIndicatorContainer.requestLayout();

                layoutParams = (ViewGroup.MarginLayoutParams)m_DeleteIconContainer.getLayoutParams();
                layoutParams.rightMargin += navigationBarHeight;
                m_DeleteIconContainer.requestLayout();
            }

            // Touches on the empty container area go to the gesture detector.
            m_CameraMenuContainer.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return m_GestureDetector.onTouchEvent(event);
                }

            });

            m_CameraMenuViewPager.setOnPageChangeListener(new CameraMenuUI$22(this));
            m_CameraMenuViewPager.setOnTouchListener(new CameraMenuUI$23(this));
            m_GlobalSettingsBtn.setOnClickListener(new CameraMenuUI$24(this, camera));
        }
    }

    /**
     * Hides the menu button when the capture UI is closed, or in single-shot mode while the
     * taking-picture state equals Starting or TakingPicture. Otherwise it shows it.
     */
    void updateCameraMenuButtonVisibility() {
        final HTCCamera camera = getCameraActivity();
        if (!camera.isCaptureUIOpen.getValue())
        {
            showUI(m_CameraMenubtn, false, false);
        }
        else if (m_ZoeController != null && m_ZoeController.isSingleShotMode.isTrue()
                && (camera.takingPictureState.equals(TakingPictureState.Starting) || camera.takingPictureState
                .equals(TakingPictureState.TakingPicture)))
            showUI(m_CameraMenubtn, false, false);
        else
            showUI(m_CameraMenubtn, true, true);
    }

    /**
     * Saves the adapter's current order, e.g. "A;B;addModeToMenu". The add entry's name is saved
     * too, but on reload it is skipped because getCaptureModes runs before updateAddButtonState
     * puts it back into m_MenuTable. Nothing is saved in service mode.
     */
    final void updateCaptureModes() {
        if (!getCameraActivity().isServiceMode()) {
            StringBuilder bld = new StringBuilder();
            int size = m_CameraMenuViewPagerAdapter.size();
            for (int i = 0; i < size; ++i) {
                if (bld.length() > 0) bld.append(';');
                bld.append(((MenuItem)m_CameraMenuViewPagerAdapter.getItem(i)).mItemName);
            }
            String modeOrder = bld.toString();
            LOG.V(TAG, "updateCaptureModes() - " + modeOrder);
            getSettings().set(PREF_CAPTURE_MODE_ORDER_LIST, modeOrder);
        }
    }

    /**
     * Appends to m_MenuList in up to three passes; duplicates are avoided by identity. With
     * isUpdate, built-in modes come first in manager order; then names from the saved order; then
     * any mode still missing, in manager order. For example, saved "B;A" with modes A, B, C gives
     * B, A, C when isUpdate is false.
     */
    private void getCaptureModes(boolean isUpdate) {
        List<CaptureMode> allCaptureModes = m_captureModeManager.captureModeList.getValue();
        if (isUpdate) {
            int cmSize = allCaptureModes.size();
            for (int i = 0; i < cmSize; ++i) {
                CaptureMode cm = allCaptureModes.get(i);
                if (cm.isUserDefined()) continue;
                MenuItem menuItem = m_MenuTable.get(cm.getName());
                if (menuItem != null) {
                    LOG.V(TAG, "[1] m_MenuList: " + menuItem.mDisplayName);
                    m_MenuList.add(menuItem);
                }
            }
        }
        String captureModeNameList = getSettings().getString(PREF_CAPTURE_MODE_ORDER_LIST, null);
        LOG.V(TAG, "PREF_CAPTURE_MODE_ORDER_LIST: " + captureModeNameList);
        if (captureModeNameList != null) {
            for (String name: captureModeNameList.split(";")) {
                MenuItem menuItem = m_MenuTable.get(name);
                if (menuItem != null) {
                    if (!m_MenuList.contains(menuItem)) {
                        LOG.V(TAG, "[2] m_MenuList: " + menuItem.mDisplayName);
                        m_MenuList.add(menuItem);
                    }
                }
                else if (name.equals("Main Camera (Photo) Mode")) {
                    menuItem = m_MenuTable.get("Main Camera Capture Mode");
                    if (menuItem != null && !m_MenuList.contains(menuItem)) {
                        LOG.V(TAG, "[2] m_MenuList: " + menuItem.mDisplayName);
                        m_MenuList.add(menuItem);
                    }
                }
            }
        }
        for (CaptureMode cm : allCaptureModes) {
            MenuItem menuItem = m_MenuTable.get(cm.getName());
            if (menuItem != null && !m_MenuList.contains(menuItem)) {
                LOG.V(TAG, "[3] m_MenuList: " + menuItem.mDisplayName);
                m_MenuList.add(menuItem);
            }
        }
    }

    @Override
    protected void onUIRotationChanged(UIRotation oldRotation, UIRotation newRotation) {
        rotateUI(newRotation, true);
    }

    @Override
    protected void onEnteringFakeUIRotation(UIRotation oldRotation, UIRotation fakeOrientation) {
        // While a fake rotation is active, only the menu button is held at the old rotation.
        rotateView(m_CameraMenubtn, oldRotation, 0);
    }

    @Override
    protected void onExitingFakeUIRotation(UIRotation oldRotation, UIRotation newRotation) {
        onUIRotationChanged(oldRotation, newRotation);
    }

    /**
     * Rotates over 400 ms when animated, or instantly. The settings button and grid cells follow
     * only when no drag is active, so dragged cells keep m_LockRotation.
     */
    private void rotateUI(UIRotation rotation, boolean isAnim) {
        int duration = isAnim ? 400 : 0;
        rotateView(m_CameraMenubtn, rotation, duration);
        if (mDragPosition == -1) {
            rotateView(m_GlobalSettingsBtn, rotation, duration);
            if (m_CameraMenuViewPager != null) {
                for (int z = 0; z < m_CameraMenuViewPager.getChildCount(); z++) {
                    ViewGroup page = getViewPage(z);
                    for (int i = 0; i < page.getChildCount(); i++)
                        rotateView(page.getChildAt(i), rotation, duration);
                }
            }
        }
    }

    /**
     * Rebuilds the table from the manager's modes, orders the list, then adds or removes the add
     * entry. Service mode leaves out user-defined modes and skips the saved order.
     */
    final void initMenuList(boolean isUpdate) {
        final HTCCamera camera = getCameraActivity();
        if (m_MenuTable == null)
            m_MenuTable = new LinkedHashMap<String, MenuItem>();
        m_MenuTable.clear();
        m_MenuList.clear();
        List<CaptureMode> allCaptureModes = m_captureModeManager.captureModeList.getValue();
        for (CaptureMode cm : allCaptureModes) {
            int iconResourceId = cm.getImageResourceId(CaptureMode.ImageUsage.CAMERA_MENU);
            if (getCameraActivity().isServiceMode()) {
                if (!cm.isUserDefined())
                    m_MenuTable.put(cm.getName(), new MenuItem(cm.getName(), iconResourceId, cm
                            .getDisplayName()));
            } else {
                m_MenuTable.put(cm.getName(), new MenuItem(cm.getName(), iconResourceId, cm
                        .getDisplayName()));
            }
        }
        if (!camera.isServiceMode())
            getCaptureModes(isUpdate);
        updateAddButtonState();
        // If nothing was ordered, as in service mode where the add entry is also removed, the list
        // becomes the table values in insertion order. This is a new list object, not a refill of
        // the old one.
        m_MenuList = m_MenuList.size() > 0 ? m_MenuList : new ArrayList<MenuItem>(m_MenuTable.values());
    }

    @Override
    protected void deinitializeOverride() {
        super.deinitializeOverride();
    }

    /**
     * Animates the cells between the old slot and dragPos after the list has already been
     * reordered. When moving later, cells step back one slot down to mDragPosition, or to the
     * current page's first slot. When moving earlier, cells step forward up to mDragPosition, or
     * to the page's last slot. From 4 to 1: cells 1..4 each move to i + 1.
     */
    private void reorderGridView(int dragPos) {
        m_IsAnimating = true;
        if (dragPos >= mDragPosition) {
            int end = isBelongToCurrentPage(mDragPosition) ? mDragPosition : m_CameraMenuViewPager.getCurrentItem() * PAGE_SIZE;
            LOG.V(TAG, "reorderGridView move left from " + mDragPosition
                    + " to " + dragPos + " endpos: " + end);
            // A target before the end bound only animates the drag-to-drop pair.
            if (dragPos < end) {
                viewAnimation(mDragPosition, mDropPosition);
            } else {
                for (int i = dragPos; i >= end; i--) {
                    viewAnimation(i, i - 1);
                }
            }
        } else if (dragPos < mDragPosition) {
            int end = isBelongToCurrentPage(mDragPosition) ? mDragPosition : ((m_CameraMenuViewPager.getCurrentItem() + 1) * PAGE_SIZE) - 1;
            LOG.V(TAG, "reorderGridView move right from " + dragPos + " to "
                    + mDragPosition + " endpos: " + end);
            for (int i = dragPos; i <= end; i++) {
                viewAnimation(i, i + 1);
            }
        }
    }

    /**
     * The drop cell gets a 0.90 to 1.0 scale over 650 ms, and a drop equal to the drag stops
     * there. The dragged cell itself is skipped because it is hidden. Other cells glide to the
     * target slot, or are hidden when the target leaves the current page. Each call plays the
     * pagination sound.
     */
    private void viewAnimation(int from, int to) {
        LOG.V(TAG, "viewAnimation start: " + from + " end: " + to
                + " drag pos: " + mDragPosition + " mDropPosition: " + mDropPosition);
        if (from == mDropPosition) {
            final int animDelay = 650;
            scaleAnimation(from, 0.90f, 1.0f, animDelay);
            if (mDragPosition == mDropPosition)
                return;
        }
        else if (from == mDragPosition) {
            return;
        }
        if (isBelongToCurrentPage(to)) {
            final int animDelay = 650;
            translateAnimation(from, to, animDelay);
        }
        else {
            View fromView = getViewPage(m_CameraMenuViewPager.getCurrentItem()).getChildAt(from % PAGE_SIZE);
            fromView.setVisibility(View.INVISIBLE);
        }
        if (mAudioManager != null && mManageCam_PaginationSoundHandle != null)
            mAudioManager.playInMemorySound(mManageCam_PaginationSoundHandle, 0, false);
    }

    /**
     * Builds a floating copy of the cell at the given index with the highlight background. It is
     * placed in the container at the cell's grid location plus the pager's left and top, and
     * rotated like the cells.
     */
    private View cloneView(int from) {
        int[] to = getViewLocation(from);
        MenuItem beginItem = m_MenuTable.get(((MenuItem) m_CameraMenuViewPagerAdapter
                .getItem(from)).mItemName);
        View beginView = getViewPage(m_CameraMenuViewPager.getCurrentItem()).getChildAt(from % PAGE_SIZE);
        TextView beginTextView = (TextView) beginView.findViewById(R.id.item_name);
        View animView = getCameraActivity().getLayoutInflater().inflate(R.layout.capturemode_item, null);
        TextView textView = (TextView) animView.findViewById(R.id.item_name);
        ImageView imageView = (ImageView) animView.findViewById(R.id.item_icon);
        animView.setBackground(m_HighlightShape);
        if (beginItem.mIconResourceId != 0)
            imageView.setImageDrawable(getCameraActivity().getResources().getDrawable(beginItem.mIconResourceId).mutate());
        else
            imageView.setImageDrawable(null);
        textView.setText(beginItem.mDisplayName);
        RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(
                beginView.getWidth(), beginView.getHeight());
        animView.setLayoutParams(viewParams);
        RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        textViewParams.addRule(RelativeLayout.BELOW, R.id.item_icon);
        textViewParams.topMargin = getDimension(R.dimen.camera_menu_capturemode_icon_description_spacing);
        textView.setLayoutParams(textViewParams);
        m_CameraMenuContainer.addView(animView);
        animView.setX(to[0] + m_CameraMenuViewPager.getLeft());
        animView.setY(to[1] + m_CameraMenuViewPager.getTop());
        rotateView(animView, mDragPosition == -1 ? getUIRotation() : m_LockRotation, 0);

        return animView;
    }

    /**
     * Highlights the cell whose name matches the current mode; the last match wins. A null mode,
     * or no match, highlights index 0.
     */
    final void updateHighlightItem() {
        CaptureMode cm = m_captureModeManager.captureMode.getValue();
        if (cm == null) {
            setHighlighItem(0);
        } else {
            int highlightIndex = 0;
            if (m_CameraMenuViewPagerAdapter != null) {
                for (int i = 0; i < m_CameraMenuViewPagerAdapter.size(); i++) {
                    MenuItem item = (MenuItem) m_CameraMenuViewPagerAdapter.getItem(i);
                    if (item.mItemName.equals(cm.getName()))
                        highlightIndex = i;
                }
            }
            setHighlighItem(highlightIndex);
        }
    }

    /**
     * Clears the old highlight unless that cell is being dragged or is past the list end, then
     * highlights the new index.
     */
    private void setHighlighItem(int position) {
        if (m_CameraMenuViewPagerAdapter != null) {
            if (mHighlightPosition != mDragPosition
                    && mHighlightPosition < m_CameraMenuViewPagerAdapter.size()) {
                setMenuItemBackground(mHighlightPosition, m_Shape, false);
            }
            setMenuItemBackground(position, m_HighlightShape, true);
            mHighlightPosition = position;
            LOG.V(TAG, "setHighlighItem pos:" + position);
        }
    }

    /**
     * Finds the loaded page holding pos, defaulting to page 0, and sets the background of child
     * pos % 6. For example, pos 8 is page 1, child 2. With sync, the pager jumps there without
     * animation only when closed or showing a new mode.
     */
    private void setMenuItemBackground(int pos, Drawable targetShape,
                                       boolean sync) {
        int currentPage = 0;
        for (int i = 0; i < m_CameraMenuViewPager.getChildCount(); i++) {
            if (isBelongToCurrentPage(pos, i))
                currentPage = i;
        }
        if (sync && currentPage != m_CameraMenuViewPager.getCurrentItem()
                && (mMenuState == MenuState.CLOSED || mNeedToShowNewCreateMode))
            m_CameraMenuViewPager.setCurrentItem(currentPage, false);
        ViewGroup page = getViewPage(currentPage);
        LOG.V(TAG, "setMenuItemBackground page: " + currentPage + " count: " + page.getChildCount() + " pos: " + pos % PAGE_SIZE);
        page.getChildAt(pos % PAGE_SIZE).setBackground(targetShape);
    }

    /**
     * The message is delayed by the animation duration, so the refresh in handleMessage runs after
     * the scale finishes. When reordering, or when the cell is off the current page, no clone is
     * made and a -1 payload only triggers the refresh.
     */
    private void scaleAnimation(int from, float scaleStart, float scaleEnd, int animDuration) {
        LOG.V(TAG, "scaleAnimation pos: " + from);
        if (m_DragState == DragState.DRAG_TO_REORDER || !isBelongToCurrentPage(from)) {
            sendMessage(this, MSG_SCALE_ANIMATION, 0, 0, new Object[] {
                    -1, null, -1 }, animDuration);
        } else {
            View animView = cloneView(from);
            animView.setScaleX(scaleStart);
            animView.setScaleY(scaleStart);
            ViewPropertyAnimator animator = animView.animate();
            animator.setDuration(animDuration);
            animator.setInterpolator(new DecelerateInterpolator(3.8f));
            animator.scaleX(scaleEnd);
            animator.scaleY(scaleEnd);
            animator.start();

            sendMessage(this, MSG_SCALE_ANIMATION, 0, 0, new Object[] {
                    mDragPosition, animView, mDropPosition }, animDuration);
        }
    }

    private void translateAnimation(int from, int to, int animDuration) {
        LOG.V(TAG, "translate animation");
        // Target coordinates are relative to the page, the same space the cell's margins use.
        int[] toPosition = getViewLocation(to);
        View beginView = getViewPage(m_CameraMenuViewPager.getCurrentItem()).getChildAt(from % PAGE_SIZE);
        ViewPropertyAnimator animator = beginView.animate();
        animator.setDuration(animDuration);
        animator.setInterpolator(new DecelerateInterpolator(3.8f));
        animator.x(toPosition[0]);
        animator.y(toPosition[1]);
        animator.start();

    }

    /**
     * Starts the container one screen height down and slides it to the top over 450 ms.
     * m_IsAnimating is true for the duration, so the menu button cannot retrigger an open.
     */
    private void showGridUIAnimation() {
        if (m_CameraMenuContainer != null) {
            LOG.E(TAG, "showGridUIAnimation +++ setTranslationY :"+ DisplayDevice.SCREEN_HEIGHT);
            m_CameraMenuContainer.setTranslationY(DisplayDevice.SCREEN_HEIGHT);
            ViewPropertyAnimator animator = m_CameraMenuContainer.animate();
            animator.setDuration(450);
            animator.setInterpolator(new DecelerateInterpolator(3.8f));
            animator.y(0);
            animator.x(0);

            animator.setListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                    m_IsAnimating = true;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    m_IsAnimating = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

            });
            animator.start();
        }
    }

    /**
     * Slides the container one screen height down over 450 ms; low-end devices wait 100 ms and
     * take 750 ms.
     */
    private void hideGridUIAnimation() {
        if (m_CameraMenuContainer != null) {
            ViewPropertyAnimator animator = m_CameraMenuContainer.animate();
            int duration = 450;
            if (DisplayDevice.isLowEndDevice())
            {
                animator.setStartDelay(100);
                duration+=300;
            }

            animator.setDuration(duration);
            animator.setInterpolator(new DecelerateInterpolator(3.8f));
            animator.y(DisplayDevice.SCREEN_HEIGHT);
            animator.x(0);
            animator.start();
        }
    }

    private void scrollUp() {
        // Does nothing on the first page.
        if (m_CameraMenuViewPager.getCurrentItem() > 0) {
            m_CameraMenuViewPager.setCurrentItem(m_CameraMenuViewPager.getCurrentItem() - 1, true);
        }
    }

    private void scrollDown() {
        // Moves one page on, animated, while the page count exceeds the current index.
        if (m_CameraMenuViewPagerAdapter.getCount() > m_CameraMenuViewPager.getCurrentItem()) {
            m_CameraMenuViewPager.setCurrentItem(m_CameraMenuViewPager.getCurrentItem() + 1, true);
        }
    }

    /**
     * The menu button is enabled only when both picture taking and recording are Ready.
     */
    final void updateButtonStates() {
        final HTCCamera camera = getCameraActivity();
        boolean isEnabled = camera.takingPictureState.isValueEquals(TakingPictureState.Ready) &&
                camera.recordingState.isValueEquals(RecordingState.Ready);
        if (m_CameraMenubtn != null)
            m_CameraMenubtn.setEnabled(isEnabled);
    }

    /**
     * With one page, all dots are hidden. Otherwise one dot per page, up to three, is shown, and
     * the current page gets the current drawable. For example, 8 items make 2 pages: dots 0 and 1
     * are shown and dot 2 is gone.
     */
    final void updatePageIndicatorState() {
        if (m_CameraMenuViewPagerAdapter.getCount() == 1)
        {
            for (int j = 0; j < ROW_MAX_COUNT; j++)
            {
                if (m_PageIndicator[j].getVisibility() == View.VISIBLE)
                    m_PageIndicator[j].setVisibility(View.GONE);
            }

        }
        else
        {
            for (int i = 0; i < ROW_MAX_COUNT; i++) {
                if (i < m_CameraMenuViewPagerAdapter.getCount()) {
                    if (m_PageIndicator[i].getVisibility() == View.GONE)
                        m_PageIndicator[i].setVisibility(View.VISIBLE);
                    if (m_CameraMenuViewPager.getCurrentItem() == i) {
                        m_PageIndicator[i].setImageResource(R.drawable.cc_widget_pageindicator_current);
                        continue;
                    }
                    m_PageIndicator[i].setImageResource(R.drawable.cc_widget_pageindicator_normal);
                } else
                    m_PageIndicator[i].setVisibility(View.GONE);

            }
        }
    }

    private boolean isBelongToCurrentPage(int position) {
        return isBelongToCurrentPage(position, m_CameraMenuViewPager.getCurrentItem());
    }

    /**
     * Page pageIndex covers list indexes pageIndex*6 up to pageIndex*6+5; page 1 is 6..11.
     */
    private boolean isBelongToCurrentPage(int position, int pageIndex) {
        return position >= (pageIndex * PAGE_SIZE) && position < ((pageIndex + 1) * PAGE_SIZE);
    }

    /**
     * Hit-tests a point against the current page's cells. includePadding converts container
     * coordinates to pager coordinates. It returns the list index (page*6 + child, last hit wins),
     * -1 outside or past the list end, and ADD_CAPTUREMODE_INDEX for the last entry when the add
     * entry is shown.
     */
    final int pointToViewPosition(int x, int y, boolean includePadding)
    {
        if (includePadding) x -= m_CameraMenuViewPager.getLeft();
        if (includePadding) y -= m_CameraMenuViewPager.getTop();
        int emptyCell = -1;

        if (x >= 0 && x <= m_CameraMenuViewPager.getWidth() && y >= 0 && y <= m_CameraMenuViewPager.getHeight()) {
            emptyCell = -1;
            ViewGroup page = getViewPage(m_CameraMenuViewPager.getCurrentItem());
            LOG.V(TAG, "pointToViewPosition page: " + m_CameraMenuViewPager.getCurrentItem() + " child count: " + page.getChildCount());
            for (int i = 0; i < page.getChildCount(); i++)
            {
                View view = page.getChildAt(i);
                if (x >= view.getLeft() && x <= (view.getLeft() + view.getWidth()) && y >= view.getTop()
                        && y <= (view.getTop() + view.getHeight()))
                {
                    emptyCell = (m_CameraMenuViewPager.getCurrentItem() * PAGE_SIZE) + i;
                }
            }
            if (emptyCell > m_CameraMenuViewPagerAdapter.size() - 1)
                emptyCell = -1;
            else if (emptyCell == m_CameraMenuViewPagerAdapter.size() - 1 && m_IsAddButtonVisible)
                emptyCell = ADD_CAPTUREMODE_INDEX;
            LOG.V(TAG, "pointToViewPosition block: " + emptyCell);
        }
        return emptyCell;
    }

    /**
     * Returns the index of the cell on the current page whose centre is nearest by squared
     * distance, or -1 outside the pager. The loop starts one before the last child, so the page's
     * last cell is never chosen. Centres use integer division.
     */
    final int getNearestViewPosition(int x, int y, boolean includePadding)
    {
        if (includePadding)
            x -= m_CameraMenuViewPager.getLeft();
        if (includePadding)
            y -= m_CameraMenuViewPager.getTop();

        double minDistance = Integer.MAX_VALUE;
        int emptyCell = -1;
        if (x >= 0 && x <= m_CameraMenuViewPager.getWidth() && y >= 0 && y <= m_CameraMenuViewPager.getHeight()) {
            ViewGroup pageiew = getViewPage(m_CameraMenuViewPager.getCurrentItem());
            for (int i = pageiew.getChildCount() - 2; i >= 0; i--) {
                View curCell = pageiew.getChildAt(i);
                double disX = (double) (x - (curCell.getLeft() + curCell.getRight()) / 2);
                double disY = (double) (y - (curCell.getTop() + curCell.getBottom()) / 2);

                double distance = disX * disX + disY * disY;
                if (distance < minDistance) {
                    minDistance = distance;
                    emptyCell = m_CameraMenuViewPager.getCurrentItem() * PAGE_SIZE + i;
                }
            }
        }
        return emptyCell;
    }

    /**
     * Top-left of a cell within its page. Slot 4 is column 1, row 1: x = icon size + column
     * padding, y = description top + row padding + half the row padding. Single-row lists force y
     * to 0, matching instantiateItem.
     */
    private int[] getViewLocation(int position) {
        int[] point = new int[2];
        int offsetPosition = position % PAGE_SIZE;
        int left = offsetPosition % ROW_MAX_COUNT;
        int top = offsetPosition / ROW_MAX_COUNT;
        point[0] = left
                * getDimension(R.dimen.camera_menu_icon_background_size)
                + left
                * getDimension(R.dimen.camera_menu_camera_mode_column_padding);
        point[1] = top
                * getDimension(R.dimen.camera_menu_capturemode_description_padding_top)
                + top
                * getDimension(R.dimen.camera_menu_camera_mode_row_padding)
                + getDimension(R.dimen.camera_menu_camera_mode_row_padding)
                / 2;
        if (m_MenuList.size() <= ROW_MAX_COUNT) {
            point[1] = 0;
        }
        return point;
    }

    /**
     * Pages are matched by the Integer tag instantiateItem sets, since the pager's child order
     * need not follow page order. It returns null when the page is not attached.
     */
    final ViewGroup getViewPage(int pageIndex)
    {
        int count = m_CameraMenuViewPager.getChildCount();
        for (int i = 0; i < count; i++)
        {
            Object tag = ((ViewGroup) m_CameraMenuViewPager.getChildAt(i)).getTag();
            if (tag instanceof Integer)
            {
                if (((Integer) tag).intValue() == pageIndex)
                {
                    return (ViewGroup) m_CameraMenuViewPager.getChildAt(i);
                }
            }
        }

        return null;
    }

    /**
     * Draws a filled circle behind each occupied slot on a black bitmap sized to the pager, or to
     * one row for short lists. Centres use the cell grid formula plus the radius, half the icon
     * size, so each circle sits under its icon.
     */
    private Drawable createBackground(int curPageItemCount)
    {
        Bitmap bm;
        if (m_MenuList.size() > ROW_MAX_COUNT) {
            bm = Bitmap.createBitmap(getDimension(R.dimen.camera_menu_viewPager_width),
                    getDimension(R.dimen.camera_menu_viewPager_height), Bitmap.Config.ARGB_8888);
        } else {
            bm = Bitmap.createBitmap(getDimension(R.dimen.camera_menu_viewPager_width),
                    getDimension(R.dimen.camera_menu_capturemode_description_padding_top), Bitmap.Config.ARGB_8888);
        }
        bm.eraseColor(Color.BLACK);
        int radius = getDimension(R.dimen.camera_menu_icon_background_size) / 2;
        Canvas canvas = new Canvas(bm);
        Paint paint = new Paint();
        paint.setColor(getResources().getColor(R.color.camera_menu_icon_color));
        paint.setStyle(Paint.Style.FILL);
        int col = 0;
        int row = 0;
        for (int i = 0; i < curPageItemCount; i++) {
            int cx = getDimension(R.dimen.camera_menu_icon_background_size)
                    * col
                    + getDimension(R.dimen.camera_menu_camera_mode_column_padding)
                    * col + radius;

            int cy = getDimension(R.dimen.camera_menu_capturemode_description_padding_top)
                    * row
                    + getDimension(R.dimen.camera_menu_camera_mode_row_padding)
                    * row
                    + getDimension(R.dimen.camera_menu_camera_mode_row_padding)
                    / 2 + radius;
            if (m_MenuList.size() <= ROW_MAX_COUNT)
            {
                cy = radius;
            }
            canvas.drawCircle(cx, cy, radius, paint);
            col++;
            if (col == ROW_MAX_COUNT) {
                row++;
                col = 0;
            }
        }
        return new BitmapDrawable(getCameraActivity().getResources(), bm);
    }

    /**
     * Returns false for -1, or when the menu is not OPEN unless closing or showing a new mode. For
     * the add entry, it launches the hidden-mode list and returns false. For a real mode, it
     * switches or keeps the mode, highlights it, optionally closes the menu and returns true. It
     * returns false when the manager refuses the switch.
     */
    final boolean setCaptureMode(int position, boolean sound, boolean needCloseMenu) {
        LOG.W(TAG, "setCaptureMode(" + position + ", " + needCloseMenu + ")");
        if (position == -1) {
            LOG.W(TAG, "setCaptureMode() - Invalid item position");
            return false;
        }
        if (!needCloseMenu && mMenuState != MenuState.OPEN
                && !mNeedToShowNewCreateMode) {
            LOG.W(TAG, "setCaptureMode() - Menu state is " + mMenuState);
            return false;
        }
        if (m_ClosingBlockHandle != null) {
            m_BlockManager.unblockCaptureUI(m_ClosingBlockHandle);
            m_ClosingBlockHandle = null;
        }
        String captureModeName;
        CaptureMode cm = null;
        List<CaptureMode> allCaptureModes = m_captureModeManager.captureModeList.getValue();
        if (position != ADD_CAPTUREMODE_INDEX)
        {
            captureModeName = ((MenuItem)m_CameraMenuViewPagerAdapter.getItem(position)).mItemName;
            // Searches from the end, so the last mode with that name wins.
            if (allCaptureModes != null) for (int j = allCaptureModes.size() - 1; j >= 0; --j)
            {
                CaptureMode cm1 = allCaptureModes.get(j);
                if (cm1 != null && captureModeName.equals(cm1.getName()))
                {
                    cm = cm1;
                    break;
                }
            }
        }
        else captureModeName = m_plusMenuItem.mItemName;

        final CaptureMode oldCaptureMode = m_captureModeManager.captureMode.getValue();
        if (cm == null)
        {
            LOG.V(TAG, "setCaptureMode() - Cannot find capture mode '" + captureModeName + "'");
            if (captureModeName.equals(m_plusMenuItem.mItemName))
            {
                LOG.V(TAG, "setCaptureMode() - add capture mode '" + captureModeName + "'");
                setHighlighItem(allCaptureModes.size());
                List<CaptureMode> allCaptureMode = m_captureModeManager
                        .getProperty(ICaptureModeManager.PROPERTY_HIDDEN_CAPTUREMODE_LIST);
                // Packs each hidden mode's name, display name, banner images and description for
                // the list activity.
                ArrayList<CaptureModeObj> addModes = new ArrayList<CaptureModeObj>();
                for (int i = 0; i < allCaptureMode.size(); ++i) {
                    addModes.add(new CaptureModeObj(allCaptureMode.get(i).getName(), allCaptureMode
                            .get(i).getDisplayName(), allCaptureMode.get(i).getImageResourceId(
                            CaptureMode.ImageUsage.BANNER_BACKGROUND), allCaptureMode.get(i).getDescription(),
                            allCaptureMode.get(i).getImageResourceId(CaptureMode.ImageUsage.BANNER_ICON)));
                }
                // Returns true before a second launch; the hidden list above has already been
                // built by then.
                if (mHiddenCaptureModeActivityStarted) return true;
                Intent t_Intent = new Intent(getCameraActivity().getBaseContext(),
                    HiddenCaptureModeListActivity.class);
                t_Intent.putExtra("PreferenceName", "pref_camera_capturemodelist_hide");
                t_Intent.putExtra("CaptureModeValues", addModes);
                getCameraActivity().startActivity(t_Intent);
                mHiddenCaptureModeActivityStarted = true;
                if (sound && mAudioManager != null
                        && mManagecam_TapHandle != null)
                    mAudioManager.playInMemorySound(mManagecam_TapHandle, 0, false);
            }
            return false;
        }
        else
        {
            LOG.W(TAG, "setCaptureMode() - Change capture mode to " + cm);
            // Keeping the current mode counts as success without asking the manager. Sound plays
            // if requested or if the mode changed.
            boolean captureModeChanged = !m_captureModeManager.captureMode.equals(cm);
            if (!captureModeChanged || m_captureModeManager.setCaptureMode(cm))
            {
                m_IsCaptureModeChanged = true;
                setHighlighItem(position);
                if ((sound || captureModeChanged) && mAudioManager != null)
                {
                    mAudioManager.playInMemorySound(mManagecam_TapHandle, 0, false);
                }
                // Covers the preview when closing back to the same mode after the menu stopped the
                // preview.
                if (needCloseMenu && m_IsPreviewStoppedByCameraMenu
                    && oldCaptureMode == cm && m_Viewfinder != null)
                {
                    m_Viewfinder.showPreviewCover(1);
                }
                if (needCloseMenu)
                {
                    // State is set to CLOSING before the forced close so menu button taps in
                    // between are ignored.
                    mMenuState = MenuState.CLOSING;
                    closeCameraMenuUI(true);
                }
            }
            else
            {
                LOG.W(TAG, "setCaptureMode() - Fail to switch capture mode to " + cm);
                return false;
            }
        }
        return true;
    }

    /**
     * Builds the list first if needed, then joins every entry name with ';', the add entry
     * included if present.
     */
    @Override
    public String getCaptureModeOrderString() {
        StringBuilder builder = new StringBuilder();
        if (m_MenuList.isEmpty()) {
            LOG.V(TAG,"m_MenuList is empty");
            initMenuList(false);
        }
        for (int i = 0; i < m_MenuList.size(); i++) {
            LOG.V(TAG, "getCaptureModeOrderedString() adds " + m_MenuList.get(i).mItemName);
            builder.append(m_MenuList.get(i).mItemName);
            if (i < m_MenuList.size() - 1)
                builder.append(";");
        }
        return builder.toString();
    }

    final void expendMenuViewPager()
    {
        expendMenuViewPager(false);
    }

    /**
     * Stretches the pager to screen height and adds equal top and bottom padding so the grid stays
     * centred: screen 1920 with pager height 1200 adds 360 each side. Single-row lists get one
     * cell's height and no padding.
     */
    private void expendMenuViewPager(boolean forceExpend)
    {
        if (!mMenuViewPagerisExpended || forceExpend)
        {
            ViewGroup.LayoutParams camera_menu_layout_params = m_CameraMenuViewPager.getLayoutParams();
            camera_menu_layout_params.height = DisplayDevice.SCREEN_HEIGHT;
            if (m_MenuList.size() <= ROW_MAX_COUNT)
                camera_menu_layout_params.height = getDimension(R.dimen.camera_menu_capturemode_description_padding_top);
            m_CameraMenuViewPager.setLayoutParams(camera_menu_layout_params);
            int padding = (DisplayDevice.SCREEN_HEIGHT - getDimension(R.dimen.camera_menu_viewPager_height)) / 2;
            int padding_top = mMenuViewPagerPaddingTop + padding;
            int padding_bottom = mMenuViewPagerPaddingBottom + padding;
            if (m_MenuList.size() <= ROW_MAX_COUNT)
            {
                padding_top = 0;
                padding_bottom = 0;
            }
            m_CameraMenuViewPager.setPadding(
                    m_CameraMenuViewPager.getPaddingLeft(),
                    padding_top,
                    m_CameraMenuViewPager.getPaddingRight(),
                    padding_bottom);

            mMenuViewPagerisExpended = true;
        }
    }

    /**
     * Restores the pager to its grid height and base paddings, with the same single-row override
     * as expanding.
     */
    final void shinkMenuViewPager()
    {
        if (mMenuViewPagerisExpended)
        {
            ViewGroup.LayoutParams camera_menu_layout_params = m_CameraMenuViewPager.getLayoutParams();
            camera_menu_layout_params.height = getDimension(R.dimen.camera_menu_viewPager_height);
            if (m_MenuList.size() <= ROW_MAX_COUNT)
                camera_menu_layout_params.height = getDimension(R.dimen.camera_menu_capturemode_description_padding_top);
            m_CameraMenuViewPager.setLayoutParams(camera_menu_layout_params);
            int padding_top = mMenuViewPagerPaddingTop;
            int padding_bottom = mMenuViewPagerPaddingBottom;
            if (m_MenuList.size() <= ROW_MAX_COUNT)
            {
                padding_top = 0;
                padding_bottom = 0;
            }
            m_CameraMenuViewPager.setPadding(
                    m_CameraMenuViewPager.getPaddingLeft(),
                    padding_top,
                    m_CameraMenuViewPager.getPaddingRight(),
                    padding_bottom);

            mMenuViewPagerisExpended = false;
        }
    }

    /**
     * The add entry is shown only outside service mode and when the manager reports a non-empty
     * hidden mode list. A change in visibility, or the table missing the entry, adds or removes it
     * in both list and table. Otherwise, if visible but not last, it is moved to the end.
     */
    final void updateAddButtonState() {
        boolean modeVisibility = !getCameraActivity().isServiceMode() ? true : false;
        if (modeVisibility && m_captureModeManager != null) {
            List<CaptureMode> cmList = m_captureModeManager
                    .getProperty(ICaptureModeManager.PROPERTY_HIDDEN_CAPTUREMODE_LIST);
            modeVisibility = cmList != null && !cmList.isEmpty();
        } else {
            modeVisibility = false;
        }

        boolean tableContains = m_MenuTable.containsKey(m_plusMenuItem.mItemName);
        if (m_IsAddButtonVisible != modeVisibility || !tableContains) {
            m_IsAddButtonVisible = modeVisibility;
            LOG.V(TAG, "updateAddButtonState() - Visible : ", modeVisibility);
            if (modeVisibility) {
                m_MenuList.add(m_plusMenuItem);
                m_MenuTable.put(m_plusMenuItem.mItemName, m_plusMenuItem);
            } else {
                m_MenuList.remove(m_plusMenuItem);
                m_MenuTable.remove(m_plusMenuItem.mItemName);
            }
            if (m_CameraMenuViewPagerAdapter != null) {
                m_CameraMenuViewPagerAdapter.notifyDataSetChanged();
            }
        } else if (modeVisibility && !m_MenuList.isEmpty() && m_MenuList.get(m_MenuList.size() - 1) != m_plusMenuItem) {
            m_MenuList.remove(m_plusMenuItem);
            m_MenuList.add(m_plusMenuItem);
            if (m_CameraMenuViewPagerAdapter != null) {
                m_CameraMenuViewPagerAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Builds pager pages from the shared list, six cells per page, and exposes list access for
     * reordering.
     */
    class CameraMenuPageAdaper extends HtcPagerAdapter {
        private List<MenuItem> m_ViewPagerMenuList;
        private Context mContext;

        public CameraMenuPageAdaper(Context context, List<MenuItem> list) {
            m_ViewPagerMenuList = list;
            mContext = context;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object arg2) {
            // The page view itself is the key object, so removing it is the whole cleanup.
            container.removeView((View) arg2);
        }

        @Override
        public boolean isViewFromObject(View item, Object object) {
            return item == object;
        }

        @Override
        public int getCount() {
            // Pages needed for the list, rounded up: 8 items give 2, 0 items give 0.
            return (int) Math.ceil(size() / (double) PAGE_SIZE);
        }

        public Object getItem(int position) {
            return m_ViewPagerMenuList.get(position);
        }

        public int size() {
            return m_ViewPagerMenuList.size();
        }

        /**
         * Removes the first entry that is the same object.
         */
        public void deleteItem(MenuItem item) {
            m_ViewPagerMenuList.remove(item);
        }

        public void addItem(int position, MenuItem item) {
            m_ViewPagerMenuList.add(position, item);
        }

        public void updateMenuList(List<MenuItem> menuList) {
            m_ViewPagerMenuList = menuList;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            RelativeLayout rl = new RelativeLayout(mContext);
            rl.setTag(position);

            LOG.V(TAG, "instantiateItem total count: " + size() + " page: " + position);
            int count = size() - (position * PAGE_SIZE);
            if (count > PAGE_SIZE)
                count = PAGE_SIZE;
            int left = 0;
            int top = 0;

            for (int i = 0; i < count; i++) {
                int posInAll = position * PAGE_SIZE + i;
                View view = getCameraActivity().getLayoutInflater().inflate(R.layout.capturemode_item, null);
                MenuItem item = new MenuItem();
                item.mImageView = (ImageView) view.findViewById(R.id.item_icon);
                item.mTextView = (TextView) view.findViewById(R.id.item_name);
                LOG.V(TAG, "instantiateItem pos: " + posInAll);
                item.mItemName = ((MenuItem) getItem(posInAll)).mItemName;
                MenuItem itemDefine = m_MenuTable.get(((MenuItem) getItem(posInAll)).mItemName);
                view.setBackground(m_Shape);

                if (itemDefine.mIconResourceId != 0)
                    item.mImageView.setImageDrawable(getCameraActivity().getResources().getDrawable(itemDefine.mIconResourceId).mutate());
                else
                    item.mImageView.setImageDrawable(null);
                item.mTextView.setText(itemDefine.mDisplayName);

                RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(
                        getDimension(R.dimen.camera_menu_icon_background_size),
                        getDimension(R.dimen.camera_menu_capturemode_description_padding_top));
                viewParams.leftMargin = left
                        * getDimension(R.dimen.camera_menu_icon_background_size)
                        + left
                        * getDimension(R.dimen.camera_menu_camera_mode_column_padding);
                viewParams.topMargin = top
                        * getDimension(R.dimen.camera_menu_capturemode_description_padding_top)
                        + top
                        * getDimension(R.dimen.camera_menu_camera_mode_row_padding)
                        + getDimension(R.dimen.camera_menu_camera_mode_row_padding)
                        / 2;
                if (m_MenuList.size() <= ROW_MAX_COUNT)
                {
                    viewParams.topMargin = 0;
                }
                view.setLayoutParams(viewParams);

                RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);

                textViewParams.addRule(RelativeLayout.BELOW, R.id.item_icon);
                textViewParams.topMargin = getDimension(R.dimen.camera_menu_capturemode_icon_description_spacing);

                item.mTextView.setLayoutParams(textViewParams);

                // handle drag
                if (mDragPosition != -1 && mDragPosition == posInAll && m_DragState != DragState.DROP_TO_DELETE) {
                    view.setVisibility(View.INVISIBLE);
                }

                // During a drag, cells take the locked rotation so rebuilt pages match the dragged
                // item.
                rotateView(view, mDragPosition == -1 ? getUIRotation() : m_LockRotation, 0);
                rl.addView(view);
                view.invalidate();
                left++;
                if (left == ROW_MAX_COUNT) {
                    top++;
                    left = 0;
                }
            }
            // The circle background is drawn for exactly the cells this page holds.
            rl.setBackground(createBackground(count));
            container.addView(rl);

            return rl;
        }

        /**
         * Returning the none-position constant makes notifyDataSetChanged rebuild every page.
         * Callers must reapply highlights afterwards, as handleMessage does with
         * updateHighlightItem.
         */
        @Override
        public int getItemPosition(Object object) {
            // always recreate pages when the data set changes
            return -2;
        }
    }
}
