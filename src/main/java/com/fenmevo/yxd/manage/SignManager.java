/*
 * Signs document digests with the AZTMobileInterface SDK. When the stored time-stamp setting is
 * on, it also embeds a token from a remote time-stamp service into the resulting PKCS#7 data.
 * BatchSign, yxdSign and execSignAsyn each base64-decode a digest, call initKey, then call
 * signHash, whose entry 0 is a status where "0" means success and whose entry 1 is the signed
 * data; results go out through the nested callback interfaces. getTimestamp and BatchSign's inline
 * request both hash the extracted signature, build a request, send it through HttpManager and add
 * the returned token with AddTsaToPkcs7.
 */
package com.fenmevo.yxd.manage;

import android.app.Activity;

import azt.com.aztmobilesslsdk.AZTMobileInterface;

import com.fenmevo.yxd.HttpManager;
import app.helper.SignatureHelper;
import com.fenmevo.yxd.bridge.callback.BatchHashSignBean;
import com.fenmevo.yxd.bridge.callback.DocHashList;
import com.fenmevo.yxd.bridge.callback.SignedDataBean;
import com.fenmevo.yxd.common.CommonUtil;
import com.fenmevo.yxd.common.DataCache;
import com.fenmevo.yxd.data.SDKMobileSSLData;
import app.log.Logger;
import com.fenmevo.yxd.tools.SharedPreferencesTools;
import com.fenmevo.yxd.tools.StringUtil;
import com.signverify.aztSignVerify;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.melrodex.droids.mupdf.codec.MuPdfDocument;
import org.melrodex.pdfdroid.analysis.Xmlread;

public class SignManager {
    /**
     * Maps 1 to "RSA" and 2 to "SM2"; any other value gives an empty string. Unboxing a null
     * argument throws NullPointerException.
     */
    private static String getAlgorithmInfo(Integer algorithm) {
        if (algorithm.intValue() == 1) {
            return "RSA";
        } else if (algorithm.intValue() == 2) {
            return "SM2";
        } else {
            return "";
        }
    }

