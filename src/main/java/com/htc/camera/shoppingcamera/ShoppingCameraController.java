/*
 * Scans barcodes on camera preview frames inside the camera thread's message loop. Messages link
 * the UI handler, enter or exit the mode, set the scan rectangle, resume after a hit, and obtain
 * the MA service. Once the service is obtained, the controller subscribes to preview frames. Each
 * frame has the columns beside the scan area blanked and is decoded over the widened area. The
 * first typed, non-empty result pauses scanning and goes to the UI until a resume message arrives.
 * exit drops the UI, the service and the frame subscription, and clears both properties.
 */
package com.htc.camera.shoppingcamera;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Message;

import com.htc.camera.CameraController;
import com.htc.camera.CameraMode;
import com.htc.camera.CameraThread;
import com.htc.camera.CameraType;
import com.htc.camera.CaptureHandle;
import com.htc.camera.IPhotoCaptureHandler;
import com.htc.camera.LOG;
import com.htc.camera.event.Event;
import com.htc.camera.event.EventHandler;
import com.htc.camera.imaging.RawImageEventArgs;
import com.htc.camera.imaging.Size;
import com.htc.camera.io.DCFInfo;
import com.htc.camera.io.Path;
import com.htc.camera.io.SaveImageTask;
import com.htc.camera.media.MediaInfo;
import com.htc.camera.rotate.UIRotation;
import com.taobao.ma.common.result.MaResult;
import com.taobao.ma.common.result.MaType;
import com.taobao.tae.sdk.TaeSDK;
import com.taobao.tae.sdk.api.MaService;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;

public class ShoppingCameraController extends IShoppingCameraController implements IPhotoCaptureHandler {

	private ShoppingCameraUI mUI;
	
	private MaService maService = null;
	
	private MaType mScanType;
	
	private Rect mScanArea = null;
	/**
	 * These three rectangles are derived only while mFilterScanArea is null, so they stay fixed
	 * even if a later scan-area message changes mScanArea, and exit keeps them.
	 */
	private Rect mMaskArear = null;
	private Rect mFilterScanArea;
	private Rect mMaskAreal;
	private Size mPreviewSize = null;
	/**
	 * Counts frames masked since entry or the last hit; the debug save happens only at index 0.
	 */
	private int  mCurrentPreviewFrameIndex = 0;
	private boolean mSavedebugPhoto = false;
	private boolean mPauseScan = false;
	
	ShoppingCameraController(CameraThread cameraThread) {
		super("Shopping-Camera Controller", true, cameraThread, false);
	}

	@Override
	protected void handleMessage(Message msg) {
		switch (msg.what) {
			case 10001: // link UI handle
				LOG.V(TAG, "MSG_LINK - set UIhandle");
				mUI  = (ShoppingCameraUI) msg.obj;
				break;
							
			case 10002: // enter
				// The enter message carries an array of {MaType, ShoppingType}, and arg1 is the
				// delay; the two-argument enter is used, so mPrevMode is left unchanged.
				Object [] objs = (Object[]) msg.obj;
				mScanType = (MaType) objs[0];
				ShoppingType sType = (ShoppingType) objs[1];
				enter(msg.arg1, sType);
				break;

			case 10003: // exit
				exit(msg.arg1);
				break;

			case 10004: // resume scanning
				mPauseScan = false;
				break;
				
			case 10005: // scan area
				mScanArea  = (Rect) msg.obj;
				break;
				
			case 10006: // init SDK
				initTaeSDKService();
				break;
				
			default:
				super.handleMessage(msg);
				break;
		}
	}
	
	@Override
	public boolean cancelTakingPicture(CaptureHandle captureHandle,
			CameraController cameraController) {
		return false;
	}

	@Override
	public boolean takePicture(CaptureHandle captureHandle,
			CameraController cameraController) {
		return false;
	}

	@Override
	public void enter(int delayMillis, ShoppingType type) {
		// A second enter only logs, so the pause flag is reset only on the first entry.
		if(this.isShoppingCameraActive.getValue()){
			LOG.V(TAG, " already entered !");
		}else{
			LOG.V(TAG, "enter() ");
			this.isShoppingCameraActive.setValue(mPropertyOwnerKey, true);
			mPauseScan = false;
		}
	}
	
	private void initTaeSDKService(){
		// If no service is returned, nothing changes; updatePreviewFrame calls this again whenever
		// it finds maService null.
		maService = TaeSDK.getService(MaService.class);
		if(maService != null){
			isShoppingSDKinitReady.setValue(mPropertyOwnerKey, true);
			sendMessage(mUI, 1002);
			// Frames start flowing only after the service is obtained and the UI has been told it
			// is ready.
			getCameraThread().previewFrameRetrievedEvent.addHandler(m_PreviewFrameEventHandler);
		}
	}

