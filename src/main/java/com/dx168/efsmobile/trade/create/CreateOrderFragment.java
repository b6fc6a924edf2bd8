/*
 * Shared base for the buy and sell order forms. It loads the categories of market NFXG, takes the
 * first as the current one, and shows its name in a label in place of the spinner. Subclasses
 * supply only the operation and the button styling.
 */
package com.dx168.efsmobile.trade.create;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.InjectView;

import com.nortevio.quotation.Category;
import com.nortevio.quotation.CategoryHelper;
import com.dx168.efsmobile.R;
import com.dx168.efsmobile.trade.BaseManageBidFragment;

import java.util.List;

public abstract class CreateOrderFragment extends BaseManageBidFragment {
    /**
     * Market code passed to CategoryHelper to pick which categories this form offers.
     */
    private static final String MARKET = "NFXG";

    @InjectView(R.id.sp_category)
    Spinner spinner;

    @InjectView(R.id.tv_category)
    TextView categoryView;

    List<Category> categories;

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_create_bid;
    }

    @Override
    protected Category initCategory() {
        categories = CategoryHelper.getCategoriesByMarket(getActivity().getApplicationContext(), MARKET);
        // An empty category list yields a null current category.
        return categories.isEmpty() ? null : categories.get(0);
    }

    @Override
    protected void afterCategoryInit() {
        super.afterCategoryInit();
        initSpinner();

        // The spinner is always hidden, so the form shows one fixed category, the first in the
        // list.
        spinner.setVisibility(View.GONE);
        categoryView.setText(currentCategory.name);
        categoryView.setVisibility(View.VISIBLE);
    }

    private void initSpinner() {
    }

}
