/*
 * Shows important events as rows of title, summary and time. A tap starts an activity for the
 * event. The list grows by refresh or by appended pages, and getTimestamp gives the cursor for the
 * next page.
 */
package com.dx168.efsmobile.home.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortevio.data.ImportantEvent;
import com.dx168.efsmobile.R;
import com.dx168.efsmobile.webview.WebViewActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The important events; a tap opens the event's article.
 */
public class EventAdapter extends RecyclerView.Adapter<EventAdapter.ViewHolder> {
    private final Context context;
    private final List<ImportantEvent> events = new ArrayList<>();

    public EventAdapter(Context context) {
        this.context = context;
    }

    /**
     * Copies the items, so the caller's list can change afterwards without affecting the rows.
     */
    public void refresh(List<ImportantEvent> list) {
        events.clear();
        events.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Appends the page as given, with no check for events already in the list.
     */
    public void add(List<ImportantEvent> list) {
        events.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * The publish time of the last (oldest) event: the cursor of the next page; 0 when empty.
     */
    public long getTimestamp() {
        // Example: events published at 1000, 900 and 800 give 800. This assumes pages arrive
        // newest first.
        return events.isEmpty() ? 0 : events.get(events.size() - 1).publishTime;
    }

    @Override
    public int getItemCount() {
        return events.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_important_event, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ImportantEvent event = events.get(position);
        holder.title.setText(event.title);
        holder.summary.setText(event.summary);
        // publishTime is treated as epoch milliseconds, both here and as the paging cursor.
        holder.time.setText(DateFormat.format("MM-dd HH:mm", event.publishTime));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event captured at bind time is used, so a recycled row opens the event it
                // currently shows.
                context.startActivity(WebViewActivity.buildImportantEventIntent(event, context));
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView summary;
        final TextView time;

        ViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.tv_event_title);
            summary = (TextView) view.findViewById(R.id.tv_event_summary);
            time = (TextView) view.findViewById(R.id.tv_event_time);
        }
    }
}
