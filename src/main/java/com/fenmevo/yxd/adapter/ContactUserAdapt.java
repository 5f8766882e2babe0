/*
 * Backs a ListView of SortModel rows that are already ordered by index letter. getView inflates
 * the row layout only when no recycled view is passed, keeping the child views in a ViewHolder
 * stored as the view's tag. The letter header is shown only on the row that getPositionForSection
 * returns for its own upper-cased first letter. updateListView swaps the list reference and
 * redraws.
 */
package com.fenmevo.yxd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmevo.yxd.R;
import com.fenmevo.yxd.bean.SortModel;
import com.fenmevo.yxd.view.TextCircleView;

import java.util.List;

/**
 * The index-sorted contact list (contact lists, signed contacts, search results): each row shows
 * the name with its first character as avatar, and the first row of each index letter shows the
 * letter above it.
 */
public class ContactUserAdapt extends BaseAdapter {
    private final Context context;
    /**
     * Not final so updateListView can replace it; it must be non-null, since getCount calls size()
     * on it.
     */
    private List<SortModel> list;

    public ContactUserAdapt(Context context, List<SortModel> list) {
        this.context = context;
        this.list = list;
    }

    /** Shows the given (e.g. filtered) list instead. */
    public void updateListView(List<SortModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** The first row whose index letter is the given character, or -1 when none is. */
    public int getPositionForSection(int section) {
        // This is a linear scan from the top, so every getView call costs one pass over the list.
        // For letters "a", "A", "b", section 'A' returns 0 and 'B' returns 2.
        for (int i = 0; i < getCount(); i++) {
            String letters = list.get(i).getSortLetters();
            // The char is compared with the int section by code value, so 'B' matches 66;
            // upper-casing lets "a" match 'A'.
            if (letters != null && !letters.isEmpty() && letters.toUpperCase().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.contact_search_result_lv_item, null);
            holder.catalog = view.findViewById(R.id.contact_catalog);
            holder.headImg = view.findViewById(R.id.contact_search_result_lv_item_img_head);
            holder.nameTv = view.findViewById(R.id.contact_search_result_lv_item_text_name);
            holder.orgLogo = view.findViewById(R.id.contact_org_logo);
            holder.orgNameTv = view.findViewById(R.id.contact_org_name);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        SortModel model = list.get(position);
        String letters = model.getSortLetters();
        // For rows "B", "B", position 0 finds itself and shows the header, while position 1 gets 0
        // back and hides it. Null or empty letters never show one.
        if (letters != null && !letters.isEmpty() && position == getPositionForSection(letters.toUpperCase().charAt(0))) {
            holder.catalog.setVisibility(View.VISIBLE);
            // The header shows the letters string as stored, not upper-cased.
            holder.catalog.setText(letters);
        } else {
            holder.catalog.setVisibility(View.GONE);
        }
        String name = model.getName();
        // All four visibilities are set on every bind, so a recycled row always ends in the same
        // state: org views hidden, avatar and name shown.
        holder.orgLogo.setVisibility(View.GONE);
        holder.orgNameTv.setVisibility(View.GONE);
        holder.headImg.setVisibility(View.VISIBLE);
        holder.nameTv.setVisibility(View.VISIBLE);
        // The avatar takes the first UTF-16 unit of the name, and a null or empty name gives an
        // empty circle.
        holder.headImg.setTextCircle(name == null || name.isEmpty() ? "" : name.substring(0, 1));
        holder.nameTv.setText(name);
        return view;
    }

    static class ViewHolder {
        TextView catalog;
        TextCircleView headImg;
        TextView nameTv;
        ImageView orgLogo;
        TextView orgNameTv;
    }
}
