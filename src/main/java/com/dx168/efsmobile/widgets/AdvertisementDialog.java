/*
 * A full-screen dialog that shows one promotional image from a TopMessage and routes a tap on it
 * by message type. setTopMessage must be called before show. show quietly does nothing if the
 * message is missing, has type NONE, or has an empty image URL. Otherwise Picasso loads the image
 * into a target that switches between the progress bar and the image.
 */
package com.dx168.efsmobile.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.nortevio.data.TopMessage;
import com.nortevio.data.TradePlan;
import com.nortevio.data.e.TopMessageType;
import com.dx168.efsmobile.R;
import com.dx168.efsmobile.chat.ChatHelper;
import com.dx168.efsmobile.webview.WebViewActivity;
import com.dx168.efsmobile.webview.model.WebPlan;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class AdvertisementDialog extends Dialog {
    @InjectView(R.id.iv_image)
    ImageView imageView;

    @InjectView(R.id.pb_image_progress)
    ProgressBar progressBar;

    /**
     * Set through setTopMessage. show and navigation both read it, and navigation assumes show
     * already passed its checks.
     */
    private TopMessage topMessage;
    /**
     * Created with the dialog, so delayed dismissals run on that thread's looper.
     */
    private Handler handler = new Handler();

    public AdvertisementDialog(Context context) {
        super(context, R.style.AppDialogTheme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_advertisement);
        // Injection has to follow setContentView, or the annotated views would not exist yet.
        ButterKnife.inject(this);
    }

    public void setTopMessage(TopMessage topMessage) {
        this.topMessage = topMessage;
    }

    @Override
    public void show() {
        // All three checks end the call before the dialog is created or any load begins.
        if (topMessage == null || topMessage.getType() == TopMessageType.NONE || TextUtils.isEmpty(topMessage.getImgUrl()))
            return;
        // super.show runs first so onCreate has injected the views. The target's callbacks, which
        // may run during into(), need them.
        super.show();
        Picasso.with(getContext()).load(topMessage.getImgUrl()).into(target);
    }

    /**
     * Kept in a field because Picasso holds targets only weakly. A target used only as a local
     * could be collected before the image arrives.
     */
    private Target target = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            progressBar.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageBitmap(bitmap);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            // The image stays hidden, because onPrepareLoad already set it to GONE, so a failed
            // load leaves an empty dialog.
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            progressBar.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
        }
    };

    @OnClick({R.id.iv_close, R.id.iv_image})
    public void onClick(final View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        switch (view.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.iv_image:
                // The new screen is started first. The dialog closes half a second later through
                // the handler.
                navigation();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                }, 500);
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    private void navigation() {
        switch (topMessage.getType()) {
            case OPEN_ACCOUNT:
                getContext().startActivity(WebViewActivity.buildOpenAccountIntent(getContext()));
                break;
            case TRADE_PLAN:
                TradePlan plan = topMessage.getDetail().getPlan();
                // If the detail has no plan, nothing opens, but the dialog still dismisses after
                // the delay.
                if (plan != null)
                    getContext().startActivity(WebViewActivity.buildTradePlanIntent(new WebPlan(plan.id, plan.ext.yieldRate), getContext()));
                break;
            case CHAT:
                ChatHelper.getInstance(getContext()).goChat();
                break;
            // Any type not listed above, other than NONE, which show screens out, opens the
            // message itself in a web page.
            default:
                getContext().startActivity(WebViewActivity.buildTopMessageIntent(topMessage, getContext()));
                break;
        }

    }

}
