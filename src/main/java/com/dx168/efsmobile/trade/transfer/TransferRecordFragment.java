/*
 * Lists the money-transfer records for the bank chosen in the parent TransferFrament, inside a
 * RecyclerView driven by RecordAdapter. A query starts when the fragment resumes while visible,
 * when it is unhidden, when the search text is tapped, or when the adapter asks through reload().
 * Each query shows progress first, then either hands the rows to the adapter or switches it to its
 * error state. Only one request subscription is held at a time: a new search cancels the old one,
 * and destroying the view cancels the last one.
 */
package com.dx168.efsmobile.trade.transfer;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.dx168.efsmobile.R;
import com.dx168.efsmobile.application.BaseFragment;
import com.dx168.efsmobile.trade.DXTradeSubscriber;
import com.dx168.trade.TradeApi;
import com.dx168.trade.TradeException;
import com.dx168.trade.model.BankId;
import com.dx168.trade.model.ErrorCode;
import com.dx168.trade.model.Parameter;
import com.dx168.trade.model.Result;
import com.dx168.trade.model.TransferAccountDetail;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class TransferRecordFragment extends BaseFragment implements RecordAdapter.ReloadListener {

    /**
     * The one request still in flight, if any; searchRecord replaces it and onDestroyView cancels
     * it.
     */
    private Subscription subscription;
    @InjectView(R.id.tv_search_record)
    TextView searchRecord;
    @InjectView(R.id.recycler_view)
    RecyclerView recyclerView;
    RecordAdapter recordAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_transfer_record, container, false);
        ButterKnife.inject(this, view);
        recordAdapter = new RecordAdapter();
        // The adapter's retry action calls back into reload(), which runs the same query as the
        // search button.
        recordAdapter.setListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(recordAdapter);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
        // Cancelling here keeps a late response from reaching an adapter whose views were just
        // unbound by ButterKnife.reset.
        if (subscription != null) {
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
        // The query runs only when the parent fragment is marked visible to the user and this
        // child is not hidden. This expects a parent fragment to be present, since
        // getParentFragment() is dereferenced directly.
        if(getParentFragment().getUserVisibleHint() && !isHidden()){
            searchRecord();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // onHiddenChanged can arrive when no view exists or the fragment is detached, so both are
        // checked before touching the adapter.
        if(!hidden && getView() != null && isAdded()){
            searchRecord();
        }
    }

    private BankId getBankId() {
        // The parent is cast to TransferFrament to read its selected bank; with no parent the
        // result is null and searchRecord shows the error state.
        return getParentFragment() != null ? ((TransferFrament) getParentFragment()).getBankId() : null;
    }

    @OnClick(R.id.tv_search_record)
    public void onSearchRecordClick(View view) {
        searchRecord();
    }

    private void searchRecord() {
        // getBankId() is read again below, so a parent whose bank changes between the two reads
        // would supply the newer id.
        if (getBankId() == null) {
            Toast.makeText(getActivity(), "银行信息获取失败", Toast.LENGTH_SHORT).show();
            recordAdapter.notifyShowError();
        } else {
            // The progress state is shown before the request, so the list never shows stale rows
            // while waiting.
            recordAdapter.notifyShowProgress();
            Parameter.TransferAccountDetailParameter parameter = new Parameter.TransferAccountDetailParameter();
            parameter.bankId = getBankId().id;
            parameter.moneyType = 0;
            // An earlier request still pending is cancelled, so only the latest can answer.
            if (subscription != null) {
                subscription.unsubscribe();
            }
            subscription = TradeApi.getTransferAccountDetail(parameter)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DXTradeSubscriber<Result.ListResult<TransferAccountDetail>>(getActivity()) {
                        @Override
                        public void onNext(Result.ListResult<TransferAccountDetail> transferAccountDetailListResult) {
                            if (transferAccountDetailListResult.isSuccess()) {
                                // On success the rows are set and notifyShowEmpty is called; how
                                // an empty or filled list is shown is decided inside
                                // RecordAdapter.
                                recordAdapter.setData(transferAccountDetailListResult.datas);
                                recordAdapter.notifyShowEmpty();
                            } else {
                                Toast.makeText(getActivity(), "转账查询失败", Toast.LENGTH_SHORT).show();
                                recordAdapter.notifyShowError();
                            }
                        }

                        @Override
                        public void onError(TradeException e) {
                            // The shared DXTradeSubscriber handling runs first. An expired-token
                            // error gets no toast from here, but every error still puts the
                            // adapter into its error state.
                            super.onError(e);
                            if (e.errorCode != ErrorCode.TOKEN_IS_EXPIRED) {
                                Toast.makeText(getActivity(), e.msg, Toast.LENGTH_SHORT).show();
                            }
                            recordAdapter.notifyShowError();
                        }
                    });
        }
    }

    @Override
    public void reload() {
        searchRecord();
    }
}
