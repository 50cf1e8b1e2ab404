// Stand-in for com.htc.lib1.cc.widget.HtcAlertDialog of the maker's lib1 common-control library
// (not in the tree): a platform AlertDialog whose Builder sets its title, message, icon, view,
// list items and buttons.
package com.htc.lib1.cc.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class HtcAlertDialog extends AlertDialog {

    public HtcAlertDialog(Context context) {
        super(context);
    }

    public HtcAlertDialog(Context context, int theme) {
        super(context, theme);
    }

    /** The theme's list-item height; the flag of the maker's call changes nothing here. */
    protected static int getDefaultListItemHeight(Context context, boolean flag) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.listPreferredItemHeight, value, true);
        return (int) value.getDimension(context.getResources().getDisplayMetrics());
    }

    public static class Builder {
        private final Context m_Context;
        private CharSequence m_Title;
        private CharSequence m_Message;
        private Drawable m_Icon;
        private View m_View;
        private CharSequence[] m_Items;
        private DialogInterface.OnClickListener m_ItemsListener;
        private final CharSequence[] m_ButtonTexts = new CharSequence[3];
        private final DialogInterface.OnClickListener[] m_ButtonListeners = new DialogInterface.OnClickListener[3];
        private boolean m_Cancelable = true;
        private DialogInterface.OnCancelListener m_OnCancelListener;
        private DialogInterface.OnDismissListener m_OnDismissListener;
        private DialogInterface.OnKeyListener m_OnKeyListener;

        public Builder(Context context) {
            m_Context = context;
        }

        public Context getContext() {
            return m_Context;
        }

        public Builder setTitle(int titleId) {
            return setTitle(m_Context.getText(titleId));
        }

        public Builder setTitle(CharSequence title) {
            m_Title = title;
            return this;
        }

        public Builder setMessage(int messageId) {
            return setMessage(m_Context.getText(messageId));
        }

        public Builder setMessage(CharSequence message) {
            m_Message = message;
            return this;
        }

        public Builder setIcon(int iconId) {
            return setIcon(m_Context.getDrawable(iconId));
        }

        public Builder setIcon(Drawable icon) {
            m_Icon = icon;
            return this;
        }

        public Builder setView(View view) {
            m_View = view;
            return this;
        }

        public Builder setItems(int itemsId, DialogInterface.OnClickListener listener) {
            return setItems(m_Context.getResources().getTextArray(itemsId), listener);
        }

        public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            m_Items = items;
            m_ItemsListener = listener;
            return this;
        }

        private Builder setButton(int index, CharSequence text, DialogInterface.OnClickListener listener) {
            m_ButtonTexts[index] = text;
            m_ButtonListeners[index] = listener;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return setButton(0, m_Context.getText(textId), listener);
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return setButton(0, text, listener);
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setButton(1, m_Context.getText(textId), listener);
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return setButton(1, text, listener);
        }

        public Builder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
            return setButton(2, m_Context.getText(textId), listener);
        }

        public Builder setCancelable(boolean cancelable) {
            m_Cancelable = cancelable;
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            m_OnCancelListener = listener;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            m_OnDismissListener = listener;
            return this;
        }

        public Builder setOnKeyListener(DialogInterface.OnKeyListener listener) {
            m_OnKeyListener = listener;
            return this;
        }

        /**
         * The dialog always uses the default dialog theme, and when items are set the custom view
         * is dropped, whereas AlertDialog.Builder can show a list and a custom view together.
         */
        public HtcAlertDialog create() {
            final HtcAlertDialog dialog = new HtcAlertDialog(m_Context);
            if (m_Title != null) {
                dialog.setTitle(m_Title);
            }
            if (m_Message != null) {
                dialog.setMessage(m_Message);
            }
            if (m_Icon != null) {
                dialog.setIcon(m_Icon);
            }
            if (m_Items != null) {
                ListView listView = new ListView(m_Context);
                listView.setAdapter(new ArrayAdapter<CharSequence>(m_Context, android.R.layout.simple_list_item_1, m_Items));
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (m_ItemsListener != null) {
                            m_ItemsListener.onClick(dialog, position);
                        }
                        dialog.dismiss();
                    }
                });
                dialog.setView(listView);
            } else if (m_View != null) {
                dialog.setView(m_View);
            }
            int[] whichButtons = { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL };
            for (int i = 0; i < whichButtons.length; i++) {
                if (m_ButtonTexts[i] != null) {
                    dialog.setButton(whichButtons[i], m_ButtonTexts[i], m_ButtonListeners[i]);
                }
            }
            dialog.setCancelable(m_Cancelable);
            dialog.setOnCancelListener(m_OnCancelListener);
            dialog.setOnDismissListener(m_OnDismissListener);
            dialog.setOnKeyListener(m_OnKeyListener);
            return dialog;
        }

        public HtcAlertDialog show() {
            HtcAlertDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
