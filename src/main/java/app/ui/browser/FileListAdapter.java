/*
 * Backs a list of File rows and keeps the list sorted by the app-wide sort mode each time the data
 * changes. Folder rows show a child count, and file rows show a size plus share, more and apply
 * buttons. Each row also has an overflow popup. Moving takes two steps: selectMoveTarget records a
 * source path in movePath, then move-here on a folder row moves that source into it and clears
 * movePath. actionListener and changeListener are cast to MenuDialogShower and FileListRefresher
 * when used, so they must be set to those types before the matching buttons are tapped.
 */
package app.ui.browser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmevo.yxd.R;

import app.ui.handler.FileListRefresher;
import app.ui.handler.MenuDialogShower;
import app.picker.CancelClickListener;
import app.picker.RenameConfirmListener;
import app.picker.RenameDialog;
import app.files.sort.FileNameComparator;
import app.files.sort.FileSizeComparator;
import app.files.sort.FileDateComparator;
import app.util.AppUtils;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.melrodex.AnySignApp;

/**
 * Lists files and folders; each row has a popup menu to rename, move and delete.
 */
public class FileListAdapter extends BaseAdapter {

    /**
     * Receives the actions of the row buttons.
     */
    public interface FileActionListener {
        /**
         * getView sends 1 for the more button and 3 for the apply button, each with the row's
         * position.
         */
        void handleMenuAction(int action, int pos);
    }

    /**
     * Gets the file list after a move.
     */
    public interface OnFileChangeListener {
        void refreshFileList(ArrayList<File> files);
    }

    /**
     * Rename callback of this adapter; the rename dialog reaches the adapter through it.
     */
    public static class RenameDialogCallback implements RenameDialog.RenameCallback {
        public final FileListAdapter fileListAdapter;

        public RenameDialogCallback(FileListAdapter fileListAdapter) {
            this.fileListAdapter = fileListAdapter;
        }
    }

