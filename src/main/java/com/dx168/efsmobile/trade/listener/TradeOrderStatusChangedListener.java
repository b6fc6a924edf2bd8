package com.dx168.efsmobile.trade.listener;

import com.dx168.efsmobile.trade.Event;
import com.dx168.trade.listener.NotificationListener;
import com.dx168.trade.model.Result;
import com.dx168.trade.network.Command;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 委单状态变化监听
 */
public class TradeOrderStatusChangedListener extends NotificationListener {

    private volatile boolean orderChangedFlag;
    private long lastTime;
    private Timer timer;

    OnOrderChangedListener onOrderChangedListener;

    public TradeOrderStatusChangedListener(OnOrderChangedListener onOrderChangedListener) {
        this.onOrderChangedListener = onOrderChangedListener;
    }

    public void removeListener() {
        onOrderChangedListener = null;
    }

    @Override
    public void onFailure() {

    }

    @Override
    public final void onProcess(Command command, Result result) {
        // Only order feedback starts the wait, so other feedback never hides an order change.
        if (command != Command.NOTIFICATION_DELEGATE_FEEDBACK && command != Command.NOTIFICATION_COMMIT_FEEDBACK) {
            return;
        }
        // The clock is sampled once, so the check and the stored time agree. lastTime later than
        // now means the wall clock was set back, so it also restarts the wait.
        long systemClock = System.currentTimeMillis();
        //如果当前不在数据修改中，或者超过10秒则再次计算委托变化
        if (!orderChangedFlag ||
                (lastTime < 0) ||
                (lastTime > systemClock) ||
                (lastTime < (systemClock - 10000))) {
            startNotification(command, result);
            lastTime = systemClock;
        }
    }

    private void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * 收到feedback后延迟1.5秒通知一次UI委托变化；等待期间再收到的feedback会被忽略。
     */
    private void startNotification(final Command command, final Result result) {
        // Cancels any pending notification before scheduling, so at most one is pending. Each call
        // starts a new Timer thread.
        stop();
        timer = new Timer();
        // Set before scheduling so that feedback arriving during the 1.5 s wait is dropped by
        // onProcess, unless 10 s have passed.
        orderChangedFlag = true;

        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                //step1:等待结束，允许再次处理feedback
                orderChangedFlag = false;

                //step2:委托类feedback通知UI委托变化
                switch (command) {

                    case NOTIFICATION_DELEGATE_FEEDBACK: //委托
                    case NOTIFICATION_COMMIT_FEEDBACK: {//委托
                        // Runs on the Timer thread, not the main thread. The null check covers
                        // removeListener having been called during the wait; the local copy keeps
                        // a removal between the check and the call from reaching the call.
                        OnOrderChangedListener listener = onOrderChangedListener;
                        if (listener != null) {
                            listener.onOrderChanged(new Event.TradeOrderStatusChanged());
                        }
                        break;
                    }

                    default: {

                    }
                }
            }
        }, 1500);
    }

    public interface OnOrderChangedListener {
        void onOrderChanged(Event.TradeOrderStatusChanged tradeOrderStatusChanged);
    }
}
