/*
 * Shows a one-time hint dialog asking how the hardware camera key should behave, when the camera
 * was launched with that key. A callback on the preview-started property checks the launch intent,
 * the device's key map and a settings flag, then builds a list dialog whose first row is a
 * description and whose other rows are options from a string array. Picking an option writes the
 * chosen key type and the hint-shown flag to settings and hides the dialog through the rotate
 * dialog manager. The dialog handle is kept while the dialog is shown and cleared on dismiss, and
 * the nested adapter draws the description row and the radio-button rows as separate view types.
 */
package com.htc.camera.component;

import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.htc.camera.CameraHwKeyType;
import com.htc.camera.CameraSettings;
import com.htc.camera.HTCCamera;
import com.htc.camera.Handle;
import com.htc.camera.IRotateDialogManager;
import com.htc.camera.LOG;
import com.htc.camera.R;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.cc.widget.HtcListItem;
import com.htc.lib1.cc.widget.HtcListItem2LineText;
import com.htc.lib1.cc.widget.HtcRadioButton;

import java.util.ArrayList;
import java.util.List;

public class CameraHwKeyDialogHintUI extends BaseUIComponent {

    private HtcAlertDialog m_AnswerDialog;

    /**
     * True until the first preview start is seen, then cleared whether or not the dialog appeared,
     * so later preview restarts never show the hint.
     */
    boolean m_isLaunching = true;

	ListView m_DialogView;
	/**
	 * Handle returned by the dialog manager while the dialog is shown; null before showing and
	 * after dismiss. It decides whether a new dialog is built and is the handle passed when
	 * hiding.
	 */
	Handle m_DialogHandle;
	DialogHintAdapter m_Adapter;

    public CameraHwKeyDialogHintUI(HTCCamera cameraActivity) {
        super("CameraHwKeyDialogHintUI", true, cameraActivity, 0);
    }

    @Override
    protected void initializeOverride()
    {
        super.initializeOverride();
        this.setupPropertyChangedCallbacks();
    }

