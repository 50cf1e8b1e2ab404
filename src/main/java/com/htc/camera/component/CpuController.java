/*
 * Keeps a minimum CPU core count and a minimum CPU frequency in force through HtcPMCpuCtrl, each
 * driven by its own list of lock handles in which the most recently added handle decides what is
 * applied. Applying a handle rebuilds that kind of control from scratch: the previous HtcPMCpuCtrl
 * is released, a new one is created and acquired with 10000, and the read-only property
 * PROPERTY_MINIMUM_CPU_COUNT or PROPERTY_MINIMUM_CPU_FREQUENCY reports the result. The single
 * UNLOCK_CPU_COUNT_IF_NEEDED message is queued with the 9000 delay, which is shorter than the
 * 10000 passed to acquire, and it re-applies the newest handle of both lists so the controls are
 * renewed. Closing a handle runs the unlock methods, which move the work onto the component
 * thread, remove the handle, and then either fall back to the next newest request or reset to 1
 * core and LOWEST frequency.
 */
package com.htc.camera.component;

import android.os.Message;

import com.htc.camera.CloseableHandle;
import com.htc.camera.HTCCamera;
import com.htc.camera.Handle;
import com.htc.camera.ICpuController;
import com.htc.camera.LOG;
import com.htc.lib0.HDKLib0Util;
import com.htc.lib3.android.os.HtcPMCpuCtrl;

import java.util.LinkedList;

// Represents CPU controller
final class CpuController extends CameraComponent implements ICpuController
{
    // private classes
    
    // Implementation of CPU count lock handle
    private final class CpuCountLockHandle extends CloseableHandle
    {
        // override to unlock CPU count
        @Override
        protected void onClose(int flags)
        {
            // Closing a count handle removes it from m_CpuCountLockHandles; if it was the newest
            // one, the lock falls back to the previous handle or is released.
            unlockCpuCount(this, flags);
        }
        
        // construct
        protected CpuCountLockHandle()
        {
            // No owner is given to the base CloseableHandle; the handle reaches this controller
            // through its enclosing instance, which onClose relies on.
            super(null);
        }
        
        // minimum CPU count
        public int minCpuCount;
    }
    
    
    // Implementation of CPU frequency lock handle
    private final class CpuFrequencyLockHandle extends CloseableHandle
    {
        // override to unlock CPU frequency
        @Override
        protected void onClose(int flags)
        {
            // Same path as the count handle, but for m_CpuFrequencyLockHandles and the frequency
            // control.
            unlockCpuFrequency(this, flags);
        }
        
        // construct
        protected CpuFrequencyLockHandle()
        {
            super(null);
        }
        
