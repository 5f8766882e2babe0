/*
 * Static helpers with no instance state. The stored PKCS12 bundle sits Base64-encoded in
 * SharedPreferences under "pfxDataBase64". The import, export and password-change methods read or
 * replace that entry, first using PFXControl to check that the bundle opens with the given
 * password. Other helpers convert between Date, millisecond timestamps and formatted strings with
 * SimpleDateFormat, map signing result codes to string resources, convert bitmaps to and from PNG
 * bytes or Base64, build storage directories, detect tablets and read the saved service URL.
 */
package org.melrodex.pdfdroid.analysis;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.fenmevo.yxd.R;

import java.io.ByteArrayOutputStream;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.melrodex.pdfdroid.servert.ConnectionDetector;
import org.melrodex.pdfdroid.sql.SqlServlet;

public class UtilsInfo {


    /**
     * @param res
     * @return
     */
    public static boolean ReturnServiceRelust(String res) {

        // Only the exact, case-sensitive text "successful" counts; null gives false.
        if ("successful".equals(res)) {
            return true;
        } else
            return false;
    }

    ;

    /**
     * @param returnCode
     */
    public static String signInfoTransform(int returnCode, Context context) {

        // Codes -1 to 9 map to string resources; any other code gives an empty string.
        if (returnCode == -1) {
            return context.getString(R.string.seal_failgf1);
        } else if (returnCode == 0) {
            return context.getString(R.string.seal_failg0);
        } else if (returnCode == 1) {
            return context.getString(R.string.seal_failg1);
        } else if (returnCode == 2) {
            return context.getString(R.string.seal_failg2);
        } else if (returnCode == 3) {
            return context.getString(R.string.seal_failg3);
        } else if (returnCode == 4) {
            return context.getString(R.string.seal_failg4);
        } else if (returnCode == 5) {
            return context.getString(R.string.seal_failg5);
        } else if (returnCode == 6) {
            return context.getString(R.string.seal_failg6);
        } else if (returnCode == 7) {
            return context.getString(R.string.seal_failg7);
        } else if (returnCode == 8) {
            return context.getString(R.string.seal_failg8);
        } else if (returnCode == 9) {
            return context.getString(R.string.seal_failg9);
        } else {
            return "";
        }
    }

    public static boolean isNUll(String isNull) {
        // Only null or "" count as empty; a string of spaces does not.
        if (isNull == null || "".equals(isNull)) {
            return true;
        } else {
            return false;
        }
    }

    public static long dateToLong(Date date) {
        // A null date throws NullPointerException.
        return date.getTime();
    }

    /**
     * 把一个时间戳按指定的格式化成为时间字符串
     *
     * @param time          毫秒时间戳
     * @param formatPattern 日期格式 如YYYY-MM-DD HH:mm:ss
     * @return 符合要求的字符串
     * @throws ParseException 异常
     */
    public static String longToString(long time, String formatPattern)
            throws ParseException {
        // Formats, parses and formats again; the result equals formatting the timestamp directly
        // with the pattern.
        return dateToString(longToDate(time, formatPattern), formatPattern);

    }

    public static String dateToString(Date time, String formatPattern) {
        // A new formatter is made on each call, using the default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat(formatPattern);
        String strtime = sdf.format(time);
        return strtime;
    }

    /**
     * 把时间字符串转化为时间戳
     *
     * @param time          时间字符串 如2007-12-12 12:30:45
     * @param formatPattern 字符串时间的预格式 如YYYY-MM-DD HH:mm:ss
     * @return 毫秒数
     * @throws ParseException
     */
    public static long stringToLong(String time, String formatPattern)
            throws ParseException {
        Date d = stringToDate(time, formatPattern);
        if (d == null)
            return 0;
        else
            return dateToLong(d);
    }

