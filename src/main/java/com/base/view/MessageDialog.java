/*
 * A dialog with a title, optional subtitle, confirm button and cancel text, set up directly or
 * through Builder. Both constructors set immersive and call initViews, which picks one of two
 * layouts by the feature toggle, binds the four views and gives cancel a default dismiss.
 * Builder.build creates the dialog and then pushes each stored value through the setters, which
 * ignore empty text and null listeners so the layout defaults stay. show makes the window
 * unfocusable around super.show so the immersive flags are applied before it gains focus.
 */
package com.base.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.base.common.BaseLayouts;
import com.base.common.ViewIds;
import com.velnovio.proxy.ServiceLocator;

public class MessageDialog extends Dialog {
    private TextView cancelView;
    private Button confirmButton;
    private View contentView;
    private Context context;
    private boolean immersive;
    private TextView subtitleView;
    private TextView titleView;

    public static class Builder {
        /**
         * -1 marks the theme and confirm colour as not chosen; a value equal to it is treated the
         * same way.
         */
        public static int UNSET_VALUE = -1;

        private String title;
        private String subtitle;
        private String confirmText;
        View.OnClickListener confirmListener;
        private String cancelText;
        View.OnClickListener cancelListener;
        private int themeRes = UNSET_VALUE;
        private int confirmTextColor = UNSET_VALUE;
        private Context context;
        /**
         * Defaults: cancel shown, immersive on and back-press cancelling allowed.
         */
        private boolean cancelVisible = true;
        private boolean immersive = true;
        protected boolean cancelable = true;

        public Builder(Context context, int themeRes) {
            this.context = context;
            this.themeRes = themeRes;
        }

        public MessageDialog build() {
            MessageDialog messageDialog;
            // Only a chosen theme uses the themed constructor; otherwise the dialog's default
            // theme applies.
            if (themeRes != UNSET_VALUE) {
                messageDialog = new MessageDialog(context, themeRes);
            } else {
                messageDialog = new MessageDialog(context);
            }
            // The setters work on views that exist already, because the constructor ran initViews.
            messageDialog.setCancelVisible(cancelVisible);
            messageDialog.setTitleText(title);
            messageDialog.setSubtitle(subtitle);
            messageDialog.setConfirmText(confirmText);
            messageDialog.setConfirmListener(confirmListener);
            messageDialog.setCancelText(cancelText);
            messageDialog.setCancelListener(cancelListener);
            messageDialog.setCancelable(cancelable);
            if (confirmTextColor != UNSET_VALUE) {
                messageDialog.setConfirmTextColor(confirmTextColor);
            }
            messageDialog.setImmersive(immersive);
            return messageDialog;
        }

        public Builder setCancelListener(View.OnClickListener listener) {
            this.cancelListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setConfirmListener(View.OnClickListener listener) {
            this.confirmListener = listener;
            return this;
        }

        public Builder setConfirmText(String text) {
            this.confirmText = text;
            return this;
        }

        public Builder setSubtitle(String text) {
            this.subtitle = text;
            return this;
        }

        public Builder setTitle(String text) {
            this.title = text;
            return this;
        }
    }

    public MessageDialog(Context context) {
        super(context);
        this.immersive = true;
        this.context = context;
        initViews();
    }

    // Hides the system bars in sticky immersive mode
    private void applyImmersive(View view) {
        if (Build.VERSION.SDK_INT >= 19) {
            view.setSystemUiVisibility(5894);
        }
    }

    public MessageDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.immersive = true;
        this.context = context;
        initViews();
    }

    /**
     * Calling this again inflates a fresh layout and rebinds the fields, dropping text and
     * listeners set earlier.
     */
    public void initViews() {
        LayoutInflater inflater = LayoutInflater.from(this.context);
        if (ServiceLocator.getFeatureToggle().isActive()) {
            this.contentView = inflater.inflate(BaseLayouts.dialogMessageAlt, null);
        } else {
            this.contentView = inflater.inflate(BaseLayouts.dialogMessage, null);
        }
        setContentView(this.contentView);
        this.titleView = (TextView) this.contentView.findViewById(ViewIds.dialogTitle);
        this.confirmButton = (Button) this.contentView.findViewById(ViewIds.dialogConfirm);
        this.cancelView = (TextView) this.contentView.findViewById(ViewIds.dialogCancel);
        this.subtitleView = (TextView) this.contentView.findViewById(ViewIds.dialogSubtitle);
        // The default confirm listener does nothing, so without setConfirmListener the button does
        // not dismiss the dialog.
        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });
        // Cancel dismisses by default; setCancelListener replaces this, so a custom listener must
        // dismiss the dialog itself.
        this.cancelView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MessageDialog.this.dismiss();
            }
        });
    }

    /**
     * The cancel text and its divider always get the same visibility; the divider is skipped only
     * when no content view exists.
     */
    public void setCancelVisible(boolean visible) {
        int visibility;
        int i = 8;
        TextView textView = this.cancelView;
        if (visible) {
            visibility = 0;
        } else {
            visibility = 8;
        }
        textView.setVisibility(visibility);
        View view = this.contentView;
        if (view != null) {
            View findViewById = view.findViewById(ViewIds.dialogCancelDivider);
            if (visible) {
                i = 0;
            }
            findViewById.setVisibility(i);
        }
    }

    public void setCancelListener(View.OnClickListener clickListener) {
        // A null listener leaves the current one in place rather than clearing it.
        if (clickListener != null) {
            this.cancelView.setOnClickListener(clickListener);
        }
    }

    public void setCancelText(String text) {
        if (!TextUtils.isEmpty(text)) {
            this.cancelView.setText(text);
        }
    }

    public void setConfirmTextColor(int color) {
        this.confirmButton.setTextColor(color);
    }

    public void setConfirmListener(View.OnClickListener clickListener) {
        if (clickListener != null) {
            this.confirmButton.setOnClickListener(clickListener);
        }
    }

    public void setConfirmText(String text) {
        if (!TextUtils.isEmpty(text)) {
            this.confirmButton.setText(text);
        }
    }

    public void setSubtitle(String content) {
        // Null or empty text hides the subtitle; any other text sets it and shows the view again.
        if (TextUtils.isEmpty(content)) {
            this.subtitleView.setVisibility(8);
            return;
        }
        this.subtitleView.setText(content);
        this.subtitleView.setVisibility(0);
    }

    public void setImmersive(boolean immersive) {
        this.immersive = immersive;
    }

    public void setTitleText(String text) {
        if (!TextUtils.isEmpty(text)) {
            this.titleView.setText(text);
        }
    }

    /**
     * Exceptions from dismissing, such as a window already gone, are printed and swallowed.
     */
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void show() {
        // Not focusable while showing, so the system bars stay hidden
        getWindow().setFlags(8, 8);
        // Shows unless the context is an Activity that is finishing; a null or non-Activity
        // context shows anyway. When skipped, the flag set above remains.
        if (this.context == null || !(this.context instanceof Activity) || !((Activity) this.context).isFinishing()) {
            super.show();
            if (this.immersive) {
                // Applied only after super.show, once the window's decor view is in place.
                applyImmersive(getWindow().getDecorView());
            }
            getWindow().clearFlags(8);
        }
    }
}
