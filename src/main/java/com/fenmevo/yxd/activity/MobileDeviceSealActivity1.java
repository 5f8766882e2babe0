/*
 * Shows the seals passed in by the caller as a list and lets the user enable, change or view them,
 * or clear a stored key. onCreate reads the extras, and mobileSealParse filters the full seal list
 * into the displayed list and binds an adapter whose item callback stores the chosen seal in
 * infoBean. toFace, reached from a list action or a "RECEIVER_FACE" broadcast, checks the face
 * channel and runs face verification before toApply or toChange. Those methods remove the handled
 * seal from the displayed list. When the list becomes empty, the activity finishes with result
 * 8000 and MobileDeviceSealFlag set to true.
 */
package com.fenmevo.yxd.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import azt.com.tools.InfoCheckUtils;
import azt.com.tools.ToastTool;

import com.fenmevo.yxd.R;
import com.fenmevo.yxd.adapter.MobileDeviceSealListAdapt1;
import com.fenmevo.yxd.bean.LoginSuccessInfo;
import com.fenmevo.yxd.bean.mobile.MobileInfoBean;
import com.fenmevo.yxd.bean.mobile.MobileSealBeanS;
import com.fenmevo.yxd.bean.mobile.MobileSealSignBean;
import com.fenmevo.yxd.data.BaseData;
import com.fenmevo.yxd.tools.MobileSSLRequestTools;
import com.fenmevo.yxd.tools.MyLog;
import com.fenmevo.yxd.tools.SharedPreferencesTools;
import com.fenmevo.yxd.tools.gsonUtil;
import com.fenmevo.yxd.view.waitdialog.WaitingDialog;
import com.yqt.autolayout.config.AutoLayoutConifg;

import java.util.ArrayList;
import java.util.List;

import org.melrodex.pdfdroid.analysis.Xmlread;

public class MobileDeviceSealActivity1 extends BaseActivity {

