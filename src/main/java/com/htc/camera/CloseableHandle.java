package com.htc.camera;

/**
 * Handle base class with ability to close
 */
public abstract class CloseableHandle extends Handle {

    /**
     * Default invalid handle
     */
    public static final CloseableHandle INVALID = new InvalidHandle();
    

    /**
     * Constructor
     * @param name
     */
    protected CloseableHandle (String name) {
        super(name);
    }

    /**
     * Close this handle
     * <p>
     * Just call onClose method if the handle is valid
     * </p>
     * 
     * @return The default invalid handle
     * 
     */
    @Deprecated
    public final CloseableHandle close () {
        return close(0);
    }

    /**
     * Close this handle
     * <p>
     * Just call onClose method if the handle is valid
     * </p>
     * 
     * @param flags The flags for closing
     * 
     * @return The default invalid handle
     * 
     */
    @Deprecated
    public final CloseableHandle close (int flags) {
        // Clearing the flag before onClose makes closing idempotent; a second close, or a
        // re-entrant one from onClose, does nothing.
        if (m_IsValid) {
            m_IsValid = false;
            onClose(flags);
        }

        // Always returns INVALID so callers can write handle = handle.close() and drop the
        // reference in one step.
        return INVALID;
    }
    
    /**
     * Close the given handle
     * 
     * @param handle The handle to be closed
     * 
     * @return The default invalid handle
     * 
     */
    @SuppressWarnings("deprecation")
    public static CloseableHandle close (CloseableHandle handle) {
        // Null-tolerant form of close; a null or already closed handle is ignored.
        if ((handle != null) && (handle.m_IsValid)) {
            handle.m_IsValid = false;
            handle.onClose(0);
        }

        return INVALID;
    }
    
    /**
     * Close the given handle
     * 
     * @param handle The handle to be closed
     * 
     * @param flags The flags for closing
     * 
     * @return The default invalid handle
     * 
     */
    public static CloseableHandle close (CloseableHandle handle, int flags) {
        if ((handle != null) && (handle.m_IsValid)) {
            handle.m_IsValid = false;
            handle.onClose(flags);
        }

        return INVALID;
    }

    /**
     * Check this handle is valid or not
     * 
     */
    @Deprecated
    public final boolean isValid () {
        return m_IsValid;
    }

    /**
     * Check the handle is valid or not
     * 
     */
    public static boolean isValid (CloseableHandle handle) {
        return ((handle != null) && (handle.m_IsValid));
    }
    
    /**
     * Check the handle is valid or not
     * 
     */
    public static boolean isValid (Handle handle) {
        // A plain Handle that is not a CloseableHandle never counts as valid.
        return ((handle != null) && (handle instanceof CloseableHandle) && (((CloseableHandle)handle).m_IsValid));
    }


    /**
     * Called once when a valid handle is closed
     * 
     * @param flags The flags for closing
     * 
     */
    protected abstract void onClose (int flags);


    /**
     * Invalid handle
     */
    private final static class InvalidHandle extends CloseableHandle {
        public InvalidHandle () {
            super("Invalid");
            // Marks the shared INVALID instance closed during construction, so isValid is false
            // for it from the start.
            close(this);
        }
        
        protected void onClose (int flags) {
            // Do nothing
        }
    }

    
    /**
     * Valid or not
     */
    private boolean m_IsValid = true;

}
