/*
 * Storage helpers for an Android app: reading whole files into byte arrays, writing byte arrays to
 * files, creating directories, checking external storage, gzip-compressing and decompressing byte
 * arrays, and building small JDOM XML requests and sign-log records returned as pretty-printed
 * bytes. Most members are static. An instance holds only a base path chosen by its constructor.
 * One static string flag is shared by every caller through its getter and setter. Failures are
 * mostly printed and turned into null or false return values rather than thrown.
 */
package org.melrodex.pdfdroid.analysis;

import android.os.Environment;
import android.os.StatFs;

import app.util2.Helpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class FileUtils {
	/**
	 * Base directory chosen at construction and returned by getSDPATH; the no-arg constructor
	 * always ends it with "/".
	 */
	private String SDPATH;
	/**
	 * Static, so one value is shared by every instance and caller; it starts as "0" and changes
	 * only through setIsSuesss.
	 */
	private static String isSuesss = "0";

	/**
	 * Uses the external storage root when it is mounted, otherwise a fixed fallback; the trailing
	 * "/" lets callers append names directly, as getPdfFilePath does with "esa".
	 */
	public FileUtils() {
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			SDPATH = Environment.getExternalStorageDirectory() + "/";
		} else {
			SDPATH = "/sdcard/";
		}
	}

	/**
	 * 
	 * @param opDir
	 *            esa/download esa/nuload
	 */
	public FileUtils(String opDir) {
		// Builds the path with Helpers.concatTwo from a fixed prefix and opDir, without checking
		// whether storage is mounted.
		SDPATH = Helpers.concatTwo("/sdcard/esa/", opDir);
	}

	/**
	 * Accepts null and swallows an IOException from close, so finally blocks can call it without a
	 * nested try.
	 */
	public static void closeStream(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException ioE) {
				ioE.printStackTrace();
			}
		}
	}

	/**
	 * 数据压缩
	 */
	public static byte[] compress(byte[] data) {
		GZIPOutputStream gzip = null;
		ByteArrayOutputStream byteArrOutputStr = null;

		// Null input gives null rather than an empty gzip stream.
		if (data == null) {
			return null;
		}

		try {
			byteArrOutputStr = new ByteArrayOutputStream();
			gzip = new GZIPOutputStream(byteArrOutputStr);
			// 写数据
			gzip.write(data);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing gzip first finishes the deflate data and writes the gzip trailer into
			// byteArrOutputStr, which must happen before toByteArray below; closing a
			// ByteArrayOutputStream has no effect, so its bytes stay readable.
			closeStream(gzip);
			closeStream(byteArrOutputStr);
		}
		return byteArrOutputStr.toByteArray();
	}

	/**
	 * 创建目录
	 */
	public static File creatSDDir(String dirDir) {
		// mkdir creates only the last path component; the File is returned whether or not creation
		// succeeded or the directory already existed.
		File dir = new File(dirDir);
		dir.mkdir();
		return dir;
	}
	/**
	 * 获取印章列表请求XML
	 * @param uusr 用户名
	 * @param rCerData 证书信息
	 * @param corpId 企业证书编号
	 */
	public static byte[] createGetSealListXml(String uusr, String rCerData,
			String corpId) {
		// Produces DATA containing UserInfo (attributes loginname and userId, where corpId is
		// stored as userId) with a CerData child holding rCerData as text.
		Element root = new Element("DATA");
		Document doc = new Document(root);
		Element userInfoElement = new Element("UserInfo");
		userInfoElement.setAttribute("loginname", uusr);
		userInfoElement.setAttribute("userId", corpId);
		root.addContent(userInfoElement);

		Element CerDataElement = new Element("CerData");
		userInfoElement.addContent(CerDataElement);
		CerDataElement.setText(rCerData);
		Format format = Format.getPrettyFormat();
		XMLOutputter xmloutputter = new XMLOutputter(format);
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

		try {
			xmloutputter.output(doc, outputStream);
			outputStream.toString("gbk");

			outputStream.close();
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The bytes are in the Format's encoding, which for JDOM's pretty format is UTF-8 unless
		// changed.
		return outputStream.toByteArray();

	}
	/**
	 * 获取印章列表请求XML
	 * @param uusr 用户名
	 * @param rCerData 证书信息
	 * @param certPwd 公私钥证书密码
	 * @param corpId 企业证书编号
	 */
	public static byte[] createGetSealListXml(String uusr, String rCerData,String certPwd,
											  String corpId,String sealType) {
		// Same layout as the three-argument overload, plus a sealType attribute on UserInfo and a
		// certPwd attribute on CerData.
		Element root = new Element("DATA");
		Document doc = new Document(root);
		Element userInfoElement = new Element("UserInfo");
		userInfoElement.setAttribute("loginname", uusr);
		userInfoElement.setAttribute("sealType", sealType);
		userInfoElement.setAttribute("userId", corpId);
		root.addContent(userInfoElement);

		Element CerDataElement = new Element("CerData");
		CerDataElement.setAttribute("certPwd", certPwd);
		userInfoElement.addContent(CerDataElement);
		CerDataElement.setText(rCerData);
		Format format = Format.getPrettyFormat();
		XMLOutputter xmloutputter = new XMLOutputter(format);
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

		try {
			xmloutputter.output(doc, outputStream);
			outputStream.toString("gbk");

			outputStream.close();
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return outputStream.toByteArray();

	}
	/**
	 * 签章记录信息
	 */
	public static byte[] createSaveLogXml(String sealId, String sealName,
			String docId, String imgSourceMD5, String userId,
			String signLogInfo, String orgId, String layer, String signTime) {
		// Attribute names differ from parameter names: imgSourceMD5 goes to mac, orgId to certId,
		// signTime to operation and layer to isSystemOutputOrInput.
		Element root = new Element("DATA");
		Document doc = new Document(root);
		Element documentElement = new Element("DOCUMENT");
		documentElement.setAttribute("sealId", sealId);
		documentElement.setAttribute("userId", userId);
		documentElement.setAttribute("sealName", sealName);
		documentElement.setAttribute("mac", imgSourceMD5);
		documentElement.setAttribute("signLogInfo", signLogInfo);
		documentElement.setAttribute("docId", docId);
		documentElement.setAttribute("certId", orgId);
		documentElement.setAttribute("operation", signTime);
		documentElement.setAttribute("isSystemOutputOrInput", layer);
		root.addContent(documentElement);
		Format format = Format.getPrettyFormat();
		XMLOutputter xmloutputter = new XMLOutputter(format);
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		try {
			xmloutputter.output(doc, outputStream);
			outputStream.toString("gbk");
			outputStream.close();
		} catch (Exception e) {
		}
		// Any exception during output is swallowed, and whatever bytes were written so far are
		// returned.
		return outputStream.toByteArray();
	}

	/**
	 * Returns free external space in KB, or -1 when storage is not mounted.
	 */
	public static long getAvailaleSize() {
		File path = null;
		StatFs stat = null;
		long blockSize = -1;
		long availableBlocks = -1;

		// 得到SD卡的可用空间
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			path = Environment.getExternalStorageDirectory();
			stat = new StatFs(path.getPath());
			blockSize = stat.getBlockSize();
			availableBlocks = stat.getAvailableBlocks();

		} else {
			return -1;
		}
		// Both factors are long, so the product does not overflow int; for example 1000 free
		// blocks of 4096 bytes give 4096000 / 1024 = 4000 KB.
		long mmSize = availableBlocks * blockSize / 1024;// KB
		return mmSize;
	}

	/**
	 * 获取证书公私钥数据
	 */
	public static byte[] getCertificateData(String path) {
		String fileName = path;
		File file = null;
		byte[] retData = null;
		try {
			file = new File(fileName);
			// A missing file, or an IOException while reading, leaves retData null, so null is the
			// only failure signal.
			if (file.exists()) {
				FileInputStream fis = new FileInputStream(file);
				// The buffer is sized from the file length at this moment, cast to int.
				byte[] pfxData = new byte[(int) file.length()];
				fis.read(pfxData);
				fis.close();
				return pfxData;
			}
		} catch (IOException e) {
		}
		return retData;
	}

	/**
	 * 获取dat文件数据
	 */
	public static byte[] getDatFileData(String pathname) {
		// Delegates to the path-based reader, so it also returns null when the file is missing or
		// unreadable.
		return getPDFFileData(pathname);
	}

	public static String getIsSuesss() {
		return isSuesss;
	}

	// 获取pdf文件
	public static byte[] getPDFFileData(File file) {
		FileInputStream fis;
		try {
			// A missing file raises FileNotFoundException, an IOException subclass, so it ends in
			// the null return.
			fis = new FileInputStream(file);
			byte[] pubKeyData = new byte[(int) file.length()];
			fis.read(pubKeyData);
			fis.close();
			return pubKeyData;
		} catch (IOException e) {

		}
		return null;
	}

	/**
	 * 获取PDF文件数据
	 */
	public static byte[] getPDFFileData(String pathname) {
		FileInputStream fis;
		try {
			File file = new File(pathname);
			fis = new FileInputStream(file);
			byte[] pubKeyData = new byte[(int) file.length()];
			fis.read(pubKeyData);
			fis.close();
			return pubKeyData;
		} catch (IOException e) {

		}
		return null;
	}

	/**
	 * 获取证书公私钥数据
	 */
	public static byte[] getPFXFileData(String path) {
		return getPDFFileData(path);
	}

	public static File getSDPath() {
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			return Environment.getExternalStorageDirectory();
		}
		return null;
	}

	/**
	 * 判断文件是否存在
	 */
	public static boolean isFileExist(String strFile) {
		// Also true for directories, which getPdfFilePath relies on.
		return new File(strFile).exists();
	}

	/**
	 * 判断sd卡是否存在 true表示有
	 * 
	 * @return boolean
	 */
	public static boolean isSdCardExist() {
		return Environment
				.getExternalStorageState()
				.equals(android.os.Environment.MEDIA_MOUNTED) ? true : false;
	}

	/**
	 * Overwrites the value seen by every other user of the class.
	 */
	public static void setIsSuesss(String isSuesss) {
		FileUtils.isSuesss = isSuesss;
	}

	/**
	 * UnGZIP解压缩
	 */
	public static byte[] unCompress(byte[] inputBuffer) {
		GZIPInputStream gunzip = null;
		ByteArrayInputStream byteArrInputStr = null;
		ByteArrayOutputStream byteArrOutputStr = null;

		if (inputBuffer == null) {
			return null;
		}

		try {
			byteArrInputStr = new ByteArrayInputStream(inputBuffer);
			// Input without a valid gzip header throws here, and the catch returns null.
			gunzip = new GZIPInputStream(byteArrInputStr);
			byteArrOutputStr = new ByteArrayOutputStream();

			// 定义个临时块
			byte[] buffer = new byte[4096];
			int n;
			// 循环写到输出输出
			while ((n = gunzip.read(buffer)) > 0) {
				byteArrOutputStr.write(buffer, 0, n);
			}

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// These closes run before toByteArray below, which still works because closing a
			// ByteArrayOutputStream has no effect.
			closeStream(byteArrOutputStr);
			closeStream(gunzip);
			closeStream(byteArrInputStr);
		}
		return byteArrOutputStr.toByteArray();
	}

	public File creatSDDir1(String dirName) {
		File dir = new File(dirName);
		dir.mkdir();
		return dir;
	}

	/**
	 * createNewFile returns false when the file already exists, and that result is ignored; an
	 * IOException, such as from a missing parent directory, propagates to the caller.
	 */
	public File creatSDFile1(String fileName) throws IOException {
		File file = new File(fileName);
		file.createNewFile();
		return file;
	}


	/**
	 * 不同情况下 获取pdf文件路径
	 * 
	 * @param op
	 *            0=需要签名
	 * @param op
	 *            1=不需要签名
	 * @param op
	 *            2=下载
	 * @param op
	 *            3=表示上传
	 */
	public String getPdfFilePath(FileUtils fileUtil, String sdpath, String op) {
		String path = null;
		// sdpath must end with a separator; for example "/x/" gives base "/x/esa", and op "2" then
		// yields "/x/esa/download".
		String basePath = sdpath.concat("esa");
		if (!isFileExist(basePath)) {
			creatSDDir(basePath);
		}
		if ("0".equals(op))
			path = basePath.concat("/NeedSigns");
		else if ("1".equals(op))
			path = basePath.concat("/NotNeedSigns");
		else if ("2".equals(op))
			path = basePath.concat("/download");
		else if ("3".equals(op))
			path = basePath.concat("/upload");

		// Only one directory level is created here, which works because the base was ensured just
		// above.
		if (!isFileExist(path)) {
			creatSDDir(path);
		}
		return path;
	}

	public String getSDPATH() {
		return SDPATH;
	}

	/**
	 * Returns null when the file does not exist; closeStream runs even if read throws.
	 */
	public byte[] readPDFData(String fileName) {
		File file = new File(fileName);
		byte[] pdfData = null;
		try {
			if (file.exists()) {
				FileInputStream fis = new FileInputStream(file);
				pdfData = new byte[(int) file.length()];
				try {
					fis.read(pdfData);
				} finally {
					closeStream(fis);
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return pdfData;
	}

	/**
	 * 读取txt文本文件中的内容
	 */
	public String readdata(String fileName) {
		File file = new File(fileName);
		String pub = null;
		try {
			FileInputStream fis = new FileInputStream(file);
			byte[] pubKeyData = new byte[(int) file.length()];
			try {
				fis.read(pubKeyData);
			} finally {
				closeStream(fis);
			}
			// Decodes with the platform default charset; returns null when the file cannot be
			// opened.
			pub = new String(pubKeyData);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return pub;

	}

	/**
	 * 保存生成的签名文档时 不需要单独创建文件夹
	 * 
	 * @param filePath
	 * @param fileName
	 */
	public boolean write2SDFromInput(String filePath, String fileName,
			byte[] pdfData) {
		try {

			// Only the last component of filePath is created, so its parent must already exist.
			if (!isFileExist(filePath)) {
				creatSDDir1(filePath);
			}

			String fileString = filePath + "/" + fileName;
			File file = new File(fileString);
			// An existing file is truncated and overwritten; true is returned only after write,
			// flush and close all succeed.
			FileOutputStream output = new FileOutputStream(file);
			output.write(pdfData);
			output.flush();
			output.close();
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;

	}

	/**
	 * 在保存pdf文档时,将2byte[]数据直接保存
	 * 
	 * @param filePath
	 */
	public boolean write2SDFromInput(String filePath, byte[] pdfData) {
		try {
			boolean isSuccess = false;
			// No directory is created here; a missing parent makes the stream constructor throw,
			// which ends in the false return.
			File file = new File(filePath);
			FileOutputStream output = new FileOutputStream(file);
			output.write(pdfData);
			output.flush();
			output.close();
			isSuccess = true;
			return isSuccess;
		} catch (IOException e) {
		}
		return false;
	}
}
