/*
 * Shows one category page of the custom quote screen: a list of quotes from the fragment
 * arguments, each with a checkbox for the user's custom selection. The arguments are read in
 * onCreateView, and onViewCreated then wraps each quote with its saved checked state and builds
 * the adapter. UpdateQuoteEvent from the parent screen refreshes matching rows, and a row tap
 * opens that quote's detail screen. As the adapter's IRequestCheckable, the fragment caps and
 * saves the selection.
 */
package com.dx168.efsmobile.quote;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.nortevio.quotation.Category;
import com.nortevio.quotation.CategoryHelper;
import com.nortevio.quotation.Quote;
import com.nortevio.tools.BusProvider;
import com.dx168.efsmobile.R;
import com.dx168.efsmobile.application.BaseFragment;
import com.dx168.efsmobile.quote.adapter.CategoryListAdapter;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class QuoteCustomListFragment extends BaseFragment implements CategoryListAdapter.IRequestCheckable {
    /**
     * Argument key for the page's Category, whose market decides which quote updates this page
     * accepts.
     */
    public static final String KEY_CATEGORY = "category";
    /**
     * Argument key for the quotes shown on this page; it must be present, since setupUI iterates
     * the list.
     */
    public static final String KEY_QUOTE_LIST = "quote_list";
    private static final String TAG = "CustomQuoteListFragment";
    @InjectView(R.id.lv_quote_list)
    ListView listView;
    Category category;
    ArrayList<Quote> quotes;
    Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_quote_custom_list, container, false);
        ButterKnife.inject(this, v);
        initData();
        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Must run before setupUI, and getArguments must be non-null, so the fragment has to be
     * created with both keys set.
     */
    private void initData() {
        Bundle bundle = getArguments();
        category = bundle.getParcelable(KEY_CATEGORY);
        quotes = bundle.getParcelableArrayList(KEY_QUOTE_LIST);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered only while the view exists; onDestroyView unregisters.
        BusProvider.getInstance().register(this);
        setupUI();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The parent re-posts quotes for the current and neighbouring pages, so every page also
     * receives other markets' quotes and keeps only those matching its own category's market. The
     * view check skips events that arrive while no view exists.
     */
    @Subscribe
    public void onUpdateQuoteEvent(UpdateQuoteEvent event) {
        if (getView() == null) {
            return;
        }
        CategoryListAdapter adapter = (CategoryListAdapter) listView.getAdapter();
        if (adapter != null) {
            if (category != null && category.market.equals(event.quote.market)) {
                adapter.update(event.quote);
            }
        }
    }

    private void setupUI() {
        CategoryListAdapter adapter = new CategoryListAdapter(getActivity(),
                convertQuoteListToQuoteData(quotes));
        adapter.setCheckableListener(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The enter and exit trace calls bracket the handler, so exit is also called on
                // the early return.
                NBSEventTraceEngine.onItemClickEnter(view, position, this);
                CategoryListAdapter adapter = (CategoryListAdapter) parent.getAdapter();
                List<CategoryListAdapter.QuoteData> quoteDataList = adapter.getContent();
                CategoryListAdapter.QuoteData quoteData = quoteDataList.get(position);
                Quote quote = quoteData.quote;

                // The row's quote is mapped back to a category by its sid; when none is found the
                // tap does nothing.
                Category category = CategoryHelper.getCategoryById(getActivity(), quote.getSid());
                if (category == null) {
                    NBSEventTraceEngine.onItemClickExit();
                    return;
                }

                Intent intent = new Intent(getActivity(), QuoteDetailActivity.class);
                intent.putExtra("category_id", category.id);
                startActivity(intent);
                NBSEventTraceEngine.onItemClickExit();
            }
        });
    }

    /**
     * Linear search that is true when any saved id equals the quote's sid; the array must be
     * non-null. Example: ids {"a","b"} and sid "b" give true.
     */
    private static boolean userChosen(Quote quote, String[] customList4BigMarket) {
        boolean userChosen = false;
        for (String chosen : customList4BigMarket) {
            if (chosen.equals(quote.getSid())) {
                userChosen = true;
                break;
            }
        }
        return userChosen;
    }

    /**
     * Saved custom ids are read once per conversion, and each quote is paired with its own
     * category and whether its sid is among those ids.
     */
    private List<CategoryListAdapter.QuoteData> convertQuoteListToQuoteData(List<Quote> quotes) {
        String[] customList = QuoteUtil.getCustomQuoteCategoryIds(getActivity());
        List<CategoryListAdapter.QuoteData> list = new ArrayList<>();
        for (Quote quote : quotes) {
            CategoryListAdapter.QuoteData quoteData = new CategoryListAdapter.QuoteData(quote, quote.category, userChosen(quote, customList));
            list.add(quoteData);
        }
        return list;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BusProvider.getInstance().unregister(this);
        ButterKnife.reset(this);
    }

    /**
     * Ignores quoteId: any row may be checked while fewer than MAX_CUSTOM categories are saved,
     * and a null saved list counts as none saved.
     */
    @Override
    public boolean isCheckable(String quoteId) {
        String[] selectedCategoryIds = QuoteUtil.getCustomQuoteCategoryIds(getActivity());
        return selectedCategoryIds == null || selectedCategoryIds.length < QuoteUtil.MAX_CUSTOM;
    }

    /**
     * Saves or removes the category, then sets checked on every row with the same category id so
     * all those rows agree, and redraws the list.
     */
    @Override
    public void onChecked(CategoryListAdapter.QuoteData quoteData, boolean isChecked) {
        if (isChecked) {
            QuoteUtil.saveSelectedCategory(getActivity(), quoteData.category);
        } else {
            QuoteUtil.removeSelectedCategory(getActivity(), quoteData.category);
        }
        CategoryListAdapter adapter = (CategoryListAdapter) listView.getAdapter();
        List<CategoryListAdapter.QuoteData> contentData = adapter.getContent();
        for (CategoryListAdapter.QuoteData quote : contentData) {
            if (quoteData.category.id.equals(quote.category.id)) {
                quote.checked = isChecked;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Bus event carrying one updated quote from QuoteCustomFragment to the list pages.
     */
    public static class UpdateQuoteEvent {
        public Quote quote;

        public UpdateQuoteEvent(Quote quote) {
            this.quote = quote;
        }
    }
}
