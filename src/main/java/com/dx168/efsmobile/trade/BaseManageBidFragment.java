/*
 * Base screen for placing and managing buy or sell bids on one category; subclasses supply the
 * layout, the category and whether the screen buys or sells. View creation injects the views,
 * registers trade connection and packet listeners plus an event-bus subscriber, and wires the
 * price, volume, five-level quote and order-button widgets. start(), reached from onResume, from
 * becoming visible or from a socket reconnect, refreshes market status and opens the quote,
 * max-volume and margin streams, then loads today's delegate orders. stop() on pause or hide
 * closes those streams again. A limit-or-market price type governs whether the price field is
 * editable and which value fills it, and dialog results reload the order list through onTradeOk.
 */
package com.dx168.efsmobile.trade;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.nortevio.chart.HomeChartFragment;
import com.nortevio.quotation.Category;
import com.nortevio.quotation.CategoryHelper;
import com.nortevio.quotation.MessageProxy;
import com.nortevio.quotation.Qiankun;
import com.nortevio.quotation.Quote;
import com.nortevio.socketConnection.listener.ConnectionListener;
import com.nortevio.socketConnection.network.SocketConnection;
import com.nortevio.tools.BusProvider;
import com.dx168.efsmobile.R;
import com.dx168.efsmobile.application.BaseFragment;
import com.dx168.efsmobile.application.DxService;
import com.dx168.efsmobile.quote.QuoteDetail;
import com.dx168.efsmobile.quote.QuoteDetailActivity;
import com.dx168.efsmobile.quote.QuoteUtil;
import com.dx168.efsmobile.trade.create.TodayEntrustAdapter;
import com.dx168.efsmobile.trade.dialog.BaseCreateBidDialog;
import com.dx168.efsmobile.trade.dialog.BaseTradeDialog;
import com.dx168.efsmobile.trade.dialog.CancelBidDialog;
import com.dx168.efsmobile.trade.dialog.CreateLimitBidDialog;
import com.dx168.efsmobile.trade.dialog.CreateMarketBidDialog;
import com.dx168.efsmobile.trade.event.NewMarketPrice;
import com.dx168.efsmobile.trade.listener.TradeOrderStatusChangedListener;
import com.dx168.efsmobile.trade.menu.Operation;
import com.dx168.efsmobile.trade.menu.PriceType;
import com.dx168.efsmobile.trade.order.ConditionOrderActivity;
import com.dx168.efsmobile.trade.order.widget.SwitchView;
import com.dx168.efsmobile.trade.service.RxMargin;
import com.dx168.efsmobile.trade.service.RxMaxVolume;
import com.dx168.efsmobile.trade.util.TradeUtil;
import com.dx168.efsmobile.trade.widget.FiveSalesView;
import com.dx168.efsmobile.trade.widget.NumberSettingView;
import com.dx168.efsmobile.trade.widget.QuotePriceView;
import com.dx168.efsmobile.trade.widget.TradeProgressWidget;
import com.dx168.efsmobile.webview.WebViewActivity;
import com.dx168.efsmobile.widgets.CustomKeyboard;
import com.dx168.efsmobile.widgets.NestedLinearLayoutManager;
import com.dx168.efsmobile.widgets.NestedRecyclerView;
import com.dx168.efsmobile.widgets.PopTipView;
import com.dx168.efsmobile.widgets.PriceTypeSelectWindow;
import com.dx168.trade.TradeApi;
import com.dx168.trade.TradeException;
import com.dx168.trade.TradeHelper;
import com.dx168.trade.TradeProxy;
import com.dx168.trade.listener.TradeStatusListener;
import com.dx168.trade.model.DelegateOrder;
import com.dx168.trade.model.ErrorCode;
import com.dx168.trade.model.MarketStatus;
import com.dx168.trade.model.Result;
import com.dx168.trade.model.e.BuyOrSalType;
import com.dx168.trade.model.e.MarketStatusType;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.hannesdorfmann.fragmentargs.FragmentArgs;
import com.squareup.otto.Subscribe;
import com.belromex.library.provider.PageDomain;
import com.belromex.library.provider.pageConfig.PageDomainType;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.joda.time.DateTime;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Serves as the callback target for three sources: cancel requests from the order list adapter,
 * order status pushes, and results from the trade dialogs.
 */
