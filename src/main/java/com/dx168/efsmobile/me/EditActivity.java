/*
 * Profile settings screen covering the avatar, the nickname and a gesture-lock switch, all read
 * from the stored user. Flipping the switch starts an authentication or lock-verification activity
 * and puts the switch back at once. onActivityResult then sets the final state, raising
 * checkByResult so that its own setChecked is not treated as a user toggle. A chosen avatar path
 * arriving under REQUEST_CODE_AVATAR is uploaded as a multipart request, and the response updates
 * the stored image URL. onResume resets the switch whenever no gesture password is stored, and
 * onDestroy cancels a pending upload and subscription.
 */
package com.dx168.efsmobile.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.nortevio.data.Result;
import com.nortevio.data.User;
import com.nortevio.tools.BusProvider;
import com.nortevio.tools.UserHelper;
import com.dx168.efsmobile.R;
import com.dx168.efsmobile.application.BaseActivity;
import com.dx168.efsmobile.chat.ChatHelper;
import com.dx168.efsmobile.me.gesturelock.GestureLockActivity;
import com.dx168.efsmobile.me.gesturelock.LockUtil;
import com.dx168.efsmobile.me.gesturelock.SetGestureLockActivity;
import com.dx168.efsmobile.redot.RedDotHelper;
import com.dx168.efsmobile.utils.DeviceTokenManager;
import com.dx168.efsmobile.widgets.AvatarSelectWindow;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.kyleduo.switchbutton.SwitchButton;
import com.squareup.picasso.Picasso;
import com.belromex.library.provider.ServerDomain;
import com.belromex.library.provider.serverConfig.ServerDomainType;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

import rx.Observer;
import rx.Subscription;

public class EditActivity extends BaseActivity {

    /**
     * The request codes run 0x111 to 0x117 and are all distinct. onActivityResult dispatches on
     * them.
     */
    public static final int REQUEST_CODE_AVATAR = 0x0111;
    public static final int REQUEST_CODE_AUTHEN = 0x0112;
    public static final int REQUEST_CODE_DISABLEGESTURE = 0x0113;
    public static final int REQUEST_CODE_CREATEGESTURE = 0x0114;
    public static final int REQUEST_CODE_SETNICKNAME = 0x0115;
    public static final int REQUEST_CODE_LOGOUT = 0x0116;
    public static final int REQUEST_CODE_PUSHSETTING_LOGIN = 0x0117;
    /**
     * Intent extra read in onCreate; when it is absent it defaults to false and the skip link is
     * hidden.
     */
    public static final String SHOW_SKIP = "show_skip";
    @InjectView(R.id.iv_avatar)
    CircleImageView avatar;

    @InjectView(R.id.tv_skip_setup)
    TextView skipSetup;

    @InjectView(R.id.pb_loading)
    ProgressBar loading;

    @InjectView(R.id.tv_progress_text)
    TextView progressText;

    @InjectView(R.id.rl_avatar)
    RelativeLayout avatarLayout;

    @InjectView(R.id.rl_nickname)
    RelativeLayout nicknameLayout;

    @InjectView(R.id.tv_nickname)
    TextView nicknameText;

    @InjectView(R.id.btn_confirm)
    Button confirmBtn;

    @InjectView(R.id.sb_gestureSwitch)
    SwitchButton gestureSwitch;

    @InjectView(R.id.rl_setGesturePwd)
    RelativeLayout setGesturePwdLayout;

    @InjectView(R.id.tv_setGesturePwdLabel)
    TextView setGestureText;

