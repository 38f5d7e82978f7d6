/*
 * Shows a bitmap under a fixed crop frame, lets the user drag it with one finger and pinch it with
 * two, rotates it, and cuts out the framed part. The matrix, centerX/centerY,
 * imageWidth/imageHeight (the displayed size) and scale all describe one placement, and rotate,
 * the touch handlers and clampToBounds change them together. The frame is fixed on the first
 * onDraw and rotate reads it, so a bitmap set before the first draw is fitted to an empty frame.
 * cropBitmap maps the frame back to bitmap pixels, and decodeSection reads that region from
 * sourcePath.
 */
package com.telmerex.flocker.settings.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import com.brilezo.lock.config.AppConfig;
import com.brilezo.lock.graphics.BitmapScaler;
import com.telmerex.flocker.R;
import com.telmerex.flocker.settings.function.DialogUtils;

/**
 * 裁剪图片
 */
public class PictureView extends View {
	// last touch point X, last touch point Y
    private int lastTouchX, lastTouchY;

    // 图片宽度, 图片高度, 在X轴的中点, 在Y轴的中点
	public float imageWidth, imageHeight, centerX, centerY;

    // 图片放缩比例, 裁剪左上起始x点位置，y点位置
    private float scale, areaLeft, areaTop;

    // 裁剪区域的宽度，高度
    private float areaWidth, areaHeight;

    // 裁剪框线条
    private float strokeWidth = 0;

    // 上次两指间距
    private float lastSpan;

	// 旋转角度, 触摸模式
	private int rotation, touchMode = 0;

    private PointF lastMidPoint = new PointF();

	private Bitmap bitmap;

	private Matrix matrix;

	private Paint paint, maskPaint, borderPaint;

    /**
     * Set when a finger lifts during a two-finger gesture. The next one-finger move then only
     * re-anchors lastTouchX/lastTouchY at the remaining finger instead of jumping by its distance
     * from the old anchor.
     */
    private boolean resetPending = false;

    /**
     * 裁剪图片本地路径
     */
    private String sourcePath;

	public PictureView(Context context) {
		super(context);

		initPaints();
	}

