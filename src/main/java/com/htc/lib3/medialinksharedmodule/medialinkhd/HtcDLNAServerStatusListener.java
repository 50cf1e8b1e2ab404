package com.htc.lib3.medialinksharedmodule.medialinkhd;

import com.htc.lib3.medialinksharedmodule.htcdlnainterface.DLNAContentItemDetails;
import com.htc.lib3.medialinksharedmodule.htcdlnainterface.DLNAServerData;

/**
 * <p>
 * Listener of HtcDLNAServiceManager used APPLICATION as the role, and receive server status
 * </p>
 *
 */
public class HtcDLNAServerStatusListener {

    /**
     * <p>
     * Receive the event when server added
     * </p>
     *
     * @param id identity of server
     * @param name name of server
     */
    public void onServerAdded(String id, String name){}

    /**
     * <p>
     * Receive the event when server removed
     * </p>
     *
     * @param id identity of server
     * @param udn server device UDID
     * @param name name of server device
     */
    public void onServerRemoved(String id, int udn, String name){}

    /**
     * <p>
     * Receive the event when server's thumbnail updated
     * </p>
     *
     * @param id identity of server
     * @param path file path of thumbnail
     */
    public void onServerThumbnailUpdated(String id, String path){}

    /**
     * <p>
     * Receive the event when content's thumbnail updated
     * </p>
     *
     * @param serverID identity of server
     * @param contentID identity of content
     * @param path file path of thumbnail
     */
    public void onContentThumbnailUpdated(String serverID, String contentID, String path){}

    /**
     * <p>
     * Receive the event when content added
     * </p>
     *
     * @param sid identity of server
     * @param oid identity of content
     * @param parentID parent id of content
     * @param index index of content
     */
    public void onContentAdded(String sid, String oid, long parentID, long index){}

    /**
     * <p>
     * Receive the event when content browsing done
     * </p>
     *
     * @param oid identity of content
     * @param sid identity of server
     * @param start start number of content
     * @param count content count update
     * @param createContainer create container when new container
     */
    public void onContentBrowsingDone(String sid, String oid, long start, long count, boolean createContainer){}

    /**
     * <p>
     * Receive the event when content browsing happen error
     * </p>
     *
     * @param oid identity of content
     * @param sid identity of server
     * @param start start number of content
     * @param errorcode code of error
     * @param msg error message
     */
    public void onContentBrowsingError(String sid, String oid, long start, int errorcode, String msg){}

    /**
     * <p>
     * Receive the event the content update
     * </p>
     *
     * @param contentID identity of content
     * @param errorcode code of error
     */
    public void onContentUpdated(String contentID, long errorcode){}

    /**
     * <p>
     * Receive the event when an image is downloaded
     * </p>
     *
     * @param serverID identity of server
     * @param contentID identity of content
     * @param downloadFilePath file path of image downloaded
     */
    public void onImageDownloaded(String serverID, String contentID, String downloadFilePath){}
    /**
     * <p>
     * Receive the event when first time get server size or the server list size have changed
     * </p>
     *
     * @param all A array of ServerData that contains information of server.
     */
    public void serverListUpdateNotify(DLNAServerData[] all){}

    /**
     *
     * @param contentID identity of content
     * @param serverID  identity of server
     * @param avaluetype the type of update detail
     */
    public void onItemDetailsUpdated(String contentID, String serverID, DLNAContentItemDetails avaluetype){}

}