    /**
     * Created in initGesture; its dismiss listener restores the window opacity that
     * onChangeAvatarClick lowered.
     */
    private AvatarSelectWindow avatarSelectWindow;
    /**
     * Pending Ion upload, cancelled in onDestroy if it has not already been cancelled.
     */
    private Future future;
    String avatarPath;
    Subscription editSubscription;
    private boolean gestureFlag = false;//手势密码是否开启
    /**
     * Raised just before onActivityResult calls setChecked; the listener skips the next callback
     * it receives and lowers the flag again.
     */
    private boolean checkByResult = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        ButterKnife.inject(this);
        String imgUrl = UserHelper.getInstance(this).getUser().getImgUrl();
        // An empty or null image URL falls back to the bundled default avatar.
        if (!TextUtils.isEmpty(imgUrl)) {
            Picasso.with(this).load(imgUrl).into(avatar);
        } else {
            avatar.setImageDrawable(getResources().getDrawable(R.drawable.default_avatar));
        }

        String nicknameStr = UserHelper.getInstance(EditActivity.this).getUser().getNickname();

        nicknameText.setText(nicknameStr);

        boolean showSkip = getIntent().getBooleanExtra(SHOW_SKIP, false);

        if (showSkip) {
            skipSetup.setVisibility(View.VISIBLE);
        } else {
            skipSetup.setVisibility(View.GONE);
        }
        initGesture();
    }

    private void initGesture() {
        // The lock status is stored per trade account, so different accounts keep separate
        // settings.
        gestureFlag = LockUtil.getPwdStatus(EditActivity.this, UserHelper.getInstance(EditActivity.this).getUser().getTradeAccount());
        if (gestureFlag) {
            setGesturePwdLayout.setVisibility(View.VISIBLE);
            gestureSwitch.setChecked(true);
        } else {
            setGesturePwdLayout.setVisibility(View.GONE);
            gestureSwitch.setChecked(false);
        }


        gestureSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!checkByResult) {
                    // Turning the switch on first requires authentication. The switch is set back
                    // off right away and shows on once the REQUEST_CODE_AUTHEN or
                    // REQUEST_CODE_CREATEGESTURE result confirms it.
                    if (isChecked) {
                        Intent intent = new Intent(EditActivity.this, AuthenticationActivity.class);
                        startActivityForResult(intent, REQUEST_CODE_AUTHEN);
                        gestureSwitch.setChecked(false);
                    } else {
                        // Turning the switch off with a stored password requires verifying it on
                        // the lock screen first; with no password stored, the off status is simply
                        // saved.
                        if (LockUtil.getPwd(EditActivity.this, UserHelper.getInstance(EditActivity.this).getUser().getTradeAccount()) != null) {
                            Intent intent = new Intent(EditActivity.this, GestureLockActivity.class);
                            intent.putExtra("bootFlag", "disableGesture");
                            startActivityForResult(intent, REQUEST_CODE_DISABLEGESTURE);
                            gestureSwitch.setChecked(true);
                        } else {
                            LockUtil.setPwdStatus(EditActivity.this, UserHelper.getInstance(EditActivity.this).getUser().getTradeAccount(), false);
                            gestureSwitch.setChecked(false);
                        }

                    }

                } else {
                    //通过结果设置开关状态(不做处理)
                    checkByResult = false;
                }
            }
        });



        avatarSelectWindow = new AvatarSelectWindow(this);
        avatarSelectWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores full opacity once the avatar popup closes.
                backgroundAlpha(1f);
            }
        });
    }

    @OnClick(R.id.rl_nickname)
    public void setNickName(){
        startActivityForResult(new Intent(EditActivity.this, ChangeNicknameActivity.class),REQUEST_CODE_SETNICKNAME);
    }

    @Override
    protected void onInitToolBar(Toolbar toolbar) {
        setTitle("个人设置");
        toolbar.setNavigationIcon(R.drawable.ic_action_back);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs every time the screen returns, including after the gesture screens that
        // onSetGestureClick starts without a result. A missing password forces the switch, its row
        // and the stored status to off.
        if (LockUtil.getPwd(this, UserHelper.getInstance(this).getUser().getTradeAccount()) == null) {
            gestureSwitch.setChecked(false);
            setGesturePwdLayout.setVisibility(View.GONE);
            LockUtil.setPwdStatus(this, UserHelper.getInstance(this).getUser().getTradeAccount(), false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the avatar branch reads data, so only that branch requires it to be non-null.
        if (resultCode == RESULT_OK && data != null && requestCode == REQUEST_CODE_AVATAR) {
            avatarPath = data.getStringExtra("upload_result");
            upload(avatarPath);
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_AUTHEN) {
            // After authentication, an existing password is reused at once; otherwise a creation
            // screen is started and the switch is turned on when its REQUEST_CODE_CREATEGESTURE
            // result arrives.
            if (LockUtil.getPwd(this, UserHelper.getInstance(this).getUser().getTradeAccount()) != null) {
                checkByResult = true;
                gestureSwitch.setChecked(true);
                setGesturePwdLayout.setVisibility(View.VISIBLE);
                LockUtil.setPwdStatus(this, UserHelper.getInstance(this).getUser().getTradeAccount(), true);
            } else {
                Intent intent = new Intent(this, SetGestureLockActivity.class);
                intent.putExtra("bootFlag", "create");
                startActivityForResult(intent, REQUEST_CODE_CREATEGESTURE);
            }
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_DISABLEGESTURE) {
            checkByResult = true;
            gestureSwitch.setChecked(false);//关闭开关
            setGesturePwdLayout.setVisibility(View.GONE);
            LockUtil.clearPwd(this, UserHelper.getInstance(this).getUser().getTradeAccount());
            LockUtil.setPwdStatus(this, UserHelper.getInstance(this).getUser().getTradeAccount(), false);

            // Notifies bus subscribers that the gesture lock has been turned off.
            BusProvider.getInstance().post(new Event.CloseGestureEvent());
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_CREATEGESTURE) {
            checkByResult = true;
            gestureSwitch.setChecked(true);//开启开关
            setGesturePwdLayout.setVisibility(View.VISIBLE);
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_SETNICKNAME) {
            // Re-reads the nickname that ChangeNicknameActivity wrote to the local store before
            // returning RESULT_OK.
            String nicknameStr = UserHelper.getInstance(EditActivity.this).getUser().getNickname();
            nicknameText.setText(nicknameStr);
        }
    }

    private void upload(String filePath) {
        // A missing file shows a toast and unlocks the screen. Otherwise the URL is the server
        // domain plus the upload path, the token and project=device; the timeout is 120 * 1000 =
        // 120000 ms (two minutes), and the file is sent as the "attachment" part.
        final File file = new File(filePath);
        if (!file.exists()) {
            Toast.makeText(EditActivity.this, "文件不存在", Toast.LENGTH_SHORT).show();
            enableWidget();
        } else {
            String url = ServerDomain.get(ServerDomainType.JRY)+"/jry-device/dx/ajax/user/uploadUserImage";
            url = url + "?token=" + UserHelper.getInstance(EditActivity.this).getToken() + "&project=device";
            loading.setVisibility(View.VISIBLE);
            future = Ion.with(EditActivity.this)
                    .load(url)
                    .setTimeout(120 * 1000)
                    .setMultipartFile("attachment", file)
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {
                            try {
                                // A null or unparsable body, or a result without datas, throws
                                // into the catch below, which reports failure and unlocks the
                                // screen.
                                final Result<User> userResult = new Gson().fromJson(result, new TypeToken<Result<User>>() {
                                }.getType());
                                UserHelper.getInstance(EditActivity.this).updateUserImage(userResult.datas.getImgUrl());
                                if (e == null) {
                                    Toast.makeText(EditActivity.this, "头像设置成功", Toast.LENGTH_SHORT).show();
                                    // The spinner and avatar view are updated inside runOnUiThread
                                    // so the changes happen on the main thread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            loading.setVisibility(View.GONE);
                                            Picasso.with(EditActivity.this).load(userResult.datas.getImgUrl()).into(avatar);
                                        }
                                    });
                                } else {
                                    Toast.makeText(EditActivity.this, "头像设置失败，请重试", Toast.LENGTH_SHORT).show();
                                    enableWidget();
                                }
                            } catch (Exception e1) {
                                Toast.makeText(EditActivity.this, "头像设置失败，请重试", Toast.LENGTH_SHORT).show();
                                enableWidget();
                            }
                        }
                    });
        }

    }

    /**
     * 1f is fully opaque; 0.5f dims the screen to half while the avatar popup is showing.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }


    @OnClick(R.id.rl_avatar)
    public void onChangeAvatarClick() {
        // The popup is shown anchored to the confirm button, and the background is then dimmed to
        // 0.5.
        avatarSelectWindow.showAtLocation(confirmBtn);
        backgroundAlpha(0.5f);
    }

    @OnClick(R.id.btn_confirm)
    public void onConfirmClick() {
        // Confirm returns RESULT_OK to the caller, whereas skip only finishes and leaves the
        // default RESULT_CANCELED.
        setResult(RESULT_OK);
        finish();
    }

    public void logout(Context context) {
        // Clears the user session first, then the chat session, the red-dot state and the device
        // token's user, all for the given context.
        UserHelper.getInstance(context).logout();
        ChatHelper.getInstance(context).logout();
        RedDotHelper.clear(context);
        DeviceTokenManager.clearUser(context);
    }


    private void setNickname(){
        Observer<Result> observer = new Observer<Result>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                enableWidget();
                Toast.makeText(EditActivity.this, "昵称修改失败", Toast.LENGTH_SHORT).show();
                loading.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onNext(Result result) {
                enableWidget();
                if (result.isSucces()) {
                    Toast.makeText(EditActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(EditActivity.this, TextUtils.isEmpty(result.msg) ? "昵称修改失败, 请重试" : result.msg, Toast.LENGTH_SHORT).show();
                    loading.setVisibility(View.INVISIBLE);
                    enableWidget();
                }
            }
        };

    }

    //锁定点击事件
    private void disableWidget(){
        avatarLayout.setEnabled(false);
        confirmBtn.setClickable(false);
        skipSetup.setClickable(false);
        gestureSwitch.setEnabled(false);
        setGesturePwdLayout.setEnabled(false);
        nicknameLayout.setEnabled(false);
        loading.setVisibility(View.VISIBLE);
    }

    //恢复点击事件
    private void enableWidget(){
        avatarLayout.setEnabled(true);
        confirmBtn.setClickable(true);
        skipSetup.setClickable(true);
        gestureSwitch.setEnabled(true);
        nicknameLayout.setEnabled(true);
        setGesturePwdLayout.setEnabled(true);
        // Hiding the spinner here means that every failure path calling this also removes the
        // loading indicator.
        loading.setVisibility(View.GONE);
    }

    @OnClick(R.id.rl_setGesturePwd)
    public void onSetGestureClick(){
        //尚无手势密码时需要创建，已有时先验证再设置
        if(LockUtil.getPwd(this, UserHelper.getInstance(this).getUser().getTradeAccount())==null){
            Intent intent = new Intent(EditActivity.this, SetGestureLockActivity.class);
            // Both gesture screens are started without a result; onResume re-checks the stored
            // password when this screen returns.
            startActivity(intent);
        }else{
            Intent intent = new Intent(EditActivity.this, GestureLockActivity.class);
            intent.putExtra("bootFlag","jumpToSet");
            startActivity(intent);
        }
    }

    @OnClick(R.id.tv_skip_setup)
    public void onSkipSetupClick() {
        finish();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels only an upload that is still live; onDestroy can run before or after the upload
        // completes.
        if (future != null && !future.isCancelled()) {
            future.cancel();
        }

        if (editSubscription != null) {
            editSubscription.unsubscribe();
        }
    }
}
