/*
 * Adapter item listener that only holds the controller it was built with; start installs it on the
 * ImageAdapter.
 */
package app.gallery;

import app.ui.browser.ImageAdapter;

public class FragmentCallback implements ImageAdapter.ImageItemListener {

    public final ImageBrowserController fragment;

    public FragmentCallback(ImageBrowserController fragment) {
        this.fragment = fragment;
    }
}