    private void setupPropertyChangedCallbacks()
    {
        this.getCameraActivity().isPreviewStarted.addChangedCallback(new PropertyChangedListener<Boolean>() {
            @Override
            public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> args) {
                if (args.newValue) {                	
                	// The extra defaults to 0, which is not KEYCODE_CAMERA, so a launch without
                	// the extra never shows the hint.
                	int keycode = getCameraActivity().getIntent().getIntExtra("keycode", 0);
                	if( m_isLaunching && KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_CAMERA) 
                			&& (keycode == KeyEvent.KEYCODE_CAMERA) 
                			&& getSettings().getProperty(CameraSettings.PROPERTY_IS_CAMERA_HWKEY_HINT_SHOWN) == false )
					{
                		dialogHintPopUp();
                	}
                	m_isLaunching = false;
                }
            }
        });
    }
    
	public void dialogHinthide() {
		IRotateDialogManager irdm = getCameraActivity().getComponentManager().getComponent(IRotateDialogManager.class);
		if (irdm != null) {
			irdm.hideDialog(m_DialogHandle);
		}
	}


	public void dialogHintPopUp() {
		HTCCamera activity = this.getCameraActivity();
		List<String> optionList = new ArrayList<String>();
		// The list view is built fresh on each call. The list holds the description text at index
		// 0 and then each option value, so option rows start at position 1.
		m_DialogView = new ListView(activity);

		optionList.add(activity.getResources().getString(R.string.dialog_camera_hint_description));
		String[] array = activity.getResources().getStringArray(R.array.camera_hwkey_control_options_value);
		for (int i = 0; i < array.length; i++) {
			optionList.add(array[i]);
		}

		// Passing true marks position 0 as the description row and preselects position 1, the
		// first option.
		m_Adapter = new DialogHintAdapter(activity, optionList, true);
		m_DialogView.setAdapter(m_Adapter);
		m_DialogView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
			{
				m_Adapter.setCurrentSelected(pos);
				CameraHwKeyType selectType = getSettings().getProperty(CameraSettings.PROPERTY_CAMERA_HWKEY_CONTROLTYPE); //default
				
				LOG.V(TAG, "origin CameraHwKeyType:", selectType );

				CameraHwKeyType chosenType = null;
                // Positions map to option rows: for example, pos 2 is the second option and gives
                // MAINCAMERA. Position 0 (the description) or any position above 3 leaves
                // chosenType null. The current setting is then written back unchanged, the
                // hint-shown flag is not set, and the dialog still hides.
                switch(pos) {
                case 1:
                	chosenType = CameraHwKeyType.SELFIE;
                    break;

                case 2:
                	chosenType = CameraHwKeyType.MAINCAMERA;
                    break;

                case 3:
                	chosenType = CameraHwKeyType.LASTCAMERA;
                    break;
                }
                
                if(chosenType != null) {
                	getSettings().setProperty(CameraSettings.PROPERTY_IS_CAMERA_HWKEY_HINT_SHOWN, true);
                	selectType = chosenType;
                }
                LOG.V(TAG, "selectType CameraHwKeyType:", selectType );
                getSettings().setProperty(CameraSettings.PROPERTY_CAMERA_HWKEY_CONTROLTYPE, selectType);
				dialogHinthide();
			}
		});

		// The divider is read from index 1 of the HtcListView styleable under the HtcListView
		// style, and the TypedArray is recycled right after that read.
		TypedArray style = activity.obtainStyledAttributes(com.htc.lib1.cc.R.style.HtcListView, R.styleable.HtcListView);
		Drawable divider = style.getDrawable(1);
		style.recycle();
		m_DialogView.setDivider(divider);
		LOG.V(TAG,"DialogHint popup");
		DialogInterface.OnDismissListener mDismissListener = new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface arg0) {
				// Removes the list view from the dialog's view tree and clears the handle, so the
				// next call builds a new dialog instead of reusing this one.
				final ViewGroup vg = (ViewGroup) m_DialogView.getParent();
				if (vg != null) {
					vg.removeView(m_DialogView);
				}
				m_DialogHandle = null;
				LOG.V(TAG, "DialogHintPopUp() - onDismiss");
			}
		};
		DialogInterface.OnShowListener mShowListener = new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				LOG.V("TAG", "DialogHintPopUp  - onShow");
			}
		};

		HtcAlertDialog.Builder builder = null;
		// A new dialog is created only when no handle is held; otherwise the existing
		// m_AnswerDialog is shown again.
		if (m_DialogHandle == null) {
			builder = new HtcAlertDialog.Builder(activity);
			builder.setTitle(R.string.dialog_camera_hint_title);
			builder.setView(m_DialogView);
			m_AnswerDialog = builder.create();
		}

		m_AnswerDialog.setOnShowListener(mShowListener);
		IRotateDialogManager dm = getUIComponent(IRotateDialogManager.class);
		if (dm != null) {
			// Stores the handle the manager returns. If no manager is found, nothing is shown and
			// the handle keeps its previous value.
			m_DialogHandle = dm.showDialog(m_AnswerDialog, mDismissListener, true);
		} else {
			LOG.E(TAG, "onDeleteClicked() -  Cannot find IRotateDialogManager interface");
		}
	}
	/**
	 * Adapter over plain strings. With the description flag set, position 0 uses view type 1 (a
	 * text description) and every other position uses type 0 (a list item with a non-clickable
	 * radio button).
	 */
	class DialogHintAdapter extends BaseAdapter {
		protected class ItemViewInfo {
			public HtcListItem2LineText textViews;
			public HtcRadioButton rightRadioButton;
			public TextView description;
		}

		private List<String> m_OptionList;
		private final HTCCamera m_CameraActivity;
		private int m_currentSelectedItem;
		private boolean m_hasdescription = false;

		public DialogHintAdapter(HTCCamera activity, List<String> list, boolean refine) {
			m_CameraActivity = activity;
			m_OptionList = (list != null) ? list : new ArrayList<String>();
			m_hasdescription = refine;
			m_currentSelectedItem = m_hasdescription ? 1 : 0;
		}

		@Override
		public int getCount() {
			return m_OptionList.size();
		}

		@Override
		public Object getItem(int position) {
			return m_OptionList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Item ids are the string hash codes, so two equal option strings share an id.
			return m_OptionList.get(position).hashCode();
		}

		@Override
		public int getViewTypeCount() {
			return m_hasdescription ? 2 : 1;
		}

		@Override
		public int getItemViewType(int position) {
			return ((position > 0) || !m_hasdescription) ? 0 : 1;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ItemViewInfo holder = null;
			// A recycled view is reused only if its tag is an ItemViewInfo; otherwise it is
			// dropped and inflated again. The description branch sets no tag here, so a recycled
			// description view is inflated again.
			if (view != null) {
				Object object = view.getTag();
				if (object instanceof ItemViewInfo) {
					holder = (ItemViewInfo) object;
				} else {
					holder = null;
					view = null;
				}
			}

			if (getItemViewType(position) == 0) {
				if (view == null) {
					view = m_CameraActivity.getLayoutInflater().inflate(R.layout.item_2_icon_3_text, null);
					holder = new ItemViewInfo();
					HtcListItem item = (HtcListItem) view.findViewById(R.id.list_item);
					item.setLastComponentAlign(true);
					holder.textViews = (HtcListItem2LineText) view.findViewById(R.id.text12_group);
					holder.rightRadioButton = (HtcRadioButton) view.findViewById(R.id.right_radiobtn);
					view.setTag(holder);
				}
				holder.textViews.setPrimaryTextStyle(com.htc.lib1.useragree.R.style.list_primary_m);
				holder.textViews.setSecondaryTextVisibility(View.GONE);

				if (holder.rightRadioButton != null) {
					holder.rightRadioButton.setVisibility(View.VISIBLE);
					holder.rightRadioButton.setClickable(false);
				}

				// Only the row at m_currentSelectedItem is checked. That index starts at 1 and is
				// moved by setCurrentSelected on click.
				if (position == m_currentSelectedItem) {
					holder.rightRadioButton.setChecked(true);
				} else {
					holder.rightRadioButton.setChecked(false);
				}

				if (holder.textViews != null) {
					setPrimaryText(holder.textViews, m_OptionList.get(position));
				}
			} else {
				if (view == null) {
					view = m_CameraActivity.getLayoutInflater().inflate(R.layout.dialog_description, null);
					holder = new ItemViewInfo();
					holder.description = (TextView) view.findViewById(R.id.dialog_description);
					
				}
				holder.description.setText(m_OptionList.get(position));
				holder.description.setVisibility(View.VISIBLE);
			}
			
			this.setBackgroundForView(view);

			return view;
		}

		/**
		 * Returns false only for a null item, which hides the text group. A non-positive Integer
		 * or an empty String also hides it but still returns true, and any other object is shown
		 * through toString.
		 */
		private boolean setPrimaryText(HtcListItem2LineText textgroup, Object item) {
			boolean result = true;
			if (item == null) {
				textgroup.setVisibility(View.GONE);
				result = false;
			} else {
				textgroup.setVisibility(View.VISIBLE);
				if (item instanceof Integer) {
					int resource = (Integer) item;
					if (resource > 0) {
						textgroup.setPrimaryText(resource);
					} else {
						textgroup.setVisibility(View.GONE);
					}
				} else if (item instanceof String) {
					String text = (String) item;
					if (text.length() > 0) {
						textgroup.setPrimaryText(text);
					} else {
						textgroup.setVisibility(View.GONE);
					}
				} else {
					textgroup.setPrimaryText(item.toString());
				}
			}

			return result;
		}
		public void setBackgroundForView(View itemView) {
            itemView.setBackgroundResource(R.drawable.sense55_activatable_item_selector_holo_dark);
        }
		
		  /**
		   * Changes only the stored index; a row shows the new state the next time getView binds
		   * it.
		   */
		  public void setCurrentSelected(int selected){
			  m_currentSelectedItem = selected;
		  }
	}
}
