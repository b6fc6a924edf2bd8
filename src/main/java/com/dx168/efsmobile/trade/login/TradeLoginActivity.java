/*
 * Entry screen for the trading section, shown in the common layout. initPushFragment picks the
 * first fragment. The login form is shown when the show_login extra is set or the signed-in user
 * already has a trade account; otherwise the navigator is shown with the toolbar hidden. Login
 * outcomes arrive over the Otto bus. A successful TradeLoginEvent opens any pending activity and
 * finishes with RESULT_OK, while a ShowSignProtocolEvent detours through SecureProtocolActivity,
 * and the login is completed in onActivityResult. onResume closes the screen once TradeHelper
 * reports that no login is needed.
 */
package com.dx168.efsmobile.trade.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.nortevio.data.User;
import com.nortevio.tools.BusProvider;
import com.nortevio.tools.UserHelper;
import com.dx168.efsmobile.R;
import com.dx168.efsmobile.application.BaseActivity;
import com.dx168.efsmobile.application.DxApplication;
import com.dx168.efsmobile.chat.ChatHelper;
import com.dx168.efsmobile.me.LoginActivity;
import com.dx168.efsmobile.trade.navigate.TradeNavigateFragment;
import com.dx168.efsmobile.utils.Util;
import com.dx168.trade.TradeHelper;
import com.squareup.otto.Subscribe;

public class TradeLoginActivity extends BaseActivity implements TradeNavigateFragment.OnNavigatorListener {
    public static final String INTENT_SHOW_LOGIN = "show_login";
    public static final String SHOW_TRADE_LOGIN = "trade_login";
    /**
     * Request code that links the SecureProtocolActivity result back to onActivityResult.
     */
    public static final int REQUEST_SIGN_SECURE_PROCOTOL = 5760;

    @InjectView(R.id.common_status_bar)
    View commonStatusBar;
    @InjectView(R.id.common_toolbar)
    Toolbar commonToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common);
        ButterKnife.inject(this);
        // Pairs with the unregister in onDestroy; both bus subscribers below depend on this
        // registration.
        BusProvider.getInstance().register(this);

        // Only a fresh start picks the first fragment here; onNewIntent repeats the choice for
        // later intents.
        if (savedInstanceState == null) {
            initPushFragment(getIntent().getExtras());
        }
    }

    private void initTitle(boolean hideToolbar) {
        if (hideToolbar) {
            commonToolbar.setVisibility(View.GONE);
        } else {
            commonToolbar.setVisibility(View.VISIBLE);
        }

    }

    private void initIntent() {
        if (getIntent() == null || getIntent().getExtras() == null) {
            return;
        }

    }

    private void initPushFragment(Bundle extras) {
        boolean showLogin = false;
        if (extras != null) {
            showLogin = extras.getBoolean(INTENT_SHOW_LOGIN, false);
        }
        if (showLogin) {
            pushFragment(new TradeLoginFragment());
            initTitle(false);
        } else {
            // Example: a signed-in user without a trade account and no show_login extra gets
            // TradeNavigateFragment with the toolbar hidden.
            if (UserHelper.getInstance(this).isLogin()) {
                if (UserHelper.getInstance(this).isTradeAccount()) {
                    pushFragment(new TradeLoginFragment());
                    initTitle(false);
                } else {
                    pushFragment(new TradeNavigateFragment());
                    initTitle(true);
                }
            } else {
                pushFragment(new TradeNavigateFragment());
                initTitle(true);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent reruns the fragment choice with its own extras, but getIntent still returns
        // the original intent, which onLoginResultEvent reads.
        initPushFragment(intent.getExtras());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so coming back here once login has become unnecessary closes
        // the screen.
        if (!TradeHelper.isShouldGoToLogin(this)) {
            finish();
        }
    }

    @Override
    protected void onInitToolBar(Toolbar toolbar) {
        setTitle("交易");
        toolbar.setNavigationIcon(R.drawable.icon_close);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });

        TextView rightActionView = (TextView) toolbar.findViewById(R.id.common_toolbar_right_text_action);
        // The chat shortcut text appears only when Util.isShowChat allows it; otherwise the right
        // text view is hidden.
        if (Util.isShowChat(getApplicationContext())) {
            rightActionView.setVisibility(View.VISIBLE);
            rightActionView.setText("小秘书");

            rightActionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChatHelper.getInstance(TradeLoginActivity.this).goChat();
                }
            });

        } else {
            rightActionView.setVisibility(View.GONE);
        }

    }

    @OnClick(R.id.common_toolbar_right_action_container)
    public void onRightActionClick() {
        // The view injector binds this to the right action container; it opens chat the same way
        // as the text view's listener.
        ChatHelper.getInstance(this).goChat();
    }

    @Subscribe
    public void onLoginResultEvent(com.dx168.efsmobile.trade.Event.TradeLoginEvent event) {
        if (event.loginSuccess) {
            // The pending class name comes from the intent that started this activity; when it is
            // set, that activity opens after a successful login.
            String pending = getIntent().getStringExtra(LoginActivity.PENDING_ACTIVITY_CLASS_NAME);
            if (pending != null) {
                try {
                    startActivity(new Intent(this, Class.forName(pending)));
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * The login form found the protocol unsigned: the login completes in onActivityResult once it
     * is signed. An event without a user (from a silent re-login) has nothing to complete here.
     */
    @Subscribe
    public void onShowSignProtocol(Event.ShowSignProtocolEvent event) {
        if (event.user != null) {
            Intent intent = new Intent(this, SecureProtocolActivity.class);
            intent.putExtra(RESULT_DATA_USER, event.user);
            // The token travels with the user so that SecureProtocolActivity can return both in
            // its result intent.
            intent.putExtra(RESULT_DATA_TOKEN, event.token);
            startActivityForResult(intent, REQUEST_SIGN_SECURE_PROCOTOL);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SIGN_SECURE_PROCOTOL) {
            // SecureProtocolActivity returns its own launching intent, so data carries the user
            // and token put there in onShowSignProtocol.
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                User user = data.getParcelableExtra(RESULT_DATA_USER);
                String token = data.getStringExtra(RESULT_DATA_TOKEN);
                // Completes the login with empty first two strings, then posts both login events.
                // This activity's own onLoginResultEvent receives the trade event and finishes.
                LoginActivity.loginSuccess(this, "", "", user, token);
                BusProvider.getInstance().post(new com.dx168.efsmobile.trade.Event.TradeLoginEvent(true));
                BusProvider.getInstance().post(new com.dx168.efsmobile.me.Event.LoginEvent(true));
            } else {
                // Any other result, including leaving through the warning dialog, which sets no
                // result, signs the trade session out.
                TradeHelper.tradeSignOut(this);
            }
        }
    }

    public static final String RESULT_DATA_USER = "data_user";
    public static final String RESULT_DATA_TOKEN = "data_token";

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BusProvider.getInstance().unregister(this);
        DxApplication.JumpToLoginFragment = false;
    }

    @Override
    public void onShowLogin() {
        // Listener callback from the navigator; it shows the toolbar before pushing the login
        // form.
        initTitle(false);
        pushFragment(new TradeLoginFragment());
    }

    @Override
    protected void handleBack() {
        super.handleBack();
        // After the base back handling, the toolbar is hidden again, the state used with
        // TradeNavigateFragment.
        initTitle(true);
    }

}
