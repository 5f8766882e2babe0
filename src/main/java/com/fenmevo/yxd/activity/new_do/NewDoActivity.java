/*
 * Shows the packages a user can buy for a new application and passes the chosen one to the next
 * step. On create it binds the views, sets up the list click handler and posts a request to the
 * apply-info endpoint with productType "7" and the stored session id. A code 0 reply is parsed
 * into comboBean, and only packages whose dateType is "2" go into combos and the list adapter.
 * Tapping a row moves the check mark, stores that row in productBean and shows its years and
 * price. The apply button needs both comboBean and productBean: it fills the shared
 * DataSourceCache seal data and price, then starts the next screen.
 */
package com.fenmevo.yxd.activity.new_do;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fenmevo.yxd.R;
import com.fenmevo.yxd.activity.BaseActivity;
import com.fenmevo.yxd.adapter.NewDoComboAdapter;
import com.fenmevo.yxd.bean.BusinessBaseData;
import com.fenmevo.yxd.bean.CreatSealBean;
import com.fenmevo.yxd.bean.NewDoComboBean;
import com.fenmevo.yxd.data.BaseData;
import com.fenmevo.yxd.data.DataSourceCache;
import com.fenmevo.yxd.tools.HttpSender;
import com.fenmevo.yxd.tools.SharedPreferencesTools;
import com.fenmevo.yxd.tools.ToastTool;
import azt.com.tools.gsonUtil;
import app.listener.HttpCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class NewDoActivity extends BaseActivity {
    @BindView(R.id.tv_new_do_combo_hint)
    TextView tvNewDoComboHint;
    @BindView(R.id.lv_new_do_combo)
    ListView lvNewDoCombo;
    @BindView(R.id.lin_new_do_apply)
    Button linNewDoApply;
    @BindView(R.id.tv_new_do_combo_price)
    TextView tvNewDoComboPrice;
    /**
     * Created only when a reply yields at least one package, so it stays null until then; rows,
     * and therefore item clicks that call updateListView on it, exist only after it is set.
     */
    private NewDoComboAdapter comboAdapter;
    /**
     * Filtered packages backing the list; the position from the click listener indexes straight
     * into this list.
     */
    private List<NewDoComboBean.ProductpackageListBean> combos = new ArrayList<>();
    @BindView(R.id.new_do_combo_time)
    TextView newDoComboTime;
    /**
     * Parsed data of the last code 0 reply; the apply handler reads the user's name, phone and
     * card number from it.
     */
    private NewDoComboBean comboBean;
    /**
     * Null until a row is tapped; the apply handler goes no further while it stays null.
     */
    private NewDoComboBean.ProductpackageListBean productBean = null;
    /**
     * Index of the row currently checked. It starts at 0, so the first tap clears row 0's flag,
     * which changes nothing if row 0 was not checked; tapping row 2 next clears row 0, checks row
     * 2 and sets this to 2.
     */
    private int chooseInt = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_do_activity);
        setTitleBar("新办", R.drawable.yqt_back_arrow, 0);
        // Binding must come before initData, which attaches the listener to lvNewDoCombo; before
        // binding that field is still null.
        ButterKnife.bind(this);
        initData();
        //获取套餐信息
        getApplyInfo("7");
    }

    /**
     * Only registers the row click handler; the list content arrives later from getApplyInfo.
     */
    public void initData() {
        lvNewDoCombo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                productBean = combos.get(position);
                //将原来选中的改成未选中
                combos.get(chooseInt).setCheck(false);
                combos.get(position).setCheck(true);
                comboAdapter.updateListView(combos);


                //记录当前所选中的数据
                chooseInt = position;
                // buyNum is shown as years: a buyNum of 3 gives "3年" here and the hint
                // "第一次签发成功后3年内有效"; the price is appended to an empty string to turn it into text.
                newDoComboTime.setText(productBean.getBuyNum() + "年");
                tvNewDoComboHint.setText("第一次签发成功后" + productBean.getBuyNum() + "年内有效");
                tvNewDoComboPrice.setText(productBean.getPrice() + "");
            }
        });
    }

    /**
     * 用户详情
     */
    private void getApplyInfo(String productType) {
        JSONObject json = new JSONObject();
        // A JSONException from put is only logged, and the request still goes out with whatever
        // keys were added.
        try {
            json.put("productType", productType);
            json.put("umspSessionId", SharedPreferencesTools.getSessionId(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sent in Multi mode with an empty label; the reply is handled in onSuccess below.
        HttpSender sender_main = new HttpSender(BaseData.getBussinessURL("/mobile/apply/user/apply-info"), "", json.toString(), this, new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                BusinessBaseData bean = gsonUtil.getInstance().json2Bean(result, BusinessBaseData.class);
                String msg = bean.getMessage();
                int code = bean.getCode();
                // The data part is turned back into a string so it can be parsed a second time
                // into the package bean.
                String data = bean.getData() == null ? null : bean.getData().toString();
                if (code == 0) {
                    comboBean = gsonUtil.getInstance().json2Bean(data, NewDoComboBean.class);

                    // Clearing first keeps a repeated reply from adding its packages to the old
                    // ones.
                    combos.clear();
                    for (NewDoComboBean.ProductpackageListBean productpackage : comboBean.getProductpackageList()) {
                        // Only packages with dateType "2" are offered; the rest of the reply's
                        // list is dropped.
                        if (productpackage.getDateType().equals("2")) {
                            combos.add(productpackage);
                        }
                    }

                    // With no matching package no adapter is set, and a toast says none are
                    // available.
                    if (combos.size() > 0) {
                        comboAdapter = new NewDoComboAdapter(NewDoActivity.this, combos);
                        lvNewDoCombo.setAdapter(comboAdapter);
                    } else {
                        ToastTool.showToast(NewDoActivity.this, "无可选套餐");
                    }
                } else if (code == 666) {
                    getrelogin(NewDoActivity.this);
                } else {
                    ToastTool.showToast(NewDoActivity.this, msg);
                }


            }

            @Override
            public void onError(Throwable e, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished(String result) {

            }
        }, false);
        sender_main.send(HttpSender.HttpMode.Multi);
    }

    /**
     * 获取价格
     */
    private void getProducts() {
        JSONObject json = new JSONObject();
        try {
            json.put("sealType", "2");
            json.put("umspSessionId", SharedPreferencesTools.getSessionId(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpSender sender_main = new HttpSender(BaseData.getBussinessURL("/mobile/apply/products"), "", json.toString(), this, new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                BusinessBaseData bean = gsonUtil.getInstance().json2Bean(result, BusinessBaseData.class);
                String msg = bean.getMessage();
                int code = bean.getCode();
                if (code == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        jsonObject.getJSONObject("data").getJSONArray("products");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                } else if (code == 666) {
                    getrelogin(NewDoActivity.this);
                } else {
                    ToastTool.showToast(NewDoActivity.this, msg);
                }


            }

            @Override
            public void onError(Throwable e, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished(String result) {

            }
        }, false);
        sender_main.send(HttpSender.HttpMode.Multi);
    }


    @OnClick({R.id.lin_new_do_apply})
    public void onViewClicked(View view) {
        if (view.getId() == R.id.lin_new_do_apply) {
            // Nothing is cached or started until a package is chosen; a tap before that only shows
            // a toast.
            if (productBean != null) {
                // A new CreatSealBean replaces whatever the shared cache held before, so later
                // screens read only this choice's user data, count and price.
                DataSourceCache.creatSealBean = new CreatSealBean();
                DataSourceCache.creatSealBean.setUserName(comboBean.getUserName());
                DataSourceCache.creatSealBean.setMobile(comboBean.getUserPhone());
                DataSourceCache.creatSealBean.setIdcardNumber(comboBean.getUserCardNum());
                DataSourceCache.creatSealBean.setProductType("9");
                DataSourceCache.creatSealBean.setBuyNumber(productBean.getBuyNum());
                DataSourceCache.creatSealBean.setPrice(productBean.getPrice());
                // The price goes both into the seal bean and into DataSourceCache.payPrice.
                DataSourceCache.payPrice = productBean.getPrice();
                Intent intent = new Intent();
                // comboBean also travels as an extra, so the receiving screen gets the whole
                // parsed reply and not just the cached fields.
                intent.putExtra("NewDoComboBean", comboBean);
                // The intent names no screen, and starting one that nothing resolves throws, so it
                // is started only when an activity answers.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
            } else {
                ToastTool.showToast(NewDoActivity.this, "请选择需要购买套餐");
            }
        }
    }
}
