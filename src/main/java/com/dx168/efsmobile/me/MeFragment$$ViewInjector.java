/*
 * Binds the views of the account screen's layout to fields of a MeFragment and routes their clicks
 * to its handler methods, and it can later undo the field binding. inject looks up each id in the
 * given source through the Finder, casts the view to the field's type and, for clickable entries,
 * attaches a DebouncingOnClickListener that calls the matching method on target. reset nulls every
 * field that inject assigned but leaves the listeners on the views. MeFragment calls inject from
 * onCreateView and reset from onDestroyView, so the fields are usable only between those two
 * calls.
 */
package com.dx168.efsmobile.me;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dx168.efsmobile.R;
import com.dx168.efsmobile.me.widget.MeItemLayout;

import de.hdodenhof.circleimageview.CircleImageView;

public class MeFragment$$ViewInjector {
  /**
   * target is final because each anonymous listener captures it. source is the root view that
   * MeFragment passes in. Each description string is used only in the error that findRequiredView
   * throws when an id is absent from the layout, so a missing id fails here rather than later.
   */
  public static void inject(ButterKnife.Finder finder, final com.dx168.efsmobile.me.MeFragment target, Object source) {
    View view;
    // The description names both the field and the method, so a missing view points at both
    // bindings. The view stays in the local variable so the listener can be attached after the
    // cast.
    view = finder.findRequiredView(source, R.id.toolbar_right_text_action, "field 'toolbarRightTextAction' and method 'onRightActionClick'");
    target.toolbarRightTextAction = (TextView) view;
    // The debouncing listener drops repeat clicks that arrive in quick succession, so a double tap
    // runs the handler only once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onRightActionClick();
        }
      });
    // Field-only bindings cast the lookup result directly. If the layout declares a different
    // widget type at this id, inject fails here with a ClassCastException.
    target.loginUserContainer = (LinearLayout) finder.findRequiredView(source, R.id.ll_loginUserContainer, "field 'loginUserContainer'");
    view = finder.findRequiredView(source, R.id.ll_login_register, "field 'loginRegisterLayout'");
    target.loginRegisterLayout = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.tv_nickname, "field 'nickname'");
    target.nickname = (TextView) view;
    view = finder.findRequiredView(source, R.id.rl_feedback, "field 'feedbackLayout' and method 'onFeedbackClick'");
    // The layout must declare a MeItemLayout at rl_feedback, or this cast fails.
    target.feedbackLayout = (MeItemLayout) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onFeedbackClick();
        }
      });
    view = finder.findRequiredView(source, R.id.rl_about, "field 'aboutLayout' and method 'onAboutClick'");
    target.aboutLayout = (MeItemLayout) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onAboutClick();
        }
      });
    // This id is cast to TextView, so the layout element at rl_logout must be a TextView or a
    // subclass of it, whatever its prefix suggests.
    target.logoutLayout = (TextView) finder.findRequiredView(source, R.id.rl_logout, "field 'logoutLayout'");
    view = finder.findRequiredView(source, R.id.iv_loading, "field 'loadingView'");
    target.loadingView = (ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_avatar, "field 'avatar'");
    target.avatar = (CircleImageView) view;
    view = finder.findRequiredView(source, R.id.rl_modify_trade_password, "field 'motifyTradePasswordView' and method 'onModifyTradePassword'");
    target.motifyTradePasswordView = (MeItemLayout) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onModifyTradePassword();
        }
      });
    view = finder.findRequiredView(source, R.id.rl_pushSetting, "field 'pushSettingLayout' and method 'onPushSetting'");
    target.pushSettingLayout = (MeItemLayout) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onPushSetting();
        }
      });
    target.nickNameRightImg = (ImageView) finder.findRequiredView(source, R.id.iv_nickname_right, "field 'nickNameRightImg'");
    view = finder.findRequiredView(source, R.id.v_topDivider, "field 'topDivider'");
    // No cast is needed because topDivider is declared as a plain View.
    target.topDivider = view;
    view = finder.findRequiredView(source, R.id.rl_school, "field 'rlSchool' and method 'onSchoolClick'");
    target.rlSchool = (RelativeLayout) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onSchoolClick();
        }
      });
    target.recyclerView = (RecyclerView) finder.findRequiredView(source, R.id.recycler_view, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.btn_open_account, "field 'btnOpenAccount' and method 'onOpenAccountClick'");
    target.btnOpenAccount = (Button) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onOpenAccountClick();
        }
      });
    target.rlOpenAccount = (RelativeLayout) finder.findRequiredView(source, R.id.rl_open_account, "field 'rlOpenAccount'");
    view = finder.findRequiredView(source, R.id.rl_personSetting, "field 'rlPersonSetting' and method 'onEditBtnClick'");
    target.rlPersonSetting = (MeItemLayout) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onEditBtnClick();
        }
      });
    view = finder.findRequiredView(source, R.id.rl_changeHost, "field 'rlChangeHost' and method 'changeHost'");
    target.rlChangeHost = (MeItemLayout) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.changeHost();
        }
      });
    // Like the other rows, rl_changeHost and rl_makeTokenError are required, so the layout must
    // contain both even though their handlers change environment and token state.
    view = finder.findRequiredView(source, R.id.rl_makeTokenError, "field 'rlMakeTokenError' and method 'makeTokenError'");
    target.rlMakeTokenError = (MeItemLayout) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.makeTokenError();
        }
      });
    // This is a click-only binding with no field, so reset has nothing to clear for it. tv_login
    // and tv_register both invoke onLoginClick.
    view = finder.findRequiredView(source, R.id.tv_login, "method 'onLoginClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onLoginClick();
        }
      });
    view = finder.findRequiredView(source, R.id.tv_register, "method 'onLoginClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onLoginClick();
        }
      });
    // rl_update has no field either. Its listener is the last one attached, and it calls
    // onUpdateClick.
    view = finder.findRequiredView(source, R.id.rl_update, "method 'onUpdateClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onUpdateClick();
        }
      });
  }

  /**
   * Nulls all twenty bound fields so the fragment stops referencing the destroyed view hierarchy.
   * The click listeners stay on the old views and are not removed.
   */
  public static void reset(com.dx168.efsmobile.me.MeFragment target) {
    target.toolbarRightTextAction = null;
    target.loginUserContainer = null;
    target.loginRegisterLayout = null;
    target.nickname = null;
    target.feedbackLayout = null;
    target.aboutLayout = null;
    target.logoutLayout = null;
    target.loadingView = null;
    target.avatar = null;
    target.motifyTradePasswordView = null;
    target.pushSettingLayout = null;
    target.nickNameRightImg = null;
    target.topDivider = null;
    target.rlSchool = null;
    target.recyclerView = null;
    target.btnOpenAccount = null;
    target.rlOpenAccount = null;
    target.rlPersonSetting = null;
    target.rlChangeHost = null;
    target.rlMakeTokenError = null;
  }
}
