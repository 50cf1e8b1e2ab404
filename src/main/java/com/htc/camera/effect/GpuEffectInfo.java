package com.htc.camera.effect;

//==============================================================================
//  GPU effect information
//==============================================================================
@SuppressWarnings("unused")
public final class GpuEffectInfo {
//==============================================================================
    
    
    //==============================
    //  Public Fields
    //==============================
    /** The name of GPU effect. */
    public final String name;
    
    /** The GPU effect parameters of GPU effect. */
    public final GpuEffectParameters[] parameters;
    
    
    //==============================
    //  Constructor
    //==============================
    /**
     * Construct GPU effect information with specific GPU effect and parameters.
     * @param name The name of GPU effect.
     * @param parameters The GPU effect parameters.
     */
    public GpuEffectInfo(String name, GpuEffectParameters[] parameters) {
        // The array is stored as passed; later changes to its elements by the caller are seen by
        // every holder of this info.
        this.name = name;
        this.parameters = parameters;
    }

}
