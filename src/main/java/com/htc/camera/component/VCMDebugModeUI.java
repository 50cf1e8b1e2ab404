/*
 * Shows VCM debug values as red text over the camera preview while a capture mode whose display
 * name is "DEBUG_VCM" exists. Message 1002 reads five string parameters from the camera controller
 * on the camera thread and stores them in fields. When the read finishes it posts 1001, which
 * invalidates the preview overlay and posts 1002 again, so the two messages form a repeating poll.
 * The overlay draw handler paints the stored values on each frame. m_StartMonitor, recomputed from
 * the capture mode list, controls both drawing and whether the preview-start callback restarts the
 * poll; stopping removes both pending messages.
 */
package com.htc.camera.component;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Message;

import com.htc.camera.CameraController;
import com.htc.camera.CameraThread;
import com.htc.camera.HTCCamera;
import com.htc.camera.LOG;
import com.htc.camera.base.EventHandler;
import com.htc.camera.base.EventKey;
import com.htc.camera.capturemode.CaptureMode;
import com.htc.camera.capturemode.CaptureModeEventArgs;
import com.htc.camera.capturemode.ICaptureModeManager;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;
import com.htc.camera.ui.DrawCameraPreviewOverlayEventArgs;
import com.htc.camera.ui.ICameraPreviewOverlay;

public class VCMDebugModeUI extends CameraComponent
{
    public VCMDebugModeUI(HTCCamera camera)
    {
        super("VCM Debug UI", true, camera);
    }

