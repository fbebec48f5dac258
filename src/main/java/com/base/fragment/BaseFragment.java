/*
 * Builds its view in onCreateView from two parts, a frame layout and optional content.
 * onViewCreated then calls initView and loadArguments in that order, and every onResume calls
 * showKeyboard. The title can be set before or after the view exists: it is kept in a field and
 * applied in initView, or at once if the view is there. release runs from onDestroy, before the
 * framework's own teardown.
 */
package com.base.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.base.common.BaseLayouts;
import com.base.common.ViewIds;

/**
 * Base of the app's input dialogs and hosted pages. Shown with {@link #show(FragmentManager)} it is a
 * dialog; added to a container it is a plain page. The frame layout ({@link #getLayoutId()}, by default
 * a title over a content slot) takes the view from {@link #createView()} into its content slot.
 */
public class BaseFragment extends DialogFragment {

    private TextView titleView;
    private String title;

    /**
     * The frame layout; 0 gives no frame, only the view from {@link #createView()}.
     */
    protected int getLayoutId() {
        return BaseLayouts.dialogBase;
    }

    /**
     * The content put into the frame's content slot; null puts none.
     */
    public View createView() {
        return null;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // createView runs before the frame is chosen; when the frame is 0 its content becomes the
        // whole view, and null there gives the fragment no view.
        View content = createView();
        int layoutId = getLayoutId();
        if (layoutId == 0) {
            return content;
        }
        // Inflated with the container but not attached; the fragment manager attaches the returned
        // root.
        View root = inflater.inflate(layoutId, container, false);
        ViewGroup slot = root.findViewById(ViewIds.dialogBaseContent);
        // If the frame has no content slot, the content view is dropped.
        if (content != null && slot != null) {
            slot.addView(content);
        }
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        loadArguments();
    }

    /**
     * Finds the frame's views; subclasses call it first, then find their own in {@code view}.
     */
    protected void initView(View view) {
        titleView = view.findViewById(ViewIds.dialogBaseTitle);
        // Both checks matter: frames without a title view, and fragments with no title yet, are
        // left as they are.
        if (titleView != null && title != null) {
            titleView.setText(title);
        }
    }

    /**
     * Reads the arguments bundle once the views exist.
     */
    protected void loadArguments() {
    }

    @Override
    public void onResume() {
        super.onResume();
        showKeyboard();
    }

    /**
     * Called each time the fragment resumes; subclasses focus their input here.
     */
    public void showKeyboard() {
    }

    public void showSoftInput(View view) {
        if (view == null) {
            return;
        }
        // Focus is taken first so the keyboard opens for this view; SHOW_IMPLICIT lets the system
        // decline.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void show(FragmentManager manager) {
        // The simple class name is the tag, so two shown instances of one class share it.
        show(manager, getClass().getSimpleName());
    }

    public Activity getHostActivity() {
        // Throws IllegalStateException when the fragment is not attached.
        return requireActivity();
    }

    /**
     * Frees what the fragment holds; called when it is destroyed.
     */
    public void release() {
    }

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }
}
