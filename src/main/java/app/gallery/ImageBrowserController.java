package app.gallery;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenmevo.yxd.R;
import com.fenmevo.yxd.activity.CreatePdfActivity;

import com.tbruyelle.rxpermissions.RxPermissions;
import app.ui.browser.ImageAdapter;
import app.ui.handler.PermissionResultHandler;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The page list of CreatePdfActivity: a grid of the picked images that can be reordered by drag,
 * a bottom bar to add images and to export them as one PDF into the folder given by the argument
 * "path". A long press switches to selection mode, where the bar deletes the checked images and
 * the activity's function text ("完成") leaves the mode again.
 */
public class ImageBrowserController extends Fragment implements PickerHost, View.OnClickListener {

    public SelectionView presenter;
    public ImageAdapter adapter;
    public Context context;
    public RecyclerView recyclerView;
    public View contentView;
    public View bottomBar;
    public boolean bottomBarShown = false;
    public TextView openPickerButton;
    public TextView exportButton;
    public TextView doneButton;
    public final ItemController itemController = new ItemController();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_image_browser, container, false);
        context = getActivity();
        contentView = root.findViewById(R.id.image_content);
        recyclerView = root.findViewById(R.id.image_recycler);
        bottomBar = root.findViewById(R.id.image_bottom_bar);
        openPickerButton = root.findViewById(R.id.image_open_picker);
        exportButton = root.findViewById(R.id.image_export);
        bottomBar.setVisibility(View.GONE);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        doneButton = getActivity().findViewById(R.id.function);
        doneButton.setOnClickListener(this);
        presenter.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Picked images arrive through the activity result before this runs.
        if (adapter.items.size() != 0) {
            showBottomBar();
        }
    }

    public void showBottomBar() {
        if (!bottomBarShown) {
            bottomBarShown = true;
            contentView.setPadding(0, 0, 0, 0);
            bottomBar.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.up_to_show);
            animation.setFillAfter(true);
            bottomBar.startAnimation(animation);
        }
    }

    /**
     * Called when a long press has switched the list into selection mode.
     */
    public void updateState() {
        showBottomBar();
        openPickerButton.setVisibility(View.GONE);
        updateCount(((PickerPresenter) presenter).state.selectedCount);
    }

    /**
     * Called with the number of checked images after every check change.
     */
    public void updateCount(int count) {
        exportButton.setText("删除(" + count + ")");
    }

    /**
     * Called after the checked images were removed or unchecked: leaves selection mode.
     */
    public void refreshState() {
        ((PickerPresenter) presenter).state.selectedCount = 0;
        adapter.selectionMode = false;
        adapter.notifyDataSetChanged();
        doneButton.setText("创建");
        openPickerButton.setVisibility(View.VISIBLE);
        exportButton.setText("生成PDF");
    }

    public void onPdfError() {
        Toast.makeText(context, "PDF生成失败", Toast.LENGTH_SHORT).show();
    }

    public void requestPicker() {
        RxPermissions.getInstance(getActivity())
                .request("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
                .subscribe(new PermissionResultHandler((CreatePdfActivity) getActivity()));
    }

    public void exportPdf() {
        String dirPath = getArguments().getString("path");
        String fileName = dirPath + "/" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date()) + ".pdf";
        presenter.exportPdf(context, dirPath, fileName);
    }

    @Override
    public void onClick(View v) {
        if (v == openPickerButton) {
            requestPicker();
        } else if (v == exportButton) {
            if (adapter.selectionMode) {
                if (((PickerPresenter) presenter).state.selectedCount > 0) {
                    new AlertDialog.Builder(context)
                            .setMessage("确定删除选中的图片吗？")
                            .setPositiveButton("删除", new RemoveClickListener(this))
                            .setNegativeButton("取消", null)
                            .show();
                }
            } else {
                exportPdf();
            }
        } else if (v == doneButton) {
            if (adapter.selectionMode) {
                presenter.uncheckAll();
            } else {
                exportPdf();
            }
        }
    }

    /**
     * Receives the clicks of the grid cells.
     */
    public class ItemController {

        public void onAddClick() {
            requestPicker();
        }

        public void onItemClick(int position) {
            if (adapter.selectionMode) {
                presenter.toggleItem(position);
            } else {
                presenter.openPreview(position);
            }
        }

        public void onCheckClick(int position) {
            presenter.toggleItem(position);
        }
    }
}
