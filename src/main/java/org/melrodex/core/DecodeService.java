package org.melrodex.core;

import android.graphics.Rect;

import com.itextpdf.text.Image;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.AcroFields;
import com.itextpdf.text.pdf.PdfAnnotation;
import com.itextpdf.text.pdf.PdfAppearance;
import com.itextpdf.text.pdf.PdfArray;
import com.itextpdf.text.pdf.PdfDate;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfIndirectReference;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfNumber;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfSignatureAppearance;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.PdfString;
import com.itextpdf.text.pdf.parser.ImageRenderInfo;
import com.itextpdf.text.pdf.parser.PdfReaderContentParser;
import com.itextpdf.text.pdf.parser.RenderListener;
import com.itextpdf.text.pdf.parser.TextRenderInfo;
import com.itextpdf.text.pdf.parser.Vector;
import com.itextpdf.text.pdf.security.BouncyCastleDigest;
import com.itextpdf.text.pdf.security.CertificateInfo;
import com.itextpdf.text.pdf.security.DigestAlgorithms;
import com.itextpdf.text.pdf.security.ExternalSignature;
import com.itextpdf.text.pdf.security.ExternalSignatureContainer;
import com.itextpdf.text.pdf.security.MakeSignature;
import com.itextpdf.text.pdf.security.PrivateKeySignature;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.json.JSONArray;
import org.json.JSONObject;
import org.melrodex.droids.mupdf.codec.exceptions.MuPdfCoreRuntimeException;
import org.melrodex.droids.mupdf.codec.exceptions.MuPdfCoreStatusException;
import org.melrodex.pdfdroid.analysis.PFXControl;
import org.melrodex.ui.viewer.AnnotInfo;
import org.melrodex.ui.viewer.SignInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

/**
 * The open document and the PDF work the viewer asks of it. The page renderer itself is native
 * and not part of this build; adding seal images and signatures, finding, reading and verifying
 * them, and saving are done with iText 5 and BouncyCastle.
 * <p>
 * Rules shared by the methods:
 * <ul>
 * <li>pages are 1-based;</li>
 * <li>changes are made to the document in memory, each as an incremental update (so earlier
 * signatures stay valid), and reach the file only through {@link #savePDFFile(String)};</li>
 * <li>a seal position (zx, zy) is the seal's centre in PDF user space (origin bottom left); a width
 * or height of 0 means the image's own size times the scale bilizhi (1 when not given);</li>
 * <li>an annotation handle (docHanld) is the object number of the annotation on its page; its kind
 * ({@link #isCurAnnotationForSign}) is 0 for a seal image without signature, else the sealType the
 * signature was made with (signatures made elsewhere count as 5, CA signature); 7 is a comment;</li>
 * <li>{@link #imageRect} gives the annotation's rectangle in PDF units measured from the page's top
 * left corner (y downwards), the space the viewer maps taps into.</li>
 * </ul>
 */
