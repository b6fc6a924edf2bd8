/*
 * Feeds a RecyclerView either the ExtractCashDetail rows or, while that list is empty, one
 * placeholder row whose view type is held in placeholderType. setData replaces the list, and the
 * notifyShow methods change the placeholder type. getItemViewType and getItemCount both depend
 * only on whether the list is empty, so the row count and the row types always agree. A tap on the
 * error row calls the ReloadListener.
 */
package com.dx168.efsmobile.trade.transfer;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dx168.efsmobile.R;
import com.dx168.trade.model.ExtractCashDetail;

import org.joda.time.format.DateTimeFormat;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows cash-extraction records in the rows of RecordAdapter. With no records it shows one
 * placeholder row instead: progress, empty or error (tap to reload).
 */
public class CashRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int VIEW_TYPE_RECORD = 0;
    /**
     * The placeholder types are negative so they can never equal VIEW_TYPE_RECORD, and
     * RecyclerView uses the same number to pick the layout.
     */
    private static final int VIEW_TYPE_EMPTY = -100;
    private static final int VIEW_TYPE_PROGRESS = -101;
    private static final int VIEW_TYPE_ERROR = -102;

    private List<ExtractCashDetail> datas = new ArrayList<>();
    /**
     * Starts as progress, so before any data or error call the single row is the loading one.
     */
    private int placeholderType = VIEW_TYPE_PROGRESS;
    private ReloadListener listener;

    public void setListener(ReloadListener listener) {
        this.listener = listener;
    }

    /**
     * A null list shows as no records.
     */
    public void setData(List<ExtractCashDetail> datas) {
        // The given list is kept as it is, not copied.
        this.datas = datas != null ? datas : new ArrayList<ExtractCashDetail>();
        notifyDataSetChanged();
    }

    public void notifyShowProgress() {
        showPlaceholder(VIEW_TYPE_PROGRESS);
    }

    public void notifyShowEmpty() {
        showPlaceholder(VIEW_TYPE_EMPTY);
    }

    public void notifyShowError() {
        showPlaceholder(VIEW_TYPE_ERROR);
    }

    /**
     * Only while there are no rows, so a refresh keeps the rows on screen.
     */
    private void showPlaceholder(int type) {
        if (datas.isEmpty()) {
            placeholderType = type;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        return datas.isEmpty() ? placeholderType : VIEW_TYPE_RECORD;
    }

    @Override
    public int getItemCount() {
        // For example, 0 records give 1 row (the placeholder) and 3 records give 3 rows.
        return datas.isEmpty() ? 1 : datas.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than the three placeholder types gets the record layout.
        int layout = viewType == VIEW_TYPE_EMPTY ? R.layout.item_transfer_empty
                : viewType == VIEW_TYPE_PROGRESS ? R.layout.item_transfer_progress
                : viewType == VIEW_TYPE_ERROR ? R.layout.item_transfer_error
                : R.layout.item_transfer_record;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        // Only the error row reacts to taps, and the listener is read at tap time, so a listener
        // set after the row was created still gets the call.
        if (viewType == VIEW_TYPE_ERROR) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.reload();
                    }
                }
            });
        }
        // The anonymous subclass is needed because RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Placeholder rows carry fixed content and need no binding.
        if (getItemViewType(position) == VIEW_TYPE_RECORD) {
            // orderDate and orderTime are joined and must together read as yyyyMMddHHmmss (8
            // digits of date, then 6 of time). Joda's parseDateTime throws on text of any other
            // shape.
            ExtractCashDetail item = datas.get(position);
            View view = holder.itemView;
            ((TextView) view.findViewById(R.id.tv_time)).setText(DateTimeFormat.forPattern("yyyyMMddHHmmss")
                    .parseDateTime(item.orderDate + item.orderTime).toString("yyyy-MM-dd HH:mm:ss"));
            ((TextView) view.findViewById(R.id.tv_operate)).setText("提现");
            ((TextView) view.findViewById(R.id.tv_count)).setText(String.valueOf(item.orderMoney));
            ((TextView) view.findViewById(R.id.tv_status)).setText(item.statusDesc);
        }
    }

    public interface ReloadListener {
        void reload();
    }
}
