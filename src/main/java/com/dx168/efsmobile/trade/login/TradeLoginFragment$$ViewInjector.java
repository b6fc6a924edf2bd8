/*
 * Binds the trade login fragment's widgets from its inflated layout and sends their text changes
 * and clicks back to the fragment. `inject` fills every field and attaches every listener in one
 * pass, and `reset` sets the same fields back to null. Each lookup is required, so a layout
 * without one of these ids fails during injection instead of leaving a null field for later code
 * to hit.
 */
package com.dx168.efsmobile.trade.login;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dx168.efsmobile.R;

public class TradeLoginFragment$$ViewInjector {
    /**
     * The one `view` variable is reused for each lookup. The `final` target is captured by the
     * anonymous listeners, so every callback goes to the fragment instance that was injected.
     */
    public static void inject(ButterKnife.Finder finder, final com.dx168.efsmobile.trade.login.TradeLoginFragment target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.et_account, "field 'account' and method 'onAccountTextChange'");
        target.account = (EditText) view;
        ((TextView) view).addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) { }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                target.onAccountTextChange(s);
            }
        });
        view = finder.findRequiredView(source, R.id.et_password, "field 'password' and method 'onPasswordTextChange'");
        target.password = (EditText) view;
        ((TextView) view).addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) { }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                target.onPasswordTextChange(s);
            }
        });
        view = finder.findRequiredView(source, R.id.pb_loading, "field 'loading'");
        target.loading = (ProgressBar) view;
        view = finder.findRequiredView(source, R.id.tv_reset_password, "field 'resetPassword' and method 'onResetPasswordClick'");
        target.resetPassword = (TextView) view;
        // The debouncing listener drops a click that arrives while an earlier debounced click is
        // still being handled, so a fast double tap reaches the fragment only once.
        view.setOnClickListener(
            new DebouncingOnClickListener() {
                @Override public void doClick(View p0) {
                    target.onResetPasswordClick();
                }
            });
        view = finder.findRequiredView(source, R.id.btn_confirm, "field 'confirmBtn' and method 'onConfirmClick'");
        target.confirmBtn = (Button) view;
        view.setOnClickListener(
            new DebouncingOnClickListener() {
                @Override public void doClick(View p0) {
                    target.onConfirmClick();
                }
            });
        view = finder.findRequiredView(source, R.id.iv_clear, "field 'clearPhoneNumber' and method 'onClearPhoneNumberClick'");
        target.clearPhoneNumber = (ImageView) view;
        view.setOnClickListener(
            new DebouncingOnClickListener() {
                @Override public void doClick(View p0) {
                    target.onClearPhoneNumberClick();
                }
            });
        // The underline is bound as a plain `View` with no listener; the fragment only toggles its
        // visibility.
        view = finder.findRequiredView(source, R.id.v_underline, "field 'underLine'");
        target.underLine = view;
    }

    /**
     * After this runs, the fragment must not touch these fields. `onDestroyView` cancels the login
     * subscription before calling `reset`, so no pending login callback reaches a nulled widget.
     */
    public static void reset(com.dx168.efsmobile.trade.login.TradeLoginFragment target) {
        target.account = null;
        target.password = null;
        target.loading = null;
        target.resetPassword = null;
        target.confirmBtn = null;
        target.clearPhoneNumber = null;
        target.underLine = null;
    }
}
