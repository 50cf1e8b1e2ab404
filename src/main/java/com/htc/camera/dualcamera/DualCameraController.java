package com.htc.camera.dualcamera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.ConditionVariable;
import android.os.Message;

import com.htc.camera.CameraApplication;
import com.htc.camera.CameraController;
import com.htc.camera.CameraMode;
import com.htc.camera.CameraNativeLibrary;
import com.htc.camera.CameraOpenFailedReason;
import com.htc.camera.CameraThread;
import com.htc.camera.CameraType;
import com.htc.camera.CaptureFailedReason;
import com.htc.camera.CaptureHandle;
import com.htc.camera.CloseableHandle;
import com.htc.camera.DisplayDevice;
import com.htc.camera.FlashMode;
import com.htc.camera.HTCCamera;
import com.htc.camera.Handle;
import com.htc.camera.IAudioManager;
import com.htc.camera.ICaptureResolutionManager;
import com.htc.camera.IImageSettingsController;
import com.htc.camera.IPhotoCaptureHandler;
import com.htc.camera.ImageSettings;
import com.htc.camera.LOG;
import com.htc.camera.SupportState;
import com.htc.camera.ObjectTrackingInfo;
import com.htc.camera.Reference;
import com.htc.camera.Resolution;
import com.htc.camera.ScreenResolution;
import com.htc.camera.TaskQueueComponent;
import com.htc.camera.PreservableCameraComponent;
import com.htc.camera.config.FeatureTable;
import com.htc.camera.debug.Profiler;
import com.htc.camera.debug.TimerControllerBase;
import com.htc.camera.effect.EffectServiceComponent;
import com.htc.camera.effect.SceneControllerBase;
import com.htc.camera.gl.ExternalOESTexture;
import com.htc.camera.imaging.ImageUtility;
import com.htc.camera.imaging.Size;
import com.htc.camera.io.DCFInfo;
import com.htc.camera.io.DCFPath;
import com.htc.camera.io.DCFUtility;
import com.htc.camera.io.FileCounter;
import com.htc.camera.io.FileFormat;
import com.htc.camera.io.FileUtility;
import com.htc.camera.io.Path;
import com.htc.camera.io.SaveBitmapImageTask;
import com.htc.camera.io.SaveImageTask;
import com.htc.camera.media.MediaInfo;
import com.htc.camera.rotate.UIRotation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

final class DualCameraController extends IDualCameraController implements IPhotoCaptureHandler
{


	//////////////////////////////////////////////////////////////////////////
	// Private definitions.
	//////////////////////////////////////////////////////////////////////////

	private static final class FaceInfo
	{


	//////////////////////////////////////////////////////////////////////////
	// Public properties.
	//////////////////////////////////////////////////////////////////////////

	public final int left;
	public final int top;
	public final int right;
	public final int bottom;
	public final float confidence;


	//////////////////////////////////////////////////////////////////////////
	// Constructor.
	//////////////////////////////////////////////////////////////////////////

	public FaceInfo(ObjectTrackingInfo i_Rector)
	{
		// Check parameter.
		RectF l_NormalizedRect = i_Rector.bounds;
		if(l_NormalizedRect != null)
		{
			// Calculate coordinates.
			int l_Left = (int)(l_NormalizedRect.left * 2000f - 1000f);
			int l_Top = (int)(l_NormalizedRect.top * 2000f - 1000f);
			int l_Right = (int)(l_NormalizedRect.right * 2000f - 1000f);
			int l_Bottom = (int)(l_NormalizedRect.bottom * 2000f - 1000f);
			
			// Setup coordinates.
			this.left = l_Left;
			this.top = l_Top;
			this.right = l_Right;
			this.bottom = l_Bottom;
		}
		else
		{
			this.bottom = 0;
			this.left = 0;
			this.right = 0;
			this.top = 0;
		}
		
		// Setup confidence.
		this.confidence = 0f;
	}
	public FaceInfo(Camera.Face i_Face)
	{
		this.left = i_Face.rect.left;
		this.top = i_Face.rect.top;
		this.right = i_Face.rect.right;
		this.bottom = i_Face.rect.bottom;
		this.confidence = 0f;
	}
	public FaceInfo(int i_Left, int i_Top, int i_Right, int i_Bottom, float i_Confidence)
	{
		this.left = i_Left;
		this.top = i_Top;
		this.right = i_Right;
		this.bottom = i_Bottom;
		this.confidence = i_Confidence;
	}


	};


	/// Represents a task for saving dual-camera half-split image.
	private static final class SaveHalfSplitImageTask extends SaveBitmapImageTask
	{


	//////////////////////////////////////////////////////////////////////////
	// Private properties.
	//////////////////////////////////////////////////////////////////////////

	private final Uri m_PreviousImageContentUri;
	private final WeakReference<DualCameraController> m_ControllerRef;


	//////////////////////////////////////////////////////////////////////////
	// Public properties.
	//////////////////////////////////////////////////////////////////////////

	/// Sized bitmap objects generated from original bitmap object.
	public final Bitmap[] reviewBitmaps;


	//////////////////////////////////////////////////////////////////////////
	// Constructor.
	//////////////////////////////////////////////////////////////////////////

	/**
	 * Initialize new SaveHalfSplitImageTask instance.
	 * @param i_Controller The dual-camera controller that used to handle message.
	 * @param i_Handle Photo capture handle.
	 * @param i_PreviousImageContentUri Content URI of previous image, null to create new image.
	 * @param i_Bitmap The bitmap that holds the image.
	 * @param i_ReviewBitmaps Sized bitmap objects generated from original bitmap object, can be null.
	 * @param i_Exif The EXIF of the photo. Can be null.
	 * @param i_DirectoryCounter Counter object that stores directory counter, can be null.
	 * @param i_FileCounter Counter object that stores file counter, can be null.
	 */
	public SaveHalfSplitImageTask(DualCameraController i_Controller, CaptureHandle i_Handle, Uri i_PreviousImageContentUri, Bitmap i_Bitmap, Bitmap[] i_ReviewBitmaps, Hashtable<String, String> i_Exif, FileCounter i_DirectoryCounter, FileCounter i_FileCounter)
	{
		// Call super class.
		super(i_Controller.getCameraThread(), i_Handle, i_Bitmap, i_Exif, i_DirectoryCounter, i_FileCounter);
		
		// Setup dual-camera controller.
		m_ControllerRef = new WeakReference<>(i_Controller);
		
		// Setup previous content URI.
		m_PreviousImageContentUri = i_PreviousImageContentUri;
		
		// Setup review bitmap objects.
		this.reviewBitmaps = i_ReviewBitmaps;
	}


	//////////////////////////////////////////////////////////////////////////
	// Private methods.
	//////////////////////////////////////////////////////////////////////////

	/**
	 * Called after media file saving failed.
	 * @param i_FilePath Full path of media file.
	 * @param i_Exception The exception thrown while saving media file, can be null.
	 */
	@Override
	protected void onMediaSaveFailed(Path i_FilePath, Throwable i_Exception)
	{
		// Call super class.
		super.onMediaSaveFailed(i_FilePath, i_Exception);
		
		// Get controller.
		DualCameraController l_Controller = m_ControllerRef.get();
		if(l_Controller == null)
			return;
		
		// Post message.
		l_Controller.sendMessage(l_Controller, M_WHAT_PROCESS_HALF_SPLIT_IMAGE_SAVED, 0, 0, this);
	}

	/**
	 * Called after media information has been inserted into media store database.
	 * @param i_SaveNormalName Whether the media data has been inserted successfully.
	 * @param i_MediaInfo Interface to access information retrieved from media store database.
	 */
	@Override
	protected void onMediaStoreDataInserted(boolean i_SaveNormalName, MediaInfo i_MediaInfo)
	{
		// Call super class.
		super.onMediaStoreDataInserted(i_SaveNormalName, i_MediaInfo);
		
		// Get controller.
		DualCameraController l_Controller = m_ControllerRef.get();
		if(l_Controller == null)
			return;
		
		// Post message.
		l_Controller.sendMessage(l_Controller, M_WHAT_PROCESS_HALF_SPLIT_IMAGE_SAVED, i_SaveNormalName ? 1 : 0, 0, this);
	}

	/**
	 * Save image to file.
	 * @param i_FilePath The path to save.
	 */
	@Override
	protected boolean onSaveMediaToFile(Path i_FilePath)
	{
		// Delete previous saved image file.
		if(m_PreviousImageContentUri != null)
		{
			// Delete file.
			LOG.V(TAG, "onSaveMediaToFile() - Delete '", m_PreviousImageContentUri, "'");
			if(!FileUtility.deleteFile(this.cameraActivity, m_PreviousImageContentUri))
			{
				// Record log.
				LOG.E(TAG, "onSaveMediaToFile() - Fail to delete '" + m_PreviousImageContentUri + "'");
				
				// Failed.
				return false;
			}
		}
		
		// Call super class.
		return super.onSaveMediaToFile(i_FilePath);
	}


	};


	/**
	 * Represents the operation of saving image which comes from dual-camera engine.
	 */
	private static final class SaveHumanJointImageTask extends SaveImageTask
	{


	//////////////////////////////////////////////////////////////////////////
	// Private fields.
	//////////////////////////////////////////////////////////////////////////

	/// Human-joint image.
	private final Bitmap m_JointBitmap;

	/// Primary raw data.
	private final byte[] m_PrimaryJpegRawData;

	/// Secondary raw data.
	private final byte[] m_SecondaryJpegRawData;


	/// Secondary infinity image raw data.
	private final byte[] m_InfSecondaryJpegRawData;

	/// Secondary imag.
	private final byte[] m_EncodedSecondaryImageData;

	/// The size of encoded secondary mask in m_EncodedSecondaryImageData.
	private final int m_EncodedSecondaryMaskSize;

	/// Secondary image bounds.
	private final Rect[] m_SecondaryBounds;

	/// Accelerometer values.
	/// Index 0: x-axis
	/// Index 1: y-axis
	/// Index 2: z-axis
	private final float[] m_AccelerometerValues;


	/// Secondary infinity image accelerometer values.
	/// Index 0: x-axis
	/// Index 1: y-axis
	/// Index 2: z-axis
	private final float[] m_InfAccelerometerValues;

	/// The engine version number.
	private final int m_EngineVersion;

	/// Directory counter.
	private final FileCounter m_DirectoryCounter;

	/// File counter.
	private final FileCounter m_FileCounter;


	/// The focus step of secondary infinity image.
	private final int m_InfFocusSteps;


	//////////////////////////////////////////////////////////////////////////
	// Constructor.
	//////////////////////////////////////////////////////////////////////////

	public SaveHumanJointImageTask(CameraThread i_CameraThread, CaptureHandle i_CaptureHandle, 
	                               FileCounter i_DirectoryCounter, FileCounter i_FileCounter, 
	                               int i_EngineVersion, Bitmap i_JointBitmap, 
	                               byte[] i_PrimaryJpegRawData, byte[] i_SecondaryJpegRawData, 
	                               byte[] i_InfSecondaryJpegRawData, byte[] i_EncodedSecondaryImageData, 
	                               int i_EncodedSecondaryMaskSize, Rect[] i_SecondaryBounds, 
	                               float[] i_AccelerometerValues, float[] i_InfAccelerometerValues, 
	                               int i_InfFocusSteps)
	{
		// Call super class.
		super(i_CameraThread, i_CaptureHandle, null);
		
		// Setup properties.
		m_AccelerometerValues = i_AccelerometerValues;
		m_InfAccelerometerValues = i_InfAccelerometerValues;
		m_DirectoryCounter = i_DirectoryCounter;
		m_EncodedSecondaryImageData = i_EncodedSecondaryImageData;
		m_EncodedSecondaryMaskSize = i_EncodedSecondaryMaskSize;
		m_EngineVersion = i_EngineVersion;
		m_FileCounter = i_FileCounter;
		m_JointBitmap = i_JointBitmap;
		m_PrimaryJpegRawData = i_PrimaryJpegRawData;
		m_SecondaryBounds = i_SecondaryBounds;
		m_SecondaryJpegRawData = i_SecondaryJpegRawData;
		m_InfSecondaryJpegRawData = i_InfSecondaryJpegRawData;
		m_InfFocusSteps = i_InfFocusSteps;
	}


	//////////////////////////////////////////////////////////////////////////
	// Protected methods.
	//////////////////////////////////////////////////////////////////////////
	
	@Override protected Path getAvailableFileName()
	{
		// Generate path.
		String l_Path = DCFUtility.getDirectoryPath(DCFInfo.DEFAULT, this.storage, m_DirectoryCounter);
		String l_FileName = DCFUtility.getFileName(DCFInfo.DEFAULT, m_FileCounter, FileFormat.Jpeg);
		
		// Return path.
		return new DCFPath(l_Path, l_FileName, m_DirectoryCounter, m_FileCounter);
	}
	
	/**
	 * Save human-joint image to file.
	 * @param i_FilePath
	 */
	@Override protected boolean onSaveMediaToFile(Path i_FilePath)
	{
		FileOutputStream l_Output = null;
		try
		{
			// Create output stream.
			l_Output = new FileOutputStream(i_FilePath.getFullPath());
			
			// Encode joint bitmap.
			byte[] l_JointJpegRawData = this.encodeJointBitmap();
			
			// Write joint JPEG image to output stream.
			l_Output.write(l_JointJpegRawData);
			
			// Write primary JPEG image to output stream.
			l_Output.write(m_PrimaryJpegRawData);
			
			// Write encoded secondary image data to output stream.
			l_Output.write(m_EncodedSecondaryImageData);
			
			
			// Write extended data block to output stream.
			this.writeExtendedBlocks(l_Output);
			
			// Calculate secondary count.
			int SIZE_INTEGER = 4;
			int l_SecondaryCount = (m_SecondaryBounds != null) ? m_SecondaryBounds.length : 0;
			
			// Calculate the size of trailing block.
			int l_B2Size = SIZE_INTEGER * 4 +
			               SIZE_INTEGER * l_SecondaryCount * 4 + 
			               SIZE_INTEGER * 4 + 
			               SIZE_INTEGER * 4 + 
			               SIZE_INTEGER;
			
			// Suffix
			l_Output.write(new byte[]{
			});
			
			// Create buffer.
			byte[] l_Buffer = new byte[l_B2Size];
			IntBuffer l_IntBuffer = ByteBuffer.wrap(l_Buffer).order(ByteOrder.BIG_ENDIAN).asIntBuffer();
			
			// Setup block size.
			l_IntBuffer.put(l_JointJpegRawData.length);
			l_IntBuffer.put(m_PrimaryJpegRawData.length);
			
			// Setup secondary.
			LOG.V(TAG, "onSaveMediaToFile() - Secondary image data length : ", m_EncodedSecondaryImageData.length - m_EncodedSecondaryMaskSize);
			l_IntBuffer.put(m_EncodedSecondaryImageData.length - m_EncodedSecondaryMaskSize);
			l_IntBuffer.put(m_EncodedSecondaryMaskSize);
			
			for(int i = 0; i < l_SecondaryCount; ++i)
			{
				// Setup secondary image bounds.
				l_IntBuffer.put(m_SecondaryBounds[i].left);
				l_IntBuffer.put(m_SecondaryBounds[i].top);
				l_IntBuffer.put(m_SecondaryBounds[i].right);
				l_IntBuffer.put(m_SecondaryBounds[i].bottom);
			}
			
			// Setup secondary accelerometer.
			if(m_AccelerometerValues != null)
			{
				l_IntBuffer.put(new int[]{
					(int)Math.abs(m_AccelerometerValues[0]), 
					(int)Math.abs(m_AccelerometerValues[1]), 
					(int)Math.abs(m_AccelerometerValues[2]), 
					0
				});
			}
			else
			{
				l_IntBuffer.put(new int[]{
					0, 0, 0, 
					0
				});
			}
			
			// Setup engine version.
			l_IntBuffer.put(new int[]{
				m_EngineVersion, 
				0, 0, 0, 
			});
			
			// Setup trailing block size.
			l_IntBuffer.put(l_B2Size + SIZE_INTEGER);
			
			// Write buffer to output.
			l_Output.write(l_Buffer);
			
			// Report successful.
			return true;
		}
		catch(Throwable e)
		{
			LOG.E(TAG, "onSaveMediaToFile() - Fail to save image", e);
			return false;
		}
		finally
		{
			FileUtility.closeSilently(l_Output);
		}
	}
	
	/**
	 * Encode joint bitmap to JPEG raw data.
	 * @throws IOException
	 */
	private byte[] encodeJointBitmap() throws IOException
	{
		// Extract EXIF of primary image.
		Hashtable<String, String> l_PrimaryExif = ImageUtility.extractExif(m_PrimaryJpegRawData);
		
		// Create temp file, bitmap does not support compressing to byte array.
		File l_TempFile = File.createTempFile("_htc_human_joint_", "");
		FileOutputStream l_TempFileOutput = null;
		FileInputStream l_TempFileInput = null;
		try
		{
			// Save joint bitmap to temp file.
			l_TempFileOutput = new FileOutputStream(l_TempFile);
			m_JointBitmap.compress(Bitmap.CompressFormat.JPEG, 100, l_TempFileOutput);
			l_TempFileOutput.close();
			
			// Add EXIF to the temp file.
			if(l_PrimaryExif != null && l_PrimaryExif.size() > 0)
			{
				// Add EXIF.
				ExifInterface l_TempExif = new ExifInterface(l_TempFile.getAbsolutePath());
				for(Map.Entry<String, String> l_Entry : l_PrimaryExif.entrySet())
				{
					l_TempExif.setAttribute(l_Entry.getKey(), l_Entry.getValue());
				}
				
				// Save EXIF.
				l_TempExif.saveAttributes();
			}
			
			// Load raw data.
			byte[] l_JointJpegRawData = new byte[(int)l_TempFile.length()];
			l_TempFileInput = new FileInputStream(l_TempFile);
			l_TempFileInput.read(l_JointJpegRawData);
			
			// Yes.
			return l_JointJpegRawData;
		}
		finally
		{
			FileUtility.closeSilently(l_TempFileOutput);
			FileUtility.closeSilently(l_TempFileInput);
			l_TempFile.delete();
		}
	}
	
	/**
	 * Write extended blocks to output stream. <br />
	 * - Block 0 : Secondary infinity image. <br />
	 * - Block 1 : Infinity focus steps. <br />
	 * - Block 2 : Secondary infinity image accelerometer values. <br />
	 * @param i_Output The output stream.
	 * @throws IOException
	 */
	private int writeExtendedBlocks(FileOutputStream i_Output) throws IOException
	{
		// Create buffer.
		ByteBuffer l_Buffer = ByteBuffer.wrap(new byte[4]).order(ByteOrder.BIG_ENDIAN);
		IntBuffer l_IntBuffer = l_Buffer.asIntBuffer();
		
		// Write infinity image block.
		int l_Offset = 0;
		l_Offset += this.writeExtendedBlock(i_Output, l_Buffer, 0, m_InfSecondaryJpegRawData);
		
		// Setup focus step buffer.
		l_IntBuffer.position(0);
		l_IntBuffer.put(m_InfFocusSteps);
		
		// Write focus steps block.
		l_Offset += this.writeExtendedBlock(i_Output, l_Buffer, 1, l_Buffer.array());
		
		// Setup accelerometer buffer.
		byte[] l_AccelerometerBuffer = new byte[12];
		ByteBuffer.wrap(l_AccelerometerBuffer).order(ByteOrder.BIG_ENDIAN).asIntBuffer().put(new int[]{
			(int)Math.abs(m_InfAccelerometerValues[0]), 
			(int)Math.abs(m_InfAccelerometerValues[1]), 
			(int)Math.abs(m_InfAccelerometerValues[2]), 
		});
		
		// Write accelerometer block.
		l_Offset += this.writeExtendedBlock(i_Output, l_Buffer, 2, l_AccelerometerBuffer);
		
		// Write extended block count.
		l_IntBuffer.position(0);
		l_IntBuffer.put(3);
		i_Output.write(l_Buffer.array());
		
		// Write suffix data.
		i_Output.write(new byte[]{});
		
		// Yes.
		return l_Offset + 12;
	}
	
