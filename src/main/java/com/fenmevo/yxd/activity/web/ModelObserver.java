/*
 * Forwards every change of the observed Model to the owning WebViewActivity by calling its
 * onModelChanged hook, which receives no model data.
 */
package com.fenmevo.yxd.activity.web;

import androidx.lifecycle.Observer;

import com.fenmevo.yxd.activity.lifecycle.Model;

public class ModelObserver implements Observer<Model> {
    public final WebViewActivity activity;

    public ModelObserver(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(Model model) {
        activity.onModelChanged();
    }
}
