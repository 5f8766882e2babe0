package app.gallery;

import android.content.DialogInterface;

/**
 * Dialog button listener that, for any button pressed, tells the controller's presenter to remove
 * every checked image.
 */
public class RemoveClickListener implements DialogInterface.OnClickListener {
    public final ImageBrowserController fragment;

    public RemoveClickListener(ImageBrowserController fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.presenter.removeChecked();
    }
}