    /***
     * SDK调用中转站
     * 批量签名，返回数据
     * @param activity
     * @param hashType H5传入的摘要算法类型
     * @param docHashList List<DocHashList> 每个文件的fileKey及docHash
     * @param batchHashSignCallback Function 回调函数，对signResultInfo进行操作即可完成签名工作
     */
    public static void BatchSign(Activity activity, Integer hashType, List<DocHashList> docHashList, BatchHashSignCallback batchHashSignCallback) {
        BatchHashSignBean batchHashSignBean = new BatchHashSignBean();
        ArrayList<SignedDataBean> signedDataList = new ArrayList<>();

        //转换为签名接口使用的算法类型，未知类型按2处理
        int mobileHash = 0;
        // Unboxing makes a null hashType throw NullPointerException. Values 1 to 4 pass through
        // unchanged and any other value becomes 2, so for example 7 signs with type 2.
        switch (hashType) {
            case 1:
                mobileHash = 1;
                break;
            case 2:
                mobileHash = 2;
                break;
            case 3:
                mobileHash = 3;
                break;
            case 4:
                mobileHash = 4;
                break;
            default:
                mobileHash = 2;
                break;
        }

        Logger.d("=====H5 hashType：" + hashType + " mobileHash:" + mobileHash);

        //是否时间戳服务。true:是；false:否
        final boolean tmisOpen = SharedPreferencesTools.getTimeTempStatus(activity);

        final String cerData = DataCache.getParamObj().getCertData();
        String privateKey = DataCache.getParamObj().getPrivateKey();

        // signHash receives the private key first and the certificate data second. This two-entry
        // form is shared with yxdSign.
        ArrayList<String> keys = new ArrayList<>();
        keys.add(privateKey);
        keys.add(cerData);

        String cerInfo= "";

        cerInfo= CommonUtil.getCert(activity);

        // logIndex is only used to number the log lines.
        int logIndex = 0;
        // Starts at 1 so that the result cannot be delivered while the loop is still adding
        // entries. Each time-stamp request adds 1 and each response subtracts 1, and the closing
        // decrement removes the initial 1. Whichever decrement reaches zero delivers the result.
        final AtomicInteger pending = new AtomicInteger(1);

        // initKey runs once before any document is signed.
        AZTMobileInterface.initKey(activity);

        for (DocHashList item : docHashList) {

            String hash_value = item.getDocHash();
            Logger.d("=====================:" + logIndex);
            logIndex += 1;

            SignedDataBean signedDataBean = new SignedDataBean();
            signedDataBean.setFileKey(item.getFileKey());

            // Each docHash is base64 text. Its decoded bytes, not the text, are what get signed.
            byte[] fromBASE64Byte = Xmlread.getFromBASE64Byte(hash_value);//哪个文件就是对某个文件的摘要 格式为base64格式
            ArrayList<String> check = AZTMobileInterface.signHash(cerInfo, fromBASE64Byte, fromBASE64Byte.length, mobileHash, keys);

            Logger.d("======check.get(0)===:" + check.get(0));
            // A document that fails to sign still gets an entry, with state "0" and no signed
            // data, so the caller sees one entry per input document.
            if (!check.get(0).equals("0")) {
                signedDataBean.setState("0");
                signedDataList.add(signedDataBean);
                continue;
            }
            final String p7data = check.get(1);
            // getBytes uses the platform default charset. These bytes feed both the signature
            // extraction and AddTsaToPkcs7.
            final byte[] p7_array = p7data.getBytes();

            if (tmisOpen) {
                // Extracts the signature with selector 4. A blank result skips the time stamp and
                // keeps the plain p7data.
                String signature = aztSignVerify.GetSignInfoFromPkcs7(p7_array, 4);
                if (!StringUtil.isBlank(signature)) {
                    byte[] value = Xmlread.getFromBASE64Byte(signature);
                    byte[] signValue = StringUtil.orderDesc(value);
                    // The decoded signature goes through StringUtil.orderDesc and is hashed with
                    // type 2. Entry 1 of getHashData is the hash that goes into the time-stamp
                    // request.
                    String timeStampReq = MuPdfDocument.getTimeStampReq(AZTMobileInterface.getHashData(signValue, signValue.length, 2)[1]);
                    Logger.d("getTimeStampReq return data:" + timeStampReq);
                    if (!StringUtil.isBlank(timeStampReq)) {

                        // The increment comes before the request, so a response that arrives while
                        // the loop is running cannot drive the counter to zero early.
                        pending.incrementAndGet();
                        HttpManager.getTimestamp(activity, timeStampReq, new SignatureHelper.VerifyCallback() {
                            @Override
                            public void onSuccess(String data) {
                                String tsaHash = MuPdfDocument.getTokenByTimeStampResq(data);
                                Logger.d("tsaHash:" + tsaHash);
                                // A missing token, or a null from AddTsaToPkcs7, falls back to the
                                // plain p7data, so the document still counts as signed.
                                if (!StringUtil.isBlank(tsaHash)) {
                                    tsaHash = tsaHash.replaceAll("\n", "");
                                    byte[] token = tsaHash.getBytes();
                                    String resP7 = aztSignVerify.AddTsaToPkcs7(p7_array, token, 0);
                                    Logger.d("==========resP7:" + resP7);
                                    if (resP7 != null) {
                                        signedDataBean.setSignedData(resP7);
                                    } else {
                                        signedDataBean.setSignedData(p7data);
                                    }
                                } else {
                                    //时间戳添加失败再添加时间戳前数据
                                    signedDataBean.setSignedData(p7data);
                                }
                                // Entries with a time stamp are appended when their response
                                // arrives, so the list order can differ from docHashList; fileKey
                                // identifies each entry.
                                signedDataList.add(signedDataBean);
                                if (pending.decrementAndGet() == 0) {
                                    batchHashSignBean.setSignedDataList(signedDataList);
                                    batchHashSignCallback.onResult(batchHashSignBean);
                                }
                            }

                            @Override
                            public void onError(String message) {
                                Logger.d("onError:" + message);
                                // A failed time-stamp request marks the document with state "0"
                                // and no signed data, unlike a missing token, which keeps the
                                // signature.
                                signedDataBean.setState("0");
                                signedDataList.add(signedDataBean);
                                if (pending.decrementAndGet() == 0) {
                                    batchHashSignBean.setSignedDataList(signedDataList);
                                    batchHashSignCallback.onResult(batchHashSignBean);
                                }
                            }
                        });
                    } else {
                        // No request could be built, so the untimed signature is stored at once.
                        signedDataBean.setSignedData(p7data);
                        signedDataList.add(signedDataBean);
                    }
                } else {
                    signedDataBean.setSignedData(p7data);
                    signedDataList.add(signedDataBean);
                }
            } else {
                signedDataBean.setSignedData(p7data);
                signedDataList.add(signedDataBean);
            }

        }

        // Example: two documents, one needing a time stamp, take the counter from 1 to 2 during
        // the loop. This decrement leaves 1, so the response delivers. If that response arrived
        // first, it left 1 and this decrement reaches zero and delivers here.
        if (pending.decrementAndGet() != 0) {
            // The last timestamp response delivers the result.
            return;
        }
        batchHashSignBean.setSignedDataList(signedDataList);
        Logger.d("=====================getSignedDataList()===============:" + batchHashSignBean.getSignedDataList().size());
        // Called here only when no timestamp response is still pending.
        batchHashSignCallback.onResult(batchHashSignBean);
    }

