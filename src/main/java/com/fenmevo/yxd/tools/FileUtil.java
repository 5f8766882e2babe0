/*
 * File helpers for the app's documents. They read files into byte arrays, write bytes to a path
 * while creating its parent folders, and delete single files, folder trees and cache folders under
 * the yxd directory of SdTool.getSDPath(). They also format sizes, build FileInfo records from
 * File objects and unpack the first zip entry of image data. Most methods print exceptions and
 * signal failure with null or false; uncompressImage rethrows a generic Exception instead.
 * closeQuietly is the shared close helper used here and by AssetsCopyToSDcard.
 */
package com.fenmevo.yxd.tools;

import android.content.Context;

import com.fenmevo.yxd.bean.doc.bean.FileInfo;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.util.zip.ZipInputStream;

import org.melrodex.pdfdroid.analysis.FileUtils;

public class FileUtil {


    /**
     * 文件读取
     *
     * @param file
     * @return 字节数组
     */
    public static byte[] readFile(File file) {
        RandomAccessFile randomAccessFile = null;
        byte[] mbBuffer = null;
        try {
            randomAccessFile = new RandomAccessFile(file, "r");
            // The array is sized from the file length cast to int. If opening fails, null is
            // returned; if reading fails after allocation, the zero-filled or partly filled array
            // is returned.
            mbBuffer = new byte[(int) randomAccessFile.length()];// 数组中内容为零
            randomAccessFile.readFully(mbBuffer);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(randomAccessFile);
        }
        return mbBuffer;
    }


