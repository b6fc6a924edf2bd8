/*
 * Plain screen for the forgotten-password page: it inflates activity_forgetpwd, binds views with
 * ButterKnife, and gives the toolbar a title and a close icon for navigation.
 */
package com.dx168.efsmobile.trade.login;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import butterknife.ButterKnife;

import com.dx168.efsmobile.R;
import com.dx168.efsmobile.application.BaseActivity;

public class TradeForgetPassActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgetpwd);
        ButterKnife.inject(this);
    }

    @Override
    protected void onInitToolBar(Toolbar toolbar) {
        setTitle("忘记密码");
        toolbar.setNavigationIcon(R.drawable.icon_close);
    }


}
