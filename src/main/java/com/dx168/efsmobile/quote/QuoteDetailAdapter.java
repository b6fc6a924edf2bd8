/*
 * Renders one QuoteDetail into a ViewHolder, tinting it by the direction of the current price.
 * updateQuotation first posts the direction on the event bus. It then picks one colour set and
 * button drawable from the sign of nowDirection, resolves the colours once, and writes formatted
 * prices and colours into each view. The four required views are written directly. Each optional
 * view is skipped when it is null, so one adapter serves layouts that show more or fewer fields.
 * The static image cache is shared by every instance of the adapter.
 */
package com.dx168.efsmobile.quote;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.Optional;

import com.nortevio.tools.BigDecimalUtil;
import com.nortevio.tools.BusProvider;
import com.dx168.efsmobile.R;
import com.dx168.efsmobile.quote.adapter.BaseQuoteDetailAdapter;
import com.dx168.efsmobile.utils.ImageCache;

public class QuoteDetailAdapter extends BaseQuoteDetailAdapter<QuoteDetailAdapter.ViewHolder>{
    /**
     * One cache held by the class, not per adapter, and used only to load the portrait-button
     * drawable each time a quotation is updated.
     */
    private static ImageCache imageCache = new ImageCache();

    public QuoteDetailAdapter(Context context, View parallaxView, QuoteDetail quoteDetail) {
        super(context, parallaxView, quoteDetail);
    }

    @Override
    public ViewHolder onCreateViewHolder(View rootView) {
        return new ViewHolder(rootView);
    }

