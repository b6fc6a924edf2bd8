/*
 * Grid adapter for the Mine tab. Each tap builds a page URL from the mobile service host and the
 * item's path, then opens it in WebViewActivity. The item list is held by reference, and the
 * adapter never notifies on its own.
 */
package com.dx168.efsmobile.me.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belromex.library.provider.ServerDomain;
import com.belromex.library.provider.serverConfig.ServerDomainType;
import com.dx168.efsmobile.R;
import com.dx168.efsmobile.me.entity.MeRecycleItem;
import com.dx168.efsmobile.webview.WebViewActivity;

import java.util.ArrayList;

/**
 * The Mine tab's grid. A tap opens the item's page; the items hold page paths under the app's
 * page host.
 */
public class MeRecycleAdapter extends RecyclerView.Adapter<MeRecycleAdapter.ItemHolder> {
    private final Context context;
    private final ArrayList<MeRecycleItem> items;

    public MeRecycleAdapter(Context context, ArrayList<MeRecycleItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(context).inflate(R.layout.item_me_recycle, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        final MeRecycleItem item = items.get(position);
        // icon must be a drawable resource id, since it is passed to setImageResource.
        holder.icon.setImageResource(item.icon);
        holder.title.setText(item.title);
        holder.description.setText(item.description);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host is read at tap time, so a domain change applies to later taps. Example:
                // url "help" becomes the host followed by "/page/help".
                String url = ServerDomain.get(ServerDomainType.MOBILE_SERVICE) + "/page/" + item.url;
                context.startActivity(WebViewActivity.buildIntent(context, url, item.title, false));
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;
        final TextView description;

        ItemHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.iv_me_item_icon);
            title = (TextView) view.findViewById(R.id.tv_me_item_title);
            description = (TextView) view.findViewById(R.id.tv_me_item_description);
        }
    }
}
