/*
 * Receives callbacks from a DLNA plugin service through its AIDL stub and relays them to app-side
 * listeners for servers, renderers, the playback controller and mirror output. Most callbacks copy
 * the current listener reference while holding this object's lock, then call it outside the lock,
 * and log or skip the call when no listener is set. Renderer callbacks also keep a map from
 * renderer ID to name, which the controller callbacks use to fill in a missing renderer name.
 * Controller callbacks write incoming playback and item data into the ControllerInfo owned by
 * HtcDLNAServiceManager and then pass that same object to the controller listener. reset() clears
 * the manager, the four listener fields and the map, so the constructor's manager and the setters
 * have no effect after it until they are set again.
 */
package com.htc.lib3.medialinksharedmodule.medialinkhd;

import android.util.Log;

import com.htc.htcdlnainterface.IDLNAPluginNotify;
import com.htc.htcdlnainterface.InternalDLNAContentItemDetails;
import com.htc.htcdlnainterface.InternalDLNAControlItemData;
import com.htc.htcdlnainterface.InternalDLNAControllerStatus;
import com.htc.htcdlnainterface.InternalDLNARendererData;
import com.htc.htcdlnainterface.InternalDLNAServerData;
import com.htc.lib3.medialinksharedmodule.htcdlnainterface.DLNAContentItemDetails;
import com.htc.lib3.medialinksharedmodule.htcdlnainterface.DLNARendererData;
import com.htc.lib3.medialinksharedmodule.htcdlnainterface.DLNAServerData;

import java.util.HashMap;

/**
 * Extends the generated IDLNAPluginNotify.Stub, so the remote service calls these notify methods
 * through Binder, usually on binder threads rather than the main thread; that is why listener
 * fields are read under the lock.
 */
class HtcDLNAMiddleLayerListener extends IDLNAPluginNotify.Stub
{
    private static final String LOG_TAG = "HtcDLNAMiddleLayerListener ";
    
    /**
     * Supplies the shared ControllerInfo, the current renderer ID, the playback state, the
     * playlist size and the renderer discoverer; set by the constructor and nulled by reset().
     */
    private HtcDLNAServiceManager                   mManager                    = null;
    private HtcDLNARendererDiscoverListener         mDiscoverRendererListener   = null;
    private HtcDLNARendererStatusListener           mRendererListener           = null;
    private HtcDLNAServerStatusListener             mServerListener             = null;
    private HtcDLNAControllerStatusListener         mControllerListener         = null;
    /**
     * Renderer ID to display name; a repeated ID overwrites the earlier name, and the map is read
     * when ControllerInfo has no renderer name yet.
     */
    private HashMap<String, String>                 mRendererList               = null;
    /**
     * Target of the three mirror callbacks at the end of the class; unlike the other listener
     * fields, it is read without the lock and reset() leaves it unchanged.
     */
    private HtcDLNAServiceManager.DMRMirrorOutputCallback mDMRMirrorOutputCallback = null;

    
    public HtcDLNAMiddleLayerListener(HtcDLNAServiceManager manager)
    {
        mManager = manager;
        // The initial capacity is 10; the map grows past that as more renderers are reported.
        mRendererList = new HashMap<String, String>(10);
    }

    public HtcDLNARendererDiscoverListener getDiscoverRendererListener()
    {
        return mDiscoverRendererListener;
    }
    
    public void setDiscoverRendererListener(HtcDLNARendererDiscoverListener listener)
    {
        mDiscoverRendererListener = listener;
    }

    public HtcDLNARendererStatusListener getHtcDLNARendererStatusListener()
    {
        return mRendererListener;
    }
    
    /**
     * A callback that has already copied the old listener under the lock still delivers to it;
     * only callbacks that read the field after this call reach the new listener.
     */
    public void setHtcDLNARendererStatusListener(HtcDLNARendererStatusListener listener)
    {
        mRendererListener = listener;
    }
    
    public HtcDLNAServerStatusListener getHtcDLNAServerStatusListener()
    {
        return mServerListener;
    }
    
    public void setHtcDLNAServerStatusListener(HtcDLNAServerStatusListener listener)
    {
        mServerListener = listener;
    }
    
    public HtcDLNAControllerStatusListener getHtcDLNAControllerStatusListener()
    {
        return mControllerListener;
    }
    
    public void setHtcDLNAControllerStatusListener(HtcDLNAControllerStatusListener listener)
    {
        mControllerListener = listener;
    }    
    
    /**
     * Forwards the server ID and name unchanged to the server listener; nothing is recorded
     * locally for servers.
     */
    @Override
    public void serverAddedNotify(String uniqueID, String serverNmaer)
    {
        Log.d(LOG_TAG, "[HtcDLNAMiddleLayerListener][serverAddedNotify] uniqueID = " + uniqueID + ", serverNmaer = " + serverNmaer);
        
        HtcDLNAServerStatusListener listener;
        
        // Copies the field under the lock so a concurrent reset() or setter cannot change it
        // between the null check and the call below; the same pattern repeats in the other
        // callbacks.
        synchronized(this)
        {
            listener = mServerListener;
        }
        
        if (listener == null)
        {
            Log.d(LOG_TAG, "no listener");
        }
        else
        {
            listener.onServerAdded(uniqueID, serverNmaer);
        } 
    }

