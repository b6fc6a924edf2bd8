/*
 * Shows one of two paged order histories: filled orders or placed orders, chosen once from the
 * fragment arguments. A reload reads the start and end dates from OrderActivity. If the end date
 * is today, it first fetches today's orders and then the first history page, merges and sorts
 * them, and swaps the result into the adapter. Scrolling to the bottom asks for later pages with a
 * cursor (date, time, number) taken from the last row held. Otto bus events for date changes and
 * order cancels trigger reloads. The progress widget switches among loading, content, empty and
 * error views.
 */
package com.dx168.efsmobile.trade.order;

import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.nortevio.tools.BusProvider;
import com.cmad.swipe.SwipeRefreshLayout;
import com.dx168.efsmobile.R;
import com.dx168.efsmobile.application.BaseFragment;
import com.dx168.efsmobile.config.ToastUtil;
import com.dx168.efsmobile.trade.DXTradeSubscriber;
import com.dx168.efsmobile.trade.dialog.BaseTradeDialog;
import com.dx168.efsmobile.trade.dialog.CancelBidDialog;
import com.dx168.efsmobile.trade.order.adapter.CommitOrderHistoryAdapter;
import com.dx168.efsmobile.trade.order.adapter.DelegateOrderHistoryAdapter;
import com.dx168.efsmobile.trade.order.adapter.OrderHistoryAdapter;
import com.dx168.efsmobile.trade.order.widget.LoadMoreStickyListView;
import com.dx168.trade.TradeApi;
import com.dx168.trade.TradeException;
import com.dx168.trade.TradeSubscriber;
import com.dx168.trade.model.CommitOrder;
import com.dx168.trade.model.DelegateOrder;
import com.dx168.trade.model.Result;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.squareup.otto.Subscribe;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import ru.norderix.progressswitcher.ProgressWidget;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The host activity must be an OrderActivity, because reload and the query callbacks cast
 * getActivity() to it to read dates.
 */
