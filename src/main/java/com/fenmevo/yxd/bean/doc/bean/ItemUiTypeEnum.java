package com.fenmevo.yxd.bean.doc.bean;

/**
 * How the document list shows its child rows.
 */
public enum ItemUiTypeEnum {
    ITEM_UI_TYPE_CONTENT(1);

    private final int itemUiType;

    ItemUiTypeEnum(int itemUiType) {
        this.itemUiType = itemUiType;
    }

    public int getItemUiType() {
        return itemUiType;
    }
}
