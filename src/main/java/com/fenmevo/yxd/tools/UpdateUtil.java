/*
 * Builds the encrypted update-check request and decodes the server's reply into an UpdateBean.
 * getUpdateInfo stores a fresh code in the static uuidRand and adds it to the request before
 * encryption. Both parsing methods later use that same code to decrypt the DETAIL block, so the
 * request must be built before its reply is parsed, and a newer request replaces the code used for
 * an older reply. parsingUpdateData reads fields by plain tag searches, while parsingUpdateData1
 * also walks the decrypted XML with a pull parser and catches its errors.
 */
package com.fenmevo.yxd.tools;

import android.content.Context;
import android.util.Xml;

import com.fenmevo.yxd.bean.UpdateBean;

import app.log.Logger;

import java.io.StringReader;

import org.melrodex.pdfdroid.analysis.AES;
import org.melrodex.pdfdroid.analysis.Xmlread;
import org.xmlpull.v1.XmlPullParser;

/***
 * xml字符串
 */
public class UpdateUtil {
    /**
     * Shared across all calls and threads; holds the code last built by getUpdateInfo.
     */
    static String uuidRand;

    public static String getUpdateInfo(Context context) {
        uuidRand = "azt#Sign@" + RandomUntil.getNumLargeSmallLetter(7);
        try {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("<information>");

            stringBuilder.append("<projectNo>");
            stringBuilder.append("PQoL2000126");
            stringBuilder.append("</projectNo>");

            stringBuilder.append("<productNo>");
            stringBuilder.append("30004");
            stringBuilder.append("</productNo>");

            stringBuilder.append("<versionNo>");
            stringBuilder.append(VersionTool.getVersionName(context));
            stringBuilder.append("</versionNo>");

            stringBuilder.append("</information>");
            Logger.d("===getUpdateInfo==:" + stringBuilder.toString());
            // The randCode element is appended after the closing information tag, so it is part of
            // the encrypted text but not of the logged one. Any exception while building or
            // encrypting makes the method return null.
            String updateSign = AES.jiami(stringBuilder.append("<randCode>").append(uuidRand).append("</randCode>").toString());
            return "<EasysignBegin>"+updateSign+"<EasysignEnd>";
        } catch (Exception e) {
            return null;
        }

    }



    public static UpdateBean parsingUpdateData(String getupdate) {
        UpdateBean upbean = new UpdateBean();
        // Takes the text between the first <CODE> and the first </CODE>; for a reply starting with
        // <CODE>0</CODE>, the start is 0 + 6 = 6 and the end is 7, giving "0". A missing tag makes
        // indexOf return -1 and substring throw, and this method does not catch it.
        upbean.code = getupdate.substring(getupdate.indexOf("<CODE>") + "<CODE>".length(), getupdate.indexOf("</CODE>"));
        String detail = getupdate.substring(getupdate.indexOf("<DETAIL>") + "<DETAIL>".length(), getupdate.indexOf("</DETAIL>"));
        String updateInfo = AES.updateJiemi(detail,uuidRand);
        Logger.d("updateInfo:"+updateInfo);
        upbean.version = updateInfo.substring(updateInfo.indexOf("<version>") + "<version>".length(), updateInfo.indexOf("</version>"));
        // Only version "1" fills the URL, message, new version and update type; any other value
        // leaves them unset.
        if (upbean.version.equals("1")) {//有新版本
            upbean.updateUrl = updateInfo.substring(updateInfo.indexOf("<versionUrl1>") + "<versionUrl1>".length()
                    , updateInfo.indexOf("</versionUrl1>"));
            upbean.updateMessage = Xmlread.getFromBASE64StringUtf(updateInfo.substring(updateInfo.indexOf("<versionMessage>") + "<versionMessage>".length()
                    , updateInfo.indexOf("</versionMessage>")));
            upbean.updateVersion = updateInfo.substring(updateInfo.indexOf("<newVersion>") + "<newVersion>".length()
                    , updateInfo.indexOf("</newVersion>"));

            upbean.updateType = updateInfo.substring(updateInfo.indexOf("<updateType>") + "<updateType>".length()
                    , updateInfo.indexOf("</updateType>"));
            Logger.d( upbean.updateType);
        }
        return upbean;
    }
    //新的方法
    public static UpdateBean parsingUpdateData1(String getupdate) {
        Logger.d("parsingUpdateData:"+getupdate );
        UpdateBean upbean = new UpdateBean();
        try {
            // Same tag extraction as parsingUpdateData, but any exception here is logged and the
            // partly filled bean is still returned.
            upbean.code = getupdate.substring(getupdate.indexOf("<CODE>") + "<CODE>".length(), getupdate.indexOf("</CODE>"));
            String detail = getupdate.substring(getupdate.indexOf("<DETAIL>") + "<DETAIL>".length(), getupdate.indexOf("</DETAIL>"));
            String updateInfo = AES.updateJiemi(detail,uuidRand);
            Logger.d("updateInfo:"+updateInfo);
            // URL and message are read whatever the version value, unlike in parsingUpdateData.
            upbean.updateUrl = updateInfo.substring(updateInfo.indexOf("<versionUrl1>") + "<versionUrl1>".length()
                    , updateInfo.indexOf("</versionUrl1>"));
            upbean.updateMessage = Xmlread.getFromBASE64StringUtf(updateInfo.substring(updateInfo.indexOf("<versionMessage>") + "<versionMessage>".length()
                    , updateInfo.indexOf("</versionMessage>")));
            XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例
            parser.setInput(new StringReader(updateInfo)); //设置输入流
            int eventType = parser.getEventType();
            // Walks every event of the decrypted XML. On a start tag named version, newVersion or
            // updateType, nextText reads that element's text into the bean; other tags are
            // skipped.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if(eventType==XmlPullParser.START_TAG){
                    String Name=parser.getName();
                    switch(Name){
                        case "version":
                            String version = parser.nextText();
                            Logger.d("========version=====:"+version);
                            upbean.setVersion(version);
                            break;
                        case "newVersion":
                            String newVersion = parser.nextText();
                            Logger.d("========newVersion=====:"+newVersion);
                            upbean.setUpdateVersion(newVersion);
                            break;
                        case "updateType":
                            String updateType = parser.nextText();
                            Logger.d("========updateType=====:"+updateType);
                            upbean.setUpdateType(updateType);
                            break;
                        default:
                            break;
                    }
                }
                eventType=parser.next(); //取得下一个事件
            }
        } catch (Exception e) {
            Logger.d("=================="+"parsingUpdateData"+"=================" +e);
            e.printStackTrace();

        }
        return upbean;
    }
}
