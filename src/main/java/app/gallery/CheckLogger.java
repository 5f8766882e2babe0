/*
 * Shared singleton that PickerPresenter passes to Matisse as its check listener; it only writes
 * each check change to the error log under tag ">>".
 */
package app.gallery;

import android.util.Log;

import com.zhihu.matisse.listener.OnCheckedListener;

public final class CheckLogger implements OnCheckedListener {

    public static final CheckLogger INSTANCE;

    static {
        INSTANCE = new CheckLogger();
    }

    @Override
    public final void onCheck(boolean isChecked) {
        Log.e(">>", "onCheck: isChecked=" + isChecked);
    }
}
