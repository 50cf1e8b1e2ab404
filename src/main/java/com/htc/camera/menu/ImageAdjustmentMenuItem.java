/*
 * A menu entry that groups three image property controls (contrast, saturation and sharpness, by
 * index 0 to 2) as child menu items. Its summary shows whether any of them is off its default. The
 * children are created on the first updateContent and reused afterwards. Each level change in a
 * child's view calls updateContent again to refresh the summary, and can also switch a
 * smart-scene-detector scene back to the automatic scene with a toast. Button clicks in a child
 * are reported as content clicks of this entry.
 */
package com.htc.camera.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.htc.camera.CameraSettings;
import com.htc.camera.CameraThread;
import com.htc.camera.HTCCamera;
import com.htc.camera.IImageSettingsController;
import com.htc.camera.LOG;
import com.htc.camera.R;
import com.htc.camera.ToastComponent;
import com.htc.camera.effect.AutoScene;
import com.htc.camera.effect.IEffectManager;
import com.htc.camera.effect.SmartSceneDetectorScene;
import com.htc.camera.property.Property;
import com.htc.camera.widget.ImagePropertyItem;

public class ImageAdjustmentMenuItem extends MenuItem {
    /**
     * Fixed at three slots; each slot holds the child whose index equals its position.
     */
    private final ImagePropertyMenuItem[   ] m_Items = new ImagePropertyMenuItem[3];
    /**
     * Taken from the host once and passed to each child's view in initialize.
     */
    private final CameraThread m_CameraThread;

    public ImageAdjustmentMenuItem(HTCCamera context, int level) {
        super(context, level, 0);
        m_CameraThread = context.getCameraThread();

    }

    @Override
    public void updateContent() {
        // A null first slot means the children are not built yet; all three are created together
        // and handed to setItems once.
        if (m_Items[0] == null) {
            HTCCamera ctx = (HTCCamera) getContext();
            for (int i = m_Items.length - 1; i >= 0; i--) {
                m_Items[i] = new ImagePropertyMenuItem(ctx, i);
            }
            setItems(m_Items);
        }
        int summary = R.string.image_adjustments_default;
        // Any child off its default makes the summary custom; for example, contrast 0 with
        // saturation 1 gives image_adjustments_custom, and all zero keeps the default text.
        for (int i = m_Items.length - 1; i >= 0; i--) {
            if (!m_Items[i].isDefaultLevel()) {
                summary = R.string.image_adjustments_custom;
                break;
            }
        }
        setSummary(summary);
    }

    /**
     * One adjustable property shown with a custom ImagePropertyItem view, bound to the settings
     * property for its index.
     */
    private class ImagePropertyMenuItem extends MenuItem implements ImagePropertyItem.OnLevelChangedListener, ImagePropertyItem.OnButtonClickedListener {

        private ImagePropertyItem m_PropertyItem;
        private IEffectManager m_EffectManager;

        public final int index;
        public final Property<Float> valueProperty;

        public ImagePropertyMenuItem(HTCCamera context, int itemIndex) {
            super(context);
            // These rows are adjusted in place rather than picked.
            setSelectable(false);
            index = itemIndex;
            CameraSettings settings = context.getProperty(HTCCamera.PROPERTY_SETTINGS);
            switch (itemIndex) {
                case 0:
                    valueProperty = settings.contrast;
                    break;
                case 1:
                    valueProperty = settings.saturation;
                    IImageSettingsController controller = context.getComponentManager().getComponent(IImageSettingsController.class);
                    // An unsupported saturation is hidden but still counts in the outer summary
                    // check.
                    if (!controller.isSaturationSupported.getValue()) {
                        setVisibility(false);
                    }
                    break;
                case 2:
                    valueProperty = settings.sharpness;
                    break;
                // Index -1 and unknown indexes get no property; isDefaultLevel handles both cases.
                case -1:
                default:
                    valueProperty = null;
                    break;
            }
            // May be null; onLevelChanged checks it before use.
            m_EffectManager=context.getComponentManager().getComponent(IEffectManager.class);
        }

        @Override
        protected View getViewOverride(Context context, LayoutInflater inflater, int position, View convertView) {
            // A recycled ImagePropertyItem is reused, otherwise a new one is made; either way it
            // is re-initialised and its listeners are rebound, and m_PropertyItem tracks the last
            // view handed out.
            m_PropertyItem = (convertView instanceof ImagePropertyItem) ? (ImagePropertyItem) convertView : new ImagePropertyItem((HTCCamera) getContext());
            m_PropertyItem.initialize(index, m_CameraThread);
            m_PropertyItem.setOnButtonClickedListener(this);
            m_PropertyItem.setOnLevelChangedListener(this);
            return m_PropertyItem;
        }

        @Override
        public boolean isCustomView() {
            return true;
        }

        /**
         * Default means a value of 0, so a contrast level of 0 is default and 1 is not.
         */
        public final boolean isDefaultLevel() {
            if (valueProperty == null) {
                // brightness has no value property of its own
                if (index == -1) {
                    Float brightness = ((HTCCamera) getContext()).getProperty(HTCCamera.PROPERTY_SETTINGS).getProperty(CameraSettings.PROPERTY_BRIGHTNESS);
                    return brightness.floatValue() == 0f;
                } else {
                    // Any other index without a property counts as non-default, which turns the
                    // summary to custom.
                    LOG.W("ImageAdjustmentMenuItem", "isDefaultLevel() - valueProperty is null");
                    return false;
                }
            }
            return valueProperty.isValueEquals(0f);
        }

        @Override
        public void onButtonClicked(ImagePropertyItem item, View sender) {
            ImageAdjustmentMenuItem.this.notifyItemContentClicked();
        }

        @Override
        public void onLevelChanged(ImagePropertyItem item, int levelIndex) {
            // The summary is refreshed first, so it reflects the new level.
            ImageAdjustmentMenuItem.this.updateContent();
            if (m_EffectManager!=null){
                // A manual adjustment leaves the smart detector scene: the scene switches to
                // AutoScene, with a toast when a ToastComponent is registered and a warning log
                // otherwise.
                if (m_EffectManager.currentScene.getValue() instanceof SmartSceneDetectorScene){
                    m_EffectManager.setCurrentScene(AutoScene.class);
                    ToastComponent manager=((HTCCamera) getContext()).getComponentManager().getComponent(ToastComponent.class);
                    if (manager!=null)
                        manager.showToast(R.string.smart_scene_to_normal_scene);
                    else
                        LOG.W("ImageAdjustmentMenuItem", "onLevelChanged() - No IToastManager interface");
                }
            }
        }
    }

}