    @Override
    protected void handleMessage(Message msg)
    {
        // The two ids alternate: 1002 reads, then 1001 redraws and schedules the next read.
        switch (msg.what)
        {
            // Redraw the overlay, then poll the parameters again later
            case 1001:
                if(m_PreviewOverlay != null)
                    m_PreviewOverlay.invalidateOverlay();
                // Posting 1002 from here, not from the 1002 branch, means the next read is
                // scheduled only after the previous read finished and a redraw was requested.
                sendMessage(this, 1002, 500, true);
                break;
            // Read the VCM parameters on the camera thread
            case 1002:
                CameraThread cameraThread = getCameraThread();
                // The read is handed to the camera thread, so this handler returns at once and the
                // controller is only touched on that thread.
                cameraThread.invokeAsync(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        CameraController cameraController = cameraThread.getCameraController();
                        // With no controller, 1001 is not posted, so the cycle ends here until
                        // updateMonitorFlag or the preview-start callback posts 1002 again.
                        if(cameraController != null)
                        {
                            cameraController.updateCameraParameters();
                            // These fields are written on the camera thread and read by the
                            // overlay draw handler; each keeps the last string read and starts
                            // empty.
                            m_VCMStep = cameraController.getStringCameraParameter("vcm_step");
                            m_FocusDistance = cameraController.getStringCameraParameter("focus_distance");
                            m_Confidence = cameraController.getStringCameraParameter("confidence_level");
                            m_MainLuma = cameraController.getStringCameraParameter("main_luma");
                            m_SubLuma = cameraController.getStringCameraParameter("sub_luma");

                            LOG.V(TAG, "handleMessage() - vcm_step:", m_VCMStep,
                                " focus_distance:", m_FocusDistance,
                                " confidence_level:", m_Confidence,
                                " main_luma:", m_MainLuma,
                                " sub_luma:", m_SubLuma);
                            // Returns control to this component's message handling so the redraw
                            // and rescheduling in 1001 follow the read.
                            sendMessage(VCMDebugModeUI.this, 1001, true);
                        }
                    }
                });
                break;

        }
    }

    @Override
    protected void initializeOverride()
    {
        m_CaptureModeManager = getUIComponent(ICaptureModeManager.class);
        if(m_CaptureModeManager != null)
        {
            updateMonitorFlag();
        }
        else
        {
            LOG.E(TAG, "initializeOverride() - No ICaptureModeManager interface");
        }

        // Mode event handlers are registered only when a capture mode manager was found.
        if(m_CaptureModeManager != null)
        {
        // Both creation and deletion re-scan the whole mode list, so adding or removing the debug
        // mode starts or stops polling.
        m_CaptureModeManager.addEventHandler(ICaptureModeManager.EVENT_CAPTURE_MODE_CREATED,
                                             new EventHandler<CaptureModeEventArgs>()
                                             {
                                                 @Override
                                                 public void onEventReceived(Object sender, EventKey<CaptureModeEventArgs> key, CaptureModeEventArgs e)
                                                 {
                                                     updateMonitorFlag();
                                                 }
                                             });

        m_CaptureModeManager.addEventHandler(ICaptureModeManager.EVENT_CAPTURE_MODE_DELETED,
                                             new EventHandler<CaptureModeEventArgs>()
                                             {
                                                 @Override
                                                 public void onEventReceived(Object sender, EventKey<CaptureModeEventArgs> key, CaptureModeEventArgs e)
                                                 {
                                                     updateMonitorFlag();
                                                 }
                                             });
        }

        m_PreviewOverlay = getComponent(ICameraPreviewOverlay.class);
        if(m_PreviewOverlay != null)
        {
            m_PreviewOverlay.addEventHandler(ICameraPreviewOverlay.EVENT_DRAW_OVERLAY, new EventHandler<DrawCameraPreviewOverlayEventArgs>()
            {
                @Override
                public void onEventReceived(Object sender, EventKey<DrawCameraPreviewOverlayEventArgs> key,
                    DrawCameraPreviewOverlayEventArgs e)
                {
                    // The handler stays registered, but nothing is drawn while monitoring is off.
                    if(m_StartMonitor)
                    {
                        float x = 120;
                        // The one shared Paint is reset and configured again on every draw so no
                        // settings carry over between frames.
                        m_Paint.reset();
                        m_Paint.setColor(Color.RED);
                        m_Paint.setStyle(Paint.Style.FILL);
                        m_Paint.setStrokeWidth(2);
                        m_Paint.setTextSize(36);
                        // Five lines at x 120 with baselines 36, 80, 124, 168 and 212, which is 44
                        // apart for 36-size text. Each line is a title plus the latest value, so
                        // before the first poll it reads just "vcm_step=" and so on.
                        e.canvas.drawText(m_VCMStepTitle + m_VCMStep, x, 36, m_Paint);
                        e.canvas.drawText(m_FocusDistanceTitle + m_FocusDistance, x, 80, m_Paint);
                        e.canvas.drawText(m_ConfidenceTitle + m_Confidence, x, 124, m_Paint);
                        e.canvas.drawText(m_MainLumaTitle + m_MainLuma, x, 168, m_Paint);
                        e.canvas.drawText(m_SubLumaTitle + m_SubLuma, x, 212, m_Paint);
                    }
                }
            });
        }
        else
        {
            LOG.E(TAG, "initializeOverride() - No IViewFinder interface");
        }

        // Pauses and resumes polling with the preview, but only while monitoring is on; otherwise
        // nothing is posted or removed here.
        getCameraActivity().isPreviewStarted.addChangedCallback(new PropertyChangedListener<Boolean>(){
            @Override
            public void onPropertyChanged(Property<Boolean> property,PropertyChangedEventArgs<Boolean> e)
            {
                if(m_StartMonitor)
                {
                    if(e.newValue)
                    {
                        sendMessage(VCMDebugModeUI.this, 1002, true);
                        LOG.V(TAG, "initializeOverride() - start update vcm info");
                    }
                    else
                    {
                        // Both ids are removed because the cycle may be waiting at either stage.
                        removeMessages(1001);
                        removeMessages(1002);
                        LOG.V(TAG, "initializeOverride() - stop update vcm info");
                    }

                }
            }
        });
    }

    /**
     * Recomputes m_StartMonitor from scratch. It is cleared, then set if any mode's display name
     * equals "DEBUG_VCM", and the scan stops at the first match, so an empty list leaves it false.
     * It then either posts 1002 to start polling or removes both pending messages. Nothing happens
     * when no capture mode manager was found.
     */
    final void updateMonitorFlag()
    {
        if (m_CaptureModeManager != null)
        {
            LOG.V(TAG, "updateMonitorFlag()");
            m_StartMonitor = false;
            for(CaptureMode mode : m_CaptureModeManager.captureModeList.getValue())
            {
                LOG.V(TAG, "updateMonitorFlag() - name:", mode.getDisplayName());
                if(mode.getDisplayName().equals("DEBUG_VCM"))
                {
                    m_StartMonitor = true;
                    break;
                }
            }
            if(m_StartMonitor)
            {
                sendMessage(this, 1002, true);
                LOG.V(TAG, "updateMonitorFlag() - start update vcm info");
            }
            else
            {
                removeMessages(1001);
                removeMessages(1002);
                LOG.V(TAG, "updateMonitorFlag() - stop update vcm info");
            }
        }
    }

    /**
     * Written only by updateMonitorFlag; read by the draw handler and the preview callback.
     */
    boolean m_StartMonitor;
    Paint m_Paint = new Paint();
    ICaptureModeManager m_CaptureModeManager;
    ICameraPreviewOverlay m_PreviewOverlay;

    String m_VCMStepTitle = "vcm_step=";
    String m_FocusDistanceTitle = "focus_distance=";
    String m_ConfidenceTitle = "confidence_level=";
    String m_MainLumaTitle = "main_luma=";
    String m_SubLumaTitle = "sub_luma=";

    String m_VCMStep = "";
    String m_FocusDistance = "";
    String m_Confidence = "";
    String m_MainLuma = "";
    String m_SubLuma = "";
}
