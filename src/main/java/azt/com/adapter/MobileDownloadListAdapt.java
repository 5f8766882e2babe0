/*
 * Fills each list row with the certificate's associated name and one of two buttons. The apply
 * button shows when the cert id is empty and the update button shows otherwise. A click on either
 * button goes to the single listener with code 1 or 2 and the row position. updateListView swaps
 * in a list and redraws the rows.
 */
package azt.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import azt.com.aztmobilesslsdk.R;
import azt.com.bean.DownloadMobileCert;

import com.example.faceaddauth.utils.InfoUtils;

import java.util.List;

/**
 * 证书列表界面Adapt
 */
public class MobileDownloadListAdapt extends BaseAdapter {

    private Context context;
    /**
     * The list is stored by reference, so changes made by its owner appear after
     * notifyDataSetChanged.
     */
    private List<DownloadMobileCert> downloadBeans;
    /**
     * Stays null until setItemFunctionListener is called, and button clicks before then are
     * ignored.
     */
    private onFunctionListener functionListener;

    public MobileDownloadListAdapt(Context context,List<DownloadMobileCert> downloadBeans) {
        this.context = context;
        this.downloadBeans = downloadBeans;
    }

    @Override
    public int getCount() {
        return downloadBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return downloadBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row position, so it says nothing about the certificate itself.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A new row is inflated and gets its ViewHolder as a tag, while a reused row reads that
        // holder back and skips the findViewById lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.azt_device_cert_item, null);
            holder.sealName = convertView.findViewById(R.id.tv_device_seal_name);
            holder.applyLin = convertView.findViewById(R.id.lin_device_apply);
            holder.updateLin = convertView.findViewById(R.id.lin_device_update);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final DownloadMobileCert sealBean = downloadBeans.get(position);
        holder.sealName.setText(sealBean.getAssociaterName());
        // Exactly one of the two buttons is visible, chosen from whether InfoUtils.checkEmpty
        // reports the cert id as empty.
        if (InfoUtils.checkEmpty(sealBean.getCertid())){
            holder.updateLin.setVisibility(View.GONE);
            holder.applyLin.setVisibility(View.VISIBLE);
        }else {
            holder.updateLin.setVisibility(View.VISIBLE);
            holder.applyLin.setVisibility(View.GONE);
        }
        // Listeners are set again on every bind, so a reused row reports its current bean and
        // position rather than the ones from its earlier use.
        holder.applyLin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (functionListener != null) {
                    functionListener.onclick(v, sealBean, 1, position);
                }
            }
        });
        holder.updateLin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (functionListener != null) {
                    functionListener.onclick(v,sealBean,2,position);
                }
            }
        });
        return convertView;
    }

    // 设置条目申请/更新点击监听
    public void setItemFunctionListener(onFunctionListener listener) {
        this.functionListener = listener;
    }

    /**
     * 条目申请/更新点击接口
     */
    public interface onFunctionListener {

        /**
         * isApply is 1 from the apply button and 2 from the update button, and position is the row
         * index in the adapter's list.
         */
        public void onclick(View view, DownloadMobileCert bean, int isApply, int position);
    }

    /**
     * 更新数据源
     */
    public void updateListView(List<DownloadMobileCert> downloadBeans){
        // The activity passes in the list it already shares, so this mainly triggers the redraw
        // that switches buttons after a successful download.
        this.downloadBeans = downloadBeans;
        this.notifyDataSetChanged();
    }

    /**
     * 内部类
     */
    public static class ViewHolder {
        public TextView sealName;
        private LinearLayout applyLin;
        private LinearLayout updateLin;
    }
}
