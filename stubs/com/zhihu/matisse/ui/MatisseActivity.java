package com.zhihu.matisse.ui;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;

import java.io.File;
import java.util.ArrayList;

/**
 * Stand-in for Matisse's picker screen (the library is not served). It lists the device's
 * pictures of the chosen types, newest first, lets the user tick up to maxSelectable of them and
 * returns their paths as "extra_result_selection_path" (and their Uris as
 * "extra_result_selection").
 */
public class MatisseActivity extends Activity {

    private final ArrayList<Uri> uris = new ArrayList<>();
    private final ArrayList<String> paths = new ArrayList<>();
    private final ArrayList<Uri> selectedUris = new ArrayList<>();
    private final ArrayList<String> selectedPaths = new ArrayList<>();
    private ListView listView;
    private Button applyButton;
    private boolean original;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Matisse.Spec.orientation != -1) {
            setRequestedOrientation(Matisse.Spec.orientation);
        }
        loadImages();

        // This stub shows a plain list of file names, where Matisse shows a thumbnail grid with
        // album switching and a preview screen.
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        ArrayList<String> names = new ArrayList<>();
        for (String path : paths) {
            names.add(new File(path).getName());
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onItemToggled(position);
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout bottom = new LinearLayout(this);
        bottom.setOrientation(LinearLayout.HORIZONTAL);
        if (Matisse.Spec.originalable) {
            CheckBox originalBox = new CheckBox(this);
            originalBox.setText("原图");
            originalBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    original = isChecked;
                    if (Matisse.Spec.onCheckedListener != null) {
                        Matisse.Spec.onCheckedListener.onCheck(isChecked);
                    }
                }
            });
            bottom.addView(originalBox);
        }
        applyButton = new Button(this);
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent result = new Intent();
                result.putParcelableArrayListExtra(Matisse.EXTRA_RESULT_SELECTION, selectedUris);
                result.putStringArrayListExtra(Matisse.EXTRA_RESULT_SELECTION_PATH, selectedPaths);
                result.putExtra(Matisse.EXTRA_RESULT_ORIGINAL_ENABLE, original);
                setResult(RESULT_OK, result);
                finish();
            }
        });
        bottom.addView(applyButton);
        root.addView(bottom);
        setContentView(root);
        updateApplyButton();
    }

    private void loadImages() {
        StringBuilder where = new StringBuilder();
        ArrayList<String> args = new ArrayList<>();
        for (MimeType type : Matisse.Spec.mimeTypes) {
            where.append(where.length() == 0 ? "" : " OR ").append(MediaStore.Images.Media.MIME_TYPE).append("=?");
            args.add(type.mimeTypeName);
        }
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                where.toString(), args.toArray(new String[0]), MediaStore.Images.Media.DATE_MODIFIED + " DESC")) {
            // This stub runs the MediaStore query on the main thread inside onCreate, whereas
            // Matisse loads media in the background through a loader.
            while (cursor != null && cursor.moveToNext()) {
                uris.add(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)));
                paths.add(cursor.getString(1));
            }
        }
    }

    private void onItemToggled(int position) {
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        if (checked.get(position)) {
            if (selectedPaths.size() >= Matisse.Spec.maxSelectable) {
                listView.setItemChecked(position, false);
                Toast.makeText(this, "最多只能选择 " + Matisse.Spec.maxSelectable + " 张图片", Toast.LENGTH_SHORT).show();
                return;
            }
            selectedUris.add(uris.get(position));
            selectedPaths.add(paths.get(position));
        } else {
            selectedUris.remove(uris.get(position));
            selectedPaths.remove(paths.get(position));
        }
        updateApplyButton();
        if (Matisse.Spec.onSelectedListener != null) {
            Matisse.Spec.onSelectedListener.onSelected(selectedUris, selectedPaths);
        }
    }

    private void updateApplyButton() {
        applyButton.setEnabled(!selectedPaths.isEmpty());
        applyButton.setText(Matisse.Spec.countable && !selectedPaths.isEmpty() ? "确定(" + selectedPaths.size() + ")" : "确定");
    }
}
