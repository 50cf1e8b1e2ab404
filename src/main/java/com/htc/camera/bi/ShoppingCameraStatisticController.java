/*
 * Counts how often the shopping controller raises its page-shown event and keeps the running total
 * in the settings store under one key. Initialization first loads the stored total, then, if a
 * shopping controller exists, adds a handler that increments the count and sets the changed flag.
 * It also watches the activity's paused property: a pause writes the count only when the flag is
 * set, and a resume reloads it. The count and the flag are the state shared by the handler, the
 * callback and the two preference methods.
 */
package com.htc.camera.bi;

import com.htc.camera.HTCCamera;
import com.htc.camera.LOG;
import com.htc.camera.base.EventArgs;
import com.htc.camera.base.EventHandler;
import com.htc.camera.base.EventKey;
import com.htc.camera.component.CameraActivityComponent;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;
import com.htc.camera.shoppingcamera.IShoppingCameraController;

import java.util.Locale;

public class ShoppingCameraStatisticController extends CameraActivityComponent {

    /**
     * Running total, seeded from settings by loadFromPreference and bumped by the page-shown
     * handler. saveToPreference zeroes it, so after a pause it stays 0 until the resume reload
     * brings back the stored total.
     */
    protected int mShoppingHistory;
    /**
     * Set by the handler and cleared by saveToPreference, so a pause with no new page shown since
     * the last save writes nothing.
     */
    boolean mHasChanged;

    public ShoppingCameraStatisticController(HTCCamera activity) {
        super("ShoppingCameraStatisticController", true, activity, 0);
    }

    @Override
    protected void initializeOverride() {
        super.initializeOverride();

        HTCCamera cameraActivity = getCameraActivity();
        //activity add listener on pause / resume event to save data when activity paused.
        loadFromPreference();
        IShoppingCameraController shoppingCameraController = getCameraActivity().getComponentManager().getComponent(IShoppingCameraController.class);
        // If no shopping controller component is registered, no handler is added and the count
        // changes only through load and save.
        if (shoppingCameraController != null)
        {
            shoppingCameraController.addEventHandler(IShoppingCameraController.EVENT_SHOPPING_PAGE_SHOWN,
                    new EventHandler<EventArgs>()
                    {
                        @Override
                        public void onEventReceived(Object sender, EventKey<EventArgs> key, EventArgs e)
                        {
                            mShoppingHistory++;
                            mHasChanged = true;
                        }
                    }
            );
        }

        cameraActivity.isActivityPaused.addChangedCallback(new PropertyChangedListener<Boolean>() {
            @Override
            public void onPropertyChanged(Property<Boolean> sender, PropertyChangedEventArgs<Boolean> e)
            {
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
     * The current count stays as it is when the key is missing, empty or not a parseable integer;
     * a parse failure is only logged. For example, a stored "7" sets the count to 7.
     */
    protected void loadFromPreference() {
        final String key = "pref_shopping_camera_history";
        String value = getSettings().getString(key);
        if (value != null && value.length() > 0){
            try {
                mShoppingHistory = Integer.parseInt(value);
            } catch (Exception ex) {
                LOG.E(TAG, "loadFromPreference() - Error when parse integer" , ex);
            }
        }
    }

    protected void saveToPreference() {
        final String key = "pref_shopping_camera_history";
        // Locale.US keeps the digits ASCII so that Integer.parseInt in loadFromPreference can read
        // them back on any device locale. For example, a count of 12 is stored as "12", and the
        // field then drops to 0.
        String value = String.format(Locale.US, "%d", mShoppingHistory);
        mShoppingHistory = 0;
        getSettings().set(key, value);
        mHasChanged = false;
    }
}
