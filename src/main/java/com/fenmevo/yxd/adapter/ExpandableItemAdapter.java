/*
 * Shows one flat list of MultiItemEntity in a RecyclerView, with folder rows and the files of
 * expanded folders side by side. expand inserts a folder's sub-items right after it and marks it
 * expanded. collapse removes as many entries after the folder as it has sub-items, so those
 * entries must be exactly its files. Rows are built in code as a vertical title/info pair, with
 * file rows indented further. A folder click toggles the folder, while file clicks and long
 * presses go to the listener.
 */
package com.fenmevo.yxd.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.fenmevo.yxd.bean.doc.bean.FileInfo;
import com.fenmevo.yxd.bean.doc.bean.FolderItem;
import com.fenmevo.yxd.tools.FileUtil;

import java.util.List;

/**
 * Two-level document list: FolderItem rows that expand to show their FileInfo rows right below
 * them. Expanding inserts the files into the data list itself, collapsing takes them out again.
 * While the data is empty the empty view (if set) is shown as the only row.
 */
public class ExpandableItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * A file row's click calls onFileItemClickedToOpen and its long press calls
     * onFileLongPressToDelete.
     */
    public interface OnExpandableItemAdapterListener {
        void onFileItemClickedToOpen(FileInfo fileItem);

        void onPhotoItemClickedToPreview(FileInfo fileItem);

        void onFileLongPressToDelete(FileInfo fileItem);
    }

    /**
     * Marks the single placeholder row; it must differ from every getItemType value of the
     * entities.
     */
    private static final int TYPE_EMPTY = -1;

    private final Context context;
    /**
     * Held by reference and changed in place by expand and collapse, so it must be modifiable and
     * the caller's list changes too.
     */
    private List<MultiItemEntity> data;
    /** Files the user has picked; their rows are shown as selected. */
    private final List<FileInfo> selectedFiles;
    private int itemUiType;
    private View emptyView;
    private OnExpandableItemAdapterListener listener;

    public ExpandableItemAdapter(Context context, List<MultiItemEntity> data, List<FileInfo> selectedFiles, int itemUiType) {
        this.context = context;
        this.data = data;
        this.selectedFiles = selectedFiles;
        this.itemUiType = itemUiType;
    }

    public void setOnExpandableItemAdapterListener(OnExpandableItemAdapterListener listener) {
        this.listener = listener;
    }

    public void setItemUiType(int itemUiType) {
        this.itemUiType = itemUiType;
    }

    /**
     * Redraws everything, because with empty data the row count switches between 0 and 1 depending
     * on this view.
     */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        notifyDataSetChanged();
    }

    public void setNewData(List<MultiItemEntity> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public List<MultiItemEntity> getData() {
        return data;
    }

    public void expand(int position) {
        expand(position, true);
    }

    /**
     * Inserts the files of the folder at position after it. Positions that hold no collapsed
     * folder are left alone.
     */
    public void expand(int position, boolean animate) {
        // An out-of-range position or a file row makes this a no-op.
        if (position < 0 || position >= data.size() || !(data.get(position) instanceof FolderItem)) {
            return;
        }
        FolderItem folder = (FolderItem) data.get(position);
        // Returning on an expanded folder keeps a second expand from inserting its files twice;
        // null sub-items are ignored too.
        if (folder.isExpanded() || folder.getSubItems() == null) {
            return;
        }
        folder.setExpanded(true);
        // For [F0, F1] where F0 has files a and b, expand(0) gives [F0, a, b, F1]; row 0 is
        // redrawn for its arrow and rows 1 to 2 are inserted.
        data.addAll(position + 1, folder.getSubItems());
        if (animate) {
            notifyItemChanged(position);
            notifyItemRangeInserted(position + 1, folder.getSubItems().size());
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * The caller must pass an expanded folder's position: a file row fails the cast, and the
     * sub-item count is removed from right after position. For [F0, a, b, F1], collapse(0) clears
     * entries 1 to 2 and leaves [F0, F1].
     */
    public void collapse(int position) {
        FolderItem folder = (FolderItem) data.get(position);
        folder.setExpanded(false);
        int count = folder.getSubItems() == null ? 0 : folder.getSubItems().size();
        // The subList view writes through, so clear() removes the range from data itself.
        data.subList(position + 1, position + 1 + count).clear();
        notifyItemChanged(position);
        notifyItemRangeRemoved(position + 1, count);
    }

    @Override
    public int getItemCount() {
        // Empty data gives one placeholder row when an empty view is set, otherwise none.
        if (data.isEmpty()) {
            return emptyView == null ? 0 : 1;
        }
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // While data is empty, every position is the placeholder, so data.get is never reached.
        if (data.isEmpty()) {
            return TYPE_EMPTY;
        }
        return data.get(position).getItemType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_EMPTY) {
            FrameLayout frame = new FrameLayout(context);
            // MATCH_PARENT height lets the empty view fill the list area.
            frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return new RecyclerView.ViewHolder(frame) {
            };
        }
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        // Folders get 12dp vertical and 12dp left padding; files get 10dp vertical and 28dp left,
        // so they sit indented under their folder.
        int padding = dp(viewType == FolderItem.TYPE_FOLDER ? 12 : 10);
        row.setPadding(dp(viewType == FolderItem.TYPE_FOLDER ? 12 : 28), padding, dp(12), padding);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView title = new TextView(context);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.addView(title);
        TextView info = new TextView(context);
        info.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        row.addView(info);
        return new RowHolder(row, title, info);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof RowHolder) {
            bindRow((RowHolder) holder, data.get(position));
            return;
        }
        // Only the placeholder reaches here, and it exists only while emptyView is set.
        FrameLayout frame = (FrameLayout) holder.itemView;
        frame.removeAllViews();
        // A View can have only one parent, so emptyView is detached from any earlier frame before
        // addView, which would otherwise throw IllegalStateException.
        if (emptyView.getParent() != null) {
            ((ViewGroup) emptyView.getParent()).removeView(emptyView);
        }
        frame.addView(emptyView);
    }

    private void bindRow(final RowHolder holder, MultiItemEntity item) {
        if (item instanceof FolderItem) {
            FolderItem folder = (FolderItem) item;
            int count = folder.getSubItems() == null ? 0 : folder.getSubItems().size();
            // The arrow follows the current expanded flag; expand and collapse redraw the row
            // through notifyItemChanged.
            holder.title.setText((folder.isExpanded() ? "▼ " : "▶ ") + folder.title);
            holder.info.setText(count + " 个文件");
            // Folder rows are never marked selected; only file rows use the selected state.
            holder.itemView.setSelected(false);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time because inserts and removals shift rows
                    // after they were bound.
                    int position = holder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    if (((FolderItem) data.get(position)).isExpanded()) {
                        collapse(position);
                    } else {
                        expand(position);
                    }
                }
            });
            // Clears any long-click listener, so a long press on a folder does nothing.
            holder.itemView.setOnLongClickListener(null);
            return;
        }
        final FileInfo file = (FileInfo) item;
        holder.title.setText(file.getFileName());
        // Shows the formatted size, two spaces, then the update date as "yyyy-MM-dd HH:mm".
        holder.info.setText(FileUtil.FormetFileSize(file.getFileSize()) + "  "
                + DateFormat.format("yyyy-MM-dd HH:mm", file.getUpdateDate()));
        // Selection uses List.contains, so it depends on FileInfo's equals; a null list means no
        // row is selected.
        holder.itemView.setSelected(selectedFiles != null && selectedFiles.contains(file));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFileItemClickedToOpen(file);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onFileLongPressToDelete(file);
                }
                // Returning true consumes the long press, so the click listener does not fire as
                // well.
                return true;
            }
        });
    }

    /**
     * Converts dp to pixels with the screen density and truncates; at density 2.0, 12dp becomes
     * 24px.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    public static class RowHolder extends RecyclerView.ViewHolder {
        public final TextView title;
        public final TextView info;

        public RowHolder(View itemView, TextView title, TextView info) {
            super(itemView);
            this.title = title;
            this.info = info;
        }
    }
}
