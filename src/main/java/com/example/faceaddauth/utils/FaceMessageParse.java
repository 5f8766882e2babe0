/*
 * Maps a result code and a reason string to a user-facing message. The code picks a group, and
 * within the group the reason is compared with known constants. An unknown code or reason falls
 * back to "code,reason", so (4100, "X") gives "4100,X".
 */
package com.example.faceaddauth.utils;

public class FaceMessageParse {

    public static String getFaceMessage(String reason, int code) {
        // Code 2000 returns one fixed message and never reads the reason, so a null reason is
        // allowed only for this code. Every other code calls equals on the reason or concatenates
        // it.
        if (code == 2000) {
            return "认证失败,请对本人进行拍摄";
        } else if (code == 3000) {
            // String comparison is exact and case-sensitive, so "no_face_found" falls through to
            // the "3000,no_face_found" fallback.
            if (reason.equals("NO_ID_CARD_NUMBER")) {
                return "无此身份证号";
            } else if (reason.equals("ID_NUMBER_NAME_NOT_MATCH")) {
                return "身份证号，姓名不匹配";
            } else if (reason.equals("NO_FACE_FOUND")) {
                return "参考照片中找不到人脸";
            } else if (reason.equals("NO_ID_PHOTO")) {
                return "无法获取参考照片";
            } else if (reason.equals("PHOTO_FORMAT_ERROR")) {
                return "参考照片格式错误";
            } else {
                return code + "," + reason;
            }
        } else if (code == 4100) {
            if (reason.equals("FAIL_LIVING_FACE_ATTACK")) {
                return "未经过活体判断，可能的原因：是假脸攻击";
            } else if (reason.equals("VIDEO_LACK_FRAMES")) {
                return "获取到的活体数据故障，请换一台手机重试";
            } else if (reason.equals("FAIL_EYES_CLOSE_DETECTION")) {
                return "未通过闭眼检测，活体失败";
            } else {
                return code + "," + reason;
            }
        } else if (code == 4200) {
            // Several reasons in different groups share a message, for example USER_CANCELLATION
            // here and USER_CANCEL under 6000.
            if (reason.equals("USER_CANCELLATION")) {
                return "认证失败,用户取消认证";
            } else if (reason.equals("MOBILE_PHONE_NO_AUTHORITY")) {
                return "没有权限（运动传感器、存储、相机）";
            } else if (reason.equals("ACTION_ERROR")) {
                return "认证失败,用户动作错误";
            } else if (reason.equals("USER_TIMEOUT")) {
                return "认证失败,验证过程超时";
            } else if (reason.equals("VERIFICATION_FAILURE")) {
                return "认证失败,验证失败";
            } else if (reason.equals("UNDETECTED_FACE")) {
                return "认证失败,未检测到人脸";
            } else if (reason.equals("ACTION_ERROR")) {
                return "认证失败,用户动作错误";
            } else {
                return code + "," + reason;
            }
        } else if (code == 5000) {
            if (reason.equals("BALANCE_NOT_ENOUGH")) {
                return "余额不足";
            } else if (reason.equals("ACCOUNT_DISCONTINUED")) {
                return "用户帐号已停用";
            } else {
                return code + "," + reason;
            }
        } else if (code == 6000) {
            if (reason.equals("USER_CANCEL")) {
                return "认证失败,用户取消认证";
            } else if (reason.equals("NO_CAMERA_PERMISSION")) {
                return "没有打开相机的权限，请开启权限后重试";
            } else if (reason.equals("LIVENESS_DETECT_FAILED")) {
                return "认证失败,活体检测不通过";
            } else if (reason.equals("DEVICE_NOT_SUPPORT")) {
                return "无法启动相机，请确认摄像头功能完好";
            } else if (reason.equals("FACE_INIT_FAIL")) {
                return "无法启动人脸识别，请稍后重试";
            } else if (reason.equals("LIVENESS_FAILURE")) {
                return "认证失败,活体检测不通过";
            } else if (reason.equals("INIT_FAILED")) {
                return "初始化失败";
            } else {
                return code + "," + reason;
            }
        } else if (code == 9000) {
            // Both timeout reasons give the same message.
            if (reason.equals("LIVING_OVERTIME")) {
                return "操作超时，由于用户在长时间没有进行操作";
            } else if (reason.equals("LIVENESS_TIME_OUT")) {
                return "操作超时，由于用户在长时间没有进行操作";
            } else {
                return code + "," + reason;
            }
        } else {
            // Codes outside the six known groups keep the raw pair, so (7000, "Y") returns
            // "7000,Y".
            return code + "," + reason;
        }
    }
}
