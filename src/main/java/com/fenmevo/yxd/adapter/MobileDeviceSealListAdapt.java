/*
 * Binds a list of SealData rows into RecyclerView items that show a seal's name, its image, a
 * status badge and one action button. Rows in state "2", and rows in state "3" when scanSignType
 * is zero or less, count as enabled only if SharedPreferencesTools holds a private key under
 * mobileInfoBean.getIdcard() joined to the seal code. Button presses go to the single
 * onFunctionListener set through setItemFunctionListener, with an int code that tells the caller
 * which action was picked. isDetail and scanSignType are read while binding, so changes to them
 * show only once rows are bound again.
 */
package com.fenmevo.yxd.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import azt.com.tools.InfoCheckUtils;
import com.fenmevo.yxd.tools.SharedPreferencesTools;

import com.fenmevo.yxd.R;
import com.fenmevo.yxd.bean.SealData;
import com.fenmevo.yxd.bean.mobile.MobileInfoBean;
import app.log.Logger;
import com.fenmevo.yxd.tools.StringUtil;

import java.util.List;

import org.melrodex.pdfdroid.analysis.Xmlread;

public class MobileDeviceSealListAdapt extends RecyclerView.Adapter<MobileDeviceSealListAdapt.ViewHolder> {

    /**
     * Zero or less makes state "3" rows look up a stored key; a positive value shows them as
     * enabled without the lookup.
     */
    private int scanSignType = 0;
    private Context mcon;
    private List<SealData> seals;
    private MobileInfoBean mobileInfoBean;
    /**
     * Stays null until setItemFunctionListener is called; every click handler checks it, so
     * presses made before then do nothing.
     */
    private onFunctionListener functionListener;
    /**
     * Chooses the enabled state-"2" button: false gives "确定" and code 2, true gives "详情" and code
     * 3.
     */
    public boolean isDetail;

    public MobileDeviceSealListAdapt(Context context, final List<SealData> seals, MobileInfoBean mobileInfoBean) {
        this.mcon = context;
        this.seals = seals;
        this.mobileInfoBean = mobileInfoBean;
    }

    public List<SealData> getData() {
        return seals;
    }

    public int getScanSignType() {
        return scanSignType;
    }

    public void setScanSignType(int scanSignType) {
        this.scanSignType = scanSignType;
    }

    public boolean isStatus() {
        return isDetail;
    }

    /**
     * No refresh is triggered here, so bound rows keep their old button text until rebound, while
     * their click handlers already read the new value.
     */
    public void setStatus(boolean status) {
        this.isDetail = status;
    }

