/*
 * Turns a notification's launch Intent into the Intents that open the matching screen.
 * buildIntents reads the NotificationMessage stored under its simple class name and picks an init
 * method by message type. Each init method uses createBundle to pack the target class name and
 * that screen's extras into a routing Bundle. The private buildIntents then reads that Bundle
 * back, optionally puts MainActivity underneath, and builds one Intent per class, copying the
 * extras filed under the class name plus "_data". One lazily created shared instance is reached
 * through getInstance, and it keeps no other state.
 */
package com.dx168.efsmobile.notification;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.nortevio.notification.NotificationMessage;
import com.nortevio.tools.UserHelper;
import com.dx168.efsmobile.application.DxService;
import com.dx168.efsmobile.application.MainActivity;
import com.dx168.efsmobile.home.HomeFragment;
import com.dx168.efsmobile.me.feedback.FeedbackActivity;
import com.dx168.efsmobile.quote.QuoteDetailActivity;
import com.dx168.efsmobile.trade.create.CreateOrderActivity;
import com.dx168.efsmobile.trade.create.CreateSpecialOrderActivity;
import com.dx168.efsmobile.trade.holding.HoldingActivity;
import com.dx168.efsmobile.trade.menu.Operation;
import com.dx168.efsmobile.trade.order.OrderActivity;
import com.dx168.efsmobile.webview.WebViewActivity;
import com.dx168.efsmobile.webview.model.WebPlan;
import com.easemob.chat.activity.ChatActivity;
import com.belromex.library.provider.PageDomain;
import com.belromex.library.provider.pageConfig.PageDomainType;

import java.util.ArrayList;
import java.util.List;

public class NotificationNavigation {

    /**
     * Routing Bundle key for the single target class name; when it is set and non-empty it wins
     * over INTENT_LAUNCH_ACTIVITIES.
     */
    public static final String INTENT_LAUNCH_ACTIVITY = "launch_activity";
    /**
     * Routing Bundle key for an ordered list of class names, read only when no single class name
     * is present.
     */
    public static final String INTENT_LAUNCH_ACTIVITIES = "launch_activities";
    /**
     * Extra that marks a target as a Service rather than an Activity; NotificationUtil uses it to
     * split the Intents between startActivities and startService.
     */
    public static final String INTENT_IS_SERVICE = "is_service";
    /**
     * Appended to a class name to form the key of that class's extras, e.g. the ChatActivity name
     * followed by "_data".
     */
    public static final String SUFFIX_DATA = "_data";

    private static NotificationNavigation notificationNavigation;

    /**
     * Creates the instance on first use; the second null check inside the lock keeps two threads
     * that both saw null from building two instances.
     */
    public static NotificationNavigation getInstance() {
        if (notificationNavigation == null) {
            synchronized (NotificationNavigation.class) {
                if (notificationNavigation == null) {
                    notificationNavigation = new NotificationNavigation();
                }
            }
        }
        return notificationNavigation;
    }

    public Intent[] buildIntents(Context context, Intent intent) {
        return buildIntents(context, intent, false);
    }

    /**
     * A message missing from the extras falls back to the default route, which opens MainActivity
     * with a null message extra. Types not listed in the switch take the same default route. The
     * result is null only when the routing Bundle names no class.
     */
    public Intent[] buildIntents(Context context, Intent intent, boolean addMainActivity) {
        NotificationMessage message = intent.getParcelableExtra(NotificationMessage.class.getSimpleName());
        Bundle bundle;
        if (message == null) {
            bundle = initDefaultNavData(message);
        } else {
            switch (message.type) {
                case BUY_ORDER:
                    bundle = initBuyOrderNavData(message);
                    break;
                case SELL_ORDER:
                    bundle = initSellOrderNavData(message);
                    break;
                case STOP_PROFIT_LOSS_REMIND:
                    bundle = initHoldingNavData(message);
                    break;
                case STOP_PROFIT_LOSS_ORDER:
                // These three types share one route: the order-creation screen with the buy
                // operation; the message itself is not passed on.
                case CONDITION_ORDER:
                case DELEGATE_ORDER:
                    bundle = initDelegateOrderNavData(context, message);
                    break;
                case ACTIVITY_STOPPED:
                    bundle = initActivityStoppedNavData(message);
                    break;
                case STRATEGY:
                    bundle = initStrategyNavData(message, context);
                    break;
                case OPEN_REMIND:
                    bundle = initOpenRemindNavData(message, context);
                    break;
                case EMP_BIND_SUCCESS:
                case EMP_SEND_NEWS:
                case CHAT_MESSAGE:
                    bundle = initChatNavData(message);
                    break;
                case FEEDBACK:
                    bundle = initFeedbackNavData(message);
                    break;
                // All these alert-style types open the quote detail screen for the message's sid
                // and kline type.
                case WARNING_REMIND:
                case TAI_JI_LINE_WARNING:
                case QKX_WARNING:
                case QUOTE_PUSH:
                case BYJZ_INFOMATION:
                    bundle = initWarningRemindNavData(message);
                    break;
                case LIVE_OPEN:
                    bundle = initLiveNavData(message, context);
                    break;
                case NEWS_MOVE:
                case ACTIVITY_INFORMATION:
                    bundle = initImportMessageNavData(message);
                    break;
                default:
                    bundle = initDefaultNavData(message);
                    break;
            }
        }
        return buildIntents(context, bundle, addMainActivity);
    }

