/*
 * Persists trade login state, market status and trade configuration in a private SharedPreferences
 * file, with static in-memory caches in front of some reads. Every write goes through
 * doTransaction, which opens one editor, lets a callback fill it and commits synchronously, so
 * each save call is a single commit. Quote configuration lookups prefer the server-supplied
 * config, held in memory and in preferences. They fall back to a default config parsed from an app
 * asset. It also offers login-state checks that combine stored values with TradeProxy's live
 * connection state, and date parsing helpers.
 */
package com.dx168.trade;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.nortevio.tools.FileUtil;
import com.dx168.trade.model.MarketStatus;
import com.dx168.trade.model.TradeConfig;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class TradeHelper {
    private static final String KEY_FORGET_ACCOUNT = "key_forget_account";
    private static final String KEY_VARIFY_CODE = "key_varify_code";

    private static final String FILE_NAME="trade";

    private static final String KEY_TRADE_LOGIN_ACCOUNT_PWD = "trade_login_account_pwd";
    private static final String KEY_TRADE_LOGIN_ACCOUNT = "trade_login_account";
    private static final String KEY_TRADE_LOGIN_TOKEN = "trade_login_token";
    private static final String KEY_TRADE_LOGIN_TOKEN_IS_EXPIRED = "trade_login_token_is_exipred";
    private static final String KEY_MARKET_STATUS = "trade_market_status";
    private static final String KEY_TRADE_CONFIG = "trade_config";

    /**
     * Filled by saveMarketStatus or lazily by the first getMarketStatus read. Once set, reads
     * never touch preferences again.
     */
    private static MarketStatus marketStatusCache;
    /**
     * Lazily loaded config caches, volatile so a config set on one thread is visible to readers on
     * another.
     */
    private static volatile TradeConfig defaultTradeConfig;
    private static volatile TradeConfig onlineTradeConfig;

    public static SharedPreferences getSharedPreferences(Context context){
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void saveMarketStatus(Context context, final MarketStatus marketStatus) {
        doTransaction(context, new Runnable() {
            @Override
            public void run(SharedPreferences.Editor editor) {
                editor.putString(KEY_MARKET_STATUS, marketStatus.toJson());
                // The cache is updated inside the transaction body, so it already holds the new
                // value before the commit runs.
                marketStatusCache = marketStatus;
            }
        });
    }

    public static MarketStatus getMarketStatus(Context context) {
        if (marketStatusCache != null) {
            return marketStatusCache;
        }

        SharedPreferences sharedPreferences = getSharedPreferences(context);
        String json = sharedPreferences.getString(KEY_MARKET_STATUS, null);
        // Missing or empty JSON returns null and leaves the cache unset, so the next call reads
        // preferences again.
        if (!TextUtils.isEmpty(json)) {
            Gson gson = TradeGsonHelper.getGson();
            marketStatusCache = NBSGsonInstrumentation.fromJson(gson,json, MarketStatus.class);
            return marketStatusCache;
        }
        return null;
    }

    public static void saveLoginToken(Context context, final String token){
        doTransaction(context, new Runnable() {
            @Override
            public void run(SharedPreferences.Editor editor) {
                editor.putString(KEY_TRADE_LOGIN_TOKEN, token);
            }
        });
    }

    public static void saveLoginAccountPwd(Context context, final String pwd) {
        doTransaction(context, new Runnable() {
            @Override
            public void run(SharedPreferences.Editor editor) {
                // Only a salted PBKDF2 digest is kept, as "salt:digest" in Base64, never the password.
                byte[] salt = new byte[16];
                // 16 random salt bytes, 10000 iterations and a 256-bit output give a 32-byte
                // digest. The stored string is 24 Base64 characters of salt, a colon, then 44
                // Base64 characters of digest.
                new SecureRandom().nextBytes(salt);
                try {
                    byte[] digest = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                            .generateSecret(new PBEKeySpec(pwd.toCharArray(), salt, 10000, 256)).getEncoded();
                    editor.putString(KEY_TRADE_LOGIN_ACCOUNT_PWD, Base64.encodeToString(salt, Base64.NO_WRAP)
                            + ":" + Base64.encodeToString(digest, Base64.NO_WRAP));
                } catch (GeneralSecurityException e) {
                    // If key derivation fails nothing is put, so the commit leaves any previously
                    // stored value as it was.
                    e.printStackTrace();
                }
            }
        });
    }

    public static void saveLoginAccount(Context context, final String account) {
        doTransaction(context, new Runnable() {
            @Override
            public void run(SharedPreferences.Editor editor) {
                editor.putString(KEY_TRADE_LOGIN_ACCOUNT, account);
            }
        });
    }

    public static void saveTokenIsExpired(Context context, final boolean isExpired){
        doTransaction(context, new Runnable() {
            @Override
            public void run(SharedPreferences.Editor editor) {
                editor.putBoolean(KEY_TRADE_LOGIN_TOKEN_IS_EXPIRED, isExpired);
            }
        });
    }

    public static void clearLoginInfo(Context context) {
        doTransaction(context, new Runnable() {
            @Override
            public void run(SharedPreferences.Editor editor) {
                // Token, account and password digest are removed, but the token-expired flag is
                // left untouched.
                editor.remove(KEY_TRADE_LOGIN_TOKEN);
                editor.remove(KEY_TRADE_LOGIN_ACCOUNT);
                editor.remove(KEY_TRADE_LOGIN_ACCOUNT_PWD);
            }
        });
    }

    public static void clearLoginToken(Context context) {
        doTransaction(context, new Runnable() {
            @Override
            public void run(SharedPreferences.Editor editor) {
                editor.remove(KEY_TRADE_LOGIN_TOKEN);
            }
        });
    }

    public static String getLoginToken(Context context) {
        // A missing token reads as "" while a missing account reads as null; TextUtils.isEmpty
        // treats both as absent.
        return getSharedPreferences(context).getString(KEY_TRADE_LOGIN_TOKEN, "");
    }

    public static String getLoginAccount(Context context) {
        return getSharedPreferences(context).getString(KEY_TRADE_LOGIN_ACCOUNT, null);
    }

    public static boolean isTokenExpired(Context context) {
        return getSharedPreferences(context).getBoolean(KEY_TRADE_LOGIN_TOKEN_IS_EXPIRED, false);
    }

    public static boolean isTradeLogin() {
        return TradeProxy.getInstance().isLogin();
    }

    public static boolean isConnected() {
        return TradeProxy.getInstance().isConnected();
    }

    public static boolean isShouldGoToLogin(Context context) {
        // Login is required if any one holds: no token, token flagged expired, or no account. For
        // example, a stored token with the flag false but no account still returns true.
        return TextUtils.isEmpty(getLoginToken(context)) || isTokenExpired(context) || TextUtils.isEmpty(getLoginAccount(context));
    }

    public static boolean hasLoginToken(Context context) {
        return !TextUtils.isEmpty(getLoginToken(context));
    }

    public static void tradeSignOut(Context context){
        // Only the token is removed; the account stays stored. disconnect runs on its own thread,
        // so this returns before the socket closes.
        clearLoginToken(context);
        TradeProxy.getInstance().disconnect();
    }

    public static Date parse(String dateString){
        // The default pattern is eight digits: four-digit year, then two-digit month and day, with
        // no separators.
        return parse(dateString, "yyyyMMdd");
    }

    public static Date parse(String dateString, String parttern){
        SimpleDateFormat dateFormat = new SimpleDateFormat(parttern);
        Date date = null;
        try {
            date = dateFormat.parse(dateString);
        } catch (ParseException e) {
            // Unparseable input yields null rather than an exception, so callers must check the
            // result for null.
            e.printStackTrace();
        }
        return date;
    }

    private static void doTransaction(Context context, Runnable runnable) {
        SharedPreferences prefs = getSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        runnable.run(editor);
        // commit writes synchronously and blocks the caller until the write finishes.
        editor.commit();
    }

    /**
     * This private interface shadows java.lang.Runnable inside this class and receives the open
     * editor to fill.
     */
    private interface Runnable {
        void run(SharedPreferences.Editor editor);
    }

    public static void setOnlineTradeConfig(Context context, TradeConfig tradeConfig) {
        // Persisted first and then cached, so a later process start can restore it through
        // loadOnlineTradeConfig.
        saveTradeConfig(context, tradeConfig);
        onlineTradeConfig = tradeConfig;
    }

    private static void saveTradeConfig(Context context, final TradeConfig tradeConfig) {
        doTransaction(context, new Runnable() {
            @Override
            public void run(SharedPreferences.Editor editor) {
                // Serialized with a plain Gson instance, while market status is read with
                // TradeGsonHelper's Gson.
                Gson gson = new Gson();
                String json = NBSGsonInstrumentation.toJson(gson,tradeConfig);
                editor.putString(KEY_TRADE_CONFIG, json);
            }
        });
    }

    public static TradeConfig.QuoteConfig getQuoteConfig(Context context, String id) {
        TradeConfig.QuoteConfig quoteConfig = getOnlineQuoteConfig(context, id);
        // Null here means either no online config exists or it has no entry for this id; both fall
        // back to the default asset config.
        if (quoteConfig == null) {
            quoteConfig = getDefaultQuoteConfig(context, id);
        }
        return quoteConfig;
    }

    private static TradeConfig.QuoteConfig getOnlineQuoteConfig(Context context, String id) {
        loadOnlineTradeConfig(context);
        return onlineTradeConfig == null ? null : onlineTradeConfig.getQuoteConfig(id);
    }

    private static void loadOnlineTradeConfig(Context context) {
        // Preferences are read only while the cache is empty. If nothing was stored it stays null
        // and is retried on the next call.
        if (onlineTradeConfig == null) {
            String json = getSharedPreferences(context).getString(KEY_TRADE_CONFIG, null);
            if (!TextUtils.isEmpty(json)) {
                Gson gson = new Gson();
                onlineTradeConfig = NBSGsonInstrumentation.fromJson(gson,json, TradeConfig.class);
            }
        }
    }

    private static TradeConfig.QuoteConfig getDefaultQuoteConfig(Context context, String id) {
        loadDefaultTradeConfig(context);
        return defaultTradeConfig.getQuoteConfig(id);
    }

    private static void loadDefaultTradeConfig(Context context) {
        // The bundled default config is parsed once and then reused for every later lookup.
        if (defaultTradeConfig == null) {
            String json = FileUtil.toStringFromAsset(context, "config/default_trade_config.json");
            Gson gson = new Gson();
            defaultTradeConfig = NBSGsonInstrumentation.fromJson(gson,json, TradeConfig.class);
        }
    }
}
