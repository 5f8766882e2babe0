/*
 * Runs HttpHelper.request on an AsyncTask background thread and hands the outcome to a
 * GetFaceRequestInterface on the main thread. HttpHelper returns an empty string for any failure
 * or non-200 reply, and that is reported as false with a fixed message. Any non-empty text is
 * reported as true along with the raw response.
 */
package com.example.faceaddauth.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

/**
 * 网络请求
 */
public class FaceHttpUtils {

    public static void getSSLRequest(Context context,String url, String body, GetFaceRequestInterface listener) {
        new HttpBaseAsyn(listener).execute(url, body.toString());
    }

    static class HttpBaseAsyn extends AsyncTask<String, Void, String> {

        private final GetFaceRequestInterface listener;

        HttpBaseAsyn(GetFaceRequestInterface listener) {
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            return HttpHelper.request(params[0],params[1]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
          // Both null and "" count as failure here.
          if (TextUtils.isEmpty(result)){
              listener.getResult(false,"数据请求错误");
          }else{
              listener.getResult(true,result);
          }
        }
    }

    public interface GetFaceRequestInterface {

        void getResult(boolean net_state, String json);

    }
}
