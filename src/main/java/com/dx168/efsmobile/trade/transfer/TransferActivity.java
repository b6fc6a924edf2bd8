/*
 * Container screen for a TransferFrament, pushed only on first creation. Whenever TradeHelper says
 * a login is needed, the trade login screen is started on top of this one. The toolbar gets a
 * title, a close icon and, when chat is enabled, a chat shortcut that opens chat through
 * ChatHelper.
 */
package com.dx168.efsmobile.trade.transfer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.dx168.efsmobile.R;
import com.dx168.efsmobile.application.BaseActivity;
import com.dx168.efsmobile.chat.ChatHelper;
import com.dx168.efsmobile.trade.login.TradeLoginActivity;
import com.dx168.efsmobile.utils.Util;
import com.dx168.trade.TradeHelper;

/**
 * 转账界面，主要为TransferFragment提供容器
 */
public class TransferActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer);
        if (savedInstanceState == null) {
            pushFragment(new TransferFrament());
        }

        // The check runs on every creation, including recreation from saved state; this activity
        // is not finished, so it stays underneath the login screen.
        if (TradeHelper.isShouldGoToLogin(this)) {
            startActivity(new Intent(this, TradeLoginActivity.class));
        }
    }


    public static Intent buildIntent(Context context) {
        return new Intent(context, TransferActivity.class);
    }

    @Override
    protected void onInitToolBar(Toolbar toolbar) {
        super.onInitToolBar(toolbar);
        setTitle("转账");
        toolbar.setNavigationIcon(R.drawable.icon_close);
        final TextView rightActionTextView = (TextView) toolbar.findViewById(R.id.common_toolbar_right_text_action);
        // The right action is visible and clickable only when Util.isShowChat allows it; otherwise
        // it is set to GONE.
        if (Util.isShowChat(getApplicationContext())) {
            rightActionTextView.setVisibility(View.VISIBLE);
            rightActionTextView.setText("小秘书");
            rightActionTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChatHelper.getInstance(TransferActivity.this).goChat();
                }
            });
        } else {
            rightActionTextView.setVisibility(View.GONE);
        }
    }

}
