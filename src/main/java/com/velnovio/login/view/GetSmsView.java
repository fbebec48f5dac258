/*
 * Compound view for entering a phone number and an SMS code, with clear icons and a send-code
 * button driven by a CountDownHelper. Phone edits rerun updateSendButton, which enables the button
 * only for an 11-character phone while its text has length 5 and no countdown is running. Taps go
 * to sendCallback. Each tick rewrites the button text with the seconds left, and finishing
 * restores the send label. restoreCountdown resumes from a start time kept in the preference
 * store. Phone warnings go to an optional WarningListener.
 */
package com.velnovio.login.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.utils.ActionCallback;
import com.velnovio.base.android.TextWatcherAdapter;
import com.velnovio.login.R;
import com.velnovio.login.utils.CountDownHelper;
import com.velnovio.login.view_model.SmsLoginViewModel;
import com.velnovio.proxy.ServiceLocator;

public class GetSmsView extends LinearLayout {

    PhoneEditTextView phoneView;
    EditText messageEdit;
    TextView sendCodeButton;
    ImageView clearPhoneIcon;
    private ImageView clearMessageIcon;

    /**
     * Holds the phone number last read by isPhoneValid or updateSendButton.
     */
    String phoneNum;
    private CountDownHelper countDown;

    ActionCallback sendCallback;

    private WarningListener warningListener;
    public interface WarningListener{

        void onWarningShown();
        void onWarningCleared();
    }

    public GetSmsView(Context context, AttributeSet attrs){
        this(context,attrs,0);
    }

