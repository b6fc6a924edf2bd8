/*
 * Builds one tab per index name, then a spacer and a settings button, with each tab's tag holding
 * its name so a tap selects by tag. select keeps exactly one tab marked, shows the settings button
 * only when the current index has a registered adapter, and tells the listener only about real
 * changes that notify asks for. openSetting builds a fresh panel from the current index's adapter
 * on each tap and shows it in a popup under anchor, where reset, cancel and confirm go to that
 * adapter.
 */
package com.nortevio.chart.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nortevio.chart.R;
import com.nortevio.chart.adapter.IndexSettingBaseAdapter;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A row of index tabs over a K-line chart, with a settings button for the indexes that have a
 * setting panel. The panel opens over the anchor view with reset, cancel and confirm.
 */
public abstract class KlineIndexContainer extends LinearLayout {
    /**
     * LinkedHashMap keeps the tabs in the order the names were given.
     */
    private final Map<String, TextView> tabs = new LinkedHashMap<String, TextView>();
    private final Map<String, IndexSettingBaseAdapter> settingAdapters = new HashMap<String, IndexSettingBaseAdapter>();
    private final TextView settingButton;
    private String currentIndex;
    private OnIndexChangedListener onIndexChangedListener;
    private int settingViewBackground;
    /**
     * The popup opens under this view and takes its width; subclasses can point it at another
     * view.
     */
    protected View anchor = this;

    public KlineIndexContainer(Context context, AttributeSet attrs, List<String> indexNames) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                select((String) v.getTag(), true);
            }
        };
        for (String name : indexNames) {
            tabs.put(name, TabViews.add(this, name, name, listener));
        }
        // A zero-width spacer with weight 1 pushes the settings button to the right end.
        addView(new View(context), new LayoutParams(0, 1, 1));
        // A null tag keeps the button apart from the index tabs, and it has its own listener.
        settingButton = TabViews.add(this, context.getString(R.string.chart_index_setting), null, new OnClickListener() {
            @Override
            public void onClick(View v) {
                openSetting();
            }
        });
        // The first name is selected without notice; an empty list throws
        // IndexOutOfBoundsException here.
        select(indexNames.get(0), false);
    }

    public void setOnIndexChangedListener(OnIndexChangedListener listener) {
        onIndexChangedListener = listener;
        // Adapters registered so far report setting changes to the same listener as tab switches.
        for (IndexSettingBaseAdapter adapter : settingAdapters.values()) {
            adapter.setOnIndexSettingChangedListener(listener);
        }
    }

    public String getCurrentIndex() {
        return currentIndex;
    }

    public void setSettingViewBackground(int color) {
        settingViewBackground = color;
    }

    protected void addSettingAdapter(String index, IndexSettingBaseAdapter adapter) {
        settingAdapters.put(index, adapter);
        // Rechecks the button, because the new adapter may belong to the current index.
        settingButton.setVisibility(settingAdapters.containsKey(currentIndex) ? VISIBLE : GONE);
    }

    protected void setTabVisible(String index, boolean visible) {
        // The index must be one of the names given to the constructor, or tabs.get returns null.
        tabs.get(index).setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * notify tells the listener about a change of index.
     */
    protected void select(String index, boolean notify) {
        String pre = currentIndex;
        currentIndex = index;
        for (Map.Entry<String, TextView> tab : tabs.entrySet()) {
            TabViews.select(tab.getValue(), tab.getKey().equals(index));
        }
        settingButton.setVisibility(settingAdapters.containsKey(index) ? VISIBLE : GONE);
        // No notice goes out for a silent select or for a tap on the current index.
        if (notify && !index.equals(pre) && onIndexChangedListener != null) {
            onIndexChangedListener.onIndexSwitched(pre, index);
        }
    }

    private void openSetting() {
        final IndexSettingBaseAdapter adapter = settingAdapters.get(currentIndex);
        if (adapter == null) {
            return;
        }
        // The panel is inflated fresh on each open, with no parent.
        View panel = LayoutInflater.from(getContext()).inflate(R.layout.chart_module_index_setting_panel, null);
        panel.setBackgroundColor(settingViewBackground);
        ((TextView) panel.findViewById(R.id.chart_setting_title)).setText(getContext().getString(R.string.chart_setting_title, currentIndex));
        ViewGroup content = (ViewGroup) panel.findViewById(R.id.chart_setting_content);
        View settingView = adapter.getView(content);
        // The adapter may return the same view on each open, still attached to an earlier panel;
        // addView rejects a view with a parent by throwing IllegalStateException, so it is
        // detached first.
        if (settingView.getParent() != null) {
            ((ViewGroup) settingView.getParent()).removeView(settingView);
        }
        content.addView(settingView);
        // The setting view is refilled from the stored config each time the panel opens.
        adapter.updateIndexValuesFromConfig();
        // focusable is true, so the popup takes input, and its width matches anchor.
        final PopupWindow window = new PopupWindow(panel, anchor.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        panel.findViewById(R.id.chart_setting_reset).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset leaves the panel open, so the user can still confirm or cancel.
                adapter.reset();
            }
        });
        panel.findViewById(R.id.chart_setting_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.cancel();
                window.dismiss();
            }
        });
        panel.findViewById(R.id.chart_setting_confirm).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.confirm();
                window.dismiss();
            }
        });
        window.showAsDropDown(anchor);
    }
}
