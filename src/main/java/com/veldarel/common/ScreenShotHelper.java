/*
 * Captures a region of an activity's window or of a view as a Picture and reports the result to a
 * listener. The PixelCopy path runs every listener callback on the main thread through a Handler.
 * The calling thread blocks on the shared isNeedWait flag and waitLock until each posted step has
 * run. The view-draw path records view.draw synchronously on the caller's thread and then crops
 * the recording. Both capture methods are synchronized on the single instance, so only one capture
 * uses the flag at a time.
 */
package com.veldarel.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;
import android.view.View;

import java.lang.ref.WeakReference;

public class ScreenShotHelper {
    private static ScreenShotHelper instance;
    /**
     * Set true just before a step is handed to the main thread and cleared by that step. It is
     * volatile so the waiting thread sees the clear.
     */
    volatile boolean isNeedWait = false;
    /**
     * The posted tasks notify on this lock, not on the helper, whose monitor the capture holds.
     */
    private final Object waitLock = new Object();

    private ScreenShotHelper() {

    }

    /**
     * Lazily creates the one helper, checking again under the class lock so two first callers do
     * not both construct it.
     */
    public static ScreenShotHelper getInstance() {
        if (instance == null) {
            synchronized (ScreenShotHelper.class) {
                if (instance == null)
                    instance = new ScreenShotHelper();
            }
        }
        return instance;
    }

    /**
     * Callbacks for a capture. On the PixelCopy success path they arrive in the order
     * onPreScreenShot, onFinished, onScreenShotCompleted.
     */
    public interface PixelCopyFinishedListener {
        void onFinished(Picture picture);

        void onPreScreenShot();

        void onScreenShotCompleted();

        void onInvalidArgumentFailed();

        void onErrorOccurs(Error e);

        void onExceptionOccurs(Exception e);
    }

