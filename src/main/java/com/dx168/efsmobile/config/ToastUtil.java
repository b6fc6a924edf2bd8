/*
 * Shows text messages through one shared Toast that is reused from call to call. Every show is
 * posted to a handler on the main looper, so any thread may call it, but init must store a context
 * before the first toast is built.
 */
package com.dx168.efsmobile.config;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

public class ToastUtil {
    /**
     * Volatile so the double-checked lock in getInstance never hands another thread a half-built
     * instance.
     */
    private static volatile ToastUtil sToastUtil = null;
    private Toast mToast = null;
    protected Handler handler = new Handler(Looper.getMainLooper());
    private static Context context;

    public static void init(Context targetContext) {
        context = targetContext;
    }

    /**
     * 单例
     */
    public static ToastUtil getInstance() {
        if (sToastUtil == null) {
            synchronized (ToastUtil.class) {
                // Checked again under the lock, because two threads can both pass the outer check
                // and only the first may create the instance.
                if (sToastUtil == null) {
                    sToastUtil = new ToastUtil();
                }
            }
        }
        return sToastUtil;
    }

    /**
     * Toast显示的时间为SHORT
     */
    public void showToast(String tips) {
        showToast(tips, Toast.LENGTH_SHORT);
    }

    /**
     * Toast显示的时间为SHORT
     */
    public void showToast(int tips) {
        showToast(tips, Toast.LENGTH_SHORT);
    }


    /**
     * @param tips     提示信息内容
     * @param duration 显示的时长
     */
    public void showToast(final String tips, final int duration) {
        if (TextUtils.isEmpty(tips)) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Only the first show builds the toast; later ones set new text and duration on
                // that same object and show it again.
                if (mToast == null) {
                    mToast = Toast.makeText(context, tips, duration);
                    mToast.show();
                } else {
                    mToast.setText(tips);
                    mToast.setDuration(duration);
                    mToast.show();
                }
            }
        });
    }

    /**
     * Here tips is a string resource id, which makeText and setText resolve through the stored
     * context.
     */
    public void showToast(final int tips, final int duration) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mToast == null) {
                    mToast = Toast.makeText(context, tips, duration);
                    mToast.show();
                } else {
                    mToast.setText(tips);
                    mToast.setDuration(duration);
                    mToast.show();
                }
            }
        });
    }
}
