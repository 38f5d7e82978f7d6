/*
 * Lets the user drag, pinch-zoom and rotate a picture beneath a mask centered in the view, then
 * cuts out the part under the mask and uses the mask as alpha. setSources supplies the mask, its
 * overlay and its scale. setImageBitmap supplies the picture, and centerImage fits it and places
 * the mask once the view has a size. Moves rebuild imageMatrix from a snapshot taken at gesture
 * start while maskMatrix stays fixed, and composeBitmap and isMaskWithinBounds compare the two.
 * release nulls the shared matrices, points and rects, ending the view's use.
 */
package com.telmerex.flocker.settings.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.brilezo.lock.config.AppConfig;
import com.brilezo.lock.graphics.BitmapScaler;
import com.telmerex.flocker.R;
import com.telmerex.flocker.FLockerApp;

/**
 * Touch input controlled picture view. Supports translation, scaling and
 * rotation. Since scaling and rotating is specified using double-touch, a
 * little bit more advanced handling is added than in one-touch translation.
 * 
 */
public class DiyMaskPictureView extends ImageView {

	/**
	 * DRAG follows one finger; MULTITOUCH_PENDING holds after a second finger lands until that
	 * finger's movement picks ZOOM or ROTATE.
	 */
	private static final int MODE_NONE = 0;
	private static final int MODE_DRAG = 1;
	private static final int MODE_ZOOM = 2;
	private static final int MODE_ROTATE = 3;
	private static final int MODE_MULTITOUCH_PENDING = 4;

	/**
	 * Movement or spacing under 10 px is ignored. A tap that moves under 50 px and lands within 50
	 * px and 500 ms of the previous tap is a double tap.
	 */
	private static final float MINIMUM_MOVE = 10;
	private static final float DOUBLE_TAP_MAX_MOVE = 50;
	private static final long DOUBLE_TAP_TIME_MS = 500;

	/** Bitmap that is transformed in this ImageView. */
	private Bitmap sourceBitmap;

	/** Matrices for transformations. */
	private Matrix imageMatrix = new Matrix();
	/**
	 * Each move rebuilds imageMatrix from savedMatrix, the transform at gesture start, so steps do
	 * not compound. maskMatrix scales the mask about its center and centers it in the view.
	 */
	private Matrix savedMatrix = new Matrix();
	private Matrix maskMatrix = new Matrix();

	/** State of the touch processing. */
	private int touchMode = MODE_NONE;
	/**
	 * startPoint is the first finger at gesture start. lastPoint is the latest drag position, or
	 * the second finger at pinch start. midPoint is the pinch pivot.
	 */
	private PointF startPoint = new PointF();
	private PointF lastPoint = new PointF();
	private PointF midPoint = new PointF();

	/** Variables for double tap detection. */
	private PointF lastTapPoint = new PointF();
	private long lastTapTime = 0;

	/** Rotation and pinch spacing. */
	private double rotationAngle = 0.0;
	private float spacing = 1.0f;

	private Bitmap overlayBitmap;

	/**
	 * Mask whose red channel becomes the output alpha; its size fixes maskWidth, maskHeight and
	 * the size composeBitmap returns.
	 */
	private Bitmap originalBitmap;

	private int imageWidth;

	private int imageHeight;

	private float viewWidth;

	private float viewHeight;

	private float scale;

	private float maskWidth;

	private float maskHeight;

	private String sourceName;

	private RectF imageRect = new RectF();

	private RectF maskRect = new RectF();

	private float drawableWidth;

	private float drawableHeight;

	private Bitmap frameBitmap = BitmapFactory.decodeResource(FLockerApp.appContext.getResources(), R.drawable.diy_mask_frame);

	private NinePatch frame = new NinePatch(frameBitmap, frameBitmap.getNinePatchChunk(), null);

	private RectF viewRect = new RectF();

	private float rotation;
	
