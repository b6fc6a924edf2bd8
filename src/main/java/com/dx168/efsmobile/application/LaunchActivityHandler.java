/*
 * Shows a launch promotion once per message fetched from the server, and separately schedules a
 * home pop-up window. loadLaunchActivity makes two requests. The pop-up message goes into
 * UserHelper.message and is announced by a LaunchActivityWindowEvent 2.5 s later. The top message
 * is saved as JSON in SharedPreferences with a shown-count of 0 and then calls launch(). launch()
 * is entered from that callback and again from the image preload callback. It posts a
 * LaunchActivityEvent only when all the checks in isShouldShowLaunchActivity pass, and it raises
 * the shown-count first, so each saved message is shown once.
 */
package com.dx168.efsmobile.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.nortevio.data.HomePopWindowMessage;
import com.nortevio.data.TopMessage;
import com.nortevio.data.e.TopMessageType;
import com.nortevio.tools.BusProvider;
import com.nortevio.tools.UserHelper;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.belromex.library.provider.ApiFactory;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class LaunchActivityHandler {
    /**
     * Created lazily by getInstance under a class lock and then shared by all callers.
     */
    private static LaunchActivityHandler launchActivityHandler;
    private Context context;
    private Fragment fragment;//注册的显示用fragment
    private SharedPreferences sharedPreferences;
    private Handler handler = new Handler();
    /**
     * True only after a top message has been fetched and saved. launch() clears it again, so a
     * further showing needs a new fetch.
     */
    private boolean topMessageLoaded = false;

    /**
     * Set by the image preload callbacks; it stays true until a later preload fails.
     */
    private boolean isPreLoadedImage = false;
    // Picasso holds targets only weakly; kept here so the preload's callback is not collected.
    private Target preloadTarget;

    private LaunchActivityHandler() {
    }

    public static LaunchActivityHandler getInstance(Context context) {
        if (launchActivityHandler == null) {
            synchronized (LaunchActivityHandler.class) {
                if (launchActivityHandler == null) {
                    launchActivityHandler = new LaunchActivityHandler();
                    // The context and preferences are taken only from the first call; contexts
                    // passed on later calls are ignored.
                    launchActivityHandler.context = context;
                    launchActivityHandler.sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                }
            }
        }
        return launchActivityHandler;
    }

    /**
     * 注册显示的fragment
     *
     * @param fragment
     */
    public void register(Fragment fragment) {
        this.fragment = fragment;
    }

    public void unregister() {
        this.fragment = null;
    }

    public void launch() {
        if (isShouldShowLaunchActivity()) {
            // Cleared before anything else so calls to launch() that re-enter from callbacks
            // cannot show the message a second time.
            topMessageLoaded = false;
            //执行显示打开首页弹出活动的动作
            markLaunchActivity();
            // The stored message is read now and sent 10 ms later through handler on the main
            // thread.
            final TopMessage topMessage = get();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BusProvider.getInstance().post(new LaunchActivityEvent(topMessage));
                }
            }, 10);
        }
    }

    public void loadLaunchActivity() {
        // The pop-up request runs on the io scheduler and is observed on the main thread; failures
        // of either request are ignored.
        ApiFactory.getActivityApi().getHomePopWindow(UserHelper.getInstance(context).getUser().getUserType(),10,true)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<HomePopWindowMessage>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(HomePopWindowMessage message) {
                preLoadWindowImage(message);
            }
        });
        ApiFactory.getActivityApi().getTopMessage(UserHelper.getInstance(context).getUser().getUserType())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<TopMessage>() {
                    @Override
                    public void call(TopMessage topMessage) {
                        // The order matters: isShouldShowLaunchActivity reads the saved message
                        // and needs topMessageLoaded set before launch() can succeed.
                        save(topMessage);
                        topMessageLoaded = true;
                        launch();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                    }
                });
    }
    private void preLoadWindowImage(HomePopWindowMessage homePopWindowMessage){
        // Needs at least one article whose first entry has an image; otherwise nothing is stored
        // and no window event is posted.
        if (homePopWindowMessage == null || homePopWindowMessage.getArticles() == null || homePopWindowMessage.getArticles().size() <= 0 || TextUtils.isEmpty(homePopWindowMessage.getArticles().get(0).getAttributes().getImg())) {
            return;
        }
        // Stored in shared state, since LaunchActivityWindowEvent carries no payload.
        UserHelper.message = homePopWindowMessage;
        // The window event is delayed 2500 ms after the message arrives.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BusProvider.getInstance().post(new LaunchActivityWindowEvent());
            }
        },2500);
    }


    private void preLoadImage(TopMessage topMessage) {
        // Preloads only real messages (type not NONE) that have an image URL. On success the flag
        // is set and launch() is called again, which can now pass. A failure only clears the flag.
        if (topMessage != null && topMessage.getType() != TopMessageType.NONE && !TextUtils.isEmpty(topMessage.getImgUrl())) {
            Picasso.with(context).load(topMessage.getImgUrl()).into(preloadTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    isPreLoadedImage = true;
                    launch();
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    isPreLoadedImage = false;
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            });
        }
    }

    private void save(TopMessage topMessage) {
        // A NONE message is not saved, so the stored message and its shown-count stay as they
        // were.
        if (topMessage.getType() != TopMessageType.NONE) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            Gson gson = new Gson();
            editor.putString("launch_activity", NBSGsonInstrumentation.toJson(gson,topMessage));
            // A newly saved message resets the count, so it may be shown once again.
            editor.putInt("launch_activity_times", 0);
            editor.commit();
        }
    }

    private int getLaunchTimes() {
        return sharedPreferences.getInt("launch_activity_times", 0);
    }

    private TopMessage get() {
        String json = sharedPreferences.getString("launch_activity", "");
        TopMessage topMessage = null;
        // Returns null when nothing has been saved or the stored string is empty.
        if (TextUtils.isEmpty(json)) {
            topMessage = null;
        } else {
            Gson gson = new Gson();
            topMessage = NBSGsonInstrumentation.fromJson(gson,json, TopMessage.class);
        }
        return topMessage;
    }

    private boolean isShouldShowLaunchActivity() {
        boolean show = false;
        // Every condition must hold: a registered fragment that is not hidden, topMessageLoaded
        // set, and not yet shown. The first time through, the image is not loaded yet, so this
        // starts the preload and returns false. launch() continues from the load callback.
        if (fragment != null && !fragment.isHidden() && topMessageLoaded && getLaunchTimes() < 1) {
            TopMessage topMessage = get();
            if (topMessage == null || topMessage.getType() == TopMessageType.NONE) {
                show = false;
            } else {
                if (!isPreLoadedImage) {
                    preLoadImage(topMessage);
                } else {
                    show = true;
                }
            }
        }
        return show;
    }

    private void markLaunchActivity() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // With the check in isShouldShowLaunchActivity being count < 1, one increment blocks
        // further showings until save() resets the count.
        editor.putInt("launch_activity_times", getLaunchTimes() + 1);
        editor.commit();
    }

    public void clearLaunchActivity() {
        // After clearing, get() returns null and getLaunchTimes() returns 0, so nothing shows
        // until a new message is saved.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove("launch_activity");
        editor.remove("launch_activity_times");
        editor.commit();
    }

    public static class LaunchActivityEvent {

        /**
         * The message as read from preferences at the moment launch() passed its checks.
         */
        public TopMessage topMessage;

        public LaunchActivityEvent(TopMessage topMessage) {
            this.topMessage = topMessage;
        }
    }

    /**
     * Carries no data; receivers find the pop-up message in UserHelper.message.
     */
    public static class LaunchActivityWindowEvent{

    }
}
