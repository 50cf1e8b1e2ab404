package com.htc.lib3.medialinksharedmodule.medialinkhd;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.provider.MediaStore;

import com.melmelio.dtcpmiddlelayer.IDTCPService;
import com.melmelio.dtcpmiddlelayer.IDTCPServiceCB;
import com.htc.htcdlnainterface.IDLNAPluginService;
import com.htc.lib3.medialinksharedmodule.htcdlnainterface.DLNAContentItemDetails;
import com.htc.lib3.medialinksharedmodule.htcdlnainterface.DLNAControllerStatus;
import com.htc.lib3.medialinksharedmodule.htcdlnainterface.DLNAPushMediaInfo;
import com.htc.lib3.medialinksharedmodule.htcdlnainterface.DLNARemotePlaylistInfo;
import com.htc.lib3.medialinksharedmodule.htcdlnainterface.DLNARendererData;
import com.htc.lib3.medialinksharedmodule.htcdlnainterface.DLNAStatusBarData;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class HtcDLNAServiceManager {
    /**
     * Neither of these two codes is accepted by isValidState. The Handler maps STATE_AUTOPLAYNEXT
     * to PLAYING. setState() and createMediaControllerAndSetControllerInfo() map
     * AUTOPLAYWANTSHOWSTOP to STOPPED, so mState only ever holds one of the eight STATE_* values.
     */
    public static final int AUTOPLAYWANTSHOWSTOP = 1000;
    public static final int STATE_AUTOPLAYNEXT = 1001;

    /**
     * Action strings exposed for other components. None of the methods shown here sends or
     * receives them.
     */
    public static final String ACTION_DMC_STOP_POSITION = "com.htc.htcdlnamiddlelayer.action.dmc_stop_position";
    public static final String ACTION_DMC_DESTROY_NOTIFY_AP = "com.htc.htcdlnamiddlelayer.action.dmc_destroy_notify";
    public static final String ACTION_DESTROY_DLNA_MEDIACONTROLLERS = "com.htc.medialinkhd.destroy_dlna_mediacontrollers";

    /**
     * The trailing space lets the tag join directly with the message text in log output.
     */
    private static final String LOG_TAG = "HtcDLNAServiceManager ";

    /**
     * The return code of setXXX() API.
     */
    public static final int RETURN_CODE_OK = -1000;

    /**
     * The invalid function call happens due to system state.
     */
    public static final int RETURN_CODE_WRONG_STATE = -1001;

    /**
     * The invalid argument happens on function call.
     */
    public static final int RETURN_CODE_INVALID_ARGUMENT = -1002;

    /**
     * The remote renderer is not ready for function call.
     */
    public static final int RETURN_CODE_RENDERER_NOT_READY = -1003;

    /**
     * The listener is not set before connect to DLNA service.
     */
    public static final int RETURN_CODE_LISTENER_NOT_READY = -1004;

    /**
     * The same renderer id already exists in DLNA Service.
     */
    public static final int RETURN_CODE_SAME_RENDERER_ALREADY_EXIST = -1005;

    /**
     * General Error.
     */
    public static final int RETURN_CODE_GENERAL_ERROR = -1006;

    /**
     * The invalid cookie parameter in function call.
     */
    public static final int RETURN_CODE_NO_VALID_SESSION_COOKIE = -1007;

    /**
     * Renderer id does not exist.
     */
    public static final int RETURN_CODE_INVALID_RENDERERID = -1008;

    /**
     * The device does not support DTCP-IP.
     */
    public static final int RETURN_CODE_DEVICE_NOT_SUPPORT_DTCPIP = -1009;

    /*
     * Error Code:
     */
    public static final int ERROR_SESSION_DESTROYED_DUE_TO_NO_RESOURCE = -320;
    /**
     * RESPON_SETAVTRANSPORTURI_ERROR shares -322 with DEVICE_SUBSCRIBE_TIMEOUT, and
     * RESPON_SETAVTRANSPORTURI_SUCCESS shares -321 with DEVICE_SUBSCRIBE_ERROR. A listener that
     * receives one of these numbers cannot tell the two meanings apart from the value alone.
     */
    public static final int RESPON_SETAVTRANSPORTURI_ERROR = -322;
    public static final int RESPON_SEEK_ERROR = -324;

    /*
     * Device Error Reason Code:
     */
    public static final int ERROR_DEVICE_LOW_STORAGE = -350;
    public static final int ERROR_DEVICE_DTCP_NOTSUPPORT = -32471;
    public static final String ERROR_DEVICE_DTCP_NOTSUPPORT_MSG = "Device does not support DTCP-IP";

    /**
     * The discover error codes below are each sent with their paired *_MSG string through
     * sendErrorMsg(). The discovery methods send them when they refuse to start a search or when
     * the search times out.
     */
    public static final int ERROR_DISCOVER_TIMOUT_CODE = -16384;
    public static final String ERROR_DISCOVER_TIMOUT_MSG = "Discover Timeout";

    public static final int ERROR_DISCOVER_IN_WRONG_STATE = -32468;
    public static final String ERROR_DISCOVER_IN_WRONG_STATE_MSG = "Discover function is invoked in incorrect state.";

    public static final int ERROR_DISCOVER_NO_DEFAULT_RENDERER = -32469;
    public static final String ERROR_DISCOVER_NO_DEFAULT_RENDERER_MSG = "Discover function is invoked with out available default renderer.";

    public static final int ERROR_DISCOVER_NO_DLNA_SERVICE = -32470;
    public static final String ERROR_DISCOVER_NO_DLNA_SERVICE_MSG = "Discover function is invoked with out available DLNA service.";

    /**
     * Sent with sendResponseMsg() from both discovery callbacks once a renderer is found and its
     * media controller has been requested. Its paired message reports success.
     */
    public static final int RESPON_DISCOVER_TIMOUT_CODE = 20000;
    public static final String RESPON_DISCOVER_TIMOUT_MSG = "Discover DMR success";

    /*
     * Response Code:
     */
    public static final int RESPON_SETAVTRANSPORTURI_SUCCESS = -321;
    public static final int RESPON_SETAVTRANSPORTURI_TIMEOUT = -323;

    /* DLNA Device Subscribe Failed error Id */
    public static final int DEVICE_SUBSCRIBE_ERROR = -321;

    /* DLNA Device Subscribe Timeout error Id */
    public static final int DEVICE_SUBSCRIBE_TIMEOUT = -322;

    /**
     * These eight values are exactly the set isValidState() accepts. Codes 3, 4 and 7, like any
     * other number, are rejected by setState() and leave mState unchanged.
     */
    public static final int STATE_PLAYING = 0;
    public static final int STATE_STOPPED = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_TRANSITIONING = 5;
    public static final int STATE_NO_MEDIA = 6;
    public static final int STATE_IDLE = 8;
    public static final int STATE_DISCONNECTED = 9;
    public static final int STATE_END = 10;

    /**
     * The public REPEAT_* values equal the private NOREPEAT/REPEATALL/REPEATONE values.
     * setRepeat() passes them to the service unchanged, after checking that the argument is one of
     * these three.
     */
    public static final int REPEAT_ALL = 1;
    public static final int REPEAT_CURRENT = 2;
    public static final int NO_REPEAT = 0;

    private static final int NOREPEAT = 0;
    private static final int REPEATALL = 1;
    private static final int REPEATONE = 2;

    /**
     * ITEM_TYPE_AUDIO/IMAGE/VIDEO have the same numbers as FILTER_AUDIO/IMAGE/VIDEO. The
     * constructor compares the filter argument with FILTER_IMAGE to choose slide-show mode.
     */
    public static final int ITEM_TYPE_UNKNOWN = -1;
    public static final int ITEM_TYPE_FOLDER = 0;
    public static final int ITEM_TYPE_AUDIO = 1;
    public static final int ITEM_TYPE_IMAGE = 2;
    public static final int ITEM_TYPE_VIDEO = 4;

    public static final int DLNA_COOKIE_ALBUM = 3000;
    public static final int DLNA_COOKIE_MUSIC = 3001;
    public static final int DLNA_COOKIE_WATCH = 3002;
    public static final int DLNA_COOKIE_MEDIAOUTPUT = 3003;
    public static final int DLNA_COOKIE_VIDEO = 3004;    

    public static final int FILTER_UNKNOWN = 0;
    public static final int FILTER_AUDIO = 1;
    public static final int FILTER_IMAGE = 2;
    public static final int FILTER_VIDEO = 4;

    public static final String KEY_COOKIE = "cookie";
    public static final String KEY_APP = "appName";
    public static final String KEY_CONTROLLER = "controllerName";
    public static final String KEY_MEDIA = "media";
    public static final String KEY_POSITION = "position";
    public static final String KEY_ERRORID = "error_id";
    public static final String KEY_ERRORMSG = "error_message";
    public static final String KEY_SUBTITLE_FILE_PATH = "SubtitleFilePath";

    /**
     * Results of mService.createMediaController(). Any result other than FAILED sets
     * mRendererCreated. EXIST also triggers the resync branch in
     * createMediaControllerAndSetControllerInfo().
     */
    private static final int CREATE_MEDIA_CONTROLLER_FAILED = 0;
    private static final int CREATE_MEDIA_CONTROLLER_NEW = 1;
    private static final int CREATE_MEDIA_CONTROLLER_EXIST = 2;

    public static final int DMR_MIRROR_DONNOT_GEN_LPCM_URI = -999;
    public static final int DMR_MIRROR_OTHERS_USE_DLNA = -998;

    public static final String DTCP_MIMETYPE_VIDEO_MP4 = "video/mp4";
    public static final String DTCP_MIMETYPE_VIDEO_MPEG = "video/mpeg";
    public static final String DTCP_MIMETYPE_VIDEO_AVI = "video/x-msvideo";
    public static final String DTCP_MIMETYPE_VIDEO_WMV = "video/x-ms-wmv";

    public static final String DTCP_MIMETYPE_AUDIO_MP4 = "audio/mp4";
    public static final String DTCP_MIMETYPE_AUDIO_MP3 = "audio/mpeg";
    public static final String DTCP_MIMETYPE_AUDIO_WMA = "audio/x-ms-wma";
    public static final String DTCP_MIMETYPE_AUDIO_AAC = "audio/adts";

    /**
     * Return values a HtcDLNADTCPFillBufferCallback uses to end a transfer. The FillBuffer stub
     * reacts to either one by resetting the data source and replaying with repeat-current.
     */
    public static final int DTCP_FILLBUFFER_EOS   = -1;
    public static final int DTCP_FILLBUFFER_ERROR = -2;

    private static final int DISCOVER_TIMEOUT = 10000;

    private static final String URI_PREFIX_DEF_GETTER = "content://dlna/dmr_func_get_default?cookie=";
    private static final String URI_PREFIX_DEF_SETTER = "content://dlna/dmr_func_set_default?cookie=";
    private static final String URI_PREFIX_GETTER = "content://dlna/dmr_func_get_current?cookie=";
    private static final String URI_PREFIX_SETTER = "content://dlna/dmr_func_set_current?cookie=";

    /**
     * SRV_DLNA is bound with an explicit package in connect(). SRV_DTCP is resolved through
     * PackageManager in getDTCPServiceIntent() so its package can be set.
     */
    private final static String SRV_DLNA = "com.htc.htcdlnamiddlelayer.DLNAService";
    private final static String SRV_DTCP = "com.melmelio.dtcpmiddlelayer.AwoxDTCPServerService";

    /**
     * Message codes for mHandler. PHOTO_SLIDESHOW_START/STOP (0 and 1) serve both as Handler
     * message codes and as the state argument to setDMCPhotoSlideshowState().
     */
    private final static int MSG_CHANGE_STATE = 10001;
    private final static int MSG_UPDTAE_POS = 10002;
    private static final int PHOTO_SLIDESHOW_START = 0;
    private static final int PHOTO_SLIDESHOW_STOP = 1;

    /**
     * Receives the failure codes from startDMRMirror(). It is also handed to the middle-layer
     * listener by setDMRMirrorOutputCallback(). disconnect() and release() clear it.
     */
    DMRMirrorOutputCallback mDMRMirrorOutputCallback;

    private final String CLASS_DONGLEINFO = "com.htc.service.DongleInfo";
    /**
     * Tolerance, in the same units as positions, that getCurrentPosition() uses to decide whether
     * a reported position has caught up with a client seek.
     */
    private final int SEEK_THREADHOLD = 5;

    private Context mContext;
    /**
     * Session cookie sent with every service call and appended to every provider URI. It is -1
     * only during the constructor, before the real value is assigned.
     */
    int mCookie;
    /**
     * Renderer every playback command targets. setRenderer() and the discovery callbacks set it
     * before the media controller is created.
     */
    String mRendererId;
    private String mServerID;
    /**
     * True once createMediaController has returned anything other than FAILED. Most playback
     * methods refuse to call the service while it is false.
     */
    private boolean mRendererCreated;
    /**
     * Decided once at construction from the filter. It switches stop and teardown to the
     * slide-show state call and makes setDataSource(int[], int) pass 8000 instead of 0.
     */
    private boolean bSlideShowMode = false;
    int mFilter;
    /**
     * Last seek target requested by the client, or -1 when none is pending. getCurrentPosition()
     * reports it until the renderer's position moves close to it.
     */
    private int mClientSeekTo;
    /**
     * Boxed and volatile so setState() can synchronize on it while other threads read it.
     * Comparisons with int constants unbox it each time.
     */
    volatile Integer mState;
    /**
     * Last position accepted from the renderer. getCurrentPosition() returns it in STOPPED and
     * NO_MEDIA, and stop, reset and mirror-stop set it back to 0.
     */
    private int mCurrentPos;
    /**
     * Marks that the current source is DTCP-protected. The DTCP data setters set it, and the plain
     * data setters clear it.
     */
    private boolean isDTCPIPContent;

    /**
     * The two saver URIs stay null. The two getter URIs are built from the cookie in the
     * constructor.
     */
    private final Uri mUriRendererSaver;
    private Uri mUriRendererGetter;
    private final Uri mUriDefRendererSaver;
    private Uri mUriDefRendererGetter;

    /**
     * Binder proxy to the DLNA service. It is null before onServiceConnected() and again after
     * disconnect(), onServiceDisconnected() or release().
     */
    IDLNAPluginService mService;
    IDTCPService mDTCPService;
    private ServiceConnection mServiceConnection;
    /**
     * Holds the result of bindService(). release() unbinds only while it is true, and disconnect()
     * clears it after unbinding.
     */
    private boolean mServiceBound;

    /**
     * Guards every read and write of mMiddleLayerListener so listener callbacks and teardown do
     * not interleave.
     */
    private final Object mMiddleLayerListenerLockObject = new Object();
    HtcDLNAMiddleLayerListener mMiddleLayerListener;
    HtcDLNARendererDiscoverer mRendererDiscoverer;
    final Object mDLNAServiceStatusListenerLockObject = new Object();
    DLNAServiceStatusListener mDLNAServiceStatusListener;
    private ServiceConnection mDTCPServiceConnection;
    HtcDLNADTCPFillBufferCallback mDTCPFillBufferCallback;
    DLNAPushMediaInfo mMediaInfo;
    /**
     * DTCP support reported by the provider, read once in connect(). The dtcpSetAVTransport*
     * methods return RETURN_CODE_DEVICE_NOT_SUPPORT_DTCPIP while it is false.
     */
    private boolean bIsDTCPSupport;
    /**
     * Set by disconnectDTCPServer() from its argument. A true value, from stop() or from the
     * AUTOPLAYWANTSHOWSTOP state, makes the next play() reconnect the DTCP server first.
     */
    private boolean bIsDTCPPlayEnd;
    /**
     * Tells the DTCP connection callback to follow up once it is bound. connectDTCPServer() sets
     * it, and setState() clears it on TRANSITIONING or PLAYING so a late connection does not
     * restart playback.
     */
    private boolean bIsDTCPURINext;
    boolean bDTCPGetURI;

    /**
     * Binder callback the DTCP service calls to pull media bytes. The app's
     * HtcDLNADTCPFillBufferCallback fills a fresh buffer, and a positive count is pushed back with
     * mDTCPService.FillBuffer(). With no app callback, nRead stays 0 and nothing is sent.
     */
    final IDTCPServiceCB.Stub mDTCPServiceCB = new IDTCPServiceCB.Stub() {

        @Override
        public void FillBuffer(long position, int nNumBytes) throws RemoteException {
            int nRead = 0;
            // A new array of the requested size is allocated on every call. Only the first nRead
            // bytes are forwarded.
            byte[] nBuf = new byte[nNumBytes];

            if (mDTCPFillBufferCallback != null) {
                nRead = mDTCPFillBufferCallback.FillBuffer(position, nNumBytes, nBuf);
            }

            if (nRead > 0) {
                if (mDTCPService != null) {
                    mDTCPService.FillBuffer(position, nRead, nBuf);
                } else {
                    Log.w(LOG_TAG, "FillBuffer, DTCPService == null");
                }
            }

            // End of stream or an error from the app resets the data source with three empty
            // strings. That reset also tears down the DTCP server. The current item is then set to
            // repeat and played again.
            if ((nRead == DTCP_FILLBUFFER_EOS) || (nRead == DTCP_FILLBUFFER_ERROR)) {
                setDataSource("", "", "");
                // Set Repeat Current
                setRepeat(REPEAT_CURRENT);
                play();
            }

        }
    };


    /**
     * Lock and condition pair used only by lockCommand() and unlockCommand().
     */
    private final Lock mPlayerThreadLock = new ReentrantLock();
    private final Condition mPlayerThreadCondition = mPlayerThreadLock.newCondition();
    private HtcDLNAServiceManager.ControllerInfo mControllerInfo = null;

    /**
     * Created with the no-argument Handler constructor, so it binds to the Looper of the thread
     * that constructs this manager. That thread must have a Looper, and every message below runs
     * on it.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Position ticker. Each run pushes the current position to the listener and then
                // schedules itself one second later with arg1 raised by 1000.
                case MSG_UPDTAE_POS:
                    updatePlayingPosition();
                    int position = msg.arg1 + 1000;
                    int duration = getDuration();
                    // The ticker continues only while PLAYING, while the duration is known, and
                    // while the next position is not within 1000 of the end. Example: arg1 7000
                    // gives position 8000; with duration 9500, 8000 < 8500, so the next tick is
                    // posted. That tick gives 9000 >= 8500 and the ticker stops.
                    if (mState == STATE_PLAYING && duration != 0
                            && !(position >= (duration - 1000))) {
                        sendMessageDelayed(obtainMessage(MSG_UPDTAE_POS, position, 0), 1000);
                    }
                    break;
                // Translates the two autoplay codes into real states. Any other arg1 is ignored.
                case MSG_CHANGE_STATE:
                    int code = msg.arg1;
                    switch (code) {
                        case STATE_AUTOPLAYNEXT:
                            setState(STATE_PLAYING, false, true);
                            break;
                        case AUTOPLAYWANTSHOWSTOP:
                            setState(STATE_STOPPED, false, true);
                            break;
                        default:
                            break;
                    }
                    break;
                // Message codes 0 and 1 come from the PHOTO_SLIDESHOW_* constants and are
                // forwarded to the slide-show calls.
                case PHOTO_SLIDESHOW_START:
                    startPhotoSlideShow();
                    break;
                case PHOTO_SLIDESHOW_STOP:
                    stopPhotoSlideShow();
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Receives the DLNA service binding requested in connect(). On connection it completes the
     * move to IDLE; on loss it drops back to DISCONNECTED.
     */
    private class DLNAServiceServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            autoLog("State: " + getStateNameByStateCode(mState.intValue()) + ", Component Name: " + componentName);
            Log.d(LOG_TAG, "onServiceConnected ComponentName=" + componentName);
            // Disconnect when the DLNA service dies.
            try {
                // If the service process dies, disconnect() runs on the binder thread. It
                // unregisters the listener, unbinds and tells the status listener, so the client
                // sees the same teardown as an explicit disconnect.
                iBinder.linkToDeath(new IBinder.DeathRecipient() {
                    public void binderDied() {
                        Log.e(LOG_TAG, "binderDied(), DLNA Service died.");
                        disconnect();
                    }
                }, 0);
                Log.d(LOG_TAG, "linkToDeath() is success.");
            } catch (RemoteException e) {
                Log.e(LOG_TAG, "onServiceConnected, linkToDeath() is failed: " + e);
            }

            // mService must be assigned before registerCallback and setState run, because the
            // state listeners may call back into methods that check it.
            mService = IDLNAPluginService.Stub.asInterface(iBinder);

            try {
                // Registers the middle-layer listener created in connect() under this cookie. If
                // the call throws, the state stays DISCONNECTED and the status listener is not
                // told.
                mService.registerCallback(mCookie, mMiddleLayerListener);

                setState(STATE_IDLE, false, true);
                if (mDLNAServiceStatusListener != null) {
                    mDLNAServiceStatusListener.onServiceConnected();
                }

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        /**
         * Called by Android when the connection is lost. It does not unbind, so mServiceBound
         * keeps its value and release() still unbinds later.
         */
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            autoLog("State: " + getStateNameByStateCode(mState.intValue()) + ", Component Name: " + componentName);

            setState(STATE_DISCONNECTED, false, true);

            // The status listener is told once and then dropped. A new one must be set with
            // setDLNAServiceStatusListener() before connect() will work again.
            synchronized (mDLNAServiceStatusListenerLockObject) {
                if (mDLNAServiceStatusListener != null) {
                    mDLNAServiceStatusListener.onServiceDisconnected();
                    mDLNAServiceStatusListener = null;
                }
            }

            mService = null;

        }
    }

    /**
     * onServiceConnected() fires when the binding completes, or at once from connect() if mService
     * is already present. onServiceDisconnected() fires from disconnect() or from loss of the
     * binding.
     */
    public interface DLNAServiceStatusListener {

        boolean onServiceConnected();

        void onServiceDisconnected();

    }

    /**
     * Callback for DMR mirror output results.
     */
    public interface DMRMirrorOutputCallback {

        /**
         * startDMRMirror() calls this with RETURN_CODE_RENDERER_NOT_READY or
         * RETURN_CODE_WRONG_STATE, together with the current renderer id, when it cannot send the
         * request.
         */
        void onDMRMirrorOn(int resultCode, String rendererId);

    }

    /**
     * Constructor with context information.
     * 
     * @param context
     *            The current activity or application's Context.
     * @param cookie
     *            Identifier used to bind this manager to the DLNA service.
     * @param filter
     *            Media type filter, FILTER_IMAGE runs as slide show.
     * @see android.content.Context
     */
    public HtcDLNAServiceManager(Context context, int cookie, int filter) {

        // Every field is first reset to its default, then the context, cookie, filter and
        // cookie-based URIs are assigned. The state starts at DISCONNECTED, so connect() is the
        // first command that can succeed.
        mContext = null;
        mCookie = -1;

        mRendererId = null;
        mServerID = null;
        mRendererCreated = false;

        mFilter = FILTER_UNKNOWN;
        mClientSeekTo = -1;

        mState = STATE_DISCONNECTED;

        mCurrentPos = 0;

        isDTCPIPContent = false;

        mUriRendererSaver = null;
        mUriRendererGetter = null;
        mUriDefRendererSaver = null;
        mUriDefRendererGetter = null;

        mService = null;
        mDTCPService = null;
        mServiceConnection = new DLNAServiceServiceConnection();

        mMiddleLayerListener = null;
        mRendererDiscoverer = null;

        mDLNAServiceStatusListener = null;

        mDTCPServiceConnection = null;

        mDTCPFillBufferCallback = null;

        mMediaInfo = null;

        bIsDTCPSupport = false;
        bIsDTCPPlayEnd = false;
        bIsDTCPURINext = false;
        bDTCPGetURI = false;

        autoLog("State: " + getStateNameByStateCode(mState.intValue()));

        mContext = context;
        mCookie = cookie;
        mUriRendererGetter = Uri.parse(URI_PREFIX_GETTER + String.valueOf(mCookie));
        mUriDefRendererGetter = Uri.parse(URI_PREFIX_DEF_GETTER + String.valueOf(mCookie));
        mFilter = filter;
        mControllerInfo = new HtcDLNAServiceManager.ControllerInfo();
        // The discoverer keeps a reference to this manager. release() cancels its timer and drops
        // it.
        mRendererDiscoverer = new HtcDLNARendererDiscoverer(this);

        // Only FILTER_IMAGE selects slide-show mode. Later changes made through
        // setMediaTypeFiler() do not change this flag.
        bSlideShowMode = (filter == HtcDLNAServiceManager.FILTER_IMAGE) ? true : false;
    }

    /**
     * Generate a new session cookie.
     * 
     * @return the new session cookie.
     */
    public static int generateNewSessionCookie() {
        // Delegates to the one-argument form with a null context.
        autoLog();
        return generateNewSessionCookie(null);
    }

    /**
     * Generate a new session cookie.
     * 
     * @param context
     *            [input]
     * @return the new session cookie.
     */
    public static int generateNewSessionCookie(Context context) {
        autoLog();
        // The cookie is the String.hashCode() of a random UUID, so any int can come out, including
        // -1 or 255. checkCookieValue() rejects those two values, and setRenderer() would then
        // refuse the session.
        UUID uuid = UUID.randomUUID();
        String uuidStr = uuid.toString();
        int hashCode = uuidStr.hashCode();
        android.os.Process.myPid();

        return hashCode;
    }

    /**
     * Records a generated cookie with its process id in the provider. The result is true only when
     * the provider answers the string "true"; it is false for a null context or a null answer.
     */
    private static boolean addGeneratedCookieInProvider(Context context, int cookie, int processId) {
        boolean result = false;
        if (context != null) {
            // getType() serves here as a one-way request channel: the path names the operation,
            // and the returned string is its result.
            String resultString = context.getContentResolver().getType(
                    Uri.parse("content://dlna/dmr_func_add_generated_cookie?process_id=" + processId
                            + "&cookie=" + cookie));
            Log.d(LOG_TAG, "content://dlna/dmr_func_add_generated_cookie?process_id=" + processId
                    + "&cookie=" + cookie + ", result:" + resultString);

            if (resultString != null) {
                result = resultString.equals("true");
            }
        }
        return result;
    }

    /**
     * Returns "" when there is no context, and otherwise the provider's raw answer. callers treat
     * "" as not found.
     */
    private static String getGeneratedCookieInProvider(Context context, int cookie) {
        String resultString = "";
        if (context != null) {
            resultString = context.getContentResolver().getType(
                    Uri.parse("content://dlna/dmr_func_get_generated_cookie?cookie=" + cookie));
            Log.d(LOG_TAG, "content://dlna/dmr_func_get_generated_cookie?cookie=" + cookie + ", result:"
                    + resultString);
        }
        return resultString;
    }

    /**
     * Moves a cookie from the generated set to the released set. It removes the cookie from the
     * generated and connected sets, then adds it to released with the process id. If the cookie is
     * not found as generated, the method does nothing and returns false.
     */
    private static boolean moveGeneratedCookieToRemovedCookieInProvider(Context context,
            int cookie, int processId) {
        boolean result = false;
        if (context != null) {
            String resultString = null;
            String cookieString = getGeneratedCookieInProvider(context, cookie);
            if (cookieString.equals("")) {
                Log.d(LOG_TAG, "[moveGeneratedCookieToRemovedCookieInProvider], " +
                        "cookie not found in GeneratedCookie");
            } else {
                Log.d(LOG_TAG, "content://dlna/dmr_func_remove_generated_cookie?cookie=" + cookie + ", result:" +
                        context.getContentResolver().getType(
                        Uri.parse("content://dlna/dmr_func_remove_generated_cookie?cookie=" + cookie)));
                Log.d(LOG_TAG, "content://dlna/dmr_func_remove_connected_cookie?cookie=" + cookie + ", result:" +
                        context.getContentResolver().getType(
                        Uri.parse("content://dlna/dmr_func_remove_connected_cookie?cookie=" + cookie)));
                // Only this last request decides the result. The two removal answers above are
                // only logged.
                resultString = context.getContentResolver().getType(
                        Uri.parse("content://dlna/dmr_func_add_released_cookie?process_id=" + processId
                                + "&cookie=" + cookie));
                Log.d(LOG_TAG, "content://dlna/dmr_func_add_released_cookie?process_id=" + processId
                        + "&cookie=" + cookie + ", result:" + resultString);

                result = resultString.equals("true");
            }
        }
        return result;
    }

    /**
     * Marks a cookie as connected for a process. Only cookies the provider already lists as
     * generated are accepted; otherwise it returns false without a request.
     */
    private static boolean addConnectedCookieInProvider(Context context, int cookie, int processId) {
        boolean result = false;
        if (context != null) {
            String resultString = null;
            String cookieString = getGeneratedCookieInProvider(context, cookie);
            if (cookieString.equals("")) {
                Log.d(LOG_TAG, "[addConnectedCookieInProvider], " +
                        "cookie not found in GeneratedCookie");
            } else {
                resultString = context.getContentResolver().getType(
                        Uri.parse("content://dlna/dmr_func_add_connected_cookie?process_id=" + processId
                                + "&cookie=" + cookie));
                Log.d(LOG_TAG, "content://dlna/dmr_func_add_connected_cookie?process_id=" + processId
                        + "&cookie=" + cookie + ", result:" + resultString);
                result = resultString.equals("true");
            }

        }
        return result;
    }

    /**
     * Like getGeneratedCookieInProvider(), it returns "" without a context and the provider's raw
     * answer otherwise.
     */
    private static String getConnectedCookieInProvider(Context context, int cookie) {
        String resultString = "";
        if (context != null) {
            resultString = context.getContentResolver().getType(
                    Uri.parse("content://dlna/dmr_func_get_connected_cookie?cookie=" + cookie));
            Log.d(LOG_TAG, "content://dlna/dmr_func_get_connected_cookie?cookie=" + cookie + ", result:"
                    + resultString);
        }
        return resultString;
    }

    /**
     * Removes the cookie from the provider's connected set. It is true only when the provider
     * answers "true".
     */
    private static boolean removeConnectedCookieInProvider(Context context, int cookie) {
        boolean result = false;
        if (context != null) {
            String resultString = context.getContentResolver().getType(
                    Uri.parse("content://dlna/dmr_func_remove_connected_cookie?cookie=" + cookie));
            Log.d(LOG_TAG, "content://dlna/dmr_func_remove_connected_cookie?cookie=" + cookie + ", result:"
                    + resultString);

            result = resultString.equals("true");
        }
        return result;
    }

    /**
     * Check the cookie is valid or not.
     * 
     * @param context
     *            [input]
     * @param cookie
     *            [input]
     * @return always true.
     */
    public static boolean isCookieValid(Context context, int cookie) {
        // Returns true for every context and cookie without contacting the provider.
        autoLog();
        return true;
    }

    /**
     * Check the cookie is valid or not.
     * 
     * @param cookie
     *            [input]
     * @return true if it is valid, otherwise return false.
     */
    private boolean checkCookieValue(int cookie) {
        // -1 is the placeholder the constructor uses before assigning the cookie. 255 is also
        // refused. Every other int passes.
        if (cookie == -1 || cookie == 255) {
            return false;
        }

        return true;
    }

    /**
     * Get current session cookie.
     * 
     * @return current session cookie.
     */
    public int getCurrentSessionCookie() {
        autoLog("State: " + getStateNameByStateCode(mState.intValue()));
        return mCookie;
    }

    /**
     * Set internal client seek to.
     * 
     * @param seekPos
     *            [input] seek position.
     */
    public void setClientSeekTo(int seekPos) {
        // Lets the client set the seek target that getCurrentPosition() compares against without
        // issuing a remote seek.
        mClientSeekTo = seekPos;
    }

    /**
     * Get the renderer id which already set to internal.
     * 
     * @return current renderer id.
     */
    public String getRendererId() {
        return mRendererId;
    }

    /**
     * Get the renderer discover.
     * 
     * @return current renderer discover.
     */
    public HtcDLNARendererDiscoverer getHtcDLNARendererDiscoverer() {
        return mRendererDiscoverer;
    }

    /**
     * Get Controller preview status
     * 
     * @return controller info object
     */
    public ControllerInfo getControllerInfo() {
        return mControllerInfo;
    }

    /**
     * Set media type filter.
     * 
     * @param newMediaType
     *            [input] use ITEM_TYPE_* to set media type filter.
     */
    public int setMediaTypeFiler(int newMediaType) {
        // Accepted in any state except DISCONNECTED and END. The value is not checked against the
        // ITEM_TYPE or FILTER constants. setDataSource(int[], int) sends it with the next
        // playlist.
        autoLog("State: " + getStateNameByStateCode(mState.intValue()));
        int result = RETURN_CODE_OK;
        if (mState != STATE_DISCONNECTED && mState != STATE_END) {
            Log.d(LOG_TAG, "[setMediaTypeFiler] filter = " + newMediaType);
            mFilter = newMediaType;
        } else {
            Log.d(LOG_TAG, "[setMediaTypeFiler] called in wrong state: "
                    + getStateNameByStateCode(mState));
            result = RETURN_CODE_WRONG_STATE;
        }

        return result;
    }

    /**
     * Set Renderer status listener to DLNA service.
     * 
     * @param listener
     *            [input] listener data.
     */
    public int setRendererStatusListener(HtcDLNARendererStatusListener listener) {
        autoLog("State: " + getStateNameByStateCode(mState.intValue()));
        int result = RETURN_CODE_OK;
        // Listeners may only be set before a renderer is in use, in IDLE or DISCONNECTED. The
        // shared middle-layer listener is created on first use, so a listener set before connect()
        // is already registered when the binding arrives.
        if (mState == STATE_IDLE || mState == STATE_DISCONNECTED) {
            initMiddleLayerListener();
            synchronized (mMiddleLayerListenerLockObject) {
                if (mMiddleLayerListener != null) {
                    mMiddleLayerListener.setHtcDLNARendererStatusListener(listener);
                }
            }
        } else {
            Log.d(LOG_TAG, "[setRendererStatusListener] called in wrong state: "
                    + getStateNameByStateCode(mState));
            result = RETURN_CODE_WRONG_STATE;
        }

        return result;
    }

    /**
     * Set Server status listener to DLNA service.
     * 
     * @param listener
     *            [input] listener data.
     */
    public void setServerStatusListener(HtcDLNAServerStatusListener listener) {
        // Unlike the renderer and controller setters, this one has no state check.
        initMiddleLayerListener();
        synchronized (mMiddleLayerListenerLockObject) {
            if (mMiddleLayerListener != null) {
                mMiddleLayerListener.setHtcDLNAServerStatusListener(listener);
            }
        }
    }

    /**
     * Set Controller status listener to DLNA service.
     * 
     * @param listener
     *            [input] listener data.
     */
    public int setControllerStatusListener(HtcDLNAControllerStatusListener listener) {
        autoLog("State: " + getStateNameByStateCode(mState.intValue()));
        int result = RETURN_CODE_OK;
        if (mState == STATE_IDLE || mState == STATE_DISCONNECTED) {
            initMiddleLayerListener();
            synchronized (mMiddleLayerListenerLockObject) {
                if (mMiddleLayerListener != null) {
                    mMiddleLayerListener.setHtcDLNAControllerStatusListener(listener);
                }
            }
        } else {
            Log.d(LOG_TAG, "[setControllerStatusListener] called in wrong state: "
                    + getStateNameByStateCode(mState));
            result = RETURN_CODE_WRONG_STATE;
        }

        return result;
    }

    /**
     * Set DLNA service status listener to DLNA Service Manager.
     * 
     * @param statusListener
     *            [input] DLNAServiceStatusListener.
     * @see com.htc.lib3.medialinksharedmodule.medialinkhd.HtcDLNAServiceManager.DLNAServiceStatusListener
     */
    public int setDLNAServiceStatusListener(DLNAServiceStatusListener statusListener) {
        autoLog("State: " + getStateNameByStateCode(mState.intValue()));
        int result = RETURN_CODE_OK;
        // Allowed only in DISCONNECTED, because connect() requires this listener and disconnect()
        // clears it. It must be set again before each connect().
        if (mState != STATE_DISCONNECTED) {
            Log.d(LOG_TAG, "[setDLNAServiceStatusListener] called in wrong state: "
                    + getStateNameByStateCode(mState));
            result = RETURN_CODE_WRONG_STATE;
        } else {
            mDLNAServiceStatusListener = statusListener;
        }

        return result;
    }

    private void connectDTCPServer(boolean bGetURI) {
        // Records what the DTCP connection callback should do next. bGetURI true means announce
        // the local DTCP URI as the source; false means replay the current item with repeat.
        bIsDTCPURINext = true;
        bDTCPGetURI = bGetURI;
        // With a DTCP binding already present, nothing is rebound and the follow-up flags wait. A
        // fresh binding's callback is where createDTCPServer and the follow-up run.
        if (mDTCPService != null) {
            Log.d(LOG_TAG, "DTCP Service started!!");
        } else {
            Log.d(LOG_TAG, "startService(SRV_DTCP)");
            // The service is started before binding because bindService() is called with flags 0,
            // which does not create the service on its own.
            mContext.startService(getDTCPServiceIntent());
            mDTCPServiceConnection = new ServiceConnection() {

                @Override
                public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                    Log.d(LOG_TAG, "DTCPServiceConnection::onServiceConnected");
                    autoLog("State: " + getStateNameByStateCode(mState.intValue()));
                    Log.d(LOG_TAG, "onServiceConnected ComponentName=" + componentName);
                    mDTCPService = IDTCPService.Stub.asInterface(iBinder);
                    try {
                        if (mDTCPService != null) {
                            // Destroy old server
                            mDTCPService.stopDTCPServer();
                            // Any earlier server is stopped first, then a new one is created from
                            // mMediaInfo. mMediaInfo must already be set, as the
                            // dtcpSetAVTransport* methods do before calling connectDTCPServer(),
                            // because only RemoteException is caught here.
                            mDTCPService.createDTCPServer(mMediaInfo.getMediaFilePath(),
                                    mMediaInfo.getMetaDataFilePath(),
                                    mMediaInfo.getTotalFileSize());
                            mDTCPService.registerCallback(mDTCPServiceCB);
                            // The follow-up runs once per connectDTCPServer() call and the flag is
                            // then cleared. setState() also clears it if playback moves to
                            // TRANSITIONING or PLAYING first.
                            if (bIsDTCPURINext) {
                                if (bDTCPGetURI) {
                                    // The data source handed to the renderer is the media path
                                    // with a URL built from this device's local IP and port 5555,
                                    // plus the container id "-2".
                                    setDataSource(mMediaInfo.getMediaFilePath(), "{http://"
                                            + HtcStorageManager.getLocalIP(mContext) +
                                            ":5555/RemoteSingle}", "-2");
                                } else {
                                    // Set Repeat Current
                                    setRepeat(REPEAT_CURRENT);
                                    play();
                                }
                                bIsDTCPURINext = false;
                            }
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    // Set even if the remote calls above threw, as long as the binding arrived.
                    isDTCPIPContent = true;

                }

                @Override
                public void onServiceDisconnected(ComponentName componentName) {

                    Log.d(LOG_TAG, "DTCPServiceConnection::onServiceDisconnected");
                    autoLog("State: " + getStateNameByStateCode(mState.intValue()));
                    // The service is gone, so both the proxy and the connection object are
                    // dropped. A later connectDTCPServer() then builds a new connection.
                    mDTCPService = null;
                    mDTCPServiceConnection = null;
                }

            };

            Log.d(LOG_TAG, "bindService(SRV_DTCP)");
            Log.d(LOG_TAG, "thread="+Thread.currentThread());
            mContext.getApplicationContext().bindService(getDTCPServiceIntent(),
                    mDTCPServiceConnection, 0);
        }
    }

    private Intent getDTCPServiceIntent() {
        Intent intent = new Intent(SRV_DTCP);
        // The action alone is resolved to the service's package, and that package is set on the
        // intent. If nothing resolves, the intent keeps only its action.
        ResolveInfo info = mContext.getPackageManager().resolveService(intent, 0);
        if (info != null && info.serviceInfo != null) {
            intent.setPackage(info.serviceInfo.packageName);
        }
        return intent;
    }

    private void disconnectDTCPServer(boolean bDTCPPlayEnd) {
        // Does nothing without a DTCP binding; in that case bIsDTCPPlayEnd is also left unchanged.
        // Otherwise the flag is set, the server stopped and the connection unbound.
        if (mDTCPService != null) {
            bIsDTCPPlayEnd = bDTCPPlayEnd;
            try {
                mDTCPService.stopDTCPServer();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            mContext.getApplicationContext().unbindService(mDTCPServiceConnection);
            mDTCPService = null;
        }
    }

    /**
     * Reset all state of AP controller.
     * 
     * @return return RETURN_CODE_WRONG_STATE if it is called in invalid state,
     *         otherwise RETURN_CODE_OK.
     */
    public int reset() {
        int result = RETURN_CODE_OK;
        // Only valid after playback is stopped. It drops the queued ticker and state messages,
        // destroys the media controller on the service, and returns to IDLE even if the remote
        // call threw.
        if (mState != STATE_STOPPED) {
            Log.d(LOG_TAG, "[reset] called in wrong state: " + getStateNameByStateCode(mState));
            result = RETURN_CODE_WRONG_STATE;
        } else {
            // Queued messages are removed first so a pending tick or autoplay state change cannot
            // run after the controller is gone.
            mHandler.removeMessages(MSG_CHANGE_STATE);
            mHandler.removeMessages(MSG_UPDTAE_POS);
            try {
                Log.d(LOG_TAG, "[reset] call mService.destroyMediaController(mCookie: " + mCookie
                        + ", mRendererId: " + mRendererId + ")");
                mService.destroyMediaController(mCookie, mRendererId);
                mCurrentPos = 0;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            setState(STATE_IDLE, false, true);
        }

        return result;
    }

    /**
     * Stop and reset all state of AP controller.
     * 
     * @return return RETURN_CODE_WRONG_STATE if it is called in invalid state,
     *         otherwise RETURN_CODE_OK.
     */
    public int stopAndReset() {
        autoLog("State: " + getStateNameByStateCode(mState.intValue()));
        int result = RETURN_CODE_OK;
        // Needs an active renderer state: any state other than DISCONNECTED, IDLE or END. It stops
        // playback and destroys the controller, then drops the DTCP server without marking play
        // end, so the next play() will not reconnect it.
        if (mState == STATE_DISCONNECTED || mState == STATE_IDLE || mState == STATE_END) {
            Log.d(LOG_TAG, "[stopAndReset] called in wrong state: "
                    + getStateNameByStateCode(mState));
            result = RETURN_CODE_WRONG_STATE;
        } else {

            try {
                mHandler.removeMessages(MSG_CHANGE_STATE);
                mHandler.removeMessages(MSG_UPDTAE_POS);
                // In slide-show mode playback is a photo slide show on the renderer, so stopping
                // it goes through the slide-show state call instead of stop().
                if (bSlideShowMode) {
                    mService.setDMCPhotoSlideshowState(mCookie, mRendererId, PHOTO_SLIDESHOW_STOP);
                } else {
                    mService.stop(mCookie, mRendererId);
                }
                mCurrentPos = 0;
                mService.destroyMediaController(mCookie, mRendererId);
                mCurrentPos = 0;
                disconnectDTCPServer(false);
                isDTCPIPContent = false;
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            setState(STATE_IDLE, false, true);

        }

        return result;
    }

    /**
     * Check previous stop and reset command is done or not.
     * 
     * @param cookie
     *            [input] cookie.
     * @return always true.
     */
    public static boolean isPreviousStopAndResetDone(int cookie) {
        autoLog();
        return true;
    }

    /**
     * Release AP controller.
     * 
     * @return return RETURN_CODE_WRONG_STATE if it is called in invalid state,
     *         otherwise RETURN_CODE_OK.
     */
    public int release() {
        autoLog("State: " + getStateNameByStateCode(mState.intValue()));
        int result = RETURN_CODE_OK;
        // Release is allowed once. Setting END first makes later disconnect() and state-gated
        // calls return early while teardown runs.
        if (mState == STATE_END) {
            Log.d(LOG_TAG, "[release] called in wrong state: " + getStateNameByStateCode(mState));
            result = RETURN_CODE_WRONG_STATE;
        } else {
            // The state before END decides below whether a controller may exist. From IDLE no
            // media controller was active, so the stop and destroy calls are skipped.
            int statePrev = mState.intValue();
            setState(STATE_END, false, true);

            if (mRendererDiscoverer != null) {
                mRendererDiscoverer.cancelTimer();
            }

            // The listener is unregistered from the service before reset, under its lock, so no
            // callback reaches a half-reset listener.
            synchronized (mMiddleLayerListenerLockObject) {
                try {
                    if (mMiddleLayerListener != null) {
                        if (mService != null) {
                            mService.unregisterCallback(mCookie, mMiddleLayerListener);
                        }
                        mMiddleLayerListener.reset();
                        mMiddleLayerListener = null;
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            // This block also runs when the previous state was DISCONNECTED. The mService null
            // check then skips the remote calls, while the DTCP teardown still runs.
            if (statePrev != STATE_IDLE) {
                try {
                    mHandler.removeMessages(MSG_CHANGE_STATE);
                    mHandler.removeMessages(MSG_UPDTAE_POS);
                    if (mService != null) {

                        if (bSlideShowMode) {
                            mService.setDMCPhotoSlideshowState(mCookie, mRendererId,
                                    PHOTO_SLIDESHOW_STOP);
                        } else {
                            mService.stop(mCookie, mRendererId);
                        }
                        mCurrentPos = 0;
                        
                        mService.destroyMediaController(mCookie, mRendererId);
                    }
                    disconnectDTCPServer(false);
                    isDTCPIPContent = false;
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            // The service is unbound only while a binding is held. After disconnect() it was
            // already unbound.
            if (mServiceConnection != null && mServiceBound) {
                mContext.getApplicationContext().unbindService(mServiceConnection);
                mServiceBound = false;
                Log.d(LOG_TAG, "[release] unbindService.");
            }

            // After this the context and service references are null. The instance cannot be
            // connected again, and a new manager is needed for further use.
            cleanDataMember();

        }

        return result;
    }

    /**
     * Drops every reference the manager holds so the service connections and listeners can be
     * collected. The state is already END when release() calls this.
     */
    private void cleanDataMember() {
        mContext = null;
        mService = null;
        mDTCPService = null;

        mServiceConnection = null;
        mDTCPServiceConnection = null;

        mDTCPFillBufferCallback = null;
        mMediaInfo = null;

        mMiddleLayerListener = null;
        mRendererDiscoverer = null;
        mDLNAServiceStatusListener = null;
        mDMRMirrorOutputCallback = null;
    }

    /**
     * Re-arrange push playlist.
     * 
     * @param cookie
     *            [input]
     * @param rendererId
     *            [input]
     * @param ret_code
     *            [input]
     * @param index_list
     *            [input]
     */
    public boolean reArrangePushPlaylist(int cookie, String rendererId, int ret_code,
            int[] index_list) {
        // Thin forwarder that uses the caller's cookie and renderer id instead of this manager's.
        // It returns false without a service or when the call throws.
        if (mService == null) {
            Log.e(LOG_TAG, "reArrangePushPlaylist : invalid service");
            return false;
        }

        try {
            return mService.reArrangePushPlaylist(cookie, rendererId, ret_code, index_list);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Creates the shared listener lazily under its lock, so the listener setters and connect() all
     * reuse one instance.
     */
    private void initMiddleLayerListener() {
        synchronized (mMiddleLayerListenerLockObject) {
            if (mMiddleLayerListener == null) {
                mMiddleLayerListener = new HtcDLNAMiddleLayerListener(this);
            }
        }
    }

    /**
     * Connect Service.
     * 
     * @return return RETURN_CODE_LISTENER_NOT_READY if
     *         DLNAServiceStatusListener is not set before calling connect(),
     *         return RETURN_CODE_WRONG_STATE if it is called in invalid state,
     *         otherwise RETURN_CODE_OK.
     */
    public int connect() {
        autoLog("State: " + getStateNameByStateCode(mState.intValue()));
        int result = RETURN_CODE_OK;
        boolean isDTCPSupported;

        // Check order: the state must be DISCONNECTED, then a status listener must be set; only
        // then does the method bind or reuse the service.
        if (mState != STATE_DISCONNECTED) {
            Log.e(LOG_TAG, "[connect] called in wrong state: " + getStateNameByStateCode(mState));
            result = RETURN_CODE_WRONG_STATE;
        } else if (mDLNAServiceStatusListener == null) {
            Log.e(LOG_TAG, "[connect] please set DLNAServiceStatusListener before connect().");
            result = RETURN_CODE_LISTENER_NOT_READY;
        } else if (mService != null) {
            if (mDLNAServiceStatusListener != null) {
                setState(STATE_IDLE, false, true);
                mDLNAServiceStatusListener.onServiceConnected();
            }
        } else {
            Log.d(LOG_TAG, "Request connect service");

            // The listener must exist before binding, because onServiceConnected() registers it
            // with the service.
            initMiddleLayerListener();

            Intent bindIntent = new Intent(SRV_DLNA);
            // The intent names both the action and the package, and it carries this class name as
            // "binder_name". It is started first because bindService() gets flags 0.
            bindIntent.putExtra("binder_name", getClass().getName());
            bindIntent.setPackage("com.htc.htcdlnamiddlelayer");
            mContext.startService(bindIntent);
            // The result of bindService() is kept so release() unbinds only when a binding was
            // made. The move to IDLE happens later in onServiceConnected().
            mServiceBound = mContext.getApplicationContext().bindService(bindIntent,
                    mServiceConnection, 0);

            // DTCP support is read once per connect and cached for the dtcpSetAVTransport*
            // methods.
            isDTCPSupported = isDTCPSupport();
            bIsDTCPSupport = isDTCPSupported;

        }

        return result;
    }

    /**
     * Disconnect Service.
     */
    public void disconnect() {
        autoLog("State: " + getStateNameByStateCode(mState.intValue()));
        // Without a service, or in DISCONNECTED or END, this is a no-op. A second disconnect(), or
        // one after release(), therefore does nothing.
        if (mService == null || mState == STATE_DISCONNECTED || mState == STATE_END) {
            // already disconnect.
        } else {
            Log.d(LOG_TAG, "Request disconnect service");
            // The state changes first so the controller listener sees DISCONNECTED before the
            // listener is unregistered and reset.
            setState(STATE_DISCONNECTED, false, true);

            if (mRendererDiscoverer != null) {
                mRendererDiscoverer.cancelTimer();
            }

            try {
                synchronized (mMiddleLayerListenerLockObject) {
                    if (mMiddleLayerListener != null) {
                        if (mService != null) {
                            mService.unregisterCallback(mCookie, mMiddleLayerListener);
                        }
                        mMiddleLayerListener.reset();
                        mMiddleLayerListener = null;
                    }
                }

                // Unbinding needs the application context. If it is missing, the binding is left
                // as it is and only an error is logged.
                if (mContext != null && mContext.getApplicationContext() != null) {
                    mContext.getApplicationContext().unbindService(mServiceConnection);
                    mServiceBound = false;
                } else {
                    Log.e(LOG_TAG, "disconnect(), mContext or its ApplicationContext is null");
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            mService = null;

            // The status listener is told once and cleared. The next connect() returns
            // RETURN_CODE_LISTENER_NOT_READY until a listener is set again.
            synchronized (mDLNAServiceStatusListenerLockObject) {
                if (mDLNAServiceStatusListener != null) {
                    mDLNAServiceStatusListener.onServiceDisconnected();
                    mDLNAServiceStatusListener = null;
                }
            }

            mDMRMirrorOutputCallback = null;
        }
    }

    /**
     * Set current renderer id.
     * 
     * @param rendererId
     *            [input] renderer id string.
     * @param statusBarData
     *            [input] status bar data.
     */
    public int setRenderer(String rendererId, DLNAStatusBarData statusBarData) {
        autoLog("State: " + getStateNameByStateCode(mState.intValue()));
        int result = RETURN_CODE_GENERAL_ERROR;
        // The result starts as GENERAL_ERROR and is replaced by the first check that fails or by
        // the controller creation result. A null id returns INVALID_ARGUMENT before any state
        // check.
        if (rendererId == null) {
            result = RETURN_CODE_INVALID_ARGUMENT;

        } else {
            Log.d(LOG_TAG, "[setRenderer] renderId = " + rendererId + ", statusBarData = "
                    + statusBarData);

            if (mState != STATE_DISCONNECTED && mState != STATE_END) {
                // A cookie of -1 or 255 stops the method before mRendererId is changed.
                if (checkCookieValue(mCookie) == false) {
                    Log.e(LOG_TAG, "[setRenderer] Please set valid session cookie first.");
                    result = RETURN_CODE_NO_VALID_SESSION_COOKIE;
                } else {
                    try {
                        mRendererId = rendererId;

                        // mRendererId is assigned before this call because the helper reads the
                        // field, not its argument, when it creates the controller.
                        result = createMediaControllerAndSetControllerInfo(mRendererId,
                                statusBarData);
                        if (result == RETURN_CODE_GENERAL_ERROR) {
                            return RETURN_CODE_GENERAL_ERROR;
                        }
                        // Only after the controller exists does the method snapshot the position,
                        // store the renderer id in the provider and request a fresh renderer list.
                        mControllerInfo.mPosition = getCurrentPosition();
                        saveRenderer();
                        mService.getRendererList(mCookie);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Log.e(LOG_TAG, "[setRenderer] called in wrong state: "
                        + getStateNameByStateCode(mState.intValue()));
                result = RETURN_CODE_WRONG_STATE;
            }

        }

        return result;
    }

    private int createMediaControllerAndSetControllerInfo(String rendererId,
            DLNAStatusBarData statusBarData) {
        try {
            // Creates or reuses the service's media controller for this cookie and mRendererId. On
            // success it seeds mControllerInfo and mState from the controller status. It returns
            // GENERAL_ERROR only when creation fails; a RemoteException still yields OK.
            int resultCreateMediaController;

            if (statusBarData != null) {
                resultCreateMediaController = mService.createMediaController(mCookie, mRendererId,
                        statusBarData.getInternalDLNAStatusBarData());
            } else {
                resultCreateMediaController = mService.createMediaController(mCookie, mRendererId,
                        null);
            }

            Log.d(LOG_TAG, "[setRenderer] createMediaController result:"
                    + resultCreateMediaController + ", mCookie: " + mCookie
                    + ", mRendererId: " + mRendererId);

            // NEW and EXIST both count as a created renderer, so the playback methods become
            // usable.
            mRendererCreated = (resultCreateMediaController != CREATE_MEDIA_CONTROLLER_FAILED);

            if (resultCreateMediaController == CREATE_MEDIA_CONTROLLER_FAILED) {
                Log.d(LOG_TAG, "[setRenderer] Set renderer faild with renderer ID: " + mRendererId);
                return RETURN_CODE_GENERAL_ERROR;
            }
            // getServiceControlStatus() returns null if the remote call throws. Nothing is then
            // seeded and the state stays as it was.
            DLNAControllerStatus controllerStatus = null;
            controllerStatus = getServiceControlStatus();

            if (controllerStatus != null) {

                mControllerInfo.mRepeat = controllerStatus.getRepeatState();
                mControllerInfo.mShuffle = controllerStatus.getShuffle();
                mControllerInfo.mVolume = controllerStatus.getVolumeValue();
                mControllerInfo.mRendererId = mRendererId;
                mControllerInfo.mDuration = (int) controllerStatus.getDuration();
                Log.d(LOG_TAG, "[setRenderer] Get current DMR init state( "
                        + getStateNameByStateCode(controllerStatus.getCurDMRPlayState())
                        + " ) and set to DLNAManager.");

                // The renderer's current play state is adopted so a session joining a playing
                // renderer starts in PLAYING. The autoplay-stop code becomes STOPPED, and any
                // other code that is not a valid state is skipped.
                int state = controllerStatus.getCurDMRPlayState();
                if (state == AUTOPLAYWANTSHOWSTOP) {
                    state = STATE_STOPPED;
                }

                if (isValidState(state)) {
                    Log.d(LOG_TAG, "[setRenderer]  setState( "
                            + getStateNameByStateCode(state) + " ).");
                    // Called with both flags false. The controller listener is told only if the
                    // adopted state differs from the current one, or if it is PLAYING.
                    setState(state, false, false);
                }

                // For a controller that already existed, the method refreshes the renderer list,
                // asks the service for the current item info, and copies the playlist index and
                // total.
                if (resultCreateMediaController == CREATE_MEDIA_CONTROLLER_EXIST) {
                    // Update Mediaoutput icon status
                    refreshRendererList();

                    Log.d(LOG_TAG, "[setRenderer] Same renderer id already exists in DLNA Service: "
                            + mRendererId);
                    mService.getDMCControlItemInfo(mCookie, mRendererId);
                    mControllerInfo.mIndex = controllerStatus.getCurrentIndex();
                    mControllerInfo.mTotal = controllerStatus.getTotalCount();
                    // The listener is sent the code -325 with its message, just as after a fresh
                    // subscription.
                    if (mMiddleLayerListener != null) {
                        // setRenderer done, device subscribe success response.
                        mMiddleLayerListener.controllerResponseNotify(rendererId,
                                -325,
                                "Device subscribe success response");
                    }
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return RETURN_CODE_OK;
    }

    /**
     * Find a usable renderer, trying the ready dongle first and then the
     * default renderer.
     * 
     * @param statusBarData
     *            [input] status bar data.
     */
    public boolean findUsableRenderer(DLNAStatusBarData statusBarData) {
        // Requires IDLE. It tries the ready dongle first and then the stored default renderer.
        // True means a discovery was started; the result arrives later through onResponse() or
        // onError().
        if (mState != STATE_IDLE) {
            Log.e(LOG_TAG, "[setRendererAsReadyDongle] called in wrong state: "
                    + getStateNameByStateCode(mState.intValue()));
            return false;
        } else if (setRendererAsReadyDongle(statusBarData)) {
            Log.d(LOG_TAG, "[findUsableRenderer][setRendererAsReadyDongle]");
            return true;
        } else if (setRendererAsDefaultRenderer(statusBarData)) {
            Log.d(LOG_TAG, "[findUsableRenderer][setRendererAsDefaultRenderer]");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Set RendererAsMediaLinkHD
     * 
     * @param statusBarData
     *            [input] status bar data.
     */
    public boolean setRendererAsMediaLinkHD(DLNAStatusBarData statusBarData) {
        // Alias of setRendererAsReadyDongle() with the same 10000 timeout.
        return setRendererAsReadyDongle(statusBarData);
    }

    public boolean setRendererAsMediaLinkHD(DLNAStatusBarData statusBarData, int timeout) {
        return setRendererAsReadyDongle(statusBarData, timeout);
    }

    /**
     * Discover the ready dongle and use it as renderer.
     * 
     * @param statusBarData
     *            [input] status bar data.
     */
    public boolean setRendererAsReadyDongle(DLNAStatusBarData statusBarData) {
        // Uses a timeout of 10000 for the discoverer.
        return setRendererAsReadyDongle(statusBarData, 10000);
    }

    public boolean setRendererAsReadyDongle(DLNAStatusBarData statusBarData, int timeout) {
        // Outside IDLE it reports ERROR_DISCOVER_IN_WRONG_STATE to the listener and returns false
        // without searching.
        if (mState != STATE_IDLE) {
            Log.e(LOG_TAG, "[setRendererAsReadyDongle] called in wrong state: "
                    + getStateNameByStateCode(mState.intValue())
                    + ", dont start discover, just send discover error wrong state to AP.");
            sendErrorMsg(ERROR_DISCOVER_IN_WRONG_STATE, ERROR_DISCOVER_IN_WRONG_STATE_MSG);
            return false;
        } else {

            Log.d(LOG_TAG, "[setRendererAsReadyDongle] statusBarData = " + statusBarData);

            // The dongle path is taken only if the class com.htc.service.DongleInfo can be loaded.
            // Otherwise the method falls through to return false without sending any message.
            ReflectionUtil ru = new ReflectionUtil();
            ru.loadClass(CLASS_DONGLEINFO);
            if (ru.getClassObject() != null) {
                // When no dongle is reported ready, or none has an IP, ERROR_DISCOVER_TIMOUT_CODE
                // is sent at once instead of starting a search.
                if (WirelessDisplayHelper.getReadyDongle(mContext)) {
                    if (WirelessDisplayHelper.getReadyDongleIP(mContext) != null
                            && WirelessDisplayHelper.getReadyDongleIP(mContext).length() > 0) {
                        mRendererDiscoverer.setRendererIP(WirelessDisplayHelper
                                .getReadyDongleIP(mContext));
                        Log.d(LOG_TAG, "[setRendererAsReadyDongle] "
                                + "WirelessDisplayHelper.getReadyDongleIP(mContext) = "
                                + WirelessDisplayHelper.getReadyDongleIP(mContext));
                        // The status bar data is handed to the discoverer. The found callback
                        // below still creates the controller with null status bar data.
                        mRendererDiscoverer.setStatusBarData(statusBarData);
                        mRendererDiscoverer.setTimeout(timeout);
                        mRendererDiscoverer.startDiscover(new RendererDiscoverListener() {
                            @Override
                            public void onRendererDevcieFound(String deviceId, String deviceIP) {
                                Log.d(LOG_TAG,
                                        "[setRendererAsReadyDongle][onRendererDevcieFound] Device id:"
                                                + deviceId + ", IP:" + deviceIP);
                                // The service may have gone away during discovery. That case is
                                // reported as ERROR_DISCOVER_NO_DLNA_SERVICE and nothing is
                                // created.
                                if (mService == null) {
                                    sendErrorMsg(ERROR_DISCOVER_NO_DLNA_SERVICE,
                                            ERROR_DISCOVER_NO_DLNA_SERVICE_MSG);
                                } else {
                                    try {
                                        mRendererId = deviceId;
                                        int resultCreateMediaController = mService
                                                .createMediaController(mCookie, deviceId, null);
                                        // This path does not call setState(), so mState stays IDLE
                                        // here. setRenderer() instead seeds the state from the
                                        // controller status.
                                        mRendererCreated = (resultCreateMediaController != CREATE_MEDIA_CONTROLLER_FAILED);
                                        Log.d(LOG_TAG, "onRendererDevcieFound(), "
                                                + "createMediaController(" + mCookie + ":" + deviceId
                                                + ")" + ", result:" + resultCreateMediaController
                                                + ", subscription:" + mRendererCreated);

                                        // The found id is stored as the current renderer in the
                                        // provider, and a new renderer list is requested.
                                        saveRenderer(deviceId);

                                        mService.getRendererList(mCookie);

                                        // The timer is cancelled before the success response so
                                        // the timeout callback cannot also fire for this search.
                                        mRendererDiscoverer.cancelTimer();

                                        sendResponseMsg(deviceId, RESPON_DISCOVER_TIMOUT_CODE,
                                                RESPON_DISCOVER_TIMOUT_MSG);

                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onRendererDevcieTimeout() {

                                // Both branches only choose the log line. The listener gets
                                // ERROR_DISCOVER_TIMOUT_CODE either way.
                                if (WirelessDisplayHelper.getReadyDongleIP(mContext) != null
                                        && WirelessDisplayHelper.getReadyDongleIP(mContext).length() > 0) {
                                    Log.w(LOG_TAG, "[setRendererAsReadyDongle][onRendererDevcieTimeout()] getReadyDongle() is true, "
                                            + "Can not find DMR Device.");
                                } else {
                                    Log.d(LOG_TAG, "[setRendererAsReadyDongle][onRendererDevcieTimeout()] Not find DMR Device.");
                                }
                                sendErrorMsg(ERROR_DISCOVER_TIMOUT_CODE,
                                        ERROR_DISCOVER_TIMOUT_MSG);
                            }
                        });
                        // True means discovery has started; whether a renderer was found is
                        // reported later through the listener.
                        return true;
                    } else {
                        Log.d(LOG_TAG, "[setRendererAsReadyDongle] Can not get dongle IP!!, "
                                + "dont start discover, just send discover timeout error to AP.");

                        sendErrorMsg(ERROR_DISCOVER_TIMOUT_CODE, ERROR_DISCOVER_TIMOUT_MSG);
                        return false;
                    }
                } else {
                    Log.d(LOG_TAG, "[setRendererAsReadyDongle] error: mService is null!!, "
                            + "dont start discover, just send discover timeout error to AP.");
                    sendErrorMsg(ERROR_DISCOVER_TIMOUT_CODE, ERROR_DISCOVER_TIMOUT_MSG);
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Discover the default renderer and use it as renderer.
     * 
     * @param statusBarData
     *            [input] status bar data.
     */
    public boolean setRendererAsDefaultRenderer(DLNAStatusBarData statusBarData) {
        // Outside IDLE it returns false. Unlike the dongle path, it sends no message to the
        // listener.
        if (mState != STATE_IDLE) {
            Log.e(LOG_TAG, "[setRendererAsReadyDongle] called in wrong state: "
                    + getStateNameByStateCode(mState.intValue()) +
                    ", dont start discover, just send discover timeout error to AP.");
            return false;
        } else {

            if (mService == null) {
                Log.d(LOG_TAG, "[setRendererAsReadyDongle] error: mService is null!!, "
                        + "dont start discover, just send discover no available service error to AP.");
                sendErrorMsg(ERROR_DISCOVER_NO_DLNA_SERVICE, ERROR_DISCOVER_NO_DLNA_SERVICE_MSG);
                return false;
            } else {
                // The default renderer id comes from the provider through mUriDefRendererGetter.
                // It is read a second time just for the log line.
                String rendererID = getDefaultRenderer();
                Log.d(LOG_TAG, "[setRendererAsDefaultRenderer][getDefaultRenderer] "
                        + getDefaultRenderer());

                // An empty id means no default renderer is stored. The listener gets
                // ERROR_DISCOVER_NO_DEFAULT_RENDERER and no search starts.
                if (rendererID.length() <= 0) {

                    Log.d(LOG_TAG, "[setRendererAsDefaultRenderer] "
                            + "no default renderer available, dont start discover, "
                            + "just send discover timeout error to AP.");
                    sendErrorMsg(ERROR_DISCOVER_NO_DEFAULT_RENDERER,
                            ERROR_DISCOVER_NO_DEFAULT_RENDERER_MSG);

                    return false;

                } else {
                    Log.d(LOG_TAG, "[setRendererAsDefaultRenderer] statusBarData = "
                            + statusBarData);
                    mRendererDiscoverer.setRendererID(rendererID);
                    mRendererDiscoverer.setStatusBarData(statusBarData);
                    // The search looks for this specific renderer id, not an IP, and gives up
                    // after 10000.
                    mRendererDiscoverer.setTimeout(10000L);
                    mRendererDiscoverer
                            .startDiscover(new RendererDiscoverListener() {

                                @Override
                                public void onRendererDevcieFound(String deviceId, String deviceIP) {
                                    Log.d(LOG_TAG,
                                            "[setRendererAsDefaultRenderer][onRendererDevcieFound] Device id:"
                                                    + deviceId + ", IP:" + deviceIP);

                                    if (mService == null) {
                                        sendErrorMsg(ERROR_DISCOVER_NO_DLNA_SERVICE,
                                                ERROR_DISCOVER_NO_DLNA_SERVICE_MSG);
                                    } else {
                                        try {
                                            mRendererId = deviceId;
                                            int resultCreateMediaController = mService
                                                    .createMediaController(mCookie, deviceId, null);
                                            mRendererCreated = (resultCreateMediaController != CREATE_MEDIA_CONTROLLER_FAILED);
                                            Log.d(LOG_TAG, "onRendererDevcieFound(), "
                                                    + "createMediaController(" + mCookie + ":"
                                                    + deviceId + ")" + ", result:"
                                                    + resultCreateMediaController + ", subscription:"
                                                    + mRendererCreated);

                                            saveRenderer(deviceId);

                                            mService.getRendererList(mCookie);

                                            mRendererDiscoverer.cancelTimer();

                                            sendResponseMsg(deviceId, RESPON_DISCOVER_TIMOUT_CODE,
                                                    RESPON_DISCOVER_TIMOUT_MSG);

                                        } catch (RemoteException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                @Override
                                public void onRendererDevcieTimeout() {
                                    autoLog();

                                    Log.d(LOG_TAG, "[setRendererAsDefaultRenderer][onRendererDevcieTimeout()] Not find DMR Device.");

                                    sendErrorMsg(ERROR_DISCOVER_TIMOUT_CODE,
                                            ERROR_DISCOVER_TIMOUT_MSG);
                                }
                            });
                }
            }
        }
        // Returned after discovery starts. The found and timeout callbacks report the outcome just
        // as in the dongle path.
        return true;
    }

    /**
     * Scans every installed application for an exact package-name match. The cost grows with the
     * number of installed packages.
     */
    private boolean isPackageExists(String targetPackage) {
        List<ApplicationInfo> packages;
        PackageManager pm;
        pm = mContext.getPackageManager();
        packages = pm.getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equals(targetPackage))
                return true;
        }
        return false;
    }

    /**
     * Set Subtitle parameter.
     * 
     * @param head
     *            [input] the head of subtitle parameter.
     * @param content
     *            [input] the content of subtitle parameter.
     */
    public int setSubtitleParameter(String head, String content) {
        autoLog("State: " + getStateNameByStateCode(mState.intValue()));
        int result = RETURN_CODE_OK;
        // Check order: renderer readiness, then non-null key and value, then state. A null
        // argument with no renderer therefore returns RENDERER_NOT_READY, not INVALID_ARGUMENT.
        if (mService == null || mRendererCreated == false) {
            Log.d(LOG_TAG, "[setSubtitleParameter] null == mService || !mRendererCreated, "
                    + "RETURN_CODE_RENDERER_NOT_READY");
            result = RETURN_CODE_RENDERER_NOT_READY;
        } else if (head == null || content == null) {
            Log.d(LOG_TAG, "[setSubtitleParameter] key == " + head + ", value == " + content
                    + " RETURN_CODE_INVALID_ARGUMENT");
            result = RETURN_CODE_INVALID_ARGUMENT;
        } else if (mState == STATE_DISCONNECTED || mState == STATE_END) {
            Log.d(LOG_TAG, "[setSubtitleParameter] called in wrong state: "
                    + getStateNameByStateCode(mState));
            result = RETURN_CODE_WRONG_STATE;
        } else {
            Log.d(LOG_TAG, "[setSubtitleParameter] key == " + head + ", value == " + content);
            try {
                mService.setSubtitleParameter(mCookie, mRendererId, head, content);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Check the Device is DTCP-IP Support or not ?
     * 
     * @param mediaFileSize
     *            [input]
     * @param nType
     *            [input]
     * @param mimetype
     *            [input]
     * @return true if it is valid, otherwise return false.
     */
    public boolean isDTCPSupport(long mediaFileSize, int nType, byte[] mimetype) {
        // The size, type and MIME arguments are ignored; the answer comes from the provider alone.
        return isDTCPSupport();
    }

    public boolean isDTCPSupport() {
        // Asks the provider with cookie 0 rather than this session's cookie. Only the exact answer
        // "true" means support.
        String resultString = mContext.getContentResolver().getType(
                Uri.parse("content://dlna/device_func_get_dtcp_support?cookie=" + 0));
        return (resultString != null && resultString.equals("true"));
    }

    /**
     * Pass buffer data to the DTCP service.
     * 
     * @param Pos
     *            [input]
     * @param nNumBytes
     *            [input]
     * @param buf
     *            [input]
     * @return RETURN_CODE_OK, or RETURN_CODE_WRONG_STATE on a remote error.
     */
    public int dtcpFillBuffer(long Pos, int nNumBytes, byte[] buf) {
        // Pushes bytes to the DTCP service directly. Without a DTCP binding it still returns OK
        // after a warning; only a RemoteException gives WRONG_STATE.
        try {
            Log.d(LOG_TAG, "mDTCPService.FillBuffer");
            if (mDTCPService != null) {
                mDTCPService.FillBuffer(Pos, nNumBytes, buf);
            } else {
                Log.w(LOG_TAG, "mDTCPService.FillBuffer, DTCPService == null");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            return RETURN_CODE_WRONG_STATE;
        }
        return RETURN_CODE_OK;
    }

    /**
     * Set DTCP infomation
     * 
     * @param MediaFilePath
     *            [input]
     * @return RETURN_CODE_OK.
     */
    public int dtcpSetAVTransportURI(String MediaFilePath) {
        int result = RETURN_CODE_OK;
        
        Log.d(LOG_TAG, "dtcpSetAVTransportURI()");
        
        // Any push callback is cleared first. A later dtcpSetAVTransportPushBufferURI() needs
        // dtcpSetPushBufferCB() to be called again.
        mDTCPFillBufferCallback = null;
        
        // Uses the support flag cached by connect(). Before connect() it is false, so the method
        // reports DEVICE_NOT_SUPPORT_DTCPIP.
        if (bIsDTCPSupport) {
            if (MediaFilePath == null) {
                Log.e(LOG_TAG, "[dtcpSetAVTransportURI] path == null, RETURN_CODE_INVALID_ARGUMENT");
                result = RETURN_CODE_INVALID_ARGUMENT;
            } else if (mService == null || mRendererCreated == false) {
                Log.e(LOG_TAG, "[dtcpSetAVTransportURI] null == mService || !mRendererCreated, RETURN_CODE_RENDERER_NOT_READY");
                result = RETURN_CODE_RENDERER_NOT_READY;
            } else if (mState == STATE_TRANSITIONING || mState == STATE_IDLE) {
                // TRANSITIONING and IDLE are refused here. DISCONNECTED and END are not on this
                // list, but mService is null in those states, so the previous check already
                // refuses them.
                Log.e(LOG_TAG, "[dtcpSetAVTransportURI] called in wrong state: " + getStateNameByStateCode(mState));
                result = RETURN_CODE_WRONG_STATE;
            } else {
                // Destroy DTCP server
                disconnectDTCPServer(false);

                Log.d(LOG_TAG, "new DLNAPushMediaInfo");
                // The media info carries only the file path. createDTCPServer therefore gets
                // whatever defaults DLNAPushMediaInfo holds for the metadata path and size.
                mMediaInfo = new DLNAPushMediaInfo();
                mMediaInfo.setMediaFilePath(MediaFilePath);

                // Connect DTCP server
                connectDTCPServer(true);                
            }
        } else {
            Log.e(LOG_TAG, "[dtcpSetAVTransportURI] RETURN_CODE_DEVICE_NOT_SUPPORT_DTCPIP");
            result = RETURN_CODE_DEVICE_NOT_SUPPORT_DTCPIP;
        }

        return result;
    }

    /**
     * Set DTCP infomation
     * 
     * @param MediaFilePath
     *            [input]
     * @param mediaFileSize
     *            [input]
     * @return RETURN_CODE_OK.
     */
    public int dtcpSetAVTransportPushBufferURI(String MediaFilePath, long mediaFileSize) {
        int result = RETURN_CODE_OK;
        
        Log.d(LOG_TAG, "dtcpSetAVTransportPushBufferURI()");
        
        // Order of use: dtcpSetPushBufferCB() first, then this method. The server pulls data
        // through that callback via the FillBuffer stub.
        if (bIsDTCPSupport) {
            if (MediaFilePath == null) {
                Log.e(LOG_TAG, "[dtcpSetAVTransportPushBufferURI] path == null, "
                        + "RETURN_CODE_INVALID_ARGUMENT");
                result = RETURN_CODE_INVALID_ARGUMENT;

            } else if (mService == null || mRendererCreated == false) {
                Log.e(LOG_TAG, "[dtcpSetAVTransportPushBufferURI] null == mService "
                        + "|| !mRendererCreated, RETURN_CODE_RENDERER_NOT_READY");
                result = RETURN_CODE_RENDERER_NOT_READY;

            } else if (mState == STATE_TRANSITIONING || mState == STATE_IDLE) {
                Log.e(LOG_TAG, "[dtcpSetAVTransportPushBufferURI] called in wrong state: "
                        + getStateNameByStateCode(mState));
                result = RETURN_CODE_WRONG_STATE;

            } else if (mDTCPFillBufferCallback == null) {
                // The push callback must already be set, and dtcpSetAVTransportURI() clears it.
                // Calling this method right after that one returns WRONG_STATE.
                Log.e(LOG_TAG, "[dtcpSetAVTransportPushBufferURI] mDTCPFillBufferCallback == null "
                        + "RETURN_CODE_WRONG_STATE");
                result = RETURN_CODE_WRONG_STATE;

            } else {
                // Destroy DTCP server
                disconnectDTCPServer(false);
                Log.d(LOG_TAG, "new DLNAPushMediaInfo");

                // The metadata path is set to the media path, and the total size comes from the
                // caller so the server knows when the stream ends.
                mMediaInfo = new DLNAPushMediaInfo();
                mMediaInfo.setMediaFilePath(MediaFilePath);
                mMediaInfo.setMetaDataFilePath(MediaFilePath);
                mMediaInfo.setTotalFileSize(mediaFileSize);

                // Connect DTCP server
                connectDTCPServer(true);
            }
        } else {
            Log.e(LOG_TAG, "[dtcpSetAVTransportPushBufferURI] RETURN_CODE_DEVICE_NOT_SUPPORT_DTCPIP");
            result = RETURN_CODE_DEVICE_NOT_SUPPORT_DTCPIP;
        }

        return result;
    }

    /**
     * Installs the callback the FillBuffer stub reads. Setting null makes every pull forward
     * nothing.
     */
    public void dtcpSetPushBufferCB(HtcDLNADTCPFillBufferCallback callback) {
        mDTCPFillBufferCallback = callback;
    }

    /**
     * Set data source.
     * 
     * @param serverId
     *            [input]
     * @param contentId
     *            [input]
     * @param containerId
     *            [input]
     */
    public void setDataSource(String serverId, String contentId, String containerId) {
        // Quietly returns if there is no ready renderer or any id is null. Empty strings pass this
        // check, which is how the FillBuffer stub resets the source.
        if (mService == null || mRendererCreated == false || serverId == null
                || contentId == null || containerId == null) {
            return;
        }

        // Any DTCP server is torn down first, without marking play end, because the new source is
        // a plain remote item.
        disconnectDTCPServer(false);
        isDTCPIPContent = false;

        try {
            mServerID = serverId;
            mService.newRemoteSingle(mCookie, mRendererId, mServerID, contentId, containerId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets a remote playlist as the source. The server id is taken from the playlist info, and any
     * DTCP server is torn down first.
     */
    public void setDataSource(DLNARemotePlaylistInfo data) {
        if (mService == null || mRendererCreated == false || data == null) {
            return;
        }

        Log.d(LOG_TAG, "[setDataSource] DLNARemotePlaylistInfo = " + data);
        disconnectDTCPServer(false);
        isDTCPIPContent = false;
        try {
            mServerID = data.getServerID();
            mService.newRemotePlaylist(mCookie, mRendererId,
                    data.getInternalDLNARemotePlaylistInfo());
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    /**
     * The source is an encrypted push item. Any running DTCP server is stopped first, and
     * isDTCPIPContent is set rather than cleared.
     */
    public void setDTCPIPDataSource(DLNAPushMediaInfo data) {
        if (mService == null || mRendererCreated == false || data == null) {
            return;
        }

        Log.d(LOG_TAG, "[setDTCPIPDataSource] DLNAPushMediaInfo = " + data);
        disconnectDTCPServer(false);
        isDTCPIPContent = true;
        try {
            mService.newPushEncryptSingle(mCookie, mRendererId,
                    data.getInternalDLNAPushMediaInfo());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Set URI as player data source.
     * 
     * @param dataPath
     *            is the URI string path of the dlna media server owner.
     */
    public int setAVTransportURI(String dataPath) {
        autoLog("State: " + getStateNameByStateCode(mState.intValue()));
        // The result starts as INVALID_ARGUMENT, which is what a null path and an rtsp path both
        // return. Only after a request is sent does it become OK.
        int result = RETURN_CODE_INVALID_ARGUMENT;
        if (dataPath == null) {
            Log.d(LOG_TAG, "[setAVTransportURI] path == null, RETURN_CODE_INVALID_ARGUMENT");
        } else if (mService == null || mRendererCreated == false) {
            Log.d(LOG_TAG, "[setAVTransportURI] null == mService || !mRendererCreated, "
                    + "RETURN_CODE_RENDERER_NOT_READY");
            result = RETURN_CODE_RENDERER_NOT_READY;
        } else if (mState == STATE_TRANSITIONING || mState == STATE_IDLE
                || mState == STATE_DISCONNECTED || mState == STATE_END) {
            Log.d(LOG_TAG, "[setAVTransportURI] called in wrong state: "
                    + getStateNameByStateCode(mState));
            result = RETURN_CODE_WRONG_STATE;
        } else {

            disconnectDTCPServer(false);
            isDTCPIPContent = false;

            Log.d(LOG_TAG, "[setAVTransportURI] path= " + dataPath);

            try {
                if (dataPath.startsWith("rtsp://")) {
                    Log.d(LOG_TAG, "Not support rtsp streaming.");
                    return result;
                } else if (dataPath.startsWith("http://")) {
                    mService.newSingleURI(mCookie, mRendererId, dataPath, null, null);
                } else if (dataPath.startsWith("content://")) {
                    // getRealPathFromURI() may return null when the URI matches no row. That null
                    // is passed to newPushSingle as it is.
                    mService.newPushSingle(mCookie, mRendererId, getRealPathFromURI(Uri
                            .parse(dataPath)));
                } else {
                    mService.newPushSingle(mCookie, mRendererId, dataPath);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // OK is returned even if the remote call threw, because the exception is only printed.
            result = RETURN_CODE_OK;

        }

        return result;

    }

    /**
     * Sends an http-style URI with a server id and content id. The guard does not check dataPath,
     * serverId or contentId for null.
     */
    public void setStreamingDataSource(String dataPath, String serverId, String contentId) {
        if (mService == null || mRendererCreated == false) {
            return;
        }

        Log.d(LOG_TAG, "[setStreamingDataSource] newPushPlaylist");

        disconnectDTCPServer(false);
        isDTCPIPContent = false;
        try {
            mService.newSingleURI(mCookie, mRendererId, dataPath, serverId, contentId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other data-source setters, this one leaves any DTCP server and isDTCPIPContent
     * untouched.
     */
    public void setDataSource(DLNAPushMediaInfo data) {
        if (mService == null || mRendererCreated == false || data == null) {
            return;
        }

        Log.d(LOG_TAG, "[setDataSource] data = " + data);

        try {
            // http paths go as a URI, with the title and thumbnail path as the two extra
            // arguments. Other paths are pushed with the full media info.
            if (data.getMediaFilePath().startsWith("http://")) 
            {
                Log.d(LOG_TAG, "[setDataSource] MediaFilePath = "
                        + data.getMediaFilePath());
                mService.newSingleURI(mCookie, mRendererId, data.getMediaFilePath(),
                        data.getTitle(), data.getThumbFilePath());
            } 
            else 
            {
                mService.newPushSingle2(mCookie, mRendererId,
                        data.getInternalDLNAPushMediaInfo());
            }

        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Set data source.
     * 
     * @param pushList
     *            [input] pushList
     * @param startIndex
     *            [input] startIndex
     */
    public int setDataSource(int[] pushList, int startIndex) {
        // Returns INVALID_ARGUMENT without a ready renderer or with a null list. Otherwise it
        // returns OK even if the remote call threw.
        int result = RETURN_CODE_INVALID_ARGUMENT;

        if (mService == null || mRendererCreated == false || pushList == null) {
            return result;
        }

        autoLog("State: " + getStateNameByStateCode(mState.intValue()));
        Log.d(LOG_TAG, "[setDataSource] pushList = " + pushList + ", start index = "
                + startIndex);
        try {
            // Sends the current mFilter with the list and start index. The last argument is 8000
            // in slide-show mode and 0 otherwise.
            mService.newPushPlaylist(mCookie, mRendererId, startIndex, pushList, mFilter,
                    (bSlideShowMode) ? 8000L : 0L);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        result = RETURN_CODE_OK;

        return result;
    }

    /**
     * Set remote playlist repeat.
     * 
     * @param repeat
     *            [input] repeat.
     */
    public int setRepeat(int repeat) {
        // Check order: state, then repeat value, then renderer readiness. This method does not
        // itself write mControllerInfo.mRepeat.
        int result = RETURN_CODE_OK;
        if (mState == STATE_DISCONNECTED || mState == STATE_IDLE || mState == STATE_END) {
            Log.d(LOG_TAG, "[setRepeat] called in wrong state: " + getStateNameByStateCode(mState));
            result = RETURN_CODE_WRONG_STATE;
        } else if (repeat != NO_REPEAT && repeat != REPEAT_ALL && repeat != REPEAT_CURRENT) {
            Log.d(LOG_TAG, "[setRepeat] unknown repeat mode: " + repeat);
            result = RETURN_CODE_INVALID_ARGUMENT;
        } else if (mService == null || mRendererCreated == false) {
            result = RETURN_CODE_RENDERER_NOT_READY;
        } else {
            Log.d(LOG_TAG, "[setRepeat] Request setRepeat = " + repeat);
            try {
                mService.setRepeat(mCookie, mRendererId, repeat);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Looks up the file path for a MediaStore content URI. It returns null when the cursor is null
     * or has no rows, and it always closes the cursor.
     */
    private String getRealPathFromURI(Uri contentUri) {
        String[] proj = {
                MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DATA
        };
        Cursor cursor = mContext.getContentResolver()
                .query(contentUri, proj, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            // All three projection entries are the same DATA column, so column 0 holds the path.
            int column_index = 0;
            return cursor.getString(column_index);
        } finally {
            cursor.close();
        }
    }

    /**
     * Persists mRendererId as the session's current renderer in the provider.
     */
    private boolean saveRenderer() {
        autoLog("State: " + getStateNameByStateCode(mState.intValue()));
        return saveRenderer(mRendererId);
    }

    private boolean saveRenderer(String rendererId) {
        autoLog("State: " + getStateNameByStateCode(mState.intValue()));

        // A null or empty id returns false without contacting the provider. Otherwise the result
        // is true only when the provider answers "true".
        if (rendererId != null && rendererId.length() > 0) {
            String resultString = mContext.getContentResolver().getType(
                    Uri.parse(URI_PREFIX_SETTER + mCookie + "&id=" + rendererId));
            Log.d(LOG_TAG, "[saveRenderer]: " + URI_PREFIX_SETTER + mCookie
                    + "&id=" + rendererId);

            return (resultString.equals("true"));
        }

        return false;
    }

    /**
     * Get current renderer id.
     */
    public String getRenderer() {
        autoLog("State: " + getStateNameByStateCode(mState.intValue()));
        String renderer = null;
        // Returns null in DISCONNECTED and END.
        if (mState == STATE_DISCONNECTED || mState == STATE_END) {
            Log.d(LOG_TAG, "[getRenderer] called in wrong state: " + getStateNameByStateCode(mState));
        } else {
            // The in-memory id wins. Only when none is set is the provider asked for the renderer
            // stored under this cookie; an empty answer becomes null.
            if (mRendererId != null) {
                renderer = mRendererId;
            } else {
                Log.d(LOG_TAG, "[getRenderer]: " + mUriRendererGetter);
                renderer = mContext.getContentResolver().getType(mUriRendererGetter);
                if (renderer == null || renderer.length() <= 0) {
                    renderer = null;
                }
            }
        }

        return renderer;
    }

    /**
     * Get current renderer id.
     * 
     * @param context
     *            [input] Context information.
     * @param cookie
     *            [input] Cookie.
     */
    public static String getRenderer(Context context, int cookie) {
        // Always asks the provider and never sees an instance's in-memory id. An empty answer
        // becomes null. The context must not be null.
        autoLog();
        String renderer = null;
        Log.d(LOG_TAG, "[getRenderer]: cookie = " + cookie);
        renderer = context.getContentResolver().getType(
                Uri.parse(URI_PREFIX_GETTER + String.valueOf(cookie)));

        if (renderer == null || renderer.length() <= 0) {
            renderer = null;
        }
        return renderer;
    }

    /**
     * Get current renderer data.
     * 
     * @param rendererId
     *            [input]
     */
    public DLNARendererData getRendererData(String rendererId) {
        // Returns null without a service or when the remote call throws. Otherwise it returns the
        // parcel wrapped as DLNARendererData.
        DLNARendererData rendererData = null;

        if (mService != null) {
            try {
                rendererData = DLNARendererData.getDLNARendererData(mService
                        .getRendererIdData(rendererId));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            Log.d(LOG_TAG, "[getRendererData] rendererData = " + rendererData);
        }

        return rendererData;
    }

    /**
     * Get current controller status.
     */
    private DLNAControllerStatus getServiceControlStatus() {
        // Wraps the service's controller status for this cookie and renderer. It returns null when
        // the call throws.
        autoLog("State: " + getStateNameByStateCode(mState.intValue()));
        DLNAControllerStatus result = null;
        try {
            result = DLNAControllerStatus.getDLNAControllerStatus(mService.getDMCControlStatus(
                    mCookie, mRendererId));
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Play.
     * 
     * @return return RETURN_CODE_RENDERER_NOT_READY if the renderer is not
     *         ready, return RETURN_CODE_WRONG_STATE if it is called in invalid
     *         state, return RETURN_CODE_OK if play success.
     */
    public int play() {
        autoLog("State: " + getStateNameByStateCode(mState.intValue()));
        int result = RETURN_CODE_OK;
        // play() resumes or starts the current item. It is accepted only in STOPPED, PAUSED and
        // NO_MEDIA, so calling it while PLAYING returns WRONG_STATE.
        if (mService == null || mRendererCreated == false) {
            Log.d(LOG_TAG, "[play], null == mService || !mRendererCreated, return "
                    + "RETURN_CODE_RENDERER_NOT_READY");
            result = RETURN_CODE_RENDERER_NOT_READY;
        } else if (mState != STATE_STOPPED && mState != STATE_PAUSED
                && mState != STATE_NO_MEDIA) {
            Log.d(LOG_TAG, "[play] error state for play(), current state:"
                    + getStateNameByStateCode(mState));
            result = RETURN_CODE_WRONG_STATE;
        } else {
            // Reconnect DTCP server after DTCP playback ended
            if (bIsDTCPPlayEnd) {
                // If the last DTCP teardown marked play end, the DTCP server is rebound first. Its
                // connection callback later sets repeat-current and calls play() again.
                connectDTCPServer(false);
            }
            Log.d(LOG_TAG, "[play] Request play");
            try {
                mService.play(mCookie, mRendererId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Play.
     * 
     * @return return RETURN_CODE_RENDERER_NOT_READY if the renderer is not
     *         ready, return RETURN_CODE_WRONG_STATE if it is called in invalid
     *         state, return RETURN_CODE_OK if play success.
     */
    public int play(long index) {
        // Jumps to a push-playlist index. Unlike play(), it is also accepted while PLAYING or
        // TRANSITIONING, since it switches items rather than resuming.
        autoLog("State: " + getStateNameByStateCode(mState.intValue()));
        int result = RETURN_CODE_OK;
        if (mService == null || mRendererCreated == false) {
            Log.d(LOG_TAG, "[play], null == mService || !mRendererCreated, return "
                    + "RETURN_CODE_RENDERER_NOT_READY");
            result = RETURN_CODE_RENDERER_NOT_READY;
        } else if (mState != STATE_PLAYING && mState != STATE_TRANSITIONING
                && mState != STATE_STOPPED && mState != STATE_PAUSED
                && mState != STATE_NO_MEDIA) {
            Log.d(LOG_TAG, "[play] error state for play(), current state:"
                    + getStateNameByStateCode(mState));
            result = RETURN_CODE_WRONG_STATE;
        } else {
            Log.d(LOG_TAG, "[play] Request play @ " + index);
            try {
                mService.changePushPlaylistItem(mCookie, mRendererId, index);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Play.
     * 
     * @return return RETURN_CODE_RENDERER_NOT_READY if the renderer is not
     *         ready, return RETURN_CODE_WRONG_STATE if it is called in invalid
     *         state, return RETURN_CODE_OK if play success.
     */
    public int play(String id) {
        // Same state rules as play(long), but the item is chosen by id in a remote playlist.
        autoLog("State: " + getStateNameByStateCode(mState.intValue()));
        int result = RETURN_CODE_OK;
        if (mService == null || mRendererCreated == false) {
            Log.d(LOG_TAG, "[play], null == mService || !mRendererCreated, return "
                    + "RETURN_CODE_RENDERER_NOT_READY");
            result = RETURN_CODE_RENDERER_NOT_READY;
        } else if (mState != STATE_PLAYING && mState != STATE_TRANSITIONING
                && mState != STATE_STOPPED && mState != STATE_PAUSED
                && mState != STATE_NO_MEDIA) {
            Log.d(LOG_TAG, "[play] error state for play(), current state:"
                    + getStateNameByStateCode(mState));
            result = RETURN_CODE_WRONG_STATE;
        } else {
            Log.d(LOG_TAG, "[play] Request play @ " + id);
            try {
                mService.changeRemotePlaylistItem(mCookie, mRendererId, id);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Pause.
     * 
     * @return return RETURN_CODE_RENDERER_NOT_READY if the renderer is not
     *         ready, return RETURN_CODE_WRONG_STATE if it is called in invalid
     *         state, return RETURN_CODE_OK if pause success.
     */
    public int pause() {
        autoLog("State: " + getStateNameByStateCode(mState.intValue()));
        // Accepted only while PLAYING. The resulting PAUSED state arrives later through
        // setState().
        int result = RETURN_CODE_OK;
        if (mService == null || mRendererCreated == false) {
            Log.d(LOG_TAG, "[pause], null == mService || !mRendererCreated, return "
                    + "RETURN_CODE_RENDERER_NOT_READY");
            result = RETURN_CODE_RENDERER_NOT_READY;
        } else if (mState != STATE_PLAYING) {
            Log.d(LOG_TAG, "[pause] error state for pause(), current state:"
                    + getStateNameByStateCode(mState));
            result = RETURN_CODE_WRONG_STATE;
        } else {
            Log.d(LOG_TAG, "[pause] Request pause");
            try {
                mService.pause(mCookie, mRendererId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Stop.
     * 
     * @return return RETURN_CODE_RENDERER_NOT_READY if the renderer is not
     *         ready, return RETURN_CODE_WRONG_STATE if it is called in invalid
     *         state, return RETURN_CODE_OK if stop success.
     */
    public int stop() {
        autoLog("State: " + getStateNameByStateCode(mState.intValue()));
        int result = RETURN_CODE_OK;
        // Check order: lifecycle states are refused, STOPPED returns OK with no remote call, and
        // then renderer readiness is checked.
        if (mState == STATE_IDLE || mState == STATE_DISCONNECTED || mState == STATE_END) {
            Log.d(LOG_TAG, "[stop] error state for stop(), current state:"
                    + getStateNameByStateCode(mState));
            result = RETURN_CODE_WRONG_STATE;
        } else if (mState == STATE_STOPPED) {
            Log.d(LOG_TAG, "[stop] AP call stop() in STATE_STOPPED, return "
                    + "RETURN_CODE_OK directly.");
        } else if (mService == null || mRendererCreated == false) {
            Log.d(LOG_TAG, "[stop], null == mService || !mRendererCreated, return "
                    + "RETURN_CODE_RENDERER_NOT_READY");
            result = RETURN_CODE_RENDERER_NOT_READY;
        } else {
            Log.d(LOG_TAG, "[stop] Request stop");
            try {
                mService.stop(mCookie, mRendererId);
                mCurrentPos = 0;
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            // The DTCP server is torn down with play end marked. The next play() rebinds it.
            disconnectDTCPServer(true);
        }

        return result;
    }

    /**
     * Start repeat photo slide show.
     */
    public void startPhotoSlideShow() {
        // Sends START without a state or renderer check. Only a missing service is refused.
        if (mService == null) {
            Log.e(LOG_TAG, "startPhotoSlideShow : invalid mService");
            return;
        }

        Log.d(LOG_TAG, "startPhotoSlideShow");

        try {
            mService.setDMCPhotoSlideshowState(mCookie, mRendererId, PHOTO_SLIDESHOW_START);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stop repeat photo slide show.
     */
    public void stopPhotoSlideShow() {
        if (mService == null) {
            Log.e(LOG_TAG, "stopPhotoSlideShow : invalid mService");
            return;
        }

        Log.d(LOG_TAG, "stopPhotoSlideShow");
        try {
            mService.setDMCPhotoSlideshowState(mCookie, mRendererId, PHOTO_SLIDESHOW_STOP);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Play previous.
     * 
     * @return return RETURN_CODE_RENDERER_NOT_READY if the renderer is not
     *         ready, return RETURN_CODE_WRONG_STATE if it is called in invalid
     *         state, return RETURN_CODE_OK if playPrevious success.
     */
    public int playPrevious() {
        int result = RETURN_CODE_OK;
        if (mService == null || mRendererCreated == false) {
            Log.d(LOG_TAG, "[playPrevious] null == mService || !mRendererCreated");
            result = RETURN_CODE_RENDERER_NOT_READY;
        } else if (mState != STATE_NO_MEDIA && mState != STATE_PLAYING && mState != STATE_PAUSED
                && mState != STATE_STOPPED) {
            Log.d(LOG_TAG, "[playPrevious] error status for playPrevious(), current status:"
                    + mState);
            result = RETURN_CODE_WRONG_STATE;
        } else {
            Log.d(LOG_TAG, "[playPrevious] Request previous");
            try {
                // With a one-item list in repeat-current mode there is nothing to switch to, so
                // the item restarts with seekTo(0).
                if (getPlaylistSize() == 1 && getRepeatState() == REPEAT_CURRENT) {
                    seekTo(0);
                } else {
                    mService.switchPlaylistPrevItem(mCookie, mRendererId);

                    // If paused, the listener is sent PAUSED right away, because setState() does
                    // not repeat a notification for an unchanged non-playing state.
                    synchronized (mMiddleLayerListenerLockObject) {
                        if (mState == STATE_PAUSED) {
                            if (mMiddleLayerListener != null) {
                                HtcDLNAControllerStatusListener displayListener = mMiddleLayerListener
                                        .getHtcDLNAControllerStatusListener();
                                if (displayListener != null) {
                                    displayListener.onPlayStateChanged(STATE_PAUSED);
                                    Log.d(LOG_TAG, "[playPrevious] force onPlayStateChanged("
                                            + "STATE_PAUSED)");
                                }
                            }
                        }
                    }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Play next.
     * 
     * @return return RETURN_CODE_RENDERER_NOT_READY if the renderer is not
     *         ready, return RETURN_CODE_WRONG_STATE if it is called in invalid
     *         state, return RETURN_CODE_OK if playNext success.
     */
    public int playNext() {

        int result = RETURN_CODE_OK;
        if (mService == null || mRendererCreated == false) {
            Log.d(LOG_TAG, "[playNext] null == mService || !mRendererCreated");
            result = RETURN_CODE_RENDERER_NOT_READY;
        } else if (mState != STATE_NO_MEDIA && mState != STATE_PLAYING && mState != STATE_PAUSED
                && mState != STATE_STOPPED) {
            Log.d(LOG_TAG, "[playNext] error status for playNext(), current status:" + mState);
            result = RETURN_CODE_WRONG_STATE;
        } else {
            Log.d(LOG_TAG, "[playNext] Request next");
            try {
                // Mirrors playPrevious(): a single repeating item restarts from 0, and otherwise
                // the next item is requested and a paused listener is re-notified.
                if (getPlaylistSize() == 1 && getRepeatState() == REPEAT_CURRENT) {
                    seekTo(0);
                } else {
                    mService.switchPlaylistNextItem(mCookie, mRendererId);
                    synchronized (mMiddleLayerListenerLockObject) {
                        if (mState == STATE_PAUSED) {
                            if (mMiddleLayerListener != null) {
                                HtcDLNAControllerStatusListener displayListener = mMiddleLayerListener
                                        .getHtcDLNAControllerStatusListener();
                                if (displayListener != null) {
                                    displayListener.onPlayStateChanged(STATE_PAUSED);
                                    Log.d(LOG_TAG, "[playNext] force onPlayStateChanged("
                                            + "STATE_PAUSED)");
                                }
                            }
                        }
                    }

                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Seek to.
     * 
     * @param seekPos
     *            [input] seekPos.
     * @return return RETURN_CODE_RENDERER_NOT_READY if the renderer is not
     *         ready, return RETURN_CODE_WRONG_STATE if it is called in invalid
     *         state, return RETURN_CODE_OK if seekTo success.
     */
    public int seekTo(int seekPos) {
        autoLog("State: " + getStateNameByStateCode(mState.intValue()));
        int result = RETURN_CODE_OK;
        // Seeking is accepted in PLAYING, PAUSED and STOPPED. The state is checked before renderer
        // readiness, so a seek in IDLE returns WRONG_STATE even without a service.
        if (!(mState == STATE_PLAYING || mState == STATE_PAUSED || mState == STATE_STOPPED)) {
            Log.d(LOG_TAG, "[seekTo] error state for seekTo(), current state:"
                    + getStateNameByStateCode(mState));
            result = RETURN_CODE_WRONG_STATE;
        } else if (mService == null || mRendererCreated == false) {
            Log.d(LOG_TAG, "[seekTo], null == mService || !mRendererCreated, return "
                    + "RETURN_CODE_RENDERER_NOT_READY");
            result = RETURN_CODE_RENDERER_NOT_READY;
        } else {
            // Negative targets are clamped to 0 rather than refused.
            if (seekPos < 0) {
                seekPos = 0;
            }

            Log.d(LOG_TAG, "[seekTo] Request seekTo = " + seekPos);

            try {
                // Recording the target before the remote call lets getCurrentPosition() report it
                // at once, instead of an older position, until the renderer catches up.
                mClientSeekTo = seekPos;
                mService.setSeek(mCookie, mRendererId, seekPos);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Get repeat state.
     * 
     * @return REPEAT_ALL if the play list repeat on AP, or REPEAT_CURRENT if the
     *         current item repeat on AP, otherwise return NO_REPEAT.
     */
    public int getRepeatState() {
        // Returns the cached value, which setRenderer() seeds from the controller status. It is -1
        // if no status has been read.
        autoLog("ControllerInfo.Repeat: " + mControllerInfo.mRepeat + ", State: "
                + getStateNameByStateCode(mState));
        return mControllerInfo.mRepeat;
    }

    /**
     * Set volume.
     * 
     * @param volume
     *            [input] volume.
     * @return return RETURN_CODE_RENDERER_NOT_READY if the renderer is not
     *         ready, return RETURN_CODE_WRONG_STATE if it is called in invalid
     *         state, return RETURN_CODE_OK if setVolume success, return
     *         RETURN_CODE_INVALID_ARGUMENT if volume < 0 or > 100.
     */
    public int setVolume(int volume) {
        autoLog("State: " + getStateNameByStateCode(mState.intValue()));

        int result = RETURN_CODE_OK;
        if (mState == STATE_DISCONNECTED || mState == STATE_IDLE || mState == STATE_END) {
            Log.d(LOG_TAG, "[setVolume] error state for setVolume(), current state:"
                    + getStateNameByStateCode(mState));
            result = RETURN_CODE_WRONG_STATE;
        } else if (mService == null || mRendererCreated == false) {
            Log.d(LOG_TAG, "[setVolume], null == mService || !mRendererCreated, return "
                    + "RETURN_CODE_RENDERER_NOT_READY");
            result = RETURN_CODE_RENDERER_NOT_READY;
        } else {

            // The range 0 to 100 is inclusive; 101 or -1 returns INVALID_ARGUMENT.
            if (volume < 0 || volume > 100) {
                Log.d(LOG_TAG, "[setVolume], Invalid volume scalar(" + volume + "), range "
                        + "is from 0 to 100.");
                result = RETURN_CODE_INVALID_ARGUMENT;
            } else {
                Log.d(LOG_TAG, "[setVolume] Request volume = " + volume);

                try {
                    // The cache is updated before the remote call, so getVolume() returns the new
                    // value even if the call throws.
                    mControllerInfo.mVolume = volume;

                    mService.setVolume(mCookie, mRendererId, volume);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * Get volume.
     * 
     * @return return RETURN_CODE_WRONG_STATE if it is called in invalid state !
     *         Return the current volume.
     */
    public int getVolume() {
        // Returns the cached volume, which is -1 until seeded. WRONG_STATE is -1001, so it cannot
        // be mistaken for a volume.
        int result = RETURN_CODE_OK;
        if (mState == STATE_DISCONNECTED || mState == STATE_IDLE || mState == STATE_END) {
            Log.d(LOG_TAG, "[getVolume] error state for setVolume(), current state:"
                    + getStateNameByStateCode(mState));
            result = RETURN_CODE_WRONG_STATE;
        } else {

            autoLog("State: " + getStateNameByStateCode(mState.intValue()));
            result = mControllerInfo.mVolume;
        }

        return result;
    }

    /**
     * The only place mState changes. It maps the autoplay-stop code to STOPPED, stores any valid
     * state and mirrors it into mControllerInfo, then notifies the controller listener. Both
     * boolean flags appear only in the log line.
     */
    protected synchronized void setState(int stateCode, boolean fromMiddleLayer,
            boolean doSetTimeout) {

        Log.d(LOG_TAG, "setState call stack:");
        Log.d(LOG_TAG, "[Step 1] " + Thread.currentThread().getStackTrace()[4]);
        Log.d(LOG_TAG, "[Step 2] " + Thread.currentThread().getStackTrace()[3]);
        Log.d(LOG_TAG, "[Step 3] " + Thread.currentThread().getStackTrace()[2]);


        // The previous state is read before the change so the notification rule below can compare
        // the two.
        int statePrev = getState();
        int newState = stateCode;
        Log.d(LOG_TAG, "[setState] >>> newState = " + getStateNameByStateCode(newState)
                + ", statePrev = " + getStateNameByStateCode(statePrev) + ", fromMiddleLayer = "
                + fromMiddleLayer);
        synchronized (mState) {
            // An autoplay stop ends a DTCP session as a finished play. The next play() will
            // reconnect the DTCP server.
            if (newState == AUTOPLAYWANTSHOWSTOP) {
                disconnectDTCPServer(true);
                newState = STATE_STOPPED;
            }
            // Once playback is underway, any pending DTCP follow-up is cancelled so a late
            // connection does not restart the item.
            if (newState == STATE_TRANSITIONING || newState == STATE_PLAYING) {
                bIsDTCPURINext = false;
            }
            if (isValidState(newState)) {
                mState = newState;
                Log.d(LOG_TAG, "[setState] mControllerInfo.setPlayState("
                        + getStateNameByStateCode(newState) + ")");
                mControllerInfo.setPlayState(newState);
            }
        }

        if (isValidState(newState)) {
            // A repeated state is not reported, except PLAYING to PLAYING. Example: STOPPED then
            // STOPPED stays silent, PLAYING then PLAYING notifies again, and PAUSED then PLAYING
            // notifies.
            if (statePrev == newState && (statePrev != STATE_PLAYING || newState != STATE_PLAYING)) {
                Log.d(LOG_TAG, "[setState] statePrev == newState == "
                        + getStateNameByStateCode(newState));
            } else {
                synchronized (mMiddleLayerListenerLockObject) {
                    if (mMiddleLayerListener != null) {
                        HtcDLNAControllerStatusListener displayListener = mMiddleLayerListener
                                .getHtcDLNAControllerStatusListener();
                        if (displayListener != null) {
                            displayListener.onPlayStateChanged(newState);
                        }
                    }
                }
            }
        }
    }


    /**
     * Reads the position through getCurrentPosition(), with its seek smoothing, caches it in
     * mControllerInfo and pushes it to the controller listener. The Handler ticker calls it once
     * per tick.
     */
    final void updatePlayingPosition() {
        autoLog("State: " + getStateNameByStateCode(mState.intValue()));
        int pos = getCurrentPosition();
        mControllerInfo.mPosition = pos;
        synchronized (mMiddleLayerListenerLockObject) {
            if (mMiddleLayerListener != null) {
                HtcDLNAControllerStatusListener displayListener = mMiddleLayerListener
                        .getHtcDLNAControllerStatusListener();
                if (displayListener != null) {
                    displayListener.onUpdatePosition(pos);
                }
            }
        }
    }


    /**
     * Get current play state.
     * 
     * @return current play state.
     */
    public int getState() {
        // Returns the cached state only and does not ask the renderer.
        autoLog("State: " + getStateNameByStateCode(mState.intValue()));
        Log.d(LOG_TAG, "[getState] state = " + getStateNameByStateCode(mState));
        return mState;
    }

    /**
     * Get current playing list size.
     * 
     * @return total size in playlist.
     */
    public long getPlaylistSize() {
        // Returns -1 when no renderer is ready. playPrevious() and playNext() compare the result
        // with 1, so a not-ready renderer never takes the restart branch.
        long result = -1;
        if (mService != null && mRendererCreated == true) {
            try {
                result = mService.getPlaylistTotalCount(mCookie, mRendererId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            Log.d(LOG_TAG, "[getPlaylistSize] total = " + result);
        }

        return result;
    }

    /**
     * Forwards the caller's cookie and renderer id. It returns -1 without a service or when the
     * call throws.
     */
    public int getDMCCurrentLocalPlayIndex(int cookie, String rendererId) {
        int result = -1;
        if (mService == null) {
            Log.e(LOG_TAG, "getDMCCurrentLocalPlayIndex : invalid service");
            return result;
        }


        try {
            result = mService.getDMCCurrentLocalPlayIndex(cookie, rendererId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Get current playing item index, or -1 if no item is playing.
     * 
     * @return current playing item index.
     */
    public long getPlayingIndex() {
        // Returns -1 without a ready renderer or on a remote error. getItemDetails() passes this
        // index to the listener.
        long result = -1;
        if (mService != null && mRendererCreated == true) {
            try {
                result = mService.getPlaylistPlayIndex(mCookie, mRendererId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            Log.d(LOG_TAG, "[getPlayingIndex] index = " + result);
        }

        return result;
    }

    /**
     * Defaults to STOP when no renderer is ready, so isPlaying() reports false in slide-show mode.
     */
    private int getSlideShowStatus() {
        autoLog("State: " + getStateNameByStateCode(mState.intValue()));
        int result = PHOTO_SLIDESHOW_STOP;
        if (mService != null && mRendererCreated == true) {
            try {
                result = mService.getDMCPhotoSlideshowState(mCookie, mRendererId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            autoLog("[getSlideShowStatus] result = " + result);
        }

        return result;
    }


    /**
     * Get player current position. Note: Return RETURN_CODE_WRONG_STATE,if
     * calling in wrong state: STATE_IDLE, STATE_DISCONNECTED, STATE_END
     */
    public int getCurrentPosition() {
        int result = 0;

        autoLog("State: " + getStateNameByStateCode(mState.intValue()));

        // Without a ready renderer it returns 0, even in states that would otherwise give
        // WRONG_STATE.
        if (mService == null || mRendererCreated == false) {
            return result;
        }
        // DISCONNECTED, IDLE and END return WRONG_STATE (-1001). STOPPED and NO_MEDIA return the
        // cached position without a remote call.
        if (mState == STATE_DISCONNECTED || mState == STATE_IDLE || mState == STATE_END) {
            Log.d(LOG_TAG, "[getCurrentPosition] error state for getCurrentPosition(), "
                    + "current state:" + getStateNameByStateCode(mState));
            result = RETURN_CODE_WRONG_STATE;
        } else if (mState == STATE_PLAYING || mState == STATE_PAUSED || mState == STATE_TRANSITIONING) {
            int pos = 0;
            try {
                pos = (int) mService.getPlayPosition(mCookie, mRendererId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            boolean skipUpdate;
            // A negative position from the renderer is returned as 0, but mCurrentPos keeps its
            // last good value.
            if (pos < 0) {
                skipUpdate = true;
                pos = 0;
            } else {
                skipUpdate = false;
            }

            // If duration is short, just keep previous logic.
            if (mClientSeekTo >= 0 && getDuration() > SEEK_THREADHOLD
                    && (Math.abs(mCurrentPos - mClientSeekTo) > SEEK_THREADHOLD)
                    && (Math.abs(pos - mCurrentPos) <= SEEK_THREADHOLD)) {

                // Example: the client seeks to 100, mCurrentPos is 20, the renderer reports 22 and
                // the duration is 300. |20-100| = 80 > 5 and |22-20| = 2 <= 5, so the renderer has
                // not moved yet and 100 is returned. Once the report jumps past the tolerance, the
                // else branch clears the seek.
                pos = mClientSeekTo;
                Log.d(LOG_TAG, "[getCurrentPosition] return mClientSeekTo since distance "
                        + "between updated and current position is in SEEK_THREADHOLD");
                result = pos;

            } else {
                // The pending seek is dropped and the new position is accepted, unless it was
                // negative.
                mClientSeekTo = -1;

                mCurrentPos = (skipUpdate) ? mCurrentPos : pos;
                result = pos;

                Log.d(LOG_TAG, "[getCurrentPosition] " + mCurrentPos);
            }
        } else {
            Log.d(LOG_TAG, "[getCurrentPosition] error state for getCurrentPosition(), "
                    + "current state:" + getStateNameByStateCode(mState)
                    + ", return pos:" + mCurrentPos);
            // In STOPPED and NO_MEDIA the last accepted position is returned, which stop() has
            // already set to 0.
            result = mCurrentPos;
        }

        return result;
    }

    /**
     * Get current media duration.
     */
    public int getDuration() {
        // Returns 0 without a ready renderer. Otherwise it returns the cached mDuration in every
        // state; the state only chooses whether a log line is written.
        autoLog("State: " + getStateNameByStateCode(mState.intValue()));

        int result = 0;

        if (mService == null || mRendererCreated == false) {
            return result;
        }

        if (mState == STATE_PLAYING || mState == STATE_PAUSED) {
            result = mControllerInfo.mDuration;
        } else {
            Log.d(LOG_TAG, "[getCurrentPosition] error state for getPlayingPosition(), "
                    + "current state:" + getStateNameByStateCode(mState)
                    + ", return pos:" + mCurrentPos);
            result = mControllerInfo.mDuration;
        }

        return result;
    }

    /**
     * Get DMC volume control support or not for current renderer.
     * 
     * @param cookie
     *            [input] the identifier used to bind to the DLNA service.
     * @param renderId
     *            [input] the render id.
     * @return return volume control support or not.
     */
    public boolean getDMCVolumeControlSupport(int cookie, String renderId) {
        // Defaults to true when there is no service. A RemoteException also leaves it true.
        boolean result = true;

        if (mService == null) {
            Log.e(LOG_TAG, "getDMCVolumeControlSupport : invalid service");
        } else {
            try {
                result = mService.getDMCVolumeControlSupport(cookie, renderId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Check is play or not.
     */
    public boolean isPlaying() {
        autoLog("State: " + getStateNameByStateCode(mState.intValue()));

        // In slide-show mode, playing means the renderer reports its slide show as started.
        // Otherwise it means the cached state is PLAYING.
        boolean playing = true;
        if (bSlideShowMode == true) {
            int slideShowStatus = getSlideShowStatus();
            if (slideShowStatus != PHOTO_SLIDESHOW_START) {
                playing = false;
            }
        } else {
            if (getState() != STATE_PLAYING) {
                playing = false;
            }
        }
        return playing;
    }

    /**
     * Get current play this item ID.
     * 
     * @return current playing item contentID.
     */
    public String getContentID() {
        // Returns null without a ready renderer or when the remote call throws.
        String result = null;
        if (mService != null && mRendererCreated == true) {
            try {
                result = mService.getDMCCurrentContentID(mCookie, mRendererId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Get current playing item ID.
     * 
     * @return current container ID.
     */
    public String getContainerID() {
        String result = null;
        if (mService != null && mRendererCreated == true) {
            try {
                result = mService.getDMCCurrentContainerID(mCookie, mRendererId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Get current item details for UI show.
     */
    public DLNAContentItemDetails getItemDetails() {
        Log.d(LOG_TAG, "[getItemDetails]");

        DLNAContentItemDetails result = null;
        if (mState == STATE_DISCONNECTED || mState == STATE_IDLE || mState == STATE_END) {
            Log.d(LOG_TAG, "[getItemDetails] error state for getItemDetails(), current state:"
                    + getStateNameByStateCode(mState));
            result = null;
        } else if (mService == null || mRendererCreated == false) {
            result = null;
        } else {
            // Fetches the details without server or content ids, then pushes them to the
            // controller listener with the playing index. This costs one extra remote call.
            try {
                result = DLNAContentItemDetails.getDLNAContentItemDetails(mService
                        .getDMCContentItemDetails(mCookie, mRendererId, null, null));

                synchronized (mMiddleLayerListenerLockObject) {
                    if (mMiddleLayerListener != null) {
                        HtcDLNAControllerStatusListener displayListener = mMiddleLayerListener
                                .getHtcDLNAControllerStatusListener();
                        if (displayListener != null) {
                            displayListener.onItemDetailsUpdated(getPlayingIndex(), result);
                        }
                    }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }

        return result;
    }

    /**
     * Get renderer list.
     */
    public void refreshRendererList() {
        autoLog("State: " + getStateNameByStateCode(mState.intValue()));
        // Asks the service to search again and then to send the renderer list. Both are requests;
        // this method returns nothing.
        if (mService != null) {
            try {
                mService.reSearchDevices(mCookie);
                mService.getRendererList(mCookie);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Get server list.
     */
    public void refreshServerList() {
        autoLog("State: " + getStateNameByStateCode(mState.intValue()));
        if (mService != null) {
            try {
                mService.reSearchDevices(mCookie);
                mService.getServerList(mCookie);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Check browse command complete or not.
     */
    public boolean isBrowsingCmdDone(int cookie, String rendId, String containerId) {
        // Each browse and thumbnail helper below comes in two forms. One takes an explicit cookie;
        // the other uses this manager's cookie and logs its arguments. All of them return early
        // without a service.
        if (mService == null) {
            Log.e(LOG_TAG, "isBrowsingCmdDone: invalid service");
            return false;
        }

        try {
            return mService.isBrowsingCmdDone(cookie, rendId, containerId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Check browse command complete or not.
     */
    public boolean isBrowsingCmdDone(String serverId, String containerID) {
        // Returns false without a service or when the remote call throws, so false alone does not
        // mean the browse is still running.
        if (mService == null) {
            Log.e(LOG_TAG, "isBrowsingCmdDone: invalid service");
            return false;
        }
        try {
            Log.d(LOG_TAG, "[isBrowsingCmdDone] serverID: " + serverId + ", contentID:"
                    + containerID + ", cookie:" + mCookie);
            return mService.isBrowsingCmdDone(mCookie, serverId, containerID);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Request server thumb.
     */
    public void getServerThumbnail(int cookie, String serverId) {
        // Does nothing but log when no service is bound.
        if (mService == null) {
            Log.e(LOG_TAG, "getServerThumbnail : invalid mService");
            return;
        }
        try {
            mService.getServerThumbnail(cookie, serverId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Request server thumb.
     */
    public void getServerThumbnail(String serverId) {
        if (mService == null) {
            Log.e(LOG_TAG, "getServerThumbnail : invalid mService");
            return;
        }
        try {
            Log.d(LOG_TAG, "[getServerThumbnail] serverID: " + serverId + ", cookie:" + mCookie);
            mService.getServerThumbnail(mCookie, serverId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels thumbnail loading for a group id under the caller's cookie.
     */
    public void cancelContentThumbnail(int cookie, int GroupID) {
        if (mService == null) {
            Log.e(LOG_TAG, "cancelContentThumbnail : invalid mService");
            return;
        }
        try {
            mService.cancelContentThumbnail(cookie, GroupID);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void cancelContentThumbnail(int GroupID) {
        if (mService == null) {
            Log.e(LOG_TAG, "cancelContentThumbnail : invalid mService");
            return;
        }
        try {
            Log.d(LOG_TAG, "[cancelContentThumbnail] groupID:" + GroupID + ", cookie:"
                    + mCookie);

            mService.cancelContentThumbnail(mCookie, GroupID);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Get content thumb.
     */
    public void getContentThumbnail(int cookie, String serverId, String containerId, int groupId) {
        if (mService == null) {
            Log.e(LOG_TAG, "getContentThumbnail : invalid mService");
            return;
        }
        try {
            mService.getContentThumbnail(cookie, serverId, containerId, groupId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Get content thumb.
     */
    public void getContentThumbnail(String serverId, String containerId, int groupId) {
        if (mService == null) {
            Log.e(LOG_TAG, "getContentThumbnail : invalid mService");
            return;
        }
        try {
            Log.d(LOG_TAG, "[getContentThumbnail] serverID: " + serverId + ", contentID:"
                    + containerId + ", groupID:" + groupId + ", cookie:" + mCookie);

            mService.getContentThumbnail(mCookie, serverId, containerId, groupId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Browse container content.
     */
    public void browse(int cookie, String serverId, String containerId, long startIndex, int count,
            long groupId) {
        // Requests a page of count items starting at startIndex in the container. The group id is
        // passed through to the service.
        if (mService == null) {
            Log.e(LOG_TAG, "browse : invalid mService");
            return;
        }

        try {
            mService.browse(cookie, serverId, containerId, startIndex, count, groupId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Browse container content.
     */
    public void browse(String serverId, String containerId, long startIndex, int count,
            long groupId) {
        if (mService == null) {
            Log.e(LOG_TAG, "browse : invalid mService");
            return;
        }

        try {
            Log.d(LOG_TAG, "[browse] serverID: " + serverId + ", containerID:" + containerId
                    + ", startIndex:" + startIndex + ", count:" + count + ", boundary:" + groupId
                    + ", cookie:" + mCookie);

            mService.browse(mCookie, serverId, containerId, startIndex, count, groupId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * The extra duration argument is passed to the service unchanged.
     */
    public void continueBrowseDown(int cookie, String rendId, String containerId, long startIndex,
            long groupId,
            int count,
            int duration) {
        if (mService == null) {
            Log.e(LOG_TAG, "continueBrowseDown : invalid mService");
            return;
        }

        try {
            mService.continueBrowseDown(cookie, rendId, containerId, startIndex, groupId, count,
                    duration);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels a browse request identified by server, container and group id.
     */
    public void browseCancel(int cookie, String rendId, String containerId, long groupId) {
        if (mService == null) {
            Log.e(LOG_TAG, "browseCancel : invalid mService");
            return;
        }

        try {
            mService.browseCancel(cookie, rendId, containerId, groupId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void browseCancel(String serverId, String containerId, long groupId) {
        if (mService == null) {
            Log.e(LOG_TAG, "browseCancel : invalid mService");
            return;
        }

        try {
            Log.d(LOG_TAG, "[browseCancel] : serverId:" + serverId + ", containerId:"
                    + containerId + ", startIndex:" + groupId + ", cookie:" + mCookie);

            mService.browseCancel(mCookie, serverId, containerId, groupId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Image download.
     */
    public void imageDownload(int cookie, String rendId, String imageUrl) {
        // Asks the service to download an image URL for the given cookie and id.
        if (mService == null) {
            Log.e(LOG_TAG, "imageDownload : invalid mService");
            return;
        }

        try {
            mService.imageDownload(cookie, rendId, imageUrl);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Album art download.
     */
    public void albumArtDownload(int cookie, String rendId, String artUrl) {
        if (mService == null) {
            Log.e(LOG_TAG, "albumArtDownload : invalid mService");
            return;
        }

        try {
            mService.albumArtDownload(cookie, rendId, artUrl);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Album art download.
     */
    public void albumArtDownload(String serverId, String artUrl) {
        if (mService == null) {
            Log.e(LOG_TAG, "albumArtDownload : invalid mService");
            return;
        }

        try {
            Log.d(LOG_TAG, "[albumArtDownload] : serverId:" + serverId + ", contentId:"
                    + artUrl + ", cookie:" + mCookie);

            mService.albumArtDownload(mCookie, serverId, artUrl);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Get Detail of item.
     */
    public void getDMPContentItemDetails(int cookie, String rendId, String containerId) {
        // Requests details for an item. The id argument is forwarded unchanged with the caller's
        // cookie.
        if (mService == null) {
            Log.e(LOG_TAG, "getDMPContentItemDetails : invalid mService");
            return;
        }

        try {
            mService.getDMPContentItemDetails(cookie, rendId, containerId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Get Detail of item.
     */
    public void getDMPContentItemDetails(String serverId, String containerId) {
        if (mService == null) {
            Log.e(LOG_TAG, "getDMPContentItemDetails : invalid mService");
            return;
        }

        try {
            Log.d(LOG_TAG, "[getDMPContentItemDetails] : serverId:" + serverId
                    + ", contentId:" + containerId + ", cookie:" + mCookie);

            mService.getDMPContentItemDetails(mCookie, serverId, containerId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same request that createMediaControllerAndSetControllerInfo() sends when the controller
     * already exists.
     */
    public void getDMCControlItemInfo(int cookie, String rendId) {
        if (mService == null) {
            Log.e(LOG_TAG, "getDMCControlItemInfo : invalid mService");
            return;
        }

        try {
            mService.getDMCControlItemInfo(cookie, rendId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sent without a state or renderer check. Only a missing service is refused.
     */
    public void setShuffle(boolean isShuffle) {
        if (mService == null) {
            Log.e(LOG_TAG, "setShuffle : invalid mService");
            return;
        }

        try {
            mService.setShuffle(mCookie, mRendererId, isShuffle);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false without a service or on a remote error.
     */
    public boolean isShuffleEnabled() {
        boolean result = false;

        if (mService == null) {
            Log.e(LOG_TAG, "isShuffleEnabled : invalid mService");
        } else {
            try {
                result = mService.isShuffleEnabled(mCookie, mRendererId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }

        return result;
    }

    /**
     * Forwarders with explicit cookie and id. They skip the state checks and paused-state
     * notification that playNext() and playPrevious() perform.
     */
    public void switchPlaylistNextItem(int cookie, String rendId) {
        if (mService == null) {
            Log.e(LOG_TAG, "switchPlaylistPrevItem : invalid mService");
            return;
        }

        try {
            mService.switchPlaylistNextItem(cookie, rendId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void switchPlaylistPrevItem(int cookie, String rendId) {
        if (mService == null) {
            Log.e(LOG_TAG, "switchPlaylistPrevItem : invalid mService");
            return;
        }

        try {
            mService.switchPlaylistPrevItem(cookie, rendId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false in DISCONNECTED, IDLE and END, and when the service says no error exists. A
     * RemoteException falls through and returns true.
     */
    public boolean checkErrorExists() {
        autoLog("State: " + getStateNameByStateCode(mState.intValue()));
        boolean result = false;
        if (mState == STATE_DISCONNECTED || mState == STATE_IDLE || mState == STATE_END) {
            Log.d(LOG_TAG, "[checkErrorExists] error state for getErrorReason(), "
                    + "current state:" + getStateNameByStateCode(mState));
        } else {
            // mService is used here without a null check. The state gate above is what keeps it
            // set.
            try {
                if (!mService.checkErrorExists(mCookie, mRendererId)) {
                    Log.d(LOG_TAG, "[checkErrorExists] No error exists.");
                    return result;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            Log.d(LOG_TAG, "[checkErrorExists] Error exists.");
            result = true;
        }
        return result;
    }

    /**
     * In DISCONNECTED and END, and when no error exists, the method returns descriptive text
     * rather than null. Otherwise it returns the current renderer id.
     */
    public String getErrorRendererID() {
        autoLog("State: " + getStateNameByStateCode(mState.intValue()));
        String result = null;
        if (mState == STATE_DISCONNECTED || mState == STATE_END) {
            Log.d(LOG_TAG, "[getErrorRendererID] error state for getErrorReason(), "
                    + "current state:" + getStateNameByStateCode(mState));
            result = "Error state for getErrorRendererID(), current state:"
                    + getStateNameByStateCode(mState);
        } else {
            try {
                boolean checkError = mService.checkErrorExists(mCookie, mRendererId);
                if (!checkError) {
                    Log.d(LOG_TAG, "[getErrorRendererID] NoError ");
                    return "No errror.";
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            Log.d(LOG_TAG, "[getErrorRendererID] error Renderer ID: " + mRendererId);
            result = mRendererId;

        }

        return result;
    }

    /**
     * Returns 0 in DISCONNECTED and END and when no error exists. Otherwise it returns the
     * service's last error id.
     */
    public int getErrorId() {
        autoLog("State: " + getStateNameByStateCode(mState.intValue()));

        int result = 0;
        if (mState == STATE_DISCONNECTED || mState == STATE_END) {
            Log.d(LOG_TAG, "[getErrorReason] error state for getErrorReason(), current state:"
                    + getStateNameByStateCode(mState));
        } else {
            try {
                boolean checkError = mService.checkErrorExists(mCookie, mRendererId);
                if (!checkError) {
                    Log.d(LOG_TAG, "[getErrorReason] NoError");
                    return result;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            try {
                result = mService.getLastErrorId(mCookie, mRendererId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            Log.d(LOG_TAG, "[getErrorId] error ID: " + result);

        }

        return result;
    }

    /**
     * Returns descriptive text in DISCONNECTED, END and when no error exists. A RemoteException
     * while fetching the reason leaves "".
     */
    public String getErrorReason() {
        autoLog("State: " + getStateNameByStateCode(mState.intValue()));
        String result = null;
        if (mState == STATE_DISCONNECTED || mState == STATE_END) {
            Log.d(LOG_TAG, "[getErrorReason] error state for getErrorReason(), current state:"
                    + getStateNameByStateCode(mState));
            result = "Error state for getErrorReason(), current state:"
                    + getStateNameByStateCode(mState);
        } else {
            try {
                boolean checkError = mService.checkErrorExists(mCookie, mRendererId);
                if (!checkError) {
                    Log.d(LOG_TAG, "[getErrorReason] NoError ");
                    return "No errror.";
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            result = "";
            try {
                result = mService.getLastErrorReason(mCookie, mRendererId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            Log.d(LOG_TAG, "[getErrorReason] error ID: " + result);

        }

        return result;
    }

    /**
     * Delivers an error to the controller listener under the listener lock, with a null renderer
     * id. It always returns 0, whether or not a listener was present.
     */
    final int sendErrorMsg(int errorId, String errorMsg) {
        synchronized (mMiddleLayerListenerLockObject) {
            if (mMiddleLayerListener != null) {

                HtcDLNAControllerStatusListener displayListener = mMiddleLayerListener
                        .getHtcDLNAControllerStatusListener();
                if (displayListener != null) {
                    Log.d(LOG_TAG, "[sendErrorMsg][id:" + errorId + "][msg:" + errorMsg + "]");
                    displayListener.onError(null, errorId, errorMsg);
                }

            }
            return 0;
        }
    }

    /**
     * Same pattern as sendErrorMsg() for responses, carrying the renderer id. It always returns 0.
     */
    final int sendResponseMsg(String rendId, int responseId, String responseMsg) {
        autoLog("State: " + getStateNameByStateCode(mState.intValue()));

        synchronized (mMiddleLayerListenerLockObject) {
            if (mMiddleLayerListener != null) {

                HtcDLNAControllerStatusListener displayListener = mMiddleLayerListener
                        .getHtcDLNAControllerStatusListener();
                if (displayListener != null) {
                    Log.d(LOG_TAG, "[sendResponseMsg][id:" + responseId + "][msg:" + responseMsg
                            + "]");

                    displayListener.onResponse(rendId, responseId, responseMsg);
                }

            }
            return 0;
        }
    }

    /**
     * Silently skipped without a service.
     */
    public void setOutputPath(int cookie, String path) {
        try {
            if (mService != null) {
                mService.setOutputPath(cookie, path);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * The size string is passed to the service unchanged. The result is false without a service or
     * on a remote error.
     */
    public boolean setDMCThumbSize(String thumbSize) {
        boolean result = false;

        if (mService == null) {
            Log.e(LOG_TAG, "setDMCThumbSize invalid service");
            return false;
        }

        try {
            result = mService.setDMCThumbSize(mCookie, thumbSize);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return result;
    }

    public boolean setDMPAlbumArtSize(String albumArtSize) {
        boolean result = false;

        if (mService == null) {
            Log.e(LOG_TAG, "setDMPAlbumArtSize invalid service");
            return false;
        }

        try {
            result = mService.setDMPAlbumArtSize(mCookie, albumArtSize);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return result;
    }

    public boolean setBrowseThumbSize(String porwseThumbSize) {
        boolean result = false;

        if (mService == null) {
            Log.e(LOG_TAG, "setBrowseThumbSize invalid service");
            return false;
        }

        try {
            result = mService.setBrowseThumbSize(mCookie, porwseThumbSize);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Subscribes to events from a server. The single-argument form below uses this manager's
     * cookie.
     */
    public void subscribeServer(int cookie, String serverId) {
        if (mService == null) {
            Log.e(LOG_TAG, "subscribeServer : invalid servce");
            return;
        }
        try {
            mService.subscribeServer(cookie, serverId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void subscribeServer(String serverId) {
        if (mService == null) {
            Log.e(LOG_TAG, "subscribeServer : invalid servce");
            return;
        }
        try {
            Log.d(LOG_TAG, "[subscribeServer] serverId: " + serverId + ", cookie:" + mCookie);

            mService.subscribeServer(mCookie, serverId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void unsubscribeServer(int cookie, String serverId) {
        if (mService == null) {
            Log.e(LOG_TAG, "unsubscribeServer : invalid servce");
            return;
        }
        try {
            mService.unsubscribeServer(cookie, serverId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void unsubscribeServer(String serverId) {
        if (mService == null) {
            Log.e(LOG_TAG, "unsubscribeServer : invalid servce");
            return;
        }
        try {
            Log.d(LOG_TAG, "[unsubscribeServer] serverId: " + serverId + ", cookie:" + mCookie);

            mService.unsubscribeServer(mCookie, serverId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the filter set at construction or by setMediaTypeFiler().
     */
    public int getFilter() {
        return mFilter;
    }

    /**
     * Blocks the calling thread until unlockCommand() signals, the time in milliseconds runs out,
     * or the thread is interrupted. An interrupt is caught and only logged.
     */
    private void lockCommand(int time) {
        Log.d(LOG_TAG, "[lockCommand]");

        mPlayerThreadLock.lock();
        try {
            mPlayerThreadCondition.await(time, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Log.d(LOG_TAG, "[lockCommand][InterruptedException]");
        } finally {
            mPlayerThreadLock.unlock();
        }

        Log.d(LOG_TAG, "[lockCommand][OUT]");
    }

    /**
     * Wakes every thread waiting in lockCommand(). A signal sent when no thread is waiting has no
     * effect.
     */
    private void unlockCommand() {
        Log.d(LOG_TAG, "[unlockCommand]");
        mPlayerThreadLock.lock();
        try {
            mPlayerThreadCondition.signalAll();
        } finally {
            mPlayerThreadLock.unlock();
        }

        Log.d(LOG_TAG, "[unlockCommand][OUT]");
    }

    /**
     * Save default renderer.
     * 
     * @param rendererId
     *            [input] renderer id string.
     * @return true if the save operation success, false if it is called in
     *         invalid context object.
     */
    public boolean saveDefaultRenderer(String rendererId) {
        // Stores the default renderer for this cookie in the provider. It returns false for a
        // missing context or a null id; otherwise it returns true only when the provider answers
        // "true".
        boolean result = false;
        Log.d(LOG_TAG, "[saveDefaultRenderer] string:" + URI_PREFIX_DEF_SETTER + String.valueOf(mCookie)
                + "&id=" + rendererId);

        if (mContext == null || rendererId == null)
        {
            Log.w(LOG_TAG, "[saveDefaultRenderer] mContext:" + mContext
                    + ", rendererId:" + rendererId);
            return false;
        }

        String resultString = mContext.getContentResolver().getType(
                Uri.parse(URI_PREFIX_DEF_SETTER + String.valueOf(mCookie) + "&id=" + rendererId));
        result = resultString.equals("true");
        return result;
    }

    /**
     * Get default renderer.
     * 
     * @return the default renderer in service setting.
     */
    public String getDefaultRenderer() {
        // The result is the provider's raw answer and can be null or empty.
        // setRendererAsDefaultRenderer() treats an empty answer as no default.
        Log.d(LOG_TAG, "[getDefaultRenderer]");

        return mContext.getContentResolver().getType(mUriDefRendererGetter);
    }

    /**
     * Does nothing.
     */
    public void runAsSlideShow() {

    }

    /**
     * Get DMR mirror renderer id.
     * 
     * @return current renderer id.
     */
    public String getMirrorRenderer() {
        // Returns null in DISCONNECTED and END, and when the service returns no renderer data.
        // mService is used without a null check.
        autoLog("State: " + getStateNameByStateCode(mState.intValue()));

        String rendererId = null;
        if (mState == STATE_DISCONNECTED || mState == STATE_END) {
            Log.d(LOG_TAG, "[getRenderer] called in wrong state: " + getStateNameByStateCode(mState));
        } else {
            DLNARendererData rendererData = null;

            try {
                rendererData = DLNARendererData.getDLNARendererData(mService
                        .getMirrorRenderer(mCookie));
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            Log.d(LOG_TAG, "[getMirrorRenderer] rendererData = " + rendererData);

            if (rendererData != null) {
                rendererId = rendererData.getRendererId();
            }
        }

        return rendererId;
    }

    /**
     * Check the file is playing or not.
     * 
     * @param context
     *            [input] the context information.
     * @param cookie
     *            [input] the identifier used to bind to the DLNA service.
     * @param filePath
     *            [input] file path
     * @return return file playing or not.
     */
    public static boolean isFilePlaying(Context context, int cookie, String filePath) {
        // Both paths are URL-decoded as UTF-8 before comparison, so "a%20b.mp3" matches "a b.mp3",
        // and "+" also decodes to a space. A malformed escape such as a lone "%" throws
        // IllegalArgumentException, which is not caught here.
        boolean result = false;
        autoLog("cookie:" + cookie + ", filePath:" + filePath);
        if (filePath != null) {
            try {
                String decodeFilePath = URLDecoder.decode(filePath, "utf-8");
                String currentPlayingFilePath = getCurrentPlayingFilePath(context, cookie);
                if (currentPlayingFilePath != null) {
                    currentPlayingFilePath = URLDecoder.decode(currentPlayingFilePath, "utf-8");
                    result = decodeFilePath.equals(currentPlayingFilePath);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Returns null for a missing context or for a null or empty provider answer.
     */
    private static String getCurrentPlayingFilePath(Context context, int cookie) {
        String filePath = null;
        if (context != null) {
            String resultString = context.getContentResolver().getType(
                    Uri.parse("content://dlna/dmr_func_get_current_playing_file_path?cookie=" + cookie));
            Log.d(LOG_TAG, "[getCurrentPlayingFilePath]: "
                    + "content://dlna/dmr_func_get_current_playing_file_path?cookie=" + cookie
                    + ", result:" + resultString);

            if (resultString != null && resultString.length() > 0) {
                filePath = resultString;
            }
        }
        return filePath;
    }

    /**
     * Start DMR mirror.
     */
    public void startDMRMirror() {
        // Same as startDMRMirror(null).
        autoLog("startDMRMirror() is not used. Please use startDMRMirror(Bundle extras)");

        startDMRMirror(null);
    }

    /**
     * Start DMR mirror.
     */
    public void startDMRMirror(Bundle extras) {
        // Failures are reported only through mDMRMirrorOutputCallback, if one is set. On the
        // request path this method does not call the callback.
        autoLog("State: " + getStateNameByStateCode(mState.intValue()));

        if (mService == null || mRendererCreated == false) {
            Log.d(LOG_TAG, "[startPCMOutput] null == mService || !mRendererCreated, "
                    + "RETURN_CODE_RENDERER_NOT_READY");

            if (mDMRMirrorOutputCallback != null) {
                mDMRMirrorOutputCallback.onDMRMirrorOn(RETURN_CODE_RENDERER_NOT_READY, mRendererId);
            }
        } else if (mState == STATE_IDLE || mState == STATE_DISCONNECTED || mState == STATE_END) {
            Log.d(LOG_TAG, "[startPCMOutput] called in wrong state: "
                    + getStateNameByStateCode(mState));

            if (mDMRMirrorOutputCallback != null) {
                mDMRMirrorOutputCallback.onDMRMirrorOn(RETURN_CODE_WRONG_STATE, mRendererId);
            }
        } else {
            try {
                mService.startDMRAudioMirror(mCookie, mRendererId, extras);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stop DMR mirror.
     */
    public int stopDMRMirror() {
        // Needs only a service and a state other than DISCONNECTED or END. No renderer is
        // required.
        autoLog("State: " + getStateNameByStateCode(mState.intValue()));
        int result = RETURN_CODE_OK;
        if (mState == STATE_DISCONNECTED || mState == STATE_END) {
            Log.d(LOG_TAG, "[stopDMRMirror] error state for stop(), current state:"
                    + getStateNameByStateCode(mState));
            result = RETURN_CODE_WRONG_STATE;
        } else if (mService == null) {
            Log.d(LOG_TAG, "[stopDMRMirror], null == mService");
            result = RETURN_CODE_RENDERER_NOT_READY;
        } else {
            Log.d(LOG_TAG, "[stopDMRMirror] Request stopDMRMirror");
            try {
                mService.stopDMRMirror();
                mCurrentPos = 0;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Get Streaming PCM Status
     */
    public boolean isPCMStreaming() {
        // Returns false without a service or on a remote error.
        boolean result = false;

        if (mService != null) {
            try {
                result = mService.isPCMStreaming();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Get dmr mirror on renderer id
     */
    public static String getDMRMirrorRendererID(Context context) {
        // Both static helpers delegate to DLNAPCMTaskHelper and need no bound service.
        return DLNAPCMTaskHelper.getDMRMirrorOnRendererID(context);
    }

    /**
     * Get dmr mirror state to monitor.
     */
    public static String getDMRMirrorState(Context context) {
        return DLNAPCMTaskHelper.getDMRMirrorState(context);
    }

    /**
     * Compares the requested type with the renderer's filter type using DLNAPCMTaskHelper. It is
     * false when the renderer data cannot be read.
     */
    public boolean isFilterTypeSupported(String rendererID, int type) {
        DLNARendererData rendererData = getRendererData(rendererID);

        if (rendererData != null) {
            return DLNAPCMTaskHelper.compareFilterTypeSupport(
                    type,
                    rendererData.getFilterType());
        } else {
            Log.w(LOG_TAG, "[isFilterTypeSupported] rendererData is null");
        }

        return false;
    }

    /**
     * Stores the callback and forwards it to the middle-layer listener. The listener is created
     * first if needed, so the callback may be set before connect().
     */
    public void setDMRMirrorOutputCallback(DMRMirrorOutputCallback callback) {
        mDMRMirrorOutputCallback = callback;

        initMiddleLayerListener();
        synchronized (mMiddleLayerListenerLockObject) {
            if (mMiddleLayerListener != null) {
                mMiddleLayerListener.setDMRMirrorOutputCallback(mDMRMirrorOutputCallback);
            }
        }
    }

    /**
     * Tells the provider whether the controller for this cookie is in the foreground.
     */
    public static boolean setDMCInTheForeground(Context context, int cookie, boolean foreGround) {
        if (context != null) {
            Uri dataUri = Uri.parse("content://dlna/dmr_func_set_dmc_in_the_foreground?cookie=" + cookie +
                    "&dmcfg=" + foreGround);
            String resultString = context.getContentResolver().getType(dataUri);
            if (resultString != null) {
                // Boolean.valueOf(String) is true only for "true", ignoring case; any other
                // non-null answer gives false.
                return Boolean.valueOf(resultString);
            }
        }
        Log.e(LOG_TAG, "setDMCInTheForeground context is null");

        return false;
    }

    /**
     * Builds a readable label with the numeric code, for example "STATE_IDLE (8)". Unknown codes
     * get a generic label and a log line.
     */
    public String getStateNameByStateCode(int stateCode) {
        switch (stateCode) {
            case STATE_PLAYING:
                return "STATE_PLAYING (" + String.valueOf(stateCode) + ")";
            case STATE_STOPPED:
                return "STATE_STOPPED (" + String.valueOf(stateCode) + ")";
            case STATE_PAUSED:
                return "STATE_PAUSED (" + String.valueOf(stateCode) + ")";
            case STATE_TRANSITIONING:
                return "STATE_TRANSITIONING (" + String.valueOf(stateCode) + ")";
            case STATE_NO_MEDIA:
                return "STATE_NO_MEDIA (" + String.valueOf(stateCode) + ")";
            case STATE_IDLE:
                return "STATE_IDLE (" + String.valueOf(stateCode) + ")";
            case STATE_DISCONNECTED:
                return "STATE_DISCONNECTED (" + String.valueOf(stateCode) + ")";
            case STATE_END:
                return "STATE_END (" + String.valueOf(stateCode) + ")";
            default:
                Log.d(LOG_TAG, "Unknown state code (" + stateCode + ")");
                return "Unknown state code (" + stateCode + ")";
        }
    }

    /**
     * Accepts exactly the eight STATE_* values. Both autoplay codes are rejected, so setState()
     * and callers must translate them first.
     */
    private boolean isValidState(int newStateCode) {
        switch (newStateCode) {
            case STATE_PLAYING:
            case STATE_STOPPED:
            case STATE_PAUSED:
            case STATE_TRANSITIONING:
            case STATE_NO_MEDIA:
            case STATE_IDLE:
            case STATE_DISCONNECTED:
            case STATE_END:
                return true;
            default:
                Log.d(LOG_TAG, "Unknown state code (" + newStateCode + ")");
                return false;
        }

    }

    /**
     * Reads a fixed depth, 4, of the current thread's stack to name the caller and its line. Calls
     * routed through the no-argument autoLog() add one frame, so the reported frame sits one level
     * further out than for a direct autoLog(String) call.
     */
    static void autoLog(String msg) {
        int level = 4;
        StringBuilder msgBuf = new StringBuilder().append(" ")
                .append(Thread.currentThread().getStackTrace()[level].getMethodName())
                .append("()")
                .append(", Line: ")
                .append(Thread.currentThread().getStackTrace()[level].getLineNumber())
                .append(msg == null ? "" : ", " + msg);
        Log.d(LOG_TAG, msgBuf.toString());
    }

    /**
     * Same as autoLog(String) with no message.
     */
    private static void autoLog() {
        autoLog(null);
    }

    /**
     * Inner data class for play controller info.
     */
    public static class ControllerInfo {

        /**
         * Filled from the controller status by createMediaControllerAndSetControllerInfo().
         * setVolume(), setState() and updatePlayingPosition() keep parts of it current. The fields
         * are public, so other code can read them.
         */
        public String mRendererId;
        public int mRepeat = -1;
        public boolean mShuffle = false;
        public int mVolume;
        public int mDuration;
        public int mIndex;
        public int mTotal;
        public int mPlayState;
        public int mPosition;


        /**
         * -1 marks a value not yet read for repeat, volume, index, total, play state and position.
         * The duration starts at 0, which the Handler ticker treats as unknown.
         */
        public ControllerInfo() {
            mRendererId = null;
            mRepeat = -1;
            mShuffle = false;
            mVolume = -1;
            mDuration = 0;
            mIndex = -1;
            mTotal = -1;
            mPlayState = -1;
            mPosition = -1;
        }

        /**
         * setState() calls this for every valid state it stores, so mPlayState follows mState.
         */
        public void setPlayState(int state) {
            mPlayState = state;
        }

    }

}