public abstract class BaseManageBidFragment extends BaseFragment
        implements TodayEntrustAdapter.OnCancelBidListener, TradeOrderStatusChangedListener.OnOrderChangedListener, BaseTradeDialog.TradeDialogListener {

    /**
     * Bundle key for the chart toggle, written in onSaveInstanceState and read back in onCreate.
     */
    private static final String STATE_IS_CHART_SHOWING = "isChartShowing";
    /**
     * The same tag is used to add the chart child fragment and to find it again after recreation,
     * so a restored fragment is reused instead of duplicated.
     */
    private static final String TAG_CHART_FRAGMENT = "chart_view";
    /**
     * Takes the concrete subclass's simple name, so log lines show which screen emitted them.
     */
    protected final String TAG = getClass().getSimpleName();
    @InjectView(R.id.progress_widget)
    protected TradeProgressWidget progressWidget;
    @InjectView(R.id.fl_chart_container)
    FrameLayout chartContainer;
    @InjectView(R.id.stub_cover)
    ViewStub stubView;

    @InjectView(R.id.rl_today_entrust_container)
    RecyclerView todayEntrustContainer;

    @InjectView(R.id.price_setting)
    NumberSettingView priceSetting;
    @InjectView(R.id.volume_setting)
    NumberSettingView volumeSetting;
    @InjectView(R.id.rl_quote_container)
    QuotePriceView quotePriceView;

    @InjectView(R.id.sv_price_type)
    SwitchView priceTypeView;
    @InjectView(R.id.ll_buy_sell_container)
    protected FiveSalesView fiveSalesView;

    @InjectView(R.id.price_range_value_min)
    TextView priceViewMin;

    @InjectView(R.id.price_range_value_max)
    TextView priceViewMax;

    @InjectView(R.id.max_volume_value)
    TextView volumeViewMax;

    @InjectView(R.id.btn_buy)
    TextView operationButton;

    @InjectView(R.id.rl_today_entrust_empty)
    View entrustEmptyView;

    @InjectView(R.id.tv_cash_deposit_value)
    TextView cashDepositView;
    @InjectView(R.id.max_number_label)
    TextView maxVolumeLabelView;

    @InjectView(R.id.tv_price_type)
    TextView priceTypeText;
    @InjectView(R.id.ll_price_type)
    LinearLayout priceTypeContainer;
    @InjectView(R.id.rl_priceRangeContainer)
    RelativeLayout priceRangeLayout;
    @InjectView(R.id.rl_priceMarketContainer)
    RelativeLayout priceMarketLayout;


    /**
     * Created lazily by createAddChartView, or recovered by tag in onViewCreated; it stays null
     * until the chart is first shown.
     */
    protected HomeChartFragment homeChartFragment;
    protected boolean isChartShowing = false;
    protected Category currentCategory;

    //状态改变事件处理
    TradeOrderStatusChangedListener orderStatusChangedListener;

    /**
     * Each stream subscription is unsubscribed and nulled by its helper before being replaced, so
     * at most one of each kind is live.
     */
    private Subscription marginSubscription;
    private Subscription maxVolumeSubscription;
    private Subscription delegateOrderSubscription;

    TodayEntrustAdapter todayEntrustAdapter;
    private AnimationDrawable animationDrawable;
    protected Operation operation;

    private boolean isFirstVisible = true;
    private PriceTypeSelectWindow typeSelectWindow;

    /**
     * Stays null until init calls setPriceType(1); after that it decides whether the price field
     * is editable and whether quote ticks overwrite it.
     */
    private PriceType priceType;
    private View view;
    /**
     * Holds a limit price the user edited, saved when switching to market mode and restored when
     * switching back; an empty string means nothing was saved.
     */
    private String limitPrice = "";

    /**
     * Floating price labels created by startPriceTranslateAnimation; they are hidden and the list
     * is cleared when the fragment becomes invisible.
     */
    protected ArrayList<TextView> textViewList = new ArrayList<>();
    private int priceSettingWidth;
    private int priceSettingHeight;


    /**
     * These listener instances are kept in fields so the exact objects added to TradeProxy in
     * registerTradeListener can be removed in unRegisterTradeListener.
     */
    MarketStatusListener marketStatusListener;
    TradeConnectionListener tradeConnectionListener;

    /**
     * Holds the fragment only weakly, so registration with the TradeProxy singleton does not keep
     * a destroyed fragment in memory. Events that arrive after the fragment is collected are
     * dropped.
     */
    private static class MarketStatusListener extends TradeStatusListener {
        private WeakReference<BaseManageBidFragment> bidFragmentReference;

        public MarketStatusListener(BaseManageBidFragment bidFragment) {
            bidFragmentReference = new WeakReference<>(bidFragment);
        }

        @Override
        public void onProcess(MarketStatus event) {
            BaseManageBidFragment bidFragment = bidFragmentReference.get();
            if (bidFragment != null) {
                bidFragment.onMarketStatusChanged(event);
            }
        }

    }

    /**
     * Forwards only connect and close to the fragment through a weak reference. Errors and
     * reconnect countdowns are ignored, so the UI changes only when a state change finally
     * happens.
     */
    private static class TradeConnectionListener implements ConnectionListener {
        private WeakReference<BaseManageBidFragment> bidFragmentReference;

        public TradeConnectionListener(BaseManageBidFragment bidFragment) {
            bidFragmentReference = new WeakReference<>(bidFragment);
        }

        @Override
        public void connected(SocketConnection connection) {
            BaseManageBidFragment bidFragment = bidFragmentReference.get();
            if (bidFragment != null) {
                bidFragment.onSocketConnected();
            }
        }

        @Override
        public void connectionClosed() {
            BaseManageBidFragment bidFragment = bidFragmentReference.get();
            if (bidFragment != null) {
                bidFragment.onSocketDisconnected();
            }
        }

        @Override
        public void connectionError(Exception e) {

        }

        @Override
        public void reconnectingIn(int i) {

        }
    }

    /**
     * Posts to the view's message queue so the UI update runs on the main thread. The status is
     * applied only while the page is visible, because start() re-reads it when the page is shown
     * again.
     */
    private void onMarketStatusChanged(final MarketStatus event) {
        getView().post(new Runnable() {
            @Override
            public void run() {
                if (getUserVisibleHint()) {
                    Log.d(TAG, "===onMarketStatusChangedEvent===");
                    initMarketStatus(event);
                }
            }
        });
    }

    /**
     * Refreshes the progress text in every case but raises the progress overlay only on the
     * visible page, so hidden tabs do not stack overlays.
     */
    private void onSocketDisconnected() {
        getView().post(new Runnable() {
            @Override
            public void run() {
                if (progressWidget != null) {
                    progressWidget.notifyUpdateProgressText();
                }
                if (getUserVisibleHint() && progressWidget != null) {
                    progressWidget.showProgress();
                }
            }
        });
    }

    /**
     * Returns early when not resumed, because onResume calls start() itself once it sees a live
     * connection. Otherwise it restarts the streams only for the visible page.
     */
    private void onSocketConnected() {
        getView().post(new Runnable() {
            @Override
            public void run() {
                if (!isResumed()) {
                    return;
                }
                if (progressWidget != null) {
                    progressWidget.notifyUpdateProgressText();
                }
                if (getUserVisibleHint() && progressWidget != null) {
                    start();
                }
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentArgs.inject(this);
        if (savedInstanceState != null) {
            isChartShowing = savedInstanceState.getBoolean(STATE_IS_CHART_SHOWING, false);
        }
        operation = getOperationType();
    }

    protected abstract int getLayoutResource();

    /**
     * Called once from init; its result becomes currentCategory, and a null result leaves the
     * quote and order streams unopened.
     */
    protected abstract Category initCategory();

    protected abstract Operation getOperationType();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResource(), container, false);
        ButterKnife.inject(this, view);

        if (savedInstanceState == null) {
            volumeSetting.setRangeLimit(0, 0);
        }
        initTodayEntrustContainer();

        // The tip view is created per view and placed for the buy or sell page. setUserVisibleHint
        // shows and dismisses it, and onDestroyView dismisses it.
        popTipView = new PopTipView(getActivity(), getOperationType() == Operation.BUY ? PopTipView.PagePosition.BUY : PopTipView.PagePosition.SELL);
        return view;
    }

    @OnClick(R.id.ll_howToUseFive)
    public void onHowToUseFiveClick() {
        String url = PageDomain.get(PageDomainType.HOW_TO_USE_FIVE);
        startActivity(WebViewActivity.buildIntent(getActivity(), url, "如何用5档？", false));
    }

    @OnClick(R.id.chart_view_mask_layer)
    public void onChartClicked() {
        Intent intent = new Intent(getActivity(), QuoteDetailActivity.class);
        intent.putExtra("category_id", currentCategory.id);
        startActivity(intent);
    }

    @OnClick({R.id.tv_one_third, R.id.tv_one_second, R.id.tv_all})
    public void onPercentClicked(View view) {

        int amount = Integer.parseInt(volumeViewMax.getText().toString());
        boolean needBeOne = amount > 0;
        if (view.getId() == R.id.tv_one_third) {
            amount = amount / 3;
        } else if (view.getId() == R.id.tv_one_second) {
            amount = amount / 2;
        }
        if (amount < 1 && needBeOne) {
            amount = 1;
        }
        volumeSetting.setValue(String.valueOf(amount));
    }

    @OnClick(R.id.iv_icon)
    public void onClickedQuote() {
        isChartShowing = !isChartShowing;
        if (isChartShowing) {
            showChartView();
        } else {
            hideChartView();
        }
    }

    private void hideChartView() {
        // The flag is already false here, so the container always goes GONE. The chart fragment is
        // stopped but kept, ready to restart.
        chartContainer.setVisibility(isChartShowing ? View.VISIBLE : View.GONE);
        if (homeChartFragment != null) {
            homeChartFragment.stop();
        }
    }

    /**
     * Does nothing without a category, even though the flag stays true. Otherwise the fragment is
     * created on first use and started with the category's id, bond category and decimal digits.
     */
    private void showChartView() {
        if (currentCategory != null) {
            chartContainer.setVisibility(isChartShowing ? View.VISIBLE : View.GONE);
            createAddChartView();
            Log.d(TAG, "===start chartFragment onClickedQuote===");
            homeChartFragment.start(currentCategory.id, currentCategory.bondCategory, currentCategory.decimalDigits);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        BusProvider.getInstance().register(busSubscriber);
        registerTradeListener();

        if (savedInstanceState != null) {
            Log.d(TAG, "===onViewCreated===");
            homeChartFragment = (HomeChartFragment) getChildFragmentManager().findFragmentByTag(TAG_CHART_FRAGMENT);
        }
        init(view);
        initProgressWidget();
    }

    /**
     * A fresh set of listeners is made for each view creation, and each one is paired with a
     * removal in unRegisterTradeListener called from onDestroyView.
     */
    private void registerTradeListener() {
        tradeConnectionListener = new TradeConnectionListener(this);
        TradeProxy.getInstance().addConnectionListener(tradeConnectionListener);

        orderStatusChangedListener = new TradeOrderStatusChangedListener(this);
        TradeProxy.getInstance().addPacketListener(orderStatusChangedListener);

        marketStatusListener = new MarketStatusListener(this);
        TradeProxy.getInstance().addPacketListener(marketStatusListener);
    }

    private void initProgressWidget() {
        // The iv_progress image inside the progress widget must have an AnimationDrawable
        // background, or the cast fails.
        ImageView imageView = (ImageView) progressWidget.findViewById(R.id.iv_progress);
        animationDrawable = (AnimationDrawable) imageView.getBackground();
        animationDrawable.start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        unRegisterTradeListener();

        BusProvider.getInstance().unregister(busSubscriber);
        popTipView.dismiss();
    }

    private void unRegisterTradeListener() {
        orderStatusChangedListener.removeListener();
        TradeProxy.getInstance().removeConnectionListener(tradeConnectionListener);
        TradeProxy.getInstance().removePacketListener(orderStatusChangedListener);
        TradeProxy.getInstance().removePacketListener(marketStatusListener);
    }

    private void createAddChartView() {
        //如果已经显示行情图，表示已经加载过了，不再重复加载
        if (homeChartFragment != null) {
            return;
        }
        Log.d(TAG, "===createAddChartView===");
        HomeChartFragment.ChartFragmentBuilder builder = new HomeChartFragment.ChartFragmentBuilder();
        if (currentCategory != null) {
            builder
                    .withCategoryId(currentCategory.id)
                    .withBondCategory(currentCategory.bondCategory)
                    .withDecimalDigits(currentCategory.decimalDigits);
        }
        homeChartFragment = builder.build();
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.chart_view_holder, homeChartFragment, TAG_CHART_FRAGMENT)
                .commit();
        getChildFragmentManager().executePendingTransactions();
    }

    /**
     * Sets buy or sell labels, loads the category, and installs every widget listener. The price
     * type and range are applied after the five-level view gets the category, because its
     * background depends on the type.
     */
    private void init(View view) {
        typeSelectWindow = new PriceTypeSelectWindow(getActivity(), getOperationType());
        if (getOperationType() == Operation.BUY) {
            priceTypeText.setText("限价买入");
            priceSetting.setBuyBtnText("买入");
            volumeSetting.setBuyBtnText("买入");
        } else {
            priceTypeText.setText("限价卖出");
            priceSetting.setBuyBtnText("卖出");
            volumeSetting.setBuyBtnText("卖出");
        }
        String maxVolumeLabel;
        if (operation == Operation.BUY) {
            maxVolumeLabel = "最大可买手数:";
        } else {
            maxVolumeLabel = "最大可卖手数:";
        }
        maxVolumeLabelView.setText(maxVolumeLabel);

        currentCategory = initCategory();
        // Subclass hook that runs after currentCategory is set and before the five-level view and
        // price range use it.
        afterCategoryInit();
        fiveSalesView.setCategory(currentCategory);
        fiveSalesView.setOperation(operation);

        priceTypeView.setActionSelectedListener(new SwitchView.OnActionSelectedListener() {
            @Override
            public void onSelectAction(int action) {
                Log.d(TAG, "===selected action:" + action);
                onSelectSwitchAction(action);
            }
        });
        fiveSalesView.setFiveSalesListener(new FiveSalesView.FiveSalesListener() {
            @Override
            public void onMarketPrice(float price) {
                // In limit mode the price field follows the market only until the user has changed
                // it (isChanged). Every market price is still broadcast as NewMarketPrice.
                if (priceType == PriceType.Limit_Price && !priceSetting.isChanged) {
                    priceSetting.setValue(QuoteUtil.format(price, currentCategory.decimalDigits));
                }
                BusProvider.getInstance().post(new NewMarketPrice(price));
            }

            @Override
            public void onItemClicked(Point start, float price, int color) {
                if (priceType == PriceType.Limit_Price) {
                    priceSetting.isChanged = true;
                    startPriceTranslateAnimation(start, price, color);
                }

            }
        });
        // The screen starts in limit mode (1), and setPriceRange then limits and scales the price
        // field.
        setPriceType(1);
        setPriceRange(currentCategory);

        // Enables ordering only for a positive integer volume. For example "3" enables it, while
        // "0", "" or "abc" disable it.
        volumeSetting.addOnValueChangedListener(new NumberSettingView.OnValueChangedListener() {
            @Override
            public void onValueChanged(String value) {
                try {
                    int amount = Integer.parseInt(value);
                    if (amount > 0) {
                        operationButton.setEnabled(true);
                    } else {
                        operationButton.setEnabled(false);
                    }
                } catch (NumberFormatException e) {
                    operationButton.setEnabled(false);
                }
            }
        });
        initOperationButton(operationButton);

        // Sets the button's initial state; the volume field must already hold an integer string
        // here.
        int amount = Integer.parseInt(volumeSetting.getValue());
        operationButton.setEnabled(amount > 0);

        // Opens a limit or market dialog that matches the current price type. The dialog reports
        // back through onTradeOk.
        operationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentCategory == null) {
                    return;
                }
                BaseCreateBidDialog tradeDialog;
                if (priceType == PriceType.Limit_Price) {
                    tradeDialog = new CreateLimitBidDialog(getActivity());
                } else {
                    tradeDialog = new CreateMarketBidDialog(getActivity());
                }
                tradeDialog.setTradeDialogListener(BaseManageBidFragment.this);
                int amount = Integer.parseInt(volumeSetting.getValue());
                double price = Double.parseDouble(priceSetting.getValue());
                tradeDialog.setData(currentCategory, operation, amount, price);
                tradeDialog.show();
            }
        });
        // The custom keyboard reports shortcut keys as codes 124 to 128, which map in order to
        // full, half, one third, two thirds and one quarter of the maximum. Its buy key goes
        // through the same path as the bus buy event.
        volumeSetting.setKeyboardListener(new CustomKeyboard.KeyBoardListener() {
            @Override
            public void onAmountChange(int amount) {
                switch (amount) {
                    case 124:
                        onAmountFull(null);
                        break;
                    case 125:
                        onAmountHalf(null);
                        break;
                    case 126:
                        onAmountOneThird(null);
                        break;
                    case 127:
                        onAmountTwoThird(null);
                        break;
                    case 128:
                        onAmountOneFouth(null);
                        break;
                }
            }

            @Override
            public void onBuyClick() {
                onAmountBuyClick(null);
            }

            @Override
            public void onChange() {

            }
        });
        // Any edit from the price keyboard marks the price as user-set, which stops onMarketPrice
        // from overwriting it.
        priceSetting.setKeyboardListener(new CustomKeyboard.KeyBoardListener() {
            @Override
            public void onAmountChange(int amount) {

            }

            @Override
            public void onBuyClick() {

            }

            @Override
            public void onChange() {
                priceSetting.isChanged = true;

            }
        });
        // The dropdown relabels the type text for buy or sell, then applies market (0) or limit
        // (1) through setPriceType.
        typeSelectWindow.setOnTypeSelectListener(new PriceTypeSelectWindow.TypeSelectListener() {
            @Override
            public void selectMarketType() {
                if (getOperationType() == Operation.BUY) {
                    priceTypeText.setText("市价买入");
                } else {
                    priceTypeText.setText("市价卖出");
                }
                setPriceType(0);
            }

            @Override
            public void selectLimitType() {
                if (getOperationType() == Operation.BUY) {
                    priceTypeText.setText("限价买入");
                } else {
                    priceTypeText.setText("限价卖出");
                }
                setPriceType(1);
            }
        });

        priceTypeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check keeps the dropdown from being shown twice while it is already open.
                if (!typeSelectWindow.isShowing()) {
                    typeSelectWindow.showAsDropDown(priceTypeContainer);
                }
            }
        });
        priceSetting.addOnContidionChangedListener(new NumberSettingView.OnContidionChangedListener() {
            @Override
            public void onPriceChanged(String value) {
                // In market mode a price reported by the price widget is written back into the
                // field, so it follows the market.
                if (priceType == PriceType.MARKET_PRICE) {
                    priceSetting.setValue(value);
                }
            }

            @Override
            public void onFundChanged() {

            }
        });
    }

    /**
     * Adds a temporary label to the activity's content view and, over 500 ms, moves it from the
     * tapped level to the point priceSetting.getLocation gives for that text. It grows the label
     * to 1.33 times its size and fades its color from the level's color to black. On end or cancel
     * the formatted price is written into the field and the label is hidden.
     */
    private void startPriceTranslateAnimation(Point start, final float price, int color) {
        final TextView animationTextView = new TextView(getActivity());
        animationTextView.setTextSize(12);
        animationTextView.setTextColor(getResources().getColor(R.color.trade_setting_black));

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getActivity().addContentView(animationTextView, layoutParams);

        priceSettingWidth = priceSetting.getWidth();
        priceSettingHeight = priceSetting.getHeight();

        animationTextView.setText(String.valueOf(price));

        final Point end = priceSetting.getLocation(String.valueOf(price));

        textViewList.add(animationTextView);

        // A zero pivot makes scaling grow right and down from the top-left corner, so the
        // translation lines up with the start and end points.
        animationTextView.setPivotX(0);
        animationTextView.setPivotY(0);
        ObjectAnimator animScaleX = ObjectAnimator.ofFloat(animationTextView, "scaleX", 1f, 1.33f);
        ObjectAnimator animScaleY = ObjectAnimator.ofFloat(animationTextView, "scaleY", 1f, 1.33f);
        animScaleX.setInterpolator(new AccelerateDecelerateInterpolator());
        animScaleY.setInterpolator(new AccelerateDecelerateInterpolator());

        ObjectAnimator animLocationX = ObjectAnimator.ofFloat(animationTextView, "translationX", start.x, end.x);
        ObjectAnimator animLocationY = ObjectAnimator.ofFloat(animationTextView, "translationY", start.y, end.y);
        animLocationX.setInterpolator(new AccelerateDecelerateInterpolator());
        animLocationY.setInterpolator(new AccelerateDecelerateInterpolator());
        final ValueAnimator colorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), color, getResources().getColor(R.color.trade_setting_black));
        colorAnimator.setInterpolator(new LinearInterpolator());
        colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            // The index is captured when the listener is created: it is this label's slot in
            // textViewList. Once the page is hidden the list is cleared, so the listener removes
            // itself instead of reading by that index.
            int index = textViewList.size() - 1;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (getUserVisibleHint()) {
                    textViewList.get(index).setTextColor(((Integer) animation.getAnimatedValue()).intValue());
                } else {
                    colorAnimator.removeAllUpdateListeners();
                }
            }
        });

        AnimatorSet animatorSet = new AnimatorSet().setDuration(500);

        animatorSet.playTogether(animScaleX, animScaleY, animLocationX, animLocationY, colorAnimator);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The field gets the original price formatted to the category's decimal digits,
                // not the label's raw float text.
                priceSetting.setValue(QuoteUtil.format(price, currentCategory.decimalDigits));
                animationTextView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                priceSetting.setValue(QuoteUtil.format(price, currentCategory.decimalDigits));
                animationTextView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }

    /**
     * Subclass hook for styling the order button. It runs before init sets the button's enabled
     * state and click listener.
     */
    protected abstract void initOperationButton(TextView view);

    @Override
    public void onTradeOk(boolean isSuccess) {
        if (isSuccess) {
            getDelegateOrders();
            volumeSetting.setValue(String.valueOf(0));
            priceSetting.onFundChanged();
        }
    }

    /**
     * Computes the drop-stop and rise-stop limits, shows them at the category's decimal digits,
     * and applies them as the price field's scale and range. A null category leaves everything
     * unchanged.
     */
    protected void setPriceRange(Category currentCategory) {
        if (currentCategory != null) {
            double min = TradeUtil.calcDropStop(getActivity(), currentCategory);
            double max = TradeUtil.calcRiseStop(getActivity(), currentCategory);

            priceViewMin.setText(QuoteUtil.format(min, currentCategory.decimalDigits));
            priceViewMax.setText(QuoteUtil.format(max, currentCategory.decimalDigits));
            priceSetting.setScale(currentCategory.decimalDigits);
            priceSetting.setRangeLimit(min, max);
        }
    }

    /**
     * Does nothing by default; subclasses override it to react once currentCategory is set.
     */
    protected void afterCategoryInit() {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_IS_CHART_SHOWING, isChartShowing);
    }

    /**
     * Action 0 means limit, any other value means market. Unlike setPriceType, it leaves the
     * layouts and the price value as they are and only updates the background and editability.
     */
    private void onSelectSwitchAction(int action) {
        if (action == 0) {
            priceType = PriceType.Limit_Price;
        } else {
            priceType = PriceType.MARKET_PRICE;
        }
        fiveSalesView.setSelectedBackground(priceType);
        setPriceSettingEnable();
    }

    /**
     * Switching to market (0) saves a user-edited limit price, fills the field with the current
     * quote price and shows the market layout. Switching back restores the saved value. For
     * example, typing 12.5 and then choosing market saves "12.5"; choosing limit again puts 12.5
     * back.
     */
    private void setPriceType(int action) {
        if (action == 0) {
            if (priceSetting.isChanged) {
                limitPrice = priceSetting.getValue();
            }
            priceType = PriceType.MARKET_PRICE;
            priceSetting.setValue(quotePriceView.getCurrentPrice());
            priceRangeLayout.setVisibility(View.GONE);
            priceMarketLayout.setVisibility(View.VISIBLE);
        } else {
            priceType = PriceType.Limit_Price;
            priceRangeLayout.setVisibility(View.VISIBLE);
            priceMarketLayout.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(limitPrice)) {
                priceSetting.setValue(limitPrice);
            }
        }
        fiveSalesView.setSelectedBackground(priceType);
        setPriceSettingEnable();
    }

    private void setPriceSettingEnable() {
        if (priceType == PriceType.MARKET_PRICE) {
            priceSetting.setEnabled(false);
        } else {
            priceSetting.setEnabled(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the visible page loads data. Without a trade connection it shows progress and waits
        // for onSocketConnected to call start().
        if (getUserVisibleHint()) {
            if (TradeHelper.isConnected()) {
                start();
            } else {
                progressWidget.showProgress();
            }
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isAdded()) {
            if (TradeHelper.isConnected()) {
                if (isVisibleToUser) {
                    start();
                } else {
                    stop();
                    if (homeChartFragment != null) {
                        homeChartFragment.stop();
                    }
                }
            } else {
                progressWidget.showProgress();
            }
        }

        if (isVisibleToUser) {
            if (popTipView != null) {
                popTipView.showAtBottom(getView());
            }
        } else {
            for (TextView textView : textViewList) {
                textView.clearAnimation();
                textView.setVisibility(View.GONE);
            }
            textViewList.clear();
            if (popTipView != null) {
                popTipView.dismiss();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "===onPause===");
        stop();
    }

    /**
     * Each helper checks for null and clears its field, so calling stop twice does no extra work.
     */
    private void stop() {
        Log.d(TAG, "===stop===");
        unsubscribeQuote();
        unsubscribeMaxVolume();
        unsubscribeMargin();
        unsubscribeDelegateOrder();

    }

    private void unsubscribeDelegateOrder() {
        if (delegateOrderSubscription != null) {
            delegateOrderSubscription.unsubscribe();
            delegateOrderSubscription = null;
        }
    }

    private void unsubscribeMaxVolume() {
        if (maxVolumeSubscription != null) {
            maxVolumeSubscription.unsubscribe();
            maxVolumeSubscription = null;
        }
    }

    /**
     * Ends the quote subscription through the MessageProxy singleton; the call takes no category
     * argument.
     */
    protected void unsubscribeQuote() {
        MessageProxy.getInstance().unsubscribe();
    }

    /**
     * Refreshes the market cover first, then reopens the category streams and paints the snapshot,
     * restarts the chart if the flag is set, reloads orders, and posts a LOAD_LAST_BID operation
     * event on the bus.
     */
    protected void start() {
        Log.d(TAG, "===start===");
        initMarketStatus(TradeHelper.getMarketStatus(getActivity()));
        onCategoryChanged();
        if (isChartShowing) {
            showChartView();
        }
        getDelegateOrders();
        BusProvider.getInstance().post(new DxService.OperationTypeEvent(DxService.OperationType.LOAD_LAST_BID.getId()));
    }

    private PopTipView popTipView;

    /**
     * Returns false by default. A subclass that returns true skips the max-volume stream and gets
     * its maximum from getHoldOrderNumber minus uncommitted orders in getDelegateOrders.
     */
    protected boolean isClose() {
        return false;
    }

    private BuyOrSalType getBuyOrSalType(Operation operation) {
        if (operation == Operation.SELL) {
            return BuyOrSalType.BUY;
        }
        return BuyOrSalType.SELL;
    }

    /**
     * Held volume used by that calculation; the default is 0.
     */
    protected int getHoldOrderNumber() {
        return 0;
    }

    /**
     * Restarts the stream against the current price, category and operation. Only a positive
     * maxVolume updates the label and the range, so a 0 leaves the last value shown.
     */
    private void subscribeMaxVolumeChanged() {
        if (!isClose()) {
            unsubscribeMaxVolume();
            maxVolumeSubscription = RxMaxVolume.create(getActivity(), priceSetting, currentCategory, operation)
                    .subscribe(new Action1<RxMaxVolume.CreateOrderEvent>() {
                        @Override
                        public void call(RxMaxVolume.CreateOrderEvent createOrderEvent) {
                            if (createOrderEvent.maxVolume > 0) {
                                volumeViewMax.setText(String.valueOf(createOrderEvent.maxVolume));
                                volumeSetting.setRangeLimit(0, createOrderEvent.maxVolume);
                            }
                        }
                    });
        }
    }

    /**
     * Loads orders on the io scheduler and delivers them on the main thread. A failed result maps
     * to an empty list, and any previous request is cancelled first so only the latest one paints.
     */
    protected void getDelegateOrders() {
        unsubscribeDelegateOrder();
        delegateOrderSubscription = TradeApi.getDelegateOrders()
                .map(new Func1<Result.ListResult<DelegateOrder>, List<DelegateOrder>>() {
                    @Override
                    public List<DelegateOrder> call(Result.ListResult<DelegateOrder> listResult) {
                        List<DelegateOrder> lists = Lists.newArrayList();
                        if (listResult.isSuccess()) {
                            lists = Lists.newArrayList(Iterables.filter(listResult.datas, new Predicate<DelegateOrder>() {
                                @Override
                                public boolean apply(DelegateOrder order) {
                                    // Orders whose quote id has no locally known category are
                                    // dropped from the list.
                                    Category category = CategoryHelper.getCategoryById(getActivity(), order.getQuoteId());
                                    //本地查不到该categoryId的品种，则不显示
                                    if (category == null) {
                                        return false;
                                    }
                                    return true;
                                }
                            }));
                            Collections.sort(lists, new Comparator<DelegateOrder>() {
                                @Override
                                public int compare(DelegateOrder order0, DelegateOrder order1) {
                                    DateTime orderCreateTime0 = order0.getDateTime();
                                    DateTime orderCreateTime1 = order1.getDateTime();
                                    // Comparing the second order to the first sorts newest first.
                                    return orderCreateTime1.compareTo(orderCreateTime0);
                                }
                            });
                        }
                        return lists;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DXTradeSubscriber<List<DelegateOrder>>(getActivity()) {
                    @Override
                    public void onNext(List<DelegateOrder> delegateOrders) {
                        progressWidget.showContent();
                        // An empty list shows the empty view and hides the RecyclerView, whose
                        // data is replaced with an empty list.
                        if (delegateOrders == null || delegateOrders.isEmpty()) {
                            entrustEmptyView.setVisibility(View.VISIBLE);
                            todayEntrustContainer.setVisibility(View.GONE);  // 没有委托单时我需要隐藏recyclerView
                            todayEntrustAdapter.setData(new ArrayList<DelegateOrder>());
                            if (todayEntrustAdapter != null && isClose()) {
                                // For closing screens the maximum is holdings minus uncommitted
                                // orders on the opposite side, clamped at 0. For example, 10 held
                                // with 4 pending gives 6; 3 held with 5 pending gives -2, shown as
                                // 0. The volume is then preset to the full maximum.
                                int number = getHoldOrderNumber() - todayEntrustAdapter.calculateNoCommitNumber(getBuyOrSalType(operation), currentCategory.nickName);
                                if (number < 0) {
                                    number = 0;
                                }
                                volumeViewMax.setText(String.valueOf(number));
                                volumeSetting.setRangeLimit(0, number);
                                volumeSetting.setValue(String.valueOf(number));
                            }
                        } else {
                            todayEntrustContainer.setVisibility(View.VISIBLE);
                            entrustEmptyView.setVisibility(View.GONE);
                            todayEntrustAdapter.setData(delegateOrders);
                            todayEntrustAdapter.notifyDataSetChanged();
                            if (todayEntrustAdapter != null && isClose()) {
                                int number = getHoldOrderNumber() - todayEntrustAdapter.calculateNoCommitNumber(getBuyOrSalType(operation), currentCategory.nickName);
                                if (number < 0) {
                                    number = 0;
                                }
                                volumeViewMax.setText(String.valueOf(number));
                                volumeSetting.setRangeLimit(0, number);
                                volumeSetting.setValue(String.valueOf(number));
                            }
                        }
                    }

                    @Override
                    public void onError(TradeException ex) {
                        super.onError(ex);
                        if (ex.errorCode != ErrorCode.TOKEN_IS_EXPIRED) {
                            String errorMsg;
                            if (ex.errorCode == ErrorCode.OTHER) {
                                errorMsg = "系统异常";
                            } else {
                                errorMsg = ex.msg;
                            }
                            Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
                        }
                        progressWidget.showContent();
                    }
                });
    }

    @Override
    public void onCancelBid(DelegateOrder delegateOrder) {
        CancelBidDialog tradeDialog = new CancelBidDialog(getActivity());
        tradeDialog.setTradeDialogListener(this);
        tradeDialog.setData(CategoryHelper.getCategoryById(getActivity(), delegateOrder.getQuoteId()), delegateOrder);
        tradeDialog.show();
    }

    /**
     * Reopens the category streams and then paints the cached snapshot at once, so prices are
     * visible before the first push arrives.
     */
    protected void onCategoryChanged() {
        if (currentCategory != null) {
            subscribeMaxVolumeChanged();
            subscribeMarginChanged();
            subscribeQuote();

            Quote quote = CategoryHelper.getSnapshotById(currentCategory.id);
            if (quote != null) {
                quotePriceView.update(new QuoteDetail(quote));
                fiveSalesView.update(quote);
            }
        }
    }

    /**
     * Shows "--元)" when the margin is zero; otherwise it shows the value's toString followed by
     * "元)". For example, 1234.5 becomes "1234.5元)".
     */
    private void subscribeMarginChanged() {
        unsubscribeMargin();
        marginSubscription = RxMargin.create(getActivity().getApplicationContext(), currentCategory, priceSetting, volumeSetting)
                .subscribe(new Action1<Double>() {
                    @Override
                    public void call(Double totalMargin) {
                        String cashDeposit = 0 == totalMargin ? "--元)" : totalMargin.toString() + "元)";
                        cashDepositView.setText(cashDeposit);
                    }
                });
    }

    private void unsubscribeMargin() {
        if (marginSubscription != null) {
            marginSubscription.unsubscribe();
            marginSubscription = null;
        }
    }

    /**
     * Subscribes to the current category only, and still matches each quote's sid against it. The
     * price widget update is posted to the view and skipped once the view is gone.
     */
    private void subscribeQuote() {
        List<Category> toSubscribe = Lists.newArrayList(currentCategory);
        MessageProxy.getInstance().subscribe(toSubscribe, new MessageProxy.OnQuoteListener() {
            @Override
            public void onNewQuote(final Quote quote) {
                if (quote.getSid().equals(currentCategory.id)) {
                    if (quote.fiveSales != null) {
                        fiveSalesView.update(quote);
                    }
                    quotePriceView.update(new QuoteDetail(quote));
                    if (getView() == null) {
                        return;
                    }
                    getView().post(new Runnable() {
                        @Override
                        public void run() {
                            priceSetting.onPriceChanged(QuoteUtil.format(quote.now, currentCategory.decimalDigits));
                        }
                    });
                }
            }

            @Override
            public void onQiankun(Qiankun qiankun) {

            }
        });

    }


    /**
     * Uses the application context for the adapter and layout manager. The layout must declare
     * this id as a NestedRecyclerView for the cast to work. The list starts hidden behind the
     * empty view until the first load.
     */
    private void initTodayEntrustContainer() {
        todayEntrustAdapter = new TodayEntrustAdapter(getActivity().getApplicationContext());
        todayEntrustAdapter.setOnCancelBidListener(this);
        todayEntrustContainer.setLayoutManager(new NestedLinearLayoutManager(getActivity().getApplicationContext(), (NestedRecyclerView) todayEntrustContainer));
        todayEntrustContainer.setAdapter(todayEntrustAdapter);
        todayEntrustContainer.setVisibility(View.GONE);
        entrustEmptyView.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.ll_condition_order_container)
    public void onConditionOrderClick() {
        Intent intent = new Intent(getActivity(), ConditionOrderActivity.class);
        intent.putExtra("intent_category", currentCategory);
        startActivity(intent);
    }

    @OnClick(R.id.ll_course_container)
    public void onTradeCourse(View view) {
        // Opens the guide page on how to fill in an order in the web view.
        getActivity().startActivity(WebViewActivity.buildIntent(getActivity(),
                PageDomain.get(PageDomainType.TRADE_COURSOR_DELEGATE_PAGE), "如何填写委托单？", true));
    }

    /**
     * The cover stub is hidden only for an explicit open status; a null or any other status shows
     * it. Making a ViewStub visible inflates its layout on first use.
     */
    protected void initMarketStatus(MarketStatus result) {
        if (result != null && result.status == MarketStatusType.STATUS_OPEN) {
            if (stubView != null) {
                stubView.setVisibility(View.GONE);
            }
        } else {
            if (stubView != null) {
                stubView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onOrderChanged(Event.TradeOrderStatusChanged result) {
        if (getUserVisibleHint()) {
            Log.d(TAG, "===onOrderStateChanged===");
            getDelegateOrders();
        }
    }

    /**
     * Stops the system keyboard from appearing when the field gets focus. On API 16 and up it
     * calls setShowSoftInputOnFocus(false) by reflection, on 14 and 15 setSoftInputShownOnFocus.
     * On older versions, or if the method is missing, it sets the input type to TYPE_NULL.
     */
    private void showInputSoft(EditText edit) {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        int currentVersion = android.os.Build.VERSION.SDK_INT;
        String methodName = null;
        if (currentVersion >= 16) {
            methodName = "setShowSoftInputOnFocus";
        } else if (currentVersion >= 14) {
            methodName = "setSoftInputShownOnFocus";
        }

        if (methodName == null) {
            edit.setInputType(InputType.TYPE_NULL);
        } else {
            Class<EditText> cls = EditText.class;
            Method setShowSoftInputOnFocus;
            try {
                setShowSoftInputOnFocus = cls.getMethod(methodName, boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(edit, false);
            } catch (NoSuchMethodException e) {
                edit.setInputType(InputType.TYPE_NULL);
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Otto looks for @Subscribe methods only in the registered object's own class, not in this
     * abstract one, so the bus reaches the handlers below through this object.
     */
    private final Object busSubscriber = new Object() {
        @Subscribe
        public void onAmountFull(Event.TradeAmountFullEvent event) {
            BaseManageBidFragment.this.onAmountFull(event);
        }

        @Subscribe
        public void onAmountHalf(Event.TradeAmountHalfEvent event) {
            BaseManageBidFragment.this.onAmountHalf(event);
        }

        @Subscribe
        public void onAmountOneThird(Event.TradeAmountOneThirdEvent event) {
            BaseManageBidFragment.this.onAmountOneThird(event);
        }

        @Subscribe
        public void onAmountTwoThird(Event.TradeAmountTwoThirdEvent event) {
            BaseManageBidFragment.this.onAmountTwoThird(event);
        }

        @Subscribe
        public void onAmountOneFouth(Event.TradeAmountOneFouthEvent event) {
            BaseManageBidFragment.this.onAmountOneFouth(event);
        }

        @Subscribe
        public void onAmountBuyClick(Event.TradeBuyClickEvent event) {
            BaseManageBidFragment.this.onAmountBuyClick(event);
        }
    };

    @Subscribe
    public void onAmountFull(Event.TradeAmountFullEvent event) {
        // Sets the volume to the displayed maximum, which must be an integer string.
        int amount = Integer.parseInt(volumeViewMax.getText().toString());
        volumeSetting.setValue(String.valueOf(amount));
    }

    @Subscribe
    public void onAmountHalf(Event.TradeAmountHalfEvent event) {
        // Integer division rounds down, so a maximum of 5 gives 2.
        int amount = Integer.parseInt(volumeViewMax.getText().toString());
        amount = amount / 2;
        volumeSetting.setValue(String.valueOf(amount));
    }

    @Subscribe
    public void onAmountOneThird(Event.TradeAmountOneThirdEvent event) {
        int amount = Integer.parseInt(volumeViewMax.getText().toString());
        amount = amount / 3;
        volumeSetting.setValue(String.valueOf(amount));
    }

    @Subscribe
    public void onAmountTwoThird(Event.TradeAmountTwoThirdEvent event) {
        // Multiplying before dividing keeps precision: a maximum of 5 gives 10 / 3 = 3, while
        // dividing first would give 1 * 2 = 2.
        int amount = Integer.parseInt(volumeViewMax.getText().toString());
        amount = amount * 2 / 3;
        volumeSetting.setValue(String.valueOf(amount));
    }

    @Subscribe
    public void onAmountOneFouth(Event.TradeAmountOneFouthEvent event) {
        // With no minimum of 1 here, unlike onPercentClicked, a maximum of 3 gives 0 and disables
        // ordering.
        int amount = Integer.parseInt(volumeViewMax.getText().toString());
        amount = amount / 4;
        volumeSetting.setValue(String.valueOf(amount));
    }

    @Subscribe
    public void onAmountBuyClick(Event.TradeBuyClickEvent event) {
        // Opens the same dialog as the order button, but only while that button is enabled and a
        // category is set.
        if (operationButton.isEnabled() && currentCategory != null) {
            BaseCreateBidDialog tradeDialog;
            if (priceType == PriceType.Limit_Price) {
                tradeDialog = new CreateLimitBidDialog(getActivity());
            } else {
                tradeDialog = new CreateMarketBidDialog(getActivity());
            }
            tradeDialog.setTradeDialogListener(this);
            int amount = Integer.parseInt(volumeSetting.getValue());
            double price = Double.parseDouble(priceSetting.getValue());
            tradeDialog.setData(currentCategory, operation, amount, price);
            tradeDialog.show();
        }
    }
}
