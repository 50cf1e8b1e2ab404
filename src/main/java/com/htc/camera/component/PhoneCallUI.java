/*
 * Shows an incoming-call dialog over the camera while video recording is under way, and lets the
 * user answer or end the call from it. When the recording state becomes Starting, it registers a
 * call-state listener and broadcasts a recording flag. Stopping, Preparing, Ready or an activity
 * pause undo that and raise the system in-call screen if a call is still ringing. A ringing event
 * stores the number, starts a contacts lookup as a task, and pops up the dialog. The lookup posts
 * its result through MSG_GOT_CALLER_CONTENT to handleMessage, which fills in the name, the second
 * line and the photo if that same number is still ringing. Recording-state handling is skipped
 * entirely when the device reports a DSDA multi-SIM configuration.
 */
package com.htc.camera.component;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Message;
import android.provider.ContactsContract;
import android.telecom.TelecomManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.htc.camera.CameraApplication;
import com.htc.camera.FeatureConfig;
import com.htc.camera.HTCCamera;
import com.htc.camera.Handle;
import com.htc.camera.IRotateDialogManager;
import com.htc.camera.LOG;
import com.htc.camera.R;
import com.htc.camera.RecordingState;
import com.htc.camera.TaskQueueComponent;
import com.htc.camera.base.EventArgs;
import com.htc.camera.base.EventKey;
import com.htc.camera.base.EventHandler;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;
import com.htc.lib1.cc.widget.HtcAlertDialog;

import java.io.InputStream;
import java.lang.reflect.Method;

public class PhoneCallUI extends BaseUIComponent {
    /**
     * Number of the call now ringing, or null when none is pending; set by the listener and
     * cleared by closePopupObjects. Its object identity is what updateContactInDialog matches
     * lookup results against.
     */
    String m_incomingNumber;
    /**
     * Last state reported by the listener; the popup and lookup results are only used while it is
     * CALL_STATE_RINGING.
     */
    int m_nCurCallState = TelephonyManager.CALL_STATE_IDLE;
    HtcAlertDialog m_AnswerDialog;
    /**
     * Inflated layout of the current dialog, which updateContactInDialog later fills with the
     * contact details.
     */
    private View m_DialogView;
    private ContactIconDrawable m_ContactIconDrawable;
    /**
     * True from the Starting transition until stop or pause tears it down; gates popups and
     * results, and makes the teardown broadcast happen only once.
     */
    boolean m_IsPhoneListenStarted = false;
    /**
     * Non-null while a dialog is shown through the dialog manager, so closePopupObjects knows
     * there is something to hide.
     */
    private Handle m_DialogHandle;
    /**
     * Stays UNKNOWN unless checkMultiSimConfig matches a reported name.
     */
    MultiSimType m_MultiSimType = MultiSimType.UNKNOWN;

    @SuppressWarnings("FieldCanBeLocal")
    private static final int MSG_GOT_CALLER_CONTENT = 10001;

    /**
     * Matched by exact name against the text of the platform's multi-SIM configuration; anything
     * else leaves UNKNOWN.
     */
    enum MultiSimType {
        DSDS,
        DSDA,
        TSTS,
        UNKNOWN
    }

    public PhoneCallUI(HTCCamera camera) {
        super("PhoneCallUI", true, camera, 0);
    }

    @Override
    protected void initializeOverride() {
        super.initializeOverride();

        getSettings().set("Camera_Application_hashCode", CameraApplication.current().hashCode());
        // Runs before the callbacks are added so m_MultiSimType is settled before any recording
        // transition is handled.
        checkMultiSimConfig();
        setupPropertyChangedCallbacks();
    }

