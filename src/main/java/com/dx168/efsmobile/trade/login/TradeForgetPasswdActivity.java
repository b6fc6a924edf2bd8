/*
 * Runs a two-step trade password reset. TradeForgetCheckFragment is shown first, and
 * pushResetPasswordFragment then adds TradeForgetResetFragment, carrying the account's phone and
 * trade account. setResult(String) ends the flow by returning the account to the launching
 * activity under result code 1.
 */
package com.dx168.efsmobile.trade.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.nortevio.data.SimpleAccountInfo;
import com.dx168.efsmobile.R;
import com.dx168.efsmobile.application.BaseActivity;

public class TradeForgetPasswdActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trade_forget_passwd);
        // The first fragment is pushed only on a fresh start; after recreation it is not pushed a
        // second time.
        if (savedInstanceState == null) {
            pushFragment(new TradeForgetCheckFragment());
        }
    }

    @Override
    protected void onInitToolBar(Toolbar toolbar) {
        setTitle("重置交易密码");
        toolbar.setNavigationIcon(R.drawable.icon_close);
    }

    public void pushResetPasswordFragment(SimpleAccountInfo.Info simpleAccountInfo) {
        TradeForgetResetFragment fragment = new TradeForgetResetFragment();
        Bundle bundle = new Bundle();
        // The fragment arguments carry the phone and the trade account as strings under these two
        // keys.
        bundle.putString("mobile_number", simpleAccountInfo.phone);
        bundle.putString("trade_account", simpleAccountInfo.tradeAccount);
        fragment.setArguments(bundle);
        pushFragment(fragment);
    }

    public void setResult(String account) {
        Intent intent = new Intent();
        intent.putExtra("tradeAccount", account);
        // Result code 1 is a custom value, not RESULT_OK (-1), so the caller must check for 1.
        setResult(1, intent);
        finish();
    }
}
