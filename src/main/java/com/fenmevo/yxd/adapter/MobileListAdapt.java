/*
 * Shows a list of CartBean entries as RecyclerView items with an icon resource and a name. A click
 * on an item's mItem view hands that entry and its position to the OnItemSelectedListener given at
 * construction. dataList is public and used directly, so changes to it show only after the owner
 * notifies the adapter.
 */
package com.fenmevo.yxd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenmevo.yxd.R;
import com.fenmevo.yxd.data.CartBean;

import java.util.ArrayList;

public class MobileListAdapt extends RecyclerView.Adapter<MobileListAdapt.ViewHolder> {
    private Context mcon;
    private OnItemSelectedListener mOnItemSelectedListener;
    public ArrayList<CartBean> dataList;

    /**
     * The listener is stored as given and called on every click with no null check, so callers
     * should pass a non-null one.
     */
    public MobileListAdapt(final Context context, final ArrayList<CartBean> dataList, OnItemSelectedListener listener) {
        this.mcon = context;
        this.mOnItemSelectedListener = listener;
        this.dataList = dataList;
    }

    @NonNull
    @Override
    public MobileListAdapt.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_s, parent, false);
        return new MobileListAdapt.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MobileListAdapt.ViewHolder holder, final int position) {
        // getResId() is handed to setImageResource, so it must be a drawable resource id.
        final CartBean bean = dataList.get(position);
        holder.item_icon.setImageResource(bean.getResId());
        holder.item_name.setText(bean.getName());
        // A fresh listener is set on each bind, replacing the one a recycled holder had from its
        // earlier row.
        holder.mItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the value captured when this row was bound, not looked up again at
                // click time.
                mOnItemSelectedListener.onItem(bean, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }


    //内部类：持有RecyclerView的控件,避免多次创建View，提高效率。
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView item_icon;
        private View mItem;
        public TextView item_name;

        public ViewHolder(View view) {
            super(view);
            item_icon = (ImageView) view.findViewById(R.id.item_icon);
            item_name = (TextView) view.findViewById(R.id.item_name);
            mItem = view.findViewById(R.id.mItem);
        }
    }

    //子条目点击回调
    public interface OnItemSelectedListener {
        void onItem(final CartBean bean, int position);
    }
}
