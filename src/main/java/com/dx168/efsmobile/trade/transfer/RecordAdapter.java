/*
 * Feeds a RecyclerView with transfer records, or with a single placeholder row when there are
 * none. While the list is null or empty, showType picks the placeholder: a progress row, an empty
 * row, or an error row whose tap asks the ReloadListener to query again. Callers move between
 * these states with the notifyShow methods and hand in results with setData. Once records are
 * present, the notify methods leave the list on screen. Each record row shows its time, operation
 * hint, unsigned amount and status hint.
 */
package com.dx168.efsmobile.trade.transfer;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortevio.tools.DateUtil;
import com.dx168.efsmobile.R;
import com.dx168.trade.model.TransferAccountDetail;

import java.util.ArrayList;
import java.util.List;

public class RecordAdapter extends RecyclerView.Adapter {
    private static final int VIEW_TYPE_EMPTY = -100;
    private static final int VIEW_TYPE_PROGRESS = -101;
    private static final int VIEW_TYPE_ERROR = -102;

    List<TransferAccountDetail> datas = new ArrayList<>();
    /**
     * 1 means progress, 0 empty and -1 error; starting at 1 makes the first placeholder a progress
     * row before any answer arrives.
     */
    private int showType = 1;
    private RecordAdapter.ReloadListener listener;

    public void setListener(RecordAdapter.ReloadListener listener) {
        this.listener = listener;
    }

    public void notifyShowProgress(){
        // The state only changes while there is nothing to list, so a reload or a failure keeps
        // earlier records visible instead of replacing them with a placeholder.
        if (datas == null || datas.isEmpty()) {
            showType = 1;
            notifyDataSetChanged();
        }
    }

    public void notifyShowEmpty(){
        if (datas == null || datas.isEmpty()) {
            showType = 0;
            notifyDataSetChanged();
        }
    }

    public void notifyShowError(){
        if (datas == null || datas.isEmpty()) {
            showType = -1;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With records, super returns 0, which matches none of the negative placeholder types, so
        // onCreateViewHolder falls through to a record row. Example: an empty list with showType
        // -1 gives VIEW_TYPE_ERROR and therefore an ErrorViewHolder.
        return datas == null || datas.isEmpty()
                ? (showType == 1
                ? VIEW_TYPE_PROGRESS
                : (showType == -1
                ? VIEW_TYPE_ERROR
                : VIEW_TYPE_EMPTY))
                : super.getItemViewType(position);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == VIEW_TYPE_EMPTY ?
                new EmptyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_transfer_empty,parent,false))
                : (viewType == VIEW_TYPE_PROGRESS
                ? new ProgressViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_transfer_progress,parent,false))
                : (viewType == VIEW_TYPE_ERROR
                ? new ErrorViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_transfer_error,parent,false))
                : new RecordViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_transfer_record,parent,false))));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Placeholder rows have fixed layouts and need no binding.
        if (holder instanceof RecordViewHolder){
            RecordViewHolder recordHolder = (RecordViewHolder) holder;
            TransferAccountDetail item = getItem(position);
            recordHolder.time.setText(DateUtil.format(item.getDateTime().getMillis(),"yyyy-MM-dd HH:mm:ss"));
            recordHolder.operate.setText(item.getTradeTypeHint());
            // A negative amount is shown without its minus sign, so the direction of the transfer
            // is left to the operation hint.
            recordHolder.count.setText(String.valueOf(Math.abs(item.moneyCountt)));
            recordHolder.status.setText(item.getStatusHint());
        }
    }

    public void setData(List<TransferAccountDetail> datas){
        // The list is kept by reference, not copied; null is accepted and treated like an empty
        // list everywhere in this class.
        this.datas = datas;
        notifyDataSetChanged();
    }
    public TransferAccountDetail getItem(int position){
        // Null comes back for an empty list, but record rows, the only caller here, exist only
        // when the list has items.
        return datas == null || datas.isEmpty() ? null : datas.get(position);
    }

    @Override
    public int getItemCount() {
        // An empty or null list still yields one row, the placeholder chosen by getItemViewType
        // from showType.
        return datas == null || datas.isEmpty() ? 1 : datas.size();
    }

    class RecordViewHolder extends RecyclerView.ViewHolder {
        TextView time, operate, count, status;

        public RecordViewHolder(View itemView) {
            super(itemView);
            time = (TextView) itemView.findViewById(R.id.tv_time);
            operate = (TextView) itemView.findViewById(R.id.tv_operate);
            count = (TextView) itemView.findViewById(R.id.tv_count);
            status = (TextView) itemView.findViewById(R.id.tv_status);

        }
    }

    class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressViewHolder(View itemView) {
            super(itemView);
        }
    }

    class ErrorViewHolder extends RecyclerView.ViewHolder {

        public ErrorViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a listener, a tap on the error row does nothing.
                    if (listener != null){
                        listener.reload();
                    }
                }
            });
        }
    }

    public interface ReloadListener{
        void reload();
    }
}
