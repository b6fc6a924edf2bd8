/*
 * Drives a password-reset screen where the user enters a phone account, requests a verification
 * code, enters that code and a new password, and confirms. The three text-change handlers keep one
 * validity flag per field and recolor the confirm button from all three together. The two click
 * handlers check the network and the fields, then call the user-center API through Rx
 * subscriptions bound to this activity. disableWidget and enableWidget bracket each request;
 * onPause cancels both subscriptions and onResume re-enables the inputs. A successful reset logs
 * the user in through LoginActivity, posts a login event on the bus and closes the screen.
 */
package com.dx168.efsmobile.me;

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
import com.nortevio.data.Result;
import com.nortevio.data.Retrieve;
import com.nortevio.tools.BusProvider;
import com.nortevio.tools.NetworkUtil;
import com.nortevio.tools.Util;
import com.dx168.efsmobile.R;
import com.dx168.efsmobile.application.BaseActivity;
import com.dx168.efsmobile.chat.ChatHelper;
import com.belromex.library.provider.ApiFactory;

import rx.Observer;
import rx.Subscription;
import rx.android.observables.AndroidObservable;

public class ResetPasswordActivity extends BaseActivity {
    @InjectView(R.id.ll_call_tip)
    LinearLayout callLayout;

    @InjectView(R.id.et_account)
    EditText account;

    @InjectView(R.id.et_verification_code)
    EditText verificationCode;

    @InjectView(R.id.et_password)
    EditText passwordET;

    @InjectView(R.id.btn_confirm)
    Button confirmBtn;

    @InjectView(R.id.pb_loading)
    ProgressBar loading;

    @InjectView(R.id.tv_get_verification_code)
    TextView getVerificationCode;

    /**
     * A new timer is built on every code request but is started only after the server reports
     * success; onDestroy cancels it so no tick reaches a destroyed view.
     */
    private CountDownTimer countDownTimer;

    /**
     * Each flag is true while its field holds non-blank text; every handler refreshes its own flag
     * and then recolors the button from the conjunction of all three.
     */
    private boolean passwordValid = false;
    private boolean accountValid = false;
    private boolean codeValid = false;

