/*
 * Screen for recovering a trade password. It prefills the account field and keeps the confirm
 * button and the clear icon in step with whether the field has non-blank text. On confirm it opens
 * TradeForgetPassActivity and finishes itself.
 */
package com.dx168.efsmobile.trade.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.nortevio.tools.BusProvider;
import com.nortevio.tools.UserHelper;
import com.dx168.efsmobile.R;
import com.dx168.efsmobile.application.BaseActivity;
import com.dx168.trade.TradeHelper;

public class TradeResetPassActivity extends BaseActivity {
    @InjectView(R.id.et_account)
    EditText accountEdit;
    @InjectView(R.id.iv_clear)
    ImageView editClear;
    @InjectView(R.id.btn_confirm)
    Button confirmButton;

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_traderesetpass);
        ButterKnife.inject(this);
        this.context = this;

        BusProvider.getInstance().register(this);

        // Prefill order: the signed-in user's trade account first, otherwise whatever
        // TradeHelper.getLoginAccount returns if it is not empty, otherwise nothing.
        if (UserHelper.getInstance(context).isLogin() &&
                UserHelper.getInstance(context).isTradeAccount()) {
            accountEdit.setText(UserHelper.getInstance(context).getUser().getTradeAccount());
            // Puts the cursor at the end of the prefilled text.
            accountEdit.setSelection(accountEdit.getText().toString().length());
        } else {
            String account = TradeHelper.getLoginAccount(context);
            if (!TextUtils.isEmpty(account)) {
                accountEdit.setText(account);
                accountEdit.setSelection(accountEdit.getText().toString().length());
            }
        }
    }

    @Override
    protected void onInitToolBar(Toolbar toolbar) {
        setTitle("找回密码");
        toolbar.setNavigationIcon(R.drawable.icon_close);
    }

    @OnTextChanged(R.id.et_account)
    public void onAccountEditTextChange(CharSequence charSequence) {
        String account = charSequence.toString().trim();
        if (!TextUtils.isEmpty(account)) {
            setButtonStatus(true);
            editClear.setVisibility(View.VISIBLE);
        } else {
            setButtonStatus(false);
            editClear.setVisibility(View.GONE);
        }
    }

    private void setButtonStatus(boolean status) {
        if (status) {
            confirmButton.setEnabled(true);
            // The enabled state and the background are set together, so the button looks disabled
            // whenever it cannot be clicked.
            confirmButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_button_blue));
        } else {
            confirmButton.setEnabled(false);
            confirmButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_button_disable));
        }
    }

    @OnClick(R.id.iv_clear)
    public void clearText() {
        // Setting empty text fires onAccountEditTextChange, which disables the button and hides
        // this icon.
        accountEdit.setText("");
    }

    @OnClick(R.id.btn_confirm)
    public void onConfirmClick(){
        // Opens the forgotten-password page and closes this one, so going back from there does not
        // return here.
        Intent intent = new Intent(context, TradeForgetPassActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BusProvider.getInstance().unregister(this);
    }
}
