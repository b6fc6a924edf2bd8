/*
 * Binds EditActivity's view fields to layout ids and connects its click handlers. inject looks up
 * each id through the finder on source, casts the view to the field's type and assigns it. For
 * five of the views it also attaches a DebouncingOnClickListener that calls the matching
 * EditActivity method. reset sets all eleven fields back to null so the activity stops holding the
 * views.
 */
package com.dx168.efsmobile.me;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dx168.efsmobile.R;
import com.kyleduo.switchbutton.SwitchButton;

import de.hdodenhof.circleimageview.CircleImageView;

public class EditActivity$$ViewInjector {
  /**
   * The view variable is reused for every lookup. Each cast must match the layout's actual view
   * class, or a ClassCastException is thrown here.
   */
  public static void inject(ButterKnife.Finder finder, final EditActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_avatar, "field 'avatar'");
    target.avatar = (CircleImageView) view;
    // The description names both the field and the method, so the error reported for a missing
    // view names every binding that depends on it.
    view = finder.findRequiredView(source, R.id.tv_skip_setup, "field 'skipSetup' and method 'onSkipSetupClick'");
    target.skipSetup = (TextView) view;
    // The listener ignores the clicked view and calls the target method; the debouncing base class
    // drops a second tap that arrives before the first one has been dispatched.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onSkipSetupClick();
        }
      });
    view = finder.findRequiredView(source, R.id.pb_loading, "field 'loading'");
    target.loading = (ProgressBar) view;
    view = finder.findRequiredView(source, R.id.tv_progress_text, "field 'progressText'");
    target.progressText = (TextView) view;
    view = finder.findRequiredView(source, R.id.rl_avatar, "field 'avatarLayout' and method 'onChangeAvatarClick'");
    target.avatarLayout = (RelativeLayout) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onChangeAvatarClick();
        }
      });
    // A tap on the nickname row opens ChangeNicknameActivity through setNickName.
    view = finder.findRequiredView(source, R.id.rl_nickname, "field 'nicknameLayout' and method 'setNickName'");
    target.nicknameLayout = (RelativeLayout) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.setNickName();
        }
      });
    view = finder.findRequiredView(source, R.id.tv_nickname, "field 'nicknameText'");
    target.nicknameText = (TextView) view;
    view = finder.findRequiredView(source, R.id.btn_confirm, "field 'confirmBtn' and method 'onConfirmClick'");
    target.confirmBtn = (Button) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onConfirmClick();
        }
      });
    // No click listener is attached to the switch; EditActivity installs its own checked-change
    // listener in initGesture.
    view = finder.findRequiredView(source, R.id.sb_gestureSwitch, "field 'gestureSwitch'");
    target.gestureSwitch = (SwitchButton) view;
    view = finder.findRequiredView(source, R.id.rl_setGesturePwd, "field 'setGesturePwdLayout' and method 'onSetGestureClick'");
    target.setGesturePwdLayout = (RelativeLayout) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onSetGestureClick();
        }
      });
    view = finder.findRequiredView(source, R.id.tv_setGesturePwdLabel, "field 'setGestureText'");
    target.setGestureText = (TextView) view;
  }

  /**
   * Clears the same eleven fields that inject assigns, so a field added to inject also needs a
   * line here.
   */
  public static void reset(EditActivity target) {
    target.avatar = null;
    target.skipSetup = null;
    target.loading = null;
    target.progressText = null;
    target.avatarLayout = null;
    target.nicknameLayout = null;
    target.nicknameText = null;
    target.confirmBtn = null;
    target.gestureSwitch = null;
    target.setGesturePwdLayout = null;
    target.setGestureText = null;
  }
}
