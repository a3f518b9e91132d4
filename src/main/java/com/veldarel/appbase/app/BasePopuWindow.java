package com.veldarel.appbase.app;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import butterknife.Unbinder;

/**
 * Base of the app's pop-ups: their context, content view, view binding and width.
 */
public class BasePopuWindow extends PopupWindow {

    protected Context context;
    protected View mainView;
    protected Unbinder mUnbinder;
    protected int windowWidth;
}
