/*
 * A per-instance cache of drawables keyed by resource id, filled on first request.
 */
package com.dx168.efsmobile.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

/**
 * Drawables by resource id, loaded once.
 */
public class ImageCache {
    private final SparseArray<Drawable> images = new SparseArray<>();

    public Drawable getImage(Context context, int resId) {
        Drawable image = images.get(resId);
        if (image == null) {
            // Every caller gets the same Drawable instance, so a change to one caller's bounds or
            // alpha shows for all. Only the context of the first request for an id is used.
            image = context.getResources().getDrawable(resId);
            images.put(resId, image);
        }
        return image;
    }
}
