/*
 * Hosts the trade-password reset flow. It shows ResetPasswordFragment in the common layout with
 * the toolbar hidden, and closes itself when a successful ResetTradePasswordEvent arrives on the
 * shared Otto bus.
 */
package com.dx168.efsmobile.trade.login;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.nortevio.tools.BusProvider;
import com.dx168.efsmobile.R;
import com.dx168.efsmobile.application.BaseActivity;
import com.squareup.otto.Subscribe;

public class ChangeTradePasswordActivity extends BaseActivity {
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common);
        ButterKnife.inject(this);
        context = this;

        // Registering here lets the bus deliver ResetTradePasswordEvent to onResetResultEvent.
        BusProvider.getInstance().register(this);
        pushFragment(new ResetPasswordFragment());
    }

    @Override
    protected void onInitToolBar(Toolbar toolbar) {
        super.onInitToolBar(toolbar);
        toolbar.setVisibility(View.GONE);
    }

    @Subscribe
    public void onResetResultEvent(Event.ResetTradePasswordEvent event){
        // A failed reset leaves the activity open.
        if(event.success){
            finish();
        }
    }
}