    public GetSmsView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_get_sms,this);
        phoneView=findViewById(R.id.et_phone);
        sendCodeButton=findViewById(R.id.tv_send_code);
        messageEdit=findViewById(R.id.et_sms_code);
        clearPhoneIcon=findViewById(R.id.iv_clear);
        clearMessageIcon=findViewById(R.id.iv_clear_sms_code);
        initListeners();
    }

    /**
     * Returns true only for exactly 11 characters, with whitespace already removed by
     * PhoneEditTextView. Shorter or empty input clears the warning instead of showing it, so the
     * warning appears only above 11; 12 characters, for example, calls showWarning.
     */
    private boolean isPhoneValid(){
        phoneNum=getPhoneNum();
        if(TextUtils.isEmpty(phoneNum)||phoneNum.length()<11){
            clearWarning();
            return false;
        }else if(TextUtils.isEmpty(phoneNum)||phoneNum.length()!=11){
            showWarning(R.string.phone_invalid);
            return false;
        }else{
            clearWarning();
            return true;
        }
    }

    private void updateSendButton(){
        phoneNum=getPhoneNum();
        // Acts only while the button text has length 5 and no countdown is running, so the tick
        // labels leave the button state as it is.
        if(sendCodeButton.getText().length()==5&&!countDown.isRunning()){
            if(isPhoneValid()){
                sendCodeButton.setEnabled(true);
                sendCodeButton.setTextColor(getResources().getColor(R.color.send_code_enabled));
            }else{
                sendCodeButton.setEnabled(false);
                sendCodeButton.setTextColor(getResources().getColor(R.color.send_code_disabled));
            }
        }
    }

    private void clearWarning(){
        if(warningListener==null){
            return;
        }
        warningListener.onWarningCleared();
    }

    private void initListeners(){
        // Created first because updateSendButton at the end of this method calls
        // countDown.isRunning.
        countDown=new CountDownHelper(integer->onCountdownFinished(integer),
                param->onCountdownTick(param));
        phoneView.addTextChangedListener(new TextWatcherAdapter(){
            @Override
            public void afterTextChanged(Editable s) {
                updateSendButton();
            }
        });
        sendCodeButton.setOnClickListener(view->onSendClick(view));
        messageEdit.addTextChangedListener(new TextWatcherAdapter(){

            @Override
            public void afterTextChanged(Editable s) {
                if(warningListener!=null){
                    clearWarning();
                }
                // Any warning is cleared first; isPhoneValid may then show it again for an
                // over-long phone, and its result is ignored here.
                isPhoneValid();
                if(TextUtils.isEmpty(s)){
                    // Empty text uses GONE here, while the focus listener below uses INVISIBLE.
                    clearMessageIcon.setVisibility(GONE);
                    // 用代码改变粗体
                    messageEdit.getPaint().setFakeBoldText(false);
                    // 用代码调整文字大小
                    messageEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_empty));
                }else{
                    clearMessageIcon.setVisibility(VISIBLE);
                    // 用代码改变粗体
                    messageEdit.getPaint().setFakeBoldText(false);
                    // 用代码调整文字大小
                    messageEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_input));
                }
            }
        });
        messageEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    if(TextUtils.isEmpty(messageEdit.getText())){
                        clearMessageIcon.setVisibility(View.INVISIBLE);
                    }else{
                        clearMessageIcon.setVisibility(View.VISIBLE);
                    }
                }else{
                    clearMessageIcon.setVisibility(View.INVISIBLE);
                }
            }
        });
        clearMessageIcon.setOnClickListener(view->onClearMessage(view));
        // Hands the phone clear icon to the phone field, which wires its click, visibility, text
        // size and focus behaviour.
        phoneView.setClearView(clearPhoneIcon);
        // Sets the starting button state for any text present at inflation.
        updateSendButton();
    }

    private void onCountdownFinished(Integer param){
        // The send label is restored before updateSendButton runs, since that method only acts
        // when the button text has length 5.
        sendCodeButton.setText(R.string.send_sms_code);
        updateSendButton();
    }

    private void onCountdownTick(Long param){
        // Integer division drops the remainder, so 59999 ms left shows 59.
        long second=param/ 1000L;
        String ticks = second +"";
        // The countdown format resource must accept the seconds as one string argument.
        sendCodeButton.setText(String.format(getResources().getString(R.string.sms_countdown_format), ticks));
    }

    private void onSendClick(View view){
        if(sendCallback!=null){
            sendCallback.call();
        }
    }

    private void onClearMessage(View view){
        messageEdit.setText("");
    }

    private void showWarning(int text){
        if(warningListener==null){
            return;
        }
        warningListener.onWarningShown();
    }

    public void setSendCallback(ActionCallback sendCallback){
        this.sendCallback=sendCallback;
    }

    public void stopCountdown(){
        if(countDown!=null){
            countDown.cancel();
        }
    }

    public String getMessageCode(){
        return messageEdit==null?"":messageEdit.getText().toString();
    }

    public EditText getMessageView(){
        return messageEdit;
    }

    public String getPhoneNum(){
        return phoneView.getPhoneText();
    }

    public EditText getPhoneView(){
        return phoneView;
    }

    /**
     * Disables and greys the button, then starts the timer for the given number of seconds.
     */
    public void startCountdown(int second){
        sendCodeButton.setEnabled(false);
        sendCodeButton.setTextColor(getResources().getColor(R.color.send_code_disabled));
        countDown.start2(second);
    }

    public void restoreCountdown(){
        // The stored start time is compared against currentTimeMillis, so it is in milliseconds;
        // the default 0 means none was saved.
        long startTime = ServiceLocator.getPreferenceStore().getLong(SmsLoginViewModel.Companion.getSmsTimeKey(),0L);
        // Elapsed whole seconds: a start 15500 ms ago gives 15, so the countdown resumes at 45.
        long diff = (System.currentTimeMillis() - startTime)/1000L;
        // Resumes only within 60 seconds of the saved start; at exactly 60 it starts a 0-second
        // countdown.
        if(startTime > 0 && diff <= 60){
            int second = (int)(60 - diff);
            startCountdown(second);
        }
    }

    public void setWarningView(WarningListener l){
        warningListener=l;
    }

    /**
     * 60 seconds, the same window restoreCountdown uses.
     */
    public void startDefaultCountdown(){
        startCountdown(60);
    }
}
