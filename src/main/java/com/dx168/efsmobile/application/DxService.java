/*
 * Watches whether the app is in the background so the gesture lock can be raised, and fetches
 * server data when other code asks for it over the event bus. A polling thread times each stretch
 * the app spends in the background. Once a stretch passes UserHelper.GESTURE_DURATION and the user
 * has a lock password, it sets UserHelper.needShowGesture and posts a ShowGestureEvent on the main
 * thread. Load requests arrive as an OperationTypeEvent whose type is a bit mask of OperationType
 * ids. Each set bit starts one fetch, whose result is stored through Util. onStartCommand
 * separately opens a web page for a tapped news or activity notification.
 */
package com.dx168.efsmobile.application;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.nortevio.data.Bid;
import com.nortevio.data.DxActivity;
import com.nortevio.data.ImportantEvent;
import com.nortevio.data.TradePlanResult;
import com.nortevio.data.User;
import com.nortevio.notification.NotificationMessage;
import com.nortevio.notification.NotificationType;
import com.nortevio.tools.AppUtil;
import com.nortevio.tools.BusProvider;
import com.nortevio.tools.UserHelper;
import com.dx168.efsmobile.me.Event;
import com.dx168.efsmobile.me.gesturelock.LockUtil;
import com.dx168.efsmobile.utils.Util;
import com.dx168.efsmobile.webview.WebViewActivity;
import com.squareup.otto.Subscribe;
import com.belromex.library.provider.ApiFactory;

import java.util.ArrayList;

import rx.Observer;

