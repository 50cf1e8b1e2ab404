/*
 * Counts requests to block the capture UI by reference. Each blockCaptureUI call adds a
 * BlockHandle to a list. The isCaptureUIBlocked property, bound through bindProperties to the
 * activity's isCaptureUIBlocked, becomes true when the first handle is added and false when the
 * list empties. Flag bit 1 marks a block that may be taken while the activity is paused and that
 * survives the pause. When the activity's isActivityPaused becomes true, a trigger posts
 * releaseSoftBlocks through invokeAsync, and that call drops every handle without bit 1.
 */
package com.htc.camera.component;

import com.htc.camera.CaptureUIBlocker;
import com.htc.camera.HTCCamera;
import com.htc.camera.Handle;
import com.htc.camera.LOG;
import com.htc.camera.property.Property;

import java.util.ArrayList;

/** Capture UI Block Manager */
public class CaptureUIBlockManager extends BaseUIComponent implements CaptureUIBlocker
{
	//********************************
	// CaptureUIBlockManager
	//********************************
	CaptureUIBlockManager(HTCCamera camera)
	{
		super("Capture-UI Block Manager", true, camera, 0);
		
		// disable several features
		this.disableFakeUIRotation();
		this.disableUIRotationChangeNotification();
		
		// create properties
		this.isCaptureUIBlocked = Property.create("CaptureUIBlockManager.IsCaptureUIBlocked", 2, this, false);
        this.isCaptureUIBlocked.enableLogs(4);
		
		// initialize
		this.initialize();
	}

	
	//********************************
	// blockCaptureUI
	//********************************
	@Override
	public Handle blockCaptureUI(String name, int flags)
	{
        LOG.V(TAG, "blockCaptureUI('", name, "', ", flags, ")");

		// check state
		this.threadAccessCheck();
		// Returns null instead of a handle, so callers must check the result; passing that null to
		// unblockCaptureUI only logs and returns false.
		if (!this.isRunning())
		{
			LOG.E(TAG, "blockCaptureUI() - Component is not running");
			return null;
		}
		
		// check activity state; only blocks with flag 1 are allowed while paused
		boolean isActivityPaused = this.getCameraActivity().isActivityPaused.getValue();
		if (isActivityPaused)
        {
            // This is a bit test: flags of 1 or 3 pass, while 0 or 2 are refused during a pause.
            if ((flags & 1) == 0)
            {
                return null;
            }
            LOG.W(TAG, "blockCaptureUI() - Block capture UI after pausing activity");
        }
		
		// add handle
		BlockHandle handle = new BlockHandle(name, flags);
		// Each call creates a new handle object, so two blocks with the same name are counted
		// separately.
		m_Handles.add(handle);
		LOG.V(TAG, "blockCaptureUI() - New handle ID : ", handle.hashCode());
		LOG.V(TAG, "blockCaptureUI() - Handle count : ", m_Handles.size());
		
		// update UI state
		if (m_Handles.size() == 1)
        {
			// Only the change from zero handles to one sets the property, so nested blocks do not
			// resend true.
			this.isCaptureUIBlocked.setValue(this, true);
        }
		
		// return handle
		return handle;
	}

	
	//********************************
	// deinitializeOverride
	//********************************
	@Override
	protected void deinitializeOverride()
	{
		// release UI blocks
		this.isCaptureUIBlocked.setValue(this, false);
		
		// destroy properties
		Property.destroyAllProperties(this);
		
		// call base-class
		super.deinitializeOverride();
	}

	
	//********************************
	// initializeOverride
	//********************************
	@Override
	protected void initializeOverride()
	{
		// call base-class
		super.initializeOverride();

		// get camera activity
		HTCCamera camera = this.getCameraActivity();
		
		// bind properties
		camera.bindProperties(this.isCaptureUIBlocked, camera.isCaptureUIBlocked);
		
		// setup triggers
		this.legacyTriggers.add(new ReleaseBlocksTrigger(this, camera.isActivityPaused, true));
	}

	
	//********************************
	// releaseSoftBlocks
	//********************************
	final void releaseSoftBlocks()
	{
        LOG.V(TAG, "releaseSoftBlocks()");
        // Iterates from the end so that removing index i does not shift elements not yet visited.
        for (int i = m_Handles.size() - 1 ; i >= 0 ; --i)
        {
            BlockHandle handle = m_Handles.get(i);
            // blocks without flag 1 do not survive activity pause
            if ((handle.flags & 1) == 0)
            {
                LOG.V(TAG, "releaseSoftBlocks() - Release block '", handle.name, "'[", handle.hashCode(), "]");
                m_Handles.remove(i);
            }
            else
            {
                LOG.W(TAG, "releaseSoftBlocks() - Block '" + handle.name + "'[" + handle.hashCode() + "] is still active");
            }
        }
        LOG.V(TAG, "releaseSoftBlocks() - Handle count : ", m_Handles.size());
        // If any block with bit 1 remains, the property stays true.
        if (m_Handles.size() == 0)
        {
            this.isCaptureUIBlocked.setValue(this, false);
        }
    }

	
	//********************************
	// unblockCaptureUI
	//********************************
	@Override
	public boolean unblockCaptureUI(Handle handle)
	{
		// check handle
		if (handle == null)
		{
			LOG.W(TAG, "unblockCaptureUI() - Null handle");
			return false;
		}
		else if (!(handle instanceof BlockHandle))
		{
			LOG.W(TAG, "unblockCaptureUI() - Invalid handle");
			return false;
		}

        // check state
		this.threadAccessCheck();
		if (!this.isRunning())
		{
			LOG.E(TAG, "unblockCaptureUI() - Component is not running");
			return false;
		}
		
		// remove handle
        LOG.V(TAG, "unblockCaptureUI('", handle.name, "'[" + handle.hashCode(), "])");
        // A handle that was already released is not found here, so a second unblock returns false
        // and leaves the count unchanged.
        if (!m_Handles.remove(handle))
		{
			LOG.W(TAG, "unblockCaptureUI() - Invalid handle");
			return false;
		}
		LOG.V(TAG, "unblockCaptureUI() - Handle count : ", m_Handles.size());
		
		// update UI state
		if (m_Handles.size() == 0)
        {
			this.isCaptureUIBlocked.setValue(this, false);
        }

		// complete
		return true;
	}
	
	
	//********************************
	// BlockHandle
	//********************************
	private final class BlockHandle extends Handle
    {
		public BlockHandle(String name, int flags)
        {
			super(name);
			this.flags = flags;
		}
		
		/** Block flags */
		public final int flags;
	}
	
	
	// Private fields
	private final ArrayList<BlockHandle> m_Handles = new ArrayList<BlockHandle>();
	/**
	 * A single instance is reused for every pause; ReleaseBlocksTrigger posts it through
	 * invokeAsync.
	 */
	final Runnable m_ReleaseBlocksRunnable = new ReleaseBlocksRunnable(this);
	

	// Properties
	private final Property<Boolean> isCaptureUIBlocked;
}
