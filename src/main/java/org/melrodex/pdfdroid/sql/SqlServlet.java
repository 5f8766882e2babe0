/*
 * Builds request URLs for a remote servlet application, with one static method per server
 * operation. All of these methods share the static field url as their working buffer. A typical
 * builder copies a caller-supplied base into url, or, in several methods, reads a base from a text
 * file through readConfiguration. It then calls alertUrl with a numeric flag that picks the
 * servlet path and adds the common query parameters, appends its own optional parameters, and
 * returns url. Each call overwrites the shared field, so only the returned string keeps a result,
 * and most builders return null when no usable base is found.
 */
package org.melrodex.pdfdroid.sql;

import org.melrodex.pdfdroid.analysis.FileUtils;

public class SqlServlet {

	/**
	 * Serves only as a starting value: builders replace it with a caller-supplied or configured
	 * base before extending it, and every builder below writes to it.
	 */
	private static String url = "http://192.168.1.155:8080/APWebPF"; // 地址
	/**
	 * Sent as the sys parameter on every URL that passes through alertUrl.
	 */
	private static String sys = "2"; // 内外网标识
	/**
	 * Public and changeable through setSofft; alertUrl reads it on each call, so a new value shows
	 * up in every URL built after the change.
	 */
	public static String sofft = "3.0";//版本号
	/**
	 * Sent as the isPDFORWEB parameter on every URL that passes through alertUrl.
	 */
	private static String isPDFORWEB = "2";//电子文档标识
	
	/**
	 * Turns the current url into a servlet request by adding a path chosen by the flag's range,
	 * then the shared query parameters; callers must set url to a base first. The flag must be a
	 * decimal integer string, or Integer.parseInt throws NumberFormatException; every caller here
	 * passes a literal. Example: with url equal to base and flag "27", the result is base +
	 * "/DocumentServlet?sys=2&flag=27&sofft=3.0&isPDFORWEB=2" while sofft is unchanged.
	 */
	private static void alertUrl(String flag){
		int i = Integer.parseInt(flag);
		
			// Flags 1 to 20 map to MobileServlet, and 22 is taken out of the next range and added
			// here, so flag "22" also yields MobileServlet.
			if ((i >= 1 && i <= 20 ) || i == 22 ) {
				url += "/MobileServlet"; // 移动签名
				}
			// Covers 21 and 23 to 40; the i != 22 test keeps flag 22 from getting a second path.
			if ( (i >= 21 && i <= 40 ) && i != 22 ) {
				url += "/DocumentServlet";//电子签章
				}
			// Flags 41 to 60 select ContractServlet.
			if (i >= 41 && i <= 60) {
				url += "/ContractServlet";//合同电子小章
				}
			// The range 61 to 100 includes flags 97 and 100 used below. A flag outside 1 to 100,
			// such as 105 from getURLsubmitSign, matches none of the four ranges, so no servlet
			// path is added and only the query parameters follow the base.
			if (i >= 61 && i <= 100) {
				url += "/ExtraServlet";//收发文件
			}
			
			// Picks the separator: if the url already holds a "?" after its first character, the
			// shared parameters are joined with "&"; otherwise they start a new query with "?".
			// The parameters that callers add afterwards always begin with "&", so they depend on
			// this step having opened a query.
			if(url.indexOf("?")>0){
				url += "&sys=" + sys + "&flag=" + flag + "&sofft=" + sofft+"&isPDFORWEB="+isPDFORWEB;// 内外网标识
			}else{
				url += "?sys=" + sys + "&flag=" + flag + "&sofft=" + sofft+"&isPDFORWEB="+isPDFORWEB;// 内外网标识
			}
	}
	
	
	/**
	 *  收发文件，文件下载获取地址
	 */
	public static String getFileDownloadUrl(String servleturl,
			String msgType,
			String userId,
			String pageIndex){
		// The base is used as given, and alertUrl adds the DocumentServlet path for flag 27. Null
		// filters are left out, but empty strings are still sent, e.g. msgType "" produces
		// "&status=".
		url = servleturl;// 自动补齐
		if (url != null && !"".equals(url)) {
			alertUrl("27");
			if(msgType !=null){
				url = url + "&status=" + msgType;
			}
			if (userId != null) {
				url = url + "&userId=" + userId;
			}
			if (pageIndex != null) {
				url = url + "&page=" + pageIndex;
			}
		}else{
			url = null;
		}
		return url;
	}
	/**
	 * 收发文件，获取文件下载单个文件获取明细信息
	 */
	public static String getFileDownloadPageUrl(String url,
			String id)  {
		// The parameter has the same name as the static field, so each use of the field needs the
		// explicit SqlServlet qualifier. Flag 28 is also used by getFileDownloadPageUrl and
		// getFileFlowDetail, so both build the same request shape with an Id parameter.
		SqlServlet.url = url;// 自动补齐
		if (SqlServlet.url != null && !"".equals(SqlServlet.url)) {
			alertUrl("28");
			if (id != null) {
				SqlServlet.url = SqlServlet.url + "&Id=" + id;
			}
		}else{
			SqlServlet.url = null;
		}
		return SqlServlet.url;
	}
	/**
	 * 收发文件，按签批ID获取文件下载页信息
	 */
	public static String getFileDownloadPageInfoUrl(String servleturl,
			String signId)  {
		url = servleturl;// 自动补齐
		if (url != null && !"".equals(url)) {
			// Flag 30 routes to DocumentServlet; signId is added only when non-null.
			alertUrl("30");
			if (signId != null) {
				url = url + "&signId=" + signId;
			}
		}else{
			url = null;
		}
		return url;
	}
	/**
	 * 收发文件，获取文件下载最新系统消息和用户签批件消息
	 */
	public static String getNewFileListUrl(String servleturl, String docName,
			String userId)  {
		url = servleturl;// 自动补齐
		if (url != null && !"".equals(url)) {
			// Flag 24 (DocumentServlet). docName and userId are joined exactly as passed, with no
			// URL encoding, so a value holding a space or "&" goes into the URL unchanged.
			alertUrl("24");
			if (docName != null) {
				url = url + "&docname=" + docName;
			}
			if (userId != null) {
				url = url + "&userId=" + userId;
			}
		}else{
			url = null;
		}
		return url;
	}
	/**
	 * 收发文件，保存新文件
	 */
	public static String getSaveNewFileUrl(String servleturl) {
		// Flag 26 adds only the shared parameters; this request has no values of its own.
		url = servleturl;// 自动补齐
		if (url != null && !"".equals(url)) {
			alertUrl("26");
		}else{
			url = null;
		}
		return url;
	}
	/**
	 * 移动签名，修改密码
	 */
	public static String getURLAlert(String account, String password,
			String newpassword){
		// Starts from the base read by readConfiguration and adds the DocumentServlet path
		// directly instead of through alertUrl, so sys, flag, sofft and isPDFORWEB are not
		// included. Each of the three credential values that follow is joined with "&".
		if(readConfiguration()){
			url += "/DocumentServlet";
			if (account != null) {
				  url = url + "&account=" + account;
			}
			if (password != null) {
				url = url + "&password=" + password;
			}
			if (newpassword != null) {
				url = url + "&newpassword=" + newpassword;
			}
		}
		else{
			url = null;
		}
		return url;
	}
	/**
	 * 移动签名，获取经过改造的用户名。
	 */
	public static String getURLLogin(String servletURL,
			String loginName) {
		// The base comes from the configuration file read by readConfiguration. loginName is
		// attached with "?u=", and no servlet path or shared parameters are added.
		if(readConfiguration()){
			if (loginName != null) {
				url = url + "?u=" + loginName;
			}
		}else {
			url = null;
		}
		return url;
	}
	/**
	 * 移动签名，获取用户印章数量
	 */
	public static String getURLSealContractList(String servleturl,
			String loginName)  {
		// Unlike most builders, this one checks the argument before copying it into url, so a null
		// or empty base sets url to null directly. Flag 11 is shared with
		// getURLSealContractList(String) and getURLSealFileList, so all three produce
		// MobileServlet URLs with a loginname parameter.
		if (servleturl != null && !"".equals(servleturl)) {
			url = servleturl;// 自动补齐
			alertUrl("11");
			if (loginName != null) {
				url = url +"&loginname="+ loginName;
			}
		}else{
			url = null;
		}
		return url;
	}
	/**
	 * 移动签名，获取印章列表数据
	 */
	public static String getURLSealContractList(String loginName)  {
		// Single-argument overload: the base comes from the configuration file instead of from a
		// caller, and then the same flag 11 request as the two-argument form is built.
		if (readConfiguration()) {
			alertUrl("11");
			if (loginName != null) {
				url = url +"&loginname="+ loginName;
			}
		} else {
			url = null;
		}
		return url;
	}
	/**
	 * 移动签名，获取印章文件列表
	 */
	public static String getURLSealFileList(String servleturl,
			String loginName)  {
		url = servleturl;// 自动补齐
		if (url != null && !"".equals(url)) {
			alertUrl("11");
			if (loginName != null) {
				url = url +"&loginname="+ loginName;
			}
		}else{
			url = null;
		}
		return url;
	}
	/**
	 *  移动签名，获取印章图片
	 * @param servleturl
	 * @param sealId
	 */
	public static String getURLSealImg(String servleturl,String sealId){
		url = servleturl;// 自动补齐
		if (url != null && !"".equals(url)) {
			alertUrl("32");
			// sealId is skipped when it is null, empty, or the four-character text "null", so such
			// a value never appears as sealId=null.
			if (sealId != null && !"null".equals(sealId) && sealId.length() > 0) {
				url = url +"&sealId="+ sealId;
			}
		}else{
			url = null;
		}
		return url;
	}
	
