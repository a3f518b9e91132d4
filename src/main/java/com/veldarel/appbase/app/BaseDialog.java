package com.veldarel.appbase.app;

/**
 * Dialog contracts of the app's screens.
 */
public class BaseDialog {

    /**
     * Told when the user backs out of a waiting dialog, so pending requests can be dropped.
     */
    public interface OnBackPressListener {
        void DoBackPress();
    }
}
