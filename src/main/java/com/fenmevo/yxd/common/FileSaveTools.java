/*
 * Saves and reads backup text files under WisdomSeal/Key/ in the app files directory, one per
 * named key plus one for the device id. Each is written as UTF-8 text encoded to Base64 and
 * decoded back when read. writeFile creates any missing parent directories before writing.
 * deleteDir removes a file or a whole directory tree, and AsyncTaskUtils uses it after encoding.
 */
package com.fenmevo.yxd.common;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.melrodex.AnySignApp;

/**
 * 私钥备份,文件保存工具
 */

public class FileSaveTools {

    /**
     * Resolved once when the class loads, so the app context must exist before first use; every
     * backup path is this prefix plus the name plus ".txt".
     */
    private static String baseFileUrl = AnySignApp.getAppContext().getFilesDir() + "/WisdomSeal/Key/";
    /**
     * 备份本地秘钥
     */
    public static boolean saveKeyBackUp(String fileName,String betterString) {
        byte[] byteStr = Base64Utils.getFromBASE64ByteEncodeByte(betterString);
        return FileSaveTools.writeFile(baseFileUrl + fileName + ".txt", byteStr);
    }
    /**
     * 获取备份文件的字符串
     */
    public static String getKeyBackUp(String fileName) {
        File initFile = new File(baseFileUrl + fileName + ".txt");
        String backUpStr = null;
        try {
            FileInputStream is = new FileInputStream(initFile);
            byte[] fileData = new byte[is.available()];
            is.read(fileData);
            // The bytes are read in one call sized by available(), then decoded from Base64 as
            // UTF-8; a missing or unreadable file leaves backUpStr null, so the method returns
            // null.
            backUpStr = new String(fileData);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (backUpStr != null) {
            return Base64Utils.getFromBASE64StringUtf(backUpStr);
        } else
            return null;
    }



    /**
     * 备份DeviceId
     */
    public static boolean saveDeviceIdBackUp(String betterString) {
        byte[] byteStr = Base64Utils.getFromBASE64ByteEncodeByte(betterString);
        return FileSaveTools.writeFile(baseFileUrl + "deviceId" + ".txt", byteStr);
    }
    /**
     * 获取备份文件的DeviceId
     */
    public static String getDeviceIdBackUp() {
        File initFile = new File(baseFileUrl +  "deviceId.txt");
        String backUpStr = null;
        try {
            FileInputStream is = new FileInputStream(initFile);
            byte[] fileData = new byte[is.available()];
            is.read(fileData);
            backUpStr = new String(fileData);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (backUpStr != null) {
            return Base64Utils.getFromBASE64StringUtf(backUpStr);
        } else
            return null;
    }

    /**
     * 保存文件
     */
    public static boolean writeFile(String fileName, byte[] data) {
        try {
            // Walks each path prefix, e.g. "/a/b/c.txt" gives "/", "/a/" and "/a/b/", creating any
            // that are missing before the file itself.
            String[] pathStr = fileName.split("/");
            String tempname = "";
            for(int i=0;i<pathStr.length-1;i++){
                tempname += pathStr[i]+"/";
                File file = new File(tempname);
                if(!file.exists()){
                    new File(tempname).mkdirs();
                }
            }
            File file = new File(fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
            byte out[] = data;
            File path = new File(fileName);
            FileOutputStream fileOut = null;
            BufferedOutputStream bufferOut = null;
            try {
                // Opening the FileOutputStream truncates any existing content, so afterwards the
                // file holds only data; any exception is printed and false returned.
                fileOut = new FileOutputStream(path);
                bufferOut = new BufferedOutputStream(fileOut);
                bufferOut.write(out);
                bufferOut.flush();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fileOut != null) {
                    try {
                        fileOut.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (bufferOut != null) {
                    try {
                        bufferOut.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return false;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }


    // 递归删除文件或文件夹
    public static boolean deleteDir(File dir) {
        // A plain file is deleted directly; a directory has its children deleted depth first, so
        // it is empty when removed. The result reflects only the final delete, so a child that
        // fails to delete makes the parent's delete return false.
        if(dir.isFile()){
            return  dir.delete();
        }
        if (dir.exists()) {
            File[] files = dir.listFiles();
            for (File file : files) {
                deleteDir(file);
            }
        }
        return dir.delete();
    }
}
