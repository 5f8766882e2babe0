/*
 * Sends HTTP GET and POST requests through Apache HttpClient and HttpURLConnection, and returns
 * the response body or a short string code such as "1" to "4" or "TIMEOUT" instead of throwing.
 * The byte-body POST paths work in two steps. An open method stores its connection in the shared
 * static field urlConn (type 1, plain) or conn (type 2, HTTPS) and returns the status code. A
 * BackData reader then reads from whichever field the same type selects. For this reason a read
 * must follow its matching open with no other open in between, and all callers share this one pair
 * of fields. The static isDecodeOrEncrypt, set by each public entry point, tells the reader
 * whether to pass the body through AES.jiemi.
 */
package org.melrodex.pdfdroid.servert;

import android.os.Handler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import app.helper.TrustAllManager;
import org.melrodex.pdfdroid.analysis.AES;

public class ConnectionService {
	
	public static  boolean istime=false;

	/**
	 * HTTPS connection for type 2. The open methods overwrite it, the readers read from it, and it
	 * is disconnected afterwards.
	 */
	public static HttpsURLConnection conn;
	
	/**
	 * Plain connection for type 1. It is overwritten by every type-1 open and read by the readers.
	 */
	public static HttpURLConnection urlConn;
	
	/**
	 * Read by getServertConnectionBackData: 1 (only with encrytWay "symmetry") and 3 pass the body
	 * through AES.jiemi, and 2 returns it as-is. getHetongServertConnectionBackData returns it
	 * as-is in every mode.
	 */
	private static int isDecodeOrEncrypt; // 1：加密；2：明文；3：解密

	public static final int RETURN_RESULT = 1;

	public static final int UPDATE_TEXT = 0;

	private final static String READTIMEOUT = "1";

	/**
	 * Start value in several methods. It is also returned on IOException and, in getIntentFile and
	 * downLoadORUploadPDFFile, when no status code was obtained (state 0).
	 */
	private final static String ERROR = "4";

	/**
	 * Returned when a 200 response yields no usable body: null from a reader, or an empty buffer
	 * in getHttpURLConnection.
	 */
	private final static String SC_FAIL = "1";
	
	/**
	 * Returned only by getHttpURLConnection, for status 400; SC_INTERNAL_SERVER_ERROR is its match
	 * for status 500.
	 */
	private final static String SC_BAD_REQUEST = "2";

	private final static String SC_INTERNAL_SERVER_ERROR = "3";

	/**
	 * Returned for any status other than 200 or 0, and when a 200 response yields an empty string,
	 * so it does not only mean a timeout.
	 */
	private final static String TIMEOUT = "TIMEOUT";
	
    /**
	 * 下面的checkServerTrusted交由系统默认的TrustManager验证服务器证书
	 */
    private static X509TrustManager xtm = new X509TrustManager() {
	    // Forwards each server chain to a new TrustAllManager; any CertificateException it throws
	    // propagates and fails the TLS handshake.
	    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
	    {
	    	new TrustAllManager().checkServerTrusted(chain, authType);
	    }

	    public void checkClientTrusted(X509Certificate[] chain, String authType) 
	    {
	    }

	    public X509Certificate[] getAcceptedIssuers() 
	    {
	    	return null;
	    }

    };
    
    /**
     * Passed to SSLContext.init by every type-2 open, so all HTTPS connections here use xtm.
     */
    private static X509TrustManager[] xtmArray = new X509TrustManager[] { xtm };

    private Handler handler1;

    private Handler handler2;

    private Handler handler3;
    
    
	/**
	 * Returns the entity's content stream for a 200 response, or null for any other status or an
	 * I/O failure. The caller must read and close the stream.
	 */
	public static  InputStream getIconGet(String uri) {
		HttpGet get = getHttpGet(uri);
		HttpResponse response;
		InputStream ins = null;

		try {
			response = getHttpResponse(get);

			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				ins = response.getEntity().getContent();
				BufferedReader bf = new BufferedReader(new InputStreamReader(ins));

			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();

		}
		return ins;
	}
	
