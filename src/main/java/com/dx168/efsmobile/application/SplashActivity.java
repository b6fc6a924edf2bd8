/*
 * Runs the launch screen: a logo animation, then a startup step that initializes push, sets up the
 * server domain and may show the guide, then a hand-off to MainActivity or to a notification's
 * target. Leaving waits on two flags, guideShown and serverInit, which are set from different
 * places: the startup step, the domain broadcasts, the guide button event on the bus and restored
 * state. checkAndShowNextActivity is called after each of them and acts only once both flags are
 * true. The startup step is posted with a delay after the logo animation ends.
 */
package com.dx168.efsmobile.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.nortevio.data.Agent;
import com.nortevio.data.e.Server;
import com.nortevio.tools.AppUtil;
import com.nortevio.tools.BusProvider;
import com.nortevio.tools.SharedPreferenceUtil;
import com.nortevio.tools.Util;
import com.nortevio.tracker.LogData;
import com.nortevio.tracker.Tracker;
import com.dx168.efsmobile.R;
import com.dx168.efsmobile.application.guide.GuideFragment;
import com.dx168.efsmobile.application.guide.GuidePageFragment;
import com.dx168.efsmobile.me.Event;
import com.dx168.efsmobile.notification.NotificationNavigation;
import com.dx168.efsmobile.notification.NotificationUtil;
import com.igexin.sdk.PushManager;
import com.squareup.otto.Subscribe;
import com.belromex.library.provider.Domain;

public class SplashActivity extends BaseActivity {

    /**
     * Milliseconds, used both as each animation's length and as the delay between the logo
     * animation ending and the startup step, so the step runs about 2000 ms after the logo starts.
     */
    private static final int DURATION = 1000;

    /**
     * Intent extra that, when true, makes the hand-off build the notification's navigation intents
     * instead of opening MainActivity.
     */
    public static final String KEY_IS_NOTIFICATION_NAVIGATION = "is_notification_navigation";

    private int[] anims;
    private SurfaceView splashSurface;
    boolean guideShown = false;
    boolean serverInit = false;
    boolean animStart = false;
    // True from the posting of the startup step until it runs.
    boolean stepPending = false;
    private String firstUse = "first_use1.1.5";    //引导页只在首次启动或者版本更新的时候显示，key跟版本相关。
    /**
     * Preference key that reads true until the first startup step writes false, so app_init is
     * logged only on the startup step that finds it unset.
     */
    private String initialUse = "first_use";

    Handler handler = new Handler();
    /**
     * Startup step. The receiver is registered before setupServerDomain so that a domain broadcast
     * sent during setup has a listener. When MainActivity is already in the task, both flags are
     * forced true and the app goes straight on, without domain setup or the guide.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            stepPending = false;
            registerSetupServerBrocastReceiver();
            PushManager.getInstance().initialize(getApplicationContext());

            if(AppUtil.isActivityRemaining(SplashActivity.this, MainActivity.class.getName())) {

                serverInit = true;
                guideShown = true;

                checkAndShowNextActivity(1);
            } else {

                // True only when a stored agent id exists; otherwise serverInit stays false until
                // the receiver calls onFinishServer.
                serverInit = setupServerDomain();

                // The guide is shown while this key reads true, which is its default; it becomes
                // false when a guide button or login event is handled.
                if (SharedPreferenceUtil.getSharedPreference(getApplicationContext()).getBoolean(firstUse, true)) {
                    pushFragment(new GuideFragment());
                } else {
                    guideShown = true;
                    checkAndShowNextActivity(1);
                }

                if (SharedPreferenceUtil.getSharedPreference(getApplicationContext()).getBoolean(initialUse, true)) {
                    Tracker.getInstance(getApplicationContext()).addLog(new LogData.Builder(getApplicationContext()).event("app_init"));
                    SharedPreferenceUtil.getSharedPreference(getApplicationContext()).edit().putBoolean(initialUse, false).commit();
                }
            }
        }
    };

    /**
     * Completes domain setup. On success it stores the agent's server id and points Domain at that
     * server; on failure it falls back to Server.DX. Both paths then mark the server ready and try
     * to leave.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("dx_domain_setup")) {

                Agent agent = intent.getParcelableExtra("dx_agent");
                Util.setAgentId(SplashActivity.this, agent.serverId);
                Domain.setDOMAIN(Server.from(agent.serverId));
                onFinishServer();

            } else if (intent.getAction().equals("dx_domain_setup_fail")) {
                Util.setAgentId(SplashActivity.this, Server.DX.serverId);
                Domain.setDOMAIN(Server.DX);
                onFinishServer();
            }
        }
    };

    /**
     * Sets serverInit, loads launch activity data and retries the hand-off. It can run before
     * guideShown is set, and the hand-off then waits for the guide.
     */
    private void onFinishServer() {
        serverInit = true;
        LaunchActivityHandler.getInstance(getApplicationContext()).loadLaunchActivity();
        checkAndShowNextActivity(1);
    }

