/*
 * Adds nothing to AppCompatEditText; the three constructors pass straight through, so it can be
 * built in code, inflated from XML, or inflated with a default style attribute.
 */
package com.veldarel.qnex.event;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * The app's text field.
 */
public class MyEditText extends AppCompatEditText {

    public MyEditText(Context context) {
        super(context);
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
