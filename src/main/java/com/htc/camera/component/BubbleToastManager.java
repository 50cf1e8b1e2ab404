/*
 * Manages one on-screen bubble toast for the camera UI. It keeps a list of open toast handles, and
 * only one of them, chosen by priority, is displayed at a time. Callers get a ToastHandle from the
 * public showBubbleToast and close it through the handle or closeBubbleToast; closing the
 * displayed handle promotes the next one that selectToast picks. The toast view is inflated from a
 * ViewStub when the first toast is shown, then showBubbleToast() and hideBubbleToast() toggle it
 * as dialogs, popup bubbles, the effect panel, the capture UI, recording state and activity
 * lifecycle change. updateBubbleToastRotation sets margins, rotation and top or bottom alignment
 * from the UI rotation and zoom bar, then setupBubbleToastSize fits the width to the content.
 */
package com.htc.camera.component;

import android.animation.Animator;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.ViewStub;
import android.widget.RelativeLayout;

import com.htc.camera.BubbleToastPriority;
import com.htc.camera.CloseableHandle;
import com.htc.camera.HTCCamera;
import com.htc.camera.Handle;
import com.htc.camera.IBubbleToastManager;
import com.htc.camera.IZoomBar;
import com.htc.camera.LOG;
import com.htc.camera.RecordingState;
import com.htc.camera.UIState;
import com.htc.camera.ViewUtil;
import com.htc.camera.base.EventArgs;
import com.htc.camera.base.EventHandler;
import com.htc.camera.base.EventKey;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;
import com.htc.camera.rotate.RotateRelativeLayout;
import com.htc.camera.rotate.UIRotation;
import com.htc.camera.trigger.Trigger;
import com.htc.lib1.useragree.R;

import java.util.ArrayList;

/**
 * Component that owns the toast views and the handle list; every public entry point runs
 * threadAccessCheck and requires the component to be running.
 */
final class BubbleToastManager extends IBubbleToastManager
{

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Internal Types
    ///////////////////////////////////////////////////////////////////////////////////////////////

    class ToastHandle extends CloseableHandle
    {

        /**
         * Flags are stored as given: bit 1 asks for a timed close and bit 2 lets the toast stay
         * visible when the capture UI is closed; no other bits are read in this class.
         */
        public ToastHandle(View content, BubbleToastPriority priority, int flags)
        {
            super("BubbleToast");
            this.content = content;
            this.priority = priority;
            this.flags = flags;
        }

        /**
         * All four modes start as AUTO, which updateBubbleToastRotation resolves to bottom for
         * Landscape and Portrait and to top for the inverse rotations; setAlignMode overrides them
         * per rotation.
         */
        public IBubbleToastManager.ToastAlignMode inverseLandscapeAlignMode = IBubbleToastManager.ToastAlignMode.AUTO; // Requested align mode for inverse landscape UI
        public IBubbleToastManager.ToastAlignMode inversePortraitAlignMode = IBubbleToastManager.ToastAlignMode.AUTO; // Requested align mode for inverse portrait UI
        public IBubbleToastManager.ToastAlignMode landscapeAlignMode = IBubbleToastManager.ToastAlignMode.AUTO; // Requested align mode for landscape UI
        public IBubbleToastManager.ToastAlignMode portraitAlignMode = IBubbleToastManager.ToastAlignMode.AUTO; // Requested align mode for portrait UI
        /**
         * Not final because handleMessage clears bit 1 once the timeout has fired.
         */
        public int flags = 0; // Handle flags
        /**
         * Added to m_BubbleToast when this handle becomes current and removed when another toast
         * replaces it or it is closed.
         */
        public final View content; // Toast content
        /**
         * selectToast prefers the handle with the lowest priorityValue.
         */
        public BubbleToastPriority priority; // Toast priority

        /**
         * Reached when the handle is closed through CloseableHandle, so closing a handle and
         * passing it to closeBubbleToast end in the same removal path.
         */
        @Override
        protected void onClose(int flags)
        {
            closeBubbleToast(this);
        }

    }


    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Fields
    ///////////////////////////////////////////////////////////////////////////////////////////////

