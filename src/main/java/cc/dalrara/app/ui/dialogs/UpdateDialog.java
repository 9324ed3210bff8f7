/*
 * Builds a modal update prompt from the view_update layout, with a formatted version line, a
 * description, an update button and a close icon. Builder collects the texts, the width and two
 * DialogInterface click callbacks. create inflates the layout, fills the views and wires each
 * click to its callback. Clicks never dismiss the dialog by themselves, and the back key does
 * nothing.
 */
package cc.dalrara.app.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cc.dalrara.app.R;

public class UpdateDialog extends Dialog {

    public UpdateDialog(Context context) {
        super(context);
    }

    protected UpdateDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public UpdateDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Left empty so the back key neither cancels nor dismisses the dialog.
     */
    @Override
    public void onBackPressed() {
    }

    public static class Builder {

        private Context mContext;
        /**
         * Used as the LayoutParams width, so it is a pixel count or a constant such as
         * ViewGroup.LayoutParams.MATCH_PARENT.
         */
        private int mWidth;
        private String mOKText;
        private String mCancelText;
        private String mVersionNum;
        private String mContent;
        private OnClickListener mCancelButtonClickListener;
        private OnClickListener mOKButtonClickListener;
        private View mContentView;

        public Builder(Context context) {
            this.mContext = context;
        }

        public Builder setVersionNum(String version) {
            this.mVersionNum = version;
            return this;
        }

        public Builder setContent(String content) {
            this.mContent = content;
            return this;
        }

        public Builder setWidth(int width) {
            this.mWidth = width;
            return this;
        }

        public Builder setCancelButton(String cancel, OnClickListener listener) {
            this.mCancelText = cancel;
            this.mCancelButtonClickListener = listener;
            return this;
        }

        public Builder setOKButton(String ok, OnClickListener listener) {
            this.mOKText = ok;
            this.mOKButtonClickListener = listener;
            return this;
        }

        public UpdateDialog create() {
            final UpdateDialog dialog = new UpdateDialog(mContext, R.style.dialog);

            // Each create inflates a fresh view and overwrites mContentView, so one Builder can
            // produce several dialogs, all sharing its listener fields.
            mContentView = LayoutInflater.from(mContext).inflate(R.layout.view_update, null);

            dialog.setContentView(mContentView, new ViewGroup.LayoutParams(mWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

            TextView tv_ver = (TextView) mContentView.findViewById(R.id.tv_newversion);
            // Every view lookup is null-checked, so a layout without one of the ids just skips
            // that part.
            if (tv_ver != null) {
                // The newversion string is used as a format pattern; with one %s and mVersionNum
                // "2.1", the line shows the pattern's text with "2.1" in place of %s.
                tv_ver.setText(String.format(mContext.getString(R.string.newversion), mVersionNum));
            }

            TextView tv_desc = (TextView) mContentView.findViewById(R.id.tv_desc);
            if (tv_desc != null) {
                tv_desc.setText(mContent);
            }

            Button update = (Button) mContentView.findViewById(R.id.btn_update);
            if (update != null) {
                update.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener field is read at click time, so a setOKButton call made
                        // after create still changes what this button does; to close the dialog,
                        // the listener must dismiss it.
                        if (null != mOKButtonClickListener) {
                            mOKButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    }
                });
            }

            ImageView close = (ImageView) mContentView.findViewById(R.id.image_close);
            if (close != null) {
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != mCancelButtonClickListener) {
                            // The close icon reports BUTTON_NEGATIVE with the same dialog; with no
                            // cancel listener set, the tap does nothing.
                            mCancelButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    }
                });
            }

            return dialog;
        }
    }
}
