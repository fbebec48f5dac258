/*
 * Lets the user type a class code, regrouping it live into space-separated blocks of four while
 * keeping the cursor on the same character, and enables confirm only at exactly 22 non-space
 * characters. Confirming sends the spaceless code to the CourseViewModel, whose video-course
 * result is observed once from initView. bindResult2 attaches a success handler built around this
 * fragment and sends failures to onCodeError, which shows a message in the tips view. For a
 * returned course, onConnectCourse opens the playback screen unless its recording URL is empty, in
 * which case a tip is shown instead.
 */
package com.jalnelia.aclass.fragment;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.alibaba.android.arouter.launcher.ARouter;
import com.base.fragment.BaseFragment;
import com.luck.picture.lib.R;
import com.velnovio.data_module.ResultBuilder;
import com.velnovio.data_module.ResultBuilderKt;
import com.velnovio.data_module.enitiy.ConnectCourse;
import com.jalnelia.aclass.view_model.CourseViewModel;

import kotlin.jvm.functions.Function3;
import kotlin.Unit;

public class ClassCodeFragment extends BaseFragment {
    View clearButton;
    EditText codeInput;
    TextView codeLengthView;
    private TextView tipsView;
    private TextView confirmButton;
    private CourseViewModel viewModel;

    public static BaseFragment newInstance(Object args) {
        return new ClassCodeFragment();
    }

    @Override
    public void showKeyboard() {
        // Requests the soft keyboard 200 ms later on the input's message queue rather than
        // immediately.
        codeInput.postDelayed(() -> {
            focusInput();
        }, 200);
    }

    private void focusInput() {
        showSoftInput(codeInput);
    }

    View rootView;

