/*
 * Reads the trade account and mobile number from its arguments and wires two buttons. One requests
 * a verification code for the account; the other checks the code and new password locally and then
 * asks TradeApi to reset. Both requests go through send, which shows the progress view, receives
 * the result on the main thread and picks the success action by the reset flag. Failures are
 * toasted and leave the form as it was.
 */
package com.dx168.efsmobile.trade.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dx168.efsmobile.R;
import com.dx168.efsmobile.application.BaseFragment;
import com.dx168.trade.TradeApi;
import com.dx168.trade.TradeException;
import com.dx168.trade.model.Parameter;
import com.dx168.trade.model.Result;
import com.nortevio.tools.CheckUtil;
import com.nortevio.tools.NetworkUtil;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Second step of the forgotten-password flow: a code is sent to the account's mobile number, and
 * the code with a new password resets the trade password. On success the login form gets the
 * account back through TradeForgetPasswdActivity.setResult.
 */
public class TradeForgetResetFragment extends BaseFragment {
    private String mobileNumber;
    private String tradeAccount;
    private TextView phoneView;
    private EditText codeView;
    private EditText passwordView;
    private View loadingView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trade_forget_reset, container, false);
        // getArguments must be set with both keys; a missing key leaves the field null, and that
        // null is then sent as the trader id.
        mobileNumber = getArguments().getString("mobile_number");
        tradeAccount = getArguments().getString("trade_account");
        phoneView = (TextView) view.findViewById(R.id.tv_reset_phone);
        codeView = (EditText) view.findViewById(R.id.et_reset_code);
        passwordView = (EditText) view.findViewById(R.id.et_reset_password);
        loadingView = view.findViewById(R.id.pb_reset_loading);
        view.findViewById(R.id.tv_reset_get_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCode();
            }
        });
        view.findViewById(R.id.btn_reset_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPassword();
            }
        });
        return view;
    }

    /**
     * Only the account and device IP are sent; the mobile number is used just in the confirmation
     * text.
     */
    private void requestCode() {
        Parameter.VarifCodeParameter parameter = new Parameter.VarifCodeParameter();
        parameter.traderId = tradeAccount;
        parameter.ipAddress = NetworkUtil.getIp();
        send(TradeApi.getVarifCode(parameter), false);
    }

    private void resetPassword() {
        // Both inputs are trimmed, so surrounding spaces never reach the check or the request.
        String code = codeView.getText().toString().trim();
        String password = passwordView.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            codeView.setError("请输入验证码");
            return;
        }
        // The code is checked first, so when both are wrong only the code field shows an error;
        // the password rule itself is whatever CheckUtil.isNumberOrLetter accepts.
        if (!CheckUtil.isNumberOrLetter(password)) {
            passwordView.setError("请输入新密码,数字+英文字母组合，6-10位");
            return;
        }
        Parameter.ResetPasswordParameter parameter = new Parameter.ResetPasswordParameter();
        parameter.verifCode = code;
        parameter.newPWD = password;
        parameter.traderId = tradeAccount;
        parameter.ipAddress = NetworkUtil.getIp();
        send(TradeApi.resetPassword(parameter), true);
    }

    private void send(rx.Observable<Result> request, final boolean reset) {
        // Shown before subscribing and hidden in onNext or onError, never in onCompleted.
        loadingView.setVisibility(View.VISIBLE);
        // observeOn moves the callbacks to the main thread, where the views can be touched.
        request.observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Result>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // The fragment may have been detached while the request ran; its views and
                // activity are then left alone.
                if (getActivity() == null) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                // A TradeException carries the server's own message; any other error gets the
                // generic retry text.
                String msg = e instanceof TradeException ? ((TradeException) e).msg : "请求失败, 请重试";
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(Result result) {
                if (getActivity() == null) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                // A delivered but failed result shows its msg; on success, the action depends on
                // which request this was.
                if (!result.isSuccess()) {
                    Toast.makeText(getActivity(), result.msg, Toast.LENGTH_SHORT).show();
                } else if (reset) {
                    // The host must be TradeForgetPasswdActivity, since the account is handed back
                    // through its setResult.
                    Toast.makeText(getActivity(), "交易密码已重置", Toast.LENGTH_SHORT).show();
                    ((TradeForgetPasswdActivity) getActivity()).setResult(tradeAccount);
                } else {
                    // Code sent: the mobile number is formatted into tradelogin_code_sent to show
                    // where the code went.
                    phoneView.setText(getString(R.string.tradelogin_code_sent, mobileNumber));
                }
            }
        });
    }
}
