/*
 * Static helpers that read remotely delivered config values and app manifest metadata, falling
 * back to fixed defaults, and that cache small pieces of app state in shared preferences as plain
 * values or Gson JSON. isShowChat, isShowDynamic and canTracker share one lazily loaded settings
 * object read from the local globalSetting.json. Bid data and its close counter are stored under
 * keys suffixed with the current username. The dynamic list and published activities are stored
 * under keys that do not depend on the user. Also included are a dotted version-name comparison
 * and a channel id parsed from a marker entry inside the installed APK.
 */
package com.dx168.efsmobile.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.nortevio.data.Bid;
import com.nortevio.data.DxActivity;
import com.nortevio.tools.SharedPreferenceUtil;
import com.nortevio.tools.UserHelper;
import com.dx168.efsmobile.config.LocalConfigHelper;
import com.dx168.efsmobile.config.entity.GlobalSetting;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.onlineconfig.OnlineConfigAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Util {
    private static final String TAG = "Util";
    //limit config key
    private static final String KEY_TRADE_MAXBUY = "efs.trade.maxBuyable";//设置最大购买手数
    private static final String KEY_TRADE_MAXSELL = "efs.trade.maxSellable";//设置最大卖出手数
    private static final String KEY_TRADE_NUMBER = "efs.trade.maxTradeNum";//记录提交交易手数
    /**
     * Appended to a member code to build a per-member preference key, e.g. member "A1" gives
     * "A1_open_account_status_suffix".
     */
    private static final String KEY_OPEN_ACCOUNT_STATUS_SUFFIX = "_open_account_status_suffix";
    private static final String KEY_IS_HIDDEN_CHAT = "efs.secretary.hidden";//是否显示 助理
    private static final String KEY_WARNING_SETTING_HIDDEN="efs.warningSetting.hidden";//是否显示 预警设置

    //get number for limiting
    public static int getMaxNum(Context context) {
        // Integer.valueOf throws on a null, empty or non-numeric remote value, so any missing or
        // malformed config yields the default of 60000.
        int maxNum;
        String number = OnlineConfigAgent.getInstance().getConfigParams(context, KEY_TRADE_NUMBER);
        try {
            maxNum = Integer.valueOf(number);
        } catch (Exception e) {
            e.printStackTrace();
            maxNum = 60000;
        }
        return maxNum;
    }

    /**
     * Same pattern as getMaxNum for the buy limit, with a fallback of 10000.
     */
    public static int getMaxBuy(Context context) {
        int maxNum;
        String number = OnlineConfigAgent.getInstance().getConfigParams(context, KEY_TRADE_MAXBUY);
        try {
            maxNum = Integer.valueOf(number);
        } catch (Exception e) {
            e.printStackTrace();
            maxNum = 10000;
        }
        return maxNum;
    }

    /**
     * Same pattern for the sell limit, with a fallback of 10000.
     */
    public static int getMaxSell(Context context) {
        int maxNum;
        String number = OnlineConfigAgent.getInstance().getConfigParams(context, KEY_TRADE_MAXSELL);
        try {
            maxNum = Integer.valueOf(number);
        } catch (Exception e) {
            e.printStackTrace();
            maxNum = 10000;
        }
        return maxNum;
    }

    /**
     * Shared by isShowChat, isShowDynamic and canTracker and loaded on first use; if loading
     * returns null it stays null, so the next call tries to load it again.
     */
    private static GlobalSetting globalSetting;

    /**
     * Returns false when no settings could be loaded; otherwise it also writes the computed
     * visibility to the "key_isShowChat" preference on every call.
     */
    public static boolean isShowChat(Context context) {
        boolean isShow=false;
        if(globalSetting==null){
            globalSetting=LocalConfigHelper.getLocalConfigInfo(context,new TypeToken<GlobalSetting>() {}, "globalSetting.json");
        }
        if(globalSetting!=null){
            boolean isHiddenBySetting=globalSetting.getEfs_secretary_hidden();
            SharedPreferenceUtil.saveBoolean(context,"key_isShowChat",!isHiddenBySetting);
            isShow=!isHiddenBySetting;
        }
        return isShow;
    }

    public static boolean isShowDynamic(Context context) {
        if(globalSetting==null){
            globalSetting=LocalConfigHelper.getLocalConfigInfo(context,new TypeToken<GlobalSetting>() {}, "globalSetting.json");
        }
        // Missing settings mean the dynamic feature is treated as disabled.
        return globalSetting == null ? false : globalSetting.getEfs_dynamic_enable();
    }

    public static boolean canTracker(Context context){
        if(globalSetting==null){

            globalSetting=LocalConfigHelper.getLocalConfigInfo(context,new TypeToken<GlobalSetting>() {}, "globalSetting.json");
        }
        // Unlike the other settings checks, missing settings default to allowing tracking.
        boolean canTracker=true;
        if(globalSetting==null){
            canTracker=true;
        }else{
            canTracker=globalSetting.efs_enable_analytics;
            Log.d("jwjTest","canTracker: "+canTracker);
        }
        return   canTracker;
    }

    public static boolean isShowWarningSetting(Context context) {
        String number = OnlineConfigAgent.getInstance().getConfigParams(context, KEY_WARNING_SETTING_HIDDEN);
        try {
            // Boolean.valueOf returns true only for "true" in any letter case, so a null or absent
            // config value leaves the warning setting visible.
            boolean isHideWarningSetting = Boolean.valueOf(number);
            return !isHideWarningSetting;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static final String KEY_EFS_HOME_BOTTOMAD = "efs.home.bottomAd";

    public static String getHomeBottomHint(Context context) {
        String bottomHint = OnlineConfigAgent.getInstance().getConfigParams(context, KEY_EFS_HOME_BOTTOMAD);
        // TextUtils.isEmpty covers both a null and an empty remote value, so either one gives the
        // built-in hint text.
        if (TextUtils.isEmpty(bottomHint)) {
            bottomHint = "开户送3500元白银，赢利可提现";
        }
        return bottomHint;
    }


    /**
     * Overwrites any earlier status for this member; read it back with getOpenAccountStatus.
     */
    public static void saveOpenAccountStatus(Context context, String memberCode, int statusCode) {
        SharedPreferenceUtil.saveInt(context, memberCode + KEY_OPEN_ACCOUNT_STATUS_SUFFIX, statusCode);
    }

    /**
     * 未保存过状态时返回 -1
     */
    public static int getOpenAccountStatus(Context context, String memberCode) {
        // The key is built the same way as in saveOpenAccountStatus, so a member that never had a
        // status saved gets -1.
        return SharedPreferenceUtil.getSharedPreference(context).getInt(memberCode + KEY_OPEN_ACCOUNT_STATUS_SUFFIX, -1);
    }


    public static void markLastBid(Context context) {
        // Starts from 0 when nothing is stored, so the first call stores 1; a stored 2 becomes 3.
        long markBidTimes = SharedPreferenceUtil.getSharedPreference(context).getLong(getKey(context, "cache_last_bid_close_times"), 0);
        markBidTimes = markBidTimes + 1;
        SharedPreferenceUtil.saveLong(context, getKey(context, "cache_last_bid_close_times"), markBidTimes);
    }

    /**
     * Counts markLastBid calls since the most recent saveLastBid for the current user.
     */
    public static long getMarkLastBidCount(Context context) {
        return SharedPreferenceUtil.getSharedPreference(context).getLong(getKey(context, "cache_last_bid_close_times"), 0);
    }

    public static Bid getLastBid(Context context) {
        String json = SharedPreferenceUtil.getSharedPreference(context).getString(getKey(context, "cache_last_bid"), "");
        // Returns null when no bid was cached for this user.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        Gson gson = new Gson();
        Bid lastBid = gson.fromJson(json, Bid.class);
        return lastBid;
    }

    public static void saveLastBid(Context context, Bid bid) {
        // Saving a new bid resets the close counter to 0, so getMarkLastBidCount restarts for each
        // new bid.
        SharedPreferenceUtil.saveLong(context, getKey(context, "cache_last_bid_close_times"), 0);
        Gson gson = new Gson();
        String json = gson.toJson(bid);
        SharedPreferenceUtil.saveString(context, getKey(context, "cache_last_bid"), json);
    }

    /**
     * Scopes a key to the signed-in user, e.g. "cache_last_bid" becomes "cache_last_bid_" plus the
     * username; it needs UserHelper to return a user.
     */
    private static String getKey(Context context, String key) {
        return key + "_" + UserHelper.getInstance(context).getUser().getUsername();
    }

    public static long getLastLoadDynamicListTime(Context context) {
        // Returns 0 when the list has never been saved.
        long lastTime = SharedPreferenceUtil.getSharedPreference(context).getLong("cache_dynamic_list_last_load_times", 0);
        return lastTime;
    }

    public static void saveDynamicList(Context context, List<String> dynamicList) {
        // The load time is written together with the list so callers can compare it with
        // getLastLoadDynamicListTime; these keys are the same for every user.
        SharedPreferenceUtil.saveLong(context, "cache_dynamic_list_last_load_times", System.currentTimeMillis());
        Gson gson = new Gson();
        String json = gson.toJson(dynamicList);
        SharedPreferenceUtil.saveString(context, "cache_dynamic_list", json);
    }

    public static List<String> getDynamicList(Context context) {
        String json = SharedPreferenceUtil.getSharedPreference(context).getString("cache_dynamic_list", "");
        // Returns null, not an empty list, when nothing is cached.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        Gson gson = new Gson();
        // The TypeToken keeps the String element type that Gson needs to rebuild the generic list.
        List<String> dynamicList = gson.fromJson(json, new TypeToken<ArrayList<String>>() {
        }.getType());
        return dynamicList;
    }

    public static void savePublishedActivities(Context context, List<DxActivity> activities) {
        Gson gson = new Gson();
        String json = gson.toJson(activities);
        // Overwrites the whole cached list; the key is the same for every user.
        SharedPreferenceUtil.saveString(context, "cache_published_activities", json);
    }


    public static List<DxActivity> getPublishedActivities(Context context) {
        String json = SharedPreferenceUtil.getSharedPreference(context).getString("cache_published_activities", "");
        // Returns null when no activities were saved.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        Gson gson = new Gson();
        List<DxActivity> activities = gson.fromJson(json, new TypeToken<ArrayList<DxActivity>>() {
        }.getType());
        return activities;
    }

    /**
     * 比较两个版本号；
     * *
     * @param versionName1
     * @param versionName2
     * @return 如果 versionName1 低于 versionName2，那么返回true;否则 返回false
     */
    public static boolean compareVersionName(String versionName1, String versionName2) {
        // Both names are trimmed and split on dots; every compared part must parse as an integer,
        // or Integer.valueOf throws.
        String[] versions1 = versionName1.trim().split("\\.");
        String[] versions2 = versionName2.trim().split("\\.");
        int index = 0;

        int minLen = Math.min(versions1.length, versions2.length);
        int diff = 0;
        // Stops at the first position where the parts differ, leaving that difference in diff. For
        // "1.2.3" against "1.10", index 0 gives 0 and index 1 gives 2 - 10 = -8, so the result is
        // true.
        while (index < minLen
                && (diff = Integer.valueOf(versions1[index])
                - Integer.valueOf(versions2[index])) == 0) {
            index++;
        }
        if (diff < 0) {
            return true;
        } else if (diff > 0) {
            return false;
        } else if (versions1.length == versions2.length) {
            return false;
        } else if (versions1.length < versions2.length) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * 获取 UMENG_CHANNEL 渠道名
     */
    public static String getUmengChannel(Context context) {
        //获取packagemanager的实例
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo packInfo;
        // Stays empty if the lookup throws; a null metaData throws NullPointerException, which is
        // caught. Bundle.getString returns null when the key is absent.
        String umengChannel = "";
        try {
            packInfo = packageManager.getApplicationInfo(context.getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
            umengChannel = packInfo.metaData.getString("UMENG_CHANNEL");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return umengChannel;
    }

    /**
     * 获取SID
     */
    public static int getSid(Context context) {
        //获取packagemanager的实例
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo packInfo;
        // 2100 is kept only when the lookup throws. A present metaData without an int "SID" makes
        // Bundle.getInt return 0.
        int sid = 2100;
        try {
            packInfo = packageManager.getApplicationInfo(context.getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
            sid = packInfo.metaData.getInt("SID");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sid;
    }


    /***
     * 获取 referer
     */
    public static int getReferer(Context context) {
        //获取packagemanager的实例
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo packInfo;
        // Same as getSid: 2623308 only on an exception, and 0 when metaData lacks an int
        // "REFERER".
        int referer = 2623308;
        try {
            packInfo = packageManager.getApplicationInfo(context.getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
            referer = packInfo.metaData.getInt("REFERER");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return referer;
    }


    /**
     * Reads the installed APK as a zip and keeps the name of the first entry starting with
     * "META-INF/ytxchannel"; the finally block closes the file on every path.
     */
    public static int getChannel(Context context) {
        ApplicationInfo appinfo = context.getApplicationInfo();
        String sourceDir = appinfo.sourceDir;
        String ret = "";
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                if (entryName.startsWith("META-INF/ytxchannel")) {
                    ret = entryName;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The entry name needs at least three "_"-separated parts, and the last part is the id,
        // e.g. "META-INF/ytxchannel_x_57" gives 57. With no such entry ret stays empty, so the
        // result is 29, and a non-numeric last part throws.
        String[] split = ret.split("_");
        int channelId = 29;
        if (split != null && split.length >= 3) {
            String channel = split[split.length - 1];
            channelId = Integer.valueOf(channel);
        }
        return channelId;
    }


    /**
     * 渠道号 转化为  广告跟踪的渠道号
     */
    public static String getADTrackingChannel(Context context) {

        String umengChannel=getUmengChannel(context);
        String ADTrackingChannel=umengChannel;

        // String.valueOf turns a null channel into "null" so the switch does not throw; only
        // "DX_03" is remapped, and every other value, null included, is returned unchanged.
        switch(String.valueOf(umengChannel)){
            case "DX_03":
                ADTrackingChannel="Sjqq_1";
                break;

        }
        return ADTrackingChannel;

    }

}
