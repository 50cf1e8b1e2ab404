package com.htc.camera.component;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.htc.camera.DisplayDevice;
import com.htc.camera.HTCCamera;
import com.htc.camera.Handle;
import com.htc.camera.IRotateDialogManager;
import com.htc.camera.LOG;
import com.htc.camera.SessionHandle;
import com.htc.camera.ViewAnimations;
import com.htc.camera.input.KeyEventArgs;
import com.htc.camera.rotate.UIRotation;
import com.htc.camera.trigger.Trigger;
import com.htc.lib1.useragree.R;
import com.htc.lib3.windowapi.HtcWrapWindowManager;

import java.util.ArrayList;
import java.util.List;

final class RotateDialogManager extends IRotateDialogManager
{    
    
    // DialogContainer
    static final class DialogContainer extends RelativeLayout
    {
        /** Fields - Rotation */
        private UIRotation m_Rotation = UIRotation.SCREEN_ROTATION;


        /** Constructor */
        public DialogContainer(Context context)
        {
            super(context);
        }


        /** View - Layout */
        // Called on layout
        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom)
        {
            // Check child
            if (this.getChildCount() == 0)
                return;
            
            // Get view
            View view = this.getChildAt(0);

            // Center view
            int width = view.getMeasuredWidth();
            int height = view.getMeasuredHeight();
            // Offsets the child by half the leftover space on each axis, e.g. a 1000 px wide
            // container with a 600 px child gives left += 200.
            left += ((right - left) - width) / 2;
            top += ((bottom - top) - height) / 2;
            view.layout(left, top, left + width, top + height);
        }


        /** View - Measurement */
        // Called on measure
        @Override
        @SuppressWarnings("SuspiciousNameCombination")
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
        {
            // Get visible width
            int width;
            // Landscape width is the screen width less 21% of the screen height; portrait width
            // uses the screen height less a margin, because the container is rotated and its width
            // then runs along the screen's long side.
            if (this.m_Rotation.isLandscape())
                width = (int)(DisplayDevice.SCREEN_WIDTH - DisplayDevice.SCREEN_HEIGHT * 0.21);
            else
                width = DisplayDevice.SCREEN_HEIGHT - (int)getResources().getDimension(R.dimen.margin_m_2);

            // Measure
            super.onMeasure(
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                heightMeasureSpec
            );

            // Set measured dimension
            if (this.m_Rotation.isLandscape() == UIRotation.SCREEN_ROTATION.isLandscape())
                this.setMeasuredDimension(width, this.getMeasuredHeight());
            else
            {
                // When the container is turned a quarter relative to the screen, a square of the
                // larger side keeps the rotated child inside its bounds after the view is rotated.
                int value = Math.max(width, this.getMeasuredHeight());
                this.setMeasuredDimension(value, value);
            }
        }