        // minimum CPU frequency
        public CpuFrequency minFrequency;
    }
    
    
    // Events of CPU controller
    private interface EVENT
    {
        // renew locks before they time out
        int UNLOCK_CPU_COUNT_IF_NEEDED = 10001;
    }
    
    
    // constants
    private static final int DELAY_UNLOCK_CPU_COUNT_IF_NEEDED = 9000;
    
    
    // private fields
    private final LinkedList<CpuCountLockHandle> m_CpuCountLockHandles = new LinkedList<CpuCountLockHandle>();
    /**
     * Holds the core-count control while a count lock is active; it is null when no control is
     * held or when creating one failed, and it is replaced whole each time a handle is applied.
     */
    private HtcPMCpuCtrl m_CpuCountControl;
    /**
     * Pending frequency requests in order of arrival; only the last one is applied, so a later LOW
     * request overrides an earlier HIGHEST request until the LOW handle is closed.
     */
    private final LinkedList<CpuFrequencyLockHandle> m_CpuFrequencyLockHandles = new LinkedList<CpuFrequencyLockHandle>();
    /**
     * Holds the frequency control, under the same null and replacement rules as m_CpuCountControl.
     */
    private HtcPMCpuCtrl m_CpuFrequencyControl;
    
    
    // Construct
    CpuController(HTCCamera camera)
    {
        // call super class to construct
        super("CPU Controller", true, camera);
    }
    
    
    // override to release resources
    @Override
    protected void deinitializeOverride()
    {
        // clear lock handles
        this.m_CpuCountLockHandles.clear();
        // Both lists are emptied first, so a renewal message still pending afterwards finds
        // nothing to re-apply and creates no new control.
        this.m_CpuFrequencyLockHandles.clear();
        
        // release control
        this.releaseCpuCountControl();
        this.releaseCpuFrequencyControl();
        
        // call super class
        super.deinitializeOverride();
    }
    
    
    // handle message
    @Override
    protected void handleMessage(Message message)
    {
        // The renewal re-applies the newest handle of each non-empty list without adding it again;
        // each re-lock acquires a fresh control for another 10000 and queues the next message if
        // none is pending, so renewal keeps running while either list holds a handle.
        switch(message.what)
        {
            // re-acquire the latest locks
            case EVENT.UNLOCK_CPU_COUNT_IF_NEEDED:
                {
                    // CPU count
                    if(this.m_CpuCountLockHandles.size() > 0)
                        this.lockCpuCountInternal(this.m_CpuCountLockHandles.getLast(), false);
                    
                    // CPU frequency
                    if(this.m_CpuFrequencyLockHandles.size() > 0)
                        this.lockCpuFrequencyInternal(this.m_CpuFrequencyLockHandles.getLast(), false);
                }
                break;
                
            // other events
            default:
                // Messages this component does not own go to the base class.
                super.handleMessage(message);
                break;
        }
    }
    
    
    // lock minimum CPU count
    private void lockCpuCountInternal(CpuCountLockHandle handle, boolean flagAddHandle)
    {
        // debug output
        LOG.V(TAG, "lockCpuCountInternal() - Minimum CPU count : ", handle.minCpuCount);
            
        // add handle
        if(flagAddHandle)
            this.m_CpuCountLockHandles.addLast(handle);
        
        // release previous control
        this.releaseCpuCountControl();
        
        // create control
        try
        {
            // check if CPU count will be locked
            switch(handle.minCpuCount)
            {
                // uni-core
                case 1:
                    // A request for exactly one core needs no control: the previous control was
                    // already released above, so only the property is set to 1.
                    this.setReadOnlyProperty(PROPERTY_MINIMUM_CPU_COUNT, 1);
                    break;
                    
                // always lock core count to 2
                default:
                    {
                        // create control
                        int numOfCpu = HtcPMCpuCtrl.CPU_NUM_DUAL();
                        // Any other request, including 0, negative values or more than 2, is
                        // rewritten to 2 on the handle itself. A request for 4 cores therefore
                        // shows up as 2, both in the property and on later renewals.
                        handle.minCpuCount = 2;
                        // The control is created with FLAG_CPU_MIN_NUM and the dual-core value.
                        // The renewal message is queued only when none is pending, so the count
                        // and frequency locks share one timer.
                        this.m_CpuCountControl = new HtcPMCpuCtrl(this.getCameraActivity(), HtcPMCpuCtrl.FLAG_CPU_MIN_NUM(), numOfCpu, "HTC-Camera");
                        
                        // acquire lock
                        this.m_CpuCountControl.acquire(10000L);
                        
                        // delay renewing locks
                        if(!this.hasMessages(EVENT.UNLOCK_CPU_COUNT_IF_NEEDED))
                            this.sendMessage(this, EVENT.UNLOCK_CPU_COUNT_IF_NEEDED, DELAY_UNLOCK_CPU_COUNT_IF_NEEDED);
                        
                        // complete
                        this.setReadOnlyProperty(PROPERTY_MINIMUM_CPU_COUNT, handle.minCpuCount);
                    }
                    break;
            }
        }
        catch(HDKLib0Util.a e)
        {
            // If creating or acquiring the control fails, whatever was set up is released and 1 is
            // reported, the same state as having no count lock, while the handle itself stays in
            // the list.
            LOG.E(TAG, "lockCpuCountInternal() - Fail to create control", e);
            this.releaseCpuCountControl();
            this.setReadOnlyProperty(PROPERTY_MINIMUM_CPU_COUNT, 1);
        }
    }
    
    
    // lock minimum CPU frequency
    private void lockCpuFrequencyInternal(CpuFrequencyLockHandle handle, boolean flagAddHandle)
    {
        // debug output
        LOG.V(TAG, "lockCpuFrequencyInternal() - Minimum CPU frequency : ", handle.minFrequency);
            
        // add handle
        if(flagAddHandle)
            this.m_CpuFrequencyLockHandles.addLast(handle);
        
        // release previous control
        this.releaseCpuFrequencyControl();
        
        // create control
        try
        {
            // HIGHEST, HIGH and MEDIUM map to the HtcPMCpuCtrl levels of the same name. LOW and
            // every other value, such as LOWEST, map to CPU_FREQ_LOWEST, while the property below
            // still reports the handle's own enum value.
            int minFrequency;
            switch(handle.minFrequency)
            {
                case HIGHEST:
                    minFrequency = HtcPMCpuCtrl.CPU_FREQ_HIGHEST();
                    break;
                    
                case HIGH:
                    minFrequency = HtcPMCpuCtrl.CPU_FREQ_HIGH();
                    break;
                    
                case MEDIUM:
                    minFrequency = HtcPMCpuCtrl.CPU_FREQ_MEDIUM();
                    break;
                    
                case LOW:
                    minFrequency = HtcPMCpuCtrl.CPU_FREQ_LOWEST();
                    break;
                    
                default:
                    minFrequency = HtcPMCpuCtrl.CPU_FREQ_LOWEST();
                    break;
            }
            // The frequency control is created with FLAG_CPU_MIN_FREQ and acquired with 10000,
            // like the count control. It is renewed by the same UNLOCK_CPU_COUNT_IF_NEEDED
            // message.
            this.m_CpuFrequencyControl = new HtcPMCpuCtrl(this.getCameraActivity(), HtcPMCpuCtrl.FLAG_CPU_MIN_FREQ(), minFrequency, "HTC-Camera");
            this.m_CpuFrequencyControl.acquire(10000L);
            
            // delay renewing locks
            if(!this.hasMessages(EVENT.UNLOCK_CPU_COUNT_IF_NEEDED))
                this.sendMessage(this, EVENT.UNLOCK_CPU_COUNT_IF_NEEDED, DELAY_UNLOCK_CPU_COUNT_IF_NEEDED);
            
            // complete
            this.setReadOnlyProperty(PROPERTY_MINIMUM_CPU_FREQUENCY, handle.minFrequency);
        }
        catch(HDKLib0Util.a e)
        {
            // On failure the control is dropped and LOWEST is reported, matching the state with no
            // frequency lock.
            LOG.E(TAG, "lockCpuFrequencyInternal() - Fail to create control", e);
            this.releaseCpuFrequencyControl();
            this.setReadOnlyProperty(PROPERTY_MINIMUM_CPU_FREQUENCY, CpuFrequency.LOWEST);
        }
    }
    
    
    // release CPU count control
    private void releaseCpuCountControl()
    {
        // release control
        if(this.m_CpuCountControl != null)
        {
            // release control
            try
            {
                LOG.V(TAG, "releaseCpuCountControl()");
                // An error from release is only logged. The field is cleared afterwards in any
                // case, so the same control is never released a second time.
                this.m_CpuCountControl.release();
            }
            catch(HDKLib0Util.a e)
            {
                LOG.E(TAG, "releaseCpuCountControl() - Fail to release control", e);
            }
            
            // reset
            this.m_CpuCountControl = null;
        }
    }
    
    
    // release CPU frequency control
    private void releaseCpuFrequencyControl()
    {
        // release control
        if(this.m_CpuFrequencyControl != null)
        {
            // release control
            try
            {
                LOG.V(TAG, "releaseCpuFrequencyControl()");
                // Same rule as the count control: a release error is logged and the field is still
                // cleared.
                this.m_CpuFrequencyControl.release();
            }
            catch(HDKLib0Util.a e)
            {
                LOG.E(TAG, "releaseCpuFrequencyControl() - Fail to release control", e);
            }
            
            // reset
            this.m_CpuFrequencyControl = null;
        }
    }
    
    
    // unlock CPU count requirement
    private void unlockCpuCount(final Handle handle, final int flags)
    {
        // check state
        if(handle == null)
        {
            // A null handle is ignored with a warning and nothing changes.
            LOG.W(TAG, "unlockCpuCount() - Null handle");
            return;
        }
        
        // execute or send to component thread
        if(this.isDependencyThread())
        {
            // On the component's own thread the list is updated at once; from any other thread the
            // update is posted with invokeAsync, so this unlock path changes the lists only on the
            // component thread.
            this.unlockCpuCountInternal(handle, flags);
        }
        else
        {
            // send to component thread
            LOG.V(TAG, "unlockCpuCount() - Called from another thread");
            // If posting fails, only an error is logged, and the handle and its lock stay in
            // place.
            if(!this.invokeAsync(new Runnable()
            {
                @Override
                public void run()
                {
                    unlockCpuCountInternal(handle, flags);
                }
            }))
                LOG.E(TAG, "unlockCpuCount() - Fail to perform cross-thread operation");
        }
    }
    final void unlockCpuCountInternal(Handle handle, int flags)
    {
        // debug output
        LOG.V(TAG, "unlockCpuCountInternal() - Handle : ", handle);
        // This must be worked out before the removal, because only the newest handle is the one
        // applied. With A then B locked, closing A only shortens the list and leaves B's control
        // as it is, while closing B re-applies A.
        boolean flagMinLock = (this.m_CpuCountLockHandles.size() > 0 && this.m_CpuCountLockHandles.getLast() == handle);
        
        // remove handle
        if(!this.m_CpuCountLockHandles.remove(handle))
        {
            // The handle is not in the list, for example after a second close or after
            // deinitializeOverride cleared the list, so the call does nothing.
            LOG.E(TAG, "unlockCpuCountInternal() - Invalid handle");
            return;
        }
        
        // check if lock status changed
        if(flagMinLock)
        {
            // check if handle is empty
            if(this.m_CpuCountLockHandles.size() == 0)
            {
                // When the last count handle goes, the control is released and the property drops
                // back to 1.
                this.releaseCpuCountControl();
                this.setReadOnlyProperty(PROPERTY_MINIMUM_CPU_COUNT, 1);
            }
            else
                this.lockCpuCountInternal(this.m_CpuCountLockHandles.getLast(), false);
        }
    }
    
    
    // unlock CPU frequency requirement
    private void unlockCpuFrequency(final Handle handle, final int flags)
    {
        // check state
        if(handle == null)
        {
            LOG.W(TAG, "unlockCpuFrequency() - Null handle");
            return;
        }
        
        // execute or send to component thread
        if(this.isDependencyThread())
        {
            // Same thread routing as unlockCpuCount, applied to the frequency list.
            this.unlockCpuFrequencyInternal(handle, flags);
        }
        else
        {
            // send to component thread
            LOG.V(TAG, "unlockCpuFrequency() - Called from another thread");
            if(!this.invokeAsync(new Runnable()
            {
                @Override
                public void run()
                {
                    unlockCpuFrequencyInternal(handle, flags);
                }
            }))
                LOG.E(TAG, "unlockCpuFrequency() - Fail to perform cross-thread operation");
        }
    }
    final void unlockCpuFrequencyInternal(Handle handle, int flags)
    {
        // debug output
        LOG.V(TAG, "unlockCpuFrequencyInternal() - Handle : ", handle);
        // The same newest-handle check as for the count list, again taken before the removal.
        boolean flagMinLock = (this.m_CpuFrequencyLockHandles.size() > 0 && this.m_CpuFrequencyLockHandles.getLast() == handle);
        
        // remove handle
        if(!this.m_CpuFrequencyLockHandles.remove(handle))
        {
            LOG.E(TAG, "unlockCpuFrequencyInternal() - Invalid handle");
            return;
        }
        
        // check if lock status changed
        if(flagMinLock)
        {
            // check if handle is empty
            if(this.m_CpuFrequencyLockHandles.size() == 0)
            {
                // When the last frequency handle goes, the control is released and the property
                // returns to LOWEST.
                this.releaseCpuFrequencyControl();
                this.setReadOnlyProperty(PROPERTY_MINIMUM_CPU_FREQUENCY, CpuFrequency.LOWEST);
            }
            else
                this.lockCpuFrequencyInternal(this.m_CpuFrequencyLockHandles.getLast(), false);
        }
    }
}
