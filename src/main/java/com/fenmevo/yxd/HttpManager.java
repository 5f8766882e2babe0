package com.fenmevo.yxd;

import android.app.Activity;

import com.fenmevo.yxd.data.BaseData;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.helper.SignatureHelper;

/**
 * Requests to the open API that the signing screens make.
 */
public class HttpManager {

    /**
     * Sends a Base64 timestamp request to the timestamp service and hands its Base64 response to
     * the listener on the UI thread.
     */
    public static void getTimestamp(final Activity activity, final String timeStampReq, final SignatureHelper.VerifyCallback listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = null;
                String error = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(BaseData.openApiUrl + "/timestamp").openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
                    OutputStream out = conn.getOutputStream();
                    out.write(timeStampReq.getBytes("utf-8"));
                    out.close();
                    if (conn.getResponseCode() == 200) {
                        InputStream in = conn.getInputStream();
                        ByteArrayOutputStream body = new ByteArrayOutputStream();
                        byte[] buffer = new byte[4096];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            body.write(buffer, 0, n);
                        }
                        in.close();
                        result = body.toString("utf-8");
                    } else {
                        error = "时间戳服务异常:" + conn.getResponseCode();
                    }
                } catch (Exception e) {
                    error = "时间戳请求失败:" + e.getMessage();
                }
                final String data = result;
                final String message = error;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (data != null) {
                            listener.onSuccess(data);
                        } else {
                            listener.onError(message);
                        }
                    }
                });
            }
        }).start();
    }
}
