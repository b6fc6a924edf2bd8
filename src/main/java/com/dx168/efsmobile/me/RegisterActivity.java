/*
 * Registration screen with account, SMS verification code and password fields. Three text watchers
 * keep validity flags that change the confirm button's look. The code link requests a code, and on
 * success starts a 60-second countdown that keeps the link unclickable. Confirm checks the input
 * again and submits a Register request. Success reuses LoginActivity.loginSuccess, posts a
 * LoginEvent and finishes, opening EditActivity first when the user has no image.
 */
package com.dx168.efsmobile.me;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.nortevio.data.LoginResult;
import com.nortevio.data.Register;
import com.nortevio.data.Result;
import com.nortevio.tools.BusProvider;
import com.nortevio.tools.NetworkUtil;
import com.dx168.efsmobile.R;
import com.dx168.efsmobile.application.BaseActivity;
import com.dx168.efsmobile.chat.ChatHelper;
import com.dx168.efsmobile.utils.Util;
import com.dx168.efsmobile.webview.WebViewActivity;
import com.belromex.library.provider.ApiFactory;

import rx.Observer;
import rx.Subscription;
import rx.android.observables.AndroidObservable;

public class RegisterActivity extends BaseActivity {

    @InjectView(R.id.et_account)
    EditText account;
    @InjectView(R.id.et_verification_code)
    EditText verificationCode;
    @InjectView(R.id.et_password)
    EditText passwordET;
    @InjectView(R.id.tv_get_verification_code)
    TextView getVerificationCode;
    @InjectView(R.id.pb_loading)
    ProgressBar loading;

    @InjectView(R.id.btn_confirm)
    Button confirmBtn;
    @InjectView(R.id.ll_call_tip)
    LinearLayout callLayout;

    /**
     * One subscription per request type, so that cancelRequest can drop both.
     */
    Subscription verifyCodeSubscription;
    Subscription registerSubscription;

    /**
     * A new timer is created on each code request but started only when that request succeeds.
     * onDestroy cancels the last one created.
     */
    private CountDownTimer countDownTimer;

    private boolean passwordValid = false;
    private boolean accountValid = false;
    /**
     * All three flags start false. The confirm button shows the enabled style only when all three
     * fields hold non-blank text.
     */
    private boolean codeValid = false;

    @OnTextChanged(R.id.et_verification_code)
    public void onVerificationTextChange(CharSequence s) {
        if (!TextUtils.isEmpty(s.toString().trim())) {
            codeValid = true;
        } else {
            codeValid = false;
        }
        updateConfirmBtn(accountValid && codeValid && passwordValid);
    }

    @OnTextChanged(R.id.et_password)
    public void onPasswordTextChange(CharSequence s) {
        if (!TextUtils.isEmpty(s.toString().trim())) {
            passwordValid = true;
        } else {
            passwordValid = false;
        }
        updateConfirmBtn(accountValid && codeValid && passwordValid);
    }

    @OnTextChanged(R.id.et_account)
    public void onAccountTextChange(CharSequence s) {
        if (!TextUtils.isEmpty(s.toString().trim())) {
            accountValid = true;
        } else {
            accountValid = false;
        }
        updateConfirmBtn(accountValid && codeValid && passwordValid);
    }

