/*
 * Builds and signs query-string requests using the license from
 * EasySignSafetyAPI.getServicLicense(): getPostUrlInfo assembles the parameters and
 * getPostInfoSign appends a signature checked against the platform public key.
 */
package azt.com.tools;

import android.text.TextUtils;

import azt.com.aztmobilesslsdk.EasySignSafetyAPI;

import com.fenmevo.yxd.common.Base64Utils;
import com.signverify.aztSignVerify;

public class PostInfoUtils {

    /**
     * 对传输进行签名
     *
     * @param PostInfo
     */
    public static String getPostInfoSign(String PostInfo) {
        String returnValue = null;
        String sign = null;
        // 进行签名判断
        if (EasySignSafetyAPI.getServicLicense().getSignType().trim().equals("RSA")) {//RSA签名
            sign = aztSignVerify.getSign(Base64Utils.getFromBASE64ByteEncodeByte(PostInfo),EasySignSafetyAPI.getServicLicense().getUserPrikey().trim().getBytes(),0,0);
            boolean rtString = aztSignVerify.getVerify(Base64Utils.getFromBASE64ByteEncodeByte(PostInfo),EasySignSafetyAPI.getServicLicense().getPlatPubkey().trim().getBytes(),sign.getBytes(),0);
            // Only a signature that verifies gets "&sign=" appended; otherwise "0001" is returned
            // in place of the request.
            if(rtString){
                returnValue = PostInfo + "&sign=" + sign.trim();
            }else{
                returnValue     = "0001";
            }

        } else {
            sign = aztSignVerify.getSign(Base64Utils.getFromBASE64ByteEncodeByte(PostInfo),EasySignSafetyAPI.getServicLicense().getUserPrikey().trim().getBytes(),3,1);
            boolean rtString = aztSignVerify.getVerify(Base64Utils.getFromBASE64ByteEncodeByte(PostInfo),EasySignSafetyAPI.getServicLicense().getPlatPubkey().trim().getBytes(),sign.getBytes(),3);
            if(rtString){
                returnValue = PostInfo + "&sign=" + sign.trim();
            }else{
                returnValue     = "0001";
            }

        }

        return returnValue;
    }

    /**
     * 组调拼装URL请求信息
     *
     * @param method
     * @param encryptedContent biz_Content
     */
    public static String getPostUrlInfo(String method, String encryptedContent) {
        String bizConent = "";

        // Keys come out alphabetically: app_id, app_token, app_token_type, biz_content, charset,
        // encrypt_type, format, method, sign_type, timestamp, version.
        String _info = "app_id=" + EasySignSafetyAPI.getServicLicense().getAppId()
                + "&app_token=" + EasySignSafetyAPI.getServicLicense().getAppToken()
                + "&app_token_type=" + "1";

        String extend = "&format=" + "json" + "&method=" + method + "&sign_type="
                + EasySignSafetyAPI.getServicLicense().getSignType() + "&timestamp="
                + TimeUtils.getESASendTime() + "&version=" + "1.0";
        String _infoBak = "&charset=" + "UTF-8";
        String _infoCom = "&encrypt_type=" + "AES";

        // TextUtils.isEmpty treats null and "" alike; content "X" adds "&biz_content=X" and
        // "&encrypt_type=AES", while empty content leaves both out.
        if (!TextUtils.isEmpty(encryptedContent)) {
            bizConent = "&biz_content=" + encryptedContent ;
            _infoBak = _infoBak + _infoCom;
        }

        return _info + bizConent + _infoBak + extend;
    }

}
