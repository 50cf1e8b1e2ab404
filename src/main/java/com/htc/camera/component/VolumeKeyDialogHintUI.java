/*
 * Intercepts volume keys until the user has chosen what they do, and asks for that choice in a
 * dialog. While isVolumeKeyHintShown is false, a volume key down is marked handled. If recording
 * and picture taking are both Ready and no action screen is open, the key down also opens a list
 * dialog; a key up in a busy state is consumed too. The list has a description row followed by one
 * radio row for each entry of volume_key_array. Choosing rows 1 to 3 stores None, Capture or Zoom
 * and sets the hint flag, which ends the interception. The dialog is shown and hidden through the
 * rotate dialog manager, and the handle it returns is kept in m_DialogHandle.
 */
package com.htc.camera.component;

import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.htc.camera.HTCCamera;
import com.htc.camera.Handle;
import com.htc.camera.IRotateDialogManager;
import com.htc.camera.LOG;
import com.htc.camera.R;
import com.htc.camera.RecordingState;
import com.htc.camera.TakingPictureState;
import com.htc.camera.VolumeKeyType;
import com.htc.camera.event.Event;
import com.htc.camera.event.EventHandler;
import com.htc.camera.input.KeyEventArgs;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.cc.widget.HtcListItem;
import com.htc.lib1.cc.widget.HtcListItem2LineText;
import com.htc.lib1.cc.widget.HtcRadioButton;

import java.util.ArrayList;
import java.util.List;

public class VolumeKeyDialogHintUI extends BaseUIComponent
{
    public VolumeKeyDialogHintUI(HTCCamera cameraActivity)
    {
        super("DialogHintUI", true, cameraActivity, 0);
    }

    @Override
    protected void initializeOverride()
    {
        super.initializeOverride();

        setupPropertyChangedCallbacks();
    }

    private void setupPropertyChangedCallbacks()
    {
        HTCCamera cameraActivity = getCameraActivity();

        cameraActivity.keyDownEvent.addHandler(new EventHandler<KeyEventArgs>()
            {
                @Override
                public void onEventReceived(Event<KeyEventArgs> event, Object sender, KeyEventArgs e)
                {
                    // Key down is consumed whenever the hint is pending, even when the camera is
                    // busy and no dialog opens, so the volume keys do nothing until a choice is
                    // made.
                    if ((e.keyCode == KeyEvent.KEYCODE_VOLUME_UP || e.keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
                     && !getSettings().isVolumeKeyHintShown.getValue())
                    {
                        e.setHandled();

                        // Pop up the dialog to ask the user setting
                        if(getCameraActivity().recordingState.getValue() == RecordingState.Ready
                                && getCameraActivity().takingPictureState.getValue() == TakingPictureState.Ready
                                && (getCameraActivity().isActionScreenOpen() == false))
                        {
                            DialogHintPopUp();
                        }

                    }
                }
            });

        cameraActivity.keyUpEvent.addHandler(new EventHandler<KeyEventArgs>()
            {
                @Override
                public void onEventReceived(Event<KeyEventArgs> event, Object sender, KeyEventArgs e)
                {
                    // Key up is consumed only in the busy states; when idle it is left unhandled.
                    if ((e.keyCode == KeyEvent.KEYCODE_VOLUME_UP || e.keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
                     && !getSettings().isVolumeKeyHintShown.getValue())
                    {
                        if(getCameraActivity().recordingState.getValue() != RecordingState.Ready
                                || getCameraActivity().takingPictureState.getValue() != TakingPictureState.Ready
                                || getCameraActivity().isActionScreenOpen() == true)
                        {
                            e.setHandled();
                            return;
                        }

                    }
                }
            });
    }

    /**
     * The handle is not cleared here but by the dismiss listener set in DialogHintPopUp.
     */
    public void DialogHinthide()
    {

        IRotateDialogManager rotateDialogManager = getCameraActivity().getComponentManager().getComponent(IRotateDialogManager.class);
        if (rotateDialogManager != null)
        {
            rotateDialogManager.hideDialog(m_DialogHandle);
        }

    }

    /**
     * Builds a new ListView and adapter on every call. The option list starts with the description
     * string at position 0, so array entry i sits at list position i + 1.
     */
    public void DialogHintPopUp()
    {

        final HTCCamera cameraActivity = getCameraActivity();

        ArrayList<String> optionList;
        optionList = new ArrayList<String>();

        m_DialogView = new ListView(cameraActivity);

        optionList.add(cameraActivity.getResources().getString(R.string.dialog_volume_hint_description));
        String[] dialogSelectItem = cameraActivity.getResources().getStringArray(R.array.volume_key_array);

        for (int i = 0; i < dialogSelectItem.length ; i++)
        {
            optionList.add(dialogSelectItem[i]);
        }

        // true makes position 0 the description row and position 1 the option checked at first.
        m_Adapter = new DialogHintAdapter(cameraActivity, optionList, true);

        m_DialogView.setAdapter(m_Adapter);
        m_DialogView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long id)
            {
                // Stores the clicked position as the selection. Clicking the description row
                // stores 0, which no radio row matches.
                m_Adapter.setCurrentSelected(position);

                VolumeKeyType currentType = getSettings().volumeKeyControlType.getValue();
                VolumeKeyType selectType = null;

                // Positions 1 to 3 map to None, Capture and Zoom. Any other position, including 0,
                // leaves selectType null.
                switch (position)
                {
                    case 1:
                        selectType = VolumeKeyType.None;
                        break;
                    case 2:
                        selectType = VolumeKeyType.Capture;
                        break;
                    case 3:
                        selectType = VolumeKeyType.Zoom;
                        break;
                }

                // Only a real choice sets the hint flag. Otherwise the current type is written
                // back unchanged, and the dialog is offered again on the next volume key press.
                if (selectType != null)
                {
                    currentType = selectType;

                    // Only set once
                    getSettings().isVolumeKeyHintShown.setValue(propertyOwnerKey, true);
                }

                getSettings().volumeKeyControlType.setValue(propertyOwnerKey, currentType);

                // The dialog closes after any click, including a click on the description row.
                DialogHinthide();

            }
        });
        // Reads the list divider from the HtcListView style. Index 1 is the attribute at that
        // position in R.styleable.HtcListView, and the TypedArray is recycled right after that one
        // read.
        TypedArray a = cameraActivity.obtainStyledAttributes(com.htc.lib1.cc.R.style.HtcListView, R.styleable.HtcListView);
        Drawable divider = a.getDrawable(1);
        a.recycle();
        m_DialogView.setDivider(divider);

