/*
 * Shows the live detail screen for one quote category. It hosts a child chart fragment and feeds
 * pushed quotes and line data from MessageProxy into both a detail adapter and that chart.
 * Lifecycle order matters: onCreate injects the arguments, onViewCreated builds the chart, and
 * onActivityCreated builds the adapter. After that, onResume registers on the event bus and
 * subscribes to quotes, and onPause undoes both. Trade buttons record the chosen action in
 * tradeType and pass through three login gates, and onActivityResult replays that action after a
 * successful login screen.
 */
package com.dx168.efsmobile.quote;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.Optional;

import com.nortevio.chart.ChartFragment;
import com.nortevio.chart.model.LineType;
import com.nortevio.chart.model.PushedQkData;
import com.nortevio.chart.model.QuoteData;
import com.nortevio.data.FinanceCalendar;
import com.nortevio.quotation.Category;
import com.nortevio.quotation.MessageProxy;
import com.nortevio.quotation.Qiankun;
import com.nortevio.quotation.Quote;
import com.nortevio.tools.BusProvider;
import com.nortevio.tools.UserHelper;
import com.dx168.chart.ChartListenerImpl;
import com.dx168.efsmobile.R;
import com.dx168.efsmobile.application.BaseActivity;
import com.dx168.efsmobile.application.BaseFragment;
import com.dx168.efsmobile.config.ChartFragmentConfigHelper;
import com.dx168.efsmobile.config.UserPermissionHelper;
import com.dx168.efsmobile.discover.calendar.CalendarDetailActivity;
import com.dx168.efsmobile.trade.create.CreateOrderActivity;
import com.dx168.efsmobile.trade.holding.HoldingActivity;
import com.dx168.efsmobile.trade.login.TradeLoginActivity;
import com.dx168.efsmobile.utils.Util;
import com.dx168.efsmobile.widgets.DaXiangTitle;
import com.dx168.trade.TradeHelper;
import com.google.common.collect.Lists;
import com.hannesdorfmann.fragmentargs.FragmentArgs;
import com.hannesdorfmann.fragmentargs.annotation.Arg;
import com.hannesdorfmann.fragmentargs.annotation.FragmentWithArgs;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

import rx.functions.Action0;

@FragmentWithArgs
public class QuoteDetailFragment extends BaseFragment implements MessageProxy.OnQuoteListener, View.OnClickListener {
    private static final String TAG = "QuoteDetailFragment";
    /**
     * Lets createChartFragment find a chart the child fragment manager already holds, so a
     * restored chart is reused instead of built again.
     */
    private static final String CHART_VIEW_TAG = "chart_view";
    /**
     * Compared with category.market to choose which assist stub is inflated and whether trade
     * buttons appear.
     */
    private static final String MARKET_SGE = "SGE";
    private static final String MARKET_NFXG = "NFXG";
    /**
     * Shared by all three gate checks, so onActivityResult cannot tell which gate opened the login
     * screen; it only checks trade login again.
     */
    private static final int REQUEST_CODE_TRADE_LOGIN = 111;
    /**
     * Values stored in tradeType. The click handler sets one before the gates run, so gotoTradeUI
     * can replay it after a login round trip.
     */
    private static final int TRADE_BUY = 1;
    private static final int TRADE_SELL = 2;
    private static final int TRADE_HOLDING = 3;
    private static final int TRADE_CANCEL = 4;

    /**
     * May be absent from the layout, so initTitle and onNowDirectionChange null-check it.
     * ButterKnife.reset in onDestroyView sets it back to null.
     */
    @InjectView(R.id.common_toolbar)
    @Optional
    DaXiangTitle toolbar;

    /**
     * Required argument. Read from onCreate onward, so FragmentArgs.inject must have filled it
     * before any use.
     */
    @Arg
    Category category;

    /**
     * Optional as an argument, but setupUIData and createChartFragment both hand it on, and
     * createQuotePrice reads its fields directly.
     */
    @Arg(required = false)
    Quote quote;

    /**
     * Empty or null means the average line; createChartFragment substitutes LineType.avg before
     * building the chart.
     */
    @Arg(required = false)
    String lineType;

    @Arg(required = false)
    int tradeType = TRADE_BUY;

