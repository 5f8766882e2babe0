/*
 * Stand-in for the AndroidAutoSize library (me.jessyan.autosize), which is not available as a
 * Maven artifact here. Holds only the members this app calls.
 */
package me.jessyan.autosize;

/**
 * Adaptation settings: the design width the screens are laid out for, whether fragments are
 * adapted too, and the listener called around each adaptation.
 */
public class AutoSizeConfig {

    private static final AutoSizeConfig INSTANCE = new AutoSizeConfig();

    /** From the manifest meta-data "design_width_in_dp"; 0 (absent) turns adaptation off. */
    int designWidthInDp;
    boolean customFragment;
    onAdaptListener onAdaptListener;

    private AutoSizeConfig() {
    }

    public static AutoSizeConfig getInstance() {
        return INSTANCE;
    }

    public AutoSizeConfig setCustomFragment(boolean customFragment) {
        this.customFragment = customFragment;
        return this;
    }

    public AutoSizeConfig setOnAdaptListener(onAdaptListener listener) {
        this.onAdaptListener = listener;
        return this;
    }
}