    @Override
    protected void updateQuotation(QuoteDetail quoteDetail, ViewHolder vh) {
        // Posted on every update, before any view is touched, so bus listeners get the direction
        // even when most optional views are absent.
        BusProvider.getInstance().post(new NowDirection(quoteDetail.nowDirection));
        int bgRes;
        int textLabelRes;
        int textValueRes;
        int dividerRes;
        int btnChangePortraitRes;
        Resources resources = context.getResources();
        // Only the sign matters. For example, nowDirection 5 gives the up palette with the white
        // button, 0 gives the normal palette with the gray button, and -2 gives the down palette,
        // also with the white button.
        if (quoteDetail.nowDirection > 0) {
            bgRes = R.color.quote_price_bg_up;
            textLabelRes = R.color.quote_price_label_up;
            textValueRes = R.color.quote_price_value_up;
            dividerRes = R.color.quote_divider_up;
            btnChangePortraitRes = R.drawable.btn_change_portrait_white;
        } else if (quoteDetail.nowDirection == 0) {
            bgRes = R.color.quote_price_bg_normal;
            textLabelRes = R.color.quote_price_label_normal;
            textValueRes = R.color.quote_price_value_normal;
            dividerRes = R.color.quote_divider_normal;
            btnChangePortraitRes = R.drawable.btn_change_portrait_gray;
        } else {
            bgRes = R.color.quote_price_bg_down;
            textLabelRes = R.color.quote_price_label_down;
            textValueRes = R.color.quote_price_value_down;
            dividerRes = R.color.quote_divider_down;
            btnChangePortraitRes = R.drawable.btn_change_portrait_white;
        }

        // Each colour is resolved once here and the same int is reused for every view below.
        int backgroundColor = resources.getColor(bgRes);
        int textLabelColor = resources.getColor(textLabelRes);
        int textValueColor = resources.getColor(textValueRes);
        int dividerColor = resources.getColor(dividerRes);

        // now is required, so it is written without a null check; the price is formatted to
        // decimalDigits places.
        vh.now.setText(QuoteUtil.formatWithDefault(quoteDetail.now, quoteDetail.decimalDigits));
        vh.now.setTextColor(textValueColor);

        // A zero price counts as having no quote, so change and percent both show "--". For
        // example, now = 0 with updrop = 1.5 still displays "--" twice.
        String realUpDrop = "--";
        String realUpDropPercent = "--";
        if (quoteDetail.now != 0) {
            realUpDrop = BigDecimalUtil.format(quoteDetail.updrop, quoteDetail.decimalDigits);
            realUpDropPercent = quoteDetail.updropPercent;
        }
        vh.updrop.setText(realUpDrop);
        vh.updrop.setTextColor(textValueColor);
        vh.updropPercent.setText(realUpDropPercent);
        vh.updropPercent.setTextColor(textValueColor);

        // Optional value views are null in layouts that omit them; each one gets its formatted
        // field and the value colour.
        if (vh.buyValue != null) {
            vh.buyValue.setText(QuoteUtil.formatWithDefault(quoteDetail.buy, quoteDetail.decimalDigits));
            vh.buyValue.setTextColor(textValueColor);
        }

        if (vh.highValue != null) {
            vh.highValue.setText(QuoteUtil.formatWithDefault(quoteDetail.high, quoteDetail.decimalDigits));
            vh.highValue.setTextColor(textValueColor);
        }

        if (vh.sellValue != null) {
            vh.sellValue.setText(QuoteUtil.formatWithDefault(quoteDetail.sell, quoteDetail.decimalDigits));
            vh.sellValue.setTextColor(textValueColor);
        }

        if (vh.lowValue != null) {
            vh.lowValue.setText(QuoteUtil.formatWithDefault(quoteDetail.low, quoteDetail.decimalDigits));
            vh.lowValue.setTextColor(textValueColor);
        }

        if (vh.openValue != null) {
            vh.openValue.setText(QuoteUtil.formatWithDefault(quoteDetail.open,quoteDetail.decimalDigits));
            vh.openValue.setTextColor(textValueColor);
        }

        // The name is the only value here drawn in the label colour, not the value colour.
        if (vh.quoteName != null) {
            vh.quoteName.setText(quoteDetail.quoteName);
            vh.quoteName.setTextColor(textLabelColor);
        }

        if (vh.preClose != null) {
            vh.preClose.setText(QuoteUtil.formatWithDefault(quoteDetail.preClose,quoteDetail.decimalDigits));
            vh.preClose.setTextColor(textValueColor);
        }

        if (vh.amplitude != null) {
            // Amplitude goes straight to setText, without QuoteUtil formatting.
            vh.amplitude.setText(quoteDetail.amplitude);
            vh.amplitude.setTextColor(textValueColor);
        }

        if (vh.total != null) {
            // Total volume uses its own QuoteUtil formatter rather than formatWithDefault.
            vh.total.setText(QuoteUtil.formatTotalVolume(quoteDetail.totalTradeVolume,quoteDetail.decimalDigits));
            vh.total.setTextColor(textValueColor);
        }

        if (vh.tradeVolume != null) {
            // Trade volume is formatted with 0 decimal places, whatever decimalDigits says.
            vh.tradeVolume.setText(QuoteUtil.formatWithDefault(quoteDetail.tradeVolume,0));
            vh.tradeVolume.setTextColor(textValueColor);
        }

        if (vh.ratio != null) {
            // The ratio value is set as given, without formatting.
            vh.ratio.setText(quoteDetail.committeeRatio);
            vh.ratio.setTextColor(textValueColor);
        }

        if (vh.differ != null) {
            vh.differ.setText(QuoteUtil.formatWithDefault(quoteDetail.committeeDiffer, quoteDetail.decimalDigits));
            vh.differ.setTextColor(textValueColor);
        }

        if (vh.average != null) {
            vh.average.setText(QuoteUtil.formatWithDefault(quoteDetail.average,quoteDetail.decimalDigits));
            vh.average.setTextColor(textValueColor);
        }

        // Labels keep the text from the layout; only their colour follows the direction.
        if (vh.highLabel != null) {
            vh.highLabel.setTextColor(textLabelColor);
        }

        if (vh.preCloseLabel != null) {
            vh.preCloseLabel.setTextColor(textLabelColor);
        }

        if (vh.lowLabel != null) {
            vh.lowLabel.setTextColor(textLabelColor);
        }

        if (vh.openLabel != null) {
            vh.openLabel.setTextColor(textLabelColor);
        }

        if (vh.buyLabel != null) {
            vh.buyLabel.setTextColor(textLabelColor);
        }

        if (vh.sellLabel != null) {
            vh.sellLabel.setTextColor(textLabelColor);
        }

        if (vh.amplitudeLabel != null) {
            vh.amplitudeLabel.setTextColor(textLabelColor);
        }

        if (vh.totalLabel != null) {
            vh.totalLabel.setTextColor(textLabelColor);
        }

        if (vh.ratioLabel != null) {
            vh.ratioLabel.setTextColor(textLabelColor);
        }

        if (vh.volumeLabel != null) {
            vh.volumeLabel.setTextColor(textLabelColor);
        }

        if (vh.differLabel != null) {
            vh.differLabel.setTextColor(textLabelColor);
        }

        if (vh.averageLabel != null) {
            vh.averageLabel.setTextColor(textLabelColor);
        }

        if (vh.quoteDivider != null) {
            // The divider takes its own direction colour as its background.
            vh.quoteDivider.setBackgroundColor(dividerColor);
        }

        // The container is required, so its background is always set, even when every optional
        // view is missing.
        vh.quotationContainer.setBackgroundColor(backgroundColor);

        if (vh.changeToPortrait != null) {
            // The drawable picked above comes from the shared cache, keyed by its resource id.
            vh.changeToPortrait.setBackgroundDrawable(imageCache.getImage(context, btnChangePortraitRes));
        }
    }