    /**
     * Created in onActivityCreated. onResume, onNewQuote and the title's right action all
     * dereference it, so they depend on that step having run.
     */
    private QuoteDetailAdapter adapter;
    private ChartFragment chartFragment;

    /**
     * Swaps the shown instrument. With no view yet, the new fields are simply used when the view
     * is later created. With a view, the chart child is removed first so no chart with the old tag
     * remains. Then this fragment is detached and reattached, which rebuilds the view and chart
     * from the new fields.
     */
    public void setInfo(Category category, Quote quote, String lineType) {
        this.category = category;
        this.quote = quote;
        this.lineType = lineType;
        if (getView() != null) {
            // Rebuilds the view, the chart, the subscription and the title for the new category.
            getChildFragmentManager().beginTransaction().remove(chartFragment).commitNowAllowingStateLoss();
            getFragmentManager().beginTransaction().detach(this).attach(this).commitNowAllowingStateLoss();
            // Tests the parameter, not the field. If the caller passed an empty type and a chart
            // exists, the field is set to the same avg default createChartFragment uses.
            if (chartFragment != null && TextUtils.isEmpty(lineType)) {
                this.lineType = LineType.avg.value;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "===onCreate===");
        super.onCreate(savedInstanceState);
        // Fills the @Arg fields from the arguments bundle; it must run before category.id is read
        // on the next line.
        FragmentArgs.inject(this);
        ChartFragmentConfigHelper.setUpOnCreate(getActivity(), category.id);
    }

    private void setupUIData(View content) {
        showDynamicQuotation(content);
        showOrHideTradeButtons(content);
        QuoteDetail detailData = new QuoteDetail(quote);
        adapter = new QuoteDetailAdapter(getActivity(), content, detailData);
    }

    /**
     * After a ViewStub inflates, it replaces itself in the hierarchy, so a later lookup returns
     * null and the buttons are never inflated twice.
     */
    private void showOrHideTradeButtons(View content) {
        ViewStub viewStub = (ViewStub) content.findViewById(R.id.stub_trade_button_container);
        // 仅 NFXG 品种显示交易按钮
        if (viewStub != null && isNFXG()) {
            View view = viewStub.inflate();
            setTradeButtonListener(view);
        }
    }

    private void setTradeButtonListener(View tradeContainer) {
        tradeContainer.findViewById(R.id.btn_create_buy_bid).setOnClickListener(this);
        tradeContainer.findViewById(R.id.btn_create_sell_bid).setOnClickListener(this);
        tradeContainer.findViewById(R.id.btn_held_bids).setOnClickListener(this);
        tradeContainer.findViewById(R.id.btn_cancel_bids).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Every path through this handler calls onClickEventExit exactly once, balancing this
        // enter call.
        NBSEventTraceEngine.onClickEventEnter(view, this);
        if (view.getId() == R.id.btn_create_buy_bid ||
                view.getId() == R.id.btn_create_sell_bid ||
                view.getId() == R.id.btn_held_bids ||
                view.getId() == R.id.btn_cancel_bids) {
            // Records the action before the gates run, so a login screen launched below can hand
            // control back to gotoTradeUI with the same choice.
            switch (view.getId()) {
                case R.id.btn_create_buy_bid:
                    tradeType = TRADE_BUY;
                    break;
                case R.id.btn_create_sell_bid:
                    tradeType = TRADE_SELL;
                    break;
                case R.id.btn_held_bids:
                    tradeType = TRADE_HOLDING;
                    break;
                case R.id.btn_cancel_bids:
                    tradeType = TRADE_CANCEL;
                    break;
            }

            // The checks short-circuit in order. The first one that fails opens the login screen
            // and stops the rest, so at most one login screen opens per click.
            if (checkIsLogin() && checkHasOpenAccount() && checkIsTradeLogin()) {
                gotoTradeUI();
                NBSEventTraceEngine.onClickEventExit();
                return;
            }
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Dispatches on the stored tradeType; any value other than the four constants does nothing.
     */
    private void gotoTradeUI() {
        if (tradeType == TRADE_BUY) {
            createBuyBid();
        } else if (tradeType == TRADE_SELL) {
            createSellBid();
        } else if (tradeType == TRADE_HOLDING) {
            heldBids();
        } else if (tradeType == TRADE_CANCEL) {
            cancelBids();
        }
    }

    /**
     * Opens the order screen, passing the operation under the "intent_operation" extra key.
     */
    public void createBuyBid() {
        Log.d(TAG, "===createBuyBid===");

        Intent intent = new Intent(getActivity(), CreateOrderActivity.class);
        intent.putExtra("intent_operation", CreateOrderActivity.VALUE_OPERATION_BUY);
        startActivity(intent);

    }

    public void createSellBid() {
        Log.d(TAG, "===createSellBid===");

        Intent intent = new Intent(getActivity(), CreateOrderActivity.class);
        intent.putExtra("intent_operation", CreateOrderActivity.VALUE_OPERATION_SELL);
        startActivity(intent);

    }

    /**
     * Opens the holdings screen with no extras.
     */
    public void heldBids() {
        Log.d(TAG, "===heldBids===");
        startActivity(new Intent(getActivity(), HoldingActivity.class));
    }

    public void cancelBids() {
        Log.d(TAG, "===cancelBids===");

        Intent intent = new Intent(getActivity(), CreateOrderActivity.class);
        intent.putExtra("intent_operation", CreateOrderActivity.VALUE_OPERATION_BUY);
        startActivity(intent);
    }

    /**
     * 是否已登录且无需重新登录
     */
    private boolean checkIsLogin() {
        UserHelper userHelper = UserHelper.getInstance(getActivity());
        if (!userHelper.isLogin() || TradeHelper.isShouldGoToLogin(getActivity())) {
            Intent intent = new Intent(getActivity(), TradeLoginActivity.class);
            startActivityForResult(intent, REQUEST_CODE_TRADE_LOGIN);
            return false;
        }
        return true;
    }

    /**
     * 是否已开户
     */
    private boolean checkHasOpenAccount() {
        // Second gate: the user must have an opened account; otherwise the same login screen opens
        // with the shared request code.
        UserHelper userHelper = UserHelper.getInstance(getContext());
        if (!userHelper.hasOpenAccount()) {
            Intent intent = new Intent(getActivity(), TradeLoginActivity.class);
            startActivityForResult(intent, REQUEST_CODE_TRADE_LOGIN);
            return false;
        }
        return true;
    }

    /**
     * 是否已登录交易账号
     */
    private boolean checkIsTradeLogin() {
        // Last gate: it checks only the trade-session flag from TradeHelper.
        if (!TradeHelper.isTradeLogin()) {
            Intent intent = new Intent(getActivity(), TradeLoginActivity.class);
            startActivityForResult(intent, REQUEST_CODE_TRADE_LOGIN);
            return false;
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_TRADE_LOGIN) {
            if (resultCode == Activity.RESULT_OK && TradeHelper.isTradeLogin()) {
                gotoTradeUI();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "===onCreateView===");
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_quote_detail, container, false);
        ButterKnife.inject(this, view);
        initTitle();

        return view;
    }

    /**
     * Sets the title bar and status bar red at first; onNowDirectionChange replaces the colour
     * once direction events arrive.
     */
    private void initTitle() {
        if (toolbar != null) {
            toolbar.setBackgroundColor(Color.RED);
            ((BaseActivity) getActivity()).setStatusBarColor(Color.RED);
            toolbar.setActionTitle(category.name);
            // The warning action on the right is shown only when Util.isShowWarningSetting allows
            // it.
            if (getActivity() != null && Util.isShowWarningSetting(getActivity())) {
                toolbar.setRightActionViewVisible(View.VISIBLE);
            } else {
                toolbar.setRightActionViewVisible(View.GONE);
            }
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSEventTraceEngine.onClickEventEnter(view, this);
                    handleBack();
                    NBSEventTraceEngine.onClickEventExit();
                }
            });

            toolbar.setRightActionOnClickListener(view -> handleTitleRightAction());
        }
    }

