package com.htc.camera;

import android.media.MediaRecorder;

/**
 * Controls video recording.
 */
public interface VideoRecorderControl
{
	/**
	 * Check whether supports pause/resume.
	 * @return True if supports pause/resume, otherwise false.
	 */
	public Boolean canPause();

	/**
	 * Throws NoSuchMethodException when pause is not available.
	 */
	public boolean pauseVideoRecording(CaptureHandle captureHandle, MediaRecorder mediaRecorder) throws NoSuchMethodException;

	public boolean resumeVideoRecording(CaptureHandle captureHandle, MediaRecorder mediaRecorder) throws NoSuchMethodException;

	/**
	 * Starts record audio and video.
	 * The order of commands before calling this method matters, and the following is the correct order to do:
	 * setAudioSource(), setVideoSource(), setOutputFormat(), setAudioEncoder(), setVideoEncoder(), other methods, prepare(), start()
	 * @return True if recording starts successfully, otherwise false.
	 */
	public boolean startVideoRecording(CaptureHandle captureHandle, MediaRecorder mediaRecorder);

	/**
	 * Stops record audio and video.
	 * After calling this method, the recorder object will not listen to the camera for the available video frames,
	 * so the camera application which normally controls the camera must wait to resume preview.
	 * You should reset the recorder object after this method is called.
	 * @return True if recording stops successfully, otherwise false.
	 */
	public boolean stopVideoRecording(CaptureHandle captureHandle, MediaRecorder mediaRecorder);
}
