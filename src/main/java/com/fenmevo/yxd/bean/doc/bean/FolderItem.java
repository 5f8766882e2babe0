/*
 * A collapsible group row that collects FileInfo children under a title and tracks whether it is
 * shown expanded. getItemType gives TYPE_FOLDER, so the adapter draws it as a header.
 */
package com.fenmevo.yxd.bean.doc.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled group of files in the document list; expanding it shows its files below it.
 */
public class FolderItem implements MultiItemEntity {

    public static final int TYPE_FOLDER = 0;

    public String title;
    /**
     * Null until the first addSubItem call, so getSubItems returns null for a folder with no
     * files, and callers must check for that.
     */
    private List<FileInfo> subItems;
    private boolean expanded = false;

    public FolderItem(String title) {
        this.title = title;
    }

    public void addSubItem(FileInfo item) {
        if (subItems == null) {
            subItems = new ArrayList<>();
        }
        subItems.add(item);
    }

    public List<FileInfo> getSubItems() {
        return subItems;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    public int getItemType() {
        return TYPE_FOLDER;
    }
}
