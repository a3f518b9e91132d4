/*
 * Static helpers that decode images from files, byte arrays and app resources into Bitmaps held
 * within a pixel budget, then rescale, rotate, flip, render or wrap them in Drawables, and recycle
 * them. The class has no fields, so methods share no state. File decoding runs in two passes: a
 * bounds-only decode reads the size, computeSampleSizeEx turns a pixel budget into inSampleSize,
 * and a second decode reads the pixels. getFitScaleBitmap, loadPicDrawable and
 * getSpecialSizeBitmap layer on top of getScaleBitmap, and several of them recycle their
 * intermediate bitmaps before returning a new object.
 */
package com.veldarel.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class Util_Bitmap {
	/**
	 * Rounds the raw factor up to a power of two while it is at most 8, and up to a multiple of 8
	 * above that. A factor of 0 or 1 stays 1.
	 */
	public static int computeSampleSize(BitmapFactory.Options options, int minSideLength,
			int maxNumOfPixels) {
		int initialSize = computeInitialSampleSize(options, minSideLength,
				maxNumOfPixels);
		int roundedSize;
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			// Example: an initial size of 9 becomes (9 + 7) / 8 * 8 = 16, and 16 stays 16; below
			// this branch, 3 becomes 4 and 8 stays 8.
			roundedSize = (initialSize + 7) / 8 * 8;
		}
		return roundedSize;
	}

	/**
	 * Same rounding as computeSampleSize, but the raw factor first passes through
	 * Util_Math.getMinScaleValueByBaseValue with base 2. getScaleBitmap and getBitmap use this
	 * variant.
	 */
	public static int computeSampleSizeEx(BitmapFactory.Options options, int minSideLength,
			int maxNumOfPixels) {
		int initialSize = computeInitialSampleSize(options, minSideLength,
				maxNumOfPixels);
		initialSize = Util_Math.getMinScaleValueByBaseValue(initialSize, 2);
		int roundedSize;
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}
		return roundedSize;
	}

	/**
	 * A value of -1 in either limit means that limit is not applied. lowerBound is the smallest
	 * factor that brings the decoded pixel count under maxNumOfPixels. upperBound is the largest
	 * factor that keeps both sides at or above minSideLength. Example: 4000x3000 with a budget of
	 * 1,000,000 gives ceil(sqrt(12)) = 4.
	 */
	public static int computeInitialSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;

		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math
				.sqrt(w * h / maxNumOfPixels));
		// With no side limit the upper bound is fixed at 128, so a pixel-only request never hits
		// the no-overlap case unless it needs a factor above 128.
		int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math.floor(w / minSideLength),
				Math.floor(h / minSideLength));

		if (upperBound < lowerBound) {
			// return the larger one when there is no overlapping zone.
			return lowerBound;
		}

		// When both limits are given and their ranges overlap, the side limit wins and the
		// returned factor is upperBound.
		if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
			return 1;
		} else if (minSideLength == -1) {
			return lowerBound;
		} else {
			return upperBound;
		}
	}

	/**
	 * inJustDecodeBounds fills in only outWidth and outHeight and allocates no pixels. Callers
	 * treat a non-positive result as an unreadable image.
	 */
	public static Point getBmpSize(String picPath) {
		// Get the encode parameters
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(picPath, options);
		return new Point(options.outWidth, options.outHeight);
	}

	public static Point getBmpSize(byte[] bytes) {
		// Get the encode parameters
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// A null array throws NullPointerException on bytes.length.
		BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
		return new Point(options.outWidth, options.outHeight);
	}

	/**
	 * 获取指定尺寸大小的图片 注：图片可能会有变形
	 * 
	 * @param picPath
	 * @param maxbmpW
	 * @param maxbmpH
	 * @return
	 */
	public static Bitmap getScaleBitmap(String picPath, int maxbmpW,
			int maxbmpH) {
		if (TextUtils.isEmpty(picPath)) {
			return null;
		}

		FileInputStream is = null;
		Bitmap bitmap = null;
		File f = new File(picPath);
		if (!f.exists()) {
			return null;
		}

		// The file length is cast to int and later sizes the decoder's temporary buffer.
		int len = (int) f.length();

		// Non-positive limits mean "full size": the budget becomes the image's own pixel count, so
		// the computed factor is 1.
		if (maxbmpW <= 0 || maxbmpH <= 0) {
			// 置为解码原图所需的最大宽高
			Point maxPoint = getBmpSize(picPath);
			maxbmpW = maxPoint.x;
			maxbmpH = maxPoint.y;
		}

		// Still non-positive here means the header could not be read.
		if (maxbmpW <= 0 || maxbmpH <= 0) {
			return null;
		}
		try {
			BitmapFactory.Options opFactory = new BitmapFactory.Options();
			opFactory.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(picPath, opFactory);
			// Get the encode parameters
			opFactory.inSampleSize = computeSampleSizeEx(opFactory, -1,
					maxbmpW * maxbmpH);
			// The same Options object is reused, so the computed inSampleSize carries into the
			// real decode.
			opFactory.inJustDecodeBounds = false;
			opFactory.inDither = false;
			opFactory.inPurgeable = true;
			opFactory.inTempStorage = new byte[len];
			opFactory.inMutable = true;
			is = new FileInputStream(f);
			bitmap = BitmapFactory.decodeFileDescriptor(is.getFD(), null,
					opFactory);
			// The finally block closes the stream again; a second close on a FileInputStream has
			// no effect.
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
			bitmap = null;
			if (is != null) {
				try {
					is.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				is = null;
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			if (is != null) {
				try {
					is.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				is = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (is != null) {
				try {
					is.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				is = null;
			}
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return bitmap;
	}

	/**
	 * 获取指定尺寸大小的图片 注：图片不会变形
	 * 
	 * @param picPath
	 * @param maxbmpW
	 * @param maxbmpH
	 * @return
	 */
	public static Bitmap getFitScaleBitmap(String picPath, int maxbmpW,
			int maxbmpH) {
		if (TextUtils.isEmpty(picPath)) {
			return null;
		}

		File f = new File(picPath);
		if (!f.exists()) {
			return null;
		}

		if (maxbmpW <= 0 || maxbmpH <= 0) {
			return null;
		}

		Bitmap bitmap = null;
		// 保持原图尺寸
		Point origPoint = getBmpSize(picPath);
		// An image already inside the box is decoded with a budget equal to its own size.
		if (origPoint.x <= maxbmpW && origPoint.y <= maxbmpH) {
			bitmap = getScaleBitmap(picPath, origPoint.x, origPoint.y);
		} else {
			// 图片长度很大或者很小
			float resizeRatio = maxbmpW / (maxbmpH + 0.0f);
			float origRatio = resizeRatio;
			// A zero height would divide by zero, so the ratio falls back to the target ratio and
			// the height branch is taken.
			if (origPoint.y > 0) {
				origRatio = origPoint.x / (origPoint.y + 0.0f);
			}
			// 为了避免浮点数在插补时不精确相等的问题所以采用如下的算法
			if ((origRatio - resizeRatio) >= 0.0000001f) {
				// Example: a 4000-wide image against a 1000-wide box gives the integer quotient 4,
				// which Util_Math adjusts with base 2. The width becomes 4000 / scale and the
				// height follows from the original ratio.
				int scale = Util_Math.getMinScaleValueByBaseValue(
						((int) (origPoint.x / (maxbmpW))), 2);
				maxbmpW = origPoint.x / scale;
				maxbmpH = (int) (maxbmpW / origRatio);
			} else {
				int scale = Util_Math.getMinScaleValueByBaseValue(
						((int) (origPoint.y / (maxbmpH))), 2);
				maxbmpH = origPoint.y / scale;
				maxbmpW = (int) (maxbmpH * origRatio);
			}
			// The computed sides serve only as a pixel budget for getScaleBitmap.
			bitmap = getScaleBitmap(picPath, maxbmpW, maxbmpH);
		}

		return bitmap;
	}

	/**
	 * 按比例进行缩放，尺寸不足部分是空的
	 * 
	 * @param bitmap
	 * @param w
	 *            required
	 * @param h
	 *            required
	 * @param recycle
	 * @return
	 */
	public static Bitmap scaleBitmapWithApsect(Bitmap bitmap, int w, int h,
			boolean recycle) {
		// Invalid input is returned unchanged rather than as null.
		if (bitmap == null || bitmap.isRecycled() || w <= 0 || h <= 0) {
			return bitmap;
		}

		// Matching either side alone is enough to skip scaling, even if the other side differs.
		if (bitmap.getWidth() == w || bitmap.getHeight() == h) {
			return bitmap;
		}

		float origRatio = bitmap.getWidth() / (bitmap.getHeight() + 0.0f);
		float resizeRatio = w / (h + 0.0f);

		// 为了避免浮点数在插补时不精确相等的问题所以采用如下的算法
		if ((origRatio - resizeRatio) >= 0.0000001f) {
			h = (int) (w / origRatio);
		} else {
			w = (int) (h * origRatio);
		}

		Bitmap bmpTmp = Bitmap.createScaledBitmap(bitmap, w, h, true);

		// If scaling fails, the source bitmap is handed back.
		if (bmpTmp == null || bmpTmp.isRecycled()) {
			return bitmap;
		}

		return bmpTmp;

	}

	/**
	 * 指定图片的尺寸，尽量保持原图比例信息尺寸不足部分是空的,不会变形
	 * 
	 * @param picPath
	 * @param w
	 * @param h
	 * @return
	 */
	public static Bitmap getSpecialSizeBitmap(String picPath, int w, int h) {
		// 先采取最小比例缩放从原图
		Bitmap fitBitmap = Util_Bitmap.getFitScaleBitmap(picPath, w, h);
		// 再按比例进行缩放，尺寸不足部分是空的
		Bitmap scaledBitmap = Util_Bitmap.scaleBitmapWithApsect(fitBitmap, w, h,
				true);

		// The equals check stops the method from recycling the bitmap it returns. A null fitBitmap
		// yields a null scaledBitmap, so the method skips this block and returns null.
		if (scaledBitmap != null && !scaledBitmap.isRecycled()
				&& !scaledBitmap.equals(fitBitmap)) {
			fitBitmap.recycle();
			System.gc();
			return scaledBitmap;
		}

		return fitBitmap;
	}

	/**
	 * Stretches the whole source into a new ARGB_8888 bitmap of the target size. The source is not
	 * recycled and stays owned by the caller.
	 */
	public static Drawable makeDrawableByBmp(Context context, Bitmap bmp,
			int targetW, int targetH) {
		if (bmp == null || bmp.isRecycled()) {
			return null;
		}

		// 需要绘制到的目标宽、高
		if (targetW <= 0 || targetH <= 0) {
			targetW = bmp.getWidth();
			targetH = bmp.getHeight();
		}

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect sourceRect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
		Rect targetRect = new Rect(0, 0, targetW, targetH);

		Bitmap targetBmp = Bitmap.createBitmap(targetW, targetH,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas();
		canvas.setBitmap(targetBmp);
		canvas.drawBitmap(bmp, sourceRect, targetRect, paint);
		// Detaches the canvas from the target bitmap before it is wrapped.
		canvas.setBitmap(null);
		return new BitmapDrawable(context.getResources(), targetBmp);
	}

	/**
	 * 从 Raw 中获取 Bitmap
	 * 
	 * @param context
	 * @param resourceID
	 * @return
	 */
	public static Bitmap getBitmapFromRaw(final Context context,
			final int resourceID) {
		Bitmap bitmap = null;
		// A null context, or any failure to open or decode, yields null.
		if (context != null) {
			InputStream inputStream = null;
			try {
				inputStream = context.getResources().openRawResource(resourceID);
				if (null != inputStream) {
					bitmap = BitmapFactory.decodeStream(inputStream);
				}
			} catch (final Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (final IllegalArgumentException e) {
				e.printStackTrace();
			} catch (final Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (inputStream != null) {
						inputStream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}

	/**
	 * 通过文件名称获取对应ID获取Bitmap
	 * 
	 * @param context
	 * @param resourceIDName
	 * @return
	 */
	public static Bitmap getBitmapFromRaw(final Context context,
			final String resourceIDName) {
		if (TextUtils.isEmpty(resourceIDName)) {
			return null;
		}
		Bitmap bitmap = null;
		try {
			// The name is looked up under the "drawable" type, not raw. A null context throws
			// inside the try and yields null.
			final int resourceID = context.getResources().getIdentifier(
					resourceIDName, "drawable", context.getPackageName());
			bitmap = BitmapFactory.decodeResource(context.getResources(),
					resourceID);
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * 依据给定的宽度和高度，以及指定是否保持原图比例等信息来生成相应的Drawable
	 * 
	 * @param context
	 * @param bmp
	 * @param targetW
	 * @param targetH
	 * @param keepAspect
	 *            保持原图比例
	 * @return
	 */
	public static Drawable getDrawableWithAspect(Context context, Bitmap bmp,
			int targetW, int targetH, boolean keepAspect) {
		Drawable drawable = null;
		if (targetW > 0 && targetH > 0 && bmp != null && !bmp.isRecycled()
				&& bmp.getWidth() > 0 && bmp.getHeight() > 0) {
			// 原图比例
			float origRatio = bmp.getWidth() / (bmp.getHeight() + 0.0f);
			// 缩放后的比例
			float resizeRatio = targetW / (targetH + 0.0f);
			// 原图宽、高
			int w = bmp.getWidth();
			int h = bmp.getHeight();

			// 保持原图比例
			if (keepAspect || (bmp.getWidth() > targetW || bmp.getHeight() > targetH)) {
				// 处理图片
				// 为了避免浮点数在插补时不精确相等的问题所以采用如下的算法
				if ((origRatio - resizeRatio) >= 0.0000001f) {
					h = (int) (targetW / origRatio);
					w = targetW;
				} else {
					w = (int) (targetH * origRatio);
					h = targetH;
				}
			}
			drawable = makeDrawableByBmp(context, bmp, w, h);
		}

		return drawable;
	}

	public static Drawable loadPicDrawable(Context context, String picPath,
			int maxbmpW, int maxbmpH) {
		// The drawable holds its own copy made by makeDrawableByBmp, so the decoded bitmap can be
		// recycled right after.
		Bitmap bitmap = getFitScaleBitmap(picPath, maxbmpW, maxbmpH);
		Drawable drawable = null;
		if (bitmap != null && !bitmap.isRecycled()) {
			drawable = getDrawableWithAspect(context, bitmap, maxbmpW,
					maxbmpH, false);
			bitmap.recycle();
			System.gc();
		}

		return drawable;
	}

	/**
	 * 加载动画图片
	 * 
	 * @param picPath
	 * @param maxbmpW
	 * @param maxbmpH
	 * @return
	 */
	public static Bitmap loadGIFBitmap(String picPath, int maxbmpW, int maxbmpH) {

		if (TextUtils.isEmpty(picPath)) {
			return null;
		}

		File f = new File(picPath);
		if (!f.exists()) {
			return null;
		}

		// The size limits are only checked here; they do not scale the decoded frame.
		if (maxbmpW <= 0 || maxbmpH <= 0) {
			return null;
		}

		GifOpenHelper decoder = new GifOpenHelper();
		FileInputStream is = null;
		try {
			is = new FileInputStream(picPath);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A stream that could not be opened ends the load with null.
		if (is != null) {
			decoder.read(is);
		} else {
			return null;
		}

		Bitmap image = null;
		// Any Error, including OutOfMemoryError, leaves image null instead of propagating.
		try {
			image = decoder.getImage(); // frame 0
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// The stream is closed whether or not frame extraction succeeded.
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return image;
	}

	/**
	 * 加载动画图片
	 * 
	 * @param context
	 * @param picPath
	 * @param maxbmpW
	 * @param maxbmpH
	 * @return
	 */
	public static Drawable loadGIFDrawable(Context context, String picPath,
			int maxbmpW, int maxbmpH) {

		Drawable drawable = null;

		// Same decode, wrap and recycle order as loadPicDrawable.
		Bitmap image = loadGIFBitmap(picPath, maxbmpW, maxbmpH);
		if (image != null && !image.isRecycled()) {
			drawable = getDrawableWithAspect(context, image, maxbmpW,
					maxbmpH, false);
			image.recycle();
			System.gc();
		}
		return drawable;
	}

	/**
	 * 旋转图片
	 * 
	 * @param degree
	 *            角度
	 * @param bitmap
	 *            源图
	 * @return Bitmap
	 */
	public static Bitmap rotateBitmap(int degree, Bitmap bitmap) {
		// A null bitmap throws NullPointerException. The result can be the source itself after
		// OutOfMemoryError, so callers must compare before recycling the source.
		Matrix m = new Matrix();
		m.postRotate(degree); // 旋转角度
		Bitmap rotateBmp = null;
		try {
			rotateBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), m, true);
		} catch (OutOfMemoryError err) {
			// fall back to the source bitmap
		}
		if (rotateBmp != null) {
			return rotateBmp;
		} else {
			return bitmap;
		}
	}

	/**
	 * 翻转图片
	 * 
	 * @param bitmap
	 *            图片
	 */
	public static Bitmap flipBitmap(Bitmap bitmap) {
		// A scale of -1 on x mirrors the image left to right; it falls back to the source the same
		// way rotateBitmap does.
		Matrix m = new Matrix();
		m.setScale(-1, 1);// 水平方向翻转图片
		Bitmap revertBmp = null;
		try {
			revertBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), m, true);
		} catch (OutOfMemoryError err) {
			// fall back to the source bitmap
		}
		if (revertBmp != null) {
			return revertBmp;
		} else {
			return bitmap;
		}
	}

	/**
	 * Renders the Picture at its recorded size. Empty or null pictures yield null.
	 */
	public static Bitmap savePicturetoBitmap(Picture picture) {
		Bitmap bitmap = null;

		if (null == picture || picture.getWidth() <= 0
				|| picture.getHeight() <= 0) {
			return null;
		}

		bitmap = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas();
		canvas.setBitmap(bitmap);
		canvas.drawPicture(picture);
		return bitmap;
	}

	/**
	 * 获取指定尺寸大小的图片 注：图片会有变形
	 * 
	 * @param data
	 *            图片资源
	 * @param maxbmpW
	 * @param maxbmpH
	 * @return
	 */
	public static Bitmap getBitmap(byte[] data, int maxbmpW, int maxbmpH) {
		// Same two-pass decode as getScaleBitmap, but with no file checks or error handling. A
		// null array throws.
		BitmapFactory.Options opFactory = new BitmapFactory.Options();
		opFactory.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, opFactory);
		opFactory.inSampleSize = computeSampleSizeEx(opFactory, -1, maxbmpW * maxbmpH);
		opFactory.inJustDecodeBounds = false;
		opFactory.inDither = false;
		opFactory.inPurgeable = true;
		opFactory.inMutable = true;
		return BitmapFactory.decodeByteArray(data, 0, data.length, opFactory);
	}

	/**
	 * 回收 BitmapDrawable
	 * 
	 * @param drawable
	 */
	public static void recycleBitampDrawable(final Drawable drawable) {
		// Clears the callback first, then recycles the backing bitmap. Anything else that shares
		// that bitmap sees it recycled.
		if (drawable != null && drawable instanceof BitmapDrawable) {
			drawable.setCallback(null);
			BitmapDrawable bmpDrawable = (BitmapDrawable) drawable;
			if (null != bmpDrawable) {
				Bitmap bmp = bmpDrawable.getBitmap();
				if (null != bmp && !bmp.isRecycled()) {
					bmp.recycle();
					System.gc();
				}
			}
		}
	}

	/**
	 * 回收 BitmapDrawable
	 * 
	 * @param view
	 */
	public static void recycleViewBitmapDrawable(final View view) {
		if (view != null && view instanceof ImageView) {
			final ImageView imageView = (ImageView) view;
			final Drawable drawable = imageView.getDrawable();

			if (drawable != null && drawable instanceof BitmapDrawable) {
				// Detaching the drawable first keeps the view from drawing a recycled bitmap.
				imageView.setImageDrawable(null);
				recycleBitampDrawable(drawable);
			}
		}
	}

	/**
	 * 判断 drawable 中的 bitmap 是否可用
	 * 
	 * @param drawable
	 * @return
	 */
	public static boolean isDrawableValid(final Drawable drawable) {
		if (null != drawable) {
			// Only BitmapDrawable is inspected; any other non-null drawable counts as valid at the
			// final return.
			if (drawable instanceof BitmapDrawable) {
				final Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
				if (bitmap != null && !bitmap.isRecycled()) {
					return true;
				} else {
					return false;
				}
			}
		} else {
			return false;
		}

		return true;
	}

	/**
	 * 按比例缩放图片
	 * 
	 * @param origin
	 *            原图
	 * @param targetW
	 *            目标宽
	 * @param targetH
	 *            目标高
	 * @return 新的bitmap
	 */
	public static Bitmap zoomBitmap(Bitmap origin, int targetW, int targetH) {

		if (origin == null || origin.isRecycled()) {
			return null;
		}
		if (targetW < 1 || targetH < 1) {
			return null;
		}

		// A zero-sized origin cannot produce a ratio, so it is returned as is.
		if (origin.getWidth() < 1 || origin.getHeight() < 1) {
			return origin;
		}

		int w = origin.getWidth();
		int h = origin.getHeight();
		Matrix matrix = new Matrix();

		float ratioX = (float) targetW / w;
		float ratioY = (float) targetH / h;
		float ratio = ratioX;
		// The smaller ratio is used uniformly so the result fits inside the target. Example:
		// 800x400 to 200x200 gives ratioX 0.25 and ratioY 0.5, so ratioX is kept and the result is
		// 200x100. Near-equal ratios keep ratioX.
		if (!((ratioX - ratioY) < 0.0000001f)) {
			ratio = ratioY;
		}

		matrix.postScale(ratio, ratio);
		return Bitmap.createBitmap(origin, 0, 0, w, h, matrix, true);
	}

}
