/*
 * Shows a live page in a bridge-enabled WebView, with an optional quote price strip and chart
 * above it. onCreateView injects the views, inflates the quote strip only when custom categories
 * exist, wires the loading widget and pull-to-refresh, and registers the page's JavaScript
 * handlers. It then loads a page URL built from the server host and the current user, and finally
 * joins the event bus. Lifecycle callbacks pause and resume the WebView and start or stop the
 * quote feed by visibility. Bus events switch the charted category or reload the page after login,
 * and onDestroyView undoes the injection and bus registration.
 */
package com.dx168.efsmobile.live;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.nortevio.chart.HomeChartFragment;
import com.nortevio.data.User;
import com.nortevio.jsbridge.BridgeHandler;
import com.nortevio.jsbridge.CallBackFunction;
import com.nortevio.quotation.Category;
import com.nortevio.tools.BusProvider;
import com.nortevio.tools.NetworkUtil;
import com.nortevio.tools.UserHelper;
import com.cmad.swipe.SwipeRefreshLayout;
import com.dx168.efsmobile.R;
import com.dx168.efsmobile.application.BaseFragment;
import com.dx168.efsmobile.config.ToastUtil;
import com.dx168.efsmobile.quote.Event;
import com.dx168.efsmobile.quote.QuoteUtil;
import com.dx168.efsmobile.trade.order.widget.GlobalQuotePriceView;
import com.dx168.efsmobile.webview.Navigation;
import com.dx168.efsmobile.webview.Navigator;
import com.dx168.efsmobile.webview.UrlUtil;
import com.dx168.efsmobile.webview.WebViewActivity;
import com.dx168.efsmobile.webview.model.Share;
import com.dx168.sharesdk.ShareProxy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.otto.Subscribe;
import com.belromex.library.provider.PageDomain;
import com.belromex.library.provider.ServerDomain;
import com.belromex.library.provider.pageConfig.PageDomainType;

import java.util.List;
import java.util.Map;

import ru.norderix.progressswitcher.ProgressWidget;

public class LiveTvFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener{
    private static final String TAG = "LiveTvFragment";

    @InjectView(R.id.web_view)
    LiveBridgeWebView webView;

    @InjectView(R.id.progress_widget)
    ProgressWidget progressWidget;

    @InjectView(R.id.vs_quote_price)
    ViewStub viewStub;

    @InjectView(R.id.fl_chart_container)
    FrameLayout chartContainer;

    @InjectView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;

    @InjectView(R.id.tv_title)
    TextView tvTitle;

    /**
     * Stays null when there are no custom categories, which is why every lifecycle use checks it
     * first.
     */
    private GlobalQuotePriceView quotePriceView;

