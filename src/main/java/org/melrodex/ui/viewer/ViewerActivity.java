/*
 * Turns the next tap on the page into the chosen action at PDF coordinates. The action waits in
 * mode until a tap uses it, and onPageTap clears mode first, so each button press acts once.
 * InsertBitmapFuntion and ADigitalSignFuntion share documentModel and myHandler, and myHandler
 * turns their message codes into closed dialogs, hints and redraws. finish is overridden, so every
 * exit, including a failed open, first sets the result.
 */
package org.melrodex.ui.viewer;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmevo.yxd.R;

import java.io.File;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;

import org.melrodex.core.DecodeService;
import org.melrodex.core.models.DocumentModel;
import org.melrodex.pdfdroid.analysis.PFXControl;
import org.melrodex.pdfdroid.analysis.UtilsInfo;
import org.melrodex.pdfdroid.analysis.Xmlread;

/**
 * The signing viewer that JarOpenPDFSignInface opens (request code 1) with a file:// PDF and the
 * extras pfxPassword, pdfpath, module, Bitmap (seal image), openType (0: one seal only),
 * keyWord (non-empty: the seal goes to the keyword instead of the tapped place), contractFileId
 * and isValidation (shows the verify action; true when absent).
 * <p>
 * 盖章 places the seal image (InsertBitmapFuntion), 签章 signs with the certificate saved under
 * "pfxDataBase64" in "preferenceTest" (JarOpenPDFSignInface.setCertificate) and pfxPassword
 * (ADigitalSignFuntion); both save into the opened file. 验证 verifies the signature tapped and
 * shows it in SignInfoActivity. The caller gets result code 1 with "PdfFilePath" and "signStatus":
 * -1 the document did not open, 1 a seal or signature was saved, 3 opened only.
 * <p>
 * The page is drawn as a plain stand-in (a blank page with the seals' and signatures' frames):
 * the native renderer is not part of this build.
 */
public class ViewerActivity extends Activity implements View.OnClickListener {
	/**
	 * The same preference file holds pfxDataBase64; under any other name, signing would find no
	 * certificate.
	 */
	private static String DATASTORAGE_Preference_FILE_NAME = "preferenceTest";
	/**
	 * Decides what the next page tap does; with MODE_NONE a tap does nothing.
	 */
	private static final int MODE_NONE = 0, MODE_SEAL = 1, MODE_SIGN = 2, MODE_VERIFY = 3;

	private String m_fileName;
	private String pfxPassword;
	private byte[] sealBitmap;
	private int openType;
	private String keyWord;
	/**
	 * 1 places by tap and 2 by keyWord, chosen once in onCreate.
	 */
	private int ocationMode;
	private String signStatus = "3";
	/**
	 * Rises only when message 4 reports a save, so the openType 0 check counts completed saves.
	 */
	private int sealCount = 0;
	private int mode = MODE_NONE;
	/**
	 * Page numbers start at 1; onClick keeps page within 1..pageCount.
	 */
	private int page = 1;
	private int pageCount;

	private DocumentModel documentModel;
	private ADigitalSignFuntion aDigitalSignFuntion;
	private InsertBitmapFuntion insertBitmapFuntion;
	private ImageView pageView;
	private TextView pageText;

	/**
	 * Bound to the main looper, so these cases may touch views whichever thread sends the message.
	 */
	private Handler myHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			switch (msg.what) {
			// Only this success path raises sealCount and turns signStatus to "1"; the redraw
			// shows the new frame.
			case 4:// 签章后保存成功
				closeDialogs();
				sealCount++;
				signStatus = "1";
				showPage();
				HintMessage.presentation(ViewerActivity.this, getString(R.string.viewer_saved));
				break;
			case 7:
				closeDialogs();
				HintMessage.presentation(ViewerActivity.this, getString(R.string.viewer_save_failure));
				break;
			case 17:
				closeDialogs();
				HintMessage.presentation(ViewerActivity.this, data.getString("strException"));
				break;
			// Leaves the dialogs open and passes the tapped page's annotation lists on to
			// showSignatureList.
			case 12:// 点中的签章
				aDigitalSignFuntion.showSignatureList(data.getInt("page"), data.getIntegerArrayList("docHanldlist"),
						data.getIntegerArrayList("signaturelist"), data.getIntegerArrayList("isSignlist"));
				break;
			case 19:// 验证结果，验证通过时带签名信息
				// "fal" true means the signature verified; sealFlag arrives as an int and goes to
				// signInfo as text.
				if (data.getBoolean("fal")) {
					aDigitalSignFuntion.signInfo(data.getString("subjectName"), data.getString("issuerName"),
							data.getString("contactInfo"), data.getString("signDate"), data.getString("signReason"),
							String.valueOf(data.getInt("sealFlag")), true);
				} else {
					HintMessage.presentation(ViewerActivity.this, getString(R.string.viewer_verify_failed));
				}
				break;
			case 15:
				closeDialogs();
				HintMessage.presentation(ViewerActivity.this, getString(R.string.viewer_no_server_url));
				break;
			case 9:
			case 24:
				closeDialogs();
				HintMessage.presentation(ViewerActivity.this, getString(R.string.viewer_server_error));
				break;
			case 3:
				closeDialogs();
				HintMessage.presentation(ViewerActivity.this, getString(R.string.viewer_timeout));
				break;
			case 25:
				closeDialogs();
				HintMessage.presentation(ViewerActivity.this, getString(R.string.viewer_no_sd));
				break;
			case 18:
				closeDialogs();
				HintMessage.presentation(ViewerActivity.this, getString(R.string.viewer_cert_id_error));
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.azt_viewer);
		Intent intent = getIntent();
		m_fileName = intent.getData() != null ? intent.getData().getPath() : intent.getStringExtra("pdfpath");
		pfxPassword = intent.getStringExtra("pfxPassword");
		sealBitmap = intent.getByteArrayExtra("Bitmap");
		// Defaults to 1, so a caller that passes no openType may place more than one seal.
		openType = intent.getIntExtra("openType", 1);
		keyWord = intent.getStringExtra("keyWord");
		ocationMode = UtilsInfo.isNUll(keyWord) ? 1 : 2;

