package app.gallery;

import android.content.res.Resources;

import androidx.fragment.app.FragmentActivity;

/**
 * The screen a PickerPresenter works for.
 */
public interface PickerHost {

    FragmentActivity getActivity();

    Resources getResources();
}
