package app.gallery;

import java.util.List;

/**
 * Shared no-op listener, so picker selection changes are ignored.
 */
public final class EmptySelectionListener implements e.r.a.d.c_2 {

    public static final EmptySelectionListener INSTANCE;

    static {
        INSTANCE = new EmptySelectionListener();
    }

    @Override
    public final void a(List uriList, List pathList) {
    }
}