    RelativeLayout m_BubbleToast; // BubbleToast
    /**
     * Rotated parent of m_BubbleToast. It stays null until the first toast is shown, so
     * updateBubbleToastRotation does nothing before then.
     */
    private RotateRelativeLayout m_BubbleToastContainer; // BubbleToast container
    /**
     * Kept in insertion order; selectToast scans it from the end, so among equal priorities the
     * newest handle wins.
     */
    final ArrayList<ToastHandle> m_Handles = new ArrayList<ToastHandle>(); // Toast handle list
    /**
     * The handle whose content is currently in m_BubbleToast, or null; canShowBubbleToast and the
     * capture UI listener read its flag bit 2.
     */
    ToastHandle m_CurrentHandle; // Toast handle which is currently shown
    /**
     * Non-null only while the fade-out started in onUIRotationChanged is running, so
     * stopRotatingBubbleToast can cancel it.
     */
    ViewPropertyAnimator m_RotateAnimator; // BubbleToast animator
    /**
     * Subtracted from the available width in setupBubbleToastSize to decide whether the content
     * needs the full width.
     */
    private int m_ToastPaddingLeft; // BubbleToast padding left
    private int m_ToastPaddingRight; // BubbleToast padding right
    /**
     * May stay null when no zoom bar component exists; each use checks for null and then lays out
     * as if the zoom bar were closed.
     */
    private IZoomBar m_ZoomBar; // IZoomBar interface


    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Constructor
    ///////////////////////////////////////////////////////////////////////////////////////////////

