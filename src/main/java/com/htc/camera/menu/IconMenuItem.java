/*
 * Builds and drives one icon cell of an IconMenu: a RelativeLayout holding a centred, tinted icon
 * button and a hidden filter overlay. The view is built the first time a non-null parent menu is
 * set; before that, getView returns null and getWidth returns 0. Selection is stored here.
 * setSelected reports each change to the parent menu and then switches the selected look, which is
 * either the overlay or colour multiplication of the icon, depending on the filter flag. Clicks on
 * the icon are passed to the parent's onIconMenuClick.
 */
package com.htc.camera.menu;

import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.htc.camera.FeatureConfig;
import com.htc.camera.HTCCamera;
import com.htc.camera.LOG;
import com.htc.camera.Util;
import com.htc.camera.mainbar.EffectMenuIconDrawable;
import com.htc.camera.widget.ColorMultiplyDrawable;
import com.htc.camera.widget.ColorMultiplyImageView;
import com.htc.camera.widget.ColorMultiplyRenderer;
import com.htc.camera.widget.ItemBase;

public class IconMenuItem extends ItemBase  {

    private HTCCamera m_Context;
    private Drawable m_IconDrawable;
    protected int m_RotationDegree;
    private boolean m_IsIndicatorVisible;
    private boolean m_IsFilterVisible;
    private boolean m_IsSelected;

    /**
     * Package-visible and non-null only while attached; the click and selection callbacks reach
     * the menu only through it.
     */
    IconMenu m_ParentIconMenu;
    protected ColorMultiplyImageView m_IconButton;
    private RelativeLayout m_MainContainer;
    private ImageView m_IconFilter;
    private ColorMultiplyDrawable m_IconFilterDrawable;
    /**
     * Stays 0 until setupUI runs; IconMenu reads it through getWidth for its scroll arithmetic.
     */
    private int m_Width;
    private int m_Height;


    public IconMenuItem(HTCCamera context, Drawable iconDrawable, String title) {
        super(context);
        m_Context = context;
        m_IconDrawable = iconDrawable;
        setTitle(title);
    }

    public IconMenuItem(HTCCamera context, Drawable iconDrawable, int title) {
        super(context);
        m_Context =  context;
        m_IconDrawable = iconDrawable;
        setTitle(title);
    }

    @Override
    public String getTitle() {
        // The stored title is either a String or an Integer string resource id; an Integer is
        // resolved against the current resources on each call.
        Object title = super.getTitle();
        if (title instanceof Integer) {
            return m_Context.getResources().getString(((Integer)title));
        }
        return (String) title;
    }

    public View getView() {
        return m_MainContainer;
    }
    public int getWidth() {
        return m_Width;
    }

    public boolean isSelected() {
        return m_IsSelected;
    }
    /**
     * Returns early when the value does not change, so the re-entrant calls between the item and
     * IconMenu.updateSelectedItem end. The parent is updated before the visuals.
     */
    public void setSelected(boolean selected) {
        if (m_IsSelected != selected) {
            m_IsSelected = selected;
            if (m_ParentIconMenu != null) {
                m_ParentIconMenu.updateSelectedItem(this);
            }
            updateIconFilterVisibility();
        }
    }

    /**
     * Applied at once if the view exists; otherwise setupUI applies it when it calls
     * updateIconFilterVisibility.
     */
    public void setFilterVisibility(boolean visible) {
        m_IsFilterVisible = visible;
        updateIconFilterVisibility();
    }

    /**
     * Only stored; it is applied on the next setParentView with a non-null parent.
     */
    public void setIndicatorVisibility(boolean visible) {
        m_IsIndicatorVisible = visible;
    }

    /**
     * Only stored; the icon button takes it on the next setParentView with a non-null parent.
     */
    public void setIconDrawable(Drawable iconDrawable) {
        m_IconDrawable = iconDrawable;
    }

    /**
     * Requires the view to be built: m_IconButton is null until the first setParentView with a
     * parent.
     */
    public void setRotationDegree(int degree) {
        m_RotationDegree = degree;
        m_IconButton.setRotation(m_RotationDegree);
    }
    /**
     * Passing null detaches the item but keeps its built view; passing a menu reruns setupUI.
     */
    public void setParentView(IconMenu parent) {
        m_ParentIconMenu = parent;
        if(m_ParentIconMenu != null){
        setupUI();  }
    }

