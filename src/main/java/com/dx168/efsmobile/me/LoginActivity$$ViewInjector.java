/*
 * Binds LoginActivity's view fields to the views in its inflated layout and routes their text and
 * click events to the activity's handler methods. inject looks up each required view by id, stores
 * it in the matching field cast to its widget type, and attaches a listener that calls back into
 * the same target. reset later nulls those fields. inject has to run after the layout is set,
 * because every lookup is required and a missing id fails the whole binding.
 */
package com.dx168.efsmobile.me;

import android.view.View;

import butterknife.ButterKnife;

import com.dx168.efsmobile.R;

public class LoginActivity$$ViewInjector {
  /**
   * The single view local is reused for each lookup. The description string names the field and
   * the method, so a failed lookup reports which binding found no view.
   */
  public static void inject(ButterKnife.Finder finder, final com.dx168.efsmobile.me.LoginActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.et_account, "field 'account' and method 'onAccountTextChange'");
    target.account = (android.widget.EditText) view;
    ((android.widget.TextView) view).addTextChangedListener(
      new android.text.TextWatcher() {
        @Override public void onTextChanged(
          java.lang.CharSequence p0,
          int p1,
          int p2,
          int p3
        ) {
          target.onAccountTextChange(p0);
        }
        @Override public void beforeTextChanged(
          java.lang.CharSequence p0,
          int p1,
          int p2,
          int p3
        ) {
        }
        @Override public void afterTextChanged(
          android.text.Editable p0
        ) {
        }
      }
    );
    view = finder.findRequiredView(source, R.id.et_password, "field 'passwordET' and method 'onPasswordTextChange'");
    target.passwordET = (android.widget.EditText) view;
    ((android.widget.TextView) view).addTextChangedListener(
      new android.text.TextWatcher() {
        @Override public void onTextChanged(
          java.lang.CharSequence p0,
          int p1,
          int p2,
          int p3
        ) {
          target.onPasswordTextChange(p0);
        }
        @Override public void beforeTextChanged(
          java.lang.CharSequence p0,
          int p1,
          int p2,
          int p3
        ) {
        }
        @Override public void afterTextChanged(
          android.text.Editable p0
        ) {
        }
      }
    );
    // The progress bar is bound to a field only and gets no listener.
    view = finder.findRequiredView(source, R.id.pb_loading, "field 'loading'");
    target.loading = (android.widget.ProgressBar) view;
    view = finder.findRequiredView(source, R.id.tv_reset_password, "field 'resetPassword' and method 'onResetPasswordClick'");
    target.resetPassword = (android.widget.TextView) view;
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onResetPasswordClick();
        }
      });
    view = finder.findRequiredView(source, R.id.btn_confirm, "field 'confirmBtn' and method 'onConfirmClick'");
    target.confirmBtn = (android.widget.Button) view;
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onConfirmClick();
        }
      });
    view = finder.findRequiredView(source, R.id.iv_clear, "field 'clearPhoneNumber' and method 'onClearPhoneNumberClick'");
    target.clearPhoneNumber = (android.widget.ImageView) view;
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClearPhoneNumberClick();
        }
      });
    view = finder.findRequiredView(source, R.id.ll_register_tip, "field 'registerLayout' and method 'onRegisterClick'");
    target.registerLayout = (android.widget.LinearLayout) view;
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onRegisterClick();
        }
      });
  }
  /**
   * Only the view references are cleared. The listeners attached in inject stay on the views.
   */
  public static void reset(com.dx168.efsmobile.me.LoginActivity target) {
    target.account = null;
    target.passwordET = null;
    target.loading = null;
    target.resetPassword = null;
    target.confirmBtn = null;
    target.clearPhoneNumber = null;
    target.registerLayout = null;
  }
}
