/*
 * Hosts the home screen, where a two-tab bottom bar (app center and "mine") swaps fragments into
 * layFrame. onCreate picks the first fragment from the intent extras. A start carrying frgId marks
 * the activity active and may show a session dialog that cannot be cancelled. The dialog's relogin
 * button runs getLogin, which posts the stored credentials. On status "0000", getLogin saves the
 * new token and restarts MainActivity with the saved frgId and relogin=true, so the new instance
 * skips the dialog. Pressing back exits only on a second press within waitTime.
 */
package com.fenmevo.yxd.activity.homePage;

import org.melrodex.AnySignApp;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ashokvarma.bottomnavigation.TextBadgeItem;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.fenmevo.yxd.R;
import com.fenmevo.yxd.activity.BaseActivity;
import com.fenmevo.yxd.bean.BackDate;
import com.fenmevo.yxd.bean.LoginSuccessInfo;
import com.fenmevo.yxd.data.BaseData;
import com.fenmevo.yxd.tools.FileUtil;
import com.fenmevo.yxd.tools.HttpSender;
import app.log.Logger;
import com.fenmevo.yxd.tools.SharedPreferencesTools;
import com.fenmevo.yxd.tools.ToastTool;
import azt.com.tools.gsonUtil;
import com.fenmevo.yxd.yxd_interface.ToMain;

import java.lang.reflect.Field;

import app.listener.HttpCallback;
import org.json.JSONException;
import org.json.JSONObject;
import org.melrodex.pdfdroid.analysis.AES;
import org.melrodex.pdfdroid.analysis.Xmlread;
import org.xutils.common.Callback;

public class MainActivity extends BaseActivity implements BottomNavigationBar.OnTabSelectedListener,ToMain {

    private BottomNavigationBar bottomNavigationBar;
    private AppCenterFragment appcenterfragment;
    private MyFragment myfragment;

    /**
     * One-shot launch flag: it is handed to the first app center fragment built in onTabSelected
     * and then cleared.
     */
    private Boolean logincome;
    private Boolean message_to;

    private Boolean logincome_contact;

