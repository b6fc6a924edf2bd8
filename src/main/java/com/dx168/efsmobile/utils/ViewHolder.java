/*
 * A static lookup that keeps a row's found child views in a SparseArray stored as a keyed tag on
 * the row.
 */
package com.dx168.efsmobile.utils;

import android.util.SparseArray;
import android.view.View;

import com.dx168.efsmobile.R;

/**
 * Caches a row's child views in a keyed tag of the row, so each id is looked up once.
 */
public class ViewHolder {

    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View view, int id) {
        // A keyed tag leaves the row's plain tag free for other uses.
        SparseArray<View> holder = (SparseArray<View>) view.getTag(R.id.orders_view_holder_tag);
        if (holder == null) {
            holder = new SparseArray<>();
            view.setTag(R.id.orders_view_holder_tag, holder);
        }
        View child = holder.get(id);
        if (child == null) {
            // An id that is not found stores null. Since null also means "not yet looked up", the
            // search runs again on the next call.
            child = view.findViewById(id);
            holder.put(id, child);
        }
        // The cast is unchecked: the caller chooses T, and a wrong type surfaces as a
        // ClassCastException where the result is assigned.
        return (T) child;
    }
}