    /**
     * Copies srcRect of the activity's window into a capWidth by capHeight bitmap. The caller is
     * held at each step until that step's main-thread callback has run, so every callback of this
     * call finishes before it returns.
     */
    public synchronized void screenShotByPixelCopy(final Activity activity, final View view,
                                                    Rect srcRect, int capWidth, int capHeight, final PixelCopyFinishedListener listener) {
        // Posting through the main looper makes every listener callback run on the main thread,
        // whichever thread calls this method.
        Handler handler = new Handler(Looper.getMainLooper());
        // A listener that has been collected gets no callbacks, but each task still clears the
        // flag so the waiting caller is released.
        final WeakReference<PixelCopyFinishedListener> listenerHostRef = new WeakReference<>(listener);
        if (activity == null || view == null  || srcRect == null) {
            isNeedWait = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    PixelCopyFinishedListener host = listenerHostRef.get();
                    if (host != null) {
                        host.onInvalidArgumentFailed();
                        host.onScreenShotCompleted();
                    }
                    isNeedWait = false;
                    wakeCapture();
                }
            });
            // Returns only after the posted task has cleared isNeedWait.
            doWait(5);
        } else if (srcRect.width() < 1 || srcRect.height() < 1 || capWidth < 1 || capHeight < 1) {
            isNeedWait = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    PixelCopyFinishedListener host = listenerHostRef.get();
                    if (host != null) {
                        host.onFinished(null);
                        host.onScreenShotCompleted();
                    }

                    isNeedWait = false;
                    wakeCapture();
                }
            });
            doWait(5);
        } else {
            // Clamps the rect to the capture size, for example (-10, 5, 300, 200) with capture
            // 200x100 becomes (0, 5, 200, 105).
            if (srcRect.left < 0)
                srcRect.left = 0;
            if (srcRect.top < 0)
                srcRect.top = 0;
            if (srcRect.width() > capWidth) {
                srcRect.right = srcRect.left + capWidth;
            }
            if (srcRect.height() > capHeight) {
                srcRect.bottom = srcRect.top + capHeight;
            }
            try {
                final Bitmap bitmap = Bitmap.createBitmap(capWidth, capHeight, Bitmap.Config.ARGB_8888);
                isNeedWait = true;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        PixelCopyFinishedListener host = listenerHostRef.get();
                        if (host != null) {
                            host.onPreScreenShot();
                        }
                        isNeedWait = false;
                        wakeCapture();
                    }
                });
                // Waiting here makes onPreScreenShot run before the copy is requested.
                doWait(5);
                // Raised again before the request so the wait below lasts until the copy callback
                // has run.
                isNeedWait = true;
                PixelCopy.request(activity.getWindow(), srcRect, bitmap, new PixelCopy.OnPixelCopyFinishedListener() {
                    @Override
                    public void onPixelCopyFinished(int copyResult) {
                        Picture picture = null;
                        // The bitmap is recorded into a Picture and recycled whatever copyResult
                        // is, so the pixels live on only in the Picture.
                        if (bitmap != null && !bitmap.isRecycled()) {
                            Paint paint = new Paint();
                            paint.setAntiAlias(true);
                            picture = new Picture();
                            picture.beginRecording(bitmap.getWidth(), bitmap.getHeight()).drawBitmap(bitmap, 0, 0, paint);
                            picture.endRecording();
                            bitmap.recycle();
                            System.gc();
                        }
                        PixelCopyFinishedListener host = listenerHostRef.get();
                        // The recorded picture is delivered only on SUCCESS; any other result is
                        // reported as null.
                        if (copyResult == PixelCopy.SUCCESS) {
                            if (host != null) {
                                host.onFinished(picture);
                            }
                        } else {
                            if (host != null) {
                                host.onFinished(null);
                            }
                        }
                        if (host != null) {
                            host.onScreenShotCompleted();
                        }
                        isNeedWait = false;
                        wakeCapture();
                    }
                }, handler);
                doWait(5);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                isNeedWait = true;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        PixelCopyFinishedListener host = listenerHostRef.get();
                        if (host != null) {
                            host.onExceptionOccurs(e);
                            host.onScreenShotCompleted();
                        }
                        isNeedWait = false;
                        wakeCapture();
                    }
                });
                doWait(5);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                isNeedWait = true;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        PixelCopyFinishedListener host = listenerHostRef.get();
                        if (host != null) {
                            host.onErrorOccurs(e);
                            host.onScreenShotCompleted();
                        }
                        isNeedWait = false;
                        wakeCapture();
                    }
                });
                doWait(5);
            } catch (Exception e) {
                e.printStackTrace();
                isNeedWait = true;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        PixelCopyFinishedListener host = listenerHostRef.get();
                        if (host != null) {
                            host.onExceptionOccurs(e);
                            host.onScreenShotCompleted();
                        }
                        isNeedWait = false;
                        wakeCapture();
                    }
                });
                doWait(5);
            }
        }
    }

    // Wakes the capture that waits in doWait; called by the posted tasks after clearing isNeedWait.
    void wakeCapture() {
        // The timed wait in doWait would recheck anyway, but notifying lets the caller resume
        // without waiting out the timeout.
        synchronized (waitLock) {
            waitLock.notifyAll();
        }
    }

    // Waits until the task posted to the main thread clears isNeedWait.
    void doWait(long timeMillis) {
        synchronized (waitLock) {
            // Each wait lasts at most timeMillis, so the flag is rechecked at least that often
            // even if a notify was missed.
            while (isNeedWait) {
                try {
                    // An interrupt does not end the wait; it goes on until the flag is cleared.
                    waitLock.wait(timeMillis);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Records view.draw into a Picture on the calling thread and crops it to srcRect. Listener
     * callbacks run inline, before this method returns.
     */
    public synchronized void screenShotByViewCacheDraw(Activity activity, View view, Rect srcRect, PixelCopyFinishedListener listener) {
        // Unlike the PixelCopy path, a zero-sized view or empty rect counts as an invalid argument
        // here.
        if (activity == null || view == null || view.getWidth() <= 0 || view.getHeight() <= 0 || srcRect == null || srcRect.width() <= 0 || srcRect.height() <= 0) {
            if (listener != null) {
                listener.onInvalidArgumentFailed();
                listener.onScreenShotCompleted();
            }
        } else {
            // Clamps against the view's own size, for example a 500-wide rect on a 400-wide view
            // keeps its left and is cut to 400 wide.
            if (srcRect.left < 0)
                srcRect.left = 0;
            if (srcRect.top < 0)
                srcRect.top = 0;
            if (srcRect.width() > view.getWidth()) {
                srcRect.right = srcRect.left + view.getWidth();
            }
            if (srcRect.height() > view.getHeight()) {
                srcRect.bottom = srcRect.top + view.getHeight();
            }
            // The drawing cache stays enabled only for the duration of the capture and is turned
            // off again at the end.
            view.setDrawingCacheEnabled(true);
            if (listener != null) {
                listener.onPreScreenShot();
            }
            Picture originalPicture = new Picture();
            // The full view is always recorded first; cropping happens afterwards by replaying
            // this recording.
            Canvas c = originalPicture.beginRecording(view.getWidth(), view.getHeight());
            boolean isCaptured = true;
            try {
                // A failure during drawing marks the capture as failed, so no picture is
                // delivered.
                view.draw(c);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                isCaptured = false;
                if (listener != null)
                    listener.onExceptionOccurs(e);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                isCaptured = false;
                if (listener != null)
                    listener.onErrorOccurs(e);
            } catch (Exception e) {
                e.printStackTrace();
                isCaptured = false;
                if (listener != null)
                    listener.onExceptionOccurs(e);
            }
            // Recording is ended even after a failed draw, so the Picture is never left open.
            originalPicture.endRecording();
            Picture desPicture = originalPicture;
            if (isCaptured) {
                // Cropping is skipped when the rect already covers the whole view, and the full
                // recording is delivered as it is.
                if (srcRect.left != 0 || srcRect.top != 0 || srcRect.width() != view.getWidth() || srcRect.height() != view.getHeight()) {
                    desPicture = new Picture();
                    Canvas targetCanvas = desPicture.beginRecording(srcRect.width(), srcRect.height());
                    Rect targetRect = new Rect();
                    // Shifting the replay by minus the rect's origin moves that origin to (0, 0).
                    // For example, view 400x300 and rect (50, 20, 250, 120) give a 200x100 picture
                    // drawn at (-50, -20, 350, 280).
                    targetRect.left = -srcRect.left;
                    targetRect.top = -srcRect.top;
                    targetRect.right = targetRect.left + originalPicture.getWidth();
                    targetRect.bottom = targetRect.top + originalPicture.getHeight();
                    targetCanvas.drawPicture(originalPicture, targetRect);
                    desPicture.endRecording();
                }
                if (listener != null)
                    listener.onFinished(desPicture);
            } else if (listener != null) {
                listener.onScreenShotCompleted();
            }
            view.setDrawingCacheEnabled(false);
        }
    }
}
