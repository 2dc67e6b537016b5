/*
 * Shows a list of OrderIds entries in a RecyclerView. Each row loads the entry's value as an image
 * URL through Picasso and shows its key as text. setGroup replaces the backing list, and the view
 * holder looks up each row's image and text views. onBindViewHolder stores the row position as a
 * tag on the row view, so the single click handler set at creation can tell the registered
 * OnItemClickListener which row was tapped.
 */
package com.solmetor.eyu.solmetor.channel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.Utils;
import com.solmetor.eyu.solmetor.core.ptsdk.base.util.ResourceUtil;
import com.solmetor.eyu.solmetor.product.OrderIds;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ChannelViewHolder> {

    public List<OrderIds> items = new ArrayList<>();
    public OnItemClickListener listener;

    public ChannelAdapter(Context context) {

    }

    /**
     * Clears the adapter's own list and copies the given entries into it, so later adds or removes
     * on the caller's list do not change the adapter.
     */
    public void setGroup(final ArrayList<OrderIds> groups){
        this.items.clear();
        this.items.addAll(groups);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public OrderIds getItem(int position){
        // A position at or past the end returns null instead of throwing.
        if(position<items.size()){
            return items.get(position);
        }else{ return null;}
    }
    public void setOnItemClickListener(OnItemClickListener click){
        this.listener = click;
    }

    @NonNull
    @Override
    public ChannelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(ResourceUtil.getLayoutId(Utils.getApp(), "eyu_channel_item")
                        , parent, false);
        // One handler is set per created view. It reads the tag instead of capturing a position,
        // because holders are reused for different rows and the tag is rewritten on each bind.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer position = (Integer) v.getTag();
                if(listener!=null){
                    listener.onClick(position);
                }
            }
        });
        return new ChannelAdapter.ChannelViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ChannelViewHolder holder, int position) {
        OrderIds orderIds = items.get(position);
        // The tag is set on every bind because the click handler relies on it to report the
        // current row.
        holder.rootView.setTag(position);
        if (orderIds != null) {
            Picasso.get().load(orderIds.value).into(holder.icon);
            holder.message.setText(orderIds.key);
        }
    }

    public static class ChannelViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public ImageView icon;
        public TextView message;


        public ChannelViewHolder(@NonNull View itemView) {
            super(itemView);
            this.rootView = itemView;
            icon = itemView.findViewById(ResourceUtil.getId(Utils.getApp(), "ivImg"));
            message = itemView.findViewById(ResourceUtil.getId(Utils.getApp(), "tvMsg"));
        }
    }
}
