/*
 * Drives the review screen shown after a capture: back and retake buttons, a review container with
 * a play button, and a function bar with delete, set-as and share buttons, plus an auto-close
 * timer. Every user action goes through one slot, m_CurrentAction, so only one action runs at a
 * time. If the media is still being saved, the action is parked in that slot and
 * onMediaSaveCompleted replays it once saving succeeds. The open dialog or popup bubble is tracked
 * in m_CurrentPopupObject so closing can dismiss it. Callers can hide the UI with counted handles
 * from hideUI and restore it with showUI(Handle), and isUIHidden mirrors that state.
 */
package com.htc.camera.actionscreen;

import android.app.Dialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.htc.camera.CameraApplication;
import com.htc.camera.CameraMode;
import com.htc.camera.CaptureHandle;
import com.htc.camera.Duration;
import com.htc.camera.HTCCamera;
import com.htc.camera.Handle;
import com.htc.camera.IRotateDialogManager;
import com.htc.camera.LOG;
import com.htc.camera.QueryEventArgs;
import com.htc.camera.R;
import com.htc.camera.ScreenResolution;
import com.htc.camera.SessionHandle;
import com.htc.camera.ToastComponent;
import com.htc.camera.UIState;
import com.htc.camera.ViewUtil;
import com.htc.camera.event.Event;
import com.htc.camera.event.EventArgs;
import com.htc.camera.input.KeyEventArgs;
import com.htc.camera.io.FileSaveResult;
import com.htc.camera.io.MediaSaveEventArgs;
import com.htc.camera.io.Path;
import com.htc.camera.media.MediaEventArgs;
import com.htc.camera.media.MediaInfo;
import com.htc.camera.property.BooleanProperty;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;
import com.htc.camera.rotate.RotateRelativeLayout;
import com.htc.camera.rotate.UIRotation;
import com.htc.camera.share.MediaSetAsListAdapter;
import com.htc.camera.share.ShareActivityLand;
import com.htc.camera.sina.AlbumGifStarter;
import com.htc.camera.sina.GifGenerator;
import com.htc.camera.splitcapture.ISplitVideoController;
import com.htc.camera.widget.CaptureBarButton;
import com.htc.camera.widget.ImageTextView;
import com.htc.camera.widget.PopupBubble;
import com.htc.lib1.cc.app.HtcShareActivity;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.cc.widget.HtcIconButton;
import com.htc.lib1.mediamanager.MediaManager;

import java.util.ArrayList;
import java.util.List;

public class CommonActionScreen extends ActionScreen
{
    // Constant
    private static final int MSGID_TIMEOUT = 1;
    /**
     * Request code passed when starting the share and set-as chooser activities.
     */
    private static final int REQCODE_SHARE = 101;
    
    // Components
    private CaptureBarButton m_BackButton;
    /**
     * Back closes the screen through onCaptureClicked; retake runs m_RetakeAction. Both are found
     * once in prepareHtcActionScreen and also hidden and shown by the hide-handle logic.
     */
    private CaptureBarButton m_RetakeButton;
    /**
     * Looked up in initializeOverride and may be null, so every toast call checks it first.
     */
    private ToastComponent m_ToastManager;

    // Handles
    private Handle m_DialogHandle;

    // Runnable
    Runnable m_CurrentAction;
    /**
     * Set only through setRetakeAction while opening or opened, and cleared on every close. The
     * retake button is shown only while this is non-null, so callers must set it again after each
     * opening.
     */
    private Runnable m_RetakeAction;
    
    // Variables
    private final ArrayList<SessionHandle> m_HideActionScreenHandles = new ArrayList<SessionHandle>();
    /**
     * Ensures the touch delegate for the play button is installed once, because the views are
     * created once and reused across openings.
     */
    private boolean m_IsTouchDelegateSet;
    /**
     * Filled once with the function-bar containers and the review container. Only the entries that
     * are RotateRelativeLayout instances receive the UI rotation.
     */
    private RelativeLayout[] m_RotateContainer;
    private int m_PopupOffsetX;
    private int m_PopupOffsetY;
    /**
     * Holds the Dialog or PopupBubble currently shown, or null. closePopupObjects and the dialog
     * dismiss listener reset it.
     */
    Object m_CurrentPopupObject;
    /**
     * Looked up lazily on first need in onKeyDown or openActionScreen, and stays null if no such
     * component exists.
     */
    private ISplitVideoController m_SplitVideoController;
    /**
     * When non-null, overrides the review duration from settings: a negative value disables
     * auto-close, and any other value is the delay in milliseconds. Reset to null on every close.
     */
    private Integer m_Timeout;    

    private MediaEventArgs m_CurrentMediaEventArgs;
    /**
     * Set when the timer fires before the media is saved, so onMediaSaveCompleted can finish the
     * deferred close. Cleared each time the timer restarts.
     */
    private boolean m_IsTimeout;

    /**
     * The views below are resolved once from the layout in prepareHtcActionScreen. The
     * function-bar buttons may be HtcIconButton instances, which gives them icon and color
     * handling.
     */
    private View m_ReviewContainer;
    private View m_FunctionBar;
    private View m_DeleteButton;
    private View m_PlayButton;
    private View m_SetAsButton;
    private View m_ShareButton;

    /**
     * The action runnables re-enter the click handlers. When one is parked in m_CurrentAction,
     * onMediaSaveCompleted empties the slot before running it, so the handler passes its own
     * "another action" check and this time sees the media as saved.
     */
    private final Runnable m_DeleteAction = new Runnable()
    {
        @Override
        public void run()
        {
            onDeleteClicked();
        }
    };

