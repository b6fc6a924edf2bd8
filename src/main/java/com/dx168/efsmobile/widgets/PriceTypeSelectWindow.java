/*
 * A small popup for choosing between market and limit price. index tracks the chosen item and
 * starts at the limit option. Tapping an item that is not already chosen moves the check icon and
 * tells the listener. Tapping the current item only closes the popup. For any operation other than
 * BUY, the labels switch to sell wording.
 */
package com.dx168.efsmobile.widgets;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nortevio.tools.DensityUtil;
import com.dx168.efsmobile.R;
import com.dx168.efsmobile.trade.menu.Operation;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class PriceTypeSelectWindow extends PopupWindow implements View.OnClickListener {
    private Context context;
    private Operation type = Operation.BUY;
    /**
     * 0 means market and 1 means limit. It starts at 1, so a first tap on limit changes nothing
     * and only dismisses.
     */
    private int index = 1; // 该弹框被选中项的index
    private LinearLayout marketPriceContainer;
    private LinearLayout limitPriceContainer;
    private ImageView limitImg, marketImg;
    private TextView marketText, limitText;
    private TypeSelectListener listener;

    public PriceTypeSelectWindow(Context context) {
        // The size is fixed at 175 × 78 dp, converted to pixels for the current screen.
        super((int) DensityUtil.dp2px(context.getResources(), 175), (int) DensityUtil.dp2px(context.getResources(), 78));
        this.context = context;
        View v = LayoutInflater.from(context).inflate(R.layout.price_type_select, null);
        setContentView(v);
        initViews();
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
        // Not focusable, so the screen underneath keeps key input. Outside taps are handled by the
        // interceptor set in initViews.
        setFocusable(false);
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.ll_marketPrice:
                // Repeating the current choice fires no callback. With no listener set, the choice
                // still changes.
                if (index != 0){
                    index = 0;
                    limitImg.setVisibility(View.INVISIBLE);
                    marketImg.setVisibility(View.VISIBLE);
                    if (listener != null)listener.selectMarketType();
                }
                dismiss();
                break;
            case R.id.ll_limitPrice:
                if (index != 1){
                    index = 1;
                    limitImg.setVisibility(View.VISIBLE);
                    marketImg.setVisibility(View.INVISIBLE);
                    if (listener != null)listener.selectLimitType();
                }
                dismiss();
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    public interface TypeSelectListener{
        void selectLimitType();
        void selectMarketType();
    }
    public void setOnTypeSelectListener(TypeSelectListener listener){
        this.listener = listener;
    }

    /**
     * Chains to the base constructor first, so the text views exist before they are relabeled.
     * Only the labels change; the callbacks stay the same for either operation.
     */
    public PriceTypeSelectWindow(Context context,Operation type) {
        this(context);
        this.type = type;
        if (this.type != Operation.BUY){
            marketText.setText("市价卖出");
            limitText.setText("限价卖出");
        }
    }

    private void initViews(){
        marketPriceContainer = (LinearLayout) getContentView().findViewById(R.id.ll_marketPrice);
        limitPriceContainer = (LinearLayout) getContentView().findViewById(R.id.ll_limitPrice);
        limitImg = (ImageView) getContentView().findViewById(R.id.iv_limitPrice);
        marketImg = (ImageView) getContentView().findViewById(R.id.iv_marketPrice);
        limitText = (TextView) getContentView().findViewById(R.id.tv_limit);
        marketText = (TextView) getContentView().findViewById(R.id.tv_market);
        marketPriceContainer.setOnClickListener(this);
        limitPriceContainer.setOnClickListener(this);

        this.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Outside events arrive because setOutsideTouchable is on. They are consumed here,
                // and every other event returns false so the item clicks still work.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    dismiss();
                    return  true;
                }
                return false;
            }
        });

    }
}
