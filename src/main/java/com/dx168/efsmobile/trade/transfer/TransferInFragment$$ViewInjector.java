/*
 * Binds the transfer-in layout's views to the fragment's fields and wires two callbacks: text
 * changes in the amount field go to onAccountChange, and clicks on the confirm button go to
 * onConfirmClick. inject must run after the layout is inflated, because each view is looked up
 * with findRequiredView, which throws when the id is absent from source. reset clears every field
 * that inject set, so the fragment holds no views after its view is destroyed.
 */
package com.dx168.efsmobile.trade.transfer;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dx168.efsmobile.R;
import com.dx168.efsmobile.widgets.ResizeLinearLayout;

public class TransferInFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final TransferInFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.et_account, "field 'accountET' and method 'onAccountChange'");
    target.accountET = (EditText) view;
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      public void afterTextChanged(Editable s) {
      }

      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onAccountChange(s);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_confirm, "field 'confirmBtn' and method 'onConfirmClick'");
    target.confirmBtn = (TextView) view;
    // The debouncing listener suppresses rapid repeat clicks, so a double tap does not start the
    // confirm flow twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onConfirmClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_trade_bank, "field 'bankView'");
    target.bankView = (TextView) view;
    view = finder.findRequiredView(source, R.id.ll_resizeRoot, "field 'rootLayout'");
    target.rootLayout = (ResizeLinearLayout) view;
    view = finder.findRequiredView(source, R.id.tv_amountHint, "field 'hintTv'");
    target.hintTv = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_bankName, "field 'bankNameView'");
    target.bankNameView = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_cardNo, "field 'cardNoView'");
    target.cardNoView = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_hint, "field 'hintView'");
    target.hintView = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_timeHint, "field 'timeHintView'");
    target.timeHintView = (TextView) view;
    view = finder.findRequiredView(source, R.id.iv_bankIcon, "field 'iconImg'");
    target.iconImg = (ImageView) view;
    view = finder.findRequiredView(source, R.id.rl_bankInfo, "field 'bankInfoLayout'");
    target.bankInfoLayout = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.bottom_view, "field 'bottomView'");
    target.bottomView = view;
  }

  /**
   * Mirrors inject field for field. A binding added there needs a matching null assignment here.
   */
  public static void reset(TransferInFragment target) {
    target.accountET = null;
    target.confirmBtn = null;
    target.bankView = null;
    target.rootLayout = null;
    target.hintTv = null;
    target.bankNameView = null;
    target.cardNoView = null;
    target.hintView = null;
    target.timeHintView = null;
    target.iconImg = null;
    target.bankInfoLayout = null;
    target.bottomView = null;
  }
}
