/*
 * Keeps the camera's gallery thumbnail in step with the newest photo or video. Capture, save,
 * delete and media-store insert events update two records of the latest media, and refresh
 * requests end up as async message 10001, which runs createThumbnailImage on the worker side. That
 * method picks the newer record or, failing that, queries the media store for the newest DCIM
 * image or video. It then builds a thumbnail through a static five-entry most-recently-used bitmap
 * pool shared by every instance, and sends the media info and an RGB_565 copy to the linked
 * ThumbnailUI. A list of pending capture handles and a deleting flag decide when the UI gets
 * message 10002, while disable-auto-update handles suspend refreshes; the records are guarded by
 * the controller's monitor and the pool by the class lock.
 */
package com.htc.camera.component;

import android.content.ContentProviderClient;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.htc.camera.CameraApplication;
import com.htc.camera.CameraMode;
import com.htc.camera.CameraThread;
import com.htc.camera.CaptureEventArgs;
import com.htc.camera.CaptureHandle;
import com.htc.camera.HTCCamera;
import com.htc.camera.Handle;
import com.htc.camera.LOG;
import com.htc.camera.property.Property;
import com.htc.camera.property.BooleanProperty;
import com.htc.camera.MediaDataRetriever;
import com.htc.camera.MediaEventArgs;
import com.htc.camera.MediaItem;
import com.htc.camera.MediaProvider;
import com.htc.camera.OneValueEventArgs;
import com.htc.camera.SessionHandle;
import com.htc.camera.ThumbnailMediaManager;
import com.htc.camera.base.EventKey;
import com.htc.camera.debug.Debugger;
import com.htc.camera.event.Event;
import com.htc.camera.event.EventArgs;
import com.htc.camera.event.EventHandler;
import com.htc.camera.imaging.ImageUtility;
import com.htc.camera.imaging.Size;
import com.htc.camera.imaging.ThumbnailEventArgs;
import com.htc.camera.imaging.ThumbnailUtility;
import com.htc.camera.imaging.ThumbnailUtility.MediaType;
import com.htc.camera.io.FileFormat;
import com.htc.camera.io.IMediaFileWriter;
import com.htc.camera.io.IStorage;
import com.htc.camera.io.IStorageManager;
import com.htc.camera.io.MediaSaveEventArgs;
import com.htc.camera.io.Path;
import com.htc.camera.io.StorageType;
import com.htc.camera.io.StorageUtils;
import com.htc.camera.media.ImageMediaInfo;
import com.htc.camera.media.MediaInfo;
import com.htc.camera.media.ThumbnailImageProvider;
import com.htc.lib1.mediamanager.MediaManagerStore;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Messages sent to the controller itself arrive in handleMessage, while sendAsyncMessage requests
 * arrive in handleAsyncMessage. Refresh requests often pass through the first to reach the second
 * once the worker thread is running.
 */
public class ThumbnailController extends AsyncCameraThreadComponent implements ThumbnailMediaManager
{
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Private type
    ////////////////////////////////////////////////////////////////////////////////////////////////
    
    private static final class ThumbnailImageInfo
    {
        /**
         * Key of a pool entry. getThumbnailImageFromPool needs both filePath and fileTime to
         * match, while addCachedThumbnailImage and removeCachedThumbnailImage match on the path
         * alone and change fileTime and the bitmap in place.
         */
        public String filePath;
        public long fileTime;
        /**
         * Owned by the pool: it is recycled when the entry is replaced, evicted or removed, so a
         * bitmap handed out by getThumbnailImageFromPool becomes unusable once its entry leaves
         * the pool.
         */
        public Bitmap thumbnailImage;
        
