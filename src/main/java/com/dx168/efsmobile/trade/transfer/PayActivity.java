/*
 * Shows a payment page in a WebView, started either with a URL or with HTML built from an
 * OutInFundDetail. When non-empty, the HTML under load_data is loaded instead of the URL. That
 * HTML holds a hidden form carrying the detail's fields, and the form posts itself to the detail's
 * gateway on load. The web client watches navigations: reaching one fixed address sets RESULT_OK
 * and closes the screen, and every other address loads normally. Page titles become the toolbar
 * title, and the back key walks web history before leaving the screen.
 */
package com.dx168.efsmobile.trade.transfer;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.dx168.efsmobile.R;
import com.dx168.efsmobile.application.BaseActivity;
import com.dx168.trade.model.OutInFundDetail;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.Map;

//资金入金
public class PayActivity extends BaseActivity {
    private static final String TAG = "PayActivity";
    private final static String INTENT_URL = "url";
    private final static String INTENT_LOAD_DATA = "load_data";

    @InjectView(R.id.web_view)
    WebView webView;

    private String url;
    private String loadData;

    public static Intent buildUrlIntent(Context context, String url) {
        Intent intent = new Intent(context, PayActivity.class);
        intent.putExtra(INTENT_URL, url);
        return intent;
    }

    public static Intent buildOutInFundDetailIntent(Context context, OutInFundDetail outInFundDetail) {
        Intent intent = new Intent(context, PayActivity.class);
        String htmlContent = getHtmlContent(outInFundDetail);
        intent.putExtra(INTENT_LOAD_DATA, htmlContent);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        ButterKnife.inject(this);

        initWebViewSetting();
        initData();
        // The title starts blank until the WebChromeClient reports the loaded page's title.
        setTitle("");

        if (!TextUtils.isEmpty(loadData)) {
            webView.loadData(loadData, "text/html", "utf-8");
        } else {
            webView.loadUrl(url);
        }
    }

    private void initWebViewSetting() {
        // JavaScript must stay enabled for the generated page, whose inline script submits the
        // form; the two file-URL access settings exist only from API 16, hence the version check.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= 16) {
            webView.getSettings().setAllowFileAccessFromFileURLs(false);
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean handled;
                // Navigating to this address marks the end of the payment flow
                if (url.equals("http://www.baidu.com/")) {
                    // The result is set before finish so the starting activity receives RESULT_OK
                    // in onActivityResult.
                    setResult(RESULT_OK);
                    finish();
                    handled = true;
                } else {
                    // Every other address falls through to the default client behaviour, so the
                    // WebView itself loads it.
                    handled = super.shouldOverrideUrlLoading(view, url);
                }

                return handled;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                setTitle(title);
            }
        });
    }

    private void initData() {
        Intent intent = getIntent();
        url = intent.getStringExtra(INTENT_URL);
        loadData = intent.getStringExtra(INTENT_LOAD_DATA);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar home button closes the screen directly, unlike the back key, which
                // first steps back through web history.
                finish();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        // Back goes to the previous web page while one exists; only when there is no history does
        // the default handling close the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    protected void onInitToolBar(Toolbar toolbar) {
        toolbar.setNavigationIcon(R.drawable.ic_action_back);
    }

    // Builds a hidden form posting the detail fields to the gateway and submits it on load
    private static String getHtmlContent(OutInFundDetail outInFundDetail) {
        // The detail is serialized to JSON and then read back as a String-to-String map, which
        // turns its fields into form name/value pairs.
        String fundContent = new Gson().toJson(outInFundDetail);
        StringBuffer sb = new StringBuffer();
        sb.append("<html>\n" +
                "\t<head>\n" +
                "\t\t<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"/>\n" +
                "\t</head>\n" +
                "\t<body>");
        // The gateway goes into the action attribute HTML-encoded; String.valueOf turns a null
        // gateway into the text "null" instead of throwing.
        sb.append("<form id = \"pay_form\" action=\"" + TextUtils.htmlEncode(String.valueOf(outInFundDetail.gateway)) + "\" method=\"post\" style=\"display:none\">");

        Type type = new TypeToken<Map<String, String>>() {}.getType();
        Map<String, String> dataMap = new Gson().fromJson(fundContent, type);
        for (Map.Entry<String, String> entry : dataMap.entrySet()) {
            // These four keys are left out of the form: the gateway is already the action, and the
            // other three are not posted.
            if (!entry.getKey().equals("ADAPTER") && !entry.getKey().equals("STATE") && !entry.getKey().equals("MSG") && !entry.getKey().equals("gateway")) {
                // Keys and values are HTML-encoded so quotes or angle brackets in them cannot
                // break out of the attribute text.
                sb.append("<input type=\"text\" name=\"" + TextUtils.htmlEncode(entry.getKey()) + "\" value=\"" + TextUtils.htmlEncode(String.valueOf(entry.getValue())) + "\"/>");
            }
        }

        sb.append("</form>");
        sb.append("</body>\n" +
                "\t<script type=\"text/javascript\">document.all.pay_form.submit();\n" +
                "\t</script>\n" +
                "</html>");
        return sb.toString();
    }
}
