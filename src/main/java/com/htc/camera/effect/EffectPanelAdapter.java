/*
 * Supplies the rows of an effect selection list. Each row shows an effect's icon and label from a
 * shared lookup table, a cover when it is the current effect, and an indicator for some effects on
 * a non-main camera. Rows are inflated from one layout and reused through a holder object kept in
 * each view's tag. The list, the current effect and the rotation are replaced through setters that
 * notify the attached view so the rows are rebuilt.
 */
package com.htc.camera.effect;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.htc.camera.HTCCamera;
import com.htc.camera.LOG;
import com.htc.camera.rotate.RotateLinearLayout;
import com.htc.camera.rotate.UIRotation;
import com.htc.camera.widget.ColorMultiplyDrawable;
import com.htc.lib1.useragree.R;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class EffectPanelAdapter extends BaseAdapter {
    /**
     * Holds the child views of one row so that recycled rows skip findViewById.
     */
    private static class ItemViewInfo {
        public RotateLinearLayout containerView;
        public ImageView imageView;
        public TextView textView;
        public ImageView imageCoverView;
        public ImageView imageCoverBackgroundView;
        public ImageView indicatorImageView;
    }

    private static String TAG = EffectPanelAdapter.class.getSimpleName();
    private final HTCCamera m_CameraActivity;
    private List<EffectBase> m_EffectList;
    private EffectBase m_CurrentEffect;
    private ColorMultiplyDrawable m_CoverDrawable;
    /**
     * Static, so every adapter shares it. It is keyed by effect name, and each value is {Drawable
     * icon, Integer string resource id}, either of which may be null.
     */
    private static Hashtable<String, Object[]> m_ImageAndTextTable;
    /**
     * Rotation applied to every row container and replaced through setRotation.
     */
    private UIRotation m_Rotation = UIRotation.SCREEN_ROTATION;

    public EffectPanelAdapter(HTCCamera cameraActivity, List<EffectBase> effectList) {
        m_CameraActivity = cameraActivity;
        // A null list becomes an empty one, so getCount and getItem need no null checks.
        if (effectList == null)
            effectList = new ArrayList<EffectBase>();
        m_EffectList = effectList;
        m_CoverDrawable = new ColorMultiplyDrawable(m_CameraActivity, m_CameraActivity.getResources().getDrawable(2130837974));
        createEffectIconDrawableHashTable(cameraActivity);
    }

    @Override
    public int getCount() {
        return m_EffectList.size();
    }

    @Override
    public Object getItem(int position) {
        return m_EffectList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return m_EffectList.get(position).hashCode();
    }

    public static void initialize(HTCCamera cameraActivity) {
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ItemViewInfo viewInfo;
        // A recycled row carries the ItemViewInfo that was stored in its tag when it was first
        // inflated below.
        if (convertView != null) {
            view = convertView;
            viewInfo = (ItemViewInfo) view.getTag();
        } else {
            view = m_CameraActivity.getLayoutInflater().inflate(2130968651, null);
            viewInfo = new ItemViewInfo();
            viewInfo.containerView = (RotateLinearLayout) view.findViewById(R.id.camera_scene_effect_container);
            viewInfo.imageView = (ImageView) view.findViewById(R.id.icon);
            viewInfo.imageCoverView = (ImageView) view.findViewById(R.id.effect_cover);
            viewInfo.imageCoverBackgroundView = (ImageView) view.findViewById(R.id.effect_cover_bgd);
            viewInfo.indicatorImageView = (ImageView) view.findViewById(R.id.effect_indicator);
            viewInfo.textView = (TextView) view.findViewById(R.id.camera_scene_effect_text);
            view.setTag(viewInfo);
        }
        EffectBase effect = m_EffectList.get(position);
        Object[] images = m_ImageAndTextTable.get(effect.getName());
        // An effect missing from the table gets an empty pair, so its icon is cleared and its name
        // is shown as the text.
        if (images == null)
            images = new Object[2];
        viewInfo.containerView.setRotation(m_Rotation);
        Drawable drawable = (Drawable) images[0];
        if (drawable != null)
            viewInfo.imageView.setImageDrawable(drawable);
        else
            viewInfo.imageView.setImageDrawable(null);
        if (images[1] != null)
            viewInfo.textView.setText((Integer) images[1]);
        else
            viewInfo.textView.setText(effect.getName());
        // Every row gets the same cover drawable instance, and only its visibility marks
        // selection.
        viewInfo.imageCoverView.setBackground(m_CoverDrawable);

        // Set current effect.
        if (m_CurrentEffect == effect) {
            // Selection compares references, so an equal but different effect object is not shown
            // as current.
            viewInfo.imageCoverView.setVisibility(View.VISIBLE);
            viewInfo.imageCoverBackgroundView.setVisibility(View.VISIBLE);
            view.setSelected(true);
        } else {
            viewInfo.imageCoverView.setVisibility(View.INVISIBLE);
            viewInfo.imageCoverBackgroundView.setVisibility(View.INVISIBLE);
            view.setSelected(false);
        }

        // Set indicator.
        if ((effect.getCapabilities() & 0x20) == 0 && !m_CameraActivity.cameraType.getValue().isMainCamera()) {
            // The indicator shows only when capability bit 0x20 is clear and the current camera
            // type is not the main camera, and it is hidden otherwise.
            viewInfo.indicatorImageView.setVisibility(View.VISIBLE);
        } else {
            viewInfo.indicatorImageView.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    /**
     * Uses notifyDataSetInvalidated, while the other setters call notifyDataSetChanged.
     */
    public void setCurrentEffect(EffectBase effect) {
        m_CurrentEffect = effect;
        notifyDataSetInvalidated();
    }

    public final void setRotation(UIRotation rotation) {
        // Maps the requested rotation onto the screen's orientation. On a portrait screen both
        // portrait values give Portrait and both landscape values give Landscape. On a landscape
        // screen each value turns one step, so Landscape becomes InversePortrait and
        // InverseLandscape becomes Portrait. Other values pass through unchanged.
        switch (rotation) {
        case Portrait:
            if (UIRotation.SCREEN_ROTATION.isPortrait()) {
                rotation = UIRotation.Portrait;
            } else {
                rotation = UIRotation.Landscape;
            }
            break;
        case InversePortrait:
            if (UIRotation.SCREEN_ROTATION.isPortrait()) {
                rotation = UIRotation.Portrait;
            } else {
                rotation = UIRotation.InverseLandscape;
            }
            break;
        case Landscape:
            if (UIRotation.SCREEN_ROTATION.isPortrait()) {
                rotation = UIRotation.Landscape;
            } else {
                rotation = UIRotation.InversePortrait;
            }
            break;
        case InverseLandscape:
            if (UIRotation.SCREEN_ROTATION.isPortrait()) {
                rotation = UIRotation.Landscape;
            } else {
                rotation = UIRotation.Portrait;
            }
            break;
        default:
            break;
        }
        m_Rotation = rotation;
        notifyDataSetChanged();
    }

    public void updateEffectList(List<EffectBase> effects) {
        // Null is replaced by an empty list, as in the constructor, and the given list is kept as
        // is.
        if (effects == null)
            effects = new ArrayList<EffectBase>();
        m_EffectList = effects;
        notifyDataSetChanged();
    }

    private static void createEffectIconDrawableHashTable(HTCCamera cameraActivity) {
        LOG.V(TAG, "createDrawableHashTable() - start");
        // Only the first adapter creates the table, and later ones reuse it.
        if (m_ImageAndTextTable == null)
            m_ImageAndTextTable = new Hashtable<String, Object[]>();
        cameraActivity.getResources();
        LOG.V(TAG, "createDrawableHashTable() - end");
    }
}
