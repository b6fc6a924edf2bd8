/*
 * Runs the trade-account sign-in screen. It prefills the account, styles the confirm button as
 * active only when both fields hold non-blank text, and on confirm runs an RxJava chain on the io
 * scheduler. That chain turns a phone number into a trade account if needed, logs in to the trade
 * service, and fetches the app user by the returned token. Results come back on the main thread.
 * Success records analytics, keeps the password in `DxApplication.dxSign`, and either asks for
 * protocol signing or completes the login through bus events. Failure signs the trade session out
 * and clears `dxSign`. `disableWidget` and `enableWidget` bracket each request, and
 * `loginSubscription` ties it to the view lifecycle.
 */
package com.dx168.efsmobile.trade.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import com.nortevio.data.Result;
import com.nortevio.data.TradePlanResult;
import com.nortevio.tools.BusProvider;
import com.nortevio.tools.CheckUtil;
import com.nortevio.tools.NetworkUtil;
import com.nortevio.tools.UserHelper;
import com.nortevio.tracker.LogData;
import com.nortevio.tracker.Tracker;
import com.dx168.efsmobile.R;
import com.dx168.efsmobile.application.BaseFragment;
import com.dx168.efsmobile.application.DxApplication;
import com.dx168.efsmobile.me.LoginActivity;
import com.dx168.trade.TradeApi;
import com.dx168.trade.TradeException;
import com.dx168.trade.TradeHelper;
import com.dx168.trade.model.ErrorCode;
import com.dx168.trade.model.LoginResult;
import com.dx168.trade.model.Parameter;
import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.belromex.library.provider.ApiFactory;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

public class TradeLoginFragment extends BaseFragment {
    @InjectView(R.id.et_account)
    EditText account;
    @InjectView(R.id.et_password)
    EditText password;
    @InjectView(R.id.pb_loading)
    ProgressBar loading;
    @InjectView(R.id.tv_reset_password)
    TextView resetPassword;
    @InjectView(R.id.btn_confirm)
    Button confirmBtn;
    @InjectView(R.id.iv_clear)
    ImageView clearPhoneNumber;
    @InjectView(R.id.v_underline)
    View underLine;

