/*
 * Translates a face-authentication result, given as a numeric ret group and a string code, into a
 * Chinese message for display. The ret value picks a group, and the code picks a message within
 * that group. Any pair that matches nothing falls back to the raw "ret,code" text.
 */
package com.fenmevo.yxd.data;

public class FaceMessageParse {
	
	/**
	 * code is compared with equals only inside the groups 6000, 4200, 3000, 4100, 5000 and 9000,
	 * so a null code throws NullPointerException there. Every path assigns str, so the result is
	 * never null.
	 */
	public static String getFaceMessage(String code,int ret) {
		String str ="";
		if (ret==6000){
			if (code.equals("NO_CAMERA_PERMISSION")){
			    str = "没有打开相机的权限，请开启权限后重试";
			 }else if (code.equals("DEVICE_NOT_SUPPORT")){
			    str = "无法启动相机，请确认摄像头功能完好";
			 }else if (code.equals("INIT_FAILED")){
			    str = "初始化失败";
			 }else if (code.equals("FACE_INIT_FAIL")){
			    str= "无法启动人脸识别，请稍后重试";
			 }else if (code.equals("USER_CANCEL")){
			    str= "认证失败,用户取消认证";
			 }else if (code.equals("LIVENESS_DETECT_FAILED")){
			    str= "认证失败,活体检测不通过";
			 }else if (code.equals("LIVENESS_FAILURE")){
			    str= "认证失败,活体检测不通过";
			 }else{
				 // This fallback is shared by every group: for example, ret 6000 with code
				 // "TIMEOUT" yields "6000,TIMEOUT".
				 str=ret+","+code;
			 }
		}else if (ret== 2000){
			// Group 2000 never reads code, so every code in this group gets the same message.
			str ="认证失败,请对本人进行拍摄";
		} else if (ret== 4200){
			 if (code.equals("USER_CANCELLATION")){
				 str = "认证失败,用户取消认证";
			 }else if (code.equals("USER_TIMEOUT")){
				 str = "认证失败,验证过程超时";
			 }else if (code.equals("VERIFICATION_FAILURE")){
				 str ="认证失败,验证失败";
			 }else if (code.equals("UNDETECTED_FACE")){
				 str ="认证失败,未检测到人脸";
			 }else if (code.equals("ACTION_ERROR")){
				 str ="认证失败,用户动作错误";
			 }else if (code.equals("MOBILE_PHONE_NO_AUTHORITY")){
				 str ="没有权限（运动传感器、存储、相机）";
			 }else if (code.equals("ACTION_ERROR")){
				 str ="认证失败,用户动作错误";
			 }else{
				 str=ret+","+code;
			 }
		}else if (ret== 3000){
			 if (code.equals("NO_ID_CARD_NUMBER")){
				 str = "无此身份证号";
			 }else if (code.equals("ID_NUMBER_NAME_NOT_MATCH")){
				 str = "身份证号，姓名不匹配";
			 }else if (code.equals("NO_FACE_FOUND")){
				 str = "参考照片中找不到人脸";
			 }else if (code.equals("NO_ID_PHOTO")){
				 str = "无法获取参考照片";
			 }else if (code.equals("PHOTO_FORMAT_ERROR")){
				 str ="参考照片格式错误";
			 }else{
				 str=ret+","+code;
			 }
		}else if (ret==4100){
			 if (code.equals("FAIL_LIVING_FACE_ATTACK")){
				 str = "未经过活体判断，可能的原因：是假脸攻击";
			 }else if (code.equals("VIDEO_LACK_FRAMES")){
				 str = "获取到的活体数据故障，请换一台手机重试";
			 }else if (code.equals("FAIL_EYES_CLOSE_DETECTION")){
				 str = "未通过闭眼检测，活体失败";
			 }else{
				 str=ret+","+code;
			 }
		}else if (ret==5000){
			 if (code.equals("BALANCE_NOT_ENOUGH")){
				 str = "余额不足";
			 } else if (code.equals("ACCOUNT_DISCONTINUED")){
				 str ="用户帐号已停用";
			 } else{
				 str=ret+","+code;
			 }
		}else if (ret==9000){
			 if (code.equals("LIVING_OVERTIME")){
				 str = "操作超时，由于用户在长时间没有进行操作";
			 }else if (code.equals("LIVENESS_TIME_OUT")){
				 str = "操作超时，由于用户在长时间没有进行操作";
			 }else{
				 str=ret+","+code;
			 }
		}else {
			// Unknown ret values skip all code checks, and string concatenation turns a null code
			// into "null", so ret 1 with a null code gives "1,null".
			str=ret+","+code;
		}
		return str;
	}

}
