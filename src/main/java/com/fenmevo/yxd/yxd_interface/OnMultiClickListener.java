package com.fenmevo.yxd.yxd_interface;

import android.view.View;

import com.fenmevo.yxd.tools.BtnClikTimeUtil;

/**
 * Click listener that ignores repeated taps: onMultiClick runs only when BtnClikTimeUtil lets the
 * tap through.
 */
public abstract class OnMultiClickListener implements View.OnClickListener {

    public abstract void onMultiClick(View v);

    @Override
    public void onClick(View v) {
        if (BtnClikTimeUtil.isFastClick()) {
            onMultiClick(v);
        }
    }
}