    @Override
    public void serverRemovedNotify(String uniqueID, int errorID, String errorReason)
    {
        Log.d(LOG_TAG, "[HtcDLNAMiddleLayerListener][serverRemovedNotify] uniqueID = " + uniqueID + ", errorID = " + errorID + ", errorReason = " + errorReason);
        
        HtcDLNAServerStatusListener listener;
        
        synchronized(this)
        {
            listener = mServerListener;
        }
        
        if (listener == null)
        {
            Log.d(LOG_TAG, "no listener");
        }
        else
        {
            listener.onServerRemoved(uniqueID, errorID, errorReason);
        }
    }

    /**
     * Converts each internal server entry into a DLNAServerData at the same position and delivers
     * the whole array once; an empty input gives the listener an empty array.
     */
    @Override
    public void serverListUpdateNotify(InternalDLNAServerData[] serverList)
    {
        Log.d(LOG_TAG, "[HtcDLNAMiddleLayerListener][serverListUpdateNotify] serverList = " + serverList);
        
        HtcDLNAServerStatusListener listener;
        
        synchronized(this)
        {
            listener = mServerListener;
        }
        
        if (listener == null)
        {
            Log.d(LOG_TAG, "no listener");
        }
        else
        {
            // One slot is filled per element, so with three servers i runs 0, 1, 2 and every slot
            // of the length-3 array is set before delivery.
            int i = 0;
            DLNAServerData []dlnaServerList = new DLNAServerData[serverList.length];
            for(InternalDLNAServerData server : serverList)
            {
                Log.d(LOG_TAG, "[HtcDLNAMiddleLayerListener][serverListUpdateNotify] server found = " + server.getServerName());
                
                if (listener == null)
                {
                    Log.d(LOG_TAG, "no listener");
                }
                else
                {
                    if (i < serverList.length)
                    {
                        dlnaServerList[i] = DLNAServerData.getDLNAServerData(server);
                    }
                    i++;
                }
            }
            
            listener.serverListUpdateNotify(dlnaServerList);
        }
    }

    /**
     * Records the renderer in the map first, then drops the callback if the discoverer already
     * matches this renderer, then updates the controlled renderer's name, and finally notifies the
     * listener two or three times.
     */
    @Override
    public void rendererAddedNotify(InternalDLNARendererData rendererData)
    {
        Log.d(LOG_TAG, "[HtcDLNAMiddleLayerListener][rendererAddedNotify] rendererData = " + rendererData 
                     + ", rendererID = " + rendererData.getRendererId() 
                     + ", rendererName = " + rendererData.getRendererName());
        
        // if we have added a renderer, we should keep this renderer to a list.
        mRendererList.put(rendererData.getRendererId(), rendererData.getRendererName());

        DLNARendererData dLNARendererData = DLNARendererData.getDLNARendererData(rendererData);
        
        // When the discoverer matches, the status listener hears nothing, but the map entry added
        // above stays, so controller updates can still resolve this renderer's name.
        if (( mManager != null )  && ( mManager.getHtcDLNARendererDiscoverer() != null) && mManager.getHtcDLNARendererDiscoverer().checkIfMatchRenderer(dLNARendererData))
        {
            Log.d(LOG_TAG, "RendererDiscoverer find the same renderer as rendererAddedNotify() callback.");
            return;
        }
        
        HtcDLNARendererStatusListener listener;
        
        synchronized(this)
        {
            listener = mRendererListener;
        }
        
        if (listener == null)
        {
            Log.d(LOG_TAG, "no listener");
            return;
        }

        // notify to mediaLink HD listener
        if ((rendererData != null) && (mManager != null) && rendererData.getRendererId().equals(mManager.getRendererId()))
        {
            // Keeps ControllerInfo's name in step when the renderer currently under control
            // reports itself again, possibly under a new name.
            mManager.getControllerInfo().setRendererName(rendererData.getRendererName());
        }
        
        // Thumb icon types 6 and 1 get an extra HD-specific callback before the two generic ones;
        // such a renderer produces three listener calls and any other renderer produces two.
        if (rendererData.getThumbIconType() == 6 
                || rendererData.getThumbIconType() == 1)
        {
            listener.onHtcMediaLinkHdRendererAdded(rendererData.getRendererId(), rendererData.getRendererName(), rendererData.getThumbIconType());
        }
        
        listener.onRendererAdded(rendererData.getRendererId(), 
                                 rendererData.getRendererName(), 
                                 rendererData.getThumbIconType());
        
        // notify to DLNA listener
        listener.onRendererAdded(dLNARendererData);
    }

