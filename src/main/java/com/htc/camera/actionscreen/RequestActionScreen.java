/*
 * Shows a review screen after capture, letting the user accept or drop the captured media. Its
 * request layout, with done and re-capture buttons, appears only once the target capture's media
 * is saved: either at open, if saving already finished, or later from onMediaSaveCompleted. Accept
 * and drop requests come from the buttons, the Back key or control broadcasts. All of them end in
 * onDoneClicked or onReCaptureClicked, which act only while the screen is open.
 */
package com.htc.camera.actionscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.htc.camera.CaptureHandle;
import com.htc.camera.HTCCamera;
import com.htc.camera.LOG;
import com.htc.camera.R;
import com.htc.camera.ScreenResolution;
import com.htc.camera.ViewUtil;
import com.htc.camera.input.KeyEventArgs;
import com.htc.camera.io.FileSaveResult;
import com.htc.camera.io.MediaSaveEventArgs;
import com.htc.camera.rotate.RotateRelativeLayout;
import com.htc.camera.widget.CaptureBarButton;

public class RequestActionScreen extends ActionScreen {
    // Event listeners

    /**
     * Receiver for control intent
     */
    private final BroadcastReceiver m_ControlIntentReceiver = new BroadcastReceiver() {
        // onReceive();
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any action other than the two control actions is ignored, and both handlers recheck
            // that the screen is open.
            String action = intent.getAction();
            LOG.V(TAG, "onReceive() - Control intent received : ", action);
            if ("com.htc.camera.intent.action.ACCEPT_TAKEN_MEDIA".equals(action))
                onDoneClicked();
            else if ("com.htc.camera.intent.action.DROP_TAKEN_MEDIA".equals(action))
                onReCaptureClicked();
        }
    };
    // Fields
    private CaptureBarButton m_DoneButton;
    /**
     * Keeps the receiver from being registered twice, and keeps unregisterReceiver from being
     * called when it was never registered.
     */
    private boolean m_IsControlIntentReceiverRegistered;
    /**
     * Set after the one-time view setup, so listeners and navigation bar margins are applied once
     * even if prepare is called repeatedly.
     */
    private boolean m_IsLayoutLoaded;
    /**
     * Guards openRequestLayout, which can be reached from both openActionScreen and
     * onMediaSaveCompleted.
     */
    private boolean m_IsRequestLayoutOpen;
    private CaptureBarButton m_ReCaptureButton;

    // Constructor
    public RequestActionScreen(HTCCamera activity) {
        // The base class inflates this layout resource and attaches it on the first prepare.
        super("Request Action Screen", activity, 2130968676);
    }

    // closeActionScreen()
    @Override
    protected void closeActionScreen(boolean async) {
        // The base close calls completeCloseActionScreen only for synchronous requests, so an
        // async close is completed here; either way the state is Closed before close returns.
        getLayout().setVisibility(View.GONE);
        m_IsRequestLayoutOpen = false;
        if (async)
            completeCloseActionScreen();
        // Unregister control intent receiver
        if (m_IsControlIntentReceiverRegistered) {
            getCameraActivity().unregisterReceiver(m_ControlIntentReceiver);
            m_IsControlIntentReceiverRegistered = false;
        }
    }

    /**
     * Invoked when done button clicked.
     */
    final void onDoneClicked() {
        LOG.V(TAG, "onDoneClicked() - start");
        if (!isOpen())
            return;
        // Return requested media
        getCameraActivity().returnRequestedMedia();
        LOG.V(TAG, "onDoneClicked() - end");
    }

    // onKeyDown()
    @Override
    protected boolean onKeyDown(int keyCode, KeyEventArgs args) {
        // Only the first press counts, so holding Back triggers re-capture once. Any other key
        // falls through to the base, which consumes it.
        if (args.repeatCount == 0) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    onReCaptureClicked();
                    return true;
            }
        }
        return super.onKeyDown(keyCode, args);
    }

    // onMediaSaveCompleted()
    @Override
    protected void onMediaSaveCompleted(MediaSaveEventArgs args) {
        super.onMediaSaveCompleted(args);
        if (!isOpen() || isClosing())
            return;
        // Open request layout
        if (args.result != FileSaveResult.SUCCEEDED) {
            LOG.W(TAG, "Media save failed");
        }
        // The layout opens even if the save failed, so the user can still choose done or
        // re-capture.
        openRequestLayout();
    }

    /**
     * Invoked when re-capture button clicked.
     */
    final void onReCaptureClicked() {
        // Deletes the latest media and then closes with DeleteMedia as the reason;
        // closeActionScreen finishes that async close itself.
        LOG.V(TAG, "onReCaptureClicked() - start");
        if (!isOpen())
            return;
        // Check whether media is saved or not
        if (!isMediaSaved()) {
            // With no saved media there is nothing to delete, so the press is ignored and the
            // screen stays open.
            LOG.W(TAG, "Media is not saved yet, close later");
            return;
        }
        // Delete recently saved media
        getCameraThread().deleteLatestMedia();
        // Close this action screen
        close(ActionScreenCloseReason.DeleteMedia, true);
        LOG.V(TAG, "onReCaptureClicked() - end");
    }

    // openActionScreen()
    @Override
    protected void openActionScreen() {
        // If saving finished before open, the layout is shown now. Otherwise the base open replays
        // a pending saved event right after this call, or onMediaSaveCompleted arrives later.
        if (isMediaSaved())
            openRequestLayout();
    }

    // Open request layout
    private void openRequestLayout() {
        // Check opening of request layout
        if (m_IsRequestLayoutOpen)
            return;
        // Setup UI
        showUI(getLayout(), true, true);
        m_IsRequestLayoutOpen = true;
        // Focus on done button
        m_DoneButton.requestFocus();
        // Register control intent receiver
        if (!m_IsControlIntentReceiverRegistered) {
            // Create intent filter
            IntentFilter intentFilter = new IntentFilter();
            // Registered with a broadcast permission, so only senders holding it can accept or
            // drop the media; with no handler given, onReceive runs on the main thread.
            intentFilter.addAction("com.htc.camera.intent.action.ACCEPT_TAKEN_MEDIA");
            intentFilter.addAction("com.htc.camera.intent.action.DROP_TAKEN_MEDIA");
            // Register
            getCameraActivity().registerReceiver(m_ControlIntentReceiver, intentFilter, "com.htc.camera.permission.CONTROL", null);
            m_IsControlIntentReceiverRegistered = true;
        }
    }

    // prepareActionScreen()
    @Override
    protected void prepareActionScreen(CaptureHandle captureHandle) {
        // Get layout
        View layout = getLayout();
        // Setup layout
        if (!m_IsLayoutLoaded) {
            // Find views
            m_DoneButton = (CaptureBarButton) layout.findViewById(R.id.done);
            m_ReCaptureButton = (CaptureBarButton) layout.findViewById(R.id.recapture);
            // Setup view
            if (m_DoneButton != null) {
                m_DoneButton.setIconResource(2130837590);
                m_DoneButton.setOnClickListener((view) -> onDoneClicked());
            }
            if (m_ReCaptureButton != null) {
                m_ReCaptureButton.setIconResource(2130837573);
                m_ReCaptureButton.setOnClickListener((view) -> onReCaptureClicked());
            }
            // Leave room for navigation bar
            if (ScreenResolution.CURRENT.hasNavigationBar) {
                // Both buttons get extra right margin equal to the navigation bar height. This
                // runs only on the first prepare, so the margin is not added again.
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) m_ReCaptureButton.getLayoutParams();
                layoutParams.rightMargin += ScreenResolution.CURRENT.navigationBarHeight;
                m_ReCaptureButton.requestLayout();
                layoutParams = (ViewGroup.MarginLayoutParams) m_DoneButton.getLayoutParams();
                layoutParams.rightMargin += ScreenResolution.CURRENT.navigationBarHeight;
                m_DoneButton.requestLayout();
            }
            m_IsLayoutLoaded = true;
        }
        // Rotate layout
        rotateView(m_DoneButton, getUIRotation());
        // Rotation, like the width and height set below, is reapplied on every prepare to follow
        // the current UI rotation.
        rotateView(m_ReCaptureButton, getUIRotation());
        if (layout instanceof RotateRelativeLayout)
            ((RotateRelativeLayout) layout).setRotation(getUIRotation());
        ViewUtil.setWidth(layout, -1);
        ViewUtil.setHeight(layout, -1);
    }
}
