/*
 * Stores app settings and session values as key/value pairs in several private preference files,
 * with one static getter/setter pair per value. Most values live in the "YXD" file. Device keys,
 * update and first-use flags and the permission flag each sit in their own files
 * ("FirstPrivateKey", "YXD_message", "permissions"), and the generic storage pair uses "ipConfig",
 * so clearAllInfo leaves all of them alone. String getters return "" for missing keys. Gesture and
 * first-mark keys are prefixed with the trimmed login name read through getUserId, so saveUserId
 * must run before them to target the right user.
 */
package com.fenmevo.yxd.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class SharedPreferencesTools {

	/**
	 * Writes to the separate "ipConfig" file. Unlike most setters here, it returns the result of
	 * commit, which is true once the value is written to disk. Commit blocks the calling thread
	 * until the write finishes.
	 */
	public static boolean saveStorage(Context context, String key, String value) {

		SharedPreferences sp = context.getSharedPreferences("ipConfig", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		return editor.commit();
	}

	public static String getStorage(Context context, String key) {

		SharedPreferences sp = context.getSharedPreferences("ipConfig", Context.MODE_PRIVATE);
		// Returns "" both when the key was never saved and when "" was saved, so callers cannot
		// tell those cases apart.
		return sp.getString(key, "");

	}
	/**
	 * 保存设备ID
	 * */
	public static void saveDeviceID(Context context, String key) {
		// The parameter named key is the stored value. It goes under the fixed key "DeviceID" in
		// "YXD", so clearAllInfo erases it.
		saveKey(context, "DeviceID", key);
	}

	public static String getDeviceID(Context context) {
		return getValue(context, "DeviceID");
	}

	public static void saveToken(Context context, String token) {
		SharedPreferences sp = context.getSharedPreferences("YXD", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		// Read back by getToken from the same file and key. A missing token reads as "".
		editor.putString("token", token);
		editor.commit();
	}

	public static void saveIdCard(Context context, String idcard) {
		SharedPreferences sp = context.getSharedPreferences("YXD", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("IdCard", idcard);
		editor.commit();
	}


	public static void  saveUserId(Context context, String idcard) {
		SharedPreferences sp = context.getSharedPreferences("YXD", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		// Stored under "loginname", the key getUserId reads. Its trimmed value becomes the prefix
		// of the per-user gesture and first-mark keys, so changing it switches which user's
		// entries those methods see.
		editor.putString("loginname", idcard);
		editor.commit();
	}

	public static String getIdCard(Context context) {
		SharedPreferences sp = context.getSharedPreferences("YXD", Context.MODE_PRIVATE);
		return  sp.getString("IdCard", "");
	}

	public static String getToken(Context context) {
		SharedPreferences sp = context.getSharedPreferences("YXD", Context.MODE_PRIVATE);
		return  sp.getString("token", "");
	}

	public static String getUserId(Context context) {
		SharedPreferences sp = context.getSharedPreferences("YXD", Context.MODE_PRIVATE);
		return sp.getString("loginname", "");
	}

	/**
	 * 保存设备私钥分量（按证书/印章的键存放）。单独存一个文件，clearAllInfo 不会清掉它；
	 * 存 "" 即删除。
	 */
	public static boolean saveFirstPrivateKey(Context context, String key, String value) {
		SharedPreferences sp = context.getSharedPreferences("FirstPrivateKey", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString(key, value);
		return editor.commit();
	}

	public static String getFirstPrivateKey(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences("FirstPrivateKey", Context.MODE_PRIVATE);
		// A key that was never saved and one saved as "" both read back as "", so "" means "no
		// key" to callers.
		return sp.getString(key, "");
	}

	/**
	 * Generic writer for "YXD". saveKey(ctx, "token", t) has the same effect as saveToken(ctx, t),
	 * because the dedicated methods use the same file and key names.
	 */
	public static void saveKey(Context context, String key, String value) {
		SharedPreferences sp = context.getSharedPreferences("YXD", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static String getValue(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences("YXD", Context.MODE_PRIVATE);
		return sp.getString(key, "");
	}
	
	public static void saveLogininfo(Context context,String CurrentPlayingTime){
		SharedPreferences sp = context.getSharedPreferences("YXD", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("logininfo", CurrentPlayingTime);
		editor.commit();

	}

	public static String getsaveLogininfo(Context context){
		SharedPreferences sp = context.getSharedPreferences("YXD", Context.MODE_PRIVATE);
		return sp.getString("logininfo", "");	
	}
	
	
	public static void saveBusinessLogininfo(Context context,String CurrentPlayingTime){
		SharedPreferences sp = context.getSharedPreferences("YXD", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("Businesslogininfo", CurrentPlayingTime);
		editor.commit();

	}

	public static String getBusinessLogininfo(Context context){
		SharedPreferences sp = context.getSharedPreferences("YXD", Context.MODE_PRIVATE);
		return sp.getString("Businesslogininfo", "");
	}

	public static boolean getTimeTempStatus(Context context){
		SharedPreferences sp = context.getSharedPreferences("YXD", Context.MODE_PRIVATE);
		// Reads false until setTimeTemp has stored a value.
		return sp.getBoolean("TimeStamp",false);
	}

	public static void setTimeTemp(Context context,boolean value){
		SharedPreferences sp = context.getSharedPreferences("YXD", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean("TimeStamp", value);
		editor.commit();
	}

	public static void saveWeixininfo(Context context,String CurrentPlayingTime){
		SharedPreferences sp = context.getSharedPreferences("YXD", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("Weixininfo", CurrentPlayingTime);
		editor.commit();

	}

	public static String getsaveWeixininfo(Context context){
		SharedPreferences sp = context.getSharedPreferences("YXD", Context.MODE_PRIVATE);
		return sp.getString("Weixininfo", "");
	}
	
	public static void saveLoginnameinfo(Context context,String CurrentPlayingTime){
		SharedPreferences sp = context.getSharedPreferences("YXD", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("Loginnameinfo", CurrentPlayingTime);
		editor.commit();

	}

	public static String getsaveLoginnameinfo(Context context){
		SharedPreferences sp = context.getSharedPreferences("YXD", Context.MODE_PRIVATE);
		return sp.getString("Loginnameinfo", "");
	}
	
	public static void saveLoginpwdinfo(Context context,String CurrentPlayingTime){
		SharedPreferences sp = context.getSharedPreferences("YXD", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("Loginpwdinfo", CurrentPlayingTime);
		editor.commit();

	}

	public static String getsaveLoginpwdinfo(Context context){
		SharedPreferences sp = context.getSharedPreferences("YXD", Context.MODE_PRIVATE);
		return sp.getString("Loginpwdinfo", "");
	}

	public static void saveGesturesMd5(Context context,String md5){
		SharedPreferences sp = context.getSharedPreferences("YXD", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		// Example: with loginname " u1 " saved, the key becomes "u1GesturesMd5". With no login
		// name saved, the prefix is "" and the key is just "GesturesMd5".
		editor.putString(getUserId(context).trim()+"GesturesMd5", md5);
		editor.commit();
	}
	public static String getGesturesMd5(Context context){
		SharedPreferences sp = context.getSharedPreferences("YXD", Context.MODE_PRIVATE);
		// Uses the same prefix rule as saveGesturesMd5, so the result depends on which loginname
		// is stored at the time of the call, not at the time of the save.
		return sp.getString(getUserId(context).trim()+"GesturesMd5","");
	}

	public static void saveFrgId(Context context,String FrgId){
		SharedPreferences sp = context.getSharedPreferences("YXD", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("FrgId", FrgId);
		editor.commit();
	}

	public static String getFrgId(Context context){
		SharedPreferences sp = context.getSharedPreferences("YXD", Context.MODE_PRIVATE);
		return sp.getString("FrgId","");
	}
	
	public static void saveSessionId(Context context,String SessionId){
		SharedPreferences sp = context.getSharedPreferences("YXD", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("SessionId", SessionId);
		editor.commit();
	}

	public static String getSessionId(Context context){
		SharedPreferences sp = context.getSharedPreferences("YXD", Context.MODE_PRIVATE);
		return sp.getString("SessionId","");
	}
	
	public static void saveMaintotal(Context context,String total){
		SharedPreferences sp = context.getSharedPreferences("YXD", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("Maintotal", total);
		editor.commit();
	}

	public static String getMaintotal(Context context){
		SharedPreferences sp = context.getSharedPreferences("YXD", Context.MODE_PRIVATE);
		return sp.getString("Maintotal","");
	}
	
	public static void saveMaintotal1(Context context,String total){
		SharedPreferences sp = context.getSharedPreferences("YXD", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("Maintotal1", total);
		editor.commit();
	}

	public static String getMaintotal1(Context context){
		SharedPreferences sp = context.getSharedPreferences("YXD", Context.MODE_PRIVATE);
		return sp.getString("Maintotal1","");
	}

	public static void clearSignRecord(Context context, String userId){
		SharedPreferences sp = context.getSharedPreferences("YXD", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		// userId is concatenated as given, without the trim used for the gesture and first-mark
		// keys, so " u1" and "u1" name different records.
		editor.remove(userId+"SignRecord");
		editor.commit();
	}

	public static void clearAllInfo(Context context){
		SharedPreferences sp = context.getSharedPreferences("YXD", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		// Drops every key in "YXD": token, loginname, DeviceID, gesture hashes and the rest.
		// Entries in "ipConfig", "FirstPrivateKey", "YXD_message" and "permissions" are kept.
		editor.clear();
		editor.commit();
	}

	public static void saveUpdateCode(Context context,String info){
		// Kept in "YXD_message", so the stored update code survives clearAllInfo.
		SharedPreferences sp = context.getSharedPreferences("YXD_message", context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("UpdateCode",info);
		editor.commit();
		
	}
	public static String getUpdateCode(Context context){
		SharedPreferences sp = context.getSharedPreferences("YXD_message", context.MODE_PRIVATE);
		return  sp.getString("UpdateCode","");
	}
	
	public static void saveFirstMark(Context context){
		SharedPreferences sp = context.getSharedPreferences("YXD_message", context.MODE_PRIVATE);
		Editor editor = sp.edit();
		// Stores false for the current login name. getFirstMark defaults to true, so it reads true
		// for each user until this runs for them. Example: the key is "u1FirstMark" for loginname
		// "u1". The flag is outside "YXD", so it survives clearAllInfo.
		editor.putBoolean(getUserId(context).trim()+"FirstMark", false);
		editor.commit();
		
	}
	
	public static Boolean getFirstMark(Context context){
		SharedPreferences sp = context.getSharedPreferences("YXD_message", context.MODE_PRIVATE);
		return  sp.getBoolean(getUserId(context).trim()+"FirstMark", true);
	}

	public static void saveFirstMarkWithAgreement(Context context){
		SharedPreferences sp = context.getSharedPreferences("YXD_message", context.MODE_PRIVATE);
		Editor editor = sp.edit();
		// Same true-until-saved flag as saveFirstMark, but under one fixed key with no user
		// prefix, so it is shared by every login.
		editor.putBoolean("FirstMarkWithAgreement", false);
		editor.commit();

	}

	public static Boolean getFirstMarkWithAgreement(Context context){
		SharedPreferences sp = context.getSharedPreferences("YXD_message", context.MODE_PRIVATE);
		return  sp.getBoolean("FirstMarkWithAgreement",true);
	}
	public static Boolean getPermissionStatus(Context context){
		SharedPreferences sp = context.getSharedPreferences("permissions", context.MODE_PRIVATE);
		// Reads true until setPermissionStatus stores a value.
		return  sp.getBoolean("permissions",true);
	}

	public static void setPermissionStatus(Context context,boolean value){
		SharedPreferences sp = context.getSharedPreferences("permissions", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean("permissions", value);
		editor.commit();
	}
}
