/*
 * Sell variant of the order form: it fixes the operation to SELL and labels the action button with
 * that operation's text on the sell background.
 */
package com.dx168.efsmobile.trade.create;

import android.widget.TextView;

import com.dx168.efsmobile.R;
import com.dx168.efsmobile.trade.menu.Operation;

public class SellFragment extends CreateOrderFragment {

    @Override
    protected Operation getOperationType() {
        return Operation.SELL;
    }

    @Override
    protected void initOperationButton(TextView operationButton) {
        operationButton.setText(operation.desc);
        operationButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.sellbtn_selector));
    }

}
