/*
 * Contract for the camera's audio operations: loading, playing and stopping in-memory sounds
 * through Handle tokens, audio focus, routing queries, stream muting, volume restore, and finding
 * which process holds the audio resource.
 */
package com.htc.camera;

public abstract interface IAudioManager
{
    public abstract boolean forceReleaseAudioResource();
    public abstract Handle loadSoundToMemory(int res);
    public abstract Handle playInMemorySound(Handle handle, int loopCount, boolean wait);
    public abstract void stopInMemorySound(Handle handle);
    public abstract void requestAudioFocus(int streamType);
    public abstract void requestAudioFocus();
    public abstract void abandonAudioFocus();
    public abstract void setParameters(String keyValuePairs);
    public abstract boolean isBluetoothA2dpOn();
    public abstract boolean isWiredHeadsetOn();
    public abstract void setNotificationStreamMute(boolean mute);
    public abstract void restoreAudioStreamVolume();
    public abstract ProcessType checkOwnAudioResourceProcess();
    
    /**
     * Classifies the process reported by checkOwnAudioResourceProcess.
     */
    public static enum ProcessType {
        None,
        Can_Kill,
        Kineto_SmartWifi,
        Other_HightPriority_Process
    }
}
