/*
 * Shows trade plans with name and yield rate. Taps go to an optional listener that is read at tap
 * time, so it can be set before or after the data.
 */
package com.dx168.efsmobile.home.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortevio.data.TradePlan;
import com.dx168.efsmobile.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The trade plans with their yield rate; a tap goes to the listener.
 */
public class TradePlanAdapter extends RecyclerView.Adapter<TradePlanAdapter.ViewHolder> {

    public interface OnTradePlanListener {
        void onTradePlan(TradePlan tradePlan);
    }

    private final Context context;
    /**
     * Held by reference. setData must not be given null, because getItemCount reads its size.
     */
    private List<TradePlan> plans = new ArrayList<>();
    private OnTradePlanListener listener;

    public TradePlanAdapter(Context context) {
        this.context = context;
    }

    public void setListener(OnTradePlanListener listener) {
        this.listener = listener;
    }

    public void setData(List<TradePlan> plans) {
        this.plans = plans;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return plans.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_trade_plan, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final TradePlan plan = plans.get(position);
        holder.name.setText(plan.name);
        // Without ext, the text is set to null, which a TextView shows as empty and which also
        // clears a recycled row's old rate.
        holder.yieldRate.setText(plan.ext == null ? null : plan.ext.yieldRate);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the tap does nothing.
                if (listener != null) {
                    listener.onTradePlan(plan);
                }
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView yieldRate;

        ViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.tv_plan_name);
            yieldRate = (TextView) view.findViewById(R.id.tv_plan_yield_rate);
        }
    }
}