    private Dialog loadingView;
    private ListView sealLv;
    private MobileDeviceSealListAdapt1 sealListAdapt;
    /**
     * Info bean from the caller's intent; it is passed to every request, and the item listener
     * overwrites its current seal before each action.
     */
    private MobileInfoBean infoBean;
    /**
     * True when showing enabled seals. Only then is every seal listed unfiltered, and only then
     * does the details action do anything.
     */
    private boolean using;
    /**
     * Filtered list that backs the adapter; rebuilt by mobileSealParse and shrunk after each
     * successful apply or change.
     */
    private MobileSealBeanS sealBean;
    /**
     * Unfiltered seal list from the intent, kept so mobileSealParse can rebuild the displayed
     * list, for example after a long-press delete.
     */
    private MobileSealBeanS mobileSealBeanS;
    private LoginSuccessInfo loginSuccessInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initData, because mobileSealParse sets the adapter on sealLv.
        super.onCreate(savedInstanceState);
        // Sets the design size before the layout is inflated by setContentView.
        AutoLayoutConifg.getInstance().useDynamicDesignSize(1080, 1920).init(this);
        setContentView(R.layout.azt_activity_mobile_device_list1);
        initView();
        initData();
        initBroadCastReceiver();
    }
    /**
     * Kept as a field so onDestroy can unregister exactly this instance.
     */
    private BLEConncastReceiver bleBroadcastReceiver = null;
    private void initBroadCastReceiver() {
        bleBroadcastReceiver = new BLEConncastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("RECEIVER_FACE");
        // From API 33 a context-registered receiver must declare its export state; NOT_EXPORTED
        // keeps other apps from sending "RECEIVER_FACE" here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(bleBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(bleBroadcastReceiver, filter);
        }
    }

    private void initView() {
        sealLv = (ListView) findViewById(R.id.lv_device_mobile_list);

    }

    private void initData() {
        loadingView = new Dialog(this, R.style.loading_dialog);
        WaitingDialog.createCustomDialog(this, loadingView);
        infoBean = (MobileInfoBean) getIntent().getSerializableExtra("MobileInfoBean");
        mobileSealBeanS = (MobileSealBeanS) getIntent().getSerializableExtra("MobileSealBeanS");
        using = getIntent().getBooleanExtra("using", false);
        // Login info is parsed from the saved JSON; only getDetail1 reads it.
        loginSuccessInfo = gsonUtil.getInstance().json2Bean(SharedPreferencesTools.getsaveLogininfo(getActivity()), LoginSuccessInfo.class);

        // The title reads the "using" extra directly, so it reflects the caller's choice.
        initTitleIcon(getIntent().getBooleanExtra("using", false) ? "已启用一信盾列表" : "未启用一信盾列表", R.drawable.yqt_back_arrow, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow returns result 8000 with the flag false, unlike
                // checkSealBeansEmpty, which sends true once every seal is handled.
                Intent intent = new Intent();
                intent.putExtra("MobileDeviceSealFlag",false);
                setResult(8000,intent);
                finish();
            }
        });
        mobileSealParse();
    }

    /**
     * Builds a new displayed list on every call, so a repeat call after a delete never keeps stale
     * items. It also makes a new adapter and listeners each time.
     */
    public void mobileSealParse() {
        sealBean = new MobileSealBeanS(new ArrayList<MobileSealBeanS.MobileSealBean>());
        // The loop variables shadow the sealBean field, hence the this.sealBean qualifier when
        // adding.
        if (using) {
            for (MobileSealBeanS.MobileSealBean sealBean : mobileSealBeanS.getMobileSealBeans()) {
                this.sealBean.getMobileSealBeans().add(sealBean);
            }
        } else {
            // For seals not yet enabled, only states "1", "2", "3" and "6" with a non-empty seal
            // name are kept; any other state is dropped.
            for (MobileSealBeanS.MobileSealBean sealBean : mobileSealBeanS.getMobileSealBeans()) {
                if (sealBean.getState().equals("1") || sealBean.getState().equals("2")) {
                    if (!InfoCheckUtils.checkEmpty(sealBean.getSealName())) {
                        this.sealBean.getMobileSealBeans().add(sealBean);
                    }
                } else if (sealBean.getState().equals("3")) {
                    // A state "3" seal is shown only if nothing is stored under the key
                    // userId.trim()+applyId.trim(). With userId "u1" and applyId "a9", the key is
                    // "u1a9"; a non-empty value there hides the seal.
                    if (!InfoCheckUtils.checkEmpty(sealBean.getSealName()) && azt.com.tools.SharedPreferencesTools.getFirstPrivateKey(this, infoBean.getUserId().trim() + sealBean.getApplyId().trim()).equals("")) {
                        this.sealBean.getMobileSealBeans().add(sealBean);
                    }
                } else if (sealBean.getState().equals("6")) {
                    if (!InfoCheckUtils.checkEmpty(sealBean.getSealName())) {
                        this.sealBean.getMobileSealBeans().add(sealBean);
                    }
                }
            }
        }
        // An empty result shows a toast chosen by the mode and closes the screen at once, even
        // from inside onCreate.
        if(this.sealBean.getMobileSealBeans().size()==0){
            if (using) {
                ToastTool.showToast(this, "此设备未找到已启用的一信盾印章");
            } else {
                ToastTool.showToast(this, "当前用户没有未下载/未启用一信盾证书");
            }
            finish();
        }else {
            initLongDel();
            sealListAdapt = new MobileDeviceSealListAdapt1(this, this.sealBean.getMobileSealBeans(), using, infoBean);
            sealLv.setAdapter(sealListAdapt);
            sealListAdapt.setItemFunctionListener(new MobileDeviceSealListAdapt1.onFunctionListener() {
                @Override
                public void onclick(View view, MobileSealBeanS.MobileSealBean sealBean, int position) {
                    // The chosen seal is stored on infoBean first, because toApply, toChange and
                    // their success handlers read it from there.
                    infoBean.setMobileSealBean(sealBean);
                    // Action codes from the adapter: 1 and 4 both start apply, 2 starts change, 3
                    // shows details only in enabled mode. Any other code only stores the seal.
                    if (position == 1) {    // 启用
                        toFace(true);
                    } else if (position == 2) {  // 变更
                        toFace(false);
                    } else if (position == 3) {  // 详情
                        if (using)
                            getDetail(sealBean);

                    } else if (position == 4) {
                        toFace(true);
                    }
                }
            });
        }
    }

    private void initLongDel() {
        sealLv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int index, long l) {
                // A long press asks for confirmation; the dialog cannot be dismissed by tapping
                // outside.
                new AlertDialog.Builder(MobileDeviceSealActivity1.this).setTitle("提示").setMessage("您确定删除该证书吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // Reads the seal through the adapter's data at the pressed index; that is
                        // the same list as this.sealBean.
                        String applyId = ((MobileSealBeanS.MobileSealBean) sealListAdapt.getData().get(index)).getApplyId();
                        // Writes an empty value under the same userId+applyId key that
                        // mobileSealParse checks. After the re-parse, a state "3" seal with that
                        // key shows again in the not-enabled list.
                        azt.com.tools.SharedPreferencesTools.saveFirstPrivateKey(MobileDeviceSealActivity1.this,infoBean.getUserId().trim()+applyId.trim(),"");
                        mobileSealParse();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).setCancelable(false).show();
                return true;
            }
        });
    }

    private void toFace(final boolean isApply) {
        // Two-step flow: fetch the configured face channel, then run face verification, and only
        // after it succeeds apply or change.
        MobileSSLRequestTools.getChannelName(MobileDeviceSealActivity1.this, infoBean, new MobileSSLRequestTools.ChannelNameInterface() {
            @Override
            public void getResult(boolean flag, String msg, String Channel) {
                if (flag) {
                    // Only the "faceID" and "faceID_passive" channels continue; any other channel
                    // name shows a configuration error toast.
                    if (Channel.equals("faceID") || Channel.equals("faceID_passive")) {
                        MobileSSLRequestTools.faceAddToAuth1(MobileDeviceSealActivity1.this, infoBean, new MobileSSLRequestTools.FaceAddInterface() {
                            @Override
                            public void getResult(boolean flag, String msg, String imgUrl) {
                                MyLog.d("toFace getResult:" + msg);
                                if (flag) {
                                    if (isApply) {
                                    toApply();
                                } else {
                                    toChange();
                                }
                                } else {
                                    // The message "999" triggers re-login rather than a toast; the
                                    // same check follows every request in this class.
                                    if(msg.equals("999")){
                                        getrelogin(MobileDeviceSealActivity1.this);
                                    }else {
                                        ToastTool.showToast(MobileDeviceSealActivity1.this, msg);
                                    }
                                }
                            }
                        });
                    }else{
                        ToastTool.showToast(MobileDeviceSealActivity1.this, "刷脸通道配置异常");
                    }
                } else {
                    if(msg.equals("999")){
                        getrelogin(MobileDeviceSealActivity1.this);
                    }else {
                        ToastTool.showToast(MobileDeviceSealActivity1.this, msg);
                    }
                }
            }
        });
    }
    private void toYZTFace(boolean flag){

    }

    public void getDetail(final MobileSealBeanS.MobileSealBean localSealBean) {
        // The request's message is shown whatever the flag is; this screen has no other result for
        // it.
        MobileSSLRequestTools.getMobileCert(MobileDeviceSealActivity1.this, infoBean, localSealBean.getApplyId(), new MobileSSLRequestTools.GetMobileCertInterface() {
            @Override
            public void getResult(boolean flag, String msg) {
                com.fenmevo.yxd.tools.ToastTool.showToast(MobileDeviceSealActivity1.this,msg);
            }
        });
    }

    public void getDetail1(final MobileSealBeanS.MobileSealBean localSealBean) {
        // Builds a separate info bean from the saved server URL, token, user id and login info,
        // rather than using the caller's infoBean.
        MobileInfoBean mobileInfoBean = new MobileInfoBean();
        mobileInfoBean.setServerUrl(BaseData.mobile_URL);
        mobileInfoBean.setToken(SharedPreferencesTools.getToken(getActivity()));
        mobileInfoBean.setUserId(SharedPreferencesTools.getUserId(getActivity()));
        mobileInfoBean.setName(Xmlread.getFromBASE64StringUtf(loginSuccessInfo.getName()));
        mobileInfoBean.setIdcard(loginSuccessInfo.getIdCard());
        MobileSSLRequestTools.getSignSealList(this, mobileInfoBean, new MobileSSLRequestTools.GetSealSignListInterface() {
            @Override
            public void getResult(boolean flag, String msg, List<MobileSealSignBean> signBeans) {
                if (flag) {
                    for (MobileSealSignBean signBean : signBeans) {
                        // The first sign entry with user cert type "2" and the same applyId opens
                        // the cert screen with its seal image, then returns.
                        if (signBean.getUserCertType().equals("2") && localSealBean.getApplyId().equals(signBean.getApplyId())) {
                            Intent intent = new Intent();
                            intent.setClass(MobileDeviceSealActivity1.this, MobileCertActivity.class);
                            intent.putExtra("MobileInfoBean", infoBean);
                            intent.putExtra("appid", localSealBean.getApplyId());
                            intent.putExtra("sealImg", signBean.getSealImg());
                            startActivity(intent);
                            return;
                        }
                    }
                    // No match, or a failed request, opens the same cert screen without a seal
                    // image.
                    gotoCertActivity(localSealBean);
                } else {
                    gotoCertActivity(localSealBean);
                }
            }
        });
    }
    private void gotoCertActivity(MobileSealBeanS.MobileSealBean localSealBean){
        Intent intent = new Intent();
        intent.setClass(MobileDeviceSealActivity1.this, MobileCertActivity.class);
        intent.putExtra("MobileInfoBean", infoBean);
        intent.putExtra("appid", localSealBean.getApplyId());
        startActivity(intent);
    }

    private void toApply() {
        // The seal's algorithm string selects the numeric argument. "1" sends 1, "2" sends 0, "3"
        // sends 1, and any other value keeps the initial -1.
        if (infoBean.getMobileSealBean().getAlgorithm().equals("1")) {
            MobileSSLRequestTools.mobileSealApply(this, infoBean, 1, new MobileSSLRequestTools.MobileSealApplyInterface() {
                @Override
                public void getResult(boolean flag, String msg) {
                    if (flag) {
                        // Removes the bean that the item listener stored on infoBean, then
                        // refreshes the adapter so the applied seal leaves the list.
                        sealBean.getMobileSealBeans().remove(infoBean.getMobileSealBean());
                        sealListAdapt.updateListView(sealBean.getMobileSealBeans());
                        ToastTool.showToastLong(MobileDeviceSealActivity1.this, "该设备印章申请成功");
                        // Must follow the removal, because it finishes the screen when that
                        // removal empties the list.
                        checkSealBeansEmpty();
                    } else {
                        if(msg.equals("999")){
                            getrelogin(MobileDeviceSealActivity1.this);
                        }else {
                            ToastTool.showToast(MobileDeviceSealActivity1.this, msg);
                        }
                    }
                }
            });
        } else {
            // The fallback of -1 is passed on unchanged when the algorithm string is not "2" or
            // "3".
            int algorithm = -1;
            if (infoBean.getMobileSealBean().getAlgorithm().equals("2")) {
                algorithm = 0;
            } else if (infoBean.getMobileSealBean().getAlgorithm().equals("3")) {
                algorithm = 1;
            }
            MobileSSLRequestTools.mobileSealApply(this, infoBean, algorithm, new MobileSSLRequestTools.MobileSealApplyInterface() {
                @Override
                public void getResult(boolean flag, String msg) {
                    if (flag) {
                        sealBean.getMobileSealBeans().remove(infoBean.getMobileSealBean());
                        sealListAdapt.updateListView(sealBean.getMobileSealBeans());
                        ToastTool.showToastLong(MobileDeviceSealActivity1.this, "此设备印章申请成功");
                        checkSealBeansEmpty();
                    } else {
                        if(msg.equals("999")){
                            getrelogin(MobileDeviceSealActivity1.this);
                        }else {
                            ToastTool.showToast(MobileDeviceSealActivity1.this, msg);
                        }
                    }
                }
            });
        }
    }

    private void checkSealBeansEmpty() {
        // Result 8000 with MobileDeviceSealFlag true tells the caller that every listed seal was
        // applied or changed.
        if (sealBean.getMobileSealBeans().size() == 0) {
            Intent intent = new Intent();
            intent.putExtra("MobileDeviceSealFlag",true);
            setResult(8000,intent);
            finish();
        }
    }

    private void toChange() {
        MobileSSLRequestTools.mobileSealChangeDevice(this, infoBean, new MobileSSLRequestTools.MobileSealChangeInterface() {
            @Override
            public void getResult(boolean flag, String msg) {
                if (flag) {
                    // A successful change removes the seal just like a successful apply, so both
                    // paths share the empty check and finish.
                    sealBean.getMobileSealBeans().remove(infoBean.getMobileSealBean());
                    sealListAdapt.updateListView(sealBean.getMobileSealBeans());
                    ToastTool.showToastLong(MobileDeviceSealActivity1.this, "此设备印章变更成功");
                    checkSealBeansEmpty();
                } else {
                    if(msg.equals("999")){
                        getrelogin(MobileDeviceSealActivity1.this);
                    }else {
                        ToastTool.showToast(MobileDeviceSealActivity1.this, msg);
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check and reset stop a second unregister, which would throw for a receiver that
        // is no longer registered.
        if (bleBroadcastReceiver != null) {
            unregisterReceiver(bleBroadcastReceiver);
            bleBroadcastReceiver = null;
        }
    }

    public class BLEConncastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any intent without the "RECEIVER_FACE" action is ignored; a matching one restarts
            // the apply flow for the seal already stored on infoBean.
            if (intent == null || !intent.getAction().equals("RECEIVER_FACE"))
                return;
            toFace(true);
        }
    }
}
