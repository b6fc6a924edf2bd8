/*
 * Shows a list of cash records for the logged-in account, fetched for the current day through
 * TradeApi.getExtractCashDetail. searchRecord starts a query in three cases: when the fragment
 * resumes while its parent is visible, when it is shown again after being hidden, and when the
 * adapter asks for a reload through its listener. The subscription field holds only one query at a
 * time, and onDestroyView cancels it together with the injected views. Results and failures arrive
 * on the main thread and move the adapter into its data, empty or error display.
 */
package com.dx168.efsmobile.trade.transfer;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.nortevio.tools.NetworkUtil;
import com.dx168.efsmobile.R;
import com.dx168.efsmobile.application.BaseFragment;
import com.dx168.efsmobile.trade.DXTradeSubscriber;
import com.dx168.trade.TradeApi;
import com.dx168.trade.TradeException;
import com.dx168.trade.TradeHelper;
import com.dx168.trade.model.ErrorCode;
import com.dx168.trade.model.ExtractCashDetail;
import com.dx168.trade.model.Result;

import java.text.SimpleDateFormat;
import java.util.Date;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class CashRecordFragment extends BaseFragment implements CashRecordAdapter.ReloadListener {
    @InjectView(R.id.recycler_view)
    RecyclerView recyclerView;
    CashRecordAdapter cashRecordAdapter;
    /**
     * Handle of the pending query; it is replaced on each search and cancelled when the view is
     * destroyed.
     */
    private Subscription subscription;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cash_record, container, false);
        ButterKnife.inject(this, view);
        cashRecordAdapter = new CashRecordAdapter();
        cashRecordAdapter.setListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(cashRecordAdapter);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
        // Cancelling here keeps a late answer from reaching the adapter or showing a toast after
        // the view is gone.
        if (subscription != null){
            subscription.unsubscribe();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The query runs only when the parent is visible and this fragment is not hidden, so
        // nothing is fetched for a tab the user cannot see.
        if (getParentFragment().getUserVisibleHint() && !isHidden()) {
            searchRecord();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // getView and isAdded guard against a hide change that arrives before the view exists or
        // after the fragment is detached, when the adapter and activity could not be used.
        if (!hidden && getView() != null && isAdded()) {
            searchRecord();
        }
    }

    private void searchRecord(){
        cashRecordAdapter.notifyShowProgress();
        String custTradeId = TradeHelper.getLoginAccount(getActivity());
        // The pattern gives eight digits with no separators, taken from the device clock, so only
        // the current day's records are asked for.
        String queryDate = new SimpleDateFormat("yyyyMMdd").format(new Date());
        String reqIp = NetworkUtil.getIp();
        String token = TradeHelper.getLoginToken(getActivity());
        // An earlier query still pending is cancelled, so only the latest can answer.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        // observeOn moves the callbacks to the main thread because they touch the adapter and show
        // toasts.
        subscription = TradeApi.getExtractCashDetail(custTradeId,queryDate,reqIp,token)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DXTradeSubscriber<Result.ListResult<ExtractCashDetail>>(getActivity()) {
                    @Override
                    public void onNext(Result.ListResult<ExtractCashDetail> extractCashDetailListResult) {
                        if (extractCashDetailListResult.isSuccess()) {
                            cashRecordAdapter.setData(extractCashDetailListResult.datas);
                            cashRecordAdapter.notifyShowEmpty();
                        } else {
                            Toast.makeText(getActivity(),"转账查询失败", Toast.LENGTH_SHORT).show();
                            cashRecordAdapter.notifyShowError();
                        }
                    }

                    @Override
                    public void onError(TradeException e) {
                        super.onError(e);
                        // An expired token gets no toast here, but the adapter's error state is
                        // set in every case.
                        if (e.errorCode != ErrorCode.TOKEN_IS_EXPIRED){
                            Toast.makeText(getActivity(),e.msg, Toast.LENGTH_SHORT).show();
                        }
                        cashRecordAdapter.notifyShowError();
                    }
                });
    }

    @Override
    public void reload() {
        searchRecord();
    }
}
