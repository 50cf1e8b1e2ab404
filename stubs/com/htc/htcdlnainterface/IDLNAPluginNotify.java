// Stand-in for com.htc.htcdlnainterface.IDLNAPluginNotify, the callback binder of the maker's DLNA
// plug-in service (not in the tree): the notifications HtcDLNAMiddleLayerListener receives.
package com.htc.htcdlnainterface;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IDLNAPluginNotify extends IInterface {
    void serverAddedNotify(String uniqueID, String serverNmaer) throws RemoteException;
    void serverRemovedNotify(String uniqueID, int errorID, String errorReason) throws RemoteException;
    void serverListUpdateNotify(InternalDLNAServerData[] serverList) throws RemoteException;
    void rendererAddedNotify(InternalDLNARendererData rendererData) throws RemoteException;
    void rendererRemovedNotify(String uniqueID, int errorID, String errorReason) throws RemoteException;
    void rendererListUpdateNotify(InternalDLNARendererData[] rendererList) throws RemoteException;
    void playlistCreatedResultNotify(String errorReason, long totalCount, long currentIndex) throws RemoteException;
    void updateControllerStatus(InternalDLNAControllerStatus controllerStatus) throws RemoteException;
    void updateControlItemInfo(InternalDLNAControlItemData itemData) throws RemoteException;
    void updateControlItemThumbnail(String rendererID, long currentIndex, String albumArtPath) throws RemoteException;
    void controllerErrorNotify(String rendererID, int errorID, String errorReason) throws RemoteException;
    void controllerResponseNotify(String rendererID, int resID, String resReason) throws RemoteException;
    void getContentItemDetailsNotify(String serverID, String contentID, InternalDLNAContentItemDetails details) throws RemoteException;
    void updateDownloadStoreAlbumArtNotify(String rendererID, long currentIndex, String albumArtPath) throws RemoteException;
    void mirrorRendererAddedNotify(InternalDLNARendererData renderer) throws RemoteException;
    void rendererThumbnailUpdateNotify(String ID, String path) throws RemoteException;
    void albumArtDownloadedNotify(String rendererID, String albumArtID, String path) throws RemoteException;
    void serverThumbnailUpdateNotify(String serverID, String path) throws RemoteException;
    void contentThumbnailUpdateNotify(String serverID, String imageID, String path) throws RemoteException;
    void contentAddedNotify(String serverID, String contentID, long startIndex, long count) throws RemoteException;
    void contentBrowsingDoneNotify(String serverID, String contentID, long startIndex, long count, boolean isComplete) throws RemoteException;
    void contentBrowsingErrorNotify(String serverID, String contentID, long startIndex, int errorID, String errorReason) throws RemoteException;
    void contentUpdatedNotify(String serverID, long updateID) throws RemoteException;
    void imageDownloadedNotify(String serverID, String contentID, String path) throws RemoteException;
    void onDMRMirrorOn(int deviceID, String senderIP) throws RemoteException;
    void onStartReadingPCMData(String senderIP) throws RemoteException;
    void onStopReadingPCMData(int deviceID, String senderIP) throws RemoteException;

    /**
     * Unlike a Stub generated from AIDL, this one has no onTransact and no asInterface. An
     * incoming transaction therefore gets only Binder's default handling, and none of the notify
     * methods above is called through the binder. A class can still extend it and have those
     * methods called directly.
     */
    abstract class Stub extends Binder implements IDLNAPluginNotify {
        private static final String DESCRIPTOR = "com.htc.htcdlnainterface.IDLNAPluginNotify";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
