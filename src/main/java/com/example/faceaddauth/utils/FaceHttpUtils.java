package com.example.faceaddauth.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

/**
 * 网络请求
 */
public class FaceHttpUtils {

    private static GetFaceRequestInterface requestInterface;

    public static void getSSLRequest(Context context,String url, String body, GetFaceRequestInterface listener) {
        requestInterface = listener;
        new HttpBaseAsyn().execute(url, body.toString());
    }

    static class HttpBaseAsyn extends AsyncTask<String, Void, String> {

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
          if (TextUtils.isEmpty(result)){
              requestInterface.getResult(false,"数据请求错误");
          }else{
              requestInterface.getResult(true,result);
          }
        }
    }

    public interface GetFaceRequestInterface {

        void getResult(boolean net_state, String json);

    }
}