    /**
     * Time of the last back press that showed the exit toast; starting at 0 means the first press
     * always shows the toast.
     */
    private long touchTime = 0L;
    /**
     * Window in milliseconds within which a second back press exits the app.
     */
    private long waitTime = 2000L;
    private com.fenmevo.yxd.manage.UpdateManager mUpdateManager;
    /**
     * One-shot flag like logincome, but for the "mine" tab.
     */
    private Boolean logincome_my;
    TextBadgeItem numberBadgeItem;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.homepage);
        bottomNavigationBar = findViewById(R.id.bottom_navigation_bar);
        bottomNavigationBar.setMode(BottomNavigationBar.MODE_FIXED);
        bottomNavigationBar.setBackgroundStyle(BottomNavigationBar.BACKGROUND_STYLE_STATIC);
        /*
         * 显示角标
         * */
       numberBadgeItem = new TextBadgeItem()
                .setBorderWidth(2)
                .setBackgroundColor(Color.RED)
                .setText("5")
                .setHideOnSelect(true)
                .hide();


        BottomNavigationItem msgItem = new BottomNavigationItem(R.mipmap.icon_yyzx, "应用中心")
                .setActiveColorResource(R.color.bottomnavigation_blue);
        BottomNavigationItem myItem = new BottomNavigationItem(R.mipmap.icon_my, "我的")
                .setActiveColorResource(R.color.bottomnavigation_blue);

        // initialise() builds the tab views from the added items, so it must follow both addItem
        // calls.
        bottomNavigationBar.addItem(msgItem)
                .addItem(myItem)
                .setFirstSelectedPosition(0)
                .initialise();

        // Called after initialise() because it restyles the tab views that initialise() creates.
        setBottomNavigationItem(5,0);
        bottomNavigationBar.setTabSelectedListener(this);

        Intent intent = getIntent();
        // Any extra that is missing defaults to false.
        logincome = intent.getBooleanExtra("logincome", false);
        message_to = intent.getBooleanExtra("message_to", false);
        logincome_contact = intent.getBooleanExtra("logincome_contact",false);
        logincome_my = intent.getBooleanExtra("logincome_my",false);

        // Only a start that carries frgId takes this path, such as the restart from getLogin; it
        // marks the activity active and skips the version check.
        if (intent.getStringExtra("frgId") != null) {
            this.setIsActive(true);
            String frgId = intent.getStringExtra("frgId");
            // The relogin restart sets relogin to true, so that instance shows no session dialog.
            // For example, frgId "2" with relogin true shows the "mine" tab silently, while frgId
            // "1" without relogin shows the app center plus the dialog.
            boolean showSessionDialog = !intent.getBooleanExtra("relogin", false);
            // "0" and "3" leave the frame as it is
            if ("2".equals(frgId)) {
                setDefaultFragment2(showSessionDialog);
            } else if (!"0".equals(frgId) && !"3".equals(frgId)) {
                setDefaultFragment(showSessionDialog);
            }
        } else {
            // A plain launch shows the app center with no dialog and then runs the version check.
            setDefaultFragment(false);
            checkAppVersion();
        }
        // Runs on every creation, whichever path was taken above.
        FileUtil.deletepdfcacheFile();
    }

    /*
    *
    * 设置消息导航栏字体大小
    * */

    private void setBottomNavigationItem(int i, int j) {
        // getDeclaredFields lists only fields declared on the bar's own class; if none is named
        // mTabContainer, nothing matches and the tabs keep the library's styling.
        Field[] fs = bottomNavigationBar.getClass().getDeclaredFields();
        for (int i1 = 0; i1 < fs.length; i1++) {
            Field f = fs[i1];
            // Needed before f.get, since the container field is private to the library.
            f.setAccessible(true);
            if(f.getName().equals("mTabContainer")){
                try {
                    LinearLayout tabContainer = (LinearLayout) f.get(bottomNavigationBar);
                    for ( i=0; i< tabContainer.getChildCount();i++){
                        View tabView = tabContainer.getChildAt(i);
                        final TextView labelView = tabView.findViewById(R.id.fixed_bottom_navigation_title);
                        labelView.setTextSize(12);  //此处设置大小
                        final ImageView iconView = tabView.findViewById(R.id.fixed_bottom_navigation_icon);
                        // New wrap-content parameters replace the icon's own, centering the icon
                        // in its frame.
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.gravity = Gravity.CENTER;
                        // setMargins takes pixels, so these gaps do not scale with screen density.
                        layoutParams.setMargins(0,10,0,8);  //此处设置图标边距
                        iconView.setLayoutParams(layoutParams);
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }




    public void toAuthOther() {
        // Nothing happens unless login info is stored.
        if(!TextUtils.isEmpty(SharedPreferencesTools.getsaveLogininfo(this))){
            LoginSuccessInfo loginSuccessInfo = gsonUtil.getInstance().json2Bean(SharedPreferencesTools.getsaveLogininfo(this), LoginSuccessInfo.class);
            String authState = loginSuccessInfo.getAuditstate();
            Intent intent = new Intent();
            // Only user types 3 and 4 go on to the audit-state check.
            if (loginSuccessInfo.getUserType()!=2 && (loginSuccessInfo.getUserType()==3||loginSuccessInfo.getUserType()==4)){
                // The intent names no screen, so it is started only when an activity answers.
                if (authState.equals("0") && intent.resolveActivity(getPackageManager()) != null){
                    startActivity(intent);
                }
            }

        }
    }

    @Override
    public void onTabSelected(int position) {
        // Each selection builds a new fragment that replaces whatever is in layFrame; a position
        // other than 0 or 1 commits an empty transaction.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        Bundle bundle;
        switch (position) {
            case 0:
                appcenterfragment = AppCenterFragment.newInstance("应用中心");
                bundle = new Bundle();
                bundle.putBoolean("logincome",logincome);
                appcenterfragment.setArguments(bundle);
                // Because the flag is cleared right after it is handed over, only the first app
                // center built sees true; switching to "mine" and back passes false.
                logincome = false;
                transaction.replace(R.id.layFrame, appcenterfragment);
                break;
            case 1:
                myfragment = MyFragment.newInstance("我的");
                bundle = new Bundle();
                bundle.putBoolean("logincome_my",logincome_my);
                myfragment.setArguments(bundle);
                // Same one-shot handling for the "mine" tab's flag.
                logincome_my = false;
                transaction.replace(R.id.layFrame, myfragment);
                break;
        }
        transaction.commit();
    }

    @Override
    public void onTabUnselected(int position) {

    }

    @Override
    public void onTabReselected(int position) {

    }

    @Override
    protected void onResume() {
        Logger.d("=========onResume=========");
        super.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
        Logger.d("=========onPause=========");
    }
    @Override
    protected void onStop() {
        Logger.d("=========onStop=========");
        super.onStop();
    }
    @Override
    public void onBackPressed() {
        // Example: a press at 10000 ms shows the toast and stores 10000. A press at 11500 comes
        // 1500 ms later, under 2000, so the app exits; a press at 12500 instead would show the
        // toast again.
        long currentTime = System.currentTimeMillis();
        if((currentTime - touchTime)>=waitTime){
            ToastTool.showToast(this, "再按一次退出");
            touchTime = currentTime;
        }else{
            // finish() alone would leave the process running; System.exit and killProcess end it.
            finish();
            System.exit(0);
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * Reached only on a plain launch, one without a frgId extra.
     */
    public void checkAppVersion(){
        mUpdateManager = new com.fenmevo.yxd.manage.UpdateManager(MainActivity.this);
        //检测更新
        updateApp(com.fenmevo.yxd.tools.UpdateUtil.getUpdateInfo(this));
    }

    @Override
    public void toMain(boolean isActive) {
        // Only true is forwarded, so this method never clears the active state.
        if (isActive) {
            this.setIsActive(isActive);
        }
    }

    private void updateApp(String patchVersion) {
    }

    /**
     * The app center made here gets no arguments, so it sees no logincome flag; selectTab(0) keeps
     * the bar in step with the fragment shown.
     */
    private void setDefaultFragment(boolean isActive) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        appcenterfragment = AppCenterFragment.newInstance("应用中心");
        transaction.replace(R.id.layFrame, appcenterfragment);
        transaction.commit();
        bottomNavigationBar.selectTab(0);
        if (isActive) {
            showdialog();
        }
    }

    /**
     * Same as setDefaultFragment, but for the "mine" tab at position 1.
     */
    private void setDefaultFragment2(boolean isActive) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.layFrame, MyFragment.newInstance("我的"));
        transaction.commit();
        bottomNavigationBar.selectTab(1);
        if (isActive) {
            showdialog();
        }
    }

    /**
     * Shows MyFragment under the title "联系人" while selecting tab 1.
     */
    private void setDefaultFragment3(boolean isActive) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.layFrame, MyFragment.newInstance("联系人"));
        transaction.commit();
        bottomNavigationBar.selectTab(1);
        if (isActive) {
            showdialog();
        }
    }

    /**
     * The dialog cannot be cancelled, so it stays up until one of its two buttons is pressed.
     */
    private void showdialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_launcher)
                .setTitle("提示")
                .setMessage("您的账号长时间未操作或已在其它设备登录。如非本人操作，则密码可能已泄漏，建议修改密码！")
                .setCancelable(false)
                .setNegativeButton("重新登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Logs in again with the stored credentials; on success the activity
                        // restarts, and on a network error the dialog comes back.
                        MainActivity.this.getLogin(MainActivity.this);
                    }
                })
                .setNeutralButton("退出应用", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Exiting clears all stored info and the gesture hash, tears down the
                        // app's activities through AnySignApp, and resets the BaseData login
                        // fields before finishing.
                        SharedPreferencesTools.clearAllInfo(MainActivity.this);
                        SharedPreferencesTools.saveGesturesMd5(MainActivity.this, "");
                        AnySignApp.getInstance().onDestoryAll();
                        BaseData.isLogin = false;
                        BaseData.thirtpartyfilepath = null;
                        finish();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void getLogin(final Context context) {
        // The device UUID goes through AES.jiami before it is sent; the name and password are sent
        // as stored.
        String uuid = BaseData.getMyUUID();
        String ljloginname = SharedPreferencesTools.getsaveLoginnameinfo(MainActivity.this);
        String ljpassword = SharedPreferencesTools.getsaveLoginpwdinfo(MainActivity.this);
        String encodeUuid = AES.jiami(uuid);
        // Request shape: {"method":"login","req":{loginName, password, uuid, deviceType "1",
        // registrationID ""}}; the JSON string is then passed through
        // Xmlread.getFromBASE64ByteEncode before it is posted to BASE_URL.
        JSONObject Josnsend = new JSONObject();
        JSONObject JosnBody = new JSONObject();
        try {
            Josnsend.put("method", "login");
            JosnBody.put("loginName", ljloginname);
            JosnBody.put("password", ljpassword);
            JosnBody.put("uuid", encodeUuid);
            JosnBody.put("deviceType", "1");
            JosnBody.put("registrationID", "");
            Josnsend.put("req", JosnBody);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpSender httpSender = new HttpSender(BaseData.BASE_URL, "BaseFrg", Xmlread.getFromBASE64ByteEncode(Josnsend.toString()),
                MainActivity.this, new HttpCallback() {
            @Override
            public void onSuccess(String xml) {
                BackDate date = gsonUtil.getInstance().json2Bean(xml, BackDate.class);
                String msg = date.getMsg();
                String status = date.getStatus();
                String data = date.getData() == null ? null : date.getData().toString();
                // status must be present in the reply, since equals is called on it. "0000" is the
                // only success status; any other status shows the server's msg in a toast and
                // leaves the activity as it is.
                if (status.equals("0000")) {
                    LoginSuccessInfo loginSuccessInfo = gsonUtil.getInstance().json2Bean(data, LoginSuccessInfo.class);
                    // Only the token from the new login info is saved here.
                    SharedPreferencesTools.saveToken(MainActivity.this, loginSuccessInfo.getToken());
                    // This is the id saved by the fragment that was showing, such as "3" from the
                    // contacts fragment; a null id would send the new instance down the
                    // plain-launch path.
                    String mFrgId = SharedPreferencesTools.getFrgId(context);
                    Intent intent = new Intent(MainActivity.this, MainActivity.class);
                    intent.putExtra("frgId", mFrgId);
                    // Tells the new instance not to show the session dialog again.
                    intent.putExtra("relogin", true);
                    startActivity(intent);
                    AnySignApp.getInstance().finishAllActivity();
                    finish();
                } else {
                    Toast.makeText(MainActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            }

            // Errors show a toast and the session dialog again; cancellations are ignored.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(MainActivity.this, "网络异常，请重试", Toast.LENGTH_SHORT).show();
                showdialog();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished(String s) {

            }
        });
        // Sends the request as a POST; the results arrive through the callback above.
        httpSender.send(HttpSender.HttpMode.Post);
    }
}
