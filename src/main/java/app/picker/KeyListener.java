/*
 * Returning false from onKey leaves every key event unconsumed, so the view's default key handling
 * still runs.
 */
package app.picker;

import android.view.KeyEvent;
import android.view.View;

public class KeyListener implements View.OnKeyListener {

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        return false;
    }
}
