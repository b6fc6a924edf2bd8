/*
 * Opens the special order form for one quote. onCreate reads the quote id, operation, number and
 * close flag from the intent. When the quote id is non-empty and the operation is buy or sell, it
 * builds a CreateSpecialOrderFragment from them and puts it in the container. Otherwise it logs
 * and finishes. When trading requires a login, the login activity is started on top of the form.
 */
package com.dx168.efsmobile.trade.create;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.dx168.efsmobile.R;
import com.dx168.efsmobile.application.BaseActivity;
import com.dx168.efsmobile.trade.login.TradeLoginActivity;
import com.dx168.efsmobile.trade.menu.Operation;
import com.dx168.trade.TradeHelper;

public class CreateSpecialOrderActivity extends BaseActivity {
    private static final String TAG = "CloseBidActivity";
    public static final String KEY_OPERATION = "intent_operation";
    public static final String KEY_QUOTE_ID = "intent_quote_id";
    public static final String KEY_NUMBER = "number";
    public static final String KEY_IS_CLOSE = "intent_is_close";
    public static final String VALUE_OPERATION_BUY = Operation.BUY.value;
    public static final String VALUE_OPERATION_SELL = Operation.SELL.value;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_close_bid);

        Intent intent = getIntent();
        String quoteId = intent.getStringExtra(KEY_QUOTE_ID);
        String operation = intent.getStringExtra(KEY_OPERATION);
        // A missing number becomes 0. A missing close flag becomes true, so an intent without it
        // is treated as a closing order.
        int number = intent.getIntExtra(KEY_NUMBER, 0);
        boolean isClose = intent.getBooleanExtra(KEY_IS_CLOSE, true);
        if (!TextUtils.isEmpty(quoteId) && !TextUtils.isEmpty(operation)
                && (operation.equals(VALUE_OPERATION_BUY) || operation.equals(VALUE_OPERATION_SELL))) {
            // The operation is passed on as its raw string, already limited to the buy or sell
            // value.
            CreateSpecialOrderFragment createOrderFragment = new CreateSpecialOrderFragmentBuilder(operation, number, quoteId).isClose(isClose).build();
            // onCreate has no saved-state check, so on recreation this replace swaps any restored
            // fragment for a fresh one built from the same intent.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_fragment_container, createOrderFragment)
                    .commit();

            // Login is started after the form is committed, so the form is underneath when the
            // login screen closes.
            if (TradeHelper.isShouldGoToLogin(this)) {
                Intent loginIntent = new Intent(this, TradeLoginActivity.class);
                startActivity(loginIntent);
            }
        } else {
            Log.e(TAG, "CloseBidActivity.onCreate error, arguments is illegal");
            finish();
        }
    }
}
