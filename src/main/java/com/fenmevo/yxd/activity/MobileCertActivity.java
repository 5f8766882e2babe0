/*
 * Shows the details of the signing certificate together with a seal image passed in by the caller.
 * onCreate binds the views, then initData hands the certificate data held in
 * SDKMobileSSLData.signCertInfo to EasySignSafetyAPI.certInfo. That call's callback splits the
 * returned text and fills the text views, or shows the error message as a toast. The seal image
 * comes from the "sealImg" intent extra and is decoded from Base64 into a bitmap, either directly
 * or after pulling the image out of seal data, depending on sealDataType.
 */
package com.fenmevo.yxd.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import azt.com.aztmobilesslsdk.EasySignSafetyAPI;
import azt.com.mobile_interface.CertInfoResult;

import com.fenmevo.yxd.R;
import com.fenmevo.yxd.bean.mobile.MobileInfoBean;
import com.fenmevo.yxd.bridge.callback.CertParsingBean;
import com.fenmevo.yxd.data.SDKMobileSSLData;
import com.fenmevo.yxd.tools.ToastTool;
import com.signverify.aztSignVerify;

import org.melrodex.pdfdroid.analysis.Xmlread;

public class MobileCertActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mobile_cert_info);
        // initView must run first, because the certificate callback started from initData writes
        // into the text views bound there.
        initView();
        initData();
    }

    private TextView tvValidityStart;
    private TextView tvValidityEnd;
    private TextView tvOwner;
    private TextView tvIssued;
    private TextView tvType;
    private TextView tvId;
    String sealImg;
    private ImageView seal_item_sealimg_img;


    public void initView() {
        tvOwner = findTypedView(R.id.cert_owner);
        tvType = findTypedView(R.id.cert_type);
        tvIssued = findTypedView(R.id.cert_issued);
        tvId = findTypedView(R.id.cert_id);
        tvValidityStart = findTypedView(R.id.cert_validity_start);
        seal_item_sealimg_img = findTypedView(R.id.seal_item_sealimg_img);
        tvValidityEnd = findTypedView(R.id.cert_validity_end);
        sealImg = getIntent().getStringExtra("sealImg");

        if (sealImg != null && !sealImg.isEmpty()) {
            byte[] jpg;
            // With sealDataType 0 the extra is decoded straight from Base64; any other value first
            // passes its bytes to aztSignVerify.
            if (sealDataType == 0) {
                jpg = Xmlread.getFromBASE64Byte(sealImg);
            } else {
                // extract the image from the electronic seal data
                jpg = Xmlread.getFromBASE64Byte(aztSignVerify.getImgFromSESeal(sealImg.getBytes(), 1));
            }
            // decodeByteArray returns null when the bytes are not a decodable image, and
            // setImageBitmap(null) then leaves the view empty.
            Bitmap bitmap = BitmapFactory.decodeByteArray(jpg, 0, jpg.length);
            seal_item_sealimg_img.setImageBitmap(bitmap);

        }
    }

    private String appid;
    private MobileInfoBean mobileInfoBean;
    private int sealDataType;

    public void initData() {
        setTitleBar("一信盾印章详情", R.drawable.yqt_back_arrow, 0);
        appid = getIntent().getStringExtra("appid");
        mobileInfoBean = (MobileInfoBean) getIntent().getSerializableExtra("MobileInfoBean");
        initInfo(SDKMobileSSLData.signCertInfo.getCerData());
    }


    /**
     * Calls the inherited sendBroadcast(Intent) with an intent carrying only the action
     * "RECEIVER_FACE", so receivers registered for that action are notified.
     */
    private void sendBroadcast() {

        Intent intent = new Intent();
        intent.setAction("RECEIVER_FACE");
        sendBroadcast(intent);
    }



    private void initInfo(String certdata) {
        EasySignSafetyAPI.certInfo(certdata, 0, new CertInfoResult() {
            @Override
            public void getResult(String code, String errMsg, String cerInfo) {
                // "0000" is the success code; any other code shows errMsg as a toast and leaves
                // the fields as they were.
                if (code.equals("0000")) {
                    // The pattern is a character class that matches a single '|', so each bar
                    // splits: "A||B" gives ["A", "", "B"]. That is why the fields read here sit at
                    // the even indexes 0, 2, 4, 6, 8 and 10.
                    String[] data = cerInfo.split("[||||]");
                    CertParsingBean bean = new CertParsingBean();

                    // keep only the part of the subject before '@'
                    String subject = data[4];
                    // For example, "name@org" becomes "name", while a subject without '@' is kept
                    // whole.
                    if (subject.indexOf('@') > -1) {
                        subject = subject.substring(0, subject.indexOf('@'));
                    }
                    bean.setCertNumber(data[0]);
                    bean.setCertIssuer(data[2]);
                    bean.setCertSubject(subject);
                    bean.setCertStartTime(data[6]);
                    bean.setCertEndTime(data[8]);
                    // data[10] must be a decimal integer, or parseInt throws NumberFormatException
                    // inside the callback.
                    bean.setAlgorithm(getAlgorithmInfo(Integer.parseInt(data[10])));
                    tvId.setText(data[0]);
                    tvIssued.setText(data[2]);
                    tvOwner.setText(subject);
                    tvValidityStart.setText(data[6]);
                    tvValidityEnd.setText(data[8]);
                    tvType.setText(getAlgorithmInfo(Integer.parseInt(data[10])));
                } else {
                    ToastTool.showToast(MobileCertActivity.this, errMsg);
                }
            }
        });
    }

    /**
     * Maps the algorithm code from the certificate info to a label: 1 gives "RSA", 2 gives "SM2",
     * and any other code an empty string. The Integer is unboxed for each comparison.
     */
    public String getAlgorithmInfo(Integer algorithm) {
        if (algorithm == 1) {
            return "RSA";
        } else if (algorithm == 2) {
            return "SM2";
        }
        return "";
    }

}
