/*
 * Opens a web page inside the app. The static builders pack the URL, title, back behaviour and an
 * optional Share into an Intent, and the activity reads those extras back when it is created.
 * onCreate loads the URL into a JavaScript-enabled WebView, and onInitToolBar puts the title into
 * the toolbar, plus a share action when a Share came along. handleBack lets Back walk the page's
 * history first, and onDestroy tears the WebView down. The webView, share and canGoBack fields are
 * filled in onCreate and read by the later callbacks.
 */
package com.dx168.efsmobile.webview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.nortevio.data.DxActivity;
import com.nortevio.data.ImportantEvent;
import com.nortevio.data.TopMessage;
import com.dx168.efsmobile.R;
import com.dx168.efsmobile.application.BaseActivity;
import com.dx168.efsmobile.webview.model.Share;
import com.dx168.efsmobile.webview.model.WebPlan;
import com.dx168.sharesdk.ShareProxy;
import com.belromex.library.provider.PageDomain;
import com.belromex.library.provider.pageConfig.PageDomainType;

/**
 * A web page with the app's toolbar. Extras: url, title; can_go_back (Back steps back through the
 * page's history first, the default); share (a share action in the toolbar).
 */
public class WebViewActivity extends BaseActivity {
    public static final String KEY_URL = "url";
    public static final String KEY_TITLE = "title";
    public static final String KEY_CAN_GO_BACK = "can_go_back";
    public static final String KEY_SHARE = "share";

    public enum DataType {
        ACTIVITY, ARTICLE, CHAT, LOTTO
    }

    private WebView webView;
    private Share share;
    private boolean canGoBack;

    /**
     * @param withToken adds the session token to the url
     */
    public static Intent buildIntent(Context context, String url, String title, boolean withToken) {
        // Defaults canGoBack to true, the same default onCreate uses when the extra is absent.
        return buildIntent(context, url, title, withToken, true);
    }

    public static Intent buildIntent(Context context, String url, String title, boolean withToken, boolean canGoBack) {
        Intent intent = new Intent(context, WebViewActivity.class);
        // With withToken false the URL is stored exactly as passed.
        intent.putExtra(KEY_URL, withToken ? UrlUtil.addTokenQueryString(context, url) : url);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_CAN_GO_BACK, canGoBack);
        return intent;
    }

    public static Intent buildIntent(Context context, String dataJson, DataType dataType, String url, String title, Share share) {
        // Goes through the four-argument builder, so the URL gets no token and Back walks the page
        // history; only the share extra is added on top.
        Intent intent = buildIntent(context, url, title, false);
        intent.putExtra(KEY_SHARE, share);
        return intent;
    }

    public static Intent buildOpenAccountIntent(Context context) {
        // The URL comes from newUrlWithTokenAgentEnv and is passed with withToken false, so
        // addTokenQueryString is not applied on top of it; the important-event, DX-activity and
        // top-message builders below follow the same pattern.
        return buildIntent(context, UrlUtil.newUrlWithTokenAgentEnv(context, PageDomain.get(PageDomainType.OPEN_ACCOUNT_PAGE)), "开户", false);
    }

    public static Intent buildTradePlanIntent(WebPlan webPlan, Context context) {
        // The plan's id and yield rate are appended to the trade-plan page address as the planId
        // and yieldRate query parameters. Unlike the other page builders, this one asks
        // buildIntent to add the token.
        String url = UrlUtil.appendQueryParameter(PageDomain.get(PageDomainType.TRADE_PLAN_PAGE), "planId", webPlan.planId);
        url = UrlUtil.appendQueryParameter(url, "yieldRate", webPlan.yieldRate);
        return buildIntent(context, url, "交易计划", true);
    }

    public static Intent buildImportantEventIntent(ImportantEvent event, Context context) {
        return buildIntent(context, UrlUtil.newUrlWithTokenAgentEnv(context, event.url), event.title, false);
    }

    public static Intent buildDXActivityIntent(DxActivity activity, Context context) {
        return buildIntent(context, UrlUtil.newUrlWithTokenAgentEnv(context, activity.url), activity.title, false);
    }

    public static Intent buildTopMessageIntent(TopMessage topMessage, Context context) {
        TopMessage.Detail detail = topMessage.getDetail();
        return buildIntent(context, UrlUtil.newUrlWithTokenAgentEnv(context, detail.getUrl()), detail.getTitle(), false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // share and canGoBack are read before setContentView, so they are already set if the
        // toolbar gets set up while the layout is installed. share stays null when the intent
        // carries none.
        share = (Share) getIntent().getSerializableExtra(KEY_SHARE);
        canGoBack = getIntent().getBooleanExtra(KEY_CAN_GO_BACK, true);
        setContentView(R.layout.activity_web_view);
        webView = (WebView) findViewById(R.id.web_view);
        // JavaScript is switched on for every page loaded here.
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient makes link clicks load inside this WebView instead of being handed
        // to an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra(KEY_URL));
    }

    @Override
    protected void onInitToolBar(Toolbar toolbar) {
        // The title comes from the intent extra; a missing extra yields null.
        setTitle(getIntent().getStringExtra(KEY_TITLE));
        toolbar.setNavigationIcon(R.drawable.ic_action_back);
        // The share action is shown only when a Share extra came with the intent; otherwise the
        // right-side text view is left as the layout has it.
        if (share != null) {
            TextView shareView = (TextView) toolbar.findViewById(R.id.common_toolbar_right_text_action);
            shareView.setText(R.string.web_share);
            shareView.setVisibility(View.VISIBLE);
            shareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Share's imageUrl may still be null here, because its constructor never sets
                    // it.
                    ShareProxy.share(WebViewActivity.this, share.title, share.content, share.imageUrl, share.url);
                }
            });
        }
    }

    @Override
    protected void handleBack() {
        // Both conditions are needed. With can_go_back false, Back always leaves through
        // BaseActivity's handling, and with an empty history the page has nowhere to go back to.
        if (canGoBack && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.handleBack();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before the activity's own teardown, and it must not be used
        // after this call.
        webView.destroy();
        super.onDestroy();
    }
}
