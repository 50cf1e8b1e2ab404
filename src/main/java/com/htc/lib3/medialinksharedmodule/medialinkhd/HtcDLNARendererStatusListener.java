package com.htc.lib3.medialinksharedmodule.medialinkhd;

import com.htc.lib3.medialinksharedmodule.htcdlnainterface.DLNARendererData;

/**
 * <p>
 * Listener of HtcDLNAServiceManager used CONTROLLER as the role, and receive renderer status
 * </p>
 *
 */
public class HtcDLNARendererStatusListener {

    /**
     * <p>
     * Receive the event when HtcMediaLinkHd renderer found
     * </p>
     *
     * @param ID identity of renderer
     * @param filterType FilterType
     * @param name name of renderer
     */
    public void onHtcMediaLinkHdRendererAdded(String ID, String name, int filterType) {
    }

    /**
     * <p>
     * Receive the event that renderer added
     * </p>
     *
     * @param ID identity of renderer
     * @param filterType FilterType
     * @param name name of renderer
     */
    public void onRendererAdded(String ID, String name, int filterType) {
    }

    /**
     * <p>
     * Receive the event that renderer added
     * </p>
     *
     * @param moreRenderers A DLNARendererData that contains information of renderer.
     */
    public void onRendererAdded(DLNARendererData moreRenderers) {
    }

    /**
     * <p>
     * Receive the event that renderer removed
     * </p>
     *
     * @param ID identity of renderer
     * @param UID renderer device UDID
     * @param name name of renderer
     */
    public void onRendererRemoved(String ID, int UID, String name) {
    }

    /**
     * <p>
     * Receive the event that thumbnail update
     * </p>
     *
     * @param ID identity of renderer
     * @param path Thumbnail file path
     */
    public void onRendererThumbnailUpdated(String ID, String path) {
    }

    /**
     * <p>
     * Receive the event connected to renderer
     * </p>
     *
     * @param ID identity of renderer
     * @param path Thumbnail file path
     */
    public void onConnected(String ID, String path) {
    }

	/**
	 * Empty default, like the other callbacks; subclasses override only the events they need.
	 */
	public void onMirrorRendererConnected(String connectedID, String mirrorRendererID) {
    }
	
	/**
	 * <p>
	 * Receive the event when first time get renderer size or the renderer list size have changed
	 * </p>
	 *
	 * @param all A array of DLNARendererData that contains information of renderer.
	 */
	public void onRendererListUpdateNotify(DLNARendererData[] all) {
	}

}
