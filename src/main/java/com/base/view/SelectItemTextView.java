/*
 * TextView that opens a multi-choice AlertDialog on long press. The dialog title joins resource
 * strings with a shortened copy of the view's text. Confirm shows a toast, and both buttons
 * dismiss the dialog; the item choices are never read.
 */
package com.base.view;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;

import com.base.common.CommonLayoutIds;
import com.base.common.StringIds;

//多选操作
public class SelectItemTextView extends AppCompatTextView {
    boolean multiSelect = false;

    public SelectItemTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectItemTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                showMultiChoiceDialog();
                // Returning false reports the long click as not handled, so the view's default
                // long-press handling may still follow.
                return false;
            }


        });
    }

    /**
     * Empty or null text gives ""; under 17 characters it is unchanged; otherwise the first 16 are
     * kept plus "....", so 20 characters become 20.
     */
    private String truncateText(String text) {
        String newText;
        if (TextUtils.isEmpty(text)) {
            newText = "";
        } else if (text.length() < 17) {
            newText = text;
        } else {
            newText = text.substring(0, 16) + "....";
        }
        return newText;
    }

    private void showMultiChoiceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // Title is prefix string, shortened text, a newline, then the hint text.
        builder.setTitle(getResources().getString(StringIds.selectItemTitle) + truncateText(getText().toString()) + "\n" + getResources().getText(StringIds.selectItemHint));
        // No item starts checked (null array), and item taps are ignored.
        builder.setMultiChoiceItems(CommonLayoutIds.activityLayout, null, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
            }
        });
        builder.setPositiveButton(StringIds.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirm only shows the toast and closes the dialog.
                Toast.makeText(getContext(), StringIds.selectItemToast, Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

}