	/**
	 * Initialize the picture view.
	 * 
	 * @param context
	 *            Activity context.
	 */
	public DiyMaskPictureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}
	
	public DiyMaskPictureView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
	}
	
	public DiyMaskPictureView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setScaleType(ScaleType.MATRIX);
	}

	/**
	 * Get the current program image matrix.
	 * 
	 * @return Current image matrix.
	 */
	public final Matrix getTransformMatrix() {
		return imageMatrix;
	}
	
	/**
	 * Call before the picture is set or the view is laid out, because centerImage places the mask
	 * only when originalBitmap is present. onDraw draws nothing while overlayBitmap is null.
	 */
	public final void setSources(Bitmap originalBitmap, Bitmap overlayBitmap,float scale, String name){
		this.originalBitmap = originalBitmap;
		this.overlayBitmap = overlayBitmap;
		this.scale = scale;
		this.maskWidth = originalBitmap.getWidth();
		this.maskHeight = originalBitmap.getHeight();
		this.sourceName = name;
	}

	/**
	 * Set a new transformation matrix.
	 * 
	 * @param mNew
	 *            New image matrix.
	 */
	public final void setMatrix(Matrix mNew) {
		imageMatrix = mNew;
	}

	/**
	 * Compose a new 2D bitmap using the defined transformations and mask.
	 * 
	 * @return Created 2D bitmap.
	 */
	public final Bitmap composeBitmap() {
		
		imageRect.set(0, 0, imageWidth, imageHeight);
		imageMatrix.mapRect(imageRect);
		
		maskRect.set(0, 0, maskWidth,maskHeight);
		maskMatrix.mapRect(maskRect);
		
		// This is the mask's offset inside the picture's screen box, which is the origin of the
		// matrix-transformed copy below. For example, box left 20 and mask left 100 give x = 80.
		int x = (int) (maskRect.left-imageRect.left);
		int y = (int) (maskRect.top-imageRect.top);
		int width = (int) maskRect.width();
		int height = (int) maskRect.height();
		
		// A crop outside inputBitmap makes createBitmap throw IllegalArgumentException;
		// isMaskWithinBounds tests the same rectangle.
		final Bitmap inputBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, imageWidth, imageHeight, imageMatrix, true);
		final Bitmap resultBitmap = Bitmap.createBitmap(inputBitmap, x, y, width, height);
		
		if (inputBitmap != null && !inputBitmap.isRecycled()) {
			inputBitmap.recycle();
		}

		Bitmap scaledMask = null;
		float maskScale = 1.0f;
		// The mask is resized to its on-screen size, matching the crop up to rounding. For
		// example, a 200 x 300 mask at scale 1.5 becomes 300 x 450.
		if (scale != 1.f) {
			maskScale = scale;
			scaledMask = Bitmap.createScaledBitmap(originalBitmap, (int) (originalBitmap.getWidth() * maskScale), (int) (originalBitmap.getHeight() * maskScale), false);
		}
		
		Bitmap resultBmp = Bitmap.createScaledBitmap(resultBitmap, scaledMask != null ? scaledMask.getWidth() : originalBitmap.getWidth(), scaledMask != null ? scaledMask.getHeight() : originalBitmap.getHeight(), false);


		// When the sizes already match, createScaledBitmap can return the crop itself, and the
		// else branch keeps it instead of recycling it.
		if (resultBitmap != null && resultBitmap != resultBmp && !resultBitmap.isRecycled()) {
			resultBitmap.recycle();
		}else{
			resultBmp = resultBitmap;
		}
		
		// The mask's red channel becomes the alpha of the result; black mask pixels are cleared.
		final Bitmap maskBitmap = scaledMask != null ? scaledMask : originalBitmap;
		Bitmap maskedBmp;
		if (resultBmp != null && maskBitmap != null) {
			int outWidth = maskBitmap.getWidth();
			int outHeight = maskBitmap.getHeight();
			maskedBmp = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
			int[] dst = new int[outWidth * outHeight];
			int[] mask = new int[outWidth * outHeight];
			resultBmp.getPixels(dst, 0, outWidth, 0, 0, outWidth, outHeight);
			maskBitmap.getPixels(mask, 0, outWidth, 0, 0, outWidth, outHeight);
			for (int i = 0; i < dst.length; i++) {
				// Forcing alpha opaque lets pure black match 0xff000000 whatever the mask's own
				// alpha; those pixels become fully transparent.
				mask[i] = mask[i] | 0xff000000;
				if(mask[i] == 0xff000000){
					dst[i] = 0;
				}else{
					// The red byte moves into the alpha byte and the picture's RGB stays. For
					// example, mask 0xFF800000 gives alpha 0x80.
					int src = (mask[i]&0xff0000) >> 16;
					src = src << 24;
					dst[i] &= 0xffffff;
					dst[i] |= src;
				}
			}
			maskedBmp.setPixels(dst, 0, outWidth, 0, 0, outWidth, outHeight);
		} else {
			maskedBmp = null;
		}
		
		if (scaledMask != null && !scaledMask.isRecycled()) {
			scaledMask.recycle();
		}
		
		if (maskedBmp != null) {
			// This is the factor back to originalBitmap's width. A 200 px mask at scale 1.5 is 300
			// px here, giving 200 / 300 ≈ 0.667.
			float resultScale = (float) originalBitmap.getWidth() / maskedBmp.getWidth();
			if (resultScale != 1.0f) {
				final Bitmap bitmap = BitmapScaler.scaleBitmap(maskedBmp, resultScale, true);
				if (!maskedBmp.isRecycled()) {
					maskedBmp.recycle();
				}
				maskedBmp = bitmap;
			}
		}

		return maskedBmp;
	}

	
	/**
	 * Uses the same crop rectangle as composeBitmap and is true only when it lies inside the
	 * picture's box. For example, a mask at left 100 and width 300 fits a 500-wide box starting at
	 * 20, since 80 + 300 ≤ 500. With rotation, the box is the axis-aligned box around the turned
	 * picture.
	 */
	public final boolean isMaskWithinBounds(){
		imageRect.set(0, 0, imageWidth, imageHeight);
		imageMatrix.mapRect(imageRect);
		
		maskRect.set(0, 0, maskWidth,maskHeight);
		maskMatrix.mapRect(maskRect);
		int left = (int) (maskRect.left-imageRect.left);
		int top = (int) (maskRect.top-imageRect.top);
		int width = (int) maskRect.width();
		int height = (int) maskRect.height();
		
		return left < 0 ||top < 0 || left+width > imageRect.width() || top+height > imageRect.height() ? false : true ;
	}

	/**
	 * Nulls the matrices, points and rects that touch handling, resizing and composing use, and
	 * recycles the frame bitmap; onDraw then skips both frame and overlay.
	 */
	public final void release() {
		imageMatrix = null;
		savedMatrix = null;
		maskMatrix = null;
		startPoint = null;
		lastPoint = null;
		midPoint = null;
		lastTapPoint = null;
		imageRect = null;
		maskRect = null;
		viewRect = null;

		if(frame != null){
			frame = null;
		}
		if(frameBitmap != null && !frameBitmap.isRecycled()){
			frameBitmap.recycle();
			frameBitmap = null;
		}
	}
	

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The four pieces tile the view outside maskRect: full-width strips above and below the
		// mask, then strips to its left and right.
		if (overlayBitmap != null && frameBitmap!=null && frame != null) {
			drawFrame(canvas, viewRect.left, viewRect.top, viewRect.right, maskRect.top);
			drawFrame(canvas, viewRect.left, maskRect.bottom, viewRect.right, viewRect.bottom);
			drawFrame(canvas, viewRect.left, maskRect.top, maskRect.left, maskRect.bottom);
			drawFrame(canvas, maskRect.right, maskRect.top, viewRect.right, maskRect.bottom);
			canvas.drawBitmap(overlayBitmap, maskMatrix, null);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewWidth = w;
		viewHeight = h;
		// The first size (old width 0) centers picture and mask. Later resizes keep the user's
		// transform and re-apply only the minimum scale and bounds.
		if (oldw == 0) {
			centerImage();
		} else {
			clampScale();
			keepInBounds();
			setImageMatrix(imageMatrix);
		}
	}

	/**
	 * Process touch events.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		/*
		 * Check the type of the event. Event type affects what actions
		 * should the application take:
		 */
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		/* The first finger touches the screen: start moving / dragging. */
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(imageMatrix);
			startPoint.set(event.getX(), event.getY());
			lastPoint.set(event.getX(), event.getY());
			touchMode = MODE_DRAG;
			break;

		/* Second finger touches the screen: initialize zooming / rotating. */
		case MotionEvent.ACTION_POINTER_DOWN:
			// Only the second finger (index 0 or 1) starts a pinch, and only when the fingers are
			// over 10 px apart.
			int scaleIndex = event.getActionIndex();
			if (scaleIndex <= 1) {
				spacing = distance(event.getX(0),event.getY(0),event.getX(1),event.getY(1));
				if (spacing > MINIMUM_MOVE) {
					savedMatrix.set(imageMatrix);
					startPoint.set(event.getX(0), event.getY(0));
					lastPoint.set(event.getX(1), event.getY(1));
					midPoint.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
					touchMode = MODE_MULTITOUCH_PENDING;
				}
			}
			break;

		/* Second finger raised: stop zooming; Last finger raised: stop drag. */
		case MotionEvent.ACTION_POINTER_UP:
		// Any lift ends the gesture; a finger still down moves nothing until all fingers lift and
		// touch again.
		case MotionEvent.ACTION_UP:
			if (touchMode == MODE_DRAG) {
				// lastPoint changes only on moves, so a still tap measures 0. A second tap within
				// 500 ms and 50 px pulls an off-screen picture back, and setting time to 0 stops a
				// third tap from pairing with it.
				if (distance(startPoint.x,startPoint.y,lastPoint.x, lastPoint.y) < DOUBLE_TAP_MAX_MOVE) {
					long time = System.currentTimeMillis();
					if ((time - lastTapTime) < DOUBLE_TAP_TIME_MS
							&& distance(startPoint.x, startPoint.y,lastTapPoint.x, lastTapPoint.y) < DOUBLE_TAP_MAX_MOVE) {
						keepInBounds();
						time = 0;
					}
					lastTapPoint.set(startPoint);
					lastTapTime = time;
				}
			}
			touchMode = MODE_NONE;
			break;

		/*
		 * Finger moved while touching the screen: indication from user to
		 * rotate / zoom / drag. Which action is performed depends on what
		 * actions have occurred previously (whether drag, rotate or zoom
		 * is already being executed).
		 */
		case MotionEvent.ACTION_MOVE:
			// middle puts the current finger-0-to-finger-1 vector at startPoint. This gives a
			// triangle whose side 3 is the starting spacing, side 2 the current spacing, and side
			// 1 how far finger 1 moved relative to finger 0.
			if(touchMode == MODE_MULTITOUCH_PENDING){
				final PointF middle = new PointF(event.getX(1) - event.getX(0)
						+ startPoint.x, event.getY(1) - event.getY(0)
						+ startPoint.y);

				double lineDis1 = distance(lastPoint.x, lastPoint.y, middle.x, middle.y);
				double lineDis2 = distance(startPoint.x, startPoint.y, middle.x, middle.y);
				double lineDis3 = distance(startPoint.x, startPoint.y, lastPoint.x, lastPoint.y);

				// The law of cosines gives the angle between that movement and the starting finger
				// line; 45° to 135° is sideways, which means rotate, and anything else means zoom.
				// For example, fingers 100 px apart horizontally with one moving 20 px up give
				// 90°.
				if (lineDis1 >= MINIMUM_MOVE) {
					// decide between rotate and zoom
					final double offsetAngle = Math.acos((lineDis1 * lineDis1 + lineDis3
							* lineDis3 - lineDis2 * lineDis2)
							/ (2 * lineDis1 * lineDis3));
					if (offsetAngle > Math.PI / 4
							&& offsetAngle < Math.PI * 3 / 4) {
						touchMode = MODE_ROTATE;
						rotationAngle = 0;
					}else{
						touchMode = MODE_ZOOM;
					}
				}
			}
			
			if (touchMode == MODE_DRAG) {
				imageMatrix.set(savedMatrix);
				lastPoint.set(event.getX(), event.getY());
				imageMatrix.postTranslate(lastPoint.x
						- startPoint.x, lastPoint.y
						- startPoint.y);
				keepInBounds();
				setImageMatrix(imageMatrix);
			} else if (touchMode == MODE_ZOOM) {
				// The factor is current spacing over starting spacing, applied about the starting
				// midpoint; 100 px growing to 150 px scales by 1.5.
				float newSpacing = distance(event.getX(0),event.getY(0),event.getX(1),event.getY(1));
				if (newSpacing > MINIMUM_MOVE) {
					imageMatrix.set(savedMatrix);
					float scale = (newSpacing / spacing);
					imageMatrix.postScale(scale, scale, midPoint.x,midPoint.y);
					keepInBounds();
					setImageMatrix(imageMatrix);
				}
			} else if (touchMode == MODE_ROTATE) {
				final PointF middle = new PointF(event.getX(1) - event.getX(0)
						+ startPoint.x, event.getY(1) - event.getY(0)
						+ startPoint.y);

				double lineDis1 = distance(lastPoint.x, lastPoint.y, middle.x, middle.y);
				double lineDis2 = distance(startPoint.x, startPoint.y, middle.x, middle.y);
				double lineDis3 = distance(startPoint.x, startPoint.y, lastPoint.x, lastPoint.y);

				if (lineDis2 > MINIMUM_MOVE) {
					double offsetAngle = Math.acos((lineDis2 * lineDis2 + lineDis3
							* lineDis3 - lineDis1 * lineDis1)
							/ (2 * lineDis2 * lineDis3));

					// The sign of this line equation tells which side of the starting line middle
					// lies on. On that side the angle becomes 2π minus itself, so 30° turns into
					// 330°, the same as −30°.
					if ((double) (lastPoint.y - startPoint.y) * middle.x
							+ (double) (startPoint.x - lastPoint.x) * middle.y
							+ (double) (lastPoint.x * startPoint.y - startPoint.x
									* lastPoint.y) > 0)
						offsetAngle = 2 * Math.PI - offsetAngle;
					rotationAngle = offsetAngle;

					imageMatrix.set(savedMatrix);
					rotation = (float) (rotationAngle * 180 / Math.PI);
					imageMatrix.postRotate(rotation, midPoint.x,
							midPoint.y);
					setImageMatrix(imageMatrix);
				}
			}
            break;
		}
		return true; /* Indicate event was handled */
	}

	
	/**
	 * Keep the specified ratio within reasonable bounds.
	 */
	private void clampScale() {
		// Clamp scaling:
		final float[] values = new float[9];
		imageMatrix.getValues(values);

		final float scale = Math.abs(values[Matrix.MSCALE_X])
				+ Math.abs(values[Matrix.MSKEW_X]);
		// This is the fit-inside scale. A 1080 x 1920 view and a 540 x 1280 picture give min(2,
		// 1.5) = 1.5.
		final float limit = Math.min(viewWidth / drawableWidth, viewHeight
				/ drawableHeight);

		if (scale < limit) {
			if (scale > 0) {
				// Scaling all four linear terms keeps the rotation while raising the zoom to the
				// limit. centerImage's zero scale gets a plain setScale instead.
				final double diff = limit / scale;
				values[Matrix.MSCALE_X] *= diff;
				values[Matrix.MSKEW_X] *= diff;
				values[Matrix.MSKEW_Y] *= diff;
				values[Matrix.MSCALE_Y] *= diff;
				imageMatrix.setValues(values);
			} else {
				imageMatrix.setScale(limit, limit);
			}
		}
	}

	/*
	 * Ensure image is not dragged outside the image view bounds.
	 */
	private void keepInBounds() {
		// Acts only when the picture is wholly off one side, shifting it back so 10 times
		// AppConfig.scaleX stays visible. For example, a right edge at −30 with a 10 px margin
		// moves by 40, to 10.
		final float margin = AppConfig.scaleX*10;
		final RectF rect = new RectF(0,0,imageWidth,imageHeight);
		imageMatrix.mapRect(rect);

		float align = 0;

		if (rect.left >= viewWidth) {
			align = viewWidth - rect.left - margin;
		} else if (rect.right <= 0) {
			align = -rect.right + margin;
		}

		float vertical = 0;
		if (rect.top >= viewHeight) {
			vertical = viewHeight - rect.top - margin;
		} else if (rect.bottom <= 0) {
			vertical = -rect.bottom + margin;
		}

		imageMatrix.postTranslate(align, vertical);
	}

	/** Distance between two points. */
	private static float distance(float x0, float y0, float x1, float y1) {
		float x = x0 - x1;
		float y = y0 - y1;
		return FloatMath.sqrt(x * x + y * y);
	}

	/** Given bitmap changed. Update its width and height. */
	public void setImageBitmap(Bitmap bm) {
		// Only this setter fills sourceBitmap, which composeBitmap reads; the drawable and
		// resource setters update the sizes alone.
		super.setImageBitmap(bm);
		updateFromDrawable();
		this.sourceBitmap = bm;
	}

	/** Given drawable changed. Update its width and height. */
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		updateFromDrawable();
	}

	/** Given drawable changed. Update its width and height. */
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		updateFromDrawable();
	}

	/**
	 * Updates the image size from current drawable. If view is already
	 * measured, then recenter the image.
	 */
	private void updateFromDrawable() {
		Drawable d = getDrawable();
		if (d != null) {
			imageWidth = d.getIntrinsicWidth();
			this.drawableWidth = imageWidth;
			imageHeight = d.getIntrinsicHeight();
			this.drawableHeight = imageHeight;
			centerImage();
		}
	}

	/** Center the image in the view. */
	private void centerImage() {
		final float deltaX, deltaY;

		// Before layout, or without a picture, there is nothing to fit; onSizeChanged calls this
		// again once the view has a size.
		if (viewWidth <= 0 || viewHeight <= 0 || imageWidth <= 0 || imageHeight <= 0)
			return;
		touchMode = MODE_NONE;
		// A zero scale makes clampScale set the fit scale afresh, dropping any rotation and
		// offset.
		imageMatrix.setScale(0, 0); // Clear current settings!
		clampScale();
		keepInBounds();

		final RectF rect = new RectF(0, 0, imageWidth, imageHeight);
		imageMatrix.mapRect(rect);

		final float imageHeight = rect.height();
		final float imageWidth = rect.width();

		// Each axis shorter than the view is centered. For example, a 1080-wide view holding an
		// 810-wide picture shifts it 135 px right.
		if (imageWidth < viewWidth) {
			deltaX = (viewWidth - imageWidth) / 2 - rect.left;
		} else {
			deltaX = 0;
		}

		if (imageHeight < viewHeight) {
			deltaY = (viewHeight - imageHeight) / 2 - rect.top;
		} else {
			deltaY = 0;
		}
		imageMatrix.postTranslate(deltaX, deltaY);
		
		if(originalBitmap != null){
			maskMatrix.reset();
			
			// The mask is scaled about its center, and that center then moves to the view's
			// center. For example, a 200 x 300 mask in a 1080 x 1920 view shifts by 440, 810.
			final float tx = originalBitmap.getWidth() >> 1;
			final float ty = originalBitmap.getHeight() >> 1;
			maskMatrix.setScale(scale, scale, tx, ty);
			maskMatrix.postTranslate(viewWidth/2 - tx, viewHeight/2 - ty);
			maskRect.set(0, 0, maskWidth,maskHeight);
			maskMatrix.mapRect(maskRect);
		}
		
		viewRect.set(0, 0, viewWidth, viewHeight);

		setImageMatrix(imageMatrix);
	}

	private void drawFrame(Canvas canvas,float left,float top,float right,float bottom){
		// round keeps the integer part and adds 1 above a .5 fraction, so 12.7 gives 13 and 12.3
		// gives 12; negative values truncate toward zero.
		frame.draw(canvas, new Rect(round(left, left-(int)left), round(top, top-(int)top), round(right, right-(int)right), round(bottom, bottom-(int)bottom)));
	}
	private static int round(float value, float mask) {
		int x = (int) (value - mask);
		return (mask > 0.5) ? x + 1 : x;
	}
}
