/*
 * Bottom-anchored, full-width dialog built from a layout with photo, gallery and cancel views. The
 * two choice clicks are routed to listeners stored on the dialog. The listeners are read at click
 * time, so they can be set before or after show. With no listener, a choice just closes the
 * dialog.
 */
package com.jalnelia.aclass.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.luck.picture.lib.R;

/**
 * Bottom sheet with two choices for a picture, "take a photo" and "choose from album", and
 * cancel; the caller sets what each choice does.
 */
public class BottomPickerDialog extends Dialog {
    private View.OnClickListener photoClickListener;
    private View.OnClickListener galleryClickListener;

    public BottomPickerDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because the window refuses feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.h10_dialog_bottom_picker);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // A set listener replaces the default close, so the listener must dismiss the dialog
        // itself if it should close.
        findViewById(R.id.picker_photo).setOnClickListener(v -> {
            if (photoClickListener != null) {
                photoClickListener.onClick(v);
            } else {
                dismiss();
            }
        });
        findViewById(R.id.picker_gallery).setOnClickListener(v -> {
            if (galleryClickListener != null) {
                galleryClickListener.onClick(v);
            } else {
                dismiss();
            }
        });
        findViewById(R.id.picker_cancel).setOnClickListener(v -> dismiss());
    }

    public void setPhotoClickListener(View.OnClickListener listener) {
        this.photoClickListener = listener;
    }

    public void setGalleryClickListener(View.OnClickListener listener) {
        this.galleryClickListener = listener;
    }
}
