package com.fenmevo.yxd.activity.homePage;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.fenmevo.yxd.bean.BackDate;
import com.fenmevo.yxd.bean.LoginSuccessInfo;
import com.fenmevo.yxd.data.BaseData;
import com.fenmevo.yxd.manage.AppManager;
import com.fenmevo.yxd.tools.HttpSender;
import com.fenmevo.yxd.tools.SharedPreferencesTools;
import com.fenmevo.yxd.tools.gsonUtil;
import com.fenmevo.yxd.yxd_interface.OnHttpResListener;

import org.melrodex.AnySignApp;
import org.melrodex.pdfdroid.analysis.AES;
import org.melrodex.pdfdroid.analysis.Xmlread;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * Base for the home page fragments. It gives them a way to send the user back to MainActivity when
 * the session has to be restored.
 */
public class BaseFrg extends Fragment {


    /**
     * Relaunches MainActivity with the saved frgId, so MainActivity can tell a relaunch from a
     * fresh start. The new activity is started before the user is cleared and the host activity is
     * finished.
     */
    public void getrelogin(Context context){
        String mFrgId = SharedPreferencesTools.getFrgId(context);
        Intent i = new Intent(context, MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("frgId",mFrgId);
        startActivity(i);
        AnySignApp.getInstance().clearUser();
        getActivity().finish();
    }

    /**
     * Logs in again using the stored login name and password together with the AES-encrypted
     * device UUID. The request JSON is passed through Xmlread.getFromBASE64ByteEncode before it is
     * posted.
     */
    private void getLogin(Context context) {
        String uuid = BaseData.getMyUUID();
        String ljloginname = SharedPreferencesTools.getsaveLoginnameinfo(getActivity());
        String ljpassword = SharedPreferencesTools.getsaveLoginpwdinfo(getActivity());
        String encodeUuid = AES.jiami(uuid);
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
                getActivity(), new OnHttpResListener() {
            @Override
            public void onSuccess(String xml) {
                BackDate date = gsonUtil.getInstance().json2Bean(xml, BackDate.class);
                String msg = date.getMsg();
                String status = date.getStatus();
                String data = date.getData().toString();
                // Only status "0000" counts as success. Any other status shows the server's msg as
                // a toast and stays on the current screen.
                if (status.equals("0000")) {
                    LoginSuccessInfo loginSuccessInfo = gsonUtil.getInstance().json2Bean(data, LoginSuccessInfo.class);
                    // The new token is saved before MainActivity starts, so the new screen reads
                    // the new token.
                    SharedPreferencesTools.saveToken(getActivity(), loginSuccessInfo.getToken());
                    String mFrgId = SharedPreferencesTools.getFrgId(context);
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    intent.putExtra("frgId", mFrgId);
                    startActivity(intent);
                    AppManager.getAppManager().finishAllActivity();
                    getActivity().finish();
                } else {
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                }
            }

            // Errors and cancellations are ignored and give the user no feedback.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished(String s) {

            }
        });
        httpSender.send(HttpSender.HttpMode.Post);
    }
}
