/*
 * Text watcher that ignores the before and during hooks and hands the full text, as a String, to
 * one listener after each edit.
 */
package com.velnovio.login.utils;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.base.utils.ItemSelectListener;

public class TextChangeWatcher implements TextWatcher {

    private ItemSelectListener<String> callback;

    public TextChangeWatcher(ItemSelectListener<String> callback){
        this.callback=callback;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {
        // With a null listener the watcher does nothing.
        if(callback!=null){
           // An empty edit is reported as an empty string, never as null.
           callback.onItemSelected(TextUtils.isEmpty(s.toString())?"":s.toString());
        }
    }
}