	/**
	 * Write a extended block to output stream.
	 * @param i_Output The output stream.
	 * @param i_Buffer Reusable temporary buffer, can be null.
	 * @param i_BlockType The block type.
	 * @param i_BlockData The block data, can be null.
	 * @return The extended data offset.
	 */
	private int writeExtendedBlock(FileOutputStream i_Output, ByteBuffer i_Buffer, int i_BlockType, byte[] i_BlockData) throws IOException
	{
		// Create buffer.
		if(i_Buffer == null)
			i_Buffer = ByteBuffer.wrap(new byte[4]).order(ByteOrder.BIG_ENDIAN);
		IntBuffer l_IntBuffer = i_Buffer.asIntBuffer();
		
		// Write body content.
		if(i_BlockData != null && i_BlockData.length > 0)
		{
			i_Output.write(i_BlockData);
		}
		
		// Setup body length and write it, which is "4 byte of block body size".
		l_IntBuffer.position(0);
		l_IntBuffer.put(i_BlockData != null ? i_BlockData.length : 0);
		i_Output.write(i_Buffer.array());
		
		// Setup block type and write it.
		l_IntBuffer.position(0);
		l_IntBuffer.put(i_BlockType);
		i_Output.write(i_Buffer.array());
		
		// Yes.
		return (i_BlockData != null ? i_BlockData.length : 0) + 8;
	}


	};


	//////////////////////////////////////////////////////////////////////////
	// Private definitions.
	//////////////////////////////////////////////////////////////////////////

	/// Picture type that used for indicate picture.
	enum PictureType 
	{
		/**
		 * Primary.
		 */
		Primary,
		/**
		 * (Primary) Infinity focus.
		 */
		PrimaryInfinity,
		/**
		 * Secondary.
		 */
		Secondary,
		/**
		 * (Secondary) Infinity focus.
		 */
		SecondaryInfinity,
		/**
		 * Final.
		 */
		Final
	}


	enum DualCameraState
	{


	//////////////////////////////////////////////////////////////////////////
	// States.
	//////////////////////////////////////////////////////////////////////////

	/**
	 * The state that only using primary camera.
	 */
	SingleCam, 
	/**
	 * The state that changing from single-camera mode to dual-camera mode. 
	 */
	MainToDual, 
	/**
	 * The state that changing from single-camera mode to dual-camera mode. 
	 */
	FrontToDual, 
	/**
	 * The state that changing from dual-camera mode to single-camera mode.
	 */
	DualToMain, 
	/**
	 * The state that changing from dual-camera mode to single-camera mode.
	 */
	DualToFront, 
	/**
	 * Primary camera is main.
	 */
	DualPrimaryMain, 
	/**
	 * Primary camera is main, but is closing.
	 */
	DualPrimaryMainClosing, 
	/**
	 * Primary camera is main, but is closed.
	 */
	DualPrimaryMainClosed, 
	/**
	 * Primary camera is main, but is opening, 
	 * so have to wait for it to be opened to start secondary camera.
	 */
	DualPrimaryMainOpening, 
	/**
	 * Primary camera is main, and is opened but preview is not start yet.
	 */
	DualPrimaryMainStarting, 
	/**
	 * Primary camera is main, and preview is stopping.
	 */
	DualPrimaryMainStopping, 
	/**
	 * Primary camera is main, and preview is stopped or preview is not started yet.
	 */
	DualPrimaryMainStopped, 
	/**
	 * Primary camera is main, and comes from main to front switching.
	 */
	DualPrimaryMainToFrontSwitching, 
	/**
	 * Primary camera is main, and taking picture.
	 */
	DualPrimaryMainTakingPicture, 
	/**
	 * Primary camera is front.
	 */
	DualPrimaryFront, 
	/**
	 * Primary camera is front, but is closing.
	 */
	DualPrimaryFrontClosing, 
	/**
	 * Primary camera is front, but is closed.
	 */
	DualPrimaryFrontClosed, 
	/**
	 * Primary camera is front, but is opening, 
	 * so have to wait for it to be opened to start secondary camera.
	 */
	DualPrimaryFrontOpening, 
	/**
	 * Primary camera is front, and is opened but preview is not start yet.
	 */
	DualPrimaryFrontStarting, 
	/**
	 * Primary camera is front, and preview is stopping.
	 */
	DualPrimaryFrontStopping, 
	/**
	 * Primary camera is front, and preview is stopped or preview is not started yet.
	 */
	DualPrimaryFrontStopped, 
	/**
	 * Primary camera is front, and comes from front to main switching.
	 */
	DualPrimaryFrontToMainSwitching, 
	/**
	 * Primary camera is front, and taking picture.
	 */
	DualPrimaryFrontTakingPicture, 
	}


	//////////////////////////////////////////////////////////////////////////
	// Private constants.
	//////////////////////////////////////////////////////////////////////////

	/// If ZSL will be disabled during dual-camera is enabled? true if ZSL will be disabled, otherwise, false.
	static final boolean DISABLE_ZSL = FeatureTable.current().getBoolean(FeatureTable.DISABLE_ZSL_IN_DUAL_CAMERA, true);

	/// If primary camera has to be re-opened when entering human-joint mode from main camera.
	static final boolean OPEN_FRONT_CAM_FIRST_IN_HUMAN_JOINT = FeatureTable.current().getBoolean(FeatureTable.OPEN_FRONT_CAMERA_FIRST_IN_HUMAN_JOINT, true);

	/// Default maximum photo resolution.
	static final Resolution MAX_PHOTO_RESOLUTION =  new Resolution(3264, 3264, 0, 0, "PHOTO_1_1_3264_3264", CameraMode.Photo);

	/// Msg.what indicate that a preview texture is created.
	private static final int M_WHAT_PREVIEW_TEXTURE_CREATED = 10004;

	/// Msg.what indicate that a preview texture is destroyed.
	private static final int M_WHAT_PREVIEW_TEXTURE_DESTROYED = 10005;

	/// Msg.what indicate that primary camera is switching.
	private static final int M_WHAT_SWITCH_PRIMARY_CAMERA = 10006;

	/// Msg.what indicate that capture has to be completed.
	private static final int M_WHAT_TAKE_PICTURE_COMPLETED = 10007;

	/// Msg.what indicate primary camera has detected the position of face or object.
	private static final int M_WHAT_OBJECT_DETECTED = 10010;

	/// Msg.what indicate that human-joint mask type has to be updated.
	private static final int M_WHAT_UPDATE_HUMAN_MASK_TYPE = 10020;

	/// Msg.what indicate that review image is requested or not.
	private static final int M_WHAT_PROCESS_REVIEW_IMAGE_REQUESTED = 10030;

	/// Msg.what which needs no handling.
	private static final int M_WHAT_TAKE_PICTURE_PRIMARY = 10040;

	/// Msg.what indicate that split ratio has been changed.
	private static final int M_WHAT_CHANGE_SPLIT_LAYOUT = 10050;

	/// Msg.what indicate that pending human-joint mask type has to be applied.
	private static final int M_WHAT_BLEND_HUMAN_MASK = 10060;

	/// Msg.what indicate that halves of split image have to be swapped.
	private static final int M_WHAT_CHANGE_SWAP_HALFS = 10100;

	/// Msg.what indicate that finish half-split image save.
	private static final int M_WHAT_PROCESS_HALF_SPLIT_IMAGE_SAVED = 10200;


	//////////////////////////////////////////////////////////////////////////
	// Private variables.
	//////////////////////////////////////////////////////////////////////////

	/// If human-joint library has been loaded.
	private static boolean m_IsHumanJointLibraryLoaded;

	/// Shared audio manager.
	IAudioManager m_AudioManager;

	/// The state of dual-camera.
	DualCameraState m_State = DualCameraState.SingleCam;


	/// Handle for capturing picture.
	CaptureHandle m_CaptureHandle;

	// Handle for IDualCameraUI.
	DualCameraUI m_UI;

	/// Handle for rendering surface.
	CloseableHandle m_RenderingSurfaceHandle;

	/// The component responsible with camera open/close.
	private PreservableCameraComponent m_CameraDeviceManager;

	/// Capture resolution manager.
	ICaptureResolutionManager m_CaptureResolutionManager;

	/// Directory counter for generating file name.
	private FileCounter m_DirectoryCounter;

	/// File counter for generating file name.
	private FileCounter m_FileCounter;

	/// The controller of operation timeout.
	private TimerControllerBase m_OperationTimeoutController;

	/// The last scene mode before setting to manual mode.
	private String m_PreviousSceneMode;

	/// Handler of pending primary camera JPEG-receiving timeout.
	private Handle m_PrimaryJpegTimeoutHandle;

	/// If primary JPEG image has been received.
	private boolean m_IsPrimaryJpegReceived;

	/// Raw data of primary JPEG.
	private byte[] m_PrimaryJpeg;

	/// Handler of pending secondary camera JPEG-receiving timeout.
	private Handle m_SecondaryJpegTimeoutHandle;

	/// If secondary JPEG image has been received.
	private boolean m_IsSecondaryJpegReceived;

	/// If secondary JPEG data is waiting for processing after primary JPEG has been received.
	private boolean m_IsSecondaryProcessingPending;

	/// If secondary camera supports auto focus.
	private boolean m_IsSecondaryAFSupported;

	/// Raw data of secondary JPEG.
	private byte[] m_SecondaryJpeg;

	/// Raw data of secondary infinity JPEG.
	private byte[] m_SecondaryInfJpeg;

	/// Bounds of secondary preview.
	private RectF m_SecondaryPreviewBound;

	/// Bounds and appearance of secondary preview border.
	private Drawable m_SecondaryPreviewBorder;

	/// Bounds of secondary preview border.
	private Rect m_SecondaryPreviewBorderBound;

	/// The photo resolution provider for normal auto capture.
	private PhotoResolutionProvider m_NormalPhotoResolutionProvider;

	/// The photo resolution provider for human joint capture.
	private WidePhotoResolutionProvider m_HumanJointPhotoResolutionProvider;
	
	/// Dual-camera video resolution provider.
	private DualCaptureVideoResolutionProvider m_DualCaptureVideoResolutionProvider;

	/// Handle for photo resolution provider.
	private Handle m_PhotoResolutionProviderHandle;

	/// Handle for video resolution provider.
	private Handle m_VideoResolutionHandle;

	/// The shared scene controller.
	private SceneControllerBase m_SceneController;

	/// The component responsible with effect service.
	private EffectServiceComponent m_EffectController;

	/// The shared image settings controller.
	private IImageSettingsController m_ImageSettingsController;

	/// The top ratio of primary for split-mode.
	private float m_SplitPrimaryRatioTop = 0.5f;

	/// The bottom ratio of primary for split-mode.
	private float m_SplitPrimaryRatioBottom = 0.5f;

	/// Content URI of do-post-processing image.
	private Uri m_PreviousHalfSplitImageContentUri;

	/// If preview of this controller is started?
	private boolean m_IsPreviewStarted;

	/// If secondary camera is opening.
	private boolean m_IsOpeningCamera;

	/// If secondary camera is closing.
	private boolean m_IsClosingCamera;

	/// If user explicitly requests needing to show review image.
	private boolean m_IsReviewImageNeeded;

	/// The background worker that shared with other controllers in the same thread.
	private TaskQueueComponent m_SharedBackgroundWorker;

	/// The preservation handle of primary camera.
	private Handle m_PrimaryCameraPreservationHandle;

	/// The preservation handle of secondary camera.
	private Handle m_SecondaryCameraPreservationHandle;

	/// The primary bitmap that was generated during previous capturing.
	private Bitmap m_PrimaryBitmap;

	/// The secondary bitmap that was generated during previous capturing.
	private Bitmap m_SecondaryBitmap;

	/// The accelerometer values will be updated before starting a picture-taking.
	private final float[] m_TakingPictureAccelerometerValues = new float[3];

	/// The accelerometer values will be updated after secondary JPEG has been received.
	private final float[] m_InfPictureAccelerometerValues = new float[3];

	/// The last accelerometer values that was retrieved.
	/// Index 0: x-axis
	/// Index 1: y-axis
	/// Index 2: z-axis
	/// @NOTE: This property should be read and written within lock(m_LastAccelerometerValues) block.
	private final float[] m_LastAccelerometerValues = new float[3];

	/// The last face objects that was detected on secondary camera.
	private Camera.Face[] m_LastSecondaryFaces;

	/// The last object that was tracked on primary camera.
	private ObjectTrackingInfo[] m_LastPrimaryObjects;

	/// The infinity focus steps for human-joint.
	private int m_InfinityFocusSteps;

	/// The pending human-joint mask type.
	private HumanJointMaskType m_PendingHumanJointMaskType;

	/// The current human-joint mask type.
	private HumanJointMaskType m_HumanJointMaskType = HumanJointMaskType.ORIGINAL;

	/// Face detection listener of secondary camera.
	private final CameraController.FaceDetectionCallback m_SecondaryFaceDetectionListener = new CameraController.FaceDetectionCallback()
			{

				// Run in preview thread.
				@Override
				public void onFaceDetection(Camera.Face[] i_Faces, CameraController i_CameraController)
				{
					// Ignore faces that belong to an old secondary camera controller.
					if(i_CameraController != cameraController.getValue())
						return;
					
					// Cache faces.
					onSecondaryFaceDetection(i_Faces);
				}
			};

	/// Listener for timeout of taking picture.
	private final TimerControllerBase.TimerCallback m_JpegTimeoutCallback = new DualCameraController$2(this);


	//////////////////////////////////////////////////////////////////////////
	// Constructor.
	//////////////////////////////////////////////////////////////////////////

	/**
	 * Initialize new DualCamera instance.
	 */
	DualCameraController(CameraThread i_CameraThread)
	{
		// Call super class.
		super("Dual-Camera Controller", true, i_CameraThread, false);
	}


	//////////////////////////////////////////////////////////////////////////
	// Public methods.
	//////////////////////////////////////////////////////////////////////////

	/**
	 * Cancel previous take-picture operation.
	 * @param i_CaptureHandle The capture handle.
	 * @param i_CameraController The camera controller.
	 * @return Operation succeeded?
	 */
	@Override
	public boolean cancelTakingPicture(CaptureHandle i_CaptureHandle, CameraController i_CameraController)
	{
		// Verify parameter.
		if(m_CaptureHandle != i_CaptureHandle)
		{
			LOG.E(TAG, "cancelTakingPicture() - Invalid handle : " + i_CaptureHandle + ", current handle : " + m_CaptureHandle);
			return false;
		}
		
		// Record log.
		LOG.W(TAG, "cancelTakingPicture()");
		
		// Stop JPEG timeout timer.
		if(m_PrimaryJpegTimeoutHandle != null)
		{
			m_OperationTimeoutController.stopTimer(m_PrimaryJpegTimeoutHandle);
			m_PrimaryJpegTimeoutHandle = null;
		}
		if(m_SecondaryJpegTimeoutHandle != null)
		{
			m_OperationTimeoutController.stopTimer(m_SecondaryJpegTimeoutHandle);
			m_SecondaryJpegTimeoutHandle = null;
		}
		
		// Restore scene mode and unlock AE and AWB, as completeCapture() does.
		CameraController l_CameraController = cameraController.getValue();
		if(m_PreviousSceneMode != null && l_CameraController != null)
		{
			l_CameraController.setSceneMode(m_PreviousSceneMode);
			l_CameraController.setCameraParameter("focus", -1);
			l_CameraController.doSetCameraParameters();
		}
		m_PreviousSceneMode = null;
		if(captureStyle.equals(CaptureStyle.HumanJoint) && l_CameraController != null)
		{
			l_CameraController.setAutoExposureLock(false);
			l_CameraController.setAutoWhiteBalanceLock(false);
			l_CameraController.doSetCameraParameters();
		}
		
		// Release the capture handle.
		m_CaptureHandle = null;
		
		// Clear JPEG data.
		m_IsPrimaryJpegReceived = false;
		m_PrimaryJpeg = null;
		m_IsSecondaryJpegReceived = false;
		m_IsSecondaryProcessingPending = false;
		m_SecondaryJpeg = null;
		m_SecondaryInfJpeg = null;
		
		// Clear preparing file counters.
		m_DirectoryCounter = null;
		m_FileCounter = null;
		
		// Clear half-split information.
		m_PreviousHalfSplitImageContentUri = null;
		
		// Recycle bitmap objects.
		if(m_PrimaryBitmap != null)
		{
			m_PrimaryBitmap.recycle();
			m_PrimaryBitmap = null;
		}
		if(m_SecondaryBitmap != null)
		{
			m_SecondaryBitmap.recycle();
			m_SecondaryBitmap = null;
		}
		
		// Send message.
		sendMessage(m_UI, 10008);
		
		// Yes.
		return true;
	}

	/**
	 * Change to new state.
	 * @param i_State The new state.
	 */
	final void changeStateTo(DualCameraState i_State)
	{
		// Save state.
		m_State = i_State;
		
		// Record log.
		LOG.V(TAG, "changeStateTo() - Change to ", m_State);
		
		// Send event message.
		switch(m_State)
		{
			case MainToDual: 
			case FrontToDual: 
			case DualToMain: 
			case DualToFront: 
			case DualPrimaryMainToFrontSwitching: 
			case DualPrimaryFrontToMainSwitching: 
				// Send camera switching message.
				this.sendMessage(m_UI, 10004, 0, 0, m_State.toString());
				break;
				
			case DualPrimaryMain: 
			case DualPrimaryFront: 
			case SingleCam: 
				// Send camera switched message.
				this.sendMessage(m_UI, 10005, 0, 0, m_State.toString());
				break;
				
			default: 
				break;
		};
	}

