/*
 * Places seal or handwriting images into the open PDF and lets the user verify, inspect or delete
 * signed annotations, reporting outcomes to the viewer as numbered messages through the supplied
 * Handler. The add* entry points funnel into readCertFile, which shows a progress dialog and
 * starts a worker thread. That thread checks connectivity, queries a time service when online,
 * then calls the DecodeService held by documentModel in coordinate or keyword mode. Keyword-mode
 * settings travel through the theKeyword, offX, offY and position fields rather than parameters,
 * so they must be set before the thread reads them. Successful insertions end in updataPDFView,
 * which saves to m_fileName, and errors go out through MuPdfException as message 17.
 */
package org.melrodex.ui.viewer;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.fenmevo.yxd.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import org.melrodex.core.DecodeService;
import org.melrodex.core.models.DocumentModel;
import org.melrodex.droids.mupdf.codec.exceptions.MuPdfCoreRuntimeException;
import org.melrodex.droids.mupdf.codec.exceptions.MuPdfCoreStatusException;
import org.melrodex.pdfdroid.analysis.FileUtils;
import org.melrodex.pdfdroid.analysis.PFXControl;
import org.melrodex.pdfdroid.analysis.UtilsInfo;
import org.melrodex.pdfdroid.servert.ConnectionDetector;
import org.melrodex.pdfdroid.servert.ConnectionService;
import org.melrodex.pdfdroid.sql.SqlServlet;

public class InsertBitmapFuntion {

	private String docId;
	/** 添加签章时的等待框 */
	private ProgressDialog m_Dialog;
	/**
	 * Supplies the DecodeService for every PDF operation here; it is read at run time on the
	 * worker threads, so setDocumentModel affects operations started afterwards.
	 */
	public DocumentModel documentModel;
	
	public int numCert;

	private String module;
	private Context activity;
	private Handler myHandler;
	private String m_fileName;
	/** 定位方式 */
	private int ocationMode;
	/** 服务url */
	private String conUrl;
	/** 登录用户名称 */
	private String loginname;
	/** 登录用户ID */
	private String userId;
	/** 文档状态 */
	private String isFileAlert;
	public SharedPreferences mPre = null;
	private String isSystemOutputOrInput = "1";
	/** 编辑域宽 */
	private final int weigth = 0;
	/** 编辑域高 */
	private final int height = 0;
	/** 时间格式 */
	private final String timeFormat = "yyyy-MM-dd HH:mm:ss";
	private static String DATASTORAGE_Preference_FILE_NAME = "preferenceTest";
	private final String login = "1";
	/**
	 * Labels for verifOrDelectMenu: index 0 verifies, 1 shows signature info and 2 just closes the
	 * menu.
	 */
	private final String[] arrSealMenu = { "验证签名", "查看签名", "退出菜单" };

	public String theKeyword = "";
	/**
	 * Written by addSealFormOcationMode and read later by the worker thread; a second call before
	 * that thread reads them replaces the values.
	 */
	public int offX = 0, offY = 0, position = 0;

	/**
	 * The activity is kept as a Context for dialogs, string resources, system services and
	 * starting SignInfoActivity; module stays null with this constructor.
	 */
	public InsertBitmapFuntion(ViewerActivity inPut, Handler handler,String m_fileName,int ocationMode,String conUrl,String loginname, String userId, String isFileAlert,DocumentModel documentModel) {
		this.activity = (Context) inPut;
		this.myHandler = handler;
		this.m_fileName = m_fileName;
		this.ocationMode = ocationMode;
		this.conUrl = conUrl;
		this.loginname = loginname;
		this.userId = userId;
		this.isFileAlert = isFileAlert;
		this.documentModel = documentModel;
	}

	/**
	 * Same as the other constructor, but it also records module; the DocumentModel parameter is
	 * stored as documentModel.
	 */
	public InsertBitmapFuntion(ViewerActivity inPut, Handler handler,
			String m_fileName, int ocationMode, String conUrl, String loginname,
			String userId, String isFileAlert,DocumentModel decodeService,String module) {
		this.activity = (Context) inPut;
		this.myHandler = handler;
		this.m_fileName = m_fileName;
		this.ocationMode = ocationMode;
		this.conUrl = conUrl;
		this.loginname = loginname;
		this.userId = userId;
		this.isFileAlert = isFileAlert;
		this.documentModel = decodeService;
		this.module = module;
	}

