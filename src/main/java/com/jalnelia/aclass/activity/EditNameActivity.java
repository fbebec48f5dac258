/*
 * Lets the user change their nickname. The field is prefilled with the current display name and
 * restricted by a letter-or-Chinese input filter and a length limiter built with 12, and the save
 * button is enabled only for a non-empty, changed, valid name. Saving rechecks the characters,
 * closes without a request when the name is unchanged, loads a sensitive-word list and, if the
 * name passes, asks the view model to update it. saveName writes the new nickname into the shared
 * user info, stores that info as JSON and closes with RESULT_OK.
 */
package com.jalnelia.aclass.activity;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.ViewModelProvider;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.base.utils.ItemSelectListener;
import com.base.utils.JsonUtils2;
import com.jalnelia.aclass.utils.AppEnvironment;
import com.jalnelia.aclass.utils.ToastUtils;
import com.jalnelia.aclass.utils.inputfilter.LetterChineseFilter;
import com.jalnelia.aclass.utils.inputfilter.SensitiveWordFilter;
import com.jalnelia.aclass.utils.inputfilter.TextLengthLimiter;
import com.jalnelia.aclass.view_model.MineViewModel;
import com.luck.picture.lib.R;
import com.velnovio.base.android.TextWatcherAdapter;
import com.velnovio.data_module.ResultBuilder;
import com.velnovio.data_module.api.UserInfoProvider;
import com.velnovio.data_module.enitiy.UserInfo;
import com.velnovio.login.database.KeyValueDao;
import com.velnovio.proxy.ServiceLocator;
import com.velnovio.utils.statusbar.StatusBarHelper;

import kotlin.Unit;

@Route(path = "/pxx/activity/EditNameActivity")
public class EditNameActivity extends BaseBindingActivity<MineViewModel, ViewDataBinding> implements View.OnClickListener {

    private EditText nameEditText;
    private final String tag = EditNameActivity.class.getSimpleName();
    /**
     * Name shown when the page opened; saving an equal name just closes the page.
     */
    private String originalName;

    /**
     * Created on the first save and reused afterwards; released in onDestroy.
     */
    private SensitiveWordFilter nameFilter;