    /**
     * Returns the raw response without checking its status, or null if the request throws. Callers
     * must check the status code themselves.
     */
    public static HttpResponse phpweb(final String url){
		HttpResponse response = null;
	 try {
			HttpGet get = getHttpGet(url);
			 response = getHttpResponse(get);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
    public static HttpGet getHttpGet(final String url) {
		HttpGet get = new HttpGet(url);
		return get;
	}

	/**
	 * Each call builds a new DefaultHttpClient, so cookies and pooled connections are not carried
	 * between requests.
	 */
	public static HttpResponse getHttpResponse(HttpGet get) throws ClientProtocolException, IOException {
		HttpResponse response = new DefaultHttpClient().execute(get);
		return response;
	}

	public static HttpPost getHttpPost(final String url) {
		HttpPost post = new HttpPost(url);
		return post;
	}

	public static HttpResponse getHttpResponse(HttpPost post) throws ClientProtocolException, IOException {
		HttpResponse response = new DefaultHttpClient().execute(post);
		return response;
	}

	/**
	 * Posts with no body and decodes a 200 body as UTF-8. It returns null for any other status or
	 * on failure.
	 */
	public static String qureyStringForPost(String url) {
		HttpPost post = getHttpPost(url);

		HttpResponse response;

		String result = null;

		try {
			response = getHttpResponse(post);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {   
			result = EntityUtils.toString(response.getEntity(), "UTF-8");
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();

		}
		return result;
	}

	/**
	 * 通过Get方式获取HTTP服务器数据
	 */
	public static String qureyStringForGet(final String url) {
		HttpGet get = getHttpGet(url);

		HttpResponse response;

		String result = null;

		try {
			response = getHttpResponse(get);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				result = EntityUtils.toString(response.getEntity());

			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}  
		return result;
	}

	/**
	 * 获取返回数据
	 */
	public static String getData(HttpResponse httpresponse) {
		String data = null;
		try {
			HttpEntity reshttpEntity = httpresponse.getEntity();
			data = EntityUtils.toString(reshttpEntity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}
	
	public static boolean isConnByHttp(final String url) {
		// Type 1 selects the plain HttpURLConnection path.
		return isConnByHttp(url, 1);
	}

	/**
	 * Checks reachability in two phases. It makes up to three open attempts (bodyless POSTs) until
	 * one returns 200, then up to three reads, and returns true on the first read that yields a
	 * non-blank body. A malformed URL or an open that never reaches 200 gives false. For example,
	 * if attempt 1 returns 0 and attempt 2 returns 200, the first connection is disconnected and
	 * reading starts on the second.
	 */
	public static boolean isConnByHttp(final String url, final int type) {
		boolean connected = false;
		try {
			URL strurl = new URL(url);
			int state = 0;
			for (int i = 0; i < 3; i++) {
				state = openServertConnection(strurl, type);

				if (state == HttpURLConnection.HTTP_OK) {
					break;
				}
				// Each open overwrites the shared field, so the failed connection is disconnected
				// here before it would be lost.
				if (type == 1 && urlConn != null) {
					urlConn.disconnect();
				} else if (type == 2 && conn != null) {
					conn.disconnect();
				}
			}

			if (state == HttpURLConnection.HTTP_OK) {
				for (int x = 0; x < 3; x++) {
					connected = pingServertConnectionBackData(type);
					if (connected) {
						return connected;
					}
				}
			}

		} catch (IOException e) {

		}

		return connected;

	}

	/**
	 * Returns the HTTP status, or 0 if any exception occurs or the type is neither 1 nor 2. Type 1
	 * uses 60-second connect and read timeouts and connects explicitly. Type 2 builds a TLS
	 * context from xtmArray, sets a 30-second connect timeout and no read timeout, and connects
	 * inside getResponseCode.
	 */
	private static int openServertConnection(URL url, int type) {
		int state = 0;
		try {
			if (type == 1) {
				urlConn = (HttpURLConnection) url.openConnection();
				urlConn.setUseCaches(true);
				urlConn.setRequestMethod("POST");
				urlConn.setConnectTimeout(1 * 60 * 1000);
				urlConn.setReadTimeout(1 * 60 * 1000);
				urlConn.setDoOutput(true);
				urlConn.setDoInput(true);
				urlConn.setRequestProperty("Charset", "utf-8");
				urlConn.setRequestProperty("connection", "keep-alive");
				urlConn.connect();
				state = urlConn.getResponseCode();
			} else if (type == 2) {
				conn = (HttpsURLConnection) url.openConnection();
				if (conn instanceof HttpsURLConnection) {
					SSLContext sslContext = SSLContext.getInstance("TLS");
					sslContext.init(new KeyManager[0], xtmArray,
							new java.security.SecureRandom());
					SSLSocketFactory sf = sslContext.getSocketFactory();
					conn.setSSLSocketFactory(sf);
					conn.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
				}
				conn.setUseCaches(true);
				conn.setRequestMethod("POST");
				conn.setConnectTimeout(30 * 1000);
				conn.setDoOutput(true);
				conn.setDoInput(true);
				state = conn.getResponseCode();
			}

		} catch (Exception e) {
		}

		return state;
	}

	/**
	 * Reads every line from the connection chosen by type, closes the reader and disconnects, so a
	 * later read needs a fresh open. It returns true only if the trimmed body is non-empty.
	 */
	private static boolean pingServertConnectionBackData(int type) {
		try {

			InputStream ins = null;
			StringBuffer data = new StringBuffer();
			if (type == 1) {
				ins = urlConn.getInputStream();
			} else if (type == 2) {
				ins = conn.getInputStream();
			}

			BufferedReader buf = new BufferedReader(new InputStreamReader(ins));

			String line = null;
			while ((line = buf.readLine()) != null) {
				data.append(line);
			}
			buf.close();
			if (type == 1) {
				urlConn.disconnect();
			} else if (type == 2) {
				conn.disconnect();
			}
			if (data != null && data.length() > 0) {
				String result = new String(data).trim();
				return result.length() > 0;
			}

		} catch (IOException e1) {

		}

		return false;

	}

	/**
	 * Makes a single attempt with the request body passed through AES.jiami. isEncrypt true
	 * selects mode 3 (the reply goes through AES.jiemi); false selects mode 2 (plain reply).
	 * fromType is only consulted in mode 1, so it has no effect here.
	 */
	public static String getIntentFile(String url, byte[] param, boolean isEncrypt, final String fromType, final int type) {
		String backdata = ERROR;

		try {
			if (isEncrypt) {
				isDecodeOrEncrypt = 3;
			} else {
				isDecodeOrEncrypt = 2;
			}
			URL strurl = new URL(url);
			int state = 0;

			state = openServertConnection(strurl,param, type);

			if (state == HttpURLConnection.HTTP_OK) {
				String servertdata = getServertConnectionBackData(type,
						isDecodeOrEncrypt,fromType);

				// null covers an empty body or a read failure and maps to "1". An empty string,
				// such as a whitespace-only body in mode 2, maps to TIMEOUT.
				if (servertdata == null || servertdata.length() <= 0) {
					if (servertdata == null) {
						servertdata = SC_FAIL;
					} else {
						servertdata = TIMEOUT;
					}
				}
				backdata = servertdata;
			} else if (state == 0) {
			} else {
				backdata = TIMEOUT;
			}

		} catch (IOException e) {

		}
		// Disconnects the shared connection for this type whatever the outcome, including after an
		// exception.
		if (type == 1 && urlConn != null) {
			urlConn.disconnect();
		} else if (type == 2 && conn != null) {
			conn.disconnect();
		}

		return backdata;
	}
	/**
	 * Posts param unchanged, using a local connection that shadows the static conn, so neither
	 * shared field is touched. It returns the trimmed body on a 200 with content, TIMEOUT for
	 * another status or an empty body, and ERROR on IOException.
	 */
	public static String getOutputStream1(final String url, byte[] param) {
		
		String back = TIMEOUT;
			HttpURLConnection conn = null;
		    OutputStream dos = null;
		    InputStream ins = null;
		try {
			URL strurl = new URL(url);

			conn = (HttpURLConnection) strurl.openConnection();

			conn.setUseCaches(false);
	        conn.setRequestMethod("POST");
	        // Three-minute connect and read limits; larger uploads or slow replies beyond this end
	        // in ERROR.
	        conn.setConnectTimeout(3 * 60 * 1000);
	        conn.setReadTimeout(3 * 60 * 1000);
	        conn.setDoOutput(true);
	        conn.setDoInput(true);
	        conn.setRequestProperty("Charset", "utf-8");
	        conn.setRequestProperty("connection", "keep-alive");
	        conn.connect();
	        if (param != null&& param.length > 0) {
				dos = conn.getOutputStream();
				dos.write(param);
			    dos.flush();
			    dos.close();	 
			}

	          if(conn.getResponseCode() == HttpsURLConnection.HTTP_OK)
			  {
			  	ins = conn.getInputStream();
				StringBuffer buff = new StringBuffer();
				String line = null;
				BufferedReader buf = new BufferedReader(new InputStreamReader(ins));

				while((line = buf.readLine()) != null)
				{
					buff.append(line);
				}
				
				// A 200 with an empty body leaves back at TIMEOUT.
				if (buff != null&& buff.length() > 0){ 
					back = new String(buff).trim();
				}

				buf.close();

				ins.close();
			}
		    
		} catch (IOException e) {
			back = ERROR;
		}finally{
			if (conn != null) {
				conn.disconnect();
			}
		}


		return back;
	}
	

	/**
	 * Posts param unchanged on its own connection and maps outcomes: 200 with a body gives the
	 * trimmed body, 200 empty gives "1", 400 gives "2", 500 gives "3", any other status gives
	 * null, and IOException gives "4".
	 */
	public static String getHttpURLConnection(final String url
			,  byte[] param) {
		String backdata = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss     ");
		java.net.HttpURLConnection conn = null;
		try {
			String start = sdf.format(new Date(System.currentTimeMillis()));
			URL strurl = new URL(url);
			conn = (HttpURLConnection) strurl.openConnection();
			int state = 0;
			conn.setUseCaches(true);
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(3 * 60 * 1000);
			// A read timeout of 0 means HttpURLConnection waits for the reply without limit.
			conn.setReadTimeout(0);
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestProperty("Charset", "utf-8");
			conn.setRequestProperty("connection", "keep-alive");
			conn.connect();

	        if (param != null&& param.length > 0) {
				OutputStream out = conn.getOutputStream();
				out.write(param);
			    out.flush();
			    out.close();	 
			}

			state = conn.getResponseCode();

			if (state == java.net.HttpURLConnection.HTTP_OK) {
				java.io.InputStream ins = conn.getInputStream();
				StringBuffer buff = new StringBuffer();
				String line = null;
				java.io.BufferedReader buf = new java.io.BufferedReader(new java.io.InputStreamReader(ins));

				while ((line = buf.readLine()) != null) {
					buff.append(line);
				}
				if(buff.length()<=0){
					backdata = SC_FAIL;
				}else{
					backdata = new String(buff).trim();
				}
			}else if(conn.getResponseCode()==400){
					backdata = SC_BAD_REQUEST;
			}else if(conn.getResponseCode()==500){
					backdata = SC_INTERNAL_SERVER_ERROR;
			}
			
			String end = sdf.format(new Date(System.currentTimeMillis()));
		} catch (IOException e) {
			backdata = ERROR;
		}finally{
			if (conn != null) {
				conn.disconnect();
			}
			
		}
		return backdata;
	}
	
	/**
	 * Works in mode 1: up to three open attempts with the body passed through AES.jiami, then up
	 * to three reads with "symmetry", so the reply goes through AES.jiemi. For example, if all
	 * three reads return null, back stays TIMEOUT for x=0 and x=1 and becomes "1" at x=2. An
	 * empty-string read keeps TIMEOUT.
	 */
	public static String getOutputStreamexternal(String url, byte[] param) {
		String back = ERROR;

		try {
			isDecodeOrEncrypt = 1;
			URL strurl = new URL(url);
			int state = 0;
			for (int i = 0; i < 3; i++) {
				state = openServertConnection(strurl,param, 1);

				if (state == HttpURLConnection.HTTP_OK) {
					break;
				}
				if (urlConn != null) {
					urlConn.disconnect();
				}
			}

			if (state == HttpURLConnection.HTTP_OK) {
				// Preset so that reads returning empty strings end as TIMEOUT rather than ERROR.
				back = TIMEOUT;
				for (int x = 0; x < 3; x++) {
					String servertdata =getServertConnectionBackData(1,
							isDecodeOrEncrypt,"symmetry");

					if (servertdata != null && servertdata.length() > 0) {
						back = servertdata;
						break;
					} else if (servertdata == null) {
						if (x == 2) {
							back = SC_FAIL;
						}
					}
				}
			} else if (state == 0) {
			} else {
				back = TIMEOUT;
			}

		} catch (IOException e) {

		}finally{
			urlConn.disconnect();
		}

		return back;
	}

	/**
	 * Has the same retry shape as getOutputStreamexternal, but the body is sent unchanged with an
	 * XML content type, and the reply is returned trimmed without AES.jiemi. Status 0 gives ERROR
	 * and any other status gives TIMEOUT.
	 */
	public static String downLoadORUploadPDFFile(String url, byte[] param) {
		String backdata = ERROR;
		try {
			isDecodeOrEncrypt = 1;
			URL strurl = new URL(url);
			int state = 0;
			for (int i = 0; i < 3; i++) {
				state = openHetongServertConnection(strurl, param, 1);
				if (state == HttpURLConnection.HTTP_OK) {
					break;
				}
				if (urlConn != null) {
					urlConn.disconnect();
				}
			}

			if (state == HttpURLConnection.HTTP_OK) {
				backdata = TIMEOUT;
				for (int x = 0; x < 3; x++) {
					String servertdata = getHetongServertConnectionBackData(1,isDecodeOrEncrypt,"symmetry");

					if (servertdata != null && servertdata.length() > 0) {
						backdata = servertdata;

						break;
					} else if (servertdata == null) {
						if (x == 2) {
							backdata = SC_FAIL;
						}
					}
				}
			} else if (state == 0) {
				backdata = ERROR;
			} else {
				backdata = TIMEOUT;
			}

		} catch (IOException e) {
		}finally{
			// Both shared fields are disconnected, so a type-2 connection left in conn by another
			// call is closed here too.
			if(urlConn!=null){
				urlConn.disconnect();
			}
			if(conn!=null){
				conn.disconnect();
			}
		}

		return backdata;
	}

	/**
	 * Returns the HTTP status or 0 on any exception. Unlike openServertConnection(URL, byte[],
	 * int), it writes param as-is, and type 1 also sets Content-Type text/xml. Type 1 waits up to
	 * three minutes to connect; type 2 waits one minute to connect and three to read.
	 */
	private static int openHetongServertConnection(URL url, byte[] param, int type) {
		int state = 0;
		try {
			if (type == 1) {
				urlConn = (HttpURLConnection) url.openConnection();
				urlConn.setUseCaches(false);
				urlConn.setRequestMethod("POST");
				urlConn.setConnectTimeout(3 * 60 * 1000);
				urlConn.setReadTimeout(3 * 60 * 1000);
				urlConn.setDoOutput(true);
				urlConn.setDoInput(true);
				urlConn.setRequestProperty("Charset", "utf-8");
				urlConn.setRequestProperty("connection", "keep-alive");
				urlConn.setRequestProperty("Content-Type",
						"text/xml; charset=UTF-8");
				urlConn.connect();

				 if (param != null&& param.length > 0) {
						OutputStream out = urlConn.getOutputStream();
						out.write(param);
					    out.flush();
					    out.close();	 
					}
				state = urlConn.getResponseCode();
			} else if (type == 2) {
				conn = (HttpsURLConnection) url.openConnection();
				if (conn instanceof HttpsURLConnection) {
					SSLContext sslContext = SSLContext.getInstance("TLS");
					sslContext.init(new KeyManager[0], xtmArray,
							new java.security.SecureRandom());
					SSLSocketFactory sf = sslContext.getSocketFactory();
					conn.setSSLSocketFactory(sf);
					conn.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
				}
				conn.setUseCaches(true);
				conn.setRequestMethod("POST");
				conn.setConnectTimeout(1 * 60 * 1000);
				conn.setReadTimeout(3 * 60 * 1000);
				conn.setDoOutput(true);
				conn.setDoInput(true);
				conn.setRequestProperty("Charset", "utf-8");
				conn.setRequestProperty("connection", "keep-alive");
				conn.connect();
				
				 
		        if (param != null&& param.length > 0) {
					OutputStream out = conn.getOutputStream();
					out.write(param);
				    out.flush();
				    out.close();	 
				}
				state = conn.getResponseCode();

			}

		}catch (Exception e) {}

		return state;
	}
	
	
	/**
	 * Returns the HTTP status or 0 on any exception. A non-empty param is turned into a String
	 * with the platform charset, passed through AES.jiami, and the result's default-charset bytes
	 * are written. An empty or null param sends no body.
	 */
	private static int openServertConnection(URL url, byte[] param, int type) {
		int state = 0;
		try {
			if (type == 1) {
				urlConn = (HttpURLConnection) url.openConnection();
				urlConn.setUseCaches(false);
				urlConn.setRequestMethod("POST");
				urlConn.setConnectTimeout(3 * 60 * 1000);
				urlConn.setReadTimeout(3 * 60 * 1000);
				urlConn.setDoOutput(true);
				urlConn.setDoInput(true);
				urlConn.setRequestProperty("Charset", "utf-8");
				urlConn.setRequestProperty("connection", "keep-alive");
				urlConn.connect();
				
     	        if (param != null&& param.length > 0) {
     	        	// 请求数据先经AES加密再发送
     	        	byte[] bytes = AES.jiami(new String(param)).getBytes();
					OutputStream out = urlConn.getOutputStream();
					out.write(bytes);
				    out.flush();
				    out.close();	 
				}          
     	        
				state = urlConn.getResponseCode();
			} else if (type == 2) {
				conn = (HttpsURLConnection) url.openConnection();
				if (conn instanceof HttpsURLConnection) {
					SSLContext sslContext = SSLContext.getInstance("TLS");
					sslContext.init(new KeyManager[0], xtmArray,
							new java.security.SecureRandom());
					SSLSocketFactory sf = sslContext.getSocketFactory();
					conn.setSSLSocketFactory(sf);
					conn.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
				}
				conn.setUseCaches(true);
				conn.setRequestMethod("POST");
				conn.setConnectTimeout(1 * 60 * 1000);
				conn.setReadTimeout(3 * 60 * 1000);
				conn.setDoOutput(true);
				conn.setDoInput(true);
				conn.setRequestProperty("Charset", "utf-8");
				conn.setRequestProperty("connection", "keep-alive");
				conn.connect();
			     
		        if (param != null&& param.length > 0) {
		        	byte[] bytes = AES.jiami(new String(param)).getBytes();
					OutputStream out = conn.getOutputStream();
					out.write(bytes);
				    out.flush();
				    out.close();	 
				}
				state = conn.getResponseCode();

			}

		} catch (Exception e) {
		}

		return state;
	}

	/**
	 * Joins all lines without their line breaks, trims, then applies the mode. It returns null for
	 * an empty body, an IOException, an unknown mode, or mode 1 with encrytWay other than
	 * "symmetry". For example, a two-line reply "ab" and "cd" reaches AES.jiemi as "abcd".
	 */
	private static String getServertConnectionBackData(int type,
			int isEncrypt,String encrytWay) {

		String result = null;
		try {
			InputStream ins = null;
			StringBuffer data = new StringBuffer();
			if (type == 1) {
				ins = urlConn.getInputStream();
			} else if (type == 2) {
				ins = conn.getInputStream();
			}

			BufferedReader buf = new BufferedReader(new InputStreamReader(ins));

			String line = null;
			while ((line = buf.readLine()) != null) {
				data.append(line);
			}
			if (data != null && data.length() > 0) {
				String backdata = new String(data).trim();
				if (isEncrypt == 1) {
					if ("symmetry".equals(encrytWay)) {
						result = AES.jiemi(backdata);
					}
				} else if (isEncrypt == 2) {
					result = backdata;
				} else if (isEncrypt == 3) {
					result=AES.jiemi(backdata);
				}
			}
			// The reader and stream are closed but the connection is not; the caller disconnects
			// it.
			buf.close();

			ins.close();

		} catch (IOException e1) {

		}

		return result;

	}


	
	/**
	 * Reads and joins lines like getServertConnectionBackData, but returns the trimmed body
	 * unchanged in modes 1 to 3. Mode 1 still gives null unless encrytWay is "symmetry", and an
	 * empty body gives null.
	 */
	private static String getHetongServertConnectionBackData(int type,
			int isEncrypt, String encrytWay) {

		String result = null;
		try {
			InputStream ins = null;
			StringBuffer data = new StringBuffer();
			if (type == 1) {
				ins = urlConn.getInputStream();
			} else if (type == 2) {
				ins = conn.getInputStream();
			}

			BufferedReader buf = new BufferedReader(new InputStreamReader(ins));

			String line = null;
			while ((line = buf.readLine()) != null) {
				data.append(line);
			}
			if (data != null && data.length() > 0) {
				String backdata = new String(data).trim();
				if (isEncrypt == 1) {
					if ("symmetry".equals(encrytWay)) {
						result = backdata;
					}
				} else if (isEncrypt == 2) {
					result = backdata;
				} else if (isEncrypt == 3) {
					result=backdata;
				}
			}
			buf.close();

			ins.close();

		} catch (IOException e1) {

		}

		return result;

	}
	
}
