/*
 * Turns the SDK's pipe-delimited certificate info into a CertParsingBean and sends it to the page.
 * It reads fields 0, 2, 4, 6 and 8 as number, issuer, subject, start time and end time, and field
 * 10 as the algorithm code. Any return code other than "0000" forwards errMsg as an error.
 */
package app.bridge.dispatch;

import azt.com.mobile_interface.CertInfoResult;

import com.fenmevo.yxd.activity.web.WebViewActivity;
import com.fenmevo.yxd.bridge.callback.CertParsingBean;

import com.fenmevo.yxd.common.CommonUtil;

public class CertInfoCallback implements CertInfoResult {
    private final WebViewActivity activity;

    public CertInfoCallback(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void getResult(String retCode, String errMsg, String result) {
        if (retCode.equals("0000")) {
            // Splits on each single '|'; empty fields between adjacent pipes keep their positions,
            // so the fixed indexes below stay aligned.
            String[] resultSplit = result.split("[||||]");
            String subject = resultSplit[4];
            // The subject is cut before its first '@', so "abc@x" becomes "abc"; a subject with no
            // '@' is kept whole.
            int index = subject.indexOf('@');
            if (index > -1) {
                subject = subject.substring(0, subject.indexOf('@'));
            }

            CertParsingBean certParsingBean = new CertParsingBean();
            certParsingBean.setCertNumber(resultSplit[0]);
            certParsingBean.setCertIssuer(resultSplit[2]);
            certParsingBean.setCertSubject(subject);
            certParsingBean.setCertStartTime(resultSplit[6]);
            certParsingBean.setCertEndTime(resultSplit[8]);
            // A non-numeric field 10 makes parseInt throw, and the bean is then never sent.
            certParsingBean.setAlgorithm(CommonUtil.getAlgorithmInfo(Integer.parseInt(resultSplit[10])));
            activity.callBridge(certParsingBean);
        } else {//返回错误信息
            activity.sendErrorMessage(errMsg);
        }
    }
}
