/*
 * Shared singleton selection listener for Matisse whose callback does nothing, since
 * PickerPresenter reads the picked paths from the result intent in addResults instead.
 */
package app.gallery;

import android.net.Uri;

import com.zhihu.matisse.listener.OnSelectedListener;

import java.util.List;

public final class EmptySelectionListener implements OnSelectedListener {

    public static final EmptySelectionListener INSTANCE;

    static {
        INSTANCE = new EmptySelectionListener();
    }

    @Override
    public final void onSelected(List<Uri> uriList, List<String> pathList) {
    }
}
