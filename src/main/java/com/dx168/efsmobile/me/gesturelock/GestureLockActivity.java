/*
 * Checks the current user's stored gesture pattern, then either opens SetGestureLockActivity to
 * set a new one or returns RESULT_OK to the caller. bootFlag from the intent extras picks the
 * title, whether back asks for confirmation, and what a correct pattern leads to. The stored
 * pattern, remaining tries and cooldown time come from LockUtil keyed by the trade account.
 * CustomLockView checks each entry and reports through its listener, which saves the remaining
 * tries and, when they run out, records a cooldown and blocks input. Both forget routes go through
 * AuthenticationActivity for a result, and RESULT_OK from it opens the setting screen with the
 * flag "forget".
 */
package com.dx168.efsmobile.me.gesturelock;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.nortevio.tools.SharedPreferenceUtil;
import com.nortevio.tools.UserHelper;
import com.dx168.efsmobile.R;
import com.dx168.efsmobile.application.BaseActivity;
import com.dx168.efsmobile.me.AuthenticationActivity;
import com.dx168.efsmobile.widgets.BaseMessageDialog;

/**
 * 验证或_修改 手势密码 页
 */
public class GestureLockActivity extends BaseActivity {
    //透传过来的参数
    private String bootFlag = "";
    /**
     * Extra key read in both onInitToolBar and onCreate; if the extras exist but lack it, bootFlag
     * becomes null.
     */
    public static final String BOOT_FLAG = "bootFlag";
    /**
     * With this flag a correct pattern opens SetGestureLockActivity instead of returning
     * RESULT_OK, and the title reads as changing the pattern.
     */
    public static final String BOOT_SET_GESTURELOCK = "jumpToSet";
    /**
     * With this flag no click listener is attached to the navigation icon, so backDialog is not
     * shown.
     */
    public static final String BOOT_DISABLE_GESTURELOCK = "disableGesture";
    public static final int REQUEST_AUTHEN = 231;
    private Context context;
    private BaseMessageDialog errorDialog,backDialog;
    /**
     * Stored pattern indexes; the lock view and errorDialog are set up only when more than one
     * index is stored.
     */
    private int[] mIndexs;
    private TextView forgetText,tvWarn;

