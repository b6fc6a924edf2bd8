/*
 * Lets the user edit their nickname, starting from the name in the stored user. saveNickname
 * rejects blank or unchanged text, then shows the spinner and calls setNickname. setNickname locks
 * the inputs and subscribes to the update request. On success the new name is written to the local
 * user store and the activity ends with RESULT_OK. On failure the inputs are unlocked and a
 * message is shown. onNicknameChange shows the clear icon only while the trimmed text is
 * non-empty, and onDestroy unsubscribes a request that is still pending.
 */
package com.dx168.efsmobile.me;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.nortevio.data.Result;
import com.nortevio.tools.UserHelper;
import com.dx168.efsmobile.R;
import com.dx168.efsmobile.application.BaseActivity;
import com.dx168.efsmobile.config.ToastUtil;
import com.belromex.library.provider.ApiFactory;

import rx.Observer;
import rx.Subscription;
import rx.android.observables.AndroidObservable;

public class ChangeNicknameActivity extends BaseActivity {
    private static final String TAG = ChangeNicknameActivity.class.getSimpleName();
    @InjectView(R.id.common_toolbar)
    Toolbar toolbar;

    @InjectView(R.id.common_toolbar_right_text_action)
    TextView toolbarRight;

    @InjectView(R.id.et_nickname)
    EditText nicknameEdit;

    @InjectView(R.id.iv_nicknameClear)
    ImageView nicknameClear;

    @InjectView(R.id.pb_loading)
    ProgressBar loading;

    /**
     * Kept so that onDestroy can unsubscribe a request that is still in flight when the screen
     * closes.
     */
    private Subscription editSubscription;
    /**
     * Compared with the entered text in saveNickname; if loading the stored user failed, it stays
     * empty and any non-blank entry counts as a change.
     */
    private String defaultName = "";
    /**
     * Captures the field text at the moment save is tapped.
     */
    private String changeName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changenickname);
        ButterKnife.inject(this);

        toolbarRight.setText("保存");

        // Any exception while reading the stored user is caught and printed, so the screen still
        // opens, possibly with an empty field.
        try {
            defaultName = UserHelper.getInstance(ChangeNicknameActivity.this).getUser().getNickname();
            nicknameEdit.setText(defaultName);
            // Puts the cursor after the last character so typing appends; for "abc" the selection
            // index is 3.
            nicknameEdit.setSelection(defaultName.length());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counterpart of disableWidget; it is called on every failure path so the user can retry.
     */
    private void enableWidget(){
        toolbarRight.setEnabled(true);
        nicknameEdit.setEnabled(true);
        nicknameClear.setEnabled(true);
    }

    private void disableWidget(){
        toolbarRight.setEnabled(false);
        nicknameEdit.setEnabled(false);
        nicknameClear.setEnabled(false);
    }

    /**
     * The inputs are locked before the request starts, so save cannot be tapped again while a
     * request is pending. The request sends the field's current text together with the stored
     * token, and bindActivity ties delivery of the result to this activity.
     */
    private void setNickname() {
        disableWidget();
        Observer<Result> observer = new Observer<Result>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                enableWidget();
                ToastUtil.getInstance().showToast("昵称修改失败", Toast.LENGTH_SHORT);
                loading.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onNext(Result result) {
                enableWidget();
                if (result.isSucces()) {
                    ToastUtil.getInstance().showToast("设置成功", Toast.LENGTH_SHORT);
                    // The field is read again here; the inputs are locked while the request runs,
                    // so this is the same text that was sent.
                    UserHelper.getInstance(ChangeNicknameActivity.this).updateUserNickname(nicknameEdit.getText().toString());
                    // RESULT_OK tells the caller to re-read the stored nickname; EditActivity does
                    // this for REQUEST_CODE_SETNICKNAME.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // Shows the server's message when there is one, otherwise a generic retry
                    // message.
                    ToastUtil.getInstance().showToast(TextUtils.isEmpty(result.msg) ? "昵称修改失败, 请重试" : result.msg, Toast.LENGTH_SHORT);
                    loading.setVisibility(View.INVISIBLE);
                    enableWidget();
                }
            }
        };

        editSubscription = AndroidObservable.bindActivity(this, ApiFactory.getUserCenterApi()
                .updateUserDetail(nicknameEdit.getText().toString(), UserHelper.getInstance(ChangeNicknameActivity.this).getToken()))
                .subscribe(observer);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (editSubscription != null) {
            editSubscription.unsubscribe();
        }
    }

    @OnClick(R.id.common_toolbar_right_text_action)
    public void saveNickname() {
        changeName = nicknameEdit.getText().toString();
        // The empty check uses the trimmed text, as the clear icon does, so a whitespace-only
        // nickname is refused.
        if (TextUtils.isEmpty(changeName.trim())) {
            ToastUtil.getInstance().showToast("昵称不能为空，请重新设置", Toast.LENGTH_SHORT);
        } else if (changeName.equals(defaultName)) {
            ToastUtil.getInstance().showToast("新昵称与旧昵称一直，请重新设置", Toast.LENGTH_SHORT);
        } else {
            // The spinner is hidden again only on the failure paths, because success finishes the
            // activity.
            loading.setVisibility(View.VISIBLE);
            setNickname();
        }
    }

    @OnClick(R.id.iv_nicknameClear)
    public void clearInput() {
        nicknameEdit.setText("");
    }

    @OnTextChanged(R.id.et_nickname)
    public void onNicknameChange() {
        // Runs on every edit. Trimming means that "   " hides the icon, and the visibility checks
        // change the icon only when its state actually flips.
        String input = nicknameEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(input) && nicknameClear.getVisibility() == View.GONE) {
            nicknameClear.setVisibility(View.VISIBLE);
        } else if (TextUtils.isEmpty(input) && nicknameClear.getVisibility() != View.GONE) {
            nicknameClear.setVisibility(View.GONE);
        }
    }
    @Override
    protected void onInitToolBar(Toolbar toolbar) {
        // Sets the title from a string resource and shows a back icon in the toolbar.
        setTitle(getString(R.string.title_changeNickname));
        toolbar.setNavigationIcon(R.drawable.ic_action_back);
    }
}
