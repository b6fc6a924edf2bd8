/*
 * Buy variant of the order form: it fixes the operation to BUY and labels the action button with
 * that operation's text on the buy background.
 */
package com.dx168.efsmobile.trade.create;

import android.widget.TextView;

import com.dx168.efsmobile.R;
import com.dx168.efsmobile.trade.menu.Operation;

public class BuyFragment extends CreateOrderFragment {


    @Override
    protected Operation getOperationType() {
        return Operation.BUY;
    }

    @Override
    protected void initOperationButton(TextView operationButton) {
        operationButton.setText(operation.desc);
        operationButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.buybtn_selector));
    }
}