    /**
     * Removing an unknown ID leaves the map unchanged; the listener is told about the removal
     * either way.
     */
    @Override
    public void rendererRemovedNotify(String uniqueID, int errorID, String errorReason)
    {
        Log.d(LOG_TAG, "[HtcDLNAMiddleLayerListener][rendererRemovedNotify] uniqueID = " + uniqueID + ", errorID = " + errorID + ", errorReason = " + errorReason);
        
        // if a renderer is removed, remove this renderer from a list.
        mRendererList.remove(uniqueID);
        
        HtcDLNARendererStatusListener listener;
        
        synchronized(this)
        {
            listener = mRendererListener;
        }
        
        if (listener == null)
        {
            Log.d(LOG_TAG, "no listener");
        }
        else
        {
            listener.onRendererRemoved(uniqueID, errorID, errorReason);
        }
    }

    /**
     * Delivers the whole converted list first, then walks it again for per-renderer handling. For
     * example, with three renderers where the second matches the discoverer, the listener gets one
     * array of all three, then added-callbacks only for the first and third, and all three names
     * end up in the map.
     */
    @Override
    public void rendererListUpdateNotify(InternalDLNARendererData[] rendererList)
    {
        Log.d(LOG_TAG, "[HtcDLNAMiddleLayerListener][rendererListUpdateNotify] rendererList = " + rendererList);
        
        HtcDLNARendererStatusListener listener;
        
        synchronized(this)
        {
            listener = mRendererListener;
        }
        
        if (listener != null)
        {
            Log.d(LOG_TAG, "[HtcDLNAMiddleLayerListener][rendererListUpdateNotify] onRendererListUpdateNotify");
            listener.onRendererListUpdateNotify(DLNARendererData.getDLNARendererDataArray(rendererList));
        }
        
        // The map is filled even when no listener is registered, so renderer names stay resolvable
        // for later controller updates.
        for (InternalDLNARendererData rendererData : rendererList)
        {
            // if there is a renderer, we should keep this renderer to a list.
            synchronized(this)
            {
                // Checked because reset() sets the map to null; the put is done under the lock so
                // it cannot interleave with reset().
                if (mRendererList != null)
                {
                    mRendererList.put(rendererData.getRendererId(), rendererData.getRendererName());
                }
            }

            Log.d(LOG_TAG, "[HtcDLNAMiddleLayerListener][rendererListUpdateNotify] renderer found = " + rendererData.getRendererName());
            
            // Converted per entry because the discoverer match and the DLNA-level added callback
            // both take the public DLNARendererData type.
            DLNARendererData dLNARendererData = DLNARendererData.getDLNARendererData(rendererData);

            if ((mManager != null)  && (mManager.getHtcDLNARendererDiscoverer() != null) && mManager.getHtcDLNARendererDiscoverer().checkIfMatchRenderer(dLNARendererData))
            {
                Log.d(LOG_TAG, "[HtcDLNAMiddleLayerListener][rendererListUpdateNotify] RendererDiscoverer found mirror renderer.");
                // Only the current entry is skipped; renderers after the matched one are still
                // added to the map and reported one by one.
                continue;
            }
            
            if (listener == null)
            {
                Log.d(LOG_TAG, "no listener");
            }
            else
            {
                // notify to mediaLink HD listener
                if ((rendererData != null) && (mManager != null) && rendererData.getRendererId().equals(mManager.getRendererId()))
                {
                    // Same rule as in rendererAddedNotify: the name of the renderer under control
                    // is refreshed from the list entry.
                    mManager.getControllerInfo().setRendererName(rendererData.getRendererName());
                }

                if ( (rendererData.getThumbIconType() == 6) 
                     || (rendererData.getThumbIconType() == 1))
                {
                    listener.onHtcMediaLinkHdRendererAdded(rendererData.getRendererId(), rendererData.getRendererName(), rendererData.getThumbIconType());
                }
                
                // The ID, name and icon type go to the generic overload and the converted object
                // to the DLNA overload, so each listed renderer reaches both forms of
                // onRendererAdded.
                listener.onRendererAdded(rendererData.getRendererId(), 
                                         rendererData.getRendererName(), 
                                         rendererData.getThumbIconType());   
                
                // notify to DLNA listener
                listener.onRendererAdded(dLNARendererData);
            }
        }
    }

    /**
     * Stores the new playlist position and size in the shared ControllerInfo, then hands that
     * object to the controller listener.
     */
    @Override
    public void playlistCreatedResultNotify(String errorReason, long totalCount, long currentIndex)
    {
        Log.d(LOG_TAG, "[HtcDLNAMiddleLayerListener][playlistCreatedResultNotify] currentIndex = " + currentIndex + ", totalCount = " + totalCount);
        
        // The manager's ControllerInfo is changed in place, so every holder of it sees the new
        // index and total even if no listener is set.
        HtcDLNAServiceManager.ControllerInfo controllerInfo = mManager.getControllerInfo();
        controllerInfo.setIndex(currentIndex);
        controllerInfo.setTotal(totalCount);
        
        HtcDLNAControllerStatusListener listener;
        
        synchronized(this)
        {
            listener = mControllerListener;
        }
        
        if (listener != null)
        {
            listener.onControllerInfoupdated(controllerInfo);
        }
    }