    BubbleToastManager(HTCCamera cameraActivity)
    {
        super("Bubble Toast Manager", true, cameraActivity, false);
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Private Methods
    ///////////////////////////////////////////////////////////////////////////////////////////////
    
    // Check whether BubbleToast can be shown or not.
    private boolean canShowBubbleToast()
    {
        final HTCCamera cameraActivity = this.getCameraActivity();
        
        // A dialog, a popup bubble or an effect panel that is not Closed blocks the toast,
        // whatever the flags or the recording state.
        if (cameraActivity.hasDialog.getValue())
            return false;

        if (cameraActivity.hasPopupBubble.getValue())
            return false;

        if(!cameraActivity.effectPanelState.isValueEquals(UIState.Closed))
            return false;

        // Flag bit 2 keeps the toast visible while recording
        return (cameraActivity.isCaptureUIOpen.getValue()
                || ((m_CurrentHandle != null) && ((m_CurrentHandle.flags & 2) != 0))
                || cameraActivity.recordingState.equals(RecordingState.Started)
                || cameraActivity.recordingState.equals(RecordingState.Starting)
                || cameraActivity.recordingState.equals(RecordingState.Pausing)
                || cameraActivity.recordingState.equals(RecordingState.Paused)
                || cameraActivity.recordingState.equals(RecordingState.Resuming)
                );
    }

    // Close all BubbleToast
    final void closeAllBubbleToasts()
    {
        // Does nothing when no handle is open, so a pause with nothing shown touches no views.
        if(m_Handles.size() > 0)
        {
            // Close all timers
            this.removeMessages(MSG_CLOSE_TIMEOUT);

            // Close all handles
            m_CurrentHandle = null;
            // Handles are dropped without going through closeBubbleToast, so no other toast is
            // selected and shown afterwards.
            m_Handles.clear();

            // Hide BubbleToast
            this.hideBubbleToast();
            // m_BubbleToast is null until the first toast has been inflated.
            if(m_BubbleToast != null)
                m_BubbleToast.removeAllViews();
        }
    }


    // [API] Close BubbleToast.
    // The handle can be null handle or have been closed.
    @Override
    public void closeBubbleToast(Handle handle)
    {
        // A stopped component, a null handle or a handle of another type is only logged, with no
        // change to the list.
        this.threadAccessCheck();

        // Check component state
        if (!this.isRunning())
        {
            LOG.E(TAG, "closeBubbleToast() - Component is not running");
            return;
        }

        // Check handle
        if (handle == null)
        {
            LOG.W(TAG, "closeBubbleToast() - Null handle");
            return;
        }
        if (!(handle instanceof ToastHandle))
        {
            LOG.E(TAG, "closeBubbleToast() - Invalid handle : " + handle);
            return;
        }
        LOG.V(TAG, "closeBubbleToast() - Handle : ", handle);
        // The pending timeout for a timed handle is removed before the list lookup, so it is
        // cancelled even when the handle is no longer in m_Handles.
        final ToastHandle toastHandle = (ToastHandle)handle;

        // Close timer (flag bit 1 means timed close)
        if ((toastHandle.flags & 1) != 0)
            this.removeMessages(MSG_CLOSE_TIMEOUT, toastHandle);

        // Remove handle
        final int index = m_Handles.indexOf(handle);
        // A handle that was already closed, or cleared by closeAllBubbleToasts, is no longer in
        // the list and ends here.
        if (index < 0)
        {
            LOG.E(TAG, "closeBubbleToast() - Invalid handle : " + handle);
            return;
        }
        // Only closing the displayed handle changes what is shown; closing a queued one just drops
        // it from the list.
        final boolean needToSelectAnotherToast = (m_CurrentHandle == handle);
        m_Handles.remove(index);

        // Need to show another toast
        if (needToSelectAnotherToast)
        {
            LOG.V(TAG, "closeBubbleToast() - Close topmost toast");
            m_CurrentHandle = null;
            if(m_BubbleToast != null)
                m_BubbleToast.removeAllViews();
            // The next handle is picked by priority from what remains. If none is left, or it
            // cannot be shown now (for instance a dialog is open), the bubble is hidden but that
            // handle stays current with its content attached, so a later showBubbleToast() call
            // can reveal it.
            m_CurrentHandle = this.selectToast();
            if ((m_CurrentHandle == null) || (!this.showBubbleToast(m_CurrentHandle)))
                this.hideBubbleToast();
        }
    }


    // [Message Handler] Handle messages.
    @Override
    protected void handleMessage(Message msg)
    {
        switch (msg.what)
        {
            // Time out closing
            // obj : {ToastHandle}
            case MSG_CLOSE_TIMEOUT:
                // The handle travels as msg.obj of the delayed message posted by the public
                // showBubbleToast.
                final ToastHandle toastHandle = (ToastHandle)msg.obj;
                if (CloseableHandle.isValid(toastHandle))
                {
                    // Bit 1 is cleared first so that the closeBubbleToast call made by the close
                    // does not try to remove the timeout message being handled now.
                    toastHandle.flags &= ~1;
                    CloseableHandle.close(toastHandle);
                }
                break;

            default:
                // Other message codes go to the base component.
                super.handleMessage(msg);
                break;
        }
    }


    // Hide BubbleToast
    final void hideBubbleToast()
    {
        if (m_BubbleToast != null)
        {
            // Cancels any rotation fade started by onUIRotationChanged before the view is hidden.
            this.stopRotatingBubbleToast();
            m_BubbleToast.setVisibility(View.GONE);
            m_BubbleToast.clearAnimation();
        }
    }


    // Initialize.
    @Override
    protected void initializeOverride()
    {
        // Call super
        super.initializeOverride();

        // Get interface
        m_ZoomBar = this.getUIComponent(IZoomBar.class);
        
        // Get camera
        final HTCCamera cameraActivity = this.getCameraActivity();
        
        // Set events
        cameraActivity.addEventHandler(HTCCamera.EVENT_ACTIVATED, new EventHandler<EventArgs>()
        {
            @Override
            public void onEventReceived(Object sender, EventKey<EventArgs> key, EventArgs e)
            {
                // Re-runs the full set of show checks; nothing appears when no toast is open or a
                // blocker is active.
                showBubbleToast();
            }
        });
        cameraActivity.addEventHandler(HTCCamera.EVENT_DEACTIVATED, new EventHandler<EventArgs>()
        {
            @Override
            public void onEventReceived(Object sender, EventKey<EventArgs> key, EventArgs e)
            {
                hideBubbleToast();
            }
        });

        // Set listeners
        cameraActivity.effectPanelState.addChangedCallback(new PropertyChangedListener<UIState>()
        {
            @Override
            public void onPropertyChanged(Property<UIState> property, PropertyChangedEventArgs<UIState> e)
            {
                // The effect panel, dialog and popup bubble listeners all follow one pattern: hide
                // while the blocker is present, re-run the show checks when it goes away.
                if (e.newValue == UIState.Closed)
                    showBubbleToast();
                else
                    hideBubbleToast();
            }
        });
        cameraActivity.hasDialog.addChangedCallback(new PropertyChangedListener<Boolean>()
        {
            @Override
            public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> e)
            {
                if (e.newValue)
                    hideBubbleToast();
                else
                    showBubbleToast();
            }
        });
        cameraActivity.hasPopupBubble.addChangedCallback(new PropertyChangedListener<Boolean>()
        {
            @Override
            public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> e)
            {
                if(e.newValue)
                    hideBubbleToast();
                else
                    showBubbleToast();
            }
        });