    private void handleTitleRightAction() {
        Log.d(TAG, "===handleTitleRightAction===");
        // Posts the category and the adapter's current detail data on the bus for whichever
        // subscriber handles warnings.
        BusProvider.getInstance().post(new ShowWarningEvent(category, adapter.getDetailData()));
    }

    @Subscribe
    public void onNowDirectionChange(NowDirection nowDirection) {
        if (getActivity() != null) {
            int titleColorRes;
            if (nowDirection.value > 0) {
                titleColorRes = R.color.quote_title_bg_up;
            } else if (nowDirection.value == 0) {
                titleColorRes = R.color.quote_title_bg_normal;
            } else {
                titleColorRes = R.color.quote_title_bg_down;
            }
            ((BaseActivity) getActivity()).setStatusBarColor(getResources().getColor(titleColorRes));
            if (toolbar != null) {
                toolbar.setBackgroundColor(getResources().getColor(titleColorRes));
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The chart is built here, before onActivityCreated builds the adapter.
        createChartFragment(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupUIData(getView());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    private void showDynamicQuotation(View content) {
        // Assist stubs inflate only in portrait; in landscape none of them is inflated.
        boolean isPortrait = getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        if (isPortrait) {
            // SGE is checked before NFXG, and any other market falls back to the generic stub.
            if (isSHJ()) {
                ViewStub viewStub = ButterKnife.findById(content, R.id.stub_quotation_assist_sh);
                viewStub.inflate();
            } else if (isNFXG()) {
                ViewStub viewStub = ButterKnife.findById(content, R.id.stub_quotation_assist_nfxg);
                viewStub.inflate();
            } else {
                ViewStub viewStub = ButterKnife.findById(content, R.id.stub_quotation_assist);
                viewStub.inflate();
            }
        }
    }

    private boolean isSHJ() {
        // Calls equals on category.market, so the market must be non-null.
        return category.market.equals(MARKET_SGE);
    }

    private boolean isNFXG() {
        return category.market.equals(MARKET_NFXG);
    }

    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getInstance().register(this);
        if (QuoteUtil.checkHasPermission(getActivity(), category.id)) {
            Log.d(TAG, "===subscribe onResume===");
            List<Category> categories = Lists.newArrayList(category);
            // Subscribes with a one-element list and this fragment as listener, then asks for a
            // timestamp-based category sync.
            MessageProxy.getInstance().subscribe(categories, this);
            MessageProxy.getInstance().syncCategoriesByTimestamp();
            adapter.refresh();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "===onPause===");
        // Unsubscribes on every pause, whether or not onResume subscribed.
        MessageProxy.getInstance().unsubscribe();
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "===onDestroyView===");
        super.onDestroyView();
        // Clears the injected views, so toolbar is null until the view is created again.
        ButterKnife.reset(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStart() {
        Log.d(TAG, "===onStart===");
        super.onStart();
        // Permissions load asynchronously. The callback checks for an activity before
        // reconfiguring the chart and reads chartFragment, which onViewCreated assigned earlier.
        UserPermissionHelper.loadPermissionOfUser(getActivity(), new Action0() {
            @Override
            public void call() {
                if (getActivity() != null) {
                    ChartFragmentConfigHelper.setUpOnStart(getActivity(), category.id);
                    chartFragment.notifyUserPermissionChanged();
                }
            }
        });
    }

    private boolean hasVolume() {
        // Volume is shown only when offSet exceeds 1; for example 1 gives no volume and 2 gives
        // volume.
        return category.offSet > 1;
    }

    private void createChartFragment(Bundle savedInstanceState) {
        if (TextUtils.isEmpty(lineType)) {
            lineType = LineType.avg.value;
        }
        // A chart restored by the child manager, such as after rotation, is kept as is, and the
        // builder settings below apply only to a new one.
        chartFragment = (ChartFragment) getChildFragmentManager().findFragmentByTag(CHART_VIEW_TAG);
        if (chartFragment == null) {
            chartFragment = new ChartFragment.ChartFragmentBuilder()
                    .withCategoryId(category.id)
                    .withBondCategory(category.bondCategory)
                    .withShowTab(true)
                    .withHasVolume(hasVolume())
                    .withDecimalDigits(category.decimalDigits)
                    .withSnapshoot(createQuotePrice(quote))
                    .withLineType(lineType)
                    .build();
        }
        getChildFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .replace(R.id.rl_kline_container, chartFragment, CHART_VIEW_TAG).commitAllowingStateLoss();
        // Runs the replace right away instead of leaving it queued, so the chart is in place when
        // this method returns.
        getChildFragmentManager().executePendingTransactions();
        // Attached to both newly built and reused charts, so a restored chart also reports back to
        // this fragment.
        chartFragment.setChartListener(new ChartListenerImpl(this));
    }

    @Override
    public boolean handleDispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            handleBack();
            return true;
        }
        return false;
    }

    @Override
    public void onNewQuote(Quote quote) {
        if (quote.getSid().equals(category.id)) {
            adapter.dataChanged(quote);
            // Quotes arrive off the UI thread; the chart redraws on it.
            final QuoteData quotePrice = createQuotePrice(quote);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    chartFragment.onNewQuotePrice(quotePrice);
                }
            });
        }
    }

    /**
     * Copies one quote into chart form: now becomes close, every double is narrowed to float, and
     * the epoch value becomes a Joda DateTime.
     */
    private QuoteData createQuotePrice(Quote quote) {
        QuoteData quotePrice = new QuoteData();
        quotePrice.sid = quote.getSid();
        quotePrice.tradeDate = new DateTime(quote.dateTime);
        quotePrice.open = (float) quote.open;
        quotePrice.close = (float) quote.now;
        quotePrice.high = (float) quote.high;
        quotePrice.low = (float) quote.low;
        quotePrice.avg = (float) quote.average;
        quotePrice.volume = (float) quote.tradeVolume;
        quotePrice.totalVolume = (float) quote.totalTradeVolume;
        return quotePrice;
    }

    @Override
    public void onQiankun(Qiankun qiankun) {
        if (qiankun.sid.equals(category.id)) {
            PushedQkData pushedQkData = createPushedQkData(qiankun);
            if (pushedQkData != null)
                chartFragment.onNewQkData(pushedQkData);
        }
    }

    /**
     * The local lineType shadows the field. beginDateTime maps to tradeDateNext and updateTime to
     * tradeDatePre; the method returns null when no line type is present.
     */
    private PushedQkData createPushedQkData(Qiankun qiankun) {
        PushedQkData pushedQkData;
        com.google.common.base.Optional<String> lineType = QuoteUtil.getLineTypeFrom(qiankun);
        if (!lineType.isPresent()) {
            pushedQkData = null;
        } else {
            pushedQkData = new PushedQkData();
            pushedQkData.sid = qiankun.sid;
            pushedQkData.lineType = lineType.get();
            pushedQkData.tradeDateNext = new DateTime(qiankun.beginDateTime);
            pushedQkData.tradeDatePre = new DateTime(qiankun.updateTime);
            pushedQkData.type = qiankun.field;
        }
        return pushedQkData;
    }

    @Optional
    @OnClick(R.id.tv_change_layout)
    public void changeToPortrait() {
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public void changeToLandscape() {
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    private Map<String, String> getChangeLayoutEventExtra() {
        Map<String, String> extra = new HashMap<>(1);
        extra.put("quote", category.name);
        return extra;
    }

    @Override
    public boolean handleBack() {
        if (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        getActivity().finish();
        getActivity().overridePendingTransition(R.anim.pop_left_to_right_enter, R.anim.pop_left_to_right_exit);
        return true;
    }

    /**
     * Stores the chosen type, so a chart built again, for example through setInfo, starts on this
     * line.
     */
    public void onChangeLineType(String lineType) {
        Log.d(TAG, "changeLineType: " + lineType);
        this.lineType = lineType;
        countChangeLineType();
    }

    private void countChangeLineType() {

    }

    public void onEconomicCalendarClick(FinanceCalendar calendar) {
        // Calendar entries of the EVENT type open nothing; any other type opens the detail screen
        // with the entry passed as the "financeCalendar" extra.
        if (!calendar.category.equals(FinanceCalendar.Type.EVENT.value)) {
            Intent intent = new Intent(getActivity(), CalendarDetailActivity.class);
            intent.putExtra("financeCalendar", calendar);
            startActivity(intent);
            countCalendarClick(calendar);
        }
    }

    private void countCalendarClick(FinanceCalendar calendar) {

    }
}