    /**
     * Copies a controller status report into ControllerInfo field by field, pushes the play state
     * into the manager, and then raises either a general info update or a completion callback,
     * depending on the state.
     */
    @Override
    public void updateControllerStatus(InternalDLNAControllerStatus controllerStatus)
    {
        Log.d(LOG_TAG, "[updateControllerStatus] state:" + mManager.getStateNameByStateCode(controllerStatus.getPlayState()));
        
        HtcDLNAServiceManager.ControllerInfo controllerInfo = mManager.getControllerInfo();
        // Logged before any field is written, so the "Current" lines show the values from before
        // this update.
        printDLNAControllerStatusLog(controllerInfo, controllerStatus);
        
        // Only update duration when it is positive
        if (controllerStatus.getDuration() > 0)
        {
            // The long duration is narrowed to int; a report of 0 keeps the earlier value, so a
            // stored 240 stays 240.
            controllerInfo.setDuration((int) controllerStatus.getDuration());
        }
        controllerInfo.setIndex(controllerStatus.getCurrentIndex());
        // Position is narrowed to int like duration, but it is written even when zero or negative.
        controllerInfo.setPosition((int) controllerStatus.getPosition());
        controllerInfo.setMute(controllerStatus.getMute());
        controllerInfo.setShuffle(controllerStatus.getShuffle());
        controllerInfo.setRepeat(controllerStatus.getRepeatState());
        controllerInfo.setVolume(controllerStatus.getVolumeValue());
        controllerInfo.setTotal(controllerStatus.getTotalCount());
        // A position of zero or less clears any pending client seek target by setting it to -1.
        if (controllerStatus.getPosition() <= 0)
        {
            mManager.setClientSeekTo(-1);
        }
        // if controllerInfo.getRendererName() == null, it will get renderer name from a list that mapping RendererID to RenderName
        if (controllerInfo.getRendererName() == null && mManager.getRendererId() != null)
        {
            // If the map has no entry for the current renderer ID, the name stays null and the
            // next update tries again.
            controllerInfo.setRendererName(mRendererList.get(mManager.getRendererId()));
        }
        
        // re-update the current content ID
        controllerInfo.setCurContentID(controllerStatus.getCurContentID());
        
        // 1000 marks a completed playback
        if (controllerStatus.getPlayState() != 1000)
        {
            // The manager's state is updated before the listener runs, so a listener that asks the
            // manager for the state sees the new value.
            mManager.setState(controllerStatus.getPlayState(), true, true);
            HtcDLNAControllerStatusListener listener;
            
            synchronized(this)
            {
                listener = mControllerListener;
            }
            
            if (listener != null)
            {
                listener.onControllerInfoupdated(controllerInfo);
            }
            else
            {
                Log.d(LOG_TAG, "[HtcDLNAMiddleLayerListener][updateControllerStatus] DLNAControllerStatus = " + controllerStatus + ", listener == null");
            }
        }
        else
        {
            // On completion the listener gets onPlaybackCompleted with the state read back from
            // the manager after setState, and onControllerInfoupdated is not called for this
            // report.
            mManager.setState(1000, true, true);
            HtcDLNAControllerStatusListener listener;
            
            synchronized(this)
            {
                listener = mControllerListener;
            }
            
            if (listener != null)
            {
                Log.d(LOG_TAG, "[HtcDLNAMiddleLayerListener][updateControllerStatus][onPlaybackCompleted] State: " + mManager.getStateNameByStateCode(mManager.getState()));
                listener.onPlaybackCompleted(mManager.getState());
            }
        }
    }

