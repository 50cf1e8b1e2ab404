package com.htc.lib3.medialinksharedmodule.medialinkhd;

import com.htc.lib3.medialinksharedmodule.htcdlnainterface.DLNAContentItemDetails;

/**
 * <p>
 * Listener of HtcDLNAServiceManager used CONTROLLER as the role, and receive the controller event that happen.
 * </p>
 *
 */
public class HtcDLNAControllerStatusListener {

    /**
     * <p>
     * Receive the event that information of controller update.
     * </p>
     *
     * @param ControllerInfo object of controller information
     * @see {@link HtcDLNAServiceManager.ControllerInfo}
     */
    public void onControllerInfoupdated(HtcDLNAServiceManager.ControllerInfo ControllerInfo) {}

    /**
     * <p>
     * Receive the event that information of item update
     * </p>
     *
     * @param id the identity of update item.
     * @param details information of item update
     */
    public void onItemDetailsUpdated(long id, DLNAContentItemDetails details) {}

    /**
     * <p>
     * Receive the event that information of item update
     * </p>
     *
     * @param serverID The server ID belongs to the content.
     * @param id the identity of update item.
     * @param details information of item update
     */
    public void onItemDetailsUpdated(String serverID, long id, DLNAContentItemDetails details) {}

    /**
     * <p>
     * Receive the event when item details updated.
     * </p>
     *
     * @param id the identity of update item.
     * @param details information of item update
     */
    public void onItemDetailsUpdated(String id, DLNAContentItemDetails details) {}

    /**
     * <p>
     * Receive the event when item details updated.
     * </p>
     *
     * @param serverID identity of server.
     * @param id the identity of update item.
     * @param details information of item update
     */
    public void onItemDetailsUpdated(String serverID, String id, DLNAContentItemDetails details) {}

    /**
     * <p>
     * Receive the event of controller error
     * </p>
     *
     * @param msg error message
     */
    public void onError(String controllerID, int errorcode, String msg) {}

    /**
     * <p>
     * Receive the event of playback completed
     * </p>
     *
     * @param reason reason why playback completed
     */
    public void onPlaybackCompleted(int reason) {}

    /**
     * <p>
     * Receive the event when user do action to renderer.
     * </p>
     *
     * @param controllerID identity of controller.
     * @param responseCode result code of action, 1 success, otherwise.
     * @param rendererName name of renderer
     */
    public void onResponse(String controllerID, int responseCode, String rendererName) {}

    /**
     * <p>
     * Receive the event the position update
     * </p>
     *
     * @param pos Current posiotion, millisecond as unit
     */
    public void onUpdatePosition(long pos) {}

    /**
     * <p>
     * Receiver status change of the current controller
     * </p>
     *
     * @param State status that controller change to
     */
    public void onPlayStateChanged(int State) {}

    /**
     * <p>
     * Receiver the update of album art for controller specific album URI
     * </p>
     *
     * @param albumartURI Album art URI
     * @param the_requester the requester value send together by CDS Browse.
     * @param albumartLocalPath Local path of album art that download for service.
     */
    public void onAlbumArtDownloaded(String albumartURI, String the_requester, String albumartLocalPath) {}
}
