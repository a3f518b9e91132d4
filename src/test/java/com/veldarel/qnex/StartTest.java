/*
 * Checks what application start sets up (language, directories, notification channels, network
 * address and crash handler) and that the splash screen hands over to login, using app, cloud,
 * idle, waitFor and next inherited from AppTest.
 */
package com.veldarel.qnex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;

import com.veldarel.appbase.exception.IQCrashHandler;
import com.veldarel.crashlog.LogService;
import com.veldarel.qnex.activity.LoginActivity;
import com.veldarel.qnex.activity.WelcomeActivity;
import com.veldarel.qnex.mpv.presenter.LoginPresenter;
import com.veldarel.qnex.utils.CommonFun;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;

public class StartTest extends AppTest {

    @Test
    public void applicationStartsWithLanguageCacheNetworkChannelsAndCrashHandler() throws Exception {
        assertEquals("enUS", app.getLanguageType());
        assertTrue(new File(app.getAppDir()).isDirectory());
        assertNotNull(app.getWebCacheDir());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(2, nm.getNotificationChannels().size());

        // the network service follows the saved address
        assertEquals(cloud.url(), CommonFun.getUrl());
        app.initNetWorkService();
        new LoginPresenter(app, null).startLogin("demo", "demo123", null, null, 4);
        waitFor(() -> cloud.tokens.containsValue("demo"));

        // an uncaught exception reaches the crash handler, which logs it while the log runs
        assertSame(IQCrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        // The log service runs before the thread dies, so the crash can be written to its log
        // file.
        LogService.startServer(app);
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        // The thread has no handler of its own, so its exception goes to the default handler
        // checked above; join waits for that before the log is read.
        thread.start();
        thread.join();
        String log = new String(Files.readAllBytes(LogService.getLogFile().toPath()));
        assertTrue(log, log.contains("boom"));
    }

    @Test
    public void splashOpensLoginAfterThreeSeconds() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        idle();
        // Right after setup nothing has started yet; login follows only once the welcome activity
        // finishes.
        assertEquals(null, org.robolectric.Shadows.shadowOf(welcome).peekNextStartedActivity());
        waitFor(() -> welcome.isFinishing());
        next(welcome, LoginActivity.class);
    }
}
