/*
 * Copies files from the app's assets to a storage path. copyFilesFromAssets normalises both paths,
 * lists the asset path and walks it recursively: each subfolder recurses into a matching target
 * subfolder, and each file is streamed out through readInputStream. readInputStream writes a
 * stream to a path only when no file exists there yet. Its finally block closes the stream whether
 * or not anything was written.
 */
package com.fenmevo.yxd.tools;

import app.log.Logger;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetsCopyToSDcard {

    private static final String SEPARATOR = File.separator;
    /**
     * 从assets复制文件到存储设备
     * @param context 上下文
     * @param oldPath assets下的路径
     * @param newPath assets复制到存储设备的路径
     * @return
     */
    public static boolean copyFilesFromAssets(Context context, String oldPath, String newPath) {

        Logger.d("storagePath:"+newPath);
        if(TextUtils.isEmpty(newPath))return  false;

        // A trailing separator is stripped so later joins add exactly one. For example,
        // "/sdcard/yxd/" becomes "/sdcard/yxd", and an asset a.pdf then lands at
        // "/sdcard/yxd/a.pdf".
        if (newPath.endsWith(SEPARATOR)) {
            newPath = newPath.substring(0, newPath.length() - 1);
        }

        String newOldPath="";
        // An empty or "/" source means the assets root, which AssetManager.list takes as "".
        if(TextUtils.isEmpty(oldPath)||oldPath.equals(SEPARATOR)) {
            oldPath = "";
        }else if(oldPath.endsWith(SEPARATOR)){
            oldPath = oldPath.substring(0, oldPath.length() - 1);
        }


        AssetManager assetManager = context.getAssets();
        try {
            File f = new File(newPath);
            if(!f.exists()){
                f.mkdirs();
            }
            String fileNames[] = assetManager.list(oldPath);
            // AssetManager.list returns an empty array for a plain file, so length zero is taken
            // to mean that oldPath names a single file.
            if (fileNames.length > 0) {//如果是目录
                for (String fileName : fileNames) {
                    if(!TextUtils.isEmpty(oldPath)) {
                        newOldPath = oldPath +SEPARATOR + fileName;
                    } else {
                        newOldPath = fileName;
                    }
                    // Each entry is listed again to tell a folder from a file. A non-empty list
                    // means a folder, which a recursive call copies into a target subfolder of the
                    // same name.
                    String[] subFileNames=assetManager.list(newOldPath);//查询此文件是否带有子文件夹
                        if(!TextUtils.isEmpty(newOldPath)&&subFileNames.length>0){
                            copyFilesFromAssets(context, newOldPath, newPath + SEPARATOR + fileName);
                        }else {
                            // The opened stream is handed to readInputStream, which closes it.
                            InputStream in = assetManager.open(newOldPath);
                            ///具体到这最终生成的文件
                            readInputStream(newPath + SEPARATOR +fileName,in );
                        }

                }
                // Returns true once the loop ends, whatever readInputStream returned for each
                // file. Files skipped because they already exist therefore still count as success.
                return true;
            }else {//如果是文件
                InputStream in = assetManager.open(oldPath);
                String end="";
                if(oldPath.contains(SEPARATOR)){
                        end = oldPath.substring(oldPath.lastIndexOf(SEPARATOR), oldPath.length());
                }
                // A single file is always saved under this fixed name, whatever its asset name is.
                String path=newPath + SEPARATOR + "一信盾本地签署指南"+ ".pdf";// 固定的目标文件名

                // If the target already exists or the copy fails, control falls through to return
                // false.
                if (readInputStream(path, in)) return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 读取输入流中的数据写入到输出流
     * @param storePath 存储路径
     * @param inputStream 输入流
     * @return
     */
    public static boolean readInputStream(String storePath, InputStream inputStream) {
        File file = new File(storePath);
        FileOutputStream fos = null;
        try {
            // An existing file is never overwritten. The copy is skipped and false is returned,
            // though the finally block still closes the input stream.
            if (!file.exists()) {
                // 1.建立通道对象
                fos = new FileOutputStream(file);
                // 2.定义存储空间
                byte[] buffer = new byte[Math.max(inputStream.available(), 1024)];
                // 3.开始读文件
                int lenght = 0;
                while ((lenght = inputStream.read(buffer)) != -1) {// 循环从输入流读取
                    // buffer字节
                    // 4.写入到指定目录flush
                    fos.write(buffer, 0, lenght);// 将读取的输入流写入到输出流
                }
                fos.flush();
                // 5.关闭输入输出流
                fos.close();
                inputStream.close();
                return true;
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // A read or write error deletes the partly written file, so a later call, which skips
            // existing files, can write it again.
            file.delete();
        } finally {
            // On the success path these close calls repeat closes already done, which has no
            // effect. They matter on the error paths.
            FileUtil.closeQuietly(fos);
            FileUtil.closeQuietly(inputStream);
        }
        return false;

    }
}
