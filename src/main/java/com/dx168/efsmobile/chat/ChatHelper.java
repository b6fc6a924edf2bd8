/*
 * Routes the app into chat through one shared instance. init sets up the EMChat client with debug
 * mode and auto login. goChat opens ChatActivity when the user may go straight in, and otherwise
 * opens LoginActivity with ChatActivity's class name attached as an extra. logout ends the session
 * through ChatProxy. Each method reads the context stored by the latest getInstance call, so
 * getInstance has to be called with a live context before any of them.
 */
package com.dx168.efsmobile.chat;

import android.content.Context;
import android.content.Intent;

import com.nortevio.tools.UserHelper;
import com.dx168.efsmobile.me.LoginActivity;
import com.dx168.efsmobile.trade.dialog.ProgressDialog;
import com.dx168.trade.TradeHelper;
import com.easemob.chat.ChatProxy;
import com.easemob.chat.EMChat;
import com.easemob.chat.activity.ChatActivity;

import java.lang.ref.WeakReference;

public class ChatHelper {


    private static ChatHelper instance;

    private WeakReference<Context> context;

    ProgressDialog progressDialog;

    /**
     * One shared instance; every call replaces the stored context, so later calls use whichever
     * context was passed last. It is held weakly, so a closed activity is not kept.
     */
    public static ChatHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ChatHelper();
        }
        instance.context = new WeakReference<>(context);
        return instance;
    }

    private ChatHelper() {
    }

    public void init() {
        Context context = this.context.get();
        EMChat.getInstance().init(context);
        EMChat.getInstance().setDebugMode(true);
        EMChat.getInstance().setAutoLogin(true);
    }

    public void goChat() {
        Context context = this.context.get();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("正在连接中..");
        // Both checks must pass: the user is logged in, and TradeHelper does not ask for a fresh
        // login; if either fails, the login screen opens instead.
        if (UserHelper.getInstance(context).isLogin() && !TradeHelper.isShouldGoToLogin(context)) {
            Intent intent = new Intent(context, ChatActivity.class);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, LoginActivity.class);
            intent.putExtra("pending_activity_class_name", ChatActivity.class.getName());
            context.startActivity(intent);
        }
    }

    public void logout() {
        Context context = this.context.get();
        ChatProxy.getInstance(context).logout();
    }
}
