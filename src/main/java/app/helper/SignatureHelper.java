/*
 * Wraps a signing SDK and a background HTTP POST helper behind static members. signData
 * initializes the key and signs data. verifySignature checks a signed value against the same fixed
 * content and reports through a VerifyCallback wrapped in SignatureVerifyCallback. RequestTask
 * posts a JSON body on a worker thread, then hides loadingDialog and passes the response text to
 * listener on the UI thread. Callers must set listener and loadingDialog before executing a task,
 * because both are used without null checks.
 */
package app.helper;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import app.log.Logger;

import azt.com.aztmobilesslsdk.AZTMobileInterface;
import azt.com.aztmobilesslsdk.EasySignSafetyAPI;
import azt.com.bean.EasySignSafetyObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;

public class SignatureHelper {
    /**
     * Read in onPreExecute and reset to true in onPostExecute, so a false value lasts only until a
     * task finishes.
     */
    public static boolean showProgress = true;

    /**
     * Must be set before a task finishes; onPostExecute reports the result to it.
     */
    public static ResultListener listener;

    /**
     * onPostExecute queries this dialog on every run, so it must be non-null even when
     * showProgress is false.
     */
    public static Dialog loadingDialog;


    /**
     * 签名数据
     */
    public static ArrayList<String> signData(Context ctx,String data,ArrayList<String> signedValues) {
        // The key is initialized again on every call, before signing.
        AZTMobileInterface.initKey(ctx);//初始化密钥
        // Signs with a fixed six-byte value and its length; verifySignature uses the same bytes as
        // the content to check against.
        return AZTMobileInterface.signData(data, "123456".getBytes(), "123456".getBytes().length,
                1, signedValues);
    }

    /**
     * 验证签名
     *
     * @param signedValue signedValue,用于进行密钥验证
     */
    public static void verifySignature(String signedValue, VerifyCallback callback) {
        EasySignSafetyObject easySignSafetyObject = new EasySignSafetyObject();
        easySignSafetyObject.setSignedValue(signedValue);
        easySignSafetyObject.setContent("123456".getBytes());
        easySignSafetyObject.setContentLength("123456".getBytes().length);
        // SignatureVerifyCallback turns the SDK's result code into a call to onSuccess or onError
        // on the given callback.
        EasySignSafetyAPI.signatureVerify(easySignSafetyObject, new SignatureVerifyCallback(callback));
    }

    public interface VerifyCallback {

        void onSuccess(String msg);

        void onError(String msg);

    }

    public static class RequestTask extends AsyncTask<String, String, String> {
        /**
         * 10 * 6000 = 60000 ms, or 60 seconds, used for both the connect and read timeouts.
         */
        private static final int TIME_OUT = 10 * 6000; // 超时时间

        private static final String CHARSET = "utf-8"; // 设置 编码

        /**
         * 发送POST请求
         *
         * @return 响应内容，失败时为空字符串
         */
        @Override
        public String doInBackground(String... params) {
            // Stays empty unless the whole request succeeds; onPostExecute treats an empty result
            // as a failure.
            String result = "";
            // params[0] is the target URL and params[1] is the JSON body; fewer than two params
            // throws, the catch handles it, and the result stays empty.
            String postUrl= params[0];
            String data=params[1];
            URL url;
            Logger.d("request:" + postUrl);

            HttpURLConnection conn = null;
            InputStream is=null;
            BufferedReader reader=null;
            try {
                url = new URL(postUrl);
                boolean isHttps = postUrl.startsWith("https");

                if(isHttps)
                {
                    conn = (HttpsURLConnection) url.openConnection();

                    if (conn instanceof HttpsURLConnection) {
                        // 设置套接工厂，使用系统默认的证书校验
                        SSLContext sslContext = SSLContext.getInstance("TLS");
                        // The empty KeyManager array means no client certificate is offered.
                        sslContext.init(new KeyManager[0], null, new SecureRandom());
                        ((HttpsURLConnection) conn).setSSLSocketFactory(sslContext.getSocketFactory());
                    }
                } else {
                    conn = (HttpURLConnection) url.openConnection();
                }


                conn.setUseCaches(true);
                // 设置请求方式为POST
                conn.setRequestMethod("POST");
                // 设置连接超时时间为60秒
                conn.setConnectTimeout(TIME_OUT);
                // The read timeout is set for both HTTP and HTTPS.
                conn.setReadTimeout(TIME_OUT);//设置读取数据超时
                conn.setDoOutput(true); // 允许输出流
                conn.setDoInput(true); // 允许输入流

                String token = null;
                if (!StringUtils.isStringEmpty(token)) {
                    conn.setRequestProperty("Authorization", "Bearer " + token);
                }
                // 设置请求体的类型
                conn.setRequestProperty("Content-Type", "application/json");
                // CHARSET is "utf-8", so both schemes send the same charset value, only in
                // different letter case.
                conn.setRequestProperty("Charset", isHttps ? "UTF-8" : CHARSET);
                conn.setRequestProperty("connection", "keep-alive");

                // For HTTPS the connection opens implicitly when the output stream or the response
                // code is first requested.
                if (!isHttps) {
                    conn.connect();
                }

                if (data != null && data.length()!=0) {
                    // getBytes() with no argument uses the platform default charset, which is
                    // UTF-8 on Android.
                    byte[] bodyBytes = data.getBytes();
                    if (bodyBytes != null && bodyBytes.length > 0) {
                        // 由于上面已经设置了 conn.setDoOutput(true);
                        // 因此这里获取的outputStream 不为空
                        // 得到请求的输出流对象
                        OutputStream outwritestream = conn.getOutputStream();
                        try {
                            outwritestream.write(bodyBytes);
                            outwritestream.flush();
                        } finally {
                            outwritestream.close();
                        }
                    }

                }

                // Only a 200 response sets is. For any other code is stays null, the reader built
                // below throws, and the catch leaves result empty.
                if (conn.getResponseCode() == 200) {
                    is = conn.getInputStream();
                }

                StringBuffer response = new StringBuffer();
                String line = "";
                reader = new BufferedReader(new InputStreamReader(is));
                // Lines are joined without separators and the text is then trimmed, so a
                // multi-line body arrives as a single line.
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
                String jsonString = "";
                if (response.length() > 0) {
                    jsonString = new String(response);
                    jsonString = jsonString.trim();
                }

                Logger.log(android.util.Log.ASSERT,">> response:",jsonString);

                result=jsonString;

            } catch (Exception e) {
                e.printStackTrace();

            } finally {
                // Cleanup errors are only printed and never change result.
                try {
                    if(null!=is)
                    {
                        is.close();
                    }
                    if(null!=reader)
                    {
                        reader.close();
                    }
                    if(null!=conn)
                    {
                        conn.disconnect();
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }


            return result;
        }

        @Override
        public void onPreExecute() {
            if (showProgress) {
                loadingDialog.show();
            }
            super.onPreExecute();
        }

        @Override
        public void onPostExecute(String response) {
            super.onPostExecute(response);
            // Reset first, so the next task shows the dialog again unless the caller clears the
            // flag anew.
            showProgress = true;
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            // An empty string, from a failed request or an empty body, is reported as an error
            // with a fixed message in place of the response.
            if (TextUtils.isEmpty(response)) {

                listener.onResult(false, "数据请求错误");
            } else {
                listener.onResult(true, response);
            }
        }
    }

    public interface ResultListener {
        void onResult(boolean success, String result);
    }
}