        public ThumbnailImageInfo(String filePath, long fileTime, Bitmap thumbnailImage)
        {
            this.filePath = filePath;
            this.fileTime = fileTime;
            this.thumbnailImage = thumbnailImage;
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Private static field
    ////////////////////////////////////////////////////////////////////////////////////////////////
    
    private static final int MAX_THUMBNAIL_IMAGE_POOL_SIZE = 5;
    /**
     * Static, so one pool serves all controller instances; each access holds the
     * ThumbnailController.class lock, either through explicit blocks or through the static
     * synchronized getThumbnailImageFromPool. The front is the most recently used entry, and
     * eviction takes from the back: with five entries present, a sixth insert first recycles and
     * drops the oldest.
     */
    private static final LinkedList<ThumbnailImageInfo> m_LocalThumbnailImagePool = new LinkedList<ThumbnailImageInfo>();
    
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Private field
    ////////////////////////////////////////////////////////////////////////////////////////////////
    
    private Bitmap m_GalleryBaseBitmap;
    /**
     * RGB_565 copy made by the video-thumbnail-created handler and paired with
     * m_LatestRecordedVideoPath; the previous copy is recycled each time a new one arrives.
     */
    volatile Bitmap m_LatestRecordedVideoThumb;
    volatile Path m_LatestRecordedVideoPath;
    /**
     * Set when deletingLatestMediaEvent fires and cleared only when mediaDeletedEvent reports the
     * last media. While set, handleAsyncMessage drops refresh requests and no 10002 message is
     * sent to the UI.
     */
    volatile boolean m_IsDeletingMedia;
    /**
     * Set by link and cleared by deinitializeOverride; createThumbnailImage reads it once into a
     * local, so the target cannot change partway through one run.
     */
    ThumbnailUI m_ThumbnailUI;
    /**
     * One entry per outstanding disableAutoUpdate handle. Any non-empty state stops new refresh
     * requests, and removing the last one through enableAutoUpdate requests a refresh.
     */
    final ArrayList<SessionHandle> m_DisableAutoUpdateHandles = new ArrayList<SessionHandle>();
    /**
     * Media the UI was last given a thumbnail for. It is written at the end of
     * createThumbnailImage and guarded by this controller's monitor, together with
     * m_LastSavedMediaInfo.
     */
    final ImageMediaInfo m_LastMediaInfo = new ImageMediaInfo();
    /**
     * Newest media reported by save events, ordered by taken time and, for equal times, by path.
     * createThumbnailImage prefers it over m_LastMediaInfo when it is strictly newer.
     */
    private final ImageMediaInfo m_LastSavedMediaInfo = new ImageMediaInfo();
    /**
     * Captures started but not yet fully saved; the UI is sent 10002 only when this list becomes
     * empty and no deletion is pending.
     */
    final ArrayList<CaptureHandle> m_OnGoingCaptures = new ArrayList<CaptureHandle>();
    
    /**
     * False from the start of a capture until the thumbnail UI has the new thumbnail image.
     */
    public final Property<Boolean> thumbnailUpToDate = new BooleanProperty("ThumbnailController.ThumbnailUpToDate", Property.FLAG_THREAD_INDEPENDENT, this.propertyOwnerKey, true);
    /**
     * Optional component; when it is null, createThumbnailImage skips asking it for an image
     * thumbnail.
     */
    private ThumbnailImageProvider m_ThumbnailImagePool;
    /**
     * Recently saved paths, capped at two by message 10012. createThumbnailImage only tests
     * whether the list is empty, and only while a secure keyguard is locked.
     */
    private final LinkedList<String> m_SavedFilePathsWhenKeyguardLocked = new LinkedList<String>();
    
    /**
     * Toggled by triggerPermission; while it is false, createThumbnailImage only logs.
     */
    private boolean mHasPermission = true;
    
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Public Constructor
    ////////////////////////////////////////////////////////////////////////////////////////////////
    
    public ThumbnailController(CameraThread cameraThread)
    {
        super("Thumbnail Controller", true, cameraThread);
    }
    
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Public method
    ////////////////////////////////////////////////////////////////////////////////////////////////
    
    @Override
    public boolean addCachedThumbnailImage(String filePath, long fileTime, Bitmap thumb)
    {
        // Check file path
        if(filePath == null)
        {
            Debugger.printArgumentNullLog("filePath");
            return false;
        }
        
        // Check thumbnail image
        if(thumb == null)
        {
            Debugger.printArgumentNullLog("thumb");
            return false;
        }
        LOG.V(TAG, "addCachedThumbnailImage('", filePath, "', ", fileTime, ")");
        
        // Add thumbnail image to pool
        synchronized(ThumbnailController.class)
        {
            // Check if same thumbnail image exists in pool
            for(ThumbnailImageInfo tii : m_LocalThumbnailImagePool)
            {
                // Check if file path is the same
                if(tii.filePath.equals(filePath))
                {
                    // Move to first position
                    m_LocalThumbnailImagePool.remove(tii);
                    m_LocalThumbnailImagePool.addFirst(tii);
                    
                    // Replace old thumbnail image
                    tii.fileTime = fileTime;
                    // The caller's bitmap is never stored. An RGB_565 copy replaces the old
                    // bitmap, which is recycled first. The return right after the list is modified
                    // ends the for-each before the changed list is iterated again.
                    tii.thumbnailImage.recycle();
                    tii.thumbnailImage = thumb.copy(Bitmap.Config.RGB_565, false);
                    
                    // Result
                    return true;
                }
            }
            
            // Remove non-used thumbnail image if pool is full
            while(m_LocalThumbnailImagePool.size() >= MAX_THUMBNAIL_IMAGE_POOL_SIZE)
            {
                // Evicting until fewer than five remain leaves room for the new entry, so the pool
                // never grows past MAX_THUMBNAIL_IMAGE_POOL_SIZE.
                m_LocalThumbnailImagePool.getLast().thumbnailImage.recycle();
                m_LocalThumbnailImagePool.removeLast();
            }
            
            // Add thumbnail image
            ThumbnailImageInfo newImageInfo = new ThumbnailImageInfo(filePath, fileTime, thumb.copy(Bitmap.Config.RGB_565, false));
            m_LocalThumbnailImagePool.addFirst(newImageInfo);
        }
        
        // Result
        return true;
    }
    
    // Auto update
    @Override
    public final void addNewMedia(final MediaInfo mediaInfo)
    {
        // Check
        if(mediaInfo == null)
        {
            return;
        }
        threadAccessCheck();
        LOG.V(TAG, "addNewMedia() - ", mediaInfo, ", taken time : ", mediaInfo.takenTime);
        
        // Check if burst file
        if(isIngorableFile(mediaInfo.filePath))
        {
            // Burst, selfie and ZOE files change neither record. The UI is still sent 10002 when
            // no capture or deletion is pending.
            LOG.V(TAG, "addNewMedia() - Ignore burst and Zoe files, file path is '" + mediaInfo.filePath + "'");
            
            // Update UI
            synchronized(this)
            {
                if(m_ThumbnailUI != null && m_OnGoingCaptures.size() == 0 && !m_IsDeletingMedia)
                {
                    sendMessage(m_ThumbnailUI, 10002);
                }
            }
            return;
        }
        
        // Check if the latest file is smaller than latest saved file
        synchronized(this)
        {
            // Check if it is the latest media file
            boolean isLastMedia = (m_LastMediaInfo.filePath != null) && m_LastMediaInfo.filePath.equals(mediaInfo.filePath);
            // Copying the content URI onto the shown media's record lets later delete and insert
            // events, which compare by URI, recognise it.
            if(isLastMedia)
            {
                m_LastMediaInfo.contentUri = mediaInfo.contentUri;
            }
            
            // Newer wins: either a later taken time, or the same time with a path that sorts after
            // the stored one. Example: with stored time 1000 and path IMG_0002.jpg, an incoming
            // IMG_0003.jpg at 1000 replaces it, while anything at 999 does not.
            if(m_LastSavedMediaInfo.takenTime < mediaInfo.takenTime ||
               (m_LastSavedMediaInfo.filePath != null &&
                m_LastSavedMediaInfo.takenTime == mediaInfo.takenTime &&
                m_LastSavedMediaInfo.filePath.compareTo(mediaInfo.filePath) < 0))
            {
                m_LastSavedMediaInfo.copyFrom(mediaInfo);
            }
            else
            {
                // Update UI
                if(m_LastMediaInfo.filePath != null)
                {
                    // An older or equal media leaves the thumbnail alone once one is shown. Only
                    // the idle state is sent and, for the shown media itself, a refresh that
                    // carries its new URI.
                    if(m_ThumbnailUI != null && m_OnGoingCaptures.size() == 0 && !m_IsDeletingMedia)
                    {
                        sendMessage(m_ThumbnailUI, 10002);
                    }
                    // The shown media now has its content URI: hand it to the UI.
                    if(isLastMedia && m_DisableAutoUpdateHandles.size() == 0)
                        sendAsyncMessage(10001, 0, 0, true);
                    return;
                }
            }
        }
        
        // Check if auto update is turned-off
        if(m_DisableAutoUpdateHandles.size() == 0)
        {
            // Reached when the incoming media is newer, or when nothing has been shown yet.
            sendAsyncMessage(10001, 0, 0, true);
            return;
        }
        
        // Invalid
        LOG.W(TAG, "addNewMedia() - Auto-update is disabled");
    }
    
    /**
     * Clears both records, so the next createThumbnailImage falls back to the media store query.
     * With sendMessage set, the refresh goes through handleMessage, which waits for the worker
     * thread before posting the async request.
     */
    final void clearCachedMediaInfo(boolean sendMessage)
    {
        synchronized(this)
        {
            this.m_LastMediaInfo.clear();
            this.m_LastSavedMediaInfo.clear();
        }
        if(sendMessage)
        {
            if(this.m_DisableAutoUpdateHandles.size() == 0)
            {
                // Update thumbnail to UI
                this.sendMessage(this, 10001);
            }
        }
    }
    
    /**
     * Gives the UI its own RGB_565 copy, so the pool can recycle its bitmap on eviction without
     * touching what the UI holds; a null input stays null.
     */
    private Bitmap composeGalleryImage(Bitmap thumb)
    {
        return (thumb != null ? thumb.copy(Bitmap.Config.RGB_565, false) : null);
    }
    
    /**
     * Runs from async message handling, either for refresh requests or through onMediaInserted. It
     * picks the source media, makes a thumbnail and records the result in m_LastMediaInfo. When
     * sendMessage is true, it sends the UI message 10001 with the info and a bitmap copy, then
     * 10002 if nothing is pending.
     */
    private void createThumbnailImage(boolean sendMessage)
    {
	        if(!mHasPermission){
	            LOG.V(TAG, "createThumbnailImage : no permission");
	        }else{
	            LOG.V(TAG, "createThumbnailImage(sendBackToUI = " + sendMessage + ") - start");
	            
	            final ThumbnailUI tui = this.m_ThumbnailUI;
	            
	            if(tui == null)
	            {
	                LOG.W(TAG, "No ThumbnailUI compoment is linked, cannot create thumbnail image");
	                return;
	            }
	
	            LOG.V(TAG, "createThumbnailImage m_isKeyguardLocked:", tui.getCameraActivity().isKeyguardLocked(),
	    				" m_isKeyguardSecure:", tui.getCameraActivity().isKeyguardSecure(),
	    				" m_SavedFilePathsWhenKeyguardLocked.isEmpty:", m_SavedFilePathsWhenKeyguardLocked.isEmpty());
	    		// Under a locked, secure keyguard with no recently saved path, the UI is sent a
	    		// null info and a null bitmap, and nothing is queried or recorded.
	    		if(tui.getCameraActivity().isKeyguardLocked())
	    		{
	    			// Check if last file is created when Keyguard locked
	    			if(tui.getCameraActivity().isKeyguardSecure())
	    			{
	    				if(m_SavedFilePathsWhenKeyguardLocked.isEmpty())
	    				{
	    					// No more thumbnail images
	    					sendMessage(tui, 10001, 0, 0, new Object[]{null, null});
	    					return;
	    				}
	    			}
	    		}
	            
	            // Check activity state
	            if(tui.getCameraActivity().isActivityPaused.getValue().booleanValue())
	            {
	                // Cancel
	                LOG.W(TAG, "Cancel creating thumbnail image because UI is paused");
	                return;
	            }
	            
	            // Files
	            String filePath = null;
	            Uri contentUri = null;
	            FileFormat fileFormat = null;
	            // The values -1 and 0 remain as the unknown markers when no media is found;
	            // filePreference is set only by the media store query.
	            long fileTime = -1;
	            int filePreference = 0;
	            
	            // Pixel size
	            Size pixelSize = null;
	            int orientation = 0;
	            
	            boolean fromMediaStore = false;
	            // Chooses between the two records: m_LastMediaInfo is used unless
	            // m_LastSavedMediaInfo is strictly newer by taken time, then by path. Example:
	            // both at time 1000, with saved path IMG_0004.jpg and shown path IMG_0003.jpg,
	            // give a positive compareTo, so the saved record wins. A chosen record that is
	            // neither image nor video, or no shown media at all, sends the lookup to the media
	            // store.
	            synchronized(this)
	            {
	                // Check if any media file saved
	                if(m_LastMediaInfo.filePath != null)
	                {
	                    // Check media information got from last saved media
	                    if((m_LastSavedMediaInfo.takenTime <= m_LastMediaInfo.takenTime) &&
	                       ((m_LastSavedMediaInfo.filePath == null) ||
	                        (m_LastSavedMediaInfo.takenTime != m_LastMediaInfo.takenTime) ||
	                        (m_LastSavedMediaInfo.filePath.compareTo(m_LastMediaInfo.filePath) <= 0)))
	                    {
	                        // Check media type
	                        if(m_LastMediaInfo.isImage() || m_LastMediaInfo.isVideo())
	                        {
	                            // Use last media information
	                            contentUri = m_LastMediaInfo.contentUri;
	                            filePath = m_LastMediaInfo.filePath.getFullPath();
	                            fileFormat = m_LastMediaInfo.fileFormat;
	                            fileTime = m_LastMediaInfo.takenTime;
	                            orientation = m_LastMediaInfo.orientation;
	                            pixelSize = m_LastMediaInfo.pixelSize;
	                            fromMediaStore = false;
	                        }
	                        else
	                        {
	                            // Use media information got from media store
	                            fromMediaStore = true;
	                        }
	                    }
	                    else
	                    {
	                        // Check media type
	                        if(m_LastSavedMediaInfo.isImage() || m_LastSavedMediaInfo.isVideo())
	                        {
	                            // Use last saved media information
	                            contentUri = m_LastSavedMediaInfo.contentUri;
	                            filePath = m_LastSavedMediaInfo.filePath.getFullPath();
	                            fileFormat = m_LastSavedMediaInfo.fileFormat;
	                            fileTime = m_LastSavedMediaInfo.takenTime;
	                            orientation = m_LastSavedMediaInfo.orientation;
	                            pixelSize = m_LastSavedMediaInfo.pixelSize;
	                            fromMediaStore = false;
	                        }
	                        else
	                        {
	                            // Use media information got from media store
	                            fromMediaStore = true;
	                        }
	                    }
	                }
	                else
	                {
	                    // Use media information got from media store
	                    fromMediaStore = true;
	                }
	            }
	            
	            // Query from media store
	            
	            if(fromMediaStore)
	            {
	                LOG.V(TAG, "createThumbnailImage() - Use media information in media store");
	                
	                // Queries the combined files table, so images and videos come back in one
	                // newest-first result; the row id is turned into a type-specific URI
	                // afterwards.
	                Uri baseUri = MediaManagerStore.Files.EXTERNAL_CONTENT_URI;
	                boolean hasInternalStorage = true;
	                boolean useUniqueStorage = false;
	                IStorageManager sm = getComponent(IStorageManager.class);
	                IStorage selectedStorage = IStorage.INVALID;
	                IStorage internalStorage = IStorage.INVALID;
	                IStorage externalStorage = IStorage.INVALID;
	                // Internal storage is preferred. useUniqueStorage becomes true whenever either
	                // storage is missing, which limits the fallback query to the selected
	                // storage's DCIM directory. With no storage manager, selectedStorage stays
	                // INVALID and the method returns below.
	                if(sm != null)
	                {
	                    internalStorage = StorageUtils.findStorageByType(sm, StorageType.INTERNAL);
	                    
	                    if(internalStorage == null || internalStorage.equals(IStorage.INVALID))
	                    {
	                        hasInternalStorage = false;
	                        useUniqueStorage = true;
	                        LOG.V(TAG, "createThumbnailImage() no internal storage");
	                    }
	                    
	                    externalStorage = StorageUtils.findStorageByType(sm, StorageType.EXTERNAL);
	                    
	                    if(externalStorage == null || externalStorage.equals(IStorage.INVALID))
	                    {
	                        useUniqueStorage = true;
	                        LOG.V(TAG, "createThumbnailImage() no external storage");
	                    }
	                    
	                    //default select internal storage first
	                    selectedStorage = internalStorage;
	                    
	                    //if no internal storage, use external
	                    if(!hasInternalStorage)
	                    {
	                        selectedStorage = externalStorage;
	                    }
	                }
	                
	                if(null != selectedStorage && !selectedStorage.equals(IStorage.INVALID))
	                {
	                    // Query media file
	                    Cursor cursor = null;
	                    // Each round of queries allows up to three attempts, one second apart,
	                    // while the query returns no rows.
	                    int maxQueryRetryTime = 3;
	                    
	                    // Conditions for the DCIM directory of the selected storage
	                    String conditionsDCIM = "_data LIKE ?  AND (favorite IS NULL OR ((favorite & 48) <> 16 AND (favorite & 192) <> 64) ) AND (htc_type IS NULL OR (htc_type & 6144 ) <> 2048 ) AND (datetaken < "
	                            + System.currentTimeMillis() + ") AND (media_type = 1 OR media_type = 3)";
	                    // LIKE pattern for everything under that storage's DCIM directory; for
	                    // example, a storage directory of /sdcard gives /sdcard/DCIM%. Both
	                    // condition strings keep only rows taken before the moment the string was
	                    // built and with media_type 1 or 3.
	                    String strDCIM = selectedStorage.getProperty(IStorage.PROPERTY_DIRECTORY)+"/DCIM%";
	                    String whereArgsDCIM[] = {strDCIM};
	                    
	                    // Conditions for the DCIM directories of internal and external storages
	                    String conditionsAll = "(_data LIKE ? OR _data LIKE ?) AND (favorite IS NULL OR ((favorite & 48) <> 16 AND (favorite & 192) <> 64 ) ) AND (htc_type IS NULL OR (htc_type & 6144 ) <> 2048 ) AND (datetaken < "
	                            + System.currentTimeMillis() + ") AND (media_type = 1 OR media_type = 3)";
	                    
	                    String conditions = null;
	                    String whereArgs[] = null;
	                    
	                    Bundle bundle = null;
	                    boolean useDefaultConditionDCIM = false;
	                    
	                    HTCCamera htcCamera = this.getCameraActivity();
	                    try
	                    {
	                        // The gallery provider is asked for its own WHERE clause first; any
	                        // exception from this call leads to the DCIM conditions instead.
	                        bundle = htcCamera.getContentResolver().call(Uri.parse("content://htcmediacache/gallery"), "getWhereClause", null, null);
	                        useDefaultConditionDCIM = true;
	                    }
	                    catch(Exception e)
	                    {
	                        LOG.W(TAG, "createThumbnailImage() - something goes wrong while checking the media providor from gallery");
	                        useDefaultConditionDCIM = false;
	                    }
	                    String key = "key_where_clause";
	                    String queryClause = null;
	                    if(null != bundle && useDefaultConditionDCIM)
	                    {
	                        queryClause = bundle.getString(key);
	                        whereArgs = null;
	                    }
	                    // From here on, useDefaultConditionDCIM is true only when the gallery
	                    // returned a non-empty clause. It therefore marks that the gallery clause
	                    // is in use, with no selection arguments.
	                    useDefaultConditionDCIM = !TextUtils.isEmpty(queryClause);
	                    conditions = queryClause;
	                    
	                    if(useDefaultConditionDCIM == false)
	                    {
	                        LOG.W(TAG, "data from gallery is null.");
	                        if(useUniqueStorage)
	                        {
	                            LOG.V(TAG, "createThumbnailImage() unique storage: ", selectedStorage.getProperty(IStorage.PROPERTY_DIRECTORY));
	                            conditions = conditionsDCIM;
	                            whereArgs = whereArgsDCIM;
	                        }
	                        else
	                        {
	                            conditions = conditionsAll;
	                            whereArgs = new String[]{
	                                                     internalStorage.getProperty(IStorage.PROPERTY_DIRECTORY) + "/DCIM%",
	                                                     externalStorage.getProperty(IStorage.PROPERTY_DIRECTORY) + "/DCIM%"
	                                                     };
	                        }
	                    }
	                    
	                    LOG.V(TAG, "conditions: " + conditions);
	                    
	                    ContentProviderClient client = null;
	                    // An empty result closes the cursor and client, sleeps a second and tries
	                    // again, while an exception goes straight to the fallback step. When i
	                    // reaches 4 with no cursor, a round using the gallery clause switches to
	                    // the DCIM conditions and restarts at 1, and a DCIM round ends. Example: a
	                    // gallery clause that matches nothing costs three sleeps, then up to three
	                    // more with the DCIM conditions, so six one-second sleeps at most.
	                    for(int i = 1; ; ++i)
	                    {
	                        try
	                        {
	                            if(i <= maxQueryRetryTime)
	                            {
	                                client = htcCamera.getContentResolver().acquireUnstableContentProviderClient(baseUri);
	                                // An unstable client keeps a dying provider from taking the
	                                // camera process down. The sort orders by taken time as an
	                                // integer, then by path, both descending, and LIMIT 0,1 keeps
	                                // only the newest row, matching the newer-wins rule used for
	                                // the records.
	                                cursor = client.query(baseUri,
	                                        new String[]{"_id", "_data", "datetaken", "mime_type", "favorite", "htc_type", "orientation", "width", "height"},
	                                        conditions, whereArgs, "CAST(datetaken AS INTEGER) DESC, _data DESC LIMIT 0,1");
	                                
	                                if(cursor == null || cursor.getCount() <= 0)
	                                {
	                                    if(cursor != null){
	                                        cursor.close();
	                                        cursor = null;
	                                    }
	                                    if(client != null){
	                                        client.release();
	                                        client = null;
	                                    }
	                                    LOG.V(TAG, "no data Retry:", i);
	                                    Thread.sleep(1000);
	                                    continue;
	                                }
	                            }
	                            // Success exit: the cursor and client stay open for the read below
	                            // and are released in its finally block.
	                            if(cursor != null && cursor.getCount() > 0)
	                            {
	                                break;
	                            }
	                        } 
	                        catch(Throwable t)
	                        {
	                            if(cursor != null){
	                                cursor.close();
	                                cursor = null;
	                            }
	                            if(client != null){
	                                client.release();
	                                client = null;
	                            }
	                            LOG.W(TAG, "Failed to query");
	                        }
	                        if(useDefaultConditionDCIM)
	                        {
	                            LOG.W(TAG, "Use default conditions(DCIM) for querying");
	                            if(useUniqueStorage)
	                            {
	                                conditions = conditionsDCIM;
	                                whereArgs = whereArgsDCIM;
	                            }
	                            else
	                            {
	                                conditions = conditionsAll;
	                                whereArgs = new String[]{
	                                                         internalStorage.getProperty(IStorage.PROPERTY_DIRECTORY) + "/DCIM%",
	                                                         externalStorage.getProperty(IStorage.PROPERTY_DIRECTORY) + "/DCIM%"
	                                                         };
	                            }
	                            useDefaultConditionDCIM = false;
	                            // Restart retrying with default conditions
	                            i = 0;
	                            continue;
	                        }
	                        // The DCIM conditions are exhausted or failed, so the loop gives up
	                        // with no cursor, and filePath stays null.
	                        LOG.E(TAG, "Failed to query while querying data from DCIM directory");
	                        if(cursor != null){
	                            cursor.close();
	                            cursor = null;
	                        }
	                        break;
	                    }
	                    
	                    try
	                    {
	                        if(cursor != null && cursor.getCount() > 0)
	                        {
	                            // Move to the first media
	                            cursor.moveToNext();
	                            
	                            // Get file information
	                            long id = cursor.getLong(0);
	                            // The first row's id builds a files URI, which is then replaced
	                            // with the Images or Video URI when the MIME type says which. For
	                            // example, image id 42 becomes the Images external content URI
	                            // followed by /42.
	                            contentUri = Uri.parse(baseUri + "/" + id);
	                            filePath = cursor.getString(cursor.getColumnIndex("_data"));
	                            fileTime = cursor.getLong(cursor.getColumnIndex("datetaken"));
	                            fileFormat = FileFormat.fromMimeType(cursor.getString(cursor.getColumnIndex("mime_type")));
	                            filePreference = cursor.getInt(cursor.getColumnIndex("favorite"));
	                            orientation = cursor.getInt(cursor.getColumnIndex("orientation"));
	                            int indexOfWidth = cursor.getColumnIndex("width");
	                            int indexOfHeight = cursor.getColumnIndex("height");
	                            // Check pixel size
	                            if(!cursor.isNull(indexOfWidth) && !cursor.isNull(indexOfHeight))
	                            {
	                                // Width and height are used only when both columns are
	                                // non-null; otherwise pixelSize stays null and, for images, is
	                                // read from the file later.
	                                pixelSize = new Size(cursor.getInt(indexOfWidth), cursor.getInt(indexOfHeight));
	                            }
	                            
	                            // Get media Uri
	                            if(fileFormat.isImage())
	                            {
	                                contentUri = Uri.parse(MediaManagerStore.Images.EXTERNAL_CONTENT_URI + "/" + id);
	                            }
	                            else if(fileFormat.isVideo())
	                            {
	                                contentUri = Uri.parse(MediaManagerStore.Video.EXTERNAL_CONTENT_URI + "/" + id);
	                            }
	                            else 
	                            {
	                                LOG.V(TAG, "media type is not image or video");
	                            }
	                        }
	                        else
	                        {
	                            LOG.V(TAG, "No data from MediaStore.");
	                        }
	                        
	                    }
	                    catch(Exception e)
	                    {
	                        // Any read error leaves filePath null, which resets every field below
	                        // to the no-media state.
	                        LOG.E(TAG, "Exception occurred while querying image file", e);
	                        filePath = null;
	                    }
	                    finally
	                    {
	                        // Releases whatever the loop left open; on the paths that already
	                        // closed them, these references are null.
	                        if(cursor != null) cursor.close();
	                        if(client != null) client.release();
	                    }
	                }
	                else
	                {
	                    // No usable storage: the method returns without sending anything to the UI
	                    // or updating m_LastMediaInfo.
	                    LOG.E(TAG, "createThumbnailImage() No available storage");
	                    return;
	                }
	            }
	            
	            Bitmap orgThumb = null;
	            Bitmap thumb = null;
	            
	            MediaType mediaType = MediaType.MEDIA_TYPE_UNKNOWN;
	            
	            // No media found: every field is normalised, so m_LastMediaInfo and the UI both
	            // receive an empty record.
	            if(filePath == null)
	            {
	                filePath = null;
	                fileTime = -1;
	                contentUri = null;
	                orientation = 0;
	                pixelSize = null;
	                fileFormat = FileFormat.Unknown;
	            }
	            
	            // Create thumbnail image.
	            MediaDataRetriever rtvr = null;
	            try
	            {
	                // Create thumbnail image
	                if(filePath != null)
	                {
	                    LOG.V(TAG, "The latest media file is '", filePath, "' (", contentUri, ")");
	                    // The retriever is opened on the file path and released in the finally
	                    // block, also when thumbnail creation throws.
	                    rtvr = new MediaDataRetriever(filePath);
	                    
	                    // Create thumbnail image
	                    if(fileFormat.isImage())
	                    {
	                        mediaType = MediaType.MEDIA_TYPE_IMAGE;
	                        // A non-zero favorite value masked with 0xc0 marks the image as
	                        // MEDIA_TYPE_ZOE_IMAGE. Both branches fetch the thumbnail the same
	                        // way; the type decides what is sent to the UI and whether the
	                        // image-pool job below runs.
	                        if((filePreference & 0xc0) != 0)
	                        {
	                            mediaType = MediaType.MEDIA_TYPE_ZOE_IMAGE;
	                            
	                            thumb = getThumbnailImageFromPool(rtvr, fileTime, mediaType, fileFormat.mimeType, orientation);
	                        }
	                        else
	                        {
	                            thumb = getThumbnailImageFromPool(rtvr, fileTime, mediaType, fileFormat.mimeType, orientation);
	                        }
	                    }
	                    else if(fileFormat.isVideo())
	                    {
	                        mediaType = MediaType.MEDIA_TYPE_VIDEO;
	                        // Holds the controller lock that the video-thumbnail handler also
	                        // takes. MEDIA_TYPE_ZOE_VIDEO is chosen only when the file is not the
	                        // latest recorded video and the retriever reports it, and that type
	                        // makes the pool build the thumbnail from the retriever.
	                        synchronized(this)
	                        {
	                            if(m_LatestRecordedVideoPath != null && filePath.equals(m_LatestRecordedVideoPath.getFullPath()))
	                            {
	                                LOG.V("ThumbnailController", "Use latest recorded video thumbnail image");
	                                if(m_LatestRecordedVideoThumb != null)
	                                {
	                                    orgThumb = m_LatestRecordedVideoThumb;
	                                }
	                                else
	                                {
	                                    LOG.W("ThumbnailController", "Latest recorded video is '" + m_LatestRecordedVideoPath.getFullPath() + "', but no thumbnail image");
	                                    orgThumb = null;
	                                }
	                            }
	                            else if(rtvr.isZoeVideo())
	                            {
	                                mediaType = MediaType.MEDIA_TYPE_ZOE_VIDEO;
	                            }
	                            thumb = getThumbnailImageFromPool(rtvr, fileTime, mediaType, fileFormat.mimeType, orientation);
	                        } // synchronized(this)
	                    }
	                }
	            }
	            catch(Exception e)
	            {
	                // Any failure drops the path, URI, bitmaps and format back to the no-media
	                // values.
	                contentUri = null;
	                filePath = null;
	                // Reset to initial values.
	                thumb = orgThumb = null;
	                fileFormat = FileFormat.Unknown;
	                LOG.E(TAG, "Exception occurred while creating thumbnail image", e);
	            }
	            finally
	            {
	                if(rtvr != null) rtvr.release();
	            }
	            
	            // Ask thumbnail image pool to create thumbnail image
	            if((m_ThumbnailImagePool != null) && (mediaType == MediaType.MEDIA_TYPE_IMAGE))
	            {
	                // Get file time
	                long modifiedTime;
	                // For plain images only, the ThumbnailImageProvider is asked to prepare its
	                // own thumbnail for the path, keyed by the file's last-modified time. A
	                // failure reading that time passes -1 instead.
	                try
	                {
	                    File file = new File(filePath);
	                    modifiedTime = file.lastModified();
	                }
	                catch(Throwable exception)
	                {
	                    LOG.E(TAG, "createThumbnailImage() - Fail to get file time for '" + filePath + "'", exception);
	                    modifiedTime = -1;
	                }
	                
	                // Do thumbnail job
	                m_ThumbnailImagePool.createThumbnailImage(new Path(filePath), modifiedTime, 4);
	            }
	            
	            // Get pixel size from image file if unknown
	            if(filePath != null && (pixelSize == null || pixelSize.isEmpty()) && (fileFormat != null && fileFormat.isImage()))
	            {
	                // When neither the record nor the media store gave a size, the image file
	                // itself is read; a failure leaves the size unknown.
	                LOG.W(TAG, "createThumbnailImage() - Get image pixel size directly");
	                try
	                {
	                    pixelSize = ImageUtility.getPixelSize(new Path(filePath));
	                }
	                catch(Throwable exception)
	                {
	                    LOG.E(TAG, "createThumbnailImage() - Fail to get image pixel size", exception);
	                }
	            }
	            LOG.V(TAG, "createThumbnailImage() - Pixel size : ", pixelSize);
	            
	            // Update last media's information
	            ImageMediaInfo newInfoToUI = null;
	            // The result is written into m_LastMediaInfo and cloned for the UI message while
	            // the lock is still held.
	            synchronized(this)
	            {
	                m_LastMediaInfo.contentUri = contentUri;
	                m_LastMediaInfo.filePath = ((filePath != null) ? new Path(filePath) : null);
	                m_LastMediaInfo.fileFormat = fileFormat;
	                m_LastMediaInfo.takenTime = fileTime;
	                m_LastMediaInfo.orientation = orientation;
	                m_LastMediaInfo.pixelSize = pixelSize;
	                newInfoToUI = m_LastMediaInfo.clone();
	            }
	            
	            // Send back to UI
	            if(sendMessage)
	            {
	                Object[] params = null;
	                // Every branch sends the same 10001 message with a bitmap copy; only the info
	                // object differs. ZOE types get a MediaItem, images get the cloned record, and
	                // everything else, including the no-media case, gets a plain MediaInfo.
	                Bitmap threeDatTexture = composeGalleryImage(thumb);
	                // Deliver message
	                switch(mediaType)
	                {
	                    case MEDIA_TYPE_ZOE_IMAGE:
	                    case MEDIA_TYPE_ZOE_VIDEO:
	                        // Send media item to keep user necessary information
	                        MediaItem mediaItem = new MediaItem();
	                        mediaItem.copyFrom(newInfoToUI);
	                        params = new Object[] { mediaItem, threeDatTexture }; // put media item
	                        LOG.V("ThumbnailController", "sendBackToUI this is a Zoe file");
	                        sendMessage(tui, 10001, 0, 0, params);
	                        break;
	                    case MEDIA_TYPE_IMAGE:
	                        params = new Object[] { newInfoToUI, threeDatTexture };
	                        sendMessage(tui, 10001, 0, 0, params);
	                        break;
	                    case MEDIA_TYPE_VIDEO:
	                    default:
	                        // Send plain media information
	                        MediaInfo mediaInfo = new MediaInfo();
	                        mediaInfo.copyFrom(newInfoToUI);
	                        params = new Object[] { mediaInfo, threeDatTexture };
	                        sendMessage(tui, 10001, 0, 0, params);
	                        break;
	                }
	                
	                // Update capture state
	                synchronized(this)
	                {
	                    // Tells the UI nothing is pending only when no capture is in flight and no
	                    // deletion is under way.
	                    if((m_OnGoingCaptures.size() == 0) && !m_IsDeletingMedia)
	                    {
	                        sendMessage(m_ThumbnailUI, 10002);
	                    }
	                }
	            }
	            LOG.V(TAG, "createThumbnailImage() - end");
	        }
    }
    
    /**
     * Undoes initialization: the gallery base bitmap is recycled, the UI is unlinked, and the
     * media-inserted handler is removed on the application thread, where initializeOverride added
     * it.
     */
    @Override
    protected void deinitializeOverride()
    {
        // Release resources
        if(m_GalleryBaseBitmap != null)
        {
            m_GalleryBaseBitmap.recycle();
            m_GalleryBaseBitmap = null;
        }
        
        // Unlink UI
        m_ThumbnailUI = null;
        
        // Remove media inserted handler in application thread
        CameraApplication.current().invokeAsync(new Runnable()
        {
            @Override
            public void run()
            {
                MediaProvider.mediaInsertedEvent.removeHandler(m_MediaInsertedEventHandler);
            }
        });
        
        // Call super
        super.deinitializeOverride();
    }
    
    /**
     * Returns a handle that keeps auto-update off until it is passed back to enableAutoUpdate.
     * Handles nest, so two callers need two enable calls. Returns null when the component is not
     * running. Pending async 10001 requests are dropped so that no queued refresh runs afterwards.
     */
    @Override
    public final Handle disableAutoUpdate()
    {
        // Check thread
        this.threadAccessCheck();
        
        // Check state
        if(!this.isRunning())
        {
            LOG.E(TAG, "disableAutoUpdate() - Component is not running");
            return null;
        }
        
        // Create new handle
        SessionHandle handle = new SessionHandle("DAU");
        this.m_DisableAutoUpdateHandles.add(handle);
        LOG.V(TAG, "disableAutoUpdate() - New handle : ", handle.hashCode());
        LOG.V(TAG, "disableAutoUpdate() - Handle count : ", this.m_DisableAutoUpdateHandles.size());
        
        // Stop update thumbnail image
        removeAsyncMessages(10001);
        
        // Return handle
        return handle;
    }
    
    /**
     * Only a handle still in the list counts. Null, unknown or already-returned handles are logged
     * and ignored, so a repeated enable cannot re-enable early. Removing the last handle posts one
     * refresh.
     */
    @Override
    public final void enableAutoUpdate(Handle handle)
    {
        // Check thread
        this.threadAccessCheck();
        
        // Check state
        if(!this.isRunning())
        {
            LOG.E(TAG, "enableAutoUpdate() - Component is not running");
            return;
        }
        
        // Check handle
        if(handle == null)
        {
            LOG.W(TAG, "enableAutoUpdate() - Null handle");
            return;
        }
        
        // Remove handle
        if(!this.m_DisableAutoUpdateHandles.remove(handle))
        {
            LOG.W(TAG, "enableAutoUpdate() - Invalid handle");
            return;
        }
        LOG.V(TAG, "enableAutoUpdate() - Handle count : ", this.m_DisableAutoUpdateHandles.size());
        
        // Check handle count
        if(this.m_DisableAutoUpdateHandles.size() == 0)
        {
            // Update thumbnail to UI
            this.sendAsyncMessage(10001, 0, 0, true);
        }
    }
    
    /**
     * Static synchronized, so it holds the same class lock as the other pool methods. A hit needs
     * the path and time to match and the file to still exist; a missing file recycles and drops
     * the entry and returns null. On a miss, the thumbnail is built, stored at the front after
     * eviction, and returned, so the pool owns the returned bitmap. A path cached with a different
     * time misses and gets a second entry, and the older one ages out.
     */
    private static synchronized Bitmap getThumbnailImageFromPool(MediaDataRetriever mediaDataRetriever, long fileTime, ThumbnailUtility.MediaType mediaType, String mimeType, int orientation)
    {
        // Check media data retriever
        if(mediaDataRetriever == null)
        {
            Debugger.printArgumentNullLog("mediaDataRetriever");
            // A null retriever throws rather than returning null.
            throw new IllegalArgumentException();
        }
        
        // Get file path
        String filePath = mediaDataRetriever.getFilePath();
        LOG.V("ThumbnailController", "getThumbnailImageFromPool('", filePath, "', '", mimeType, "')");
        LOG.V("ThumbnailController", "getThumbnailImageFromPool() - File time = ", fileTime);
        LOG.V("ThumbnailController", "getThumbnailImageFromPool() - Orientation = ", orientation);
        
        // Get thumbnail image
        if(filePath != null)
        {
            // Check if thumbnail image exists in pool
            for(ThumbnailImageInfo tii : m_LocalThumbnailImagePool)
            {
                // Check if file path and time are the same
                if(tii.filePath.equals(filePath) && tii.fileTime == fileTime)
                {
                    // Check file existence
                    boolean fileExistent = false;
                    try
                    {
                        File file = new File(filePath);
                        fileExistent = file.exists();
                    }
                    catch(Throwable exception)
                    {
                        LOG.E("ThumbnailController", "getThumbnailImageFromPool() - Fail to check existence of file '" + filePath + "'");
                        fileExistent = false;
                    }
                    
                    if(fileExistent)
                    {
                        // Move to first position
                        m_LocalThumbnailImagePool.remove(tii);
                        m_LocalThumbnailImagePool.addFirst(tii);
                        
                        // Return thumbnail image
                        LOG.V("ThumbnailController", "getThumbnailImageFromPool() - Use pool image directly");
                        return tii.thumbnailImage;
                    }
                    else
                    {
                        LOG.W("ThumbnailController", "getThumbnailImageFromPool() - File '" + filePath + "' is not existent, return NULL");
                        
                        // Release resources
                        tii.thumbnailImage.recycle();
                        m_LocalThumbnailImagePool.remove(tii);
                        
                        // Nothing to do
                        return null;
                    }
                }
            }
            
            // Create thumbnail image
            Bitmap result = null;
            try
            {
                // Create thumbnail image
                LOG.V("ThumbnailController", "getThumbnailImageFromPool() - Create thumbnail image - start");
                // MEDIA_TYPE_ZOE_VIDEO reads the thumbnail through the retriever; every other type
                // passes the path, type and orientation to createRotatedThumbnailImage.
                switch(mediaType)
                {
                    case MEDIA_TYPE_ZOE_VIDEO:
                        result = ThumbnailUtility.createZoeThumbnailImage2(mediaDataRetriever);
                        break;
                        
                    default:
                        result = ThumbnailUtility.createRotatedThumbnailImage(filePath, mediaType, orientation);
                        break;
                }
                LOG.V("ThumbnailController", "getThumbnailImageFromPool() - Create thumbnail image - end");
            }
            catch(Throwable throwable)
            {
                LOG.E("ThumbnailController", "Exception occurred while creating thumbnail image", throwable);
                // Creation errors and null results return null without touching the pool.
                return null;
            }
            if(result == null)
            {
                LOG.E("ThumbnailController", "No thumbnail image created");
                return null;
            }
            
            // Remove non-used thumbnail image if pool is full
            while(m_LocalThumbnailImagePool.size() >= MAX_THUMBNAIL_IMAGE_POOL_SIZE)
            {
                m_LocalThumbnailImagePool.getLast().thumbnailImage.recycle();
                m_LocalThumbnailImagePool.removeLast();
            }
            // Add thumbnail image
            ThumbnailImageInfo newImageInfo = new ThumbnailImageInfo(filePath, fileTime, result);
            m_LocalThumbnailImagePool.addFirst(newImageInfo);
            
            // Return thumbnail image
            return result;
        }
        
        // No thumbnail image
        Debugger.printArgumentNullLog("filePath");
        return null;
    }
    
    /**
     * Worker-side messages: 10001 builds the thumbnail, 10010 handles a media-store insert, and
     * 10011 to 10013 clear, append to and remove from the keyguard path list. The list is touched
     * only here and in createThumbnailImage, which is reached only from this method.
     */
    @Override
    protected void handleAsyncMessage(Message msg)
    {
        switch(msg.what)
        {
            case 10001:
                // Create thumbnail image asynchronously
                if(!m_IsDeletingMedia)
                {
                    // Dropping any further queued 10001 requests means a burst of requests builds
                    // the thumbnail once. msg.obj must be a Boolean, and each sender here passes
                    // true. During a deletion the request is ignored; the media-deleted handler
                    // posts a new one when the deletion finishes.
                    removeAsyncMessages(10001);
                    this.createThumbnailImage(((Boolean)(msg.obj)).booleanValue());
                }
                break;
            
            case 10010:
                this.onMediaInserted((Uri) msg.obj);
                break;
            
            case 10011:
                m_SavedFilePathsWhenKeyguardLocked.clear();
                break;
            
            case 10012:
                // Example: after a.jpg, b.jpg and c.jpg are saved, the list holds b.jpg and c.jpg.
                m_SavedFilePathsWhenKeyguardLocked.addLast((String)msg.obj);
                // Keep only the latest two file paths
                while(m_SavedFilePathsWhenKeyguardLocked.size() > 2)
                {
                    m_SavedFilePathsWhenKeyguardLocked.removeFirst();
                }
                break;
                
            case 10013:
                m_SavedFilePathsWhenKeyguardLocked.remove((String)msg.obj);
                break;
            default:
                super.handleAsyncMessage(msg);
                break;
        }
    }
    
    @Override
    protected void handleMessage(Message msg)
    {
        switch(msg.what)
        {
            // Until the worker thread runs, the request is re-posted to the controller itself with
            // a 100 delay argument and the same payload. Once the worker is running, the async
            // request is posted only while auto-update is on.
            case 10001:
            {
                // Check if worker thread running state
                if(!this.isWorkerThreadRunning())
                {
                    // Send message back
                    this.sendMessage(this, 10001, 0, 0, msg.obj, 100);
                    break;
                }
                // Check if auto updated is turned-off
                if(this.m_DisableAutoUpdateHandles.size() == 0)
                {
                    // Create thumbnail image
                    this.sendAsyncMessage(10001, 0, 0, true);
                }
                else
                {
                    LOG.W(TAG, "Auto-update is disabled");
                }
                break;
            }
            
            case 10002:
            {
                // A 10002 arriving here clears both records and requests a fresh thumbnail.
                this.clearCachedMediaInfo(true);
                break;
            }
            
            case 10011:
            {
                // Forward to worker thread
                this.sendAsyncMessage(10011, msg.arg1, msg.arg2, msg.obj);
                break;
            }
            
            default:
                super.handleMessage(msg);
                break;
        }
    }
    
    /**
     * Looks up components and subscribes to capture, delete, save and video-thumbnail events,
     * whose handlers call back into the onMedia methods. Capture canceled and capture failed share
     * onMediaCaptureFailed. Without an IMediaFileWriter, no save events arrive, so save-driven
     * refreshes do not happen.
     */
    @Override
    protected void initializeOverride()
    {
        // Call super
        super.initializeOverride();
        
        // Get event
        CameraThread camThread = this.getCameraThread();
        IMediaFileWriter mdvc = this.getComponent(IMediaFileWriter.class);
        this.m_ThumbnailImagePool = this.getComponent(ThumbnailImageProvider.class);
        
        // Capture canceled event
        camThread.captureCanceledEvent.addHandler(new EventHandler<CaptureEventArgs>()
        {
            @Override
            public void onEventReceived(Event<CaptureEventArgs> event, Object sender, CaptureEventArgs e)
            {
                onMediaCaptureFailed(e.captureHandle);
            }
        });
        
        // Capture failed event
        camThread.captureFailedEvent.addHandler(new EventHandler<CaptureEventArgs>()
        {
            @Override
            public void onEventReceived(Event<CaptureEventArgs> event, Object sender, CaptureEventArgs e)
            {
                // Call to clear on-going capture
                onMediaCaptureFailed(e.captureHandle);
            }
        });
        
        // Capture started event
        camThread.captureStartingEvent.addHandler(new EventHandler<CaptureEventArgs>()
        {
            @Override
            public void onEventReceived(Event<CaptureEventArgs> event, Object sender, CaptureEventArgs e)
            {
                onMediaCaptureStarted(e.captureHandle);
            }
        });
        
        // Deleting media event
        camThread.deletingLatestMediaEvent.addHandler(new EventHandler<EventArgs>()
        {
            @Override
            public void onEventReceived(Event<EventArgs> event, Object sender, EventArgs e)
            {
                //mark we are deleting media
                m_IsDeletingMedia = true;
                synchronized(ThumbnailController.this)
                {
                    if((m_ThumbnailUI != null) && (m_OnGoingCaptures.size() == 0))
                    {
                        sendMessage(m_ThumbnailUI, 10003, 0, 0, false);
                    }
                }
            }
        });
        
        // Media deleted event
        camThread.mediaDeletedEvent.addHandler(new EventHandler<MediaEventArgs>()
        {
            @Override
            public void onEventReceived(Event<MediaEventArgs> event, Object sender, MediaEventArgs e)
            {
                // Clear thumbnail image if deleted media is the same as last media info
                synchronized(this)
                {
                    // A delete of the shown media, or any delete while the shown media has no
                    // content URI, clears both records without posting a refresh.
                    if(m_LastMediaInfo.contentUri == null)
                    {
                        LOG.W(TAG, "Unknown media is deleted, clear cache");
                        clearCachedMediaInfo(false);
                    }
                    else if(m_LastMediaInfo.contentUri.equals(e.contentUri))
                    {
                        LOG.W(TAG, "Latest media is deleted, clear cache");
                        clearCachedMediaInfo(false);
                    }
                }
                // Only an event marked isLastMedia ends the deleting state, drops the pooled
                // thumbnail for that path and requests a new thumbnail.
                if(e.isLastMedia)
                {
                    // Ask thumbnail pool to remove cached thumbnail image
                    if(e.filePath != null)
                    {
                        removeCachedThumbnailImage(e.filePath.getFullPath());
                    }
                    // Reset flag
                    m_IsDeletingMedia = false;
                    // Create new thumbnail image
                    if(m_DisableAutoUpdateHandles.size() == 0)
                    {
                        sendAsyncMessage(10001, 0, 0, true);
                    }
                    else
                    {
                        LOG.W(TAG, "Auto-update is disabled");
                    }
                }
            }
        });
        
        // Media saved event
        if(mdvc != null)
        {
            // Media file saved event
            mdvc.addEventHandler(IMediaFileWriter.EVENT_MEDIA_FILE_SAVED, new com.htc.camera.base.EventHandler<MediaSaveEventArgs>()
            {
                @Override
                public void onEventReceived(Object sender, EventKey<MediaSaveEventArgs> event, MediaSaveEventArgs e)
                {
                    onMediaFileSaved(e);
                }
            });
            
            // Media saved event
            mdvc.addEventHandler(IMediaFileWriter.EVENT_MEDIA_SAVED, new com.htc.camera.base.EventHandler<MediaSaveEventArgs>()
            {
                @Override
                public void onEventReceived(Object sender, EventKey<MediaSaveEventArgs> event, MediaSaveEventArgs e)
                {
                    onMediaSaved(e);
                }
            });
            
            // Media save failed event
            mdvc.addEventHandler(IMediaFileWriter.EVENT_MEDIA_SAVE_FAILED, new com.htc.camera.base.EventHandler<MediaSaveEventArgs>()
            {
                @Override
                public void onEventReceived(Object sender, EventKey<MediaSaveEventArgs> event, MediaSaveEventArgs e)
                {
                    onMediaSaveFailed(e);
                }
            });
        }
        else
        {
            LOG.E(TAG, "initializeOverride() - No IMediaFileWriter interface");
        }
        
        // Video thumbnail created event
        camThread.videoThumbnailCreatedEvent.addHandler(new EventHandler<ThumbnailEventArgs>()
        {
            @Override
            public void onEventReceived(Event<ThumbnailEventArgs> event, Object sender, ThumbnailEventArgs e)
            {
                // Holding the controller lock means createThumbnailImage, which reads the path and
                // bitmap under the same lock, never sees one updated without the other. The
                // event's bitmap is copied as RGB_565; a null bitmap or a failed copy leaves no
                // bitmap for that path.
                synchronized(ThumbnailController.this)
                {
                    LOG.V(TAG, "Video thumbnail created : Path = " + e.filePath.getFullPath());
                    // Recycle old video thumbnail image
                    if(m_LatestRecordedVideoThumb != null)
                    {
                        m_LatestRecordedVideoThumb.recycle();
                    }
                    
                    // Update file path
                    m_LatestRecordedVideoPath = e.filePath;
                    
                    // Copy video thumbnail image
                    try
                    {
                        if(e.thumbnailImage != null)
                        {
                            m_LatestRecordedVideoThumb = e.thumbnailImage.copy(Bitmap.Config.RGB_565, false);
                        }
                        else
                        {
                            m_LatestRecordedVideoThumb = null;
                        }
                    }
                    catch(Throwable throwable)
                    {
                        m_LatestRecordedVideoThumb = null;
                        LOG.E(TAG, "Error copying video thumbnail image", throwable);
                    }
                }
            }
        });
        
        
        // Add media inserted handler in application thread
        CameraApplication.current().invokeAsync(new Runnable()
        {
            @Override
            public void run()
            {
                // Registration happens on the application thread, and deinitializeOverride removes
                // the handler the same way.
                MediaProvider.mediaInsertedEvent.addHandler(m_MediaInsertedEventHandler);
            }
        });
    }

    /**
     * Matches file names, not full paths. The first three patterns are four characters and four
     * digits, then _BURST or _SELFIE with digits, or _ZOE with digits or VIDEO, then an extension;
     * the last is ZOE_ with four digits and a jpg or jpeg extension in any case. Examples:
     * IMAG0001_BURST002.jpg and ZOE_0001.JPG match, while IMAG0001.jpg does not. A null path never
     * matches.
     */
    private boolean isIngorableFile(Path filePath)
    {
        // Burst, selfie and Zoe files are ignored
        return (filePath != null &&
               (filePath.fileName.matches("^.{4}\\d{4}_BURST\\d+\\..+$") ||
                filePath.fileName.matches("^.{4}\\d{4}_SELFIE\\d+\\..+$") ||
                filePath.fileName.matches("^.{4}\\d{4}_ZOE((\\d+)|VIDEO)\\..+$"))) ||
               (filePath != null && (filePath.fileName.matches("^ZOE_\\d{4}\\.[jJ][pP][eE]?[gG]$")));
    }
    
    /**
     * Must be called before thumbnails can reach the UI; while no UI is linked,
     * createThumbnailImage logs and returns.
     */
    void link(ThumbnailUI thumbnailUI)
    {
        // Link thumbnail UI
        this.m_ThumbnailUI = thumbnailUI;
    }
    
    /**
     * Only a handle that was still tracked can trigger 10002, so repeated cancel and fail events
     * for one capture notify the UI at most once.
     */
    final void onMediaCaptureFailed(CaptureHandle captureHandle)
    {
        synchronized(ThumbnailController.this)
        {
            if(m_OnGoingCaptures.remove(captureHandle))
            {
                if(m_ThumbnailUI != null && m_OnGoingCaptures.size() == 0 && !m_IsDeletingMedia)
                {
                    sendMessage(m_ThumbnailUI, 10002);
                }
            }
        }
    }
    
    /**
     * Every capture marks the thumbnail as stale, but the UI gets 10003 only when the first of
     * overlapping captures starts. The flag sent is true for photo-mode captures.
     */
    final void onMediaCaptureStarted(CaptureHandle captureHandle)
    {
        synchronized(ThumbnailController.this)
        {
            m_OnGoingCaptures.add(captureHandle);
            thumbnailUpToDate.setValue(false);
            if(this.m_ThumbnailUI != null && m_OnGoingCaptures.size() == 1)
            {
                boolean isCommit = (captureHandle.cameraMode == CameraMode.Photo);
                this.sendMessage(this.m_ThumbnailUI, 10003, 0, 0, isCommit);
            }
        }
    }

    /**
     * Each non-null path is queued for the keyguard list first, ignorable files included. A
     * refresh is posted only when the saved record changes and some media has already been shown.
     */
    final void onMediaFileSaved(MediaSaveEventArgs e)
    {
        // Check arguments
        if(e == null)
        {
            return;
        }
        
        // Keep saved file path for Keyguard-locked state
        if(e.mediaInfo != null && e.mediaInfo.filePath != null)
        {
            sendAsyncMessage(10012, 0, 0, e.mediaInfo.getFullPath());
        }
        
        if(e.mediaInfo != null)
        {
            LOG.V(TAG, "onMediaFileSaved() - Media : ", e.mediaInfo, ", taken time : ", e.mediaInfo.takenTime);
            
            // Check if burst file
            if(isIngorableFile(e.mediaInfo.filePath))
            {
                LOG.V(TAG, "onMediaFileSaved() - Ignore burst and Zoe files, file path is '" + e.mediaInfo.filePath + "'");
                return;
            }
            
            // Update last saved media information
            synchronized(this)
            {
                // The stored record is kept when it has a later taken time, or the same time with
                // a stored path that sorts at or before the incoming one; otherwise the incoming
                // media replaces it.
                if(m_LastSavedMediaInfo.takenTime > e.mediaInfo.takenTime ||
                   (m_LastSavedMediaInfo.takenTime == e.mediaInfo.takenTime &&
                   (m_LastSavedMediaInfo.filePath != null && m_LastSavedMediaInfo.filePath.compareTo(e.mediaInfo.filePath) <= 0)))
                {
                    LOG.V(TAG, "onMediaFileSaved() - Last saved media : ", m_LastSavedMediaInfo, ", taken time : ", m_LastSavedMediaInfo.takenTime);
                    return;
                }
                
                // Update last saved media's information
                m_LastSavedMediaInfo.copyFrom(e.mediaInfo);
                
                // Check if last media information is valid
                if(m_LastMediaInfo.filePath == null)
                {
                    // Last media info has not been updated, cannot update thumbnail image
                    return;
                }
            }
            
            // Check if auto update is turned-off
            if(m_DisableAutoUpdateHandles.size() == 0)
            {
                // Create thumbnail image
                sendAsyncMessage(10001, 0, 0, true);
            }
        }
    }
    
    /**
     * Reached through message 10010 from the media-inserted handler. An insert matching either
     * record's content URI is ignored. Any other insert forgets the shown media's URI and path,
     * which forces createThumbnailImage onto the media store query, and the result is sent to the
     * UI without consulting the auto-update handles.
     */
    private void onMediaInserted(Uri mediaContentUri)
    {
        // The labelled block lets the matching cases leave with break, skipping the thumbnail
        // call.
        CreateThumbnailImage:
        {
            synchronized(this)
            {
                if((m_LastMediaInfo.contentUri != null) && m_LastMediaInfo.contentUri.equals(mediaContentUri))
                {
                    // Same media, no need to create thumbnail image
                    break CreateThumbnailImage;
                }
                else if((m_LastSavedMediaInfo.contentUri != null) && m_LastSavedMediaInfo.contentUri.equals(mediaContentUri))
                {
                    // Same media, no need to create thumbnail image
                    break CreateThumbnailImage;
                }
                else
                {
                    LOG.V(TAG, "onMediaInserted() - Media store content change, update thumbnail image");
                    m_LastMediaInfo.contentUri = null;
                    m_LastMediaInfo.filePath = null;
                }
            }
            createThumbnailImage(true); // Send to UI directly
        }
    }
    
    /**
     * A capture handle is released only with the last media of its capture, so a multi-file
     * capture stays pending until its final file is saved. Every media is still passed to
     * addNewMedia.
     */
    final void onMediaSaved(MediaSaveEventArgs e)
    {
        if(e != null)
        {
            // Remove on-going capture
            if(e.isLastMediaInCapture)
            {
                synchronized(ThumbnailController.this)
                {
                    if(e.captureHandle != null)
                    {
                        // Call to clear on-going capture
                        m_OnGoingCaptures.remove(e.captureHandle);
                    }
                }
            }
            
            // Add new media
            addNewMedia(e.mediaInfo);
        }
    }
    
    /**
     * A null event only re-checks the idle state. A failure of the last media in a capture, or of
     * the stored saved media, is handled next: a missing capture handle ends the call here. If the
     * stored saved media failed, its capture is removed and both records are cleared with a
     * refresh; otherwise an untracked handle ends the call. Finally, the UI gets 10002 when
     * nothing is pending.
     */
    final void onMediaSaveFailed(MediaSaveEventArgs e)
    {
        // Check if the last media info used to create the thumbnail is failed to save
        boolean isLassMediaInCapture = ((e != null) && e.isLastMediaInCapture);
        boolean isSameMedia = ((e != null) && (e.mediaInfo != null) && (m_LastSavedMediaInfo.filePath != null) && m_LastSavedMediaInfo.filePath.equals(e.mediaInfo.filePath));
        if(e == null || isLassMediaInCapture || isSameMedia)
        {
            synchronized(this)
            {
                // Remove on-going capture
                if(e != null)
                {
                    if(e.captureHandle == null) return;
                    if(isSameMedia)
                    {
                        LOG.W(TAG, "onMediaSaveFailed() - Fail to save media, update thumbnail image");
                        m_OnGoingCaptures.remove(e.captureHandle);
                        this.clearCachedMediaInfo(true);
                    }
                    else
                    {
                        if(!m_OnGoingCaptures.remove(e.captureHandle))
                        {
                            return;
                        }
                    }
                }
                
                // Deliver capture state to UI
                if(m_ThumbnailUI != null && m_OnGoingCaptures.size() == 0 && !m_IsDeletingMedia)
                {
                    sendMessage(m_ThumbnailUI, 10002);
                }
            }
        }
    }
    
    /**
     * Also posts 10013, so the path leaves the keyguard list. Matches by path only and removes at
     * most one pool entry; returns false when the path is null or no entry matched.
     */
    public boolean removeCachedThumbnailImage(String filePath)
    {
        // Check file path
        if(filePath == null)
        {
            Debugger.printArgumentNullLog("filePath");
            return false;
        }
        
        LOG.V(TAG, "removeCachedThumbnailImage('", filePath, "')");
        sendAsyncMessage(10013, 0, 0, filePath);
        
        // Remove thumbnail cache
        synchronized(ThumbnailController.class)
        {
            // Check if thumbnail image exists in pool
            for(ThumbnailImageInfo tii : m_LocalThumbnailImagePool)
            {
                // Check if file path is the same
                if(tii.filePath.equals(filePath))
                {
                    // Remove old thumbnail image
                    m_LocalThumbnailImagePool.remove(tii);
                    tii.thumbnailImage.recycle();
                    return true;
                }
            }
        }
        
        // Result
        return false;
    }
    
    /**
     * Stops tracking a capture that will not be saved. 10002 goes out only if the handle was
     * tracked and was the last one pending.
     */
    @Override
    public void ignoreCapture(CaptureHandle captureHandle)
    {
        // Check
        if(captureHandle == null)
        {
            return;
        }
        
        // Remove capture handle
        synchronized(this)
        {
            if(m_OnGoingCaptures.remove(captureHandle))
            {
                if((m_ThumbnailUI != null) && (m_OnGoingCaptures.size() == 0) && !m_IsDeletingMedia)
                {
                    sendMessage(m_ThumbnailUI, 10002);
                }
            }
        }
    }

    /**
     * Service mode is the one case reported as unsupported.
     */
    public static final boolean isSupported(HTCCamera htcCamera)
    {
        return (!htcCamera.isServiceMode());
    }
    
    /**
     * Sends the given media and a copy of the bitmap straight to the UI, leaving both records
     * untouched, so a later createThumbnailImage still works from the records. A null media or
     * path becomes an empty MediaInfo with no bitmap. Without a UI, the copy is recycled and false
     * is returned.
     */
    @Override
    public final boolean updateThumbnailImageDirectly(MediaInfo mediaInfo, Bitmap thumbnailImage)
    {
        // Check thread
        this.threadAccessCheck();
        
        // Check state
        if(!this.isRunning())
        {
            LOG.E(TAG, "updateThumbnailImageDirectly() - Component is not running");
            return false;
        }
        
        // Send message to UI
        LOG.V(TAG, "updateThumbnailImageDirectly()");
        if((mediaInfo == null) || (mediaInfo.filePath == null))
        {
            mediaInfo = new MediaInfo(null, null);
            thumbnailImage = null;
        }
        Bitmap galleryImage = this.composeGalleryImage(thumbnailImage); // TODO: Should we generate small thumbnail for this image ?
        Object[] params = null;
        if(this.m_ThumbnailUI != null)
        {
            params = new Object[]{mediaInfo, galleryImage};
            this.sendMessage(this.m_ThumbnailUI, 10001, 0, 0, params);
            return true;
        }
        else
        {
            LOG.E(TAG, "updateThumbnailImageDirectly() - No UI");
            if(galleryImage != null)
            {
                galleryImage.recycle();
            }
            return false;
        }
    }
    
    /**
     * Registers a capture handled elsewhere, so the UI gets 10003 with true and the 10002 message
     * is held back until a save, a failure or ignoreCapture removes the handle.
     */
    @Override
    public void waitForSavingMedia(CaptureHandle handle)
    {
        // Skip if null
        if(handle == null)
        {
            return;
        }
        
        // Add capture handle and notify UI
        this.m_OnGoingCaptures.add(handle);
        this.sendMessage(this.m_ThumbnailUI, 10003, 0, 0, true);
    }
    
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Private inner class
    ////////////////////////////////////////////////////////////////////////////////////////////////

    // Handles media inserted notifications from media provider
    final EventHandler<OneValueEventArgs<Uri>> m_MediaInsertedEventHandler = new EventHandler<OneValueEventArgs<Uri>>(){
        @Override
        public void onEventReceived(Event<OneValueEventArgs<Uri>> event, Object sender, OneValueEventArgs<Uri> e){
            // Only posts message 10010 with the inserted URI; the media store work happens later
            // in onMediaInserted, on the async side.
            sendAsyncMessage(10010, 0, 0, e.value, 1000, true);
        }
    };
    
	/**
	 * Takes effect on the next createThumbnailImage run; refresh requests still queue while it is
	 * false.
	 */
	public void triggerPermission(boolean isGiven) {
		mHasPermission = isGiven;
	}
    
}
