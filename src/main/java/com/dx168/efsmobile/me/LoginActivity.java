/*
 * Login screen that checks the phone and password fields, sends them through the user-center API,
 * and on success stores the session and starts follow-up syncs. Text watchers keep per-field flags
 * that change the confirm button's look. The confirm click checks the input again, locks the
 * widgets and subscribes a login request whose result either unlocks them with a message or goes
 * to handleLogin. handleLogin posts a LoginEvent on the bus, and this activity receives it and
 * finishes. The static loginSuccess is shared with the registration screen.
 */
package com.dx168.efsmobile.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.nortevio.data.User;
import com.nortevio.data.e.Server;
import com.nortevio.quotation.MessageProxy;
import com.nortevio.tools.BusProvider;
import com.nortevio.tools.NetworkUtil;
import com.nortevio.tools.SharedPreferenceUtil;
import com.nortevio.tools.UserHelper;
import com.nortevio.tools.Util;
import com.dx168.efsmobile.R;
import com.dx168.efsmobile.application.BaseActivity;
import com.dx168.efsmobile.quote.QuoteUtil;
import com.dx168.efsmobile.trade.login.TradeLoginActivity;
import com.dx168.efsmobile.utils.DeviceTokenManager;
import com.easemob.chat.ChatProxy;
import com.easemob.chat.domain.EaseUser;
import com.igexin.sdk.PushManager;
import com.squareup.otto.Subscribe;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.belromex.library.provider.ApiFactory;
import com.belromex.library.provider.Domain;

import rx.Observer;
import rx.Subscription;
import rx.android.observables.AndroidObservable;

public class LoginActivity extends BaseActivity {
    /**
     * Intent extra holding the fully qualified class name of an activity to open after login.
     * onCreate passes it on to TradeLoginActivity, and handleLogin reads it.
     */
    public static final String PENDING_ACTIVITY_CLASS_NAME = "pending_activity_class_name";

    @InjectView(R.id.et_account)
    EditText account;
    @InjectView(R.id.et_password)
    EditText passwordET;
    @InjectView(R.id.pb_loading)
    ProgressBar loading;
    @InjectView(R.id.tv_reset_password)
    TextView resetPassword;

    @InjectView(R.id.btn_confirm)
    Button confirmBtn;
    @InjectView(R.id.iv_clear)
    ImageView clearPhoneNumber;
    @InjectView(R.id.ll_register_tip)
    LinearLayout registerLayout;

    /**
     * Kept so that cancelRequest can unsubscribe a login that is still in flight.
     */
    Subscription loginSubscription;

    /**
     * Both flags start false and only the text watchers change them, so the button shows the
     * enabled style only once both fields hold non-blank text.
     */
    private boolean passwordValid = false;
    private boolean accountValid = false;

    @OnTextChanged(R.id.et_password)
    public void onPasswordTextChange(CharSequence s) {
        // Whitespace-only input counts as empty: "  " trims to "", so the flag goes false.
        if (!TextUtils.isEmpty(s.toString().trim())) {
            passwordValid = true;
        } else {
            passwordValid = false;
        }
        updateConfirmBtn(accountValid && passwordValid);
    }

    @OnTextChanged(R.id.et_account)
    public void onAccountTextChange(CharSequence s) {
        if (TextUtils.isEmpty(s.toString().trim())) {
            // The clear icon is visible only while the account field holds non-blank text.
            clearPhoneNumber.setVisibility(View.GONE);
            accountValid = false;
        } else {
            clearPhoneNumber.setVisibility(View.VISIBLE);
            accountValid = true;
        }
        updateConfirmBtn(accountValid && passwordValid);
    }