	/**
	 * 移动签名，获取本地pdf文件list		 
	 */
	public static String getURLPdfFileList(String servleturl, String userId,
			String isSignature, String page, String tag)  {
		url = servleturl;// 自动补齐
		if (url != null && !"".equals(url)) {
			// Flag 8 (MobileServlet). The four optional filters are added in the order page,
			// userId, isSignature, tag, each only when non-null.
			alertUrl("8");
			if (page != null) {
				url = url + "&page=" + page;
			}
			if (userId != null) {
				url = url + "&userId=" + userId;
			}
			if (isSignature != null) {
				url = url +"&isSignature="+ isSignature;
			}
			if (tag != null) {
				url = url +"&tag="+ tag;
			}
		}else{
			url = null;
		}
		return url;
	}
	/**
	 * 移动签名，获取本地pdf文件地址链接
	 */
	public static String getURLPdfFile(String servleturl, String userId,
			String docId)  {
		url = servleturl;// 自动补齐
		if (url != null && !"".equals(url)) {
			// Flag 9 routes to MobileServlet; docId is added when non-null.
			alertUrl("9");
			if (docId != null) {
				url = url + "&docId=" + docId;
			}
		}else{
			url = null;
		}
		return url;
	}
	/**
	 * 移动签名，获取本地预览pdf文件地址链接
	 */
	public static String getURLPreviewPdfFile(String servleturl, String docId)
			 {
		url = servleturl;// 自动补齐
		if (url != null && !"".equals(url)) {
			// Flag 10 differs from getURLPdfFile only in its flag value; both add docId in the
			// same way.
			alertUrl("10");
			if (docId != null) {
				url = url + "&docId=" + docId;
			}
		}else{
			url = null;
		}
		return url;
	}
	/**
	 * 移动签名，pdf文件上传服务端.
	 * 原始上传到服务端
	 */
	public static String getURLSavePDFFile(String servleturl){
		url = servleturl;// 自动补齐
		if (url != null && !"".equals(url)) {
			// Flag 19 adds only the shared parameters.
			alertUrl("19");
		}else{
			url = null;
		}
		return url;
	}
	/**
	 * 移动签名，加盖印章合并后地址
	 */
	public static String getURLAddWtrting(String imei,String sealId,
			String docId,String position,String nativePhone){
		// Uses the configured base. Flag 12 then adds the MobileServlet path and the shared
		// parameters, after which each non-null value is added; nativePhone is sent under the
		// lower-case name nativephone.
		if(readConfiguration()){
			alertUrl("12");
			if (sealId != null) {
				url = url +"&sealId="+ sealId;
			}
			if (docId != null) {
				url = url +"&docId="+ docId;
			}
			if (position != null) {
				url = url +"&position="+ position;
			}
			if (imei != null) {
				url = url +"&imei="+ imei;
			}
			if (nativePhone != null) {
				url = url +"&nativephone="+ nativePhone;
			}
		}else{
			url = null;
		}
		return url;
	}
	/**
	 * 移动签名，获取原文PDF文件本地保存路径
	 */
	public static String getURLSignature(){
		// No-argument form that uses the configured base with flag 17; getURLSignature(String)
		// builds the same request from a caller base when one is given.
		if (readConfiguration()) {
			alertUrl("17");
		} else {
			url = null;
		}
		return url;
	}
	/**
	 * 移动签名，获取pdf文件加签完成获取distType
	 */
	public static String getURLSignatureEnd(String status,String docId){
		if (readConfiguration()) {
			// Flag 20 is shared with getURLConfirmation(String, String); here docId comes before
			// status.
			alertUrl("20");
			if (docId != null) {
				url = url + "&docId=" + docId;
			}
			if (status != null) {
				url = url + "&status=" + status;
			}
		} else {
			url = null;
		}
		return url;
	}
	/**
	 * 移动签名，签字版PDF文件上传服务端
	 */
	public static String getURLWriteEndorse(String servleturl){
		// Caller-base form of the flag 18 request; the no-argument overload below builds the same
		// URL from the configured base.
		url = servleturl;// 自动补齐
		if (url != null && !"".equals(url)) {
			alertUrl("18");
		}else{
			url = null;
		}
		return url;
	}
	/**
	 * 移动签名，签字版PDF文件上传服务端
	 */
	public static String getURLWriteEndorse(){
		if (readConfiguration()) {
			alertUrl("18");
		} else {
			url = null;
		}
		return url;
	}
	
