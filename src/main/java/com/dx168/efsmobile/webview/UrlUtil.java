/*
 * Static helpers that add query parameters through Uri.Builder, which encodes each key and value.
 */
package com.dx168.efsmobile.webview;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.nortevio.tools.UserHelper;
import com.nortevio.tools.Util;
import com.belromex.library.provider.Domain;

/**
 * Adds the app's parameters to page addresses. Each method returns the new address.
 */
public class UrlUtil {

    public static String appendQueryParameter(String url, String key, String value) {
        // An empty url or a null value returns the url unchanged, so calls can be chained without
        // checks. The new parameter is appended, never replacing an existing one with the same
        // key.
        if (TextUtils.isEmpty(url) || value == null) {
            return url;
        }
        return Uri.parse(url).buildUpon().appendQueryParameter(key, value).build().toString();
    }

    /**
     * Adds the session token while the user is logged in.
     */
    public static String addTokenQueryString(Context context, String url) {
        String token = UserHelper.getInstance(context).getToken();
        // Without a token, the url comes back unchanged.
        return TextUtils.isEmpty(token) ? url : appendQueryParameter(url, "token", token);
    }

    /**
     * Adds the token, the agent (company server) and the environment (debug or release).
     */
    public static String newUrlWithTokenAgentEnv(Context context, String url) {
        url = addTokenQueryString(context, url);
        // Parameters are added in a fixed order: token (only when logged in), then agent, then
        // env.
        url = appendQueryParameter(url, "agent", String.valueOf(Util.getCompanyId(context)));
        return appendQueryParameter(url, "env", Domain.isDebug() ? "debug" : "release");
    }

    public static String newUrlWithUsername(Context context, String url) {
        // A null username leaves the url unchanged through appendQueryParameter's null check.
        return appendQueryParameter(url, "username", UserHelper.getInstance(context).getUser().getUsername());
    }

    public static String newUrlWithActivityId(Context context, String url, int activityId) {
        return appendQueryParameter(url, "activityId", String.valueOf(activityId));
    }
}
