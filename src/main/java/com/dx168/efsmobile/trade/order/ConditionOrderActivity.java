/*
 * Screen for placing condition orders and listing existing ones. onCreate binds the views, picks a
 * category (from the intent extra, else the first one for the market), subscribes to live quotes
 * through MessageProxy and to the maximum order volume through RxMaxVolume, then loads the order
 * list from TradeApi. The user sets a trigger condition, a side, a trigger price, an order price
 * and a volume. onOperateClick checks these and opens a confirm dialog. Quote and volume streams
 * are dropped in onPause and renewed in onResume. Otto bus events trigger cancel dialogs, list
 * refreshes and reactions to trade-server connection changes.
 */
package com.dx168.efsmobile.trade.order;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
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
import com.nortevio.tools.BusProvider;
import com.dx168.efsmobile.R;
import com.dx168.efsmobile.application.BaseActivity;
import com.dx168.efsmobile.chat.ChatHelper;
import com.dx168.efsmobile.quote.QuoteDetail;
import com.dx168.efsmobile.quote.QuoteDetailActivity;
import com.dx168.efsmobile.quote.QuoteUtil;
import com.dx168.efsmobile.trade.DXTradeSubscriber;
import com.dx168.efsmobile.trade.dialog.BaseTradeDialog;
import com.dx168.efsmobile.trade.dialog.CancelConditionDialog;
import com.dx168.efsmobile.trade.dialog.CreateConditionDialog;
import com.dx168.efsmobile.trade.menu.Operation;
import com.dx168.efsmobile.trade.order.adapter.ConditionOrderAdapter;
import com.dx168.efsmobile.trade.order.widget.SwitchView;
import com.dx168.efsmobile.trade.service.RxMaxVolume;
import com.dx168.efsmobile.trade.util.TradeUtil;
import com.dx168.efsmobile.trade.widget.NumberSettingView;
import com.dx168.efsmobile.trade.widget.QuotePriceView;
import com.dx168.efsmobile.trade.widget.TradeProgressWidget;
import com.dx168.efsmobile.utils.Util;
import com.dx168.efsmobile.widgets.NestedLinearLayoutManager;
import com.dx168.efsmobile.widgets.NestedRecyclerView;
import com.dx168.trade.TradeApi;
import com.dx168.trade.TradeException;
import com.dx168.trade.TradeHelper;
import com.dx168.trade.model.ConditionOrder;
import com.dx168.trade.model.Result;
import com.dx168.trade.model.e.ConditionType;
import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Lists;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class ConditionOrderActivity extends BaseActivity {

    /**
     * Intent extra key for a Parcelable Category that preselects the instrument. Without it,
     * initView uses the first category of the market list.
     */
    public static final String INTENT_CATEGORY = "intent_category";
    /**
     * Bundle key under which onSaveInstanceState stores isChartShowing and onCreate reads it back.
     */
    private static final String STATE_IS_CHART_SHOWING = "isChartShowing";
    /**
     * Fragment tag used when createAddChartView places the chart fragment in chart_view_holder.
     */
    private static final String TAG_CHART_FRAGMENT = "chart_view";

    /**
     * Confirm button. Its text follows the side in subscribeMaxVolumeChanged, and only its
     * background changes in updateConfirmBtn.
     */
    @InjectView(R.id.btn_operate)
    Button operateBtn;

    @InjectView(R.id.switch_condition)
    SwitchView conditionSwitch;

    /**
     * Side switch. Index 0 means BUY in both getOperation and subscribeMaxVolumeChanged.
     */
    @InjectView(R.id.switch_operate)
    SwitchView operateSwitch;

    @InjectView(R.id.tv_category)
    TextView categoryText;

    @InjectView(R.id.sp_category)
    Spinner categorySpinner;

    /**
     * Trigger price input. Its range is set in updateRangeNumber.
     */
    @InjectView(R.id.et_target_price)
    NumberSettingView targetPriceNSV;

    /**
     * Order price input. Each matching live quote pushes its latest price here, and RxMaxVolume
     * receives this view to compute the volume limit.
     */
    @InjectView(R.id.et_real_price)
    NumberSettingView realPriceNSV;

    /**
     * Volume input, bounded to volumeViewMin..volumeViewMax and re-bounded each time the
     * max-volume stream emits.
     */
    @InjectView(R.id.tv_entrusred_number)
    NumberSettingView volumeViewNSV;

    @InjectView(R.id.tv_trigger_range)
    TextView targetPriceRange;

    @InjectView(R.id.tv_real_price_range)
    TextView realPriceRange;

    @InjectView(R.id.tv_entrusted_number_range)
    TextView volumeRangeSetting;

    @InjectView(R.id.rl_quote_container)
    QuotePriceView quotePriceView;

    @InjectView(R.id.recycler_view)
    NestedRecyclerView recyclerView;

    /**
     * Shows a spinner while the trade server is disconnected and switches to content once a fetch
     * returns, either in onNext or in onError.
     */
    @InjectView(R.id.progress_widget)
    TradeProgressWidget progressWidget;

    @InjectView(R.id.fl_chart_container)
    FrameLayout chartContainer;

    private AnimationDrawable animationDrawable;

    private List<Category> categories;
    private ConditionOrderAdapter adapter;

    /**
     * Instrument the whole screen works on. It stays null when there is no intent extra and the
     * market list is empty. onOperateClick and showChartView check for null before using it.
     */
    private Category currentCategory;

    /**
     * Holds only the most recent fetchOrderList call. Each fetch overwrites it, and onPause
     * cancels it.
     */
    Subscription tradeSubscription;
    /**
     * Shared by the trigger price, order price and volume inputs. After any edit it recolours the
     * confirm button, greying it when any of the three values is exactly the string "0".
     */
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if ("0".equals(targetPriceNSV.getValue()) || "0".equals(realPriceNSV.getValue())
                    || "0".equals(volumeViewNSV.getValue())) {
                updateConfirmBtn(false);
            } else {
                updateConfirmBtn(true);
            }
        }
    };

    /**
     * Initial values. updateRangeNumber overwrites all four from TradeUtil for the current
     * category.
     */
    private double targetPriceLowerLimit = 30;
    private double targetPriceUppperLimit = 50;
    private double realPriceLowerLimit = 30;
    private double realPriceUppperLimit = 50;
    /**
     * Stays 0 until the max-volume stream emits. While it is 0, onOperateClick rejects every
     * volume, because any valid entry is either 0 or greater than the maximum.
     */
    private int volumeViewMax = 0;
    private int volumeViewMin = 0;
    /**
     * Created on first use by createAddChartView and reused on later toggles.
     */
    protected HomeChartFragment homeChartFragment;
    /**
     * Flipped by onGotoQuoteDetail and kept across recreation through the saved-state Bundle.
     */
    protected boolean isChartShowing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_condition_order);
        ButterKnife.inject(this);
        BusProvider.getInstance().register(this);
        initProgressWidget();
        if (savedInstanceState != null){
            isChartShowing = savedInstanceState.getBoolean(STATE_IS_CHART_SHOWING,false);
        }
        // Makes the window pan instead of resize when the soft keyboard opens, so the form keeps
        // its layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        initView();
        setupRecyclerView();
        if (TradeHelper.isConnected()) {
            fetchOrderList();
        } else {
            progressWidget.showProgress();
        }
    }

    private void initProgressWidget() {
        // Assumes the iv_progress background is an AnimationDrawable; the cast throws otherwise.
        // The animation is started once and runs for the life of the activity.
        animationDrawable =
                (AnimationDrawable) ((ImageView) progressWidget.findViewById(R.id.iv_progress)).getBackground();
        animationDrawable.start();
    }

    private void setupRecyclerView() {
        adapter = new ConditionOrderAdapter(this);
        recyclerView.setLayoutManager(new NestedLinearLayoutManager(this, recyclerView));
        recyclerView.setIsFullHeightFlag(true);
        recyclerView.setAdapter(adapter);
    }

    private void initView() {
        String market = "NFXG";
        // Loads the category list for a fixed market code. Both the default selection and the name
        // check below depend on this list.
        categories = CategoryHelper.getCategoriesByMarket(getApplicationContext(), market);
        // Sets the initial side labels on the three inputs. subscribeMaxVolumeChanged sets them
        // again whenever the side changes.
        if (getOperation() == Operation.BUY) {
            targetPriceNSV.setBuyBtnText("买入");
            realPriceNSV.setBuyBtnText("买入");
            volumeViewNSV.setBuyBtnText("买入");
        } else {
            targetPriceNSV.setBuyBtnText("卖出");
            realPriceNSV.setBuyBtnText("卖出");
            volumeViewNSV.setBuyBtnText("卖出");
        }
        if (getIntent().getParcelableExtra(INTENT_CATEGORY) != null) {
            currentCategory = getIntent().getParcelableExtra(INTENT_CATEGORY);
        } else {
            currentCategory = categories.isEmpty() ? null : categories.get(0);
        }

        List<String> data = FluentIterable.from(categories)
                .transform(new Function<Category, String>() {
                    @Override
                    public String apply(@Nullable Category input) {
                        return input.name;
                    }
                })
                .toList();
        // Category selection is hidden. The chosen instrument is shown as plain text only.
        categorySpinner.setVisibility(View.GONE);
        try {
            // The try block absorbs the error raised when the category list is empty.
            categoryText.setText(currentCategory.name);
            TextView quoteName = ((TextView) findViewById(R.id.tv_quote_name));
            quoteName.setText(currentCategory.name);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Changing the side restarts the max-volume stream for the new operation and relabels the
        // range line as buy or sell.
        operateSwitch.setActionSelectedListener(new SwitchView.OnActionSelectedListener() {
            @Override
            public void onSelectAction(int action) {
                subscribeMaxVolumeChanged();
                setVolumeRangeSettingText();
            }
        });
        // Setup runs only when the current category's name matches an entry in the market list.
        // The break makes it run at most once, so updateRangeNumber attaches the watcher to each
        // input a single time. An intent category outside the list gets none of this setup.
        for (int i = 0; i < categories.size(); i++) {
            if (currentCategory.name.equals(categories.get(i).name)) {
                unSubscribeQuote();
                onCategoryChanged();
                updateRangeNumber();
                break;
            }
        }
    }

    /**
     * Both price inputs share the same bounds: the lower one from TradeUtil.calcDropStop and the
     * upper one from TradeUtil.calcRiseStop. Both bounds are formatted with the category's decimal
     * digits for the range text.
     */
    private void updateRangeNumber() {
        targetPriceLowerLimit = TradeUtil.calcDropStop(this, currentCategory);
        targetPriceUppperLimit = TradeUtil.calcRiseStop(this, currentCategory);
        realPriceLowerLimit = targetPriceLowerLimit;
        realPriceUppperLimit = targetPriceUppperLimit;
        targetPriceRange.setText("范围："
                + QuoteUtil.format(targetPriceLowerLimit, currentCategory.decimalDigits)
                + "~" + QuoteUtil.format(targetPriceUppperLimit, currentCategory.decimalDigits));
        realPriceRange.setText("范围："
                + QuoteUtil.format(realPriceLowerLimit, currentCategory.decimalDigits)
                + "~" + QuoteUtil.format(realPriceUppperLimit, currentCategory.decimalDigits));
        setVolumeRangeSettingText();

        targetPriceNSV.setScale(currentCategory.decimalDigits);
        targetPriceNSV.setRangeLimit(targetPriceLowerLimit, targetPriceUppperLimit);
        targetPriceNSV.hideOperateButton();
        realPriceNSV.setScale(currentCategory.decimalDigits);
        realPriceNSV.setRangeLimit(realPriceLowerLimit, realPriceUppperLimit);
        realPriceNSV.hideOperateButton();

        // Sets the button colour from whatever volumeViewMax holds at this moment. It stays 0
        // unless the max-volume stream has already emitted.
        if (volumeViewMax == 0) {
            updateConfirmBtn(false);
        } else {
            updateConfirmBtn(true);
        }

        volumeViewNSV.setRangeLimit(volumeViewMin, volumeViewMax);
        volumeViewNSV.hideOperateButton();

        // Reaches into each NumberSettingView for its inner et_input EditText. Only the trigger
        // price field is centred.
        EditText targetPriceET = (EditText) targetPriceNSV.findViewById(R.id.et_input);
        EditText realPriceET = (EditText) realPriceNSV.findViewById(R.id.et_input);
        EditText volumeET = (EditText) volumeViewNSV.findViewById(R.id.et_input);
        targetPriceET.setGravity(Gravity.CENTER);
        targetPriceET.addTextChangedListener(watcher);
        realPriceET.addTextChangedListener(watcher);
        volumeET.addTextChangedListener(watcher);
    }

    /**
     * Renews the max-volume and quote subscriptions for currentCategory. The cached snapshot fills
     * the price view right away, before the first live quote arrives; if no snapshot exists, the
     * view waits for the stream.
     */
    private void onCategoryChanged() {
        subscribeMaxVolumeChanged();
        subscribeQuote();
        Quote quote = CategoryHelper.getSnapshotById(currentCategory.id);
        if (quote != null) {
            quotePriceView.update(new QuoteDetail(quote));
        }
    }

    /**
     * The listener ignores quotes whose sid differs from currentCategory.id. For a match, it
     * updates the quote panel and passes the latest price to the order price input through
     * quotePriceView.post.
     */
    private void subscribeQuote() {
        List<Category> toSubscribe = Lists.newArrayList(currentCategory);
        MessageProxy.getInstance().subscribe(toSubscribe, new MessageProxy.OnQuoteListener() {
            @Override
            public void onNewQuote(final Quote quote) {
                if (quote.getSid().equals(currentCategory.id)) {
                    quotePriceView.update(new QuoteDetail(quote));
                    quotePriceView.post(new Runnable() {
                        @Override
                        public void run() {
                            realPriceNSV.onPriceChanged(String.valueOf(quote.now));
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
     * Called in initView right before onCategoryChanged subscribes again.
     */
    private void unSubscribeQuote() {
        MessageProxy.getInstance().unsubscribe();
    }

    /**
     * Adds the chat shortcut to the toolbar's right-hand container only when Util.isShowChat
     * allows it.
     */
    @Override
    protected void onInitToolBar(Toolbar toolbar) {
        setTitle("条件单");
        toolbar.setNavigationIcon(R.drawable.icon_close);
        ViewGroup viewGroup = (ViewGroup) toolbar.findViewById(R.id.common_toolbar_right_action_container);
        if (Util.isShowChat(getApplicationContext())) {
            TextView view = (TextView) LayoutInflater.from(this).inflate(R.layout.common_title_right, viewGroup, false);
            view.setText("小秘书");
            viewGroup.addView(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    ChatHelper.getInstance(ConditionOrderActivity.this).goChat();
                }
            });
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Restores the two subscriptions that onPause dropped. On first launch these run again after
     * the subscriptions made by initView.
     */
    @Override
    protected void onResume() {
        super.onResume();
        subscribeQuote();
        subscribeMaxVolumeChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops the quote listener and the max-volume stream. onResume restores both.
        MessageProxy.getInstance().unsubscribe();
        unsubscribeMaxVolume();
        // Also cancels any order-list fetch still in flight, so its callbacks do not touch the
        // paused screen.
        if (tradeSubscription != null) {
            tradeSubscription.unsubscribe();
        }
    }

    @Subscribe
    public void onCancelOrderEvent(Event.CancelConditionOrderEvent event) {
        CancelConditionDialog tradeDialog = new CancelConditionDialog(this);
        Category category = CategoryHelper.getCategoryById(this, event.conditionOrder.getQuoteId());
        tradeDialog.setData(category,
                event.conditionOrder.fdate,
                event.conditionOrder.billNo);
        tradeDialog.show();
        tradeDialog.setTradeDialogListener(new BaseTradeDialog.TradeDialogListener() {
            @Override
            public void onTradeOk(boolean isSuccess) {
                if (isSuccess) {
                    fetchOrderList();
                    realPriceNSV.onFundChanged();
                }
            }
        });
    }

    @Subscribe
    public void onFetchOrderEvent(Event.FetchConditonOrderEvent event) {
        fetchOrderList();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register call in onCreate, so the activity stops receiving bus events
        // once destroyed.
        super.onDestroy();
        BusProvider.getInstance().unregister(this);
    }

    /**
     * Cancels the previous stream first, so only one is ever active. It relabels the inputs and
     * the button for the selected side, then listens for volume limits. For example, an event with
     * maxVolume 5 bounds the volume input to 0..5, shows 5 in the range line, and makes
     * onOperateClick reject 6.
     */
    private void subscribeMaxVolumeChanged() {
        unsubscribeMaxVolume();
        Operation operation = isFirstOptionSelected(
                operateSwitch.selectedOn()) ? Operation.BUY : Operation.SELL;
        if (operation == Operation.BUY) {
            targetPriceNSV.setBuyBtnText("买入");
            realPriceNSV.setBuyBtnText("买入");
            volumeViewNSV.setBuyBtnText("买入");
            operateBtn.setText("买入");
        } else {
            targetPriceNSV.setBuyBtnText("卖出");
            realPriceNSV.setBuyBtnText("卖出");
            volumeViewNSV.setBuyBtnText("卖出");
            operateBtn.setText("卖出");
        }
        maxVolumeSubscription = RxMaxVolume.create(this, realPriceNSV, currentCategory, operation)
                .subscribe(new Action1<RxMaxVolume.CreateOrderEvent>() {
                    @Override
                    public void call(RxMaxVolume.CreateOrderEvent createOrderEvent) {

                        volumeViewMax = createOrderEvent.maxVolume;
                        volumeViewNSV.setRangeLimit(volumeViewMin, volumeViewMax);
                        setVolumeRangeSettingText();
                    }
                });
    }

    /**
     * The label says buy or sell according to getOperation. The number shown is the last maxVolume
     * received.
     */
    private void setVolumeRangeSettingText() {
        if (getOperation() == Operation.BUY) {
            volumeRangeSetting.setText("最大可买手数：" + volumeViewMax);
        } else {
            volumeRangeSetting.setText("最大可卖手数：" + volumeViewMax);
        }
    }

    /**
     * Changes only the background. The button stays clickable, so onOperateClick does its own
     * validation.
     */
    public void updateConfirmBtn(boolean valid) {
        if (valid) {
            operateBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_button_red));
        } else {
            operateBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_button_disable));
        }
    }

    private Subscription maxVolumeSubscription;

    private void unsubscribeMaxVolume() {
        if (maxVolumeSubscription != null) {
            maxVolumeSubscription.unsubscribe();
        }
    }

    /**
     * Uses the same index-0-is-BUY rule that subscribeMaxVolumeChanged applies through
     * isFirstOptionSelected.
     */
    private Operation getOperation() {
        return operateSwitch.selectedOn() == 0 ? Operation.BUY : Operation.SELL;
    }

    @OnClick(R.id.btn_operate)
    public void onOperateClick() {
        if (currentCategory != null) {
            if (TextUtils.isEmpty(targetPriceNSV.getValue())) {
                Toast.makeText(this, "请输入触发价格", Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(realPriceNSV.getValue())) {
                Toast.makeText(this, "请输入委托价格", Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(volumeViewNSV.getValue())) {
                Toast.makeText(this, "请输入手数", Toast.LENGTH_SHORT).show();
            } else {
                String volumeStr = volumeViewNSV.getValue();
                int volume;
                try {
                    volume = Integer.valueOf(volumeStr);
                } catch (NumberFormatException e) {
                    Toast.makeText(this, "请输入有效手数", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (volume == 0 || volume > volumeViewMax) {
                    Toast.makeText(this, "请输入有效手数", Toast.LENGTH_SHORT).show();
                    return;
                }
                CreateConditionDialog tradeDialog = new CreateConditionDialog(this);
                // Index 0 of the condition switch maps to LESS_EQUAL and any other index to
                // GREAT_EQUAL. The operate switch also uses index 0, but there it means BUY.
                ConditionType type = isFirstOptionSelected(
                        conditionSwitch.selectedOn()) ? ConditionType.LESS_EQUAL : ConditionType.GREAT_EQUAL;
                Operation operation = getOperation();
                double targetPrice = Double.parseDouble(targetPriceNSV.getValue());
                double realPrice = Double.parseDouble(realPriceNSV.getValue());
                int number = Integer.parseInt(volumeViewNSV.getValue());
                tradeDialog.setData(currentCategory,
                        type,
                        targetPrice,
                        realPrice,
                        number,
                        operation);
                tradeDialog.show();
                // After a successful order, the list is reloaded, funds are refreshed and the
                // volume is reset to "0". Through the watcher, that reset greys the button again.
                tradeDialog.setTradeDialogListener(new BaseTradeDialog.TradeDialogListener() {
                    @Override
                    public void onTradeOk(boolean isSuccess) {
                        if (isSuccess) {
                            fetchOrderList();
                            realPriceNSV.onFundChanged();
                            volumeViewNSV.setValue(String.valueOf(0));
                        }
                    }
                });
            }
        }
    }

    private boolean isFirstOptionSelected(int action) {
        return action == 0;
    }

    @OnClick(R.id.fl_chart_container)
    public void onGotoQuoteDetail(View view) {
        // The flag flips before the helpers run, so hideChartView sees false and hides the
        // chart, and showChartView sees true and shows it. The container stays to be tapped again.
        isChartShowing = !isChartShowing;
        if (isChartShowing){
            showChartView();
        }else {
            hideChartView();
        }
    }

    /**
     * Stops chart updates but keeps the fragment, so a later showChartView reuses it.
     */
    private void hideChartView(){
        findViewById(R.id.chart_view_holder).setVisibility(isChartShowing ? View.VISIBLE : View.GONE);
        if (homeChartFragment != null) {
            homeChartFragment.stop();
        }
    }

    /**
     * Does nothing without a category. Otherwise it reveals the holder, creates the fragment if
     * needed and starts it with the category's id, bond category and decimal digits.
     */
    private void showChartView(){
        if (currentCategory != null){
            findViewById(R.id.chart_view_holder).setVisibility(isChartShowing ? View.VISIBLE : View.GONE);
            createAddChartView();
            homeChartFragment.start(currentCategory.id, currentCategory.bondCategory,currentCategory.decimalDigits);
        }
    }


    @OnClick(R.id.icon_right)
    public void onChartClicked(){
        Intent intent = new Intent(this, QuoteDetailActivity.class);
        intent.putExtra("category_id", currentCategory.id);
        startActivity(intent);
    }


    /**
     * Builds and adds the chart fragment only on the first call. executePendingTransactions runs
     * the commit at once, so the fragment is attached before showChartView calls start on it.
     */
    private void createAddChartView() {
        if (homeChartFragment == null) {
            HomeChartFragment.ChartFragmentBuilder builder = new HomeChartFragment.ChartFragmentBuilder();
            if (currentCategory != null) {
                builder.withCategoryId(currentCategory.id)
                        .withBondCategory(currentCategory.bondCategory)
                        .withDecimalDigits(currentCategory.decimalDigits);
            }
            homeChartFragment = builder.build();

            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.chart_view_holder, homeChartFragment, TAG_CHART_FRAGMENT)
                    .commit();
            getSupportFragmentManager().executePendingTransactions();
        }
    }

    /**
     * The list is built from ConditionOrder rows. Rows whose remark is a status marker
     * ("empty_status" or "error_status") take the place of real orders. A non-empty result is
     * sorted and shown as is. An empty or null result shows a single empty row, and a failure
     * shows a single error row.
     */
    public void fetchOrderList() {
        final List<ConditionOrder> data = new ArrayList<>();
        final ConditionOrder loadingItem = new ConditionOrder();
        loadingItem.remark = "loading_status";
        data.add(loadingItem);

        tradeSubscription = TradeApi.getConditionOrders()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DXTradeSubscriber<Result.ListResult<ConditionOrder>>(this) {
                    @Override
                    public void onNext(Result.ListResult<ConditionOrder> conditionOrderListResult) {
                        if (conditionOrderListResult.datas != null && !conditionOrderListResult.datas.isEmpty()) {
                            List<ConditionOrder> orderList = conditionOrderListResult.datas;
                            Collections.sort(orderList, new Comparator<ConditionOrder>() {
                                @Override
                                public int compare(ConditionOrder lhs, ConditionOrder rhs) {
                                    // Sorts newest first by setTime, which must be a numeric
                                    // string; Long.parseLong throws NumberFormatException
                                    // otherwise. Equal times return 0.
                                    return Long.compare(Long.parseLong(rhs.setTime), Long.parseLong(lhs.setTime));
                                }
                            });
                            adapter.setData(orderList);
                        } else {
                            loadingItem.remark = "empty_status";
                            data.clear();
                            data.add(loadingItem);
                            adapter.setData(data);
                        }
                        progressWidget.showContent();
                    }

                    @Override
                    public void onError(TradeException e) {
                        // The base subscriber's handling runs first, then the server message is
                        // shown as a toast.
                        super.onError(e);
                        Toast.makeText(getApplicationContext(), e.msg, Toast.LENGTH_SHORT).show();
                        ConditionOrder errorItem = new ConditionOrder();
                        errorItem.remark = "error_status";
                        data.clear();
                        data.add(errorItem);
                        adapter.setData(data);
                        progressWidget.showContent();
                    }
                });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_IS_CHART_SHOWING,isChartShowing);
    }

    @Subscribe
    public void onTradeServeStatusChangedEvent(com.dx168.efsmobile.trade.Event.TradeServeStatusChanged event) {
        if (progressWidget != null) {
            progressWidget.notifyUpdateProgressText();
        }
        if (progressWidget != null) {
            if (event.isConnected) {
                fetchOrderList();
            } else {
                progressWidget.showProgress();
            }
        }
    }

}
