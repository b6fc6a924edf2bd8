package com.dx168.efsmobile.quote.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.nortevio.quotation.Category;
import com.nortevio.quotation.Quote;
import com.nortevio.quotation.QuoteCalculator;
import com.dx168.efsmobile.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds each QuoteData row to a name, price, change and checkbox. The list owns the check state,
 * and the listener decides whether a row may be checked.
 */
public class CategoryListAdapter extends BaseAdapter {

    class ViewHolder {
        @InjectView(R.id.tv_quote_name)
        public TextView name;
        @InjectView(R.id.tv_quote_price)
        public TextView price;
        @InjectView(R.id.tv_quote_range)
        public TextView range;
        @InjectView(R.id.cb_quote)
        public CheckBox check;

        public ViewHolder(View v) {
            ButterKnife.inject(this, v);
        }
    }

    private Context context;

    private List<QuoteData> quotelist = new ArrayList<>();

    public CategoryListAdapter(Context context, List<QuoteData> quoteDataList) {
        this.context = context;
        // Copies the caller's list, so later changes to it do not reach this adapter.
        this.quotelist.addAll(quoteDataList);
    }

    /**
     * Keeps the caller's list by reference and does not refresh the view; callers must call
     * notifyDataSetChanged themselves.
     */
    public void setContent(List<QuoteData> quotelist) {
        this.quotelist = quotelist;
    }

    public List<QuoteData> getContent() {
        return quotelist;
    }

    public void add(QuoteData quoteData) {
        this.quotelist.add(quoteData);
        notifyDataSetChanged();
    }

    /**
     * Matches rows by sid. Rows with a null quote and new quotes with a null sid are skipped. If
     * several new quotes share a sid, the last one wins.
     */
    public void update(List<Quote> newQuotes) {
        for (QuoteData qd : quotelist) {
            for (Quote newQuote : newQuotes) {
                if (qd.quote != null && newQuote.getSid() != null && newQuote.getSid().equals(qd.quote.getSid())) {
                    qd.quote = newQuote;
                    qd.category = newQuote.category;
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Requires a non-null sid on newQuote and a non-null quote on every row.
     */
    public void update(Quote newQuote) {
        for (QuoteData qd : quotelist) {
            if (newQuote.getSid().equals(qd.quote.getSid())) {
                qd.quote = newQuote;
                qd.category = newQuote.category;
            }
        }
        notifyDataSetChanged();
    }

    public static class QuoteData {

        public QuoteData(Quote quote, Category category, boolean check) {
            this.quote = quote;
            this.checked = check;
            this.category = category;
        }

        public Quote quote;
        public boolean checked;
        public Category category;
    }

    IRequestCheckable listener;

    public interface IRequestCheckable {
        boolean isCheckable(String quoteId);
        void onChecked(QuoteData qd, boolean isChecked);
    }

    public void setCheckableListener(IRequestCheckable listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return quotelist.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows carry their ViewHolder as the tag, so the findViewById lookups run only
        // once per inflated view.
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_custom_quote, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        QuoteData qd = quotelist.get(position);
        holder.name.setText(qd.quote.quoteName);

        // A price of 0 means there is no price yet, so show "--" and fall through to the neutral
        // colours below.
        if (qd.quote.now == 0) {
            holder.price.setText("--");
        } else {
            // Builds the precision from the quote. For example, decimalDigits 2 and now 1234.5
            // give "%.2f" and "1234.50".
            holder.price.setText(String.format("%." + qd.quote.decimalDigits + "f", qd.quote.now));
        }

        holder.range.setText(QuoteCalculator.computeUpdropPercent(qd.quote));

        double prelClose = qd.quote.preClose;
        // Colours compare against the previous close. A price equal to it, or no price at all,
        // stays black.
        if (qd.quote.now != 0 && qd.quote.now < prelClose) {
            holder.range.setTextColor(context.getResources().getColor(R.color.category_range_negative));
            holder.price.setTextColor(context.getResources().getColor(R.color.category_range_negative));
        } else if (qd.quote.now != 0 && qd.quote.now > prelClose) {
            holder.range.setTextColor(context.getResources().getColor(R.color.category_range_positive));
            holder.price.setTextColor(context.getResources().getColor(R.color.category_range_positive));
        } else {
            holder.range.setTextColor(Color.BLACK);
            holder.price.setTextColor(context.getResources().getColor(R.color.dx_black_color));
        }
        holder.check.setChecked(qd.checked);
        // The row is read back from the tag at click time, because the same view is rebound to
        // other rows as it is recycled.
        holder.check.setTag(qd);
        holder.check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                CheckBox cb = (CheckBox) v;
                // The CheckBox has already toggled when onClick runs, so this is the new state.
                // qd.checked is not written here; the listener keeps it.
                if (cb.isChecked()) {
                    if(listener != null){
                        if(listener.isCheckable(((QuoteData)v.getTag()).quote.id)){
                            listener.onChecked(((QuoteData)v.getTag()), true);
                        }else{
                            // Reverts the toggle when the listener refuses the row.
                            cb.setChecked(false);
                            Toast.makeText(context, "最多添加9个自选品种", Toast.LENGTH_SHORT).show();
                        }
                        // Closes the trace before the early return so every enter stays paired
                        // with an exit.
                        NBSEventTraceEngine.onClickEventExit();
                        return;
                    }
                } else {
                    cb.setTextColor(context.getResources().getColor(R.color.category_unchecked));
                    if(listener != null){
                        listener.onChecked((QuoteData)v.getTag(), false);
                    }
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        return convertView;
    }

    public static class QuoteCheckEvent {
        public QuoteCheckEvent(QuoteData qd, boolean checked) {
            this.quoteData = qd;
            this.checked = checked;
        }

        public QuoteData quoteData;
        public boolean checked;
    }
}