	/**
	 * Close secondary camera.
	 * @param i_Notify If need to clear secondary camera type?
	 */
	final void closeSecondaryCamera(boolean i_Notify)
	{
		// Get camera controller.
		CameraController l_CameraController = cameraController.getValue();
		if(l_CameraController == null)
		{
			LOG.V(TAG, "closeSecondaryCamera() - No camera to close");
			return;
		}
		
		// Check state.
		if(m_IsClosingCamera)
		{
			LOG.V(TAG, "closeSecondaryCamera() - Secondary camera closing");
			return;
		}
		
		// Record log.
		LOG.V(TAG, "closeSecondaryCamera(", l_CameraController.getCameraType(), ")");
		
		// Start closing state.
		m_IsClosingCamera = true;
		
		// Check dual-camera state.
		boolean l_PreviewStarted = false;
		switch(m_State)
		{
			case DualToMain: 
			case DualToFront: 
				// Record preview state.
				CameraThread l_CameraThread = this.getCameraThread();
				l_PreviewStarted = l_CameraThread.isPreviewStarted.getValue().booleanValue();
				
				// Stop primary preview while closing secondary camera.
				if(l_PreviewStarted)
					l_CameraThread.stopPreview();
				break;
				
			case DualPrimaryMainToFrontSwitching: 
			case DualPrimaryFrontToMainSwitching: 
			case DualPrimaryMainClosing: 
			case DualPrimaryFrontClosing: 
				break;
				
			default: 
				throw new RuntimeException("closeSecondaryCamera() - Current state is " + m_State);
		}
		
		// Restore ZSL when dual camera is closing.
		if(DISABLE_ZSL)
			l_CameraController.setCameraParameter("", "");
		if(DisplayDevice.isMTKPlatform())
		{
			LOG.V(TAG, "Switch to zsd mode");
			l_CameraController.setCameraParameter("", "");
		}
		
		// Close camera.
		m_CameraDeviceManager.closeCamera(l_CameraController);
		
		// Check dual-camera state.
		switch(m_State)
		{
			case DualToMain: 
			case DualToFront: 
				// Restart primary preview.
				if(l_PreviewStarted)
					this.getCameraThread().startPreview();
				break;
				
			case DualPrimaryMainToFrontSwitching: 
			case DualPrimaryFrontToMainSwitching: 
			case DualPrimaryMainClosing: 
			case DualPrimaryFrontClosing: 
				break;
				
			default: 
				throw new RuntimeException("closeSecondaryCamera() - Current state is " + m_State);
		}
		
		// Reset state.
		m_IsClosingCamera = false;
		m_IsPreviewStarted = false;
		
		// Clear camera controller.
		cameraController.setValue(propertyOwnerKey, null);
		if(i_Notify)
			cameraType.setValue(propertyOwnerKey, null);
	}

	/**
	 * Notify that completed originate capture.
	 */
	final void completeCapture()
	{
		// Check handle.
		CaptureHandle l_CaptureHandle = m_CaptureHandle;
		if(l_CaptureHandle == null)
			return;
		
		// Check camera controller.
		CameraController l_CameraController = cameraController.getValue();
		
		// Restore scene mode,
		if(m_PreviousSceneMode != null && !cameraController.isNull())
		{
			// Restore.
			LOG.W(TAG, "processFinalImage() - Restore scene mode to " + m_PreviousSceneMode);
			l_CameraController.setSceneMode(m_PreviousSceneMode);
			l_CameraController.setCameraParameter("focus", -1);
			l_CameraController.doSetCameraParameters();
			m_PreviousSceneMode = null;
		}
		
		// Adjust AWB and AE.
		if(captureStyle.equals(CaptureStyle.HumanJoint) && l_CameraController != null)
		{
			// Record log.
			LOG.V(TAG, "processFinalImage() - Unlock AE and AWB");
			
			// Change lock setting.
			l_CameraController.setAutoExposureLock(false);
			l_CameraController.setAutoWhiteBalanceLock(false);
			
			// Apply setting.
			l_CameraController.doSetCameraParameters();
		}
		
		// Release the capture handle.
		m_CaptureHandle = null;
		
		// Clear JPEG data.
		m_IsPrimaryJpegReceived = false;
		m_PrimaryJpeg = null;
		m_IsSecondaryJpegReceived = false;
		m_IsSecondaryProcessingPending = false;
		m_SecondaryJpeg = null;
		m_SecondaryInfJpeg = null;
		
		// Clear preparing file counters.
		m_DirectoryCounter = null;
		m_FileCounter = null;
		
		// Clear half-split information.
		m_PreviousHalfSplitImageContentUri = null;
		m_PendingHumanJointMaskType = null;
		
		// Remove pending mask message.
		this.removeMessages(M_WHAT_BLEND_HUMAN_MASK);
		
		// Recycle bitmap objects.
		if(m_PrimaryBitmap != null)
		{
			m_PrimaryBitmap.recycle();
			m_PrimaryBitmap = null;
		}
		if(m_SecondaryBitmap != null)
		{
			m_SecondaryBitmap.recycle();
			m_SecondaryBitmap = null;
		}
		
		// Notify completion.
		this.getCameraThread().endTakePicture(l_CaptureHandle);
	}

	/**
	 * End camera preservation.
	 */
	final void endPreserveCameras()
	{
		// Stop primary camera preservation.
		if(m_PrimaryCameraPreservationHandle != null)
		{
			m_CameraDeviceManager.endPreserveCamera(m_PrimaryCameraPreservationHandle);
			m_PrimaryCameraPreservationHandle = null;
		}
		
		// Stop secondary camera preservation.
		if(m_SecondaryCameraPreservationHandle != null)
		{
			m_CameraDeviceManager.endPreserveCamera(m_SecondaryCameraPreservationHandle);
			m_SecondaryCameraPreservationHandle = null;
		}
	}

	/**
	 * Enter dual-camera mode.
	 */
	@Override
	public void enter(int i_Flags)
	{
		// Check thread.
		if(!this.isDependencyThread())
		{
			// Record log.
			LOG.V(TAG, "enter() - Called by anther thread");
			
			// Perform cross-thread call.
			if(!this.invokeAsync(new Runnable() 
			{
				@SuppressWarnings("synthetic-access")
				@Override public void run() { enter(i_Flags); }
			}))
			{
				LOG.E(TAG, "enter() - Fail to perform cross-thread operation");
			}
			
			// Complete.
			return;
		}
		
		// Check state.
		if(this.isDualCameraEnabled.getValue().booleanValue())
		{
			LOG.W(TAG, "enter() - Dual-camera mode is already entered");
			return;
		}
		
		// Check state.
		switch(m_State)
		{
			// Valid state.
			case SingleCam: 
				break;
				
			default: 
				throw new RuntimeException("enter() - Current state is " + m_State);
		}
		
		// Record log.
		LOG.V(TAG, "enter(", i_Flags, ")");
		
		// Setup state.
		this.isDualCameraEnabled.setValue(propertyOwnerKey, Boolean.valueOf(true));
		if(this.getPrimaryCameraType().isMainCamera())
			this.changeStateTo(DualCameraState.MainToDual);
		else
			this.changeStateTo(DualCameraState.FrontToDual);
		
		// Link to components.
		this.linkToComponents();
		
		// Apply photo-capture-resolution-limit.
		this.setPhotoResolutionProvider(3);
		if(m_CaptureResolutionManager != null)
			m_VideoResolutionHandle = m_CaptureResolutionManager.setVideoResolutionProvider(m_DualCaptureVideoResolutionProvider, 3);
		
		// Clear color-effect and GPU effect.
		if(m_EffectController != null)
		{
			m_EffectController.setColorEffect(null, false);
			m_EffectController.setGpuEffect(null);
		}
		if(m_SceneController != null)
		{
			m_SceneController.setScene("auto");
		}
		
		// Re-open primary camera on MTK platform or when entering human-joint mode from main camera.
		if(DisplayDevice.isMTKPlatform() || (OPEN_FRONT_CAM_FIRST_IN_HUMAN_JOINT && captureStyle.equals(CaptureStyle.HumanJoint) && m_State == DualCameraState.MainToDual))
		{
			// Check preview state.
			CameraThread l_CameraThread = this.getCameraThread();
			boolean l_IsPreviewStarted = l_CameraThread.isPreviewStarted.getValue().booleanValue();
			
			// Close primary camera.
			l_CameraThread.closeCamera();
			
			// Check state.
			switch(m_State)
			{
				case MainToDual: 
					// Re-open primary camera.
					if(l_IsPreviewStarted)
						l_CameraThread.startPreview(CameraType.Main);
					else
						l_CameraThread.openCamera(CameraType.Main);
					break;
					
				default: 
					break;
			};
		}
		else
		{
			// Adjust FPS.
			CameraController l_CameraController = this.getCameraController();
			if(l_CameraController != null)
			{
				// Adjust FPS range.
				l_CameraController.setPreviewFpsRange(7500, 23000);
				l_CameraController.doSetCameraParameters();
			}
		}
	}

	/**
	 * Exit dual-camera mode.
	 */
	@Override
	public void exit(int i_Flags)
	{
		// Check thread.
		if(!this.isDependencyThread())
		{
			// Record log.
			LOG.V(TAG, "exit() - Called by anther thread");
			
			// Perform cross-thread call.
			if(!this.invokeAsync(new Runnable() 
			{
				@SuppressWarnings("synthetic-access")
				@Override public void run() { exit(i_Flags); }
			}))
			{
				LOG.E(TAG, "exit() - Fail to perform cross-thread operation");
			}
			
			// Complete.
			return;
		}
		
		// Check state.
		if(!this.isDualCameraEnabled.getValue().booleanValue())
			return;
		
		// Record log.
		LOG.V(TAG, "exit(", i_Flags, ")");
		
		// Stop primary camera preservation.
		this.endPreserveCameras();
		
		// Check state.
		switch(m_State)
		{
			case MainToDual: 
			case DualPrimaryMainToFrontSwitching: 
			case DualPrimaryMain: 
			case DualPrimaryMainClosing: 
			case DualPrimaryMainClosed: 
			case DualPrimaryMainOpening: 
			case DualPrimaryMainStarting: 
			case DualPrimaryMainStopping: 
			case DualPrimaryMainStopped: 
			case DualPrimaryMainTakingPicture: 
				// Post change.
				this.changeStateTo(DualCameraState.DualToMain);
				break;
				
			case FrontToDual: 
			case DualPrimaryFrontToMainSwitching: 
			case DualPrimaryFront: 
			case DualPrimaryFrontClosing: 
			case DualPrimaryFrontClosed: 
			case DualPrimaryFrontOpening: 
			case DualPrimaryFrontStarting: 
			case DualPrimaryFrontStopping: 
			case DualPrimaryFrontStopped: 
			case DualPrimaryFrontTakingPicture: 
				// Post change.
				this.changeStateTo(DualCameraState.DualToFront);
				break;
				
			default: 
				LOG.V(TAG, "exit() - current state: " + m_State);
				return;
		}
		
		// Setup state.
		this.isDualCameraEnabled.setValue(propertyOwnerKey, Boolean.valueOf(false));
		
		// Cache primary preview state.
		boolean l_PreviewStarted = this.getCameraThread().isPreviewStarted.getValue().booleanValue();
		
		// Close secondary camera.
		this.closeSecondaryCamera(true);
		
		// Restore capture resolution manager.
		if(m_CaptureResolutionManager != null)
		{
			this.restorePhotoResolutionProvider(3);
			if(m_VideoResolutionHandle != null)
			{
				m_CaptureResolutionManager.restoreVideoResolutionProvider(m_VideoResolutionHandle, 3);
			}
		}
		
		// Restore ZSL of primary camera.
		CameraController l_CameraController = this.getCameraController();
		if(l_CameraController != null)
		{
			if(DISABLE_ZSL)
				l_CameraController.setCameraParameter("", "");
			if(DisplayDevice.isMTKPlatform())
			{
				// Record log.
				LOG.V(TAG, "Switch to non zsd mode");
				l_CameraController.setCameraParameter("", "");
			}
			this.setupHumanJointParameters(l_CameraController, Boolean.valueOf(false), true);
		}
		
		// Check state.
		switch(m_State)
		{
			case DualToMain: 
				// Re-open primary camera as main camera.
				if(this.getCameraController() != null)
				{
					// Close primary camera.
					this.getCameraThread().closeCamera();
					
					// Re-open camera.
					this.getCameraThread().openCamera(CameraType.Main, 1);
					
					// Start preview.
					if(l_PreviewStarted)
						this.getCameraThread().startPreview(null);
				}
				
				// Post change.
				this.changeStateTo(DualCameraState.SingleCam);
				break;
				
			case DualToFront: 
				// Post change.
				this.changeStateTo(DualCameraState.SingleCam);
				break;
				
			default: 
				break;
		};
		
		// Restore image settings.
		if(m_ImageSettingsController != null)
		{
			m_ImageSettingsController.applyImageSettings(ImageSettings.backup(this.getCameraActivity(), Integer.MAX_VALUE), true);
		}
	}

	/// Get primary camera type.
	private CameraType getPrimaryCameraType()
	{
		return this.getCameraType();
	}

	/// Get secondary camera type.
	private CameraType getSecondaryCameraType()
	{
		return this.cameraType.getValue();
	}

	/**
	 * Get rectangle in which image embedded.
	 * @param i_ImageSize The size of image.
	 * @param i_PreviewBound The bounds of secondary preview.
	 * @param o_ImageBound Variable to receive image bound.
	 * @param o_ImageBorderBound Variable to receive image border bound.
	 */
	private void getSecondaryImageBounds(Size i_ImageSize, RectF i_PreviewBound, RectF o_ImageBound, Rect o_ImageBorderBound)
	{
		// Get preview surface size.
		Rect l_OriginalPreviewBounds = this.getCameraActivity().getPreviewSurfaceHitRect();
		int l_PreviewSurfaceWidth = l_OriginalPreviewBounds.width();
		int l_PreviewSurfaceHeight = l_OriginalPreviewBounds.height();
		
		// Check device orientation.
		UIRotation l_CaptureRotation = this.getCameraThread().captureRotation.getValue();
		switch(l_CaptureRotation)
		{
			case Landscape: 
				{
					double l_WidthScale = (double)i_ImageSize.width / l_PreviewSurfaceWidth;
					double l_HeightScale = (double)i_ImageSize.height / l_PreviewSurfaceHeight;
					o_ImageBound.set( (float)(i_PreviewBound.left * l_WidthScale), 
									(float)(i_PreviewBound.top * l_HeightScale), 
									(float)(i_PreviewBound.right * l_WidthScale), 
									(float)(i_PreviewBound.bottom * l_HeightScale)
								);
				}
				break;
			case Portrait: 
				{
					double l_WidthScale = (double)i_ImageSize.width / l_PreviewSurfaceHeight;
					double l_HeightScale = (double)i_ImageSize.height / l_PreviewSurfaceWidth;
					o_ImageBound.set( (float)(i_ImageSize.width - i_PreviewBound.bottom * l_WidthScale), 
									(float)(i_PreviewBound.left * l_HeightScale), 
									(float)(i_ImageSize.width - i_PreviewBound.top * l_WidthScale), 
									(float)(i_PreviewBound.right * l_HeightScale)
								);
				}
				break;
			case InverseLandscape: 
				{
					double l_WidthScale = (double)i_ImageSize.width / l_PreviewSurfaceWidth;
					double l_HeightScale = (double)i_ImageSize.height / l_PreviewSurfaceHeight;
					o_ImageBound.set( (float)(i_ImageSize.width - i_PreviewBound.right * l_WidthScale), 
									(float)(i_ImageSize.height - i_PreviewBound.bottom * l_HeightScale), 
									(float)(i_ImageSize.width - i_PreviewBound.left * l_WidthScale), 
									(float)(i_ImageSize.height - i_PreviewBound.top * l_HeightScale)
								);
				}
				break;
			case InversePortrait: 
				{
					double l_WidthScale = (double)i_ImageSize.width / l_PreviewSurfaceHeight;
					double l_HeightScale = (double)i_ImageSize.height / l_PreviewSurfaceWidth;
					o_ImageBound.set( (float)(i_PreviewBound.top * l_WidthScale), 
									(float)(i_ImageSize.height - i_PreviewBound.right * l_HeightScale), 
									(float)(i_PreviewBound.bottom * l_WidthScale), 
									(float)(i_ImageSize.height - i_PreviewBound.left * l_HeightScale)
								);
				}
				break;
		};
		
		// Generate bound for image borderline.
		if(o_ImageBorderBound != null)
		{
			o_ImageBound.round(o_ImageBorderBound);
			o_ImageBorderBound.inset( -8, -8);
		}
	}

	/**
	 * Called when message has been received.
	 */
	@Override
	protected void handleMessage(Message i_Message)
	{
		// Process message.
		switch(i_Message.what)
		{
			case M_WHAT_PREVIEW_TEXTURE_CREATED: 
				// Start secondary preview automatically because primary preview should be started before this.
				onPreviewTextureCreated( (ExternalOESTexture)i_Message.obj);
				break;
				
			case M_WHAT_PREVIEW_TEXTURE_DESTROYED: 
				// Stop secondary preview automatically because primary preview should be stopped before this.
				onPreviewTextureDestroyed();
				break;
				
			case M_WHAT_SWITCH_PRIMARY_CAMERA:
				onSwitchingCamera( (CameraType)i_Message.obj);
				break;
				
			case M_WHAT_TAKE_PICTURE_COMPLETED: 
				// Complete capture.
				completeCapture();
				break;
				
			case M_WHAT_OBJECT_DETECTED: 
				this.onPrimaryObjectDetected( (ObjectTrackingInfo[])i_Message.obj);
				break;
				
			case M_WHAT_UPDATE_HUMAN_MASK_TYPE: 
				this.updateHumanJointMaskType();
				break;
				
			case M_WHAT_PROCESS_REVIEW_IMAGE_REQUESTED: 
				m_IsReviewImageNeeded = (Boolean)i_Message.obj;
				break;
				
			case M_WHAT_TAKE_PICTURE_PRIMARY: 
				break;
				
			case M_WHAT_CHANGE_SPLIT_LAYOUT: 
				float[] l_SplitRatio = (float[])i_Message.obj;
				LOG.V(TAG, "handleMessage() - Change split ratio to (", l_SplitRatio[0], ", ", l_SplitRatio[1], ")");
				m_SplitPrimaryRatioTop = l_SplitRatio[0];
				m_SplitPrimaryRatioBottom = l_SplitRatio[1];
				break;
				
			case M_WHAT_BLEND_HUMAN_MASK: 
				// Apply pending mask type.
				if(m_PendingHumanJointMaskType != null)
					this.updateHumanJointMaskType(m_PendingHumanJointMaskType, true);
				break;
				
			case M_WHAT_CHANGE_SWAP_HALFS: 
				this.swapImagesAndRatios();
				break;
				
			case M_WHAT_PROCESS_HALF_SPLIT_IMAGE_SAVED: 
				this.onHalfSplitImageSaved(i_Message.arg1 != 0, (SaveHalfSplitImageTask)i_Message.obj);
				break;
				
			default: 
				super.handleMessage(i_Message);
				break;
		};
	}

	/**
	 * Called after controller has been initialized.
	 */
	@SuppressWarnings("synthetic-access")
	@Override
	protected void initializeOverride()
	{
		// Call super class.
		super.initializeOverride();
		
		// Check parameter.
		if(DISABLE_ZSL)
			LOG.W(TAG, "initializeOverride() - Need to disable ZSL");
		
		// Create video resolution provider.
		m_DualCaptureVideoResolutionProvider = new DualCaptureVideoResolutionProvider(this.getCameraActivity());
		
		// Register event handlers.
		CameraThread l_CameraThread = this.getCameraThread();
		l_CameraThread.cameraClosingEvent.addHandler(new DualCameraController$5(this));
		l_CameraThread.cameraClosedEvent.addHandler(new DualCameraController$6(this));
		l_CameraThread.cameraOpenEvent.addHandler(new DualCameraController$7(this));
		l_CameraThread.cameraOpeningEvent.addHandler(new DualCameraController$8(this));
		l_CameraThread.preparingParamsBeforeTakingPictureEvent.addHandler(new DualCameraController$9(this));
		l_CameraThread.previewStartingEvent.addHandler(new DualCameraController$10(this));
		l_CameraThread.previewStartedEvent.addHandler(new DualCameraController$11(this));
		l_CameraThread.previewStoppingEvent.addHandler(new DualCameraController$12(this));
		l_CameraThread.previewStoppedEvent.addHandler(new DualCameraController$13(this));
		l_CameraThread.preparingParamsBeforeRecording.addHandler(new DualCameraController$14(this, l_CameraThread));
		l_CameraThread.preparingParamsAfterPreviewStartEvent.addHandler(new DualCameraController$15(this));
		l_CameraThread.preparingParamsBeforePreviewStartEvent.addHandler(new DualCameraController$16(this, l_CameraThread));
		l_CameraThread.recordingState.addChangedCallback(new DualCameraController$17(this, l_CameraThread));
	}