    /**
     * @param closeable
     */
    public static void closeQuietly(Closeable closeable) {
        // Null is accepted and close errors are printed, not thrown, so it can run in finally
        // blocks without replacing an earlier exception.
        try {
            if (closeable != null)
                closeable.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads the whole source through FileUtils.getPDFFileData and passes the bytes to
     * writeFile(String, byte[]), which creates destPath's folders.
     */
    public static boolean writeFile(String srcPath, String destPath) {
        File file = new File(srcPath);
        byte[] byteArray = FileUtils.getPDFFileData(file);
        return writeFile(destPath, byteArray);

    }
    /**
     * Name, path, length, directory flag and last-modified time come straight from f. The suffix
     * is set only for a non-empty name.
     */
    public static FileInfo getFileInfoFromFile(File f){
        FileInfo fileInfo = new FileInfo();
        fileInfo.setFileName(f.getName());
        fileInfo.setFileLocalPath(f.getPath());
        fileInfo.setFileSize(f.length());
        fileInfo.setDirectory(f.isDirectory());
        fileInfo.setUpdateDate(f.lastModified());
        String fileName = f.getName();
        if (fileName.length()>0){
            String suffix = getFileSuffixFromFileName(fileName);
            fileInfo.setFileSuffix(suffix);
        }

        return fileInfo;
    }
    public static String getFileSuffixFromFileName(String fileName){
        if(fileName==null || fileName=="")
            return "";
        else{
            // A dot at index 0 gives no suffix, so ".nomedia" returns "", while "a.tar.gz" returns
            // "gz".
            int index = fileName.lastIndexOf(".");
            if(index>0)
                return fileName.substring(index+1);
            else
                return "";
        }

    }
    /**
     * 验证扩展名是否正确
     *
     * @param fileName 文件名
     * @param suffixs  验证扩展名集合
     * @return 合格为true，不合格为false
     */
    public static boolean checkSuffix(String fileName, String[] suffixs) {
        for (String suffix : suffixs) {
            // Only the name is lower-cased, so suffixes must be passed in lower case. For example,
            // "doc.PDF" matches ".pdf" but not ".PDF", and an empty suffixs array gives false.
            if (fileName != null && fileName.toLowerCase().endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 确定文件是否存在
     *
     * @param filePath 文件路径
     * @return 存在为true，否则为false
     */
    public static boolean isFileExits(String filePath) {
        // Null or empty paths give false without touching the file system.
        return !(filePath == null || filePath.length() <= 0) && new File(filePath).exists();
    }

    /**
     * 格式化输出文件大小
     *
     * @param fileLenth
     * @return
     */
    public static String FormetFileSize(long fileLenth) {
        String fileSizeString = "";
        // The "#.00" pattern always prints two decimals and drops a leading zero, so 512 gives
        // "512.00B" and 1536 gives "1.50KB". Zero is caught first because the pattern would print
        // ".00".
        DecimalFormat df = new DecimalFormat("#.00");
        if (fileLenth == 0)
            return "0B";
        // The thresholds are powers of 1024: 1048576 is 1024 squared and 1073741824 is 1024 cubed.
        if (fileLenth < 1024) {
            fileSizeString = df.format((double) fileLenth) + "B";
        } else if (fileLenth < 1048576) {
            fileSizeString = df.format((double) fileLenth / 1024) + "KB";
        } else if (fileLenth < 1073741824) {
            fileSizeString = df.format((double) fileLenth / 1048576) + "MB";
        } else {
            fileSizeString = df.format((double) fileLenth / 1073741824) + "GB";
        }
        return fileSizeString;
    }

    public static Boolean writeFile(String fileName, byte[] fileData) {
        try {

            // Each prefix before the last "/" is created with mkdir, one level at a time. For
            // example, "/a/b/c.pdf" splits into "", "a", "b" and "c.pdf", so "/", "/a/" and
            // "/a/b/" are checked and created in turn.
            java.lang.String[] str = fileName.split("/");

            java.lang.String path = "";
            for (int i = 0; i < str.length - 1; i++) {
                path += str[i] + "/";
                File createfile = new File(path);
                if (!createfile.exists()) {
                    File newfile = new File(path);
                    newfile.mkdir();
                }

            }

            File createfile = new File(fileName);

            if (!createfile.exists()) {
                File newfile = new File(fileName);
                newfile.createNewFile();

            }

            File file = new File(fileName);

            FileOutputStream out = null;
            BufferedOutputStream bs = null;

            try {
                // FileOutputStream truncates existing content, so the bytes replace the file
                // instead of being appended.
                out = new FileOutputStream(file);
                bs = new BufferedOutputStream(out);
                bs.write(fileData);
                bs.flush();

                // true is returned only after the write and flush succeed. A failure returns false
                // from the inner catch.
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (bs != null) {
                    try {
                        bs.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }


    public static byte[] readFileByte(String path) {
        File file = new File(path);
        byte[] buffer = null;
        try {
            if (file.exists()) {
                // A missing file gives null. Otherwise the array is sized from file.length() and
                // filled by one read call.
                FileInputStream in = new FileInputStream(file);
                try {
                    // 实例化数组
                    buffer = new byte[(int) file.length()];
                    // 将文件内容读到数组中
                    in.read(buffer);
                } finally {
                    closeQuietly(in);
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buffer;
    }


    public static void deletesingleFile(File file) {
        try {
            // Errors are printed, not thrown, and the result of delete is not reported.
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Uses deletecacheFile, so the files inside are deleted but the video folder and its
     * subfolders stay.
     */
    public static void deleteVideocacheFile() {
        deletecacheFile(new File(SdTool.getSDPath()+"/yxd/video"));

    }

    public static void deletephonecacheFile() {
        deletecacheFile(new File(SdTool.getSDPath()+"/yxd/photo/"));
    }

    /**
     * Unlike the video and photo cleanups, this removes the pdf folder itself as well, through
     * deleteDir.
     */
    public static void deletepdfcacheFile() {
        deleteDir(new File(SdTool.getSDPath()+"/yxd/pdf"));
    }

    /**
     * Removes the apk folder and everything in it, but only when the folder exists.
     */
    public static void deleteApkFile() {
        File file = new File(SdTool.getSDPath() + "/yxd/apk");
        if(file.exists()){
            deleteDir(file);
        }
    }


    /**
     * 递归删除文件夹
     *
     * @param file
     */
    public static void deleteDir(File file) {
        // Children are deleted before their folder because File.delete removes only empty
        // directories. The final delete then removes the file or the emptied folder.
        if (file.isFile()) {
            file.delete();
        } else {
            if (file.exists()) {
                File files[] = file.listFiles();
                for (File f : files) {
                    deleteDir(f);
                }

            }
        }
        file.delete();
    }


    /**
     * Deletes every file in the tree but leaves all folders in place, including the top one. A
     * path that is not a directory is left alone.
     */
    public static void deletecacheFile(File file) {
        try {
            if (file.isDirectory()) {
                File files[] = file.listFiles();
                // listFiles returns null on an I/O error, and an empty folder has nothing to
                // delete, so both cases do nothing.
                if (files == null || files.length == 0) {

                } else {
                    for (File f : files) {
                        if (f.isFile()) {
                            f.delete();
                        } else {
                            deletecacheFile(f);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * uncompress the compressed image data
     *
     * @param compressed the data need to be decompressed
     * @return the byte array that has been decompressed,then use the new
     * String(byte[] bytes,int a,int b) to get result
     * @throws Exception
     */
    public static byte[] uncompressImage(byte[] compressed) throws Exception {
        try {
            // Input must be at least 16 bytes. They are treated as a header, and the zip stream
            // starts right after them; shorter input throws and is rethrown as the generic
            // exception.
            int bytesRead, offset;
            byte[] outBuffer = new byte[8192];
            ByteArrayOutputStream baos = null;

            // Wrap the first 16 bytes in a string and look for the zip header.
            String data = new String(compressed, 0, 16);
            if ((offset = data.indexOf(0)) > 0)// if find Zip header
            {
                // Data before the zip header.
                data.substring(0, offset);
            }

            // Extract the input data.
            ZipInputStream zipIn = new ZipInputStream(new ByteArrayInputStream(
                    compressed, 16, compressed.length - 16));

            // Read the first zip entry.
            byte[] zipData = null;
            // Only the first zip entry is unpacked. With no entry, null is returned.
            if (zipIn.getNextEntry() != null) {
                // Read this entry.
                baos = new ByteArrayOutputStream(500000);
                while ((bytesRead = zipIn.read(outBuffer)) != -1) {
                    baos.write(outBuffer, 0, bytesRead);
                }
                baos.close();
                zipData = baos.toByteArray();
            }

            zipIn.close();

            // Return decompressed image data.
            return zipData;
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any failure, including a corrupt zip, is rethrown with one fixed message. The cause
            // is printed but not attached.
            throw new Exception("Incorrect compressed image file.");
        }
    }


    /**
     * Always the same pic.png in app-private storage, so every caller gets the same path.
     */
    public static File getSaveFile(Context context) {
        return new File(context.getFilesDir(), "pic.png");
    }

    /**
     * Uses binary units with two decimals, so 1536 bytes gives "1.50KB". String.format follows the
     * default locale, so the decimal mark may be a comma. Directories and missing files give null.
     */
    public static String generateSize(File file) {
        if (file.isFile()) {
            long size = file.length();
            if (size < 1024) {
                return size + "B";
            } else if (size >= 1024 && size < 1024 * 1024) {
                return String.format("%.2fKB", ((double) size) / 1024);
            } else if (size >= 1024 * 1024 && size < 1024 * 1024 * 1024) {
                return String.format("%.2fMB", ((double) size) / (1024 * 1024));
            } else if (size >= 1024 * 1024 * 1024) {
                return String.format("%.2fGB", ((double) size) / (1024 * 1024 * 1024));
            }
        }
        return null;
    }


    public static int getResourceIdByFileType(Context context, int dilType) {
        return 0;
    }
}
