/*
 * Wraps the SDK's certificate server calls. Each public entry stores its listener in a static
 * field and starts an AsyncTask. That task's doInBackground builds a JSON body, encrypts it with
 * the license AES key, signs it through PostInfoUtils, sends it as a query string with HttpHelper
 * and decrypts the reply's "response" field. Each onPostExecute reports a failure for an empty
 * result, the "0001" value, a non-"0" code or a JSON error, and reports success with parsed data
 * for code "0". mobileCertDownload chains the device-ID lookup, applyMobileSeal and
 * downloadMobileCert, then stores one value from the seal application in SharedPreferences before
 * reporting the certificate ID.
 */
package azt.com.tools;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import azt.com.aztmobilesslsdk.EasySignSafetyAPI;
import azt.com.bean.DownloadMobileCert;
import azt.com.bean.SEMobileCertBean;
import azt.com.mobile_interface.ApplyMobileSealResult;
import azt.com.mobile_interface.CurrentDeviceIDResult;

import com.example.faceaddauth.utils.HttpHelper;
import com.fenmevo.yxd.tools.SharedPreferencesTools;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.signverify.AESSignESAUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SEMobileSSLRequestTools {
    /**
     * Static, so each downloadMobileCert call replaces the listener; each task copies the
     * listener that is current when the task is created and reports to that copy.
     */
    private static DownloadMobileCertInterface downloadMobileCertInterface;

    /**
     * Receives the outcome of one download; datas holds dataType, signCert, certId and
     * associaterId on success and is null on every failure.
     */
    public interface DownloadMobileCertInterface {
        void getResult(boolean isSuccess, String msg, HashMap<String, String> datas);
    }

    /**
     * account	账号，可以是 用户名，可以是 用户编码（字符串类型）必填
     * deviceId	设备编号（ 字符串类型）   必填
     * userType	用户类型 必填
     * p10	申请证书的p10请求（字符串类型）必填
     * keyPassword	证书解锁密码（字符串类型）必填
     * orgId	证书组织代码（字符串类型） 必填
     * renewal	是否要申请新证书（字符串） 必填
     * @param p10 证书请求p10
     * @param unlockPwd 证书解锁密码
     * @param orgid 证书组织代码
     * @param deviceId 设备号
     * @param tDownloadMobileCertInterface
     */
    public static void downloadMobileCert(String p10, String unlockPwd, String orgid, String deviceId,
                                          final DownloadMobileCertInterface tDownloadMobileCertInterface) {
        // Must be assigned before the task is constructed, because DownloadMobileCertAsyn copies
        // this static field in its field initializer.
        downloadMobileCertInterface = tDownloadMobileCertInterface;
        // Argument order matters: doInBackground reads index 0 as the URL, 1 as account, 2 as
        // deviceId, 3 as p10, 4 as keyPassword and 5 as orgId.
        new DownloadMobileCertAsyn().execute(EasySignSafetyAPI.getServicLicense().getServiceUrl(),EasySignSafetyAPI.getUserId(),deviceId,p10,unlockPwd,orgid);
    }

    /**
     * Runs the certificate download request off the UI thread and hands the parsed fields to the
     * listener captured at task creation from onPostExecute on the UI thread.
     */
    public static class DownloadMobileCertAsyn extends AsyncTask<String, Void, String> {
        private final DownloadMobileCertInterface downloadMobileCertInterface = SEMobileSSLRequestTools.downloadMobileCertInterface;

        @Override
        public String doInBackground(String... params) {
            // Only JSONException is caught here; it becomes a null result, which onPostExecute
            // reports with the generic request-error message.
            try {
                String url = params[0];
                JSONObject jsonobject = new JSONObject();
                jsonobject.put("account", params[1]);
                jsonobject.put("p10", params[3]);
                jsonobject.put("deviceId", params[2]);
                jsonobject.put("userType",EasySignSafetyAPI.getUserType());
                jsonobject.put("keyPassword", params[4]);
                jsonobject.put("orgId", params[5]);
                // renewal is always sent as "0" from this path.
                jsonobject.put("renewal", "0");

                String postinfo = jsonobject.toString();
                // The JSON body is encrypted with the license AES key, and it is this ciphertext,
                // not the plain JSON, that goes into the signed parameters built below.
                String aes = AESSignESAUtils.jiami(postinfo, EasySignSafetyAPI.getServicLicense().getAesSecretkey());

                String method = "account.mobileCert.download.cert";
                String mPostUrl = PostInfoUtils.getPostUrlInfo(method, aes);
                String result = PostInfoUtils.getPostInfoSign(mPostUrl);
                // A "0001" value from signing is returned as is, without any HTTP request, so
                // onPostExecute can report it with the signature-failure message rather than the
                // generic one.
                if (result.equals("0001")) {
                    return result;
                }

                // The signed parameter string is appended to the service URL as its query string.
                String fullurl = url +"?" +result;
                String reply = HttpHelper.request(fullurl, null);
                // An empty or null reply yields null, the same outcome as a JSON parse error.
                if (TextUtils.isEmpty(reply)) {
                    return null;
                } else {
                    JSONObject jobj = new JSONObject(reply);
                    // The reply must be a JSON object with a "response" field holding the
                    // encrypted payload; a missing field throws JSONException and ends in null.
                    String encryptedResponse = jobj.getString("response");
                    return AESSignESAUtils.jiemi(encryptedResponse,EasySignSafetyAPI.getServicLicense().getAesSecretkey());
                }


            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            // Checked before the "0001" comparison because result is null after a failed request.
            if(TextUtils.isEmpty(result)){
                downloadMobileCertInterface.getResult(false,"数据请求错误",null);
            }else {
                if(result.equals("0001")){
                    downloadMobileCertInterface.getResult(false,"签名验签失败",null);
                    return ;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.getString("code");
                    // sub_msg is required even on success: if it or code is missing, getString
                    // throws and the catch reports a failure carrying the exception message.
                    String sub_msg = jsonObject.getString("sub_msg");
                    if(code.equals("0")){
                        HashMap<String,String> datas = new HashMap<>();
                        // All four fields must be present; a single missing one turns an otherwise
                        // successful reply into a failure through the catch below.
                        datas.put("dataType",jsonObject.getString("dataType"));
                        datas.put("signCert",jsonObject.getString("signCert"));
                        datas.put("certId",jsonObject.getString("certId"));
                        datas.put("associaterId",jsonObject.getString("associaterId"));

                        downloadMobileCertInterface.getResult(true,sub_msg,datas);
                    }else {
                        // A non-"0" code passes the server's sub_msg through as the failure
                        // message.
                        downloadMobileCertInterface.getResult(false,sub_msg,null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    downloadMobileCertInterface.getResult(false,e.getMessage(),null);
                }
            }
        }
    }


    /**
     * Unlike the download task, GetDownloadMobileListAsyn reads this field only when its result
     * arrives, so the listener set by the most recent getDownloadMobileList call receives it.
     */
    private static GetDownloadMobileListInterface mobileListInterface;
    public interface GetDownloadMobileListInterface{
        /**
         * datas is the parsed certList on success and null on every failure, including an empty
         * list.
         */
        void getResult(boolean isSuccess, String msg, List<DownloadMobileCert> datas);
    }

    /**
     * account	账号，可以是 用户名，可以是 用户编码（字符串类型）必填
     * deviceId	设备编号（ 字符串类型）   必填
     * userType	用户类型 必填
     * @param deviceId 设备号
     * @param tmobileListInterface
     */
    public static void getDownloadMobileList(String deviceId,final GetDownloadMobileListInterface tmobileListInterface) {
        mobileListInterface = tmobileListInterface;
        // Parameters go in as URL, account, userType and deviceId, matching params[0] to params[3]
        // in doInBackground.
        new GetDownloadMobileListAsyn().execute(EasySignSafetyAPI.getServicLicense().getServiceUrl(),EasySignSafetyAPI.getUserId(),EasySignSafetyAPI.getUserType(),deviceId);
    }

    /**
     * Uses the same encrypt, sign, request and decrypt steps as DownloadMobileCertAsyn, with the
     * mobileCert.query.allowDownload method and a three-field body.
     */
    public static class GetDownloadMobileListAsyn extends AsyncTask<String, Void, String> {
        @Override
        public String doInBackground(String... params) {
            try {
                String url = params[0];
                JSONObject jsonobject = new JSONObject();
                jsonobject.put("account", params[1]);
                jsonobject.put("userType", params[2]);
                jsonobject.put("deviceId", params[3]);

                String postinfo = jsonobject.toString();
                String aes = AESSignESAUtils.jiami(postinfo, EasySignSafetyAPI.getServicLicense().getAesSecretkey());
                Log.i("azt", "as-->" + AESSignESAUtils.jiemi(aes, EasySignSafetyAPI.getServicLicense().getAesSecretkey()));

                String method = "mobileCert.query.allowDownload";
                String mPostUrl = PostInfoUtils.getPostUrlInfo(method, aes);
                String result = PostInfoUtils.getPostInfoSign(mPostUrl);
                if (result.equals("0001")) {
                    return result;
                }

                String fullurl = url +"?" +result;
                String reply = HttpHelper.request(fullurl, null);
                if (TextUtils.isEmpty(reply)) {
                    return null;
                } else {
                    JSONObject jobj = new JSONObject(reply);
                    String encryptedResponse = jobj.getString("response");
                    return AESSignESAUtils.jiemi(encryptedResponse,EasySignSafetyAPI.getServicLicense().getAesSecretkey());
                }


            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            if(TextUtils.isEmpty(result)){
                mobileListInterface.getResult(false,"数据请求错误",null);
            }else {
                if(result.equals("0001")){
                    mobileListInterface.getResult(false,"签名验签失败",null);
                    return ;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.getString("code");
                    String sub_msg = jsonObject.getString("sub_msg");
                    if(code.equals("0")){
                        Gson gson = new Gson();
                        // getString yields certList's JSON text, which Gson parses into a list;
                        // the TypeToken keeps the DownloadMobileCert element type.
                        List<DownloadMobileCert> details = gson.fromJson(jsonObject.getString("certList"), new TypeToken<List<DownloadMobileCert>>() {}.getType());

                        // A code "0" reply with an empty certList is still reported as a failure
                        // with the no-seal message, so every success carries at least one entry.
                        if(details.size() == 0){
                            mobileListInterface.getResult(false,"此用户暂无印模",null);
                        }else {
                            mobileListInterface.getResult(true,sub_msg,details);
                        }

                    }else {
                        mobileListInterface.getResult(false,sub_msg,null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mobileListInterface.getResult(false,e.getMessage(),null);
                }
            }
        }
    }



    private static GetMobileSignInfoInterface mobileSignInfoInterface;
    public interface GetMobileSignInfoInterface{
        /**
         * mSEMobileCertBean is null on every failure.
         */
        void getResult(boolean isSuccess, String msg, SEMobileCertBean mSEMobileCertBean);
    }

    /**
     * account	账号，可以是 用户名，可以是 用户编码（字符串类型）必填
     * deviceId	设备编号（ 字符串类型）   必填
     * sealCode	印模编码（字符串类型）   必填
     * @param deviceId 设备号
     * @param sealcode 印章编码
     * @param mSEMobileCertBean
     */
    public static void getMobileSignInfo(String deviceId,String sealcode,final GetMobileSignInfoInterface mSEMobileCertBean) {
        mobileSignInfoInterface = mSEMobileCertBean;
        // The account is not passed in here; doInBackground reads it from EasySignSafetyAPI, so
        // params hold only the URL, deviceId and sealCode.
        new GetMobileSignInfoAsyn().execute(EasySignSafetyAPI.getServicLicense().getServiceUrl(),deviceId,sealcode);
    }

    public static class GetMobileSignInfoAsyn extends AsyncTask<String, Void, String> {
        @Override
        public String doInBackground(String... params) {
            try {
                String url = params[0];
                JSONObject jsonobject = new JSONObject();
                jsonobject.put("account", EasySignSafetyAPI.getUserId());
                jsonobject.put("deviceId", params[1]);
                jsonobject.put("sealCode", params[2]);

                String postinfo = jsonobject.toString();
                String aes = AESSignESAUtils.jiami(postinfo, EasySignSafetyAPI.getServicLicense().getAesSecretkey());
                Log.i("azt", "as-->" + AESSignESAUtils.jiemi(aes, EasySignSafetyAPI.getServicLicense().getAesSecretkey()));

                String method = "account.mobileCert.signature.cert";
                String mPostUrl = PostInfoUtils.getPostUrlInfo(method, aes);
                String result = PostInfoUtils.getPostInfoSign(mPostUrl);
                if (result.equals("0001")) {
                    return result;
                }

                String fullurl = url +"?" +result;
                String reply = HttpHelper.request(fullurl, null);
                if (TextUtils.isEmpty(reply)) {
                    return null;
                } else {
                    JSONObject jobj = new JSONObject(reply);
                    String encryptedResponse = jobj.getString("response");
                    return AESSignESAUtils.jiemi(encryptedResponse,EasySignSafetyAPI.getServicLicense().getAesSecretkey());
                }


            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            if(TextUtils.isEmpty(result)){
                mobileSignInfoInterface.getResult(false,"数据请求错误",null);
            }else {
                if(result.equals("0001")){
                    mobileSignInfoInterface.getResult(false,"签名验签失败",null);
                    return ;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.getString("code");
                    String sub_msg = jsonObject.getString("sub_msg");
                    if(code.equals("0")){
                        Gson gson = new Gson();
                        // Gson fills the bean from the top-level fields of the whole decrypted
                        // reply, the same object that holds code and sub_msg.
                        SEMobileCertBean mSEMobileCertBean = gson.fromJson(result, new TypeToken<SEMobileCertBean>() {}.getType());
                        mobileSignInfoInterface.getResult(true,sub_msg,mSEMobileCertBean);
                    }else {
                        mobileSignInfoInterface.getResult(false,sub_msg,null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mobileSignInfoInterface.getResult(false,e.getMessage(),null);
                }
            }
        }
    }


    /**
     * Listener for the mobileCertDownload chain; it receives either the trimmed certId on success
     * or an error message.
     */
    private static MobileCertDownloadInterface applyInterface;
    /**
     * 下载移动证书
     * @param mActivity
     * @param associaterId
     * @param sealType
     * @param mobileCertDownloadInterface
     */
    public static void mobileCertDownload(final Activity mActivity, final String associaterId, final int sealType, final MobileCertDownloadInterface mobileCertDownloadInterface){
        // Held statically only until mobileSealApply copies it for its own chain, so a later
        // mobileCertDownload call does not redirect an earlier chain's result.
        applyInterface = mobileCertDownloadInterface;
        // sealType becomes the certType handed to applyMobileSeal.
        mobileSealApply(mActivity,associaterId,sealType);
    }

    private static void mobileSealApply(final Activity mActivity, final String associaterId, final int certType){
        final MobileCertDownloadInterface applyInterface = SEMobileSSLRequestTools.applyInterface;
        EasySignSafetyAPI.currentDeviceID(mActivity, new CurrentDeviceIDResult() {
            @Override
            public void getResult(String result, String errmsg, final String deviceId) {
                // Any result other than "0000" ends the chain here with a failure callback.
                if(result.equals("0000")){
                    //获取ID成功
                    EasySignSafetyAPI.applyMobileSeal(mActivity,certType, new ApplyMobileSealResult() {

                        @Override
                        public void getResult(boolean isSuccess, String s, final String[] strings) {
                            // strings is used by index: [0] is stored after the download, [1] is
                            // sent as the unlock password and [2] as the p10 request.
                            if(isSuccess){
                                // The caller's associaterId goes in the orgid position, so it
                                // reaches the server as orgId; deviceId comes from the lookup
                                // above.
                                downloadMobileCert(strings[2],strings[1],associaterId,deviceId, new DownloadMobileCertInterface() {
                                    @Override
                                    public void getResult(boolean isSuccess, String msg, HashMap<String, String> datas) {
                                        if(isSuccess){
                                            // The storage key joins the trimmed associaterId and
                                            // certId from the download reply, e.g. "A1" and "C9"
                                            // give "A1C9".
                                            String prvateID = datas.get("associaterId").trim() + datas.get("certId").trim();
                                            // strings[0] is saved only after the certificate
                                            // download succeeds; a false return ends the chain
                                            // with the storage-error message instead of the
                                            // certId.
                                            boolean save = SharedPreferencesTools.saveFirstPrivateKey(mActivity,prvateID, strings[0]);

                                            if(save){
                                                // On success, the trimmed certId is delivered in the
                                                // msg argument.
                                                applyInterface.getResult(true,datas.get("certId").trim());
                                            }else {
                                                applyInterface.getResult(false,"存储异常");
                                            }
                                        }else {
                                            applyInterface.getResult(false,msg);
                                        }
                                    }
                                });
                            }else {
                                // A failed seal application forwards its message s and skips the
                                // download entirely.
                                applyInterface.getResult(false,s);
                            }
                        }
                    });
                }else {
                    applyInterface.getResult(false,errmsg);
                }
            }
        });
    }

    /**
     * msg carries the certId on success and an error text on failure.
     */
    public interface MobileCertDownloadInterface{
        void getResult(boolean isSuccess, String msg);
    }

}
