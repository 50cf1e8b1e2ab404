package com.htc.camera;

/**
 * Closable handle reference
 */
@Deprecated
public final class CloseableHandleReference {

    /**
     * The empty instance
     */
    public static final CloseableHandleReference EMPTY = new CloseableHandleReference((CloseableHandle)null);

    /**
     * Handle
     */
    public final CloseableHandle handle;


    /**
     * Constructor with handle
     *
     * @param handle A Handle
     *
     */
    public CloseableHandleReference (CloseableHandle handle) {
        this.handle = handle;
    }
    

    /**
     * Close handle
     *
     * @return An empty instance for assignment expression
     * 
     */
    public CloseableHandleReference closeHandle () {
        // Same as closeHandle(0).
        return closeHandle(0);
    }

    /**
     * Close handle
     *
     * @param flags Flags
     * 
     * @return An empty instance for assignment expression
     * 
     */
    public CloseableHandleReference closeHandle (int flags) {
        if (this.handle != null) {
            // Closing goes through the static close, so an already closed handle is not closed
            // twice.
            CloseableHandle.close(this.handle, flags);
        }

        // Returns EMPTY so the caller can reassign its reference in one expression; this reference
        // itself still holds the closed handle.
        return EMPTY;
    }

    /**
     * Check whether the handle is valid
     *
     * @return true if handle is valid
     *
     */
    public final boolean isValidHandle () {
        // Uses the deprecated instance isValid after the null check.
        return ((this.handle != null) && (this.handle.isValid()));
    }

    public String toString () {
        return ((this.handle != null) ? ("[REF]" + this.handle.toString()) : "[REF]null");
    }

}
