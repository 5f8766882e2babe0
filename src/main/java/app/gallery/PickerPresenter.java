/*
 * Manages a grid of chosen images: the user adds them through the Matisse picker, checks, removes,
 * reorders and previews them, and exports them as an A4 PDF. Every method reads or changes the
 * shared SelectionState list and then casts the host view to ImageBrowserController to refresh its
 * adapter and counters. The constructor registers this object as the controller's presenter. start
 * creates the adapter that toggleItem, removeChecked, addResults and uncheckAll later notify, and
 * those calls dereference it.
 */
package app.gallery;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.fenmevo.yxd.activity.ImagePreviewActivity;
import com.fenmevo.yxd.bean.ImageItem;
import com.fenmevo.yxd.tools.FileUtil;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;

import app.ui.browser.ImageAdapter;
import app.ui.reorder.ItemTouchCallback;
import app.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

public class PickerPresenter implements SelectionView {

    public SelectionState state;
    public PickerHost view;

    /**
     * view must be an ImageBrowserController, or the cast throws ClassCastException. Setting
     * presenter here lets the controller's listeners, such as RemoveClickListener, reach this
     * object.
     */
    public PickerPresenter(SelectionState state, PickerHost view) {
        super();
        ((ImageBrowserController) view).presenter = this;
        this.state = state;
        this.view = view;
    }

    /**
     * Flips the flag on item pos and moves selectedCount by one in the same direction. For
     * example, checking an unchecked item when the count is 2 gives 3, and the controller then
     * shows 3. A pos outside the list throws IndexOutOfBoundsException.
     */
    @Override
    public void toggleItem(int pos) {
        boolean checked = !state.selectedImages.get(pos).isCheck();
        state.selectedImages.get(pos).setCheck(checked);
        ((ImageBrowserController) view).adapter.notifyDataSetChanged();
        SelectionState selection = state;
        int count = selection.selectedCount;
        if (checked) {
            count += 1;
        } else {
            count -= 1;
        }

        selection.selectedCount = count;
        ((ImageBrowserController) view).updateCount(count);
    }

    /**
     * Opens the image-only Matisse picker with numbered selection and at most 9 images. The chosen
     * paths come back in the result intent that addResults reads.
     */
    @Override
    public void openPicker() {
        final ImageBrowserController host = (ImageBrowserController) view;
        FragmentActivity hostActivity = host.getActivity();
        // The result comes back to the activity's onActivityResult with request code 1212.
        Matisse.from(hostActivity)
                .choose(MimeType.ofImage(), false)
                .countable(true)
                .maxSelectable(9)
                .restrictOrientation(1)
                .setOnSelectedListener(EmptySelectionListener.INSTANCE)
                .originalEnable(true)
                .setOnCheckedListener(CheckLogger.INSTANCE)
                .forResult(1212);
    }

    @Override
    public void removeChecked() {
        // The loop walks backwards, so removing index i never shifts an item that has not been
        // visited yet. With [A checked, B checked], a forward loop would remove A, move B to index
        // 0 and then skip it.
        for (int i = state.selectedImages.size() - 1; i >= 0; i--) {
            if (state.selectedImages.get(i).isCheck()) {
                state.selectedImages.remove(i);
            }
        }
        ((ImageBrowserController) view).adapter.notifyDataSetChanged();
        ((ImageBrowserController) view).refreshState();
    }

    /**
     * Matisse returns the chosen file paths under this extra key. Each path becomes a new
     * unchecked item added to the end of the list, so selectedCount stays correct without being
     * touched.
     */
    @Override
    public void addResults(Intent data) {
        ArrayList paths = data.getStringArrayListExtra("extra_result_selection_path");

        for (int i = 0; i < paths.size(); i++) {
            ImageItem item = new ImageItem();
            item.setPath((String) paths.get(i));
            item.setCheck(false);
            state.selectedImages.add(item);
        }
        ((ImageBrowserController) view).adapter.notifyDataSetChanged();
    }

