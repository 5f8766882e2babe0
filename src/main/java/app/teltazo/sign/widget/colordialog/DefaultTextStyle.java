/*
 * Offers one shared instance that is created when the class loads and holds no state.
 */
package app.teltazo.sign.widget.colordialog;

/**
 * 手写文字的默认样式
 */
public class DefaultTextStyle {
    public static final DefaultTextStyle INSTANCE = new DefaultTextStyle();
}
