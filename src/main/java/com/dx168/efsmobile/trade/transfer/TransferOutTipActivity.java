/*
 * Reads two double extras from the starting intent and shows each with exactly two decimals, under
 * a toolbar with a back icon and a fixed title.
 */
package com.dx168.efsmobile.trade.transfer;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.dx168.efsmobile.R;
import com.dx168.efsmobile.application.BaseActivity;

import java.text.DecimalFormat;

/**
 * Explains cash extraction: shows the extractable balance (extra "balance") and the amount that can
 * be extracted now (extra "enablebal"), both in yuan.
 */
public class TransferOutTipActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_out_tip);
        // "0.00" always prints two decimals, so 1234.5 shows as "1234.50". A missing extra falls
        // back to 0 and shows as "0.00".
        DecimalFormat format = new DecimalFormat("0.00");
        ((TextView) findViewById(R.id.tv_balance)).setText(format.format(getIntent().getDoubleExtra("balance", 0)));
        ((TextView) findViewById(R.id.tv_enable_bal)).setText(format.format(getIntent().getDoubleExtra("enablebal", 0)));
    }

    @Override
    protected void onInitToolBar(Toolbar toolbar) {
        setTitle("提现说明");
        toolbar.setNavigationIcon(R.drawable.ic_action_back);
    }
}
