/*
 * Wraps one RecyclerView row and caches its child views by id, so repeated binds do not search the
 * view tree again. The setter helpers all look up their view through findView and return the
 * holder, so calls can be chained.
 */
package com.jalnelia.aclass.adapter.holder;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    /**
     * Maps a view id to the child found under itemView. findView fills it lazily, and entries stay
     * for the holder's lifetime.
     */
    private SparseArray<View> viewCache;
    protected Context context;
    protected View itemView;
    public BaseViewHolder(View itemView) {
        super(itemView);
        this.context = itemView.getContext();
        this.itemView = itemView;
        this.viewCache = new SparseArray<>();
    }

    public View getItemView() {
        return this.itemView;
    }

    /**
     * The return type is inferred from the caller's variable, so a wrong target type fails with
     * ClassCastException at the assignment. An id that is not under itemView is cached as null,
     * and later calls also return null.
     */
    public <T extends View> T findView(int id) {
        T view;
        int index = viewCache.indexOfKey(id);
        // indexOfKey is negative when this id has not been looked up yet.
        if (index < 0) {
            view = itemView.findViewById(id);
            viewCache.put(id, view);
        } else {
            view = (T) viewCache.valueAt(index);
        }
        return view;
    }

    public BaseViewHolder setText2(int id, String text) {
        TextView tv = findView(id);
        tv.setText(text);
        return this;
    }

    public BaseViewHolder setImage(int id, int resId) {
        ImageView iv = findView(id);
        iv.setImageResource(resId);
        return this;
    }

    public BaseViewHolder setVisibility2(int id, int visibility) {
        View view = findView(id);
        view.setVisibility(visibility);
        return this;
    }

    public BaseViewHolder setOnClick(int id, View.OnClickListener l) {
        View view = findView(id);
        view.setOnClickListener(l);
        return this;
    }
}