    /**
     * init is called on every save. Its callback gets true once the word list is usable, and then
     * only a name without sensitive words is sent; false shows a failure toast and sends nothing.
     */
    private void checkSensitiveWords(final String name) {
        if (nameFilter == null) {
           nameFilter = new SensitiveWordFilter();
        }
        nameFilter.init(new ItemSelectListener<Boolean>() {

            @Override
            public void onItemSelected(Boolean aBoolean) {
                if (aBoolean) {
                    if (nameFilter.containsSensitiveWord(name)) {
                        ToastUtils.showToastTextWithDuration(EditNameActivity.this, getString(R.string.remind_nickname_invalid), Toast.LENGTH_LONG);
                    } else {
                        requestNameChange(name);
                    }

                } else {
                    ToastUtils.showToastTextWithDuration(EditNameActivity.this, getString(R.string.down_sensi_failed), Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * Protected so a subclass can send the same update with its own result callback.
     */
    protected void requestNameChange(final String name) {
        getMineViewModel().updateUserName(name,
                new EditNameBuilderCallback(this, name));
    }

    @Override
    public Integer getLayoutId() {
        return null;
    }

    @Override
    public void initView(Bundle savedInstanceState) {

    }

    public MineViewModel getMineViewModel() {
        return new ViewModelProvider(this).get(MineViewModel.class);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.common_title_right) {
            // The button's enabled state is not relied on here, since it starts enabled for any
            // non-empty prefilled name.
            final String name = nameEditText.getText().toString();
            // check valid characters
            if (TextUtils.isEmpty(name) || !LetterChineseFilter.isLetterOrChinese(name)) {
                // An empty or invalid name clears the field and stops here.
                ToastUtils.showToastTextWithDuration(this, getString(R.string.str_invalid_nickname), Toast.LENGTH_LONG);
                nameEditText.setText("");
                return;
            }

            if (originalName.equals(name)) {
                finish();
                return;
            }

            checkSensitiveWords(name);
        } else if (id == R.id.editname_clear) {
            nameEditText.setText("");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.setTransparentStatusBar(this);
        StatusBarHelper.setStatusBarDarkMode(this, true);
        setContentView(R.layout.activity_editname);
        StatusBarHelper.applyStatusBarPadding(findViewById(R.id.edit_parent));
        initViews();
    }

    /**
     * Releases the word filter if one was created and drops the reference, so it is not released
     * twice.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (nameFilter != null) {
           nameFilter.release();
           nameFilter = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The keyboard is requested 400 ms after each resume; showKeyboard returns if the activity
        // was destroyed in that time.
        nameEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard(nameEditText);
            }
        }, 400);
    }

    protected void initViews() {
        findViewById(R.id.common_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView titleView = (TextView) findViewById(R.id.common_title);
        final TextView rightView = (TextView) findViewById(R.id.common_title_right);
        final ImageView clearView = (ImageView) findViewById(R.id.editname_clear);
        nameEditText = (EditText) findViewById(R.id.editname_edit);
        // Prefilled from the current user info, with the cursor placed at the end.
        nameEditText.setText(ServiceLocator.getService(UserInfoProvider.class).getUserInfo().getDisplayName());
        nameEditText.setSelection(nameEditText.getText().length());
        originalName = nameEditText.getText().toString();
        titleView.setText(R.string.str_set_name);
        rightView.setVisibility(View.VISIBLE);
        rightView.setOnClickListener(this);
        clearView.setOnClickListener(this);
        // The initial state depends only on emptiness, so an unchanged name starts enabled;
        // pressing save then just closes the page.
        if (TextUtils.isEmpty(nameEditText.getText())) {
            rightView.setEnabled(false);
            rightView.setTextColor(getResources().getColor(R.color.color_5203b5ad));
        } else {
            rightView.setEnabled(true);
            rightView.setTextColor(getResources().getColor(R.color.color_03b5ad));
        }
        // Typing is limited to letters and Chinese characters, and the limiter caps the length at
        // 12.
        nameEditText.setFilters(new InputFilter[]{new LetterChineseFilter()});
        TextLengthLimiter lengthLimiter = new TextLengthLimiter(12);
        lengthLimiter.bind(nameEditText);
        nameEditText.addTextChangedListener(new TextWatcherAdapter() {

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Enabled only when the text is non-empty, differs from the current display name
                // and is all letters or Chinese; e.g. typing the original name back disables it.
                if (charSequence.length() > 0
                        && !charSequence.toString().equals(ServiceLocator.getService(UserInfoProvider.class).getUserInfo().getDisplayName())
                        && LetterChineseFilter.isLetterOrChinese(charSequence.toString())) {
                    rightView.setEnabled(true);
                    rightView.setTextColor(getResources().getColor(
                            R.color.theme_blue));
                } else {
                    rightView.setEnabled(false);
                    rightView.setTextColor(getResources().getColor(R.color.color_5203b5ad));
                }
                // While the field is empty, the clear icon is invisible but keeps its place in the
                // layout.
                if (charSequence.length() > 0) {
                    clearView.setVisibility(View.VISIBLE);
                } else {
                    clearView.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    public void showKeyboard(EditText edit) {
        if (isDestroyed()) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            edit.requestFocus();
            imm.showSoftInput(edit, 0);
        }
    }

    /**
     * Updates the in-memory nickname, then stores the whole user info as JSON along with the
     * converted network type, using 2 when the conversion gives 0 or less. It then sets RESULT_OK,
     * closes and shows a toast.
     */
    public Unit saveName(String name, Object o) {
        ServiceLocator.getService(UserInfoProvider.class).getUserInfo().setNickName(name);
        KeyValueDao dao = new KeyValueDao(this);

        UserInfo userInfo = ServiceLocator.getService(UserInfoProvider.class).getUserInfo();
        int networkType = AppEnvironment.convertNetworkType(AppEnvironment.peekInstance().getNetworkType());
        if (networkType <= 0) {
            networkType = 2;
        }
        dao.updateValue(networkType, JsonUtils2.toJson(userInfo));
        setResult(RESULT_OK);
        finish();
        ToastUtils.showToastResIdWithDuration(this, R.string.finish_edit_name, Toast.LENGTH_SHORT);
        return null;
    }

    private Unit bindResultCallback(String name, ResultBuilder builder) {
        builder.setOnSuccess(new EditNameResultCallback(this, name));
        return null;
    }

    /**
     * Attaches an EditNameResultCallback, bound to this activity and the name, as the builder's
     * success handler; the null return stands for the Unit result.
     */
    public Unit bindResult(String name, ResultBuilder builder) {
        bindResultCallback(name, builder);
        return null;
    }
}
