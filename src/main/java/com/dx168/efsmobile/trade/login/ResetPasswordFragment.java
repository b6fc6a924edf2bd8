/*
 * Lets a signed-in user change the trade password. Two fields drive the confirm button's
 * background, and the confirm click validates the input, shows a non-cancelable progress dialog
 * and calls the modify-password API. On success the new password is also passed to saveTradePwd,
 * and the host activity is finished whether that call returns or fails. On a failed result or an
 * error the dialog is dismissed and a message is shown. A call-tip row is shown or hidden once the
 * view is created.
 */
package com.dx168.efsmobile.trade.login;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.nortevio.tools.CheckUtil;
import com.dx168.efsmobile.R;
import com.dx168.efsmobile.application.BaseFragment;
import com.dx168.efsmobile.application.DxApplication;
import com.dx168.efsmobile.chat.ChatHelper;
import com.dx168.efsmobile.trade.DXTradeSubscriber;
import com.dx168.efsmobile.utils.Util;
import com.dx168.trade.TradeApi;
import com.dx168.trade.TradeException;
import com.dx168.trade.TradeHelper;
import com.dx168.trade.model.ErrorCode;
import com.dx168.trade.model.Parameter;
import com.dx168.trade.model.Result;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

public class ResetPasswordFragment extends BaseFragment {

    @InjectView(R.id.toolbar)
    Toolbar toolbar;
    @InjectView(R.id.toolbar_title)
    TextView titleView;
    @InjectView(R.id.et_old_password)
    EditText oldPasswordView;
    @InjectView(R.id.et_new_password)
    EditText newPasswordView;
    @InjectView(R.id.btn_confirm)
    Button confirmBtn;

    /**
     * This field is named view, so the parameter of onViewCreated shadows it; that method has to
     * write this.view to reach the call-tip row.
     */
    @InjectView(R.id.ll_call_tip)
    View view;

    private ProgressDialog progressDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trade_reset_password, container, false);
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Built once for each view. onConfirmClick shows it and each completion path of
        // resetTradePassword dismisses it, so it must exist before any click arrives.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("正在修改交易密码,请稍等...");
        // Not cancelable, so the user cannot back out while the request is in flight; only the
        // request callbacks close it.
        progressDialog.setCancelable(false);
        initUI();
        if (Util.isShowChat(getActivity())) {
            this.view.setVisibility(View.VISIBLE);
        } else {
            this.view.setVisibility(View.GONE);
        }

    }

    private void initUI() {
        toolbar.setNavigationIcon(R.drawable.ic_action_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
        // Closes the dialog if a request is still running when the view goes away, because its
        // callbacks may not have dismissed it yet.
        progressDialog.dismiss();
    }

    @OnClick(R.id.ll_call)
    public void onCallClick() {
        ChatHelper.getInstance(getActivity()).goChat();
    }

    /**
     * Bound to both fields, so editing either one re-evaluates the button. Each call reads both
     * fields fresh and ignores s.
     */
    @OnTextChanged(
            value = {R.id.et_new_password, R.id.et_old_password},
            callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    public void onPasswordTextChange(Editable s) {
        String oldPwd = oldPasswordView.getText().toString().trim();
        String newPwd = newPasswordView.getText().toString().trim();
        // The button counts as ready only when both trimmed values are non-empty. For example, old
        // "abc" with new "   " gives false.
        updateConfirmBtn(!(TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd)));
    }

    /**
     * Only the background drawable changes and the button stays clickable, so onConfirmClick
     * repeats its own emptiness checks.
     */
    private void updateConfirmBtn(boolean available) {
        if (available) {
            confirmBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_button_blue));
        } else {
            confirmBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_button_disable));
        }
    }

    @OnClick(R.id.btn_confirm)
    public void onConfirmClick() {
        // The old password is checked first, so when both fields are empty only the old field gets
        // an error.
        if (TextUtils.isEmpty(oldPasswordView.getText().toString())) {
            oldPasswordView.setError("请输入原密码，以验证身份");
        } else if (TextUtils.isEmpty(newPasswordView.getText().toString())) {
            newPasswordView.setError("请输入新密码,数字+英文字母组合，6-10位");
        } else {
            // The untrimmed new password is checked here, but the trimmed values are what the
            // request sends.
            if (CheckUtil.isNumberOrLetter(newPasswordView.getText().toString())) {
                progressDialog.show();
                resetTradePassword(oldPasswordView.getText().toString().trim(), newPasswordView.getText().toString().trim());
            } else {
                newPasswordView.setError("请输入新密码,数字+英文字母组合，6-10位");
            }
        }
    }

    /**
     * 更改交易密码
     *
     * @param oldPwd
     * @param newPwd
     */
    private void resetTradePassword(final String oldPwd, final String newPwd) {
        Parameter.ModifyPasswordParameter parameter = new Parameter.ModifyPasswordParameter();
        parameter.oldPwd = oldPwd;
        parameter.newPwd = newPwd;
        // Results are observed on the main thread because the callbacks touch toasts, the dialog
        // and the activity.
        TradeApi.modifyPassword(parameter).observeOn(AndroidSchedulers.mainThread()).subscribe(new DXTradeSubscriber<Result>(getActivity()) {
            @Override
            public void onNext(Result result) {
                if (result.isSuccess()) {
                    Toast.makeText(getActivity(), "修改成功", Toast.LENGTH_SHORT).show();
                    Parameter.TradePwdParameter pwdParameter = new Parameter.TradePwdParameter();
                    pwdParameter.tradePwd = newPwd;
                    // Saves the new password. Both onNext and onError finish the activity and
                    // dismiss the dialog, so the screen closes whether or not saving succeeds.
                    TradeApi.saveTradePwd(pwdParameter).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Result>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            getActivity().finish();
                            progressDialog.dismiss();
                        }

                        @Override
                        public void onNext(Result result) {
                            getActivity().finish();
                            progressDialog.dismiss();
                        }
                    });
                    TradeHelper.saveLoginToken(getActivity(), "12213123213");
                    DxApplication.forceShowDialog = true;
                } else {
                    Toast.makeText(getActivity(), result.msg, Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onError(TradeException e) {
                // The base subscriber handles the error first. This method then skips its toast
                // only for an expired token, and it always dismisses the dialog.
                super.onError(e);
                if (e.errorCode != ErrorCode.TOKEN_IS_EXPIRED) {
                    Toast.makeText(getActivity(), e.msg, Toast.LENGTH_SHORT).show();
                }
                progressDialog.dismiss();
            }
        });
    }

}
