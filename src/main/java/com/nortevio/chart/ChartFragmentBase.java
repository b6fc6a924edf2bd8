/*
 * Base fragment for quote charts: it builds a QuoteDataCenter for the current category and line
 * type, asks it for data, and routes each response into the shared QuoteDataProvider before
 * passing it to the subclass's updateChart. onCreate builds the data center from whatever
 * categoryId and currentLineType hold at that point, after restoring them from saved state when
 * present. update() switches category at runtime by cancelling and detaching the old center,
 * building a new one and fetching again. A progress bar is shown for each fetch and hidden on
 * success or error through main-thread posts.
 */
package com.nortevio.chart;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.nortevio.chart.dataCenter.QuoteDataCenter;
import com.nortevio.chart.dataCenter.QuoteDataCenterFactory;
import com.nortevio.chart.dataProvider.QuoteDataProvider;
import com.nortevio.chart.dataProvider.QuoteDataProviderFactory;
import com.nortevio.chart.model.LineType;
import com.nortevio.chart.model.QueryType;
import com.nortevio.chart.model.QuoteDataList;
import com.nortevio.chart.model.TimerAxis;
import com.nortevio.chart.util.ChartUtil;

/**
 * Chart Fragment Base 类，派生类需要做的就是处理成功获得的实时数据即可
 */
public abstract class ChartFragmentBase extends Fragment implements QuoteDataCenter.ResponseListener {

    private static final String SUPER_TAG = "ChartFragmentBase";

    private final String TAG = getClass().getSimpleName();

    protected String categoryId;// market = categoryId.split("\\.")[0]; nickname = categoryId.split("\\.")[1];
    protected String market;
    protected String nickname;
    protected String bondCategory;
    protected int decimalDigits;
    protected LineType currentLineType = LineType.avg;//实时、日K、周K、月K

    protected QuoteDataCenter quoteDataCenter;

    /**
     * Bound to the main looper so progress-bar changes requested from any thread run on the UI
     * thread.
     */
    protected Handler mainThreadHandler = new Handler(Looper.getMainLooper());

    /**
     * Not assigned in this class; both progress runnables do nothing while it is null.
     */
    protected ProgressBar progressBar;

    private static final String STATE_CATEGORY_ID = "category_id";
    private static final String STATE_BOND_CATEGORY = "bond_category";
    private static final String STATE_DECIMAL_DIGITS = "decimal_digits";
    private static final String STATE_LINE_TYPE = "state_line_type";

    private TimerAxis timerAxis;

    protected void setCategoryId(String categoryId) {
        this.categoryId = categoryId;

        // split takes a regex, so the dot is escaped: "X.Y" gives market "X" and nickname "Y"; an
        // id with no dot makes temp[1] throw, and a null id throws on split.
        String[] temp = this.categoryId.split("\\.");
        market = temp[0];
        nickname = temp[1];
    }

    protected void setBondCategory(String bondCategory) {
        this.bondCategory = bondCategory;
    }

    /**
     * The digit count is also set on the QuoteDataProvider class through a static call, not on a
     * single provider instance.
     */
    public void setDecimalDigits(int decimalDigits) {
        this.decimalDigits = decimalDigits;
        QuoteDataProvider.setDecimalDigits(this.decimalDigits);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restoring through the setters re-derives market and nickname and re-pushes the digit
        // count, and it has to happen before the data center is built below.
        if (savedInstanceState != null) {
            setCategoryId(savedInstanceState.getString(STATE_CATEGORY_ID));
            setBondCategory(savedInstanceState.getString((STATE_BOND_CATEGORY)));
            setDecimalDigits(savedInstanceState.getInt(STATE_DECIMAL_DIGITS));
            setLineType(savedInstanceState.getString(STATE_LINE_TYPE));
        }

        // A static call, so logging is switched off for QuoteDataCenter as a whole.
        QuoteDataCenter.setEnableLog(false);

        quoteDataCenter = getQuoteDataCenter(categoryId, currentLineType);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(STATE_CATEGORY_ID, categoryId);
        outState.putString(STATE_BOND_CATEGORY, bondCategory);
        outState.putInt(STATE_DECIMAL_DIGITS, decimalDigits);
        // The line type is saved by its string value and turned back into an enum by
        // LineType.getByValue in setLineType.
        outState.putString(STATE_LINE_TYPE, currentLineType.value);
    }

    protected void setLineType(String lineType) {
        currentLineType = LineType.getByValue(lineType);
    }

