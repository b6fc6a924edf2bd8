package com.dx168.efsmobile.me;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.nortevio.data.e.Server;
import com.nortevio.quotation.MessageProxy;
import com.nortevio.tools.Util;
import com.dx168.efsmobile.R;
import com.dx168.efsmobile.application.BaseActivity;
import com.dx168.efsmobile.checkUpdate.UpdateManager;
import com.dx168.efsmobile.me.feedback.FeedbackActivity;
import com.dx168.efsmobile.webview.SimpleWebViewActivity;
import com.belromex.library.provider.ApiFactory;
import com.belromex.library.provider.Domain;
import com.belromex.library.provider.PageDomain;
import com.belromex.library.provider.pageConfig.PageDomainType;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import org.joda.time.LocalTime;

public class AboutActivity extends BaseActivity {

    @InjectView(R.id.tv_app_version)
    TextView appVersion;

    @InjectView(R.id.tv_copyright)
    TextView copyright;

    @InjectView(R.id.tv_service_phone)
    TextView phoneNumber;


    /**
     * A non-null value means a counting cycle is running; it is cleared in onPause.
     */
    private Timer timer;
    /**
     * This is atomic because taps increment it on the main thread while the timer thread reads and
     * zeroes it.
     */
    private final AtomicInteger count = new AtomicInteger();
    /**
     * Being static, the chosen environment outlives this activity instance for as long as the
     * process runs.
     */
    private static boolean isDebug = false; //默认非测试环境

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ButterKnife.inject(this);

        phoneNumber.setText(Util.getPhoneNumber(this));
        appVersion.setText("1.1.5");
        copyright.setText("Copyright © " + new LocalTime().toDateTimeToday().getYear()+" Example Company Ltd.");
    }

    @OnClick(R.id.rl_service_usage)
    public void onServiceAndUsageClick(View view) {
        Intent intent = new Intent(this, SimpleWebViewActivity.class);
        intent.putExtra("url", PageDomain.get(PageDomainType.APP_USAGE));
        intent.putExtra("title", "服务与使用条款");
        startActivity(intent);
    }

    @OnClick(R.id.rl_service_phone)
    public void onPhoneCallClick() {
        Server server = Util.getServer(this);
        // The number comes from the server config rather than from the shown text. ACTION_DIAL
        // only opens the dialer with the number filled in and does not place the call.
        Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + server.phoneNumber));// 跳转到拨号界面
        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(callIntent);
    }

    @OnClick(R.id.rl_suggestion)
    public void onSuggestionClick() {
        startActivity(new Intent(this, FeedbackActivity.class));
    }

    @OnClick(R.id.rl_check_upgrade)
    public void onUpgradeClick() {
        Toast.makeText(this, "正在检查, 请稍后..", Toast.LENGTH_SHORT).show();
        new UpdateManager(this, true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(timer != null){
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onInitToolBar(Toolbar toolbar) {
        setTitle("");
        toolbar.setNavigationIcon(R.drawable.ic_action_back);
        toolbar.setBackgroundColor(getResources().getColor(android.R.color.transparent));
    }

    /**
     * 3秒内连续点击达到5次时切换测试/正式环境
     */
    @OnClick(R.id.tv_copyright)
    public void onAboutClick(View view){
        // The first click creates a timer whose task runs at once, then every 3000 ms. Each run
        // takes and resets count in one step and toggles the environment if it had reached 5.
        // Clicks are therefore counted per 3-second window between runs.
        count.incrementAndGet();

        if(timer == null){
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // getAndSet reads and zeroes the count in one step, so a tap landing between
                    // read and reset is not lost. For example, taps at 0.5, 1, 1.5, 2 and 2.5
                    // seconds after one run give 5 and toggle at the next run.
                    if (count.getAndSet(0) >= 5) {
                        // The toast and the switch are posted to the UI thread because this task
                        // runs on the Timer's own thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(isDebug){
                                    isDebug = false;
                                    Toast.makeText(AboutActivity.this, "芝麻开门，切换到正式环境", Toast.LENGTH_LONG).show();
                                }else{
                                    isDebug = true;
                                    Toast.makeText(AboutActivity.this, "芝麻开门，切换到测试环境", Toast.LENGTH_LONG).show();
                                }
                                switchEnvironment(isDebug);
                            }
                        });
                    }
                }
            }, 0, 3000);
        }
    }

    /**
     * The parameter shadows the static field; its caller passes the value it has just toggled.
     */
    private void switchEnvironment(boolean isDebug){
        Domain.setIsDebug(isDebug);
        Server server = Server.from(Util.getCompanyId(this));
        Domain.setDOMAIN(server);
        ApiFactory.clear();
        MessageProxy.getInstance().syncCategories();
    }
}
