/*
 * Holds fixed int arrays grouped under icon, list, tab, toolbar and dialog names; the class has no
 * methods, and callers read the arrays directly through its public static fields.
 */
package app.listener;

/**
 * 资源属性ID数组
 */
public final class ThemeStyleableIds {

    public static final int[] iconAttrs = {2130969100, 2130969108, 2130969166, 2130969434};

    public static final int[] listAttrs = {2130968957, 2130968958, 2130969097, 2130969101, 2130969107, 2130969109};

    public static final int[] tabAttrs = {2130968648, 2130968649, 2130968650, 2130968651};

    public static final int[] toolbarAttrs = {2130968674, 2130968747, 2130968833, 2130968834, 2130968908, 2130969095, 2130969193, 2130969201, 2130969209};

    public static final int[] dialogAttrs = {2130968637};
}