    protected QuoteDataCenter getQuoteDataCenter(String categoryId, LineType lineType) {
        // Registers this fragment as the response listener and hands over the application context;
        // getActivity() must be non-null here.
        return QuoteDataCenterFactory.getDataCenter(categoryId, lineType).withContext(getActivity().getApplicationContext()).withResponseListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The axis depends on bondCategory and on whether market is a TD market, so it is built
        // here and rebuilt in update().
        setTimerAxis();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Not called by this class's lifecycle methods; the fetches in this class come from this
     * method or from update().
     */
    protected void start() {
        //立即去拿一次最新数据
        fetchNormal();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels scheduled and in-flight requests and drops progress-bar posts that have not yet
        // run, so nothing toggles after pause.
        stop();
    }

    protected void stop() {
        quoteDataCenter.cancelScheduleAndRequest();
        mainThreadHandler.removeCallbacks(hideProgressBarRunnable);
        mainThreadHandler.removeCallbacks(showProgressBarRunnable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        quoteDataCenter.removeResponseListener();
    }

    protected void setTimerAxis() {

        timerAxis = TimerAxis.buildFromBondCategory(bondCategory, ChartUtil.isTdMarket(market));
    }

    public TimerAxis getTimerAxis() {
        return timerAxis;
    }

    /**
     * The order matters: the fields change first, then the axis is rebuilt, then a new data center
     * is made for the new categoryId, and only then is a fetch issued. The current line type is
     * kept.
     */
    public void update(String categoryId, String bondCategory, int decimalDigits) {
        setCategoryId(categoryId);
        setBondCategory(bondCategory);
        setDecimalDigits(decimalDigits);

        setTimerAxis();

        switchQuoteDataCenter();
        fetchNormal();
    }

    protected void fetchNormal() {
        // Fetches only when both ids are non-empty and the fragment is attached to an activity
        // that is not finishing; otherwise nothing is requested.
        if (isReady()) {
            showProgressBar();
            quoteDataCenter.fetchNormal();
        }
    }

    protected boolean isReady() {
        boolean status = (!TextUtils.isEmpty(categoryId) && !TextUtils.isEmpty(bondCategory) && isAdded()
                && !getActivity().isFinishing());
        if (!status) {
            Log.w(TAG, "===isReady false, activity attached: false");
        }
        return status;
    }

    protected void processErrorResponse(Throwable e, QueryType queryType, LineType lineType) {
        e.printStackTrace();

        hideProgressBar();
    }

    private Runnable hideProgressBarRunnable = new Runnable() {
        @Override
        public void run() {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }
    };

    protected void hideProgressBar() {
        // Posting rather than setting visibility directly lets any thread call this, and stop()
        // can remove a post that has not run yet.
        mainThreadHandler.post(hideProgressBarRunnable);
    }


    private Runnable showProgressBarRunnable = new Runnable() {
        @Override
        public void run() {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    };

    protected void showProgressBar() {
        mainThreadHandler.post(showProgressBarRunnable);
    }

    protected void processSuccessResponse(QuoteDataList quoteDataList, String categoryId, LineType lineType, QueryType queryType, boolean hasExtraData) {
        hideProgressBar();
        updateQuoteDataOfProvider(quoteDataList, categoryId, lineType, queryType);

        updateChart(categoryId, lineType, queryType, quoteDataList, hasExtraData);
    }

    protected void updateQuoteDataOfProvider(QuoteDataList quoteDataList, String categoryId, LineType lineType, QueryType queryType) {
        // Responses for a category other than the current one, such as replies to a center
        // replaced by update(), skip the provider, though processSuccessResponse still passes them
        // to updateChart.
        if (!categoryId.equals(this.categoryId)) {
            return;
        }

        if (quoteDataList == null || quoteDataList.data.isEmpty()) {
            return;
        }

        QuoteDataProvider quoteDataProvider = QuoteDataProviderFactory.getDataProvider(categoryId, lineType);

        // 非NORMAL查询只在数据已初始化后才合并
        if (queryType != QueryType.NORMAL && !quoteDataProvider.isDataInitial()) {
            return;
        }

        // NORMAL replaces the provider's whole list, FUTURE appends at the end, and HISTORY moves
        // the start to info.start and prepends at the front; any other query type changes nothing.
        if (queryType == QueryType.NORMAL) {
            quoteDataProvider.setDataList(quoteDataList);
        } else if (queryType == QueryType.FUTURE) {
            quoteDataProvider.append(quoteDataList);
        } else if (queryType == QueryType.HISTORY) {
            quoteDataProvider.updateStartOfQuoteInfo(quoteDataList.info.start);
            quoteDataProvider.preAppend(quoteDataList.data);
        }
    }


    /**
     * Receives every successful response after the provider step, including the cases that step
     * skipped.
     */
    protected abstract void updateChart(String categoryId, LineType lineType,
                                        QueryType queryType, QuoteDataList quoteDataList,
                                        boolean hasExtraData);

    @Override
    public void onSuccess(QuoteDataList quoteDataList, String categoryId, LineType lineType, QueryType queryType, boolean hasExtraData) {
        processSuccessResponse(quoteDataList, categoryId, lineType, queryType, hasExtraData);
    }

    @Override
    public void onError(Throwable e, LineType lineType, QueryType queryType) {
        processErrorResponse(e, queryType, lineType);
    }

    protected void switchQuoteDataCenter() {
        // Null when update() runs before onCreate; otherwise the old center stops its requests and
        // is detached from this fragment before being replaced.
        if (quoteDataCenter != null) {
            quoteDataCenter.cancelScheduleAndRequest();
            quoteDataCenter.removeResponseListener();
        }

        quoteDataCenter = getQuoteDataCenter(categoryId, currentLineType);
    }
}