    @Override
    public void exportPdf(Context context, final String finalPdfDirPath, final String finalFileName) {
        // An empty list only shows a toast asking the user to pick images first, and no file is
        // created.
        if (state.selectedImages.size() == 0) {
            Toast.makeText(((ImageBrowserController) view).context, "请先选择要生成PDF的图片", Toast.LENGTH_SHORT).show();
            return;
        }

        FileOutputStream out = null;
        try {
            Document document = new Document();

            // The PDF is written to the full path finalFileName, and an existing file at that path
            // is overwritten.
            out = new FileOutputStream(finalFileName);
            PdfWriter pdfWriter = PdfWriter.getInstance(document, out);
            pdfWriter.setPageEvent(new PdfPageEvents());

            document.open();

            // Each image gets its own A4 page. It is scaled to fit 20 points less than the page in
            // each direction while keeping its aspect ratio, then centred. A 1000x1000 image on a
            // 595x842 page becomes 575x575 and is placed at x=(595-575)/2=10, y=(842-575)/2=133.5.
            for (int i = 0; i < state.selectedImages.size(); i++) {
                document.newPage();

                Image image = Image.getInstance(state.selectedImages.get(i).getPath());
                Rectangle pageSize = PageSize.A4;
                image.scaleToFit(pageSize.getWidth() - 20, pageSize.getHeight() - 20);
                image.setAbsolutePosition((pageSize.getWidth() - image.getScaledWidth()) / 2, (pageSize.getHeight() - image.getScaledHeight()) / 2);
                document.add(image);
            }

            document.close();

            // 导出成功
            ImageBrowserController host = (ImageBrowserController) view;
            AppUtils.showCenterToast(host.getActivity(), "PDF生成成功");
            host.getActivity().finish();
            return;

        } catch (IOException e) {
            e.printStackTrace();
        } catch (DocumentException e) {
            e.printStackTrace();
        }

        // The failure path is reached only after an IOException or DocumentException. It closes
        // the stream and deletes the partial file, so no truncated PDF is left behind. If the
        // FileOutputStream could not even be opened, out stays null and nothing is deleted, but
        // onPdfError is still reported.
        if (out != null) {
            FileUtil.closeQuietly(out);
            new File(finalFileName).delete();
        }

        ((ImageBrowserController) view).onPdfError();

    }

    /**
     * Runs at the end of every page. It first fills the whole page white beneath the content
     * layer, so the image stays on top. It then draws a 15-point white border over the content
     * along the page edges.
     */
    public class PdfPageEvents extends PdfPageEventHelper {
        @Override
        public void onEndPage(PdfWriter writer, Document document) {
            PdfContentByte canvas = writer.getDirectContentUnder();
            Rectangle rect = document.getPageSize();
            canvas.setColorFill(BaseColor.WHITE);
            canvas.rectangle(rect.getLeft(), rect.getBottom(), rect.getWidth(), rect.getHeight());
            canvas.fill();

            PdfContentByte cb = writer.getDirectContent();
            Rectangle rectOut = document.getPageSize();
            rectOut.setBorder(Rectangle.BOX);
            rectOut.setBorderWidth(15);
            rectOut.setBorderColor(BaseColor.WHITE);
            rectOut.setUseVariableBorders(true);
            cb.rectangle(rectOut);
        }
    }

    @Override
    public void openPreview(int pos) {
        PickerHost host = view;
        ArrayList<ImageItem> list = state.selectedImages;
        ImageBrowserController controller = (ImageBrowserController) host;
        Objects.requireNonNull(controller);
        Intent i = new Intent(controller.getActivity(), ImagePreviewActivity.class);
        i.putExtra("images", list);
        i.putExtra("index", pos);
        controller.startActivity(i);
    }

    @Override
    public void uncheckAll() {
        for (int i = state.selectedImages.size() - 1; i >= 0; i--) {
            state.selectedImages.get(i).setCheck(false);
        }
        ((ImageBrowserController) view).adapter.notifyDataSetChanged();
        ((ImageBrowserController) view).refreshState();
    }

    @Override
    public void start() {
        PickerHost host = view;
        ArrayList<ImageItem> list = state.selectedImages;
        ImageBrowserController controller = (ImageBrowserController) host;

        controller.adapter = new ImageAdapter(controller.context, list);
        // The grid has three columns.
        controller.recyclerView.setLayoutManager(new GridLayoutManager(controller.context, 3));
        controller.recyclerView.setAdapter(controller.adapter);
        ((SimpleItemAnimator) controller.recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        ItemTouchCallback touchCallback = new ItemTouchCallback(controller.adapter);
        (new ItemTouchHelper(touchCallback)).attachToRecyclerView(controller.recyclerView);
        // Long-press drag is on for reordering, and swipe-to-dismiss is off.
        touchCallback.isLongPressDragEnabled = true;
        touchCallback.isItemViewSwipeEnabled = false;
        controller.recyclerView.setFocusable(false);
        // Both button clicks go to the controller itself, which must implement
        // View.OnClickListener.
        controller.openPickerButton.setOnClickListener(controller);
        controller.exportButton.setOnClickListener(controller);
        controller.adapter.listener = new FragmentCallback(controller);

    }
}
