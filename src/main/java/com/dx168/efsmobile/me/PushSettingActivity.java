/*
 * Settings screen for push notifications. It loads the common single-fragment layout, shows a
 * PushSettingFragment in it, and hides the quote-push red dot, so opening this screen clears that
 * dot.
 */
package com.dx168.efsmobile.me;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.WindowManager;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.dx168.efsmobile.R;
import com.dx168.efsmobile.application.BaseActivity;
import com.dx168.efsmobile.redot.RedDotHelper;

public class PushSettingActivity extends BaseActivity {
    private static final String TAG = "PushSettingActivity";

    @InjectView(R.id.common_toolbar)
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The soft keyboard starts hidden, and the window resizes when the keyboard appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_common);
        ButterKnife.inject(this);
        pushFragment(new PushSettingFragment());
        RedDotHelper.hide(this, RedDotHelper.Type.QUOTE_PUSH);
    }

    @Override
    protected void onInitToolBar(Toolbar toolbar) {
        setTitle(getString(R.string.title_pushSetting));
        toolbar.setNavigationIcon(R.drawable.ic_action_back);
    }
}
