package com.htc.camera.effect;

import com.htc.camera.HTCCamera;
import com.htc.camera.LOG;
import com.htc.camera.debug.Debugger;

//==============================================================================
//  Base class of GPU effects
//==============================================================================
@SuppressWarnings("unused")
public abstract class GpuEffectBase extends EffectBase {
//==============================================================================

    private final String         m_ColorEffectName;
    /**
     * May be null; a null info resets the GPU effect when this effect is applied.
     */
    private final GpuEffectInfo  m_EffectInfo;


    //==============================
    //  Constructor
    //==============================
    /**
     * Construct a GPU effect.  Call this method from an overridden constructor.
     * @param name Name of GPU effect.
     * @param cameraActivity Current HTC camera activity.
     *
     * @see EffectBase#EffectBase(String, HTCCamera)
     */
    protected GpuEffectBase(String name, HTCCamera cameraActivity) {
        // Both shorter constructors pass the color effect name "none".
        this(name, cameraActivity, "none", null);
    }

    /**
     * Construct a GPU effect.  Call this method from an overridden
     * constructor.
     * @param name Name of GPU effect.
     * @param cameraActivity Current HTC camera activity.
     * @param effectInfo GPU effect information.
     *
     * @see EffectBase#EffectBase(String, HTCCamera)
     */
    protected GpuEffectBase(String name, HTCCamera cameraActivity, GpuEffectInfo effectInfo) {
        this(name, cameraActivity, "none", effectInfo);
    }

    /**
     * Construct a GPU effect.  Call this method from an overridden
     * constructor.
     * @param name Name of GPU effect.
     * @param cameraActivity Current HTC camera activity.
     * @param colorEffectName Color effect name.
     * @param effectInfo GPU effect information.
     *
     * @see EffectBase#EffectBase(String, HTCCamera)
     */
    protected GpuEffectBase(String name, HTCCamera cameraActivity, String colorEffectName, GpuEffectInfo effectInfo) {
        super(name, cameraActivity);
        m_ColorEffectName = colorEffectName;
        m_EffectInfo = effectInfo;
    }


    //==============================
    //  Promoted Overrides
    //==============================
    @Override
    public int getCapabilities() {
        // No capability bits by default; subclasses override this to advertise support.
        return 0;
    }


    //==============================
    //  Public Implementations
    //==============================
    @Override
    protected void applyEffect(EffectBase prevEffect) {
        EffectServiceComponent controller = getEffectController();
        if (controller != null) {
            // The color effect is set before the GPU effect on every apply, so an effect built
            // without a color effect name still replaces any previous color effect with "none".
            controller.setColorEffect(m_ColorEffectName, false);
            // Read through the overridable getter, not the field, so subclasses can supply
            // parameters computed at apply time.
            GpuEffectInfo effectInfo = getAppliedGpuEffectInfo();
            if (effectInfo != null) {
                controller.setGpuEffect(effectInfo);
            } else {
                controller.setGpuEffect(null);  // Reset GPU effect
            }
        }
    }

    @Override
    protected void prepareApplyEffect(EffectBase prevEffect, int flags) {
        // Parameter overrides are reset only when switching from another effect; reapplying the
        // same effect keeps them.
        if (prevEffect != this) {
            resetParametersOverride();
        }
    }

    @Override
    protected void cancelEffect(EffectBase newEffect) {
    }

    @Override
    protected void prepareCancelEffect(EffectBase newEffect, int flags) {
        // Bit 0 of flags: the preview will be restarted
        if (newEffect != this && (flags & 1) != 0) {
            EffectServiceComponent controller = getEffectController();
            if (controller != null) {
                controller.setGpuEffect(null, false);
            }
        }
    }


    //==============================
    //  Protected Implementations
    //==============================
    /**
     * Get GPU effect information, override it to provide effect parameters.
     * @return GPU effect information
     */
    protected GpuEffectInfo getAppliedGpuEffectInfo() {
        // Returns the info given at construction, which may be null.
        return m_EffectInfo;
    }

    /**
     * Set GPU effect parameters.
     * @param parameters GPU effect parameters.
     * @return True if successfully set, otherwise false.
     */
    protected final boolean setGpuEffectParameters(GpuEffectParameters parameters) {
        // Fails and logs for null parameters, for an effect that is not applied, or when no effect
        // controller exists; returns true only when the controller received the parameters.
        boolean succeeded = false;
        if (parameters == null) {
            Debugger.printArgumentNullLog("parameters");
        }
        else if (isApplied()) {
            EffectServiceComponent controller = getEffectController();
            if (controller != null) {
                controller.setGpuEffectParameters(parameters);
                succeeded = true;
            }
            else {
                LOG.E(TAG, "setGpuEffectParameters() - No effect controller");
            }
        }
        else {
            LOG.E(TAG, "setGpuEffectParameters() - Effect is not applied");
        }
        return succeeded;
    }

}