	@Override
	public void exit(int delayMillis) {
		
		/**unset UI handler*/
		mUI = null;
		/**release SDK */
		
		maService = null;
		// mScanArea and mPauseScan are not reset here, so a later entry reuses the previous scan
		// rectangle.
		mScanType = null;
		mCurrentPreviewFrameIndex = 0;
		
		/**remove Handler*/
		getCameraThread().previewFrameRetrievedEvent.removeHandler(m_PreviewFrameEventHandler);
		this.isShoppingCameraActive.setValue(mPropertyOwnerKey, false);
		this.isShoppingSDKinitReady.setValue(mPropertyOwnerKey, false);
	}
	
	private final EventHandler<RawImageEventArgs> m_PreviewFrameEventHandler = 
		new EventHandler<RawImageEventArgs>() {
			
			@Override
			public void onEventReceived(Event<RawImageEventArgs> sender,
					Object eventKey, RawImageEventArgs e) {
				updatePreviewFrame(e.rawImage);
			}
		};

	final void updatePreviewFrame(byte [] frameData){
		if(frameData == null) {
			LOG.E(TAG, "updatePreviewFrame() - No frame data");
			return;
		}
		
		// A missing service drops this frame and retries initialization instead of decoding.
		if (maService == null) {
			LOG.E(TAG, "updatePreviewFrame - Service not available!");
			initTaeSDKService();
			return;
		}
		
		CameraController cc = this.getCameraController();
		
		// Without a scan area the frame is dropped and the UI is asked, through message 1003, to
		// provide one.
		if(mScanArea == null) {
			sendMessage(mUI, 1003, true);
			return;
		}		
		
		byte[] convertedFrameData = coverYUVdataWithBlack(frameData, mScanArea);
		
		/** decode only when mask image is successed **/
		if(convertedFrameData != null){
			// Decoding uses the widened filter area, which includes the blanked side masks, not
			// the raw scan area.
			MaResult result = maService.decode(convertedFrameData, cc.getCamera(), mFilterScanArea);
			LOG.V(TAG, "updatePreviewFrame - Result:" + result + " is Paused ?" + mPauseScan);
			// Frames are still decoded while paused, but their results are discarded until a
			// resume message clears the flag.
			if(result != null && !mPauseScan) {
				MaType type = result.getType();
				// The type name is used only for logging.
				String typeStr = type == null ? "UNKnown" : type.equals(MaType.PRODUCT) ? "PRODUCT"
						: type.equals(MaType.EXPRESS) ? "EXPRESS"
								: type.equals(MaType.MEDICINE) ? "MEDICINE"
										: type.equals(MaType.QR) ? "QR"
												: type.equals(MaType.TB_4G) ? "TB_4G"
														: type.equals(MaType.TB_ANTI_FAKE) ? "TB_ANTI_FAKE" : "UNKnown";	
				String strResult = result.getText();
				LOG.V(TAG, "updatePreviewFrame - "+ typeStr );
				// Only a result with a known type and non-empty text counts as a hit; it pauses
				// scanning, goes to the UI with the result object, and restarts the frame counter.
				if( type != null && !strResult.isEmpty()) {
					mPauseScan = true;
					//send decode result to UI.
					sendMessage(
							mUI, 1001,  0, 0, result);
					mCurrentPreviewFrameIndex = 0;					
				}
			}
		} else {
			LOG.E(TAG, "updatePreviewFrame - frame data not correct !");
		}
	}

