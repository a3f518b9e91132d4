package com.veldarel.appbase.app;

import android.app.Application;

/**
 * Base of the application class; the app's own start-up lives in its subclass.
 */
public class BaseApplication extends Application {
}
