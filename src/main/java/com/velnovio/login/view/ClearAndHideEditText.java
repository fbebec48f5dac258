/*
 * Compound password field that inflates an EditText with a clear icon and a show/hide toggle, and
 * keeps them in step with the text and focus. A text watcher shows the clear icon and switches the
 * text size between the input and empty dimens. A focus listener hides the icon on blur and turns
 * AutoSize density adaptation off while focused, back on after. Callers read the trimmed content,
 * set the text, or set the toggle's visibility and the input mode through the public methods.
 */
package com.velnovio.login.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velnovio.base.android.TextWatcherAdapter;
import com.velnovio.login.R;

import me.jessyan.autosize.AutoSizeCompat;

public class ClearAndHideEditText extends RelativeLayout {

    EditText editText;
    ImageView clearButton;
    ImageView passwordToggle;
    public ClearAndHideEditText(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public ClearAndHideEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflates with this layout as the parent, so the findViewById calls below find the
        // inflated children and must come after it.
        LayoutInflater.from(context).inflate(R.layout.view_clear_hide_edit_text,this);
        editText=findViewById(R.id.et_password);
        clearButton=findViewById(R.id.iv_clear);
        passwordToggle=findViewById(R.id.iv_password_toggle);
        editText.addTextChangedListener(new TextWatcherAdapter(){
            @Override
            public void afterTextChanged(Editable s) {
                // TextUtils.isEmpty treats null and zero length alike, so clearing the field hides
                // the icon and applies the empty-size dimen.
                if(!TextUtils.isEmpty(s)){
                    clearButton.setVisibility(View.VISIBLE);
                    // 用代码改变粗体
                    editText.getPaint().setFakeBoldText(false);
                    // 用代码调整文字大小
                    editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_input));
                }else{
                    // 用代码改变粗体
                    editText.getPaint().setFakeBoldText(false);
                    // 用代码调整文字大小
                    editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_empty));
                    // INVISIBLE keeps the icon's space, so the field width does not change as the
                    // icon appears and disappears.
                    clearButton.setVisibility(View.INVISIBLE);
                }
            }
        });
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The text is read at each focus change, so the icon matches the current content.
                String str=editText.getText().toString();
                if(hasFocus){
                    // Cancelling adaptation changes the shared Resources for as long as this field
                    // holds focus; losing focus restores global density conversion.
                    AutoSizeCompat.cancelAdapt(getResources());
                    if(TextUtils.isEmpty(str)){
                        clearButton.setVisibility(View.INVISIBLE);
                    }else{
                        clearButton.setVisibility(View.VISIBLE);
                    }
                }else{
                    AutoSizeCompat.autoConvertDensityOfGlobal(getResources());
                    clearButton.setVisibility(View.INVISIBLE);
                }
            }
        });
        passwordToggle.setOnClickListener(this::togglePasswordVisibility);
        clearButton.setOnClickListener(this::clearText);
    }

    private void togglePasswordVisibility(View view){
        // The toggle's selected state is the only record of visibility: it is flipped first, then
        // read to choose plain or masked input.
        view.setSelected(!view.isSelected());
        if(view.isSelected()){
            // 显示密码
            editText.setInputType(InputType.TYPE_CLASS_TEXT
                    |InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }else{
            // 隐藏密码
            editText.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        // Puts the cursor back at the end of the text after the input type changes.
        editText.setSelection(editText.getText().length());
    }

    private void clearText(View view){
        // Fires the text watcher, which then hides the clear icon and applies the empty-size
        // dimen.
        editText.setText("");
    }

    /**
     * visibility shows or removes the toggle (GONE frees its space), and isVisible picks plain or
     * masked input; the toggle's selected state is left as it was, so a later tap flips from that
     * state.
     */
    public void updateState(boolean visibility,boolean isVisible){
        if(visibility){
            passwordToggle.setVisibility(View.VISIBLE);
        }else{
            passwordToggle.setVisibility(View.GONE);
        }
        if(isVisible){
            // 显示密码
            editText.setInputType(InputType.TYPE_CLASS_TEXT
                    |InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }else{
            // 隐藏密码
            editText.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        editText.setSelection(editText.getText().length());
    }

    public String getContent(){
        // Leading and trailing whitespace is trimmed, so a password with spaces at its ends comes
        // back without them.
        return editText.getText().toString().trim();
    }

    public EditText getEditText() {
        return editText;
    }

    public void setPassWord(String password){
        // Does nothing if the EditText was not found in the layout.
        if(editText!=null){
            editText.setText(password);
        }
    }
}