	/**
	 * Link to objects used by this component.
	 * @param i_HumanJointUI The human-joint UI component.
	 */
	final void link(DualCameraUI i_HumanJointUI)
	{
		// Check thread.
		if(!this.isDependencyThread())
		{
			// Perform cross-thread call.
			this.invokeAsync(new Runnable() 
			{
				@SuppressWarnings("synthetic-access")
				@Override public void run() { link(i_HumanJointUI); }
			});
			
			// Complete.
			return;
		}
		
		// Setup UI referemce.
		m_UI = i_HumanJointUI;
		this.updateUISupportStates();
	}

	/**
	 * Hands the support states over to the UI component, on its thread.
	 */
	final void updateUISupportStates()
	{
		final DualCameraUI l_UI = m_UI;
		final SupportState l_DualCaptureState = this.getProperty(PROPERTY_DUAL_CAPTURE_SUPPORT_STATE);
		final SupportState l_HumanJointState = this.getProperty(PROPERTY_HUMAN_JOINT_SUPPORT_STATE);
		if(l_UI != null)
		{
			this.invokeAsync(l_UI, () ->
			{
				l_UI.setReadOnlyProperty(PROPERTY_DUAL_CAPTURE_SUPPORT_STATE, l_DualCaptureState);
				l_UI.setReadOnlyProperty(PROPERTY_HUMAN_JOINT_SUPPORT_STATE, l_HumanJointState);
			});
		}
	}

	/**
	 * Link to objects used by dual camera.
	 */
	private void linkToComponents()
	{
		// Initialize shared scene controller.
		if(m_SceneController == null)
		{
			m_SceneController = this.getCameraThreadComponent(SceneControllerBase.class);
			if(m_SceneController == null)
				LOG.E(TAG, "linkToComponents() - Cannot find ISceneController interface");
		}
		
		// Initialize shared effect controller.
		if(m_EffectController == null)
		{
			m_EffectController = this.getCameraThreadComponent(EffectServiceComponent.class);
			if(m_EffectController == null)
				LOG.E(TAG, "linkToComponents() - Cannot find IEffectController interface");
		}
		
		// Initialize shared image settings controller.
		if(m_ImageSettingsController == null)
		{
			m_ImageSettingsController = this.getCameraThreadComponent(IImageSettingsController.class);
			if(m_ImageSettingsController == null)
				LOG.E(TAG, "linkToComponents() - Cannot find IImageSettingsController interface");
		}
		
		// Initialize operation timeout controller.
		if(m_OperationTimeoutController == null)
		{
			m_OperationTimeoutController = this.getCameraThreadComponent(TimerControllerBase.class);
			if(m_OperationTimeoutController == null)
				LOG.E(TAG, "linkToComponents() - Cannot find IOperationTimeoutController interface");
		}
		
		// Initialize audio manager.
		if(m_AudioManager == null)
		{
			m_AudioManager = this.getCameraThreadComponent(IAudioManager.class);
			if(m_AudioManager == null)
				LOG.W(TAG, "linkToComponents() - Cannot find IAudioManager interface");
		}
		
		// Initialize shared camera device manager.
		if(m_CameraDeviceManager == null)
		{
			m_CameraDeviceManager = this.getCameraThreadComponent(PreservableCameraComponent.class);
			if(m_CameraDeviceManager == null)
				LOG.E(TAG, "linkToComponents() - Cannot find ICameraDeviceManager interface");
		}
		
		// Initialize capture resolution manager.
		if(m_CaptureResolutionManager == null)
		{
			m_CaptureResolutionManager = this.getCameraThreadComponent(ICaptureResolutionManager.class);
			if(m_CaptureResolutionManager == null)
				LOG.E(TAG, "linkToComponents() - Cannot find ICaptureResolutionManager interface");
		}
	}

	/**
	 * Load dual-camera library.
	 * @return true if library has been loaded, otherwise, false.
	 */
	private synchronized static boolean loadHumanJointLibrary()
	{
		// Check state.
		if(m_IsHumanJointLibraryLoaded)
			return true;
		
		// Find path of library in local directory.
		File l_LibraryFile = new File(Path.combine(CameraApplication.current().getApplicationInfo().nativeLibraryDir, "libhtc_humanprocess_snapshot.so"));
		
		// Find path of library in system directory.
		if(!l_LibraryFile.exists())
			l_LibraryFile = new File(Path.combine("/system/lib", "libhtc_humanprocess_snapshot.so"));
		
		// Check library.
		if(l_LibraryFile.exists())
		{
			// Load library.
			String l_Path = l_LibraryFile.getAbsolutePath();
			LOG.V(DualCameraController.class.getSimpleName(), "loadHumanJointLibrary() - Load '", l_Path, "'");
			m_IsHumanJointLibraryLoaded = loadHumanJointLibrary(l_Path);
			return m_IsHumanJointLibraryLoaded;
		}
		else
		{
			// Record log.
			LOG.E(DualCameraController.class.getSimpleName(), "loadHumanJointLibrary() - Cannot find human process library");
			return false;
		}
	}

	/// Callback for saving half-split image.
	private void onHalfSplitImageSaved(boolean i_Succeeded, SaveHalfSplitImageTask i_Task)
	{
		if(i_Succeeded)
		{
			// Record log.
			m_PreviousHalfSplitImageContentUri = i_Task.getSavedMediaInfo().contentUri;
			LOG.V(TAG, "onHalfSplitImageSaved() - Content URI : ", m_PreviousHalfSplitImageContentUri);
			
			// Notify finish.
			this.sendMessage(m_UI, 10011, 0, 0, new Object[] { true, i_Task.reviewBitmaps });
		}
		else
		{
			// Record log.
			LOG.E(TAG, "onHalfSplitImageSaved() - Save failed");
			m_PreviousHalfSplitImageContentUri = null;
			
			// Notify failed.
			this.sendMessage(m_UI, 10011, 0, 0, new Object[] { false, null });
			
			// Cancel capture.
			this.completeCapture();
		}
	}


	/**
	 * Preview texture has been created.
	 */
	private void onPreviewTextureCreated(ExternalOESTexture i_PreviewTexture)
	{
		// Record log.
		LOG.V(TAG, "onPreviewTextureCreated()");
		
		// Update texture.
		this.setReadOnlyProperty(PROPERTY_SECONDARY_PREVIEW_TEXTURE, i_PreviewTexture);
		
		// Check dual-camera state.
		if(this.isDualCameraEnabled.getValue().booleanValue())
		{
			// Start secondary preview.
			boolean l_StopPreservation = true;
			switch(m_State)
			{
				case MainToDual: 
				case DualPrimaryMainOpening: 
				case DualPrimaryMainStarting: 
					l_StopPreservation = false;
				case DualPrimaryFrontToMainSwitching: 
					// Start secondary preview if primary preview has been started.
					if(this.getCameraThread().isPreviewStarted.getValue().booleanValue())
					{
						// Start secondary preview.
						this.startSecondaryPreview(CameraType.Front);
						
						// Change state.
						this.changeStateTo(DualCameraState.DualPrimaryMain);
					}
					else
					{
						// Open secondary camera.
						LOG.W(TAG, "onPreviewTextureCreated() - Preview is not started, skip start secondary preview");
						if(this.getCameraThread().getCameraController() == null)
							this.changeStateTo(DualCameraState.DualPrimaryMainClosed);
						else
						{
							this.changeStateTo(DualCameraState.DualPrimaryMainStopped);
							if(this.openSecondaryCamera(CameraType.Front) != null)
							{
								LOG.E(TAG, "onPreviewAdapterCreated() - Fail to open secondary camera");
								this.changeStateTo(DualCameraState.DualPrimaryMainClosed);
							}
						}
					}
					break;
					
				case FrontToDual: 
				case DualPrimaryFrontOpening: 
				case DualPrimaryFrontStarting: 
					l_StopPreservation = false;
				case DualPrimaryMainToFrontSwitching: 
					// Start secondary preview if primary preview has been started.
					if(this.getCameraThread().isPreviewStarted.getValue().booleanValue())
					{
						// Start secondary preview.
						this.startSecondaryPreview(CameraType.Main);
						
						// Change state.
						this.changeStateTo(DualCameraState.DualPrimaryFront);
					}
					else
					{
						// Open secondary camera.
						LOG.W(TAG, "onPreviewTextureCreated() - Preview is not started, skip start secondary preview");
						if(this.getCameraThread().getCameraController() == null)
							this.changeStateTo(DualCameraState.DualPrimaryFrontClosed);
						else
						{
							this.changeStateTo(DualCameraState.DualPrimaryFrontStopped);
							if(this.openSecondaryCamera(CameraType.Main) != null)
							{
								LOG.E(TAG, "onPreviewTextureCreated() - Fail to open secondary camera");
								this.changeStateTo(DualCameraState.DualPrimaryFrontClosed);
							}
						}
					}
					break;
					
				default: 
					l_StopPreservation = false;
					break;
			};
			
			// Stop preservation
			if(l_StopPreservation)
			{
				this.endPreserveCameras();
			}
		}
	}

	/**
	 * Preview texture has been destroyed.
	 */
	private void onPreviewTextureDestroyed()
	{
		// Record log.
		LOG.V(TAG, "onPreviewTextureDestroyed()");
		
		// Update texture.
		this.setReadOnlyProperty(PROPERTY_SECONDARY_PREVIEW_TEXTURE, null);
		
		// Check dual-camera state.
		switch(m_State)
		{
			case DualPrimaryMain: 
				// Stop secondary preview.
				LOG.W(TAG, "onPreviewTextureDestroyed() - Stop secondary preview");
				this.changeStateTo(DualCameraState.DualPrimaryMainStopping);
				this.stopSecondaryPreview();
				if(this.getCameraThread().isPreviewStarted.getValue().booleanValue())
					this.changeStateTo(DualCameraState.DualPrimaryMainStarting);
				else
					this.changeStateTo(DualCameraState.DualPrimaryMainStopped);
				break;
				
			case DualPrimaryFront: 
				// Stop secondary preview.
				LOG.W(TAG, "onPreviewTextureDestroyed() - Stop secondary preview");
				this.changeStateTo(DualCameraState.DualPrimaryFrontStopping);
				this.stopSecondaryPreview();
				if(this.getCameraThread().isPreviewStarted.getValue().booleanValue())
					this.changeStateTo(DualCameraState.DualPrimaryFrontStarting);
				else
					this.changeStateTo(DualCameraState.DualPrimaryFrontStopped);
				break;
		};
	}

	/**
	 * Primary JPEG image has been completed.
	 */
	final void onPrimaryJpegReceived(CaptureHandle i_CaptureHandle, byte[] i_JpegData)
	{
		// Check state.
		if(m_CaptureHandle != i_CaptureHandle)
		{
			LOG.E(TAG, "onPrimaryJpegReceived() - Invalid capture handle, drop picture");
			return;
		}
		if(m_IsPrimaryJpegReceived)
		{
			LOG.E(TAG, "onPrimaryJpegReceived() - JPEG data was already received, drop picture");
			return;
		}
		
		// Record log.
		LOG.V(TAG, "onPrimaryJpegReceived()");
		
		// Stop JPEG timeout timer.
		if(m_PrimaryJpegTimeoutHandle != null)
		{
			m_OperationTimeoutController.stopTimer(m_PrimaryJpegTimeoutHandle);
			m_PrimaryJpegTimeoutHandle = null;
		}
		
		// Cache raw data.
		m_IsPrimaryJpegReceived = true;
		m_PrimaryJpeg = i_JpegData;
		
		// Check if secondary JPEG data was received already and pending to process.
		if(captureStyle.equals(CaptureStyle.HumanJoint) && m_IsSecondaryProcessingPending && m_IsSecondaryAFSupported)
			this.onSecondaryJpegReceived(i_CaptureHandle, m_SecondaryJpeg);
		
		// Process picture.
		if(m_IsSecondaryJpegReceived)
		{
			if(!captureStyle.equals(CaptureStyle.HumanJoint) || !m_IsSecondaryAFSupported || m_SecondaryInfJpeg != null)
				this.processFinalImage();
		}
	}

	/**
	 * Object has been detected in primary preview.
	 */
	private void onPrimaryObjectDetected(ObjectTrackingInfo[] i_Faces)
	{
		// Check state.
		if(!this.isDualCameraEnabled.getValue().booleanValue())
			return;
		
		// Cache faces.
		m_LastPrimaryObjects = i_Faces;
	}

	/**
	 * Shutter of primary camera has been received.
	 */
	final void onPrimaryShutterReceived(CaptureHandle i_CaptureHandle)
	{
		// Check state.
		if(m_CaptureHandle != i_CaptureHandle)
		{
			LOG.E(TAG, "onPrimaryShutterReceived() - Invalid capture handle");
			return;
		}
		
		// Record log.
		LOG.V(TAG, "onPrimaryShutterReceived()");
		
		// Play shutter sound.
		if( (!captureStyle.equals(CaptureStyle.HumanJoint) || !m_IsSecondaryAFSupported) && getCameraThread().isShutterSoundNeeded())
			this.getCameraThread().playShutterSound();
		
		// Notify UI.
		this.sendMessage(m_UI, 10006);
	}

	/**
	 * Called after faces has been detected by secondary camera.
	 * NOTE: Called in preview thread.
	 */
	final void onSecondaryFaceDetection(Camera.Face[] i_Faces)
	{
		// Check state.
		if(!this.isDualCameraEnabled.getValue().booleanValue() || !captureStyle.equals(CaptureStyle.HumanJoint))
		{
			m_PendingHumanJointMaskType = null;
			return;
		}
		
		// Cache faces.
		m_LastSecondaryFaces = i_Faces;
	}

	/**
	 * Picture with infinity focus has been taken and infinity JPEG image has been received from secondary camera.
	 */
	final void onSecondaryInfJpegReceived(CaptureHandle i_CaptureHandle, byte[] i_JpegData)
	{
		// Check state.
		if(m_CaptureHandle != i_CaptureHandle)
		{
			LOG.E(TAG, "onSecondaryInfJpegReceived() - Invalid capture handle, drop picture");
			return;
		}
		if(m_SecondaryInfJpeg != null)
		{
			LOG.E(TAG, "onSecondaryInfJpegReceived() - JPEG data was already received, drop picture");
			return;
		}
		
		// Record log.
		LOG.V(TAG, "onSecondaryInfJpegReceived()");
		
		// Cache raw data.
		m_SecondaryInfJpeg = i_JpegData;
		
		// Process final image.
		if(m_IsPrimaryJpegReceived)
			this.processFinalImage();
	}


	/**
	 * Picture has been taken and JPEG picture data has been received from secondary camera.
	 */
	final void onSecondaryJpegReceived(CaptureHandle i_CaptureHandle, byte[] i_JpegData)
	{
		// Check state.
		if(m_CaptureHandle != i_CaptureHandle)
		{
			LOG.E(TAG, "onSecondaryJpegReceived() - Invalid capture handle, drop picture");
			return;
		}
		if(m_IsSecondaryJpegReceived)
		{
			LOG.E(TAG, "onSecondaryJpegReceived() - JPEG data was already received, drop picture");
			return;
		}
		if(captureStyle.equals(CaptureStyle.HumanJoint) && !m_IsPrimaryJpegReceived && m_IsSecondaryAFSupported)
		{
			// Record log.
			LOG.W(TAG, "onSecondaryJpegReceived() - Primary JPEG data doesn't receive yet, pending until primary JPEG to be received");
			
			// Pending process.
			m_IsSecondaryProcessingPending = true;
			m_SecondaryJpeg = i_JpegData;
			return;
		}
		
		// Record log.
		LOG.V(TAG, "onSecondaryJpegReceived()");
		
		// Stop JPEG timeout timer.
		if(m_SecondaryJpegTimeoutHandle != null)
		{
			m_OperationTimeoutController.stopTimer(m_SecondaryJpegTimeoutHandle);
			m_SecondaryJpegTimeoutHandle = null;
		}
		
		// Chache raw data.
		m_IsSecondaryJpegReceived = true;
		m_SecondaryJpeg = i_JpegData;
		
		// Backup accelerometer values for infinity picture.
		synchronized(m_LastAccelerometerValues)
		{
			System.arraycopy(m_LastAccelerometerValues, 0, m_InfPictureAccelerometerValues, 0, m_LastAccelerometerValues.length);
		}
		
		// HumanJoint specific processes.
		if(captureStyle.equals(CaptureStyle.HumanJoint) && !cameraController.isNull() && m_IsSecondaryAFSupported)
		{
			// Try to lock focus with manual and setting to infinity
			CameraController l_CameraController = cameraController.getValue();
			m_PreviousSceneMode = l_CameraController.getSceneMode();
			LOG.W(TAG, "onSecondaryJpegReceived() - Change to manual scene, previous scene mode : " + m_PreviousSceneMode);
			l_CameraController.stopPreview();
			l_CameraController.setSceneMode("manual");
			l_CameraController.doSetCameraParameters();
			l_CameraController.startPreview();
			
			// Get manual focus range.
			int l_Min = 0, l_Max = 1;
			try
			{
				l_CameraController.updateCameraParameters();
				l_Min = l_CameraController.getIntCameraParameter("min-focus");
				l_Max = l_CameraController.getIntCameraParameter("max-focus");
			}
			catch(Throwable e)
			{
				LOG.E(TAG, "onSecondaryJpegReceived() - Fail to get manual focus range", e);
				l_Min = 0;
				l_Max = 1;
			}
			
			// Record log.
			LOG.V(TAG, "onSecondaryJpegReceived() - Manual focus range : [", l_Min, ", ", l_Max, "]");
			
			// Setup infinity focus setps.
			LOG.W(TAG, "onSecondaryJpegReceived() - Change manual focus steps to " + (l_Max + 1));
			m_InfinityFocusSteps = l_Max + 1;
			l_CameraController.setCameraParameter("focus", m_InfinityFocusSteps);
			l_CameraController.doSetCameraParameters();
			
			// Start shot.
			try{Thread.sleep(300);}catch(InterruptedException e){LOG.E(TAG, "onSecondaryJpegReceived() - Interrupted");}
			LOG.W(TAG, "onSecondaryJpegReceived() - Take secondary picture with infinity focus");
			try
			{
				l_CameraController.takePicture(new DualCameraController$19(this), 
					null, 
					new CameraController.PictureCallback()
					{

						@Override
						public void onPictureTaken(byte[] i_JpegData, CameraController i_Camera)
						{
							// Cache JPEG data.
							onSecondaryInfJpegReceived(i_CaptureHandle, i_JpegData);
						}
					});
				return;
			}
			catch(Throwable e)
			{
				LOG.E(TAG, "onSecondaryJpegReceived() - Fail to take picture with infinity focus", e);
			}
		}
		
		// Process picture.
		if(m_IsPrimaryJpegReceived)
			this.processFinalImage();
	}