    /**
     * Click handler of a row's overflow button and of its popup's items; it remembers which row
     * opened the popup so the later item click acts on that row.
     */
    public class FileMenuHandler implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
        /**
         * Row position read from the button's tag at click time; it is null until the first click.
         */
        public Integer selectedPosition;
        @Override
        public void onClick(View v) {
            // getView tags each overflow button with its row position as an Integer, which is
            // unboxed here for files.get.
            selectedPosition=(Integer)v.getTag();
            PopupMenu menu = new PopupMenu(activity, v);
            menu.inflate(R.menu.file_list_popup_menu);
            // When the popup closes, rotates the button back from 180 to 0 degrees around its
            // centre, undoing the turn started below.
            menu.setOnDismissListener(new PopupMenu.OnDismissListener() {
                @Override
                public void onDismiss(PopupMenu menu) {
                    RotateAnimation ra = new RotateAnimation(180, 0,
                            RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                            RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                    ra.setDuration(200);
                    ra.setFillAfter(true);
                    v.startAnimation(ra);
                }
            });
            menu.setOnMenuItemClickListener(this);
            // Share is hidden in this popup on every show.
            MenuItem moreShareItem = menu.getMenu().findItem(R.id.more_share);
            moreShareItem.setVisible(false);
            MenuItem moveConfirmItem = menu.getMenu().findItem(R.id.more_move_confirm);
            // Move-here shows only when a move source is pending and the tapped row is a folder;
            // for example, with movePath "/a/x.pdf" and a folder row "/b", it is shown.
            if(movePath.isEmpty() || movePath.equals("") || !files.get(selectedPosition).isDirectory()) {
               moveConfirmItem.setVisible(false);
            }else{
                moveConfirmItem.setVisible(true);
            }

            // Hides move-to-root for items already directly inside rootPath. The parent's absolute
            // path is compared as text, so rootPath must be in the same absolute form, with no
            // trailing separator, to match.
            if(files.get(selectedPosition).getParentFile().getAbsolutePath().trim().equals(rootPath)){
                MenuItem moveRoot = menu.getMenu().findItem(R.id.more_move_to_root);
                moveRoot.setVisible(false);
            }
            // Turns the button half a turn, with fillAfter, so it stays turned while the popup is
            // open.
            RotateAnimation ra = new RotateAnimation(0, 180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            ra.setDuration(200);
            ra.setFillAfter(true);
            v.startAnimation(ra);
            menu.show();
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Each branch acts on selectedPosition, the row whose button opened this popup, and
            // the method returns true to mark the item click handled.
            switch (item.getItemId()) {
                case R.id.more_rename:
                    showRenameDialog(selectedPosition);
                    break;
                case R.id.more_move_to_root:
                    // A folder goes through moveDirectory and a file through moveFile, both into
                    // rootPath; the list is refreshed only when the move returns true.
                    File f=new File(files.get(selectedPosition).getAbsolutePath());
                    if(f.isDirectory()){
                         if(moveDirectory(files.get(selectedPosition).getAbsolutePath(),rootPath)){
                                ((FileListRefresher) changeListener).refreshFileList(files);
                         }
                    }else{
                        if(moveFile(files.get(selectedPosition).getAbsolutePath(),rootPath)){
                            ((FileListRefresher) changeListener).refreshFileList(files);
                         }
                    }
                    break;
                case R.id.more_move:
                    selectMoveTarget(selectedPosition);
                    break;
                case R.id.more_move_confirm:
                    // Moves the pending source into the tapped folder. Whether to move a folder or
                    // a file is decided by the source, not by the target.
                    File moveSource=new File(movePath);
                    // Refuses when the source is the tapped folder itself, showing a toast and
                    // keeping movePath set; a folder moved into its own sub-folder is refused
                    // inside moveDirectory instead.
                    if(movePath.equals(files.get(selectedPosition).getAbsolutePath())){
                        Toast toast = Toast.makeText(activity,"目录未发生改变，无法移动",Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        return true;
                    }else {
                        if (moveSource.isDirectory()) {
                            if (moveDirectory(movePath, files.get(selectedPosition).getAbsolutePath())) {
                                ((FileListRefresher) changeListener).refreshFileList(files);
                                // Cleared only after a successful move, so a failed move keeps the
                                // source pending and move-here stays offered for another try.
                                movePath = "";
                            }
                        } else {
                            if (moveFile(movePath, files.get(selectedPosition).getAbsolutePath())) {
                                ((FileListRefresher) changeListener).refreshFileList(files);
                                movePath = "";
                            }
                        }
                    }
                    break;
                case R.id.more_remove:
                    confirmDelete(selectedPosition);
                    break;
                case R.id.more_share:
                    AppUtils.shareFile(activity, files.get(selectedPosition));
                    break;
                default:
                    break;
            }

            return true;
        }
    }

    /**
     * Rows in display order; sortFiles reorders this list in place, so the list the caller passed
     * to the constructor or to setFiles is sorted too.
     */
    public ArrayList<File> files;
    public Activity activity;
    public FileActionListener actionListener;
    public OnFileChangeListener changeListener;
    public FileMenuHandler menuHandler;
    /**
     * Folder that move-to-root targets, also compared with each row's parent path to hide that
     * item.
     */
    public String rootPath;
    /**
     * Absolute path of an item waiting to be moved, or empty when none is pending.
     */
    public String movePath="";
    public FileListAdapter(final Activity activity, final ArrayList<File> files,
                           final String rootPath) {
        this.activity = activity;
        this.files = files;
        this.rootPath=rootPath;
        // getView replaces this on every call, so each row's overflow button ends up with its own
        // handler.
        this.menuHandler = new FileMenuHandler();
    }
    /**
     * Only records the row's path as the source and shows a toast asking for a target folder;
     * nothing moves until move-here is chosen on a folder row.
     */
    public void selectMoveTarget(int position){
        movePath=files.get(position).getAbsolutePath();
        Toast toast=Toast.makeText(activity, "请选择需要移动至的文件夹", Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER  , 0, 0);
        toast.show();
    }
    /**
     * Moves folder source into targetDir as targetDir/<name>; for example "/a/docs" into "/b" becomes
     * "/b/docs". It returns false if the source is not an existing folder, the target is the source
     * or lies inside it, or the new folder cannot be created. The results of the child moves are
     * not checked. If any child stays behind, the final delete fails and the result is false, while
     * the children already moved stay at the target.
     */
    public boolean moveDirectory(final String source, final String targetDir) {
        File sourcePath = new File(source);
        if (sourcePath.exists() && sourcePath.isDirectory()) {
            File targetFolder =new File(targetDir);
            String sourceAbs = sourcePath.getAbsolutePath();
            String targetAbs = targetFolder.getAbsolutePath();
            // Stops a folder from moving into itself or below itself; adding the separator keeps
            // "/a/docs2" from counting as inside "/a/docs".
            if (targetAbs.equals(sourceAbs) || targetAbs.startsWith(sourceAbs + File.separator)) {
                return false;
            }
            // The result of mkdirs is ignored here; if the target still does not exist, the
            // destPath check below returns false.
            if (!targetFolder.exists()){
                targetFolder.mkdirs();
            }
            File destPath;

            if(sourcePath.isDirectory()){
                // The destination keeps the folder's name; if a folder with that name already
                // exists there, mkdirs leaves it in place, exists() is true, and the children are
                // moved into it.
                destPath=new File(targetDir+File.separator+sourcePath.getName());
                destPath.mkdirs();
                if(!destPath.exists()){
                    return false;
                }
            }else{
                destPath = new File(targetDir);
            }
            // Files are renamed into destPath and sub-folders recurse with destPath as their
            // target, so the tree is rebuilt depth first and each emptied folder is deleted on the
            // way back up.
            for (File file : sourcePath.listFiles()) {
                if (file.isFile()) {
                    moveFile(file.getAbsolutePath(),destPath.getAbsolutePath());
                } else if (file.isDirectory()) {
                    // the call itself adds the folder's name to the target
                    moveDirectory(file.getAbsolutePath(),destPath.getAbsolutePath());
                }
            }
            // delete removes only an empty folder, so this is true only when every child has left
            // the source.
            return sourcePath.delete();
        } else {
            return false;
        }
    }
    /**
     * Moves one file into folder targetDir and keeps its name; for example "/a/x.pdf" into "/b"
     * becomes "/b/x.pdf". renameTo does not copy, so across file systems it may return false and
     * leave the file where it was.
     */
    public boolean moveFile(final String source,final String targetDir){
        File sourcePath = new File(source);
        // Only an existing regular file is moved; a folder or a missing path returns false without
        // creating the target.
        if (sourcePath.exists() && sourcePath.isFile()) {
            File destPath =new File(targetDir);
            // Creates the target folder first so renameTo has a parent to move into.
            if (!destPath.exists()){
                destPath.mkdirs();
            }
            return sourcePath.renameTo(new File(targetDir+File.separator+sourcePath.getName()));
        }else{
            return false;
        }
    }
    /**
     * Asks before deleting the row's file or folder. On confirm, it deletes it from disk, drops it
     * from the list and redraws the rows.
     */
    public void confirmDelete(final int position) {
        // Captured now so that the confirm tap removes this same File, even if the rows are
        // re-sorted before the tap.
        final File file = files.get(position);
        // 获取屏幕宽
        Display display = activity.getWindowManager().getDefaultDisplay();
        Window dialogWindow = new AlertDialog.Builder(activity)
                .setTitle("提醒")
                .setMessage("你确认删除" + file.getName() + "吗(不可逆)?")
                .setNegativeButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog,
                                                final int which) {
                                AppUtils.deleteRecursively(file);
                                // Removed by object rather than index, for the reason given at the
                                // capture above; notifyDataSetChanged then re-sorts before
                                // redrawing.
                                files.remove(file);
                                notifyDataSetChanged();
                                Toast.makeText(activity, file.getName() + " 删除成功", Toast.LENGTH_SHORT).show();
                            }
                        }).setPositiveButton("取消", null).show().getWindow();
        // The window is read after show(); its width is set to 95% of the screen width, so a 1080
        // px screen gives 1026 px.
        WindowManager.LayoutParams params =dialogWindow.getAttributes();
        params.width = (int) (display.getWidth()*0.95);
        params.gravity= Gravity.CENTER;
        dialogWindow.setAttributes(params);
    }

    /**
     * Builds the rename dialog for the row's position and shows it, then puts the rename layout
     * into its window and wires the views. The views are looked up only after setContentView,
     * since they do not exist in the window before it.
     */
    public void showRenameDialog(int position) {

        AppUtils.logVerbose(position+"");
        RenameDialog dialog = new RenameDialog(activity, files, position);
        dialog.callback = new RenameDialogCallback(this);
        AlertDialog alertDialog = dialog.dialog;
        // If RenameDialog built no AlertDialog, nothing is shown or wired, but the list is still
        // re-sorted below.
        if (alertDialog != null) {
            alertDialog.show();
            dialog.dialog.getWindow().setContentView(R.layout.dialog_rename_file);
            dialog.confirmButton = dialog.dialog.getWindow().findViewById(R.id.btn_dlg_rename_confirm);
            dialog.cancelButton = dialog.dialog.getWindow().findViewById(R.id.btn_dlg_rename_cancle);
            dialog.nameInput = dialog.dialog.getWindow().findViewById(R.id.et_dlg_rename);
            dialog.extensionText = dialog.dialog.getWindow().findViewById(R.id.tv_dlg_file_type);
            if (dialog.files.get(dialog.position).isFile()) {
                // shows the lower-case extension next to the name field
                String name = dialog.files.get(dialog.position).getName();
                String extension;
                if (name.contains(".")) {
                    // Splitting on a literal dot takes the text after the last one; for example,
                    // "Report.Final.PDF" gives "pdf" and the label shows ".pdf".
                    String[] parts = name.split("\\.");
                    extension = parts[parts.length - 1].toLowerCase();
                } else {
                    extension = null;
                }
                dialog.extensionText.setText(extension == null ? "" : "." + extension);
            } else {
                // Folders have no extension, so the label is emptied and hidden.
                dialog.extensionText.setText("");
                dialog.extensionText.setVisibility(View.GONE);
            }
            // Applies only the dialog's spaceFilter; setFilters replaces any filters the field
            // already had.
            dialog.nameInput.setFilters(new InputFilter[]{dialog.spaceFilter});
            dialog.confirmButton.setOnClickListener(new RenameConfirmListener(dialog));
            dialog.cancelButton.setOnClickListener(new CancelClickListener(dialog));
            // Clearing these flags lets the dialog window take focus and the soft keyboard, and
            // the input mode then opens the keyboard when the window shows.
            dialog.dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            dialog.dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        // Re-sorts and redraws the current list right after the dialog opens; the rename itself
        // completes through the dialog's own button listeners.
        setFiles(files);
    }

    /**
     * Swaps in a new list, sorts it by the current mode and returns its items as an array in the
     * new display order.
     */
    public File[] setFiles(final ArrayList<File> newFiles) {
        files = newFiles;
        sortFiles();
        sortFiles();
        // Calls the base notify directly, because the override would sort the just-sorted list
        // again.
        super.notifyDataSetChanged();
        File[] sortedFiles = new File[files.size()];
        for (int row = 0; row < sortedFiles.length; row++) {
            sortedFiles[row] = files.get(row);
        }
        return sortedFiles;
    }

    /**
     * Only stores the mode; the list is re-sorted the next time sortFiles runs, through setFiles
     * or notifyDataSetChanged.
     */
    public void setSortWay(int sortWay) {
        AnySignApp.sortWay = sortWay;
    }

    /**
     * Codes 1-4 sort by name, 5-8 by size and 9-12 by date, each group covering the four
     * combinations of the comparator's two flags. Any other code leaves comparator null, and
     * Collections.sort then uses File's natural order, which compares path names.
     */
    public final void sortFiles() {
        Comparator<File> comparator = null;
        switch (AnySignApp.sortWay) {
            case 1:
                comparator = new FileNameComparator(true, true);
                break;
            case 2:
                comparator = new FileNameComparator(false, true);
                break;
            case 3:
                comparator = new FileNameComparator(true, false);
                break;
            case 4:
                comparator = new FileNameComparator(false, false);
                break;
            case 5:
                comparator = new FileSizeComparator(true, true);
                break;
            case 6:
                comparator = new FileSizeComparator(false, true);
                break;
            case 7:
                comparator = new FileSizeComparator(true, false);
                break;
            case 8:
                comparator = new FileSizeComparator(false, false);
                break;
            case 9:
                comparator = new FileDateComparator(true, true);
                break;
            case 10:
                comparator = new FileDateComparator(false, true);
                break;
            case 11:
                comparator = new FileDateComparator(true, false);
                break;
            case 12:
                comparator = new FileDateComparator(false, false);
                break;
            default:
                break;
        }
        Collections.sort(files, comparator);
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(final int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // Ids are positions, so they change whenever the list is re-sorted.
        return position;
    }

    @Override
    public View getView(final int position, final View convertView,
                        final ViewGroup parent) {
        final File file = files.get(position);
        // Gives this row a new handler; the row it acts on comes from the button's tag when
        // tapped.
        menuHandler = new FileMenuHandler();
        View layout = convertView;
        FileViewHolder holder = null;
        // Row views are inflated once and then reused; the holder kept in the view's tag avoids
        // repeated lookups. Every field below is reset because a reused row may still show another
        // file's values.
        if (convertView == null) {
            layout = LayoutInflater.from(activity).inflate(R.layout.list_file_cell, null);
            holder = new FileViewHolder(layout);
            layout.setTag(holder);
        } else {
            holder = (FileViewHolder) layout.getTag();
        }
        // Folders hide the share, more and apply buttons and show a child count; files show the
        // buttons and a size.
        if (file.isDirectory()) {
            holder.shareText.setVisibility(View.GONE);
            holder.moreText.setVisibility(View.GONE);
            holder.applyText.setVisibility(View.GONE);
            holder.icon.setImageDrawable(activity.getDrawable(R.mipmap.folder));
            holder.sizeText.setText("文件夹");
            holder.childCountText.setVisibility(View.VISIBLE);
        } else {
            holder.shareText.setVisibility(View.VISIBLE);
            holder.moreText.setVisibility(View.VISIBLE);
            holder.applyText.setVisibility(View.VISIBLE);
            holder.icon.setImageDrawable(activity.getDrawable(R.mipmap.file_pdf));
            // Size uses 1024-based units with two decimals: under 1024 bytes it shows plain bytes,
            // 2048 shows 2.00KB, 5,242,880 shows 5.00MB, and 1024^3 bytes and up show GB. A path
            // that is not a regular file gets null text.
            holder.sizeText.setText(file.isFile() ? (file.length() < 1024 ? file.length() + "B" : (file.length() >= 1024 && file.length() < 1048576 ? String.format("%.2fKB", file.length() / (double) 1024) : (file.length() >= 1048576 && file.length() < 1073741824 ? String.format("%.2fMB", file.length() / (double) 1048576) : (file.length() >= 1073741824 ? String.format("%.2fGB", file.length() / (double) 1073741824) : null)))) : null);
            holder.childCountText.setVisibility(View.GONE);
        }
        // This Integer tag is what FileMenuHandler.onClick reads to know the row.
        holder.moreButton.setTag(Integer.valueOf(position));
        // Modification time is shown as year-month-day with 24-hour time in the device's time
        // zone.
        final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        AppUtils.logVerbose("filepath:" + file.getAbsolutePath());
        holder.nameText.setText(file.getName());
        holder.timeText.setText(dateFormat.format(new Date(file.lastModified())));
        holder.moreButton.setOnClickListener(menuHandler);
        // counts the sub-folders and the files of type 0
        int childCount = 0;
        if (file.isDirectory()) {
            // listFiles returns null when the folder cannot be listed, and the count then stays 0.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    if (AppUtils.getFileType(child.getAbsolutePath()) == 0 || child.isDirectory()) {
                        childCount++;
                    }
                }
            }
        }
        // Set for files too, where the view is hidden, so a reused row never keeps an old count.
        holder.childCountText.setText(Integer.toString(childCount));
        // More hands action 1 and apply hands action 3, each with this row's position, to
        // actionListener.
        holder.moreText.setOnClickListener(new View.OnClickListener() {
                                               @Override
                                               public void onClick(View view) {
                                                   ((MenuDialogShower) actionListener).handleMenuAction(1, position);
                                               }
                                           }
        );
        // Share sends the file at this position straight to the share helper, without going
        // through actionListener.
        holder.shareText.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    AppUtils.shareFile(activity, files.get(position));
                                                }
                                            }
        );
        holder.applyText.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    ((MenuDialogShower) actionListener).handleMenuAction(3, position);
                                                }
                                            }
        );
        return layout;
    }


    @Override
    public void notifyDataSetChanged() {
        sortFiles();
        super.notifyDataSetChanged();
    }


    /**
     * Holds a row's views, looked up once when the row is inflated and kept while the view is
     * reused.
     */
    public static class FileViewHolder {

        public ImageView icon;
        public TextView nameText;
        public TextView sizeText;
        public TextView childCountText;
        public TextView timeText;
        public ImageButton moreButton;
        public TextView moreText, shareText, applyText;

        public FileViewHolder(final View layout) {
            icon = layout.findViewById(R.id.file_image);
            nameText = layout.findViewById(R.id.file_name);
            sizeText = layout.findViewById(R.id.file_size);
            childCountText = layout.findViewById(R.id.file_son_size);
            timeText = layout.findViewById(R.id.file_time);
            moreButton = layout.findViewById(R.id.file_more);
            moreText = layout.findViewById(R.id.ivMore);
            shareText = layout.findViewById(R.id.ivShare);
            applyText = layout.findViewById(R.id.ivApply);
        }
    }
}
