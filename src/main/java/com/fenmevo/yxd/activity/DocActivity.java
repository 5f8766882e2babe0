/*
 * Screen that shows the doc file layout and attaches a DocFinishClickListener to its back view. It
 * holds a list of selected FileInfo entries, which starts empty for each instance.
 */
package com.fenmevo.yxd.activity;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.fenmevo.yxd.R;
import com.fenmevo.yxd.bean.doc.bean.FileInfo;

import app.ui.handler.DocFinishClickListener;

import java.util.ArrayList;
import java.util.List;

public class DocActivity extends BaseActivity {

    public LinearLayout docBackView;
    public List<FileInfo> selectedFileInfoList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doc_file);
        docBackView = findViewById(R.id.doc_back);
        docBackView.setOnClickListener(new DocFinishClickListener(this));
    }

    public DocActivity() {
        selectedFileInfoList = new ArrayList<>();
    }
}