    /**
     * Writes paired before/after log lines for the main controller fields, plus the calling
     * thread's ID.
     */
    private void printDLNAControllerStatusLog(HtcDLNAServiceManager.ControllerInfo controllerInfo, InternalDLNAControllerStatus controllerStatus)
    {
        Log.d(LOG_TAG, "[HtcDLNAMiddleLayerListener] [updateControllerStatus], ------------------ updateControllerStatus -------------------------");
        Log.d(LOG_TAG, "[HtcDLNAMiddleLayerListener] [updateControllerStatus], Thread ID             = " + Thread.currentThread().getId());
        Log.d(LOG_TAG, "[HtcDLNAMiddleLayerListener] [updateControllerStatus], Current state         = " + controllerInfo.getPlayState());
        Log.d(LOG_TAG, "[HtcDLNAMiddleLayerListener] [updateControllerStatus], Updated state         = " + controllerStatus.getPlayState());
        Log.d(LOG_TAG, "[HtcDLNAMiddleLayerListener] [updateControllerStatus], Current position      = " + controllerInfo.getPosition());
        Log.d(LOG_TAG, "[HtcDLNAMiddleLayerListener] [updateControllerStatus], Updated position      = " + controllerStatus.getPosition());
        Log.d(LOG_TAG, "[HtcDLNAMiddleLayerListener] [updateControllerStatus], Current Duration      = " + controllerInfo.getDuration());
        Log.d(LOG_TAG, "[HtcDLNAMiddleLayerListener] [updateControllerStatus], Updated Duration      = " + controllerStatus.getDuration());
        Log.d(LOG_TAG, "[HtcDLNAMiddleLayerListener] [updateControllerStatus], Current Title         = " + controllerInfo.getTitle());
        Log.d(LOG_TAG, "[HtcDLNAMiddleLayerListener] [updateControllerStatus], Updated Title         = " + controllerStatus.getContentTitle());
        Log.d(LOG_TAG, "[HtcDLNAMiddleLayerListener] [updateControllerStatus], Current ContentID     = " + controllerInfo.getCurContentID());
        Log.d(LOG_TAG, "[HtcDLNAMiddleLayerListener] [updateControllerStatus], Updated ContentID     = " + controllerStatus.getCurContentID());
        Log.d(LOG_TAG, "[HtcDLNAMiddleLayerListener] [updateControllerStatus], -------------------------------------------------------------------");
    }

    /**
     * Copies item metadata into ControllerInfo, works out the duration and position rules, picks a
     * thumbnail, and then publishes the updated object to the controller listener.
     */
    @Override
    public void updateControlItemInfo(InternalDLNAControlItemData itemData)
    {
        HtcDLNAServiceManager.ControllerInfo controllerInfo = mManager.getControllerInfo();
        // Called before anything is overwritten, so the "Current" log lines show the previous
        // item's values.
        printDLNAControlItemDataLog(controllerInfo, itemData);

        controllerInfo.setAlbum(itemData.getContentAlbum());
        controllerInfo.setArtist(itemData.getContentArtist());
        controllerInfo.setTitle(itemData.getContentTitle());
        controllerInfo.setDate(itemData.getContentDate());

        // compare ContentID for getting correct duration result.
        if ((controllerInfo.getCurContentID() != null)
            && (itemData.getDuration() > 0 ||
                (itemData.getDuration() == 0 && !controllerInfo.getCurContentID().equals(itemData.getCurContentID())) ) )
        {
            // With a stored ID "a", a duration of 0 for item "b" is written as 0, a duration of 0
            // for "a" keeps the old value, and any positive duration is written; with no stored
            // ID, nothing is written.
            controllerInfo.setDuration((int) itemData.getDuration());
        }
        
        // if controllerInfo.getRendererName() == null, it will add a renderer name from a list that mapping RendererID to RenderName
        if (controllerInfo.getRendererName() == null && mManager.getRendererId() != null)
        {
            controllerInfo.setRendererName(mRendererList.get(mManager.getRendererId()));
        }

        // The stored index is compared with this value before it is overwritten at the setIndex
        // call below, so the reset check must stay above that call.
        long currentIndex = itemData.getCurrentIndex();
        
        // reset the position when the index changes
        if (controllerInfo.getIndex() != currentIndex)
        {
            // A new playlist index means a new item, so the old position and any client seek
            // target no longer apply.
            controllerInfo.setPosition(0);
            mManager.setClientSeekTo(-1);
        }
        
        controllerInfo.setIndex(currentIndex);
        // The total comes from the manager's playlist size, not from the item data.
        controllerInfo.setTotal(mManager.getPlaylistSize());

        controllerInfo.setThumbnailPath(itemData.getDownloadStoreAlbumArtPath());
        // fall back to the thumbnail path when there is no downloaded album art
        if (controllerInfo.getThumbnailPath() == null || controllerInfo.getThumbnailPath().length() == 0)
        {
            // An empty path counts as missing, so a downloaded album art path of "" falls back to
            // the item's thumbnail path.
            controllerInfo.setThumbnailPath(itemData.getThumbnailPath());
        }

        // The play state is taken from the manager rather than from the item data.
        controllerInfo.setPlayState(mManager.getState());
        
        // re-update the current content ID
        controllerInfo.setCurContentID(itemData.getCurContentID());

        // The content ID is written just above, after the duration check, so that check compares
        // against the previous item's ID.
        HtcDLNAControllerStatusListener listener;
        
        synchronized(this)
        {
            listener = mControllerListener;
        }

        if (listener != null)
        {
            listener.onControllerInfoupdated(controllerInfo);
        }
        else
        {
            Log.d(LOG_TAG, "[HtcDLNAMiddleLayerListener][updateControlItemInfo] itemData = " + itemData + ", mControllerListener == null");
        }
    }