    private void setupUI() {
        // The views are built once; the indicator and drawable steps after this block run on every
        // attach.
        if (m_MainContainer == null) {
            m_Width = m_Context.getResources().getDimensionPixelSize(2131231175);
            m_Height = m_Context.getResources().getDimensionPixelSize(2131231172);
            int paddingWidth = m_Context.getResources().getDimensionPixelSize(2131231174);
            int paddingHeight = m_Context.getResources().getDimensionPixelSize(2131231173);
            if (FeatureConfig.isSupportChinaSenseFeature()) {
                switch(Util.getChinaSenseLanguage()) {
                    case TraditionalChinese:
                    case SimplifiedChinese:
                        BitmapFactory.Options options=new BitmapFactory.Options();
                        // Reads only the image bounds and allocates no bitmap; in these languages
                        // that image's height becomes the cell width.
                        options.inJustDecodeBounds=true;
                        BitmapFactory.decodeResource(m_Context.getResources(), 2130837793, options);
                        m_Width = options.outHeight;
                        break;
                    default:
                        break;
                }
            }

            m_MainContainer = new RelativeLayout(m_Context);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(m_Width, m_Height);
            m_MainContainer.setLayoutParams(layoutParams);

            if (m_IconDrawable != null) {
                // Centres the icon in the cell; for example, a 120 x 100 cell with an 80 x 60 icon
                // gives 20 px of padding on each side and 20 px top and bottom.
                paddingWidth = (m_Width - m_IconDrawable.getIntrinsicWidth()) / 2;
                paddingHeight = (m_Height - m_IconDrawable.getIntrinsicHeight()) / 2;
                LOG.V(TAG, "setupUI() - DrawableWidth: ", m_IconDrawable.getIntrinsicWidth(), ", DrawableHeight: ", m_IconDrawable.getIntrinsicHeight());
            }
            LOG.V(TAG, "setupUI() - Width: ", m_Width, ", Height: ", m_Height,
                    " paddingWidth: ", paddingWidth, ", paddingHeight: ", paddingHeight);

            m_IconButton = new ColorMultiplyImageView(m_Context, null);
            RelativeLayout.LayoutParams iconParams=new RelativeLayout.LayoutParams(-2, -2);
            iconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            m_IconButton.setLayoutParams(iconParams);
            m_IconButton.setPadding(paddingWidth, paddingHeight, paddingWidth, paddingHeight);
            m_IconButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // After setParentView(null) from dispose or setItems, clicks are ignored.
                    if (m_ParentIconMenu != null) {
                        m_ParentIconMenu.onIconMenuClick(IconMenuItem.this);
                    }
                }
            });
            m_IconButton.setFocusable(true);
            // The accessibility description uses the resolved title, so resource-id titles are
            // read as text.
            m_IconButton.setContentDescription(getTitle());
            m_IconButton.setMultiplyColor(ColorMultiplyRenderer.getCategoryColor(m_Context));

            m_IconFilterDrawable = new ColorMultiplyDrawable(m_Context, m_Context.getResources().getDrawable(2130837974));
            int filterDimension = m_Context.getResources().getDimensionPixelSize(2131231170);
            m_IconFilter = new ImageView(m_Context);
            RelativeLayout.LayoutParams filterParams = new RelativeLayout.LayoutParams(filterDimension, filterDimension);
            filterParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            m_IconFilter.setLayoutParams(filterParams);
            m_IconFilter.setBackground(m_IconFilterDrawable);
            // Starts hidden; the next call then applies the current selection and filter state.
            m_IconFilter.setVisibility(View.GONE);
            updateIconFilterVisibility();
            m_MainContainer.addView(m_IconButton);
            m_MainContainer.addView(m_IconFilter);
        }
        // When the indicator flag is set, m_IconDrawable must be an EffectMenuIconDrawable, or
        // this cast throws ClassCastException.
        if (m_IsIndicatorVisible) {
            ((EffectMenuIconDrawable) m_IconDrawable).setIndicatorImageVisibility(true);
            m_IconDrawable.invalidateSelf();
        }
        if (m_IconDrawable != null) {
            m_IconButton.setImageDrawable(m_IconDrawable);
        }
    }

    /**
     * Four cases: selected with filter shows the overlay; selected without filter turns colour
     * multiplication on; unselected with filter hides the overlay; unselected without filter turns
     * multiplication off. Before setupUI this does nothing, because m_IconFilter is null.
     */
    private void updateIconFilterVisibility() {
        if (m_IconFilter != null) {
            if (m_IsSelected) {
                if (m_IsFilterVisible) {
                    m_IconFilter.setVisibility(View.VISIBLE);
                } else {
                    m_IconButton.applyColorMultiplication(true);
                }
            } else if (m_IsFilterVisible) {
                m_IconFilter.setVisibility(View.GONE);
            } else {
                m_IconButton.applyColorMultiplication(false);
            }
        }
    }
}
