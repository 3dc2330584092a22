package com.galvira.jbl.chs.adpter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvira.jbl.R;
import com.galvira.jbl.chs.bean.TopadBean;

import java.util.ArrayList;
import java.util.List;

public class DSPDeviceAdpter extends RecyclerView.Adapter<DSPDeviceAdpter.Holder> {

    public interface OnItemClickListener {
        void onItemClick(DSPDeviceAdpter adapter, View view, int position);
    }

    private List<TopadBean> data;
    private OnItemClickListener onItemClickListener;

    public DSPDeviceAdpter(List<TopadBean> data) {
        this.data = data == null ? new ArrayList<>() : data;
    }

    public List<TopadBean> getData() {
        return data;
    }

    public void setNewData(List<TopadBean> data) {
        this.data = data == null ? new ArrayList<>() : data;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.chs_item_device, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        TopadBean item = data.get(position);
        // menuType 0: a grid cell, the name under the picture; 1: a row, the name beside it
        holder.item.setOrientation(item.menuType == 0 ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        holder.name.setText(item.mac_name);
        holder.state.setVisibility(item.connect_state ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(v -> {
            int adapterPosition = holder.getAdapterPosition();
            if (onItemClickListener != null && adapterPosition != RecyclerView.NO_POSITION) {
                onItemClickListener.onItemClick(this, v, adapterPosition);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final LinearLayout item;
        final TextView name, state;

        Holder(View view) {
            super(view);
            item = view.findViewById(R.id.ly_item);
            name = view.findViewById(R.id.tv_name);
            state = view.findViewById(R.id.tv_state);
        }
    }
}