public class OrderHistoryFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Argument key read in onCreateView; true selects the filled-order list, false the
     * placed-order list.
     */
    private static final String IS_COMMIT_HISTORY = "IS_COMMIT_HISTORY";
    @InjectView(R.id.progress_widget)
    ProgressWidget progressWidget;
    @InjectView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout refreshLayout;
    @InjectView(R.id.lv_list)
    LoadMoreStickyListView listView;

    /**
     * A second refresh layout wraps the empty view, so pull-to-refresh still works when there are
     * no rows; setRefreshing picks between the two.
     */
    @InjectView(R.id.swipe_container_empty_view)
    SwipeRefreshLayout swipeRefreshLayoutEmptyView;

    private AnimationDrawable animationDrawable;
    /**
     * End date of the chosen range, refreshed from the activity on every reload; its day decides
     * whether today's orders are fetched first.
     */
    private Date date;

    /**
     * Page size is kept as a string for the API call and parsed to 20 where a page is judged full.
     */
    private static final String REQUEST_SIZE = "20";
    /**
     * Cursor time for the next page, sent with lastCommitNo and requestCommitDate; every
     * first-page request sends this same starting value with an empty number.
     */
    private String requestCommitTime = "240000";
    private String requestDelegateTime = "240000";

    /**
     * Cursor dates, parsed from the last loaded row once a full page arrives.
     */
    private Date requestCommitDate;
    private Date requestDelegateDate;

    /**
     * Begin-time values sent with beginDate on every request; nothing here changes them.
     */
    private String requestCommitBeginTime = "090000";
    private String requestDelegateBeginTime = "090000";

    /**
     * Start date of the chosen range, read from the activity on each reload and sent with every
     * page request.
     */
    private Date beginDate;

    /**
     * Set back to true by reload and to false once a page comes back short. While false,
     * onLoadMore sends no request.
     */
    private boolean canLoadMoreCommit = true;
    private boolean canLoadMoreDelegate = true;

    /**
     * Order number of the last loaded row, sent as part of the cursor so the next page starts
     * after it.
     */
    private String lastCommitNo = "";
    private String lastDelegateNo = "";

    /**
     * Ids of collapsed section headers. The adapter gets the same list objects, so collapse state
     * outlives a new adapter built when the view is recreated.
     */
    private List<Long> commitHeaderIds = new ArrayList<>();
    private List<Long> delegateHeaderIds = new ArrayList<>();

    private boolean isCommitHistory = true;
    private OrderHistoryAdapter adapter;
    private AsyncTask asyncTask;
    /**
     * The list requests, dropped with the views in onDestroyView so none lands on released views.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * Rows currently shown. Load-more appends to these, and a reload replaces their contents.
     */
    private List<CommitOrder> commitOrderList = new ArrayList<>();
    private List<DelegateOrder> delegateOrderList = new ArrayList<>();
    /**
     * Staging lists for a reload. The query methods clear them, today's orders are added first,
     * then the first history page, and only then are they copied into the shown lists.
     */
    private List<CommitOrder> commitOrderListNew = new ArrayList<>();
    private List<DelegateOrder> delegateOrderListNew = new ArrayList<>();

    /**
     * Puts the mode in the arguments so it survives the fragment being recreated by the system.
     */
    public static OrderHistoryFragment newInstance(boolean isCommitHistory) {
        OrderHistoryFragment fragment = new OrderHistoryFragment();

        Bundle bundle = new Bundle();
        bundle.putBoolean(IS_COMMIT_HISTORY, isCommitHistory);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_list, container, false);
        ButterKnife.inject(this, view);
        // getArguments() is not null-checked, so the fragment must be made through newInstance.
        isCommitHistory = getArguments().getBoolean(IS_COMMIT_HISTORY);
        return view;
    }

    /**
     * Builds the adapter for the chosen mode and wires header toggling, load-more and refresh.
     * Registration on the bus here is matched by unregistering in onDestroyView.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        BusProvider.getInstance().register(this);

        // The adapter must match isCommitHistory, because setData casts it to the concrete type
        // for that mode.
        if (isCommitHistory) {
            adapter = new CommitOrderHistoryAdapter(getActivity());
            adapter.headerIds = commitHeaderIds;
        }else {
            adapter = new DelegateOrderHistoryAdapter(getActivity());
            adapter.headerIds = delegateHeaderIds;
        }
        listView.setAdapter(adapter);
        // Tapping a header flips its section. An expanded header is collapsed and its id recorded,
        // and a collapsed one is expanded and its id dropped, keeping the shared id list equal to
        // the collapsed set.
        listView.setOnHeaderClickListener(new StickyListHeadersListView.OnHeaderClickListener() {
            @Override
            public void onHeaderClick(StickyListHeadersListView stickyListView, View header, int itemPosition, long headerId, boolean currentlySticky) {
                ImageView img = (ImageView) header.findViewById(R.id.img_icon);
                if (listView.isHeaderCollapsed(headerId)) {
                    img.setImageResource(R.drawable.ic_header_in);
                    listView.expand(headerId);
                    if (isCommitHistory) commitHeaderIds.remove(headerId);else delegateHeaderIds.remove(headerId);
                } else {
                    img.setImageResource(R.drawable.ic_header_out);
                    listView.collapse(headerId);
                    if (isCommitHistory) commitHeaderIds.add(headerId);else delegateHeaderIds.add(headerId);
                }
            }
        });

        // Starts with the adapter's loading footer hidden; it ends up in the loaded-all state once
        // a short page arrives.
        adapter.onHideLoading();
        // A load-more only goes out while the current mode's flag is true, so after the last short
        // page further scrolling sends nothing.
        listView.setOnLoadMoreListener(new LoadMoreStickyListView.OnLoadMoreListener(){

            @Override
            public void onLoadMore() {
                if (isCommitHistory){
                    if (canLoadMoreCommit)loadMoreCommitHistory();
                }else if (canLoadMoreDelegate)loadMoreDelegateHistory();

            }
        });
        // Shows the loading view at once; the first fetch comes from onResume, which reloads while
        // the adapter is empty.
        progressWidget.showProgress();
        initSwipeRefreshLayout(refreshLayout);
        initSwipeRefreshLayout(swipeRefreshLayoutEmptyView);
        initProgressWidget();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Reloads only when nothing is shown yet, so coming back to a filled list keeps its rows and
     * scroll position.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (adapter.isEmpty()) reload();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Both refresh layouts share the colors and call back into onRefresh on this fragment.
     */
    private void initSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        swipeRefreshLayout.setOnRefreshListener(this);
    }

    /**
     * Starts the frame animation set as the progress image background; the cast requires that
     * background to be an AnimationDrawable. The refresh button on the error view shows progress
     * again and reloads.
     */
    private void initProgressWidget() {
        /*获取背景，并强制转化为动画*/
        animationDrawable = (AnimationDrawable) ((ImageView) progressWidget.findViewById(R.id.iv_progress)).getBackground();
        animationDrawable.start();

        progressWidget.findViewById(R.id.tv_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                progressWidget.showProgress();
                reload();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    /**
     * Any exception, such as a ClassCastException when the activity is not an OrderActivity, is
     * caught and printed, so the widget may stay on its loading view.
     */
    private void reload() {
        try {
            // The dates are read fresh each time, so a range picked in the activity takes effect
            // on the next reload even without a DateEvent.
            date = ((OrderActivity) getActivity()).getEndDate();
            beginDate = ((OrderActivity) getActivity()).getStartDate();
            Log.d("jwjTest", "reload: date" + date);
            // Both flags are reset, though only the one for this mode is used afterwards.
            canLoadMoreCommit = true;
            canLoadMoreDelegate = true;
            if (isCommitHistory) {
                queryCommit();
            } else {
                queryDelegate();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses an eight-digit year-month-day string. It returns null if parsing fails, and that null
     * then becomes the cursor date for the next page.
     */
    private Date parseDate(String dateStr) {
        Date date = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            date = sdf.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Fetches the page after the current cursor and appends it to commitOrderList; a network error
     * leaves the shown rows and cursor unchanged.
     */
    private void loadMoreCommitHistory() {
        subscriptions.add(TradeApi.getHistoryCommitOrders_New(requestCommitDate, REQUEST_SIZE, requestCommitTime, lastCommitNo, beginDate, requestCommitBeginTime)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new DXTradeSubscriber<Result.ListResult<CommitOrder>>(getActivity()) {
            @Override
            public void onNext(Result.ListResult<CommitOrder> commitOrderListResult) {

                List<CommitOrder> tempList = commitOrderListResult.datas;
                // A null or empty page adds nothing but still falls through to the short-page
                // branch below.
                if (tempList != null && tempList.size() > 0) commitOrderList.addAll(tempList);
                // Fullness is judged on this page alone. A page of 20 moves the cursor to the last
                // row now held; a page of 7 ends paging and puts the adapter in its loaded-all
                // state.
                if (tempList != null && tempList.size() >= Integer.parseInt(REQUEST_SIZE)) {

                    // The last row of the whole list equals the last row of this page, since it
                    // was just appended.
                    CommitOrder order = commitOrderList.get(commitOrderList.size() - 1);
                    requestCommitDate = parseDate(order.date);
                    requestCommitTime = order.ftime;
                    lastCommitNo = order.contNo;
                    //请求数据个数小于每页请求数，说明已经没有数据了
                } else {
                    canLoadMoreCommit = false;
                    adapter.onLoadedAll();
                }

                // The whole accumulated list is handed over, not just the new page.
                setData(commitOrderList);
            }


            @Override
            public void onError(TradeException e) {
                super.onError(e);
                // Shows the error code's enum name as a short toast, then showError picks between
                // the error view and keeping the current rows.
                Toast.makeText(getActivity(),e.errorCode.name(),Toast.LENGTH_SHORT).show();
                showError();
            }
        }));
    }

    /**
     * Loads the first history page from the given date with the starting cursor values. Its rows
     * are added to the staging list, which may already hold today's orders from queryCommit.
     */
    private void reloadCommitHistory(Date date) {
        subscriptions.add(TradeApi.getHistoryCommitOrders_New(date, REQUEST_SIZE, "240000", "",beginDate,requestCommitBeginTime)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new DXTradeSubscriber<Result.ListResult<CommitOrder>>(getActivity()) {
            @Override
            public void onNext(Result.ListResult<CommitOrder> commitOrderListResult) {

                // A null result or null datas is tolerated here, unlike in loadMoreCommitHistory.
                if (commitOrderListResult != null && commitOrderListResult.datas != null && commitOrderListResult.datas.size() > 0) {
                    commitOrderListNew.addAll(commitOrderListResult.datas);
                }
                // Sorts newest first by getDateTime, so today's orders and the history page form
                // one ordering and the last element is the oldest row.
                Collections.sort(commitOrderListNew, new Comparator<CommitOrder>() {
                    @Override
                    public int compare(CommitOrder lhs, CommitOrder rhs) {
                        return rhs.getDateTime().compareTo(lhs.getDateTime());
                    }
                });
                // This check counts the whole staging list, today's orders included. For example,
                // 5 from today plus 15 history rows gives 20 and keeps paging open, with the
                // cursor taken from the oldest of them.
                if (commitOrderListNew != null && commitOrderListNew.size() >= Integer.parseInt(REQUEST_SIZE)) {
                    CommitOrder order = commitOrderListNew.get(commitOrderListNew.size() - 1);
                    requestCommitDate = parseDate(order.date);
                    requestCommitTime = order.ftime;
                    lastCommitNo = order.contNo;
                    //请求数据个数小于每页请求数，说明已经没有数据了
                } else {
                    canLoadMoreCommit = false;
                    adapter.onLoadedAll();
                }
                // The shown list is replaced only after the staging list is complete, so a failed
                // request leaves the previous rows in place.
                commitOrderList.clear();
                commitOrderList.addAll(commitOrderListNew);
                setData(commitOrderList);
            }


            @Override
            public void onError(TradeException e) {
                super.onError(e);
                Toast.makeText(getActivity(),e.errorCode.name(),Toast.LENGTH_SHORT).show();
                showError();
            }


            @Override
            public void onCompleted() {
                super.onCompleted();
            }
        }));
    }

    /**
     * Same paging as the filled-order version, but the cursor uses each row's time and serialNo
     * fields. The list and cursor bookkeeping happens inside map before delivery.
     */
    private void loadMoreDelegateHistory() {
        // subscribeOn(Schedulers.io()) moves the subscription to an io thread, and observeOn
        // brings the resulting list back to the main thread for setData.
        subscriptions.add(TradeApi.getHistoryDelegateOrders_New(requestDelegateDate, REQUEST_SIZE, requestDelegateTime, lastDelegateNo, beginDate,requestDelegateBeginTime)
                .map(new Func1<Result.ListResult<DelegateOrder>, List<DelegateOrder>>() {
                    @Override
                    public List<DelegateOrder> call(Result.ListResult<DelegateOrder> delegateOrderListResult) {

                        // datas is read without a null check on the result itself.
                        List<DelegateOrder> list = delegateOrderListResult.datas;
                        if (list != null && list.size() > 0) delegateOrderList.addAll(list);
                        if (list != null && list.size() >= Integer.parseInt(REQUEST_SIZE)) {
                            DelegateOrder order = delegateOrderList.get(delegateOrderList.size() - 1);
                            requestDelegateDate = parseDate(order.date);
                            // The cursor time comes from time here, where the filled-order version
                            // uses ftime.
                            requestDelegateTime = order.time;
                            lastDelegateNo = order.serialNo;
                        } else {
                            canLoadMoreDelegate = false;
                            adapter.onLoadedAll();
                        }
                        return delegateOrderList;
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DXTradeSubscriber<List<DelegateOrder>>(getActivity()) {
                    @Override
                    public void onNext(List<DelegateOrder> orders) {
                        setData(orders);

                    }

                    @Override
                    public void onError(TradeException e) {
                        super.onError(e);
                        Toast.makeText(getActivity(),e.errorCode.name(),Toast.LENGTH_SHORT).show();
                        showError();
                    }

                }));
    }

    /**
     * First-page load for placed orders. It merges the staging list from queryDelegate with the
     * first history page, sets the cursor or ends paging, and copies the result into the shown
     * list inside map.
     */
    private void reloadDelegateHistory(Date date) {
        subscriptions.add(TradeApi.getHistoryDelegateOrders_New(date, REQUEST_SIZE, "240000", "",beginDate,requestDelegateBeginTime)
                .map(new Func1<Result.ListResult<DelegateOrder>, List<DelegateOrder>>() {

                    @Override
                    public List<DelegateOrder> call(Result.ListResult<DelegateOrder> delegateOrderListResult) {

                    // Unlike the filled-order reload, this list is not re-sorted after today's
                    // orders and the history page are joined, so the cursor row is simply the last
                    // one received.
                    if (delegateOrderListResult != null && delegateOrderListResult.datas != null && delegateOrderListResult.datas.size() > 0) {
                        delegateOrderListNew.addAll(delegateOrderListResult.datas);
                    }
                    // As in the filled-order reload, today's orders count toward the 20 that keep
                    // paging open.
                    if (delegateOrderListNew != null && delegateOrderListNew.size() >= Integer.parseInt(REQUEST_SIZE)) {
                        DelegateOrder order = delegateOrderListNew.get(delegateOrderListNew.size() - 1);
                        requestDelegateDate = parseDate(order.date);
                        requestDelegateTime = order.time;
                        lastDelegateNo = order.serialNo;
                        //请求数据个数小于每页请求数，说明已经没有数据了
                    } else {
                        canLoadMoreDelegate = false;
                        adapter.onLoadedAll();
                    }

                        // The shown list is refilled inside map, before the main-thread callback
                        // runs.
                        delegateOrderList.clear();
                        delegateOrderList.addAll(delegateOrderListNew);
                    return delegateOrderList;
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DXTradeSubscriber<List<DelegateOrder>>(getActivity()) {
                    @Override
                    public void onNext(List<DelegateOrder> orders) {
                        setData(orders);

                    }

                    @Override
                    public void onError(TradeException e) {
                        super.onError(e);
                        Toast.makeText(getActivity(),e.errorCode.name(),Toast.LENGTH_SHORT).show();
                        showError();
                    }
                }));
    }

    /**
     * Takes an untyped list and casts it to the element type of the current mode's adapter, so the
     * caller must pass the list that matches isCommitHistory.
     */
    private void setData(Object data) {
        if (isCommitHistory) {
            ((CommitOrderHistoryAdapter) adapter).setData((List<CommitOrder>) data);
        }else {
            ((DelegateOrderHistoryAdapter) adapter).setData((List<DelegateOrder>) data);
        }
        // Skips the view switch once the fragment is detached, since showContent's click handler
        // and widget calls need a live activity.
        if (getActivity() != null) showContent();
    }

    /**
     * Stops the spinner. With no rows the full error view is shown; otherwise the rows stay and
     * only a short toast is shown.
     */
    private void showError() {
        setRefreshing(false);
        if (adapter.getItemCount() == 0) {
            progressWidget.showError();
        } else {
            progressWidget.showContent();
            ToastUtil.getInstance().showToast("服务器开了点小差，请稍后再试",Toast.LENGTH_SHORT);
        }
    }

    /**
     * Stops the spinner and shows the rows, or the empty view with mode-specific text when the
     * adapter has none.
     */
    private void showContent() {
        setRefreshing(false);
        if (adapter.getItemCount() == 0) {
            progressWidget.showEmpty();
            if(isCommitHistory)progressWidget.setEmptyText("时间段内暂无成交记录", R.id.tv_empty_view);
            else progressWidget.setEmptyText("时间段内暂无委托记录", R.id.tv_empty_view);
            // The empty view's button closes this activity and then posts HistoryToBuyEvent on the
            // bus for another subscriber to handle.
            progressWidget.setOnEmptyViewClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSEventTraceEngine.onClickEventEnter(view, this);
                    Log.d("jwjTest", "onClick: ");
                    getActivity().finish();

                    BusProvider.getInstance().post(new OrderActivity.HistoryToBuyEvent());
                    NBSEventTraceEngine.onClickEventExit();
                }
            }, R.id.btn_jumpToTrade);
        } else {
            progressWidget.showContent();
        }
    }

    /**
     * Sets the spinner on whichever layout is visible: the empty-view layout when the empty view
     * shows, the list layout otherwise.
     */
    private void setRefreshing(final boolean refreshing) {
        if (progressWidget.isEmptyViewDisplayed()) {
            swipeRefreshLayoutEmptyView.setRefreshing(refreshing);
        } else {
            refreshLayout.setRefreshing(refreshing);
        }
    }

    /**
     * Posted by OrderActivity. A changed range always reloads, and an unchanged one reloads only
     * if nothing has loaded yet.
     */
    @Subscribe
    public void onDateEvent(OrderActivity.DateEvent event) {
        if (event.isChanged) {
            progressWidget.showProgress();
            reload();
        } else if (adapter.isEmpty()) {
            progressWidget.showProgress();
            reload();
        }
    }

    /**
     * True when both dates share day-of-year, month and year in the device's default time zone.
     * Comparing day-of-year with year alone would give the same answer; month is an extra check.
     */
    private boolean checkSameDay(Date aDate,Date bDate){
        boolean flag = false;
        Calendar aCalendar = Calendar.getInstance();
        Calendar bCalendar = Calendar.getInstance();
        aCalendar.setTime(aDate);
        bCalendar.setTime(bDate);
        int day1 = aCalendar.get(Calendar.DAY_OF_YEAR);
        int day2 = bCalendar.get(Calendar.DAY_OF_YEAR);
        int year1 = aCalendar.get(Calendar.YEAR);
        int year2 = bCalendar.get(Calendar.YEAR);
        int month1 = aCalendar.get(Calendar.MONTH);
        int month2 = bCalendar.get(Calendar.MONTH);
        if (day1 == day2&&year1 == year2&&month1 == month2){
            flag = true;
        }
        Log.d("jwjTest", "checkSameDay: "+flag+" day1 = "+day1+" day2 = "+day2+" year1 = "+year1+" year2 = "+year2+" month1 = "
        +month1+" month2 = "+month2);
        return flag;
    }
    /**
     * When the end date is today, today's filled orders are fetched first and staged, then the
     * history request runs. Otherwise it goes straight to history from the end date.
     */
    private void queryCommit(){
        commitOrderListNew.clear();
        Date currentDate = Calendar.getInstance().getTime();
        // Compared against the device clock at call time, so a range ending today includes today's
        // orders.
        if (checkSameDay(date,currentDate)){
            subscriptions.add(TradeApi.getCommitOrders()
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new TradeSubscriber<Result.ListResult<CommitOrder>>() {

                @Override
                public void onError(TradeException e) {
                    // If today's request fails, the history still loads; the staging list was
                    // cleared above and holds only what the history page returns.
                    Date date = ((OrderActivity) getActivity()).getSelectedDate();
                    reloadCommitHistory(date);
                }


                @Override
                public void onNext(Result.ListResult<CommitOrder> commitOrderListResult) {

                    if (commitOrderListResult != null && commitOrderListResult.datas != null && commitOrderListResult.datas.size() > 0) {
                        commitOrderListNew.addAll(commitOrderListResult.datas);
                    }
                    // The history starts from the activity's selected date, not from the end date
                    // stored in the date field.
                    Date date = ((OrderActivity) getActivity()).getSelectedDate();
                    reloadCommitHistory(date);
                }
            }));
        }else {
            // Range ends before today: the end date itself is the first history page's starting
            // date.
            reloadCommitHistory(date);
        }
    }
    /**
     * Placed-order counterpart of queryCommit with the same today-then-history order and the same
     * fallback on error.
     */
    private void queryDelegate() {
        delegateOrderListNew.clear();
        Date currentDate = Calendar.getInstance().getTime();

        if (checkSameDay(date, currentDate)) {
            subscriptions.add(TradeApi.getDelegateOrders()
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new TradeSubscriber<Result.ListResult<DelegateOrder>>() {
                @Override
                public void onError(TradeException e) {
                    Date date = ((OrderActivity) getActivity()).getSelectedDate();
                    reloadDelegateHistory(date);
                }

                @Override
                public void onNext(Result.ListResult<DelegateOrder> delegateOrderListResult) {


                    if (delegateOrderListResult != null && delegateOrderListResult.datas != null && delegateOrderListResult.datas.size() > 0) {
                        delegateOrderListNew.addAll(delegateOrderListResult.datas);
                    }
                    Date date = ((OrderActivity) getActivity()).getSelectedDate();
                    reloadDelegateHistory(date);
                }
            }));
        } else {
            reloadDelegateHistory(date);
        }
    }

     /**
      * Only the placed-order fragment reacts, since a cancel applies to placed orders. Both
      * fragments receive the event because both are registered on the bus.
      */
     @Subscribe
    public void cancelDelegateOrderEvent(Event.CancelDelegateOrderEvent event) {
        if (!isCommitHistory) {
            CancelBidDialog tradeDialog = new CancelBidDialog(getActivity());
            tradeDialog.setData(event.currentCategory, event.delegateOrder);
            tradeDialog.show();
            tradeDialog.setTradeDialogListener(new BaseTradeDialog.TradeDialogListener() {
                @Override
                public void onTradeOk(boolean isSuccess) {
                    // Reloads after the dialog reports back, whether or not the cancel succeeded.
                    reload();
                }
            });

        }
    }

    /**
     * Clearing the subscriptions unsubscribes pending requests before ButterKnife drops the
     * injected views. Unregistering stops bus events from reaching a fragment without views.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        subscriptions.clear();
        ButterKnife.reset(this);
        BusProvider.getInstance().unregister(this);


    }


    /**
     * Called by either refresh layout; the spinner is started on whichever layout is visible.
     */
    @Override
    public void onRefresh() {
        setRefreshing(true);
        // A zero delay still posts to the current thread's looper, so reload runs after the
        // current event has finished rather than inside it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                reload();
            }
        }, 0);
    }


}