    public static Date stringToDate(String time, String formatPattern)
            throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat(formatPattern);
        // The default formatter is lenient and may stop before the end of the text. For example,
        // "2007-13-01" with "yyyy-MM-dd" rolls over to 2008-01-01.
        return sdf.parse(time);
    }

    /**
     * 传入时间戳，按指定格式截取后取得对应日期
     *
     * @param time
     * @param formatPattern
     * @return
     * @throws ParseException
     */
    public static Date longToDate(long time, String formatPattern)
            throws ParseException {
        // Cuts the timestamp down to the pattern's precision. For example, 12:30:45 on some day
        // formatted with "yyyy-MM-dd" comes back as midnight of that day in the default time zone.
        return stringToDate(dateToString(new Date(time), formatPattern),
                formatPattern);
    }

    /**
     * pfx文件修改密码
     *
     * @param sourcePass
     * @param targetPass
     * @param pf
     */
    public static void alertPFXCert(String sourcePass, String targetPass,
                                    SharedPreferences pf, Context context) {
        try {
            // Re-keys the stored bundle. Nothing happens when no bundle has been saved.
            String result = pf.getString("pfxDataBase64", null);
            if (result == null) {
                return;
            } else {
                byte[] pfxDataInfo = Xmlread.getFromBASE64Byte(result);
                if (pfxDataInfo == null || pfxDataInfo.length <= 0) {
                    return;
                }
                PFXControl pfxControl = new PFXControl();
                // A null alias selects the first alias. A wrong sourcePass makes both lookups come
                // back empty, so nothing is rewritten.
                Certificate cert = pfxControl.getCertificate(pfxDataInfo, null,
                        sourcePass);
                PrivateKey key = pfxControl.getPrivateKey(pfxDataInfo, null,
                        sourcePass);
                if (cert != null) {
                    // createPfx uses targetPass as both the new alias and the new password. For
                    // example, "abc" yields alias "abc" opened with "abc".
                    byte[] pfxData = PFXControl.createPfx(targetPass,
                            (X509Certificate) cert, key);
                    String pfxDataBase64 = Xmlread.getFromBASE64StringEncode(pfxData);
                    // commit writes synchronously and replaces the previous bundle.
                    pf.edit().putString("pfxDataBase64", pfxDataBase64).commit();
                }
            }
        } catch (Exception e) {
            // Any failure leaves the stored bundle unchanged.
            return;
        }
    }

    /**
     * 菜单类型只取1或2，其他值按1处理
     *
     * @param type
     * @return
     */
    public static int isMenuSet(int type) {
        if (type == 1 || type == 2) {
            return type;
        } else {
            return 1;
        }
    }

    public static boolean isMenuShouw(int type) {
        // Only type 1 shows the menu.
        if (type == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 当前时间的毫秒数字符串
     *
     * @return
     */
    public static String getDateTimeMillis() {
        long currentTimeMillis = System.currentTimeMillis();
        String currentTimeString = Long.toString(currentTimeMillis);
        return currentTimeString;
    }
    /*
     * 文件操作
	 */

    public static byte[] exportPFXCert(String pfxFile, SharedPreferences pf,
                                       Context context) {
        // Returns the decoded stored bundle without checking any password, or null when nothing is
        // stored.
        String result = pf.getString("pfxDataBase64", null);
        if (result == null) {
            return null;
        } else {
            byte[] pfxDataInfo = Xmlread.getFromBASE64Byte(result);
            return pfxDataInfo;
        }
    }

    /**
     * Base64字符串转成Bitmap
     *
     * @param imgBase64
     * @return
     */
    public static Bitmap stringtoBitmap(String imgBase64) {
        // 将字符串转换成Bitmap类型
        Bitmap bitmap = null;

        try {
            byte[] bitmapArray;
            // Invalid Base64 throws IllegalArgumentException, which is caught below.
            // decodeByteArray returns null for bytes it cannot decode as an image.
            bitmapArray = Base64.decode(imgBase64, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,
                    bitmapArray.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }
    public static String bitmaptoString(Bitmap bitmap){
        //將Bitmap转换成字符串
        String string=null;
        ByteArrayOutputStream bStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 is ignored. Base64.DEFAULT output contains
        // line breaks.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bStream);
        byte[] bytes = bStream.toByteArray();
        string = Base64.encodeToString(bytes,Base64.DEFAULT);
        return string;
    }
    public static byte[] bitmaptoByte(Bitmap bitmap){
        //將Bitmap转换成PNG字节数组
        ByteArrayOutputStream bStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bStream);
        byte[] bytes = bStream.toByteArray();
        return bytes;
    }

    public static boolean exportPFXCert(String pfxFile, String psd,
                                        SharedPreferences pf, Context context) {

        // The bundle is exported only after it opens with psd and yields a certificate. The bytes
        // written are the stored ones, unchanged.
        String result = pf.getString("pfxDataBase64", null);
        if (result != null) {
            PFXControl pfxControl = new PFXControl();
            byte[] pfxDataInfo = Xmlread.getFromBASE64Byte(result);
            if (pfxDataInfo == null || pfxDataInfo.length <= 0) {
                return false;
            }
            Certificate cert = pfxControl.getCertificate(pfxDataInfo, null,
                    psd);
            if (cert != null) {
                FileUtils files = new FileUtils();
                files.write2SDFromInput(pfxFile, pfxDataInfo);
                // Returns true once the bytes have been handed to FileUtils.
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否是平板
     *
     * @param context
     * @return
     */
    @TargetApi(Build.VERSION_CODES.DONUT)
    public static boolean isTabletDevice(Context context) {
        Display display = ((WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        // Converts pixels to inches on each axis and takes the diagonal. For example, 1600x2560 at
        // 320 dpi is 5 by 8 inches, giving about 9.43 inches, so the device counts as a tablet.
        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
        double screenInches = Math.sqrt(x + y);// 屏幕尺寸
        if (screenInches >= 8)// 不小于8英寸则为Pad
            return true;
        return false;
    }

    public static boolean importPFXCert(byte[] pfxDataInfo, String psd,
                                        SharedPreferences pf, Context context) {
        PFXControl pfxControl = new PFXControl();
        boolean result = false;
        // Validates the data by opening it with psd and reading the first alias's certificate.
        Certificate cert = pfxControl.getCertificate(pfxDataInfo, null, psd);

        if (cert != null) {
            // Stores the original bytes, not a rebuilt bundle, and overwrites any earlier import.
            String pfx = Xmlread.getFromBASE64StringEncode(pfxDataInfo);
            pf.edit().putString("pfxDataBase64", pfx).commit();
            result = true;
        }
        return result;
    }

    public static boolean importPFXCert(byte[] pfxDataInfo, String psd,
                                        SharedPreferences pf) {
        // Same check-then-store as the overload above, without a Context.
        PFXControl pfxControl = new PFXControl();
        boolean result = false;
        Certificate certificate = pfxControl.getCertificate(pfxDataInfo, null,
                psd);

        if (certificate != null) {
            String pfx = Xmlread.getFromBASE64StringEncode(pfxDataInfo);
            pf.edit().putString("pfxDataBase64", pfx).commit();
            result = true;
        }
        return result;
    }

    public static boolean importPFXCert(String pfxFile, String psd,
                                        SharedPreferences pf, Context context) {
        byte[] pfxDataInfo = FileUtils.getPFXFileData(pfxFile);
        boolean result = false;
        // A missing or empty file gives false without touching the stored bundle.
        if (pfxDataInfo != null && pfxDataInfo.length > 0) {
            result = importPFXCert(pfxDataInfo, psd, pf, context);
        }
        return result;
    }

    public static String setPFXFilePath() {
        FileUtils fileUtils = new FileUtils();
        String filePath = fileUtils.getSDPATH();
        // "esa" is appended with no separator, so the result is getSDPATH() + "esa/cert", with
        // each level created if absent.
        filePath = filePath.concat("esa");
        if (!FileUtils.isFileExist(filePath)) {
            FileUtils.creatSDDir(filePath);
        }
        filePath = filePath.concat("/cert");
        if (!FileUtils.isFileExist(filePath)) {
            FileUtils.creatSDDir(filePath);
        }
        // The path ends without a slash, unlike setAPPFilePath, which adds one.
        return filePath;
    }

    public static String setAPPFilePath() {
        FileUtils fileUtils = new FileUtils();
        String filePath = fileUtils.getSDPATH();
        filePath = filePath.concat("esa");
        if (!FileUtils.isFileExist(filePath)) {
            FileUtils.creatSDDir(filePath);
        }
        filePath = filePath + "/";
        return filePath;
    }

    public static boolean isIntent(Context context) {
        ConnectionDetector connectionDetector = new ConnectionDetector(
                context.getApplicationContext());
        // The returned Boolean is unboxed to the primitive result.
        Boolean isInternetPresent = connectionDetector.isConnectingToInternet();
        return isInternetPresent;
    }

    /**
     * 读取服务地址，并设置应用版本
     *
     * @param PF
     * @return 服务地址
     */
    public static String getServceUrl(SharedPreferences PF, Context context) {
        String url = PF.getString("urlSign", null);
        // Both values are null until they have been saved. The version is pushed to SqlServlet as
        // a side effect before the URL is returned.
        String sofft = PF.getString("APP_VERSION", null);
        SqlServlet.setSofft(sofft);
        return url;
    }

    public static void setMessage(Handler handler) {
        // obtainMessage takes a pooled Message already targeted at this handler; the receiver
        // recognises it by its what value of 12.
        Message message = handler.obtainMessage();
        message.what = 12;
        handler.sendMessage(message);
    }

}
