/*
 * Gathers device details with best-effort lookups: each method catches exceptions, prints them and
 * falls back to a value instead of throwing. The identifier tries the telephony device id before
 * ANDROID_ID. The IP lookup walks every interface and stops at the first suitable address. The MAC
 * lookup formats each interface's hardware bytes, prefers wlan0 and otherwise keeps the first one
 * found.
 */
package azt.com.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 设备信息：设备标识、本机 IP、MAC 地址
 */
public class InfoUtil {

    /**
     * 手机 IMEI；系统不再开放 IMEI（无权限或 Android 10 以上）时取 ANDROID_ID
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getPhoneIMEI(Context context) {
        String imei = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                // If this throws, for example because the permission is missing, imei stays null
                // and the ANDROID_ID fallback below runs.
                imei = tm.getDeviceId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Falls back on an empty id as well as on null.
        if (TextUtils.isEmpty(imei)) {
            imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return imei;
    }

    /**
     * 本机首个非回环 IPv4 地址，取不到时为 ""
     */
    public static String getLocalIpAddress() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // Four address bytes select IPv4; IPv6 addresses have 16 bytes and are
                    // skipped.
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 本机 MAC 地址（wlan0 优先），取不到时为 ""
     */
    public static String getLocalMacAddress(Context context) {
        try {
            String mac = "";
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] hw = ni.getHardwareAddress();
                // Interfaces without a hardware address are skipped, so mac never becomes an empty
                // join.
                if (hw == null || hw.length == 0) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : hw) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    // A negative byte prints unsigned, so 0xAB gives AB rather than a
                    // sign-extended value; bytes 0x02 and 0xAB join as 02:AB.
                    sb.append(String.format("%02X", b));
                }
                if ("wlan0".equals(ni.getName())) {
                    return sb.toString();
                }
                // When there is no wlan0, the first interface with a hardware address is kept, and
                // later interfaces never overwrite it.
                if (TextUtils.isEmpty(mac)) {
                    mac = sb.toString();
                }
            }
            return mac;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
