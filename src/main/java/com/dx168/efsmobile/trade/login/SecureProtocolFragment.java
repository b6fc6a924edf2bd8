/*
 * Shows the secure protocol page in a WebView and lets the user sign it with one button. A
 * progress widget animates while the page loads and switches to the content once the
 * WebChromeClient reports 100 percent. Its refresh text reloads the page. Confirming shows a
 * non-cancelable dialog and calls signSecureProtocol. On success it shows a toast and posts a
 * SignProtocolSuccessEvent on the shared bus; on failure it shows the server message.
 */
package com.dx168.efsmobile.trade.login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.nortevio.tools.BusProvider;
import com.dx168.efsmobile.R;
import com.dx168.efsmobile.application.BaseFragment;
import com.dx168.efsmobile.trade.DXTradeSubscriber;
import com.dx168.trade.TradeApi;
import com.dx168.trade.TradeException;
import com.dx168.trade.model.ErrorCode;
import com.dx168.trade.model.Result;
import com.belromex.library.provider.PageDomain;
import com.belromex.library.provider.pageConfig.PageDomainType;

import ru.norderix.progressswitcher.ProgressWidget;

import rx.android.schedulers.AndroidSchedulers;

public class SecureProtocolFragment extends BaseFragment {

    @InjectView(R.id.common_toolbar_title)
    TextView titleTv;
    @InjectView(R.id.web_view)
    WebView webView;
    @InjectView(R.id.btn_confirm)
    Button confirmBtn;

    @InjectView(R.id.progress_widget)
    ProgressWidget progressWidget;
    /**
     * This is the background of the iv_progress image inside the widget, and the cast in
     * initProgressWidget assumes that background is an AnimationDrawable.
     */
    private AnimationDrawable animationDrawable;

    ProgressDialog progressDialog;
    private Context context;
    private AlertDialog dialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater
                .inflate(R.layout.activity_secure_protocol, container, false);
        ButterKnife.inject(this, view);
        context = getActivity();
        // The WebChromeClient is installed before the loadUrl below, so progress from the first
        // load reaches it.
        initWebView();
        initProgressWidget();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("正在签订代履行交收协议,请稍等...");
        progressDialog.setCancelable(false);
        // The address comes from PageDomain for TRADE_SING_SECURE_PROTOCOL rather than from a
        // constant in this class.
        webView.loadUrl(PageDomain.get(PageDomainType.TRADE_SING_SECURE_PROTOCOL));
        initToolBar();
        return view;
    }

    private void initProgressWidget() {

        animationDrawable = (AnimationDrawable) ((ImageView) progressWidget.findViewById(R.id.iv_progress)).getBackground();
        animationDrawable.start();
        progressWidget.findViewById(R.id.tv_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads the same page; progress reaching 100 again calls showContent.
                webView.reload();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses the signing dialog if a request is still pending when the view is destroyed.
        progressDialog.dismiss();
    }

    private void initWebView() {
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Only the final progress value swaps to the content; intermediate values leave
                // the widget in its loading state.
                if (newProgress == 100) {
                    progressWidget.showContent();
                }
            }
        });
    }

    private void initToolBar() {
        titleTv.setText("签订代履行交收协议");
    }

    @OnClick(R.id.btn_confirm)
    public void confirm(View v) {
        progressDialog.show();
        TradeApi.signSecureProtocol().observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DXTradeSubscriber<Result>(context) {
                    @Override
                    public void onNext(Result result) {
                        // The dialog is dismissed before the result is checked, so success and
                        // failure both leave it closed.
                        progressDialog.dismiss();
                        if (result.isSuccess()) {
                            Toast.makeText(context, "签订代履行交收协议条款成功", Toast.LENGTH_SHORT).show();
                            BusProvider.getInstance().post(new Event.SignProtocolSuccessEvent());
                        } else {
                            Toast.makeText(context, result.msg, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(TradeException e) {
                        super.onError(e);
                        progressDialog.dismiss();
                        // The toast is skipped only for an expired token, after the base
                        // subscriber has handled the error.
                        if (e.errorCode != ErrorCode.TOKEN_IS_EXPIRED) {
                            Toast.makeText(context, e.msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
