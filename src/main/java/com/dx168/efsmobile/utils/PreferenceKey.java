/*
 * Collects fixed string keys as public static final constants, so code that writes an entry and
 * code that reads it back share one spelling. The class has no methods or state of its own.
 */
package com.dx168.efsmobile.utils;

public class PreferenceKey {

    public static final String KEY_USER_INFO = "user_info";

    public static final String KEY_SPLASH_SHOWN = "splash_shown";

    public static final String KEY_GUIDE_HOME_SHOWN = "guide_home_shown";

    public static final String KEY_GUIDE_EXPERT_SHOWN = "guide_expert_shown";

    /**
     * The value ends in "times" while the constant's name ends in "TIME". Lookups match on the
     * value, not the name, so the value must stay as written for anything keyed under this exact
     * string to be found.
     */
    public static final String KEY_CACHE_DYNAMIC_LIST_LAST_LOAD_TIME = "cache_dynamic_list_last_load_times";

    public static final String KEY_CACHE_DYNAMIC_LIST = "cache_dynamic_list";

    public static final String KEY_FIRST_USE = "first_use";

    public static final String KEY_LAST_TRADE_LOGIN_PLATFORM = "last_trade_login_platform";

    public static final String KEY_LAST_LOGIN_PLATFORM = "last_login_platform";

    public static final String KEY_USER_SELECTED_QUOTE_CATEGORIES = "user_selected_quote_categories";

    public static final String KEY_IS_FIRST_INIT_TRADE = "is_first_init_trade";

    public static final String KEY_CACHE_PUBLISHED_ACTIVITIES = "cache_published_activities";

    public static final String KEY_HAS_NEW_CHAT = "has_new_chat";

    public static final String KEY_RECORD_ID = "record_id";

    public static final String KEY_ROOM_TIME = "room_time";

    public static final String KEY_CHAT_LATEST_TIME = "chat_latest_time";

    /**
     * Unlike the other keys, this value ends with an underscore. It is therefore the start of a
     * key rather than a whole one, and a full key is this text followed by some suffix.
     */
    public static final String KEY_QUOTE_GUIDE_SHOWED_PREFIX = "quote_guide_showed_";

    public static final String KEY_CACHE_LAST_BID = "cache_last_bid";

    public static final String KEY_CACHE_LAST_BID_CLOSE_TIMES = "cache_last_bid_close_times";

    public static final String KEY_CHAT_GUIDE_SHOWED = "chat_guide_showed";

    /**
     * From here on, some values use dotted or camel-case forms instead of the snake_case used
     * above. Java string equality is exact and case-sensitive, so each key must keep its spelling
     * character for character.
     */
    public static final String KEY_DISCOVER_DESCRIPTION = "efs.discovery.subtitles";

    public static final String KEY_HAS_NEW_LIVE_CHAT = "has_new_live_chat";

    public static final String KEY_CSR_INFO = "csr_info";

    public static final String KEY_VOICE_CALL_STATUS = "voice_call_status";

    public static final String KEY_HAS_NEW_POINT = "has_new_point";

    /**
     * This key and the next differ only in the "bsy" or "ssy" start of their values, as do the two
     * hide-open-account keys below. That prefix alone tells each pair of entries apart.
     */
    public static final String KEY_BY_HIDE_CHAT = "bsy.common.hideChat";

    public static final String KEY_SY_HIDE_CHAT = "ssy.common.hideChat";

    public static final String KEY_BY_HIDE_OPEN_ACCOUNT = "bsy.common.hideOpenAccount";

    public static final String KEY_SY_HIDE_OPEN_ACCOUNT = "ssy.common.hideOpenAccount";

    public static final String KEY_CSR_CAN_CALL = "csr_can_call";

    public static final String KEY_LAUNCH_ACTIVITY_TIMES = "launch_activity_times";

    public static final String KEY_LAUNCH_ACTIVITY = "launch_activity";

    public static final String KEY_PHONE_NUMBER = "efs.secretary.callMeBackPhone";

    public static final String KEY_ROOM_ID = "room_id";

    /**
     * The value is spelled "varifCodeTime" in camel case. A lower-case "varifcodetime" would be a
     * different key, since string comparison is case-sensitive.
     */
    public static final String KEY_VARIFCODE_TIME = "varifCodeTime";

    /**
     * These two adjacent switch keys share the "switch_" start and differ only in what follows it.
     */
    public static final String KEY_SWITCH_PUSH = "switch_newsPush";
    public static final String KEY_SWITCH_QUOTEPUSH = "switch_quotePush";

    public static final String KEY_IS_CHANGED = "is_changed";

    public static final String KEY_SET_GESTURE_COOLDOWN = "setGestureCooldown";

    public static final String KEY_SET_GESTURE_ERRORTIME = "setGestureErrorTime";

    /**
     * The two investment-class keys share ".investment.class" and differ only in the leading "yg"
     * or "dx" part.
     */
    public static final String KEY_YG_INVEST_CLASS = "yg.investment.class";

    public static final String KEY_DX_INVEST_CLASS = "dx.investment.class";
}