    private void setupPropertyChangedCallbacks() {
        HTCCamera cameraActivity = getCameraActivity();
        cameraActivity.recordingState.addChangedCallback(new PropertyChangedListener<RecordingState>() {
            @Override
            public void onPropertyChanged(Property<RecordingState> sender, PropertyChangedEventArgs<RecordingState> args) {
                // On DSDA nothing here runs, so no listener is registered and no broadcast is
                // sent.
                if (m_MultiSimType != MultiSimType.DSDA) {
                    switch (args.newValue) {
                        // The broadcast goes out and the flag is set even when a custom phone app
                        // means no listener is registered.
                        case Starting:
                            if (!FeatureConfig.isCustomPhoneApp()) {
                                TelephonyManager telephonyManager = (TelephonyManager) getCameraActivity().getSystemService(Context.TELEPHONY_SERVICE);
                                telephonyManager.listen(m_phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
                                LOG.W(TAG, "TelephonyManager - register");
                            }
                            {
                                Intent intent = new Intent("com.htc.camera.intent.action.CAMCORDER");
                                intent.putExtra("com.htc.camera.intent.extra.rec", true);
                                getCameraActivity().sendBroadcast(intent);
                                LOG.W(TAG, "record Starting - disable phone dialer ");
                            }
                            m_IsPhoneListenStarted = true;
                            break;
                        // Any of these states undoes Starting, but only once, because the flag is
                        // cleared; LISTEN_NONE unregisters the listener.
                        case Stopping:
                        case Preparing:
                        case Ready:
                            TelephonyManager telephonyManager1 = (TelephonyManager) getCameraActivity().getSystemService(Context.TELEPHONY_SERVICE);
                            if (m_IsPhoneListenStarted) {
                                {
                                    Intent intent = new Intent("com.htc.camera.intent.action.CAMCORDER");
                                    intent.putExtra("com.htc.camera.intent.extra.rec", false);
                                    getCameraActivity().sendBroadcast(intent);
                                    LOG.W(TAG, "record Stopping- enable phone dialer");
                                }
                                telephonyManager1.listen(m_phoneStateListener, PhoneStateListener.LISTEN_NONE);
                                LOG.V(TAG, "TelephonyManager - unregister");
                                m_IsPhoneListenStarted = false;
                            }
                            // If a call is still ringing when recording ends, the system in-call
                            // screen is brought up with no dial pad, so the call is not left
                            // behind the camera; platforms lacking the method throw
                            // NoSuchMethodError, which is logged.
                            try {
                                if (telephonyManager1.getCallState() == TelephonyManager.CALL_STATE_RINGING) {
                                    TelecomManager telecomManager = (TelecomManager) getCameraActivity().getSystemService(Context.TELECOM_SERVICE);
                                    if (telecomManager != null) {
                                        telecomManager.showInCallScreen(false);
                                    }
                                }
                            } catch (NoSuchMethodError e) {
                                LOG.E(TAG, "NoSuchMethodException :" + e);
                            }
                            break;
                    }
                }
            }
        });

        // A pause does the same teardown as a stop and also hides any open dialog; the ringing
        // check runs whether or not listening had started.
        cameraActivity.addEventHandler(HTCCamera.EVENT_PAUSING, new EventHandler<EventArgs>() {
            @Override
            public void onEventReceived(Object sender, EventKey<EventArgs> key, EventArgs eventArgs) {
                LOG.V(TAG, "pausingEvent m_nCurCallState:" + m_nCurCallState);
                TelephonyManager telephonyManager = (TelephonyManager) getCameraActivity().getSystemService(Context.TELEPHONY_SERVICE);
                if (m_IsPhoneListenStarted) {
                    {
                        Intent intent = new Intent("com.htc.camera.intent.action.CAMCORDER");
                        intent.putExtra("com.htc.camera.intent.extra.rec", false);
                        getCameraActivity().sendBroadcast(intent);
                        LOG.W(TAG, "pausing- enable phone dialer");
                    }
                    closePopupObjects();
                    telephonyManager.listen(m_phoneStateListener, PhoneStateListener.LISTEN_NONE);
                    LOG.V(TAG, "pausing TelephonyManager - unregister");
                    m_IsPhoneListenStarted = false;
                }
                try {
                    if (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_RINGING) {
                        TelecomManager telecomManager = (TelecomManager) getCameraActivity().getSystemService(Context.TELECOM_SERVICE);
                        if (telecomManager != null) {
                            telecomManager.showInCallScreen(false);
                        }
                    }
                } catch (NoSuchMethodError e) {
                    LOG.E(TAG, "NoSuchMethodException :" + e);
                }
            }
        });
    }

    @SuppressWarnings("ConstantConditions")
    final void closePopupObjects() {
        m_incomingNumber = null;
        if (m_DialogHandle != null) {
            IRotateDialogManager dialogManager = getUIComponent(IRotateDialogManager.class);
            if (dialogManager != null) {
                dialogManager.hideDialog(m_DialogHandle);
            }
            m_DialogHandle = null;
        }
    }

    PhoneStateListener m_phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // Stored first so that phoneCallPopUp and the lookup worker see the new state.
            m_nCurCallState = state;

            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    // A hidden caller arrives as null; normalizing to an empty string lets the
                    // duplicate check below work and still shows one popup.
                    if (incomingNumber == null) {
                        incomingNumber = "";
                    }
                    // Repeated RINGING callbacks for the same number neither restart the lookup
                    // nor stack a second dialog; e.g. "12345" twice pops up once, while "12345"
                    // then "67890" pops up again.
                    if (null == m_incomingNumber || !m_incomingNumber.equals(incomingNumber)) {
                        m_incomingNumber = incomingNumber;
                        // The lookup starts before the dialog is built, and its result is applied
                        // later in handleMessage to m_DialogView.
                        getCallerContentBackgroundWorker(incomingNumber);
                        phoneCallPopUp();
                    }
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    closePopupObjects();
                    break;
                // Once the call goes off hook, a recording that is Started or Paused is stopped
                // and the in-call screen is shown; the popup is closed in every case.
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    RecordingState currentValue = getCameraActivity().recordingState.getValue();
                    if (currentValue.equals(RecordingState.Started) || currentValue.equals(RecordingState.Paused)) {
                        try {
                            getCameraActivity().triggerRecord(false);
                            TelecomManager tm = (TelecomManager) getCameraActivity().getSystemService(
                                    Context.TELECOM_SERVICE);
                            if (tm != null) {
                                tm.showInCallScreen(false);
                            }
                        } catch (NoSuchMethodError e) {
                            LOG.E(TAG, "NoSuchMethodException :" + e);
                        }
                    }
                    closePopupObjects();
                    break;
            }

