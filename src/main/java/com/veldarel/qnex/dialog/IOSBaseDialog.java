/*
 * builder() must run first, because every setter writes into the AlertDialog.Builder it creates
 * and throws NullPointerException without it. Each call returns this, so the calls chain. show()
 * then builds and shows one dialog from what was set.
 */
package com.veldarel.qnex.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

/**
 * A message with up to two buttons; a tapped button closes it, then runs its listener:
 * new IOSBaseDialog(context).builder().setMsg(..).setPositiveButton(..).setNegativeButton(..).show().
 */
public class IOSBaseDialog {

    private final Context context;
    private AlertDialog.Builder builder;

    public IOSBaseDialog(Context context) {
        this.context = context;
    }

    public IOSBaseDialog builder() {
        // With setCancelable(false), back presses and taps outside do not close the dialog; only
        // its buttons do.
        builder = new AlertDialog.Builder(context).setCancelable(false);
        return this;
    }

    public IOSBaseDialog setMsg(String msg) {
        builder.setMessage(msg);
        return this;
    }

    public IOSBaseDialog setPositiveButton(String text, View.OnClickListener listener) {
        // Calling this again replaces the positive button's text and listener.
        builder.setPositiveButton(text, click(listener));
        return this;
    }

    public IOSBaseDialog setNegativeButton(String text, View.OnClickListener listener) {
        builder.setNegativeButton(text, click(listener));
        return this;
    }

    public void show() {
        // Each call creates and shows a new AlertDialog, and no reference to it is kept, so it
        // cannot be dismissed from here.
        builder.show();
    }

    private static DialogInterface.OnClickListener click(final View.OnClickListener listener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    // The View listener receives the tapped Button, looked up from which
                    // (BUTTON_POSITIVE or BUTTON_NEGATIVE); with a null listener the button only
                    // closes the dialog.
                    listener.onClick(((AlertDialog) dialog).getButton(which));
                }
            }
        };
    }
}
