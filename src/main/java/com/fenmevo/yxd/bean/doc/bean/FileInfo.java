/*
 * Describes one local document as a list row, with plain public fields that can be set directly or
 * through setters. getItemType returns TYPE_FILE for every instance, so a multi-type adapter draws
 * it as a file row, the kind FolderItem holds as children.
 */
package com.fenmevo.yxd.bean.doc.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;

/**
 * A document found on the device. It travels back to the caller as the "fileInfo" extra, so it
 * is Serializable.
 */
public class FileInfo implements Serializable, MultiItemEntity {

    /**
     * Differs from FolderItem.TYPE_FOLDER, which is 0, and the adapter tells rows apart by these
     * two values.
     */
    public static final int TYPE_FILE = 1;

    public String fileName;
    public String fileLocalPath;
    public long fileSize;
    public boolean isDirectory;
    public long updateDate;
    /**
     * fileSuffix has a setter but no getter, so code that needs it reads the public field itself.
     */
    public String fileSuffix;
    /** One of the FileTypeEnum values (getFileType()). */
    public int fileType;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileLocalPath() {
        return fileLocalPath;
    }

    public void setFileLocalPath(String fileLocalPath) {
        this.fileLocalPath = fileLocalPath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public boolean isDirectory() {
        return isDirectory;
    }

    public void setDirectory(boolean directory) {
        isDirectory = directory;
    }

    public long getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(long updateDate) {
        this.updateDate = updateDate;
    }

    public void setFileSuffix(String fileSuffix) {
        this.fileSuffix = fileSuffix;
    }

    public int getFileType() {
        return fileType;
    }

    @Override
    public int getItemType() {
        // Constant whatever fileType holds, so pdf and other documents share one row layout.
        return TYPE_FILE;
    }
}
