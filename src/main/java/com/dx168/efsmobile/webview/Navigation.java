/*
 * Parses a page's JSON into a NavigationPlace and its data object, returning null instead of
 * throwing on bad input.
 */
package com.dx168.efsmobile.webview;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A page's request to open an app place: {"type": "&lt;NavigationPlace&gt;", "data": {...}}.
 */
public class Navigation {
    public NavigationPlace type;
    public JSONObject data;

    /**
     * Returns null when the JSON can't be read or names no known place.
     */
    public static Navigation fromJson(String json) {
        try {
            JSONObject object = new JSONObject(json);
            Navigation navigation = new Navigation();
            // getString throws JSONException when "type" is missing. valueOf needs the exact,
            // case-sensitive constant name and throws IllegalArgumentException for any other,
            // which ends in null.
            navigation.type = NavigationPlace.valueOf(object.getString("type"));
            JSONObject data = object.optJSONObject("data");
            // A missing or non-object "data" becomes an empty object, so getDataJson on a parsed
            // instance returns "{}" rather than failing.
            navigation.data = data == null ? new JSONObject() : data;
            return navigation;
        } catch (JSONException | IllegalArgumentException | NullPointerException e) {
            return null;
        }
    }

    public String getDataJson() {
        return data.toString();
    }
}
