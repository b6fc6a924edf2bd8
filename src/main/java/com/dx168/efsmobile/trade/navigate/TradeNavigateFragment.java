/*
 * Inflates the navigation screen and wires three buttons: close finishes the host activity, open
 * account starts WebViewActivity with its open-account intent, and login hands control back to the
 * host.
 */
package com.dx168.efsmobile.trade.navigate;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dx168.efsmobile.R;
import com.dx168.efsmobile.application.BaseFragment;
import com.dx168.efsmobile.webview.WebViewActivity;

/**
 * The trade entry for users without a trade login: open an account, or go on to the login form
 * through the host's OnNavigatorListener.
 */
public class TradeNavigateFragment extends BaseFragment {

    /**
     * The host activity must implement this, because the login button casts getActivity() to it.
     */
    public interface OnNavigatorListener {
        void onShowLogin();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trade_navigate, container, false);
        view.findViewById(R.id.iv_navigate_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing ends the whole host activity, not only this fragment.
                getActivity().finish();
            }
        });
        view.findViewById(R.id.btn_navigate_open_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(WebViewActivity.buildOpenAccountIntent(getActivity()));
            }
        });
        // If the activity does not implement OnNavigatorListener, this click throws
        // ClassCastException.
        view.findViewById(R.id.btn_navigate_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OnNavigatorListener) getActivity()).onShowLogin();
            }
        });
        return view;
    }
}
