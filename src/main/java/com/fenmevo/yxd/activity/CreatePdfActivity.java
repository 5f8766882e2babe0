/*
 * Screen that shows the content named by the "path" extra in an ImageBrowserController fragment,
 * with a PickerPresenter driving selection over it. The fragment is added only when contentFrame
 * holds none, so after recreation the restored fragment is reused. Activity results feed the
 * storage-permission outcome and picker data back into the presenter. Back either closes the
 * screen or clears the selection, depending on the function label.
 */
package com.fenmevo.yxd.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.fenmevo.yxd.R;

import app.gallery.ImageBrowserController;
import app.gallery.PickerPresenter;
import app.gallery.SelectionState;
import app.gallery.SelectionView;
import app.util.AppUtils;

public class CreatePdfActivity extends BaseActivity {

    public SelectionView selectionView;

    public TextView functionView;

    public String filePath;

    /**
     * Request code for the storage-access request; onActivityResult checks it, and separately
     * passes OK results for code 1212 to the presenter.
     */
    public int storageRequestCode = 1111;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_pdf);
        filePath = getIntent().getStringExtra("path");

        functionView = findViewById(R.id.function);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImageBrowserController currentFragment =
                (ImageBrowserController) getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        if (currentFragment == null) {
            String path = filePath;
            currentFragment = new ImageBrowserController();
            Bundle arguments = new Bundle();
            arguments.putString("path", path);
            currentFragment.setArguments(arguments);
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            supportFragmentManager.beginTransaction()
                    .add(R.id.contentFrame, currentFragment, ImageBrowserController.class.getName())
                    .commit();
        }

        // A presenter with a fresh SelectionState is built on every creation, including
        // recreation, using the fragment found or just added.
        selectionView = new PickerPresenter(new SelectionState(), currentFragment);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On Android 11 and above, a return for storageRequestCode is judged by whether all-files
        // access is now granted, not by resultCode.
        if (requestCode == storageRequestCode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                selectionView.openPicker();
            } else {
                AppUtils.showCenterToast(this, "存储权限获取失败");
            }
        } else {
            // Below Android 11, a storageRequestCode result falls through to here and is ignored.
            // Only an OK result for 1212 reaches addResults.
            if (resultCode == RESULT_OK && requestCode == 1212)
                selectionView.addResults(data);
        }
    }

    @Override
    public void onBackPressed() {
        // When the function label is exactly "创建", Back closes the screen. With any other label it
        // only unchecks all items and the screen stays open.
        if (functionView.getText().equals("创建")) {
            finish();
        } else {
            selectionView.uncheckAll();
        }
    }
}
