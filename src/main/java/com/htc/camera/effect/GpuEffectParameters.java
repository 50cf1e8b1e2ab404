package com.htc.camera.effect;

//==============================================================================
//  GPU effect parameters
//==============================================================================
@SuppressWarnings("unused")
public final class GpuEffectParameters {
//==============================================================================
    
    
    //==============================
    //  Public Fields
    //==============================
    /** The key of the specific GPU effect parameter. */
    public final String key;
    
    /** The int value 0 of the specific GPU effect parameter. */
    public final int n0;
    
    /** The int value 1 of the specific GPU effect parameter. */
    public final int n1;

    /** The int value 2 of the specific GPU effect parameter. */
    public final int n2;

    /** The int value 3 of the specific GPU effect parameter. */
    public final int n3;
    
    /** Specifies whether the specific GPU effect is enabled. */
    public final boolean enabled;
    
    
    //==============================
    //  Constructor
    //==============================
    /**
     * Construct GPU effect parameters with specific GPU effect parameter settings.
     * @param key Key of the specific GPU effect parameter.
     * @param n0 int value 0 of the specific GPU effect parameter.
     * @param n1 int value 1 of the specific GPU effect parameter.
     * @param n2 int value 2 of the specific GPU effect parameter.
     * @param n3 int value 3 of the specific GPU effect parameter.
     * @param enabled Whether the specific GPU effect is enabled.
     */
    public GpuEffectParameters(String key, int n0, int n1, int n2, int n3, boolean enabled) {
        // The key and four ints are stored as given; what each int means depends on the key and is
        // not checked here.
        this.key = key;
        this.n0 = n0;
        this.n1 = n1;
        this.n2 = n2;
        this.n3 = n3;
        // Immutable once built; build a new instance to change any value.
        this.enabled = enabled;
    }

}
