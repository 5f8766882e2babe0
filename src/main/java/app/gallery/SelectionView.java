/*
 * Actions PickerPresenter offers its host; callers such as RemoveClickListener reach them through
 * the controller's presenter field.
 */
package app.gallery;

import android.content.Context;
import android.content.Intent;

public interface SelectionView {

    void addResults(Intent data);

    void exportPdf(Context context, final String finalPdfDirPath, final String finalFileName);

    void openPicker();

    void openPreview(int pos);

    void removeChecked();

    void start();

    void toggleItem(int pos);

    void uncheckAll();
}