        /** Rotation */
        // Set rotation
        public void setRotation(UIRotation rotation)
        {
            // Check state
            if (this.m_Rotation == rotation)
                return;

            // Set rotation
            this.m_Rotation = rotation;

            // Set view rotation
            super.setRotation(UIRotation.SCREEN_ROTATION.deviceOrientation - rotation.deviceOrientation);

            // Layout
            this.requestLayout();
        }
    }
    
    
    /** Fields - Dialog */
    List<DialogInterface.OnDismissListener> m_DialogDismissListener = new ArrayList<DialogInterface.OnDismissListener>();
    /**
     * Handle of the dialog now shown; hideDialog acts only when it is given this same handle, so a
     * stale handle from an earlier dialog is ignored.
     */
    Handle m_CurrentDialogHandle;
    Dialog m_Dialog;
    DialogContainer m_DialogContainer;
    View m_DialogView;
    
    
    /** Constructor */
    protected RotateDialogManager(HTCCamera cameraActivity)
    {
        // The final argument and the second argument are passed as given to the base component;
        // their meaning lives in IRotateDialogManager.
        super("Rotate Dialog Manager", true, cameraActivity, false);
    }
    
    
    
    /** Called on initializing.
    */
    @Override
    protected void initializeOverride()
    {
        // Call super
        super.initializeOverride();
        
        // Get camera activity
        HTCCamera cameraActivity = this.getCameraActivity();
        
        // Close dialog automatically when camera app leaves foreground
        this.legacyTriggers.add(new Trigger(cameraActivity.isActivityPaused, true)
        {
            @Override
            protected void onEnter() { 
                
                // The handle is null when no dialog is shown, and hideDialog would only log a
                // warning for it.
                if(m_CurrentDialogHandle != null){
                    LOG.V(RotateDialogManager.this.TAG, "Close dialog automatically");
                    hideDialog(m_CurrentDialogHandle);
                }
            }
        });
    }
   
    
    /** Called on de-initializing.
     */
    @Override
    protected void deinitializeOverride()
    {
        // Get current dialog
        Dialog currentDialog = m_Dialog;

        // Dismiss dialog
        hideDialog(m_CurrentDialogHandle);

        // Dismiss dialog dismiss listeners
        Object[] listeners = this.m_DialogDismissListener.toArray();

        // The list is copied to an array first because each dismiss listener removes itself from
        // m_DialogDismissListener, which would break iteration over the live list. Listeners are
        // called directly here because hideDialog has already cleared m_Dialog, so the dialog's
        // own dismiss callback no longer resets state through them.
        for(Object listener:listeners){
            ((DialogInterface.OnDismissListener) listener).onDismiss(currentDialog);
        }

        // Reset
         this.m_DialogContainer = null;

        // Call super
        super.deinitializeOverride();
    }    
    
    /** Called on UI rotation changed after preview UI rotation. */
    @Override
    protected void onUIRotationChanged(UIRotation oldUIRotation, UIRotation newUIRotation)
    {
        // Rotate dialog
        this.rotateDialog(newUIRotation);
    }
    
    /** Rotate dialog. */
    private void rotateDialog(final UIRotation rotation)
    {
        // Check state
        if (this.m_DialogContainer == null)
            return;

        // Check visibility
        if (this.m_DialogContainer.getVisibility() == View.VISIBLE)    // Visible
        {
            // Start animation
            ViewAnimations.startFadeOutAnimation(
                this.m_DialogContainer, 
                rotation.surfaceRotation, 
                400, 
                new ViewAnimations.OrientationUpdateListener()
                {
                    // Called part way through the fade, so the new rotation is applied while the
                    // container is hidden; a container replaced since the animation began is left
                    // alone.
                    @Override
                    public void updateOrientation(View view, int degrees)
                    {
                        // Check state
                        if (view != m_DialogContainer)
                            return;

                        // Update dialog rotation
                        m_DialogContainer.setRotation(rotation);
                    }
                }
            );
        }
        else    // Invisible
        {
            // Update dialog rotation
            this.m_DialogContainer.setRotation(rotation);
        }
    }
    
    /** Show dialog
     * 
     * This method shows the given dialog and moves its content into a rotatable container.
     * Widget in the dialog will be rotated when device rotation changed.
     * 
     * @param dialog Dialog to be shown. Any dialog currently shown is hidden first.
     * @param dismissListener Listener on receiving dialog dismiss event.
     * @param useDefaultKeyListener If true, default key listener will be set to this dialog.
     * @return If successful, handle of the dialog is returned. Otherwise, null is returned.
     */
    @Override
    public Handle showDialog(final Dialog dialog, final DialogInterface.OnDismissListener dismissListener, final boolean useDefaultKeyListener, final int width)
    {
        // Check dialog
        SessionHandle handle = null;
        // A null dialog gets no handle, so callers must check the return value before calling
        // hideDialog.
        if (dialog == null)
        {
            LOG.E(TAG, "showDialog(), dialog is null");
            return handle;
        }
            
        // Allocate handle
        handle = new SessionHandle("RotateDialog");
        // The handle is created and returned at once even when the real work is posted to another
        // thread, so a later hideDialog with it may run before the dialog has been shown.
        LOG.V(TAG, "showDialog() - Create handle : ", handle);

        // Check thread
        if (this.isDependencyThread())
            this.showDialog(handle, dialog, dismissListener, useDefaultKeyListener, width);
        else
        {
            // Log
            LOG.V(TAG, "showDialog() - Called from another thread");
            
            // Post to dependency thread
            final Handle hd = handle;
            this.invokeAsync(new Runnable()
            {
                @Override
                public void run()
                {
                    showDialog(hd, dialog, dismissListener, useDefaultKeyListener, width);
                }
            });
        }
        
        // Return handle
        return handle;
    }

    // Show dialog
    final void showDialog(Handle handle, final Dialog dialog, final DialogInterface.OnDismissListener dismissListener, final boolean useDefaultKeyListener, final int width)
    {
        // Check state
        if (!this.isRunning())
        {
            // A request queued before the component stopped is dropped here, and the returned
            // handle then never matches a shown dialog.
            LOG.W(TAG, "showDialog() - Component is not running");
            return;
        }
        
        // Log
        LOG.V(TAG, "showDialog() - Handle : ", handle);

        // Hide old dialog
        this.hideDialog(this.m_CurrentDialogHandle);

        // Full screen with translucent navigation bar
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION | WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Forbid transient status bar and immersive confirmation
        final WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // The custom window flags exist only on some platform builds; where the field is missing,
        // the dialog is still shown without them.
        try{
	        HtcWrapWindowManager.addCustomFlags(
	        		lp, HtcWrapWindowManager.CUSTOM_FLAG_FORBID_TRANSIENT_STATUS_BAR);
	        HtcWrapWindowManager.addCustomFlags(
	        		lp, HtcWrapWindowManager.CUSTOM_FLAG_FORBID_IMMERSIVE_CONFIRMATION);
	        dialog.getWindow().setAttributes(lp);
        } catch (NoSuchFieldException e) {
        	LOG.W(TAG, "Custom window flag not supported.");
        }
        

        // Show dialog
        dialog.show();
        
        // Create container
        this.m_DialogContainer = new DialogContainer(this.getCameraActivity());
        
        // Get content view in dialog
        final ViewGroup content = (ViewGroup)dialog.findViewById(android.R.id.content);
        // The dialog must be shown before this point so that its content view has been inflated;
        // the first child is the layout that gets moved into the rotating container.
        this.m_DialogView = content.getChildAt(0);
        if(this.m_DialogView == null)
        {
            LOG.E(TAG, "showDialog(), child is null");
            dialog.dismiss();
            return;
        }

        // Remove view from dialog
        content.removeView(this.m_DialogView);

        // Set container to content layout
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Centers the dialog view inside the container, which in turn centers its single child in
        // onLayout.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.m_DialogContainer.addView(this.m_DialogView, layoutParams);

        // Set container
        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
        // Keeps the container clear of the translucent navigation bar on the right side.
        containerParams.rightMargin = DisplayDevice.SCREEN_RESOLUTION.navigationBarHeight;
        content.addView(this.m_DialogContainer, containerParams);

        // Set touch listener
        View.OnTouchListener touchListener = new View.OnTouchListener()
        {
            // Any touch that reaches the content or the container cancels the dialog, but the
            // touch is not consumed.
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Cancel dialog
                if (m_Dialog != null)
                    m_Dialog.cancel();

                // Return false to let touch event can be forwarded to other widget in dialog
                // Touch event declared in dialog may not be fired if this return value is set to true
                return false;
            }
        };
        content.setOnTouchListener(touchListener);
        this.m_DialogContainer.setOnTouchListener(touchListener);
        
        // Set rotation
        UIRotation uiRotation = this.getUIRotation();
        // Called after the container is attached so the first layout already uses the current UI
        // rotation.
        this.m_DialogContainer.setRotation(uiRotation);

        // Set key listener
        if(useDefaultKeyListener)
            dialog.setOnKeyListener(this.mDialogKeyListener);
        
        // Add dismiss listener to reset dialog state
        DialogInterface.OnDismissListener dimissListener2 = new DialogInterface.OnDismissListener()
            {       
                @Override
                public void onDismiss(DialogInterface dialog)
                {
                	// After deinitialization, deinitializeOverride has already called every
                	// listener once, so a later dismiss from the dialog itself is ignored.
                	if (RotateDialogManager.this.getProperty(IComponent.PROPERTY_STATE) != IComponent.State.DEINITIALIZED) {
                		// A dismiss from an older dialog must not clear the state of the dialog
                		// that replaced it.
                		if (m_Dialog == dialog) {
                			m_Dialog = null;
                			m_DialogView = null;
                			m_CurrentDialogHandle = null;
                			m_DialogContainer = null;
                			RotateDialogManager.this.hasDialog.setValue(RotateDialogManager.this.propertyOwnerKey, false);
                		}
                		
                		// Call user listener
                		if(dismissListener != null)
                		    dismissListener.onDismiss(dialog);
                		
                		// Remove us
                		RotateDialogManager.this.m_DialogDismissListener.remove(this);
                	}   
                }
            };


        // Attach it.
        dialog.setOnDismissListener(dimissListener2);
        // Kept in the list so deinitializeOverride can still notify the caller if the dialog is
        // never dismissed normally.
        this.m_DialogDismissListener.add(dimissListener2);

        // Set current dialog only after setup succeeded, onDismiss compares against it.
        this.m_Dialog = dialog;
        // Set last because the early return for a missing child would otherwise leave a handle
        // pointing at a dismissed dialog.
        this.m_CurrentDialogHandle = handle;
        this.hasDialog.setValue(this.propertyOwnerKey, true);
    }

    /** Hide dialog. */
    @Override
    public void hideDialog(final Handle dialogHandle)
    {
        // Check parameters
        if (dialogHandle == null)
        {
            LOG.W(TAG, "hideDialog() - Null handle");
            return;
        }

        // Check thread
        if (!this.isDependencyThread())
        {
            // Log
            LOG.V(TAG, "hideDialog() - Called from another thread");

            // Post to dependency thread
            this.invokeAsync(new Runnable()
            {
                @Override
                public void run()
                {
                    hideDialog(dialogHandle);
                }
            });
            return;
        }

        // Log
        LOG.V(TAG, "hideDialog() - Handle : ", dialogHandle);

        // Hide dialog
        if (this.m_CurrentDialogHandle == dialogHandle)
        {
            // Make sure dialog is cancelled.
            // If dialog is still showing, cancelling it will trigger onDismiss
            if (this.m_Dialog != null)
                this.m_Dialog.cancel();
            
            // Reset dialog
            this.m_CurrentDialogHandle = null;
            // Cancel dismisses the dialog asynchronously, so its onDismiss finds m_Dialog already
            // null and only calls the user listener.
            this.m_DialogContainer = null;
            this.m_Dialog = null;
            this.m_DialogView = null;
            this.hasDialog.setValue(this.propertyOwnerKey, false);
        }
    }

    /** Key listener on dialog */    
    private final DialogInterface.OnKeyListener mDialogKeyListener = new DialogInterface.OnKeyListener()
    {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event){
            // Keys are consumed by default so that an event handler marking them handled stops
            // dialog processing.
            boolean isKeyConsumed = true;
            KeyEventArgs e = new KeyEventArgs(event);
            // Notify key event
            if (event.getAction() == KeyEvent.ACTION_DOWN)
                dialogKeyDownEvent.raise(this, e);
            else if (event.getAction() == KeyEvent.ACTION_UP)
                dialogKeyUpEvent.raise(this, e);

            if(e.isHandled()){
                LOG.V(TAG, "Keyevent is handled by event handler");
                return isKeyConsumed;
            }

            switch (keyCode)
            {
                // Volume keys are passed on so the system or camera can still act on them.
                case KeyEvent.KEYCODE_VOLUME_UP:
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    isKeyConsumed = false;
                    break;
                // Menu and search keys are consumed so they do not reach the dialog's default
                // handling.
                case KeyEvent.KEYCODE_MENU:
                case KeyEvent.KEYCODE_SEARCH:
                    break;
                default:
                    isKeyConsumed = false;
            }
            
            return isKeyConsumed;               
        }
    };
}