    @Override
    protected void onInitToolBar(Toolbar toolbar) {
        super.onInitToolBar(toolbar);
        // bootFlag is read here too, so the title and back behaviour follow the extras without
        // relying on onCreate having run.
        if(getIntent()!=null&&getIntent().getExtras()!=null) {
            bootFlag = (String) getIntent().getExtras().get(BOOT_FLAG);
        }
        if(BOOT_SET_GESTURELOCK.equals(bootFlag)){
            setTitle("修改手势密码");
        }else{
            setTitle("验证手势密码");
        }
        toolbar.setNavigationIcon(R.drawable.ic_action_back);
        if(!BOOT_DISABLE_GESTURELOCK.equals(bootFlag)){
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(backDialog!=null) {
                        backDialog.show();
                    }
                }
            });
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only REQUEST_AUTHEN is handled; after identity is confirmed, the setting screen opens in
        // "forget" mode and this screen finishes, so back does not return to verification.
        switch (requestCode){
            case REQUEST_AUTHEN:
                if(resultCode == RESULT_OK){
                    Intent intent = new Intent(context, SetGestureLockActivity.class);
                    intent.putExtra(BOOT_FLAG, "forget");
                    startActivity(intent);
                    GestureLockActivity.this.finish();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_gesturelock);
        initView();
        // The pattern must be loaded before the lock view is configured, since the view compares
        // each entry against mIndexs.
        mIndexs = LockUtil.getPwd(this, UserHelper.getInstance(this).getUser().getTradeAccount());
        if(getIntent()!=null&&getIntent().getExtras()!=null) {
            bootFlag = (String) getIntent().getExtras().get(BOOT_FLAG);
        }
        tvWarn.setText("请输入原手势密码");
        if(mIndexs.length>1) {
            errorDialog = new BaseMessageDialog(this);
            errorDialog.initConfirmButton("忘记手势密码", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivityForResult(new Intent(context, AuthenticationActivity.class), REQUEST_AUTHEN);
                }
            });
            errorDialog.setMessage("手势密码错误次数过多，您可以通过忘记手势密码来验证身份或十分钟后再试");
            final CustomLockView cl = (CustomLockView) findViewById(R.id.cl);
            // When LockUtil reports that input is allowed now, the view is armed with the saved
            // try count; otherwise touch is blocked and tvWarn shows the minutes left from
            // getRemainTime.
            if (LockUtil.canSetLock(this, UserHelper.getInstance(this).getUser().getTradeAccount())) {
                int times = LockUtil.getErrorTimes(this, UserHelper.getInstance(this).getUser().getTradeAccount());
                cl.setmIndexs(mIndexs);
                cl.setErrorTimes(times);
                cl.setStatus(1);
                cl.setShow(false);
                cl.setOnCompleteListener(new CustomLockView.OnCompleteListener() {
                    @Override
                    public void onComplete(int[] indexs) {
                        // A correct pattern resets the stored lock state through
                        // LockUtil.initConfig and finishes either way; only the next step differs
                        // by bootFlag.
                        if (bootFlag.equalsIgnoreCase(BOOT_SET_GESTURELOCK)) {
                            GestureLockActivity.this.startActivity(new Intent(GestureLockActivity.this, SetGestureLockActivity.class));
                        } else {
                            GestureLockActivity.this.setResult(RESULT_OK);
                        }
                        LockUtil.initConfig(GestureLockActivity.this, UserHelper.getInstance(GestureLockActivity.this).getUser().getTradeAccount());
                        GestureLockActivity.this.finish();
                    }

                    @Override
                    public void onError() {
                        // While the view still reports tries left, the count is shown and saved;
                        // at zero the count is reset to 5 for after the cooldown, the current time
                        // is saved as the cooldown start, touch is blocked and errorDialog offers
                        // the forget route.
                        if(cl.getErrorTimes()>0) {
                            tvWarn.setText("密码错误，还可以再输入" + cl.getErrorTimes() + "次");
                            LockUtil.saveErrorTimes(GestureLockActivity.this, UserHelper.getInstance(GestureLockActivity.this).getUser().getTradeAccount(), cl.getErrorTimes());
                        }else{
                            tvWarn.setText("多次输入错误，请10分钟后重试");
                            LockUtil.saveErrorTimes(GestureLockActivity.this, UserHelper.getInstance(GestureLockActivity.this).getUser().getTradeAccount(), 5);
                            LockUtil.saveCooldown(GestureLockActivity.this,UserHelper.getInstance(GestureLockActivity.this).getUser().getTradeAccount(),System.currentTimeMillis());
                            cl.isTouch(false);
                            errorDialog.show();
                        }
                    }

                    @Override
                    public void onTooLess() {
                        // A pattern with too few points is counted like a wrong one and handled
                        // the same way as in onError.
                        if(cl.getErrorTimes()>0) {
                            tvWarn.setText("密码错误，还可以再输入" + cl.getErrorTimes() + "次");
                            LockUtil.saveErrorTimes(GestureLockActivity.this, UserHelper.getInstance(GestureLockActivity.this).getUser().getTradeAccount(), cl.getErrorTimes());
                        }else{
                            tvWarn.setText("多次输入错误，请10分钟后重试");
                            LockUtil.saveErrorTimes(GestureLockActivity.this, UserHelper.getInstance(GestureLockActivity.this).getUser().getTradeAccount(), 5);
                            LockUtil.saveCooldown(GestureLockActivity.this,UserHelper.getInstance(GestureLockActivity.this).getUser().getTradeAccount(),System.currentTimeMillis());
                            cl.isTouch(false);
                            errorDialog.show();
                        }
                    }
                });
            } else {
                cl.isTouch(false);
                tvWarn.setText("多次输入错误，请"+getRemainTime()+"分钟后重试");
            }
        }
        // backDialog is built whatever the stored pattern; continuing only dismisses it, while
        // abandoning dismisses it and finishes the screen.
        backDialog = new BaseMessageDialog(this);
        backDialog.setTitle("放弃修改手势密码");
        backDialog.setMessage("您还可在我→我的账户中管理手势密码");
        backDialog.setCancelMessage("放弃设置");
        backDialog.initConfirmButton("继续设置", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backDialog.dismiss();
            }
        });
        backDialog.setCancelClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backDialog.dismiss();
                finish();
            }
        });
    }
    /**
     * Minutes left in a ten-minute cooldown, read from the saved start time for this trade account
     * (0 when none is saved).
     */
    private int getRemainTime(){
        Double result=0.0;
        SharedPreferences sp = SharedPreferenceUtil.getSharedPreference(this);
        long saveTime = sp.getLong("setGestureCooldown" + UserHelper.getInstance(this).getUser().getTradeAccount(),0);
        long nowTime = System.currentTimeMillis();
        long dif=nowTime-saveTime;
        final long coolDownTime = 10 * 60 * 1000L;
        // Example: a start saved 3.5 minutes ago leaves 600000 − 210000 = 390000 ms, which is 6.5
        // minutes.
        dif = coolDownTime-dif;
        result = (1.0 * dif) / (1.0 * 60 * 1000);
        Log.d("jwjTest","getRemainTime: "+result);
        // An expired cooldown, or a missing one whose default 0 makes the difference hugely
        // negative, is shown as 1 minute rather than zero or less.
        if(result<=0.0){
            result = 1.0;
        }
        // Rounding up turns 6.5 into 7, so any part of a minute still left is shown as a whole
        // minute.
        return Double.valueOf(Math.ceil(result)).intValue();
    }

    private void initView() {
        tvWarn = (TextView) findViewById(R.id.tvWarn);
        forgetText = (TextView) findViewById(R.id.tv_forgetPwd);
        // This link uses the same request code as the errorDialog button, so both paths end in the
        // same onActivityResult branch.
        forgetText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(context, AuthenticationActivity.class),REQUEST_AUTHEN);
            }
        });
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key presses are only passed on to the base class; the back key does not open backDialog.
        return super.onKeyDown(keyCode, event);
    }
}
