/*
 * A fragment that shows a category's name and current price from its arguments, fills two fields
 * from the stored "up,down" string, and checks both against quoteDetail.now on save. It then
 * stores the pair and goes back. The arguments are injected in onCreate, which must run before
 * onCreateView reads them.
 */
package com.dx168.efsmobile.warning;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dx168.efsmobile.R;
import com.dx168.efsmobile.application.BaseFragment;
import com.dx168.efsmobile.quote.QuoteDetail;
import com.dx168.efsmobile.quote.QuoteUtil;
import com.dx168.efsmobile.widgets.DaXiangTitle;
import com.hannesdorfmann.fragmentargs.FragmentArgs;
import com.hannesdorfmann.fragmentargs.annotation.Arg;
import com.hannesdorfmann.fragmentargs.annotation.FragmentWithArgs;
import com.nortevio.quotation.Category;
import com.nortevio.tools.SharedPreferenceUtil;

/**
 * The price warning of one category: a price to warn at above the current price and one below
 * it, kept in preferences under "price_warning_" + category id as "up,down" (empty for none).
 * Only this screen reads the stored values back (to refill its form): the warnings themselves are
 * pushed by the push service, so nothing in the app fires them.
 */
@FragmentWithArgs
public class WarningSettingFragment extends BaseFragment {
    private static final String KEY_PREFIX = "price_warning_";

    /**
     * Filled by FragmentArgs.inject from the fragment's arguments, and null until onCreate runs.
     */
    @Arg
    Category category;

    @Arg
    QuoteDetail quoteDetail;

    private EditText upView;
    private EditText downView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before onCreateView, which dereferences category and quoteDetail.
        FragmentArgs.inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_warning_setting, container, false);
        DaXiangTitle title = (DaXiangTitle) view.findViewById(R.id.common_toolbar);
        title.setActionTitle(getString(R.string.warning_title));
        title.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        ((TextView) view.findViewById(R.id.tv_warning_name)).setText(category.name);
        ((TextView) view.findViewById(R.id.tv_warning_price)).setText(
                QuoteUtil.formatWithDefault(quoteDetail.now, quoteDetail.decimalDigits) + "  " + quoteDetail.updropPercent);
        upView = (EditText) view.findViewById(R.id.et_warning_up);
        downView = (EditText) view.findViewById(R.id.et_warning_down);
        // The default "," and the split limit -1 always give two elements, even when they are
        // empty. "," gives ["", ""] and "12.5," gives ["12.5", ""]. Without -1, trailing empty
        // parts would be dropped and saved[1] would be out of range.
        String[] saved = SharedPreferenceUtil.getSharedPreference(getActivity())
                .getString(KEY_PREFIX + category.id, ",").split(",", -1);
        upView.setText(saved[0]);
        downView.setText(saved[1]);
        view.findViewById(R.id.btn_warning_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        return view;
    }

    private void save() {
        String up = upView.getText().toString().trim();
        String down = downView.getText().toString().trim();
        try {
            // An empty up field skips its check and is stored as "no upper warning". A set value
            // must be strictly above the current price: with now 100, "100" is refused and "100.5"
            // is accepted.
            if (!TextUtils.isEmpty(up) && Double.parseDouble(up) <= quoteDetail.now) {
                Toast.makeText(getActivity(), R.string.warning_up_too_low, Toast.LENGTH_SHORT).show();
                return;
            }
            // A set down value must lie strictly between 0 and the current price: with now 100,
            // "0" and "100" are refused and "99" is accepted. The two fields are not compared with
            // each other.
            if (!TextUtils.isEmpty(down) && (Double.parseDouble(down) >= quoteDetail.now || Double.parseDouble(down) <= 0)) {
                Toast.makeText(getActivity(), R.string.warning_down_too_high, Toast.LENGTH_SHORT).show();
                return;
            }
        } catch (NumberFormatException e) {
            // Text in either field that does not parse as a number ends up here, and nothing is
            // saved.
            Toast.makeText(getActivity(), R.string.warning_invalid_price, Toast.LENGTH_SHORT).show();
            return;
        }
        // Both values are stored even when empty, so "," means no warning at all.
        SharedPreferenceUtil.saveString(getActivity(), KEY_PREFIX + category.id, up + "," + down);
        Toast.makeText(getActivity(), R.string.warning_saved, Toast.LENGTH_SHORT).show();
        // The screen is left only after a successful save. Every refusal above returns early and
        // keeps the user's input.
        getActivity().onBackPressed();
    }
}
