/*
 * Handles the rename dialog's confirm button. It closes the dialog, then checks the typed name for
 * being empty, already taken or containing illegal characters. If the checks pass, it renames the
 * file at dialog.position within its own folder, keeping the extension shown in the dialog. On
 * success it refreshes the adapter's file list, and in every case it shows a result toast. Nothing
 * happens beyond closing the dialog unless dialog.callback is set. The callback must be a
 * FileListAdapter.RenameDialogCallback whose adapter's changeListener is a FileListRefresher, or
 * the casts throw ClassCastException.
 */
package app.picker;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import app.ui.browser.FileListAdapter;
import app.ui.browser.FileListAdapter.RenameDialogCallback;
import app.ui.handler.FileListRefresher;
import app.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RenameConfirmListener implements View.OnClickListener {

    public final RenameDialog dialog;

    public RenameConfirmListener(RenameDialog renameDialog) {
        this.dialog = renameDialog;
    }

    @Override
    public void onClick(View view) {
        // The dialog is dismissed first, so it closes whether or not the rename succeeds.
        dialog.dialog.dismiss();
        if(dialog.callback!=null) {
            boolean isSuccessful;
            String extension = dialog.extensionText.getText().toString();
            // The name is trimmed, so input made only of spaces counts as empty.
            String name = dialog.nameInput.getText().toString().trim();
            if (name.equals("")) {
                Toast.makeText(dialog.context, "文件名不能为空", Toast.LENGTH_SHORT).show();
                isSuccessful = false;
            } else {
                // Names of non-file entries are compared with the bare name, without the extension;
                // another entry in the file's folder that has the new name plus extension also
                // counts as taken.
                List<String> filenames = new ArrayList<>();
                for (File f : dialog.files) {
                    if (!f.isFile()) {
                        filenames.add(f.getName());
                    }
                }
                File current = dialog.files.get(dialog.position);
                // The existence check is skipped when the new full name matches the current one
                // ignoring case. For example, with current "a.txt", name "A" and extension ".txt",
                // the rename is not blocked and only the case changes.
                if (!current.getName().equalsIgnoreCase(name + extension) && new File(current.getParentFile(), name + extension).exists()) {
                    filenames.add(name);
                }
                // List.contains is case-sensitive: "Docs" does not match an entry named "docs".
                if (!filenames.contains(name)) {
                    if (AppUtils.containsIllegalChars(name)) {
                        AppUtils.showCenterToast(dialog.context, "请勿输入特殊字符");
                        isSuccessful = false;
                    } else {
                        File currentFile = dialog.files.get(dialog.position);
                        // The new path is the parent's absolute path plus "/" plus name and
                        // extension. renameTo reports failure by returning false rather than
                        // throwing.
                        File renamedFile = new File(currentFile.getParentFile().getAbsolutePath() + "/" + name + extension);
                        isSuccessful = currentFile.renameTo(renamedFile);
                    }
                } else {
                    Toast.makeText(dialog.context, "文件名已存在", Toast.LENGTH_SHORT).show();
                    isSuccessful = false;
                }
            }
            String s;
            if (isSuccessful) {
                RenameDialogCallback callback = (RenameDialogCallback) dialog.callback;
                // The refresher is given the adapter's own files list to reload.
                FileListAdapter.OnFileChangeListener listener = callback.fileListAdapter.changeListener;
                ArrayList<File> list = callback.fileListAdapter.files;
                ((FileListRefresher) listener).refreshFileList(list);
                s = "重命名成功";
            } else {
                s = "重命名失败";
            }
            // This toast is shown for both outcomes. After a validation toast above, the user
            // therefore sees a second toast reading failure.
            RenameDialogCallback callback = (RenameDialogCallback) dialog.callback;
            Toast.makeText(callback.fileListAdapter.activity, s, Toast.LENGTH_SHORT).show();
        }
    }
}
