/*
 * Backs the package ListView, where a null list counts as empty. getView reuses convertView when
 * given and looks up its three child views by id on every bind. It fills them from the bean at
 * that position: "<buyNum>年", the price as text, and the checkbox from isCheck. Which row is
 * ticked is read from the beans, so the caller changes selection by editing them and calling
 * updateListView.
 */
package com.fenmevo.yxd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fenmevo.yxd.R;
import com.fenmevo.yxd.bean.NewDoComboBean;

import java.util.List;

/**
 * Rows of the package list on the new-application screen: validity, price and whether the row is
 * the ticked one.
 */
public class NewDoComboAdapter extends BaseAdapter {

    private final Context context;
    private List<NewDoComboBean.ProductpackageListBean> list;

    public NewDoComboAdapter(Context context, List<NewDoComboBean.ProductpackageListBean> list) {
        this.context = context;
        this.list = list;
    }

    public void updateListView(List<NewDoComboBean.ProductpackageListBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflating against parent with false takes the parent's layout params without attaching
        // the view.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.new_do_combo_item, parent, false);
        }
        // A non-null list is assumed here; getCount returns 0 for null, so this line is never
        // reached then.
        NewDoComboBean.ProductpackageListBean bean = list.get(position);
        ((TextView) convertView.findViewById(R.id.new_do_combo_item_time)).setText(bean.getBuyNum() + "年");
        ((TextView) convertView.findViewById(R.id.new_do_combo_item_price)).setText(bean.getPrice() + "");
        ((CheckBox) convertView.findViewById(R.id.new_do_combo_item_check)).setChecked(bean.isCheck());
        return convertView;
    }
}