        cameraActivity.isCaptureUIOpen.addChangedCallback(new PropertyChangedListener<Boolean>()
        {
            @Override
            public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> e)
            {
                // Opening the capture UI re-runs the show checks. Closing it hides the toast only
                // when the current handle lacks flag bit 2; with no current handle nothing
                // happens.
                if (e.newValue)
                    showBubbleToast();
                else if((m_CurrentHandle != null) && ( (m_CurrentHandle.flags & 2) == 0))
                    hideBubbleToast();
            }
        });

        // Create trigger
        this.legacyTriggers.add(new Trigger(cameraActivity.isActivityPaused, true)
        {
            @Override
            protected void onEnter()
            {
                // Fires for isActivityPaused with the value true and drops all toasts together
                // with their pending timeouts.
                closeAllBubbleToasts();
            }
        });

        if (m_ZoomBar != null)
        {
            m_ZoomBar.zoomBarState.addChangedCallback(new PropertyChangedListener<UIState>()
            {
                @Override
                public void onPropertyChanged(Property<UIState> property, PropertyChangedEventArgs<UIState> e)
                {
                    // Zoom bar state changes the right margin and the available width, so the
                    // layout is re-applied for the current rotation while any toast is open.
                    if (m_Handles.size() > 0)
                        updateBubbleToastRotation(getUIRotation());
                }
            });
        }
        else
            LOG.W(TAG, "initializeOverride() - No IZoomBar interface");
    }


    // Called when entering fake UI rotation.
    @Override
    protected void onEnteringFakeUIRotation(UIRotation newRotation, UIRotation oldRotation)
    {
        // Fake rotation changes go through the normal rotation path. The two callbacks take their
        // parameters in different orders, and both pass old then new to onUIRotationChanged.
        if (oldRotation != newRotation)
            this.onUIRotationChanged(oldRotation, newRotation);
    }


    // Called when exiting fake UI rotation.
    @Override
    protected void onExitingFakeUIRotation(UIRotation oldRotation, UIRotation newRotation)
    {
        if (oldRotation != newRotation)
            this.onUIRotationChanged(oldRotation, newRotation);
    }


    // Called when UI rotation changed.
    @Override
    protected void onUIRotationChanged(UIRotation oldRotation, UIRotation newRotation)
    {
        // Check state
        if (m_Handles.size() <= 0)
            return;

        // Check state
        if (m_BubbleToast.getVisibility() == View.VISIBLE)
        {
            // A visible bubble fades to alpha 0 over 400 before the new rotation is applied and
            // alpha is restored to 1, so it does not jump while on screen; a hidden bubble is
            // relaid out at once in the else branch.
            LOG.V(TAG, "onUIRotationChanged");
            final ViewPropertyAnimator animator = m_BubbleToast.animate();
            // Stored so that stopRotatingBubbleToast, called from show and hide, can cancel the
            // fade.
            m_RotateAnimator = animator;
            animator.alpha(0);
            animator.setDuration(400);
            animator.setListener(new Animator.AnimatorListener()
            {
                @Override
                public void onAnimationCancel(Animator animation)
                {
                    // Nothing to do
                }
                @Override
                public void onAnimationEnd(Animator animation)
                {
                    m_RotateAnimator = null;
                    // All handles may have been closed during the fade, in which case the layout
                    // is left alone and only alpha is restored.
                    if (m_Handles.size() > 0)
                        updateBubbleToastRotation(newRotation);
                    m_BubbleToast.setAlpha(1);
                }
                @Override
                public void onAnimationRepeat(Animator animation)
                {
                    // Nothing to do
                }
                @Override
                public void onAnimationStart(Animator animation)
                {
                    // Nothing to do
                }
            });
            animator.start();
        }
        else
            updateBubbleToastRotation(newRotation);
    }


    // Select BubbleToast to show.
    // No handle will be returned when handle list is empty.
    private ToastHandle selectToast()
    {
        ToastHandle result = null;
        // Walks from the newest handle to the oldest and replaces the result only on a strictly
        // lower priorityValue. Example: values [A=2, B=1, C=1] give C first, then B and A are
        // skipped, so C is returned.
        for (int i = (m_Handles.size() - 1) ; i >= 0 ; --i)
        {
            final ToastHandle toastHandle = m_Handles.get(i);
            // No topmost one. Use original result.
            if ((result != null) && (toastHandle.priority.priorityValue >= result.priority.priorityValue))
                continue;
            // Got topmost one
            result = toastHandle;
        }
        // Null only when m_Handles is empty.
        return result;
    }


    // [API] Set bubble toast alignment in some specific UI rotations.
    @Override
    public void setAlignMode(Handle handle, ToastAlignMode landscapeAlignMode, ToastAlignMode portraitAlignMode, ToastAlignMode inverseLandscapeAlignMode, ToastAlignMode inversePortraitAlignMode)
    {
        // Check parameters
        if ( !(handle instanceof ToastHandle)
            || (landscapeAlignMode == null) || (portraitAlignMode == null)
            || (inverseLandscapeAlignMode == null) || (inversePortraitAlignMode == null))
        {
            // A null or foreign handle, or any null mode, is rejected and nothing is changed.
            LOG.W(TAG, "setAlignMode() - Invalid parameters");
            return;
        }
        final ToastHandle toastHandle = (ToastHandle)handle;

        // Check whether we need to relayout
        final UIRotation uiRotation = this.getUIRotation();
        // A relayout happens only when a changed mode belongs to the current rotation and this
        // handle is the one selectToast picks, since updateBubbleToastRotation reads that handle's
        // modes. Example: changing portraitAlignMode while in Landscape just stores it for later.
        boolean needToRelayout = false;

        // Update alignment
        if(m_Handles.contains(handle))
        {
            if (toastHandle.landscapeAlignMode != landscapeAlignMode)
            {
                toastHandle.landscapeAlignMode = landscapeAlignMode;
                if (uiRotation == UIRotation.Landscape)
                    needToRelayout = true;
            }
            if (toastHandle.portraitAlignMode != portraitAlignMode)
            {
                toastHandle.portraitAlignMode = portraitAlignMode;
                if (uiRotation == UIRotation.Portrait)
                    needToRelayout = true;
            }
            if (toastHandle.inverseLandscapeAlignMode != inverseLandscapeAlignMode)
            {
                toastHandle.inverseLandscapeAlignMode = inverseLandscapeAlignMode;
                if (uiRotation == UIRotation.InverseLandscape)
                    needToRelayout = true;
            }
            if (toastHandle.inversePortraitAlignMode != inversePortraitAlignMode)
            {
                toastHandle.inversePortraitAlignMode = inversePortraitAlignMode;
                if (uiRotation == UIRotation.InversePortrait)
                    needToRelayout = true;
            }

            // Need to layout
            if (this.selectToast() == toastHandle && needToRelayout)
                this.updateBubbleToastRotation(uiRotation);
        }
        else
            LOG.W(TAG, "setAlignMode() - No handle found");
    }

    // Update BubbleToast size
    private void setupBubbleToastSize()
    {
        // Check state
        if (m_BubbleToast == null)
            return;

        // Get display dimension
        int dimension = 0;
        final HTCCamera cameraActivity = getCameraActivity();
        // Chooses one of three widths: one when cameraActivity.rotation is landscape, one for the
        // other case with the zoom bar not Closed, and one for the other case without it.
        if (cameraActivity.rotation.getValue().isLandscape())
            dimension = getDimension(2131230730);
        else if (m_ZoomBar != null && !m_ZoomBar.zoomBarState.isValueEquals(UIState.Closed))
            dimension = getDimension(2131230732);
        else
            dimension = getDimension(2131230731);

        // Calculate content width
        final int contentWidth = dimension - m_ToastPaddingLeft - m_ToastPaddingRight;

        // Update layout
        final View child = m_BubbleToast.getChildAt(0);
        // Only child 0 is measured, the content added by showBubbleToast(ToastHandle); measure(0,
        // 0) passes UNSPECIFIED specs, so the content reports its natural width.
        child.measure(0, 0);
        final int width = child.getMeasuredWidth();
        int bubbleWidth = 0;
        // Example: a width of 600 with paddings of 20 gives contentWidth 560. A 300-wide child
        // makes the bubble 340 wide; a 580-wide child makes it the full 600.
        if (width >= contentWidth)
            bubbleWidth = dimension;
        else
            bubbleWidth = m_ToastPaddingLeft + width + m_ToastPaddingRight;
        // The cast holds because updateBubbleToastRotation has just installed
        // RelativeLayout.LayoutParams, which extend MarginLayoutParams.
        final ViewGroup.LayoutParams lp = m_BubbleToast.getLayoutParams();
        ((ViewGroup.MarginLayoutParams)lp).width = bubbleWidth;
        m_BubbleToast.requestLayout();
    }
    
    // [API] Show BubbleToast on screen.
    // The toast selected by priority is shown; the others are kept until it is closed.
    @Override
    public CloseableHandle showBubbleToast(View content, BubbleToastPriority priority, int flags)
    {
        this.threadAccessCheck();
        ToastHandle toastHandle = null;

        // Check component state
        if (!this.isRunning())
        {
            // Returns null, not a handle, when the component is not running or no content is
            // given.
            LOG.E(TAG, "showBubbleToast() - Component is not running");
            return toastHandle;
        }
        if (content == null)
        {
            LOG.E(TAG, "showBubbleToast() - No content specified");
            return toastHandle;
        }

        // Create handle
        toastHandle = new ToastHandle(content, priority, flags);
        LOG.V(TAG, "showBubbleToast() - Create handle : ", toastHandle);
        // The handle is added before selectToast runs so it competes with the open ones; a
        // lower-priority toast stays queued until the higher ones close. The bit 1 timeout is
        // posted with a delay of 3000 even for a queued toast, so it can close before ever being
        // shown.
        m_Handles.add(toastHandle);

        // Create time out close task
        if ((toastHandle.flags & 1) != 0)
            this.sendMessage(this, MSG_CLOSE_TIMEOUT, 0, 0, toastHandle, 3000);

        // Show if current is this toast
        if (this.selectToast() == toastHandle)
            this.showBubbleToast(toastHandle);

        // Complete
        return toastHandle;
    }
    
    // Show target BubbleToast.
    private boolean showBubbleToast(ToastHandle toastHandle)
    {
        LOG.V(TAG, "showBubbleToast()");
        // Initialize UI
        final HTCCamera cameraActivity = getCameraActivity();
        if (m_BubbleToast == null)
        {
            LOG.V(TAG, "showBubbleToast() - Initialize UI");
            // The ViewStub is inflated once; afterwards m_BubbleToast is non-null and this branch
            // is skipped.
            ViewStub stub = (ViewStub) (cameraActivity.getCaptureUiContainer().findViewById(R.id.bubble_toast_container));
            m_BubbleToastContainer = (RotateRelativeLayout) (stub.inflate().findViewById(R.id.bubbletoast_rotate_container));
            m_BubbleToast = (RelativeLayout) m_BubbleToastContainer.findViewById(R.id.bubbletoast_root);

            // Setup container margin
            ViewUtil.setMargin(m_BubbleToastContainer, 0, this.getDimension(2131230729), 0, this.getDimension(2131230724));

            // Get paddings
            m_ToastPaddingLeft = this.getDimension(R.dimen.margin_l);
            // Left and right padding both use the margin_l dimension.
            m_ToastPaddingRight = this.getDimension(R.dimen.margin_l);
        }
        else if(m_BubbleToast.getChildCount() > 0)
        {
            // Removing the previous content keeps m_BubbleToast at one child, which
            // setupBubbleToastSize measures as child 0.
            m_BubbleToast.removeAllViews();
            m_BubbleToast.clearAnimation();
        }

        // Add new view
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Content fills the bubble's width; the bubble's own width is set later by
        // setupBubbleToastSize.
        m_BubbleToast.addView(toastHandle.content, layoutParams);
        LOG.V(TAG, "showBubbleToast() - Handle : ", toastHandle, ", priority = ", toastHandle.priority);

        // Show BubbleToast
        m_CurrentHandle = toastHandle;

        // m_CurrentHandle is set before this check because canShowBubbleToast reads its flag bit
        // 2; when the check fails, the content stays attached but hidden.
        return this.showBubbleToast();
    }

    // Update UI to show or hide BubbleToast.
    final boolean showBubbleToast()
    {
        // Check state
        if (m_Handles.size() <= 0 || m_BubbleToast == null || !this.canShowBubbleToast())
            return false;

        // Update UI
        this.stopRotatingBubbleToast();
        // Returns false without touching any view when no handle is open, nothing is inflated yet
        // or canShowBubbleToast refuses. Layout is re-applied on each show because the rotation or
        // the zoom bar may have changed while the toast was hidden.
        this.updateBubbleToastRotation(this.getUIRotation());
        showUI(m_BubbleToast, true, true);

        // Complete
        return true;
    }


    // Stop rotating BubbleToast
    private void stopRotatingBubbleToast()
    {
        if (m_RotateAnimator != null)
        {
            // Cancelled and cleared, so a later call sees no running fade.
            m_RotateAnimator.cancel();
            m_RotateAnimator = null;
        }
    }


    // Update BubbleToast rotation.
    final void updateBubbleToastRotation(UIRotation uiRotation)
    {
        // Check state
        if (m_BubbleToastContainer == null)
            return;

        // Check whether zoom bar is open
        boolean isUseBottomLayout = false;
        // The zoom bar counts as open in every state except Closed.
        isUseBottomLayout = (m_ZoomBar != null && !m_ZoomBar.zoomBarState.isValueEquals(UIState.Closed));

        // Setup container margin
        final int leftMargin = getDimension(2131230725);

        // Setup container margin
        final int rightMargin;
        // The second right margin applies only in a non-landscape UI rotation while the zoom bar
        // is open.
        if ((uiRotation.isLandscape()) || (!isUseBottomLayout))
            rightMargin = getDimension(2131230727);
        else
            rightMargin = getDimension(2131230728);

        // Setup container margin
        final RelativeLayout.LayoutParams containerLayoutParams = (RelativeLayout.LayoutParams)m_BubbleToastContainer.getLayoutParams();
        containerLayoutParams.leftMargin = leftMargin;
        containerLayoutParams.rightMargin = rightMargin;

        // Rotate to UI orientation first
        m_BubbleToastContainer.setRotation(uiRotation);

        // Get align mode
        ToastAlignMode alignMode = ToastAlignMode.AUTO;
        // Align modes come from the handle selectToast picks, which is the current one after a
        // show or close; with no handle, AUTO is used.
        final ToastHandle toastHandle = this.selectToast();
        if (toastHandle != null)
        {
            switch (uiRotation)
            {
                case Landscape:
                    alignMode = toastHandle.landscapeAlignMode;
                    break;

                case Portrait:
                    alignMode = toastHandle.portraitAlignMode;
                    break;

                case InverseLandscape:
                    alignMode = toastHandle.inverseLandscapeAlignMode;
                    break;

                case InversePortrait:
                    alignMode = toastHandle.inversePortraitAlignMode;
                    break;
            }
        }

        // Reset layout params
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(0, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Width 0 is replaced by setupBubbleToastSize at the end of this method with the computed
        // bubble width.
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Example: AUTO in InverseLandscape aligns the bubble to the top, while ALIGN_BOTTOM pins
        // it to the bottom in any rotation.
        switch (alignMode)
        {
            // Auto alignment
            case AUTO:
                switch (uiRotation)
                {
                    case Landscape:
                    case Portrait:
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        break;

                    default:
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        break;
                }
                break;

            // Align bottom
            case ALIGN_BOTTOM:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                break;

            // Align top
            case ALIGN_TOP:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                break;
        }
        // A fresh params object is set each time, so the top and bottom rules from an earlier
        // rotation never accumulate.
        m_BubbleToast.setLayoutParams(layoutParams);

        // Update size
        this.setupBubbleToastSize();
    }
    

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Constants
    ///////////////////////////////////////////////////////////////////////////////////////////////

    private static final int MSG_CLOSE_TIMEOUT = 10003;

}
