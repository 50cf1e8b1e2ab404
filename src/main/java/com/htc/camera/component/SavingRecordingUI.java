/*
 * Shows a "saving video" processing dialog while the activity's recording state is Stopping, and
 * closes it when the state moves to Ready, Preparing or Reviewing. The dialog is opened and closed
 * through ProcessingDialogComponent, and the handle it returns is stored so that the same dialog
 * can be closed later. Both paths skip the dialog when a split video controller is found and
 * reports split capture as active. That controller is looked up lazily and cached by whichever of
 * show or hide runs first.
 */
package com.htc.camera.component;

import com.htc.camera.HTCCamera;
import com.htc.camera.Handle;
import com.htc.camera.LOG;
import com.htc.camera.ProcessingDialogComponent;
import com.htc.camera.R;
import com.htc.camera.RecordingState;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;
import com.htc.camera.splitcapture.ISplitVideoController;

/* ================================================================================================
 * SavingRecordingUI
 * ================================================================================================
 */
public final class SavingRecordingUI extends BaseUIComponent
{
    /** Fields - Processing */
    private Handle m_ProcessingDialogHandle;
    /**
     * Stays null while no ISplitVideoController component is available, so each show or hide call
     * retries the lookup until one is found.
     */
    private ISplitVideoController m_SplitVideoController;
    
    
    /** Constructor */
    public SavingRecordingUI(HTCCamera cameraActivity)
    {
        super("Saving Recording UI", true, cameraActivity, 0);
    }
    
    
    /** Called on initializing.
     */
    @Override
    protected void initializeOverride()
    {
        // Call super
        super.initializeOverride();
        
        // Setup property changed callback
        this.setupPropertyChangedCallbacks();
    }
    
    
    /** Setup property changed callback. */
    private void setupPropertyChangedCallbacks()
    {
        // Get camera activity
        HTCCamera cameraActivity = this.getCameraActivity();

        // recordingState - PropertyChangedCallback[RecordingState]
        cameraActivity.recordingState.addChangedCallback(new PropertyChangedListener<RecordingState>()
        {
            @Override
            public void onPropertyChanged(Property<RecordingState> property, PropertyChangedEventArgs<RecordingState> e)
            {
                // Stopping is the only state that opens the dialog, while Ready, Preparing and
                // Reviewing all close it.
                switch(e.newValue)
                {
                    case Ready:
                    case Preparing:
                        SavingRecordingUI.this.hideSavingRecordingUI();
                        break;
                        
                    case Stopping:
                        SavingRecordingUI.this.showSavingRecordingUI();
                        break;

                    case Reviewing:
                        SavingRecordingUI.this.hideSavingRecordingUI();
                        break;

                    // Any other state leaves an open dialog as it is, so it stays up until one of
                    // the closing states arrives.
                    default:
                        break;
                }
            }
        });
    }
    
    
    /** Group - Saving Recording UI */
    // Show saving recording UI
    final void showSavingRecordingUI()
    {
        LOG.V(TAG, "showSavingRecordingUI()");
        
        // If the lookup still returns null, the code treats split capture as off and shows the
        // dialog as usual.
        if (this.m_SplitVideoController == null) {
            this.m_SplitVideoController = this.getUIComponent(ISplitVideoController.class);
        }
        
        // Check if split capture is on
        if (this.m_SplitVideoController == null || !this.m_SplitVideoController.isSplitCaptureActive.getValue()) {
            
            // Get processing dialog manager
            ProcessingDialogComponent procdialogManager = this.getUIComponent(ProcessingDialogComponent.class);
            
            // Show dialog
            if (procdialogManager != null)
                this.m_ProcessingDialogHandle = procdialogManager.showProcessingDialog(R.string.saving_video);
            else
                LOG.E(TAG, "showSavingRecordingUI() - No IProcessingDialogManager interface");
        }
    }
    
    // Hide saving recording UI
    final void hideSavingRecordingUI()
    {
        // This runs on every Ready, Preparing or Reviewing change, even when no dialog was ever
        // shown.
        LOG.V(TAG, "hideSavingRecordingUI()");
        
        // Uses the same lazy lookup as the show path, so whichever call comes first caches the
        // controller.
        if (this.m_SplitVideoController == null) {
            // Without a stored handle nothing is closed. While split capture is active the handle
            // is kept, so a later hide with split capture off can still close the dialog.
            this.m_SplitVideoController = this.getUIComponent(ISplitVideoController.class);
        }
        
        // Ignore while split capture is on
        if ((this.m_SplitVideoController == null || !this.m_SplitVideoController.isSplitCaptureActive.getValue()) && this.m_ProcessingDialogHandle != null)
        {
            // Get processing dialog manager
            ProcessingDialogComponent procdialogManager = this.getUIComponent(ProcessingDialogComponent.class);

            // Close dialog
            if (procdialogManager != null)
                procdialogManager.closeProcessingDialog(this.m_ProcessingDialogHandle);
            else
                LOG.E(TAG, "hideSavingRecordingUI() - No IProcessingDialogManager interface");

            // Reset
            this.m_ProcessingDialogHandle = null;
        }
    }
}
