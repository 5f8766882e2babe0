/*
 * Fills a ListView with MobileSealSignBean rows showing a seal's name, image, a status badge and
 * one button. A row is shown as enabled only if SharedPreferencesTools holds a private key for it;
 * the key is the ID card joined to the apply id when the state is "3", and the user id joined to
 * the apply id when the state is null. Enabled rows send the row's bean to the OnSealFunctionClick
 * callback, which must be set through setOnSealFunctionClick before the button is pressed. Seal
 * images are decoded from Base64, first passing through aztSignVerify.getImgFromSESeal when
 * getSealDataType() is not zero.
 */
package com.fenmevo.yxd.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import azt.com.tools.InfoCheckUtils;
import com.fenmevo.yxd.tools.SharedPreferencesTools;

import com.fenmevo.yxd.R;
import com.fenmevo.yxd.bean.mobile.MobileInfoBean;
import com.fenmevo.yxd.bean.mobile.MobileSealSignBean;
import com.signverify.aztSignVerify;

import java.util.List;

import org.melrodex.pdfdroid.analysis.Xmlread;

public class MobileSealListAdapt extends BaseAdapter {
    /**
     * Zero or less makes state "3" rows look up a stored key; a positive value shows them as
     * enabled without the lookup.
     */
    private int scanSignType = 0;
    private Context mcon;
    private List<MobileSealSignBean> seals;
    private LayoutInflater inflater;
    private MobileInfoBean mobileInfoBean;
    private OnSealFunctionClick mSealFunctionClick;

    public MobileSealListAdapt(Context context, final List<MobileSealSignBean> seals, MobileInfoBean mobileInfoBean) {
        this.mcon = context;
        inflater = LayoutInflater.from(context); // 获取布局填充器
        this.seals = seals;
        this.mobileInfoBean = mobileInfoBean;
    }

    public int getScanSignType() {
        return scanSignType;
    }

    public void setScanSignType(int scanSignType) {
        this.scanSignType = scanSignType;
    }

    /**
     * Keeps the caller's list reference and asks the ListView to redraw all rows.
     */
    public void updateListView(List<MobileSealSignBean> seals) {
        this.seals = seals;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return seals.size(); //返回列表的长度
    }

    //获取每一行
    @Override
    public Object getItem(int position) {
        return seals.get(position);
    }

    //获取列表行号
    @Override
    public long getItemId(int position) {
        // Ids are row positions, so they change when the list changes and do not follow a bean.
        return position;
    }

    //获取列表的每行视图
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row layout gets its views looked up once and stored as the tag; a recycled
        // convertView reuses that holder.
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with no parent, so the root layout parameters from the item XML are not
            // applied.
            convertView = inflater.inflate(R.layout.info_mobile_seal_item, null);
            holder.sealScanRelat = convertView.findViewById(R.id.seal_item_auth_relat);
            holder.sealName = convertView.findViewById(R.id.seal_item_name_tv);
            holder.scanAuthImg = convertView.findViewById(R.id.seal_item_auth_img);
            holder.sealImg = convertView.findViewById(R.id.seal_item_sealimg_img);
            holder.tv_status = convertView.findViewById(R.id.tv_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final MobileSealSignBean signBean = seals.get(position);
        holder.sealName.setText(signBean.getSealName());
        // Only state "3" and a null state update the badge; any other state leaves what the
        // recycled view last showed.
        if (signBean.getState() != null) {
            switch (signBean.getState()) {
                case "3":
                    if (!InfoCheckUtils.checkEmpty(signBean.getSealName())) {
                        boolean status = true;
                        if (getScanSignType() <= 0) {
                            //本地是否有密钥
                            String key = mobileInfoBean.getIdcard().trim() + signBean.getApplyId().trim();
                            String value = SharedPreferencesTools.getFirstPrivateKey(this.mcon, key);
                            // No key: the colours and texts change and the listener is removed.
                            if (value.equals("")) {
                                holder.tv_status.setBackground(mcon.getDrawable(R.drawable.open_not_dip));
                                holder.tv_status.setTextColor(mcon.getResources().getColor(R.color.C_F8A201));
                                holder.scanAuthImg.setOnClickListener(null);
                                holder.tv_status.setText("未启用");
                                holder.scanAuthImg.setText("去下载");
                                status = false;
                            }
                        }
                        // Reached either when scanSignType is positive or when a stored key was
                        // found.
                        if (status) {
                            holder.tv_status.setBackground(mcon.getDrawable(R.drawable.open_dip));
                            holder.tv_status.setTextColor(mcon.getResources().getColor(R.color.C_1D788));
                            holder.tv_status.setText("已启用");
                            holder.scanAuthImg.setText("确定");
                            holder.scanAuthImg.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The bean is fetched from seals when pressed, so after
                                    // updateListView it comes from the new list at the same
                                    // position.
                                    mSealFunctionClick.clickAuth(seals.get(position));
                                }
                            });
                        }
                    }
                    break;
                default:
                    break;
            }
        } else {
            // A null state uses getUserId() rather than getIdcard() in the key, and the lookup is
            // not gated by scanSignType.
            String key = mobileInfoBean.getUserId().trim() + signBean.getApplyId().trim();
            String value = SharedPreferencesTools.getFirstPrivateKey(this.mcon, key);
            // An empty value means no stored key, so the row is shown as not enabled and the
            // button gets no listener.
            if (value.equals("")) {
                holder.tv_status.setBackground(mcon.getDrawable(R.drawable.open_not_dip));
                holder.tv_status.setTextColor(mcon.getResources().getColor(R.color.C_F8A201));
                holder.scanAuthImg.setOnClickListener(null);
                holder.scanAuthImg.setText("去下载");
                holder.tv_status.setText("未启用");
            } else {
                //本地已有密钥
                holder.tv_status.setBackground(mcon.getDrawable(R.drawable.open_dip));
                holder.tv_status.setTextColor(mcon.getResources().getColor(R.color.C_1D788));
                holder.tv_status.setText("已启用");
                holder.scanAuthImg.setText("确定");
                holder.scanAuthImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mSealFunctionClick.clickAuth(seals.get(position));
                    }
                });
            }
        }
        byte[] sealImg;
        // Type 0 holds Base64 image data directly; other types have their image pulled out by
        // getImgFromSESeal first, and that result is then Base64-decoded.
        if (signBean.getSealDataType() == 0) {
            sealImg = Xmlread.getFromBASE64Byte(signBean.getSealImg());
        } else {
            sealImg = Xmlread.getFromBASE64Byte(aztSignVerify.getImgFromSESeal(signBean.getSealImg().getBytes(), 1));
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(sealImg, 0, sealImg.length);
        // The decoded bytes are also stored on the bean, so a shown row's bean carries its image
        // for the click callback.
        signBean.setSealUserImg(sealImg);
        holder.sealImg.setImageBitmap(bitmap);
        return convertView;
    }

    public void setOnSealFunctionClick(OnSealFunctionClick sealFunctionClick) {
        mSealFunctionClick = sealFunctionClick;
    }

    public interface OnSealFunctionClick {
        void clickAuth(MobileSealSignBean portalSignBean);
    }

    /**
     * Holds the views looked up once per inflated row and kept on convertView as its tag.
     */
    static class ViewHolder {
        public RelativeLayout sealScanRelat;
        public TextView sealName;
        private Button scanAuthImg;
        private ImageView sealImg;
        private TextView tv_status;
    }

}
