package com.dx168.efsmobile.redot;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.nortevio.tools.BusProvider;
import com.nortevio.tools.SharedPreferenceUtil;

public class RedDotHelper {

    public static final String PREFERENCE_KEY_RED_DOT = "key_red_dot";
    private static final long DEFAULT_VALUE = 0L;

    /**
     * Each type owns one bit of a long saved under PREFERENCE_KEY_RED_DOT. notificationValue maps
     * an incoming notification type to a bit.
     */
    public enum Type {
        NOTE_REMIND(0x01L, 0),					//笔记我的留言提醒
        OPERATION_SUGGESTION_REMIND(0x02L, 1),	//笔记操作建议提醒
        NEWS_REMIND(0x04L, 2),					//新闻评论回复提醒
        WARNING_REMIND(0x08L, 3),					//快看盘预警
        TODAY_STRATEGY_REMIND(0x10L, 4),			//今日指导
        CALENDAR_REMIND(0x20L, 5),				//财经日历
        REMIND(0x40L, 6),						//提醒
        EMP_BIND_SUCCESS(0x80L, 7),				//专家团绑定提醒
        EMP_SEND_NEWS(0x100L, 8),				//专家团推送的 快讯/活动
        LOTTO(0x200L, 9),						//抽奖
        TAI_JI_LINE_WARNING(0x400L, 10),			//太极两线断头提醒
        NEWS_MOVE(0x800L, 11),					//消息推送
        ACTIVITY_INFORMATION(0x1000L, 12),		//活动通知
        EXPERT_ARTICLE(0x2000L, 13),			//专家文章提醒
        OPEN_ACCOUNT_INFORMATION(0x4000L, 14),	//开户相关提醒
        NEWS(0x8000L, 15),						//快讯、活动、直播
        INTERACTION(0x10000L, 16),				//交互提醒
        FEEDBACK(0x20000L, 17),					//反馈
        QKX_WARNING(0x40000L, 18),				//快看线预警
        LIVE_OPEN(0x80000L, 19),					//视讯 直播开始
        VISITOR(0x100000L, 20),					//参加活动 -- 1048576
        QUOTE_PUSH(0x80000000L, 23),				//行情推送

        BUY_ORDER(0x200000L, 5001),				//买入操作推送
        SELL_ORDER(0x400000L, 5002),				//卖出操作推送
        STOP_PROFIT_LOSS_REMIND(0x800000L, 5003),	//止盈止损提醒
        STRATEGY(0x1000000L, 5004),				//操盘策略
        ACTIVITY_STOPPED(0x2000000L, 5005),		//活动
        OPEN_REMIND(0x4000000L, 5006),			//开仓提醒
        DELEGATE_ORDER(0x8000000L, 5007),		//委托单状态推送提醒
        CONDITION_ORDER(0x10000000L, 5008),		//改动状态推送提醒
        STOP_PROFIT_LOSS_ORDER(0x20000000L, 5009),//止盈止损状单提醒

        CHAT_MESSAGE(0x40000000L, 6001);			//聊天

        //客户端用于标识每一位
        private long value;
        //与通知里的红点相关
        private int notificationValue;

        Type(long value, int notificationValue) {
            this.value = value;
            this.notificationValue = notificationValue;
        }

        /**
         * Returns the first type with a matching notificationValue, or null when none matches.
         */
        public static Type formNotificationType(int notificationValue) {
            Type result = null;
            for (Type item:values()) {
                if (item.notificationValue == notificationValue) {
                    result = item;
                    break;
                }
            }
            return result;
        }
    }

    public static void mark(Context context, int value) {
        long oldVal = SharedPreferenceUtil.getSharedPreference(context).getLong(PREFERENCE_KEY_RED_DOT,DEFAULT_VALUE);
        // The value must map to a type. For example, stored 0x01 and value 2 (NEWS_REMIND, 0x04)
        // give 0x05.
        long newVal = oldVal | Type.formNotificationType(value).value;
        SharedPreferenceUtil.saveLong(context, PREFERENCE_KEY_RED_DOT, newVal);
        // Tells listeners to re-run update on their views.
        BusProvider.getInstance().post(new NewRedDotEvent());
    }

    public static void update(View view, Type type) {
        long val = SharedPreferenceUtil.getSharedPreference(view.getContext())
                .getLong(PREFERENCE_KEY_RED_DOT, DEFAULT_VALUE);
        if ((val & type.value) != 0) {
            BadgeView badge;
            // A view already inside a FrameLayout is expected to have its badge as child 1.
            // Otherwise a new BadgeView is made for it.
            if (view.getParent() instanceof FrameLayout) {
                badge = (BadgeView) ((FrameLayout) view.getParent()).getChildAt(1);
            } else {
                badge = new BadgeView(view.getContext(), view);
            }

            badge.setBadgePosition(2);
            badge.show();
        } else {
            // Without a FrameLayout parent no badge exists, so there is nothing to hide.
            if (view.getParent() instanceof FrameLayout) {
                BadgeView badge = (BadgeView) ((FrameLayout) view.getParent()).getChildAt(1);
                badge.hide();
            }
        }
    }

    public static void hide(Context context, Type type) {
        long oldVal = SharedPreferenceUtil.getSharedPreference(context)
                .getLong(PREFERENCE_KEY_RED_DOT,DEFAULT_VALUE);
        // XOR only clears the bit because it was just checked to be set. For example, 0x05 ^ 0x04
        // gives 0x01. No event is posted here.
        if ((oldVal & type.value) != 0) {
            long newVal = oldVal ^ type.value;
            SharedPreferenceUtil.saveLong(context, PREFERENCE_KEY_RED_DOT, newVal);
        }
    }

    public static void clear(Context context) {
        // Clears every type's bit at once.
        SharedPreferenceUtil.saveLong(context, PREFERENCE_KEY_RED_DOT, DEFAULT_VALUE);
    }

    public static class NewRedDotEvent {

    }
}