    private void printDLNAControlItemDataLog( HtcDLNAServiceManager.ControllerInfo controllerInfo,
                                              InternalDLNAControlItemData itemData)
    {
        Log.d(LOG_TAG, "[HtcDLNAMiddleLayerListener] [updateControlItemInfo], ------------------ updateControlItemInfo -------------------------");
        Log.d(LOG_TAG, "[HtcDLNAMiddleLayerListener] [updateControlItemInfo], Thread ID             = " + Thread.currentThread().getId());
        Log.d(LOG_TAG, "[HtcDLNAMiddleLayerListener] [updateControlItemInfo], Current Duration      = " + controllerInfo.getDuration());
        Log.d(LOG_TAG, "[HtcDLNAMiddleLayerListener] [updateControlItemInfo], Updated Duration      = " + itemData.getDuration());
        Log.d(LOG_TAG, "[HtcDLNAMiddleLayerListener] [updateControlItemInfo], Current ThumbNailPath = " + controllerInfo.getThumbnailPath());
        Log.d(LOG_TAG, "[HtcDLNAMiddleLayerListener] [updateControlItemInfo], Updated ThumbNailPath = " + itemData.getThumbnailPath());
        Log.d(LOG_TAG, "[HtcDLNAMiddleLayerListener] [updateControlItemInfo], Current Title         = " + controllerInfo.getTitle());
        Log.d(LOG_TAG, "[HtcDLNAMiddleLayerListener] [updateControlItemInfo], Updated Title         = " + itemData.getContentTitle());
        Log.d(LOG_TAG, "[HtcDLNAMiddleLayerListener] [updateControlItemInfo], Current ContentID     = " + controllerInfo.getCurContentID());
        Log.d(LOG_TAG, "[HtcDLNAMiddleLayerListener] [updateControlItemInfo], Updated ContentID     = " + itemData.getCurContentID());
        Log.d(LOG_TAG, "[HtcDLNAMiddleLayerListener] [updateControlItemInfo]  album art path        = " + itemData.getDownloadStoreAlbumArtPath());
        Log.d(LOG_TAG, "[HtcDLNAMiddleLayerListener] [updateControlItemInfo], -------------------------------------------------------------------");
    }

    /**
     * Replaces the thumbnail path with the given album art path, even if it is null; the renderer
     * ID and index are only logged.
     */
    @Override
    public void updateControlItemThumbnail(String rendererID, long currentIndex, String albumArtPath)
    {
        Log.d(LOG_TAG, "[HtcDLNAMiddleLayerListener][updateControlItemThumbnail] currentIndex = " + currentIndex + ", thumbnailPath = " + albumArtPath);
        
        HtcDLNAServiceManager.ControllerInfo controllerInfo = mManager.getControllerInfo();
        // Only the thumbnail changes, and the whole ControllerInfo is re-sent so listeners can
        // redraw from a single object.
        controllerInfo.setThumbnailPath(albumArtPath);
        HtcDLNAControllerStatusListener listener;
        
        synchronized(this)
        {
            listener = mControllerListener;
        }

        if (listener != null)
        {
            listener.onControllerInfoupdated(controllerInfo);
        }
    }

    /**
     * Forwards the renderer's error unchanged to the controller listener; no local state is
     * touched.
     */
    @Override
    public void controllerErrorNotify(String rendererID, int errorID, String errorReason)
    {
        Log.d(LOG_TAG, "[HtcDLNAMiddleLayerListener][controllerErrorNotify] rendererID = " + rendererID + ", errorID = " + errorID + ", errorReason = " + errorReason);
        
        HtcDLNAControllerStatusListener listener;
        
        synchronized(this)
        {
            listener = mControllerListener;
        }

        if (listener != null)
        {
            listener.onError(rendererID, errorID, errorReason);
        }
    }

    /**
     * Codes other than -325, and -325 when no renderer listener is set, go to the controller
     * listener's onResponse. A successful subscribe with a renderer listener is reported as
     * onConnected instead and does not reach onResponse.
     */
    @Override
    public void controllerResponseNotify(String rendererID, int resID, String resReason)
    {
        Log.d(LOG_TAG, "[HtcDLNAMiddleLayerListener][controllerResponseNotify] rendererID = " + rendererID + ", resID = " + resID + ", resReason = " + resReason);

        // Notify Renderer Status by Response information.
        if (resID == -309 /*SUBSCRIBE_RESULT_ERROR*/)
        {
            // nothing to do.
        }
        else if (resID == -325 /*SUBSCRIBE_RESULT_SUCCESS*/)
        {
            // Read directly rather than copied under the lock, unlike the other renderer listener
            // reads in this class.
            HtcDLNARendererStatusListener listener = mRendererListener;
            
            if (listener != null)
            {
                Log.d(LOG_TAG, "The target renderer responses subscride OK, call HtcDLNARendererStatusListener.onConnected(), " +
                           "RendererId: " + mManager.getControllerInfo().getRendererId() + 
                           ", RendererName: " + mManager.getControllerInfo().getRendererName());
                // The ID and name come from ControllerInfo, not from the rendererID argument.
                listener.onConnected(mManager.getControllerInfo().getRendererId(),
                                     mManager.getControllerInfo().getRendererName());

                Log.d(LOG_TAG, "Notify user state change to DMR's state : " + mManager.getControllerInfo().getPlayState());
                // Replays the state held in ControllerInfo into the manager once the renderer's
                // subscription succeeds.
                mManager.setState(mManager.getControllerInfo().getPlayState(), false, true);
                // Returning here keeps a successful subscribe from also reaching the controller
                // listener.
                return;
            }
            else
            {
                Log.d(LOG_TAG, "no listener");
            }

        }
        
        HtcDLNAControllerStatusListener listener;
        
        synchronized(this)
        {
            listener = mControllerListener;
        }

        if (listener != null)
        {
            listener.onResponse(rendererID, resID, resReason);
        }
    }

