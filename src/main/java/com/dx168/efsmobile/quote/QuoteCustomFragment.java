/*
 * Shows the custom quote screen as one ViewPager page per category, with tabs and an online-chat
 * toolbar button. A QuoteCustomPresenter supplies the data: the fragment forwards lifecycle calls
 * to it and receives renderCategories and renderQuoteChanged. Quote updates for the visible page
 * or its neighbours are re-posted on the bus as UpdateQuoteEvent for the list pages to apply.
 * Login and logout events make the presenter reload. The bus registration made in onViewCreated is
 * released in onDestroyView.
 */
package com.dx168.efsmobile.quote;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.nortevio.quotation.Category;
import com.nortevio.quotation.Quote;
import com.nortevio.tools.BusProvider;
import com.dx168.efsmobile.R;
import com.dx168.efsmobile.application.BaseFragment;
import com.dx168.efsmobile.chat.ChatHelper;
import com.dx168.efsmobile.quote.adapter.FragmentAdapter;
import com.dx168.efsmobile.quote.presenter.QuoteCustomPresenter;
import com.dx168.efsmobile.quote.view.QuoteCustomView;
import com.dx168.efsmobile.redot.RedDotHelper;
import com.dx168.efsmobile.utils.Util;
import com.squareup.otto.Subscribe;

import java.util.List;

public class QuoteCustomFragment extends BaseFragment implements QuoteCustomView {
    private static final String TAG = "QuoteCustomFragment";
    @InjectView(R.id.vp_quotes_custome)
    ViewPager viewPager;
    @InjectView(R.id.tabs)
    TabLayout tabLayout;
    @InjectView(R.id.toolbar_right_text_action)
    TextView toolbarRightTextAction;

    FragmentAdapter adapter;
    /**
     * Bound to the main looper, so the bus posts made in renderQuoteChanged run on the main thread
     * whatever thread calls in.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    private QuoteCustomPresenter presenter;
    /**
     * Tabs are bound to the pager only once per view, the first time categories arrive non-empty.
     */
    private boolean isInitTabLayout = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_quote_custom, container, false);
        ButterKnife.inject(this, v);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view is set before onCreated so the presenter's callbacks have a target.
        presenter = new QuoteCustomPresenter();
        presenter.setView(this);
        BusProvider.getInstance().register(this);
        adapter = new FragmentAdapter(getActivity(), getChildFragmentManager());
        viewPager.setAdapter(adapter);
        // A recreated view has a new pager and TabLayout, so tabs must be bound again on the next
        // non-empty category list.
        isInitTabLayout = true;
        presenter.onCreated();
        /**
         *  显示在线客服图标
         */
        if (Util.isShowChat(getActivity())) {
            toolbarRightTextAction.setVisibility(View.VISIBLE);
        } else {
            toolbarRightTextAction.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
        // The chat button's red dot is refreshed on each resume, and only when chat is shown.
        if (Util.isShowChat(getActivity().getApplicationContext())) {
            RedDotHelper.update(toolbarRightTextAction, RedDotHelper.Type.CHAT_MESSAGE);
        }
    }

    /**
     * True only when the fragment is visible and the quote's market matches the current page or
     * the page just before or after it, so neighbouring pages, which a ViewPager keeps alive by
     * default, stay current. Example: on page 2, a quote matching page 3's market passes. At the
     * first and last page the neighbour index falls outside the pages, so getItemCategory must
     * cope with such indices.
     */
    private boolean isShouldUpdateQuote(Quote quote) {
        boolean ret = false;
        if (isVisible() && adapter != null) {
            int index = viewPager.getCurrentItem();
            Category category = adapter.getItemCategory(index);
            if (category != null && category.market.equals(quote.market)) {
                ret = true;
            } else {
                Category preCategory = adapter.getItemCategory(index - 1);
                if (preCategory != null && preCategory.market.equals(quote.market)) {
                    ret = true;
                } else {
                    Category last = adapter.getItemCategory(index + 1);
                    if (last != null && last.market.equals(quote.market)) {
                        ret = true;
                    }
                }
            }
        }
        return ret;
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.i(TAG, "onHiddenChanged: " + hidden);
        // presenter is only created in onViewCreated, so a hidden change before that is skipped.
        if (presenter != null) {
            presenter.onHidenChanged(hidden);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenter.onDestroy();
        BusProvider.getInstance().unregister(this);
    }

    @OnClick(R.id.toolbar_right_text_action)
    public void onRightActionClick() {
        /**
         * 在线客服
         */
        ChatHelper.getInstance(getActivity()).goChat();
    }

    /**
     * A logout and a login both reload data through the presenter.
     */
    @Subscribe
    public void onLogout(com.dx168.efsmobile.me.Event.LogoutEvent event) {
        presenter.loadData();
    }

    @Subscribe
    public void onLoginSucceed(com.dx168.efsmobile.me.Event.LoginEvent event) {
        presenter.loadData();
    }

    /**
     * Tabs are bound only on the first non-empty category list after the view is created.
     */
    @Override
    public void renderCategories(List<Category> categories) {
        adapter.setCategories(categories);
        if (adapter.getCount() > 0 && isInitTabLayout) {
            isInitTabLayout = false;
            tabLayout.setupWithViewPager(viewPager);
        }
    }

    /**
     * Quotes that fail isShouldUpdateQuote are dropped here; the rest reach every registered
     * QuoteCustomListFragment, and each one filters by its own market.
     */
    @Override
    public void renderQuoteChanged(final Quote quote) {
        if (isShouldUpdateQuote(quote)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    BusProvider.getInstance().post(new QuoteCustomListFragment.UpdateQuoteEvent(quote));
                }
            });
        }
    }
}
