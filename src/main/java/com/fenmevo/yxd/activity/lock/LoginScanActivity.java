/*
 * Screen that takes a scanned code string from the launching Intent, sorts it by its content, and
 * either offers a scan-login confirmation, hands soft-seal codes to AssistantSealActivity, or
 * shows the decoded contents. onCreate loads the saved login info, binds the views in initView and
 * then routes the payload in initData. initData, paresAzt and setSegment all read and overwrite
 * the shared result field. setVisible picks which of three panels is shown. Pressing the login
 * button posts the stored token, user id and a uuid cut from result to BaseData.BASE_URL, with a
 * waiting dialog shown while the request runs.
 */
package com.fenmevo.yxd.activity.lock;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmevo.yxd.R;
import com.fenmevo.yxd.activity.AssistantSealActivity;
import com.fenmevo.yxd.activity.BaseActivity;
import com.fenmevo.yxd.bean.BackDate;
import com.fenmevo.yxd.bean.LoginSuccessInfo;
import com.fenmevo.yxd.data.BaseData;
import com.fenmevo.yxd.tools.BaseTool;
import com.fenmevo.yxd.tools.BtnClikTimeUtil;
import com.fenmevo.yxd.tools.SharedPreferencesTools;
import com.fenmevo.yxd.tools.ToastTool;
import azt.com.tools.gsonUtil;
import azt.com.view.dialog.WaitingDialog;

