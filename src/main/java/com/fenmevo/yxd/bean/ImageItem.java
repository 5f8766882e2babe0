package com.fenmevo.yxd.bean;

import java.io.Serializable;

/**
 * One picked image of the PDF page list: its file path and whether it is checked.
 */
public class ImageItem implements Serializable {

    private String path;
    private boolean check;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
