/*
 * Checks the trade password. The account field is prefilled, and locked when the logged-in user
 * has a trade account, and confirm is enabled only when both fields count as filled. Confirming
 * disables input, shows a spinner and sends only the trimmed password to TradeApi.verifyTradePwd.
 * Success sets RESULT_OK and finishes the screen, while a failed result or an error re-enables
 * input and shows a toast.
 */
package com.dx168.efsmobile.me;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.nortevio.tools.UserHelper;
import com.dx168.efsmobile.R;
import com.dx168.efsmobile.application.BaseActivity;
import com.dx168.efsmobile.config.ToastUtil;
import com.dx168.efsmobile.widgets.CustomKeyboard;
import com.dx168.trade.TradeApi;
import com.dx168.trade.TradeHelper;
import com.dx168.trade.model.Parameter;
import com.dx168.trade.model.Result;

import rx.Observer;
import rx.android.observables.AndroidObservable;

public class AuthenticationActivity extends BaseActivity {
    private static final String TAG = "AuthenticationActivity";

    @InjectView(R.id.et_account)
    EditText account;

    @InjectView(R.id.et_password)
    EditText password;

    @InjectView(R.id.tv_reset_password)
    TextView resetPassword;

    @InjectView(R.id.btn_confirm)
    Button confirmBtn;

    @InjectView(R.id.iv_clear)
    ImageView clearPhoneNumber;

    @InjectView(R.id.v_underline)
    View underLine;

    private CustomKeyboard keyboard;
    /**
     * Set in init; when true, the account field is read-only, its clear icon stays hidden and it
     * always counts as valid.
     */
    private boolean hasTradeAccount = false;
    /**
     * Each flag is updated by its own text watcher, and the two are combined to decide whether
     * confirm is enabled.
     */
    private boolean accountValid = false;
    private boolean passwordValid = false;

    @InjectView(R.id.pb_loading)
    ProgressBar loading;

    /**
     * Blocks editing and a second submit while the verification request runs; confirmBtn and the
     * clear icon lose only their clickability.
     */
    private void disableWidget(){
        account.setEnabled(false);
        password.setEnabled(false);
        confirmBtn.setClickable(false);
        clearPhoneNumber.setClickable(false);
        loading.setVisibility(View.VISIBLE);
    }

    private void enableWidget(){
        account.setEnabled(true);
        password.setEnabled(true);
        confirmBtn.setClickable(true);
        clearPhoneNumber.setClickable(true);
        loading.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication);
        ButterKnife.inject(this);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @OnTextChanged(R.id.et_account)
    public void onAccountTextChange(CharSequence text) {
        // A locked trade account counts as valid even when blank, since the user cannot edit it.
        if (!hasTradeAccount && TextUtils.isEmpty(text.toString().trim())) {
            clearPhoneNumber.setVisibility(View.GONE);
            accountValid = false;
        } else {
            if (!hasTradeAccount) {
                clearPhoneNumber.setVisibility(View.VISIBLE);
            } else {
                clearPhoneNumber.setVisibility(View.GONE);
            }
            accountValid = true;
        }
        // For example, a filled account with a password of "   " trims to empty, so confirm stays
        // disabled.
        updateConfirmBtn(accountValid && passwordValid);
    }

    private void updateConfirmBtn(boolean valid) {
        if (valid) {
            confirmBtn.setEnabled(true);
            confirmBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_button_blue));
        } else {
            confirmBtn.setEnabled(false);
            confirmBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_button_disable));
        }
    }

    @OnTextChanged(R.id.et_password)
    public void onPasswordTextChange(CharSequence text) {
        // Whitespace-only input counts as empty, matching the trimmed value that onConfirmClick
        // sends.
        if (!TextUtils.isEmpty(text.toString().trim())) {
            passwordValid = true;
        } else {
            passwordValid = false;
        }
        updateConfirmBtn(accountValid && passwordValid);
    }


    @OnClick(R.id.btn_confirm)
    public void onConfirmClick() {
        disableWidget();
        Parameter.TradePwdParameter parameter = new Parameter.TradePwdParameter();
        parameter.tradePwd = password.getText().toString().trim();
        // Results are delivered on the main thread so widgets and toasts can be touched, and not
        // at all once the screen is finishing.
        // onCompleted does nothing because every outcome is handled in onNext or onError.
        AndroidObservable.bindActivity(this, TradeApi.verifyTradePwd(parameter)).subscribe(new Observer<Result>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                enableWidget();
                ToastUtil.getInstance().showToast("验证失败", Toast.LENGTH_SHORT);
            }

            @Override
            public void onNext(Result result) {
                // Input is re-enabled before checking the result, so a failed check leaves the
                // form usable.
                enableWidget();
                if (result.isSuccess()) {
                    ToastUtil.getInstance().showToast("验证成功", Toast.LENGTH_SHORT);
                    // Only a successful check sets RESULT_OK; leaving any other way keeps the
                    // default canceled result.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ToastUtil.getInstance().showToast("验证失败", Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * Runs after ButterKnife.inject, so each setText here fires onAccountTextChange. The field is
     * filled in two passes: the first sets the username and locks it for trade users, and the
     * second overwrites it with the trade account or, for other users, the last saved login
     * account.
     */
    private void init() {
        // This is computed before any setText, so the text watcher already sees the locked state
        // and keeps the clear icon hidden.
        hasTradeAccount = UserHelper.getInstance(this).isLogin() && UserHelper.getInstance(this).isTradeAccount();
        if (hasTradeAccount) {
            account.setText(UserHelper.getInstance(this).getUser().getUsername());
            // A null key listener stops keyboard input, which makes the field read-only.
            account.setKeyListener(null);
            underLine.setVisibility(View.INVISIBLE);
        } else {
            account.setText("");
            underLine.setVisibility(View.VISIBLE);
        }

        // This is the same condition as hasTradeAccount, so the trade account replaces the
        // username that was just set.
        if (UserHelper.getInstance(this).isLogin() && UserHelper.getInstance(this).isTradeAccount()) {
            account.setText(UserHelper.getInstance(this).getUser().getTradeAccount());
        } else {
            String lastAccount = TradeHelper.getLoginAccount(this);
            // An empty saved account leaves the field blank.
            if (!TextUtils.isEmpty(lastAccount)) {
                account.setText(lastAccount);
            }
        }
    }

    @Override
    protected void onInitToolBar(Toolbar toolbar) {
        super.onInitToolBar(toolbar);
        setTitle("验证身份");
        toolbar.setNavigationIcon(R.drawable.ic_action_back);
    }
}