public class DxService extends Service {
    /**
     * Volatile so the polling thread sees the write made by onDestroy on the main thread, which
     * ends its loop after at most one more sleep.
     */
    private volatile boolean stop = false;
    /**
     * Created during field initialization, so it is bound to the looper of the thread that
     * constructs the service, the main thread; posts through it move work off the polling and
     * network threads.
     */
    private Handler handler = new Handler();
    private Thread checkAppStatus = new Thread(){
        // Zero means no background stretch is being timed; any other value is the moment the app
        // was first seen in the background.
        private long backTime = 0l;
        private long frontTime = 0l;
        @Override
        public void run() {
            super.run();
            while(!stop){
                try {
                    long result = 0l;
                    long tempTime ;
                    if(AppUtil.isAppBackground(getApplicationContext())){
                        // The first poll that finds the app in the background only starts the
                        // clock; later polls measure from it.
                        if(backTime == 0l){
                            backTime = System.currentTimeMillis();
                        } else {
                            tempTime = System.currentTimeMillis();
                            result = tempTime - backTime;
                            if (result > UserHelper.GESTURE_DURATION) {
                                User user = UserHelper.getInstance(getApplicationContext()).getUser();
                                if (user != null && LockUtil.getPwdStatus(getApplicationContext(),user.getTradeAccount())) {
                                    UserHelper.needShowGesture = true;
                                    // Posted through handler so bus subscribers receive the event
                                    // on the main thread rather than on this polling thread.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            BusProvider.getInstance().post(new Event.ShowGestureEvent());
                                        }
                                    });
                                }
                                // Resetting here restarts the clock on the next poll, so an app
                                // left in the background raises the event again after every
                                // further GESTURE_DURATION.
                                backTime = 0l;
                            }
                        }
                    }else{
                        // Back in the foreground: if a background stretch was being timed, its
                        // length decides the lock. For example, with backTime 10,000 and now
                        // 70,000, the stretch is 60,000 ms and is compared with GESTURE_DURATION.
                        frontTime = System.currentTimeMillis();
                        if(backTime > 0l) {
                            result = frontTime - backTime;
                            if (result > UserHelper.GESTURE_DURATION) {
                                User user = UserHelper.getInstance(getApplicationContext()).getUser();
                                if (user != null && LockUtil.getPwdStatus(getApplicationContext(),user.getTradeAccount())) {
                                    UserHelper.needShowGesture = true;
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            BusProvider.getInstance().post(new Event.ShowGestureEvent());
                                        }
                                    });
                                }
                            }
                            // Cleared whether or not the lock was raised, so a short trip to the
                            // background is forgotten once the app returns.
                            backTime = 0l;
                        }
                    }
                    // Polls every 500 ms, so a change of state is noticed up to half a second
                    // late.
                    sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    @Override
    public void onCreate() {
        super.onCreate();
        // start() is called only when the thread is not already running.
        if(!checkAppStatus.isAlive()) {
            checkAppStatus.start();
        }
        BusProvider.getInstance().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent may be null, for example when the system restarts the service, so the message
        // is only read when an intent is present.
        if (intent != null) {
            NotificationMessage message = intent.getParcelableExtra(NotificationMessage.class.getSimpleName());
            if (message != null) {
                intent.removeExtra(NotificationMessage.class.getSimpleName());
                switch (message.type) {
                    case NEWS_MOVE:
                    case ACTIVITY_INFORMATION:
                        // News notifications carry the article in contentId, activity
                        // notifications carry it in detailId; every other notification type is
                        // ignored.
                        int id = message.type == NotificationType.NEWS_MOVE ? message.contentId : message.detailId;
                        loadImportMessageById(id);
                        break;
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stop = true;
        BusProvider.getInstance().unregister(this);
    }

    @Subscribe
    public void onOperationTypeEvent(final OperationTypeEvent event) {
        // Each load is started from the main thread. The bits are tested separately, so type 5
        // (1|4) loads the published activities and the last bid but not the dynamic list.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if ((event.type & OperationType.LOAD_PUBLISHED_ACTIVITIES.getId()) != 0) {
                    loadPublishedActivities();
                }
                if ((event.type & OperationType.LOAD_DYMANIC_LIST.getId()) != 0) {
                    loadDynamicList();
                }
                if ((event.type & OperationType.LOAD_LAST_BID.getId()) != 0) {
                    loadLastBid();
                }
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only used in started form.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Fetches one article or activity by id and the user's token, then opens it in
     * WebViewActivity. A failed request is dropped without notice.
     */
    private void loadImportMessageById(int id) {
        String token = UserHelper.getInstance(this).getToken();
        ApiFactory.getMobileServiceApi().getArticleOrActivity(id + "", token, 10)
                .subscribe(new Observer<ImportantEvent>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(ImportantEvent importantEvent) {
                        if (importantEvent != null) {
                            Intent intent = WebViewActivity.buildImportantEventIntent(importantEvent, getApplicationContext());
                            // Needed because an activity started from a Service context has no
                            // task of its own to join.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    }
                });
    }

    /**
     * Runs only for a logged-in user. The fetched bid is saved only when none is stored yet or its
     * id differs from the stored one, so the same bid is not written again.
     */
    private void loadLastBid() {
        if (UserHelper.getInstance(this).isLogin()) {
            ApiFactory.getTradePlanApi().getLastBid().subscribe(new Observer<TradePlanResult.Result<Bid>>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onNext(TradePlanResult.Result<Bid> bidResult) {
                    if (bidResult.isSuccess() && bidResult.data != null) {
                        Bid bid = Util.getLastBid(DxService.this);
                        if (bid == null || bid.id != bidResult.data.id) {
                            Util.saveLastBid(DxService.this, bidResult.data);
                        }
                    }
                }
            });
        }
    }

    private void loadDynamicList() {
        long lastLoadTime = Util.getLastLoadDynamicListTime(this);
        long currentTime = System.currentTimeMillis();
        // Throttled to one fetch per 15 minutes (15 * 60 * 1000 = 900,000 ms). A stored time of 0
        // means no earlier load, so the fetch always runs.
        if (lastLoadTime == 0 || (currentTime - lastLoadTime) > 15 * 60 * 1000) {
            ApiFactory.getTradePlanApi().getDynamicList().subscribe(new Observer<TradePlanResult.List2Result<String>>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onNext(TradePlanResult.List2Result<String> stringList2Result) {
                    if (stringList2Result.isSuccess()) {
                        Util.saveDynamicList(DxService.this, stringList2Result.data);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                BusProvider.getInstance().post(new PublishedDynamicListEvent());
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Not throttled: every request fetches again. Whatever list arrives is saved, and then
     * PublishedActivitiesEvent is posted on the main thread.
     */
    private void loadPublishedActivities() {
        ApiFactory.getTopBannerApi().getPublishedActivities().subscribe(new Observer<ArrayList<DxActivity>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(ArrayList<DxActivity> dxActivities) {
                Util.savePublishedActivities(DxService.this, dxActivities);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        BusProvider.getInstance().post(new PublishedActivitiesEvent());
                    }
                });
            }
        });
    }

    /**
     * Each id is a distinct power of two, so several operations can be OR-ed into one
     * OperationTypeEvent.type.
     */
    public enum OperationType {
        LOAD_PUBLISHED_ACTIVITIES(1),
        LOAD_DYMANIC_LIST(2),
        LOAD_LAST_BID(4),

        ;

        private int id;

        OperationType(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    /**
     * type holds the OR of the OperationType ids to run, e.g. 3 for published activities plus
     * dynamic list.
     */
    public static class OperationTypeEvent {
        public int type;

        public OperationTypeEvent(int type) {
            this.type = type;
        }
    }

    /**
     * Carries no data; it only signals that a new activities list was saved.
     */
    public static class PublishedActivitiesEvent {
    }

    /**
     * Carries no data; it only signals that a new dynamic list was saved.
     */
    public static class PublishedDynamicListEvent {
    }
}