        LOG.V(TAG, "DialogHint popup");
        DialogInterface.OnDismissListener listener = new DialogInterface.OnDismissListener(){
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                // A View can have only one parent, so the list is removed from the dialog's view
                // tree when the dialog is dismissed.
                ViewParent parent = m_DialogView.getParent();
                if (parent != null)
                {
                    ViewGroup viewGroup = (ViewGroup) parent;
                    viewGroup.removeView(m_DialogView);
                }

                // Clearing the handle makes the next popup build a new dialog.
                m_DialogHandle = null;
                LOG.V(TAG, "DialogHintPopUp() - onDismiss");
            }
        };

        DialogInterface.OnShowListener show = new android.content.DialogInterface.OnShowListener(){
            @Override
            public void onShow(DialogInterface dialog)
            {
                LOG.V("TAG", "DialogHintPopUp" + "  - onShow");
            }
        };


        // A new dialog is built only when no handle is held; while a handle exists, the previous
        // dialog object is reused as it is.
        if (m_DialogHandle == null)
        {
            m_AnswerDialog = new HtcAlertDialog.Builder(cameraActivity).setTitle(R.string.dialog_volume_hint_title).setView(m_DialogView).create();
        }

        m_AnswerDialog.setOnShowListener(show);
        IRotateDialogManager rotateDialogManager = getUIComponent(IRotateDialogManager.class);
        if (rotateDialogManager != null)
        {
            // DialogHinthide later passes this handle to hideDialog.
            m_DialogHandle = rotateDialogManager.showDialog(m_AnswerDialog, listener, true);
        }
        else
        {
            LOG.E(TAG, "onDeleteClicked() -  Cannot find IRotateDialogManager interface");
        }

    }


    private HtcAlertDialog m_AnswerDialog;
    ListView m_DialogView;
    Handle m_DialogHandle;
    DialogHintAdapter m_Adapter;

    /**
     * With a description, position 0 is a plain text row (view type 1) and every later position is
     * a radio row (view type 0). Without one, every row is a radio row.
     */
    class DialogHintAdapter extends BaseAdapter
    {

        private String TAG = "DialogHintAdapter";

        private List<String> m_OptionList;
        private final HTCCamera m_CameraActivity;
        private int m_currentSelectedItem;
        private boolean m_hasdescription;

        protected class ItemViewInfo
        {
            public HtcListItem2LineText textViews;
            public HtcRadioButton rightRadioButton;
            public TextView description;;
        }

        public DialogHintAdapter(HTCCamera cameraActivity, List<String> list, boolean hasdescription)
        {
            m_CameraActivity = cameraActivity;
            // A null list becomes an empty one, so getCount returns zero.
            m_OptionList = (list == null) ? new ArrayList<String>() : list;

            m_hasdescription = hasdescription;
            // Starts on the first row after the description, or on row 0 when there is no
            // description.
            m_currentSelectedItem = m_hasdescription == true ? 1 : 0;

        }

        @Override
        public int getCount()
        {
            return m_OptionList.size();
        }

        @Override
        public Object getItem(int position)
        {
            return m_OptionList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // Ids come from string hash codes, so equal strings share an id.
            return m_OptionList.get(position).hashCode();
        }
        @Override
        public int getViewTypeCount()
        {
            // Returns 2 with a description and 1 without, which covers every value getItemViewType
            // can return.
            int cnt = 1;
            if (m_hasdescription)
            {
                cnt = cnt + 1;
            }
            return cnt;
        }

        @Override
        public int getItemViewType(int position)
        {
            int cnt = 0;

            // Only position 0 can get type 1, and only with a description; for example, position 0
            // gives 1 and position 2 gives 0.
            if(position <= 0 && m_hasdescription)
            {
                cnt = cnt + 1;
            }
            return cnt;

        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view = convertView;
            // A recycled view is reused only when its tag holds an ItemViewInfo. Description rows
            // set no tag, so they are inflated on every call.
            ItemViewInfo itemView = (view != null && view.getTag() instanceof ItemViewInfo) ? (ItemViewInfo) view.getTag() : null;
            // A recycled view without item info is inflated again
            if (itemView == null)
            {
                view = null;
            }

            // isfirst is true for the option rows (type 0), not for position 0.
            boolean isfirst = (getItemViewType(position) == 0);

           if(isfirst)
            {
                if (view == null)
                {
                	view = m_CameraActivity.getLayoutInflater().inflate(R.layout.detail_dialog_selection, null);

                	itemView = new ItemViewInfo();


                	HtcListItem htcListItem = (HtcListItem) view.findViewById(R.id.lst_item);

                	htcListItem.setLastComponentAlign(true);

                	itemView.textViews = (HtcListItem2LineText) view.findViewById(R.id.text1);

                	itemView.rightRadioButton = (HtcRadioButton) view.findViewById(R.id.radioButton);

                	view.setTag(itemView);

                }
                // Text style and radio state are applied on every call because a recycled view
                // keeps the previous row's state.
                itemView.textViews.setPrimaryTextStyle(com.htc.lib1.useragree.R.style.list_primary_m);
                itemView.textViews.setSecondaryTextVisibility(View.GONE);
                if (null != itemView.rightRadioButton)
                {
                    itemView.rightRadioButton.setVisibility(View.VISIBLE);

                    itemView.rightRadioButton.setClickable(false);
                }

                // Only the row matching the stored selection is checked, and every other row is
                // cleared so a reused view does not stay checked.
                if (position == m_currentSelectedItem)
                {
                    itemView.rightRadioButton.setChecked(true);
                }
                else
                {
                    itemView.rightRadioButton.setChecked(false);
                }
                if (itemView.textViews != null)
                {

                    setPrimaryText(itemView.textViews, m_OptionList.get(position));
                }
            }
            else
            {
                if (view == null)
                {
                	view = m_CameraActivity.getLayoutInflater().inflate(R.layout.dialog_hint_description, null);
                	itemView = new ItemViewInfo();
                	itemView.description = (TextView) view.findViewById(R.id.description);
                }
                itemView.description.setText(m_OptionList.get(position));
                itemView.description.setVisibility(View.VISIBLE);
            }

            // Both row types get the same selector background.
            setBackgroundForView(view);
            return view;
        }
        /**
         * Accepts a resource id, a string or any other object. Null, a non-positive id or an empty
         * string hides the item. Returns false only for null, and true otherwise, even when the
         * item ends up hidden.
         */
        private boolean setPrimaryText(HtcListItem2LineText item, Object text)
        {
            boolean ret = false;

            if (text == null)
            {
                item.setVisibility(View.GONE);
            }

            else
            {
                item.setVisibility(View.VISIBLE);
                if (text instanceof Integer)
                {
                    int resid = (Integer) text;
                    if (resid > 0)
                    {
                        item.setPrimaryText(resid);
                    }
                    else
                    {
                        item.setVisibility(View.GONE);
                    }
                }
                else if (text instanceof String)
                {
                    String txt = (String) text;
                    if (txt.length() > 0)
                    {
                        item.setPrimaryText(txt);
                    }
                    else
                    {
                        item.setVisibility(View.GONE);
                    }
                }
                else
                {
                    item.setPrimaryText(text.toString());
                }
                ret = true;
            }

            return ret;
        }
        public void setBackgroundForView(View view)
        {
            view.setBackgroundResource(R.drawable.common_option_selector);

        }
        /**
         * Only stores the index; a row's radio button shows the change when getView runs again for
         * that row.
         */
        public void setCurrentSelected(int select)
        {
            m_currentSelectedItem = select;
        }

    }
}
