package com.dx168.efsmobile.trade.create;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.dx168.efsmobile.R;
import com.dx168.efsmobile.application.BaseActivity;
import com.dx168.efsmobile.trade.menu.Operation;
import com.dx168.efsmobile.widgets.DaXiangTitle;

/**
 * Opens the buy or sell order form. buildIntent stores an operation's string value under
 * KEY_OPERATION. onCreate accepts only the buy and sell values, converts the value back to an
 * Operation, and places a BuyFragment or SellFragment in the container. Any other value is logged
 * and the activity finishes. The toolbar is titled by operation and given a close icon that goes
 * through handleBack.
 */
public class CreateOrderActivity extends BaseActivity  {
    private static final String TAG = "CreateOrderActivity";
    public static final String KEY_OPERATION = "intent_operation";
    public static final String VALUE_OPERATION_BUY = Operation.BUY.value;
    public static final String VALUE_OPERATION_SELL = Operation.SELL.value;

    private Operation operation;

    /**
     * operation must not be null, since its value is read. Any Operation can be stored, but
     * onCreate rejects everything other than BUY and SELL.
     */
    public static Intent buildIntent(Context context, Operation operation) {
        Intent intent = new Intent(context, CreateOrderActivity.class);
        intent.putExtra(KEY_OPERATION, operation.value);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String operationStr = getIntent().getStringExtra(KEY_OPERATION);
        // A missing extra makes isEmpty true and leads straight to the finish branch. A value such
        // as one from a third Operation fails both equals checks and also finishes.
        if (!TextUtils.isEmpty(operationStr)
                && (operationStr.equals(VALUE_OPERATION_BUY) || operationStr.equals(VALUE_OPERATION_SELL))) {
            operation = Operation.getOperation(operationStr);
            setContentView(R.layout.activity_create_bid);
            CreateOrderFragment createOrderFragment;
            // Only BUY and SELL reach this point, so every non-BUY operation here gets the sell
            // fragment.
            if (this.operation == Operation.BUY) {
                createOrderFragment = new BuyFragment();
            } else {
                createOrderFragment = new SellFragment();
            }

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_fragment_container, createOrderFragment)
                    .commit();
        } else {
            Log.e(TAG, "CloseBidActivity.onCreate error, arguments is illegal");
            finish();
        }
    }

    @Override
    protected void onInitToolBar(Toolbar toolbar) {
        String title;
        // Any operation other than BUY, including null, gets the sell title.
        if (operation == Operation.BUY) {
            title = "买入";
        } else {
            title = "卖出";
        }
        setTitle(title);
        // The layout's toolbar must be a DaXiangTitle for this cast to succeed.
        DaXiangTitle daXiangTitle = (DaXiangTitle) toolbar;
        daXiangTitle.setNavigationOnClickListener(R.drawable.icon_close, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });
    }
}
