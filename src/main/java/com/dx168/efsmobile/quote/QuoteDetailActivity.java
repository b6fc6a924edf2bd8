/*
 * Hosts the quote detail screen for one category. initData turns an intent's category id and kline
 * type into the category, quote and lineType fields, and the detail fragment is built from or
 * updated with those fields. onCreate finishes when the category is unknown and pushes a fragment
 * only on a fresh start. onNewIntent reuses the detail fragment when it is on top and pushes a new
 * one otherwise. Between onResume and onPause the activity listens on the bus for warning events
 * and pushes a warning-setting fragment for each one. Instance state saving and restoring are
 * handed to QuoteDetailActivityState.
 */
package com.dx168.efsmobile.quote;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.nortevio.quotation.Category;
import com.nortevio.quotation.CategoryHelper;
import com.nortevio.quotation.Quote;
import com.nortevio.tools.BusProvider;
import com.dx168.efsmobile.R;
import com.dx168.efsmobile.application.BaseActivity;
import com.dx168.efsmobile.application.BaseFragment;
import com.dx168.efsmobile.warning.WarningSettingFragmentBuilder;
import com.squareup.otto.Subscribe;

/**
 * 行情详情Activity
 */
public class QuoteDetailActivity extends BaseActivity {
    private static final String TAG = "QuoteDetailActivity";
    public static final String KEY_CATEGORY_ID = "category_id";
    public static final String KEY_KLINE_TYPE = "klineType";

    /**
     * initData overwrites category and lineType on every call, but sets quote only when the
     * category is found. After an unknown id, category is null while quote keeps its previous
     * value.
     */
    public Category category;
    public Quote quote;
    public String lineType;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Refreshes category, quote and lineType from the new intent before they are handed to a
        // fragment. An unknown category leaves the screen as it is, with the not-found toast.
        if (!initData(intent)) {
            return;
        }
        Log.d("tag","~~~~~~quote detail activity onNewIntent");
        BaseFragment fragment = getCurrentFragment();
        // When another fragment is on top, such as the warning settings, a fresh detail fragment
        // is pushed above it instead of updating the one underneath.
        if (fragment != null && fragment instanceof QuoteDetailFragment) {
            ((QuoteDetailFragment) fragment).setInfo(category,quote,lineType);
            Log.d("tag","~~~~~~quote detail activity onNewIntent, setInfo");
        }else{
            createAndPushFragment();
            Log.d("tag","~~~~~~quote detail activity onNewIntent, new fragment");
        }
    }

    private void createAndPushFragment() {
        Log.d(TAG,"===createAndPushFragment");
        QuoteDetailFragment quoteDetailFragment = new QuoteDetailFragmentBuilder(category)
                .quote(quote).lineType(lineType).build();
        pushFragment(quoteDetailFragment);

    }

    /**
     * Returns false only when the category cannot be resolved. In that case the not-found toast
     * has already been shown, and the caller decides whether to finish.
     */
    private boolean initData(Intent intent) {
        String categoryId = intent.getStringExtra(KEY_CATEGORY_ID);

        // lineType is null when the intent carries no kline type extra.
        lineType = intent.getStringExtra(KEY_KLINE_TYPE);
        boolean canInitData = true;
        // Yields null for a missing or unknown id, which is the only failure case here.
        category = CategoryHelper.getCategoryById(this, categoryId);
        if (category == null) {
            canInitData = false;
            Toast.makeText(this, R.string.category_not_found, Toast.LENGTH_SHORT).show();
        } else {
            quote = CategoryHelper.getSnapshotById(categoryId);
            if (quote == null) {
                // Without a snapshot the quote is built from the category alone, so a found
                // category never leaves quote null.
                quote = Quote.build(category);
            }
        }
        return canInitData;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quote_detail);

        if (!initData(getIntent())) {
            finish();
        } else {
            // On recreation the fragment manager restores the earlier fragments, and pushing
            // another would stack a duplicate detail fragment.
            if (savedInstanceState == null) {
                createAndPushFragment();
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration is paired with unregistration in onPause, so warning events are handled
        // only while this activity is in the foreground.
        BusProvider.getInstance().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }

    @Subscribe
    public void showWarningSetting(ShowWarningEvent showWarningEvent) {
        // This local category comes from the event and shadows the field, so the warning screen
        // can be for a category other than the one shown.
        Category category = showWarningEvent.category;
        QuoteDetail quoteDetail = showWarningEvent.quoteDetail;
        BaseFragment fragment = new WarningSettingFragmentBuilder(category, quoteDetail).build();
        pushFragment(fragment);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        QuoteDetailActivityState.saveInstanceState(this, outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        QuoteDetailActivityState.restoreInstanceState(this, savedInstanceState);
    }
}
