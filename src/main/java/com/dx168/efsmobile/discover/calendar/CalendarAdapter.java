/*
 * Shows a list of finance-calendar entries, using the same row binding as the detail page. Taps
 * are not handled here: each one is posted on the app's event bus as a CalendarClickEvent.
 * Subscribers use the adapter reference to tell lists apart and getItem to fetch the tapped entry.
 */
package com.dx168.efsmobile.discover.calendar;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nortevio.data.FinanceCalendar;
import com.nortevio.tools.BusProvider;
import com.dx168.efsmobile.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One day's finance-calendar entries. A tap posts a CalendarClickEvent naming this adapter and
 * the position.
 */
public class CalendarAdapter extends RecyclerView.Adapter<CalendarAdapter.ViewHolder> {
    private final Context context;
    private final List<FinanceCalendar> items = new ArrayList<>();

    public CalendarAdapter(Context context) {
        this.context = context;
    }

    /**
     * Copies into the adapter's own list, so later changes to the argument do not affect the rows.
     */
    public void refresh(List<FinanceCalendar> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    public FinanceCalendar getItem(int position) {
        return items.get(position);
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_finance_calendar, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        FinanceCalendar item = items.get(position);
        CalendarDetailFragment.bind(holder.itemView, item, "HH:mm");
        // Event-type entries have no previous, forecast or actual figures, so their values row is
        // hidden. Since rows are recycled, the other branch must set it visible again.
        boolean isEvent = FinanceCalendar.Type.EVENT.value.equals(item.category);
        holder.itemView.findViewById(R.id.tv_calendar_values).setVisibility(isEvent ? View.GONE : View.VISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time rather than at bind time, so it stays correct
                // after moves. It is -1 (RecyclerView.NO_POSITION) if the row is no longer bound
                // to the data.
                BusProvider.getInstance().post(new CalendarClickEvent(CalendarAdapter.this, holder.getAdapterPosition()));
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View view) {
            super(view);
        }
    }

    public static class CalendarClickEvent {
        public final CalendarAdapter adapter;
        public final int position;

        public CalendarClickEvent(CalendarAdapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }
    }
}