    private Context context;
    /**
     * Holds the base address with user parameters; loadPage adds the token at each load instead of
     * storing it here.
     */
    private String url = "";
    private AnimationDrawable animationDrawable;
    /**
     * Starts as the first custom category and follows category-change events; the chart is started
     * with its id, bond category and decimal digits.
     */
    private Category currentCategory;
    private List<Category> categories;
    /**
     * Created lazily on the first chart show and then reused, so later shows only restart it.
     */
    private HomeChartFragment homeChartFragment;
    /**
     * Flipped by the chart icon; category changes restart the chart only while it is true.
     */
    private boolean isChartShowing = false;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_livetv, container, false);
        // Injection must come before the helpers below, since they all touch injected fields;
        // context is also set before the helpers that use it.
        ButterKnife.inject(this, view);
        context = getActivity();
        showQuotePriceView();
        initProgressWidget();
        bindHandlers();
        loadUrlData();

        // Registered last and unregistered in onDestroyView, so bus events only arrive while the
        // views exist.
        BusProvider.getInstance().register(this);
        return view;
    }

    @Override
    public void onPause(){
        super.onPause();
        webView.onPause();
        // Stops quote updates while the fragment is not in the foreground.
        if(quotePriceView != null) {
            quotePriceView.unsubscribeQuoteData();
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        webView.onResume();
        // A hidden fragment still receives onResume; in that case onHiddenChanged resumes the feed
        // once the fragment is shown.
        if(quotePriceView != null && !isHidden()) {
            quotePriceView.subscribeQuoteData();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (quotePriceView != null) {
            if (hidden) {
                quotePriceView.unsubscribeQuoteData();
            } else {
                quotePriceView.subscribeQuoteData();
            }
        }
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        if(quotePriceView != null) {
            // On view destruction the strip is stopped outright, not just unsubscribed.
            quotePriceView.stop();
        }
        if(webView != null){
            webView.removeAllViews();
        }
        ButterKnife.reset(this);
        BusProvider.getInstance().unregister(this);
    }

    private void loadUrlData(){
        url = String.format("http://%s:%d/s/hd?roomId=102", ServerDomain.getHost(), ServerDomain.HTTP_PORT);
        buildUrl();
        loadPage();
        // Hides the loading state at once; onProgressChanged hides it again and handles errors
        // when loading reaches 100.
        showContent();
    }

    private void buildUrl() {
        UrlUtil.addTokenQueryString(context, url);
        // getUser() must return a user here, because both appends dereference it directly.
        url = UrlUtil.appendQueryParameter(url, "username", UserHelper.getInstance(context).getUser().getUsername());
        url = UrlUtil.appendQueryParameter(url, "tradeaccount", UserHelper.getInstance(context).getUser().getTradeAccount());
    }

    private void injectData(Object object) {
        // Serialises object to JSON and sends it to the page's list-refresh handler; a null object
        // sends nothing, and the page's reply is ignored.
        if (object == null) return;
        Log.d(TAG, "--------------------" + "ytx:list:refresh: " + new Gson().toJson(object));
        webView.callHandler(new Gson().toJson(object), new CallBackFunction() {
            @Override
            public void onCallBack(String data) {

            }
        },"ytx:list:refresh");
    }

    private void bindHandlers() {
        webView.registerHandler("ytx:navigate", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Parses the page's message into a Navigation and hands it to Navigator with the
                // fragment's context.
                Navigation navigation = Navigation.fromJson(data);
                Navigator.navigate(navigation, context);
            }
        });

        webView.registerHandler("ytx:phoneBound", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                UserHelper userHelper = UserHelper.getInstance(context.getApplicationContext());
                // Marks the stored user as having a bound phone and saves it back, so later reads
                // see the change.
                User user = userHelper.getUser();
                user.setHasPhone(true);
                userHelper.saveUser(user);
            }
        });

        webView.registerHandler("ytx:analytics", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.d(TAG, "===ytx-analytics: " + data);
                Map<String, String> jsonMap = new Gson().fromJson(data, new TypeToken<Map<String, String>>() {
                }.getType());
                jsonMap.put("sourceType", "me");
                String step = jsonMap.get("step");
            }
        });

        webView.registerHandler("ytx:share", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Share share = new Gson().fromJson(data, Share.class);
                // Fields of the parsed Share are passed on in title, content, image URL, url
                // order.
                ShareProxy.share(context, share.title, share.content, share.imageUrl, share.url);
            }
        });

        webView.registerHandler("ytx:openAccountDeal", new BridgeHandler() {
            @Override
            public void handler(String s, CallBackFunction callBackFunction) {
                Log.d("debugTest", "handler: s=" + s);
                // Empty payloads, and maps without a non-empty url, are ignored; otherwise the url
                // opens in WebViewActivity.
                if (TextUtils.isEmpty(s)) return;
                Map<String, String> jsonMap = new Gson().fromJson(s, new TypeToken<Map<String, String>>() {
                }.getType());
                if (!jsonMap.containsKey("url")) return;
                if (!TextUtils.isEmpty(jsonMap.get("url"))){
                    startActivity(WebViewActivity.buildIntent(context, jsonMap.get("url"), null, false));
                }
            }
        });

        webView.registerHandler("ytx:destroy", new BridgeHandler() {
            @Override
            public void handler(String s, CallBackFunction callBackFunction) {
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                Log.d(TAG, "newProgress = " + newProgress);
                // At 100 the loading state is hidden and the spinner is stopped first, so the
                // error check afterwards can replace the content with the error view.
                if (newProgress == 100) {
                    showContent();
                    setRefreshing(false);
                    if (webView.isErrorFinished()) {
                        progressWidget.showError();
                    }
                    int height = progressWidget.getHeight();
                    Log.d(TAG, "progressWidget.getHeight = " + height);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String titleT) {
                super.onReceivedTitle(view, titleT);
            }
        });

        // Load errors reported by LiveBridgeWebView switch to the error view independently of
        // progress.
        webView.setOnLoadListener(new LiveBridgeWebView.OnLoadListener() {
            @Override
            public void onReceivedError() {
                progressWidget.showError();
            }
        });
    }

    private void setRefreshing(final boolean refreshing) {
        // The spinner change is posted 500 ms later on the fragment's view, so getView() must be
        // non-null when this is called.
        getView().postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(refreshing);
            }
        }, 500);
    }

    private void showContent() {
        // The null check makes a call after ButterKnife.reset do nothing.
        if(progressWidget != null) {
            progressWidget.showContent();
        }
    }

    private void showQuotePriceView() {
        categories = QuoteUtil.getCustomCategories(context.getApplicationContext());
        // With no custom categories the stub is never inflated, so quotePriceView stays null and
        // the chart icon is never wired.
        if (categories == null || categories.isEmpty()) {
            return;
        }

        quotePriceView = (GlobalQuotePriceView) viewStub.inflate();
        quotePriceView.setCategories(categories);

        currentCategory = categories.isEmpty() ? null : categories.get(0);

        ImageView iv_showChart = (ImageView) quotePriceView.findViewById(R.id.iv_showChart);
        iv_showChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped before show or hide runs, because both read it to set the
                // container's visibility.
                isChartShowing = !isChartShowing;
                if (isChartShowing) {
                    showChartView();
                } else {
                    hideChartView();
                }
            }
        });
    }

    private void initProgressWidget() {
        ImageView imageView = (ImageView)progressWidget.findViewById(R.id.iv_progress);
        // The iv_progress background must be an AnimationDrawable, or this cast fails; it is
        // started once per view creation.
        animationDrawable = (AnimationDrawable)imageView.getBackground();
        animationDrawable.start();
        progressWidget.findViewById(R.id.tv_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry from the error view: when offline it shows a toast and keeps the error
                // view; when online it clears the WebView's children, shows progress and reloads.
                boolean networkConnected = NetworkUtil.isNetworkConnected(context);
                if (!networkConnected) {
                    ToastUtil.getInstance().showToast("网络未连接,请检查您的网络设置");
                } else {
                    webView.removeAllViews();
                    progressWidget.showProgress();
                    reload();
                }
            }
        });
        // Pull-to-refresh gestures are handled by onRefresh.
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    private boolean needReload() {
        // True only when both configured page addresses are non-empty and neither appears in url.
        return notOpenAccount() && notTradePlan();
    }

    private boolean notOpenAccount() {
        // An empty configured address yields false; if the address does occur in url, indexOf
        // returns its position rather than -1, which also yields false.
        return !TextUtils.isEmpty(PageDomain.get(PageDomainType.OPEN_ACCOUNT_PAGE)) && url.indexOf(PageDomain.get(PageDomainType.OPEN_ACCOUNT_PAGE)) == -1;
    }

    private boolean notTradePlan() {
        return !TextUtils.isEmpty(PageDomain.get(PageDomainType.TRADE_PLAN_PAGE)) && url.indexOf(PageDomain.get(PageDomainType.TRADE_PLAN_PAGE)) == -1;
    }

    private void loadPage() {
        // Adding the token at load time means every load and reload carries the current token.
        webView.loadUrl(UrlUtil.addTokenQueryString(context, url));
    }

    public void reload() {
        loadPage();
        // Resumes the WebView after loading, in case it was paused.
        webView.onResume();
    }

    @Subscribe
    public void onCurrentCategoryChange(Event.GlobalQuotePriceCategoryChangeEvent event) {
        try {
            // With fewer than two categories there is nothing to switch between.
            if (categories == null || categories.size() < 2) {
                return;
            }

            // Finds the category whose id matches the strip's current one; if none matches,
            // currentCategory keeps its old value.
            String currentId = quotePriceView.getCurrentCategoryId();
            for (int i = 0; i < categories.size(); i++) {
                if (categories.get(i).id.equals(currentId)) {
                    currentCategory = categories.get(i);
                    break;
                }
            }

            // While the chart is hidden the new category is only remembered; once shown, the
            // fragment is ensured and restarted with it.
            if (!isChartShowing) {
                return;
            }
            createAddChartView();
            Log.d(TAG, "===start chartFragment onClickedQuote===");
            homeChartFragment.start(currentCategory.id, currentCategory.bondCategory, currentCategory.decimalDigits);
        } catch (Exception e) {
            // Any exception is printed and swallowed, so a failure here does not reach the bus.
            e.printStackTrace();
        }
    }

    @Subscribe
    public void onLoginResultEvent(com.dx168.efsmobile.me.Event.LoginEvent loginEvent) {
        if (loginEvent.loginSuccess) {
            // Rebuilds the URL with the logged-in user's name and trade account, then reloads the
            // page.
            loadUrlData();
        }
    }

    /**
     * 展开纸面
     */
    private void showChartView() {
        if (currentCategory == null) {
            return;
        }

        // The flag is true here, so the container becomes visible.
        chartContainer.setVisibility(isChartShowing ? View.VISIBLE : View.GONE);
        createAddChartView();
        Log.d(TAG, "===start chartFragment onClickedQuote===");
        homeChartFragment.start(currentCategory.id, currentCategory.bondCategory, currentCategory.decimalDigits);
    }

    /**
     * 收起纸面
     */
    private void hideChartView() {
        // The flag is false here, so the container is hidden; the chart fragment is stopped but
        // kept for reuse.
        chartContainer.setVisibility(isChartShowing ? View.VISIBLE : View.GONE);
        if (homeChartFragment != null) {
            homeChartFragment.stop();
        }
    }

    /**
     * 创建绘图fragment
     */
    private void createAddChartView() {
        if (homeChartFragment == null) {
            HomeChartFragment.ChartFragmentBuilder chartFragmentBuilder = new HomeChartFragment.ChartFragmentBuilder();
            // The builder is seeded with the current category when there is one; otherwise it is
            // built without a category.
            if (currentCategory != null) {
                chartFragmentBuilder.withCategoryId(currentCategory.id)
                        .withBondCategory(currentCategory.bondCategory)
                        .withDecimalDigits(currentCategory.decimalDigits);
            }
            homeChartFragment = chartFragmentBuilder.build();
            FragmentManager fragmentManager = getChildFragmentManager();
            fragmentManager.beginTransaction()
                    .replace(R.id.chart_view_holder, homeChartFragment, "createChart")
                    .commit();
            // Runs the commit right away so the fragment is attached before callers invoke start
            // on it.
            fragmentManager.executePendingTransactions();
        }

    }

    @Override
    public void onRefresh() {
        boolean networkConnected = NetworkUtil.isNetworkConnected(context);
        // When offline it shows a toast and ends the spinner; otherwise it reloads, and the
        // spinner ends once progress reaches 100.
        if (!networkConnected) {
            ToastUtil.getInstance().showToast("网络未连接,请检查您的网络设置");
            setRefreshing(false);
        } else {
            reload();
        }
    }
}
