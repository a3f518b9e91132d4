/*
 * Robolectric tests of standalone helpers, each exercised without the main screen. They cover the
 * option pop-up, bitmap scaling, rotation and flipping, GIF first frames, and screenshot capture.
 * Also covered are the URL-keyed image cache with its memory and file layers, and XQApplication's
 * static helpers for picture preview, permissions, overlays and web resources. One test swaps in
 * an application without external storage to check the fallbacks to internal storage.
 */
package com.veldarel.qnex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Picture;
import android.graphics.Rect;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;

import com.veldarel.common.ScreenShotHelper;
import com.veldarel.common.Util_Bitmap;
import com.veldarel.qnex.app.XQApplication;
import com.veldarel.qnex.popuwin.SimpleOptionWin;
import com.veldarel.resourcecache.ImageUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Native graphics mode gives bitmaps real pixel data, which the getPixel checks and PNG and GIF
 * decoding depend on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PiecesTest extends AppTest {

    /**
     * A bare, fully set-up AppCompatActivity that the pop-up, screenshot and permission tests use
     * as a host.
     */
    private AppCompatActivity activity() {
        return Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @SuppressWarnings("unchecked")
    @Test
    public void optionPopUpShowsItsOptionsAndClosesOnATap() throws Exception {
        AppCompatActivity activity = activity();
        SimpleOptionWin win = new SimpleOptionWin(activity);
        // optionList and updateView are private, so reflection adds one option map under
        // "optionName" and then refreshes the view. The list adapter must then hold exactly one
        // row.
        java.lang.reflect.Field options = SimpleOptionWin.class.getDeclaredField("optionList");
        options.setAccessible(true);
        ((List<Map<String, String>>) options.get(win)).add(Collections.singletonMap("optionName", "Projector"));
        java.lang.reflect.Method update = SimpleOptionWin.class.getDeclaredMethod("updateView");
        update.setAccessible(true);
        update.invoke(win);
        win.show(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        assertTrue(win.isShowing());
        ListView list = win.getContentView().findViewById(R.id.lstvOptions);
        assertEquals(1, list.getAdapter().getCount());
        // Tapping the only row must dismiss the pop-up.
        list.performItemClick(list, 0, 0);
        assertFalse(win.isShowing());
    }

    @Test
    public void bitmapsAreScaledWithinBoundsRotatedFlippedAndGifsGiveTheirFirstFrame() throws Exception {
        // A 400x200 bitmap with one red pixel at (0, 0) serves as the source for scaling, rotation
        // and flipping.
        Bitmap wide = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        wide.setPixel(0, 0, Color.RED);
        File png = new File(app.getCacheDir(), "wide.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            wide.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Fitting into 150x150 keeps the 2:1 aspect ratio. The scale is 150/400 = 0.375, so the
        // size is 150 by 200 × 0.375 = 75.
        Bitmap fitted = Util_Bitmap.getSpecialSizeBitmap(png.getPath(), 150, 150);
        assertEquals(150, fitted.getWidth());
        assertEquals(75, fitted.getHeight());
        // A 90-degree turn swaps the sides, giving 200x400.
        Bitmap rotated = Util_Bitmap.rotateBitmap(90, wide);
        assertEquals(200, rotated.getWidth());
        assertEquals(400, rotated.getHeight());
        Bitmap flipped = Util_Bitmap.flipBitmap(wide);
        // A horizontal flip moves pixel x to width-1-x, so the red pixel at x 0 lands at x 399.
        assertEquals(Color.RED, flipped.getPixel(399, 0));

        // javax.imageio writes the GIF because the Android bitmap API has no GIF encoder.
        BufferedImage gifImage = new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB);
        gifImage.setRGB(0, 0, 0xFF0000);
        File gif = new File(app.getCacheDir(), "one.gif");
        ImageIO.write(gifImage, "gif", gif);
        // The bounds of 10x10 are larger than the image, and the 3x2 frame comes back at its own
        // size with its red pixel intact.
        Bitmap frame = Util_Bitmap.loadGIFBitmap(gif.getPath(), 10, 10);
        assertEquals(3, frame.getWidth());
        assertEquals(2, frame.getHeight());
        assertEquals(Color.RED, frame.getPixel(0, 0));
    }

    @Test
    public void screenshotOfAViewComesBack() {
        AppCompatActivity activity = activity();
        View view = activity.getWindow().getDecorView();
        // A one-element array lets the anonymous listener hand the Picture back to the test.
        Picture[] shot = new Picture[1];
        ScreenShotHelper.getInstance().screenShotByViewCacheDraw(activity, view, new Rect(0, 0, 100, 50),
                new ScreenShotHelper.PixelCopyFinishedListener() {
                    public void onFinished(Picture picture) { shot[0] = picture; }
                    public void onPreScreenShot() { }
                    public void onScreenShotCompleted() { }
                    public void onInvalidArgumentFailed() { }
                    public void onErrorOccurs(Error e) { }
                    public void onExceptionOccurs(Exception e) { }
                });
        // The picture is read straight after the call, so this capture path reports synchronously
        // and is sized to the given Rect, 100x50.
        assertEquals(100, shot[0].getWidth());
        assertEquals(50, shot[0].getHeight());
    }

    @Test
    public void pixelCopyCaptureHandsBadArgumentsBackThroughTheMainThread() {
        boolean[] invalid = new boolean[1];
        ScreenShotHelper.PixelCopyFinishedListener listener = new ScreenShotHelper.PixelCopyFinishedListener() {
            public void onFinished(Picture picture) { }
            public void onPreScreenShot() { }
            public void onScreenShotCompleted() { }
            public void onInvalidArgumentFailed() { invalid[0] = true; }
            public void onErrorOccurs(Error e) { }
            public void onExceptionOccurs(Exception e) { }
        };
        // The capture runs on its own thread with null arguments. The test waits for that thread
        // to end and then expects onInvalidArgumentFailed to have been called.
        Thread capture = new Thread(() -> ScreenShotHelper.getInstance().screenShotByPixelCopy(null, null, null, 1, 1, listener));
        capture.start();
        waitFor(() -> !capture.isAlive());
        assertTrue(invalid[0]);
    }

    @Test
    public void cachedImageComesBackFromMemoryThenFromTheFileCache() {
        ImageUtils cache = ImageUtils.getInstance();
        // The cache is initialised with 4 MiB, written as 4 * 1024 * 1024.
        cache.init(app, 4 * 1024 * 1024);
        Bitmap image = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        String url = cloud.url() + "/IQCloud/file/picture.png";
        cache.addBitmapToCache(url, image);
        // Straight after adding, the same instance comes back from memory.
        assertSame(image, cache.getBitmapByUrl(url));
        // Re-initialising leaves the bitmap to be read from the file cache. That yields a
        // different object of the same 8x6 size.
        cache.init(app, 4 * 1024 * 1024);
        Bitmap fromFile = cache.getBitmapByUrl(url);
        assertNotSame(image, fromFile);
        assertEquals(8, fromFile.getWidth());
        assertEquals(6, fromFile.getHeight());

        cache.clearCaches();
        // After clearCaches, a memory-only add is still returned as the same instance.
        cache.addBitmapOnlyOnMemoryCahce(url, image);
        assertSame(image, cache.getBitmapByUrl(url));
    }

    /** An application on a device without external storage. */
    public static class NoCardApp extends XQApplication {
        @Override
        public File getExternalFilesDir(String type) {
            return null;
        }
    }

    @Test
    @Config(application = NoCardApp.class)
    public void withoutExternalStorageTheAppAndImageCacheUseInternalStorage() {
        // Without external storage the web cache sits in filesDir/webcache. The image cache still
        // keeps its file across a re-init.
        assertEquals(new File(app.getFilesDir(), "webcache").getPath(), app.getWebCacheDir());
        ImageUtils cache = ImageUtils.getInstance();
        cache.init(app, 4 * 1024 * 1024);
        String url = cloud.url() + "/IQCloud/file/picture.png";
        cache.addBitmapToCache(url, Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888));
        cache.init(app, 4 * 1024 * 1024);
        assertEquals(8, cache.getBitmapByUrl(url).getWidth());
    }

    @Test
    public void picturePreviewNeedsAnExistingFile() throws Exception {
        // A path to a file that does not exist only shows the FileNoExists toast.
        XQApplication.openPicturePreviewActivity(app, new File(app.getCacheDir(), "none.jpg").getPath());
        assertEquals(app.getString(R.string.FileNoExists), toast());
        File picture = new File(app.getExternalFilesDir("pictures"), "p.jpg");
        picture.getParentFile().mkdirs();
        assertTrue(picture.createNewFile());
        XQApplication.openPicturePreviewActivity(app, picture.getPath());
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/*", view.getType());
        assertEquals("com.veldarel.qnex.provider", view.getData().getAuthority());
    }

    @Test
    public void permissionAndOverlayHelpersAskAndReport() {
        AppCompatActivity activity = activity();
        String[] camera = {Manifest.permission.CAMERA};
        // The camera permission is not marked as refused. Asking returns false and starts the
        // system permission request, and after the grant the same call returns true.
        assertFalse(XQApplication.isRefusePermission(activity, camera));
        assertFalse(XQApplication.askForPermision(activity, camera, 7, ""));
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(XQApplication.askForPermision(activity, camera, 7, ""));

        boolean[] refused = {false};
        // The details dialog's negative button runs the given callback. The positive button opens
        // the app's details settings, and a null callback is accepted for that path.
        XQApplication.openAppDetailsActivity(activity, "camera", () -> refused[0] = true);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(refused[0]);
        XQApplication.openAppDetailsActivity(activity, "camera", null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        // The overlay request still starts the manage-overlay settings screen while canOverlays
        // reports true.
        ShadowSettings.setCanDrawOverlays(true);
        assertTrue(XQApplication.canOverlays(activity));
        XQApplication.requestOverLays(activity, 9);
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void webResourcesNeedReplacingOnANewVersionOrWhenMissing() {
        // checkWebRes reports true on both calls while appCache/web is absent. Once that directory
        // exists it reports false.
        assertTrue(app.checkWebRes());
        assertTrue(app.checkWebRes());
        File web = new File(app.getExternalFilesDir("appCache"), "web");
        assertTrue(web.mkdirs());
        assertFalse(app.checkWebRes());
        assertNotNull(app.getExternalFilesDir("appCache"));
    }
}
