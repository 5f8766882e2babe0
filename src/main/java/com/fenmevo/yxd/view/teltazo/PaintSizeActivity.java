/*
 * Lets the user pick a pen width with a seek bar. The width arrives as the "maxSizeScreen" extra
 * (6 when absent) and is shown as progress width − 1. OK returns the chosen width as "maxSize"
 * with result code 1. Any other clicked view finishes without setting a result.
 */
package com.fenmevo.yxd.view.teltazo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenmevo.yxd.R;

/**
 * 笔宽选择：收到当前笔宽 maxSizeScreen，确定后以结果码 1 和 maxSize 返回给 TeltaZoActivity
 */
public class PaintSizeActivity extends Activity implements View.OnClickListener {

    public SeekBar sizeSeekBar;
    public TextView sizeText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.azt_paint_size);
        sizeSeekBar = findViewById(R.id.paint_size_seekbar);
        sizeText = findViewById(R.id.paint_size_text);
        int maxSize = getIntent().getIntExtra("maxSizeScreen", 6);
        // 进度 0 对应笔宽 1
        sizeSeekBar.setProgress(maxSize - 1);
        // The listener is attached only after the initial setProgress, so the label is set here
        // directly.
        sizeText.setText("" + maxSize);
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                sizeText.setText("" + (progress + 1));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        findViewById(R.id.paint_size_ok).setOnClickListener(this);
        findViewById(R.id.paint_size_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.paint_size_ok) {
            Intent data = new Intent();
            // Inverse of the mapping above: progress 5 gives back width 6.
            data.putExtra("maxSize", sizeSeekBar.getProgress() + 1);
            setResult(1, data);
        }
        finish();
    }
}
