/*
 * A FrameLayout that adds its own overlay layout after its XML children and toggles the progress
 * and error views inside it. The content children are never hidden themselves; the overlay covers
 * them.
 */
package com.dx168.efsmobile.trade.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dx168.efsmobile.R;
import com.dx168.trade.TradeHelper;

/**
 * Wraps a trade page's content and covers it with one of two states: progress (iv_progress with a
 * text telling whether the trade server is being connected or the data loaded) or error
 * (tv_refresh, which the page makes a retry); showContent uncovers it. It starts in progress.
 */
public class TradeProgressWidget extends FrameLayout {
    private View progressView;
    private View errorView;
    private TextView progressText;

    public TradeProgressWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Inflating in onFinishInflate, after the XML children have been added, puts the overlay
        // last, so it draws on top. In the constructor it would come before the content.
        LayoutInflater.from(getContext()).inflate(R.layout.widget_trade_progress, this);
        progressView = findViewById(R.id.ll_trade_progress);
        errorView = findViewById(R.id.ll_trade_error);
        progressText = (TextView) findViewById(R.id.tv_progress_text);
        // The text is chosen here and changes only when notifyUpdateProgressText is called again,
        // for example once the connection state changes.
        notifyUpdateProgressText();
        showProgress();
    }

    public void showProgress() {
        show(progressView);
    }

    public void showError() {
        show(errorView);
    }

    public void showContent() {
        show(null);
    }

    public void notifyUpdateProgressText() {
        progressText.setText(TradeHelper.isConnected() ? R.string.orders_progress_loading : R.string.orders_progress_connecting);
    }

    /**
     * The state views are opaque and lie over the content; null shows neither.
     */
    private void show(View state) {
        // At most one state view is visible. Passing null, as showContent does, hides both.
        progressView.setVisibility(state == progressView ? View.VISIBLE : View.GONE);
        errorView.setVisibility(state == errorView ? View.VISIBLE : View.GONE);
    }
}
