/*
 * Fills a signature-details screen with signer name, certificate issuer, signing date and a
 * verification-result text, all read from the Intent that started the activity. Callers send
 * either one serialized SignInfoNew under "SignInfo" or separate "isverifSucceed", "issuerName",
 * "signDate" and "subjectName" extras.
 */
package org.melrodex.ui.viewer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.fenmevo.yxd.R;

public class SignInfoActivity extends Activity {
	public TextView title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.azt_sign_info);
		title = findViewById(R.id.title);
		TextView cert_subject_name=findViewById(R.id.cert_subject_name);//签名人
		TextView cert_issuer_name=findViewById(R.id.cert_issuer_name);//签名人证书颁发机构
		TextView signDate=findViewById(R.id.signDate);//签名日期
		TextView isverifSucceed=findViewById(R.id.isverifSucceed);//签名是否有效
		Intent intent=getIntent();
		if(intent.getSerializableExtra("SignInfo")!=null){
			SignInfoNew signInfo=(SignInfoNew)intent.getSerializableExtra("SignInfo");
			isverifSucceed.setText(signInfo.getVerifyRESULT());
			// Without certificate info, the subject, issuer and date views keep their layout text,
			// even though the date comes from the outer object.
			if(signInfo.getCertInfo()!=null){
				cert_subject_name.setText(signInfo.getCertInfo().getSUBJECT_CN());
				cert_issuer_name.setText(signInfo.getCertInfo().getISSUER_CN());
				signDate.setText(signInfo.getModifiedDate());
			}
		}else{
			// A missing "isverifSucceed" extra defaults to false, so the failure message is shown.
			boolean isverifSucce=intent.getBooleanExtra("isverifSucceed",false);
			String issuerName=intent.getStringExtra("issuerName");
			String signDateStr=intent.getStringExtra("signDate");
			String subjectName=intent.getStringExtra("subjectName");
			String isverif="";
			if(isverifSucce){
				isverif="验签成功，文档未被篡改";
			}else{
				isverif="验签失败,文档已被篡改";
			}
			// All three string extras must be present, since each is trimmed with no null check.
			signDateStr=signDateStr.trim();
			issuerName=issuerName.trim();
			subjectName=subjectName.trim();
			cert_subject_name.setText(subjectName);
			cert_issuer_name.setText(issuerName);
			
			// Keeps only the first 19 characters, so a value in yyyy-MM-dd HH:mm:ss.SSS form (23
			// characters) loses its fraction part.
			if(signDateStr.length()>19){
				signDateStr=signDateStr.substring(0,19);
			}
			signDate.setText(signDateStr);
			isverifSucceed.setText(isverif);
		}
		
	}
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		return super.onKeyDown(keyCode, event);
	}
}
