/*
 * Declares a Binder interface: it extends IInterface, so every implementation also supplies
 * asBinder. Its methods cover device and server lists, browsing, thumbnails and downloads,
 * playback and playlist control, volume and mute, mirroring and callback registration. Every
 * method throws RemoteException, so any call can fail when the process hosting the implementation
 * goes away, and callers must handle that on each call. All but four methods take an int as their
 * first argument; getRendererIdData, isPCMStreaming, setControllingTimeout and stopDMRMirror do
 * not. Several query methods share the same leading int and String, which lets a caller reuse one
 * pair across related calls.
 */
package com.htc.htcdlnainterface;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public abstract interface IDLNAPluginService extends IInterface
{
  public abstract void albumArtDownload(int paramInt, String paramString1, String paramString2)
    throws RemoteException;

  /**
   * Returns nothing to the caller. isBrowsingCmdDone takes the same leading int and two Strings,
   * and browseCancel takes them plus a long, so all three can be called with the same values.
   */
  public abstract void browse(int paramInt1, String paramString1, String paramString2, long paramLong1, int paramInt2, long paramLong2)
    throws RemoteException;

  public abstract void browseCancel(int paramInt, String paramString1, String paramString2, long paramLong)
    throws RemoteException;

  public abstract void cancelContentThumbnail(int paramInt1, int paramInt2)
    throws RemoteException;

  public abstract void changeDuration(int paramInt, String paramString, long paramLong)
    throws RemoteException;

  public abstract void changePushPlaylistItem(int paramInt, String paramString, long paramLong)
    throws RemoteException;

  public abstract void changeRemotePlaylistItem(int paramInt, String paramString1, String paramString2)
    throws RemoteException;

  public abstract boolean checkErrorExists(int paramInt, String paramString)
    throws RemoteException;

  public abstract boolean checkRendererIdExists(int paramInt, String paramString)
    throws RemoteException;

  public abstract boolean checkSessionCookieInUse(int paramInt1, int paramInt2)
    throws RemoteException;

  /**
   * Shares the leading int, two Strings and two longs with browse. Where browse has one int
   * between its longs, this takes two trailing ints.
   */
  public abstract void continueBrowseDown(int paramInt1, String paramString1, String paramString2, long paramLong1, long paramLong2, int paramInt2, int paramInt3)
    throws RemoteException;

  /**
   * Returns an int and takes the same int and String that destroyMediaController takes. A caller
   * that creates with a given pair passes that same pair when destroying.
   */
  public abstract int createMediaController(int paramInt, String paramString, InternalDLNAStatusBarData paramInternalDLNAStatusBarData)
    throws RemoteException;

  public abstract void destroyMediaController(int paramInt, String paramString)
    throws RemoteException;

  public abstract void getContentThumbnail(int paramInt1, String paramString1, String paramString2, int paramInt2)
    throws RemoteException;

  /**
   * The returned InternalDLNAContentItemDetails is Parcelable. When the call crosses processes,
   * the caller gets a new object rebuilt through its CREATOR, so changing it leaves the service's
   * object as it was.
   */
  public abstract InternalDLNAContentItemDetails getDMCContentItemDetails(int paramInt, String paramString1, String paramString2, String paramString3)
    throws RemoteException;

  public abstract void getDMCControlItemInfo(int paramInt, String paramString)
    throws RemoteException;

  public abstract InternalDLNAControllerStatus getDMCControlStatus(int paramInt, String paramString)
    throws RemoteException;

  public abstract String getDMCCurrentContainerID(int paramInt, String paramString)
    throws RemoteException;

  public abstract String getDMCCurrentContentID(int paramInt, String paramString)
    throws RemoteException;

  public abstract int getDMCCurrentLocalPlayId(int paramInt, String paramString)
    throws RemoteException;

  public abstract int getDMCCurrentLocalPlayIndex(int paramInt, String paramString)
    throws RemoteException;

  /**
   * Unlike getDMCContentItemDetails, both this and getDMPContentItemDetails return nothing, so no
   * details come back from the call itself.
   */
  public abstract void getDMCLocalContentItemDetails(int paramInt1, int paramInt2, int paramInt3)
    throws RemoteException;

  public abstract boolean getDMCMuteControlSupport(int paramInt, String paramString)
    throws RemoteException;

  public abstract int getDMCPhotoSlideshowState(int paramInt, String paramString)
    throws RemoteException;

  public abstract boolean getDMCVolumeControlSupport(int paramInt, String paramString)
    throws RemoteException;

  public abstract void getDMPContentItemDetails(int paramInt, String paramString1, String paramString2)
    throws RemoteException;

  /**
   * Shares its int and String arguments with checkErrorExists and getLastErrorReason, so the three
   * can be queried together for one key.
   */
  public abstract int getLastErrorId(int paramInt, String paramString)
    throws RemoteException;

  public abstract String getLastErrorReason(int paramInt, String paramString)
    throws RemoteException;

  public abstract InternalDLNARendererData getMirrorRenderer(int paramInt)
    throws RemoteException;

  public abstract long getPlayPosition(int paramInt, String paramString)
    throws RemoteException;

  public abstract long getPlaylistPlayIndex(int paramInt, String paramString)
    throws RemoteException;

  public abstract long getPlaylistTotalCount(int paramInt, String paramString)
    throws RemoteException;

  /**
   * Returns the same InternalDLNARendererData type as getMirrorRenderer. It is keyed only by a
   * String, where getMirrorRenderer takes only an int.
   */
  public abstract InternalDLNARendererData getRendererIdData(String paramString)
    throws RemoteException;

  public abstract void getRendererList(int paramInt)
    throws RemoteException;

  public abstract void getRendererThumbnail(int paramInt, String paramString)
    throws RemoteException;

  public abstract void getServerList(int paramInt)
    throws RemoteException;

  public abstract void getServerThumbnail(int paramInt, String paramString)
    throws RemoteException;

  public abstract void imageDownload(int paramInt, String paramString1, String paramString2)
    throws RemoteException;

  public abstract boolean isBrowsingCmdDone(int paramInt, String paramString1, String paramString2)
    throws RemoteException;

  public abstract boolean isPCMStreaming()
    throws RemoteException;

  public abstract boolean isShuffleEnabled(int paramInt, String paramString)
    throws RemoteException;

  public abstract void newPushEncryptBuffer(int paramInt, String paramString, InternalDLNAPushMediaInfo paramInternalDLNAPushMediaInfo)
    throws RemoteException;

  public abstract void newPushEncryptSingle(int paramInt, String paramString, InternalDLNAPushMediaInfo paramInternalDLNAPushMediaInfo)
    throws RemoteException;

  public abstract void newPushPCMBuffer(int paramInt, String paramString)
    throws RemoteException;

  /**
   * Returns a boolean, like reArrangePushPlaylist, which takes the same leading int, String, int
   * and int[]. This method adds a trailing int and long.
   */
  public abstract boolean newPushPlaylist(int paramInt1, String paramString, int paramInt2, int[] paramArrayOfInt, int paramInt3, long paramLong)
    throws RemoteException;

  public abstract void newPushSingle(int paramInt, String paramString1, String paramString2)
    throws RemoteException;

  /**
   * Takes an InternalDLNAPushMediaInfo in place of the second String that newPushSingle takes, as
   * newPushEncryptSingle and newPushEncryptBuffer also do.
   */
  public abstract void newPushSingle2(int paramInt, String paramString, InternalDLNAPushMediaInfo paramInternalDLNAPushMediaInfo)
    throws RemoteException;

  public abstract boolean newRemotePlaylist(int paramInt, String paramString, InternalDLNARemotePlaylistInfo paramInternalDLNARemotePlaylistInfo)
    throws RemoteException;

  public abstract void newRemoteSingle(int paramInt, String paramString1, String paramString2, String paramString3, String paramString4)
    throws RemoteException;

  public abstract void newSingleURI(int paramInt, String paramString1, String paramString2, String paramString3, String paramString4)
    throws RemoteException;

  public abstract void pause(int paramInt, String paramString)
    throws RemoteException;

  public abstract void play(int paramInt, String paramString)
    throws RemoteException;

  public abstract boolean reArrangePushPlaylist(int paramInt1, String paramString, int paramInt2, int[] paramArrayOfInt)
    throws RemoteException;

  public abstract void reSearchDevices(int paramInt)
    throws RemoteException;

  /**
   * unregisterCallback takes the same int and IDLNAPluginNotify pair, so a caller keeps the
   * callback object to pass back when unregistering.
   */
  public abstract void registerCallback(int paramInt, IDLNAPluginNotify paramIDLNAPluginNotify)
    throws RemoteException;

  public abstract boolean setAutoReleaseAfterPlayCompleted(int paramInt, boolean paramBoolean)
    throws RemoteException;

  public abstract boolean setBrowseThumbSize(int paramInt, String paramString)
    throws RemoteException;

  /**
   * Has no leading int, so nothing in the signature ties this timeout to one caller's int.
   */
  public abstract void setControllingTimeout(long paramLong)
    throws RemoteException;

  public abstract boolean setDMCPhotoSlideshowState(int paramInt1, String paramString, int paramInt2)
    throws RemoteException;

  public abstract boolean setDMCThumbSize(int paramInt, String paramString)
    throws RemoteException;

  public abstract boolean setDMPAlbumArtSize(int paramInt, String paramString)
    throws RemoteException;

  public abstract void setFilterType(int paramInt1, int paramInt2)
    throws RemoteException;

  public abstract void setMute(int paramInt, String paramString, boolean paramBoolean)
    throws RemoteException;

  public abstract void setOutputPath(int paramInt, String paramString)
    throws RemoteException;

  public abstract void setRepeat(int paramInt1, String paramString, int paramInt2)
    throws RemoteException;

  public abstract void setSeek(int paramInt, String paramString, long paramLong)
    throws RemoteException;

  public abstract void setShuffle(int paramInt, String paramString, boolean paramBoolean)
    throws RemoteException;

  public abstract boolean setSubtitleParameter(int paramInt, String paramString1, String paramString2, String paramString3)
    throws RemoteException;

  public abstract void setVolume(int paramInt1, String paramString, int paramInt2)
    throws RemoteException;

  /**
   * Extra options travel in a Bundle. stopDMRMirror takes no arguments, so a stop names no int or
   * String.
   */
  public abstract void startDMRAudioMirror(int paramInt, String paramString, Bundle paramBundle)
    throws RemoteException;

  public abstract void stop(int paramInt, String paramString)
    throws RemoteException;

  public abstract void stopDMRMirror()
    throws RemoteException;

  public abstract void subscribeServer(int paramInt, String paramString)
    throws RemoteException;

  public abstract void switchPlaylistNextItem(int paramInt, String paramString)
    throws RemoteException;

  public abstract void switchPlaylistPrevItem(int paramInt, String paramString)
    throws RemoteException;

  public abstract void unregisterCallback(int paramInt, IDLNAPluginNotify paramIDLNAPluginNotify)
    throws RemoteException;

  public abstract void unsubscribeServer(int paramInt, String paramString)
    throws RemoteException;
}