    /**
     * Changes only the background. Whether the button can be clicked is set by enableWidget and
     * disableWidget, which is why onConfirmClick checks the fields again.
     */
    public void updateConfirmBtn(boolean isOk) {
        if (isOk) {
            confirmBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_button_blue));
        } else {
            confirmBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_button_disable));
        }
    }

    @OnClick(R.id.tv_reset_password)
    public void onResetPasswordClick() {
        startActivity(new Intent(this, ResetPasswordActivity.class));
    }

    @OnClick(R.id.ll_register_tip)
    public void onRegisterClick() {
        cancelRequest();
        startActivity(new Intent(this, RegisterActivity.class));
    }

    @OnClick(R.id.iv_clear)
    public void onClearPhoneNumberClick() {
        account.setText("");
    }

    @OnClick(R.id.btn_confirm)
    public void onConfirmClick() {
        // The checks run in order: network, account, password. The first failure shows a toast and
        // returns before any widget is locked.
        if (!NetworkUtil.isNetworkConnected(this)) {
            Toast.makeText(LoginActivity.this, "无法连接网络,请检查当前网络设置", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(account.getText().toString().trim())) {
            Toast.makeText(LoginActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(passwordET.getText().toString().trim())) {
            Toast.makeText(LoginActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
            return;
        }

        // Widgets are locked before subscribing so that repeated taps cannot start a second
        // request. Every outcome unlocks them again, success doing so in handleLogin.
        disableWidget();
        Observer<Result<LoginResult>> observer = new Observer<Result<LoginResult>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                enableWidget();
                Toast.makeText(LoginActivity.this, "登录超时, 请重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(Result<LoginResult> loginResultResult) {
                if (loginResultResult.isSucces()) {
                    handleLogin(loginResultResult);
                } else {
                    enableWidget();
                    Toast.makeText(LoginActivity.this, loginResultResult.msg, Toast.LENGTH_SHORT).show();
                }
            }
        };
        // The raw, untrimmed field values are sent even though validation trimmed them.
        // bindActivity ties delivery of the result to this activity.
        loginSubscription = AndroidObservable.bindActivity(this, ApiFactory.getUserCenterApi().login(account.getText().toString(), passwordET.getText().toString(), "1.1.5")).subscribe(observer);
        // Both analytics events are recorded when the request is sent, not when it succeeds.
        MobclickAgent.onEvent(this, "EFS_Login");
        TCAgent.onEvent(this, "EFS_Login");
    }

    /**
     * loginSuccess stores the session before any pending activity is started. The LoginEvent is
     * posted last, so this screen finishes only after that start.
     */
    private void handleLogin(Result<LoginResult> loginResultResult) {
        enableWidget();
        Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
        loginSuccess(this, account.getText().toString(), passwordET.getText().toString(), loginResultResult.datas.user, loginResultResult.datas.token);
        String intentActivityClassName = getIntent().getStringExtra(PENDING_ACTIVITY_CLASS_NAME);
        if (!TextUtils.isEmpty(intentActivityClassName)) {
            // A class name that cannot be loaded is only printed. Login still completes and the
            // event is still posted.
            try {
                startActivity(new Intent(this, Class.forName(intentActivityClassName)));
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        BusProvider.getInstance().post(new Event.LoginEvent(true));
    }

    private void disableWidget() {
        account.setEnabled(false);
        passwordET.setEnabled(false);
        resetPassword.setEnabled(false);
        registerLayout.setEnabled(false);
        confirmBtn.setEnabled(false);
        clearPhoneNumber.setEnabled(false);
        loading.setVisibility(View.VISIBLE);
    }

    private void enableWidget() {
        account.setEnabled(true);
        passwordET.setEnabled(true);
        resetPassword.setEnabled(true);
        registerLayout.setEnabled(true);
        confirmBtn.setEnabled(true);
        clearPhoneNumber.setEnabled(true);
        loading.setVisibility(View.GONE);
    }

    public void cancelRequest() {
        // Null until the first login attempt, so before that the call does nothing.
        if (loginSubscription != null) {
            loginSubscription.unsubscribe();
        }
    }

    /**
     * Persists the session and points the app at the user's server. The account is saved under
     * "last_login_platform", which onCreate reads back to prefill the field. saveUser must come
     * before loginHX, because loginHX reads the stored user's CSR rather than the user argument.
     * The domain is set from the company id before ApiFactory.clear(), and the category syncs run
     * after both. Last, the push client id is saved as the device token.
     */
    public static void loginSuccess(Context from, String account, String password, User user, String token) {
        SharedPreferenceUtil.saveString(from, "last_login_platform", account);
        UserHelper.getInstance(from).setPassword(password);
        UserHelper.getInstance(from).saveUser(user);
        UserHelper.getInstance(from).putString(UserHelper.TOKEN, token);
        loginHX(from, user.getHXID(), token);
        Server server = Server.from(Util.getCompanyId(from));
        Domain.setDOMAIN(server);
        ApiFactory.clear();
        MessageProxy.getInstance().syncCategories();
        QuoteUtil.syncCustomCategory(from);

        DeviceTokenManager.saveDeviceToken(
                from,
                PushManager.getInstance().getClientid(from)
        );
    }

    /**
     * Adds the stored user's CSR as a chat contact with its HX id and avatar. Then it logs into
     * chat with the given HX id and the session token.
     */
    private static void loginHX(Context context, String userId, String token) {
        EaseUser user = new EaseUser();
        user.setUsername(UserHelper.getInstance(context).getUser().getCsr().getHXID());
        user.setAvatar(UserHelper.getInstance(context).getUser().getCsr().getAvatar());
        ChatProxy.getInstance(context).addCsr(user);
        ChatProxy.getInstance(context).loginHX(userId, token, null);
    }

    /**
     * Receives the event posted by handleLogin or by RegisterActivity. Only a successful login
     * closes this screen.
     */
    @Subscribe
    public void onLoginResultEvent(Event.LoginEvent loginEvent) {
        if (loginEvent.loginSuccess) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so the destroyed activity gets no further
        // events.
        BusProvider.getInstance().unregister(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.inject(this);
        BusProvider.getInstance().register(this);

        // Forwards at once to TradeLoginActivity, carrying the pending class name along, and
        // finishes. finish does not return, so the prefill below still runs.
        Intent intent = new Intent(this, TradeLoginActivity.class);
        intent.putExtra("show_login", true);
        intent.putExtra(PENDING_ACTIVITY_CLASS_NAME, getIntent().getStringExtra(PENDING_ACTIVITY_CLASS_NAME));
        startActivity(intent);
        finish();

        String lastLoginPlatform = SharedPreferenceUtil.getSharedPreference(this).getString("last_login_platform", "");
        if (!TextUtils.isEmpty(lastLoginPlatform)) {
            // Setting the text fires onAccountTextChange, which shows the clear icon and marks the
            // account valid.
            account.setText(lastLoginPlatform);
        }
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
        // Unlocks every widget on each resume. Because onPause cancels the request, a login
        // interrupted by leaving the screen leaves nothing locked on return.
        enableWidget();
    }

    @Override
    public void onPause() {
        super.onPause();
        cancelRequest();
    }
}