    static public class ViewHolder extends QuoteViewHolder {
        /**
         * These three fields and quotationContainer are the only required views; updateQuotation
         * writes them without null checks.
         */
        @InjectView(R.id.tv_now) public TextView now;
        @InjectView(R.id.tv_updrop) public TextView updrop;
        @InjectView(R.id.tv_updrop_percent) public TextView updropPercent;

        /**
         * Value fields: each is filled from the matching QuoteDetail field when its view is
         * present.
         */
        @InjectView(R.id.tv_buy_value) @Optional public TextView buyValue;
        @InjectView(R.id.tv_high_value) @Optional public TextView highValue;
        @InjectView(R.id.tv_sell_value) @Optional public TextView sellValue;
        @InjectView(R.id.tv_low_value) @Optional public TextView lowValue;
        @InjectView(R.id.tv_open_value) @Optional public TextView openValue;
        @InjectView(R.id.tv_quote_name) @Optional public TextView quoteName;
        @InjectView(R.id.tv_pre_value) @Optional public TextView preClose;
        @InjectView(R.id.tv_amplitude_value) @Optional public TextView amplitude;
        @InjectView(R.id.tv_total_value) @Optional public TextView total;
        @InjectView(R.id.tv_trade_volume_value) @Optional public TextView tradeVolume;
        @InjectView(R.id.tv_ratio_value) @Optional public TextView ratio;
        @InjectView(R.id.tv_differ_value) @Optional public TextView differ;
        @InjectView(R.id.tv_average_value) @Optional public TextView average;

        /**
         * Label fields, recoloured only.
         */
        @InjectView(R.id.high_label)
        @Optional
        public TextView highLabel;

        @InjectView(R.id.pre_close_label)
        @Optional
        public TextView preCloseLabel;

        @InjectView(R.id.low_label)
        @Optional
        public TextView lowLabel;

        @InjectView(R.id.open_label)
        @Optional
        public TextView openLabel;

        @InjectView(R.id.tv_buy_label)
        @Optional
        public TextView buyLabel;

        @InjectView(R.id.tv_sell_label)
        @Optional public TextView sellLabel;

        @InjectView(R.id.tv_amplitude_label)
        @Optional public TextView amplitudeLabel;

        @InjectView(R.id.tv_total_label)
        @Optional
        public TextView totalLabel;

        @InjectView(R.id.tv_ratio_label)
        @Optional public TextView ratioLabel;

        @InjectView(R.id.tv_trade_volume_label)
        @Optional public TextView volumeLabel;

        @InjectView(R.id.tv_differ_label)
        @Optional public TextView differLabel;

        @InjectView(R.id.tv_average_label)
        @Optional public TextView averageLabel;

        @InjectView(R.id.v_quote_divider)
        @Optional
        public View quoteDivider;

        @InjectView(R.id.btn_change_to_portrait)
        @Optional public Button changeToPortrait;

        /**
         * The container whose background carries the direction colour.
         */
        @InjectView(R.id.quotation_container)
        public View quotationContainer;

        /**
         * Passes the root view to QuoteViewHolder unchanged.
         */
        public ViewHolder(View rootView) {
            super(rootView);
        }
    }
}