    /**
     * Sends converted item details to the controller listener through both onItemDetailsUpdated
     * overloads and once to the server listener; each call converts the internal details again.
     */
    @Override
    public void getContentItemDetailsNotify( String serverID, String contentID, InternalDLNAContentItemDetails details)
    {
        Log.d(LOG_TAG, "[HtcDLNAMiddleLayerListener][getContentItemDetailsNotify] serverID = " + serverID + ", contentID = " + contentID + ", details = " + details);
        
        HtcDLNAControllerStatusListener listener_controller;
        HtcDLNAServerStatusListener listener_server;

        synchronized(this)
        {
            listener_controller = mControllerListener;
            listener_server = mServerListener;
        }

        if (listener_controller != null)
        {
            // A NumberFormatException from the controller path is printed and swallowed, so the
            // server listener below is still notified.
            try
            {
                listener_controller.onItemDetailsUpdated(contentID, DLNAContentItemDetails.getDLNAContentItemDetails(details));
                listener_controller.onItemDetailsUpdated(serverID, contentID, DLNAContentItemDetails.getDLNAContentItemDetails(details));
            }
            catch (NumberFormatException NFE) 
            {
                NFE.printStackTrace();
            }
        }
        
        // The server listener is notified whether or not a controller listener exists or threw.
        if (listener_server != null)
        {
            listener_server.onItemDetailsUpdated(serverID, contentID, DLNAContentItemDetails.getDLNAContentItemDetails(details));
        }
    }

    /**
     * Same effect as updateControlItemThumbnail: the album art path replaces the thumbnail path;
     * the renderer ID and index are only logged.
     */
    @Override
    public void updateDownloadStoreAlbumArtNotify(String rendererID, long currentIndex, String albumArtPath)
    {
        Log.d(LOG_TAG, "[HtcDLNAMiddleLayerListener][updateDownloadStoreAlbumArtNotify] rendererID = " + rendererID + ", currentIndex = " + currentIndex + ", albumArtPath = " + albumArtPath);
        
        HtcDLNAServiceManager.ControllerInfo controllerInfo = mManager.getControllerInfo();        
        controllerInfo.setThumbnailPath(albumArtPath);

        HtcDLNAControllerStatusListener listener;
        
        synchronized(this)
        {
            listener = mControllerListener;
        }

        if (listener != null)
        {
            // Passes the manager's ControllerInfo, the same object whose thumbnail path was just
            // set above.
            listener.onControllerInfoupdated(mManager.getControllerInfo());
        }
    }

    /**
     * Mirror renderers skip the name map and the discoverer check; the listener gets only the ID
     * and name through onMirrorRendererConnected.
     */
    @Override
    public void mirrorRendererAddedNotify(InternalDLNARendererData renderer)
    {
        Log.d(LOG_TAG, "[HtcDLNAMiddleLayerListener][mirrorRendererAddedNotify] rendererData = " + renderer 
                + ", rendererId = " + renderer.getRendererId() 
                + ", rendererName = " + renderer.getRendererName());
        
        HtcDLNARendererStatusListener listener;
        
        synchronized(this)
        {
            listener = mRendererListener;
        }
        
        if (listener != null)
        {
            listener.onMirrorRendererConnected(renderer.getRendererId(), renderer.getRendererName());
        }
    }
    
    /**
     * Renderer thumbnail updates pass straight through; nothing is cached here.
     */
    @Override
    public void rendererThumbnailUpdateNotify(String ID, String path)
    {
        HtcDLNARendererStatusListener listener;
        
        synchronized(this)
        {
            listener = mRendererListener;
        }
        
        if (listener != null)
        {
            listener.onRendererThumbnailUpdated(ID, path);
        }
    }
    
    /**
     * Forwards album art download results to the controller listener without touching
     * ControllerInfo, unlike updateDownloadStoreAlbumArtNotify.
     */
    @Override
    public void albumArtDownloadedNotify(String rendererID, String albumArtID, String path)
    {
        HtcDLNAControllerStatusListener listener;
        
        synchronized(this)
        {
            listener = mControllerListener;
        }
        
        if (listener != null)
        {
            listener.onAlbumArtDownloaded(rendererID, albumArtID, path);
        }
    }

