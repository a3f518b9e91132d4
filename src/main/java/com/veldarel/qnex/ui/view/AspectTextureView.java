/*
 * Overrides measuring so the view keeps the set width:height ratio. MODE_INSIDE gives the largest
 * such size that fits the space offered, and MODE_OUTSIDE gives the smallest that covers it; that
 * size is then measured exactly. Until a ratio is set, it measures as a plain TextureView.
 */
package com.veldarel.qnex.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * A TextureView that keeps a width:height ratio: MODE_INSIDE fits in the space it is given,
 * MODE_OUTSIDE covers it.
 */
public class AspectTextureView extends TextureView {

    public static final int MODE_INSIDE = 1;
    public static final int MODE_OUTSIDE = 2;

    private double targetAspect = -1;
    private int aspectMode = MODE_INSIDE;

    public AspectTextureView(Context context) {
        super(context);
    }

    public AspectTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(int mode, double aspectRatio) {
        if (aspectRatio <= 0) {
            throw new IllegalArgumentException("aspect ratio must be positive");
        }
        // Only a real change of mode or ratio triggers a new layout pass.
        if (aspectMode != mode || targetAspect != aspectRatio) {
            aspectMode = mode;
            targetAspect = aspectRatio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (targetAspect > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            // A zero size, such as an unspecified dimension, leaves the specs as they were given.
            if (width > 0 && height > 0) {
                boolean tooWide = width / (double) height > targetAspect;
                // Any mode other than MODE_INSIDE acts as MODE_OUTSIDE. Example: with 1000x1000
                // offered and a ratio of 16/9, the space is not too wide. INSIDE then gives height
                // round(1000/1.778)=563 (1000x563), and OUTSIDE gives width 1778 (1778x1000).
                if (tooWide == (aspectMode == MODE_INSIDE)) {
                    width = (int) Math.round(height * targetAspect);
                } else {
                    height = (int) Math.round(width / targetAspect);
                }
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