	/**
	 * 移动签名，文件IDSignature
	 */
	public static String getURLFileIDSignature(String servleturl){
		url = servleturl;// 自动补齐
		if (url != null && !"".equals(url)) {
			alertUrl("13");
		}else{
			url = null;
		}
		return url;
	}
	/**
	 * 移动签名，签字版PDF文件上传服务端
	 */
	public static String getURLFileWriteEndorse(String servleturl){
		// Fallback pattern shared by several builders below: a non-empty caller base is used
		// first; otherwise the configured base from readConfiguration is tried, and null is
		// returned only when that also fails.
		if (servleturl != null && !"".equals(servleturl)) {
			url = servleturl;// 自动补齐
			alertUrl("16");
		}else{
			if (readConfiguration()) {
				alertUrl("16");
			} else {
				url = null;
			}
		}
		return url;
	}
	/**
	 * 移动签名，推荐完成或拒绝签名
	 */
	public static String getURLFileRefuseSign(String servleturl){
		// Same fallback pattern with flag 14.
		if (servleturl != null && !"".equals(servleturl)) {
			url = servleturl;// 自动补齐
			alertUrl("14");
		}else{
			if (readConfiguration()) {
				alertUrl("14");
			} else {
				url = null;
			}
		}
		return url;
	}
	/**
	 * 移动签名，拒绝签名ID获取
	 */
	public static String getURLContractRefuseSign(String servleturl){
		// getURLContractRefuseSign and getURLAccessoryRefuseSign both use flag 47
		// (ContractServlet), so they build identical URLs for the same base.
		if (servleturl != null && !"".equals(servleturl)) {
			url = servleturl;// 自动补齐
			alertUrl("47");
		}else{
			if (readConfiguration()) {
				alertUrl("47");
			} else {
				url = null;
			}
		}
		return url;
	}
	/**
	 * 附件，拒绝签名
	 */
	public static String getURLAccessoryRefuseSign(String servleturl){
		if (servleturl != null && !"".equals(servleturl)) {
			url = servleturl;// 自动补齐
			alertUrl("47");
		}else{
			if (readConfiguration()) {
				alertUrl("47");
			} else {
				url = null;
			}
		}
		return url;
	}
	/**
	 * 移动签名，推荐完成或拒绝签名
	 */
	public static String getURLOutAddWriting(){
		// Configured-base only, with flag 15; there is no caller-base overload.
		if (readConfiguration()) {
			alertUrl("15");
		} else {
			url = null;
		}
		return url;
	}
	/**
	 * 移动签名，推送手机服务获取密码状态
	 */
	public static String getURLConfirmationLink(String servleturl){
		url = servleturl;// 自动补齐
		if (url != null && !"".equals(url)) {
			// Flag 22 is the one value above 20 that alertUrl sends to MobileServlet rather than
			// DocumentServlet.
			alertUrl("22");
		}else{
			url = null;
		}
		return url;
	}
	/**
	 * 移动签名，外网密码修改
	 */
	public static String getURLConfirmation() {
		// readConfiguration returns true only for a non-empty file value, so the second test adds
		// nothing when the first passes. On failure, the result depends on what url holds: if it
		// is "" at that point, for example after reading an empty configuration file, an empty
		// string is returned instead of null; in any other case null is returned.
		if (readConfiguration() && !"".equals(url)) {
			alertUrl("21");
		}else if ("".equals(url)) {
			url = "";
		} else {
			url = null;
		}
		return url;
	}
 
    public static String getURLConfirmation(String servleturl) {
		// Only a null argument while url currently holds "" gets special handling, and it returns
		// "" unchanged. Every other case, including a null argument when url holds anything else,
		// takes servleturl as the base and applies flag 21 without an emptiness check.
		if (servleturl == null && "".equals(url)) {
			if ("".equals(url)) {
				url = "";
			} else {
				url = null;
			}
		} else {
			url = servleturl;// 自动补齐
			alertUrl("21");
		}
		return url;
	}
	/**
	 * 移动签名，外网获取公钥
	 */
	public static String getURLConfirmation(String servleturl,String docId) {
		// Same fallback pattern with flag 20; docId is sent under the name docId in both branches.
		if (servleturl != null && !"".equals(servleturl)) {
			url = servleturl;// 自动补齐
			alertUrl("20");
			if (docId != null) {
				url = url +"&docId="+ docId;
			}
		}else{
			if (readConfiguration()) {
				alertUrl("20");
				if (docId != null) {
					url = url +"&docId="+ docId;
				}
			} else {
				url = null;
			}
		}
		return url;
	}
	
	

	/**
	 * 移动签名，外网用电子签名对该密码进行签名
	 */
	public static String getURLSignature(String servleturl) {
		// Caller-base counterpart of getURLSignature(), with the same fallback to the configured
		// base and flag 17.
		if (servleturl != null && !"".equals(servleturl)) {
			url = servleturl;// 自动补齐
			alertUrl("17");
		}else{
			if (readConfiguration()) {
				alertUrl("17");
			} else {
				url = null;
			}
		}
		return url;
	}