    /**
     * This method and the server-side callbacks below only pass their arguments through to the
     * server listener, using the same locked snapshot and null check.
     */
    @Override
    public void serverThumbnailUpdateNotify(String serverID, String path)
    {
        HtcDLNAServerStatusListener listener;
        
        synchronized(this)
        {
            listener = mServerListener;
        }
        
        if (listener != null)
        {
            listener.onServerThumbnailUpdated(serverID, path);
        }
    }

    @Override
    public void contentThumbnailUpdateNotify(String serverID, String imageID, String path)
    {
        HtcDLNAServerStatusListener listener;
        
        synchronized(this)
        {
            listener = mServerListener;
        }
        
        if (listener != null)
        {
            listener.onContentThumbnailUpdated(serverID, imageID, path);
        }
    }

    /**
     * The startIndex and count arguments are passed on unchanged, so paging is left to the
     * listener.
     */
    @Override
    public void contentAddedNotify(String serverID, String contentID, long startIndex, long count)
    {
        HtcDLNAServerStatusListener listener;
        
        synchronized(this)
        {
            listener = mServerListener;
        }
        
        if (listener != null)
        {
            listener.onContentAdded(serverID, contentID, startIndex, count);
        }        
    }

    /**
     * isComplete passes through unchanged, so deciding whether to request more pages is left to
     * the listener.
     */
    @Override
    public void contentBrowsingDoneNotify(String serverID, String contentID, long startIndex, long count, boolean isComplete)
    {
        HtcDLNAServerStatusListener listener;
        
        synchronized(this)
        {
            listener = mServerListener;
        }
        
        if (listener != null)
        {
            listener.onContentBrowsingDone(serverID, contentID, startIndex, count, isComplete);
        }
    }

    /**
     * Browse errors go only to the server listener; no controller state changes.
     */
    @Override
    public void contentBrowsingErrorNotify(String serverID, String contentID, long startIndex, int errorID, String errorReason)
    {
        HtcDLNAServerStatusListener listener;
        
        synchronized(this)
        {
            listener = mServerListener;
        }
        
        if (listener != null)
        {
            listener.onContentBrowsingError(serverID, contentID, startIndex, errorID, errorReason);
        }
    }

    @Override
    public void contentUpdatedNotify(String serverID, long updateID)
    {
        HtcDLNAServerStatusListener listener;
        
        synchronized(this)
        {
            listener = mServerListener;
        }
        
        if (listener != null)
        {
            listener.onContentUpdated(serverID, updateID);
        }
    }

    /**
     * The downloaded path is forwarded unchanged to the server listener.
     */
    @Override
    public void imageDownloadedNotify(String serverID, String contentID, String path)
    {
        HtcDLNAServerStatusListener listener;
        
        synchronized(this)
        {
            listener = mServerListener;
        }
        
        if (listener != null)
        {
           listener.onImageDownloaded(serverID, contentID, path);
        }
    }
    
    /**
     * Synchronized like the snapshot blocks, so a callback either copies a listener before reset()
     * or sees null afterward and skips it.
     */
    public synchronized void reset()
    {
        Log.d(LOG_TAG, "[HtcDLNAMiddleLayerListener][Reset] in");

        mManager                    = null;
        mDiscoverRendererListener   = null;
        mRendererListener           = null;
        mServerListener             = null;
        mControllerListener         = null;
        // With the map set to null, later list updates skip recording renderers because of their
        // null check.
        mRendererList               = null;
        
        Log.d(LOG_TAG, "[HtcDLNAMiddleLayerListener][Reset] out");
    }

    /**
     * Stored without the lock; the three mirror callbacks read it directly.
     */
    public void setDMRMirrorOutputCallback(HtcDLNAServiceManager.DMRMirrorOutputCallback mirrorOutputCallback)
    {
        mDMRMirrorOutputCallback = mirrorOutputCallback;
    }

    /**
     * Each mirror callback forwards its arguments unchanged when a mirror callback is set and does
     * nothing otherwise.
     */
    @Override
    public void onDMRMirrorOn(int deviceID, String senderIP)
    {
        if (mDMRMirrorOutputCallback != null)
        {
            mDMRMirrorOutputCallback.onDMRMirrorOn(deviceID, senderIP);
        }
    }

    /**
     * Gets only the sender IP, while the stop call below also gets a device ID.
     */
    @Override
    public void onStartReadingPCMData(String senderIP)
    {
        if (mDMRMirrorOutputCallback != null)
        {
            mDMRMirrorOutputCallback.onStartReadingPCMData(senderIP);
        }
    }

    /**
     * Forwards the device ID and sender IP unchanged, matching onDMRMirrorOn's arguments.
     */
    @Override
    public void onStopReadingPCMData(int deviceID, String senderIP)
    {
        if (mDMRMirrorOutputCallback != null)
        {
            mDMRMirrorOutputCallback.onStopReadingPCMData(deviceID, senderIP);
        }
    }
}
