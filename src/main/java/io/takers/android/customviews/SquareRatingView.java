package io.takers.android.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RatingBar;

import io.takers.android.R;
import io.takers.android.adapters.SimpleCallback;

/**
 * A RatingBar drawn as a row of square cells, the first getRating() of them filled. The rating moves
 * in whole cells. Each draw hands the filled count to the draw callback, so a caller can follow a
 * drag before the change listener fires on release.
 */
public class SquareRatingView extends RatingBar {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private SimpleCallback onDrawCallback;

    public SquareRatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setStepSize(1);
        paint.setColor(getResources().getColor(R.color.radarBlue));
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setOnDrawCallback(SimpleCallback onDrawCallback) {
        this.onDrawCallback = onDrawCallback;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        int filled = (int) getRating();
        // One cell per star across the padded width, the square 80% of the cell or of the height.
        float cell = (float) (getWidth() - getPaddingLeft() - getPaddingRight()) / getNumStars();
        float side = Math.min(cell, getHeight() - getPaddingTop() - getPaddingBottom()) * 0.8f;
        float top = (getHeight() - side) / 2;
        for (int i = 0; i < getNumStars(); i++) {
            float left = getPaddingLeft() + i * cell + (cell - side) / 2;
            paint.setStyle(i < filled ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawRect(left, top, left + side, top + side, paint);
        }
        if (onDrawCallback != null)
            onDrawCallback.runWithInt(filled);
    }
}
