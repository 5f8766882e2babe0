/*
 * Holds the state of a rename dialog: the context, the file list, the index of the file being
 * renamed and an AlertDialog. The confirm and cancel listeners read these public fields directly.
 * The constructor fills in only the context, files, position, dialog and spaceFilter; the views,
 * buttons and callback stay null until they are assigned.
 */
package app.picker;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.util.List;

public class RenameDialog {

    //region Fields(字段)
    public Context context;
    public AlertDialog dialog;
    public EditText nameInput;
    public TextView extensionText;
    public Button confirmButton,cancelButton;
    public RenameCallback callback;
    public InputFilter spaceFilter;
    public List<File> files;
    public int position;
    //endregion

    //region Init(初始化)
    public RenameDialog(Context c, List<File> files, int position) {
        // Returning "" discards the incoming text and returning null accepts it unchanged. Only a
        // source equal to the single string " " is dropped, so longer input containing spaces
        // passes through.
        this.spaceFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (source.equals(" ")) return "";
                return null;
            }
        };
        this.context = c;
        this.files = files;
        this.position = position;
        // create builds the dialog without showing it.
        this.dialog = new AlertDialog.Builder(this.context).create();
    }
    //endregion


    public interface RenameCallback {
    }
}