    /***
     * SDK调用中转
     * @param activity
     * @param hashType H5传入的摘要算法类型
     * @param yxdSignAsynCollBck
     */
    public static void yxdSign(Activity activity, Integer hashType, YxdSignAsynCollBck yxdSignAsynCollBck) {
        // The key, the certificate and the single digest all come from the cached parameter object
        // rather than from arguments.
        String privateKey = DataCache.getParamObj().getPrivateKey();
        String cerData = DataCache.getParamObj().getCertData();
        String hash_value = DataCache.getParamObj().getHashData();

        //转换为签名接口使用的算法类型，未知类型按2处理
        int mobileHash = 0;
        // Same mapping as BatchSign: 1 to 4 pass through and anything else becomes 2. A null
        // hashType throws NullPointerException on unboxing.
        switch (hashType) {
            case 1:
                mobileHash = 1;
                break;
            case 2:
                mobileHash = 2;
                break;
            case 3:
                mobileHash = 3;
                break;
            case 4:
                mobileHash = 4;
                break;
            default:
                mobileHash = 2;
                break;
        }
        Logger.d("=======================H5 hashType：" + hashType + " mobileHash:" + mobileHash);

        //是否时间戳服务。true:是；false:否
        final boolean tmisOpen = SharedPreferencesTools.getTimeTempStatus(activity);
        Logger.d("======================tmisOpen" + tmisOpen);

        byte[] fromBASE64Byte = Xmlread.getFromBASE64Byte(hash_value);//哪个文件就是对某个文件的摘要 格式为base64格式

        ArrayList<String> keys = new ArrayList<>();
        keys.add(privateKey);
        keys.add(cerData);

        String cerInfo = CommonUtil.getCert(activity);
        Logger.d("certData:" + cerData);
        Logger.d("证书:" + cerInfo);

        //初始化密钥
        AZTMobileInterface.initKey(activity);

        ArrayList<String> check = AZTMobileInterface.signHash(cerInfo, fromBASE64Byte, fromBASE64Byte.length, mobileHash, keys);

        Logger.d("======check.get(0)===:" + check.get(0));
        // Failure is reported without the status code; the signing flow stops here.
        if (!check.get(0).equals("0")) {
            yxdSignAsynCollBck.onSignError();
            return;
        }
        final String p7data = check.get(1);
        Logger.d("p7data:" + p7data);
        final byte[] p7_array = p7data.getBytes();

        // With time stamping on, success reports the stamped data and an empty second argument,
        // because getTimestamp always passes "". Any time-stamp failure becomes onSignError.
        if (tmisOpen) {
            String signature = aztSignVerify.GetSignInfoFromPkcs7(p7_array, 4);
            if (!StringUtil.isBlank(signature)) {
                byte[] value = Xmlread.getFromBASE64Byte(signature);
                byte[] signValue = StringUtil.orderDesc(value);
                String hashValue = AZTMobileInterface.getHashData(signValue, signValue.length, 2)[1];
                getTimestamp(activity, hashValue, p7data, new TimestampListener() {
                    @Override
                    public void onSuccess(String signedData, String tsaHash) {
                        yxdSignAsynCollBck.onResult(signedData, tsaHash);
                    }

                    @Override
                    public void onError(String message) {
                        yxdSignAsynCollBck.onSignError();
                    }
                });
            } else {
                // A blank extracted signature falls back to the untimed path. The second argument
                // is entry 1 of a type-2 hash over the decoded p7data.
                byte[] htDataBytes = Xmlread.getFromBASE64Byte(p7data);
                String hashValue = AZTMobileInterface.getHashData(htDataBytes, htDataBytes.length, 2)[1];
                yxdSignAsynCollBck.onResult(p7data, hashValue);
            }
        } else {
            // With time stamping off, the untimed signature and a type-2 hash of its decoded bytes
            // go to onResult.
            byte[] htDataBytes = Xmlread.getFromBASE64Byte(p7data);
            String hashValue = AZTMobileInterface.getHashData(htDataBytes, htDataBytes.length, 2)[1];
            yxdSignAsynCollBck.onResult(p7data, hashValue);
        }
    }