    /**
     * Builds the same quote-detail route as initWarningRemindNavData, with the sid under
     * "category_id".
     */
    private Bundle initQuotePushNavData(NotificationMessage message) {
        Bundle b = new Bundle();
        b.putString("category_id", message.sid);
        b.putString("klineType", message.klineType);
        return createBundle(QuoteDetailActivity.class.getName(), b);
    }

    /**
     * Routes to DxService instead of an Activity; the INTENT_IS_SERVICE flag in these extras is
     * what later sends the Intent to startService.
     */
    private Bundle initImportMessageNavData(NotificationMessage message) {
        Bundle b = new Bundle();
        b.putParcelable(NotificationMessage.class.getSimpleName(), message);
        b.putBoolean(INTENT_IS_SERVICE, true);
        return createBundle(DxService.class.getName(), b);
    }

    /**
     * Opens a web page whose address is the LIVE_PAGE template with the logged-in username filled
     * in by String.format, under a fixed title. The extras of the Intent that WebViewActivity
     * builds become this route's data. A user must be present, since getUsername is called on it
     * directly.
     */
    private Bundle initLiveNavData(NotificationMessage message, Context context) {
        Intent intent = WebViewActivity.buildIntent(
                context,
                String.format(PageDomain.get(PageDomainType.LIVE_PAGE),
                        UserHelper.getInstance(context).getUser().getUsername()),
                "直播大厅",
                true, false);
        return createBundle(WebViewActivity.class.getName(), intent.getExtras());
    }

    private Bundle initWarningRemindNavData(NotificationMessage message) {
        Bundle b = new Bundle();
        b.putString("category_id", message.sid);
        b.putString("klineType", message.klineType);
        return createBundle(QuoteDetailActivity.class.getName(), b);
    }

    /**
     * Same as initStrategyNavData: the plan id and yield rate become a WebPlan, and the trade-plan
     * Intent's extras are reused.
     */
    private Bundle initOpenRemindNavData(NotificationMessage message, Context context) {
        Intent intent = WebViewActivity.buildTradePlanIntent(new WebPlan(message.planId, message.yieldRate), context);
        return createBundle(WebViewActivity.class.getName(), intent.getExtras());
    }

    private Bundle initStrategyNavData(NotificationMessage message, Context context) {
        WebPlan webPlan = new WebPlan(message.planId, message.yieldRate);
        Intent intent = WebViewActivity.buildTradePlanIntent(webPlan, context);
        return createBundle(WebViewActivity.class.getName(), intent.getExtras());
    }

    /**
     * Opens MainActivity on its index navigation with the home screen's calendar tab selected.
     */
    private Bundle initActivityStoppedNavData(NotificationMessage message) {
        Bundle b = new Bundle();
        b.putSerializable("navigateType", MainActivity.NavigateType.INDEX);
        b.putSerializable("selected_index", HomeFragment.INDEX_CALENDAR);
        return createBundle(MainActivity.class.getName(), b);
    }

    /**
     * Special-order screen with the buy operation for the message's sid; the whole message also
     * travels under CreateSpecialOrderActivity's simple name.
     */
    private Bundle initBuyOrderNavData(NotificationMessage message) {
        Bundle b = new Bundle();
        b.putString("intent_operation", Operation.BUY.value);
        b.putString("intent_quote_id", message.sid);
        b.putBoolean("intent_is_close", false);
        b.putParcelable(CreateSpecialOrderActivity.class.getSimpleName(), message);
        return createBundle(CreateSpecialOrderActivity.class.getName(), b);
    }

    /**
     * Mirror of initBuyOrderNavData with the sell operation value; all other extras are the same.
     */
    private Bundle initSellOrderNavData(NotificationMessage message) {
        Bundle b = new Bundle();
        b.putString("intent_operation", Operation.SELL.value);
        b.putString("intent_quote_id", message.sid);
        b.putBoolean("intent_is_close", false);
        b.putParcelable(CreateSpecialOrderActivity.class.getSimpleName(), message);
        return createBundle(CreateSpecialOrderActivity.class.getName(), b);
    }