	public PictureView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initPaints();
	}

	private void initPaints() {
		strokeWidth = 3 * AppConfig.scaleX;

		matrix = new Matrix();
		paint = new Paint();

		maskPaint = new Paint();
		maskPaint.setColor(0xffffffff);
		maskPaint.setAlpha(76);
		maskPaint.setStyle(Paint.Style.FILL);

		borderPaint = new Paint();
		borderPaint.setColor(0xffffffff);
		borderPaint.setStrokeWidth(strokeWidth);
		borderPaint.setStyle(Paint.Style.STROKE);
	}

	/**
	 * The old bitmap is recycled before the new one is checked. A null or recycled argument
	 * therefore leaves the field on a recycled bitmap, which onDraw skips. rotate(0) refits a
	 * valid new bitmap without changing the rotation.
	 */
	public final void setBitmap(Bitmap bitmap) {
		if (this.bitmap != null) {
			this.bitmap.recycle();
		}

		if (bitmap != null && !bitmap.isRecycled()) {
			this.bitmap = bitmap;

			rotate(0);
		}
	}

    public final void setSourcePath(String path) {
        sourcePath = path;
    }

	/**
	 * The angle is added to the int rotation, which wraps to 0 only when it reaches exactly 360;
	 * cropBitmap cuts only at 0, 90, 180 and 270. For 90 and 270 the displayed width and height
	 * swap.
	 */
	public final void rotate(float angle) {
		rotation += angle;

        if (rotation == 360)
            rotation = 0;

        if (rotation == 90 || rotation == 270) {
            imageWidth = bitmap.getHeight();
            imageHeight = bitmap.getWidth();
        } else {
            imageWidth = bitmap.getWidth();
            imageHeight = bitmap.getHeight();
        }

        // Fits the shorter side to the frame plus 2 pixels. Example: a frame of 800x1200 and a
        // 1000x500 image give scale 1202/500 = 2.404 and a displayed size of 2404x1202.
        if (imageWidth > imageHeight)
            scale = (areaHeight + 2) / imageHeight;
        else
            scale = (areaWidth + 2) / imageWidth;

        imageWidth *= scale;
        imageHeight *= scale;

        float px = bitmap.getWidth() * scale;
        float py = bitmap.getHeight() * scale;

        matrix.reset();

        centerX = getWidth() / 2;
        centerY = areaTop + areaHeight / 2;

        matrix.setScale(scale, scale);
        matrix.postRotate(rotation, px / 2, py / 2);
        matrix.postTranslate(centerX - px / 2, centerY - py / 2);

        clampToBounds();
	}

    /**
     * Only stops the image from leaving the frame entirely. When an image edge passes the opposite
     * frame edge, the image moves back until those edges meet, and the matrix gets the same shift.
     * Example: areaLeft 80, imageWidth 120 and centerX -50 put the right edge at 10, giving dx 70
     * and centerX 20.
     */
    private void clampToBounds() {
        float dx = 0, dy = 0;

        if (centerX + imageWidth / 2 < areaLeft) {
            dx = areaLeft - (centerX + imageWidth / 2);
            centerX = areaLeft - imageWidth / 2;
        } else if (centerX - imageWidth / 2 > areaLeft + areaWidth) {
            dx = areaLeft + areaWidth - (centerX - imageWidth / 2);
            centerX = areaLeft + areaWidth + imageWidth / 2;
        }

        if (centerY + imageHeight / 2 < areaTop) {
            dy = areaTop - (centerY + imageHeight / 2);
            centerY = areaTop - imageHeight / 2;
        } else if (centerY - imageHeight / 2 > areaTop + areaHeight) {
            dy = areaTop + areaHeight - (centerY - imageHeight / 2);
            centerY = areaTop + areaHeight + imageHeight / 2;
        }

        if (dx != 0 || dy != 0)
            matrix.postTranslate(dx, dy);
    }

	/**
	 * Returns null after a toast when the image does not cover the frame, and also on any
	 * exception. Otherwise it returns a bitmap scaled to AppConfig.screenShortSide wide.
	 */
	public final Bitmap cropBitmap() {
        Bitmap croppedBitmap = null;

		try {
			if (bitmap != null) {
                // Example: with a frame of 800x1200, a 900x1000 image fits its width to 802 and
                // becomes 802x891, shorter than the frame.
                if (areaWidth > imageWidth || areaHeight > imageHeight) {
                    DialogUtils.showToast(getContext(), R.string.image_too_small);
                    return null;
                }

                // This check is skipped only when the image sits exactly at the view centre and is
                // exactly frame size. Otherwise any image edge inside the frame means part of the
                // frame is empty.
                if ((centerX != getWidth() / 2 || centerY != getHeight() / 2 || imageWidth != areaWidth || imageHeight != areaHeight) &&
                        (areaLeft - centerX + imageWidth / 2 < 0 || areaTop - centerY + imageHeight / 2 < 0 ||
                                centerX + imageWidth / 2 - areaWidth - areaLeft < 0 || centerY + imageHeight / 2 - areaTop - areaHeight < 0)) {
                    DialogUtils.showToast(getContext(), R.string.do_not_exceeding_striped_area);
                    return null;
                }

                // 按旋转角度计算原图中的裁剪区域
                int sx = 0, sy = 0, sw = 0, sh = 0;
				// Each case takes the frame's offset from the image's displayed corner along the
				// unrotated bitmap's axes and divides it by scale. The size uses the same 0.8
				// factor as the frame in onDraw, with width and height swapped for 90 and 270.
				switch (rotation) {
				case 0:
					sx = (int) ((areaLeft - centerX + imageWidth / 2) / scale);
					sy = (int) ((areaTop - centerY + imageHeight / 2) / scale);
					sw = (int) ((AppConfig.screenShortSide * 0.8f) / scale);
					sh = (int) (((AppConfig.navAdjustedLongSide + AppConfig.statusBarPx) * 0.8f) / scale);
					break;

				case 90:
					sx = (int) ((areaTop - centerY + imageHeight / 2) / scale);
					sy = (int) ((centerX + imageWidth / 2 - areaLeft - areaWidth) / scale);
					sh = (int) ((AppConfig.screenShortSide * 0.8f) / scale);
					sw = (int) (((AppConfig.navAdjustedLongSide + AppConfig.statusBarPx) * 0.8f) / scale);
					break;

				case 180:
					sx = (int) ((centerX + imageWidth / 2 - areaLeft - areaWidth) / scale);
					sy = (int) ((centerY + imageHeight / 2 - areaTop - areaHeight) / scale);
					sw = (int) ((AppConfig.screenShortSide * 0.8f) / scale);
					sh = (int) (((AppConfig.navAdjustedLongSide + AppConfig.statusBarPx) * 0.8f) / scale);
					break;

				case 270:
					sx = (int) ((centerY + imageHeight / 2 - areaTop - areaHeight) / scale);
					sy = (int) ((areaLeft - centerX + imageWidth / 2) / scale);
                    sh = (int) ((AppConfig.screenShortSide * 0.8f) / scale);
                    sw = (int) (((AppConfig.navAdjustedLongSide + AppConfig.statusBarPx) * 0.8f) / scale);
					break;
				}

                croppedBitmap = decodeSection(sx, sy, sw, sh, matrix);

                // This local scale shadows the field. Example: screenShortSide 1080 and a 540-wide
                // crop give 2.0. A null crop throws here, is caught, and leads to a null return.
                float scale = AppConfig.screenShortSide * 1.0f / croppedBitmap.getWidth();
                if (scale != 1) {
                    croppedBitmap = BitmapScaler.scaleBitmap(croppedBitmap, scale, true);
                }
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
        return croppedBitmap;
	}

    /**
     * Where BitmapRegionDecoder exists (SDK above 9), reads the region at the file's own
     * resolution. Otherwise, or on failure, cuts it from the in-memory bitmap through the display
     * matrix.
     */
    private Bitmap decodeSection(int sx, int sy, int sw, int sh, Matrix matrix) {
        Bitmap croppedBitmap;

        if (Build.VERSION.SDK_INT > 9) {
            float scale;
            int realWidth;

            try {
                BitmapRegionDecoder brd = BitmapRegionDecoder.newInstance(sourcePath, true);
                realWidth = brd.getWidth();
                brd.getHeight();

                // imageWidth/scale, or imageHeight/scale for 90 and 270, is the in-memory bitmap's
                // width, so this ratio is file width over bitmap width. Example: a 4000-pixel file
                // and a 1000-pixel bitmap give 4, so sx 50 becomes 200.
                if (rotation != 0 && rotation != 180) {
                    scale = realWidth / (imageHeight / this.scale);
                } else {
                    scale = realWidth / (imageWidth / this.scale);
                }
                sx *= scale;
                sy *= scale;
                sw *= scale;
                // The height is rebuilt from the width and the screen's aspect ratio, with the
                // ratio flipped for 90 and 270.
                if (rotation != 0 && rotation != 180)
                    sh = sw * AppConfig.screenShortSide / AppConfig.navAdjustedLongSide;
                else
                    sh = sw * AppConfig.navAdjustedLongSide / AppConfig.screenShortSide;
                Rect realCrop = new Rect(sx, sy, sx + sw, sy + sh);
                croppedBitmap = brd.decodeRegion(realCrop, null);

                // The region comes out in the file's unrotated orientation. It is therefore turned
                // by rotation degrees, and the unrotated copy is recycled.
                if (rotation != 0 && croppedBitmap != null && !croppedBitmap.isRecycled()) {
                    Matrix m = new Matrix();
                    m.postRotate(rotation);
                    Bitmap rotatedBitmap = Bitmap.createBitmap(croppedBitmap, 0, 0, croppedBitmap.getWidth(), croppedBitmap.getHeight(), m, true);
                    croppedBitmap.recycle();
                    croppedBitmap = rotatedBitmap;
                }
            } catch (Exception ex) {
                ex.printStackTrace();

                croppedBitmap = Bitmap.createBitmap(bitmap, sx, sy, sw, sh, matrix, true);
            }
        } else {
            croppedBitmap = Bitmap.createBitmap(bitmap, sx, sy, sw, sh, matrix, true);
        }
        return croppedBitmap;
    }

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap != null && !bitmap.isRecycled()) {
				canvas.drawBitmap(bitmap, matrix, paint);
		}

        // The frame is set once, on the first draw, when the view size is known. It has 10%
        // margins left and right and a height from AppConfig, centred vertically.
        if (areaLeft == 0) {
            areaLeft = getWidth() * 0.1f;
            areaWidth = getWidth() * 0.8f;

            areaTop = (getHeight() - (AppConfig.navAdjustedLongSide + AppConfig.statusBarPx) * 0.8f) / 2;
            areaHeight = (AppConfig.navAdjustedLongSide + AppConfig.statusBarPx) * 0.8f;
        }

		// Four strips cover everything but the frame: full-height strips left and right, with top
		// and bottom pieces between them. Alpha 76 of 255 makes them about 30% opaque.
		canvas.drawRect(0, 0, areaLeft, getHeight(), maskPaint);
		canvas.drawRect(areaLeft, 0, areaLeft + areaWidth, areaTop, maskPaint);
		canvas.drawRect(areaLeft + areaWidth, 0, getWidth(), getHeight(), maskPaint);
		canvas.drawRect(areaLeft, areaTop + areaHeight, areaLeft + areaWidth, getHeight(), maskPaint);

		canvas.drawRect(areaLeft, areaTop, areaLeft + areaWidth, areaTop + areaHeight, borderPaint);

		// Schedules the next draw at once. onTouchEvent never invalidates, so this is what makes
		// drag and pinch changes appear.
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getPointerCount() == 1) {
            int y = (int) event.getY();
            int x = (int) event.getX();

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
                lastTouchX = x;
                lastTouchY = y;
                break;

			case MotionEvent.ACTION_MOVE:
				int dx = 0, dy = 0;

                    if (resetPending) {
                        lastTouchX = x;
                        lastTouchY = y;

                        resetPending = false;
                    } else {
                        dx = x - lastTouchX;
                        dy = y - lastTouchY;

                        lastTouchX = x;
                        lastTouchY = y;

                        centerX += dx;
                        centerY += dy;
                    }

                    matrix.postTranslate(dx, dy);

                    clampToBounds();
				break;
			}

		} else if (event.getPointerCount() == 2) {
            int action = event.getAction() & MotionEvent.ACTION_MASK;
			switch (action) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
                if (action == MotionEvent.ACTION_DOWN) {
                    touchMode = 1;
                } else {
                    lastSpan = spacing(event);

                    // A pinch starts only when the fingers are more than 10 pixels apart. This
                    // also keeps the first ratio in the move branch from dividing by a tiny span.
                    if (lastSpan > 10f) {
                        lastMidPoint.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                        touchMode = 2;
                    }
                }
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				touchMode = 0;
                resetPending = true;
				break;

			case MotionEvent.ACTION_MOVE:
				if (touchMode == 1) {
				} else if (touchMode == 2) {
                    float span = spacing(event);
                    if (span > 10f && bitmap != null && !bitmap.isRecycled()) {
                        // Example: a span growing from 200 to 220 gives 1.1, so scale and the
                        // displayed size grow by 10%. Scaling about centerX/centerY leaves the
                        // image centre where it is.
                        float newScale = span / lastSpan;

                        lastSpan = span;

                        imageWidth *= newScale;
                        imageHeight *= newScale;

                        scale *= newScale;

                        clampToBounds();

                        matrix.postScale(newScale, newScale, centerX, centerY);
                    }
                }
				break;
			}
		}

        return super.onTouchEvent(event);
	}

	/**
	 * Computes the distance between first and second touch.
	 */
	private static float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	/**
	 * Release the bitmap
	 */
	public final void release() {
		// matrix is nulled as well, so rotate and one-finger moves must not be called after
		// release.
		if (bitmap != null) {
			bitmap.recycle();

			bitmap = null;
		}

		matrix = null;
	}
}