	/**
	 * Camera has been switched.
	 * @param i_CameraType The type of new current camera.
	 */
	private void onSwitchingCamera(CameraType i_CameraType)
	{
		// Check state.
		if(!this.isDualCameraEnabled.getValue().booleanValue())
		{
			LOG.W(TAG, "onSwitchingCamera() - Not dual-camera mode");
			return;
		}
		
		// Check camera preservation.
		if(m_CameraDeviceManager == null)
		{
			LOG.E(TAG, "onSwitchingCamera() - Not ICameraDeviceManager interface");
			return;
		}
		
		// Adjust state.
		switch(m_State)
		{
			case DualPrimaryMain: 
				// Switch from main to front.
				this.changeStateTo(DualCameraState.DualPrimaryMainToFrontSwitching);
				break;
				
			case DualPrimaryFront: 
				// Switch from front to main.
				this.changeStateTo(DualCameraState.DualPrimaryFrontToMainSwitching);
				break;
				
			default: 
				LOG.W(TAG, "onSwitchingCamera() - Invalid state: " + m_State + ", skip");
				return;
		}
		
		// Record log.
		LOG.V(TAG, "onSwitchingCamera(", i_CameraType, ")");
		
		// Switch from main/front to front/main.
		CameraController l_SecondaryCameraController = cameraController.getValue();
		if(cameraType.checkValueEquality(i_CameraType))
		{
			// Start camera preservation.
			m_PrimaryCameraPreservationHandle = m_CameraDeviceManager.beginPreserveCamera(this.getCameraController());
			m_SecondaryCameraPreservationHandle = m_CameraDeviceManager.beginPreserveCamera(l_SecondaryCameraController);
		}
		else
		{
			// Record log.
			LOG.W(TAG, "onSwitchingCamera() - Switch to unknown camera");
		}
		
		// Switch state.
		switch(m_State)
		{
			case DualPrimaryMainToFrontSwitching: 
			case DualPrimaryFrontToMainSwitching: 
				// Close secondary camera.
				this.closeSecondaryCamera(false);
				break;
				
			default: 
				LOG.W(TAG, "onSwitchingCamera() - Invalid state: " + m_State);
				break;
		};
	}

	/**
	 * Open secondary camera.
	 * @param i_CameraType The camera type to be opened.
	 * @return Reason of open failure if open failed, otherwise, null if no error occurs.
	 */
	final CameraOpenFailedReason openSecondaryCamera(CameraType i_CameraType)
	{
		// Check state.
		CameraOpenFailedReason l_OpenResult = null;
		if(m_CameraDeviceManager == null)
		{
			LOG.E(TAG, "openSecondaryCamera() - Not ICameraDeviceManager interface");
			l_OpenResult = CameraOpenFailedReason.Unknown;
		}
		else if(i_CameraType == null)
		{
			LOG.E(TAG, "openSecondaryCamera() - No camera type");
			l_OpenResult = CameraOpenFailedReason.InvalidCamera;
		}
		else if(m_IsOpeningCamera)
		{
			LOG.V(TAG, "openSecondaryCamera() - Secondary is opening");
		}
		else if(!cameraController.isNull())
		{
			if(cameraType.equals(i_CameraType))
				LOG.V(TAG, "openSecondaryCamera() - Secondary is open");
			else
			{
				LOG.E(TAG, "openSecondaryCamera() - Secondary is open, current camera type is " + cameraType);
				l_OpenResult = CameraOpenFailedReason.InvalidCamera;
			}
		}
		else
		{
			// Record log.
			LOG.W(TAG, "openSecondaryCamera(" + i_CameraType + ")");
			
			// Start opening camera.
			m_IsOpeningCamera = true;
			
			// Check dual-camera state.
			boolean l_PreviewStarted = false;
			switch(m_State)
			{
				case MainToDual: 
				case FrontToDual: 
					// Cache primary preview state.
					CameraThread l_CameraThread = this.getCameraThread();
					l_PreviewStarted = l_CameraThread.isPreviewStarted.getValue().booleanValue();
					
					// Stop primary preview before opening secondary camera.
					if(l_PreviewStarted)
					{
						// Record log.
						LOG.V(TAG, "openSecondaryCamera() - Stop primary preview first");
						
						// Stop primary preview.
						this.getCameraThread().stopPreview();
					}
					break;
			}
			
			// Open secondary camera.
			Reference<CameraController> l_CameraController = new Reference<CameraController>();
			l_OpenResult = m_CameraDeviceManager.openCamera(i_CameraType, l_CameraController);
			CameraController l_Camera = l_CameraController.target;
			this.cameraType.setValue(propertyOwnerKey, i_CameraType);
			this.cameraController.setValue(propertyOwnerKey, l_Camera);
			if(l_Camera == null)
				LOG.E(TAG, "openSecondaryCamera() - Fail to open camera : " + l_OpenResult);
			
			// Update state.
			m_IsOpeningCamera = false;
			
			// Setup auto focus mode.
			if(l_Camera != null)
			{
				l_Camera.setFocusMode("continuous-picture");
				l_Camera.setFocusAreas(null);
				l_Camera.setMeteringAreas(null);
				l_Camera.doSetCameraParameters();
			}
			
			// Check dual-camera state.
			if(l_PreviewStarted)
			{
				// Record log.
				LOG.V(TAG, "openSecondaryCamera() - Restart primary preview");
				
				// Start primary preview.
				this.getCameraThread().startPreview();
			}
		}
		
		// Complete.
		return l_OpenResult;
	}

	/**
	 * Process final image.
	 */
	private void processFinalImage()
	{
		// Check state.
		if(m_CaptureHandle == null)
		{
			LOG.E(TAG, "processFinalImage() - No capture handle");
			return;
		}
		if(!m_IsPrimaryJpegReceived)
		{
			LOG.E(TAG, "processFinalImage() - Primary JPEG is not received yet");
			return;
		}
		if(!m_IsSecondaryJpegReceived)
		{
			LOG.E(TAG, "processFinalImage() - Secondary JPEG is not received yet");
			return;
		}
		if(captureStyle.equals(CaptureStyle.HumanJoint) && m_IsSecondaryAFSupported && m_SecondaryInfJpeg == null)
		{
			LOG.E(TAG, "processFinalImage() - Secondary infinity JPEG is not received yet");
			return;
		}
		
		// Send message to start exit bounce
		this.sendMessage(m_UI, 10010);
		
		// Set preview bounds on secondary camera JPEG
		Rect l_OriginalPreviewBounds = this.getCameraActivity().getPreviewSurfaceHitRect();
		int l_PreviewSurfaceWidth = l_OriginalPreviewBounds.width();
		int l_PreviewSurfaceHeight = l_OriginalPreviewBounds.height();
		RectF l_TempBound;
		Size l_PrimaryImageSize = ImageUtility.getPixelSize(m_PrimaryJpeg);
		Size l_SecondarySize = ImageUtility.getPixelSize(m_SecondaryJpeg);
		RectF l_SecondaryBound;
		
		// Create instances.
		if(m_SecondaryPreviewBound == null)
			m_SecondaryPreviewBound = new RectF();
		if(m_SecondaryPreviewBorderBound == null)
			m_SecondaryPreviewBorderBound = new Rect();
		RectF l_PreviewBound = new RectF(m_UI.getPreviewBound());
		l_PreviewBound.offset(-l_OriginalPreviewBounds.left, -l_OriginalPreviewBounds.top);
		
		// Record log.
		LOG.V(TAG, "processFinalImage() - tmpBound=", l_PreviewBound.left, ", ", l_PreviewBound.top, ", ", l_PreviewBound.right,", ", l_PreviewBound.bottom);
		
		l_TempBound = m_SecondaryPreviewBound;
		UIRotation l_CaptureRotation = this.getCameraThread().captureRotation.getValue();
		switch(l_CaptureRotation)
		{
			case Landscape: 
				{
					double l_WidthScale = (double)l_PrimaryImageSize.width / l_PreviewSurfaceWidth;
					double l_HeightScale = (double)l_PrimaryImageSize.height / l_PreviewSurfaceHeight;
					l_TempBound.set( (float)(l_PreviewBound.left * l_WidthScale), 
									(float)(l_PreviewBound.top * l_HeightScale), 
									(float)(l_PreviewBound.right * l_WidthScale), 
									(float)(l_PreviewBound.bottom * l_HeightScale)
								);
				}
				break;
			case Portrait: 
				{
					double l_WidthScale = (double)l_PrimaryImageSize.width / l_PreviewSurfaceHeight;
					double l_HeightScale = (double)l_PrimaryImageSize.height / l_PreviewSurfaceWidth;
					l_TempBound.set( (float)(l_PrimaryImageSize.width - l_PreviewBound.bottom * l_WidthScale), 
									(float)(l_PreviewBound.left * l_HeightScale), 
									(float)(l_PrimaryImageSize.width - l_PreviewBound.top * l_WidthScale), 
									(float)(l_PreviewBound.right * l_HeightScale)
								);
				}
				break;
			case InverseLandscape: 
				{
					double l_WidthScale = (double)l_PrimaryImageSize.width / l_PreviewSurfaceWidth;
					double l_HeightScale = (double)l_PrimaryImageSize.height / l_PreviewSurfaceHeight;
					l_TempBound.set( (float)(l_PrimaryImageSize.width - l_PreviewBound.right * l_WidthScale), 
									(float)(l_PrimaryImageSize.height - l_PreviewBound.bottom * l_HeightScale), 
									(float)(l_PrimaryImageSize.width - l_PreviewBound.left * l_WidthScale), 
									(float)(l_PrimaryImageSize.height - l_PreviewBound.top * l_HeightScale)
								);
				}
				break;
			case InversePortrait: 
				{
					double l_WidthScale = (double)l_PrimaryImageSize.width / l_PreviewSurfaceHeight;
					double l_HeightScale = (double)l_PrimaryImageSize.height / l_PreviewSurfaceWidth;
					l_TempBound.set( (float)(l_PreviewBound.top * l_WidthScale), 
									(float)(l_PrimaryImageSize.height - l_PreviewBound.right * l_HeightScale), 
									(float)(l_PreviewBound.bottom * l_WidthScale), 
									(float)(l_PrimaryImageSize.height - l_PreviewBound.left * l_HeightScale)
								);
				}
				break;
		};
		l_SecondaryBound = l_TempBound;
		
		// Generate bound for the image border line.
		l_SecondaryBound.round(m_SecondaryPreviewBorderBound);
		m_SecondaryPreviewBorderBound.inset( -8, -8);
		
		// Check file counter.
		if(m_DirectoryCounter == null || m_FileCounter == null)
		{
			// Notify camera thread.
			this.getCameraThread().notifyTakingPictureFailed(m_CaptureHandle, CaptureFailedReason.Unknown);
			
			// Notify that saving has been failed.
			this.sendMessage(m_UI, 10009);
			return;
		}
		
		// Process image.
		Bitmap l_FinalBitmap = null;
		Bitmap[] l_ReviewBitmaps = null;
		boolean l_IsReviewNeeded = m_IsReviewImageNeeded;
		SaveImageTask l_SaveTask = null;
		try
		{
			// Stop previews.
			{
				// Stop primary preview.
				CameraController l_PrimaryCamera = this.getCameraController();
				if(l_PrimaryCamera != null)
				{
					l_PrimaryCamera.stopPreview();
				}
				
				// Stop secondary preview.
				CameraController l_SecondaryCamera = cameraController.getValue();
				if(l_SecondaryCamera != null)
				{
					l_SecondaryCamera.stopPreview();
				}
			}
			
			// Start profiling timer.
			Handle l_ProfilerHandle = Profiler.startTimer("DualCamera.StitchImages.Start");
			
			// Process image.
			switch(captureStyle.getValue())
			{
				case Normal: 
					{
						// Extract EXIF.
						Hashtable<String, String> l_Exif = ImageUtility.extractExif(m_PrimaryJpeg);
						
						// Process images.
						l_FinalBitmap = this.processNormalDualCameraImage(m_PrimaryJpeg, m_SecondaryJpeg, l_SecondaryBound, true);
						
						// Create save task.
						l_SaveTask = new SaveBitmapImageTask(this.getCameraThread(), m_CaptureHandle, l_FinalBitmap, l_Exif, m_DirectoryCounter, m_FileCounter);
						
						// Review image is unnecessary here.
						l_IsReviewNeeded = false;
					}
					break;
					
				case HalfSplit: 
					{
						// Extract EXIF.
						Hashtable<String, String> l_Exif = ImageUtility.extractExif(m_PrimaryJpeg);
						
						// Prepare review bitmap.
						if(l_IsReviewNeeded)
							l_ReviewBitmaps = new Bitmap[2];
						
						// Process bitmap.
						l_FinalBitmap = this.processHalfSplitImage(m_PrimaryJpeg, m_SecondaryJpeg, 1f - m_SplitPrimaryRatioTop, 1f - m_SplitPrimaryRatioBottom, l_ReviewBitmaps);
						
						// Create save task.
						l_SaveTask = new SaveHalfSplitImageTask(DualCameraController.this, m_CaptureHandle, m_PreviousHalfSplitImageContentUri, l_FinalBitmap, l_ReviewBitmaps, l_Exif, m_DirectoryCounter, m_FileCounter);
					}
					break;
					
				case HumanJoint: 
					{
						// Allocate buffer.
						ByteBuffer l_OutputBuffer = ByteBuffer.allocateDirect(l_PrimaryImageSize.width * l_PrimaryImageSize.height * 4);
						ByteBuffer l_SecondaryOutputBuffer = ByteBuffer.allocateDirect(l_SecondarySize.width * l_SecondarySize.height * 1);
						Reference<Integer> l_SecondaryBlockDataSize = new Reference<Integer>();		// ref::uint32_t
						Reference<Integer> l_SecondaryMaskDataSize = new Reference<Integer>();		// ref::uint32_t
						Reference<Integer> l_EngineVersion = new Reference<Integer>();				// ref::uint32_t
						
						// Do Image Joint
						Rect[] l_SecondaryBounds = new Rect[]{ new Rect(), new Rect(), new Rect() };
						l_SecondaryBound.round(l_SecondaryBounds[0]);
						float[] l_AccelerometerValues;
						float[] l_InfAccelerometerValues;
						synchronized(m_LastAccelerometerValues)
						{
							l_AccelerometerValues = m_TakingPictureAccelerometerValues.clone();
							l_InfAccelerometerValues = m_InfPictureAccelerometerValues.clone();
						}
						processHumanJointImage(l_OutputBuffer, l_SecondaryOutputBuffer, l_EngineVersion, l_SecondaryBlockDataSize, l_SecondaryMaskDataSize, l_SecondaryBounds, l_AccelerometerValues, l_InfAccelerometerValues);
						
						// Create bitmpa.
						l_FinalBitmap = Bitmap.createBitmap(l_PrimaryImageSize.width, l_PrimaryImageSize.height, Bitmap.Config.ARGB_8888);
						l_FinalBitmap.copyPixelsFromBuffer(l_OutputBuffer);
						
						// Record log.
						LOG.V(TAG, "processFinalImage() - Secondary image data size = ", l_SecondaryBlockDataSize.target);
						LOG.V(TAG, "processFinalImage() - Mask image data size = ", l_SecondaryMaskDataSize.target);
						
						// Create encoded secondary data buffer.
						byte[] l_EncodedSecondaryImageBuffer = new byte[l_SecondaryBlockDataSize.target + l_SecondaryMaskDataSize.target];
						l_SecondaryOutputBuffer.position(0);
						l_SecondaryOutputBuffer.get(l_EncodedSecondaryImageBuffer);
						
						// Record log.
						LOG.V(TAG, "processFinalImage() - Secondary image bounds = ", l_SecondaryBounds[0]);
						
						// Create save task.
						l_SaveTask = new SaveHumanJointImageTask(this.getCameraThread(), m_CaptureHandle, m_DirectoryCounter, m_FileCounter, 
								l_EngineVersion.target != null ? l_EngineVersion.target : 0,
								l_FinalBitmap, m_PrimaryJpeg, m_SecondaryJpeg, m_SecondaryInfJpeg, 
								l_EncodedSecondaryImageBuffer, (int)l_SecondaryMaskDataSize.target, l_SecondaryBounds, 
								l_AccelerometerValues, l_InfAccelerometerValues, m_InfinityFocusSteps);
					}
					break;
			};
			
			// Check interval.
			Profiler.checkInterval(l_ProfilerHandle, "DualCamera.StitchImages.End");
			
			// Process review image.
			if(l_IsReviewNeeded && l_FinalBitmap != null && l_ReviewBitmaps == null)
			{
				// Get capture rotation.
				UIRotation l_CaptureRotation2 = this.getCameraThread().captureRotation.getValue();
				
				// Generate the bitmap object that has proper size to review image on UI.
				Size l_MaxSize = (l_CaptureRotation2.isPortrait() == UIRotation.SCREEN_ROTATION.isPortrait()) ? 
					new Size(ScreenResolution.CURRENT.actualWidth, ScreenResolution.CURRENT.actualHeight) : 
					new Size(ScreenResolution.CURRENT.actualHeight, ScreenResolution.CURRENT.actualWidth);
				Size l_ReviewSize = ImageUtility.getRatioStretchSize(l_MaxSize, new Size(l_FinalBitmap.getWidth(), l_FinalBitmap.getHeight()));
				l_ReviewBitmaps = new Bitmap[] { Bitmap.createScaledBitmap(l_FinalBitmap, l_ReviewSize.width, l_ReviewSize.height, true) };
				
				// Adjust bitmap direction to portrait.
				switch(l_CaptureRotation2)
				{
					case Portrait: 
						l_ReviewBitmaps[0] = ImageUtility.rotateBitmap(l_ReviewBitmaps[0], 270, true);
						break;
						
					case InverseLandscape: 
						l_ReviewBitmaps[0] = ImageUtility.rotateBitmap(l_ReviewBitmaps[0], 180, true);
						break;
						
					case InversePortrait: 
						l_ReviewBitmaps[0] = ImageUtility.rotateBitmap(l_ReviewBitmaps[0], 90, true);
						break;
				}
			}
			
			// Send message.
			if(!captureStyle.equals(CaptureStyle.HalfSplit))
			{
				// Send message back into main thread.
				this.sendMessage(m_UI, 10011, 0, 0, new Object[] { true, l_ReviewBitmaps });
			}
			else
			{
				// Result is sent after half-split image has been saved.
				LOG.W(TAG, "processFinalImage() - Waiting for saving half-split image");
			}
		}
		catch(Throwable e)
		{
			// Notify that saving has been failed.
			LOG.E(TAG, "processFinalImage() - Fail to process final image", e);
			this.sendMessage(m_UI, 10011, 0, 0, new Object[] { false, null });
		}
		
		// Save image to file.
		if(l_SaveTask != null)
		{
			this.getCameraThread().saveImage(l_SaveTask);
		}
	}

