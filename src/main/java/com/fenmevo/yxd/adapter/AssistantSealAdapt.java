/*
 * Fills a list of seal rows from UserInfoSeal items and passes row taps to an OnSealFunctionClick
 * listener. getView reuses rows through ViewHolder and picks one of two layouts: scan-auth mode
 * when checkBoxShow is true, otherwise the default/delete controls. In the second layout, a user
 * type of 2 hides those controls. The click handlers call mSealFunctionClick directly, so
 * setOnSealFunctionClick has to be called before any row is tapped. The adapter never edits the
 * list; new data arrives through updateListView.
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
import com.fenmevo.yxd.bean.LoginSuccessInfo;
import com.fenmevo.yxd.bean.UserInfoSeal;
import com.fenmevo.yxd.tools.ToastTool;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

import org.melrodex.pdfdroid.analysis.Xmlread;

public class AssistantSealAdapt extends BaseAdapter {
    /**
     * The constructor replaces this with the caller's list, held by reference rather than copied.
     */
    private List<UserInfoSeal> seals = new ArrayList<>();
    private Context mcon;
    /**
     * When true, each row shows the scan-auth area instead of the default/delete controls.
     */
    private Boolean checkBoxShow;
    /**
     * Only getUserType is read, and only when the rows are not in scan mode.
     */
    private LoginSuccessInfo loginSuccessInfo;
    LayoutInflater inflater;
    /**
     * Holds the most recently created delete dialog so that its own listener can dismiss it.
     */
    private AlertView deletAlert;
    private OnSealFunctionClick mSealFunctionClick;


    public AssistantSealAdapt(Context mcon, List<UserInfoSeal> seals, boolean
            checkBoxShow, LoginSuccessInfo loginSuccessInfo) {

        this.mcon = mcon;
        inflater = LayoutInflater.from(mcon);
        this.seals = seals;
        this.checkBoxShow = checkBoxShow;
        this.loginSuccessInfo = loginSuccessInfo;

    }


    /**
     * Swaps in the new list reference and redraws every row.
     */
    public void updateListView(List<UserInfoSeal> seals) {
        this.seals = seals;
        notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        return seals.size();
    }

    @Override
    public Object getItem(int i) {
        return seals.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the item id.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A row is inflated once, with a null parent, and its views are cached in the tag;
        // recycled rows reuse that holder.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = inflater.inflate(R.layout.info_assistant_seal_item, null);

            viewHolder.sealFunctionRelat = view.findViewById(R.id.seal_item_function_relat);
            viewHolder.sealScanRelat = view.findViewById(R.id.seal_item_auth_relat);
            viewHolder.sealName = view.findViewById(R.id.seal_item_name_tv);
            viewHolder.defultImg = view.findViewById(R.id.seal_item_defult_img);
            viewHolder.deletImg = view.findViewById(R.id.seal_item_delet_img);
            viewHolder.scanAuthImg = view.findViewById(R.id.seal_item_auth_img);
            viewHolder.sealImg = view.findViewById(R.id.seal_item_sealimg_img);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // In scan mode the default icon's background is not touched; it is set only in the branch
        // below.
        if (checkBoxShow) {        //是否显示，统计界面，若是，则显示扫描认证按钮
            viewHolder.sealFunctionRelat.setVisibility(View.GONE);
            viewHolder.sealScanRelat.setVisibility(View.VISIBLE);
        } else {
            viewHolder.sealScanRelat.setVisibility(View.GONE);
            // A user type of 2 hides the default/delete controls; any other value shows them.
            if (loginSuccessInfo.getUserType() == 2) {
                viewHolder.sealFunctionRelat.setVisibility(View.GONE);
            } else {
                viewHolder.sealFunctionRelat.setVisibility(View.VISIBLE);
            }
            if (seals.get(position).sealDefault) {
                viewHolder.defultImg.setBackgroundResource(R.drawable.seal_defult_press);
            } else {
                viewHolder.defultImg.setBackgroundResource(R.drawable.seal_defult_nomal);
            }
        }
        // The seal image and the decoded seal name are set in both modes.
        viewHolder.sealImg.setImageBitmap(seals.get(position).getSealBit());//印模图片
        viewHolder.sealName.setText(Xmlread.getFromBASE64StringUtf(seals.get(position).sealName));


        // The default seal's delete icon is hidden in both modes.
        if (seals.get(position).sealDefault) {                             //默认印模是不允许删除的
            viewHolder.deletImg.setVisibility(View.GONE);
        } else {
            viewHolder.deletImg.setVisibility(View.VISIBLE);
        }
        // Listeners are rebuilt on each bind and capture the final position, so a recycled row
        // acts on the item it now shows.
        viewHolder.defultImg.setOnClickListener(new View.OnClickListener() {
            @Override   // 设置默认印模
            public void onClick(View view) {
                if (seals.get(position).sealDefault) {
                    ToastTool.showToast(mcon, "已设置为默认印模");
                } else {
                    // The adapter does not change sealDefault itself; the row changes only after
                    // the caller passes new data to updateListView.
                    mSealFunctionClick.clickdefult(seals.get(position).getSealId());
                }
            }
        });

        viewHolder.deletImg.setOnClickListener(new View.OnClickListener() {
            @Override  //  删除印模
            public void onClick(View view) {
                // A delete tap is refused for the default seal first, then for a seal whose
                // sealSource is 1; any other seal goes to the confirm dialog.
                if (seals.get(position).sealDefault) {
                    ToastTool.showToast(mcon, "已设置为默认印模，无法删除");
                } else {
                    if (seals.get(position).sealSource == 1) {//系统自动生成的印模
                        ToastTool.showToast(mcon, "该印模为系统自动生成印模，不能删除");
                    } else {
                        // Each delete tap builds a new AlertView with one "确认" button and stores
                        // it in deletAlert before showing it.
                        deletAlert = new AlertView("提示", "确认删除该印模？", "取消", new
                                String[]{"确认"}, null, mcon, AlertView.Style.Alert, new OnItemClickListener
                                () {
                            @Override
                            public void onItemClick(Object o, int buttonIndex) {
                                // AlertView reports the cancel button as -1. Any other index is
                                // the single "确认" button. The seal still comes from the outer
                                // position.
                                if (buttonIndex == -1) {
                                    deletAlert.dismiss();
                                } else {
                                    mSealFunctionClick.clickdelet(
                                            seals.get(position).getSealId());
                                }
                            }
                        });
                        deletAlert.show();
                    }
                }
            }
        });
        viewHolder.scanAuthImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes both the seal id and getSealType to the caller.
                mSealFunctionClick.clickAuth(seals.get(position).getSealId(),seals.get(position).getSealType ());
            }
        });

        return view;
    }

    /**
     * 印模功能接口
     */
    public interface OnSealFunctionClick {
        /**
         * Called with the seal id when the default icon of a non-default seal is tapped.
         */
        void clickdefult(String id);

        /**
         * Called with the seal id after the user confirms deleting a seal that is neither the
         * default nor system-generated.
         */
        void clickdelet(String id);
        /**
         * Called from the scan icon in scan mode with the seal id and its type.
         */
        void clickAuth(String id,int type);
    }

    public void setOnSealFunctionClick(OnSealFunctionClick listener) {
        mSealFunctionClick = listener;
    }

    /**
     * Caches a row's views so getView skips findViewById on recycled rows.
     */
    static class ViewHolder {
        public RelativeLayout sealFunctionRelat;
        public RelativeLayout sealScanRelat;
        public TextView sealName;
        private ImageView sealImg;
        private ImageView defultImg;
        private ImageView deletImg;
        private ImageView scanAuthImg;
    }

}
