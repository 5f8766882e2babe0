package com.fenmevo.yxd.common;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 保存一些公共参数
 */
public class Constants {
    //参数
    public static String source = "一信盾APP";


    //版本
    public static String versionName = "2.1.2";

    //生成流水号
    public static String serviceNum() {
        // The serial number is the random prefix followed by the local time as year, month, day,
        // hour, minute and second.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyMMddHHmmss");
        Date date = new Date();
        String time = sdf.format(date);
        time = getRandomCode() + time;
        return time;
    }

    private static String getRandomCode() {
        String yu = "";
        char i;
        char acArr[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
        for (int s = 0; s < 4; s++) {
            i = acArr[(int) (26 * (Math.random()))];
            // A repeated letter is rejected and the counter stepped back so the loop retries, so
            // the prefix always has four distinct capital letters.
            if (!yu.contains(String.valueOf(i))) {
                yu += i;
            } else {
                s--;
            }
        }
        return yu;
    }
}
