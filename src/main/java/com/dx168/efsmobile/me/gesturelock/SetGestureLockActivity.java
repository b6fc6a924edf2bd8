/*
 * Drives a CustomLockView in its default non-check mode through two draws. The first completed
 * pattern is kept in firstIndexs and the second is compared with it; a mismatch starts over from
 * the first draw. Only a match reaches save, which stores the pattern through LockUtil for the
 * logged-in trade account. The bootFlag extra only changes the title.
 */
package com.dx168.efsmobile.me.gesturelock;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;
import android.widget.Toast;

import com.dx168.efsmobile.R;
import com.dx168.efsmobile.application.BaseActivity;
import com.dx168.efsmobile.me.Event;
import com.nortevio.tools.BusProvider;
import com.nortevio.tools.UserHelper;

import java.util.Arrays;

/**
 * Sets a new gesture pattern for the trade account: drawn once, then again to confirm. Saving it
 * turns the lock on, resets the tries and the cooldown, posts SetGestureEvent and returns
 * RESULT_OK. Extra bootFlag "forget" (after the identity check) replaces a forgotten pattern.
 */
public class SetGestureLockActivity extends BaseActivity {
    private static final String BOOT_FORGET = "forget";
    private String bootFlag;
    /**
     * Null while waiting for the first draw; set by that draw and reset to null by a mismatch.
     */
    private int[] firstIndexs;
    private TextView tvWarn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so that bootFlag is already set if onInitToolBar runs from
        // there.
        bootFlag = getIntent().getStringExtra(GestureLockActivity.BOOT_FLAG);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setgesturelock);
        tvWarn = (TextView) findViewById(R.id.tvWarn);
        tvWarn.setText("请绘制手势密码，至少连接4个点");
        CustomLockView lockView = (CustomLockView) findViewById(R.id.cl);
        lockView.setOnCompleteListener(new CustomLockView.OnCompleteListener() {
            @Override
            public void onComplete(int[] indexs) {
                if (firstIndexs == null) {
                    firstIndexs = indexs;
                    tvWarn.setText("请再次绘制手势密码");
                } else if (Arrays.equals(firstIndexs, indexs)) {
                    save(indexs);
                } else {
                    firstIndexs = null;
                    tvWarn.setText("两次绘制不一致，请重新绘制");
                }
            }

            // The view is never put into check mode here, so fail(true) and this callback are
            // never reached; only too-short patterns are reported.
            @Override
            public void onError() {
            }

            @Override
            public void onTooLess() {
                // A too-short draw leaves firstIndexs as it was, so only the current step is
                // repeated.
                tvWarn.setText("至少连接4个点，请重新绘制");
            }
        });
    }

    private void save(int[] indexs) {
        String account = UserHelper.getInstance(this).getUser().getTradeAccount();
        LockUtil.savePwd(this, account, indexs);
        LockUtil.setPwdStatus(this, account, true);
        // Called after saving to restore all attempts and drop any cooldown left from failed
        // checks of an older pattern.
        LockUtil.initConfig(this, account);
        BusProvider.getInstance().post(new Event.SetGestureEvent());
        Toast.makeText(this, "手势密码设置成功", Toast.LENGTH_SHORT).show();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onInitToolBar(Toolbar toolbar) {
        setTitle(BOOT_FORGET.equals(bootFlag) ? "重置手势密码" : "设置手势密码");
        toolbar.setNavigationIcon(R.drawable.ic_action_back);
    }
}
