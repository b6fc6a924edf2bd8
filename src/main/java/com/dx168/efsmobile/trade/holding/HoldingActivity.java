package com.dx168.efsmobile.trade.holding;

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
 * Shows the user's holdings. It pushes a HoldingFragment on a fresh start and, when the trade
 * session needs a login, opens the login activity over it. The toolbar gets the holdings title and
 * a close icon. A right-hand text action opens chat and is shown only when chat is enabled for the
 * app.
 */
public class HoldingActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_holding);

        // Skipped on recreation, because the fragment manager restores the earlier
        // HoldingFragment.
        if (savedInstanceState == null) {
            pushFragment(new HoldingFragment());
        }

        // The login check runs on every onCreate, including recreation after a configuration
        // change.
        if (TradeHelper.isShouldGoToLogin(this)) {
            Intent intent = new Intent(this, TradeLoginActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onInitToolBar(Toolbar toolbar) {
        super.onInitToolBar(toolbar);
        setTitle("持仓");
        toolbar.setNavigationIcon(R.drawable.icon_close);
        // The right action is a text view inside the toolbar layout, found by id rather than added
        // here.
        TextView tvRight = (TextView) toolbar.findViewById(R.id.common_toolbar_right_text_action);
        if (Util.isShowChat(getApplicationContext())) {
            tvRight.setVisibility(View.VISIBLE);
            tvRight.setText("小秘书");
            tvRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChatHelper.getInstance(HoldingActivity.this).goChat();
                }
            });
        } else {
            // Hidden explicitly, so the action is not shown when chat is turned off.
            tvRight.setVisibility(View.GONE);
        }
    }
}
