/*
 * Collects MediaRecorder settings before a recorder is configured and applies them in one pass.
 * Each setter stores its value in a boxed field that stays null until set, and
 * doSetMediaRecorderParameters later passes only the non-null ones to the recorder.
 * setVideoFrameRate reads the camera's preview frame-rate range, so setCamera must be called first
 * for the rate to be clamped.
 */
package com.htc.camera;

import android.hardware.Camera;
import android.media.MediaRecorder;

import com.htc.camera.imaging.Size;

public class MediaRecorderParameters
{

	/**
	 * A null field means the setting was never given, so the recorder is left untouched for it;
	 * the setters taking primitive ints cannot return a field to null.
	 */
	private Camera mCamera;
	private Integer mOrientation;
	private String mOutputFile;
	private Long mMaxFileSize;
	private Integer mMaxDuration;
	private Integer mAudioSource;
	private Integer mVideoSource;
	private Integer mOutputFormat;
	private Integer mVideoEncoder;
	private Integer mVideoEncodingBitRate;
	private Integer mVideoFrameRate;
	private Size mVideoSize;
	private Integer mAudioEncoder;
	private Integer mAudioEncodingBitRate;
	private Integer mAudioSamplingRate;
	private Integer mAudioChannels;

	/**
	 * The call order follows MediaRecorder's rules: sources before setOutputFormat, and the output
	 * file, limits, size, frame rate and encoders after it; reordering these calls can make the
	 * recorder throw IllegalStateException.
	 */
	public void doSetMediaRecorderParameters(MediaRecorder mediaRecorder)
	{
		// Apply only the parameters that have been set, camera first
		if (mCamera != null)
			mediaRecorder.setCamera(mCamera);

		if (mOrientation != null)
			mediaRecorder.setOrientationHint(mOrientation);

		if (mAudioSource != null)
			mediaRecorder.setAudioSource(mAudioSource);

		if (mVideoSource != null)
			mediaRecorder.setVideoSource(mVideoSource);

		if (mOutputFormat != null)
			mediaRecorder.setOutputFormat(mOutputFormat);

		if (mOutputFile != null)
			mediaRecorder.setOutputFile(mOutputFile);

		if (mVideoEncodingBitRate != null)
			mediaRecorder.setVideoEncodingBitRate(mVideoEncodingBitRate);

		if (mMaxDuration != null)
			mediaRecorder.setMaxDuration(mMaxDuration);

		if (mMaxFileSize != null)
			mediaRecorder.setMaxFileSize(mMaxFileSize);

		if (mVideoFrameRate != null)
			mediaRecorder.setVideoFrameRate(mVideoFrameRate);

		if (mVideoSize != null)
			mediaRecorder.setVideoSize(mVideoSize.width, mVideoSize.height);

		if (mVideoEncoder != null)
			mediaRecorder.setVideoEncoder(mVideoEncoder);

		if (mAudioEncodingBitRate != null)
			mediaRecorder.setAudioEncodingBitRate(mAudioEncodingBitRate);

		if (mAudioSamplingRate != null)
			mediaRecorder.setAudioSamplingRate(mAudioSamplingRate);

		if (mAudioEncoder != null)
			mediaRecorder.setAudioEncoder(mAudioEncoder);

		if (mAudioChannels != null)
			mediaRecorder.setAudioChannels(mAudioChannels);
	}

	public Camera getCamera()
    {
	    return mCamera;
    }

	public void setAudioChannels(int numberOfChannels)
	{
		mAudioChannels = numberOfChannels;
	}

	public void setAudioEncoder(int audioEncoder)
	{
		mAudioEncoder = audioEncoder;
	}

	public void setAudioEncodingBitRate(int bitRate)
	{
		mAudioEncodingBitRate = bitRate;
	}

	public void setAudioSamplingRate(int samplingRate)
	{
		mAudioSamplingRate = samplingRate;
	}

	public void setAudioSource(int audioSource)
	{
		mAudioSource = audioSource;
	}

	public void setCamera(Camera camera)
    {
	    mCamera = camera;
    }

	public void setMaxDuration(int max_duration_ms)
	{
		mMaxDuration = max_duration_ms;
	}

	public void setMaxFileSize(long max_filesize_bytes)
	{
		mMaxFileSize = max_filesize_bytes;
	}

	public void setOrientationHint(int degrees)
	{
		mOrientation = degrees;
	}

	public void setOutputFile(String path)
	{
		mOutputFile = path;
	}

	public void setOutputFormat(int output_format)
	{
		mOutputFormat = output_format;
	}

	public void setVideoEncoder(int video_encoder)
	{
		mVideoEncoder = video_encoder;
	}

	public void setVideoEncodingBitRate(int bitRate)
	{
		mVideoEncodingBitRate = bitRate;
	}

	public void setVideoFrameRate(int rate)
	{
		// Without a camera the rate is stored unchanged.
		if (mCamera != null)
		{
			Camera.Parameters parameters = mCamera.getParameters();
			// getPreviewFpsRange fills index 0 with the minimum and index 1 with the maximum, both
			// in frames per second times 1000.
			int minFps[] = new int[] { -1, -1 };
			parameters.getPreviewFpsRange(minFps);

			// Example: rate 60 with a range of 15000 to 30000 becomes 60000, stays 60000 after
			// max, drops to 30000 after min, and ends as 30 after division; the integer division
			// drops any fraction.
			int resetVideoFrameRate = rate * 1000;
			resetVideoFrameRate = Math.max(minFps[0], resetVideoFrameRate);
			resetVideoFrameRate = Math.min(minFps[1], resetVideoFrameRate);
			resetVideoFrameRate /= 1000;

			LOG.V("MediaRecorderParameters", "setVideoFrameRate() mVideoFrameRate:"+rate +",Min:"+minFps[0]+",Max:"+minFps[1]+",resetVideoFrameRate" + resetVideoFrameRate);

			rate = resetVideoFrameRate;	
		}
		mVideoFrameRate = rate;
	}

	public void setVideoSize(Size videoSize)
	{
		mVideoSize = videoSize;
	}

	public void setVideoSource(int video_source)
	{
		mVideoSource = video_source;
	}
}
