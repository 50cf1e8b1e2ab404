// Stand-in for dev.htc.camerapopupcontainerlibrary.widget.CameraPopupContainer, the maker's popup
// container library (not in the tree): a padded frame shown in a PopupWindow below its anchor,
// telling when it opens, is dismissed or is touched outside.
package dev.htc.camerapopupcontainerlibrary.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

public class CameraPopupContainer extends FrameLayout {
    public interface OnDismissListener {
        void onDismiss();
    }

    public interface OnOpenListener {
        void onOpen();
    }

    public interface OnOutsideTouchListener {
        void onOutsideTouch(View v, MotionEvent event);
    }

    private final PopupWindow m_PopupWindow;
    private OnDismissListener m_OnDismissListener;
    private OnOpenListener m_OnOpenListener;
    private OnOutsideTouchListener m_OnOutsideTouchListener;

    public CameraPopupContainer(Context context) {
        super(context);
        m_PopupWindow = new PopupWindow(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        m_PopupWindow.setOutsideTouchable(true);
        m_PopupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE && m_OnOutsideTouchListener != null) {
                    m_OnOutsideTouchListener.onOutsideTouch(v, event);
                }
                return false;
            }
        });
        m_PopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (m_OnDismissListener != null) {
                    m_OnDismissListener.onDismiss();
                }
            }
        });
    }

    public void setContentView(View view) {
        removeAllViews();
        addView(view);
    }

    public void setMinPaddingLeft(int padding) {
        setPadding(padding, getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }

    public void setMinPaddingRight(int padding) {
        setPadding(getPaddingLeft(), getPaddingTop(), padding, getPaddingBottom());
    }

    public void setOnDismissListener(OnDismissListener listener) {
        m_OnDismissListener = listener;
    }

    public void setOnOpenListener(OnOpenListener listener) {
        m_OnOpenListener = listener;
    }

    public void setOnOutsideTouchListener(OnOutsideTouchListener listener) {
        m_OnOutsideTouchListener = listener;
    }

    public void showAsDropDown(View anchor) {
        m_PopupWindow.showAsDropDown(anchor);
        if (m_OnOpenListener != null) {
            m_OnOpenListener.onOpen();
        }
    }

    public void dismiss() {
        m_PopupWindow.dismiss();
    }
}
