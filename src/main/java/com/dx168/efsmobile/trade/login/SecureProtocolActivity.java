/*
 * Shows the protocol page from PageDomain in a WebView and signs it through TradeApi when the user
 * confirms. A ProgressWidget covers the page until the WebChromeClient reports full progress, and
 * the widget's refresh link reloads the page. Confirming shows a non-cancelable ProgressDialog and
 * subscribes to signSecureProtocol on the main thread. On success the activity returns RESULT_OK
 * with the intent that launched it, so the caller gets back the extras it put there. Back presses
 * go through a warning dialog instead of closing directly.
 */
package com.dx168.efsmobile.trade.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.dx168.efsmobile.R;
import com.dx168.efsmobile.application.BaseActivity;
import com.dx168.efsmobile.trade.DXTradeSubscriber;
import com.dx168.trade.TradeApi;
import com.dx168.trade.TradeException;
import com.dx168.trade.model.ErrorCode;
import com.dx168.trade.model.Result;
import com.belromex.library.provider.PageDomain;
import com.belromex.library.provider.pageConfig.PageDomainType;

import ru.norderix.progressswitcher.ProgressWidget;

import rx.android.schedulers.AndroidSchedulers;

//签订代履行交收协议
public class SecureProtocolActivity extends BaseActivity {
    @InjectView(R.id.btn_confirm)
    Button confirmBtn;
    @InjectView(R.id.progress_widget)
    ProgressWidget progressWidget;
    @InjectView(R.id.web_view)
    WebView webView;

    /**
     * Built on the first back press and reused afterwards.
     */
    private AlertDialog dialog;
    ProgressDialog progressDialog;
    private AnimationDrawable animationDrawable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secure_protocol);
        ButterKnife.inject(this);
        initWebView();
        initProgressWidget();
        // Created in onCreate, before any click, so confirm and onDestroy can use it. It is
        // non-cancelable, so the user cannot dismiss it while the request runs.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在签订代履行交收协议,请稍等...");
        progressDialog.setCancelable(false);
        webView.loadUrl(PageDomain.get(PageDomainType.TRADE_SING_SECURE_PROTOCOL));
    }

    private void initProgressWidget() {
        ImageView ivProgress = (ImageView) progressWidget.findViewById(R.id.iv_progress);
        // The progress image's background must be an AnimationDrawable in the layout, or this cast
        // throws ClassCastException.
        animationDrawable = (AnimationDrawable) ivProgress.getBackground();
        animationDrawable.start();
        progressWidget.findViewById(R.id.tv_refresh)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A reload runs onProgressChanged again, which swaps the widget for the
                        // content once progress reaches 100.
                        webView.reload();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog from outliving the activity's window if the activity is
        // destroyed during a request.
        progressDialog.dismiss();
    }

    private void initWebView() {
        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Only the final progress value switches to the content; intermediate values keep
                // the progress widget shown.
                if (newProgress == 100) {
                    progressWidget.showContent();
                }
            }
        };
        webView.setWebChromeClient(webChromeClient);

    }

    @Override
    protected void onInitToolBar(Toolbar toolbar) {
        toolbar.setNavigationIcon(R.drawable.ic_action_back);
        setTitle("签订代履行交收协议");
    }

    @OnClick(R.id.btn_confirm)
    public void confirm(View view) {
        // The dialog stays up until onNext or onError dismisses it.
        progressDialog.show();
        TradeApi.signSecureProtocol()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DXTradeSubscriber<Result>(this) {
                    @Override
                    public void onNext(Result result) {
                        progressDialog.dismiss();
                        if (result.isSuccess()) {
                            Toast.makeText(SecureProtocolActivity.this, "签订代履行交收协议条款成功", Toast.LENGTH_SHORT).show();
                            // The launching intent is returned as the result data, so extras the
                            // caller set on it, such as the user and token from
                            // TradeLoginActivity, come back to its onActivityResult.
                            setResult(Activity.RESULT_OK, getIntent());
                            finish();
                        } else {
                            // A result that is not successful keeps the activity open and shows
                            // the server's message.
                            Toast.makeText(SecureProtocolActivity.this, result.msg, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(TradeException e) {
                        // Runs DXTradeSubscriber's own error handling before the dialog is
                        // dismissed.
                        super.onError(e);
                        progressDialog.dismiss();
                        // An expired token shows no toast here; every other error shows the
                        // exception's message.
                        if (e.errorCode != ErrorCode.TOKEN_IS_EXPIRED) {
                            Toast.makeText(SecureProtocolActivity.this, e.msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    protected void handleBack() {
        // Back goes to the warning dialog, and only the dialog's positive button finishes the
        // activity without a signed protocol.
        shoWarningDialog();
    }

    private void shoWarningDialog() {
        if (dialog == null) {
            dialog = new AlertDialog.Builder(this)
                    .setTitle("警告")
                    .setMessage("没有签订代履行交收协议条款，退出将无法进行交易相关操作")
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    }).create();
        }

        dialog.show();
    }
}