    /**
     * Holding screen with no extras; buildIntent skips putExtras when the data Bundle is null.
     */
    private Bundle initHoldingNavData(NotificationMessage message) {
        return createBundle(HoldingActivity.class.getName(), null);
    }

    private Bundle initDelegateOrderNavData(Context context, NotificationMessage message) {
        Intent intent = CreateOrderActivity.buildIntent(context, Operation.BUY);
        return createBundle(CreateOrderActivity.class.getName(), intent.getExtras());
    }

    /**
     * Order screen on tab 0 with the message attached.
     */
    private Bundle initCommitOrderNavData(NotificationMessage message) {
        Bundle b = new Bundle();
        b.putInt("tab_index", 0);
        b.putParcelable(NotificationMessage.class.getSimpleName(), message);
        return createBundle(OrderActivity.class.getName(), b);
    }

    /**
     * message may be null here when buildIntents found none, and then a null parcelable is stored.
     */
    private Bundle initDefaultNavData(NotificationMessage message) {
        Bundle b = new Bundle();
        b.putParcelable(NotificationMessage.class.getSimpleName(), message);
        return createBundle(MainActivity.class.getName(), b);
    }

    private Bundle initChatNavData(NotificationMessage message) {
        Bundle b = new Bundle();
        b.putParcelable(NotificationMessage.class.getSimpleName(), message);
        return createBundle(ChatActivity.class.getName(), b);
    }

    private Bundle initFeedbackNavData(NotificationMessage message) {
        Bundle b = new Bundle();
        b.putParcelable(NotificationMessage.class.getSimpleName(), message);
        return createBundle(FeedbackActivity.class.getName(), b);
    }

    /**
     * Single-target routing Bundle: the class name goes under INTENT_LAUNCH_ACTIVITY and its
     * extras under className + SUFFIX_DATA, the key that buildIntent looks up.
     */
    private Bundle createBundle(String className, Bundle b) {
        Bundle bundle = new Bundle();
        bundle.putString(INTENT_LAUNCH_ACTIVITY, className);
        bundle.putBundle(className + SUFFIX_DATA, b);
        return bundle;
    }

    /**
     * Multi-target form that pairs classNames[i] with listBundles[i] by index, so listBundles must
     * not be longer than classNames; class names beyond the end of listBundles get no data Bundle.
     */
    private Bundle createBundle(ArrayList<String> classNames, List<Bundle> listBundles) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(INTENT_LAUNCH_ACTIVITIES, classNames);
        for (int i = 0; i < listBundles.size(); i++) {
            bundle.putBundle(classNames.get(i) + SUFFIX_DATA, listBundles.get(i));
        }
        return bundle;
    }

    /**
     * Collects target class names, preferring the single name over the list. With addMainActivity,
     * MainActivity goes first unless it already heads the list, so the target opens on top of the
     * main screen. Example: CHAT_MESSAGE with addMainActivity true gives [MainActivity,
     * ChatActivity]. MainActivity finds no "_data" Bundle and gets no extras, while ChatActivity
     * gets the message.
     */
    private Intent[] buildIntents(Context context, Bundle bundle, boolean addMainActivity) {
        ArrayList<String> list = new ArrayList<>();
        String className = bundle.getString(INTENT_LAUNCH_ACTIVITY);
        if (!TextUtils.isEmpty(className)) {
            list.add(className);
        } else {
            ArrayList<String> classes = bundle.getStringArrayList(INTENT_LAUNCH_ACTIVITIES);
            if (classes != null && !classes.isEmpty()) {
                list.addAll(classes);
            }
        }
        Intent[] intents;
        if (list.size() == 0) {
            intents = null;
        } else {
            if (addMainActivity) {
                if (!list.get(0).equals(MainActivity.class.getName())) {
                    list.add(0, MainActivity.class.getName());
                }
            }
            intents = new Intent[list.size()];
            for (int i = 0; i < list.size(); i++) {
                Intent intent = buildIntent(context, list.get(i), bundle);
                // Only the first Intent gets FLAG_ACTIVITY_NEW_TASK, which starting activities
                // from a non-Activity context needs; the later ones stack in that task. setFlags
                // replaces any flags already on the Intent.
                if (i == 0) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                intents[i] = intent;
            }
        }
        return intents;
    }

    /**
     * Resolves className in the package of context; extras come only from the Bundle filed under
     * className + SUFFIX_DATA.
     */
    private Intent buildIntent(Context context, String className, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClassName(context, className);
        Bundle data = bundle.getBundle(className + SUFFIX_DATA);
        if (data != null) {
            intent.putExtras(data);
        }
        return intent;
    }
}