	private byte[] coverYUVdataWithBlack(byte[] bData, Rect scanrect){
		byte[] oData = null;		
		
		if(mPreviewSize == null){
			mPreviewSize = getCameraThread().previewSize.getValue();
		}
		
		if(mFilterScanArea == null){
			// Example: scanrect (100,50,400,250) gives width 300, height 200 and buffer 50, so the
			// left mask is (50,50,100,250), the right mask is (400,50,450,250) and the filter area
			// is (50,50,450,250).
			int width = Math.abs(scanrect.right - scanrect.left);
			int height = Math.abs(scanrect.bottom - scanrect.top);
			int buffer = Math.abs((width-height)/2);
			mMaskAreal = new Rect(scanrect.left-buffer, scanrect.top, scanrect.left, scanrect.bottom);
			mMaskArear = new Rect(scanrect.right, scanrect.top, scanrect.right+buffer, scanrect.bottom);
			mFilterScanArea = new Rect(mMaskAreal.left, scanrect.top, mMaskArear.right, scanrect.bottom);
		}
        
        // Without a preview size oData stays null, and the caller logs an error and skips
        // decoding.
        if(mPreviewSize != null){
		YuvImage yimg = new YuvImage(bData,
				ImageFormat.NV21, mPreviewSize.width, mPreviewSize.height, null);
		
		try{
                oData = yimg.getYuvData();
                /* The masks left and right of the scan area are blanked out:
                 * Y samples come first, chroma samples follow the Y plane.
                 */
                int TopLeft_Y = (scanrect.top * mPreviewSize.width) + scanrect.left;
                int TopLeft_C = (mPreviewSize.width * mPreviewSize.height) + 
						(scanrect.top/2 * (mPreviewSize.width/2)) + scanrect.left/2;
                int y;
                int x;            
                for( y = scanrect.top; y < scanrect.bottom; y++){
                    for( x = mMaskAreal.left; x < mMaskArear.right; x++){
                    		// With the example above, columns 50–99 and 401–449 of each scan row
                    		// are blanked; the luma byte is at y*width+x, and the two following
                    		// bytes after the luma plane are at width*height + (y/2)*(width/2) +
                    		// x/2.
                    		if(x < mMaskAreal.right || x > mMaskArear.left ){
                    			int Y = (y * mPreviewSize.width) + x;
                                int C = (mPreviewSize.width * mPreviewSize.height) + 
                                		(y/2 * (mPreviewSize.width/2)) + x/2;                            
                                //Set masked Y pixels to 0 [black]
                                oData[Y] = 0;
                                //Set masked UV pixels to -128 [neutral]
                                oData[C] = -128;
                                oData[C+1] = -128;
                            }                            
                        }
                    }
		}catch(Exception e){
			// On an exception the partly blanked buffer is still returned and decoded.
			LOG.E(TAG, "converYUVdataWithBlack -- "+e);
		}
		} 	
		//Here is for some special debug, do NOT use it in normal case when you want to check whether scanner is OK or not.
		if(mSavedebugPhoto && mCurrentPreviewFrameIndex == 0){
			saveYuvImage(oData);
		}
		// The counter advances on every call, including when no buffer was produced.
		mCurrentPreviewFrameIndex++;

		return oData;
	}
	
	private void saveYuvImage(byte[] frameData) {
		if(mPreviewSize == null){
			return;
		}
		
		CaptureHandle handle = new CaptureHandle(CameraMode.Photo, CameraType.Main);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		YuvImage yimg = new YuvImage(frameData,
				ImageFormat.NV21, mPreviewSize.width, mPreviewSize.height, null);
		// The whole frame is compressed to a JPEG at quality 50 and queued on the camera thread
		// with the default DCF info.
		yimg.compressToJpeg(new Rect(0, 0, mPreviewSize.width, mPreviewSize.height), 50, baos);
		byte[] jpegData = baos.toByteArray();
		SaveImageTask saveTask = new SaveYuvImageTask(this.getCameraThread(), handle, jpegData, this.getUIRotation());
		saveTask.dcfInfo = DCFInfo.DEFAULT;
		this.getCameraThread().saveImage(saveTask);
	}
	
	@SuppressWarnings("unused")
	private final static class SaveYuvImageTask extends SaveImageTask{
		private final UIRotation uiRotation;
		public SaveYuvImageTask(CameraThread cameraThread,
				CaptureHandle captureHandle, byte[] jpegData,
				UIRotation uiRotation) {
			super(cameraThread, captureHandle, jpegData);
			this.uiRotation = uiRotation;
		}

		@Override
		protected boolean onSaveMediaToFile(Path savePath) {
	          byte[] rawData;
	          rawData = getJpegRawData(true);
	          // Missing data or a write failure returns false; a failure to close the stream is
	          // only logged and the save still counts as successful.
	          if (rawData == null) {
	             LOG.E(TAG, "No JPEG data");
	             return false;
	          }

	          FileOutputStream fos = null;
	          try {
	             fos = new FileOutputStream(savePath.getFullPath());
	             fos.write(rawData);

	          } catch (Throwable t) {
	             LOG.E(TAG, "Cannot save shoppingcamera preview image", t);
	             return false;
	          } finally {
	              if (fos != null) {
	                  try { fos.close(); } catch (Throwable t) {
	                     LOG.E(TAG, "Cannot close stream",t);
	                  }
	              }
	         }
	          return true;
	      }

		/**
		 * The media store insertion result is ignored.
		 */
		@Override
		protected void onMediaStoreDataInserted(boolean result, MediaInfo mediaInfo) {
			// Nothing to do here - it is just to debug
			
		}
		
	}
}