            LOG.V(TAG, "onCallState:" + state + ", incomingNumber: " + incomingNumber);
            super.onCallStateChanged(state, incomingNumber);
        }
    };

    @Override
    protected void handleMessage(Message msg) {
        // The array arrives in the order built by GetCallerContentThread.run: requested number,
        // display line, name, photo.
        switch (msg.what) {
            case MSG_GOT_CALLER_CONTENT:
                Object[] object = (Object[]) msg.obj;
                updateContactInDialog((String) object[0], (String) object[1], (String) object[2], (Bitmap) object[3]);
                break;
            default:
                super.handleMessage(msg);
        }
    }

    @Override
    protected void deinitializeOverride() {
        super.deinitializeOverride();
    }

    public void phoneCallPopUp() {
        // Nothing is shown unless listening has started and the last state is ringing.
        if (!m_IsPhoneListenStarted || m_nCurCallState != TelephonyManager.CALL_STATE_RINGING) {
            LOG.W(TAG, "ignore popup,m_incomingNumber" + m_incomingNumber);
            return;
        }
        LOG.V(TAG, "phoneCallPopUp" + m_incomingNumber);
        String txtCallerNum = m_incomingNumber;

        // Each popup builds a fresh view with the default icon and only the number; the second
        // line stays hidden until a contact name arrives.
        m_DialogView = LayoutInflater.from(getCameraActivity()).inflate(R.layout.phone_call_customerlayout, null);
        ImageView imgDialogIcon = (ImageView) m_DialogView
                .findViewById(R.id.phone_call_dialog_img_icon);
        imgDialogIcon.setBackgroundResource(R.drawable.btn_playback_list_default_contact_normal_holo);
        TextView txtIncomNum = (TextView) m_DialogView
                .findViewById(R.id.phone_call_dialog_txt_title1);
        TextView txtIncomDisplayNum = (TextView) m_DialogView
                .findViewById(R.id.phone_call_dialog_txt_Title2_1_Cross);
        // An empty number, as stored for a hidden caller, shows the default text.
        if (txtCallerNum == null || txtCallerNum.isEmpty()) {
            txtCallerNum = getResources().getString(
                    R.string.phone_call_dialog_txt_Title2_2_number_default);
        }
        txtIncomNum.setText(txtCallerNum);
        txtIncomDisplayNum.setVisibility(View.GONE);

        m_AnswerDialog = new HtcAlertDialog.Builder(getCameraActivity())
                .setTitle(R.string.rec_pause_incomming_call_title)
                .setView(m_DialogView)
                .setPositiveButton(R.string.rec_pause_app_answer,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Recording is stopped before answering; the popup itself is
                                // closed when the listener later sees OFFHOOK.
                                getCameraActivity().triggerRecord(false);
                                answerCall();
                            }
                        })
                .setNegativeButton(R.string.rec_pause_app_end_call,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Popup state is cleared before ending the call, so a new ring
                                // will show again.
                                closePopupObjects();
                                endCall();
                            }
                        })
                .create();
        // Button text colors are set once the dialog is shown, since getButton is used only then.
        m_AnswerDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (m_AnswerDialog != null) {
                    Button positiveButton = m_AnswerDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    if (positiveButton != null)
                        positiveButton.setTextColor(0xFF6DA721);
                    else
                        LOG.E(TAG, "null button");
                    Button negativeButton = m_AnswerDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                    if (negativeButton != null)
                        negativeButton.setTextColor(0xFFE90000);
                    else
                        LOG.E(TAG, "null button");
                } else
                    LOG.E(TAG, "null m_AnswerDialog");
            }
        });
        IRotateDialogManager dialogManager = getUIComponent(IRotateDialogManager.class);
        if (dialogManager != null) {
            // The handle is kept for closePopupObjects; without a dialog manager the dialog is
            // never shown and the handle stays null.
            m_DialogHandle = dialogManager.showDialog(m_AnswerDialog, null, true);
        } else {
            LOG.E(TAG, "onDeleteClicked() -  Cannot find IRotateDialogManager interface");
        }

    }

    /**
     * Calls endCall on the object returned by the TelephonyManager's private getITelephony method,
     * found through reflection. Any exception, such as a missing method, a security error or a
     * failed invocation, is logged and swallowed.
     */
    final void endCall() {
        LOG.W(TAG, "endCall");
        try {
            TelephonyManager tm = (TelephonyManager) getCameraActivity().getSystemService(Context.TELEPHONY_SERVICE);
            // getDeclaredMethod searches only the exact runtime class, not its superclasses.
            Method getITelephonyMethod = Class.forName(
                    tm.getClass().getName()).getDeclaredMethod("getITelephony");
            getITelephonyMethod.setAccessible(true); // 私有化函数也能使用
            Object telephonyService = getITelephonyMethod.invoke(tm); // 获取实例

            Method endCall = Class.forName(telephonyService.getClass().getName()).getDeclaredMethod("endCall");
            endCall.setAccessible(true); // 私有化函数也能使用
            endCall.invoke(telephonyService);
        } catch (Exception e) {
            LOG.W(TAG, "RemoteException from getPhoneInterface()");
            e.printStackTrace();
        }

    }

    /**
     * Answers through the same reflective path, calling answerRingingCall, but only while the call
     * is still ringing. Afterwards it raises the in-call screen; exceptions are logged and
     * swallowed.
     */
    final void answerCall() {
        LOG.W(TAG, "answerCall");
        try {
            TelephonyManager tm = (TelephonyManager) getCameraActivity().getSystemService(Context.TELEPHONY_SERVICE);
            if (tm.getCallState() == TelephonyManager.CALL_STATE_RINGING) {
                Method getITelephonyMethod = Class.forName(tm.getClass().getName()).getDeclaredMethod("getITelephony");
                getITelephonyMethod.setAccessible(true); // 私有化函数也能使用
                Object telephonyService = getITelephonyMethod.invoke(tm); // 获取实例
                Method endCall = Class.forName(telephonyService.getClass().getName()).getDeclaredMethod("answerRingingCall");
                endCall.setAccessible(true); // 私有化函数也能使用
                endCall.invoke(telephonyService);
                try {
                    TelecomManager telecomManager = (TelecomManager) getCameraActivity().getSystemService(Context.TELECOM_SERVICE);
                    if (telecomManager != null)
                        telecomManager.showInCallScreen(false);
                } catch (NoSuchMethodError e) {
                    LOG.E(TAG, "NoSuchMethodException :" + e);
                }
            } else {
                LOG.W(TAG, "answerCall but not rinning");
            }
        } catch (Exception e) {
            LOG.W(TAG, "RemoteException from getPhoneInterface()");
            e.printStackTrace();
        }

    }

    /**
     * The lookup goes to the task queue; if that component is absent or enqueueTask returns null,
     * it runs at once on the calling thread.
     */
    final void getCallerContentBackgroundWorker(String callerPhoneNum) {
        LOG.V(TAG, "PhoneCallPopUpBackgroundWorker()");
        GetCallerContentThread getCallerContentThread = new GetCallerContentThread(this, callerPhoneNum);
        TaskQueueComponent executionDispatcher = getUIComponent(TaskQueueComponent.class);
        if (executionDispatcher == null || executionDispatcher.enqueueTask(getCallerContentThread) == null) {
            getCallerContentThread.run();
        }
    }

    /**
     * Finds getMultiSimConfiguration through public reflection and compares the text of its result
     * with the enum names. Any Throwable, including a missing method or a null result, leaves
     * UNKNOWN.
     */
    private void checkMultiSimConfig() {
        try {
            TelephonyManager tm = (TelephonyManager) getCameraActivity().getSystemService(Context.TELEPHONY_SERVICE);
            Method getMultiSimConfiguration = TelephonyManager.class.getMethod("getMultiSimConfiguration");
            @SuppressWarnings("ConstantConditions")
            String multiSimType = getMultiSimConfiguration.invoke(tm, (Object[]) null).toString();
            LOG.V(TAG, "checkMultiSimConfig() - Type: ", multiSimType);

            // Exact, case-sensitive match: "DSDA" selects DSDA, while "dsda" leaves UNKNOWN.
            for (MultiSimType e : MultiSimType.values()) {
                if (e.toString().equals(multiSimType)) {
                    m_MultiSimType = e;
                }
            }
        } catch (Throwable t) {
            LOG.E(TAG, "checkMultiSimConfig() - " + t);
        }
    }

    /**
     * A BitmapDrawable that also keeps a reference to its owning PhoneCallUI.
     */
    private static class ContactIconDrawable extends BitmapDrawable {
        @SuppressWarnings("FieldCanBeLocal")
        final PhoneCallUI owner;

        public ContactIconDrawable(PhoneCallUI phoneCallUI, Resources res, Bitmap bitmap) {
            super(res, bitmap);
            owner = phoneCallUI;
        }
    }

    /**
     * callerPhoneNum is the same String object that was stored in m_incomingNumber and handed to
     * the worker. So a later ring with a different number, or a reset to null, makes older results
     * fail the check below and get dropped.
     */
    private void updateContactInDialog(String callerPhoneNum, String displayCallerNum, String txtCallerName, Bitmap callerContentBmp) {
        // Identity check: only apply results of the lookup started for the current ringing number
        if (callerPhoneNum != m_incomingNumber || !m_IsPhoneListenStarted || m_nCurCallState != TelephonyManager.CALL_STATE_RINGING) {
            LOG.W(TAG, "ignore popup, getNumber:" + callerPhoneNum + ",m_incomingNumber" + m_incomingNumber);
            return;
        }
        ImageView imgDialogIcon = (ImageView) m_DialogView.findViewById(R.id.phone_call_dialog_img_icon);
        // With no photo the default contact icon is used.
        if (callerContentBmp != null) {
            m_ContactIconDrawable = new ContactIconDrawable(this, getCameraActivity().getResources(), callerContentBmp);
            imgDialogIcon.setBackground(m_ContactIconDrawable);
        } else {
            imgDialogIcon.setBackgroundResource(R.drawable.btn_playback_list_default_contact_normal_holo);
        }
        TextView txtIncomNum = (TextView) m_DialogView.findViewById(R.id.phone_call_dialog_txt_title1);
        TextView txtIncomDisplayNum = (TextView) m_DialogView.findViewById(R.id.phone_call_dialog_txt_Title2_1_Cross);

        // A missing display line falls back to the default text.
        if (displayCallerNum == null || displayCallerNum.isEmpty()) {
            displayCallerNum = getResources().getString(
                    R.string.phone_call_dialog_txt_Title2_2_number_default);
        }

        // Only a matched contact changes the layout: the title becomes the name and the second
        // line shows the display text. Otherwise the number stays as the title.
        if (txtCallerName != null) {
            txtIncomDisplayNum.setVisibility(View.VISIBLE);
            txtIncomNum.setText(txtCallerName);
            txtIncomDisplayNum.setText(displayCallerNum);
        }
        LOG.W(TAG, "updateContactInDialog contentName:" + txtCallerName + ",displayNumber:" + displayCallerNum);
    }

    @SuppressWarnings("UnnecessaryInterfaceModifier")
    public static class GetCallerContentThread implements Runnable {
        private volatile String m_callerPhoneNum;
        private String m_getDisplayCallerNum, m_getTxtCallerName;
        private Bitmap m_getContactBmp;
        @SuppressWarnings("FieldCanBeLocal")
        private final PhoneCallUI owner;

        public GetCallerContentThread(PhoneCallUI phoneCallUI, String callerId) {
            owner = phoneCallUI;
            m_getDisplayCallerNum = null;
            m_getTxtCallerName = null;
            m_getContactBmp = null;
            m_callerPhoneNum = callerId;
        }

        /**
         * Resets the results, with the display line defaulting to the raw number. It then looks
         * the number up through the PhoneLookup filter URI and reads name, type and photo from the
         * first row. Any Throwable is logged; the cursor and client are released in finally.
         */
        public void getCallerContent(String callerId) {
            LOG.V(owner.TAG, "getCallerContent:" + callerId);
            m_getTxtCallerName = null;
            m_getDisplayCallerNum = callerId;
            m_getContactBmp = null;
            String name = null;
            Cursor c = null;
            int type = 0;
            ContentProviderClient cpc = null;
            ContentResolver contentResolver = owner.getCameraActivity().getContentResolver();
            Uri uri = Uri.withAppendedPath(
                    ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(callerId));
            String[] columns = new String[]{
                    ContactsContract.PhoneLookup._ID,
                    ContactsContract.PhoneLookup.DISPLAY_NAME,
                    ContactsContract.PhoneLookup.TYPE
            };
            try {
                // A null client makes the query throw, and the catch leaves the defaults: plain
                // number, no name, no photo.
                cpc = contentResolver.acquireUnstableContentProviderClient(uri);
                c = cpc.query(uri, columns, null, null, null);
                if (c != null && c.getCount() > 0) {
                    LOG.V(owner.TAG, "getCallerContent query");
                    c.moveToFirst();
                    // Column indexes follow the columns array: 0 is _ID, 1 is DISPLAY_NAME, 2 is
                    // TYPE.
                    name = c.getString(1);
                    m_getTxtCallerName = name;
                    if (name != null) {
                        // A null or non-numeric TYPE throws here; the name is kept but the display
                        // line stays the plain number and no photo is read.
                        type = Integer.parseInt(c.getString(2));
                        // The display line becomes the result of com.htc.lib1.b.a.a for this type,
                        // followed by ": " and the number.
                        name = com.htc.lib1.b.a.a(owner.getCameraActivity(), type) + ": " + callerId;
                        m_getDisplayCallerNum = name;
                    }
                    InputStream input = null;
                    // The photo is read by contact id from column 0; the stream is null when the
                    // contact has no photo.
                    input = ContactsContract.Contacts.openContactPhotoInputStream(contentResolver, ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, c.getLong(0)));

                    if (input == null) {
                        LOG.V(owner.TAG, "input stream is null");
                    } else {
                        LOG.V(owner.TAG, "produce photo");
                        Bitmap photoBmp = BitmapFactory.decodeStream(input);
                        if (photoBmp != null) {
                            m_getContactBmp = photoBmp;
                        } else {
                            LOG.W(owner.TAG, "null photoBmp");
                        }
                    }
                } else {
                    if (c == null) {
                        LOG.E(owner.TAG, "cursor null");
                    } else {
                        LOG.W(owner.TAG, "cursor.getCount():" + c.getCount());
                    }
                }
            } catch (Throwable e) {
                LOG.E(owner.TAG, "Throwable", e);
            } finally {
                if (c != null)
                    c.close();
                if (cpc != null)
                    cpc.release();
            }
        }

        @Override
        public void run() {
            // Pending results from an earlier lookup are removed first, so they are not delivered
            // after this one starts.
            owner.removeMessages(MSG_GOT_CALLER_CONTENT);
            getCallerContent(m_callerPhoneNum);
            // Results are posted only while listening and ringing; handleMessage then checks that
            // the number still matches.
            if (owner.m_IsPhoneListenStarted && owner.m_nCurCallState == TelephonyManager.CALL_STATE_RINGING) {
                owner.sendMessage(owner, MSG_GOT_CALLER_CONTENT, 0, 0,
                        new Object[]{m_callerPhoneNum, m_getDisplayCallerNum, m_getTxtCallerName, m_getContactBmp});
            } else {
                LOG.W("PhoneCallUI", "sendMessage MSG_GOT_CALLER_CONTENT, IsPhoneListenStarted:" + owner.m_IsPhoneListenStarted + ",CurCallState:" + owner.m_nCurCallState);
            }
        }
    }

}
