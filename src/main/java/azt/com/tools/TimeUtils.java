/*
 * Formats the current moment two ways: as a wall-clock string in the device's default time zone,
 * built with a fresh SimpleDateFormat on each call, and as epoch milliseconds in text.
 */
package azt.com.tools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 请求时间戳
 */
public class TimeUtils {

    /**
     * 网关请求的 timestamp 参数：yyyy-MM-dd HH:mm:ss
     */
    public static String getESASendTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    /**
     * 手机系统时间（毫秒）
     */
    public static String getMobileSystemTime() {
        return String.valueOf(System.currentTimeMillis());
    }
}
