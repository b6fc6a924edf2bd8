/*
 * Container screen for one ProfitLossSettingFragment, built from the launching intent. It uses the
 * parcelable HoldingOrder under "holding_order_data" when present, and otherwise the string under
 * "holding_order_id". Every onStart posts a LOAD_LAST_BID operation event on the shared bus. The
 * toolbar shows the title, a close icon and, when chat is enabled, a chat shortcut.
 */
package com.dx168.efsmobile.trade.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.nortevio.tools.BusProvider;
import com.dx168.efsmobile.R;
import com.dx168.efsmobile.application.BaseActivity;
import com.dx168.efsmobile.application.DxService;
import com.dx168.efsmobile.chat.ChatHelper;
import com.dx168.efsmobile.utils.Util;
import com.dx168.trade.model.HoldingOrder;

/**
 * 止盈止损设置界面，主要为ProfitLossSettingFragment提供容器。
 */
public class ProfitLossSettingActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profit_loss_setting);

        // The fragment is pushed only when there is no saved state, so recreation after a
        // configuration change does not add a second one.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            if (intent != null) {
                HoldingOrder holdingOrder = getIntent().getParcelableExtra("holding_order_data");
                if (holdingOrder != null) {
                    pushFragment(ProfitLossSettingFragment.build(holdingOrder));
                } else {
                    // buildIntent sets only the data extra, so this branch depends on callers that
                    // put "holding_order_id" themselves; with neither extra the fragment is built
                    // from a null id.
                    pushFragment(ProfitLossSettingFragment.build(intent.getStringExtra("holding_order_id")));
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Posted on every start, so returning to this screen from chat or another screen asks for
        // the last bid again.
        BusProvider.getInstance().post(new DxService.OperationTypeEvent(DxService.OperationType.LOAD_LAST_BID.getId()));
    }

    public static Intent buildIntent(Context context, HoldingOrder holdingOrder) {
        Intent intent = new Intent(context, ProfitLossSettingActivity.class);
        intent.putExtra("holding_order_data", holdingOrder);
        return intent;
    }

    @Override
    protected void onInitToolBar(Toolbar toolbar) {
        super.onInitToolBar(toolbar);
        setTitle("止盈止损");
        toolbar.setNavigationIcon(R.drawable.icon_close);
        TextView rightActionTextView = (TextView) toolbar.findViewById(R.id.common_toolbar_right_text_action);

        // The chat action is VISIBLE with its click handler only when Util.isShowChat allows it;
        // otherwise GONE removes it from the toolbar layout.
        if (Util.isShowChat(getApplicationContext())) {
            rightActionTextView.setVisibility(View.VISIBLE);
            rightActionTextView.setText("小秘书");
            rightActionTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChatHelper.getInstance(ProfitLossSettingActivity.this).goChat();
                }
            });
        } else {
            rightActionTextView.setVisibility(View.GONE);
        }
    }
}