	/**
	 * Forwards unchanged to readCertFile, exactly like addSealCoorFormSignSystem, so both
	 * coordinate entry points behave the same.
	 */
	public void addSealCoorFormBusiness(int page, int zx, int zy, int weight,
			int height, byte[] sealImgData, int SealStyle) {
		readCertFile(page, zx, zy, weight, height, sealImgData, SealStyle);
	}

	public void addSealCoorFormSignSystem(int page, int zx, int zy, int weight,
			int height, byte[] sealImgData, int SealStyle) {
		readCertFile(page, zx, zy, weight, height, sealImgData, SealStyle);
	}

	public void addSealFormOcationMode(int page, String theKeyword,
			int offX, int offY, int position, byte[] sealImgData, int SealStyle) {
		// This does not switch ocationMode; the value given to the constructor still picks the
		// placement path, and zero coordinates and size are passed on because keyword mode uses
		// these fields instead.
		this.theKeyword = theKeyword;
		this.offX = offX;
		this.offY = offY;
		this.position = position;
		readCertFile(page, 0, 0, 0, 0, sealImgData, SealStyle);
	}

	
	@SuppressLint("SimpleDateFormat")
	private void addSealImgOrgWriterSignImg(final float page, final float zx,
			final float zy, final int weight, final int height,
			final byte[] sealImgData, final int iType,
			final int SealStyle, final String comID, final String id,
			final int ocationMode) {

		// Runs off the caller's thread because the time request and the PDF edit block; results
		// reach the UI only through myHandler.
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (isIntent()) {
					final Message message = myHandler.obtainMessage();
					String url = SqlServlet.getURLServiceTime(conUrl);
					// A URL that UtilsInfo.isNUll rejects posts message 15 and stops before any
					// request is made.
					if (UtilsInfo.isNUll(url)) {
						message.what = 15;
						myHandler.sendMessage(message);
						return;
					}
					// The replies "1", "4" and "TIMEOUT" each abort the insertion and post 9, 24
					// and 3 respectively.
					String dateStr = ConnectionService
							.getOutputStreamexternal(url, null);
					if ("1".equals(dateStr)) {
						message.what = 9;
						myHandler.sendMessage(message);
						return;
					} else if ("4".equals(dateStr)) {
						message.what = 24;
						myHandler.sendMessage(message);
						return;
					} else if ("TIMEOUT"
							.equals(dateStr)) {
						message.what = 3;
						myHandler.sendMessage(message);
						return;
					} else {
						// A null reply matches no branch, so nothing is inserted, no message is
						// posted and the progress dialog stays open until setM_Dialog is called.
						if (null != dateStr && !"1".equals(dateStr)
								&& !"4".equals(dateStr) && !"TIMEOUT"
									.equals(dateStr)) {
							getServiceTimeAnalysis(page, zx, zy, weight,
									height, sealImgData, iType, SealStyle,
									comID, id, dateStr, ocationMode);

						}
					}

				} else {
					// Offline, the device clock supplies the signing time and the mode is
					// dispatched directly, without getServiceTimeAnalysis.
					final long dateStr = UtilsInfo
							.dateToLong(getNativeTime());
					if (ocationMode == 1) {
						addSealFormCoorAddServiceTime(page, zx, zy, weight,
								height, sealImgData, iType, SealStyle, comID,
								id, dateStr);
					} else if (ocationMode == 2) {
						// page is truncated to long here, e.g. 2.0f gives 2.
						addSealFormOcationModeAddServiceTime(theKeyword,
								"", (long) page, offX, offY, position, weight,
								height, sealImgData, iType, SealStyle, comID,
								id, dateStr);
					}
				}
			}

		}).start();
	}

	/** 关闭进度框 */
	public void setM_Dialog() {
		// Guards against a call made before any insertion has shown a dialog.
		if (null != m_Dialog) {
			m_Dialog.dismiss();
		}
	}

	private void addSealTip() {
		// Shown on the caller's thread before the worker starts; it is closed only by setM_Dialog
		// or by the user cancelling it.
		m_Dialog = ProgressDialog.show(activity,
				activity.getString(R.string.add_Seal_img),
				activity.getString(R.string.wait), true);
		m_Dialog.setCancelable(true);
	}

	/**
	 * 判断 是否连接网络
	 * 
	 * @return
	 */
	public boolean isIntent() {
		// Called from the worker threads in the add and delete paths; each call builds a new
		// ConnectionDetector.
		ConnectionDetector cd = new ConnectionDetector(
				activity.getApplicationContext());
		Boolean isInternetPresent = cd.isConnectingToInternet();
		return isInternetPresent;
	}

	public String getLocalMacAddress() {
		return ((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
	}

	public String  getLoginname() {
		return loginname;
	}



	public String getUserId() {
		return userId;
	}

	public String getIsFileAlert() {
		return isFileAlert;
	}

	public String getConUrl() {
		return conUrl;
	}

	public void setModule(String module) {
		this.module = module;
	}

	public String getModule() {
		return module;
	}

	public void setDocumentModel(DocumentModel documentModel) {
		this.documentModel = documentModel;
	}

	public void setLoginname(String loginname) {
		this.loginname = loginname;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setConUrl(String conUrl) {
		this.conUrl = conUrl;
	}

	@SuppressLint("SimpleDateFormat")
	private Date getNativeTime() {
		return new Date(System.currentTimeMillis());
	}

	/*
	 * 按定位方式添加签章，签章时间取本机时间
	 */
	private void getServiceTimeAnalysis(final float page, final float zx,
			final float zy, final int weight, final int height,
			final byte[] sealImgData, final int iType,
			final int SealStyle, final String comID, final String id,
			String strTimeServer, int ocationMode) {
		long svsTimeLong;
		if (!UtilsInfo.isNUll(null)) {
			try {
				svsTimeLong = UtilsInfo.stringToLong(null,
						timeFormat);
			} catch (ParseException e) {
				svsTimeLong = UtilsInfo.dateToLong(getNativeTime());
			}

		} else {
			svsTimeLong = UtilsInfo.dateToLong(getNativeTime());
		}

		String accId = "";

		// accId stays "" unless UtilsInfo.isNUll accepts comID as non-empty.
		if (!UtilsInfo.isNUll(comID)) {
			accId = comID;
		}

		// Mode 1 places by page coordinates and mode 2 by keyword; any other value adds nothing
		// and posts no message.
		if (ocationMode == 1) {
			addSealFormCoorAddServiceTime(page, zx, zy, weight, height,
					sealImgData, iType, SealStyle, accId, id, svsTimeLong);
		} else if (ocationMode == 2) {
			addSealFormOcationModeAddServiceTime(theKeyword, "",
					(long) page, offX, offY, position, weight, height,
					sealImgData, iType, SealStyle, accId, id,
					svsTimeLong);
		}

	}

	private void addSealFormCoorAddServiceTime(float page, float zx, float zy,
			int weight, int height, byte[] sealImgData, int iType,
			int SealStyle, String comID, String id, long svsTimeLong) {
		String MuPdfMessage = "";

		try {
			final DecodeService decodeService = documentModel.decodeService;
			// The float page and coordinates are truncated to int, e.g. zx 150.9f becomes 150; a
			// false return posts nothing and does not save.
			boolean isfflag = decodeService.addSignOrWriteAnnotation((int) page, (int) zx, (int) zy, weight, height, sealImgData);

			if (isfflag) {
				updataPDFView(decodeService, SealStyle);
			}

		} catch (MuPdfCoreStatusException e) {
			// The MuPdf exception types are listed before RuntimeException and forward their own
			// message; any other exception is reported with the generic client_unknown_error text.
			MuPdfMessage = e.getMessage();
			MuPdfException(MuPdfMessage);
		} catch (MuPdfCoreRuntimeException e) {
			MuPdfMessage = e.getMessage();
			MuPdfException(MuPdfMessage);
		} catch (RuntimeException e) {
			MuPdfMessage = e.getMessage();
			MuPdfException(MuPdfMessage);
		} catch (Exception e) {
			MuPdfMessage = activity
					.getString(R.string.client_unknown_error);
			MuPdfException(MuPdfMessage);
		}

	}

	public void MuPdfException(String exceptionMessage) {
		// Posts message 17 with the text under "strException"; a null exception message is passed
		// on as null, and Handler.sendMessage lets this be called from any thread.
		Message message = myHandler.obtainMessage();
		Bundle bundle = new Bundle();
		message.what = 17;
		bundle.putString("strException", exceptionMessage);
		message.setData(bundle);
		myHandler.sendMessage(message);
	}

	private void addSealFormOcationModeAddServiceTime(String theKeyword,
			String intent, long page, int offX, int offY, int identical,
			int weigth2, int height2, byte[] newbyte, int iType,
			int SealStyle, String comID, String id, long svsTimeLong) {
		String MuPdfMessage = "";

		try {
			final DecodeService decodeService = documentModel.decodeService;
			// Both callers pass "" for intent; identical carries the position value stored by
			// addSealFormOcationMode.
			boolean isfflag = decodeService.addSealFormOcationModeAddImage(
					theKeyword, intent, page, offX, offY, identical, weigth2,
					height2, newbyte);

			if (isfflag) {
				updataPDFView(decodeService, SealStyle);
			}

		} catch (MuPdfCoreStatusException e) {
			MuPdfMessage = e.getMessage();
			MuPdfException(MuPdfMessage);
		} catch (MuPdfCoreRuntimeException e) {
			MuPdfMessage = e.getMessage();
			MuPdfException(MuPdfMessage);
		} catch (RuntimeException e) {
			MuPdfMessage = e.getMessage();
			MuPdfException(MuPdfMessage);
		} catch (Exception e) {
			MuPdfMessage = activity
					.getString(R.string.client_unknown_error);
			MuPdfException(MuPdfMessage);
		}
	}

	/**
	 * 读取证书
	 */
	private void readCertFile(float page, float zx, float zy, float weigth,
			float height, byte[] sealImgData, int SealStyle) {
			// Maps SealStyle to the iType passed on: 1 or 2 give 0, 3 and 6 give 5, 5 gives 6. Any
			// other style shows no dialog and starts no thread, and the sizes are truncated to
			// int.
			if (SealStyle == 1 || SealStyle == 2)
			{
				// Styles 1 and 2 need image bytes; with null the call returns silently, without a
				// dialog.
				if (sealImgData != null)
				{
					addSealTip();
				addSealImgOrgWriterSignImg(page, zx, zy, (int) weigth,
						(int) height, sealImgData, 0, SealStyle, "", "", ocationMode);
				}
			}
			else if(SealStyle == 3)
			{
				addSealTip();
				addSealImgOrgWriterSignImg(page, zx, zy, (int) weigth,
						(int) height, sealImgData, 5, SealStyle, "", "",
						ocationMode);
			}else if(SealStyle == 5)
			{
				addSealTip();
				addSealImgOrgWriterSignImg(page, zx, zy, (int) weigth,
						(int) height, sealImgData, 6, SealStyle, "", "",
						ocationMode);
			}else if(SealStyle == 6)
			{
				addSealTip();
				addSealImgOrgWriterSignImg(page, zx, zy, (int) weigth,
						(int) height, sealImgData, 5, SealStyle, "", "",
						ocationMode);
			}

	}
	
	 /*已经签名标注删除*/
		public void delectInkAnnotation(final int page,final long docHanld,final byte[] pfxCertData,final String certPassword,final int num,final byte[] certDate){
			// Deletes annotation docHanld on the page using the given certificate and posts
			// message 16 with the returned count plus num, pfxCertData, certDate and certPassword;
			// the file is not saved here. Without external storage it posts 25 instead.
			new Thread(new Runnable() {
				@Override
				public void run() {
					boolean isSdCardExist = FileUtils.isSdCardExist();
					if (isSdCardExist) {
						int delectNum = -1;
						try {
							delectNum = documentModel.decodeService.delectInkAnnotation(page, docHanld, pfxCertData, certPassword);
							Message message = myHandler.obtainMessage();
							Bundle bundle = new Bundle();
							bundle.putInt("delectNum", delectNum);
							bundle.putInt("num", num);
							bundle.putByteArray("pfxCertData", pfxCertData);
							bundle.putByteArray("certDate", certDate);
							bundle.putString("certPassword", certPassword);
							message.what = 16;
							message.setData(bundle);
							myHandler.sendMessage(message);
						} catch (MuPdfCoreStatusException e) {
							MuPdfException(e.getMessage());
						} catch (MuPdfCoreRuntimeException e) {
							MuPdfException(e.getMessage());
						} catch (RuntimeException e) {
							MuPdfException(e.getMessage());
						} catch (Exception e) {
							MuPdfException(activity.getString(R.string.client_unknown_error));
						}
					}else{
						Message message = myHandler.obtainMessage();
						message.what = 25;
						myHandler.sendMessage(message);
					}
				}
			}).start();
		}															
		

		 /*已经签名标注删除*/
	public void delectSealOrWriteUpdataPDFView(final int num,final byte[] pfxCertData,final String certPassword,final String certAlias,final String loginName,final byte[] certDate){
		// A non-null id from PFXControl.getCertId sets isFileAlert to "2" and saves through
		// updataPDFView, while a null id posts 18 and saves nothing. Being offline posts 21 but
		// still saves.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				DecodeService decodeService = documentModel.decodeService;
				PFXControl ph = new PFXControl();
				String certid = ph.getCertId(certDate);
				if(certid!=null){
					// Written on the worker thread; getIsFileAlert returns this value afterwards.
					isFileAlert = "2";
					if(!isIntent()){
						Message message = myHandler.obtainMessage();
						message.what = 21;
						myHandler.sendMessage(message);
					}
					// 修改界面效果，将刷新界面，显示签名验证等信息。
					updataPDFView(decodeService, num);
	
				}else{
					Message message = myHandler.obtainMessage();
					message.what = 18;
					myHandler.sendMessage(message);
				}
			}
		}).start();
	}


	
	/** 修改界面效果,将刷新界面，显示签名验证等信息 */
	public void updataPDFView(DecodeService decodeService, int iSignStyle) {
		// Saves the document over m_fileName and posts 4 with the file name on success, or 7 on
		// failure; it runs on the calling thread, which for the callers in this class is a worker
		// thread.
		boolean isfflag;
		Message message = myHandler.obtainMessage();

		isfflag = decodeService.savePDFFile(this.m_fileName);

		if (isfflag) {
			Bundle bundle = new Bundle();
			message.what = 4;
			bundle.putString("m_fileName", this.m_fileName);
			message.setData(bundle);
		} else {
			message.what = 7;
		}
		myHandler.sendMessage(message);
	}
	
	/**
	 * 点击验证或者删除签章
	 * 
	 * @param zx
	 * @param zy
	 * @param page
	 */
	public void verifOrDelect(final float zx, final float zy, final int page) {

		// Maps a tap at (zx, zy) on a page to a signed annotation and reports it as message 12 for
		// the menu; without external storage it posts 25.
		new Thread(new Runnable() {

			@Override
			public void run() {

				boolean isSdCardExist = FileUtils.isSdCardExist();
				if (isSdCardExist) {
					try {
						DecodeService decodeService = documentModel.decodeService;
						ArrayList<Long> arraylist = decodeService
								.findCurPageAllAnnotation(page);
						// Bounds are strict, e.g. a rect with left 100 and right 200 accepts zx
						// 150 but not 100. The first hit with status 0, 1, 2, 5 or 6 posts 12 and
						// returns. A hit with any other status posts an error and the loop
						// continues, so overlapping annotations can post several messages, and no
						// hit posts nothing.
						for (int i = 0; i < arraylist.size(); i++) {
							long docHanld = arraylist.get(i);
							Rect rect = decodeService.imageRect(page, docHanld);
							if (rect.left < zx && zx < rect.right) {
								if (rect.top < zy && zy < rect.bottom) {
									int isStatus = decodeService
											.isCurAnnotationForSign(page,
													docHanld);
									if (isStatus == 0 || isStatus == 1
											|| isStatus == 2
											|| isStatus == 5
											|| isStatus == 6) {
										Message message = myHandler
												.obtainMessage();
										Bundle bundle = new Bundle();
										message.what = 12;
										bundle.putLong("docHanld", docHanld);
										bundle.putInt("page", page);
										message.setData(bundle);
										myHandler.sendMessage(message);
										return;
									}else{
										MuPdfException(activity.getString(R.string.is_sign_status));
									}

								}
							}

						}
					} catch (MuPdfCoreStatusException e) {
						MuPdfException(e.getMessage());
					} catch (MuPdfCoreRuntimeException e) {
						MuPdfException(e.getMessage());
					} catch (RuntimeException e) {
						MuPdfException(e.getMessage());
					} catch (Exception e) {
						MuPdfException(activity
								.getString(R.string.client_unknown_error));
					}
				} else {
					Message message = myHandler.obtainMessage();
					message.what = 25;
					myHandler.sendMessage(message);
				}
			}
		}).start();

	}
	
	public void readSignInfo(final int page, final long docHanld) {
		// Posts message 19 with the certificate and signing fields of annotation docHanld. A null
		// SignInfo throws on the first getter and is reported through MuPdfException.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
				DecodeService decodeService = documentModel.decodeService;
				// sealFlag is unboxed by putInt; an annotation without a flag posts an error
				// message instead.
				SignInfo signInfo = decodeService.findCurPageAnnotation(page, docHanld);
				
				Message message = myHandler.obtainMessage();
				Bundle bundle = new Bundle();
				message.what = 19;
				bundle.putLong("docHanld", docHanld);
				bundle.putString("subjectName", signInfo.getCert_subject());
				bundle.putString("issuerName", signInfo.getCert_issuer());
				bundle.putString("contactInfo", signInfo.getContactInfo());
				bundle.putString("signDate", signInfo.getSignDate());
				bundle.putString("signReason", signInfo.getSignReason());
				bundle.putInt("sealFlag", signInfo.getFlag());
				bundle.putInt("page", page);
				message.setData(bundle);
				myHandler.sendMessage(message);
				} catch (RuntimeException e) {
					MuPdfException(e.getMessage());
				} catch (Exception e) {
					MuPdfException(activity
							.getString(R.string.client_unknown_error));
				}
			}
		}).start();
	}

	/**
	 * 已经签名标注的验证
	 * 
	 * @param page
	 * @param docHanld
	 */
	public void verifUserAnnotationSign(final int page, final long docHanld) {

		// Posts message 13 with the verification result under "fal"; without external storage it
		// posts 25.
		new Thread(new Runnable() {

			@Override
			public void run() {

				boolean isSdCardExist = FileUtils.isSdCardExist();
				if (isSdCardExist) {
					boolean fal = false;
					try {
						DecodeService decodeService = documentModel.decodeService;
						fal = decodeService.verifUserAnnotationSign(page, docHanld);
						Message message = myHandler.obtainMessage();
						Bundle bundle = new Bundle();
						message.what = 13;
						bundle.putBoolean("fal", fal);
						message.setData(bundle);
						myHandler.sendMessage(message);

					} catch (MuPdfCoreStatusException e) {
						MuPdfException(e.getMessage());
					} catch (MuPdfCoreRuntimeException e) {
						MuPdfException(e.getMessage());
					} catch (RuntimeException e) {
						MuPdfException(e.getMessage());
					}catch (Exception e) {
						MuPdfException(activity
								.getString(R.string.client_unknown_error));
					}
				} else {
					Message message = myHandler.obtainMessage();
					message.what = 25;
					myHandler.sendMessage(message);
				}
			}
		}).start();
	}

	public void signInfo(String subjectName, String issuerName,
			String contactInfo, String signDate, String signReason,String sealFlag){
		// Every field travels as a string extra, sealFlag included, although readSignInfo bundles
		// sealFlag as an int.
		Intent intent = new Intent();
		intent.setClass(activity, SignInfoActivity.class);
		intent.putExtra("subjectName", subjectName);
		intent.putExtra("issuerName", issuerName);
		intent.putExtra("contactInfo", contactInfo);
		intent.putExtra("signDate", signDate);
		intent.putExtra("signReason", signReason);
		intent.putExtra("sealFlag", sealFlag);
		
		activity.startActivity(intent);
	}
	public void verifOrDelectMenu(final long docHanld,final int page) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		 builder.setTitle(activity.getString(R.string.menu));
		 // Choosing 0 or 1 starts the matching background task and then closes the menu, choosing
		 // 2 only closes it, and any other index returns without cancelling.
		 builder.setSingleChoiceItems(arrSealMenu, -1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				 if (which == 0 ) {
					 verifUserAnnotationSign(page, docHanld);
	                } else if(which == 1){
	                	readSignInfo(page, docHanld);
	        		}else if((which != 2) && (which != 3)){
	        			return;
	        		}
    				dialog.cancel();
			}
		});
		builder.create();
		builder.show();
	}
}