	/**
	 * Process final image for half-split mode.
	 * @param i_PrimaryJpeg Primary JPEG raw data.
	 * @param i_SecondaryJpeg Secondary JPEG raw data.
	 * @param i_TopSecondaryRatio The frame ratio of top part for secondary image, value from 0.0 to 1.0, 0.0 means no secondary part in top of frame.
	 * @param i_BottomSecondaryRatio The frame ratio of bottom part for secondary image, value from 0.0 to 1.0, 0.0 means no secondary part in bottom of frame.
	 * @param o_ReviewBitmap The Bitmap objects used to receive sized bitmap, used for review bitmap animation.
	 * @return Processed image.
	 */
	private Bitmap processHalfSplitImage(byte[] i_PrimaryJpeg, byte[] i_SecondaryJpeg, float i_TopSecondaryRatio, float i_BottomSecondaryRatio, Bitmap[] o_ReviewBitmap) throws IOException
	{
		// Check ratio.
		if(i_TopSecondaryRatio < 0.25f)
		{
			i_TopSecondaryRatio = 0.25f;
		}
		else if(i_TopSecondaryRatio + 0.25f > 1f)
		{
			i_TopSecondaryRatio = 0.75f;
		}
		if(i_BottomSecondaryRatio < 0.25f)
		{
			i_BottomSecondaryRatio = 0.25f;
		}
		else if(i_BottomSecondaryRatio + 0.25f > 1f)
		{
			i_BottomSecondaryRatio = 0.75f;
		}
		
		Size l_PrimaryImageSize, l_SecondaryImageSize;
		UIRotation l_CaptureRotation = this.getCameraThread().captureRotation.getValue();
		
		// Create bitmap object for the result of merged image.
		l_PrimaryImageSize = ImageUtility.getPixelSize(i_PrimaryJpeg);
		l_SecondaryImageSize = ImageUtility.getPixelSize(i_SecondaryJpeg);
		Size l_ResultImageSize = new Size(
			Math.min(l_PrimaryImageSize.width, l_SecondaryImageSize.width),
			Math.min(l_PrimaryImageSize.height, l_SecondaryImageSize.height)
		);
		Bitmap l_ResultBitmap = Bitmap.createBitmap(l_ResultImageSize.width, l_ResultImageSize.height, Bitmap.Config.ARGB_8888);
		
		// Calculate the ratio of each camera.
		float l_BottomRatio = Math.min(i_TopSecondaryRatio, i_BottomSecondaryRatio);
		float l_TopRatio = Math.max(i_TopSecondaryRatio, i_BottomSecondaryRatio);
		float l_BottomSecondaryRatio = 1f - l_TopRatio;
		float l_TopSecondaryRatio = 1f - l_BottomRatio;
		
		// Calculate region of each camera.
		Rect l_PrimaryRegion = new Rect(), l_SecondaryRegion = new Rect();
		Rect l_PrimaryDrawingRegion = new Rect(), l_SecondaryDrawingRegion = new Rect();
		switch(l_CaptureRotation)
		{
			case Landscape: 
				// Load primary region.
				if(m_PrimaryBitmap == null)
				{
					int l_Right = (int)(l_PrimaryImageSize.width * 0.75);
					int l_Left = l_Right - (int)(l_PrimaryImageSize.width * l_TopSecondaryRatio);
					if(l_Left < 0)
					{
						l_Right -= l_Left;
						l_Left = 0;
					}
					l_PrimaryRegion.set(l_Left, 0, l_Right, l_PrimaryImageSize.height);
				}
				else
					l_PrimaryRegion.set(0, 0, m_PrimaryBitmap.getWidth(), m_PrimaryBitmap.getHeight());
				
				// Set region in which primary camera image will be drawn.
				l_PrimaryDrawingRegion.set((int)(l_ResultImageSize.width * l_BottomRatio), 0, l_ResultImageSize.width, l_ResultImageSize.height);
				
				// Load secondary region.
				if(m_SecondaryBitmap == null)
				{
					int l_Left = (int)(l_SecondaryImageSize.width * 0.25);
					int l_Right = l_Left + (int)(l_SecondaryImageSize.width * l_TopRatio);
					if(l_Right > l_SecondaryImageSize.width)
					{
						l_Left -= l_Right - l_SecondaryImageSize.width;
						l_Right = l_SecondaryImageSize.width;
					}
					l_SecondaryRegion.set(l_Left, 0, l_Right, l_SecondaryImageSize.height);
				}
				else
					l_SecondaryRegion.set(0, 0, m_SecondaryBitmap.getWidth(), m_SecondaryBitmap.getHeight());
				
				// Set region in which secondary camera image will be drawn.
				l_SecondaryDrawingRegion.set(0, 0, (int)(l_ResultImageSize.width * l_TopRatio), l_ResultImageSize.height);
				break;
				
			case Portrait: 
				// Load primary region.
				if(m_PrimaryBitmap == null)
				{
					int l_Bottom = (int)(l_PrimaryImageSize.height * 0.75);
					int l_Top = l_Bottom - (int)(l_PrimaryImageSize.height * l_TopSecondaryRatio);
					if(l_Top < 0)
					{
						l_Bottom -= l_Top;
						l_Top = 0;
					}
					l_PrimaryRegion.set(0, l_Top, l_PrimaryImageSize.width, l_Bottom);
				}
				else
					l_PrimaryRegion.set(0, 0, m_PrimaryBitmap.getWidth(), m_PrimaryBitmap.getHeight());
				
				// Set region in which primary camera image will be drawn.
				l_PrimaryDrawingRegion.set(0, (int)(l_ResultImageSize.height * l_BottomRatio), l_ResultImageSize.width, l_ResultImageSize.height);
				
				// Load secondary region.
				if(m_SecondaryBitmap == null)
				{
					int l_Top = (int)(l_SecondaryImageSize.height * 0.25);
					int l_Bottom = l_Top + (int)(l_SecondaryImageSize.height * l_TopRatio);
					if(l_Bottom > l_SecondaryImageSize.height)
					{
						l_Top -= l_Bottom - l_SecondaryImageSize.height;
						l_Bottom = l_SecondaryImageSize.height;
					}
					l_SecondaryRegion.set(0, l_Top, l_SecondaryImageSize.width, l_Bottom);
				}
				else
					l_SecondaryRegion.set(0, 0, m_SecondaryBitmap.getWidth(), m_SecondaryBitmap.getHeight());
				
				// Set region in which secondary camera image will be drawn.
				l_SecondaryDrawingRegion.set(0, 0, l_ResultImageSize.width, (int)(l_ResultImageSize.height * l_TopRatio));
				break;
				
			case InverseLandscape: 
				// Load primary region.
				if(m_PrimaryBitmap == null)
				{
					int l_Left = (int)(l_PrimaryImageSize.width * 0.25);
					int l_Right = l_Left + (int)(l_PrimaryImageSize.width * l_TopSecondaryRatio);
					if(l_Right > l_PrimaryImageSize.width)
					{
						l_Left -= l_Right - l_PrimaryImageSize.width;
						l_Right = l_PrimaryImageSize.width;
					}
					l_PrimaryRegion.set(l_Left, 0, l_Right, l_PrimaryImageSize.height);
				}
				else
					l_PrimaryRegion.set(0, 0, m_PrimaryBitmap.getWidth(), m_PrimaryBitmap.getHeight());
				
				// Set region in which primary camera image will be drawn.
				l_PrimaryDrawingRegion.set(0, 0, (int)(l_ResultImageSize.width * l_TopSecondaryRatio), l_ResultImageSize.height);
				
				// Load secondary region.
				if(m_SecondaryBitmap == null)
				{
					int l_Left = (int)(l_SecondaryImageSize.width * 0.75);
					int l_Right = l_Left - (int)(l_SecondaryImageSize.width * l_TopRatio);
					if(l_Right < 0)
					{
						l_Left -= l_Right;
						l_Right = 0;
					}
					l_SecondaryRegion.set(l_Right, 0, l_Left, l_SecondaryImageSize.height);
				}
				else
					l_SecondaryRegion.set(0, 0, m_SecondaryBitmap.getWidth(), m_SecondaryBitmap.getHeight());
				
				// Set region in which secondary camera image will be drawn.
				l_SecondaryDrawingRegion.set((int)(l_ResultImageSize.width * l_BottomSecondaryRatio), 0, l_ResultImageSize.width, l_ResultImageSize.height);
				break;
				
			case InversePortrait: 
				// Load primary region.
				if(m_PrimaryBitmap == null)
				{
					int l_Top = (int)(l_PrimaryImageSize.height * 0.25);
					int l_Bottom = l_Top + (int)(l_PrimaryImageSize.height * l_TopSecondaryRatio);
					if(l_Bottom > l_PrimaryImageSize.height)
					{
						l_Top -= l_Bottom - l_PrimaryImageSize.height;
						l_Bottom = l_PrimaryImageSize.height;
					}
					l_PrimaryRegion.set(0, l_Top, l_PrimaryImageSize.width, l_Bottom);
				}
				else
					l_PrimaryRegion.set(0, 0, m_PrimaryBitmap.getWidth(), m_PrimaryBitmap.getHeight());
				
				// Set region in which primary camera image will be drawn.
				l_PrimaryDrawingRegion.set(0, 0, l_ResultImageSize.width, (int)(l_ResultImageSize.height * l_TopSecondaryRatio));
				
				// Load secondary region.
				if(m_SecondaryBitmap == null)
				{
					int l_Top = (int)(l_SecondaryImageSize.height * 0.75);
					int l_Bottom = l_Top - (int)(l_SecondaryImageSize.height * l_TopRatio);
					if(l_Bottom < 0)
					{
						l_Top -= l_Bottom;
						l_Bottom = 0;
					}
					l_SecondaryRegion.set(0, l_Bottom, l_SecondaryImageSize.width, l_Top);
				}
				else
					l_SecondaryRegion.set(0, 0, m_SecondaryBitmap.getWidth(), m_SecondaryBitmap.getHeight());
				
				// Set region in which secondary camera image will be drawn.
				l_SecondaryDrawingRegion.set(0, (int)(l_ResultImageSize.height * l_BottomSecondaryRatio), l_ResultImageSize.width, l_ResultImageSize.height);
				break;
		};
		
		// Load both images.
		Bitmap l_PrimaryBitmap = m_PrimaryBitmap;
		BitmapFactory.Options l_BitmapDecodingOptions = new BitmapFactory.Options();
		ConditionVariable l_PrimaryImageLoadingFlag;
		Reference<Bitmap> l_PrimaryBitmapRef;
		if(l_PrimaryBitmap == null)
		{
			LOG.V(TAG, "processHalfSplitImage() - Load primary image");
			l_PrimaryImageLoadingFlag = new ConditionVariable(false);
			l_BitmapDecodingOptions.inMutable = false;
			l_BitmapDecodingOptions.inPreferQualityOverSpeed = true;
			l_BitmapDecodingOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
			l_PrimaryBitmapRef = new Reference<Bitmap>();
			Runnable l_PrimaryImageLoader = new Runnable()
			{
				@Override public void run()
				{
					try
					{
						l_PrimaryBitmapRef.target = BitmapRegionDecoder.newInstance(i_PrimaryJpeg, 0, i_PrimaryJpeg.length, true).decodeRegion(l_PrimaryRegion, l_BitmapDecodingOptions);
					}
					catch(IOException e)
					{
						LOG.E(TAG, "processHalfSplitImage() - Fail to load primary image", e);
					}
					finally
					{
						l_PrimaryImageLoadingFlag.open();
					}
				}
			};
			if(m_SharedBackgroundWorker == null)
				m_SharedBackgroundWorker = this.getComponent(TaskQueueComponent.class);
			if(m_SharedBackgroundWorker == null || m_SharedBackgroundWorker.enqueueTask(l_PrimaryImageLoader) == null)
				l_PrimaryImageLoader.run();
		}
		else
		{
			LOG.V(TAG, "processHalfSplitImage() - Use existent primary image");
			l_PrimaryImageLoadingFlag = null;
			l_PrimaryBitmapRef = null;
		}
		Bitmap l_SecondaryBitmap;
		if(m_SecondaryBitmap == null)
		{
			LOG.V(TAG, "processHalfSplitImage() - Load secondary image");
			l_SecondaryBitmap = BitmapRegionDecoder.newInstance(i_SecondaryJpeg, 0, i_SecondaryJpeg.length, true).decodeRegion(l_SecondaryRegion, l_BitmapDecodingOptions);
		}
		else
		{
			LOG.V(TAG, "processHalfSplitImage() - Use existent secondary image");
			l_SecondaryBitmap = m_SecondaryBitmap;
		}
		if(l_PrimaryImageLoadingFlag != null)
		{
			LOG.V(TAG, "processHalfSplitImage() - Waiting for primary image");
			l_PrimaryImageLoadingFlag.block();
			l_PrimaryBitmap = l_PrimaryBitmapRef.target;
		}
		
		// Create drawing material.
		Canvas l_Canvas = new Canvas(l_ResultBitmap);
		
		// Draw primary image.
		l_PrimaryRegion.offsetTo(0, 0);
		l_Canvas.drawBitmap(l_PrimaryBitmap, l_PrimaryRegion, l_PrimaryDrawingRegion, null);
		
		// Create clip path to draw secondary image.
		l_SecondaryRegion.offsetTo(0, 0);
		android.graphics.Path l_ClipPath = new android.graphics.Path();
		switch(l_CaptureRotation)
		{
			case Landscape: 
				// Clip left.
				l_ClipPath.moveTo(l_SecondaryDrawingRegion.left, l_SecondaryDrawingRegion.top);
				l_ClipPath.lineTo(l_ResultImageSize.width * i_TopSecondaryRatio, l_SecondaryDrawingRegion.top);
				l_ClipPath.lineTo(l_ResultImageSize.width * i_BottomSecondaryRatio, l_SecondaryDrawingRegion.bottom);
				l_ClipPath.lineTo(l_SecondaryDrawingRegion.left, l_SecondaryDrawingRegion.bottom);
				break;
				
			case Portrait: 
				// Clip top.
				l_ClipPath.moveTo(l_SecondaryDrawingRegion.left, l_SecondaryDrawingRegion.top);
				l_ClipPath.lineTo(l_SecondaryDrawingRegion.right, l_SecondaryDrawingRegion.top);
				l_ClipPath.lineTo(l_SecondaryDrawingRegion.right, l_ResultImageSize.height * i_TopSecondaryRatio);
				l_ClipPath.lineTo(l_SecondaryDrawingRegion.left, l_ResultImageSize.height * i_BottomSecondaryRatio);
				break;
				
			case InverseLandscape: 
				// Clip right.
				l_ClipPath.moveTo(l_ResultImageSize.width * (1f - i_BottomSecondaryRatio), l_SecondaryDrawingRegion.top);
				l_ClipPath.lineTo(l_ResultImageSize.width, l_SecondaryDrawingRegion.top);
				l_ClipPath.lineTo(l_ResultImageSize.width, l_SecondaryDrawingRegion.bottom);
				l_ClipPath.lineTo(l_ResultImageSize.width * (1f - i_TopSecondaryRatio), l_SecondaryDrawingRegion.bottom);
				break;
				
			case InversePortrait: 
				// Clip bottom.
				l_ClipPath.moveTo(l_SecondaryDrawingRegion.left, l_ResultImageSize.height * (1f - i_TopSecondaryRatio));
				l_ClipPath.lineTo(l_SecondaryDrawingRegion.right, l_ResultImageSize.height * (1f - i_BottomSecondaryRatio));
				l_ClipPath.lineTo(l_SecondaryDrawingRegion.right, l_SecondaryDrawingRegion.bottom);
				l_ClipPath.lineTo(l_SecondaryDrawingRegion.left, l_SecondaryDrawingRegion.bottom);
				break;
		}
		l_ClipPath.close();
		l_Canvas.clipPath(l_ClipPath);
		
		// Draw secondary image.
		l_Canvas.drawBitmap(l_SecondaryBitmap, l_SecondaryRegion, l_SecondaryDrawingRegion, null);
		
		// Draw review bitmap.
		if(o_ReviewBitmap != null)
		{
			// Check bitmap array.
			if(o_ReviewBitmap.length >= 2)
			{
				// Get capture rotation.
				UIRotation l_CaptureRotation2 = this.getCameraThread().captureRotation.getValue();
				
				// Prepare review bitmap for primary image.
				Size l_MaxSize = null;
				if(UIRotation.SCREEN_ROTATION.isLandscape() == l_CaptureRotation2.isLandscape())
					l_MaxSize = new Size(ScreenResolution.CURRENT.actualWidth, ScreenResolution.CURRENT.actualHeight);
				else
					l_MaxSize = new Size(ScreenResolution.CURRENT.actualHeight, ScreenResolution.CURRENT.actualWidth);
				Size l_ReviewSize = new Size();
				ImageUtility.getRatioStretchSize(l_MaxSize.width, l_MaxSize.height, l_PrimaryRegion.width(), l_PrimaryRegion.height(), false, l_ReviewSize);
				o_ReviewBitmap[0] = Bitmap.createScaledBitmap(l_PrimaryBitmap, l_ReviewSize.width, l_ReviewSize.height, true);
				if(o_ReviewBitmap[0] == l_PrimaryBitmap)
					o_ReviewBitmap[0] = l_PrimaryBitmap.copy(l_PrimaryBitmap.getConfig(), false);
				
				// Adjust bitmap direction to portrait.
				switch(l_CaptureRotation2)
				{
					case Portrait: 
						o_ReviewBitmap[0] = ImageUtility.rotateBitmap(o_ReviewBitmap[0], 270, true);
						break;
						
					case InverseLandscape: 
						o_ReviewBitmap[0] = ImageUtility.rotateBitmap(o_ReviewBitmap[0], 180, true);
						break;
						
					case InversePortrait: 
						o_ReviewBitmap[0] = ImageUtility.rotateBitmap(o_ReviewBitmap[0], 90, true);
						break;
				}
				
				// Prepare review bitmap for secondary image.
				ImageUtility.getRatioStretchSize(l_MaxSize.width, l_MaxSize.height, l_SecondaryRegion.width(), l_SecondaryRegion.height(), false, l_ReviewSize);
				o_ReviewBitmap[1] = Bitmap.createScaledBitmap(l_SecondaryBitmap, l_ReviewSize.width, l_ReviewSize.height, true);
				if(o_ReviewBitmap[1] == l_SecondaryBitmap)
					o_ReviewBitmap[1] = l_SecondaryBitmap.copy(l_SecondaryBitmap.getConfig(), false);
				
				// Adjust bitmap direction to portrait.
				switch(l_CaptureRotation2)
				{
					case Portrait: 
						o_ReviewBitmap[1] = ImageUtility.rotateBitmap(o_ReviewBitmap[1], 270, true);
						break;
						
					case InverseLandscape: 
						o_ReviewBitmap[1] = ImageUtility.rotateBitmap(o_ReviewBitmap[1], 180, true);
						break;
						
					case InversePortrait: 
						o_ReviewBitmap[1] = ImageUtility.rotateBitmap(o_ReviewBitmap[1], 90, true);
						break;
				}
			}
			else
				LOG.E(TAG, "processHalfSplitImage() - Invalid review image count : " + o_ReviewBitmap.length);
		}
		
		// Cache original bitmap object.
		m_PrimaryBitmap = l_PrimaryBitmap;
		m_SecondaryBitmap = l_SecondaryBitmap;
		
		// Return result bitmap.
		return l_ResultBitmap;
	}

