/*
 * Logs a user into the Easemob chat service by first trying to register the account, then logging
 * in whether or not registration succeeded. Registration runs on a new thread. Login and every
 * result are posted through a Handler, so callbacks reach the caller on the thread that created
 * the singleton. Logout and adding a contact go straight to the SDK.
 */
package com.easemob.chat;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.easemob.EMCallBack;
import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chat.domain.EaseUser;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.List;

/**
 * 封装环信登录
 *
 */

public class ChatProxy {

    private static final String TAG = "ChatProxy";
    private static ChatProxy instance;
    private Context context;
    /**
     * Created with the singleton, so it posts to the Looper of the thread that first called
     * getInstance, and that thread must have a Looper.
     */
    private Handler handler = new Handler();

    /**
     * Lazily creates the single instance without locking. The context from the first call is kept
     * and later contexts are ignored.
     */
    public static ChatProxy getInstance(Context context) {
        if (instance == null) {
            instance = new ChatProxy();
            instance.context = context;
        }
        return instance;
    }

    /**
     * Wraps one user in a list for updateContactList. HXSDKHelper.getInstance() must return an
     * HXSDKHelperForDX, or the cast throws ClassCastException.
     */
    public void addCsr(EaseUser csr) {
        List<EaseUser> easeUserList = new ArrayList<EaseUser>();
        easeUserList.add(csr);
        ((HXSDKHelperForDX) HXSDKHelper.getInstance()).updateContactList(easeUserList);
    }

    /**
     * 环信登录
     *
     * @param username 用户名
     * @param password 密码
     * @param emCallBack 回调
     */
    public void loginHX(String username, String password, EMCallBack emCallBack) {
        // Login always goes through register, which posts the login once the account creation
        // attempt ends.
        register(username, password, emCallBack);
    }

    /**
     * 注册用户名、密码到环信
     *
     * @param username 用户名
     * @param password 密码
     * @param emCallBack 回调
     */
    private void register(final String username, final String password, final EMCallBack emCallBack) {
        // Account creation runs on a separate thread, and login is posted only after it returns or
        // throws.
        new Thread(new Runnable() {
            public void run() {
                try {
                    // 调用sdk注册方法
                    EMChatManager.getInstance().createAccountOnServer(username, password);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            login(username, password, emCallBack);
                        }
                    });
                } catch (final EaseMobException e) {
                    //注册失败，仍然尝试登录
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            login(username, password, emCallBack);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * 登录环信
     *
     * @param userName 用户名
     * @param password 密码
     * @param emCallBack 回调
     */
    private void login(final String userName, final String password, final EMCallBack emCallBack) {
        // 调用sdk登陆方法登陆聊天服务器
        EMChatManager.getInstance().login(userName, password, new EMCallBack() {

            // Each SDK callback is reposted to the handler and forwards to emCallBack only when it
            // is not null, so a null callback is allowed.
            @Override
            public void onSuccess() {
                // 登陆成功
                Log.d(TAG, "---onSuccess:userName=" + userName);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (emCallBack != null) {
                            emCallBack.onSuccess();
                        }
                        // setAppInited runs after the callback's onSuccess, if one was supplied.
                        EMChat.getInstance().setAppInited();
                    }
                });
            }

            @Override
            public void onProgress(final int progress, final String status) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (emCallBack != null) {
                            emCallBack.onProgress(progress, status);
                        }
                    }
                });
            }

            @Override
            public void onError(final int code, final String message) {
                Log.d(TAG, "---onError:" + message);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (emCallBack != null) {
                            emCallBack.onError(code, message);
                        }
                    }
                });
            }
        });
    }

    /**
     * 退出环信
     */
    public void logout() {
        // 退出服务器
        EMChatManager.getInstance().logout(new EMCallBack() {
            // All three outcomes are ignored, so callers get no notice of whether logout
            // succeeded.
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int i, String s) {
            }

            @Override
            public void onProgress(int i, String s) {
            }
        });
    }
}