    /**
     * Both subscriptions are kept so cancelRequest can drop pending replies when the screen pauses
     * or the user opens chat.
     */
    Subscription resetSubscription;
    Subscription verifyCodeSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        // Injection must follow setContentView because it binds the views and the @OnTextChanged
        // and @OnClick handlers from the inflated layout; ButterKnife.reset in onDestroy undoes
        // it.
        ButterKnife.inject(this);
    }

    @Override
    protected void onInitToolBar(Toolbar toolbar) {
        setTitle("");
        toolbar.setNavigationIcon(R.drawable.icon_close);
        toolbar.setBackgroundColor(getResources().getColor(android.R.color.transparent));
    }

    @Override
    public void onResume() {
        super.onResume();

        // onPause unsubscribes any request in flight, so its observer never calls enableWidget;
        // re-enabling here keeps the inputs from staying locked after the user returns.
        enableWidget();
    }

    @Override
    public void onPause() {
        super.onPause();

        cancelRequest();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        ButterKnife.reset(this);
        if(this.countDownTimer != null) {
            this.countDownTimer.cancel();
        }
    }

    @OnTextChanged(R.id.et_verification_code)
    public void onVerificationTextChange(CharSequence text) {
        // Trimming makes whitespace-only input count as empty, so "   " leaves codeValid false.
        if(!TextUtils.isEmpty(text.toString().trim())) {
            codeValid = true;
        } else {
            codeValid = false;
        }
        updateConfirmBtn(accountValid && codeValid && passwordValid);
    }

    @OnTextChanged(R.id.et_password)
    public void onPasswordTextChange(CharSequence text) {
        if(!TextUtils.isEmpty(text.toString().trim())) {
            passwordValid = true;
        } else {
            passwordValid = false;
        }
        updateConfirmBtn(accountValid && codeValid && passwordValid);
    }

    @OnTextChanged(R.id.et_account)
    public void onAccountTextChange(CharSequence text) {
        if(!TextUtils.isEmpty(text.toString().trim())) {
            accountValid = true;
        } else {
            accountValid = false;
        }
        updateConfirmBtn(accountValid && codeValid && passwordValid);
    }

    /**
     * Only the background drawable changes; the button's enabled state is untouched, so it stays
     * clickable and onConfirmClick repeats every field check itself.
     */
    public void updateConfirmBtn(boolean valid) {
        if(valid) {
            confirmBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_button_blue));
        } else {
            confirmBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_button_disable));
        }
    }

    @OnClick(R.id.tv_get_verification_code)
    public void onGetVerificationCodeClick() {
        if(!NetworkUtil.isNetworkConnected(this)) {
            Toast.makeText(this, "无法连接网络,请检查当前网络设置", Toast.LENGTH_SHORT).show();
            return;
        }

        if(TextUtils.isEmpty(account.getText().toString().trim())) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
            return;
        }

        // 60000 ms ticking every 1000 ms, so the label counts down from about 59 seconds; onFinish
        // restores the original label and makes it clickable again.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                getVerificationCode.setText(millisUntilFinished / 1000 + "秒后再次获取");
            }

            @Override
            public void onFinish() {
                getVerificationCode.setText("获取验证码");
                getVerificationCode.setClickable(true);
            }
        };

        // Inputs are locked and the spinner shown until either observer callback runs
        // enableWidget.
        disableWidget();
        Observer<Result> observer = new Observer<Result>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                enableWidget();
                Toast.makeText(ResetPasswordActivity.this, "获取验证码失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(Result result) {
                enableWidget();
                if (this == null)
                    return;
                Toast.makeText(ResetPasswordActivity.this, result.msg, Toast.LENGTH_SHORT).show();
                // The countdown starts and the label stops taking clicks only on a successful
                // reply; after a failure the user can request another code at once.
                if (result.isSucces()) {
                    countDownTimer.start();
                    getVerificationCode.setClickable(false);
                }
            }
        };
        // Any earlier code request is dropped before the field is replaced, so only the latest
        // reply reaches an observer.
        if (verifyCodeSubscription != null) verifyCodeSubscription.unsubscribe();
        // The untrimmed account text is sent along with the company id, and bindActivity ties
        // delivery of the reply to this activity.
        verifyCodeSubscription = AndroidObservable.bindActivity(this, ApiFactory.getUserCenterApi().getRetrieveVerifyCode(account.getText().toString(), Util.getCompanyId(this))).subscribe(observer);
    }

    @OnClick(R.id.ll_call_tip)
    public void onCallClick() {
        // Pending requests are cancelled before chat opens, so their replies cannot alter this
        // screen in the background.
        cancelRequest();

        ChatHelper.getInstance(this).goChat();
    }

    @OnClick(R.id.btn_confirm)
    public void onConfirmClick() {
        if(!NetworkUtil.isNetworkConnected(this)) {
            Toast.makeText(this, "无法连接网络,请检查当前网络设置", Toast.LENGTH_SHORT).show();
            return;
        }

        if(TextUtils.isEmpty(account.getText().toString().trim())) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
            return;
        }

        if(TextUtils.isEmpty(verificationCode.getText().toString().trim())) {
            Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
            return;
        }

        if(TextUtils.isEmpty(passwordET.getText().toString().trim())) {
            Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
            return;
        }
        // Only the raw length is tested here: five characters are rejected and six pass, whatever
        // their mix.
        if (passwordET.getText().toString().length() < 6) {
            Toast.makeText(this, "密码不得少于6位，且必须包含数字、字母、符号混合", Toast.LENGTH_SHORT).show();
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
                Toast.makeText(ResetPasswordActivity.this, "密码重置失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(Result<LoginResult> result) {
                // On success the account and new password, plus the user and token from
                // result.datas, are handed to the login path before the event is posted and the
                // screen finishes.
                if (result.isSucces()) {
                    enableWidget();
                    Toast.makeText(ResetPasswordActivity.this, result.msg, Toast.LENGTH_SHORT).show();
                    LoginActivity.loginSuccess(ResetPasswordActivity.this, account.getText().toString(), passwordET.getText().toString(), result.datas.user, result.datas.token);
                    BusProvider.getInstance().post(new Event.LoginEvent(true));
                    finish();
                } else {
                    enableWidget();
                    // On failure the code field is cleared, which also turns codeValid false
                    // through its text-change handler and greys the button.
                    verificationCode.setText("");
                    Toast.makeText(ResetPasswordActivity.this, result.msg, Toast.LENGTH_SHORT).show();
                }
            }
        };

        Retrieve retrieve = new Retrieve(account.getText().toString(), verificationCode.getText().toString(), passwordET.getText().toString(), Util.getCompanyId(this));
        resetSubscription = AndroidObservable.bindActivity(this, ApiFactory.getUserCenterApi().resetPassword(retrieve)).subscribe(observer);
    }

    /**
     * The verification-code label is not touched here; its clickability is driven only by the
     * countdown and the request reply.
     */
    private void disableWidget() {
        account.setEnabled(false);
        passwordET.setEnabled(false);
        verificationCode.setEnabled(false);
        confirmBtn.setEnabled(false);
        callLayout.setEnabled(false);
        loading.setVisibility(View.VISIBLE);
    }

    private void enableWidget() {
        account.setEnabled(true);
        passwordET.setEnabled(true);
        verificationCode.setEnabled(true);
        confirmBtn.setEnabled(true);
        callLayout.setEnabled(true);
        loading.setVisibility(View.GONE);
    }

    /**
     * Unsubscribing means neither observer runs, so enableWidget is not called from here; onResume
     * restores the inputs instead.
     */
    public void cancelRequest() {
        if(verifyCodeSubscription != null) {
            verifyCodeSubscription.unsubscribe();
        }
        if(resetSubscription != null) {
            resetSubscription.unsubscribe();
        }
    }
}