    /**
     * Set once in `onViewCreated`. When true, the account field is locked and counts as valid even
     * if empty.
     */
    private boolean hasTradeAccount = false;
    /**
     * These two flags are kept up to date by the text-change handlers. They only drive the
     * button's look; `onConfirmClick` checks the fields again itself.
     */
    private boolean accountValid = false;
    private boolean passwordValid = false;
    private Context context;
    /**
     * Null until the first confirm. `onResume` reads it to decide whether to re-enable the form,
     * and `cancelRequest` reads it to stop a login.
     */
    private Subscription loginSubscription;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trade_login, container, false);
        // Injection has to come before any widget access, including the `setText` calls in
        // `onViewCreated`.
        ButterKnife.inject(this, view);
        context = getActivity();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Any existing trade token is signed out on entry, so every visit to this screen starts
        // without a trade session.
        if (TradeHelper.hasLoginToken(getActivity())) {
            TradeHelper.tradeSignOut(getActivity());
        }
        hasTradeAccount = UserHelper.getInstance(context).isLogin() && UserHelper.getInstance(context).isTradeAccount();
        if (hasTradeAccount) {
            account.setText(UserHelper.getInstance(context).getUser().getUsername());
            // A null key listener keeps the text visible but not editable, and the hidden
            // underline makes the field look static.
            account.setKeyListener(null);
            underLine.setVisibility(View.INVISIBLE);
        } else {
            account.setText("");
            underLine.setVisibility(View.VISIBLE);
        }
        // This second block overrides the text set above. A trade-account user ends up seeing
        // `getTradeAccount()` rather than the username. Anyone else gets the last saved login
        // account if one exists, and otherwise the empty text from above stays.
        if (UserHelper.getInstance(getActivity()).isLogin() && UserHelper.getInstance(getActivity()).isTradeAccount()) {
            account.setText(UserHelper.getInstance(getActivity()).getUser().getTradeAccount());
        } else {
            String lastAccount = TradeHelper.getLoginAccount(getActivity());
            if (!TextUtils.isEmpty(lastAccount)) {
                account.setText(lastAccount);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        cancelRequest();
        ButterKnife.reset(this);
        // Leaving the screen while the app user is still logged out clears `dxSign` and broadcasts
        // a logout.
        if (!(UserHelper.getInstance(getActivity()).isLogin())) {
            DxApplication.dxSign = "";
            BusProvider.getInstance().post(new com.dx168.efsmobile.me.Event.LogoutEvent());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A login still under way keeps the form disabled.
        if (loginSubscription == null || loginSubscription.isUnsubscribed()) {
            enableWidget();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Only the background changes here; whether the button is clickable is set separately by
     * `disableWidget` and `enableWidget`.
     */
    private void updateConfirmBtn(boolean onFire) {
        if (onFire) {
            confirmBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_button_blue));
        } else {
            confirmBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_button_disable));
        }
    }

    @OnTextChanged(R.id.et_password)
    public void onPasswordTextChange(CharSequence text) {
        // Text made only of whitespace counts as empty; for example, "  " trims to "" and so marks
        // the password invalid.
        if (!TextUtils.isEmpty(text.toString().trim())) {
            passwordValid = true;
        } else {
            passwordValid = false;
        }
        updateConfirmBtn(accountValid && passwordValid);
    }

    @OnTextChanged(R.id.et_account)
    public void onAccountTextChange(CharSequence text) {
        // The field is invalid only when there is no trade account and the trimmed text is empty.
        // With `hasTradeAccount` true, an empty field still shows the clear icon and counts as
        // valid.
        if (!hasTradeAccount && TextUtils.isEmpty(text.toString().trim())) {
            clearPhoneNumber.setVisibility(View.GONE);
            accountValid = false;
        } else {
            clearPhoneNumber.setVisibility(View.VISIBLE);
            accountValid = true;
        }
        updateConfirmBtn(accountValid && passwordValid);
    }

    @OnClick(R.id.tv_reset_password)
    public void onResetPasswordClick() {
        // Request code 1; `onActivityResult` does not check the request code.
        startActivityForResult(new Intent(context, TradeForgetPasswdActivity.class), 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 is handled. A non-empty `tradeAccount` extra replaces the account
        // text, which also re-runs `onAccountTextChange`.
        if (resultCode == 1) {
            String tradeAccount = data.getStringExtra("tradeAccount");
            if (!TextUtils.isEmpty(tradeAccount)) {
                account.setText(tradeAccount);
            }
        }
    }

    @OnClick(R.id.iv_clear)
    public void onClearPhoneNumberClick() {
        account.setText("");
    }

    @OnClick(R.id.btn_confirm)
    public void onConfirmClick() {
        // The checks run in order: network, then account, then password. The first failure returns
        // before any widget is disabled, so the form stays usable.
        if (!NetworkUtil.isNetworkConnected(context)) {
            Toast.makeText(context, "无法连接网络,请检查当前网络设置", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(account.getText().toString().trim())) {
            account.setError("请输入交易账号");
            return;
        }
        if (TextUtils.isEmpty(password.getText().toString().trim())) {
            password.setError("请输入交易密码");
            return;
        }
        // The form stays disabled until a subscriber path calls `enableWidget`.
        disableWidget();
        loginTradeAccount();
    }

    private void loginTradeAccount() {
        // The account is trimmed, but the password is sent exactly as typed.
        final String accountStr = account.getText().toString().trim();
        // Any old token is cleared first, so a failed attempt cannot leave the previous session's
        // token in place.
        TradeHelper.clearLoginToken(getActivity());
        Observable<LoginResult> tradeLoginObservable;
        if (CheckUtil.isMobileNum(accountStr)) {
            // A phone number is first resolved to its trade account
            tradeLoginObservable = ApiFactory.getTradeApi().getAccountByPhone(accountStr).flatMap(new Func1<TradePlanResult.Result, Observable<LoginResult>>() {
                @Override
                public Observable<LoginResult> call(TradePlanResult.Result result) {
                    Observable<LoginResult> observable;
                    // The account found for the phone number becomes the `traderId`. The password
                    // is read from the field when this function runs; the field is disabled by
                    // then, so it still matches what was entered.
                    if (result.isSuccess()) {
                        Parameter.LoginParamter paramter = new Parameter.LoginParamter();
                        paramter.traderId = result.account;
                        paramter.tradePassword = password.getText().toString();
                        observable = TradeApi.login(paramter);
                    } else {
                        // A failed phone lookup becomes a `TradeException` error, so `onError`
                        // shows its fixed message instead of trying to log in.
                        observable = Observable.create(new Observable.OnSubscribe<LoginResult>() {
                            @Override
                            public void call(Subscriber<? super LoginResult> subscriber) {
                                subscriber.onError(new TradeException(ErrorCode.OTHER, "无效的账号"));
                            }
                        });
                    }
                    return observable;
                }
            });
        } else {
            Parameter.LoginParamter paramter = new Parameter.LoginParamter();
            paramter.traderId = accountStr;
            paramter.tradePassword = password.getText().toString();
            tradeLoginObservable = TradeApi.login(paramter);
        }
        // A successful trade login then fetches the app user by `tokenApp`, and `zip` pairs the
        // two results into a list shaped as [trade `LoginResult`, user `Result`]. `onNext` depends
        // on that index order. The whole chain subscribes on the io scheduler and delivers on the
        // main thread, so the callbacks can touch widgets.
        loginSubscription = tradeLoginObservable.flatMap(new Func1<LoginResult, Observable<List>>() {
            @Override
            public Observable call(final LoginResult result) {
                Observable<List> listObservable;
                if (result.isSuccess()) {
                    Observable<Result<com.nortevio.data.LoginResult>> appObservable = ApiFactory.getUserCenterApi().getUserByToken(result.tokenApp);
                    listObservable = Observable.zip(Observable.just(result), appObservable, new Func2<LoginResult, Result<com.nortevio.data.LoginResult>, List>() {
                        @Override
                        public List call(LoginResult result, Result<com.nortevio.data.LoginResult> userResult) {
                            List data = new ArrayList();
                            data.add(result);
                            data.add(userResult);
                            return data;
                        }
                    });
                } else {
                    // A trade login that is not successful becomes a `TradeException` carrying the
                    // server's `msg`, which `onError` then shows.
                    listObservable = Observable.create(new Observable.OnSubscribe<List>() {
                        @Override
                        public void call(Subscriber<? super List> subscriber) {
                            subscriber.onError(new TradeException(ErrorCode.OTHER, result.msg));
                        }
                    });
                }
                return listObservable;
            }
        }).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<List>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // A `TradeException`, from either failure branch above, shows its own message. Any
                // other error, such as a network failure, shows the generic timeout message.
                if (e instanceof TradeException) {
                    Toast.makeText(getActivity(), ((TradeException)e).msg, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), "登录超时, 请重试", Toast.LENGTH_SHORT).show();
                }
                // Signing out and clearing `dxSign` undo whatever part of the login succeeded
                // before the error.
                TradeHelper.tradeSignOut(getActivity());
                DxApplication.dxSign = "";
                enableWidget();
            }

            @Override
            public void onNext(List list) {
                // If the fragment has detached, the result is dropped without re-enabling the form
                // or changing any state.
                if (getActivity() == null) {
                    return;
                }
                // Index 1 is the user-center result, because of the order used in `zip`.
                Result<com.nortevio.data.LoginResult> appResult = (Result<com.nortevio.data.LoginResult>) list.get(1);
                if (appResult.isSucces()) {
                    MobclickAgent.onEvent(getActivity(), "EFS_Login");
                    TCAgent.onEvent(getActivity(), "EFS_Login");
                    Tracker.getInstance(getActivity()).addLog(new LogData.Builder(getActivity()).event("EFS_Login"));
                    enableWidget();
                    LoginResult tradeResult = (LoginResult) list.get(0);
                    TalkingDataAppCpa.onLogin(tradeResult.member);
                    DxApplication.loginTimeMillis = System.currentTimeMillis();
                    // `dxSign` holds the entered password text. It is cleared again on every
                    // failure path, and in `onDestroyView` when the app user is not logged in.
                    DxApplication.dxSign = password.getText().toString();
                    // A `csetProtocol` of "N" in any case means the protocol still needs signing:
                    // a flag is set and a sign event is posted instead of finishing the login. Any
                    // other value, including null, goes straight to `handleTradeLogin`.
                    if ("N".equalsIgnoreCase(tradeResult.csetProtocol)) {
                        UserHelper.getInstance(context).putBoolean(UserHelper.NEED_SHOW_SIGN, true);
                        BusProvider.getInstance().post(new Event.ShowSignProtocolEvent(appResult.datas.user, tradeResult.tokenApp));
                    } else {
                        handleTradeLogin(appResult, tradeResult);
                    }
                    // The password is saved through `TradeApi` on both branches above. Its errors
                    // are ignored, and success is only logged.
                    Parameter.TradePwdParameter pwdParameter = new Parameter.TradePwdParameter();
                    pwdParameter.tradePwd = password.getText().toString();
                    TradeApi.saveTradePwd(pwdParameter).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<com.dx168.trade.model.Result>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(com.dx168.trade.model.Result result) {
                            if (result.isSuccess()) {
                                Log.d("tradeTest", "savePwd: " + result.state);
                            }
                        }
                    });
                } else {
                    // The trade login worked but the user fetch did not, so the trade session is
                    // signed out and the server message is shown.
                    TradeHelper.tradeSignOut(getActivity());
                    DxApplication.dxSign = "";
                    Toast.makeText(getActivity(), appResult.msg, Toast.LENGTH_SHORT).show();
                    enableWidget();
                }
            }
        });
    }

    /**
     * Finishes the app login with the fetched user and trade token, passing empty strings for the
     * first two arguments. It then posts a trade-login event and an app-login event for other
     * listeners on the bus.
     */
    private void handleTradeLogin(Result<com.nortevio.data.LoginResult> appResult, LoginResult tradeResult) {
        enableWidget();
        LoginActivity.loginSuccess(getActivity(), "", "", appResult.datas.user, tradeResult.tokenApp);
        BusProvider.getInstance().post(new com.dx168.efsmobile.trade.Event.TradeLoginEvent(true));
        BusProvider.getInstance().post(new com.dx168.efsmobile.me.Event.LoginEvent(true));
    }

    /**
     * The text fields are disabled and the other controls only made unclickable, with the progress
     * bar shown. `enableWidget` reverses exactly these steps.
     */
    private void disableWidget() {
        account.setEnabled(false);
        password.setEnabled(false);
        resetPassword.setClickable(false);
        confirmBtn.setClickable(false);
        clearPhoneNumber.setClickable(false);
        loading.setVisibility(View.VISIBLE);
    }

    private void enableWidget() {
        account.setEnabled(true);
        password.setEnabled(true);
        resetPassword.setClickable(true);
        confirmBtn.setClickable(true);
        clearPhoneNumber.setClickable(true);
        loading.setVisibility(View.GONE);
    }

    /**
     * Unsubscribing stops delivery of any later result, so a login that finishes after the view is
     * gone never reaches the widgets that `ButterKnife.reset` has nulled.
     */
    private void cancelRequest() {
        if (loginSubscription != null) {
            loginSubscription.unsubscribe();
        }
    }
}
