package com.zhihu.matisse;

import android.app.Activity;
import android.content.Intent;

import com.zhihu.matisse.listener.OnCheckedListener;
import com.zhihu.matisse.listener.OnSelectedListener;
import com.zhihu.matisse.ui.MatisseActivity;

import java.util.Set;

/**
 * Stand-in for Matisse (the library is not served). from(activity).choose(..)…forResult(code)
 * stores the settings for MatisseActivity and starts it; the activity returns the chosen paths
 * as "extra_result_selection_path".
 */
public final class Matisse {

    public static final String EXTRA_RESULT_SELECTION = "extra_result_selection";
    public static final String EXTRA_RESULT_SELECTION_PATH = "extra_result_selection_path";
    public static final String EXTRA_RESULT_ORIGINAL_ENABLE = "extra_result_original_enable";

    /** Settings of the picker that is being opened; read by MatisseActivity. */
    public static final class Spec {
        public static Set<MimeType> mimeTypes = MimeType.ofImage();
        public static boolean countable;
        public static int maxSelectable = 1;
        public static int orientation = -1;
        public static boolean originalable;
        public static OnSelectedListener onSelectedListener;
        public static OnCheckedListener onCheckedListener;
    }

    /**
     * Held as a plain reference in this stub, whereas Matisse keeps the activity in a
     * WeakReference.
     */
    private final Activity activity;

    private Matisse(Activity activity) {
        this.activity = activity;
    }

    public static Matisse from(Activity activity) {
        return new Matisse(activity);
    }

    /** Starts a fresh setting; mediaTypeExclusive has no meaning for a picture-only picker. */
    public Matisse choose(Set<MimeType> mimeTypes, boolean mediaTypeExclusive) {
        Spec.mimeTypes = mimeTypes;
        Spec.countable = false;
        Spec.maxSelectable = 1;
        Spec.orientation = -1;
        Spec.originalable = false;
        Spec.onSelectedListener = null;
        Spec.onCheckedListener = null;
        // Returns this Matisse, so the setters chain on it; Matisse's choose instead returns a
        // SelectionCreator, which carries the setters and forResult.
        return this;
    }

    public Matisse countable(boolean countable) {
        Spec.countable = countable;
        return this;
    }

    public Matisse maxSelectable(int maxSelectable) {
        Spec.maxSelectable = maxSelectable;
        return this;
    }

    public Matisse restrictOrientation(int orientation) {
        Spec.orientation = orientation;
        return this;
    }

    public Matisse originalEnable(boolean enable) {
        Spec.originalable = enable;
        return this;
    }

    public Matisse setOnSelectedListener(OnSelectedListener listener) {
        Spec.onSelectedListener = listener;
        return this;
    }

    public Matisse setOnCheckedListener(OnCheckedListener listener) {
        Spec.onCheckedListener = listener;
        return this;
    }

    public void forResult(int requestCode) {
        activity.startActivityForResult(new Intent(activity, MatisseActivity.class), requestCode);
    }
}