    /***
     *  时间戳
     * @param activity
     * @param hashValue 哈希值
     * @param p7data 签名数据
     * @param listener
     */
    private static void getTimestamp(Activity activity, String hashValue, String p7data, TimestampListener listener) {
        // Exactly one listener call is made on every path. Success passes the stamped PKCS#7 with
        // an empty second argument, while a blank request, a network error, a missing token or a
        // null from AddTsaToPkcs7 each lead to onError with a message.
        String timeStampReq = MuPdfDocument.getTimeStampReq(hashValue);
        Logger.d("getTimeStampReq return data:" + timeStampReq);
        if (!StringUtil.isBlank(timeStampReq)) {
            HttpManager.getTimestamp(activity, timeStampReq, new SignatureHelper.VerifyCallback() {
                @Override
                public void onSuccess(String data) {
                    String tsaHash = MuPdfDocument.getTokenByTimeStampResq(data);
                    Logger.d("tsaHash:" + tsaHash);
                    if (!StringUtil.isBlank(tsaHash)) {
                        // Newlines are removed from the token before its bytes go to
                        // AddTsaToPkcs7.
                        tsaHash = tsaHash.replaceAll("\n", "");
                        byte[] token = tsaHash.getBytes();
                        // p7data is converted with the platform default charset, the same
                        // conversion the callers use.
                        String resP7 = aztSignVerify.AddTsaToPkcs7(p7data.getBytes(), token, 0);
                        Logger.d("==========resP7:" + resP7);
                        if (resP7 != null) {
                            listener.onSuccess(resP7, "");
                        } else {
                            listener.onError("resP7为空");
                        }
                    } else {
                        listener.onError("getTokenByTimeStampResq 返回数据为空");
                    }
                }

                @Override
                public void onError(
                        String message) {
                    Logger.d("onError:" + message);
                    listener.onError(message);
                }
            });
        } else {
            listener.onError("getTimeStampReq 返回数据为空");
        }
    }

