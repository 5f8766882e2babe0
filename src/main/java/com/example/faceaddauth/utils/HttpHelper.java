/*
 * Sends blocking HTTP POST requests with a JSON content type and returns the response body as one
 * string. It returns an empty string on any failure. request takes a ready-made body string, while
 * requestJson first turns a string map into JSON with GsonHelper2's shared instance. Both use
 * HttpsURLConnection when the URL starts with "https" and HttpURLConnection otherwise. The
 * timeouts are 60 seconds on the HTTPS path and 3 minutes on the other. Only a 200 reply is read;
 * other codes and all exceptions yield "". These calls block, so they must run off the Android
 * main thread, as FaceHttpUtils arranges through AsyncTask.
 */
package com.example.faceaddauth.utils;

import app.helper.GsonHelper2;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

public class HttpHelper {

    public static String request(String urlPath, String params) {
        // ret stays "" when the 200 body is empty, so callers cannot tell an empty reply from a
        // failure.
        String ret = "";
        InputStream is = null;
        BufferedReader br = null;
        try {
            URL url = new URL(urlPath);
            if (urlPath.startsWith("https")) {
                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                if (conn instanceof HttpsURLConnection) {
                    conn.setUseCaches(true);
                    // 加入header信息
                    conn.setRequestMethod("POST");
                    // 60000 ms is 60 seconds, for both connecting and each read.
                    conn.setConnectTimeout(60000);
                    conn.setReadTimeout(60000);
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    conn.setRequestProperty("Content-Type", "application/json");
                    conn.setRequestProperty("Charset", "UTF-8");
                    // 设置维持长连接
                    conn.setRequestProperty("connection", "keep-alive");
                    // A body is written only when params is non-null and non-empty. Otherwise the
                    // POST goes out with no body when getResponseCode triggers the connection.
                    if (params != null) {
                        // getBytes uses the platform default charset, which is UTF-8 on Android,
                        // matching the Charset header.
                        byte[] paramsBytes = params.getBytes();
                        if (paramsBytes != null && paramsBytes.length > 0) {
                            OutputStream out = conn.getOutputStream();
                            out.write(paramsBytes);
                            out.flush();
                            out.close();
                        }
                    }
                    // getResponseCode sends the request and waits for the status. Any code but
                    // 200, including 201 or 204, returns "" without reading the body.
                    if (conn.getResponseCode() == 200) {
                        is = conn.getInputStream();
                    } else {
                        return "";
                    }
                }
            } else {
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setUseCaches(true);
                // 加入header信息
                conn.setRequestMethod("POST");
                // 1000 * 3 * 60 = 180000 ms, which is 3 minutes.
                conn.setConnectTimeout(1000 * 3 * 60);
                conn.setReadTimeout(1000 * 3 * 60);
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestProperty("Charset", "utf-8");
                // 设置维持长连接
                conn.setRequestProperty("connection", "keep-alive");
                // Every setter above must come before connect(), since request settings cannot
                // change once the connection is open.
                conn.connect();
                if (params != null) {
                    byte[] paramsBytes = params.getBytes();
                    if (paramsBytes != null && paramsBytes.length > 0) {
                        OutputStream out = conn.getOutputStream();
                        out.write(paramsBytes);
                        out.flush();
                        out.close();
                    }
                }
                if (conn.getResponseCode() == 200) {
                    is = conn.getInputStream();
                } else {
                    return "";
                }
            }
            // readLine strips line endings, so the lines are joined with no separator. A body of
            // "{\"a\":1}\n{\"b\":2}" becomes "{\"a\":1}{\"b\":2}".
            StringBuffer sbf = new StringBuffer();
            br = new BufferedReader(new InputStreamReader(is));
            String line = "";
            while ((line = br.readLine()) != null) {
                sbf.append(line);
            }
            if (sbf.length() > 0) {
                // trim drops whitespace at both ends only, and ret is left as "" when nothing was
                // read.
                ret = new String(sbf).trim();
            }
        } catch (Exception e) {
            // Any exception from URL parsing, connecting, writing or reading ends in "", and the
            // finally block still runs first.
            e.printStackTrace();
            return "";
        } finally {
            // Errors while closing are swallowed, so they never change the value returned.
            try {
                is.close();
                br.close();
            } catch (Exception e1) {
            }
        }
        return ret;
    }

    /**
     * Follows the same flow, timeouts and empty-string rules as request. The body is built from
     * the map, so {"name" -> "a"} is sent as {"name":"a"}.
     */
    public static String requestJson(String urlPath, HashMap<String, String> map) {
        String ret = "";
        InputStream is = null;
        BufferedReader br = null;
        try {
            URL url = new URL(urlPath);
            if (urlPath.startsWith("https")) {
                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                if (conn instanceof HttpsURLConnection) {
                    conn.setUseCaches(true);
                    // 加入header信息
                    conn.setRequestMethod("POST");
                    conn.setConnectTimeout(60000);
                    conn.setReadTimeout(60000);
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    conn.setRequestProperty("Content-Type", "application/json");
                    conn.setRequestProperty("Charset", "UTF-8");
                    // 设置维持长连接
                    conn.setRequestProperty("connection", "keep-alive");
                    // A null or empty map sends no body, rather than an empty JSON object "{}".
                    if (map != null && map.size() != 0) {
                        String json = GsonHelper2.GsonHolder.INSTANCE.toJson(map);
                        byte[] paramsBytes = json.getBytes();
                        if (paramsBytes != null && paramsBytes.length > 0) {
                            OutputStream out = conn.getOutputStream();
                            out.write(paramsBytes);
                            out.flush();
                            out.close();
                        }
                    }
                    if (conn.getResponseCode() == 200) {
                        is = conn.getInputStream();
                    } else {
                        return "";
                    }
                }
            } else {
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setUseCaches(true);
                // 加入header信息
                conn.setRequestMethod("POST");
                conn.setConnectTimeout(1000 * 3 * 60);
                conn.setReadTimeout(1000 * 3 * 60);
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestProperty("Charset", "utf-8");
                // 设置维持长连接
                conn.setRequestProperty("connection", "keep-alive");
                conn.connect();
                if (map != null && map.size() != 0) {
                    String json = GsonHelper2.GsonHolder.INSTANCE.toJson(map);
                    byte[] paramsBytes = json.getBytes();
                    if (paramsBytes != null && paramsBytes.length > 0) {
                        OutputStream out = conn.getOutputStream();
                        out.write(paramsBytes);
                        out.flush();
                        out.close();
                    }
                }
                if (conn.getResponseCode() == 200) {
                    is = conn.getInputStream();
                } else {
                    return "";
                }
            }
            StringBuffer sbf = new StringBuffer();
            br = new BufferedReader(new InputStreamReader(is));
            String line = "";
            while ((line = br.readLine()) != null) {
                sbf.append(line);
            }
            if (sbf.length() > 0) {
                ret = new String(sbf).trim();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            try {
                is.close();
                br.close();
            } catch (Exception e1) {
            }
        }
        return ret;
    }

}
