/*
 * Keeps the banner's API while never showing it: the listener setter ignores its argument, and
 * each index change hides the view, so this class never calls any method of the listener.
 */
package com.nortevio.chart.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The banner over the main K-line chart for indexes that ask the user to log in, open an account
 * or apply for them first. None of the indexes offered in this version does, so it stays hidden.
 */
public class IndexBannerView extends LinearLayout {

    public IndexBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndexBannerListener(IndexBannerListener listener) {
    }

    public void setOnCurrentIndexChanged(String categoryId, String lineType, String index) {
        // The view is hidden whatever the category, line type or index.
        setVisibility(GONE);
    }

    /**
     * The actions a banner can report, each with the tapped view and, for most of them, the line
     * type and index it was shown for.
     */
    public interface IndexBannerListener {
        void onClose(View view);

        void onBindPhone(View view, String lineType, String index);

        void onHowUse(View view, String lineType, String index);

        void onOpenAccount(View view, String lineType, String index);

        void onApplyPermission(View view, String lineType, String index);

        void onRegister(View view, String lineType, String index);

        void onLogin(View view, String lineType, String index);

        void callPhone(View view, String lineType, String index);
    }
}