    /*----------------------------------------AEP服务------------------------------------------*/
	/**
	 * AEP服务，账户签名版本获取用户的所有key
	 */
	public static String getURLUserLogin(String servleturl) {
		// The AEP builders below use flags 1 to 6, which go to MobileServlet, and 73 to 81, which
		// go to ExtraServlet. Flag 1 here adds only the shared parameters.
		url = servleturl;// 自动补齐
		if (url != null && !"".equals(url)) {
		alertUrl("1");
		}else{
			url = null;
		}
		return url;
	}
	/**
	 * AEP服务，根据控件CN，但会设备的设备ID
	 */ 
	public static String getURLBindingCertInfo(String equId, String userName,
			String pwd, String flagCoder) {
		// Values are added before alertUrl runs, the reverse of the other builders. When equId is
		// non-empty, EquId opens the query with "?", so alertUrl finds that "?", joins its shared
		// parameters with "&", and its MobileServlet path comes after these values. When equId is
		// empty, UserName and Pwd are joined with "&" and no "?" comes before them.
		if (readConfiguration()) {
			if (equId != null && !"".equals(equId)) {
				url = url +"?EquId="+equId;
			}
			if (userName != null && !"".equals(userName)) {
				url = url +"&UserName="+userName;
			}
			if (pwd != null && !"".equals(pwd)) {
				url = url +"&Pwd="+pwd;
			}
			alertUrl("4");
		} else {
			url = null;
		}
		return url;
	}
	/**
	 * 获取设备锁定服务地址
	 */
	public static String getURLbLockingInfo(String servleturl) {
		url = servleturl;// 自动补齐
		if (url != null && !"".equals(url)) {
			// Flag 4 is the same value getURLBindingCertInfo uses, applied here to a caller base
			// with no extra parameters.
			alertUrl("4");
		}else{
			url = null;
		}
		return url;
	}
	/**
	 * AEP服务，下载证书列表
	 */
	public static String getURLDownloadCertInfoList(String servleturl) {
		url = servleturl;// 自动补齐
		if (url != null && !"".equals(url)) {
			// Flag 5 (MobileServlet) with only the shared parameters.
			alertUrl("5");
		}else{
			url = null;
		}
		return url;
	}
	/**
	 * AEP服务，下载证书
	 */
	public static String getURLDownloadCertInfo(String servleturl, String certNum) {
		url = servleturl;// 自动补齐
		if (url != null && !"".equals(url)) {
			// certNum is left out when empty as well as when null.
			alertUrl("6");
			if (certNum != null && !"".equals(certNum)) {
				url = url +"&certNum="+certNum;
			}
		}else{
			url = null;
			
		}
		return url;
	}
	/**
	 * AEP服务，注册到GUID表，注册用户信息
	 */
	public static String getURLRegisterUserInfo(String servleturl) {
		url = servleturl;// 自动补齐
		if (url != null && !"".equals(url)) {
			// Flags 73 to 81 all fall in alertUrl's 61 to 100 range, so these AEP registration,
			// certificate, device, password and version builders all target ExtraServlet and
			// differ only in the flag value.
			alertUrl("77");
		}else{
			url = null;
		}
		return url;
	}
	/**
	 * AEP服务，注册到服务端证书表
	 */
	public static String getURLRegisterCertInfo(String servleturl) {
		url = servleturl;// 自动补齐
		if (url != null && !"".equals(url)) {
			alertUrl("78");
		}else{
			url = null;
		}
		return url;
	}
	/**
	 * AEP服务，更新证书变更证书表
	 */
	public static String getURLUpdataCertInfo(String servleturl) {
		url = servleturl;// 自动补齐
		if (url != null && !"".equals(url)) {
			alertUrl("79");
		}else{
			url = null;
		}
		return url;
	}
	/**
	 * AEP服务，作废证书，修改状态
	 */
	public static String getURLCancelCertInfo(String servleturl) {
		url = servleturl;// 自动补齐
		if (url != null && !"".equals(url)) {
			alertUrl("80");
		}else{
			url = null;
		}
		return url;
	}
	/**
	 * AEP服务，作废设备
	 */
	public static String getURLCancelEquiInfo(String servleturl) {
		url = servleturl;// 自动补齐
		if (url != null && !"".equals(url)) {
			alertUrl("76");
		}else{
			url = null;
		}
		return url;
	}
	/**
	 * AEP服务，新用户登录
	 */
	public static String getURLNewUserLogin(String servleturl) {
		url = servleturl;// 自动补齐
		if (url != null && !"".equals(url)) {
			alertUrl("75");
		}else{
			url = null;
		}
		return url;
	}
	/**
	 * AEP服务，修改用户密码
	 */
	public static String getURLAlertUserPwd(String servleturl) {
		url = servleturl;// 自动补齐
		if (url != null && !"".equals(url)) {
			alertUrl("74");
		}else{
			url = null;
		}
		return url;
	}
	/**
	 * AEP服务，查询应用版本
	 */
	public static String getURLAppVersion(String servleturl) {
		url = servleturl;// 自动补齐
		if (url != null && !"".equals(url)) {
			alertUrl("81");
		}else{
			url = null;
		}
		return url;
	}
	/**
	 * AEP服务，下载新版本
	 */
	public static String getURLDownLoadApp(String servleturl) {
		url = servleturl;// 自动补齐
		if (url != null && !"".equals(url)) {
			alertUrl("73");
		}else{
			url = null;
		}
		return url;
	}
	/**
	 * 签批状态，获取个人签批状态
	 */
	public static String getURLSignOrDelectLog(String servleturl) {
		url = servleturl;// 自动补齐
		if (url != null && !"".equals(url)) {
			// Flag 68 lies in the 61 to 100 range, so this goes to ExtraServlet.
			alertUrl("68");//签批状态
		}else{
			url = null;
		}
		return url;		
	}
	/**
	 *  推送到我的
	 *  
	 */
	public static String getURLSaveContractPDFFile1(String servleturl) {
		url = servleturl;// 自动补齐
		if (url != null && !"".equals(url)) {
			// Flag 40 is also used by getSaveNewContractUrl, so both return the same URL for the
			// same base. Flag 40 falls in the DocumentServlet range, not the ContractServlet
			// range.
			alertUrl("40");
		}else{
			url = null;
		}
		return url;
	}
	/**
	 *  推送到我的
	 *  
	 */
	public static String getURLSaveContractPDFFile(String servleturl) {
		url = servleturl;// 自动补齐
		if (url != null && !"".equals(url)) {
			// Flag 63 goes to ExtraServlet, unlike getURLSaveContractPDFFile1's flag 40.
			alertUrl("63");
		}else{
			url = null;
		}
		return url;
	}
	/**
	 * 附件，获取附件文件list		 
	 */
	public static String getURLAccessoryFileList(String servleturl, String tag,
			String userId, String isSignature, String page)  {
		url = servleturl;// 自动补齐
		if (url != null && !"".equals(url)) {
			// Flag 58 (ContractServlet). tag is sent under the name iemi and isSignature under
			// isSign.
			alertUrl("58");
			if (tag != null) {
				url = url +"&iemi="+ tag;
			}
			if (userId != null) {
				url = url + "&userId=" + userId;
			}
			if (isSignature != null) {
				url = url +"&isSign="+ isSignature;
			}
			if (page != null) {
				url = url + "&page=" + page;
			}
		}else{
			url = null;
		}
		return url;
	}
	/**
	 * 移动签名，获取文件上传服务器地址链接
	 */
	public static String getURLAccessoryFile(String servleturl, String tag,
			String userId,String docId)  {
		url = servleturl;// 自动补齐
		if (url != null && !"".equals(url)) {
			// Flag 59 (ContractServlet). docId is sent as Id and tag as iemi, in the order userId,
			// Id, iemi.
			alertUrl("59");
			if (userId != null) {
				url = url + "&userId=" + userId;
			}
			if (docId != null) {
				url = url + "&Id=" + docId;
			}
			if (tag != null) {
				url = url +"&iemi="+ tag;
			}
		}else{
			url = null;
		}
		return url;
	}
	/**
	 * 附件，签名
	 */
	public static String getURLAccessorySignature(String servleturl){
		// Fallback pattern with flag 60, the top of the ContractServlet range.
		if (servleturl != null && !"".equals(servleturl)) {
			url = servleturl;// 自动补齐
			alertUrl("60");
		}else{
			if (readConfiguration()) {
				alertUrl("60");
			} else {
				url = null;
			}
		}
		return url;
	}
	/**
	 * 移动签名，签字版PDF文件上传服务端
	 * 签批版本 签章版本
	 */
	public static String getURLAccessoryWriteEndorse(String servleturl){
		// Flag 61 is the bottom of the ExtraServlet range.
		if (servleturl != null && !"".equals(servleturl)) {
			url = servleturl;// 自动补齐
			alertUrl("61");
		}else{
			if (readConfiguration()) {
				alertUrl("61");
			} else {
				url = null;
			}
		}
		return url;
	}
	/**
	 *  获取文件上传服务器地址链接
	 */
	public static String getURLAccessoryConfirmation(String servleturl,String docId){
		// The identifier's parameter name depends on the branch: with a caller base it is sent as
		// docId, and with the configured base it is sent as Id. Flag 62 routes to ExtraServlet.
		if (servleturl != null && !"".equals(servleturl)) {
			url = servleturl;// 自动补齐
			alertUrl("62");
			if (docId != null) {
				url += "&docId=" + docId;
			}
		}else{
			if (readConfiguration()) {
				alertUrl("62");
				if (docId != null) {
					url+= "&Id=" + docId;
				}
			} else {
				url = null;
			}
		}
		return url;
	}
	/**
	 * 合同，上传合同到服务端
	 */
	public static String getNewOrSignContractInfoUrl(String servleturl, String Id,String userId) {
		url = servleturl;// 自动补齐
		if (url != null && !"".equals(url)) {
			// Flag 36 lies in the DocumentServlet range even though this is a contract operation.
			alertUrl("36");
			if (Id != null) {
				url = url +"&Id="+ Id;
			}
			if (userId != null) {
				url = url +"&userId="+ userId;
			}
		}else{
			url = null;
		}
		return url;
	}
	/**
	 * 合同，下载合同到本地
	 */
	public static String getNewOrDownloadContractInfoUrl(String servleturl, String Id) {
		url = servleturl;// 自动补齐
		if (url != null && !"".equals(url)) {
			// Flag 35, with Id added when non-null.
			alertUrl("35");
			if (Id != null) {
				url = url +"&Id="+ Id;
			}
		}else{
			url = null;
		}
		return url;
	}
	/**
	 * 附件，下载附件信息
	 */
	public static String getNewOrDownloadAccessoryInfoUrl(String servleturl, String Id) {
		url = servleturl;// 自动补齐
		if (url != null && !"".equals(url)) {
			// Flag 54 (ContractServlet), built the same way as the contract download builder
			// above.
			alertUrl("54");
			if (Id != null) {
				url = url +"&Id="+ Id;
			}
		}else{
			url = null;
		}
		return url;
	}
	/**
	 * 合同，获取最新合同消息和用户签批件消息
	 */
	public static String getNewContractListUrl(String servleturl,
			String name,String userId)  {
		url = servleturl;// 自动补齐
		if (url != null && !"".equals(url)) {
			// userId and name are left out when empty as well as when null, so an empty filter
			// never appears as a bare key. For example, name "" and userId "7" add only
			// "&userId=7".
			alertUrl("34");
			if (userId != null&&!"".equals(userId)) {
				url = url + "&userId=" + userId;
			}
			if (name != null&&!"".equals(name)) {
				url = url + "&name=" + name;
			}
		}else{
			url = null;
		}
		return url;
	}
	/**
	 * 附件，获取最新附件消息列表
	 */
	public static String getNewAccessoryListUrl(String servleturl,
			String name,String userId)  {
		url = servleturl;// 自动补齐
		if (url != null && !"".equals(url)) {
			// Flag 52; same empty-and-null filtering as getNewContractListUrl.
			alertUrl("52");
			if (userId != null&&!"".equals(userId)) {
				url = url + "&userId=" + userId;
			}
			if (name != null&&!"".equals(name)) {
				url = url + "&name=" + name;
			}
		}else{
			url = null;
		}
		return url;
	}
	/**
	 * 合同，保存新合同
	 */
	public static String getSaveNewContractUrl(String servleturl) {
		url = servleturl;// 自动补齐
		if (url != null && !"".equals(url)) {
			alertUrl("40");
		}else{
			url = null;
		}
		return url;
	}
	/**
	 *  合同，获取最新合同消息和用户签批件消息
	 * @param servleturl
	 * @param name
	 * @param userId
	 */
	public static String getSupplyContractUrl(String servleturl, String name,String userId)
			{
		url = servleturl;// 自动补齐
		if (url != null && !"".equals(url)) {
			// Flag 37; here name and userId are checked only for null, so empty strings are still
			// sent.
			alertUrl("37");
			if (name != null) {
				url += "&name=" + name;
			}
			if (userId != null) {
				url += "&userId=" + userId;
			}
		}else{
			url = null;
		}
		return url;
	}
	/**
	 * 合同，补充后的单个合同头部信息获取(相对电子签名)
	 * @param servleturl
	 * @param userId
	 * @param Id
	 */
	public static String getSelectContractUrl(String servleturl, String userId, String Id)
			{
		url = servleturl;// 自动补齐
		if (url != null && !"".equals(url)) {
			// Flag 38; Id is sent under the name aggId.
			alertUrl("38");
			if (userId != null) {
				url +=  "&userId=" + userId;
			}
			if (Id != null) {
				url += "&aggId=" + Id;
			}
		}else{
			url = null;
		}
		return url;
	}
	/**
	 * 合同，补充后的单个合同头部信息获取(相对小章)
	 * @param servleturl
	 * @param chainId
	 */
	public static String getSelectContractUrl(String servleturl , String chainId)
			{
		url = servleturl;// 自动补齐
		if (url != null && !"".equals(url)) {
			// Flag 39 is the other overload's neighbour value and adds only chainId.
			alertUrl("39");
			if (chainId != null) {
				url += "&chainId=" + chainId;
			}
		}else{
			url = null;
		}
		return url;
	}
	/**
	 * 合同中保存附件
	 * @param userId
	 * @param docName
	 * @param personIds
	 * @param receiveUserId
	 */
	public static String getSaveNewaccessoryUrl(String userId,String docName,String personIds,String receiveUserId)
	{
		// Configured-base builder for flag 56 (ContractServlet). Parameter names are
		// case-sensitive as written: PersonIds, receiveuserId and docname.
		if (readConfiguration()) {
			alertUrl("56");
			if(userId!= null){
				url +=  "&userId=" + userId;
			}
			if(personIds!= null){
				url +=  "&PersonIds=" + personIds;
			}
			if(receiveUserId!= null){
				url +=  "&receiveuserId=" + receiveUserId;
			}
			if (docName != null){
				url +=  "&docname=" + docName;
			}
			} else {
			url = null;
		}
		return url;
	}
	/**
	 * 合同最新附件消息
	 * @param servleturl
	 * @param aggId
	 */
	public static String getNewAccessoryList(String servleturl,String aggId)
			{
		url = servleturl;// 自动补齐
		if (url != null && !"".equals(url)) {
			// Flag 55 with the aggId parameter.
			alertUrl("55");
			if (aggId != null) {
				url +=  "&aggId=" + aggId;
			}
		}else{
			url = null;
		}
		return url;
	}
	/**
	 * 合同，获取合同附件列表
	 * @param servleturl
	 * @param userId
	 */
	public static String getContractAccessoryListUrl(String servleturl,String userId)
			{
		url = servleturl;// 自动补齐
		if (url != null && !"".equals(url)) {
			// Flag 57 with userId only.
			alertUrl("57");
			if (userId != null) {
				url +=  "&userId=" + userId;
			}
		}else{
			url = null;
		}
		return url;
	}
	/**
	 * 合同，获取流转文档地址
	 * @param servleturl
	 * @param name
	 * @param userId
	 */
	public static String getAccessoryFlowUrl(String servleturl,
			String name,String userId)  {
		url = servleturl;// 自动补齐
		if (url != null && !"".equals(url)) {
			// getAccessoryFlowUrl and getContractFlowUrl add the same parameters and differ only
			// in the flag, 67 versus 51, which also changes the servlet from ExtraServlet to
			// ContractServlet.
			alertUrl("67");
			if (name != null&&!"".equals(name)) {
				url = url + "&name=" + name;
			}
			if (userId != null&&!"".equals(userId)) {
				url = url + "&userId=" + userId;
			}
		}else{
			url = null;
		}
		return url;
	}
	/**
	 * 合同，获取流转文档地址
	 * @param servleturl
	 * @param name
	 * @param userId
	 */
	public static String getContractFlowUrl(String servleturl,
			String name,String userId)  {
		url = servleturl;// 自动补齐
		if (url != null && !"".equals(url)) {
			alertUrl("51");
			if (name != null&&!"".equals(name)) {
				url = url + "&name=" + name;
			}
			if (userId != null&&!"".equals(userId)) {
				url = url + "&userId=" + userId;
			}
		}else{
			url = null;
		}
		return url;
	}
	/**
	 * 合同，废除合同
	 * @param servleturl
	 * @param Id
	 * @param userId
	 */
	public static String getURLDeleteContractFile(String servleturl, String Id,String userId)
			{
			url = servleturl;// 自动补齐
			if (url != null && !"".equals(url)) {
				// Flag 50; Id is sent under the name signId.
				alertUrl("50");
				if (Id != null) {
					url +=  "&signId=" + Id;
				}
				if(userId!=null){
					url +=  "&userId=" + userId;
				}
			}else{
				url = null;
			}
			return url;
		}
	/**
	 *  合同，下载合同到本地
	 * @param servleturl
	 * @param userId
	 * @param Id
	 * @param status
	 */
	public static String getURLdowDownloadContractFile(String servleturl,String userId, String Id,String status)
			{
		url = servleturl;// 自动补齐
		if (url != null && !"".equals(url)) {
			// Flag 49; status is sent under the name tag.
			alertUrl("49");
			if (Id != null) {
				url +=  "&Id=" + Id;
			}
			if (userId != null) {
				url +=  "&userId=" + userId;
			}
			if (status != null) {
				url +=  "&tag=" + status;
			}
		}else{
			url = null;
		}
		return url;
	}
	/**
	 *  附件，下载附件到本地
	 * @param servleturl
	 * @param userId
	 * @param Id
	 */
	public static String getURLdowDownloadAccessoryFile(String servleturl,String userId, String Id)
			{
		url = servleturl;// 自动补齐
		if (url != null && !"".equals(url)) {
			// Flag 66 (ExtraServlet), with Id before userId.
			alertUrl("66");
			if (Id != null) {
				url +=  "&Id=" + Id;
			}
			if (userId != null) {
				url +=  "&userId=" + userId;
			}
		}else{
			url = null;
		}
		return url;
	}
	/**
	 *  收发文件，下载文件到本地
	 */
	public static String getURLdowDownloadPdfFile(String servleturl,String userId, String Id,
			String page,String tag,String status)
			{
		url = servleturl;// 自动补齐
		if (url != null && !"".equals(url)) {
			// Flag 29; the five optional values are added in the order Id, userId, page, tag,
			// status.
			alertUrl("29");
			if (Id != null) {
				url +=  "&Id=" + Id;
			}
			if (userId != null) {
				url +=  "&userId=" + userId;
			}
			if (page != null) {
				url +=  "&page=" + page;
			}
			if (tag != null) {
				url +=  "&tag=" + tag;
			}
			if (status != null) {
				url +=  "&status=" + status;
			}
		}else{
			url = null;
		}
		return url;
	}
	/**
	 *  收发文件，修改下载状态
	 */
	public static String getURLdowDownloadAlertStatus(String userId,String status)
			{
		if (readConfiguration()) {
			// Flag 31 is also used by getUserListUrl, but here the base comes from the
			// configuration file and status comes before userId.
			alertUrl("31");
			if (status != null) {
				url +=  "&status=" + status;
			}
			if (userId != null) {
				url +=  "&userId=" + userId;
			}
		} else {
			url = null;
		}
		return url;
	}
	/**
	 * 合同，签批版PDF文件上传服务端
	 * @param servleturl
	 */
	public static String getURLContractWriteEndorse(String servleturl)
			{
		// Fallback pattern with flag 45 (ContractServlet).
		if (servleturl != null && !"".equals(servleturl)) {
			url = servleturl;// 自动补齐
			alertUrl("45");
		}else{
			if (readConfiguration()) {
				alertUrl("45");
			} else {
				url = null;
			}
		}
			return url;
		}
	/**
	 * 合同，获取公钥
	 */
	public static String getURLContractConfirmation(String servleturl,String docId)
			{
		// As in getURLAccessoryConfirmation, the identifier is sent as docId with a caller base
		// and as Id with the configured base; flag 46.
		if (servleturl != null && !"".equals(servleturl)) {
			url = servleturl;// 自动补齐
			alertUrl("46");
			if (docId != null) {
				url += "&docId=" + docId;
			}
		}else{
			if (readConfiguration()) {
				alertUrl("46");
				if (docId != null) {
					url+= "&Id=" + docId;
				}
			} else {
				url = null;
			}
		}
		return url;
	}
	/**
	 * 合同，电子小章（签批版PDF文件上传服务端）
	 * @param servleturl
	 */
	public static String getURLContractSignature(String servleturl)
			{
		// Fallback pattern with flag 44.
		if (servleturl != null && !"".equals(servleturl)) {
			url = servleturl;// 自动补齐
			alertUrl("44");
		}else{
			if (readConfiguration()) {
				alertUrl("44");
			} else {
				url = null;
			}
		}
		return url;
	}
	/**
	 * 合同，获取附件上传服务器地址链接
	 */
	public static String getURLContractFile(String servleturl, String tag,
			String userId,String docId)  {
		url = servleturl;// 自动补齐
		if (url != null && !"".equals(url)) {
			// Flag 42; tag goes out as iemi and docId as Id.
			alertUrl("42");
			if (tag != null) {
				url = url +"&iemi="+ tag;
			}
			if (userId != null) {
				url = url + "&userId=" + userId;
			}
			if (docId != null) {
				url = url + "&Id=" + docId;
			}
		}else{
			url = null;
		}
		return url;
	}
	/**
	 * 合同，按状态获取合同下载列表
	 */
	public static String getContractDownloadUrl(String servleturl,
			String msgType,
			String userId,
			String pageIndex){
		url = servleturl;// 自动补齐
		if (url != null && !"".equals(url)) {
			// Flag 48; same parameter set as getFileDownloadUrl, but routed to ContractServlet.
			alertUrl("48");
			if(msgType !=null){
				url = url + "&status=" + msgType;
			}
			if (userId != null) {
				url = url + "&userId=" + userId;
			}
			if (pageIndex != null) {
				url = url + "&page=" + pageIndex;
			}
		}else{
			url = null;
		}
		return url;
	}
	/**
	 * 合同，按签批ID获取合同下载页信息
	 */
	public static String getContractDownloadPageInfoUrl(String signId) {
		// Configured-base builder for flag 65 (ExtraServlet).
		if (readConfiguration()) {
			alertUrl("65");
			if (signId != null) {
				url = url + "&signId=" + signId;
			}
		} else {
			url = null;
		}
		return url;
	}
	/**
	 * 合同拟稿，获取推荐完成地址
	 * @param servleturl
	 * @param userId
	 * @param isSignature
	 * @param page
	 * @param tag
	 */
	public static String getURLContractFileList(String servleturl, String userId,
			String isSignature, String page, String tag)  {
		url = servleturl;// 自动补齐
		if (url != null && !"".equals(url)) {
			// Flag 41; isSignature is sent as isSign, unlike getURLPdfFileList, which sends
			// isSignature.
			alertUrl("41");
			if (page != null) {
				url = url + "&page=" + page;
			}
			if (userId != null) {
				url = url + "&userId=" + userId;
			}
			if (isSignature != null) {
				url = url +"&isSign="+ isSignature;
			}
			if (tag != null) {
				url = url +"&tag="+ tag;
			}
		}else{
			url = null;
		}
		return url;
	}

