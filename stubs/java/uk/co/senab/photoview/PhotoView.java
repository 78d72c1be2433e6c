// Stand-in for the modified PhotoView library the app was built with (not served): a zoomable
// ImageView with only the members the app calls. Pinch zooms between the minimum and the
// largest scale, a drag moves the zoomed picture.
package uk.co.senab.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class PhotoView extends ImageView implements View.OnTouchListener {
	private final Matrix matrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	private float scale = 1f, minScale = 1f, maxScale = 3f;
	private float lastX, lastY;
	private boolean allowParentIntercept;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float newScale = Math.max(minScale, Math.min(maxScale, scale * detector.getScaleFactor()));
				toMatrix();
				matrix.postScale(newScale / scale, newScale / scale, detector.getFocusX(), detector.getFocusY());
				scale = newScale;
				apply();
				return true;
			}
		});
		setOnTouchListener(this);
	}

	public void setMaxScale(float maxScale) {
		this.maxScale = maxScale;
	}

	public void setMinimumScale(float minScale) {
		this.minScale = minScale;
	}

	public float getMinimumScale() {
		return minScale;
	}

	public float getScale() {
		return scale;
	}

	public void setAllowParentInterceptOnEdge(boolean allow) {
		allowParentIntercept = allow;
	}

	// With auto scale the picture is fitted into the view until it is zoomed.
	public void setAutoScale(boolean autoScale) {
		if (autoScale)
			setScaleType(ScaleType.FIT_CENTER);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !scaleDetector.isInProgress() && scale > 1f) {
			toMatrix();
			matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
			apply();
		}
		lastX = event.getX();
		lastY = event.getY();
		if (getParent() != null)
			getParent().requestDisallowInterceptTouchEvent(!allowParentIntercept || scale > 1f);
		return true;
	}

	// Zooming starts from where the scale type put the picture.
	private void toMatrix() {
		if (getScaleType() != ScaleType.MATRIX) {
			matrix.set(getImageMatrix());
			setScaleType(ScaleType.MATRIX);
		}
	}

	private void apply() {
		setImageMatrix(matrix);
		Drawable drawable = getDrawable();
		if (drawable != null) {
			RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			matrix.mapRect(rect);
			PhotoViewAttacher.isTopDrawable = rect.top >= 0;
			PhotoViewAttacher.isBottomDrawable = rect.bottom <= getHeight();
		}
	}
}
