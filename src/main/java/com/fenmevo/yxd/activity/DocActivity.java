package com.fenmevo.yxd.activity;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.fenmevo.yxd.R;

import app.ui.handler.DocFinishClickListener;

import java.util.ArrayList;

/**
 * Shows the document file screen. The back area is wired after setContentView, because
 * findViewById finds nothing before a layout is set.
 */
public class DocActivity extends BaseActivity {

    public LinearLayout docBackView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doc_file);
        docBackView = findViewById(R.id.doc_back);
        docBackView.setOnClickListener(new DocFinishClickListener(this));
    }

    public DocActivity() {
        new ArrayList<>();
    }
}
