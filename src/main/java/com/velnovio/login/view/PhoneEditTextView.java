/*
 * EditText for phone numbers that regroups the digits as 3-4-4 with spaces while the user types,
 * keeping the cursor next to the same digit. getPhoneText returns the number with all whitespace
 * removed. setClearView attaches an outside clear icon, along with the same text-size, icon and
 * AutoSize focus handling used by the other input views here.
 */
package com.velnovio.login.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.velnovio.base.android.TextWatcherAdapter;
import com.velnovio.login.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.jessyan.autosize.AutoSizeCompat;

public class PhoneEditTextView extends AppCompatEditText {

    public PhoneEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void clearText(View view){
        setText("");
    }

    private String removeWhitespace(String text){
        String destination = "";
        if (text != null) {
            // The pattern \s* also matches empty runs, so replaceAll removes every whitespace run;
            // null input gives an empty string.
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(text);
            destination = m.replaceAll("");
        }
        return destination;
    }

    /**
     * For example, 138 1234 5678 comes back as 13812345678.
     */
    public String getPhoneText(){
        return removeWhitespace(getText().toString());
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Empty text is not reformatted, so clearing the field does not start the formatting pass.
        if(s==null||s.length()==0){
            return;
        }
        int start2 = getSelectionStart();
        CharSequence ss = s.subSequence(0, start2);
        // def is the number of spaces before the cursor in the current text.
        int def = ss.length() - ss.toString().replace(" ", "").length();
        // Only spaces are stripped here, not other whitespace.
        CharSequence digits = s.toString().replace(" ", "");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            // 在第3、7位字符前插入空格
            if ((i == 3 || i == 7) && i != 0) {
                if (digits.charAt(i) != ' ') {
                    sb.append(' ').append(digits.charAt(i));
                }
            } else {
                sb.append(digits.charAt(i));
            }
        }
        // Clamped so a cursor beyond the end of a shorter result does not throw.
        ss = sb.subSequence(0, Math.min(start2, sb.length()));
        int after = ss.length() - ss.toString().replace(" ", "").length();
        // 有空格时，光标位置处理，
        if (after > def) {
            start2 += (after - def);
        } else if (after < def) {
            start2 -= (after - def);
        }
        // setText runs only when the formatted text differs from the current text, so the
        // onTextChanged that setText itself fires sees matching text and stops.
        if (!TextUtils.isEmpty(sb.toString().trim()) && !sb.toString().equals(s.toString())) {
            setText(sb.toString());
            // When exactly 11 characters arrive in one change, such as an unspaced paste of a full
            // number, the cursor goes to the end.
            if (s.length() == 11 && count == 11) { //光标放到最后
                setSelection(getText().length());
            } else {
                // Otherwise uses the adjusted cursor, clamped to the new length.
                setSelection(Math.min(start2, getText().length()));
            }
        }
    }

    /**
     * Call once: each call adds another text watcher, and the focus listener replaces any set
     * earlier on this view.
     */
    public void setClearView(View clearView){
        // The icon empties the field through setText, and the empty text skips the reformatting in
        // onTextChanged.
        clearView.setOnClickListener(this::clearText);
        addTextChangedListener(new TextWatcherAdapter(){
            @Override
            public void afterTextChanged(Editable s) {
                if(TextUtils.isEmpty(s)){
                    clearView.setVisibility(View.INVISIBLE);
                    // 用代码改变粗体
                    getPaint().setFakeBoldText(false);
                    // 用代码调整文字大小
                    PhoneEditTextView.this.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_empty));
                }else{
                    clearView.setVisibility(View.VISIBLE);
                    // 用代码改变粗体
                    getPaint().setFakeBoldText(false);
                    // 用代码调整文字大小
                    PhoneEditTextView.this.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_input));
                }
            }
        });
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    // Adaptation is cancelled while the field has focus and restored to global
                    // density conversion on blur.
                    AutoSizeCompat.cancelAdapt(getResources());
                    if(TextUtils.isEmpty(getText())){
                        clearView.setVisibility(View.INVISIBLE);
                    }else{
                        clearView.setVisibility(View.VISIBLE);
                    }
                }else{
                    AutoSizeCompat.autoConvertDensityOfGlobal(getResources());
                    clearView.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
    }
}