    @Override
    public View createView() {
        rootView = View.inflate(getContext(), R.layout.layout_input_class_code, null);
        return rootView;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        // Scoped to this fragment, so the same CourseViewModel instance survives configuration
        // changes of this screen.
        viewModel = new ViewModelProvider(this).get(CourseViewModel.class);

        codeInput = view.findViewById(R.id.et_input);
        codeLengthView = view.findViewById(R.id.cod_length);
        clearButton = view.findViewById(R.id.iv_clear);
        tipsView = view.findViewById(R.id.tips);
        confirmButton = view.findViewById(R.id.confirm);
        confirmButton.setVisibility(View.VISIBLE);
        // Starts disabled; only the text watcher turns it on, when the code reaches 22 characters.
        confirmButton.setEnabled(false);

        setTitle(getResources().getString(R.string.str_title_more_history));

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the field re-enters the text watcher, which hides this button, disables
                // confirm and resets the counter to 0.
                codeInput.setText("");
                tipsView.setText("");
            }
        });

        codeInput.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (TextUtils.isEmpty(s)) {
                    clearButton.setVisibility(View.GONE);
                    confirmButton.setEnabled(false);
                    codeLengthView.setText("0");
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }

                // Empty text stops here, so the regrouping below always works on at least one
                // character and the tip is not cleared.
                if (s == null || s.length() == 0) {
                    return;
                }

                tipsView.setText("");

                // Cursor position in the edited text, used to put the cursor back at the same
                // character after spaces move.
                int selectionStart = codeInput.getSelectionStart();

                CharSequence beforeText = s.subSequence(0, selectionStart);
                // Number of spaces to the left of the cursor before regrouping.
                int beforeSpaceCount = beforeText.length() - beforeText.toString().replace(" ", "").length();

                CharSequence newTxt = s.toString().replace(" ", "");

                // group the code in blocks of four characters
                StringBuilder sb = new StringBuilder();
                // Inserts a space before every fourth character after the first, so ABCDEFGHI
                // becomes ABCD EFGH I.
                for (int i = 0; i < newTxt.length(); i++) {
                    if (i != 0 && i % 4 == 0) {
                        if (newTxt.charAt(i) != ' ') {
                            sb.append(' ');
                            sb.append(newTxt.charAt(i));
                        } else {
                            sb.append(newTxt.charAt(i));
                        }
                    } else {
                        sb.append(newTxt.charAt(i));
                    }
                }

                // Clamped because the regrouped text can be shorter than the edited one. Example:
                // typing E after ABCD with the cursor at 5 gives ABCD E; its first 5 characters
                // hold one space against zero before, so the cursor moves to 6, just after E.
                CharSequence newBefore = sb.subSequence(0, Math.min(selectionStart, sb.length()));
                int newBeforeSpaceCount = newBefore.length() - newBefore.toString().replace(" ", "").length();
                if (newBeforeSpaceCount > beforeSpaceCount) {
                    selectionStart += newBeforeSpaceCount - beforeSpaceCount;
                } else if (newBeforeSpaceCount < beforeSpaceCount) {
                    selectionStart -= beforeSpaceCount - newBeforeSpaceCount;
                }

                // Writes back only when the grouping changed; setText fires this watcher again,
                // and on that pass the text already equals its grouping, which ends the recursion.
                if (!TextUtils.isEmpty(sb.toString().trim()) && !sb.toString().equals(s.toString())) {
                    codeInput.setText(sb.toString());
                    // The clamp keeps the selection inside the new text when the shift pushes it
                    // past the end.
                    codeInput.setSelection(Math.min(selectionStart, codeInput.getText().length()));
                }

                // Counts characters without the grouping spaces; 22 of them display as 27
                // characters in six groups.
                int length = sb.toString().replace(" ", "").length();
                codeLengthView.setText(length + "");

                if (length == 22) {
                    confirmButton.setEnabled(true);
                } else {
                    confirmButton.setEnabled(false);
                }
            }

            @Override public void afterTextChanged(Editable s) {

            }
        });

        confirmButton.setOnClickListener(this::submitCode);

        observeVideoCourse();
    }

    private void submitCode(View view) {
        // Strips the display spaces so the view model receives the bare code.
        String code = codeInput.getText().toString().replace(" ", "");
        viewModel.getVideoCourse(code);
    }

    private void observeVideoCourse() {
        ResultBuilderKt.observeState(viewModel.getVideoCourseResult(), this, new ClassCodeResultCallback(this));
    }

    //进入回放
    public Unit bindResult2(final ResultBuilder builder) {
        // Successful results go to a ClassCodeCourseCallback holding this fragment.
        builder.setOnSuccess(new ClassCodeCourseCallback(this));
        // Every failure or error is handed to onCodeError.
        builder.setOnFailedOrError((Function3<Integer, String, Throwable, Boolean>) (code, msg, t) -> onCodeError(code, msg, t));
        return null;
    }

    /**
     * Shows the server message when one is given, otherwise a fallback string, and always returns
     * true.
     */
    private Boolean onCodeError(Integer code, String msg, Throwable throwable) {
        if (msg != null) {
            tipsView.setText(msg);
        } else {
            tipsView.setText(getResources().getString(R.string.str_class_code_not_exist));
        }

        return true;
    }

    /**
     * Returns null where Kotlin expects Unit, as the other Unit methods here do.
     */
    public Unit onConnectCourse(final ConnectCourse course) {
        openPlayback(course);
        return null;
    }

    private Unit openPlayback(final ConnectCourse course){
        // A course without a recording URL shows a tip and never navigates.
        if (TextUtils.isEmpty(course.getCourseInfo().getCourseRecordInfo().getRecordUrl())){
            tipsView.setText(getResources().getString(R.string.str_class_in_formation));
            return null;
        }

        // Routed with request code 1007, so the playback screen is started for a result delivered
        // to the hosting activity.
        ARouter.getInstance().build("/pxx/activity/LoadPlaybackActivity")
                .withSerializable("ConnectCourse", course)
                .navigation(getActivity(), 1007);

        return null;
    }
}