	/**
	 * Process human-joint image.
	 * @param i_Output Buffer to receive joint image pixels.
	 * @param i_SecondaryOutput Buffer to receive encoded secondary image data.
	 * @param io_EngineVersion Reference to receive engine version.
	 * @param io_SecondaryImageDataSize Reference to receive secondary image data size.
	 * @param io_SecondaryImageMaskSize Reference to receive secondary mask data size.
	 * @param i_SecondaryBounds Secondary image bounds.
	 * @param i_AccelerometerValues Accelerometer values when taking picture.
	 * @param i_InfAccelerometerValues Accelerometer values when taking infinity picture.
	 */
	private void processHumanJointImage(Buffer i_Output, Buffer i_SecondaryOutput, Reference<Integer> io_EngineVersion, 
		Reference<Integer> io_SecondaryImageDataSize, Reference<Integer> io_SecondaryImageMaskSize, 
		Rect[] i_SecondaryBounds, float[] i_AccelerometerValues, float[] i_InfAccelerometerValues)
	{
		// Check controller.
		if(cameraController.isNull())
			throw new RuntimeException("No secondary camera controller.");
		
		// Load library.
		if(!loadHumanJointLibrary())
			throw new RuntimeException("Fail to load human-joint library.");
		
		// Update camera parameters.
		try
		{
			cameraController.getValue().updateCameraParameters();
		}
		catch(Throwable e)
		{
			LOG.E(TAG, "processHumanJointImage() - Fail to update secondary camera parameters", e);
		}
		
		// Create secondary face infomation from return parameters.
		FaceInfo[] l_PrimaryObjects = null;
		FaceInfo[] l_SecondaryFaces = null;
		FaceInfo l_SecondaryStableFace = null;
		
		// Parse secondary stable face.
		String l_SecondaryStableFaceParameter = cameraController.getValue().getStringCameraParameter("front-stable-face");
		if(l_SecondaryStableFaceParameter != null)
		{
			// Split value.
			// left,top,width,height,reliability
			String[] l_ValueFields = l_SecondaryStableFaceParameter.split("\\,");
			if(l_ValueFields.length == 5)
			{
				try
				{
					// Parse value.
					int l_Left = Integer.parseInt(l_ValueFields[0]);
					int l_Top = Integer.parseInt(l_ValueFields[1]);
					int l_Right = Integer.parseInt(l_ValueFields[2]) + l_Left;
					int l_Bottom = Integer.parseInt(l_ValueFields[3]) + l_Top;
					float l_Confidence = Float.parseFloat(l_ValueFields[4]);
					
					// Setup secondary stable face.
					l_SecondaryStableFace = new FaceInfo(l_Left, l_Top, l_Right, l_Bottom, l_Confidence);
					
					// Record log.
					LOG.V(TAG, "processHumanJointImage() - 'front-stable-face' parameter : " + l_SecondaryStableFaceParameter);
				}
				catch(NumberFormatException e)
				{
					// Invalid format.
					LOG.E(TAG, "processHumanJointImage() - Invalid 'front-stable-face' parameter : " + l_SecondaryStableFaceParameter);
				}
			}
			else
			{
				// Invalid format.
				LOG.E(TAG, "processHumanJointImage() - Invalid 'front-stable-face' parameter : " + l_SecondaryStableFaceParameter);
			}
		}
		else
			LOG.E(TAG, "processHumanJointImage() - No 'front-stable-face' parameter");
		
		// Cache primary faces.
		if(m_LastPrimaryObjects != null && m_LastPrimaryObjects.length > 0)
		{
			// Create array.
			l_PrimaryObjects = new FaceInfo[m_LastPrimaryObjects.length];
			
			// Convert faces.
			for(int i = l_PrimaryObjects.length - 1; i >= 0; --i)
			{
				l_PrimaryObjects[i] = new FaceInfo(m_LastPrimaryObjects[i]);
			}
		}
		
		// Cache secondary faces.
		if(m_LastSecondaryFaces != null && m_LastSecondaryFaces.length > 0)
		{
			// Create array.
			l_SecondaryFaces = new FaceInfo[m_LastSecondaryFaces.length];
			
			// Convert faces.
			for(int i = l_SecondaryFaces.length - 1; i >= 0; --i)
			{
				l_SecondaryFaces[i] = new FaceInfo(m_LastSecondaryFaces[i]);
			}
		}
		
		// Load library.
		CameraNativeLibrary.load();
		
		// Process image.
		int l_Result = processHumanJointImage( m_PrimaryJpeg, l_PrimaryObjects,m_SecondaryJpeg, l_SecondaryFaces, m_SecondaryInfJpeg,
		i_Output, i_SecondaryOutput, io_SecondaryImageDataSize, io_SecondaryImageMaskSize, this.getCameraThread().captureRotation.getValue().deviceOrientation, i_AccelerometerValues, i_InfAccelerometerValues, i_SecondaryBounds, l_SecondaryStableFace, m_HumanJointMaskType.parameterValue, io_EngineVersion);
		
		// Use secondary stable face as third secondary bounds.
		if(i_SecondaryBounds.length >= 3 && l_SecondaryStableFace != null)
		{
			i_SecondaryBounds[2].left = l_SecondaryStableFace.left;
			i_SecondaryBounds[2].top = l_SecondaryStableFace.top;
			i_SecondaryBounds[2].right = l_SecondaryStableFace.right;
			i_SecondaryBounds[2].bottom = l_SecondaryStableFace.bottom;
		}
		
		// Check result?
		for(int i = 0; i < i_SecondaryBounds.length; ++i)
			LOG.V(TAG, "processHumanJointImage() - Secondary rect [", i, "", i_SecondaryBounds[i]);
		
		LOG.V(TAG, "processHumanJointImage() - Engine version : ", io_EngineVersion.target);
		if(l_Result != 0)
		{
			LOG.E(TAG, "processHumanJointImage() - Result : " + l_Result);
			if(l_Result == -1)
				throw new RuntimeException("Fail to stitch final image");
			
			// Build normal dual image instead.
			Size l_PrimaryImageSize = ImageUtility.getPixelSize(m_PrimaryJpeg);
			RectF l_SecondaryPreviewBounds = new RectF();
			RectF l_SecondaryImageBounds = new RectF();
			m_UI.getDefaultSecondaryPreviewBounds(CaptureStyle.Normal, l_SecondaryPreviewBounds, null, null, null);
			this.getSecondaryImageBounds(l_PrimaryImageSize, l_SecondaryPreviewBounds, l_SecondaryImageBounds, null);
			Bitmap l_Bitmap = this.processNormalDualCameraImage(m_PrimaryJpeg, m_SecondaryJpeg, l_SecondaryImageBounds, false);
			l_Bitmap.copyPixelsToBuffer(i_Output);
			l_Bitmap.recycle();
			i_Output.position(0);
			
			// Notify UI to update setting icon
			this.sendMessage(m_UI, 10020, l_Result, 0, null);
		}
	}

	/**
	 * Process final image for normal dual-camera.
	 */
	private Bitmap processNormalDualCameraImage(byte[] i_PrimaryJpeg, byte[] i_SecondaryJpeg, RectF i_ImageBound, boolean i_DrawBorder)
	{
		// Load primary image.
		LOG.V(TAG, "processFinalImage() - Load primary image");
		
		// Initialize bitmap decoding options.
		BitmapFactory.Options l_Options = new BitmapFactory.Options();
		l_Options.inMutable = true;
		l_Options.inPreferQualityOverSpeed = true;
		l_Options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		Bitmap l_DestinationImage = BitmapFactory.decodeByteArray(i_PrimaryJpeg, 0, i_PrimaryJpeg.length, l_Options);
		
		// Load secondary image.
		LOG.V(TAG, "processFinalImage() - Load secondary image");
		l_Options.inMutable = false;
		Bitmap l_SourceImage = BitmapFactory.decodeByteArray(i_SecondaryJpeg, 0, i_SecondaryJpeg.length, l_Options);
		
		// Halve secondary image while it is larger than twice the bounds.
		while(l_SourceImage.getWidth() / 2 > i_ImageBound.width())
			l_SourceImage = Bitmap.createScaledBitmap(l_SourceImage, l_SourceImage.getWidth() / 2, l_SourceImage.getHeight() / 2, true);
		
		// Create canvas.
		Canvas l_Canvas = new Canvas(l_DestinationImage);

		// Create paint material.
		Paint l_Paint = new Paint();
		l_Paint.setFilterBitmap(true);
		
		// Draw border.
		if(i_DrawBorder && m_SecondaryPreviewBorder != null)
			m_SecondaryPreviewBorder.draw(l_Canvas);
		
		// Draw secondary image.
		Rect l_SrcDstRect = new Rect(0, 0, l_SourceImage.getWidth(), l_SourceImage.getHeight());
		l_Canvas.drawBitmap(l_SourceImage, l_SrcDstRect, i_ImageBound, l_Paint);
		
		return l_DestinationImage;
	}

	/**
	 * Restore photo resolution provider.
	 * @param i_Priority Priority of request.
	 */
	private void restorePhotoResolutionProvider(int i_Priority)
	{
		if(m_PhotoResolutionProviderHandle != null)
		{
			m_CaptureResolutionManager.restorePhotoResolutionProvider(m_PhotoResolutionProviderHandle, i_Priority);
			m_PhotoResolutionProviderHandle = null;
		}
	}

	/**
	 * Select secondary camera when dualcamera is starting
	 * @return Seconary camera info
	 */
	final CameraType selectSecondaryCamera()
	{
		CameraType l_SecondaryCamera = null;
		switch(this.getPrimaryCameraType())
		{
			case Main: 
				l_SecondaryCamera = CameraType.Front;
				break;
				
			case Front: 
				l_SecondaryCamera = CameraType.Main;
				break;
		};
		
		return l_SecondaryCamera;
	}

	/**
	 * Set capture-style.
	 * @param i_CaptureStyle The capture style to be used, value can be "CaptureStyle.Normal", "CaptureStyle.HalfSplit" or "CaptureStyle.HumanJoint".
	 * @return Operation succeeded?
	 */
	@SuppressWarnings("synthetic-access")
	@Override
	public boolean setCaptureStyle(CaptureStyle i_CaptureStyle)
	{
		// Check parameter.
		if(i_CaptureStyle == null)
		{
			LOG.E(TAG, "setCaptureStyle() - No style specified");
			return false;
		}
		
		// Check thread.
		if(!this.isDependencyThread())
		{
			LOG.V(TAG, "setCaptureStyle(", i_CaptureStyle, ") - Called from another thread");
			if(!this.invokeAsync(new Runnable() 
			{
				@Override public void run() { setCaptureStyle(i_CaptureStyle); }
			}))
			{
				LOG.E(TAG, "setCaptureStyle() - Fail to perform cross-thread operation");
				return false;
			}
			return true;
		}
		
		if(m_CaptureHandle != null)
		{
			LOG.E(TAG, "setCaptureStyle() - Taking picture");
			return false;
		}
		
		LOG.V(TAG, "setCaptureStyle(", i_CaptureStyle, ")");
		
		// Update capture style.
		if(!captureStyle. setValue(propertyOwnerKey, i_CaptureStyle))
			return true;
		
		// Restart camera preview because capture style was changed during viewfinding.
		this.setPhotoResolutionProvider(0);
		if(this.isDualCameraEnabled.getValue().booleanValue())
		{
			if(this.getCameraThread().isPreviewStarted.getValue().booleanValue() )
			{
				this.getCameraThread().restartPreview(null);
			}
			else
			{
				this.getCameraThread().invalidateCameraParameters();
			}
		}
		
		return true;
	}

	/**
	 * Set photo resolution provider.
	 * @param i_Priority Priority of request.
	 */
	private void setPhotoResolutionProvider(int i_Priority)
	{
		// Check state.
		if(!this.isDualCameraEnabled.getValue().booleanValue())
		{
			// Restore photo resolution provider.
			this.restorePhotoResolutionProvider(i_Priority);
			return;
		}
		
		// Get photo resolution provider.
		PhotoResolutionProvider l_ResolutionProvider = null;
		if(captureStyle.equals(CaptureStyle.HumanJoint))
		{
			if(m_HumanJointPhotoResolutionProvider == null)
				m_HumanJointPhotoResolutionProvider = new WidePhotoResolutionProvider(this.getCameraActivity());
			l_ResolutionProvider = m_HumanJointPhotoResolutionProvider;
		}
		else
		{
			if(m_NormalPhotoResolutionProvider == null)
				m_NormalPhotoResolutionProvider = new PhotoResolutionProvider(this.getCameraActivity());
			l_ResolutionProvider = m_NormalPhotoResolutionProvider;
		}
		
		// Setup photo resolution provider.
		if(m_CaptureResolutionManager != null)
		{
			// Check resolution provider.
			if( ! m_CaptureResolutionManager.photoResolutionProvider.equals(l_ResolutionProvider))
			{
				// Update resolution provider.
				Handle l_OldHandle = m_PhotoResolutionProviderHandle;
				m_PhotoResolutionProviderHandle = m_CaptureResolutionManager.setPhotoResolutionProvider(l_ResolutionProvider, i_Priority);
				
				// Restore old provider.
				if(l_OldHandle != null)
					m_CaptureResolutionManager.restorePhotoResolutionProvider(l_OldHandle, i_Priority);
			}
		}
	}

	final void setupHumanJointParameters(CameraController i_CameraController, Boolean i_Enabled, boolean i_ApplyNow)
	{
		// Check parameter.
		if(i_CameraController == null)
		{
			LOG.W(TAG, "setupHumanJointParameters() - No camera controller");
			return;
		}
		
		// Check parameter.
		if(i_Enabled == null)
			i_Enabled = captureStyle.equals(CaptureStyle.HumanJoint);
		
		// Setup human-joint parameters.
		if(i_Enabled.booleanValue())
		{
			LOG.V(TAG, "setupHumanJointParameters() - Enable for ", i_CameraController.getCameraType());
			i_CameraController.setCameraParameter("human-joint-mode", "true");
		}
		else
		{
			LOG.V(TAG, "setupHumanJointParameters() - Disable for ", i_CameraController.getCameraType());
			i_CameraController.setCameraParameter("human-joint-mode", "false");
		}
		this.updateHumanJointMaskType(i_CameraController, m_HumanJointMaskType, false);
		
		// Apply parameters.
		if(i_ApplyNow)
		{
			i_CameraController.doSetCameraParameters();
		}
	}

	/**
	 * Setup preview parameters for camera.
	 * @param i_CameraController The camera controller to be used to setup.
	 */
	private void setupParametersBeforeStartPreview(CameraController i_CameraController)
	{
		// Get camera type.
		CameraType l_CameraType = i_CameraController.getCameraType();
		
		// Setup flash mode.
		if(this.getSecondaryCameraType().isMainCamera())
			i_CameraController.setFlashMode(FlashMode.Off.value);
		
		// Setup display orientation.
		try
		{
			int l_DisplayOrientation = l_CameraType.orientation - (360 - UIRotation.SCREEN_ROTATION.deviceOrientation);
			if(l_CameraType.isFrontCamera())
				l_DisplayOrientation += 180;
			if(l_DisplayOrientation < 0)
				l_DisplayOrientation += 360;
			else
				l_DisplayOrientation %= 360;
			i_CameraController.setDisplayOrientation(l_DisplayOrientation);
		}
		catch(Exception e)
		{
			LOG.E(TAG, "setupParametersBeforeStartPreview() -  Cannot set display orientation", e);
		}
		
		// Setup human-joint parameters.
		this.setupHumanJointParameters(i_CameraController, null, false);

		// Adjust preview and picture size
		switch(this.getCameraThread().mode.getValue())
		{
			case Photo:
				// Setup camera mode.
				i_CameraController.setCameraParameter("", 0);
				i_CameraController.setRecordingHint(false);
				
				// Setup preview size.
				if (m_CaptureResolutionManager != null)
				{
					// Get supported sizes.
					List<Size> l_PreviewSizeList = ImageUtility.cameraSizeListToSizeList(i_CameraController.getSupportedPreviewSizes());
					
					// Get preview size.
					Size l_ExpectedPreviewSize = m_CaptureResolutionManager.photoPreviewSize.getValue();
					
					// Get expected preview size
					Size l_PreviewSize = new Size();
					switch(captureStyle.getValue())
					{
						case HalfSplit:
							l_PreviewSize.width = l_ExpectedPreviewSize.width;
							l_PreviewSize.height = l_ExpectedPreviewSize.height;
							break;
							
						default:
							l_PreviewSize.width = (int)(l_ExpectedPreviewSize.width * 0.375f);
							l_PreviewSize.height = (int)(l_ExpectedPreviewSize.height * 0.375f);
							break;
					};
					
					// Find nearest size.
					Size l_NearestPreviewSize = ImageUtility.findNearestSize(l_PreviewSize, l_PreviewSizeList, true);
					if(l_NearestPreviewSize == null)
					{
						LOG.W(TAG, "setupParametersBeforeStartPreview() - Cannot find nearest preview size, use default size");
						l_NearestPreviewSize = new Size(960, 544);
					}
					
					// Set preview size parameters.
					i_CameraController.setPreviewSizeParameter(l_NearestPreviewSize.width, l_NearestPreviewSize.height);
					LOG.V(TAG, "setupParametersBeforeStartPreview() - Preview size is ", l_NearestPreviewSize.width, "", l_NearestPreviewSize.height);
					
					// Get picture size.
					Resolution l_ExpectedPictureResolution = m_CaptureResolutionManager.photoResolution.getValue();
					if(l_ExpectedPictureResolution != null)
					{
						// Get supported sizes.
						List<Size> l_PictureSizeList = ImageUtility.cameraSizeListToSizeList(i_CameraController.getSupportedPictureSizes());

						// Get expected picture size.
						Size l_ExpectedPictureSize = new Size(l_ExpectedPictureResolution.getWidth(), l_ExpectedPictureResolution.getHeight());
						Size l_PictureSize = new Size();
						switch(captureStyle.getValue())
						{
						case HalfSplit:
						case HumanJoint:

							l_PictureSize.width = l_ExpectedPictureSize.width;
							l_PictureSize.height = l_ExpectedPictureSize.height;
							break;

						default:

							l_PictureSize.width = (int)(l_ExpectedPictureSize.width * 0.375f);
							l_PictureSize.height = (int)(l_ExpectedPictureSize.height * 0.375f);
							break;
						};
						
						// Find nearest size.
						Size l_NearestPictureSize = ImageUtility.findNearestSize(l_PictureSize, l_PictureSizeList, true);
						if(l_NearestPictureSize == null)
						{
							LOG.W(TAG, "setupParametersBeforeStartPreview() - Cannot find nearest picture size, use default size");
							l_NearestPictureSize = new Size(1280, 720);
						}
						
						// Set picture size parameters.
						i_CameraController.setPictureSizeParameter(l_NearestPictureSize.width, l_NearestPictureSize.height);
						LOG.V(TAG, "setupParametersBeforeStartPreview() - Picture size is ", l_NearestPictureSize.width, "", l_NearestPictureSize.height);
					}
				}
				break;
			case Video:

				// Setup camera mode.
				i_CameraController.setCameraParameter("", 1);
				i_CameraController.setRecordingHint(true);
				i_CameraController.setVideoStabilization(false);

				if (m_DualCaptureVideoResolutionProvider != null)
				{
					List<Resolution> resList = m_DualCaptureVideoResolutionProvider.getResolutionList(this.getPrimaryCameraType(), null);
					Resolution expectedResolution = m_DualCaptureVideoResolutionProvider.getResolution(this.getPrimaryCameraType(), resList,  null, null);

					if ( expectedResolution != null)
					{
						// Get supported sizes of secondary camera.
						List<Size> l_PreviewSizeList = ImageUtility.resolutionListToSizeList(m_DualCaptureVideoResolutionProvider.getResolutionList(this.getSecondaryCameraType(), null));

						// Get expected preview size.
						Size l_ExpectedPreviewSize = m_DualCaptureVideoResolutionProvider.getPreviewSize(this.getPrimaryCameraType(), expectedResolution);

						// Get expected preview size
						Size l_PreviewSize = new Size();
						switch(captureStyle.getValue())
						{
						case HalfSplit:
							l_PreviewSize.width = l_ExpectedPreviewSize.width;
							l_PreviewSize.height = l_ExpectedPreviewSize.height;
							break;

						default:
							l_PreviewSize.width = (int)(l_ExpectedPreviewSize.width * 0.375f);
							l_PreviewSize.height = (int)(l_ExpectedPreviewSize.height * 0.375f);
							break;
						};

						// Find nearest size.
						Size l_NearestVideoSize = ImageUtility.findNearestSize(l_PreviewSize, l_PreviewSizeList, true);
						if(l_NearestVideoSize == null)
						{
							LOG.W(TAG, "setupParametersBeforeStartPreview() - Cannot find nearest video size, use default size");
							l_NearestVideoSize = new Size(Resolution.Video_QHD.getWidth(), Resolution.Video_QHD.getHeight());
						}

						// Set video size parameters.
						i_CameraController.setPreviewSizeParameter(l_NearestVideoSize.width, l_NearestVideoSize.height);
						i_CameraController.setCameraParameter("video-size", l_NearestVideoSize.width + "" + l_NearestVideoSize.height);
						LOG.V(TAG, "setupParametersBeforeStartPreview() - Video size is ", l_NearestVideoSize.width, "", l_NearestVideoSize.height);
					}
				}
				break;
		};
		
		// Adjust FPS.
		i_CameraController.setPreviewFpsRange(false , 7500, 23000);
		
		// Disable ZSL when dual camera is enabled.
		if(DISABLE_ZSL)
			i_CameraController.setCameraParameter("", "off");
		
		if(DisplayDevice.isMTKPlatform())
		{
			LOG.V(TAG, "Switch to non zsd mode");
			i_CameraController.setCameraParameter("", "off");
			
			LOG.V(TAG, "setupParametersBeforeStartPreview() - Set video-mode to 3 for MTK PIP mode");
			i_CameraController.setCameraParameter("video-mode", "3");
		}

		// Apply parameters.
		i_CameraController.doSetCameraParameters();
	}

