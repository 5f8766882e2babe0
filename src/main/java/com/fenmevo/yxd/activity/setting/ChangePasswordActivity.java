/*
 * Lets a logged-in user change the login password. When BtnClikTimeUtil.isFastClick returns true,
 * the save button hides the keyboard, checks the three fields in infoCheck and, if they pass,
 * calls changePWF. That method builds a modifyPwd request whose token and passwords go through
 * AES.jiami, wraps it with Xmlread.getFromBASE64ByteEncode and posts it to BaseData.BASE_URL. On
 * status "0000" it stores the new password, clears the login state and returns to LoginActivity
 * with the other screens finished. Status "9999" triggers a relogin, and any other status shows
 * the server message.
 */
package com.fenmevo.yxd.activity.setting;

import org.melrodex.AnySignApp;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import com.fenmevo.yxd.R;
import com.fenmevo.yxd.activity.BaseActivity;
import com.fenmevo.yxd.activity.LoginActivity;
import com.fenmevo.yxd.bean.BackDate;
import com.fenmevo.yxd.data.BaseData;
import org.melrodex.pdfdroid.analysis.AES;
import com.fenmevo.yxd.tools.BtnClikTimeUtil;
import com.fenmevo.yxd.tools.HttpSender;
import com.fenmevo.yxd.tools.SharedPreferencesTools;
import com.fenmevo.yxd.tools.StringUtil;
import com.fenmevo.yxd.tools.ToastTool;
import azt.com.tools.gsonUtil;
import com.fenmevo.yxd.view.AlertDialogChangePassword;
import com.fenmevo.yxd.view.ClearEditText;
import app.listener.HttpCallback;

import org.melrodex.pdfdroid.analysis.Xmlread;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends BaseActivity implements
		View.OnClickListener
{

	private Button saveBtn;
	private ClearEditText oldPwEdit, newPwEdit, newPwTrueEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_password_activity);
		setTitleBar("修改登录密码", R.drawable.yqt_back_arrow, 0);
		setTitleTexts("", "");
		initView();
	}

	public void initView()
	{
		saveBtn = findTypedView(R.id.change_password_button_save);
		oldPwEdit = findTypedView(R.id.change_password_edit_old);
		newPwEdit = findTypedView(R.id.change_password_edit_new);
		newPwTrueEdit = findTypedView(R.id.change_password_edit_new_true);
		saveBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.change_password_button_save:
			// The save goes ahead only when this check returns true; otherwise the click does
			// nothing.
			if (BtnClikTimeUtil.isFastClick())
			{
				String oldPw = oldPwEdit.getText().toString().trim();
				String newPw = newPwEdit.getText().toString().trim();
				String newTruePw = newPwTrueEdit.getText().toString().trim();
				//隐藏软键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

				if (infoCheck(oldPw, newPw, newTruePw))
				{
					changePWF(oldPw, newPw);

				}
			}
			break;
		default:
			break;
		}

	}

	private void changePWF(final String password, final String newPassword)
	{

		// json is the outer envelope holding token, method and userId; jsonReq holds the login
		// name and both passwords and is nested under req.
		JSONObject json = new JSONObject();

		JSONObject jsonReq = new JSONObject();
		try
		{
			String tokenStr = SharedPreferencesTools.getToken(this);
			String loginNamestr = SharedPreferencesTools.getUserId(this);
			json.put("token", AES.jiami(tokenStr));
			json.put("method", "modifyPwd");
			json.put("userId", loginNamestr);
			// The user id from preferences also serves as the login name.
			jsonReq.put("loginName", loginNamestr);
			jsonReq.put("password", AES.jiami(password));
			jsonReq.put("newPassword", AES.jiami(newPassword));
			json.put("req", jsonReq);

		} catch (JSONException e)
		{
			// A JSONException is only logged, and the partly built body is still sent.
			e.printStackTrace();
		}

		HttpSender sender_main = new HttpSender(BaseData.BASE_URL, "修改密码",
				Xmlread.getFromBASE64ByteEncode(json.toString()), this,
				new HttpCallback()
				{
					@Override
					public void onSuccess(String result)
					{
						BackDate backDate = gsonUtil.getInstance().json2Bean(result,
								BackDate.class);
						String msg = backDate.getMsg();
						String status = backDate.getStatus();
						if ("0000".equals(status))
						{
							// The stored copy is the AES.jiami form of the new password, the same
							// form that went out in the request.
							SharedPreferencesTools.saveLoginpwdinfo(
									ChangePasswordActivity.this,
									AES.jiami(newPassword));

							Toast.makeText(ChangePasswordActivity.this,
									"密码修改成功", Toast.LENGTH_SHORT).show();

							Intent intent = new Intent(
									ChangePasswordActivity.this,
									LoginActivity.class);
							// CLEAR_TOP together with finishAllActivity and finish leaves
							// LoginActivity as the screen the user sees; isLogin and
							// thirtpartyfilepath are reset before it starts.
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							BaseData.isLogin = false;
							BaseData.thirtpartyfilepath = null;
							startActivity(intent);
							AnySignApp.getInstance().finishAllActivity();
							finish();

						}
						else if ("9999".equals(status))
						{
							getrelogin(ChangePasswordActivity.this);
						} else
						{
							Toast.makeText(ChangePasswordActivity.this,
									msg.toString(), Toast.LENGTH_SHORT).show();
						}

					}

					@Override
					public void onError(Throwable e, boolean isOnCallback)
					{
						// Errors are shown as the raw exception text.
						Toast.makeText(ChangePasswordActivity.this,
								"onError-->" + e.toString(), Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onCancelled(
							org.xutils.common.Callback.CancelledException cex)
					{

					}

					@Override
					public void onFinished(String result)
					{

					}
				});
		sender_main.send(HttpSender.HttpMode.Post);

	}


	/**
	 * The checks run in a fixed order and only the first failure is reported, through its own
	 * toast or dialog; the result is true only when every check passes.
	 */
	private Boolean infoCheck(String oldPw, String newPw, String newTruePw)
	{
		Boolean isOk = false;
		if (TextUtils.isEmpty(oldPw))
		{
			ToastTool.showToast(ChangePasswordActivity.this, "旧密码不能为空");
		} else if (TextUtils.isEmpty(newPw))
		{
			ToastTool.showToast(ChangePasswordActivity.this, "新密码不能为空");
		} else if (TextUtils.isEmpty(newTruePw))
		{
			ToastTool.showToast(this, "确认不能为空");
		} else if (newTruePw.length() < 8 || newTruePw.length() > 20)
		{
			ToastTool.showToast(this, "密码长度为8-20位");
		} else if (!newPw.equals(newTruePw))
		{
			AlertDialogChangePassword.showPwDiffDialog(this);
		} else if (oldPw.equals(newTruePw))
		{
			ToastTool.showToast(this, "修改密码与原始密码一致");
		} 
		else if(!StringUtil.psSetOk(newTruePw)){
					ToastTool.showLongToast(this, "您输入的密码格式不正确，请输入8-20位密码，由大小写字母，数字，特殊字符以上4种类型中任意的三个组合");

		}
		else
		{
			isOk = true;
		}
		return isOk;
	}
}
