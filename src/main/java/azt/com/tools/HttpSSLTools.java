/*
 * Builds JSON requests for a remote certificate service from the settings in an
 * EasySignSafetyObject and posts them over HTTP, returning the reply as a string. The gateway
 * calls (testCommit, revokeCert, getSignResult, getCertList, testGet) put version, account,
 * password, businessId and a method name at the top level, with call data under bizContent. They
 * pass the JSON text through Base64Utils before posting to serviceUrl plus "/api/gateway.do", then
 * pass the reply back through Base64Utils. The cert-operation calls (toGetCert, toGetInfo) instead
 * frame AES.jiami output with marker tags and unwrap the reply with resultJsonAnalysis. Each sends
 * through the private post method and returns "" when any step throws.
 */
package azt.com.tools;

import android.content.Context;

import azt.com.bean.EasySignSafetyObject;
import azt.com.scan.decryption.AES;

import com.fenmevo.yxd.common.Base64Utils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class HttpSSLTools {


    /**
     * Posts gateway method "temporary.put.pc.data" with data as pcData under a fixed uuid; testGet
     * sends the same uuid.
     */
    public static String testCommit(EasySignSafetyObject obj, String data) {
        String resultGet = "";


        try {
            JSONObject request = new JSONObject();
            request.put("version", obj.getVersion());
            request.put("method", "temporary.put.pc.data");
            request.put("account", obj.getAccout());
            request.put("password", obj.getPassword());
            request.put("businessId", obj.getBusinessId());
            JSONObject bizContent = new JSONObject();
            bizContent.put("uuid", "1234567890");
            bizContent.put("pcData", data);
            request.put("bizContent", bizContent);
            // The JSON text goes through Base64Utils.getFromBASE64EncodeStr as the body, and the
            // string post returns goes to getFromBASE64StringUtf; if either throws, resultGet
            // stays "".
            resultGet = Base64Utils.getFromBASE64StringUtf(post(obj.getServiceUrl() + "/api/gateway.do", Base64Utils.getFromBASE64EncodeStr(request.toString()), "application/json"));

        } catch (Exception e) {
            e.printStackTrace();
        }


        return resultGet;
    }

    /**
     * Asks the gateway ("user.ud.cert.revoke") to revoke for obj's user and device ids; only
     * deviceName and revokeReason go through getFromBASE64ByteGBKEncode.
     */
    public static String revokeCert(EasySignSafetyObject obj) {

        String resultGet = "";

        try {
            JSONObject request = new JSONObject();
            request.put("version", obj.getVersion());
            request.put("businessId", obj.getBusinessId());
            request.put("account", obj.getAccout());
            request.put("password", obj.getPassword());
            request.put("method", "user.ud.cert.revoke");
            JSONObject bizContent = new JSONObject();
            bizContent.put("clientUserId", obj.getUserId());
            bizContent.put("deviceId", obj.getDeviceId());
            bizContent.put("deviceName", Base64Utils.getFromBASE64ByteGBKEncode(obj.getDeviceName()));
            bizContent.put("revokeReason", Base64Utils.getFromBASE64ByteGBKEncode(obj.getRevokeReason()));
            request.put("bizContent", bizContent);
            resultGet = Base64Utils.getFromBASE64StringUtf(post(obj.getServiceUrl() + "/api/gateway.do", Base64Utils.getFromBASE64EncodeStr(request.toString()), "application/json"));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return resultGet;
    }

    /**
     * 获取签名状态  成功 失败
     *
     * @param obj
     * @param bizId
     * @param p7bData
     */
    public static String getSignResult(EasySignSafetyObject obj, String bizId, String p7bData) {
        String resultGet = "";


        try {
            JSONObject request = new JSONObject();
            request.put("version", obj.getVersion());
            // businessId comes from the bizId argument rather than obj.getBusinessId() as in the
            // other gateway calls, so the caller chooses the business id sent with p7bData.
            request.put("businessId", bizId);
            request.put("account", obj.getAccout());
            request.put("password", obj.getPassword());
            request.put("method", "user.ukey.cert.authc");
            JSONObject bizContent = new JSONObject();

            bizContent.put("p7bData", p7bData);
            request.put("bizContent", bizContent);

            resultGet = Base64Utils.getFromBASE64StringUtf(post(obj.getServiceUrl() + "/api/gateway.do", Base64Utils.getFromBASE64EncodeStr(request.toString()), "application/json"));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultGet;
    }

    /**
     * Queries "user.ud.cert.list.query" for obj's user and device ids; the device name sent is
     * this handset's android.os.Build.MODEL, not a value from obj.
     */
    public static String getCertList(Context context, EasySignSafetyObject obj) {
        String resultGet = "";


        try {
            JSONObject request = new JSONObject();
            request.put("version", obj.getVersion());
            request.put("businessId", obj.getBusinessId());
            request.put("account", obj.getAccout());
            request.put("password", obj.getPassword());
            request.put("method", "user.ud.cert.list.query");
            JSONObject bizContent = new JSONObject();
            bizContent.put("clientUserId", obj.getUserId());
            bizContent.put("deviceId", obj.getDeviceId());
            bizContent.put("deviceName", Base64Utils.getFromBASE64ByteGBKEncode(android.os.Build.MODEL));
            request.put("bizContent", bizContent);

            resultGet = Base64Utils.getFromBASE64StringUtf(post(obj.getServiceUrl() + "/api/gateway.do", Base64Utils.getFromBASE64EncodeStr(request.toString()), "application/json"));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultGet;
    }

    /**
     * Posts "temporary.get.mobile.data" with the same fixed uuid as testCommit and no other
     * payload.
     */
    public static String testGet(EasySignSafetyObject obj) {
        String resultGet = "";


        try {
            JSONObject request = new JSONObject();
            request.put("version", obj.getVersion());
            request.put("method", "temporary.get.mobile.data");
            request.put("account", obj.getAccout());
            request.put("password", obj.getPassword());
            request.put("businessId", obj.getBusinessId());
            JSONObject bizContent = new JSONObject();
            bizContent.put("uuid", "1234567890");
            request.put("bizContent", bizContent);
            resultGet = Base64Utils.getFromBASE64StringUtf(post(obj.getServiceUrl() + "/api/gateway.do", Base64Utils.getFromBASE64EncodeStr(request.toString()), "application/json"));

        } catch (Exception e) {
            e.printStackTrace();
        }


        return resultGet;
    }


    /**
     * Sends opEvent "1": the outer object carries credentials and client details, and certApplyVO
     * carries the applicant, pkcs10 as "pubkey", secIndex as "prikeySection" and a fixed years
     * value of 1.
     */
    public static String toGetCert(Context context, EasySignSafetyObject obj, String pkcs10, String secIndex) {
        String json = "";
        try {
            JSONObject toServer = new JSONObject();
            toServer.put("opEvent", "1");
            toServer.put("account", obj.getAccout());
            toServer.put("password", obj.getPassword());
            toServer.put("ip", obj.getIp());
            toServer.put("mac", obj.getMac());
            toServer.put("version", obj.getVersion());
            toServer.put("osVersion", obj.getOsVersion());
            toServer.put("termainal", "android");
            JSONObject toCertJson = new JSONObject();
            toCertJson.put("businessId", obj.getBusinessId());
            // Device id is taken from InfoUtil.getPhoneIMEI(context) here, not from
            // obj.getDeviceId() as in the gateway calls.
            toCertJson.put("deviceId", InfoUtil.getPhoneIMEI(context));
            toCertJson.put("deviceName", Base64Utils.getFromBASE64ByteGBKEncode(android.os.Build.MODEL));
            toCertJson.put("userType", "1");
            toCertJson.put("userName", obj.getUserName());
            toCertJson.put("idNumber", obj.getIdNumber());
            toCertJson.put("clientUserId", obj.getUserId());
            toCertJson.put("prikeySection", secIndex);
            toCertJson.put("pubkey", pkcs10);
            // certAlgm 0 sends "SM2" and 1 sends "RSA"; any other value leaves the certAlgm key
            // out of certApplyVO.
            if (obj.getCertAlgm() == 0) {
                toCertJson.put("certAlgm", "SM2");
            } else if (obj.getCertAlgm() == 1) {
                toCertJson.put("certAlgm", "RSA");
            }
            toCertJson.put("accessPwd", obj.getAccessPwd());
            toCertJson.put("years", 1);
            toServer.put("certApplyVO", toCertJson);
            // If post returns null or the reply lacks the markers, resultJsonAnalysis throws, the
            // catch logs it, and json stays "".
            json = resultJsonAnalysis(post(obj.getServiceUrl() + "/uclient/cert-operation", jsonAnalysis(toServer), "application/json"));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return json;
    }



    /**
     * Same envelope as toGetCert but with opEvent "2" and a getSignCertVO holding only business
     * id, device id and name, user id and access password.
     */
    public static String toGetInfo(Context context,EasySignSafetyObject obj){
        String json = "";
        try {
            JSONObject toServer = new JSONObject();
            toServer.put("opEvent","2");
            toServer.put("account",obj.getAccout());
            toServer.put("password",obj.getPassword());
            toServer.put("ip",obj.getIp());
            toServer.put("mac",obj.getMac());
            toServer.put("version",obj.getVersion());
            toServer.put("osVersion",obj.getOsVersion());
            toServer.put("termainal","android");
            JSONObject toCertJson = new JSONObject();
            toCertJson.put("businessId",obj.getBusinessId());
            toCertJson.put("deviceId", InfoUtil.getPhoneIMEI(context));
            toCertJson.put("deviceName", Base64Utils.getFromBASE64ByteGBKEncode(android.os.Build.MODEL));
            toCertJson.put("clientUserId",obj.getUserId());
            toCertJson.put("accessPwd",obj.getAccessPwd());
            toServer.put("getSignCertVO",toCertJson);
            json = resultJsonAnalysis(post(obj.getServiceUrl()+"/uclient/cert-operation",jsonAnalysis(toServer),"application/json"));

        }catch (Exception e){
            e.printStackTrace();
        }

        return json;
    }


    private static String jsonAnalysis(JSONObject json) {

        // resultJsonAnalysis expects replies framed with these same two markers.
        return "<EasysignBegin>" + AES.jiami(json.toString()) + "<EasysignEnd>";

    }

    private static String resultJsonAnalysis(String result) {

        // 15 is the length of "<EasysignBegin>", so the slice starts just past it and ends where
        // the first "<EasysignEnd>" begins: for "xx<EasysignBegin>ABC<EasysignEnd>" that is
        // indexes 17 to 20, giving "ABC". A missing end marker gives -1 and substring throws; a
        // missing begin marker starts the slice at index 14.
        return AES.jiemi(result.substring(result.indexOf("<EasysignBegin>") + 15, result.indexOf("<EasysignEnd>")));


    }

    /**
     * post请求
     *
     * @param urlPath url地址
     * @param jsonStr json字符串
     * @return 响应的body
     */
    private static String post(String urlPath, String jsonStr, String contentType) {
        String result = null;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(urlPath);
            conn = (HttpURLConnection) url.openConnection();

            conn.setRequestMethod("POST");
            conn.addRequestProperty("Content-Type", contentType);
            // HttpURLConnection needs setDoOutput(true) before getOutputStream can be used to send
            // a body.
            conn.setDoOutput(true);
            conn.setDoInput(true);
            //发送请求
            PrintWriter printWriter = new PrintWriter(conn.getOutputStream());
            // PrintWriter on the raw stream encodes with the platform default charset, while the
            // reply is decoded as GBK.
            printWriter.write(jsonStr);
            printWriter.flush();
            // Closing the writer finishes the body before getInputStream waits for the reply; an
            // HTTP error status makes getInputStream throw, so post returns null.
            printWriter.close();

            //获取响应
            BufferedInputStream inputStream = new BufferedInputStream(conn.getInputStream());
            //显示响应结果
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] bytes = new byte[1024];
            int len = -1;
            // Reads 1024-byte chunks until read returns -1, collecting every byte before decoding
            // so GBK characters split across chunks still decode whole.
            while ((len = inputStream.read(bytes)) != -1) {
                buffer.write(bytes, 0, len);
                buffer.flush();
            }
            inputStream.close();
            buffer.close();
            result = buffer.toString("gbk");
            return result;
        } catch (Exception e) {
            // Any failure in connecting, writing or reading falls through to return null, which
            // callers must expect.
            e.printStackTrace();

        } finally {
            if (conn != null) {
                // Runs on both the success and failure paths, so the connection is released even
                // after return result.
                conn.disconnect();
            }
        }
        return null;
    }
}
