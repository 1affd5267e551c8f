// Stand-in for uk.co.senab.photoview.PhotoViewAttacher (no registry serves it): makes an ImageView zoomable. The picture is
// fitted to the view; pinching zooms between 1x and the maximum scale, dragging pans, a double tap steps 1x -> medium -> maximum -> 1x.
package uk.co.senab.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

public class PhotoViewAttacher implements View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener {

	private static final float MIN_SCALE = 1f;

	private final ImageView imageView;
	private final Matrix baseMatrix = new Matrix();
	private final Matrix suppMatrix = new Matrix();
	private final Matrix drawMatrix = new Matrix();
	private final float[] values = new float[9];
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;
	/**
	 * The medium scale starts at 2 here, while PhotoView's own default medium scale is 1.75.
	 */
	private float mediumScale = 2f;
	private float maximumScale = 3f;
	private Drawable fittedDrawable;
	private int fittedWidth, fittedHeight;

	public PhotoViewAttacher(ImageView imageView) {
		this.imageView = imageView;
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setOnTouchListener(this);
		imageView.getViewTreeObserver().addOnGlobalLayoutListener(this);
		scaleDetector = new ScaleGestureDetector(imageView.getContext(),
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
						return true;
					}
				});
		gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				suppMatrix.postTranslate(-dx, -dy);
				apply();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				float scale = getScale();
				float target = scale < mediumScale ? mediumScale : scale < maximumScale ? maximumScale : MIN_SCALE;
				// The double tap jumps to the target scale at once here, where PhotoView animates
				// the zoom.
				zoomBy(target / scale, e.getX(), e.getY());
				return true;
			}
		});
		fit();
	}

	/**
	 * Neither setter here checks its value, unlike PhotoView, which throws
	 * IllegalArgumentException unless minimum < medium < maximum.
	 */
	public void setMaximumScale(float maximumScale) {
		this.maximumScale = maximumScale;
	}

	public void setMediumScale(float mediumScale) {
		this.mediumScale = mediumScale;
	}

	public void update() {
		fit();
	}

	@Override
	public void onGlobalLayout() {
		if (imageView.getDrawable() != fittedDrawable || imageView.getWidth() != fittedWidth
				|| imageView.getHeight() != fittedHeight) {
			fit();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (imageView.getDrawable() == null) {
			return false;
		}
		if (imageView.getDrawable() != fittedDrawable) {
			fit();
		}
		scaleDetector.onTouchEvent(event);
		if (!scaleDetector.isInProgress()) {
			gestureDetector.onTouchEvent(event);
		}
		if (v.getParent() != null) {
			v.getParent().requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE);
		}
		return true;
	}

	private float getScale() {
		suppMatrix.getValues(values);
		return (float) Math.sqrt(values[Matrix.MSCALE_X] * values[Matrix.MSCALE_X]
				+ values[Matrix.MSKEW_Y] * values[Matrix.MSKEW_Y]);
	}

	private void zoomBy(float factor, float focusX, float focusY) {
		float scale = getScale();
		float target = Math.max(MIN_SCALE, Math.min(maximumScale, scale * factor));
		suppMatrix.postScale(target / scale, target / scale, focusX, focusY);
		apply();
	}

	private void fit() {
		Drawable d = imageView.getDrawable();
		fittedDrawable = d;
		fittedWidth = imageView.getWidth();
		fittedHeight = imageView.getHeight();
		baseMatrix.reset();
		suppMatrix.reset();
		if (d != null && fittedWidth > 0 && fittedHeight > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, fittedWidth, fittedHeight), Matrix.ScaleToFit.CENTER);
		}
		apply();
	}

	/** Keeps the picture on screen: centred along a side where it is smaller than the view, edge to edge where larger. */
	private void apply() {
		Drawable d = imageView.getDrawable();
		if (d != null) {
			drawMatrix.set(baseMatrix);
			drawMatrix.postConcat(suppMatrix);
			RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			drawMatrix.mapRect(r);
			float w = imageView.getWidth(), h = imageView.getHeight();
			float dx = r.width() <= w ? (w - r.width()) / 2 - r.left : r.left > 0 ? -r.left : r.right < w ? w - r.right : 0;
			float dy = r.height() <= h ? (h - r.height()) / 2 - r.top : r.top > 0 ? -r.top : r.bottom < h ? h - r.bottom : 0;
			suppMatrix.postTranslate(dx, dy);
		}
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		imageView.setImageMatrix(drawMatrix);
	}
}
