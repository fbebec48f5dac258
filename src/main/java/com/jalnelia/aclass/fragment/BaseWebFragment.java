/*
 * Abstract base for these screens: it stores the attached context as a BaseActivity in activity4
 * and keeps paused in step with onCreate, onPause and onResume, while initData and onViewDestroyed
 * do nothing.
 */
package com.jalnelia.aclass.fragment;

import android.content.Context;
import android.os.Bundle;

import com.velnovio.framework.activity.BaseActivity;
import com.velnovio.framework.fragment.BaseFragment;

public abstract class BaseWebFragment extends BaseFragment {
        protected final String tag = this.getClass().getSimpleName();

        protected boolean paused;
        protected BaseActivity activity4;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host is not a BaseActivity; subclasses use
        // activity4 to finish and to navigate.
        activity4 = (BaseActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        paused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onViewDestroyed() {

    }
}