    private void initAnim() {
        ImageView iv_logo = (ImageView) SplashActivity.this.findViewById(R.id.iv_logo);
        ImageView iv_companyName = (ImageView) SplashActivity.this.findViewById(R.id.iv_companyName);
        final ImageView iv_message = (ImageView) SplashActivity.this.findViewById(R.id.iv_message);
        iv_message.setVisibility(View.INVISIBLE);

        // The logo fades in from 0 while scaling from a quarter to full size around its centre,
        // and the company name fades in over the same 1000 ms.
        AnimationSet animationSet = new AnimationSet(true);
        final AlphaAnimation aa1 = new AlphaAnimation(0, 1);
        aa1.setDuration(DURATION);
        aa1.setFillAfter(true);
        aa1.setRepeatCount(0);

        final AlphaAnimation aa = new AlphaAnimation(0, 1);
        aa.setDuration(DURATION);
        aa.setFillAfter(true);
        aa.setRepeatCount(0);

        final AlphaAnimation aa2 = new AlphaAnimation(0, 1);
        aa2.setDuration(DURATION);
        aa2.setFillAfter(true);
        animationSet.addAnimation(aa);
        aa2.setRepeatCount(0);

        ScaleAnimation sa = new ScaleAnimation(0.25f, 1.0f, 0.25f, 1.0f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        sa.setDuration(DURATION);
        animationSet.addAnimation(sa);
        animationSet.setRepeatCount(0);
        animationSet.setFillAfter(true);

        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animStart = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animStart = false;
                iv_message.startAnimation(aa2);
                iv_message.setVisibility(View.VISIBLE);
                stepPending = true;
                handler.postDelayed(runnable, DURATION);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        iv_logo.startAnimation(animationSet);
        iv_companyName.startAnimation(aa1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);
        // Lets onGuideButtonClick and onLoginSucceed receive bus events; onDestroy unregisters.
        BusProvider.getInstance().register(this);
        initAnim();
    }


    /**
     * Returns true when the server is known at once. A stored agent id other than -1 overrides the
     * channel: the domain is set and onFinishServer runs immediately. Otherwise the channel number
     * goes to Domain.setupServerDomain and the result is false.
     */
    private boolean setupServerDomain() {
        boolean ret = false;
        int serverId;

        int local = Util.getAgentId(this);
        //本地覆盖
        if (local != -1) {
            serverId = local;
            Domain.setDOMAIN(Server.from(serverId));
            onFinishServer();
            ret = true;
        } else {
            serverId = com.dx168.efsmobile.utils.Util.getChannel(this);
            Domain.setupServerDomain(this, serverId);
        }
        return ret;
    }

    private void registerSetupServerBrocastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("dx_domain_setup");
        intentFilter.addAction("dx_domain_setup_fail");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Retries the hand-off on return to this screen, for example when restored state already
        // holds both flags. It is skipped when MainActivity is in the task, because the startup
        // step handles that case.
        if(!AppUtil.isActivityRemaining(this, MainActivity.class.getName())) {
            checkAndShowNextActivity(1);
        }
        // Posts again a startup step that onSaveInstanceState dropped.
        if (stepPending) {
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, DURATION);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps the newest intent so that the notification check in checkAndShowNextActivity reads
        // its extra.
        setIntent(intent);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a pending step from running after the activity is gone.
        handler.removeCallbacks(runnable);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        BusProvider.getInstance().unregister(this);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Drops the pending startup step, which onResume posts again. Only the two flags are saved,
        // and onRestoreInstanceState puts them back.
        handler.removeCallbacks(runnable);
        super.onSaveInstanceState(outState);
        outState.putBoolean("guideShown", guideShown);
        outState.putBoolean("serverInit", serverInit);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            guideShown = savedInstanceState.getBoolean("guideShown");
            serverInit = savedInstanceState.getBoolean("serverInit");
        }
    }

    /**
     * Does nothing until both flags are true. index comes from the guide button: 0 opens
     * MainActivity with bootFlag "register", and a positive value opens it without extras; every
     * other caller passes 1. A notification launch ignores index. The activity then finishes with
     * no transition animation.
     */
    private void checkAndShowNextActivity(int index) {
        if (guideShown && serverInit) {

            //是否从推送通知过来的
            Intent intent = getIntent();
            if (intent != null && intent.getBooleanExtra(KEY_IS_NOTIFICATION_NAVIGATION, false)) {
                NotificationUtil.launchNotificationNav(
                        getApplicationContext(),
                        NotificationNavigation.getInstance().buildIntents(getApplicationContext(), intent, true));
            } else {
                if (index > 0) {
                    Intent i = new Intent();
                    i.setClass(SplashActivity.this, MainActivity.class);
                    startActivity(i);
                } else {
                    Intent i = new Intent();
                    i.setClass(SplashActivity.this, MainActivity.class);
                    i.putExtra("bootFlag", "register");
                    startActivity(i);
                }
            }
            finish();
            overridePendingTransition(0, 0);
        }
    }

    //引导页按钮点击事件
    @Subscribe
    public void onGuideButtonClick(GuidePageFragment.GuideButtonEvent event) {
        // Stores that the guide was seen so later launches skip it, then tries to leave with the
        // button's index.
        SharedPreferenceUtil.getSharedPreference(getApplicationContext()).edit().putBoolean(firstUse, false).commit();
        guideShown = true;
        checkAndShowNextActivity(event.getIndex());
    }

    @Subscribe
    public void onLoginSucceed(Event.LoginEvent event) {
        // Marks the guide as seen without leaving; a later hand-off check, from onFinishServer or
        // onResume, completes the launch.
        SharedPreferenceUtil.getSharedPreference(getApplicationContext()).edit().putBoolean(firstUse, false).commit();
        guideShown = true;
    }
}
