package app.gallery;

import android.util.Log;

/**
 * Shared stateless instance that logs every check change at error level.
 */
public final class CheckLogger implements e.r.a.d.a {

    public static final CheckLogger INSTANCE;

    static {
        INSTANCE = new CheckLogger();
    }

    @Override
    public final void a(boolean isChecked) {
        Log.e(">>", "onCheck: isChecked=" + isChecked);
    }
}