		pageView = findViewById(R.id.viewer_page_view);
		pageText = findViewById(R.id.viewer_page);
		findViewById(R.id.viewer_back).setOnClickListener(this);
		findViewById(R.id.viewer_seal).setOnClickListener(this);
		findViewById(R.id.viewer_sign).setOnClickListener(this);
		findViewById(R.id.viewer_verify).setOnClickListener(this);
		findViewById(R.id.viewer_prev).setOnClickListener(this);
		findViewById(R.id.viewer_next).setOnClickListener(this);
		// Defaults to true, so the verify button hides only when the caller passes false.
		if (!intent.getBooleanExtra("isValidation", true)) {
			findViewById(R.id.viewer_verify).setVisibility(View.GONE);
		}

		// 打开文档，打不开时返回 -1
		try {
			// Thrown so that a missing file lands in the same catch as a failing DecodeService.
			if (m_fileName == null || !new File(m_fileName).exists()) {
				throw new IllegalStateException(m_fileName);
			}
			documentModel = new DocumentModel(new DecodeService(m_fileName));
			pageCount = documentModel.decodeService.getPageCount();
		} catch (RuntimeException ex) {
			// Set before finish so the overridden finish reports -1; the return stops onCreate
			// before the helpers are built.
			signStatus = "-1";
			HintMessage.presentation(this, getString(R.string.viewer_open_failure));
			finish();
			return;
		}
		SharedPreferences pf = getSharedPreferences(DATASTORAGE_Preference_FILE_NAME, 0);
		String conUrl = UtilsInfo.getServceUrl(pf, this);
		insertBitmapFuntion = new InsertBitmapFuntion(this, myHandler, m_fileName, ocationMode, conUrl, null, null,
				"3", documentModel, intent.getStringExtra("module"));
		aDigitalSignFuntion = new ADigitalSignFuntion(this, myHandler, m_fileName, ocationMode, conUrl, null, null,
				"3", documentModel, 1f);
		// Returning true for every event makes the view keep receiving the gesture, so ACTION_UP
		// arrives; only ACTION_UP counts as a tap.
		pageView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					onPageTap(event.getX(), event.getY());
				}
				return true;
			}
		});
		showPage();
	}

	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.viewer_back) {
			finish();
		} else if (id == R.id.viewer_seal || id == R.id.viewer_sign) {
			setMode(id == R.id.viewer_seal ? MODE_SEAL : MODE_SIGN);
			// Keyword placement needs no tap, so the action runs at once; the keyword branches
			// ignore the 0, 0 coordinates.
			if (ocationMode == 2) {// 关键字定位，不需点选位置
				onPageTap(0, 0);
			} else {
				HintMessage.presentation(this, getString(R.string.viewer_tap_place));
			}
		} else if (id == R.id.viewer_verify) {
			setMode(MODE_VERIFY);
			HintMessage.presentation(this, getString(R.string.viewer_tap_verify));
		} else if (id == R.id.viewer_prev && page > 1) {
			page--;
			showPage();
		} else if (id == R.id.viewer_next && page < pageCount) {
			page++;
			showPage();
		}
	}

	/**
	 * 点击页面：按当前操作盖章、签章或验证。x, y 为页面视图中的像素位置。
	 */
	private void onPageTap(float x, float y) {
		float[] size = documentModel.decodeService.getPageSize(page);
		// 视图像素到 PDF 单位的比例
		float bilizhi = pageView.getWidth() > 0 ? size[0] / pageView.getWidth() : 1f;
		float bilizhiY = pageView.getHeight() > 0 ? size[1] / pageView.getHeight() : 1f;
		float zx = x * bilizhi;
		float zyTop = y * bilizhiY;
		// mode is read and then reset before acting, so an early return also leaves no button
		// selected.
		int action = mode;
		setMode(MODE_NONE);
		if (action == MODE_VERIFY) {
			// Verification isn't limited by openType or the seal image.
			aDigitalSignFuntion.verifOrDelect(zx, zyTop, page);
			return;
		}
		if (action == MODE_NONE) {
			return;
		}
		if (openType == 0 && sealCount > 0) {
			HintMessage.presentation(this, getString(R.string.viewer_one_seal));
			return;
		}
		if (sealBitmap == null) {
			HintMessage.presentation(this, getString(R.string.no_bitmap));
			return;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Reads only the image's dimensions into options without decoding the pixels; an
		// unreadable image leaves outWidth at -1, which gives size 0 below.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(sealBitmap, 0, sealBitmap.length, options);
		// Both sides use the horizontal ratio, which keeps the image's shape: a 200 x 100 image at
		// 0.5 becomes 100 x 50.
		int weight = options.outWidth > 0 ? (int) (options.outWidth * bilizhi) : 0;
		int height = options.outHeight > 0 ? (int) (options.outHeight * bilizhi) : 0;
		// Flips the tap to a y measured from the page bottom: on an 842-high page, zyTop 300 gives
		// 542.
		int zy = (int) (size[1] - zyTop);
		if (action == MODE_SEAL) {
			if (ocationMode == 2) {
				insertBitmapFuntion.addSealFormOcationMode(0, keyWord, 0, 0, 0, sealBitmap, 1);
			} else {
				insertBitmapFuntion.addSealCoorFormBusiness(page, (int) zx, zy, weight, height, sealBitmap, 1);
			}
			return;
		}
		// 签章：证书用 PFXControl 以密码打开，打不开即密码错误
		byte[] pfxCertData = Xmlread.getFromBASE64Byte(
				getSharedPreferences(DATASTORAGE_Preference_FILE_NAME, 0).getString("pfxDataBase64", null));
		if (null == pfxCertData) {
			HintMessage.presentation(this, getString(R.string.cannot_find_cert));
			return;
		}
		// A null result from opening the PFX with pfxPassword is shown as a wrong password.
		Certificate cert = new PFXControl().getCertificate(pfxCertData, null, pfxPassword);
		if (null == cert) {
			HintMessage.presentation(this, getString(R.string.password_error));
			return;
		}
		byte[] certDate;
		try {
			// The DER form of the certificate goes along with the PFX data to the signing helper.
			certDate = cert.getEncoded();
		} catch (CertificateEncodingException ex) {
			HintMessage.presentation(this, getString(R.string.analysis_cert_Exception));
			return;
		}
		if (ocationMode == 2) {
			aDigitalSignFuntion.addSealFormOcationMode(0, keyWord, 0, 0, 0, pfxCertData, pfxPassword, sealBitmap, 1,
					certDate);
		} else {
			aDigitalSignFuntion.addSealCoorFormSignSystem(page, (int) zx, zy, weight, height, pfxCertData,
					pfxPassword, sealBitmap, 1, certDate);
		}
	}

	/** 当前等待点选页面的操作，其按钮以选中状态显示 */
	private void setMode(int mode) {
		this.mode = mode;
		findViewById(R.id.viewer_seal).setSelected(mode == MODE_SEAL);
		findViewById(R.id.viewer_sign).setSelected(mode == MODE_SIGN);
		findViewById(R.id.viewer_verify).setSelected(mode == MODE_VERIFY);
	}

	/**
	 * 画出当前页：空白页面加上签章的外框
	 */
	private void showPage() {
		DecodeService decodeService = documentModel.decodeService;
		// The bitmap is built in PDF units (at least 1 x 1) and the ImageView sizes it to the
		// view, which is why onPageTap scales taps by view size.
		float[] size = decodeService.getPageSize(page);
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, (int) size[0]), Math.max(1, (int) size[1]),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.RED);
		paint.setStrokeWidth(2);
		// Draws one red frame for each annotation handle on the page.
		for (long docHanld : decodeService.findCurPageAllAnnotation(page)) {
			Rect rect = decodeService.imageRect(page, docHanld);
			canvas.drawRect(rect, paint);
		}
		pageView.setImageBitmap(bitmap);
		pageText.setText(page + " / " + pageCount);
	}

	/**
	 * Both helpers are reset because a message code doesn't show which helper sent it.
	 */
	private void closeDialogs() {
		aDigitalSignFuntion.setM_Dialog();
		insertBitmapFuntion.setM_Dialog();
	}

	/** 返回给调用方：文档路径和签章状态 */
	private void setResult() {
		// The result code is always 1; signStatus in the extras carries the outcome.
		Intent data = new Intent();
		data.putExtra("PdfFilePath", m_fileName);
		data.putExtra("signStatus", signStatus);
		setResult(1, data);
	}

	@Override
	public void finish() {
		// Setting the result before super.finish makes it reach the caller on every exit path, the
		// back key included.
		setResult();
		super.finish();
	}
}