public class DecodeService {
	private static final PdfName SEAL_TYPE = new PdfName("SealType");
	private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	static {
		if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
			Security.addProvider(new BouncyCastleProvider());
		}
	}

	private byte[] pdf;
	/** the signature field prepared by getAddSealEx, waiting for addP7Data */
	private String pendingField;

	/**
	 * Opens the PDF file; an unreadable file throws MuPdfCoreRuntimeException.
	 */
	public DecodeService(String fileName) {
		try {
			File file = new File(fileName);
			byte[] data = new byte[(int) file.length()];
			InputStream in = new java.io.FileInputStream(file);
			try {
				int off = 0;
				while (off < data.length) {
					int n = in.read(data, off, data.length - off);
					if (n < 0) {
						break;
					}
					off += n;
				}
			} finally {
				in.close();
			}
			new PdfReader(data).close();
			pdf = data;
		} catch (Exception e) {
			throw new MuPdfCoreRuntimeException(e.getMessage(), e);
		}
	}

	public int getPageCount() {
		PdfReader reader = reader();
		try {
			return reader.getNumberOfPages();
		} finally {
			reader.close();
		}
	}

	/** The page's width and height in PDF units. */
	public float[] getPageSize(int page) {
		PdfReader reader = reader();
		try {
			Rectangle r = reader.getPageSizeWithRotation(page);
			return new float[] { r.getWidth(), r.getHeight() };
		} finally {
			reader.close();
		}
	}

	/** Writes the document as it now stands to fileName. */
	public boolean savePDFFile(String fileName) {
		try {
			FileOutputStream out = new FileOutputStream(fileName);
			try {
				out.write(pdf);
			} finally {
				out.close();
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** Places a seal image (no signature) on the page. */
	public boolean addSignOrWriteAnnotation(int page, int zx, int zy, int weight, int height, byte[] sealImgData) {
		try {
			PdfReader reader = reader();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			PdfStamper stamper = new PdfStamper(reader, out, '\0', true);
			Image image = Image.getInstance(sealImgData);
			Rectangle r = sealRect(image, zx, zy, weight, height, 1f);
			PdfAnnotation annot = PdfAnnotation.createStamp(stamper.getWriter(), r, null, "Seal");
			PdfAppearance ap = PdfAppearance.createAppearance(stamper.getWriter(), r.getWidth(), r.getHeight());
			ap.addImage(image, r.getWidth(), 0, 0, r.getHeight(), 0, 0);
			annot.setAppearance(PdfAnnotation.APPEARANCE_NORMAL, ap);
			annot.setFlags(PdfAnnotation.FLAGS_PRINT);
			annot.put(PdfName.M, new PdfDate());
			annot.put(SEAL_TYPE, new PdfNumber(0));
			stamper.addAnnotation(annot, page);
			stamper.close();
			reader.close();
			pdf = out.toByteArray();
			return true;
		} catch (Exception e) {
			throw new MuPdfCoreRuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Signs the document with the PFX's key, the seal image being the signature's appearance.
	 *
	 * @param sealName field name, "" for the next free "Signature" name
	 * @param signTime signing time in seconds
	 */
	public boolean addSignOrWriteAnnotation(int page, String sealName, int zx, int zy, int weight, int height,
			byte[] sealImgData, int sealType, byte[] pfxCertData, String certPassword, long signTime, float bilizhi) {
		KeyStore keyStore = new PFXControl().getKeyStore(pfxCertData, certPassword);
		if (keyStore == null) {
			throw new MuPdfCoreStatusException("证书无法打开");
		}
		try {
			Enumeration<String> aliases = keyStore.aliases();
			String alias = aliases.hasMoreElements() ? aliases.nextElement() : null;
			PrivateKey key = (PrivateKey) keyStore.getKey(alias, certPassword == null ? null : certPassword.toCharArray());
			Certificate[] chain = keyStore.getCertificateChain(alias);
			PdfReader reader = reader();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			PdfStamper stamper = PdfStamper.createSignature(reader, out, '\0', null, true);
			PdfSignatureAppearance sap = appearance(stamper, page, sealName, zx, zy, weight, height, sealImgData,
					sealType, signTime, bilizhi);
			sap.setCertificate(chain[0]);
			ExternalSignature signature = new PrivateKeySignature(key, DigestAlgorithms.SHA256,
					BouncyCastleProvider.PROVIDER_NAME);
			MakeSignature.signDetached(sap, new BouncyCastleDigest(), signature, chain, null, null, null, 0,
					MakeSignature.CryptoStandard.CMS);
			reader.close();
			pdf = out.toByteArray();
			return true;
		} catch (Exception e) {
			throw new MuPdfCoreRuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Prepares a signature field with the seal image and returns, Base64, the SHA-256 digest of the
	 * signed byte ranges: the data an outside signer signs; {@link #addP7Data} puts its PKCS#7 in.
	 * The prepared document is the current one from then on (savePDFFileFlag is not needed for that).
	 */
	public String getAddSealEx(int page, byte[] sealImgData, int zx, int zy, int zWidth, int zHeight, long signTime,
			float bilizhi, int savePDFFileFlag, final int flag) {
		try {
			PdfReader reader = reader();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			PdfStamper stamper = PdfStamper.createSignature(reader, out, '\0', null, true);
			PdfSignatureAppearance sap = appearance(stamper, page, "", zx, zy, zWidth, zHeight, sealImgData, flag,
					signTime, bilizhi);
			final byte[][] digest = new byte[1][];
			MakeSignature.signExternalContainer(sap, new ExternalSignatureContainer() {
				public byte[] sign(InputStream data) throws GeneralSecurityException {
					try {
						digest[0] = DigestAlgorithms.digest(data, MessageDigest.getInstance("SHA-256"));
					} catch (java.io.IOException e) {
						throw new GeneralSecurityException(e);
					}
					return new byte[0];
				}

				public void modifySigningDictionary(PdfDictionary signDic) {
					signDic.put(PdfName.FILTER, PdfName.ADOBE_PPKLITE);
					signDic.put(PdfName.SUBFILTER, PdfName.ADBE_PKCS7_DETACHED);
				}
			}, 8192);
			reader.close();
			pendingField = sap.getFieldName();
			pdf = out.toByteArray();
			return android.util.Base64.encodeToString(digest[0], android.util.Base64.NO_WRAP);
		} catch (Exception e) {
			throw new MuPdfCoreRuntimeException(e.getMessage(), e);
		}
	}

	/** Puts a detached PKCS#7 into the field prepared by getAddSealEx. */
	public boolean addP7Data(final byte[] data, int flag) {
		if (pendingField == null || data == null) {
			return false;
		}
		try {
			PdfReader reader = reader();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			MakeSignature.signDeferred(reader, pendingField, out, new ExternalSignatureContainer() {
				public byte[] sign(InputStream in) {
					return data;
				}

				public void modifySigningDictionary(PdfDictionary signDic) {
				}
			});
			reader.close();
			pdf = out.toByteArray();
			pendingField = null;
			return true;
		} catch (Exception e) {
			throw new MuPdfCoreRuntimeException(e.getMessage(), e);
		}
	}

	/** Signs at the keyword (page 0: first page that has it), offset by offX/offY. */
	public boolean addSealFormOcationModeAnnotation(String theKeyword, String sealName, long page, int offX, int offY,
			int position, int weight, int height, byte[] sealImgData, byte[] pfxCertData, String certPassword,
			int sealType, long signTime) {
		float[] at = findKeyword(theKeyword, (int) page);
		if (at == null) {
			return false;
		}
		return addSignOrWriteAnnotation((int) at[0], sealName, (int) at[1] + offX, (int) at[2] + offY, weight,
				height, sealImgData, sealType, pfxCertData, certPassword, signTime, 1f);
	}

	/** Places a seal image at the keyword (page 0: first page that has it), offset by offX/offY. */
	public boolean addSealFormOcationModeAddImage(String theKeyword, String sealName, long page, int offX, int offY,
			int position, int weight, int height, byte[] sealImgData) {
		float[] at = findKeyword(theKeyword, (int) page);
		if (at == null) {
			return false;
		}
		return addSignOrWriteAnnotation((int) at[0], (int) at[1] + offX, (int) at[2] + offY, weight, height,
				sealImgData);
	}

	/** Signs once at the keyword's first place; gives the page signed, 0 when the keyword is not found. */
	public int addsearchTextAndAddOneSeal(String keyword, String sealName, int weight, int height, byte[] sealImgData,
			byte[] pfxCertData, String certPassword, int sealType, long signTime, int page) {
		float[] at = findKeyword(keyword, page);
		if (at == null) {
			return 0;
		}
		addSignOrWriteAnnotation((int) at[0], sealName, (int) at[1], (int) at[2], weight, height, sealImgData,
				sealType, pfxCertData, certPassword, signTime, 1f);
		return (int) at[0];
	}

	/** Handles of the seal images and signatures on the page. */
	public ArrayList<Long> findCurPageAllAnnotation(int page) {
		ArrayList<Long> list = new ArrayList<Long>();
		PdfReader reader = reader();
		try {
			PdfArray annots = reader.getPageN(page).getAsArray(PdfName.ANNOTS);
			for (int i = 0; annots != null && i < annots.size(); i++) {
				PdfIndirectReference ref = annots.getAsIndirectObject(i);
				PdfDictionary annot = annots.getAsDict(i);
				if (ref != null && annot != null && kind(annot) >= 0) {
					list.add((long) ref.getNumber());
				}
			}
			return list;
		} finally {
			reader.close();
		}
	}

	public int isCurAnnotationForSign(int page, long docHanld) {
		PdfReader reader = reader();
		try {
			return kind(annot(reader, page, docHanld));
		} finally {
			reader.close();
		}
	}

	/** The annotation's number among the document's signatures (1-based), or on its page for a seal image. */
	public int annotID(int page, long docHanld) {
		PdfReader reader = reader();
		try {
			PdfDictionary annot = annot(reader, page, docHanld);
			String name = fieldName(annot);
			if (name != null) {
				return reader.getAcroFields().getSignatureNames().indexOf(name) + 1;
			}
			return findCurPageAllAnnotation(page).indexOf(docHanld) + 1;
		} finally {
			reader.close();
		}
	}

	public int getannotVObjID(int page, long docHanld) {
		return (int) docHanld;
	}

	public Rect imageRect(int page, long docHanld) {
		PdfReader reader = reader();
		try {
			Rectangle r = PdfReader.getNormalizedRectangle(annot(reader, page, docHanld).getAsArray(PdfName.RECT));
			float top = reader.getPageSize(page).getTop();
			return new Rect((int) r.getLeft(), (int) (top - r.getTop()), (int) r.getRight(),
					(int) (top - r.getBottom()));
		} finally {
			reader.close();
		}
	}

	/** Verifies the signature behind the annotation; a seal image without signature gives false. */
	public boolean verifUserAnnotationSign(int page, long docHanld) {
		PdfReader reader = reader();
		try {
			String name = fieldName(annot(reader, page, docHanld));
			if (name == null) {
				return false;
			}
			return (Boolean) checkSignature(reader.getAcroFields(), name)[1];
		} finally {
			reader.close();
		}
	}

	/** Signer, issuer, date, reason, contact, kind and place of the annotation. */
	public SignInfo findCurPageAnnotation(int page, long docHanld) {
		PdfReader reader = reader();
		try {
			PdfDictionary annot = annot(reader, page, docHanld);
			SignInfo info = new SignInfo();
			info.setFlag(kind(annot));
			Rect rect = imageRect(page, docHanld);
			info.setRect(rect);
			info.setCert_subject("");
			info.setCert_issuer("");
			info.setSigner_name("");
			info.setSignReason("");
			info.setContactInfo("");
			Calendar modified = annot.getAsString(PdfName.M) == null ? null
					: PdfDate.decode(annot.getAsString(PdfName.M).toString());
			info.setSignDate(modified == null ? "" : format(modified.getTime()));
			String name = fieldName(annot);
			if (name != null) {
				AcroFields fields = reader.getAcroFields();
				PdfDictionary sig = fields.getSignatureDictionary(name);
				X509Certificate cert = (X509Certificate) checkSignature(fields, name)[0];
				String subject = CertificateInfo.getSubjectFields(cert).getField("CN");
				String issuer = CertificateInfo.getIssuerFields(cert).getField("CN");
				info.setCert_subject(subject == null ? cert.getSubjectX500Principal().getName() : subject);
				info.setCert_issuer(issuer == null ? cert.getIssuerX500Principal().getName() : issuer);
				info.setSigner_name(info.getCert_subject());
				PdfString date = sig.getAsString(PdfName.M);
				PdfString reason = sig.getAsString(PdfName.REASON);
				PdfString location = sig.getAsString(PdfName.LOCATION);
				PdfString contact = sig.getAsString(PdfName.CONTACTINFO);
				info.setSignDate(date == null ? "" : format(PdfDate.decode(date.toString()).getTime()));
				info.setSignReason(reason == null ? "" : reason.toUnicodeString());
				info.setLocation(location == null ? "" : location.toUnicodeString());
				info.setContactInfo(contact == null ? "" : contact.toUnicodeString());
			}
			return info;
		} finally {
			reader.close();
		}
	}

	public AnnotInfo getCommentannotInfo(int page, long docHanld) {
		PdfReader reader = reader();
		try {
			PdfDictionary annot = annot(reader, page, docHanld);
			AnnotInfo info = new AnnotInfo();
			PdfString author = annot.getAsString(PdfName.T);
			PdfString contents = annot.getAsString(PdfName.CONTENTS);
			PdfString modified = annot.getAsString(PdfName.M);
			info.setAuthor(author == null ? "" : author.toUnicodeString());
			info.setContents(contents == null ? "" : contents.toUnicodeString());
			info.setModDate(modified == null ? "" : format(PdfDate.decode(modified.toString()).getTime()));
			return info;
		} finally {
			reader.close();
		}
	}

	/**
	 * Removes the annotation: a seal image, or a signature field with its signature. Gives the
	 * number of annotations removed.
	 */
	public int delectInkAnnotation(int page, long docHanld, byte[] pfxCertData, String certPassword) {
		try {
			PdfReader reader = reader();
			PdfDictionary annot = annot(reader, page, docHanld);
			String name = fieldName(annot);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			PdfStamper stamper = new PdfStamper(reader, out, '\0', true);
			int removed = 0;
			if (name != null) {
				removed = stamper.getAcroFields().removeField(name) ? 1 : 0;
			} else {
				PdfArray annots = reader.getPageN(page).getAsArray(PdfName.ANNOTS);
				for (int i = 0; i < annots.size(); i++) {
					PdfIndirectReference ref = annots.getAsIndirectObject(i);
					if (ref != null && ref.getNumber() == docHanld) {
						annots.remove(i);
						stamper.markUsed(annots);
						stamper.markUsed(reader.getPageN(page));
						removed = 1;
						break;
					}
				}
			}
			stamper.close();
			reader.close();
			pdf = out.toByteArray();
			return removed;
		} catch (MuPdfCoreStatusException e) {
			throw e;
		} catch (Exception e) {
			throw new MuPdfCoreRuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Verifies every signature of the document: {"DOCSTATUS": "0" all valid / "1" not, "DOCSIGNINFO":
	 * JSON array of {id, result ("0" valid), type, datetime, cert_subject, cert_issuer}}.
	 */
	public String batchValiAnnotation(int totalpage) {
		try {
			JSONArray signs = new JSONArray();
			boolean allValid = true;
			for (int page = 1; page <= totalpage; page++) {
				for (long handle : findCurPageAllAnnotation(page)) {
					int kind = isCurAnnotationForSign(page, handle);
					if (kind == 0 || kind == 7) {
						continue;
					}
					boolean valid = verifUserAnnotationSign(page, handle);
					allValid &= valid;
					SignInfo info = findCurPageAnnotation(page, handle);
					JSONObject sign = new JSONObject();
					sign.put("id", "Signature" + annotID(page, handle));
					sign.put("result", valid ? "0" : "1");
					sign.put("type", String.valueOf(info.getFlag()));
					sign.put("datetime", info.getSignDate());
					sign.put("cert_subject", info.getCert_subject());
					sign.put("cert_issuer", info.getCert_issuer());
					signs.put(sign);
				}
			}
			JSONObject result = new JSONObject();
			result.put("DOCSIGNINFO", signs.toString());
			result.put("DOCSTATUS", allValid ? "0" : "1");
			return result.toString();
		} catch (org.json.JSONException e) {
			throw new MuPdfCoreRuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Checks the signature's PKCS#7 over the byte ranges it signs (BouncyCastle CMS; iText 5's own
	 * PdfPKCS7 reader needs an older BouncyCastle than the one in the build). Gives {signing
	 * certificate, Boolean valid}; a signature that does not parse throws MuPdfCoreStatusException.
	 */
	private Object[] checkSignature(AcroFields fields, String name) {
		try {
			PdfDictionary sig = fields.getSignatureDictionary(name);
			PdfArray range = sig.getAsArray(PdfName.BYTERANGE);
			ByteArrayOutputStream signed = new ByteArrayOutputStream();
			for (int i = 0; i + 1 < range.size(); i += 2) {
				signed.write(pdf, range.getAsNumber(i).intValue(), range.getAsNumber(i + 1).intValue());
			}
			CMSSignedData cms = new CMSSignedData(new CMSProcessableByteArray(signed.toByteArray()),
					sig.getAsString(PdfName.CONTENTS).getOriginalBytes());
			SignerInformation signer = cms.getSignerInfos().getSigners().iterator().next();
			X509CertificateHolder holder = (X509CertificateHolder) cms.getCertificates()
					.getMatches(signer.getSID()).iterator().next();
			X509Certificate cert = new JcaX509CertificateConverter().getCertificate(holder);
			boolean valid;
			try {
				valid = signer.verify(new JcaSimpleSignerInfoVerifierBuilder()
						.setProvider(BouncyCastleProvider.PROVIDER_NAME).build(holder));
			} catch (CMSException e) {
				valid = false;
			}
			return new Object[] { cert, valid };
		} catch (Exception e) {
			throw new MuPdfCoreStatusException("签名无法读取：" + name);
		}
	}

	private PdfReader reader() {
		try {
			return new PdfReader(pdf);
		} catch (Exception e) {
			throw new MuPdfCoreRuntimeException(e.getMessage(), e);
		}
	}

	private static String format(Date date) {
		return new SimpleDateFormat(TIME_FORMAT).format(date);
	}

	private static Rectangle sealRect(Image image, int zx, int zy, int weight, int height, float bilizhi) {
		float scale = bilizhi > 0 ? bilizhi : 1f;
		float w = weight > 0 ? weight : image.getWidth() * scale;
		float h = height > 0 ? height : image.getHeight() * scale;
		return new Rectangle(zx - w / 2, zy - h / 2, zx + w / 2, zy + h / 2);
	}

	private PdfSignatureAppearance appearance(PdfStamper stamper, int page, String sealName, int zx, int zy,
			int weight, int height, byte[] sealImgData, final int sealType, long signTime, float bilizhi)
			throws Exception {
		PdfSignatureAppearance sap = stamper.getSignatureAppearance();
		Calendar date = Calendar.getInstance();
		date.setTimeInMillis(signTime * 1000);
		sap.setSignDate(date);
		Rectangle r;
		if (sealImgData != null) {
			Image image = Image.getInstance(sealImgData);
			r = sealRect(image, zx, zy, weight, height, bilizhi);
			sap.setSignatureGraphic(image);
			sap.setRenderingMode(PdfSignatureAppearance.RenderingMode.GRAPHIC);
		} else {
			float w = weight > 0 ? weight : 120, h = height > 0 ? height : 60;
			r = new Rectangle(zx - w / 2, zy - h / 2, zx + w / 2, zy + h / 2);
		}
		sap.setVisibleSignature(r, page, sealName == null || sealName.length() == 0 ? null : sealName);
		sap.setSignatureEvent(new PdfSignatureAppearance.SignatureEvent() {
			public void getSignatureDictionary(PdfDictionary sig) {
				sig.put(SEAL_TYPE, new PdfNumber(sealType));
			}
		});
		return sap;
	}

	/** The annotation with this handle on the page. */
	private static PdfDictionary annot(PdfReader reader, int page, long docHanld) {
		PdfArray annots = reader.getPageN(page).getAsArray(PdfName.ANNOTS);
		for (int i = 0; annots != null && i < annots.size(); i++) {
			PdfIndirectReference ref = annots.getAsIndirectObject(i);
			if (ref != null && ref.getNumber() == docHanld) {
				return annots.getAsDict(i);
			}
		}
		throw new MuPdfCoreStatusException("找不到签章：" + page + "-" + docHanld);
	}

	/** The signature field's name when the annotation is a signed signature widget, else null. */
	private static String fieldName(PdfDictionary annot) {
		PdfDictionary field = annot;
		String name = null;
		while (field != null) {
			PdfString t = field.getAsString(PdfName.T);
			if (t != null) {
				name = name == null ? t.toUnicodeString() : t.toUnicodeString() + "." + name;
			}
			field = field.getAsDict(PdfName.PARENT);
		}
		return PdfName.SIG.equals(inherited(annot, PdfName.FT)) && inherited(annot, PdfName.V) != null ? name : null;
	}

	private static Object inherited(PdfDictionary annot, PdfName key) {
		for (PdfDictionary d = annot; d != null; d = d.getAsDict(PdfName.PARENT)) {
			if (d.get(key) != null) {
				return d.get(key) instanceof PdfIndirectReference ? PdfReader.getPdfObject(d.get(key)) : d.get(key);
			}
		}
		return null;
	}

	/** The annotation's kind (see the class comment), -1 for one that is neither seal nor signature. */
	private static int kind(PdfDictionary annot) {
		if (fieldName(annot) != null) {
			PdfDictionary sig = (PdfDictionary) inherited(annot, PdfName.V);
			PdfNumber type = sig.getAsNumber(SEAL_TYPE);
			return type == null ? 5 : type.intValue();
		}
		PdfNumber type = annot.getAsNumber(SEAL_TYPE);
		if (type != null) {
			return type.intValue();
		}
		PdfName subtype = annot.getAsName(PdfName.SUBTYPE);
		return PdfName.TEXT.equals(subtype) || PdfName.FREETEXT.equals(subtype) || PdfName.INK.equals(subtype) ? 7
				: -1;
	}

	/** Page and point (PDF user space) where the keyword starts; page 0 searches every page. */
	private float[] findKeyword(String keyword, int page) {
		if (keyword == null || keyword.length() == 0) {
			return null;
		}
		PdfReader reader = reader();
		try {
			PdfReaderContentParser parser = new PdfReaderContentParser(reader);
			int first = page > 0 ? page : 1, last = page > 0 ? page : reader.getNumberOfPages();
			for (int p = first; p <= last; p++) {
				final StringBuilder text = new StringBuilder();
				final List<Vector> starts = new ArrayList<Vector>();
				parser.processContent(p, new RenderListener() {
					public void renderText(TextRenderInfo info) {
						for (TextRenderInfo c : info.getCharacterRenderInfos()) {
							text.append(c.getText());
							for (int i = 0; i < c.getText().length(); i++) {
								starts.add(c.getBaseline().getStartPoint());
							}
						}
					}

					public void beginTextBlock() {
					}

					public void endTextBlock() {
					}

					public void renderImage(ImageRenderInfo info) {
					}
				});
				int index = text.indexOf(keyword);
				if (index >= 0) {
					Vector at = starts.get(index);
					return new float[] { p, at.get(Vector.I1), at.get(Vector.I2) };
				}
			}
			return null;
		} catch (java.io.IOException e) {
			throw new MuPdfCoreRuntimeException(e.getMessage(), e);
		} finally {
			reader.close();
		}
	}
}
