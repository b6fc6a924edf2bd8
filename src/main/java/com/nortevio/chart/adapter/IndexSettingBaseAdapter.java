/*
 * Base for index setting panels. getView inflates the subclass's layout once, calls init so the
 * subclass can bind its widgets, and then returns the cached view. confirm and cancel tell every
 * registered observer in registration order. reset only calls the subclass's resetIndexSetting.
 */
package com.nortevio.chart.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nortevio.chart.widget.OnIndexChangedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The setting panel of one index: its view (made on first use), and the confirm, cancel and reset
 * the panel's buttons trigger. Subclasses show and keep the index's values.
 */
public abstract class IndexSettingBaseAdapter {
    protected final Context context;
    protected final String indexName;
    protected View indexSettingView;
    /**
     * Stored for subclasses; this class never calls it.
     */
    protected OnIndexChangedListener onIndexSettingChangedListener;
    /**
     * Duplicates are not filtered, so an observer registered twice is told twice.
     */
    private final List<IndexSettingObserver> observers = new ArrayList<IndexSettingObserver>();

    public IndexSettingBaseAdapter(Context context, String indexName) {
        this.context = context;
        this.indexName = indexName;
    }

    protected abstract void init();

    protected abstract int getLayoutRes();

    /**
     * Shows the default values; they are kept only on confirm.
     */
    protected abstract void resetIndexSetting();

    public abstract void updateIndexValuesFromConfig();

    public void registerObserver(IndexSettingObserver observer) {
        observers.add(observer);
    }

    public void setOnIndexSettingChangedListener(OnIndexChangedListener listener) {
        onIndexSettingChangedListener = listener;
    }

    public View getView(ViewGroup parent) {
        // Inflated with the parent's layout params but not attached (false), so the caller adds
        // it; init runs exactly once, after the view exists.
        if (indexSettingView == null) {
            indexSettingView = LayoutInflater.from(context).inflate(getLayoutRes(), parent, false);
            init();
        }
        return indexSettingView;
    }

    public void confirm() {
        for (IndexSettingObserver observer : observers) {
            observer.onConfirmClicked(this);
        }
    }

    public void cancel() {
        for (IndexSettingObserver observer : observers) {
            observer.onCancelClicked(this);
        }
    }

    public void reset() {
        resetIndexSetting();
    }
}