	/**
	 * This function start secondary camera preview
	 * @param i_CameraType The secondary camera type to be opened if needed.
	 */
	final boolean startSecondaryPreview(CameraType i_CameraType)
	{
		// Check state.
		switch(m_State)
		{
			case MainToDual: 
			case FrontToDual: 
			case DualPrimaryMainToFrontSwitching: 
			case DualPrimaryFrontToMainSwitching: 
			case DualPrimaryMainOpening: 
			case DualPrimaryFrontOpening: 
				// Open camera.
				this.openSecondaryCamera(i_CameraType);
				break;
				
			case DualPrimaryMainStarting: 
			case DualPrimaryFrontStarting: 
				break;
				
			default: 
				throw new RuntimeException("startSecondaryPreview() - Current state is " + m_State);
		}
		
		// Get objects.
		HTCCamera l_Activity = getCameraActivity();
		CameraController l_CameraController = cameraController.getValue();
		ExternalOESTexture l_PreviewTexture = this.getProperty(PROPERTY_SECONDARY_PREVIEW_TEXTURE);
		
		// Check camera.
		if(l_CameraController == null)
		{
			LOG.E(TAG, "startSecondaryPreview() - No camera controller");
			return false;
		}
		if(l_PreviewTexture == null)
		{
			LOG.E(TAG, "startSecondaryPreview() - No preview texture");
			return false;
		}
		
		// Check preview state.
		if(m_IsPreviewStarted)
		{
			LOG.V(TAG, "startSecondaryPreview() - Preview is already started");
			return true;
		}
		
		// Record log.
		LOG.V(TAG, "startSecondaryPreview(", l_CameraController.getCameraType().name(), ")");
		
		// Setup parameters.
		synchronized(m_UI.getPreviewTextureSyncRoot())
		{
			synchronized(l_Activity.getPreviewResourceLock())
			{
				// Check preview resource state.
				if(!m_UI.isPreviewTextureAvailable())
				{
					LOG.E(TAG, "startSecondaryPreview() - Preview adapter not available");
					return false;
				}
				if(!l_Activity.isPreviewResourceReady())
				{
					LOG.E(TAG, "startSecondaryPreview() - Preview resource is unavailable");
					return false;
				}
				
				// Bind preview texture.
				try
				{
					l_CameraController.setPreviewTexture(l_PreviewTexture);
				}
				catch(IOException e)
				{
					LOG.E(TAG, "startSecondaryPreview() - Fail to set preview texture", e);
					return false;
				}
				
				// Setup preview parameters.
				this.setupParametersBeforeStartPreview(l_CameraController);

				try
				{
					l_CameraController.startPreview();
				}
				catch(Exception e)
				{
					// Record log.
					LOG.E(TAG, "startSecondaryPreview() - start preview failed", e);
					return false;
				}
	
				// Setup face detection listener.
				l_CameraController.setFaceDetectionListener(m_SecondaryFaceDetectionListener);

				if (captureStyle.equals(CaptureStyle.HumanJoint))
				{
					// Only start face detection for human-joint.
					l_CameraController.startFaceDetection();
				}
			}
		}
		
		// Apply image settings to camera controller.
		if(m_ImageSettingsController != null)
			m_ImageSettingsController.applyImageSettings(ImageSettings.backup(this.getCameraActivity(), Integer.MAX_VALUE), true);
		
		// Update states.
		this.sendMessage(m_UI, 10003);
		m_IsPreviewStarted = true;
		return true;
	}

	/**
	 * This function stop secondary camera preview
	 */
	final boolean stopSecondaryPreview()
	{
		// Check state.
		CameraController l_CameraController = cameraController.getValue();
		if(l_CameraController == null)
		{
			LOG.E(TAG, "stopSecondaryPreview() - No camera controller");
			return false;
		}
		if(!m_IsPreviewStarted)
		{
			LOG.V(TAG, "stopSecondaryPreview() - Preview is not started");
			return true;
		}
		
		// Check state first.
		switch(m_State)
		{
			case DualPrimaryMainStopping: 
			case DualPrimaryFrontStopping: 
				// Valid state.
				break;
				
			default: 
				// Invalid state
				throw new RuntimeException("stopSecondaryPreview() - Current state is " + m_State);
		}
		
		// Record log.
		LOG.V(TAG, "stopSecondaryPreview()");
		
		// Cache camera to clear preview texture.
		Camera l_Camera = l_CameraController.getCamera();
		
		// Reset camera.
		l_CameraController.stopPreview();
		
		// Reset binding texture.
		try
		{
			l_Camera.setPreviewTexture(null);
			l_Camera.setPreviewDisplay(null);
		}
		catch(IOException e)
		{
			LOG.E(TAG, "stopSecondaryPreview() - Fail to clear preview texture(surface)", e);
		}
		
		m_IsPreviewStarted = false;
		return true;
	}

	/**
	 * Swap images and ratios.
	 */
	private void swapImagesAndRatios()
	{
		// Check state.
		if(!this.isDualCameraEnabled.getValue().booleanValue())
		{
			return;
		}
		if(m_CaptureHandle == null)
		{
			LOG.E(TAG, "swapImagesAndRatios() - Not capturing");
			return;
		}
		if(!captureStyle.equals(CaptureStyle.HalfSplit))
		{
			LOG.E(TAG, "swapImagesAndRatios() - Current capture style is " + captureStyle);
			return;
		}
		if(!m_IsPrimaryJpegReceived || !m_IsSecondaryJpegReceived)
		{
			LOG.E(TAG, "swapImagesAndRatios() - JPEG not ready");
			return;
		}
		
		// Record log.
		LOG.V(TAG, "swapImagesAndRatios()");
		
		// Start switching.
		byte[] l_TempJpeg = m_SecondaryJpeg;
		Bitmap l_TempBitmap = m_SecondaryBitmap;
		m_SecondaryJpeg = m_PrimaryJpeg;
		m_PrimaryJpeg = l_TempJpeg;
		m_SecondaryBitmap = m_PrimaryBitmap;
		m_PrimaryBitmap = l_TempBitmap;
		m_SplitPrimaryRatioTop = 1f - m_SplitPrimaryRatioTop;
		m_SplitPrimaryRatioBottom = 1f - m_SplitPrimaryRatioBottom;
		
		// Process image again.
		this.processFinalImage();
	}

	/**
	 * Take picture.
	 * @param i_CaptureHandle The capture handle.
	 * @param i_CameraController The camera controller.
	 * @return Whether the picture-taking has been handled.
	 */
	@Override
	public boolean takePicture(CaptureHandle i_CaptureHandle, CameraController i_CameraController)
	{
		// Check state.
		if(!this.isDualCameraEnabled.getValue().booleanValue())
			return false;
		
		// Check secondary camera.
		if(cameraController.isNull())
		{
			// Record log.
			LOG.E(TAG, "takePicture() - No secondary camera");
			
			// Notify failure asynchronously.
			this.invokeAsync(new DualCameraController$23(this, i_CaptureHandle));
			return true;
		}
		
		// Change state.
		switch(m_State)
		{
			case DualPrimaryMain: 
				// Active wait.
				this.changeStateTo(DualCameraState.DualPrimaryMainTakingPicture);
				break;
				
			case DualPrimaryFront: 
				// Active wait.
				this.changeStateTo(DualCameraState.DualPrimaryFrontTakingPicture);
				break;
				
			default: 
				throw new RuntimeException("takePicture() - Current state is " + m_State);
		};
		
		// Get capture rotation.
		int l_DeviceOrientation = this.getCameraThread().captureRotation.getValue().deviceOrientation;
		
		// Get controller.
		CameraController l_SecondaryCamera = cameraController.getValue();
		
		// Setup device rotation.
		l_SecondaryCamera.setRotation(this.getSecondaryCameraType() == CameraType.Front ? (cameraType.getValue().orientation - l_DeviceOrientation + 360) % 360 : this.getSecondaryCameraType() == CameraType.Main ? (cameraType.getValue().orientation + l_DeviceOrientation) % 360 : l_DeviceOrientation);
		
		// Setup FRONT mirror effect.
		if(this.getPrimaryCameraType() == CameraType.Main)
		{
			l_SecondaryCamera.setCameraParameter("save_mirror", "true");
		}
		
		// Setup review.
		if(this.getCameraActivity().needsActionScreen())
			l_SecondaryCamera.enableReview();
		else
			l_SecondaryCamera.disableReview();
		
		// Backup accelerometer vlaues.
		synchronized(m_LastAccelerometerValues)
		{
			System.arraycopy(m_LastAccelerometerValues, 0, m_TakingPictureAccelerometerValues, 0, m_LastAccelerometerValues.length);
		}
		
		// Lock AE and AWB for human-joint.
		if(captureStyle.equals(CaptureStyle.HumanJoint))
		{
			// Record log.
			LOG.V(TAG, "takePicture() - Lock AE and AWB");
			
			// Determine if secondary camera supports AF or not.
			m_IsSecondaryAFSupported = l_SecondaryCamera.hasAutoFocus();
			
			// Lock AE and AWB.
			l_SecondaryCamera.setAutoExposureLock(true);
			l_SecondaryCamera.setAutoWhiteBalanceLock(true);
		}
		
		// Apply parameters.
		l_SecondaryCamera.doSetCameraParameters();

		// Take pictures.
		if(this.getPrimaryCameraType() == CameraType.Main)
		{
			this.takePrimaryPicture(i_CaptureHandle, i_CameraController);
			this.takeSecondaryPicture(i_CaptureHandle);
		}
		else
		{

			this.takeSecondaryPicture(i_CaptureHandle);

			// Use primary camera.
			this.takePrimaryPicture(i_CaptureHandle, i_CameraController);
		}
		
		// Find directory and file counter.
		LOG.V(TAG, "takePicture() - Find directory and file counter");
		Reference<Integer> l_DirectoryCounter = new Reference<Integer>();
		Reference<Integer> l_FileCounter = new Reference<Integer>();
		if(DCFUtility.findNextDirAndFileCounters(
			this.getSettings(),
			DCFUtility.getDcimPath(this.getCameraThread().getProperty(CameraThread.PROPERTY_STORAGE)),
			DCFInfo.DEFAULT, 
			FileFormat.Jpeg, 
			l_DirectoryCounter, 
			l_FileCounter
		))
		{
			m_DirectoryCounter = new FileCounter(l_DirectoryCounter.target);
			m_FileCounter = new FileCounter(l_FileCounter.target);
		}
		else
		{
			LOG.E(TAG, "takePicture() - Fail to get directory or file counter");
			m_DirectoryCounter = null;
			m_FileCounter = null;
		}
		
		// Stash capture handle.
		m_CaptureHandle = i_CaptureHandle;
		
		// Notify UI.
		this.sendMessage(m_UI, 10007, 0, 0, i_CaptureHandle);
		
		// Yes.
		return true;
	}

	/**
	 * This fucntion do takePicture at a primary camera.
	 */
	private void takePrimaryPicture(CaptureHandle i_CaptureHandle, CameraController i_CameraController)
 	{
 		// Take picture.
		LOG.V(TAG, "takePicture() - Take primary picture");
		if(m_OperationTimeoutController != null)
			m_PrimaryJpegTimeoutHandle = m_OperationTimeoutController.startTimer("Primary JPEG call-back", 10000L, m_JpegTimeoutCallback, this, null);
		else
			m_PrimaryJpegTimeoutHandle = null;
		try
		{
			i_CameraController.takePicture(new CameraController.ShutterCallback()
						{
							@Override
							public void onShutter() {onPrimaryShutterReceived(i_CaptureHandle);}
						}, 
						null, 
						new CameraController.PictureCallback()
			{

				@Override
				public void onPictureTaken(byte[] i_JpegData, CameraController i_Camera)
				{
					DualCameraController.this.onPrimaryJpegReceived(i_CaptureHandle, i_JpegData);
				}
			});
		}
		catch(Throwable e)
		{
			if(m_OperationTimeoutController != null)
			{
				m_OperationTimeoutController.stopTimer(m_PrimaryJpegTimeoutHandle);
				m_PrimaryJpegTimeoutHandle = null;
			}
			throw e;
		}
 	}

	private void takeSecondaryPicture(CaptureHandle i_CaptureHandle){
		LOG.V(TAG, "takePicture() - Take secondary picture");
		if(m_OperationTimeoutController != null)
			m_SecondaryJpegTimeoutHandle = m_OperationTimeoutController.startTimer("Secondary JPEG call-back", 10000L, m_JpegTimeoutCallback, this, null);
		else
			m_SecondaryJpegTimeoutHandle = null;
		try
		{
			cameraController.getValue().takePicture(new CameraController.ShutterCallback()
					{
						@Override
						public void onShutter() {}
					},
					null,
					new CameraController.PictureCallback()
			{

				@Override
				public void onPictureTaken(byte[] i_JpegData, CameraController i_Camera)
				{
					onSecondaryJpegReceived(i_CaptureHandle, i_JpegData);
				}
			});
			
			m_IsPreviewStarted = false;
		}
		catch(Throwable e)
		{
			if(m_OperationTimeoutController != null)
			{
				m_OperationTimeoutController.stopTimer(m_SecondaryJpegTimeoutHandle);
				m_SecondaryJpegTimeoutHandle = null;
			}
			throw e;
		}
	}
	/**
	 * Update accelerometer values.
	 * @param i_Values The accelerometer values.
	 */
	public final void updateAccelerometerValues(float[] i_Values)
	{
		// Record accelerometer values.
		synchronized(m_LastAccelerometerValues)
		{
			if(i_Values != null)
				System.arraycopy(i_Values, 0, m_LastAccelerometerValues, 0, 3);
			else
			{
				m_LastAccelerometerValues[0] = 0f;
				m_LastAccelerometerValues[1] = 0f;
				m_LastAccelerometerValues[2] = 0f;
			}
		}
		
		// Post handling messages.
		this.sendMessage(this, M_WHAT_UPDATE_HUMAN_MASK_TYPE);
	}

	/**
	 * Update human-joint mask type.
	 */
	private void updateHumanJointMaskType()
	{
		// Check state.
		if(!this.isDualCameraEnabled.getValue().booleanValue())
		{
			m_PendingHumanJointMaskType = null;
			return;
		}
		
		// Select human-joint type.
		HumanJointMaskType l_Type = HumanJointMaskType.LONG_HAIR;
		if(l_Type != HumanJointMaskType.ORIGINAL)
		{
			double l_X = 0, l_Y = 0, l_Z = 0;
			synchronized(m_LastAccelerometerValues)
			{
				l_X = m_LastAccelerometerValues[0];
				l_Y = m_LastAccelerometerValues[1];
				l_Z = m_LastAccelerometerValues[2];
			}

			// Angle between device z-axis and gravity.
			double l_Angle = Math.acos(l_Z / Math.sqrt(l_X * l_X + l_Y * l_Y + l_Z * l_Z));
			// Convert rad to degree.
			l_Angle = l_Angle / Math.PI * 180.0;
			l_Angle = 90 - l_Angle;
			// Use original mask when device is tilted too much.
			if((l_Angle >= 43) || (l_Angle <= -43))
				l_Type = HumanJointMaskType.ORIGINAL;
		}
		this.updateHumanJointMaskType(l_Type, true);
	}

	/**
	 * Update human-joint mask type.
	 * @param i_Type The mask-type.
	 * @param i_Delay Apply parameters to driver immediately?
	 */
	private void updateHumanJointMaskType(HumanJointMaskType i_Type, boolean i_Delay)
	{
		// Check type.
		if(m_HumanJointMaskType == i_Type)
			return;
		
		// Record log.
		LOG.V(TAG, "updateHumanJointMaskType(", i_Type, ", ", i_Delay, ")");
		
		// Setup type.
		m_HumanJointMaskType = i_Type;
		m_PendingHumanJointMaskType = null;
		this.removeMessages(M_WHAT_BLEND_HUMAN_MASK);
		
		// Update parameters.
		if(this.isDualCameraEnabled.getValue().booleanValue() && captureStyle.equals(CaptureStyle.HumanJoint))
		{
			// Update primary camera.
			CameraController l_CameraController = this.getCameraController();
			this.updateHumanJointMaskType(l_CameraController, i_Type, i_Delay);
			
			// Update secondary camera.
			l_CameraController = cameraController.getValue();
			this.updateHumanJointMaskType(l_CameraController, i_Type, i_Delay);
		}
	}

	/**
	 * Update human-joint mask type for specified camera controller.
	 * @param i_CameraController The camera controller to be updated.
	 * @param i_Type The human-joint mask type.
	 * @param i_Delay Apply parameters to driver immediately?
	 */
	private void updateHumanJointMaskType(CameraController i_CameraController, HumanJointMaskType i_Type, boolean i_Delay)
	{
		// Check parameter.
		if(i_CameraController == null)
			return;
		
		// Record log.
		LOG.V(TAG, "updateHumanJointMaskType() - Camera : ", i_CameraController.getCameraType(), ", type : ", i_Type, "(", i_Type.parameterValue, ")");
		
		// Update parameter.
		i_CameraController.setCameraParameter("human-mask-type", i_Type.parameterValue);
		
		// Apply parameters.
		if(i_Delay)
			i_CameraController.doSetCameraParameters();
	}


	//////////////////////////////////////////////////////////////////////////
	// Native methods.
	//////////////////////////////////////////////////////////////////////////

	/**
	 * Load HTC human joint library.
	 * @param i_LibraryPath Path of library.
	 * @return Operation succeeded?
	 */
	private native static boolean loadHumanJointLibrary(String i_LibraryPath);

	private native static int processHumanJointImage
	(
		byte[] i_primary_jpegData, FaceInfo[] i_primary_faceList, byte[] i_second_jpegData, FaceInfo[] i_second_faceList, byte[] i_second_inf_jpegData, 

		Buffer o_outBuf, Buffer o_secondOutBuf, Reference<Integer> o_secondImageDataBlockSize, Reference<Integer> o_secondImageMaskBlockSize, 
		
		int i_device_orientation,float[] i_last_accelerometer, float[] i_inf_accelerometer, Rect[] io_SecondBound, FaceInfo o_stable_face_resutl, int i_humanjoint_mask_mode, Reference<Integer> o_engine_version
	);
}