	/**
	 * 移动签名，获取组织信息List
	 * @param servleturl
	 * @param userId
	 * @param Id
	 */
	public static String getOrgTreeUrl(String servleturl, String userId, String Id)
	{ 
		url = servleturl;
		if (url != null && !"".equals(url)) {
			// Flag 23 lies in the DocumentServlet range. Each value is skipped when it is null,
			// empty or the text "null", and Id is sent under the name orgId.
			alertUrl("23");
			if (userId != null && !"null".equals(userId) && userId.length() > 0) {
				url = url + "&userId=" + userId;
			}
			if (Id != null && !"null".equals(Id) && Id.length() > 0) {
				url = url + "&orgId=" + Id;
			}
		}else{
			url = null;
		}
		return url;
	}
	/**
	 * 移动签名，获取用户信息List
	 * @param servleturl
	 * @param userId
	 * @param Ids
	 */
	public static String getSelectUserUrl(String servleturl, String userId,String Ids)
	{
		url = servleturl;
		if (url != null && !"".equals(url)) {
			// Flag 25; Ids is sent under the name orgId with the same three-way filtering.
			alertUrl("25");
			if (userId != null && !"null".equals(userId) && userId.length() > 0) {
				url = url + "&userId=" + userId;
			}
			if (Ids != null && !"null".equals(Ids) && Ids.length() > 0) {
				url = url + "&orgId=" + Ids;
			}
		}else{
			url = null;
		}
		return url;
	}
	/**
	 * 移动签名，查看传阅人员（重新办文人员List）
	 * @param servleturl
	 * @param userId
	 * @param orgId
	 * @param page
	 */
	public static String getUserListUrl(String servleturl, String userId,String orgId,String page)
	{
		url = servleturl;// 自动补齐
		if (url != null && !"".equals(url)) {
			// Flag 31 routes to DocumentServlet; page is filtered like userId and orgId.
			alertUrl("31");
			if (userId != null && !"null".equals(userId) && userId.length() > 0) {
				url = url + "&userId=" + userId;
			}
			if (orgId != null && !"null".equals(orgId) && orgId.length() > 0) {
				url = url + "&orgId=" + orgId;
			}
			if (page != null && !"null".equals(page) && page.length() > 0) {
				url = url + "&page=" + page;
			}
			
		}else{
			url = null;
		}
		return url;
	}
	/**
	 * 移动签名，获取书写红包附件信息List
	 * @param servleturl
	 * @param msgType
	 * @param userId
	 * @param pageIndex
	 */
	public static String getAccessoryDownloadUrl(String servleturl,
        String msgType,
        String userId,
        String pageIndex)
	{
		url = servleturl;
		if (url != null && !"".equals(url)) {
			// Flag 64 (ExtraServlet), with the same parameter set as getFileDownloadUrl.
			alertUrl("64");
			if(msgType !=null){
				url = url + "&status=" + msgType;
			}
			if (userId != null) {
				url = url + "&userId=" + userId;
			}
			if (pageIndex != null) {
				url = url + "&page=" + pageIndex;
			}
		}else{
			url = null;
		}
		return url;
	}
	/**
	 * 获取文件流转列表
	 * @param servleturl
	 */
	public static String getFileFlowListUrl(String servleturl)
	{
		url = servleturl;// 自动补齐
		if (url != null && !"".equals(url)) {
			// Flag 33 adds only the shared parameters.
			alertUrl("33");
		}else{
			url = null;
		}
		return url;
	}
	/**
	 * 获取文件流转明细
	 * @param servleturl
	 * @param Id
	 */
	public static String getFileFlowDetail(String servleturl,String Id)
	{
		url = servleturl;// 自动补齐
		if (url != null && !"".equals(url)) {
			// Uses the same flag 28 and Id parameter as getFileDownloadPageUrl, so both return the
			// same URL for the same arguments.
			alertUrl("28");
			if (Id != null) {
				url = url + "&Id=" + Id;
			}
		}else{
			url = null;
		}
		return url;
	}
	/**
	 * 移动签名，获取书写红包附件信息
	 * @param servleturl
	 * @param Id
	 * @param aggId
	 */
	public static String getRevocationAccessoryInfoUrl(String servleturl,
			String Id, String aggId)
	{
		url = servleturl;// 自动补齐
		if (url != null && !"".equals(url)) {
			// Flag 53 (ContractServlet), with Id before aggId.
			alertUrl("53");
			if (Id != null) {
				url = url + "&Id=" + Id;
			}
			if (aggId != null) {
				url = url + "&aggId=" + aggId;
			}
		}else{
			url = null;
		}
		return url;
	}
	/**
	 * 普通文件版本号
	 */
	public static void setSofft(String vest) {
		// Replaces the version sent as sofft on every URL built afterwards; URLs already returned
		// keep the old value. A null argument would be sent as the text "null".
		SqlServlet.sofft = vest;
	}
	/**
	 * 检查配置和所对应地址是否存在
	 */
	private static boolean readConfiguration(){
		// Finds the configured base: inside the directory returned by getSDPATH, it makes sure an
		// esa subdirectory exists and reads esa.txt from it. When getSDPATH gives null or empty,
		// nothing is read and url keeps what the previous call left, and most callers then set it
		// to null.
		FileUtils fileUtils = new FileUtils();
		String sdPaString = fileUtils.getSDPATH();
		if(sdPaString!=null&&!"".equals(sdPaString)){
			// The path is joined directly with "esa", so getSDPATH must return a path that already
			// ends with a separator.
			String filepath = sdPaString + "esa";
			if(!FileUtils.isFileExist(filepath)){
				fileUtils.creatSDDir1(filepath);
			}
			String esaURL = fileUtils.readdata(filepath+"/esa.txt");
			// The value read is stored in url before it is checked, so even a null or empty result
			// replaces the previous url; true is returned only when it is non-null and non-empty.
			SqlServlet.url = esaURL;
			if(esaURL!=null&&!"".equals(esaURL)){
				return true;
			}
		}
		return false;
	}


