/*
 * Shows the text of a scanned code, which arrives in the "result" intent extra, after unwrapping
 * and decrypting it. onCreate tells three formats apart by their wrapper tags. Content inside
 * <Azt>…</Azt> is decrypted with AES.jiemi, and an optional <Ur>…</Ur> part is decrypted
 * separately as a unit name; content inside <Segment>…</Segment> is used as is; anything else is
 * shown verbatim. Caret-separated records go through setSegment, which swaps otherLayout for
 * pdf417Layout and fills one TextView per field, while plain text lands in scanResult. A null
 * decryption result, or an exception in the <Azt> branch, ends in scanerror, which restores the
 * plain layout with a failure message.
 */
package azt.com.scan;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import azt.com.aztmobilesslsdk.R;
import azt.com.scan.decryption.AES;

public class MobileSSIDScanResultActivity extends Activity implements
		View.OnClickListener {
	private TextView title;
	private RelativeLayout button_back;
	private TextView cuText, NotSegmentcuText, scanResult, CreateUnit,
			NotSegmentCreateUnit, CodeVersion, CodeNumber, Units,
			PracticeOrTitle, ApprovalDocumentOrIssue, LordSendUnit,
			TheFileHeader, Classified, ConfidentialityPeriod, UrgencyDegree,
			DateWritten, ReleaseLevel, ProductionUnit, ProductionDate,
			infoTv, CustomFields;
	private LinearLayout infoLin, otherLayout, pdf417Layout;
	private TextView rightfunction;

	/**
	 * The two ids are tested independently: the right-hand function opens a browser on a fixed
	 * address, and the back button closes this screen.
	 */
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.rightfunction) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			Uri content_url = Uri.parse("http://www.vendor.example/");
			intent.setData(content_url);
			startActivity(intent);
		}
		if (view.getId() == R.id.button_back) {
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is resolved by name at runtime through getIdentifier rather than through an R
		// constant.
		setContentView(getResources().getIdentifier("scanresult", "layout",
				getPackageName()));

		title = findViewById(R.id.title);
		title.setText("扫描结果");

		button_back = findViewById(R.id.button_back);
		button_back.setOnClickListener(this);

		cuText = findViewById(R.id.cuText);
		NotSegmentcuText = findViewById(R.id.NotSegmentcuText);

		infoLin = findViewById(R.id.scan_result_lin);
		infoTv = findViewById(R.id.scan_result_info);

		otherLayout = findViewById(R.id.otherLayout);
		pdf417Layout = findViewById(R.id.pdf417Layout);
		// Starts in the plain-text layout; setSegment switches to the field layout only when a
		// record has enough fields.
		otherLayout.setVisibility(View.VISIBLE);
		pdf417Layout.setVisibility(View.GONE);

		scanResult = findViewById(R.id.scanResult);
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

		Bundle b = getIntent().getExtras();
		String resultStr = b.getString("result");

		String tempJMStr;

		// The outer <Azt> tags mark encrypted content; an extra <Segment> wrapper inside them
		// means the decrypted text is a field record rather than plain text.
		if (resultStr.startsWith("<Azt>")
				&& resultStr.endsWith("</Azt>")) {
			try {
				// <Azt><Segment></Segment></Azt>
				if (resultStr.startsWith("<Azt><Segment>")
						&& resultStr.endsWith("</Segment></Azt>")) {
					// mobile ssid 扫码内容
					String decryptData = resultStr.replace("<Azt><Segment>",
							"").replace("</Segment></Azt>", "");
					// 机构解密
					if (decryptData.startsWith("<Ur>")
							&& decryptData.indexOf("</Ur>") > 0) {
						// 有机构标签的话 <Ur>机构</Ur>这样的格式
						tempJMStr = decryptData.split("</Ur>")[1];
						// The ciphertext is whatever follows </Ur>. If nothing follows, split
						// drops the trailing empty string, index 1 is out of range, and the catch
						// below reports a scan error.
						String segment = AES.jiemi(tempJMStr);
						if (segment != null) {
							setSegment(segment);
						} else {
							scanerror();
							return;
						}
						// The unit name is decrypted only after the record has been shown. If it
						// fails, scanerror hides pdf417Layout again and replaces the result with
						// the failure text.
						String unitName = AES.jiemi(decryptData.split("</Ur>")[0]
								.replace("<Ur>", ""));
						if (unitName != null) {
							cuText.setVisibility(View.VISIBLE);
							CreateUnit.setVisibility(View.VISIBLE);
							CreateUnit.setText(unitName);
						} else {
							scanerror();
							return;
						}

					} else {
						// Without a unit tag, the whole inner text is a single ciphertext.
						tempJMStr = AES.jiemi(decryptData);
						if (tempJMStr != null) {
							setSegment(tempJMStr);
						} else {
							scanerror();
							return;
						}

					}

				} else {
					// 普通扫码内容
					String decryptData = resultStr.replace("<Azt>", "")
							.replace("</Azt>", "");

					// 机构解密
					if (decryptData.startsWith("<Ur>")
							&& decryptData.indexOf("</Ur>") > 0) {

						tempJMStr = decryptData.split("</Ur>")[1];
						String segment = AES.jiemi(tempJMStr);
						if (segment != null) {
							scanResult.setText(segment);
						} else {
							scanerror();
							return;
						}

						// The part before </Ur>, with the opening tag removed, is the encrypted
						// unit name.
						tempJMStr = decryptData.split("</Ur>")[0].replace(
								"<Ur>", "");
						String unitName = AES.jiemi(tempJMStr);
						if (unitName != null) {
							NotSegmentcuText.setVisibility(View.VISIBLE);
							NotSegmentCreateUnit.setVisibility(View.VISIBLE);
							NotSegmentCreateUnit.setText(unitName);
							// When a unit name is present, the decrypted text moves from
							// scanResult into the info row shown beneath the unit name.
							scanResult.setVisibility(View.INVISIBLE);
							infoLin.setVisibility(View.VISIBLE);
							infoTv.setText(segment);
						} else {
							scanerror();
							return;
						}

					} else {
						tempJMStr = AES.jiemi(decryptData);
						if (tempJMStr != null) {
							scanResult.setText(tempJMStr);
						} else {
							scanerror();
							return;
						}

					}
				}
			} catch (Exception e) {
				// Catches any runtime failure in the <Azt> branch, including the index error from
				// a missing ciphertext after </Ur>.
				scanerror();
			}
		} else if (resultStr.startsWith("<Segment>")
				&& resultStr.endsWith("</Segment>")) {
			String segment = resultStr.replace("<Segment>", "").replace(
					"</Segment>", "");
			setSegment(segment);
		} else {
			scanResult.setText(resultStr);
		}
	}

	/**
	 * Returns the screen to the plain layout, hides the unit-name and info rows used by the plain
	 * encrypted path, then shows the failure text. It can run after setSegment has filled fields;
	 * hiding pdf417Layout covers them.
	 */
	public void scanerror() {
		otherLayout.setVisibility(View.VISIBLE);
		pdf417Layout.setVisibility(View.GONE);
		NotSegmentcuText.setVisibility(View.GONE);
		NotSegmentCreateUnit.setVisibility(View.GONE);

		infoLin.setVisibility(View.GONE);

		scanResult.setText("扫描失败");
	}

	/**
	 * The record is split on the caret, which is escaped because split takes a regular expression.
	 * String.split drops trailing empty strings, so a record ending in empty fields counts fewer
	 * fields than it shows. At least 13 fields fill the fixed slots in order.
	 */
	public void setSegment(String segment) {
		String sgs[] = segment.split("\\^");
		if (sgs.length >= 13) {
			otherLayout.setVisibility(View.GONE);
			pdf417Layout.setVisibility(View.VISIBLE);
			CodeVersion.setText(sgs[0]);
			CodeNumber.setText(sgs[1]);
			Units.setText(sgs[2]);
			PracticeOrTitle.setText(sgs[3]);
			ApprovalDocumentOrIssue.setText(sgs[4]);
			LordSendUnit.setText(sgs[5]);
			TheFileHeader.setText(sgs[6]);
			// Field 7 packs the classification and the confidentiality period into one string, and
			// they are separated here by position.
			String fmj = sgs[7];
			if (fmj == "" && fmj.length() != 0) {
				Classified.setText("");
				ConfidentialityPeriod.setText("");
			} else if ((fmj.startsWith("无"))) {
				Classified.setText(fmj.substring(0, 1));
				if (fmj.length() > 1) {
					ConfidentialityPeriod
							.setText(fmj.substring(1, fmj.length()));
				} else {
					ConfidentialityPeriod.setText("");
				}
			} else {
				// Otherwise the first two characters are the classification: "ABCD" gives "AB" and
				// "CD". A single character is the classification and leaves the period empty.
				if (fmj.length() >= 2) {
					Classified.setText(fmj.substring(0, 2));
					if (fmj.length() <= 2) {
						ConfidentialityPeriod.setText("");
					} else {
						ConfidentialityPeriod.setText(fmj.substring(2,
								fmj.length()));
					}
				} else {
					Classified.setText(fmj);
					ConfidentialityPeriod.setText("");
				}
			}
			UrgencyDegree.setText(sgs[8]);
			DateWritten.setText(sgs[9]);
			ReleaseLevel.setText(sgs[10]);
			ProductionUnit.setText(sgs[11]);
			ProductionDate.setText(sgs[12]);
			// Exactly 13 fields means there is no custom part.
			if (sgs.length < 14) {
				CustomFields.setText("");
			} else {
				// 去掉前13个固定字段，剩余部分为自定义字段
				String customText = "";
				// Rebuilds the first 13 fields, each followed by a caret, and strips that prefix
				// from the record. For "a^b^c^d^e^f^g^h^i^j^k^l^m^x^y" the prefix is "a^…^m^" and
				// the custom text is "x^y".
				for (int i = 0; i < 13; i++) {
					customText = customText + sgs[i] + "^";
				}
				CustomFields.setText(segment.replace(customText, ""));
			}
		} else {
			// With fewer than 13 fields, the record is shown unchanged as plain text in
			// scanResult.
			otherLayout.setVisibility(View.VISIBLE);
			pdf417Layout.setVisibility(View.GONE);
			scanResult.setText(segment);
		}
	}
}
