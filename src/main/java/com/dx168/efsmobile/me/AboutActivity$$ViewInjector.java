/*
 * Binds AboutActivity's views by looking up each id in the source and throwing, with the quoted
 * field or method description, if one is missing. It stores three TextViews in the activity's
 * fields and attaches debouncing click listeners that call the activity's handlers. reset clears
 * only those three fields; the listeners stay on the views.
 */
package com.dx168.efsmobile.me;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dx168.efsmobile.R;

public class AboutActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.dx168.efsmobile.me.AboutActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_app_version, "field 'appVersion'");
    target.appVersion = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_copyright, "field 'copyright' and method 'onAboutClick'");
    target.copyright = (TextView) view;
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onAboutClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_service_phone, "field 'phoneNumber'");
    target.phoneNumber = (TextView) view;
    view = finder.findRequiredView(source, R.id.rl_service_usage, "method 'onServiceAndUsageClick'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onServiceAndUsageClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.rl_service_phone, "method 'onPhoneCallClick'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          // onPhoneCallClick, onSuggestionClick and onUpgradeClick take no argument, so the
          // clicked view is not passed on to them.
          target.onPhoneCallClick();
        }
      });
    view = finder.findRequiredView(source, R.id.rl_suggestion, "method 'onSuggestionClick'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onSuggestionClick();
        }
      });
    view = finder.findRequiredView(source, R.id.rl_check_upgrade, "method 'onUpgradeClick'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onUpgradeClick();
        }
      });
  }

  public static void reset(com.dx168.efsmobile.me.AboutActivity target) {
    target.appVersion = null;
    target.copyright = null;
    target.phoneNumber = null;
  }
}