    /**
     * Only the background changes. Clickability is left to enableWidget and disableWidget, so
     * onConfirmClick validates again.
     */
    public void updateConfirmBtn(boolean isOk) {
        if (isOk) {
            confirmBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_button_blue));
        } else {
            confirmBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_button_disable));
        }
    }

    @OnClick(R.id.ll_call_tip)
    public void onCallClick() {
        // Pending requests are dropped before the chat opens.
        cancelRequest();
        ChatHelper.getInstance(this).goChat();
    }

    @OnClick(R.id.tv_get_verification_code)
    public void onGetVerificationCodeClick() {
        // Only the account is checked before a code is requested. The network is not checked here.
        if (TextUtils.isEmpty(account.getText().toString().trim())) {
            Toast.makeText(RegisterActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        // Runs 60 s in total and ticks once a second. The label shows whole seconds left, so 45500
        // ms shows as 45.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                getVerificationCode.setText((millisUntilFinished / 1000) + "秒后再次获取");
            }

            @Override
            public void onFinish() {
                getVerificationCode.setText("获取验证码");
                // The link becomes clickable again only when the countdown ends.
                getVerificationCode.setClickable(true);
            }
        };

        // disableWidget does not touch the code link, so the link stays tappable while this
        // request runs.
        disableWidget();
        Observer<Result> observer = new Observer<Result>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                enableWidget();
                Toast.makeText(RegisterActivity.this, "获取验证码失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(Result result) {
                enableWidget();
                if (this == null) {
                    return;
                }
                Toast.makeText(RegisterActivity.this, result.msg, Toast.LENGTH_SHORT).show();
                // The server message is shown whether or not the request succeeded. Only success
                // starts the countdown and makes the link unclickable.
                if (result.isSucces()) {
                    countDownTimer.start();
                    getVerificationCode.setClickable(false);
                }
            }
        };
        verifyCodeSubscription = AndroidObservable.bindActivity(this, ApiFactory.getUserCenterApi().getRegisterVerifyCode(account.getText().toString())).subscribe(observer);
    }

    @OnClick(R.id.btn_confirm)
    public void onConfirmClick() {
        // The checks run in order: network, account, code, password, then length. The first
        // failure shows a toast and returns with nothing locked.
        if (!NetworkUtil.isNetworkConnected(this)) {
            Toast.makeText(RegisterActivity.this, "无法连接网络,请检查当前网络设置", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(account.getText().toString().trim())) {
            Toast.makeText(RegisterActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(verificationCode.getText().toString().trim())) {
            Toast.makeText(RegisterActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(passwordET.getText().toString().trim())) {
            Toast.makeText(RegisterActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
            return;
        }

        // Length is counted on the untrimmed text, unlike the blank check above. For example,
        // "abcde " has 6 characters and passes.
        if (passwordET.getText().toString().length() < 6) {
            Toast.makeText(RegisterActivity.this, "密码不得少于6位，且必须包含数字、字母、符号混合",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        disableWidget();
        Observer<Result<LoginResult>> observer = new Observer<Result<LoginResult>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                enableWidget();
                Toast.makeText(RegisterActivity.this, "注册失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(Result<LoginResult> loginResultResult) {
                if (loginResultResult.isSucces()) {
                    handleRegister(loginResultResult);
                } else {
                    enableWidget();
                    Toast.makeText(RegisterActivity.this, loginResultResult.msg, Toast.LENGTH_SHORT).show();
                    // A rejected registration clears only the code field, so the user has to enter
                    // a code again.
                    verificationCode.setText("");
                }
            }
        };
        // Untrimmed field values are sent together with the channel from Util.getChannel,
        // converted to a string.
        registerSubscription = AndroidObservable.bindActivity(this, ApiFactory.getUserCenterApi().register(new Register(account.getText().toString(), verificationCode.getText().toString(), passwordET.getText().toString(), String.valueOf(Util.getChannel(this)), "0"))).subscribe(observer);
    }

    /**
     * Stores the session through LoginActivity.loginSuccess, then posts a LoginEvent so that an
     * open LoginActivity closes itself. EditActivity is started with show_skip only when the new
     * user has no image URL. This screen finishes either way.
     */
    private void handleRegister(Result<LoginResult> loginResultResult) {
        Toast.makeText(RegisterActivity.this, loginResultResult.msg, Toast.LENGTH_SHORT).show();
        enableWidget();
        LoginActivity.loginSuccess(this, account.getText().toString(), passwordET.getText().toString(), loginResultResult.datas.user, loginResultResult.datas.token);
        BusProvider.getInstance().post(new Event.LoginEvent(true));
        if (TextUtils.isEmpty(loginResultResult.datas.user.getImgUrl())) {
            Intent intent = new Intent(this, EditActivity.class);
            intent.putExtra("show_skip", true);
            startActivity(intent);
        }
        finish();
    }

    /**
     * The code link is left alone here, because the countdown manages its clickability.
     */
    private void disableWidget() {
        account.setEnabled(false);
        passwordET.setEnabled(false);
        verificationCode.setEnabled(false);
        callLayout.setEnabled(false);
        confirmBtn.setEnabled(false);
        loading.setVisibility(View.VISIBLE);
    }

    private void enableWidget() {
        account.setEnabled(true);
        passwordET.setEnabled(true);
        verificationCode.setEnabled(true);
        callLayout.setEnabled(true);
        confirmBtn.setEnabled(true);
        loading.setVisibility(View.GONE);
    }

    /**
     * Either subscription is null if its request was never made, so both are checked.
     */
    public void cancelRequest() {
        if (verifyCodeSubscription != null) {
            verifyCodeSubscription.unsubscribe();
        }
        if (registerSubscription != null) {
            registerSubscription.unsubscribe();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        ButterKnife.inject(this);
        // Forwards at once to the open-account web view and finishes, so the form bound above does
        // not stay on screen.
        startActivity(WebViewActivity.buildOpenAccountIntent(this));
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Unlocks the form on each resume, undoing a lock left by a request that onPause
        // cancelled.
        enableWidget();
    }

    @Override
    public void onPause() {
        super.onPause();
        cancelRequest();
    }

    @Override
    protected void onInitToolBar(Toolbar toolbar) {
        setTitle("");
        toolbar.setNavigationIcon(R.drawable.icon_close);
        toolbar.setBackgroundColor(getResources().getColor(android.R.color.transparent));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a running countdown so that it no longer updates the label once the activity is
        // gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
