/*
 * Stand-in for the fc.com.recycleview library, which no registry serves: wraps a list adapter and
 * adds a footer row after its items. When the footer comes on screen in the NO_LOADING state it
 * asks the listener for more; ERROR shows a retry text (a tap asks again), LOADED_ALL an end text.
 */
package fc.com.recycleview.library.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class LoadMoreCombinationFcAdapter<T extends RecyclerView.Adapter> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_FOOTER = Integer.MIN_VALUE;

    public enum LoadItemType {
        ERROR, LOADED_ALL, NO_LOADING
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private final Context context;
    private final T adapter;
    private LoadItemType loadItemType = LoadItemType.NO_LOADING;
    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener;

    public LoadMoreCombinationFcAdapter(Context context, T adapter) {
        this.context = context;
        this.adapter = adapter;
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public void setLoadItemType(LoadItemType loadItemType) {
        this.loadItemType = loadItemType;
        loading = false;
        notifyDataSetChanged();
    }

    /**
     * No footer while the list is empty: the first page is the screen's own load.
     */
    @Override
    public int getItemCount() {
        int count = adapter.getItemCount();
        return count == 0 ? 0 : count + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == adapter.getItemCount() ? TYPE_FOOTER : adapter.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != TYPE_FOOTER) {
            return adapter.onCreateViewHolder(parent, viewType);
        }
        TextView footer = new TextView(context);
        footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        footer.setGravity(Gravity.CENTER);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        footer.setPadding(padding, padding, padding, padding);
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loadItemType == LoadItemType.ERROR) {
                    loadMore();
                    notifyItemChanged(adapter.getItemCount());
                }
            }
        });
        return new RecyclerView.ViewHolder(footer) {
        };
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) != TYPE_FOOTER) {
            adapter.onBindViewHolder(holder, position);
            return;
        }
        TextView footer = (TextView) holder.itemView;
        if (loadItemType == LoadItemType.LOADED_ALL) {
            footer.setText("没有更多了");
        } else if (loadItemType == LoadItemType.ERROR) {
            footer.setText("加载失败，点击重试");
        } else {
            footer.setText("加载中…");
            if (!loading) {
                loadMore();
            }
        }
    }

    private void loadMore() {
        loading = true;
        loadItemType = LoadItemType.NO_LOADING;
        if (onLoadMoreListener != null) {
            onLoadMoreListener.onLoadMore();
        }
    }
}