    /***
     * 盟软签名
     * @param activity
     * @param hash_value 摘要
     * @param keyId 用于获取本地保存的私钥
     * @param hashType 摘要算法类型
     * @param signAsynCollBck
     */
    public static void execSignAsyn(Activity activity, String hash_value, String keyId, int hashType, SignAsynCollBck signAsynCollBck) {
        //是否时间戳服务。true:是；false:否
        final boolean tmisOpen = SharedPreferencesTools.getTimeTempStatus(activity);

        // Signs with the key material in SDKMobileSSLData.signCertInfo. hashType goes straight to
        // signHash without the 1 to 4 mapping used by the other entry points.
        Logger.d("证书公钥：" + SDKMobileSSLData.signCertInfo.getCerData());
        Logger.d("hashData：" + hash_value);
        byte[] fromBASE64Byte = Xmlread.getFromBASE64Byte(hash_value);//哪个文件就是对某个文件的摘要 格式为base64格式

        ArrayList<String> keys = new ArrayList<>();
        keys.add(SDKMobileSSLData.signCertInfo.getPrivateHalf());
        keys.add(SDKMobileSSLData.signCertInfo.getCerData());
        // Unlike the other entry points, this passes three keys: the private half, the certificate
        // data and the algorithm.
        keys.add(SDKMobileSSLData.signCertInfo.getAlgorithm());

        // The keyId selects the stored value, which signHash takes as its first argument.
        String certInfo = com.fenmevo.yxd.tools.SharedPreferencesTools.getFirstPrivateKey(activity, keyId);
        AZTMobileInterface.initKey(activity);
        ArrayList<String> check = AZTMobileInterface.signHash(certInfo, fromBASE64Byte, fromBASE64Byte.length, hashType, keys);
        Logger.d("验证状态：signHash check.get(0):" + check.get(0));
        if (!check.get(0).equals("0")) {
            // The status code itself becomes the error message.
            signAsynCollBck.onSignError(String.valueOf(check.get(0)));
            return;
        }
        final String p7data = check.get(1);
        Logger.d("p7data：" + p7data);
        final byte[] p7_array = p7data.getBytes();

        if (tmisOpen) {
            // Only the time-stamp branch is wrapped. Any exception there becomes onSignError with
            // the exception message, which can be null.
            try {
                String signature = aztSignVerify.GetSignInfoFromPkcs7(p7_array, 4);//获取签名数据
                if (!StringUtil.isBlank(signature)) {
                    byte[] value = Xmlread.getFromBASE64Byte(signature);
                    byte[] signValue = StringUtil.orderDesc(value);
                    String hashValue = AZTMobileInterface.getHashData(signValue, signValue.length, 2)[1];
                    Logger.d("hashValue:" + hashValue);

                    /**签名后调用时间戳**/
                    getTimestamp(activity, hashValue, p7data, new TimestampListener() {
                        @Override
                        public void onSuccess(String signedData, String tsaHash) {
                            signAsynCollBck.onResult(signedData);
                        }

                        @Override
                        public void onError(String message) {
                            signAsynCollBck.onSignError(message);
                        }
                    });

                } else {
                    // Here a blank extracted signature is an error, whereas yxdSign falls back to
                    // the untimed signature.
                    signAsynCollBck.onSignError("signData7 数据为空");
                }
            } catch (Exception e) {
                e.printStackTrace();
                signAsynCollBck.onSignError(e.getMessage());
            }
        } else {
            // With time stamping off, the untimed p7data is returned synchronously through the
            // callback.
            signAsynCollBck.onResult(p7data);
        }
    }


    /**
     * onResult's second argument is a type-2 hash of the signature when no time stamp was added,
     * and an empty string after a successful time stamp.
     */
    public interface YxdSignAsynCollBck {
        void onResult(String signatureValue, String hash_value);

        void onSignError();
    }

    public interface SignAsynCollBck {
        void onResult(String signData7);

        void onSignError(String message);
    }

    /**
     * getTimestamp calls exactly one of these per request and always passes "" as the second
     * argument to onSuccess.
     */
    public interface TimestampListener {
        void onSuccess(String signData7, String hash_value);

        void onError(String message);
    }

    /**
     * BatchSign calls this once per batch, after the loop has finished and every time-stamp
     * response has arrived.
     */
    public interface BatchHashSignCallback {
        void onResult(BatchHashSignBean signResultInfo);
    }
}
