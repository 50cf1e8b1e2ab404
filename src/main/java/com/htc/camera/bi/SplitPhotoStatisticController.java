/*
 * Tallies split-capture photo events by swipe direction and by retaken frame index, and persists
 * both tallies as one string in settings. initializeOverride looks up the split photo controller
 * and loads the stored tallies before adding any handler. That order matters because the load
 * fills the swipe array, whose Integer slots start out null. On each finished capture the handler
 * updates both tallies; a pause serializes them if they changed and zeroes them in memory, and a
 * resume parses them back from the stored string.
 */
package com.htc.camera.bi;

import com.htc.camera.HTCCamera;
import com.htc.camera.LOG;
import com.htc.camera.base.EventKey;
import com.htc.camera.component.CameraActivityComponent;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;
import com.htc.camera.splitcapture.ISplitCaptureController;
import com.htc.camera.splitcapture.ISplitPhotoController;
import com.htc.camera.splitcapture.SplitCaptureEventArgs;

import java.util.HashMap;

public class SplitPhotoStatisticController extends CameraActivityComponent {

    /**
     * Slot 0 counts events with an odd type and slot 1 counts all others. The slots are boxed
     * Integers, so an increment before loadFromPreference sets them to 0 would throw a
     * NullPointerException on unboxing.
     */
    Integer[] mSwipeHistory = new Integer[2];
    /**
     * Maps a retaken frame index to the number of finished captures that reported it: 0 to 9 as
     * given, or -1 for any reported value of 10 or more.
     */
    HashMap<Integer, Integer> mRetakeHistoryTable = new HashMap<>();
    boolean mHasChanged;
    private ISplitPhotoController m_SplitPhotoController;

    public SplitPhotoStatisticController(HTCCamera activity) {
        super("SplitPhotoStatisticController", true, activity, 0);
    }

    @Override
    protected void initializeOverride() {
        super.initializeOverride();

        HTCCamera cameraActivity = getCameraActivity();
        //activity add listener on pause / resume event to save data when activity paused.
        m_SplitPhotoController = cameraActivity.getComponentManager().getComponent(ISplitPhotoController.class);
        loadFromPreference();
        if(m_SplitPhotoController != null)
        {
            m_SplitPhotoController.addEventHandler(
                    ISplitCaptureController.EVENT_SPLIT_CAPTRUE_FINISHED,
                    new com.htc.camera.base.EventHandler<SplitCaptureEventArgs<Integer[]>>() {
                        @Override
                        public void onEventReceived(Object arg0, EventKey<SplitCaptureEventArgs<Integer[]>> arg1, SplitCaptureEventArgs<Integer[]> arg2) {
                            // Only the first two biRecord entries are read: the type decides the
                            // swipe slot and the second value the retake bucket.
                            int type = arg2.biRecord[0];
                            int index = arg2.biRecord[1] >= 10 ? -1 : arg2.biRecord[1];   //index of the frame being re-taked
                            // Java's % keeps the sign of the dividend, so a negative odd type
                            // gives -1 and lands in slot 1. For example, type 3 counts in slot 0
                            // and type 4 in slot 1.
                            if(type % 2 == 1)
                            {
                                mSwipeHistory[0]++;//swipe left
                            }
                            else
                            {
                                mSwipeHistory[1]++;//swipe right
                            }
                            // The first event for an index stores 1 and later ones add one; for
                            // example, three events with index 2 leave 2=3.
                            if(mRetakeHistoryTable.containsKey(index))
                            {
                                int num = mRetakeHistoryTable.get(index);
                                mRetakeHistoryTable.put(index, ++num);
                            }
                            else
                            {
                                mRetakeHistoryTable.put(index, 1);
                            }
                            mHasChanged = true;
                        }
                    }
            );
        }

        cameraActivity.isActivityPaused.addChangedCallback(new PropertyChangedListener<Boolean>() {
            @Override
            public void onPropertyChanged(Property<Boolean> sender, PropertyChangedEventArgs<Boolean> e) {
                //When Activity on pause, save data into preference
                if (e.newValue) //isPause is true
                {
                    if(mHasChanged) {saveToPreference();}
                }
                else
                {
                    loadFromPreference();
                }
            }
        });
    }

    /**
     * Counters are cleared before parsing, so a missing or empty value leaves zeros rather than
     * earlier counts. If parsing throws partway, the values read up to that point stay in place.
     */
    protected void loadFromPreference() {
        mSwipeHistory[0] = 0;
        mSwipeHistory[1] = 0;
        mRetakeHistoryTable.clear();
        final String KEY_SPLIT_PHOTO_HISTORY = "pref_bi_splitcapture_photo_history";
        final String splitInfo = getSettings().getString(KEY_SPLIT_PHOTO_HISTORY);
        if (splitInfo != null && splitInfo.length() > 0) {
            try {
                //"0,0:0=0,1=0,2=1,3=0,..."
                String[] infoGroup = splitInfo.split(":");
                String swipeHistory = infoGroup[0];
                String retakeHistory = infoGroup[1];
                String[] swipe = swipeHistory.split(",");
                int leftNum = Integer.parseInt(swipe[0]);
                int rightNum = Integer.parseInt(swipe[1]);
                mSwipeHistory[0] = leftNum;
                mSwipeHistory[1] = rightNum;
                String []retakeInfo = retakeHistory.split(",");
                for(String info : retakeInfo)
                {
                    // Pieces without '=', such as an empty piece, are skipped rather than parsed.
                    if(info.contains("="))
                    {
                        String []temp = info.split("=");
                        int index = Integer.parseInt(temp[0]);
                        int num = Integer.parseInt(temp[1]);
                        mRetakeHistoryTable.put(index, num);
                    }
                }
            } catch (Exception ex) {
                LOG.E(TAG, "loadFromPreference() - Error when parse integer" , ex);
            }
        }
    }

    /**
     * Always writes every index from 0 to 9 plus -1, using 0 for absent keys, so the string keeps
     * the fixed shape that loadFromPreference parses back.
     */
    protected void saveToPreference() {
        final String KEY_SPLIT_PHOTO_HISTORY = "pref_bi_splitcapture_photo_history";
        StringBuilder temp1 =  new StringBuilder();
        StringBuilder temp2 =  new StringBuilder();
        temp1.append(mSwipeHistory[0]).append(",").append(mSwipeHistory[1]);
        final int MAX_RETAKE_NUMBER = 10;
        for (int i = 0; i < MAX_RETAKE_NUMBER; ++i) {
            temp2.append(i).append("=").append(mRetakeHistoryTable.containsKey(i) ? mRetakeHistoryTable.get(i) : 0).append(",");
        }
        temp2.append(-1).append("=").append(mRetakeHistoryTable.containsKey(-1) ? mRetakeHistoryTable.get(-1) : 0);//...3=0,4=0,...,-1=0
        final String splitInfo = temp1.toString() + ":" + temp2.toString();
        temp1.delete(0, temp1.length());
        temp2.delete(0, temp1.length());
        // Counts are zeroed only after the string is built. Until the resume reload, the fields
        // hold only events since this save, while settings keep the total.
        mSwipeHistory[0] = 0;
        mSwipeHistory[1] = 0;
        mRetakeHistoryTable.clear();
        getSettings().set(KEY_SPLIT_PHOTO_HISTORY, splitInfo);
        LOG.V(TAG, splitInfo);
        mHasChanged = false;
    }
}
