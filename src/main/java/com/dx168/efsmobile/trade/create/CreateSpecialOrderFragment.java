/*
 * Order form opened with arguments. The quote id selects the category, buyOrSell picks the
 * operation and button colour, and number is returned as the held order amount. isClose stays true
 * when that argument is not supplied. After the base class sets the category, the spinner and
 * label are looked up by id, and when a category exists the spinner is hidden and its name is
 * shown.
 */
package com.dx168.efsmobile.trade.create;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.nortevio.quotation.Category;
import com.nortevio.quotation.CategoryHelper;
import com.dx168.efsmobile.R;
import com.dx168.efsmobile.trade.BaseManageBidFragment;
import com.dx168.efsmobile.trade.menu.Operation;
import com.hannesdorfmann.fragmentargs.annotation.Arg;
import com.hannesdorfmann.fragmentargs.annotation.FragmentWithArgs;

@FragmentWithArgs
public class CreateSpecialOrderFragment extends BaseManageBidFragment {

    @Arg
    String quoteId;

    @Arg
    String buyOrSell;

    @Arg
    int number;

    /**
     * Marked not required, so the field keeps its true default when the caller omits it.
     */
    @Arg(required = false)
    boolean isClose = true;

    // Found in afterCategoryInit: an injector generated for this class would not run the base
    // class's committed one, so this class binds no views itself.
    Spinner spinner;

    TextView categoryView;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public boolean isClose() {
        return isClose;
    }

    @Override
    public int getHoldOrderNumber() {
        return number;
    }

    @Override
    protected Operation getOperationType() {
        return Operation.getOperation(buyOrSell);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_close_bid;
    }

    @Override
    protected Category initCategory() {
        // The null check in afterCategoryInit covers the case where no category matches this id.
        return CategoryHelper.getCategoryById(getActivity(), quoteId);
    }

    @Override
    protected void afterCategoryInit() {
        super.afterCategoryInit();
        // Relies on the fragment's view already existing when the base class calls this hook.
        spinner = (Spinner) getView().findViewById(R.id.sp_category);
        categoryView = (TextView) getView().findViewById(R.id.tv_category);

        if (currentCategory != null) {
            spinner.setVisibility(View.GONE);
            categoryView.setText(currentCategory.name);
            categoryView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initOperationButton(TextView operationButton) {
        // Any operation other than BUY gets the sell background.
        if (operation == Operation.BUY) {
            operationButton.setText(operation.desc);
            operationButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.buybtn_selector));
        } else {
            operationButton.setText(operation.desc);
            operationButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.sellbtn_selector));
        }
    }

}