    /**
     * Keeps the caller's list reference rather than a copy, then rebinds every row.
     */
    public void updateListView(List<SealData> seals) {
        this.seals = seals;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MobileDeviceSealListAdapt.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches item views itself; passing the
        // parent still lets the item layout's parameters apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.info_mobile_seal_item, parent, false);
        return new MobileDeviceSealListAdapt.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MobileDeviceSealListAdapt.ViewHolder holder, final int position) {
        Logger.d("==========onBindViewHolder=============:" + position);
        final SealData signBean = seals.get(position);
        holder.sealName.setText(signBean.getSealName());
        // States are matched as strings; any state not listed leaves the badge and button as the
        // holder's previous bind set them.
        switch (signBean.getState()) {
            // State "1" is always shown as not enabled, and its button sends code 1.
            case "1":
                holder.tv_status.setBackground(mcon.getDrawable(R.drawable.open_not_dip));
                holder.tv_status.setTextColor(mcon.getResources().getColor(R.color.C_F8A201));
                holder.tv_status.setText("未启用");
                holder.scanAuthImg.setOnClickListener(null);
                holder.scanAuthImg.setText("去启用");
                holder.scanAuthImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (functionListener != null) {
                            functionListener.onclick(view, signBean, 1);
                        }
                    }
                });
                break;
            case "2": {
                // Both parts are trimmed before joining, so an ID card " A1" and a seal code "B2 "
                // give the key "A1B2".
                String key = mobileInfoBean.getIdcard().trim() + signBean.getSealCode().trim();
                String value = SharedPreferencesTools.getFirstPrivateKey(this.mcon, key);
                Logger.d("==key:" + key + " \nvalue length:" + value.length());
                // A missing key makes the row look like state "1", with the same code 1 on press.
                if (StringUtil.isEmpty(value)) {
                    holder.tv_status.setBackground(mcon.getDrawable(R.drawable.open_not_dip));
                    holder.tv_status.setTextColor(mcon.getResources().getColor(R.color.C_F8A201));
                    holder.tv_status.setText("未启用");
                    holder.scanAuthImg.setOnClickListener(null);
                    holder.scanAuthImg.setText("去启用");
                    holder.scanAuthImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (functionListener != null) {
                                functionListener.onclick(view, signBean, 1);
                            }

                        }
                    });
                } else {
                    //本地已有密钥
                    holder.tv_status.setBackground(mcon.getDrawable(R.drawable.open_dip));
                    holder.tv_status.setTextColor(mcon.getResources().getColor(R.color.C_1D788));
                    holder.tv_status.setText("已启用");
                    // Button text is fixed at bind time from isStatus().
                    String rz = "确定";
                    if (isStatus()){
                        rz = "详情";
                    }
                    holder.scanAuthImg.setText(rz);
                    holder.scanAuthImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (functionListener != null) {
                                // The code is picked when the button is pressed, not when bound:
                                // isDetail false sends 2, true sends 3.
                                functionListener.onclick(view, signBean,   !isStatus()?2:3);
                            }

                        }
                    });
                }
                break;
            }
            case "3":
                // Rows whose seal name is empty skip all status updates.
                if (!InfoCheckUtils.checkEmpty(signBean.getSealName())) {
                    boolean status = true;
                    if (getScanSignType() <= 0) {
                        //本地是否有密钥
                        String key = mobileInfoBean.getIdcard().trim() + signBean.getSealCode().trim();
                        String value = SharedPreferencesTools.getFirstPrivateKey(this.mcon, key);
                        // No local key: the row shows as not enabled and the listener is removed.
                        if (value.equals("")) {
                            holder.tv_status.setBackground(mcon.getDrawable(R.drawable.open_not_dip));
                            holder.tv_status.setTextColor(mcon.getResources().getColor(R.color.C_F8A201));
                            holder.tv_status.setText("未启用");
                            holder.scanAuthImg.setText("去启用");
                            holder.scanAuthImg.setOnClickListener(null);
                            status = false;
                        }
                    }
                    // Reached either when scanSignType is positive or when a stored key was found.
                    if (status) {
                        holder.tv_status.setBackground(mcon.getDrawable(R.drawable.open_dip));
                        holder.tv_status.setTextColor(mcon.getResources().getColor(R.color.C_1D788));
                        holder.tv_status.setText("已启用");
                        holder.scanAuthImg.setText("确定");
                        holder.scanAuthImg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (functionListener != null) {
                                    // Sends the same code 3 as a state-"2" row in detail mode.
                                    functionListener.onclick(view, signBean, 3);
                                }
                            }
                        });
                    }
                }
                break;
            default:
                break;
        }
        // The image is decoded from Base64 on every bind, and the bytes are also stored back on
        // the bean, so a shown row's SealData carries its decoded image.
        byte[] sealImg = Xmlread.getFromBASE64Byte(signBean.getMoulageData());
        Bitmap bitmap = BitmapFactory.decodeByteArray(sealImg, 0, sealImg.length);
        signBean.setSealUserImg(sealImg);
        holder.sealImg.setImageBitmap(bitmap);
    }

    @Override
    public int getItemCount() {
        return seals.size();
    }

    public void setItemFunctionListener(onFunctionListener itemFunctionClick) {
        this.functionListener = itemFunctionClick;
    }

    /**
     * The index is 1 for the enable action, 2 for confirming an enabled state-"2" seal, and 3 for
     * detail mode or an enabled state-"3" seal.
     */
    public interface onFunctionListener {
        void onclick(View v, SealData portalSignBean, int index);
    }

    /**
     * Holds the four item views looked up once per inflated layout, so binding only sets their
     * contents.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView sealName;
        private Button scanAuthImg;
        private ImageView sealImg;
        private TextView tv_status;

        public ViewHolder(@NonNull View view) {
            super(view);
            sealName = view.findViewById(R.id.seal_item_name_tv);
            scanAuthImg = view.findViewById(R.id.seal_item_auth_img);
            sealImg = view.findViewById(R.id.seal_item_sealimg_img);
            tv_status = view.findViewById(R.id.tv_status);
        }
    }
}
