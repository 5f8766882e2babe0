package com.fenmevo.yxd.bean.doc.bean;

/**
 * Kinds of files the document scanner looks for.
 */
public enum FileTypeEnum {
    TYPE_DOC(1),
    TYPE_DOC_PDF(2);

    private final int fileType;

    FileTypeEnum(int fileType) {
        this.fileType = fileType;
    }

    public int getFileType() {
        return fileType;
    }
}