    /**
     * Replays onPlayClicked after a deferred save.
     */
    private final Runnable m_PlayAction = new Runnable()
    {
        @Override
        public void run()
        {
            onPlayClicked();
        }
    };
    /**
     * Replays onCaptureClicked. The back button also parks this runnable to mark the slot busy
     * while the screen closes.
     */
    private final Runnable m_RecaptureAction = new Runnable()
    {
        @Override
        public void run()
        {
            onCaptureClicked();
        }
    };
    /**
     * Replays onSetAsClicked once the media is saved.
     */
    private final Runnable m_SetAsAction = new Runnable()
    {
        @Override
        public void run()
        {
            onSetAsClicked();
        }
    };
    /**
     * Replays onShareClicked once the media is saved.
     */
    private final Runnable m_ShareAction = new Runnable()
    {
        @Override
        public void run()
        {
            onShareClicked();
        }
    };

    // =========================================================================
    // Listener
    // =========================================================================

    private final DialogInterface.OnCancelListener m_DialogCancelListener = new DialogInterface.OnCancelListener() {
        // A delete dialog cancelled by the back key or an outside touch frees the action slot so
        // another action can start.
        @Override
        public void onCancel(DialogInterface di) {
            m_CurrentAction = null;
        }
    };

    /**
     * Passed to the rotate dialog manager when the delete dialog is shown. Any dismissal frees the
     * action slot and forgets the tracked popup.
     */
    private final DialogInterface.OnDismissListener m_DialogDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface di) {
            m_CurrentAction = null;
            m_CurrentPopupObject = null;
        }
    };
    // =========================================================================
    // Property
    // =========================================================================

    public final Property<Boolean> isUIHidden = new BooleanProperty("CommonActionScreen.IsHidden", 3, propertyOwnerKey, false);
    // =========================================================================
    // Constructor
    // =========================================================================
    
    public CommonActionScreen(HTCCamera activity)
    {
        // Loads R.layout.actionscreen as this screen's layout. Views inside it are resolved lazily
        // on the first prepare, not here.
        super("Common Action Screen", activity, R.layout.actionscreen);
    }

    /**
     * Clear the current action after complete handling.<br>
     * When action screen is opening/opened but the media is saved, the current action still alive because of a delegation of media save completed.<br>
     * So it should be reset for next use if any other action going to performing.
     */
    public final void clearAction()
    {
        // Clears the slot only when the save is done and the screen is still open. While the media
        // is unsaved, the parked action must stay so onMediaSaveCompleted can still run it.
        if (isMediaSaved() && isOpen() && !isClosing())
            m_CurrentAction = null;
    }

    @Override
    protected void closeActionScreen(boolean animate)
    {
        // Cancels a pending timeout first, so onTimeout cannot fire while the screen is already
        // closing.
        removeMessages(MSGID_TIMEOUT);

        // Dismisses any confirm dialog or bubble, so none outlives the screen.
        closePopupObjects();

        // In the animated path, completeCloseActionScreen runs only after the back button's hide
        // animation ends. If the back button is not visible, the call is posted to the handler so
        // it still runs after this method returns.
        if (animate)
        {
            if (m_RetakeButton != null && m_RetakeButton.getVisibility() == View.VISIBLE)
                showUI(m_RetakeButton, false, true, null);

            if (m_BackButton != null && m_BackButton.getVisibility() == View.VISIBLE)
            {
                showUI(m_BackButton, false, true, new Runnable() {
                    @Override
                    public void run() {
                        completeCloseActionScreen();
                    }
                });
            } else
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        completeCloseActionScreen();
                    }
                });
        } else
        {
            // The non-animated path hides both buttons at once and does not call
            // completeCloseActionScreen here.
            showUI(m_RetakeButton, false, false);
            showUI(m_BackButton, false, false);
        }

        // The review container and function bar are hidden in both paths.
        if (m_ReviewContainer != null)
            m_ReviewContainer.setVisibility(View.INVISIBLE);

        if (m_FunctionBar != null)
            m_FunctionBar.setVisibility(View.INVISIBLE);

        // Drops the timeout override and every outstanding hide handle. Handles returned earlier
        // by hideUI are no longer recognised by showUI(Handle) after this.
        m_Timeout = null;
        m_HideActionScreenHandles.clear();

        if (m_RetakeButton != null)
            m_RetakeButton.setVisibility(View.INVISIBLE);

        // The retake action is not kept across openings.
        m_RetakeAction = null;
        
        // Reports the UI as visible again, because the hide-handle list is now empty.
        isUIHidden.setValue(propertyOwnerKey, false);
    }

    private void closePopupObjects()
    {
        // Dialogs go through IRotateDialogManager using the handle saved when they were shown.
        // Bubbles are closed directly.
        if (m_CurrentPopupObject instanceof Dialog)
        {
            IRotateDialogManager rotateDialog = getUIComponent(IRotateDialogManager.class);
            if (rotateDialog != null)
            {
                rotateDialog.hideDialog(m_DialogHandle);
                m_DialogHandle = null;
            }
            else
            {
                LOG.E(TAG, "closePopupObjecets() - Cannot find IRotateDialogManager interface");
            }

        }
        else if (m_CurrentPopupObject instanceof PopupBubble)
        {
            ((PopupBubble) m_CurrentPopupObject).close();
        }

        // The reference is cleared even when no dialog manager was found, so a later close does
        // not try again.
        m_CurrentPopupObject = null;
    }

    /**
     * Raises the query event so a mode can supply its own media list. A missing result or an empty
     * list falls back to one item: the last generated GIF's info in GIF mode, otherwise the camera
     * thread's last media info. That item may itself be null, so callers check the first element.
     */
    private List<MediaInfo> getMediaToShare(Event<QueryEventArgs<List<MediaInfo>>> queryMediaEvent)
    {
        // Get media information to share.
        QueryEventArgs<List<MediaInfo>> queryMediaInfoArgs = new QueryEventArgs<List<MediaInfo>>();
        queryMediaEvent.raise(this, queryMediaInfoArgs);

        // Handlers that leave the query unanswered mean hasResult is false, and that is treated as
        // an empty list.
        List<MediaInfo> mediasToShare = queryMediaInfoArgs.hasResult() ? queryMediaInfoArgs.getResult() : null;
        if (mediasToShare == null)
            mediasToShare = new ArrayList<MediaInfo>();

        if (mediasToShare.size() == 0)
        {
            if (getCameraActivity().sinaCamera_IsGifMode()) {
                mediasToShare.add(GifGenerator.slastGifMediaInfo);
            } else {
                mediasToShare.add(getCameraThread().getLastMediaInfo());
            }

        }
        return mediasToShare;
    }

    @Override
    protected void handleMessage(Message message)
    {
        // Only the timeout message is handled here; every other message goes to the base class.
        switch (message.what)
        {
        case MSGID_TIMEOUT:
            onTimeout();
            break;
        default:
            super.handleMessage(message);
            break;
        }
    }

    /**
     * Hiding is reference counted. Each call while opening or opened adds a new handle, but only
     * the first handle hides the views. For example, two hideUI calls need two showUI(Handle)
     * calls before the UI reappears. In any other state the method returns null and nothing is
     * hidden.
     */
    public final Handle hideUI()
    {
        SessionHandle hideActionScreenHandle = null;
        if (state.getValue() == UIState.Opening || state.getValue() == UIState.Opened)
        {
            hideActionScreenHandle = new SessionHandle("CommonActionScreen");
            LOG.V(TAG, "hideUI() - Create handle : ", hideActionScreenHandle);
            m_HideActionScreenHandles.add(hideActionScreenHandle);

            // Only the transition from zero handles to one changes visibility; later handles just
            // add to the count.
            if (m_HideActionScreenHandles.size() == 1)
            {
                showUI(m_BackButton, false, false);
                showUI(m_RetakeButton, false, false);

                if (m_ReviewContainer != null)
                    m_ReviewContainer.setVisibility(View.INVISIBLE);

                if (m_FunctionBar != null)
                    m_FunctionBar.setVisibility(View.INVISIBLE);

                // Forces a redraw of the whole layout after its children are hidden without
                // animation.
                View view = getLayout();
                if (view != null)
                    view.invalidate();
                
                // Lets observers know the review UI is now hidden.
                isUIHidden.setValue(propertyOwnerKey, true);
            }
        } else
        {
            LOG.W(TAG, "hideUI() - action screen is not opening/opened yet");
            return null;
        }

        return hideActionScreenHandle;
    }

    @Override
    protected void initializeOverride()
    {
        super.initializeOverride();

        // May be null; every use is guarded.
        m_ToastManager = getUIComponent(ToastComponent.class);

        // Pauses the auto-close timer while the activity reports an open dialog. When the dialog
        // goes away, the timer restarts with its full duration, and startAutoCloseTimer also
        // clears m_IsTimeout.
        getCameraActivity().hasDialog.addChangedCallback(new PropertyChangedListener<Boolean>() {
            @Override
            public void onPropertyChanged(Property<Boolean> sender, PropertyChangedEventArgs<Boolean> e)
            {
                if (e.newValue)
                    removeMessages(MSGID_TIMEOUT);
                else
                    startAutoCloseTimer();
            }
        });
    }

    /**
     * Handles the back button and the back-type keys. It does not wait for the save. It marks the
     * slot busy so the other buttons are refused, then closes with the Capture reason and
     * animation. openActionScreen empties the slot again on the next opening.
     */
    final void onCaptureClicked()
    {
        LOG.V(TAG, "onCaptureClicked() - start");

        if (!isOpen() || isClosing())
        {
            LOG.W(TAG, "Action screen is closed, cancel action");
            return;
        }

        if (m_CurrentAction != null)
        {
            LOG.W(TAG, "Another action is performing, cannot re-capture");
            return;
        }

        // Set re-capture as current action
        m_CurrentAction = m_RecaptureAction;

        // Close action screen.
        close(ActionScreenCloseReason.Capture, true);

        LOG.V(TAG, "onCaptureClicked() - end");
    }

    @Override
    protected void onCaptureFailed()
    {
        // Releases a finished action before the base class handles the failure.
        clearAction();

        super.onCaptureFailed();
    }

    /**
     * Asks for confirmation before deleting the latest media. If the media is still being saved,
     * the delete action is parked and this method runs again from onMediaSaveCompleted, which
     * shows the dialog then.
     */
    final void onDeleteClicked()
    {
        LOG.V(TAG, "onDeleteClicked() - start");

        if (!isOpen() || isClosing())
        {
            LOG.W(TAG, "Action screen is closed, cancel action");
            return;
        }
        // Tells the user the save is still in progress.
        if (!isMediaSaved() && m_ToastManager != null)
        {
            m_ToastManager.showToast(R.string.saving_image_and_wait);
        }
        if (m_CurrentAction != null)
        {
            LOG.W(TAG, "Another action is performing, cannot delete content");
            return;
        }

        // Claims the slot before the saved check, so a pending delete blocks other actions until
        // the save finishes.
        m_CurrentAction = m_DeleteAction;

        if (!isMediaSaved())
        {
            LOG.W(TAG, "Media is not saved yet, delete content later");
            return;
        }

        // Setup dialog listener.
        DialogInterface.OnClickListener deleteListener = new DialogInterface.OnClickListener()
        {
            // Confirming raises deletingLatestMediaEvent first, so listeners hear about it before
            // the screen closes without animation. Only after that does the camera thread delete
            // the latest media.
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Raise deletion event.
                getCameraActivity().deletingLatestMediaEvent.raise(this, EventArgs.empty);

                // Close action screen.
                close(ActionScreenCloseReason.DeleteMedia, false);

                // Delete last media.
                getCameraThread().deleteLatestMedia();
            }
        };
        // Choosing the cancel button frees the slot. The dismiss listener clears it again
        // afterwards as well.
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                m_CurrentAction = null;
            }
        };

        // Get confirm message.
        QueryEventArgs<String> queryMessageArgs = new QueryEventArgs<String>();
        // Another component may supply the whole message text. Without an answer, a default
        // message is built around the file name.
        getCameraActivity().queryConfirmDeletingMediaMessageEvent.raise(this, queryMessageArgs);

        String message = null;
        if (queryMessageArgs.hasResult())
        {
            message = queryMessageArgs.getResult();
        } else
        {
            MediaInfo mediaInfo = getCameraThread().getLastMediaInfo();
            String fileName;
            // In GIF mode, use the file name of the last generated GIF.
            if (getCameraActivity().sinaCamera_IsGifMode()) {
                // In GIF mode the name comes from the last generated GIF's full path. It falls
                // back to an empty string when that path is null.
                String strFileName = GifGenerator.slastGifMediaInfo.filePath != null ? GifGenerator.slastGifMediaInfo.filePath.getFullPath() : null;
                fileName = strFileName != null ? Path.getFileName(strFileName) : "";
            } else {
                // An empty file name is used when there is no last media info or no file path.
                fileName = mediaInfo != null && mediaInfo.filePath != null ? mediaInfo.filePath.fileName : "";
            }
            // The resource string is a format template with one slot, filled with the file name.
            message = String.format(getCameraActivity().getResources().getString(R.string.action_screen_confirm_delete_message), fileName);
            
        }

        // Create the dialog.
        HtcAlertDialog dialog = new HtcAlertDialog.Builder(getCameraActivity()).setTitle(R.string.menu_delete).setMessage(message).setPositiveButton(R.string.dialog_button_delete, deleteListener).setNegativeButton(R.string.camera_dialog_button_cancel, cancelListener).create();
        // Only the cancel listener is attached to the dialog itself; the dismiss listener goes to
        // the dialog manager below.
        dialog.setOnCancelListener(m_DialogCancelListener);

        // Show dialog
        closePopupObjects();
        // The previous popup is closed first, so m_CurrentPopupObject never tracks more than one
        // object.
        IRotateDialogManager rotateDialog = getUIComponent(IRotateDialogManager.class);
		if (rotateDialog != null)
		{
			m_DialogHandle = rotateDialog.showDialog(dialog, m_DialogDismissListener, true);
		}
		else
		{
			LOG.E(TAG, "onDeleteClicked() -  Cannot find IRotateDialogManager interface");
		}
        // Recorded even if no dialog manager was found, so closePopupObjects can still try to hide
        // it later.
        m_CurrentPopupObject = dialog;

        LOG.V(TAG, "onDeleteClicked() - end");
    }

    @Override
    protected boolean onKeyDown(int keyCode, KeyEventArgs args)
    {
        // Repeated key events fall through to the base class without this screen's handling.
        if (args.repeatCount == 0)
        {
            switch (keyCode)
            {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                // While split capture is active, volume keys return false (not handled) here
                // instead of reaching the base class. Otherwise they fall through to the base
                // class.
                if (m_SplitVideoController == null)
                    m_SplitVideoController = getUIComponent(ISplitVideoController.class);
                if (m_SplitVideoController != null && m_SplitVideoController.isSplitCaptureActive.getValue())
                {
                    return false;
                }
                break;
            // Back, camera and F1 act like the back button and are always consumed, even when the
            // back button is disabled.
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_CAMERA:
            case KeyEvent.KEYCODE_F1:
                if (m_BackButton.isEnabled())
                    onCaptureClicked();
                else
                    LOG.W(TAG, "Back key is disabled");
                return true;
            }
        }
        return super.onKeyDown(keyCode, args);
    }

    @Override
    protected void onMediaSaveCompleted(MediaSaveEventArgs param)
    {
        // The base class runs first, and the save result is stored even when the screen has
        // already closed.
        super.onMediaSaveCompleted(param);
        m_CurrentMediaEventArgs = param;
        if (!isOpen() || isClosing())
            return;

        // A failed save closes the screen at once without animation, and any parked action is not
        // run.
        if (param.result != FileSaveResult.SUCCEEDED)
        {
            LOG.W(TAG, "Media save failed");
            close(ActionScreenCloseReason.AutoClose, false);
        } else
        {
            // The review time ran out during the save and no action is waiting, so the deferred
            // animated close happens now.
            if (m_IsTimeout && m_CurrentAction == null)
                close(ActionScreenCloseReason.AutoClose, true);

            // The slot is taken and cleared before running, so the replayed handler sees it free
            // and proceeds now that the media is saved.
            Runnable action = m_CurrentAction;
            m_CurrentAction = null;
            if (action != null)
                action.run();
        }
    }

    /**
     * Plays the saved video, or opens the last GIF in GIF mode. It defers through the action slot
     * while the save is pending. On success the slot keeps m_PlayAction, so other actions are
     * refused until clearAction, a close or a reopening resets it.
     */
    final void onPlayClicked()
    {
        LOG.V(TAG, "onPlayClicked() - start");
        if (!isOpen() || isClosing())
        {
            LOG.W(TAG, "Action screen is closed, cancel action");
            return;
        }
        if (m_CurrentAction != null) {
            LOG.W(TAG, "Another action is performing, cannot play video");
            return;
        }

        // Stops auto-close so the screen stays up while the viewer is launched. Nothing here
        // restarts the timer.
        removeMessages(MSGID_TIMEOUT);
        m_CurrentAction = m_PlayAction;
        if (!isMediaSaved()) {
            LOG.W(TAG, "Media is not saved yet, play video later");
        } else {
            // GIF mode hands the last generated GIF's uri to the album starter and returns.
            if (getCameraActivity().sinaCamera_IsGifMode()) {
                AlbumGifStarter starter = AlbumGifStarter.getInst(getCameraActivity());
                starter.start(GifGenerator.lastGenerateGIfUri);
                return;
            }
            // First tries a fixed video viewer component with the saved content uri and a
            // landscape extra. A failure there, such as that component not being installed, is
            // caught and logged.
            Uri uri = getCameraThread().getLastContentUri();
            Intent intentPlay = new Intent(Intent.ACTION_VIEW, uri);
            boolean playSuccess = false;
            try {
                intentPlay.setClassName("com.htc.video", "com.htc.video.ViewVideo");
                intentPlay.putExtra("landscape", true);
                getCameraActivity().startActivity(intentPlay);
                playSuccess = true;
            } catch (Exception e) {
                LOG.E(TAG, "com.htc.video - play video fail", e);
            }

            if (!playSuccess) {
                // Fall back to any video player.
                intentPlay.setComponent(null);
                intentPlay.setDataAndType(getCameraThread().getLastContentUri(), "video/*");
                getCameraActivity().startActivity(intentPlay);
                playSuccess = true;
            }

            if (!playSuccess) {
                clearAction();
            }
            LOG.V(TAG, "onPlayClicked() - end");
        }


    }

    /**
     * No open, busy or saved checks apply here. The retake runnable supplied through
     * setRetakeAction runs directly if one is set.
     */
    final void onRetakeClicked()
    {
        LOG.V(TAG, "onRetakeClicked() - start");

        // Retake
        if (m_RetakeAction != null)
            m_RetakeAction.run();

        LOG.V(TAG, "onRetakeClicked() - end");
    }

    /**
     * Opens a chooser of set-as targets for the first queried media. It defers through the action
     * slot while the save is pending.
     */
    final void onSetAsClicked()
    {
        LOG.V(TAG, "onSetAsClicked() - start");
        // Drops the button's highlighted color state when it is clicked.
        if (m_SetAsButton instanceof HtcIconButton)
            ((HtcIconButton) m_SetAsButton).setColorOn(false);

        if (!isOpen() || isClosing())
        {
            LOG.W(TAG, "Action screen is closed, cancel action");
            return;
        }
        if (!isMediaSaved() && m_ToastManager != null)
        {
            m_ToastManager.showToast(R.string.saving_image_and_wait);
        }
        if (m_CurrentAction != null) {
            LOG.W(TAG, "Another action is performing, cannot set media");
            return;
        }
        
        // Auto-close is stopped before the chooser opens and is not restarted here.
        removeMessages(MSGID_TIMEOUT);
        m_CurrentAction = m_SetAsAction;

        if (!isMediaSaved()) {
            LOG.W(TAG, "Media is not saved yet, set later");
            return;
        }

        HTCCamera activity = getCameraActivity();
        // Queries the media through queryMediaToSetAsEvent. The result has at least one entry,
        // though that entry may be null.
        List<MediaInfo> mediasToShare = getMediaToShare(activity.queryMediaToSetAsEvent);

        if (mediasToShare.size() == 0) {
            LOG.E(TAG, "No media information to set as");
            m_CurrentAction = null;
            return;
        }

        MediaInfo media = mediasToShare.get(0);
        // Set-as needs both a content uri and a MIME type. Without them the slot is freed and
        // nothing opens.
        if (media == null || media.contentUri == null || media.getMimeType() == null)
        {
            LOG.E(TAG, "No media information to set as");
            m_CurrentAction = null;
            return;
        }

        // Create set-as adapter.
        MediaSetAsListAdapter shareAdapter = new MediaSetAsListAdapter(activity, media);

        // Set intent table.
        Intent[] intentList = new Intent[shareAdapter.getCount()];
        // One intent per set-as target listed by the adapter, in adapter order.
        for (int i = 0; i < shareAdapter.getCount(); i++)
            intentList[i] = shareAdapter.createIntent(i);

        // Start share activity.
        UIRotation uiRotation = getUIRotation();

        // Portrait UI uses ShareActivityLand and landscape UI uses HtcShareActivity, both with
        // theme category 3 and the set-as title. A rotation that reports neither starts no
        // activity.
        if (uiRotation.isPortrait()) // Portrait UI.
        {
            Intent shareIntent = new Intent(activity, ShareActivityLand.class);
            shareIntent.putExtra("EXTRA_INTENT_LIST", intentList);
            shareIntent.putExtra("EXTRA_THEME_CATEGORY", 3);
            shareIntent.putExtra("android.intent.extra.TITLE", activity.getString(R.string.review_btn_setas));

            ShareActivityLand.startShareActivityForResult(shareIntent, REQCODE_SHARE, activity);
        } else if (uiRotation.isLandscape()) // Landscape UI.
        {
            Intent shareIntent = new Intent(activity, HtcShareActivity.class);
            shareIntent.putExtra("EXTRA_INTENT_LIST", intentList);
            shareIntent.putExtra("EXTRA_THEME_CATEGORY", 3);
            shareIntent.putExtra("android.intent.extra.TITLE", activity.getString(R.string.review_btn_setas));

            HtcShareActivity.startActivityForResult(shareIntent, REQCODE_SHARE, activity);
        }

        LOG.V(TAG, "onSetAsClicked() - end");
    }

    /**
     * Shares the first queried media through an ACTION_SEND chooser. It follows the same guard,
     * toast, park and replay sequence as set-as.
     */
    final void onShareClicked()
    {
        LOG.V(TAG, "onShareClicked() - start");
        
        if (m_ShareButton instanceof HtcIconButton)
            ((HtcIconButton) m_ShareButton).setColorOn(false);

        if (!isOpen() || isClosing())
        {
            LOG.W(TAG, "Action screen is closed, cancel action");
            return;
        }

        if (!isMediaSaved() && m_ToastManager != null)
        {
            m_ToastManager.showToast(R.string.saving_image_and_wait);
        }
        if (m_CurrentAction != null)
        {
            LOG.W(TAG, "Another action is performing, cannot share content");
            return;
        }
        
        removeMessages(MSGID_TIMEOUT);
        m_CurrentAction = m_ShareAction;
        
        if (!isMediaSaved())
        {
            LOG.W(TAG, "Media is not saved yet, share content later");
            return;
        }

        HTCCamera activity = getCameraActivity();
        List<MediaInfo> mediasToShare = getMediaToShare(activity.queryMediaToShareEvent);

        if (mediasToShare.size() == 0)
        {
            LOG.E(TAG, "No media information to share");
            m_CurrentAction = null;
            return;
        }

        MediaInfo media = mediasToShare.get(0);
        if (media == null)
        {
            LOG.E(TAG, "No media information to share");
            m_CurrentAction = null;
            return;
        }
        // Replaces contentUri on the returned MediaInfo object itself with the uri converted by
        // MediaManager, so the shared stream uses the converted form.
        media.contentUri = MediaManager.convertURI_MMPtoMP(media.contentUri);
        
        // Implement share intent.
        Intent shareIntent = new Intent();
        shareIntent.addFlags(0x01000000);
        // The receiver gets read permission on the uri. The same uri also goes in EXTRA_STREAM and
        // in ClipData, so the grant applies to it.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType(media.getMimeType());
        shareIntent.putExtra(Intent.EXTRA_STREAM, media.contentUri);
        shareIntent.setClipData(ClipData.newRawUri(TAG, media.contentUri));

        Intent[] intentList = {
            shareIntent
        };
        UIRotation uiRotation = getUIRotation();

        // Unlike set-as, every non-portrait rotation uses HtcShareActivity, so a chooser always
        // starts here.
        if (uiRotation.isPortrait()) // Portrait UI.
        {
            Intent intent = new Intent(activity, ShareActivityLand.class);
            intent.putExtra("EXTRA_INTENT_LIST", intentList);
            intent.putExtra("EXTRA_THEME_CATEGORY", 3);
            ShareActivityLand.startShareActivityForResult(intent, REQCODE_SHARE, activity);
        } else // Landscape UI.
        {
            Intent intent = new Intent(activity, HtcShareActivity.class);
            intent.putExtra("EXTRA_INTENT_LIST", intentList);
            intent.putExtra("EXTRA_THEME_CATEGORY", 3);
            HtcShareActivity.startActivityForResult(intent, REQCODE_SHARE, activity);
        }
        LOG.V(TAG, "onShareClicked() - end");
    }

    /**
     * Closes the screen when the review time expires, unless it is already closed. While the save
     * is still running it only sets m_IsTimeout, and onMediaSaveCompleted closes the screen once
     * saving succeeds with no action parked.
     */
    private void onTimeout()
    {
        LOG.V(TAG, "onTimeout() - start");

        // Close after save completed.
        if (!isOpen() || isClosing())
        {
            LOG.W(TAG, "Action screen is closed, cancel action");
            return;
        }
        m_IsTimeout = true;
        if (!isMediaSaved())
        {
            LOG.W(TAG, "Media is not saved yet, close later");
            return;
        }
        close(ActionScreenCloseReason.AutoClose, true);

        LOG.V(TAG, "onTimeout() - end");
    }

    @Override
    protected void openActionScreen()
    {
        // Each opening starts with an empty action slot, which also releases actions left busy
        // from the previous showing.
        m_CurrentAction = null;
        
        // Setup UI visibility
        showUI(m_BackButton, true, true);
        
        if (m_RetakeAction != null)
            showUI(m_RetakeButton, true, true);

        // GIF mode always shows the play container. Otherwise an active split capture hides it,
        // and in any other case its visibility stays as prepareHtcActionScreen set it for the
        // camera mode.
        if (getCameraActivity().sinaCamera_IsGifMode())
        {
            ((View) m_PlayButton.getParent()).setVisibility(View.VISIBLE);
        }
        else
        {
            if (m_SplitVideoController == null)
                m_SplitVideoController = getUIComponent(ISplitVideoController.class);
            if (m_SplitVideoController != null && m_SplitVideoController.isSplitCaptureActive.getValue())
            {
                ((View) m_PlayButton.getParent()).setVisibility(View.INVISIBLE);
            }
        }
        updateCaptureButtons();
        if (m_ReviewContainer != null)
            showUI(m_ReviewContainer, true, true);

        if (m_FunctionBar != null)
            showUI(m_FunctionBar, true, true);

        // Starts the countdown after the views are shown. It is skipped when a dialog is open or
        // the duration is infinite.
        startAutoCloseTimer();
        // Installed only on the first opening, since the views persist across openings.
        if (!m_IsTouchDelegateSet && m_ReviewContainer != null)
        {
            setTouchDelegate(m_ReviewContainer.findViewById(R.id.play_button_container), m_PlayButton);
            m_IsTouchDelegateSet = true;
        }
    }

    /**
     * Lets other components run a custom action through the same slot. Returns false when the
     * screen is closed or closing, the action is null, or another action is busy. Returns true
     * when the action ran now or was parked until the save completes.
     */
    public final boolean performAction(Runnable action)
    {
        if (!isOpen() || isClosing())
        {
            return false;
        }
        if (action == null)
        {
            return false;
        }
        if (!isMediaSaved() && m_ToastManager != null)
        {
            m_ToastManager.showToast(R.string.saving_image_and_wait);
        }
        if (m_CurrentAction != null)
        {
            LOG.W(TAG, "Another action is performing, cannot perform action");
            return false;
        }

        m_CurrentAction = action;
        if (isMediaSaved())
            m_CurrentAction.run();
        else
            LOG.W(TAG, "Media is not saved yet, perform action later");
        return true;
    }

    @Override
    protected void prepareActionScreen(CaptureHandle captureHandle)
    {
        // Resolves the views, then re-enables delete, set-as and share, which may have been
        // disabled during the last showing.
        prepareHtcActionScreen();

        setButtonEnabled(m_DeleteButton, null, true);
        setButtonEnabled(m_SetAsButton, null, true);
        setButtonEnabled(m_ShareButton, null, true);
    }

    /**
     * The view lookup and listener setup run only on the first call, using m_BackButton being null
     * as the guard. The mode-dependent visibility and the rotation are applied on every call.
     */
    private void prepareHtcActionScreen()
    {
        // Find views.
        if (m_BackButton == null)
        {
            // Get popup offset.
            m_PopupOffsetX = getDimension(R.dimen.action_screen_popup_offset_x);
            m_PopupOffsetY = getDimension(R.dimen.action_screen_popup_offset_y);

            // Find views.
            View view = getLayout();

            // The review container must be a RotateRelativeLayout, because it is cast into the
            // rotate container array below.
            m_ReviewContainer = view.findViewById(R.id.item_zoom_out);

            m_PlayButton = m_ReviewContainer.findViewById(R.id.btn_play);

            // Get rotate container.
            m_RotateContainer = new RelativeLayout[] {
                    (RelativeLayout) view.findViewById(R.id.delete_btn_container),
                    (RelativeLayout) view.findViewById(R.id.setas_btn_container),
                    (RelativeLayout) view.findViewById(R.id.share_btn_container),
                    (RotateRelativeLayout) m_ReviewContainer
            };
            m_BackButton = (CaptureBarButton) view.findViewById(R.id.btn_back);
            m_BackButton.setIconResource(R.drawable.selector_button_capture_back);
            m_RetakeButton = (CaptureBarButton) view.findViewById(R.id.btn_retake);
            m_RetakeButton.setIconResource(R.drawable.selector_button_capture_reshoot);

            m_FunctionBar = view.findViewById(R.id.btn_function_bar);

            // Setup views.
            if (ScreenResolution.CURRENT.hasNavigationBar)
            {
                // With a navigation bar, its height is added to the right margin of the back and
                // retake buttons. For example, a margin of 20 px with a 48 px bar becomes 68 px,
                // which keeps the buttons clear of the bar.
                MarginLayoutParams params = (MarginLayoutParams) m_BackButton.getLayoutParams();
                params.rightMargin += ScreenResolution.CURRENT.navigationBarHeight;
                m_BackButton.requestLayout();
                params = (MarginLayoutParams) m_RetakeButton.getLayoutParams();
                params.rightMargin += ScreenResolution.CURRENT.navigationBarHeight;
                m_RetakeButton.requestLayout();
                updateCaptureButtons();
            }

            m_PlayButton.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    onPlayClicked();
                }
            });
            // The play button is sized to its background drawable's intrinsic width and height,
            // when it has a background.
            Drawable drawable = m_PlayButton.getBackground();
            if (drawable != null)
                ViewUtil.setSize(m_PlayButton, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

            m_SetAsButton = view.findViewById(R.id.btn_share_setas);
            if (m_SetAsButton instanceof HtcIconButton)
                ((HtcIconButton) m_SetAsButton).setIconResource(R.drawable.selector_button_capture_set_as);
            
            m_SetAsButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    onSetAsClicked();
                }
            });

            // The back button reacts on ACTION_UP through a touch listener and returns false. That
            // leaves the view's own press handling in place.
            m_BackButton.setOnTouchListener(new OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    switch (event.getAction())
                    {
                    case MotionEvent.ACTION_UP:
                        onCaptureClicked();
                        break;
                    default:
                        break;
                    }
                    return false;
                }
            });

            // The retake button uses the same ACTION_UP pattern to call onRetakeClicked.
            m_RetakeButton.setOnTouchListener(new OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    switch (event.getAction())
                    {
                    case MotionEvent.ACTION_UP:
                        onRetakeClicked();
                        break;
                    default:
                        break;
                    }
                    return false;
                }
            });

            m_DeleteButton = view.findViewById(R.id.button_delete);
            if (m_DeleteButton instanceof HtcIconButton)
                ((HtcIconButton) m_DeleteButton).setIconResource(R.drawable.selector_button_capture_r_delete);
            
            m_DeleteButton.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onDeleteClicked();
                }
            });

            m_ShareButton = view.findViewById(R.id.btn_share);
            if (m_ShareButton instanceof HtcIconButton)
                ((HtcIconButton) m_ShareButton).setIconResource(R.drawable.selector_button_capture_share);
            
            m_ShareButton.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onShareClicked();
                }
            });

        }

        // Setup views for current mode.
        if (getCameraMode() == CameraMode.Photo)
        {
            ((View) m_PlayButton.getParent()).setVisibility(View.INVISIBLE);
            // Photo mode hides the play container and shows set-as. Video mode shows play and sets
            // set-as to GONE, so its container takes no space in the function bar.
            View setAsContainer = m_FunctionBar.findViewById(R.id.setas_btn_container);
            setAsContainer.setVisibility(View.VISIBLE);
            m_SetAsButton.setVisibility(View.VISIBLE);
        } else // Video
        {
            ((View) m_PlayButton.getParent()).setVisibility(View.VISIBLE);
            View setAsContainer = m_FunctionBar.findViewById(R.id.setas_btn_container);
            setAsContainer.setVisibility(View.GONE);
            m_SetAsButton.setVisibility(View.GONE);
        }

        // Set rotation angle.
        UIRotation uiRotation = getUIRotation();

        // Only containers that are RotateRelativeLayout instances accept a UIRotation. The other
        // entries are skipped.
        for (RelativeLayout container : m_RotateContainer)
        {
            if (container instanceof RotateRelativeLayout)
                ((RotateRelativeLayout) container).setRotation(uiRotation);
        }

        // The capture-bar buttons use rotateView, while the function-bar buttons below are rotated
        // by the surface angle in degrees.
        rotateView(m_BackButton, uiRotation);
        rotateView(m_RetakeButton, uiRotation);      

        if (null != m_DeleteButton)
            m_DeleteButton.setRotation(uiRotation.getSurfaceDegrees());
        if (null != m_SetAsButton) {
            m_SetAsButton.setRotation(uiRotation.getSurfaceDegrees());
        }
        if (null != m_ShareButton) {
            m_ShareButton.setRotation(uiRotation.getSurfaceDegrees());
        }
    }

    /**
     * A null button or icon is skipped. Disabling also clears the pressed state, so a button
     * disabled mid-touch does not stay drawn as pressed. The icon is checked as ImageTextView
     * before ImageView.
     */
    private void setButtonEnabled(View button, View buttonIcon, boolean enabled)
    {
        if (enabled)
        {
            if (button != null) {
                button.setEnabled(true);
            }
            if (buttonIcon instanceof ImageTextView)
                ((ImageTextView) buttonIcon).setEnabled(true);
            else if (buttonIcon instanceof ImageView)
                ViewUtil.enableImageView((ImageView) buttonIcon);
        } else
        {
            if (button != null)
            {
                button.setEnabled(false);
                button.setPressed(false);
            }
            if (buttonIcon instanceof ImageTextView)
                ((ImageTextView) buttonIcon).setEnabled(false);
            else if (buttonIcon instanceof ImageView)
                ViewUtil.disableImageView((ImageView) buttonIcon);
        }
    }

    /**
     * This setter and the other button setters below act only while the screen is open. Their
     * state is reset by prepareActionScreen, and only for delete, set-as and share.
     */
    public final void setBackKeyEnabled(boolean isEnabled)
    {
        if (isOpen()) {
            // Set key.
            setButtonEnabled(m_BackButton, null, isEnabled);
        }
    }

    public final void setDeleteButtonEnabled(boolean isEnabled)
    {
        if (isOpen())
        {
            // Set delete button.
            setButtonEnabled(m_DeleteButton, null, isEnabled);
        }
    }

    /**
     * Accepted only while opening or opened. The capture-button padding is refreshed only when a
     * new non-null action replaces the old one.
     */
    public final void setRetakeAction(Runnable action)
    {
        if (state.getValue() == UIState.Opening || state.getValue() == UIState.Opened)
        {
            if (m_RetakeAction != action)
            {
                m_RetakeAction = action;

                if (m_RetakeAction != null)
                    updateCaptureButtons();
            }

            if (m_RetakeButton != null)
            {
                // The retake button becomes visible only when the UI is not hidden by a handle and
                // the screen is fully open.
                if (!isUIHidden.getValue() && isOpen())
                {
                    m_RetakeButton.setVisibility(View.VISIBLE);
                }else
                {
                    LOG.E(TAG, "setRetakeAction() - m_RetakeButton is null");
                }                
            }
        } else
            LOG.W(TAG, "setRetakeAction() - action screen is not opening/opened yet");
    }

    public final void setRetakeKeyEnabled(boolean isEnabled)
    {
        if (isOpen())
        {
            // Set key.
            setButtonEnabled(m_RetakeButton, null, isEnabled);
        }
    }

    public final void setSetAsButtonEnabled(boolean isEnabled)
    {
        if (isOpen())
        {
            // Set SetAs button.
            setButtonEnabled(m_SetAsButton, null, isEnabled);
        }
    }

    /**
     * Reverses one hideUI call. The views reappear without animation only when the last
     * outstanding handle is returned.
     */
    public final void showUI(Handle handle)
    {
        if (handle == null)
        {
            LOG.W(TAG, "showUI() - Null handle");
            return;
        }

        LOG.V(TAG, "showUI() - Handle : ", handle);
        // Returns early for a handle that is unknown or already returned, including handles
        // dropped when the screen closed.
        if (!m_HideActionScreenHandles.remove(handle))
        {
            LOG.W(TAG, "showUI() - Cannot recognize the handle");
            return;
        }

        if (m_HideActionScreenHandles.size() == 0)
        {
            // The retake button comes back only if a retake action is still set.
            showUI(m_BackButton, true, false);

            if (m_RetakeAction != null)
                showUI(m_RetakeButton, true, false);

            if (m_ReviewContainer != null)
                m_ReviewContainer.setVisibility(View.VISIBLE);

            if (m_FunctionBar != null)
                m_FunctionBar.setVisibility(View.VISIBLE);
            
            isUIHidden.setValue(propertyOwnerKey, false);
        }
    }

    public final void setShareButtonEnabled(boolean isEnabled)
    {
        if (isOpen())
        {
            // Set share button.
            setButtonEnabled(m_ShareButton, null, isEnabled);
        }
    }

    /**
     * Restarts the countdown from zero. It does nothing unless the screen is open or opening and
     * no dialog is shown. The m_Timeout override wins over the front or main camera review
     * setting. For example, a null override with a 3-second setting sends the timeout after 3000
     * ms, while an override of -1 or an infinite setting sends nothing.
     */
    public final void startAutoCloseTimer()
    {
        removeMessages(MSGID_TIMEOUT);
        m_IsTimeout = false;
        // Parsed as (not open and not opening) or dialog shown, so a dialog alone is enough to
        // block the timer.
        if (!isOpen() && !isOpening() || getCameraActivity().hasDialog.getValue())
            return;

        Duration duration = getCameraActivity().cameraType.getValue().isFrontCamera() ? getSettings().frontReviewDuration.getValue() : getSettings().mainReviewDuration.getValue();
        // Get review duration.
        long messageDuration;
        if (m_Timeout != null)
        {
            if (m_Timeout < 0)
                return; // Infinite duration.
            else
                messageDuration = m_Timeout;
        } else if (duration.isInfinite())
        {
            return; // Infinite duration.
        } else
            messageDuration = duration.getMilliseconds();

        // Start timer.
        sendMessage(this, MSGID_TIMEOUT, messageDuration);
    }

    /**
     * Cancels a pending timeout without touching m_IsTimeout.
     */
    public final void stopAutoCloseTimer()
    {
        removeMessages(MSGID_TIMEOUT);
    }

    /**
     * Zeroes the left and top padding of the back and retake root layouts and keeps their right
     * padding. Their bottom padding is taken from separate dimension resources. A layout that is
     * not found is skipped.
     */
    private final void updateCaptureButtons()
    {
        LOG.V(TAG, "updateCaptureButtons()");

        Resources res = CameraApplication.current().getResources();

        // Update back button.
        RelativeLayout backRootLayout = (RelativeLayout) getLayout().findViewById(R.id.action_screen_back_button_layout);
        if (backRootLayout != null)
        {
            backRootLayout.setPadding(0, 0, backRootLayout.getPaddingRight(), res.getDimensionPixelSize(R.dimen.capture_button_padding_bottom));
            backRootLayout.requestLayout();
        }

        // Update retake button.
        RelativeLayout retakeRootLayout = (RelativeLayout) getLayout().findViewById(R.id.action_screen_retake_button_layout);
        if (retakeRootLayout != null)
        {
            retakeRootLayout.setPadding(0, 0, retakeRootLayout.getPaddingRight(), res.getDimensionPixelSize(R.dimen.capture_button_bottom_margin));
            retakeRootLayout.requestLayout();
        }
    }

}
