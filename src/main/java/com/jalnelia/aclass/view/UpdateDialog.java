/*
 * Update prompt whose contents can be set before or after the dialog is created. The setters store
 * the text and close visibility and call bind, which does nothing until onCreate has found the
 * views; onCreate then calls bind itself. Button clicks go to listeners the caller sets.
 * showLoading, setProgress and showFailed switch the same layout between the prompt, download
 * progress and failed states.
 */
package com.jalnelia.aclass.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.luck.picture.lib.R;

/**
 * App update prompt: the new version and what changed, an "update now" button and a close
 * button; while the package downloads it shows the progress, and on failure lets the user try
 * again with the same button.
 */
public class UpdateDialog extends Dialog {
    private String newVersion = "";
    private String info = "";
    private View.OnClickListener updateListener;
    private View.OnClickListener closeListener;
    /**
     * Kept in a field so that a value set before onCreate still reaches the close view; View.GONE
     * leaves only the update button.
     */
    private int closeVisibility = View.VISIBLE;

    private TextView versionView;
    private TextView infoView;
    private TextView closeView;
    private TextView statusView;
    private ProgressBar progressBar;
    private View confirmView;

    public UpdateDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.h10_dialog_update);
        versionView = findViewById(R.id.update_version);
        infoView = findViewById(R.id.update_info);
        closeView = findViewById(R.id.update_close);
        statusView = findViewById(R.id.update_status);
        progressBar = findViewById(R.id.update_progress);
        confirmView = findViewById(R.id.update_confirm);
        // With no update listener, tapping update does nothing and the dialog stays open.
        confirmView.setOnClickListener(v -> {
            if (updateListener != null) {
                updateListener.onClick(v);
            }
        });
        // A close listener replaces the default dismiss.
        closeView.setOnClickListener(v -> {
            if (closeListener != null) {
                closeListener.onClick(v);
            } else {
                dismiss();
            }
        });
        bind();
    }

    private void bind() {
        // The views are found only in onCreate; until then, values wait in the fields.
        if (versionView == null) {
            return;
        }
        versionView.setText(getContext().getString(R.string.h10_update_version, newVersion));
        infoView.setText(info);
        closeView.setVisibility(closeVisibility);
    }

    public void setNewVersion(String version) {
        // Null becomes an empty string so that the version line and the info text never show the
        // word null.
        this.newVersion = version == null ? "" : version;
        bind();
    }

    public void setInfo(String info) {
        this.info = info == null ? "" : info;
        bind();
    }

    public void setUpdateListener(View.OnClickListener listener) {
        this.updateListener = listener;
    }

    public void setCloseListener(View.OnClickListener listener) {
        this.closeListener = listener;
    }

    public void setCloseVisibility(int visibility) {
        this.closeVisibility = visibility;
        bind();
    }

    /**
     * Switches to the download state: the button hides and the progress starts at 0.
     */
    public void showLoading() {
        if (progressBar == null) {
            // Dialog.create runs onCreate without showing the dialog, so the views used below
            // exist even if show was never called.
            create();
        }
        confirmView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        statusView.setVisibility(View.VISIBLE);
        // Progress restarts at 0, and the status text shows the loading message with 0.
        setProgress(0);
    }

    public void setProgress(int progress) {
        // Ignored before the views exist; otherwise the value goes to the bar as given.
        if (progressBar == null) {
            return;
        }
        progressBar.setProgress(progress);
        statusView.setText(getContext().getString(R.string.h10_update_loading, progress));
    }

    /**
     * Download failed: the message shows and the update button comes back for another try.
     */
    public void showFailed() {
        // Before creation there is nothing to switch, so a failure reported that early does
        // nothing.
        if (progressBar == null) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        statusView.setVisibility(View.VISIBLE);
        statusView.setText(R.string.h10_update_failed);
        confirmView.setVisibility(View.VISIBLE);
    }
}