	/**
	 * 获取服务端密钥时间
	 */
	public static String getURLServiceTime(String servleturl) {
		url = servleturl;// 自动补齐
		if (url != null && !"".equals(url)) {
			// Flag 97 goes to ExtraServlet.
			alertUrl("97");
		}else{
			url = null;
		}
		return url;
	}
	/**
	 * 校验签批
	 */
	public static String getURLsubmitSign(String servleturl, String docId,String userId) {
		url = servleturl;
		if (url != null && !"".equals(url)) {
			// Flag 105 is above every range in alertUrl, so no servlet path is added. Example:
			// base plus userId "u" and docId "d" gives base +
			// "?sys=2&flag=105&sofft=3.0&isPDFORWEB=2&userId=u&docId=d".
			alertUrl("105");
			if (userId != null&&!"".equals(userId)) {
				url = url + "&userId=" + userId;
			}
			if (docId != null&&!"".equals(docId)) {
				url = url + "&docId=" + docId;
			}
		}else{
			url = null;
		}
		return url;
	}
	
	/**
	 * 校验签批 完成 不同意
	 */
	public static String getURLCertTestfo(String servleturl) {
		url = servleturl;
		if (url != null && !"".equals(url)) {
			// Flag 100 is the upper limit of the ExtraServlet range, so unlike flag 105 it still
			// gets a servlet path.
			alertUrl("100");
		}else{
			url = null;
		}
		return url;
	}
	
}
