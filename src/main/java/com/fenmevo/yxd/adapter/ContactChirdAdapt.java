/*
 * Shows one ContactChirdBean as a single flat list: child organizations come first and users
 * follow. Positions below orgSize are organizations, and each later position i is the user at i -
 * orgSize. orgSize and userSize are cached fields, recomputed in updateListView and in getCount,
 * where a null list counts as zero. getItem and getView read the cached orgSize, so they rely on a
 * count taken since the bean last changed.
 */
package com.fenmevo.yxd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenmevo.yxd.R;
import com.fenmevo.yxd.bean.ContactChirdBean;
import com.fenmevo.yxd.view.TextCircleView;

import org.melrodex.pdfdroid.analysis.Xmlread;

public class ContactChirdAdapt extends BaseAdapter {
    private ContactChirdBean contactChirdBean;
    private Context context;
    /**
     * Cached list sizes; orgSize is the split point between organization rows and user rows.
     */
    int userSize;
    int orgSize;

    /**
     * The constructor computes no sizes; they are set on the first getCount or updateListView
     * call.
     */
    public ContactChirdAdapt(Context context, ContactChirdBean contactChirdBean) {
        this.context = context;
        this.contactChirdBean = contactChirdBean;
    }

    /**
     * Recomputes both sizes for the new bean before notifying, so positions split correctly on the
     * redraw.
     */
    public void updateListView(ContactChirdBean contactChirdBean) {
        this.contactChirdBean = contactChirdBean;
        if (this.contactChirdBean.getiChildOrgInfos() == null) {
            orgSize = 0;
        } else {
            orgSize = this.contactChirdBean.getiChildOrgInfos().size();
        }
        if (this.contactChirdBean.getiAllUsers() == null) {
            userSize = 0;
        } else {
            userSize = this.contactChirdBean.getiAllUsers().size();
        }
        notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        // Example: 2 organizations and 3 users give 5 rows, with positions 0-1 for organizations
        // and 2-4 for users 0-2.
        if (contactChirdBean.getiChildOrgInfos() == null) {
            orgSize = 0;
        } else {
            orgSize = contactChirdBean.getiChildOrgInfos().size();
        }
        if (contactChirdBean.getiAllUsers() == null) {
            userSize = 0;
        } else {
            userSize = contactChirdBean.getiAllUsers().size();
        }
        int size = orgSize + userSize;
        return size;
    }

    @Override
    public Object getItem(int i) {
        Object o;
        // With orgSize 2, position 1 returns organization 1 and position 3 returns user 3 - 2 = 1.
        if (orgSize > i) {
            o = contactChirdBean.getiChildOrgInfos().get(i);
        } else {
            o = contactChirdBean.getiAllUsers().get(i - orgSize);
        }

        return o;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            // Both kinds of row share one layout; the branch below shows or hides views to tell
            // them apart.
            view = LayoutInflater.from(context).inflate(R.layout.contact_search_result_lv_item, null);
            holder.headImg = view.findViewById(R.id.contact_search_result_lv_item_img_head);
            holder.lineRelat = view.findViewById(R.id.contact_search_result_lv_item_relat);
            holder.nameTv = view.findViewById(R.id.contact_search_result_lv_item_text_name);
            holder.orgLogo = view.findViewById(R.id.contact_org_logo);
            holder.org_name_tv = view.findViewById(R.id.contact_org_name);


            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // An organization row shows the logo and decoded organization name and hides the avatar
        // and the person's name.
        if (orgSize > i) {
            String orgName = Xmlread.getFromBASE64StringUtf(contactChirdBean.getiChildOrgInfos().
                    get(i).getOrgName());
            holder.headImg.setVisibility(View.GONE);
            holder.nameTv.setVisibility(View.GONE);
            holder.orgLogo.setVisibility(View.VISIBLE);
            holder.org_name_tv.setVisibility(View.VISIBLE);
            holder.org_name_tv.setText(orgName);
        } else {
            String name = Xmlread.getFromBASE64StringUtf(contactChirdBean.getiAllUsers().get(i - orgSize)
                    .getiContactName());
            // The avatar shows the first character of the decoded name. An empty name leaves the
            // avatar text empty.
            String head = name.isEmpty() ? "" : name.substring(0, 1);//头像
            holder.headImg.setVisibility(View.VISIBLE);
            holder.nameTv.setVisibility(View.VISIBLE);
            holder.org_name_tv.setVisibility(View.GONE);
            holder.orgLogo.setVisibility(View.GONE);
            // The user's first character goes into the circular avatar view, and the full decoded
            // name goes into the name text.
            holder.headImg.setTextCircle(head);
            holder.nameTv.setText(name);

        }

        return view;
    }

    static class ViewHolder {
        TextView nameTv;
        TextView org_name_tv;
        TextCircleView headImg;
        RelativeLayout lineRelat;
        ImageView orgLogo;
    }
}
