package app.ui.reorder;

/**
 * 这是一个用来在适配器中启用拖放重新排序功能的接口
 */
public interface ReorderableList {
}
