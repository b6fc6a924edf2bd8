/*
 * Binds TradeForgetCheckFragment's views and handlers. Each required view is looked up in source
 * and stored in a fragment field. Text changes in the ID field are forwarded to
 * onIdentificationTextChange, and clicks on the next-step view reach onClick through a debouncing
 * listener. reset clears the same five fields, so the fragment holds no view references after its
 * view is gone.
 */
package com.dx168.efsmobile.trade.login;

import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dx168.efsmobile.R;

// Generated code from Butter Knife. Do not modify!
public class TradeForgetCheckFragment$$ViewInjector {
  public static void inject(final ButterKnife.Finder finder, final com.dx168.efsmobile.trade.login.TradeForgetCheckFragment target, Object source) {
    View view;
    // findRequiredView uses the description string in its error if the view is absent.
    view = finder.findRequiredView(source, R.id.identification_edit_text, "field 'identificationEditText' and method 'onIdentificationTextChange'");
    target.identificationEditText = (EditText) view;
    ((TextView) view).addTextChangedListener(new android.text.TextWatcher() {
      @Override
      public void onTextChanged(
          CharSequence p0,
          int p1,
          int p2,
          int p3) {
        target.onIdentificationTextChange(p0);
      }
      @Override
      public void beforeTextChanged(
          CharSequence p0,
          int p1,
          int p2,
          int p3) {
      }
      @Override
      public void afterTextChanged(
          android.text.Editable p0) {
      }
    });
    view = finder.findRequiredView(source, R.id.next_step_text_view, "field 'nextStepTextView' and method 'onClick'");
    target.nextStepTextView = (TextView) view;
    // Butter Knife's debouncing listener drops a rapid repeat click, so a double tap does not
    // start two account lookups.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClick();
        }
      });
    target.pbLoading = (ProgressBar) finder.findRequiredView(source, R.id.pb_loading, "field 'pbLoading'");
    view = finder.findRequiredView(source, R.id.text, "field 'text'");
    target.text = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_empty, "field 'textEmpty'");
    target.textEmpty = (TextView) view;
  }

  public static void reset(com.dx168.efsmobile.trade.login.TradeForgetCheckFragment target) {
    target.identificationEditText = null;
    target.nextStepTextView = null;
    target.pbLoading = null;
    target.text = null;
    target.textEmpty = null;
  }
}
