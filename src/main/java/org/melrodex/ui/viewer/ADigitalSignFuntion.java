/*
 * Adds seals and signatures to a PDF, verifies and lists the ones already there, and removes
 * handwriting, all through the DecodeService of a DocumentModel. Results go back to the UI as
 * Message codes on one Handler. Entry points either open a dialog on the calling thread or start a
 * worker Thread that calls the decoder or a server and then posts the result. A server reply
 * passes through backData, which turns the special reply strings into codes and sends the rest,
 * chosen by a flag, to a method that packs a message. Sealing first calls addSealTip to store a
 * progress dialog in m_Dialog, then addSealImgOrgWriterSignImg places the seal by coordinates or
 * by keyword, depending on ocationMode. Shared mutable state includes m_Dialog, numCert, the
 * keyword offsets, isFileAlert and three parallel result lists.
 */
package org.melrodex.ui.viewer;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.widget.EditText;

import app.util.AppUtils;

import com.fenmevo.yxd.R;
import com.fenmevo.yxd.bean.BatchValidationBean;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.melrodex.core.DecodeService;
import org.melrodex.core.models.DocumentModel;
import org.melrodex.droids.mupdf.codec.exceptions.MuPdfCoreRuntimeException;
import org.melrodex.droids.mupdf.codec.exceptions.MuPdfCoreStatusException;
import org.melrodex.pdfdroid.analysis.FileUtils;
import org.melrodex.pdfdroid.analysis.PFXControl;
import org.melrodex.pdfdroid.analysis.UtilsInfo;
import org.melrodex.pdfdroid.analysis.Xmlread;
import org.melrodex.pdfdroid.entiy.SealImag;
import org.melrodex.pdfdroid.entiy.SealList;
import org.melrodex.pdfdroid.entiy.SignSealList;
import org.melrodex.pdfdroid.servert.ConnectionDetector;
import org.melrodex.pdfdroid.servert.ConnectionService;
import org.melrodex.pdfdroid.sql.SqlServlet;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.json.JSONObject;

/**
 * Every message this class sends goes to the Handler given at construction. The activity is kept
 * only as a Context, for dialogs, strings, preferences and starting activities.
 */
public class ADigitalSignFuntion {
	/**
	 * Name of the SharedPreferences file that getPfxDataBase64 reads. Mode 0 there is the private
	 * mode.
	 */
	private static String DATASTORAGE_Preference_FILE_NAME = "preferenceTest";
	private String docId;
	/**
	 * Null until getPfxDataBase64 runs, which reassigns it on every call.
	 */
	public SharedPreferences mPre = null;
	private Handler myHandler;
	private Context activity;
	private String m_fileName;
	private String isSystemOutputOrInput = "1";// 1系统内部调用 2系统外部调用
	/**
	 * Only values 1 and 2 lead to a seal. For any other value, the worker thread in
	 * addSealImgOrgWriterSignImg returns without calling the decoder or posting a message.
	 */
	private int ocationMode = 0;// 印章坐标获取模式 1手动设置印章坐标 2自动签章制定关键字
	/**
	 * addSealFormOcationMode passes this and height as the seal size, so keyword placement always
	 * sends 0 × 0 to the decoder.
	 */
	private final int weigth = 0;// 印章宽度
	private final int height = 0;// 印章高度
	/**
	 * Used both to parse the time a server reply carries and to re-parse the current-time string
	 * in getAddSealEx. The parsed value therefore has one-second resolution.
	 */
	private final String timeFormat = "yyyy-MM-dd HH:mm:ss";// 印章使用时间格式
	/**
	 * addSealTip, getPFXCertTip, batchValidationTip and setSealList each overwrite this reference.
	 * setM_Dialog therefore dismisses only the dialog shown most recently.
	 */
	private ProgressDialog m_Dialog;
	private String conUrl;
	private String loginname;
	private String userId;
	/**
	 * Starts as "3". It becomes "1" once a seal, signature or P7 write reports success, and this
	 * is set before the save is attempted. It becomes "2" when a deletion passes its certificate
	 * check. It is read through getIsFileAlert and passed to backData.
	 */
	private String isFileAlert = "3";
	/**
	 * Index chosen in the seal-list dialog, where -1 means nothing is chosen. It is reset when the
	 * dialog opens, after OK and on cancel, so a new dialog never inherits an old choice.
	 */
	public int numCert;
	private final String login = "1";
	private final String[] arrSealMenu = { "验证签名", "撤销签名", "退出菜单" };
	// 印章位置搜索的字符
	public String theKeyword = "";
	// 签章相对关键字的x,y偏移
	public int offX = 0;
	public int offY = 0;
	// 签章位置相对于目标关键字的位置。
	public int position = 0;
	private long startTime = 0L;
	/**
	 * Each operation reads documentModel.decodeService only when it runs, so a model set through
	 * setDocumentModel applies to every call that runs afterwards.
	 */
	public DocumentModel documentModel;
	/**
	 * Passed unchanged as the last argument of addSignOrWriteAnnotation for coordinate seals.
	 * getAddSealEx takes its own value instead.
	 */
	public float bilizhi;

	public void setBilizhi(float bilizhi) {
		this.bilizhi = bilizhi;
	}

	/**
	 * Only stores its arguments; no dialog is shown and no thread is started. The ViewerActivity
	 * is held in a plain Context field.
	 */
	public ADigitalSignFuntion(ViewerActivity activity, Handler myHandler, String ml_fileName, int ocationMode,
			String conUrl, String loginname, String userId, String isFileAlert, DocumentModel documentModel,
			float bilizhi) {
		this.activity = activity;
		this.myHandler = myHandler;
		this.m_fileName = ml_fileName;
		this.ocationMode = ocationMode;
		this.conUrl = conUrl;
		this.loginname = loginname;
		this.userId = userId;
		this.isFileAlert = isFileAlert;
		this.documentModel = documentModel;
		this.bilizhi = bilizhi;

	}

	/**
	 * Threads already started read the field again when they reach the decoder call, so they can
	 * pick up the replacement.
	 */
	public void setDocumentModel(DocumentModel documentModel) {
		this.documentModel = documentModel;
	}

	/********
	 * 关闭进度框
	 ********/
	public void setM_Dialog() {
		// No dialog exists until one of the tip methods or setSealList has run, hence the null
		// check.
		if (null != m_Dialog) {
			m_Dialog.dismiss();// 隐藏进度条
		}
	}

