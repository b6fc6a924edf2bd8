/*
 * Keeps the latest QuoteDetail for one price panel and draws it through the subclass's
 * updateQuotation. The subclass builds its view holder once, from inside the base constructor.
 * Each Quote passed to dataChanged is wrapped and then stored and drawn on the main looper, so
 * stores and redraws happen in posting order.
 */
package com.dx168.efsmobile.quote.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.dx168.efsmobile.quote.QuoteDetail;
import com.dx168.efsmobile.quote.QuoteViewHolder;
import com.nortevio.quotation.Quote;

/**
 * Binds a QuoteDetail into a price panel. dataChanged may be called from any thread; the panel is
 * updated on the UI thread.
 */
public abstract class BaseQuoteDetailAdapter<VH extends QuoteViewHolder> {
    protected Context context;
    private final VH viewHolder;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile QuoteDetail detailData;

    public BaseQuoteDetailAdapter(Context context, View rootView, QuoteDetail quoteDetail) {
        this.context = context;
        this.detailData = quoteDetail;
        // This runs before subclass field initialisers, so onCreateViewHolder must not depend on
        // subclass fields.
        this.viewHolder = onCreateViewHolder(rootView);
    }

    public abstract VH onCreateViewHolder(View rootView);

    protected abstract void updateQuotation(QuoteDetail quoteDetail, VH vh);

    /**
     * Draws on the calling thread, so direct callers must be on the UI thread; dataChanged reaches
     * this method through the handler.
     */
    public void refresh() {
        updateQuotation(detailData, viewHolder);
    }

    public void dataChanged(Quote quote) {
        // The QuoteDetail is built on the caller's thread; only the store and the redraw are
        // posted.
        final QuoteDetail changed = new QuoteDetail(quote);
        handler.post(new Runnable() {
            @Override
            public void run() {
                detailData = changed;
                refresh();
            }
        });
    }

    public QuoteDetail getDetailData() {
        return detailData;
    }
}
