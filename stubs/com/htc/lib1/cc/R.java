// Stand-in for com.htc.lib1.cc.R, the resource class of the maker's lib1 common-control library
// (not in the tree), written by hand because aapt cannot make its one-letter nested classes: every
// name points at the app's resource of the same name (e = dimen, f = drawable, h = id, j = layout,
// m = style), except h.custom and h.message: the dialog frame is the platform AlertDialog's, so
// they are its public ids.
package com.htc.lib1.cc;

public final class R {
    public static final class attr {
        public static final int popupBubbleWindowStyle = com.htc.camera.R.attr.popupBubbleWindowStyle;
    }

    public static final class dimen {
        public static final int bubble_herizontal_offset = com.htc.camera.R.dimen.bubble_herizontal_offset;
        public static final int bubble_land_herizontal_offset = com.htc.camera.R.dimen.bubble_land_herizontal_offset;
        public static final int bubble_land_vertical_offset = com.htc.camera.R.dimen.bubble_land_vertical_offset;
        public static final int bubble_vertical_offset = com.htc.camera.R.dimen.bubble_vertical_offset;
        public static final int htc_footer_width = com.htc.camera.R.dimen.htc_footer_width;
        public static final int margin_m = com.htc.camera.R.dimen.margin_m;
        public static final int margin_m_3 = com.htc.camera.R.dimen.margin_m_3;
        public static final int margin_s = com.htc.camera.R.dimen.margin_s;
        public static final int margin_xs_3 = com.htc.camera.R.dimen.margin_xs_3;
        public static final int triangle_edge_limit = com.htc.camera.R.dimen.triangle_edge_limit;
    }

    public static final class drawable {
        public static final int common_circle_pressed = com.htc.camera.R.drawable.common_circle_pressed;
        public static final int htcprogress = com.htc.camera.R.drawable.htcprogress;
    }

    public static final class id {
        public static final int seekbar = com.htc.camera.R.id.seekbar;
        public static final int switchWidget = com.htc.camera.R.id.switchWidget;
    }

    public static final class style {
        public static final int DropDownDownTopCenter = com.htc.camera.R.style.DropDownDownTopCenter;
        public static final int DropDownDownTopEast = com.htc.camera.R.style.DropDownDownTopEast;
        public static final int DropDownDownTopWest = com.htc.camera.R.style.DropDownDownTopWest;
        public static final int DropDownLeft = com.htc.camera.R.style.DropDownLeft;
        public static final int DropDownRight = com.htc.camera.R.style.DropDownRight;
        public static final int DropDownUpBottomCenter = com.htc.camera.R.style.DropDownUpBottomCenter;
        public static final int DropDownUpBottomEast = com.htc.camera.R.style.DropDownUpBottomEast;
        public static final int DropDownUpBottomWest = com.htc.camera.R.style.DropDownUpBottomWest;
        public static final int HtcAnimation_PopupBubbleWindow = com.htc.camera.R.style.HtcAnimation_PopupBubbleWindow;
        public static final int HtcListView = com.htc.camera.R.style.HtcListView;
        public static final int b_button_primary_m = com.htc.camera.R.style.b_button_primary_m;
    }

    public static final class styleable {
        public static final int[] PopupBubbleWindow = com.htc.camera.R.styleable.PopupBubbleWindow;
        public static final int PopupBubbleWindow_android_drawable = com.htc.camera.R.styleable.PopupBubbleWindow_android_drawable;
        public static final int PopupBubbleWindow_android_drawableLeft = com.htc.camera.R.styleable.PopupBubbleWindow_android_drawableLeft;
        public static final int PopupBubbleWindow_popupBubbleAnimationStyle = com.htc.camera.R.styleable.PopupBubbleWindow_popupBubbleAnimationStyle;
        public static final int PopupBubbleWindow_popupBubbleBackground = com.htc.camera.R.styleable.PopupBubbleWindow_popupBubbleBackground;
        public static final int PopupBubbleWindow_popupBubbleLeftTriangle = com.htc.camera.R.styleable.PopupBubbleWindow_popupBubbleLeftTriangle;
        public static final int PopupBubbleWindow_popupBubbleTriangle = com.htc.camera.R.styleable.PopupBubbleWindow_popupBubbleTriangle;
        public static final int ThemeColor_category_color = com.htc.camera.R.styleable.ThemeColor_category_color;
        public static final int ThemeColor_light_category_color = com.htc.camera.R.styleable.ThemeColor_light_category_color;
        public static final int ThemeColor_progress_track_center_color = com.htc.camera.R.styleable.ThemeColor_progress_track_center_color;
        public static final int ThemeColor_progress_track_end_color = com.htc.camera.R.styleable.ThemeColor_progress_track_end_color;
        public static final int ThemeColor_progress_track_start_color = com.htc.camera.R.styleable.ThemeColor_progress_track_start_color;
    }

    public static final class e {
        public static final int leading_2 = com.htc.camera.R.dimen.leading_2;
        public static final int margin_l = com.htc.camera.R.dimen.margin_l;
        public static final int margin_m = com.htc.camera.R.dimen.margin_m;
        public static final int margin_m_2 = com.htc.camera.R.dimen.margin_m_2;
    }

    public static final class f {
        public static final int common_app_bkg = com.htc.camera.R.drawable.common_app_bkg;
    }

    public static final class h {
        public static final int contentPanel = com.htc.camera.R.id.contentPanel;
        public static final int custom = android.R.id.custom;
        public static final int customPanel = com.htc.camera.R.id.customPanel;
        public static final int message = android.R.id.message;
        public static final int parentPanel = com.htc.camera.R.id.parentPanel;
        public static final int progress = com.htc.camera.R.id.progress;
        public static final int progress_percent = com.htc.camera.R.id.progress_percent;
    }

    public static final class j {
        public static final int alert_dialog_progress = com.htc.camera.R.layout.alert_dialog_progress;
        public static final int progress_dialog = com.htc.camera.R.layout.progress_dialog;
    }

    public static final class m {
        public static final int HtcListView = com.htc.camera.R.style.HtcListView;
        public static final int b_button_primary_m = com.htc.camera.R.style.b_button_primary_m;
    }
}