	/***
	 * 删除笔迹前提示输入证书密码
	 ****/
	public void setUserCertPassword(final int page, final long docHanld, final int num) {
		final EditText view = new EditText(activity);
		view.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(activity.getString(R.string.password_tip)).setView(view)
				.setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Because of the trim, a password made only of spaces counts as empty. The
						// dialog then closes without any hint.
						String passwd = view.getText().toString().trim();
						byte[] pfxCertData = getPfxDataBase64();
						// The stored certificate is checked before the password. With nothing
						// stored, even an empty password gets the cannot_find_cert hint.
						if (null == pfxCertData) {
							HintMessage.presentation(activity, activity.getString(R.string.cannot_find_cert));
							return;
						} else if (null == passwd || "".equals(passwd)) {
							return;
						}
						PFXControl pc = new PFXControl();
						// A null result is the only signal here, and it is reported as
						// password_error.
						Certificate m_cert1 = pc.getCertificate(pfxCertData, null, passwd);
						if (null != m_cert1) {
							try {
								// getEncoded can throw CertificateEncodingException, which is
								// reported with its own hint instead of starting the deletion.
								byte[] sealCertDate1 = m_cert1.getEncoded();
								delectInkAnnotation(page, docHanld, pfxCertData, passwd, num, sealCertDate1);
							} catch (CertificateEncodingException ex) {
								HintMessage.presentation(activity, activity.getString(R.string.analysis_cert_Exception));
							}
						} else {
							HintMessage.presentation(activity, activity.getString(R.string.password_error));
						}
					}

				}).setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.create().show();
	}

	/***
	 * 显示印章列表供选择
	 ****/
	public void setSealList(final float page, final float zx, final float zy, final byte[] pfxCertData,
			final String certPassword, final String xmlDoc, final byte[] certDate, final int num) {
		// Cleared before the dialog exists, so an index left over from an earlier list cannot be
		// confirmed by accident.
		numCert = -1;
		Message message = myHandler.obtainMessage();
		Bundle data = new Bundle();
		SignSealList sealFileListAnalysis = Xmlread.sealFileListAnalysis(xmlDoc);
		String falg = sealFileListAnalysis.getError();
		// Only the exact string "0" counts as success; every other code, null included, goes to
		// message 20.
		if ("0".equals(falg)) {
			final ArrayList<SealList> seallist = sealFileListAnalysis.getSeList();
			if (seallist.size() > 0) {
				String[] strings = new String[seallist.size()];
				for (int i = 0; i < seallist.size(); i++) {
					// Labels are numbered from 1. The second seal, named X, shows as "2-X", while
					// its `which` index stays 1.
					strings[i] = ((i + 1) + "-" + ((SealList) seallist.get(i)).getName());
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(activity.getString(R.string.seal_list));
				builder.setSingleChoiceItems(strings, -1, new OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Only records the choice; the list stays open until OK or cancel.
						numCert = which;
					}
				});
				builder.setPositiveButton(activity.getString(R.string.ok), new OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Pressing OK with no row selected leaves numCert at -1, so it shows the
						// no_select_Seal hint instead.
						if (numCert > -1) {
							String sealId = ((SealList) seallist.get(numCert)).getSealId();
							// Reset before the download starts, so the next list dialog begins
							// with no choice.
							numCert = -1;
							m_Dialog = ProgressDialog.show(activity, activity.getString(R.string.gain_seal),
									activity.getString(R.string.wait), true);
							m_Dialog.setCancelable(true);
							// Runs on its own thread. The progress dialog stays until something
							// calls setM_Dialog.
							getSealImage(sealId, certDate, page, zx, zy, pfxCertData, certPassword, num);
						} else {
							HintMessage.presentation(activity, activity.getString(R.string.no_select_Seal));
						}
					}
				});
				builder.setNegativeButton(activity.getString(R.string.cancel), new OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						numCert = -1;
					}
				});
				builder.create();
				builder.show();
				// Skips the message at the end of the method; the dialog's buttons handle the rest
				// of the flow.
				return;
			} else {
				message.what = 11;
			}
		} else {
			message.what = 20;
			data.putString("falg", falg);
		}
		message.setData(data);
		myHandler.sendMessage(message);
	}

	/***
	 * 无关键字位置，章节坐标签章 印章信息【设置】印章位置（查看印章列表）
	 ****/
	public void addSealCoorFormSignSystem(final int page, final int zx, final int zy, final int weight,
			final int height, byte[] pfxCertData, String certPassword, byte[] sealImgData, int flag, byte[] certDate) {
		readCertFile(page, zx, zy, weight, height, pfxCertData, certPassword, sealImgData, flag, certDate);
	}

	/***
	 * 无关键字位置，章节坐标签章 印章信息【设置】印章位置（二维证书）
	 ****/
	public void addSealCoorFormBusiness(int page, int zx, int zy, int weight, int height, byte[] pfxCertData,
			String certPassword, byte[] sealImgData, int flag, byte[] certDate) {
		readCertFile(page, zx, zy, weight, height, pfxCertData, certPassword, sealImgData, flag, certDate);
	}

	/***
	 * 关键字位置签章
	 ****/
	public void addSealFormOcationMode(final int page, final String theKeyword, final int offX, final int offY,
			final int position, byte[] pfxCertData, String certPassword, byte[] sealImgData, int flag, byte[] certDate) {
		// These assignments must come before readCertFile, which starts the thread that reads
		// them.
		this.theKeyword = theKeyword;
		this.offX = offX;
		this.offY = offY;
		this.position = position;
		readCertFile(page, 0, 0, weigth, height, pfxCertData, certPassword, sealImgData, flag, certDate);
	}

	/***
	 * 根据类型选择签章方式
	 ****/
	private void readCertFile(float page, float zx, float zy, float weigth, float height, byte[] pfxCertData,
			String certPassword, byte[] sealImgData, int flag, byte[] certDate) {
		if (flag == 1 || flag == 2) {
			// Only flags 1 and 2 require image bytes. When they are null, it shows a hint and no
			// progress dialog appears.
			if (null != sealImgData) {
				String sealName = "";
				String sealId = "";
				// Shows a ProgressDialog on the caller's thread, so this path needs a thread with
				// a Looper, normally the UI thread.
				addSealTip();
				// The (int) casts truncate the float sizes; for example, 12.9 becomes 12.
				addSealImgOrgWriterSignImg(page, zx, zy, (int) weigth, (int) height, pfxCertData, certPassword,
						sealImgData, 1, flag, sealId, sealName, certDate, ocationMode);
			} else {
				HintMessage.presentation(activity, activity.getString(R.string.no_bitmap));
			}
		} else if (flag == 3) {// 签名 CA签名
			String sealName = "";
			String sealId = "";
			addSealTip();
			addSealImgOrgWriterSignImg(page, zx, zy, (int) weigth, (int) height, pfxCertData, certPassword, sealImgData,
					5, flag, sealId, sealName, certDate, ocationMode);
		} else if (flag == 4) {// 不处理

		} else if (flag == 5) {// 密码输入印章
			String sealName = "";
			String sealId = "";
			addSealTip();
			addSealImgOrgWriterSignImg(page, zx, zy, (int) weigth, (int) height, pfxCertData, certPassword, sealImgData,
					6, flag, sealId, sealName, certDate, ocationMode);
		} else if (flag == 6) {// 二维证书
			String sealName = "";
			String sealId = "";
			addSealTip();
			addSealImgOrgWriterSignImg(page, zx, zy, (int) weigth, (int) height, pfxCertData, certPassword, sealImgData,
					5, flag, sealId, sealName, certDate, ocationMode);
		}
	}

	/***
	 * 保存签章后的文件并通知界面刷新
	 ****/
	public void updataPDFView(DecodeService decodeService, int flag) {
		Message message = myHandler.obtainMessage();
		boolean savePDFFile = decodeService.savePDFFile(m_fileName);
		if (savePDFFile) {
			Bundle data = new Bundle();
			message.what = 4;
			data.putString("m_fileName", m_fileName);
			message.setData(data);
		} else {
			message.what = 7;
		}
		myHandler.sendMessage(message);
	}

	/***
	 * 多线程验证签名
	 ****/

	public void verifUserAnnotationSign(final int page, final long docHanld) {
		new Thread(new Runnable() {
			public void run() {
				try {
					if (FileUtils.isSdCardExist()) {
						boolean verifUserAnnotationSign = documentModel.decodeService
								.verifUserAnnotationSign(page, docHanld);
						Message message = myHandler.obtainMessage();
						Bundle data = new Bundle();
						message.what = 13;
						data.putBoolean("fal", verifUserAnnotationSign);
						message.setData(data);
						myHandler.sendMessage(message);
					} else {
						Message message = myHandler.obtainMessage();
						message.what = 25;
						myHandler.sendMessage(message);
					}
				} catch (MuPdfCoreStatusException ex) {
					MuPdfException(ex.getMessage());
				} catch (MuPdfCoreRuntimeException ex) {
					MuPdfException(ex.getMessage());
				} catch (RuntimeException ex) {
					MuPdfException(ex.getMessage());
				} catch (Exception ex) {
					MuPdfException(activity.getString(R.string.client_unknown_error));
				}
			}
		}).start();
	}
	/***
	 * 多线程验证签名，验证通过时附带签名信息
	 ****/

	public void verifUserAnnotationSign1(final int page, final long docHanld) {
		new Thread(new Runnable() {
			public void run() {
				try {
					DecodeService decodeService = documentModel.decodeService;
					boolean verifUserAnnotationSign = decodeService.verifUserAnnotationSign(page, docHanld);

					Message message = myHandler.obtainMessage();
					Bundle data = new Bundle();
					message.what = 19;
					data.putBoolean("fal", verifUserAnnotationSign);
					if (verifUserAnnotationSign) {
						// Details are read only after a successful verification, so a failed check
						// makes one decoder call instead of two.
						SignInfo signInfo = decodeService.findCurPageAnnotation(page, docHanld);
						data.putLong("docHanld", docHanld);
						data.putString("subjectName", signInfo.getCert_subject());
						data.putString("issuerName", signInfo.getCert_issuer());
						data.putString("contactInfo", signInfo.getContactInfo());
						data.putString("signDate", signInfo.getSignDate());
						data.putString("signReason", signInfo.getSignReason());
						data.putInt("sealFlag", signInfo.getFlag());
						data.putInt("page", page);
					}
					message.setData(data);
					myHandler.sendMessage(message);
				} catch (MuPdfCoreStatusException ex) {
					MuPdfException(ex.getMessage());
				} catch (MuPdfCoreRuntimeException ex) {
					MuPdfException(ex.getMessage());
				} catch (RuntimeException ex) {
					MuPdfException(ex.getMessage());
				} catch (Exception ex) {
					Log.e("verifUserAnnotationSign1 Exception:", ex.getMessage().toString());
					MuPdfException(activity.getString(R.string.client_unknown_error));
				}
			}
		}).start();
	}

	/**
	 * Here "sealFlag" is a String. Messages 19 store the same key as an int, so whatever passes it
	 * here has to convert it.
	 */
	public void signInfo(String subjectName, String issuerName, String contactInfo, String signDate, String signReason,
			String flag) {
		Intent intent = new Intent();
		intent.setClass(activity, SignInfoActivity.class);
		intent.putExtra("subjectName", subjectName);
		intent.putExtra("issuerName", issuerName);
		intent.putExtra("contactInfo", contactInfo);
		intent.putExtra("signDate", signDate);
		intent.putExtra("signReason", signReason);
		intent.putExtra("sealFlag", flag);
		activity.startActivity(intent);
	}

	/**
	 * Same extras as the other overload, plus "isverifSucceed". It also writes a log line on every
	 * call.
	 */
	public void signInfo(String subjectName, String issuerName, String contactInfo, String signDate, String signReason,
			String flag, boolean isverifSucceed) {

		Log.e(">>", "==============signInfo===========");
		Intent intent = new Intent();
		intent.setClass(activity, SignInfoActivity.class);
		intent.putExtra("subjectName", subjectName);
		intent.putExtra("issuerName", issuerName);
		intent.putExtra("contactInfo", contactInfo);
		intent.putExtra("signDate", signDate);
		intent.putExtra("signReason", signReason);
		intent.putExtra("sealFlag", flag);
		intent.putExtra("isverifSucceed", isverifSucceed);
		activity.startActivity(intent);
	}

	/***
	 * 多线程读取签名信息
	 ****/
	public void readSignInfo(final int page, final long docHanld) {
		new Thread(new Runnable() {
			public void run() {
				try {
					SignInfo signInfo = documentModel.decodeService.findCurPageAnnotation(page, docHanld);
					Message message = myHandler.obtainMessage();
					Bundle data = new Bundle();
					message.what = 19;

					data.putLong("docHanld", docHanld);
					data.putString("subjectName", signInfo.getCert_subject());
					data.putString("issuerName", signInfo.getCert_issuer());
					data.putString("contactInfo", signInfo.getContactInfo());
					data.putString("signDate", signInfo.getSignDate());
					data.putString("signReason", signInfo.getSignReason());
					data.putInt("sealFlag", signInfo.getFlag());
					data.putInt("page", page);
					message.setData(data);
					myHandler.sendMessage(message);

				} catch (MuPdfCoreStatusException ex) {
					MuPdfException(ex.getMessage());
				} catch (MuPdfCoreRuntimeException ex) {
					MuPdfException(ex.getMessage());
				} catch (RuntimeException ex) {
					MuPdfException(ex.getMessage());
				} catch (Exception ex) {
					MuPdfException(activity.getString(R.string.client_unknown_error));
				}
			}
		}).start();
	}

	/***
	 * 多线程查找坐标位置上的多个印章信息
	 ****/
	public void verifOrDelect(final float x, final float y, final int page) {
		new Thread(new Runnable() {
			public void run() {
				if (FileUtils.isSdCardExist()) {
					try {
						// The lists are fields, so they are emptied before every search and
						// results from an earlier tap do not mix in.
						docHanldlist.clear();
						signaturelist.clear();
						isSignlist.clear();
						DecodeService decodeService = documentModel.decodeService;
						ArrayList<Long> allList = decodeService.findCurPageAllAnnotation(page);
						for (int i = 0; i < allList.size(); i++) {
							long docHanld = allList.get(i);
							Rect imageRect = decodeService.imageRect(page, docHanld);
							// The test uses strict comparisons, so edges do not count. With left
							// 100 and right 200, x = 150 hits, while x = 100 and x = 200 both
							// miss.
							if (imageRect.left < x && x < imageRect.right && imageRect.top < y && y < imageRect.bottom) {
								int isForSign = decodeService.isCurAnnotationForSign(page, docHanld);
								if (isForSign == 0 || isForSign == 1 || isForSign == 2 || isForSign == 5
										|| isForSign == 6 || isForSign == 7 || isForSign == 9) {
									int cix = decodeService.annotID(page, docHanld);
									// The handle is narrowed to int to fit an Integer list;
									// showSignatureList widens it back to long.
									docHanldlist.add((int) docHanld);
									signaturelist.add(cix);
									// Type 7 is tagged 2, which showSignatureList sends to
									// getAnnotImage. Every other kept type is tagged 1 and goes to
									// verification.
									isSignlist.add(isForSign == 7 ? 2 : 1);
								}
							}
						}
						// Both lists grow in the same step, so checking both gives the same answer
						// as checking one.
						if (docHanldlist.size() > 0 && signaturelist.size() > 0) {
							Message message = myHandler.obtainMessage();
							Bundle data = new Bundle();
							message.what = 12;
							data.putInt("page", page);
							data.putIntegerArrayList("docHanldlist", docHanldlist);
							data.putIntegerArrayList("signaturelist", signaturelist);
							data.putIntegerArrayList("isSignlist", isSignlist);
							message.setData(data);
							myHandler.sendMessage(message);
						}
					} catch (MuPdfCoreStatusException ex) {
						MuPdfException(ex.getMessage());
					} catch (MuPdfCoreRuntimeException ex) {
						MuPdfException(ex.getMessage());
					} catch (RuntimeException ex) {
						MuPdfException(ex.getMessage());
					} catch (Exception ex) {
						MuPdfException(activity.getString(R.string.client_unknown_error));
					}
				} else {
					Message message = myHandler.obtainMessage();
					message.what = 25;
					myHandler.sendMessage(message);
				}
			}
		}).start();
	}
	/***
	 * 清除线程保存的值
	 ****/
	
	public void clearArrayList() {
		docHanldlist.clear();
		signaturelist.clear();
		isSignlist.clear();
	}

	/**
	 * Parallel lists: index i of each refers to the same annotation, giving its handle, its
	 * annotID and its tag (1 or 2).
	 */
	public ArrayList<Integer> docHanldlist = new ArrayList<Integer>();
	public ArrayList<Integer> signaturelist = new ArrayList<Integer>();
	public ArrayList<Integer> isSignlist = new ArrayList<Integer>();

	// 只有一个签名时直接处理，否则列出签名供选择
	public void showSignatureList(final int page, ArrayList<Integer> docHanldlist, ArrayList<Integer> signaturelist,final
			ArrayList<Integer> isSignlist) {
		int size = signaturelist.size();
		if (size <= 1 && size > 0) {
			long docHanld = docHanldlist.get(0);
			if (isSignlist.get(0) == 1) {
				verifOrDelectMenu(docHanld, page);
			} else {
				getAnnotImage(page, docHanld);
			}
		} else {
			String[] stringArray = new String[size];
			for (int i = 0; i < size; i++) {
				// For page 3 and id 7 the label reads "签名：3-7".
				stringArray[i] = new StringBuilder("签名：").append(page).append("-").append(signaturelist.get(i))
						.toString();
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(activity.getString(R.string.signature_list));
			builder.setSingleChoiceItems(stringArray, -1, new OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					try {
						// The chosen row indexes all three lists. Any exception, such as an index
						// past the end of a shorter list, is reported as 17. The dialog is
						// cancelled after either outcome.
						long docHanld = docHanldlist.get(which);
						if (isSignlist.get(which) == 1) {
							verifOrDelectMenu(docHanld, page);
						} else {
							getAnnotImage(page, docHanld);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						MuPdfException(activity.getString(R.string.client_unknown_error) + ":" + ex);
					}
					dialog.cancel();
				}
			});
			builder.create();
			builder.show();
		}
	}

	/***
	 * 多线程读取批注信息
	 ****/
	public void getAnnotImage(final int page, final long docHanld) {
		new Thread(new Runnable() {
			public void run() {
				try {
					AnnotInfo annotInfo = documentModel.decodeService.getCommentannotInfo(page, docHanld);
					Message message = myHandler.obtainMessage();
					Bundle data = new Bundle();
					message.what = 44;
					data.putSerializable("AnnotInfo", annotInfo);
					data.putLong("docHanld", docHanld);
					message.setData(data);
					myHandler.sendMessage(message);
				} catch (MuPdfCoreStatusException ex) {
					MuPdfException(ex.getMessage());
				} catch (MuPdfCoreRuntimeException ex) {
					MuPdfException(ex.getMessage());
				} catch (RuntimeException ex) {
					MuPdfException(ex.getMessage());
				} catch (Exception ex) {
					MuPdfException(activity.getString(R.string.client_unknown_error));
				}
			}
		}).start();
	}

	/***
	 * 验证所选签名
	 ****/
	public void verifOrDelectMenu(long docHanld, int page) {
		verifUserAnnotationSign1(page, docHanld);
	}

	/***************** 读取手机证书 ************************/
	private byte[] getPfxDataBase64() {
		mPre = activity.getSharedPreferences(DATASTORAGE_Preference_FILE_NAME, 0);
		byte[] pfxDataBase64 = Xmlread.getFromBASE64Byte(mPre.getString("pfxDataBase64", null));
		return pfxDataBase64;
	}

	/****************** 获取服务器上的印章图片 ***********************/
	public void getSealImage(final String sealId, final byte[] certDate, final float page, float zx, float zy,
			byte[] pfxCertData, String certPassword, final int num) {
		new Thread(new Runnable() {
			public void run() {
				if (FileUtils.isSdCardExist()) {
					Message message = myHandler.obtainMessage();
					String sealImageUrl = SqlServlet.getURLSealImg(conUrl, sealId);
					if (!UtilsInfo.isNUll(sealImageUrl)) {
						String reply = ConnectionService.getOutputStreamexternal(sealImageUrl, null);
						backData(reply, 2, certDate, page, zx, zy, pfxCertData, certPassword, false, isFileAlert, num);
					} else {
						message.what = 15;
						myHandler.sendMessage(message);
					}
				} else {
					Message message = myHandler.obtainMessage();
					message.what = 25;
					myHandler.sendMessage(message);
				}
			}
		}).start();
	}

	/****************** 获取服务器上的印章列表 ***********************/

	private void getSealList(final float page, final float zx, final float zy, final byte[] pfxCertData,
			final String certPassword, final byte[] certDate, final int num) {
		new Thread(new Runnable() {
			public void run() {
				if (FileUtils.isSdCardExist()) {
					if (UtilsInfo.isNUll(loginname)) {
						// This writes the fields, not a local copy, so a blank login name or user
						// id stays "" for every later call.
						loginname = "";
					}
					if (UtilsInfo.isNUll(userId)) {
						userId = "";
					}

					Message message = myHandler.obtainMessage();
					String sealListUrl = SqlServlet.getURLSealFileList(conUrl, loginname);
					if (!UtilsInfo.isNUll(sealListUrl)) {
						byte[] byte64data = Xmlread.getFromBASE64ByteEncode(certDate);
						// Base64 output is ASCII, so decoding it with the platform charset gives
						// the same characters.
						String byte64 = new String(byte64data);
						byte[] xmlquesst = FileUtils.createGetSealListXml(loginname, byte64, userId);
						String reply = ConnectionService.getOutputStreamexternal(sealListUrl, xmlquesst);
						backData(reply, 1, certDate, page, zx, zy, pfxCertData, certPassword, false, isFileAlert, num);
					} else {
						message.what = 15;
						myHandler.sendMessage(message);
					}
				} else {
					Message message = myHandler.obtainMessage();
					message.what = 25;
					myHandler.sendMessage(message);
				}
			}
		}).start();
	}

	@SuppressLint("SimpleDateFormat")
	private Date getNativeTime() {
		Date date = new Date(System.currentTimeMillis());
		return date;
	}

	/***
	 * 根据定位模式调用对应的签章方法（1坐标 2关键字）
	 ****/
	@SuppressLint("SimpleDateFormat")
	public void addSealImgOrgWriterSignImg(final float page, final float zx, final float zy, final int weight,
			final int height, final byte[] pfxCertData, final String certPassword, final byte[] sealImgData,
			final int sealType, final int num, final String sealId, final String sealName, final byte[] certDate,
			final int ocationMode) {
		Runnable addSealRun = new Runnable() {
			@Override
			public void run() {
				long signDate = 0L;
				signDate = UtilsInfo.dateToLong(getNativeTime());
				if (ocationMode == 1) {
					addSealFormCoorAddServiceTime(page, zx, zy, weight, height, pfxCertData, certPassword, sealImgData,
							sealType, num, sealId, sealName, certDate, signDate);
				} else if (ocationMode == 2) {
					// The page is cast to long for the keyword API. An empty second argument is
					// passed as the seal name.
					addSealFormOcationModeAddServiceTime(theKeyword, "", (long) page, offX, offY, position, weight,
							height, sealImgData, pfxCertData, certPassword, sealType, num, sealId, sealName, certDate,
							signDate);
				}
			}
		};
		new Thread(addSealRun).start();
	}

	/***
	 * 解析服务器返回的时间后签章，解析不到时使用本机时间
	 ****/
	private void getServiceTimeAnalysis(float page, float zx, float zy, int weight, int height, byte[] pfxCertData,
			String certPassword, byte[] sealImgData, int sealType, int num, String sealId, String sealName,
			byte[] certDate, String xmlDoc, int ocationMode) {
		String serviceTime = Xmlread.getServiceTimeAnalysis(xmlDoc);
		long signDate = 0L;
		boolean hasServiceTime = false;
		if (!UtilsInfo.isNUll(serviceTime)) {
			try {
				signDate = UtilsInfo.stringToLong(serviceTime, timeFormat);
				hasServiceTime = true;
			} catch (ParseException ex) {
				// 解析失败时使用本机时间
			}
		}
		if (!hasServiceTime) {
			signDate = UtilsInfo.dateToLong(getNativeTime());
		}
		// Seal ids that are null or blank, as judged by UtilsInfo.isNUll, are passed as "".
		String tSealId = UtilsInfo.isNUll(sealId) ? "" : sealId;
		if (ocationMode == 1) {
			addSealFormCoorAddServiceTime(page, zx, zy, weight, height, pfxCertData, certPassword, sealImgData,
					sealType, num, tSealId, sealName, certDate, signDate);
		} else if (ocationMode == 2) {
			addSealFormOcationModeAddServiceTime(theKeyword, "", (long) page, offX, offY, position, weight, height,
					sealImgData, pfxCertData, certPassword, sealType, num, tSealId, sealName, certDate, signDate);
		}
	}

	/***
	 * 坐标方式签章
	 ****/
	private void addSealFormCoorAddServiceTime(float page, float zx, float zy, int weight, int height,
			byte[] pfxCertData, String certPassword, byte[] sealImgData, int sealType, int num, String sealId,
			String sealName, byte[] certDate, long signDate) {
		try {
			DecodeService decodeService = documentModel.decodeService;
			// Dividing by 1000 turns milliseconds into whole seconds and drops the remainder; for
			// example, 5,250 ms becomes 5.
			boolean addSealCoorFormSignSystem = decodeService.addSignOrWriteAnnotation((int) page, "", (int) zx,
					(int) zy, weight, height, sealImgData, sealType, pfxCertData, certPassword, signDate / 1000,bilizhi);
			if (addSealCoorFormSignSystem) {
				// Set as soon as the decoder reports success. updataPDFView then posts 4 or 7
				// depending on the save.
				isFileAlert = "1";
				updataPDFView(decodeService, 4);
			} else {
				MuPdfException(activity.getString(R.string.sign_failure));
			}
		} catch (MuPdfCoreStatusException ex) {
			MuPdfException(ex.getMessage());
		} catch (MuPdfCoreRuntimeException ex) {
			MuPdfException(ex.getMessage());
		} catch (RuntimeException ex) {
			MuPdfException(ex.getMessage());
		} catch (Exception ex) {
			MuPdfException(activity.getString(R.string.client_unknown_error));
		}
	}

	/***
	 * 关键字定位签章
	 ****/
	private void addSealFormOcationModeAddServiceTime(String theKeyword2, String tw_sealName, long page, int offX2,
			int offY2, int position2, int weight, int height, byte[] sealImgData, byte[] pfxCertData,
			String certPassword, int sealType, int num, String sealId, String sealName, byte[] certDate, long signDate) {
		try {
			DecodeService decodeService = documentModel.decodeService;
			boolean addSealFormOcationMode = decodeService.addSealFormOcationModeAnnotation(theKeyword2, tw_sealName,
					page, offX2, offY2, position2, weight, height, sealImgData, pfxCertData, certPassword, sealType,
					signDate / 1000);
			if (addSealFormOcationMode) {// 章和日期都签章
				addSealWriterLog(addSealFormOcationMode, certDate, num, sealId, sealName, decodeService);
			} else {
				MuPdfException(activity.getString(R.string.theKeyword));
			}
		} catch (MuPdfCoreStatusException ex) {
			MuPdfException(ex.getMessage());
		} catch (MuPdfCoreRuntimeException ex) {
			MuPdfException(ex.getMessage());
		} catch (RuntimeException ex) {
			MuPdfException(ex.getMessage());
		} catch (Exception ex) {
			MuPdfException(activity.getString(R.string.client_unknown_error));
		}
	}

	/**************** 签章后校验证书并保存文件 *******************************/
	private void addSealWriterLog(boolean sealWriterFlag, byte[] certDate, int num, String sealId, String sealName,
			DecodeService decodeService) {
		Message message = myHandler.obtainMessage();
		// 验证通过，签名成功后进行保存
		if (sealWriterFlag) {
			String certId = new PFXControl().getCertId(certDate);
			if (null != certId) {// 添加通过签名或印章后，重新将文件保存
				isFileAlert = "1";
				updataPDFView(decodeService, num);
			} else {
				message.what = 18;
				myHandler.sendMessage(message);
			}
		} else {
			message.what = 6;
			myHandler.sendMessage(message);
		}
	}

	/**
	 * Passes the downloaded certificate XML and the caller's options to the handler as message 41,
	 * without parsing them here.
	 */
	private void getServiceCertDataAnalysis(String xmlDoc, int num, int isInputPwd, int isSupportHW) {
		Message message = myHandler.obtainMessage();
		Bundle data = new Bundle();
		message.what = 41;
		data.putString("xmlDoc", xmlDoc);
		data.putInt("num", num);
		data.putInt("isInputPwd", isInputPwd);
		data.putInt("isSupportHW", isSupportHW);
		message.setData(data);
		myHandler.sendMessage(message);
	}

	/**
	 * Shows the certificate progress dialog on the calling thread before the download thread
	 * starts. The reply goes to the 13-argument backData with flag 3. The page and coordinate
	 * arguments are zero placeholders there.
	 */
	public void getServiceCertData(final String certUrl, final int isInputPwd, final int num, final int isSupportHW) {
		getPFXCertTip();
		new Thread(new Runnable() {
			public void run() {
				if (FileUtils.isSdCardExist()) {
					Message message = myHandler.obtainMessage();
					if (!UtilsInfo.isNUll(certUrl)) {
						String reply = ConnectionService.downLoadORUploadPDFFile(certUrl, null);
						backData(reply, 3, null, 0, 0, 0, null, null, false, isFileAlert, num, isInputPwd, isSupportHW);
					} else {
						message.what = 15;
						myHandler.sendMessage(message);
					}
				} else {
					Message message = myHandler.obtainMessage();
					message.what = 25;
					myHandler.sendMessage(message);
				}
			}
		}).start();
	}

	/***
	 * XML 解析数据(签名、签章、密码章、印章)（根据状态调用那个分析方法）
	 ****/
	public void backData(String xmlData, int flag, byte[] certDate, float page, float zx, float zy, byte[] pfxCertData,
			String certPassword, boolean sealWriterFlag, String writDigitXml, int num) {
		Message message = myHandler.obtainMessage();
		if ("1".equals(xmlData)) {
			message.what = 9;
			myHandler.sendMessage(message);
		} else if ("4".equals(xmlData)) {
			message.what = 24;
			myHandler.sendMessage(message);
		} else if ("TIMEOUT".equals(xmlData)) {
			message.what = 3;
			myHandler.sendMessage(message);
		} else if (xmlData != null && !"1".equals(xmlData) && !"4".equals(xmlData) && !"TIMEOUT".equals(xmlData)) {

			if (flag == 1) {
				getSealListAnalysis(xmlData, certDate, page, zx, zy, pfxCertData, certPassword, num);
			} else if (flag == 2) {
				getSealImageAnalysis(xmlData, certDate, page, zx, zy, pfxCertData, certPassword, num);
			}
		}
	}

	/**
	 * Same mapping as the 11-argument overload, plus flag 3, which sends the certificate XML on as
	 * message 41.
	 */
	public void backData(String xmlData, int flag, byte[] certDate, float page, float zx, float zy, byte[] pfxCertData,
			String certPassword, boolean sealWriterFlag, String writDigitXml, int num, int isInputPwd, int isSupportHW) {
		Message message = myHandler.obtainMessage();
		if ("1".equals(xmlData)) {
			message.what = 9;
			myHandler.sendMessage(message);
		} else if ("4".equals(xmlData)) {
			message.what = 24;
			myHandler.sendMessage(message);
		} else if ("TIMEOUT".equals(xmlData)) {
			message.what = 3;
			myHandler.sendMessage(message);
		} else if (xmlData != null && !"1".equals(xmlData) && !"4".equals(xmlData) && !"TIMEOUT".equals(xmlData)) {
			if (flag == 1) {
				getSealListAnalysis(xmlData, certDate, page, zx, zy, pfxCertData, certPassword, num);
			} else if (flag == 2) {
				getSealImageAnalysis(xmlData, certDate, page, zx, zy, pfxCertData, certPassword, num);
			} else if (flag == 3) {
				getServiceCertDataAnalysis(xmlData, num, isInputPwd, isSupportHW);
			}
		}
	}

	/**
	 * 写入P7签名数据
	 */
	public String addP7Data(byte[] data, int flag) {
		try {
			DecodeService decodeService = documentModel.decodeService;
			boolean p7Data = decodeService.addP7Data(data, flag);
			if (p7Data) {// 签名成功后保存文件
				isFileAlert = "1";
				updataPDFView(decodeService, 0);
			} else {
				MuPdfException(activity.getString(R.string.sign_failure));
			}
		} catch (MuPdfCoreStatusException ex) {
			MuPdfException(ex.getMessage());
		} catch (MuPdfCoreRuntimeException ex) {
			MuPdfException(ex.getMessage());
		} catch (RuntimeException ex) {
			MuPdfException(ex.getMessage());
		} catch (Exception ex) {
			MuPdfException(activity.getString(R.string.client_unknown_error));
		}
		return "";
	}

	/***
	 * 获取服务器证书等待框
	 ****/
	private void getPFXCertTip() {
		m_Dialog = ProgressDialog.show(activity, activity.getString(R.string.get_serverCert),
				activity.getString(R.string.wait), true);
		m_Dialog.setCancelable(true);
	}

	/**
	 * Returns "3" until a write or deletion in this class changes it.
	 */
	public String getIsFileAlert() {
		return this.isFileAlert;
	}

	/***
	 * 待签章提示框
	 ****/
	public void addSealTip() {
		m_Dialog = ProgressDialog.show(activity, activity.getString(R.string.add_Seal_img),
				activity.getString(R.string.wait), true);
		m_Dialog.setCancelable(true);
	}

	/***
	 * 按关键字搜索并加盖一个印章，保存后通知界面
	 ****/
	public void addsearchTextAndAddOneSeal(String keyword, int weight, int height, byte[] sealImgData,
			byte[] pfxCertData, String certPassword, int sealType, byte[] certDate, int sealState) {
		try {
			DecodeService decodeService = documentModel.decodeService;
			int signResult = decodeService.addsearchTextAndAddOneSeal(keyword, "", weight, height, sealImgData,
					pfxCertData, certPassword, sealType, UtilsInfo.dateToLong(getNativeTime()) / 1000, 0);
			Message message = myHandler.obtainMessage();
			if (signResult != 0) {
				isFileAlert = "1";
				if (decodeService.savePDFFile(m_fileName)) {
					Bundle data = new Bundle();
					message.what = 42;
					data.putString("m_fileName", m_fileName);
					// Concatenation turns the int into text; for example, a result of 3 is sent as
					// "3".
					data.putString("signresult", "" + signResult);
					message.setData(data);
				} else {
					message.what = 7;
				}
			} else {
				message.what = 43;
				Bundle data = new Bundle();
				data.putString("sealState", "" + sealState);
				message.setData(data);
			}
			myHandler.sendMessage(message);
		} catch (MuPdfCoreStatusException ex) {
			MuPdfException(ex.getMessage());
		} catch (MuPdfCoreRuntimeException ex) {
			MuPdfException(ex.getMessage());
		} catch (RuntimeException ex) {
			MuPdfException(ex.getMessage());
		} catch (Exception ex) {
			MuPdfException(activity.getString(R.string.client_unknown_error));
		}
	}

	/***********************************************
	 * 获取添加印章后的待签数据
	 * zx、zy 标准PDF坐标系下的坐标值，即在PDF文档支持的“默认用户页面空间”中的坐标值
	 ************************************/
	public String getAddSealEx(int page, byte[] sealImgData, float zx, float zy, int zWidth, int zHeight,float bilizhi,
			int savePDFFileFlag, int flag) {
		try {
			DecodeService decodeService = documentModel.decodeService;
			return decodeService.getAddSealEx(page, sealImgData, (int) zx, (int) zy, zWidth, zHeight,
					UtilsInfo.stringToLong(AppUtils.getCurrentTimeString(), timeFormat) / 1000,bilizhi ,savePDFFileFlag, flag);
		} catch (MuPdfCoreStatusException ex) {
			MuPdfException(ex.getMessage());
		} catch (MuPdfCoreRuntimeException ex) {
			MuPdfException(ex.getMessage());
		} catch (RuntimeException ex) {
			MuPdfException(ex.getMessage());
		} catch (Exception ex) {
			MuPdfException(activity.getString(R.string.client_unknown_error));
		}
		return "";
	}

	/***
	 * 发送异常提示信息
	 ****/
	public void MuPdfException(String exception) {
		Message message = myHandler.obtainMessage();
		Bundle data = new Bundle();
		message.what = 17;
		data.putString("strException", exception);
		message.setData(data);
		myHandler.sendMessage(message);
	}

	/***
	 * 将服务器返回的印章列表发送到界面
	 ****/
	public void getSealListAnalysis(String xmlDoc, byte[] certDate, float page, float zx, float zy, byte[] pfxCertData,
			String certPassword, int num) {
		Message message = myHandler.obtainMessage();
		Bundle data = new Bundle();
		message.what = 1;
		data.putString("xmlDoc", xmlDoc);
		data.putByteArray("pfxCertData", pfxCertData);
		data.putString("certPassword", certPassword);
		data.putByteArray("certDate", certDate);
		data.putFloat("page", page);
		data.putInt("num", num);
		data.putFloat("zx", zx);
		data.putFloat("zy", zy);
		message.setData(data);
		myHandler.sendMessage(message);
	}

	/***
	 * 解析服务器获取到的印章，同时加载印章
	 ****/
	private void getSealImageAnalysis(String xmlDoc, byte[] certDate, float page, float zx, float zy, byte[] pfxCertData,
			String certPassword, int num) {
		Message message = myHandler.obtainMessage();
		Bundle data = new Bundle();
		message.what = 2;
		data.putString("xmlDoc", xmlDoc);
		data.putByteArray("pfxCertData", pfxCertData);
		data.putString("certPassword", certPassword);
		data.putByteArray("certDate", certDate);
		data.putFloat("zx", zx);
		data.putFloat("page", page);
		data.putFloat("zy", zy);
		data.putInt("num", num);
		message.setData(data);
		myHandler.sendMessage(message);
	}

	/***
	 * 解析服务器获取到的印章，同时显示最新的印章
	 ****/
	public void setSealImage(float page, float zx, float zy, byte[] pfxCertData, String certPassword, String xmlDoc,
			byte[] certDate, final int num) {
		// 解析印章类型、编号、名称和图片
		SealImag sealImgAnalysis = Xmlread.sealImgAnalysis(xmlDoc);
		String sealType = sealImgAnalysis.getSealType();
		String sealId = sealImgAnalysis.getSealId();
		String sealName = sealImgAnalysis.getSealName();
		if (sealType == null || "".equals(sealType)) {
			sealType = "1";
		}
		// Text that is not a number throws NumberFormatException here, before any dialog is shown;
		// for example, "3" becomes 3.
		int type = Integer.parseInt(sealType);
		byte[] sealImg = sealImgAnalysis.getSealImg();
		addSealTip();
		addSealImgOrgWriterSignImg(page, zx, zy, 0, 0, pfxCertData, certPassword, sealImg, type, num, sealId, sealName,
				certDate, ocationMode);
	}

	/***
	 * 批量验证
	 ****/
	public void batchValidation(final int totalpage) {
		new Thread(new Runnable() {
			public void run() {
				try {
					String batchValidationXml = null;
					org.jdom.Element root = new org.jdom.Element("SEAL");
					org.jdom.Document Doc = new org.jdom.Document(root);
					for (int page = 0; page < totalpage; page++) {
						// The loop counts from 0, but the decoder is called with 1-based page
						// numbers.
						int npage = page + 1;
						DecodeService decodeService = documentModel.decodeService;
						ArrayList<Long> docHanldlist = decodeService.findCurPageAllAnnotation(npage);
						for (int i = 0; i < docHanldlist.size(); i++) {
							long docHanld = docHanldlist.get(i);
							int annotVObjID = decodeService.getannotVObjID(npage, docHanld);// 批注对象ID
							int isForSign = decodeService.isCurAnnotationForSign(npage, docHanld);
							if (isForSign == 0 || isForSign == 1 || isForSign == 2 || isForSign == 3 || isForSign == 5
									|| isForSign == 6 || isForSign == 9) {
								// Scans the SIG elements already added for the same annotVObjID,
								// so an object reported on several pages is written only once,
								// with its first occurrence. The scan grows with the number of
								// signatures found.
								Boolean ys = true;
								@SuppressWarnings("unchecked")
								List<org.jdom.Element> list = root.getChildren();
								for (org.jdom.Element e : list) {
									// Every SIG gets an annotVObjID attribute when it is created,
									// so this comparison always has a value to read.
									if (e.getAttributeValue("annotVObjID").equals(annotVObjID + "")) {
										ys = false;
										break;
									}
								}
								if (ys) {
									int cix = decodeService.annotID(npage, docHanld);
									boolean verifUserAnnotationSign = decodeService.verifUserAnnotationSign(npage,
											docHanld);
									String ref = "";
									if (verifUserAnnotationSign) {
										ref = "0";
									} else {
										ref = "1";
									}
									SignInfo signInfo = decodeService.findCurPageAnnotation(npage, docHanld);
									org.jdom.Element sig = new org.jdom.Element("SIG");
									sig.setAttribute("id", "Signature" + cix);
									sig.setAttribute("result", ref);
									sig.setAttribute("type", String.valueOf(signInfo.getFlag()));// 签名还是印章
									sig.setAttribute("datetime", signInfo.getSignDate());
									sig.setAttribute("annotVObjID", annotVObjID + "");
									// Kept in a field, so after the loop it holds the subject of
									// the last signature added.
									sujectName = signInfo.getCert_subject();
									sig.setAttribute("cert_subject", sujectName);
									sig.setAttribute("cert_issuer", signInfo.getCert_issuer());
									root.addContent(sig);
								}
							}
						}
					}
					Format format = null;
					XMLOutputter XMLOut = null;
					ByteArrayOutputStream byteRsp = null;
					format = Format.getPrettyFormat();
					XMLOut = new XMLOutputter(format);
					byteRsp = new ByteArrayOutputStream();
					try {
						XMLOut.output(Doc, byteRsp);
						batchValidationXml = byteRsp.toString("UTF-8");
						byteRsp.close();
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					// Message 40 is sent only when serialisation produced text. An encoding or IO
					// failure leaves batchValidationXml null, and nothing is sent.
					if (!UtilsInfo.isNUll(batchValidationXml)) {
						Message message = myHandler.obtainMessage();
						Bundle data = new Bundle();
						message.what = 40;
						data.putString("batchValidationXml", batchValidationXml);
						message.setData(data);
						myHandler.sendMessage(message);
					}
				} catch (MuPdfCoreStatusException ex) {
					MuPdfException(ex.getMessage());
				} catch (MuPdfCoreRuntimeException ex) {
					MuPdfException(ex.getMessage());
				} catch (RuntimeException ex) {
					MuPdfException(ex.getMessage());
				} catch (Exception ex) {
					MuPdfException(activity.getString(R.string.client_unknown_error));
				}
			}
		}).start();
	}

	/***
	 * 批量验证（整篇文档）
	 ****/
	public void batchValidationAll(final int totalpage) {
		new Thread(new Runnable() {
			public void run() {
				try {
					DecodeService decodeService = documentModel.decodeService;
					String ref = decodeService.batchValiAnnotation(totalpage);

					Log.d("anySignApp", "batchValidationXml--->" + ref);
					JSONObject jasonarray = new JSONObject(ref);
					BatchValidationBean batchValidationBean = new BatchValidationBean();
					batchValidationBean.setDOCSIGNINFO(jasonarray.getString("DOCSIGNINFO"));
					batchValidationBean.setDOCSTATUS(jasonarray.getString("DOCSTATUS"));

					Message message = myHandler.obtainMessage();
					Bundle data = new Bundle();
					message.what = 40;
					data.putSerializable("batchValidationXml", batchValidationBean);
					message.setData(data);
					myHandler.sendMessage(message);
				} catch (MuPdfCoreStatusException ex) {
					MuPdfException(ex.getMessage());
				} catch (MuPdfCoreRuntimeException ex) {
					MuPdfException(ex.getMessage());
				} catch (RuntimeException ex) {
					MuPdfException(ex.getMessage());
				} catch (Exception ex) {
					MuPdfException(activity.getString(R.string.client_unknown_error));
				}
			}
		}).start();
	}

	/**
	 * Same pattern as addSealTip, with the batch-validation title.
	 */
	public void batchValidationTip() {
		m_Dialog = ProgressDialog.show(activity, activity.getString(R.string.gain_batchValidation),
				activity.getString(R.string.wait), true);
		m_Dialog.setCancelable(true);
	}

	private String sujectName;

	/****************** 是否联网 ******************************/
	public boolean isIntent() {
		ConnectionDetector cd = new ConnectionDetector(activity.getApplicationContext());
		return cd.isConnectingToInternet();
	}

	/****************** 获取本地手机mac地址 ******************************/
	public String getLocalMacAddress() {
		WifiManager mWifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = mWifi.getConnectionInfo();
		return info.getMacAddress();
	}

	/****************** 删除笔迹 ******************************/
	public void delectInkAnnotation(final int page, final long docHanld, final byte[] pfxCertData,
			final String certPassword, final int num, final byte[] sealCertDate) {
		new Thread(new Runnable() {
			public void run() {
				try { // 当前页数，UI线程画的手写数据
					int delectNum = documentModel.decodeService.delectInkAnnotation(page, docHanld, pfxCertData,
							certPassword);
					Message message = myHandler.obtainMessage();
					Bundle data = new Bundle();
					data.putInt("delectNum", delectNum);
					data.putInt("num", num);
					data.putByteArray("pfxCertData", pfxCertData);
					data.putByteArray("certDate", sealCertDate);
					data.putString("certPassword", certPassword);
					message.what = 16;
					message.setData(data);
					myHandler.sendMessage(message);
				} catch (MuPdfCoreStatusException ex) {
					MuPdfException(ex.getMessage());
				} catch (MuPdfCoreRuntimeException ex) {
					MuPdfException(ex.getMessage());
				} catch (RuntimeException ex) {
					MuPdfException(ex.getMessage());
				} catch (Exception ex) {
					MuPdfException(activity.getString(R.string.client_unknown_error));
				}
			}
		}).start();
	}

	/****************** 确定删除印章、签名 ******************************/
	public void delectSealOrWriteUpdataPDFView(final int num, final byte[] pfxCertData, final String certPassword,
			final String sealId, final String sealName, final byte[] sealCertDate) {
		new Thread(new Runnable() {
			public void run() {
				DecodeService decodeService = documentModel.decodeService;
				PFXControl pfxControl = new PFXControl();
				boolean sealCertDateFlag = pfxControl.getCertId(sealCertDate) != null ? true : false;
				
				if (sealCertDateFlag) {
					isFileAlert = "2";
					updataPDFView(decodeService, num);
				} else {
					Message message = myHandler.obtainMessage();
					message.what = 18;
					myHandler.sendMessage(message);
				}
			}
		}).start();
	}
}
