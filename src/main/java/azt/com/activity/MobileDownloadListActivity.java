/*
 * Shows a list of device certificates and lets the user confirm a download or an update for one
 * row, then sends that request. onCreate builds the views, the loading dialog and the click
 * targets, then initData gets the list and mobileSealParse binds it to the adapter. A row click
 * opens a confirm dialog. Its OK button shows the loading dialog and calls toApply, which maps the
 * certificate algorithm to a type code and sends the request. The callback closes the loading
 * dialog, stores the returned id in that row and refreshes the list.
 */
package azt.com.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import azt.com.adapter.MobileDownloadListAdapt;
import azt.com.aztmobilesslsdk.R;
import azt.com.bean.DownloadMobileCert;
import azt.com.tools.SEMobileSSLRequestTools;
import azt.com.tools.ToastTool;
import azt.com.view.dialog.WaitingDialog;

import com.fenmevo.yxd.data.SDKMobileSSLData;

import java.util.List;

/**
 * 证书下载列表activity
 */
public class MobileDownloadListActivity extends Activity implements
		View.OnClickListener {

	private LinearLayout backLin;
	private LinearLayout continueLin;
	private ListView sealLv;
	private List<DownloadMobileCert> downloadMobileList;
	private MobileDownloadListAdapt sealListAdapt;
	private Dialog loadingView;
	private boolean isSDK;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.azt_activity_mobile_device_list);
		// initView has to run first, because mobileSealParse sets the adapter on sealLv, which
		// stays null until initView finds it.
		initView();
		initData();
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// The list kept here is what initData reads back after a configuration change, since the
		// static holder was cleared on the first start.
		return downloadMobileList;
	}

	@Override
	protected void onDestroy() {
		// loadingView is created in initView and may still be open while a request is in progress,
		// so it is closed before the screen goes away.
		if (loadingView.isShowing()) {
			loadingView.dismiss();
		}
		super.onDestroy();
	}

	private void initData() {
		// A recreated screen gets back the list it kept; a new one takes the list out of the
		// shared static holder and clears it, so this screen becomes the only holder of it.
		downloadMobileList = (List<DownloadMobileCert>) getLastNonConfigurationInstance();
		if (downloadMobileList == null) {
			downloadMobileList = SDKMobileSSLData.downloadMobileList;
			SDKMobileSSLData.downloadMobileList = null;
		}
		mobileSealParse();
	}

	private void initView() {
		loadingView = new Dialog(this, R.style.loading_dialog);
		WaitingDialog.createCustomDialog(this, loadingView);
		backLin = findViewById(R.id.lin_back_seal_list);
		continueLin = findViewById(R.id.lin_device_continue);
		sealLv = findViewById(R.id.lv_device_mobile_list);
		backLin.setOnClickListener(this);
		continueLin.setOnClickListener(this);
	}

	/**
	 * 提交下载申请，判断证书类型
	 */
	private void toApply(DownloadMobileCert bean, int isApply, final int position){
		// "RSA" gives 1 and "SM2" gives 0; any other algorithm leaves -1, and the request is still
		// sent with that value.
		int type = -1;
		// Only the codes sent by the adapter, 1 for download and 2 for update, start a request.
		if (isApply == 1 || isApply == 2){
			if (bean.getCertAlgm().equals("RSA")){
				type = 1;
			}else if (bean.getCertAlgm().equals("SM2")){
				type = 0;
			}
			SEMobileSSLRequestTools.mobileCertDownload(this, bean.getAssociaterId()
					, type, new SEMobileSSLRequestTools.MobileCertDownloadInterface() {
						@Override
						public void getResult(boolean success, String result) {
							// The loading dialog was opened by the confirm button just before this
							// request, so the result closes it.
							if (loadingView.isShowing()) {
								loadingView.dismiss();
							}
							if (success){
								// The returned string becomes the row's cert id, so the adapter
								// now shows the update button for that row instead of the apply
								// button.
								downloadMobileList.get(position).setCertid(result);
								sealListAdapt.updateListView(downloadMobileList);
								ToastTool.showToast(MobileDownloadListActivity.this, "此证书下载成功");
							}else {
								ToastTool.showToast(MobileDownloadListActivity.this
										, result);
							}
						}
					});
		}
	}

	/**
	 *  创建印章列表Adapt
	 */
	public void mobileSealParse() {
		// The adapter gets the same list instance this screen keeps, so changes made through
		// downloadMobileList show after a refresh.
		sealListAdapt = new MobileDownloadListAdapt(this,downloadMobileList);
		sealLv.setAdapter(sealListAdapt);
		sealListAdapt
				.setItemFunctionListener(new MobileDownloadListAdapt.onFunctionListener() {
					@Override
					public void onclick(View view, DownloadMobileCert bean,
							int isApply, final int position) {
						String hintString = "";
						// Code 1 gets the download prompt, and any other code, such as 2 from the
						// update button, gets the update prompt.
						if (isApply == 1) {
							hintString = "确认下载当前设备证书吗？";
						} else {
							hintString = "确认更新当前设备证书吗？";
						}
						showHintDialog(MobileDownloadListActivity.this, hintString, isApply,
								bean, position);
					}
				});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.lin_back_seal_list) {
			finish();
		}
	}

	/**
	 *  申请，更新弹窗
	 */
	public void showHintDialog(Activity activity, String hintString,
			final int isApply, final DownloadMobileCert bean, final int position) {
		final AlertDialog dialog = new AlertDialog.Builder(activity).create();
		dialog.show();
		dialog.getWindow().setContentView(R.layout.success_pw_dialog);
		TextView hintTv = dialog.getWindow().findViewById(
				R.id.dialog_hint_text);
		hintTv.setText(hintString);
		dialog.getWindow().findViewById(R.id.dialog_btn_ok)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
						// The loading dialog opens before the request and is closed in toApply's
						// result callback.
						loadingView.show();
						toApply(bean, isApply, position);
					}
				});
	}
}