import org.melrodex.pdfdroid.analysis.AES;
import org.melrodex.pdfdroid.analysis.Xmlread;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class LoginScanActivity extends BaseActivity implements View.OnClickListener {

    private Button scanLogin;
    private RelativeLayout back;
    private TextView cancelTv;

    private LinearLayout login_lin, result_lin, pdf417Layout, otherLayout;
    private TextView scan_result;
    /**
     * Raw scanned text from the Intent extra "result"; initData, paresAzt and setSegment may
     * overwrite it with a stripped or decoded form, and toScanLogin later reads the uuid from it.
     */
    private String result;
    private LoginSuccessInfo loginSuccessInfo;

    private TextView cuText, NotSegmentcuText, CreateUnit, NotSegmentCreateUnit, CodeVersion, CodeNumber, Units, PracticeOrTitle, ApprovalDocumentOrIssue, LordSendUnit, TheFileHeader, Classified,
            ConfidentialityPeriod, UrgencyDegree, DateWritten, ReleaseLevel, ProductionUnit, ProductionDate, CustomFields;
    /**
     * Created at the end of initData and shown only by toScanLogin, so a click can only arrive
     * after it exists.
     */
    private Dialog loadDialog;
    private TextView infoTv;
    private LinearLayout infoLin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_login_activity);
        // The saved login info must be parsed before initData runs, because the soft-seal branch
        // reads the user type from loginSuccessInfo.
        String loginInfo = SharedPreferencesTools.getsaveLogininfo(this);
        loginSuccessInfo = gsonUtil.getInstance().json2Bean(loginInfo, LoginSuccessInfo.class);
        // initView has to run before initData, since every routing branch writes into views that
        // initView binds.
        initView();
        initData();
    }


    /**
     * Routes the payload by the first matching rule: "QRCodeLogin" anywhere selects the login
     * panel; "<softsign>" anywhere tries the seal hand-off; Azt or Segment wrappers are parsed
     * into fields; anything else is shown as plain text.
     */
    public void initData() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // getExtras() and the "result" extra are both assumed to be present; the code has no null
        // check on either.
        result = bundle.getString("result");
        if (result.contains("QRCodeLogin")) {

            setVisible(0);

        } else if (result.contains("<softsign>")) {//软盾
            try {
                // "<softsign>" is 10 characters long, so this drops the tag only when the string
                // starts with it; the rest goes to AES.jiemi.
                String subResult = result.substring(10);
                subResult = AES.jiemi(subResult);
                if (subResult.contains("<azt>")) {
                    // Users of type 2 are turned away with a toast and the screen closes; any
                    // other type forwards the same Intent to the seal screen.
                    if (loginSuccessInfo.getUserType() == 2) {
                        ToastTool.showToast(this, "该用户类型不支持扫码签功能");
                        this.finish();
                    } else {
                        intent.setClass(this, AssistantSealActivity.class);
                        intent.putExtra("sealType", "0");
                        // "<azt>" is 5 characters, so changeKey is everything after its first
                        // occurrence; for "...<azt>K1" it is "K1".
                        intent.putExtra("changeKey", subResult.substring(subResult.indexOf("<azt>") + 5, subResult.length()));
                        startActivity(intent);
                        this.finish();
                    }
                } else {
                    setVisible(1);
                    scan_result.setText(result);
                }
            } catch (Exception e) {
                setVisible(1);
                scan_result.setText(result);
            }
        } else if (result.startsWith("<Azt>") && result.endsWith("</Azt>")) {
            paresAzt();
        } else if (result.startsWith("<Segment>") && result.endsWith("</Segment>")) {
            //Segment
            result = result.replace("<Segment>", "").replace("</Segment>", "");
            setSegment(result);
        } else {
            setVisible(1);
            scan_result.setText(result);
        }
        // Runs after every branch, including those that have already called finish().
        loadDialog = new Dialog(this, R.style.loading_dialog);
        WaitingDialog.createCustomDialog(this, loadDialog);
    }

    /**
     * Unwraps "<Azt>" payloads. The variant wrapped in "<Segment>" is decoded into field form, and
     * the plain variant is decoded into text. In both variants an optional "<Ur>unit</Ur>" prefix
     * carries a separately encrypted unit name.
     */
    private void paresAzt() {
        try {
            // Only the exact nesting "<Azt><Segment>...</Segment></Azt>" takes this path; any
            // other Azt form is treated as plain text below.
            if (result.startsWith("<Azt><Segment>") && result.endsWith("</Segment></Azt>")) {
                //Azt Segment
                result = result.replace("<Azt><Segment>", "").replace("</Segment></Azt>", "");
                if (result.startsWith("<Ur>") && result.indexOf("</Ur>") > 0) {
                    // Index 1 is the encrypted payload after the first "</Ur>"; text after any
                    // second "</Ur>" is dropped. A null result from AES.jiemi is treated as a
                    // failed scan.
                    String info = AES.jiemi(result.split("</Ur>")[1]);
                    if (info == null) {
                        scanerror();
                    } else {
                        setSegment(info);
                        // Index 0, with "<Ur>" removed, is the encrypted unit name. It is
                        // decrypted only after setSegment has already filled the fields.
                        String unitName = AES.jiemi(result.split("</Ur>")[0].replace("<Ur>", ""));
                        if (unitName == null) {
                            scanerror();
                        } else {
                            cuText.setVisibility(View.VISIBLE);
                            CreateUnit.setVisibility(View.VISIBLE);
                            CreateUnit.setText(unitName);
                        }
                    }
                } else {
                    // With no "<Ur>" prefix, the whole unwrapped body is decrypted as one string.
                    result = AES.jiemi(result);
                    if (result == null) {
                        scanerror();
                    } else {
                        setSegment(result);
                    }
                }

            } else {
                // Non-Segment form: the decoded text goes to scan_result, or to the info row when
                // a unit name is also present.
                result = result.replace("<Azt>", "").replace("</Azt>", "");
                if (result.startsWith("<Ur>") && result.indexOf("</Ur>") > 0) {
                    String info = AES.jiemi(result.split("</Ur>")[1]);
                    if (info == null) {
                        scanerror();
                    } else {
                        scan_result.setText(info);
                        String unitName = AES.jiemi(result.split("</Ur>")[0].replace("<Ur>", ""));
                        if (unitName == null) {
                            scanerror();
                        } else {
                            NotSegmentcuText.setVisibility(View.VISIBLE);
                            NotSegmentCreateUnit.setVisibility(View.VISIBLE);
                            NotSegmentCreateUnit.setText(unitName);
                            // INVISIBLE keeps the space taken by the raw text view while the info
                            // row shows the decoded text.
                            scan_result.setVisibility(View.INVISIBLE);
                            infoLin.setVisibility(View.VISIBLE);
                            infoTv.setText(info);
                        }
                    }
                } else {
                    result = AES.jiemi(result);
                    if (result == null) {
                        scanerror();
                    } else {
                        scan_result.setText(result);
                    }
                }

            }
        } catch (Exception e) {
            scanerror();
        }

    }

    /**
     * findTypedView and findViewById are both used for binding; the fields end up bound either
     * way.
     */
    public void initView() {
        scanLogin = findTypedView(R.id.scan_login_btn);
        back = findTypedView(R.id.scan_login_back);
        cancelTv = findTypedView(R.id.scan_login_cancel);
        login_lin = findTypedView(R.id.scan_login_lin);
        result_lin = findTypedView(R.id.scan_result_lin);
        scan_result = findTypedView(R.id.scan_result);

        cuText = findViewById(R.id.cuText);
        NotSegmentcuText = findViewById(R.id.NotSegmentcuText);
        otherLayout = findViewById(R.id.otherLayout);
        pdf417Layout = findViewById(R.id.pdf417Layout);
        // infoLin is bound to the same id as result_lin, so both fields refer to one view.
        infoLin = findViewById(R.id.scan_result_lin);
        infoTv = findViewById(R.id.scan_result_info);
        // Starts in the plain-text panel, so a payload that matches no rule still has a visible
        // view.
        setVisible(1);

        CreateUnit = findViewById(R.id.CreateUnit);
        NotSegmentCreateUnit = findViewById(R.id.NotSegmentCreateUnit);
        CodeVersion = findViewById(R.id.CodeVersion);
        CodeNumber = findViewById(R.id.CodeNumber);
        Units = findViewById(R.id.Units);
        PracticeOrTitle = findViewById(R.id.PracticeOrTitle);
        ApprovalDocumentOrIssue = findViewById(R.id.ApprovalDocumentOrIssue);
        LordSendUnit = findViewById(R.id.LordSendUnit);
        TheFileHeader = findViewById(R.id.TheFileHeader);
        Classified = findViewById(R.id.Classified);
        ConfidentialityPeriod = findViewById(R.id.ConfidentialityPeriod);
        UrgencyDegree = findViewById(R.id.UrgencyDegree);
        DateWritten = findViewById(R.id.DateWritten);
        ReleaseLevel = findViewById(R.id.ReleaseLevel);
        ProductionUnit = findViewById(R.id.ProductionUnit);
        ProductionDate = findViewById(R.id.ProductionDate);
        CustomFields = findViewById(R.id.CustomFields);

        cancelTv.setOnClickListener(this);
        back.setOnClickListener(this);
        scanLogin.setOnClickListener(this);

    }

    /**
     * Resets to the plain-text panel and hides the unit and info rows that a partly successful
     * paresAzt run may have made visible.
     */
    public void scanerror() {
        setVisible(1);
        NotSegmentcuText.setVisibility(View.GONE);
        NotSegmentCreateUnit.setVisibility(View.GONE);
        infoLin.setVisibility(View.GONE);
        scan_result.setText("扫描失败");
    }

    /**
     * Fills the field panel from a '^'-separated record; fields 0 to 12 are fixed, and anything
     * after them is shown as custom fields.
     */
    public void setSegment(String result) {
        // split drops trailing empty strings, so "a^b^…^m^^" still yields 13 parts, while a record
        // with 12 separators but an empty last field yields only 12.
        String[] strings = result.split("\\^");
        // With fewer than 13 parts the text is shown unparsed in the plain-text panel instead.
        if (strings.length >= 13) {
            setVisible(2);
            CodeVersion.setText(strings[0]);
            CodeNumber.setText(strings[1]);
            Units.setText(strings[2]);
            PracticeOrTitle.setText(strings[3]);
            ApprovalDocumentOrIssue.setText(strings[4]);
            LordSendUnit.setText(strings[5]);
            TheFileHeader.setText(strings[6]);
            String Classifiedstring = strings[7];
            // An empty field 7 clears both the classification and the period.
            if (Classifiedstring == "" || Classifiedstring.length() == 0) {
                Classified.setText("");
                ConfidentialityPeriod.setText("");
            } else if (Classifiedstring.startsWith("无")) {

                // A leading "无" is taken as a one-character level, and the rest becomes the
                // period.
                Classified.setText(Classifiedstring.substring(0, 1));
                if (Classifiedstring.length() > 1) {
                    ConfidentialityPeriod.setText(Classifiedstring.substring(1, Classifiedstring.length()));
                } else {
                    ConfidentialityPeriod.setText("");
                }
            } else if (Classifiedstring.length() >= 2) {
                Classified.setText(Classifiedstring.substring(0, 2));
                if (Classifiedstring.length() > 2) {
                    ConfidentialityPeriod.setText(Classifiedstring.substring(2, Classifiedstring.length()));
                } else {
                    ConfidentialityPeriod.setText("");
                }
            } else {
                Classified.setText(Classifiedstring);
                ConfidentialityPeriod.setText(Classifiedstring);
            }
            UrgencyDegree.setText(strings[8]);
            DateWritten.setText(strings[9]);
            ReleaseLevel.setText(strings[10]);
            ProductionUnit.setText(strings[11]);
            ProductionDate.setText(strings[12]);
            // The custom part is built by removing the text of the first 13 fields plus their
            // separators. For "v^n^…^p^x^y" (15 parts) the prefix "v^…^p^" is removed, which
            // leaves "x^y".
            if (strings.length >= 14) {
                String customField = "";
                for (int i = 0; i < 13; i++) {
                    customField = customField + strings[i] + "^";
                }
                CustomFields.setText(result.replace(customField, ""));
            } else {
                CustomFields.setText("");
            }
        } else {
            setVisible(1);
            scan_result.setText(result);
        }
    }

    /**
     * 0 shows the login panel, 1 the plain-text panel and 2 the field panel; any other value
     * leaves visibility unchanged.
     */
    private void setVisible(int flag) {
        if (flag == 0) {//映薪登陆二维码
            login_lin.setVisibility(View.VISIBLE);
            otherLayout.setVisibility(View.GONE);
            pdf417Layout.setVisibility(View.GONE);
        } else if (flag == 1) {
            login_lin.setVisibility(View.GONE);
            otherLayout.setVisibility(View.VISIBLE);
            pdf417Layout.setVisibility(View.GONE);
        } else if (flag == 2) {
            login_lin.setVisibility(View.GONE);
            otherLayout.setVisibility(View.GONE);
            pdf417Layout.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.scan_login_back:
                this.finish();
                break;
            case R.id.scan_login_btn:
                //扫描登陆  发起请求
                if (BtnClikTimeUtil.isFastClick()) {
                    toScanLogin();
                }
                break;
            case R.id.scan_login_cancel:
                this.finish();
                break;
            default:
                break;
        }
    }

    /**
     * Posts a JSON request with method "scanLogin", the stored token encrypted by AES.jiami and
     * the stored user id. The whole request is sent as a Base64 string, and the reply is decoded
     * the same way.
     */
    private void toScanLogin() {
        loadDialog.show();
        RequestParams requestParams = new RequestParams(BaseData.BASE_URL);
        requestParams.setAsJsonContent(true);
        JSONObject jsonObject = new JSONObject();
        JSONObject bodyJsonObject = new JSONObject();
        try {
            // trim() runs on the values read back from SharedPreferencesTools, so both must be
            // non-null here.
            String token = SharedPreferencesTools.getToken(this).trim();
            String userId = SharedPreferencesTools.getUserId(this).trim();
            jsonObject.put("token", AES.jiami(token));
            jsonObject.put("method", "scanLogin");
            jsonObject.put("userId", userId);
            // The uuid is everything after the first "uuid="; if the marker is missing, indexOf
            // returns -1 and substring(4) sends all but the first four characters.
            bodyJsonObject.put("uuid", result.substring(result.indexOf("uuid=") + 5));
            jsonObject.put("req", bodyJsonObject);
            requestParams.setBodyContent(Xmlread.getFromBASE64ByteEncode(jsonObject.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestParams.setAsJsonContent(true);
        requestParams.setBodyContent(Xmlread.getFromBASE64ByteEncode(jsonObject.toString()));
        x.http().request(HttpMethod.POST, requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                BaseTool.dismissDialog(loadDialog);
                // The reply is Base64 text that decodes to JSON with a status and a msg field.
                String decodedString = Xmlread.getFromBASE64StringUtf(result);
                BackDate mBackDate = gsonUtil.getInstance().json2Bean(decodedString, BackDate.class);
                String msg = mBackDate.getMsg();
                String status = mBackDate.getStatus();
                // "0000" means success: show msg and close. "9999" goes to getrelogin. Any other
                // status shows msg and keeps the screen open.
                if (status.equals("0000")) {
                    ToastTool.showToast(LoginScanActivity.this, msg);
                    LoginScanActivity.this.finish();
                } else if (status.equals("9999")) {
                    getrelogin(LoginScanActivity.this);
                } else {
                    ToastTool.showToast(LoginScanActivity.this, msg);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                BaseTool.dismissDialog(loadDialog);
                Toast.makeText(LoginScanActivity.this, ex.toString(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // onFinished dismisses the dialog again, so it is closed even after a
                // cancellation, where onCancelled does nothing.
                BaseTool.dismissDialog(loadDialog);
            }
        });
    }
}
