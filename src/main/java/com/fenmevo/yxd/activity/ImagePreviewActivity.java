package com.fenmevo.yxd.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenmevo.yxd.R;
import com.fenmevo.yxd.bean.ImageItem;
import com.fenmevo.yxd.view.creatpdf.gallery.GalleryViewPager;
import com.fenmevo.yxd.view.creatpdf.gallery.ZoomImageView;

import app.ui.handler.GalleryPageListener;
import app.ui.handler.ImageFinishClickListener;
import app.ui.handler.ImagePageChangeListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen preview of the picked images (intent extras "images", a list of ImageItem, and
 * "index", the image shown first). One zoomable page per image; a single tap hides or shows the
 * toolbar with the back button and the "current / count" text.
 */
public class ImagePreviewActivity extends BaseActivity {

    public GalleryViewPager viewPager;
    public List<ZoomImageView> pageViews;
    public int currentIndex;
    public int imageCount;
    public TextView indexTextView;
    public View toolbarView;
    public boolean toolbarShown = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);
        toolbarView = findViewById(R.id.preview_toolbar);
        indexTextView = findViewById(R.id.preview_index);
        findViewById(R.id.preview_back).setOnClickListener(new ImageFinishClickListener(this));
        viewPager = findViewById(R.id.preview_pager);

        ArrayList<ImageItem> images = (ArrayList<ImageItem>) getIntent().getSerializableExtra("images");
        currentIndex = getIntent().getIntExtra("index", 0);
        imageCount = images.size();
        pageViews = new ArrayList<>();
        for (ImageItem item : images) {
            ZoomImageView page = new ZoomImageView(this);
            page.setImageURI(Uri.fromFile(new File(item.getPath())));
            pageViews.add(page);
        }

        viewPager.pageListener = new GalleryPageListener(this);
        viewPager.setAdapter(new GalleryViewPager.PageAdapter(viewPager, pageViews));
        viewPager.setCurrentItem(currentIndex);
        // Added after the first page is set, so the listener sees only the user's page changes.
        viewPager.addOnPageChangeListener(new ImagePageChangeListener(this));
        indexTextView.setText(String.format("%1$d / %2$d", currentIndex + 1, imageCount));
    }
}
